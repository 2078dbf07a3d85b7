/*
 * Manages RADIUS clients, SSIDs and policies stored under an app account, using REST calls that
 * carry protobuf messages. Almost every public method first resolves the app account from the org
 * type and zaaid. It then converts between domain objects and protobuf builders through
 * ProtoToZliteUtil, and sends the result with RestProtoUtil POST, PUT, POSTonPUT, GET, GETS or
 * DELETE. One shared helper checks member sets against the org's users and groups before they are
 * attached to any entity. Policy order is stored as a comma-separated app-account configuration
 * value; adding, updating and deleting policies rewrite it, and reads use it to sort policies and
 * to pick a user's reply attributes. Access checks read an entity's member rows first and fall
 * back to its applies-to setting.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.RadiusClient;
import com.adventnet.iam.RadiusMember;
import com.adventnet.iam.RadiusPolicy;
import com.adventnet.iam.RadiusPolicy.RadiusAttribute;
import com.adventnet.iam.RadiusSSID;
import com.adventnet.iam.RadiusUtil;
import com.adventnet.iam.RadiusUtil.AppliesTo;
import com.adventnet.iam.RadiusVOAPI;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.URI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends Cacheable. Each underscore-prefixed getter takes a list of missing keys that narrows the
 * fetch to those ids, and the matching public getter passes null to fetch everything.
 */
public class RadiusVOAPIRestProtoImpl extends Cacheable implements RadiusVOAPI {

	/**
	 * Logs failures that are caught and not rethrown, such as account-name registration errors and
	 * group-membership lookup errors.
	 */
	private static final Logger LOGGER = Logger.getLogger(RadiusVOAPIRestProtoImpl.class.getName());
	
