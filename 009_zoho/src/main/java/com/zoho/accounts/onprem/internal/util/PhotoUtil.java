/*
 * Stores, reads, replaces and deletes photos kept as a binary column of the IAMPhoto table, keyed
 * by a type and a photo id. Callers pass a path-like string of the form type/id/size, where the
 * size part picks a constant of com.zoho.accounts.PhotoUtil.Size. Only the original image is
 * stored. Reads for any other size decode the stored original and resize it on the fly, while
 * writes or deletes for other sizes do nothing and report false.
 */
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

public class PhotoUtil {

    private static final Logger LOGGER = Logger.getLogger(PhotoUtil.class.getName());
    private static final String PHOTO_TABLE_NAME= "IAMPhoto"; 
    private static final String TYPE = "TYPE"; 
    private static final String PHOTO_ID = "PHOTO_ID"; 
    private static final String PHOTO = "PHOTO"; 
    private static final String PHOTO_SIZE_SEPARATOR = "/";

    /**
     * Returns null when no row matches, and addPhoto relies on that null to choose between insert
     * and update. Exceptions, including a malformed size string or an unknown size name, pass
     * through to the caller.
     */
    public static InputStream getPhoto(String size) throws Exception {
        InputStream photoStream = null;
        try {
            String[] parts = size.split(PHOTO_SIZE_SEPARATOR);
            // For example, "a/42/original.png" splits into a, 42 and original.png. Upper-casing
            // gives ORIGINAL.PNG, and splitting on the pattern .PNG leaves ORIGINAL. A string with
            // fewer than three parts throws ArrayIndexOutOfBoundsException.
            String photoSize = parts[2].toUpperCase().split(".PNG")[0];
            SelectQuery photo = new SelectQueryImpl(new Table(PHOTO_TABLE_NAME));
            photo.addSelectColumn(Column.getColumn(PHOTO_TABLE_NAME, "*"));
            photo.setCriteria(getPhotoCriteria(parts[0], parts[1]));
            DataObject doPhoto = DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).get(photo);
            // Takes the first matching row; no row means there is no photo, and null is returned.
            Row row = doPhoto.getRow(PHOTO_TABLE_NAME);
            if (row != null) {
                photoStream = (ByteArrayInputStream) row.get(PHOTO);
                // A size that starts with ORIGINAL returns the stored stream unchanged. Any other
                // name must equal a Size constant, or valueOf throws IllegalArgumentException.
                if (!photoSize.startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
                    com.zoho.accounts.PhotoUtil.Size sizeType = com.zoho.accounts.PhotoUtil.Size.valueOf(photoSize);
                    BufferedImage image = null;
                    // Any failure while turning the stored bytes into an image is reported as
                    // IAMException with code P102.
                    try {
                        image = ImageIO.read(new ByteArrayInputStream((PhotoResource.getAsBytes(photoStream))));
                    } catch (Exception e) {
                        throw new IAMException(IAMException.IAMErrorCode.P102);
                    }
                    photoStream = PhotoConverterUtil.resize(image, sizeType, false);
                }
            }
        } catch (Exception e) {
            throw e;
        }
        return photoStream;
    }

    /**
     * Writes only when the size part starts with ORIGINAL, first looking up the same type/id key
     * through getPhoto. Any exception is logged and turns into false instead of being thrown.
     */
    public static boolean addPhoto(String size, InputStream photo) {
        boolean isPhotoAdded = false;
        try {
            String[] parts = size.split(PHOTO_SIZE_SEPARATOR);
            if (parts[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
                if (getPhoto(size) == null) {
                    insertPhoto(parts[0], parts[1], photo);
                } else {
                    updatePhoto(parts[0], parts[1], photo);
                }
                isPhotoAdded = true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding photo of uri: {0}, message: {1}", new String[]{ size, e.getMessage()});
        }
        return isPhotoAdded;
    }

    public static boolean deletePhoto(String size) {
        boolean isDeleted = false;
        // The split runs outside the try, so a string with fewer than three parts throws instead
        // of returning false. True means the delete ran, not that a row existed.
        String[] parts = size.split(PHOTO_SIZE_SEPARATOR);
        if (parts[2].toUpperCase().startsWith(com.zoho.accounts.PhotoUtil.Size.ORIGINAL.name())) {
            try {
                DeleteQuery dq = new DeleteQueryImpl(PHOTO_TABLE_NAME);
                dq.setCriteria(getPhotoCriteria(parts[0], parts[1]));
                DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).delete(dq);
                isDeleted = true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while deleting photo of uri: {0}, message: {1}", new String[]{ size, e.getMessage()});
            }
        }
        return isDeleted;
    }

    private static void insertPhoto(String type, String photoId, InputStream photo) throws Exception {
        try {
            // A new row gets CREATED_TIME, while updatePhoto sets MODIFIED_TIME instead.
            Row row = new Row(PHOTO_TABLE_NAME);
            row.set(TYPE, type);
            row.set(PHOTO_ID, photoId);
            row.set(PHOTO, photo);
            row.set("CREATED_TIME", System.currentTimeMillis());

            DataObject doPhoto = new WritableDataObject();
            doPhoto.addRow(row);
            DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).add(doPhoto);
        } catch (Exception e) {
            throw e;
        }
    }

    private static void updatePhoto(String type, String photoId, InputStream photo) throws Exception {
        try {
            UpdateQuery uq = new UpdateQueryImpl(PHOTO_TABLE_NAME);
            uq.setCriteria(getPhotoCriteria(type, photoId));
            uq.setUpdateColumn(PHOTO, photo);
            uq.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());
            DBUtil.getPersistenceBean(AccountsService.Space.IAMDB.getDefaultValue()).update(uq);
        } catch (Exception e) {
            throw e;
        }
    }

    private static Criteria getPhotoCriteria(String type, String photoId) {
        // Both columns must match, so type and photo id together select the rows.
        return new Criteria(new Column(PHOTO_TABLE_NAME, TYPE), type, 0).and(new Column(PHOTO_TABLE_NAME, PHOTO_ID), photoId, 0);
    }
}
