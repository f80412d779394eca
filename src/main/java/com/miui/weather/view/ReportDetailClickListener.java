/*
 * Click handler with the same body as the cycle handler: it takes the city name and id from the
 * report dialog's intent and forwards them, with the ActivityReport's local class name, to
 * ToolUtils.gotoWeatherCycle.
 */
package com.miui.weather.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.miui.weather.ActivityReport;
import com.miui.weather.tools.ToolUtils;

class ReportDetailClickListener implements OnClickListener {
    final DialogReport dialog;
    ReportDetailClickListener(DialogReport dialog) {
     this.dialog   = dialog;
    }
    @Override
    public void onClick(View v) {
        String strName = dialog.intent.getStringExtra("intent_key_city_name");
        String strPid = dialog.intent.getStringExtra("intent_key_city_id");
        ToolUtils.gotoWeatherCycle(dialog.context, 
                ((ActivityReport)dialog.context).getLocalClassName(), strName, strPid);
        
    }

}
