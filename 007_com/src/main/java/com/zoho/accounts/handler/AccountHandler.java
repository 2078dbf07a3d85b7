/*
 * Static callbacks that each take a HandlerInfo and act on the row, message, column value or URI
 * it carries during account, managed-device and contact-person resource operations. After account
 * creation one may add an access entry whose secret is returned as a response header. Others clear
 * org-policy cache, keep the parent-zaid agent resource in line with the account row, and on
 * deletion remove the zaid resource, data space and OAuth app group while writing an audit record.
 * The row and value callbacks return what should be kept, after filling in managed-device token
 * fields or throwing IAMException codes when validation fails. No state is shared beyond the
 * logger.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.OAuthResource;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.datacenter.DataCenterCustomImpl;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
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

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/** 
 * Resource handlers for accounts.
 */
public class AccountHandler {
	
	public static final Logger LOGGER = Logger.getLogger(AccountHandler.class.getName());
	
	/**
	 * This Handler is used to perform PostAction in account creation
	 * 1. If ACP_REQUIRED header is set, an ACP entry will be created with ACP_SECRET_KEY and header ACP_SECRET_KEY to be set in PBR
	 * @param handlerInfo - the handlerInfo.
	 * @throws Exception if any error occurs.
	 */
	public static void handleCreateAccountPostAction(HandlerInfo handlerInfo) throws Exception {
		
		// Migration-mode requests create no access entry and set no secret header.
		if( URI.getCurrentURI() != null && URI.getCurrentURI().isMigrationMode() ) {
			return;
		}
		
		AccountsDataObject.IAMAccount account =  new AccountsDataObject.IAMAccount(handlerInfo.getRow());
		if (handlerInfo.getURI()!=null) {
			URI accuri = handlerInfo.getURI();
			String acpRequestHeaderValue = accuri.getHeader(RESTConstants.HTTPHeader.ACP_REQUIRED);
			// Nothing is created unless the ACP_REQUIRED header equals "true", ignoring case; a
			// missing header or any other value skips the whole block.
			if (acpRequestHeaderValue != null && "true".equalsIgnoreCase(acpRequestHeaderValue)) {
				String zaid = account.getZaid();
				String acpSecret = Util.generateACPSecret(account.getZaid(),account.getAccountName());
				// An existing "AaaServer" app account is reused. Otherwise one is created whose
				// zuid is the account creator, but only when the creator's own zaid matches this
				// account's; in every other case the zuid is left null.
				AccountsProto.Account.AppAccount appAccountCount = Accounts.getAppAccountURI(account.getZaid()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().GET();
				String zaaid = null;
				if(appAccountCount == null) {
					String userZaid = RestProtoUtil.getZAIDFromZUID(account.getCreatedBy());
					String createdBy = null;
					if(userZaid!=null && userZaid.equalsIgnoreCase(account.getZaid())) {
						createdBy = account.getCreatedBy();
					}
					AccountsProto.Account.AppAccount aa = AccountsProto.Account.AppAccount.newBuilder().setAppName("AaaServer").setZuid(createdBy).setServiceType(AccountsConstants.OrgType.ACCOUNTS.getType()).build();
					Accounts.AppAccountURI appaccountURI = Accounts.getAppAccountURI(account.getZaid()).POST(aa);
					zaaid = appaccountURI.getResourceInstance();
				}else {
					zaaid = appAccountCount.getZaaid();
				}
				// The entry's ACE names "acp_secretkey_zid" and carries the generated secret. The
				// same secret value is sent back in the response header below.
				Accounts.getACPURI(zaid,zaaid).POST(AccountsProto.Account.AppAccount.ACP.newBuilder().setResourceType(Accounts.RESOURCE.ACCOUNT.table())
														.setResourceId(zaid).addACE(AccountsProto.Account.AppAccount.ACP.ACE.newBuilder().setAceIndex(0).setAceIndex(0).setAceType(1).setPrivilege(15).setZid("acp_secretkey_zid")) //no i18n
														.addAcpSecret(AccountsProto.Account.AppAccount.ACP.AcpSecret.newBuilder().setSecretKey(acpSecret)).build());
				// The header name is the acpsecret scheme's name, so a client can read the secret
				// from the create response.
				handlerInfo.getPbr().addResponseHeader(RepresentationProto.PBRepresentation.ResponseHeader.newBuilder()
						.setHeaderName(AuthHeader.Scheme.acpsecret.name())
						.setHeaderValue(acpSecret).build()
						);
			}
		  }
		}
	
	public static void clearOrgPolicyCache(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(handlerInfo.getRow());
		// Long.valueOf throws NumberFormatException when the zaid is not numeric, and the
		// exception reaches the caller.
		MemCacheInternalUtil.clear(MemCacheConstants.ORG_POLICY, MemCacheConstants.getOrgPolicyKey(Long.valueOf(acc.getZaid())));
	}
	
	public static void updateSystemParentZAID(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject.IAMAccount acc = new AccountsDataObject.IAMAccount(handlerInfo.getRow());
		
		// More than one parent entry is a duplicate; remove them all before syncing.
		AgentResourceProto.ZAID.ParentZAID[] pzaids =  AgentResource.getParentZAIDURI(acc.getZaid()).GETS();
		if(pzaids!=null && pzaids.length > 1) {
			AgentResource.getParentZAIDURI(acc.getZaid()).DELETE();
		}
		// After any duplicates are gone, one GET decides the action. A valid parent that differs
		// from the stored one is replaced, keyed by the old parent. A valid parent with nothing
		// stored is posted. An invalid parent with an entry stored deletes it. A matching parent
		// changes nothing.
		AgentResourceProto.ZAID.ParentZAID pzaid = AgentResource.getParentZAIDURI(acc.getZaid()).GET();
		if(Util.isValid(acc.getParentZaid()) && pzaid != null && !acc.getParentZaid().equals(pzaid.getParentZaid()) ) {
			AgentResource.getParentZAIDURI(acc.getZaid(),pzaid.getParentZaid()).POSTONPUT(AgentResourceProto.ZAID.ParentZAID.newBuilder().setParentZaid(acc.getParentZaid()).setZaid(acc.getZaid()).build());
		} else if(Util.isValid(acc.getParentZaid()) && pzaid == null ) {
			AgentResource.getParentZAIDURI(acc.getZaid()).POST(AgentResourceProto.ZAID.ParentZAID.newBuilder().setParentZaid(acc.getParentZaid()).setZaid(acc.getZaid()).build());
		} else if(!Util.isValid(acc.getParentZaid()) && pzaid != null) {
			AgentResource.getParentZAIDURI(acc.getZaid()).DELETE();
		}
		// This checks only for null, not isValid, so a parent value that failed the checks above
		// can still reach the cache clearance.
		if(acc.getParentZaid()!= null && ClusterTransferer.isEnabled())
		{
			// The "_@DOUBLE_SLASH@" segment builds the URI that lists parent entries under this
			// parent zaid; each one found has its cached URI cleared, but only when cache
			// clustering is enabled.
			AgentResource.ParentZAIDURI uri = AgentResource.getParentZAIDURI("_@DOUBLE_SLASH@",acc.getParentZaid());
			AgentResourceProto.ZAID.ParentZAID[] pzarr = uri.GETS();
			if(pzarr != null)
			{
				for(AgentResourceProto.ZAID.ParentZAID pz : pzarr)
				{
					AgentResource.ParentZAIDURI uritobeCleared = AgentResource.getParentZAIDURI(pz.getZaid(),acc.getParentZaid());
					if(uri.getRESTProperties() != null && uri.getRESTProperties().isCacheClusterEnabled()) {
						uri.getRESTProperties().getClusterTransferer().handleClearance(uritobeCleared);
					}
				}
			}
			
		}	
	}
	
	
	
	public static void handleDeleteAccount(HandlerInfo handlerInfo) throws Exception {
		// Each step is skipped for user migration, so migrated accounts keep their zaid resource
		// and data space.
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()))
		{
			AccountsProto.Account a = (AccountsProto.Account)handlerInfo.getMessage();
			AgentResource.getZAIDURI(a.getZaid()).DELETE();
			DBUtil.unreserveDataSpace(a.getZaid());
			
			AccountsConstants.AccountType type = AccountsConstants.AccountType.getAccountType(a.getAccountType());
			String zid = a.getZaid();
			// The audit record is written only for org account types with a non-null zaid, after
			// the zaid resource and data space are already removed.
			if( type!=null && type.isOrg() && zid != null) {
				//audit log
				try
				{
					JSONArray identifier = new JSONArray();

					// Each identifier is added only when the message has that field. If none is
					// present, null is passed to the audit call instead of an empty array.
					if(a.hasAccountName())
					{
						org.json.JSONObject iType = new org.json.JSONObject();
						iType.put("TYPE", "ACCOUNT_NAME");
						iType.put("VALUE", a.getAccountName());
						identifier.put(iType);
					}
					if(a.hasDisplayName())
					{
						org.json.JSONObject iType = new org.json.JSONObject();
						iType.put("TYPE", "DISPLAY_NAME");
						iType.put("VALUE", a.getDisplayName());
						identifier.put(iType);
					}
					if(a.hasCreatedBy())
					{
						org.json.JSONObject iType = new org.json.JSONObject();
						iType.put("TYPE", "CREATED_BY");
						iType.put("VALUE", a.getCreatedBy());
						identifier.put(iType);
					}
					List<AccountsProto.Account.Domain> orgDomains = a.getDomainList();
					if(orgDomains != null)
					{
						for(AccountsProto.Account.Domain domain : orgDomains)
						{
							org.json.JSONObject iType = new org.json.JSONObject();
							iType.put("TYPE", "DOMAIN");
							iType.put("VALUE", domain.getDomain());
							identifier.put(iType);
						}
					}
					boolean isClientPortal = Util.isClientPortalUser(a.getZaid());
					// Without a client portal the org type stays -1; with one it comes from the
					// thread's client portal state.
					int orgType = -1;
					if(isClientPortal) {
						orgType = ClientPortalUtil.getCurrentOrgType();
					}
					
					String appName = null;
					Service service = com.adventnet.iam.internal.Util.getCurrentService();
					if(service!=null){
						appName = service.getServiceName();
					}
					
					AuditProxy.getAuditAPI().doAccountOrgAudit(AccountsInternalConst.SORGAndAppAccountAuditOperation.IAM_ACCOUNT_DELETION, zid, a.getCreatedTime(), appName, identifier.isEmpty() ? null : identifier, isClientPortal, orgType, null, null);
				}
				catch(Exception e)
				{
					// Audit failures are logged and not rethrown, so the deletion that has already
					// run stands.
					LOGGER.log(Level.WARNING, "@@@@ZIDAUDITTASK: Exception at enqueuing {0}, {1}, {2}",new Object[] {zid,AccountsInternalConst.ZIDEntities.ACCOUNT,e});
				}
			}
		}
	}
	public static void handlePostDeleteAccount(HandlerInfo handlerInfo) throws Exception {
		if(!HandlerUtil.isUserMigration(handlerInfo.getURI()))
		{
			AccountsProto.Account a = (AccountsProto.Account)handlerInfo.getMessage();
			try {
				// Every call here sends X-CLIENT-DELETE, and the same marker is passed to the
				// client deletion, which lets the OAuth resources of the deleted account still be
				// read and removed.
				OAuthResourceProto.OAuthAppGroup appGroup = (OAuthResourceProto.OAuthAppGroup) OAuthResource.getOAuthAppGroupURI(a.getZaid()).addHeader("X-CLIENT-DELETE", "true").GET();
				if(appGroup!=null) {
					// The CREATED_TIME >= 0 criteria fetch all clients with a non-negative created
					// time, and each one is deleted on its own before the bulk delete.
					OAuthResourceProto.OAuthAppGroup.OAuthClient[] client = (OAuthResourceProto.OAuthAppGroup.OAuthClient[])OAuthResource.getOAuthClientURI(appGroup.getOauthAppGroupId()).getQueryString().setCriteria(new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME,Criteria.Comparator.GREATER_EQUALS,0)).build().addHeader("X-CLIENT-DELETE", "true").GETS();
					for(OAuthResourceProto.OAuthAppGroup.OAuthClient c : client ) {
						OAuth2Util.deleteOAuthClient(c.getParent().getOauthAppGroupId(),c.getClientId(),"X-CLIENT-DELETE");
					}
					
					Criteria crt0 = new Criteria(OAuthResource.RESOURCE.OAUTHCLIENT.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);
					Criteria crt = new Criteria(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);
					Criteria crt1 = new Criteria(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);
					Criteria crt2 = new Criteria(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);
					Criteria crt3 = new Criteria(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);
					Criteria crt4 = new Criteria(OAuthResource.RESOURCE.OAUTHAPITOKEN.CREATED_TIME,Criteria.Comparator.NOT_EQUALS,0);

					// One DELETE on the app group removes the listed sub-resources, each with a
					// CREATED_TIME != 0 criterion.
					OAuthResource.getOAuthAppGroupURI(a.getZaid()).getQueryString()
						.addSubResource(OAuthResource.RESOURCE.OAUTHCLIENT.table(), crt0)
						.addSubResource(OAuthResource.RESOURCE.OAUTHGRANTTOKEN.table(), crt)
						.addSubResource(OAuthResource.RESOURCE.OAUTHACCESSTOKEN.table(), crt1)
						.addSubResource(OAuthResource.RESOURCE.OAUTHDEVICETOKEN.table(), crt2)
						.addSubResource(OAuthResource.RESOURCE.OAUTHREFRESHTOKEN.table(), crt3)
						.addSubResource(OAuthResource.RESOURCE.OAUTHAPITOKEN.table(), crt4)
						.build().addHeader("X-CLIENT-DELETE", "true").DELETE();
				}
			}catch(Exception e) {
				// Any failure in the OAuth clean-up is logged at SEVERE and swallowed, so the
				// account deletion is not undone.
				LOGGER.log(Level.SEVERE,"Exception while deleting oauth group for deleted ",e);
			}
		}
	}
	
	public static Row createMDMToken(HandlerInfo handlerInfo) throws Exception {
		Row row = handlerInfo.getRow();
		AccountsDataObject.IAMManagedDevice managedDevice = new AccountsDataObject.IAMManagedDevice(row);
		// The plain token is stored as the "_tok" URI attribute for later steps, while the row
		// holds only its EAR-encrypted form.
		String tok = DCLUtil.generateDCUniqueString(MailUtil.Generator.RandomCode.generate(19));
		handlerInfo.getURI().addAttribute("_tok", tok); //no i18n
		String secret = MailUtil.Generator.RandomCode.generate(16);
		managedDevice.setApiToken(CryptoUtil.EAREncrypt(Util.getMdmEAREncLabel(), tok, true));
		// The 16-length random code is stored as the token salt. The same row object is changed
		// and returned.
		managedDevice.setTokenSalt(secret);
		return row;
	}
	
	public static Row checkZIDSanity(HandlerInfo handlerInfo) throws Exception {
		AccountsDataObject.IAMManagedDeviceUsers user = new AccountsDataObject.IAMManagedDeviceUsers(handlerInfo.getRow());
		DataObject dO = handlerInfo.getDataObject();
		AccountsDataObject.IAMAccount account = new AccountsDataObject.IAMAccount(dO.getRow(Accounts.RESOURCE.ACCOUNT.sqlname()));
		String zid = user.getZid();
		ManagedDeviceDetailsUsers.ManagedDevicesZIDType type = ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(user.getZidType());
		
		// Only GROUP and USER zids are checked; every other type passes unchanged.
		switch(type) {
		case GROUP :
			Group g = com.adventnet.iam.internal.Util.GROUPAPI.getGroup(Long.parseLong(zid));
			// The group must exist and pass the MDM sanity check against the account's zaid;
			// otherwise G101 is thrown.
			if(g == null || !DataCenterCustomImpl.getInstance().checkUserMDMSanity(account.getZaid(), g.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.G101);
			}
			break;
		case USER :
			User u = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zid);
			// The same rule for users, failing with U101.
			if(u == null || !DataCenterCustomImpl.getInstance().checkUserMDMSanity(account.getZaid(), u.getZaid())) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			break;
		default:
			break;
		}
		return handlerInfo.getRow();
	}
	
	public static Object validateContactPerson(HandlerInfo handlerInfo) throws Exception {
		String zuid = (String) handlerInfo.getColumnValue();
		URI uri = handlerInfo.getURI();
		// A null contact person or a user migration skips validation, and the value is returned as
		// given.
		if(zuid != null && !HandlerUtil.isUserMigration(uri)) {
			User user = com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid);
			if(user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
			// A missing "skip.validate.superadmin" attribute becomes the string "null", which
			// parses to false, so only an attribute whose text reads "true" skips the super-admin
			// check.
			if(!user.isOrgSuperAdmin() && !Boolean.valueOf(String.valueOf((Object) uri.getAttribute("skip.validate.superadmin")))) { //no i18n
				// With "enable.org.contact.person.validation" off (the default is false), a
				// non-super-admin contact is accepted and only a warning is logged.
				if((boolean)AccountsConfiguration.getConfigurationTyped("enable.org.contact.person.validation",false)) {
					throw new IAMException(IAMException.IAMErrorCode.U179);
				}else {
					LOGGER.log(Level.WARNING,"Unable to delete Contact person",new IAMException("Contact person deletion failed"));
				}
			}
		}
		return handlerInfo.getColumnValue();
	}
}
