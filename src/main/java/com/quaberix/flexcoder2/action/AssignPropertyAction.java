/*
 * An action that reads its Source and Assign values by key and writes the source text into one
 * property of the Assign item. When the item accepts the value, that item's property-change event
 * is fired. execute always returns null and drops any exception, so a failed assignment leaves no
 * trace. toString builds the action's label from its title and source.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;
import com.quaberix.flexcoder2.items.FlexItemView;

/**
 * Copies the Source text into the named property of the Assign item.
 */
public final class AssignPropertyAction extends Action 
{
	/**
	 * These are the parameter names that findValue looks up, in both execute and toString.
	 */
	private static String sourceKey = "Source";
	private static String assignKey = "Assign";
			
	public AssignPropertyAction(Context c) 
	{
		super(c, 0, Action.TYPE_ASSIGN_PROPERTY);
	}

	@Override
	public final String execute() 
	{
		//<p> This method runs assignment					
		try
		{
			// Either value may be missing; execute handles each case below rather than failing.
			ActionValue sourceValue = findValue(sourceKey);
			ActionValue assignValue = findValue(assignKey);
			String value = "";
			
			//<p> Use an empty value if source item is null				
			if(sourceValue != null)
			{
				//<p> Use an empty value if value is the text "null"				
				value = sourceValue.getText();
				// The match is case-sensitive, so "NULL" or " null" is assigned as it is.
				if(value.compareTo("null") == 0)
				{
					value = "";
				}
			}			
			if(assignValue != null)
			{
				// The property to set comes from the Assign value's propertyName, so the same
				// action can target any property that applyProperty accepts.
				FlexItemView assignItem = assignValue.getItem();
				// The change event fires only when applyProperty returns true; a null item throws
				// into the silent catch.
				boolean status = assignItem.applyProperty(assignValue.propertyName, value);
				if(status)
				{
					assignItem.fireEvent(EventBinding.onPropertyChangeEvent);
				}			
			}
		}
		catch(Exception e)
		{
		}
		// The result is null even after a successful assignment.
		return null;			
	}
	
	public final String toString() 
	{
		String title = this.title;
		// A non-empty title gets only the Source value appended, e.g. "Set" with source "Name"
		// gives "Set (Name)".
		if(title.compareTo("") == 0)
		{
			// An empty title falls back to the base class's text, which leaves out the source.
			title = super.toString();
		}
		else
		{
			ActionValue input = findValue(sourceKey);
			if(input != null)
			{
				title += (" (" +input.toString() + ")");
			}
		}
		return title;
	}
}
