/*
 * Fallback for devices below API 21, where no job scheduler is used. It checks its arguments and
 * otherwise schedules and cancels nothing.
 */
package com.ralvalor.drum.extension.notification;

import androidx.annotation.Nullable;

import com.ralvalor.drum.extension.precondition.Precondition;

class LocalNotificationManagerImpl implements LocalNotificationManager {

    LocalNotificationManagerImpl() {
        // Do nothing.
    }

    @Override
    public void scheduleNotification(
            final String notificationId,
            final char[] notificationTitle,
            final char[] notificationMessage,
            final long timeInMilliseconds,
            @Nullable final String songPath
    ) {
        // The arguments are still checked, so callers meet the same null rules as on the
        // JobScheduler version.
        Precondition.checkNotNull(notificationId);
        Precondition.checkNotNull(notificationTitle);
        Precondition.checkNotNull(notificationMessage);

        // Do nothing.
    }

    @Override
    public void cancelAllNotifications() {
        // Do nothing.
    }

}
