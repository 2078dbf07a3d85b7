/*
 * Runs bulk user operations for one account (zaid): resetting passwords, setting password expiry,
 * reading photos, addresses, org locations and password records, checking credentials, and loading
 * users by ZUID. Most methods follow the same steps. They reject input larger than
 * IAMUtil.getIteratorThreshold() with U122, load the users through Util.USERAPI and split them
 * into valid and failed. They then make REST proto calls that use a ZUID IN criteria and return a
 * per-user map, or null when that map is empty. Write methods give U101 to requested ZUIDs that no
 * user came back for, while read methods map ZUIDs without data to null. Several methods remove
 * entries from the list or set the caller passes in.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.BulkUserAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.Password;
import com.adventnet.iam.User;
import com.adventnet.iam.UserOrgLocation;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountURI;
import com.zoho.accounts.Accounts.UserExtendedInfoURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsConstants.PasswordHashFunctions;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.User.UserExtendedInfo;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResource.ZUIDURI;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.AgentResourceProto.ZAID.ZUID;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkUserAPIRestProtoImpl extends Cacheable implements com.adventnet.iam.api.BulkUserInternalAPI {

	private static final Logger LOGGER = Logger.getLogger(BulkUserAPIRestProtoImpl.class.getName());

	/**
	 * Resets the password for the users.
	 *
	 * @param zaid         zaid of the users.
	 * @param userMap      Map of ZUID and Their Passwords
	 * @param hashFunction Password Hash Function
	 * @param isOTP        Is Generated Password or not
	 * @return Map of users which failed to reset and the reason for the failure
	 * @throws IAMException if error occurs
	 */
	@Override
	public Map<String, IAMErrorCode> resetPassword(String zaid, Map<String, String> userMap, PasswordHashFunctions hashFunction, boolean isOTP) throws IAMException {

		// A null or empty map returns null, which is the same value returned when every reset
		// succeeds.
		if (userMap != null && !userMap.isEmpty()) {

			// An oversized batch is rejected as a whole with U122 before any user is loaded or
			// changed.
			if (userMap.size() > IAMUtil.getIteratorThreshold()) {
				throw new IAMException(IAMErrorCode.U122);
			}

			// The key copy works as a to-do list: each ZUID the lookup returns is removed after it
			// is handled, so only ZUIDs without a user are left for U101.
			ArrayList<String> zuids = new ArrayList<String>(userMap.keySet());
			if (zuids != null && !zuids.isEmpty()) {
				List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);

				Map<String, IAMErrorCode> failedUsers = new HashMap<String, IAMErrorCode>();

				if (users != null && !users.isEmpty()) {
					for (User user : users) {
						String zuid = user.getZuid();
						// Each user gets its own try block, so one failed check or reset is
						// recorded and the loop moves on to the next user.
						try {
							String newPassword = userMap.get(zuid);

							// A missing or invalid password for a returned user is reported as
							// U110 instead of being sent on.
							if (!Util.isValid(newPassword)) {
								throw new IAMException(IAMErrorCode.U110);
							}

							// The checks run in order and the first match wins; for example, a
							// closed user of another account reports U145, not JR105. Status 5 is
							// treated the same as closed.
							if (user.isClosed() || 5 == user.getUserStatus()) {
								throw new IAMException(IAMErrorCode.U145);
							}

							if (0 == user.getUserStatus()) {
								throw new IAMException(IAMErrorCode.U120);
							}

							if (!zaid.equals(user.getZaid())) {
								throw new IAMException(IAMErrorCode.JR105);
							}
							// The reset itself is delegated. A configuration flag decides whether
							// auth tokens are deleted, and a null hashFunction is passed on as a
							// null hash name.
							UserAPIRestProtoImpl.resetPassword(user, newPassword, AccountsConfiguration.DELETE_USERAUTHTOKEN_RESETPASSWORDBYADMIN.toBooleanValue(), hashFunction != null ? hashFunction.getHashFunction() : null, isOTP);
						} catch (IAMException ex) {
							failedUsers.put(zuid, ex.getErrorCodeObj());
						}
						// This removal sits outside the try, so both successful and failed users
						// leave the to-do list.
						zuids.remove(zuid);
					}
				}

				// Example: the map holds A, B and C, and the lookup returns A and B; A resets and
				// B has no valid password, so the result is {B=U110, C=U101}.
				if (!zuids.isEmpty()) {
					for (String zuid : zuids) {
						failedUsers.put(zuid, IAMErrorCode.U101);
					}
				}
				// A null return means every requested user was reset.
				return failedUsers.isEmpty() ? null : failedUsers;
			}
		}
		return null;
	}

	/**
	 * This method update password expiry days for list of users Ex: A Org has 20
	 * users by providing expiryDays as 30, password expires for all those 20 users,
	 * those users need reset password to login.
	 *
	 * @param zaid       zaid of the users.
	 * @param zuids      list of zuid of a Org
	 * @param expiryDays number of days Passowrd will expire
	 * @return returns Map of users and its error code.
	 * @throws IAMException thrown when an error occurs
	 */
	@Override
	public Map<String, IAMErrorCode> updateUserExpiryDays(String zaid, List<String> zuids, int expiryDays) throws IAMException {
		// Null or empty input returns null, the same value returned when nothing fails.
		if (zuids == null || zuids.size() <= 0) {
			return null;
		}
		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		// The loaded users are checked in the order closed or status 5, then status 0, then a
		// different account; the first match decides the error code.
		List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
		List<String> validZuids = new ArrayList<String>();
		Map<String, IAMErrorCode> failedUsers = new HashMap<String, IAMException.IAMErrorCode>();

		if (users != null) {
			for (User user : users) {
				if (user.isClosed() || 5 == user.getUserStatus()) {
					failedUsers.put(user.getZuid(), IAMErrorCode.U145);
					// Failed ZUIDs are removed from the caller's list so that, after removeAll
					// below, it holds only ZUIDs no user was returned for.
					zuids.remove(user.getZuid());
				} else if (0 == user.getUserStatus()) {
					failedUsers.put(user.getZuid(), IAMErrorCode.U120);
					zuids.remove(user.getZuid());
				} else if (!zaid.equals(user.getZaid())) {
					failedUsers.put(user.getZuid(), IAMErrorCode.JR105);
					zuids.remove(user.getZuid());
				} else {
					validZuids.add(user.getZuid());
				}
			}
		}
		// After this the caller's list holds only the unknown ZUIDs, which receive U101 at the
		// end.
		zuids.removeAll(validZuids);
		
		// Process in batches of 50; clearing the sub list removes the batch from validZuids
		while(!validZuids.isEmpty()){
			// subList is a view of the first 50 valid ZUIDs at most; for example, 120 valid users
			// run as batches of 50, 50 and 20. Removals and clear on the view change validZuids
			// itself.
			List<String> zuidList = validZuids.subList(0, validZuids.size() >= 50 ? 50 : validZuids.size());
			try {
				// A single URI with a ZUID IN criteria covers the whole batch and serves both the
				// bulk PUT and the reset case.
				UserExtendedInfoURI expiryURI = Accounts.getUserExtendedInfoURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuidList.toArray())).build();
				// For a positive value the expiry is an absolute time: now plus the days in
				// milliseconds; for example, 30 days adds 2,592,000,000 ms.
				if (expiryDays > 0) {
					long expiryInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis((long) expiryDays);
					UserExtendedInfo userExtendedInfo = UserExtendedInfo.newBuilder().setExpiryTime(expiryInMillis).build();
					try {
						// The PUT updates existing extended-info records. Each updated message
						// names its user, and that ZUID is removed from the batch so it is not
						// posted again.
						expiryURI.addAttribute("subresource.update", "true");
						RestProtoUtil.PUT(expiryURI, userExtendedInfo);
						List<Message> resultList = expiryURI.getUpdatedMessages(false);
						if (!(resultList == null || resultList.isEmpty())) {
							for (Message result : resultList) {
								zuidList.remove(((UserExtendedInfo) result).getParent().getZuid());
							}
						}
					} catch (IAMException ex) {
						// A failed PUT is only logged, so the whole batch falls through to the
						// per-user POST below.
						LOGGER.log(Level.INFO, "Resource not Found, So posting the data", ex);
					}
					// Users still in the batch had no record updated, so each one gets its own
					// POST, and an error there is recorded for that user alone.
					if (!zuidList.isEmpty()) {
						for (String zuid : zuidList) {
							try {
								RestProtoUtil.POST(Accounts.getUserExtendedInfoURI(zaid, zuid), userExtendedInfo);
							} catch (IAMException ex) {
								LOGGER.log(Level.SEVERE, "Exception occured for user : {0}   exception {1}", new Object[] { zuid, ex });
								failedUsers.put(zuid, ex.getErrorCodeObj());
							}
						}
					}

				} else {
					// Zero or a negative value sends one PUT that sets the expiry to -1 for the
					// whole batch, with no POST fallback.
					RestProtoUtil.PUT(expiryURI, UserExtendedInfo.newBuilder().setExpiryTime(-1).build());
				}
			} catch (IAMException ex) {
				// An error outside the inner handlers marks every ZUID still in the batch with
				// that error code, unless expiryDays is -1, in which case nothing is recorded.
				if (expiryDays != -1) {
					if (zuidList != null && !zuidList.isEmpty()) {
						for (String zuid : zuidList) {
							failedUsers.put(zuid, ex.getErrorCodeObj());

						}
					}
				}
			}
			// Clearing the view removes this batch from validZuids; without it the while loop
			// would process the same first batch forever.
			zuidList.clear();
		}

		if (!zuids.isEmpty()) {
			for (String zuid : zuids) {
				failedUsers.put(zuid, IAMErrorCode.U101);
			}
		}

		return failedUsers.isEmpty() ? null : failedUsers;
	}

	/**
	 * This method update password expiry days for list of users Ex: A Org has 20
	 * users by providing expiryDays as 30, password expires for all those 20 users,
	 * those users need reset password to login.
	 *
	 * @param zaid          zaid of the users.
	 * @param userExpiryMap Map of zuid and Expiry days (expiry days for a User).
	 * @return returns Map of users and its error code.
	 * @throws IAMException thrown when an error occurs
	 */
	@Override
	public Map<String, IAMErrorCode> updateUserExpiryDays(String zaid, Map<String, Long> userExpiryMap) throws IAMException {
		// Null or empty input returns null, which is also the result when every update succeeds.
		if (userExpiryMap != null && !userExpiryMap.isEmpty()) {

			if (userExpiryMap.size() > IAMUtil.getIteratorThreshold()) {
				throw new IAMException(IAMErrorCode.U122);
			}
			ArrayList<String> zuids = new ArrayList<String>(userExpiryMap.keySet());
			if (zuids != null && !zuids.isEmpty()) {
				Map<String, IAMErrorCode> failedUsers = new HashMap<String, IAMErrorCode>();
				// Users are loaded by the map's keys, and each is checked in the same order as in
				// resetPassword before its update.
				List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);

				if (users != null && !users.isEmpty()) {
					for (User user : users) {
						String zuid = user.getZuid();
						try {
							if (user.isClosed() || 5 == user.getUserStatus()) {
								throw new IAMException(IAMErrorCode.U145);
							}

							if (0 == user.getUserStatus()) {
								throw new IAMException(IAMErrorCode.U120);
							}

							if (!zaid.equals(user.getZaid())) {
								throw new IAMException(IAMErrorCode.JR105);
							}

							// Unlike the list overload, each user is updated by its own call with
							// its own value, converted from Long to int through VO.getIntValue.
							Util.USERAPI.updateUserExpiryDays(zuid, VO.getIntValue(userExpiryMap.get(zuid)));
						} catch (IAMException ex) {
							failedUsers.put(zuid, ex.getErrorCodeObj());
						}
						// Users are removed whether they failed or not, so the remaining keys are
						// exactly those without a returned user.
						zuids.remove(zuid);
					}
				}

				// Requested ZUIDs that no user came back for are reported as U101.
				if (!zuids.isEmpty()) {
					for (String zuid : zuids) {
						failedUsers.put(zuid, IAMErrorCode.U101);
					}
				}
				return failedUsers.isEmpty() ? null : failedUsers;
			}
		}
		return null;
	}

	public Map<String, UserPhoto> _getIsUserPhotoExists(final String zaid, final List<String> zuids) throws IAMException {
		// This variant always throws; the working lookup is getUserPhotoExists, which both V1
		// variants call.
		throw new UnsupportedOperationException("operation is not Supported here.");
	}

	/**
	 * Keys are the ZUIDs of same-account users; the value is the converted photo, or null when
	 * none was found or the fetch failed. Null comes back only for empty input or when no valid
	 * user exists.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, UserPhoto> getUserPhotoExists(final String zaid, final List<String> zuids) throws IAMException {
		if (zuids == null || zuids.isEmpty()) {
			return null;
		}

		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		// getUsers has already removed other-account ZUIDs from the caller's list; removing the
		// valid ones leaves only ZUIDs with no user.
		final List<String> validZuids = getUsers(zaid, zuids);
		zuids.removeAll(validZuids);

		Map<String, UserPhoto> map = new HashMap<String, UserPhoto>();
		if (!validZuids.isEmpty()) {
			try {
				// One GET with a ZUID IN criteria fetches the photos of all valid users together.
				AccountsProto.Account.User.UserPhoto[] userPhotos = (AccountsProto.Account.User.UserPhoto[]) RestProtoUtil.getAllMessages(Accounts.getUserPhotoURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
				if (userPhotos != null) {
					for (AccountsProto.Account.User.UserPhoto photo : userPhotos) {
						UserPhoto userPhoto = ProtoToZliteUtil.toUserPhoto(photo);
						// When the bean cache is on, the raw proto is kept in the photo's data
						// under USER_PHOTO next to the converted fields.
						if (BeanProxy.isCacheEnabled()) {
							userPhoto.getData().put("USER_PHOTO", photo);
						}
						map.put(photo.getParent().getZuid(), userPhoto);
						// Users with a photo leave validZuids, so those still in it are mapped to
						// null below.
						validZuids.remove(photo.getParent().getZuid());
					}
				}
			} catch (IAMException e) {
				// A fetch error is logged and not thrown, and every user not yet matched is mapped
				// to null.
				if (!validZuids.isEmpty()) {
					LOGGER.log(Level.WARNING, "Exception occured while retrieving user Photo for zuid :: {0}, error :: {1}", new Object[] { validZuids, e.getErrorCode() });
				}
			}
		}
		if (!validZuids.isEmpty()) {
			for (String zuid : validZuids) {
				map.put(zuid, null);
			}
		}
		return map.isEmpty() ? null : map;

	}

	public Map<String, UserPhoto> _getIsUserPhotoExistsV1(String zaid, List<String> zuids) throws IAMException {
		return getUserPhotoExists(zaid, zuids);
	}

	public Map<String, UserPhoto> getUserPhotoExistsV1(String zaid, List<String> zuids) throws IAMException {
		return getUserPhotoExists(zaid, zuids);
	}

	public Map<String, Address> _getUserWorkAddress(String zoid, HashSet<String> zuids) throws IAMException {
		return getUserWorkAddress(zoid, zuids);
	}

	/**
	 * The WORK address of each user of the org that has one; null when none has.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Address> getUserWorkAddress(String zoid, HashSet<String> zuids) throws IAMException {
		// This overload works on a copy of the set, so the caller's set is unchanged. Fetch errors
		// propagate, and users without a WORK address are left out rather than mapped to null.
		if (zuids == null || zuids.isEmpty()) {
			return null;
		}
		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		List<String> validZuids = getUsers(zoid, new ArrayList<String>(zuids));
		Map<String, Address> map = new HashMap<String, Address>();
		if (!validZuids.isEmpty()) {
			// One GET fetches the WORK-type addresses of all valid users.
			AccountsProto.Account.User.Address[] userAddress = (AccountsProto.Account.User.Address[]) RestProtoUtil.getAllMessages(Accounts.getAddressURI(zoid, "_@DOUBLE_SLASH@", Integer.valueOf(AddressType.WORK.getIntType())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
			if (userAddress != null) {
				for (AccountsProto.Account.User.Address address : userAddress) {
					map.put(address.getParent().getZuid(), ProtoToZliteUtil.toAddress(address));
				}
			}
		}
		return map.isEmpty() ? null : map;
	}

	public Map<String, UserOrgLocation> _getUserOrgLocation(String zoid, HashSet<String> zuids) throws IAMException {
		return getUserOrgLocation(zoid, zuids);
	}

	/**
	 * The org location each user of the org is placed at (UserLocation, matched to the org's
	 * Location by its name); null when none is placed.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, UserOrgLocation> getUserOrgLocation(String zoid, HashSet<String> zuids) throws IAMException {
		// Null or empty input returns null. Errors from either fetch propagate to the caller.
		if (zuids == null || zuids.isEmpty()) {
			return null;
		}
		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		List<String> validZuids = getUsers(zoid, new ArrayList<String>(zuids));
		Map<String, UserOrgLocation> map = new HashMap<String, UserOrgLocation>();
		if (!validZuids.isEmpty()) {
			// First fetch: each valid user's location entry, which names a location of the
			// account.
			AccountsProto.Account.User.UserLocation[] usrLoc = (AccountsProto.Account.User.UserLocation[]) RestProtoUtil.getAllMessages(Accounts.getUserLocationURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
			if (usrLoc != null && usrLoc.length > 0) {
				Map<String, String> userLocMap = new HashMap<String, String>();
				for (AccountsProto.Account.User.UserLocation location : usrLoc) {
					// Each ZUID maps to a location name; the names then form the IN criteria for
					// the second fetch.
					userLocMap.put(location.getZuid(), location.getLocationNameApl());
				}
				AccountsProto.Account.Location[] loc = (AccountsProto.Account.Location[]) RestProtoUtil.getAllMessages(Accounts.getLocationURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL, Criteria.Comparator.IN, userLocMap.values().toArray())).build());
				if (loc != null) {
					Map<String, AccountsProto.Account.Location> locMap = new HashMap<String, AccountsProto.Account.Location>();
					for (AccountsProto.Account.Location location : loc) {
						// Locations are keyed by the same name field the user entries carry, so
						// each user can be joined to its location.
						locMap.put(location.getLocationNameApl(), location);
					}
					for (Entry<String, String> userLocation : userLocMap.entrySet()) {
						AccountsProto.Account.Location location = locMap.get(userLocation.getValue());
						if (location != null) {
							// The org location's data is copied before ZUID is added, so the
							// converted OrgLocation is left unchanged. Users whose name matches no
							// location are left out of the map.
							Map<String, Object> data = new HashMap<String, Object>(ProtoToZliteUtil.toOrgLocation(IAMUtil.getLong(zoid), location).getData());
							data.put("ZUID", userLocation.getKey());
							map.put(userLocation.getKey(), new UserOrgLocation(data));
						}
					}
				}
			}
		}
		return map.isEmpty() ? null : map;
	}

	public Map<String, Address> _getUserAddress(final String zaid, final List<String> zuids) throws IAMException {
		throw new UnsupportedOperationException("operation is not Supported here.");
	}

	/**
	 * Fetches HOME-type addresses. Users whose fetch failed or who have no address are mapped to
	 * null, and unknown ZUIDs stay in the caller's list.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Address> getUserAddress(final String zaid, final List<String> zuids) throws IAMException {
		if (zuids == null || zuids.isEmpty()) {
			return null;
		}

		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		final List<String> validZuids = getUsers(zaid, zuids);
		zuids.removeAll(validZuids);

		Map<String, Address> map = new HashMap<String, Address>();
		try {
			if (!validZuids.isEmpty()) {
				AccountsProto.Account.User.Address[] userAddress = (AccountsProto.Account.User.Address[]) RestProtoUtil.getAllMessages(Accounts.getAddressURI(zaid, "_@DOUBLE_SLASH@", Integer.valueOf(AddressType.HOME.getIntType())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
				if (userAddress != null) {
					for (AccountsProto.Account.User.Address address : userAddress) {
						map.put(address.getParent().getZuid(), ProtoToZliteUtil.toAddress(address));
						validZuids.remove(address.getParent().getZuid());
					}
				}
			}
		} catch (IAMException e) {
			// The error is logged with the ZUIDs still unmatched, and those users get null entries
			// below.
			if (!validZuids.isEmpty()) {
				LOGGER.log(Level.WARNING, "Exception occured while retrieving user address for zuid :: {0}, error :: {1}", new Object[] { validZuids, e.getErrorCode() });
			}
		}
		if (!validZuids.isEmpty()) {
			for (String zuid : validZuids) {
				map.put(zuid, null);
			}
		}
		return map.isEmpty() ? null : map;

	}

	public Map<String, OrgLocation> _getUserWorkAddress(final String zaid, final List<String> zuids) throws IAMException {
		throw new UnsupportedOperationException("operation is not Supported here.");
	}

	/**
	 * The result is the org location of each user's assigned location when there is one, with the
	 * WORK address converted to an OrgLocation as a fallback, and null otherwise.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, OrgLocation> getUserWorkAddress(String zaid, final List<String> zuids) throws IAMException {
		if (zuids == null || zuids.isEmpty()) {
			return null;
		}

		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		final List<String> validZuids = getUsers(zaid, zuids);

		Map<String, OrgLocation> map = new HashMap<String, OrgLocation>();
		zuids.removeAll(validZuids);

		// Accounts listed in WORK_ADDRESS_ONLY_SUPPORTED_ZOIDS skip the location lookup and go
		// straight to the work-address fallback.
		if(!validZuids.isEmpty() && !AccountsConfiguration.WORK_ADDRESS_ONLY_SUPPORTED_ZOIDS.checkCommaSpearatedList(zaid, false)) {
			try {
				AccountsProto.Account.User.UserLocation[] usrLoc = (AccountsProto.Account.User.UserLocation[]) RestProtoUtil.getAllMessages(Accounts.getUserLocationURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new  Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
				if(usrLoc != null && usrLoc.length > 0) {
					Map<String, String> userLocMap = new HashMap<String, String>();
					for(AccountsProto.Account.User.UserLocation location : usrLoc ) {
						userLocMap.put(location.getZuid(), location.getLocationNameApl());
					}
					if(userLocMap != null && !userLocMap.isEmpty()) {
						AccountsProto.Account.Location[] loc = (AccountsProto.Account.Location[]) RestProtoUtil.getAllMessages(Accounts.getLocationURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.LOCATION.LOCATION_NAME_APL, Criteria.Comparator.IN, userLocMap.values().toArray())).build());
						if(loc != null) {
							Map<String, AccountsProto.Account.Location> locMap = new HashMap<String, AccountsProto.Account.Location>();
							for (AccountsProto.Account.Location location : loc) {
								// This map is keyed by getLocationName, while the query above
								// matched on the location name field the user entries carry.
								locMap.put(location.getLocationName(), location);
							}
							for (Entry<String, String> userLocation: userLocMap.entrySet()) {
								// A user whose location name finds no entry is mapped to null and
								// still removed from validZuids, so that user is not tried in the
								// work-address fallback.
								OrgLocation location= locMap.containsKey(userLocation.getValue()) ? ProtoToZliteUtil.toOrgLocation(IAMUtil.getLong(zaid), locMap.get(userLocation.getValue())):null;
								map.put(userLocation.getKey(), location);
								validZuids.remove(userLocation.getKey());
							}
						}
					}
				}
			}catch(IAMException e) {
				// A failure here leaves the unmatched users in validZuids, so they still go
				// through the work-address fallback.
				if (!validZuids.isEmpty()) {
					LOGGER.log(Level.WARNING, "Exception occured while retrieving user work address for zuid :: {0}, error :: {1}", new Object[] { validZuids, e.getErrorCode() });
				}
			}
		}
		// Users without an org location fall back to their work address
		if (!validZuids.isEmpty()) {
			// Only users without a location result reach this query, and each WORK address found
			// is converted into an OrgLocation for the account.
			try {
				AccountsProto.Account.User.Address[] userAddress = (AccountsProto.Account.User.Address[]) RestProtoUtil.getAllMessages(Accounts.getAddressURI(zaid, "_@DOUBLE_SLASH@", Integer.valueOf(AddressType.WORK.getIntType())).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
				if (userAddress != null && userAddress.length > 0) {
					for (AccountsProto.Account.User.Address address : userAddress) {
						map.put(address.getParent().getZuid(), ProtoToZliteUtil.toOrgLocation(IAMUtil.getLong(zaid), address));
						validZuids.remove(address.getParent().getZuid());
					}
				}
			} catch (IAMException e) {
				if (!validZuids.isEmpty()) {
					LOGGER.log(Level.WARNING, "Exception occured while retrieving user work address for zuid :: {0}, error :: {1}", new Object[] { validZuids, e.getErrorCode() });
				}
			}
		}
		// Users found by neither lookup are mapped to null.
		if (!validZuids.isEmpty()) {
			for (String zuid : validZuids) {
				map.put(zuid, null);
			}
		}
		return map.isEmpty() ? null : map;
	}

	/**
	 * An invalid zaid returns null, just like an empty list.
	 */
	public Map<String, Password> getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException {
		if(!IAMUtil.isValid(zaid) || zuids == null || zuids.isEmpty()) {
			return null;
		}

		if (zuids.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}

		// After this the caller's list holds only ZUIDs that matched no user.
		final List<String> validZuids = getUsers(zaid, zuids);
		zuids.removeAll(validZuids);

		Map<String, Password> allPasswordsInfo = new HashMap<String, Password>();
		if (!validZuids.isEmpty()) {
			try {
				AccountsProto.Account.User.Password[] passwords = (AccountsProto.Account.User.Password[]) RestProtoUtil.getAllMessages(Accounts.getPasswordURI(zaid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, validZuids.toArray())).build());
				if (passwords != null && passwords.length >0) {
					for (AccountsProto.Account.User.Password password : passwords) {
						allPasswordsInfo.put(password.getParent().getZuid(), ProtoToZliteUtil.toPassword(password));
						validZuids.remove(password.getParent().getZuid());
					}
				}
			} catch (IAMException e) {
				// Unlike the other readers, a failed fetch clears validZuids, so unmatched users
				// are left out of the result rather than mapped to null.
				if (!validZuids.isEmpty()) {
					LOGGER.log(Level.INFO, "Exception occured while retreiving password for zuids :: {0}, error :: {1}", new Object[] { validZuids, e.getErrorCode() });
					validZuids.clear();
				}
			}
		}
		// Users whose password record was not returned are mapped to null.
		if (!validZuids.isEmpty()) {
			for (String zuid : validZuids) {
				allPasswordsInfo.put(zuid, null);
			}
		}
		return allPasswordsInfo.isEmpty() ? null : allPasswordsInfo;
	}


	public Map<String, Password> _getAllPasswordsInfo(String zaid, List<String> zuids) throws IAMException {
		throw new UnsupportedOperationException("operation is not Supported here.");
	}
	
	/**
	 * Returns the ZUIDs of loaded users whose account equals zaid and removes other-account ZUIDs
	 * from the caller's list. Callers then remove the returned ZUIDs, leaving only those without a
	 * user.
	 */
	private static List<String> getUsers(String zaid, List<String> zuids) throws IAMException {
		List<User> users = Util.USERAPI.getUsersInternal(zaid, zuids);
		List<String> validZuids = new ArrayList<String>();
		List<String> otherOrgZuids = new ArrayList<String>();
		if (users != null) {
			for (User user : users) {
				if (zaid.equals(user.getZaid())) {
					validZuids.add(user.getZuid());
				} else {
					otherOrgZuids.add(user.getZuid());
				}
			}
		}
		if (!otherOrgZuids.isEmpty()) {
			LOGGER.log(Level.SEVERE, "User {0} belongs to Other org.", new Object[]{otherOrgZuids});
			zuids.removeAll(otherOrgZuids);
		}
		if (!zuids.isEmpty()) {
			LOGGER.log(Level.WARNING, "No Such User {0}", new Object[]{zuids});
		}
		return validZuids;

	}

	/**
	 * Keys are usernames and values are passwords to check. The result maps each failing username
	 * to its error code, and null means all passed.
	 */
	public Map<String, IAMErrorCode> validateUserCredentials(Map<String, String> userMap) throws IAMException {
		if (userMap == null || userMap.isEmpty()) {
			return null;
		}
		// The size limit is checked before the role check, so an oversized request fails with U122
		// even without the role.
		if (userMap.size() > IAMUtil.getIteratorThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		// Only a current user in the SOCOperator IAM role may check credentials; anyone else gets
		// ACL01.
		if (!Util.isUserinIAMRole(IAMUtil.getCurrentUser(), new String[]{"SOCOperator"})) {
			throw new IAMException(IAMErrorCode.ACL01);
		}

		// Each username the lookup returns is removed from this list, and the rest are reported as
		// U101.
		ArrayList<String> usernames = new ArrayList<>(userMap.keySet());
		if (usernames == null || usernames.isEmpty()) {
			return null;
		}
		Map<String, IAMErrorCode> failedUsers = new HashMap<>();
		// Users are looked up by username, and the returned map's keys are matched against the
		// request's usernames.
		VOMap<User> users = Util.USERAPI._getUsersInternal(userMap.keySet().toArray(new String[userMap.size()]));
		if (users != null && !users.isEmpty()) {
			User user = null;
			for (String username : users.keySet()) {
				user = (User) users.get(username);
				IAMErrorCode errorCode = null;
				try {
					// The feature check is made per user's org. A disallowed org gives U143, a
					// wrong password gives U110, and a match gives null, which is not recorded.
					boolean isUserAllowed = Util.isUserAllowedForFeature("enable.user.credential.validation", "user.credential.validation.allowed.org.zoids", "allow.partner.org.for.credential.validation", user.getZoid(), null);
					errorCode = isUserAllowed ? (AuthUtil.verifyPassword(user.getZaid(), user.getZuid(), userMap.get(username)) ? null : IAMErrorCode.U110) : IAMErrorCode.U143;
				} catch (Exception ex) {
					// An IAMException keeps its own code; any other exception is logged against
					// the user's ZUID and reported as Z101.
					if (ex instanceof IAMException) {
						errorCode = ((IAMException) ex).getErrorCodeObj();
					} else {
						LOGGER.log(Level.WARNING, "Exception occured while validating user :: " + user.getZuid(), ex);
						errorCode = IAMErrorCode.Z101;
					}
				}
				if (errorCode != null) {
					failedUsers.put(username, errorCode);
				}
				usernames.remove(username);
			}
		}
		// Usernames the lookup did not return are reported as U101.
		if (!usernames.isEmpty()) {
			for (String username : usernames) {
				failedUsers.put(username, IAMErrorCode.U101);
			}
		}
		return failedUsers.isEmpty() ? null : failedUsers;
	}

	/**
	 * Get {@link User}s that match the given list of zuids.
	 *
	 * @param zuids zuids of the users
	 * @return map of zuid to {@link User}
	 * @throws IAMException if an error occurs
	 */
	@Override
	public Map<String, User> getUsers(HashSet<String> zuids) throws IAMException {
		// An invalid collection returns null, and this limit is Util.getUsersThreshold() rather
		// than the iterator threshold used elsewhere.
		if (!IAMUtil.isValidCollection(zuids)) {
			return null;
		}
		if (zuids.size() > Util.getUsersThreshold()) {
			throw new IAMException(IAMErrorCode.U122);
		}
		// Invalid ZIDs are removed from the caller's set through the iterator, since removing
		// through the set during iteration would throw ConcurrentModificationException.
		Iterator<String> zuidsIterator = zuids.iterator();
		String zuid;
		while (zuidsIterator.hasNext()) {
			zuid = zuidsIterator.next();
			if (!IAMUtil.isValidZid(zuid)) {
				zuidsIterator.remove();
			}
		}
		return _getUsers(zuids);
	}

	/**
	 * Loads users whose accounts are not known in advance: it first resolves each ZUID's account,
	 * then makes one account GET per account.
	 */
	public Map<String, User> _getUsers(HashSet<String> zuids) throws IAMException {
		if (IAMUtil.isValidCollection(zuids)) {
			// The ZUID resource lookup supplies the owning account of each ZUID; if nothing is
			// found, null is returned.
			ZUIDURI zuidURI = AgentResource.getZUIDURI("_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(AgentResource.RESOURCE.ZUID.ZUID, Criteria.Comparator.IN, zuids)).build();
			ZUID[] zuidObj = (ZUID[]) RestProtoUtil.getAllMessages(zuidURI);
			if (!IAMUtil.isValidArray(zuidObj)) {
				return null;
			}
			// Group the zuids by their account
			HashMap<String, List<String>> zuidObjMap = new HashMap<String, List<String>>(zuidObj.length);
			// Example: Z1 and Z2 in account A1 and Z3 in A2 give {A1=[Z1,Z2], A2=[Z3]}, which
			// means two account GETs.
			List<String> zuidList;
			for (ZUID zuid : zuidObj) {
				zuidList = zuidObjMap.get(zuid.getZaid());
				if (zuidList == null) {
					zuidList = new ArrayList<String>();
					zuidObjMap.put(zuid.getZaid(), zuidList);
				}
				zuidList.add(zuid.getZuid());
			}
			Criteria zuidCri = null;
			Criteria statusCri = null;
			zuidList = null;
			Map<String, User> protoToUsers = null;
			String zaid = null;
			AccountURI accUri = null;
			Map<String, User> usersToReturn = new HashMap<String, User>(zuidObj.length);
			for (Entry<String, List<String>> userList : zuidObjMap.entrySet()) {
				zuidList = userList.getValue();
				zaid = userList.getKey();
				zuidCri = new Criteria(Accounts.RESOURCE.USER.ZUID, Criteria.Comparator.IN, zuidList);
				// Users with status 4 are excluded by the query, so they never appear in the
				// result.
				statusCri = new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, Integer.valueOf(4));
				// The account URI carries the user sub-resources and the combined ZUID and status
				// criteria, so one GET returns the users of that account.
				accUri = ProtoToZliteUtil.addUserSubResourcesAndCriteriaWithAccountURI(Accounts.getAccountURI(zaid), null, zuidCri.and(statusCri));
				try {
					protoToUsers = ProtoToZliteUtil.toUsers(accUri.GET());
					if (IAMUtil.isValidMap(protoToUsers)) {
						usersToReturn.putAll(protoToUsers);
					}
				} catch (ResourceException e) {
					// A ResourceException for any account stops the whole call with Z101, and
					// users already collected from other accounts are dropped.
					LOGGER.log(Level.WARNING, "Exception while fetching Users from DB", e);
					throw new IAMException(IAMErrorCode.Z101);
				}
			}
			// Null comes back when no account returned a matching user.
			return usersToReturn.isEmpty() ? null : usersToReturn;
		}
		return null;
	}

}
