// Stand-in for io.rong.imlib.model.Message (a chat service, not rebuilt): a message of a conversation.
package io.rong.imlib.model;

public class Message {
    private static int nextId;
    /**
     * Ids count up from 1 per process, not from stored messages.
     */
    private final int messageId = ++nextId;
    private String targetId, objectName, extra;
    private MessageContent content;
    private SentStatus sentStatus = SentStatus.SENDING;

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

    public enum SentStatus {
        SENDING, SENT, FAILED
    }
}
