/*
 * Holds thread-safe counters laid out as a block of shorts, then ints, then longs, and writes each
 * block to a stream at its own width.
 */
package com.zoho.instrument;

import java.io.DataOutputStream;
import java.util.concurrent.atomic.AtomicLong;

public class StatsArray 
{
	private AtomicLong[] array ;
	int shortCount;
	int intCount;
	int longCount;
	
	public StatsArray()
	{
		//for deserializing
	}
	
	/**
	 * The three counts fix the segment boundaries that writeToStream relies on. For example,
	 * (2,1,1) makes indices 0–1 shorts, index 2 an int and index 3 a long.
	 */
	public StatsArray(int shortCount, int intCount, int longCount)
	{
		this.shortCount = shortCount;
		this.intCount = intCount;
		this.longCount = longCount;	
		int size = shortCount+intCount+longCount;
		array = new AtomicLong[size];
		for(int i=0;i<size;i++)
		array[i] = new AtomicLong();
	}
	
	public void add(int idx, long value)
	{
		array[idx].addAndGet(value);
	}
	
	/**
	 * Values are narrowed by casts, so a short counter that has reached 40000 is written as its
	 * low 16 bits.
	 */
	public void writeToStream(DataOutputStream dout) throws Exception
	{
		int fromCount = 0;
		int toCount = shortCount;
		for(int i=fromCount;i<toCount;i++){
			dout.writeShort((short)array[i].get());
		}
		
		fromCount = toCount;
		toCount = toCount+intCount;
		for(int i=fromCount;i<toCount;i++){
			dout.writeInt((int)array[i].get());
		}
		
		fromCount = toCount;
		toCount = toCount+longCount;
		for(int i=fromCount;i<toCount;i++){
			dout.writeLong(array[i].get());
		}
	}
}
