/*
 * Models errors as exceptions tied to one named code from the nested IAMErrorCode enum, plus a
 * description and an optional info string. Each constructor takes either a code name, resolved
 * through IAMErrorCode.getErrorCode(String), or an enum constant. It passes the code object up to
 * ResourceException and keeps the name and description in its own fields. getMessage joins these
 * into a colon-separated string that begins with IAMError, and getErrorCodeObj returns Z101
 * whenever the parent's code object fails IAMUtil.isValid. Every enum constant carries a
 * description; only the constants A101 to A112 also carry an HTTP status, and all others report
 * -1.
 */
package com.adventnet.iam;

import com.zoho.resource.ErrorCode;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds the code in two forms: the string in errorCode and the object kept by the
 * parent class. Both forms agree when an enum constant is passed in. With a string constructor, an
 * unknown name stays in errorCode exactly as given, while the object lookup yields null. Any logic
 * that branches on the code should pick one form and use it consistently.
 */
public class IAMException extends ResourceException
{
	/**
	 * A fixed serialVersionUID lets Java serialization keep reading instances written before a
	 * field change, as long as this value is not changed too.
	 */
	private static final long serialVersionUID = -8083478754820810067L;
	/**
	 * Only IAMErrorCode.getErrorCode(String) uses this logger, to record failed name lookups. A
	 * static nested enum can read this private static field of its enclosing class.
	 */
	private static final Logger LOGGER = Logger.getLogger(IAMException.class.getName());

	/**
	 * Holds the constant's name, such as "U101". With the string constructors it is the caller's
	 * text unchanged, even when no constant has that name, so it can differ from
	 * getErrorCodeObj().getErrorCode().
	 */
	private String errorCode;
	/**
	 * getMessage falls back to this text only when the parent reports no error message. Each
	 * constructor fills it differently: some replace colons with hyphens, some use the constant's
	 * description when the argument is null, and some store the argument exactly as given.
	 */
	private String errorDesc;
	/**
	 * Stays null unless one of the two constructors that take an info argument sets it. When it is
	 * non-null, getMessage adds it as a fourth colon-separated segment.
	 */
	private String info=null;
	/**
	 * Builds the exception from a code name alone. The name must match a constant exactly: "U101"
	 * resolves but "u101" does not. An unknown or null name hands null to the parent instead of a
	 * constant.
	 */
	public IAMException(String errorCode)
	{
		// The lookup has to run inside the super(...) argument because Java requires the super
		// call to be the first statement. The fields can therefore only be set after the parent
		// has already received the code object.
		super(IAMErrorCode.getErrorCode(errorCode));
		this.errorCode = errorCode;
		// Calling super.getErrorCodeObj() skips this class's override, which would turn a missing
		// code into Z101. The null test therefore sees what the parent actually stores. If the
		// parent reports no code object, the description is built from the raw name, joined with
		// no separator. For "X9" it reads "No description Available for the specific errorCodeX9".
		this.errorDesc = super.getErrorCodeObj() != null ? super.getErrorCodeObj().getDescription() : "No description Available for the specific errorCode" + errorCode;
	}

