package com.zoho.accounts;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.zoho.iam2.rest.RestProtoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The photos and logos of users, groups, orgs and portals: their kinds, sizes and view
 * permissions, the file each size is stored under, and the URL that serves them.
 */
public class PhotoUtil {

	private static final Logger LOGGER = Logger.getLogger(PhotoUtil.class.getName());

	/**
	 * The sizes a photo is kept in. fileSizeType keys the size's cache entry and default image.
	 */
	public enum Size {
		ORIGINAL(0), NORMAL(1), THUMBNAIL(2), STAMP(3), MEDIUM(4), FAVICON(5), TEMP(6), TEMPNORMAL(7);

		public final int fileSizeType;

		Size(int fileSizeType) {
			this.fileSizeType = fileSizeType;
		}

		/** The stored file of this size of zid's photo: [type]/[zid]/[size].png. */
		public String getFileName(Type type, String zid) {
			return type.name().toLowerCase() + "/" + zid + "/" + name().toLowerCase() + ".png"; //No I18N
		}
	}

	/**
	 * Whose photo it is. "org" names the org's (ACCOUNT) logo.
	 */
	public enum Type {
		USER(false), ACCOUNT(true), GROUP(false), APPACCOUNT(true), SERVICEORG(true), SAMLORG(false), UNIFIEDGROUP(false);

		private final boolean faviconSupported;

		Type(boolean faviconSupported) {
			this.faviconSupported = faviconSupported;
		}

		public boolean isFaviconSupported() {
			return faviconSupported;
		}

		/** The type of that name (any case), or null. */
		public static Type get(String type) {
			if(type == null) {
				return null;
			}
			if("org".equalsIgnoreCase(type)) { //No I18N
				return ACCOUNT;
			}
			for(Type value : values()) {
				if(value.name().equalsIgnoreCase(type)) {
					return value;
				}
			}
			return null;
		}
	}

	/**
	 * Who may see a photo; value is the stored view permission.
	 */
	public enum Permission {
		NONE(0), ZOHO_USERS(1), ORG_USERS(2), PUBLIC(3), My_BUDDIES(4);

		public final int value;

		Permission(int value) {
			this.value = value;
		}

		/** The permission of that stored value; NONE for any other. */
		public static Permission valueOf(int value) {
			for(Permission permission : values()) {
				if(permission.value == value) {
					return permission;
				}
			}
			return NONE;
		}

		/**
		 * The permission that a request names, by value or by name. Without one, a user's photo is
		 * seen by no one else and a logo by everyone.
		 */
		public static Permission get(String permission, Type type) {
			if(permission != null && !permission.trim().isEmpty()) {
				String name = permission.trim();
				if(name.matches("\\d+")) { //No I18N
					return valueOf(Integer.parseInt(name));
				}
				for(Permission value : values()) {
					if(value.name().equalsIgnoreCase(name)) {
						return value;
					}
				}
			}
			return type == Type.USER ? NONE : PUBLIC;
		}
	}

	/**
	 * A request for one photo: whose it is (zid, with the org type and parent for portal and
	 * SAML app logos), which size, and whether it comes through the API.
	 */
	public static class PhotoRequestInfo {

		private int orgType = -1;
		private String zid;
		private Type type;
		private Size size = Size.NORMAL;
		private String parentZid;
		private boolean isAPI = false;
		private boolean noData = false;

		public PhotoRequestInfo(int orgType, String zid, Type type, Size size, String parentZid) {
			this.orgType = orgType;
			this.zid = zid;
			this.type = type;
			this.size = size != null ? size : Size.NORMAL;
			this.parentZid = parentZid;
		}

		public PhotoRequestInfo(int orgType, String zid, Type type, String parentZid) {
			this(orgType, zid, type, null, parentZid);
		}

		public PhotoRequestInfo(int orgType, String zid, Type type, Size size) {
			this(orgType, zid, type, size, null);
		}

		public PhotoRequestInfo(int orgType, String zid, Type type) {
			this(orgType, zid, type, null, null);
		}

		public PhotoRequestInfo(String zid, Type type, Size size, String parentZid) {
			this(-1, zid, type, size, parentZid);
		}

		public PhotoRequestInfo(String zid, Type type, Size size) {
			this(-1, zid, type, size, null);
		}

		public PhotoRequestInfo(String zid, Type type) {
			this(-1, zid, type, null, null);
		}

		/** The type that a request's "t" names; a user's photo when it names none. */
		public static Type getFileType(String fileType) {
			Type type = Type.get(fileType);
			return type != null ? type : Type.USER;
		}

		public int getOrgType() {
			return orgType;
		}

		public PhotoRequestInfo setOrgType(int orgType) {
			this.orgType = orgType;
			return this;
		}

		public String getZid() {
			return zid;
		}

		public PhotoRequestInfo setZid(String zid) {
			this.zid = zid;
			return this;
		}

		public Type getType() {
			return type;
		}

