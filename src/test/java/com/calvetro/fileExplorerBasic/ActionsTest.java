/*
 * Runs each file action of the explorer against a real temporary workspace. A test builds files,
 * selects items, registers the dialog answer, runs the action, and then checks the disk and the
 * tree. Work that may finish after the action returns, such as paste and tree updates, is awaited
 * with waitUntil before the asserts. Delete and rename are asserted straight after run, so they
 * are expected to complete within it. The workspace, explorer and dialog helpers come from
 * ExplorerFixture.
 */
package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.fileExplorerBasic.actions.FileExplorerCopyAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerCutAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerDeleteAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerNewFileAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerNewFolderAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerPasteAction;
import com.calvetro.fileExplorerBasic.actions.FileExplorerRenameAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class ActionsTest extends ExplorerFixture {

	/**
	 * The tree's only top item is the workspace itself, so workspace children are reached through
	 * root().
	 */
	private TreeItem root() {
		return explorer.getFileViewer().getTree().getItem(0);
	}

	@Test
	public void newFileGoesIntoTheSelectedFilesFolderWithSpacesReplaced() throws Exception {
		File a = file("sub/a.txt", "x");
		openExplorer();
		// Selecting a file makes its folder the parent that the dialog shows in field 0.
		explorer.setSelection(new StructuredSelection(a));
		String[] parent = new String[1];
		answer(dialog -> {
			parent[0] = fields(dialog.getShell(), new ArrayList<>()).get(0).getText();
			// Field 1 is the name. For "my data (v1).txt" the test expects "my_data_v1.txt":
			// spaces become underscores and the parentheses are dropped.
			typeAndPress(1, "my data (v1).txt", "OK").accept(dialog);
		});

		new FileExplorerNewFileAction(explorer).run();

		assertEquals(a.getParent(), parent[0]);
		File created = new File(a.getParentFile(), "my_data_v1.txt");
		assertTrue(created.isFile());
		// The sub folder's item must list a.txt and the new file. The check waits because the tree
		// may update after run returns.
		waitUntil(() -> root().getItem(0).getItemCount() == 2);
		assertEquals(2, root().getItem(0).getItemCount());
	}

	@Test
	public void newFileKeepsOkDisabledForAnEmptyNameOrAParentThatIsNoFolder() throws Exception {
		File a = file("a.txt", "x");
		openExplorer();
		boolean[] enabled = new boolean[2];
		answer(dialog -> {
			// An empty name must keep OK disabled. Then a file's path as the parent, with a valid
			// name, must also keep OK disabled, because the parent has to be a folder.
			fields(dialog.getShell(), new ArrayList<>()).get(1).setText("");
			enabled[0] = button(dialog.getShell(), "OK").isEnabled();
			fields(dialog.getShell(), new ArrayList<>()).get(0).setText(a.getPath());
			fields(dialog.getShell(), new ArrayList<>()).get(1).setText("b.txt");
			enabled[1] = button(dialog.getShell(), "OK").isEnabled();
			press(dialog, "Cancel");
		});

		new FileExplorerNewFileAction(explorer).run();

		assertFalse(enabled[0]);
		assertFalse(enabled[1]);
		// After Cancel the workspace still holds only a.txt.
		assertEquals(1, workspace.list().length);
	}

	@Test
	public void anExistingFileNameAsksBeforeGoingOn() throws Exception {
		file("a.txt", "kept");
		openExplorer();
		answer(dialog -> press(dialog, "Cancel"));

		// createNewFile on an existing name opens a question. Answering Cancel makes it return
		// false, and the file keeps its old content.
		assertFalse(explorer.createNewFile(workspace.getPath(), "a.txt"));
		assertEquals("kept", Files.readString(new File(workspace, "a.txt").toPath()));
	}

	@Test
	public void newFolderIsCreatedAndAnExistingOneIsRefused() throws Exception {
		file("a.txt", "x");
		openExplorer();
		// Field 1 is the name, and "new folder" is expected to become "new_folder".
		answer(typeAndPress(1, "new folder", "OK"));
		new FileExplorerNewFolderAction(explorer).run();
		assertTrue(new File(workspace, "new_folder").isDirectory());
		waitUntil(() -> explorer.getFileViewer().testFindItem(new File(workspace, "new_folder")) != null);
		assertEquals("new_folder", ((TreeItem) explorer.getFileViewer().testFindItem(new File(workspace, "new_folder"))).getText());

		// Even when the message shown for an existing name is acknowledged with OK, the call
		// returns false and the folder is refused.
		answer(dialog -> press(dialog, "OK"));
		assertFalse(explorer.createNewFolder(workspace.getPath(), "new_folder"));
	}

	@Test
	public void copyAndPasteCopiesFilesAndFoldersIntoTheSelectedFolder() throws Exception {
		File a = file("a.txt", "x");
		File folder = file("folder/b.txt", "x").getParentFile();
		File target = new File(workspace, "target");
		target.mkdir();
		openExplorer();
		// Copy takes the whole selection: a file and a folder with content.
		explorer.setSelection(new StructuredSelection(new File[] { a, folder }));
		new FileExplorerCopyAction(explorer).run();
		explorer.setSelection(new StructuredSelection(target));

		new FileExplorerPasteAction(explorer).run();

		// The paste goes into the selected folder. Waiting on the deepest file covers the case
		// where the folder is copied last.
		waitUntil(() -> new File(target, "folder/b.txt").exists());
		assertTrue(new File(target, "a.txt").isFile());
		assertTrue(new File(target, "folder/b.txt").isFile());
		// Copy, unlike cut, leaves the source in place.
		assertTrue(a.exists());
	}

	@Test
	public void pastingAFileIntoItsOwnFolderAsksForANewName() throws Exception {
		File a = file("a.txt", "x");
		openExplorer();
		explorer.setSelection(new StructuredSelection(a));
		// The selection is still a.txt, so the paste target is its own folder. The name dialog's
		// first field proposes "Copy of a.txt", and OK accepts it.
		new FileExplorerCopyAction(explorer).run();
		String[] proposed = new String[1];
		answer(dialog -> {
			proposed[0] = fields(dialog.getShell(), new ArrayList<>()).get(0).getText();
			press(dialog, "OK");
		});

		new FileExplorerPasteAction(explorer).run();

		waitUntil(() -> new File(workspace, "Copy of a.txt").exists());
		assertEquals("Copy of a.txt", proposed[0]);
		assertTrue(new File(workspace, "Copy of a.txt").isFile());
	}

	@Test
	public void pastingWithNothingSelectedGoesIntoTheWorkspaceAndAsksBeforeReplacingAFile() throws Exception {
		File a = file("a.txt", "old");
		File copied = file("sub/a.txt", "new");
		openExplorer();
		explorer.setSelection(new StructuredSelection(copied));
		new FileExplorerCopyAction(explorer).run();
		// With an empty viewer selection the target is the workspace, where a.txt exists. After OK
		// the expected result is a new "Copy of a.txt" holding the copied "new" content, while the
		// existing a.txt keeps "old".
		explorer.getFileViewer().setSelection(StructuredSelection.EMPTY);
		answer(dialog -> press(dialog, "OK"));

		new FileExplorerPasteAction(explorer).run();

		waitUntil(() -> new File(workspace, "Copy of a.txt").exists());
		assertEquals("new", Files.readString(new File(workspace, "Copy of a.txt").toPath()));
		assertEquals("old", Files.readString(a.toPath()));
	}

	@Test
	public void aCutThatIsNotPastedKeepsItsSource() throws Exception {
		File a = file("a.txt", "x");
		openExplorer();
		explorer.setSelection(new StructuredSelection(a));
		new FileExplorerCutAction(explorer).run();
		// Pasting the cut file into its own folder opens a dialog. Cancel should move nothing.
		answer(dialog -> press(dialog, "Cancel"));

		new FileExplorerPasteAction(explorer).run();

		// The cut flag is expected to be cleared even though nothing moved.
		waitUntil(() -> !explorer.getCut());
		assertFalse(explorer.getCut());
		assertTrue(a.exists());
	}

	@Test
	public void cutAndPasteMovesTheItems() throws Exception {
		File a = file("a.txt", "x");
		File target = new File(workspace, "target");
		target.mkdir();
		openExplorer();
		explorer.setSelection(new StructuredSelection(a));
		new FileExplorerCutAction(explorer).run();
		explorer.setSelection(new StructuredSelection(target));

		new FileExplorerPasteAction(explorer).run();

		// A move finishes when the source is gone. Afterwards the file is in target and the cut
		// flag is cleared.
		waitUntil(() -> !a.exists());
		assertFalse(a.exists());
		assertTrue(new File(target, "a.txt").isFile());
		assertFalse(explorer.getCut());
	}

	@Test
	public void deleteAsksThenDeletesTheSelection() throws Exception {
		File a = file("a.txt", "x");
		File folder = file("folder/b.txt", "x").getParentFile();
		openExplorer();
		explorer.setSelection(new StructuredSelection(new File[] { a, folder }));

		// Cancel keeps both items. The second run with OK removes the file, the folder with its
		// content, and a's tree item.
		answer(dialog -> press(dialog, "Cancel"));
		new FileExplorerDeleteAction(explorer).run();
		assertTrue(a.exists());

		answer(dialog -> press(dialog, "OK"));
		new FileExplorerDeleteAction(explorer).run();
		assertFalse(a.exists());
		assertFalse(folder.exists());
		assertEquals(null, explorer.getFileViewer().testFindItem(a));
	}

	@Test
	public void renameTakesANewNameAndRefusesAnExistingOne() throws Exception {
		File a = file("a.txt", "x");
		file("b.txt", "x");
		openExplorer();
		explorer.setSelection(new StructuredSelection(a));
		boolean[] okForExisting = new boolean[1];
		answer(dialog -> {
			fields(dialog.getShell(), new ArrayList<>()).get(0).setText("b.txt");
			// An existing name must disable OK before the valid name is typed.
			okForExisting[0] = button(dialog.getShell(), "OK").isEnabled();
			typeAndPress(0, "c.txt", "OK").accept(dialog);
		});

		new FileExplorerRenameAction(explorer).run();

		assertFalse(okForExisting[0]);
		assertFalse(a.exists());
		assertTrue(new File(workspace, "c.txt").isFile());
		// Workspace children are sorted by name, so c.txt is the second item after b.txt.
		assertEquals("c.txt", root().getItem(1).getText());
	}
}
