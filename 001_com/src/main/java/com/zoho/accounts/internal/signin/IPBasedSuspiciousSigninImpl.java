/*
 * Flags a sign-in as suspicious using IP and user-agent activity checks for the request it was
 * built with. isSuspiciousSignIn records ALERT or VERIFY on the SignInParams as suspicious. It
 * returns true only for VERIFY, when the request's trusted location is missing or above the
 * configured adaptive-MFA level.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.Util;

import javax.servlet.http.HttpServletRequest;

public class IPBasedSuspiciousSigninImpl extends SuspiciousSignin{
	private User user = null;
	private HttpServletRequest request = null;
	private SignInParams params = null;
	
	/**
	 * This constructor leaves request and params null, and isSuspiciousSignIn dereferences both,
	 * so checks need the three-argument constructor.
	 */
	public IPBasedSuspiciousSigninImpl(){
		super();
	}
	
	public IPBasedSuspiciousSigninImpl (User user, HttpServletRequest request, SignInParams params){
		this.user = user;
		this.request = request;
		this.params = params;
	}
	
	@Override
	public boolean isSuspiciousSignIn() {
		SigninUtil.Action action = SigninUtil.getSuspiciousActivityAction(request, user, Util.getRemoteUserIPAddress(request), SigninUtil.getUserAgentDetails(request, IAMUtil.getUserAgent(request)));
		params.setIsSuspiciousSignin(action == SigninUtil.Action.ALERT || action == SigninUtil.Action.VERIFY ? Suspicious.SUSPICIOUS.getType() : Suspicious.NOT_SUSPICIOUS.getType());
		if(action == SigninUtil.Action.VERIFY) {
			// A missing attribute becomes -1 and always triggers; otherwise true needs a stored
			// level strictly greater than the configured one, whose default is the COUNTRY type.
			int trustedRegion = (request.getAttribute("trusted.location") != null ? ((Integer)request.getAttribute("trusted.location")) : -1);
			int enableAMFAForLocationChange = (int)AccountsConfiguration.getConfigurationTyped("amfa.allowed.region", SigninUtil.TrustedLocation.COUNTRY.getType());
			if(trustedRegion == -1 || trustedRegion > enableAMFAForLocationChange) {
				return true;				
			}
		}
		return false;
	}

	@Override
	public ModeOfSuspicious getModeOfSuspicious() {
		return ModeOfSuspicious.ipbased;
	}

}
