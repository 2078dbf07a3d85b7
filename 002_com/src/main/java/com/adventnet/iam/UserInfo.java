package com.adventnet.iam;

import java.util.Map;

/**
 * The extra information of a user that the product keeps: the user's state. It is built from the
 * column map that ProtoToZliteUtil.toUserInfo fills.
 */
public class UserInfo extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize, which the VO constructor runs first: an initializer here would undo it.
	private String state;

	public UserInfo(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.state = getString(map.get("STATE"));
	}

	public String getState() {
		return state;
	}
}
