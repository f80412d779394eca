/*
 * Shows a full-screen weather animation overlay driven by start commands. "on" with a weather
 * index looks up a style and particle setting in Config and shows the view; "off" hides it. The
 * view is added to the window manager on the first command with an intent and is removed only in
 * onDestroy.
 */
package com.miui.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.WindowManager;

import com.miui.weather.Config;
import com.miui.weather.view.ViewWeatherFg;

public class ServicePlayFgAnimate extends Service{
	//WindowsManager
	private WindowManager objWM = null;
	
	private WindowManager.LayoutParams lpWM = null;
	
	private ViewWeatherFg view = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化WindowsManager
		this.objWM = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// The system overlay type draws above other apps, and the not-touch-modal flag lets
		// touches outside the view reach windows behind it.
		this.lpWM = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
            	WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
        lpWM.height = WindowManager.LayoutParams.MATCH_PARENT;
        lpWM.width = WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A sticky restart brings no intent.
		if(intent == null) return;
		//初始化数据
        String strType = intent.getStringExtra("intent_key_activity_param_1");
        // When the extra is missing the index defaults to 0. Any index must fall within both
        // Config animation arrays.
        int nType = intent.getIntExtra("intent_key_activity_param_2", 0);
        Context context = this.getApplicationContext();
        if(view == null){
        	view = new ViewWeatherFg(context);
        	this.objWM.addView(view, lpWM);
        }
        // A command value other than "on" or "off" only ensures the view is attached.
        if("on".equals(strType)){
        	int nStyle = Config.N_ARRAY_WEATHER_ANI_STYLE[nType];
        	int nParticle = Config.N_ARRAY_WEATHER_ANI_PARTICE[nType];
        	view.setWeatherType(nStyle, nParticle);
        	view.show();
        }else if("off".equals(strType)){
        	view.hide();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(view != null){
			view.hide();
			this.objWM.removeView(view);
		}
	}
	
}
