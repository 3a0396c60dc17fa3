/*
 * Pastes by scheduling a PasteFilesJob named "Paste" for the injected explorer, so the paste runs
 * as a platform Job rather than inside the handler.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.fileExplorerBasic.jobs.PasteFilesJob;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

public class FileExplorerPasteAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerPasteAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}	

	@Execute
	public void run() {		
		PasteFilesJob job = new PasteFilesJob("Paste", fileExplorer);
		// Marks the job as user-initiated, which lets the platform show its progress.
		job.setUser(true);
		job.schedule();
	}
}
