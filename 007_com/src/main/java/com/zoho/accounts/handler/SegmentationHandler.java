/*
 * Registers new accounts, and their default org domains, with the agent resource service after
 * choosing a data space for each account. segmentAccount creates the data space and posts a ZAID
 * record, and segmentAccountDomain posts the account name of a default domain. Each stores the
 * created agent URI on the HandlerInfo and returns the handler's row as it was.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.TenantUtil;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.OrgDomainType;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.AgentResourceProto.ZAID.AccountName;
import com.zoho.accounts.internal.AccountsService.Space;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountDomain;
import com.zoho.data.DBUtil;
import com.zoho.resource.internal.HandlerInfo;

public class SegmentationHandler {

	public static Row segmentAccount(HandlerInfo handlerInfo) throws Exception {
		String dataSpace = null;
		IAMAccount account = new IAMAccount(handlerInfo.getRow());
		String authType = null;
		String accountType = account.getAccountType();
		String zaid = account.getZaid();
		// A valid tenant data space always wins. Otherwise client accounts, matched without regard
		// to case, go to the client space with auth type PORTAL; the zaid "referenceaccount" goes
		// to the system space; all others go to IAMDB.
		if (IAMUtil.isValid(TenantUtil.getTenantDataSpace())) {
			dataSpace = TenantUtil.getTenantDataSpace();
		} else if (AccountType.CLIENT.name().equalsIgnoreCase(accountType)) {
			dataSpace = Space.CLIENT.getValue();
			authType = "PORTAL";
		} else {
			dataSpace = "referenceaccount".equalsIgnoreCase(zaid) ? Space.SYSTEM.getValue() : Space.IAMDB.getValue();
		}

		DBUtil.createDataSpace(zaid, dataSpace);
		// The auth type is set on the ZAID message only when the client branch assigned it.
		AgentResource.getZAIDURI().POST(authType == null ? ZAID.newBuilder().setZaid(zaid).build() : ZAID.newBuilder().setZaid(zaid).setAuthType(authType).build());
		handlerInfo.setURIAttribute(AgentResource.getZAIDURI(zaid));
		return handlerInfo.getRow();
	}
	
	public static Row segmentAccountDomain(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject ado = (AccountsDataObject) handlerInfo.getDataObject();
		IAMAccount acc = new IAMAccount(ado.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		// Client accounts are skipped. For other accounts only a domain of the default type is
		// posted, keyed by zaid and domain name.
		if(!acc.getAccountType().equalsIgnoreCase(AccountType.CLIENT.name())) {
			IAMAccountDomain domain = new IAMAccountDomain(handlerInfo.getRow());
			if(domain.getDomainType() != OrgDomainType.DEFAULT.getType()) {
				return handlerInfo.getRow();
			}
			String zaid = acc.getZaid();
			AccountName an = AccountName.newBuilder().setAccountName(domain.getDomain()).setZaid(zaid).build();
			AgentResource.getAccountNameURI(zaid).POST(an);
			handlerInfo.setURIAttribute(AgentResource.getAccountNameURI(zaid, domain.getDomain()));
		}
		return handlerInfo.getRow();
	}
}
