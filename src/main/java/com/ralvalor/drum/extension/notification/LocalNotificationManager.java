package com.ralvalor.drum.extension.notification;

import androidx.annotation.Nullable;

/**
 * Manage local notification scheduling.
 * This is a logic that takes care about the scheduling of the backGround notification.
 */
public interface LocalNotificationManager {

    /**
     * Schedule a notification.
     *
     * @param notificationId          Used to know which notification has been pressed.
     * @param notificationTitle       The title of the notification.
     * @param notificationMessage     The message of the notification.
     * @param timeInMilliseconds      The delay before the effective notification.
     */
    void scheduleNotification(
            String notificationId,
            char[] notificationTitle,
            char[] notificationMessage,
            long timeInMilliseconds,
            @Nullable String songPath
    );

    /**
     * Cancel all scheduled notification.
     * Dismiss the notifications which are not yet display
     * but who are already scheduled (waiting).
     */
    void cancelAllNotifications();
}
