/*
 * Holds one OAuth client grant of the current user and renders it as JSON for listing screens. The
 * second constructor does the full setup: it turns a stored IP-info JSON into a location string,
 * resolves app name and device type through initClientDetails, and loads last-access data through
 * getLastAccessedTime. That last step reads the current user, so it needs a request that has one.
 * Callers may then add device, token hash, session and OneAuth details through the update and set
 * methods before calling toJsonObject, which adds per-grant keys on top of getOAuthClientJson. The
 * static getAsJsonObject collects many grants, either grouped by app name or as one list.
 */
package com.zoho.accounts.internal.oauth2;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.OAuthAgentConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthClientGrantDetails
{
    private static final Logger LOGGER = Logger.getLogger(OAuthClientGrantDetails.class.getName());
    private String clientID = null;
	private String clientZID = null;
	private String clientName = null;
	private String approvedIP = null; //approved IP or requesting ID
	private String deviceName = null;
	private String deviceModel = null;
	private String refreshTokenHash = null;
    private String uniqueSessionID = null;
	/**
	 * toJsonObject leaves refTokenCount out of the JSON when it is -1.
	 */
	private long refTokenCount = 0l; // set -1 for web applications
	private String appName = null;
	private OAuthAgentConstants.MobileDevicesType deviceType = null;
	private long lastAccessedTime = 0L;
	private String lastAccessedIpAddress = null;
    private String lastSignedInIpInfo = null;
    private String lastSignedInLocation = null;
	/**
	 * Reported inverted as is_primary, so a grant that cannot be deleted shows as the primary
	 * device.
	 */
	private boolean candelete = true;
    /**
     * -1 marks an unknown creation time; getOAuthClientJson then writes no created_* keys, and
     * getLastAccessedTime falls back to this value.
     */
    private long created_time = -1L;
    private String user_agent = null;
    private String clientDc = null;
    private boolean loginViaOneAuth = false;
	
    /**
     * Sets only identity, count and IP and does no lookups, so app name, device type and last
     * access stay unset unless callers run initClientDetails and getLastAccessedTime.
     */
    public OAuthClientGrantDetails(String cID, String czid,String cName,long refTokenCount , String appIp)
    {
        this.clientID = cID;
        this.clientZID = czid;
        this.clientName = cName;
        this.approvedIP = appIp;
        this.refTokenCount = refTokenCount;
    }

    public OAuthClientGrantDetails(String cID, String czid, String cName, String appIp, long createdTime, boolean canbedeleted, String refIpInfo)
    {
        this.clientID = cID;
        this.clientZID = czid;
        this.clientName = cName;
        this.approvedIP = appIp;
        this.candelete = canbedeleted;
        this.created_time = createdTime;
        if(refIpInfo!=null && Util.isValidJSON(refIpInfo)){
            JSONObject ipJson = new JSONObject(refIpInfo);
            // Joins the non-blank parts in city, region, country order; e.g. CITY "Austin", REGION
            // "" and COUNTRY_NAME "United States" give "Austin, United States". Null or invalid
            // JSON leaves both sign-in fields null.
            this.lastSignedInLocation = Stream.of(ipJson.optString("CITY", "").trim(), ipJson.optString("REGION", "").trim(),
                                                ipJson.optString("COUNTRY_NAME", "").trim())
                                           .filter(s -> !s.isEmpty())
                                           .collect(Collectors.joining(", "));
            this.lastSignedInIpInfo = refIpInfo;
        }
        // Both lookups run after the fields are set because they key on clientID and clientZID and
        // fall back to created_time and approvedIP.
        initClientDetails();
        getLastAccessedTime();
    }

    /**
     * Unlike the other constructors, this one records the data center and user agent, and it does
     * no lookups.
     */
    public OAuthClientGrantDetails(String cID, String czid,String cName,long refTokenCount , String clientDc,String appIp,Long c_time, String u_agent)
    {
        this.clientID = cID;
        this.clientZID = czid;
        this.clientName = cName;
        this.approvedIP = appIp;
        this.refTokenCount = refTokenCount;
        this.clientDc = clientDc;
        this.created_time = c_time;
        this.user_agent = u_agent;
    }

    public Long getCreatedTime(){
        return created_time;
    }

    public String getUserAgent(){
        return user_agent;
    }

	public String getClientName()
	{
		return clientName;
	}
	
	// for mobile apps clientname is mobile app name 
	public String getGetMobileClientName()
	{
		// E.g. client name "Notes", model "Phone 5" and device name "Work" give "Notes in Phone
		// 5(Work)"; each part is added only when Util.isValid accepts it.
		String r = getClientName();
		if(Util.isValid(getMobileDeviceModel()))
		{
			r = r + " in " +getMobileDeviceModel();
		}
		if(Util.isValid(getMobileDeviceName()))
		{
			r = r + "("+getMobileDeviceName()+")";
		}		
		return r;
	}
	
	public String getClientID()
	{
		return clientID;
	}
	
	public String getClientZID()
    {
       return clientZID;
    }
	
	/**
	 * for mobile app IP is set as requesting Id,
	 * for server initiated if there is IP ACL restriction approved IP is set 
	 */
	public String getApprovedIP()
	{
		return approvedIP;
	}
	
	public boolean getCanDelete()
	{
		return this.candelete;
	}

	public void updateMobileAppDetails(String deviceInfo)
	{
	    try
	    {
	        // deviceInfo is first tried as a JSON object carrying deviceName and/or deviceModel; a
	        // key that is absent leaves the earlier value in place.
	        JSONObject job = new JSONObject(deviceInfo);
	        if(job.has("deviceName"))
            {
                deviceName = job.getString("deviceName");
            }
            if(job.has("deviceModel"))
            {
                deviceModel = job.getString("deviceModel");
            }
	    }
	    catch(JSONException e) // not JSON: look up the stored user device instead
        {
            // Any string that fails to parse as JSON is treated as a key for the stored user
            // device, whose name and model are stored Base64-encoded and decoded here; no match
            // leaves both fields unchanged.
            OAuthResourceProto.OAuthMobileUserDevice userDevice = OAuthDBUtil.getUserDevice(deviceInfo);
            if(userDevice != null)
            {
                deviceName = new String(CodecUtil.BASE64_DECODE(userDevice.getDeviceName()));
                deviceModel = new String(CodecUtil.BASE64_DECODE(userDevice.getDeviceModel()));
            }
        }
	}

	public String getMobileDeviceName()
	{
		return deviceName; 
	}
	
	public String getMobileDeviceModel()
	{
		return deviceModel;
	}

	public void updateMobileUserDetails(String refTokenHash)
	{
		refreshTokenHash = refTokenHash;
	}

    public void updateUniqueSessionID(String uID)
	{
		uniqueSessionID = uID;
	}
	
	public String getMobileUserDetails()
	{
		return  refreshTokenHash; 
	}

	public void initClientDetails()
	{
		if(clientID!=null)
		{
			// Only clients with registered mobile app details get an app name and device type;
			// e.g. app service "svc" and display name "Notes" give appName "svc_Notes". Others
			// keep null, which getOAuthClientJson reports as device type NONE.
			OAuthMobileDetails details = OAuthMobileSSOUtil.getAppDetails(clientID);
			if(details!=null)
			{
				setAppName(details.getAppService()+"_"+details.getDisplayName());
				deviceType = OAuthAgentConstants.MobileDevicesType.getDeviceType(details.getDevice().getAppType());
			}
		}
	}

	public void getLastAccessedTime()
	{
        // With the cache enabled, the time is read from memcache by client and current user, and
        // the last accessed IP is not set; otherwise the token usage record is queried and
        // supplies both the time and the IP.
        if (BeanProxy.isCacheEnabled())
        {
            String accessedTiem = MemCacheUtil.get(MemCacheConstants.OAUTH, MemCacheConstants.getOauthTokenTicketLastAccessedTimeKey(clientZID, IAMUtil.getCurrentUser().getZuid()));
            // A cache miss falls back to the creation time, which stays -1 when it is unknown.
            lastAccessedTime = accessedTiem != null ? Long.parseLong(accessedTiem) : created_time;
        }
        else
        {
            try
            {
                Criteria clientCrt = new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.CLIENT_ID, clientZID);
                Criteria userCrt = new Criteria(AccountsInternal.RESOURCE.OAUTHTOKENUSAGE.USER_ID, Long.valueOf(IAMUtil.getCurrentUser().getZUID()));
                
                AccountsInternalProto.OAuthTokenUsage oauthUage =  AccountsInternal.getOAuthTokenUsageURI("__DOUBLE_SLASH_").getQueryString().setCriteria(clientCrt.and(userCrt)).build().GET();
                
                lastAccessedTime = oauthUage != null ? oauthUage.getClientAccessedTime() : created_time;
                // Without a usage record, the approved IP stands in as the last accessed address.
                lastAccessedIpAddress = oauthUage != null ? oauthUage.getClientAccessedIp() : approvedIP;
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception while getting tokenUsage", e);
                // On failure only the time falls back; the IP stays null, so getOAuthClientJson
                // writes no last-access IP keys.
                lastAccessedTime = created_time;
            }
        }
	}
	
	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}
	
	public static JSONObject getAsJsonObject(List<OAuthClientGrantDetails> details,boolean isMobile,DateFormat df) throws JSONException
	{
		JSONObject jsonResp = new JSONObject();
		JSONArray arr = new JSONArray();
		for(OAuthClientGrantDetails detail :details)
		{ 
			// Mobile mode builds one array per app name, e.g. grants with app names A, A, B give
			// {"A":[g1,g2],"B":[g3]}; for each grant the array is fetched, appended to and put
			// back.
			if(isMobile) // segregating mobile clients based on appname
			{
				arr = new JSONArray();
				if(jsonResp.has(detail.getAppName()))
				{
					arr = jsonResp.getJSONArray(detail.getAppName());	
				}	
				arr.put(detail.toJsonObject(df));
				jsonResp.put(detail.getAppName(), arr);
			}
			else
			{
				arr.put(detail.toJsonObject(df));
			}
		}
        // Non-mobile mode returns a single array under "response", in list order.
        if(!isMobile)
        {
            jsonResp.put("response",arr);
        }
		return jsonResp;
	}

    public JSONObject getOAuthClientJson(DateFormat dateFormat) throws JSONException
    {
        JSONObject resp = new JSONObject();
        JSONObject deviceDetails = new JSONObject();
        // device_name falls back to "Device" only for client users when no name is known.
        if(deviceName != null)
        {
            deviceDetails.put("device_name", deviceName);
        }
        else if(IAMUtil.isClientUser())
        {
            deviceDetails.put("device_name", "Device");
        }
        if(deviceModel != null)
        {
            deviceDetails.put("device_model", deviceModel);
        }
        deviceDetails.put("is_primary", !this.candelete);
        if(deviceType != null)
        {
            deviceDetails.put("device_type", deviceType.name());
            switch(deviceType)
            {
                case ANDROID:
                    deviceDetails.put("device_img", "mobiledevice");
                    break;
                case IOS:
                    // iOS models are matched by substring, ignoring case; "pad" is checked first
                    // and picks the tablet image, then "mac" picks the laptop image, and anything
                    // else gets the phone image.
                    if(deviceModel != null && deviceModel.toLowerCase().contains("pad"))
                    {
                        deviceDetails.put("device_img", "ipad");
                    }
                    else if(deviceModel != null && deviceModel.toLowerCase().contains("mac"))
                    {
                        deviceDetails.put("device_img", "macbook");
                    }
                    else
                    {
                        deviceDetails.put("device_img", "iphone");
                    }
                    break;
                case WINDOWS:
                case LINUX:
                    deviceDetails.put("device_img", "personalcomputer");
                    break;
                case MAC:
                    deviceDetails.put("device_img", "macbook");
                    break;
                default:
                    deviceDetails.put("device_img", "unknown_device");
            }
        }
        else
        {
            // Grants without a resolved device type are reported as NONE with the unknown image.
            deviceDetails.put("device_type", OAuthAgentConstants.MobileDevicesType.NONE.name());
            deviceDetails.put("device_img", "unknown_device");
        }
        if(deviceDetails.length() != 0)
        {
            resp.put("device_info", deviceDetails);
        }
        if(lastAccessedIpAddress != null)
        {
            // A failed lookup is logged and only the raw address is kept, so the listing still
            // renders; a null IPInfo writes no last-access keys at all.
            try
            {
                IPInfo ipInfo = IPInfo.getIPInfo(lastAccessedIpAddress);
                if(ipInfo != null)
                {
                    resp.put("lastAccessed_ip_info", ipInfo.getAsJson());
                    resp.put("lastAccessedlocation", WebClientUtil.getLocationDetails(ipInfo));
                    resp.put("last_accessed_ip_address", lastAccessedIpAddress);
                }
            } catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Exception while getting ip info ", e);
                resp.put("last_accessed_ip_address", lastAccessedIpAddress);
            }
        }
        // created_time is in epoch milliseconds, as passed to Date. The elapsed and formatted date
        // strings need a DateFormat, so toJsonObject() without one writes only the raw number.
        if( created_time != -1L){
            resp.put("created_time", created_time);
            if(dateFormat != null){
                HttpServletRequest request = IAMUtil.getCurrentRequest();
                String date_elasp = WebClientUtil.returnDateString(dateFormat, created_time, request);
                resp.put("created_time_elapsed", date_elasp);
                resp.put("created_date", dateFormat.format(new Date(created_time)));
            }
        }
        // 0 means no access time was loaded, e.g. when one of the constructors without lookups was
        // used.
        if(lastAccessedTime != 0l){
            resp.put("last_accessed_time", lastAccessedTime);
        }
        if(approvedIP != null){
            // ip_address is written before the lookup, so it survives a failed lookup; ip_info and
            // location need a non-null IPInfo.
            resp.put("ip_address", approvedIP);
            try{
                IPInfo ipInfo = IPInfo.getIPInfo(approvedIP);
                if(ipInfo != null){
                    resp.put("ip_info", ipInfo.getAsJson());
                    resp.put("location", WebClientUtil.getLocationDetails(ipInfo));
                }
            }catch(Exception e){
                LOGGER.log(Level.WARNING, "Error while collecting location from the IP"+approvedIP, e);
            }
        }
        if(lastSignedInIpInfo != null){
            resp.put("last_signedin_ip_info", lastSignedInIpInfo);
        }
        if(lastSignedInLocation != null){
            resp.put("last_signedin_ip_location", lastSignedInLocation);
        }
        if(clientZID != null){
            resp.put("client_zid", clientZID);
        }
        if(clientName != null){
            resp.put("client_name", clientName);
        }
        if(Util.isValid(clientDc)){
            // clientDc is used as a region code: e.g. "us" becomes the Locale region US, whose
            // display country name in the JVM default locale is upper-cased.
            resp.put("primary_dc", new Locale("", clientDc.toUpperCase()).getDisplayCountry().toUpperCase());
        }
        return resp;
    }

    public JSONObject toJsonObject() throws JSONException
    {
        return toJsonObject(null);
    }
	public JSONObject toJsonObject(DateFormat date) throws JSONException
	{
        JSONObject resp = new JSONObject();
        // Starts from the shared client JSON and adds the token, session and OneAuth keys that
        // only a grant listing carries.
        resp = getOAuthClientJson(date);
        if(clientID != null)
        {
			resp.put("client_id", clientID);
		}
		if(refreshTokenHash!=null)
		{
			resp.put("refresh_token_hash", refreshTokenHash);
		}
		// Web applications carry -1 here, so the count is shown only for grants that track refresh
		// tokens.
		if(refTokenCount!=-1L)
		{
			resp.put("refTokenCount", refTokenCount);
		}
        if(uniqueSessionID != null)
        {
            resp.put("USID", uniqueSessionID);
        }
        // The flag is written only when true, so its absence means false.
        if(loginViaOneAuth)
        {
            resp.put("login_via_oneauth", loginViaOneAuth);
        }
		return resp;
	}

    public boolean isLoginViaOneAuth()
    {
        return loginViaOneAuth;
    }

    public void setLoginViaOneAuth(boolean loginViaOneAuth)
    {
        this.loginViaOneAuth = loginViaOneAuth;
    }
}
