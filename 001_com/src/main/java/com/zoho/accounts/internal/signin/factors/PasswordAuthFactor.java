/*
 * Checks a submitted password for primary sign-in and reauthentication. A match returns null.
 * Otherwise, if the current password changed within a configured number of days, the value is
 * compared with an earlier history entry to report OLD_PASSWORD_MATCHED. Any other case gives
 * INVALID_PASSWORD, and lookup errors become Z101.
 */
package com.zoho.accounts.internal.signin.factors;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.SignInPrimaryModes;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.PasswordHistory;
import com.zoho.accounts.agent.AuthUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.CodecUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PasswordAuthFactor extends AuthFactor {

	private static final Logger LOGGER = Logger.getLogger(PasswordAuthFactor.class.getName());

	private Password password = null;

	public PasswordAuthFactor(Password password, User requester, HttpServletRequest request) {
		this(null, password, requester, request);
	}

	public PasswordAuthFactor(ResourceObject ro, Password password, User requester, HttpServletRequest request) {
		super(ro, requester, request);
		this.password = password;
	}

	@Override
	public boolean isBruteForcibleMode() {
		return true;
	}

	@Override
	public StatusCode verifyPrimaryAuthentication() throws IAMException {

		if (getResourceObject() != null && getResourceObject().get("password") != null) {
			String pwd = String.valueOf(getResourceObject().get("password"));
			if (!IAMUtil.isValid(pwd)) {
				return StatusCode.INVALID_PASSWORD;
			}
			try {
				if (AuthUtil.verifyPasswordTypes(password, pwd)) {
					return null;
				}
				
				// The default of 60 days gives 60 × 86,400,000 = 5,184,000,000 ms as the
				// comparison window.
				int noOfDays = (int)AccountsConfiguration.getConfigurationTyped("pwd.hint.compare.time.days", 60);
				long compareTimeinMsec = ((long)noOfDays) * 86400000L;
				
				// a recently changed password is compared against the previous one
				if((System.currentTimeMillis() - compareTimeinMsec) < password.getModifiedTime() ) {
					
					// Fetches at most two history entries, newest first, so index 1 is the second
					// newest.
					PasswordHistory[] phs = (PasswordHistory[])Accounts.getPasswordHistoryURI(getUser().getZaid(), getUser().getZuid())
							  .getQueryString()
							  .setOrderBy(Accounts.RESOURCE.PASSWORDHISTORY.MODIFIED_TIME.column(), false)
							  .setLimit(0, 2)
							  .build()
							  .GETS();
					
					// The earlier-password hint applies only when exactly two entries come back
					// and the second one bcrypt-matches.
					if(phs!=null && phs.length == 2 &&  CodecUtil.bCrypt(pwd, phs[ 1 ].getPassword()) )
						return StatusCode.OLD_PASSWORD_MATCHED;
				} 
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while verifying password ", e);
				throw new IAMException(IAMErrorCode.Z101, e);
			}
		}

		// Reached when no resource object or password field is given, or when nothing matched.
		return StatusCode.INVALID_PASSWORD;
	}

	@Override
	public StatusCode verifyReauthPrimaryAuthentication() throws IAMException {
		// Reauthentication uses exactly the same check as primary sign-in.
		return verifyPrimaryAuthentication();
	}
	
	@Override
	public SignInPrimaryModes getPrimarySigninMode() {
		return SignInPrimaryModes.PASSWORD;
	}

}
