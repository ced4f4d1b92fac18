/*
 * Repeats GlobalManager cycles on a fresh thread each time until the manager is stopped: start,
 * join, then pause in two 10-second sleeps with a GC request between them. An interrupt during the
 * join or the first sleep ends the loop. An interrupt during the second sleep is logged and the
 * loop continues.
 */
package com.lanrivio.better.concurrency;

import com.lanrivio.better.util.logging.LogManager;

import org.apache.log4j.Logger;

public class Starter implements Runnable {

	private GlobalManager globalManager;
	private Logger log = LogManager.getSystemLoggerInstance();

	public Starter(GlobalManager globalManager) {
		this.globalManager = globalManager;
	}

	@Override
	public void run() {
		while (!this.globalManager.isStopped()) {
			Thread manager = new Thread(this.globalManager);
			try {
				manager.start();
				manager.join();
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
				return;
			}
			System.gc();

			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				log.error(e.getMessage(), e);
			}
		}

	}
}
