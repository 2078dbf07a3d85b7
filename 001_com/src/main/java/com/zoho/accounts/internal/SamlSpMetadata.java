/*
 * Serves downloads of SAML service-provider material for the current user's organization, taking
 * the auth domain from the ad request parameter with saml as the default. One action returns the
 * SP metadata XML and, when a SAML config exists, updates that config's new-config type. The other
 * returns the SP certificate as a PEM file only when SAML is enabled.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.saml.SAMLEngine;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.internal.saml.SAMLConstants;

public class SamlSpMetadata extends ZohoActionSupport{

	public void getSamlSPmetadata() throws Exception{

		String authDomain = request.getParameter("ad");
		authDomain = authDomain != null ? authDomain : "saml";
		AccountsProto.Account.AuthDomain.Saml samlObj = Util.ORGAPI.getSaml(IAMUtil.getCurrentUser().getZaid(), authDomain);
		String metadata = SAMLEngine.getSamlSpMetadataAuthdomain(samlObj);
		if(samlObj != null)
		{
			// Any metadata download also sets the stored config's type to the new ACS URL value
			// before the response is written.
			Accounts.getSamlURI(IAMUtil.getCurrentUser().getZaid(), authDomain).PUT(AccountsProto.Account.AuthDomain.Saml.newBuilder().setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_NEW_ACS_URL.getValue()).build());
		}
		String agent = request.getHeader("USER-AGENT");
		// The file name is the partneraccount.defaultname setting plus metadata.xml; it is
		// URL-encoded, with plus signs turned back into spaces.
		String fileName = AccountsConfiguration.getConfiguration("partneraccount.defaultname","zoho")+"metadata.xml";
		// User agents containing both checked tokens get the filename* form of the header, and all
		// others get the plain filename form.
		if(agent != null && agent.indexOf("Gecko") != -1 && agent.indexOf("Firefox") != -1)
		{
			response.setHeader("Content-Disposition" , "attachment;filename*=\""+Util.encode(fileName).replace("+", " ")+"\"" );
		}
		else
		{
			response.setHeader("Content-Disposition" , "attachment;filename=\""+Util.encode(fileName).replace("+", " ")+"\"" );
		}
        response.setHeader("X-Download-Options","noopen");
		response.setContentType("application/xml");
		response.getOutputStream().write(metadata.getBytes());
	}
	
	public void getSamlSPCertificate() throws Exception{

		String authDomain = request.getParameter("ad");
		authDomain = authDomain != null ? authDomain : "saml";
		User user = IAMUtil.getCurrentUser();
		AccountsProto.Account.AuthDomain.Saml samlObj = Util.ORGAPI.getSaml(user.getZaid(), authDomain);
		// With no config, or with SAML disabled, nothing is written and the response body stays
		// empty.
		if(samlObj != null && samlObj.getIsSamlEnabled()){
			String cert = samlObj.getSpCertificate();
			String fileName = "logoutcertificate.pem";
	
			response.setHeader("Content-Disposition" , "attachment;filename=\""+Util.encode(fileName).replace("+", " ")+"\"" );
			response.setHeader("X-Download-Options","noopen");
			response.setContentType("application/x-pem-file");
			response.getOutputStream().write(cert.getBytes());
		}
		
	}
}
