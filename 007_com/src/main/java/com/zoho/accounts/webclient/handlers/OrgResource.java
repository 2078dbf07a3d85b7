/*
 * Serves a REST fetch of the current user's organization, building one JSON object whose sections
 * are chosen by the request's include list. Each include name is mapped to the Resources enum.
 * "domain" fills DOMAINDETAILS with the org's domains grouped as expired, about to expire,
 * verified and unverified. "saml" fills SAML with the org's SAML setup, but only when the caller
 * is an org admin. A failure inside either section is logged and replaced by an exception_occured
 * flag, so other sections still return.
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

public class OrgResource extends ICRESTResourceHandler{
	
	/**
	 * Names accepted in the include list; they are matched after upper-casing, so "domain" and
	 * "Domain" both select DOMAIN.
	 */
	private enum Resources {
		DOMAIN,SAML;
	}
	
	private static final Logger LOGGER = Logger.getLogger(OrgResource.class.getName());
	
	@Override
	public ResourceObject fetch(ICRESTUri restURI,String identifier)
			throws ICRESTException {
		List<String> query =  restURI.getIncludes();
		JSONObject orgJson = new JSONObject();
		User user =IAMUtil.getCurrentUser();
		if (query != null) {
			for (String include : query) {
				// valueOf throws for a name that is not a Resources constant, and this call sits
				// outside the per-section try blocks, so one unknown include makes the whole fetch
				// throw instead of flagging a section.
				Resources act = Resources.valueOf(include.toUpperCase());
				switch (act) {
					case DOMAIN:{
						try
						{
							JSONObject domainDetails = new JSONObject();
							JSONObject domainJson = new JSONObject();
							JSONObject expired = new JSONObject();
							JSONObject aboutToExpire = new JSONObject();
							// Every date below is formatted in the current user's language, so the
							// same org gives different strings to different users.
							DateFormat dateFormat = Util.getDateFormat(false, false, user.getLanguageWithVariant());
							List<OrgDomain> allDomains = Util.ORGAPI.getAllOrgDomain(user.getZOID());
							List<OrgDomain> verifiedDomains = com.zoho.accounts.internal.util.Util.getVerifiedDomains(allDomains);
							if(verifiedDomains != null && !verifiedDomains.isEmpty())
							{
								for (OrgDomain verify : verifiedDomains) 
								{
									// Expiry sorting runs only when the announcement setting is on
									// and the domain has a positive expiry date; otherwise the
									// domain goes straight to the verified bucket.
									if(AccountsConfiguration.SHOW_EXPIRED_DOMAIN_ANNOUNCEMENT.toBooleanValue() && verify.getExpiryDate() > 0 ) 
									{
										// Already past expiry: the entry also carries TXT, CNAME
										// and HTML verification data, the same fields sent for
										// unverified domains.
										if(System.currentTimeMillis()> verify.getExpiryDate())
										{
											expired.put(verify.getDomainName(), new JSONObject()
												.put("expiryDate", WebClientUtil.returnDateString(dateFormat,verify.getExpiryDate()))
												.put("verificationMode", verify.getVerMode())
												.put("txt", verify.getDomainTXTRecord())
												.put("cname", new JSONObject().put("host", verify.getDomainCNAME()).put("destination", IAMUtil.getDomainCNAMEDestination()))
												.put("html", new JSONObject().put("Vcode", verify.getVerCode()).put("url", verify.getDomainHTMLVerificationURL()))
												.put("created_time", WebClientUtil.returnDateString(dateFormat,verify.getCreatedTime()))
												.put("created_date", dateFormat.format(verify.getCreatedTime()))
												);
										}
										else if(System.currentTimeMillis() > verify.getExpiryDate() - (AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 24L * 60 * 60 * 1000))
										{
											// Reached when expiry is still ahead but within
											// REPURCHASE_DOMAIN_GRACE_PERIOD days. The day count
											// is turned into milliseconds with 24L so the product
											// is a long. A 30-day period gives 2,592,000,000 ms,
											// which is more than an int can hold. With that
											// period, a domain expiring in 10 days lands here,
											// while one expiring in 40 days falls to verified.
											aboutToExpire.put(verify.getDomainName(), new JSONObject()
												.put("expiryDate", WebClientUtil.returnDateString(dateFormat,verify.getExpiryDate()))
												.put("verificationMode", verify.getVerMode())
												.put("created_time", WebClientUtil.returnDateString(dateFormat,verify.getCreatedTime()))
												.put("created_date", dateFormat.format(verify.getCreatedTime())));
										}
										else
										{
											// The expiry is known to be positive on this path, so
											// valid_till is always a formatted date here.
											domainJson.put(verify.getDomainName(), new JSONObject()
												.put("verificationDate", WebClientUtil.returnDateString(dateFormat,verify.getVerDate()))
												.put("verificationMode", verify.getVerMode())
												.put("created_time", WebClientUtil.returnDateString(dateFormat,verify.getCreatedTime()))
												.put("created_date", dateFormat.format(verify.getCreatedTime()))
												.put("valid_till", verify.getExpiryDate() > 0 ? dateFormat.format(verify.getExpiryDate()): ""));
										}	
									}
									else
									{
										// Here the expiry may be zero or unset, in which case
										// valid_till is an empty string.
										domainJson.put(verify.getDomainName(), new JSONObject()
										.put("verificationDate", WebClientUtil.returnDateString(dateFormat,verify.getVerDate()))
										.put("verificationMode", verify.getVerMode())
										.put("created_time", WebClientUtil.returnDateString(dateFormat,verify.getCreatedTime()))
										.put("created_date", dateFormat.format(verify.getCreatedTime()))
										.put("valid_till", verify.getExpiryDate() > 0 ? dateFormat.format(verify.getExpiryDate()): ""));
									}
								}
							}
							domainDetails.put("expired", expired);
							domainDetails.put("aboutToExpire", aboutToExpire);
							domainDetails.put("verified",domainJson);
							// domainJson is replaced rather than cleared, so the object already
							// stored under "verified" keeps its entries while unverified domains
							// fill a fresh one.
							domainJson= new JSONObject();
							List<OrgDomain> unVerifiedDomains = com.zoho.accounts.internal.util.Util.getUnVerifiedDomains(allDomains);
							if(unVerifiedDomains != null && !unVerifiedDomains.isEmpty())
							{
								for (OrgDomain unVerified : unVerifiedDomains) {
									domainJson.put(unVerified.getDomainName(), new JSONObject().put("txt", unVerified.getDomainTXTRecord())
											 .put("cname", new JSONObject().put("host", unVerified.getDomainCNAME()).put("destination", IAMUtil.getDomainCNAMEDestination()))
											 .put("html", new JSONObject().put("Vcode", unVerified.getVerCode()).put("url", unVerified.getDomainHTMLVerificationURL()))
											 .put("created_time", WebClientUtil.returnDateString(dateFormat,unVerified.getCreatedTime()))
											 .put("created_date", dateFormat.format(unVerified.getCreatedTime())));
								}
							}
							domainDetails.put("unVerified",domainJson);
							// The casts assume both settings hold Integer values; any other type
							// throws, and the catch below turns that into the exception flag.
							domainDetails.put("expired_grace_period", ((Integer) AccountsConfiguration.EXPIRED_DOMAIN_GRACE_PERIOD.getValue()).intValue());
							domainDetails.put("unverified_grace_period", ((Integer) AccountsConfiguration.DOMAIN_GRACE_PERIOD.getValue()).intValue());
							orgJson.put("DOMAINDETAILS", domainDetails); 
							
						
						}
						catch(Exception e)
						{
							LOGGER.log(Level.WARNING,"Error while fetching org details",e);
							// Any failure in the domain block discards the partial buckets; only
							// the flag is returned for this section.
							orgJson.put("DOMAINDETAILS", new JSONObject().put("exception_occured", true));
						}
						break;
					}
					case SAML:
					{
						try
						{
							// Non-admins get no SAML key at all, not even an error flag.
							if (user.isOrgAdmin()) 
							{
								DefaultResourceObject samlResourceObj = null;
								AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(user.getZoid(), "saml");
								if(saml != null)
								{
									// The SAML message is cut down to the fields in
									// SAML_RESPONSE_FIELDS before extra keys are added.
									samlResourceObj = DefaultResourceObject.getInstatnceFromMessage(saml).filterResource(SAMLUtil.SAML_RESPONSE_FIELDS, null,restURI.getRMD().getIdentifier());
									// Falls back to a localized display name when the stored
									// config has no saml_service.
									if(!samlResourceObj.has("saml_service")) {
										samlResourceObj.putOpt("saml_service", I18NUtil.getMessage("ZOHO.AaaServer.DISP"));
									}
									samlResourceObj.putOpt("has_sp_certificate", saml.hasSpCertificate());
									List<AccountsProto.Account.AuthDomain.Saml.SAMLParams> samlParams =  Util.ORGAPI.getSAMLParams(user.getZoid(), "saml");
									if(samlParams != null) {
										JSONObject loginParamsObj = new JSONObject();
										JSONObject logoutParamsObj = new JSONObject();
										if(samlParams !=null){
											for (AccountsProto.Account.AuthDomain.Saml.SAMLParams sp : samlParams) {
												// Any request type other than LOGIN_REQUEST is filed
												// as a logout param. Each entry maps the param value
												// to its name, so two params sharing a value keep
												// only the last name.
												JSONObject obj = (sp.getRequestType()==SAMLConstants.SAMLRequestType.LOGIN_REQUEST.getValue())?loginParamsObj:logoutParamsObj;
												obj.put(sp.getParamValue(), sp.getParamName());
											}
										}
										// Empty groups are left out rather than sent as empty
										// objects.
										if(loginParamsObj.length() > 0){
											samlResourceObj.putOpt("login_params", loginParamsObj);
										}
										if(logoutParamsObj.length() > 0){
											samlResourceObj.putOpt("logout_params", logoutParamsObj);
										}
									}

									OrgPolicy orgPolicy = Util.ORGAPI.getOrgPolicy(user.getZOID());
									if(orgPolicy != null) {
										samlResourceObj.putOpt("issaml_jit_enabled", orgPolicy.isAutoProvisionAllowed());
									}
								}
								// With no stored SAML config, the section starts empty and holds
								// only org_name.
								JSONObject samlDetails = samlResourceObj != null? samlResourceObj.toJSONObject() : new JSONObject();
								String displayName = Util.ORGAPI.getOrg(user.getZOID()).getDisplayName();
								samlDetails.put("org_name", displayName);
								orgJson.put("SAML", samlDetails);
							}
						}
						catch(Exception ex)
						{
							LOGGER.log(Level.WARNING,"Error occured while fetching the SAML details",ex);
							JSONObject errorJson = new JSONObject();
							errorJson.put("exception_occured", true);
							orgJson.put("SAML", errorJson);
						}
					}
				}
			}
		}
		else {
			// A request with no include list at all is rejected; an empty list instead returns an
			// empty object.
			throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR);
		}
		return new DefaultResourceObject(orgJson);
	}

}
