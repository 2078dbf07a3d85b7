/*
 * Serves the signed-in user's geo-fencing locations as a REST resource. Each location is stored as
 * a GeoLocation record under the Accounts geo-location URI, keyed by the user's zaid and zuid.
 * Every handler first requires a confirmed user; create and update also require the feature to be
 * enabled for the user and the org policy to allow user IP restriction. Create and update check
 * every requested country, and optionally every state, before anything is written. They then build
 * one record per country, or one per state, each with its own generated id. Failures other than
 * ICRESTException are logged and reported as a general error.
 */
package com.zoho.accounts.webclient.handlers.account.user;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.LocationType;
import com.zoho.accounts.AccountsProto.Account.User.GeoLocation;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST handler for the current user's geo-fencing locations.
 * <br>
 * GET lists the stored locations, POST replaces them with a new set,
 * PUT adds locations to the named set and deletes the given location ids,
 * DELETE removes all locations or the given location ids.
 */

public class GeoFencingResource extends ICRESTResourceHandler {

	/**
	 * Shared by all handlers to log unexpected failures before they are turned into a general
	 * error.
	 */
	private static final Logger LOGGER =  Logger.getLogger(GeoFencingResource.class.getName());

	/**
	 * Returns either an empty list, when no locations are stored, or a single resource holding
	 * every location plus the set-wide type and allowed clients. It does not return one resource
	 * per location.
	 */
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		List<ResourceObject> geoInfoList = new ArrayList<>();

