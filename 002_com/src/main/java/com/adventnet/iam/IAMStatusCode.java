/*
 * Defines a fixed catalogue of account, sign-in and settings outcomes, each pairing a short code
 * string with a readable message and, for some, a numeric audit code. It also maps a handful of
 * IAMException error codes onto those outcomes. The flow starts at getStatus, which wraps an error
 * code in an exception and passes it to getStatusCode. That method switches on the error code and
 * returns a matching StatusCode or null, and getStatus then reads its audit code. getInstance goes
 * the other way, scanning the constants for an audit code. Every value is fixed when a constant is
 * built, so no call order is needed.
 */
package com.adventnet.iam;

/**
 * Declares no fields of its own: every member is static or a nested type, so callers never need an
 * instance to read a status, map an exception or ask for a CIAM code.
 */
public class IAMStatusCode 
{
	/**
	 * A three-way kind for an outcome. No StatusCode constant stores a StatusType, so a caller
	 * that needs both picks the type on its own, apart from the code it reports.
	 */
	public static enum StatusType
	{
		/**
		 * Declaration order fixes the ordinals at 0, 1 and 2, so reordering these values changes
		 * ordinal() and compareTo() results for any code that relies on them.
		 */
		SUCCESS,FAILURE,ERROR;
	}
	
	/**
	 * Each constant bundles three values: a code string, a message and an audit code that is -1
	 * when none was given. Code strings are not unique. "SES500" is both SESSION_NO_ACTIVE and
	 * ACTIVE_SESSION_DELETION_FAILED, and "CA200" is both CONNECTED_APPS_DELETION_SUCCESS and
	 * CLOSE_ACCOUNT_SUCCESS. Only the constant itself, or its name, tells such pairs apart, and
	 * this file offers no lookup by code string. Declaration order sets ordinal() and the order
	 * values() returns, which is the order getInstance scans.
	 */
	public static enum StatusCode
	{
		/**
		 * The first declared constant has ordinal 0. It is built without an audit code, so it
		 * holds -1, and getInstance(-1) returns it ahead of every other constant that also lacks
		 * one.
		 */
		OPERATION_SUCCESS("O200","Operation success"),
		ERROR_IN_PROCESS("ER500","Server Error Occurred"),
		
		/**
		 * Built with the two-argument constructor, so getAuditCode() returns -1. getInstance can
		 * never return it for a real audit code.
		 */
		ACCESS_DENIED("ACS101","Access Denied"),
		
		/**
		 * In this group the audit code equals the numeric part of the code string for IN101 to
		 * IN111, IN116, IN124 and IN126. For example, getInstance(103) returns INVALID_TOKEN and
		 * getInstance(108) returns HIP_REQUIRED. The other IN constants carry no audit code.
		 */
		INVALID_DIGEST("IN101","Invalid Digest",101),
		INVALID_PASSWORD("IN102","Invalid password",102),
		INVALID_TOKEN("IN103","Invalid Temp Token",103),
		INVALID_PORTAL_ID("IN104","Invalid portal ID",104),
		INVALID_VERIFICATION_CODE("IN105","Invalid Verification Code",105),
		INVALID_INPUT("IN106","Invalid input",106),
		INVALID_HIP("IN107","INVALID HIP",107),
		HIP_REQUIRED("IN108","HIP REQUIRED",108),
		INVALID_MODE("IN109","Invalid Mode",109),
		INVALID_SAML_CERTIFICATE("IN110","Invalid saml certificate",110),
		INVALID_ANSWER("IN111","Invalid answer",111),
		/**
		 * From here through IN115 the two-argument constructor is used, so each of these constants
		 * reports -1 from getAuditCode().
		 */
		INVALID_SECRET_KEY("IN112","Invalid Secretkey"),
		INVALID_MOBILE("IN113","Invalid Mobile Number"),
		/**
		 * getStatusCode maps error code U104 to this constant. Because it carries no audit code,
		 * getStatus of U104 returns -1, the same result as for an error code with no mapping at
		 * all.
		 */
		INVALID_EMAIL("IN114","Invalid Email"),
		INVALID_SESSION_ID("IN115","Invalid Session ID"),
		INVALID_AUTH_TOKEN("IN116","Invalid Auth Token", 116),
		INVALID_PREFERENCE("IN117","Invalid Preference"),
		INVALID_OPEN_ID("IN118","Invalid Open ID"),
		INVALID_GROUP_NAME("IN119","Invalid Group Name"),
		INVALID_GROUP("IN120","No group exists with the group ID"),
		INVALID_APP_NAME("IN121","Invalid App Name"),
		DIGEST_ALREADY_VALIDATED("IN122","Digest Already Validated"),
		DIGEST_EXPIRED("IN123","Digest Expired"),
		INVALID_BACKUPCODE("IN124","Invalid BackupCode", 124),
		INVALID_IP_ADDRESS("IN125","Invalid IP Address"),
		INVALID_PASS_PHRASE("IN126","Invalid Pass Phrase", 126),
		INVALID_SAML_METADATA("IN127","Invalid SAML Metadata"),
		INVALID_OTP_TYPE("IN128","Invalid OTP Type"),
		
		/**
		 * Only U401 to U406 carry audit codes, and they equal the numbers 401 to 406, so
		 * getInstance(404) returns USER_NOT_ALLOWED_IP. U200, U400, U407 and U408 report -1.
		 */
		USER_EXISTS("U200","User exists"),
		/**
		 * getStatusCode maps error code Z112 here, so getStatus of Z112 returns -1 because this
		 * constant has no audit code.
		 */
		USER_EXISTS_IN_ANOTHER_DC("U400","User exists in another DC"),
		USER_NOT_EXISTS("U401","User does not exists", 401),
		USER_NOT_ACTIVE("U402","User is not active", 402),
		USER_NOT_ACTIVE_IN_SERVICE("U403","User is not active in the service", 403),
		USER_NOT_ALLOWED_IP("U404","User/org has configured allowed IP, Allowed IP doesn't match", 404),
		USER_NOT_CONFIRMED("U405","User Account is not confirmed", 405),
		USER_MOBILE_NOT_EXISTS("U406","User Mobile does not exist", 406),
		USER_NOT_ALLOWED_FOR_MFA("U407","User not allowed for mfa"),
		USER_NOT_ALLOWED_FOR_DISABLE_MFA("U408","User not allowed for disable mfa"),
		
		/**
		 * Within the SI group the numbers fall into three ranges. Those in the 200s report plain
		 * success and those in the 300s report success followed by a redirection. Those in the
		 * 500s report a blocked sign-in, and only SI500 to SI505 carry audit codes, equal to their
		 * numbers 500 to 505.
		 */
		SIGIN_SUCCESS("SI200","Sign in success"),
		SIGNIN_OTP_SENT_SUCCESS("SI201","Signin OTP Sent"),
		SIGNIN_PUSH_SENT_SUCCESS("SI202","Push sent successfully"),
		SIGNIN_CHALLENGE_SENT_SUCCESS("SI203","Challenge sent successfully"),
		REAUTH_SUCCESS("SI204","ReAuth success"),
		QRCODE_GENERATED_SUCCESS("SI205","QRCode token generate successfully"),
		SIGNIN_SUCCESS_OAUTHORIZE("SI300","SignIn success with non zoho domain redirection"),
		SIGNIN_SUCCESS_AUTHORIZE("SI301","SignIn success with non trusted domain redirection"),
		POST_ANNOUCEMENT_REDIRECTION("SI302","SignIn success with post announcement redirection"),
		PRE_ANNOUCEMENT_REDIRECTION("SI303","SignIn success with pre announcement redirection"),
		REAUTH_SUCCESS_OAUTHORIZE("SI304","ReAuth success with non zoho domain redirection "),
		/**
		 * getInstance(500) returns this constant because no constant declared earlier carries 500.
		 */
		UNAUTHORIZED_ORG_NETWORK_ACCESS("SI500","Sign-in has been blocked by your network admin", 500),
		SIGNIN_THIRDPARTY_BLOCKED("SI501","Federated Sign-in has been blocked by Org admin", 501),
		SIGNIN_ZOHO_BLOCKED("SI502","Zoho Sign-in has been blocked", 502),
		DAILY_SIGNIN_LIMIT_REACHED("SI503", "User has reached maximum sign-in threshold for the day", 503),
		UNAUTHORIZED_PORTAL_ACCESS("SI504", "User is unauthorized for the portal", 504),
		SIGNIN_FAILURE_LIMIT_REACHED("SI505", "Sign-in failure limit reached", 505),
		SIGNIN_NON_ZOHO_CUSTOM_DOMAIN_BLOCKED("SI506", "Custom domain URL given is not pointing to any Zoho Services"),
		SIGNIN_NON_TRUSTED_DOMAIN_BLOCKED("SI507","Domain is not trusted by Zoho and User"),
		
		/**
		 * Of the P constants only OLD_PASSWORD_MATCHED carries an audit code, 201. The P5xx
		 * entries all report -1.
		 */
		PASSWORD_UPDATE_SUCCESS("P200", "Password updated successfully"),
		OLD_PASSWORD_MATCHED("P201", "Matched with old password", 201),
		
		PASSWORD_EXPIRED("P500", "User password has expired"),
		OTP_EXPIRED("P501", "OTP has expired"),
		PASSWORD_UPDATION_FAILED("P502", "Password updation failed"),
		/**
		 * Shares its message with PASSWORD_UPDATION_FAILED just above, so getMessage() alone
		 * cannot tell P502 from P503. getCode() returns the two different strings.
		 */
		OLD_PASSWORD_INCORRECT("P503", "Password updation failed"),
		PASSWORD_AGE_NOT_EXPIRED("P504", "Org restricted time gap between two password resets hasn't crossed yet for the user"),
		
