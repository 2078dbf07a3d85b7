/*
 * Rebuilds a schedule-details row so that its operation-data and result-data columns hold plain
 * byte arrays rather than ByteString values, working through an IAMAccountScheduleDetails wrapper
 * around the incoming row.
 */
package com.zoho.accounts.handler;

import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.data.AccountsDataObject;
import com.zoho.protobuf.ByteString;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Logger;

public class AccountScheduleDetailsHandler
{
	private static final Logger LOGGER = Logger.getLogger(AccountScheduleDetailsHandler.class.getName());
	
	public static Row handleScheduleData(HandlerInfo handlerInfo) {
	    Row row = handlerInfo.getRow();
	    AccountsDataObject.IAMAccountScheduleDetails scheduleDetails = new AccountsDataObject.IAMAccountScheduleDetails(row);
	    
	    Object opData = row.get(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.OPERATION_DATA.column());
	    // Only a ByteString is converted; a value of any other type, or null, is left as the
	    // wrapper already holds it.
	    if(opData != null && opData instanceof ByteString) {
	    	byte [] opDataBytes = ((ByteString)opData).toByteArray();
	    	scheduleDetails.setOperationData(opDataBytes);
	    }
	
	    Object resultData = row.get(Accounts.RESOURCE.ACCOUNTSCHEDULEDETAILS.RESULT_DATA.column());
	    if(resultData != null && resultData instanceof ByteString) {
	    	byte [] resultDataBytes = ((ByteString)resultData).toByteArray();
	    	scheduleDetails.setResultData(resultDataBytes);
	    }
	    
	    // The returned row comes from the wrapper, so it carries both byte-array settings.
	    return scheduleDetails.getRow();
	}
}
