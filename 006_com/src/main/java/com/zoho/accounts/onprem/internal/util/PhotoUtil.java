package com.zoho.accounts.onprem.internal.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * This is an util class to handle the Insert, Update, Delete AND retrieve
 * functionality for data in {@code IAMPhoto} table. Only the original photo
 * is stored; other sizes are produced by resizing it on retrieval.
 *
 */
public class PhotoUtil {
	
	private static final Logger LOGGER = Logger.getLogger(PhotoUtil.class.getName());
	/************************************************
	 * Table Variables
	 *************************************************/
	private static final String PHOTO_TABLE_NAME = "IAMPhoto";

	private static final String TYPE = "TYPE";

	private static final String PHOTO_ID = "PHOTO_ID";

	private static final String PHOTO = "PHOTO";
	
	private static final String PHOTO_SIZE_SEPARATOR = "/";

	/**
	 * Retreive the photo associated to the specific type and id, resized to
	 * the requested size unless the original is requested.
	 * 
	 * @return {@code InputStream} containing the photo, or {@code null} if none is stored
	 * @param photoURI imagePattern -- [type]/[PHOTO_ID]/[size].png
	 * @throws Exception when there is any exception in retreiving the Photo
	 */
	public static InputStream getPhoto(String photoURI) throws Exception {
		InputStream photoStream = null;
		try {
			String photoURISplit[] = photoURI.split(PhotoUtil.PHOTO_SIZE_SEPARATOR);
			String photoSize=photoURISplit[2].toUpperCase().split(".PNG")[0]; // No I18N
			SelectQuery photo = new SelectQueryImpl(new Table(PhotoUtil.PHOTO_TABLE_NAME));
			photo.addSelectColumn(Column.getColumn(PhotoUtil.PHOTO_TABLE_NAME, "*")); // No I18N
			photo.setCriteria(getPhotoCriteria(photoURISplit[0],photoURISplit[1]));
			DataObject doPhoto = DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).get(photo);
			Row row = doPhoto.getRow(PhotoUtil.PHOTO_TABLE_NAME);
			if (row != null) {
				photoStream = (ByteArrayInputStream) row.get(PhotoUtil.PHOTO);
				if(!photoSize.startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
					com.zoho.accounts.PhotoUtil.Size sizeType = com.zoho.accounts.PhotoUtil.Size.valueOf(photoSize);
					BufferedImage image = null;
					try {
					image = ImageIO.read(new ByteArrayInputStream(PhotoResource.getAsBytes(photoStream)));
					}catch (Exception e) {
						throw new IAMException(IAMException.IAMErrorCode.P102);
					}
					photoStream = PhotoConverterUtil.resize(image, sizeType, false);
				}
				
			}
			return photoStream;
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Adds the original photo to the {@code IAMPhoto} table, or replaces it if
	 * one is already stored for the type and ID. Other sizes are ignored.
	 * 
	 * @param photoURI imagePattern -- [type]/[PHOTO_ID]/[size].png in this
	 *                 photoUri original should be used as size
	 * @param photo InputStream of the photo
	 * @return {@code true} if the photo is stored successfully else
	 *         {@code false}
	 */
	public static boolean addPhoto(String photoURI, InputStream photo) {
		boolean isPhotoAdded = false;
		try {
			String photoURISplit[] = photoURI.split(PhotoUtil.PHOTO_SIZE_SEPARATOR);
			if(photoURISplit[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
				if (getPhoto(photoURI) == null) {
					insertPhoto(photoURISplit[0],photoURISplit[1],photo);
				} else {
					updatePhoto(photoURISplit[0],photoURISplit[1],photo);
				}
				isPhotoAdded = true;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while adding photo of uri: {0}, message: {1}", new String[] {photoURI, e.getMessage()});
		}
		return isPhotoAdded;
	}

	/**
	 * Deletes the stored photo of the type and ID when the original is given.
	 * 
	 * @param photoURI imagePattern -- [type]/[PHOTO_ID]/[size].png
	 */
	public static boolean deletePhoto(String photoURI) {
		boolean isDeleted = false;
		String photoURISplit[] = photoURI.split(PhotoUtil.PHOTO_SIZE_SEPARATOR);
		if(photoURISplit[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
			try {
				DeleteQuery dq = new DeleteQueryImpl(PHOTO_TABLE_NAME);
				dq.setCriteria(getPhotoCriteria(photoURISplit[0],photoURISplit[1]));
				DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).delete(dq);
				isDeleted = true;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while deleting photo of uri: {0}, message: {1}", new String[] {photoURI, e.getMessage()});
			}
		}
		return isDeleted;
	}

	private static void insertPhoto(String type, String photoId,InputStream photo) throws Exception {
		try {
			Row row = new Row(PhotoUtil.PHOTO_TABLE_NAME);
			row.set(PhotoUtil.TYPE, type);
			row.set(PhotoUtil.PHOTO_ID, photoId);
			row.set(PhotoUtil.PHOTO, photo);
			row.set("CREATED_TIME", System.currentTimeMillis());
			
			DataObject doPhoto = new WritableDataObject();
			doPhoto.addRow(row);
			DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).add(doPhoto);
		} catch (Exception e) {
			throw e;
		}
	}

	private static void updatePhoto(String type, String photoId,InputStream photo) throws Exception {
		try {
			UpdateQuery uq = new UpdateQueryImpl(PhotoUtil.PHOTO_TABLE_NAME);
			uq.setCriteria(getPhotoCriteria(type,photoId));
			uq.setUpdateColumn(PhotoUtil.PHOTO, photo);
			uq.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
			DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).update(uq);
		} catch (Exception e) {
			throw e;
		}
	}

	// Matches both TYPE and PHOTO_ID for equality (comparator 0)
	private static Criteria getPhotoCriteria(String type, String photoId) {
		return new Criteria(new Column(PhotoUtil.PHOTO_TABLE_NAME, PhotoUtil.TYPE), type, 0)
				.and(new Column(PhotoUtil.PHOTO_TABLE_NAME, PhotoUtil.PHOTO_ID), photoId, 0);
	}
}
