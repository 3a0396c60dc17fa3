package com.calvetro.fileExplorerBasic;

import java.io.File;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Tree of the file system under the workspace. The viewer's input is the workspace's parent, and
 * the workspace is its single root; a folder's children are read from disk each time.
 */
public class FileExplorerContentProvider implements ITreeContentProvider {

	private File workspace;

	/**
	 * The viewer is not needed: the provider reads everything from the workspace and the disk.
	 */
	public FileExplorerContentProvider(File workspace, TreeViewer fileViewer) {
		this.workspace = workspace;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return new File[] { workspace };
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// listFiles gives null for a plain file or a folder that cannot be read; both show with no
		// children.
		File[] files = ((File) parentElement).listFiles();
		if (files == null) {
			return new File[0];
		}
		// Sorted by File.compareTo, that is by path name, with case handled as the platform does.
		Arrays.sort(files);
		return files;
	}

	@Override
	public Object getParent(Object element) {
		return ((File) element).getParentFile();
	}

	@Override
	public boolean hasChildren(Object element) {
		// Every folder gets an expand arrow, even one that turns out empty or unreadable.
		return ((File) element).isDirectory();
	}
}
