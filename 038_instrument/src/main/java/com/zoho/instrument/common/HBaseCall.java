/*
 * Adds HBase details to the common call: table name, query text, rows iterated, batch count and an
 * int operation type. The constructor sets the call type code that ObjectMapper gives this class.
 * setQuery charges the query length against the current request's data-size budget and stores "-"
 * once that budget would be exceeded. asMap and loadValues add five more coded entries after
 * CommonCall's. updateValuesInArray folds one call into a shared stats array.
 */
package com.zoho.instrument.common;

import com.zoho.instrument.ArrayWrapper;
import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.util.Map;

public class HBaseCall extends CommonCall{

     private String tableName;
     private String query;
     private int noOfRowsIterated;
     private int batchCount;
     private int operationType;
         
     /**
      * Within this class this enum hides CommonCall.OperationType. The operationType field holds
      * an int, not one of these constants.
      */
     public enum OperationType{
    	 NONE,GET,PUT,SCAN,DELETE,BATCHGET,BATCHPUT,BATCHDELETE;
     }

     public String getTableName() {
 		return tableName;
 	}

 	public void setTableName(String tableName) {
 		this.tableName = tableName;
 	}

 	public String getQuery() {
 		return query;
 	}

 	/**
 	 * With currentDataSize 90, a 20-character query and a limit of 100, the total 110 is over the
 	 * limit, so the query becomes "-" and the size only rises to 91. With a limit of 120 the size
 	 * becomes 110. Without a current request nothing is counted. When a request exists, key must
 	 * be non-null because its length is read.
 	 */
 	public void setQuery(String key) {
 		this.query = key;
 		
        Request req = InstrumentManager.getCurrentRequest();
		if (req == null) {
			return;
		}
		int totalDataSize = req.currentDataSize + key.length();

		if (totalDataSize> Configuration.getFromConstantMap(Configuration.Constants.METRIC_DATA_SIZE).intValue()) {
			this.query = "-";
			req.currentDataSize++;
		} else {
			req.currentDataSize = totalDataSize;
		}
 	}

 	public int getNoOfRowsIterated() {
 		return noOfRowsIterated;
 	}

 	public void setNoOfRowsIterated(int noOfRowsIterated) {
 		this.noOfRowsIterated = noOfRowsIterated;
 	}

 	public int getBatchCount() {
 		return batchCount;
 	}

 	public void setBatchCount(int batchCount) {
 		this.batchCount = batchCount;
 	}
 	
 	public int getOperationType() {
 		return operationType;
 	}

 	public void setOperationType(int operationType) {
 		this.operationType = operationType;
 	}
 	
 	/**
 	 * Sets destinations only, so the single-destination rule in complete applies to the array
 	 * passed here.
 	 */
 	public static HBaseCall newInstance(String[] destination){
 		HBaseCall call = new HBaseCall();
 		call.setDestination(destination);
 		return call;
 	}
 	
 	public HBaseCall() {
 	        this.setCallType(ObjectMapper.getCodeForClass(HBaseCall.class));
 	    }
 	public Map<Object, Object> asMap() {
 		Map<Object, Object> map = super.asMap();
 		map.put(HbaseMarshallerUtil.OPR_TYPE, getOperationType());
 		map.put(HbaseMarshallerUtil.BATCH_COUNT, getBatchCount());
 		map.put(HbaseMarshallerUtil.NO_OF_ROWS_ITERATED, getNoOfRowsIterated());
 		map.put(HbaseMarshallerUtil.TABLENAME, getTableName());
 		map.put(HbaseMarshallerUtil.QUERY, getQuery());
 		return map;
 	}

 	static class HbaseMarshallerUtil {
 		private static final Integer OPR_TYPE=1;
 		private static final Integer NO_OF_ROWS_ITERATED=2;
 		private static final Integer BATCH_COUNT=3;
 		private static final Integer TABLENAME=4;
 		private static final Integer QUERY=5;
 	}

 	public void loadValues(Map map)
 	{
 		super.loadValues(map);
 		setOperationType(Call.getAsInt(map, HbaseMarshallerUtil.OPR_TYPE, 0));
 		setBatchCount(Call.getAsInt(map, HbaseMarshallerUtil.BATCH_COUNT, 0));
 	    setNoOfRowsIterated(Call.getAsInt(map, HbaseMarshallerUtil.NO_OF_ROWS_ITERATED, 0));
 		setTableName((String) map.get(HbaseMarshallerUtil.TABLENAME));
 		// Loading calls setQuery, so the loaded query is charged against whatever request is
 		// current at load time.
 		setQuery((String) map.get(HbaseMarshallerUtil.QUERY));
 	}

 	
 	/**
 	 * Slots 0 to 2 keep the maxima of rx, tx and duration, and slots 3 to 5 keep their running
 	 * sums. Slot 6 counts calls, 7 counts failures, and 8 counts successes, adding 1 whenever
 	 * getISFailed is not 1. Slot 9 keeps the largest row count.
 	 */
 	protected void updateValuesInArray(ArrayWrapper hbaseStats){
		hbaseStats.setMax(0, getRx());
		hbaseStats.setMax(1, getTx());
		hbaseStats.setMax(2, getDuration());
		hbaseStats.add(3, getRx());
		hbaseStats.add(4, getTx());
		hbaseStats.add(5, getDuration());
		hbaseStats.add(6, 1L);// tcnt
		hbaseStats.add(7, getISFailed()); // fcnt
		hbaseStats.add(8, getISFailed() == 1 ? 0L : 1L); // scnt
		hbaseStats.setMax(9, noOfRowsIterated);
		
	}

     }
