/*
 * Extends the security filter's action rule with account-specific settings read from the same XML
 * rule element. The constructor parses every extra attribute once, and the getters then only
 * report the stored values. The `sl_auth` attribute supplies an auth type and a temp-validation
 * mode. The `mweb_oauth` attribute supplies a mobile web OAuth mode. Temp-token settings are read
 * only when the rule is marked as a temp-token URI.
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
     * Starts as the NONE value, so both temp-validate checks return false unless `sl_auth` names
     * the REQUIRED or OPTIONAL mode.
     */
    private String tempValidateParam = AccountsInternalConst.FilterValidate.NONE.getValue();

    private String authtype = null;

    private String operation = null;

    private boolean isTempTokenURI = false;

    private boolean isIncrementalURI = false;

    /**
     * Both thresholds stay -1 when the rule is not a temp-token URI.
     */
    private int captchaThreshold = -1;

    private int blockThreshold = -1;

    private boolean isHttpsURL = false;

    private boolean isMobile = false;

    private boolean isUserNeeded = false;

    private boolean isReferrerBlockNeeded = false;

    private String mWebOauth = null;
    
    private boolean isRelogin = false;

    private boolean authAPI = false;

    public AccountsActionRule(SecurityFilterProperties securityFilterProperties, Element el)
    {
        super(securityFilterProperties, el);
        // Runs after the base rule has parsed its own attributes, and reads the account attributes
        // from the same element.
        checkAccountsAttributes(el);
    }

    private void checkAccountsAttributes(Element el) {
        String mwebOauth = el.getAttribute(M_WEB_OAUTH);
        // Only the REQUIRED or OPTIONAL value is kept; any other value leaves `mWebOauth` null, so
        // both mobile web OAuth checks return false.
        if(Util.isValid(mwebOauth) && (mwebOauth.equals(AccountsInternalConst.FilterValidate.REQUIRED.getValue()) || mwebOauth.equals(AccountsInternalConst.FilterValidate.OPTIONAL.getValue()))){
            this.mWebOauth = mwebOauth;
        }
        String attr = el.getAttribute(SL_AUTH_ATTRIBUTE_NAME);
        if(Util.isValid(attr)){
        	// For a value shaped like `<type>_<mode>`, the text before the first underscore
        	// becomes the auth type, and the second part is kept only if it equals the REQUIRED or
        	// OPTIONAL value. Any parts after the second are ignored.
        	String[] params = attr.split("_");
    		authtype = params[0];
    		if(params[1].equals(AccountsInternalConst.FilterValidate.REQUIRED.getValue()) || params[1].equals(AccountsInternalConst.FilterValidate.OPTIONAL.getValue())){
    			tempValidateParam = params[1];
    		}
        }
        // Each lookup returns an Object that is cast to the type expected for that attribute.
        this.isMobile = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.MOBILE, el);
        // Temp Token
        this.isTempTokenURI = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.TEMP_TOKEN_URI, el);
        // The operation, incremental flag and thresholds are read only here, so other rules keep
        // null, false and -1.
        if (this.isTempTokenURI) {
            operation = (String) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.OPERATION, el);
            this.isIncrementalURI = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.INCREMENTAL_TEMPTOKEN_URI, el);
            captchaThreshold = (int) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.CAPTCHA_THRESHOLD, el);
            blockThreshold = (int) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.BLOCK_THRESHOLD, el);
        }
        isHttpsURL = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.HTTPS, el);
        isUserNeeded = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.USER_NEEDED, el);
        isReferrerBlockNeeded = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.BLOCK_REFERRER, el);
        isRelogin = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.RELOGIN_URI, el);
        authAPI = (boolean) AccountsInternalConst.ActionRuleAttribute.getAttributeValue(AccountsInternalConst.ActionRuleAttribute.AUTH_API, el);

    }

    public boolean isTempValidateRequired(){
    	return AccountsInternalConst.FilterValidate.REQUIRED.getValue().equals(tempValidateParam);
    }
    
    public boolean isTempValidateOptional(){
    	return AccountsInternalConst.FilterValidate.OPTIONAL.getValue().equals(tempValidateParam);
    }

    @Override
    public String getAuthType(){
    	// Falls back to the base rule's auth type when `sl_auth` gave none.
    	if(authtype == null){
    		return super.getAuthType();
    	}
    	return authtype;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isTempTokenURI() {
        return isTempTokenURI;
    }

    public boolean isIncrementalURI() {
        return isIncrementalURI;
    }

    public int getCaptchaThreshold() {
        return captchaThreshold;
    }

    public int getBlockThreshold() {
        return blockThreshold;
    }

    public boolean isMobile() {
        return isMobile;
    }

    public boolean isHttpsRequired() {
        return isHttpsURL;
    }

    public boolean isUserNeeded() {
        return isUserNeeded;
    }

    public boolean isReferrerBlockNeeded() {
        return isReferrerBlockNeeded;
    }

    public boolean isMobileWebOAuthRequired(){
        // Calling `equals` on the constant keeps this safe when `mWebOauth` is still null.
        return AccountsInternalConst.FilterValidate.REQUIRED.getValue().equals(mWebOauth);
    }

    public boolean isMobileWebOAuthOptional(){
        return AccountsInternalConst.FilterValidate.OPTIONAL.getValue().equals(mWebOauth);
    }

    public boolean isRelogin(){
        return isRelogin;
    }

    public boolean isAuthAPI() {
        return authAPI;
    }
}
