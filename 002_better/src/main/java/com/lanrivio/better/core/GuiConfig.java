/*
 * Exposes a named configuration and its string parameters, which GuiConnector saves to disk.
 */
package com.lanrivio.better.core;

import java.util.Map;

public interface GuiConfig {

	public Map<String, String> getParameters();
	public String getName();
	
}
