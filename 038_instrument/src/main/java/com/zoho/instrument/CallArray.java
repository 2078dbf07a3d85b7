/*
 * Append-only store for up to outer-size times inner-size items, kept in fixed-size chunks that
 * are each allocated on first use. add returns the new count, or null once full. The iterator
 * walks items in insertion order up to the count seen at each hasNext check.
 */
package com.zoho.instrument;

import java.util.Iterator;

public class CallArray<T> {

	private int idx;
	private Object[] outer_array; 
	private final int inner_array_size;
	private final int outer_array_size;
	
	public CallArray(int outer_array_size, int inner_array_size) {
		this.inner_array_size = inner_array_size;
		this.outer_array_size = outer_array_size;
		outer_array = new Object[outer_array_size];
	}
	
	public Integer add(T call) {
		// With an inner size of 50, the add at idx 119 goes to chunk 2, slot 19. Once idx reaches
		// outer times inner, add stores nothing and returns null.
		int outer_array_idx = idx / inner_array_size;
		if(outer_array_idx >= outer_array_size) {
			return null;
		}
		int inner_array_idx = idx % inner_array_size;
		var inner_array = (Object[])outer_array[outer_array_idx];
		if(inner_array == null) {
			inner_array = new Object[inner_array_size];
			outer_array[outer_array_idx] = inner_array;
		}
		inner_array[inner_array_idx] = call;
		return ++idx;
	}
	
	public Iterator<T> iterator(){
		return new MyIterator<T>();
	}
	
	class MyIterator<T> implements Iterator{
		
		private int counter;
		
		public boolean hasNext() {
			return counter < idx;
		}
		
		public T next() {
			int outer_array_idx = counter / inner_array_size;
			int inner_array_idx = counter % inner_array_size;
			var inner_array = (Object[])outer_array[outer_array_idx];
			++counter;
			return (T)inner_array[inner_array_idx];
		}

	    public void remove() {
	        throw new UnsupportedOperationException();
	    }
	}
	
}
