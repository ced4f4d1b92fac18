/*
 * Holds the price and size quoted for one runner in one market, both set only in the constructor.
 * Instances sort by marketId, then runnerId, the same order Runner uses, so both lists sort alike.
 * The quoted *_PROPERTY keys and the 1.0 defaults sit beside the fields.
 */
package com.lanrivio.better.models.exchangers.betfair;

public class RunnerPrice implements Comparable<RunnerPrice>{

	public static final String MARKET_ID_PROPERTY = "\"marketId\"";	
	public static final String RUNNER_ID_PROPERTY = "\"runnerId\"";	
	public static final String PRICE_PROPERTY = "\"price\"";	
	public static final String SIZE_PROPERTY = "\"size\"";
	
	public static final double DEFAULT_PRICE = 1.0;
	public static final double DEFAULT_SIZE = 1.0;
	
	private int marketId;
	
	private int runnerId;
	
	private double price;
	
	private double size;
	
	public RunnerPrice(int marketId, int runnerId, double price, double size){
		this.marketId = marketId;
		this.runnerId = runnerId;
		this.price = price;
		this.size = size;
	}
	
	public double getPrice(){
		return this.price;
	}
	
	public double getSize(){
		return this.size;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("RunnerPrice: ");
		sb.append("marketId= ").append(this.marketId).append("; ");
		sb.append("runnerId= ").append(this.runnerId).append("; ");
		sb.append("price=").append(this.price).append("; ");
		sb.append("size=").append(this.size);
		return sb.toString();
	}
	
	public int getMarketId() {
		return marketId;
	}

	public int getRunnerId() {
		return runnerId;
	}

	@Override
	public int compareTo(RunnerPrice anotherRunnerPrice){
		
		if ( anotherRunnerPrice == null ){
			throw new NullPointerException("Cannot compare " + this + " with null!");
		} 
		
		if ( anotherRunnerPrice == this ){
			return 0;
		}
		
		if ( this.marketId < anotherRunnerPrice.marketId){
			return -1;
		}
		if ( this.marketId > anotherRunnerPrice.marketId){
			return 1;
		}
		if ( this.runnerId < anotherRunnerPrice.runnerId ){
			return -1;
		}
		if ( this.runnerId > anotherRunnerPrice.runnerId ){
			return 1;
		} 
		
		return 0;
	}
	
}
