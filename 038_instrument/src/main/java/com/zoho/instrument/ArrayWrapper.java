/*
 * Keeps a row of long counters addressed by index, where each slot either accumulates a sum or
 * keeps a running maximum.
 */
package com.zoho.instrument;

public class ArrayWrapper {

	private final long[] array;

	ArrayWrapper(long[] array) {
		this.array = array;
	}

	public void add(int index, long value) {
		array[index] += value;
	}

	public void setMax(int index, long value) {
		var oldVal = array[index];
		array[index] = (oldVal > value) ? oldVal : value;
	}

	long get(int index) {
		return array[index];
	}

	long[] getArray() {
		return array;
	}

}
