/*
 * Loads and caches the list of all known leagues from configuration/leagues.txt. Only lines
 * starting with "<name" are read, taking their name and country values. Problems are logged to the
 * system logger rather than thrown, so callers always get a Vector, possibly empty or partial.
 */
package com.lanrivio.better.models;

import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.apache.log4j.Logger;

public class LeaguesHolder
{
	private static final String TAG_NAME = "name";
	private static final String TAG_COUNTRY = "country";
	
	private static Vector<League> LEAGUE_VALUES;
	
	public static Vector<League> getLeagues()
	{
		// Loaded once. A failed or partial load is cached and never retried.
		if (LEAGUE_VALUES == null)
			LEAGUE_VALUES = loadLeagues();
		return LEAGUE_VALUES;
	}
	
	private static Vector<League> loadLeagues()
	{
		Logger logger = LogManager.getSystemLoggerInstance();
		InputStream confStream = null;
		Vector<League> leagues = new Vector<League>();
		String fileName = "configuration" + File.separatorChar + "leagues.txt";
		BufferedReader reader = null;
		try
		{
			confStream = new FileInputStream(new File(fileName));
			reader =
				new BufferedReader(new InputStreamReader(confStream));
			String data = reader.readLine();
			while (data != null)
			{
				if (data.startsWith("<" + TAG_NAME))
				{
					//one new league
					//extract league's name and country
					String league = UtilFunctions.extractXmlValue(data, TAG_NAME);
					String country = UtilFunctions.extractXmlValue(data, TAG_COUNTRY);
					League l = null;
					// For a line with a missing name or country, l stays null and is still added,
					// so the returned list can contain null entries.
					if (league == null || league.equals("")
							|| country == null || country.equals(""))
					{
						logger.error("Wrong league name in the register file!");
					}
					else
						l = new League(league, country);
					
					leagues.add(l);
				}
				data = reader.readLine();
			}
		}
		catch (Exception ex)
		{
			// Any exception stops reading. Leagues added before it remain in the list.
			logger.error(ex);
		}
		finally
		{
			try
			{
				if (reader != null) reader.close();
				if (confStream != null) confStream.close();
			}
			catch (IOException ex)
			{				
				logger.error(ex);
			}
		}
		
		return leagues;
	}
}
