package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.User;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * REST/protobuf backed implementation of service org sync and temporary access operations.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

	private static final Logger LOGGER = Logger
			.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

	/**
	 * Removes the sync link between a service org and one member, which is an app account or
	 * another service org. Member-side configuration is updated first, then this org's lookup.
	 * Returns false only when the member has no sync configuration.
	 */
	public boolean removeServiceOrgMemberSync(int orgType, long zsoid, long zid, int zidType) throws IAMException {

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else {
			URI uri = null;
			String newpolVal = null;
			Message message = null;
			// Type 34 is rejected outright with SORG133.
			if (zidType == 34) {
				throw new IAMException(IAMException.IAMErrorCode.SORG133);
			} else if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
				AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
				if(appAccount == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG134);
				} else if(!appAccount.isEnabled()) {
					throw new IAMException(IAMException.IAMErrorCode.SORG135);
				}
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), Long.valueOf(zid), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if (conf != null) {
					newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType,
							String.valueOf(zsoid), true);
					uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
					message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(newpolVal).build();
				}
			} else {
				ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
				if(syncFromSorg == null) {
					throw new IAMException(IAMException.IAMErrorCode.SORG134);
				} else if(!syncFromSorg.isEnabled()) {
					throw new IAMException(IAMException.IAMErrorCode.SORG135);
				}
				// Configuration URIs take the converted org type and the raw zidType together.
				int orgOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
				AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
						AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
								AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
				if (conf != null) {
					newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), orgType,
							String.valueOf(zsoid), true);
					uri = AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
							AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
					message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
							.setConfigValue(newpolVal).build();
				}
			}
			// uri is set only when the member-side configuration exists. Without it the method
			// returns false before the lookup is touched.
			if (uri != null) {
				// An empty result means no service orgs remain, so the configuration is deleted
				// rather than stored empty.
				if (!newpolVal.isEmpty()) {
					RestProtoUtil.POSTonPUT(uri, message);
				} else {
					RestProtoUtil.DELETE(uri);
				}
			}else{
				return false;
			}

			// Second step: remove the member from this org's lookup. It runs only after the member
			// side has been written or deleted.
			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
					AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
			// Reset so that null below means the lookup configuration was absent rather than a
			// leftover member-side value.
			newpolVal = null;
			if (conf != null) {
				newpolVal = CSUtil.getRemovedSorgSyncConfiguration(conf.getConfigValue(), zidType, String.valueOf(zid),
						false);
			}
			if (newpolVal != null) {
				if (!newpolVal.isEmpty()) {
					AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
							.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
							.setConfigValue(newpolVal).build();
					RestProtoUtil.POSTonPUT(
							AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
							,config);
				} else {
					RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
				}
			} else {
				// A missing lookup is only logged; the method still returns true because the
				// member side was already updated.
				LOGGER.log(Level.WARNING, "SORG Lookup data not found {0} - {1}",
						new Object[] { orgType, zsoid });
			}
		}
		return true;
	}

	/**
	 * Removes every member listed in this org's lookup. A missing org throws SORG108 and a missing
	 * lookup throws SORG137. Individual entries that fail are logged, not thrown.
	 */
	public void removeAllServiceOrgMemberSync(int orgType, long zsoid) throws IAMException {

		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}

		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil.GET(
				AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
		if(conf == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG137);
		}
		String parentNewPolVal = conf.getConfigValue();


		// The lookup value is a comma-separated list of "type--id" entries.
		String[] apps = conf.getConfigValue().split(",");
		if (apps != null && apps.length > 0) {
			for (String app : apps) {
				// Each entry must split into exactly two parts, type and id; for example
				// "5--1001,7--2002" yields two entries.
				String[] data = app.split("--");

				if (data.length != 2) {
					LOGGER.log(Level.WARNING, "Sorg Sync Invalid Configuration found for {0} - {1} - {2}",
							new Object[] { orgType, zsoid, app });
				} else {
					try {
						int zidType = Integer.parseInt(data[0]);
						long zid = Long.parseLong(data[1]);
						URI uri = null;
						String newpolVal = null;
						Message message = null;
						
						// For type 34, uri stays null, so the entry is logged and skipped below
						// and its lookup entry is left in place.
						if (zidType == 34) {
							// no configuration to update for this type
							message = null;
						} else if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
							AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(zidType, zid);
							if(appAccount == null) {
								throw new IAMException(IAMException.IAMErrorCode.SORG134);
							} else if(!appAccount.isEnabled()) {
								throw new IAMException(IAMException.IAMErrorCode.SORG135);
							}
							AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration syncconf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
							if (syncconf != null) {
								newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType,
										String.valueOf(zsoid), true);
								uri = Accounts.getAppAccountConfigurationURI(appAccount.getZaid(), appAccount.getZaaid(), Integer.valueOf(zidType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
								message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()).setConfigValue(newpolVal).build();
							}
						} else {
							ServiceOrg syncFromSorg = Util.serviceOrgAPI.getServiceOrg(zidType, zid);
							if(syncFromSorg == null) {
								throw new IAMException(IAMException.IAMErrorCode.SORG134);
							} else if(!syncFromSorg.isEnabled()) {
								throw new IAMException(IAMException.IAMErrorCode.SORG135);
							}
							int pOrgType = ServiceOrgUtil.getconvertedOrgType(zidType);
							AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration syncconf = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration) RestProtoUtil
									.GET(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(pOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
											AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName()));
							if (syncconf != null) {
								newpolVal = CSUtil.getRemovedSorgSyncConfiguration(syncconf.getConfigValue(), orgType,
										String.valueOf(zsoid), true);
								uri = AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(pOrgType), Long.valueOf(zid), Integer.valueOf(zidType),
										AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName());
								message = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
										.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_SERVICEORG_ID.getConfigName())
										.setConfigValue(newpolVal).build();
							}
						}
						if (uri != null) {
							if (!newpolVal.isEmpty()) {
								RestProtoUtil.POSTonPUT(uri, message);
							} else {
								RestProtoUtil.DELETE(uri);
							}
						}else{
							LOGGER.log(Level.WARNING,
									"Invalid Sync Configuration found but not data for {0} - {1} - {2}",
									new Object[] { orgType, zsoid, app });
							continue;
						}
						// parentNewPolVal accumulates across iterations, so each write of the
						// lookup also carries the removals made for earlier entries. The lookup is
						// rewritten after every entry, so removals made before a later failure
						// stay stored.
						parentNewPolVal = CSUtil.getRemovedSorgSyncConfiguration(parentNewPolVal, zidType,
								String.valueOf(zid), false);
						if (parentNewPolVal != null) {
							if (!parentNewPolVal.isEmpty()) {
								AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration config = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder()
										.setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
										.setConfigValue(parentNewPolVal).build();
								RestProtoUtil.POSTonPUT(
										AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName())
										,config);
							} else {
								RestProtoUtil.DELETE(AccountsInternal.getServiceOrgConfigurationURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid), Integer.valueOf(orgType), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_LOOKUP.getConfigName()));
							}
						} else {
							LOGGER.log(Level.INFO,
									"Sorg Sync Invalid Parent Configuration found for {0} - {1} while processing {2}",
									new Object[] { orgType, zsoid, app });
						}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,
								"Exception while processing sorg sync removal for {0} - {1} - {2} - {3}",
								new Object[] { orgType, zsoid, app, e });
					}
				}
			}
		} else {
			LOGGER.log(Level.WARNING, "Sorg Sync Configuration found but not data for {0} - {1}",
					new Object[] { orgType, zsoid });
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		}
	}

	/**
	 * A null org throws SORG108 and a disabled org throws SORG111. Callers rely on this before
	 * reading members.
	 */
	public static void validateServiceOrgStatus(ServiceOrg sorg) throws IAMException {
		if (sorg == null) {
			throw new IAMException(IAMException.IAMErrorCode.SORG108);
		} else if (!sorg.isEnabled()) {
			throw new IAMException(IAMException.IAMErrorCode.SORG111);
		} 
	}

	private static boolean syncMembers(Message[] users, int orgType, long zsoid, int zidType, long zid)
			throws IAMException {
		try {
			if (AccountsConstants.OrgType.isAppAccountType(zidType)) {
				CSUtil.addAccountMemberToSorg(orgType, zsoid, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
			} else {
				CSUtil.addSorgMemberToSorg(orgType, zsoid, (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[]) users);
			}
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
		return true;
	}

	/**
	 * Only a member of the enabled org may disable temporary access. A missing user or a
	 * non-member gets ACL01.
	 */
	public boolean disableTempAccess(int orgType, long zsoid) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, user.getZUID());
		if(member == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		// The criteria filter on the raw sub org type, while the URI path uses the converted type.
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));
		try {
			return AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build().DELETE();
		} catch (ResourceException e) {
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

	public boolean updateTempAccess(int orgType, long zsoid, int numberOfDays) throws IAMException {
		
		User user = IAMUtil.getCurrentUser();
		if(user == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
		validateServiceOrgStatus(sorg);
		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgType, zsoid, user.getZUID());
		if(member == null) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}

		// Zero or negative day counts throw Z103.
		if(numberOfDays < 1) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		
		// Days are converted at 86,400,000 ms each; 7 days adds 604,800,000 ms. The long literal
		// makes the product long, so large day counts do not overflow int. Expiry is counted from
		// now, so an update resets it rather than extending it.
		long expiryTime = System.currentTimeMillis() + (numberOfDays*86400000L);
		
		AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess.newBuilder()
		.setEnabledBy(user.getZuid())
		.setZsoid(String.valueOf(zsoid))
		.setSubOrgType(orgType)
		.setExpiryTime(expiryTime)
		.build();
		AccountsInternal.ServiceOrgTempAccessURI uri;
		
		try
		{
			Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));

			int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
			uri = AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build();
			// Upsert: with no existing record, POST to the collection URI, which carries zsoid
			// only in the body; otherwise PUT over the existing record.
			if(uri.GET() == null) {
				AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType)).POST(temp);
			} else {
				uri.PUT(temp);
			}
		}
		catch(ResourceException e)
		{
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
		return true;
	}
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException {
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
		Criteria crit = new Criteria(AccountsInternal.RESOURCE.SERVICEORGTEMPACCESS.SUB_ORG_TYPE,Integer.valueOf(orgType));
		try {
			AccountsInternal.ServiceOrgTempAccessURI uri = AccountsInternal.getServiceOrgTempAccessURI(Integer.valueOf(orgOrgType), Long.valueOf(zsoid)).getQueryString().setCriteria(crit).build();
			AccountsInternalProto.ServiceOrgType.ServiceOrgTempAccess temp = uri.GET();
			if(temp == null) {
				return null;
			}

			// expired access is removed on read
			if(temp.getExpiryTime() <= System.currentTimeMillis()) {
				uri.DELETE();
				return null;
			}
			return ProtoToZliteUtil.toAppSerivceTempAccess(temp);
		} catch( ResourceException e ) { 
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorMessage());
		}
	}

}
