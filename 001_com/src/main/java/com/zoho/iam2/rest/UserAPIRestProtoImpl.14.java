package com.zoho.iam2.rest;
import com.adventnet.iam.AppPassword;
import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoInfo;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPRange;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserDevice;
import com.adventnet.iam.api.UserInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());

    @Override
    public boolean isUserIPAllowed(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser,
                                   String ipAddress) throws IAMException {
        GeoInfo geoInfo = IAMProxy._getIAMInstance().getUserAPI()._getGeoInfoV1(authMode, zaid, zuid, isOrgUser);
        if(geoInfo != null) {
            ConditionalPolicy.ClientApp clientApp = AccountsConstants.AuthMode.TPCLIENT == authMode ? ConditionalPolicy.ClientApp.TPCLIENT : ConditionalPolicy.ClientApp.WEBCLIENT;
            if(clientApp != ConditionalPolicy.ClientApp.TPCLIENT || Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)) {
                List<IPRange> matchedIPRanges = geoInfo.getIPRanges(clientApp);
                // Third party clients must have at least one allowed IP range when enforcement is on
                if(clientApp == ConditionalPolicy.ClientApp.TPCLIENT && geoInfo.isUserAllowedIPEnforced() && (matchedIPRanges == null || matchedIPRanges.isEmpty())) {
                    throw new IAMException(IAMException.IAMErrorCode.IP107);
                }
                if(!geoInfo.isIPWithinRange(ipAddress, matchedIPRanges)) {
                    throw new IAMException(IAMException.IAMErrorCode.T102);
                }
            }
            if(Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
                List<GeoLocation> geoLocations = geoInfo.getGeoLocations(authMode);
                if(geoLocations != null && !geoLocations.isEmpty()) {
                    IPInfo ipinfo = IPInfo.getIPInfoWithoutException(ipAddress);
                    if(ipinfo != null) {
                        boolean isIPMatched = false;
                        for(GeoLocation geoLoc : geoLocations) {
                            if(isIPInfoMatchingWithAddress(ipinfo, geoLoc)) {
                                isIPMatched = true;
                                break;
                            }
                        }
                        // An allow list needs a match, a deny list needs no match
                        boolean isGeoFencingAllow = AccountsConstants.LocationType.GEOFENCING_ALLOW.getIntType() == geoLocations.get(0).getLocationType();
                        if(isGeoFencingAllow != isIPMatched) {
                            throw new IAMException(IAMException.IAMErrorCode.GEO100);
                        }
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isIPInfoMatchingWithAddress(IPInfo ipinfo, GeoLocation address) {
        boolean isMatching = false;
        if(IAMUtil.isValid(address.getCountry())) {
            isMatching = address.getCountry().equalsIgnoreCase(ipinfo.getCountryCode());
        }
        if(isMatching && IAMUtil.isValid(address.getState())) {
            isMatching = address.getState().equalsIgnoreCase(ipinfo.getRegion());
        }
        if(isMatching && IAMUtil.isValid(address.getCity())) {
            isMatching = address.getCity().equalsIgnoreCase(ipinfo.getCity());
        }
        return isMatching;
    }

    public List<GeoLocation> getGeoLocations(String ZUID) throws IAMException
    {
        User user = null;
        if(IAMUtil.isValid(ZUID) &&
                (user = IAMProxy._getIAMInstance().getUserAPI().getUserFromZUID(ZUID)) != null) {
            if(!Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", user.getZaid(), ZUID)){
                return null;
            }

            OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZaid()));
            if (policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) {
                return null;
            }

            return _getAllGeoLocationsV1(user.getZaid(), ZUID );
        }
        return null;
    }

    @Override
    public GeoInfo getGeoInfo(AccountsConstants.AuthMode authMode, String zaid,
                              String zuid, boolean isOrgUser) throws IAMException {
        try{
            if(!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
                return null;
            }

            OrgPolicy policy = null;
            boolean isUserIPEnabled = true;
            boolean isGeoResEnabled = true;
            if(isOrgUser) {
                policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
                if(policy != null) {
                        isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
                        isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
                }
            }

            boolean isUserAllowedIPEnforced = false;
            if(isUserIPEnabled && isOrgUser && Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
                List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
                if(domains != null && !domains.isEmpty()){
                    for(AccountsProto.Account.AuthDomain domain : domains){
                        String domainName = domain.getDomainName();
                        Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
                        String policyValue;
                        if(policies != null && IAMUtil.isValid(policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))){
                            isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
                            if(isUserAllowedIPEnforced){
                                break;
                            }
                        }
                    }
                }
            }

            List<IPRange> ipranges = null;
            if(isUserIPEnabled && Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", zaid, zuid)) {
                ipranges = _getAllAllowedIPRanges( zaid, zuid );
            }

            GeoInfo geoInfoBuilder = null;
            if(ipranges != null || isUserAllowedIPEnforced) {
                geoInfoBuilder = new GeoInfo( ipranges, null, false, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false) , isUserAllowedIPEnforced);
            }

            if(isGeoResEnabled && Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
                boolean doPopulateGeoLocation = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false) ? true : (authMode != AccountsConstants.AuthMode.ALL_OTHER);

                if(doPopulateGeoLocation) {
                    List<GeoLocation> geoLocationList = null;
                    geoLocationList = _getAllGeoLocations(zaid, zuid);
                    if(geoInfoBuilder != null) {
                        geoInfoBuilder.setGeoLocationList(geoLocationList, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false));
                    }
                    else if(geoLocationList != null) {
                            geoInfoBuilder = new GeoInfo(ipranges, geoLocationList, true, AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false), isUserAllowedIPEnforced);
                    }
                }
            }
            return geoInfoBuilder;
        }
        catch (Exception ex){
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : "+authMode+" zuid : "+zuid;
            LOGGER.log(Level.SEVERE,msg,ex);
            if(ex instanceof IAMException){
                throw ex;
            }
            return null;
        }
    }


    public static List<IPRange> _getAllAllowedIPRanges(String zaid, String zuid) throws IAMException
    {
        if(Util.isUserAllowedForFeature("enable.user.ip.validation", "user.ip.feature.enabled.orgs", zaid, zuid)) {
            AccountsProto.Account.User.UserAuthorizedIp[] uais= (AccountsProto.Account.User.UserAuthorizedIp[]) RestProtoUtil.GETS(Accounts.getUserAuthorizedIpURI( zaid, zuid));
            if(uais!=null){
                List<IPRange> ipRangeList = new ArrayList<>(uais.length);
                for(AccountsProto.Account.User.UserAuthorizedIp uai: uais)
                {
                    IPRange ip = ProtoToZliteUtil.toIPRange(uai);
                    ipRangeList.add(ip);
                }
                return ipRangeList;
            }
        }
        return null;
    }

    public static List<GeoLocation> _getAllGeoLocations(String zaid, String zuid) throws IAMException
    {
        if(Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)) {
            AccountsProto.Account.User.GeoLocation[] geoLocations = (AccountsProto.Account.User.GeoLocation[]) RestProtoUtil.GETS(Accounts.getGeoLocationURI(zaid, zuid));
            if(geoLocations!=null){
                List<GeoLocation> geoLocs = new ArrayList<>(geoLocations.length);
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations) {
                    GeoLocation geo = ProtoToZliteUtil.toGeoLocation(geoLocation);
                    geoLocs.add(geo);
                }
                return geoLocs;
            }
        }
        return null;
    }

    public static List<GeoLocation> _getAllGeoLocationsV1(String zaid, String zuid) throws IAMException {
        List<GeoLocation> geoLocationList = _getAllGeoLocations(zaid, zuid);
        if (geoLocationList != null) {
            boolean isOtherAuthModesEnforced = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid,false);
            if (isOtherAuthModesEnforced) {
                for (GeoLocation geoLocation : geoLocationList) {
                    geoLocation.addAllOtherAuthMode();
                }
            }
            return geoLocationList;
        } else {
            return new ArrayList<>(0);
        }
    }

    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException {
        try {
            if (!IAMUtil.isValid(zaid) || !IAMUtil.isValid(zuid) || authMode == null) {
                return null;
            }

            OrgPolicy policy = null;
            boolean isUserIPEnabled = true;
            boolean isGeoResEnabled = true;
            if (isOrgUser) {
                policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
                if (policy != null) {
                    isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP);
                    isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO);
                }
            }

            boolean isUserAllowedIPEnforced = false;
            if(isUserIPEnabled && isOrgUser){
                isUserAllowedIPEnforced = _getIsIPEnforced(zaid,zuid);
            }

            List<IPRange> ipRanges = null;
            if(isUserIPEnabled) {
                ipRanges = _getAllAllowedIPRanges(zaid,zuid);
            }

            List<GeoLocation> geoLocationList = null;
            if(isGeoResEnabled && Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", zaid, zuid)){
                boolean doPopulateGeoLocation = com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid);
                if(doPopulateGeoLocation) {
                    geoLocationList = _getAllGeoLocationsV1(zaid, zuid);
                }
            }
            return new GeoInfo(ipRanges, geoLocationList, isUserAllowedIPEnforced);
        } catch (Exception ex) {
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " + authMode + " zuid : " + zuid;
            LOGGER.log(Level.SEVERE, msg, ex);
            if (ex instanceof IAMException) {
                throw ex;
            }
            return null;
        }
    }

    @Override
    public boolean _getIsIPEnforced(String zaid,String zuid ) throws IAMException {
        boolean isUserAllowedIPEnforced = false;
        if(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
            List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains(zuid);
            if(domains != null && !domains.isEmpty()){
                for(AccountsProto.Account.AuthDomain domain : domains){
                    String domainName = domain.getDomainName();
                    Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue(IAMUtil.getLong(zaid), domainName);
                    String policyValue ;
                    if(policies != null && IAMUtil.isValid(policyValue = policies.get(AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName()))){
                        isUserAllowedIPEnforced = AccountsUtil.toBitSet(IAMUtil.getInt(policyValue)).get(ConditionalPolicy.ClientApp.TPCLIENT.getValue());
                        if(isUserAllowedIPEnforced){
                            break;
                        }
                    }
                }
            }
        }
        return isUserAllowedIPEnforced;
    }

    public List<AppPassword> getAllAppPasswords(String ZUID) throws IAMException
    {
        if(IAMUtil.isValid(ZUID)) {
            User user = Util.USERAPI.getUserFromZUID(ZUID);

            if (user != null) {
                AccountsProto.Account.User.AppPassword[] appPasswords = (AccountsProto.Account.User.AppPassword[]) RestProtoUtil.GETS(Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()));

                if (appPasswords != null) {
                    List<AppPassword> appPasswordDetails = new ArrayList<>(appPasswords.length);

                    for (AccountsProto.Account.User.AppPassword appPassword : appPasswords) {
                        appPasswordDetails.add(ProtoToZliteUtil.toAppPassword(appPassword));
                    }
                    return appPasswordDetails;
                }
            }
        }
        return null;
    }

    public List<UserDevice> getAllUserDevices(String ZUID) throws IAMException
    {
        if(IAMUtil.isValid(ZUID)){
            User user = Util.USERAPI.getUserFromZUID(ZUID);
            if(user != null){
                AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                if(userDevices!=null){
                    List<UserDevice> deviceList = new ArrayList<>(userDevices.length);
                    for(AccountsProto.Account.User.UserDevice device : userDevices){
                        deviceList.add(ProtoToZliteUtil.toUserDevice(device));
                    }
                    return deviceList;
                }
            }
        }
        return null;
    }

    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> attributeNames) throws IAMException {
        throw new UnsupportedOperationException("This method won't get a call");
    }

    public String getUserAboutMe(String ZUID) throws IAMException {
        if(IAMUtil.isValidZid(ZUID)){
            try{
                User user = Util.getValidatedUser(ZUID);
                AccountsProto.Account.User userProto = Accounts.getUserURI(user.getZaid(), ZUID).GET();
                if(userProto == null){
                    return null;
                }
                return userProto.getAboutMe();
            }
            catch (IAMException ex){
                throw ex;
            }
            catch (ResourceException ex){
                throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while fetching user about me");
            }
        }
        return null;
    }
}
