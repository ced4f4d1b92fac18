/*
 * Lazily created single instance that wraps the "Global" parameter map from GuiConnector. Reads
 * and writes go straight to that map.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.core.GuiConnector;

import java.util.Map;

public class GlobalConfig
{
	private Map<String, String> globalParameters;
	
	private static GlobalConfig singletonInstance;
	
	private GlobalConfig()
	{
		globalParameters = GuiConnector.getParams("Global");
	}
	
	public static GlobalConfig getInstance()
	{
		// The instance, and so the GuiConnector lookup, is created on the first call only.
		if (singletonInstance == null)
			singletonInstance = new GlobalConfig();
		
		return singletonInstance;
	}
	
	public String getGlobalParameter(String parameter)
	{
		return globalParameters.get(parameter);
	}
	
	public void setGlobalParameter(String parameter, String value)
	{
		globalParameters.put(parameter, value);
	}
}
