/*
 * Keeps at most one primary location per account while a location row is written. When the
 * incoming column value is 1 and the request is not a user migration, each location the account
 * currently has flagged as primary is reset to 0. The method then returns the incoming value
 * unchanged.
 */
package com.zoho.accounts.handler;

import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LocationHandler {

	private static final Logger LOGGER = Logger.getLogger(LocationHandler.class.getName());

	public static Integer checkPrimaryLocation(HandlerInfo handlerInfo) {
		Integer value = (Integer) handlerInfo.getColumnValue();
		// The null check must come first, because value is unboxed for the == 1 comparison and a
		// null would throw NullPointerException.
		if (value != null && value == 1 && !HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			try {
				AccountsDataObject dataObj = (AccountsDataObject) handlerInfo.getDataObject();
				Row row = handlerInfo.getRow();
				Row accountRow = dataObj.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
				AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(accountRow);
				AccountsProto.Account.Location[] prilocations = Accounts.getLocationURI(acc.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LOCATION.IS_PRIMARY, Integer.valueOf(1))).build().GETS();
				if (prilocations != null) {
					for (AccountsProto.Account.Location l : prilocations) {
						// Each demotion is a PUT that sets only isPrimary, to 0, with the
						// user-migration-mode attribute set to "true" on that location's URI.
						Accounts.getLocationURI(acc.getZaid(), l.getLocationNameApl()).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true").PUT(AccountsProto.Account.Location.newBuilder().setIsPrimary(0).build());
					}
				}
			}
			catch (Exception e) {
				// A failed lookup or PUT is only logged. The incoming value is still returned, so
				// the new row can be saved as primary even if older primaries were not reset.
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return value;
	}
}
