package com.zoho.accounts.ediscovery.agent;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The agent's data store for one request: paths are relative to the request's own folder, and the
 * integration folder is shared by all services of the request.
 */
public interface EDiscoveryFileAPI {

	InputStream getFile(String filePath) throws Exception;

	void addFile(String fileName, byte[] data, boolean allowOverWrite) throws Exception;

	void addFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception;

	/**
	 * The file is written when the returned stream is closed.
	 */
	OutputStream addFile(String fileName, boolean overWrite) throws Exception;

	boolean isFileExists(String fileName) throws Exception;

	List<String> listAllFiles() throws Exception;

	List<String> listFiles(String folder) throws Exception;

	void deleteFolder(String folderPath) throws Exception;

	void deleteFiles(List<String> filePaths) throws Exception;

	OutputStream addFileToIntegrationFolder(String fileName) throws Exception;

	InputStream getFileFromIntegrationFolder(String fileName) throws Exception;
}