		MFA_REDIRECTION("MFA300","SignIn MFA configured"),
		MFA_VERIFY_REDIRECTION("MFA302","Primary success with MFA verification redirection"),
		
		/**
		 * GI200 and GI201 are used again further down by GROUP_INVITATIONS_SENT_SUCCESS and
		 * GROUP_INVITE_ACCEPTED, with different messages. Comparing code strings therefore cannot
		 * separate those pairs.
		 */
		GROUPINVITATION_ACCEPT_SUCCESS("GI200", "Group Invitation Accepted"),
		GROUPINVITATION_REJECT_SUCCESS("GI201", "Group Invitation Rejected"),
		GROUPINVITATION_NO_SUCH_GROUP("GI100", "No such group"),
		GROUPINVITATION_CANNOT_JOIN_INACTIVE_GROUP("GI101", "Cannot join inactive group"),
		GROUPINVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC("GI102", "Account already exists in another Dc"),
		GROUPINVITATION_SESSION_EXISTS("GI103", "Session exists(Sign-out and continue)"),
		
		/**
		 * Carries audit code 1000, so getInstance(1000) returns this constant. The D group has no
		 * D104 entry, and only D100 and D105 carry audit codes.
		 */
		INVALID_DEVICE("D100", "Device is not valid",1000),
		DEVICE_PUSH_VERIFIED("D101", "Device authentication verified"),
		DEVICE_PUSH_PENDING("D102", "Device authentication pending"),
		DEVICE_PUSH_REJECTED("D103", "Device authentication rejected"),
		/**
		 * Carries audit code 1025, which RESTRICT_SIGNIN_ENABLED also carries. Because this
		 * constant is declared first, getInstance(1025) always returns it. getStatusCode maps
		 * error code OA114 here, so getStatus of OA114 returns 1025, and getInstance(1025) leads
		 * back to this same constant.
		 */
		DEVICE_REFRESHTOKEN_INACTIVE("D105", "Relogin needed in OneAuth App",1025),
		DEVICE_VERIFICATION_SUCCESS("D106", "Device Verification Success"),
		
		/**
		 * Only Y401 carries an audit code, 1002, so getInstance(1002) returns
		 * YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED. The other Y constants report -1.
		 */
		YUBIKEY_CHALLENGE_SENT("Y200", "Yubikey Challenge Sent Successfully"),
		YUBIKEY_REGISTRATION_SUCCESS("Y201", "Yubikey Registration Success"),
		YUBIKEY_PRIMARY_CHANGE_SUCCESS("Y202", "Primary yubikey changed"),
		YUBIKEY_NAME_EXISTS("Y400", "Yubikey name exists"),
		YUBIKEY_REQUEST_RESPONSE_VALIDATION_FAILED("Y401", "Yubikey request response validation failed", 1002),
		YUBIKEY_NOT_EXISTS("Y402", "Yubikey not exists"),
		YUBIKEY_ALREADY_EXISTS("Y403", "Yubikey Already Exists"),
		YUBIKEY_DELETE_SUCCESS("Y404", "Yubikey Deleted"),
		YUBIKEY_NOT_ALLOWED_TO_DELETE("Y405", "Not allowed to delete yubikey"),
		
		/**
		 * SAML101 to SAML106 carry audit codes 1003 to 1008. SAML107 to SAML110 and the SAML2xx
		 * success entries carry none. SAML500 to SAML515 carry 1009 to 1024, and SAML516 carries
		 * 1026. For example, getInstance(1014) returns SAML_SIGNATURE_FAILED.
		 */
		INVALID_SAML_RESPONSE("SAML101", "Invalid Saml Response", 1003),
		INVALID_SAML_STATUS_CODE("SAML102", "Saml Status Code Not Found", 1004),
		INVALID_SAML_DESTINATION_ATTRIBUTE("SAML103", "Invalid Saml Destination Attribute", 1005),
		INVALID_SAML_SUBJECT_CONFIRMATION("SAML104", "Invalid Saml Subject Confirmation", 1006),
		INVALID_SAML_EMAILID("SAML105", "Invalid Email Address", 1007),
		/**
		 * Audit code 1008 is shared with INVALID_JWT_USER, which is declared later, so
		 * getInstance(1008) returns this constant.
		 */
		INVALID_SAML_USER("SAML106", "User is not part of the Org", 1008),
		INVALID_SAML_LOGOUT_REQUEST("SAML107", "Invalid Saml Logout Request"),
		INVALID_SAML_LOGOUT_RESPONSE("SAML108","Invalid Saml Logout Response"),
		INVALID_SAML_WINDOW_DOMAIN_NAME("SAML109","Invalid Windows Domain Qualified Name"),
		INVALID_SAML_USERNAME("SAML110", "Invalid User Name"),
		SAML_CONFIGURATION_SUCESS("SAML200", "Saml Configured Successfully"),
		SAML_ENABLED("SAML201","Saml enabled"),
		SAML_DISABLED("SAML202", "Saml Disabled"),
		SAML_CONFIGUREATION_DELETED("SAML203", "Saml configuration Deleted"),
		SAML_REDIRECTION("SAML204", "Saml IdP Redirection"),
		SAML_GENERAL_ERROR("SAML500", "Saml Error While Processing", 1009),
		SAML_RESPONDER_LOGIN_FAILED("SAML501","Responder Login Failed", 1010),
		SAML_REQUESTER_LOGIN_FAILED("SAML502", "Requester Login Failed", 1011),
		SAML_NOT_CONFIGURED("SAML503", "Saml Not Configured", 1012),
		SAML_NOT_ENABLED("SAML504", "Saml Not Enabled", 1013),
		SAML_SIGNATURE_FAILED("SAML505","Saml Signature Validation Failed", 1014),
		SAML_CONDITIONS_FAILED("SAML506", "Saml Conditions Validation Failed", 1015),
		SAML_AUTHDOMAIN_MISMATCH("SAML507", "Saml Auth Domain Mismatch", 1016),
		SAML_EXCLUDED_USER("SAML508", "Excluded Saml User", 1017),
		SAML_NO_SUCH_USER("SAML509", "User doesn't exist", 1018),
		SAML_USER_PROVISIONING_FAILED("SAML510", "Saml Auto Provisioning Error", 1019),
		SAML_USER_LIMIT_EXCEEDED("SAML511", "User Limit Exceeded", 1020),
		SAML_ORG_DOMAIN_MISMATCH("SAML512", "Org Domain Mismatch", 1021),
		SAML_ORG_DOMAIN_NOT_VERIFIED("SAML513", "Org Domain not Verified", 1022),
		SAML_NO_SUCH_ORG("SAML514", "No Such Org", 1023),
		SAML_PARTNER_ORG_MISMATCH("SAML515", "Partner Saml Configuration Inherited", 1024),
		/**
		 * Uses 1026 rather than the next number in the run, 1025, which
		 * DEVICE_REFRESHTOKEN_INACTIVE and RESTRICT_SIGNIN_ENABLED already carry.
		 */
		SAML_DECRYPTION_FAILED("SAML516", "Failed To Decrypt Saml Response ", 1026),
		
		/**
		 * The codes MFA200 and MFA500 in this group are repeated by EXO_REGISTRATION_SUCCESS and
		 * EXO_MAX_ATTEMPT_EXCEEDED below, so getCode() returns the same string for each of those
		 * pairs.
		 */
		INVALID_MFA_MODE("MFA100", "Invalid Mfa Mode"),
		MFA_ACTIVATED("MFA200", "MFA Activated"),
		MFA_PRIMARY_CHANGED("MFA201", "MFA Primary Changed"),
		MFA_UNABLE_TO_CHANGE_STATUS("MFA500", "Unable To Change Mfa Status"),
		MFA_ALREADY_CONFIGURED("MFA501", "Mfa Already Configured"),
		CURRENT_MFA_NOT_IN_ENFORCED_MODE("MFA502", "Current signin mode is not in enforced MFA modes"),
		
		BROWSER_DELETED_SUCCES("BROW200", "Browser deleted"),
		
		MOBILE_OTP_SENT("MOB200", "Otp Sent To Mobile Successfully"),
		MOBILE_REGISTRATION_SUCCESS("MOB201", "Mfa Mobile Registration Success"),
		MOBILE_PRIMARY_CHANGE_SUCCESS("MOB202", "Primary number changed successfully"),
		MOBILE_OTP_VERIFICATION_SUCCESS("MOB203", "Mobile otp verification success"),
		MOBILE_RECOVERY_CHANGE_SUCCESS("MOB204", "Recovery mobile registration success"),
		MOBILE_AS_SCREEN_NAME_UPDATED_SUCCESS("MOB205", "ScreenName Updated"),
		MOBILE_DELETED_SUCCESS("MOB206", "Mobile deleted success"),
		MOBILE_NUMBER_ALREADY_EXISTS("MOB500", "Mobile Number Already Exists"),
		SMS_LIMIT_EXCEEDED("MOB501", "Sms limit exceeded"),
		RECOVERY_MOBILE_CANT_DELETE("MOB502", "Recovery Mobile cant delete"),
		PRIMARY_MOBILE_CANT_DELETE("MOB503", "Primary mobile cant delete"),
		
		MAIL_OTP_SENT("MAIL200", "Otp Sent To Mail Successfully"),
		
