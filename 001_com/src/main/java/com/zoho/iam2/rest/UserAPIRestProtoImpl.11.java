package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserAccount;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.IAM2APIResponse;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.RESTConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
	private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

	/**
	 * Batch update capped at the configured users threshold. An ACL failure on any user aborts
	 * before anything is written, and an empty list after filtering returns false without writing.
	 */
	public boolean updateUsersExtendedInfo(List<String> zuids, AccountsProto.Account.User.UserExtendedInfo info) throws IAMException {
		if(zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		if(users==null || users.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.U101);
		}
		{//filter out groups and check role access for each user
			Iterator<User> itr = users.iterator();
			while(itr.hasNext()) {
				User user = itr.next();
				if(user.isGroup()) {
					itr.remove();
				}
				// This check also runs for a group entry that was just removed from the list, so
				// such an entry can still raise ACL01.
				if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(user, false, false)) {
					throw new IAMException(IAMException.IAMErrorCode.ACL01);
				}
			}
		}
		try			
		{
			if(users.isEmpty()) { return false; }
			// Writes go one user at a time. If a ResourceException hits partway, the users already
			// written keep the new info, and the whole call still surfaces as Z101.
			for(User user : users) {
				Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).POSTONPUT(info);
			}
		} catch (ResourceException e) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
		return true;
	}

	@Override
	public AccountsProto.Account.User.UserExtendedInfo getUserExtendedInfo(String ZUID) throws IAMException {
		User user = Util.getValidatedUser(ZUID);
		if(user.isGroup()) {
			return null;
		}
		AccountsProto.Account.User.UserExtendedInfo info = null;
		try {
			info = Accounts.getUserExtendedInfoURI(user.getZaid(), user.getZuid()).GET();
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
		return info;
	}

	public VOMap<AccountsProto.Account.User.UserExtendedInfo> getUsersExtendedInfo(List<String> zuids) throws IAMException {
		// Going over 1000 only logs. The hard limit is the threshold check that follows.
		if (zuids.size() > 1000) 
		{			
			String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + zuids.size() + "in getUsersExtendedInfo method " + "---@@@@@";
			LOGGER.log(Level.INFO, message);
		}

		if(zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<User> users = Util.USERAPI.getUsersInternal(zuids);
		// Returns null when no zuid resolves, but an empty map when users resolve and the query
		// finds no info.
		if(users==null || users.isEmpty()) {
			return null;
		}
		try			
		{
			// Only users with status "0" or "1" are returned. Other zuids simply have no entry in
			// the map.
			Criteria crit = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuids )
									.and( new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.IN, new String[]{"0","1"}) );
			// The zaid comes from the first resolved user only, and that one zaid is used for
			// every zuid in the query.
			AccountsProto.Account.User.UserExtendedInfo[] infos = Accounts.getUserExtendedInfoURI(users.get(0).getZaid(), "_@DOUBLE_SLASH@")
					.getQueryString().setCriteria(crit).build().GETS();
			VOMap<AccountsProto.Account.User.UserExtendedInfo> toReturn = new VOMap<>();
			if(infos != null) {
				for(AccountsProto.Account.User.UserExtendedInfo info : infos) {
					// The map is keyed by the parent zuid string, not by the input order.
					toReturn.put(info.getParent().getZuid(), info);
				}
			}
			return toReturn;
		} catch (ResourceException re) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		}
	}

	public VOMap<AccountsProto.Account.User.UserExtendedInfo> _getUsersExtendedInfo(List<String> zuids) throws IAMException {
		throw new IAMException(IAMException.IAMErrorCode.Z121);
	}

    @Override
    public VOMap<User> _getUsersInternal(String[] userNames) throws IAMException {
        if (userNames == null) {
            return null;
        }
		if (userNames.length > 1000) 
		{			
			String message = "@@@@@@---Threshold Limit Stats: " + InvokerUtil.getRequestServiceName() + " Service threshold limit - " + userNames.length + "in _getUsersInternal method " + "---@@@@@";
			LOGGER.log(Level.INFO, message);
		}
		
        // The hard limit is read from "getusers.api.array.value" and defaults to 1000. An
        // unparsable value throws NumberFormatException here, before the try block.
        if (userNames.length > Integer.parseInt(AccountsConfiguration.getConfiguration("getusers.api.array.value", "1000"))) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        try {

            //classifying username and email
            List<String> userNamesList = new ArrayList<>(userNames.length);
            List<String> emailsList = new ArrayList<>(userNames.length);

			Map<String, List<String>> userNameZuidMap = new HashMap<>(userNames.length);

            for (String userName : userNames) {
                // Any entry containing "@" is looked up as an email, and everything else as a
                // username. A null entry fails here and surfaces as Z101.
                if (userName.contains("@")) {
                    // Exact-match de-duplication, so "Bob" and "bob" are both sent.
                    if (!emailsList.contains(userName)) {
                        emailsList.add(userName);
                    }
                } else {
                    if (!userNamesList.contains(userName)) {
                        userNamesList.add(userName);
                    }
                }
            }

            ArrayList<Long> zuidList = new ArrayList<>(userNames.length);
            
            //getting zuid from agent service for all usernames
            if (userNamesList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, Criteria.Comparator.IN, (Object[]) userNamesList.toArray(new String[userNamesList.size()]));

                AgentResource.UserNameURI usernameuri = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

                AgentResourceProto.ZAID.ZUID.UserName[] userNamesObj = (AgentResourceProto.ZAID.ZUID.UserName[]) RestProtoUtil.getAllMessages(usernameuri);
                if (userNamesObj != null) {

                    for(AgentResourceProto.ZAID.ZUID.UserName userName : userNamesObj) {
                        // A user matched by both a username and an email gets its zuid added
                        // twice.
                        zuidList.add(Util.getLong(userName.getZuid()));

						// Each zuid collects every input name or email that resolved to it. One
						// user can therefore appear under several keys.
						if(!userNameZuidMap.containsKey(userName.getZuid())) {
							userNameZuidMap.put(userName.getZuid(),new ArrayList<>());
						}
                        userNameZuidMap.get(userName.getZuid()).add(userName.getUserName());

                    }
                }
            }

            //getting zuid from agent service for all emails
            if (emailsList.size() > 0) {
                Criteria c = new Criteria(AgentResource.RESOURCE.EMAIL.EMAIL_ID, Criteria.Comparator.IN, (Object[]) emailsList.toArray(new String[emailsList.size()]));

                AgentResource.EmailURI emailuri = AgentResource.getEmailURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(c).build();

                AgentResourceProto.ZAID.ZUID.Email[] emailObj = (AgentResourceProto.ZAID.ZUID.Email[]) RestProtoUtil.getAllMessages(emailuri);
                if (emailObj != null) {

                    for(AgentResourceProto.ZAID.ZUID.Email email : emailObj) {
                        zuidList.add(Util.getLong(email.getZuid()));

						if(!userNameZuidMap.containsKey(email.getZuid())) {
							userNameZuidMap.put(email.getZuid(),new ArrayList<>());
						}
                        userNameZuidMap.get(email.getZuid()).add(email.getEmailId());
                    }
                }
            }

			VOMap<User> voMap = new VOMap<>();
			List<User> users = Util.USERAPI.getUsers(zuidList.toArray(new Long[zuidList.size()]));
			if(users != null) {
				for(User user : users) {
					List<String> unames=  userNameZuidMap.get(user.getZuid());
					for(String uname : unames) {
						// Keys are lower-cased, so inputs that differ only in case end up on one
						// key.
						voMap.put(uname.toLowerCase(),user);
					}
				}
			}

			return voMap;
            
        } catch (Exception ex) {
            // IAMExceptions pass through unchanged. Anything else is logged and wrapped as Z101.
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.INFO, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }


	@Override
	public List<User> _getUsers(String[] userNames) throws IAMException {

		VOMap<User> users = _getUsersInternal(userNames);
		List<User> toReturn = new ArrayList<>(userNames.length);
		// The order follows the map keys, not the input. A user reached through several names is
		// added once per name.
		for(String userName : users.keySet()) {
			toReturn.add(users.get(userName));
		}

		return toReturn;
	}

	public List<UserAccount> _getAccounts(long zuid, List<Integer> serviceIds) throws IAMException {

		User user = Util.USERAPI.getUser(zuid);
		if (user == null) {
			throw new IAMException(IAMException.IAMErrorCode.U102);
		}

		List<UserAccount> accounts = new ArrayList<>();

		HashMap<String, AccountsProto.Account.User.UserServiceDetails> usdmap = null;
		try {

		    Criteria crit = new Criteria(Accounts.RESOURCE.USERSERVICEDETAILS.APP_ID, Criteria.Comparator.IN, serviceIds.toArray(new Integer[serviceIds.size()]));

            AccountsProto.Account.User.UserServiceDetails[] serviceDetails = Accounts.getUserServiceDetailsURI(user.getZaid(),Long.valueOf(zuid)).getQueryString().setCriteria(crit).build().GETS();

            if (serviceDetails != null) {
                usdmap = new HashMap<>(serviceDetails.length);
                for(AccountsProto.Account.User.UserServiceDetails usd : serviceDetails) {
                    // App ids are kept as strings, so the lookup below converts each serviceId
                    // with String.valueOf.
                    usdmap.put(usd.getAppId(),usd);
                }
            }

		for(Integer serviceId : serviceIds) {

			AccountsProto.Account.User.UserServiceDetails usd = (usdmap == null ? null :  usdmap.get(String.valueOf(serviceId)));
			HashMap<String, Object> accountMap = new HashMap<>(5);

			int active = 1;
			long createdTime = -1;

			// A user that is neither active nor an active group reports status 0 for every
			// service, with its last-modified time as the created time, whatever the service
			// details say.
			if(!user.isActive() && !user.isActiveGroup()) {
				active = 0;
				createdTime = user.getLastModifiedTime();
			} else if(usd != null) {
				active = usd.getIsActive();
				createdTime = usd.getCreatedTime();
			}
			String roleId = ProtoUtil.getUserRoleIds(user, Util.SERVICEAPI.getService(serviceId.intValue()).getServiceName());

			accountMap.put("SERVICE_ID", serviceId);
			accountMap.put("ZUID", user.getZUID());
			// A missing role is stored as "" so that ROLE_IDS is never null.
			accountMap.put("ROLE_IDS", (roleId == null ? "" : roleId));
			accountMap.put("CREATED_TIME", createdTime);
			accountMap.put("ACCOUNT_STATUS", active);

			UserAccount ua = new UserAccount(accountMap);
			accounts.add(ua);

		}

		} catch (ResourceException e) {
		    if(e instanceof IAMException) {
		        throw (IAMException) e;
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }

		return accounts;
	}

	@Override
	public long getFailureAuditCount(String usecase, String ZUID, String startTime, String endTime) throws IAMException {
		return -1L;
	}

	@Override
	public String getLastFailedAuditTime(String usecase, String ZUID) throws IAMException {
		return null;
	}

	@Override
	public void releaseSigninFailureLock(String ZUID) throws IAMException {
		String zaid = Util.USERAPI.getZAIDFromZUID(ZUID);
		if(!IAMUtil.isValid(zaid)) {
			return;  // Invalid ZAID
		}
		AccountsProto.Account.User.UserExtendedInfo.Builder aub = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setLockedUntil(-1L);
		RestProtoUtil.POSTonPUT(Accounts.getUserExtendedInfoURI(zaid, ZUID), aub.build());
		return;
	}

	@Override
	public void addLastFailureAudit(String usecase, String ZUID, String failedTime, long validity) throws IAMException {

	}

	@Override
	public void resetFailureAttempts(String usecase, String ZUID) throws IAMException {

	}
	
	@Override
	public boolean upsertUserLocation(String zaid, AccountsProto.Account.User.UserLocation userlocation) throws IAMException {
		Accounts.UserLocationURI uri = null;
		AccountsProto.Account.User.UserLocation oldUserLocation = null;
		try {
			if(!IAMUtil.isValidZid(zaid) || userlocation == null ||  !IAMUtil.isValidZid(userlocation.getZuid()) || !IAMUtil.isValid(userlocation.getLocationNameApl())) {
				return false;
			}
			uri = Accounts.getUserLocationURI(zaid, userlocation.getZuid());
			oldUserLocation = uri.GET();

			if(oldUserLocation != null){
				// The same location name needs no write and returns true.
				if(oldUserLocation.getLocationNameApl().equals(userlocation.getLocationNameApl())) 
				{
					return true;
				}else{
					// check that the new location exists
					AccountsProto.Account.Location location = (AccountsProto.Account.Location) RestProtoUtil.GET(Accounts.getLocationURI(zaid, userlocation.getLocationNameApl()));
					if(location == null){
						throw new IAMException(IAMException.IAMErrorCode.O139);
					}
					// Delete the old userLocation
					boolean deleteUserLocation = RestProtoUtil.DELETE(uri);
					if(!deleteUserLocation){
						// Delete is failed we can't create new User Location
						LOGGER.log(Level.WARNING,"Issue while deleting User Location");
						return false;
					}
				}
			}

			uri.POST(userlocation);
			// Clearing this after a successful POST is what stops the finally block from
			// re-posting the old location. While it is non-null, the finally block writes it back.
			oldUserLocation = null;
			return true;
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING,"Exception while upsertUserLocation : ",e);
			// A Z103 from the resource layer is reported as O139. Other codes are passed on with
			// the resource message.
			if(e.getErrorCodeObj().getErrorCode() == IAMException.IAMErrorCode.Z103.getErrorCode()) {
				throw new IAMException(IAMException.IAMErrorCode.O139);
			} else {
				throw new IAMException(e.getErrorCodeObj().getErrorCode(),e.getMessage());
			}
		} finally {
			try{
				if(oldUserLocation != null){
					uri.POST(oldUserLocation); // restore the old user location if the new one was not saved
				}
			}catch(ResourceException e){
				LOGGER.log(Level.WARNING,"Exception while updating old User Location : ",e);
			}
		}
		
	}

	public List<AccountsProto.Account.User> createUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {

		//Check current user role for given zoid using CSPersistence
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), Long.parseLong(zoid), true, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		return this.createOrgUsers(zoid, usersList, sendMail);
	}

	public List<AccountsProto.Account.User> createOrgUsers(String zoid, List<AccountsProto.Account.User> usersList, boolean sendMail) throws IAMException {

		// An empty list is rejected with Z103.
		if(usersList.isEmpty()) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		//Check threshold
		Util.validateOrgAndMaximumCountPolicy(zoid,usersList.size());

		List<AccountsProto.Account.User> failedList = new ArrayList<>();
		for (AccountsProto.Account.User user : usersList) {
			IAM2APIResponse response = commonCreateUser(zoid,user,sendMail);
			// PARTIALSUCCESS counts as failed here even though the user was created, so retrying
			// the returned list can create duplicates.
			if(response.getStatus() != IAM2APIResponse.Status.SUCCESS) {
				failedList.add(user);
			}
		}
		return failedList;
	}

	public IAM2APIResponse createOrgUserWithProto(String zoid, AccountsProto.Account.User user, boolean disableMail) throws IAMException {
		Util.validateOrgAndMaximumCountPolicy(zoid,1);
		return commonCreateUser(zoid,user,disableMail);
	}


	/**
	 * This method never throws. Every outcome, including validation errors, is reported through
	 * the status and error code of the response.
	 */
	public static IAM2APIResponse commonCreateUser(String zoid, AccountsProto.Account.User user, boolean disableMail) {
		IAM2APIResponse response = new IAM2APIResponse();
		try {

			Accounts.UserURI userUri = (Accounts.UserURI)Accounts.getUserURI(zoid).addHeader(RESTConstants.HTTPHeader.DISABLE_MAIL.getName(),disableMail ? "true" : "false");
			// The org max-users policy is skipped on the POST. The creating methods in this class
			// check it with validateOrgAndMaximumCountPolicy beforehand.
			userUri.addAttribute("Ignore.maxusers.orgpolicy","true");
			HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();

			if(user.getUserEmailCount() < 1) {
				throw new IAMException(IAMException.IAMErrorCode.U102);
			}

			AccountsProto.Account.User.Builder newBuilder = AccountsProto.Account.User.newBuilder().setFirstName(user.getFirstName());
			newBuilder.setLastName(user.getLastName());
			newBuilder.setDisplayName(user.getDisplayName());
			newBuilder.setUserStatus(user.getUserStatus());
			newBuilder.setUserRole(user.getUserRole());
			newBuilder.setUserType(user.getUserType());
			newBuilder.setGender(user.getGender());
			newBuilder.setCountryCode(user.getCountryCode());
			newBuilder.setLanguageCode(user.getLanguageCode());
			newBuilder.setLanguageVariant(user.getLanguageVariant());

			String remoteIPAddress  = currentRequest != null ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
			// Private addresses, and calls with no current request, are recorded as "".
			remoteIPAddress = (remoteIPAddress != null) ? (!IAMUtil.isPrivateIP(remoteIPAddress) ? remoteIPAddress : "") : "";
			newBuilder.setRegistrationIpAddress(remoteIPAddress);

			if(user.hasTimezone()) {
				newBuilder.setTimezone(user.getTimezone());
			}

			newBuilder.setDateOfBirth(user.getDateOfBirth());
			newBuilder.setDateOfJoining(user.getDateOfJoining());
			newBuilder.setAboutMe(user.getAboutMe());
			if (user.hasIdp()) {
				// A SAML idp is not stored on the user. It is only passed as an audit attribute.
				if (user.getIdp() == AccountsConstants.IdentityProvider.SAML.dbValue()) {
					userUri.addAttribute("audit.user.idp", user.getIdp());
				} else {
					newBuilder.setIdp(user.getIdp());
				}
			}
			newBuilder.setSkypeId(user.getSkypeId());
			newBuilder.setAuthType(user.getAuthType());
			newBuilder.addAllUserEmail(validateUserEmail(zoid,user.getUserEmailList()));

			if(user.hasUserExtendedInfo()) {
				AccountsProto.Account.User.UserExtendedInfo extndinfo = user.getUserExtendedInfo();
				AccountsProto.Account.User.UserExtendedInfo.Builder userExtendedInfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder();
				// Only these extended info fields are copied. Any other field of the input is
				// dropped.
				userExtendedInfo.setEmployeeId(extndinfo.getEmployeeId());
				userExtendedInfo.setManagerZuid(extndinfo.getManagerZuid());
				userExtendedInfo.setDesignationId(extndinfo.getDesignationId());
				userExtendedInfo.setDeptId(extndinfo.getDeptId());
				userExtendedInfo.setExpiryTime(extndinfo.getExpiryTime());
				newBuilder.setUserExtendedInfo(userExtendedInfo);
			}

			if(user.hasPassword()) {

				AccountsProto.Account.User.Password password = user.getPassword();
				newBuilder.setPassword( AccountsProto.Account.User.Password.newBuilder().setPassword(password.getPassword()).setIsOneTimePassword(password.getIsOneTimePassword()).build());
			}

			if(user.getAddressList() != null && !user.getAddressList().isEmpty()) {
				newBuilder.addAllAddress(user.getAddressList());
			}

			String referrer = null;

			if (!user.hasReferrer()) {
				//Referrer defaults to the domain of the current service, else the IAM domain
				Service currentService = Util.getCurrentService();
				referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl()) : IAMUtil.getDomain(Util.getIAMURL());
			}
			else {
				referrer = user.getReferrer();
			}
			newBuilder.setReferrer(referrer);
			// An unset UserLocation prints as empty text. A named location must already exist in
			// the org, so a bad location fails before the user is created.
			if(!user.getUserLocation().toString().isEmpty() && Util.ORGAPI.getOrgLocation(IAMUtil.getLong(zoid), user.getUserLocation().getLocationNameApl()) == null) {
				throw new IAMException(IAMException.IAMErrorCode.O108);
			}
			String zuid = RestProtoUtil.POST(userUri, newBuilder.build()).getResourceInstance();
			// From this point the user exists. A later failure leaves PARTIALSUCCESS and the new
			// zuid in the response, rather than FAILURE.
			response.setStatus(IAM2APIResponse.Status.PARTIALSUCCESS);
			response.setId(zuid); // Partial success response
			try{
				if(!user.getUserLocation().toString().isEmpty() && zuid != null) {
					AccountsProto.Account.User.UserLocation location = AccountsProto.Account.User.UserLocation.newBuilder()
							.setLocationNameApl(user.getUserLocation().getLocationNameApl())
							.setZuid(zuid)
							.build();
					// This goes through USERAPI's upsertUserLocation. Its errors are recorded on
					// the response without undoing the user creation.
					Util.USERAPI.upsertUserLocation(zoid, location);
				}
				response.setStatus(IAM2APIResponse.Status.SUCCESS);
			} catch (Exception ex) {
				if(ex instanceof IAMException) {
					response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
				} else {
					response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
				}
				LOGGER.log(Level.WARNING, "User cretaed but not updated userLocation", ex);
			}
		} catch (Exception ex) {
		    response.setStatus(IAM2APIResponse.Status.FAILURE);
		    if(ex instanceof IAMException) {
                response.setIAMErrorCode(((IAMException) ex).getErrorCodeObj());
            } else {
                response.setIAMErrorCode(new IAMException(IAMException.IAMErrorCode.Z101, ex.getMessage()).getErrorCodeObj());
            }
            LOGGER.log(Level.WARNING, "Exception while Creating Users with subresources", ex);
		}
		response.build();
		return response;
	}
}
