package com.miui.weather.ani;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

/**
 * Slides a FrameLayout by its topMargin from nFrom to nTo. The last step sets exactly nTo.
 */
public class StateBarMoveAnimation extends Animation {
	private FrameLayout layout;
	private int nFrom;
	private int nTo;
	
	public StateBarMoveAnimation(FrameLayout layout, int nFrom, int nTo) {
		this.layout = layout;
		this.nFrom = nFrom;
		this.nTo = nTo;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)layout.getLayoutParams();
		if (interpolatedTime >= 1.0f) {
			lp.topMargin = nTo;
		} else {
			lp.topMargin = nFrom + (int)((nTo - nFrom) * interpolatedTime);
		}
		layout.setLayoutParams(lp);
	}
}
