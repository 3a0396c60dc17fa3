/*
 * Lets the user pick a workspace directory, pre-filled from the stored preference or the home
 * folder, and optionally stores that choice. prefWorkspace is the shared state: createDialogArea
 * seeds it, browseWorkspace and okPressed overwrite it, and getWorkspace wraps it in a File for
 * the caller. When "Remember settings" is checked, okPressed writes the value under the workspace
 * key and saves the preferences before closing.
 */
package com.calvetro.fileExplorerBasic.dialogs;

import com.calvetro.commons.SharedImages;
import com.calvetro.users.UserManager;

import java.io.File;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WorkspaceDialog extends TitleAreaDialog {

	/**
	 * Key under which the workspace path is read from and written to the user's preferences.
	 */
	public final String WORKSPACE_PREF_KEY = "workspace";
	
	private Text textWorkspace;
	private Button buttonWorkspace;
	private Button buttonRemember;
	/**
	 * The user's home folder: the workspace offered when none is stored.
	 */
	private File fileWorkspace = new File(System.getProperty("user.home"));
	/**
	 * Current workspace path; it stays null until createDialogArea runs, and getWorkspace needs it
	 * set.
	 */
	String prefWorkspace;
	UserManager userManager;
	

	public WorkspaceDialog(Shell parentShell, UserManager userManager) {
		super(parentShell);
		this.userManager=userManager;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Select workspace");
		setMessage("Select a workspace directory to manage your project files");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayout(new GridLayout());

		Composite composite = new Composite(compositeParent, SWT.NONE);
		// Label, text and Browse button fill the three columns; the checkbox below spans all
		// three.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData layoutData;
		
		Label labelWorkspace = new Label(composite, SWT.NONE);
		labelWorkspace.setText("Select workspace:");
		labelWorkspace.setLayoutData(layoutData = new GridData());
		textWorkspace = new Text(composite, SWT.BORDER | SWT.SINGLE);
		prefWorkspace= userManager.get(WORKSPACE_PREF_KEY, "");
		
		// Fall back to the user's home directory when no workspace is stored
		if(prefWorkspace.isEmpty()){
			prefWorkspace=fileWorkspace.getAbsolutePath();			
		}		
		textWorkspace.setText(prefWorkspace);
		textWorkspace.setLayoutData(layoutData = new GridData(GridData.FILL_HORIZONTAL));
		
		buttonWorkspace = new Button(composite, SWT.PUSH);
		buttonWorkspace.setText("Browse");
		buttonWorkspace.setImage(SharedImages.FOLDER);
		buttonWorkspace.setLayoutData(layoutData = new GridData());
		
		buttonRemember = new Button(composite, SWT.CHECK);
		buttonRemember.setText("Remember settings");
		// Checked by default, so a plain OK persists the choice.
		buttonRemember.setSelection(true);
		layoutData = new GridData();
		layoutData.horizontalSpan = 3;
		buttonRemember.setLayoutData(layoutData);

		addListeners();
		
		return compositeParent;
	}

	private void addListeners() {
		buttonWorkspace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Browsing only fills the field; no validation runs, and OK stays enabled
				// throughout.
				browseWorkspace();
			}
		});
	}

	@Override
	protected void okPressed() {
		// The field is read here, so typed text wins over an earlier Browse result: browse to
		// "/a", then edit the field to "/b", and "/b" is kept.
		String directory = textWorkspace.getText();
		if (directory == null) {
			return;
		}
		prefWorkspace = directory;
		// Unchecked, the value is still returned by getWorkspace but is not saved for later
		// sessions.
		if (buttonRemember.getSelection()) {
			userManager.put(WORKSPACE_PREF_KEY, prefWorkspace);
			userManager.savePreferences();
		}
		super.okPressed();
	}

	private void browseWorkspace() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SINGLE);
		// createDialogArea always sets prefWorkspace before Browse can be clicked, so the
		// home-folder branch applies only if it is still null.
		if (prefWorkspace != null) {
			dialog.setFilterPath(prefWorkspace);
		} else {
			dialog.setFilterPath(fileWorkspace.getAbsolutePath());
		}
		String res = dialog.open();
		// Cancel leaves both the field and prefWorkspace unchanged.
		if (res == null) {
			return;
		}
		// Updating prefWorkspace as well as the field keeps the chooser's next starting folder in
		// step with the last pick.
		prefWorkspace = res;
		textWorkspace.setText(res);
	}

	public File getWorkspace() {
		// Builds a new File on each call from the last value stored in prefWorkspace.
		return new File(prefWorkspace);
	}
}
