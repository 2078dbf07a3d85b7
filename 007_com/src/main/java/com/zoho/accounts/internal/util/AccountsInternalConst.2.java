package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.templateengine.OrgRefI18NDirectiveModel;
import com.zoho.resource.ResourceException;
import com.zoho.resource.util.ThreadLocalObjects;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This logger is shared by every nested type in this interface.
 */
public interface AccountsInternalConst {

	public static final Logger LOGGER = Logger.getLogger(AccountsInternalConst.class.getName());

	public enum MobileSMSUseCase {
		signup(0, "su"), 
		signup_resend(1, "su", signup), 
		blockunconfirmed(2, "bu"),
		blockunconfirmed_resend(3, "bu", blockunconfirmed), 
		blockunconfirmed_update(4, "bu"),
		tfa_verify(5, "tfav"), 
		tfa_verify_resend_sms(6,"tfav",tfa_verify),
		tfa_verify_resend_call(7, "tfav", tfa_verify), 
		tfa_setup(8, "tfas"), 
		tfa_setup_resend(9,"tfas", tfa_setup),
		tfa_setup_call(10, "tfas"),
		tfa_setup_resend_call(11, "tfas",tfa_setup_call), 
		add_recovery_mobile(14, "arm"),
		add_recovery_mobile_resend(15, "arm",add_recovery_mobile),
		userapi_send_code(16, "uam"),
		signup_update(19, "su"), 
		add_login_mobile(20, "alm"),
		signin(21, "si"),
		custom_message(22,"cm"),
		fp(23,"fp"),
		fp_resend(24,"fp",fp),
		signin_resend(25, "si", signin),
		add_login_mobile_resend(26, "alm", add_login_mobile),
		close_account(27, "ca"),
		close_account_resend(28, "ca", close_account),
		verify_mobile(29, "vm"),
		mfa_signin(30, "ms"),
		mfa_signin_resend(31, "ms", mfa_signin),
		relogin(32,"rl"),
		relogin_resend(33,"rl",relogin),
		
		invite_portal_user(34,"p_inv","IAM.PORTAL.INVITE.USER.MSG"),
		update_portal_user_mobile(35,"p_upd","IAM.PORTAL.UPDATE.USER.MOBILE.MSG"),
		
		resetip(36,"rip"),
		resetip_resend(37,"rip",resetip),
		
		password_expiry(38,"pe","IAM.PASSWORD.EXPIRY.MSG"),
		signin_failer(39,"sf","IAM.SIGNIN.FAILER.MSG"),
		invite_user(40,"inv"),
		
		notify_mobile_add(41,"nma","IAM.NOTIFY.MOBILE.ADD"),
		notify_mobile_delete(42,"nmd","IAM.NOTIFY.MOBILE.DELETE"),
		
		notify_user_expiry(43,"nue","IAM.NOTIFY.USER.EXPIRY"),
		notify_password_delete(44,"npd","IAM.NOTIFY.PASSWORD.DELETE");

		/**
		 * The codes have gaps (12, 13, 17 and 18 are unused), so look-ups go by name or by
		 * explicit comparison and never by ordinal.
		 */
		private int value = 0;
		/**
		 * Every constant built without its own key sends this general verification message.
		 */
		private String i18NKey = "IAM.ZOHO.GENERAL.VERIFY.MSG";
		private String prefix;
		private MobileSMSUseCase parentUseCase = null;

		private MobileSMSUseCase(int val) {
			this.value = val;
		}
		
		private MobileSMSUseCase(int val, String prefix){
			this.value = val;
			this.prefix = prefix;
		}
		
		private MobileSMSUseCase(int val, String prefix, String i18NKey){
			this(val,prefix);
			this.i18NKey = i18NKey;
		}

		private MobileSMSUseCase(int val, String prefix , MobileSMSUseCase parentUseCase){  // for parent usecase 
			this(val,prefix);
			this.parentUseCase = parentUseCase;
		}

		public int getIntValue() 
		{
			return this.value;
		}
		
		public String getPrefix() {
			return this.prefix;
		}
		
		public MobileSMSUseCase getParentUseCase(){
			// Resend variants report the use case they resend, and every other constant reports
			// itself. For example, signup_resend gives signup, and signup gives signup.
			// tfa_setup_resend_call gives tfa_setup_call, not tfa_setup.
			return this.parentUseCase != null ? this.parentUseCase : this;
		}
		
