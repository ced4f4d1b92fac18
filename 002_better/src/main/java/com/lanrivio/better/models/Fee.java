/*
 * Keeps an exchanger's fee policy as a map from key to number. Missing keys read as 0.
 * isPercentage and isStatic test only whether the key is present, so a key set to 0 still counts.
 */
package com.lanrivio.better.models;

import java.util.HashMap;

public class Fee
{
	public static final String PERCENTAGE_FEE = "percentage";
	public static final String STATIC_FEE = "static";
	public static final String DISCOUNT = "discount";
	
	private HashMap<String, Double> fees;
	
	public Fee()
	{
		fees = new HashMap<String, Double>();
	}
	
	public void setFeeProperty(String key, double value)
	{
		fees.put(key, value);
	}
	
	public double getFeeProperty(String key)
	{
		// The 0 default lets recalculateCoefficient treat a missing percentage as no fee and a
		// missing discount as no discount.
		if (fees.get(key) == null) return 0;
		return fees.get(key).doubleValue();
	}
	
	public boolean isPercentage()
	{
		return (fees.containsKey(PERCENTAGE_FEE)) ? true : false;
	}
	
	public boolean isStatic()
	{
		return (fees.containsKey(STATIC_FEE)) ? true : false;
	}
}
