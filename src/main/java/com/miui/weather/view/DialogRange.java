/*
 * Overlay that lists the linked cities from the database in a ListView. setDB must be called
 * before show, because initView (run by show) queries db.getLinkCity(null) and hands the rows and
 * the stored id to AdapterRangeCity.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.miui.weather.R;
import com.miui.weather.model.AdapterRangeCity;
import com.miui.weather.tools.ToolsDB;

public class DialogRange extends ParentDialog {
    private ToolsDB db;
    private String pid;
    
    public DialogRange(Context context, int nLayout) {
        super(context, nLayout);
    }

    public void setDB(ToolsDB objDB, String strPid) {
        db = objDB;
        pid = strPid;
    }
    
    @Override
    public View initView(int nLayout) {
        View ret = objInflater.inflate(nLayout, null, false);
        ListView list = (ListView)ret.findViewById(R.id.window_range_list);
        // The transparent cache hint and zero divider height stop the list from painting its own
        // background or separators.
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDividerHeight(0);
        
        AdapterRangeCity adapter = new AdapterRangeCity(context);
        adapter.setInfo(db.getLinkCity(null), pid);
        list.setAdapter(adapter);
        return ret;
    }

}
