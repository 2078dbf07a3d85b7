package com.zoho.iam2.rest;
import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.internal.GroupUtil;
import com.zoho.accounts.internal.util.CloseAccountInfo;
import com.zoho.accounts.internal.util.CloseAccountInternalUtil;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.accounts.internal.util.UserDeviceUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
	{
		private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
		public static boolean validateEmailDomain(long zoid, String newEmailId) throws IAMException {
			if(zoid > 0 && IAMUtil.isValidEmailId(newEmailId))
				{
					String emailDomain = Util.getEmailDoamin(newEmailId);
					OrgDomain domain = Util.ORGAPI.getOrgDomain(emailDomain);
					OrgPolicy orgPolicy = null;
					Org org = null;
					return domain != null && domain.isVerified() && (domain.getZOID() == zoid || (org = Util.ORGAPI.getOrg(zoid)) != null && domain.getZOID() == org.getParentZAID() && (orgPolicy = Util.ORGAPI.getOrgPolicy(domain.getZOID())) != null && orgPolicy.isOrgDomainAllowedToChild());
				}
			else
				{
					return false;
				}
		}

		private static List<AccountsProto.Account.User.UserEmail> validateUserEmail(String zoid, List<AccountsProto.Account.User.UserEmail> userEmails) throws IAMException
			{
				List<AccountsProto.Account.User.UserEmail> result = new ArrayList<>();
				for(AccountsProto.Account.User.UserEmail ue : userEmails)
					{
						if(!IAMUtil.isValidEmailId(ue.getEmailId()))
							{
								throw new IAMException(IAMErrorCode.U104);
							}
						if(ue.getIsVerified())
							{
								ue = ue.toBuilder().setIsVerified(validateEmailDomain(IAMUtil.getLong(zoid), ue.getEmailId())).build();
							}
						result.add(ue);
					}
				return result;
			}

		@Override
		public boolean deleteUnConfirmedEmailAccount(String emailId) throws IAMException
			{
				try
					{
						if(!IAMUtil.isValidEmailId(emailId))
							{
								throw new IAMException(IAMErrorCode.U104);
							}
						User cuser = IAMUtil.getCurrentUser();
						if(cuser == null)
							{
								throw new IAMException(IAMErrorCode.AA126);
							}
						if(!cuser.isOrgAdmin())
							{
								throw new IAMException(IAMErrorCode.ACL01);
							}
						String[] edomain = emailId.toLowerCase().split("@");
						AccountsProto.Account.Domain domain = Accounts.getDomainURI(Long.valueOf(cuser.getZOID()), edomain[1]).GET();
						if(domain == null)
							{
								throw new IAMException(IAMErrorCode.ODM03);
							}
						if(!domain.getIsVerified())
							{
								throw new IAMException(IAMErrorCode.O135);
							}
						User exuser = Util.USERAPI.getUser(emailId);
						if(exuser == null)
							{
								throw new IAMException(IAMErrorCode.U154);
							}
						if(exuser.isConfirmed())
							{
								throw new IAMException(IAMErrorCode.U153);
							}
						if(exuser.isOrgUser())
							{
								throw new IAMException(IAMErrorCode.U155);
							}
						return Util.USERAPI.deleteUser(exuser.getZuid());
					}
				catch(ResourceException e)
					{
						LOGGER.log(Level.WARNING, "Exception while deleteUnverifiedUserAccount ", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
					}
			}

		public String getUserDCLocation(String emailOrUserName) throws IAMException
			{
				User user = Util.USERAPI.getUser(emailOrUserName);
				if(user != null)
					{
						return DCLUtil.getPresentLocation().getLocation();
					}
				else
					{
						SystemResourceProto.DCLocation dcl = GeoDCHandler.getUserLocation(emailOrUserName);
						if(dcl != null)
							{
								return dcl.getLocation();
							}
					}
				return null;
			}

		public Group getDepartment(String zuid) throws IAMException
			{
				try
					{
						if(!Util.isValid(zuid))
							{
								return null;
							}
						User user = Util.USERAPI.getUserFromZUID(zuid);
						if(user == null)
							{
								throw new IAMException(IAMErrorCode.U101);
							}
						String zaid = user.getZaid();
						AccountsProto.Account.User.UserExtendedInfo uExInfo = Util.USERAPI.getUserExtendedInfo(zuid);
						if(uExInfo != null && uExInfo.hasDeptId())
							{
								return Util.GROUPAPI.getGroup(IAMUtil.getLong(uExInfo.getDeptId()));
							}
						Group group = GroupUtil.getDepartmentMember(zaid, zuid);
						if(group != null)
							{
								AccountsProto.Account.User.UserExtendedInfo ueinfo = AccountsProto.Account.User.UserExtendedInfo.newBuilder().setDeptId(String.valueOf(group.getZGID())).build();
								Accounts.getUserExtendedInfoURI(zaid, zuid).POSTONPUT(ueinfo);
							}
						return group;
					}
				catch(ResourceException ex)
					{
						LOGGER.log(Level.WARNING, "Exception while getDepartment : ", ex);
						throw new IAMException(ex.getErrorCodeObj().getErrorCode(), ex.getMessage());
					}
			}

		public String getDesignationName(String zuid) throws IAMException
			{
				try
					{
						if(!Util.isValid(zuid))
							{
								return null;
							}
						String zaid = Util.USERAPI.getZAIDFromZUID(zuid);
						if(zaid == null)
							{
								throw new IAMException(IAMErrorCode.U101);
							}
						AccountsProto.Account.User.UserExtendedInfo extendedInfo = Util.USERAPI.getUserExtendedInfo(zuid);
						if(extendedInfo == null || !Util.isValid(extendedInfo.getDesignationId()))
							{
								throw new IAMException(IAMErrorCode.U159);
							}
						AccountsProto.Account.Designations designation = Accounts.getDesignationsURI(zaid, extendedInfo.getDesignationId()).GET();
						if(designation == null)
							{
								return null;
							}
						return designation.getDisplayName();
					}
				catch(ResourceException e)
					{
						LOGGER.log(Level.WARNING, "Exception while getDesignation : ", e);
						throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
					}
			}

		/**
		 * <p>
		 * This is not supported here.
		 * </p>
		 */
		public Iterator<User> getUsersIteratorForCloseAccount(CloseAccountUtil.HandlerType handler, String requestid, String zsoidOrZaaid) throws IAMException
			{
				throw new UnsupportedOperationException("VOIterator is not Supported here.");
			}

		public List<User> getUsersForCloseAccount(CloseAccountUtil.HandlerType handler, String requestid, String zsoidOrZaaid, int start, int limit) throws IAMException
			{
				if(!Util.isValid(requestid) || !Util.isValid(zsoidOrZaaid) || handler == null)
					{
						return null;
					}
				if(start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold())
					{
						throw new IAMException(IAMErrorCode.U122);
					}
				try
					{
						CloseAccountInfo caInfo = CloseAccountInfo.loadCAReqInfo(requestid);
						CloseAccountUtil.AccountCloseType cltype = caInfo.getCloseType();
						if("user".equals(cltype.getZIDType()))
							{
								String zuid = caInfo.getZuid();
								List<User> userToClose = new ArrayList<User>();
								User u = Util.USERAPI.getUserFromZUID(zuid);
								userToClose.add(u);
								return userToClose;
							}
						String usersFromCache = null;
						switch(handler)
							{
								case pre_close_members_check:
									usersFromCache = caInfo.getProperty("users_can_be_deleted");
									break;
								case close_members:
								case handle_pre_close_members:
									usersFromCache = caInfo.getProperty("users_to_delete");
									break;
								default:
									break;
							}
						if(!Util.isValid(usersFromCache))
							{
								return null;
							}
						MemCacheKey caSerOrgInfoKey = MemCacheConstants.getCloseAccountServiceOrgsInfo(requestid);
						List<String> caSerOrgInfo = MemCacheUtil.getList(MemCacheConstants.OPTIONAL_POOL, caSerOrgInfoKey);
						if(caSerOrgInfo == null)
							{
								LOGGER.log(Level.WARNING, "ServiceInfo for RequestId {0} and zsoidOrZaaid {1} not found", new Object[] { requestid, zsoidOrZaaid });
								return null;
							}
						int orgTypeInt = -1;
						String endsWithStr = "_" + zsoidOrZaaid;
						for(String serOrgDetail : caSerOrgInfo)
							{
								if(!serOrgDetail.endsWith(endsWithStr))
									{
										continue;
									}
								String orgTypeStr = serOrgDetail.split("_")[0];
								try
									{
										orgTypeInt = Integer.valueOf(orgTypeStr);
									}
								catch(Exception e)
									{
										LOGGER.log(Level.WARNING, "Exception while fetching the OrgType {0} :: {1}", new Object[] { orgTypeStr, e.getMessage() });
										return null;
									}
								break;
							}
						AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(orgTypeInt, false, true, true);
						if(orgType == null)
							{
								LOGGER.log(Level.WARNING, "OrgType {0}  not found for requestId {1} zsoidOrZaaid {2}", new Object[] { orgTypeInt, requestid, zsoidOrZaaid });
								return null;
							}
						int startIndex = 0;
						List<Long> usrs = null;
						List<User> usersToReturn = new ArrayList<User>();
						do
							{
								usrs = MemCacheUtil.getZIDs(usersFromCache, startIndex, limit);
								if(usrs.isEmpty())
									{
										break;
									}
								startIndex += 1000;
								List<User> members = orgType.isServiceOrg() ? CloseAccountInternalUtil.getUsersUnderZsoid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()])) : CloseAccountInternalUtil.getUsersUnderZaaid(orgType.getType(), zsoidOrZaaid, usrs.toArray(new Long[usrs.size()]));
								if(Util.isValidCollection(members))
									{
										usersToReturn.addAll(members);
									}
							} while(usrs != null && usrs.size() >= limit && usersToReturn.size() < start + limit);
						if(usersToReturn.size() >= start)
							{
								int to = usersToReturn.size() >= start + limit ? start + limit : usersToReturn.size();
								return usersToReturn.subList(start, to);
							}
					}
				catch(Exception e)
					{
						LOGGER.log(Level.WARNING, "Exception while getting close account users", e);
						throw e;
					}
				return null;
			}

		public String generateMFARecoveryCode(String zuid) throws IAMException
			{
				if(Util.isValid(zuid))
					{
						try
							{
								User currentUser = IAMUtil.getCurrentUser();
								if(currentUser == null)
									{
										throw new IAMException(IAMErrorCode.AA126);
									}
								User user = Util.USERAPI.getUserFromZUID(zuid);
								if(user == null)
									{
										throw new IAMException(IAMErrorCode.U101);
									}
								else if(!user.isActive())
									{
										throw new IAMException(IAMErrorCode.U120);
									}
								if(Util.isTFAEnabled(user))
									{
										AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = null;
										if(user.isOrgUser())
											{
												mfaPolicy = "true".equals(AccountsConfiguration.ENABLE_ROUTING_POLICY_FLOW.getValue()) ? com.zoho.accounts.internal.util.Util.getConditionalPolicyMFAMode(user) : Util.getUserAuthDomainMFAPolicy(user);
											}
										if(mfaPolicy != null)
											{
												if(mfaPolicy.getRestrictBackup())
													{
														throw new IAMException(IAMErrorCode.TFA108);
													}
											}
									}
								String resourceInstance = RestProtoUtil.POST(Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()).addAttribute("exclude.tfa.enabled.check", "true"), AccountsProto.Account.User.RecoveryCode.newBuilder().build()).getResourceInstance();
								if(resourceInstance != null)
									{
										resourceInstance = CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", resourceInstance, false);
									}
								return resourceInstance;
							}
						catch(Exception e)
							{
								LOGGER.log(Level.WARNING, "Exception while getting backup code for the user", e);
								throw new IAMException(((IAMException) e).getErrorCodeObj().getErrorCode(), e.getMessage());
							}
					}
				return null;
			}

		@Override
		public Map<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>> getUserProperties(String zaid, List<Long> uZuids) throws IAMException
			{
				if(zaid != null && uZuids != null)
					{
						try
							{
								if(uZuids.size() > 300)
									{
										throw new IAMException(IAMErrorCode.U122);
									}
								Map<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>> pMap = new HashMap<Long, List<com.zoho.accounts.AccountsProto.Account.User.Properties>>();
								com.zoho.accounts.Accounts.PropertiesURI puri = Accounts.getPropertiesURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, (Object[]) uZuids.toArray(new Long[uZuids.size()]))).build();
								com.zoho.accounts.AccountsProto.Account.User.Properties[] props = (com.zoho.accounts.AccountsProto.Account.User.Properties[]) RestProtoUtil.getAllMessages(puri);
								if(props == null)
									{
										return null;
									}
								List<com.zoho.accounts.AccountsProto.Account.User.Properties> tempProps = new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties>();
								String zuid = null;
								for(com.zoho.accounts.AccountsProto.Account.User.Properties p : props)
									{
										if(zuid == null || !p.getParent().getZuid().equals(zuid))
											{
												if(zuid != null)
													{
														pMap.put(IAMUtil.getLong(zuid), tempProps);
														tempProps = new ArrayList<com.zoho.accounts.AccountsProto.Account.User.Properties>();
													}
												zuid = p.getParent().getZuid();
											}
										tempProps.add(p);
									}
								pMap.put(IAMUtil.getLong(zuid), tempProps);
								return pMap;
							}
						catch(ResourceException e)
							{
								LOGGER.log(Level.WARNING, "Exception while getting user property", e);
								return null;
							}
					}
				return null;
			}

		public String generateServiceKeyPair(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			User user = Util.getValidatedUser(zuid);
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			String[] keys = Util.generatePrivateKeyAndPublicKey();
			int appID = service.getServiceId();
			label = service.getServiceName() + "_" + label;
			com.zoho.accounts.AccountsProto.Account.User.UserAppKeyStore.Builder builder = AccountsProto.Account.User.UserAppKeyStore.newBuilder().setLabel(label).setPublicKey(keys[0]).setAppId(appID);
			RestProtoUtil.POSTonPUT(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label), builder.build());
			return keys[1];
		}

		public String getServicePublicKey(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			User user = Util.getValidatedUser(zuid);
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			label = service.getServiceName() + "_" + label;
			AccountsProto.Account.User.UserAppKeyStore userAppKeystore = (AccountsProto.Account.User.UserAppKeyStore) RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, label));
			if (IAMUtil.isValid(userAppKeystore)) {
				return userAppKeystore.getPublicKey();
			}
			return null;
		}

		public String getDevicePublicKey(String zuid, String serviceName, String label) throws IAMException {
			if (!IAMUtil.isValid(label)) {
				throw new IAMException(IAMErrorCode.INL001, IAMErrorCode.INL001.getDescription());
			}
			Service service = Util.SERVICEAPI.getService(serviceName);
			if (!IAMUtil.isValid(service)) {
				throw new IAMException(IAMErrorCode.AA117, IAMErrorCode.AA117.getDescription());
			}
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if (!IAMUtil.isValid(user)) {
				throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
			}
			String deviceToken = null;
			try {
				deviceToken = CryptoUtil.EARDecrypt("accounts.ear.secret.label", label, false);
			} catch (Exception e) {
				throw new IAMException(IAMErrorCode.E101, IAMErrorCode.E101.getDescription());
			}
			AccountsProto.Account.User.UserDevice device = (AccountsProto.Account.User.UserDevice) RestProtoUtil.GET(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid(), AccountsUtil.computeAutoPermaLink(deviceToken)));
			if (!IAMUtil.isValid(device)) {
				throw new IAMException(IAMErrorCode.Z221, IAMErrorCode.Z221.getDescription());
			}
			AccountsProto.Account.User.UserAppKeyStore userAppKeystore = (AccountsProto.Account.User.UserAppKeyStore) RestProtoUtil.GET(Accounts.getUserAppKeyStoreURI(user.getZaid(), zuid, device.getDeviceTokenApl()));
			if (IAMUtil.isValid(userAppKeystore)) {
				return userAppKeystore.getPublicKey();
			}
			return null;
		}

		public JSONObject getUserDevices(String zuid) throws IAMException {
			User user = IAMUtil.getCurrentUser();
			JSONObject userDeviceJson = new JSONObject();
			if (IAMUtil.isValid(user) && user.getZuid().equals(zuid)) {
				AccountsProto.Account.User.UserDevice[] userDevices = UserDeviceUtil.getAllUserRegisteredDevice(user, null);

				JSONArray primaryDevices = new JSONArray();
				JSONArray secondaryDevices = new JSONArray();

				if (userDevices != null) {
					for (AccountsProto.Account.User.UserDevice userDevice : userDevices) {
						try {
							if (userDevice.getIsPrimary()) {
								JSONObject primaryDevice = new JSONObject()
										.put("device_name", userDevice.getDeviceName())
										.put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false))
										.put("device_type", userDevice.getDeviceType());
								primaryDevices.put(primaryDevice);
							} else {
								JSONObject secondaryDevice = new JSONObject()
										.put("device_name", userDevice.getDeviceName())
										.put("device_token", CryptoUtil.EAREncrypt("accounts.ear.secret.label", userDevice.getDeviceToken(), false))
										.put("device_type", userDevice.getDeviceType());
								secondaryDevices.put(secondaryDevice);
							}
						} catch (Exception e) {
							throw new IAMException(IAMErrorCode.E100, IAMErrorCode.E100.getDescription());
						}
					}
				}

				if (primaryDevices.length() != 0) {
					userDeviceJson.put("primary", primaryDevices);
				}
				if (secondaryDevices.length() != 0) {
					userDeviceJson.put("secondary", secondaryDevices);
				}
				return userDeviceJson;
			} else {
				throw new IAMException(IAMErrorCode.U101, IAMErrorCode.U101.getDescription());
			}
		}

	}
