/*
 * Turns the exchange's football menu pages and market pages into Match objects for one league.
 * parse first finds an event id through getEventIdFromHomepage and getIdFor, walking a menu tree
 * from the root to soccer, then to the country, then to the league. It then downloads that event's
 * match-odds page, cuts it into per-market strings with getMarketStrings, and passes each one to
 * createMatch. createMatch uses regexes and index arithmetic on loosely JSON-like text to pull out
 * each selection's price, available amount, market id, selection id and name. It sorts the
 * selections into first team, second team and draw, builds the Match through
 * createMatchFromOutcomes and adds the start time when that parses. Every HTTP request goes
 * through the single URLHandler instance, and most lookup and parsing failures are logged and
 * become null or an empty list.
 */
package com.lanrivio.better.core.exhangerparsers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.exchangers.betdaq.BetdaqOutcomeParams;
import com.lanrivio.better.models.exchangers.betdaq.BetdaqOutcomes;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Betdaq parsing class
 */

public class BetdaqParser implements ParseMethod {
	/**
	 * Parent id of the top menu node; the soccer entry is looked up among its children.
	 */
	private static final String BETDAQ_ROOT_ID = "1";
	/**
	 * The parent id is appended directly, so each request returns the child classifiers of that
	 * node.
	 */
	private static final String MENUDATA_GET_IDS_BASEURL = "http://betdaq.co.uk/UI/3.14//Common/MenuData.aspx?ParentId=";

	/**
	 * The %s placeholder receives the event id found by getEventIdFromHomepage.
	 */
	private static final String GET_MATCHDATA_BASEURL_FORMAT = "http://betdaq.co.uk/UI/3.14/MDC/PPCssMarkets.aspx?eId=%s&marketType=MatchOdds";

	/**
	 * Its length is skipped when cutting the selection array out of a market string.
	 */
	private static final String SEL_STRING = "sel:[";
	/**
	 * Marks the end of a selection's fSO data; createMatch needs it after every fSO block.
	 */
	private static final String ISBBS_STRING = "isBBS:";
	private static final String FSO_DP_PROPERTY = "dP";
	private static final String FSO_RA_PROPERTY = "rA";
	private static final String M_ID_PROPERTY = "mId";
	private static final String S_ID_PROPERTY = "sId";
	private static final String S_NAME_PROPERTY = "sN";
	private static final String FSO_STRING = "fSO:";
	private static final String MKT_STRING = "mkt:";
	private static final String SOCCER_NAME = "Soccer";
	private static final String EVT_CLASSIFIER_START_TAG = "<EventClassifier>";
	private static final String EVT_CLASSIFIER_END_TAG = "</EventClassifier>";

	private static final String NAME_OPENING_TAG = "<Name>";
	private static final String NAME_CLOSING_TAG = "</Name>";
	private static final String CDATA_SECTION_OPENING = "![CDATA[";
	private static final String CDATA_SECTION_CLOSING = "]]";
	private static final String ID_OPENING_TAG = "<Id>";
	private static final String ID_CLOSING_TAG = "</Id>";

	/**
	 * Month first, then day, then year; the sT value is parsed with it after its first and last
	 * characters are stripped.
	 */
	private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm";
	private static final String BETDAQ_DATE_PARAM = "sT";

	private static Logger log = LogManager.getBetdaqLoggerInstance();
	
	/**
	 * One handler per parser instance, shared by every request in the menu walk and the market
	 * download.
	 */
	private URLHandler urlHandler = new URLHandler();
	
	/**
	 * Labels the handler's logging for this exchange before any request is made.
	 */
	public BetdaqParser() {
		urlHandler.setLoggerForExchanger("Betdaq");
	}