		@Deprecated
		public boolean isCallOperation(){
			return (this.value == tfa_setup_call.getIntValue() || this.value == tfa_setup_resend_call.getIntValue() || this.value == tfa_verify_resend_call.getIntValue());
		}
		
		/**
		 * Membership is an explicit list. A new *_resend constant counts as a resend only once it
		 * is added here. The *_update constants are not resends.
		 */
		public boolean isResendOperation(){
			return (this.value == tfa_setup_resend.getIntValue() || this.value == tfa_setup_resend_call.getIntValue() || this.value == tfa_verify_resend_call.getIntValue() || this.value == signup_resend.getIntValue() 
					|| this.value == blockunconfirmed_resend.getIntValue() || this.value == fp_resend.getIntValue() || this.value == add_recovery_mobile_resend.getIntValue() 
					|| this.value == signin_resend.getIntValue() || this.value == add_login_mobile_resend.getIntValue()
					|| this.value == tfa_verify_resend_sms.getIntValue() || this.value == close_account_resend.getIntValue() || this.value == mfa_signin_resend.getIntValue()
					|| this.value == relogin_resend.getIntValue() || this.value == resetip_resend.getIntValue());
		}
		
		/**
		 * Call variants of TFA setup count as setup as well. Verify, sign-in and notify cases do
		 * not.
		 */
		public boolean isSetupOperation(){
			return (this.value == signup.getIntValue() || this.value == signup_resend.getIntValue() || this.value == add_recovery_mobile.getIntValue()
						
					|| this.value == add_recovery_mobile_resend.getIntValue() || this.value == tfa_setup.getIntValue() || this.value == tfa_setup_resend.getIntValue() 
					|| this.value == add_login_mobile.getIntValue() || this.value == add_login_mobile_resend.getIntValue() || this.value == blockunconfirmed.getIntValue()
					|| this.value == blockunconfirmed_resend.getIntValue() || this.value == tfa_setup_call.getIntValue() || this.value == tfa_setup_resend_call.getIntValue());
		}
		
		public boolean isMobileScreenNameSetupCase(){
			return (this.value == add_login_mobile.getIntValue() || this.value == add_login_mobile_resend.getIntValue());
		}
		
		public String getMessage(Locale local,String validitydatetime)
		{
			User user = IAMUtil.getCurrentUser();
			if (user == null) {
				user = (User)ThreadLocalObjects.getThreadLocal("user");
			}
			// The first message argument is always the literal rebrand placeholder and the second
			// is the validity text. When no current user is set, the user stored on the thread is
			// used instead.
			return this.getMessageByUser(user,local,"$REBRAND_PARTNER_NAME",validitydatetime);
		}

		/**
		 * The locale is chosen from the argument first, then the user's locale, then "en". A null
		 * user with a null locale therefore gets English.
		 */
		public String getMessageByUser(User user,Locale local,String... params)
		{
			if (local == null){
				if (user != null) {
					local = user.getUserLocale();
				}
				else {
					local = new Locale("en");
				}
			}
			// The org-specific template is tried only when this flag is on. Any exception there is
			// logged, and the default I18N message below is returned instead.
			if((Boolean)AccountsConfiguration.getConfigurationTyped("enable.custom.sms.template",false)){
				try
				{
					OrgRefI18NDirectiveModel i18nDirectiveModel = OrgRefI18NDirectiveModel.getInstance(user);
					return i18nDirectiveModel.getOrgI18NValue(local,this.i18NKey,params);
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while fetching custom sms ",e);
				}
			}
			// The locale string is first narrowed to one that SMS supports, so the message may
			// come back in a different language from the one asked for.
			return I18NUtil.getMessage(SMSUtil.getSMSSupportedLocale(local.toString()), this.i18NKey, params);
		}


		/**
		 * The match ignores case. A null or unknown name returns null, so callers must check the
		 * result.
		 */
		public static MobileSMSUseCase getMobileSMSUseCase(String smstype) {
			for (MobileSMSUseCase mst : MobileSMSUseCase.values()) {
				if (mst.name().equalsIgnoreCase(smstype)) {
					return mst;
				}
			}
			return null;
		}

		/**
		 * The key is built from the lowercased constant name; for example, signup_resend reads
		 * "providerfor.signup_resend". The provider defaults to "mts". A configured value that is
		 * not an exact provider constant name makes valueOf throw IllegalArgumentException.
		 */
		public SMSUtil.SMSProviders getProvider() {
			return SMSUtil.SMSProviders.valueOf(
					AccountsConfiguration.getConfiguration(new StringBuilder().append("providerfor.").append(this.name().toLowerCase()).toString(), "mts"));
		}

	}

