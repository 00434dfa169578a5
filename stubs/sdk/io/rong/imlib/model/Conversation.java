package io.rong.imlib.model;

/** Stand-in for the RongCloud IMLib chat SDK: the conversation types the app names. */
public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP
    }
}