	/**
	 * Builds one Match from a market string produced by getMarketStrings, or returns null when a
	 * selection lacks fSO or sN data, an id or amount fails to parse, or the selections do not
	 * form a first/draw/second set on one market.
	 */
	@Override
	public Match createMatch(String matchData, League league) {
		log.debug("Create Betdaq match for league " + league
				+ " from match data " + matchData);
		// Example: for x:1,sel:[{A},{B}],sc:2 the selection string becomes {A},{B} (SEL_STRING and
		// the trailing ],sc are dropped), and the match data becomes x:1,sc:2, which keeps sc for
		// the later parameter scan. With no match the selection string stays empty, no outcomes
		// are found and null is returned.
		Pattern selPattern = Pattern.compile("sel:\\[\\{.*?\\}\\],sc");
		Matcher selectionStringMatcher = selPattern.matcher(matchData);
		String selString = "";
		if (selectionStringMatcher.find()) {
			selString = matchData.substring(selectionStringMatcher.start() + SEL_STRING.length(),
					selectionStringMatcher.end() - 4);
			matchData = matchData.substring(0, selectionStringMatcher.start())
					.concat(matchData.substring(selectionStringMatcher.end() - 2));
		}
		log.debug("sel String: " + selString);
		log.debug("Remaining match data: " + matchData);
		// Each match is one selection object carrying an aSO or fSO list of up to three braced
		// entries; the object's own braces are stripped below.
		Pattern outcomePattern = Pattern.compile("\\{([af]SO:\\[?(\\{[^\\}]*\\},?){1,3}\\]?,?)+[^}]*\\}");
		Matcher outcomeMatcher = outcomePattern.matcher(selString);
		// Keyed by outcome, so a later selection with the same outcome replaces the earlier one;
		// three selections that include two draws give only two entries, and the match is
		// rejected.
		Map<BetdaqOutcomes, BetdaqOutcomeParams> outcomes = new TreeMap<BetdaqOutcomes, BetdaqOutcomeParams>();
		BetdaqOutcomes outcome = null;
		// Cleared by the first non-draw selection in string order, which makes that team the first
		// team.
		boolean isFirst = true;
		// Each pass starts as INEXISTENT, and only an sN pair changes it. An outcome without sN
		// gives no match.
		while (outcomeMatcher.find() && outcome != BetdaqOutcomes.INEXISTENT) {
			outcome = BetdaqOutcomes.INEXISTENT;
			String outcomeString = selString.substring(outcomeMatcher.start() + 1, outcomeMatcher.end() - 1);

			log.debug("Outcome string: " + outcomeString);

			// find quotient & max amount properties
			if (outcomeString.indexOf(FSO_STRING) == -1) {
				log.warn("No fso parameter provided in match!");
				return null;
			}
			// Skips an opening bracket so that both the list form fSO:[{...}] and the single form
			// fSO:{...} are handled.
			int fSOdataStartIndex = outcomeString.indexOf(FSO_STRING)
					+ FSO_STRING.length();
			if (outcomeString.charAt(fSOdataStartIndex) == '[') {
				fSOdataStartIndex += 1;
			}
			// Points at the character before isBBS:, taken to be the separating comma, so the
			// substring excludes it. If isBBS: is absent the index is negative and substring
			// throws, which parse(String) catches.
			int fSOdataEndIndex = outcomeString.indexOf(ISBBS_STRING) - 1;
			log.debug("fso start: " + fSOdataStartIndex);
			log.debug("fso end: " + fSOdataEndIndex);
			String fSOdataString = outcomeString.substring(fSOdataStartIndex,
					fSOdataEndIndex);
			// Only the first braced entry of the fSO list is used. Example:
			// {dP:2.5,rA:100},{dP:2.4,rA:50} yields dP:2.5,rA:100, giving quotient 2.5 and amount
			// 100.
			Pattern fSOpattern = Pattern.compile("\\{.+?\\}");
			Matcher fSOmatcher = fSOpattern.matcher(fSOdataString);

			String fSOmatchingString = "";
			log.debug("fSOdataString: " + fSOdataString + " for outcome string "
					+ outcomeString);
			if (fSOmatcher.find()) {
				fSOmatchingString = fSOdataString.substring(
						fSOmatcher.start() + 1, fSOmatcher.end() - 1);
				log.debug("fso data : " + fSOmatchingString + "\n");
			}
			// With no braced entry the string is empty, and split yields one empty element that
			// fails the two-part check, so quotient and amount stay 0.0.
			String[] fSOdataParams = fSOmatchingString.split(",");

			double quotient = 0.0;
			double mAmount = 0.0;
			for (String fSOnameValue : fSOdataParams) {
				if (fSOnameValue == null) {
					log.error("Illegal fSO name value pair!");
					continue;
				}
				// A value that contains a colon splits into more than two parts and is skipped.
				String[] nameValue = fSOnameValue.split(":");
				if (nameValue.length != 2) {
					log.error("Illegal fSO name value pair!");
					continue;
				}
				log.debug("fSO param name: " + nameValue[0]);
				String name = nameValue[0];
				if (FSO_DP_PROPERTY.equalsIgnoreCase(name)) {
					log.debug("dP value found: " + nameValue[1]);
					try {
						quotient = Double.parseDouble(nameValue[1]);
					} catch (NumberFormatException e) {
						log.error("Illegal quotient value dP: "
								+ nameValue[1] + "; match won't be created", e);
						return null;
					}
				}
				if (FSO_RA_PROPERTY.equalsIgnoreCase(name)) {
					log.debug("rA value found: " + nameValue[1]);
					try {
						mAmount = Double.parseDouble(nameValue[1]);
					} catch (NumberFormatException e) {
						log.error("Illegal max amount value rA: "
								+ nameValue[1] + "; match won't be created", e);
						return null;
					}
				}

				// Stops once both values are known; a value that is literally 0.0 keeps the scan
				// going to the end.
				if (quotient != 0.0 && mAmount != 0.0) {
					break;
				}
			}

			// find sid, mid, sname
			String remainingOutcomeData = outcomeString.substring(
					fSOdataEndIndex + 2, outcomeString.length());
			log.debug("remaining outcome data: " + remainingOutcomeData + "\n");
			// The remaining data begins one character past the start of isBBS:, so its first pair
			// has a name that matches none of mId, sId or sN and is ignored.
			String[] remainingDataParams = remainingOutcomeData.split(",");
			long sId = 0L;
			long mId = 0L;
			String sName = "";
			for (String remainingNameValue : remainingDataParams) {
				if (remainingNameValue == null) {
					log.error("Illegal sel name value pair!");
					continue;
				}

				String[] nameValue = remainingNameValue.split(":");
				if (nameValue.length != 2) {
					log.error("Illegal sel name value pair!");
					continue;
				}

				String name = nameValue[0];
				log.debug("Betdaq param name: " + nameValue[0]);
				log.debug("Betdaq param value: " + nameValue[1]);
				// Names are compared case-insensitively, and the last occurrence of each name in
				// the selection wins.
				if (M_ID_PROPERTY.equalsIgnoreCase(name)) {
					try {
						mId = Long.parseLong(nameValue[1]);
						log.debug("Found market id long value " + mId);
					} catch (NumberFormatException e) {
						log.error("Illegal market id value mId: "
								+ nameValue[1] + "; match won't be created", e);
						return null;
					}
				} else if (S_ID_PROPERTY.equalsIgnoreCase(name)) {
					try {
						sId = Long.parseLong(nameValue[1]);
						log.debug("Found outcome id long value " + sId);
					} catch (NumberFormatException e) {
						log.error("Illegal outcome id value sId: "
								+ nameValue[1] + "; match won't be created", e);
						return null;
					}
				} else if (S_NAME_PROPERTY.equalsIgnoreCase(name)) {
					// The value keeps its surrounding quote characters, which
					// createMatchFromOutcomes strips. Any name containing Draw (case-sensitive) is
					// the draw, and every non-draw selection after the first becomes SECOND.
					sName = nameValue[1];
					if (sName.contains("Draw")) {
						outcome = BetdaqOutcomes.DRAW;
					} else if (isFirst) {
						outcome = BetdaqOutcomes.FIRST;
						isFirst = false;
					} else {
						outcome = BetdaqOutcomes.SECOND;
					}
				}
			}

			if (outcome == BetdaqOutcomes.INEXISTENT) {
				log.error("Illegal value for outcome: " + outcome + ". Match won't be created");
				return null;
			}
			log.debug("Outcome: " + outcome);
			// create the BetdaqOutcomeParams object
			BetdaqOutcomeParams bop = new BetdaqOutcomeParams(mId,
					sId, sName, quotient, mAmount);
			log.debug("BetdaqOutcomeParams to add: " + bop);
			outcomes.put(outcome, bop);
		}

		// in the end of the loop we will have
		// all the data to proceed with match creation
		Match betdaqMatch = createMatchFromOutcomes(outcomes,
				league);
		log.debug("Betdaq match created: " + betdaqMatch);

		// attach the rest of the params to the match if parsing succeeded
		String[] remainingMatchDataParams = matchData.split(",");
		// Only the sT pair is used; pieces from nested objects in the remaining data are ignored.
		long date = 0L;
		for (String additionalMatchParam : remainingMatchDataParams) {
			log.debug("Additional match param: " + additionalMatchParam);
			if (additionalMatchParam == null) {
				log.error("Illegal additional param name value pair!");
				continue;
			}

			String[] nameValue = new String[2];
			// A piece with no colon makes indexOf return -1 and substring throw, which skips that
			// piece. Unlike the splits above, everything after the first colon is kept as the
			// value, so the colon inside the time survives.
			try {
				nameValue[0] = additionalMatchParam.substring(0,
						additionalMatchParam.indexOf(":"));
				nameValue[1] = additionalMatchParam
						.substring(additionalMatchParam.indexOf(":") + 1);
			} catch (Exception e) {
				log.error("Illegal additional param name value pair!", e);
				continue;
			}

			if (BETDAQ_DATE_PARAM.equalsIgnoreCase(nameValue[0])) {
				// Drops the first and last characters, expected to be quotes around the time
				// string.
				String matchDateString = nameValue[1].substring(1,
						nameValue[1].length() - 1);
				log.debug("Match date string: " + matchDateString);
				// The time is on the 24-hour clock, parsed in the JVM default time zone. On
				// failure the date stays 0 and no date is set on the match.
				SimpleDateFormat betdaqSdf = new SimpleDateFormat(DATE_FORMAT);
				try {
					Date matchDate = betdaqSdf.parse(matchDateString);
					date = matchDate.getTime();
				} catch (ParseException e) {
					log.error("Error parsing betdaq match date "
							+ matchDateString, e);
				}
			}
		}
		log.debug("Date parsed: " + date);
		// Both checks are needed: the date loop runs even when match creation failed, and a zero
		// date means no sT pair parsed (or the time fell at or before the epoch).
		if (betdaqMatch != null && date > 0) {
			betdaqMatch.setMatchDate(date);
		}
		return betdaqMatch;
	}

