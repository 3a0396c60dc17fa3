package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.fileExplorerBasic.dialogs.FolderNewDialog;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu handler that opens the new-folder dialog for the explorer part injected from the e4
 * context.
 */
public class FileExplorerNewFolderAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerNewFolderAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}

	@Execute
	public void run() {
		// The new folder goes into the selected folder, or the folder of the selected file.
		new FolderNewDialog(fileExplorer.getShell(), fileExplorer, fileExplorer.getSelectedPath()).open();
	}
}
