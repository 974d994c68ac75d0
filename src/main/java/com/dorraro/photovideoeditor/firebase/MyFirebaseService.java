/*
 * Turns incoming push messages that carry a data payload into a notification with a large picture.
 * The keys of that payload fill an AdConfig, which rides in the tap intent to SplashScreenActivity
 * along with an isFcm flag. The picture is downloaded on the thread that delivers the message
 * before the notification is built. A random number serves as both the PendingIntent request code
 * and the notification id. Messages that carry only a notification payload are logged and nothing
 * more.
 */
package com.dorraro.photovideoeditor.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.SplashScreenActivity;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debug("MyFirebaseService", "From" +remoteMessage.getFrom());
        // The notification payload is only logged. No notification is built from it here.
        if (remoteMessage.getNotification() != null) {
            Logger.info("MyFirebaseService", "Message Notification Body: "+remoteMessage.getNotification().getBody());
        }
        // Only a non-empty data map leads to a notification. A key that is absent reads as null
        // from the map.
        if (remoteMessage.getData().size() > 0) {
            Logger.debug("MyFirebaseService", "Message data payload: "+remoteMessage.getData().toString());
            String id = remoteMessage.getData().get("id");
            String name = remoteMessage.getData().get("name");
            String thumb = remoteMessage.getData().get("thumb");
            String sample = remoteMessage.getData().get("sample");
            String zipUrl = remoteMessage.getData().get("zipurl");
            String videoW = remoteMessage.getData().get("video_w");
            String videoH = remoteMessage.getData().get("video_h");
            String duration = remoteMessage.getData().get("duration");
            String title = remoteMessage.getData().get("title");
            String description = remoteMessage.getData().get("description");
            // The title and description are not stored in the AdConfig. They are used only for the
            // notification text.
            AdConfig mData = new AdConfig();
            mData.setId(id);
            mData.setEffectName(name);
            mData.setEffectSample(sample);
            mData.setEffectThumb(thumb);
            mData.setEffectZip(zipUrl);
            mData.setVideoW(videoW);
            mData.setVideoH(videoH);
            mData.setVideoD(duration);
            Logger.debug("Image",thumb);
            // The download blocks this thread. Any failure, including a null thumb, which makes
            // the URL constructor throw, leaves the bitmap null.
            Bitmap bitmap = downloadBitmap(thumb);
            Uri settingsUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Random rand = new Random();
            int min = 1002, max = 10000;
            // nextInt(8999) yields 0 to 8998, so randomNum falls between 1002 and 10000. Using it
            // as the request code matters because extras are not part of intent matching. With
            // flags 0, a repeated request code would hand back an existing PendingIntent that
            // carries the older mData.
            int randomNum = rand.nextInt((max - min) + 1) + min;
            String notificationChannel = getString(R.string.default_notification_channel_id);
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // A service context needs NEW_TASK to start an activity. CLEAR_TASK drops the existing
            // task so the splash screen starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("mData", mData);
            intent.putExtra("isFcm", true);
            PendingIntent contentPendingIntent = PendingIntent.getActivity(this, randomNum, intent, 0);
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this, notificationChannel)
                    .setSmallIcon(R.drawable.ic_noti)
                    .setContentTitle(title)
                    .setBadgeIconType(R.drawable.ic_noti)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noti))
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(description) // this for description of notification
                            .bigPicture(bitmap))  // this for image in notification
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setSound(settingsUri)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                    .setContentIntent(contentPendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(notificationChannel,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            }
            // The random id usually keeps a new notification from replacing an earlier one. Two
            // messages that draw the same number will collide.
            mNotificationManager.notify(randomNum, mNotificationBuilder.build());
        }
    }

    /*
       To get a Bitmap image from the URL received
               * */
    public Bitmap downloadBitmap(String url) {
        // A plain HTTP GET is decoded straight from the response stream. The result is null if the
        // connection, the read or the decoding fails, or if the data is not an image.
        Bitmap bitmap = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
