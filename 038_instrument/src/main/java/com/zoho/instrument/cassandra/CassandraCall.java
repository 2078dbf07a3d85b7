/*
 * Records one Cassandra query as a Call: cluster IP, query text, user id and rows iterated. The
 * constructor tags the call type with the ObjectMapper code for this class. setQuery charges the
 * query length against the current request's data budget. The stats, map and load methods fold
 * these fields into shared arrays and integer-keyed maps.
 */
package com.zoho.instrument.cassandra;

import com.zoho.instrument.ArrayWrapper;
import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.util.Map;

public class CassandraCall extends Call
{

	private String query;
	private String clusterIp;
	private long userId;
	private int noOfRowsIterated;

	public CassandraCall()
	{
		setCallType(ObjectMapper.getCodeForClass(CassandraCall.class));
	}

	public static CassandraCall newInstance()
	{
		return new CassandraCall();
	}

	/**
	 * userId is unboxed in setUserId, so a null userId throws NullPointerException.
	 */
	public static CassandraCall newInstance(String clusterIp, String query,Long userId) 
	{
		CassandraCall cassandraCall = new CassandraCall();
		cassandraCall.setQuery(query);
		cassandraCall.setClusterIp(clusterIp);
		cassandraCall.setUserId(userId);
		return cassandraCall;
	}

	/**
	 * The query is stored first, and budget accounting happens only when a current request exists;
	 * in that case a null query fails on length().
	 */
	public void setQuery(String query)
	{
		this.query=query;

		Request req = InstrumentManager.getCurrentRequest();
		if(req == null)
		{
			return;
		}
		// replace the query with "-" once the request's metric data size limit would be exceeded
		int totalDataSize=req.currentDataSize+query.length();
		// Example: currentDataSize 900, query length 150, limit 1000 gives 1050 > 1000, so the
		// query becomes "-" and the size only grows by 1 to 901; with a limit of 1100 the size
		// becomes 1050.
		if(totalDataSize>Configuration.getFromConstantMap(Configuration.Constants.METRIC_DATA_SIZE).intValue())
		{
			this.query="-";
			req.currentDataSize++;     	  
		}
		else
		{
			req.currentDataSize=totalDataSize;
		}		 
	}

	@Override
	protected void updateValuesInArray(ArrayWrapper cassandraStats) 
	{
		// Slots 0-2 keep the largest rx, tx and duration, and slots 3-5 keep their running sums.
		cassandraStats.setMax(0, getRx());
		cassandraStats.setMax(1, getTx());
		cassandraStats.setMax(2, getDuration());

		cassandraStats.add(3, getRx());
		cassandraStats.add(4, getTx());
		cassandraStats.add(5, getDuration());
		// Slot 6 counts calls, slot 7 adds the failed flag, and slot 8 counts a success whenever
		// that flag is not 1; slot 9 keeps the maximum rows iterated.
		cassandraStats.add(6, 1L);
		cassandraStats.add(7, getISFailed());
		cassandraStats.add(8, getISFailed() == 1 ? 0L : 1L);
		cassandraStats.setMax(9, noOfRowsIterated);
	}

	@Override
	public void complete() 
	{
		Request request=InstrumentManager.getCurrentRequest();
		// Nothing is recorded when getISCompleted() is 0 or no request is current.
		if(getISCompleted()==0 || request==null)
		{
			return;
		}
		super.complete();
	}

	public String getQuery()
	{
		return query;
	}

	public void setClusterIp(String clusterIp)
	{
		this.clusterIp=clusterIp;
	}

	public String getClusterIp()
	{
		return clusterIp;
	}

	public void setNoOfRowsIterated(int rowsIterated)
	{
		this.noOfRowsIterated=rowsIterated;
	}

	public int getNoOfRowsIterated()
	{
		return noOfRowsIterated;
	}

	@Override
	protected String getDestination() {
		return this.getClusterIp();
	}

	public void setUserId(Long userId) 
	{
		this.userId=userId;		
	}

	public long getUserId()
	{
		return userId;
	}

	static class CassandraMarshallerUtil {

		/**
		 * The same keys are used by asMap and loadValues, so the two must stay in step.
		 */
		static final Integer CLUSTER_IP = 1;
		static final Integer QUERY = 2;
		static final Integer USER_ID = 3;
		static final Integer NO_OF_ROWS_ITERATED = 4;
	}

	@Override
	public void loadValues(Map map) {
		// Calling setQuery here charges the query against the data budget again if a request is
		// current; a missing user id or row count loads as 0.
		super.loadValues(map);
		setClusterIp((String) map.get(CassandraMarshallerUtil.CLUSTER_IP));
		setQuery((String) map.get(CassandraMarshallerUtil.QUERY));
		setUserId(getAsLong(map,CassandraMarshallerUtil.USER_ID,0L));
		setNoOfRowsIterated(getAsInt(map,CassandraMarshallerUtil.NO_OF_ROWS_ITERATED,0));
	}

	@Override
	public Map<Object, Object> asMap() {
		Map<Object, Object> cassandraMap = super.asMap();
		cassandraMap.put(CassandraMarshallerUtil.CLUSTER_IP,getClusterIp());
		cassandraMap.put(CassandraMarshallerUtil.QUERY,getQuery());
		cassandraMap.put(CassandraMarshallerUtil.USER_ID,getUserId());
		cassandraMap.put(CassandraMarshallerUtil.NO_OF_ROWS_ITERATED, getNoOfRowsIterated());
		return cassandraMap;
	}
}
