/*
 * Asks the user to confirm, then deletes the explorer's selected files by calling deleteNodes on
 * the UI thread through UISynchronize.syncExec. The no-argument run looks up UISynchronize in the
 * part's context, so callers without injection can still delete.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;

import javax.inject.Inject;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;

public class FileExplorerDeleteAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerDeleteAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}

	@Execute
	public void run(UISynchronize sync) {
		boolean res = MessageDialog.openConfirm(fileExplorer.getShell(), "Delete files", "Delete selected files?");
		if (!res) {
			return;
		}

		final File selectedFiles[] = fileExplorer.getSelectedFiles();
		// With a null array, deleteNodes is never called and nothing is queued on the UI thread.
		if (selectedFiles != null) {

			sync.syncExec(new Runnable() {

				@Override
				public void run() {
					try {
						// syncExec blocks until this runnable has finished, so the deletion is
						// complete when run returns.
						fileExplorer.deleteNodes(selectedFiles, new NullProgressMonitor());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void run() {
		UISynchronize sync = fileExplorer.getMPart().getContext().get(UISynchronize.class);
		run(sync);
	}
}
