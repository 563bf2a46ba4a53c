// Stand-in for io.rong.message.LocationMessage (a chat service, not rebuilt): a location message.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
}
