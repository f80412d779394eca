/*
 * Confirmation overlay for removing one linked city from ActivitySetCity. setParam stores the
 * city's display name and id. show, inherited from ParentDialog, then calls initView, which puts
 * the name into the message and wires two buttons: OK deletes the city by id and then closes,
 * while Back only closes. The hosting context must be an ActivitySetCity, because both handlers
 * cast it.
 */
package com.miui.weather.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miui.weather.ActivitySetCity;
import com.miui.weather.R;

public class DialogDelete extends ParentDialog {
    private String name = null;
    private String pid = null;

    public DialogDelete(Context context, int nLayout) {
        super(context, nLayout);
    }
    
    /**
     * Must run before show, because initView reads name while inflating and the OK handler later
     * reads pid.
     */
    public void setParam(String strName, String strPid) {
        name = strName;
        pid = strPid;
    }

    @Override
    public View initView(int nLayout) {
        View ret = objInflater.inflate(nLayout, null, false);
        Button btnOk = (Button)ret.findViewById(R.id.window_delete_layout_bar_ok);
        Button btnBack = (Button)ret.findViewById(R.id.window_delete_layout_bar_Back);
        TextView txtContent = (TextView)ret.findViewById(R.id.window_delete_content);
        String content = context.getResources().getString(R.string.act_set_city_delete_city, name);
        txtContent.setText(content);
        
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActivitySetCity)context).deleteLinkCity(pid);
                ((ActivitySetCity)context).closeDialogDeleteLinkCity();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((ActivitySetCity)context).closeDialogDeleteLinkCity();
            }
        });
        
        return ret;
    }

}
