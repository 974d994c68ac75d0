/*
 * Feeds two push messages to MyFirebaseService and checks what it posts. A message with an empty
 * data map posts nothing. A message whose data holds every effect field posts one notification on
 * the default channel, with the title, the text and a picture fetched from the thumb url on the
 * test server. The notification's tap intent is then used to build SplashScreenActivity, which
 * must pass the effect on to the next screen.
 */
package com.dorraro.photovideoeditor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.dorraro.photovideoeditor.activities.SplashScreenActivity;
import com.dorraro.photovideoeditor.firebase.MyFirebaseService;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.google.firebase.messaging.RemoteMessage;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push data message becomes a notification that opens the splash screen with its effect. */
public class PushMessageTest extends AppTest {

    @Test
    public void dataMessageNotifiesAndOpensSplashWithEffect() {
        MyFirebaseService service = Robolectric.buildService(MyFirebaseService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), "body"));
        // A message with no data fields must post no notification at all.
        assertEquals(0, shadowOf(nm).size());

        Map<String, String> data = new HashMap<>();
        String[] keys = {"id", "name", "sample", "zipurl", "video_w", "video_h", "duration", "title", "description"};
        // Each key gets the value "<key>-1", for example "title" gives "title-1", so each
        // assertion shows which field landed where.
        for (String k : keys) data.put(k, k + "-1");
        // The thumb points at the test server so the service can fetch a real image; a width above
        // zero shows it was decoded into the big picture.
        data.put("thumb", server.baseUrl() + "files/thumbs/1.png");
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), n.getChannelId());
        assertEquals("title-1", NotificationCompat.getExtras(n).getCharSequence(NotificationCompat.EXTRA_TITLE).toString());
        assertEquals("description-1", NotificationCompat.getExtras(n).getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Bitmap picture = NotificationCompat.getExtras(n).getParcelable(NotificationCompat.EXTRA_PICTURE);
        assertTrue(picture.getWidth() > 0);

        // getSavedIntent reads the intent inside the PendingIntent without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        // Storage is granted first; without it splash asks for permission and does not go on to
        // start the next screen.
        grantStorage();
        Intent main = nextStarted(Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get());
        // The effect arrives under "mData" along with isFcm, and its id and name come from the
        // "id" and "name" data fields.
        assertTrue(main.getBooleanExtra("isFcm", false));
        AdConfig effect = (AdConfig) main.getSerializableExtra("mData");
        assertEquals("id-1", effect.getId());
        assertEquals("name-1", effect.getEffectName());
    }
}
