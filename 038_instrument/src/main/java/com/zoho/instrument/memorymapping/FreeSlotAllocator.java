/*
 * Hands out slots of the slot file as byte offsets. It counts through TOTAL_SLOTS fresh slots
 * first; then, if reuse is on, it recycles the offsets released through markSlotAsFree.
 */
package com.zoho.instrument.memorymapping;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class FreeSlotAllocator {
    static int TOTAL_SLOTS = 10000;
    private int sizeOfSlot= 300;
    private boolean reuseSlot = true;
    private AtomicInteger counter;
    private LinkedBlockingQueue<Integer> freeSlots;
    private boolean counterExhausted = false;
	private static Logger logger = Logger.getLogger(FreeSlotAllocator.class.getName());
    FreeSlotAllocator( int sizeOfSlot, boolean reuseSlot) {
    	counter = new AtomicInteger(0);
    	// Bounded to TOTAL_SLOTS entries; offer drops a freed slot when the queue is full.
    	freeSlots = new LinkedBlockingQueue<Integer>(TOTAL_SLOTS);
    	this.sizeOfSlot = sizeOfSlot;
    	this.reuseSlot = reuseSlot;
    }
    
    
	/*
	    *  return slot number so that we can get the pointer by multiply 
	    *  it with sizeOfSlot default value would zero.
	*/
    private int getSlot() {
    	// Freed slots are handed out only after every fresh slot is used; slot numbers start at 1,
    	// and 0 means none is left.
    	if(counterExhausted && reuseSlot) return getFromFreeSlot();
    	Integer slot = counter.incrementAndGet();
    	if (slot > TOTAL_SLOTS) {
			counterExhausted = true;
			if (reuseSlot) return getFromFreeSlot();
			else
				slot = 0;
		}
    	return slot;
    }
    
    private Integer getFromFreeSlot() {
		Integer slot = freeSlots.poll();
		return (slot != null ? slot : 0);
	}
    
    public void markSlotAsFree(int startPointer) {
    	// Inverse of getStartPointer: with 300-byte slots, offset 600 maps back to slot 3.
    	int slot =(startPointer/this.sizeOfSlot)+1;
    	freeSlots.offer(slot);
    }
    public int getStartPointer(){
    	int slot = getSlot();
    	// Slot 0 gives -sizeOfSlot, a negative offset that callers treat as no slot.
    	return (slot -1) * sizeOfSlot;
    }
    
    public int getEndPointer(int startPointer) {
    	return startPointer + this.sizeOfSlot ;
    }
    
    public int getNoOfFreeSlots() {
    	// Goes negative once the counter passes TOTAL_SLOTS, because every call after exhaustion
    	// still increments it.
    	int noOfFreeSlots =  (TOTAL_SLOTS-counter.get());
    	if(reuseSlot) {
    		noOfFreeSlots = noOfFreeSlots + freeSlots.size();
    	}
    	return noOfFreeSlots;
    }
}
