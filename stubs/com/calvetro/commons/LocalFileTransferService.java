package com.calvetro.commons;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Stand-in for the file transfer service of the program that loads this plug-in, whose remote
 * server cannot be had here. It downloads a path by copying it, file or folder, from a local folder
 * that stands in for the server's root: the system property fileTransfer.root, by default the
 * folder ftp in the user's home. Listed as an addon in Application.e4xmi, it puts itself into the
 * application context.
 */
public class LocalFileTransferService implements IFileTransferService {

	@PostConstruct
	public void register(IEclipseContext context) {
		context.set(IFileTransferService.class, this);
	}

	@Override
	public void downloadFiles(List<String> files, String destination) {
		File root = new File(System.getProperty("fileTransfer.root", System.getProperty("user.home") + File.separator + "ftp"));
		for (String path : files) {
			File source = new File(root, path);
			try {
				if (source.isDirectory()) {
					FileUtils.copyDirectoryToDirectory(source, new File(destination));
				} else if (source.isFile()) {
					FileUtils.copyFileToDirectory(source, new File(destination));
				} else {
					System.err.println("Not on the server, skipped: " + path);
				}
			} catch (IOException e) {
				System.err.println("Cannot download " + path + ": " + e.getMessage());
			}
		}
	}
}
