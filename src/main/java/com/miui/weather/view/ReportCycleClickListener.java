/*
 * Click handler that reads the city name and id extras from the report dialog's intent. It passes
 * them, with the activity's local class name, to ToolUtils.gotoWeatherCycle.
 */
package com.miui.weather.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.miui.weather.ActivityReport;
import com.miui.weather.tools.ToolUtils;

class ReportCycleClickListener implements OnClickListener {
    final DialogReport dialog;
    ReportCycleClickListener(DialogReport dialog) {
     this.dialog   = dialog;
    }
    @Override
    public void onClick(View v) {
        String strName = dialog.intent.getStringExtra("intent_key_city_name");
        String strPid = dialog.intent.getStringExtra("intent_key_city_id");
        // The dialog's context must be an ActivityReport for this cast to succeed.
        ToolUtils.gotoWeatherCycle(dialog.context, 
                ((ActivityReport)dialog.context).getLocalClassName(),
                strName, strPid);
        
    }

}
