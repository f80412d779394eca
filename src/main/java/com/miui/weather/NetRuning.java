/*
 * Fetches a weather page on a background thread and reports through a Handler. The constructor
 * posts a show-loadbar message and then starts the thread. run downloads the text with
 * ToolsNet.getText, using Config.N_NET_TRY_NUMS as the try count. It then sends a set-text message
 * whose Bundle carries "RESULT" and "PID", followed by a hide-loadbar message.
 */
package com.miui.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miui.weather.tools.ToolsNet;

public class NetRuning extends Thread {

	private Context context;
	private Handler objLinkHandler;
	private String strURL,strPid;

	public NetRuning(Context context, Handler handler, String url, String pid) {
		String realURL;
		// A null pid ignores url and uses a fixed page; otherwise url is a String.format pattern
		// that is filled with pid.
		if (pid == null) {
			realURL = "http://m.weather.com.cn/data/101010100.html";
		} else {
			realURL = String.format(url, pid);
		}
		this.context = context;
		this.objLinkHandler = handler;
		this.strURL = realURL;
		this.strPid = pid;
		objLinkHandler.sendMessage(objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_NET_SHOW_LOADBAR));
		// The thread starts as soon as the object is built, so callers must not call start()
		// again, since a Thread can be started only once.
		start();
	}

	public void run() {
		String result = ToolsNet.getText(context, strURL, Config.N_NET_TRY_NUMS);
		Message msg = objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_NET_SET_TEXT);
		Bundle bundle = new Bundle();
		bundle.putString("RESULT", result);
		bundle.putString("PID", strPid);
		msg.setData(bundle);
		objLinkHandler.sendMessage(msg);
		objLinkHandler.sendMessage(objLinkHandler.obtainMessage(Config.N_HANDLER_MSG_NET_HIDE_LOADBAR));
	}
}
