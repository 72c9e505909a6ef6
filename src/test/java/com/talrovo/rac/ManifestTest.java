/*
 * Checks under Robolectric that the manifest sends two platform entry points to the app's classes.
 * The launcher intent resolves to Actividad, which starts without finishing. A Firebase messaging
 * event resolves to MyFirebaseMessagingService, which is fed a notification message while the app
 * has no running processes. It must then post exactly one notification carrying that message's
 * title and body.
 */
package com.talrovo.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** What Android hands the app through the components that its manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launchIntentOpensActividad() {
        // getLaunchIntentForPackage returns null when no activity is declared as a launcher, so a
        // missing declaration fails on the next line with a NullPointerException, not an assertion
        // message.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Actividad.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, and it must still not be
        // finishing afterwards.
        assertFalse(Robolectric.buildActivity(Actividad.class, launch).setup().get().isFinishing());
    }

    @Test
    public void notificationMessageInBackgroundIsShown() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                context.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // With an empty process list the app does not look like it is in the foreground, which is
        // the background case named by this test.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        // The "gcm.n.e" extra set to "1" marks the intent as a notification message, and its title
        // and body come from the gcm.notification keys.
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(
                new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("gcm.n.e", "1")
                        .putExtra("gcm.notification.title", "Hello").putExtra("gcm.notification.body", "World"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
