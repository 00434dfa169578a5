package io.rong.imkit;

import android.content.Context;
import android.view.View;

import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for the RongCloud IMKit chat SDK (its service can't be reached): no chat UI, no network. It records the token
 * connected, the info providers and the last chat started in public static fields.
 */
public class RongIM {
    public static String connectedToken;
    public static UserInfoProvider userInfoProvider;
    public static GroupUserInfoProvider groupUserInfoProvider;
    /** the last chat started: its type, target id (null for a conversation list) and title */
    public static Conversation.ConversationType chatType;
    public static String chatTargetId;
    public static String chatTitle;

    private static final RongIM instance = new RongIM();

    /**
     * Starts nothing here; RongIM's init sets up its IM client and connection service.
     */
    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return instance;
    }

    /**
     * An empty or null token is refused through onTokenIncorrect; any other connects. onSuccess is handed the token
     * itself, since the user id behind a token is known only to the chat server.
     */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (token == null || token.length() == 0) {
            callback.onTokenIncorrect();
            return;
        }
        connectedToken = token;
        callback.onSuccess(token);
    }

    /** No message is ever pushed and no chat screen is shown, so neither listener is called. */
    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
    }

    /**
     * isCacheUserInfo is ignored, and nothing here ever asks the provider; RongIM calls it when it
     * must show a user it has no info on.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
    }

    public static void setGroupUserInfoProvider(GroupUserInfoProvider provider, boolean isCacheGroupUserInfo) {
        groupUserInfoProvider = provider;
    }

    /** Nothing is cached here. */
    public void refreshUserInfoCache(UserInfo userInfo) {
    }

    public void refreshGroupUserInfoCache(GroupUserInfo groupUserInfo) {
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startChat(Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startChat(Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startSubConversationList(Context context, Conversation.ConversationType conversationType) {
        startChat(conversationType, null, null);
    }

    private static void startChat(Conversation.ConversationType type, String targetId, String title) {
        chatType = type;
        chatTargetId = targetId;
        chatTitle = title;
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface GroupUserInfoProvider {
        GroupUserInfo getGroupUserInfo(String groupId, String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }
}
