/*
 * Checks that the label provider built over a workspace folder picks a SharedImages icon for the
 * workspace itself, for a folder inside it and for files by extension, and that a file's label
 * text is its name.
 */
package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.calvetro.commons.SharedImages;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LabelProviderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eachFileGetsTheIconOfItsGroup() throws Exception {
		File workspace = tmp.newFolder("workspace");
		FileExplorerLabelProvider labels = new FileExplorerLabelProvider(workspace);

		assertSame(SharedImages.PROJECT, labels.getImage(workspace));
		assertSame(SharedImages.FOLDER, labels.getImage(tmp.newFolder("workspace", "folder")));
		// Each row pairs a file name with its expected icon. None of these files is created, so
		// they are judged by name alone. The upper-case a.PDF and the extensionless a both expect
		// DEFAULT.
		Object[][] groups = { { "a.htm", SharedImages.HTML }, { "a.fasta", SharedImages.FILE },
				{ "a.docx", SharedImages.WORD }, { "a.tar", SharedImages.PACKAGE }, { "a.csv", SharedImages.TABLE },
				{ "a.ps", SharedImages.ACROBAT }, { "a.gbk", SharedImages.GENBANK },
				{ "a.jpeg", SharedImages.IMAGEFILE }, { "a.PDF", SharedImages.DEFAULT }, { "a", SharedImages.DEFAULT } };
		for (Object[] group : groups) {
			// The file name is the assertion message, so a failure names the row that broke.
			assertSame((String) group[0], group[1], labels.getImage(new File(workspace, (String) group[0])));
		}
		assertEquals("a.csv", labels.getText(new File(workspace, "a.csv")));
	}
}
