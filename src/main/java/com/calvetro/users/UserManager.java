package com.calvetro.users;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The user's settings, kept in the Java preferences store of the user running the program
 *
 */
public class UserManager {

	/**
	 * Every instance uses this same node, so PreferenceManager and injected instances see the same
	 * values.
	 */
	private Preferences preferences = Preferences.userRoot().node("com/calvetro/users");

	public String get(String key, String defaultValue) {
		return preferences.get(key, defaultValue);
	}

	public void put(String key, String value) {
		preferences.put(key, value);
	}

	/**
	 * Writes the settings to the store at once.
	 */
	public void savePreferences() {
		try {
			// Pushes put values to the backing store now instead of whenever the store chooses.
			preferences.flush();
		} catch (BackingStoreException e) {
			// A failed flush is only printed; the values stay in memory.
			e.printStackTrace();
		}
	}
}
