/*
 * Eclipse 4 command handler that passes the explorer's current selection to setCopyItems when
 * executed; the explorer arrives through constructor injection.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

public class FileExplorerCopyAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerCopyAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}

	@Execute
	public void run() {
		fileExplorer.setCopyItems(fileExplorer.getSelection());
	}
}
