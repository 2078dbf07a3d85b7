/*
 * Stores, reads and deletes photos in the IAMPhoto table, addressing each photo by a uri split on
 * File.separator into a type, a photo id and a size segment. Reads return the stored bytes,
 * resized on the fly when the size is not ORIGINAL. Writes and deletes act only on ORIGINAL-size
 * uris. addPhoto calls getPhoto first to choose between insert and update, and every query matches
 * rows on the same TYPE and PHOTO_ID pair.
 */
package com.zoho.accounts.onprem.internal.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.IAMException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.webclient.handlers.account.user.PhotoResource;
import com.zoho.data.DBUtil;
import com.zoho.photo.servlet.PhotoConverterUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class PhotoUtil {
	private static final Logger LOGGER = Logger.getLogger(PhotoUtil.class.getName());
	private static final String PHOTO_TABLE_NAME = "IAMPhoto";
	private static final String TYPE = "TYPE";
	private static final String PHOTO_ID = "PHOTO_ID";
	private static final String PHOTO = "PHOTO";

	public static InputStream getPhoto(String uri) throws Exception {
		InputStream photoStream = null;
		try {
			String[] parts = uri.split(File.separator);
			// Upper-cases the third segment and keeps the text before the extension, so a segment
			// such as "original.png" yields "ORIGINAL".
			String size = parts[2].toUpperCase().split(".PNG")[0]; // NO I18N
			SelectQuery photo = new SelectQueryImpl(new Table(PHOTO_TABLE_NAME));
			photo.addSelectColumn(Column.getColumn(PHOTO_TABLE_NAME, "*"));
			photo.setCriteria(getPhotoCriteria(parts[0], parts[1]));
			DataObject doPhoto = DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).get(photo);
			Row row = doPhoto.getRow(PHOTO_TABLE_NAME);
			// With no matching row the method returns null, which addPhoto relies on to decide
			// that an insert is needed.
			if (row != null) {
				photoStream = (ByteArrayInputStream) row.get(PHOTO);
				if (size.startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name()) == false) {
					// A size name that is not a constant of Size makes valueOf throw, and that
					// exception propagates to the caller.
					com.zoho.accounts.PhotoUtil.Size sizeType = com.zoho.accounts.PhotoUtil.Size.valueOf(size);
					BufferedImage image = null;
					try {
						image = ImageIO.read(new ByteArrayInputStream(PhotoResource.getAsBytes(photoStream)));
					}
					catch (Exception e) {
						// Bytes that ImageIO cannot read are reported as IAMException P102 instead
						// of the underlying error.
						throw new IAMException(IAMException.IAMErrorCode.P102);
					}
					photoStream = PhotoConverterUtil.resize(image, sizeType, false);
				}
			}
		}
		catch (Exception e) {
			throw e;
		}
		return photoStream;
	}

	public static boolean addPhoto(String uri, InputStream inputStream) {
		boolean isPhotoAdded = false;
		try {
			String[] parts = uri.split(File.separator);
			// Uris for any other size return false without touching the table, since other sizes
			// are only produced by resizing on read.
			if (parts[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) { //only handle original size
				// This lookup uses an ORIGINAL uri, so it only tests whether the row exists and
				// never resizes.
				InputStream photo = getPhoto(uri);
				if (photo == null) {
					insertPhoto(parts[0], parts[1], inputStream);
				}
				else {
					updatePhoto(parts[0], parts[1], inputStream);
				}
				isPhotoAdded = true;
			}
		}
		catch (Exception e) {
			// Failures are logged and turned into a false result rather than thrown.
			LOGGER.log(Level.WARNING, "Exception while adding photo of uri: {0}, message: {1}", new String[] {uri, e.getMessage()});
		}
		return isPhotoAdded;
	}

	public static boolean deletePhoto(String uri) {
		boolean isDeleted = false;
		String[] parts = uri.split(File.separator);
		// Only ORIGINAL uris delete the row; for other sizes the method returns false without
		// running a query.
		if (parts[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) { //only handle original size
			try {
				DeleteQuery dq = new DeleteQueryImpl(PHOTO_TABLE_NAME);
				dq.setCriteria(getPhotoCriteria(parts[0], parts[1]));
				DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).delete(dq);
				isDeleted = true;
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while deleting photo of uri: {0}, message: {1}", new String[] {uri, e.getMessage()});
			}
		}
		return isDeleted;
	}

	private static void insertPhoto(String type, String photoId, InputStream inputStream) throws Exception {
		try {
			Row row = new Row(PHOTO_TABLE_NAME);
			row.set(TYPE, type);
			row.set(PHOTO_ID, photoId);
			row.set(PHOTO, inputStream);
			// CREATED_TIME is set in epoch milliseconds on insert, while updates set MODIFIED_TIME
			// instead.
			row.set("CREATED_TIME", System.currentTimeMillis());
			DataObject doPhoto = new WritableDataObject();
			doPhoto.addRow(row);
			DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).add(doPhoto);
		}
		catch (Exception e) {
			throw e;
		}
	}

	private static void updatePhoto(String type, String photoId, InputStream inputStream) throws Exception {
		try {
			UpdateQuery uq = new UpdateQueryImpl(PHOTO_TABLE_NAME);
			uq.setCriteria(getPhotoCriteria(type, photoId));
			uq.setUpdateColumn(PHOTO, inputStream);
			uq.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
			DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).update(uq);
		}
		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Matches exactly one type and photo id pair; getPhoto, updatePhoto and deletePhoto all use
	 * this criteria.
	 */
	private static Criteria getPhotoCriteria(String type, String photoId) {
		return new Criteria(new Column(PHOTO_TABLE_NAME, TYPE), type, QueryConstants.EQUAL).and(new Column(PHOTO_TABLE_NAME, PHOTO_ID), photoId, QueryConstants.EQUAL);
	}
}
