// Stand-in for io.rong.message.RichContentMessage (a chat service, not rebuilt): a rich (text, image, link) message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private String content;
    private String extra;

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
