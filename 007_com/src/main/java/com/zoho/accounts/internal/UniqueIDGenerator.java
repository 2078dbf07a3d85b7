/*
 * Hands out unique long IDs for named sequences. It reserves batches of numbers in a database
 * table and serves them from memory. init() loads each sequence and range definition once, through
 * the resource API or by direct SQL, and builds one Generator per sequence. Each Generator serves
 * numbers from an AtomicLong and, when its batch or range nears its end, reserves a new batch in
 * its own transaction. That reservation uses a conditional update on RESERVED_UPTO and, when a
 * range runs out, takes the next slice of a shared range row, possibly from a remote DC service.
 * checkType tests whether an ID lies inside an audited range reserved for a given sequence.
 */
package com.zoho.accounts.internal;

import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceException;
import com.adventnet.persistence.Row;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.SystemResourceProto.UniqueId;
import com.zoho.accounts.SystemResourceProto.UniqueIdRange;
import com.zoho.accounts.SystemResourceProto.UniqueIdRange.UniqueIdRangeGenerationAudit;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.HierarchyRow;
import com.zoho.resource.ResourceException;
import com.zoho.resource.internal.ResultTableHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

import org.json.JSONObject;

public class UniqueIDGenerator
{
	 /**
	  * Audit records per range name, filled lazily by checkType; storing null for a name forces
	  * checkType to fetch again. The local array of the same name inside init hides this field
	  * there, so init never touches it.
	  */
	 private static HashMap<String,UniqueIdRangeGenerationAudit[]> uniqueIdRanges = new HashMap<String, UniqueIdRangeGenerationAudit[]>(10);
	private static final Logger LOGGER = Logger.getLogger(UniqueIDGenerator.class.getName());
	
    /**
     * One Generator per sequence name, filled by init and read by getGenerator.
     */
    private static Map<String,Generator> sequences = new HashMap<>(5); 
    
    /**
     * Time of the last alarm in milliseconds, or -1 before any; shared by all generators so alarms
     * go out at most once per ten minutes.
     */
    private static long lastAlarmSentTime=-1;
    
    private static boolean isInitialized = false;
    
    /**
     * 10 × 60 × 1000 = 600,000 milliseconds.
     */
    private static final int TEN_MINUTES = 10*60*1000;
    
    /**
     * Generators grouped by the name of the range they share; init adds each generator that found
     * a matching range.
     */
    private static final HashMap<String,List<Generator>> sequenceRange = new HashMap<String, List<Generator>>(5);
    
