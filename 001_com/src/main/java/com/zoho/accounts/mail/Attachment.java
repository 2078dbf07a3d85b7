/*
 * Holds one mail attachment whose bytes come either from a DFS path, through the first
 * constructor, or from an in-memory ByteString, through the second. getFileStream picks the source
 * by the fetchFromDFS flag and returns null when the fetch fails or no content was given, so
 * callers must handle a null stream.
 */
package com.zoho.accounts.mail;

import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.protobuf.ByteString;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;

public class Attachment 
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(Attachment.class.getName());
	
	
	private String filePath = null;
	private String fileName = null;
	private String fileType = null;
	private boolean fetchFromDFS = false;
	private ByteString fileContent = null;
	
	public Attachment(String path,String fileName,String fileType, boolean fetchFromDFS)
	{
		this.filePath = path;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fetchFromDFS = fetchFromDFS;
	}
	

	/**
	 * fetchFromDFS stays false here, so getFileStream reads fileContent and ignores the null
	 * filePath.
	 */
	public Attachment(ByteString fileContent,String fileName,String fileType)
	{
		this.fileContent = fileContent;
		this.fileName = fileName;
		this.fileType = fileType;
	}
	
	public String getFilePath()
	{
		return filePath;
	}
	
	/**
	 * Byte content gets a new ByteArrayInputStream on each call. Any exception is logged and
	 * turned into a null return.
	 */
	public InputStream getFileStream()
	{
		if(fetchFromDFS)
		{
			try 
			{
				return AccountsSetup.getInstance().getDFile(filePath);
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE,"Exception while fetching file from DFS in mail attachment",e);
			}
			return null;
		}
		else
		{
			try
			{
				if(fileContent == null)
				{
					return null;
				}
				 
				InputStream is = new ByteArrayInputStream(fileContent.toByteArray());
				
				return is;
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception while fetching file stream from byte string",e);
			}
			return null;
		}
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public String getFileType()
	{
		return fileType;
	}
	
}
