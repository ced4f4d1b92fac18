/*
 * Runs one betting cycle in three phases: login, search and bet. Each phase starts its workers on
 * fresh threads and meets them at a CyclicBarrier sized for the workers plus this thread. The
 * login results decide which exchangers get a Site per league. Each SearchManager then leaves a
 * per-league MatchBet, calculateWinner reduces those to one, and its three signs are bet through
 * betting-mode LoginManagers. The volatile stopThread flag is checked between phases, so a stop
 * request ends the cycle at the next checkpoint rather than mid-phase.
 */
package com.lanrivio.better.concurrency;

import com.lanrivio.better.exceptions.MissingCalculationDataException;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.League;
import com.lanrivio.better.models.LeaguesHolder;
import com.lanrivio.better.models.MatchBet;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.logging.LogManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Runs one full cycle. It logs in to the four exchangers in parallel, then searches every
 * registered league in parallel, then picks one global winner from the per-league winners and
 * places its three bets in parallel.
 */
public class GlobalManager implements Runnable {

	/**
	 * Used both as the loop start index and as the index of the winner in the sorted list.
	 */
	private final static int FIRST = 0;

	private Exchanger exchanger1 = null;
	private Exchanger exchanger2 = null;
	private Exchanger exchanger3 = null;
	private Exchanger exchanger4 = null;
	private Logger log = LogManager.getSystemLoggerInstance();

	/**
	 * Volatile so that a stopThread() call made from another thread is seen by run() and by
	 * Starter's loop without locking.
	 */
	private volatile boolean stopThread = false;

	public GlobalManager(Exchanger site1, Exchanger site2, Exchanger site3,
			Exchanger site4) {
		this.exchanger1 = site1;
		this.exchanger2 = site2;
		this.exchanger3 = site3;
		this.exchanger4 = site4;

		this.stopThread = false;
	}

