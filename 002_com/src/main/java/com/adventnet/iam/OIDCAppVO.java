package com.adventnet.iam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each field mirrors one key of the data map. The claim objects and the client zid list are
 * derived lazily from their string fields.
 */
public class OIDCAppVO extends VO
{
	String appName; 
	String homePageUrl;
	String appId;
	boolean isEnabled;
	String clientZidList;
	boolean customATClaimsEnabled;
	String atCustomClaimsString;
	boolean customIDClaimsEnabled;
	String idCustomClaimsString;
	boolean bclLogoutEnabled;
	String bclUri;
	
	JSONObject atCustomClaims = null;
	JSONObject idCustomClaims = null;
	List<String> clientZid = null;
	
	/**
	 * Default Constructor
	 */
	public OIDCAppVO() 
	{

	}
	
	/**
	 * Construct the instance by forming the internal map.
	 * @param inputMap input map
	 */
	public OIDCAppVO(Map<String, Object> inputMap)
	{
		super(inputMap);
		initialize(inputMap);
	}
	
	/**
	 *  Initializes the internal variables using the input map
	 */
	@Override
	public void initialize(Map<String, Object> inputMap)
	{
		// The fields below are read from this.data, not from inputMap, so the parent's initialize
		// must run first to fill the map.
		super.initialize(inputMap);
		appName = (String) this.data.get("CLIENT_NAME");
		homePageUrl = (String) this.data.get("HOME_PAGE_URL");
		appId = (String) this.data.get("APP_ID");
		isEnabled = getBooleanValue(this.data, "IS_ENABLED", true);
		clientZidList = (String) this.data.get("CLIENT_ZIDS");
		atCustomClaimsString = (String) this.data.get("AT_CUSTOM");
		idCustomClaimsString = (String) this.data.get("ID_CUSTOM");
		customATClaimsEnabled = getBooleanValue(this.data, "AT_CUSTOM_ENABLED", false);
		customIDClaimsEnabled = getBooleanValue(this.data, "ID_CUSTOM_ENABLED", false);
		bclLogoutEnabled = getBooleanValue(this.data, "BCL_LOGOUT_ENABLED", false);
		bclUri = (String) this.data.get("BCL_URI");
	}
	
	/**
	 * Form App info vo by setting the mandatory fields
	 * @param clientName
	 * @param homePageUrl
	 * @param appId
	 * @param isEnabled
	 * @param clientZidList
	 */
	public OIDCAppVO(String clientName,String homePageUrl,String appId,boolean isEnabled,String clientZidList)
	{
		// The map must exist before the setters run, because each setter writes its value into it.
		this.data = new HashMap<>();
		this.setAppName(clientName);
		this.setHomePageUrl(homePageUrl);
		this.setAppId(appId);
		this.setIsEnabled(isEnabled);
		this.setClientZids(clientZidList);

	}
	/**
	 * Forms the app info of an app account's OIDC app, with the app account's org type and ZAAID.
	 */
	public OIDCAppVO(int orgType,String zaaid,String clientName,String homePageUrl,String appId,boolean isEnabled,String clientZidList)
	{
		this(clientName, homePageUrl, appId, isEnabled, clientZidList);
		this.data.put("ORG_TYPE", orgType);
		this.data.put("ZAAID", zaaid);
	}

	public void setCustomATClaimsEnabled(boolean isEnabled)
	{
		this.data.put("AT_CUSTOM_ENABLED", isEnabled);
		this.customATClaimsEnabled = isEnabled;
	}

	public void setCustomIDClaimsEnabled(boolean isEnabled)
	{
		this.data.put("ID_CUSTOM_ENABLED", isEnabled);
		this.customIDClaimsEnabled = isEnabled;
	}

	/**
	 * Sets App ID for App info Vo.
	 * @param appId
	 */
	public void setAppId(String appId)
	{
		// Every setter writes both the map entry and the field, so the getters and the stored map
		// stay in step.
		this.data.put("APP_ID", appId);
		this.appId = appId;
	}
	
	/**
	 * Returns App ID for App info Vo.
	 * @return app id
	 */
	public String getAppId()
	{
		return appId;
	}
	
	
	/**
	 * Sets App Name for App info Vo.
	 * @param appName
	 */
	public void setAppName(String appName)
	{
		this.data.put("APP_NAME", appName);
		this.appName = appName;
	}
	
	/**
	 * Returns client name for App info Vo.
	 * @return client name
	 */
	public String getAppName()
	{
		return appName;
	}
	
	
	/**
	 * Sets home page url for App info Vo.
	 * @param homePageUrl
	 */
	public void setHomePageUrl(String homePageUrl)
	{
		this.data.put("HOME_PAGE_URL", homePageUrl);
		this.homePageUrl = homePageUrl;
	}
	
	/**
	 * Returns home page url for App info Vo.
	 * @return  home page url
	 */
	public String getHomePageUrl()
	{
		return homePageUrl;
	}
	