    /**
     * Runs its body once. If any step throws, isInitialized stays false and the next call tries
     * again from scratch.
     */
    public static synchronized void init()
    {
    	if(!isInitialized)
    	{
    		try{    		
    			UniqueId[] uniqueIds = null;
    			UniqueIdRange[] uniqueIdRanges = null;
    			// A ResourceException is only logged. The array it left null is then read with
    			// plain SQL below.
    			try
    			{
    				uniqueIds = SystemResource.getUniqueIdURI().GETS();
    				uniqueIdRanges = SystemResource.getUniqueIdRangeURI().GETS();
    			}
    			catch(ResourceException ex)
    			{
    				LOGGER.log(Level.INFO, "Probably due to OperationNotAllowed...", ex);
    			}
    			DataSourceBean dsb = (DataSourceBean) BeanUtil.lookup("DataSourceBean", "system");
	            int i = 0;
	            if(uniqueIds == null)
	            {
	            	@SuppressWarnings("unchecked")
	            	ResultTableHandler result = dsb.executeQuery(ResultTableHandler.class, "select * from "+ SystemResource.RESOURCE.UNIQUEID.sqlname(), new Object[0]);
	            	// The array is sized to the row count, and the shared counter i fills it in
	            	// row order.
	            	uniqueIds = new UniqueId[result.rows.size()];
	            	for (Object[] uniqueIdObjs: result.rows) {
	            		Map<String, Object> map = result.convertToMap(uniqueIdObjs);
	            		// BATCH_SIZE is cast to Integer and the other numbers to Long.
	            		// String.valueOf turns a null column into the text "null", which is not
	            		// empty, so the range lookup below still runs for it.
	            		UniqueId uniqueId = UniqueId.newBuilder()
	            				.setBatchSize((Integer) map.get(SystemResource.RESOURCE.UNIQUEID.BATCH_SIZE.column()))
	            				.setName(String.valueOf(map.get(SystemResource.RESOURCE.UNIQUEID.NAME.column())))
	            				.setUniqueIdRangeName(String.valueOf(map.get(SystemResource.RESOURCE.UNIQUEID.UNIQUE_ID_RANGE_NAME.column())))
	            				.setCurrentRangeMaxValue((Long) map.get(SystemResource.RESOURCE.UNIQUEID.CURRENT_RANGE_MAX_VALUE.column()))
	            				.setReservedByIp(String.valueOf(map.get(SystemResource.RESOURCE.UNIQUEID.RESERVED_BY_IP.column())))
	            				.setReservedUpto((Long) map.get(SystemResource.RESOURCE.UNIQUEID.RESERVED_UPTO.column()))
	            				.build();
	            		uniqueIds[i] = uniqueId;
	            		i++;
	            	}		           	
	            }
	            if(uniqueIdRanges == null)
	            {
	            	// i is reset because the same counter filled the UniqueId array above.
	            	i = 0;
	            	@SuppressWarnings("unchecked")
	            	ResultTableHandler result = dsb.executeQuery(ResultTableHandler.class, "select * from "+ SystemResource.RESOURCE.UNIQUEIDRANGE.sqlname(), new Object[0]);
	            	uniqueIdRanges = new UniqueIdRange[result.rows.size()];
	            	for (Object[] uniqueIdRangeObjs: result.rows) {
	            		Map<String, Object> map = result.convertToMap(uniqueIdRangeObjs);
	            		UniqueIdRange uniqueIdRange = UniqueIdRange.newBuilder()
	            				.setRangeSize((Long) map.get(SystemResource.RESOURCE.UNIQUEIDRANGE.RANGE_SIZE.column()))
	            				.setRangeResetThreshold((Long) map.get(SystemResource.RESOURCE.UNIQUEIDRANGE.RANGE_RESET_THRESHOLD.column()))
	            				.setDcRangeResetThreshold((Long) map.get(SystemResource.RESOURCE.UNIQUEIDRANGE.DC_RANGE_RESET_THRESHOLD.column()))
	            				.setDcReservedUpto((Long) map.get(SystemResource.RESOURCE.UNIQUEIDRANGE.DC_RESERVED_UPTO.column()))
	            				.setUniqueIdRangeName(String.valueOf(map.get(SystemResource.RESOURCE.UNIQUEIDRANGE.UNIQUE_ID_RANGE_NAME.column())))
	            				.build();
	            		uniqueIdRanges[i] = uniqueIdRange;
	            		i++;
	            	}		           	
	            }
	            // Each sequence is linked to the first range with an equal name. With no match,
	            // range stays null and the generator skips every range check.
	            for(UniqueId uniqueId : uniqueIds)
	            {
	            	LOGGER.log(Level.INFO, "@@UniqueIDGenerator Unique Id : {0}", new Object[]{uniqueId});
	            	UniqueIdRange range = null;
	            	if(uniqueId.getUniqueIdRangeName() != null && !uniqueId.getUniqueIdRangeName().isEmpty())
	            	{
	            		for(UniqueIdRange uniqueIdRange : uniqueIdRanges)
	            		{
	            			if(uniqueIdRange.getUniqueIdRangeName().equals(uniqueId.getUniqueIdRangeName()))
	            			{
	            				range = uniqueIdRange;
	            				break;
	            			}
	            		}
	            	}
	            	// The Generator constructor reserves a batch at once, so init writes to the
	            	// database once for each sequence.
	            	Generator generator = new Generator(uniqueId,range);
	            	if(range != null)
	            	{
	            		List<Generator> generators = sequenceRange.get(range.getUniqueIdRangeName());
	            		if(generators == null)
	            		{
	            			generators = new ArrayList<>(5);
	            			sequenceRange.put(range.getUniqueIdRangeName(),generators);
	            		}
	            		generators.add(generator);
	            	}
	            	// A second sequence with the same name replaces the first in this map.
	            	sequences.put(uniqueId.getName(), generator);
	            }
    		}
    		catch(Exception e)
    		{
    			throw new RuntimeException("Error in initializing UniqueIDGenerator",e);
    		}
    		// Set only after every generator was built without error.
    		isInitialized=true;
	        LOGGER.fine("@@@@@ UniqueIDGenerator @@@@@");
    	}
    }
    /**
     * Calls init on every lookup; after the first success that is just a flag check. An unknown
     * name yields null.
     */
    private static Generator getGenerator(String generatorName)
    {
    	init();
    	return sequences.get(generatorName);
    }
    /**
     * The public getters are synchronized on the class, so a refill inside getNextLong never runs
     * twice at once through them.
     */
    public static synchronized Long getNextZID()
    {
    	return getGenerator("ZID").getNextLong();
    }
    
