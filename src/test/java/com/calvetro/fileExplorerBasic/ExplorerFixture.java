/*
 * Base class for the explorer tests. Before each test it creates a temporary workspace folder,
 * stores its path under "workspace" in the user settings, and opens a shell. openExplorer then
 * builds FileExplorerBasic from a fresh context holding that shell, an application, a part,
 * display synchronisation, a stub menu service and the UserManager. Tests register a dialog answer
 * before the call that opens the dialog, and find fields and buttons by walking the widget tree.
 * After each test it waits for background jobs, drains events, and disposes every shell and the
 * context.
 */
package com.calvetro.fileExplorerBasic;

import com.calvetro.users.UserManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.swt.DisplayUISynchronize;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Builds the real part the way e4 does, by injection, on a temporary workspace stored in the
 * user settings (kept under target/ by the build), and answers its dialogs as a user would.
 */
public abstract class ExplorerFixture {

	/**
	 * JUnit deletes this folder after each test, so each test starts with an empty workspace.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Display display;
	protected Shell shell;
	protected IEclipseContext context;
	protected UserManager userManager;
	protected File workspace;
	protected FileExplorerBasic explorer;

	@Before
	public void storeWorkspace() throws IOException {
		workspace = tmp.newFolder("workspace");
		userManager = new UserManager();
		// The path is stored before openExplorer, so the part reads it when it is built. A test
		// that wants no workspace overwrites it first.
		userManager.put("workspace", workspace.getAbsolutePath());
		display = Display.getDefault();
		shell = new Shell(display);
	}

	/** Builds the part on the workspace as it stands on disk now. */
	protected void openExplorer() {
		// Each call builds a new context, so an explorer never shares injected objects with an
		// earlier one.
		context = EclipseContextFactory.create();
		context.set(Composite.class, shell);
		context.set(Shell.class, shell);
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(context);
		context.set(MApplication.class, application);
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setContext(context);
		context.set(MPart.class, part);
		context.set(UISynchronize.class, new DisplayUISynchronize(display));
		// The menu service stub accepts every context menu registration by returning true.
		context.set(EMenuService.class, (EMenuService) (parent, menuId) -> true);
		context.set(UserManager.class, userManager);
		// make runs the constructor and the injected methods, so the part is fully built when this
		// returns.
		explorer = ContextInjectionFactory.make(FileExplorerBasic.class, context);
	}

	@After
	public void disposePart() {
		// Work started by an action may still be running as a job. The fixture waits for the job
		// manager to be idle (up to ten seconds) and then drains pending events before shells are
		// disposed.
		waitUntil(() -> Job.getJobManager().isIdle());
		while (display.readAndDispatch()) {
		}
		for (Shell open : display.getShells()) {
			open.dispose();
		}
		// The context stays null when a test never called openExplorer.
		if (context != null) {
			context.dispose();
		}
	}

	protected File file(String path, String content) throws IOException {
		File file = new File(workspace, path);
		// Missing parent folders are created, so nested paths such as "sub/deeper/a.txt" work.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}

	/** Runs the event loop until the condition holds, for at most ten seconds. */
	protected void waitUntil(BooleanSupplier condition) {
		// The deadline is 10000 ms. If the condition never holds, waitUntil simply returns, and
		// the test's own assertion reports the failure.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// readAndDispatch returns false when no event is pending. The loop then only spins and
			// checks the condition again.
			if (!display.readAndDispatch()) {
				Thread.onSpinWait();
			}
		}
	}

	/** Once a dialog opens, hands it to the user's answer. */
	protected void answer(Consumer<Window> user) {
		// The first check runs after 200 ms, then every 100 ms, until a visible shell whose data
		// is a JFace Window appears. Only the first such shell gets the answer.
		display.timerExec(200, new Runnable() {
			@Override
			public void run() {
				for (Shell open : display.getShells()) {
					if (open.isVisible() && open.getData() instanceof Window) {
						user.accept((Window) open.getData());
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	/** A user typing into the dialog's editable text field number field, then pressing a button. */
	protected Consumer<Window> typeAndPress(int field, String text, String button) {
		return dialog -> {
			// Fields are indexed in widget-tree order with read-only text skipped. In the dialogs
			// used here, index 0 is the folder and index 1 is the name.
			fields(dialog.getShell(), new ArrayList<Text>()).get(field).setText(text);
			press(dialog, button);
		};
	}

	protected static List<Text> fields(Control control, List<Text> found) {
		// A Text is never searched for children. A read-only Text is neither counted nor searched
		// further.
		if (control instanceof Text && (control.getStyle() & SWT.READ_ONLY) == 0) {
			found.add((Text) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				fields(child, found);
			}
		}
		return found;
	}

	protected void press(Window dialog, String button) {
		// Sending Selection runs the button's listeners as a click would. A label that matches no
		// button makes button return null, and this call then throws.
		button(dialog.getShell(), button).notifyListeners(SWT.Selection, new Event());
	}

	protected static Button button(Control control, String label) {
		// The search is depth-first and returns the first button whose text equals the label
		// exactly.
		if (control instanceof Button && label.equals(((Button) control).getText())) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
