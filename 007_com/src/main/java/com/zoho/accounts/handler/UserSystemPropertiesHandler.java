/*
 * Deactivates a user's services when the stored spam-check result names them. Two entry points,
 * one for user system properties changes and one for user creation, read the spam-check status and
 * the user's ZUID and pass both to deactivateServices. That method parses the status, looks up
 * each named app and calls changeAccountStatus with 0 for that user and app. The whole flow is
 * gated by the "antispam.update.enabled" configuration, which defaults to false.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserSystemPropertiesHandler {
	
	private static final Logger LOGGER = Logger.getLogger(UserSystemPropertiesHandler.class.getName());

	/**
	 * Triggered on a user system properties row. The USER row is resolved from that row and the
	 * ACCOUNT row from the USER row.
	 */
	public static void handleServiceDeactivationForSpamUser(HandlerInfo handlerInfo) throws Exception
    {		
        DataObject dO = handlerInfo.getDataObject();

        AccountsDataObject.IAMUserSystemProperties usp = new AccountsDataObject.IAMUserSystemProperties(handlerInfo.getRow());

			String spamResult = usp.getSpamCheckStatus();
			// Only for PUT: a null new column value ends processing. Other methods go on to the
			// configuration check.
			if(handlerInfo.getOperationType() == Transferer.Method.PUT) {
			    String changedColumnValue = (String)handlerInfo.getColumnValue();
			    if(changedColumnValue == null) {
			        return;
			    }
			}
			
			// This check repeats the one in deactivateServices but returns before the row lookups
			// are done.
			boolean antispamCheckNeededServices = (Boolean) AccountsConfiguration.getConfigurationTyped("antispam.update.enabled", false);
			if(!antispamCheckNeededServices) {
				return;
			}
		
			Row userRow1 = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.USER.sqlname(), handlerInfo.getRow());
			AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow1);
			AccountsDataObject.IAMAccount account =new AccountsDataObject.IAMAccount(accountRow);
			
			String zuid = userRow.getZuid();
			account.getZaid();
			
			deactivateServices(zuid, spamResult);
		
    }
	
	/**
	 * Runs on user creation, where the handled row is the USER row itself. It skips data objects
	 * without a USERSYSTEMPROPERTIES table and URIs that HandlerUtil reports as portal org merges.
	 */
	public static void handleSpamServiceDeactivationUserAdd(HandlerInfo handlerInfo) throws Exception{
		
		DataObject dO = handlerInfo.getDataObject();
		if (!dO.containsTable(Accounts.RESOURCE.USERSYSTEMPROPERTIES.sqlname())) {
			return;
		}
		if (HandlerUtil.isPortalOrgMerge(handlerInfo.getURI())) {
			return;
		}		
		
		Row usersystemProperties = dO.getRow(Accounts.RESOURCE.USERSYSTEMPROPERTIES.sqlname());		
        AccountsDataObject.IAMUserSystemProperties usp = new AccountsDataObject.IAMUserSystemProperties(usersystemProperties);
        // Nothing happens unless a valid spam-check status was stored with the new user.
        if(Util.isValid(usp.getSpamCheckStatus())) {
			
			Row userRow1 = handlerInfo.getRow();			
			String spamResult = usp.getSpamCheckStatus();
			AccountsDataObject.IAMUser userRow = new AccountsDataObject.IAMUser(userRow1);
			Row accountRow = dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(),userRow1);
			new AccountsDataObject.IAMAccount(accountRow);
			
			String zuid = userRow.getZuid();
			
			deactivateServices(zuid, spamResult);
			}
		}
	
	// Spam result format: "<status>-<service1>,<service2>,..."; each listed service is deactivated for the user
	private static void deactivateServices(String zuid, String spamResult) throws Exception {

		// The configuration is checked again here so that every caller path is gated.
		boolean antispamCheckNeededServices = (Boolean) AccountsConfiguration.getConfigurationTyped("antispam.update.enabled", false);

		if (!antispamCheckNeededServices || !Util.isValid(spamResult) || !spamResult.contains("-")) {
			return;
		}
		// Example: "X-A,B" splits into ["X","A,B"], so A and B are deactivated. "X-A-B" gives
		// services "A" only. "X-" gives ["X"] because trailing empty strings are dropped, so it
		// takes the warning branch.
		String[] spamResults = spamResult.split("-");
		if (spamResults.length > 1) {
			String services = spamResults[1];
			for (String serviceName : services.split(",")) {
				// Names that resolve to no app are skipped. A non-numeric zuid makes
				// Long.parseLong throw, and the exception propagates out of this method.
				AppResourceProto.App app = AppResource.getAppURI(serviceName).GET();
				if (app != null) {
					com.adventnet.iam.internal.Util.USERAPI.changeAccountStatus(Long.parseLong(zuid),Integer.parseInt(app.getAppId()), 0);
				}
			}

		} else {
			// The warning includes the SPAM-XMLRESP request attribute when a current request
			// exists; otherwise an empty string is logged.
			Object xmlResp = "";
			if (IAMUtil.getCurrentRequest() != null) {
				xmlResp = IAMUtil.getCurrentRequest().getAttribute("SPAM-XMLRESP");
			}
			LOGGER.log(Level.WARNING, "Servive Not fround for spam result: " + spamResult + " SPAM RESULT " + xmlResp);
		}

	}

}
