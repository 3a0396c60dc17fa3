package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class StartTest extends ExplorerFixture {

	@Test
	public void theTreeShowsTheStoredWorkspaceExpandedWithoutHiddenFiles() throws Exception {
		file("notes.txt", "x");
		file(".hidden", "x");
		openExplorer();

		Tree tree = explorer.getFileViewer().getTree();
		assertEquals("File", tree.getColumn(0).getText());
		assertEquals("Size", tree.getColumn(1).getText());
		assertEquals("Date", tree.getColumn(2).getText());
		assertEquals(1, tree.getItemCount());
		TreeItem root = tree.getItem(0);
		assertEquals(workspace, root.getData());
		assertArrayEquals(new Object[] { workspace }, explorer.getExpandedNodes());
		assertEquals(1, root.getItemCount());
		assertEquals("notes.txt", root.getItem(0).getText());
		assertEquals(new File(workspace, "notes.txt"), root.getItem(0).getData());
	}
}
