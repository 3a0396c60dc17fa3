/*
 * Command handler that opens the workspace dialog with the user manager and, when it is confirmed
 * with a chosen folder, points the file explorer at that folder.
 */
package com.calvetro.fileExplorer.handler;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.fileExplorerBasic.dialogs.WorkspaceDialog;
import com.calvetro.users.UserManager;

import java.io.File;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the workspace dialog and applies the chosen workspace to the file explorer
 *
 */
public class ConfigFileBrowserHandler {
	@Execute
	void execute(Shell shell, UserManager userPreferences,@Optional FileExplorerBasic explorer) {
		WorkspaceDialog dialog = new WorkspaceDialog(shell, userPreferences);
		int open = dialog.open();
		if(open == IDialogConstants.OK_ID){
			File workspace = dialog.getWorkspace();
			// A cancel or a null workspace leaves the explorer unchanged, and because the explorer
			// is optional, a chosen workspace is not applied when none is in the context.
			if(workspace != null){
				if(explorer!=null)
					explorer.setWorkspace(workspace);
			}
		}
	}
}
