// Stand-in for io.rong.message.PublicServiceMultiRichContentMessage (a chat service, not rebuilt): a public service multi-article message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class PublicServiceMultiRichContentMessage extends MessageContent {
}
