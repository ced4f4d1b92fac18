/*
 * Describes one runner of a market by market id, runner id, selection id, name and status, set
 * only in the constructor. Runners sort by marketId, then runnerId. The constants give quoted key
 * names, default runner ids for first, second and draw, -1 for a missing selection id, an empty
 * default status and the name "The Draw".
 */
package com.lanrivio.better.models.exchangers.betfair;

public class Runner implements Comparable<Runner>{
	
	public static final String MARKET_ID_PROPERTY = "\"marketId\"";	
	public static final String ID_PROPERTY = "\"runnerId\"";	
	public static final String NAME_PROPERTY = "\"name\"";	
	public static final String STATUS_PROPERTY = "\"status\"";
	public static final String SELECTION_ID_PROPERTY = "\"selectionId\"";
	
	/**
	 * Default runner ids are 1, 2 and 3, one for each outcome the constant names.
	 */
	public static final int DEFAULT_ID_FIRST = 1;
	public static final int DEFAULT_ID_SECOND = 2;
	public static final int DEFAULT_ID_DRAW = 3;
	public static final int SELECTION_ID_MISSING = -1;
	public static final String DEFAULT_STATUS = "";
	
	public static final String THE_DRAW = "The Draw";
	
	private int marketId;
	
	private int runnerId;
	
	private int selectionId;
	
	private String name;
	
	private String status;
	
	
	public Runner(int marketId, int runnerId, String name, String status, int selectionId){
		this.marketId = marketId;
		this.runnerId = runnerId;
		this.name = name;
		this.status = status;
		this.selectionId = selectionId;
	}
	
	public String getName(){
		return this.name;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Runner: ");
		sb.append("marketId= ").append(this.marketId).append("; ");
		sb.append("runnerId= ").append(this.runnerId).append("; ");
		sb.append("name=").append(this.name).append("; ");
		sb.append("status=").append(this.status);
		return sb.toString();
	}
	
	public int getMarketId() {
		return marketId;
	}

	public int getRunnerId() {
		return runnerId;
	}
	
	public int getSelectionId(){
		return this.selectionId;
	}
	
	@Override
	public int compareTo(Runner anotherRunner){
		
		if ( anotherRunner == null ){
			throw new NullPointerException("Cannot compare " + this + " with null!");
		} 
		
		if ( anotherRunner == this ){
			return 0;
		}
		
		if ( this.marketId < anotherRunner.marketId){
			return -1;
		}
		if ( this.marketId > anotherRunner.marketId){
			return 1;
		}
		if ( this.runnerId < anotherRunner.runnerId ){
			return -1;
		}
		if ( this.runnerId > anotherRunner.runnerId ){
			return 1;
		} 
		
		return 0;
	}
	
	

}