		public PhotoRequestInfo setType(Type type) {
			this.type = type;
			return this;
		}

		public Size getSize() {
			return size;
		}

		public PhotoRequestInfo setSize(Size size) {
			this.size = size;
			return this;
		}

		public String getParentZid() {
			return parentZid;
		}

		public boolean isAPI() {
			return isAPI;
		}

		public PhotoRequestInfo setAPI(boolean isAPI) {
			this.isAPI = isAPI;
			return this;
		}

		public boolean isNoData() {
			return noData;
		}

		public PhotoRequestInfo setNoData(boolean noData) {
			this.noData = noData;
			return this;
		}

		@Override
		public String toString() {
			return "PhotoRequestInfo[type=" + type + ", zid=" + zid + ", size=" + size + ", orgType=" + orgType + ", parentZid=" + parentZid + "]"; //No I18N
		}
	}

	/**
	 * The account that holds the photo's record: found from the user, group, org or app
	 * account; a SAML app logo's is its parent. A portal's logo has none.
	 */
	public static String getZAID(PhotoRequestInfo info) throws IAMException {
		switch(info.getType()) {
		case USER:
			return RestProtoUtil.getZAIDFromZUID(info.getZid());
		case ACCOUNT:
			return RestProtoUtil.getZAIDFromZOID(Long.parseLong(info.getZid()));
		case GROUP:
		case UNIFIEDGROUP:
			return RestProtoUtil.getZAIDFromZGID(info.getZid());
		case APPACCOUNT:
			return RestProtoUtil.getZAIDFromZAAID(info.getZid());
		case SAMLORG:
			return info.getParentZid();
		default:
			return null;
		}
	}

	/**
	 * When a photo was stored and last changed, in milliseconds; 0 for a time not kept.
	 */
	public static class PhotoInfo {
		public final long createdTime;
		public final long modifiedTime;

		public PhotoInfo(long createdTime, long modifiedTime) {
			this.createdTime = createdTime;
			this.modifiedTime = modifiedTime;
		}
	}

	/**
	 * The times of the photo's record; null when it has none (or its kind keeps no record here).
	 */
	public static PhotoInfo getPhotoInfo(PhotoRequestInfo info) throws IAMException {
		String zaid = getZAID(info);
		com.zoho.resource.URI uri;
		switch(info.getType()) {
		case USER:
			uri = Accounts.getUserPhotoURI(zaid, info.getZid());
			break;
		case ACCOUNT:
			uri = Accounts.getLogoURI(zaid);
			break;
		case GROUP:
			uri = Accounts.getGroupLogoURI(zaid, info.getZid());
			break;
		case UNIFIEDGROUP:
			uri = Accounts.getUnifiedGroupLogoURI(zaid, info.getZid());
			break;
		case APPACCOUNT:
			uri = Accounts.getAppAccountLogoURI(zaid, info.getZid());
			break;
		default:
			return null;
		}
		com.zoho.protobuf.Message record = RestProtoUtil.GET(uri);
		if (record == null) {
			return null;
		}
		return new PhotoInfo(getTime(record, "created_time"), getTime(record, "modified_time")); //No I18N
	}

	private static long getTime(com.zoho.protobuf.Message record, String field) {
		com.zoho.protobuf.Descriptors.FieldDescriptor fd = record.getDescriptorForType().findFieldByName(field);
		return fd != null && record.hasField(fd) ? (Long) record.getField(fd) : 0L;
	}

	/** The URL that serves the photo's size. */
	public static String getPhotoURL(PhotoRequestInfo info, boolean isSecure) {
		StringBuilder url = new StringBuilder(IAMProxy.getContactsServerURL(isSecure)).append("/file?t=").append(info.getType().name().toLowerCase()); //No I18N
		url.append("&ID=").append(info.getZid()).append("&fs=").append(info.getSize() == Size.THUMBNAIL ? "thumb" : info.getSize().name().toLowerCase()); //No I18N
		if(info.getOrgType() != -1) {
			url.append("&ot=").append(info.getOrgType()); //No I18N
		}
		if(info.getParentZid() != null) {
			url.append("&ParentZID=").append(info.getParentZid()); //No I18N
		}
		return url.toString();
	}

	/** Whether the image is no higher and no wider than allowed; false when it can't be read. */
	public static boolean isValidImageDimension(InputStream image, int maxHeight, int maxWidth) {
		try(ImageInputStream input = ImageIO.createImageInputStream(image)) {
			Iterator<ImageReader> readers = input != null ? ImageIO.getImageReaders(input) : null;
			if(readers == null || !readers.hasNext()) {
				return false;
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(input);
				return reader.getHeight(0) <= maxHeight && reader.getWidth(0) <= maxWidth;
			}
			finally {
				reader.dispose();
			}
		}
		catch(IOException e) {
			LOGGER.log(Level.INFO, "Unable to read the image dimension", e); //No I18N
			return false;
		}
	}
}
