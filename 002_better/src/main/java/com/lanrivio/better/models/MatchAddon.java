/*
 * Holds one exchanger's market identifiers for a match, so that bets can be placed on its
 * outcomes. There is a numeric market id with selection ids for the first, second and draw
 * outcomes, and a separate string-based set with WBX names. A Match stores these under an
 * exchanger name via attachAddon. Nothing is validated. Unset numeric ids read as 0 and unset
 * strings as null.
 */
package com.lanrivio.better.models;

public class MatchAddon
{	
	/**
	 * Default to 0 until set, so 0 is indistinguishable from an id that was never assigned.
	 */
	private long marketId;
	private long firstSelectionId;
	private long secondSelectionId;
	private long drawSelectionId;
	
	/**
	 * Stay null until their setters are called, and toString prints them as "null".
	 */
	private String wbxMarketId;
	private String wbxFirstEntrantId;
	private String wbxSecondEntrantId;
	private String wbxDrawEntrantId;
	
	public long getMarketId() {
		return marketId;
	}

	public void setMarketId(long marketId) {
		this.marketId = marketId;
	}

	public long getFirstSelectionId() {
		return firstSelectionId;
	}

	public void setFirstSelectionId(long firstSelectionId) {
		this.firstSelectionId = firstSelectionId;
	}

	public long getSecondSelectionId() {
		return secondSelectionId;
	}

	public void setSecondSelectionId(long secondSelectionId) {
		this.secondSelectionId = secondSelectionId;
	}

	public long getDrawSelectionId() {
		return drawSelectionId;
	}

	public void setDrawSelectionId(long drawSelectionId) {
		this.drawSelectionId = drawSelectionId;
	}
		
	public void setWBXMarketId(String wbxMarketId){
		this.wbxMarketId = wbxMarketId;
	}
	
	public String getWBXMarketId(){
		return wbxMarketId;
	}
	
	public void setWBXFirstEntrantId(String firstEntrantId){
		this.wbxFirstEntrantId = firstEntrantId;
	}
	
	public String getWBXFirstEntrantId(){
		return wbxFirstEntrantId;
	}
	
	public void setWBXSecondEntrantId(String secondEntrantId){
		this.wbxSecondEntrantId = secondEntrantId;
	}
	
	public String getWBXSecondEntrantId(){
		return wbxSecondEntrantId;
	}
	
	public void setWBXDrawEntrantId(String drawEntrantId){
		this.wbxDrawEntrantId = drawEntrantId;
	}
	
	public String getWBXDrawEntrantId(){
		return wbxDrawEntrantId;
	}
	
	@Override
	public String toString(){
		// Produces one header line followed by one line per field, each line ending with a
		// newline.
		StringBuilder sb = new StringBuilder();
		sb.append("\t\t\tMatchAddon\t\t\t\n");
		sb.append("Market id: "+marketId+"\n");
		sb.append("First selection id: "+firstSelectionId+"\n");
		sb.append("Second selection id: "+secondSelectionId+"\n");
		sb.append("Draw selection id: " + drawSelectionId + "\n");
		
		sb.append("WBX market id: "+wbxMarketId+"\n");
		sb.append("WBX first entrant id: "+wbxFirstEntrantId+"\n");
		sb.append("WBX second entrant id: "+wbxSecondEntrantId+"\n");
		sb.append("WBX draw entrant id: "+wbxDrawEntrantId+"\n");
		return sb.toString();
	}
}
