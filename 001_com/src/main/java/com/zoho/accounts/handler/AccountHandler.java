/*
 * Static hooks run around account and managed-device resource operations, each reading the
 * affected row, message, URI or data object from a HandlerInfo. On account creation, when the
 * request asks for it, an AaaServer app account is found or created and an ACP holding a generated
 * secret is posted, with the secret returned in a response header. Other hooks reconcile stored
 * parent-ZAID records with the account's parent, clean up the ZAID, data space and OAuth app group
 * after deletion, and give managed-device rows a token or check their ZID against the owning
 * account.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.RepresentationProto;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;
import com.zoho.resource.redis.ClusterTransferer;
import com.zoho.resource.util.RESTConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountHandler {

	public static final Logger LOGGER = Logger.getLogger(AccountHandler.class.getName());

	/**
	 * Skipped entirely in migration mode. The ACP is set up only when the ACP-required header
	 * equals true, ignoring case, so a missing header or any other value leaves the new account
	 * without one.
	 */
	public static void handleCreateAccountPostAction(HandlerInfo handlerInfo) throws Exception {
		if(URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode()) {
			return ;
		}
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(handlerInfo.getRow());
		if(handlerInfo.getURI() != null) {
			URI accuri = handlerInfo.getURI();
			String acpRequestHeaderValue = accuri.getHeader(RESTConstants.HTTPHeader.ACP_REQUIRED);
			if(acpRequestHeaderValue != null && "true".equalsIgnoreCase(acpRequestHeaderValue)) {
				String zaid = account.getZaid();
				// The secret is built by Util from the ZAID and account name, then both stored in
				// the ACP and sent back to the caller.
				String acpSecret = Util.generateACPSecret(account.getZaid(), account.getAccountName());
				// Yields a single AaaServer app account or null, and null means one must be
				// created before the ACP can be attached.
				AccountsProto.Account.AppAccount appAccountCount = Accounts.getAppAccountURI(account.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().GET();
				String zaaid;
				if(appAccountCount == null) {
					// The creator becomes the app account's ZUID only when the creator's own ZAID
					// is this account, so a creator from another org leaves createdBy null.
					String userZaid = RestProtoUtil.getZAIDFromZUID(account.getCreatedBy());
					String createdBy= null;
					if( userZaid != null && userZaid.equalsIgnoreCase(account.getZaid())) {
						createdBy = account.getCreatedBy();
					}
					AccountsProto.Account.AppAccount aa =AccountsProto.Account.AppAccount.newBuilder().setAppName("AaaServer").setZuid(createdBy).setServiceType(AccountsConstants.OrgType.ACCOUNTS.getType()).build();
					Accounts.AppAccountURI appaccountURI = Accounts.getAppAccountURI(account.getZaid()).POST(aa);
					// The new app account's ZAAID is read back from the URI returned by the POST.
					zaaid = appaccountURI.getResourceInstance();
				}else {
					zaaid = appAccountCount.getZaaid();
				}
				// The ACP is posted under the app account, names this account as its resource, and
				// carries one ACE plus the generated secret.
				Accounts.getACPURI(zaid, zaaid).POST(AccountsProto.Account.AppAccount.ACP.newBuilder().setResourceType(Accounts.RESOURCE.ACCOUNT.table()).setResourceId(zaid).addACE(AccountsProto.Account.AppAccount.ACP.ACE.newBuilder().setAceIndex(0).setAceIndex(0).setAceType(1).setPrivilege(15).setZid("acp_secretkey_zid")).addAcpSecret(AccountsProto.Account.AppAccount.ACP.AcpSecret.newBuilder().setSecretKey(acpSecret)).build());
				// The header is named after the acpsecret auth scheme, which is how the caller
				// receives the secret with the create response.
				handlerInfo.getPbr().addResponseHeader(RepresentationProto.PBRepresentation.ResponseHeader.newBuilder().setHeaderName(AuthHeader.Scheme.acpsecret.name()).setHeaderValue(acpSecret).build());
			}
		}	
	}
	/**
	 * A DELETE runs first when more than one parent-ZAID record is stored for the account, so the
	 * single-record GET that follows works on a clean state.
	 */
	public static void updateSystemParentZAID(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(handlerInfo.getRow());
		AgentResourceProto.ZAID.ParentZAID pzaids[]  = AgentResource.getParentZAIDURI(acc.getZaid()).GETS();
		if(pzaids != null && pzaids.length > 1 ) {
			AgentResource.getParentZAIDURI(acc.getZaid()).DELETE();
		}
		AgentResourceProto.ZAID.ParentZAID pzaid = AgentResource.getParentZAIDURI(acc.getZaid()).GET();
		// A valid parent that differs from the stored one is written over the old record's URI, a
		// valid parent with no record is posted new, and a record with no valid parent is deleted;
		// an equal parent changes nothing.
		if(Util.isValid(acc.getParentZaid()) && pzaid != null && !acc.getParentZaid().equals(pzaid.getParentZaid())) {
			AgentResource.getParentZAIDURI(acc.getZaid(),pzaid.getParentZaid()).POSTONPUT(AgentResourceProto.ZAID.ParentZAID.newBuilder().setParentZaid(acc.getParentZaid()).setZaid(acc.getZaid()).build());
		}else if(Util.isValid(acc.getParentZaid()) && pzaid == null ) {
			AgentResource.getParentZAIDURI(acc.getZaid()).POST(AgentResourceProto.ZAID.ParentZAID.newBuilder().setParentZaid(acc.getParentZaid()).setZaid(acc.getZaid()).build());
		}else if(!Util.isValid(acc.getParentZaid()) && pzaid != null) {
			AgentResource.getParentZAIDURI(acc.getZaid()).DELETE();
		}
		// Only a non-null parent is checked here, not a valid one. Every record under the parent
		// is fetched and each child's URI is handed to the cluster transferer for clearance, but
		// only when the query URI's REST properties report cache clustering.
		if(acc.getParentZaid() != null && ClusterTransferer.isEnabled()) {
			AgentResource.ParentZAIDURI uri = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@",acc.getParentZaid());
			AgentResourceProto.ZAID.ParentZAID[] pzarr = uri.GETS();
			if(pzarr != null ) {
				for(AgentResourceProto.ZAID.ParentZAID pz : pzarr) {
					AgentResource.ParentZAIDURI uritobeCleared = AgentResource.getParentZAIDURI(pz.getZaid(),acc.getParentZaid());
					if(uri.getRESTProperties() != null && uri.getRESTProperties().isCacheClusterEnabled()) {
						uri.getRESTProperties().getClusterTransferer().handleClearance(uritobeCleared);
					}
				}
			}
		}
	}
	/**
	 * Skipped for user migration. The ZAID delete and data-space release can throw to the caller.
	 * A failed audit enqueue for org accounts is only logged as a warning, so deletion still
	 * completes.
	 */
	public static void handleDeleteAccount(HandlerInfo handlerInfo) throws Exception {
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			AccountsProto.Account account = (AccountsProto.Account)handlerInfo.getMessage();
			AgentResource.getZAIDURI(account.getZaid()).DELETE();
			DBUtil.unreserveDataSpace(account.getZaid());
			AccountsConstants.AccountType type = AccountsConstants.AccountType.getAccountType(account.getAccountType());
			String zid = account.getZaid();
			if(type != null && type.isOrg() && zid != null) { 
				try {
					AuditProxy.getAuditAPI().doZidAudit(zid, AccountsInternalConst.ZIDEntities.ACCOUNT.getValue(), System.currentTimeMillis(), Util.isClientPortalUser(account.getZaid()));
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "@@@@ZIDAUDITTASK: Exception at enqueuing {0}, {1}, {2}", new Object[] {zid, AccountsInternalConst.ZIDEntities.ACCOUNT, e });
				}
			}			
		}
	}
	/**
	 * Skipped for user migration. Any exception in the OAuth cleanup is logged as severe and
	 * swallowed, so the caller never sees it.
	 */
	public static void handlePostDeleteAccount(HandlerInfo handlerInfo) throws Exception {
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI())) {
			AccountsProto.Account account = (AccountsProto.Account)handlerInfo.getMessage();
			try {				
				// Each OAuth request carries the X-CLIENT-DELETE header.
				OAuthResourceProto.OAuthAppGroup appGroup = OAuthResource.getOAuthAppGroupURI(account.getZaid()).addHeader("X-CLIENT-DELETE", "true").GET();
				if(appGroup != null) {
					// The CREATED_TIME >= 0 criterion selects every client, and each is removed
					// individually through OAuth2Util.
					OAuthResourceProto.OAuthAppGroup.OAuthClient client[] = OAuthResource.getOAuthClientURI(appGroup.getOauthAppGroupId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME,Criteria.Comparator.GREATER_EQUALS,0)).build().addHeader("X-CLIENT-DELETE", "true").GETS();
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient c : client) {
						OAuth2Util.deleteOAuthClient(c.getParent().getOauthAppGroupId(), c.getClientId(), "X-CLIENT-DELETE");
					}
					// These CREATED_TIME != 0 criteria let the single DELETE below also cover
					// remaining clients and the grant, access, device, refresh and API tokens
					// under the app group.
					Criteria crt0 = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
					Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
					Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
					Criteria crt2 = new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
					Criteria crt3 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);
					Criteria crt4 = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.CREATED_TIME, Criteria.Comparator.NOT_EQUALS, 0);

					OAuthResource.getOAuthAppGroupURI(account.getZaid()).getQueryString()
					.addSubResource(OAuthResource.RESOURCE.OAUTHCLIENT.table(),crt0)
					.addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
					.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
					.addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
					.addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
					.addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(),crt4).build().addHeader("X-CLIENT-DELETE", "true").DELETE();
				}
			}catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting oauth group for deleted ",e);
			}
		}
	}
	/**
	 * Sets the token and salt on the row in place through the wrapper and returns the same row.
	 * The token is a generate(19) random code passed through DCLUtil.generateDCUniqueString, and
	 * the salt comes from generate(16).
	 */
	public static com.adventnet.persistence.Row createMDMToken(HandlerInfo handlerInfo)
	{
		com.adventnet.persistence.Row row = handlerInfo.getRow();
		AccountsDataObject.IAMManagedDevice managedDevice = new AccountsDataObject.IAMManagedDevice(row);
		String tok = DCLUtil.generateDCUniqueString(MailUtil.Generator.RandomCode.generate(19));
		String secret = MailUtil.Generator.RandomCode.generate(16);
		managedDevice.setApiToken(tok).setTokenSalt(secret);
		return row;
	}
	/**
	 * A USER ZID must resolve to a user, and a GROUP ZID, parsed as a long, must resolve to a
	 * group. Either must share the ZAID of the account row in the data object, else U101 or G101
	 * is thrown. A non-numeric group ZID makes Long.parseLong throw NumberFormatException.
	 */
	public static com.adventnet.persistence.Row checkZIDSanity(HandlerInfo handlerInfo) throws Exception
	{
		AccountsDataObject.IAMManagedDeviceUsers user = new AccountsDataObject.IAMManagedDeviceUsers(handlerInfo.getRow());
		com.adventnet.persistence.DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		String zid = user.getZid();
		ManagedDeviceDetailsUsers.ManagedDevicesZIDType zidType = ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(user.getZidType());
		switch(zidType)
		{
		case USER :

			User u = null;
			u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
			if(u ==null  || !(account.getZaid().equals(u.getZaid())))
			{
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			break;

		case GROUP :

			Group g = com.adventnet.iam.internal.Util.GROUPAPI.getGroup(Long.parseLong(zid));
			if(g==null  || !(account.getZaid().equals(g.getZaid())))
			{
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			break;
		}
		return handlerInfo.getRow();
	}
}
