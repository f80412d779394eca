/*
 * Builds the report dialog's view from the given layout and fills its title and content from two
 * string extras of the intent passed to the constructor. It then wires the back, send and cycle
 * bars and the content text to their listeners, each of which receives this dialog. The send
 * listener also gets both text views, so it can read what is shown.
 */
package com.miui.weather.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.weather.Config;
import com.miui.weather.R;

/**
 * Shows the report carried by the intent: title in STR_INTENT_KEY_PARAM_1, content in
 * STR_INTENT_KEY_PARAM_2. The buttons are handled by the Report*ClickListener classes.
 */
public class DialogReport extends ParentDialog {
    Intent intent = null;

    public DialogReport(Context context, int nLayout, Intent intent) {
        super(context, nLayout);
        this.intent = intent;
    }

    @Override
    public View initView(int nLayout) {
        View ret = objInflater.inflate(nLayout, null, false);
        TextView txtTitle = (TextView)ret.findViewById(R.id.window_report_title);
        TextView txtContent = (TextView)ret.findViewById(R.id.window_report_content);
        // A missing extra gives null, and TextView shows null as empty text.
        txtTitle.setText(intent.getStringExtra(Config.STR_INTENT_KEY_PARAM_1));
        txtContent.setText(intent.getStringExtra(Config.STR_INTENT_KEY_PARAM_2));
        
        ret.findViewById(R.id.window_report_layout_bar_Back).setOnClickListener(new ReportCloseClickListener(this));
        ret.findViewById(R.id.window_report_layout_bar_ok).setOnClickListener(new ReportSendClickListener(this, txtTitle, txtContent));
        ret.findViewById(R.id.window_report_layout_bar_enter).setOnClickListener(new ReportCycleClickListener(this));
        txtContent.setOnClickListener(new ReportDetailClickListener(this));
        
        return ret;
    }

}
