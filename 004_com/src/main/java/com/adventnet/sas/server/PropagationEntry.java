/*
 * Mutable, package-private holder whose setters store values exactly as given, with no checks and
 * no copies. A list passed to setLongWorks or setStringWorks therefore stays shared with the
 * caller, and later changes to it show through the getters.
 */
package com.adventnet.sas.server;

import java.util.List;

/**
 * One line of the propagation watcher file: when it was added, its type and its work values.
 */
class PropagationEntry {

	private long addedTime;
	private Propagator.PropagationType propagationType;
	private List<Long> longWorks;
	private List<String> stringWorks;
	/**
	 * The raw text of the line, and the only field that toString prints.
	 */
	private String entry;

	long getAddedTime() {
		return addedTime;
	}

	void setAddedTime(long addedTime) {
		this.addedTime = addedTime;
	}

	Propagator.PropagationType getPropagationType() {
		return propagationType;
	}

	void setPropagationType(Propagator.PropagationType propagationType) {
		this.propagationType = propagationType;
	}

	List<Long> getLongWorks() {
		return longWorks;
	}

	void setLongWorks(List<Long> longWorks) {
		this.longWorks = longWorks;
	}

	List<String> getStringWorks() {
		return stringWorks;
	}

	void setStringWorks(List<String> stringWorks) {
		this.stringWorks = stringWorks;
	}

	String getEntry() {
		return entry;
	}

	void setEntry(String entry) {
		this.entry = entry;
	}

	/**
	 * Prints only the raw text, so an entry whose setEntry was never called prints as
	 * PropagationEntry[null].
	 */
	@Override
	public String toString() {
		return "PropagationEntry[" + entry + "]";
	}
}
