/*
 * Static hook methods validate or mirror license-related writes: each takes a HandlerInfo and
 * either returns the row or column value so the write proceeds, or throws an IAMException with an
 * L-code to reject it. The validation methods walk upward from the row being written through the
 * same data object (license or member row to app account service, app account and account) to get
 * the app name, zaid and zaaid used in resource lookups. Requests whose URI marks a user migration
 * skip validation. The sync method copies app account license writes and deletes into the
 * per-service license resource and only logs failures.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.HandlerInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseHandler {
	
	private static final Logger LOGGER = Logger.getLogger(LicenseHandler.class.getName());
	
	/**
	 * This method is used to check if the data type of the license attribute value provided is correct
	 * 
	 * @param handlerInfo {@link HandlerInfo}
	 * @return {@link Row}
	 * @throws Exception exception
	 */
	public static Row checkDataTypeForAppAccountLicense(HandlerInfo handlerInfo) throws Exception {
		
		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		Row appAccountLicRow = handlerInfo.getRow();
		
		if (handlerInfo.getURI() != null && HandlerUtil.isUserMigration(handlerInfo.getURI())) {					// No need to validate in case triggered by user migration flow
			return appAccountLicRow;
		}
		// Finds the APPACCOUNTSERVICE row linked to the license row inside the same data object;
		// its app name selects which app license definition is fetched.
		Row appAccountServRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appAccountLicRow);
		AccountsDataObject.IAMAppAccountServiceLicense applis = new AccountsDataObject.IAMAppAccountServiceLicense(appAccountLicRow); 
		AccountsDataObject.IAMAppAccountService appAccount = new AccountsDataObject.IAMAppAccountService(appAccountServRow);
		String appName = appAccount.getAppName();
		// The app's license definition for this attribute key supplies the expected data type; a
		// key the app does not define yields null and L103, which is kept separate from the L102
		// data type mismatch below.
		AppResourceProto.App.AppLicense applic = AppResource.getAppLicenseURI(appName, applis.getLicenseAttributeKey()).GET();
		if (applic == null) {
			throw new IAMException(IAMException.IAMErrorCode.L103);
		}
		boolean isCorrectDatatype = CSUtil.isValueInDataType(applic.getDataType(), applis.getLicenseAttributeValue());
		
		if (isCorrectDatatype) {
			return appAccountLicRow;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.L102);
		}	
	}
	
	/**
	 * Checks, while downgrading the NO_OF_USERS license attribute of an appaccount,
	 * that the no of active users within that appaccount does not exceed the new licensed user count.
	 * @param handlerInfo
	 * @return {@link Row}
	 * @throws Exception
	 */
	public static Row checkUserCountForDowngrade(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		Row appAccountLicRow = handlerInfo.getRow();
		
		if (handlerInfo.getURI() != null && HandlerUtil.isUserMigration(handlerInfo.getURI())) {					// No need to validate in case triggered by user migration flow
			return appAccountLicRow;
		}
		Row appAccountServRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), appAccountLicRow);
		Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), appAccountServRow);
		AccountsDataObject.IAMAppAccountServiceLicense applis = new AccountsDataObject.IAMAppAccountServiceLicense(appAccountLicRow); 
		AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
		AccountsDataObject.IAMAppAccountService appAccountService = new AccountsDataObject.IAMAppAccountService(appAccountServRow);
		
		Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		String appName = appAccountService.getAppName();
		
		// Only NO_OF_USERS changes are checked here; any other key falls through and is returned
		// unchanged.
		if (applis.getLicenseAttributeKey().equalsIgnoreCase(AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue())) {
			// A non-numeric value makes parseInt throw, which fails the hook; a value of -1
			// returns before any member count is queried.
			int downGradedCount = Integer.parseInt(applis.getLicenseAttributeValue());
			if(downGradedCount == -1)
				return appAccountLicRow;
			
			Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
			// Counts only members with IS_ACTIVE = 1 in this account, app account and sub service
			// type; for example a request of 10 with 8 active members passes here because 10 >= 8.
			int appAccUserCount = (int) Accounts.getAccountMemberURI(account.getZaid(), appAccount.getZaaid(), appAccountService.getSubServiceType()).getQueryString().setCriteria(criteria).build().COUNT();	
			if(downGradedCount >= appAccUserCount)
				return appAccountLicRow;
			
			// Stays -1 when there is neither a stored license nor an app default, so any
			// non-negative request then passes the check below; for example no record, request 5,
			// active 8 gives -1 < 5 and the row is returned.
			int existingLicCount = -1;
			// The stored NO_OF_USERS license of this app account is preferred; the app's default
			// value is used only when no stored license exists.
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense lic = Accounts.getAppAccountLicenseURI(account.getZaid(), appAccount.getZaaid(), appName,
					AccountsConstants.LicenseAttributes.NO_OF_USERS.name()).GET();
			if (lic == null) {
				AppResourceProto.App.AppLicense applic = AppResource.getAppLicenseURI(appName, AccountsConstants.LicenseAttributes.NO_OF_USERS.name()).GET();	
				if (applic != null) {
					existingLicCount = Integer.parseInt(applic.getDefaultValue());
				}
			}else{
				existingLicCount =  Integer.parseInt(lic.getLicenseAttributeValue());
			}
			
			// Reached only when the request is below the active count, so it is rejected only if
			// it does not raise the existing count: existing 20, active 15, request 10 gives L104,
			// while existing 5, active 15, request 10 is allowed.
			if(existingLicCount < downGradedCount)
				return appAccountLicRow;
			else {
				LOGGER.log(Level.WARNING, "No of active users higher than requested license count. No of active users:: " + appAccUserCount
						+ "old lic : " + existingLicCount + "new request ::" + downGradedCount);
				throw new IAMException(IAMException.IAMErrorCode.L104);
			}
		}	
		return appAccountLicRow;
	}
	
	/** 
	 * This method is used to check whether the app licenses supports creating a new accountmember
	 * 
	 * @param handlerInfo {@link HandlerInfo}
	 * @return {@link Row} 
	 * @throws Exception exception
	 */
	public static Row checkAppAccountLicense(HandlerInfo handlerInfo) throws Exception {
		
		AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
		Row accountMemberRow = handlerInfo.getRow();
		
		// Unlike the other checks, a null URI here returns without validating, as do portal-org
		// merge, user migration and DC migration requests.
		if (handlerInfo.getURI() == null || ( HandlerUtil.isPortalOrgMerge(handlerInfo.getURI()) || HandlerUtil.isUserMigration(handlerInfo.getURI())
				|| HandlerUtil.isDCMigration(handlerInfo.getURI()) ) ) {			// No need to validate without a URI or for portal-org merge, migration flow and DC migration
			return accountMemberRow;
		}
		AccountsDataObject.IAMAccountMember member = new AccountsDataObject.IAMAccountMember(accountMemberRow);
		if (member.getUserType() != null && (member.getUserType().intValue() == 8 || member.getUserType().intValue() == 9)) {	// User types 8 and 9 skip the license check
			return accountMemberRow;
		}
		// The member row leads to its app account service, then app account, then account, giving
		// the app name, zaid and zaaid that the availability check needs.
		Row accServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
		Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accServiceRow);
		Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
		
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
		AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
		AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(accServiceRow);
		String appName = accountService.getAppName();
		
		// The decision is delegated to CSUtil with the app name, zaid and zaaid; a false result
		// rejects the new member with L102.
		boolean isAllowed = CSUtil.isUserAvailableInAppAccountLicense(appName, account.getZaid(), appAccount.getZaaid(), false);
		
		if (isAllowed) {
			return accountMemberRow;
		} else {
			throw new IAMException(IAMException.IAMErrorCode.L102);	
		}
	}
	
	/** This method is used to check whether the app licenses supports an existing account member activation
	 * 
	 * @param handlerInfo {@link HandlerInfo}
	 * @return {@link Object} 
	 * @throws Exception exception
	 */
	public static Object checkAppAccountLicenseForUserActivation(HandlerInfo handlerInfo) throws Exception {
		
		// The new value of the changed column is cast to Integer; only a value of 1 on a
		// non-migration request with a URI triggers the license check.
		Integer changedColumn = (Integer) handlerInfo.getColumnValue();
		
		if (handlerInfo.getURI() != null && !HandlerUtil.isUserMigration(handlerInfo.getURI()) && changedColumn != null && changedColumn == 1) {		// Only for activation operation of an user. No need to validate in case of migration flow

			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			Row accountMemberRow = handlerInfo.getRow();
			Row accServiceRow = adO.getRow(Accounts.RESOURCE.APPACCOUNTSERVICE.sqlname(), accountMemberRow);
			Row appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), accServiceRow);
			Row accountRow = adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow);
			
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
			AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
			AccountsDataObject.IAMAppAccountService accountService = new AccountsDataObject.IAMAppAccountService(accServiceRow);
			String appName = accountService.getAppName();
			
			boolean isAllowed = CSUtil.isUserAvailableInAppAccountLicense(appName, account.getZaid(), appAccount.getZaaid(), false);
			
			if (isAllowed) {
				// The column value is returned unchanged so the activation update proceeds.
				return handlerInfo.getColumnValue();
			} else {
				throw new IAMException(IAMException.IAMErrorCode.L102);	
			}
		} else {
			return handlerInfo.getColumnValue();
		}
	}
	
	/**
	 * Syncing the APPACCOUNTLICENSE table with the app account service license.
	 * 
	 * @param handlerInfo
	 * @return {@link Row}
	 */
	public static Row synctoAppAccountLicense(HandlerInfo handlerInfo) throws Exception {

		// On DELETE the removed license comes from the handler's message rather than a row, and
		// its parent's zaid and zaaid locate the app account.
		if (handlerInfo.getOperationType() == Transferer.Method.DELETE) {
			AccountsProto.Account.AppAccount.License lic = (AccountsProto.Account.AppAccount.License) (Object) handlerInfo.getMessage();
			AccountsProto.Account.AppAccount appacc = Accounts.getAppAccountURI(lic.getParent().getZaid(), lic.getParent().getZaaid()).GET(); 
			if(lic != null && appacc != null) {
				try {
					// The target path uses the app account type derived from the service name, not
					// the app name itself, together with the deleted license's key.
					Accounts.getAppAccountLicenseURI(appacc.getParent().getZaid(), appacc.getZaaid(), IAMUtil.getAppAccountTypeByServiceName(appacc.getAppName()),lic.getLicenseAttributeKey())
					.DELETE();
				}
				catch (ResourceException e) {
					// A ResourceException is only logged, so the delete of the source license
					// still goes ahead.
					LOGGER.log(Level.WARNING, "Error Updating Syncing License delete" , e); // No need to throw exc
				}
			}
		}else{
			// For any other operation the license row's key and value are upserted through
			// POSTONPUT under the app account type derived from the service name.
			AccountsDataObject adO = (AccountsDataObject) handlerInfo.getDataObject();
			Row licRow = handlerInfo.getRow();
			Row  appAccountRow = adO.getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), licRow);
			
			AccountsDataObject.IAMAppAccountLicense applis = new AccountsDataObject.IAMAppAccountLicense(licRow); 
			AccountsDataObject.IAMAppAccount appAccount = new AccountsDataObject.IAMAppAccount(appAccountRow);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(adO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appAccountRow)); 
			try {
				Accounts.getAppAccountLicenseURI(account.getZaid(), appAccount.getZaaid(), IAMUtil.getAppAccountTypeByServiceName(appAccount.getAppName()),applis.getLicenseAttributeKey())
				.POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense.newBuilder()
						.setLicenseAttributeKey(applis.getLicenseAttributeKey())
						.setLicenseAttributeValue(applis.getLicenseAttributeValue())
						.build());
			}
			catch (ResourceException e) {
				LOGGER.log(Level.WARNING, "Error Updating Syncing License" , e); // No need to throw exc
			}
		}
		
		// Both branches end here, so the hook never blocks the original write except through
		// exceptions other than ResourceException.
		return handlerInfo.getRow();
	}
	
}
