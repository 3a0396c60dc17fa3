package com.calvetro.utils;

import com.calvetro.users.UserManager;

/**
 * The user's settings for code outside the e4 context: the same store as UserManager
 *
 */
public class PreferenceManager extends UserManager {

	private static PreferenceManager instance;

	/**
	 * Synchronized so two threads asking at once still get a single instance.
	 */
	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}
}
