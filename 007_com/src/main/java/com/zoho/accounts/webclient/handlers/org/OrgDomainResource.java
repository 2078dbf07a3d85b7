/*
 * Handles REST update and delete requests for one organization domain, named by resourceId. update
 * loads the domain, requires the caller to be an org admin of the owning organization, then
 * branches on the request's domain_type to confirm a purchase renewal, re-verify an expired domain
 * or verify an unverified one, writing changes back through RestProtoUtil.PUT. delete removes an
 * unverified domain of the caller's organization through RestProtoUtil.DELETE. Success details are
 * added to the iuri's REST representation; every other outcome ends in an ICRESTException carrying
 * a status code and a localized message.
 */
package com.zoho.accounts.webclient.handlers.org;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.OrgDomain.DomainStatus;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.text.DateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OrgDomainResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(OrgDomainResource.class.getName());
	
	/**
	 * Returns a WriteResourceObject only on a success path; every other path throws, including the
	 * fall-out to the generic error at the end of the method.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri iuri, String resourceId, ResourceObject resourceObject) throws ICRESTException 
	{
		User current_user = IAMUtil.getCurrentUser();
		OrgDomain od = null;
		// A failed lookup is only logged, so od stays null, the ownership check below fails and
		// the generic error is thrown.
		try 
		{
			od = Util.ORGAPI.getOrgDomain(resourceId);
		} catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "!!!!Exception while getting  org domain Object for the domain: {"+resourceId+"}", e);
		}
		
		// domain_type is cast to String before parsing, so it must arrive as a string value.
		int domainType = IAMUtil.getInt((String) resourceObject.get("domain_type"));
		
		if(current_user.isOrgAdmin() && od != null && od.getZOID()== current_user.getZOID())
		{
			// newExpiryDate is filled from the registrar lookup in cases 0 to 2.
			long currentExpiryDate;
			long newExpiryDate;
			currentExpiryDate = od.getExpiryDate();
			
			// 0/1: purchase renewal check (1 also stores the new expiry), 2: renewal check and re-verification, 3: verification
			switch(domainType)
			{
				// Every path through cases 0 and 1 returns or throws, so control never falls
				// through into case 2.
				case 0 :
				case 1 :
					
					try {
						// The configured grace period is in days and is turned into milliseconds;
						// the L suffix keeps the product a long, so 30 days gives 2,592,000,000
						// without int overflow.
						long repurchase_grace_period = AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L;

						long about_to_expire_period = currentExpiryDate - repurchase_grace_period;
						
						// The check proceeds only once now is inside the grace window before
						// expiry, or past expiry; with expiry at T and 30 days of grace, from T
						// minus 30 days on.
						if(System.currentTimeMillis() > about_to_expire_period)// checking for the about to expire domain
						{
							
							// Fetches the domain's current expiry from the registrar; only a
							// positive value later than the stored expiry counts as a renewed
							// purchase.
							newExpiryDate = UnverifiedDomainCleaner.getExpiryDate(od.getDomainName(), true);
							DateFormat df = Util.getDateFormat (false, false, current_user.getLanguageWithVariant());
							
							if(newExpiryDate > 0 && newExpiryDate > currentExpiryDate)
							{	
								// Type 0 only reports the renewal; type 1 also stores it.
								if(domainType == 1)
								{
									AccountsProto.Account.Domain.Builder domainBuilder =  AccountsProto.Account.Domain.newBuilder().setExpiryDate(newExpiryDate);
									// Status returns to VERIFIED only when the new expiry lies
									// beyond the grace window from now; otherwise only the expiry
									// date is stored.
									boolean isValidExpiry = System.currentTimeMillis() < newExpiryDate -(AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L);
									if(isValidExpiry)
									{
										domainBuilder.setStatus(DomainStatus.VERIFIED.dbValue()). setStatusModifiedTime(System.currentTimeMillis());
									}
									RestProtoUtil.PUT(Accounts.getDomainURI(od.getZOID(), od.getDomainName()), domainBuilder.build());
								}
								
								iuri.getRESTRepresentation().addCustomProperty("code", StatusCode.DOMAIN_PURCHASE_EXTENDED.getCode()).setMessage(StatusCode.DOMAIN_PURCHASE_EXTENDED.getMessage());
								// The new expiry is formatted in the caller's language for the
								// response.
								return new WriteResourceObject(iuri).setResourceObject(new DefaultResourceObject(new JSONObject().put("expiry_ddmmmyy", df.format(newExpiryDate))));
								
							}
							else
							{
								LOGGER.log(Level.WARNING,"!!!!Purchase extention needed, Domain Name : {0}  OldExpiryDate : {1}  NewExpiryDate : {2} ", new Object[]{od.getDomainName(), currentExpiryDate, newExpiryDate});
								
								throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getCode()).setCustomErrorMessage(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.DOMAIN.PURCHASE.EXTENTION.NEEDED"));
									
							}
							
						}
						else
						{
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
					}
					catch(ICRESTException e) 
					{
						throw e;
					}catch (Exception e) 
					{
						LOGGER.log(Level.WARNING,"!!!!Exception while checking purchase status for about to expire domain : {"+od.getDomainName()+"}", e);
						
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
					
					
				case 2:
					
					// Acts only when the stored expiry has already passed; otherwise break leads
					// to the generic error at the end.
					if(System.currentTimeMillis() > currentExpiryDate)
					{
						// This parse sits outside the try below, so a missing or non-numeric type
						// escapes as a NumberFormatException rather than an ICRESTException.
						int type = Integer.parseInt(String.valueOf(resourceObject.get("type")));
						
						try 
						{
							
							newExpiryDate = UnverifiedDomainCleaner.getExpiryDate(od.getDomainName(), true);
							boolean verified = false;
							String helpDocLink = AccountsConfiguration.getConfiguration("org.domain.verify.failure.helplink", "https://help.example/mail/adminconsole/verify-failure.html");
							
							// The renewed expiry must be positive, later than the stored one and
							// still in the future before re-verification is tried.
							if(newExpiryDate > 0 && newExpiryDate > currentExpiryDate && newExpiryDate > System.currentTimeMillis())
							{
								try
								{
									// Type 0 checks the HTML file, 1 the CNAME record and 2 the
									// TXT record; any other value leaves verified false.
									switch(type)
									{
										case 0 :
			
											verified = IAMUtil.verifyDomainUsingHTML(od.getDomainHTMLVerificationURL(), od.getVerCode());
											break;
			
										case 2 :
											
											verified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(od.getDomainName(), od.getDomainTXTRecord());
											break;
											
										case 1 :
											
											// The CNAME host is the domain's label joined to the
											// domain name, so label abc and domain example.com are
											// checked as abc.example.com.
											verified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(od.getDomainCNAME()+"."+od.getDomainName(), IAMUtil.getDomainCNAMEDestination());
											break;
									}
									
								} catch(Exception e)
								{
									LOGGER.log(Level.WARNING, "Exception while re-verifying domain : "+resourceId+" ,verification type : "+type+" ", e);
								}
								
								if(verified) 
								{
									iuri.getRESTRepresentation().addCustomProperty("code", StatusCode.DOMAIN_VERIFICATION_SUCCESS.getCode()).setMessage(StatusCode.DOMAIN_VERIFICATION_SUCCESS.getMessage())
									.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.DOMAIN.SUCCESS.VERIFICATION")).addCustomProperty("verificationDate", System.currentTimeMillis()).addCustomProperty("verificationMode", type);
									// A single PUT stores both the renewed expiry and the VERIFIED
									// status.
									RestProtoUtil.PUT(Accounts.getDomainURI(od.getZOID(), od.getDomainName()), AccountsProto.Account.Domain.newBuilder().setExpiryDate(newExpiryDate).setStatus(DomainStatus.VERIFIED.dbValue()). setStatusModifiedTime(System.currentTimeMillis()).build());
									return new WriteResourceObject(iuri);
								}
								else 
								{
									// Any type other than 1 or 2 gets the HTML failure message.
									String i18NErrorMsg = type == 2 ? I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.TXT", helpDocLink) : type == 1 ? I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.CNAME", helpDocLink) : I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.HTML", helpDocLink);
									
									throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", i18NErrorMsg);								
								}
							}
							else
							{
								LOGGER.log(Level.WARNING,"!!!!Purchase extention needed, Domain Name : {0}  OldExpiryDate : {1}  NewExpiryDate : {2} ", new Object[]{od.getDomainName(), currentExpiryDate, newExpiryDate});
								
								throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getCode()).setCustomErrorMessage(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.DOMAIN.PURCHASE.EXTENTION.NEEDED"));
							}
						}
						catch(ICRESTException e) 
						{
							throw e;
						}catch (Exception e) 
						{
							LOGGER.log(Level.WARNING,"!!!!Exception while checking purchase status and verifying domain : {"+od.getDomainName()+"} mode : {"+type+"}", e);
							
							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
						}
					}
					break;
					
				case 3 :
					
					// An already verified domain falls through to default and ends in the generic
					// error.
					if(!od.isVerified())
					{
						boolean verified = false;
						String helpDocLink = null;
						int type = Integer.parseInt(String.valueOf(resourceObject.get("type")));
						try
						{
							// Verification and any status change are left to ORGAPI; this branch
							// sends no PUT of its own.
							verified = Util.ORGAPI.verifyOrgDomain(resourceId, type, current_user.getZuid()) ? true : false;
							// The help link is read only after verifyOrgDomain returns, so if
							// verification throws, the failure message gets a null link.
							helpDocLink = AccountsConfiguration.getConfiguration("org.domain.verify.failure.helplink", "https://help.example/mail/adminconsole/verify-failure.html");
						} catch(Exception e)
						{
							LOGGER.log(Level.WARNING, "Exception while verifying domain : "+resourceId+" ,verification type : "+type+" ", e);
						}
						
						if(verified) 
						{
							iuri.getRESTRepresentation().addCustomProperty("code", StatusCode.DOMAIN_VERIFICATION_SUCCESS.getCode()).setMessage(StatusCode.DOMAIN_VERIFICATION_SUCCESS.getMessage())
							.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.DOMAIN.SUCCESS.VERIFICATION")).addCustomProperty("verificationDate", System.currentTimeMillis()).addCustomProperty("verificationMode", type);
							return new WriteResourceObject(iuri);
						}
						else 
						{
							String i18NErrorMsg = type == 2 ? I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.TXT", helpDocLink) : type == 1 ? I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.CNAME", helpDocLink) : I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.HTML", helpDocLink);
							throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE).setCustomErrorCode(StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getCode()).setCustomErrorMessage(StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getMessage()).addCustomData("localized_message", i18NErrorMsg);								
						}
					}
				default:
					break;
			}
		}
		// Reached when the lookup failed, the caller is not an admin of the owning organization,
		// domain_type is outside 0 to 3, an unexpired domain comes through case 2 or a verified
		// one through case 3.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	
	/**
	 * Returns true only when the domain exists, belongs to the caller's organization, is
	 * unverified and does not match the exclude pattern; in every other case it throws.
	 */
	@Override
	public boolean delete(ICRESTUri iuri, String resourceId) throws ICRESTException 
	{
		try {
			OrgDomain od = Util.ORGAPI.getOrgDomain(resourceId);
			
			if(od != null && od.getZOID() == IAMUtil.getCurrentUser().getZOID() && !od.isVerified() && !com.zoho.accounts.internal.util.Util.isDomainMatchingWithExcludePattern(resourceId))
			{
				RestProtoUtil.DELETE(Accounts.getDomainURI(od.getZOID(), od.getDomainName()));
				iuri.getRESTRepresentation().addCustomProperty("code", StatusCode.DOMAIN_DELETE_SUCCESS.getCode()).setMessage(StatusCode.DOMAIN_DELETE_SUCCESS.getMessage())
				.addCustomProperty("localized_message", I18NUtil.getMessage("IAM.DOMAIN.SUCCESS.DELETE"));
				return true;
			}
		}catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting domain ", e);
			// An IAMException keeps its own error code and description; any other exception is
			// logged and falls through to the generic error below.
			if(e instanceof IAMException)
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(((IAMException)e).getErrorCode()).setCustomErrorMessage(((IAMException)e).getErrorDescription()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
		}
		// Also thrown when any delete condition fails, so a request that is refused and one that
		// fails look alike to the client.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR).setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode()).setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
}
