// Stand-in for io.rong.message.DiscussionNotificationMessage (a chat service, not rebuilt): a discussion change notice and who made it.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {
    private String operator;

    public String getOperator() {
        return operator;
    }
}
