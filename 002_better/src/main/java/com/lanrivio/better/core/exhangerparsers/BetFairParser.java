/*
 * Turns Betfair exchange page data, read line by line from a BufferedReader, into Match objects
 * for three-way betting (first team, draw, second team). parse(Object) picks out lines that hold
 * the markets, runners, primarySelectionIds, runnerprices and layoutTemplateList arrays and hands
 * each one to parse(String). That method cuts each array out by string search, reads its objects
 * with regular expressions and comma and colon splitting, and builds Market, Runner and
 * RunnerPrice lists. For each Match Odds market, runners and prices are given to outcomes by their
 * position in the sorted lists. When fewer than three are found, the construct methods fill the
 * gaps by name or runner id and with default objects. Each match takes its coefficients and limits
 * from the best back price and size, and carries its market and selection ids in a MatchAddon.
 */
package com.lanrivio.better.core.exhangerparsers;

import com.lanrivio.better.core.ParseMethod;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.exchangers.betfair.BetfairOutcomes;
import com.lanrivio.better.models.exchangers.betfair.Market;
import com.lanrivio.better.models.exchangers.betfair.Runner;
import com.lanrivio.better.models.exchangers.betfair.RunnerPrice;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.UtilFunctions;
import com.lanrivio.better.util.logging.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Holds no state apart from the logger, so nothing from one parse call carries over to the next.
 */
public class BetFairParser implements ParseMethod {

    /**
     * Markers are found with indexOf in the raw text, and each array ends at the next marker's
     * index minus 2. The line must therefore hold markets, runners and primarySelectionIds in that
     * order, and runnerprices before layoutTemplateList; otherwise substring gets an end below its
     * start and throws StringIndexOutOfBoundsException.
     */
    private static final String MARKETS_STRING = "\"markets\":[";
    private static final String RUNNERS_STRING = "\"runners\":[";
    private static final String RUNNERPRICES_STRING = "\"runnerprices\":[";
    private static final String LAYOUT_TEMPLATE_LIST_STRING = "\"layoutTemplateList\":[";
    private static final String PRIMARY_SELECTION_IDS_STRING = "\"primarySelectionIds\":";
    /**
     * Includes the "[{" so the start index lands on the first key of the first back offer.
     */
    private static final String BEST_BACKS_STRING = "\"bestBacks\":[{";
    /**
     * Used only as an end marker for the back offer; parseRunnerPrices steps back 3 characters
     * from it.
     */
    private static final String BEST_LAYS_STRING = "\"bestLays\"";
    private static final String MARKET_ID_STRING = "\"marketId\":";
    /**
     * Kept with its JSON quotes, because parseMarkets stores market names as raw values, quotes
     * included.
     */
    private static final String MATCH_ODDS_MARKET_NAME = "\"Match Odds\"";

    private Logger log = LogManager.getBetfairLoggerInstance();

    /**
     * Not supported: logs an error and returns null for any input, so matches can only be built
     * through parse.
     */
    public Match createMatch(String matchData, League league) {
        log.error("createMatch() not supported at the moment for BetfairParser");

        return null;
    }

    /**
     * Returns a List<Match> typed as Object. A null input gives an empty list; any other object
     * must be a BufferedReader, or the cast throws ClassCastException. The finally block closes
     * the reader in every case, read error included, so the caller cannot read from it afterwards.
     */
    public Object parse(Object dataToParse, League league) {

        if(dataToParse == null){
            return new ArrayList<Match>();
        }

        log.info("Initiate Betfair parse() operation for league " + league +
        " with data " + dataToParse.toString());

        BufferedReader reader = (BufferedReader)dataToParse;

        List<Match> leagueMatches = new ArrayList<Match>();

        try{
            String currLine = null;
            if(reader != null){
                // Each line is parsed as a whole document and replaces the previous result. Only
                // the matches of the last document line are returned, and a reader with no lines
                // gives an empty list. A line without the markers, such as a blank or header line,
                // holds no document and is skipped.
                while((currLine = reader.readLine()) != null){
                   // All five markers are required because the private parse cuts its sections
                   // between them and would throw on a line missing one.
                   if(currLine.contains(MARKETS_STRING) && currLine.contains(RUNNERS_STRING)
                           && currLine.contains(PRIMARY_SELECTION_IDS_STRING)
                           && currLine.contains(RUNNERPRICES_STRING)
                           && currLine.contains(LAYOUT_TEMPLATE_LIST_STRING)){
                       leagueMatches = parse(currLine, league);
                   }
                }
            }
        }
        catch(IOException e){
            // After a read failure, the matches of the last fully parsed line are returned, or an
            // empty list if none was parsed. This line calls league.getName(), so league must not
            // be null here.
            log.error("Error reading from site for league - " + league.getName() +
            " for Betfair exchanger!", e);    
        }
        finally{
            if(reader != null){
                try{
                    reader.close();
                }
                catch(IOException e){
                     // A close failure is only logged and printed; the matches already parsed are
                     // still returned.
                     log.fatal("Problems closing streams! Please close the program!", e);
                     System.out.println("Problems closing streams! Please close the program!");
                }
            }
        }

        return leagueMatches;

    }

