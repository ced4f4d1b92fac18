/*
 * Finds the best MatchBet for one league by starting one MatchChecker per exchanger and combining
 * their match lists. run() waits for the checkers on a five-party barrier and maps each present
 * exchanger to its matches. It then passes that map and the league to MatchOperator.selectWinner.
 * The result stays in winner for GlobalManager to read through getWinner after the outer barrier
 * trips.
 */
package com.lanrivio.better.concurrency;

import com.lanrivio.better.core.MatchOperator;
import com.lanrivio.better.exceptions.MissingCalculationDataException;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.logging.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class SearchManager implements Runnable {

	private Site site1 = null;
	private Site site2 = null;
	private Site site3 = null;
	private Site site4 = null;
	private CyclicBarrier barrier = null;
	/**
	 * Null until selectWinner returns a bet. It is read by another thread after the outer barrier.
	 */
	private MatchBet winner = null;
	private League league = null;
	private Logger log = null;

	public SearchManager(Site site1, Site site2, Site site3, Site site4,
			CyclicBarrier barrier) {
		this.site1 = site1;
		this.site2 = site2;
		this.site3 = site3;
		this.site4 = site4;
		this.barrier = barrier;

		this.log = LogManager.getSystemLoggerInstance();

		// The league is taken from the first non-null site. GlobalManager builds all four sites
		// from the same league and creates searchers only when at least one login succeeded.
		if (site1 != null) {
			this.league = site1.getLeague();
		} else if (site2 != null) {
			this.league = site2.getLeague();
		} else if (site3 != null) {
			this.league = site3.getLeague();
		} else if (site4 != null) {
			this.league = site4.getLeague();
		}
	}

	/**
	 * Main method invoking all the operations for Searcher manager
	 */
	@Override
	public void run() {

		// Four checkers plus this thread. Checkers with a null site still await, so the count is
		// reached.
		CyclicBarrier checkerBarrier = new CyclicBarrier(5);
		MatchChecker checker1 = new MatchChecker(site1, checkerBarrier);
		MatchChecker checker2 = new MatchChecker(site2, checkerBarrier);
		MatchChecker checker3 = new MatchChecker(site3, checkerBarrier);
		MatchChecker checker4 = new MatchChecker(site4, checkerBarrier);

		new Thread(checker1).start();
		new Thread(checker2).start();
		new Thread(checker3).start();
		new Thread(checker4).start();

		try {
			checkerBarrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
			this.log.info("All checkers finished for sercher "
					+ this.getLeagueName());
		} catch (InterruptedException e1) {
			this.log.error("Problems with SearchManager threads!", e1);
		} catch (BrokenBarrierException e1) {
			this.log.error("Problems with SearchManager threads!", e1);
		} catch (TimeoutException e) {
			this.log.error("Timeout on chechers for Searcher "
					+ Thread.currentThread().getName(), e);
		}

		// An entry is added only for each present site, so MatchOperator sees only logged-in
		// exchangers.
		HashMap<Exchanger, List<Match>> map = new HashMap<Exchanger, List<Match>>();
		// A throw from any checker's getMatches jumps to the catch below. One failed parse
		// therefore leaves the whole league without a winner, even when other lists exist.
		try {

			if (site1 != null) {
				Logger log1 = site1.getExchanger().getLogger();
				log1.info("\n" + site1.getExchanger().getName() + " found "
						+ checker1.getMatches().size()
						+ " matches for league " + this.site1.getLeague());
				for (Match m : checker1.getMatches()) {
					log1.info(m.toString());
				}
				map.put(site1.getExchanger(), checker1.getMatches());
			}

			if (site2 != null) {
				Logger log2 = site2.getExchanger().getLogger();
				log2.info("\n" + site2.getExchanger().getName() + " found "
						+ checker2.getMatches().size()
						+ " matches for league " + this.site2.getLeague());

				for (Match m : checker2.getMatches()) {
					log2.info(m.toString());
				}
				map.put(site2.getExchanger(), checker2.getMatches());
			}

			if (site3 != null) {
				Logger log3 = site3.getExchanger().getLogger();
				log3.info("\n" + site3.getExchanger().getName() + " found "
						+ checker3.getMatches().size()
						+ " matches for league " + this.site3.getLeague());

				for (Match m : checker3.getMatches()) {
					log3.info(m.toString());
				}
				map.put(site3.getExchanger(), checker3.getMatches());
			}

			if (site4 != null) {
				Logger log4 = site4.getExchanger().getLogger();
				log4.info("\n" + site4.getExchanger().getName() + " found "
						+ checker4.getMatches().size()
						+ " matches for league " + this.site4.getLeague());

				for (Match m : checker4.getMatches()) {
					log4.info(m.toString());
				}
				map.put(site4.getExchanger(), checker4.getMatches());
			}

			// selectWinner may throw CloneNotSupportedException; the catch below logs it and
			// winner stays null.
			MatchOperator operator = new MatchOperator(map, this.league);
			winner = operator.selectWinner();
			if (winner != null) {
				this.log.info("\n---------------------WINNER--------------------------\n"
						+ winner.toString());
			} else {
				this.log.info("No winner for league " + this.getLeagueName());
			}
		} catch (CloneNotSupportedException e) {
			this.log.error(
					"Problems with searcher threads! Clone Problems!", e);
		} catch (MissingCalculationDataException e) {
			this.log.error("Problems with searcher threads!", e);
		}

		// Reached on every path, including after caught exceptions, so GlobalManager's barrier
		// gets this party even for leagues without a winner.
		try {
			// return is not important we calculate it with getters
			barrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			this.log.error("Problems with searcher threads! Interruption!", e);
		} catch (BrokenBarrierException e) {
			this.log.error(
					"Broken barrier for Searcher - "
							+ Thread.currentThread().getName(), e);
		} catch (TimeoutException e) {
			this.log.error("Timeout on Searcher - "
					+ Thread.currentThread().getName(), e);
		}
	}

	/**
	 * Throws instead of returning null, so GlobalManager can catch it and skip this league.
	 */
	public MatchBet getWinner() throws MissingCalculationDataException {

		if (winner == null) {
			throw new MissingCalculationDataException(
					"Missing winner for league " + this.getLeagueName());
		}

		return winner;
	}

	public String getLeagueName() {
		return this.league.getName();
	}
}
