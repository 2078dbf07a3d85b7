/*
 * Allows a request only for a partner account whose primary email the payments service confirms as
 * an API partner. authorize reads the current user, calls isValidPartner only for partner
 * accounts, and rejects every other case with NO_PERMISSION. isValidPartner catches its own
 * exceptions and reports them as false.
 */
package com.zoho.accounts.webclient.authorization;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.iam.rest.ICRESTConstants;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ICRESTRepresentation;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class IAMPartnersAPIAuthorization extends IAMResourceAuthorization {
	
	private static final Logger LOGGER = Logger.getLogger(IAMPartnersAPIAuthorization.class.getName());
	 
	@Override
	public void authorize(ICRESTUri restUri, ICRESTConstants.Method method, ICRESTRepresentation rr) throws ICRESTException {
		
		try
		{
			User user = IAMUtil.getCurrentUser();
			boolean ispartnerAcc = user.isPartnerAccount();
			if(ispartnerAcc && !isValidPartner(user.getPrimaryEmail())){
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION,"Not a partner");
			}
			else if(!ispartnerAcc) 
			{
				throw new ICRESTException(ICRESTErrorCode.NO_PERMISSION,"This action limited to the partner user");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception @@authorization level in child org", e); //No I18N
			throw ICRESTException.getInstance(e);
		}
	}	
	
	/**
	 * Sends a GET with the current ticket in the Authorization header to the configured payments
	 * domain, with the URL-encoded email as a query parameter. It returns true only when the JSON
	 * role equals APIPARTNER, ignoring case. An invalid email, a null response or an unparsable
	 * body returns false, and so does a missing role, because org.json getString throws for an
	 * absent key and the catch swallows it.
	 */
	public static boolean isValidPartner(String partnerEmail){
		try{
			if(!Util.isValid(partnerEmail))
			{
				return false;
			}
			String paymentsurl = AccountsConfiguration.getConfiguration("payments.domain","https://store.example");
			paymentsurl = paymentsurl + "/validatepartner?emailId=" + URLEncoder.encode(partnerEmail, "UTF-8"); //No I18N
		
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Zoho-oauthtoken " + IAMUtil.getCurrentTicket()); //No I18N
			String responseObj = CSUtil.connectAndGet(paymentsurl,headers);
			if(responseObj == null)
			{
				return false;
			}  
			JSONObject jsonResponse = Util.convertToJson(responseObj);
			
			if(jsonResponse == null)
			{
				return false;
			}  
			
			String partnerRole = jsonResponse.getString("role"); //No I18N
			if(partnerRole == null || !partnerRole.equalsIgnoreCase("APIPARTNER"))
			{
				return false;
			}  
			return true;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE , "Exception while validating the user is partner or not", e); //No I18N
		}
		return false;
	}
	
}
