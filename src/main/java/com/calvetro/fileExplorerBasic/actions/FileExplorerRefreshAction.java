/*
 * Command handler that calls updateInput on the explorer, which is injected through a setter
 * method instead of the constructor.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;

public class FileExplorerRefreshAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public void setFileExplorer(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}
	
	@Execute
	public void run() {
		fileExplorer.updateInput();
	}
}