		TOTP_KEY_EXPIRED("TOTP100", "Mfa Secretkey Expired Kindly Refresh"),
		TOTP_KEY_SENT("TOTP200", "Secretkey Sent"),
		TOTP_REGISTRATION_SUCCESS("TOTP201", "Secretkey Registered"),
		TOTP_DELETE_SUCCESS("TOTP202", "Authenticator deleted"),
		TOTP_NOT_EXISTS("TOTP500", "SecretKey Not Exists"),
		
		/**
		 * Returns "MFA200" from getCode(), exactly as MFA_ACTIVATED does. The next constant
		 * returns "MFA500", exactly as MFA_UNABLE_TO_CHANGE_STATUS does.
		 */
		EXO_REGISTRATION_SUCCESS("MFA200", "Mfa ExoStar Registration Success"),
		EXO_MAX_ATTEMPT_EXCEEDED("MFA500", "Max Attempt Exceeded"),
		
		ACCOUNT_CONFIRMED("AC200", "Account Confirmed"),
		ACCOUNT_ALREADY_CONFIRMED("AC500","Account Already Confirmed"),
		
		PASSWORD_RESET_SUCCESS("PR200", "Password Reset Success"),
		
		/**
		 * getStatusCode maps error code U106 here. The constant has no audit code, so getStatus of
		 * U106 yields -1.
		 */
		EMAIL_ADDRESS_ALREADY_EXISTS("EMAIL101", "Email Already Exists"),
		EMAIL_ADDRESS_NOT_EXISTS("EMAIL102", "Email address not exists"),
		RECOVERY_EMAIL_NOT_CONFIRMED("EMAIL103", "Recovery Email Not Confirmed"),
		EMAIL_NOT_CONFIRMED("EMAIL104", "Email Not Confirmed"),
		EMAIL_SENT_SUCCESS("EMAIL200", "Email sent success"),
		EMAIL_PRIMARY_CHANGE_SUCCESS("EMAIL201", "Email Primary Change Success"),
		EMAIL_DELETED_SUCCESSFULL("EMAIL202", "Email deleted success"),
		EMAIL_VERIFIED_SUCCESS("EMAIL203","Email Verification Success"),
		SCREEN_EMAIL_CANT_DELETE("EMAIL500", "ScreenEmail cant delete"),
		RECOVERY_EMAIL_CANT_DELETE("EMAIL501", "Recovery email cant delete"),
		ZOHO_EMAIL_CANT_DELETE("EMAIL503", "Zoho email cant be deleted"),
		EMAIL_ID_HOSTED_IN_MAIL("EMAIL504", "email id hosted via mail"),
		/**
		 * getStatusCode maps error code U112 here.
		 */
		ZOHO_EMAIL_ID_CANT_ADD("EMAIL505", "Signup blocked for @Zoho.com domain "),
		/**
		 * getStatusCode maps both U130 and U142 to this constant.
		 */
		SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN("EMAIL506", "Signup blocked for current email domain"),
		
		PHOTO_UPLODED_SUCCESSFULL("PIC200","Photo Uploaded Successfully"),
		PHOTO_DELETED_SUCCESSFULL("PIC201","Photo Deleted Successfully"),
		
		USER_PROFILE_UPDATE_SUCCESS("UP200","Profile Changed Success"),
		USER_NOT_ALLOWED_TO_CHANGE_NAME("UP500","User Not Allowed To Change Name"),
		USER_PHOTO_UPLOAD_FILE_SIZE_HUGE("UP501","User photo size must me less than 10MB and dimension should be less than 7000x7000"),
		
		BACKUPCODES_GENERATION_SUCCESS("BC200","Backupcodes generated successfully"),
		BACKUPCODES_CODES_NOT_ALLOWED("BC500","Recovery codes not allowed in Org Policy"),
		
		SESSION_CLOSED_SUCCESS("SES200", "Session closed success"),
		SESSION_NO_ACTIVE("SES500","User doesn't have any active web session"),
		
		USER_TP_SECRETKEY_SYNCED("TP200", "Third party secretkey synced"),
		USER_TP_SECRETKEY_DELETED("TP201", "Third party secret key deleted"),
		USER_TP_SECRETKEY_ALREADY_SYNCED("TP202", "Third party secret key already synced"),
		USER_TP_SECRETKEY_SYNC_ENABLED("TP203", "Third party secretkey sync enabled"),
		USER_TP_SECRETKEY_SYNC_DISABLED("TP204", "Third party secretkey sync disbaled"),
		
		USER_TP_SECRETKEY_NOTEXISTS("TP500", "Third party secretkey not exists"),
		USER_TP_SECRETKEY_SYNC_NOT_ENABLED("TP501", "Third party secretkey sync not enabled"),
		DUPLICATE_USER_TP_SECRETKEY("TP502", "Duplicate Third party secretkey found"),
		USER_TP_INVALID_FIELD("TP503", "Third party secretkey invalid field value"),
		
		PASSPHRASE_SECRETKEY_ADDED_SUCCESSFULL("PP200","SecretKey Added Successfull"),
		PASSPHRASE_ADDED_SUCCESSFULL("PP201","PassPhrase added successfull"),
		PASSPHRASE_DELETED_SUCCESSFULL("PP202","Passphrase deleted successfull"),
		VALID_PASSPHRASE("PP203","Valid Passphrase"),
		
		INVALID_PASSPHRASE("PP101","Invalid Passphrase"),
		PASSPHRASE_NOT_ENABLED("PP501","Passphrase not enabled"),
		
		TEMPTOKEN_GENERATED_SUCCESSFULL("TK200","TempToken generated success"),
		TEMPTOKEN_VERIFIED_SUCCESSFULL("TK201","Temptoken Verified Successfull"),
		TEMPORARY_AUTHENTICATION_FAILED("TK500","User Temporary Authentication Failed"),
		
		SIGNIN_PREFERENCE_UPDATED("USIPREF201","SigninPreference changed"),
		USER_SIGNIN_PREFERENCE_DEVICEMODE_NOT_SUPPORTED("USIPREF500","Given Mode not supported for this operation"),
		
		DPA_ADDED("DPA200", "DPA Added"),
		DPA_MERGED_SUCCESSFULL("DPA201", "Merged successfuly(DPA)"),
		DPA_SERVICE_NOT_EXISTS_FOR_USER("DPA202", "Services not exists for user"),
		
		/**
		 * Carries audit code 1025, the same value DEVICE_REFRESHTOKEN_INACTIVE carries.
		 * getInstance scans in declaration order and stops at that earlier constant, so it never
		 * returns this one for 1025.
		 */
		RESTRICT_SIGNIN_ENABLED("R303", "Restrict Sign-in is enabled for the user", 1025),
		
		DEVICE_PUSH_STATUS_SENT("MYZD201", "device push status sent"),
		DEVICE_CREATE_SUCCESS("MYZD202", "Device created"),
		DEVICE_UPDATE_SUCCESS("MYZD203", "Device details updated"),
		DEVICE_MODE_UPDATE_SUCCESS("MYZD204", "Device Mode Update Success"),
		DEVICE_PRIMARY_CHANGE_SUCCESS("MYZD205", "Device primary change success"),
		DEVICE_SECONDARY_SYNC_SUCCESS("MYZD206", "Secondary Device Sync With Primary Success"),
		DEVICE_SESSION_DELETE("MYZD207", "Device Session Deleted "),
		DEVICE_DELETE_SUCCESS("MYZD208", "MFA Device Deleted"),
		
		OAUTH_ACCESS_GRANT_DELETE_SUCCESS("TPAPP200", "Connected app deleted"),
		
		/**
		 * Declared after TPAPP200, so the MYZD constants are not contiguous in values(). The
		 * ordinal follows this position, not the code number.
		 */
		DEVICE_NOT_EXISTS("MYZD500", "Device not exists for user"),
		DEVICE_NOT_ALLOWED_TO_DELETE("MYZD501", "Not allowed to delete this device"),
		CURRENT_DEVICE_NOT_PRIMARY("MYZD502", "current device want to be primary to make this operation"),
		TEMPTOKEN_GENERATION_LIMIT_EXCEED("MYZD503", "More than allowed threshold Temptoken generated"),
		PASSWORD_LESS_SIGNIN_DISABLED("MYZD504", "Password less signin disabled"),
		MFA_MODE_MISSMATCH("MYZD505","Mode not matched with primary device"),
		DPA_FAILED("DPA500","DPA Request failed"),
		
		/**
		 * Reports "SES500", the same code string as SESSION_NO_ACTIVE. Callers must compare
		 * constants rather than codes to tell them apart.
		 */
		ACTIVE_SESSION_DELETION_FAILED("SES500", "Active session deletion failed"),
		
		SECURITY_QUESTION_UPDATE_SUCCESS("SQ200","Security Question Updated Successfully"),
		
		ALLOWED_IP_ADDITION_SUCCESS("IP200", "Allowed IP address added Successfully"),
		ALLOWED_IP_UPDATION_SUCCESS("IP201", "Allowed IP address updated Successfully"),
		ALLOWED_IP_DELETION_SUCCESS("IP202", "Allowed IP address deleted Successfully"),
		ALLOWED_IP_ADDITION_FAILED("IP500", "Allowed IP address addition failed"),
		ALLOWED_IP_ALREADY_EXISTS("IP501", "IP address already exists in allowed IP list"),
		ALLOWED_IP_UPDATION_INVALID_IP("IP502", "From IP is not valid while updating IP address"),
		ALLOWED_IP_DELETION_FAILED("IP503", "Allowed IP address deletion failed"),
		
