package com.adventnet.iam;

import java.util.Map;

/**
 * The preferences of an app service (service org or app account): the first day of the week, how
 * names and dates are written, the 12 or 24 hour clock and daylight saving. A number is -1 while
 * it is not set. It is built from the preference's column map.
 */
public class AppServicePreference extends VO {

	private static final long serialVersionUID = 1L;

	// Set in initialize (a flag as 1 or 0, -1 while not set), which the VO constructor runs first: an initializer here would undo it.
	private int weekStartsOn;
	private int nameFormat;
	private String dateFormat;
	private int dateSeparator;
	private int use24HourFormatAsInt;
	private int daylightSavingEnabledAsInt;
	private long createdTime;
	private long modifiedTime;

	public AppServicePreference(Map<String, Object> map) {
		super(map);
	}

	@Override
	public void initialize(Map<String, Object> map) {
		super.initialize(map);
		this.weekStartsOn = getInteger(map, "WEEK_STARTS_ON", -1);
		this.nameFormat = getInteger(map, "NAME_FORMAT", -1);
		this.dateFormat = getString(map.get("DATE_FORMAT"));
		this.dateSeparator = getInteger(map, "DATE_SEPARATOR", -1);
		this.use24HourFormatAsInt = map.get("USE_24HR_TIME") == null ? -1 : (getBoolean(map.get("USE_24HR_TIME")) ? 1 : 0);
		this.daylightSavingEnabledAsInt = map.get("DAYLIGHT_SAVING_ENABLED") == null ? -1 : (getBoolean(map.get("DAYLIGHT_SAVING_ENABLED")) ? 1 : 0);
		this.createdTime = getLong(map, "CREATED_TIME", -1);
		this.modifiedTime = getLong(map, "MODIFIED_TIME", -1);
	}

	public int getWeekStartsOn() {
		return weekStartsOn;
	}

	public int getNameFormat() {
		return nameFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public int getDateSeparator() {
		return dateSeparator;
	}

	public int getUse24HourFormatAsInt() {
		return use24HourFormatAsInt;
	}

	public int getDaylightSavingEnabledAsInt() {
		return daylightSavingEnabledAsInt;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}
	public boolean isUse24HourFormat() {
		return use24HourFormatAsInt == 1;
	}

	public boolean isDaylightSavingEnabled() {
		return daylightSavingEnabledAsInt == 1;
	}
}
