package com.calvetro.fileExplorerBasic.jobs;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.e4.ui.di.UISynchronize;

public class PasteFilesJob extends Job {

	private FileExplorerBasic fileExplorer;

	public PasteFilesJob(String name, FileExplorerBasic fileExplorer) {
		super(name);

		final UISynchronize sync = fileExplorer.getMPart().getContext()
				.get(UISynchronize.class);
		this.fileExplorer = fileExplorer;
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done() may run on a worker thread, so the cut cleanup is posted to the UI thread
				// through the part's UISynchronize.
				sync.asyncExec(new Runnable() {
					@Override
					public void run() {
						if (fileExplorer.getCut()) {
							File[] selectedFiles = fileExplorer
									.getSelectedFilesCut();
							if (selectedFiles != null && event.getResult().isOK()) {
								try {
									// Only a paste that copied every item deletes the cut sources.
									fileExplorer.deleteNodes(selectedFiles,
											new NullProgressMonitor());
								} catch (InterruptedException e) {
									// an interrupted deletion is ignored
								}
							}
							// Cleared even when no files were recorded, so a later paste is
							// treated as a copy.
							fileExplorer.setCut(false);
						}
					}
				});

			}
		});

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// The job name is passed on to paste as its first argument.
		boolean pasted = fileExplorer.paste(super.getName(), monitor);
		monitor.done();

		// A paste that skipped or failed an item ends as cancelled, so a cut keeps its sources.
		return pasted ? Status.OK_STATUS : Status.CANCEL_STATUS;
	}

}