    public static synchronized Long getNextClientID()
    {
    	return getGenerator("CLIENTZID").getNextLong();
    }
    
    public static synchronized Long getNextLongID()
    {
    	return getGenerator("defaultlong").getNextLong();
    }
    public static synchronized Long getNextDefaultLongID()
    {
    	return getGenerator("defaultlong1").getNextLong();
    }
    /**
     * Keeps mutable builder copies of one sequence row and its optional range row, plus the
     * counter for the current batch. Refills update these builders in place.
     */
    public static class Generator
    {
    	SystemResourceProto.UniqueId.Builder uniqueId = null;
    	SystemResourceProto.UniqueIdRange.Builder uniqueIdRange = null;
    	/**
    	 * Next ID to hand out. Each successful refill replaces it with a new AtomicLong.
    	 */
    	private AtomicLong longSequenceNumber;
    	
    	/**
    	 * Limit on attempts of the conditional update before reservation gives up.
    	 */
    	private static final int MAX_TRIES = 10;
   	
    	public Generator()
    	{
    		
    	}
    	/**
    	 * Copies the records into builders and stamps this host's IP as the reserver. It then
    	 * reserves the first batch, so construction touches the database and can throw a
    	 * RuntimeException.
    	 */
    	public Generator(UniqueId uniqueId, UniqueIdRange range) {
			this.uniqueId = uniqueId.toBuilder();
			if(range != null)
			{
				this.uniqueIdRange = range.toBuilder();
			}
			this.uniqueId.setReservedByIp(Util.getIpAddress());
			updateSequenceGenerator();
		}
    	
