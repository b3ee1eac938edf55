/*
 * Moves a UI item to a new layout and animates the move. execute reads the item's current
 * position, writes new X, Y, width and height rules from the Left, Top, Right and Bottom texts,
 * recomputes the position and plays a TranslateAnimation over the difference. Delay and duration
 * come from the activity's parseDimension. An attached TranslateAnimListener makes the current
 * page relayout when the animation ends.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import android.view.animation.TranslateAnimation;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.FlexItemView;

public final class TranslateAnimAction extends Action
{
	private static String sourceKey = "Source";
	private static String leftKey = "Left";
	private static String topKey = "Top";
	private static String rightKey = "Right";
	private static String bottomKey = "Bottom";
	private static String animEnableKey = "Animation Enable";
	private static String animDelayKey = "Animation Delay";
	private static String animDurationKey = "Animation Duration";
	
	public TranslateAnimAction(Context c) 
	{
		super(c, 0, Action.TYPE_TRANSLATE);
	}

	@Override
	public final String execute() 
	{
		//<p> This method starts Translate Animation					
		try
		{
			ActionValue value = findValue(sourceKey);			
			if(value != null)
			{					
				FlexItemView item = value.getItem();
				if(item != null)
				{
					//<p> Get UI Item Position					
					int x1 = item.getPositionX();				
					int y1 = item.getPositionY();

					//<p> Get Action Resources					
					ActionValue leftParam = findValue(leftKey);					
					ActionValue topParam = findValue(topKey);					
					ActionValue rightParam = findValue(rightKey);					
					ActionValue bottomParam = findValue(bottomKey);					
					ActionValue delayParam = findValue(animDelayKey);					
					ActionValue durationParam = findValue(animDurationKey);
					
					// All six parameter values are used without null checks, so a missing one
					// throws before any rule changes, and the catch ends execute silently.
					String leftText = leftParam.getText(); 
					String topText = topParam.getText(); 
					String rightText = rightParam.getText();
					String bottomText = bottomParam.getText();
					String delayText = delayParam.getText();					
					String durationText = durationParam.getText();					
											
					// A null or empty text leaves that rule unchanged. Right feeds the width rule
					// and Bottom feeds the height rule, as written.
					if(leftText != null && leftText.compareTo("") != 0)
					{
						item.setXRuleFromStrings(FlexItemView.customKey, leftText, "");
					}
					if(topText != null && topText.compareTo("") != 0)
					{						
						item.setYRuleFromStrings(FlexItemView.customKey, topText, "");
					}
					if(rightText != null && rightText.compareTo("") != 0)
					{						
						item.setWidthRuleFromStrings(FlexItemView.customKey, rightText, "");
					}
					if(bottomText != null && bottomText.compareTo("") != 0)
					{						
						item.setHeightRuleFromStrings(FlexItemView.customKey, bottomText, "");
					}

					//<p> Get UI Item Position					
					int x2 = item.computePositionX();				
					int y2 = item.computePositionY();

					//<p> Get TranslateAnimation Parameters					
					float fromX = 0;
					// The offsets run from the current spot to the target: x1 = 40 and x2 = 100
					// give toX = 60, a move of 60 to the right; a negative difference moves left.
					float toX = x2 - x1;
					float fromY = 0;
					float toY = y2 - y1;
					
					TranslateAnimation translateAnim = new TranslateAnimation(fromX, toX, fromY, toY);
					translateAnim.setAnimationListener(new TranslateAnimListener(this));
					
					//<p> Get Delay 					
					long delayDuration = DynamicActivity.instance.parseDimension(delayText);					
					// TranslateAnimation takes the start offset and the duration in milliseconds.
					translateAnim.setStartOffset(delayDuration);
					
					//<p> Get Duration					
					long animDuration = DynamicActivity.instance.parseDimension(durationText);					
					translateAnim.setDuration(animDuration);
					
					//<p> Start Translate Animation					
					item.startAnimation(translateAnim);
				}
			}
		}
		catch(Exception e)
		{
		}
		return null;			
	}
}
