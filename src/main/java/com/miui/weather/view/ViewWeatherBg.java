/*
 * Background view that paints a solid colour behind a fixed bitmap. The bitmap is loaded once when
 * the view is constructed. setBgColor stores a new colour and requests a redraw, and onDraw uses
 * the width that onMeasure recorded.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.miui.weather.R;

public class ViewWeatherBg extends View {
    private Bitmap imgBackground = null;
    /**
     * The default 0 is fully transparent in ARGB, so only the bitmap is painted until setBgColor
     * runs.
     */
    private int nBgColor = 0;
    
    private int nScreenWidth;
    private int nScreenHeight;

    public ViewWeatherBg(Context context) {
        super(context);
        initSrc();
    }

    public ViewWeatherBg(Context context, AttributeSet attrs){
        super(context, attrs);
        initSrc();
    }
    
    private void initSrc() {
        imgBackground = ((BitmapDrawable)mContext.getResources().getDrawable(
                R.drawable.app_main_bg)).getBitmap();
    }

    public void setBgColor(int nColor) {
        nBgColor = nColor;
        postInvalidate();
    }
    
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(nBgColor);
        // The colour band spans the measured width but only the bitmap's height; the bitmap is
        // drawn after it, so the colour shows through the bitmap's transparent pixels.
        canvas.drawRect(0, 0, nScreenWidth,  imgBackground.getHeight(), paint);
        canvas.drawBitmap(imgBackground, 0, 0, null);
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        nScreenWidth = widthSize;
        nScreenHeight = heightSize;
        
        setMeasuredDimension(widthSize, heightSize);
    }
}
