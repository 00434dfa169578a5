package io.rong.notification;

/** Stand-in for the RongCloud push SDK: a pushed chat message (no push service here, so none ever arrives). */
public class PushNotificationMessage {
}
