package com.adventnet.iam;

import java.util.Map;

/**
 * Whether a user has a photo, who may view it and when it last changed. It is built from the
 * column map that ProtoToZliteUtil.toUserPhoto fills.
 */
public class UserPhoto extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private int viewPermission;
	private boolean photoExists;
	private long lastModifiedTime;

	public UserPhoto(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.viewPermission = getInteger(map, "VIEW_PERMISSION", -1);
		this.photoExists = getBooleanValue(map, "IS_PHOTO_EXISTS", false);
		this.lastModifiedTime = getLong(map, "LAST_MODIFIED_TIME", -1);
	}

	public int getViewPermission() {
		return viewPermission;
	}

	public boolean isPhotoExists() {
		return photoExists;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}
}
