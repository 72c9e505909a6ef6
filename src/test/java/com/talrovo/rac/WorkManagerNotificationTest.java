/*
 * Drives WorkManagerNotification against a real WorkManager that is started through androidx
 * startup inside Robolectric. Before each test, two reminders are saved: "a" is already due and
 * "b" is an hour ahead. Setup then pumps the main looper until the work for "a" succeeds. The
 * tests check the notification that work posted, the next work queued for "a" at 8:30, and that
 * removing "a" leaves "b" alone. Each lookup goes by tag, the same string passed to
 * saveNotification.
 */
package com.talrovo.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WorkManagerNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Reminder "a" is already due and runs at once; reminder "b" is due in an hour. */
    @Before
    public void saveTwoReminders() throws Exception {
        // Android starts WorkManager anew in each process; Robolectric keeps statics between tests.
        for (Field field : new Field[] {AppInitializer.class.getDeclaredField("sInstance"),
                WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                WorkManagerImpl.class.getDeclaredField("sDelegatedInstance")}) {
            // These are private static fields, and passing null as the target in set() writes the
            // static value.
            field.setAccessible(true);
            field.set(null, null);
        }
        // The authority is the package name plus ".androidx-startup", the provider that
        // initializes WorkManager at app start.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.talrovo.rac.androidx-startup");
        long now = System.currentTimeMillis();
        // One minute in the past, 60_000 ms, so "a" is due at once; "b" is 3_600_000 ms, one hour,
        // ahead.
        WorkManagerNotification.saveNotification(now - 60_000, reminder("a", 1), "a", context);
        WorkManagerNotification.saveNotification(now + 3_600_000, reminder("b", 2), "b", context);
        // At most 200 rounds of 50 ms, about 10 seconds, leaving early once "a" has succeeded; on
        // timeout the tests fail on their own assertions.
        for (int i = 0; i < 200 && works("a", WorkInfo.State.SUCCEEDED).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void dueReminderShowsNotificationThatOpensActividad() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // Id 1 is the idNotification stored in reminder "a".
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Title a", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Details a", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Details a", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(context.getString(R.string.app_name), notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(Actividad.class.getName(), tap.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void workerEnqueuesSameReminderForNextTime() throws Exception {
        List<WorkInfo> next = works("a", WorkInfo.State.ENQUEUED);
        assertEquals(1, next.size());
        // Room rejects queries on the main thread by default, so the WorkSpec is read on a worker
        // thread and get() blocks for the result.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() -> WorkManagerImpl.getInstance(context)
                .getWorkDatabase().workSpecDao().getWorkSpec(next.get(0).getId().toString())).get();
        assertEquals(reminder("a", 1), spec.input);
        // The next 8:30 in local time: today if it is still ahead, otherwise tomorrow; at 09:00,
        // for example, it is tomorrow's 8:30.
        LocalDateTime due = LocalDate.now().atTime(8, 30);
        due = due.isAfter(LocalDateTime.now()) ? due : due.plusDays(1);
        // periodStartTime plus initialDelay is the earliest run time; the 2_000 ms tolerance
        // absorbs the time between enqueueing and this check.
        assertEquals(due.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000,
                spec.periodStartTime + spec.initialDelay, 2_000);
    }

    @Test
    public void removeNotificationEndsOnlyItsOwnChain() throws Exception {
        WorkManagerNotification.removeNotification("a");
        assertTrue(works("a", WorkInfo.State.ENQUEUED).isEmpty());
        // Only the enqueued work turns CANCELLED; the work for "a" that already ran stays
        // SUCCEEDED.
        assertEquals(1, works("a", WorkInfo.State.CANCELLED).size());
        assertEquals(1, works("b", WorkInfo.State.ENQUEUED).size());
    }

    /**
     * Hour 8 and minute 30 match the due time expected above, and the idNotification values differ
     * per tag.
     */
    private static Data reminder(String tag, long idNotification) {
        return new Data.Builder().putString("title", "Title " + tag).putString("details", "Details " + tag)
                .putLong("idNotification", idNotification).putInt("hour", 8).putInt("minute", 30)
                .putString("tag", tag).build();
    }

    /**
     * getWorkInfosByTag returns a future, and get() blocks until it resolves before the results
     * are filtered to a single state.
     */
    private List<WorkInfo> works(String tag, WorkInfo.State state) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(tag).get().stream()
                .filter(info -> info.getState() == state).collect(Collectors.toList());
    }
}
