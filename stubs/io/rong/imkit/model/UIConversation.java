// Stand-in for io.rong.imkit.model.UIConversation (a chat service, not rebuilt): a conversation row and its last
// message.
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

public class UIConversation {
    private MessageContent messageContent;

    public MessageContent getMessageContent() {
        return messageContent;
    }
}