    /**
     * Builds one Match for each Match Odds market that has three runners and three runner prices;
     * any other market is skipped after a log entry. NumberFormatException from the id parsing in
     * the helpers is caught neither here nor in parse(Object), so one malformed id ends the whole
     * call.
     */
    private List <Match> parse(String dataToParse, League league) {

        List<Match> matches = new ArrayList<Match>();

        List<Market> markets = parseMarkets(dataToParse);

        List<Runner> runners = parseRunners(dataToParse);

        List<RunnerPrice> runnerPrices = parseRunnerPrices(dataToParse);

        for(Market market : markets){
            
            if(market == null){
                continue;
            }

            int marketId = market.getId();

            String marketName = market.getName();

            log.debug("Market name " + marketName);

            // parseMarkets keeps the name with its quotes, which is why the comparison uses the
            // quoted constant.
            if(marketName != null && marketName.equalsIgnoreCase(MATCH_ODDS_MARKET_NAME)){
                // Runners are resolved first because the price lookup falls back to matching by
                // their runner ids.
                Map<BetfairOutcomes, Runner>  marketRunners =
                        getRunnersForMarket(market, runners);

                log.info("Runners for market " + market + ":" + marketRunners);

                if(marketRunners == null){
                    log.warn("Couldn't resolve runners for market " + market);
                    continue;
                }

                Map<BetfairOutcomes, RunnerPrice> marketRunnerPrices =
                        getRunnerpricesForMarket(market, runnerPrices, marketRunners);

                log.info("Runner prices for market " + market + ":" + marketRunnerPrices);

                if(marketRunnerPrices == null){
                    log.warn("Couldn't resolve runner prices for market " + market);
                    continue;
                }


                Runner firstTeamRunner = marketRunners.get(BetfairOutcomes.FIRST);
                if(firstTeamRunner == null){
                    log.error("First team runner is null" + " for market with id " + marketId);
                    continue;
                }


                Runner secondTeamRunner = marketRunners.get(BetfairOutcomes.SECOND);
                if(secondTeamRunner == null){
                    log.error("Second team runner is null" + " for market with id " + marketId);
                    continue;
                }

                Runner drawRunner = marketRunners.get(BetfairOutcomes.DRAW);
                if(drawRunner == null){
                    log.error("Draw runner is null" + " for market with id " + marketId);
                    continue;
                }

                RunnerPrice firstTeamRunnerPrice = marketRunnerPrices.get(BetfairOutcomes.FIRST);
                if(firstTeamRunnerPrice == null){
                    log.error("First team runner price is null" + " for market with id " + marketId);
                    continue;
                }

                RunnerPrice secondTeamRunnerPrice = marketRunnerPrices.get(BetfairOutcomes.SECOND);
                if(secondTeamRunnerPrice == null){
                    log.error("Second team runner price is null" + " for market with id " + marketId);
                    continue;
                }

                RunnerPrice drawRunnerPrice = marketRunnerPrices.get(BetfairOutcomes.DRAW);
                if(drawRunnerPrice == null){
                    log.error("Draw runner price is null" + " for market with id " + marketId);
                    continue;
                }

                // The league may map an exchange team name to its own spelling. When getTeamName
                // returns null, the runner name is kept as it is; the first call only tests
                // whether a mapping exists.
                String team1 = firstTeamRunner.getName();
                if(league.getTeamName(team1) != null){
                    team1 = league.getTeamName(team1);
                }

                String team2 = secondTeamRunner.getName();
                if(league.getTeamName(team2) != null){
                    team2 = league.getTeamName(team2);
                }

                double team1Coeff = firstTeamRunnerPrice.getPrice();
                double team2Coeff = secondTeamRunnerPrice.getPrice();
                double drawCoeff = drawRunnerPrice.getPrice();

                // The argument order is team1, team2, first coefficient, draw coefficient, second
                // coefficient, with the draw in the middle. Each limit is the best back size of
                // that outcome, or DEFAULT_SIZE for a built price.
                Match match = new Match(team1, team2, team1Coeff, drawCoeff, team2Coeff, league);
                match.setLimitOne(firstTeamRunnerPrice.getSize());
                match.setLimitDraw(drawRunnerPrice.getSize());
                match.setLimitTwo(secondTeamRunnerPrice.getSize());
                
                // Keeps the ids that point back to this market and its selections. Runners built
                // by constructRunnersForMarket carry Runner.SELECTION_ID_MISSING here.
                MatchAddon addon = new MatchAddon();
                addon.setMarketId(marketId);
                addon.setFirstSelectionId(firstTeamRunner.getSelectionId());
                addon.setSecondSelectionId(secondTeamRunner.getSelectionId());
                addon.setDrawSelectionId(drawRunner.getSelectionId());

                match.attachAddon("Betfair", addon);

                // parseMarkets leaves the date at 0 when the field is missing or not a number, so
                // only a positive value replaces the Match's own date.
                long matchDate = market.getDate();
                if(matchDate > 0){
                    match.setMatchDate(matchDate);
                }
                
                matches.add(match);
            }
        }
        
        log.info("Betfair parse() completed successfully with a return value " + matches);

        return matches;
    }

