/*
 * Checks the text report that FileExplorerBasic.createReport writes for a folder tree, and the
 * FASTAReader that tells protein from nucleotide files. The first test builds a small project
 * under a temporary root, writes the report next to it and matches lines in it. The other tests
 * parse files directly and check the verdicts, and that nothing can be read before parse.
 */
package com.calvetro.fileExplorerBasic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates parent folders first so nested paths such as project/data/dna.fasta can be written.
	 * Returns the written file.
	 */
	private File write(String path, String content) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
		return file;
	}

	@Test
	public void theReportListsEachFoldersFilesWithTheirFastaType() throws Exception {
		write("project/prot.fa", ">p1\nMKLVWHEQ\nRSTLPDYF\n");
		write("project/notes.doc", "text");
		write("project/data/dna.fasta", ">d1\nACGTACGT\n\n>d2\nacgtn\n");
		write("project/data/empty.txt", "");
		write("project/data/mixed.txt", ">m\nACGT1234567890\n");
		File output = new File(tmp.getRoot(), "report.txt");

		// The report goes outside the project folder, so it is not counted among the project's
		// files.
		new FileExplorerBasic().createReport(new File(tmp.getRoot(), "project"), output.getPath(), null);

		String report = Files.readString(output.toPath());
		String project = new File(tmp.getRoot(), "project").getAbsolutePath();
		// The header counts only files directly in the folder: prot.fa and notes.doc make 2, and
		// data's files go under its own header.
		assertTrue(report.startsWith(project + " (2 files) \n"));
		// Protein detail lines are expected with a "- " prefix, while the nucleotide lines
		// expected below have none.
		assertTrue(report.contains("\t + prot.fa (fasta)\n\t\t\t- Type: protein\n\t\t\t- Number of sequences: 1\n"));
		assertTrue(report.contains("\t + notes.doc\n"));
		assertTrue(report.contains(project + File.separator + "data (3 files) \n"));
		assertTrue(report.contains("\t + dna.fasta (fasta)\n\t\t\tType: nucleotide\n\t\t\tNumber of sequences: 2\n"));
		// An empty file is listed by name only, with no FASTA details.
		assertTrue(report.contains("\t + empty.txt\n"));
		// mixed.txt has digits in its sequence and is expected to be left out of the listing, yet
		// it still counts among data's 3 files.
		assertFalse(report.contains("mixed.txt"));
	}

	@Test
	public void theReaderTellsProteinFromNucleotideOverAllRecords() throws Exception {
		FASTAReader protein = new FASTAReader(write("p.fa", ">a\nMKLV\nWHEQ\n>b\nmklvacgt\n"));
		protein.parse();
		assertEquals(2, protein.getFastaRecords().size());
		// A record's sequence lines are joined without separators: MKLV followed by WHEQ gives
		// MKLVWHEQ.
		assertEquals("MKLVWHEQ", protein.getFastaRecords().get(0).sequence());
		// Record b alone could read as nucleotide, but the verdict covers both records together.
		assertTrue(protein.isProteinFile(0.15, 0.85));
		assertFalse(protein.isDnaFile(0.15, 0.85));

		FASTAReader dna = new FASTAReader(write("d.fa", ">a\nACGTACGTAX\n"));
		dna.parse();
		// One X among ten letters still leaves the file DNA.
		assertTrue(dna.isDnaFile(0.15, 0.85));
		assertFalse(dna.isProteinFile(0.15, 0.85));
	}

	@Test
	public void filesWithoutHeadersHaveNoRecordsAndNothingIsReadBeforeParse() throws Exception {
		FASTAReader text = new FASTAReader(write("t.txt", "no header here\n"));
		assertThrows(FastaReaderNotParsedException.class, () -> text.getFastaRecords());
		assertThrows(FastaReaderNotParsedException.class, () -> text.isDnaFile(0.15, 0.85));
		text.parse();
		// A file with no header line parses to zero records rather than throwing.
		assertEquals(0, text.getFastaRecords().size());

		FASTAReader empty = new FASTAReader(write("e.fa", ""));
		empty.parse();
		assertEquals(0, empty.getFastaRecords().size());
		// With no records, the file is not judged protein.
		assertFalse(empty.isProteinFile(0.15, 0.85));
	}
}