		APP_PASSWORD_CREATE_SUCCESS("AP200", "App Password generated successfully"),
		APP_PASSWORD_DELETION_SUCCESS("AP201", "App Password deleted successfully"),
		APP_PASSWORD_CREATION_FAILED("AP500", "App Password creation failed"),
		APP_PASSWORD_DELETION_FAILED("AP501", "App Password deletion failed"),
		APP_PASSWORD_DUPLICATE_CREATION("AP502", "App password already exists with this key label"),
		APP_PASSWORD_LIMIT_EXCEEDED("AP503", "App Password Limit Exceeded"),
		
		DEVICE_LOGIN_DELETION_SUCCESS("DL200", "Device logins deleted successfully"),
		DEVICE_LOGIN_DELETION_FAILED("DL500", "Device logins deletion failed"),
		
		/**
		 * Reports "SES200", the same code string as SESSION_CLOSED_SUCCESS.
		 */
		ACTIVE_SESSION_DELETION_SUCCESS("SES200", "Active session deleted successfully"),
		
		AUTHTOKEN_DELETION_SUCCESS("AT200", "Authtoken deleted successfully"),
		
		CONNECTED_APPS_DELETION_SUCCESS("CA200","Connected Apps deleted successfully"),
		CONNECTED_APPS_DELETION_FAILED("CA500","Connected Apps deletion failed"),
		
		PREFERENCE_PHOTO_UPDATE_SUCCESS("PREF200", "Photo preference updated successfully"),
		PREFERENCE_DATE_INCORRRECT_FORMAT("PREF500", "Incorrect date format"),
		PREFERENCE_DATE_UPDATE_SUCCESS("PREF201", "Date preference updated successfully"),
		PREFERENCE_NEWSLETTER_UPDATE_SUCCESS("PREF202", "News letter preference updated successfully"),
		PREFERENCE_PWD_EXPIRY_NOTIFY_UPDATE_SUCCESS("PREF203", "Password expiry notification preference updated successfully"),
		/**
		 * Reports "PREF500", the same code string as PREFERENCE_DATE_INCORRRECT_FORMAT, with a
		 * different message.
		 */
		PWD_EXPIRY_NOTIFY_PREFERENCE_BLOCKED("PREF500", "User not allowed to enabled password expiry notification preference"),
		
		AUTHORIZED_WEBSITE_DELETION_SUCCESS("AW200", "Authorized website deleted successfully"),
		LINKED_ACCOUNT_DELETION_SUCCESS("LA200", "Linked account deleted successfully"),
		
		/**
		 * Reports "CA200", the same code string as CONNECTED_APPS_DELETION_SUCCESS. CA201 and
		 * CA202 here are the only CA codes in the 200s that describe failures.
		 */
		CLOSE_ACCOUNT_SUCCESS("CA200","Account closed successfully"),
		CLOSE_ACCOUNT_UNSUPPORTED_OPERATION("CA201","Org user can not close his/her account"),
		CLOSE_ACCOUNT_FAILED("CA202","Close account failed"),
		
		GROUP_CREATION_SUCCESS("G200", "Group created successfully"),
		GROUP_DETAILS_UPDATE_SUCCESS("G201", "Group details updated successfully"),
		GROUP_DELETE_SUCCESS("G202", "Group deleted successfully"),
		GROUP_USER_NOT_ALLOWED("G500", "Current User can not create group"),
		GROUP_DELETION_FAILED("G501", "Group deletion failed"),
		
		GROUP_INVITATIONS_SENT_SUCCESS("GI200", "Group invitation sent successfully"),
		GROUP_INVITE_ACCEPTED("GI201", "Group invitation accepted successfully"),
		GROUP_INVITE_REJECTED("GI202", "Group invitation rejected successfully"),
		GROUP_INVITE_ACCEPT_FAILED("GI500", "Group invitation accept failed"),
		GROUP_CURRENT_USER_CANNOT_INVITE("GI501", "Current User can not invite new members, Only group owner or moderator can invite"),
		
		GROUP_PHOTO_UPDATE_SUCCESS("GP200", "Group photo uploaded successfully"),
		GROUP_PHOTO_MIGRATION_MODE_SET("GP500", "Group photo invoked with migration mode header"),
		GROUP_PHOTO_UPLOAD_NOT_ALLOWED("GP501", "Only group admin or moderator can upload group photo"),
		GROUP_PHOTO_UPLOAD_FILE_SIZE_HUGE("GP502","Group photo size must me less than 2MB"),
		GROUP_PHOTO_UPLOAD_INVALID_FILE_FORMAT("GP503", "Group photo file format not supported"),
		
		GROUP_MEMBER_DELETE_SUCCESS("GM200", "Group member deleted successfully"),
		GROUP_MEMBER_ROLE_UPDATE_SUCCESS("GM201", "Group member role uploaded successfully"),
		GROUP_MEMBER_REINVITATED("GM202", "Group member reinvited successfully"),
		GROUP_MEMBER_INVITATION_DELETED("GM203", "Group member invition deleted successfully"),
		/**
		 * Carries the same message as GROUP_MEMBER_DELETE_SUCCESS above, but a different code,
		 * GM204 rather than GM200.
		 */
		GROUP_MEMBER_DELETED("GM204","Group member deleted successfully"),
		GROUP_MEMBER_CURRENT_USER_CANNOT_VIEW("GM500", "Only group members can view group information"),
		GROUP_MEMBER_NOT_PART("GM501", "The member whose role you are trying to change is not a part of this group"),
		GROUP_MEMBER_UNSUPPORTED_OPERATION("GM502", "Not supported operation"),
		GROUP_MEMBER_DOES_NOT_EXISTS("GM503", "No group member exists with the ZUID"),
		GROUP_MEMBER_NOT_EXISTS("GM504","Group should have atleast one group member"),
		MAX_GROUP_MEMBER_LIMIT_REACHED("GM505", "Max Group member limit reached"),
		
		ONE_AUTH_SMS_SENT_SUCCESS("SMS200","One Auth link to mobile sent successfully"),
		ONE_AUTH_SMS_SEND_FAILED("SMS500","One Auth link to mobile send failed"),
		
		/**
		 * getStatusCode does not fall back to this constant. Error codes it does not list give
		 * null, not GENERAL_ERROR.
		 */
		GENERAL_ERROR("G100","An Error Occured"),

		RESOURCE_EXCEPTION("G101","Resource Exception Occurred"),
		IAM_EXCEPTION("G102","IAM Exception Occurred"),
		
		DEVICES_LOGIN_DELETE_SUCCESS("DVL200", "Device login deleted "),
		
		DATA_NOT_EXISTS("DATA500","Requested data not exists"),
		
		INVALID_CAPTCHA_USECASE("C400", "Invalid Captcha usecase"),
		
		KYC_ADDED("KYC200", "KYC Added"),
		KYC_UPDATED("KYC201", "KYC Updated"),
		INVALID_KYC_ROLES("KYC202", "Invalid KYC Roles"),
		
		DOMAIN_VERIFICATION_SUCCESS("DOMAIN100","Domain verified"),
		DOMAIN_DELETE_SUCCESS("DOMAIN101","Domain deleted"),
		
		INVALID_DOMAIN_VERIFICATION_CODE("DOMAIN500","Invalid domain verification code"),
		
		USER_MAX_TRANSACTION_LIMIT_EXCEEDED("USERTN401", "User Maximum Transaction Limit Exceeded"),
		
		/**
		 * getStatusCode maps error code SIGNUP101 here.
		 */
		SIGNUP_NOT_ALLOWED("SIGNUP101","Signup not allowed for this user"),
		MOBILE_LINKED_WITH_MANY_ACCOUNTS("SIGNUP102","Mobile Number linked with too many accounts"),
		/**
		 * getStatusCode maps error code ZCC100 here.
		 */
		INVALID_COUNTRY_CODE("SIGNUP103","Invalid Country Code"),
		PASSWORD_POLICY_NOT_MATCHED("SIGNUP104","Password policy doesn't match"),
		ACCOUNT_MARKED_AS_SPAM("SIGNUP105","Account marked as SPAM"),
		INVALID_SIGNUP_OTP("SIGNUP106","Invalid Signup OTP entered"),
		USERNAME_ALREADY_EXISTS("SIGNUP107","User Name already exists"),
		/**
		 * getStatusCode maps error code U103 here, so getStatus of U103 returns -1 because no
		 * audit code is set.
		 */
		USERNAME_MANDATORY("SIGNUP108","User has not entered UserName which is mandatory"),
		/**
		 * getStatusCode maps error code U131 here.
		 */
		SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR("SIGNUP109","Email cannot contain + character"),
		
		SIGNUP_SUCCESS("SIGNUP201","Account created successfully"),
		SIGNUP_OTP_SENT_SUCCESS("SIGNUP202", "Account created successfully, OTP sent successfully"),
		
		FED_SIGNUP_SUCCESS("FED301","Account created Successfully via Federated Signup"),
		FED_ASSOCIATE_SUCCESS("FED302","Account Associated Successfully with Federated account"),
		
		MOBILE_SCREENNAME_NUMBER_ALREADY_EXISTS_FOR_ANOTER_USER("MLN500","Mobile number mapped with different account try with different number"),
		MOBILE_SCREENNAME_CANNOT_HAVE_MFA_NUMBER("MLN501","Cannot have mfa number as screen name"),
		MOBILE_SCREENNAME_EXISTS_IN_ANOTHER_DC("MLN502","Mobile screen name already exists in another dc"),
		MOBILE_SCREENNAME_OTP_EXIRED("MLN503","Otp exired please refresh and try agian"),
		MOBILE_SCREENNAME_ALREADY_EXISTS("MLN504","Mobile screen name already exists"),
		
