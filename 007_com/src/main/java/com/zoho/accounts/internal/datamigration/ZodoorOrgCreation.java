/*
 * Sets up two organizations from a YAML file in the configuration directory and reports both
 * outcomes in one JSON response. The zodoor section yields an org that signs in through SAML and
 * whose listed admin users get a system administrator role. The services.zodoor section yields an
 * org that signs in by password. Each org is owned by an admin@<domain> account, which is created
 * when absent, and each policy step adds its policy only when none exists. Only when both orgs
 * report Created is the calling user deactivated, and only if that user's ZAID is system; dryRun
 * and stop do nothing.
 */
package com.zoho.accounts.internal.datamigration;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.util.RESTUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class ZodoorOrgCreation implements DataMigration {

	private static final Logger LOGGER = Logger.getLogger(ZodoorOrgCreation.class.getName());
	/**
	 * These timeouts go to each default routing policy created here, and the MFA lifetime goes to
	 * each default conditional policy.
	 */
	private static final int IDLE_TIME_OUT_IN_HOURS = 144; 
	private static final int SESSION_TIME_OUT_IN_HOURS = 9;
	private static final int MFA_LIFE_TIME_IN_DAYS = 3;

	@Override
	public void migrate(HttpServletRequest request,HttpServletResponse response) throws Exception {
        initZodoorOrgCreation(request, response);
	}

	@Override
	public void dryRun() throws Exception {

	}

	@Override
	public void stop() throws Exception {

	}
	
	private void initZodoorOrgCreation(HttpServletRequest request, HttpServletResponse response) throws IOException {
		FileInputStream fileInputStream = null;
		JSONObject responseJson = new JSONObject();
		try {
			// The file must sit under Accounts in the configuration path; a missing file throws an
			// exception that the generic catch turns into an Internal error reply.
			fileInputStream = new FileInputStream(Main.getConfPath()+"/Accounts/zodoororg_creation.yml");
			Yaml yaml = new Yaml();
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Object>> yamlMap = (Map)yaml.load(fileInputStream);
			if(!Util.isValidMap(yamlMap)){
				LOGGER.log(Level.WARNING,"YAML file is empty or malformed");
				// An empty document, or one that does not load as a map, fails with ZOC02, and the
				// IAMException catch reports its description.
				throw new IAMException(IAMException.IAMErrorCode.ZOC02);
			}
			Map<String, Object> zodoorMap = yamlMap.get("zodoor");
			Map<String, Object> serviceZodoorMap = yamlMap.get("services.zodoor");
			// Both orgs are attempted even if the first fails, because the create methods return
			// IAMException failures as JSON rather than throwing. Any other exception skips the
			// rest and ends in the Internal error reply.
			JSONObject zodoorOrgJson = createZodoorOrg(zodoorMap);
			JSONObject servicesZodoorOrgJson = createServicesZodoorOrg(serviceZodoorMap);
	        boolean isZodoorOrgCreated = false;
	        boolean isServicesZodoorOrgCreated = false;
	        // Message is set only on full success. Failure objects, which carry only Result and
	        // Reason, and the empty object returned when no owner account can be had, all count as
	        // not created.
	        if(zodoorOrgJson.has("Message") && servicesZodoorOrgJson.has("Message")){
			    isZodoorOrgCreated = zodoorOrgJson.get("Message").equals("Created");
			    isServicesZodoorOrgCreated = servicesZodoorOrgJson.get("Message").equals("Created");
	        }
			if (isZodoorOrgCreated && isServicesZodoorOrgCreated) {
				deactivateAdmin();
			}
			responseJson.put("Zodoor", zodoorOrgJson);
			responseJson.put("Services zodoor", servicesZodoorOrgJson);
			response.setContentType("application/json");
			response.getWriter().write(responseJson.toString());
		} catch (IAMException e) {
			// Failure bodies put Result and Reason at the top level in place of the two per-org
			// objects.
			responseJson.put("Result", "failure");
			responseJson.put("Reason", e.getErrorDescription());
			response.getWriter().write(responseJson.toString());
		} catch (Exception e) {
			responseJson.put("Result", "failure");
			responseJson.put("Reason", "Internal error");
			response.getWriter().write(responseJson.toString());
		} finally {
			RESTUtil.safeClose(fileInputStream);
		}
	}
	
	/**
	 * Builds the SAML org and returns its outcome as JSON. On success it holds Result and Message
	 * Created; an IAMException gives Result failure with the error description; an unobtainable
	 * owner gives an object with no Message. Other exceptions, such as those rethrown by the
	 * configure steps, pass to the caller.
	 */
	private JSONObject createZodoorOrg(Map<String, Object> zodoorMap) throws Exception {
		JSONObject zodoorOrgJson = new JSONObject();
		String result = null;
		String ZOID=null;
		try {		
			String zodoorDomain = (String)zodoorMap.get("zodoorDomain");
			Map<String, String> samlMap = (Map)zodoorMap.get("saml");
			List<String> adminUsersList = (List)zodoorMap.get("AdminUsers");
			// Checks run in order: a bad domain fails with O104, an empty AdminUsers list returns
			// Failure without throwing, and only then is a missing saml map rejected with ZOC01.
			if (!Util.isValid(zodoorDomain)){
				LOGGER.log(Level.SEVERE, "Invalid domain name ::: {0}",new Object[]{zodoorDomain});
				throw new IAMException(IAMException.IAMErrorCode.O104);
			}
			if(adminUsersList == null || adminUsersList.isEmpty()){
				zodoorOrgJson.put("Result", "Failure");
				zodoorOrgJson.put("Reason", "Admin users not specified");
				LOGGER.log(Level.SEVERE," AdminUsersList can't be null or empty ");
				return zodoorOrgJson;
			}
			if(!Util.isValidMap(samlMap)){
				LOGGER.log(Level.SEVERE," SAML Map can't be null or empty ");
				throw new IAMException(IAMException.IAMErrorCode.ZOC01);
			}
			// The owner is always admin@<domain>, created as a personal user only when no user has
			// that address.
			String emailIdsubStr = "admin";
			String emailId = emailIdsubStr+"@"+zodoorDomain;
			User adminUser = Util.USERAPI.getUser(emailId);
			if(adminUser == null){
				// A successful reply looks like SUCCESS:<zuid>, so SUCCESS:12345 later yields the
				// ZUID 12345 from the part after the first colon.
				result = Util.addPersonalUser(emailId, null, null, emailIdsubStr, null, null, null, null, null, null, null);
			}
			// Goes on if the user was just created or already existed; only when creation failed
			// and no valid existing user is at hand does it return the empty object.
			if(!Util.isValid(result) || !result.startsWith("SUCCESS")){
				if(!Util.isValid(adminUser)){
					return zodoorOrgJson;
				}
			}
			// A new org is made only for an unregistered domain. For a known domain, the owner's
			// existing ZOID is reused and the setup below runs again, with each step skipping
			// whatever already exists.
			if(!Util.ORGAPI.isOrgDomainExist(zodoorDomain)){
				// The ZUID comes from the creation reply when the owner was just made, and
				// otherwise from the existing owner.
				String ZUID = result!=null?result.split(":")[1]:adminUser.getZuid();
				ZOID = String.valueOf(Util.ORGAPI.addOrg("zodoor", zodoorDomain, Long.valueOf(ZUID)));
				String configName=AccountsConfiguration.USER_ROLE_AUTHORIZED_ZIDS.getConfigName();
				AppResource.ConfigurationURI uriinstance=AppResource.getConfigurationURI("AaaServer", configName);
				// The authorized-ZIDs setting is written only when it has no value, so the first
				// org created this way keeps it.
				if(uriinstance.GET()==null)
				{
					AppResourceProto.App.Configuration.Builder confBuilder = AppResourceProto.App.Configuration.newBuilder().setConfigName(configName).setConfigValue(ZOID);
					uriinstance.POST(confBuilder.build());	
				}
				// Marks the owner's address as verified within the new org before the domain is
				// attached.
				AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true); 
				Accounts.UserEmailURI userEmailUri = Accounts.getUserEmailURI(ZOID, ZUID, emailId);	
				RestProtoUtil.PUT(userEmailUri, userEmail.build());
				Util.ORGAPI.addOrgDomain(ZOID,zodoorDomain,true,true);
			}
			else {
			    ZOID = adminUser.getZoid();
			}
			// The SAML entry is stored under the default policy id before the routing policy,
			// which names that same id as its only SAML id.
			List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
			primaryModes.add(AccountsConstants.SignInPrimaryModes.SAML);
			String defaultId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			String[] samlIds = {defaultId};
			configureOrgSaml(ZOID,defaultId,samlMap.get("samlLoginURL"),samlMap.get("samlLogoutURL"),samlMap.get("publicKey"));
			configureRoutingPolicy(ZOID,defaultId,samlIds,primaryModes);
			configureMfaPolicy(ZOID,defaultId);
			configureOrgPolicy(ZOID);
			// Admin users are added last; their individual failures are logged inside and never
			// change the Success result.
			addOrgAdminUsers(zodoorDomain,Long.valueOf(ZOID),adminUsersList);
			zodoorOrgJson.put("Result", "Success");
			zodoorOrgJson.put("Message", "Created");
			return zodoorOrgJson;
		}
		catch (IAMException e) {
			zodoorOrgJson.put("Result", "failure");
			zodoorOrgJson.put("Reason", e.getErrorDescription());
			LOGGER.log(Level.WARNING, null, e);
			return zodoorOrgJson;
		}
	}
	
	/**
	 * Adds an enabled default conditional policy that allows access with TOTP as the only MFA
	 * mode, and only when the org has none under conditionId. Errors are logged and rethrown.
	 */
	private void configureMfaPolicy(String ZOID,String conditionId) throws Exception {
		try{
			if(Util.conditionalPolicyAPI.getConditionalPolicy(ZOID, conditionId) == null){
				ConditionalPolicy conditionalPolicy = new ConditionalPolicy();
				List<AccountsConstants.MFAPreference> mfaModes = new ArrayList<>();
				mfaModes.add(AccountsConstants.MFAPreference.TOTP);
				conditionalPolicy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
				conditionalPolicy.setAccessControl(ConditionalPolicy.AccessControl.ALLOW_WITH_MFA,mfaModes);
				conditionalPolicy.setMfaLifeTime(MFA_LIFE_TIME_IN_DAYS);
				conditionalPolicy.setEnabled(true);
				Util.conditionalPolicyAPI.addConditionalPolicy(ZOID, conditionalPolicy, null,null);
			}	
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Error while configuring MFA Policy ");
			throw e;
		}
	}

	/**
	 * Creates the default routing policy with the given primary sign-in modes and SAML ids when
	 * none exists under policyId; the services org passes null SAML ids with password mode.
	 */
	private void configureRoutingPolicy(String ZOID,String policyId,String[] samlIds,List<AccountsConstants.SignInPrimaryModes> primaryModes) throws Exception {
		try{
        	if(Util.routingPolicyAPI.getRoutingPolicy(ZOID, policyId)== null){
				RoutingPolicy routingPolicy = new RoutingPolicy();
				routingPolicy.setSessionTimeOut(SESSION_TIME_OUT_IN_HOURS);
				routingPolicy.setIdleTimeOut(IDLE_TIME_OUT_IN_HOURS);
				routingPolicy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
				routingPolicy.setPrimaryModes(primaryModes,samlIds,null,null);
				Util.routingPolicyAPI.addRoutingPolicy(ZOID,routingPolicy,null);
        	}
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Error while configuring Routing Policy ");
            throw e;
        }
	}
	
	/**
	 * Writes an org policy with domain restriction for signup turned on, and only if the org has
	 * no policy yet.
	 */
	private void configureOrgPolicy(String ZOID) throws Exception{
		try{
			if(Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(ZOID))== null){
			   OrgPolicy orgPolicy = new OrgPolicy();
			   orgPolicy.setPrimaryEmailChange(1);
			   orgPolicy.setAddSecondaryEmail(-1);
			   orgPolicy.setChangeFullName(1);
			   orgPolicy.setDomainRestrictionforSignup(true);
			   Util.ORGAPI.updateOrgPolicy(Long.parseLong(ZOID), orgPolicy);
		   }
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Error while configuring org policy");
			throw e;
		}

	}
	
	/**
	 * Registers the login URL, logout URL and public key from the YAML under samlId, unless a SAML
	 * entry already exists there. The ZOID and the exception are logged before rethrowing.
	 */
	private void configureOrgSaml(String ZOID,String samlId,String samlLoginURL,String samlLogoutURL,String publicKey) throws Exception{
		try{
			if(Util.routingPolicyAPI.getSAMLAuthentication(ZOID, samlId) == null){
				SAMLAuthentication samlAuthentication = new SAMLAuthentication();
				samlAuthentication.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
				samlAuthentication.setLoginURL(samlLoginURL);
				samlAuthentication.setLogoutURL(samlLogoutURL);
				samlAuthentication.setPublicKey(publicKey);
				Util.routingPolicyAPI.addSAMLAuthentication(ZOID, samlAuthentication,null,null);
			}
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Error while configuring SAML ,ZOID : "+ZOID,e);
			throw e;
		}
	}
	
	/**
	 * Each list entry is a local part joined to the domain, so an entry ops becomes ops@<domain>.
	 * A failure for one address is logged and the loop moves on to the next.
	 */
	private void addOrgAdminUsers(String domain,Long ZOID,List<String> adminUsersList) throws IAMException{
		for(String user : adminUsersList){
			String email=null;
			boolean isUserInDomain = false;
			try{
				email = user + "@" + domain;

				User adminUser = Util.USERAPI.getUser(email);
				if(adminUser != null){
					// Membership is checked only for existing users; an unknown address always
					// goes to addUserToOrg.
					isUserInDomain = IAMUtil.isUserInDomain(RestProtoUtil.getZUIDFromEmail(email), domain);
			    }

			    if(!isUserInDomain){
					String userResult = Util.USERAPI.addUserToOrg(ZOID,email, null, true, false);
					// Only a SUCCESS:<zuid> reply grants the IAMAdmininistrator system role in
					// AaaServer, using the ZUID after the colon; other replies leave the user
					// without that role.
					if(Util.isValid(userResult) && userResult.startsWith("SUCCESS")){
						String ZUID = userResult.split(":")[1];
						AppResourceProto.App.AppSystemRole.UserSystemRoles.Builder usb = AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(ZUID));
						RestProtoUtil.POST(AppResource.getUserSystemRolesURI("AaaServer", "IAMAdmininistrator"), usb.build());
					}
			    }
			}
			catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while adding user, Email : "+email, e);
			}
		}
	}
	
	/**
	 * Acts on the user of the current request and does nothing when there is none. When that
	 * caller's ZAID is system, the account's status is set to 0 and all its sessions are closed.
	 */
	private void deactivateAdmin() throws IAMException{
		User currentUser=IAMUtil.getCurrentUser();
		if(currentUser==null){
			return;
		}
		String ZAID = currentUser.getZaid();
		String ZUID = currentUser.getZuid();
		if(ZAID.equals("system")){
			RestProtoUtil.PUT(Accounts.getUserURI(ZAID, ZUID), AccountsProto.Account.User.newBuilder().setUserStatus(0).build());
			Util.USERAPI.closeAllSessions(Long.valueOf(ZUID));
		}
	}
	
	
	/**
	 * Follows createZodoorOrg for the services org, but with no admin list, no SAML setup and no
	 * authorized-ZIDs setting. A missing password fails with U110 and a bad domain with O104, both
	 * returned as failure JSON.
	 */
	private JSONObject createServicesZodoorOrg(Map<String, Object> serviceZodoorMap) throws Exception {
		JSONObject servicesZodoorOrgJson = new JSONObject();
		String result = null;
		String ZOID=null;
		try {			
			String servicesZodoorDomain = (String)serviceZodoorMap.get("servicesZodoorDomain");
			String password = (String)serviceZodoorMap.get("password");
			if (!Util.isValid(servicesZodoorDomain)) {
			        LOGGER.log(Level.SEVERE, "Invalid domain name ::: {0}",new Object[]{servicesZodoorDomain});
			        throw new IAMException(IAMException.IAMErrorCode.O104);
			}
			if (!Util.isValid(password)) {
				LOGGER.log(Level.SEVERE,"Invalid password");
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			String emailIdsubStr = "admin";
			String emailId = emailIdsubStr+"@"+servicesZodoorDomain;
			User adminUser = Util.USERAPI.getUser(emailId);
			if(adminUser == null){
				result = Util.addPersonalUser(emailId, null, null, emailIdsubStr, null, null, null, null, null, null, null);
			}
			if(!Util.isValid(result) || !result.startsWith("SUCCESS")){
				if(!Util.isValid(adminUser)){
					return servicesZodoorOrgJson;
				}
			}
			if(!Util.ORGAPI.isOrgDomainExist(servicesZodoorDomain)){
				String ZUID = result!=null?result.split(":")[1]:adminUser.getZuid();
				ZOID = String.valueOf(Util.ORGAPI.addOrg("ServicesZodoor", servicesZodoorDomain, Long.valueOf(ZUID)));
				AccountsProto.Account.User.UserEmail.Builder userEmail = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true); 
				Accounts.UserEmailURI userEmailUri = Accounts.getUserEmailURI(ZOID, ZUID, emailId);	
				RestProtoUtil.PUT(userEmailUri, userEmail.build());
				Util.ORGAPI.addOrgDomain(ZOID,servicesZodoorDomain,true,true);
			}
			else {
			    ZOID = adminUser.getZoid();
			}
			// Password is the only primary mode. Here the org policy is set before the routing and
			// MFA policies, the reverse of the SAML org's order.
			List<AccountsConstants.SignInPrimaryModes> primaryModes = new ArrayList<>();
			primaryModes.add(AccountsConstants.SignInPrimaryModes.PASSWORD);
			String defaultId = ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId();
			configureOrgPolicy(ZOID);
			configureRoutingPolicy(ZOID,defaultId,null,primaryModes);
			configureMfaPolicy(ZOID,defaultId);
			servicesZodoorOrgJson.put("Result", "Success");
			servicesZodoorOrgJson.put("Message", "Created");
			return servicesZodoorOrgJson;
		}
		catch (IAMException e) {
			servicesZodoorOrgJson.put("Result", "failure");
			servicesZodoorOrgJson.put("Reason", e.getErrorDescription());
			LOGGER.log(Level.WARNING, null, e);
			return servicesZodoorOrgJson;
		}
	}
}
