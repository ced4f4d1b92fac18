/*
 * Fetches one Site's parsed match list on its own thread, then meets the other checkers and their
 * SearchManager at a shared barrier. A null Site stands for an exchanger that was not logged in.
 * In that case the thread only awaits the barrier, so the party count is still met.
 */
package com.lanrivio.better.concurrency;

import com.lanrivio.better.exceptions.MissingCalculationDataException;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.logging.LogManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * Multi thread manager to download the match list for a league
 */
public class MatchChecker implements Runnable {
	private Site site = null;
	private CyclicBarrier barrier = null;
	private List<Match> matches = null;
	private Logger log = null;

	public MatchChecker(Site site, CyclicBarrier barrier) {
		this.site = site;
		this.barrier = barrier;

		// Uses the exchanger's own logger when a site exists and the system logger otherwise.
		if (site != null) {
			this.log = site.getExchanger().getLogger();
		} else {
			this.log = LogManager.getSystemLoggerInstance();
		}
	}

	/**
	 * There are three outcomes: the parsed list; a new empty list for an absent site; or a throw
	 * for a present site whose parse failed or has not completed.
	 */
	public List<Match> getMatches() throws MissingCalculationDataException {

		if (matches == null) {
			if (site == null) {
				return new LinkedList<Match>();
			} else {
				throw new MissingCalculationDataException(
						"Missing mathes for site " + site.getLeague());

			}
		}
		return this.matches;
	}

	@Override
	public void run() {
		if (site == null) {
			try {
				barrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				log.error("Problems with checker threads! Interruption!", e);
			} catch (BrokenBarrierException e) {
				log.error(
						"Broken barrier for checker - "
								+ Thread.currentThread().getName(), e);
			} catch (TimeoutException e) {
				log.info("Login thread:" + Thread.currentThread().getName()
						+ " timeouted interrupting the Login");
			}
			return;
		}
		try {
			// An exception leaves matches null, so getMatches throws later.
			this.matches = site.getParsedData();
		} catch (Exception e) {
			log.error("Problems parsing data!", e);
		}

		try {
			barrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("Problems with checker threads! Interruption!", e);
		} catch (BrokenBarrierException e) {
			log.error(
					"Broken barrier for Checker - "
							+ Thread.currentThread().getName(), e);
		} catch (TimeoutException e) {
			log.info("Checker timeouted");
		}
	}
}
