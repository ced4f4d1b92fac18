/*
 * Holds one priced outcome of a market: market id, outcome id, name, quotient and maximum amount
 * are set only through the constructor and read back through getters, and toString prints them one
 * per line under a banner line.
 */
package com.lanrivio.better.models.exchangers.betdaq;

public class BetdaqOutcomeParams {
	
	private long marketId;
	
	private long outcomeId;
	
	private String outcomeName;
	
	private double outcomeQuotient;
	
	private double outcomeMaxAmount;
		
	/**
	 * Parameters map in order: mId to marketId, sId to outcomeId, sName to outcomeName, then
	 * quotient and mAmount; none is checked, so a null name is stored and printed as "null".
	 */
	public BetdaqOutcomeParams(long mId,long sId,String sName, double quotient, double mAmount) {		
		this.marketId = mId;
		this.outcomeId = sId;
		this.outcomeName = sName;
		this.outcomeQuotient = quotient;
		this.outcomeMaxAmount = mAmount;
	}	
	
	public String getName(){
		return this.outcomeName;
	}
	
	public long getMarketId() {
		return marketId;
	}
	
	public long getOutcomeId() {
		return outcomeId;
	}
	 
	public double getQuotient() {
		return outcomeQuotient;
	}
	
	public double getOutcomeMaxAmount() {
		return outcomeMaxAmount;
	}
	
	
	@Override
	public String toString(){
		StringBuilder sb1 =  new StringBuilder();
		sb1.append("\n========================BetdaqOutcomeParams=========================\n");
		sb1.append("MarketId: ").append(marketId).append("\n");
		sb1.append("Name: ").append(this.outcomeName).append("\n");
		sb1.append("OutcomeId: ").append(outcomeId).append("\n");
		sb1.append("Quotient: ").append(outcomeQuotient).append("\n");
		// The last line gets no trailing newline, unlike the others.
		sb1.append("Max Amount: ").append(outcomeMaxAmount);
		return sb1.toString();		
	}

}
