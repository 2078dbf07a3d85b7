/*
 * Reads a series of numbered zip parts named base_1.zip, base_2.zip and so on as one sequence of
 * entries, fetching each part through EDiscoveryFileAPI. The constructor finds the highest part
 * number by listing the base folder and opens the start part. Callers loop hasNext, then
 * getNextFile, then read the entry bytes, then completeFileRead; getNextFile switches to the next
 * part when the current one has no more entries.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MultiZipInputStream extends InputStream {
	
	private static final Logger LOGGER = Logger.getLogger(MultiZipInputStream.class.getName());
	
	private ZipInputStream zis;
	private String baseName;
	private EDiscoveryFileAPI fileAPI;
	private int currentFileIndex;
	private int totalFileCount;
	private String currentZipName;
	private ZipEntry currentEntry = null;
	
	public MultiZipInputStream(EDiscoveryFileAPI fileAPI, String baseZipName, int startIndex) throws Exception {
		this.baseName = baseZipName;
		this.fileAPI = fileAPI;
		if(startIndex < 1) {
			throw new IllegalArgumentException("invalid file index :"+startIndex);
		}
		// A count of 0 means no matching part exists, and a start beyond the highest number is
		// rejected before any file is opened.
		totalFileCount = findTotalFileCount();
		if(totalFileCount  == 0) {
			throw new FileNotFoundException("no multi-zip file found for base_path: "+baseZipName);
		}
		if(startIndex > totalFileCount) {
			throw new FileNotFoundException("base_path: "+baseZipName+", file index: "+startIndex+" greater than number of files:"+totalFileCount);
		}
		this.currentFileIndex = startIndex;
		this.currentZipName = baseName+"_"+currentFileIndex+".zip";
		zis = createZipInputStream(currentZipName);
		
	}

	
	private ZipInputStream createZipInputStream(String fileName) throws Exception {
		InputStream in = fileAPI.getFile(fileName);
		return new ZipInputStream(in);
	}


	/**
	 * Pre-increments the index, so from part 1 it opens base_2.zip; the caller closes the previous
	 * stream first.
	 */
	private void rotateZipFile() throws Exception {
		currentZipName = baseName+"_"+ ++currentFileIndex+".zip";
		zis = createZipInputStream(currentZipName);
	}
	
	private static final Function<String, Integer> PARSE_FILE_NUMBER = fileName -> {
    	// Takes the text between the last underscore and the four-character .zip suffix:
    	// x/zip-file_12.zip gives 12.
    	String numberText = fileName.substring(fileName.lastIndexOf("_")+1, fileName.length() - 4);
    	return Integer.parseInt(numberText);
    };
    
	private int findTotalFileCount() throws Exception {
		return findFileCount(fileAPI, baseName);
	}

	/**
	 * Returns the highest part number found, not the number of files, and lists / when the base
	 * name has no parent folder.
	 */
	static int findFileCount(EDiscoveryFileAPI fileAPI, String baseName) throws Exception {
		String baseFolder = new File(baseName).getParent();
		if(!EDUtil.isValid(baseFolder)) {
			baseFolder = "/";
		}
		List<String> files = fileAPI.listFiles(baseFolder);
		if(files.isEmpty()) {
			return 0;
		}
	    return files.stream()
	    		.filter(EDUtil::isMultiZip)
	    		.filter(e -> e.startsWith(baseName))
	    		.map(PARSE_FILE_NUMBER)
	    		.mapToInt(e -> e)
	    		.max()
	    		.orElse(0);
	}
	
	public int getCurrentFileIndex() {
		return this.currentFileIndex;
	}
	
	public ZipEntry getCurrentZipEntry() {
		return this.currentEntry;
	}
	
	/**
	 * Advances to the next entry, so it must be called once per getNextFile; at the end of a part
	 * it returns true only while later parts remain, leaving currentEntry null so getNextFile
	 * rotates.
	 */
	public boolean hasNext() throws IOException {
		currentEntry = zis.getNextEntry();
		if(currentEntry == null) {
			return currentFileIndex < totalFileCount;
		}
		return true;
	}
	
	public String getNextFile() throws Exception {
		// With two parts and part 1 exhausted, this closes part 1, opens part 2 and takes its
		// first entry.
		if(currentEntry == null) {
			closeZip();
			rotateZipFile();
			currentEntry = zis.getNextEntry();
		}
		return currentEntry.getName();
	}
	
	public void completeFileRead() throws Exception {
		zis.closeEntry();
	}

	@Override
	public int read() throws IOException {
		// Reads from the current entry and returns -1 at its end, not at the end of the part.
		return zis.read();
	}
	
	@Override
	public int read(byte[] bytes) throws IOException {
		return read(bytes, 0, bytes.length);
	}

	@Override
	public int read(byte[] bytes, int offset, int length) throws IOException {
		return zis.read(bytes, offset, length);
	}

	@Override
	public void close() throws IOException {
		if(zis != null) {
			closeZip();
		}
	}
	
	/**
	 * Sets zis to null, so a later close does nothing.
	 */
	public void closeZip() throws IOException {
		this.zis.close();
		this.zis = null;
		LOGGER.log(Level.INFO,"@@@ED_Agent MultiZipInputStream of {0} is closed", currentZipName);
	}

}
