package com.quaberix.flexcoder2.action;

import android.content.Context;

import com.quaberix.flexcoder2.items.Action;
import com.quaberix.flexcoder2.items.ActionValue;

/*
 * Performs calculations like addition and subtraction.
 * 
 * Action execute function returns the result of the calculation.
 * 
 * First Param parameter is your value before the calculation operator.
 * Second Param parameter is your value after the calculation operator.
 * Operator parameter defines which operation is performed on calculation.
 */
public final class Calculator extends Action
{
	/**
	 * Operator strings that compute recognises. Any other value, including an empty or null
	 * operator, gives a result of 0.
	 */
	public static String[] ARITHMETIC_OPERATORS = new String[] { "+", "-", "/", "*", "%" };

	/*
	 * First Param parameter name.
	 * 
	 * @see Action
	 */
	private static String	firstParamKey	= "FirstParam";

	/*
	 * Second Param parameter name.
	 * 
	 * @see Action
	 */
	private static String	secondParamKey	= "SecondParam";

	/*
	 * Operator parameter name.
	 * 
	 * @see Action
	 */
	private static String	operatorKey		= "Operator";

	/**
	 * Constructor of the Calculator class.
	 * 
	 * @param ct
	 *            context of the application.
	 * @see Calculator#ARITHMETIC_OPERATORS
	 */
	public Calculator( Context ct )
	{
		super( ct, 0, Action.TYPE_CALCULATOR );
	}

	/**
	 * Performs the calculation with given parameters.
	 * 
	 * @param first
	 *            first parameter of calculation.
	 * @param operator
	 *            operator parameter of calculation (+,-,*,/,%). See
	 *            Calculator.ARITHMETIC_OPERATORS.
	 * @param second
	 *            second parameter of calculation.
	 * @return result of the calculation.
	 */
	private static double compute( double first, String operator, double second )
	{
		// Stays 0 when the operator matches none of the branches below.
		double result = 0;
		try
		{
			// Addition operation
			if ( operator != null && operator.compareTo( "+" ) == 0 )
				result = first + second;
			// Subtraction operation
			else if ( operator != null && operator.compareTo( "-" ) == 0 )
				result = first - second;
			// Multiplication operation
			else if ( operator != null && operator.compareTo( "*" ) == 0 )
				result = first * second;
			// Division operation
			else if ( operator != null && operator.compareTo( "/" ) == 0 )
				result = first / second;
			// Remainder of division operation
			else if ( operator != null && operator.compareTo( "%" ) == 0 )
				result = first % second;
		}
		catch ( Exception ex )
		{
			// Integer.MIN_VALUE is the failure marker that execute checks before formatting.
			return Integer.MIN_VALUE;
		}
		return result;

	}

	@Override
	public String execute()
	{

		try
		{
			double result = 0;
			ActionValue firstParam = getParameter( firstParamKey );
			ActionValue operatorParam = getParameter( operatorKey );
			ActionValue secondParam = getParameter( secondParamKey );
			// A missing operand counts as 0. A comma is read as the decimal point, so "3,5" parses
			// as 3.5.
			double first = 0;
			if ( firstParam != null )
				first = Double.parseDouble( firstParam.getValue().replace( ',', '.' ) );
			String operator = "";
			if ( operatorParam != null )
				operator += operatorParam.getValue();
			double second = 0;
			if ( secondParam != null )
				second = Double.parseDouble( secondParam.getValue().replace( ',', '.' ) );

			result = compute( first, operator, second );

			String sResult = "";

			// Any result equal to Integer.MIN_VALUE is treated as the failure marker and yields
			// null.
			if ( result != Integer.MIN_VALUE )
			{
				// Check if result is integer
				if ( result == (int) result )
				{
					// Whole results print without a fraction, so 6.0 becomes "6".
					sResult += (int) result;
				}
				else
				{
					// Plain digits, never the exponent form ("1.23456785E7"), before the cut;
					// "Infinity" and "NaN" have no digits and print as they are.
					sResult += Double.isInfinite( result ) || Double.isNaN( result ) ? "" + result
							: java.math.BigDecimal.valueOf( result ).toPlainString();
					if ( sResult.contains( "." ) )
					{
						// Truncates to at most two decimals without rounding, so 2/3 becomes
						// "0.66". "2.5" is left as it is, because cutIndex is 4 and the length is
						// only 3.
						int cutIndex = sResult.indexOf( '.' ) + 3;
						if ( cutIndex <= sResult.length() )
							sResult = sResult.substring( 0, cutIndex );
					}
				}
				return sResult;
			}
		}
		catch ( Exception ex )
		{

		}
		// Everything is failed
		return null;
	}

	@Override
	public String toString()
	{
		// An empty alias falls back to super.toString(). Otherwise the expression is appended, as
		// in "alias (a + b)".
		String alias = this.alias;
		if ( alias.compareTo( "" ) != 0 )
		{
			ActionValue firstParam = getParameter( firstParamKey );
			ActionValue operatorParam = getParameter( operatorKey );
			ActionValue secondParam = getParameter( secondParamKey );
			if ( firstParam != null )
			{
				alias += " (" + firstParam.toString() + " "
						+ operatorParam + " "
						+ secondParam + ")";
			}
		}
		else
			alias = super.toString();
		return alias;
	}
}
