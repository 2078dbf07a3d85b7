package com.adventnet.iam.api;

import com.adventnet.iam.AuthAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.Ticket;
import com.adventnet.iam.User;
import com.zoho.accounts.IAMAPIAccessHandler;

/**
 * Internal additions to AuthAPI. deleteISCTicket(ticket, zuid, String) takes a source, while the
 * four- and five-argument forms take a clientId and an int serviceId, so the third String means
 * different things by arity. isValidISCTicket has a matching pair with and without
 * useAccountBasic. verifyPasswordInternal is the only method here without a declared IAMException,
 * so its failures can reach callers only through its return value or an unchecked exception.
 * Several methods are deprecated yet stay abstract, so implementations must still provide them.
 */
public interface AuthInternalAPI extends AuthAPI {

	/**
	 * Deletes all tickets in ISC Tickets Table for the given ZUID and their
	 * corresponding encryKey. If useAccountBasic is true uses the mobile Client
	 * available in ISC Tickets Table to delete
	 * 
	 * @param zuid
	 *            - User id to be used to delete the all ISC Tickets
	 * @param useAccountBasic
	 *            - Uses the mobileClient available in the ISC Tickets Table
	 * @return - True if delete is successful, False otherwise
	 * @throws IAMException
	 */
	boolean deleteAllISCTicket(long zuid, boolean useAccountBasic) throws IAMException;

	/**
	 * Verifies App/Device password of additional password depending upon the value of devname.
	 * @param devname Name of the device
	 * @param zuid zuid of the user
	 * @param password Password to verify
	 * @return true on success, false otherwise
	 * @throws IAMException
	 */
	boolean verifyAppPasswordInternal(String devname, long zuid, String password) throws IAMException;

    /**
     * Verifies password against the user based on zuid
     *
     * @param password password to be authenticated
     * @param zuid     zuid of the user
     * @return true if verification succeeds, false otherwise
     */
    boolean verifyPasswordInternal(String password, long zuid, String password_level);
    
    /**
	 * This API will returns the captcha based on the given captcha id.
	 * 
	 * @param transid Transaction id
	 * @return Captcha id which we have hashed.
	 * @throws IAMException
	 */
	String getCaptcha (String transid) throws IAMException;
	
	/**
	 * Generates and returns CAPTCHA data
	 * @param expectedTime Time period for expiry
	 * @return Captcha data with transaction id 
	 * @throws IAMException
	 */
	String generateCAPTCHA(int expectedTime) throws IAMException;

	/**
	 * This API generates ISCTicket based ZAUTHTOKEn ISCTicket.
	 * 
	 * @param mdltkn
	 * @param pkce
	 * @param clid
	 * @return
	 * @throws IAMException
	 */
	String generateISCTicket(String mdltkn, String pkce, String clid) throws IAMException;

	/**
	 * This API will validate zauth/token by using the given Ticket.
	 * 
	 * @param devId
	 *            device id
	 * @param newToken
	 *            ticketString
	 * @param shId
	 * @param ip
	 * @param svcAppName
	 * @param sslOnly
	 * @param mscp
	 *            scope
	 * @return
	 * @throws IAMException
	 */
	@Deprecated
	@IAMAPIAccessHandler.IAMAgentAPI
	com.adventnet.iam.Ticket validate(String devId, String newToken, String shId, String ip, String svcAppName, boolean sslOnly, String mscp) throws IAMException;

	/**
	 * This API will delete the TEAMPLAY ISCTicket createed by authtoken and the corresponding encryKey
	 * 
	 * @param ticket
	 * @param zuid
	 * @param source
	 * @throws IAMException
	 */
	void deleteISCTicket(String ticket, long zuid, String source) throws IAMException;

	/**
	 * This API will delete the TEAMPLAY ISCTicket createed by authtoken and the corresponding encryKey
	 * 
	 * @param ticket
	 * @param zuid
	 * @param clientId
	 * @param serviceId
	 * @throws IAMException
	 */
	void deleteISCTicket(String ticket, long zuid, String clientId, int serviceId) throws IAMException;

