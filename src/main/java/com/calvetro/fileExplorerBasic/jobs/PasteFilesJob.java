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
							if (selectedFiles != null) {
								try {
									// Runs after every finish, including cancel or failure, so cut
									// sources are deleted even if the paste did not complete.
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
		fileExplorer.paste(super.getName(), monitor);
		monitor.done();

		return Status.OK_STATUS;
	}

}
