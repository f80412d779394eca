/*
 * Click handler that sends the report as an SMS. It joins the text of the title and content views
 * with a comma, passes the result to ToolsSend.callSms with a null second argument, then closes
 * the dialog.
 */
package com.miui.weather.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.miui.weather.ActivityReport;
import com.miui.weather.tools.ToolsSend;

class ReportSendClickListener implements OnClickListener {
    final DialogReport dialog;
    final TextView txtTitle;
    final TextView txtContent; 
    ReportSendClickListener(DialogReport dialog, TextView txtTitle, TextView txtContent) {
     this.dialog   = dialog;
     this.txtTitle   = txtTitle;
     this.txtContent  = txtContent;
    }
    @Override
    public void onClick(View v) {
        // The text is read at click time, so a title "A" and content "B" yield "A,B".
        ToolsSend.callSms(dialog.context, null,  
                txtTitle.getText() + "," + txtContent.getText());
        ((ActivityReport)dialog.context).closeDialog();
    }

}