    /**
     *
     * @param market the market for which the runner prices will be extracted
     * @param runnerPrices a List of runner prices
     * @param marketRunners runner descriptions for each runner
     * @return a map from BetfairOutcome to RunnerPrice extracted from a list of given
     * runner prices. If an error occurs, the method returns null and
     * notifies the logger.
     */
    private Map<BetfairOutcomes, RunnerPrice> getRunnerpricesForMarket(Market market,
                                                                        List<RunnerPrice> runnerPrices,
                                                                        Map<BetfairOutcomes, Runner> marketRunners) {
        Map<BetfairOutcomes, RunnerPrice> marketRunnerPrices = new HashMap<BetfairOutcomes, RunnerPrice>();

        int marketId =  market.getId();

        // Outcomes are decided by position: the first price with this market id becomes FIRST, the
        // next one SECOND and the one after DRAW, without comparing runner ids. The mapping
        // therefore depends on the sort in parseRunnerPrices ordering a market's prices the same
        // way as its runners.
        ListIterator<RunnerPrice> it = runnerPrices.listIterator();

        // Find the first runner price belonging to the market
        RunnerPrice currentRunnerPrice = null;
        do{
            // If no price carries the market id, null is returned and parse drops the market even
            // when its runners were found; no default prices are built in this case.
            if(!it.hasNext()){
                log.error("No runner prices found for market with id: " + marketId);
                return null;
            }
            currentRunnerPrice = it.next();
        }
        while(currentRunnerPrice.getMarketId() != marketId);

        // We have a runner price for the first team
        marketRunnerPrices.put(BetfairOutcomes.FIRST, currentRunnerPrice);

        // The following runner prices of the same market belong to the second team and the draw
        if(it.hasNext() && (currentRunnerPrice = it.next()).getMarketId() == marketId){
            marketRunnerPrices.put(BetfairOutcomes.SECOND, currentRunnerPrice);

            // Check for draw
            if(!it.hasNext() || (currentRunnerPrice = it.next()).getMarketId() != marketId){
                // The element just read belongs to another market and is discarded. Each call
                // makes a fresh iterator, so nothing is lost for the next market.
                log.warn("RunnerPrice not found for market with id: " + marketId);

                // We haven't extracted a runner price for the draw,
                // so a default one will be created
                RunnerPrice[] marketRunnerPricesArr = marketRunnerPrices.values().toArray(new RunnerPrice[0]);

                List<RunnerPrice>  okRunnerPrices = Collections.unmodifiableList(Arrays.asList(marketRunnerPricesArr));

                return constructRunnerPricesForMarket(market, okRunnerPrices, marketRunners);
            }
            else{
                marketRunnerPrices.put(BetfairOutcomes.DRAW, currentRunnerPrice);

                // At this point the method concludes with no errors, we can return
                return marketRunnerPrices;
            }
        }
        else{
           log.warn("RunnerPrice not found for market with id: " + marketId);

            // We haven't extracted a runner price for the second team,
            // so default ones will be created
            RunnerPrice[] marketRunnerPricesArr = marketRunnerPrices.values().toArray(new RunnerPrice[0]);

            List<RunnerPrice>  okRunnerPrices = Collections.unmodifiableList(Arrays.asList(marketRunnerPricesArr));

            return constructRunnerPricesForMarket(market, okRunnerPrices, marketRunners);
        }
    }

