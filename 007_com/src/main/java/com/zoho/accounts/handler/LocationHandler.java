/*
 * Two hooks act on location writes. checkPrimaryLocation runs when a primary flag of 1 is written:
 * it fetches the account's current primary locations and sends each a PUT setting IS_PRIMARY to 0,
 * then returns the value unchanged. setLocationAutoID fills a user location's location auto id,
 * and its location id when absent, from the organization location that matches its APL name and
 * the account auto id, and throws O139 if none matches.
 */
package com.zoho.accounts.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.iam.IAMException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class contains the hooks related to
 * Location resources
 * 
 */
public class LocationHandler {
	private static final Logger LOGGER = Logger.getLogger(LocationHandler.class.getName());

	/**
	 * This method updates is_primary to 0 for all existing PL before adding a PL
	 * 
	 * @param handlerInfo the handler info
	 * @return {@link Integer}
	 */
	public static Integer checkPrimaryLocation(HandlerInfo handlerInfo)
	 {
		Integer value = (Integer) handlerInfo.getColumnValue();
		// Only a value of 1 triggers the clearing; 0 or null is returned as is.
		if (value != null && value == 1 && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			try {
				AccountsDataObject dO = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
				AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
				
				AccountsProto.Account.Location[] prilocations = Accounts.getLocationURI(acc.getZaid()).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.LOCATION.IS_PRIMARY, 1)).build().GETS();

				if(prilocations!=null){
					for(AccountsProto.Account.Location l:prilocations){
						// Each existing primary location is reset separately, and every PUT
						// carries the user-migration-mode attribute set to true.
						Accounts.getLocationURI(acc.getZaid(),l.getLocationNameApl())
							.addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true")
							.PUT(AccountsProto.Account.Location.newBuilder()
							.setIsPrimary(0)
							.build());
					}	
				}
					
				
			} catch (Exception e) {
				// Any failure is logged and swallowed, so the new value of 1 is still returned
				// even if some older primaries kept their flag.
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return value;
	}
	
	/**
	 * This method sets the location auto id while adding the user to the org
	 * 
	 * @param handlerInfo the handler info
	 * @return {@link Row}
	 */
	public static Row setLocationAutoID(HandlerInfo handlerInfo)throws Exception
	{
		AccountsDataObject dO=(AccountsDataObject) handlerInfo.getDataObject();
		AccountsDataObject.IAMUserLocation userLoc=new AccountsDataObject.IAMUserLocation(handlerInfo.getRow());
		AccountsDataObject.IAMAccount acc=dO.getIAMAccount();
		// Runs only when the data object holds an account and the user location has no auto id
		// yet; otherwise the row is returned untouched.
		if(acc!=null && userLoc.getLocationAutoId()==null)
		{
			long acc_auto_id=com.adventnet.iam.IAMUtil.getLong(acc.getAccountAutoId());
			String loc_APL=userLoc.getLocationNameApl();
			
			Column aplCol=Column.getColumn(Accounts.RESOURCE.LOCATION.sqlname(), Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL.name());
			Column accAutoIDCol=Column.getColumn(Accounts.RESOURCE.LOCATION.sqlname(), "ACCOUNT_AUTO_ID");
			
			// 0 is the equality comparator
			com.adventnet.ds.query.Criteria criteria=new com.adventnet.ds.query.Criteria(aplCol,loc_APL,0,false).and(new com.adventnet.ds.query.Criteria(accAutoIDCol,acc_auto_id,0,false));
			
			DataObject dataObject=DBUtil.getPersistence(acc.getZaid()).get(Accounts.RESOURCE.LOCATION.sqlname(), criteria);
			if(dataObject!=null && !dataObject.isEmpty()){
				AccountsDataObject.IAMLocation orgLoc=new AccountsDataObject.IAMLocation(dataObject.getRow(Accounts.RESOURCE.LOCATION.sqlname()));
				if(orgLoc!=null){
					userLoc.setLocationAutoId(orgLoc.getLocationAutoId());
					// An already set location id is kept; it is filled from the organization
					// location only when null.
					if(userLoc.getLocationId()==null)
					{
						userLoc.setLocationId(orgLoc.getLocationId());
					}
					return handlerInfo.getRow();
				}
			}
			// Reached when no matching organization location exists, which rejects adding the user
			// location.
			throw new IAMException(IAMException.IAMErrorCode.O139);
			
		}
		return handlerInfo.getRow();
	}

}
