/*
 * Opens the per-process slot file /tmp/mi_mm/<pid>_<name> for reading and writing, and sizes it to
 * TOTAL_SLOTS times the slot size; for example, 10000 × 300 gives 3,000,000 bytes.
 */
package com.zoho.instrument.memorymapping;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardOpenOption;

public class MemoryMapDS {
	static FileChannel createMemoryMap(String fileName, int sizeOfSlot) throws Exception {
		String pid = getPid();
		String newfileName = "";	
		newfileName =pid +"_" + fileName;
		File f = new File("/tmp/mi_mm/"+newfileName);
		File path = new File("/tmp/mi_mm");
		if(!path.exists())
			path.mkdir();
		// Rejects a symbolic link in place of the directory; the file itself is opened with
		// NOFOLLOW_LINKS.
		if(Files.isSymbolicLink(path.toPath()))
			throw new IOException("Not a directory: " + path);
		// Passing false for ownerOnly grants these permissions to all users.
		path.setExecutable(true,false);
		path.setReadable(true,false);
		path.setWritable(true,false);
		FileChannel fc = FileChannel.open(f.toPath(), StandardOpenOption.CREATE,
				StandardOpenOption.READ, StandardOpenOption.WRITE, LinkOption.NOFOLLOW_LINKS);
		f.setReadable(true,false);
		f.setWritable(true);
		long length = FreeSlotAllocator.TOTAL_SLOTS * sizeOfSlot;
		// A larger file is cut back; a smaller one is extended by writing one byte at the last
		// offset.
		if (fc.size() > length) {
			fc.truncate(length);
		} else if (fc.size() < length && length > 0) {
			fc.write(ByteBuffer.wrap(new byte[1]), length - 1);
		}
		return fc;
	}
	
	public static String getPid() throws Exception {
		String pid = "";

		// The runtime name commonly has the form "pid@host"; the part before the first '@' is
		// used.
		String name = ManagementFactory.getRuntimeMXBean().getName();
		String[] split = name.split("\\@");
		pid = split[0];
		return pid;
		
	}

}
