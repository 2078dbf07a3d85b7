/*
 * Changes the current user's password. validate builds the authentication parameters from the
 * request, and swaps in the temp-token details when there are any. updatePassExpiry checks the
 * three password fields and verifies the old password against the stored record. It then stores
 * the new password and writes an authentication response built from params, so it relies on
 * validate having set that field first.
 */
package com.zoho.accounts.actions.pauth;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.internal.AuthResponse;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.AuthenticationUtil;
import com.zoho.accounts.internal.UserTempTokenDetails;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.AuthHeader;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordExpAction extends ZohoActionSupport{
	
		private static final long serialVersionUID = 165667687787L;
		private static final Logger LOGGER = Logger.getLogger(PasswordExpAction.class.getName());
		private AuthenticationParams params = null;
		
		@Override
		public void validate() 
		{
			params = new AuthenticationParams(this.request);
			UserTempTokenDetails tempDetails = AuthenticationUtil.getTempTokenDetails();
			if(tempDetails != null) 
			{
				// Temp-token details take priority over the plain request parameters.
				params = tempDetails.updateOAuthParam(params);
			}
		}
		
		public void showPassExpiry() throws Exception {
			response.getWriter().write("Comming");
		}
		
		public void updatePassExpiry() throws Exception {
			String oldPassword = request.getParameter("oldPass");
			String newPassword = request.getParameter("password");
			String confirmNewPassword = request.getParameter("cpassword");
			
			
			// Missing or invalid input returns without writing any response.
			if (!Util.isValid(oldPassword) || !Util.isValid(newPassword) || !Util.isValid(confirmNewPassword)) {
				return;
			}
			if (!newPassword.equals(confirmNewPassword)) {
				LOGGER.log(Level.INFO, "Invalid confirmation.");
				return;
			}
			
			User user = IAMUtil.getCurrentUser();
			// The same URI, authenticated with the user's ZUID and the typed old password, serves
			// both the read and the later write.
			Accounts.PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(),user.getZUID()).setAuthHeader(new AuthHeader().setZuid(String.valueOf(user.getZUID())).setPassword(oldPassword));
			AccountsProto.Account.User.Password oldPassword2 = passuri.GET();
			// A mismatch stops the change before anything is stored.
			boolean verifyPassword = AuthUtil.verifyPasswordTypes(oldPassword2, oldPassword);
			
			if (!verifyPassword) {
				LOGGER.log(Level.INFO, "old Pasword validation failed confirmation.");
				return;
			}
			
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).build();
			passuri.PUT(p);
			// Only reached when all checks pass.
			new AuthResponse(response, params);
			
		}
	
}