    /**
     * Constructs runner prices for an incomplete set of runner prices.
     * If a runner price is missing for a certain Betfair outcome,
     * then constructs a default runner price for this runner.
     * @param okRunnerPrices the runner prices that are present in the betfair object
     * @return a completed map with RunnerPrices for three-way betting
     */
    private Map<BetfairOutcomes, RunnerPrice> constructRunnerPricesForMarket(Market market,
                                                                               List<RunnerPrice> okRunnerPrices,
                                                                               Map<BetfairOutcomes, Runner> marketRunners) {

        // marketRunners must hold all three outcomes, or the getRunnerId calls below throw
        // NullPointerException. Every map that getRunnersForMarket returns has all three.
        if(market == null){
            log.warn("No market to construct runner prices for");
            return null;
        }

        // The callers always pass at least one price, so this returns null only for other input.
        if(UtilFunctions.isEmptyValue(okRunnerPrices, CommonConstants.TYPE_LIST)){
            return null;
        }

        Map<BetfairOutcomes, RunnerPrice> marketRunnerPrices =
                new HashMap<BetfairOutcomes, RunnerPrice>();

        int firstRunnerId = marketRunners.get(BetfairOutcomes.FIRST).getRunnerId();
        int secondRunnerId = marketRunners.get(BetfairOutcomes.SECOND).getRunnerId();
        int drawRunnerId = marketRunners.get(BetfairOutcomes.DRAW).getRunnerId();

        ListIterator<RunnerPrice> it = okRunnerPrices.listIterator();

        // A price whose runner id matches none of the three runners is ignored. Default runners
        // carry the Runner.DEFAULT_ID_* ids, so they match a price only if a parsed price has that
        // same id; otherwise their outcome gets a default price below.
        while(it.hasNext()){
            RunnerPrice runnerPrice = it.next();

            if(runnerPrice == null){
                it.remove();
                continue;
            }

            int runnerId = runnerPrice.getRunnerId();

            if(runnerId == firstRunnerId){
                marketRunnerPrices.put(BetfairOutcomes.FIRST, runnerPrice);
            }
            else if(runnerId == secondRunnerId){
                marketRunnerPrices.put(BetfairOutcomes.SECOND, runnerPrice);
            }
            else if(runnerId == drawRunnerId){
                marketRunnerPrices.put(BetfairOutcomes.DRAW, runnerPrice);
            }
        }

        //Check for missing outcome
        if(marketRunnerPrices.get(BetfairOutcomes.FIRST) == null){
            // Each missing outcome gets a RunnerPrice with DEFAULT_PRICE and DEFAULT_SIZE under
            // this market's id, so the map always ends with three entries.
            RunnerPrice firstTeamRunnerPrice =
                    new RunnerPrice(market.getId(), firstRunnerId, RunnerPrice.DEFAULT_PRICE, RunnerPrice.DEFAULT_SIZE);

            marketRunnerPrices.put(BetfairOutcomes.FIRST, firstTeamRunnerPrice);
        }

        //Check for missing outcome
        if(marketRunnerPrices.get(BetfairOutcomes.SECOND) == null){
            RunnerPrice secondTeamRunnerPrice =
                    new RunnerPrice(market.getId(), secondRunnerId, RunnerPrice.DEFAULT_PRICE, RunnerPrice.DEFAULT_SIZE);

            marketRunnerPrices.put(BetfairOutcomes.SECOND, secondTeamRunnerPrice);
        }

        //Check for missing outcome
        if(marketRunnerPrices.get(BetfairOutcomes.DRAW) == null){
            RunnerPrice drawRunnerPrice =
                    new RunnerPrice(market.getId(), drawRunnerId, RunnerPrice.DEFAULT_PRICE, RunnerPrice.DEFAULT_SIZE);

            marketRunnerPrices.put(BetfairOutcomes.DRAW, drawRunnerPrice);
        }
        
        return marketRunnerPrices;
    }

    /**
     * @param market the market object for which the runners will be extracted
     * @param runners the runners that <bold>must</bold> contain necessary runners
     * for the supplied market Id. Otherwise, the method will not function properly.
     * @return a Map containing the runners for the supplied market object:
     * three runner objects, first team, second team and draw must be present.
     * If an error occurs, returns null and notifies the logger
     */
    private Map<BetfairOutcomes, Runner> getRunnersForMarket(Market market, List<Runner> runners) {

        if(market == null){
            log.warn("No runners for null market object");
            return null;
        }

        Map<BetfairOutcomes, Runner> marketRunners = new HashMap<BetfairOutcomes, Runner>();

        int marketId =  market.getId();

        // Like the price lookup, this assigns by position: the first runner with this market id is
        // FIRST, the next SECOND and the one after DRAW. It therefore depends on the sort in
        // parseRunners placing a market's runners side by side in that order.
        ListIterator<Runner> it = runners.listIterator();

        // Find the first runner belonging to the market
        Runner currentRunner = null;
        do{
            // With no runner for the market, null is returned and parse skips the market.
            if(!it.hasNext()){
                log.error("No runners found for market with id: " + marketId);
                return null;
            }
            currentRunner = it.next();
        }
        while(currentRunner.getMarketId() != marketId);

        // We have a runner for the first team
        log.debug("marketRunners.put(BetfairOutcomes.FIRST, " + currentRunner + ")");
        marketRunners.put(BetfairOutcomes.FIRST, currentRunner);

        // The following runners of the same market are the second team and the draw
        if(it.hasNext() && (currentRunner = it.next()).getMarketId() == marketId){
            
            // We have a runner for the second team
            log.debug("marketRunners.put(BetfairOutcomes.SECOND, " + currentRunner +")");
            marketRunners.put(BetfairOutcomes.SECOND, currentRunner);

            // Look for draw runner

            if(!it.hasNext() || (currentRunner = it.next()).getMarketId() != marketId){
                // The runner read just before belongs to another market and is discarded; each
                // call starts its own iterator.
                log.warn("Runner not found for market with id: " + marketId);


                // We haven't extracted a runner for the draw,
                // so a default one will be created
                Runner[] marketRunnersArr = marketRunners.values().toArray(new Runner[0]);

                List<Runner> okRunners = Collections.unmodifiableList(Arrays.asList(marketRunnersArr));

                return constructRunnersForMarket(market, okRunners);
            }
            else{
                // We have a runner for the draw
                log.debug("marketRunners.put(BetfairOutcomes.DRAW, " + currentRunner + ")");
                marketRunners.put(BetfairOutcomes.DRAW, currentRunner);

                // At this point the method concludes with no errors, we can return
                return marketRunners;
            }

        }
        else{
            log.warn("Runner not found for market with id: " + marketId);
            
            // We haven't extracted a runner for the second team,
            // so default ones will be created
            Runner[] marketRunnersArr = marketRunners.values().toArray(new Runner[0]);
            
            List<Runner> okRunners = Collections.unmodifiableList(Arrays.asList(marketRunnersArr));
            
            return constructRunnersForMarket(market, okRunners);
        }

    }

