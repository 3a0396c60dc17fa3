/*
 * Bundle activator whose start and stop callbacks both do nothing, so the bundle has no lifecycle
 * work.
 */
package com.calvetro.fileExplorer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * File browser Bundle
 *
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}

}
