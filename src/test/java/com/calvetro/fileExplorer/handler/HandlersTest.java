/*
 * Tests the file browser handlers. ConfigFileBrowserHandler is driven through its dialog, which
 * the fixture answers. The hide and show handlers are given two proxy services built from the
 * fields below instead of a workbench. Those proxies read and write the shared part, window and
 * visible fields, so each test sets them before calling canExecute and execute, and then reads
 * visible to see which part service call the handler made.
 */
package com.calvetro.fileExplorer.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.fileExplorerBasic.ExplorerFixture;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.PreferenceManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.junit.Test;

public class HandlersTest extends ExplorerFixture {

	@Test
	public void theWorkspaceDialogStoresTheChoiceAndReRootsTheTree() throws Exception {
		openExplorer();
		File other = tmp.newFolder("other");
		String[] shown = new String[1];
		// The answer is registered before execute because the fixture's timer only acts once a
		// dialog shell is visible. It first records the first editable field, which the test
		// expects to show the current workspace, and then types the new path and presses OK.
		answer(dialog -> {
			shown[0] = fields(dialog.getShell(), new ArrayList<>()).get(0).getText();
			typeAndPress(0, other.getPath(), "OK").accept(dialog);
		});

		new ConfigFileBrowserHandler().execute(shell, userManager, explorer);

		assertEquals(workspace.getAbsolutePath(), shown[0]);
		// After OK the tree's single top item is the chosen folder, and the tree still has its
		// three columns.
		assertEquals(other, explorer.getFileViewer().getTree().getItem(0).getData());
		assertEquals(3, explorer.getFileViewer().getTree().getColumnCount());
		// The choice is read back through the PreferenceManager singleton, which extends
		// UserManager and so uses the same preferences node as the fixture's UserManager.
		assertEquals(other.getPath(), PreferenceManager.getInstance().get("workspace", ""));
	}

	@Test
	public void anUnrememberedWorkspaceAppliesToThisRunOnlyAndCancelChangesNothing() throws Exception {
		openExplorer();
		File other = tmp.newFolder("other");
		answer(dialog -> {
			// Unticking "Remember settings" before OK is expected to apply the folder to this
			// explorer while the stored value stays the fixture's workspace.
			button(dialog.getShell(), "Remember settings").setSelection(false);
			typeAndPress(0, other.getPath(), "OK").accept(dialog);
		});
		new ConfigFileBrowserHandler().execute(shell, userManager, explorer);
		assertEquals(other, explorer.getWorkspace());
		assertEquals(workspace.getAbsolutePath(), userManager.get("workspace", ""));

		// The second dialog has the original path typed in but is cancelled, so the explorer keeps
		// the other folder.
		answer(typeAndPress(0, workspace.getPath(), "Cancel"));
		new ConfigFileBrowserHandler().execute(shell, userManager, explorer);
		assertEquals(other, explorer.getWorkspace());
	}

	/**
	 * The proxies read these fields at call time, so a test can change part (to null) or visible
	 * (to false) before calling a handler. The model proxy returns part only when asked for
	 * FileExplorerBasic.ID in this window, and null otherwise.
	 */
	private final MWindow window = MBasicFactory.INSTANCE.createTrimmedWindow();
	private MPart part = MBasicFactory.INSTANCE.createPart();
	private boolean visible = true;

	/** The window's services as e4 hands them to the handlers. */
	private final EModelService models = (EModelService) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { EModelService.class },
			(proxy, method, args) -> FileExplorerBasic.ID.equals(args[0]) && args[1] == window ? part : null);
	/**
	 * Every call must concern the current part. isPartVisible reports visible. Any other call sets
	 * visible to true only if it is showPart, so a hide call leaves it false.
	 */
	private final EPartService parts = (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { EPartService.class }, (proxy, method, args) -> {
				assertEquals(part, args[0]);
				if (method.getName().equals("isPartVisible")) {
					return visible;
				}
				visible = method.getName().equals("showPart");
				return null;
			});

	@Test
	public void hideHidesTheVisiblePartAndIsThenDisabled() {
		HideFileBrowserHandler hide = new HideFileBrowserHandler();
		// visible starts true, so hide is enabled. After execute the proxy has seen a call other
		// than showPart, and hide reports itself disabled.
		assertTrue(hide.canExecute(models, window, parts));
		hide.execute(models, window, parts);
		assertFalse(visible);
		assertFalse(hide.canExecute(models, window, parts));
	}

	@Test
	public void showShowsTheHiddenPartAndIsThenDisabled() {
		// A hidden part is the case in which show must be enabled. After execute the proxy has
		// recorded showPart.
		visible = false;
		ShowFileBrowserHandler show = new ShowFileBrowserHandler();
		assertTrue(show.canExecute(models, window, parts));
		show.execute(models, window, parts);
		assertTrue(visible);
		assertFalse(show.canExecute(models, window, parts));
	}

	@Test
	public void withoutThePartBothAreEnabledAndDoNothing() {
		// With no part, the model proxy finds nothing. Both handlers are expected to stay enabled,
		// and the test only checks that their execute calls return without throwing.
		part = null;
		assertTrue(new HideFileBrowserHandler().canExecute(models, window, parts));
		assertTrue(new ShowFileBrowserHandler().canExecute(models, window, parts));
		new HideFileBrowserHandler().execute(models, window, parts);
		new ShowFileBrowserHandler().execute(models, window, parts);
	}
}
