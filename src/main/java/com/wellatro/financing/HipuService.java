/*
 * Background service that the application's repeating alarm starts and that ServiceBinder lets
 * clients bind to. It turns push messages into notifications. On creation it starts a "queryPush"
 * thread running PeriodicQueryRunnable and opens an analytics session, which onDestroy closes.
 * handlePush is the static entry that hands a PushMessage to showNotification. For news messages,
 * the notification opens NewsActivity on that document, and the document is then requested through
 * ContentApi, which reports to pushCallback.
 */
package com.wellatro.financing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.wellatro.financing.ui.content.NewsActivity;

import java.util.Calendar;

import unnamed.PeriodicQueryRunnable;
import unnamed.PushResultCallback;
import unnamed.ServiceBinder;
import unnamed.ContentApi;
import unnamed.PushMessage;
import unnamed.Analytics;
import unnamed.TaskListener;
import unnamed.Logger;

public class HipuService extends Service {
  private static final String className = HipuService.class.getName();

  private final IBinder binder = new ServiceBinder(this);

  private NotificationManager notificationManager;
  Runnable queryTask = new PeriodicQueryRunnable(this);

  public static String getClassName() {
    return className;
  }

  public static void handlePush(HipuService service, PushMessage pushMessage) {
    service.showNotification(pushMessage);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // A new query thread is started each time the system creates the service.
    new Thread(null, queryTask, "queryPush").start();
    Analytics.startSession(this, Analytics.ALL_TRACKERS);
  }

  public TaskListener pushCallback = new PushResultCallback(this);

  private void fetchDocument(String docId) {
    ContentApi api = new ContentApi(pushCallback);
    api.requestDocuments(new String[]{docId}, false, true, false, true, true);
    api.dispatch();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger.info(className, "Received start id " + startId + ": " + intent);
    // START_STICKY has the system recreate the service after it is killed, and then the intent may
    // be null, which is simply logged.
    return Service.START_STICKY;
  }

  @Override
  public void onDestroy() {
    Logger.info(className, "Hipu service stopped");
    Analytics.endSession(this, Analytics.ALL_TRACKERS);
  }

  private void showNotification(PushMessage message) {
    // Only messages of type "news" produce a notification and a fetch; any other type is ignored.
    if (message.rtype.equals("news")) {
      Intent intent = new Intent(this, NewsActivity.class);
      intent.putExtra("source_type", 10);
      intent.putExtra("docid", message.rid);
      // The id is derived from the alert text. A second push with the same text replaces the shown
      // notification, and FLAG_UPDATE_CURRENT refreshes the extras in its PendingIntent.
      int notificationId = message.alert.hashCode();

      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtra("notifyId", notificationId);
      // Creates the PendingIntent
      PendingIntent resultPendingIntent =
              PendingIntent.getActivity(this, notificationId, intent,
                      PendingIntent.FLAG_UPDATE_CURRENT);

      // HOUR_OF_DAY runs from 0 to 23, so notifications from 21:00 until midnight are silent and
      // earlier ones use the default sound.
      int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
      Notification noti;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(getString(R.string.app_name)).setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.hipu_push)
                .setContentText(message.alert)
                .setContentIntent(resultPendingIntent);
        noti = builder.getNotification();
        if (hour < 21) {
          noti.defaults = Notification.DEFAULT_SOUND;
        } else {
          noti.sound = null;
        }
      } else {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name)).setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.hipu_push)
                .setContentText(message.alert)
                .setContentIntent(resultPendingIntent);
        if (hour >= 21) {
          builder.setSound(null);
        } else {
          builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // build() is used from API 16 on; older versions use getNotification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          noti = builder.getNotification();
        } else {
          noti = builder.build();
        }
      }

      notificationManager.notify(notificationId, noti);

      fetchDocument(message.rid);
    }
  }
}
