/*
 * Extends the security filter's per-URL action rule with account-specific settings read from the
 * same XML element. The constructor lets the base rule parse the element first, then
 * checkAccountsAttributes copies the extra attributes into fields. The getters only read those
 * fields, so a rule does not change once built. Unrecognised validate modes are ignored, and the
 * temp-token settings keep their defaults of null, false and -1 unless the rule is a temp-token
 * URI.
 */
package com.adventnet.iam.internal.filter;

import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.accounts.internal.util.AccountsInternalConst;

import org.w3c.dom.Element;

public class AccountsActionRule extends ActionRule {
	
	private static final String SL_AUTH_ATTRIBUTE_NAME = "sl_auth";
	private static final String M_WEB_OAUTH = "mweb_oauth";
	
	/**
	 * Holds the second part of sl_auth only when it matches the required or optional value; the
	 * NONE default makes both isTempValidate checks false.
	 */
	private String tempValidateParam = AccountsInternalConst.FilterValidate.NONE.getValue();
	private String authtype = null;
	private String operation = null;
	private boolean isTempTokenURI = false;
	private boolean isIncrementalURI = false;
	/**
	 * Both thresholds stay -1 unless the rule is a temp-token URI.
	 */
	private int captchaThreshold = -1;
	private int blockThreshold = -1;
	
	private boolean isHttpsURL = false;
	private boolean isMobile = false;
	
	private boolean isUserNeeded = false;
	private boolean isReferrerBlockNeeded = false;
	private String mWebOauth = null;

	public AccountsActionRule(SecurityFilterProperties securityFilterProperties,Element el) {
		super(securityFilterProperties,el);
		checkAccountsAttributes(el);
	}
	
	private void checkAccountsAttributes(final Element el) {
		String mwebOauth = el.getAttribute(M_WEB_OAUTH);
		// Kept only when it equals the required or optional value, so any other value leaves
		// mWebOauth null and both mobile web OAuth checks false.
		if(Util.isValid(mwebOauth) && (mwebOauth.equals(AccountsInternalConst.FilterValidate.REQUIRED.getValue()) || mwebOauth.equals(AccountsInternalConst.FilterValidate.OPTIONAL.getValue()))) {
			this.mWebOauth = mwebOauth;
		}
		String attr = el.getAttribute(SL_AUTH_ATTRIBUTE_NAME);
		if(Util.isValid(attr)){
			// The attribute is split on underscores as authType_mode: the first piece becomes the
			// auth type and the second is kept only if it is a recognised mode, while any further
			// pieces are ignored.
			String[] params = attr.split("_");
			this.authtype = params[0];
			if( params[1].equals(AccountsInternalConst.FilterValidate.REQUIRED.getValue()) || params[1].equals(AccountsInternalConst.FilterValidate.OPTIONAL.getValue()) ) {
				this.tempValidateParam = params[1];
			}
		}

		this.isMobile = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.MOBILE, el)).booleanValue();
		this.isTempTokenURI = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.TEMP_TOKEN_URI, el)).booleanValue();
		// The operation, the incremental flag and both thresholds are read only for temp-token
		// URIs.
		if(this.isTempTokenURI) {
			this.operation = ((String) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.OPERATION, el));
			this.isIncrementalURI = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.INCREMENTAL_TEMPTOKEN_URI, el)).booleanValue();
			this.captchaThreshold = ((Integer) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.CAPTCHA_THRESHOLD, el)).intValue();
			this.blockThreshold = ((Integer) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.BLOCK_THRESHOLD, el)).intValue();
		}
		
		this.isHttpsURL = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.HTTPS, el)).booleanValue();
		this.isUserNeeded = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.USER_NEEDED, el)).booleanValue();
		this.isReferrerBlockNeeded = ((Boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.BLOCK_REFERRER, el)).booleanValue();
	}
	public boolean isTempValidateRequired() {
		return AccountsInternalConst.FilterValidate.REQUIRED.getValue().equals(tempValidateParam);
	}
	public boolean isTempValidateOptional() {
		return AccountsInternalConst.FilterValidate.OPTIONAL.getValue().equals(tempValidateParam);
	}
	@Override
	public String getAuthType() {
		// Without an sl_auth attribute the base rule's auth type applies.
		if(this.authtype == null) {
			return super.getAuthType();
		}
		return this.authtype;
	}
	public String getOperation() {
		return this.operation;
	}
	public boolean isTempTokenURI() {
		return this.isTempTokenURI;
	}
	public boolean isIncrementalURI() {
		return this.isIncrementalURI;
	}
	
	public int getCaptchaThreshold() {
		return this.captchaThreshold;
	}
	
	public int getBlockThreshold() {
		return this.blockThreshold;
	}
	
	public boolean isMobile() {
		return this.isMobile;
	}
	
	public boolean isHttpsRequired() {
		return this.isHttpsURL;
	}
	
	public boolean isUserNeeded() {
		return this.isUserNeeded;
	}
	
	public boolean isReferrerBlockNeeded() {
		return this.isReferrerBlockNeeded;
	}
	
	public boolean isMobileWebOAuthRequired() {
		return AccountsInternalConst.FilterValidate.REQUIRED.getValue().equals(mWebOauth);
	}
	
	public boolean isMobileWebOAuthOptional() {
		return AccountsInternalConst.FilterValidate.OPTIONAL.getValue().equals(mWebOauth);
	}
}
