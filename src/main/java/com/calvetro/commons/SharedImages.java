package com.calvetro.commons;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Images shared by the views. The art is missing: each one is a blank 16x16 placeholder image of
 * its own.
 */
public class SharedImages {

	/**
	 * All eleven images are separate objects, created together when the class first loads, on the
	 * default Display, which is created then if none exists yet.
	 */
	public static final Image PROJECT = placeholder();
	public static final Image FOLDER = placeholder();
	public static final Image HTML = placeholder();
	public static final Image FILE = placeholder();
	public static final Image WORD = placeholder();
	public static final Image PACKAGE = placeholder();
	public static final Image TABLE = placeholder();
	public static final Image ACROBAT = placeholder();
	public static final Image GENBANK = placeholder();
	public static final Image IMAGEFILE = placeholder();
	public static final Image DEFAULT = placeholder();

	private static Image placeholder() {
		return new Image(Display.getDefault(), 16, 16);
	}
}
