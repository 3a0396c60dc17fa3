/*
 * Command handler that shows and activates the file explorer part, found by its ID in the current
 * window, and is enabled only while that part is missing or not visible.
 */
package com.calvetro.fileExplorer.handler;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class ShowFileBrowserHandler {
	
	/**
	 * A missing part still enables the command, yet execute acts only on a found part, so the
	 * command then does nothing.
	 */
	@CanExecute
	public boolean canExecute(EModelService service, MWindow window, EPartService partService){
		MPart part = (MPart)service.find(FileExplorerBasic.ID, window);
		if(part==null){
			return true;
		}else if(!partService.isPartVisible(part)){
			return true;
		}
		return false;
	}
	
	@Execute
	public void execute(EModelService service, MWindow window, EPartService partService){
		MPart part = (MPart)service.find(FileExplorerBasic.ID, window);
		// ACTIVATE makes the part visible and also activates it.
		if(part!=null)
			partService.showPart(part, EPartService.PartState.ACTIVATE);
	}

}
