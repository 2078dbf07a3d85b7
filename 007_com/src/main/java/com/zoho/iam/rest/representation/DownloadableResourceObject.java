package com.zoho.iam.rest.representation;

/**
 * A resource that the response sends as a file to download, in place of JSON: its name, its
 * content type and its bytes.
 */
public class DownloadableResourceObject extends ResourceObject {

	private final String fileName;
	private final String contentType;
	private final byte[] content;

	public DownloadableResourceObject(String fileName, String contentType, byte[] content) {
		super(null);
		this.fileName = fileName;
		this.contentType = contentType;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getContent() {
		return content;
	}
}
