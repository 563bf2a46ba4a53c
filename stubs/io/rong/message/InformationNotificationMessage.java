// Stand-in for io.rong.message.InformationNotificationMessage (a chat service, not rebuilt): a grey information line.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
    private String message;

    public String getMessage() {
        return message;
    }
}
