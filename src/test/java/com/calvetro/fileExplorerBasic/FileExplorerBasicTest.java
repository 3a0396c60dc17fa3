/*
 * Tests the explorer part as a whole: tree content and columns at start, choosing a workspace,
 * refresh, double click, drops from outside and from the remote server, moves by drag inside the
 * tree, the status line, and the public accessors. Drops are fed in without a real drag:
 * performDrop is called by reflection, and the tree's own DropTarget and DragSource get synthetic
 * DND events. Each test writes its files before openExplorer, which reads the workspace as it
 * stands on disk.
 */
package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.commons.LocalFileTransferService;
import com.calvetro.commons.viewers.IFileBrowser;
import com.calvetro.fileExplorer.StatusLine;
import com.calvetro.fileExplorerBasic.actions.FileExplorerRefreshAction;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class FileExplorerBasicTest extends ExplorerFixture {

	@Test
	public void startShowsTheStoredWorkspaceExpandedWithoutHiddenFiles() throws Exception {
		file("notes.txt", "x");
		file(".hidden", "x");
		openExplorer();

		Tree tree = explorer.getFileViewer().getTree();
		assertEquals("File", tree.getColumn(0).getText());
		assertEquals("Size", tree.getColumn(1).getText());
		assertEquals("Date", tree.getColumn(2).getText());
		// The one top item is the workspace. The hidden file is filtered out, so notes.txt is its
		// only child.
		assertEquals(1, tree.getItemCount());
		TreeItem root = tree.getItem(0);
		assertEquals(workspace, root.getData());
		assertArrayEquals(new Object[] { workspace }, explorer.getExpandedNodes());
		assertEquals(1, root.getItemCount());
		assertEquals("notes.txt", root.getItem(0).getText());
		// The size column of the one-character file reads "1 bytes".
		assertEquals("1 bytes", root.getItem(0).getText(1));
	}

	@Test
	public void startWithoutStoredWorkspaceShowsAnEmptyTreeUntilOneIsChosen() throws Exception {
		// An empty stored path counts as no workspace. The part then reports itself uninitialised
		// and shows no items.
		userManager.put("workspace", "");
		file("notes.txt", "x");
		openExplorer();
		assertFalse(explorer.isInitialized());
		assertEquals(0, explorer.getFileViewer().getTree().getItemCount());

		// setWorkspace alone must bring up the three columns and the root, with no reopening.
		explorer.setWorkspace(workspace);

		Tree tree = explorer.getFileViewer().getTree();
		assertEquals(3, tree.getColumnCount());
		assertEquals(workspace, tree.getItem(0).getData());
		assertEquals("notes.txt", tree.getItem(0).getItem(0).getText());
	}

	@Test
	public void refreshShowsFilesAddedOnDiskAndKeepsFoldersExpanded() throws Exception {
		File folder = file("sub/old.txt", "x").getParentFile();
		openExplorer();
		// Selecting a file of sub puts it in view. new.txt is written afterwards, so only a
		// refresh can show it.
		explorer.setSelection(new StructuredSelection(new File(folder, "old.txt")));
		file("sub/new.txt", "x");

		// The action is built and executed through the context, as e4 would, so its arguments come
		// from the same context as the part.
		Object refresh = ContextInjectionFactory.make(FileExplorerRefreshAction.class, context);
		ContextInjectionFactory.invoke(refresh, Execute.class, context);

		assertTrue(Arrays.asList(explorer.getExpandedNodes()).contains(folder));
		TreeItem sub = explorer.getFileViewer().getTree().getItem(0).getItem(0);
		assertEquals(2, sub.getItemCount());
		// new.txt sorts before old.txt, so it is the first child.
		assertEquals("new.txt", sub.getItem(0).getText());
	}

	@Test
	public void doubleClickOpensAndClosesAFolderAndLeavesUnlistedFilesAlone() throws Exception {
		File folder = file("sub/a.txt", "x").getParentFile();
		openExplorer();
		TreeItem sub = explorer.getFileViewer().getTree().getItem(0).getItem(0);
		Event doubleClick = new Event();
		// SWT sends DefaultSelection for a double click, and the item travels in the event. The
		// first event should expand sub and the second should collapse it.
		doubleClick.item = sub;

		explorer.getFileViewer().getTree().notifyListeners(SWT.DefaultSelection, doubleClick);
		assertTrue(Arrays.asList(explorer.getExpandedNodes()).contains(folder));
		explorer.getFileViewer().getTree().notifyListeners(SWT.DefaultSelection, doubleClick);
		assertFalse(Arrays.asList(explorer.getExpandedNodes()).contains(folder));

		// For this .txt file the test expects openSystemEditor to return false.
		assertFalse(explorer.openSystemEditor(new File(folder, "a.txt")));
	}

	@Test
	public void droppedFilesAreCopiedIntoTheFolderUnderThePointer() throws Exception {
		File outside = tmp.newFolder("outside");
		File dropped = new File(outside, "dropped.txt");
		dropped.createNewFile();
		new File(outside, "folder").mkdir();
		file("sub/a.txt", "x");
		openExplorer();
		// sub is expanded first, so its items exist and its count can be read after the drop.
		explorer.getFileViewer().setExpandedState(new File(workspace, "sub"), true);
		TreeItem sub = explorer.getFileViewer().getTree().getItem(0).getItem(0);

		drop(new String[] { dropped.getPath(), new File(outside, "folder").getPath() }, sub);

		assertTrue(new File(workspace, "sub/dropped.txt").isFile());
		assertTrue(new File(workspace, "sub/folder").isDirectory());
		// sub now shows a.txt plus the dropped file and folder.
		assertEquals(3, sub.getItemCount());
	}

	@Test
	public void aDropOntoTheFolderTheFileStandsInWarnsAndCopiesNothing() throws Exception {
		File a = file("a.txt", "x");
		File other = tmp.newFile("other.txt");
		openExplorer();
		// OK acknowledges the warning that the drop opens.
		answer(dialog -> press(dialog, "OK"));

		// A null item targets the workspace. a.txt already stands there, so the whole drop is
		// expected to copy nothing, including other.txt.
		drop(new String[] { a.getPath(), other.getPath() }, null);

		assertEquals(1, workspace.list().length);
	}

	@Test
	public void aMoveDragDeletesTheSourceOnlyOnceTheDropCopiedIt() throws Exception {
		File a = file("a.txt", "x");
		File target = new File(workspace, "target");
		target.mkdir();
		openExplorer();
		explorer.setSelection(new StructuredSelection(a));
		answer(dialog -> press(dialog, "OK"));

		// Dropping onto the workspace item, a.txt's own folder, is refused after the warning, so
		// the source must survive the DragEnd.
		dragMove(a, explorer.getFileViewer().getTree().getItem(0));
		assertTrue(a.exists());

		// Dropping onto target copies the file, and the DragEnd then removes the source.
		dragMove(a, (TreeItem) explorer.getFileViewer().testFindItem(target));
		assertFalse(a.exists());
		assertTrue(new File(target, "a.txt").isFile());
	}

	/** The tree's own drag, dropped with a move onto item; the drop's answer reaches the source, as on GTK. */
	private void dragMove(File file, TreeItem item) throws Exception {
		Tree tree = explorer.getFileViewer().getTree();
		// The DND listeners expect SWT's DNDEvent, which has no public constructor, so it is
		// created by reflection. A plain Event would not reach them as they expect.
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event drop = (Event) dndEvent.newInstance();
		drop.detail = DND.DROP_MOVE;
		drop.data = new String[] { file.getPath() };
		drop.item = item;
		((DropTarget) tree.getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, drop);
		Event end = (Event) dndEvent.newInstance();
		// DragEnd takes the detail left after the drop listeners ran. If a listener changed it,
		// the source sees that value instead of DROP_MOVE.
		end.detail = drop.detail;
		((DragSource) tree.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragEnd, end);
	}

	private void drop(String[] files, TreeItem item) throws Exception {
		// performDrop is private and takes the dropped paths and the item under the pointer. A
		// null item means no item.
		Method performDrop = FileExplorerBasic.class.getDeclaredMethod("performDrop", String[].class, TreeItem.class);
		performDrop.setAccessible(true);
		performDrop.invoke(explorer, files, item);
	}

	@Test
	public void droppedRemoteFilesArriveThroughTheTransferService() throws Exception {
		File server = tmp.newFolder("server");
		new File(server, "b").mkdir();
		new File(server, "a.txt").createNewFile();
		new File(server, "b/c.fa").createNewFile();
		// The server folder is set as fileTransfer.root before the transfer service is made.
		System.setProperty("fileTransfer.root", server.getPath());
		File folder = file("sub/x.txt", "x").getParentFile();
		openExplorer();
		// Before LocalFileTransferService exists in the context, a remote drop brings in nothing.
		explorer.performFtpDrop("ftp:/a.txt", null);
		assertFalse(new File(workspace, "a.txt").exists());
		ContextInjectionFactory.make(LocalFileTransferService.class, context);
		explorer.getFileViewer().setExpandedState(folder, true);

		// The "ftp:/" paths are separated by "|", with or without spaces around it. The test
		// expects a.txt and c.fa to land directly in sub (c.fa without its folder b) and the
		// missing file to be skipped.
		explorer.performFtpDrop("ftp:/a.txt | ftp:/b/c.fa|ftp:/missing.txt", explorer.getFileViewer().getTree().getItem(0).getItem(0));

		assertEquals(Arrays.asList("a.txt", "c.fa", "x.txt"), Arrays.asList(new File(folder.getPath()).list()).stream().sorted().toList());
		assertEquals(3, explorer.getFileViewer().getTree().getItem(0).getItem(0).getItemCount());
	}

	@Test
	public void theStatusLineCountsTheSelectedFiles() throws Exception {
		File a = file("a.txt", "x");
		File b = file("b.txt", "x");
		openExplorer();
		MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
		window.setContext(context);
		context.set(MWindow.class, window);
		// The window uses the part's own context, so StatusLine puts its manager where the
		// explorer can find it.
		ContextInjectionFactory.make(StatusLine.class, context);

		explorer.getFileViewer().setSelection(new StructuredSelection(new File[] { a, b }));

		StatusLineManager statusLine = (StatusLineManager) context.get(IStatusLineManager.class);
		// The message is expected in the first child of the status line control, a CLabel.
		assertEquals("2 files selected", ((CLabel) ((Composite) statusLine.getControl()).getChildren()[0]).getText());
	}

	@Test
	public void publicCallsSelectRevealHideColumnsAndListFiles() throws Exception {
		File a = file("sub/deeper/a.txt", "x");
		openExplorer();
		// The part is expected to put itself into its context both as FileExplorerBasic and as
		// IFileBrowser.
		assertSame(explorer, context.get(FileExplorerBasic.class));
		assertSame(explorer, context.get(IFileBrowser.class));
		assertTrue(explorer.isInitialized());
		// With nothing selected, the selected path is the workspace. For a selected file it is the
		// file's folder.
		assertEquals(workspace.getAbsolutePath(), explorer.getSelectedPath());

		explorer.setSelection(new StructuredSelection(a));
		assertEquals(a, explorer.getSelection().getFirstElement());
		assertEquals(a.getParent(), explorer.getSelectedPath());

		explorer.setShowColumns(false);
		// Hiding sets the columns' width to 0 and hides the header. Showing them again restores
		// the Date column to 100.
		assertEquals(0, explorer.getFileViewer().getTree().getColumn(1).getWidth());
		assertFalse(explorer.getFileViewer().getTree().getHeaderVisible());
		explorer.setShowColumns(true);
		assertEquals(100, explorer.getFileViewer().getTree().getColumn(2).getWidth());

		List<File> children = explorer.getFileChildren(workspace);
		// Children are listed depth first, each folder before its content, and the workspace
		// itself is not included.
		assertEquals(Arrays.asList(a.getParentFile().getParentFile(), a.getParentFile(), a), children);
		// Nothing has been copied yet, so there are no copy items.
		assertNull(explorer.getCopyItems());
	}
}
