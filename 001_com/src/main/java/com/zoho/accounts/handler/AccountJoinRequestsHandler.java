/*
 * Checks a join-request row before it is accepted: the caller's auth header must identify a user
 * tied to the request or the target account, and the requester must own a personal account. The
 * whole check is skipped unless jointrequest.disable.currentusercheck is false, which is also its
 * default.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.DataObject;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class AccountJoinRequestsHandler {
	public static com.adventnet.persistence.Row checkCurrentUser(HandlerInfo handlerInfo) throws Exception {
		com.adventnet.persistence.Row row = handlerInfo.getRow();
		if("false".equalsIgnoreCase(AccountsConfiguration.getConfiguration("jointrequest.disable.currentusercheck", "false"))) {
			AccountsDataObject.IAMAccountJoinRequests ajr = new AccountsDataObject.IAMAccountJoinRequests(row);
			DataObject dO = handlerInfo.getDataObject();
			com.adventnet.persistence.Row accountRow =dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), row);
			AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(accountRow);
			AuthHeader header = handlerInfo.getURI().getAuthHeader();
			// With no auth header on the URI, the current request's non-empty Authorization header
			// is parsed instead; with neither, JR104 is thrown.
			String authHeaderStr = URI.getCurrentRequest() != null ? URI.getCurrentRequest().getHeader("Authorization") : null;
			if(header == null && authHeaderStr != null && !authHeaderStr.isEmpty()) {
				header = new AuthHeader(authHeaderStr);
			}
			if(header == null) {
				throw new IAMException(IAMException.IAMErrorCode.JR104);
			}
			// A header with ZAID and ZUID resolves to an account user, and a ticket header to its
			// ticket user. JR107 is thrown when that user is missing, or when it neither has the
			// request's ZUID nor belongs to the target account. Other headers skip this step.
			if(header.getZaid() != null && header.getZuid() != null) {
				AccountsProto.Account.User user = Accounts.getUserURI(header.getZaid(),header.getZuid()).GET();
				if(user == null || (!user.getZuid().equals(ajr.getZuid()) && !user.getParent().getZaid().equals(account.getZaid()))) {
					throw new IAMException(IAMException.IAMErrorCode.JR107);
				}
			}
			else if(header.getScheme()== AuthHeader.Scheme.ticket) {
				User user = Util.USERAPI.getTicketUser(header.getAuthtoken());
				if(user == null || (! String.valueOf(user.getZUID()).equals(ajr.getZuid()) && ! user.getZaid().equals(account.getZaid()))) {
					throw new IAMException(IAMException.IAMErrorCode.JR107);
				}
			}
			// The requester's account must exist and be PERSONAL, ignoring case; otherwise JR102.
			AccountsProto.Account acc = Accounts.getAccountURI(RestProtoUtil.getZAIDFromZUID(ajr.getZuid())).GET();
			if(acc == null || ! acc.getAccountType().equalsIgnoreCase(AccountsConstants.AccountType.PERSONAL.name()))
			{	
				throw new IAMException(IAMException.IAMErrorCode.JR102);	
			}
		}
		return row;
	}
}
