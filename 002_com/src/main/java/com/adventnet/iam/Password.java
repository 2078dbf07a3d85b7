package com.adventnet.iam;

import java.util.Map;

/**
 * What is known of a user's password, as ProtoToZliteUtil.toPassword fills it: ZAID,
 * IS_PASSWORD_EXISTS and IS_ONE_TIME_PASSWORD (1 or 0) and LAST_MODIFIED_TIME; never the
 * password itself.
 */
public class Password extends VO {

	private static final long serialVersionUID = 1L;

	public Password() {
	}

	public Password(Map<String, Object> map) {
		super(map);
	}
}
