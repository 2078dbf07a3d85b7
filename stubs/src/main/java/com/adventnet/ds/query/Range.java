// Stand-in for the query API's row range of the persistence framework (outside code that no
// registry serves): the first row (counted from 1; 0 also names the first row) and how many rows
// a select reads.
package com.adventnet.ds.query;

public class Range {

	private final int startIndex;
	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getNumOfObjects() {
		return numOfObjects;
	}
}
