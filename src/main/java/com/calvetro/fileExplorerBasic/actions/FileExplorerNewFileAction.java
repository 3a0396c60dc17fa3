package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.fileExplorerBasic.dialogs.FileNewDialog;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Menu handler that opens the new-file dialog for the explorer part injected from the e4 context.
 */
public class FileExplorerNewFileAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerNewFileAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}

	@Execute
	public void run() {
		// The new file goes into the selected folder, or the folder of the selected file.
		new FileNewDialog(fileExplorer.getShell(), fileExplorer, fileExplorer.getSelectedPath()).open();
	}
}
