/*
 * Click handler that closes the report dialog through its ActivityReport, then cancels the
 * notification that opened it.
 */
package com.miui.weather.view;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.miui.weather.ActivityReport;

class ReportCloseClickListener implements OnClickListener {
   final DialogReport dialog;
    ReportCloseClickListener(DialogReport dialog) {
     this.dialog   = dialog;
    }
    @Override
    public void onClick(View v) {
        ((ActivityReport)dialog.context).closeDialog();
        NotificationManager objNotifyManager = 
            (NotificationManager) dialog.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the source extra holds the id of the notification that opened the report
        int nSrc = dialog.intent.getIntExtra("intent_key_activity_src", -1);
        // A missing extra yields -1, so nothing is cancelled; an extra of 3 cancels notification
        // 3.
        if (nSrc > -1) {
            objNotifyManager.cancel(nSrc);
        }
    }

}
