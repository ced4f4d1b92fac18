package com.lanrivio.better.core;

/**
 * Describes which methods the {@link Exchanger} should provide to GUI!
 * 
 *
 */
public interface GuiExchanger {

	/**
	 * Called by addMatchInfo on every call, including titles already saved.
	 */
	public void addMatch(String matchTitle, double back, double lay);
	public void setAccInfo(String info);
	
}
