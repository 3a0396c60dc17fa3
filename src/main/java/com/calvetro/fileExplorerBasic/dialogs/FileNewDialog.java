/*
 * Collects a parent folder and a file name for a new file and passes both to the file explorer's
 * createNewFile when OK is pressed. The dialog area lays out two rows on a three-column grid. It
 * pre-fills the parent from the constructor argument and the name with a ".txt" suffix. OK starts
 * disabled in create and is re-enabled by validate, which runs after each edit of the name and
 * after each Browse click. A name passes when it is non-empty, and the parent must be an existing
 * directory.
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

public class FileNewDialog extends TitleAreaDialog {

	/**
	 * Receives the create request in okPressed; this dialog only inspects the parent path and
	 * never creates anything itself.
	 */
	private FileExplorerBasic fileExplorer;
	private Text textParent;
	private Text textFile;
	private Button buttonParent;
	/**
	 * Initial parent path; null leaves the parent field empty, so validateParent fails until the
	 * field holds a directory path.
	 */
	private String parentDirectory;

	public FileNewDialog(Shell parentShell, FileExplorerBasic fileExplorer, String parentDirectory) {
		super(parentShell);
		this.fileExplorer = fileExplorer;
		this.parentDirectory = parentDirectory;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);

		Composite compositeArea = new Composite(composite, SWT.NONE);
		// Three columns hold the label, the text and the Browse button; the file-name row spans
		// its text over the last two so both text fields line up.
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
		labelFile.setText("File name:");
		layoutData = new GridData();
		labelFile.setLayoutData(layoutData);
		textFile = new Text(compositeArea, SWT.BORDER | SWT.SINGLE);
		// Default suffix; with the caret then moved to offset 0, typing "notes" yields
		// "notes.txt".
		textFile.setText(".txt");
		// Place the cursor before the default extension
		textFile.setSelection(0);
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
				// Validation must follow browsing because selectParent changes only the parent
				// field, and that field has no listener of its own.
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
		setTitle("New File");
		setMessage("Create a new file");
		// Buttons exist only after super.create(), so OK is disabled here. The ".txt" default was
		// set before listeners were attached, so OK stays off until the name is edited or Browse
		// is used, even with a valid parent.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// The texts are read before super.okPressed closes the dialog and disposes the widgets.
		fileExplorer.createNewFile(textParent.getText(), textFile.getText());
		super.okPressed();
	}

	private boolean validate() {
		// Disabling first means every early return leaves OK off. For example, name "a.txt" with a
		// parent that is not a directory returns false at validateParent with OK still disabled.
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
		// Only emptiness is checked, so the bare default ".txt" passes.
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
		// isDirectory is false both for a missing path and for an existing regular file.
		if (!parent.isDirectory()) {
			return false;
		}
		return true;
	}

	private void selectParent() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SINGLE);
		// The chooser starts at the stored "workspace" preference rather than at the parent
		// field's current text.
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", ""));
		String res = dialog.open();
		// Cancel returns null and leaves the parent field as it was.
		if (res == null) {
			return;
		}
		textParent.setText(res);
	}
}
