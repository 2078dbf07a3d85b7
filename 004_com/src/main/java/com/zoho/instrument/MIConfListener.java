/*
 * Holds the MI SQL-comments switch in a static field, read once with default "false" and updated
 * whenever the configuration reports a new value for its key; other keys are ignored.
 */
package com.zoho.instrument;

import com.zoho.conf.ConfigurationListener;

public class MIConfListener implements ConfigurationListener {
	
	private static final String ENABLE_MI_SQL_COMMENTS = "com.zoho.instrument.sqlcomments.enable";
	private static Boolean enableMISQLComments = com.zoho.conf.Configuration.getBoolean(ENABLE_MI_SQL_COMMENTS, "false");

	public void valueChanged(String key, String reloadedValue) {
		switch (key) {
			case ENABLE_MI_SQL_COMMENTS: {
				enableMISQLComments = Boolean.parseBoolean(reloadedValue);
				break;
			}
		}
	}
	
	// accessor
	public static Boolean isMISQLCommentsEnabled() {
		return enableMISQLComments;
	}
}
