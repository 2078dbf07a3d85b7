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
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Implements UserInternalAPI by reading and writing protobuf records through REST URIs and
 * converting them to IAM objects.
 */
public class UserAPIRestProtoImpl extends Cacheable implements UserInternalAPI
{        
    private static final Logger LOGGER = Logger.getLogger(UserAPIRestProtoImpl.class.getName());
    
    /**
     * Returns null both when the global geo switch is off and when the fetch yields no array.
     * Callers needing a list use the V1 variant.
     */
    public static List<GeoLocation> _getAllGeoLocations( String zaid, String zuid ) throws IAMException
    {
        if( AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() )
        {
            AccountsProto.Account.User.GeoLocation[] geoLocations = (AccountsProto.Account.User.GeoLocation[]) RestProtoUtil.GETS( Accounts.getGeoLocationURI( zaid, zuid ) );
            
            if( geoLocations != null ) {
                List<GeoLocation> geoLocs = new ArrayList<>( geoLocations.length );
                
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations)
                {
                    GeoLocation geo = ProtoToZliteUtil.toGeoLocation(geoLocation);
                    geoLocs.add( geo );
                }
                return geoLocs;
            }
        }
        
        return null;
    }
    
    /**
     * Used to fetch List of GeoLocations ( Fences ). For orgs configured for it, all other auth modes are added to each location.
     *
     * @return The GeoLocation Object List, empty if none are found
     * @throws IAMException
     */

    public static List<GeoLocation> _getAllGeoLocationsV1( String zaid, String zuid ) throws IAMException
    {
        List<GeoLocation> geoLocationList = _getAllGeoLocations( zaid, zuid );

        if( geoLocationList != null )
        {
            boolean isOtherAuthModesEnforced = AccountsConfiguration.GEO_LOCATION_OTHER_AUTH_MODES_ENABLED_ZAIDS.checkCommaSpearatedList(zaid, false);
            if(isOtherAuthModesEnforced)
            {
                for( GeoLocation geoLocation : geoLocationList )
                {
                    // Adds the remaining auth modes to the objects in this returned list only.
                    geoLocation.addAllOtherAuthMode();
                }
            }   

            return geoLocationList;
        }
        // Null from the fetch becomes an empty list, so callers never see null here.
        return new ArrayList<>(0);
    }


    @Override
    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser) throws IAMException
    {
        try
        {
            // Invalid ids or a missing auth mode return null without any lookup.
            if( ! (IAMUtil.isValid( zaid ) && IAMUtil.isValid( zuid ) ) || authMode == null )
            {
                return null;
            }

            OrgPolicy policy = null;
            // Both checks default to on, so non-org users and orgs without a policy keep IP and
            // geo restriction.
            boolean isUserIPEnabled  = true, isGeoResEnabled = true;
            if(isOrgUser)
            {
                policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(zaid));
                if(policy != null)
                {
                    isUserIPEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.IP );
                    isGeoResEnabled = !policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO );
                }
            }

            boolean isUserAllowedIPEnforced = false;
            // IP enforcement applies only to org users whose org has not disabled IP restriction.
            if( isUserIPEnabled && isOrgUser)
            {
                isUserAllowedIPEnforced = _getIsIPEnforced(zaid,zuid);
            }

            List<IPRange> ipRanges = null;

            if(isUserIPEnabled)
            {
                ipRanges = _getAllIPRanges( zaid, zuid );
            }

            List<GeoLocation> geoLocationList = null;

            // Fences are loaded only if the org allows geo restriction, the global switch is on,
            // and the org applies fences to this auth mode.
            if( isGeoResEnabled && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() && com.zoho.accounts.internal.util.Util.populateGeoLocationBasedOnAuthMode(authMode, zaid) )
            {
                geoLocationList = _getAllGeoLocationsV1( zaid, zuid );
            }

            return new GeoInfo(ipRanges,geoLocationList,isUserAllowedIPEnforced);
        }
        catch( Exception e )
        {
            String msg = "!!!Exception while fetching getGeoInfo ValidateMode : " +authMode+ " zuid : " +zuid;
            LOGGER.log( Level.SEVERE, msg, e );
            // Only IAMException is rethrown. Any other failure is logged and the method returns
            // null.
            if(e instanceof IAMException)
            {
                throw (IAMException)e;
            }
        }
        return null;
    }

    /**
     * Used to check if  user is enforced with IP Restriction/Filtering.
     * @return boolean : If true. User is enforced with IP Restriction.
     *
     * @throws IAMException
     */

    @Override
    public boolean _getIsIPEnforced( String zaid, String zuid) throws IAMException
    {
        boolean isUserAllowedIPEnforced = false;

        // Off for users and orgs outside this feature rollout, which leaves the result false.
        if(Util.isUserAllowedForFeature("enable.tpclient.user.ip.restriction", "tpclient.ip.restriction.enabled.orgs", zaid, zuid)){
            List<AccountsProto.Account.AuthDomain> domains = IAMProxy._getIAMInstance().getAuthDomainAPI().getUserAuthDomains( zuid );
            if ( domains != null && !domains.isEmpty() )
            {
                for ( AccountsProto.Account.AuthDomain domain : domains )
                {
                    String domainName = domain.getDomainName();
                    String policyValue;
                    Map<String, String> policies = IAMProxy._getIAMInstance().getAuthDomainAPI().getAuthDomainPolicyValue( IAMUtil.getLong( zaid), domainName );
                    // The policy value is an integer bitmask of client apps, and only the TPCLIENT
                    // bit counts. For example, a value of 5 (bits 0 and 2) enforces only if
                    // TPCLIENT's index is 0 or 2.
                    if ( policies != null && IAMUtil.isValid(policyValue = policies.get( AccountsConstants.AuthDomainPolicy.ENFORCE_IP_RESTRICTION.getPolicyName() )))
                    {
                        isUserAllowedIPEnforced =  AccountsUtil.toBitSet( IAMUtil.getInt( policyValue ) ).get( ConditionalPolicy.ClientApp.TPCLIENT.getValue() );

                        if( isUserAllowedIPEnforced )//Even if one policy is enforced. Entire user is enforced.
                            break;
                    }
                }
            }
        }
        return isUserAllowedIPEnforced;
    }

    /**
     * Returns null when the id is invalid, the user is unknown or no app passwords are returned.
     */
    public List<AppPassword> getAllAppPasswords(String zuid) throws IAMException
    {
        if (IAMUtil.isValid(zuid)) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user != null) {
                AccountsProto.Account.User.AppPassword[] appPasswords = (AccountsProto.Account.User.AppPassword[]) RestProtoUtil.GETS(Accounts.getAppPasswordURI(user.getZaid(), user.getZuid()));
                if (appPasswords != null){
                    List<AppPassword> appPasswordDetails=new ArrayList<>(appPasswords.length);
                    for (AccountsProto.Account.User.AppPassword appPassword : appPasswords){
                        appPasswordDetails.add(ProtoToZliteUtil.toAppPassword(appPassword));
                    }
                    return appPasswordDetails;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the id is invalid, the user is unknown or no devices are returned.
     */
    public List<UserDevice> getAllUserDevices(String zuid) throws IAMException
    {
        if (IAMUtil.isValid(zuid)) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if (user != null) {
                AccountsProto.Account.User.UserDevice[] userDevices = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(user.getZaid(), user.getZuid()));
                if(userDevices != null) {
                    List<UserDevice> deviceList = new ArrayList<>(userDevices.length);
                    for(AccountsProto.Account.User.UserDevice device : userDevices) {
                        deviceList.add(ProtoToZliteUtil.toUserDevice(device));
                    }
                    return deviceList;
                }   
            }
        }
        return null;
    }

    public GeoInfo _getGeoInfoV1(AccountsConstants.AuthMode authMode, String zaid, String zuid, boolean isOrgUser, List<GeoInfo.GeoAttribute> attributeNames) throws IAMException
    {
        throw new UnsupportedOperationException("This method won't get a call");
    }

    /**
     * Returns null for an invalid id or an absent user record. Resource failures are reported as
     * Z101, while IAM errors pass through unchanged.
     */
    public String getUserAboutMe(String ZUID)
            throws IAMException {
        if (IAMUtil.isValidZid(ZUID)) {
            try {
                User user = Util.getValidatedUser(ZUID);
                AccountsProto.Account.User userGet = Accounts.getUserURI(user.getZaid(), ZUID).GET();
                if (userGet == null) return null;
                return userGet.getAboutMe();
            } catch (IAMException e) {
                throw e;
            } catch (ResourceException e) {
                throw new IAMException(IAMException.IAMErrorCode.Z101,"Exception while fetching user about me");
            }
        }
        return null;
    }

    @Override
    public boolean deleteGeoLocations(String zuid, List<String> geoLocationIds) throws IAMException {
        // A null or empty id list deletes nothing and returns false without looking up the user.
        if ( geoLocationIds != null && geoLocationIds.size() > 0 ) {
            User user = Util.USERAPI.getUserFromZUID(zuid);
            if(user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
            if (null != orgPolicy && orgPolicy.isUserGeoLocationEnforced()) {
                // When the org enforces geofences, count the fences that would remain after this
                // delete and refuse with GEO104 if none would. For example, a user with 3 fences
                // deleting all 3 leaves 0 and is refused, while deleting 2 leaves 1 and proceeds.
                long geofenceLength = RestProtoUtil.COUNT(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.NOT_IN, geoLocationIds.toArray())).build());
                if (geofenceLength <= 0) {
                    throw new IAMException(IAMException.IAMErrorCode.GEO104);
                }
            }
            
            // Deletes only the given ids, scoped to this user's fence URI.
            URI geoLoctionURI = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.IN, geoLocationIds.toArray())).build();
            boolean deleted = RestProtoUtil.DELETE(geoLoctionURI);
            return deleted;
        }
        return false;        
    }

    @Override
    public boolean deleteAllGeoLocations(String zuid) throws IAMException {
        User user = Util.USERAPI.getUserFromZUID(zuid);
        if(user == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
        // Deleting every fence would leave an enforced user with none, so it is refused outright
        // rather than counted.
        if (null != orgPolicy && orgPolicy.isUserGeoLocationEnforced()) {
            throw new IAMException(IAMException.IAMErrorCode.GEO104);
        }
        boolean deleted = RestProtoUtil.DELETE(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()));
        return deleted;
    }

    public List<GeoLocation> addGeoLocations(String zuid, List<GeoLocation> geoLocs, AccountsConstants.LocationType locType) throws IAMException {
        
        // Returns null without validation when there is nothing to add or the geo feature is off.
        if(geoLocs == null || geoLocs.isEmpty() || !AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() ) {
            return null;
        }
        
        User user = Util.getValidatedUser(zuid, true, true);
        OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
        // An org that has disabled geo restriction may not gain new fences.
        if(policy!=null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO)) 
        {
            throw new IAMException(IAMException.IAMErrorCode.GEO105);
        }
        
        List<GeoLocation> existingLocs = Util.USERAPI.getGeoLocations(zuid);
        // When access control is not exposed, the caller's type is ignored and every fence becomes
        // an allow fence.
        if(!AccountsConfiguration.SHOW_GEO_LOCATION_ACCESS_CTRL.toBooleanValue()) 
        {
            locType = AccountsConstants.LocationType.GEOFENCING_ALLOW;
        }
        if( existingLocs != null && !existingLocs.isEmpty() ) 
        {
            // All of a user's fences share one location type, and the first existing fence decides
            // it. A null type inherits it, while a different type is rejected with GEO102.
            AccountsConstants.LocationType oldLocType = AccountsConstants.LocationType.getType(existingLocs.get(0).getLocationType());
            if(locType == null) 
            {
                locType = oldLocType;
            }
            else if( locType != oldLocType ) 
            {
                throw new IAMException(IAMException.IAMErrorCode.GEO102);
            }
        }
        else
        {
             // With no existing fences there is nothing to inherit, so a type is required.
             if( locType == null ) 
             {
                throw new IAMException(IAMException.IAMErrorCode.GEO102);
             }
             
        }
        
        List<String> countryList = IAMGeoDetails.getInstance("en").getCountryCodeList();
        HashMap<String, List<String>> countryVsState = null;
        // State checks run only under this setting. When it is off, any supplied state is dropped
        // and stored as null.
        if((Boolean) AccountsConfiguration.getConfigurationTyped( "enabled.geolocation.state.configuraion", false ))
        {
            countryVsState = Util.getCountryVsStateList();
        }
        ArrayList<AccountsProto.Account.User.GeoLocation> addressList = new ArrayList<>();
        // A single bit at the SIGNIN index. For example, index 3 gives 8.
        int defaultAuthMode = 1<<AccountsConstants.AuthMode.SIGNIN.getValue();
        if( ! AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue() )
        {
            // When auth modes are not exposed, new fences apply to SIGNIN, TPCLIENT and OAUTH
            // together.
            BitSet bitSet = new BitSet();
            bitSet.set( AccountsConstants.AuthMode.SIGNIN.getValue() );
            bitSet.set( AccountsConstants.AuthMode.TPCLIENT.getValue() );
            bitSet.set( AccountsConstants.AuthMode.OAUTH.getValue() );
            defaultAuthMode = AccountsUtil.toInt( bitSet );
        }
        
        // Every location is validated before the single POST below, so one bad country or state
        // rejects the whole batch and nothing is saved.
        for( GeoLocation geoLoc : geoLocs)
        {
            String countryCode = geoLoc.getCountry();
            if(!countryList.contains( countryCode ))
            {
                throw (IAMException)new IAMException( IAMException.IAMErrorCode.ZCC100 ).setErrorResource( countryCode );
            }
            
            String state = null;
            if( geoLoc.getState() != null && countryVsState != null )
            {
                // The country map is keyed by lower-case code, but the state must match the list
                // exactly as given.
                List<String> allowedStates = countryVsState.get( countryCode.toLowerCase() );
                if( allowedStates == null || !allowedStates.contains( geoLoc.getState() ) )
                {
                    throw new IAMException( IAMException.IAMErrorCode.GEO103 );
                }
                state = geoLoc.getState();
            }

            // A blank name is stored as "default".
            String name = IAMUtil.isValid( geoLoc.getName() ) ? geoLoc.getName() : "default";

            // -1 means the caller gave no auth modes, so the default mask is used.
            int authMode = geoLoc.getAuthModes() == -1 ? defaultAuthMode : geoLoc.getAuthModes();
            addressList.add(AccountsProto.Account.User.GeoLocation.newBuilder()
                    .setLocationName(name)
                    .setLocationType( locType.getIntType() )
                    .setCountry( countryCode )
                    .setState( state )
                    .setAuthModes( authMode )
                    .build());
        }
        
        if( ! addressList.isEmpty() )
        {
            URI uri = Accounts.getGeoLocationURI( user.getZaid(), user.getZuid() );
            
            RestProtoUtil.POST( uri, addressList.toArray( new AccountsProto.Account.User.GeoLocation[addressList.size()] ) );
                
            
            // The created records are read back from the URI after the POST. Null is returned if
            // none are reported.
            List<Message> modifiedResources = uri.getAllModifiedMessages();
            if( modifiedResources != null && !modifiedResources.isEmpty() )
            {
                List<GeoLocation> newGeoLocations = new ArrayList<>();
                for( Message msg : modifiedResources )
                {
                    AccountsProto.Account.User.GeoLocation geoLoc = (AccountsProto.Account.User.GeoLocation)msg;
                    newGeoLocations.add( ProtoToZliteUtil.toGeoLocation( geoLoc ) );
                }
                return newGeoLocations;
            }
        }
        
        return null;
    }

    /**
     * Returns false when there is no input or the geo feature is off. Non-IAM failures are logged
     * and surface as Z101.
     */
    public boolean updateGeoLocation( String zuid, String geoLocationId, GeoLocation geoLoc ) throws IAMException
    {
        if( geoLoc != null && AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue() )
        {
            String newCountryCode = null;
            try
            {
                User user = Util.getValidatedUser(zuid, true, true);
                newCountryCode = geoLoc.getCountry();
                // The country is checked only when supplied, since a null country keeps the stored
                // one for the state check.
                if(newCountryCode != null )
                {
                    List<String> countryList = IAMGeoDetails.getInstance("en").getCountryCodeList();
                    if(!countryList.contains( newCountryCode ))
                    {
                        throw (IAMException)new IAMException( IAMException.IAMErrorCode.ZCC100 ).setErrorResource( newCountryCode );
                    }
                }
                AccountsProto.Account.User.GeoLocation oldLocation = Accounts.getGeoLocationURI( user.getZaid(),  user.getZuid(), geoLocationId ).GET();
                // An unknown fence id fails with GEO106 before any write.
                if(oldLocation == null)
                {
                    throw new IAMException(IAMException.IAMErrorCode.GEO106);
                }
                String state = null;
                if( geoLoc.getState() != null && (Boolean) AccountsConfiguration.getConfigurationTyped( "enabled.geolocation.state.configuraion", false ) )
                {
                    HashMap<String, List<String>> countryVsState = Util.getCountryVsStateList();
                    // A state is validated against the new country if one was given, otherwise
                    // against the stored one.
                    String country = newCountryCode == null ? oldLocation.getCountry() : newCountryCode;
                    List<String> allowedStates = countryVsState.get( country.toLowerCase() );
                    if( allowedStates == null || !allowedStates.contains( geoLoc.getState() ) )
                    {
                        throw new IAMException( IAMException.IAMErrorCode.GEO103 );
                    }
                    state = geoLoc.getState();
                }
                
                AccountsProto.Account.User.GeoLocation.Builder geoLocBuilder = AccountsProto.Account.User.GeoLocation.newBuilder()
                        .setLocationName( geoLoc.getName() )
                        .setCountry( geoLoc.getCountry() )
                        .setState( state ) ;
                
                // When the country changes and no validated state was set, the builder still gets
                // a state value, so the update carries a state field instead of omitting it
                // alongside the new country.
                if( newCountryCode != null && !oldLocation.getCountry().equals( newCountryCode ) && !geoLocBuilder.hasState() )
                {
                    geoLocBuilder.setState( "" );
                }
                // Auth modes change only when they are exposed and the caller supplied them (not
                // -1). Otherwise the stored modes are left out of the update.
                if( AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue() && geoLoc.getAuthModes() != -1)
                {
                    geoLocBuilder.setAuthModes(geoLoc.getAuthModes());
                }
                RestProtoUtil.PUT( Accounts.getGeoLocationURI( user.getZaid(),  user.getZuid(), geoLocationId ), geoLocBuilder.build() );
                return true;
            }
            catch( Exception e )
            {
                String msg = "!!!Exception while update geolocations zuid : " +zuid+ ", geoLocationId : "+geoLocationId+", country : "+newCountryCode;
                LOGGER.log( Level.SEVERE, msg, e );
                if( e instanceof IAMException )
                {
                    throw (IAMException)e;
                }
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        }
        return false;
    }
    
    
    /**
     * Only existing org users can be counted, otherwise U101 or U176 is thrown. Each non-empty
     * filter list adds an IN condition joined by AND, and empty or null lists leave that filter
     * out.
     */
    public long getUserUnifiedGroupsCount(String zuid, List<AccountsConstants.UnifiedGroupType> groupTypes, List<AccountsConstants.UnifiedSmartGroup> smartGroupStatus) throws IAMException{
        User user = Util.USERAPI.getUser(IAMUtil.getLong(zuid));
        if(!IAMUtil.isValid( user )) {
            throw new IAMException( IAMException.IAMErrorCode.U101 );
        }
        if (!user.isOrgUser()){
            throw new IAMException( IAMException.IAMErrorCode.U176 );
        }
        Criteria countCriteria = new Criteria(Accounts.RESOURCE.UNIFIEDGROUPMEMBER.ZUID, zuid);
        if(IAMUtil.isValidCollection(groupTypes)) {
            List<Integer> groupTypesInt = groupTypes.stream().map(AccountsConstants.UnifiedGroupType::getValue).collect(Collectors.toList());
            countCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.GROUP_TYPE, Criteria.Comparator.IN, groupTypesInt.toArray()));
        }
        if(IAMUtil.isValidCollection(smartGroupStatus)){
            List<Integer> smartGroupStatusInt = smartGroupStatus.stream().map(AccountsConstants.UnifiedSmartGroup::getSmartGroupStatus).collect(Collectors.toList());
            countCriteria.and(new Criteria(Accounts.RESOURCE.UNIFIEDGROUP.SMART_GROUP_TYPE, Criteria.Comparator.IN, smartGroupStatusInt.toArray()));
        }
        Accounts.UnifiedGroupURI ugURI = Accounts.getUnifiedGroupURI(user.getZaid()).getQueryString().setCriteria(countCriteria).build();
        return RestProtoUtil.COUNT(ugURI);
    }

    /**
     * Delegates with null for the extra trailing argument.
     */
    public Long addUserIPAddress(String ZUID, String groupName, List<IPRange> ipRanges, List<ConditionalPolicy.ClientApp> clientApps, Long expiryTime) throws IAMException {
        return addUserIPAddress(ZUID, groupName, ipRanges, clientApps, expiryTime, null);
    }
}