    	/**
    	 * Example: with reservedUpto 1100 and batch 100, the counter starts at 1001. IDs 1001 to
    	 * 1098 are returned, and drawing 1099 triggers a refill, after which the first number of
    	 * the new batch is returned instead.
    	 */
    	public Long getNextLong() {
			long id = longSequenceNumber.getAndIncrement();
			if (id > uniqueId.getReservedUpto()-2) {
				updateSequenceGenerator();
				id = longSequenceNumber.getAndIncrement();
			}
			// Checked after the batch check, so one call can refill twice. A range row makes the
			// generator refill once id plus the reset threshold passes the current range maximum.
			if (uniqueIdRange != null && (id + uniqueIdRange.getRangeResetThreshold() > uniqueId.getCurrentRangeMaxValue()))
			{
				updateSequenceGenerator();
				id = longSequenceNumber.getAndIncrement();
			}
			return id;
		}
    	/**
    	 * Asks the DC service for a block of IDs for this range and records its end in the range
    	 * table. Returns null only when the call or parsing fails; otherwise the parsed response
    	 * is returned whatever its status.
    	 */
    	private JSONObject updateDCSequenceReservation(long old_rc_upto)
    	{
    		JSONObject jsonObj = null;
    		try
    		{
    			// The body asks for twice the range size; for a range size of 1,000,000 it sends
    			// batch_size "2000000".
    			String json = CSUtil.connectAndPost(GeoDCHandler.getDLServerURL()+"uniqueid/"+uniqueIdRange.getUniqueIdRangeName(), 
    					2000, "{\"location\":\"in\",\"batch_size\":\""+2*uniqueIdRange.getRangeSize()+"\"}", Util.getIpAddress(), null,"application/json");
    			jsonObj = new JSONObject(json);
    			if(jsonObj.optBoolean("status"))
    			{
    				
    				DataSourceBean dsb = (DataSourceBean) BeanUtil.lookup("DataSourceBean", "system");
    				// Updates only if DC_RESERVED_UPTO still holds the value read by the caller,
    				// so a concurrent reservation by another server makes this match no rows.
    				int rangeRows = dsb.executeUpdate("update IAMUniqueIDRange set DC_RESERVED_UPTO=? where UNIQUE_ID_RANGE_NAME=? and DC_RESERVED_UPTO = ?",
    						new Object[] {AccountsUtil.getLong(jsonObj.get("end")),uniqueId.getUniqueIdRangeName(),old_rc_upto});
    				// Zero rows throws, and the catch below decides whether to rethrow.
    				if(rangeRows <= 0)
    				{
    					throw new RuntimeException("didnt update properly:::"+AccountsUtil.getLong(jsonObj.get("end"))+"::nn:" +uniqueIdRange.getDcReservedUpto());
    				}
    				LOGGER.log(Level.SEVERE,"@@@!!Got a range for {0} {1}",
    						new Object[]{Thread.currentThread().getName(), json});   				
    				
    				// Every generator on the same range gets the new DC end, so none of them asks
    				// the service again for the same block.
    				for (Entry<String,Generator> gen : sequences.entrySet()) 
    				{
    					if(gen.getValue().uniqueIdRange!=null && gen.getValue().uniqueIdRange.getUniqueIdRangeName().equals(uniqueIdRange.getUniqueIdRangeName()))
    					{
    						gen.getValue().uniqueIdRange.setDcReservedUpto(AccountsUtil.getLong(jsonObj.get("end")));
    					}
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			LOGGER.log(Level.SEVERE, "Trying to update the UniqueIDGenerator for {0} {1}", new Object[]{uniqueId.getName(),e});
    			// Rethrows only if the counter has already reached the DC reserved end. During
    			// first construction the counter is still null, so errors there are only logged.
    			if(longSequenceNumber!=null && longSequenceNumber.get()>=uniqueIdRange.getDcReservedUpto())
    			{
    				LOGGER.log(Level.SEVERE, "Critical failure when doing DC ID reservation for {0} {1} time", new Object[]{uniqueId.getName()});
    				throw new RuntimeException(e);
    			}    			
    		}
			return jsonObj;
    	}
    	
    	/**
    	 * Suspends the caller's transaction and runs its own, so the reservation commits or rolls
    	 * back apart from the caller's work. The old transaction is resumed in the finally block.
    	 */
    	private void updateSequenceGenerator()
    	{
    		int tries = 0;
    		Transaction oldTransaction = null;
			try
			{
				oldTransaction = suspendTransaction();
				DataAccess.getTransactionManager().begin();
				
				long newRange, rangeMax;
				
				// These in-memory values are used only when no row exists yet; an existing row
				// overrides them.
				int batchsize = uniqueId.getBatchSize();
				long reservedUpto = uniqueId.getReservedUpto();
				rangeMax = -1;
				newRange = -1;
				
				DataSourceBean dsb = (DataSourceBean) BeanUtil.lookup("DataSourceBean", "system");
				Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "system");
				boolean updated = false;
				for( ;tries <MAX_TRIES; tries++)
				{
					if(tries > 0)
					{
						LOGGER.log(Level.INFO, "Trying to update the UniqueIDGenerator for {0} {1} time", new Object[]{uniqueId.getName(),tries});
					}
					@SuppressWarnings("unchecked")
					ResultTableHandler queryResult = dsb.executeQuery(ResultTableHandler.class, "select * from "+SystemResource.RESOURCE.UNIQUEID.sqlname()+" where NAME = ?",new Object[] {uniqueId.getName()});
					Map map = queryResult.getMap();
					if(map != null && !map.isEmpty())
					{
						LOGGER.log(Level.FINER, "Entry already present for sequence {0}", uniqueId.getName());
						
						Long curBatchEnd = (Long) map.get(SystemResource.RESOURCE.UNIQUEID.RESERVED_UPTO.column());
						batchsize = (Integer) map.get(SystemResource.RESOURCE.UNIQUEID.BATCH_SIZE.column());						
						// New batch end is the stored end plus the stored batch size, e.g. 5000 +
						// 100 = 5100.
						reservedUpto = curBatchEnd + batchsize;
						
						boolean newRangeAssigned = false;
						// The batch would reach the cached range maximum, so a new slice of the
						// shared range is taken.
						if(uniqueIdRange!=null && reservedUpto>=uniqueId.getCurrentRangeMaxValue())
						{
							newRangeAssigned  = true;
							@SuppressWarnings("unchecked")
							ResultTableHandler uidRange = dsb.executeQuery(ResultTableHandler.class, "select RESERVED_UPTO,DC_RESERVED_UPTO from "+SystemResource.RESOURCE.UNIQUEIDRANGE.sqlname()+" where "
									+ "UNIQUE_ID_RANGE_NAME = ?",new Object[] {uniqueIdRange.getUniqueIdRangeName()});
							@SuppressWarnings("unchecked")
							Map res = uidRange.getMap();
							rangeMax = (Long) res.get(SystemResource.RESOURCE.UNIQUEIDRANGE.RESERVED_UPTO.column());
							newRange = uniqueIdRange.getRangeSize() + rangeMax;
							// Example: range RESERVED_UPTO 2,000,000 and range size 1,000,000 give
							// newRange 3,000,000 and reservedUpto 2,000,100, so the batch starts
							// at 2,000,001.
							reservedUpto = newRange - uniqueIdRange.getRangeSize() +batchsize;
							//assign the new batch from DC 
							if(GeoDCHandler.isGeoDCHandlerEnabled() && GeoDCHandler.isGeoDCUniqueIDGenerationOn() && newRange >=uniqueIdRange.getDcReservedUpto() - uniqueIdRange.getDcRangeResetThreshold())
							{
								JSONObject json =updateDCSequenceReservation((Long) res.get(SystemResource.RESOURCE.UNIQUEIDRANGE.DC_RESERVED_UPTO.column()));
								if(json!=null)
								{
									// With a DC response, both the batch and the range are counted
									// from its start; e.g. start 7,000,000, batch 100 and range
									// size 1,000,000 give 7,000,100 and 8,000,000.
									reservedUpto = AccountsUtil.getLong(json.get("start"))+batchsize;
									newRange = AccountsUtil.getLong(json.get("start"))+uniqueIdRange.getRangeSize();
								}
							}
						}
						else
						{
							newRangeAssigned = false;
							// Without a new range, the stored range maximum is kept.
							newRange = (Long) map.get(SystemResource.RESOURCE.UNIQUEID.CURRENT_RANGE_MAX_VALUE.column());
						}
						LOGGER.log(Level.INFO, "Current batch end for sequence {0} is {1}", new Object[] {uniqueId.getName(), curBatchEnd});				
						
						int rows = 0;
						 // This system property switches the update to the Persistence query API.
						 // A DataAccessException leaves rows at 0, so the loop tries again.
						 if ("true".equalsIgnoreCase(System.getProperty("mickey.replace.hardcoded.query"))) {
							UpdateQuery s = new UpdateQueryImpl(SystemResource.RESOURCE.UNIQUEID.sqlname());
					        Criteria c = new Criteria(new Column(SystemResource.RESOURCE.UNIQUEID.sqlname(), SystemResource.RESOURCE.UNIQUEID.NAME.column()), uniqueId.getName(), 0);
					        // Matching on the old RESERVED_UPTO makes the write conditional, as in
					        // the SQL branch below.
					        c = c.and(new Criteria(new Column(SystemResource.RESOURCE.UNIQUEID.sqlname(), SystemResource.RESOURCE.UNIQUEID.RESERVED_UPTO.column()), curBatchEnd, 0));
					        s.setCriteria(c);
					        s.setUpdateColumn(SystemResource.RESOURCE.UNIQUEID.RESERVED_UPTO.column(), reservedUpto);
					        s.setUpdateColumn(SystemResource.RESOURCE.UNIQUEID.CURRENT_RANGE_MAX_VALUE.column(), newRange);
					        s.setUpdateColumn(SystemResource.RESOURCE.UNIQUEID.RESERVED_BY_IP.column(), uniqueId.getReservedByIp());
					        try {
					        	rows = persistence.update(s);
							} catch (DataAccessException e) {
								LOGGER.log(Level.WARNING, "Unable to update column through mickey interface at UniqueId table ",e);
							}
						}
						else{
							rows = dsb.executeUpdate("update "+SystemResource.RESOURCE.UNIQUEID.sqlname()+" set RESERVED_UPTO = ?, RESERVED_BY_IP = ?, CURRENT_RANGE_MAX_VALUE = ? where NAME = ? and RESERVED_UPTO = ?", new Object[] {reservedUpto, uniqueId.getReservedByIp(), newRange,uniqueId.getName(), curBatchEnd});
						}
						
						// Zero rows means another server moved RESERVED_UPTO first; the loop
						// rereads and tries again.
						if(rows > 0)
						{
							if(uniqueIdRange != null && newRangeAssigned)
							{
								// The audit row spans from the new batch start minus one up to the
								// new range end, e.g. 2,000,000 to 3,000,000 in the example above.
								int auditRows = dsb.executeUpdate("insert into IAMUIDRangeGenerationAudit (UNIQUE_ID_RANGE_NAME, UNIQUE_ID_NAME, RESERVED_FROM, RESERVED_TO, RESERVED_BY_IP, CREATED_TIME) values (?, ?, ?, ?, ?, ?)", new Object[] {uniqueIdRange.getUniqueIdRangeName(), uniqueId.getName(), reservedUpto - batchsize, newRange, uniqueId.getReservedByIp(), System.currentTimeMillis()});
								// Conditional on the RESERVED_UPTO read earlier. Any count other
								// than one throws, which rolls back the sequence update too.
								int rangeRows = dsb.executeUpdate("update IAMUniqueIDRange set RESERVED_UPTO=? where UNIQUE_ID_RANGE_NAME=? and RESERVED_UPTO = ?",
										new Object[] {newRange,uniqueId.getUniqueIdRangeName(),rangeMax});
								if(auditRows != 1 || rangeRows != 1)
								{
									throw new Exception("Error while updating the UniqueIDRange. IAMUIDRangeGenerationAudit : "+auditRows+", IAMUniqueIDRange :"+rangeRows);
								}
							}
							LOGGER.log(Level.INFO, "@@@New {0} range Reserved UPTO :: {1}, by {2} ", new Object[]{uniqueId.getName(), reservedUpto, uniqueId.getReservedByIp()});
							updated = true;
							break;
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "No Entry present for sequence {0}", new Object[]{uniqueId.getName()});										
						// No row yet: the first batch ends at the in-memory end plus the batch
						// size.
						reservedUpto+=batchsize; 					
						 if ("true".equalsIgnoreCase(System.getProperty("mickey.replace.hardcoded.query"))) {
							 SelectQuery selectquery = new SelectQueryImpl(Table.getTable(SystemResource.RESOURCE.UNIQUEID.sqlname()));
	                           selectquery.addSelectColumn(Column.getColumn(SystemResource.RESOURCE.UNIQUEID.sqlname(), "*"));
	                           Row row = new HierarchyRow(SystemResource.RESOURCE.UNIQUEID.sqlname());
	                           row.set(SystemResource.RESOURCE.UNIQUEID.NAME.column(),uniqueId.getName());
	                           row.set(SystemResource.RESOURCE.UNIQUEID.BATCH_SIZE.column(),batchsize);
	                           row.set(SystemResource.RESOURCE.UNIQUEID.RESERVED_UPTO.column(),reservedUpto);
	                           row.set(SystemResource.RESOURCE.UNIQUEID.RESERVED_BY_IP.column(),uniqueId.getReservedByIp());
	                           // Loads the table's rows and adds the new one. Success ends the
	                           // loop; a DataAccessException is logged and the loop tries again.
	                           DataObject dO = persistence.get(selectquery);
	                           dO.addRow(row);
	                           try {
	                        	   persistence.update(dO);
	                        	   updated = true;
	                        	   break;
	                        	   
	                           } catch (DataAccessException e) {
	   							LOGGER.log(Level.WARNING, "Unable to insert column through mickey interface at UniqueId table ",e);
	   						}
						 }
						 else
						 {
	                           // Plain SQL insert of the first batch; a positive row count ends
	                           // the loop.
	                           int rows = dsb.executeUpdate("insert into "+SystemResource.RESOURCE.UNIQUEID.sqlname()+" (NAME, BATCH_SIZE, RESERVED_UPTO, RESERVED_BY_IP) values (?,?,?,?)", new Object[] {uniqueId.getName(), batchsize, reservedUpto, uniqueId.getReservedByIp()});
	                           if(rows > 0)
	                           {
	                                  LOGGER.log(Level.INFO, "New {0} range created with range of {1}", new Object[]{uniqueId.getName(), reservedUpto});
	                                  updated = true;
	                                  break;
	                           }
						 }
					}
				}
				// In-memory state changes only after a successful write. The counter restarts at
				// the batch's first number, e.g. 5100 - 100 + 1 = 5001.
				if(updated)
				{
					uniqueId.setBatchSize(batchsize).setReservedUpto(reservedUpto);
					uniqueId.setCurrentRangeMaxValue(newRange);
					longSequenceNumber = new AtomicLong(reservedUpto-batchsize+1);	
					DataAccess.getTransactionManager().commit();
				}
				else
				{
					// All ten attempts lost the conditional update, so the caller gets a
					// RuntimeException and no new IDs.
					throw new RuntimeException("Max number of retry attempts exceeded in sequence generation of " + uniqueId.getName());
				}
			}
			catch(Exception ex)
			{
				try
				{
					// Rolls back only if a transaction is active; a rollback error is logged so
					// the original exception still propagates.
					if(DataAccess.getTransactionManager().getTransaction() != null) 
					{
						DataAccess.getTransactionManager().rollback();
					}
				}
				catch(Exception exc)
				{
					LOGGER.log(Level.INFO, "Error while UniqueID Transaction rollback: ", exc);
				}
				
				LOGGER.log(Level.SEVERE, "@@@UniqueIDGenerator : Exception while generating Sequence", ex);
				// Sends an alarm on the first failure and then at most once every ten minutes,
				// across all generators.
				if(lastAlarmSentTime==-1 || (lastAlarmSentTime+ TEN_MINUTES<System.currentTimeMillis()))
				{
					lastAlarmSentTime = System.currentTimeMillis();
					String msg = "Exception while generating Sequence.";
					Util.sendAlarm(msg, ex.getMessage());
				}
				
				throw new RuntimeException(ex);
			}
			finally 
			{
				// Resumes the suspended transaction even after failure; a resume error is logged,
				// not thrown.
				try {
					resumeTransaction(oldTransaction);
				} catch (PersistenceException ex) {
					LOGGER.log(Level.SEVERE,"Error while resuming the old transaction after updaing the UniqueID generator",ex);
				}
				
			}
    	}
    }
    
