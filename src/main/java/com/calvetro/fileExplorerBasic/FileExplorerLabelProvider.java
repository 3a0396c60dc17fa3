/*
 * Supplies the icon and label for each File element in a JFace column viewer. Directories get a
 * project icon when their absolute path equals the workspace path, ignoring case, and a folder
 * icon otherwise. Files are matched by name suffix, group by group, with a default icon when
 * nothing matches.
 */
package com.calvetro.fileExplorerBasic;

import com.calvetro.commons.SharedImages;

import java.io.File;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

public class FileExplorerLabelProvider extends ColumnLabelProvider {

	/**
	 * Root directory compared against each directory element; set once by the constructor.
	 */
	private File workspace;

	public FileExplorerLabelProvider(File workspace) {
		this.workspace = workspace;
	}

	@Override
	public Image getImage(Object element) {
		// Elements must be File instances; any other type throws ClassCastException.
		File file = (File) element;
		if (file.isDirectory()) {
			// Case-insensitive, so "C:\Work" and "c:\work" both count as the workspace.
			if (file.getAbsolutePath().equalsIgnoreCase(workspace.getAbsolutePath())) {
				return SharedImages.PROJECT;
			}
			return SharedImages.FOLDER;
		}

		String filename = file.getName();

		// endsWith is case-sensitive, so "REPORT.HTML" matches no group and gets the default icon.
		if (filename.endsWith(".html") || filename.endsWith(".htm") || filename.endsWith(".xml")) {
			return SharedImages.HTML;
		}
		if (filename.endsWith(".txt") || filename.endsWith(".fa") || filename.endsWith(".fasta")
				|| filename.endsWith(".fna") || filename.endsWith(".faa") || filename.endsWith(".aln")
				|| filename.endsWith(".pir") || filename.endsWith(".sto") || filename.endsWith(".phy")) {
			return SharedImages.FILE;
		}

		if (filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".rtf")) {
			return SharedImages.WORD;
		}

		if (filename.endsWith(".tgz") || filename.endsWith(".gz") || filename.endsWith(".zip")
				|| filename.endsWith(".7z") || filename.endsWith(".bzip") || filename.endsWith(".tar")
				|| filename.endsWith(".rar")) {
			return SharedImages.PACKAGE;
		}

		if (filename.endsWith(".csv") || filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
			return SharedImages.TABLE;
		}

		if (filename.endsWith(".pdf") || filename.endsWith(".ps")) {
			return SharedImages.ACROBAT;
		}

		if (filename.endsWith(".gb") || filename.endsWith(".gbk")) {
			return SharedImages.GENBANK;
		}

		if (filename.endsWith(".png") || filename.endsWith(".gif") || filename.endsWith(".jpg")
				|| filename.endsWith(".jpeg") || filename.endsWith(".tiff")) {
			return SharedImages.IMAGEFILE;
		}

		// Reached for files with no listed suffix, such as "notes.md".
		return SharedImages.DEFAULT;
	}

	@Override
	public String getText(Object element) {
		// getName gives only the last path segment, e.g. "a.txt" for "/data/a.txt".
		return ((File) element).getName();
	}
}
