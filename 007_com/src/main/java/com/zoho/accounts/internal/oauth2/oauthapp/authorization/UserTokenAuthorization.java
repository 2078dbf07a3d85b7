/*
 * Authorizes a REST request in which a child client of an agent-user app asks for a token for an
 * agent user, by checking step by step and throwing at the first failure. It checks the parent
 * client's type, the current user, the child client's credentials and its link to the parent. It
 * then checks the agent user and membership of both users in the app account that the child
 * client's group id points to. Finally it pairs each scoped service with an org entry from
 * orginfo, checking admin rights and agent membership. Results are left in thread-local storage
 * under "currentClient", "agentUser", "scopes", "scopeString" and "orgInfo" for later handlers.
 */
package com.zoho.accounts.internal.oauth2.oauthapp.authorization;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsConstants.UserType;
import com.zoho.accounts.JWTUtil;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.OAuthException;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.oauth2.OAuthMetaDataClient;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.oauth2.OAuthScopeDetails;
import com.zoho.accounts.internal.util.AccountsInternalConst.OAuthConstants;
import com.zoho.accounts.webclient.authorization.IAMResourceAuthorization;
import com.zoho.iam.rest.ICRESTConstants.Method;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.OAuthAPIRestProtoImpl;
import com.zoho.resource.util.ThreadLocalObjects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class UserTokenAuthorization extends IAMResourceAuthorization{
	private static final Logger LOGGER =Logger.getLogger(UserTokenAuthorization.class.getName());

	@Override
	public void authorize(ICRESTUri restUri, Method method,ICRESTRepresentation rr) throws ICRESTException {

		// The root resource identifier is the parent client id; the child client's domain must
		// equal it, ignoring case, at the domain check below.
		String parentClientId = (String)restUri.getRootResourceIdentifier();
		// Expects an earlier step in the request to have stored the parent client under the
		// thread-local key "client".
		OAuthMetaDataClient parentClient =(OAuthMetaDataClient) ThreadLocalObjects.getThreadLocal("client");
		try{
			if(parentClient.getClientTypeEnum() != OAuthConstants.OAuthClientType.AGENT_USER_APP) {
				throw new IAMException(IAMErrorCode.OA113);
			}
			// Only the first resource object of the request body is read; client_id,
			// client_secret, agent_zuid, scope and orginfo all come from it.
			ResourceObject resource = rr.getResourceObject(0);
			User user = IAMUtil.getCurrentUser();
			if(user == null) {
				throw new IAMException(IAMErrorCode.A101);
			}
			String clientId = (String) resource.get("client_id");
			// A missing client_id and an unknown client both give OA105.
			if(clientId == null) {
				throw new IAMException(IAMErrorCode.OA105);
			}

			OAuthClient client = OAuth2Util.getClientFromClientID(clientId);
			if(client == null) {
				throw new IAMException(IAMErrorCode.OA105);
			}
			if(!client.getClientDomain().equalsIgnoreCase(parentClientId)) {
				throw new IAMException(IAMErrorCode.OA113);
			}
			// The secret is compared exactly, case-sensitive, unlike the domain check above it.
			if(!client.getClientSecret().equals((String)resource.get("client_secret"))) {
				throw new IAMException(IAMErrorCode.OA104);
			}
			ThreadLocalObjects.addToThreadLocal("currentClient", client);

			String agentZuid = (String)resource.get("agent_zuid");
			User agentUser=Util.USERAPI.getUserFromZUID(agentZuid);
			// The zuid must resolve to a user of type AGENTUSER; any other user type is rejected
			// like a missing user.
			if(agentUser==null || agentUser.getUserType()!=UserType.AGENTUSER) {
				throw new IAMException(IAMErrorCode.U101);
			}
			ThreadLocalObjects.addToThreadLocal("agentUser", agentUser);
			// The app account id is the second dash-separated part of the client's group id, so
			// "grp-42" gives 42; a non-numeric part throws NumberFormatException, which neither
			// catch below handles.
			int servOrgId = Integer.parseInt(client.getParent().getOauthAppGroupId().split("-")[1]);
			AppAccount currentAppAccount = Util.appAccountVOAPI.getAppAccount(parentClient.getOrgType().getType(),servOrgId);
			if(currentAppAccount  == null)
			{
				LOGGER.log(Level.INFO, "Client created for app account does not exist ");
				throw new IAMException(IAMErrorCode.AA103);
			}
			AccountMember accountMember=Util.appAccountVOAPI.getMember(parentClient.getOrgType().getType(),servOrgId,user.getZUID());
			if(accountMember == null) {
				throw new IAMException(IAMErrorCode.OA103);
			}
			boolean isUserDirectoryAdmin = false;
			// An app-account admin for the parent's service skips the per-org admin checks in the
			// loop below; the agent membership checks still run.
			if(OAuthAPIRestProtoImpl.isUserAuthorizedInAppAccount(parentClient.getOrgType().getServiceName(),accountMember,AppServiceMember.UserRole.ADMIN.getRoleInt()))	{
				isUserDirectoryAdmin = true;
			}	
			IAMUtil.setCurrentAppAccount(currentAppAccount,accountMember);


			// The agent user must also be a member of the same app account as the current user.
			AccountMember deviceMember=Util.appAccountVOAPI.getMember(parentClient.getOrgType().getType(),servOrgId,agentUser.getZUID());
			if(deviceMember == null) {
				throw new IAMException(IAMErrorCode.AA101); 
			}

			List<String> scopes = (List<String>) JWTUtil.getCliam((JSONArray)resource.get("scope"), new ArrayList<String>());
			String requestScopes[] = scopes.toArray(new String[0]);
			List<OAuthScopeDetails> oAuthscopedtails = OAuthScope.getScopesDetail(requestScopes, false);
			ThreadLocalObjects.addToThreadLocal("scopes", oAuthscopedtails);
			ThreadLocalObjects.addToThreadLocal("scopeString", String.join(",", scopes)); 


			// Builds the distinct lowercase app names of the requested scopes; each must later be
			// matched by an orginfo entry or the common services list.
			List<String> scopeServices = new ArrayList<>();
			for(OAuthScopeDetails serv :oAuthscopedtails) {
				String appName = serv.getAppName().toLowerCase();
				if(!scopeServices.contains(appName)) {
					scopeServices.add(appName);
				}
			}
			List<String> orgInfo = (List<String>) JWTUtil.getCliam((JSONArray)resource.get("orginfo"), new ArrayList<String>());

			Map<OrgType,String> map = new HashMap<>();
			for(String info : orgInfo) {
				// Each orginfo entry is "type.orgId" split on a literal dot, so "5.1001" gives org
				// type 5 and org id "1001".
				String[] servOrg = info.split("\\.");
				int service_orgType = Integer.parseInt(servOrg[0]);
				String orgId = servOrg[1];
				OrgType orgType = OrgType.valueOf(service_orgType,false,true,true);
				String appName = orgType.getServiceName().toLowerCase();
				// Entries for services with no requested scope are skipped. Because a matched
				// service is removed below, a second entry for the same service is skipped too.
				if(!scopeServices.contains(appName)) {
					LOGGER.log(Level.INFO, "Not adding org id for service {0}, orgType {1}, orgId {2}",new Object[] {appName,service_orgType,orgId});
					continue;
				}
				// The service is removed before the type checks, so an org type that is neither a
				// service org nor an app account still counts as covered but adds nothing to the
				// map.
				scopeServices.remove(appName);
				if(orgType.isServiceOrg()) {
					if(isUserDirectoryAdmin == false)
					{
						// A user who is not a directory admin must be an admin member of this
						// service org.
						ServiceOrgMember adminMember = Util.serviceOrgAPI.getMember(service_orgType, Long.parseLong(orgId),accountMember.getZUID());
						{
							if(adminMember == null || !adminMember.isAdmin()) {
								LOGGER.log(Level.INFO, "Current user is not service org admin, orgType {0}, Zsoid {1}",new Object[] {service_orgType,orgId});
								throw new IAMException(IAMErrorCode.ACL01);
							}
						}
					}
					// The agent must belong to the service org, or the request fails with SORG108.
					if(Util.serviceOrgAPI.getMember(service_orgType, Long.parseLong(orgId),agentUser.getZUID()) != null ) {
						map.put(orgType, orgId);
					}
					else {
						LOGGER.log(Level.INFO, "Agent User not part of service org  orgType {0}, zsoid {1}",new Object[] {service_orgType,orgId});
						throw new IAMException(IAMErrorCode.SORG108);
					}

				}
				else if(orgType.isAppAccountType()) {
					if(isUserDirectoryAdmin == false)
					{
						// The admin role is checked against the parent client's service name, not
						// the org type's service.
						AccountMember accMember = Util.appAccountVOAPI.getMember(service_orgType, Long.parseLong(orgId),accountMember.getZUID());
						if(!OAuthAPIRestProtoImpl.isUserAuthorizedInAppAccount(parentClient.getOrgType().getServiceName(),accMember,AppServiceMember.UserRole.ADMIN.getRoleInt())) {
							LOGGER.log(Level.INFO, "Current user is not appAccount admin, orgType {0}, Zaaid {1}",new Object[] {service_orgType,orgId});
							throw new IAMException(IAMErrorCode.ACL01);
						}
					}
					if(Util.appAccountVOAPI.getMember(service_orgType, Long.parseLong(orgId),agentUser.getZUID()) != null ) {
						map.put(orgType, orgId);
					}
					else {
						LOGGER.log(Level.INFO, "Agent User not part of app account orgType {0}, zsoid {1}",new Object[] {service_orgType,orgId});
						throw new IAMException(IAMErrorCode.AA120);
					}
				}
			}

			// Services still left may be covered by the comma-separated "common.oauth.services"
			// setting; its names are lowercased but not trimmed, so a space after a comma would
			// stop a match.
			if(!scopeServices.isEmpty())
			{
				String commonservices = AccountsConfiguration.getConfigurationValue("common.oauth.services");
				if(commonservices != null) {
					List<String> commonserviceslist = Arrays.asList(commonservices.split(","));
					for(String service : commonserviceslist)
					{
						service = service.toLowerCase();
						if(scopeServices.contains(service)) {
							scopeServices.remove(service);
						}
					}	
				}
			}

			if(!scopeServices.isEmpty()) {
				LOGGER.log(Level.INFO,"Org information of few services missed, services {0}", new Object[] {scopeServices.toString()});
				throw new IAMException(IAMErrorCode.DCM105);
			}
			// The map is stored only when every check passed; it is keyed by OrgType, so each org
			// type holds one org id.
			ThreadLocalObjects.addToThreadLocal("orgInfo", map);
		}
		catch(IAMException e) {
			// IAMExceptions are logged as severe and converted by a shared utility.
			// OAuthExceptions become a general error carrying the enum name and message.
			LOGGER.log(Level.SEVERE, "Exception while authorizing for token creation ",e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
		catch(OAuthException e) {
			LOGGER.log(Level.INFO, "Exception while authorizing for token creation ",e);
			ICRESTException exp = new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(e.getErrorCode().name()).setCustomErrorMessage(e.getMessage());
			throw exp;
		}
	}
}
