package com.ralvalor.drum.extension.notification;

import androidx.annotation.Nullable;

/**
 * Manage local notifications displaying.
 * This is a logic that takes care about the display of the final notification.
 */
@SuppressWarnings("unused")
public interface DisplayNotificationManager {
    /**
     * Extra key under which the clicked notification id reaches the Unity activity.
     * DisplayNotificationManagerImpl declares the same literal separately, so both must stay
     * equal.
     */
    String EVENT_NOTIFICATION_ID = "event-notification-id";

    /**
     * Display a notification with the given title and message.
     *
     * @param displayedNotificationId will be used to know which notification has been pressed if
     *                              several are displayed in the notification bar.
     * @param title                 title of the notification.
     * @param message               message of the notification.
     */
    void displayNotification(
            String displayedNotificationId,
            String title,
            String message,
            @Nullable String songPath
    );
}
