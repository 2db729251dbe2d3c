/*
 * Loads the rule database in the background once, when the service first creates this singleton.
 * The constructor marks loading as unfinished, both here and on ApplicationEx, and starts a thread
 * running loadRules. loadRules sets both flags to true only after loadrulstring returns, so
 * callers should poll isDBLoadingFinished before using getCacheDatabase.
 */
package com.dalrotor.removal.for_.android.manager;

import android.util.Log;

import com.fentedex.util.RuleDatabaseLoader;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.service.fentedexService;

public class CacheDbManager {

	private static CacheDbManager instance = null;

	private fentedexService service;

	/**
	 * Volatile so a value written by the loader thread is seen by threads calling
	 * isDBLoadingFinished.
	 */
	private volatile boolean dbLoadingFinished = true;
	private RuleDatabaseLoader cacheDatabase;
	private ApplicationEx app = null;

	private CacheDbManager(final fentedexService s) {
		service = s;
		app = (ApplicationEx) service.getApplication();
		dbLoadingFinished = false;
		app.setDBLoadingFinished(false);
		cacheDatabase = new RuleDatabaseLoader();

		new Thread(new Runnable() { // 新建线程

			@Override
			public void run() {
				loadRules();
			}
		}).start();
	}

	private void loadRules() {
		try {
			dbLoadingFinished = false;
			cacheDatabase.loadrulstring(service);
			dbLoadingFinished = true;
			app.setDBLoadingFinished(true);
		} catch (Exception ex) {
			Log.e("CacheDbManager", "Failed to load rule database", ex);
		}
	}

	public static CacheDbManager initInstance(fentedexService s) {
		if (instance != null) {
			return instance;
		}
		instance = new CacheDbManager(s);
		return instance;
	}

	public RuleDatabaseLoader getCacheDatabase() {
		return this.cacheDatabase;
	}

	public boolean isDBLoadingFinished() {
		return dbLoadingFinished;
	}

	/**
	 * Runs on the caller's thread rather than a new one, and blocks until loading ends.
	 */
	public void reloadCacheDb() {
		loadRules();
	}

	public void unregister() {
		instance = null;
	}
}
