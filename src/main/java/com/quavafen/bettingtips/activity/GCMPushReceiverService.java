package com.quavafen.bettingtips.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.quavafen.bettingtips.R;
import com.google.android.gms.gcm.GcmListenerService;

/**
 * This class handles the Google Cloud Messaging(GCM) messages sent by the server to the device.
 * The way to handle the received message will vary depending if you have a VIP account or not.
 * NOTE: If you have a VIP account, then you will NOT receive the message, and NO banner/notification will pop up on your device, no matter its content.
 */
public class GCMPushReceiverService extends GcmListenerService {

    /**
     * Used to retrieve the private sharedPreferences of this app.
     */
    SharedPreferences prefs;

    /**
     * Keeps track of whether the user has bought the VIP or not.
     */
    boolean vipUser = false;

    /**
     * Called when a message has been received from GCM to this device.
     *
     * @param from the sender
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // retrieves a private sharedPreference file used just for this app
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // retrieves the state of the vip from the sharedPreferences file
        int checkStatus = (prefs != null) ? prefs.getInt(Constants.PrefNames.VIP_BOUGHT_PREF_NAME, 0) : 0;

        // Only an exact VIP_BOUGHT suppresses notifications; a missing pref reads as 0 and is
        // treated as non-VIP.
        if (checkStatus == Constants.Buy_Vip_States.VIP_BOUGHT) {
            // vipUser is a field and is never set back to false here, so once true it stays true
            // for this service instance.
            vipUser = true;
        }

        if (!vipUser) {
            // we only send a notification if the user DOESN'T have the VIP
            String message = data.getString("message");
            sendNotification(message);
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {
        // Any failure while building or posting is caught and logged, so a bad message cannot
        // crash the receiver.
        try {

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;

            // FLAG_IMMUTABLE exists only from API 23, and newer Android versions reject a
            // PendingIntent without a mutability flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// for Android M(23) or greater
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares and
                // updates one PendingIntent.
                pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {// for android OS (22) or less
                pendingIntent = PendingIntent.getActivity(this, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder;

            // Channels are required from API 26. Re-creating an existing channel id does not
            // change the importance the user already has.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String CHANNEL_ID = "my_channel_id_01";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription("Channel description");
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);

                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {// classic notification style since there is no need for channels
                // NotificationCompat ignores the channel id below API 26.
                notificationBuilder = new NotificationCompat.Builder(this, "my_channel_id_01");
            }

            notificationBuilder
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.notif_logo)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri);

            Notification notification = notificationBuilder.build();

            // The fixed id 1 makes each new message replace the previous notification instead of
            // stacking.
            notificationManager.notify(1, notification);
        } catch (Exception ex) {
            Utils.logMessage("Exception: " + ex.getMessage(), null);
        }
    }
}
