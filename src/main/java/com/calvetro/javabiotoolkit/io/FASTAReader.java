package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records of a FASTA file: each record starts at a '>' header line and its sequence lines
 * are joined; blank lines are skipped.
 */
public class FASTAReader {

	/**
	 * Upper-case only; share() upper-cases residues first, so lower-case sequences match too.
	 */
	private static final String NUCLEOTIDE_CODES = "ACGTUN-";
	/**
	 * Overlaps the nucleotide codes: A, C, G, T, N and - count in both shares.
	 */
	private static final String AMINO_ACID_CODES = "ACDEFGHIKLMNPQRSTVWYBZX*-";

	public record FastaRecord(String header, String sequence) {
	}

	private File file;
	private List<FastaRecord> fastaRecords;

	public FASTAReader(File file) {
		this.file = file;
	}

	/**
	 * Lines before the first header belong to no record, so a file without any '>' has none.
	 */
	public void parse() throws FileNotFoundException, IOException {
		List<FastaRecord> records = new ArrayList<FastaRecord>();
		String header = null;
		StringBuilder sequence = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimming lets an indented '>' still start a header and keeps edge whitespace out
				// of sequences; blank lines become empty and are dropped below.
				line = line.trim();
				if (line.startsWith(">")) {
					// A new header closes the previous record; a header with no sequence lines
					// gives an empty sequence.
					if (header != null) {
						records.add(new FastaRecord(header, sequence.toString()));
					}
					header = line.substring(1).trim();
					sequence.setLength(0);
				} else if (header != null && !line.isEmpty()) {
					sequence.append(line);
				}
			}
		}
		// The last record has no header after it to close it.
		if (header != null) {
			records.add(new FastaRecord(header, sequence.toString()));
		}
		// Set only after the whole file is read, so a failed parse leaves the earlier records, or
		// null, in place.
		fastaRecords = records;
	}

	public List<FastaRecord> getFastaRecords() throws FastaReaderNotParsedException {
		if (fastaRecords == null) {
			throw new FastaReaderNotParsedException();
		}
		return fastaRecords;
	}

	/**
	 * Protein when the share of residues that are no nucleotide codes is at least nonNucleotide and
	 * the share of amino acid codes is at least aminoAcid.
	 */
	public boolean isProteinFile(double nonNucleotide, double aminoAcid) throws FastaReaderNotParsedException {
		// Example: ACDE has nucleotide share 2/4 and amino acid share 4/4, so isProteinFile(0.5,
		// 0.9) is true.
		return 1 - share(NUCLEOTIDE_CODES) >= nonNucleotide && share(AMINO_ACID_CODES) >= aminoAcid;
	}

	/**
	 * DNA when the share of residues that are no nucleotide codes is below nonNucleotide and the
	 * share of nucleotide codes is at least nucleotide.
	 */
	public boolean isDnaFile(double nonNucleotide, double nucleotide) throws FastaReaderNotParsedException {
		// Example: ACGTX has nucleotide share 0.8, so isDnaFile(0.3, 0.7) is true, since 0.2 <
		// 0.3.
		double nucleotideShare = share(NUCLEOTIDE_CODES);
		return 1 - nucleotideShare < nonNucleotide && nucleotideShare >= nucleotide;
	}

	/**
	 * The share of all residues of all records, in any case, that are among the given codes. With no
	 * residues at all it is NaN, which passes no test above.
	 */
	private double share(String codes) throws FastaReaderNotParsedException {
		long total = 0;
		long matching = 0;
		for (FastaRecord record : getFastaRecords()) {
			for (char residue : record.sequence().toUpperCase().toCharArray()) {
				// Every character counts toward the total, inner spaces and digits included; only
				// a line's ends are trimmed.
				total++;
				if (codes.indexOf(residue) >= 0) {
					matching++;
				}
			}
		}
		return (double) matching / total;
	}
}