		try {
			// Unconfirmed users are rejected before any storage call, with a localized message
			// asking them to confirm the account.
			if (!currentUser.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIRM.ACCOUNT"));
			}

			GeoLocation[] locationArray = Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid()).GETS();
			// A null result means nothing is stored, and the method returns the empty list.
			if (locationArray != null) {
				JSONArray locationInfo = new JSONArray();
				for (GeoLocation locationData : locationArray) {
					JSONObject location = new JSONObject();
					location.put("country", locationData.getCountry());
					// State and city appear in the JSON only when they hold a valid value, so
					// country-level entries carry just the country and the common fields.
					if (IAMUtil.isValid(locationData.getState())) {
						location.put("state", locationData.getState());
					}
					if (IAMUtil.isValid(locationData.getCity())) {
						location.put("city", locationData.getCity());
					}
					// Each entry exposes its own single generated id under "location_ids", the
					// same ids that update and deleteMulti take for deletion.
					location.put("location_ids", locationData.getGeolocationId());
					location.put("created_time", locationData.getCreatedTime());
					location.put("name", locationData.getLocationName());
					locationInfo.put(location);
				}
				JSONObject response = new JSONObject();
				response.put("locationInfo", locationInfo);
				// Type and auth modes are read only from the first record. Create and update give
				// every record they write the same type and auth modes, so one record stands for
				// the whole set.
				response.put("location_type", locationArray[0].getLocationType());
				// Turns the stored auth-mode integer back into a bit set, the counterpart of the
				// toInt packing done in create.
				response.put("allowedClients", AccountsUtil.toBitSet(locationArray[0].getAuthModes()));
				ResourceObject geoInfo = new DefaultResourceObject(response);
				geoInfoList.add(geoInfo);
			}
			return geoInfoList;
		} catch (ICRESTException ie) {
			throw ie;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!Error Occured while fetching User GeoLocation info", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Replaces the user's whole location set with the one in the request.
	 */
	@Override
	public WriteResourceObject create(ICRESTUri restURI, ResourceObject resourceObj) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		try {
			// Checks the feature gate first, so users outside the enabled orgs get an
			// access-denied error even if they are also unconfirmed.
			if (!Util.isUserAllowedForFeature("enable.user.geo.location.validation", 
					"geo.location.feature.enabled.orgs", currentUser.getZaid(), 
					currentUser.getZuid())) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			if (!currentUser.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIRM.ACCOUNT"));
			}

			// If the user's org policy disables user IP restriction, the user may not configure
			// geo-fencing. A missing policy does not block.
			OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(currentUser.getZOID());
			if (orgPolicy != null && orgPolicy.isUserIPRestrictionDisabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
			}

			// Both arrays are cast directly. A missing key or a value of another type ends up as
			// the general error through the outer catch.
			JSONArray jsonArray = (JSONArray) resourceObj.get("location_info");
			JSONArray authModes = (JSONArray) resourceObj.get("allowed_clients");
			BitSet bitSet = new BitSet();

			// Each element of allowed_clients is an integer bit index. For example, [1, 3] sets
			// bits 1 and 3, and the bit set is packed into one int stored on every record. A
			// non-integer element fails the Integer cast.
			for(int i=0;i<authModes.length();i++){
				bitSet.set((Integer)authModes.get(i), true);
			}
			int authModesInt = AccountsUtil.toInt(bitSet);
			// location_type arrives as an int and is mapped to the LocationType constant. Its int
			// form is written to every record.
			LocationType locationType = AccountsConstants.LocationType.getType(resourceObj.getInt("location_type"));
			String locationName = (String) resourceObj.get("name");
			// A missing or invalid name falls back to "default", which then names every record in
			// the set.
			locationName = IAMUtil.isValid(locationName) ? locationName : "default";
			// Country codes are checked against the list for the caller's supported locale
			// language, using an exact, case-sensitive match.
			List<String> countryList = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryCodeList();
			// The state map is keyed by lower-case country code, which is why the lookup below
			// lowercases the country.
			HashMap<String, List<String>> countryVsState = Util.getCountryVsStateList();
			List<GeoLocation> addressList = new ArrayList<GeoLocation>();

			// All entries are checked before the stored set is touched, so any invalid country or
			// state aborts with an error and leaves the old locations in place.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject) jsonArray.get(i);
				String country = (String) json.get("country");
				if (!countryList.contains(country)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_COUNTRY.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_COUNTRY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.COUNTRY"));
				}
				// "state" must be a JSON array when present. Any other type fails the cast and
				// becomes a general error.
				JSONArray stateArray = json.has("state") ? (JSONArray) json.get("state"): null;

				// States are honoured only when the configuration flag is on (default false). With
				// the flag off, a supplied state array is ignored and one country-level record is
				// written.
				if ((Boolean) AccountsConfiguration.getConfigurationTyped("enabled.geolocation.state.configuraion",false) && stateArray != null) {
					List<String> stateList = countryVsState.get(country.toLowerCase());
					// A country with no state list rejects any state array for that country.
					if (stateList == null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
					}
					// One record is built per state. For example, a country with state ["A", "B"]
					// yields two records, each with its own id. An empty state array adds no
					// record for that country.
					for (int j = 0; j < stateArray.length(); j++) {
						String state = stateArray.getString(j);
						if (!stateList.contains(state)) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
						}

						GeoLocation location = GeoLocation.newBuilder().setGeolocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocationName(locationName).setLocationType(locationType.getIntType()).setCountry(country).setState(state).setAuthModes(authModesInt).build();
						addressList.add(location);
					}
				} else {
					GeoLocation location = GeoLocation.newBuilder().setGeolocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocationName(locationName).setLocationType(locationType.getIntType()).setCountry(country).setAuthModes(authModesInt).build();
					addressList.add(location);
				}
			}
			// The existing set is deleted before the new records are posted, so none of the
			// earlier locations survive a create. An empty location_info therefore clears the set.
			URI accountsUri = Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid());
			accountsUri.DELETE();
			GeoLocation [] addressArray = addressList.toArray(new GeoLocation[addressList.size()]);
			RestProtoUtil.POST(accountsUri, addressArray);

			// The success code, message and localized message go on the REST representation that
			// the returned WriteResourceObject wraps.
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.GEOFENCING_ADDITION_SUCCESS.getCode()).setMessage(StatusCode.GEOFENCING_ADDITION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ADDITION.SUCCESS"));
			return new WriteResourceObject(restURI);

		}catch(ICRESTException e){
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!Error Occured while posting User GeoLocation info", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Adds locations to the set and removes the ids listed in location_ids. The name comes from
	 * the request path rather than the body.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri restURI, String name, ResourceObject resourceObj) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		try {
			if (!Util.isUserAllowedForFeature("enable.user.geo.location.validation", "geo.location.feature.enabled.orgs", currentUser.getZaid(), currentUser.getZuid())) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.ACCESS_DENIED.getCode()).setCustomErrorMessage(StatusCode.ACCESS_DENIED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}

			if (!currentUser.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIRM.ACCOUNT"));
			}

			OrgPolicy orgPolicy = IAMProxy._getIAMInstance().getOrgAPI(ClientPortalUtil.getCurrentZAID()).getOrgPolicy(currentUser.getZOID());
			if (orgPolicy != null && orgPolicy.isUserIPRestrictionDisabled()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIGURATION.RESTRICTED.BY.ORGPOLICY"));
			}

			// The current records are needed for the defaults below and for duplicate detection. A
			// null result is reported as a general error before any change is made.
			GeoLocation[] existingGeoLocation = (GeoLocation[]) RestProtoUtil.GETS(Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid()));
			if(existingGeoLocation == null){
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
			JSONArray jsonArray = (JSONArray) resourceObj.get("location_info");
			// An invalid path name falls back to the name of the first stored record. Type and
			// auth modes are always copied from that record, and request values are not used.
			name = IAMUtil.isValid(name) ? name : existingGeoLocation[0].getLocationName();
			LocationType locationType = AccountsConstants.LocationType.getType(existingGeoLocation[0].getLocationType());
			int  authModesInt = existingGeoLocation[0].getAuthModes();
			List<GeoLocation> addressList = new ArrayList<GeoLocation>();
			// Country and state checks, and how records are built, match create. Here every record
			// gets the set's existing type and auth modes instead of values from the request.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject) jsonArray.get(i);
				String country = (String) json.get("country");
				// The country list and state map are rebuilt for each entry. Each entry is still
				// checked against the list for the current locale.
				List<String> countryList = IAMGeoDetails.getInstance(I18NUtil.getAccountsI18NSupportedLanguage(I18NUtil.getLocale().toString())).getCountryCodeList();
				HashMap<String, List<String>> countryVsState = Util.getCountryVsStateList();
				if (!countryList.contains(country)) {
					throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_COUNTRY.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_COUNTRY.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.COUNTRY"));
				}
				JSONArray stateArray = json.has("state") ? (JSONArray) json.get("state") : null;
				if ((Boolean) AccountsConfiguration.getConfigurationTyped("enabled.geolocation.state.configuraion", false) && stateArray != null) {
					List<String> stateList = countryVsState.get(country.toLowerCase());
					if (stateList == null) {
						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
					}
					for (int j = 0; j < stateArray.length(); j++) {
						String state = stateArray.getString(j);
						if (!stateList.contains(state)) {
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.GEOFENCING_INVALID_STATE.getCode()).setCustomErrorMessage(StatusCode.GEOFENCING_INVALID_STATE.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.INVALID.STATE"));
						}
						GeoLocation location = GeoLocation.newBuilder().setGeolocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocationName(name).setLocationType(locationType.getIntType()).setCountry(country).setState(state).setAuthModes((int) authModesInt).build();
						addressList.add(location);
					}
				} else {
					GeoLocation location = GeoLocation.newBuilder().setGeolocationId(UniqueIDGenerator.getNextDefaultLongID()).setLocationName(name).setLocationType(locationType.getIntType()).setCountry(country).setAuthModes((int) authModesInt).build();
					addressList.add(location);
				}
			}

			// When location_ids is present, every element must be a string id. Those records are
			// deleted before the new ones are posted.
			JSONArray locationIdArray = (JSONArray) resourceObj.get("location_ids");
			if (locationIdArray != null) {
				String [] locationIds = new String [locationIdArray.length()];
				for(int i=0; i<locationIdArray.length(); i++){
					locationIds[i] = (String) locationIdArray.get(i);
				}
				// A single DELETE removes every record whose GEOLOCATION_ID is among the given
				// ids, using an IN criteria on the user's geo-location URI.
				Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.IN, locationIds)).build().DELETE();
			}
			// Skip new locations that are already stored
			Iterator<GeoLocation> itrerator = addressList.iterator();
			while (itrerator.hasNext()) {
				GeoLocation newLocation = itrerator.next();
				// The comparison runs against the snapshot read before the deletions above, not
				// against what remains stored after them.
				for (GeoLocation location : existingGeoLocation) {
					// Unset proto string fields read as empty strings, so a new country-level
					// record matches a stored country-level record for the same country, with no
					// null checks needed.
					if (location.getCountry().equals(newLocation.getCountry()) && location.getState().equals(newLocation.getState()) && location.getCity().equals(newLocation.getCity())) {
						itrerator.remove();
						break;
					}
				}
			}
			// When every requested location was already stored, no POST is made and only the id
			// deletions take effect.
			if (!addressList.isEmpty()) {
				URI accountsUri = Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid());
				GeoLocation [] addressArray = addressList.toArray(new GeoLocation[addressList.size()]);
				RestProtoUtil.POST(accountsUri, addressArray);
			}
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.GEOFENCING_UPDATE_SUCCESS.getCode()).setMessage(StatusCode.GEOFENCING_UPDATE_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.LOCATION.UPDATE.SUCCESS"));
			return new WriteResourceObject(restURI);
		}catch(ICRESTException e){
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!Error Occured while updating User GeoLocation info", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Removes every stored location for the user. Only account confirmation is checked here, not
	 * the feature gate or the org policy.
	 */
	@Override
	public boolean deleteAll(ICRESTUri restURI) throws ICRESTException {

		try {
			User currentUser = IAMUtil.getCurrentUser();

			if (!currentUser.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIRM.ACCOUNT"));
			}
			// Deletes the user's whole geo-location collection in one call.
			Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid()).DELETE();
			restURI.getRESTRepresentation().addCustomProperty("code", StatusCode.GEOFENCING_DELETION_SUCCESS.getCode()).setMessage(StatusCode.GEOFENCING_DELETION_SUCCESS.getMessage()).addCustomProperty("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.DELETION.SUCCESS"));
			// Reports success as true. Any failure arrives as an exception instead of false.
			return true;
		}catch(ICRESTException e){
			throw e;
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!Exception while deleteing User GeoLocation info ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}

	/**
	 * Deletes only the records whose ids are given. Like deleteAll, it checks confirmation but not
	 * the feature gate or the org policy.
	 */
	@Override
	public boolean deleteMulti(ICRESTUri uri, String[] geoLocationIds) throws ICRESTException {

		User currentUser = IAMUtil.getCurrentUser();
		try {

			if (!currentUser.isConfirmed()) {
				throw new ICRESTException(ICRESTErrorCode.INVALID_USER).setCustomErrorCode(StatusCode.USER_NOT_CONFIRMED.getCode()).setCustomErrorMessage(StatusCode.USER_NOT_CONFIRMED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.GEOFENCING.ERROR.CONFIRM.ACCOUNT"));
			}
			// With no id array, nothing is deleted and false is returned.
			if (geoLocationIds == null) {
				return false;
			} else {
				// Returns the result of the storage DELETE, using the same IN criteria on
				// GEOLOCATION_ID as update's id removal.
				return Accounts.getGeoLocationURI(currentUser.getZaid(), currentUser.getZuid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.GEOLOCATION.GEOLOCATION_ID, Criteria.Comparator.IN, geoLocationIds)).build().DELETE();
			}
		}  catch(ICRESTException e){
			throw e;
		}catch (Exception e) {
			// Unexpected failures are logged at SEVERE and reported with the general error code
			// and localized general message, the same as in the other handlers.
			LOGGER.log(Level.SEVERE, "!!!Exception while deleteing Existing entries at User GeoLocation info ", e);
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
	}
}
