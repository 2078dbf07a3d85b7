/*
 * Holds one time zone's id, display name, millisecond offset, formatted GMT string and optional
 * sub-group list, kept both in fields and in the inherited VO map. Every constructor goes through
 * initialize, which reads the map keys ID, DISPLAY_NAME, OFFSET, SUB_GROUP and GMT_TIME_STAMP, and
 * toJSONObject writes the same keys back. getTimeZoneDetailsFromId computes the values from the
 * JVM time zone data at the current instant, and compareTo orders instances by offset.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.VO;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Details of a timezone
 * 
 *1. id of the timezone according to java's tz db 
 * <br><br>
 *2. displayName of the timezone
 * <br><br>
 *3. GMT of the timezone In String 
 * <br>
 */
public class TimeZoneDetails extends VO implements Comparable<TimeZoneDetails>
{
	
	
	private String timeZoneId = null ;
	private String timeZoneDisplayName = null;
	private String gmt = null;
	private String subGroupstring = null;
	private List<String> subGroup = null;
	/**
	 * Stays -1 until initialize reads the OFFSET entry through getLong.
	 */
	private long offset = -1;
	
	public TimeZoneDetails()
	{
	}
	
	public TimeZoneDetails( String timeZoneId , String timezoneString , long offset)
	{
		this( timeZoneId , timezoneString, offset , null, null );
	}
	
	public TimeZoneDetails(String timeZoneId , String timezoneString , long offset , String gmtStr , List<String> subGroup )
	{
		Map<String , Object> map = new HashMap<>();
		
		map.put( "ID", timeZoneId );
		map.put( "DISPLAY_NAME", timezoneString );
		map.put( "OFFSET", offset );
		if( subGroup != null){
			
			// Assigned before initialize runs, so initialize keeps the caller's list instead of
			// splitting the joined string.
			this.subGroup = subGroup ;
			String construct = "";
			for( String iter : subGroup )
			{
				// A comma is put before an element only when IAMUtil.isValid accepts the text
				// built so far.
				construct += IAMUtil.isValid(construct) ? "," + iter : iter;
			}	
			
			map.put( "SUB_GROUP", construct );	
		}
		
		map.put( "GMT_TIME_STAMP", gmtStr );
		
		initialize( map );
	}
	
	
	public TimeZoneDetails( Map<String , Object> map )
	{
		initialize( map );	
	}
	
	@Override
	public void initialize( Map<String , Object> map )
	{
		super.initialize( map );
		timeZoneId = (String ) map.get( "ID" );
		timeZoneDisplayName = (String) map.get( "DISPLAY_NAME" );
		offset = getLong( map.get( "OFFSET" ) );
		subGroupstring= (String ) map.get( "SUB_GROUP" );
		if( subGroupstring != null )
		{
			// When no list was set, the comma string is split, giving a fixed-size list backed by
			// the split array.
			if( subGroup == null )
			{
				subGroup =  Arrays.asList( subGroupstring.split("," ) ) ;
			}
		}
		
		gmt = (String ) map.get( "GMT_TIME_STAMP" );
		
	}
	
	

	public String getId()
	{
		return timeZoneId ;
	}
	
	public String getDisplayName()
	{
		return timeZoneDisplayName ;
	}

	public void setDisplayName( String dispName )
	{
		this.timeZoneDisplayName = dispName;
		// Also updates the inherited map so it stays in step with the field.
		data.put( "DISPLAY_NAME", dispName );
	}
	
	public String getGMTString()
	{
		return gmt ;
	}
	
	public List<String> getGroupArray()
	{
		return subGroup ;
	}
	
	public long getOffSet()
	{
		return offset ;
	}
	
	public static TimeZoneDetails getTimeZoneDetailsFromId( String timeZoneId, List<String> subGroup )
	{
		TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
		long currentTime = System.currentTimeMillis();
		// Uses the offset in effect now, including daylight saving, so a DST zone gives different
		// results across the year.
		long offset = timeZone.getOffset(currentTime);
		long hours = TimeUnit.MILLISECONDS.toHours(offset);
		// Example: 19800000 ms gives hours 5 and minutes 330-300=30. For -12600000 ms, hours
		// truncates to -3 and minutes is -210+180=-30, which abs turns into 30.
		long minutes = TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours);
		minutes = Math.abs(minutes);
		// Long English display name, using the daylight variant when the zone is in daylight time
		// at this instant.
		String result = String.format(timeZone.getDisplayName(timeZone.inDaylightTime(new Date(currentTime)), TimeZone.LONG, new Locale("en" )));
		// The two examples format as "+5:30" and "-3:30", with the minus coming from hours itself;
		// a zero offset gives "0:00".
		return new TimeZoneDetails(timeZoneId, result, offset, String.format("%s%d:%02d",(hours > 0 ? "+" : ""), hours, minutes), subGroup);
	}
	public static TimeZoneDetails getTimeZoneDetailsFromId( String timeZoneId )
	{
		return getTimeZoneDetailsFromId(timeZoneId, null);
	}
	
	public JSONObject toJSONObject()
	{
		JSONObject jobj = new JSONObject();
		jobj.put( "ID", timeZoneId );
		jobj.put( "DISPLAY_NAME" , timeZoneDisplayName );
		jobj.put( "OFFSET" , offset);
		// Written as a JSON array only when non-empty, while the map holds it as a comma string.
		if( subGroup != null && subGroup.size() > 0)
		{
			jobj.put( "SUB_GROUP", subGroup);
		}
		
		jobj.put( "GMT_TIME_STAMP", gmt );
		
		return jobj;
	}
	
	@Override
	public String toJSONString()
	{
		return toJSONObject().toString();
	}
	
	@Override
	public int compareTo(TimeZoneDetails o)
	{
		Long obj1 = new Long(this.offset);
		Long obj2 = new Long(o.offset);
		
		// Orders by offset ascending; zones sharing an offset compare as equal.
		return obj1.compareTo(obj2);
	}
}
