/*
 * Page indicator drawn at a fixed height of 72 pixels. setNums sets the page count and resets the
 * index; setIndexCurrent moves the highlighted page and requests a redraw; onDraw uses the width
 * saved by onMeasure. When there are no more than nMax pages, each page gets a dot and the current
 * dot is brighter. Above nMax, the view draws two dim dots at the right edge with the 1-based page
 * number between them.
 */
package com.miui.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPageBar extends View {
    public static final int N_ANCHOR_DEF = 0;
    public static final int N_ANCHOR_CENTER = 1;
    
    /**
     * Pixel sizes: N_SPLIT_SIZE is the distance between dot centres and N_POINT_SIZE is the dot
     * diameter.
     */
    private static final int N_SPLIT_SIZE = 16;
    private static final int N_POINT_SIZE = 8;
    private static final int N_ME_HEIGHT = 72;
    private static final int N_MAX_POINT = 10;
    
    private int nIndex;
    private int nNums;
    private int nMax = N_MAX_POINT;
    private int nAnchor = N_ANCHOR_DEF;
    private int nScreenWidth;
    private int nScreenHeight;
    
    public ViewPageBar(Context context) {
        super(context);
    }

    public ViewPageBar(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public void setMax(int max) {
        nMax = max;
    }
    
    public void setAnchor(int anchor) {
        nAnchor = anchor;
    }
    
    public void setNums(int nums) {
        nNums = nums;
        // The index returns to the first page, but no redraw is requested here.
        nIndex = 0;
    }
    
    public int getIndex(){
        return nIndex;
    }
    
    public void setIndexCurrent(int index) {
        // An index past the last page wraps to 0: with nNums 5, index 5 shows page 0.
        if (index > (nNums - 1)) {
            index = 0;
        }
        nIndex  = index;
        postInvalidate();
    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for fewer than two pages, or before the first measure has stored a
        // size.
        if (nNums >= 2 && nScreenWidth != 0 && nScreenHeight != 0) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int nDotOffset = 0;
            int nPointX = 0;
            if (nNums > nMax) {
                // width of the number slot, measured with the default text size
                int nTxtMax = (int) paint.measureText("0000");
                // With nMax 10, the group starts nTxtMax + 80 pixels left of the right edge.
                nPointX = nTxtMax + nMax * N_SPLIT_SIZE / 2;
                nPointX = nScreenWidth - nPointX;
                paint.setColor(0x66ffffff);
                canvas.drawCircle(nPointX, nScreenHeight/2, N_POINT_SIZE/2, paint);
                paint.setColor(0xccffffff);
                paint.setTextSize(24);
                String strTxt = "" + (nIndex + 1);
                int nTxt = (int) paint.measureText(strTxt);
                canvas.drawText(strTxt , nPointX + N_SPLIT_SIZE + (nTxtMax - nTxt)/2, nScreenHeight/2 + N_POINT_SIZE, paint);
                paint.setColor(0x66ffffff);
                canvas.drawCircle(nPointX + N_SPLIT_SIZE*2 + nTxtMax, nScreenHeight/2, N_POINT_SIZE/2, paint);
            } else {
                // Right-aligned by default: with 5 pages and width 480, the first dot is at 480 -
                // 88 = 392 and the others follow at 408, 424, 440 and 456.
                nPointX = nNums * N_SPLIT_SIZE + N_POINT_SIZE;
                nPointX = nScreenWidth - nPointX;
                switch (nAnchor) {
                    case N_ANCHOR_DEF :
                        break;
                    case N_ANCHOR_CENTER :
                        // Centred: with 5 pages the span is 4*16+8 = 72, so the first dot sits at
                        // (480-72)/2 = 204.
                        nPointX = (nNums - 1) * N_SPLIT_SIZE + N_POINT_SIZE;
                        nPointX = (nScreenWidth - nPointX) / 2;
                        break;
                }

                for (int i = 0; i < nNums; i ++) {
                    nDotOffset = i * N_SPLIT_SIZE;
                    if (nIndex == i) {
                        paint.setColor(0xccffffff);
                        canvas.drawCircle(nDotOffset + nPointX, nScreenHeight/2, N_POINT_SIZE/2, paint);
                    } else {
                        paint.setColor(0x66ffffff);
                        canvas.drawCircle(nDotOffset + nPointX, nScreenHeight/2, N_POINT_SIZE/2, paint);
                    }
                }
            }
        }
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize =  N_ME_HEIGHT;

        nScreenWidth = widthSize;
        nScreenHeight = heightSize;
        
        setMeasuredDimension(widthSize, heightSize);
    }
    
}
