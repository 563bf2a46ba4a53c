// Stand-in for io.rong.message.PublicServiceRichContentMessage (a chat service, not rebuilt): a public service article message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class PublicServiceRichContentMessage extends MessageContent {
}
