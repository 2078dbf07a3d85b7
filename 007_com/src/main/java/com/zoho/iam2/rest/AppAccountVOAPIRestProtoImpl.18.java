package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.SamlIssuerDetails;
import com.adventnet.iam.User;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountKYCURI;
import com.zoho.accounts.Accounts.PasswordURI;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.DigestParams;
import com.zoho.accounts.AccountsConstants.OAuthClientCategory;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AccountKYC;
import com.zoho.accounts.AccountsProto.Account.AccountKYC.AccountKYCContact;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountDevices;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.internal.oauth2.oauthapp.OAuthVerifyInstallUtil.OAuthInstallableDeviceStatus;
import com.zoho.accounts.internal.saml.RootElement;
import com.zoho.accounts.internal.saml.SamlMetaDataProvider;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.bind.DatatypeConverter;
import javax.xml.transform.TransformerException;

import org.json.JSONObject;

/**
 * This is the resource-backed implementation of AppAccountVOInternalAPI. It covers SAML IdP
 * details, account invitations, KYC contacts, temporary access and device users.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOInternalAPI{

	public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

//	------ SAML ------

	@Override
	public VOMap<String> getIDPSAMLResponse(int orgType, String zaaid, String appid, JSONObject params) throws IAMException
	{

		User user = IAMUtil.getCurrentUser();
		if(user != null)
		{
			try
			{
				SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
				return SamlProviderUtil.getIDPSAMLResponse(spAppInfo, orgType, zaaid, appid, user, params);
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.WARNING, "Exception while getting SAMLResponse", e);
				com.zoho.accounts.internal.util.Util.throwIAMException(e);
			}
		}
		LOGGER.log(Level.SEVERE, "Current User is Null");
		throw new IAMException(IAMException.IAMErrorCode.JR104);
	}

	@Override

	public SamlIssuerDetails getSAMLIssuerDetails(int orgType, String zaaid, String appid, String algorithm)
			throws IAMException {

		SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if (spAppInfo == null) {
			LOGGER.log(Level.SEVERE, "SAMLApp is not configured.");
			throw new IAMException(IAMException.IAMErrorCode.SAML103);
		}

		String samlIDPLoginUrl = new StringBuilder(Util.getIAMURL()).append("/saml2/idp/").append(spAppInfo.getAppId())
				.toString();
		String logoutUrl = new StringBuilder(Util.getIAMURL()).append("/samlSPNotify/").append(spAppInfo.getAppId())
				.toString();
		// The issuer is the same URL as the IdP login endpoint.
		String issuer = samlIDPLoginUrl;
		String publicKey = spAppInfo.getIDPPublicKey();
		String fingerPrint = null;
		// Algorithm names match case-sensitively: only "sha-1", "sha-256" and "md5". Any other
		// name, or a certificate that cannot be parsed, leaves fingerPrint null without failing
		// the call.
		if (IAMUtil.isValid(algorithm)) {
			try {
				X509Certificate cert = SamlSignatureUtil.getCertificate(publicKey);
				switch (algorithm) {
				case "sha-1":
					// The digest covers the DER encoding of the certificate and is printed as
					// lowercase hex.
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA1Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "sha-256":
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeSHA256Instance().digest(cert.getEncoded())).toLowerCase();
					break;
				case "md5":
					fingerPrint = DatatypeConverter.printHexBinary(CodecUtil.getSafeMD5Instance().digest(cert.getEncoded())).toLowerCase();
				}
			} catch (CertificateException | NoSuchAlgorithmException e) {			
				LOGGER.log(Level.INFO, "Exception when getting Fingerprint from certificate for AppAccount {0} in app {1} and the Exception is {2}", new Object[] {zaaid, appid, e});
			}
		}
		return new SamlIssuerDetails(samlIDPLoginUrl, issuer, publicKey, logoutUrl, fingerPrint);
	}

	public String createSAMLIDPMetadata(int orgType, String zaaid, String appid, String samlMetaURL, String samlLoginURL, String samlLogoutURL) throws IAMException {

		SAMLServiceProvider spAppInfo = Util.appAccountVOAPI._getSAMLServiceProvider(orgType, zaaid, appid);
		if(spAppInfo != null)
		{
			try
			{
				RootElement rootEle = SamlMetaDataProvider.createMetaData(spAppInfo.getIDPPublicKey(), samlMetaURL, samlLoginURL, samlLogoutURL);
				return SamlProviderUtil.convertDocToString(rootEle.getDocument().getDocumentElement(),false, true);
			}
			catch(CertificateException | TransformerException e)
			{
				LOGGER.log(Level.SEVERE, "Exception occured while creating IDP MetaData" ,e);
				throw new IAMException(IAMErrorCode.SAML115);
			}
		}
		// SAML102 means no SAML app is configured. SAML115 above means the metadata could not be
		// built or serialised.
		throw new IAMException(IAMErrorCode.SAML102);
	}

	public Map<String, List<String>> sendAccountAccessInviationMail(int type, String zaaid, String[] emails, String redirectURL) throws IAMException {
		// zaaid must be numeric; Long.valueOf throws NumberFormatException otherwise.
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(type, Long.valueOf(zaaid).longValue());
		validateAppAccountStatus(appAccount);
		User currentUser = IAMUtil.getCurrentUser();
		if(currentUser == null) {
			throw new IAMException(IAMErrorCode.ACL01);
		}
		String zaid = appAccount.getZaid();
		Map<String, List<String>> result = new HashMap<>();

		for(String email : emails)
		{
			User user = Util.USERAPI.getUser(email);
			if(user != null)
			{
				// Users from a different account are only reported under U107. No mail or digest
				// is created for them.
				if(!user.getZaid().equals(zaid))
				{
					if(!result.containsKey(IAMErrorCode.U107.getErrorCode()))
					{
						result.put(IAMErrorCode.U107.getErrorCode(), new ArrayList<>());
					}
					result.get(IAMErrorCode.U107.getErrorCode()).add(email);
				}
				else
				{
					JSONObject argJson = new JSONObject();
					argJson.put(DigestParams.ACCOUNT_NAME.dbValue(), appAccount.getOrgName());
					// This name is the fallback when there is no current service.
					String appName = "AaaServer";

					if(Util.getCurrentService() != null)
					{
						appName = Util.getCurrentService().getDisplayName();
					}
					argJson.put(DigestParams.APP_NAME.dbValue(), appName);
					String argsData = argJson.toString();
					int confirmationPeriodDays = MailUtil.getConfirmationPeriod("system");

					JSONObject dataJson = new JSONObject();
					dataJson.put(DigestParams.APP_NAME.dbValue(), appName);
					dataJson.put("FIRST_NAME", user.getFirstName(true));
					dataJson.put("ACCOUNT_NAME", appAccount.getOrgName());
					dataJson.put("ADMIN_FULL_NAME", currentUser.getFullName());
					dataJson.put("ADMIN_EMAIL_ID", currentUser.getContactEmail());
					dataJson.put("EMAIL_ID", email);
					dataJson.put("EXPIRY_DAYS", confirmationPeriodDays);
					dataJson.put("IMG_PATH", com.zoho.accounts.internal.util.Util.getServerHome() + File.separator + ".." + File.separator + "images");
					dataJson.put("SUPPORT_EMAIL_ID", Util.getSupportEmailId(user));

					// The multiplication runs in long because of 24L, so large periods cannot
					// overflow int. For example, 25 days gives 2,160,000,000 ms, which is above
					// Integer.MAX_VALUE (2,147,483,647).
					long resetPeriodinMilliseconds = System.currentTimeMillis() + (confirmationPeriodDays * 24L * 60 * 60 * 1000);

					AccountsProto.Account.Digest.Builder digestBuilder = AccountsProto.Account.Digest.newBuilder()
							.setZid(user.getZuid())
							.setExpiryTime(resetPeriodinMilliseconds)
							.setArgsData(argsData)
							.setZidType("user")
							.setEmailId(email)
							.setAppName(appName)
							.setDigestType(AccountsConstants.DigestType.ACCOUNT_CONFIRMATION.dbValue());
					// The digest keeps redirectURL as its service URL next to the confirmation
					// expiry.
					digestBuilder.setServiceUrl(redirectURL);
					SendMail sendMail = SendMail.getNewInstance(SendMail.MailType.ACCESS_ZOHO_ACCOUNT, email, AccountsConstants.AccountType.ORG, dataJson);
					sendMail.setZaid(zaid)
					.setAppName(appName)
					.setLanguage(user.getLanguage())
					.setDigestBuilder(digestBuilder);
					sendMail.send();

					if(!result.containsKey("SUCCESS"))
					{
						result.put("SUCCESS", new ArrayList<>());
					}
					result.get("SUCCESS").add(email);
				}
			}
			else
			{
				if(!result.containsKey(IAMErrorCode.U101.getErrorCode()))
				{
					result.put(IAMErrorCode.U101.getErrorCode(), new ArrayList<>());
				}
				result.get(IAMErrorCode.U101.getErrorCode()).add(email);
			}
		}

		// The method returns null rather than an empty map when the emails array is empty.
		// Otherwise the keys are "SUCCESS", U107 (user in another account) and U101 (no such
		// user), each mapped to its emails.
		return result.size() > 0 ? result : null;
	}

	public List<KYCContact> getKYCContacts(int orgType, String[] zaaids, KYCContact.MYCDataRole role)
			throws IAMException 
	{
		List<KYCContact> contacts = null;
		com.zoho.accounts.internal.util.Util.validateMYCInputs(orgType, zaaids, role);
		// Invalid or unknown zaaids, and IAMExceptions, are logged and skipped. A
		// ResourceException stops the whole call with O147.
		for(String zaaid : zaaids)
		{
			try
			{
				if(IAMUtil.isValidZid(zaaid))
				{
					AppAccount acc = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));

					if(acc != null)
					{
						String zoid = acc.getZaid();
						AccountKYCURI uri = Accounts.getAccountKYCURI(zoid);
						// For ALL, every KYC contact is fetched. Any other role adds a criteria
						// that keeps only contacts whose column for that role is true.
						if(KYCContact.MYCDataRole.ALL != role) {
							Criteria criteria = new Criteria(Accounts.RESOURCE.ACCOUNTKYCCONTACT.valueOf(role.name()), true);
							uri.addSubResource(Accounts.RESOURCE.ACCOUNTKYCCONTACT.table(), criteria);
						}
						else {
							uri.addSubResource(Accounts.RESOURCE.ACCOUNTKYCCONTACT.table());
						}
						AccountKYC kycDetails = uri.GET();

						if(kycDetails != null && kycDetails.getAccountKYCContactCount() > 0) 
						{
							List<AccountKYCContact> list = kycDetails.getAccountKYCContactList();
							if(contacts == null) {
								contacts = new ArrayList<>();
							}

							for(AccountKYCContact contact : list) 
							{
								KYCContact tempContact = ProtoToZliteUtil.toOrgKYCContact(contact);
								tempContact.setOrgType(orgType);
								contacts.add(tempContact);
							}

						}
						else
						{
							LOGGER.log(Level.INFO, "There are no KYC/Contacts has been associated to the matching ZAAID::{0}", zaaid);
						}
					}
					else
					{
						LOGGER.log(Level.WARNING, "No App Account With corresponding ZAAID : {0} and ORG_TYPE : {1}", new Object[] {zaaid, orgType});
					}
				}
				else
				{
					LOGGER.log(Level.WARNING, "Invalid ZAAID has passed ZAAIDS:{0}", zaaid);
				}
			}
			catch(IAMException e)
			{
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data for ZAAID : {0} , OrgType : {1} and MYCDataRole : {2} ", new Object[] {zaaid, orgType, role});
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data ", e);
			}
			catch(ResourceException e)
			{
				LOGGER.log(Level.SEVERE, "@@@Exception while fetching the  MYC Data", e);
				throw new IAMException(IAMErrorCode.O147);
			}
		}

		// This is null when no zaaid produced a contact.
		return contacts;
	}


//	App Temp Member

	public boolean disableTempAccess(int orgType, String zaaid) throws IAMException
	{
		// The temp access and temp member operations below delegate unchanged to AppModelUtil, or
		// to serviceOrgAPI for reads.
		return AppModelUtil.disableAppServiceTempAccess(orgType, zaaid);
	}

	public boolean updateTempAccess(int orgType, String zaaid, long expiryTimeInMills) throws IAMException {
		return AppModelUtil.updateAppServiceTempAccess(orgType, zaaid, expiryTimeInMills);
	}

	@Override
	public AppServiceTempAccess getTempAccess(int orgType, String zaaid) throws IAMException {
		return Util.serviceOrgAPI.getTempAccess(orgType, IAMUtil.getLong(zaaid));
	}

	public boolean addTempMember(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		return AppModelUtil.addTempMember(orgType, zaaid, zuid, zarids);
	}

	public boolean deleteTempMember(int orgType, String zaaid) throws IAMException
	{
		return AppModelUtil.deleteTempMember(orgType, zaaid);
	}

	public boolean transferTempMember(int orgType, String zaaid, String zuid, String[] zarids)
			throws IAMException
	{
		return AppModelUtil.transferTempMember(orgType, zaaid, zuid, zarids);
	}

	public String addNewDeviceUser(int orgType, String zaaid, String emailId, String password, String displayName) throws IAMException
	{
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMErrorCode.AA126);
		}
		// Only a ticket, or an OAuth token issued to a MOBILE_APP client, may create device users.
		// Every other token type gets A103.
		if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET && (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN
				|| AccountsUtil.getCurrentOAuthToken().getClientCategory()!=OAuthClientCategory.MOBILE_APP)) {
			throw new IAMException(IAMErrorCode.A103);
		}
		if (!IAMUtil.isValidEmailId(emailId)) {
			throw new IAMException(IAMErrorCode.U104);
		}
		if (Util.USERAPI.isEmailExist(emailId)) {
			throw new IAMException(IAMErrorCode.U106);
		}
		// This is the text after the first '@'. The email was already validated, so it is present.
		String domainNameFromEmail = emailId.substring(emailId.indexOf('@')+1);
		OrgDomain orgDomain = Util.ORGAPI.getOrgDomain(domainNameFromEmail);
		// An email on a verified domain owned by a different org is refused. Unverified domains
		// are accepted whatever org holds them.
		if (orgDomain.isVerified() && orgDomain.getZOID() != user.getZOID()) {
			throw new IAMException(IAMErrorCode.O104);
		}
		if (!Util.isValid(password)) {
			throw new IAMException(IAMErrorCode.A107);
		}
		AppAccount currentAppAccount = IAMUtil.getCurrentAppAccount();
		// The role id comes from the current app account's name and the "DeviceUser" role.
		String zarid = ProtoUtil.getZarid(IAMUtil.getCurrentAppAccount().getAppName(), "DeviceUser");
		AccountsProto.Account.User.UserEmail ue = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailId).setIsVerified(true).build();
		// Device users are created with status 12 and type DEVICE. updateDeviceUser relies on
		// status 12 to recognise them. AboutMe records the org type and the creator's zuid.
		AccountsProto.Account.User.Builder uB = AccountsProto.Account.User.newBuilder().setDisplayName(displayName).setFirstName(displayName).setAboutMe("Type : " + currentAppAccount.getOrgType() + " Created by : " + user.getZuid()).setUserStatus(12).setUserType(AccountsConstants.UserType.DEVICE.getValue()).setReferrer(currentAppAccount.getAppName())
				.addUserEmail(ue);

		AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
		uB.setPassword(p);

		URI uri = RestProtoUtil.POST(Accounts.getUserURI(currentAppAccount.getZOID()).addAttribute("SERVICE_NAME", currentAppAccount.getAppName()), uB.build());
		// The new zuid is read from the URI returned by the POST. Null means the user was not
		// created, so no membership is attempted.
		String deviceZuid = uri.getResourceInstance();
		if (deviceZuid == null) {
			throw new IAMException(IAMErrorCode.Z101, "Unknown exception occurred while creating device Zuid");
		}
		AccountMember deviceMember = new AccountMember(Long.parseLong(deviceZuid), zarid);
		deviceMember.setUserType(8);
		if (addMember(orgType, currentAppAccount.getZAAID(), deviceMember)) {
			try {
				AppAccountDevices device = AppAccountDevices.newBuilder().setDeviceId(deviceZuid).setDisplayName(displayName).build();
				// The devices record is posted only after the membership succeeded. A failure here
				// is reported as Z101 with the resource error message.
				Accounts.getAppAccountDevicesURI(user.getZoid(), currentAppAccount.getZaaid()).POST(device);
				return deviceZuid;
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while adding app account device", e);
				throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
			}
		}
		throw new IAMException(IAMErrorCode.Z101, "Exception while adding device user to app account");
		
	}

	public void updateDeviceUser(int orgType, String zaaid, String zuid, String password, String displayName,int deviceStatus) throws IAMException {
		User user = IAMUtil.getCurrentUser();
		if (user == null) {
			throw new IAMException(IAMErrorCode.AA126);
		}
		if (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.TICKET && (IAMUtil.getCurrentTokenType() != IAMUtil.TokenType.OAUTHTOKEN
				|| AccountsUtil.getCurrentOAuthToken().getClientCategory()!=OAuthClientCategory.MOBILE_APP)) {
			throw new IAMException(IAMErrorCode.A103);
		}
		User deviceUser = Util.USERAPI.getUserFromZUID(zuid);
		// Status 12 is the status addNewDeviceUser gives device users. Any other user, or an
		// unknown zuid, is rejected with U107.
		if(deviceUser == null ||  deviceUser.getUserStatus() != 12) {
			LOGGER.log(Level.INFO, "Invalid Device user sent, device zuid {0} ",new Object[] {zuid});
			throw new IAMException(IAMErrorCode.U107);
		}
		if(IAMUtil.getCurrentAppAccount() == null) {
			LOGGER.log(Level.SEVERE, "No AppAccount set in the request");
			throw new IAMException(IAMErrorCode.A101);
		}
		// The zaaid in the request must match the app account bound to the current thread,
		// ignoring case. A caller cannot update devices of another app account.
		if(!IAMUtil.getCurrentAppAccount().getZaaid().equalsIgnoreCase(zaaid)) {
			LOGGER.log(Level.SEVERE, "App Account mismatch: Current App Account set in thread local {0}, zaaid sent in request {1}", new Object[] {IAMUtil.getCurrentAppAccount().getZaaid(),zaaid});
			throw new IAMException(IAMErrorCode.A101);
		}
		AppAccountDevices devices = null;
		try {
			devices = Accounts.getAppAccountDevicesURI(user.getZoid(), zaaid, zuid).GET();
		}catch(ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while getting app account devices", e);
		}
		// A ResourceException on the GET ends here too. A lookup failure and a missing device both
		// give WEBAUTH010.
		if(devices == null) {
			throw new IAMException(IAMErrorCode.WEBAUTH010);
		}
		// A deviceStatus of -1 means the enabled state is left unchanged. Any other value is
		// passed to getDeviceStatus before the stored devices record is touched.
		if (deviceStatus!=-1) {
			OAuthInstallableDeviceStatus.getDeviceStatus(deviceStatus,false);
		}
		
		// The password is written on its own PUT, before the name and status checks. It is applied
		// even when nothing else changes, and it is not undone if a later step fails.
		if (IAMUtil.isValid(password)) {
			AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).build();
			PasswordURI passuri = Accounts.getPasswordURI(deviceUser.getZaid(), deviceUser.getZuid());
			RestProtoUtil.PUT(passuri, p);
		}
		AppAccountDevices.Builder updatedDevice = AppAccountDevices.newBuilder();
		boolean updateRequired=false;
		AccountsProto.Account.User.Builder updatedDeviceUser = AccountsProto.Account.User.newBuilder();
		// The comparison ignores case, so a new name that differs only in case is not written to
		// the user or to the device record.
		if (!deviceUser.getDisplayName().equalsIgnoreCase(displayName)) {
			updatedDeviceUser.setDisplayName(displayName).setFirstName(displayName);
			RestProtoUtil.PUT(Accounts.getUserURI(deviceUser.getZOID(),deviceUser.getZuid()), updatedDeviceUser.build());
			updatedDevice.setDisplayName(displayName);
			updateRequired=true;
		}
		// The device record is written only for fields that actually changed. A status equal to
		// the stored isEnabled value adds nothing to the update.
		if (deviceStatus!=-1 && devices.getIsEnabled() != deviceStatus) {
			updateRequired=true;
			updatedDevice.setIsEnabled(deviceStatus);
		}
		if(updateRequired) {
			try {
				Accounts.getAppAccountDevicesURI(user.getZoid(), zaaid,zuid).PUT(updatedDevice.build());
			}catch(ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while updating app account devices", e);
				throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
			}
		}

	}

}
