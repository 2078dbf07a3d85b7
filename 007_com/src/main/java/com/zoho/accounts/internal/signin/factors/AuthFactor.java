package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.signin.SuspiciousSignin;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.representation.ResourceObject;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * This class includes various methods related to Primary, Secondary and Recovery Authentication modes in Accounts
 * Authentication Mechanism is as follows
 * 1. AuthFactor for Primary Auth modes will have a method getPrimarySigninMode, the response of the implemented class depicts which Auth Mode it represents
 * 2. if Auth requires recovery authentication factors can be received through getAuthFactors
 * 3. Then based on the auth mode (primary or recovery) the actual authentication of fetched AuthFactors should be triggered using generateForPrimaryAuthentication or generateForRecoveryAuthentication function
 * 4. And verify Primary and Recovery Auth function will verify the response received for the auth mode triggered.
 * 	   while implementing the generate functions of divert flow, return null when MFA is integrated for that user
 *     so that the returned null value could be verified in verify steps and send the response to finish the signin flow
 * 
 */
public abstract class AuthFactor {
	
	private HttpServletRequest request=null;
	private ResourceObject resourceObject = null;
	private User user = null;
	/**
	 * Both constructors are package-private, so only classes in this package can extend
	 * AuthFactor. This one leaves request, resource object and user null, so their getters return
	 * null.
	 */
	AuthFactor() 
	{}
	
	/**
	 * The arguments are stored as given, with no null check, and are never reassigned afterwards.
	 */
	AuthFactor(ResourceObject resourceObject,User user,HttpServletRequest request)
	{
		this.user = user;
		this.request = request;
		this.resourceObject = resourceObject;
	}
	
	/**
	 * Package-private like the other getters, so only code in this package can read the stored
	 * request.
	 */
	HttpServletRequest getRequest() 
	{
		return request;
	}
	
	User getUser() 
	{
		return user;
	}
	
	ResourceObject getResourceObject()
	{
		return resourceObject;
	}
	
	/**
	 * This method returns true when the bruteForce is permitted for that authMode 
	 */
	public boolean isBruteForcibleMode() 
	{
		// Brute force is refused unless a subclass overrides this to return true.
		return false;
	}
	
	/**
	 * This method returns which Primary authentication mode the AuthFactor subclass depicts
	 * @return {@link AccountsConstants.SignInPrimaryModes} - Auth Mode
	 */
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode() {
		// Null by default marks a factor that stands for no primary mode, so callers must check
		// for null before using the result.
		return null;
	}
	
	/**
	 * If another Auth Mode (only recovery) is required to complete the triggered Primary Auth
	 * this function will return AuthFactor instances
	 * which contain the available RecoveryAuth factors for the User(triggered account)
	 * @param modesManager - AuthModesManager instance for the current user
	 * @return AuthFactor[] - AuthFactor instances containing available recovery and secondary Auth Factors
	 * @throws IAMException
	 */
	public AuthFactor[] getAuthFactors(AuthModesManager modesManager) throws IAMException 
	{
		// Null by default, meaning no further factors; callers must check for null as well as an
		// empty array.
		return null;
	}
	
	/**
	 * This method returns which Secondary authentication mode the AuthFactor subclass depicts
	 * @return {@link AccountsConstants.MFAPreference} - Auth Mode
	 */
	public AccountsConstants.MFAPreference getMFASigninMode() 
	{
		// Each mode-specific method below throws by default. A subclass overrides only the modes
		// it supports, and callers must not invoke a mode on a factor that lacks it.
		throw new UnsupportedOperationException("secondary authentication mode is not supported for "+this.getClass().getName());
	}
	
	/**
	 * This method returns which Recovery authentication mode the AuthFactor subclass depicts
	 * @return {@link AccountsConstants.RecoveryAuditData} - Auth Mode
	 */
	public AccountsConstants.RecoveryAuditData getRecoveryMode() {
		throw new UnsupportedOperationException("recovery authentication mode is not supported for "+this.getClass().getName());
	}
	
	/**
	 * This function generates the data (challenge or OTP) required to trigger the Primary Auth for which this AuthFactor Class Instance depicts
	 * @return JSONObject containing required data for the action triggered
	 * @throws IAMException
	 */
	public JSONObject generateForPrimaryAuthentication() throws IAMException 
	{
		throw new UnsupportedOperationException("primary authentication generation is not supported for "+this.getClass().getName());
	}
	
