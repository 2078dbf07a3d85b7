/*
 * Histogram over a date field whose buckets are a calendar unit times an interval count, set up
 * with either a time zone or a numeric offset. The unit carries a SerializeField mark, but the
 * zone does not. Instead, collectData writes the zone id under "zone_id" and initialize reads it
 * back, so the two must keep that key in step.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;

import java.time.ZoneId;
import java.util.Map;

public class DateHistogramFunction extends HistogramFunction {
	public enum DateHistoIntervalConst {
		MINUTE("Minute",	"m"),
		HOUR(	"Hour",		"h"),
		DAY(	"Day",		"d"),
		WEEK(	"Week",		"w"),
		MONTH(	"Month",	"M"),
		YEAR(	"Year",		"Y");
		
		private String type;
		private String histoConst;
		
		private DateHistoIntervalConst(String type, String histoConst) {
			this.type = type;
			this.histoConst = histoConst;
		}
		
		public String getType() {
			return this.type;
		}
		
		public String getConst() {
			return this.histoConst;
		}
		
		/**
		 * Matches the type label, such as "week" for WEEK, ignoring case; the short constant is
		 * not searched, and an unmatched value returns null.
		 */
		public static DateHistoIntervalConst getDateHistoInterval(String value) {
			for(DateHistoIntervalConst hi : DateHistoIntervalConst.values()) {
				if(hi.getType().equalsIgnoreCase(value)) {
					return hi;
				}
			}
			return null;
		}
	}
	
	@VOBase.SerializeField
	private DateHistoIntervalConst intervalType;
	private ZoneId zone;
	private DateHistogramFunction() {}
	
	/**
	 * Uses an interval count of 1, so each bucket spans one unit.
	 */
	public DateHistogramFunction(String name, String field, DateHistoIntervalConst intervalType, ZoneId timeZone) {
		this(name, field, intervalType, 1, timeZone);
	}
	
	public DateHistogramFunction(String name, String field, DateHistoIntervalConst intervalType, int interval, ZoneId timeZone) {
		super(	name, field, interval);
		this.intervalType = intervalType;
		this.zone = timeZone;
	}
	
	/**
	 * Sets an offset instead of a zone; zone stays null, so hasZone is false.
	 */
	public DateHistogramFunction(String name, String field, DateHistoIntervalConst intervalType, int interval, int offset) {
		super(	name, field, interval);
		this.intervalType = intervalType;
		super.offSet(offset);
	}
	
	public DateHistoIntervalConst getIntervalType() {
		return intervalType;
	}
	
	public ZoneId getZone() {
		return this.zone;
	}
	
	public boolean hasZone() {
		return getZone() != null;
	}
	
	@Override
	protected Map<String, Object> collectData(Map<String, Object> collector) {
		if(zone != null) {
			collector.put("zone_id", zone.getId());
		}
		return null;
	}
	
	/**
	 * A missing or invalid id leaves zone null. A non-String value throws ClassCastException, and
	 * an id that ZoneId.of does not recognise throws DateTimeException.
	 */
	protected void initialize(Map<String, Object> data) {
		String zoneId = (String) data.get("zone_id");
		if(CommonUtil.isValid(zoneId)) {
			this.zone = ZoneId.of(zoneId);
		}
		
	}
	@Override
	public StringBuilder appendToBuilder(StringBuilder sb) {
		super.appendToBuilder(sb);
		sb.append(", DateHistoInterval: ").append(getIntervalType());
		if(hasZone()) {
			sb.append(", ZoneId: ").append(getZone());
		}
		return sb;
	}
}
