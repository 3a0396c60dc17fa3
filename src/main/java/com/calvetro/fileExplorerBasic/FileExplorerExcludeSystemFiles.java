package com.calvetro.fileExplorerBasic;

import java.io.File;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Leaves the hidden system files out of the tree
 *
 */
public class FileExplorerExcludeSystemFiles extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// isHidden follows the platform: a leading dot on Unix, the hidden attribute on Windows.
		return !((File) element).isHidden();
	}
}
