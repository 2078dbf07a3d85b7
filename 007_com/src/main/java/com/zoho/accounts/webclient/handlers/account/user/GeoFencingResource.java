/*
 * Manages the current user's geo-fencing locations over REST: reading them, adding locations with
 * their allowed auth modes, rebuilding them from a request, and deleting all or some of them.
 * Every handler takes the user from IAMUtil.getCurrentUser() and rejects unconfirmed accounts. The
 * two write handlers also require USER_GEO_LOCATION_VALIDATION_ENABLE and an org policy that does
 * not disable GEO restriction. Incoming countries are checked against the locale's country code
 * list, and states against Util.getCountryVsStateList() keyed by lowercase country when the state
 * configuration flag is on. Storage goes through the URI from Accounts.getGeoLocationURI and
 * through Util.USERAPI. ICRESTExceptions pass through unchanged; any other exception is logged and
 * becomes a general error, except that the delete handlers turn IAMErrorCode.GEO104 into a
 * no-permission error.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.GeoLocation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state; each call reads the user, configuration flags and org policy afresh,
 * so handlers can run concurrently.
 */
public class GeoFencingResource extends ICRESTResourceHandler
{

    private static final Logger LOGGER = Logger.getLogger(GeoFencingResource.class.getName());

    @Override
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
    {
    	// This call sits outside the try block, so anything it throws skips the logging and
    	// general-error conversion below.
    	User user = IAMUtil.getCurrentUser();
        ArrayList<ResourceObject> arrayList = new ArrayList<ResourceObject>();
        try
        {
            if(!user.isConfirmed())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.UNCONFIRMED.USER"));
            }
            // A null array from GETS yields an empty list rather than an error, so callers see no
            // resource object at all.
            AccountsProto.Account.User.GeoLocation[] geoLocations = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).GETS();
            if(geoLocations != null)
            {
                JSONArray locationInfo = new JSONArray();
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations)
                {
                	// Each proto is converted to a GeoLocation and its JSON string is parsed back
                	// into a JSONObject so it can be placed in the JSONArray.
                	GeoLocation geoLoc = ProtoToZliteUtil.toGeoLocation(geoLocation);
                	JSONObject jsonObj = new JSONObject(geoLoc.toJSONString());
                    locationInfo.put(jsonObj);
                }
                JSONObject response = new JSONObject();
                response.put("locationInfo", locationInfo);
                // All locations go into a single resource object under "locationInfo", so the
                // returned list has at most one element.
                arrayList.add(new DefaultResourceObject(response));
            }
            return arrayList;
        }
        catch(ICRESTException e)
        {
            // Rethrown as is so the specific status codes set above reach the client instead of
            // being replaced by the general error.
            throw e;
        }
        catch(Exception e)
        {
            // Covers runtime failures too, such as a conversion error on one stored location,
            // which aborts the whole fetch.
            LOGGER.log(Level.SEVERE, "!!!Error Occured while fetching User GeoLocation info", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    @Override
    public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObj) throws ICRESTException
    {
        User user = IAMUtil.getCurrentUser();
        try
        {
            // The feature gate is checked before confirmation, so when it is off every caller gets
            // ACCESS_DENIED with the general localized message.
            if(!AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            else if(!user.isConfirmed())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.UNCONFIRMED.USER"));
            }

            // The policy is looked up by the current ZAID and the user's ZOID; a null policy skips
            // the org restriction check entirely.
            OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO))
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
            }

            // A null location_info skips the add step, but the PUT and the deletions below still
            // run.
            JSONArray jsonArray = (JSONArray) resourceObj.get("location_info");

            // Each allowed_clients element is a bit index: for example [0, 2] sets bits 0 and 2
            // and leaves every other bit clear.
            BitSet bitSet = new BitSet();

            JSONArray allowedClientsArray = null;

            if(AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue())
            {
                allowedClientsArray = (JSONArray) resourceObj.get("allowed_clients");
                for(int i = 0; i < allowedClientsArray.length(); i++)
                {
                    // The (int) cast needs Integer elements; any other type throws
                    // ClassCastException, which ends as a general error.
                    bitSet.set((int) allowedClientsArray.get(i), true);
                }
            }
            else
            {
                // When the client may not choose, SIGNIN, TPCLIENT and OAUTH bits are always set
                // and any allowed_clients in the request is ignored.
                bitSet = new BitSet();
                bitSet.set(AccountsConstants.AuthMode.SIGNIN.getValue());
                bitSet.set(AccountsConstants.AuthMode.TPCLIENT.getValue());
                bitSet.set(AccountsConstants.AuthMode.OAUTH.getValue());
            }
            // The packed value becomes the auth modes on every location in this request and on the
            // PUT below.
            int allowedClient = AccountsUtil.toInt(bitSet);
            // Defaults to GEOFENCING_ALLOW; only when the access-control setting is on does
            // location_type from the request decide the type.
            AccountsConstants.LocationType locType = AccountsConstants.LocationType.GEOFENCING_ALLOW;
            if(AccountsConfiguration.SHOW_GEO_LOCATION_ACCESS_CTRL.toBooleanValue())
            {
                locType = AccountsConstants.LocationType.getType(resourceObj.getInt("location_type"));
            }
            String name = (String) resourceObj.get("name");
            // An invalid or missing name falls back to "default", and the same name is stamped on
            // every location in the request.
            name = IAMUtil.isValid(name) ? name : "default";

            List<String> countryList = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryCodeList();

            HashMap<String, List<String>> countryVsState = null;
            // The state map is loaded only when this flag is on; otherwise any state string is
            // stored without checking.
            if((boolean) AccountsConfiguration.getConfigurationTyped("enabled.geolocation.state.configuraion", false))
            {
                countryVsState = Util.getCountryVsStateList();
            }
            JSONArray addedGeoLocations = new JSONArray();
            if(jsonArray != null && !jsonArray.isEmpty())
            {
                String countryCode, state;
                ArrayList<AccountsProto.Account.User.GeoLocation> addressList = new ArrayList<AccountsProto.Account.User.GeoLocation>();

                for(int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject json = jsonArray.getJSONObject(i);

                    countryCode = (String) json.get("country");
                    // Country codes must match the list exactly, whereas the state lookup below
                    // lowercases the code.
                    if(!countryList.contains(countryCode))
                    {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_INVALID_COUNTRY.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_INVALID_COUNTRY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.COUNTRY"));
                    }
                    // Here state is an optional single string; for {"country":"IN","state":"X"}
                    // the allowed states come from the map entry "in".
                    state = json.has("state") ? (String) json.get("state") : null;
                    if(state != null && countryVsState != null)
                    {
                        List<String> allowedStates = countryVsState.get(countryCode.toLowerCase());
                        // A country missing from the map rejects any supplied state, not just
                        // unknown ones.
                        if(allowedStates == null || !allowedStates.contains(state))
                        {
                            throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
                        }
                    }

                    // All entries are validated before anything is written, since the POST follows
                    // the loop: a bad third entry means none are stored.
                    addressList.add(AccountsProto.Account.User.GeoLocation.newBuilder().setLocationName(name).setLocationType(locType.getIntType()).setCountry(countryCode).setState(state).setAuthModes(allowedClient).build());
                }

                URI uri = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid());
                // One POST writes the whole batch; the same URI object then reports the stored
                // messages through getAllModifiedMessages.
                RestProtoUtil.POST(uri, addressList.toArray(new AccountsProto.Account.User.GeoLocation[addressList.size()]));
                // The user's date format is fetched once and reused for each returned location's
                // creation time.
                DateFormat df = Util.getDateFormat(IAMUtil.getCurrentRequest(), user);
                for(Message geoLoc :uri.getAllModifiedMessages())
                {
                	GeoLocation geoLocation = ProtoToZliteUtil.toGeoLocation((AccountsProto.Account.User.GeoLocation) geoLoc);
                	JSONObject json = new JSONObject(geoLocation.toJSONString());
                    // AUTH_MODES_BS adds the bitset form next to the int auth modes, and
                    // CREATED_TIME is replaced by a formatted string built from its epoch long.
                    json.put("AUTH_MODES_BS",AccountsUtil.toBitSet(geoLocation.getAuthModes()));
                    json.put("CREATED_TIME",WebClientUtil.returnDateString(df, json.getLong("CREATED_TIME")));
                    addedGeoLocations.put(json);
                }
            }

            URI uri = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid());
            // Runs on every create that passes validation, even with no new locations, sending
            // only the location type and auth modes to the user's geo-location URI.
            RestProtoUtil.PUT(uri, AccountsProto.Account.User.GeoLocation.newBuilder().setLocationType(locType.getIntType()).setAuthModes(allowedClient).build());

            // Deletions run last, after the adds and the PUT, so a failure here still leaves those
            // writes in place.
            JSONArray geoLocsIdToDel = (JSONArray) resourceObj.get("location_ids");
            if(geoLocsIdToDel != null && !geoLocsIdToDel.isEmpty())
            {
                List<String> loc_ids = new ArrayList<>(geoLocsIdToDel.length());
                for(int i = 0; i < geoLocsIdToDel.length(); i++)
                {
                    // String.valueOf accepts numeric or string IDs alike.
                    loc_ids.add(String.valueOf(geoLocsIdToDel.get(i)));
                }
                Util.USERAPI.deleteGeoLocations(user.getZuid(), loc_ids);
            }
            // addedGeoLocations is an empty array when nothing was posted.
            restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GEOFENCING_ADDITION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GEOFENCING_ADDITION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ADDITION.SUCCESS"));
            return new WriteResourceObject(restURI).addCustomProperty("addedGeoLocations", addedGeoLocations);
        }
        catch(ICRESTException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "!!!Error Occured while posting User GeoLocation info", e);

            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    // Updating entire resource, Delete + Create
    @Override
    public WriteResourceObject update(ICRESTUri restURI, String name, ResourceObject resourceObj) throws ICRESTException
    {
        // The name comes from the request path; it replaces the stored name only when it is valid.
        User user = IAMUtil.getCurrentUser();
        try
        {
            if(!AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            else if(!user.isConfirmed())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.UNCONFIRMED.USER"));
            }
            OrgPolicy policy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(user.getZOID());
            if(policy != null && policy.isGeoRestrictionDisabled(ConditionalPolicy.GeoRestrictionType.GEO))
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
            }
            // Stored locations are read first because the first entry supplies the fallback name,
            // the location type and the auth modes; a null result is a general error.
            AccountsProto.Account.User.GeoLocation[] geoLocations = (AccountsProto.Account.User.GeoLocation[]) RestProtoUtil.GETS(Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()));
            if(geoLocations == null)
            {
                throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
            }
            JSONArray jsonArray = (JSONArray) resourceObj.get("location_info");

            // Type and auth modes are copied from geoLocations[0] and never read from the request,
            // so update cannot change them.
            name = IAMUtil.isValid(name) ? name : geoLocations[0].getLocationName();
            AccountsConstants.LocationType locType = AccountsConstants.LocationType.getType(geoLocations[0].getLocationType());

            int allowedClient = geoLocations[0].getAuthModes();

            ArrayList<AccountsProto.Account.User.GeoLocation> addressList = new ArrayList<AccountsProto.Account.User.GeoLocation>();

            for(int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject json = jsonArray.getJSONObject(i);

                String countryCode = (String) json.get("country");
                // The country list and state map are fetched again for each entry, and the map is
                // fetched even when the state flag is off.
                List<String> countryList = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryCodeList();
                HashMap<String, List<String>> countryVsState = Util.getCountryVsStateList();
                if(!countryList.contains(countryCode))
                {
                    throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_INVALID_COUNTRY.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_INVALID_COUNTRY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.COUNTRY"));
                }

                // Here state is a JSON array and each state becomes its own location: country "US"
                // with ["A","B"] yields two protos.
                JSONArray states = json.has("state") ? json.getJSONArray("state") : null;

                // With the flag off, supplied states are dropped and the entry is stored by
                // country alone.
                if((boolean) AccountsConfiguration.getConfigurationTyped("enabled.geolocation.state.configuraion", false) && states != null)
                {
                    List<String> allowedStates = countryVsState.get(countryCode.toLowerCase());
                    // An unmapped country is rejected even when its states array is empty.
                    if(allowedStates == null)
                    {
                        throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
                    }

                    for(int j = 0; j < states.length(); j++)
                    {
                        String state = states.getString(j);
                        if(!allowedStates.contains(state))
                        {
                            throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
                        }
                        addressList.add(AccountsProto.Account.User.GeoLocation.newBuilder().setLocationName(name).setLocationType(locType.getIntType()).setCountry(countryCode).setState(state).setAuthModes(allowedClient).build());
                    }
                }
                else
                {
                    // Entries without states, or any entry while the flag is off, produce one
                    // proto with no state set.
                    addressList.add(AccountsProto.Account.User.GeoLocation.newBuilder().setLocationName(name).setLocationType(locType.getIntType()).setCountry(countryCode).setAuthModes(allowedClient).build());
                }
            }

            // The IDs are cast to String, so numeric IDs throw ClassCastException and end as a
            // general error, unlike create, which uses String.valueOf.
            JSONArray geoLocationIds = (JSONArray) resourceObj.get("location_ids");
            if(geoLocationIds != null)
            {
                String[] locationIds = new String[geoLocationIds.length()];
                for(int i = 0; i < geoLocationIds.length(); i++)
                {
                    locationIds[i] = (String) geoLocationIds.get(i);
                }

                // The listed IDs are removed with a GEOLOCATION_ID IN criteria before any new
                // location is posted.
                Accounts.getGeoLocationURI(user.getZaid(), user.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.IN, locationIds)).build().DELETE();
            }
            
            // Skip new locations that already exist
            Iterator<AccountsProto.Account.User.GeoLocation> iterator = addressList.iterator();
            // A new entry is dropped at its first stored match on country, state and city;
            // iterator.remove lets the list shrink during the walk.
            while (iterator.hasNext())
            {
            	AccountsProto.Account.User.GeoLocation newLocation = iterator.next();
                for(AccountsProto.Account.User.GeoLocation geoLocation : geoLocations)
                {
                    if(geoLocation.getCountry().equals(newLocation.getCountry()))
                    {
                        if(geoLocation.getState().equals(newLocation.getState()))
                        {
                            if(geoLocation.getCity().equals(newLocation.getCity()))
                            {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }

            // An empty list after filtering skips the POST, leaving only the deletions applied.
            if(!addressList.isEmpty())
            {
                URI uri = Accounts.getGeoLocationURI(user.getZaid(), user.getZuid());
                RestProtoUtil.POST(uri, addressList.toArray(new AccountsProto.Account.User.GeoLocation[addressList.size()]));
            }
            
            // Unlike create, the response carries no details of the written locations.
            restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GEOFENCING_UPDATE_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GEOFENCING_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.LOCATION.UPDATE.SUCCESS"));
            return new WriteResourceObject(restURI);
        }
        catch(ICRESTException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "!!!Error Occured while updating User GeoLocation info", e);
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    @Override
    public boolean deleteAll(ICRESTUri restURI) throws ICRESTException
    {
        try
        {
            // Unlike the other handlers, the user lookup sits inside the try, so its failures are
            // logged and converted.
            User user = IAMUtil.getCurrentUser();
            if(!user.isConfirmed())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.UNCONFIRMED.USER"));
            }
            // A false result returns false without setting any success code or message on the
            // representation.
            if(Util.USERAPI.deleteAllGeoLocations(user.getZuid()))
            {
                restURI.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GEOFENCING_DELETION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GEOFENCING_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.DELETION.SUCCESS"));
                return true;
            }
            return false;
        }
        catch(ICRESTException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "!!!Exception while deleteing User GeoLocation info ", e);
            // Only an IAMException carrying GEO104 becomes NO_PERMISSION with
            // GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN; every other code falls through to the
            // general error.
            if(e instanceof IAMException)
            {
                IAMException ex = (IAMException) e;
                if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.GEO104)
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.DELETE.RESTRICTED"));
                }
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

    @Override
    public boolean deleteMulti(ICRESTUri uri, String[] geoLocationIds) throws ICRESTException
    {
        User user = IAMUtil.getCurrentUser();
        try
        {
            if(!user.isConfirmed())
            {
                throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GROUP.CREATE.ERROR.UNCONFIRMED.USER"));
            }
            // Null or empty IDs return false without calling the delete API.
            if(geoLocationIds != null && geoLocationIds.length > 0)
            {
                // Arrays.asList wraps the given array as a fixed-size list view without copying
                // it.
                if(Util.USERAPI.deleteGeoLocations(user.getZuid(), Arrays.asList(geoLocationIds)))
                {
                    uri.getRESTRepresentation().addCustomProperty("code", IAMStatusCode.StatusCode.GEOFENCING_DELETION_SUCCESS.getCode()).setMessage(IAMStatusCode.StatusCode.GEOFENCING_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.DELETION.SUCCESS"));
                    return true;
                }
            }
            return false;
        }
        catch(ICRESTException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "!!!Exception while deleteing Existing entries at User GeoLocation info ", e);
            // Same mapping as deleteAll: GEO104 means no permission, and anything else is a
            // general error.
            if(e instanceof IAMException)
            {
                IAMException ex = (IAMException) e;
                if(ex.getErrorCodeObj() == IAMException.IAMErrorCode.GEO104)
                {
                    throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION).setCustomErrorCode(IAMStatusCode.StatusCode.GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.DELETE.RESTRICTED"));
                }
            }
            throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(IAMStatusCode.StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(IAMStatusCode.StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
        }
    }

}
