package com.calvetro.fileExplorerBasic;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

/**
 * Utils for paste and export report
 *
 */
public class FileExplorerUtils {
	private FileExplorerBasic fileExplorer;
	/**
	 * The empty entry makes files without an extension count as possible FASTA.
	 */
	private List<String> listExtension = Arrays.asList("txt", "text", "fa", "fna", "fasta", "");
	private File destination;
	
	public FileExplorerUtils(FileExplorerBasic fileExplorer) {
		this.fileExplorer = fileExplorer;
	}
	
	/**
	 * The total counts every file under fInput, but worked is reported once per top-level file and
	 * once per descendant entry, so the bar need not reach its exact end.
	 */
	public void createReport(final File fInput, final String output, final IProgressMonitor monitor) {
		if (monitor != null) {
			monitor.beginTask("Project properties", FileUtils.listFiles(fInput, null, true).size());
		}
		// Lists every descendant, files and folders; only folders add a section below, files are
		// counted only through their own folder's section.
		List<File> listFiles = getFileChildren(fInput);
		StringBuilder exportText = new StringBuilder();
		// Non-recursive: only the files directly inside fInput, for the first section.
		Collection<File> listParent = FileUtils.listFiles(fInput, null, false);
		exportText.append(fInput.getAbsolutePath()+ " (" + listParent.size() + " files) " + "\n");
		for (File f : listParent) {
			exportText.append(informationFasta(f));
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		exportText.append("\n");

		for (final File f : listFiles) {
			// On cancel the partial text is still written to output, so the file always reflects
			// what was gathered.
			if (monitor != null && monitor.isCanceled()) {// Required to stop
				exportReport(fInput, output, exportText.toString());
				return;
			}
			if (f.isDirectory()) {
				Collection<File> listFolderFiles = FileUtils.listFiles(f, null, false);
				exportText.append(f.getAbsolutePath() + " (" + listFolderFiles.size() + " files) " + "\n");
				for (File folderFile : listFolderFiles) {
					exportText.append(informationFasta(folderFile));
					if (monitor != null) {
						monitor.subTask(folderFile.getAbsolutePath());
					}
				}
				exportText.append("\n");
			}
			if (monitor != null) {
				monitor.worked(1);
			}
		}
		if (monitor != null) {
			monitor.done();
		}
		exportReport(fInput, output, exportText.toString());
	}
	
	/**
	 * Empty FASTA files get a bare name line, and so does a file that cannot be read; a file that
	 * is neither protein nor DNA under the 0.15/0.85 thresholds gets no line at all.
	 */
	private String informationFasta(File file) {
		StringBuilder exportText = new StringBuilder();
		if (isExtensionValid(file)) {
			
			try {
				FASTAReader fastaReader = new FASTAReader(file);
				fastaReader.parse();
				int numSequences = fastaReader.getFastaRecords().size();
				if (numSequences == 0) {
					exportText.append("\t + " + file.getName() + "\n");
				} else if (fastaReader.isProteinFile(0.15, 0.85)) {
					exportText.append("\t + " + file.getName() + " (fasta)" + "\n");
					exportText.append("\t\t\t- Type: protein" + "\n");
					exportText.append("\t\t\t- Number of sequences: " + numSequences + "\n");
				} else if (fastaReader.isDnaFile(0.15, 0.85)) {
					exportText.append("\t + " + file.getName() + " (fasta)" + "\n");
					exportText.append("\t\t\tType: nucleotide" + "\n");
					exportText.append("\t\t\tNumber of sequences: " + numSequences + "\n");
				}

			} catch (FileNotFoundException e) {
				exportText.append("\t + " + file.getName() + "\n");
				e.printStackTrace();
			} catch (IOException e) {
				exportText.append("\t + " + file.getName() + "\n");
				e.printStackTrace();
			} catch (FastaReaderNotParsedException e) {
				e.printStackTrace();
			}
		} else {
			exportText.append("\t + " + file.getName() + "\n");
		}
		return exportText.toString();
	}

	/**
	 * A write failure reaches the caller of createReport; the writer is closed either way.
	 */
	private void exportReport(File fInput, String output, String exportText) {
		try (BufferedWriter out = new BufferedWriter(new FileWriter(output))) {
			out.write(exportText);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private boolean isExtensionValid(File f) {
		for (String extension : listExtension) {
			if (FilenameUtils.getExtension(f.getName()).equals(extension))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @param parent
	 *            directory
	 * @return list of files of parent directory (include subfolder)
	 */
	public List<File> getFileChildren(File parent) {
		final List<File> listFiles = new ArrayList<File>();
		// listFiles returns null for a non-directory or unreadable folder, which adds nothing.
		File[] children = parent.listFiles();
		if (children == null) return listFiles;
		for (File f : children) {
			listFiles.add(f);
			if (f.isDirectory()) {
				for (File c : getFileChildren(f))
					listFiles.add(c);
			}
		}
		return listFiles;
	}

	/**
	 * @return false when an item was skipped or failed, so that a cut keeps its sources
	 */
	public boolean paste(String name, final IProgressMonitor monitor) {
		// Nothing to paste leaves the monitor untouched.
		if (fileExplorer.copyItems == null || fileExplorer.copyItems.size() == 0) {
			return true;
		}
		boolean pasted = true;
		monitor.beginTask(name, IProgressMonitor.UNKNOWN);
		// The selection must be read on the UI thread; with nothing selected, the items go into the
		// workspace.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				IStructuredSelection selection = fileExplorer.getSelection();
				destination = fileExplorer.getWorkspace();
				if (selection == null || selection.size() == 0)
					return;
				destination = (File) selection.getFirstElement();
				// Pasting onto a file targets its folder.
				if (destination.isFile()) {
					destination = destination.getParentFile();
				}
			}
		});

		// Copy action
		for (File item : (Iterable<File>) fileExplorer.copyItems) {
			monitor.subTask(item.getName());
			if (item.isFile()) {// File
				try {
					final String destinationAbsolutePath = destination.getAbsolutePath() + File.separator
							+ FilenameUtils.getName(item.getAbsolutePath());
					// A file of the same name in the destination, the item itself included, is a
					// conflict.
					if (!new File(destinationAbsolutePath).exists()) {
						FileUtils.copyFileToDirectory(item, destination);
					} else {// Name conflict: ask for a new file name
						InputDialog inputDialog = new InputDialog(fileExplorer.getShell(), "Name confict",
								"Destination file name already exists",
								"Copy of " + FilenameUtils.getName(item.getAbsolutePath()), new IInputValidator() {
									@Override
									public String isValid(String newText) {
										// Rejects any name that exists in the destination.
										if (new File(destination, newText).exists()) {
											return "Destination file name already exists";
										}
										return null;
									}
								});
						// The paste runs in a job: the dialog opens on the UI thread.
						final int[] open = new int[1];
						Display.getDefault().syncExec(() -> open[0] = inputDialog.open());
						if (open[0] == IDialogConstants.OK_ID) {
							final File file = new File(
									destination.getAbsolutePath() + File.separator + inputDialog.getValue());
							FileUtils.copyFile(item, file);
							monitor.subTask("Copying: " + item);
							monitor.worked(1);
						} else {
							pasted = false;
						}
					}
				} catch (IOException e) {
					pasted = false;
					Display.getDefault().syncExec(() -> MessageDialog.openError(fileExplorer.getShell(), "Paste", "Error copying file: " + item));
					e.printStackTrace();
				}
			} else {// Folder
				try {
					// A folder pasted onto itself, or where a folder of its name exists, is skipped.
					if (!(item.getAbsolutePath().equalsIgnoreCase(destination.getAbsolutePath()))) {
						if (!new File(destination, item.getName()).exists()) {
							FileUtils.copyDirectoryToDirectory(item, destination);
							monitor.subTask("Copying: " + item);
							monitor.worked(1);
						} else {// Folder name conflict
							Display.getDefault().syncExec(() -> MessageDialog.openWarning(fileExplorer.getShell(), "Name conflict", "Folder name already exists"));
							pasted = false;
						}
					} else {
						pasted = false;
					}
				} catch (IOException e) {
					pasted = false;
					Display.getDefault().syncExec(() -> MessageDialog.openError(fileExplorer.getShell(), "Paste", "Error copying file: " + item));
					e.printStackTrace();
				}
			}
		}
		// Sync UI
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				fileExplorer.getFileViewer().refresh(destination);
			}
		});
		return pasted;
	}
}
