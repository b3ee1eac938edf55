/*
 * Compares the FirstParam and SecondParam values using the Operator value, then fires onTrueEvent
 * or onFalseEvent with the outcome. The operands are compared as integers when both parse and as
 * strings otherwise. addResults registers the bindings those events are routed to, and toString
 * shows the comparison beside a non-empty label.
 */
package com.quaberix.flexcoder2.action;

import android.content.Context;
import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;

public final class CompareAction extends Action {

	/**
	 * These are the operator strings that execute recognises; any other operator leaves the result
	 * false.
	 */
	public static String[] OPERATORS = new String[] { "==", "<", "<=", ">", ">=", "!=" };

	private static String firstParamKey = "FirstParam";
	private static String secondParamKey = "SecondParam";
	private static String operatorKey = "Operator";
	
	public CompareAction(Context owner) {
		super(owner, 0, TYPE_COMPARE);
	}
	
	@Override
	public final String execute() {
		try {
			ActionValue param1 = getValue(firstParamKey);
			ActionValue paramOperator = getValue(operatorKey);
			ActionValue param2 = getValue(secondParamKey);

			String operator = "";
			
			String value1 = "";
			
			if (param1 != null) {
				// Appending to an empty string means a null string value becomes the text "null"
				// instead of failing.
				value1 += param1.getStringValue();
			}
	
			if (paramOperator != null) {
				operator += paramOperator.getStringValue();
			}
			
			String value2 = "";
			
			if (param2 != null) {
				value2 += param2.getStringValue();
			}
			
			boolean result = false;

			boolean isInt = false;
			int value1Int = 0;
			int value2Int = 0;
			// Both values must parse for an integer comparison. If only value2 fails, value1Int is
			// already set but isInt stays false, so strings are compared.
			try {
				value1Int = Integer.parseInt(value1);
				value2Int = Integer.parseInt(value2);
				
				isInt = true;
			}
			catch (Exception ex) {}
			
			if (operator != null) {
				if (isInt) {
					if (operator.compareTo("==")==0) {
						result = (value1Int == value2Int);
					}
					else
					if (operator.compareTo("!=")==0) {
						result = (value1Int != value2Int);
					}
					else
					if (operator.compareTo("<")==0) {
						result = (value1Int < value2Int);
					}
					else
					if (operator.compareTo("<=")==0) {
						result = (value1Int <= value2Int);
					}
					else
					if (operator.compareTo(">")==0) {
						result = (value1Int > value2Int);
					}
					else
					if (operator.compareTo(">=")==0) {
						result = (value1Int >= value2Int);
					}
				}
				else {
					// This comparison is lexicographic, so "9" < "10" is false here although it is
					// true as integers, because "9" sorts after "1".
					if (operator.compareTo("==")==0) {
						result = (value1.compareTo(value2) == 0);
					}
					else
					if (operator.compareTo("!=")==0) {
						result = (value1.compareTo(value2) != 0);
					}
					else
					if (operator.compareTo("<")==0) {
						result = (value1.compareTo(value2) < 0);
					}
					else
					if (operator.compareTo("<=")==0) {
						result = (value1.compareTo(value2) <= 0);
					}
					else
					if (operator.compareTo(">")==0) {
						result = (value1.compareTo(value2) > 0);
					}
					else
					if (operator.compareTo(">=")==0) {
						result = (value1.compareTo(value2) >= 0);
					}
				}
			}

			// An unrecognised operator leaves result false, so onFalseEvent fires; an exception
			// thrown before this point fires neither event.
			if (result) {
				this.triggerEvent(EventBinding.onTrueEvent);
			}
			else {
				this.triggerEvent(EventBinding.onFalseEvent);
			}
		}
		catch(Exception ex) {}
		
		return null;
	}
	
	@Override
	public final void addResults() {
		// Adds one binding for each outcome event, including onErrorEvent, to the inherited
		// eventBindings list.
		EventBinding onTrueBinding = new EventBinding(ownerContext, EventBinding.onTrueEvent);

		eventBindings.add(onTrueBinding);
		
		EventBinding onFalseBinding = new EventBinding(ownerContext, EventBinding.onFalseEvent);

		eventBindings.add(onFalseBinding);
		
		EventBinding onErrorBinding = new EventBinding(ownerContext, EventBinding.onErrorEvent);

		eventBindings.add(onErrorBinding);
	}
	
	@Override
	public final String toString() {
		// An empty label falls back to the base description; otherwise the operands are appended
		// only when FirstParam exists.
		String result = label;
		
		if (result.compareTo("")==0) {
			result = super.toString();
		}
		else {
			
			ActionValue param1 = getValue(firstParamKey);
			ActionValue paramOperator = getValue(operatorKey);
			ActionValue param2 = getValue(secondParamKey);
			
			if (param1 != null) {
				// A missing Operator or SecondParam prints as "null".
				result += " (" + param1.toString() + " " + paramOperator + " " + param2 + ")"; 
			}
		}
		
		return result;
	}
	
}