    /**
     * Constructs three runners for an incomplete set of runners.
     * If a runner is missing for a certain Betfair outcome, then constructs
     * a default runner for this outcome. A default runner <bold>must never</bold>
     * be misinterpreted.
     * @param okRunners the runners that are present in the betfair object
     * @return a completed map with runners for three-way betting
     */
    private Map<BetfairOutcomes, Runner> constructRunnersForMarket(Market market, List<Runner> okRunners) {

        if(market == null){
            log.warn("No market to construct runners for");
            return null;
        }

        if(UtilFunctions.isEmptyValue(okRunners, CommonConstants.TYPE_LIST)){
            return null;
        }

        Map<BetfairOutcomes, Runner> marketRunners = new HashMap<BetfairOutcomes, Runner>();

        // Team names come from the event name. For example, "Arsenal - Chelsea" gives Arsenal and
        // Chelsea. If the name does not split into exactly two parts, null is returned and the
        // market gets no runners at all.
        String eventName = market.getEventName();
        String firstTeamName = extractRunnerNameFromEventName(BetfairOutcomes.FIRST, eventName);
        String secondTeamName = extractRunnerNameFromEventName(BetfairOutcomes.SECOND, eventName);

        if(UtilFunctions.isEmptyValue(firstTeamName, CommonConstants.TYPE_STRING) || UtilFunctions.isEmptyValue(secondTeamName, CommonConstants.TYPE_STRING)){
            log.warn("Could not construct one or more runners for market " + market);
            return null;
        }

        ListIterator<Runner> it = okRunners.listIterator();

        while(it.hasNext()){
            Runner runner = it.next();

            if(runner == null){
                it.remove();
                continue;
            }

            String runnerName = runner.getName();

            if(UtilFunctions.isEmptyValue(runnerName, CommonConstants.TYPE_STRING)){
                continue;
            }

            // Names are compared exactly and case-sensitively with the trimmed event parts. A
            // runner whose name differs in any way is left out, and a default runner takes its
            // outcome.
            if(runnerName.equals(firstTeamName)){
                marketRunners.put(BetfairOutcomes.FIRST, runner);
            }
            else if(runnerName.equals(secondTeamName)){
                marketRunners.put(BetfairOutcomes.SECOND, runner);
            }
            else if(runnerName.equals(Runner.THE_DRAW)){
                marketRunners.put(BetfairOutcomes.DRAW, runner);
            }
        }

        //Check for missing outcome
        if(marketRunners.get(BetfairOutcomes.FIRST) == null){
            // Default runners take Runner.DEFAULT_ID_FIRST, _SECOND or _DRAW as runner id and
            // SELECTION_ID_MISSING as selection id. The team runners get the event-derived names,
            // so the match still has team names.
            Runner firstTeamRunner =
                    new Runner(market.getId(), Runner.DEFAULT_ID_FIRST, firstTeamName, Runner.DEFAULT_STATUS, Runner.SELECTION_ID_MISSING);

            marketRunners.put(BetfairOutcomes.FIRST, firstTeamRunner);
        }

        //Check for missing outcome
        if(marketRunners.get(BetfairOutcomes.SECOND) == null){
            Runner secondTeamRunner =
                    new Runner(market.getId(), Runner.DEFAULT_ID_SECOND, secondTeamName, Runner.DEFAULT_STATUS, Runner.SELECTION_ID_MISSING);

            marketRunners.put(BetfairOutcomes.SECOND, secondTeamRunner);
        }

        //Check for missing outcome
        if(marketRunners.get(BetfairOutcomes.DRAW) == null){
            Runner drawRunner =
                    new Runner(market.getId(), Runner.DEFAULT_ID_DRAW, Runner.THE_DRAW,
                                    Runner.DEFAULT_STATUS, Runner.SELECTION_ID_MISSING);

            marketRunners.put(BetfairOutcomes.DRAW, drawRunner);
        }

        return marketRunners;
    }

