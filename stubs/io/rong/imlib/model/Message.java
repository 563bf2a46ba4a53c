// Stand-in for io.rong.imlib.model.Message (a chat service, not rebuilt): a message of a conversation.
package io.rong.imlib.model;

public class Message {
    private static int nextId;
    private final int messageId = ++nextId;
    private final String targetId, objectName, extra;
    private final MessageContent content;
    private SentStatus sentStatus = SentStatus.SENDING;

    public Message(String targetId, String objectName, MessageContent content, String extra) {
        this.targetId = targetId;
        this.objectName = objectName;
        this.content = content;
        this.extra = extra;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getExtra() {
        return extra;
    }

    public int getMessageId() {
        return messageId;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public enum SentStatus {
        SENDING, SENT, FAILED
    }
}