	 /**
	 * This API will delete the TEAMPLAY ISCTicket createed by authtoken and the corresponding encryKey also if boolean value is true
	 * 
	 * @param ticket
	 * @param zuid
	 * @param clientId
	 * @param serviceId
	 * @param useAccountBasic - if this value is true, then it will delete the encrykey with the mobileclient(clientid) which is created with ticket. If the value is false, then it will delete the encrykey based on zuid and clientid.
	 * @throws IAMException
	 */
	void deleteISCTicket(String ticket, long zuid, String clientId,int serviceId, boolean useAccountBasic) throws IAMException;

	/**This API accepts ticket, primary service id, primary client id and secondary service id, secondary client id and gives back the corresponding secondary ISCToken.
	 * @param ticket
	 * @param primarySvid
	 * @param primaryClid
	 * @param secondarySvid
	 * @param secondaryClid
	 * @return secondary ISCTicket
	 * @throws IAMException
	 */
	String validateTokenPairTempTicket(String ticket, String primarySvid,String primaryClid, String secondarySvid, String secondaryClid) throws IAMException;

	/**
	 * This API accepts ticket, zuid and service type and gives back the corresponding ticket.
	 * 
	 * @param ticket String that has to be validated
	 * @param zuid zuid of the user
	 * @param serviceType Source service for the given ticket
	 * @param clientPortal
	 * @return The ticket information associated to the ticket
	 * @throws IAMException
	 */
	Ticket validateISC(String ticket, long zuid, String serviceType, String clientPortal) throws IAMException;

	
	/**
	 * This API will validate the given ISCTicket and returns true if the ticket is valid, otherwise returns false.
	 * 
	 * @param isctk
	 * @param zuid
	 * @param src
	 * @return
	 * @throws IAMException
	 */
	boolean isValidISCTicket(String isctk, long zuid, String src) throws IAMException;

	 /**
	 * This API will validate the given ticket and returns true if the ticket is valid, otherwise returns false.
	 * @param isctk ticket to be validated if it's valid or not.
	 * @param zuid
	 * @param src
	 * @param useAccountBasic
	 * @return boolean result
	 * @throws IAMException
	 */
	boolean isValidISCTicket(String isctk, long zuid, String src, boolean useAccountBasic) throws IAMException;

	/**
	 * This API will validate the given ticket and returns true if the ticket is valid, otherwise returns false.
	 * 
	 * @param ticket ISC Ticket
	 * @param srcAppName AppName
	 * @return - True if the ticket is validated otherwise false
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@IAMAPIAccessHandler.IAMAgentAPI
	@Deprecated
	boolean isValidTicket(String ticket, String srcAppName) throws IAMException;

	/**
	 * This API Will valid the ticket and returns zuid of the given ticket.
	 * @param authtoken
	 * @return - Zuid associated with the ticket
	 * @throws IAMException
	 */
	@IAMProxy.ProxyThreadLocalStore
	@Deprecated
	long getZUID(String authtoken) throws IAMException;

	/**
	 * This API accepts ticket and gives back the corresponding user object, which includes zuid,
	 * email id, first name, last name and all others that are associated to the user.
	 * 
	 * @param tmpTk String that has to be validated
	 * 
	 * @return The user information associated to the ticket
	 * @throws IAMException
	 */
	@IAMAPIAccessHandler.IAMAgentAPI
	@Deprecated
	User isValidateTokenPairTempTicket(String tmpTk) throws IAMException;

	/**
	 * No user is passed in; the result depends on which user is current when the call is made.
	 * Deprecated.
	 */
	@Deprecated
	long getCurrentUserLastReauthTime() throws IAMException;

	/**
	 * src and actionID are adjacent Strings, so swapping them still compiles. Deprecated.
	 */
	@Deprecated
	long getLastReauthTimeUsingActionID(String src, String actionID) throws IAMException;
}