	/**
	 * Turns exactly three classified selections into a Match with prices, limits and an addon
	 * holding the ids needed later. Only FIRST, SECOND and DRAW are ever stored, so a size of
	 * three means all three lookups below return non-null values.
	 */
	private Match createMatchFromOutcomes(
			Map<BetdaqOutcomes, BetdaqOutcomeParams> outcomes,
			League league) {
		log.debug("OUTCOMES: " + outcomes);
		if (outcomes == null || outcomes.size() != 3) {
			log.error("Illegal betdaq outcome format! outcomes == null or outcomes.size() != 3");
			return null;
		}
		BetdaqOutcomeParams firstTeamDetails = outcomes.get(BetdaqOutcomes.FIRST);
		BetdaqOutcomeParams secondTeamDetails = outcomes.get(BetdaqOutcomes.SECOND);
		BetdaqOutcomeParams drawDetails = outcomes.get(BetdaqOutcomes.DRAW);
		// All three selections must belong to one market, whose id is then stored once in the
		// addon.
		if (firstTeamDetails.getMarketId() != secondTeamDetails
				.getMarketId()
				|| firstTeamDetails.getMarketId() != drawDetails
						.getMarketId()) {
			log.error("Illegal betdaq outcome format! Different marketId for outcomes");
			return null;
		}
		// Strips the first and last characters (the quotes kept from sN), decodes XML character
		// references, then uses the league's own name for the team when the league maps it.
		// Example: a raw value 'Home FC' becomes Home FC.
		String firstName = UtilFunctions.decodeXMLChars(firstTeamDetails.getName()
				.substring(1, firstTeamDetails.getName().length() - 1));
		if (league.getTeamName(firstName) != null) {
			firstName = league.getTeamName(firstName);
		}
		double firstQuotient = firstTeamDetails.getQuotient();
		double firstMaxAmount = firstTeamDetails.getOutcomeMaxAmount();

		String secondName = UtilFunctions.decodeXMLChars(secondTeamDetails.getName()
				.substring(1, secondTeamDetails.getName().length() - 1));
		if (league.getTeamName(secondName) != null) {
			secondName = league.getTeamName(secondName);
		}
		double secondQuotient = secondTeamDetails.getQuotient();
		double secondMaxAmount = secondTeamDetails.getOutcomeMaxAmount();

		double drawQuotient = drawDetails.getQuotient();
		double drawMaxAmount = drawDetails.getOutcomeMaxAmount();

		// The constructor takes the quotients in first, draw, second order, unlike the lookup
		// order above.
		Match match = new Match(firstName, secondName,
				firstQuotient, drawQuotient, secondQuotient, league);
		// The limits are the rA amounts of each selection.
		match.setLimitOne(firstMaxAmount);
		match.setLimitDraw(drawMaxAmount);
		match.setLimitTwo(secondMaxAmount);
		// The addon carries the selection and market ids under the exchange's label so that later
		// exchange operations can address these selections.
		MatchAddon addon = new MatchAddon();
		addon.setFirstSelectionId(firstTeamDetails.getOutcomeId());
		addon.setSecondSelectionId(secondTeamDetails.getOutcomeId());
		addon.setDrawSelectionId(drawDetails.getOutcomeId());
		addon.setMarketId(firstTeamDetails.getMarketId());
		match.attachAddon("Betdaq", addon);
		return match;
	}