	public enum MFAPreferenceTables{
		usermobile(AccountsConstants.MFAPreference.SMS,Accounts.RESOURCE.USERMOBILE.table()),
		usersecretkey(AccountsConstants.MFAPreference.TOTP,Accounts.RESOURCE.USERSECRETKEY.table()),
		recoverycode(AccountsConstants.MFAPreference.RECOVERY_CODE,Accounts.RESOURCE.RECOVERYCODE.table()),
		oneauthpreference(AccountsConstants.MFAPreference.PASS_PHRASE,Accounts.RESOURCE.ONEAUTHPREFERENCE.table());

		private AccountsConstants.MFAPreference mfa;
		private String tableName;

		private MFAPreferenceTables(AccountsConstants.MFAPreference mfa,String tableName){
			this.mfa=mfa;
			this.tableName=tableName;
		}

		/**
		 * A value that is invalid or unmatched returns null. Table names are compared ignoring
		 * case.
		 */
		public static MFAPreferenceTables valueOfTableName(String value){
			if(IAMUtil.isValid(value)){
				for(MFAPreferenceTables mfaTable : MFAPreferenceTables.values()){
					if(mfaTable.getMFAPreferenceTableName().equalsIgnoreCase(value)){
						return mfaTable;
					}
				}
			}
			return null;
		}

		public AccountsConstants.MFAPreference getMFAPreference() {
			return mfa;
		}

		public String getMFAPreferenceTableName(){
			return tableName;
		}
	}

	public enum DeviceAuthMode {
		recovery(0,true),
		mfa(1),
		passwordless(2),
		dcmigrated(3),
		recovery_dcmigrated(4,true);

		private int value = 0;
		private boolean isRecovery = false;

		private DeviceAuthMode(int val) {
			this(val,false);
		}

		private DeviceAuthMode(int val,boolean isRecovery) {
			this.value = val;
			this.isRecovery = isRecovery;
		}

		public int getIntValue() {
			return this.value;
		}
		public boolean isRecovery(){
			return this.isRecovery;
		}

		/**
		 * An unknown number returns null rather than a default.
		 */
		public static DeviceAuthMode getDeviceAuthMode(int modeNum) {
			for (DeviceAuthMode mode : DeviceAuthMode.values()) {
				if (modeNum == mode.getIntValue()) {
					return mode;
				}
			}
			return null;
		}
	}

	public enum BioType {
		NoBIO(0),
		TouchID(1),
		FaceID(2);

		private int value = 0;

		private BioType(int val) {
			this.value = val;
		}

		public int getIntValue() {
			return this.value;
		}

		/**
		 * Any value other than 0, including negative or unlisted ones, maps to "bio". For example,
		 * 3 gives "bio" even though isBio(3) is false.
		 */
		public static String getBioType(int biotype){
			if(biotype == 0){
				return "nobio";
			}
			else{
				return "bio";
			}
		}

		public static boolean isBio(int bioType){
			return (bioType == 1 || bioType == 2);
		}

		/**
		 * Only a move away from NoBIO counts. For example, 0 to 2 is true, while 1 to 2 and 2 to 0
		 * are false.
		 */
		public static boolean isUpgrade(int currentType,int newType){
			return currentType == NoBIO.getIntValue() && newType > NoBIO.getIntValue();
		}
	}


	public enum DevicePrefOption {
		push(0), scanqr(1), totp(2);

		private int value = 0;

		private DevicePrefOption(int val) {
			this.value = val;
		}

		public int getValue() {
			return value;
		}
		/**
		 * This overloads the enum's valueOf(String) with an int version. Unknown values fall back
		 * to push instead of null.
		 */
		public static DevicePrefOption valueOf(int val) {
			for (DevicePrefOption mode : DevicePrefOption.values()) {
				if (val == mode.getValue()) {
					return mode;
				}
			}
			return push;
		}
	}
	public enum DevicePushStatus{
		PENDING(0,IAMStatusCode.StatusCode.DEVICE_PUSH_PENDING),
		ACCEPTED(1,IAMStatusCode.StatusCode.DEVICE_PUSH_VERIFIED),
		REJECTED(2,IAMStatusCode.StatusCode.DEVICE_PUSH_REJECTED),
		WRONG_CLICK(3,IAMStatusCode.StatusCode.DEVICE_PUSH_WRONG_CLICK);

		private int status;
		private IAMStatusCode.StatusCode statusCode;

