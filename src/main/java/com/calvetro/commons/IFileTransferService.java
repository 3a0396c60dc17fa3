package com.calvetro.commons;

import java.util.List;

/**
 * Transfers files from the remote server to this machine
 *
 */
public interface IFileTransferService {

	/**
	 * Downloads each remote path, file or folder, into the local destination folder.
	 */
	void downloadFiles(List<String> files, String destination);
}
