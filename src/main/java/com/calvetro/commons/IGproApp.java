package com.calvetro.commons;

/**
 * Application wide helpers
 *
 */
public interface IGproApp {

	/**
	 * The e4 contribution URI of a class in a bundle: bundleclass://bundleId/class name
	 */
	static String getClassURI(String bundleId, Class<?> clazz) {
		// clazz.getName() is the binary name, so a nested class appears as Outer$Inner.
		return "bundleclass://" + bundleId + "/" + clazz.getName();
	}
}
