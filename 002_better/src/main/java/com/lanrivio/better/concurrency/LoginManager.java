/*
 * Runs one exchanger session on its own thread in one of two modes chosen by the constructor: an
 * account refresh for the login phase, or placing one bet on one sign. Both modes log in, do their
 * work, push the account sum to the GUI through GuiConnector and log out. After that the thread
 * awaits the shared barrier, and the owner reads loginFailed and account through the getters. The
 * await sits outside the work try block, so the thread still arrives when login or betting throws.
 */
package com.lanrivio.better.concurrency;

import com.lanrivio.better.core.GuiConnector;
import com.lanrivio.better.core.GuiExchanger;
import com.lanrivio.better.exceptions.MissingCalculationDataException;
import com.lanrivio.better.models.Account;
import com.lanrivio.better.models.Exchanger;
import com.lanrivio.better.models.Match;
import com.lanrivio.better.models.MatchSigns;
import com.lanrivio.better.models.Site;
import com.lanrivio.better.util.CommonConstants;
import com.lanrivio.better.util.logging.LogManager;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

public class LoginManager implements Runnable {

	private Site site = null;
	private Match matchToBet = null;
	/**
	 * Selects the mode in run(); only the constructors set it.
	 */
	private boolean isBetting = false;
	private Account account = null;
	private CyclicBarrier barrier = null;
	private MatchSigns sign;
	private double sum;
	private double prize;
	private Logger log = null;
	private Exchanger exchanger = null;
	/**
	 * Stays false until a login is known to have failed, so a reader before run() ends sees
	 * success.
	 */
	private boolean loginFailed = false;
	private boolean threadFinished = false;

	public boolean isThreadFinished() {
		return threadFinished;
	}

	/**
	 * The account is set only after retrieveAccount, so a failed login or a failed bet leaves it
	 * null and this throws.
	 */
	public Account getAccount() throws MissingCalculationDataException {

		if (account == null) {
			throw new MissingCalculationDataException(
					"Missing account for site " + this.exchanger.toString());
		}

		return account;
	}

	/**
	 * Betting mode; the exchanger is taken from the site, so login and bet use the same exchanger.
	 */
	public LoginManager(Site site, Match matchToBet, MatchSigns sign,
			double sum, double prize, CyclicBarrier barrier) {

		this.site = site;
		this.matchToBet = matchToBet;
		this.isBetting = true;
		this.exchanger = site.getExchanger();
		this.log = LogManager.getSystemLoggerInstance();
		this.barrier = barrier;
		this.sign = sign;
		this.sum = sum;
		this.prize = prize;
	}

	/**
	 * Account mode; site and matchToBet stay null and are read only when isBetting is true.
	 */
	public LoginManager(Exchanger exchanger, CyclicBarrier barrier) {

		this.isBetting = false;
		this.exchanger = exchanger;
		this.log = LogManager.getSystemLoggerInstance();

		this.barrier = barrier;
	}

	/**
	 * Main method invoking all the operations for Login manager
	 */
	@Override
	public void run() {
		long loginStart = System.currentTimeMillis();
		boolean loggedIn = false;
		try {

			loggedIn = this.exchanger.login();
			if (loggedIn) {
				log.info("Login success for " + this.exchanger.getName());
				if (isBetting) {
					// The account refresh and GUI update follow only a bet reported as successful.
					// A failed bet still reaches logout.
					boolean success = this.exchanger.bet(site, matchToBet,
							sign, sum);
					if (success) {
						this.exchanger.retrieveAccount();
						account = this.exchanger.getAccount();
						// update GUI
						GuiExchanger guiExchanger = GuiConnector
								.getGuiExchanger(this.exchanger.getName());
						guiExchanger.setAccInfo("€" + account.getSum());
						GuiConnector.addMatchInfo(this.exchanger.getName(),
								matchToBet.getId(), this.prize, this.sum,
								matchToBet.getMatchDate());
					}
				} else {
					log.info("Retreaving acc info for exchanger: "
							+ exchanger.getName());
					this.exchanger.retrieveAccount();
					account = this.exchanger.getAccount();
					log.info("getting config for exchanger: "
							+ exchanger.getName());
					GuiExchanger guiExchanger = GuiConnector
							.getGuiExchanger(this.exchanger.getName());
					log.info("Got config for exchanger: "
							+ exchanger.getName());
					guiExchanger.setAccInfo("€" + account.getSum());

					log.info("GUI updated for exchanger: "
							+ exchanger.getName());
					log.info("Acc info retrieved for exchanger: "
							+ exchanger.getName());
				}

				// Reached in both modes after a successful login; its result is only logged. If an
				// earlier step throws, the catch below skips logout.
				boolean loggedOut = this.exchanger.logout();
				log.info("Logout Successfully for exchanger: "
						+ this.exchanger.getName() + ". - " + loggedOut);
			} else {
				log.warn("Login failed for " + this.exchanger.getName());
				// loginFailed is set when login returns false or throws, so GlobalManager builds no
				// sites for this exchanger.
				this.setLoginFailed(true);
			}
			this.threadFinished = true;
		} catch (Exception e) {
			// If login() itself threw, loggedIn is still false and the login is marked failed. If
			// the exception came after a successful login, loginFailed stays false and the
			// exchanger still counts as usable.
			this.setLoginFailed(!loggedIn);
			this.threadFinished = true;
			log.error("Problems during login!", e);
		}

		try {
			log.info("Login thread for " + this.exchanger.getName()
					+ " finished in "
					+ ((System.currentTimeMillis()) - loginStart)
					+ " milliseconds");
			// Awaited on every path so the barrier's party count is met. A timeout or broken
			// barrier is only logged.
			barrier.await(CommonConstants.BARRIER_SECONDS2WAIT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("Problems with login threads! Interruption!", e);
		} catch (BrokenBarrierException e) {
			log.error(
					"Broken barrier for Login - "
							+ Thread.currentThread().getName(), e);
		} catch (TimeoutException e) {
			log.error("Login thread:" + Thread.currentThread().getName()
					+ " timeouted interrupting the Login");
		}

	}

	/**
	 * @param loginFailed
	 *            the loginFailed to set
	 */
	private void setLoginFailed(boolean loginFailed) {
		this.loginFailed = loginFailed;
	}

	/**
	 * @return the loginFailed
	 */
	public boolean isLoginFailed() {
		return loginFailed;
	}

}