    /**
     * Splits on every hyphen, so the event name must hold exactly one. "A - B" gives A and B, but
     * a team name with a hyphen in it gives three parts and null. String.split drops trailing
     * empty parts, so "A-" gives one part and also null. DRAW returns Runner.THE_DRAW but still
     * needs a valid event name.
     */
    private String  extractRunnerNameFromEventName(BetfairOutcomes runnerPlace, String eventName){
        if(UtilFunctions.isEmptyValue(eventName, CommonConstants.TYPE_STRING)){
            log.warn("Illegal betfair event name!");
            return null;
        }

        String[] teamNames = eventName.split("-");

        if(teamNames == null || teamNames.length != 2){
            log.warn("Illegal betfair event name!");
            return null;
        }

        switch(runnerPlace){
            case FIRST:
                return teamNames[0].trim();
            case SECOND:
                return teamNames[1].trim();
            case DRAW:
                return Runner.THE_DRAW;
            default:
                log.warn("Illegal betfair outcome argument!" + runnerPlace);
                return null;
        }
    }

    /**
     *@param dataToParse the String representation of the <bold>whole</bold>
     * json object
     * @return a list of RunnerPrices for each runner in the supplied market id
     */
    private List<RunnerPrice> parseRunnerPrices(String dataToParse) {

        List<RunnerPrice> runnerPrices = new ArrayList<RunnerPrice>();

        // The start lands just after the "[". Minus 2 drops the "]," before "layoutTemplateList".
        // parse(Object) passes only lines that hold both markers.
        int runnerPriceStartIndex = dataToParse.indexOf(RUNNERPRICES_STRING) + RUNNERPRICES_STRING.length();

        int runnerPriceEndIndex = dataToParse.indexOf(LAYOUT_TEMPLATE_LIST_STRING) - 2;

        String runnerPriceData = dataToParse.substring(runnerPriceStartIndex, runnerPriceEndIndex);

        log.debug("Runner prices: " + runnerPriceData);

        // Each match is one runner price object holding exactly two nested objects, the first best
        // back offer and the first best lay offer. The lazy quantifiers stop at the nearest
        // braces, so an entry with more or fewer nested offers is cut at a different place.
        Pattern runnerMatch =Pattern.compile("\\{.+?\\{.+?\\}.+?\\{.+?\\}.+?\\}");
        Matcher m = runnerMatch.matcher(runnerPriceData);

        while (m.find()) {

            // Offsets 1 and -1 drop the outer braces of the matched object.
            String runnerPriceString = runnerPriceData.substring(m.start() + 1, m.end() - 1);

            log.debug("RunnerPrice string: " + runnerPriceString);

            // Extract back quotients only
            int backCoeffsStartIndex = runnerPriceString.indexOf(BEST_BACKS_STRING) + BEST_BACKS_STRING.length();
            // Minus 3 drops the "}]," between the last back value and the bestLays key, leaving
            // only the price and size fields of the first back offer.
            int backCoeffsEndIndex = runnerPriceString.indexOf(BEST_LAYS_STRING) - 3;

            String bestBackCoeffs = runnerPriceString.substring(backCoeffsStartIndex, backCoeffsEndIndex);

            log.debug("Best back quotients: " + bestBackCoeffs);

            // Extract runner price and size
            String[] priceSize = bestBackCoeffs.split(",");

            // Only an offer with exactly two fields is used. Any other shape skips the whole
            // entry, and that runner's outcome may later get a default price.
            if(priceSize == null || priceSize.length != 2){
                log.info("Illegal runner price/size syntax!");
                continue;
            }

            // A price or size missing from the offer stays 0. The zero replacement below happens
            // only when a price field was read.
            double runnerPrice = 0;
            double runnerPriceSize = 0;

            for(String nameValuePair : priceSize){
                log.debug("Name-value pair: " + nameValuePair);

                if(nameValuePair == null){
                    log.warn("Illegal runner price name value pair!");
                    continue;
                }

                String[] nameValue = nameValuePair.split(":");

                if(nameValue.length != 2){
                    log.warn("Illegal runner price name value pair!");
                    continue;
                }

                String name = nameValue[0];

                if("\"price\"".equalsIgnoreCase(name)){
                    runnerPrice = Double.parseDouble(nameValue[1]);
                    log.debug("RunnerPrice price: " + runnerPrice);

                    // A zero price is replaced with 1
                    if(runnerPrice == 0){
                        runnerPrice = RunnerPrice.DEFAULT_PRICE;
                    }
                }
                else if("\"size\"".equalsIgnoreCase(name)){
                    runnerPriceSize = Double.parseDouble(nameValue[1]);
                }
            }

            // Cuts from the marketId key onward, so fields before that key are not scanned again.
            // If the key is absent, indexOf gives -1 and substring throws
            // StringIndexOutOfBoundsException.
            runnerPriceString = runnerPriceString.substring(runnerPriceString.indexOf(MARKET_ID_STRING));

            // Extract other runner info
            String[] runnerPriceParams = runnerPriceString.split(",");

            // Ids that are not found stay 0. Here both ids are parsed without removing quotes,
            // unlike runnerId in parseRunners.
            int marketId = 0;
            int runnerId = 0;

            for(String nameValuePair : runnerPriceParams){
                log.debug("Name-value pair: " + nameValuePair);

                if(nameValuePair == null){
                    log.warn("Illegal runner price name value pair!");
                    continue;
                }

                String[] nameValue = nameValuePair.split(":");

                if(nameValue.length != 2){
                    log.warn("Illegal runner price name value pair!");
                    continue;
                }

                String name = nameValue[0];

                if("\"marketId\"".equalsIgnoreCase(name)){
                    marketId = Integer.parseInt(nameValue[1]);
                    log.debug("Market id found: " + marketId);
                }
                else if("\"runnerId\"".equalsIgnoreCase(name)){
                    runnerId = Integer.parseInt(nameValue[1]);
                    log.debug("Runner id found: " + runnerId);
                }
            }

            RunnerPrice rpToAdd = new RunnerPrice(marketId, runnerId, runnerPrice, runnerPriceSize);

            log.debug("RunnerPrice to add: " + rpToAdd);

            runnerPrices.add(rpToAdd);
        }

        // Remove any null elements
        runnerPrices.removeAll(Collections.singletonList(null));

        // Sorted by RunnerPrice's own ordering; getRunnerpricesForMarket assigns outcomes by
        // position in this order.
        Collections.sort(runnerPrices);

        return runnerPrices;
    }

