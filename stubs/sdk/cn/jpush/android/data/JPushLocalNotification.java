package cn.jpush.android.data;

/** Stand-in for the JPush push SDK: a local notification the app schedules (see cn.jpush.android.api.JPushInterface). */
public class JPushLocalNotification {
    private String title;
    private String content;
    private long notificationId;
    private long broadcastTime;

    /** Only the default notification style exists here. */
    public void setBuilderId(long builderId) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }
}
