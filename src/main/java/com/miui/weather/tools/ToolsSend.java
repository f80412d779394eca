package com.miui.weather.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ToolsSend {

	/**
	 * Opens the SMS compose screen; strPhones is null (no recipient) or "a;b". A null body opens
	 * nothing.
	 */
	public static void callSms(Context context, String strPhones, String strBody){
		if (strBody == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (strPhones == null ? "" : strPhones)));
		intent.putExtra("sms_body", strBody);
		ToolUtils.gotoActivity(context, intent);
	}

	public static void callPhone(Context context, String strPhone){
		ToolUtils.gotoActivity(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhone)));
	}
}
