/*
 * Builds and posts the notification the user sees. On Android O and later it registers the channel
 * first, and below N it strips emoji from the title and message. Tapping the notification opens
 * the Unity player activity, with the event id carried as an extra. Every post uses the same fixed
 * notification id, so a new notification replaces the one still shown instead of adding another.
 */
package com.ralvalor.drum.extension.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;

import com.ralvalor.drum.extension.R;
import com.ralvalor.drum.extension.precondition.Precondition;
import com.vdurmont.emoji.EmojiParser;

class DisplayNotificationManagerImpl implements DisplayNotificationManager {
    /**
     * Because this id never changes, at most one notification from this class is visible at a
     * time.
     */
    private static final int RETENTION_NOTIFICATION_ID = 56456418;
    /**
     * Extra key under which the pressed notification's id is put on the launch intent; its value
     * matches the interface constant.
     */
    private static final String EVENT_NOTIFICATION_ID = "event-notification-id";
    private static final String NOTIFICATION_CHANNEL_ID = "drums-notification";

    private final Context context;
    private final NotificationManager notificationManager;

    DisplayNotificationManagerImpl(
            final Context context,
            final NotificationManager notificationManager
    ) {
        Precondition.checkNotNull(context);
        Precondition.checkNotNull(notificationManager);

        this.context = context;
        this.notificationManager = notificationManager;
    }

    @Override
    public void displayNotification(
            final String displayedNotificationId,
            String title,
            String message,
            @Nullable final String songPath
    ) {
        Precondition.checkNotNull(title);
        Precondition.checkNotNull(message);

        // Android N up to 7.1 takes neither branch: no channel is needed there and emoji are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            generateNotificationChannel();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Strip emoticons on older Android versions.
            title = filterEmoticons(title);
            message = filterEmoticons(message);
        }

        // Figure out what to do when the notification is clicked
        final Intent goToUnityPlayerIntent = getUnityActivityIntent(context, displayedNotificationId);
        // NEW_TASK is required to start an activity from a non-activity context; SINGLE_TOP reuses
        // the activity if it is already on top instead of stacking a copy.
        goToUnityPlayerIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // Request code 0 with FLAG_UPDATE_CURRENT means every post updates the extras of the same
        // pending intent, so a tap delivers the latest event id.
        final PendingIntent pendingIntentGoToUnityPlayer =
                PendingIntent.getActivity(
                        context,
                        0,
                        goToUnityPlayerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        // Big text style lets a long message expand beyond the single collapsed line.
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
        // The channel id is ignored below O by NotificationCompat; auto-cancel removes the
        // notification once it is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context,
                NOTIFICATION_CHANNEL_ID
        )
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(bigTextStyle)
                .setContentIntent(pendingIntentGoToUnityPlayer)
                .setSmallIcon(R.drawable.ic_audiotrack)
                .setAutoCancel(true);

        final Notification notification = builder.build();
        notificationManager.notify(RETENTION_NOTIFICATION_ID, notification);
    }

    /**
     * Looks the activity up by name at runtime, so no compile-time reference to the Unity classes
     * is needed. If the class is absent, the call throws IllegalStateException and no notification
     * is posted.
     */
    private static Intent getUnityActivityIntent(
            final Context context,
            final String displayedNotificationId
    ) {
        try {
            final Class<?> unityActivityClass = Class.forName("com.unity3d.player.UnityPlayerActivity");
            final Intent unityActivityIntent = new Intent(context, unityActivityClass);
            unityActivityIntent.putExtra(EVENT_NOTIFICATION_ID, displayedNotificationId);
            return unityActivityIntent;
        } catch (final ClassNotFoundException exception) {
            throw new IllegalStateException("Unity activity has not been found.");
        }
    }

    /**
     * Runs before every post on O and later. Creating a channel whose id already exists does not
     * duplicate it; only its name and description are updated.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void generateNotificationChannel() {
        final String name = context.getString(R.string.drums_notif_channel_name);
        final String description = context.getString(R.string.drums_notif_channel_description);
        final int importance = NotificationManager.IMPORTANCE_DEFAULT;
        final NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.enableVibration(true);
        // Register the channel with the system; you can't change the importance
        // or other notification behaviors after this
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Package-visible so tests can check emoji removal directly; it delegates to EmojiParser.
     */
    @VisibleForTesting
    static String filterEmoticons(final String input) {
        return EmojiParser.removeAllEmojis(input);
    }
}
