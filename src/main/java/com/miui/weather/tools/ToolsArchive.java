/*
 * Keeps one shared in-memory copy of six settings, read from the private "miui" shared preferences
 * when getInstance is first called and written back only by save. Callers read and change slots by
 * index through getArchiveData and setArchiveData, and save expects each slot to hold the type it
 * casts to.
 */
package com.miui.weather.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.miui.weather.Config;
import com.miui.weather.R;

public class ToolsArchive {
	private ToolsArchive(){
	}
	private static ToolsArchive objInstance;
	/**
	 * Creates and loads the instance on the first call only, so later calls ignore aContext.
	 */
	public static ToolsArchive getInstance(Context aContext){
		if(objInstance == null ){
			objInstance = new ToolsArchive();
			objInstance.load(aContext);
		}
		return objInstance;
	}
	public void load(Context aContext){
    	// Each default applies when its key is missing, as on first run.
    	SharedPreferences objArc = aContext.getSharedPreferences("miui", Context.MODE_PRIVATE);
    	String def = aContext.getResources().getString(R.string.app_def_city);
        info = new Object[] {
        		objArc.getString("str_def_pid", "101010100"), 		//0
        		objArc.getString("str_def_name",def), 		 		//1
        		objArc.getBoolean("bln_def_gps", true), 			//2
        		objArc.getString("str_def_report_city", null), 		//3
        		objArc.getInt("n_def_report_time", 0), 				//4
        		objArc.getString("n_def_global_ani_pid", "101050101"), //5
        		};
        // Slot 5 saved as null (the animation off) is stored as "".
        if ("".equals(info[Config.N_ARCHIVE_GLOBAL_ANI_PID])) info[Config.N_ARCHIVE_GLOBAL_ANI_PID] = null;
	}
	
	public void save(Context aContext){
		SharedPreferences objArc = aContext.getSharedPreferences("miui", Context.MODE_PRIVATE);
		SharedPreferences.Editor objArcEdit = objArc.edit();
		objArcEdit.putString("str_def_pid", (String)info[Config.N_ARCHIVE_PID]);
		objArcEdit.putString("str_def_name", (String)info[Config.N_ARCHIVE_NAME]);
		objArcEdit.putBoolean("bln_def_gps", (Boolean)info[Config.N_ARCHIVE_GPS]);
		objArcEdit.putString("str_def_report_city", (String)info[Config.N_ARCHIVE_REPORT_CITY]);
		objArcEdit.putInt("n_def_report_time", (Integer)info[Config.N_ARCHIVE_REPORT_TIME]);
		// Null is stored as "" because a null string would remove the key, and load would then
		// return "101050101" instead of off.
		objArcEdit.putString("n_def_global_ani_pid", info[Config.N_ARCHIVE_GLOBAL_ANI_PID] == null ? "" : (String)info[Config.N_ARCHIVE_GLOBAL_ANI_PID]);
		objArcEdit.commit();
	}
    
    /**
     * Out-of-range indices, such as -1 or 6, give null.
     */
    public Object getArchiveData(int nIndex){
    	Object ret = null;
    	if(nIndex >= 0 && nIndex < info.length)
    		ret = info[nIndex];
    	return ret;
    }
    /**
     * Out-of-range writes are ignored, and there is no type check, so a wrong type fails only when
     * save casts it.
     */
    public void setArchiveData(int nIndex, Object arc){
    	if(nIndex >= 0 && nIndex < info.length)
    		info[nIndex] = arc;
    }
    
    private Object[] info; 
}
