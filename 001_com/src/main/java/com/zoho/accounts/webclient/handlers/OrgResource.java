/*
 * Serves a read of the current user's organization, building one JSON object whose sections are
 * chosen by the request's include list. fetch walks the includes in order. "domain" adds a
 * DOMAINDETAILS section that sorts the org's domains into expired, about-to-expire, verified and
 * unverified groups. "saml" adds a SAML section with the org's SAML configuration, request
 * parameters and auto-provisioning flag. Each section has its own try block, so a failure in one
 * is logged and replaced by an exception_occured marker while the other still runs.
 */
package com.zoho.accounts.webclient.handlers;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.saml.SAMLUtil;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;

import java.text.DateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OrgResource extends ICRESTResourceHandler
{
	private static final Logger LOGGER = Logger.getLogger(OrgResource.class.getName());
	
	/**
	 * Include names accepted by fetch. Each include is upper-cased before matching, so "domain"
	 * and "Domain" both select DOMAIN.
	 */
	private static enum Resources{
		DOMAIN,
		SAML
	}
	
	@Override
	public ResourceObject fetch(ICRESTUri restURI,String identifier) throws ICRESTException
	{
		// The includes decide which sections appear. The same name given twice rebuilds and
		// overwrites that section.
		List<String> query= restURI.getIncludes();
		JSONObject orgJson=new JSONObject();
		User user=IAMUtil.getCurrentUser();
		if(query!=null)
		{
			for(String include: query)
			{
				// A name that matches no constant makes valueOf throw IllegalArgumentException.
				// This call sits outside both try blocks, so that exception leaves fetch instead
				// of becoming an exception_occured marker.
				Resources act = Resources.valueOf(include.toUpperCase());
				switch (act) {
				case DOMAIN:
					try {
					JSONObject domainDetails = new JSONObject();
					JSONObject domainsJson = new JSONObject();
					JSONObject expired = new JSONObject();
					JSONObject aboutToExpire = new JSONObject();
					// One formatter is shared by every date string in this section.
					DateFormat dateFormat = Util.getDateFormat(false, false);
					
					List<OrgDomain> allDomains = com.zoho.accounts.internal.util.Util.getAllDomains(user.getZOID());
					// Unverified domains are derived later from the full list minus this verified
					// list, so both groups come from the same allDomains result.
					List<OrgDomain> verifiedDomains = com.zoho.accounts.internal.util.Util.getVerifiedDomains(allDomains);
					if(verifiedDomains!=null && !verifiedDomains.isEmpty()){
						for (OrgDomain verify : verifiedDomains) {
						
						// An expiry of zero or less skips all three checks and falls through to
						// the plain verified entry below. Each branch inside ends with continue,
						// so a domain lands in only one group.
						if(verify.getExpiryDate()>0){
							if(System.currentTimeMillis() > verify.getExpiryDate()){
								// Expired domains carry the same TXT, CNAME and HTML verification
								// data as unverified ones, plus their expiry date.
								expired.put(verify.getDomainName(), new JSONObject().put("expiryDate", WebClientUtil.returnDateString(dateFormat, verify.getExpiryDate())).put("verificationMode",verify.getVerMode()).put("txt", verify.getDomainTXTRecord()).put("cname", new JSONObject().put("host", verify.getDomainCNAME()).put("destination", IAMUtil.getDomainCNAMEDestination())).put("html", new JSONObject().put("Vcode", verify.getVerCode()).put("url", verify.getDomainHTMLVerificationURL())));
								continue;
							}
							else if(System.currentTimeMillis() > (verify.getExpiryDate() - (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 24L * 60 * 60 * 1000))){
								aboutToExpire.put(verify.getDomainName(), new JSONObject().put("expiryDate", WebClientUtil.returnDateString(dateFormat, verify.getExpiryDate())).put("verificationMode",verify.getVerMode()));
								continue;
							}
							else{
								domainsJson.put(verify.getDomainName(), new JSONObject().put("verificationDate", WebClientUtil.returnDateString(dateFormat, verify.getVerDate())).put("verificationMode",verify.getVerMode()));
								continue;
							}
						
						}
						domainsJson.put(verify.getDomainName(), new JSONObject().put("verificationDate", WebClientUtil.returnDateString(dateFormat, verify.getVerDate())).put("verificationMode",verify.getVerMode()));
						}
					}
					domainDetails.put("expired",expired);
					domainDetails.put("aboutToExpire",aboutToExpire);
					domainDetails.put("verified",domainsJson);
					// A fresh object is used for the unverified group. The verified object is
					// already attached to domainDetails and is unaffected.
					domainsJson= new JSONObject();
					List<OrgDomain> unVerifiedDomains = com.zoho.accounts.internal.util.Util.getUnVerfiedDomains(allDomains, verifiedDomains);
					if(unVerifiedDomains != null && !unVerifiedDomains.isEmpty())
					{
					for (OrgDomain unVerified : unVerifiedDomains) {
						domainsJson.put(unVerified.getDomainName(), new JSONObject().put("txt", unVerified.getDomainTXTRecord()).put("cname", new JSONObject().put("host", unVerified.getDomainCNAME()).put("destination", IAMUtil.getDomainCNAMEDestination())).put("html", new JSONObject().put("Vcode", unVerified.getVerCode()).put("url", unVerified.getDomainHTMLVerificationURL())));
					}
					}
					domainDetails.put("unVerified",domainsJson);
					orgJson.put("DOMAINDETAILS", domainDetails);
					}
					catch (Exception e) {
						LOGGER.log(Level.WARNING, "Error while fetching org details", e);
						// On any failure the whole section is replaced, so groups filled before
						// the error are not returned.
						orgJson.put("DOMAINDETAILS", new JSONObject().put("exception_occured", true));
					}
					break;

				case SAML:
					try {
						// Non-admins get no SAML key at all, not an error marker.
						if(user.isOrgAdmin()){
							DefaultResourceObject samlResourceObj = null;
							AccountsProto.Account.AuthDomain.Saml res = Util.ORGAPI.getSaml(user.getZoid(), "saml");
							if(res!=null)
							{
								// The stored SAML record is trimmed to the fields in
								// SAMLUtil.SAML_RESPONSE_FIELDS.
								samlResourceObj = DefaultResourceObject.getInstatnceFromMessage(res).filterResource(SAMLUtil.SAML_RESPONSE_FIELDS,null,restURI.getRMD().getIdentifier());
								if(!samlResourceObj.has("saml_service")){
									samlResourceObj.putOpt("saml_service", I18NUtil.getMessage("ZOHO.AaaServer.DISP"));
								}
								
								samlResourceObj.putOpt("has_sp_certificate", res.hasSpCertificate());
								List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> samlParams = Util.ORGAPI.getSAMLParams(user.getZoid(), "saml");
								
								if(samlParams!=null)
								{
									JSONObject loginParamsObj = new JSONObject();
									JSONObject logoutParamsObj = new JSONObject();
									if(samlParams!=null)
									{
										for (AccountsProto.Account.AuthDomain.Saml.SAMLParams sp : samlParams) {
											// A parameter goes to the login map when its request
											// type equals the login request value, and to the
											// logout map otherwise. Each entry is keyed by
											// parameter value, with the parameter name as its
											// value.
											JSONObject obj = (sp.getRequestType() == SAMLConstants.SAMLRequestType.LOGIN_REQUEST.getValue()) ? loginParamsObj : logoutParamsObj;
											obj.put(sp.getParamValue(), sp.getParamName());
				                        }
									}
									// Empty maps are left out instead of being sent as empty
									// objects.
									if (loginParamsObj.length() > 0) {
			                           	samlResourceObj.putOpt("login_params", loginParamsObj);
			                        }
			                        if (logoutParamsObj.length() > 0) {
			                        	samlResourceObj.putOpt("logout_params", logoutParamsObj);
			                        }
								}
								
								OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
								if(orgPolicy != null){
									samlResourceObj.putOpt("issaml_jit_enabled", orgPolicy.isAutoProvisionAllowed());
								}
							}
							// Without a SAML record the section still exists, holding only
							// org_name.
							JSONObject samlDetails = samlResourceObj != null ? samlResourceObj.toJSONObject() : new JSONObject();
							String displayName=Util.ORGAPI.getOrg(user.getZOID()).getDisplayName();
							samlDetails.put("org_name", displayName);
							orgJson.put("SAML",samlDetails);
						}
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Error occured while fetching the SAML details", e);
						JSONObject errorJson = new JSONObject();
						errorJson.put("exception_occured", true);
						orgJson.put("SAML", errorJson);
					}
					break;
				default:
					break;
				}
			}	
		}
		else
		{
			// A missing include list fails the request, while an empty list returns an empty
			// object.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		return new DefaultResourceObject(orgJson);
	}
}
