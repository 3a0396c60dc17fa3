/*
 * Command handler that stores the current selection through setCopyItems as the copy handler does,
 * then sets the cut flag and passes the selected files to setSelectedFilesCut.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

public class FileExplorerCutAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerCutAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}

	@Execute
	public void run() {
		fileExplorer.setCopyItems(fileExplorer.getSelection());
		fileExplorer.setCut(true);
		fileExplorer.setSelectedFilesCut(fileExplorer.getSelectedFiles());
	}
}
