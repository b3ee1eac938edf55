package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;
import com.quaberix.flexcoder2.items.EventBinding;

/*
 * Loops while given condition is provided.
 * 
 * While condition is provided, onLoop event is fired.
 * 
 * First Param is your first value of comparison
 * Second Param is your second value of comparison
 * Operator parameter defines which comparison operator will be used while comparison.
 * 
 * Condition execute function works like while loop.
 * 
 * @see ConditionLoopAction.COMPARISON_OPERATORS
 * 
 */
public final class ConditionLoopAction extends Action
{
	/**
	 * Recognised comparison operators. Any other operator compares as false, so the loop body
	 * never runs.
	 */
	public static String[] COMPARISON_OPERATORS = new String[] { "==", "<", "<=", ">", ">=", "!=" };

	/*
	 * First Param parameter name.
	 * 
	 * @see Action
	 */
	private static String firstParamKey = "FirstParam";

	/*
	 * Second Param parameter name.
	 * 
	 * @see Action
	 */
	private static String secondParamKey = "SecondParam";

	/*
	 * Operator parameter name.
	 * 
	 * @see Action
	 */
	private static String operatorKey = "Operator";

	/**
	 * Constructor of the ConditionLoopAction class.
	 * 
	 * @param ct
	 *            context of the application.
	 * @see ConditionLoopAction#COMPARISON_OPERATORS
	 */
	public ConditionLoopAction(Context ct)
	{
		super(ct, 0, Action.TYPE_CONDITION_LOOP);
	}

	/**
	 * Compares as ints only when both values parse as ints, so "10" > "9". Otherwise it compares
	 * the strings, where "10" < "9.5" because '1' sorts before '9'.
	 */
	private static boolean compare(String first, String operator, String second)
	{
		int int1 = 0, int2 = 0;
		boolean isInt = true;

		boolean result = false;
		try
		{
			int1 = Integer.parseInt(first);
			int2 = Integer.parseInt(second);
		}
		catch (Exception ex)
		{
			isInt = false;
		}

		finally
		{
			// Runs whether or not parsing succeeded. isInt picks numeric or text comparison.
			if (operator != null && operator.compareTo("==") == 0)
			{
				if (isInt)
				{
					return (int1 == int2);
				}
				else
				{
					return (first.compareTo(second) == 0);
				}
			}
			else if (operator != null && operator.compareTo("!=") == 0)
			{
				if (isInt)
				{
					return !(int1 == int2);
				}
				else
				{
					return !(first.compareTo(second) == 0);
				}
			}
			else if (operator != null && operator.compareTo("<") == 0)
			{
				if (isInt)
				{
					return !(int1 >= int2);
				}
				else
				{
					return !(first.compareTo(second) >= 0);
				}
			}
			else if (operator != null && operator.compareTo("<=") == 0)
			{
				if (isInt)
				{
					return !(int1 > int2);
				}
				else
				{
					return !(first.compareTo(second) > 0);
				}
			}
			else if (operator != null && operator.compareTo(">") == 0)
			{
				if (isInt)
				{
					return !(int1 <= int2);
				}
				else
				{
					return !(first.compareTo(second) <= 0);
				}
			}
			else if (operator != null && operator.compareTo(">=") == 0)
			{
				if (isInt)
				{
					return !(int1 < int2);
				}
				else
				{
					return !(first.compareTo(second) < 0);
				}
			}
		}
		// Reached only for a null or unknown operator, giving false.
		return result;
	}

	@Override
	public String execute()
	{

		try
		{
			boolean result = true;
			ActionValue firstParam = getParameter(firstParamKey);
			ActionValue operatorParam = getParameter(operatorKey);
			ActionValue secondParam = getParameter(secondParamKey);
			String first = "";
			String operator = "";
			String second = "";

			if (firstParam != null)
				first += firstParam.getValue();
			if (operatorParam != null)
				operator += operatorParam.getValue();
			if (secondParam != null)
				second += secondParam.getValue();

			result = compare(first, operator, second);
			// Parameters are re-read after each onLoop event. The bound actions must change them,
			// or the loop never ends.
			while (result)
			{
				triggerEvent(EventBinding.onLoopEvent);
				if (firstParam != null)
					first = firstParam.getValue();
				if (operatorParam != null)
					operator = operatorParam.getValue();
				if (secondParam != null)
					second = secondParam.getValue();

				result = compare(first, operator, second);
			}
		}
		catch (Exception ex)
		{

		}

		// Everything is failed
		return null;
	}

	@Override
	public void addOptions()
	{
		// onLoop is the only event this action fires.
		EventBinding eb = new EventBinding(eventContext, EventBinding.onLoopEvent);
		eventBindings.add(eb);
	}
}
