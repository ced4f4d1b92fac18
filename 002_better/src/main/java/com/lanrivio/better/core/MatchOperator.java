/*
 * Selects at most one bet for a league from matches collected per exchanger. mergeMatches groups
 * the matches by id. convertMap then tries every choice of which entry supplies the first, draw
 * and second outcome, and keeps the best valid combination for each id. selectWinner sorts those
 * across ids and accepts the first one only if its prize reaches a minimum share of its stack,
 * read from the global config. Otherwise it returns null.
 */
package com.lanrivio.better.core;

import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchAddon;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.util.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class ensures the merging of matches from several/different exchangers!
 * In one moment this class can contain matches of one League.
 * If matches are merges and won - we get {@link MatchBet}!
 * 
 *
 */
public class MatchOperator {

	/**
	 * Held as passed in, not copied; each exchanger maps to the matches it offers for this league.
	 */
	private HashMap<Exchanger, List<Match>> matches;
	private League league;
	private Logger log = LogManager.getSystemLoggerInstance();
	
	public MatchOperator(HashMap<Exchanger, List<Match>> map, League league) {
		this.matches = map;
		this.league = league;
	}
	
	/**
	 * The threshold is the "Min Winning Percentage" global parameter, or 0 when it is absent. A
	 * non-numeric value makes parseDouble throw NumberFormatException.
	 */
	public MatchBet selectWinner() throws CloneNotSupportedException {
		log.info("Match Operator begin merging matches!");
		List<MatchBet> betObjs = mergeMatches();
		log.info("Merged matches: " + betObjs.size());
		if (betObjs.size() > 0) {
			// The element sorted first by MatchBet's own ordering is the only candidate checked.
			Collections.sort(betObjs);
			String winPercent = GlobalConfig.getInstance().getGlobalParameter("Min Winning Percentage");
			double minWinPercentage = 0;
			if (winPercent != null) {
				minWinPercentage = Double.parseDouble(winPercent);
			} else {
				log.warn("No percentage data from config settings specified! Default - 0%!");
			}
			// Logging code:
			log.info("Merged matches: ");
			for (MatchBet bet : betObjs) {
				log.info(bet.toString() + " " + bet.getMatch().numAddons());
			}
			// End of Logging!
			if (betObjs.get(0).getPrize() >= betObjs.get(0).getStack() * minWinPercentage / 100) {
				log.info("Winner found - " + betObjs.get(0).toString());
				return betObjs.get(0);
			}
		}
		log.info("No winner found!");
		return null;
	}
	
	public League getLeague() {
		return league;
	}

	public void setLeague(League league) {
		this.league = league;
	}

	/**
	 * Each match is wrapped with its exchanger in all three roles. Grouping by getId then puts
	 * copies of the same match from different exchangers into one list.
	 */
	private List<MatchBet> mergeMatches() throws CloneNotSupportedException {
		Map<String, List<MatchBet>> shortList = new HashMap<String, List<MatchBet>>();
		for (Exchanger ex : matches.keySet()) {
			List<Match> curr = matches.get(ex);
			for (Match temp : curr) {
				if (shortList.containsKey(temp.getId())) {
					shortList.get(temp.getId()).add(new MatchBet(ex, ex, ex, temp));
				} else {
					ArrayList<MatchBet> list = new ArrayList<MatchBet>();
					list.add(new MatchBet(ex, ex, ex, temp));
					shortList.put(temp.getId(), list);
				}
			}
		}
		return convertMap(shortList);
	}
	
	/**
	 * For a list of n entries every ordered triple is tried, n³ candidates, so three exchangers
	 * give 27. Each id keeps only its first valid candidate after sorting; an id with none is
	 * dropped.
	 */
	private List<MatchBet> convertMap(Map<String, List<MatchBet>> map) throws CloneNotSupportedException {
		List<MatchBet> matches = new ArrayList<MatchBet>();
		for (String id : map.keySet()) {
			List<MatchBet> curr = map.get(id);
			List<MatchBet> temp = new ArrayList<MatchBet>();
			
			for (int i = 0; i < curr.size(); i++) {
				MatchBet currOne = curr.get(i);
				for (int j = 0; j < curr.size(); j++) {
					MatchBet currDraw = curr.get(j);
					for (int t = 0; t < curr.size(); t++) {
						MatchBet currTwo = curr.get(t);
						// A clone is built for each candidate so that setting draw and second odds
						// doesn't change the source matches used by later iterations.
						Match forCreation = (Match)currOne.getMatch().clone();
						forCreation.setDraw(currDraw.getMatch().getDraw());
						forCreation.setLimitDraw(currDraw.getMatch().getLimitDraw());
						// getExchangerDraw is used for both lookups. mergeMatches gave every role
						// the same exchanger, so it is the exchanger that supplied that entry.
						MatchAddon addonDraw = currDraw.getMatch().getAddonForExchanger(currDraw.getExchangerDraw().getName());
						if (addonDraw != null) {
							forCreation.attachAddon(currDraw.getExchangerDraw().getName(), addonDraw);
						}
						forCreation.setSecond(currTwo.getMatch().getSecond());
						forCreation.setLimitTwo(currTwo.getMatch().getLimitTwo());
						MatchAddon addonSec = currTwo.getMatch().getAddonForExchanger(currTwo.getExchangerDraw().getName());
						if (addonSec != null) {
							forCreation.attachAddon(currTwo.getExchangerDraw().getName(), addonSec);
						}
						MatchBet tempBet = new MatchBet(currOne.getExchangerOne(), currDraw.getExchangerDraw(), currTwo.getExchangerTwo(), forCreation);
						tempBet.init();
						if (tempBet.isValid()) {
							temp.add(tempBet);
						}
					}
				}
			}
			if (temp.size() > 0) {
				Collections.sort(temp);
				matches.add(temp.get(0));
			}
		}
		return matches;
	}

}
