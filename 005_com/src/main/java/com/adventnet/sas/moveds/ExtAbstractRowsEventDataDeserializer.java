/*
 * Converts MySQL binlog row cells of the date, time, datetime and timestamp column types into byte
 * arrays of formatted text, and leaves every other column type to the library's default decoding.
 * deserializeCell chooses a decoder by column type. The older formats are read as little-endian
 * integers through the stream's own readers, and split() breaks their decimal-packed values into
 * fields. The V2 formats are read as big-endian bytes with bigEndianLong(), their fields are cut
 * out with bitSlice(), and the fraction is then read with the inherited
 * deserializeFractionalSeconds, so the fraction must be read after the main value. Strings become
 * bytes through String.getBytes() with the platform default charset, and numbers are not
 * zero-padded.
 */
package com.adventnet.sas.moveds;

import com.github.shyiko.mysql.binlog.event.EventData;
import com.github.shyiko.mysql.binlog.event.deserialization.AbstractRowsEventDataDeserializer;
import com.github.shyiko.mysql.binlog.event.deserialization.ColumnType;
import com.github.shyiko.mysql.binlog.io.ByteArrayInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

public abstract class ExtAbstractRowsEventDataDeserializer<T extends EventData> extends AbstractRowsEventDataDeserializer<T> {
	
	public ExtAbstractRowsEventDataDeserializer(Map tableMapEventByTableId) {	
		super(tableMapEventByTableId);
	}

	/**
	 * Seven temporal types get a text form here, and any other type falls through to the
	 * superclass. For example, a DATE cell comes back as bytes of "y-m-d" text, not as a date
	 * object.
	 */
	@Override
	protected Serializable deserializeCell(ColumnType type, int meta, int length, ByteArrayInputStream inputStream) throws IOException {
		switch (type) {

	           case DATE:
	        	   return deserializeDateToByteArray(inputStream);
	           case TIME:
	        	   return deserializeTimeToByteArray(inputStream);
	           case TIME_V2:
	        	   return deserializeTimeV2ToByteArray(meta, inputStream);
	           case DATETIME:
	        	   return deserializeDatetimeToByteArray(inputStream);
	           case DATETIME_V2:
	        	   return deserializeDatetimeV2ToByteArray(meta, inputStream);
	           case TIMESTAMP:
	        	   return deserializeTimestampToByteArray(inputStream);
	           case TIMESTAMP_V2:
	        	   return deserializeTimestampV2ToByteArray(meta, inputStream);
	           default:
	        	   return super.deserializeCell(type, meta, length, inputStream);	        	   
	    }
	}

	/**
	 * The 4-byte value counts seconds since the epoch. It is multiplied by 1000 because Timestamp
	 * takes milliseconds, and Timestamp.toString formats it in the JVM default time zone with at
	 * least ".0" as the fraction.
	 */
	protected Serializable deserializeTimestampToByteArray(ByteArrayInputStream inputStream) throws IOException {
		long timestamp = inputStream.readLong(4) * 1000L;
                return new Timestamp(timestamp).toString().getBytes();
	}
	
	protected Serializable deserializeDateToByteArray(ByteArrayInputStream inputStream) throws IOException {
		// The 3 bytes pack day in the low 5 bits, month in the next 4 and year above them. For
		// example, value = y*512 + m*32 + d gives d from %32, then m from (value>>>5)%16, then y
		// from value>>4, printed as "y-m-d" without padding.
		int value = inputStream.readInteger(3);
        int day = value % 32;
        value >>>= 5;
        int month = value % 16;
        int year = value >> 4;
        return (year + "-" + month + "-" + day).getBytes();
	}
	
	  /**
     * @param meta TIMESTAMP_V2 column META [fractional part precision]
     * @param inputStream inputStream
     */
	protected Serializable deserializeTimestampV2ToByteArray(int meta, ByteArrayInputStream inputStream)
              throws IOException {
		// Despite its name, the variable holds seconds read big-endian from 4 bytes, so it is
		// scaled by 1000 before it goes to Timestamp.
		long millis = bigEndianLong(inputStream.read(4), 0, 4);
		int fsp = deserializeFractionalSeconds(meta, inputStream);
		// The fraction from Timestamp.toString is cut off at the first "." and replaced by the
		// value returned for this meta, appended as a plain int.
		String timestamp = new Timestamp(millis * 1000L).toString().split("\\.")[0];
        return (timestamp + "." + fsp).getBytes();
	}