		MOBILE_SCREENNAME_OTP_SENT("MLN200","Otp sent"),
		MOBILE_SCREENNAME_CONFIGURED("MLN201","Mobile screen name configured successfully"),
		
		INVALID_JWT_TOKEN("JWT400", "Invalid JWT token"),
		INVALID_JWT_ALGORITHM("JWT401", "Invalid JWT algorithm"),
		INVALID_JWT_EMAILID("JWT402", "Invalid JWT emailid"),
		INVALID_JWT_ID("JWT403", "Invalid JWT Unique Identifier"),
		/**
		 * Carries audit code 1008 like INVALID_SAML_USER. That constant is declared earlier, so
		 * getInstance(1008) never returns this one.
		 */
		INVALID_JWT_USER("JWT404", "User is not part of the Org", 1008),
		JWT_TIME_VALIDATION_FAILED("JWT405", "JWT time validation failed"),
		JWT_SIGNATURE_VERIFICATION_FAILED("JWT406", "JWT signature verification failed"),
		JWT_NO_SUCH_ORG("JWT407", "No such Organisation"),
		JWT_NO_SUCH_USER("JWT408", "No such User"),
		JWT_NOT_ENABLED("JWT409", "JWT not enabled"),
		JWT_GENERAL_ERROR("JWT500", "JWT Error While Processing"),
		UNAUTHORIZED_JWT_USER("JWT501", "User not allowed to sign-in via JWT"),
		
		ORG_MERGE_INVITATION_ACCEPTED("OM200", "Org merge invitation accepted"),
		ORG_MERGE_INVITATION_REJECTED("OM201", "Org merge ivitation rejected"),
		ORG_MERGE_INVITATION_INVALID_USER("OM500", "Different user trying to accept the invitation"),
		ORG_MERGE_INVITATION_NO_SUCH_INVITE_ORG("OM501", "Invalid destination org"),
		ORG_MERGE_INVITATION_CONFLICTED_SERVICES("OM502", "Conflict is there"),
		ORG_MERGE_INVITATION_ERROR_OCCURED("OM503", "Unknown error"),
		
		ORG_USER_INVITATION_ACCEPTED("OI200", "Org user invitation accepted"),
		ORG_USER_INVITATION_REJECTED("OI201", "Org user invitation rejected"),
		ORG_USER_INVITATION_DETAILS_NOT_EXISTS("OAI100", "Invitation details not exists"),
		ORG_USER_INVITATION_APP_ACCOUNT_INVITATION_REJECTED("OAI101", "App account invitation rejected"),
		ORG_USER_INVITATION_APP_ACCOUNT_USER_LIMIT_EXCEEDED("OAI102", "Maximum app account user limit exceeded"),
		ORG_USER_INVITATION_INVALID_INVITATION_TOKEN("OI100", "Invalid invitation token"),
		ORG_USER_INVITATION_TEMP_INVITATION_TOKEN_EXPIRED("OI101", "Temp digest token expired"),
		ORG_USER_INVITATION_NOT_EXISTS("OI102", "Invitation not exists"),
		ORG_USER_INVITATION_ORG_INVITATION_REJECTED("OI103", "Org user invitation already rejected"),
		ORG_USER_INVITATION_INVALID_USER("OI104", "Session not exists/Different user trying to accept invitation"),
		ORG_USER_INVITATION_USER_BELONGS_TO_ANOTHER_ORG("OI105", "User already exists in another org"),
		ORG_USER_INVITATION_USER_ALREADY_MEMBER_IN_ORG("OI106", "User already member in same org"),
		ORG_USER_INVITATION_MISMATCHING_EMAIL_ID("OI107", "Email address does not match with one the invitation was sent"),
		ORG_USER_INVITATION_ACCOUNT_EXISTS_IN_ANOTHER_DC("OI108", "Account already exists in another Dc"),
		ORG_USER_INVITATION_INACTIVE_APP_ACCOUNT_INVITATION("OI109", "Inactive app account invitation"),
		ORG_USER_INVITATION_RESTRICTED_EMAIL_DOMAIN("OI110", "Email domain restricted by domain owner"),
		ORG_USER_INVITATION_INVITATION_NOT_FROM_PARENT_APP_ACCOUNT("OI111", "Invitation not from parent app account"),
		
		PRIMARY_NOT_VALIDATED("AR101","Primary not validated"),
		VERIFICATION_NOT_COMPLETED("AR102","Verification not completed"),
		PASSWORD_RECOVERY_NOT_ALLOWED("AR103","Password Recovery not allowed"),
		PRIMARY_VERIFY_REDIRECTION("AR104","Primary verification redirection"),
		PASSWORD_VERIFICATION_NOT_COMPLETED("AR105","Password Verification is not completed"),
		USER_NOT_ALLOWED_TO_VERIFY_PASSWORD("AR106", "User Not Allowed To Verify Password"),
		NO_RECOVERY_MODES("AR107", "No recovery modes exist"),
		RECOVERY_OLD_INVALID_PASSWORD("AR108", "Recovery old password is invalid"),
		
		MDM_TOKEN_BLOCKED("MDM401","MDM token blocked"),
		MANAGED_DEVICE_SIGNIN_ONLY("MDM402","Only through Managed Device user can sign in"),
		MANAGED_DEVICE_UNAUTHORIZED("MDM403","The Device is strictly for provisioned users only"),
		MANAGED_DEVICE_USER_ACCESS_ONLY("MDM404","User do not have access to login to this Managed Device"),
		
