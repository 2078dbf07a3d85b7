/*
 * Writes fixed-width text records, built from string arrays, into the slots of a per-process file.
 * addRequest, updateRequest and deleteRequest only encode a record and queue it. A timer started
 * by the constructor creates the file once instrumentation setup has finished, then drains the
 * queue into the file under a file lock. With slot reuse, each record keeps a byte offset from
 * FreeSlotAllocator, and later updates and deletes overwrite that offset. Without reuse, records
 * are appended in allocation order, and a numbered new file is opened whenever the current one
 * fills.
 */
package com.zoho.instrument.memorymapping;

import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMRequestTracing {
	 /**
	  * Set only by a successful initializeMemMap; until then addRequest, updateRequest and
	  * deleteRequest drop their input, so the queue stays empty.
	  */
	 public boolean memMapCreated =false;
	 /**
	  * Static, so all instances share it; each tick refreshes it until the file is created, and a
	  * value of -1 for the ENABLE_MEM_MAP constant turns it off.
	  */
	 public static boolean enableMemoryMap =false;
	private int slotSize =300;
	private FreeSlotAllocator slotAllocator;
	private boolean reuseSlots = true;
	
	private static final String MARK_AS_NEW = "1";
	private static final String MARK_AS_DELETE = "2";
	
	private String delimiter="$";
	private static Logger logger = Logger.getLogger(DMRequestTracing.class.getName());
	
	private FileChannel fc = null;
	private String fileName;
	private int fileNo=0;
	
	/**
	 * Shared by caller threads and the timer thread; an entry leaves only after a successful
	 * write, so a failed tick retries it later.
	 */
	private LinkedBlockingQueue<SlotData> queue = new LinkedBlockingQueue<SlotData>();
	private boolean timerTaskAdded = false;
	
	public DMRequestTracing(String name, int slotSize, String delimiter, boolean reuseSlots) {
		this.slotSize = slotSize;
		this.delimiter = delimiter;
		this.reuseSlots = reuseSlots;
		this.fileName = name;
		// The first tick runs one second after construction, then one runs every second.
		initializeTimerTask(1000);
	}

	private void initializeTimerTask(long interval) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (!memMapCreated) {
					// Cancelling the timer does not stop this run, so the file may still be
					// created and the queue drained once.
					enableMemoryMap = Configuration.getFromConstantMap(Configuration.Constants.ENABLE_MEM_MAP) != -1;
					if (!enableMemoryMap) {
						timer.cancel();
					}
					if(InstrumentManager.isInitComplete()) {
						initializeMemMap(fileName, slotSize, reuseSlots);
					}
				}
				
				// Only the entries present now are written; records added during the write wait
				// for the next tick.
				int queueSize = queue.size();
				if (queueSize == 0)
					return;
				fileWrite(queue, queueSize);	
				queueSize = queue.size();
				// without slot reuse, roll over to a new file until the queue is drained
				while(!reuseSlots && queueSize > 0) {
					// fileNo grows on each roll, giving name.1, name.2 and so on; initializeMemMap
					// builds a new allocator because the exhausted one reports no free slots.
					initializeMemMap(fileName + "." +  ++fileNo, slotSize, reuseSlots);
					fileWrite(queue, queueSize);
					queueSize = queue.size();
				}
			}

			private void fileWrite(LinkedBlockingQueue<SlotData> queue, int queueSize) {
				int position=-1;
				FileLock lock = null;
				try {
					lock = fc.lock();
					SlotData slotData;
					int noOfProcElements=0;
					while(noOfProcElements < queueSize && (slotData = queue.peek())!= null) {
						// With reuse, the offset fixed at enqueue time is used; otherwise the next
						// sequential slot is taken now, so with 300-byte slots the third write
						// lands at 600.
						position = (reuseSlots ? slotData.getPosition():slotAllocator.getStartPointer());
						// A negative offset means the allocator is exhausted; the remaining
						// entries stay queued for the next file.
						if(position < 0) break; //TO-DO log information here.
						fc.write(slotData.getByteBuffer(), position);
						queue.remove();
						noOfProcElements++;
					}
					// Flushes file content, without metadata, before the lock is released.
					fc.force(false);
				} catch(Exception e) {
					logger.log(Level.SEVERE,"Exception while writing data to file:",e);
				} finally {
					try {
						if (lock != null)
							lock.release();
					} catch (IOException e) {
					}
				}
			}
		}, interval, interval);
	}

	/**
	 * Returns at once while the current allocator still has free slots, so later ticks keep the
	 * same file; if creation throws, memMapCreated stays false and the next tick tries again.
	 */
	private synchronized void initializeMemMap(String fileName, int slotSize, boolean reuseSlots) {
		try {
			if(slotAllocator!=null && slotAllocator.getNoOfFreeSlots() > 0) 
				return;
			 slotAllocator = new FreeSlotAllocator(slotSize, reuseSlots);
			 fc = MemoryMapDS.createMemoryMap(fileName, slotSize);
			 memMapCreated = true;
			 logger.info("Memory mapping enabled:"+fileName);
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while initializing memMap",e);
		}
	}
	
	private void addSlotDataToMap(ByteBuffer buffer, int position, String message) {
		SlotData data = new SlotData(buffer,position);
		queue.add(data);
	}
	
	
	public int addRequest(String[] request, int[] fieldSize) {
		// Returns the record's byte offset, which the caller later passes to updateRequest or
		// deleteRequest, or -1 when there is no file, no slot, or reuse is off.
		if(!memMapCreated) return -1;
		if(!reuseSlots) {
			ByteBuffer byteBuffer = getBytesOfRequest(request, delimiter,reuseSlots, fieldSize);
			// An offset of -1 lets the timer pick the append offset at write time.
			addSlotDataToMap(byteBuffer,-1,"eventmapadd");
			return -1;
		}
		int startPosition = slotAllocator.getStartPointer();
		int endPointer = -1;
		// An exhausted allocator with no freed slot yields offset -slotSize, and the record is
		// dropped.
		if(startPosition < 0) {
			return -1;
		} else {
			endPointer = slotAllocator.getEndPointer(startPosition);
		}
		ByteBuffer byteBuffer = getBytesOfRequest(request, delimiter, reuseSlots, fieldSize);
		addSlotDataToMap(byteBuffer,startPosition,"addReq");
		return startPosition;
	}
	
	public void updateRequest(int position, String[] request, int[] fieldSize) {
		if(position < 0 || !memMapCreated) return;
		ByteBuffer byteBuffer = getBytesOfRequest(request, delimiter,reuseSlots,fieldSize);
		addSlotDataToMap(byteBuffer,position,"updateReq");
		return ;
	}
	
	public void deleteRequest(int position) {
		if(position < 0 || !memMapCreated) return;
		// Only the slot's first byte is overwritten, turning the leading "1" marker into "2"; the
		// rest of the old record stays.
		ByteBuffer byteBuffer = ByteBuffer.wrap((MARK_AS_DELETE).getBytes());
		addSlotDataToMap(byteBuffer,position,"delReq");
		// The slot is freed at once; the queue is FIFO, so this delete is written before any later
		// record for the reused slot.
		slotAllocator.markSlotAsFree(position);
	}
	
	/**
	 * With fields {"ab","xyz"}, widths {4,2} and delimiter "$", reuse mode gives "1$ab  $xy$" plus
	 * a newline, 11 chars; widths count chars, while getBytes encodes in the platform default
	 * charset.
	 */
	private static ByteBuffer getBytesOfRequest(String[] request, String delimiter, boolean reuseSlot, int[] fieldSize) {
		StringBuilder builder = new StringBuilder();
		if (reuseSlot) {
			builder.append(MARK_AS_NEW + delimiter);
		}
		for (int i = 0; i < request.length; i++) {
			builder.append(fillSpace(request[i], fieldSize[i]) + delimiter);
		}
		builder.append("\n");
		return ByteBuffer.wrap(builder.toString().getBytes());
	}
	
	/**
	 * Pads with spaces or cuts to exactly length chars: ("ab",4) gives "ab  " and ("abcdef",3)
	 * gives "abc".
	 */
	private static String fillSpace(String str,int length) {
		String returnStr="";
		if(str.length() >= length) {
			str = str.substring(0, length);
			return str;
		}
		char c[] = new char[length-str.length()];
		Arrays.fill(c,' ');
		returnStr = str+new String(c);
		return returnStr;
	}
	
	/**
	 * One pending write: the encoded bytes and their file offset, where -1 means the timer chooses
	 * the offset.
	 */
	static class SlotData {
		ByteBuffer buffer;
		int position;
		
		SlotData(ByteBuffer buffer,int position) {
			this.buffer = buffer;
			this.position = position;	
		}
		
		public ByteBuffer getByteBuffer() {
			return buffer;
		}
		public int getPosition() {
			return position;
		}
		
		public void setPosition(int position) {
			this .position = position;
		}
	}
}
