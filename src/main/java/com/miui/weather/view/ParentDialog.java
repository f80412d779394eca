/*
 * Base for floating windows that are added directly to the WindowManager rather than shown through
 * a Dialog. The constructor gets the window manager and layout inflater from the context. show
 * builds new layout params, asks the subclass's initView for a freshly inflated root and adds that
 * root as a window; hide removes the root and clears the stored params and manager. Subclass
 * fields that initView reads must be set before show, and hide expects show to have run first.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class ParentDialog {
    public LayoutInflater objInflater = null;
    public Context context = null;
    
    private WindowManager objWindowManager = null;
    private WindowManager.LayoutParams lpWindowManager = null;
    private View viewRoot = null;
    private int nLayoutId;
    
    public ParentDialog(Context context, int nLayout) {
        super();
        this.context = context;
        nLayoutId = nLayout;
        objWindowManager =
            (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        objInflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * nFlags replaces all window flags, whereas the other overload always uses FLAG_NOT_FOCUSABLE.
     * Alpha runs from 0 (invisible) to 1 (opaque).
     */
    public void show(int x, int y, int w, int h, float fAlpha, int nFlags){
        lpWindowManager = new WindowManager.LayoutParams();
        lpWindowManager.gravity = Gravity.TOP;
        lpWindowManager.x = x; //x y 表示相对于原始位置的偏移.
        lpWindowManager.y = y;
        lpWindowManager.height = h;
        lpWindowManager.width = w;
        lpWindowManager.alpha = fAlpha;
        lpWindowManager.flags = nFlags;
        lpWindowManager.format = PixelFormat.TRANSPARENT;
        // Inflation happens here on each show rather than in the constructor, so the view reflects
        // state set after construction.
        viewRoot = initView(nLayoutId);
        objWindowManager.addView(viewRoot, lpWindowManager);
    }
    
    public void show(int x, int y, int w, int h, float fAlpha){
        lpWindowManager = new WindowManager.LayoutParams();
        lpWindowManager.gravity = Gravity.TOP;
        lpWindowManager.x = x; //x y 表示相对于原始位置的偏移.
        lpWindowManager.y = y;
        lpWindowManager.height = h;
        lpWindowManager.width = w;
        lpWindowManager.alpha = fAlpha;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind this overlay.
        lpWindowManager.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpWindowManager.format = PixelFormat.TRANSPARENT;
        viewRoot = initView(nLayoutId);
        objWindowManager.addView(viewRoot, lpWindowManager);
    }
    
    public void hide() {
        objWindowManager.removeView(viewRoot);
        lpWindowManager = null;
        objWindowManager = null;
    }

    /**
     * Subclasses inflate nLayout with objInflater and return the root view; show calls this once
     * per call.
     */
    public abstract View initView(int nLayout);
    
}
