/*
 * Pairs a market id with a runner id and orders pairs by market id first, then runner id, so a
 * sorted collection keeps each market's pairs together in runner order.
 */
package com.lanrivio.better.models.exchangers.betfair;

public class MarketIdRunnerIdPair implements Comparable<MarketIdRunnerIdPair>{
	
	private int marketId;
	
	private int runnerId;
	
	public MarketIdRunnerIdPair(int marketId, int runnerId){
		this.marketId = marketId;
		this.runnerId = runnerId;
	}
	
	public int getMarketId(){
		return this.marketId;
	}
	
	public int getRunnerId(){
		return this.runnerId;
	}

	@Override
	public int compareTo(MarketIdRunnerIdPair mrPair) {
		if ( mrPair == null ){
			return -1;
		}		
		if ( mrPair.getMarketId() > this.marketId ){
			return -1;
		} else if ( mrPair.getMarketId() < this.marketId ){
			return 1;
		} else if ( mrPair.getRunnerId() > this.runnerId ){
			return -1;
		} else if ( mrPair.getRunnerId() < this.runnerId ){
			return 1;
		} else {
			return 0;
		}	
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("MarketIdRunnerIdPair: ");
		sb.append("marketId=").append(this.marketId).append("; ");
		sb.append("runnerId=").append(this.runnerId);
		return sb.toString();		
	}

}
