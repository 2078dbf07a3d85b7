/*
 * Base type for sign-in factors: it holds the request, user and resource object a factor works on
 * and defines hooks for primary, secondary (MFA), recovery and reauth generation and verification.
 * Every hook here throws UnsupportedOperationException naming the concrete class, so a subclass
 * overrides only the flows it supports and callers must call only those. Apart from
 * isBruteForcibleMode, no default here returns a usable value.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.iam.rest.representation.ResourceObject;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public abstract class AuthFactor{
	/**
	 * The three context fields are set once through a constructor and have no setters, so a factor
	 * built with the no-argument constructor keeps them null.
	 */
	private HttpServletRequest request;
	private User user;
	private ResourceObject resourceObject;
	
	/**
	 * Both constructors are package-private, so a subclass must sit in this package to call them.
	 */
	AuthFactor(){
		this.request =null;
		this.resourceObject=null;
		this.user=null;
	}
	AuthFactor(ResourceObject resourceObject, User user, HttpServletRequest request){
		this.user=user;
		this.request=request;
		this.resourceObject=resourceObject;
	}
	
	/**
	 * These accessors are package-private too, giving only same-package code, such as the
	 * subclasses, access to the context.
	 */
	HttpServletRequest getRequest() {
		return request;
	}
	User getUser() {
		return user;
	}
	ResourceObject getResourceObject() {
		return resourceObject;
	}
	/**
	 * Defaults to false; subclasses override it to report a factor that brute-force protection
	 * should cover.
	 */
	public boolean isBruteForcibleMode(){
		return false;
	}
	/**
	 * Each mode getter reports which primary, MFA or recovery mode the factor represents and
	 * throws unless a subclass overrides it.
	 */
	public AccountsConstants.SignInPrimaryModes getPrimarySigninMode(){
		throw new UnsupportedOperationException("primary authentication mode is not supported for "+getClass().getName());
	}
	public AccountsConstants.MFAPreference getMFASigninMode(){
		throw new UnsupportedOperationException("secondary authentication mode is not supported for "+getClass().getName());
	}
	public AccountsConstants.RecoveryAuditData getRecoveryMode(){
		throw new UnsupportedOperationException("recovery authentication mode is not supported for "+getClass().getName());
	}
	
	public JSONObject generateForPrimaryAuthentication() throws IAMException{
		throw new UnsupportedOperationException("primary authentication generation is not supported for "+getClass().getName());
	}
	/**
	 * Generation methods return a JSONObject for the caller, while the matching verify methods
	 * return an IAMStatusCode outcome; each pair throws until overridden.
	 */
	public JSONObject generateForRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException{
		throw new UnsupportedOperationException("recovery authentication generation is not supported for "+getClass().getName());
	}
	public JSONObject generateForSecondaryAuthentication(AccountsProto.Account.User.AuthToken authToken) throws IAMException{
		throw new UnsupportedOperationException("secondary authentication generation is not supported for "+getClass().getName());
	}
	public IAMStatusCode.StatusCode verifyPrimaryAuthentication() throws IAMException{
		throw new UnsupportedOperationException("primary authentication verification is not supported for "+getClass().getName());
	}
	public IAMStatusCode.StatusCode verifyRecoveryAuthentication(AccountsInternalConst.AuthType authType) throws IAMException{
		throw new UnsupportedOperationException("recovery authentication verification is not supported for "+getClass().getName());
	}
	public IAMStatusCode.StatusCode verifySecondaryAuthentication(AccountsProto.Account.User.AuthToken authToken) throws IAMException{
		throw new UnsupportedOperationException("secondary authentication verification is not supported for "+getClass().getName());
	}
	/**
	 * Subclasses may add overloads with other parameters, which leave this no-argument form still
	 * throwing.
	 */
	public JSONObject toJson() {
		throw new UnsupportedOperationException("To Json was not supported for "+getClass().getName());
	}
	public JSONObject generateForReauthPrimaryAuthentication() throws IAMException{
		throw new UnsupportedOperationException("Primary authentication generation for reauth is not supported for "+getClass().getName());
	}
	public IAMStatusCode.StatusCode verifyReauthPrimaryAuthentication() throws IAMException{
		throw new UnsupportedOperationException("Primary authentication verification for reauth is not supported for "+getClass().getName());
	}	
}
