/*
 * Holds the fields of one sign-up request, read once from a ResourceObject in the constructor and
 * then served through getters and has-checks. The constructor sorts the supplied contact into
 * either an email or a mobile number and fills in defaults for the service name, sign-up mode,
 * identity provider and audit type. A few values are derived on demand: the portal account is
 * fetched and cached, the account type is computed from the portal state and the request, and the
 * audit resource is picked by the sign-up mode.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class SignupParams{
	
	private String servicename,serviceurl;
	private String portal=null;
	private String portalName=null;
	private AccountsProto.Account account=null;
	private String email=null;
	private String mobileNumber=null;
	private AppConfiguration ac=null;
	private String username=null,countryCode=null;
	private String password=null;
	private AccountsInternalConst.SignupMode mode=AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
	private String rmobile=null; 
	private String firstname=null;
	private String lastname=null;
	private String signupurl=null;
	private String iamFormatedMobile = null;
	private ResourceObject resourceObject=null;
	private String country=null;	private String countryState=null;
	private boolean newsletter=false;	private boolean tos=false;
	private boolean hasTos=false;
	private int photoViewPermission=-1;
	private boolean addUserToOrg=false;
	private AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.ZOHO;
	private AccountsAuditConstants.AuditSignupType signupType=AccountsAuditConstants.AuditSignupType.SIGN_UP;
	/**
	 * Uses the ZOHO identity provider and the plain SIGN_UP audit type.
	 */
	public SignupParams(ResourceObject resObj) {
		this(resObj,AccountsConstants.IdentityProvider.ZOHO,AccountsAuditConstants.AuditSignupType.SIGN_UP);
	}
	public SignupParams(ResourceObject resObj, AccountsConstants.IdentityProvider identityProvider,AccountsAuditConstants.AuditSignupType type) {
		resourceObject=resObj;
		servicename=(String)resourceObject.get("servicename"); 
		// A request without servicename is treated as a sign-up to AaaServer.
		if(servicename==null){
			servicename="AaaServer";
		}
		serviceurl=(String)resourceObject.get("serviceurl");
		// The portal comes from the current context, not the request; portalname is read only when
		// such a portal exists.
		portal=ClientPortalUtil.getCurrentZAID();
		if(portal!=null){
			portalName = (String)resourceObject.get("portalname");
		}
		password=(String)resourceObject.get("password");
		username=(String)resourceObject.get("username");
		// Picks the contact by key precedence: emailormobile first, then mobile, then email.
		String emailormobile = resourceObject.has("emailormobile")?(String)resourceObject.get("emailormobile"):resourceObject.has("mobile")?(String)resourceObject.get("mobile"):(String)resourceObject.get("email");
		// Email is tested first; a value that is neither a valid email nor a valid phone number
		// leaves both email and mobileNumber null.
		if(Util.isValidEmailId(emailormobile)){
			email = emailormobile;
		}else if(Util.isValidPhoneNumber(emailormobile)){
			countryCode = (String)resourceObject.get("country_code");
			mobileNumber = emailormobile;
			// Builds the stored mobile form from the ISD code looked up for country_code plus the
			// raw number.
			iamFormatedMobile = UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode)+"", mobileNumber);
		}
		// The mode stays at email confirmation unless the request supplies one.
		if(resourceObject.get("mode")!=null){ 
			mode=AccountsInternalConst.SignupMode.getEnum((String)resourceObject.get("mode"));
		}
		// country_code is read again here, so it is set for a recovery mobile even when the main
		// contact was an email.
		if(resourceObject.has("rmobile")){
			rmobile=(String)resourceObject.get("rmobile");
			countryCode=(String)resourceObject.get("country_code");
		}
		firstname=(String)resourceObject.get("firstname");
		lastname=(String)resourceObject.get("lastname");
		signupurl=(String)resourceObject.get("signupurl");
		country=(String) resourceObject.get("country");
		countryState=(String) resourceObject.get("country_state");
		newsletter=resourceObject.getBoolean("newsletter");
		tos=resourceObject.getBoolean("tos");
		// viewpermission takes precedence over photoPermission when both keys are present.
		photoViewPermission=resourceObject.has("viewpermission")?resourceObject.getInt("viewpermission"):resourceObject.getInt("photoPermission");
		addUserToOrg=resourceObject.getBoolean("orguser");
		// Records whether tos was sent at all, separately from its value, so callers can tell an
		// absent key from an explicit answer.
		hasTos=resourceObject.has("tos");
		idp = identityProvider;
		signupType=type;
	}
	public String getServiceName(){
		return servicename;
	}
	public String getServiceURL(){
		return serviceurl;
	}
	public boolean hasServiceURL() {
		return IAMUtil.isValid(serviceurl);
	}
	public void setPortal(String portal) {
		this.portal=portal;
		
	}
	public String getPortal() {
		return portal;
	}
	public String getPortalName() {
		return portalName;
	}
	/**
	 * Fetched once and cached; on a ResourceException null is returned and the fetch is retried on
	 * the next call because account stays null.
	 */
	public AccountsProto.Account getPortalAccount(){
		if(account==null){
			try {
				account=Accounts.getAccountURI(portal).GET();
			} catch (ResourceException e) {
				
			}
		}
		return account;
	}
	public boolean isClientAccount() {
		return DataHandler.getInstance().isClientPortal();
	}
	/**
	 * Looks the configuration up again on every call; the field only keeps the latest result.
	 */
	public AppConfiguration getAppConfiguration() {
		ac=AppConfiguration.getInstance(servicename);
		return ac;
	}
	public String getPassword() {
		return password;
	}
	public boolean hasPassword(){
		return IAMUtil.isValid(password);
	}
	public String getUserName() {
		return username;
	}
	public boolean hasUserName(){
		return IAMUtil.isValid(username);
	}
	public String getEmail() {
		return email;
	}
	public boolean hasEmail(){
		return IAMUtil.isValid(email);
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public boolean hasMobileNumber(){
		return IAMUtil.isValid(mobileNumber);
	}
	public boolean hasCountryCode(){
		return IAMUtil.isValid(countryCode);
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setMode(AccountsInternalConst.SignupMode mode) {
		this.mode=mode;
	}
	public AccountsInternalConst.SignupMode getMode(){
		return mode;
	}
	public boolean hasMode() {
		return mode!=null;
	}
	public String getRecoveryMobile() {
		return rmobile;
	}
	public boolean hasRecoveryMobile() {
		return IAMUtil.isValid(rmobile);
	}
	public String getLastName() {
		return lastname;
	}
	public boolean hasSignupURL() {
		return IAMUtil.isValid(signupurl);
	}
	public String getSignupURL() {
		return signupurl;
	}
	public String getFirstName() {
		return firstname;
	}
	public String getIAMFormatedMobile() {
		return iamFormatedMobile;
	}
	
	/**
	 * Chooses by mode flags in order email, mobile, username; for example a mode requiring both
	 * email and mobile yields the email. Returns null when the mode requires none of them.
	 */
	public String getUniqueAduitResource() {
		String uniqueAuditReosurce = null;
		if(mode.isEmailRequired){
			uniqueAuditReosurce = getEmail();
		}else if(mode.isMobileRequired){
			uniqueAuditReosurce = getIAMFormatedMobile();
		}else if(mode.isUserNameResquired){
			uniqueAuditReosurce = getUserName();
		}
		return uniqueAuditReosurce;
	}
	
	public String getAccountType() {
		// A client portal always gives CLIENT; otherwise accountType matching ORG in any case,
		// such as "org", gives ORG, and anything else, including a missing key, gives PERSONAL.
		return isClientAccount()?AccountsConstants.AccountType.CLIENT.name():(resourceObject.has("accountType") && AccountsConstants.AccountType.ORG.name().equalsIgnoreCase((String)resourceObject.get("accountType"))?AccountsConstants.AccountType.ORG.name():AccountsConstants.AccountType.PERSONAL.name());
	}
	public ResourceObject getResourceObject() {
		return resourceObject;
	}
	public String getCountry() {
		return country;
	}
	public String getCountryState() {
		return countryState;
	}
	public boolean isNewsletter() {
		return newsletter;
	}
	public boolean hasTos() {
		return hasTos;
	}
	public boolean isTosAccepted() {
		return tos;
	}
	public int getPhotoViewPermission() {
		return photoViewPermission;
	}
	
	public boolean isAddUserToOrg() {
		return addUserToOrg;
	}
	public JSONObject toJson() {
		 // Renders the whole resource object, so toString shows every field the request carried,
		 // not only the ones parsed above.
		 return resourceObject.toJSONObject();
	}
	@Override
	public String toString(){
		return toJson().toString();
	}

	public AccountsConstants.IdentityProvider getIdp() {
		return idp;
	}
	
	public AccountsAuditConstants.AuditSignupType getSignupType() {
		return signupType;
	}


}