	/**
	 * This function generates the data (challenge or OTP) required to trigger the Recovery Auth for which this AuthFactor Class Instance depicts
	 * @param type - auth type
	 * @return JSONObject containing required data for the action triggered
	 * @throws IAMException
	 */
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType type) throws IAMException {
		throw new UnsupportedOperationException("recovery authentication generation is not supported for "+this.getClass().getName());
	}
	
	/**
	 * This function generates the data (challenge or OTP) required to trigger the Secondary Auth for which this AuthFactor Class Instance depicts
	 * @return JSONObject containing required data for the action triggered
	 * @throws IAMException
	 */
	public JSONObject generateForSecondaryAuthentication() throws IAMException 
	{
		throw new UnsupportedOperationException("secondary authentication generation is not supported for "+this.getClass().getName());
	}
	
	/**
	 * The older form, which keeps the generated data in the sign-in's auth token (authToken).
	 */
	public JSONObject generateForSecondaryAuthentication(com.zoho.accounts.AccountsProto.Account.User.AuthToken authToken) throws IAMException
	{
		throw new UnsupportedOperationException("secondary authentication generation is not supported for "+this.getClass().getName());
	}

	/**
	 * The older form, which reads the generated data back from the sign-in's auth token.
	 */
	public IAMStatusCode.StatusCode verifySecondaryAuthentication(com.zoho.accounts.AccountsProto.Account.User.AuthToken authToken) throws IAMException
	{
		throw new UnsupportedOperationException("secondary authentication verification is not supported for "+this.getClass().getName());
	}

	/**
	 * This function is to verify the response sent on triggering the primary Auth for which this AuthFactor instance depicts
	 * @return status code respective to the sent verification response
	 * @throws IAMException
	 */
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException
	{
		throw new UnsupportedOperationException("primary authentication verification is not supported for "+this.getClass().getName());
	}

	/**
	 * This function is to verify the response sent on triggering the Recovery Auth for which this AuthFactor instance depicts
	 * @param type - auth type
	 * @return status code respective to the sent verification response
	 * @throws IAMException
	 */
	public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType type) throws IAMException {
		throw new UnsupportedOperationException("recovery authentication verification is not supported for "+this.getClass().getName());
	}

	/**
	 * This function is to verify the response sent on triggering the secondary Auth for which this AuthFactor instance depicts
	 * @return status code respective to the sent verification response
	 * @throws IAMException
	 */
	public IAMStatusCode.StatusCode verifySecondaryAuthentication() throws IAMException
	{
		throw new UnsupportedOperationException("secondary authentication verification is not supported for "+this.getClass().getName());
	}
	
	/**
	 * this function returns the AuthFactor's data in JSON format
	 */
	public JSONObject toJson()
	{
		// Throws by default; only subclasses that override it can be serialised.
		throw new UnsupportedOperationException("To Json was not supported for "+this.getClass().getName());
	}
	
	/**
	 * generating the OTP / Challenge required for re authentication
	 * @return {@link JSONObject}
	 * @throws IAMException
	 */
	public JSONObject generateForReAuthentication() throws IAMException
	{
		// Re-authentication, like device authentication below, is opt-in per subclass and throws
		// otherwise.
		throw new UnsupportedOperationException("Generation for reauth is not supported for "+this.getClass().getName());
	}
	
	/**
	 * reAuth verification
	 * @return status code of the verification
	 * @throws IAMException
	 */
	public IAMStatusCode.StatusCode verifyReAuthentication() throws IAMException
	{
		throw new UnsupportedOperationException("Verification for reauth is not supported for "+this.getClass().getName());
	}
	
	/**
	 * This function generates the data (challenge or OTP) required to trigger the Device Auth for which this AuthFactor Class Instance depicts
	 * @return JSONObject containing required data for the action triggered
	 * @throws IAMException
	 */
	public JSONObject generateForDeviceAuthentication() throws IAMException
	{
		throw new UnsupportedOperationException("Device authentication generation is not supported for "+this.getClass().getName());
	}
	
	public String getResourceIdentifier() 
	{
		// Null by default; subclasses that have a resource to identify override this.
		return null;
	}
	
	public boolean isSuspiciousSigniIn()
	{
		// A missing temp token or missing sign-in params counts as not suspicious. Only the exact
		// SUSPICIOUS type returns true, so any other stored value also yields false.
		SignInParams params = SigninUtil.getSigninParamsFromTempToken();
		return params != null && params.getIsSuspiciousSignin() == SuspiciousSignin.Suspicious.SUSPICIOUS.getType();
	}
}
