/*
 * Builds 300 ms horizontal slide animations; pair inFromRight with outToLeft to move forward and
 * inFromLeft with outToRight to move back.
 */
package com.soldatra.animations;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for the ViewFlipper pages, measured in widths of the parent.
 */
public class AnimationUtils {

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	/**
	 * Offsets are fractions of the parent's width: fromX 1.0 starts one full width to the right
	 * and 0.0 ends in place, while Y stays 0 throughout.
	 */
	private static Animation slide(float fromX, float toX) {
		Animation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(300);
		return slide;
	}
}
