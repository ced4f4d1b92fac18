/*
 * Keeps process-wide static registries, keyed by exchanger name, of GUI exchangers, their configs,
 * saved parameters and known matches. Parameters and matches are read from Java-serialized files
 * when the class initializes. serializeParams and serializeMatchInfo write them back. addMatchInfo
 * passes a match to the registered exchanger and records it once per title. getMatches returns
 * only upcoming matches and removes past ones from the shared map, so the next serializeMatchInfo
 * no longer writes them. Every caller shares the same static state.
 */
package com.lanrivio.better.core;

import com.lanrivio.better.models.MatchInfo;
import com.lanrivio.better.util.logging.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The carrier of information between GUI and MayDay!
 * Contains info about:
 * {@link GuiExchanger} for Exchangers and
 * {@link GuiConfig} for Exchangers configuration!
 * 
 *
 */
public class GuiConnector {

	/**
	 * Hard-coded exchangers names!
	 */
	private static String[] EXCHANGERS_NAMES = {"Betfair", "Betdaq", "Betliner", "WBX"};
	
	public static final String SERIALIZATION_FILE_NAME = "data\\Config.ser";
	public static final String SERIALIZATION_MATCHES_FILE_NAME = "data\\Matches.ser";
	private static final File SERIALIZATION_FILE = new File(SERIALIZATION_FILE_NAME);
	private static final File SERIALIZATION_MATCHES_FILE = new File(SERIALIZATION_MATCHES_FILE_NAME);
	/**
	 * Filled by setExchanger; addMatchInfo looks the exchanger up here, so registration must come
	 * before any match is added for that name.
	 */
	private static Map<String, GuiExchanger> exchangers = new HashMap<String, GuiExchanger>();
	/**
	 * Filled by addGuiConfig; serializeParams writes each entry's getParameters under the same
	 * key.
	 */
	private static Map<String, GuiConfig> exchangersConfigs = new HashMap<String, GuiConfig>();
	/**
	 * Both load methods run during class initialization and always return a map. A missing or
	 * unreadable file yields the default layout; log comes first, as they log what they can't read.
	 */
	private static Logger log = LogManager.getSystemLoggerInstance();
	private static Map<String, Map<String, String>> deserializedParams = deserializeParams();
	/**
	 * Exchanger name to match title to MatchInfo; addMatchInfo adds entries and getMatches removes
	 * expired ones, both in place.
	 */
	private static Map<String, Map<String, MatchInfo>> matches = deserializeMatchInfo();
	
	/**
	 * A second call with the same name replaces the earlier exchanger.
	 */
	public static void setExchanger(String name, GuiExchanger exchanger) {
		exchangers.put(name, exchanger);
	}
	
	public static GuiExchanger getGuiExchanger(String name) {
		return exchangers.get(name);
	}
	
	public static void addGuiConfig(String name, GuiConfig config) {
		log.info("Adding config for " + name);
		exchangersConfigs.put(name, config);
	}
	
	public static GuiConfig getGuiConfig(String name) {
		return exchangersConfigs.get(name);
	}
	
