/*
 * Holds a signed-in user's validated session data on top of the parent's user fields. initialize
 * copies map keys into typed fields and then passes the same map to the parent, and setters write
 * both the field and the shared data map so later JSON and property output agree. Derived values
 * are computed on demand: the roles list, the sign-in modes split from a hyphen-joined string, a
 * session ID hashed from the API service ticket, and the sign-in IP and location parsed from
 * SUSPICIOUS_ATTRS. setValidatedTime records the last check, which isSessionExpired and
 * TicketManager's cache expiry both read.
 */
package com.adventnet.iam;

import com.zoho.accounts.AccountsConstants;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which acts as a holder for ticket/user information
 */
public class Ticket extends User {

    /**
     * Semicolon-separated role names, kept in map order.
     */
    private String roles = null;
    private String ticket = null;    
    private String domain = null;
    private String apiServiceTicket = null;
    /**
     * Built from roles on the first getRolesList call and reused after that; stays null while
     * roles is null or empty.
     */
    private List<String> rolesList = null;
	/**
	 * Timestamp at which this ticket was validated.
	 */
	private long validatedTime = -1L;

    /**
     * Turned on by setValidatedTime, so any ticket with a validation time counts as checked
     * remotely.
     */
    private boolean isValidatedFromRemote = false;

    private long createdTime = -1L;
    private long unconfirmedUserExpiryTime = -1L;

    /** Idle session timeout */
    private int idleSessionTimeOut = -1;
    /**
     * Parts of MODE_OF_SIGNIN split on "-": index 0 is read by isNewUser, index 1 by
     * getPrimarySignInMode, index 2 by getSecondaySignInMode; for example "a-b" has no third part,
     * so the secondary mode is null.
     */
    private ArrayList<String> modeOfSignIn = null;
    /**
     * Cached by getSessionUniqueID; recomputed while it is still not valid.
     */
    private String sessionUniqueID=null;
    private String accessedIp = null;
	/**
	 * Kept only in this field, not in the data map; TicketManager accepts a cached ticket when the
	 * request's MDM token equals it.
	 */
	private String validMDMToken = null;
    private boolean isSuspiciousSignIn = false;
    private String auditDigest = null;
    private int idleDaysAllowed = -1;
    private String userAgent = null;

    /** Logger instance for this class */
    private static final Logger LOGGER = Logger.getLogger(Ticket.class.getName());

    /**
     * Ticket Constructor
     */
    public Ticket() {
    }
    
    /**
     * Creates Ticket with the given args 
     * @param map
     */
    public Ticket(Map<String, Object> map){
    	super(map);
        initialize(map);
    }
    
    /**
     * Absent numeric keys keep the field's current value (the -1 defaults on a new object),
     * because the field is passed as the fallback.
     */
    @Override
    public void initialize(Map<String, Object> map) {
        roles = (String) map.get("ROLES");
        ticket = (String) map.get("TICKET");
        domain = (String) map.get("DOMAIN");
        apiServiceTicket = (String) map.get("API_SERVICE_TICKET");
        createdTime = getLongValue(map, "CREATED_TIME", createdTime);
        unconfirmedUserExpiryTime = getLongValue(map, "UNCONFIRMED_USER_EXPIRY_TIME", unconfirmedUserExpiryTime);
        idleSessionTimeOut = getInteger(map, "IDLE_SESSION_TIMEOUT", idleSessionTimeOut);
        String foo = (String) map.get("MODE_OF_SIGNIN");
        if(foo != null){
        	// Copied into an ArrayList because Arrays.asList is fixed-size.
        	modeOfSignIn = new ArrayList<String>(Arrays.asList(foo.split("-")));
        }
		accessedIp = (String) map.get("ACCESSED_IP");
		isSuspiciousSignIn = getBooleanValue(map, "IS_SUSPICIOUS", isSuspiciousSignIn);
		auditDigest = (String) map.get("AUDIT_DIGEST");
        idleDaysAllowed = getInteger(map, "IDLE_DAYS_ALLOWED", idleDaysAllowed);
        userAgent = (String) map.get("USER_AGENT");
        // The parent is filled last, after this class has read its own keys from the same map.
        super.initialize(map);
    }
    
