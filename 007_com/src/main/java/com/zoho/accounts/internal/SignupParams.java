/*
 * Collects sign-up input into one object that callers query through getters and has-checks. The
 * main constructor reads everything from a ResourceObject once. It fills in a default service
 * name, the portal taken from the current request context, and a split of a single contact value
 * into email or mobile fields. Most getters return these captured values. getPortalAccount loads
 * and caches the portal account, and getAppConfiguration and isClientAccount ask shared singletons
 * on each call. A few methods, such as getAccountType, getClientId and toJson, read the resource
 * object directly. They therefore need the ResourceObject constructor.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMAgentUserUtil;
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
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;

import org.json.JSONObject;

public class SignupParams
{
	
    private String servicename;
    private String serviceurl;
    private String portal=null;
    private String portalName=null;
    private AccountsProto.Account account=null;
    private String email=null;
    private String mobileNumber=null;
    private AppConfiguration ac=null;
    private String username=null;
    private String countryCode=null;
    private String password=null;
    /**
     * Stays email-with-confirmation unless the input carries "mode" or setMode is called.
     */
    private AccountsInternalConst.SignupMode mode=AccountsInternalConst.SignupMode.SIGNUP_WITH_EMAIL_CONFIRMATION;
    private String rmobile=null;
    private String firstname=null;
    private String lastname=null;
    private String signupurl=null;
    private String iamFormatedMobile=null;
    private ResourceObject resourceObject=null;
    private String country=null;
    private String countryState=null;
    private boolean newsletter=false;
    private boolean tos=false;
    private boolean hasTos=false;
    private boolean hasVikkraTos=false;
    private boolean vikkraTos=false;
    /**
     * -1 is the value before any permission has been read.
     */
    private int photoViewPermission=-1;
    private boolean addUserToOrg = false;
    private AccountsConstants.IdentityProvider idp = AccountsConstants.IdentityProvider.ZOHO;
    private AccountsAuditConstants.AuditSignupType signupType = AccountsAuditConstants.AuditSignupType.SIGN_UP;
    private int orgType=-1;
	private String language=null;
    
    /**
     * Sets only email and portal. resourceObject stays null, so the methods that read it need the
     * other constructor.
     */
    public SignupParams(String email,String portal)
    {
        this.email=email;
        this.portal=portal;
    }
    
    public SignupParams(ResourceObject resObj)
    {
    	this(resObj, AccountsConstants.IdentityProvider.ZOHO, AccountsAuditConstants.AuditSignupType.SIGN_UP);
    }
    
    public SignupParams(ResourceObject resObj, AccountsConstants.IdentityProvider identityProvider, AccountsAuditConstants.AuditSignupType type)
    {
    	resourceObject = resObj;
    	servicename=(String)resourceObject.get("servicename");
    	orgType=resourceObject.getInt("orgtype");
    	// For a client portal with no service name but a known org type (not -1), the service name
    	// is derived from that org type.
    	if(isClientAccount() && servicename==null && orgType!=-1)
    	{
    		servicename=ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
    	}
    	// Any service name that is still invalid falls back to "AaaServer", so getAppConfiguration
    	// always has a name to look up.
    	servicename=Util.isValidString(servicename)?servicename:"AaaServer";
    	serviceurl=(String)resourceObject.get("serviceurl");
    	// The portal comes from the current request context, not the input. The portal name is
    	// read only when that portal exists.
    	portal=ClientPortalUtil.getCurrentZAID();
    	if(portal!=null) {
    		portalName =(String)resourceObject.get("portalname");
    	}
        password=(String)resourceObject.get("password");
        username=(String)resourceObject.get("username");
        // Key precedence is "emailormobile", then "mobile", then "email". Only the first key
        // present is used, even if it is empty.
        String emailormobile=(String) (resourceObject.has("emailormobile")?resourceObject.get("emailormobile"):resourceObject.has("mobile")?resourceObject.get("mobile"):resourceObject.get("email"));
        // A value that is neither a valid email nor a valid phone leaves email, mobile and country
        // code all null.
        if(Util.isValidEmailId(emailormobile))
        {
            email=emailormobile;
        }
        else if(Util.isValidPhoneNumber(emailormobile))
        {
            countryCode=(String)resourceObject.get("country_code");
            mobileNumber=emailormobile;
            // The ISD code looked up from the country code is turned into a string and formatted
            // with the number into the form returned by getIAMFormatedMobile.
            iamFormatedMobile=UserPhone.formatToIAMMobile(""+SMSUtil.getISDCode(countryCode),mobileNumber);
        }
        if(resourceObject.get("mode")!=null)
        {
           mode=AccountsInternalConst.SignupMode.getEnum((String)resourceObject.get("mode"));
           
        }
        
        if(resourceObject.has("rmobile"))
        {
            rmobile=(String)resourceObject.get("rmobile");
            // A recovery mobile overwrites any country code set for the main mobile above.
            countryCode=(String)resourceObject.get("country_code");
        }
        
        firstname=(String)resourceObject.get("firstname");
        lastname=(String)resourceObject.get("lastname");
        signupurl=(String)resourceObject.get("signupurl");
        country=(String)resourceObject.get("country");
        countryState=(String) resourceObject.get("country_state");
        newsletter=resourceObject.getBoolean("newsletter");
        tos=resourceObject.getBoolean("tos");
        // "viewpermission" is read in preference to "photoPermission" when both are present.
        photoViewPermission = resourceObject.has("viewpermission") ? resourceObject.getInt("viewpermission") : resourceObject.getInt("photoPermission");
        addUserToOrg = resourceObject.getBoolean("orguser");
        // Key presence is kept apart from the value, so callers can tell a missing "tos" from one
        // sent as false. The same holds for "vikra_tos".
        hasTos = resourceObject.has("tos");
        hasVikkraTos = resourceObject.has("vikra_tos");
        vikkraTos = resourceObject.getBoolean("vikra_tos");
        this.idp = identityProvider;
        this.signupType = type;
        this.language = (String) resourceObject.get("language");
    }

    public String getServiceName() {
        return this.servicename;
    }
    public String getServiceURL()
    {
        return this.serviceurl;
    }
    public boolean hasServiceURL()
    {
        return IAMUtil.isValid(this.serviceurl);
    }
    public void setPortal(String portal) {
    	this.portal=portal;
    }
    public String getPortal()
    {
        return this.portal;
    }
    public String getPortalName() {
    	return portalName;
    }
    public AccountsProto.Account getPortalAccount()
    {
        // Loaded once and cached. A ResourceException leaves the field null, so the method returns
        // null and tries again on the next call.
        if(this.account==null)
        {
            try
            {
                this.account=Accounts.getAccountURI(this.portal).GET();
            }
            catch(ResourceException ex)
            {
                //dont log the exception
            }
        }
        return this.account;
    }
    public boolean isClientAccount()
    {
        return DataHandler.getInstance().isClientPortal();
    }
    public AppConfiguration getAppConfiguration()
    {
        // A fresh lookup runs on every call and overwrites the stored field, so later changes to
        // the service name are picked up.
        this.ac=AppConfiguration.getInstance(this.servicename);
        return this.ac;
    }
    public String getPassword()
    {
        return this.password;
    }
    public boolean hasPassword()
    {
        return IAMUtil.isValid(this.password);
    }
    public String getUserName()
    {
        return this.username;
    }
    public boolean hasUserName()
    {
        return IAMUtil.isValid(this.username);
    }
    public String getEmail()
    {
        return this.email;
    }
    public boolean hasEmail()
    {
        return IAMUtil.isValid(this.email);
    }
    public String getMobileNumber()
    {
        return this.mobileNumber;
    }
    public boolean hasMobileNumber()
    {
        return IAMUtil.isValid(this.mobileNumber);
    }
    public boolean hasCountryCode()
    {
        return IAMUtil.isValid(this.countryCode);
    }
    public String getCountryCode()
    {
        return this.countryCode;
    }
    public void setMode(AccountsInternalConst.SignupMode mode)
    {
        this.mode=mode;
    }
    public AccountsInternalConst.SignupMode getMode()
    {
        return this.mode;
    }
    public boolean hasMode()
    {
        // False only when mode has been set to null, through setMode or a "mode" value that
        // getEnum maps to null.
        return this.mode==null?false:true;
    }
    
    public String getRecoveryMobile()
    {
        return this.rmobile;
    }
    public boolean hasRecoveryMobile()
    {
        return IAMUtil.isValid(this.rmobile);
    }
    public String getLastName()
    {
        return this.lastname;
    }
    public boolean hasSignupURL(){
        return IAMUtil.isValid(this.signupurl);
    }
    public String getSignupURL(){
        return this.signupurl;
    }
    public String getFirstName()
    {
          return this.firstname;
    }
    public String getIAMFormatedMobile()
    {
        return this.iamFormatedMobile;
    }

    public String getUniqueAduitResource() {

        String uniqueAuditReosurce = null;
        // Checks in order email, then formatted mobile, then username, and stops at the first the
        // mode requires. It returns null when the mode requires none.
        if (this.mode.isEmailRequired) {
            uniqueAuditReosurce = this.getEmail();
        } else if (this.mode.isMobileRequired) {
            uniqueAuditReosurce = this.getIAMFormatedMobile();
        } else if (this.mode.isUserNameResquired) {
            uniqueAuditReosurce = this.getUserName();
        }

        return uniqueAuditReosurce;
    }

    public String getAccountType() {
    	// A client portal always counts as CLIENT. Otherwise "accountType" equal to ORG (any case)
    	// gives ORG, and anything else, including a missing key, gives PERSONAL.
    	return isClientAccount() ? AccountsConstants.AccountType.CLIENT.name() : ((resourceObject.has("accountType") && AccountsConstants.AccountType.ORG.name().equalsIgnoreCase((String) resourceObject.get("accountType")))?AccountsConstants.AccountType.ORG.name():AccountsConstants.AccountType.PERSONAL.name());
    }

    public ResourceObject getResourceObject()
    {
        return this.resourceObject;
    }

    /**
     * The OAuth client that the sign-up comes from (IAM_CID of the request); null for none.
     */
    public String getClientId()
    {
        return (String) resourceObject.get("IAM_CID");
    }
    
    public String getCountry()
    {
    	return this.country;
    }
    public String getCountryState() {
    	return this.countryState;
    }
    
    public boolean isNewsletter()
    {
    	return this.newsletter;
    }
    
    public boolean hasTos() {
    	return this.hasTos;
    }
    
    public boolean isTosAccepted()
    {
    	return this.tos;
    }
    
    public boolean hasVikkraTos()
    {
    	return this.hasVikkraTos;
    }

    public boolean isVikkraTosAccepted()
    {
    	return this.vikkraTos;
    }
    
    public int getPhotoViewPermission()
    {
    	return this.photoViewPermission;
    }
    
    public boolean isAddUserToOrg()
    {
    	return this.addUserToOrg;
    }
    
    public JSONObject toJson()
    {
    	return resourceObject.toJSONObject();
    }
    
    @Override
    public String toString()
    {
    	// The text is the whole resource object's JSON, not only the fields parsed above.
    	return toJson().toString();
    }
    
    public AccountsConstants.IdentityProvider getIdp() {
		return idp;
	}

	public AccountsAuditConstants.AuditSignupType getSignupType() {
		return this.signupType;
	}
    
    public int getOrgType()
    {
    	return this.orgType;
    }

	public String getLanguage() {
		return language;
	}

	public String getCountryBasedFirstName()
	{
		// The country decides how the stored first and last names are mapped; the matching method
		// below does the same for the last name.
		return IAMAgentUserUtil.getCountryBasedFirstName(getFirstName(), getLastName(), getCountry());
	}

	public String getCountryBasedLastName()
	{
		return IAMAgentUserUtil.getCountryBasedLastName(getFirstName(), getLastName(), getCountry());
	}
}
