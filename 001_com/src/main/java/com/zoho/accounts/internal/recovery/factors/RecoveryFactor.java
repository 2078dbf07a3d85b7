/*
 * Acts as the base type for recovery factors and chooses which factor handles the current request.
 * getInstance maps the request's REST base URI to a RecoveryType. resetip yields the shared
 * IPRecoveryFactor, while any other type, or a failed URI lookup, yields the shared
 * PasswordRecoveryFactor. Both instances are created lazily in static fields through synchronized
 * initializers that check for null again. Every per-factor accessor throws
 * UnsupportedOperationException unless a subclass overrides it, and only getRecoveryType must be
 * implemented.
 */
package com.zoho.accounts.internal.recovery.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.Authenticator;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.PushUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam.rest.ICRESTManager;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class RecoveryFactor {
	
	/**
	 * These are the shared instances handed out by getInstance. They stay null until the first
	 * request needs each one.
	 */
	public static PasswordRecoveryFactor pfactor;
	public static IPRecoveryFactor ipfactor;
	
	/**
	 * The package-private constructor limits subclasses to this package.
	 */
	RecoveryFactor(){
		
	}
	
	private static final Logger LOGGER = Logger.getLogger(RecoveryFactor.class.getName());
	
	public static RecoveryFactor getInstance() {
		try {
			// This resolves the REST URI of the request bound to the current thread.
			ICRESTUri restUri = ICRESTManager.getRestURI(IAMUtil.getCurrentRequest());
			String uri = restUri.getCurrentBaseURI();
			// The base URI text must equal a RecoveryType constant name, for example "resetip", to
			// select that type.
			AccountsInternalConst.RecoveryType type = AccountsInternalConst.RecoveryType.valueOf(uri);
			if(AccountsInternalConst.RecoveryType.resetip.equals(type)) {
				if(ipfactor == null) {
					initIPRecoveryFactor();
				}
				return ipfactor;
			}
		}
		catch(ICRESTException e) {
			// A URI that cannot be resolved is logged and the request falls through to the
			// password factor.
			LOGGER.log(Level.SEVERE, "Exception while processing request URI to fetch recovery type", e);
		}
		// This unsynchronized check avoids locking once the instance exists. The synchronized
		// initializer checks again, so callers racing past here still construct only one instance.
		if(pfactor == null) {
			initPasswordRecoveryFactor();
		}
		return pfactor;
	}
	
	private static synchronized void initPasswordRecoveryFactor() {
		if(pfactor == null) {
			pfactor = new PasswordRecoveryFactor();
		}
	}
	
	private static synchronized void initIPRecoveryFactor() {
		if(ipfactor == null) {
			ipfactor = new IPRecoveryFactor();
		}
	}
	
	/**
	 * By default each channel accessor throws, so a factor that does not support that channel
	 * fails at call time.
	 */
	public SendMail.MailType getMailType(boolean isDomainVerification) {
		throw new UnsupportedOperationException("MailType is not supported for " + this.getClass().getName());
	}
	
	public int getRequestType() {
		throw new UnsupportedOperationException("RequestType is not supported for " + this.getClass().getName());
	}
	
	public AccountsInternalConst.MobileSMSUseCase getSMSType(boolean isResend) {
		throw new UnsupportedOperationException("SMSType is not supported for " + this.getClass().getName());
	}
	
	public AccountsConstants.DigestType getDigestType(boolean isDomainVerification) {
		throw new UnsupportedOperationException("DigestType is not supported for " + this.getClass().getName());
	}
	
	public AccountsConstants.DigestType getDigestType(String identifier) {
		throw new UnsupportedOperationException("Digest type is not supported for " + this.getClass().getName());
	}
	
	public int getRequestMode(boolean isDomain) {
		throw new UnsupportedOperationException("Request Mode is not supported for " + this.getClass().getName());
	}
	
	public PushUtil.PushType getPushType() {
		throw new UnsupportedOperationException("PushType is not supported for " + this.getClass().getName());
	}
	
	public String getRecoveryURI() {
		throw new UnsupportedOperationException("Recovery URI is not supported for " + this.getClass().getName());
	}
	
	/**
	 * This declares Exception so that overrides may throw checked exceptions.
	 * PasswordRecoveryFactor narrows the list.
	 */
	public void addRecoveryInfo(User user, JSONObject data) throws ICRESTException, IAMException, Exception {
		throw new UnsupportedOperationException("Construct JSON is not supported for " + this.getClass().getName());
	}
	
	public ArrayList<Authenticator.AuthPolicy> addPolicies(boolean addMFAPolicy, User user) {
		throw new UnsupportedOperationException("Construct JSON is not supported for " + this.getClass().getName());
	}
	
	public boolean isPwdPolicyRequired() {
		throw new UnsupportedOperationException("Pwd policy is not supported for " + this.getClass().getName());
	}
	
	/**
	 * This is the only abstract member, so each subclass must name its own RecoveryType.
	 */
	public abstract AccountsInternalConst.RecoveryType getRecoveryType();
}
