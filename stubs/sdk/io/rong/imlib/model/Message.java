package io.rong.imlib.model;

/** Stand-in for the RongCloud IMLib chat SDK: a chat message (no chat UI here, so none is ever made). */
public class Message {
}
