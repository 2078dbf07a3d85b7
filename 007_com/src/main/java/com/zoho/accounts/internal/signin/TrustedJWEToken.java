/*
 * Handles the encrypted trusted-location cookie that carries a user-agent record ID.
 * generateTrustedJWTToken issues the token, and the static validate parses it and delegates to the
 * instance validate. The instance validate loads the stored user-agent record and checks that
 * browser and device match the request. It then accepts either an exact location match, or a
 * nearby location within the configured trust level; in the nearby case it records the new
 * location or user agent and flags the current request. Last-access updates are not written inline
 * but handed to UserSigninDeviceUpdater to run in the background.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.jwt.JSONWebEncryption;
import com.zoho.accounts.internal.jwt.JSONWebToken;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TrustedJWEToken extends JSONWebEncryption {
	
	private static final Logger LOGGER=Logger.getLogger(TrustedJWEToken.class.getName());
	/**
	 * Holds the "uid" claim, the ID of the stored user-agent record this token vouches for.
	 */
	private String useragentID=null;
	
	public TrustedJWEToken(String token) throws Exception {
		super(token);
		this.useragentID = getPayLoad().getString("uid");
	}
	
	/**
	 * Validate user agent id, and compare device details and signin location details with DB.
	 * @param user
	 * @param userAgentInRequest
	 * @param currentLocationDetailsJSON
	 * @return boolean
	 * @throws ResourceException
	 */
	public boolean validate( User user,JSONObject userAgentInRequest, JSONObject currentLocationDetailsJSON ) throws ResourceException {			

		// A missing uid, a null user or a failed time check rejects the token before any database
		// lookup.
		if ( !IAMUtil.isValid( this.getUserAgentID() ) || user == null || !this.verifyTimeCriteria() ) {

			return false;

		} else if ( currentLocationDetailsJSON == null ) {
			
			return false;
		}
		
		// The "region" string is the location key compared against the stored location below.
		String currentLocation = currentLocationDetailsJSON.optString("region");
		if(!IAMUtil.isValid(currentLocation)) {
			return false;
		}
		// The record is looked up by user-agent ID alone, under the placeholder location segment
		// rather than a real location.
		AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent useragentData = Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), "_@DOUBLE_SLASH@", this.getUserAgentID() ).GET(); // No I18N
		
		if(useragentData == null) {

			return false;
		}
	
		// A null userAgentInRequest ends in an exception here or on the next line, which the
		// static validate turns into false.
		String deviceDetails=SigninUtil.getDeviceDetails(userAgentInRequest);
		
		boolean isDiffBrowser= !userAgentInRequest.optString("browser").equals(useragentData.getBrowser());
		boolean isDiffDevice= !deviceDetails.equals( useragentData.getDevice() );
		
		if ( isDiffDevice || isDiffBrowser ) {

			return false;
		}
		
		// The stored location belongs to the parent location record that owns this user agent.
		String locationInDB=useragentData.getParent().getLocation();
		
		if(currentLocation.equals(locationInDB)){ //Validate the Exact Location
			// When the last access predates today, a background PUT refreshes the record, so at
			// most about one update a day is queued per device.
			if(SigninUtil.isLATPriorToday(useragentData)) {
				UserSigninDeviceUpdater.enqueue(user, IAMUtil.getLong(this.getUserAgentID()), Transferer.Method.PUT);
			}
			return true;
		} 
		else if(isLocationWithinTrustThreshold(currentLocation,locationInDB)) { // check the $currentLocation matches trust levels with $locationInDB
			// A nearby location is accepted, but the new location or user agent is persisted
			// first. The request attributes then pass the new ID and an invalidation flag to later
			// request handling.
			long userAgentID = updateLocationAndUserAgentDetails(user, currentLocationDetailsJSON, userAgentInRequest, deviceDetails);
			HttpServletRequest req = IAMUtil.getCurrentRequest();
			req.setAttribute("invalid_satck", true); 		//No i18n
			req.setAttribute("useragent_id", userAgentID);	//No i18n
			return true;
		} 
		else {
			LOGGER.log(Level.INFO, "SATCK cookie invalidated on country change for the user {0}", user.getZuid()); //No I18N
		}
		
		return false;

	}

	/**
	 * Fetches the location record for the current region, keeping only user agents that match this
	 * device and browser. If there is no location record, a new location is created containing a
	 * new user agent. If the location exists with a matching user agent, that agent is reused. If
	 * the location exists without one, a new user agent is posted under it. Returns the resulting
	 * user-agent ID.
	 */
	private long updateLocationAndUserAgentDetails(User user,JSONObject currentLocationDetailsJSON,JSONObject userAgentInRequest,String deviceDetails) throws ResourceException {

		long userAgentID=0l;
		String currentLocation = currentLocationDetailsJSON.optString("region");
		AccountsProto.Account.User.UserSigninLocation currentLocationInDB=Accounts.getUserSigninLocationURI( user.getZaid(), user.getZuid(),currentLocation ).getQueryString()
				.addSubResource( Accounts.RESOURCE.USERSIGNINUSERAGENT.table(), new Criteria(Accounts.RESOURCE.USERSIGNINUSERAGENT.DEVICE,deviceDetails).and(Accounts.RESOURCE.USERSIGNINUSERAGENT.BROWSER, userAgentInRequest.optString("browser"))).build().GET();
		
		if(currentLocationInDB == null) {
			
			userAgentID = UniqueIDGenerator.getNextDefaultLongID();
			AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice(deviceDetails).setBrowser(userAgentInRequest.optString("browser") ).setUserAgentId(userAgentID).setUserAgent( userAgentInRequest.optString("userAgent")).build();
		
			Accounts.getUserSigninLocationURI(user.getZaid(), user.getZuid()).POST(AccountsProto.Account.User.UserSigninLocation.newBuilder().setLocation(currentLocation)
					.setLatitude( currentLocationDetailsJSON.optString("latitude")).setLongitude( currentLocationDetailsJSON.optString("longitute")).addUserSigninUserAgent(signinUA).build());
		}
		else {
			
			// The sub-resource filter already limits results to matching device and browser, so
			// the first entry is taken as the match.
			AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent userAgent = currentLocationInDB.getUserSigninUserAgentCount() > 0 ? currentLocationInDB.getUserSigninUserAgent(0) : null;
			if( userAgent != null ) {
				
				userAgentID = userAgent.getUserAgentId();
				if(SigninUtil.isLATPriorToday(userAgent)) {
					UserSigninDeviceUpdater.enqueue(user, userAgentID, Transferer.Method.PUT);
				}
			}
			else {
				userAgentID = UniqueIDGenerator.getNextDefaultLongID();
				AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent signinUA = AccountsProto.Account.User.UserSigninLocation.UserSigninUserAgent.newBuilder().setDevice(deviceDetails).setBrowser(userAgentInRequest.optString("browser") ).setUserAgentId(userAgentID).setUserAgent( userAgentInRequest.optString("userAgent")).build();
				Accounts.getUserSigninUserAgentURI(user.getZaid(), user.getZuid(), currentLocation).POST(signinUA);
			}
		}
		
		return userAgentID;
	}

	private boolean isLocationWithinTrustThreshold( String currentLocation,String locationInDB ) {
		
		// Only locations made of exactly three comma-separated parts are compared, for example
		// "a,b,c"; any other shape is never trusted.
		String[] curLocationArr = currentLocation.split(",");
		String[] locationInDBArr = locationInDB.split(",");
		
		if(curLocationArr.length == 3 && locationInDBArr.length == 3) {
			SigninUtil.TrustedLocation currentLocationTrustedLevel = SigninUtil.getTrustedLocationLevel( curLocationArr, locationInDBArr ); 
			// The level is accepted when its type number does not exceed the configured
			// "amfa.allowed.region" limit, which defaults to the COUNTRY level's number.
			return currentLocationTrustedLevel != null && currentLocationTrustedLevel.getType() <= ((Integer) AccountsConfiguration.getConfigurationTyped("amfa.allowed.region",SigninUtil.TrustedLocation.COUNTRY.getType())).intValue(); //No i18n
		}
		return false;
	}

	/**
	 * return user agent id in jwt 
	 * @return String
	 * */
	public String getUserAgentID(){
		return this.useragentID;
	}
	
	/**
	 * This will be used to generate JWT for AMFA trusted location.
	 * @param userAgentId
	 * @return JWT Token String

	 */
	public static String generateTrustedJWTToken( String userAgentId ) {
		
		if( IAMUtil.isValid(userAgentId) ) {
			
			JSONObject headerObj = new JSONObject();
			
			headerObj.put( JSONWebToken.JWTHeader.ENCRYPTION.getValue(), JSONWebEncryption.JWEContentEncryptAlg.ZOHO_A256CBC.getValue() );
			headerObj.put( JSONWebToken.JWTHeader.ALGORITHM.getValue(), JSONWebEncryption.JWEKeyEncryptAlg.DIR.getValue() );
			headerObj.put( JSONWebToken.JWTHeader.KEY_ID.getValue(), "accounts.ear.secret.label" );
			
			// The configured validity is in days and is converted to seconds; for example, 30 days
			// gives 30 × 86400 = 2,592,000.
			int cookieValidity = AccountsConfiguration.TRUSTED_COOKIE_VALIDITY.toIntValue() * 24 * 60 * 60;
			JSONObject payloadJObj = JSONWebToken.getPayLoadInstance( cookieValidity );
			payloadJObj.put("uid", userAgentId);
			JSONWebEncryption jwe= null;
		
			try {
				jwe = new JSONWebEncryption(headerObj,payloadJObj);
				return jwe.getToken();
			} catch (Exception e) {
				LOGGER.log( Level.WARNING, "Exception while generating trusted jwt token ", e );	//No i18n
			}
			
		}
		// Returns null both for an invalid ID and when encryption throws, so callers must handle a
		// null token.
		return null;
	}

	/**
	 * Any exception from parsing or validation is logged and reported as false, so a malformed
	 * cookie is simply untrusted.
	 */
	public static boolean validate( String token, User user, JSONObject ua, JSONObject locationDetails ) {
		
		try {
			TrustedJWEToken tokenObj=new TrustedJWEToken(token);
			return tokenObj.validate(user, ua, locationDetails);
		} 
		catch (Exception e) {
			LOGGER.log( Level.WARNING, "Exception while validating trusted jwt token ", e );	//No i18n
		}
		return false;
	}
	
}