    /**
     * Returns false for text that is not a long. Otherwise it looks for an audit record of this
     * sequence whose bounds strictly enclose the ID. Cached records are reloaded once when none of
     * them ends above the ID.
     */
    public static boolean checkType(String id,String uniqueIdType) throws ResourceException {
	  
	  Long longId = null;
	  try { longId = Long.valueOf(id); } catch (Exception e) { longId = null; }
	  
	  if (longId != null) {
		  // Ranges can be shared between sequences, so the range name comes from the generator for
		  // the given type.
		  String rangeName = getGenerator(uniqueIdType).uniqueId.getUniqueIdRangeName();
		  UniqueIdRangeGenerationAudit[] ranges = uniqueIdRanges.get(rangeName);
		  // Stays true only when records came from the cache; a fresh fetch already has the latest
		  // ranges, so it is never repeated.
		  boolean fetchNewRange = true;
		  if(ranges == null)
		  {
			  fetchNewRange =false;
			  ranges = SystemResource.getUniqueIdRangeGenerationAuditURI(rangeName).GETS();
			  uniqueIdRanges.put(rangeName, ranges);
		  }
		  if(ranges != null)
		  {
			  for(UniqueIdRangeGenerationAudit range:ranges)
			  {
				  // Both bounds are exclusive: for a record from 2,000,000 to 3,000,000, ID
				  // 2,000,000 fails and 2,000,001 passes.
				  if((range.getReservedFrom() < longId && range.getReservedTo() > longId) && range.getUniqueIdName().equals(uniqueIdType))
					{
						return true;
					}
				  else if(fetchNewRange && range.getReservedTo()>longId)
				  {
					  // A cached record ending above the ID shows the cache already covers it, so
					  // no reload is needed.
					  fetchNewRange = false;
				  }
			  }
			  if(fetchNewRange)
			  {
				  // Clearing the entry makes the recursive call fetch fresh records with
				  // fetchNewRange false, so it recurses at most once.
				  uniqueIdRanges.put(rangeName, null);
				  return checkType(id,uniqueIdType);
			  }
		  }
	  }
	  return false;
  }
  
  /**
   * Returns null when no transaction is active; otherwise suspends it and returns it for
   * resumeTransaction. Any error becomes a PersistenceException carrying only the message.
   */
  private static Transaction suspendTransaction() throws PersistenceException {
		Transaction transaction;
		try {
			transaction = DataAccess.getTransactionManager().getTransaction();
			if(transaction == null){
				return null;
			}
			transaction = DataAccess.getTransactionManager().suspend();

		} catch (Exception e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
			throw new PersistenceException(e.getMessage());
		}
		return transaction;
	}

	/**
	 * Does nothing for null, which suspendTransaction returns when there was no transaction to
	 * suspend.
	 */
	private static void resumeTransaction(Transaction oldTransaction) throws PersistenceException {
		if(oldTransaction!=null) {
			try {
				DataAccess.getTransactionManager().resume(oldTransaction);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, e.getMessage(), e);
				throw new PersistenceException(e.getMessage());
			}
		}
	}
}
