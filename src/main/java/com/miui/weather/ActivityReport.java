/*
 * Hosts a full-screen DialogReport built from the launching intent, and finishes when closeDialog
 * hides it.
 */
package com.miui.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.miui.weather.view.DialogReport;

public class ActivityReport extends Activity{
	private DialogReport objReport=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void openDialog() {
		// 获取屏幕大小
		WindowManager windowManager = getWindowManager();
		int w = windowManager.getDefaultDisplay().getWidth();
		int h = windowManager.getDefaultDisplay().getHeight();
		// The dialog receives the launching intent.
		objReport = new DialogReport(this, R.layout.dialog_report,getIntent());
		objReport.show(0 ,0 , w ,h ,1.0f);
	}
	/**
	 * Clearing the field makes a second call skip the hide and just finish.
	 */
	public void closeDialog() {
		if (objReport != null) {
			objReport.hide();
			objReport=null;
		}
		finish();
	}
}
