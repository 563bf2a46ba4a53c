// Stand-in for io.rong.imlib.model.MessageContent (a chat service, not rebuilt): base of message bodies.
package io.rong.imlib.model;

public abstract class MessageContent {
}
