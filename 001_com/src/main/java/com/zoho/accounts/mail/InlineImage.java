package com.zoho.accounts.mail;

/**
 * An image sent inside a mail, which the HTML body shows through its Content-ID ("cid:"): the id,
 * the image's bytes in Base64, its type and its file name.
 */
public class InlineImage
{
	private final String contentID;
	private final String content;
	private final String contentType;
	private final String fileName;

	public InlineImage(String contentID, String content, String contentType, String fileName)
	{
		this.contentID = contentID;
		this.content = content;
		this.contentType = contentType;
		this.fileName = fileName;
	}

	public String getContentID()
	{
		return contentID;
	}

	/** The image's bytes, Base64 encoded. */
	public String getContent()
	{
		return content;
	}

	public String getContentType()
	{
		return contentType;
	}

	public String getFileName()
	{
		return fileName;
	}
}