    /**
     * Reads the runners array, from its marker to primarySelectionIds minus 2 (dropping the "],"),
     * as one flat object per runner. A runner object with nested braces would be cut at its first
     * closing brace.
     */
    private List<Runner> parseRunners(String dataToParse) {

        List<Runner> runners = new ArrayList<Runner>();

        int runnerStartIndex = dataToParse.indexOf(RUNNERS_STRING) + RUNNERS_STRING.length();
        
        int runnerEndIndex = dataToParse.indexOf(PRIMARY_SELECTION_IDS_STRING) - 2;

        String runnerData = dataToParse.substring(runnerStartIndex, runnerEndIndex);

        log.debug("Runners: " + runnerData);

        Pattern runnerMatch =Pattern.compile("\\{.+?\\}");
        Matcher m = runnerMatch.matcher(runnerData);

        while (m.find()) {
            String runnerString = runnerData.substring(m.start() + 1, m.end() - 1);

            log.debug("Found runner string: " + runnerString);
            
            // Values are split on every comma and then every colon, so a value containing either
            // character is not read correctly. A pair that does not split into two parts is
            // skipped and keeps its default.
            String[] runnerParams = runnerString.split(",");

            int marketId = 0;
            int runnerId = 0;
            int selectionId = 0;
            String runnerName = "";
            String runnerStatus = "";

            for(String nameValuePair : runnerParams){
                log.debug("Found runner name-value pair: " + nameValuePair);

                if(nameValuePair == null){
                    log.warn("Illegal runner name-value pair - null");
                    continue;
                }

                String[] nameValue = nameValuePair.split(":");

                if(nameValue.length != 2){
                    log.warn("Illegal runnner name-value pair: " + nameValue);
                    continue;
                }

                String name = nameValue[0];


                if("\"marketId\"".equalsIgnoreCase(name)){
                    marketId = Integer.parseInt(nameValue[1]);
                    log.debug("Market id found: " + marketId);
                }
                else if("\"runnerId\"".equalsIgnoreCase(name)){
                    // runnerId and selectionId arrive quoted and lose their first and last
                    // characters before parsing, while marketId is parsed as is. A non-numeric
                    // value throws NumberFormatException.
                    runnerId = Integer.parseInt(nameValue[1].substring(1, nameValue[1].length() - 1));
                    log.debug("Runner id found: " + runnerId);
                }
                else if("\"name\"".equalsIgnoreCase(name)){
                    // The name is stored without quotes and is compared against event-derived
                    // names. The status below keeps its quotes.
                    runnerName = nameValue[1].substring(1, nameValue[1].length() - 1);
                    log.debug("Runner name found: " + runnerName);
                }
                else if("\"status\"".equalsIgnoreCase(name)){
                    // The status keeps its quotes, as the raw JSON value.
                    runnerStatus = nameValue[1];
                    log.debug("Runner status found: " + runnerStatus);
                }
                else if("\"selectionId\"".equalsIgnoreCase(name)){
                    selectionId = Integer.parseInt(nameValue[1].substring(1, nameValue[1].length() - 1));
                    log.debug("Selection id found: " + selectionId);
                }
            }

            Runner runner = new Runner(marketId, runnerId, runnerName, runnerStatus, selectionId);

            log.debug("Runner to add: " + runner);

            runners.add(runner);
        }

        // Remove any null elements
        runners.removeAll(Collections.singletonList(null));

        Collections.sort(runners);

        // Returned read-only. The sort above fixes the order that getRunnersForMarket relies on.
        return Collections.unmodifiableList(runners);
    }

