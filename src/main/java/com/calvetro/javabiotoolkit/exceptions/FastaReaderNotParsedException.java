package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when the records of a FASTA file are asked for before the file is parsed
 *
 */
public class FastaReaderNotParsedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller of getFastaRecords must handle a missing parse().
	 */
	public FastaReaderNotParsedException() {
		super("FASTA file not parsed");
	}
}
