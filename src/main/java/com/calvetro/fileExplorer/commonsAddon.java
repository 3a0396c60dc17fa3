/*
 * Application add-on whose init method runs after injection with the application model and
 * context, and does nothing.
 */
package com.calvetro.fileExplorer;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

public class commonsAddon {
	@PostConstruct
	public void init(MApplication app, IEclipseContext context) {
	}
}