		private DevicePushStatus(int status,IAMStatusCode.StatusCode statusCode){
			this.status=status;
			this.statusCode = statusCode;
		}

		public int getStatus(){
			return this.status;
		}

		public IAMStatusCode.StatusCode getStatusCode(){
			return this.statusCode;
		}
	}

	public enum SmartSigninStatus {
		/**
		 * Only this status has no status code, so callers must allow for null from getStatusCode.
		 */
		SMARTSIGNIN_ALLOWED(0,null),
		NOT_ALLOWED_FOR_MFA_ENFORCED_ORG(1,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED),
		RECOVERY_DEVICE_NOT_ALLOWED_FOR_MFA_ENABLED_USER(2,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED),
		RESTRICT_SIGNIN(3,IAMStatusCode.StatusCode.RESTRICT_SIGNIN_ENABLED),
		ONEAUTH_SIGNIN_BLOCKED(4,IAMStatusCode.StatusCode.SMARTSIGNIN_NOT_ALLOWED);

		private int status;
		private IAMStatusCode.StatusCode statusCode;

		private SmartSigninStatus(int status,IAMStatusCode.StatusCode statusCode){
			this.status=status;
			this.statusCode = statusCode;
		}

		public int getStatus(){
			return this.status;
		}

		public IAMStatusCode.StatusCode getStatusCode(){
			return this.statusCode;
		}

		/**
		 * Negative or unknown values resolve to SMARTSIGNIN_ALLOWED, not null.
		 */
		public static SmartSigninStatus getInstance(int status){
			if(status >= 0){
				for(SmartSigninStatus st : values()){
					if(st.getStatus() == status){
						return st;
					}
				}
			}
			return SMARTSIGNIN_ALLOWED;
		}
	}

	public enum QRType{
		SMART_SIGNIN(0),TV_APP(1), REV_SIGNIN(2);

		private int type;

		private QRType(int type){
			this.type=type;
		}

		public int getType(){
			return this.type;
		}
		public static QRType getQRType(int type){
			// Negative types return null without scanning.
			if(type > -1){
				for(QRType qrType: QRType.values()){
					if(qrType.getType() == type){
						return qrType;
					}
				}
			}
			return null;
		}
	}
	
	public enum SigninApproveType{
		SSOKIT_DEVICE_APPROVE(1), SSOKIT_DEVICE_CONSENT(2);

		private int type;

		private SigninApproveType(int type){
			this.type=type;
		}

		public int getType(){
			return this.type;
		}
		public static SigninApproveType getApproveType(int type){
			// Types start at 1, so 0 and negatives return null.
			if(type > 0){
				for(SigninApproveType resourceType: SigninApproveType.values()){
					if(resourceType.getType() == type){
						return resourceType;
					}
				}
			}
			return null;
		}
	}

	public enum SigninPreference {

		password(0,AccountsConstants.AuthModes.password),
		device(1,AccountsConstants.AuthModes.mzadevice);

		private int value = 0;
		private AccountsConstants.AuthModes authMode;

		private SigninPreference(int val,AccountsConstants.AuthModes authMode) {
			this.value = val;
			this.authMode = authMode;
		}

		public int getIntValue() {
			return this.value;
		}

		public AccountsConstants.AuthModes getAuthMode() {
			return this.authMode;
		}

		/**
		 * An unknown value returns null.
		 */
		public static SigninPreference valueOf(int value) {
			SigninPreference[] prefs = SigninPreference.values();
			for (SigninPreference pref : prefs) {
				if (pref.getIntValue() == value) {
					return pref;
				}
			}
			return null;
		}
	}

	/**
	 * Numeric steps of a registration, with COMPLETED as 0 and the in-progress stages numbered
	 * after it.
	 */
	public class RegistrationAuditStatus {

		public static final int COMPLETED = 0;
		public static final int INVOKED = 1;
		public static final int USERNAME_AVAIL_CHECKED = 2;
		public static final int FORM_SUBMITTED = 3;  
		public static final int REDIRECTED_TO_IDP = 4;
	}

	public enum SigninIdentifierType{
		USERNAME(1),MOBILESCREENNAME(2),EMAILID(3);

		private int type;

		private SigninIdentifierType(int type){
			this.type=type;
		}

