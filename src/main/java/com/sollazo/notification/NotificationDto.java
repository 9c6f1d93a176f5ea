package com.sollazo.notification;

import java.util.Map;

/**
 * What RNNotificationManager posts. Icons are resource names (drawable or mipmap); priority is
 * "max", "high", "default", "low" or "min"; targetRoute and routeParams are handed to JS when the
 * notification is tapped. Unset fields stay null, channelId stays 0.
 */
public class NotificationDto {
    private String title;
    private String body;
    private String smallIcon;
    private int channelId;
    private String largeIcon;
    private String priority;
    private String targetRoute;
    private Map<String, Object> routeParams;
    private String group;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }

    public String getSmallIcon() { return smallIcon; }
    public void setSmallIcon(String smallIcon) { this.smallIcon = smallIcon; }

    public int getChannelId() { return channelId; }
    public void setChannelId(int channelId) { this.channelId = channelId; }

    public String getLargeIcon() { return largeIcon; }
    public void setLargeIcon(String largeIcon) { this.largeIcon = largeIcon; }

    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }

    public String getTargetRoute() { return targetRoute; }
    public void setTargetRoute(String targetRoute) { this.targetRoute = targetRoute; }

    public Map<String, Object> getRouteParams() { return routeParams; }
    public void setRouteParams(Map<String, Object> routeParams) { this.routeParams = routeParams; }

    public String getGroup() { return group; }
    public void setGroup(String group) { this.group = group; }
}