    /**
     * The roles are returned in the form of a semicolon separated
     * list.
     * The list will not be sorted.
     *
     * @return The roles value
     */
    public String getRoles() {
        return roles;
    }

    /**
     * Example: roles "admin;user" gives [admin, user]; String.split drops trailing empty parts, so
     * "a;b;" also gives [a, b].
     */
    public List<String> getRolesList() {
        if(rolesList == null && roles!=null && roles.length()>0){
            String[] rs=roles.split(";");
            rolesList=new ArrayList<>(rs.length);
            for(String r:rs) {
                rolesList.add(r);
            }
        }
        return  rolesList;
    }

    /**
     * @return The ticket value
     */
    public String getTicket() {
        return ticket;
    }

    /**
     * Roles associated with this ticket
     *
     * @param roles
     */
    public void setRoles(String roles) {
        this.roles = roles;
        // The shared data map is updated too, so serialised forms of the ticket carry the new
        // roles.
        data.put("ROLES", roles);
    }

    /**
     * The properties representation of this ticket.
     *
     * @return The set of properties
     */
    public Properties toV1Properties() {
    	Properties props = super.toV1Properties();
        // String concatenation writes the text "null" when roles or ticket is null, whereas DOMAIN
        // and API_SERVICE_TICKET are left out entirely.
        props.setProperty("ROLES", "" + roles);
        props.setProperty("TICKET", "" + ticket);
        if (domain != null) {
            props.setProperty("DOMAIN", "" + domain);
        }

        if (this.apiServiceTicket != null) {
            props.setProperty("API_SERVICE_TICKET", "" + apiServiceTicket);
        }
        // Written as -1 when the ticket was never validated.
        props.setProperty("VALIDATED_TIME",""+ validatedTime);
        props.setProperty("IDLE_SESSION_TIMEOUT", ""+idleSessionTimeOut);
        return props;
    }
    
    public void setValidatedTime(long time) {
        validatedTime = time;
        // Any caller that stamps a time also marks the ticket as validated remotely.
        setIsValidatedFromRemote(true);
    }
    
    public long getValidatedTime() {
        return validatedTime;
    }

    /**
     * @return Returns the domain.
     */
    public String getDomain() {
        return domain;
    }

    /**
     * @param domain The domain to set.
     */
    public void setDomain(String domain) {
        this.domain = domain;
        data.put("DOMAIN", domain);
    }

    /**
     * @return The api service ticket value
     */
    public String getAPIServiceTicket() {
        return this.apiServiceTicket;
    }
    
    /**
     * @param apiServiceTicket The api service ticket value
     */
    public void setAPIServiceTicket(String apiServiceTicket) {
        this.apiServiceTicket = apiServiceTicket;
        data.put("API_SERVICE_TICKET", apiServiceTicket);
    }

    public void setIsValidatedFromRemote(boolean isValid) {
        this.isValidatedFromRemote = isValid;
    }

