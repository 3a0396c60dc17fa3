/*
 * Command handler that hides the file explorer part, found by its ID in the current window, and
 * stays enabled unless that part exists but is already hidden.
 */
package com.calvetro.fileExplorer.handler;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class HideFileBrowserHandler {
	
	/**
	 * The result is also true when no such part exists, though execute then finds nothing and does
	 * nothing.
	 */
	@CanExecute
	public boolean canExecute(EModelService service, MWindow window, EPartService partService){
		MPart part = (MPart)service.find(FileExplorerBasic.ID, window);
		if(part!=null && !partService.isPartVisible(part)){
			return false;
		}
		return true;
	}
	
	@Execute
	public void execute(EModelService service, MWindow window, EPartService partService){
		MPart part = (MPart)service.find(FileExplorerBasic.ID, window);
		if(part!=null){
			partService.hidePart(part);
		}
	}

}