	/**
	 * Reads the given BufferedReader line by line and, for each line, fetches
	 * the Betdaq match data of the league and converts it into a list of Match
	 * objects. Each match object contains the betdaq price and limit on every
	 * outcome; the ids needed for later betdaq operations are nested into a
	 * MatchAddon. The reader is closed when done.
	 * 
	 * @param dataToParse -
	 *            must be a BufferedReader as an Object
	 * @param league -
	 *            for which league we parse data - needed to construct the Match
	 *            object
	 * @return List of Match objects
	 */
	@Override
	public Object parse(Object dataToParse, League league) {
		log.info("Initiate Betdaq parse() operation for league " + league
				+ " with data " + dataToParse);
		// An argument that is not a BufferedReader throws ClassCastException here, outside the
		// try.
		BufferedReader reader = (BufferedReader) dataToParse;
        List<Match> leagueMatches = new ArrayList<Match>();

        try {
            if (reader != null) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // parse(String) does not read the line text. Each line triggers a full fetch
                    // for the league and its result replaces the previous list, so the list from
                    // the last line is returned, and an empty reader yields an empty list.
                    leagueMatches = parse(line, league);
                }
            }
        } catch (IOException e) {
            log.error("Problem occured during parse() - Betdaq!", e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                log.error("Error closing reader", e);
            }
        }
        return leagueMatches;
	}

	/**
	 * Any exception, including one thrown from createMatch, discards the matches already built and
	 * returns the shared empty list.
	 */
	private List<Match> parse(String dataToParse, League league) {		
		String eventId = getEventIdFromHomepage(league);
		if(eventId == null) {
			log.error("Couldn't find data for the specified league: " + league);
			return CommonConstants.EMPTY_MATCH_LIST;
		}
 				
		List<Match> matches = new ArrayList<Match>();

		BufferedReader reader = null;
		try {
			// The event id from the menu walk selects the match-odds page.
			URL getMatchDataUrl = new URL(
					String.format(GET_MATCHDATA_BASEURL_FORMAT, eventId));
			reader = (BufferedReader) urlHandler.doGet(getMatchDataUrl, 
					false);

			if (reader == null) {
				return CommonConstants.EMPTY_MATCH_LIST;
			}
			String matchDataToParse = UtilFunctions.getDataFromReader(reader);
			List<String> marketStrings = getMarketStrings(matchDataToParse);
			for (String marketString : marketStrings) {
				Match matchToAdd = createMatch(marketString, league);
				if (matchToAdd != null) {
					matches.add(matchToAdd);
				}
			}
		} catch (Exception e) {
			log.error("Problem occured during parse() - Betdaq!", e);
			return CommonConstants.EMPTY_MATCH_LIST;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				log.error("Error closing reader", e);
			}
		}
		log.info("Betdaq parse() completed successfully with a return value " + matches);
		return matches;
	}

	/**
	 * The lazy pattern ends at the first wSN number followed by two closing braces; the substring
	 * then drops mkt: with its opening brace, and also the last brace. Example: mkt:{a:1,wSN:7}}
	 * yields a:1,wSN:7}.
	 */
	public List<String> getMarketStrings(String dataToParse) {
		List<String> marketStrings = new ArrayList<String>();
		Pattern marketPattern = Pattern.compile("mkt:\\{.*?wSN:\\d+\\}\\}");
		Matcher marketStringMatcher = marketPattern.matcher(dataToParse);
		while (marketStringMatcher.find()) {
			String marketString = dataToParse.substring(marketStringMatcher
					.start()
					+ MKT_STRING.length() + 1, marketStringMatcher.end() - 1);
			log.debug("Market string found: " + marketString);
			marketStrings.add(marketString);
		}
		return marketStrings;
	}

	/**
	 * Makes one request per menu level: the root gives the soccer id, soccer gives the country id,
	 * and the country gives the league id. It returns null when a reader is missing, a name is not
	 * found or anything throws. Each earlier reader is closed before the next request, and the
	 * last one is closed in finally.
	 */
	public String getEventIdFromHomepage(League league) {
		BufferedReader reader = null;
		try {
			URL betdaqCoUkUrl = new URL(
					MENUDATA_GET_IDS_BASEURL.concat(BETDAQ_ROOT_ID));
			reader = (BufferedReader) urlHandler.doGet(betdaqCoUkUrl, false);

			if (reader == null) {
				log.error("reader returned from query " + betdaqCoUkUrl + " execution is null");
				return null;
			}
			String baseSportsResult = UtilFunctions.getDataFromReader(reader);
			log.debug("Base sports result: " + baseSportsResult);
			// get Soccer ID
			String soccerID = getIdFor(SOCCER_NAME, baseSportsResult);
			if (soccerID == null) {
				log.error("Couldn't find \"" + SOCCER_NAME
						+ "\" among available betdaq sports");
				return null;
			}

			betdaqCoUkUrl = new URL(MENUDATA_GET_IDS_BASEURL
					.concat(soccerID));
			if (reader != null) {
				reader.close();
			}
			reader = (BufferedReader) urlHandler.doGet(betdaqCoUkUrl, 
					false);
			if (reader == null) {
				log.error("reader returned from query " + betdaqCoUkUrl + " execution is null");
				return null;
			}
			String soccerEventsResult = UtilFunctions.getDataFromReader(reader);
			log.debug("Soccer events result: " + soccerEventsResult);
			// get the name of the country, on which we search for
			// the leagues 
			String leagueCountrySoccer = league.getSpecialCountry();
			if (leagueCountrySoccer == null) {
				log.error("Illegal Leagues argument value: " + league + "!");
				return null;
			}
			// get Country ID
			String leagueCountryId = getIdFor(leagueCountrySoccer,
					soccerEventsResult);
			if (leagueCountryId == null) {
				log.error("Couldn't find \"" + leagueCountrySoccer
						+ "\" among available betdaq sports");
				return null;
			}

			// for ChampionsLeague, LeagueEurope, WorldCup and CopaLibertadores
			// the country id is used as the event id
			if(league.getName().equals("ChampionsLeague") ||
			   league.getName().equals("LeagueEurope") || 
			   league.getName().equals("WorldCup") || 
			   league.getName().equals("CopaLibertadores")) {
				return leagueCountryId;
			}
			betdaqCoUkUrl = new URL(MENUDATA_GET_IDS_BASEURL
					.concat(leagueCountryId));
			if (reader != null) {
				reader.close();
			}
			reader = (BufferedReader) urlHandler.doGet(betdaqCoUkUrl, 
					false);
			if (reader == null) {
				log.error("reader returned from query " + betdaqCoUkUrl + " execution is null");
				return null;
			}
			String countrySoccerEventsResult = UtilFunctions
					.getDataFromReader(reader);
			log.debug("Country soccer events result: " + countrySoccerEventsResult);
			// get the name of the league to parse the matches from
			String leagueName = league.getSpecialName();
			if (leagueName == null) {
				log.error("League name is null for league " + league);
				return null;
			}
			// A league name found in no classifier gives null, which is returned as is.
			leagueCountryId = getIdFor(leagueName,
					countrySoccerEventsResult);
			return leagueCountryId;
		} catch (Exception e) {
			log.error("Problem occured during parse() - Betdaq!", e);
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				log.error("Error closing reader", e);
			}
		}
	}

	/**
	 * Returns the id of the first EventClassifier block, in document order, whose name contains
	 * targetName, or null. The pattern has no DOTALL flag, so a block spread across line
	 * terminators is not matched.
	 */
	private String getIdFor(String targetName, String sourceData) {
		Pattern evtClassifierPattern = Pattern.compile(
				EVT_CLASSIFIER_START_TAG + ".+?"
						+ EVT_CLASSIFIER_END_TAG);
		Matcher ecMatcher = evtClassifierPattern.matcher(sourceData);
		String evtClassifierString;
		String id = null;
		while (ecMatcher.find()) {
			evtClassifierString = sourceData.substring(ecMatcher.start(),
					ecMatcher.end());
			id = processIdForEventClassifier(evtClassifierString, targetName);
			if (id != null) {
				return id;
			}
		}
		// couldn't find the name we are looking for
		return null;
	}

	/**
	 * Reads the CDATA text of the Name element and returns the raw Id text when that name contains
	 * targetName. The test is a case-sensitive substring check, so Soccer also matches any longer
	 * name containing it.
	 */
	private String processIdForEventClassifier(String evtClassifierString,
			String targetName) {
		log.debug("Looking for " + targetName + " in event "
				+ "classifier string: " + evtClassifierString);

		if (UtilFunctions.isEmptyValue(targetName, CommonConstants.TYPE_STRING) || UtilFunctions.isEmptyValue(evtClassifierString, CommonConstants.TYPE_STRING)) {
			return null;
		}

		int nameStartIndex = evtClassifierString.indexOf(NAME_OPENING_TAG);
		int nameEndIndex = evtClassifierString.indexOf(NAME_CLOSING_TAG);
		String nameElementValue = evtClassifierString.substring(nameStartIndex
				+ NAME_OPENING_TAG.length(), nameEndIndex);

		log.debug("Name element with value " + nameElementValue
				+ " found at index " + nameStartIndex);

		// Example: for <![CDATA[Soccer]]> the opening marker is at index 1, plus 8 gives 9, and ]]
		// is at 15, so the name is Soccer. Without a CDATA section both indexes come from -1,
		// substring throws, and getEventIdFromHomepage returns null.
		int nameValueStartIndex = nameElementValue
				.indexOf(CDATA_SECTION_OPENING)
				+ CDATA_SECTION_OPENING.length();
		int nameValueEndIndex = nameElementValue
				.indexOf(CDATA_SECTION_CLOSING);
		String eventName = nameElementValue.substring(nameValueStartIndex,
				nameValueEndIndex);
		log.debug("Name value extracted: " + eventName);

		if (eventName.contains(targetName)) {
			int idElementStartIndex = evtClassifierString.indexOf(ID_OPENING_TAG);
			int idElementEndIndex = evtClassifierString.indexOf(ID_CLOSING_TAG);
			// The Id text is returned untrimmed, including any whitespace inside the tags.
			String id = evtClassifierString.substring(idElementStartIndex
					+ ID_OPENING_TAG.length(), idElementEndIndex);
			log.debug("ID value extracted: " + id);
			return id;
		}

		// couldn't find the name we are looking for
		return null;
	}

}
