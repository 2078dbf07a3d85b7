/*
 * Makes on-premise sign-in use OnPremSignInModes instead of the parent handler's modes object. The
 * user, request, sign-in params and operation type are forwarded unchanged.
 */
package com.zoho.accounts.onprem.internal;

import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.signin.OnPremSignInModes;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.signin.ZohoDataHandler;

import javax.servlet.http.HttpServletRequest;

public class OnPremZohoDataHandler extends ZohoDataHandler {
    
    @Override
    public SignInModes getSignInModesInstance(User user, HttpServletRequest request, SignInParams signInParams, AccountsConstants.UserOperation authType)
    {
        return new OnPremSignInModes(user, request, signInParams, authType);
    }
    
}
