/*
 * Collects matches from Betfair and Betdaq for every league in LeaguesHolder. It fills in EUR as
 * the global currency when none is set and gives both exchangers a max stack of 100. It loads
 * their configuration and ends the program if either load fails. Then it parses each league's site
 * once per exchanger. main prints every match found.
 */
package com.lanrivio.better.executor;

import com.lanrivio.better.exceptions.LoadingConfDataException;
import com.lanrivio.better.models.GlobalConfig;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.LeaguesHolder;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.models.exchangers.Betdaq;
import com.lanrivio.better.models.exchangers.Betfair;

import java.util.ArrayList;
import java.util.List;

public class StartSearchForMatches {

	public static List<Match> findMatches() {

		GlobalConfig config = GlobalConfig.getInstance();

		if (config.getGlobalParameter("Global currency") == null) {
			config.setGlobalParameter("Global currency", "EUR");
		}

		Betfair bf = new Betfair();

		bf.setMaxStack(100);

		Betdaq bq = new Betdaq();

		bq.setMaxStack(100);
		
		try {
			bf.loadConfiguration();
			bq.loadConfiguration();
		} catch (LoadingConfDataException e) {
			e.printStackTrace();
			System.exit(0);
		}

		// init leagues

		League[] leagues = new League[LeaguesHolder.getLeagues().size()];
		LeaguesHolder.getLeagues().toArray(leagues);

		List<Match> result = new ArrayList<Match>();

		// Each league gets one Site per exchanger. Their counts are printed, and Betfair matches
		// are added before Betdaq ones.
		for (League league : leagues) {
			
			Site siteBd = new Site(bq, league);
			Site siteBf = new Site(bf, league);
			
			List<Match> bdMatches = siteBd.getParsedData();
			List<Match> bfMatches = siteBf.getParsedData();
			
			
			System.out.println(bdMatches.size());
			System.out.println(bfMatches.size());
			
			result.addAll(bfMatches);
			result.addAll(bdMatches);

		}

		return result;
	}

	public static void main(String[] args) {
		List<Match> matches = findMatches();
		for (Match match : matches) {
			System.out.println(match.getMatchInfo());
		}
	}
}
