package com.calvetro.fileExplorer;

import jakarta.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.widgets.Composite;

/**
 * The window's status line, drawn in its bottom trim; the parts of the window write to it through
 * IStatusLineManager.
 */
public class StatusLine {

	/**
	 * Runs once injection is done; parent is the bottom trim and window comes from the e4 context.
	 */
	@PostConstruct
	public void createControl(Composite parent, MWindow window) {
		StatusLineManager statusLineManager = new StatusLineManager();
		statusLineManager.createControl(parent);
		// Anything that asks the window context, or a context below it, for IStatusLineManager
		// gets this manager.
		window.getContext().set(IStatusLineManager.class, statusLineManager);
		// The window was laid out before its bottom trim held anything: lay it out again.
		parent.getDisplay().asyncExec(() -> parent.getShell().layout(true, true));
	}
}