		/**
		 * SSO400 and its partner SSO401 are split apart: INVALID_SECRET_HEADER is declared after
		 * the whole IAM group, at the very end of the list.
		 */
		INVALID_CLIENT_TYPE("SSO400","Invalid Client Type"),
		/**
		 * Outcomes of the later features. Their codes take the IAM group, numbered in the order of
		 * their names; none carries an audit code.
		 */
		ADD_EMAIL_ONLY_WITH_VERIFIED_DOMAIN("IAM100","Add email only with verified domain"),
		/**
		 * None of these constants passes an audit code, so each reports -1 from getAuditCode(),
		 * and getInstance never selects any of them for a real audit code.
		 */
		AD_BIND_ERROR("IAM101","Ad bind error"),
		AD_COMMUNICATION_ERROR("IAM102","Ad communication error"),
		AD_SIGNIN_CONF_NOT_ADDED("IAM103","Ad signin conf not added"),
		ALLOWED_IP_CONFIGURATION_RESTRICTED_BY_ORG("IAM104","Allowed ip configuration restricted by org"),
		ALLOWED_IP_EXPIRY_AND_IP_TYPE_FEATURE_DISABLED("IAM105","Allowed ip expiry and ip type feature disabled"),
		ALLOWED_IP_INVALIDE_IP_TYPE("IAM106","Allowed ip invalide ip type"),
		ALLOWED_IP_INVALID_EXPIRY_TIME("IAM107","Allowed ip invalid expiry time"),
		ALLOWED_IP_IS_NOT_IN_CORRECT_RANGE("IAM108","Allowed ip is not in correct range"),
		AMFA_EXCLUDED_BASED_ON_MAIL_CLIENT_LOCATION("IAM109","Amfa excluded based on mail client location"),
		AMFA_EXCLUDED_BASED_ON_TRUSTED_MOBILE_APP_LOCATION("IAM110","Amfa excluded based on trusted mobile app location"),
		API_SIGNIN_SUCCESS("IAM111","Api signin success"),
		APP_LOGIN_DELETION_FAILED("IAM112","App login deletion failed"),
		APP_LOGIN_DELETION_SUCCESS("IAM113","App login deletion success"),
		APP_PASSWORD_GENERATION_IS_RESTRICTED("IAM114","App password generation is restricted"),
		APP_UPDATE_REQUIRED("IAM115","App update required"),
		BACKUPCODES_NOT_ALLOWED_IN_RECOVERY_MFA("IAM116","Backupcodes not allowed in recovery mfa"),
		BACKUPCODES_STATUS_UPDATE_SUCCESS("IAM117","Backupcodes status update success"),
		CHANGE_EXTRA_VERIFICATION_PREFERENCE_BLOCKED("IAM118","Change extra verification preference blocked"),
		CHANGE_MAILCLIENT_ALERT_PREFERENCE_BLOCKED("IAM119","Change mailclient alert preference blocked"),
		CHANGE_SUSPICIOUS_SIGN_IN_ALERT_BLOCKED("IAM120","Change suspicious sign in alert blocked"),
		CLOSE_ACCOUNT_FAILED_DUE_TO_PAID_SUBSCRIPTIONS("IAM121","Close account failed due to paid subscriptions"),
		CLOSE_ACCOUNT_INVALID_REQUEST_ID("IAM122","Close account invalid request id"),
		CLOSE_ACCOUNT_PREVIOUS_STEP_NOT_COMPLETED("IAM123","Close account previous step not completed"),
		CLOSE_ACCOUNT_REQUEST_ALREADY_EXISTS("IAM124","Close account request already exists"),
		CLOSE_ACCOUNT_REQUEST_CREATION_SUCCESS("IAM125","Close account request creation success"),
		CLOSE_ACCOUNT_REQUEST_DELETION_FAILED("IAM126","Close account request deletion failed"),
		CLOSE_ACCOUNT_REQUEST_DELETION_SUCCESS("IAM127","Close account request deletion success"),
		CLOSE_ACCOUNT_REQUEST_GET_ACCOUNTS_TO_CLOSE_FAILED("IAM128","Close account request get accounts to close failed"),
		CLOSE_ACCOUNT_REQUEST_GET_CONFIRM_CLOSE_ACCOUNT_FAILED("IAM129","Close account request get confirm close account failed"),
		CLOSE_ACCOUNT_REQUEST_GET_DOMAINS_FAILED("IAM130","Close account request get domains failed"),
		CLOSE_ACCOUNT_REQUEST_GET_SERVICES_FAILED("IAM131","Close account request get services failed"),
		CLOSE_ACCOUNT_REQUEST_GET_STEPS_FAILED("IAM132","Close account request get steps failed"),
		CLOSE_ACCOUNT_REQUEST_GET_SUBSCRIPTIONS_FAILED("IAM133","Close account request get subscriptions failed"),
		CLOSE_ORGANIZATION_SUCCESS("IAM134","Close organization success"),
		CRITICAL_USER_ADMIN("IAM135","Critical user admin"),
		CRITICAL_USER_CLOSE_FROM_SERVICE_PORTAL("IAM136","Critical user close from service portal"),
		CRITICAL_USER_INTEGRATION("IAM137","Critical user integration"),
		CRITICAL_USER_OTHER_REASON("IAM138","Critical user other reason"),
		CRITICAL_USER_WORKFLOW("IAM139","Critical user workflow"),
		CROSSDC_SMART_SIGNIN_SUCCESS("IAM140","Crossdc smart signin success"),
		DEVICE_ALREADY_SIGNED_IN("IAM141","Device already signed in"),
		DEVICE_INITIAL_CALL_SUCCESS("IAM142","Device initial call success"),
		DEVICE_LOGIN_DELETION_MAX_LENGTH("IAM143","Device login deletion max length"),
		DEVICE_MIGATION_SUCCESS("IAM144","Device migation success"),
		DEVICE_PUSH_WRONG_CLICK("IAM145","Device push wrong click"),
		DEVICE_SIGNIN_APPROVED("IAM146","Device signin approved"),
		DEVICE_SIGNIN_REJECTED("IAM147","Device signin rejected"),
		DOMAIN_MATCHED("IAM148","Domain matched"),
		DOMAIN_NOT_VERIFIED_YET("IAM149","Domain not verified yet"),
		DOMAIN_PURCHASE_EXTENDED("IAM150","Domain purchase extended"),
		DOMAIN_PURCHASE_EXTENTION_NEEDED("IAM151","Domain purchase extention needed"),
		DOMAIN_VERIFICATION_LINK_SENT("IAM152","Domain verification link sent"),
		EMAIL_ALREADY_INVITED_BY_ADMIN("IAM153","Email already invited by admin"),
		ENCRYPTION_KEY_EXISTS("IAM154","Encryption key exists"),
		GEOFENCING_ADDITION_SUCCESS("IAM155","Geofencing addition success"),
		GEOFENCING_CONFIGURATION_RESTRICTED_BY_ORG("IAM156","Geofencing configuration restricted by org"),
		GEOFENCING_DELETION_SUCCESS("IAM157","Geofencing deletion success"),
		GEOFENCING_DISABLE_RESTRICTED_BY_ADMIN("IAM158","Geofencing disable restricted by admin"),
		GEOFENCING_INVALID_COUNTRY("IAM159","Geofencing invalid country"),
		GEOFENCING_INVALID_STATE("IAM160","Geofencing invalid state"),
		GEOFENCING_UPDATE_SUCCESS("IAM161","Geofencing update success"),
		GROUPINVITATION_INVALID_GROUP_CONFIRMATION("IAM162","Groupinvitation invalid group confirmation"),
		GROUP_MEMBER_ALREADY_EXISTS("IAM163","Group member already exists"),
		GROUP_PHOTO_DELETE_SUCCESS("IAM164","Group photo delete success"),
		HDS_ADDED("IAM165","Hds added"),
		HDS_SENT_EMAIL("IAM166","Hds sent email"),
		HIP_VERIFIED("IAM167","Hip verified"),
		INACTIVE_PORTAL("IAM168","Inactive portal"),
		INVALID_AD_PASSWORD("IAM169","Invalid ad password"),
		INVALID_API_SINGIN_USER("IAM170","Invalid api singin user"),
		INVALID_AUTHORIZE_REQUEST("IAM171","Invalid authorize request"),
		INVALID_AUTH_API_INTEGRATION_ID("IAM172","Invalid auth api integration id"),
		INVALID_DOMAIN("IAM173","Invalid domain"),
		INVALID_ENCRYPTION_KEY("IAM174","Invalid encryption key"),
		INVALID_JSON_RESPONSE("IAM175","Invalid json response"),
		INVALID_OIDC_PROVIDER("IAM176","Invalid oidc provider"),
		INVALID_PHONEID_RESPONSE("IAM177","Invalid phoneid response"),
		INVALID_PORTAL("IAM178","Invalid portal"),
		INVALID_PUSH_NOTIFICATION_STATUS("IAM179","Invalid push notification status"),
		INVALID_RESPONSE("IAM180","Invalid response"),
		INVALID_SIGNUP_MODE("IAM181","Invalid signup mode"),
		INVALID_SORG_INVITATION("IAM182","Invalid sorg invitation"),
		INVALID_TIMEZONE("IAM183","Invalid timezone"),
		INVALID_TOTP("IAM184","Invalid totp"),
		IN_PROGRESS("IAM185","In progress"),
		IP_ADDITION_SUCCESS("IAM186","Ip addition success"),
		IP_RESET_SUCCESS("IAM187","Ip reset success"),
		JWT_INVALID_SESSION("IAM188","Jwt invalid session"),
		JWT_MAX_USER_LIMIT_REACHED_IN_PORTAL("IAM189","Jwt max user limit reached in portal"),
		LOCATION_NOT_ALLOWED("IAM190","Location not allowed"),
		MAILCLIENT_LOCATION_DELETION_FAILED("IAM191","Mailclient location deletion failed"),
		MAILCLIENT_LOCATION_DELETION_MAX_LENGTH("IAM192","Mailclient location deletion max length"),
		MAILCLIENT_LOCATION_DELETION_SUCCESS("IAM193","Mailclient location deletion success"),
		MANDATE_ADD_USER_TO_ORG_ON_SIGNUP("IAM194","Mandate add user to org on signup"),
		MARKED_AS_SPAM_PHONEID("IAM195","Marked as spam phoneid"),
		MFA_MOBILE_CANT_DELETE("IAM196","Mfa mobile cant delete"),
		MFA_POLICY_UPDATED("IAM197","Mfa policy updated"),
		MOBILE_ADDITION_NOT_ALLOWED("IAM198","Mobile addition not allowed"),
		MOBILE_NUMBER_CHANGE_RESTRICTED("IAM199","Mobile number change restricted"),
		MOBILE_RESTRICTED_FOR_ACCOUNT_RECOVERY("IAM200","Mobile restricted for account recovery"),
		MOBILE_SIGNIN_RESTRICTED("IAM201","Mobile signin restricted"),
		MOBILE_UPDATE_ADDRESS_SUCCESS("IAM202","Mobile update address success"),
		MULTIDC_ACCOUNT_RESTRICTED_TO_JOIN_ORG("IAM203","Multidc account restricted to join org"),
		MULTIDC_CLONEDUSER_ORIGINDC_REDIRECTION("IAM204","Multidc cloneduser origindc redirection"),
		MULTIDC_INVITATION_NOT_CONFIGURED_AT_CLONE("IAM205","Multidc invitation not configured at clone"),
		MULTIDC_INVITATION_NO_SUCH_INVITE_ORG("IAM206","Multidc invitation no such invite org"),
		MYC_CONTACT_DELETED("IAM207","Myc contact deleted"),
		MYC_CONTACT_UPDATED("IAM208","Myc contact updated"),
		MYC_INVITATION_ACCEPTED("IAM209","Myc invitation accepted"),
		MYC_INVITATION_DELETED("IAM210","Myc invitation deleted"),
		MYC_INVITATION_REINVITED("IAM211","Myc invitation reinvited"),
		MYC_INVITATION_REJECTED("IAM212","Myc invitation rejected"),
		NO_IP_RESTRICTION_FOUND("IAM213","No ip restriction found"),
		OIDC_ACCESS_DENIED("IAM214","Oidc access denied"),
		OIDC_GENERAL_ERROR("IAM215","Oidc general error"),
		OIDC_INVALID_OPENID_RESPONSE("IAM216","Oidc invalid openid response"),
		OIDC_INVALID_REQUEST("IAM217","Oidc invalid request"),
		OIDC_INVALID_SESSION("IAM218","Oidc invalid session"),
		OIDC_INVALID_STATE("IAM219","Oidc invalid state"),
		OIDC_MAX_USER_LIMIT_REACHED_IN_PORTAL("IAM220","Oidc max user limit reached in portal"),
		OIDC_NOT_ALLOWED_DC("IAM221","Oidc not allowed dc"),
		OIDC_NOT_CONFIGURED("IAM222","Oidc not configured"),
		OIDC_NOT_ENABLED("IAM223","Oidc not enabled"),
		OIDC_NO_SUCH_ORG("IAM224","Oidc no such org"),
		OIDC_NO_SUCH_USER("IAM225","Oidc no such user"),
		OIDC_USER_PERMISSION_DENIED("IAM226","Oidc user permission denied"),
		OPERATION_NOT_ALLOWED("IAM227","Operation not allowed"),
		OPTIONAL_SIGNOUT("IAM228","Optional signout"),
		ORG_ENABLED_IP_ADDRESS("IAM229","Org enabled ip address"),
		ORG_NOT_ACTIVE("IAM230","Org not active"),
		ORG_USER_INVITATION_INACTIVE_APP_SERVICE("IAM231","Org user invitation inactive app service"),
		ORG_USER_INVITATION_INVALID_APP_ACCOUNT_ROLE("IAM232","Org user invitation invalid app account role"),
		ORG_USER_INVITATION_INVALID_INVITATION("IAM233","Org user invitation invalid invitation"),
		ORG_USER_INVITATION_INVALID_NO_EXTERNAL_RESOURCE("IAM234","Org user invitation invalid no external resource"),
		ORG_USER_INVITATION_INVALID_SERVICEORG("IAM235","Org user invitation invalid serviceorg"),
		ORG_USER_INVITATION_PRECHECK_VALIDATION_FAILED("IAM236","Org user invitation precheck validation failed"),
		ORG_USER_INVITATION_RESTRICTED_IP_RANGE("IAM237","Org user invitation restricted ip range"),
		ORG_USER_INVITATION_USER_ALREADY_EXTERNAL_MEMBER_IN_ORG("IAM238","Org user invitation user already external member in org"),
		PASSWORD_APPEARED_IN_DATA_BREACH("IAM239","Password appeared in data breach"),
		PASSWORD_AUTHDOMAIN_MISMATCH("IAM240","Password authdomain mismatch"),
		PASSWORD_COMPLAINT_WITH_AUTHDOMAIN("IAM241","Password complaint with authdomain"),
		PASSWORD_CREATION_SUCCESS("IAM242","Password creation success"),
		PASSWORD_GREATER_THAN_MAX_LENGTH("IAM243","Password greater than max length"),
		PASSWORD_LESS_THAN_MIN_LENGTH("IAM244","Password less than min length"),
		PASSWORD_LESS_THAN_MIN_NUMERIC_CHARS("IAM245","Password less than min numeric chars"),
		PASSWORD_MUST_IN_MIXED_CASE("IAM246","Password must in mixed case"),
		PASSWORD_NOT_CONTAIN_CONTINUOUS_CHARACTERS("IAM247","Password not contain continuous characters"),
		PASSWORD_NOT_CONTAIN_DICTIONARY_WORD("IAM248","Password not contain dictionary word"),
		PASSWORD_NOT_CONTAIN_SEQUENTIAL_CHARACTERS("IAM249","Password not contain sequential characters"),
		PASSWORD_NOT_EXISTS("IAM250","Password not exists"),
		PASSWORD_NOT_SAME_AS_LOGINNAME("IAM251","Password not same as loginname"),
		PASSWORD_PRESENT_IN_PASSWORD_HISTORY("IAM252","Password present in password history"),
		PASSWORD_REQUIRED_FOR_AUTHDOMAIN_VALIDATION("IAM253","Password required for authdomain validation"),
		PASSWORD_SPECIAL_CHARS_LESS_THAN_REQUIRED("IAM254","Password special chars less than required"),
		PREFERENCE_MAILCLIENT_ALERT_UPDATE_SUCCESS("IAM255","Preference mailclient alert update success"),
		PREFERENCE_SUSPICIOUS_SIGNIN_ALERT_UPDATE_SUCCESS("IAM256","Preference suspicious signin alert update success"),
		PRE_CHECK_ACC_CAN_CLOSE("IAM257","Pre check acc can close"),
		PRE_CHECK_ACC_CLOSED("IAM258","Pre check acc closed"),
		PRE_CHECK_ACC_NO_DATA("IAM259","Pre check acc no data"),
		PRE_CHECK_CANCEL_SUBSCRIPTION("IAM260","Pre check cancel subscription"),
		PRE_CHECK_CLOSE_IN_PORTAL("IAM261","Pre check close in portal"),
		PRE_CHECK_INTEGRATION_CLOSE_IN_PORTAL("IAM262","Pre check integration close in portal"),
		PRE_CHECK_REMOVE_MAIL_HOSTING("IAM263","Pre check remove mail hosting"),
		PUSH_NOT_ALLOWED_FOR_SYSGENTOKEN("IAM264","Push not allowed for sysgentoken"),
		REAUTH_INVALID_USER("IAM265","Reauth invalid user"),
		REAUTH_OTP_SENT_SUCCESS("IAM266","Reauth otp sent success"),
		REAUTH_PASSKEY_CHALLENGE_SENT("IAM267","Reauth passkey challenge sent"),
		REAUTH_PUSH_SENT_SUCCESS("IAM268","Reauth push sent success"),
		REAUTH_YUBIKEY_CHALLENGE_SENT("IAM269","Reauth yubikey challenge sent"),
		RECOVERY_MOBILE_NOT_ALLOWED("IAM270","Recovery mobile not allowed"),
		REDIRECTED_TO_SIGNUP("IAM271","Redirected to signup"),
		REDIRECT_TO_SIGNOUT("IAM272","Redirect to signout"),
		REDIRECT_TO_TARGETURL("IAM273","Redirect to targeturl"),
		SAML_ASSERTION_EXPIRED("IAM274","Saml assertion expired"),
		SAML_IDP_AUTHENTICATION_DISABLED("IAM275","Saml idp authentication disabled"),
		SAML_IDP_GENERAL_ERROR("IAM276","Saml idp general error"),
		SAML_IDP_INITIATE_MODE_UNSUPPORTED("IAM277","Saml idp initiate mode unsupported"),
		SAML_IDP_NOT_CONFIGURED("IAM278","Saml idp not configured"),
		SAML_IDP_UNASSIGNED_USER("IAM279","Saml idp unassigned user"),
		SAML_INVALID_ACS_URL("IAM280","Saml invalid acs url"),
		SAML_INVALID_REQUEST("IAM281","Saml invalid request"),
		SAML_INVALID_SESSION("IAM282","Saml invalid session"),
		SAML_ISSUER_MISMATCH("IAM283","Saml issuer mismatch"),
		SAML_LOGOUT_REDIRECTION("IAM284","Saml logout redirection"),
		SAML_UNAUTHORIZED_REQUEST("IAM285","Saml unauthorized request"),
		SAML_UNSUPPORTED_AUTHENTICATION("IAM286","Saml unsupported authentication"),
		SERVICE_NOT_EXISTS("IAM287","Service not exists"),
		SERVICE_PUSH_NOTIFICATION_FAILED("IAM288","Service push notification failed"),
		SERVICE_PUSH_NOTIFICATION_SENT("IAM289","Service push notification sent"),
		SIFA_INVALID_PASSWORD("IAM290","Sifa invalid password"),
		SIGNIN_SUCCESS_MDM_APP_REDIRECTION("IAM291","Signin success mdm app redirection"),
		SIGNUP_BLOCKED_FOR_ORG_DOMAIN_IN_OTHER_DCS("IAM292","Signup blocked for org domain in other dcs"),
		SMARTSIGNIN_NOT_ALLOWED("IAM293","Smartsignin not allowed"),
		SMS_OPERATIONS_NOT_ALLOWED("IAM294","Sms operations not allowed"),
		SORG_USER_INVITATION_INACTIVE_SERVICEORG_INVITATION("IAM295","Sorg user invitation inactive serviceorg invitation"),
		SUSPICIOUS_SIGNIN("IAM296","Suspicious signin"),
		TERMS_AND_CONDITION_NOT_ACCEPTED("IAM297","Terms and condition not accepted"),
		UNAPPROVED_USERS_LIMIT_EXCEEDED("IAM298","Unapproved users limit exceeded"),
		UNSUPPORTED_OPERATION("IAM299","Unsupported operation"),
		UNTRUSTED_DOMAIN("IAM300","Untrusted domain"),
		UNTRUSTED_REDIRECT_DOMAIN("IAM301","Untrusted redirect domain"),
		USER_ACCOUNT_CLOSED("IAM302","User account closed"),
		USER_CONSENT_APPROVED("IAM303","User consent approved"),
		USER_CONSENT_REJECTED("IAM304","User consent rejected"),
		USER_MARKED_AS_SPAM("IAM305","User marked as spam"),
		USER_NOT_ALLOWED_FOR_PFA("IAM306","User not allowed for pfa"),
		USER_NOT_ALLOWED_TO_CHANGE_PHOTO_VIEW_PERMISSION("IAM307","User not allowed to change photo view permission"),
		USER_NOT_ALLOWED_TO_DISABLE_PFA("IAM308","User not allowed to disable pfa"),
		USER_NOT_ALLOWED_TO_PERFORM_THIS_ACTION("IAM309","User not allowed to perform this action"),
		USER_NOT_APPROVED("IAM310","User not approved"),
		USER_NOT_EXISTS_SIGNUP_REDIRECTION("IAM311","User not exists signup redirection"),
		USER_PENDING_INVITATION_NOT_EXISTS("IAM312","User pending invitation not exists"),
		USER_RESTRICTED_TO_CHANGE_PROFILE_INFO("IAM313","User restricted to change profile info"),
		USER_SIGNIN_MODE_NOT_ALLOWED("IAM314","User signin mode not allowed"),
		USER_TP_SECRETKEY_NOT_MODIFIED("IAM315","User tp secretkey not modified"),
		USER_TP_SECRETKEY_NOT_SYNCED("IAM316","User tp secretkey not synced"),
		WEBAUTHN_INVALID_PASSKEY("IAM317","Webauthn invalid passkey"),
		WEBAUTHN_PASSKEY_ALREADY_EXISTS("IAM318","Webauthn passkey already exists"),
		WEBAUTHN_PASSKEY_DELETE_SUCCESS("IAM319","Webauthn passkey delete success"),
		WEBAUTHN_PASSKEY_DISABLED("IAM320","Webauthn passkey disabled"),
		WEBAUTHN_PASSKEY_INVALID_TRANSPORT("IAM321","Webauthn passkey invalid transport"),
		WEBAUTHN_PASSKEY_NAME_EXISTS("IAM322","Webauthn passkey name exists"),
		WEBAUTHN_PASSKEY_NOT_ALLOWED_FOR_THIS_USER("IAM323","Webauthn passkey not allowed for this user"),
		WEBAUTHN_PASSKEY_NOT_EXISTS("IAM324","Webauthn passkey not exists"),
		WEBAUTHN_PASSKEY_REGISTRATION_SUCCESS("IAM325","Webauthn passkey registration success"),
		WEBAUTHN_PASSKEY_REQUEST_RESPONSE_VALIDATION_FAILED("IAM326","Webauthn passkey request response validation failed"),
		YUBIKEY_INVALID_HARDWARE_KEY("IAM327","Yubikey invalid hardware key"),
		/**
		 * IAM328 to IAM335 begin a fresh alphabetical run after YUBIKEY_INVALID_HARDWARE_KEY. The
		 * numbers keep rising in declaration order, and a new IAM constant has to take the next
		 * unused number, IAM336, to keep the strings distinct.
		 */
		AGENT_USER_NOT_ALLOWED_TO_SIGNIN("IAM328","Agent user not allowed to signin"),
		CALL_OPERATION_NOT_ALLOWED("IAM329","Call operation not allowed"),
		CONDITIONAL_ACCESS_BLOCK("IAM330","Conditional access block"),
		GEOFENCING_LOCATION_MISMATCH("IAM331","Geofencing location mismatch"),
		IP_CHECK_FAILED_FOR_MOBILE_NUMBER("IAM332","Ip check failed for mobile number"),
		LOW_SECURITY_SCORE("IAM333","Low security score"),
		PHONEID_RISK_SCORE_HIGH("IAM334","Phoneid risk score high"),
		SIGNUP_ONLY_ALLOWED_FOR_TEST_DOMAIN("IAM335","Signup only allowed for test domain"),
		/**
		 * The semicolon after this constant ends the constant list; the fields, constructors and
		 * methods below must follow it. This constant is last in values(), so getInstance reaches
		 * it last.
		 */
		INVALID_SECRET_HEADER("SSO401","Secret header not found");
		