	 /**
	  * Returns numberOfBits bits, starting bitOffset bits below the most significant bit of a
	  * payloadSize-bit value. For example, (v, 18, 5, 40) shifts right by 40-23=17 and masks with
	  * 0x1F.
	  */
	 private static int bitSlice(long value, int bitOffset, int numberOfBits, int payloadSize) {
	        long result = value >> (payloadSize - (bitOffset + numberOfBits));
	        return (int) (result & ((1 << numberOfBits) - 1));
	 }
	
	protected Serializable deserializeDatetimeToByteArray(ByteArrayInputStream inputStream) throws IOException {
		// The 8-byte value is decimal-packed as YYYYMMDDhhmmss. For example, 12345678901234 splits
		// into [34,12,90,78,56,1234] and is printed as "1234-56-78 90:12:34.0", where the fraction
		// is always 0.
		long value = inputStream.readLong(8);
        int[] split = split(value, 100, 6);
        return (split[5] + "-" + split[4] + "-" + split[3] + " " + split[2] + ":" + split[1] + ":" + split[0] + "." + 0).getBytes();
	}
	
	protected Serializable deserializeDatetimeV2ToByteArray(int meta, ByteArrayInputStream inputStream) throws IOException {
		String datetimeString = null;
		// The 40-bit big-endian value holds, after one skipped top bit, 17 bits of year*13+month,
		// then 5 bits of day, 5 of hour, 6 of minute and 6 of second. For example, yearMonth =
		// 13*1234+5 gives year 1234 and month 5.
		long datetime = bigEndianLong(inputStream.read(5), 0, 5);
		int yearMonth = bitSlice(datetime, 1, 17, 40);
		int fsp = deserializeFractionalSeconds(meta, inputStream);
        datetimeString = (yearMonth / 13 + "-" + yearMonth % 13 + "-" + bitSlice(datetime, 18, 5, 40) + " " +
              bitSlice(datetime, 23, 5, 40) + ":" + bitSlice(datetime, 28, 6, 40) + ":" + bitSlice(datetime, 34, 6, 40) + "."+fsp);
        return datetimeString.getBytes();
	}
	
	protected Serializable deserializeTimeV2ToByteArray(int meta, ByteArrayInputStream inputStream) throws IOException {
		// The 24-bit big-endian value is read after its top two bits are skipped: 10 bits of hour,
		// 6 of minute and 6 of second, followed by the fraction for this meta.
		long time = bigEndianLong(inputStream.read(3), 0, 3);
		int fsp = deserializeFractionalSeconds(meta, inputStream);
        return (bitSlice(time, 2, 10, 24) + ":" + bitSlice(time, 12, 6, 24) + ":" + bitSlice(time, 18, 6, 24) + "." + fsp).getBytes();
	}
	
	protected Serializable deserializeTimeToByteArray(ByteArrayInputStream inputStream) throws IOException {
		// The 3-byte value is decimal-packed as hhmmss. For example, 123456 splits into [56,34,12]
		// and is printed as "12:34:56.0".
		int value = inputStream.readInteger(3);
        int[] split = split(value, 100, 3);
        return (split[2] + ":" + split[1] + ":" + split[0]+"."+0).getBytes();
	}
	
    /**
     * Joins bytes with the most significant byte first, treating each byte as unsigned: adding 256
     * turns a negative signed byte such as -1 into 255. For example, {0x01,0x02} gives 258. Eight
     * bytes at most fit without overflow.
     */
    private static long bigEndianLong(byte[] bytes, int offset, int length) {
        long result = 0;
        for (int i = offset; i < (offset + length); i++) {
            byte b = bytes[i];
            result = (result << 8) | (b >= 0 ? (int) b : (b + 256));
        }
        return result;
    }
    
    /**
     * Fills the result with base-divider digits, least significant first. The last slot gets
     * whatever is left, with no limit on its size, so a year of any width ends up there.
     */
    private static int[] split(long value, int divider, int length) {
        int[] result = new int[length];
        for (int i = 0; i < length - 1; i++) {
            result[i] = (int) (value % divider);
            value /= divider;
        }
        result[length - 1] = (int) value;
        return result;
    }
}
