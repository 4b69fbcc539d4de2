/*
 * Immutable value holding one scheduled notification's id, title, message and optional song path.
 * It converts to and from a PersistableBundle so it can travel in a JobScheduler job's extras.
 * toBundle and fromBundle use the same four keys, so a round trip restores every field, including
 * a null song path.
 */
package com.ralvalor.drum.extension.notification;

import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralvalor.drum.extension.precondition.Precondition;

class LocalNotification {
    /**
     * Each key is shared by toBundle and fromBundle; renaming one makes bundles written under the
     * old name read back as null.
     */
    private static final String KEY_NOTIFICATION_ID = "notification-id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SONG_PATH = "song-path";

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static LocalNotification fromBundle(final PersistableBundle persistableBundle) {
        final String scheduledNotificationId = persistableBundle.getString(KEY_NOTIFICATION_ID);
        final String title = persistableBundle.getString(KEY_TITLE);
        final String message = persistableBundle.getString(KEY_MESSAGE);
        final String songPath = persistableBundle.getString(KEY_SONG_PATH);
        return new LocalNotification(
                scheduledNotificationId,
                title,
                message,
                songPath
        );
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static PersistableBundle toBundle(final LocalNotification localNotification) {
        final PersistableBundle persistableBundle = new PersistableBundle();
        persistableBundle.putString(KEY_NOTIFICATION_ID, localNotification.notificationId);
        persistableBundle.putString(KEY_TITLE, localNotification.title);
        persistableBundle.putString(KEY_MESSAGE, localNotification.message);
        persistableBundle.putString(KEY_SONG_PATH, localNotification.songPath);
        return persistableBundle;
    }

    private final String notificationId;
    private final String title;
    private final String message;
    /**
     * The only field allowed to be null.
     */
    @Nullable private final String songPath;

    LocalNotification(
            final String notificationId,
            final String title,
            final String message,
            @Nullable final String songPath
    ) {
        Precondition.checkNotNull(notificationId);
        Precondition.checkNotNull(title);
        Precondition.checkNotNull(message);

        this.notificationId = notificationId;
        this.title = title;
        this.message = message;
        this.songPath = songPath;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Nullable
    public String getSongPath() {
        return songPath;
    }
}