		/**
		 * Set once by either constructor. Nothing in this file assigns it after construction, so
		 * each constant's code stays fixed.
		 */
		private String code=null;
		/**
		 * Readable text returned by getMessage(). It can repeat across constants, so it is not a
		 * key.
		 */
		private String message = null;
		/**
		 * Defaults to -1, which marks a constant with no audit code. Only the three-argument
		 * constructor overwrites it, and getStatus returns this same -1 when no mapped status
		 * exists.
		 */
		private int auditCode = -1;
		
		/**
		 * Used by most constants. The field initializers run before this body, so auditCode keeps
		 * its default of -1.
		 */
		private StatusCode(String code, String message)
		{
			this.code = code; this.message=message;
		}
		/**
		 * Accepts any int, including values another constant already carries, for example 1025 and
		 * 1008. getInstance then resolves such clashes in favour of the constant declared first.
		 */
		private StatusCode(String code, String message, int auditCode)
		{
			this.code = code; this.message=message;this.auditCode = auditCode;
		}
		/**
		 * Returns the code string as declared, for example "IN103" for INVALID_TOKEN. Since the
		 * strings repeat across some constants, equal codes do not prove equal constants.
		 */
		public String getCode() {
			return code;
		}

		/**
		 * The code reported by the CIAM API. It is the code string itself.
		 */
		public String getCIAMCode() {
			// Reads the same field as getCode(), so INVALID_TOKEN yields "IN103" from both
			// methods.
			return code;
		}

