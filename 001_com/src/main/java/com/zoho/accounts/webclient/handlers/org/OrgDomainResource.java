/*
 * Lets an org admin act on one of their organisation's domains through REST update and delete
 * calls. An update carries a domain_type that picks the action. Types 0 and 1 check whether a
 * domain nearing expiry has been repurchased, and type 1 also stores the new expiry date. Type 2
 * re-verifies an already expired domain once its purchase is renewed, and type 3 verifies a domain
 * not yet verified. Success is reported by adding a code and message to the URI's REST
 * representation. Every failure ends in an ICRESTException, and a request that matches no branch
 * falls through to a general error.
 */
package com.zoho.accounts.webclient.handlers.org;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode.StatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto.Account.Domain;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.scheduler.UnverifiedDomainCleaner;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTErrorCode;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam.rest.representation.WriteResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgDomainResource extends ICRESTResourceHandler {
	private static final Logger LOGGER = Logger.getLogger(OrgDomainResource.class.getName());

	/**
	 * The domain is only acted on when the current user is an org admin and the domain belongs to
	 * the user's own organisation. Every other combination, including a failed lookup that leaves
	 * orgDomain null, skips the switch and reaches the general error at the end.
	 */
	@Override
	public WriteResourceObject update(ICRESTUri uri, String domainName, ResourceObject resourceObject)
			throws ICRESTException {
		User user = IAMUtil.getCurrentUser();
		OrgDomain orgDomain = null;
		try {
			// A lookup failure is only logged; the null check below then blocks every branch.
			orgDomain = Util.ORGAPI.getOrgDomain(domainName);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,
					"!!!!Exception while getting  org domain Object for the domain: {" + domainName + "}", e);
		}
		int domainType = IAMUtil.getInt((String) resourceObject.get("domain_type"));
		if (user.isOrgAdmin() && orgDomain != null && orgDomain.getZOID() == user.getZOID()) {
			long oldExpiryDate = orgDomain.getExpiryDate();
			switch (domainType) {
			// 0 only checks the purchase, 1 also stores the new expiry date
			case 0:
			case 1:
				try {
					// The check is refused until the grace window before expiry opens; the day
					// count is turned into milliseconds with a long factor. With a 30-day grace
					// and expiry at day 100, calls before day 70 fail with a general error.
					if (System.currentTimeMillis() <= oldExpiryDate
							- AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 86400000L) {
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
								.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
								.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					} else {
						// The current expiry is looked up fresh by domain name; only a positive
						// value later than the stored one counts as a renewed purchase.
						long newExpiryDate = UnverifiedDomainCleaner.getExpiryDate(orgDomain.getDomainName());
						if (newExpiryDate > 0 && newExpiryDate > oldExpiryDate) {
							// Type 0 reports the extension without saving it; only type 1 writes
							// the new expiry date to the domain record.
							if (domainType == 1) {
								RestProtoUtil.PUT(
										Accounts.getDomainURI(Long.valueOf(orgDomain.getZOID()),
												orgDomain.getDomainName()),
										Domain.newBuilder().setExpiryDate(newExpiryDate).build());
							}
							uri.getRESTRepresentation()
									.addCustomProperty("code",
											StatusCode.DOMAIN_PURCHASE_EXTENDED.getCode())
									.setMessage(StatusCode.DOMAIN_PURCHASE_EXTENDED.getMessage());
							return new WriteResourceObject(uri);

						} else {
							LOGGER.log(Level.WARNING,
									"!!!!Purchase extention needed, Domain Name : {0}  OldExpiryDate : {1}  NewExpiryDate : {2} ",
									new Object[] { orgDomain.getDomainName(), oldExpiryDate, newExpiryDate });

							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
									.setCustomErrorCode(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getCode())
									.setCustomErrorMessage(
											StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getMessage())
									.addCustomData("localized_message", I18NUtil
											.getMessage("IAM.DOMAIN.PURCHASE.EXTENTION.NEEDED"));
						}
					}

				} catch (ICRESTException e) {
					// Rethrown as-is so the generic catch below does not replace the specific
					// error codes with a general error.
					throw e;
				} catch (Exception e) {
					LOGGER.log(Level.WARNING,
							"!!!!Exception while checking purchase status for about to expire domain : {"
									+ orgDomain.getDomainName() + "}",
							e);
					throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
							.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
							.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData(
									"localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
				}

			// expired domain: checks the purchase and verifies it again
			case 2:
				// Only a domain past its stored expiry is handled here; an unexpired one breaks
				// out and ends in the general error.
				if (System.currentTimeMillis() > oldExpiryDate) {
					// The "type" value is stringified and parsed, so a missing or non-numeric
					// value throws NumberFormatException here, before the try, and that is not
					// mapped to an ICRESTException.
					int verificationType = Integer.parseInt(String.valueOf(((Object) resourceObject.get("type"))));
					try {
						long newExpiryDate = UnverifiedDomainCleaner.getExpiryDate(orgDomain.getDomainName());
						boolean isVerified = false;
						String helpDocLink = AccountsConfiguration.getConfiguration(
								"org.domain.verify.failure.helplink",
								"https://help.example/adminconsole/verify-failure.html");
						// The renewed expiry must be positive, later than the old one and still in
						// the future before any verification is tried.
						if (newExpiryDate > 0 && newExpiryDate > oldExpiryDate
								&& newExpiryDate > System.currentTimeMillis()) {

							// 0: HTML, 1: CNAME, 2: TXT
							switch (verificationType) {
							case 0:
								isVerified = IAMUtil.verifyDomainUsingHTML(
										orgDomain.getDomainHTMLVerificationURL(), orgDomain.getVerCode());
								break;
							case 1:
								isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingCNAMERecord(
										orgDomain.getDomainCNAME() + "." + orgDomain.getDomainName(),
										IAMUtil.getDomainCNAMEDestination());
								break;
							// Any other verification type leaves isVerified false, which then
							// gives the HTML failure message.
							case 2:
								isVerified = com.zoho.accounts.internal.util.Util.verifyDomainUsingTXTRecord(orgDomain.getDomainName(),
										orgDomain.getDomainTXTRecord());
								break;
							}

							if (isVerified) {
								uri.getRESTRepresentation()
										.addCustomProperty("code",
												StatusCode.DOMAIN_VERIFICATION_SUCCESS.getCode())
										.setMessage(StatusCode.DOMAIN_VERIFICATION_SUCCESS.getMessage())
										.addCustomProperty(
												"localized_message", I18NUtil
														.getMessage("IAM.DOMAIN.SUCCESS.VERIFICATION"))
										.addCustomProperty("verificationDate", System.currentTimeMillis())
										.addCustomProperty("verificationMode", verificationType);
								// The new expiry date is stored only after verification succeeds,
								// so a failed check leaves the expired record unchanged.
								RestProtoUtil.PUT(
										Accounts.getDomainURI(Long.valueOf(orgDomain.getZOID()),
												orgDomain.getDomainName()),
										Domain.newBuilder().setExpiryDate(newExpiryDate).build());
								return new WriteResourceObject(uri);
							} else {
								String i18NErrorMsg = null;
								if (verificationType == 2) {
									i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.TXT",
											helpDocLink);
								} else if (verificationType == 1) {
									i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.CNAME",
											helpDocLink);
								} else {
									i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.HTML",
											helpDocLink);
								}

								throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
										.setCustomErrorCode(
												StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getCode())
										.setCustomErrorMessage(
												StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getMessage())
										.addCustomData("localized_message", i18NErrorMsg);
							}
						} else {
							LOGGER.log(Level.WARNING,
									"!!!!Purchase extention needed, Domain Name : {0}  OldExpiryDate : {1}  NewExpiryDate : {2} ",
									new Object[] { orgDomain.getDomainName(), oldExpiryDate, newExpiryDate });

							throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
									.setCustomErrorCode(StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getCode())
									.setCustomErrorMessage(
											StatusCode.DOMAIN_PURCHASE_EXTENTION_NEEDED.getMessage())
									.addCustomData("localized_message", I18NUtil
											.getMessage("IAM.DOMAIN.PURCHASE.EXTENTION.NEEDED"));
						}
					} catch (ICRESTException e) {
						// Keeps the verification and purchase errors raised above from being
						// turned into a general error.
						throw e;
					} catch (Exception e) {
						LOGGER.log(Level.WARNING,
								"!!!!Exception while checking purchase status and verifying domain : {"
										+ orgDomain.getDomainName() + "} mode : {" + verificationType + "}",
								e);
						throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
								.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
								.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage()).addCustomData(
										"localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
					}
				}
				break;
			// verifies a not yet verified domain
			case 3:
				// An already verified domain skips verification and ends in the general error
				// after the switch.
				if (!orgDomain.isVerified()) {
					boolean verified = false;
					String helpDocLink = null;
					// Parsed outside the try, so a missing or non-numeric "type" throws before the
					// verification call.
					int type = Integer.parseInt(String.valueOf(((Object) resourceObject.get("type"))));
					try {
						verified = Util.ORGAPI.verifyOrgDomain(domainName, type, user.getZuid());
						// The help link is read only after verifyOrgDomain returns; if that call
						// throws, verified stays false and the failure message gets a null link.
						helpDocLink = AccountsConfiguration.getConfiguration("org.domain.verify.failure.helplink",
								"https://help.example/adminconsole/verify-failure.html");
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception while verifying domain : " + domainName
								+ " ,verification type : " + type + " ", e);
					}
					if (verified) {
						uri.getRESTRepresentation()
								.addCustomProperty("code", StatusCode.DOMAIN_VERIFICATION_SUCCESS.getCode())
								.setMessage(StatusCode.DOMAIN_VERIFICATION_SUCCESS.getMessage())
								.addCustomProperty("localized_message",
										I18NUtil.getMessage("IAM.DOMAIN.SUCCESS.VERIFICATION"))
								.addCustomProperty("verificationDate", System.currentTimeMillis())
								.addCustomProperty("verificationMode", type);
						return new WriteResourceObject(uri);

					} else {
						// Type 2 picks the TXT message, type 1 the CNAME message, and every other
						// value the HTML message.
						String i18NErrorMsg = null;
						if (type == 2) {
							i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.TXT", helpDocLink);
						} else if (type == 1) {
							i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.CNAME", helpDocLink);
						} else {
							i18NErrorMsg = I18NUtil.getMessage("IAM.DOMAIN.FAILED.VERIFICATION.HTML", helpDocLink);
						}

						throw new ICRESTException(ICRESTErrorCode.INVALID_FIELD_VALUE)
								.setCustomErrorCode(StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getCode())
								.setCustomErrorMessage(
										StatusCode.INVALID_DOMAIN_VERIFICATION_CODE.getMessage())
								.addCustomData("localized_message", i18NErrorMsg);
					}

				}
				break;
			}
		}
		// Reached for an unknown domain_type, a failed ownership or admin check, an unexpired
		// domain in case 2 or a verified one in case 3.
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}
	/**
	 * Deletes a domain only if it exists, belongs to the current user's organisation, is
	 * unverified and does not match the exclude pattern; any other case ends in the general error
	 * below.
	 */
	@Override
	public boolean delete(ICRESTUri uri, String domainName) throws ICRESTException {
		try {
			OrgDomain domain = Util.ORGAPI.getOrgDomain(domainName);
			if (domain != null && domain.getZOID() == IAMUtil.getCurrentUser().getZOID()) {
				if (!domain.isVerified()) {
					// Domains matching the exclude pattern are never deleted here, even when
					// unverified.
					if (!com.zoho.accounts.internal.util.Util.isDomainMatchingWithExcludePattern(domainName)) {
						RestProtoUtil.DELETE(Accounts.getDomainURI(Long.valueOf(domain.getZOID()), domain.getDomainName()));
						uri.getRESTRepresentation()
								.addCustomProperty("code", StatusCode.DOMAIN_DELETE_SUCCESS.getCode())
								.setMessage(StatusCode.DOMAIN_DELETE_SUCCESS.getMessage()).addCustomProperty(
										"localized_message", I18NUtil.getMessage("IAM.DOMAIN.SUCCESS.DELETE"));
						return true;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting domain ", e);
			// An IAMException keeps its own error code and description. Other exceptions are only
			// logged and fall through to the general error.
			if (e instanceof IAMException) {
				throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
						.setCustomErrorCode(((IAMException) e).getErrorCode()).setCustomErrorMessage(
								((IAMException) e).getErrorDescription())
						.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
			}
		}
		throw new ICRESTException(ICRESTErrorCode.GENERAL_ERROR)
				.setCustomErrorCode(StatusCode.GENERAL_ERROR.getCode())
				.setCustomErrorMessage(StatusCode.GENERAL_ERROR.getMessage())
				.addCustomData("localized_message", I18NUtil.getMessage("IAM.ERROR.GENERAL"));
	}

}