    /**
     * Keeps only market objects whose name equals the quoted Match Odds value or that have no name
     * field, and whose eventName is not empty. Minus 2 on the end index drops the "]," that closes
     * the markets array.
     */
    private List<Market> parseMarkets(String dataToParse) {

        List<Market> markets = new ArrayList<Market>();

        int marketStartIndex = dataToParse.indexOf(MARKETS_STRING) + MARKETS_STRING.length();
        int marketEndIndex = dataToParse.indexOf(RUNNERS_STRING) - 2;
        String marketData = dataToParse.substring(marketStartIndex, marketEndIndex);

        log.debug("Markets: " + marketData);

        Pattern marketMatch =Pattern.compile("\\{.+?\\}");
      	Matcher m = marketMatch.matcher(marketData);

        marketLoop:
        while (m.find()) {
            String marketString = marketData.substring(m.start() + 1, m.end() - 1);

            log.debug("Market string: " + marketString);

            String[] marketParams = marketString.split(",");

            int marketId = 0;
            // Used when the object has no name field; unlike MATCH_ODDS_MARKET_NAME, this default
            // has no quotes.
            String marketName = "Match Odds";
            String marketCurrency = "";
            long marketDate = 0;
            int marketBetDelay = 0;
            double marketCommission = 0;
            String eventName = "";

            for(String nameValuePair : marketParams){

                log.debug("Name-value pair: " + nameValuePair);

                if(nameValuePair == null){
                    log.warn("Illegal market name value pair!");
                    continue;
                }

                String[] nameValue = nameValuePair.split(":");

                if(nameValue.length != 2){
                    log.warn("Illegal market name value pair - "
                            + nameValuePair + " ! See previous pair for more info (log4j debug level required)");
                    continue;
                }

                String name = nameValue[0];

                if("\"id\"".equalsIgnoreCase(name)){
                    marketId = Integer.parseInt(nameValue[1]);
                    log.debug("Market id found: " + marketId);
                }
                else if("\"name\"".equalsIgnoreCase(name)){

                    // Check if we work with match odds; other markets are skipped

                    marketName = nameValue[1];
                    log.debug("Market name found: " + marketName);

                    if(!marketName.equals(MATCH_ODDS_MARKET_NAME)){
                        // The labelled continue leaves the field loop and moves on to the next
                        // market object, so this market is never added.
                        continue marketLoop;
                    }
                }
                else if("\"eventName\"".equalsIgnoreCase(name)){
                    // Stored without its quotes, like runner names, which it is compared against.
                    eventName = nameValue[1].substring(1, nameValue[1].length() - 1);
                    log.debug("Event name found: " + eventName);

                    if(UtilFunctions.isEmptyValue(eventName, CommonConstants.TYPE_STRING)){
                        log.warn("Illegal betfair event name - null or empty string!");
                        continue marketLoop;
                    }
                }
                else if("\"currency\"".equalsIgnoreCase(name)){
                    // The currency keeps its quotes, as the raw JSON value.
                    marketCurrency = nameValue[1];
                    log.debug("Market currency found: " + marketCurrency);
                }
                else if("\"date\"".equalsIgnoreCase(name)){
                    // Only the date is parsed leniently: a bad number is logged and leaves it at
                    // 0. The id, betDelay and commission fields throw NumberFormatException up
                    // through parse(Object).
                    try{
                        marketDate = Long.parseLong(nameValue[1]);
                        log.debug("Market date: " + marketDate);
                    }
                    catch(NumberFormatException e){
                        log.error("Illegal betfair date format! " + nameValue[1],
                                e);
                    }
                }
                else if("\"betDelay\"".equalsIgnoreCase(name)){
                    marketBetDelay = Integer.parseInt(nameValue[1]);
                    log.debug("Market bet delay: " + marketBetDelay);
                }
                else if("\"commission\"".equalsIgnoreCase(name)){
                    // The commission arrives quoted, so its first and last characters are removed
                    // before parsing.
                    marketCommission = Double.parseDouble(nameValue[1].substring(1, nameValue[1].length() - 1));
                    log.debug("Market commission found: " + marketCommission);
                }
            }

            Market market = new Market(marketId, marketName,marketCurrency,
                    marketBetDelay, marketCommission, marketDate, eventName);

            log.debug("Market to add: " + market);

            markets.add(market);


        }

        return markets;
    }


}
