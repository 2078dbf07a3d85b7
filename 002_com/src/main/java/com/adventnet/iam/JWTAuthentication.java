package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.JWTConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance of this class represents the JWT Secondary Authentication Details.
 *
 */
public class JWTAuthentication extends VO
{
	private String zaid;
	private String jwtId;
	private String displayName;
	private String loginURL;
	private String logoutURL;
	private String secretKey;
	/**
	 * algorithm and enabled use -1 to mean "not set". initialize passes the current value as the
	 * fallback, and getData leaves out any key still at -1.
	 */
	private int algorithm = -1;
	private int enabled = -1;
	private List<RequestParameter> params;
	/**
	 * This constructor is used to initialize the JWT Client 
	 */
	public JWTAuthentication()
	{
		
	}
	
	/**
	 * This constructor is used to create JWT Client instance. 
	 * @param displayName - JWT Secondary Auth Display name.
	 * @param loginURL - Redirection URL for Normal login and Account linking 
	 * and Re authentication is Required for both normal login and Account Linking.
	 * @param logoutURL - Logout URL for this JWT Client.
	 * @param secretKey - Secret Key for JWT Login.
	 * @param algs - Encryption Algorithm for JWT Login Token
	 */
	public JWTAuthentication(String displayName, String loginURL, String logoutURL, String secretKey, JWTConstants.JWTAlgs algs){
		this.displayName = displayName;
		this.loginURL = loginURL;
		this.logoutURL = logoutURL;
		this.secretKey = secretKey;
		// algs must not be null, because getValue() is called on it here.
		this.algorithm = algs.getValue();
	}

	public JWTAuthentication(Map<String, Object> map)
    {
        initialize(map);
    }

	/**
	 * This method will initialize and copy the contents of map into JWTAuthentication instance. 
	 * @param map - Map object of JWT parameters.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public void initialize(Map<String, Object> map)
    {
        super.initialize(map);
        // zaid has no setter, so only initialize assigns it.
        zaid = getString(map.get("ZAID"));
		jwtId = getString(map.get("JWT_ID"));
		displayName = getString(map.get("DISPLAY_NAME"));
		loginURL = getString(map.get("LOGIN_URL"));
		logoutURL = getString(map.get("LOGOUT_URL"));
		secretKey = getString(map.get("SECRET_KEY"));
        // Keys missing from the map keep the value already held, which is -1 on a fresh instance.
        enabled=getInteger(map, "ENABLED", enabled);
        algorithm = getInteger(map, "ALGORITHM", algorithm);
    }
	
	/**
	 * This method is used to get display name of JWT Client
	 * @return - display name(String)
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * This method is used to set display name for JWT Client.
	 * @param displayName - JWT client display name
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * This method is used to get LoginURL
	 * @return - LoginURL(String)
	 */
	public String getLoginURL() {
		return loginURL;
	}

	/**
	 * This method is used to set loginURL.
	 * @param loginURL - Redirection URL for Normal login and Account linking And Re authentication is Required for both normal login and Account Linking.
	 */
	public void setLoginURL(String loginURL) {
		this.loginURL = loginURL;
	}

	/**
	 * Get Logout URL for JWT Client
	 * @return - LogoutURL(String)
	 */
	public String getLogoutURL() {
		return logoutURL;
	}

	/**
	 * This method is used to set LogoutURL
	 * @param logoutURL - Logout URL for JWT Client
	 */
	public void setLogoutURL(String logoutURL) {
		this.logoutURL = logoutURL;
	}

	/**
	 * This method is used to get the Secret Key of the JWT Client
	 * @return - Secret Key of the JWT Client.
	 */
	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * This method is used to set the Secret Key of the JWT client.
	 * @param secretKey - Secret Key of the JWTclient
	 */
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	/**
	 * This method is used to get the JWT client zaid.
	 * @return - zaid
	 */
	public String getZaid() {
		return zaid;
	}

	/**
	 * This method is used to get JWT client id. 
	 * @return - clientId(String)
	 */
	public String getIdentifier() {
		return getJWTId();
	}

	public String getJWTId() {
		return jwtId;
	}

	/**
	 * This method is used to set Jwt client id.
	 * @param jwtId - jwtID
	 */
	public void setJWTId(long jwtId) {
		// The id is stored as its decimal string, so 42 is stored and returned as "42".
		this.jwtId = String.valueOf(jwtId);
	}
	
	/**
	 * This method will set JWT client enabled or disabled.
	 * @param isEnable - true if JWT Client enabled
	 */
	public void setIsEnable(boolean isEnable) {
		this.enabled = isEnable ? 1 : 0;
	}
	
	/**
	 * This method will check whether the JWT client enabled/disabled. 
	 * @return true - If JWT Client enabled.
	 */
	public boolean isEnable() {
		// An unset client (-1) counts as not enabled, the same as a disabled one (0).
		return this.getEnabled()==1;
	}

	public boolean isEnabled() {
		return isEnable();
	}

	/**
	 * This method will return the enabled state of JWT Client. 
	 * enabled is 1 or disabled is 0, -1 when not set.
	 * @return enabled state.
	 */
    public int getEnabled() {
    	return enabled;
    }
    
    /**
     * This method is used to get JWT algorithm detail.
     * @return - JWTAlgorithm
     */
    public JWTConstants.JWTAlgs getAlgorithm() {
    	// When the algorithm is unset, -1 is what gets passed to valueOfInt.
    	return JWTConstants.JWTAlgs.valueOfInt(algorithm);
    }
    
    /**
     * This method is used to set JWT Algorithm
     * @param algs - JWT Algorithm
     */
    public void setAlgorithm(JWTConstants.JWTAlgs algs) {
    	this.algorithm = algs.getValue();
    }
    
	/**
     * <p>
     * Getter Method to get a set of RequestParameter objects which
     * made up a JWTAuthentication object.
     * </p>
     * @throws IAMException - if error occurred with the IAM server.
     */
    public List<RequestParameter> getRequestParameters() throws IAMException{
    	// The list is fetched once and then reused. If zaid or jwtId is null, or the fetch gives
    	// null, params stays null and a later call tries again.
    	if(this.params != null) {
    		return this.params;
    	}
    	if((getZaid() != null) && (getJWTId() != null)) {
    		this.params = IAMProxy._getIAMInstance().getRoutingPolicyAPI().getAllRequestParameter(getZaid(), AccountsConstants.SignInPrimaryModes.JWT, getJWTId());
    	}
    	return this.params;
    }
    
    @Override
    public Map<String, Object> getData()
    {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("JWT_ID",jwtId);
        map.put("DISPLAY_NAME", displayName);
        map.put("LOGIN_URL", loginURL);
        map.put("LOGOUT_URL", logoutURL);
        map.put("SECRET_KEY", secretKey);
        // ENABLED and ALGORITHM are left out entirely while unset, unlike the other keys, which
        // are always put even when null.
        if(enabled!=-1){
        	map.put("ENABLED", enabled);
        }
        if(algorithm!=-1) {
        	map.put("ALGORITHM", algorithm);
        }
        map.put("ZAID", zaid);
        return map;
    }
}
