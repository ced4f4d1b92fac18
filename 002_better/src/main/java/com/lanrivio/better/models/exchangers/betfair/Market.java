/*
 * Stores one market's id, name, currency, bet delay, commission, date and event name, all set only
 * in the constructor. Only id, name, date and eventName have getters. toString joins every field
 * into one line separated by "; ". The *_PROPERTY constants hold key names with their double
 * quotes as part of the string.
 */
package com.lanrivio.better.models.exchangers.betfair;

public class Market {
	
	/**
	 * Each constant's value includes the surrounding double quotes, so "\"id\"" is four characters
	 * longer than id plus its quotes counted as text, not the bare word.
	 */
	public static final String ID_PROPERTY = "\"id\"";	
	public static final String NAME_PROPERTY = "\"name\"";	
	public static final String CURRENCY_PROPERTY = "\"currency\"";	
	public static final String BET_DELAY_PROPERTY = "\"betDelay\"";	
	public static final String COMMISSION_PROPERTY = "\"commission\"";	
	public static final String DATE_PROPERTY = "\"date\"";
	public static final String EVENT_NAME_PROPERTY = "\"eventName\"";
	
	private int id;
	
	private String name;
	
	private String currency;
	
	private int betDelay;
	
	private double commission;
	
	/**
	 * Kept as a plain long and printed by toString as that raw number.
	 */
	private long date;
	
	private String eventName;
	
	public Market(int id, String name, String currency, int betDelay, double commission, long date, String eventName){
		this.id = id;
		this.name = name;
		this.currency = currency;
		this.betDelay = betDelay;
		this.commission = commission;
		this.date = date;
		this.eventName = eventName;		
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(this.id).append("; ");
		sb.append("Name: ").append(this.name).append("; ");
		sb.append("Currency: ").append(this.currency).append("; ");
		sb.append("BetDelay: ").append(this.betDelay).append("; ");
		sb.append("Commission: ").append(this.commission).append("; ");
		sb.append("Date: ").append(this.date).append("; ");
		sb.append("EventName: ").append(this.eventName);
		return sb.toString();
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}	

	public long getDate() {
		return date;
	}

	public String getEventName() {
		return eventName;
	}
}