	/**
	 * Sets oidc app is enabled or not
	 * @param isEnabled
	 */
	public void setIsEnabled(boolean isEnabled)
	{
		this.data.put("IS_ENABLED", isEnabled);
		this.isEnabled = isEnabled;
	}
	
	/**
	 * Returns true if oidc app is enabled
	 * @return  app is active or not
	 */
	public boolean isEnabled()
	{
		return isEnabled;
	}
	
	/**
	 * Sets all the client zids list with comma separation
	 * @param clientZidList
	 */
	public void setClientZids(String clientZidList)
	{
		this.data.put("CLIENT_ZIDS", clientZidList);
		this.clientZidList = clientZidList;
	}
	
	/**
	 * Returns list of allowed client ZIds for the app. 
	 * @return list of allowed client ids
	 */
	public List<String> getAllClientZids()
	{
		// The list is built on the first call and reused afterwards. When CLIENT_ZIDS is null the
		// result is an empty ArrayList, which, unlike the split result, can be modified.
		if (clientZid == null)
		{
			clientZid = new ArrayList<>();
			if (clientZidList != null)
			{
				// Arrays.asList returns a fixed-size list, so callers cannot add or remove
				// entries. Items are not trimmed. Empty items between commas are kept: "a,,b"
				// gives ["a", "", "b"]. split drops trailing empties, so "a,b," gives ["a", "b"].
				// An empty string gives a one-item list holding "".
				clientZid = Arrays.asList(clientZidList.split(","));
			}
		}
			
		return clientZid;
	}

	/**
	 * Returns true if custom access token claims are enabled
	 * @return true if custom access token claims are enabled otherwise false
	 */
    public boolean isATCustomEnabled() {
    	return customATClaimsEnabled;
    }
    
    /**
     * Returns true if custom id token claims are enabled
     * @return true if custom id token claims are enabled otherwise false
     */
    public boolean isIDCustomEnabled() {
    	return customIDClaimsEnabled;
    }
    
    /**
     * Returns true if back channel logout is enabled
     * @return true if back channel logout is enabled otherwise false
     */
    public boolean isBCLLogoutEnabled() {
    	return bclLogoutEnabled;
    }
    
    /**
     * Returns Custom access token claims as a json object
     * @return custom access token claims as a json object, null otherwise
     */
	public JSONObject getAtCustomClaims() {
		// The JSON is parsed on first request and cached. Malformed text makes the JSONObject
		// constructor throw here, not when the VO is built. The enabled flag is not consulted, so
		// callers check isATCustomEnabled themselves.
		if (atCustomClaims == null && IAMUtil.isValid(atCustomClaimsString)) {
			atCustomClaims = new JSONObject(atCustomClaimsString);
		}
		return atCustomClaims;
	}

	/**
     * Returns Custom id token claims as a json object
     * @return custom id token claims as a json object, null otherwise
     */
	public JSONObject getIdCustomClaims() {
		// Same lazy parse and caching as getAtCustomClaims. isIDCustomEnabled is not consulted
		// here.
		if (idCustomClaims == null && IAMUtil.isValid(idCustomClaimsString)) {
			idCustomClaims = new JSONObject(idCustomClaimsString);
		}
		return idCustomClaims;
	}

	/**
     * Returns back channel uri for back channel logout
     * @return back channel uri for back channel logout
     */
	public String getBCLUri() {
		return bclUri;
	}

	/**
	 * Sets custom access token claims
	 * @param isEnabled
	 * @param attrValue
	 */
	public void setAtCustomClaims(boolean isEnabled,String attrValue)
	{
		
		// The raw JSON text and its flag are stored together. The text is only parsed later, by
		// getAtCustomClaims.
		this.data.put("AT_CUSTOM", attrValue);
		this.atCustomClaimsString = attrValue;
		this.data.put("AT_CUSTOM_ENABLED", isEnabled);
		this.customATClaimsEnabled = isEnabled;
	}
	
	/**
	 * Sets custom id token claims
	 * @param isEnabled
	 * @param attrValue
	 */
	public void setIdCustomClaims(boolean isEnabled,String attrValue)
	{
		
		this.data.put("ID_CUSTOM", attrValue);
		this.idCustomClaimsString = attrValue;
		this.data.put("ID_CUSTOM_ENABLED", isEnabled);
		this.customIDClaimsEnabled = isEnabled;
	}

	/**
	 * Sets back channel logout info
	 * @param isEnabled
	 * @param bclUri
	 */
	public void setBCLInfo(boolean isEnabled,String bclUri)
	{
		// The logout URI and its flag are set together, each in both the field and the map.
		this.bclUri = bclUri;
		this.data.put("BCL_URI", bclUri);
		this.bclLogoutEnabled = isEnabled;
		this.data.put("BCL_LOGOUT_ENABLED", isEnabled);
	}
}
