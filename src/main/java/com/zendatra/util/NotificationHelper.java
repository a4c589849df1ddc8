/*
 * Shows feedback to the user: short toasts, status-bar notifications described by the nested
 * Notification builder, and alert dialogs that report the user's choice or typed text through an
 * ActionCallbackInterface. sendNotification reads the builder's fields directly, turns its target
 * into a PendingIntent and posts the result under the builder's id. The dialog methods return at
 * once; the answer arrives later in the callback when a button is pressed.
 */
package com.zendatra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zendatra.interfaces.ActionCallbackInterface;

@SuppressWarnings({"squid:S1192", "squid:S1700"})
public class NotificationHelper {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // The toast is created inside runOnUiThread, so this can be called from a worker thread.
    public static void toastAsync(Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static void toast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    public static void sendNotification(final Context context, Notification notification) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The activity class takes precedence over an explicit intent. With request code 0 and
        // FLAG_UPDATE_CURRENT, notifications whose intents are equal share one PendingIntent, and
        // the latest extras replace the earlier ones.
        Intent intent = notification.getIntent(context);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,  intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification using NotificationCompat.Builder
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notification.channel_);

        if (notification.icon_ != null) {
            mBuilder.setSmallIcon(notification.icon_);
        }

        if (notification.title_ != null) {
            mBuilder.setContentTitle(notification.title_);
        }

        if (notification.message_ != null) {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.message_))
                    .setContentText(notification.message_);
        }

        // Set even when null, so a builder without a large icon posts none.
        mBuilder.setLargeIcon(notification.largeIcon_);

        // Order matters: this style replaces the BigTextStyle set above. With both a message and a
        // picture, the expanded view shows the picture, while the content text still shows the
        // message.
        if (notification.bigPicture_ != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(notification.bigPicture_));
        }

        mBuilder.setContentIntent(contentIntent);

        // A pattern holding only an initial delay of 0 ms has no on-segment, so the notification
        // does not vibrate.
        if (notification.noVibrate_) {
            mBuilder.setVibrate(new long[] { 0L });
        }

        android.app.Notification n = mBuilder.build();

        // setNotificationId must have been called, because the Integer is unboxed here. Posting
        // again with the same id replaces the earlier notification.
        mNotificationManager.notify(notification.notificationId_, n);
    }

    public static void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = getAlertBuilder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // The button has no action of its own; pressing it only closes the dialog.
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Do nothing.
            }
        }).show();
    }

    private static AlertDialog.Builder getAlertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    // Delegates with no message and the default "OK" and "Cancel" labels.
    public static void confirm(final Context context, String title, final ActionCallbackInterface<Boolean> callback) {
        confirm(context, title, null, callback);
    }

    public static void confirm(final Context context, String title, String message, final ActionCallbackInterface<Boolean> callback) {
        confirm(context, title, message, callback, "OK", "Cancel");
    }

    /**
     * Show a confirm message alert for the user using the given positive/negative button labels
     *
     * @param context
     * @param title
     * @param message
     * @param callback called with true for positive and false for negative
     * @param positive - label of the positive button
     * @param negative - label of the negative button
     */
    public static void confirm(final Context context, String title, String message, final ActionCallbackInterface<Boolean> callback,
                               String positive, String negative) {
        AlertDialog.Builder builder = getAlertBuilder(context);

        if (title != null) {
            builder.setTitle(title);
        }

        if (message != null) {
            builder.setMessage(message);
        }

        // The callback must be non-null and runs before the dialog is dismissed.
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.onCallback(true);
                dialog.dismiss();
            }
        });

        // Closing the dialog with back or an outside touch presses neither button, so the callback
        // is not called at all in that case.
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.onCallback(false);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    public static void getInput(Context context, String title, String message, final ActionCallbackInterface<String> callback) {
        final EditText editText = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // "Add" passes the typed text, which may be empty, while "Cancel" passes
                        // null, so null is how callers tell a cancel from an empty answer.
                        callback.onCallback(editText.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        callback.onCallback(null);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    // Fields are package-private and read directly by sendNotification. Each setter returns this,
    // so a notification can be configured in one chained expression.
    public static class Notification {
        Class<?> activity_;
        Intent intent_;
        Bitmap largeIcon_;
        Bitmap bigPicture_;
        String message_;
        String title_;
        String channel_;
        Integer icon_;
        Integer notificationId_;
        boolean noVibrate_;


        /**
         * Returns null if neither an activity nor an intent was set.
         */
        public Intent getIntent(Context context) {
            if (activity_ != null) {
                return new Intent(context, activity_);
            }
            return intent_;
        }

        public Notification setNotificationId(Integer notificationId) {
            this.notificationId_ = notificationId;
            return this;
        }

        public Notification setIcon(Integer icon) {
            this.icon_ = icon;
            return this;
        }

        public Notification setActivity(Class<?> activity) {
            this.activity_ = activity;
            return this;
        }

        public Notification setIntent(Intent intent) {
            this.intent_ = intent;
            return this;
        }

        public Notification setTitle(String title) {
            this.title_ = title;
            return this;
        }

        public Notification setChannel(String channel) {
            this.channel_ = channel;

            return this;
        }

        public Notification setMessage(String message) {
            this.message_ = message;
            return this;
        }

        public Notification setLargeIcon(Bitmap largeIcon) {
            this.largeIcon_ = largeIcon;
            return this;
        }


        public Notification setBigPicture(Bitmap bigPicture) {
            this.bigPicture_ = bigPicture;
            return this;
        }


        /**
         * Once set, this cannot be turned off on the same builder.
         */
        public Notification noVibrate() {
            this.noVibrate_ = true;
            return this;
        }
    }
}