		/**
		 * Returns -1 for every constant built with the two-argument constructor. For example,
		 * INVALID_SECRET_KEY gives -1 while INVALID_AUTH_TOKEN gives 116.
		 */
		public int getAuditCode()
		{
			return auditCode;
		}
		/**
		 * Returns the text exactly as declared. Some messages keep trailing spaces, such as
		 * REAUTH_SUCCESS_OAUTHORIZE and SAML_DECRYPTION_FAILED, so comparing them against trimmed
		 * text will not match.
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * The constant declared with this audit code; null when none carries it.
		 */
		public static StatusCode getInstance(int auditCode)
		{
			// values() returns a new array on each call. The loop walks every constant in
			// declaration order, so its cost grows with the size of the catalogue, and the first
			// match wins.
			for (StatusCode code : values()) {
				// Traced cases: 102 stops at INVALID_PASSWORD, and 1025 stops at
				// DEVICE_REFRESHTOKEN_INACTIVE before RESTRICT_SIGNIN_ENABLED. 1008 stops at
				// INVALID_SAML_USER. -1 stops at OPERATION_SUCCESS, the first constant without an
				// audit code.
				if (code.auditCode == auditCode) {
					return code;
				}
			}
			// Reached when no constant carries the value, for example 0 or 1001, so callers must
			// check for null before using the result.
			return null;
		}

		/**
		 * The audit code of the status that the error code stands for (see getStatusCode); -1 when
		 * it stands for none, or for one without an audit code.
		 */
		public static int getStatus(IAMException.IAMErrorCode errorCode)
		{
			// The error-code mapping lives in getStatusCode, which takes an exception. A new
			// IAMException is built around errorCode only to feed that switch and is never thrown;
			// getStatusCode reads the code back through getErrorCodeObj().
			StatusCode code = getStatusCode(new IAMException(errorCode));
			// Worked cases: U110 maps to INVALID_PASSWORD and returns 102, and O121 maps to
			// INVALID_PORTAL_ID and returns 104. U104 maps to INVALID_EMAIL and returns -1, as
			// does any unlisted error code that yields null. So -1 alone cannot tell an unmapped
			// code from a mapped one without an audit code.
			return code != null ? code.getAuditCode() : -1;
		}
	}
	/**
	 * Translates 14 error codes into 13 status constants, with U130 and U142 sharing one result;
	 * any other error code gives null. Most StatusCode constants are therefore never reached from
	 * here and must be chosen directly by callers.
	 */
	public static StatusCode getStatusCode(IAMException ex)
	{
		// Starting from null lets the default branch, and any unlisted error code, return null
		// without an extra assignment.
		StatusCode code = null;
		// Switching on an enum uses the unqualified constant names below as labels. If
		// getErrorCodeObj() returned null, the switch would throw NullPointerException rather than
		// reach the default branch.
		switch (ex.getErrorCodeObj())
		{
		// INVALID_PORTAL_ID carries audit code 104, so getStatus of O121 returns 104.
		case O121:
			code = IAMStatusCode.StatusCode.INVALID_PORTAL_ID; break;
		// The result carries audit code 1025, which getInstance(1025) maps back to this same
		// constant.
		case OA114:
			code = IAMStatusCode.StatusCode.DEVICE_REFRESHTOKEN_INACTIVE; break;
		case U103:
			code = IAMStatusCode.StatusCode.USERNAME_MANDATORY; break;
		case U104:
			code = IAMStatusCode.StatusCode.INVALID_EMAIL; break;
		// INVALID_PASSWORD carries audit code 102, making U110 one of the few mapped error codes
		// whose getStatus result is not -1.
		case U110: 
			code = IAMStatusCode.StatusCode.INVALID_PASSWORD; break;
		case SIGNUP101:
			code = IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED; break;
		// Two labels share one branch, so U130 and U142 both produce
		// SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN, code "EMAIL506", and both give -1 through getStatus.
		case U130:case U142:
			code = IAMStatusCode.StatusCode.SIGNUP_BLOCKED_FOR_EMAIL_DOMAIN; break;
		case U131:
			code = IAMStatusCode.StatusCode.SIGNUP_NOT_ALLOWED_FOR_PLUS_CHAR; break;
		case U112:
			code = IAMStatusCode.StatusCode.ZOHO_EMAIL_ID_CANT_ADD; break;
		case U106:
			code = IAMStatusCode.StatusCode.EMAIL_ADDRESS_ALREADY_EXISTS; break;
		case Z112:
			code = IAMStatusCode.StatusCode.USER_EXISTS_IN_ANOTHER_DC; break;
		case U116:
			code = IAMStatusCode.StatusCode.INVALID_MOBILE; break;
		case ZCC100:
			code = IAMStatusCode.StatusCode.INVALID_COUNTRY_CODE; break;
		// An IAMErrorCode value added later and not listed above falls here, leaving null, so
		// getStatus for it returns -1 until a case is added.
		default:
			break;
		}
		// Every case ends in break, so at most one assignment runs before this return, and no
		// branch falls through into another.
		return code;
	}

	/**
	 * The CIAM code for a status code string, which is the same string.
	 */
	public static String getCIAMCode(String code)
	{
		// Returns its argument unchanged, so null gives null. For any constant it agrees with that
		// constant's getCIAMCode(), for example "IN103" in gives "IN103" out.
		return code;
	}
}
