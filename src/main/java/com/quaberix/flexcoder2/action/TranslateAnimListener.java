/*
 * Animation listener for TranslateAnimAction. When the animation ends, it asks the current page of
 * the activity's screen manager to relayout; start and repeat do nothing.
 */
package com.quaberix.flexcoder2.action;

import android.view.animation.Animation;

import com.quaberix.flexcoder2.activities.DynamicActivity;

final class TranslateAnimListener implements Animation.AnimationListener 
{
	final TranslateAnimAction owner;
	
	TranslateAnimListener(
		TranslateAnimAction owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(
		Animation animation) {
		
		//<p> Re-apply the layout of the current page			
		DynamicActivity.instance.screenManager.getCurrentPage().relayout();
	}

	@Override
	public final void onAnimationRepeat(
		Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(
		Animation animation)
	{
	}

}
