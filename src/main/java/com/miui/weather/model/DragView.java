/*
 * Floats a semi-transparent label with a given name in its own window while an item is dragged.
 * show builds the window parameters and adds the inflated view, setPosition moves the window, and
 * hide removes it. setPosition and hide depend on show having run first, and hide clears the
 * window manager reference, so an instance cannot be shown again after hide.
 */
package com.miui.weather.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miui.weather.R;

public class DragView {
	//界面framework
	private Context context = null;
	
	//WindowsManager
	private WindowManager objWindowManager = null;
	
	private WindowManager.LayoutParams lpWindowManager = null;
	
	private View viewRoot = null;
	
	//Id
	private long nId;
	
	//高度
	private int nHeight;
	
	public DragView(Context context){
		this.context = context;
		this.objWindowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void show(String strName, long nId, int x, int y, int width, int height){
		//初始化WindowsManager
		this.nId = nId;
		this.nHeight = height;
		//设置窗口样式
		this.lpWindowManager = new WindowManager.LayoutParams();
		this.lpWindowManager.gravity = Gravity.TOP;
		this.lpWindowManager.x = x;
		this.lpWindowManager.y = y;
		this.lpWindowManager.height = height;
		this.lpWindowManager.width = width;
		// The window neither takes focus nor receives touches, so touch events keep going to the
		// window underneath while the label follows them.
		this.lpWindowManager.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		this.lpWindowManager.alpha = 0.8f;
		this.lpWindowManager.format = PixelFormat.TRANSPARENT;
		//初始化View
		this.viewRoot = this.initView(strName);
		//添加到WindowsManager中显示
		this.objWindowManager.addView(this.viewRoot, this.lpWindowManager);
	}
	
	public void hide(){
		this.objWindowManager.removeView(this.viewRoot);
		this.lpWindowManager = null;
		this.objWindowManager = null;
	}
	
	public void setPosition(int x, int y){
		this.lpWindowManager.x = x;
		// The window is placed one stored height above the given y, for example y 300 with height
		// 60 gives 240. show places it at y without this shift.
		this.lpWindowManager.y = y - this.nHeight;
		this.objWindowManager.updateViewLayout(this.viewRoot, this.lpWindowManager);
	}
	
	public long getId(){
		return this.nId;
	}
	
	private View initView(String strName){
		LayoutInflater objInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewRoot = objInflater.inflate(R.layout.drag_view, null, false);
		TextView txtName = (TextView)viewRoot.findViewById(R.id.drag_view_name);
		txtName.setText(strName);
		return viewRoot;
	}
	
}
