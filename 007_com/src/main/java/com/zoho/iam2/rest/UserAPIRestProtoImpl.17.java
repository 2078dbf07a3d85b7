package com.zoho.iam2.rest;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IPUtil;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.interdc.multidc.MultiDCUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    @Override
    public Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime, AccountsConstants.IPType ipType) throws IAMException {
        // The group name is checked even when there are no ranges to add.
        if(!IAMUtil.isValid(groupName)) {
            throw new IAMException(IAMException.IAMErrorCode.IP111);
        }

        // Null or empty ranges add nothing and return null, before the user or settings are
        // validated.
        if(ipRanges != null && !ipRanges.isEmpty()) {
            User user = Util.getValidatedUser(ZUID);
            validateUserIPAddress(user, ipRanges, clientApps, expiryTime);
            // All of a user's IP entries share one IP type. A request for a different type is
            // rejected, and the first entry defaults to ALLOW.
            AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()));
            AccountsConstants.IPType existingIPType = null;
            if(uaip!=null) {
                existingIPType = AccountsConstants.IPType.getIPType(uaip.getIpType());
                if(ipType!=null && ipType != existingIPType) {
                    throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP112).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.INVALID.IPTYPE"));
                }
            } else {
                existingIPType = ipType == null ? AccountsConstants.IPType.ALLOW : ipType;
            }

            int allowedClients = -1;
            BitSet bitSet = new BitSet();
            // With no client apps given, only the web client is allowed.
            if(clientApps == null || clientApps.isEmpty()) {
                bitSet.set(ConditionalPolicy.ClientApp.WEBCLIENT.getValue(), true);
            } else {
                for(ConditionalPolicy.ClientApp client : clientApps) {
                    bitSet.set(client.getValue(), true);
                }
            }
            // Each client's value is a bit position, so WEBCLIENT plus TPCLIENT sets both of their
            // bits in one int.
            allowedClients = AccountsUtil.toInt(bitSet);

            // One ID is shared by every range in this call. It is the group handle the caller uses
            // for later updates.
            Long groupIpId = UniqueIDGenerator.getNextLongID();
            AccountsProto.Account.User.UserAuthorizedIp[] uaips = new AccountsProto.Account.User.UserAuthorizedIp[ipRanges.size()];
            int i=0;
            for(IPRange iprange : ipRanges) {
                // A range with no valid to-IP is stored as a single address (from equals to). The
                // name "Unnamed" is stored as no name.
                AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                .setFromIp(iprange.getFromIPAsString())
                .setToIp(IAMUtil.isValid(iprange.getToIPAsString()) ? iprange.getToIPAsString() : iprange.getFromIPAsString())
                .setIpid(groupIpId)
                .setIpType(existingIPType.getIntType())
                .setAllowedClients(allowedClients)
                .setIpName("Unnamed".equals(groupName) ? null : groupName);
                // Null or 0 means no expiry, so the field is left unset.
                if(expiryTime != null && expiryTime != 0) {
                    uaipBuilder.setExpiryTime(expiryTime);
                }
                uaips[i++] = uaipBuilder.build(); 
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaips);
            return groupIpId;
        }
        return null;
    }

    @Override
    public boolean updateUserIPAddress(String ZUID, Long groupIpId, String groupIpName, List<IPRange> groupIPRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        // Returns false without any lookup when there is no group ID or nothing to change. A blank
        // name counts as no change.
        if(groupIpId == null || ((groupIPRanges == null || groupIPRanges.isEmpty()) && (clientApps == null || clientApps.isEmpty()) && expiryTime==null && !IAMUtil.isValid(groupIpName))) {
            return false;
        }
        User user = Util.getValidatedUser(ZUID);
        validateUserIPAddress(user, groupIPRanges, clientApps, expiryTime);
        // The group is looked up by its ID. A missing group fails with IP106 before anything is
        // written.
        AccountsProto.Account.User.UserAuthorizedIp uaip = (AccountsProto.Account.User.UserAuthorizedIp) RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid())
                                                                    .getQueryString()
                                                                    .setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, groupIpId))
                                                                    .build());
        if(uaip == null) {
            throw new IAMException(IAMException.IAMErrorCode.IP106);
        }

        // -1 means no clients were supplied; the stored mask is used instead.
        int allowedClients = -1;
        if(clientApps != null && !clientApps.isEmpty()) {
            BitSet bitSet = new BitSet();
            for(ConditionalPolicy.ClientApp client : clientApps) {
                bitSet.set(client.getValue(), true);
            }
            allowedClients = AccountsUtil.toInt(bitSet);
        }
        
        // Only the supplied fields go into the PUT builder. An omitted field takes its stored
        // value into the local, so newly posted ranges match the group.
        AccountsProto.Account.User.UserAuthorizedIp.Builder uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder();
        if(expiryTime != null) {
            uaipBuilder.setExpiryTime(expiryTime);
        } else {
            expiryTime = uaip.getExpiryTime();
        }
    
        if(allowedClients!=-1) {
            uaipBuilder.setAllowedClients(allowedClients);
        } else {
            allowedClients = uaip.getAllowedClients();
        }
 
        if(IAMUtil.isValid(groupIpName)) {
            uaipBuilder.setIpName(groupIpName);
        } else {
            groupIpName = uaip.getIpName();
        }

        // The PUT is skipped when only ranges changed.
        if(uaipBuilder.hasAllowedClients() || uaipBuilder.hasExpiryTime() || uaipBuilder.hasIpName()){
            RestProtoUtil.PUT(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid())
                                .getQueryString()
                                .setCriteria(new Criteria(Accounts.RESOURCE.USERAUTHORIZEDIP.IPID, groupIpId))
                                .build(), uaipBuilder.build());
        }

        // New ranges are posted under the existing group ID. They take the IP type from the stored
        // record and the name, clients and expiry as merged above.
        if(groupIPRanges != null && !groupIPRanges.isEmpty()) {
            AccountsProto.Account.User.UserAuthorizedIp[] uaips = new AccountsProto.Account.User.UserAuthorizedIp[groupIPRanges.size()];
            int i=0;
            for(IPRange iprange : groupIPRanges) {
                uaipBuilder = AccountsProto.Account.User.UserAuthorizedIp.newBuilder()
                .setFromIp(iprange.getFromIPAsString())
                .setToIp(IAMUtil.isValid(iprange.getToIPAsString()) ? iprange.getToIPAsString() : iprange.getFromIPAsString())
                .setIpName(groupIpName)
                .setAllowedClients(allowedClients)
                .setIpid(groupIpId)
                .setIpType(uaip.getIpType())
                .setExpiryTime(expiryTime);
                uaips[i++] = uaipBuilder.build(); 
            }
            RestProtoUtil.POST(Accounts.getUserAuthorizedIpURI(user.getZaid(), user.getZuid()), uaips);
        }
        return true;
    }

    /**
    * validation for user ip address.
    *
    * @param user          user details.
    * @param ipr           IPRange list.
    * @param clientApps    client apps.
    * @param expiryTime    expiry time, 0 or null for none.
    * @throws IAMException if user IP validation is disabled, if the third party client is selected without the feature being allowed,
    *                      if the expiry time has passed, if the configuration is restricted by the user's organization policy
    *                      or if an IP range is invalid.
    */
    public static void validateUserIPAddress(User user,List<IPRange> ipr, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        // The feature switch is checked first, so IP109 hides every other validation error.
        if(!AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue()) {
            throw new IAMException(IAMException.IAMErrorCode.IP109);
        }
        // The third-party client needs a per-user or per-org feature allowance.
        if((clientApps!= null && !clientApps.isEmpty()) && clientApps.contains(ConditionalPolicy.ClientApp.TPCLIENT) && !Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", user.getZaid(), user.getZuid())) {
            throw new IAMException(IAMException.IAMErrorCode.IP108);
        }

        // Null or 0 means no expiry. Any other time must not have passed yet.
        if(expiryTime != null && expiryTime != 0 && expiryTime < System.currentTimeMillis()) {
            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP110).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.INVALID.EXPIRY.TIME"));
        }

        // Only org users are bound by the org policy. It is read through the current ZAID, not the
        // user's own.
        if(user.isOrgUser()) {
            OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP)){
                throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP105).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
            }
        }

        if(ipr != null && !ipr.isEmpty()) {
            for(IPRange iprange : ipr) {
                String fromIpRange = iprange.getFromIPAsString();
                String toIpRange = iprange.getToIPAsString();
                if (IAMUtil.isIP4(fromIpRange)) {
                    if (IAMUtil.isValid(toIpRange)) {
                        if (!IAMUtil.isIP4(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                        }
                        if (IPUtil.IP_LONG(fromIpRange) > IPUtil.IP_LONG(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP102, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.ERROR.NOT.IN.RANGE", fromIpRange, toIpRange));
                        }
                    }
                } else if (IAMUtil.isIP6(fromIpRange)) {
                    if (IAMUtil.isValid(toIpRange)) {
                        if (!IAMUtil.isIP6(toIpRange)) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                        }
                        // Both addresses are formatted first, so short and full forms of IPv6
                        // compare alike.
                        if (!IPUtil.compareIpv6Address(IPUtil.toIpv6FormattedAddress(fromIpRange), IPUtil.toIpv6FormattedAddress(toIpRange))) {
                            throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP102, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.USERALLOWEDIP.ERROR.NOT.IN.RANGE", fromIpRange, toIpRange));
                        }
                    }
                } else {
                    throw (IAMException) new IAMException(IAMException.IAMErrorCode.IP101, "FROM_IP : "+fromIpRange+", TO_IP : "+toIpRange).setLocalizedMessage(I18NUtil.getMessage("IAM.ALLOWEDIP.ERROR.FROM_IP_INVALID"));
                }
            }
        }
    }

    public String addAgentUserToOrg(String zoid, int orgType, String zsoidOrZaaid, String firstName, String lastName, String emailIdOrUserName) throws IAMException {
        // The identifier may be an email ID or a user name; all checks fail with the same U104.
        if (!IAMUtil.isValid(zoid) || !IAMUtil.isValid(zsoidOrZaaid) || ( !IAMUtil.isValidEmailId(emailIdOrUserName) && !IAMUtil.isValidUserName(emailIdOrUserName)) ) {
            throw new IAMException(IAMException.IAMErrorCode.U104, "Invalid UserName or Email id");
        }
        // An unknown org type fails here, before any role check.
        AccountsConstants.OrgType orgTypeObj = AccountsConstants.OrgType.valueOf(orgType, false, true, true);
        if (orgTypeObj == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zidType = orgTypeObj.isServiceOrg() ? "sorg" : "appaccount";
        AppModelUtil.validateCurrentUserRoleForAPIAccess(orgType, zsoidOrZaaid, zidType, true);
        User currentUser = IAMUtil.getCurrentUser();
        // A caller from another org may add the user only when the target org is the directory app
        // account of the given service org. For non-service org types the directory ZAAID stays
        // -1, so the request always fails with ACL01.
        if (!currentUser.getZoid().equals(zoid)) {
            long directoryZaaid = -1L;
            if (orgTypeObj.isServiceOrg()) {
                ServiceOrg serviceOrg = null;
                if ((serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zsoidOrZaaid))) != null) {
                    directoryZaaid = serviceOrg.getDirectoryZaaid();
                }
            }
            AppAccount parentAppAccount = (directoryZaaid != -1L) ? Util.appAccountVOAPI.getAppAccount(AccountsConstants.OrgType.DIRECTORY.getType(), directoryZaaid) : null;
            if (parentAppAccount == null || !parentAppAccount.getZaid().equals(zoid)) {
                throw new IAMException(IAMException.IAMErrorCode.ACL01);
            }
        }
        // A last name alone is dropped. "Ann" and "Lee" give "Ann Lee".
        String fullName = null;
        if(IAMUtil.isValid(firstName)) {
            fullName = firstName;
            if(IAMUtil.isValid(lastName)) {
                fullName += " "+lastName;
            }
        }

        Service currentService = Util.getCurrentService();
        // The referrer is the domain of the current service, or of the IAM URL when no service is
        // set.
        String referrer = currentService != null ? IAMUtil.getDomain(currentService.getWebUrl())
                : IAMUtil.getDomain(Util.getIAMURL());
        HttpServletRequest currentRequest = IAMUtil.getCurrentRequest();
        String remoteIPAddress = (currentRequest != null) ? IAMUtil.getRemoteUserIPAddress(currentRequest) : null;
        // Missing and private addresses are passed as an empty string.
        remoteIPAddress = (remoteIPAddress != null && !IAMUtil.isPrivateIP(remoteIPAddress)) ? remoteIPAddress : "";
        // Country, language and timezone are taken from the admin making the call.
        return addUser1(emailIdOrUserName, null, null, null, IAMUtil.getLong(zoid), null, fullName, null, currentUser.getCountry(), currentUser.getLanguage(), currentUser.getTimezone(), remoteIPAddress, referrer, null, false, null, false, false, -1, true, -1, true, true);
    }
    
    /**
     * <p>
     * Method to fetch user zuid multi dc info data.
     * </p>
     * 
     * @param zuid user's zuid
     * @return User multi dc info details
	 * @throws IAMException 
     */
    @Override
	public List<UserMultiDCInfo> _getUserMultiDCInfoList(String zuid) throws IAMException {
		// Returns null, never an empty list, for an invalid ZUID, an unknown or non-multi-DC user,
		// or no records.
		if(IAMUtil.isValidZid(zuid)) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null && user.isMultiDCUser()) {
				AccountsProto.Account.User.UserMultiDCInfo[] multiDCInfoArr = (AccountsProto.Account.User.UserMultiDCInfo[]) RestProtoUtil.GETS(Accounts.getUserMultiDCInfoURI(user.getZaid(), zuid));
				if(multiDCInfoArr != null && multiDCInfoArr.length > 0) {
					List<UserMultiDCInfo> voList = new ArrayList<>(multiDCInfoArr.length);
					for(AccountsProto.Account.User.UserMultiDCInfo infoProto : multiDCInfoArr) {
						voList.add(ProtoToZliteUtil.toUserMultiDCInfoVO(zuid, infoProto));
					}
					return voList;
				}
			}
		}
		return null;
	}

    public boolean resetTFAAndEnforceOneauthByAdmin(String resetUserZuid, boolean isEnforcementRequired) throws IAMException {
        // The reset runs outside the try, so its failures propagate without the warning log.
        resetTFAByAdmin(resetUserZuid);
        try {
            User user = Util.USERAPI.getUserFromZUID(resetUserZuid);
            AccountsProto.Account.User.Properties prop = (AccountsProto.Account.User.Properties) RestProtoUtil.GET(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED")); 
            if(isEnforcementRequired) {
                // Any stored value other than "true" counts as not enforced and is overwritten.
                if(prop == null || !Boolean.valueOf(prop.getPropValue())) {
                    RestProtoUtil.POSTonPUT(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED"), AccountsProto.Account.User.Properties.newBuilder().setPropValue("true").build());
                }
            } else {
                // Disabling deletes the property whatever its value.
                if(prop != null) {
                    RestProtoUtil.DELETE(Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), "IS_ONEAUTH_ENFORCED"));
                }
            }
            return true;
        } catch(IAMException ex) {
            LOGGER.log(Level.WARNING, "Enforce Oneauth : Error occured while enforceing oneauth for the user  ZUID : {0}", new Object[] { resetUserZuid });
            throw ex;
        }
    }
    
    public boolean updateAffiliateAutoCloneAccountCreationStatus(String zuid, boolean enable) throws IAMException {
        // The calling service is checked before the ZUID is even validated.
        MultiDCUtil.validateServiceForAffiliateAPIAccess();
        if(IAMUtil.isValidZid(zuid)) {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			if(user != null) {
                if (!user.isActive()) {
                    throw new IAMException(IAMException.IAMErrorCode.U120);
                }
                if (user.isOrgUser()) {
                    throw new IAMException(IAMException.IAMErrorCode.ACL01);
                }
                String allowedDCs = MultiDCUtil.getUserAllowedDCsToClone(user);
                URI uri = Accounts.getUserMultiDCInfoURI(user.getZaid(), user.getZuid());
                if (enable) {
                    // Enabling is a no-op when cloning to all DCs is already allowed.
                    if ("all_dcs".equals(allowedDCs)) {
                        return true;
                    }
                    // The all-DC permission is a marker record whose multi-DC ZUID is "-1".
                    RestProtoUtil.POST(uri, AccountsProto.Account.User.UserMultiDCInfo.newBuilder().setMultidcZuid("-1").setDc("all_dcs").setDcType(UserMultiDCInfo.MultiDCType.CLONED_DC.getType()).build());
                } else {
                    if ("all_dcs".equals(allowedDCs)) {
                        // Disabling removes only the "-1" marker. When it is absent, the method
                        // returns true with no change.
                        return RestProtoUtil.DELETE(uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMULTIDCINFO.MULTIDC_ZUID, Criteria.Comparator.EQUALS, "-1")).build());
                    }
                }
				return true;
			}
		}
		// False means an invalid ZUID or no such user.
		return false;
    }

    /**
     * Every call fails with Z101.
     */
    public boolean createAffiliateCloneAccount(String zuid, String dc, VOMap<Object> customParam) throws IAMException {
        throw new IAMException(IAMException.IAMErrorCode.Z101, "Unsupported Operation");
    }

}
