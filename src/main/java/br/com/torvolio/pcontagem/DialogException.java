/*
 * Reports an exception to the user. show logs the message, posts a notification when the context
 * is an Activity, and then shows an error toast through PToast unless the caller asks to skip it.
 * A null context ends in a RuntimeException after logging.
 */
package br.com.torvolio.pcontagem;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public abstract class DialogException {

     /**
      * Pre-incremented before every notify, so ids run 1, 2, 3 and each notification appears
      * separately instead of replacing the previous one.
      */
     private static Integer mId = 0;

    private static void doNotification(Context context, String message)
    {
        // Only an Activity context gets a notification. Any other context fails the cast, leaves
        // activity null, and the method posts nothing.
        Activity activity = null;
        try {
            activity = (Activity) context;
        }catch (ClassCastException cce){
            //no activity
        }

        if(activity != null)
        {

            // Tapping the notification starts the same Activity class with action "Enviar".
            // setAutoCancel removes the notification on tap.
            Notification notification =
                    new NotificationCompat.Builder(context)
                            .setContentIntent(PendingIntent.getActivity(context,0,
                                    new Intent(context, activity.getClass()).setAction("Enviar"),0))
                            .setSmallIcon(R.drawable.ic_error)
                            .setTicker(context.getResources().getString(R.string.app_name))
                            .setWhen(0).setAutoCancel(true)
                            .setContentTitle(context.getString(R.string.dialog_problem))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message)
                            .build();

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(++mId, notification);
        }
    }

    /**
     * Always logs the error. A null context throws a RuntimeException instead of notifying. When
     * ab_sem_toast is true, the notification is still posted but the toast is skipped.
     */
    public static void show(Context are_context, Exception are_exception, boolean ab_sem_toast)
    {
        String ls_erro;
        String ls_title;

        // The context's toString serves as both the log tag and the prefix of the toast text.
        ls_title = are_context != null ?
                are_context.toString()
                : "No context";
        ls_erro = are_exception.getMessage() != null ?
                are_exception.getMessage()
                : "No message, probably NullPointException.";

        Log.e(ls_title, ls_erro);

        if(are_context == null)
            throw new RuntimeException("#7000 - Fatal error: context is null.\n\n" + are_exception.getMessage());
        else
            DialogException.doNotification(are_context, ls_erro);

        if(ab_sem_toast)
            return;

        // The toast reads as the title, a "#", then the message.
        PToast.show(are_context, ls_title + "#" + ls_erro, PToast.ToastType.TOAST_ERROR);
    }
}