	@Override
	public void run() {
		log.info("-------------- Start Surebetter Steps -----------------");
		// Five parties: the four login threads plus this thread. A timeout on any await breaks the
		// barrier for all the others.
		CyclicBarrier accountInfoBarrier = new CyclicBarrier(5);
		LoginManager manager1 = new LoginManager(exchanger1, accountInfoBarrier);
		LoginManager manager2 = new LoginManager(exchanger2, accountInfoBarrier);
		LoginManager manager3 = new LoginManager(exchanger3, accountInfoBarrier);
		LoginManager manager4 = new LoginManager(exchanger4, accountInfoBarrier);

		// Login at 4 sites. Get account info
		if (this.stopThread) {
			return;
		}
		long startTime = System.currentTimeMillis();
		new Thread(manager1, exchanger1.getName()).start();
		new Thread(manager2, exchanger2.getName()).start();
		new Thread(manager3, exchanger3.getName()).start();
		new Thread(manager4, exchanger4.getName()).start();

		// Exceptions here are only logged, so the cycle goes on with whatever login state the
		// managers hold now. A manager that has not finished still reports isLoginFailed() as
		// false.
		try {
			accountInfoBarrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		} catch (BrokenBarrierException e) {
			log.error(e.getMessage(), e);
		} catch (TimeoutException e) {
			log.info("Global thread timeouted interrupting the search");
		}
		log.info("Login threads finished in "
				+ ((System.currentTimeMillis()) - startTime)
				+ " milliseconds");

		if (this.stopThread) {
			return;
		}

		// Copies the registered leagues into an array, so the same count sizes the barrier, the
		// searcher array and the loop.
		League[] leagues = new League[LeaguesHolder.getLeagues().size()];
		LeaguesHolder.getLeagues().toArray(leagues);
		if (leagues == null) {
			throw new RuntimeException("No leagues are registered!");
		}

		// One party per league searcher plus this thread. With zero leagues the barrier has one
		// party, await returns at once, the winners list stays empty and the no-winner branch
		// runs.
		CyclicBarrier searchBarrier = new CyclicBarrier(1 + leagues.length);
		SearchManager[] searchers = new SearchManager[leagues.length];
		// When all four logins failed, searching and betting are skipped and run simply returns.
		boolean allLoginsFailed = manager1.isLoginFailed()
				&& manager2.isLoginFailed() && manager3.isLoginFailed()
				&& manager4.isLoginFailed();

		if (!this.stopThread && !allLoginsFailed) {

			// Each league gets a Site only for exchangers whose login succeeded. The others are
			// passed as null, which SearchManager and MatchChecker treat as absent.
			for (int i = FIRST; i < leagues.length; i++) {
				Site site1 = null;
				if (!manager1.isLoginFailed()) {
					site1 = new Site(exchanger1, leagues[i]);
				}

				Site site2 = null;
				if (!manager2.isLoginFailed()) {
					site2 = new Site(exchanger2, leagues[i]);
				}

				Site site3 = null;
				if (!manager3.isLoginFailed()) {
					site3 = new Site(exchanger3, leagues[i]);
				}

				Site site4 = null;
				if (!manager4.isLoginFailed()) {
					site4 = new Site(exchanger4, leagues[i]);
				}

				searchers[i] = new SearchManager(site1, site2, site3, site4,
						searchBarrier);
				new Thread(searchers[i], leagues[i].getName()).start();

			}

			try {
				// return is not important we calculate it with
				// getters
				searchBarrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
				log.info("Searchers Finished!");
			} catch (InterruptedException e) {
				log.error("Problems with Global Manager threads! Interruption!",
						e);
			} catch (BrokenBarrierException e) {
				log.error("Global thread serchers barrier broken!", e);
			} catch (TimeoutException e) {
				log.error("Global thread timeouted on searchers!", e);
			}

			if (this.stopThread) {
				return;
			}

			// A league whose getWinner throws is left out. For example, 3 leagues with one lacking
			// a winner give a list of 2.
			List<MatchBet> winners = new LinkedList<MatchBet>();
			for (SearchManager currentSearcher : searchers) {
				try {
					winners.add(currentSearcher.getWinner());
				} catch (MissingCalculationDataException e) {
					log.error("Missing winner for "
							+ currentSearcher.getLeagueName(), e);
				}
			}

			MatchBet winner = this.calculateWinner(winners);

			if (winner != null) {
				log.info("\n------------------Global Winner-----------------------\n"
						+ winner.toString());

				if (this.stopThread) {
					return;
				}

				// One betting thread per sign, on the exchanger chosen for it, plus this thread.
				CyclicBarrier betBarrier = new CyclicBarrier(4);
				// Each betting thread targets the exchanger the MatchBet chose for that sign, with
				// the stake for that sign and the shared prize.
				League league = winner.getMatch().getLeague();
				new Thread(new LoginManager(new Site(winner.getExchangerOne(), league),
						winner.getMatch(), MatchSigns.FIRST, winner.getSumOnOne(),
						winner.getPrize(), betBarrier), winner.getExchangerOne().getName()).start();
				new Thread(new LoginManager(new Site(winner.getExchangerDraw(), league),
						winner.getMatch(), MatchSigns.DRAW, winner.getSumOnDraw(),
						winner.getPrize(), betBarrier), winner.getExchangerDraw().getName()).start();
				new Thread(new LoginManager(new Site(winner.getExchangerTwo(), league),
						winner.getMatch(), MatchSigns.SECOND, winner.getSumOnTwo(),
						winner.getPrize(), betBarrier), winner.getExchangerTwo().getName()).start();

				try {
					betBarrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
					log.info("Betting threads finished for " + winner.getMatch().getId());
				} catch (InterruptedException e) {
					log.error("Problems with Global Manager threads! Interruption!", e);
				} catch (BrokenBarrierException e) {
					log.error("Global thread bets barrier broken!", e);
				} catch (TimeoutException e) {
					log.error("Global thread timeouted on bets!", e);
				}
			} else {
				log.info("\n------------------NO Global Winner-----------------------\n");
			}
		}
	}

	/**
	 * Sorts the caller's list in place by MatchBet's natural ordering and returns its first
	 * element. The result is null for an empty list.
	 */
	public MatchBet calculateWinner(List<MatchBet> winners) {
		Collections.sort(winners);
		MatchBet winner = null;
		if (winners.size() > 0) {
			winner = winners.get(FIRST);
		}
		return winner;

	}

	/**
	 * Only sets the flag. Threads already running finish their current phase, and run() returns at
	 * its next check.
	 */
	public void stopThread() {
		this.stopThread = true;
	}

	/**
	 * @return the stopThread
	 */
	public boolean isStopped() {
		return stopThread;
	}
}
