package com.zoho.photo.servlet;

import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;

/**
 * Reads a stored photo back: the file that SavePhoto wrote for the photo's type, zid and size.
 */
public class DownloadPhoto {

	/**
	 * The bytes of the requested size of the photo (NORMAL when the request names none).
	 * @throws Exception when the file store cannot give the file
	 */
	public static byte[] download(PhotoUtil.PhotoRequestInfo info) throws Exception {
		PhotoUtil.Size size = info.getSize() != null ? info.getSize() : PhotoUtil.Size.NORMAL;
		return AccountsSetup.getInstance().getDFileBytes(size.getFileName(info.getType(), info.getZid()));
	}
}
