package com.zoho.scheduler;

import java.util.Map;

/**
 * A named rule telling when the jobs that use it run again.
 */
public class Repetition {

	ValueStore valueStore;

	Repetition(Map<String, Object> map) {
		valueStore = new ValueStore(map);
	}

	public Repetition(String scheduleName) {
		valueStore = new ValueStore();
		valueStore.set("SCHEDULE_NAME", scheduleName);
	}

	public String getScheduleName() {
		return (String) valueStore.get("SCHEDULE_NAME");
	}

	public String getRepetitionName() {
		return getScheduleName();
	}

	/**
	 * True for a repetition shared by every user of the service, false for one of a single user.
	 */
	public void setIsCommon(boolean isCommon) {
		valueStore.set("IS_COMMON", isCommon);
	}

	public boolean getIsCommon() {
		return Boolean.TRUE.equals(valueStore.get("IS_COMMON"));
	}

	boolean validateForAdd() {
		String name = getScheduleName();
		if (name == null || name.trim().isEmpty()) {
			throw new IllegalArgumentException("Schedule name is a mandatory attribute but it is not set here.");
		}
		return true;
	}

	/**
	 * An update needs at least one changed value besides the name that identifies it.
	 */
	boolean validateForUpdate() {
		return getScheduleName() != null && valueStore.changedValues.size() > (valueStore.changedValues.containsKey("SCHEDULE_NAME") ? 1 : 0);
	}
}
