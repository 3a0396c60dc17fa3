/*
 * Collects a parent folder and a folder name and passes both to the file explorer's
 * createNewFolder when OK is pressed. Two rows share a three-column grid, and the parent field is
 * pre-filled from the constructor argument while the name starts blank. create disables OK, and
 * validate re-enables it once the name is non-empty and the parent is an existing directory.
 * validate is called from two listeners: one on edits to the name, one after the Browse button.
 */
package com.calvetro.fileExplorerBasic.dialogs;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.PreferenceManager;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class FolderNewDialog extends TitleAreaDialog {

	private Text textParent;
	private Text textFile;
	private Button buttonParent;
	/**
	 * Initial parent path; null leaves the parent field empty, which keeps validateParent false
	 * until a directory path is present.
	 */
	private String parentDirectory;
	/**
	 * Target of the create request in okPressed; nothing here writes to disk.
	 */
	private FileExplorerBasic fileExplorer; 

	public FolderNewDialog(Shell parentShell, FileExplorerBasic fileExplorer, String parentDirectory) {
		super(parentShell);
		this.parentDirectory = parentDirectory;
		this.fileExplorer = fileExplorer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Composite compositeArea = new Composite(composite, SWT.NONE);
		// Label, text and Browse button take one column each, and the name text spans two columns
		// to align under the parent field and button.
		GridLayout layoutArea = new GridLayout(3, false);
		compositeArea.setLayout(layoutArea);
		compositeArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label labelParent = new Label(compositeArea, SWT.NONE);
		labelParent.setText("Parent folder:");
		GridData layoutData = new GridData();
		labelParent.setLayoutData(layoutData);
		textParent = new Text(compositeArea, SWT.BORDER | SWT.SINGLE);
		if (parentDirectory != null) {
			textParent.setText(parentDirectory);
		}
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 400;
		textParent.setLayoutData(layoutData);
		buttonParent = new Button(compositeArea, SWT.PUSH);
		buttonParent.setText("Browse");
		layoutData = new GridData();
		buttonParent.setLayoutData(layoutData);

		Label labelFile = new Label(compositeArea, SWT.NONE);
		labelFile.setText("Folder name:");
		layoutData = new GridData();
		labelFile.setLayoutData(layoutData);
		// Unlike the file variant, the name starts blank, so validateFile fails until something is
		// typed.
		textFile = new Text(compositeArea, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.widthHint = 400;
		layoutData.horizontalSpan = 2;
		textFile.setLayoutData(layoutData);
		textFile.setFocus();

		addListeners();
		
		return composite;
	}

	private void addListeners() {
		buttonParent.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The parent field has no modify listener, so the new parent is only checked by
				// calling validate here.
				selectParent();
				validate();
			}
		});
		textFile.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}

	@Override
	public void create() {
		super.create();
		setTitle("New Folder");
		setMessage("Create new folder in workspace.");
		// Sets the window caption, which is separate from the title-area heading set above.
		getShell().setText("Create a new folder");
		// The button bar exists only after super.create(), which is why OK is disabled here and
		// not in createDialogArea.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// Reads both fields while the widgets still exist, before super.okPressed closes the
		// dialog.
		fileExplorer.createNewFolder(textParent.getText(), textFile.getText());
		super.okPressed();
	}

	private boolean validate() {
		// OK goes off first so each early return leaves it disabled; for example, name "docs" with
		// an empty parent fails at validateParent.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		if (!validateFile()) {
			return false;
		}
		if (!validateParent()) {
			return false;
		}
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		return true;
	}

	private boolean validateFile() {
		// Only an empty name is rejected; no other character checks are made.
		if (textFile.getText().isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean validateParent() {
		if (textParent.getText().isEmpty()) {
			return false;
		}
		File parent = new File(textParent.getText());
		// Fails for a nonexistent path as well as for a path that names a regular file.
		if (!parent.isDirectory()) {
			return false;
		}
		return true;
	}

	private void selectParent() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SINGLE);
		// The chooser opens at the stored "workspace" preference, not at the parent field's
		// current text.
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", ""));
		String res = dialog.open();
		// Null means the chooser was cancelled; the field keeps its old value.
		if (res == null) {
			return;
		}
		textParent.setText(res);
	}
}