		public int getType(){
			return type;
		}
		public static SigninIdentifierType valueOf(int typeVal){
			SigninIdentifierType[] values = SigninIdentifierType.values();
			for(SigninIdentifierType type : values){
				if(type.getType() == typeVal){
					return type;
				}
			}
			return null;
		}
		/**
		 * Only email identifiers can be primary. Mobile numbers and usernames return false without
		 * a lookup, and emails are compared ignoring case.
		 */
		public static boolean isPrimary(String identifier,String zuidStr) throws ResourceException{
			SigninIdentifierType identifierType = findIdententifierType(identifier);
			if(identifierType == EMAILID){
				return identifier.equalsIgnoreCase((com.adventnet.iam.internal.Util.USERAPI.getPrimaryEmail(zuidStr).getEmailId()));
			}
			return false;
		}
		
		/**
		 * The email check comes first. Anything that is neither an email nor a mobile number,
		 * including malformed input, is treated as USERNAME.
		 */
		public static SigninIdentifierType findIdententifierType(String identifier){
			if (IAMUtil.isValidEmailId(identifier)) {
				return EMAILID;
			}
			else if (IAMUtil.isValidIAMMobileFormat(identifier)) {
				return MOBILESCREENNAME;
			}
			else {
				return USERNAME;
			}
		}
	}

	
	public enum SupportAnnouncement {
		SIGNIN, OAUTH;
	}
	
	public static enum AppAnnouncementGroup{
		ANNOUNCEMENT_TYPE,
		ANNOUNCEMENT_SUPPORT_TYPE,
		STATUS_UPDATE,
		MIGRATED_USER
		
	}
	
	public enum AppAnnouncementType {
		OPTIONAL(0,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		MANDATORY(1,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		ONETIMEANNOUNCEMENT(2,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		@Deprecated
		WMS(3,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		EVERY_TIME_MANDATORY(4,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		PREANNOUNCEMENT(5,AppAnnouncementGroup.ANNOUNCEMENT_TYPE),
		ZOHO(11,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		ZOHOANDPORTAL(12,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		PORTAL(13,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		OAUTH(14,AppAnnouncementGroup.ANNOUNCEMENT_SUPPORT_TYPE),
		UPDATE_ANN_STATUS(21,AppAnnouncementGroup.STATUS_UPDATE),
		CLONED_USER(23,AppAnnouncementGroup.MIGRATED_USER);

		private int type;
		private AppAnnouncementGroup groupType;
		private static HashMap<AppAnnouncementGroup,ArrayList<AppAnnouncementType>> annTypeMap = null;
		private static AppAnnouncementType[] postAnnouncementOrder = null;
		private AppAnnouncementType(int value,AppAnnouncementGroup groupType) {
			this.type = value;
			this.groupType = groupType;
		}

		public int getType() {
			return type;
		}
		public AppAnnouncementGroup getGroupType(){
			return groupType;
		}

		public static AppAnnouncementType valueOf(int typeVal) {
			AppAnnouncementType[] values = AppAnnouncementType.values();
			for (AppAnnouncementType type : values) {
				if (type.getType() == typeVal) {
					return type;
				}
			}
			return null;
		}
		/**
		 * The array is built on the first call and the same instance is returned after that, so a
		 * change made by one caller is seen by later ones. PREANNOUNCEMENT and WMS are not part of
		 * this order.
		 */
		public static AppAnnouncementType[] postAnnouncementsInOrder(){
			if(postAnnouncementOrder == null){
				postAnnouncementOrder = new AppAnnouncementType[] {EVERY_TIME_MANDATORY,ONETIMEANNOUNCEMENT,MANDATORY,OPTIONAL};
			}
			return postAnnouncementOrder;
		}
		
		/**
		 * The map is filled once on the first call. Each group lists its types in declaration
		 * order, and the shared list is returned. A group with no members gives null.
		 */
		public static ArrayList<AppAnnouncementType> getAppAnnouncementGroup(AppAnnouncementGroup groupType){
			 if(annTypeMap == null){
				 annTypeMap = new HashMap<>(); 
				 for(AppAnnouncementType announcementType : AppAnnouncementType.values()){
					 ArrayList<AppAnnouncementType> list = annTypeMap.get(announcementType.getGroupType());
					 list = list == null ? new ArrayList<>() : list;
					 list.add(announcementType);
					 annTypeMap.put(announcementType.getGroupType(), list);
				 }
			}
			 return annTypeMap.getOrDefault(groupType, null);
		}

	}
	
	public enum AnnouncementSkipType{
		NONE(0),
		SKIP_ALL_MOBILE(1),
		SKIP_SSO_MOBILE(2);
		
		private int type;
		
		private AnnouncementSkipType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return this.type;
		}
		
	}
}
