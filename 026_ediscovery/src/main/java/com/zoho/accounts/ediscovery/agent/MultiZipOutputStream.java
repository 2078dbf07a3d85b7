/*
 * Writes a sequence of files into numbered zip archives through the file API, and starts a new
 * archive when the current one grows too large. Callers add folders or whole streams. startFile
 * opens an entry, bytes reach the shared ZipOutputStream through the write overrides, and
 * completeFile closes the entry and adds its compressed size to the running total. Rotation is
 * checked only when the next entry starts, so one large entry can carry an archive past the limit.
 * close finishes the last archive and must be called, or that archive's zip directory is never
 * written.
 */
package com.zoho.accounts.ediscovery.agent;

import com.zoho.accounts.ediscovery.common.EDUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MultiZipOutputStream extends OutputStream {

	private static final Logger LOGGER = Logger.getLogger(MultiZipOutputStream.class.getName());

	private ZipOutputStream zos;
	private ZipEntry zipEntry;

	private String baseName;
	private EDiscoveryFileAPI fileAPI;

	private int currentFileIndex = 1;

	public int getCurrentFileIndex() {
		return currentFileIndex;		
	}

	public ZipEntry getCurrentZipEntry() {
		return zipEntry;
	}

	private String currentZipName;

	private long currentWrittenSize;
	private long sizeLimit;

	private int entryCount;

	private boolean overWrite = true;
	private boolean addPrefixForZipEntry = false;
	private String zipEntryPrefix;

	public MultiZipOutputStream(String baseZipName, EDiscoveryFileAPI fileAPI, long sizeLimit, int startIndex) throws Exception {
		this(baseZipName, null, fileAPI, sizeLimit, startIndex);
	}

	public MultiZipOutputStream(String baseZipName, String zipEntryPrefix, EDiscoveryFileAPI fileAPI, long sizeLimit, int startIndex) throws Exception {
		this.baseName = baseZipName;
		this.fileAPI = fileAPI;
		this.sizeLimit = sizeLimit;
		// Indexes start at 1. With base "EMAIL/attachments/zip-file" and startIndex 2, the first
		// archive is "EMAIL/attachments/zip-file_2.zip" and the next rotation gives "_3.zip".
		if(startIndex < 1) {
			throw new IllegalArgumentException("invalid file index :"+startIndex);
		}
		this.currentFileIndex = startIndex;
		this.currentZipName = this.baseName + "_" + currentFileIndex + ".zip";
		this.zipEntryPrefix = zipEntryPrefix;
		// A prefix that EDUtil.isValid rejects turns prefixing off, so entry paths are used
		// exactly as passed.
		this.addPrefixForZipEntry = EDUtil.isValid(zipEntryPrefix);
		initZipOutputStream();
	}

	private void rotateZipFile() throws Exception {
		this.currentFileIndex = ++currentFileIndex;
		this.currentZipName = baseName + "_" + currentFileIndex + ".zip";
		initZipOutputStream();
	}

	/**
	 * Opens the output for currentZipName with overwrite on, and resets the size and entry
	 * counters, because both are counted per archive.
	 */
	private void initZipOutputStream() throws Exception {
		OutputStream out = this.fileAPI.addFile(this.currentZipName, this.overWrite);
		this.currentWrittenSize = 0;
		this.entryCount = 0;
		this.zos = new ZipOutputStream(out);
	}

	public void addFolder(String folderName) throws Exception {
		// A trailing slash makes the entry a directory entry, so "docs" becomes "docs/".
		if (!folderName.endsWith("/")) {
			folderName = folderName + "/";
		}
		startFile(folderName);
		completeFile();
	}

	public long addFile(String filePath, InputStream in) throws Exception {

		startFile(filePath);
		long size;
		// The caller's stream is closed here once it is copied, even when the copy fails.
		try (BufferedInputStream bin = new BufferedInputStream(in)) {
			size = EDUtil.copyStream(bin, this);
		}
		completeFile();
		return size;
	}

	private void startFile(String filePath) throws Exception {
		if (isRotateNeeded()) {
			completeZip();
			rotateZipFile();
		}

		String zipEntryPath = null;

		// The leading slash is dropped only when a prefix is set. With prefix "P/", "/a.txt"
		// becomes "P/a.txt", while without a prefix "/a.txt" is kept as given.
		if(addPrefixForZipEntry) {
			if (filePath.startsWith("/")) {
				filePath = filePath.substring(1);
			}
			zipEntryPath = zipEntryPrefix + filePath;
		} else {
			zipEntryPath = filePath;
		}
		
		zipEntry = new ZipEntry(zipEntryPath);
		this.zos.putNextEntry(zipEntry);
		entryCount++;
	}

	private boolean isRotateNeeded() {
		// Rotates once the compressed total reaches sizeLimit or the archive already holds 655535
		// entries.
		return this.currentWrittenSize >= this.sizeLimit || entryCount >= 655535;
	}

	private void completeFile() throws IOException {
		this.zos.closeEntry();
		// The compressed size is known only after closeEntry, so the total is updated here and not
		// before.
		currentWrittenSize += getCurrentZipEntry().getCompressedSize();
	}

	@Override
	public void write(int b) throws IOException {
		this.zos.write(b);
	}

	@Override
	public void write(byte[] bytes) throws IOException {
		write(bytes, 0, bytes.length);
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		this.zos.write(bytes, offset, length);
	}

	private void completeZip() throws IOException {
		this.zos.finish();
		this.zos.close();
		// Nulling zos lets close skip an archive that is already finished, so a second close does
		// nothing.
		this.zos = null;
		LOGGER.log(Level.INFO, "@@@ED_Agent DCMZipOutputStream of {0} is completed", this.currentZipName);
	}

	@Override
	public void close() throws IOException {
		if(this.zos != null) {
			completeZip();
		}
	}

}
