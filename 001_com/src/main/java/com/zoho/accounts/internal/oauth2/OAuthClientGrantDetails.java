/*
 * Holds one OAuth client grant that the current user has approved and renders it as JSON for
 * display. The grant is made up of client ids, name, approval IP, device details and token counts.
 * The six-argument constructor also resolves the app name and device type from the mobile app
 * details. It then loads the last-access time, from memcache when caching is on or otherwise from
 * the token-usage resource for the current user. toJsonObject extends getOAuthClientJson with
 * client-level fields, and the static getAsJsonObject gathers many grants either grouped by app
 * name or in one "response" array.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthClientGrantDetails {
	
	private static final Logger LOGGER = Logger.getLogger(OAuthClientGrantDetails.class.getName());
	private 	String 	clientID         = null;
	private 	String 	clientZID        = null;
	private 	String 	clientName       = null;
	private 	String 	approvedIP       = null;
	private     String 	deviceName       = null;
	private     String 	deviceModel      = null;
	private     String 	refreshTokenHash = null;
	private 	String 	uniqueSessionID  = null;
	/**
	 * Defaults to 0, which toJsonObject still writes out; only -1 suppresses the refTokenCount
	 * key.
	 */
	private 	long 	refTokenCount    = 0;

	
	/**
	 * Set only by initClientDetails; getOAuthClientJson uses it to pick device_type and
	 * device_img, and skips both when it stays null.
	 */
	private     AccountsInternalConst.MobileDevicesType deviceType  	 = null;
	/**
	 * 0 means not loaded, and then last_accessed_time is left out of the JSON; getLastAccessedTime
	 * falls back to created_time, which may be -1.
	 */
	private     long 									lastAccessedTime = 0;

	/**
	 * Filled only on the non-cache path of getLastAccessedTime, so with caching on the
	 * last-accessed IP keys never appear in the JSON.
	 */
	private     String                                  lastAccessedIpAddress      = null;
	
	/**
	 * Reported inverted as is_primary, so a grant that cannot be deleted shows as primary.
	 */
	private     boolean                                 candelete        = true;
	
	/**
	 * -1 marks an unknown creation time; getOAuthClientJson then omits all created_* keys.
	 */
	private     long 	created_time = -1;
	private    	String 	user_agent    = null;
	private     String  clientDc      = null;

  private boolean loginViaOneAuth = false;

	
	
	/**
	 * Boxes the primitive field, so the result is never null; an unknown time comes back as -1.
	 */
	public Long getCreatedTime() {
		return created_time;
	}

	public String getUserAgent() {
		return user_agent;
	}
	
	public String getClientName() {
		return clientName;
	}
	
	/**
	 * Appends the model and the device name only when Util.isValid accepts them, e.g. name "Mail",
	 * model "Pixel 7", device "Work" gives "Mail in Pixel 7(Work)".
	 */
	public String getGetMobileClientName(){
		String r= getClientName();
		if(Util.isValid(getMobileDeviceModel())){
			r=r+" in "+getMobileDeviceModel();
		}
		if(Util.isValid(getMobileDeviceName())){
			r=r+"("+getMobileDeviceName()+")";
		}
		return r;
		}

	public String getClientID() {
		return clientID;
	}
	
	public String getClientZID() {
		return clientZID;
	}

	public String getApprovedIP() {
		return approvedIP;
	}
	
	public boolean getCanDelete(){
		return candelete;
	}
	
	private String appName = null;
	
	/**
	 * The argument is parsed as JSON first; if it is not JSON, it is used as a lookup key for the
	 * stored user device, whose name and model are Base64-decoded. Absent keys or an unknown
	 * device leave the current values unchanged.
	 */
	public void updateMobileAppDetails(String deviceInfo){
		try{
			JSONObject job = new JSONObject(deviceInfo);
			if(job.has("deviceName")) deviceName = job.getString("deviceName");
			if(job.has("deviceModel")) deviceModel = job.getString("deviceModel");
		}catch(JSONException e){
			OAuthResourceProto.OAuthMobileUserDevice userDevice = OAuthDBUtil.getUserDevice(deviceInfo);
			if(userDevice!=null){
				deviceName = new String(CodecUtil.BASE64_DECODE(userDevice.getDeviceName()));
				deviceModel = new String(CodecUtil.BASE64_DECODE(userDevice.getDeviceModel()));
			}
		}
	}
	
	public String getMobileDeviceName(){
		return deviceName;
	}
	
	public String getMobileDeviceModel(){
		return deviceModel;
	}
	
	public void updateMobileUserDetails(String refTokenHash){
		refreshTokenHash = refTokenHash;
	}

	public void updateUniqueSessionID(String uID){
		uniqueSessionID = uID;
	}
	
	public String getMobileUserDetails(){
		return refreshTokenHash;
	}
 
	/**
	 * Leaves created_time at -1 and does no app or last-access lookup, so device and last-accessed
	 * keys stay absent unless set later.
	 */
	public OAuthClientGrantDetails(String cID,String czid,String cName,long refTokenCount, String appIp){
		clientID         =   cID;
		clientZID		 =   czid;
		clientName  	 =   cName;
		approvedIP  	 =   appIp;
		this.refTokenCount = refTokenCount;
	} 
	
	/**
	 * created_time is assigned before getLastAccessedTime runs because it is that method's
	 * fallback value. refTokenCount stays 0 here.
	 */
	public OAuthClientGrantDetails(String cID,String czid,String cName, String appIp, long createdTime, boolean canbedeleted){
		clientID         =   cID;
		clientZID		 =   czid;
		clientName  	 =   cName;
		approvedIP  	 =   appIp;
		candelete 		 =   canbedeleted;
		created_time 	 =   createdTime;
		initClientDetails();
		getLastAccessedTime();
	}  

	/**
	 * c_time is unboxed into a primitive field, so it must not be null.
	 */
	public OAuthClientGrantDetails(String cID,String czid,String cName,long refTokenCount, String clientDc, String appIp, Long c_time, String u_agent){
		clientID           =   cID;
		clientZID		   =   czid;
		clientName  	   =   cName;
		approvedIP  	   =   appIp;
		this.refTokenCount = refTokenCount;
		this.clientDc= clientDc;
		this.created_time = c_time;
		this.user_agent = u_agent;
	} 
  
	/**
	 * appName becomes "<service>_<displayName>", which getAsJsonObject uses as the grouping key
	 * for mobile grants. With no client id or no app details, appName and deviceType stay null.
	 */
	public void initClientDetails(){
			if(clientID != null) {
				OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(clientID);
				if(details != null){
					setAppName(details.getAppService()+"_"+details.getDisplayName());
					deviceType = AccountsInternalConst.MobileDevicesType.getDeviceType(details.getDevice().getAppType());
				}
			}
			
	}
	/**
	 * Returns nothing; it fills lastAccessedTime and, on the database path only,
	 * lastAccessedIpAddress. Both paths key on clientZID and the ZUID of IAMUtil's current user,
	 * so a current user must be set.
	 */
	public void getLastAccessedTime(){
		
		if(BeanProxy.isCacheEnabled()){
			String accessedTiem = MemCacheUtil.get(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZID, IAMUtil.getCurrentUser().getZUID()+""));
			// The cached value is the time as a decimal string; a cache miss falls back to
			// created_time.
			lastAccessedTime = accessedTiem != null ? Long.parseLong(accessedTiem) : created_time;
		}else{
		try {
			Criteria clientCrt	= new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.CLIENT_ID, clientZID);
			Criteria userCrt	= new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.USER_ID, IAMUtil.getCurrentUser().getZUID());
			AccountsInternalProto.OAuthTokenUsage oauthUage = AccountsInternal.getOAuthTokenUsageURI("_@DOUBLE_SLASH@")
					.getQueryString()
					.setCriteria(clientCrt.and(userCrt))
					.build()
					.GET();

			// With no usage record, time falls back to created_time and IP to approvedIP.
			lastAccessedTime = oauthUage != null ? oauthUage.getClientAccessedTime(): created_time;
			lastAccessedIpAddress = oauthUage != null ? oauthUage.getClientAccessedIp() : approvedIP;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting tokenUsage",e);
			// On a failed query only the time gets its fallback; the IP stays unset.
			lastAccessedTime = created_time;
		}
		}
	}
	
	
	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * With isMobile, each grant is appended to the array under its app name in list order, e.g.
	 * grants for apps A, A, B give {"A":[g1,g2],"B":[g3]}. Otherwise all grants go, in order, into
	 * a single "response" array.
	 */
	public static JSONObject getAsJsonObject(List<OAuthClientGrantDetails> details,boolean isMobile,DateFormat df) throws JSONException{
		JSONObject jsonResp  = new JSONObject();
		JSONArray arr =new JSONArray();
		for(OAuthClientGrantDetails detail:details) {

			if(isMobile){
				// A fresh array per grant is replaced by the existing group when the app name was
				// seen before.
				arr = new JSONArray();
				if(jsonResp.has(detail.getAppName())){
					arr = jsonResp.getJSONArray(detail.getAppName());
				}
				arr.put(detail.toJsonObject(df));
				jsonResp.put(detail.getAppName(), arr);
			}else{
				arr.put(detail.toJsonObject(df));
			}

		}
		if(!isMobile){
			jsonResp.put("response", arr);
		}
		
		return jsonResp;
	}
	
	/**
	 * With no date format, created_time_elapsed and created_date are omitted.
	 */
	public JSONObject toJsonObject() throws JSONException{
		return toJsonObject(null);
	}
	
	public JSONObject getOAuthClientJson(DateFormat dateFormat) throws JSONException{
		JSONObject resp = new JSONObject();

		/**Device Info**/
		JSONObject deviceDetails = new JSONObject();
		if(deviceName != null) deviceDetails.put("device_name", deviceName);
		if(deviceModel != null) deviceDetails.put("device_model", deviceModel);
		if(deviceType != null){
			// is_primary is written only when deviceType is known.
			deviceDetails.put("is_primary", !candelete);
			deviceDetails.put("device_type", deviceType.name());
			switch(deviceType){
			case ANDROID		:  deviceDetails.put("device_img", "mobiledevice");	   			    break;
			// iOS image is picked from the model, case-insensitively: a model containing "pad"
			// gives ipad, else one containing "mac" gives macbook, else iphone; a null model gives
			// iphone.
			case IOS			:  if(deviceModel != null && deviceModel.toLowerCase().contains("pad"))
				deviceDetails.put("device_img", "ipad");
			else if(deviceModel != null && deviceModel.toLowerCase().contains("mac"))
				deviceDetails.put("device_img", "macbook");
			else
				deviceDetails.put("device_img", "iphone");break;
			case LINUX			:  deviceDetails.put("device_img", "personalcomputer");	     		break;
			case MAC			:  deviceDetails.put("device_img", "macbook");	     				    break;
			case WINDOWS		:  deviceDetails.put("device_img", "personalcomputer");          	    break;
			default				:  deviceDetails.put("device_img", "unknown_device");break;
			}
			
		}
		// device_info is added only when at least one device key was set.
		if(deviceDetails.length() != 0) resp.put("device_info", deviceDetails);

		/**LastAccessed Details			 */	
		if(lastAccessedIpAddress != null){
			try{
				IPInfo ipInfo = IPInfo.getIPInfo(lastAccessedIpAddress);
				if(ipInfo != null){
					resp.put("lastAccessed_ip_info", ipInfo.getAsJson());
					resp.put("lastAccessedlocation",  WebClientUtil.getLocationDetails(ipInfo));
					resp.put("last_accessed_ip_address", lastAccessedIpAddress);
				}
			}catch(Exception e){
				LOGGER.log(Level.WARNING,"Exception while getting ip info ",e);
				// If the IP lookup throws, the address is still reported without location. If the
				// lookup returns null, no last-accessed keys are written at all.
				resp.put("last_accessed_ip_address", lastAccessedIpAddress);
			} 

		}
		if(created_time != -1){
			resp.put("created_time", created_time);
			if(dateFormat != null){
				HttpServletRequest request = IAMUtil.getCurrentRequest();
				// The elapsed text is built by WebClientUtil from the format, the time and the
				// current request.
				String date_elasp = WebClientUtil.returnDateString(dateFormat, created_time, request);
				resp.put("created_time_elapsed", date_elasp);
				resp.put("created_date",dateFormat.format(new Date(created_time)));
			}

		}
		if(lastAccessedTime != 0) resp.put("last_accessed_time", lastAccessedTime);
		// ip_address is always written when known; its location is best effort, and on failure
		// only ip_address remains.
		if(approvedIP != null ){
			resp.put("ip_address", approvedIP);
			try{
				IPInfo ipInfo = IPInfo.getIPInfo(approvedIP);
				if(ipInfo != null){
					resp.put("ip_info", ipInfo.getAsJson());
					resp.put("location",WebClientUtil.getLocationDetails(ipInfo));
				}
			} catch(Exception e){
				LOGGER.log(Level.WARNING, "Error while collecting location from the IP"+ approvedIP, e);
			}
		}

		if(clientZID != null)  resp.put("client_zid", clientZID);
		if(clientName != null) resp.put("client_name", clientName);
		if(Util.isValid(clientDc)){
			// clientDc is taken as a country code, e.g. "us" gives the uppercased display country
			// name in the JVM default locale.
			resp.put("primary_dc", new Locale("", clientDc.toUpperCase()).getDisplayCountry().toUpperCase());	
		}
		
		return resp;
	}
	/**
	 * Adds client-level fields on top of the user-visible ones from getOAuthClientJson.
	 */
	public JSONObject toJsonObject(DateFormat dateFormat) throws JSONException{
		JSONObject resp = new JSONObject();
		resp = getOAuthClientJson(dateFormat);

		/**
		 * Client Details
		 */
		if(clientID != null) resp.put("client_id", clientID);					   
	    if(refreshTokenHash != null) resp.put("refresh_token_hash", refreshTokenHash);	
		if(refTokenCount != -1)  resp.put("refTokenCount", refTokenCount);	
		if(uniqueSessionID != null)  resp.put("USID", uniqueSessionID);	
    // The flag is written only when true, so absence means false.
    if(loginViaOneAuth){
      resp.put("login_via_oneauth",loginViaOneAuth);
    }
		return resp;
		

	}

  public boolean isLoginViaOneAuth() {
    return loginViaOneAuth;
  }

  public void setLoginViaOneAuth(boolean loginViaOneAuth) {
    this.loginViaOneAuth = loginViaOneAuth;
  }
}
