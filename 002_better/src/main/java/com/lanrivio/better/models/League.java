/*
 * A league identified by name and country, with an optional special name and country set from
 * exchanger configuration. Team names are resolved through a map read lazily from
 * configuration/<name>_<country>.txt unless setTeamNames supplied one. equals, hashCode and
 * toString all use name and country, so the special fields never affect identity or lookups in
 * maps.
 */
package com.lanrivio.better.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.TreeMap;

public class League
{
	private String name;
	private String country;
	
	/**
	 * Keys are the lowercased second column of the team-name file. Values are the trimmed first
	 * column.
	 */
	private Map<String, String> teamNames;
	
	/*
	 * optional alternative name and country
	 * for special leagues
	 */
	private String specialName;
	private String specialCountry;
	
	public League(String name, String country)
	{
		this.name = name;
		this.country = country;
	}
	
	protected void setTeamNames(Map<String, String> names)
	{
		teamNames = names;		
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getCountry()
	{
		return country;
	}
	
	/**
	 * The id is lowercased to match the lowercased keys. Unless setTeamNames was called, the names
	 * are read from the league's team-name file on first use.
	 */
	public String getTeamName(String id)
	{
		if (teamNames == null)
			teamNames = loadTeamNames();
		return teamNames.get(id.toLowerCase());
	}

	public String getSpecialName() {
		return specialName;
	}

	public void setSpecialName(String specialName) {
		this.specialName = specialName;
	}

	public String getSpecialCountry() {
		return specialCountry;
	}

	public void setSpecialCountry(String specialCountry) {
		this.specialCountry = specialCountry;
	}
	
	protected Map<String, String> loadTeamNames()
	{
		Map<String, String> map = new TreeMap<String, String>();
		
		// For example, name "Premier" and country "England" give
		// configuration/Premier_England.txt.
		String fileName = name + "_" + country + ".txt";
		File teamNamesFile = new File("configuration" + File.separatorChar + fileName);
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(teamNamesFile)));
			String line = null;
			// Reading stops at end of file or at the first empty line. Lines after a blank line
			// are ignored.
			while ((line = reader.readLine()) != null && !line.equals(""))
			{
				String[] mappers = line.split(",");
				// The line "Arsenal, ars" maps "ars" to "Arsenal". A line without a comma throws,
				// which is caught below and keeps the entries read so far.
				map.put(mappers[1].trim().toLowerCase(), mappers[0].trim());
			}		
		}
		catch (FileNotFoundException ex)
		{
			// A missing file yields an empty map. getTeamName then caches it and returns null
			// without retrying.
			ex.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (reader != null) reader.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}			
		}
		return map;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof League)
		{
			League l = (League)obj;
			if (l.getName().equals(this.getName())
					&& l.getCountry().equals(this.getCountry()))
				return true;
		}
		return false;
	}
	
	public int hashCode()
	{
		// Built from the same two fields as equals, so equal leagues always share a hash.
		return getName().hashCode() * getCountry().hashCode();
	}
	
	public String toString()
	{
		return getName() + "_" + getCountry();
	}
}
