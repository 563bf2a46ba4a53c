// Stand-in for io.rong.message.RichContentMessage (a chat service, not rebuilt): a rich (text, image, link) message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private final String content;
    private final String extra;

    public RichContentMessage(String content, String extra) {
        this.content = content;
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }
}