	/**
	 * Returns the resource instance id reported by the POST. A missing shared secret is generated
	 * rather than rejected. After the client is stored, each of its IP addresses is registered as
	 * an account name of the radius account type, and validateIPAddress looks up that same
	 * registration to refuse reuse of an address.
	 */
	public String addRadiusClient(int orgType, String zaaid, RadiusClient radiusClient,
			Set<RadiusMember> radiusMembers) throws IAMException {
		// Every public entry point that takes zaaid rejects an org type of -1 or an invalid zaaid
		// with Z103 before any remote call is made.
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if (radiusClient == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		if (!IAMUtil.isValid(radiusClient.getName())) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
		}
		// At least one EAP protocol must be present; a null or empty protocol set raises RADIUS011
		// before the app account is even loaded.
		if (radiusClient.getEAPProtocolSet() == null || radiusClient.getEAPProtocolSet().isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS011);
		}
		if (!IAMUtil.isValid(radiusClient.getName())) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS017);
		}
		// A null list raises RADIUS006. An empty list passes this check and produces a client with
		// no IP rows and no account-name entries.
		List<String> ipList = radiusClient.getIPAddressList();
		if (ipList == null) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS006);
		}
		// The app account supplies the zaid and zaaid used to build every resource URI below; when
		// no account is found, AA103 is raised.
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// Passing true means an absent secret is replaced by a generated one, so every new client
		// is stored with an encrypted secret. A supplied secret shorter than the configured
		// minimum raises RADIUS010.
		String e_secret = getOrCreateEncryptedSecretKey(radiusClient.getSharedSecret(), true);
		AppAccountService.RadiusClient.Builder radisClientBuilder = ProtoToZliteUtil.toRadiusClientProto(radiusClient, radiusClient.getEAPProtocols(), e_secret);
		// Runs before any remote write, so an address that is not IPv4 or is already registered
		// stops the call with nothing stored.
		validateIPAddress(orgType, ipList);
		// Each address from getIPAddresses() becomes a RadiusClientIP row at the same position;
		// for example, the first address is added at index 0.
		for(int i=0; i< radiusClient.getIPAddresses().length; i++) {
			radisClientBuilder.addRadiusClientIP(i, AppAccountService.RadiusClient.RadiusClientIP.newBuilder().setIpAddress(radiusClient.getIPAddresses()[i]).build());
		}
		// The helper returns Object. For the CLIENT key the list holds RadiusClient.RadiusMember
		// messages, which matches this cast. The result is null when radiusMembers is null.
		List<AppAccountService.RadiusClient.RadiusMember> radiusMemberList = (List<AppAccountService.RadiusClient.RadiusMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusMembers, RadiusUtil.RadiusEntity.CLIENT);
		if (radiusMemberList != null && !radiusMemberList.isEmpty()) {
			radisClientBuilder.addAllRadiusMember(radiusMemberList);
		}
		String radiusId = null;
		// The POST is the only step that creates the client. Every earlier check can fail without
		// side effects.
		try {
			radiusId = RestProtoUtil.POST(Accounts.getRadiusClientURI(appAccount.getZaid(), appAccount.getZaaid(), orgType), radisClientBuilder.build()).getResourceInstance();
		}catch(Exception ex) {
			// Any exception is mapped to a code: a message containing "Duplicate" becomes
			// RADIUS013, and everything else becomes Z101. The original exception is not attached.
			if(ex.getMessage() != null && ex.getMessage().indexOf("Duplicate") != -1) {
                throw new IAMException(IAMException.IAMErrorCode.RADIUS013);
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		// Runs only after the client exists. A failure for one address is logged and the loop goes
		// on, so the method still returns the new id even if some address entries were not
		// recorded.
		for(String ipAddress: ipList) {
			try {
				Util.serviceOrgAPI.addAccountName(orgType, IAMUtil.getLong(zaaid), RadiusUtil.radiusAccountType, ipAddress);
			} catch (IAMException e) {
				LOGGER.log(Level.SEVERE, MessageFormat.format("!!!Exception while adding RadiusIP unique entry for service type : {0} , zaaid : {1} ", orgType, zaaid) , e);
			}
		}
		return radiusId;
	}

	/**
	 * Sorts members into user and group id lists by zid type and converts each member into the
	 * protobuf member type that entityKey selects. It then confirms with COUNT queries that each
	 * id exists in the org. Example: three user ids for which only two non-agent users match gives
	 * a count of 2 against a size of 3, which raises U101. The method returns null only when
	 * radiusMembers is null; an empty set gives an empty list.
	 */
	private static Object validateAndGetRadiusMembers(String zaid, Set<RadiusMember> radiusMembers, RadiusUtil.RadiusEntity entityKey)
			throws IAMException {
		if(radiusMembers != null) {
			List<String> userZuids = new ArrayList<String>();
			List<String> groupZgids = new ArrayList<String>();
			List<Message> userList = new ArrayList<Message>(radiusMembers.size());
			for(RadiusMember policyMember: radiusMembers) {
				// Any zid type other than USER is treated as a group and is counted against the
				// group table.
				if(policyMember.getZidType() == AccountsConstants.ZidTypes.USER.getType()) {
					userZuids.add(String.valueOf(policyMember.getZid()));
				}else {
					groupZgids.add(String.valueOf(policyMember.getZid()));
				}
				Message msg = null;
				// The entity key decides which protobuf member message is built, so each caller
				// casts the returned list to the type for the key it passed.
				switch (entityKey) {
				case CLIENT:
					msg = ProtoToZliteUtil.toRadiusMember(policyMember);
					break;
				case POLICY:
					msg = ProtoToZliteUtil.toRadiusPolicyMember(policyMember);
					break;
				case SSID:
					msg = ProtoToZliteUtil.toRadiusSSIDMember(policyMember);
					break;
				default:
					break;
				}
				userList.add(msg);
			}
			// A single IN query covers every collected user id, so the check costs one COUNT call
			// no matter how many users are sent.
			Criteria matchingZuidCriteria = new Criteria(Accounts.RESOURCE.USER.ZUID, Comparator.IN, userZuids);
			// Agent users are not counted as valid members
			Criteria validUserCriteria = new Criteria(Accounts.RESOURCE.USER.USER_TYPE, Comparator.EQUALS, (Object) null).or(new Criteria(Accounts.RESOURCE.USER.USER_TYPE, Comparator.NOT_EQUALS, AccountsConstants.UserType.AGENTUSER.getValue())); 
			// The count of matching non-agent users must equal the number of ids sent. An empty
			// user list skips the query entirely.
			if(userZuids.size() > 0 && userZuids.size() != RestProtoUtil.COUNT(Accounts.getUserURI(zaid).getQueryString().setCriteria(matchingZuidCriteria.and(validUserCriteria)).build())){
				throw new IAMException(IAMException.IAMErrorCode.U101, "User not exists in org");
			}
			// Groups follow the same rule without any type filter: every zgid must match a group
			// in the org, or G101 is raised.
			if(groupZgids.size() > 0 && groupZgids.size() != RestProtoUtil.COUNT(Accounts.getGroupURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GROUP.ZGID, Comparator.IN, groupZgids)).build())){
				throw new IAMException(IAMException.IAMErrorCode.G101, "Group not exists in org");
			}
			return userList;
		}
		return null;
		
	}

	/**
	 * Stops at the first failing address. A non-IPv4 value raises RADIUS006, and an address
	 * already registered as a service org under the radius account type raises RADIUS009. A null
	 * list is accepted without any check.
	 */
	private static void validateIPAddress(int orgType, List<String> ipList) throws IAMException {
		if (ipList != null) {
			for (String ipAddress : ipList) {
				if (!IAMUtil.isIP4(ipAddress)) {
					throw new IAMException(IAMException.IAMErrorCode.RADIUS006);
				}
				if(Util.serviceOrgAPI.getServiceOrgs(orgType, RadiusUtil.radiusAccountType, ipAddress) != null) {
					throw new IAMException(IAMException.IAMErrorCode.RADIUS009);
				}
			}
		}
	}
	
	/**
	 * Has three outcomes. A valid secret is length-checked and then encrypted. A missing secret
	 * with shouldCreateIfMissing set is generated and then encrypted. A missing secret otherwise
	 * returns null without encrypting anything.
	 */
	private static String getOrCreateEncryptedSecretKey(String sharedSecret, boolean shouldCreateIfMissing) throws IAMException {
		if(IAMUtil.isValid(sharedSecret)) {
			// The minimum length comes from AccountsConfiguration, so it can be changed without
			// touching this code.
			if(sharedSecret.length() < AccountsConfiguration.MIN_RADIUS_SECRET_LENGHT.toIntValue()) {
				throw new IAMException(IAMException.IAMErrorCode.RADIUS010);
			}
		}else if(shouldCreateIfMissing){
			// The value is generated with an argument of 64 and then encrypted like a
			// caller-supplied secret.
			sharedSecret = MailUtil.Generator.RadiusSecret.generate(64);
		}else {
			return null;
		}
		try {
			// Any encryption failure is logged with its cause and rethrown as Z101.
			return CryptoUtil.EAREncrypt("accounts.ear.secret.label", sharedSecret, false);
		}catch(Exception ex) {
			LOGGER.log(Level.WARNING, "@@@Exception while encrypting radius secret ", ex);
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}

	/**
	 * The client must already exist, or RADIUS001 is raised. Steps run in this order: add IPs, PUT
	 * the merged fields, upsert members, delete IPs, delete members. The method returns true
	 * whenever no exception escapes, even if nothing changed.
	 */
	public boolean updateRadiusClient(int orgType, String zaaid, String radiusClientId, RadiusClient radiusClient,
			Set<RadiusMember> radiusMembers, String[] deleteZids, String[] deleteRadiusIps) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		RadiusClient oldRadiusClient = Util.radiusVOAPI.getRadiusClient(orgType, zaaid, radiusClientId);
		if(oldRadiusClient == null) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS001);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// A null radiusClient skips the IP, protocol and secret changes. Member upserts and both
		// delete lists are still applied.
		if(radiusClient != null) {
			if(radiusClient.getIPAddressList() != null) {
				validateIPAddress(orgType, radiusClient.getIPAddressList());
			}
			if (radiusClient.getIPAddressList() != null) {
				for (String ipAddress : radiusClient.getIPAddressList()) {
					// Each address is written under a URI keyed by the address itself, so sending
					// an address that already exists targets the same row instead of adding a
					// second one.
					RestProtoUtil.POSTonPUT(Accounts.getRadiusClientIPURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId, ipAddress), AppAccountService.RadiusClient.RadiusClientIP.newBuilder().setIpAddress(ipAddress).build());
				}
			}
			// Merge the old and new protocol flags, then drop the ones asked to be removed
			int updateProtocols = (oldRadiusClient.getEAPProtocols() | radiusClient.getEAPProtocols()) & ~radiusClient.getRemoveProtocols();
			// Passing false means an absent secret yields null instead of a newly generated one,
			// and that null goes on to the proto builder.
			String e_secretKey = getOrCreateEncryptedSecretKey(radiusClient.getSharedSecret(), false);
			// The merged protocol value replaces the client's own value. For example, old 3, new 4
			// and remove 1 give (3|4)&~1 = 6.
			AppAccountService.RadiusClient.Builder builder = ProtoToZliteUtil.toRadiusClientProto(radiusClient, updateProtocols, e_secretKey);
			RestProtoUtil.PUT(Accounts.getRadiusClientURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId), builder.build());
		}
		// Members are validated exactly as in add. Each one is then upserted under a URI keyed by
		// its zid, so existing members are overwritten rather than duplicated.
		List<AppAccountService.RadiusClient.RadiusMember> radiusMemberList = (List<AppAccountService.RadiusClient.RadiusMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusMembers, RadiusUtil.RadiusEntity.CLIENT);
		if (radiusMemberList != null && !radiusMemberList.isEmpty()) {
			for(Message message: radiusMemberList) {

				AppAccountService.RadiusClient.RadiusMember policyMemberProto = (AppAccountService.RadiusClient.RadiusMember) message;
				RestProtoUtil.POSTonPUT(Accounts.getRadiusMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId, policyMemberProto.getZid()), policyMemberProto);
			}
		}
		// Deletions run after additions, so an id that appears in both the add set and the delete
		// list ends up removed. All listed addresses go in one DELETE with an IN criteria.
		if(deleteRadiusIps != null) {
			RestProtoUtil.DELETE(Accounts.getRadiusClientIPURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSCLIENTIP.IP_ADDRESS, Comparator.IN, deleteRadiusIps)).build());
		}
		
		// Member removal uses the same single IN-criteria DELETE, keyed by zid.
		if(deleteZids != null) {
			RestProtoUtil.DELETE(Accounts.getRadiusMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSMEMBER.ZID, Comparator.IN, deleteZids)).build());
		}
		
		return true;
	}

	/**
	 * Deletes the client resource first. Only if that reports success does it remove the
	 * account-name entry keyed by radiusClientId, and it returns the result of that second
	 * deletion. It returns false when the client DELETE reports false.
	 */
	public boolean deleteRadiusClient(int orgType, String zaaid, String radiusClientId) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if (RestProtoUtil.DELETE(Accounts.getRadiusClientURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId))) {
			return Util.serviceOrgAPI.deleteAccountName(orgType, IAMUtil.getLong(zaaid), RadiusUtil.radiusAccountType, radiusClientId);
		}
		return false;
	}

	@Override
	public RadiusClient getRadiusClient(int orgType, String zaaid, String radiusClientId) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusClientId)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// Adds two sub-resources so a single GET returns the client together with its IP rows and
		// its info row.
		URI uri = Accounts.getRadiusClientURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusClientId).addSubResource(RESOURCE.RADIUSCLIENTIP.table())
				.addSubResource(RESOURCE.RADIUSCLIENTINFO.table());
		AppAccountService.RadiusClient radiusClientProto = (AppAccountService.RadiusClient) RestProtoUtil.GET(uri);
		return ProtoToZliteUtil.toRadiusClient(radiusClientProto);
	}

	@Override
	public List<RadiusClient> getRadiusClients(int orgType, String zaaid) throws IAMException {
		return _getRadiusClients(orgType, zaaid, null);
	}
	
	@Override
	public List<RadiusClient> _getRadiusClients(int orgType, String zaaid, List<String> missingRadiusIDKeys) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		URI uri = Accounts.getRadiusClientURI(appAccount.getZaid(), appAccount.getZaaid(), orgType).addSubResource(RESOURCE.RADIUSCLIENTIP.table());
		if(missingRadiusIDKeys != null) {
			// The criteria is set on the URI's query string in place; the result of build() is not
			// kept, and the URI is passed on as it is.
			uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSCLIENT.RADIUS_ID, Comparator.IN, missingRadiusIDKeys.toArray())).build();
		}
		AppAccountService.RadiusClient[] radiusClientProtoArray = (AppAccountService.RadiusClient[]) RestProtoUtil.GETS(uri);
		if (radiusClientProtoArray != null) {
			List<RadiusClient> radiusClientList = new ArrayList<RadiusClient>();
			for (AppAccountService.RadiusClient radiusClientProto : radiusClientProtoArray) {
				radiusClientList.add(ProtoToZliteUtil.toRadiusClient(radiusClientProto));
			}
			return radiusClientList;
		}
		return null;
	}

	@Override
	public long getRadiusLastAccessedTime(int orgType, String zaaid, String radiusClientId) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusClientId)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS005);
		}
		AppAccountService.RadiusClient.RadiusClientInfo radiusClientProto = (AppAccountService.RadiusClient.RadiusClientInfo) RestProtoUtil.GET(Accounts.getRadiusClientInfoURI(orgType, zaaid, orgType, radiusClientId));
		if(radiusClientProto != null) {
			return radiusClientProto.getLastAccessedTime();
		}
		return 0;
	}

	/**
	 * The SSID value must pass RadiusUtil.isValidSSID, or RADIUS007 is raised. Returns the
	 * resource instance id from the POST.
	 */
	public String addRadiusSSID(int orgType, String zaaid, RadiusSSID ssidVO, Set<RadiusMember> radiusSSIDMembers)
			throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if (ssidVO == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		if (!RadiusUtil.isValidSSID(ssidVO.getSSID())) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS007);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AppAccountService.RadiusSSID.Builder ssidBuilder = ProtoToZliteUtil.toRadiusSSIDProto(ssidVO);
		// Members are validated and attached only when a member set is given; a null set creates
		// an SSID with no member rows.
		if(radiusSSIDMembers != null) {
			List<AppAccountService.RadiusSSID.RadiusSSIDMember> userList = (List<AppAccountService.RadiusSSID.RadiusSSIDMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusSSIDMembers , RadiusUtil.RadiusEntity.SSID);
			if (userList != null && !userList.isEmpty()) {
				ssidBuilder.addAllRadiusSSIDMember(userList);
			}
		}
		try {
		return RestProtoUtil.POST(Accounts.getRadiusSSIDURI(appAccount.getZaid(), appAccount.getZaaid(), orgType), ssidBuilder.build()).getResourceInstance();
		}catch(IAMException ex) {
			if (ex.getMessage() != null && ex.getMessage().indexOf("Duplicate") != -1) {
				throw new IAMException(IAMException.IAMErrorCode.RADIUS014);
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
	}

	/**
	 * The SSID id must be a valid zid, or RADIUS021 is raised. The method returns the boolean
	 * reported by the DELETE.
	 */
	public boolean deleteRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if (!IAMUtil.isValidZid(ssidID)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS021);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		return RestProtoUtil.DELETE(Accounts.getRadiusSSIDURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, ssidID));
	}

	/**
	 * Applies field changes only when ssidVO is non-null, then upserts members keyed by zid, then
	 * removes the listed member ids in one DELETE. Returns true whenever no exception escapes.
	 */
	public boolean updateRadiusSSID(int orgType, String zaaid, String ssidID, RadiusSSID ssidVO,
			Set<RadiusMember> radiusMembers, String[] deleteUsersIds) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if (!IAMUtil.isValidZid(ssidID)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS021);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(ssidVO != null) {
			AppAccountService.RadiusSSID.Builder ssidBuilder = ProtoToZliteUtil.toRadiusSSIDProto(ssidVO);
			// This PUT builds its URI from the zaaid argument rather than from the app account's
			// own zaaid.
			RestProtoUtil.PUT(Accounts.getRadiusSSIDURI(appAccount.getZaid(), zaaid, orgType, ssidID), ssidBuilder.build());
		}
		List<AppAccountService.RadiusClient.RadiusMember> radiusMemberList = (List<AppAccountService.RadiusClient.RadiusMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusMembers, RadiusUtil.RadiusEntity.SSID);
		if (radiusMemberList != null && !radiusMemberList.isEmpty()) {
			for(Message message: radiusMemberList) {

				// Each element is read as a Message and cast to RadiusSSIDMember, the type that
				// the SSID entity key produces in the helper.
				AppAccountService.RadiusSSID.RadiusSSIDMember policyMemberProto = (AppAccountService.RadiusSSID.RadiusSSIDMember) message;
				RestProtoUtil.POSTonPUT(Accounts.getRadiusSSIDMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, ssidID, policyMemberProto.getZid()), policyMemberProto);
			}
		}
		if(deleteUsersIds != null) {
			RestProtoUtil.DELETE(Accounts.getRadiusSSIDMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, ssidID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSSSIDMEMBER.ZID, Comparator.IN, deleteUsersIds)).build());
		}
		return true;
	}

	/**
	 * The policy name must be valid, or RADIUS016 is raised. Members and reply attributes are
	 * built into the same message, so the policy and its children are stored by one POST.
	 * Afterwards the new id is placed in the stored policy order, just before
	 * radiusPolicy.getNextPolicyId().
	 */
	public String addRadiusPolicy(int orgType, String zaaid, RadiusPolicy radiusPolicy,
			Set<RadiusMember> radiusPolicyMembers, Map<String, String> replyAttibutesMap) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(radiusPolicy == null) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		if(!IAMUtil.isValid(radiusPolicy.getName())) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS016);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AppAccountService.RadiusPolicy.Builder builder = ProtoToZliteUtil.toRadiusPolicyProto(radiusPolicy);
		if (radiusPolicyMembers != null) {
			List<AppAccountService.RadiusPolicy.RadiusPolicyMember> userList = (List<AppAccountService.RadiusPolicy.RadiusPolicyMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusPolicyMembers, RadiusUtil.RadiusEntity.POLICY);
			if (userList != null && !userList.isEmpty()) {
				builder.addAllRadiusPolicyMember(userList);
			}
		}
		// Reply attributes are attached only when the map is non-empty and the conversion returns
		// at least one entry.
		if (replyAttibutesMap != null && !replyAttibutesMap.isEmpty()) {
			List<AppAccountService.RadiusPolicy.RadiusReplyAttribute> replyAttributeList = ProtoToZliteUtil.toRadiusReplyAttributes(replyAttibutesMap);
			if(!replyAttributeList.isEmpty()) {
				builder.addAllRadiusReplyAttribute(replyAttributeList);
			}
		}
		String newPolicyId = null;
		URI uri = Accounts.getRadiusPolicyURI(appAccount.getZaid(), appAccount.getZaaid(), orgType);
		try {
			newPolicyId = RestProtoUtil.POST(uri, builder.build()).getResourceInstance();
		}catch(IAMException ex) {
			if(ex.getMessage() != null && ex.getMessage().indexOf("Duplicate") != -1) {
                throw new IAMException(IAMException.IAMErrorCode.RADIUS015);
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101);
		}
		// Runs after the POST has succeeded, so if the order update throws, the policy already
		// exists.
		updatePolicyOrder(appAccount, newPolicyId, radiusPolicy.getNextPolicyId());
		return newPolicyId;
	}

	/**
	 * The policy id must be a valid zid, or Z233 is raised. After a successful DELETE, the id is
	 * removed from the stored order and the order is written back. Returns false without touching
	 * the order when the DELETE reports false.
	 */
	public boolean deleteRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException{
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(radiusPolicyId)) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(RestProtoUtil.DELETE(Accounts.getRadiusPolicyURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusPolicyId))) {
			// Remove the deleted policy from the stored policy order
			String configKey = AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName();
			String policyOrder = Util.appAccountVOAPI.getAppAccountConfiguration(appAccount.getOrgType(), appAccount.getZaaid(), configKey);
			// Copied into a LinkedList because the list from Arrays.asList cannot shrink, and an
			// element is removed below.
			List<String> policyList = new LinkedList<String>();
			if (IAMUtil.isValid(policyOrder)) {
				policyList = new LinkedList<String>(Arrays.asList(policyOrder.split(",")));
			}
			// remove(Object) drops only the first matching entry. Example: order "11,22,33" with
			// 22 deleted becomes "11,33". An id that is not in the order leaves the value
			// unchanged, but the value is still rewritten.
			if (policyList.contains(radiusPolicyId)) {
				policyList.remove(radiusPolicyId);
			}
			String updatedPolicyOrder = String.join(",", policyList);
			AppAccountService.AppAccountConfiguration appConfig = AppAccountService.AppAccountConfiguration
					.newBuilder().setConfigName(configKey).setConfigValue(updatedPolicyOrder).build();
			
			// POSTonPUT upserts the configuration under configKey, so an account that has no
			// stored order gets an empty value created.
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getOrgType(), configKey), appConfig);
			return true;
		}
		return false;
	}

	/**
	 * Steps run in this order: PUT the policy fields, upsert members, upsert reply attributes,
	 * delete members, delete reply attributes, then reorder. Each step is skipped when its
	 * argument is null. Returns true whenever no exception escapes.
	 */
	public boolean updateRadiusPolicy(int orgType, String zaaid, String policyId, RadiusPolicy radiusPolicy,
			Set<RadiusMember> radiusPolicyMembers, Map<String, String> replyAttibutesMap, String[] deleteUsersIds,
			int[] deleteReplyAttributeKey) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(policyId)) {
			throw new IAMException(IAMException.IAMErrorCode.Z233);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(radiusPolicy != null) {
			// Like the SSID update, this PUT builds its URI from the zaaid argument.
			RestProtoUtil.PUT(Accounts.getRadiusPolicyURI(appAccount.getZaid(), zaaid, orgType, policyId), ProtoToZliteUtil.toRadiusPolicyProto(radiusPolicy).build());
		}
		List<AppAccountService.RadiusClient.RadiusMember> radiusMemberList = (List<AppAccountService.RadiusClient.RadiusMember>) validateAndGetRadiusMembers(appAccount.getZaid(), radiusPolicyMembers, RadiusUtil.RadiusEntity.POLICY);
		if (radiusMemberList != null && !radiusMemberList.isEmpty()) {
			for(Message message: radiusMemberList) {

				AppAccountService.RadiusPolicy.RadiusPolicyMember policyMemberProto = (AppAccountService.RadiusPolicy.RadiusPolicyMember) message;
				RestProtoUtil.POSTonPUT(Accounts.getRadiusPolicyMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, policyId, policyMemberProto.getZid()), policyMemberProto);
			}
		}
		if(replyAttibutesMap != null && !replyAttibutesMap.isEmpty()) {
			for(Map.Entry<String, String> entry: replyAttibutesMap.entrySet()) {
				// Map keys are numeric attribute codes parsed with getInt. A code that fromCode
				// does not recognise is skipped without any error.
				RadiusAttribute replyAttribute = RadiusPolicy.RadiusAttribute.fromCode(IAMUtil.getInt(entry.getKey()));
				if(replyAttribute != null) {
					// A recognised code must appear in the configured comma-separated allow-list,
					// or RADIUS022 is raised. Entries processed earlier in the map's iteration
					// order have already been written by then.
					if(!AccountsConfiguration.RADIUS_ALLOWED_REPLY_ATTRIBUTES_CODE.checkCommaSpearatedList( "" + replyAttribute.getCode(), false)) {
						throw new IAMException(IAMException.IAMErrorCode.RADIUS022);
					}
					// Each attribute is written under a URI keyed by its code, so sending the same
					// code again replaces the stored value.
					RestProtoUtil.POSTonPUT(Accounts.getRadiusReplyAttributeURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, policyId, replyAttribute.getCode()), AppAccountService.RadiusPolicy.RadiusReplyAttribute.newBuilder().setAttributeType(replyAttribute.getCode()).setAttributeValue(entry.getValue()).build());
				}
			}
		}
		if(deleteUsersIds != null) {
			RestProtoUtil.DELETE(Accounts.getRadiusPolicyMemberURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSPOLICYMEMBER.ZID, Comparator.IN, deleteUsersIds)).build());
		}
		if(deleteReplyAttributeKey != null) {
			// The array has one slot per requested key. A slot stays null when fromCode does not
			// recognise the code; for example, [1, 999] where 999 has no attribute gives [1, null]
			// if 1 is known.
			Integer[] attributeTypeArray = new Integer[deleteReplyAttributeKey.length];
			for(int i=0; i<deleteReplyAttributeKey.length; i++) {
				RadiusAttribute replyAttribute = RadiusPolicy.RadiusAttribute.fromCode(deleteReplyAttributeKey[i]);
				if(replyAttribute != null) {
					attributeTypeArray[i] = deleteReplyAttributeKey[i];
				}
			}
			RestProtoUtil.DELETE(Accounts.getRadiusReplyAttributeURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, policyId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSREPLYATTRIBUTE.ATTRIBUTE_TYPE, Comparator.IN, attributeTypeArray)).build());
		}
		// Reordering happens only when a policy object is given, and it uses that object's
		// next-policy id.
		if(radiusPolicy != null) {
			updatePolicyOrder(appAccount, policyId, radiusPolicy.getNextPolicyId());
		}
		return true;
	}
	
	/**
	 * Returns false without any change only when both ids are invalid. If either one is valid, the
	 * app account is loaded and the order is updated.
	 */
	public boolean updateRadiusPolicyOrder(int orgType, String zaaid, String policyToBeOrderedId, String nextPolicyId)
			throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if(!IAMUtil.isValidZid(policyToBeOrderedId) && !IAMUtil.isValidZid(nextPolicyId)) {
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		updatePolicyOrder(appAccount, policyToBeOrderedId ,nextPolicyId );
		return true;
	}

	/**
	 * Places the policy just before nextPolicyId in the stored policy order, or appends it
	 * when nextPolicyId is not in the order.
	 */
	public static void updatePolicyOrder(AppAccount appAccount, String policyToBeOrderedId, String nextPolicyId) throws IAMException {
		// Returns early only when both ids are invalid; if just one of them is valid, the method
		// carries on.
		if(!IAMUtil.isValid(policyToBeOrderedId) && !IAMUtil.isValid(nextPolicyId)) {
			return;
		}
		// Placing a policy before itself would change nothing, so the method returns before
		// reading the configuration.
		if(policyToBeOrderedId.equals(nextPolicyId)) {
			return;
		}
		String configKey = AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName();
		// The order is read from app-account configuration, keyed by the RADIUS_POLICY_ORDER
		// config name, and then rewritten whole.
		String policyOrder = Util.appAccountVOAPI.getAppAccountConfiguration(appAccount.getOrgType(), appAccount.getZaaid(), configKey);
		List<String> policyList = new LinkedList<String>();
		if (IAMUtil.isValid(policyOrder)) {
			policyList = new LinkedList<String>(Arrays.asList(policyOrder.split(",")));
		}
		// The policy is removed before the index is taken, because removal can shift positions.
		// Example: order A,B,C with C moved before A becomes A,B, then A is found at index 0, and
		// inserting gives C,A,B. When nextPolicyId is not in the order, the policy is appended to
		// the end.
		if (policyList.contains(nextPolicyId)) {
			policyList.remove(policyToBeOrderedId);
			int nextIndex = policyList.indexOf(nextPolicyId);
			policyList.add(nextIndex, policyToBeOrderedId);
		} else {
			policyList.add(policyToBeOrderedId);
		}
		// The list is joined back into the comma-separated form that getRadiusPolicyOrder and
		// deleteRadiusPolicy split on.
		String updatedPolicyOrder = String.join(",", policyList);
		AppAccountService.AppAccountConfiguration appConfig = AppAccountService.AppAccountConfiguration
				.newBuilder().setConfigName(configKey).setConfigValue(updatedPolicyOrder).build();
		
		RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), appAccount.getOrgType(), configKey), appConfig);
	}
	
	@Override
	public List<RadiusPolicy> getRadiusPolicies(int orgType, String zaaid) throws IAMException {
		return _getRadiusPolicies(orgType, zaaid, null);
	}
	@Override
	public List<RadiusPolicy> _getRadiusPolicies(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		List<String> radiusPolicyOrder = null;
		if(missingKeys == null) {
				// The order is obtained through the proxy instance's RadiusVOAPI rather than
				// through this object.
				radiusPolicyOrder = IAMProxy._getIAMInstance().getRadiusVOAPI().getRadiusPolicyOrder(orgType, zaaid);	
		}
		if(missingKeys == null || (radiusPolicyOrder != null && !radiusPolicyOrder.isEmpty())) {
			URI uri = Accounts.getRadiusPolicyURI(appAccount.getZaid(), appAccount.getZaaid(), orgType);
			if(missingKeys != null) {
				// The criteria restricts the fetch to the requested policy ids and is set on the
				// URI's query string in place.
				uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSPOLICY.RADIUS_POLICY_ID, Comparator.IN, missingKeys.toArray()))
						.build();
			}
			Message[] radiusPolicies = RestProtoUtil.GETS(uri);
			if (radiusPolicies != null) {
				HashMap<String, RadiusPolicy> radiusPolicyMap = new HashMap<String, RadiusPolicy>();
				List<RadiusPolicy> radiusPolicyList = new ArrayList<RadiusPolicy>();
				for (Message msg : radiusPolicies) {
					RadiusPolicy radiusPolicy = ProtoToZliteUtil.toRadiusPolicy((AppAccountService.RadiusPolicy) msg);
					// Without missingKeys, policies are collected by id so they can be sorted by
					// the stored order afterwards; with keys, they are kept in the order returned.
					if(missingKeys == null) {
						radiusPolicyMap.put(radiusPolicy.getPolicyId(), radiusPolicy);
					}else {
						radiusPolicyList.add(radiusPolicy);
					}
				}if(missingKeys == null){
					// Return the policies in their stored order
					for(String radiusPolicyId : radiusPolicyOrder) {
						RadiusPolicy radiusPolicy = radiusPolicyMap.get(radiusPolicyId);
						if(radiusPolicy != null) {
							radiusPolicyList.add(radiusPolicy);
						}
					}
				}
				
				return radiusPolicyList;
			}
		}
		return null;
	}
	
	@Override
	public List<String> getRadiusPolicyOrder(int orgType, String zaaid) throws IAMException{
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		String configKey = AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName();
		String policyOrder = Util.appAccountVOAPI.getAppAccountConfiguration(appAccount.getOrgType(), appAccount.getZaaid(), configKey);
		if ( IAMUtil.isValid(policyOrder)) {
			 return Arrays.asList(policyOrder.split(","));
		}
		return null;
	}

	@Override
	public RadiusPolicy getRadiusPolicy(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AppAccountService.RadiusPolicy radiusPolicy = (AppAccountService.RadiusPolicy) RestProtoUtil.GET(Accounts.getRadiusPolicyURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusPolicyId));
		return ProtoToZliteUtil.toRadiusPolicy(radiusPolicy);
	}

	@Override
	public List<RadiusSSID> _getRadiusSSIDs(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		URI uri = Accounts.getRadiusSSIDURI(appAccount.getZaid(), appAccount.getZaaid(), orgType);
		if(missingKeys != null) {
			uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSSSID.SSID_ID, Comparator.IN, missingKeys.toArray()))
					.build();
		}
		Message[] ssidProtos = RestProtoUtil.GETS(uri);
		if (ssidProtos != null) {
			List<RadiusSSID> ssidList = new ArrayList<RadiusSSID>();
			for (Message msg : ssidProtos) {
				AppAccountService.RadiusSSID ssidProto = (AppAccountService.RadiusSSID) msg;
				ssidList.add(ProtoToZliteUtil.toRadiusSSID(ssidProto));
			}
			return ssidList;
		}
		return null;
	}

	@Override
	public Map<String, String> _getRadiusLastAccessedTime(int orgType, String zaaid, List<String> missingKeys) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		URI uri = Accounts.getRadiusClientInfoURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, "_@DOUBLE_SLASH@");
		if(missingKeys != null) {
			uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.RADIUSCLIENT.RADIUS_ID, Comparator.IN, missingKeys.toArray()))
					.build();
		}
		Message[] radiusClientInfo = RestProtoUtil.GETS(uri);
		Map<String, String> latMap = new HashMap<String, String>();
		if (radiusClientInfo != null) {
			for (Message msg : radiusClientInfo) {
				AppAccountService.RadiusClient.RadiusClientInfo info = (AppAccountService.RadiusClient.RadiusClientInfo) msg;
				// Each info row is keyed by its parent client's radius id, so each client
				// contributes at most one entry, and a later row would overwrite an earlier one.
				latMap.put(String.valueOf(info.getParent().getRadiusId()), String.valueOf(info.getLastAccessedTime()));
			}
		}
		return latMap;
	}

	@Override
	public List<RadiusSSID> getRadiusSSIDs(int orgType, String zaaid) throws IAMException{
		return _getRadiusSSIDs(orgType, zaaid, null);
	}

	@Override
	public RadiusSSID getRadiusSSID(int orgType, String zaaid, String ssidID) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		if (!IAMUtil.isValidZid(ssidID)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS021);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AppAccountService.RadiusSSID ssidProto = (AppAccountService.RadiusSSID) RestProtoUtil
				.GET(Accounts.getRadiusSSIDURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, ssidID));
		return ProtoToZliteUtil.toRadiusSSID(ssidProto);
	}

	@Override
	public List<String> getAllowedRadiusEntityForUser(int orgType, String zaaid, String zuid,
			RadiusUtil.RadiusEntity entityName, long entityLastModifiedTime) throws IAMException {
		User user = Util.USERAPI.getUserFromZUID(zuid);
		if(user == null || !user.isOrgUser()) {
			return null;
		}
		
		List<String> allowedPolicy = null;
		switch (entityName) {
			case CLIENT:
				// Reads through Util.radiusVOAPI, so the client list comes from whatever instance
				// is registered there rather than from this object.
				List<RadiusClient> radiusClients = Util.radiusVOAPI.getRadiusClients(orgType, zaaid);
				if(radiusClients != null && !radiusClients.isEmpty()) {
					allowedPolicy = new ArrayList<String>();
					for( RadiusClient radiusClient: radiusClients) {
						if(isRadiusClientAllowed(orgType, zaaid, user, radiusClient)) {
							allowedPolicy.add(radiusClient.getRadiusId());
						}
					}
					return allowedPolicy.isEmpty() ? null : allowedPolicy;
				}
				break;
			case POLICY:
				String policyOrder = Util.appAccountVOAPI.getAppAccountConfiguration(orgType, String.valueOf(zaaid),
						AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName());
				if(IAMUtil.isValid(policyOrder)) {
					// Policy ids are checked in stored order, so index 0 of the result is the
					// first allowed policy in that order; _getAllowedReplyAttributes relies on
					// this.
					List<String> policyIds = URI.split(policyOrder, ",");
					allowedPolicy = new ArrayList<String>();
					for( String policyId : policyIds) {
						// Each policy is fetched one at a time by id, so the cost grows with the
						// length of the order.
						RadiusPolicy radiusPolicy = Util.radiusVOAPI.getRadiusPolicy(orgType, zaaid, policyId);
						if(isRadiusPolicyAllowed(orgType, zaaid, user, radiusPolicy)) {
							allowedPolicy.add(policyId);
						}
					}
					return allowedPolicy.isEmpty() ? null : allowedPolicy;
				}
				break;
			case SSID:
				List<RadiusSSID> radiusSSIDs = Util.radiusVOAPI.getRadiusSSIDs(orgType, zaaid);
				if(radiusSSIDs != null && !radiusSSIDs.isEmpty()) {
					allowedPolicy = new ArrayList<String>();
					for( RadiusSSID radiusSSID : radiusSSIDs) {
						if(isRadiusSSIDAllowed(orgType, zaaid, user, radiusSSID)) {
							// SSID entries combine the unique id and the SSID value. For example,
							// unique id 5 and SSID "Office" give "5:Office".
							allowedPolicy.add(radiusSSID.getSSIDUniqueId() + ":" + radiusSSID.getSSID());
						}
					}
					return allowedPolicy.isEmpty() ? null : allowedPolicy;
				}
			default:
				break;
		}
		return null;
	
	}

	// The first member entry matching the user (directly, or through a group) decides; otherwise the applies-to setting does
	private static boolean isRadiusSSIDAllowed(int orgType, String zaaid, User user, RadiusSSID ssidVO)
			throws IAMException {
		// Only an SSID with status 1 is considered; any other status, or a null SSID, means not
		// allowed.
		if(ssidVO != null && ssidVO.getStatus() == 1) {
			long zuid = IAMUtil.getLong(user.getZuid());
			// The user must be a member of the app account; otherwise the result is false without
			// reading any member rows.
			if(Util.appAccountVOAPI.isMember(orgType, IAMUtil.getLong(zaaid), zuid)) {
				// The query returns the user's own row together with every group row of the SSID,
				// so group membership has to be checked in code.
				AppAccountService.RadiusSSID.RadiusSSIDMember[] policyUsers = (AppAccountService.RadiusSSID.RadiusSSIDMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusSSIDMemberURI(user.getZaid(), zaaid, orgType, ssidVO.getSSIDUniqueId()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.RADIUSSSIDMEMBER.ZID, user.getZuid())
								.or(new Criteria(Accounts.RESOURCE.RADIUSSSIDMEMBER.ZID_TYPE, AccountsConstants.ZidTypes.GROUP.getType())))
						.build());
				if(policyUsers != null) {
					for(AppAccountService.RadiusSSID.RadiusSSIDMember policyUser: policyUsers) {
						try {
							// A row with zid type 1 counts as a match without further checks, and
							// a row of type 2 matches only when isGroupMember confirms the user
							// belongs to that group. The first matching row decides: status 1
							// denies, and any other status allows.
							if((policyUser.getZidType() == 1) ||  (policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), zuid))) {
								if(policyUser.getStatus() == 1) {
									return false;
								}
								return true;
							}
						}catch(Exception e){
							LOGGER.log(Level.WARNING, "Exception occured while doing group validation for ssid member", e);
						}
					}
				}
				// When no row matched, ALL_APP_ACCOUNT_MEMBERS allows every account member; any
				// other applies-to value gives false.
				if(ssidVO.getAppliesTo() == AppliesTo.ALL_APP_ACCOUNT_MEMBERS) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Uses the same rules as the SSID check, applied to a radius client's member rows: status 1 on
	 * the client is required, then account membership, then the first matching row, then the
	 * applies-to fallback.
	 */
	private static boolean isRadiusClientAllowed(int orgType, String zaaid, User user, RadiusClient radiusClient)
			throws IAMException {
		if(radiusClient != null && radiusClient.getStatus() == 1) {
			long zuid = IAMUtil.getLong(user.getZuid());
			if(Util.appAccountVOAPI.isMember(orgType, IAMUtil.getLong(zaaid), zuid)) {
				AppAccountService.RadiusClient.RadiusMember[] policyUsers = (AppAccountService.RadiusClient.RadiusMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusMemberURI(user.getZaid(), zaaid, orgType, radiusClient.getRadiusId()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.RADIUSMEMBER.ZID, user.getZuid())
								.or(new Criteria(Accounts.RESOURCE.RADIUSMEMBER.ZID_TYPE, AccountsConstants.ZidTypes.GROUP.getType())))
						.build());
				if(policyUsers != null) {
					for(AppAccountService.RadiusClient.RadiusMember policyUser: policyUsers) {
						try {
							// Type 1 rows match directly and type 2 rows need group membership. A
							// matching row with status 1 denies access; otherwise the match allows
							// it.
							if((policyUser.getZidType() == 1) ||  (policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), zuid))) {
								if(policyUser.getStatus() == 1) {
									return false;
								}
								return true;
							}
						}catch(Exception e){
							LOGGER.log(Level.WARNING, "Exception occured while doing group validation for radius client member", e);
						}
					}
				}
				if(radiusClient.getAppliesTo() == AppliesTo.ALL_APP_ACCOUNT_MEMBERS) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same rules as the SSID and client checks, applied to a policy's member rows, keyed
	 * by the policy id.
	 */
	private static boolean isRadiusPolicyAllowed(int orgType, String zaaid, User user, RadiusPolicy policy)
			throws IAMException {
		if(policy != null && policy.getStatus() == 1) {
			long zuid = IAMUtil.getLong(user.getZuid());
			if(Util.appAccountVOAPI.isMember(orgType, IAMUtil.getLong(zaaid), zuid)) {
				AppAccountService.RadiusPolicy.RadiusPolicyMember[] policyUsers = (AppAccountService.RadiusPolicy.RadiusPolicyMember[]) RestProtoUtil.getAllMessages(Accounts.getRadiusPolicyMemberURI(user.getZaid(), zaaid, orgType, policy.getPolicyId()).getQueryString()
						.setCriteria(new Criteria(Accounts.RESOURCE.RADIUSPOLICYMEMBER.ZID, user.getZuid())
								.or(new Criteria(Accounts.RESOURCE.RADIUSPOLICYMEMBER.ZID_TYPE, AccountsConstants.ZidTypes.GROUP.getType())))
						.build());
				if(policyUsers != null) {
					for(AppAccountService.RadiusPolicy.RadiusPolicyMember policyUser: policyUsers) {
						try {
							// The first matching row in returned order decides, so where several
							// group rows could match, the service's row order determines the
							// outcome.
							if((policyUser.getZidType() == 1) ||  (policyUser.getZidType() == 2 && Util.GROUPAPI.isGroupMember(IAMUtil.getLong(policyUser.getZid()), zuid))) {
								if(policyUser.getStatus() == 1) {
									return false;
								}
								return true;
							}
						}catch(Exception e){
							LOGGER.log(Level.WARNING, "!!!Exception occured while doing group validation for radius policy member", e);
						}
					}
				}
				if(policy.getAppliesTo() == AppliesTo.ALL_APP_ACCOUNT_MEMBERS) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public long getRadiusEntityModifiedTime(int orgType, String zaaid, RadiusUtil.RadiusEntity redisKey)
			throws IAMException {
		List<RadiusUtil.RadiusEntity> list = new ArrayList<RadiusUtil.RadiusEntity>();
		list.add(redisKey);
		Map<RadiusUtil.RadiusEntity, Long> hm = _getRadiusEntityModifiedTime(orgType, zaaid, list);
		if(hm != null) {
			return hm.get(redisKey);
		}
		return -1;
	}
	
	@Override
	public Map<RadiusUtil.RadiusEntity , Long> getRadiusEntityModifiedTime(int orgType, String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException {
		return _getRadiusEntityModifiedTime(orgType, zaaid, entityNames);
	}
	
	@Override
	public Map<RadiusUtil.RadiusEntity , Long> _getRadiusEntityModifiedTime(int orgType, String zaaid, List<RadiusUtil.RadiusEntity> entityNames) throws IAMException {
		HashMap<RadiusUtil.RadiusEntity, Long> hm = new HashMap<RadiusUtil.RadiusEntity, Long>();
		if(entityNames != null) {
			for(RadiusUtil.RadiusEntity entityKey : entityNames) {
				Long modifiedTime = (long) 0;
				switch (entityKey) {
				case CLIENT:
					List<RadiusClient> radiusClients = Util.radiusVOAPI.getRadiusClients(orgType, zaaid);
					if (radiusClients != null) {
						for (RadiusClient radiusClient : radiusClients) {
							// A client that was never modified, so its modified time is 0,
							// contributes its created time instead.
							modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,
									radiusClient.getModifiedTime() != 0 ? radiusClient.getModifiedTime()
											: radiusClient.getCreatedTime());
						}
					}
					break;
				case POLICY:
					// Policies contribute their modified time as it stands, without the
					// created-time fallback used for clients and SSIDs.
					List<RadiusPolicy> policies = Util.radiusVOAPI.getRadiusPolicies(orgType, zaaid);
					if (policies != null) {
						for (RadiusPolicy policy : policies) {
							modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,
									policy.getModifiedTime());
						}
						
						// A change in the policy order also counts as a modification
						AppAccountService.AppAccountConfiguration config = (AppAccountService.AppAccountConfiguration) RestProtoUtil
							.GET(Accounts.getAppAccountConfigurationURI(orgType, zaaid, orgType, AccountsInternalConst.AppServiceConfiguration.RADIUS_POLICY_ORDER.getConfigName()));
						// The order configuration's time is folded in too, so reordering alone
						// changes the policy result. Like the entities, it falls back to its
						// created time when its modified time is 0.
						if (config != null) {
							modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,
									config.getModifiedTime() != 0 ? config.getModifiedTime()
											: config.getCreatedTime());
						}
					}
					
					break;
				case SSID:
					List<RadiusSSID> ssids = Util.radiusVOAPI.getRadiusSSIDs(orgType, zaaid);
					if (ssids != null) {
						for (RadiusSSID ssidVO : ssids) {
							modifiedTime = ProtoToZliteUtil.getLastModifiedTime(modifiedTime,
									ssidVO.getModifiedTime() != 0 ? ssidVO.getModifiedTime()
											: ssidVO.getCreatedTime());
						}
					}
					break;
				default:
					break;
				}
				// Each requested key gets an entry; a kind with no entries, or an unhandled kind,
				// maps to 0.
				hm.put(entityKey, modifiedTime);
			}
			return hm;
		}
		return null;
	}

	@Override
	public List<RadiusMember> _getRadiusMembers(int orgType, String zaaid, String entityIdentifier, int start, int limit,
			RadiusUtil.RadiusEntity entityName) throws IAMException {
		if(start < 0 || (limit <= 0 || limit > IAMUtil.getIteratorThreshold())) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		if (IAMUtil.isValid(entityIdentifier) && entityName != null) {
			AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
			if (appAccount == null) {
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			List<RadiusMember> users = new ArrayList<RadiusMember>();
			if (entityName == RadiusUtil.RadiusEntity.CLIENT) {
				AppAccountService.RadiusClient.RadiusMember[] policyUsers = (AppAccountService.RadiusClient.RadiusMember[]) RestProtoUtil
						.getAllMessages(Accounts
								.getRadiusMemberURI(appAccount.getZaid(), zaaid, orgType, entityIdentifier),
								start, limit);
				if (policyUsers != null) {
					for (AppAccountService.RadiusClient.RadiusMember policyUser : policyUsers) {
						// A stored status of 1 becomes true in the RadiusMember flag, and any
						// other status becomes false.
						users.add(
								new RadiusMember(policyUser.getZid(),
										AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()),
										(policyUser.getStatus() == 1) ? true : false));
					}
				}
			} else if (entityName == RadiusUtil.RadiusEntity.SSID) {
				AppAccountService.RadiusSSID.RadiusSSIDMember[] policyUsers = (AppAccountService.RadiusSSID.RadiusSSIDMember[]) RestProtoUtil
						.getAllMessages(Accounts
								.getRadiusSSIDMemberURI(appAccount.getZaid(), zaaid, orgType, entityIdentifier),
								start, limit);
				if (policyUsers != null) {
					for (AppAccountService.RadiusSSID.RadiusSSIDMember policyUser : policyUsers) {
						users.add(
								new RadiusMember(policyUser.getZid(),
										AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()),
										(policyUser.getStatus() == 1) ? true : false));
					}
				}
			} else {
				AppAccountService.RadiusPolicy.RadiusPolicyMember[] policyUsers = (AppAccountService.RadiusPolicy.RadiusPolicyMember[]) RestProtoUtil
						.getAllMessages(Accounts
								.getRadiusPolicyMemberURI(appAccount.getZaid(), zaaid, orgType, entityIdentifier),
								start, limit);
				if (policyUsers != null) {
					for (AppAccountService.RadiusPolicy.RadiusPolicyMember policyUser : policyUsers) {
						users.add(
								new RadiusMember(policyUser.getZid(),
										AccountsConstants.ZidTypes.getZidType(policyUser.getZidType()),
										(policyUser.getStatus() == 1) ? true : false));
					}
				}
			}
			// An empty page is returned as null rather than as an empty list.
			return (users != null && !users.isEmpty()) ? users : null;
		}
		return null;
	}
	
	public List<RadiusMember> getRadiusClientMembers(int orgType, String zaaid, String policyId, int start, int limit) throws IAMException{
		// Delegates through Util.radiusVOAPI with the entity kind fixed to CLIENT; the policyId
		// parameter carries the client id.
		return Util.radiusVOAPI._getRadiusMembers(orgType, zaaid, policyId, start,
				limit, RadiusUtil.RadiusEntity.CLIENT);
	}
	public List<RadiusMember> getRadiusSSIDMembers(int orgType, String zaaid, String ssid, int start, int limit) throws IAMException{
		// Delegates through Util.radiusVOAPI with the entity kind fixed to SSID.
		return Util.radiusVOAPI._getRadiusMembers(orgType, zaaid, ssid, start,
				limit, RadiusUtil.RadiusEntity.SSID);
	}
	public List<RadiusMember> getRadiusPolicyMembers(int orgType, String zaaid, String policyId, int start, int limit) throws IAMException{
		// Delegates through Util.radiusVOAPI with the entity kind fixed to POLICY.
		return Util.radiusVOAPI._getRadiusMembers(orgType, zaaid, policyId, start,
				limit, RadiusUtil.RadiusEntity.POLICY);
	}

	public Iterator<RadiusMember> getRadiusClientMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		// Iteration is not offered by this implementation; callers use the paged member getters
		// above.
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<RadiusMember> getRadiusSSIDMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	public Iterator<RadiusMember> getRadiusPolicyMemberIterator(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		throw new UnsupportedOperationException("VOIterator is not Supported here.");
	}

	@Override
	public Map<String, String> getRadiusReplyAttributes(int orgType, String zaaid, String radiusPolicyId) throws IAMException {
		if (orgType == -1 || !IAMUtil.isValidZid(zaaid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, Long.valueOf(zaaid).longValue());
		if (appAccount == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(!IAMUtil.isValidZid(radiusPolicyId)) {
			throw new IAMException(IAMException.IAMErrorCode.RADIUS008);
		}
		AppAccountService.RadiusPolicy.RadiusReplyAttribute[] radiusReplyAttributes = (AppAccountService.RadiusPolicy.RadiusReplyAttribute[]) RestProtoUtil.GETS(Accounts.getRadiusReplyAttributeURI(appAccount.getZaid(), appAccount.getZaaid(), orgType, radiusPolicyId));
		if (radiusReplyAttributes != null) {
			HashMap<String, String> hm = new HashMap<String, String>();
			for (AppAccountService.RadiusPolicy.RadiusReplyAttribute replyAttribute : radiusReplyAttributes) {
				// The key is the attribute code written as a decimal string; for example, code 25
				// gives "25". This matches the keys that updateRadiusPolicy parses with getInt.
				hm.put(""+ RadiusAttribute.fromCode(replyAttribute.getAttributeType()).getCode() , replyAttribute.getAttributeValue());
			}
			return hm;
		}
		return null;
	}

	@Override
	public Map<String, String> _getAllowedReplyAttributes(int orgType, String zaaid, String zuid) throws IAMException {
		
		HashMap<String, String> replyMessage = new HashMap<String, String>();
		
		// The modified time is computed and passed to the allowed-entity lookup.
		long radiusPolicyModifiedTime = Util.radiusVOAPI.getRadiusEntityModifiedTime(orgType, zaaid, RadiusUtil.RadiusEntity.POLICY);
		List<String> radiusPolicyIds = Util.radiusVOAPI.getAllowedRadiusEntityForUser(orgType, zaaid, zuid, RadiusUtil.RadiusEntity.POLICY, radiusPolicyModifiedTime);
	
		if (radiusPolicyIds != null && !radiusPolicyIds.isEmpty()) {
			// Only the first allowed policy in the order supplies the reply attributes
			String highPriorityPolicyId = radiusPolicyIds.get(0);
			// Example: allowed policies ["p7","p3"] use only p7's attributes; p3 contributes
			// nothing even if p7 has none.
			Map<String, String> map = Util.radiusVOAPI.getRadiusReplyAttributes(orgType, zaaid, highPriorityPolicyId);
			if (map != null && !map.isEmpty()) {
				for (Entry<String, String> entry : map.entrySet()) {
					// Codes that fromCode does not recognise are dropped, so only known attributes
					// reach the result under their names.
					RadiusAttribute attribute = RadiusAttribute.fromCode(IAMUtil.getInt(entry.getKey()));
					if (attribute != null) {
						replyMessage.put(attribute.getName(), entry.getValue());
					}
				}
			}
		}
		return replyMessage;
	}
	
}
