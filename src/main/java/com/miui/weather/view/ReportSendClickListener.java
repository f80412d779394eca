package com.miui.weather.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.miui.weather.ActivityReport;
import com.miui.weather.tools.ToolsSend;

class ReportSendClickListener implements OnClickListener {
    final DialogReport dialog;
    final TextView txtTitle;
    final TextView txtContext; 
    ReportSendClickListener(DialogReport d, TextView t, TextView c) {
     dialog   = d;
     txtTitle   = t;
     txtContext  = c;
    }
    @Override
    public void onClick(View v) {
        // The SMS body is title and content joined by a comma, e.g. "A,B", with a null recipient.
        // The context must be an ActivityReport.
        ToolsSend.callSms(dialog.context, null,  
                txtTitle.getText() + "," + txtContext.getText());
        ((ActivityReport)dialog.context).closeDialog();
    }

}