    public boolean isValidatedFromRemote() {
        return this.isValidatedFromRemote;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setUnconfirmedUserExpiryTime(long expiryTime) {
        this.unconfirmedUserExpiryTime = expiryTime;
    }

    public long getUnconfirmedUserExpiryTime() {
        return unconfirmedUserExpiryTime;
    }

    public int getIdleSessionTimeOut() {
        return idleSessionTimeOut;
    }

    /**
     * Whether the session has been idle longer than its idle timeout (in minutes) since the
     * ticket was last validated; a timeout of zero or less never expires.
     */
    public boolean isSessionExpired() {
        // Example: a timeout of 30 means 30 * 60000 = 1,800,000 ms, so the session is expired once
        // now passes validatedTime + 1,800,000; a ticket never validated (time -1) is never
        // reported expired.
        return idleSessionTimeOut > 0 && validatedTime > 0 && validatedTime + idleSessionTimeOut * 60000L < System.currentTimeMillis();
    }

    public boolean isNewUser(){
        if(modeOfSignIn != null){
            // Only the first sign-in part is compared with the SIGNUP operation value.
            return (AccountsConstants.UserOperation.SIGNUP.getValue() == IAMUtil.getInt(modeOfSignIn.get(0))) ? true : false;
        }
        return false;
    }

    public AccountsConstants.SignInPrimaryModes getPrimarySignInMode(){
        if(modeOfSignIn != null && modeOfSignIn.size() >=2){
            return AccountsConstants.SignInPrimaryModes.valueOfInt(IAMUtil.getSafeInt(modeOfSignIn.get(1)));
        }
        return null;
    }

    public AccountsConstants.MFAPreference getSecondaySignInMode(){
        if(modeOfSignIn != null && modeOfSignIn.size() >=3){
            return AccountsConstants.MFAPreference.valueOfInt(IAMUtil.getSafeInt(modeOfSignIn.get(2)));
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject job;
        try {
            // Starts from the full JSON form, or from an empty object when that text is not valid,
            // then strips the ticket, tokens, digest and similar keys so the printed form carries
            // no credentials; TicketManager logs tickets through this.
            job = IAMUtil.isValid(this.toJSONString()) ? new JSONObject(this.toJSONString()) : new JSONObject();
            job.remove("ROLES");
            job.remove("TICKET");
            job.remove("DOMAIN");
            job.remove("API_SERVICE_TICKET");
            job.remove("VALIDATED_WITH_TOKEN_PAIR");
            job.remove("CREATED_TIME");
            job.remove("AUDIT_DIGEST");
            return job.toString();
        } catch (JSONException e) {
            // A JSON parse failure yields null rather than an exception.
            return null;
        }

    }
    public String getSessionUniqueID(){
		if(!IAMUtil.isValid(sessionUniqueID)) {
			// Derived from the API service ticket; when hashing fails, the field stays null and is
			// tried again on the next call.
			sessionUniqueID = getSessionUniqueID(getAPIServiceTicket());
		}
		return sessionUniqueID;
	}
	
	public static String getSessionUniqueID(String apiST){
		try {
			// Takes the first 40 characters of the base64 SHA-512 digest; any exception, for
			// example from a null input, is logged and gives null.
			return CodecUtil.sha512UsingBase64(apiST).substring(0, 40);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generatine MessageDigest", e);
		}
		return null;
	}

	public String getAccessedIp() {
		return accessedIp;
	}

	public void setAccessedIp(String accessedIp) {
		this.accessedIp = accessedIp;
		// Also written into the data map so serialised forms include the accessed IP.
		getData().put("ACCESSED_IP", accessedIp);
	}

	public String getValidMDMToken() {
		return validMDMToken;
	}

	public void setValidMDMToken(String validMDMToken) {
		this.validMDMToken = validMDMToken;
	}

    public boolean isSuspiciousSignIn() {
        return isSuspiciousSignIn;
    }
    
    public int getIdleDaysAllowed() {
        return this.idleDaysAllowed;
    }

    public boolean isWMSChatBarAllowedDomain(String domain) {
        // Passes this user's ZUID along with the domain to the shared check.
        return IAMUtil.isWMSChatBarAllowedDomain(this.getZuid(), domain);
    }


	public String getAuditDigest() {
		return auditDigest;
	  }

	public String getUserAgent() {
		return userAgent;
	  }

	/**
	 * The address that the session was signed in from, when the ticket carries that address's
	 * location (SUSPICIOUS_ATTRS); null otherwise.
	 */
	public String getIpAddress() {
		JSONObject attributes = getSuspiciousAttributes();
		// optString's null default makes a missing SIGNIN_IP return null instead of an empty
		// string.
		return attributes == null ? null : attributes.optString("SIGNIN_IP", null); //No I18N
	}

	/**
	 * The location fields of the address that the session was signed in from; null when the
	 * ticket carries none.
	 */
	public JSONObject getIPInfo() {
		JSONObject attributes = getSuspiciousAttributes();
		return attributes == null ? null : attributes.optJSONObject("IP_LOCATION"); //No I18N
	}

	private JSONObject getSuspiciousAttributes() {
		Map<String, Object> map = getData();
		// The stored value may be a string or a JSON object; its toString output is parsed again
		// either way.
		Object attributes = map == null ? null : map.get("SUSPICIOUS_ATTRS"); //No I18N
		try {
			return attributes == null ? null : new JSONObject(attributes.toString());
		} catch (JSONException e) {
			// Malformed JSON is logged at FINE and treated as if no attributes were present.
			LOGGER.log(Level.FINE, null, e);
			return null;
		}
	}
}
