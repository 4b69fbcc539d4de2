/*
 * Broadcast receiver that turns an intent carrying an event id, title, message and optional song
 * path into a displayed notification. createIntent packs the values under private extra keys.
 * onReceive unpacks them with the same keys and passes them to the display manager taken from
 * DrumGraph. The application must therefore have initialized DrumGraph before a broadcast arrives.
 */
package com.ralvalor.drum.extension.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.ralvalor.drum.extension.DrumGraph;
import com.ralvalor.drum.extension.precondition.Precondition;

public class LocalNotificationDisplayReceiver extends BroadcastReceiver {

    private static final String EXTRA_KEY_NOTIFICATION_EVENT_NOTIFICATION_ID =
            "local_notification_display.extra_key.event_notification_id";
    private static final String EXTRA_KEY_NOTIFICATION_TITLE =
            "local_notification_display.extra_key.title";
    private static final String EXTRA_KEY_NOTIFICATION_MESSAGE =
            "local_notification_display.extra_key.message";
    private static final String EXTRA_KEY_NOTIFICATION_SONG_PATH =
            "local_notification_display.extra_key.song_path";

    /**
     * Builds an explicit intent addressed to this receiver class, so only this component receives
     * the broadcast; a null song path is read back as null.
     */
    public static Intent createIntent(
            final Context context,
            final String eventNotificationId,
            final String title,
            final String message,
            @Nullable final String songPath
    ) {
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(eventNotificationId);
        Precondition.checkNotNull(title);
        Precondition.checkNotNull(message);

        final Intent intent = new Intent(
                context,
                LocalNotificationDisplayReceiver.class
        );

        intent.putExtra(EXTRA_KEY_NOTIFICATION_EVENT_NOTIFICATION_ID, eventNotificationId);
        intent.putExtra(EXTRA_KEY_NOTIFICATION_TITLE, title);
        intent.putExtra(EXTRA_KEY_NOTIFICATION_MESSAGE, message);
        intent.putExtra(EXTRA_KEY_NOTIFICATION_SONG_PATH, songPath);

        return intent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Each extra is read with the key createIntent wrote it under; a missing extra reads as
        // null.
        final String eventNotificationId =
                intent.getStringExtra(EXTRA_KEY_NOTIFICATION_EVENT_NOTIFICATION_ID);
        final String title =
                intent.getStringExtra(EXTRA_KEY_NOTIFICATION_TITLE);
        final String message =
                intent.getStringExtra(EXTRA_KEY_NOTIFICATION_MESSAGE);
        final String songPath =
                intent.getStringExtra(EXTRA_KEY_NOTIFICATION_SONG_PATH);

        // Only the title and message are checked; the event id and song path are passed through
        // even if null.
        checkIntentData(title, message);

        //noinspection ConstantConditions
        DrumGraph.getDisplayNotificationManager()
                .displayNotification(
                        eventNotificationId,
                        title,
                        message,
                        songPath
                );
    }

    /**
     * Throws before the display manager is reached, so a broadcast lacking text posts nothing.
     */
    private void checkIntentData(final String title, final String message) {
        if (title == null || message == null) {
            throw new IllegalStateException(
                    "Some information are missing when calling LocalNotificationDisplayReceiver."
            );
        }
    }

}