	/**
	 * The caller's description becomes both the parent's message and errorDesc, with any colons
	 * kept. The code object is null when the name does not resolve, exactly as in the one-argument
	 * constructor.
	 */
	public IAMException(String errorCode, String errorDesc)
	{
		// Resolving the name here, rather than in the caller, keeps one lookup path. Every
		// string-based constructor therefore behaves the same on unknown names.
		super(IAMErrorCode.getErrorCode(errorCode), errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
	
	/**
	 * This form also records info, so getMessage gains a trailing segment. For name "U101",
	 * description "No such User" and info "id=5", and a parent that has no error message,
	 * getMessage gives "IAMError:U101:No such User:id=5".
	 */
	public IAMException(String errorCode, String errorDesc, String info)
	{
		super(IAMErrorCode.getErrorCode(errorCode), errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
		this.info = info;
	}

	/**
	 * Returns the stored string rather than the enum name. After a failed lookup this is still the
	 * caller's text, for example "X9", while getErrorCodeObj may report Z101.
	 */
	public String getErrorCode()
	{
		return this.errorCode;
	}

	/**
	 * Produces "IAMError:<code>:<text>" with an optional ":<info>" appended. <text> is the
	 * parent's error message when hasErrorMessage says one exists, with its colons turned into
	 * hyphens. Otherwise it is errorDesc, used unchanged. Turning those colons into hyphens stops
	 * message text from adding extra fields to the colon-separated result.
	 */
	@Override
	public String getMessage()
	{
		// Only the info constructors set info, so every other instance takes the shorter form
		// below.
		if(info!=null)
		{
			// Example: code U110, parent message "bad:chars" and info "ctx". The result is
			// "IAMError:U110:bad-chars:ctx", because replaceAll turns each colon in the parent
			// message into a hyphen. The colon in a regex pattern is a literal character, so no
			// escaping is needed.
			return "IAMError:"+this.errorCode + ":" + (hasErrorMessage() ? getErrorMessage().replaceAll(":", "-") : this.errorDesc) + ":" + info;
		}
		// Without info the string has three segments. An exception built from U101 whose parent
		// reports no error message gives "IAMError:U101:No such User".
		return "IAMError:"+this.errorCode + ":" + (hasErrorMessage() ? getErrorMessage().replaceAll(":", "-") : this.errorDesc);
	}

	/**
	 * This can differ from the middle segment of getMessage, because getMessage prefers the
	 * parent's error message whenever one exists.
	 */
	public String getErrorDescription()
	{
		return this.errorDesc;
	}
	
	/**
	 * Returns null unless one of the info-taking constructors supplied a value.
	 */
	public String getInfo()
	{
		return this.info;
	}
	
	/**
	 * Each constant's name is its code string. Its description is human-readable text, and its
	 * HTTP status is either set or the sentinel -1. Descriptions repeat across constants, so
	 * callers should compare constants or names, never descriptions. Constant names are what the
	 * string constructors look up. Renaming a constant therefore changes which strings resolve,
	 * and old names stop resolving.
	 */
	public enum IAMErrorCode implements ErrorCode
	{
		// Service Level
		S101("No such Service"),
		// User Input Level
		U101("No such User"),
		U102("No such Email ID"),
		U103("Invalid user name"),
		U104("Invalid Email ID"),
		U105("User name already taken"),
		U106("Email address already registered"),
		U107("Invalid user object specifed"),
		U108("Invalid ticket"),
		U109("Invalid User IDs list"),
		U110("Invalid Password"),
		U111("Remote Account Creation failed"),
		U112("@zoho.com mail id cannot be added"),
		/**
		 * This constant sits among lower numbers. Declaration order, not the numeric suffix,
		 * decides ordinal() and the order of values(): U131 comes right after U112 there.
		 */
		U131("+ character cannot be in email id"),
		U113("Either username or email address is mandatory for registration"),
		U114("Primary email address/mobile number change is not allowed."),
		U115("Secondary email address addition is not allowed."),
		U116("Invalid mobile number"),
		U117("Invalid mobile verification code."),
		U118("Mobile number already exist"),
		U119("fullName change is not allowed."),
		U120("User is not active."),
		U121("Account registration is not confirmed."),
		U122("Invalid input threshold"),
		U123("Updating User does not belong to the same organization"),
		U124("User has paid subscription"),
		U125("Operation not supported for the identity provider"),
		U126("Domain not confirmed for assign Org."),
		U127("User account is closed"),
		U128("Invalid IAM Format Mobile/mobile number"),
		U129("limit exceeded for mobile number"),
		U130("Signup with this domain is restricted by domain admin"),
		U132("Mobile number linked to too many accounts"),
		U133("Primary Email should not contain Org domain"),
		U134("Account registration is confirmed."),
		U135("verification code Expired"),
		U136("invalid session"),
		U137("Invalid request"),
		U138("Mobile screen name already exist"),
		U139("Error during setting user expiry"),
		U140("Cannot delete primary Email"),
                U141("Third Party Signin Not Allowed"),

                U142("Blocked email Domain"),
                U143("Operation Not allowed for current user role"),
                U144("OpenId Email Conflict"),
                U145("closed/spam/dcmigrated user"),
                U146("timezone change is not allowed."),
                U147("invalid verification code"),
                U148("User Maximum Email Transactions Limit Reached"),
                U149("Manager ZUID not present in the Org"),
                U150("No Such Designation Present in Org"),
                U151("Blocking calls due as password failure limit exceeded"),
                U152("User is not active in the service"),
                U153("Not allowed to delete verified user account"),
                U154("Not found requested Email-id"),
                U155("Not allowed to delete org user account"),
                U156("Invalid user role"),
                U157("Invalid User TFAStatus"),
                U158("Invalid email or mobile number"),
                U159("Not found user DesignationId"),
                U160("Invalid Language code or Invalid Language code with variant"),
                U161("Invalid ZUID"),
                U162("Blocked org Domain signup in other DC"),
                U163("Current Password is incorrect"),
                U164("Password not allowed when CustomSSO enabled"),
                U165("Invalid Timezone value"),
                U166("Invalid ZID range"),
                U167("Email is not verified"),
                U168("Inactive Mailclient User"),
		U169("Sign-in mode not allowed"),
		U170("Verified user account cannot be deleted"),
		U171("Magic link sign-in not allowed"),
		U172("User not approved"),
		U173("User has multi DC clone account"),
		U174("Email ID not present for the user"),
		U175("Invalid display name"),
		U176("Not an org user"),
		U178("Org contact person cannot be deleted"),
		U179("Only org super admin allowed"),
		U180("User is the only admin of the apps"),
		/**
		 * The suffixes jump here and in many other groups. Name lookups work only for names that
		 * are actually declared, so code strings must be checked against this list, not inferred
		 * from a numeric pattern.
		 */
		U416("No other primary sign-in mode"),
		U417("User cannot be activated"),
		U418("User is not active"),
		// Org Level
		O101("No such organization"),
		O102("Invalid organization name"),
		O103("Organization name already exists"),
		O104("Invalid domain name specified"),
		O105("Domain name already exists"),
		O106("No moderators specified"),
		O107("Invalid location name"),
		O108("No such location"),
		O109("Invalid location object"),
		O110("Location already exists"),
		O111("Organization is null"),
		O112("Cannot delete contact person"),
		O113("The user already belongs to an organization"),
		O114("Invited organization is and current organization are same"),
		O115("Exception while adding the default org policies"),
		O116("Cannot add user - Max limit exceeded"),
		O117("Invalid Org screen name"),
		O118("Invalid Org Invitation URL. Please ask your administrator to resend the Invitation."),
		O119("Parent Domain doesnot Exist."),
		O120("Number of  child Orgs More than allowed limit. Decrease limit or redefine search string."),
		O121("Invalid Organization ID given"),
		O122("Invalid certificate"),
                O123("Organization is not active"),
		O124("Organization has paid services"),
		O125("No policies found for the zoid and domain name"),
		/**
		 * This description is word for word the same as O114's. getDescription alone cannot tell
		 * the two apart; getErrorCode or identity comparison can.
		 */
		O126("Invited organization is and current organization are same"),
		O127("Domain hosted with Zoho"),
		O128("Organization has bundled services"), 
		O129("Cannot update max users more than 2000"),
		O130("Invalid policykey for OrgPolicy"),
		O131("Cannot dissociate user, OrgDomain is verified"),
		O132("Cannot dissociate user, User member in non Auto Sync AppAccount"),
		O133("Invalid Value passed to org policy"),
		O134("No such domain"),
		O135("Email-id domain is not verified under the requested user's org"),
		O136("Idle days allowed policy value should be greater than 5"),
		O137("Registered By Zoho upgrade not allowed via this API"),
		O138("Not an Org Account"),
		O139("Given user location not present in Org location"),
	    O140("Unapproved users limit exceeded."),
		O141("Invalid policy value"),
		O145("No such auth domain"),
		O146("Organization has multi DC clone account"),
		O147("Exception while fetching the MYC data"),
		O148("Not allowed to change the organization contact"),
		O149("User transfer not allowed"),
		O150("Organization invitation restricted"),
		// Org Policy
		OP101("Number of allowed domains exceeded the limit."),
		OP102("Parent domain doesnot exist."),
		OP103("Cannot add user - Max limit exceeded"),
		OP104("Cannot invite user - Max limit exceeded"),
		OP105("Number of child account exceeded the limit"),
		OP106("fullName change is not allowed."),
		OP107("Primary email address/mobile number change is not allowed."),
		OP108("Secondary email address addition is not allowed."),
		OP109("Number of allowed alias exceeded the limit."),
		OP110("Cannot invite user - The user already rejected the invitation"),
		OP111("Cannot invite user - The maximum re-invite limit reached for the user"),
		OP112("This domain restricted by Org admin"),
		OP113("The Domain in the Email Address is not allowed by Org Admin"),
		OP114("Photo view permission change not allowed"),
		OP115("Org policy does not allow to change password"),
		OP116("Mobile number addition restricted"),
		OP117("Mobile number change restricted"),
		OP118("Invitation already accepted"),
		OP119("Org policy does not allow to change display name"),
		OP120("Org policy does not allow to add user"),
		OP121("Org policy does not allow SMS operations"),
		OP122("Org policy does not allow admin role update"),
		OP124("Org policy does not allow to change profile"),
		// Group Level
		G101("No such group"),
		G102("Invalid group name"),
		G103("Group name already exists"),
		G104("Invalid group object"),
		G105("Group member already exists"),
		G106("No such member"),
		G107("No members specified"),
		G108("the user is not a moderator / owner of the group"),
		G109("No moderators specified"),
		G110("the user is not the owner of the group"),
		G111("Exception occured while adding the group"),
		G112("Exception occured while deleting the group"),
		G113("Org policy doesn't support creating the group"),
		G114("Group password doesn't set yet"),
		G115("Cannot create the group - Max limit exceeded"),
		G116("Cannot add/invite members to group - Max limit exceeded"),
		G117("Group Type should not be IAM"),
		G118("Unsupported Group Type"),
		G119("Sub group should be of same org as parent grp"),
		G120("Sub Groups not allowed for Personal group"),
		G121("Direct SubGroup limit exceeded"),
		G122("Direct ParentGroup limit exceeded"),
		G123("All SubGroups Limit Exceeded"),
		G124("All ParentGroups Limit Exceeded"),
		G125("Cannot add as a sub group since it is already a parent of the child group"),
		G126("Exception occured while adding the group member"),
		G127("Group moderator is part of more than allowed groups"),
		G128("All the Group members are part of more than allowed groups"),
		G129("Cannot add Group as a Member"),
		G130("In org group, member should be of same org"),
		G131("Group is inactive"), 
		G132("Invited user zuid mismatch with accepting user zuid"),
		G133("Given Group ID does not belong to the given Org ID"),
		G134("Service Sync is disabled for the Group"),
		G135("Invalid Service Resource Id"),
		G136("Invalid group name"),
        G137("Group is closed"),
        G138("GroupExposure cannot be passed as null"),
		G139("Inactive user cannot create a group"),
		G140("Group creation restricted"),
		G141("Unconfirmed user cannot invite"),
		G142("User is not a group admin"),
		G143("No groups found"),
		G144("Group name too long"),
		G145("User has no verified email"),
		G146("Unconfirmed user not allowed"),
		G148("Group type is not IAM"),
		G149("Not an org group"),
		G150("Group creation in personal space restricted"),
		G151("Department already exists"),
		G152("Invalid group member status"),
		G153("User is not active"),
		G154("No such group member"),
		G155("Group name should not contain URL"),
		G156("External member role not allowed for user of the same account"),
		G157("External member role not allowed"),
		G158("Operation not allowed for external member"),
		G159("Group property update failed"),
		G160("Cyclic group dependency not allowed"),

		// Department
		D101("A member can be a part of only one department"),
		D102("Personal groups not allowed for Department grouptype"),
		D103("Both should be of department group type"),
		D104("Department not found in hierarchy"),
		D105("Number of department levels limit exceeded"),
		D106("Invalid Department ID"),
		D107("Dept ID is of different Org"),
		D108("A sub department can have only one parent"),
		D109("Personal groups not allowed for External grouptype"),
		D110("Invalid department head"),
		D111("Department update failed"),
		D112("Owner not part of the organization"),
		D113("Invalid department ID"),
		
		// External Groups
        EG101("Group Member Addition Not Allowed for External Groups"),
        EG102("External Group Type Not Allowed to be Changed"),
		
		// Contacts Level
		C101("Invalid contact name"),
		C102("Contact name already exists"),
		C103("Invalid category name"),
		C104("Category name already exists"),
		C105("Invalid format"),
		C106("No such category"),
		C107("Default category cannot be deleted"),
		C108("No such contact"),
		C109("Contact already exists"),

		// Encryption Level
		E100("Encryption Exception"),
		E101("Decryption Exception"),

		// Photo Level
		P100("Photo Exception"),
		P101("Image type is not supported"),
		P102("Not able to read the image"),
		P103("Image is null"),
		P104("Photo too large to upload"),
		P105("Unauthorized to change photo"),
                P106("Invalid Photo view permission"),

		// Error Level
		Z101("General Exception"),
		Z102("Duplicate Value"),
		Z103("Invalid paramater passed"),
		Z104("Entity exists in different region/DC"),
		Z105("Invalid certificate"),
		Z106("Invalid Key"),
		Z107("Invalid key size"),
		Z112("Resource Exists in another Data Center"),
		Z113("User Temporary Authentication failed "), 
		Z114("Invalid Request Method For Re-Auth"),
		Z115("Current User not available For Re-Auth"),
		Z116("Domain Restricted in this region by admin"),
		Z117("UnAuthorised request"),
		Z118("UnAuthenticated request"),
		Z119("Authentication Failed"),
		Z120("Invalid Zid returned from Handler"),
		Z121("Invalid usage of API"),
		Z122("Server Connection Error"),
		Z124("Invalid paging range"),
		Z221("User device null for the device token"),
		Z222("Signature header null"),
		Z223("Nonce time exceeded Device-Auth"),
		Z224("Invalid reauth configuration"),
		Z225("User logged out because of threshold exceeded while reauth"),
		Z226("User force logout due to reauth denied."),
        Z227("Invalid AddressType"),
        Z228("Invalid configuration"),
		Z229("Operation not allowed for client portal account"),
		Z231("Operation not allowed for cloned user"),
		Z233("Invalid input"),
        /**
         * The digits are part of the name only. This constant uses the one-argument constructor,
         * so getHttpResponseCode returns -1 and hasHttpResponseCode returns false. getErrorCode
         * returns the full name "AGENT_CACHE_MISS_404", which valueOf maps back to this constant.
         */
        AGENT_CACHE_MISS_404("Go to server for fetching the data"),

		// Password policy
		PP100("Password policy exception"),
		PP101("Password length is less than minimum password length"),
		PP102("Password should be alpha numeric"),
		PP103("Password present in the password history"),
		PP104("Password is same as loginname"),
		PP105("Password expired"),
		PP106("Password length is greater than maximum password length"),
		PP107("Special characters in password is less than the required length"),
		PP108("Numeric characters in password is less than the required length"),
		PP109("Password should be in mixed case"),
		PP110("Password should not contain dictionary word"),
		PP111("Password should not contain sequential characters"),
		PP112("Password Confirmation token expired"),
        PP113("Password should not contain continuous characters"),
        PP114("Invalid User for reauthentication. Ie loggedin User and reauthenticted users are different"),
        PP115("Password has previously appeared in a data breach"),
        PP116("Current password age not expired"),
        PP117("Password age need to be lesser than password expiry time"),
        PP118("Password minimum age is greater than allowed value"),
		PP119("Invalid minimum continuous characters"),
		PP120("Invalid minimum sequence length"),
		PP122("Email domain not under the organization"),

		// MFA level
		MFA101("Invalid MFA mode specified"),
		MFA102("No valid MFA mode specified"),
		MFA103("MFA policy not found"),

		// SIGNUP LEVEL
		SIGNUP101("Signup not allowed"),
		SIGNUP102("Terms and condition not accepted"),
		SIGNUP103("Signup allowed only for test domains"),

		// telesign
		TS500("Error in Requesting status to TelesignApi"),
		TS501("Error in requesting Phone Identity to TelesignApi"),
		TS502("Error in sending verification call to TelesignApi"),
		
		
		// HIP
		HIP01("Image text not entered properly"),
	
		//ACL		
		ACL01("API Access Denied for current user role"),
		ACL02("API Access Denied for the APIKEY"),
		ACL03("API Access Denied for current service"),
		ACL04("API Access Denied for current service systemcall"),
		ACL05("API Access Denied for the org type"),
		ACL06("API Access Denied by Org policy"),
		ACL07("API Access Denied for inactive or unconfirmed user"),
		ACL08("API Access Denied for current AppService"),
		ACL09("API Access Denied for scheduler call"),
		ACL10("API Access Denied, not a scheduler token"),
		ACL11("API Access Denied for user outside the org"),
		ACL12("API Access Denied, current user not available"),
		ACL13("API Access Denied by Org policy"),
		
		//OrgDomainMapping
		ODM01("Org Domain Yet To be Verified"),
		ODM02("Unverified Domain access Restricted"),
		ODM03("No such Email-id domain under the requested user's org"),
                ODM04("No Primary Org Domain found under account"),
		ODM05("Not an access domain"),
		ODM06("No base domain found for the organization"),
		ODM07("Base domain not verified"),
		
		//ZohoPartner
		ZP101("Partner Domain is not active"),
		ZP102("Not a Partner Account"),
		ZP103("Not a distributor account"),
		ZP104("Invalid partner relation"),
		ZP105("Org type mismatch"),
		ZP106("Child account already associated"),
		ZP107("Child account already associated"),
		ZP108("Not a super account"),
		
		// Tickets
		T101("INVALID_TICKET"),
		T102("IP_NOT_ALLOWED"),
		T103("Maximum concurrent user tickets limit exceeded"),
		T104("User agent mismatch"),
		
		// IP Address
		IP101("Invalid IP Specified"),
		IP102("Invalid start IP range"),
		IP103("IP address already exists"),
		IP104("Internal IP address not allowed"),
		IP105("Org policy does not allow to configure user IP"),
		IP106("Invalid IP Id"),
		IP107("No allowed IP range for third party client"),
		IP108("Third party client IP restriction not enabled"),
		IP109("User IP restriction not enabled"),
		IP110("Invalid expiry time"),
		IP111("Invalid IP group name"),
		IP112("IP type mismatch"),
		IP113("Deny IP policy is disabled"),

		// IDS level (stateless signature)
		ST101("Stateless signature error"),
		ST102("Signature creation failed"),
		ST103("Signature verification failed"),
		ST104("Stateless cookie validity exceeds the limit"),
		
		//Facebook
		F099("Facebook exception"),
		F100("Twitter Exception"),
		F101("Slack Exception"),
		F102("Facebook session key expired"),	
		F302("Facebook Access Denied Error"),	
		F400("Facebook oauth verification error"),
		F401("Federated SignUp not allowed on associate request"),
		F402("Invalid identity provider"),
		
		//API
		API109("Resource not found"),
		API118("Invalid username or password"),
		API119("Invalid Api Response"),
		API120("Integration authentication failed"),
		//AntiSpam Error Code

		AS100("SPAM attack"),
		AS101("Possibility of SPAM attack"),
		AS102("Unknown"),
		AS103("Spam Domain"),
		AS105("Spam User Signup blocked at handler"),
		AS106("Country code blocked. Blocked SMS"),
		AS107("User marked as SPAM. Blocked SMS "),
		AS108("ZUID or Mobile SMS Limit Exceeded. Blocked SMS "),
		AS109("Unverified Country code limit exceeded in Signup. Blocked SMS"),
		AS110("User Attempting SMS transaction from a different location. Blocked SMS"),
		AS111("Marked spam from PhoneId / Score . Blocked SMS"),
		AS112("PhoneId risk score for the user is high. Blocked user from sending SMS/voicecall transaction."),
		AS113("IP check failed for Mobile number"),
		AS114("Call operation not allowed for phoneType"),
		AS115("Maximum number of emails limit reached. Try again later."),
		DR101("Write operation not allowed"),
		
		//JSON Connector
		SU101("Unable to connect to iam server"),
		SU102("Required accounts milestone not reached"),
		//Phone
		PH105("Invalid Phone Number"),
		PH106("Phone Number is not verified"),
		PH107("Invalid User"),
		PH108("An account already exists for this mobile number"),
		PH109("Invalid phone identity"),
		//TFA
		TFA100("TFA Policy not allowed. Org / User disabled this option."),
		TFA101("App password already exists with this key label"),
		TFA102("Two Factor Authentication is enabled"),
		TFA103("App Password Limit Exceeded"),
		TFA104("TFA not enabled for this account"),
		TFA105("Mobile already exist in new organization"),
		TFA106("Mobile already configured for Two Factor Authentication"),
		TFA107("Same App password already exists"),
		TFA108("Recovery codes not allowed in Org Policy"),
		TFA109("No MFA mode configured"),
		// Agent Related Error Code
		API100("Agent Apis are temporarily blocked"),
		API101("Agent Apis are blocked due to allowed threshold limit exceeded"),
		
		// ServiceOrg
		SORG101("Invalid Org Type"),
		SORG102("Given ZSOID is not part of the Org Type"),
		SORG103("Invalid ServiceOrg Member"),
		SORG104("Invalid ServiceOrg Domain"),
		SORG105("Given Domain is not part of the ZSOID"),
		SORG106("User has been part of more than one ServiceOrg"),
		SORG107("Domain is not part of the ServiceOrg"),
		SORG108("No such ServiceOrg"), 
		SORG109("Conflicting users for migrating ServiceOrg to Org"),
		SORG110("Invalid ServiceOrg Owner for migrating ServiceOrg to Org"),
		SORG111("ServiceOrg is not active"), 
		SORG112("ServiceOrg is not associated with an Org"),
		SORG113("Cannot migrate Personal User to ServiceOrg. Invite the user to Org and proceed"), 
		SORG114("Not allowed to add external user into ServiceOrg which is associated with an Org"), 
		SORG115("ClosedOrg user is not allowed to collaborate with other Org users"),
		SORG116("ServiceOrg is already associated with an Org"),
		SORG117("Invalid Parent Account"),
		SORG118("Parent AppAccount should be part of same org"),
		SORG119("User must be member of Parent Account"),
		SORG120("ServiceOrg already associated with a Parent Account"),
		SORG121("Not allowed to disassociate Parent Account"),
		SORG122("ServiceOrg not associated with any Parent Account"),
		SORG123("Invalid Parent Account Org type"),
		SORG124("Not Allowed to move to Org"),
		SORG125("Invalid User Type in Parent Account"),
		SORG126("User is not active in Parent Account"),
		SORG127("current service is not allowed to access"),
		SORG128("ServiceorgKYC is not available for the given ORG"),
		SORG129("Invalid User Role"),
		SORG130("Invitation shouldn't be sent for Bundle cases"),
        SORG131("ServiceOrg is already associated with an Partner Org"),
        SORG132("ServiceOrg not associated with any Partner Org"),
		SORG133("ServiceOrg Sync Not supported for passed ZID Type"),
		SORG134("Sync from ZID does not exist"),
		SORG135("Sync from ZID not active"),
		SORG136("ServiceOrg sync already exists"),
		SORG137("ServiceOrg sync not found"),
		SORG138("SericeOrg Temp Access Not enabled"),
		SORG139("User not authorised to be added as Temp User"),
		SORG140("Cannot perform this operation on temp user"),
		SORG141("External AppAccount Creation Failed"),
		SORG142("External Member Addition Failed"),
		SORG143("ServiceOrg member role updation failed"),
		SORG144("ServiceOrg member status updation failed"),
		SORG145("Already associated with another production sorg"),
		SORG146("Cannot associate to a non prodcution sorg"),
		SORG147("Cannot associate production sorg to other sorg"),
		SORG148("API Access Denied, Service Org is not in disabled state."),
                SORG149("No External Resource Found."),
		SORG150("Invalid account type"),
		SORG151("Already a super account"),
		SORG152("ServiceOrg has child accounts"),
		SORG154("Cannot add more than 1 temp member at a time"),
		SORG155("Not a group"),
		SORG156("Invalid ServiceOrg name"),
		SORG157("Invitation custom param should not contain email ID"),
		SORG158("ServiceOrg is closed"),
		SORG161("Org conversion not supported for the service"),
		SORG162("Custom role not enabled"),
		SORG163("Member has no roles"),
		SORG164("Invalid parent owner"),
		SORG165("System user email pattern not configured"),
		SORG166("System user domain not configured"),
		//DHE Exception
		DHE101("Access Denied Email hosted in zoho mail"),
		DHE102("Domain purchased via Zoho Mail"),
		DHE103("Mail hosting not disabled"),
		
		//APP COUNT POLICY
		AAP101("Error while setting appcount"),
		
		//CSRF 
		CSR101("Invalid CSRF Token"),
		/**
		 * The description is the same text as the name, so getMessage for this code repeats the
		 * name in its text segment when the parent reports no message.
		 */
		CACHE_NOT_INITED("CACHE_NOT_INITED"),
		//Central Org
		CORG101("Org is already converted to Central Org"),
		CORG102("Only Org SuperAdmin is allowed to convert an Org to Central Org"),
		CORG103("Org has more users to identify conflicts on user's thread"),
		CORG104("User doesn't have permission to associate an AppAccount to Central Org"),
		
		// AppAccount
		AA100("Invalid AppName"),
		AA101("User should be in same account"),
		AA102("No Of appAccount exceeded for the Account"),
		AA103("AppAccount Does not Exist"),
		AA104("AppAccount cannot be Updated/Deleted via User"),
		AA105("Invalid Role name/ZARID"),
		AA106("User must be member of Parent AppAccount"),
		AA107("AppAccount already associated with a Parent AppAccount"),
		AA108("Parent AppAccount should be part of same org"),
		AA109("Not allowed to disassociate Parent App Account"),
		AA110("AppAccount not associated with any Parent AppAccount"),
		AA111("Inactive AppAccount"),
		AA112("AppAccount Policy Max limit reached"),
		AA113("AppAccount sync already exist"),
		AA114("AppAccount sync not found"),
		AA115("Invalid Org type passed"),
		AA116("Invalid value passed for AppAccount count"),
		AA117("Invalid Service Type"),
		AA118("Zid should not be GroupId"),
		AA119("Service Not allowed to create appaccount"),
		AA120("User is not part of/active in app account"),
		AA121("Operation not supported"),
        @Deprecated AA122("Invalid Org ID"),
		AA123("AccountMember does not exist"),
		AA124("AppAccount does not have email configured"),
		AA125("AppAccount already associated to Partner Org"),
		AA126("Current user not found"),
		AA127("Cannot perform this operation on internal configuration"),
		AA128("Member already exists in the AppAccount"),
		AA129("AppAccount is closed"),
		AA132("Invalid AppAccount member"),
		AA133("Operation not allowed for this member type"),
		
		//Template Error Codes
		TPL001("Template upload not successfull"),
		TPL002("Invalid template ID"),
		TPL003("Invalid Sender Email ID"),
		TPL004("Invalid Reply to Email ID"),
		TPL005("Invalid Subject"),
		TPL006("Invalid template Name"),
		TPL007("Invalid File"),
		TPL008("File size exceeded"),
		TPL009("Template literal not allowed"),
		TPL010("Untrusted URL in template"),
		TPL011("Mandatory template key missing"),
		TPL012("Template parsing failed"),
		TPL013("Arithmetic expression not allowed in template"),

		// Auth
		A101("Unauthorized", 401),
		A102("Not found" , 404),
		A103("Access Denied" , 403),
		A104("Invalid Authorization header", 401),
		A105("Invalid Auth Token" , 401),
		A106("Invalid Security Answer" , 401),
		A107("Invalid Username or Password" , 401),
		A108("Invalid AuthSecret" , 401),
		A109("AuthSecret Not Allowed" , 401),
		A110("Invalid Captcha" , 401),
		A111("Unsupported Auth Type" , 401),
		/**
		 * Statuses differ within the group: A102 carries 404, A103 carries 403, this one carries
		 * 400, and the rest carry 401. Callers should read getHttpResponseCode rather than assume
		 * one value per group.
		 */
		A112("Refresh token revoke limit exceeded", 400),

		// OAuth Error Level
		OA001("Invalid OIDC auth"),
		OA002("OIDC auth is not enabled"),
		OA003("OIDC auth update failed"),
		OA100("Possible CSRF Attack"),
		OA101("Access Denied Error"),
		OA102("OAuth General Exception"),
		OA103("User Permission Denied"),
		OA104("Signature Validation Failed"),
		OA105("Invalid client Id"),
		OA106("Invalid OAuth scope"),
		OA107("Invalid OAuth Token"),
		OA108("Invalid client Type"),
		OA109("Inactive client"),
		OA110("Client Limit Reached"),
		OA111("Verification Not supported"),
		OA112("ACS key is of different entity"),
		OA113("Client Id does not match the request"),
		OA114("Incative Refresh Token"),
		OA115("Invalid javaScript domain"),
		OA116("Max Access Token limit reached"),
		OA117("Max Refresh token reached"),
		OA118("Max Api token limit reached"),
		OA119("General Error"),
		OA120("Unauthorized Client"),
		OA121("Cross Dc Sync Failed"),
		OA123("Invalid request state"),
		OA125("Invalid handshake ID"),
		OA126("Invalid ZID type"),
		OA127("Client version limit reached"),

		//Parent Child Oauth
		PCOA100("Parent AppAccount and child AppAccount do not match"),

		//ZSAPI
		ZSAPI101("Paid subscription API failed"),

		IN159("XSS detected in the given input"),

		SL101("Stateless auth Timelimit exceeded"),
		SL102("Stateless cookie not present"),
		
		//SAML
		SAML101("Either IDP mode should be supported or SignIn Url is needed"),
		SAML102("Invalid SAML app Id"),
		SAML103("SAML is not configured"),
		SAML104("SAML App is not enabled"),
		SAML105("Requested SAML App is not configured for you. Contact your Org Admin"),
		SAML106("Name ID is not correctly specified. It should be EmailAddress"),
		SAML107("Enter valid AppName"),
		SAML108("Saml App is not present"),
		SAML109("Invalid Metadata. Values cannot be parsed"),
		SAML110("Unable to generate SAMLResponse"),
		SAML111("Invalid SAML Auth Request"),
		SAML112( "Invalid SAML ACS URL"),
		SAML113( "Invalid SAML Issuer"),
		SAML114( "Invalid Custom Expression Regex"),
		SAML115("Unable to generate IDP metadata"),


    //OIDC
    OIDC101("Invalid OIDC app Id"),
		OIDC102("Cannot Delete Primary App"),

		//Country Code
		ZCC100("Invalid country code"),
		RA101("Invalid temp authrization."),

		//ClientPortal

		CP101("Client portal Policy value is not support."),
		CP102("Invalid client portal ID."),
		CP103("Invalid Mapping Type for Portal Mapping"),
		CP104("Invalid Value for Portal Mapping"),
		CP105("API Not Allowed in authenticated request"),
		CP106("Invalid template value"),
        CP107("Not part of the portal"),
        CP108("Member not active in the portal"),
        CP109("Allowed limit for configuration exceeded"),
        CP110("PhoneBridge is not enabled for the portal"),
        CP111("Service not allowed to update sms template"),
        CP112("Scheduled Job is not yet completed"),
        CP113("Client portal not mapped to current AppService"),
		CP114("Untrusted CORS origin"),
		CP115("SMS integration not enabled for the portal"),
		CP116("Untrusted service URL in template"),
		CP117("Current user is not confirmed"),
		CP118("Source type not supported for the portal"),
		CP119("Portal is not in the AppAccount model"),
		CP120("Portal user count exceeds the preview limit"),
		CP121("Service not allowed for portal merge"),
		CP122("Portal merge already in progress"),
		CP123("Resource space not configured for the ServiceOrg"),
		CP124("Template message is null"),
		CP125("Invalid Mail360 account ID"),
		CP126("Invalid from address"),
		CP127("Mail360 integration not configured"),
		CP128("Portal merge not allowed for this AppAccount"),
		CP129("AppAccount already exists in the destination portal"),
		CP130("Request blocked for the portal"),
		CP131("Portal user count exceeds the merge limit"),
		CP132("Template message is empty"),
		CP133("Invalid template"),
		CP134("Invalid configuration name"),
		CP135("Bulk user limit exceeded"),
		CP136("Scheduling the portal job failed"),
		CP137("Invalid email ID"),
		CP138("Writing the job data file failed"),
		CP139("Invalid trust MFA session validity"),
		CP140("Invalid SAML JIT attribute"),
		CP141("Integration client not configured"),
		CP142("Invalid portal integration"),
		CP143("Invalid integration credentials"),
		CP144("Portal integration update failed"),
		CP145("Invalid OIDC ID"),
		CP146("Invalid federated sign-in type"),
		CP147("Configuration not editable via API"),
		CP148("Email already invited by admin"),

		//Joint Request
		JR101("Request Not found"),
		JR102("User is not personal user"),
		JR103("Approver is not admin"),
		JR104("Current user not found"),
		JR105("Current user belongs to different org"),
		JR106("Requested Account is personal account"),
		JR107("Current User and Joint Requested user differs"),
		JR108("Request initiated by different ZAAID"),

		//AuthToken - DRA
		AT100("Invalid Token"),
		AT101("URL Scope not sent"),
		AT102("Invalid URL Scope"),
		AT103("Domain Mismatches"),
		AT104("InActive User"),
		AT105("Token Expired"),
		
		// Token-Patch
		TPT100("Monitor Token can't be deleted"),

		//License
		L101("License Expected Data type Error"),
		L102("No Of users Exceeds"),
		L103("Attribute key not present in app license "),
		L104("Active Users More than downgrade count"),
		L105("Invalid License value"),
		
		/**
		 * Digits inside a name, here and in codes such as GI401 or LA403, set no HTTP status.
		 * These constants use the one-argument constructor, so their status is -1.
		 */
		DPA401("No Data is available for the user"),
		DPA500("Unable to process your request"),
		GI100("Invalid Group Invitation URL"),
		GI101("Group Invitation is expired"),
		GI201("User already marked a response"),
		GI401("User doesn't have permission to invite"),
		CAP100("Location not allowed"),
		CAP101("Platform not allowed"),
		CAP102("Routing policy not allowed"),
		CAP103("Day not allowed"),
		CAP104("Time not allowed"),
		
		// Close Account
		CA100("Invalid Close Account RequestId"),
		CA101("Invalid Close Account Handler Type"),
		CA102("Invalid Account Close Type"),
		CA103("Invalid Close Account Handler Response"),
		CA104("Close Account Handler Processing Failed"),

		//Link Account
		LA403("Email Id already exist"),
		
		//Reseller
		RS101("Not A Valid RESELLER"),
		RS102("API Not Supported for Existing User"),
		
		//JWT (JSON Web Token)
		JWT101("Invalid JWT"),
		JWT102("Unsupported JWT"),
		JWT103("Invalid time stamp"),
		JWT104("Invalid Issue time"),
		JWT105("Expired JWT"),
		JWT106("Invalid Key to sign/verify token"),
		JWT107("claim type not supported"),
		JWT108("Invalid Signature"),
		JWT109("Subject Claim not present"),
		JWT110("Issuer Claim not present"),
		JWT111("Audience Claim not present"),
		JWT112("Invalid Audience present"),
		JWT113("Request came too early"),
		JWT114("Invalid JKU claim"),
		JWT115("No kid specified"),
		JWT116("UnSupported JWT Encryption"),
		JWT117("Invalid Algorithm"),

		DCM100("Invalid client Id scopes"),
		DCM101("Invalid client Id"),
		DCM102("Invalid client Id property"),
		DCM103("Invalid Ip data"),
		DCM104("Invalid import data"),
		DCM105("Invalid request data"),
		DCM106("Invalid source complete data"),
		DCM107("Invalid source revert data"),
		DCM108("Org/User isn't migrated at all"),
		DCM109("Source cleanUp migration abort"),
		DCM110("Destination complete migration abort"),
		DCM111("Destination revert migration abort"),
                DCM112("PDF conversion failed"),
                DCM113("Invalid Audit Info response"),
		DCM115("Resource restricted for DC migrated account"),
		
		//MDM Exception
		MDM001("Only device access"),
		MDM002("Unauthorized Device"),
		MDM003("Untrusted Device"),
		MDM004("Device Blocked"),
		MDM005("Device temporarily blocked"),
		MDM006("Device security score below the required score"),

		//MyZohoPassPhrase
		MYZ101("Passphrase is not configured"),
		MYZ102("Invalid passphrase"),
		MYZ103("Passphrase already configured"),
		CWL001("Client is RESTRICTED"),

		IAP001("Audit Limit - Locked"),
		
		//Account-Unified(AU)
		AU001("Resource not found"),
		AU002("Error while fetching data"),
		AU003("Exceeded Maximum limit of input data"),
		
		//RP -- Routing Policy
		RP001("Invalid Routing Policy Ids list"),
		RP002("Invalid Routing Policy Mode"),
		RP003("Routing Policy not exist"),
                RP004("Routing policy mapped with Conditional access"),
		RP005("Identity provider not allowed"),
		RP006("Sign-in mode not supported by the allowed clients"),

		//SA -- SAML auth
		SA001("Invalid SAML auth Ids list"),
		SA002("SAML auth mapped with Routing Policy"),
		
		//JA -- JWT auth
		JA001("Invalid JWT auth Ids list"),
		JA002("JWT auth mapped with Routing Policy"),

		//CAP -- Conditional access policy
		CAP001("Invalid Conditional Policy Ids list"),
		CAP002("Invalid Conditional Policy Order"),
		
		// WebAuth
        WEBAUTH001("Type mismatch"),
        WEBAUTH002("Challenge mismatch"),
        WEBAUTH003("Origin mismatch"),
        WEBAUTH004("Authenticator name already exists"),
        WEBAUTH005("Authenticator already exists"),
        WEBAUTH006("Incorrect RP id hash"),
        WEBAUTH007("Supported key not provided"),
        WEBAUTH008("Invalid transport"),
        WEBAUTH009("Error when parsing CBOR AttestationObject"),
        WEBAUTH010("Invalid device"),
        WEBAUTH011("User presence/user verification failed"),
		WEBAUTH012("Attestation format not supported"),
        
        // IAM PublicKey
        IPK001("Invalid public key"),
        
        // IAM Label
        INL001("Invalid label"),
		// App configuration
		APP101("Service name not available"),
		APP102("Custom CNAME domain not configured for the service"),
		// AppService
		APSER101("Invalid AppService"),
		APSER103("Forced invitation deletion not supported for the org type"),
		APSER104("Invalid Parent AppService"),
		APSER105("Only a parent AppService can be paused"),
		APSER106("AppService already in the requested state"),
		APSER107("Invalid AppService status"),
		APSER108("AppService member addition failed"),
		APSER111("Invalid relation type"),
		APSER112("AppService has child accounts"),
		APSER114("Invalid fiscal year start date"),
		APSER115("Invalid fiscal year start month"),
		APSER116("Invalid fiscal year display format"),
		APSER117("Invalid date separator"),
		APSER118("Invalid date format"),
		APSER119("Invalid name format"),
		APSER120("Invalid week start day"),
		// Transaction
		ATXN01("Transaction validation failed"),
		ATXN02("Suspending current transaction failed"),
		ATXN03("Resuming old transaction failed"),
		ATXN04("Beginning transaction failed"),
		ATXN05("Committing transaction failed"),
		// Payload encryption
		ENC101("Encryption key expired"),
		ENC102("Payload decryption failed"),
		// Geo location
		GEO100("Location not allowed"),
		GEO102("Location type mismatch"),
		GEO103("Invalid state for the country"),
		GEO104("At least one geo fence is required"),
		GEO105("Geo restriction disabled by Org policy"),
		GEO106("No such geo location"),
		// Invitation
		INV001("Invalid invitation"),
		// LDAP
		LDAP001("Invalid LDAP client name"),
		LDAP002("Invalid LDAP client ID"),
		LDAP003("LDAP client already exists"),
		LDAP004("Invalid LDAP bind user"),
		LDAP005("No permission allowed for the LDAP bind user"),
		LDAP006("Invalid distinguished name"),
		// Mobile
		MOB502("No other mobile number found"),
		MOB503("No other sign-in option for the user"),
		MOB505("Two factor mobile number cannot be changed here"),
		// MYC invitation
		MYC101("Email already exists"),
		MYC102("Re-invite limit exceeded"),
		MYC103("Reject limit exceeded"),
		MYC104("Re-invite not allowed yet"),
		// OAuth app access
		OAAC103("Client is not whitelisted"),
		// OAuth clone session
		OACS100("Session already verified"),
		OACS101("Invalid unique ID"),
		OACS102("Refresh token mismatch"),
		OACS103("Validity exceeds the maximum allowed"),
		OACS104("Mobile client ID is required"),
		// OAuth API key
		OAK100("API key expired"),
		OAK101("Invalid API key description"),
		// Org user screen name
		OU101("Invalid old screen name"),
		OU102("Invalid new screen name"),
		OU103("Global screen name cannot be changed here"),
		OU104("Screen name already exists"),
		OU105("Org contact user cannot be removed"),
		// Password hashing
		PW101("Password hashing failed"),
		PW102("Unsupported password hash algorithm"),
		PW103("Invalid password"),
		// Proto web token
		PWT101("Invalid token"),
		PWT102("Invalid header index"),
		PWT103("Invalid payload"),
		PWT104("Invalid signature"),
		PWT105("Token handler not initialized"),
		// Radius
		RADIUS001("No such radius client"),
		RADIUS003("Invalid SSID"),
		RADIUS004("Invalid password"),
		RADIUS005("Invalid radius client ID"),
		RADIUS006("Invalid IP address list"),
		RADIUS007("Invalid SSID name"),
		RADIUS008("Invalid radius policy ID"),
		RADIUS009("IP address already registered"),
		RADIUS010("Shared secret too short"),
		RADIUS011("Invalid EAP protocol"),
		RADIUS012("TFA not enabled for the user"),
		RADIUS013("Radius client already exists"),
		RADIUS014("SSID already exists"),
		RADIUS015("Radius policy already exists"),
		RADIUS016("Invalid radius policy name"),
		RADIUS017("Invalid radius client name"),
		RADIUS018("Password sign-in not allowed"),
		RADIUS019("Invalid calling station ID"),
		RADIUS020("No allowed MFA mode"),
		RADIUS021("Invalid SSID ID"),
		RADIUS022("Reply attribute not allowed"),
		RADIUS023("Invalid called station ID"),
		RADIUS024("OneAuth MFA not allowed"),
		RADIUS025("Certificate validation failed"),
		RADIUS026("Invalid user certificate"),
		RADIUS028("Password or certificate is required"),
		// Scheduler token
		SCT001("Invalid scheduler ticket"),
		// Service provider users
		SP101("Invalid user"),
		// Services domain integration
		SZ01("Email not in the services domain"),
		SZ02("Current user is not the services admin"),
		SZ03("Invalid org type"),
		// Temp access
		TEMP101("Temp access not enabled"),
		TEMP102("Operation not allowed for temp user"),
		TEMP103("User not allowed as temp user"),
		TEMP104("Temp member already exists"),
		TEMP105("No temp member found"),
		TEMP106("User is already the temp member"),
		TEMP107("Invalid temp access expiry"),
		TEMP108("Parent temp access not found"),
		TEMP109("Expiry beyond parent temp access"),
		// Time range
		TM001("Invalid time range"),
		// Unified group
		UG101("No such group"),
		UG102("Group is locked"),
		UG104("Group is inactive"),
		UG105("Invalid group name"),
		UG106("Invalid group status"),
		UG107("Invalid subgroup list"),
		UG109("Group description too long"),
		UG112("Group name too long"),
		UG113("Invalid comparator"),
		UG114("Invalid photo"),
		UG115("External members removal failed"),
		UG116("User is already a member of a department"),
		UG117("Group not present"),
		UG119("Photo deletion failed"),
		UG120("Department cannot be a subgroup of other group types"),
		UG121("Parent group is private"),
		UG122("Subgroup is public"),
		UG123("Group type mismatch"),
		UG124("Group hierarchy limit exceeded"),
		UG131("Groups belong to different accounts"),
		UG132("Subgroups limit exceeded"),
		UG133("Parent groups limit exceeded"),
		UG134("User already belongs to another department"),
		UG135("Cyclic group dependency not allowed"),
		UG136("Announcement only group cannot have subgroups"),
		UG137("Regulated group cannot have subgroups"),
		UG139("Parent group is private"),
		UG140("Parent group is not a department"),
		UG141("Department cannot be public"),
		UG144("Group is not a department"),
		UG145("Group has department or regulated subgroups"),
		UG146("Group is not an IAM group"),
		UG148("Group is not a department"),
		// Unified group access
		UGACL02("Invalid group or account"),
		UGACL03("Group role not allowed"),
		UGACL04("Group member is inactive"),
		// Unified group member
		UGM101("Group member is inactive"),
		UGM102("Operation not allowed for super admin"),
		UGM103("User belongs to different account"),
		UGM104("Invalid user"),
		UGM107("User is not active"),
		UGM108("No such group member"),
		UGM109("Invalid member role"),
		UGM110("Group cannot be added as member"),
		UGM111("External user can be added only as viewer"),
		UGM113("Operation not allowed for external user"),
		UGM115("Invalid member status"),
		UGM116("Super admin role cannot be given here"),
		UGM117("User is already the super admin"),
		UGM118("Invalid group member status"),
		UGM119("Smart group does not allow manual members"),
		UGM120("Invalid department head"),
		UGM121("Department head belongs to different account"),
		UGM122("Department head is not active"),
		UGM123("External user not allowed"),
		UGM124("Removing member from subgroups failed"),
		UGM125("Super admin role not allowed"),
		UGM126("Invalid member status"),
		// Unified group policy
		UGPLCY1("Default policy cannot be changed"),
		UGPLCY2("Invalid group policy"),
		UGPLCY3("Group policy already exists"),
		UGPLCY4("No such group policy"),
		UGPLCY5("Invalid group policy value"),
		UGPLCY6("Policy allowed only for smart group"),
		UGPLCY7("Invalid role for group policy"),
		// Unified group property
		UGPR101("Invalid group property"),
		UGPR102("Reserved group property name"),
		UGPR103("Group property name too long"),
		UGPR104("Group property value too long"),
		// Unified group realm
		UGRLM101("Group realm is inactive"),
		UGRLM102("Invalid group realm policy value"),
		UGRLM103("No such group realm"),
		UGRLM104("Invalid group realm name"),
		// Unified group role
		UGROLE102("Role higher than current user's role not allowed"),
		// Smart group
		UGSG101("Smart group is locked"),
		UGSG102("Smart group already enabled"),
		UGSG103("Smart formula is required"),
		UGSG104("Invalid smart formula role"),
		UGSG105("Not a smart group"),
		UGSG106("Invalid smart formula name"),
		UGSG107("Smart group should have at least one formula"),
		UGSG108("Invalid smart formula value"),
		UGSG109("Comparator not supported for the field"),
		UGSG110("Comparator allows only one value"),
		UGSG111("Comparator needs two values"),
		UGSG112("Invalid smart formula value"),
		UGSG113("Operation not allowed for smartly added member"),
		UGSG114("Group member addition failed"),
		UGSG115("Smart group creation failed"),
		UGSG117("No such smart formula"),
		UGSG118("Operation not allowed for smartly added member"),
		UGSG119("Smart formula conversion failed"),
		UGSG121("Invalid smart formula operator"),
		UGSG122("Smart formulae limit exceeded"),
		UGSG123("Manual members not allowed in smart group"),
		UGSG124("Smart formula name too long"),
		UGSG125("Smart formula is empty"),
		UGSG126("Invalid smart formula change type"),
		UGSG127("Invalid smart formula ID"),
		UGSG128("Invalid smart formula ID"),
		UGSG129("No smart formula found"),
		UGSG130("Not a smart IAM group"),
		UGSG131("Smart formula components limit exceeded"),
		UGSG132("Invalid smart formula change type"),
		UGSG133("No such designation"),
		UGSG134("No such department"),
		UGSG135("No such location"),
		UGSG136("Invalid smart formula value"),
		UGSG137("Smart formula criteria creation failed"),
		UGSG138("Invalid params"),
		UGSG139("Operation not allowed for smart group"),
		UGSG140("Manual members realm not found"),
		// Unified group service sync
		UGSSYNC101("Service sync is disabled for the group"),
		UGSSYNC102("Invalid service resource ID"),
		UGSSYNC103("Invalid service resource type"),
		UGSSYNC104("Sync with the same service not allowed"),
		// Web session
		WSA1("Invalid web session request"),
		// Org creation
		ZOC01("SAML configuration missing"),
		/**
		 * The semicolon ends the constant list. New constants must go before it, separated by
		 * commas, and must not reuse an existing name, or the enum will not compile.
		 */
		ZOC02("Invalid org creation configuration");
        
        /**
         * Set once by the constructor and returned by getDescription. The string constructors use
         * it for errorDesc only when the parent holds a code object.
         */
        private String description;
        /**
         * -1 is the sentinel for "no status". hasHttpResponseCode tests exactly that value, so a
         * real status must never be -1.
         */
        private int httpResponseCode;
        /**
         * Most constants use this form, which delegates with the sentinel status.
         */
        IAMErrorCode(String description)
        {
        	// Chaining to the two-argument constructor keeps field assignment in one place.
        	this(description, -1);
        }

        /**
         * Only the A-group constants call this directly with a real status.
         */
        IAMErrorCode(String description, int httpResponseCode)
        {
            this.description = description;
            this.httpResponseCode = httpResponseCode;
        }

        /**
         * Returns the constant's declared name, for example "U101" or "CACHE_NOT_INITED". Passing
         * that string back to getErrorCode(String) yields the same constant, so names round-trip.
         */
        public String getErrorCode()
        {
            return this.name();
        }

        /**
         * Implements the ErrorCode contract with the text given at declaration. Several constants
         * share the same text.
         */
        @Override
        public String getDescription()
        {
            return this.description;
        }
        
        /**
         * Returns -1 for every constant outside the A group. Check hasHttpResponseCode before
         * using the value as a status.
         */
        public int getHttpResponseCode()
        {
        	return this.httpResponseCode;
        }
        
        public boolean hasHttpResponseCode()
        {
        	// Example: A103 stores 403, so this returns true. U101 stores -1, so this returns
        	// false.
        	return httpResponseCode != -1;
        }

        /**
         * Maps a code string to its constant and returns null on any failure. Every string-based
         * IAMException constructor relies on it.
         */
        public static IAMErrorCode getErrorCode(String errorCode)
        {
            try
            {
               // valueOf matches the declared name exactly and case-sensitively. It throws
               // IllegalArgumentException for an unknown name and NullPointerException for null,
               // and the catch below handles both.
               return IAMErrorCode.valueOf(errorCode);
            }
            catch(Exception e)
            {
            	// Logging at FINE keeps failed lookups out of the output under java.util.logging's
            	// default INFO threshold. The stack trace is still kept for finer logging.
            	LOGGER.log(Level.FINE,"Invalid/No Such Error Code",e);
            }
            // Reached only when valueOf threw. A null result makes the constructors hand null to
            // the parent.
            return null;
        }
	}

	/**
	 * The code object must not be null: at the latest, errorCode.getErrorCode() after super would
	 * throw NullPointerException. Name and description both come from the constant, so
	 * getErrorCode and getErrorDescription always match an enum entry.
	 */
	public IAMException(IAMErrorCode errorCode)
	{
		// The parent receives only the code object here. Any error message it reports then comes
		// from its own handling of that object.
		super(errorCode);
		// Using the constant's name keeps errorCode in step with the object held by the parent.
		this.errorCode = errorCode.getErrorCode();
		this.errorDesc = errorCode.getDescription();
	}

	/**
	 * The parent receives the description unchanged. The stored errorDesc has its colons turned
	 * into hyphens, and a null description falls back to the constant's text.
	 */
	public IAMException(IAMErrorCode errorCode, String errorDesc)
	{
		// The raw errorDesc is passed up, so any colons it contains reach the parent as written.
		// getMessage still replaces them when it uses the parent's error message.
		super(errorCode, errorDesc);
		this.errorCode = errorCode.getErrorCode();
		// Example: "bad:value" is stored as "bad-value". A null description is stored as the
		// constant's description, such as "No such User" for U101.
		this.errorDesc = errorDesc!=null?errorDesc.replaceAll(":", "-"):errorCode.getDescription();
	}

	/**
	 * Also records a resource name in the parent. A null description falls back to the constant's
	 * text, but colons are kept here, unlike in the two-argument enum constructor.
	 */
	public IAMException(String resourceName, IAMErrorCode errorCode, String errorDesc)
	{
		super(resourceName, errorCode, errorDesc);
		this.errorCode = errorCode.getErrorCode();
		// Since colons survive in this form, a getMessage that falls back to errorDesc can contain
		// extra colon-separated pieces.
		this.errorDesc = errorDesc!=null?errorDesc:errorCode.getDescription();
	}
	
	/**
	 * Same as the three-argument form, plus info, which adds the fourth segment of getMessage.
	 */
	public IAMException(String resourceName, IAMErrorCode errorCode, String errorDesc,String info)
	{
		super(resourceName, errorCode, errorDesc);
		this.errorCode = errorCode.getErrorCode();
		this.errorDesc = errorDesc != null ? errorDesc : errorCode.getDescription();
		this.info = info;
	}

	/**
	 * Wraps a cause. The parent records it before errorDesc is derived, so the description comes
	 * from the parent's state rather than from an argument.
	 */
	public IAMException(IAMErrorCode errorCode, Throwable e)
	{
		super(errorCode, e);
		this.errorCode = errorCode.getErrorCode();
		// getErrorMessage is inherited and is read here after super has stored the code and the
		// cause. Its colons become hyphens, just as in getMessage.
		this.errorDesc = (getErrorMessage().replaceAll(":", "-"));
	}

	/**
	 * The covariant return type lets callers get an IAMErrorCode without a cast. The cast inside
	 * holds for instances built here, because every constructor passes either an IAMErrorCode or
	 * null to the parent.
	 */
	@Override
	public IAMErrorCode getErrorCodeObj() 
	{
		// When IAMUtil.isValid rejects the stored code object, callers get Z101 instead. A lookup
		// failure from a string constructor therefore shows up as a general error, while
		// getErrorCode still returns the raw name.
		return IAMUtil.isValid(super.getErrorCodeObj()) ? (IAMErrorCode)super.getErrorCodeObj() : IAMErrorCode.Z101;
	}

	/**
	 * Whether the error names the columns that caused it.
	 */
	public boolean hasErrorColumns()
	{
		// True when the inherited getErrorColumns collection has at least one entry.
		return !getErrorColumns().isEmpty();
	}
}
