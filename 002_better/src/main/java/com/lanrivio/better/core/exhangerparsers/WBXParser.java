/*
 * Fetches football match odds from a betting exchange's site and turns them into Match objects.
 * parse walks the site's event tree over HTTP, from the root sports list to "Soccer", then to the
 * country or league, to date events, to match events and finally to each match's "Match Odds"
 * market. Each tree response is searched by getIdFor, which needs an exact name, or getIdsFor,
 * which uses a name regex. queryAndParseMatchForMarketId downloads a market's script and passes it
 * to createMatch, which runs a small state machine over the script statements and fills a map of
 * three outcomes. createMatchFromEntrantOddsData then builds the Match from that map. All requests
 * go through one URLHandler field, and parse reuses a single reader variable, closing the previous
 * stream before each new request.
 */
package com.lanrivio.better.core.exhangerparsers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.core.URLHandler;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.exchangers.wbx.EntrantOddOutcome;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class WBXParser implements ParseMethod {
    private static final String SOCCER_EVENT_NAME = "Soccer";
    private static final String MATCH_ODDS_MARKET_TYPE = "Match Odds";
    /**
     * Template for the market script request; queryAndParseMatchForMarketId fills %s with a market
     * id taken from a match event.
     */
    private static final String GET_MARKETDATA_BASEURL_FORMAT = "https://www.wbx.com/MarketDataJS.ashx?marketID=%s";
    /**
     * Template for every event tree request; parse fills %s with the id found one level up, so
     * each step of the descent calls this same endpoint.
     */
    private static final String GET_EVENTDATA_BASEURL_FORMAT = "http://www.wbx.com/TreeGetJS.ashx?EventID=%s"
            + "&LangCode=en-GB&RegionID=e6a5608a-3c44-42c7-ae07-b31662f899c4";
    /**
     * createMatch parses only the text between the first opening tag and the first closing tag
     * after it.
     */
    private static final String JAVASCRIPT_OPENING_TAG = "<script language='javascript'>";
    private static final String JAVASCRIPT_CLOSING_TAG = "</script>";
    /**
     * Statement prefixes createMatch looks for: entrant declarations, market properties and new
     * odds, each an assignment into a keyed table.
     */
    private static final String HT_ENTRANT_DATA_VARIABLE_INIT = "htEntrantData[";
    private static final String HT_MARKET_DATA_VARIABLE_INIT = "htMarketData[";
    private static final String HT_NEW_ODDS_VARIABLE_INIT = "htNewOdds[";
    /**
     * Keys of the per-outcome Properties. Id and name are stored as strings, but Odds and Size are
     * stored with put as Double objects, so they must be read with get, since
     * Properties.getProperty returns null for non-String values.
     */
    private static final String ENTRANT_ID_PROPERTY = "EntrantId";
    private static final String ENTRANT_NAME_PROPERTY = "EntrantName";
    private static final String ODDS_PROPERTY = "Odds";
    private static final String ODDS_SIZE_PROPERTY = "Size";
    /**
     * Marker in a tree response. The first quoted string after it is the parent event id, and the
     * bracketed entries that follow are the child events.
     */
    private static final String RECEIVE_EM_DATA = "receiveEMData(";
    /**
     * Event id of the first request in parse, whose response lists the sports.
     */
    private static final String WBX_BASE_EVENT_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Date event names must match whole: two whitespace runs, then trailing digits. For example
     * "Sat June 12" matches, while "June 12" (only one whitespace run) and "Sat 12 June" (no
     * trailing digits) do not.
     */
    private static final String DATE_EVENT_PATTERNSTRING = ".*?\\s+.*?\\s+\\d+";
    private static final Pattern DATE_EVENT_PATTERN = Pattern.compile(DATE_EVENT_PATTERNSTRING);
    /**
     * Match event names must contain whitespace, a literal "vs.", then whitespace, so "Ajax vs.
     * PSV" matches while "Ajax v PSV" does not.
     */
    private static final String MATCH_EVENT_PATTERNSTRING = ".*?\\s+vs\\.\\s+.*?";
    private static final Pattern MATCH_EVENT_PATTERN = Pattern.compile(MATCH_EVENT_PATTERNSTRING);
    /**
     * One child entry: an opening bracket, two quoted strings separated by a comma (id first, name
     * second), then the shortest run up to the next closing bracket.
     */
    private static final String CHILD_EVENT_DATA_PATTERNSTRING = "\\[\".*?\",\".*?\".*?\\]";
    private static final Pattern CHILD_EVENT_DATA_PATTERN = Pattern.compile(CHILD_EVENT_DATA_PATTERNSTRING);
    /**
     * Z accepts an offset like +0200 but not +02:00, which is why createMatch drops the last colon
     * before parsing.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    /**
     * Market property names whose quoted values give the match start date and the raw timestamp.
     */
    private static final String MARKET_YOUR_START_PROP_NAME = "yourStart";
    private static final String MARKET_TIMESTAMP_PROP_NAME = "timestamp";
    
    /**
     * Used for every HTTP request from this parser, both in parse and in
     * queryAndParseMatchForMarketId.
     */
    private URLHandler urlHandler;
    
    private Logger log;
    
    /**
     * Sets up the WBX logger and a URL handler tagged for this exchanger before any request is
     * made.
     */
    public WBXParser() {
        log = LogManager.getWBXLoggerInstance();
        urlHandler = new URLHandler();
        urlHandler.setLoggerForExchanger("WBX");
    }
    
    /**
     * Parses one market script. It returns null for empty input, for entrant or odds statements
     * that are out of order or malformed, and when the resulting map lacks an outcome. Date and
     * timestamp are only applied when they parsed to a positive value.
     */
    @Override
    public Match createMatch(String matchData, League league){
        log.info("Create WBX match for league " + league + " from match data " + matchData);
        if(UtilFunctions.isEmptyValue(matchData, CommonConstants.TYPE_STRING)){
            log.error("Illegal match data string! null or empty");
            return null;
        }
        
        //Cut off javascript code from match data string
        int jsOpeningTagIndex = matchData.indexOf(JAVASCRIPT_OPENING_TAG);
        // Uses indexOf for both tags, so only the first script block is read; its statements are
        // then split on semicolons.
        int jsClosingTagIndex = matchData.indexOf(JAVASCRIPT_CLOSING_TAG);
        String jsCodeString = matchData.substring(jsOpeningTagIndex + JAVASCRIPT_OPENING_TAG.length(), jsClosingTagIndex);
        log.debug("js code found " + jsCodeString);
        
        // TreeMap keyed by the enum, so entries are ordered by the enum's declaration order; only
        // the FIRST, SECOND and DRAW slots are ever filled.
        Map<EntrantOddOutcome, Properties> entrantOddData = new TreeMap<EntrantOddOutcome, Properties>();
        // Zero means "not found"; both values stay zero when the property is missing or unparsable
        // and are then left off the match.
        long matchTime = 0;
        long matchTimestamp = 0;
        // State of the parse. Each entrant statement moves FIRST to SECOND to DRAW to TRANSITION.
        // The first odds statement resets TRANSITION to FIRST, and each odds statement then moves
        // FIRST to SECOND to DRAW to ERROR. The script must therefore declare three entrants and
        // then give their odds in the same order; a fourth entrant or fourth odds statement makes
        // the method return null.
        EntrantOddOutcome eoo = EntrantOddOutcome.FIRST;
        for(String jsStmt : jsCodeString.split(";")){
        	if(jsStmt == null){
        		log.error("Illegal null value javascript statement occurred due to a call to jsCodeString.split(\";\")");
        		continue;
        	}
        	
            //Normalize javascript statement by trimming extra spaces around
            jsStmt = jsStmt.trim();
            log.debug("Normalized javascript statement: " + jsStmt);
            
            // Market statements are checked in a separate if, but their prefix differs from the
            // entrant and odds prefixes, so a statement is handled by at most one branch.
            if(jsStmt.startsWith(HT_MARKET_DATA_VARIABLE_INIT)){
                int declInitSeparatorIndex = jsStmt.indexOf("=");
                if(declInitSeparatorIndex == -1){
                    log.error("Illegal match data string " + jsStmt + "! Wrong market data");
                    continue;
                }
                
                String marketDeclaration = jsStmt.substring(0, declInitSeparatorIndex);
                log.debug("Market declaration " + marketDeclaration);
                // The property name is the text between the first and last quote of the left side;
                // for htMarketData["yourStart"] this yields yourStart.
                int marketPropOpeningQuotationIndex = marketDeclaration.indexOf("\"");
                int marketPropClosingQuotationIndex = marketDeclaration.lastIndexOf("\"");
                String marketPropName = marketDeclaration.substring(marketPropOpeningQuotationIndex + 1, marketPropClosingQuotationIndex);
                log.debug("Market prop name found: " + marketPropName);
                
                // Any other market property is ignored.
                if(MARKET_YOUR_START_PROP_NAME.equals(marketPropName)){//Market "your start" property - contains match date
                    // The value is the text between the first two quotes after '='.
                    String marketInitialization = jsStmt.substring(declInitSeparatorIndex + 1);
                    log.debug("Market initialization " + marketInitialization);
                    int marketDateOpeningQuotationIndex = marketInitialization.indexOf("\"");
                    marketInitialization = marketInitialization.substring(marketDateOpeningQuotationIndex + 1);
                    int marketDateClosingQuotationIndex = marketInitialization.indexOf("\"");
                    String marketDate = marketInitialization.substring(0, marketDateClosingQuotationIndex);
                    log.debug("Market date: " + marketDate);
                    
                    // Removes only the last colon, which is the one in the offset. For example,
                    // 2010-06-12T20:30:00.000+02:00 becomes 2010-06-12T20:30:00.000+0200, which
                    // DATE_FORMAT can parse.
                    int dateOffsetColonIndex = marketDate.lastIndexOf(":");
                    if(dateOffsetColonIndex != -1){
                        marketDate = marketDate.substring(0, dateOffsetColonIndex).concat(marketDate.substring(dateOffsetColonIndex + 1));
                        log.debug("Market date (w/o date offset ':'): " + marketDate);
                        
                        // A new SimpleDateFormat per call; the parsed time is in epoch
                        // milliseconds.
                        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                        try{
                            Date date = dateFormat.parse(marketDate);
                            log.debug("Match date parsed from string " + marketDate + ": " + date);
                            // If parsing fails, matchTime keeps its earlier value, normally 0.
                            matchTime = date.getTime();
                        }
                        catch(ParseException e){
                            log.error("Error parsing market date string " + marketDate , e);
                        }
                    }
                    else{
                        log.warn("Illegal wbx market date string format!" + marketDate);
                    }
                }
                else if(MARKET_TIMESTAMP_PROP_NAME.equals(marketPropName)){//Market "timestamp" property
                	// Same quote extraction as for the start date, but the value is kept as a
                	// plain number with no date parsing or unit conversion.
                	String marketInitialization = jsStmt.substring(declInitSeparatorIndex + 1);
                    log.debug("Market initialization " + marketInitialization);
                    int marketTsOpeningQuotationIndex = marketInitialization.indexOf("\"");
                    marketInitialization = marketInitialization.substring(marketTsOpeningQuotationIndex + 1);
                    int marketTsClosingQuotationIndex = marketInitialization.indexOf("\"");
                    String marketTs = marketInitialization.substring(0, marketTsClosingQuotationIndex);
                    log.debug("Market timestamp: " + marketTs);
                    
                    try{
                    	// A number that cannot be parsed is only logged, so the match is still
                    	// built without a timestamp.
                    	matchTimestamp = Long.parseLong(marketTs);
                    }
                    catch(NumberFormatException e){
                        log.error("Error parsing market timestamp string " + marketTs , e);
                    }
                }
            }
            
            // else-if with the odds branch below, so one statement is never treated as both.
            if(jsStmt.startsWith(HT_ENTRANT_DATA_VARIABLE_INIT)){
                // Only the three outcome slots may receive an entrant; in TRANSITION or ERROR the
                // whole match is rejected.
                if(eoo == EntrantOddOutcome.FIRST || eoo == EntrantOddOutcome.SECOND || eoo == EntrantOddOutcome.DRAW){
                    log.debug("Expecting " + eoo + " entrant data initializer and getting " + jsStmt);
                }
                else{
                    log.error("Illegal match data string! Wrong entrant data");
                    return null;
                }
                
                // Exactly one '=' is required; an '=' inside the name or value yields more parts
                // and rejects the match.
                String[] entrantDeclInit = jsStmt.split("=");
                if(entrantDeclInit == null || entrantDeclInit.length != 2){
                    log.error("Illegal match data string! Wrong entrant data");
                    return null;
                }
                
                String entrantDeclaration = entrantDeclInit[0];
                log.debug("Entrant declaration " + entrantDeclaration);
                // The entrant id is the text between the first and last quote of the left side;
                // the odds statements must later repeat it.
                int eIdOpeningQuotationIndex = entrantDeclaration.indexOf("\"");
                int eIdClosingQuotationIndex = entrantDeclaration.lastIndexOf("\"");
                String eId = entrantDeclaration.substring(eIdOpeningQuotationIndex + 1, eIdClosingQuotationIndex);
                log.debug("Entrant id found: " + eId);   
                
                Properties props = new Properties();
                props.setProperty(ENTRANT_ID_PROPERTY, eId);
                
                String entrantInitialization = entrantDeclInit[1];
                log.debug("Entrant initialization " + entrantInitialization);
                // The name is the text between the first two quotes on the right side, then passed
                // through simplifyUnicodeString before it is stored.
                int eNameOpeningQuotationIndex = entrantInitialization.indexOf("\"");
                entrantInitialization = entrantInitialization.substring(eNameOpeningQuotationIndex + 1);
                int eNameClosingQuotationIndex = entrantInitialization.indexOf("\"");
                String entrantName = entrantInitialization.substring(0, eNameClosingQuotationIndex);
                entrantName = UtilFunctions.simplifyUnicodeString(entrantName);
                log.debug("Entrant name found: " + entrantName);
                
                props.setProperty(ENTRANT_NAME_PROPERTY, entrantName);
                
                log.debug("Props to set for " + eoo + ": " + props);
                // Stored under the current slot, so the first declared entrant becomes team one,
                // the second team two and the third the draw.
                entrantOddData.put(eoo, props);
                
                // Advances the entrant slot. The final else cannot be reached here, because the
                // guard above already returned for any other state.
                if(eoo == EntrantOddOutcome.FIRST)
                    eoo = EntrantOddOutcome.SECOND;
                else if(eoo == EntrantOddOutcome.SECOND)
                    eoo = EntrantOddOutcome.DRAW;
                else if(eoo == EntrantOddOutcome.DRAW)
                    eoo = EntrantOddOutcome.TRANSITION;
                else{
                    log.error("Wrong EntrantOddOutcome value: " + eoo);
                    return null;
                }
            }
            else if(jsStmt.startsWith(HT_NEW_ODDS_VARIABLE_INIT)){
                // TRANSITION is only reached after three entrants. If fewer were declared, eoo is
                // still FIRST, SECOND or DRAW here and the lookup of that slot's Properties below
                // returns null.
                if(eoo == EntrantOddOutcome.TRANSITION) eoo = EntrantOddOutcome.FIRST;
                log.debug("Expecting " + eoo + " odds data initializer and getting " + jsStmt);
                // After the third odds statement eoo is ERROR, so any further odds statement
                // rejects the match.
                if(eoo != EntrantOddOutcome.FIRST && eoo != EntrantOddOutcome.SECOND && eoo != EntrantOddOutcome.DRAW){
                    log.error("Illegal match data string! Wrong odds data");
                    return null;
                }
                
                // Same two-part split as for entrants.
                String[] oddsDeclInit = jsStmt.split("=");
                if(oddsDeclInit == null || oddsDeclInit.length != 2){
                    log.error("Illegal match data string! Wrong odds data");
                    return null;
                }
                
                String oddsDeclaration = oddsDeclInit[0];
                log.debug("Odds declaration " + oddsDeclaration);
                // The id between the quotes on the left side is compared below with the entrant id
                // stored for the current slot.
                int eIdOpeningQuotationIndex = oddsDeclaration.indexOf("\"");
                int eIdClosingQuotationIndex = oddsDeclaration.lastIndexOf("\"");
                String eId = oddsDeclaration.substring(eIdOpeningQuotationIndex + 1, eIdClosingQuotationIndex);
                log.debug("Entrant id found: " + eId);
                
                // Null when no entrant was declared for this slot, for example when odds appear
                // before any entrant statement.
                Properties props = entrantOddData.get(eoo);
                if(props == null){
                    log.error("Illegal match data string! Wrong entrant data");
                    return null;
                }else{
                	log.debug("Current entrant data for " + eoo + ": " + props);
                }
                String propsEntrantId = props.getProperty(ENTRANT_ID_PROPERTY);
                // Case-insensitive match against the id stored for the current slot; odds given in
                // a different order than the entrants are rejected rather than reassigned.
                if(propsEntrantId == null || !(propsEntrantId.equalsIgnoreCase(eId))){
                    log.error("Illegal match data string! Wrong entrant/odds data");
                    return null;
                }
                
                String oddsInitialization = oddsDeclInit[1];
                log.debug("Odds initialization " + oddsInitialization);
                
                // Expects the value to start directly after '=' with an opening bracket. Its outer
                // characters are stripped and it is split on commas, and only the first two items
                // (back odds and size) are used.
                oddsInitialization = oddsInitialization.substring(1, oddsInitialization.length() - 1);
                String[] oddsParams = oddsInitialization.split(",");
                String backOddsQuotientString = oddsParams[0];
                String backOddsSizeString = oddsParams[1];
                log.debug("Back odds string " + backOddsQuotientString);
                log.debug("Back odds size string " + backOddsSizeString);
                
                // Strips each item's quotes. Worked example: ["2.5","100"] becomes "2.5","100",
                // then the values 2.5 and 100, so Odds=2.5 and Size=100.0.
                backOddsQuotientString = backOddsQuotientString.substring(1, backOddsQuotientString.length() - 1);
                backOddsSizeString = backOddsSizeString.substring(1, backOddsSizeString.length() - 1);
                
                // An empty odds string defaults to 1.0 and an empty size to 0.0, so a side with no
                // offer still gets numeric values.
                Double backOddsQuotient = new Double(1.0);
                if(!"".equals(backOddsQuotientString)){
                    backOddsQuotient = Double.valueOf(backOddsQuotientString);
                }
                log.debug("Back odds " + backOddsQuotient);
                // put, not setProperty, because the value is a Double;
                // createMatchFromEntrantOddsData reads it back with get and a cast.
                props.put(ODDS_PROPERTY, backOddsQuotient);
                
                // A size that is not a number makes Double.valueOf throw; the exception is not
                // caught here and reaches the caller.
                Double backOddsSize = new Double(0);
                if(!"".equals(backOddsSizeString)){
                    backOddsSize = Double.valueOf(backOddsSizeString);
                }
                log.debug("Back odds size " + backOddsSize);
                props.put(ODDS_SIZE_PROPERTY, backOddsSize);
                
                log.debug("Updated props for " + eoo + ": " + props);
                
                // Advances the odds slot; after DRAW it moves to ERROR, not TRANSITION, so the
                // reset at the top of this branch does not happen again.
                if(eoo == EntrantOddOutcome.FIRST)
                    eoo = EntrantOddOutcome.SECOND;
                else if(eoo == EntrantOddOutcome.SECOND)
                    eoo = EntrantOddOutcome.DRAW;
                else if(eoo == EntrantOddOutcome.DRAW)
                    eoo = EntrantOddOutcome.ERROR;
                else{
                    log.error("Wrong EntrantOddOutcome value: " + eoo);
                    return null;
                }
            }
        }
        
        log.debug("Create match from eodata " + entrantOddData);
        // Null when any of the three slots is missing or has no entrant id.
        Match match = createMatchFromEntrantOddsData(entrantOddData, league);
        log.debug("Match date: " + matchTime);
        // Start date and timestamp are only applied when positive, so a missing value leaves the
        // Match's own default in place.
        if(match != null && matchTime > 0){
            match.setMatchDate(matchTime);
        }
        log.debug("Match timestamp: " + matchTimestamp);
        if(match != null && matchTimestamp > 0){
        	match.setMatchTimestamp(matchTimestamp);
        }
        
        return match;
    }
    
    /**
     * Ignores dataToParse and walks the event tree live from the root for the given league. It
     * returns the matches whose market parsed. A null reader at any request, or any exception,
     * makes it return CommonConstants.EMPTY_MATCH_LIST instead, which also drops matches already
     * collected.
     */
    @Override
    public Object parse(Object dataToParse, League league){
        log.info("Initiate WBX parse() operation for league " + league);
        List<Match> leagueMatches = new ArrayList<Match>();
        BufferedReader reader = null;
        try {
            // First request: the root event, whose children are the sports.
            URL url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, WBX_BASE_EVENT_ID));
            reader = (BufferedReader) urlHandler.doGet(url, false);
            if(reader == null){
                log.error("reader returned from " + url + " query execution is null");
                return CommonConstants.EMPTY_MATCH_LIST;
            }
            String sportsResponse = UtilFunctions.getDataFromReader(reader);
            // Exact, case-sensitive lookup of the child named "Soccer".
            String soccerEventId = getIdFor(SOCCER_EVENT_NAME, sportsResponse);
            
            url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, soccerEventId));
            
            // The previous stream is closed before the variable is reused; the finally block only
            // closes the last reader.
            if(reader != null){
                reader.close();
            }
            reader = (BufferedReader) urlHandler.doGet(url, false);
            if(reader == null){
                log.error("reader returned from query " + url + " execution is null");
                return CommonConstants.EMPTY_MATCH_LIST;
            }
            String soccerResponse = UtilFunctions.getDataFromReader(reader);
            log.debug("Soccer response: " + soccerResponse);
            
            String leagueEventId = null;
            // League names are stored without spaces, so "ChampionsLeague" is searched as
            // "Champions League".
            String leagueEventName = addSpaceBetweenWords(league.getName());
            // These three leagues are looked up directly among soccer's children, with a fixed
            // year suffix for WorldCup. Every other league is found under its country event, which
            // needs one more request.
            if(league.getName().equals("ChampionsLeague") || league.getName().equals("LeagueEurope")){
                leagueEventId = getIdFor(leagueEventName, soccerResponse);
            }
            else if(league.getName().equals("WorldCup")){
                leagueEventId = getIdFor(leagueEventName + " 2010", soccerResponse);
            }
            else{
                // The country name must equal a child event name exactly.
                String countryEventName = league.getCountry();
                String countryEventId = getIdFor(countryEventName, soccerResponse);
                if(countryEventId == null){
                    log.warn("Country currently not found on wbx for league: " + league);
                    return CommonConstants.EMPTY_MATCH_LIST;
                }
                url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, countryEventId));
                
                if(reader != null){
                    reader.close();
                }
                reader = (BufferedReader) urlHandler.doGet(url, false);
                if(reader == null){
                    log.error("reader returned from query " + url + " execution is null");
                    return CommonConstants.EMPTY_MATCH_LIST;
                }
                String countryEventResponse = UtilFunctions.getDataFromReader(reader);
                log.debug("Country event response: " + countryEventResponse);
                // The league is looked up among the country's children; null is handled by the
                // shared check below.
                leagueEventId = getIdFor(leagueEventName, countryEventResponse);
            }
            
            if(leagueEventId == null){
                log.error("League currently not found on wbx: " + league);
                return CommonConstants.EMPTY_MATCH_LIST;
            }
            
            url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, leagueEventId));
            
            if(reader != null){
                reader.close();
            }
            reader = (BufferedReader) urlHandler.doGet(url, false);
            if(reader == null){
                log.error("reader returned from query " + url + " execution is null");
                return CommonConstants.EMPTY_MATCH_LIST;
            }
            String leagueEventResponse = UtilFunctions.getDataFromReader(reader);
            log.debug("League event response: " + leagueEventResponse);
            
            // Children of the league whose names look like a date, for example "Sat June 12"; each
            // one is then queried for its matches.
            List<String> leagueEventDateIds = this.getIdsFor(DATE_EVENT_PATTERNSTRING, leagueEventResponse);
            for(String leagueEventDateId : leagueEventDateIds){
                url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, leagueEventDateId));
                
                if(reader != null){
                    reader.close();
                }
                reader = (BufferedReader) urlHandler.doGet(url, false);
                if(reader == null){
                    log.error("reader returned from query " + url + " execution is null");
                    return CommonConstants.EMPTY_MATCH_LIST;
                }
                String leagueEventDateResponse = UtilFunctions.getDataFromReader(reader);
                log.debug("League event date response: " + leagueEventDateResponse);
                
                // Children of a date event whose names contain " vs. "; each is queried for its
                // markets.
                List<String> leagueEventMatchIds = this.getIdsFor(MATCH_EVENT_PATTERNSTRING, leagueEventDateResponse);
                for(String leagueEventMatchId : leagueEventMatchIds){
                    url = new URL(String.format(GET_EVENTDATA_BASEURL_FORMAT, leagueEventMatchId));
                    
                    if(reader != null){
                        reader.close();
                    }
                    reader = (BufferedReader) urlHandler.doGet(url, false);
                    if(reader == null){
                        log.error("reader returned from query " + url + " execution is null");
                        return CommonConstants.EMPTY_MATCH_LIST;
                    }
                    String leagueEventMatchResponse = UtilFunctions.getDataFromReader(reader);
                    log.debug("League event match response: " + leagueEventMatchResponse);
                    
                    // A match without a market named exactly "Match Odds" is skipped, and the
                    // remaining matches are still processed.
                    String matchEventMarketId = this.getIdFor(MATCH_ODDS_MARKET_TYPE, leagueEventMatchResponse);
                    log.debug("Found market id " + matchEventMarketId + " for \"" + MATCH_ODDS_MARKET_TYPE + "\" market type");
                    if(matchEventMarketId == null){
                        log.error("Cannot bet on match odds for : " + leagueEventMatchResponse);
                        continue;
                    }
                    // Uses its own reader, so an error in one market returns null for that match
                    // only and the loop continues.
                    Match match = queryAndParseMatchForMarketId(matchEventMarketId, league);
                    if(match != null){
                        leagueMatches.add(match);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a malformed URL or a failed response read, discards all
            // collected matches.
            log.error("Error parsing WBX response data!", e);
            return CommonConstants.EMPTY_MATCH_LIST;
        }
        finally{
            // Closes whichever reader was opened last; earlier ones were closed before each new
            // request.
            try {
                if(reader != null) reader.close();
            }
            catch (IOException e) {
                log.error("Error closing reader", e);
            }
        }
        
        log.info("WBX parse() completed successfully with a return value " + leagueMatches);
        return leagueMatches;
    }
    
    /**
     * Builds the Match from the three outcome slots and returns null if any slot is missing. Team
     * names are replaced by league.getTeamName when it returns a non-null translation. Odds and
     * sizes are read with get and a cast, so a slot that never received an odds statement gives
     * null values. Entrant ids go into a MatchAddon stored under "WBX", which
     * queryAndParseMatchForMarketId later reads back to add the market id.
     */
    private Match createMatchFromEntrantOddsData(Map<EntrantOddOutcome, Properties> eoData, League league){
        log.debug("createMatchFromEntrantOddsData(" + eoData + "," + league + ")");
        if(eoData == null) return null;
        Properties firstTeamProps = eoData.get(EntrantOddOutcome.FIRST);
        Properties secondTeamProps = eoData.get(EntrantOddOutcome.SECOND);
        Properties drawProps = eoData.get(EntrantOddOutcome.DRAW);
        if(firstTeamProps == null || secondTeamProps == null || drawProps == null){
            log.error("Illegal entrant odd properties");
            return null;
        }
        
        //Get translations if any
        String team1Name = firstTeamProps.getProperty(ENTRANT_NAME_PROPERTY);
        // getTeamName is called twice: once to test for a translation and once to use it.
        if(league.getTeamName(team1Name) != null){
            team1Name = league.getTeamName(team1Name);
        }
        String team2Name = secondTeamProps.getProperty(ENTRANT_NAME_PROPERTY);
        if(league.getTeamName(team2Name) != null){
            team2Name = league.getTeamName(team2Name);
        }
        
        // Casts to Double because createMatch stored these values with put as Double objects.
        Double team1Coeff = (Double) firstTeamProps.get(ODDS_PROPERTY);
        Double team2Coeff = (Double) secondTeamProps.get(ODDS_PROPERTY);
        Double drawCoeff = (Double) drawProps.get(ODDS_PROPERTY);
        // The constructor takes team one, then draw, then team two, which differs from the map's
        // slot order.
        Match match = new Match(team1Name, team2Name, team1Coeff, drawCoeff, team2Coeff, league);
        match.setLimitOne((Double) firstTeamProps.get(ODDS_SIZE_PROPERTY));
        match.setLimitDraw((Double) drawProps.get(ODDS_SIZE_PROPERTY));
        match.setLimitTwo((Double) secondTeamProps.get(ODDS_SIZE_PROPERTY));
        
        MatchAddon wbxMatchAddon = new MatchAddon();
        String firstEntrantId = firstTeamProps.getProperty(ENTRANT_ID_PROPERTY);
        String secondEntrantId = secondTeamProps.getProperty(ENTRANT_ID_PROPERTY);
        String drawEntrantId = drawProps.getProperty(ENTRANT_ID_PROPERTY);
        // Checked after the Match is built; a missing id drops the match instead of returning one
        // without its addon.
        if(firstEntrantId == null || secondEntrantId == null || drawEntrantId == null){
            log.error("Uninitialized entrant id properties!");
            return null;
        }
        wbxMatchAddon.setWBXFirstEntrantId(firstEntrantId);
        wbxMatchAddon.setWBXSecondEntrantId(secondEntrantId);
        wbxMatchAddon.setWBXDrawEntrantId(drawEntrantId);
        // The "WBX" key must match the one used by getAddonForExchanger in
        // queryAndParseMatchForMarketId.
        match.attachAddon("WBX", wbxMatchAddon);
        return match;
    }
    
    /**
     * Returns the ids of child events whose names fully match the given regex, in response order.
     * Only DATE_EVENT_PATTERNSTRING and MATCH_EVENT_PATTERNSTRING are accepted, compared by string
     * equality to pick the precompiled Pattern; any other string, or empty input, gives an empty
     * list.
     */
    private List<String> getIdsFor(String eventNamePatternString, String sourceData){
        log.debug("getIdsFor(" + eventNamePatternString + "," + sourceData + ")");
        if(UtilFunctions.isEmptyValue(eventNamePatternString, CommonConstants.TYPE_STRING) || UtilFunctions.isEmptyValue(sourceData, CommonConstants.TYPE_STRING)){
            return new ArrayList<String>();
        }
        
        Pattern eventNamePattern = null;
        // The string is never compiled here; it only chooses one of the two constants.
        if(eventNamePatternString.equals(DATE_EVENT_PATTERNSTRING)){
            eventNamePattern = DATE_EVENT_PATTERN;
        }
        else if(eventNamePatternString.equals(MATCH_EVENT_PATTERNSTRING)){
            eventNamePattern = MATCH_EVENT_PATTERN;
        }
        else{
            return new ArrayList<String>();
        }
        
        //Cut off unnecessary data
        List<String> eventIds = new ArrayList<String>();
        
        // Worked example: receiveEMData("P",[["A","Ajax vs. PSV"]]) gives parent id P. Skipping
        // the closing quote and one more character leaves [["A","Ajax vs. PSV"]]).
        int receiveEMDataStartIndex = sourceData.indexOf(RECEIVE_EM_DATA);
        sourceData = sourceData.substring(receiveEMDataStartIndex);
        int openingParentIdQuotationIndex = sourceData.indexOf("\"");
        sourceData = sourceData.substring(openingParentIdQuotationIndex + 1);
        int closingParentIdQuotationIndex = sourceData.indexOf("\"");
        String parentEventId = sourceData.substring(0, closingParentIdQuotationIndex);
        log.debug("Parent event id: " + parentEventId);
        
        // The +2 skips the closing quote and the comma that follows it.
        sourceData = sourceData.substring(closingParentIdQuotationIndex + 2);
        
        // The first match starts at the inner bracket, because the outer bracket is not followed
        // by a quote; in the example it is ["A","Ajax vs. PSV"].
        Matcher m = CHILD_EVENT_DATA_PATTERN.matcher(sourceData);
        while(m.find()){
            String childEventData = sourceData.substring(m.start(), m.end());
            //trying to find Event id
            int openingIdQuotationIndex = childEventData.indexOf("\"");
            // The id is the first quoted string and the name the second; in the example they are A
            // and Ajax vs. PSV.
            childEventData = childEventData.substring(openingIdQuotationIndex + 1);
            int closingIdQuotationIndex = childEventData.indexOf("\"");
            String eventId = childEventData.substring(0, closingIdQuotationIndex);
            
            log.debug("Event id found " + eventId);
            childEventData = childEventData.substring(closingIdQuotationIndex + 1);
            //trying to find Event name
            int openingNameQuotationIndex = childEventData.indexOf("\"");
            childEventData = childEventData.substring(openingNameQuotationIndex + 1);
            int closingNameQuotationIndex = childEventData.indexOf("\"");
            String eventName = childEventData.substring(0, closingNameQuotationIndex);
            log.debug("Event name found " + eventName);
            
            //Check if parsed back event name matching provided String pattern
            Matcher eventNameMatcher = eventNamePattern.matcher(eventName);
            // matches() needs the whole name to fit the pattern, not just part of it.
            if(eventNameMatcher.matches()){
                log.debug(eventName + " matches " + eventNamePatternString);
                eventIds.add(eventId);
            }
        }
        
        log.debug("Event ids to return " + eventIds);
        return eventIds;
    }
    
    /**
     * Does the same scan as getIdsFor but returns the id of the first child whose name equals
     * targetEventName exactly and case-sensitively. It returns null when nothing matches or either
     * input is empty, and parse treats null as "not found on the site".
     */
    private String getIdFor(String targetEventName, String sourceData){
        log.debug("getIdFor(" + targetEventName + "," + sourceData + ")");
        if(UtilFunctions.isEmptyValue(targetEventName, CommonConstants.TYPE_STRING) || UtilFunctions.isEmptyValue(sourceData, CommonConstants.TYPE_STRING)){
            return null;
        }
        
        //Cut of unnecessary data
        int receiveEMDataStartIndex = sourceData.indexOf(RECEIVE_EM_DATA);
        // Same trimming as in getIdsFor: start at the marker, read the parent id, then skip the
        // closing quote and comma.
        sourceData = sourceData.substring(receiveEMDataStartIndex);
        int openingParentIdQuotationIndex = sourceData.indexOf("\"");
        sourceData = sourceData.substring(openingParentIdQuotationIndex + 1);
        int closingParentIdQuotationIndex = sourceData.indexOf("\"");
        String parentEventId = sourceData.substring(0, closingParentIdQuotationIndex);
        log.debug("Parent event id: " + parentEventId);
        
        sourceData = sourceData.substring(closingParentIdQuotationIndex + 2);
        
        Matcher m = CHILD_EVENT_DATA_PATTERN.matcher(sourceData);
        // Children are checked in response order, so if two share a name the first one wins.
        while(m.find()){
            String childEventData = sourceData.substring(m.start(), m.end());
            //trying to find Event id
            int openingIdQuotationIndex = childEventData.indexOf("\"");
            childEventData = childEventData.substring(openingIdQuotationIndex + 1);
            int closingIdQuotationIndex = childEventData.indexOf("\"");
            String eventId = childEventData.substring(0, closingIdQuotationIndex);
            
            log.debug("Event id found " + eventId);
            childEventData = childEventData.substring(closingIdQuotationIndex + 1);
            //trying to find Event name
            int openingNameQuotationIndex = childEventData.indexOf("\"");
            childEventData = childEventData.substring(openingNameQuotationIndex + 1);
            int closingNameQuotationIndex = childEventData.indexOf("\"");
            String eventName = childEventData.substring(0, closingNameQuotationIndex);
            log.debug("Event name found " + eventName);
            
            //Check if parsed back event name equals the target one
            if(targetEventName.equals(eventName)){
                // Returns at the first equal name without reading further entries.
                log.debug(eventName + " equals " + targetEventName + ". Return " + eventId);
                return eventId;
            }
        }
        // Also the result when the response has no child entries.
        return null;
    }
    
    /**
     * Downloads the market script for one market id and parses it with createMatch. It then writes
     * the market id into the match's "WBX" addon. It returns null for a null reader, a failed
     * parse, a missing addon or any exception, and always closes its own reader.
     */
    private Match queryAndParseMatchForMarketId(String marketId, League league){
        BufferedReader reader = null;
        try {
            URL url = new URL(String.format(GET_MARKETDATA_BASEURL_FORMAT, marketId));
            reader = (BufferedReader) urlHandler.doGet(url, false);
            if(reader == null){
                log.error("reader returned from query " + url + " execution is null");
                return null;
            }
            
            String matchDataToParse = UtilFunctions.getDataFromReader(reader);
            // createMatch both parses the script and attaches the addon holding the entrant ids,
            // which is read back just below.
            Match match = createMatch(matchDataToParse, league);
            if(match == null){
                log.error("Cannot create WBX match for market " + marketId);
                return null;
            }
            MatchAddon wbxMatchAddon = match.getAddonForExchanger("WBX");
            if(wbxMatchAddon == null){
                log.error("Uninitialized match addon for wbx match " + match + "!");
                return null;
            }
            // The market id is only known here, not inside createMatch, so it is added after
            // parsing.
            wbxMatchAddon.setWBXMarketId(marketId);
            log.debug("Create WBX match\n" + match + "\nwith match addon\n " + wbxMatchAddon);
            return match;
        }
        catch (Exception e) {
            log.error("Error creating WBX match!", e);
            return null;
        }
        finally{
            try {
                if(reader != null) reader.close();
            }
            catch (IOException e) {
                log.error("Error closing reader", e);
            }
        }
    }
    
    /**
     * Inserts a space before each ASCII capital letter after the first character, for example
     * "LeagueEurope" gives "League Europe" and "ABC" gives "A B C". The first character is copied
     * unchanged, and null or empty input gives an empty string.
     */
    private String addSpaceBetweenWords(String word){
        if(word == null || word.equals("")) return "";
        StringBuffer result = new StringBuffer();
        result.append(word.charAt(0));
        for(int i = 1; i < word.length(); i++){
            // Only A to Z count as capitals; accented capitals and digits get no space before
            // them.
            if(word.charAt(i) >= 'A' && word.charAt(i) <= 'Z'){
                result.append(" " + word.charAt(i));
            }
            else{
                result.append(word.charAt(i));
            }
        }
        return result.toString();
    }
}
