/*
 * Renames each selected file in turn, opening one dialog per file with the current name as the
 * default and passing the accepted name to the explorer's renameFile.
 */
package com.calvetro.fileExplorerBasic.actions;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;

import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;

public class FileExplorerRenameAction {

	private FileExplorerBasic fileExplorer;

	@Inject
	public FileExplorerRenameAction(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}
	
	public void dispose() {
	}

	@Execute
	public void run() {

		final IStructuredSelection selection = fileExplorer.getSelection();
		// The cast expects every selected element to be a File; any other element type raises
		// ClassCastException.
		for ( final File file : (Iterable<File>) selection ) {
			renameFile( file );
		}
	}

	private void renameFile( final File fInput ) {
		
		// Parent directory that the validator joins with the typed name to form the candidate
		// path.
		final String path = fInput.getParent();
		
		/* Ask for new file name, with current file name as default */
		final InputDialog dialog = new InputDialog(fileExplorer.getShell(), "Rename file",
				"Enter new name", fInput.getName(), new IInputValidator() {
			@Override
			public String isValid( final String newText ) {
				
				/* Chosen file exists */
				File newFile = new File( path + File.separator + newText );
				// Keeping the current name is accepted; otherwise the file would be reported as
				// already existing.
				if ( newFile.equals( fInput ) ) {
					return null;
				}
				if ( newFile.exists() ) {
					return "File already exists";
				}

				return null;
			}
		});

		/* Rename file */
		if ( dialog.open() == Window.OK ) {
			final String newName = dialog.getValue();
			fileExplorer.renameFile( fInput, newName );
		}
	}
}
