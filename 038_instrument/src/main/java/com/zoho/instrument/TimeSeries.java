/*
 * Provides entry points that stamp a ParamVO with an aggregation policy and hand it to the
 * TSHandler for a metric holder type. The one-argument forms always use the REQUEST holder. The
 * policy decides how samples from the same minute are merged: MAX and MIN keep extremes, while the
 * other policies add values and counts.
 */
package com.zoho.instrument;

public class TimeSeries {
		
	/* Time Series for over all report */
	public static void sum(ParamVO vo)
	{
		vo.setPolicy(ParamVO.Policy.SUM.ordinal());
		addParam(MetricHolder.MetricHolderType.REQUEST, vo);
	}
	
	public static void avg(ParamVO vo)
	{
		vo.setPolicy(ParamVO.Policy.AVG.ordinal());
		addParam(MetricHolder.MetricHolderType.REQUEST, vo);
	}
	
	public static void max(ParamVO vo)
	{
		vo.setPolicy(ParamVO.Policy.MAX.ordinal());
		addParam(MetricHolder.MetricHolderType.REQUEST, vo);
	}
	
	public static void min(ParamVO vo)
	{
		vo.setPolicy(ParamVO.Policy.MIN.ordinal());
		addParam(MetricHolder.MetricHolderType.REQUEST, vo);
	}
	
	static void percentage(ParamVO vo)
	{
		vo.setPolicy(ParamVO.Policy.PERCENTAGE.ordinal());
		addParam(MetricHolder.MetricHolderType.REQUEST, vo);
	}
	
	/* Time Series for a specific metric holder type */
	static void sum(ParamVO vo, MetricHolder.MetricHolderType type)
	{
		vo.setPolicy(ParamVO.Policy.SUM.ordinal());
		addParam(type, vo);
	}
	
	static void avg(ParamVO vo, MetricHolder.MetricHolderType type)
	{
		vo.setPolicy(ParamVO.Policy.AVG.ordinal());
		addParam(type, vo);
	}
	
	static void max(ParamVO vo, MetricHolder.MetricHolderType type)
	{
		vo.setPolicy(ParamVO.Policy.MAX.ordinal());
		addParam(type, vo);
	}
	
	static void min(ParamVO vo, MetricHolder.MetricHolderType type)
	{
		vo.setPolicy(ParamVO.Policy.MIN.ordinal());
		addParam(type, vo);
	}
	
	/**
	 * The sample is dropped silently when the type has no holder. Otherwise the caller's vo object
	 * itself may be stored and merged into, so changing it after the call alters buffered data.
	 */
	private static void addParam(MetricHolder.MetricHolderType type, ParamVO vo)
	{
		TSHandler handler = TSHandler.getInstance(type);
		if(handler!=null)
		{
			handler.addParamValue(vo);
		}
	}
}
