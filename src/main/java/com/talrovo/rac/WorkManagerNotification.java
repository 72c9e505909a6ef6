/*
 * Schedules daily local notifications through WorkManager. saveNotification enqueues a one-time
 * worker timed for a given epoch time, and its input data carries the title, details, id, hour,
 * minute and tag. Each doWork run posts the notification and then enqueues a fresh one-time
 * request with the same data for the next occurrence of that hour and minute, so one initial call
 * produces a repeating chain. The static methods share CONTEXT, and removeNotification stops the
 * chain by tag.
 */
package com.talrovo.rac;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class WorkManagerNotification extends Worker {

    /**
     * Static methods have no worker instance to take a context from, so they use this one. It is
     * set by saveNotification and by every doWork run.
     */
    private static Context CONTEXT;


    public WorkManagerNotification(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public Result doWork() {
        String title = getInputData().getString("title");
        String details = getInputData().getString("details");
        // The id is read as a long and narrowed to int. Posting again with the same id replaces
        // the earlier notification instead of adding a second one.
        int idNotification = (int) getInputData().getLong("idNotification", 0);
        startNotification(title, details, idNotification);

        //Timer per 24 h
        Calendar localCalendar = Calendar.getInstance();
        // If hour or minute is missing, it defaults to 0, which schedules the next run for
        // midnight.
        int hour = getInputData().getInt("hour",0);
        int minute = getInputData().getInt("minute",0);
        localCalendar.set(Calendar.HOUR_OF_DAY,hour);
        localCalendar.set(Calendar.MINUTE,minute);
        localCalendar.set(Calendar.SECOND,0);
        // Next run is the next time at the stored hour and minute, e.g. running at 08:00 with hour 8
        // and minute 0 gives a delay of about 86,400,000 ms.
        long startTimeNew = localCalendar.getTimeInMillis() + 1000*60*60*24;
        long delay = startTimeNew - System.currentTimeMillis();
        // A run deferred past midnight still has today's time ahead of it.
        if (delay > 1000*60*60*24) {
            delay -= 1000*60*60*24;
        }
        String tag = getInputData().getString("tag");
        // The static context is lost when the worker runs in a fresh process
        CONTEXT = getApplicationContext();
        // The same input data and tag are passed on, so the next run repeats this one and
        // removeNotification can still cancel it.
        forNotification(delay, getInputData(),tag);

        return Result.success();
    }




    /**
     * date is an absolute epoch time in milliseconds, and the initial delay is its distance from
     * now. This also sets CONTEXT, so later rescheduling and cancelling in this process have one
     * to use.
     */
    public static void saveNotification(long date, Data dataWorker, String tag, Context context){
        CONTEXT = context;
        long initialDelay = date - System.currentTimeMillis();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(WorkManagerNotification.class)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .setInputData(dataWorker)
                .build();
        WorkManager.getInstance(CONTEXT).enqueue(oneTimeWorkRequest);
    }

    /**
     * Relies on CONTEXT already being set. doWork assigns it just before calling this.
     */
    public static void forNotification(long delay, Data dataWorker, String tag){
        OneTimeWorkRequest oneTimeWorkRequest =  new OneTimeWorkRequest.Builder(WorkManagerNotification.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .setInputData(dataWorker)
                .build();
        WorkManager.getInstance(CONTEXT).enqueue(oneTimeWorkRequest);
    }


    /**
     * Cancels every request that carries this tag, including the chain's next rescheduled run.
     */
    public static void removeNotification(String tag){
        WorkManager.getInstance(CONTEXT).cancelAllWorkByTag(tag);
    }

    private void startNotification(String title, String message, int idNotification){
        Log.d("NOTIFICATION","startNotification");
        // The app name string is used as the notification channel id.
        String id = getApplicationContext().getString(R.string.app_name);
        Context context = getApplicationContext();
        Intent intent = new Intent(context, Actividad.class);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with an existing
        // id does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(id, "NEW", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE is added only in this branch.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(context, id)
                    .setContentTitle(title).setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setContentIntent(pendingIntent).build();

            notificationManager.notify(idNotification, notification);
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The pre-O builder takes no channel id and sets no big-text style, so the message
            // appears only as single-line content text.
            Notification notification = new NotificationCompat.Builder(context).setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notification).setAutoCancel(true).setContentTitle(title).setContentText(message).build();
            notificationManager.notify(idNotification, notification);
        }

    }
}
