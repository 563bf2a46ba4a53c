// Stand-in for io.rong.imlib.model.Conversation (a chat service, not rebuilt): the conversation types.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, DISCUSSION, GROUP, CHATROOM, SYSTEM
    }
}