	/**
	 * Deletes and recreates the file, then writes one map of exchanger name to parameters. Any
	 * failure is logged and not thrown, so a caller can't tell whether the save worked.
	 */
	public static void serializeParams() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			if (SERIALIZATION_FILE.exists()) {
				SERIALIZATION_FILE.delete();
			}
			SERIALIZATION_FILE.createNewFile();
			fos = new FileOutputStream(SERIALIZATION_FILE);
			oos = new ObjectOutputStream(fos);
			Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
			for (String key : exchangersConfigs.keySet()) {
				paramsMap.put(key, exchangersConfigs.get(key).getParameters());
			}
			// If addGuiConfig was never called the collected map is empty, and writing it would
			// erase the settings on disk. The map loaded at startup is written back in its place.
			if (paramsMap.keySet().size() == 0) {
				// In case of Config unavailability, save the deserialized settings
				paramsMap = deserializedParams;
			}
			oos.writeObject(paramsMap);
		} catch (Exception e) {
			log.error("Problems serializing configuration data!", e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				System.out.println("Problems closing streams! Please close the program!");
				log.fatal("Problems closing streams! Please close the program!");
			}
		}
	}
	
	/**
	 * Returns the stored map itself for a known name, so the caller's changes reach what
	 * serializeParams writes when no config is registered. An unknown name gets a new empty map
	 * that isn't stored, so edits to it are lost.
	 */
	public static Map<String, String> getParams(String exchangerName) {
		if (deserializedParams == null) {
			deserializedParams = deserializeParams();
		}
		if (deserializedParams.get(exchangerName) == null) {
			return new HashMap<String, String>();
		} else {
			return deserializedParams.get(exchangerName);
		}
	}
	
	/**
	 * The exchanger must already be registered under exchangerName; otherwise getGuiExchanger
	 * returns null and the addMatch call throws NullPointerException. The GUI always gets the
	 * match, even when its title is already recorded.
	 */
	public static void addMatchInfo(String exchangerName, String matchTitle, double back, double lay, long matchTimeInMillis) {
		GuiExchanger guiExchanger = getGuiExchanger(exchangerName);
		guiExchanger.addMatch(matchTitle, back, lay);
		Map<String, MatchInfo> exchangerMatches = matches.get(exchangerName);
		if (exchangerMatches == null) {
			exchangerMatches = new HashMap<String, MatchInfo>();
			matches.put(exchangerName, exchangerMatches);
		}
		boolean contains = false;
		// Only the first record for a title is kept; a later call with the same title leaves the
		// earlier time and text unchanged.
		for (String key : exchangerMatches.keySet()) {
			if (key.equals(matchTitle)) {
				contains = true;
				break;
			}
		}
		if (!contains) {
			// The text is lay, then back plus lay, each after a euro sign. Example: back 10.0 and
			// lay 5.0 give "€5.0/€15.0".
			exchangerMatches.put(matchTitle, new MatchInfo(matchTimeInMillis, "\u20ac" + lay + "/\u20ac" + (back + lay)));
		}
	}
	
	/**
	 * An unknown exchanger gives an empty map. Removal goes through the iterator, which lets
	 * entries be dropped during the loop without ConcurrentModificationException.
	 */
	public static Map<String, String> getMatches(String exchanger) {
		Map<String, MatchInfo> savedMatches = matches.get(exchanger);
		Map<String, String> matchesToAdd = new HashMap<String, String>();
		if (savedMatches != null) {
			Iterator<String> iterator = savedMatches.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// instanceof is false for a null value, so such an entry is neither returned nor
				// removed.
				if (savedMatches.get(key) instanceof MatchInfo) {
					MatchInfo inf = savedMatches.get(key);
					// A match whose time equals the current millisecond counts as past and is
					// removed.
					if (inf.getMatchTime() > System.currentTimeMillis()) {
						matchesToAdd.put(key, inf.getMatchBetInfo());
					} else {
						iterator.remove();
					}
				}
			}
			return matchesToAdd;
		} else {
			return matchesToAdd;
		}
	}
	
	/**
	 * Writes the whole shared map as it stands. Expired matches stay in it until a getMatches call
	 * for their exchanger prunes them.
	 */
	public static void serializeMatchInfo() {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			if (SERIALIZATION_MATCHES_FILE.exists()) {
				SERIALIZATION_MATCHES_FILE.delete();
			}
			SERIALIZATION_MATCHES_FILE.createNewFile();
			fos = new FileOutputStream(SERIALIZATION_MATCHES_FILE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(matches);
		} catch (Exception e) {
			log.error("Problems serializing match data!", e);
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
				System.out.println("Problems closing streams! Please close the program!");
				log.fatal("Problems closing streams! Please close the program!");
			}
		}
	}
	
	/**
	 * Builds the defaults: a "Global" entry with two keys, plus one entry per hard-coded exchanger
	 * name with three keys, all with blank values. TreeMap keeps each entry's keys in alphabetical
	 * order.
	 */
	private static Map<String, Map<String, String>> initializeParamsMap() {
		Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("Min Winning Percentage", "");
		params.put("Max Stack value", "");
		paramsMap.put("Global", params);
		for (String name : EXCHANGERS_NAMES) {
			params = new TreeMap<String, String>();
			params.put("Username", "");
			params.put("Password", "");
			params.put("Max Stack value", "");
			paramsMap.put(name, params);
		}
		return paramsMap;
	}
	
	/**
	 * One empty match map for each hard-coded exchanger name, so matches.get finds a map for these
	 * names from the start.
	 */
	private static Map<String, Map<String, MatchInfo>> initializeMatchesMap() {
		Map<String, Map<String, MatchInfo>> matchesMap = new HashMap<String, Map<String, MatchInfo>>();
		for (String name : EXCHANGERS_NAMES) {
			HashMap<String, MatchInfo> initialMatches = new HashMap<String, MatchInfo>();
			matchesMap.put(name, initialMatches);
		}
		return matchesMap;
	}
	
	/**
	 * A missing file or a null object gives the defaults at once. A read or stream error is
	 * logged, and control falls through to the defaults at the end.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> deserializeParams() {
		FileInputStream fis = null;
		ObjectInputStream ois = null; 
		try {
			if (!SERIALIZATION_FILE.exists()) {
				return initializeParamsMap();
			}
			fis = new FileInputStream(SERIALIZATION_FILE);
			ois = new ObjectInputStream(fis);
			Object deserializedObj = ois.readObject();
			if (deserializedObj == null) {
				return initializeParamsMap();
			} else {
				try {
					// Only the outer Map type is checked at runtime, so an object that is not a
					// Map ends in the catch and yields the defaults.
					return (Map<String, Map<String, String>>)deserializedObj;
				} catch (ClassCastException e) {
					return initializeParamsMap();
				}
			}
		} catch (Exception e) {
			log.error("Problems deserializing configuration data!", e);
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				System.out.println("Problems closing streams! Please close the program!");
				log.fatal("Problems closing streams! Please close the program!");
			}
		}
		// Reached only after the outer catch has logged an exception.
		return initializeParamsMap();
	}
	
	/**
	 * Same flow as deserializeParams, applied to the match file and the per-exchanger empty match
	 * maps.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, MatchInfo>> deserializeMatchInfo() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			if (!SERIALIZATION_MATCHES_FILE.exists()) {
				return initializeMatchesMap();
			}
			fis = new FileInputStream(SERIALIZATION_MATCHES_FILE);
			ois = new ObjectInputStream(fis);
			Object deserializedObj = ois.readObject();
			if (deserializedObj == null) {
				return initializeMatchesMap();
			} else {
				try {
					return (Map<String, Map<String, MatchInfo>>)deserializedObj;
				} catch (ClassCastException e) {
					return initializeMatchesMap();
				}
			}
		} catch (Exception e) {
			log.error("Problems deserializing match data!", e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				System.out.println("Problems closing streams! Please close the program!");
				log.fatal("Problems closing streams! Please close the program!");
			}
		}
		return initializeMatchesMap();
	}
}
