/*
 * Turns account, user, org and system operations into REST calls on resource URIs, mostly through
 * RestProtoUtil, and converts the protobuf results into the maps, lists and IAM objects that
 * callers expect. Some state is shared across calls: static caches for ISC scopes, app alias names
 * and trusted domain patterns are built lazily on first lookup and dropped together by clearCache.
 * Several flows span many methods and keep data between requests. Verification ids are kept in
 * temp token details or token pair details so a later verify call can find them. A totp key passes
 * through pending, verified and primary states. Client-account sign-in ends in getTicket and a
 * JSON reply written by sendResult.
 */
package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.ISCScope;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.AuditResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.OpenIDUtil;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.TFAAuditUpdater;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.UserAuditTaskRunnableUpdater;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.data.DBUtil;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.internal.ResultTableHandler;
import java.util.HashMap;
import java.util.logging.Level;
import com.adventnet.iam.EnterpriseDomain;
import com.adventnet.iam.internal.EnterpriseUtil;
import com.adventnet.iam.security.IPUtil;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.photo.servlet.DownloadPhoto;
import com.zoho.resource.URI;
import com.adventnet.iam.CryptoUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgUPAuthToken;
import com.adventnet.iam.UserAccount;
import com.zoho.accounts.internal.oauth2.OAuthScope;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.resource.AuthHeader;
import com.zoho.resource.ResourceException;
import java.security.SecureRandom;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.UUID;
import org.json.JSONObject;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.UserPhone;
import com.zoho.accounts.internal.AuthUtil;
import com.zoho.accounts.handler.GeoDCHandler;
import com.zoho.accounts.phone.SMS;
import com.zoho.accounts.phone.SMSUtil;
import org.json.JSONException;
import com.adventnet.iam.UserSession;
import com.adventnet.iam.internal.PhoneUtil;
import com.zoho.resource.util.ThreadLocalObjects;
import com.adventnet.iam.Ticket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zoho.resource.CodecUtil;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import javax.xml.bind.DatatypeConverter;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.MFAAuditUpdater;
import com.adventnet.iam.internal.UserUpdateDispatcher;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.internal.UniqueIDGenerator;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import org.json.JSONArray;
import com.adventnet.iam.AccountMember;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import java.sql.Date;
import java.util.Collection;
import java.util.Properties;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConstants.TokenType;
import com.zoho.accounts.internal.signin.TempAuthToken;
import java.util.Collections;
import com.zoho.accounts.AccountsProto.Account.User.AuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.TokenPairAuthToken;
import com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.TokenPairManager;
import com.zoho.accounts.internal.AuthenticationParams;
import com.zoho.accounts.internal.Authenticator;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import java.util.HashSet;

/**
 * Static helpers that manage system configuration, secret keys, listeners,
 * open IDs, partners, invitations and registration audit records through the
 * REST layer.
 */
public class CSPersistenceAPIImpl 
{

	private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());
	/**
	 * Compiled trusted-domain patterns keyed by service name, with the fixed key "AaaServer"
	 * holding the global pattern. isWhitelistedTPClientDomain fills this map lazily. A null value
	 * records a service that has no pattern, so its configuration is read only once. clearCache
	 * sets the whole map back to null so that changed patterns take effect.
	 */
	private static Map<String, Pattern> wmsTrustedDomainCache = null;
	/**
	 * These three placeholders appear in the username formats below. suggestUserName replaces them
	 * with the cleaned first name, the cleaned last name and a random number from 0 to 999.
	 */
	private static final String SUGGEST_FN = "$FN$";
	private static final String SUGGEST_LN = "$LN$";
	private static final String SUGGEST_RANDOM_NUMBER = "$RDM_NO$";
	/**
	 * Twenty username formats, tried in this order. The last twelve carry the random-number
	 * placeholder, so suggestUserName keeps them aside to retry with fresh numbers when none of
	 * the first-pass names is free. Example with first name "alex", last name "kim" and number 42:
	 * the fifth format gives "alex.kim" and the sixteenth gives "kimalex42".
	 */
	private static final List<String> USERNAME_SUGGESTION_FORMATS = Arrays.asList(
	SUGGEST_FN, SUGGEST_LN, SUGGEST_FN + SUGGEST_LN, SUGGEST_LN + SUGGEST_FN,
	SUGGEST_FN + "." + SUGGEST_LN, SUGGEST_LN + "." + SUGGEST_FN, SUGGEST_FN + "_" + SUGGEST_LN, SUGGEST_LN + "_" + SUGGEST_FN,
	SUGGEST_FN + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_RANDOM_NUMBER, SUGGEST_FN + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + "." + SUGGEST_RANDOM_NUMBER,
	SUGGEST_FN + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_FN  + SUGGEST_LN  + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + SUGGEST_RANDOM_NUMBER,
	SUGGEST_FN + SUGGEST_LN  + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_FN + SUGGEST_LN  + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + "_" + SUGGEST_RANDOM_NUMBER);
	
	// ISCScope Caches
	public static Map<Integer, ISCScope> iscScopeIDToScopeCache	= null;
	/**
	 * Maps a key of the form "<serviceId>_<internal>" to a map from scope name to scope.
	 * initISCScopeCache builds it together with iscScopeIDToScopeCache, and clearISCCache drops
	 * it. getISCScope reads it with the same key shape, for example "12_0".
	 */
	public static Map<String, Map<String, ISCScope>> iscServiceScopeToScopeCache = null;
	/**
	 * Maps a lowercased app alias name to its app name. initServiceNameForAliasName builds it
	 * once, and clearCache resets it so the next alias lookup rebuilds it.
	 */
	private static Map<String, String> serviceNameVsAliasNameCache = null;
		
	
	/**
	 * Creates the named configuration under the fixed system app. AccountsConfiguration's cached
	 * values are cleared afterwards, so the next read sees the new entry. Any REST failure
	 * propagates as an exception rather than as a false result.
	 */
	public static boolean addSystemConfiguration(String name, String value) throws Exception
	{
		AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(name).setConfigValue(value).build();
		RestProtoUtil.POST(AppResource.getConfigurationURI("AaaServer"),config);
		AccountsConfiguration.clearConfiguration();
		
		return true;
	}
	
	/**
	 * Only the value goes in the message, because the name already addresses the entry in the URI.
	 * The configuration cache is cleared after the PUT so readers pick up the new value.
	 */
	public static boolean updateSystemConfiguration(String name, String value) throws Exception
	{
		AppResource.ConfigurationURI confUri = AppResource.getConfigurationURI("AaaServer", name);
		RestProtoUtil.PUT(confUri, AppResourceProto.App.Configuration.newBuilder().setConfigValue(value).build());
		AccountsConfiguration.clearConfiguration();
		return true;
	}
	
	/**
	 * Clears the configuration cache only when the delete reports success. The return value is
	 * true on both paths, so a failed delete reaches callers only as an exception thrown by the
	 * REST layer.
	 */
	public static boolean deleteSystemConfiguration(String name) throws Exception
	{
		boolean result = RestProtoUtil.DELETE(AppResource.getConfigurationURI("AaaServer", name));
		if(result)
		{
			AccountsConfiguration.clearConfiguration();
			return true;
		}
		return true;
	}
	
	/**
	 * Reads the one key of the default account that is labelled with the given key. It returns a
	 * single-element list of IAM-style maps; ProtoToZliteUtil does the conversion.
	 */
	public static List<Map> getSecretKey(String key) throws Exception 
	{
		ArrayList<Map> list = new ArrayList<Map>(1);
		AccountsProto.Account.SecretKey secretKey=(AccountsProto.Account.SecretKey)RestProtoUtil.GET(Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(),key));
		list.add(ProtoToZliteUtil.toIAMSecretKeyMap(secretKey));
		return list;
	}
	 
	/**
	 * Lists every secret key of the default account as IAM-style maps. When the account has no
	 * keys the result is null, not an empty list.
	 */
	public static List<Map> getAllSecretKeys() throws Exception
	{
		 AccountsProto.Account.SecretKey[] secretkeys =   (AccountsProto.Account.SecretKey[]) RestProtoUtil.GETS(Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID()));
		 if(secretkeys == null || secretkeys.length <1)
		 {
			 return null;
		 }
		 ArrayList<Map> list = new ArrayList<Map>(secretkeys.length);
		 for (AccountsProto.Account.SecretKey secretkey : secretkeys)
		 {
			 list.add(ProtoToZliteUtil.toIAMSecretKeyMap(secretkey));
		 }
		  return list;
	}
	
	/**
	 * olabel addresses the existing key, and label may give it a new name. Validity period,
	 * algorithm and key length are replaced together in one PUT. The result is always true;
	 * failures arrive as exceptions.
	 */
	public static  boolean updateSecretKey(String label, int vperiod, String algorithm, int klength,String olabel) throws Exception 
	{
		Accounts.SecretKeyURI secretkeyuri = Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(),olabel);
		AccountsProto.Account.SecretKey skb = AccountsProto.Account.SecretKey.newBuilder().setKeyLabel(label).setValidityPeriod(vperiod).setKeyAlgorithm(algorithm).setKeyLength(klength).build();
		RestProtoUtil.PUT(secretkeyuri, skb);
		return true;
	}
	
	/**
	 * A null id skips the lookup and gives null. Otherwise the listener is fetched by id, and an
	 * unknown id gives whatever the REST GET returns for a missing resource.
	 */
	public static SystemResourceProto.Listener getListener(String listenerId) throws IAMException
	{
		if(listenerId != null)
		{
			return (SystemResourceProto.Listener)RestProtoUtil.GET(SystemResource.getListenerURI(listenerId));
		}
		return null;
	}
	
    /**
     * Resolves the user's account id first, because open ids are stored under account and user.
     * The return value is a fixed 1, and failures surface as exceptions from OpenIDUtil.
     */
    public static int addOpenId(long zuid,String openid,String email, int idpCode) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        OpenIDUtil.addOpenId(zaid, String.valueOf(zuid), email, openid, idpCode);
        return 1;
    }
    
    /**
     * Looks up the account id of the user and then delegates to the overload below that takes it
     * explicitly.
     */
    public static boolean updateOpenId(String emailId,long ZUID,int idpCode,String openId) throws Exception
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        return updateOpenId(zaid,emailId,ZUID,idpCode,openId);
    }

    /**
     * The record is addressed by the permalink computed from the open id itself. Sending the same
     * open id twice therefore targets the same record. Email and identity provider code are
     * written with it.
     */
    public static boolean updateOpenId(String zaid,String emailId,long ZUID,int idpCode,String openId) throws Exception
    {
    	String openIdPermaLink= AccountsUtil.computeAutoPermaLink(openId);
    	AccountsProto.Account.User.OpenId o =AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openId).setEmailId(emailId).setIdp(idpCode).build();
    	Accounts.getOpenIdURI(zaid, ZUID,openIdPermaLink).POSTONPUT(o);
        return true;
    }

    /**
     * Addresses the stored record by the permalink of the old open id and PUTs the new open id,
     * email and IDP into it. The record keeps its old address but carries the new value.
     */
    public static boolean updateOpenId(String oldOpenId,String newOpenId,String emailId,String zaid,String zuidStr,int idpCode) throws Exception
    {
    	String oldOpenIDLink= AccountsUtil.computeAutoPermaLink(oldOpenId);
    	AccountsProto.Account.User.OpenId openid = AccountsProto.Account.User.OpenId.newBuilder().setEmailId(emailId).setOpenId(newOpenId).setIdp(idpCode).build();
    	Accounts.getOpenIdURI(zaid, zuidStr, oldOpenIDLink).PUT(openid);
        return true;
    }
    
    /**
     * Deletes every open id of the user whose IDP column equals the given code, whatever the
     * email. The result reports whether the delete removed anything.
     */
    public static boolean deleteOpenIdZuid(long zuid,int fbconnect) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	return Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,fbconnect)).build().DELETE();
    }
    
    /**
     * Deletes the user's open ids linked to one email address, across all identity providers.
     * deleteUserEmail calls this before it removes the email itself.
     */
    public static boolean deleteOpenIdEmail(long zuid, String emailId) throws IAMException
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	return RestProtoUtil.DELETE(Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailId)).build());
    }
    
    /**
     * Returns the raw open id messages of the user, which can be null or empty when none are
     * stored.
     */
    public static AccountsProto.Account.User.OpenId[] getOpenIdByZuid(long zuid) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	AccountsProto.Account.User.OpenId[] syss =(AccountsProto.Account.User.OpenId[])Accounts.getOpenIdURI(zaid, zuid).GETS();
        return syss;
    }
    
    /**
     * The boolean status is stored as an int through booleanToInt and the partner zuid as text.
     * The partner domain becomes the key that updatePartner and deletePartner use.
     */
    public static boolean addPartner(String domain,long partnerZUID,String name,String emailId,boolean status) throws Exception
    {
    	SystemResourceProto.Partner partner = SystemResourceProto.Partner.newBuilder().setPartnerDomain(domain).setPartnerZuid(String.valueOf(partnerZUID)).setPartnerName(name).setPartnerEmailid(emailId).setPartnerStatus(ProtoConverterUtil.booleanToInt(status)).build();
    	RestProtoUtil.POST(SystemResource.getPartnerURI(), partner);
    	return true;
    }
    
    /**
     * Reads the stored partner first and merges it into the builder, so fields not set below are
     * kept. Domain, zuid, name, email and status are then overwritten. The message that results is
     * PUT back to the same domain URI.
     */
    public static boolean updatePartner(String name,long partnerZUID,String emailId,boolean status,String domain)  throws Exception
    {
    	SystemResource.PartnerURI partneruri=SystemResource.getPartnerURI(domain);
    	SystemResourceProto.Partner partner = (SystemResourceProto.Partner)RestProtoUtil.GET(partneruri);
    	partner = SystemResourceProto.Partner.newBuilder().mergeFrom(partner).setPartnerDomain(domain).setPartnerZuid(String.valueOf(partnerZUID)).setPartnerName(name).setPartnerEmailid(emailId).setPartnerStatus(ProtoConverterUtil.booleanToInt(status)).build();
    	RestProtoUtil.PUT(partneruri,partner);
    	return true;
    }
    
    /**
     * The domain addresses the partner, and the result reports whether the delete removed it.
     */
    public static boolean deletePartner(String domain) throws Exception
    {
    	SystemResource.PartnerURI partneruri= SystemResource.getPartnerURI(domain);
    	return RestProtoUtil.DELETE(partneruri);
    }
    
    /**
     * Posts an invitation for the email into the org with the given invite status. The result is
     * always true; failures arrive as exceptions.
     */
    public static boolean addOrgInvitation(long ZOID, String emailAddress, int status) throws Exception
    {
    	Accounts.InvitationURI invitationURI = Accounts.getInvitationURI(ZOID);
    	AccountsProto.Account.Invitation invitation = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailAddress).setInviteStatus(status).build();
    	RestProtoUtil.POST(invitationURI, invitation);
    	return true;
    }
    
    /**
     * Looks up the captcha by its digest under the system account and returns its text. An invalid
     * digest skips the lookup and gives null, and so does a digest with no captcha.
     */
    public static String getHIPPassword(String digest) throws Exception 
	{
		AccountsProto.Account.Captcha captcha = Util.isValid(digest) ? Accounts.getCaptchaURI("system", digest).GET() : null;
		return captcha != null ? captcha.getCaptchaText() : null;
	}
    
    /**
     * Does nothing but return true while registration audit is disabled. The Object parameters are
     * cast directly: regID, appIP and remoteIP must be Strings, serviceID an Integer and starttime
     * a Long, or the cast throws ClassCastException. currentZUID is turned into text with
     * String.valueOf.
     */
    public static boolean addRegistrationAudit(Object regID,Object appIP,Object remoteIP,String useragent,String referrer,Object serviceID,Object starttime,Object currentZUID) throws Exception
    {
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setRegId((String)regID).setAppIp((String)appIP).setUserAgent(useragent).setReferrer(referrer).setAppId((Integer)serviceID).setCurrentZuid(String.valueOf(currentZUID)).setRemoteIp((String)remoteIP).setCreatedTime((Long)starttime).build();	
			RestProtoUtil.POST(AuditResource.getRegistrationAuditTemplateURI(),ra);
		}
		return true;
    }
    
    /**
     * Records a registration that has already finished. The new user's zuid fills both zuid
     * fields, start and end time are both createdTime, and status 0 matches what
     * updateRegistrationAuditSuccess writes. The service name is converted to an app id through
     * Util.getServiceId.
     */
    public static boolean addGAPPSRegistrationAudit(Object regID,Object zaid,Object zuid,Object emailId,Object serviceName,Object ipAddress,Object referrer,Object userIDP,Object userAgent,Object createdTime) throws Exception
    {
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setRegId((String)regID).setZaid((String)zaid).setZuidAfterReg((String)zuid).setCurrentZuid((String)zuid).setEmailId((String)emailId).setAppId(Util.getServiceId((String)serviceName)).setRemoteIp((String)ipAddress).setReferrer((String)referrer).setIdp((String)userIDP).setUserAgent((String)userAgent).setCreatedTime((Long)createdTime).setEndTime((Long)createdTime).setStatus(0).build();	
		    RestProtoUtil.POST(AuditResource.getRegistrationAuditTemplateURI(),ra);
		}
		return true;
    }
    
    
	/**
	 * The audit record is found by registration id together with remote IP. The method returns
	 * false when auditing is off or no record matches, and true after a successful increment.
	 */
	public static boolean updateRegistrationAuditCount(Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			AuditResourceProto.RegistrationAuditTemplate ra = (AuditResourceProto.RegistrationAuditTemplate)RestProtoUtil.GET(rauri);
			if(ra!=null)
			{
				// The update message carries only the new count, the stored count plus one; for
				// example a stored 3 is sent as 4.
				ra =AuditResourceProto.RegistrationAuditTemplate.newBuilder().setGetCount(ra.getGetCount()+1).build();
				RestProtoUtil.PUT(rauri, ra);
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false when auditing is off or no record matches the registration id and remote IP.
	 * Otherwise the merged errors, the email and status 3 are written.
	 */
	public static boolean updateRegistrationAuditError(String emailid, Object errors,Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			AuditResourceProto.RegistrationAuditTemplate registrationAudit =  rauri.GET();
			if(registrationAudit != null)
			{
				String nerrors  = (String)errors;
				if(Util.isValid(registrationAudit.getErrors()))
				{
					// Appends the new errors after the stored ones, adding a comma unless the
					// stored text already ends with one. For example "E1" plus "E2" gives "E1,E2",
					// and so does "E1," plus "E2". Only a merged text longer than 250 characters
					// is cut, to its first 249.
					nerrors  = registrationAudit.getErrors()+(registrationAudit.getErrors().endsWith(",")?"":",")+errors;
					nerrors = ((nerrors!=null)&&(nerrors.length() > 250 ))?nerrors.substring(0, 249):nerrors;
				}
				AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setEmailId(emailid).setErrors(nerrors).setStatus(3).build();
				RestProtoUtil.PUT(rauri, ra);
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates only the referrer of the record matched by registration id and remote IP. While
	 * auditing is off it skips the write, and it returns true either way.
	 */
	public static boolean updateRegistrationAuditReferrer(Object referrer,Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setReferrer((String)referrer).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;	
	}

	
	/**
	 * Writes the caller's status and resets the zuid-after-registration field to "-1". The status
	 * object must be an Integer for the cast.
	 */
	public static boolean updateRegistrationAuditStatus(Object status, Object regID, Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus((Integer)status).setZuidAfterReg(String.valueOf(-1)).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;	
	}    

	/**
	 * Same update as the overload above with the status fixed at 2.
	 */
	public static boolean updateRegistrationAuditStatus(Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus(2).setZuidAfterReg(String.valueOf(-1)).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}

	/**
	 * Marks success: status 0, the end time, the zuid of the created user and the email are
	 * written to the record matched by reg_id and remote IP.
	 */
	public static boolean updateRegistrationAuditSuccess(Object time,Object zuid,Object emailid,String reg_id,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setEndTime((Long)time).setStatus(0).setZuidAfterReg(String.valueOf(zuid)).setEmailId((String)emailid).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,reg_id).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}

	/**
	 * Writes status 4 together with the identity provider and resets the zuid-after-registration
	 * field to "-1".
	 */
	public static boolean updateRegistrationAuditIdp(Object idp,Object reg_id,Object remoteIP) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus(4).setZuidAfterReg(String.valueOf(-1)).setIdp((String)idp).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,reg_id).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIP))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}

    /**
     * This method is used to add new API audit details
     * @param zaid - zaid
     * @param zuidStr - zuid
     * @param loginName - login name
     * @param currentTimeMillis - accessed time
     * @param operation - operation
     * @param ipAddress - ip address
     * @param referrer - referrer
     * @param serviceid - service id
     * @param userAgent - user agent
     * @param ticket - token
     * 
     * @return true. when API access audit added successfully
     *         false. when API access audit details not added
     * 
     * @throws Exception if any exception occurs
     */
    public static boolean addApiAccessAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket) throws Exception {
        // A 300-character user agent keeps its first 249 characters, and the same rule applies to
        // the referrer.
        userAgent = userAgent != null && userAgent.length() > 250 ? userAgent.substring(0, 249) : userAgent;
        referrer = referrer != null && referrer.length() > 250 ? referrer.substring(0, 249) : referrer;
        // The audit is skipped when either the user or the account is on the disabled list for
        // access audit; the user is checked first.
        if (!UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
            if (zaid != null) {
                // With auditing enabled, ISC validate operations are still dropped while the
                // validate-exclusion flag is on. A service whose id is in the excluded
                // comma-separated list is dropped for every operation.
                if ((AccountsConfiguration.AUDIT_API_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() && operation == AccountsConstants.AuditOperation.ISC_VALIDATE) || AccountsConfiguration.API_AUDIT_EXCLUDE_SERVICES.checkCommaSpearatedList(Integer.toString(serviceid), false)) {
                    LOGGER.log(Level.FINE, "Skipping API audit of {0}", new Object[]{ProtoUtil.getServiceName(serviceid)});
                    return false;
                }
                AuditResourceProto.APIAuditTemplate aa = AuditResourceProto.APIAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuidStr).setAppId(serviceid).setIpAddress(ipAddress).setReferrer(referrer).setOperationId(operation.operationId()).setUserAgent(userAgent).setTokenDigest(ticket).setScreenName(loginName).setCreatedTime(currentTimeMillis).build();
                RestProtoUtil.POST(AuditResource.getAPIAuditTemplateURI(), aa);
                return true;
            }
        } else {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMAPIACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
            }
            return false;
        }
        // Reached only when zaid is null. Nothing is written, and false tells the caller that no
        // audit was added.
        return false ;
    }
    
    /**
     * This method is used to add new user access audit details
     * @param zaid - zaid
     * @param zuidStr - zuid
     * @param loginName - login name
     * @param currentTimeMillis - accessed time
     * @param operation - operation
     * @param ipAddress - ip address
     * @param referrer - referrer
     * @param serviceid - service id
     * @param userAgent - user agent
     * @param ticket - token
     * 
     * @return true. when user access audit added successfully or skipped by configuration
     *         false. when user access audit details not added
     * 
     * @throws Exception if any exception occurs
     */
    public static boolean addUserAccessAudit(String zaid, String zuidStr, String loginName, long currentTimeMillis, AccountsConstants.AuditOperation operation, String ipAddress, String referrer, int serviceid, String userAgent, String ticket) throws Exception
    {
        // Three early exits report true without writing anything. They cover a validate from
        // "localhost", any validate while the account validate exclusion is set, and a validate
        // from a listed app while the reduce-load flag is on.
        if(operation == AccountsConstants.AuditOperation.VALIDATE && "localhost".equals(ipAddress)){
            return true;
        }
        if(AccountsConfiguration.AUDIT_ACCOUNT_EXCLUDE_VALIDATE_MYSQL.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE){
            return true;
        }
        if(AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD.toBooleanValue() && operation == AccountsConstants.AuditOperation.VALIDATE && AccountsConfiguration.MYSQL_AUDIT_REDUCELOAD_APPS.checkCommaSpearatedList(Integer.toString(serviceid), false)){
            return true;
        }
        
        // The same shared length helper with limit 249 is applied to the referrer as well as the
        // user agent.
        userAgent = com.zoho.accounts.internal.util.Util.getUserAgent(userAgent, 249);
        referrer = com.zoho.accounts.internal.util.Util.getUserAgent(referrer, 249);
        // Users or accounts on the disabled list get false, and a null zaid also ends in false
        // further down.
        if (!UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) && !UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
            if (zaid != null) {
                AuditResourceProto.AccountAuditTemplate.Builder aaB = AuditResourceProto.AccountAuditTemplate.newBuilder().setZaid(zaid).setZuid(zuidStr).setAppId(serviceid).setIpAddress(ipAddress).setReferrer(referrer).setOperationId(operation.operationId()).setUserAgent(userAgent).setTokenDigest(ticket).setCreatedTime(currentTimeMillis);
                RestProtoUtil.POST(AuditResource.getAccountAuditTemplateURI(), aaB.build());
                return true;
            }
        } else {
            if (LOGGER.isLoggable(Level.FINE)) {
                LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERACCESSAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
            }
            return false;
        }
        return false ;
    }

    /**
     * Runs only when the configuration "enable.mail.client.server.success.audit" is "true",
     * compared ignoring case. Failures are logged at WARNING and never reach the caller.
     */
    public static void addMailClientPasswordVerifyAudit(String zaid, String zuid, String emailID, long auditedTime, String ipAddress, String serviceName, String userAgent, int type) {
        if (("true").equalsIgnoreCase(AccountsConfiguration.getConfiguration("enable.mail.client.server.success.audit", "false"))) {
            try {
                AuditProxy.getAuditAPI().doMailClientSuccessAudit(zaid, zuid, emailID, auditedTime, ipAddress, serviceName, userAgent, type);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while auditing mail client audit success", e);
            }
        }
    }

    /**
     * Unlike the success audit, this runs without any configuration check. Exceptions are logged
     * and swallowed, so a failed audit never interrupts the caller.
     */
    public static void addMailClientPasswordFailedAudit(String zaid, String zuid, String emailID, long auditedTime, String ipAddress, String serviceName, String userAgent, int requestType, int errorCode, long validityTime, int type, String hashedPassword) {
        try {
            AuditProxy.getAuditAPI().doMailClientFailedAudit(zaid, zuid, emailID, auditedTime, ipAddress, serviceName, userAgent, requestType, errorCode, validityTime, type, hashedPassword);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while auditing mail client failure success", e);
        }
    }

    /**
     * To push user updation audit
     *
     * @return true if the audit was pushed
     */
    public static boolean addUserUpdateAudit(String zaid, long zuid, String url, int status) {
        // The disabled-list check comes before the null zaid check. Every exception is caught and
        // logged at SEVERE, so callers only see false. The audit time is taken here, and the
        // client-portal flag is derived from zaid.
        try {
            String zuidStr = String.valueOf(zuid);
            if (UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zuidStr) || UserAuditTaskRunnableUpdater.isDisabledUserForAccountAccessAudit(zaid)) {
                if (LOGGER.isLoggable(Level.FINE)) {
                    LOGGER.log(Level.FINE, "AUDIT_INFOOOOO - IAMUSERUPDATEAUDIT DISABLED. ZAID : {0} ZUID : {1}", new Object[]{zaid, zuidStr});
                }
                return false;
            }
             if (zaid == null) {
                return false;
             }
            AuditProxy.getAuditAPI().doUserUpdateAudit(zaid, zuid + "", url, status, System.currentTimeMillis(), com.zoho.accounts.internal.util.Util.isClientPortalUser(zaid));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in pushing audit", e);
        }
        return false;
    }

    /**
     * Passing a null operation to the overload below lists the login history across all
     * operations.
     */
    public static List<Map> getAccessAudit(long zuid, int start, int limit) throws Exception {
        return getAccessAudit(zuid, null, start, limit);
    }

    /**
     * The start and limit arguments page through the user's login history, which ProtoUtil reads.
     */
    public static List<Map> getAccessAudit(long zuid, String operation, int start, int limit) throws Exception {
        return ProtoUtil.getLoginHistory(zuid, operation, start, limit);
    }

    /**
     * Finds the user owning the email and checks whether that email is the user's primary one.
     * When it is, the result is a one-element list whose map holds only "zuid"; otherwise the
     * result is null.
     */
    public static List<Map> getNewsLetter(String emailId) throws Exception {
        AgentResourceProto.ZAID.ZUID zuidObj = RestProtoUtil.getActualZUIDFromUserName(emailId);
        if (zuidObj == null) {
            return null;
        }
        String zuid = zuidObj.getZuid();
        Accounts.UserEmailURI euuri = Accounts.getUserEmailURI(zuidObj.getZaid(), zuid, emailId).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USEREMAIL.IS_PRIMARY, 1)).build();
        AccountsProto.Account.User.UserEmail ue = (AccountsProto.Account.User.UserEmail) RestProtoUtil.GET(euuri);
        if (ue != null) {
            List<Map> list = new ArrayList(1);
            Map map = new HashMap(1);
            map.put("zuid", zuid);
            list.add(map);
            return list;
        }
        return null;
    }

    /**
     * Sets the newsletter subscription preference to 1 for the user. A null ZUID does nothing, and
     * the account id is resolved from the zuid.
     */
    public static void addNewsLetter(Object ZUID) throws Exception {
        if(ZUID!=null)
        {
        String zuid= String.valueOf(ZUID);
        Accounts.PreferenceURI upuri = Accounts.getPreferenceURI(RestProtoUtil.getZAIDFromZUID(zuid), zuid);
        AccountsProto.Account.User.Preference.Builder pbuilder =AccountsProto.Account.User.Preference.newBuilder().setNewsLetterSubscription(1);
        RestProtoUtil.POSTonPUT(upuri, pbuilder.build());
        }
    }

    /**
     * Sets the subscription preference of the email's user to 0. An email that resolves to no user
     * is ignored.
     */
    public static void updateNewsLetter(String emailId) throws Exception {
        AgentResourceProto.ZAID.ZUID zuidObj = RestProtoUtil.getActualZUIDFromUserName(emailId);
        if (zuidObj != null) {
            int newsletter = 0;
            Accounts.PreferenceURI upuri = Accounts.getPreferenceURI(zuidObj.getZaid(), zuidObj.getZuid());
            AccountsProto.Account.User.Preference.Builder pbuilder = AccountsProto.Account.User.Preference.newBuilder();
            pbuilder.setNewsLetterSubscription(newsletter);
            RestProtoUtil.POSTonPUT(upuri, pbuilder.build());
        }
    }

    /**
     * Lists name, domain and email of each partner, without the status. Null replaces an empty
     * result.
     */
    public static List<Map> getAllPartners() throws Exception {
        SystemResourceProto.Partner[] partners = SystemResource.getPartnerURI().GETS();
        if (partners != null && partners.length > 0) {
            ArrayList<Map> list = new ArrayList(partners.length);
            for (SystemResourceProto.Partner p : partners) {
                Map map = new HashMap(3);
                map.put("PARTNER_NAME", p.getPartnerName());
                map.put("PARTNER_DOMAIN", p.getPartnerDomain());
                map.put("PARTNER_EMAILID", p.getPartnerEmailid());
                list.add(map);
            }
            return list;
        }
        return null;
    }

    /**
     * Like getAllPartners but for one domain, and each map also holds PARTNER_STATUS.
     */
    public static List<Map> getPartner(String partner_domain) throws Exception {
        SystemResourceProto.Partner[] partners = SystemResource.getPartnerURI(partner_domain).GETS();
        ArrayList<Map> list = new ArrayList(partners.length);
        for (SystemResourceProto.Partner p : partners) {
            Map map = new HashMap(4);
            map.put("PARTNER_NAME", p.getPartnerName());
            map.put("PARTNER_DOMAIN", p.getPartnerDomain());
            map.put("PARTNER_EMAILID", p.getPartnerEmailid());
            map.put("PARTNER_STATUS", p.getPartnerStatus());
            list.add(map);
        }
        return list;
    }

    /**
     * Runs the configured statement first on the main IAM space and then on the closed-account
     * space, keying the rows by ZUID. A user found in both spaces keeps the main-space row.
     * Returns null when the statement is not configured.
     */
    public static List<Map> getAllNewsLetter() throws Exception {
        String stmt = CSUtil.getStatement("select.newsletter.subscribed.users");
        if (stmt != null) {
            Map<String,Map> list = new HashMap();
            ResultTableHandler rth = DBUtil.getResultTable(AccountsService.Space.IAMDB.getValue(), stmt, false, new Object[]{0, true, true});
            for (Object[] objects : rth.rows) {
                Map map = rth.convertToMap(objects);
                list.put((String)map.get("ZUID"),map);
            }
            ResultTableHandler rth1 = DBUtil.getResultTable(AccountsService.Space.CLOSEDACCOUNT.getValue(), stmt, false, new Object[]{0, true, true});
            for (Object[] objects : rth1.rows) {
                Map map = rth1.convertToMap(objects);
                String zuid = (String) map.get("ZUID");
                if(!list.containsKey(zuid)) {
                    list.put(zuid,map);
                }
            }
            return new ArrayList<Map>(list.values());
        }
        return null;
    }
    
        /**
         * Reads the session count from the cache when it is enabled. A missing or invalid entry
         * leaves count at -1, which forces a COUNT of the user's all-domains tokens and refills
         * the cache. Any exception is logged and gives 0, not -1.
         */
        public static long getUserTicketCount(String zaid, String zuid) throws IAMException
        {
            try {
                long count = -1;
                MemCacheKey ticketCountKey = null;
                if (BeanProxy.isCacheEnabled()) {
                    String countStr = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, ticketCountKey = MemCacheConstants.getUserSessionsCountKey(zuid));
                    if (IAMUtil.isValid(countStr)) {
                        count = IAMUtil.getLong(countStr);
                    }
                }
                if (count < 0) {
                    count = RestProtoUtil.COUNT(Accounts.getUserAllDomainsTokenURI(zaid, zuid));
                    if (BeanProxy.isCacheEnabled()) {
                        MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, ticketCountKey, String.valueOf(count));
                    }
                }
                return count;
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception occurred while get user ticket count " + zuid, ex);
                return 0;
            }
        }

        /**
         * Builds a key of the form "<zuid>_tcnt"; for example 12345 gives "12345_tcnt".
         * getUserTicketCount takes its key from MemCacheConstants instead.
         */
        public static String getTicketCountKey(long zuid) {
            return zuid + "_tcnt";
        }
   
	/**	  
     * Assigns the given service system roles to the existing users of the given email ids.
     *
     * @param emailId[]
     *            email_ids
     * @param servicename
     *            servicename
     * @param roles
     *            role list
     * @param expiryTime
     *            expirytime, applied only when greater than zero
     * @return true if the users were assigned to the service roles
     * @throws IAMException
     */
    
    public static boolean createServiceAccount(String emailId[], String servicename, String roles[], long expiryTime) throws IAMException {
           // Emails are handled in turn and every failure throws. Users earlier in the array
           // therefore keep the roles already written when a later email or role fails.
           for(String emails : emailId){
			   UserEmail email = Util.USERAPI.getEmail(emails);
			   if (email == null) {
				   throw new IAMException(IAMException.IAMErrorCode.U102);
			   }
			   long zuid = email.getZUID();
                           // The app is fetched again for each email; an unknown service name
                           // throws S101 on the first pass.
                           AppResourceProto.App app = (AppResourceProto.App) RestProtoUtil.GET(AppResource.getAppURI(servicename));
                           if(app == null){
				   throw new IAMException(IAMException.IAMErrorCode.S101);
                           }
                           if(roles!=null){
                             for(String role : roles){
                                   // A role must already exist on the app, because this method
                                   // never creates roles.
                                   if(RestProtoUtil.GET(AppResource.getAppSystemRoleURI(servicename, role))==null){
                                       throw new IAMException("Exception : Add Role in Service");
                                   }
                                   AppResourceProto.App.AppSystemRole.UserSystemRoles.Builder usb = AppResourceProto.App.AppSystemRole.UserSystemRoles.newBuilder().setZuid(String.valueOf(zuid));
                                   // A non-positive expiry leaves the field unset, so the role is
                                   // written without an expiry time.
                                   if(expiryTime>0){
                                       usb.setExpiryTime(expiryTime);
                                   }
                                   // Writes the user's role membership under the service and role,
                                   // keyed by zuid.
                                   RestProtoUtil.POSTonPUT(AppResource.getUserSystemRolesURI(servicename, role, Long.valueOf(zuid)), usb.build());
                             }
                             // Clears the role cache after each user's roles have been written,
                             // and only when roles were given at all.
                             ProtoUtil.clearRolesCache();
                           }
	   }
           return true;
    }
    
    /**
     * Reset the password for a user.
     * 
     * @param ZUID
     *            The primary key of the user whose password needs to be reset
     * @param newPassword
     *            The new password to be set for the user
     */
    public static boolean resetPassword(long ZUID, String newPassword) throws IAMException {
        // Delegates with no hash algorithm and with isOTP false.
        return resetPassword(ZUID, newPassword, null);
    }

     /**
      * Delegates with isOTP false, so the new password is not marked one-time.
      */
     public static boolean resetPassword(long ZUID, String newPassword, String hashAlgorithm) throws IAMException  {
         return resetPassword(ZUID, newPassword, hashAlgorithm, false);

     }

    /**
     * Reset the password for a user and closes the user's other sessions.
     *
     * @param ZUID
     *            The primary key of the user whose password needs to be reset
     * @param newPassword The new password to be set for the user
     * @param hashAlgorithm The password hashing algorithm to be used.
     * @param isOTP Whether the password is a one-time password.
     * @return true
     * @throws IAMException Exceptions
     */
    
    public static boolean resetPassword(long ZUID, String newPassword, String hashAlgorithm, boolean isOTP) throws IAMException
    {
        // Throws U101 when no user exists for the ZUID, before anything is written.
        User user= Util.USERAPI.getUser(ZUID);
         if (user == null) {
				throw new IAMException(IAMException.IAMErrorCode.U101);
			}
         // A non-blank algorithm is passed on as the "password-hash-function" attribute of the
         // password URI.
         boolean isHashedPassword = (hashAlgorithm != null && !hashAlgorithm.trim().equals(""));
         AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(newPassword).setIsOneTimePassword(isOTP).build();
         Accounts.PasswordURI passwordURI = Accounts.getPasswordURI(RestProtoUtil.getZAID(user), ZUID);
         if(isHashedPassword){
             passwordURI.addAttribute("password-hash-function",hashAlgorithm);
         }
         RestProtoUtil.POSTonPUT(passwordURI, p);
         try {
             // Runs after the password is stored. A user with a non-zero identity provider is
             // switched to provider 0. When the caller is the same user, every session except the
             // current ticket is closed, otherwise all sessions are. Without a current user no
             // session is closed, and failures here are only logged.
             if (user.getIDP() != 0) {
                 Util.USERAPI.changeIdentityProvider(ZUID, 0);
             }
             User currentUser = IAMUtil.getCurrentUser();
             if(currentUser != null) {
                 if (currentUser.getZUID() == ZUID) {
                     Util.USERAPI.closeOtherSessions(ZUID, IAMUtil.getCurrentTicket());
                 } else {
                     Util.USERAPI.closeAllSessions(ZUID);
                 }
             }
         }catch (Exception e){
             LOGGER.log(Level.WARNING, "Exception occurred while close old sessions for the ZUID " + ZUID , e);
         }
        return true;
     }

	/**
	 * Get the list of services which is shown to the user
	 * 
	 * @return List<Service>
	 * @throws IAMException
	 */
	public static ArrayList<Service> getAllServicesByListingOrder() throws IAMException {
            return Util.SERVICEAPI.getAllServicesByOrder();
	}
        
        /**
    * uploads the user's specified profile photo.
    * @param info The PhotoRequestInfo instance
    * @param pngarr The byte[] of the PNG Image 
    * @return {@code true}
    * @throws com.adventnet.iam.IAMException thrown if error occurs.
    */
   public static boolean uploadProfilePhoto(PhotoUtil.PhotoRequestInfo info, byte[] pngarr, int photoViewPermission, boolean isCurrentPhoto) throws IAMException
    {
        // SAMLORG is forced to 1 whatever was passed. A USER photo keeps the given value, except
        // that -1 becomes 1 for an org user whose org allows it. Any other type keeps its value
        // unless it is -1, which becomes 0. For example GROUP with -1 gives 4, and USER with 3
        // stays 3.
        PhotoUtil.Type ptype = info.getType();
        // -1 means no permission was given; each photo type gets its own default
        if (photoViewPermission == -1 && (ptype == PhotoUtil.Type.GROUP || ptype == PhotoUtil.Type.ACCOUNT || ptype == PhotoUtil.Type.APPACCOUNT || ptype == PhotoUtil.Type.SERVICEORG)) {
            photoViewPermission = 4;
        }
        else if (ptype == PhotoUtil.Type.SAMLORG) {
            photoViewPermission = 1;
        } 
        else if (ptype == PhotoUtil.Type.USER) {
            User user = Util.USERAPI.getUserFromZUID(info.getZid());
            if (user != null && user.isOrgUser() && Util.isPhotoViewPermissionAllowed(IAMUtil.getLong(user.getZaid()), ProtoConverterUtil.convertViewPermission(photoViewPermission, true))) {
                photoViewPermission = photoViewPermission != -1 ? photoViewPermission  : 1;
            }
        } 
        else if (photoViewPermission == -1) {
            photoViewPermission = 0;
        }

        // valueOf throws IllegalArgumentException when the converted name is no Permission
        // constant.
        PhotoUtil.Permission per = PhotoUtil.Permission.valueOf(ProtoConverterUtil.convertViewPermission(photoViewPermission, true));//No I18N
        return uploadProfilePhoto(info, pngarr, per, isCurrentPhoto);
    }

    /**
     * uploads the user's specified profile photo.
     *
     * @param info The PhotoRequestInfo instance
     * @param pngarr The byte[] of the PNG Image
     * @param per The permission value against PUBLIC, PRIVATE etc.. in the Permission Enum
     * @return {@code true}
     * @throws com.adventnet.iam.IAMException thrown if error occurs.
     */
    public static boolean uploadProfilePhoto(PhotoUtil.PhotoRequestInfo info, byte[] pngarr, PhotoUtil.Permission per,boolean iscurrentPhoto) throws IAMException
        {
        // Stores the photo first. Cache entries are cleared only when the cache is on and the
        // uploaded size is FAVICON; every other size returns right after the upload.
        SavePhoto.upload(info, per, pngarr,iscurrentPhoto);
        if(BeanProxy.isCacheEnabled()) {
            if(info.getSize() != PhotoUtil.Size.FAVICON ){
                return true;
            }
            // A service-org favicon clears its org-type key, and an app-account favicon clears
            // both its own key and the service-org key for the same id. Every favicon then clears
            // the photo's last-modified key.
            if(info.getType() == PhotoUtil.Type.SERVICEORG) {
                MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(info.getOrgType(), IAMUtil.getLong(info.getZid())));
            } 
            if(info.getType() == PhotoUtil.Type.APPACCOUNT){
                List<MemCacheKey> keys = new ArrayList<>(2);
                keys.add(MemCacheConstants.getAppAccountFavIconKey(IAMUtil.getLong(info.getZid())));
                keys.add(MemCacheConstants.getServiceOrgFavIconKey(info.getOrgType(), IAMUtil.getLong(info.getZid())));
                MemCacheInternalUtil.clear(MemCacheConstants.SERVICEORG, keys);
            } 
            MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, MemCacheConstants.getFavKeyForLastModifiedTime(info.getZid()));
        }
        return true;
    }

    /**
     * With the cache on, only the cached temp entries are cleared. Otherwise the TEMPNORMAL file
     * is deleted if present, else the TEMP file, so at most one file is removed per call. A
     * missing file or storage error is logged at FINE.
     */
    public static void deleteTempPhotos(PhotoUtil.PhotoRequestInfo info){

        String zid = info.getZid();
            if (BeanProxy.isCacheEnabled()) {
                    deletedTempPhotosFromCache(zid);
            } else {
                        try {
                            PhotoUtil.Type type = info.getType();
                            boolean isTempNormalExist = AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.TEMPNORMAL.getFileName(type, zid));
                            boolean isTempExist = AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.TEMP.getFileName(type, zid));
                            if (isTempNormalExist) {
                                AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.TEMPNORMAL.getFileName(type, zid));
                            } else if (isTempExist) {
                                 AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.TEMP.getFileName(type, zid));
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.FINE, "Temp photo not available",e);//No I18N
                        }
            }

        }


    // ################################################################################
    // ############################### USER PHOTO - START ############################
    // ################################################################################
    public static byte[] getTempPhoto(PhotoUtil.PhotoRequestInfo info, PhotoUtil.Size size) throws IAMException {
        // With the cache on, the bytes come only from the cache and are null when absent. Without
        // the cache, the stored photo of that size is downloaded through getPhoto.
        if (BeanProxy.isCacheEnabled()) {
            return MemCacheUtil.getBytes(MemCacheConstants.PHOTO, MemCacheConstants.getPhotoKey(info.getZid(), size.fileSizeType));
        }

        return getPhoto(info, size);
    }

    /**
     * Clears both temp sizes and the photo's last-modified key together in one call.
     */
    private static void deletedTempPhotosFromCache(String zuid) {
        List<MemCacheKey> keys = new ArrayList<>(3);
        keys.add(MemCacheConstants.getPhotoKey(zuid, PhotoUtil.Size.TEMP.fileSizeType));
        keys.add(MemCacheConstants.getPhotoKey(zuid, PhotoUtil.Size.TEMPNORMAL.fileSizeType));
        keys.add(MemCacheConstants.getPhotoKeyForLastModifiedTime(zuid));

        MemCacheInternalUtil.clear(MemCacheConstants.PHOTO, keys);
    }

    /**
     * A null size falls back to the size in the request info. A fresh request info is built so the
     * download uses the chosen size, and any failure is logged and rethrown as Z101.
     */
    public static byte[] getPhoto(PhotoUtil.PhotoRequestInfo info, PhotoUtil.Size size) throws IAMException {
        try {
            if (size == null) {
                size = info.getSize();
            }

            return DownloadPhoto.download(new PhotoUtil.PhotoRequestInfo(info.getOrgType(), info.getZid(), info.getType(), size));
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Uses the modified time, or the created time when the modified time is 0. Returns -1 when no
     * photo info exists or the lookup fails.
     */
    public static Long getPhotoTimestamp(PhotoUtil.PhotoRequestInfo photo) throws IAMException {
        try {
            PhotoUtil.PhotoInfo photoInfo = PhotoUtil.getPhotoInfo(photo);
            return photoInfo == null ? -1L : (photoInfo.modifiedTime == 0 ? photoInfo.createdTime : photoInfo.modifiedTime);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return -1L;
        }
    }

    /**
     * Synchronized and re-checked inside, so concurrent first callers build the caches only once.
     * One call fetches every app with its scopes whose internal flag is 0 or 1, and both maps are
     * filled together. When no app comes back both maps stay null, and the next lookup tries
     * again.
     */
    public synchronized static void initISCScopeCache() throws IAMException {
        if (iscScopeIDToScopeCache == null && iscServiceScopeToScopeCache == null) {

            Criteria authCriteria = new Criteria(AppResource.RESOURCE.SCOPE.INTERNAL, 0);
            Criteria iscCriteira = new Criteria(AppResource.RESOURCE.SCOPE.INTERNAL, 1);

            AppResourceProto.App apps[] = RestProtoUtil.getAllMessages(AppResource.getAppURI().addSubResource(AppResource.RESOURCE.SCOPE.table(), (authCriteria.or(iscCriteira))));

            if (apps != null && apps.length > 0) {
                iscScopeIDToScopeCache = new HashMap<>();
                iscServiceScopeToScopeCache = new HashMap<>();

                for (AppResourceProto.App app : apps) {
                    if (app.getScopeCount() > 0) {
                        List<AppResourceProto.App.Scope> scopeList = app.getScopeList();
                        for (AppResourceProto.App.Scope scope : scopeList) {
                            ISCScope iscScope = ProtoToZliteUtil.toISCScope(app.getAppId(), scope);
                            // Scope ids arrive as text and are parsed here; a non-numeric id would
                            // throw NumberFormatException and stop the build.
                            iscScopeIDToScopeCache.put(Integer.parseInt(scope.getScopeId()), iscScope);

                            // the common service's scopes are keyed under service id -1
                            String key = (app.getAppName().equalsIgnoreCase("ZohoCommonService") ? Integer.valueOf(-1) : app.getAppId()) + "_" + scope.getInternal();
                            // For example, an app with id 12 and a scope whose internal value is 1
                            // is filed under the key "12_1".
                            Map<String, ISCScope> serviceScopeCache = iscServiceScopeToScopeCache.get(key);
                            if (serviceScopeCache == null) {
                                serviceScopeCache = new HashMap<>();
                                iscServiceScopeToScopeCache.put(key, serviceScopeCache);
                            }

                            serviceScopeCache.put(scope.getScope(), iscScope);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a 32-character ticket is looked up; any other gives null. Scope ids the cache does not
     * know are skipped, so the list can be shorter than the stored scopes, or even empty.
     */
    public static List<ISCScope> getISCTicketScopes(String ticket) throws IAMException {
        if (Util.isValid(ticket) && ticket.length() == 32) {
            AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope its[] = RestProtoUtil.GETS(AgentResource.getISCTicketScopeURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", ticket)); // "_@DOUBLE_SLASH@" escape "//"
            if (its != null && its.length > 0) {
                List<ISCScope> iscScopes = new ArrayList<>(its.length);
                for (AgentResourceProto.ZAID.ZUID.ISCTicket.ISCTicketScope it : its) {
                    ISCScope iscScope = getIDToISCScopeCache().get(it.getScopeId());
                    if (iscScope != null) {
                        iscScopes.add(iscScope);
                    }
                }
                return iscScopes;
            }
        }

        return null;
    }

    /**
     * Converts every account-name and auth-secret pair into an EnterpriseDomain, and returns null
     * when none is stored.
     */
    public static List<EnterpriseDomain> getEnterpriseDomains() throws IAMException {
        AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvass[] = RestProtoUtil.GETS(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@")); // "_@DOUBLE_SLASH@" escape "//"
        if (dvass != null && dvass.length > 0) {
            List<EnterpriseDomain> enterpriseDomains = new ArrayList<>(dvass.length);
            for (AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas : dvass) {
                enterpriseDomains.add(ProtoToZliteUtil.toEnterpriseDomain(dvas.getZaid(), dvas.getAccountName(), dvas.getAuthSecret()));
            }
            return enterpriseDomains;
        }
        return null;
    }

    /**
     * With isAPISecretKey the value is looked up as the auth secret, one level below the account
     * name. Otherwise it is used as the account name. An unmatched value gives null.
     */
    public static EnterpriseDomain getEnterpriseDomain(String apiKeyOrDomainName, boolean isAPISecretKey) throws IAMException {
        AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas = null;
        if (isAPISecretKey) {
            dvas = RestProtoUtil.GET(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", apiKeyOrDomainName));
        } else {
            dvas = RestProtoUtil.GET(AgentResource.getDomainVsAuthSecretURI("_@DOUBLE_SLASH@", apiKeyOrDomainName));
        }

        if (dvas == null) {
            return null;
        }

        return ProtoToZliteUtil.toEnterpriseDomain(dvas.getZaid(), dvas.getAccountName(), dvas.getAuthSecret());
    }

    /**
     * Acts only when no enterprise domain of that name exists and the user is known; otherwise it
     * returns false without writing.
     */
    public static boolean addEnterpriseDomain(String domainName, long zuid, int serviceType, String serviceName, String[] startRangeIP, String[] endRangeIP) throws IAMException {

        User user = Util.USERAPI.getUser(zuid);
        EnterpriseDomain d = EnterpriseUtil.getEnterpriseDomain(domainName);

        if (d == null && user != null) {
            AccountsProto.Account.AuthDomain.Builder atB = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(domainName).setAllowedAuthTypes(128);

            for (int i = 0; i < startRangeIP.length; i++) {
                String startIP = startRangeIP[i];
                String endIP = endRangeIP[i];

                if (IAMUtil.isIP(startIP)) {
                    if (!Util.isValid(endIP)) {
                        endIP = startIP;
                    } else if (!IAMUtil.isIP(endIP)) {
                        continue;
                    }

                    long startIPLong = IPUtil.IP_LONG(startIP);
                    long endIPLong = Util.isValid(endIP) ? IPUtil.IP_LONG(endIP) : -1;

                    if (endIPLong != -1 && startIPLong > endIPLong) {
                        throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
                    }

                    atB.addAuthorizedIp(AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(startIP).setToIp(endIP).build());
                }
            }

            // serviceType becomes the secret's isInternal flag, and the service name is stored
            // with it.
            AccountsProto.Account.AuthDomain.AuthSecret at = AccountsProto.Account.AuthDomain.AuthSecret.newBuilder().setAuthSecret("").setIsInternal(serviceType).setServiceName(serviceName).build();
            AccountsProto.Account.Domain domain = AccountsProto.Account.Domain.newBuilder().setDomain(domainName).setIsVerified(true).setIsPrimary(1).build();
            // Posts a new account of type "ED" in migration mode. It has a verified primary domain
            // and is a child of the creating user's account. The new account id is then read back
            // from the returned URI.
            AccountsProto.Account account = AccountsProto.Account.newBuilder().addDomain(domain).setAccountName(domainName).setAccountType("ED").setParentZaid(RestProtoUtil.getZAID(user)).setCreatedBy(zuid + "").setIsEnabled(true).build();

            URI uri = RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), account);

            String zaid = uri.getResourceInstance();

            // The auth domain can only be posted once the account id is known. It carries the IP
            // ranges and the secret.
            RestProtoUtil.POST(Accounts.getAuthDomainURI(zaid), atB.addAuthSecret(at).build());

            // The enterprise cache is cleared so lookups by domain name see the new domain.
            EnterpriseUtil.clearEnterpriseCache();

            return true;
        }

        return false;
    }

    public static boolean updateEnterpriseDomain(String apiKey, String cDomainName, long zuid, int serviceType, int state, String sIP[], String eIP[]) throws IAMException {
        try {
            // The api key finds the current domain. The method returns false when the key is
            // unknown or the zuid is invalid, and again when the account-name lookup by key yields
            // no domain and secret entry.
            EnterpriseDomain etrDomain = EnterpriseUtil.getEnterpriseDomainByApikey(apiKey);
            if (etrDomain == null || !Util.USERAPI.isValidZUID(zuid)) {
                return false;
            }

            String crDomainName = etrDomain.getDomainName();

            AgentResourceProto.ZAID.AccountName an = RestProtoUtil.GET(AgentResource.getAccountNameURI("_@DOUBLE_SLASH@", crDomainName).addSubResource(AgentResource.RESOURCE.DOMAINVSAUTHSECRET.table(), new Criteria(AgentResource.RESOURCE.DOMAINVSAUTHSECRET.AUTH_SECRET, apiKey))); // "_@DOUBLE_SLASH@" escape "//"

            if (an == null || an.getDomainVsAuthSecretCount() <= 0) {
                return false;
            }

            String zaid = an.getZaid();

            // createdBy is overwritten with zuid, and the enabled flag is derived from state.
            AccountsProto.Account account = AccountsProto.Account.newBuilder().setCreatedBy(zuid + "").setIsEnabled(ProtoConverterUtil.toBoolean(state)).build();

            RestProtoUtil.PUT(Accounts.getAccountURI(zaid), account);

            // Renaming runs in order: the domain is PUT with its new name, the old account-name
            // entry is deleted and re-posted under the new name with the first domain and secret
            // entry, and the auth domain is renamed. If a step fails part way, the earlier steps
            // stay in place.
            if (!crDomainName.equals(cDomainName)) {
                AccountsProto.Account.Domain dm = AccountsProto.Account.Domain.newBuilder().setDomain(cDomainName).build();
                RestProtoUtil.PUT(Accounts.getDomainURI(zaid, crDomainName), dm);

                RestProtoUtil.DELETE(AgentResource.getAccountNameURI(zaid, crDomainName));

                AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret dvas = AgentResourceProto.ZAID.AccountName.DomainVsAuthSecret.newBuilder().mergeFrom(an.getDomainVsAuthSecret(0)).setZaid(zaid).setAccountName(cDomainName).build();
                AgentResourceProto.ZAID.AccountName newAccountName = AgentResourceProto.ZAID.AccountName.newBuilder().setAccountName(cDomainName).setZaid(zaid).addDomainVsAuthSecret(dvas).build();
                RestProtoUtil.POST(AgentResource.getAccountNameURI(zaid), newAccountName);

                // authdomain
                AccountsProto.Account.AuthDomain at = AccountsProto.Account.AuthDomain.newBuilder().setDomainName(cDomainName).build();
                RestProtoUtil.PUT(Accounts.getAuthDomainURI(zaid, crDomainName), at);
            }

            // The service type is written to the secret that the api key addresses under the
            // current name.
            AccountsProto.Account.AuthDomain.AuthSecret at = AccountsProto.Account.AuthDomain.AuthSecret.newBuilder().setIsInternal(serviceType).build();

            RestProtoUtil.PUT(Accounts.getAuthSecretURI(zaid, cDomainName, apiKey), at);

            // All existing authorized IPs of the domain are deleted before the new ranges are
            // posted, so the list is replaced, not merged.
            RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(zaid, cDomainName));

            AccountsProto.Account.AuthDomain.AuthorizedIp[] aips = new AccountsProto.Account.AuthDomain.AuthorizedIp[sIP.length];

            // IP pairs are checked by the same rules as in addEnterpriseDomain.
            for (int i = 0; i < sIP.length; i++) {
                String startIP = sIP[i];
                String endIP = eIP[i];

                if (IAMUtil.isIP(startIP)) {
                    if (!Util.isValid(endIP)) {
                        endIP = startIP;
                    } else if (!IAMUtil.isIP(endIP)) {
                        continue;
                    }

                    long startIPLong = IPUtil.IP_LONG(startIP);
                    long endIPLong = Util.isValid(eIP) ? IPUtil.IP_LONG(endIP) : -1;

                    if (endIPLong != -1 && startIPLong > endIPLong) {
                        throw new IAMException(IAMException.IAMErrorCode.IP102, "Invalid start range IP");
                    }

                    aips[i] = AccountsProto.Account.AuthDomain.AuthorizedIp.newBuilder().setFromIp(startIP).setToIp(endIP).build();
                }
            }

            RestProtoUtil.POST(Accounts.getAuthorizedIpURI(zaid, cDomainName), aips);

            EnterpriseUtil.clearEnterpriseCache();

            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    public static boolean deleteEnterpriseDomain(String domainName) throws IAMException {
        // Disables the account first and then deletes its domain. Only a successful delete clears
        // the cached entries for the domain name and its api key, and then the enterprise cache.
        // Returns false when the domain is unknown or its account name has no zaid.
        EnterpriseDomain etrDomain = EnterpriseUtil.getEnterpriseDomain(domainName);
        boolean deleted = false;

        if (etrDomain != null) {
            try {
                String zaid = RestProtoUtil.getZAIDFromAccountName(domainName);
                if (zaid != null) {
                    AccountsProto.Account account = AccountsProto.Account.newBuilder().setIsEnabled(false).build();
                    RestProtoUtil.PUT(Accounts.getAccountURI(zaid), account);

                    deleted = RestProtoUtil.DELETE(Accounts.getDomainURI(zaid, domainName));
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, null, ex);
                throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
            }

            if (deleted) {
                if (BeanProxy.isCacheEnabled()) {
                    List<MemCacheKey> keys = new ArrayList<>(2);

                    keys.add(MemCacheConstants.getEnterpriseDomainKey(domainName));
                    keys.add(MemCacheConstants.getEnterpriseApiKey(etrDomain.getApiKey()));
                    MemCacheInternalUtil.clear(MemCacheConstants.ENTERPRISE, keys);
                }
                EnterpriseUtil.clearEnterpriseCache();
            }
        }
        return deleted;
    }

    public static void migrateUser(long ZUID) throws IAMException {
        // Moves the user out of the current account into a new personal account. The full user
        // with every sub-resource is read first, because the user is deleted before the copy is
        // posted. Both calls carry the migration-mode attribute, and the new account is named
        // after the user's first name.
        String zuid = String.valueOf(ZUID);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        if (Util.isValid(zaid)) {
            AccountsProto.Account.User usr = ProtoToZliteUtil.toUserWithAllSubResources(Accounts.getUserURI(zaid, zuid));

            if (usr == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "User is not in iamdb space");
            }

            boolean deletedAccount = RestProtoUtil.DELETE(Accounts.getUserURI(zaid, zuid).addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"));

            if (deletedAccount) {
                AccountsProto.Account.Builder aB = AccountsProto.Account.newBuilder().setAccountName(usr.getFirstName()).setIsEnabled(true).addUser(usr).setAccountType(AccountsConstants.AccountType.PERSONAL.toString());
                RestProtoUtil.POST(Accounts.getAccountURI().addAttribute(AccountsInternalConst.Attributes.USER_MIGRATION_MODE.getValue(), "true"), aB.build());

                // Language and ticket-clear notifications follow the move; their failures are
                // logged at FINE and do not undo it.
                try {
                    AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
                    RedisMessageInterface.notifyUserTicketClear(zuid);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, null, ex);
                }
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z101, "zuid is not in system space");
        }
    }

    public static void clearCache() {
        // Drops every lazily built cache in this class plus the shared configuration, mail
        // template and role caches. The next lookup of each rebuilds it.
        wmsTrustedDomainCache = null;
        ProtoUtil.clearCache();
        com.zoho.accounts.internal.util.Util.clearConfigurations();
        serviceNameVsAliasNameCache = null;
        MailUtil.clearTemplateCache();
        clearISCCache();
        ProtoUtil.clearRolesCache();
    }

    public static void clearISCCache() {
        // Setting both maps to null together is what makes initISCScopeCache rebuild them on the
        // next lookup.
        iscScopeIDToScopeCache = null;
        iscServiceScopeToScopeCache = null;
    }


    public static String generateISCTicket(long zuid, String scope, boolean internal, String ipAddress) throws IAMException {
        // The internal flag is not passed on. The single scope is wrapped in an array, and no
        // description, user agent or referrer is given.
        return ProtoUtil.generateISCTicket(null, zuid, new String[]{scope}, null, ipAddress, null, null);
    }

    public static String generateISCTicket(long zuid, String[] iscScopes, String description, boolean internal, String ipAddress, String useragent, String referer) throws IAMException {
        // internal is not passed on here either; the other arguments go straight to ProtoUtil.
        return ProtoUtil.generateISCTicket(null, zuid, iscScopes, description, ipAddress, useragent, referer);
    }

    public static void createISCScope(int serviceID, String scopeName, String description, int parentScopeID, int internal) throws IAMException {
        // A blank scope name does nothing. A name already cached for this service and internal
        // value throws Z101 "SCOPE EXISTS".
        if (Util.isValid(scopeName)) {
            ISCScope isc = getISCScope(serviceID, scopeName, internal);

            if (isc != null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE EXISTS:" + scopeName);
            }

            String serviceName = ProtoUtil.getServiceName(serviceID);
            // The service id is turned into its name, which addresses the scope collection. The
            // parent scope id is sent as text.
            RestProtoUtil.POST(AppResource.getScopeURI(serviceName), AppResourceProto.App.Scope.newBuilder().setScope(scopeName).setDescription(description).setParentScopeId(parentScopeID + "").setInternal(internal).build());


        }
    }

    public static void updateISCScope(int serviceID, String currentScope, String newScope, String description, int parentScopeID, int internal) throws IAMException {
        // Both names must be valid, and the current scope must be in the cache for this service
        // and internal value, or Z101 is thrown. It is then replaced by its cached id under the
        // service name.
        if (Util.isValid(currentScope) && Util.isValid(newScope)) {
            ISCScope isc = getISCScope(serviceID, currentScope, internal);

            if (isc == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE DOES NOT EXIST:" + currentScope);
            }

            String serviceName = ProtoUtil.getServiceName(serviceID);
            AppResourceProto.App.Scope scope = AppResourceProto.App.Scope.newBuilder().setDescription(description).setScope(newScope).setParentScopeId(parentScopeID + "").setInternal(internal).build();

            RestProtoUtil.PUT(AppResource.getScopeURI(serviceName, isc.scopeID), scope);

        }
    }

    public static String createScope(int serviceId, String scope, String description, int type, int isExposed, int allowedOperationType) throws IAMException {
        // Checks for an existing scope through OAuthScope; the scope is treated as an API-key
        // scope when type equals the APIKEY scope type. Returns the new scope's id from the POST
        // URI, or null for a blank scope or a missing URI.
        if (Util.isValid(scope)) {
            Service app = Util.SERVICEAPI.getService(serviceId);
            boolean isApiKey = AccountsInternalConst.ScopeType.APIKEY.getScopeAsInt() == type;
            OAuthScope scp = OAuthScope.getOAuthScope(app, scope, isApiKey);
            if (scp != null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE EXISTS:" + scope);
            }
            String serviceName = app.getServiceName();
            URI uri = RestProtoUtil.POST(AppResource.getScopeURI(serviceName), AppResourceProto.App.Scope.newBuilder().setScope(scope)
                    .setDescription(description).setInternal(type).setExposed(isExposed).setOperationType(allowedOperationType).build());
            return uri != null ? uri.getResourceInstance() : null;
        }
        return null;
    }

    public static String updateScope(int serviceId, String oldScopeId, String newScope, String description, int type, int isExposed, int allowedOperation) throws IAMException {
        // The old scope is found by its id alone, and its group id addresses the PUT under the
        // service's name. That group id is returned; blank input gives null.
        if (Util.isValid(oldScopeId) && Util.isValid(newScope)) {
            Service app = Util.SERVICEAPI.getService(serviceId);
            OAuthScope scp = OAuthScope.getOAuthScope(oldScopeId);
            if (scp == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE DOES NOT EXIST:" + oldScopeId);
            }
            String serviceName = app.getServiceName();
            RestProtoUtil.PUT(AppResource.getScopeURI(serviceName, scp.getGroupID()), AppResourceProto.App.Scope.newBuilder()
                    .setDescription(description).setScope(newScope).setInternal(type).setExposed(isExposed).setOperationType(allowedOperation).build());
            return scp.getGroupID();
        } else {
            return null;
        }
    }

    public static void deletScope(String serviceName, String scopeId) throws IAMException {
        // Throws Z101 when the id is blank, the service name is null or the delete removes
        // nothing.
        if (Util.isValid(scopeId) && serviceName != null && RestProtoUtil.DELETE(AppResource.getScopeURI(serviceName, scopeId))) {
            return;
        }
        throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE DOES NOT EXIST:" + scopeId);

    }

    public static ISCScope getISCScope(int serviceId, String scope) throws IAMException {
        // Tries the non-internal scopes first and then the internal ones, so a name present in
        // both resolves to the non-internal scope.
        if (Util.isValid(scope)) {
            ISCScope iscScope = getISCScope(serviceId, scope, false);
            if (iscScope == null) {
                iscScope = getISCScope(serviceId, scope, true);
            }
            return iscScope;
        } else {
            return null;
        }
    }

    public static void deleteISCScope(int serviceId, String scope) throws IAMException {
        // Deletes by scope name under the service. An unknown service or a delete that removes
        // nothing throws Z101, while a blank name does nothing.
        if (Util.isValid(scope)) {
            String serviceName = ProtoUtil.getServiceName(serviceId);
            if (serviceName == null || !RestProtoUtil.DELETE(AppResource.getScopeURI(serviceName).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.SCOPE.SCOPE, scope)).build())) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, "SCOPE DOES NOT EXIST:" + scope);
            }
        }
    }

    public static List<Service> getUserServices(long ZUID) {
        // Delegates with isInternal false.
        return getUserServices(ZUID, false);
    }

    public static List<Service> getUserServices(long ZUID, boolean isInternal) {
        // Maps each used account to its service, skipping null accounts and unknown service ids.
        // Null replaces an empty result and also stands in for any exception, which is logged.
        try {
            List<UserAccount> userAccounts = Util.USERAPI.getUsedAccounts(ZUID + "", isInternal);
            if (userAccounts == null || userAccounts.isEmpty()) {
                return null;
            }
            List<Service> serviceList = new ArrayList<>(userAccounts.size());
            for (UserAccount ua : userAccounts) {
                if (ua != null) {
                    Service service = Util.SERVICEAPI.getService(ua.getServiceId());
                    if (service != null) {
                        serviceList.add(service);
                    }
                }
            }
            return serviceList.size() > 0 ? serviceList : null;
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting User services; ZUID - " + ZUID, ex);
            return null;
        }
    }

    public static OrgUPAuthToken addOrgUPAuthToken(long ZUID1, Org org, int validityDays) throws IAMException {
        // The key mixes zuid, org id, contact, screen name and time, and is encrypted with the
        // time as its second argument. The resource instance returned by the POST replaces it as
        // the token. The stored token is then read back to build the result.
        long time = System.currentTimeMillis();
        String key = ZUID1 + org.getZOID() + org.getOrgContact() + org.getScreenName() + time;
        String authToken = IAMUtil.encrypt(key, String.valueOf(time));
        long validUpto = -1;
        // -1 days means no expiry. The 24L makes the product long: 30 days gives 30*24*60*60*1000
        // = 2,592,000,000 ms, which would not fit in an int.
        if (validityDays != -1) {
            validUpto = time + validityDays * 24L * 60L * 60L * 1000L;
        }
        String zuidStr = String.valueOf(ZUID1);
        AgentResourceProto.ZAID.ZUID.OrgUPAuthToken oat = AgentResourceProto.ZAID.ZUID.OrgUPAuthToken.newBuilder()
                .setAuthToken(authToken).setZuid(zuidStr).setValidityUpto(Long.parseLong(String.valueOf(validUpto))).build();
        authToken = RestProtoUtil.POST(AgentResource.getOrgUPAuthTokenURI(String.valueOf(org.getZOID()), zuidStr), oat).getResourceInstance();
        return getOrgUPAuthToken(org.getZOID(),ZUID1,authToken);
    }


    public static boolean verifyPassword(User user, String password) {
        // Delegates to ProtoUtil with the user's account and user ids.
        return ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password);
    }

    public static boolean isWhitelistedTPClientDomain(String serviceName, String serviceDomain) {

        // Built lazily on first call, starting with the global pattern under the fixed server key.
        if (wmsTrustedDomainCache == null) {
            wmsTrustedDomainCache = new HashMap<>();
            String wmsTrustedDomainPattern = AccountsConfiguration.getConfigurationValue("wms.trusted.domain.pattern");
            if (IAMUtil.isValid(wmsTrustedDomainPattern)) {
                wmsTrustedDomainCache.put("AaaServer", Pattern.compile(wmsTrustedDomainPattern));
            }
        }

        // A blank domain returns false. Otherwise the global pattern is tried first and then the
        // service's own, and each must match the whole domain.
        if (Util.isValid(serviceDomain)) {

            Pattern defaultDomainPattern = wmsTrustedDomainCache.get("AaaServer");
            if (defaultDomainPattern != null && defaultDomainPattern.matcher(serviceDomain).matches()) {
                return true;
            }

            // containsKey is tested instead of get, so a service cached with a null pattern is not
            // read from configuration again.
            if (!wmsTrustedDomainCache.containsKey(serviceName)) {
                String serviceTrusted = AppConfiguration.getConfiguration(serviceName, "wms.trusted.domain.pattern", null);
                Pattern pattern = IAMUtil.isValid(serviceTrusted) ? Pattern.compile(serviceTrusted) : null;
                wmsTrustedDomainCache.put(serviceName, pattern);
            }

            Pattern clientDomainPattern = wmsTrustedDomainCache.get(serviceName);
            if (clientDomainPattern != null && clientDomainPattern.matcher(serviceDomain).matches()) {
                return true;
            }

        }
        return false;

    }

    /**
     * Whether a signed-in user's ticket may be handed to the service at this domain: the domain
     * must match the service's "clientauth.allowed.domain.pattern"; without one, no domain may.
     */
    public static boolean isClientAuthAllowedForServiceDomain(String serviceName, String serviceDomain) {
        if (!Util.isValid(serviceName) || !Util.isValid(serviceDomain)) {
            return false;
        }
        String allowedPattern = AppConfiguration.getConfiguration(serviceName, "clientauth.allowed.domain.pattern", null); //No I18N
        // The pattern is compiled on each call and must match the whole domain, not a part of it.
        return IAMUtil.isValid(allowedPattern) && Pattern.compile(allowedPattern).matcher(serviceDomain).matches();
    }

    public static List<String> suggestUserName(String firstName, String lastName, int noOfSuggestions) throws IAMException {
        // Spaces are removed and the names lowercased before validation; a name that fails the
        // check throws U103. A null name drops every format that uses it. With only a last name,
        // for example, suggestions come from the last-name formats alone.
        if (firstName != null) {
            firstName = firstName.replace(" ", "").toLowerCase();
        }
        if (lastName != null) {
            lastName = lastName.replace(" ", "").toLowerCase();
        }
        if ((firstName != null && !IAMUtil.isValidUserName(firstName, false)) || (lastName != null && !IAMUtil.isValidUserName(lastName, false))) {
            throw new IAMException(IAMException.IAMErrorCode.U103);
        }

        List<String> suggestionList = new ArrayList<>(USERNAME_SUGGESTION_FORMATS.size());
        List<String> randomFormats = new ArrayList<>();
        SecureRandom random = new SecureRandom();
        // One number from 0 to 999 is drawn here and shared by all first-pass formats.
        String randomNumber = String.valueOf(random.nextInt(1000));
        for (String format : USERNAME_SUGGESTION_FORMATS) {
            boolean hasFN = format.contains("$FN$");
            boolean hasLN = format.contains("$LN$");
            if ((hasFN && firstName == null) || (hasLN && lastName == null)) {
                continue;
            }

            String suggestedUserName = format;
            if (hasFN) {
                suggestedUserName = suggestedUserName.replace("$FN$", firstName);
            }
            if (hasLN) {
                suggestedUserName = suggestedUserName.replace("$LN$", lastName);
            }
            if (format.contains("$RDM_NO$")) {
                suggestedUserName = suggestedUserName.replace("$RDM_NO$", randomNumber);
                // The raw formats with a random number are kept so the retry below can refill them
                // with fresh numbers.
                randomFormats.add(format);
            }

            // A filled format that is no valid user name is left out of the suggestions.
            if (IAMUtil.isValidUserName(suggestedUserName)) {
                suggestionList.add(suggestedUserName);
            }
        }

        try {
            List<String> availableUserNames = getAvailableUserNames(suggestionList);

            // none free: retry the random-number formats, each with a fresh number
            if (availableUserNames == null) {
                availableUserNames = new ArrayList<>(randomFormats.size());
                for (String format : randomFormats) {
                    boolean hasFN = format.contains("$FN$");
                    boolean hasLN = format.contains("$LN$");
                    if ((hasFN && firstName == null) || (hasLN && lastName == null)) {
                        continue;
                    }
                    // Each retry name gets its own number, and duplicates produced by equal
                    // numbers are dropped before the availability check.
                    String suggestedUserName = format.replace("$FN$", hasFN ? firstName : "").replace("$LN$", hasLN ? lastName : "").replace("$RDM_NO$", String.valueOf(random.nextInt(1000)));
                    if (!availableUserNames.contains(suggestedUserName)) {
                        availableUserNames.add(suggestedUserName);
                    }
                }
                availableUserNames = getAvailableUserNames(availableUserNames);
            }

            // -1 means no limit. For example, 8 free names with noOfSuggestions 5 keep the first
            // five in format order.
            if (noOfSuggestions != -1 && availableUserNames != null && availableUserNames.size() > noOfSuggestions) {
                availableUserNames = availableUserNames.subList(0, noOfSuggestions);
            }
            return availableUserNames;

        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, null, e);
            return null;
        }
    }

    private static List<String> getAvailableUserNames(List<String> suggestionList) throws ResourceException {
        // One IN query fetches the suggested names that are already taken. The stored names are
        // lowercased before removal, which matches because the suggestions come from lowercased
        // input. Null replaces an empty result.
        List<String> availableUserNames = new ArrayList<>(suggestionList);
        AgentResourceProto.ZAID.ZUID.UserName[] userNames = AgentResource.getUserNameURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@")
                .getQueryString()
                .setCriteria(new Criteria(AgentResource.RESOURCE.USERNAME.USER_NAME, Criteria.Comparator.IN, suggestionList))
                .build().GETS();
        // drop the names that are already taken
        if (userNames != null) {
            for (AgentResourceProto.ZAID.ZUID.UserName ue : userNames) {
                availableUserNames.remove(ue.getUserName().toLowerCase());
            }
        }

        return availableUserNames.isEmpty() ? null : availableUserNames;
    }

    public static void ssoHandleClientUser(String clientZaid, HttpServletRequest request, HttpServletResponse response, String acpsecret, EnterpriseDomain etrDomain) {
        // Loads the client account with the caller's ACP secret and accepts only accounts of type
        // "client". Signup and signin are then dispatched without a password. ResourceExceptions
        // are only logged, so no response is written for them.
        if (clientZaid == null) {
            sendError("Invalid client id", response);
            return;
        }
        try {
            AuthHeader ah = new AuthHeader();
            ah.setAcpSecret(acpsecret);
            AccountsProto.Account clientAccount = Accounts.getAccountURI(clientZaid).setAuthHeader(ah).GET();
            if (clientAccount == null || !clientAccount.getAccountType().equalsIgnoreCase("client")) {
                sendError("Invalid client account", response);
                return;
            }

            String operation = request.getParameter("operation");
            String emailId = request.getParameter("email");
            String firstName = request.getParameter("full_name");
            if ("signup".equals(operation)) {
                handleClientAccountSignup(request, response, emailId, firstName, null, clientAccount, acpsecret, etrDomain);
            } else if ("signin".equals(operation)) {
                // The final true marks this as a client sign-in, which getTicket uses to set the
                // portal and name the ticket parameter.
                handleAccountSignIn(request, response, emailId, null, clientAccount, acpsecret, etrDomain.getServiceName(), etrDomain.getDomainName(), true);
            } else {
                sendError("Invalid operation", response);
                return;
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, null, e);
        }
    }

    public static void ssopHandleClientUser(String clientZaid, HttpServletRequest request, HttpServletResponse response, String acpsecret, EnterpriseDomain etrDomain) {
        // Password variant of the dispatcher. forgotpassword needs only the email. Every other
        // operation requires a non-blank password before the operation itself is checked, so an
        // unknown operation without a password reports "Invalid Input".
        if (clientZaid == null) {
            sendError("Invalid client id", response);
            return;
        }
        try {
            AuthHeader ah = new AuthHeader();
            ah.setAcpSecret(acpsecret);
            AccountsProto.Account clientAccount = Accounts.getAccountURI(clientZaid).setAuthHeader(ah).GET();
            if (clientAccount == null || !clientAccount.getAccountType().equalsIgnoreCase("client")) {
                sendError("Invalid client account", response);
                return;
            }

            String operation = request.getParameter("operation");
            String emailId = request.getParameter("email");
            if ("forgotpassword".equals(operation)) {
                handleClientAccountForgotPassword(response, emailId, clientAccount, acpsecret);
                return;
            }
            String firstName = request.getParameter("full_name");
            String password = request.getParameter("password");
            if (!Util.isValid(password)) {
                sendError("Invalid Input", response);
                return;
            }
            else if ("signup".equals(operation)) {
                handleClientAccountSignup(request, response, emailId, firstName, password, clientAccount, acpsecret, etrDomain);
            } else if ("signin".equals(operation)) {
                handleAccountSignIn(request, response, emailId, password, clientAccount, acpsecret, etrDomain.getServiceName(), etrDomain.getDomainName(), true);
            } else if ("changepassword".equals(operation)) {
                String digest = request.getParameter("DIGEST");
                // The DIGEST parameter carries the reset digest that
                // handleClientAccountForgotPassword handed out.
                handleClientAccountChangePassword(request, response, digest, password, clientAccount, etrDomain);
            } else {
                sendError("Invalid operation", response);
                return;
            }
        } catch (ResourceException e) {
            LOGGER.log(Level.INFO, null, e);
        }
    }

    private static void handleClientAccountSignup(HttpServletRequest request, HttpServletResponse response, String emailId, String firstName, String password, AccountsProto.Account clientAccount, String acpsecret, EnterpriseDomain etrDomain) {

        try {
            // The email lookup runs before the format check. A bad format, and then an existing
            // email, each end the signup with an error reply.
            AccountsProto.Account.User.UserEmail userEmail = Accounts.getUserEmailURI(clientAccount.getZaid(), "_@DOUBLE_SLASH@", emailId).GET();
            if (!IAMUtil.isValidEmailId(emailId)) {
                sendError("Invalid EmailId", response);
                return;
            }
            if (userEmail != null) {
                sendError("Client EmailAddress already exists", response);
                return;
            }
            AccountsProto.Account.User.UserEmail.Builder email = AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).setEmailId(emailId);
            
            List<AccountsProto.Account.User.UserEmail> ue = new ArrayList<>();
            ue.add(email.build());
            // The password policy of the client account's default auth domain applies. The new
            // email is passed so that a password contained in it is rejected.
            AccountsProto.Account.AuthDomain.PasswordPolicy pp = Accounts.getPasswordPolicyURI(clientAccount.getZaid(),AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME).GET();
            checkPasswordPolicy(pp, ue, null, password);
            AuthHeader ah = new AuthHeader();
            ah.setAcpSecret(acpsecret);
            // The user is created with the email already verified, and the password is set only
            // when one was given.
            AccountsProto.Account.User.Builder clientUserBuilder = AccountsProto.Account.User.newBuilder().setFirstName(firstName).addUserEmail(email);
            if(Util.isValid(password))
            {
                 AccountsProto.Account.User.Password.Builder passwdBuilder = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(false);
                 clientUserBuilder.setPassword(passwdBuilder);
            }
            
            Accounts.UserURI clientUser = Accounts.getUserURI(clientAccount.getZaid()).setAuthHeader(ah).POST(clientUserBuilder.build());

            // Signup ends by issuing a ticket at once, addressed by the new user's id from the
            // POST URI.
            getTicket(request, response, clientAccount.getZaid(), clientUser.getResourceInstance(), ah, etrDomain.getServiceName(), etrDomain.getDomainName(), true);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            CSPersistenceAPIImpl.sendError(e, response);
        }
    }

    public static void checkPasswordPolicy(AccountsProto.Account.AuthDomain.PasswordPolicy pp,List<AccountsProto.Account.User.UserEmail> emails,AccountsProto.Account.User.ScreenName[] scNames,String password) throws Exception
    {
        
            // Checks run in this order, and the first failure throws. A null password or a null
            // policy passes every check.
            if (password != null && pp != null) 
            {
                // check if the password is contained in one of the user's email ids
                if (emails != null) {
                    for (AccountsProto.Account.User.UserEmail userEmail : emails) {
                        if (userEmail != null && userEmail.getEmailId().toLowerCase().contains(password.toLowerCase())) {
                            throw new IAMException(IAMException.IAMErrorCode.PP104);
                        }
                    }
                }

                // check if the password is contained in one of the user's screennames
                if (scNames != null) {
                    for (AccountsProto.Account.User.ScreenName sname : scNames) {
                        if (sname != null && sname.getScreenName().toLowerCase().contains(password.toLowerCase())) {
                            throw new IAMException(IAMException.IAMErrorCode.PP104);
                        }
                    }
                }

                // check the password length.
                if (pp.getMinLen() > password.length()) {
                    throw new IAMException(IAMException.IAMErrorCode.PP101);
                }

                if (pp.getMaxLen() < password.length()) {
                    throw new IAMException(IAMException.IAMErrorCode.PP106);
                }

                // check if the password contains required number of special characters.
                if (pp.getMinSpecialChars() > 0) {
                    // Special characters are what remains after removing letters and digits:
                    // "Ab1!?" leaves "!?", which counts 2.
                    int numberOfSpecialChars = password.replaceAll("\\p{Alnum}", "").length();
                    if (numberOfSpecialChars < pp.getMinSpecialChars()) {
                        throw new IAMException(IAMException.IAMErrorCode.PP107);
                    }
                }

                // check if the password contains required number of numeric
                // characters.
                if (pp.getMinNumericChars() > 0) {
                    // Counts ASCII digits only: "a1b22" has 3.
                    int numberOfNumericChars = password.replaceAll("[^0-9]", "").length();
                    if (numberOfNumericChars < pp.getMinNumericChars()) {
                        throw new IAMException(IAMException.IAMErrorCode.PP108);
                    }
                }

                // check if the password contains mixed case.
                if (pp.getMixedCase() != 0) {
                    // Any non-zero setting requires at least one A-Z and one a-z letter; letters
                    // outside ASCII count as neither.
                    boolean containsMixedCase = false;
                    String upperCaseLetters = password.replaceAll("[^A-Z]", "");
                    String lowerCaseLetters = password.replaceAll("[^a-z]", "");
                    containsMixedCase = (upperCaseLetters.length() > 0) && (lowerCaseLetters.length() > 0);
                    if (!containsMixedCase) {
                        throw new IAMException(IAMException.IAMErrorCode.PP109);
                    }
                }
            }
        
    } 
    
   
    
    private static void handleClientAccountForgotPassword(HttpServletResponse response, String emailId, AccountsProto.Account clientAccount, String acpsecret) {
        try {
            // Creates a reset-password digest for the email's user in the system space. It returns
            // the digest in the JSON reply as "digest" with result "success".
            if (!IAMUtil.isValidEmailId(emailId)) {
                sendError("Invalid EmailId", response);
                return;
            }
            AccountsProto.Account.User.UserEmail userEmail = Accounts.getUserEmailURI(clientAccount.getZaid(), "_@DOUBLE_SLASH@", emailId).GET();
            if (userEmail == null) {
                sendError("EmailAddress does not exist", response);
                return;
            }

            JSONObject json = new JSONObject();
            json.put(AccountsConstants.DigestParams.ZUID.dbValue(), userEmail.getParent().getZuid());

            String currentTime = System.currentTimeMillis() + "";

            json.put("Generated_Time", currentTime);

            String argsData = json.toString();

            // Hours become milliseconds: 24 hours gives 24*60*60*1000 = 86,400,000 ms after now.
            long digestExpiry = System.currentTimeMillis() + (Util.getPasswordDigestExpiryHours() * 60 * 60 * 1000);

            Accounts.DigestURI digestUri = Accounts.getDigestURI("system").POST(AccountsProto.Account.Digest.newBuilder()
                        .setZid(userEmail.getParent().getZuid()).setServiceUrl("").setExpiryTime(digestExpiry).setDigestType(AccountsConstants.DigestType.RESET_PASSWORD.dbValue()).setArgsData(argsData).build());

            String digest = digestUri.getResourceInstance();
            // The returned resource instance is decrypted with the named key before it goes into
            // the reply.
            digest = CryptoUtil.decrypt("iamsecret", digest);
            Map m = new HashMap();
            m.put("result", "success");
            m.put("digest", digest);
            sendResult(m, response);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            CSPersistenceAPIImpl.sendError(e, response);
        }
    }

    private static void handleClientAccountChangePassword(HttpServletRequest request, HttpServletResponse response, String digest, String password, AccountsProto.Account clientAccount, EnterpriseDomain etrDomain) {
        try {
            // Validates digest and password, loads the reset-password digest and rejects a missing
            // zid or an expiry at or before now. It then loads the user with the security
            // questions and accepts only user status 1. Length bounds and the first stored
            // security answer must also pass before the password is PUT.
            if (!Util.isValid(digest)) {
                sendError("Invalid URL. Please try again later", response);
                return;
            }
            if (!Util.isValid(password)) {
                sendError("Invalid Password", response);
                return;
            }
            AccountsProto.Account.User user = null;
            AccountsProto.Account.Digest accDigest = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.RESET_PASSWORD.dbValue()));
            if (accDigest != null) {
                try {
                    if (!Util.isValid(accDigest.getZid())) {
                        sendError("Invalid URL. Please try again later", response);
                        LOGGER.log(Level.WARNING, "Invalid Enteries found in ssop.zp ");
                        return;
                    }
                    if (accDigest.getExpiryTime() <= System.currentTimeMillis()) {
                        sendError("Invalid URL. Please try again later", response);
                        return;
                    }
                    long zuid = Long.parseLong(accDigest.getZid());
                    user = Accounts.getUserURI(clientAccount.getZaid(), zuid).addSubResource(Accounts.RESOURCE.SECURITYQA.table()).GET();
                }
                catch (Exception ex) {
                    LOGGER.log(Level.INFO, null, ex);
                }
            }
            if (user == null || user.getUserStatus() != 1) {
                sendError("No such user", response);
                return;
            }
            // Both bounds are per user; for example with bounds 8 and 250 a 7-character password
            // is refused.
            if (password.length() < Util.getUserPasswordDefaultMinLength(user.getZuid() + "") || password.length() > Util.getUserPasswordDefaultMaxLength(user.getZuid() + "")) {
                sendError("Password length should be " + Util.getUserPasswordDefaultMinLength(user.getZuid() + "") + " to " + Util.getUserPasswordDefaultMaxLength(user.getZuid() + "") + " characters", response);
                return;
            }
            String answer = request.getParameter("answer");
            List<AccountsProto.Account.User.SecurityQA> userSecurityQA = user.getSecurityQAList();
            // Only the first security answer is compared, exactly and with case.
            if (user.getSecurityQACount() > 0 && userSecurityQA.get(0).getAnswer() != null && !userSecurityQA.get(0).getAnswer().equals(answer)) {
                sendError("Invalid Answer", response);
                return;
            }
            AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder().setPassword(password).setIsOneTimePassword(false).build();
            Accounts.getPasswordURI(clientAccount.getZaid(), user.getZuid()).PUT(p);
            sendSuccessResponse(response);
            return;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            sendError(e, response);
        }
    }

    public static void handleAccountSignIn(HttpServletRequest request, HttpServletResponse response, String emailId, String password, AccountsProto.Account clientAccount, String acpsecret, String serviceName, String domain, boolean client) {
        try {
            // Finds the user by email inside the client account, sending the ACP secret when one
            // is given. A blank password skips verification, as on the SSO path that passes null.
            // A wrong password throws, and the catch replies with "INVALID_CREDENTIALS" as the
            // cause.
            AuthHeader ah = new AuthHeader();
            if (acpsecret != null) {
                ah.setAcpSecret(acpsecret);
            }
            AccountsProto.Account.User.UserEmail userEmail = Accounts.getUserEmailURI(clientAccount.getZaid(), "_@DOUBLE_SLASH@", emailId).setAuthHeader(ah).GET();
            if (userEmail == null) {
                sendError("No such user", response);
                return;
            }
            if (Util.isValid(password)) {
                AccountsProto.Account.User user = Accounts.getUserURI(userEmail.getParent().getZaid(), userEmail.getParent().getZuid()).GET();
                boolean validPasswd = AuthUtil.verifyPasswordWithExpiry(user, password);
                if (!validPasswd) {
                    throw new RuntimeException("INVALID_CREDENTIALS");
                }
            }
            getTicket(request, response, clientAccount.getZaid(), userEmail.getParent().getZuid(), ah, serviceName, domain, client);
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            sendError(e, response);
        }
    }

    public static String generateTFATicket(HttpServletRequest request, User user, String details) throws IAMException {
        // Uses the default TFA ticket validity from SigninUtil.
        return generateTFATicket(request, user, details, com.zoho.accounts.internal.signin.SigninUtil.getTFATicketValidity());
    }

    /**
     * Keeps the TFA details of a sign-in (JSON) with its temporary auth token (tokenId).
     */
    public static void updateTFADetails(User user, String tokenId, String details) throws IAMException {
        RestProtoUtil.POSTonPUT(Accounts.getAuthTokenDetailsURI(RestProtoUtil.getZAID(user), user.getZUID(), tokenId), AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
    }

    public static String generateTFATicket(HttpServletRequest request, User user, String details, int tfaTrustSec) throws IAMException {
        // tfaTrustSec is seconds and is stored as milliseconds: 86,400 becomes 86,400,000. The
        // token is reusable rather than one-time and records the request's IP and user agent. The
        // new token is returned.
        String userAgent = request.getHeader("User-Agent");
        String ipAddress = request.getRemoteAddr();
        AccountsProto.Account.User.AuthToken.Builder authTokenB = AccountsProto.Account.User.AuthToken.newBuilder().setIpAddress(ipAddress).setUserAgent(userAgent).setTokenType(AccountsConstants.TokenType.tfaticket.name()).setValidityPeriod(tfaTrustSec * 1000L).setIsOneTimeToken(false);
        if (details != null) {
            authTokenB.setAuthTokenDetails(AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
        }
        return RestProtoUtil.POST(Accounts.getAuthTokenURI(RestProtoUtil.getZAID(user), user.getZUID()), authTokenB.build()).getResourceInstance();
    }

    public static boolean updateUserMobile(User user, String countryCode, String mobile, int verifyType, AccountsInternalConst.MobileSMSUseCase mobileSMSUsecase) throws IAMException {
        // The number is stored in recovery mode.
        return updateUserMobile(user, countryCode, mobile, verifyType, AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue(), mobileSMSUsecase);
    }

    public static boolean updateUserVerification(HttpServletRequest request, User user, String emailOrMobile, boolean primary) throws IAMException, ResourceException, JSONException {
        // Delegates with no verify type, mode, use case or country code; those only matter for a
        // mobile.
        return updateUserVerification(request, user, emailOrMobile, -1, -1, null, null, primary);
    }

    public static boolean updateUserVerification(HttpServletRequest request, User user, String emailOrMobile, int verifyType, int userMobileMode, AccountsInternalConst.MobileSMSUseCase mobileSMSUsecase, String countryCode, boolean primary) throws IAMException, ResourceException, JSONException {
        // For an email: one already known is refused with U106. It is added unverified with a
        // verification mail, and the returned verification id (vcid) is kept so
        // verifyUserVerification can find it. With a temp auth token on the thread the vcid goes
        // under "vcid" in that token's details; otherwise it goes under the email in the session's
        // token pair details.
        if (IAMUtil.isValidEmailId(emailOrMobile)) {
            UserEmail ue = Util.USERAPI.getEmail(emailOrMobile);
            if (ue != null) {
                throw new IAMException(IAMException.IAMErrorCode.U106);
            }
            AccountsProto.Account.User.UserEmail uemail = AccountsProto.Account.User.UserEmail.newBuilder().setEmailId(emailOrMobile).setIsPrimary(primary).setIsVerified(false).build();
            Accounts.UserEmailURI euri = Accounts.getUserEmailURI(user.getZaid(), user.getZUID());
            euri.addAttribute("SEND.VERIFICATION.CODE", "true");
            euri.addAttribute("send.mail", "true");
            RestProtoUtil.POST(euri, uemail);
            // The POST leaves the new verification id in the URI's "GET.VCID" attribute.
            String vcid = (String) euri.getAttribute("GET.VCID");
            AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
            if (at != null) {
                String details = at.getAuthTokenDetails().getDetails();
                JSONObject jsonObj = new JSONObject(details);
                jsonObj.put("vcid", vcid);
                updateTempTokenDetails(user, at.getToken(), jsonObj.toString());
            }
            else {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(emailOrMobile, vcid);
                AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = getUserTokenPairDetails(user);
                // Existing details are overwritten by a PUT of just this entry, not merged with
                // it.
                if (tokenPairDetails != null && tokenPairDetails.hasDetails()) {
                    updateUserTokenPairDetails(user, jsonObj.toString());
                }
                else {
                    generateUserTokenPairDetails(user, jsonObj.toString());
                }
            }
            Util.clearCurrentUserCache(user);
            return true;
        }
        else if (Util.isValidPhone(emailOrMobile)) {
            SMS.SMSType smsType = verifyType == 2 ? SMS.SMSType.verification_call : SMS.SMSType.verification_sms;
            UserPhone userPhone = getUserPhone(user.getZUID(), emailOrMobile);
            // A mobile is registered again when it is new, when it is being made primary, or when
            // it is a non-primary TFA number. A primary TFA number gives TFA106, and any other
            // existing number gives U118.
            if (userPhone == null || (userPhone != null && (primary || (AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() == userPhone.getMode() && !userPhone.isPrimary())))) {
                String vcid = null;
                Accounts.UserMobileURI muri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), emailOrMobile);
                // For a known number, the record is reset to unverified with the new mode. A fresh
                // code is then stored separately to get a vcid.
                if (userPhone != null) {
                    RestProtoUtil.PUT(muri, AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(primary).setIsVerified(false).setMode(userMobileMode).build());
                    String verCode = MailUtil.Generator.VerificationCode.generate();
                    vcid = SMS.addVerificationCode(user.getZaid(), String.valueOf(user.getZUID()), emailOrMobile, verCode);
                }
                else {
                    muri.addAttribute("SEND.VERIFICATION.CODE", "true");
                    SystemResourceProto.MobileCount mc = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode) + "", emailOrMobile)).GET();
                    // A new non-primary number is refused with U129 once it is mapped to as many
                    // users as MOBILE_MAP_COUNT_LIMIT allows; with a limit of 5, a count of 5 is
                    // refused.
                    if (primary || mc == null || mc.getCount() < IAMUtil.getInt((String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue())) {
                        RestProtoUtil.POST(muri, AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(emailOrMobile).setVerifyType(smsType.getIntegerValue()).setMode(userMobileMode).setIsPrimary(primary).setIsVerified(false).build());
                        vcid = (String) muri.getAttribute("GET.VCID");
                        userPhone = ProtoToZliteUtil.toUserPhoneNumber(muri.GET());
                    }
                    else {
                        throw new IAMException(IAMException.IAMErrorCode.U129);
                    }
                }
                // A primary number is also added as a mobile screen name with status 0.
                if (primary) {
                    RestProtoUtil.POSTonPUT(Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), userPhone.getIAMFormatMobile()), AccountsProto.Account.User.MobileScreenName.newBuilder().setMobileScreenName(userPhone.getIAMFormatMobile()).setUserMobileStatus(0).build());
                }
                AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
                if (at != null) {
                    String details = at.getAuthTokenDetails().getDetails();
                    JSONObject jsonObj = new JSONObject(details);
                    jsonObj.put("vcid", vcid);
                    updateTempTokenDetails(user, at.getToken(), jsonObj.toString());
                }
                else {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put(emailOrMobile, vcid);
                    AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = getUserTokenPairDetails(user);
                    // Here only a missing details record is created; an existing record is
                    // updated, even one without details.
                    if (tokenPairDetails == null) {
                        generateUserTokenPairDetails(user, jsonObj.toString());
                    }
                    else {
                        updateUserTokenPairDetails(user, jsonObj.toString());
                    }
                }
                // The code to send is read back through the vcid, and its created time travels
                // with the SMS.
                AccountsProto.Account.User.UserVerificationCode uv = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID() + "", vcid);
                SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), emailOrMobile, uv.getVerificationCode(), smsType.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, mobileSMSUsecase, uv.getCreatedTime(), user);
                Util.clearCurrentUserCache(user);
                return true;
            }
            else if (userPhone != null && AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue() == userPhone.getMode() && userPhone.isPrimary()) {
                throw new IAMException(IAMException.IAMErrorCode.TFA106);
            }
            else {
                throw new IAMException(IAMException.IAMErrorCode.U118);
            }
        }
        return false;
    }

    public static void isEmailOrMobileExists(User user, String emailOrMobile, boolean primary) throws IAMException {
        // Throws when the value cannot be used. An existing email gives U106, and an existing
        // value offered as a primary mobile gives U118. A secondary mobile the user already has
        // passes only when it is a non-primary TFA number. A value for which GeoDCHandler finds a
        // user location gives Z112.
        if (Util.USERAPI.isEmailExist(emailOrMobile)) {
            if (IAMUtil.isValidEmailId(emailOrMobile)) {
                throw new IAMException(IAMException.IAMErrorCode.U106);
            }
            else if (primary) {
                throw new IAMException(IAMException.IAMErrorCode.U118);
            }
        }
        else if (Util.isValidPhone(emailOrMobile) && !primary && getUserPhone(user.getZUID(), emailOrMobile) != null) {
            UserPhone up = getUserPhone(user.getZUID(), emailOrMobile);
            if (up.getMode() == AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()) {
                if (up.isPrimary()) {
                    throw new IAMException(IAMException.IAMErrorCode.TFA106);
                }
                else {
                    return;
                }
            }
            else {
                throw new IAMException(IAMException.IAMErrorCode.U118);
            }
        }
        else if (GeoDCHandler.getUserLocation(emailOrMobile) != null) {
            throw new IAMException(IAMException.IAMErrorCode.Z112);
        }
    }

    public static boolean verifyUserVerification(User user, String emailOrMobile, String verCode, HttpServletRequest request) throws JSONException, ResourceException, IAMException {
        // Finds the vcid where updateUserVerification stored it: the "vcid" in the thread's temp
        // token details, else the token pair details under emailOrMobile. The code must equal the
        // stored valid code exactly.
        boolean isUnauth = false;
        String vcid = null;
        AccountsProto.Account.User.AuthToken at = Util.getTempAuthTokenFromThreadLocal();
        AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetails = null;
        if (at != null) {
            String details = at.getAuthTokenDetails().getDetails();
            JSONObject json = new JSONObject(details);
            vcid = json.getString("vcid");
            isUnauth = true;
        }
        else {
            tokenPairDetails = getUserTokenPairDetails(user);
            if (tokenPairDetails != null && tokenPairDetails.hasDetails()) {
                String details = tokenPairDetails.getDetails();
                JSONObject json = new JSONObject(details);
                vcid = json.optString(emailOrMobile);
            }
        }
        if (Util.isValid(vcid)) {
            AccountsProto.Account.User.UserVerificationCode vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID() + "", vcid);
            if (vcode != null && verCode.equals(vcode.getVerificationCode())) {
                if (Util.isValidPhone(emailOrMobile) || IAMUtil.isValidIAMMobileFormat(emailOrMobile)) {
                    // When the number has no mobile screen name and the request attribute "ms" is
                    // not "true", only the verified flag is set and the code is reset to "0".
                    // Otherwise the number is posted again as a verified recovery number with the
                    // add-as-mobile-screen-name attribute.
                    Accounts.UserMobileURI muri = Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), new UserPhone(emailOrMobile).getPhoneNumber());
                    UserPhone up = ProtoToZliteUtil.toUserPhoneNumber(muri.GET());
                    Accounts.MobileScreenNameURI msnCuri = Accounts.getMobileScreenNameURI(user.getZaid(), user.getZUID(), up.getIAMFormatMobile());
                    if (msnCuri.GET() == null && !"true".equals(request.getAttribute("ms"))) {
                        RestProtoUtil.PUT(muri, AccountsProto.Account.User.UserMobile.newBuilder().setIsVerified(true).setVerificationCode("0").build());
                    }
                    else {
                        AccountsProto.Account.User.UserMobile umb = AccountsProto.Account.User.UserMobile.newBuilder().setMobile(up.getPhoneNumber()).setCountryCode(up.getCountryCode()).setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue()).setIsVerified(true).setVerifyType(SMS.SMSType.verification_sms.getIntegerValue()).build();
                        RestProtoUtil.POSTonPUT(muri.addAttribute(AccountsInternalConst.Attributes.ADD_AS_MOBILESCREENNAME.getValue(), Boolean.TRUE.toString()), umb);
                    }
                    TicketManager.clearCurrentUserCache();
                }
                else {
                    // An email only gets its verified flag set, and the current user cache is
                    // cleared so the change shows at once.
                    RestProtoUtil.PUT(Accounts.getUserEmailURI(user.getZaid(), user.getZUID(), emailOrMobile), AccountsProto.Account.User.UserEmail.newBuilder().setIsVerified(true).build());
                    TicketManager.clearCurrentUserCache();
                }
                // The used code is deleted. In the signed-in flow the whole token pair details
                // record is deleted too, which drops other pending vcids it held.
                Accounts.getUserVerificationCodeURI(user.getZaid(), user.getZUID(), vcid).DELETE();
                if (!isUnauth && tokenPairDetails != null) {
                    Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZUID(), tokenPairDetails.getParent().getToken()).DELETE();
                }
                return true;
            }
        }
        return false;
    }

    public static boolean updateUserMobile(User user, String countryCode, String mobile, int verifyType, int userMobileMode, AccountsInternalConst.MobileSMSUseCase mobileSMSUsecase) throws IAMException {
        // A new number is checked against the per-number user limit (U129), except in the signup
        // and block-unconfirmed use cases, and is then posted unverified and non-primary. For a
        // known number, a code sent within TMP_TOKEN_VALIDTY minutes is reused, so a resend
        // carries the same code.
        try {
            SMS.SMSType smsType = verifyType == 2 ? SMS.SMSType.verification_call : SMS.SMSType.verification_sms;
            UserPhone userPhone = getUserPhone(user.getZUID(), mobile);
            AccountsProto.Account.User.UserMobile.Builder mob = AccountsProto.Account.User.UserMobile.newBuilder().setCountryCode(countryCode).setMobile(mobile).setVerifyType(smsType.getIntegerValue()).setMode(userMobileMode);
            Accounts.UserMobileURI muri = Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile);
            if (userPhone == null) {
                if (mobileSMSUsecase != AccountsInternalConst.MobileSMSUseCase.signup_update && mobileSMSUsecase != AccountsInternalConst.MobileSMSUseCase.blockunconfirmed_update) {
                    SystemResourceProto.MobileCount mc = SystemResource.getMobileCountURI(UserPhone.formatToIAMMobile(SMSUtil.getISDCode(countryCode) + "", mobile)).GET();
                    if (mc != null && mc.getCount() >= IAMUtil.getInt((String) AccountsConfiguration.MOBILE_MAP_COUNT_LIMIT.getValue())) {
                        throw new IAMException(IAMException.IAMErrorCode.U129);
                    }
                }
                RestProtoUtil.POST(muri, mob.setIsPrimary(false).setIsVerified(false).build());
            }
            else {
                String verCode = null;
                long createdTime = -1;
                if (userPhone.getModifiedTime() != 0L) {
                    // Minutes become milliseconds: 10 gives 600,000. The modified time is used
                    // when it is set, otherwise the created time, and a stored code of "0" counts
                    // as none.
                    if (System.currentTimeMillis() - userPhone.getModifiedTime() <= AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000) {
                        AccountsProto.Account.User.UserMobile usermobile = muri.GET();
                        verCode = usermobile != null ? usermobile.getVerificationCode() : null;
                        createdTime = userPhone.getModifiedTime();
                    }
                }
                else if (userPhone.getCreatedTime() != 0L && System.currentTimeMillis() - userPhone.getCreatedTime() <= AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue() * 60 * 1000) {
                    AccountsProto.Account.User.UserMobile usermobile = muri.GET();
                    verCode = usermobile != null ? usermobile.getVerificationCode() : null;
                    createdTime = userPhone.getCreatedTime();
                }
                verCode = Util.isValid(verCode) && !"0".equals(verCode) ? verCode : MailUtil.Generator.VerificationCode.generate();
                // A reused code keeps its original time, while a new code is stamped with the
                // current time.
                createdTime = createdTime != -1 ? createdTime : System.currentTimeMillis();
                RestProtoUtil.PUT(muri, mob.setVerificationCode(verCode).build());
                SMS.sendUserPhoneVerification(RestProtoUtil.getZAID(user), String.valueOf(user.getZUID()), user.getZoid(), mobile, verCode, smsType.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, mobileSMSUsecase, createdTime, user);
            }
            return true;
        }
        catch (ResourceException ex) {
            // throwIAMException converts the resource error; the false after it is reached only if
            // that call returns.
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return false;
    }

    public static boolean sendVerificationCode(HttpServletRequest request, User user, AccountsProto.Account.User.UserMobile um, AccountsInternalConst.MobileSMSUseCase usecase) throws Exception {
        // Reuses the valid code whose vcid is stored under the mobile number in the token pair
        // details, keeping its original created time. Otherwise it makes and stores a new code and
        // records its vcid. The SMS is sent on both paths. Returns false only for a null mobile.
        if (um != null) {
            String mobileNo = um.getMobile();
            String countryCode = um.getCountryCode();
            long createdTime = -1;
            String oldVcid = null;
            String vcid = null;
            AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails tokenPairDetail = getUserTokenPairDetails(user);
            if (tokenPairDetail != null && tokenPairDetail.hasDetails()) {
                String details = tokenPairDetail.getDetails();
                JSONObject json = new JSONObject(details);
                oldVcid = json.optString(mobileNo);
            }
            AccountsProto.Account.User.UserVerificationCode vcode = null;
            if (Util.isValid(oldVcid)) {
                vcode = Util.getValidUserVerificationCode(user.getZaid(), user.getZUID() + "", oldVcid);
            }
            String verCode;
            if (vcode == null) {
                verCode = MailUtil.Generator.VerificationCode.generate();
                createdTime = System.currentTimeMillis();
                vcid = SMS.addVerificationCode(user.getZaid(), String.valueOf(user.getZUID()), mobileNo, verCode);
            } else {
                verCode = vcode.getVerificationCode();
                vcid = oldVcid;
                createdTime = vcode.getCreatedTime();
            }
            SMS.sendUserPhoneVerification(user.getZaid(), String.valueOf(user.getZUID()), user.getZoid(), mobileNo, verCode, SMS.SMSType.sms.getIntegerValue(), countryCode, user.getLanguage(), user.getLanguageVariant(), null, usecase, createdTime, user);
            // The details are rewritten only when the vcid changed, and then they hold this entry
            // alone.
            if (!vcid.equals(oldVcid)) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(mobileNo, vcid);
                if (tokenPairDetail != null) {
                    updateUserTokenPairDetails(user, jsonObj.toString());
                } else {
                    generateUserTokenPairDetails(user, jsonObj.toString());
                }
            }
            return true;
        }
        return false;
    }

    public static boolean verifyUserMobileForTFA(User user, String code, String mobile) throws IAMException {
        // Checks the code without marking the number verified, then stamps
        // TFA_RECOVERY_LAST_UPDATED_TIME. A failed stamp is logged, and the method still returns
        // true.
        if (!verifyUserMobile(user, code, mobile, false)) {
            return false;
        }
        try {
            String zaid = user.getZaid();
            Long zuid = user.getZUID();
            Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Error while updating TFA Recovery last modified property for ZUID ::" + user.getZUID(), e);
        }
        return true;
    }

    public static boolean setAsTFANumber(User user, String mobileNo) throws IAMException, ResourceException {
        // Only a verified number is accepted. It becomes the primary TFA number, and TFA is
        // switched on with SMS as the preferred option.
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobileNo));
        if (um != null && um.getIsVerified()) {
            changePrimaryUserMobile(user, mobileNo);
            changeTFAPreference(user.getZUID(), 1, AccountsConstants.MFAPreference.SMS.dbValue());
            return true;
        }

        return false;
    }

    public static boolean verifyUserMobile(User user, String code, String mobile) throws IAMException {
        // Delegates with makeVerified true, so a matched number is marked verified.
        return verifyUserMobile(user, code, mobile, true);
    }

    public static boolean verifyUserMobile(User user, String code, String mobile, boolean makeVerified) throws IAMException {
        // A stored code of "0" never matches, because that is the value written once a code is
        // used. On a match the number becomes primary if it already was, or if no other verified
        // number exists. The code is then reset to "0".
        AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile));
        if (um != null && !um.getVerificationCode().equals("0") && um.getVerificationCode().equals(code)) {
            boolean primary = um.getIsPrimary();
            if (RestProtoUtil.COUNT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID())
                    .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.USERMOBILE.IS_VERIFIED, true).and(new Criteria(Accounts.RESOURCE.USERMOBILE.MOBILE, Criteria.Comparator.NOT_EQUALS, um.getMobile()))).build()) == 0) {
                primary = true;
            }
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile), AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(primary).setIsVerified(makeVerified).setVerificationCode("0").build());
            return true;
        }
        return false;
    }

    public static void changeTFAPrimaryMobile(User user, String mobile, String countryCode) throws IAMException, ResourceException {
        // Blank input, or a number that is already the primary TFA number, changes nothing.
        if (!Util.isValid(mobile) || !Util.isValid(countryCode)) {
            return;
        }

        AccountsProto.Account.User.UserMobile tfaNumber = PhoneUtil.getUserPrimaryTFANumber(user);
        if (tfaNumber != null && mobile.equals(tfaNumber.getMobile())) {
            return;
        }

        AccountsProto.Account.User.UserMobile.Builder mob = AccountsProto.Account.User.UserMobile.newBuilder()
                .setCountryCode(countryCode)
                .setMobile(mobile)
                .setVerifyType(SMS.SMSType.verification_sms.getIntegerValue())
                .setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue())
                .setIsPrimary(true)
                .setIsVerified(true)
                .setVerificationCode("0");

        // The new number is posted already verified and primary in TFA mode. The previous primary
        // TFA number is demoted afterwards.
        Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), mobile).POST(mob.build());

        if (tfaNumber != null) {
            RestProtoUtil.PUT(Accounts.getUserMobileURI(user.getZaid(), user.getZUID(), tfaNumber.getMobile()),
                    AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(false).build());
        }
    }

    public static boolean deleteUserMobile(User user, String mobile) throws IAMException {
        // Deletes the number under the user's account; the result reports whether anything was
        // removed.
        return RestProtoUtil.DELETE(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile));
    }

    public static boolean resendUserMobileVerification(User user, String phoneNo, AccountsInternalConst.MobileSMSUseCase usecase) throws IAMException {
        try {
            // Reuses a pending code, or makes a new one when the stored code is "0". The created
            // time passed on is now for a new code; otherwise it is the first non-zero of modified
            // time, created time and now.
            AccountsProto.Account.User.UserMobile um = (AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), phoneNo));
            if (um == null) {
                return false;
            }
            String verifyCode = um.getVerificationCode().equals("0") ? MailUtil.Generator.VerificationCode.generate() : um.getVerificationCode();
            long createdTime = um.getVerificationCode().equals("0") ? System.currentTimeMillis() : (um.getModifiedTime() != 0 ? um.getModifiedTime() : (um.getCreatedTime() != 0 ? um.getCreatedTime() : System.currentTimeMillis()));

            AccountsProto.Account.User.UserMobile newUm = AccountsProto.Account.User.UserMobile.newBuilder().setVerificationCode(verifyCode).build();
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), phoneNo), newUm);
            // A number registered for voice calls switches the use case to the call-resend case,
            // whatever was passed.
            if (um.getVerifyType() == SMS.SMSType.verification_call.getIntegerValue()) {
                usecase = AccountsInternalConst.MobileSMSUseCase.tfa_setup_resend_call;
            }
            SMS.sendUserPhoneVerification(RestProtoUtil.getZAID(user), um.getParent().getZuid(), user.getZoid(), phoneNo, verifyCode, um.getVerifyType(), um.getCountryCode(), user.getLanguage(), user.getLanguageVariant(), null, usecase, createdTime, user);
            return true;
        } catch (ResourceException ex) {
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return false;
    }

    public static boolean changePrimaryUserMobile(User user, String mobile) throws IAMException, ResourceException {
        // Nothing changes when the number is already the primary TFA number. The old primary is
        // demoted and stays a TFA number while TFA is on, otherwise it becomes a recovery number.
        AccountsProto.Account.User.UserMobile primary = PhoneUtil.getUserPrimaryTFANumber(user);
        if (primary != null && primary.getIsPrimary() && primary.getMobile().equals(mobile)) {
            return true;
        }
        if (primary != null) {
            AccountsProto.Account.User.UserMobile.Builder usermobileBuilder = AccountsProto.Account.User.UserMobile.newBuilder()
                    .setIsPrimary(false);
            if (Util.isTFAEnabled(user)) {
                usermobileBuilder.setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).setIsPrimary(false);
            } else {
                usermobileBuilder.setMode(AccountsInternalConst.UserMobileMode.RECOVERY_NUMBER.getValue());
            }
            RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), primary.getMobile()), usermobileBuilder.build());
        }
        // The given number is made primary in TFA mode; its verified flag is not checked here.
        RestProtoUtil.PUT(Accounts.getUserMobileURI(RestProtoUtil.getZAID(user), user.getZUID(), mobile), AccountsProto.Account.User.UserMobile.newBuilder().setIsPrimary(true).setMode(AccountsInternalConst.UserMobileMode.TFA_NUMBER.getValue()).build());
        return true;

    }

    public static boolean validateVerificationCode(long zuid, String code, String vcid) throws IAMException {
        // SMS does the check by zuid, code and vcid; resource errors are converted to
        // IAMException.
        try {
            String zuidStr = String.valueOf(zuid);
            return SMS.validateCode(zuidStr, code, vcid);
        } catch (ResourceException ex) {
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
        }
        return false;
    }

    public static boolean validateTFATicket(User user, String ticket, AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy) throws IAMException {
        // The ticket must be a tfaticket of this user. The trust period in days comes from the MFA
        // policy unless it is -1, and then from TFA_TRUSTED_DAYS; a value of 0 or less rejects
        // every ticket.
        if (Util.isValid(ticket)) {
            AccountsProto.Account.User.AuthToken at = (AccountsProto.Account.User.AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZuid(), ticket)
                    .getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket)).build());
            if (at != null) {
                int trustMFASess = (mfaPolicy != null && mfaPolicy.getTrustMfaSessionValidity() != -1) ? mfaPolicy.getTrustMfaSessionValidity() : AccountsConfiguration.TFA_TRUSTED_DAYS.toIntValue();
                // With 30 days a ticket is valid for 30*24*60*60*1000 = 2,592,000,000 ms after
                // creation; the 1000L makes the last step long.
                boolean isValid = trustMFASess > 0 && (System.currentTimeMillis() - at.getCreatedTime()) <= trustMFASess * 24 * 60 * 60 * 1000L;

                if (isValid) {
                    return true;
                } else {
                    LOGGER.log(Level.FINE, "@@@@@TFA ticket gets invalidated. tokenid :: {0}, isValidTicket :: {1}", new Object[]{at.getTokenId(), isValid});
                    // An expired ticket is deleted, so the next check finds no token.
                    RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
                }
            }
        }
        return false;
    }

    public static AccountsProto.Account.User.UserDevice[] getUserDevices(long zuid) throws IAMException {
        // Null replaces an empty array and also stands for an unknown account.
        String zuidstr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidstr);
        if (zaid != null) {
            AccountsProto.Account.User.UserDevice[] uds = (AccountsProto.Account.User.UserDevice[]) RestProtoUtil.GETS(Accounts.getUserDeviceURI(zaid, zuid));
            if (uds != null && uds.length > 0) {
                return uds;
            }
        }
        return null;
    }

    public static UserPhone getUserPhone(long zuid, String phoneNo) throws IAMException {
        // Converts the stored mobile to a UserPhone, or returns null when the account is unknown.
        String zuidstr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidstr);
        if (zaid != null) {
            return ProtoToZliteUtil.toUserPhoneNumber((AccountsProto.Account.User.UserMobile) RestProtoUtil.GET(Accounts.getUserMobileURI(zaid, zuid, phoneNo)));
        }
        return null;
    }

    public static List<UserSession> getUserTFASession(long zuid) throws IAMException {
        // Lists the user's tfaticket tokens as sessions; null for an unknown account.
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid != null) {
            return ProtoToZliteUtil.toUserSessions((AccountsProto.Account.User.AuthToken[]) RestProtoUtil.GETS(Accounts.getAuthTokenURI(zaid, zuid)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name()))
                    .build()));
        }
        return null;
    }

    public static boolean closeAllTFASessions(long zuid) throws IAMException {
        // Deletes every tfaticket token of the user, which ends all trusted TFA sessions.
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAuthTokenURI(zaid, zuidStr)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name()))
                    .build());
        }
        return false;
    }

    /**
     * Closes one TFA session of the user: deletes its tfaticket token. False when the token is no
     * tfaticket of the user.
     */
    public static boolean closeTFASession(String ticket, long zuid) throws IAMException {
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAuthTokenURI(zaid, zuidStr, ticket)
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, AccountsConstants.TokenType.tfaticket.name()))
                    .build());
        }
        return false;
    }

    public static boolean isRecoveryCodeExist(User user) throws ResourceException {
        // Delegates without recording the restrict-backup status.
        return isRecoveryCodeExist(user, false);
    }

    public static boolean isRecoveryCodeExist(User user, boolean returnRestrictBackupStatus) throws ResourceException {
        // For an org user whose MFA policy restricts backup codes the answer is false. With
        // returnRestrictBackupStatus, "restrictBackup" = true is also put in the thread-local
        // objects so callers can tell why. Otherwise the answer is true when at least one recovery
        // code is stored.
        if (user != null) {
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            if (returnRestrictBackupStatus && (mfaPolicy != null && mfaPolicy.getRestrictBackup())) {
                ThreadLocalObjects.addToThreadLocal("restrictBackup", true);
            } else if (mfaPolicy == null || !mfaPolicy.getRestrictBackup()) {
                return Accounts.getRecoveryCodeURI(user.getZaid(), user.getZuid()).GET() != null;
            }
        }
        return false;
    }

    public static boolean generateRecoveryCodes(long zuid) throws IAMException {
        // These zuid overloads resolve the user first.
        return generateRecoveryCodes(Util.USERAPI.getUser(zuid));
    }

    public static Map<String, String> getRecoveryCodes(long zuid) throws IAMException {
        return getRecoveryCodes(Util.USERAPI.getUser(zuid));
    }

    public static boolean verifyRecoveryCode(String verCode, long zuid) throws IAMException {
        return verifyRecoveryCode(verCode, Util.USERAPI.getUser(zuid));
    }

    /**
     * Replaces the user's recovery codes with new ones made for the user by someone else (an org
     * admin, support) and returns them joined by ":". The creator is kept in the
     * TFA_BKPCODES_INFO property. Null when the org policy restricts recovery codes.
     */
    public static String generateRecoveryCodeForRecovery(User user, com.zoho.accounts.internal.util.AccountsInternalConst.RecoveryCodeCreators creator) throws IAMException {
        if (!generateRecoveryCodes(user)) {
            return null;
        }
        try {
            Accounts.getPropertiesURI(user.getZaid(), user.getZuid(), Util.appendIAMPropertyPrefix("TFA_BKPCODES_INFO")).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(creator.name()).build());
        } catch (ResourceException e) {
            LOGGER.log(Level.SEVERE, "Error while updating TFA backup codes info for ZUID ::" + user.getZuid(), e);
        }
        Map<String, String> codes = getRecoveryCodes(user);
        return codes != null ? codes.get("RECOVERY_CODES") : null;
    }

    public static boolean generateRecoveryCodes(User user) throws IAMException {
        // A null user gives false, and so does an org policy that restricts backup codes.
        if (user != null) {
            String zuid = user.getZuid();
            String zaid = user.getZaid();
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            if (mfaPolicy != null && mfaPolicy.getRestrictBackup()) {
                LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
                return false;
            }
            int limit = Util.getRecoveryCodeLimit();
            // Old codes are deleted first. Then one empty message per code up to
            // getRecoveryCodeLimit is posted, leaving the code values to the resource layer.
            RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid));
            AccountsProto.Account.User.RecoveryCode recoveryCodes[] = new AccountsProto.Account.User.RecoveryCode[limit];
            for (int i = 0; i < limit; i++) {
                recoveryCodes[i] = AccountsProto.Account.User.RecoveryCode.newBuilder().build();
            }
            RestProtoUtil.POST(Accounts.getRecoveryCodeURI(zaid, zuid), recoveryCodes);

            try {
                // The last-updated time is stamped, and the recovery preference and creator-info
                // properties are removed. Failures here are logged, and the method still returns
                // true.
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_LAST_UPDATED_TIME")).POSTONPUT(AccountsProto.Account.User.Properties.newBuilder().setPropValue(System.currentTimeMillis() + "").build());
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_RECOVERY_PREFERENCE")).DELETE();
                Accounts.getPropertiesURI(zaid, zuid, Util.appendIAMPropertyPrefix("TFA_BKPCODES_INFO")).DELETE();
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Error while updating TFA Recovery last modified property for ZUID ::" + zuid, e);
            }
            return true;
        }
        return false;
    }

    public static Map<String, String> getRecoveryCodes(User user) throws IAMException {
        String zuid = user.getZuid();
        String zaid = user.getZaid();
        // Null when the org policy restricts codes.
        AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
        if (mfaPolicy != null && mfaPolicy.getRestrictBackup()) {
            LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
            return null;
        }
        if (zaid != null) {
            int limit = Util.getRecoveryCodeLimit();
            // Fetches at most the configured limit of codes and decrypts each one; a code that
            // fails to decrypt is skipped.
            AccountsProto.Account.User.RecoveryCode recoveryCodes[] = (AccountsProto.Account.User.RecoveryCode[]) RestProtoUtil.GETS(Accounts.getRecoveryCodeURI(zaid, zuid).getQueryString().setLimit(0, limit).build());
            if (recoveryCodes != null) {
                Map<String, String> codes = new HashMap<>(2);
                String code = null;
                StringBuilder sb = new StringBuilder();
                long createdTime = -1L;
                for (AccountsProto.Account.User.RecoveryCode recoveryCode : recoveryCodes) {
                    if (recoveryCode.getRecoveryCode() != null) {
                        try {
                            code = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", recoveryCode.getRecoveryCode(), false);
                            sb.append(code).append(":");
                            createdTime = recoveryCode.getCreatedTime();
                        } catch (Exception ex) {
                            LOGGER.log(Level.SEVERE, "Exception while decrypting recovery code ::" + ex);
                        }
                    }
                }

                // Codes are joined with ":" and the trailing separator is removed; "a1", "b2",
                // "c3" give "a1:b2:c3". CREATED_TIME is the created time of the last decrypted
                // code. Null when none decrypts.
                String codesList = sb.toString();
                if (Util.isValid(codesList)) {
                    if (codesList.endsWith(":")) {
                        codesList = codesList.substring(0, codesList.length() - 1);
                    }
                    codes.put("RECOVERY_CODES", codesList);
                    codes.put("CREATED_TIME", String.valueOf(createdTime));
                    return codes;
                }
            }
        }
        return null;
    }
    

    //Recovery Code
    public static boolean verifyRecoveryCode(String verCode, User user) throws IAMException {
        // Each stored code is decrypted and compared exactly. The first match is deleted, so each
        // code works once. Errors are logged and end in false.
        if (user != null) {
            String zuid = user.getZuid();
            String zaid = user.getZaid();
            AccountsProto.Account.AuthDomain.MFAPolicy mfaPolicy = user.isOrgUser() ? Util.getUserAuthDomainMFAPolicy(user) : null;
            if ((mfaPolicy != null && mfaPolicy.getRestrictBackup())) {
                LOGGER.log(Level.WARNING, "Recovery codes not allowed in Org Policy");
                return false;
            }
            try {
                AccountsProto.Account.User.RecoveryCode[] recCodes = RestProtoUtil.GETS(Accounts.getRecoveryCodeURI(zaid, zuid));
                if (recCodes != null) {
                    for (AccountsProto.Account.User.RecoveryCode recCode : recCodes) {
                        if (recCode.getRecoveryCode() != null) {
                            try {
                                String code = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", recCode.getRecoveryCode(), false);
                                if (code.equals(verCode)) {
                                    RestProtoUtil.DELETE(Accounts.getRecoveryCodeURI(zaid, zuid, recCode.getRecoveryCode()));
                                   return true;
                                }
                            } catch (Exception ex) {
                                LOGGER.log(Level.SEVERE, "Exception while decrypting recovery code ::", ex);
                            }
                        }
                    }
                }

            } catch (Exception e) {
               LOGGER.log(Level.WARNING, "Exception while verifying recovery mode", e);
            }
           LOGGER.log(Level.WARNING, "Recovery code Invalid/Not Found");

        }
        return false;
    }



    //App Passwords
    public static boolean verifyAppPassword(User user, String password) throws IAMException {
        // Verification is done by the auth API with the user's account and user ids.
        return Util.AUTHAPI.verifyAppPasswordInternal(user.getZaid(), user.getZUID(), password);
    }

    public static String generateAppPassword(User user, String keyLabel, String ipaddress) throws IAMException {
        if (user != null) {
            // A null user gives null; otherwise the call delegates with org type -1.
            return generateAppPassword(user.getZaid(), user.getZuid(), keyLabel, ipaddress, -1);
        }
        return null;
    }

    public static String generateAppPassword(String zaid, String zuid, String keyLabel, String ipaddress, int orgType) throws IAMException {
        try {

            // Blank ids or label give null. When the count already reaches the limit, TFA103 is
            // thrown.
            if (!Util.isValid(zaid) || !Util.isValid(zuid) || !Util.isValid(keyLabel)) {
                return null;
            }

            long existingCount = RestProtoUtil.COUNT(Accounts.getAppPasswordURI(zaid, zuid));
            int count = Util.getAppPasswordsLimit(orgType, zaid, zuid, existingCount);

            if (existingCount >= count) {
                throw new IAMException(IAMException.IAMErrorCode.TFA103);
            }
            AccountsProto.Account.User.AppPassword[] passwords = Accounts.getAppPasswordURI(zaid, zuid).GETS();
            String password = MailUtil.Generator.AppPassword.generate();
            // When other passwords exist, whitespace is stripped from the generated one. A label
            // already in use throws TFA101, and a password matching a stored hash is regenerated.
            // More than APP_PASSWORD_GENERATE_COUNT rounds throws TFA107.
            if (passwords != null && passwords.length > 0) {
                password = password.replaceAll("\\s", "");
                boolean isPasswordRepeated = false;
                int generateCount = 0;
                do {
                    if (isPasswordRepeated) {
                        password = MailUtil.Generator.AppPassword.generate();
                    }
                    for (AccountsProto.Account.User.AppPassword p : passwords) {
                        if (keyLabel.equals(p.getKeyLabel())) {
                            throw new IAMException(IAMException.IAMErrorCode.TFA101);
                        }
                        // bCrypt compares the plain candidate with each stored hash. The inner
                        // loop stops at the first repeat, which forces another round.
                        isPasswordRepeated = CodecUtil.bCrypt(password, p.getPassword());
                        if (isPasswordRepeated) {
                            break;
                        }
                    }
                    generateCount++;
                    if (generateCount > AccountsConfiguration.APP_PASSWORD_GENERATE_COUNT.toIntValue()) {
                        throw new IAMException(IAMException.IAMErrorCode.TFA107);
                    }
                } while (isPasswordRepeated);
            }

            AccountsProto.Account.User.AppPassword p = AccountsProto.Account.User.AppPassword.newBuilder()
                    .setPassword(password)
                    .setKeyLabel(keyLabel)
                    .setIpAddress(ipaddress)
                    .build();
            RestProtoUtil.POST(Accounts.getAppPasswordURI(zaid, zuid), p);
            // The plain password is returned only here; the store receives it in the POST.
            return password;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception in generateAppPassword:: ", e);
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }
        return null;
    }

    public static List<Map> getAppPasswords(long zuid) throws IAMException {
        // Lists label, id, IP and time of each labelled password. Private IPs are shown as
        // "******", and entries without a label are left out. Null when none is stored.
        String zuidStr = String.valueOf(zuid);
        String zaid = RestProtoUtil.getZAIDFromZUID(zuidStr);
        AccountsProto.Account.User.AppPassword[] passwords = RestProtoUtil.GETS(Accounts.getAppPasswordURI(zaid, zuid));
        if (passwords != null) {
            List<Map> labels = new ArrayList<>();
            for (AccountsProto.Account.User.AppPassword val : passwords) {
                Map map = new HashMap(4);
                if (Util.isValid(val.getKeyLabel())) {
                    map.put("label", val.getKeyLabel());
                    map.put("passwordid", val.getPasswordId());
                    if (IAMUtil.isPrivateIP(val.getIpAddress())) {
                        map.put("generated_ip", "******");
                    } else {
                        map.put("generated_ip", val.getIpAddress());
                    }
                    map.put("generated_time", val.getCreatedTime());
                    labels.add(map);
                }
            }
            return labels;
        }
        return null;
    }

    public static boolean deleteAppPassword(User user, String pwdId) throws IAMException {
        // Needs a user and a valid id; returns whether the delete removed the password.
        if (user != null && Util.isValid(pwdId)) {
            return RestProtoUtil.DELETE(Accounts.getAppPasswordURI(user.getZaid(), user.getZUID(), pwdId));
        }
        return false;
    }

    //SecretKeys

    public static String generateSecretKey(HttpServletRequest request, User user,AccountsInternalConst.TotpType keyType) throws Exception {
        // Makes a random secret, encrypts it with the named key, and stores it unverified and
        // non-primary through the overload below.
        String secretKey= MailUtil.Generator.SecretKey.generate();
        String encryptedSecretKey= com.zoho.accounts.internal.util.CryptoUtil.EAREncrypt("recovery_secret", secretKey, false);

        return generateSecretKey(request, user, encryptedSecretKey,  false, false,keyType);

    }

    public static String generateSecretKey(HttpServletRequest request, User user, String encryptedSecretKey, boolean isVerified, boolean isPrimary,AccountsInternalConst.TotpType keyType) throws Exception {

        if (user != null) {
            // TOTP settings (HMAC algorithm, period and digits) come from configuration and are
            // stored with the key. The label is "<configured label>:<primary email>".
            String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
            int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
            int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();

            String keyLabel = AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue() + ":" + user.getPrimaryEmail();
            String smartPhone= Util.getI18NMsg(request, "IAM.TFA.SMART_PHONE");
            AccountsProto.Account.User.UserSecretKey usk = AccountsProto.Account.User.UserSecretKey.newBuilder()
                    .setKeyLabel(keyLabel)
                    .setSecretKey(encryptedSecretKey)
                    .setType(smartPhone)
                    .setTimePeriod(timePeriod)
                    .setHmacAlgorithm(hMacAlgo)
                    .setCodeSize(codeSize)
                    .setIsVerified(isVerified)
                    .setIsPrimary(isPrimary)
                    .setKeyType(keyType.getIntValue())
                    .build();
            String token = RestProtoUtil.POST(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID()), usk).getResourceInstance();
            JSONObject result = new JSONObject();
            // The stored key is decrypted again so the caller receives the plain secret as
            // "secretkey" with the new key's "token".
            String secretKey = com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("recovery_secret", encryptedSecretKey, false);

            result.put("secretkey", secretKey);
            result.put("token", token);
            return result.toString();
        }
        return null;
    }

    public static boolean hasVerifiedSecretKey(User user,AccountsInternalConst.TotpType keyType) {
        // True when a primary, verified key of the given type exists. Lookup errors are logged and
        // give false.
        try {
            if(user == null) {
                return false;
            }
            AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(user.getZaid(), user.getZuid())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY, true)
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true))
                    	.and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue()))
                    		).build());
            return usk != null;
        }
        catch(ResourceException ex) {
            LOGGER.log(Level.WARNING, "Exception in hasValidSecretKey:: ", ex);
            return false;
        }
    }

    public static boolean deleteUserSecretKey(User user) throws IAMException {
        // Deletes every secret key of the user, of any type.
        return RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID()));
    }

    //Preference

    public static boolean changeTFAPreference(long ZUID,int user_tfa_status,int tfa_pref_option) throws IAMException{
        // Writes the TFA status and preferred option together. False when the user has no account.
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ZUID));
        if(zaid == null) {
            return false;
        }
        AccountsProto.Account.User.Preference.Builder userpref = AccountsProto.Account.User.Preference.newBuilder().setUserTfaStatus(user_tfa_status);
        userpref.setTfaPrefOption(tfa_pref_option);
        RestProtoUtil.POSTonPUT(com.zoho.accounts.Accounts.getPreferenceURI(zaid, ZUID), userpref.build());
        return true;
    }


    //TOTP setup: a new totp key is pending (not verified) until a code of it is verified, then
    //it replaces the user's primary totp key.

    /**
     * Starts a totp setup: drops the user's pending totp keys, makes a new one and writes it as
     * JSON ("secretkey", "token") with its QR code ("qrcode", base64 PNG).
     */
    public static void generateQRBarCode(HttpServletRequest request, HttpServletResponse response, User user) throws Exception {
        // Unverified totp keys from earlier unfinished setups are removed first, so
        // verifyTOTPSetup finds the key created here.
        RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, false)
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())))
                .build());
        // The QR code encodes the plain secret that generateSecretKey returned.
        JSONObject result = new JSONObject(generateSecretKey(request, user, AccountsInternalConst.TotpType.totp));
        result.put("qrcode", generateTOTPQR(user, result.getString("secretkey")));
        response.getWriter().print(result);
    }

    /**
     * Verifies a code of the user's pending totp key and marks the key verified.
     */
    public static boolean verifyTOTPSetup(HttpServletRequest request, User user, String code) throws IAMException {
        AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, false)
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())))
                .build());
        // A missing pending key fails here, because verifyTOTP treats null as an invalid code.
        if (!verifyTOTP(usk, code)) {
            return false;
        }
        RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsVerified(true).build());
        return true;
    }

    private static AccountsProto.Account.User.UserSecretKey getVerifiedSetupSecretKey(User user) throws IAMException {
        // Finds a verified but not yet primary totp key: the state that verifyTOTPSetup leaves
        // before setPrimaryAndDeleteOldSecretKey runs.
        return RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_VERIFIED, true)
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY, false))
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())))
                .build());
    }

    /**
     * Whether the user has a verified totp key: one just set up, or the primary one.
     */
    public static boolean isSecketKeyVerified(HttpServletRequest request, User user) throws IAMException {
        return getVerifiedSetupSecretKey(user) != null || hasVerifiedSecretKey(user, AccountsInternalConst.TotpType.totp);
    }

    /**
     * Makes the totp key just set up the user's primary one and deletes the user's other totp
     * keys. Nothing changes when no set up key is verified.
     */
    public static void setPrimaryAndDeleteOldSecretKey(HttpServletRequest request, HttpServletResponse response, User user) throws IAMException {
        AccountsProto.Account.User.UserSecretKey usk = getVerifiedSetupSecretKey(user);
        if (usk == null) {
            return;
        }
        // Other totp keys, the old primary among them, are deleted before the new key is made
        // primary.
        RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                .getQueryString()
                .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.TOKEN_ID, Criteria.Comparator.NOT_EQUALS, usk.getTokenId())
                        .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, AccountsInternalConst.TotpType.totp.getIntValue())))
                .build());
        RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsPrimary(true).build());
    }

    //QRCode
    public static String generateTOTPQR(User user,String secretKey) throws Exception {
        String str = "otpauth://totp/%s?secret=%s&period=%s&digits=%s&algorithm=%s&issuer=%s";
        String hMacAlgo = (String) AccountsConfiguration.TFA_TOTP_HMACALGO.getValue();
        int timePeriod = AccountsConfiguration.TFA_TOTP_TIME_PERIOD.toIntValue();
        int codeSize = AccountsConfiguration.TFA_TOTP_CODE_SIZE.toIntValue();


        String keyLabel = AccountsConfiguration.TFA_GAUTH_SECRETKEY_LABEL.getValue() + ":" + user.getPrimaryEmail();
        String code=String.format(str, keyLabel, secretKey, timePeriod, codeSize, hMacAlgo, keyLabel.split(":")[0]);
        final int h=115,w=115;
        Writer writer = new QRCodeWriter();
        BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
        BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(bufferedImage, "png", baos);
        baos.flush();
        byte[] imageInByteArray = baos.toByteArray();
        baos.close();
        String b64 = DatatypeConverter.printBase64Binary(imageInByteArray);
        return b64;
    }

    public static void generateQrForCode(HttpServletResponse response,String code) throws IAMException{
        try {
            // Writes a 200 by 200 PNG QR code straight to the response. Failures other than
            // IAMException are logged and rethrown as Z101.
            final int h = 200, w = 200;
            Writer writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
            BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);

            ImageIO.write(bufferedImage, "PNG", response.getOutputStream());
        }
        catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }   
            LOGGER.log(Level.WARNING, "Exception in generating barcode :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static BufferedImage getQrForCode(String code) throws IAMException{
        try {
            // Same 200 by 200 encoding, returned as an image for the caller to write.
            final int h = 200, w = 200;
            Writer writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, w, h);
            BufferedImage bufferedImage = MatrixToImageWriter.toBufferedImage(matrix);
            return bufferedImage ;
        }
        catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }   
            LOGGER.log(Level.WARNING, "Exception in generating barcode :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }


    //VerifyTOTPCode

    public static boolean verifyTOTPCode(HttpServletRequest request, User user, String code, String ticket) throws IAMException {
        try {
            AccountsProto.Account.User.UserSecretKey usk = null;
            // The ticket is the encrypted token id of a oneauth key; it is decrypted and the key
            // is looked up by it.
            ticket = ticket!=null?com.zoho.accounts.internal.util.CryptoUtil.EARDecryptWithBackwardCompatibility("iamsecret", ticket, false):null;
            if (ticket != null && user != null) {
                usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), ticket)
                        .getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.TotpType.oneauth.getIntValue()))
                        .build());
            }
            // On a valid code the key is marked verified, every other oneauth key is deleted, and
            // then the key is made primary. Failures other than IAMException become Z101.
            if(usk != null && ProtoUtil.validateTOTPCode(usk, code)) {
                RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsVerified(true).build());
                RestProtoUtil.DELETE(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                        .getQueryString()
                        .setCriteria(
                            new Criteria(Accounts.RESOURCE.USERSECRETKEY.TOKEN_ID, Criteria.Comparator.NOT_EQUALS, ticket)
                                    .and(new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, Criteria.Comparator.EQUALS, AccountsInternalConst.TotpType.oneauth.getIntValue()))
                        ).build());
                RestProtoUtil.PUT(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID(), usk.getTokenId()), AccountsProto.Account.User.UserSecretKey.newBuilder().setIsPrimary(true).build());
                return true;
            }
            return false;
        } catch (Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating Setup:: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static boolean verifyTOTP(User user, String code,AccountsInternalConst.TotpType keyType) throws IAMException {
        try {
            // Checks the code against the user's primary key of the given type.
            AccountsProto.Account.User.UserSecretKey usk = RestProtoUtil.GET(Accounts.getUserSecretKeyURI(RestProtoUtil.getZAID(user), user.getZUID())
                    .getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.USERSECRETKEY.IS_PRIMARY, true).and(
                    		new Criteria(Accounts.RESOURCE.USERSECRETKEY.KEY_TYPE, keyType.getIntValue())
                    		)
                            ).build());
            return verifyTOTP(usk, code);
        }
        catch(Exception ex) {
            if(ex instanceof IAMException) {
                throw (IAMException)ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }
    }

    public static boolean verifyTOTP(AccountsProto.Account.User.UserSecretKey usk, String code) throws IAMException{
        try{
            // A null key, or a code that ProtoUtil rejects, gives false.
            if(usk == null || !ProtoUtil.validateTOTPCode(usk, code)) {
                return false;
            }
            return true;
        }
        catch(Exception ex){
            if (ex instanceof IAMException) {
                throw (IAMException) ex;
            }
            LOGGER.log(Level.WARNING, "Exception in totp code validating :: ", ex);
            throw new IAMException(IAMException.IAMErrorCode.Z101);
        }        
    }

    public static Long getZIDForUniqueToken(String uniqueToken)  {
        try {
            // Returns the token's zuid, or null when the token is unknown or the lookup fails.
            AgentResourceProto.ZAID.ZUID.OrgUPAuthToken at = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", uniqueToken));
            if (at == null) {
                return null;
            } else {
                // the token is single-use, so it is removed once read
                RestProtoUtil.DELETE(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", uniqueToken));
                return Long.parseLong(at.getZuid());
            }
        } catch (IAMException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            return null;
        }
    }

    
    //ISC
    public static Map<Integer, ISCScope> getIDToISCScopeCache() throws IAMException {
        // Builds the caches on first use; the result stays null when no app had scopes.
        if(iscScopeIDToScopeCache == null) {
            initISCScopeCache();
        }
        return iscScopeIDToScopeCache;
    }

    public static ISCScope getISCScope(int serviceID, String iscScopeName, boolean internal) throws IAMException {    
        // The boolean becomes 0 or 1, the internal part of the cache key.
        return getISCScope(serviceID, iscScopeName, ProtoConverterUtil.booleanToInt(internal));
    }


    public static ISCScope getISCScope(int serviceID, String iscScopeName, int internal) throws IAMException{
        // Builds the caches on first use before the keyed lookup.
        if(iscServiceScopeToScopeCache == null) {
            initISCScopeCache();
        }
        // cache is keyed by "<serviceID>_<internal>"
        Map<String, ISCScope> serviceScopeCache = iscServiceScopeToScopeCache.get(serviceID+"_"+internal);
        if(serviceScopeCache != null) {
            return serviceScopeCache.get(iscScopeName);
        }
        return null;
    }

    //Response
    
    public static void sendSuccessResponse(HttpServletResponse response) {
        // Replies {"result":"success"}.
        Map m = new HashMap<>();
        m.put("result", "success");
        sendResult(m, response);
    }

    public static void sendError(Throwable t, HttpServletResponse response) {
        // A null throwable reports "unknown"; otherwise its message is the cause, even when that
        // message is null.
        LOGGER.log(Level.WARNING,null, t);
        String cause = t == null ? "unknown" : t.getMessage();
        sendError(cause, response);
    }

    public static void sendError(String cause, HttpServletResponse response) {
        // Replies with result "failure" and the given cause.
        Map m = new HashMap<>();
        m.put("result", "failure");
        m.put("cause", cause);
        sendResult(m, response);
    }

    public static void sendResult(Map m, HttpServletResponse response) {
        // Writes the map as one JSON line; write errors are logged and swallowed.
        try {
            response.getWriter().println(new JSONObject(m).toString());
            response.setContentType("application/json");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING,null, e);
        }
    }

    public static void updateInvokerCredential(Ticket ticket, IAMUtil.TokenType tokenType) {
        // Sets the thread's token type, user and ticket from the ticket, in that order.
        IAMUtil.setCurrentTokenType(tokenType);
        IAMUtil.setCurrentUser(ticket);
        IAMUtil.setCurrentTicket(ticket.getTicket());
    }

    public static ISCScope getISCScope(int scopeId) throws IAMException {
        // Builds the caches on first use. -1 means no scope and gives null.
        if (iscScopeIDToScopeCache == null) {
            initISCScopeCache();
        }
        if (scopeId != -1 && iscScopeIDToScopeCache != null) {
            return getIDToISCScopeCache().get(scopeId);
        }
        return null;
    }

    public static boolean deleteOpenIDMapping(String emailID, int idp, User user) {
        try {
            // Deletes the open ids of the user matching both the IDP code and the email. Failures
            // are logged and give false.
            return Accounts.getOpenIdURI(user.getZaid(), user.getZUID()).getQueryString()
                    .setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP, Integer.valueOf(idp))
                            .and(Accounts.RESOURCE.OPENID.EMAIL_ID, emailID)).build().DELETE();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    public static void addZohoEmailID(User user, String username) throws IAMException {
        try {
            // Refuses a user that already has a mail-id screen name, with U105. The new screen
            // name becomes the login name only when the user has none yet. A missing instance in
            // the returned URI gives Z101.
            AccountsProto.Account.User user1 = (AccountsProto.Account.User) Accounts.getUserURI(user.getZaid(), user.getZUID()).addSubResource(Accounts.RESOURCE.SCREENNAME.table()).GET();
            if (user1 == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            List<AccountsProto.Account.User.ScreenName> screenNameList = user1.getScreenNameList();
            boolean hasLoginName = false;
            for (AccountsProto.Account.User.ScreenName screenName : screenNameList) {
                if (screenName.getIsZohoEmailId()) {
                    throw new IAMException(IAMException.IAMErrorCode.U105);
                }
                if (screenName.getIsLoginName()) {
                    hasLoginName = true;
                }
            }
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsZohoEmailId(true).setIsLoginName(!hasLoginName).setScreenName(username).build();
            Accounts.ScreenNameURI uri = Accounts.getScreenNameURI(user.getZaid(), user.getZUID()).POST(sn);
            if (uri.getResourceInstance() == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z101);
            }
        } catch (ResourceException re) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, re);
        }
    }

    public static void updateMFAAudit(HttpServletRequest request, User user, int operation, String status, String error, String deviceName, String deviceToken, String tempTicket, String location) {

        try {
            // The steps of one MFA flow share an audit id. A temp ticket of "0" gets a fresh id.
            // Otherwise the id is cached against the temp ticket for 300,000 ms (5 minutes), so
            // later steps in that window reuse it. Without the cache every call gets a new id.
            String audit_id = "0".equals(tempTicket) ? String.valueOf(UniqueIDGenerator.getNextLongID()) : null;
            if (audit_id == null && BeanProxy.isCacheEnabled()) {
                audit_id = MemCacheUtil.get(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMfaAuditId(tempTicket));
                if (audit_id == null || MemCacheUtil.isNullValue(audit_id)) {
                    audit_id = String.valueOf(UniqueIDGenerator.getNextLongID());
                    MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getMfaAuditId(tempTicket), audit_id, 300000L);
                }
            }
            if (audit_id == null) {
                audit_id = String.valueOf(UniqueIDGenerator.getNextLongID());
            }
            MFAAuditUpdater.enqueueMFA(request, user, audit_id, operation, deviceName, deviceToken, location, status, error);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding initialize in MFA audit ::", ex);
        }
    }

    public static boolean changeUserEmailStatus(String emailId, int status) throws IAMException {
        UserEmail ue = Util.USERAPI.getEmail(emailId);
        if (ue == null) {
            return false;
        }
        Boolean isLoginName = null;
        Boolean isPrimary = null;
        Boolean isVerified = null;

        // Status codes: 0 sets login name; 1 primary and verified; 2 verified but not primary; 3
        // primary and unverified; 4 neither; 5 and 99 clear login name. Any other code changes
        // nothing but still notifies and returns true.
        switch (status) {
            case 0:		//Make as LoginName
            {
                isLoginName = true;
                break;
            }
            case 1:		//Make Default
            {
                isPrimary = true;
                isVerified = true;
                break;
            }
            case 2:		//Remove from Default
            {
                isPrimary = false;
                isVerified = true;
                break;
            }
            case 3:
            {
                isPrimary = true;
                isVerified = false;
                break;
            }
            case 4:
            {
                isPrimary = false;
                isVerified = false;
                break;
            }
            case 5:		//remove as Loginname
            case 99:
            {
                isLoginName = false;
                break;
            }
        }
        String zaid = RestProtoUtil.getZAIDFromZUID(String.valueOf(ue.getZUID()));
        if (isPrimary != null && isVerified != null) {
            AccountsProto.Account.User.UserEmail email = AccountsProto.Account.User.UserEmail.newBuilder().setIsPrimary(isPrimary).setIsVerified(isVerified).build();
            RestProtoUtil.PUT(Accounts.getUserEmailURI(zaid, ue.getZUID(), emailId), email);
        }
        if (isLoginName != null) {
            AccountsProto.Account.User.ScreenName sn = AccountsProto.Account.User.ScreenName.newBuilder().setIsLoginName(isLoginName).build();
            // The email doubles as the screen name key here.
            RestProtoUtil.PUT(Accounts.getScreenNameURI(zaid, ue.getZUID(), emailId), sn);
        }
        try {
            // Notification failures are logged at FINE and do not change the result.
            AccountsSetup.getInstance().notifyLanguageChange(ue.getZUID() + "", "");
            RedisMessageInterface.notifyUserTicketClear(String.valueOf(ue.getZUID()));
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, null, ex);
        }
        return true;
    }


    public static boolean deleteUserEmail(long ZUID, String emailId) throws IAMException {
        // Open ids linked to the email are removed before the email itself. False when the user or
        // email is unknown.
        User u = Util.USERAPI.getUser(ZUID);
        if (u != null && u.getEmail(emailId) != null) {
            deleteOpenIdEmail(ZUID, emailId);
            Accounts.UserEmailURI emailuri = Accounts.getUserEmailURI(u.getZaid(), ZUID, emailId);
            boolean result = RestProtoUtil.DELETE(emailuri);
            return result;
        }
        return false;
    }

    public static void notifyEmailChange(String emailId) throws IAMException {
        // Queues a user-db UPDATE carrying the user's unchanged login name and the email. An
        // unknown email queues nothing.
        User user = Util.USERAPI.getUser(emailId);
        if (user != null) {
            String loginName = user.getLoginName();
            StringBuilder invokeURL = new StringBuilder("&userdb=UPDATE")
                    .append("&LOGIN_NAME=").append(Util.encode(loginName))
                    .append("&NEW_LOGIN_NAME=").append(Util.encode(loginName))
                    .append("&EMAIL_ID=").append(Util.encode(emailId));
            UserUpdateDispatcher.enQ(user.getZaid(), user.getZUID(), invokeURL.toString(), null, null);
        }
    }
    
    public static boolean isAPIAllowedForCurrentUserRole(User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed) throws IAMException{
        // The current user is read from the thread.
        User currentUser = IAMUtil.getCurrentUser();
        return isAPIAllowedForCurrentUserRole(currentUser, apiUser, checkSelfRole , isParentAdminAllowed);
    }
    
    public static boolean isAPIAllowedForCurrentUserRole(User currentUser , User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed) throws IAMException{
        // Delegates with the default IAM roles.
        return isAPIAllowedForCurrentUserRole(currentUser, apiUser, checkSelfRole , isParentAdminAllowed, null);
    }

    public static boolean isAPIAllowedForCurrentUserRole(User currentUser , User apiUser , boolean checkSelfRole , boolean isParentAdminAllowed , String[] roles) throws IAMException{
        // Client-portal users on a client server pass at once. Otherwise the checks run in order:
        // the "ignore_api_acl" thread flag passes everything, and a null apiUser throws U101.
        // Without a current user the answer is false.
        if(!(ClientPortalUtil.isClientServer() || ClientPortalUtil.isSharedClientServer()) || !(apiUser.isClientPortalUser())) {
            if ( "true".equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl")) ) {
                return true;
            }
            if( apiUser == null ) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            boolean isCurrentUserAllowed = false;
            if ( currentUser != null ) {
                // For org users: a super admin of the same org passes, and so does an admin of it
                // acting on anyone but the org contact. With isParentAdminAllowed, a partner admin
                // of the parent account passes too.
                if ( apiUser.isOrgUser() ) {
                    if ( currentUser.getZOID() == apiUser.getZOID() ) {
                        if ( currentUser.isOrgSuperAdmin() ){
                            isCurrentUserAllowed=true;
                        }else if( currentUser.isOrgAdmin() ) {
                            Org apiUserOrg = Util.ORGAPI.getOrg(apiUser.getZOID());
                            if(apiUser.getZUID() != apiUserOrg.getOrgContact()) {//allowed if not accessing org contact
                                isCurrentUserAllowed = true;
                            }
                        }
                    }

                    if(!isCurrentUserAllowed && isParentAdminAllowed) {
                        Org apiUserOrg = Util.ORGAPI.getOrg(apiUser.getZOID());
                        if(apiUserOrg.getParentZAID() == currentUser.getZOID() && currentUser.isPartnerAdmin()){
                            isCurrentUserAllowed=true;
                        }
                    }
                }

                // A group passes when the current user is a member of its service org; a
                // thread-local "org_type" overrides the type found by account id.
                if(!isCurrentUserAllowed && apiUser.isGroup()){
                    AccountsConstants.OrgType sot = AccountsInternalConst.OrgTypeDetail.getServiceOrgTypeByZAID(apiUser.getZaid());
                    if(sot != null){
                        Object object = ThreadLocalObjects.getThreadLocal("org_type");
                        int orgType = object != null ? (int)object : sot.getType();
                        isCurrentUserAllowed = Util.serviceOrgAPI.isMember(orgType, apiUser.getZUID(), currentUser.getZUID());
                    }
                }
                if(!isCurrentUserAllowed && checkSelfRole){
                    isCurrentUserAllowed = currentUser.getZUID() == apiUser.getZUID();
                }
                // When admin rules allowed access and checkSelfRole is false, a current user whose
                // role number is lower than the api user's is denied; for example 1 against 2.
                if(isCurrentUserAllowed && !checkSelfRole ){
                    if( currentUser.getUserRole() < apiUser.getUserRole()){
                        isCurrentUserAllowed = false;
                    }
                }
                if(!isCurrentUserAllowed){
                    if(roles == null ){
                        // Finally, membership in any of the IAM roles grants access.
                        roles = new String[] { "IAMAdmininistrator", "IAMSupportAdmin" };
                    }
                    isCurrentUserAllowed = Util.isUserinIAMRole(currentUser, roles );
                }
            }
            return isCurrentUserAllowed;
        } else {
            return true;
        }
    }

    public static boolean isAPIAllowedForCurrentUserRole(User currentUser, long zoid, boolean isParentAdminAllowed, String[] roles) throws IAMException {
        // The thread flag passes everything. Otherwise an org admin of that org, or a partner
        // admin of its parent when allowed, passes. Failing those, the IAM administrator role is
        // required by default.
        if (Boolean.TRUE.toString().equals(ThreadLocalObjects.getThreadLocal("ignore_api_acl"))) {
            return true;
        }
        boolean result = checkOrgAdminPermision(currentUser, zoid, isParentAdminAllowed);
        if (!result) {
            if (roles == null) {
                roles = new String[] { "IAMAdmininistrator" };
            }
            result = Util.isUserinIAMRole(currentUser, roles);
        }
        return result;
    }

    /**
     * A request that passed the access check through the given operation of the caller's app
     * role is allowed; any other falls back to the user-based check.
     */
    public static boolean isAPIAllowedForCurrentUserRole(User apiUser, boolean checkSelfRole, boolean isParentAdminAllowed, AccountsConstants.AppRoleOperation operation) throws IAMException {
        return (operation != null && operation.isValidatedForCurrentRequest()) || isAPIAllowedForCurrentUserRole(apiUser, checkSelfRole, isParentAdminAllowed);
    }

    /**
     * As the org-based check, which also passes a request validated through the given operation
     * of the caller's app role.
     */
    public static boolean isAPIAllowedForCurrentUserRole(User currentUser, String zoid, boolean isParentAdminAllowed, String[] roles, AccountsConstants.AppRoleOperation operation) throws IAMException {
        return (operation != null && operation.isValidatedForCurrentRequest()) || isAPIAllowedForCurrentUserRole(currentUser, IAMUtil.getLong(zoid), isParentAdminAllowed, roles);
    }

    /**
     * Deletes the user's temporary tokens, so no pending step of a closed session can be resumed.
     */
    public static void clearUserTempSessionTokens(User user) throws IAMException {
        if (user != null) {
            // The URI has no token-type filter, so every auth token under the user is addressed.
            RestProtoUtil.DELETE(Accounts.getAuthTokenURI(user.getZaid(), user.getZuid()));
        }
    }

    private static boolean checkOrgAdminPermision(User currentUser, long zoid, boolean isParentAdminAllowed) throws IAMException {
        // A zoid of -1 never passes.
        boolean result = false;
        if (zoid != -1) {
            result = currentUser != null && currentUser.isOrgAdmin() && currentUser.getZOID() == zoid;
            if (isParentAdminAllowed && !result) {
                Org apiOrg = Util.ORGAPI.getOrg(zoid);
                result = currentUser != null && currentUser.isPartnerAdmin() && apiOrg.getParentZAID() == currentUser.getZOID();
            }
        }
        return result;
    }

    public static boolean isNeededAPIAccessUserRoleValidation() {
        // The list has a default service name; "all" disables the check everywhere. A request
        // without a service name is treated as the server app. The match is a substring test on
        // the lowercased list.
        String servicesStr = AccountsConfiguration.getConfiguration("apiaccess.userrolecheck.disabled.services", "VirtualOffice").toLowerCase();
        String currentService = InvokerUtil.getRequestServiceName() != null ? InvokerUtil.getRequestServiceName() : "AaaServer";
        return !("all".equals(servicesStr) || servicesStr.contains(currentService.toLowerCase()));
    }

    public static boolean addMemberInAppAccount(String zaid, String zaaid, long zuid, int role, boolean updateUserRole,String accountMemberDefaultZarid , boolean isMigrateToOrg , int orgType) throws IAMException {
        // Adds the user to the app account with a role mapped from role: 2 is SuperAdmin, 1 Admin,
        // anything else User, unless a default role name is given. False when zaid is null or the
        // app account is unknown.
        if(zaid != null) {
            AccountsProto.Account.AppAccount aa = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid));
            if (aa == null) {
                return false;
            }
            User user = Util.USERAPI.getUser(zuid);
            if(user == null) {
                throw new IAMException(IAMException.IAMErrorCode.U101);
            }
            long zoid = Long.parseLong(zaid);
            // A personal user is moved into the org only when isMigrateToOrg is set, otherwise
            // SORG113 is thrown. A user of another org gets SORG114.
            if( !user.isOrgUser() ) {
                if(!isMigrateToOrg) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG113);
                }
                // The org user role passed on: 2 is lowered to 1 and other values are kept, or 0
                // when updateUserRole is false.
                Util.USERAPI.assignUserToOrg(zuid, zoid, updateUserRole ? (role == 2 ? 1 : role) : 0, false, true);
            }else if(user.getZOID() != zoid){
                throw new IAMException(IAMException.IAMErrorCode.SORG114);
            }

            String zarid;
            String roleName = accountMemberDefaultZarid;
            if (roleName == null) {//when roleName is not null, directly use the default role
                if (role == 2){
                    roleName = "SuperAdmin";
                }else if(role == 1){
                    roleName = "Admin";
                }else{
                    roleName = "User";
                }
            }
            try {
                zarid = ProtoUtil.getZarid(aa.getAppName(), roleName);
            }
            catch (Exception e){
                LOGGER.log(Level.SEVERE,"@@@@SOIDTOORGMIGRATION:: Exception at getting the ZARID", e);
                throw new IAMException(IAMException.IAMErrorCode.Z101, "Exception at getting ZARID for "+aa.getAppName());
            }

            // A role name with no zarid for the app throws Z101, as does a failed lookup.
            if( zarid == null ) {
                LOGGER.log(Level.SEVERE,"@@@@SOIDTOORGMIGRATION:: Member ZARID not exists for this service :: {0}, Role : {1}", new Object[] {aa.getAppName(), roleName});
                throw new IAMException(IAMException.IAMErrorCode.Z101 , "Member ZARID not exists for "+aa.getAppName() + ", Role : "+roleName);
            }

            AccountsProto.Account.AppAccount.AppAccountService.AccountMember am = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder()
                    .setZid(String.valueOf(zuid)).setZidType("user")
                    .addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid)).build();

            // In migration an existing member gets the role added; otherwise the member is posted
            // with "ignore.rac".
            if (isMigrateToOrg){
                if (RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType(), am.getZid())) != null){
                    RestProtoUtil.POSTonPUT(Accounts.getAccountMemberRoleURI(zaid, zaaid, aa.getServiceType(), am.getZid(), zarid), AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
                }else {
                    RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType(), am.getZid()).addAttribute("ignore.rac","true"),am);
                }
            }else{
                RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, aa.getServiceType()), am);
            }

            return true;
        }
        return false;

    }
    public static boolean isEmailHostedInMail(String email){
        // The result is cached on the request thread under "thread_local_hosted_<email>". The
        // method returns false unless the feature flag and the API URL are configured and the
        // email has a user. The email's domain must be verified and belong to the user's org.
        if(!Util.isValid(email)) {
            return false;
        }
        String emailHostedKey = getEmailHostedKeyForThreadLocalCache(email);
        boolean result=false;
        try{
            User user = Util.USERAPI.getUser(email);
            String zuid = user!=null ? user.getZUID() + "" : "";
            // A "false" flag for the user skips the remote call, but only after the per-thread
            // cached answer is checked.
            String canCheckHostedEmailAPI = (String) ThreadLocalObjects.getThreadLocal("checkmailbox_" + zuid);
            String emailExistUrl = AccountsConfiguration.getConfigurationValue("apiurl.hostedemail.availability.check");
            if(!"true".equals(AccountsConfiguration.getConfiguration("enable.hostedemail.availability.check","false")) || emailExistUrl == null || user == null){
                return false;
            }
            String threadLocalEmailHostedCache = (String)ThreadLocalObjects.getThreadLocal(emailHostedKey);
            if(threadLocalEmailHostedCache != null){
                return Boolean.valueOf(threadLocalEmailHostedCache);
            }
            if("false".equalsIgnoreCase(canCheckHostedEmailAPI)){
                return false;
            }
            
            LOGGER.log(Level.FINE,"@@@@ Hosted Email check with Mail Api started Email : {0}  @@@@", email);

            String orgDomainStr = email.split("@")[1];
            OrgDomain orgDomain = user.isOrgUser() ? Util.ORGAPI.getOrgDomain(orgDomainStr) : null;
            boolean isVerifiedDomain = (orgDomain != null && orgDomain.isVerified() && (orgDomain.getZOID() == user.getZOID()));
            if(!isVerifiedDomain){
                return false;
            }
            String ticket = IAMUtil.getCurrentTicket();
            // Without a current ticket the domain-level check replaces the per-address API call.
            if(ticket==null){
                return Util.isDomainHostedWithMail(orgDomainStr);
            }
            String params = "email="+Util.encode(email)+"&mode=isemailidexist";
            String iscSignature = SecurityUtil.sign();
            Map<String, String> headers = new HashMap<>();
            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
            if(Util.isParamIscSignatureEnabled()) {
                params +="&iscsignature="+iscSignature;
            }

            // The remote call is signed in a header, and also in a parameter when enabled, and
            // allows 5,000 ms.
            int timeout = 5*1000;
            String apiRespStr = CSUtil.connectAndPost(emailExistUrl, timeout, params, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), headers, null);

            if(apiRespStr==null){
                return true;
            }

            JSONArray jsonArr = Util.isValid(apiRespStr) ? new JSONArray(apiRespStr) : null;
            // The second array element's "st" decides: "false" means not hosted, any other value
            // hosted. An array shorter than two leaves the result false.
            if(jsonArr!=null && jsonArr.length()>1){
                JSONObject jsonObj = jsonArr.getJSONObject(1);
                String status = jsonObj.optString("st");
                if("false".equalsIgnoreCase(status.trim())){
                    result=false;
                }else{
                LOGGER.log(Level.INFO,"@@@@ Hosted Email check with Mail Api Email : {0} , status : {1}  @@@@ ", new Object[]{email, status.trim()});
                result=true;
                }
            }
            LOGGER.log(Level.INFO,"@@@@ Hosted Email check with Mail Api finished Email : {0}  @@@@ ", email);
        }catch(Exception ex){
            // Errors fall back to the domain-level check.
            LOGGER.log(Level.WARNING, "", ex);
            try{
                String orgDomainStr = email.split("@")[1];
                result= Util.isDomainHostedWithMail(orgDomainStr);
            }catch(Exception ex1){
            LOGGER.log(Level.WARNING, "", ex);
            // if the fallback check fails too, the result defaults to true
                result=true;
            }
        }
        ThreadLocalObjects.addToThreadLocal(emailHostedKey,result?"TRUE":"FALSE");
        return result;
    }
    
    public static OrgUPAuthToken addOrgUPAuthToken(String userName, String password, String ipAddress, int validityDays) throws IAMException {
        // Authenticates against the server app first; a user with no org gives O101.
        User user = Util.AUTHAPI.authenticateV1(userName, password, "AaaServer", ipAddress, null, false);
        Org org = Util.ORGAPI.getOrg(user.getZOID());
        if(org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        return addOrgUPAuthToken(user.getZUID(), org, validityDays);
    }
    
    public static boolean deleteAllOrgUPAuthToken(long ZOID) throws IAMException{
        // Deletes every org user-password auth token of the org.
        AgentResource.OrgUPAuthTokenURI oURI = AgentResource.getOrgUPAuthTokenURI(String.valueOf(ZOID),"_@DOUBLE_SLASH@");
        return RestProtoUtil.DELETE(oURI);
    }

	public static OrgUPAuthToken getOrgUPAuthToken(String authToken) throws IAMException {
        // A null token gives null; otherwise the token is looked up across all orgs and users.
        if (authToken != null) {
            AgentResourceProto.ZAID.ZUID.OrgUPAuthToken o = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",authToken));
            return ProtoToZliteUtil.toOrgUPAuthToken(o);
        }
        return null;
    }

    public static OrgUPAuthToken getOrgUPAuthToken(long ZOID, long zuid, String authToken) throws IAMException {
        // Looks the token up under the given org and user.
        if (authToken != null) {
           String zoidStr = String.valueOf(ZOID);
           String zuidStr = String.valueOf(zuid);
           AgentResourceProto.ZAID.ZUID.OrgUPAuthToken o = RestProtoUtil.GET(AgentResource.getOrgUPAuthTokenURI(zoidStr,zuidStr,authToken));
           return ProtoToZliteUtil.toOrgUPAuthToken(o);
        }
        return null;
    }
    
    public static long getUserIPID(User user) throws IAMException{
        // -1 when the user is null or has no authorized IP.
        if (user != null) {
            AccountsProto.Account.User.UserAuthorizedIp uaip = RestProtoUtil.GET(Accounts.getUserAuthorizedIpURI(user.getZaid(),user.getZUID()));
            return uaip == null ? -1 : uaip.getIpid();
        }
        return -1L;
    }
    
    public static void deleteUserPrecloseNotification(long zuid){
    	
    	// Runs only when "iam.deleteuser.notify.service" is "true". Every used service except the
    	// IAM service itself is called, unless it sets notify.email.change to false. Each call is
    	// a signed DELETE notice with the zuid and current ticket, timed out at 30,000 ms;
    	// failures are logged per service.
    	if("true".equals(AccountsConfiguration.getConfiguration("iam.deleteuser.notify.service", "false"))){
    	
    		String ticket=IAMUtil.getCurrentTicket();
    		Collection<Service>  serviceList= getUserServices(zuid);
    		String invokeURL = "&userdb=DELETE&closedusernotify=true&ZUID="+zuid+"&ticket="+ticket;
    		String iamservice=Util.getIAMServiceName();

            if (serviceList == null) {
                LOGGER.log(Level.WARNING, "@@@IAM_INFO_REMOTE_SERVICE_NOTIFICATION Skipped - No used services found for the user ZUID {0}", zuid);
            } else {
                for (Service service : serviceList) {
                    if((service != null) && !iamservice.equals(service.getServiceName()) && "true".equals(AppConfiguration.getInstance(service.getServiceName()).getValue("notify.email.change","true"))){
                		try{
        		            String url = service.getWebUrl() +  "/internal/iamcontrolurl?iamcontrol=true";
        		            
        		            url+=invokeURL;

                            String iscSignature = SecurityUtil.sign("iam");
                            Map<String, String> headers = new HashMap<>();
                            headers.put("ZS-SystemAuthorization", "SystemAuth " + iscSignature);
                            if(Util.isParamIscSignatureEnabled()){
                                url += "&iscsignature=" + iscSignature;
                            }

                            Properties props = Util.getResponseAsProperties(url, 30000, headers);
                            // The full url carries the ticket and signature, so only the service url is logged
                            if(Boolean.parseBoolean(props.getProperty("RESULT"))){
                                LOGGER.log(Level.FINE, "Remote Service notification successful : {0}",service.getWebUrl());
                            }
                            else{
                                LOGGER.log(Level.WARNING,"Remote Service notification failed : {0}", service.getWebUrl());
                            }
                			 
                		} catch(Exception e){
                		    LOGGER.log(Level.WARNING, null, e);
                		    
                		}
    	            }
                }
            }
    	}

    }
    
    private static String getEmailHostedKeyForThreadLocalCache(String email){
    	return (String)"thread_local_hosted_"+email;
    }

    @Deprecated
    public static JSONArray getAllBDTDomains(final String iamTicket) {
        // Reads the comma-separated domains cached for the ticket. Each is listed with
        // DOMAIN_SCHEME true, followed by any domains configured under "<domain>_sstl7". Null when
        // nothing is cached or on error.
        try {
            if(iamTicket == null) {
                return null;
            }
            JSONArray jsonArr = new JSONArray();
            final String domainStr = (String) MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getIAMTicketBDTDomainsKey(iamTicket));
            if (domainStr == null || MemCacheUtil.isNullValue(domainStr)) {
                return null;
            }
            final String[] domains = domainStr.split(",");
            for (final String domain : domains) {
                if (!"".equals((Object)domain)) {
                    JSONObject json = new JSONObject();
                    json.put("DOMAIN", domain).put("DOMAIN_SCHEME", true);
                    jsonArr.put(json);
                    final String sstL7Domains = AccountsConfiguration.getConfiguration(domain + "_sstl7", null);
                    if (Util.isValid(sstL7Domains)) {
                        for (final String sstL7Domain : sstL7Domains.split(",")) {
                            json = new JSONObject();
                            json.put("DOMAIN", sstL7Domain.trim()).put("DOMAIN_SCHEME", true);
                            jsonArr.put(json);
                        }
                    }
                }
            }
            return (jsonArr.length() > 0) ? jsonArr : null;
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
            return null;
        }
    }

    @Deprecated
    public static void removeBDTDomainFromCache(final String iamTicket) {
        try {
            // Clears the ticket's cached domain list; errors are logged.
            if (iamTicket != null) {
                MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getIAMTicketBDTDomainsKey(iamTicket));
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    public static boolean isPasswordPolicyMatches(final String zuid, final String password) throws IAMException{
        // Uses the first policy of the user's auth domains in order. With none, the no-policy
        // rules apply.
        ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> pps = CSPersistenceAPIImpl.getAllPasswordPoliciesInOrder(RestProtoUtil.getZAIDFromZUID(zuid), zuid);
        AccountsProto.Account.AuthDomain.PasswordPolicy pp = null;
        if(pps!=null && pps.size()>0){
            pp = pps.get(0);
        }
        return CSPersistenceAPIImpl.isPasswordPolicyMatches(pp,password);
    }

    public static boolean isPasswordPolicyMatches(long ZOID, final String password) throws IAMException{
    	// Uses the org's default auth domain policy; an unknown org gives O101.
    	Org org = Util.ORGAPI.getOrg(ZOID);
	    if (org == null) {
	    	throw new IAMException(IAMException.IAMErrorCode.O101);
	    }
    	AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = RestProtoUtil.GET(Accounts.getPasswordPolicyURI(ZOID,AccountsConstants.DEFAULT_AUTH_DOMAIN_NAME));
    	return CSPersistenceAPIImpl.isPasswordPolicyMatches(passwordPolicy, password);
    }
    
    public static boolean isPasswordPolicyMatches(AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy, String password) throws IAMException{
        try {
			
			// A blank password throws U110. Without a policy, default length bounds apply only
			// when the flag is on. With a policy the checks of checkPasswordPolicy run except the
			// email and screen-name test, and mixed case is required only when it is set to
			// exactly 1.
			if (!Util.isValid(password)) {
				throw new IAMException(IAMException.IAMErrorCode.U110);
			}
			if (passwordPolicy == null) {
				if("true".equals(AccountsConfiguration.getConfiguration("enable.defaultpassword.len_validation", "false"))) {
					int userPasswordMinLen = Util.getUserPasswordDefaultMinLength();
					  int userPasswordMaxLen = Util.getUserPasswordDefaultMaxLength();
					  if(password.length()<userPasswordMinLen){
						  throw new IAMException(IAMException.IAMErrorCode.PP101,"Password length should not be less than " + userPasswordMinLen + " character");
					  }
					  else if(password.length()>userPasswordMaxLen){
						  throw new IAMException(IAMException.IAMErrorCode.PP106,"Password length should not be greater than " + userPasswordMaxLen + " character");
					  }
				}
				return true;

			}

			if(passwordPolicy.getMinLen()>password.length()) {
				throw new IAMException(IAMException.IAMErrorCode.PP101);
			}

			if(passwordPolicy.getMaxLen()<password.length()) {
				throw new IAMException(IAMException.IAMErrorCode.PP106);
			}

			if(passwordPolicy.getMinSpecialChars() > 0) {
				int numberOfSpecialChars = password.replaceAll("\\p{Alnum}","").length();
				if(numberOfSpecialChars < passwordPolicy.getMinSpecialChars()) {
					throw new IAMException(IAMException.IAMErrorCode.PP107);
				}
			}

			if(passwordPolicy.getMinNumericChars() > 0) {
				int numberOfNumericChars = password.replaceAll("[^0-9]", "").length();
				if(numberOfNumericChars < passwordPolicy.getMinNumericChars()) {
					throw new IAMException(IAMException.IAMErrorCode.PP108);
				}
			}

			if(passwordPolicy.getMixedCase() == 1) {
				String upperCaseLetters = password.replaceAll("[^A-Z]", "");
				String lowerCaseLetters = password.replaceAll("[^a-z]", "");
				boolean containsMixedCase = upperCaseLetters.length() > 0 && lowerCaseLetters.length() > 0;
				if(!containsMixedCase) {
					throw new IAMException(IAMException.IAMErrorCode.PP109);
				}
			}
			return true;
		}
		catch (IAMException e) {
			// The policy is stored as a request attribute before rethrowing, so the caller can
			// describe the rules.
			IAMUtil.getCurrentRequest().setAttribute("PASSWORD_POLICY_ERROR_MESSSAGE", passwordPolicy);
			throw e;
		}
    }

    
    /**
     * 1,800,000 ms, or 30 minutes, between usage-time writes for one ticket.
     */
    private static int authISCUsageAuditIntervalTimeInMS = 1800000;
    public static void updateISCUserTicketUsageTime(String iscTicket, String serviceName, String iscScope, boolean internal, String accessedIP, long accessedTime, String userAgent) {
        // Records ISC ticket use at most once per interval. The previous time comes from the
        // cache, or from the DB without a cache; with neither it is -1, so the write happens.
        if ("true".equals(AccountsConfiguration.getConfiguration("disable.iscusage.timeupdate", "false"))) {
            return;
        }
        // The configured value names one service whose usage is never recorded; the comparison
        // ignores case.
        if (AccountsConfiguration.getConfiguration("disable.audit.authtoken", "wmsacs").equalsIgnoreCase(serviceName)) { // No i18N
        	return;
        }
        boolean isFineLevelLoggerEnabled = LOGGER.isLoggable(Level.FINE);
        // Only the last characters of the ticket are written to the log
        String maskedIscTicket = (iscTicket != null && iscTicket.length() > 5) ? "***" + iscTicket.substring(iscTicket.length() - 5) : "***";
        try {
        	String sqlQuery = CSUtil.getStatement("iscticket.usagetime.insert.update");
        	if(Util.isValid(sqlQuery)) {
        		long tokenPreviuosAccessedTime = -1;
          		String tokenPreviuosAccessedTimeStr = null;
          		if (BeanProxy.isCacheEnabled()) {
          			tokenPreviuosAccessedTimeStr = (String) MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket));
              		if (tokenPreviuosAccessedTimeStr!= null) {
              			tokenPreviuosAccessedTime = MemCacheUtil.isNullValue(tokenPreviuosAccessedTimeStr) ? -1 : Util.getLong(tokenPreviuosAccessedTimeStr);
              			if (isFineLevelLoggerEnabled) {
              				LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is present in memcache. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
                  					new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
              			}
              			
              		}
              		else {
              			if (isFineLevelLoggerEnabled) {
              				LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is not present in memcache. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
                      				new Object[] {maskedIscTicket, serviceName, iscScope, internal});
              			}
              			
              		}
          		}
          		else {
          			AccountsInternalProto.ISCUserTicketUsage iscTktUsage = AccountsInternal.getISCUserTicketUsageURI(iscTicket).GET();
          			if (iscTktUsage != null) {
          				tokenPreviuosAccessedTime = iscTktUsage.getTokenAccessedTime() > 0 ? iscTktUsage.getTokenAccessedTime() : -1;
          				if (isFineLevelLoggerEnabled) {
          					LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is present in DB. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
                  					new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
              			}
          			}
          			else {
          				if (isFineLevelLoggerEnabled) {
          					LOGGER.log(Level.FINE, "ISCTicketUsage: token last accessed time is not present in DB. "
                  					+ "iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
                      				new Object[] { maskedIscTicket, serviceName, iscScope, internal});
          				}
          			}
          		}
          		
          		// With a previous time of 10:00, a use at 10:20 is 1,200,000 ms later, below
          		// 1,800,000, so nothing is written; a use at 10:31 is written.
          		if ((accessedTime - tokenPreviuosAccessedTime) < authISCUsageAuditIntervalTimeInMS) {
          			if (isFineLevelLoggerEnabled) {
          				LOGGER.log(Level.FINE, "ISCTicketUsage: Not updated. Trying to update last accessed time before the time interval. "
              					+ "ISCTicket is {0}, previousAccessedTime is {1}, currentAccessingTime is {2}",
              					new Object[] { maskedIscTicket, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
          			}
          			return;
          		}
          		int scopeID = ProtoUtil.getScopeID(iscScope,serviceName,internal,-1);

          		AgentResourceProto.ZAID.ZUID.ISCTicket iscObj = RestProtoUtil.GET(AgentResource.getISCTicketURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",iscTicket));
          		long iscTicketCreatedTime = (iscObj != null)?iscObj.getCreatedTime():-1;

          		// Upserts the usage row; the creation time is -1 when the ticket is gone.
          		DBUtil.getDataSourceBean(AccountsService.Space.IAMSUB.getDefaultValue()).executeUpdate(sqlQuery, new Object[]{iscTicket,scopeID,iscTicketCreatedTime,accessedTime,accessedIP,userAgent});

          		if (isFineLevelLoggerEnabled) {
          			LOGGER.log(Level.FINE, "ISCTicketUsage: UPDATED. iscTicket is {0}, serviceName is {1}, iscScope is {2}, "
              				+ "isInternal is {3}, lastAccessTime is {4}, currentAccessingTime is {5}",
              				new Object[] { maskedIscTicket, serviceName, iscScope, internal, new Date(tokenPreviuosAccessedTime), new Date(accessedTime)});
          		}
          		
  				// The cache gets the new time, and the cached usage info is cleared so
  				// getISCTicketUsageDetails reads it again.
  				if (BeanProxy.isCacheEnabled()) {
          			MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketLastAccessedTimeKey(iscTicket), String.valueOf(accessedTime));
					MemCacheInternalUtil.clear(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
          		}
        	}
        	else {
        		LOGGER.log(Level.WARNING, "ISCTicketUsage: Could not find SQL query to update iscTicket usage time");
        	}
        }
        catch (final Exception e) {
        	String iscTicketToPrintInLog = Util.isValid(iscTicket) ? "***" + iscTicket.substring(iscTicket.length() - 5) : null;
        	LOGGER.log(Level.WARNING, "Exception occurred while updating ISCTicketUsage stats. iscTicket is {0}, serviceName is {1}, iscScope is {2}, isInternal is {3}",
        			new Object[] { iscTicketToPrintInLog, serviceName, iscScope, internal});
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    public static boolean isServiceSupportedInCentralOrg(long zoid,long zuid,int type){
    	// Accepts every service for the type-based check.
    	return true;
    }
    
    /**
     * If the centralized org account is of type CRM Plus, only the services
     * of the CRM Plus bundle are supported.
     */
    public static boolean isServiceSupportedInCentralOrg(long zoid,long zuid,String serviceName){
    	try {
			AccountsProto.Account.AccountConfiguration config = Accounts.getAccountConfigurationURI(zoid,"zo.account.type").GET();
			if( config != null && config.getConfigValue().equalsIgnoreCase("CRM_PLUS") ) {
				return AccountsConfiguration.BUNDLE_CRMPLUS_SERVICES.checkCommaSpearatedList(serviceName.toLowerCase(),false);
			}
		} catch (ResourceException e) {
			LOGGER.log(Level.WARNING, e.getMessage() +" ===> ZUID: "+ zuid +", serviceName : "+serviceName, e);
		}
    	return true;
    }
    
    /**
     * Check whether the ZUID has Admin or SuperAdmin role in the given service.
     * @param type - Account type 
     * @param zaaid - Account id
     * @param appName - Service name
     * @param zuid - Zoho User id
     * @return boolean
     * @throws IAMException 
     */
    public static boolean isServiceAdmin(final int type,final long zaaid,final String appName,final long zuid) throws IAMException{
    	AccountMember member = Util.appAccountVOAPI.getMember(type, zaaid, zuid);
    	if(member != null && member.getZarids()!=null){
    		String saZarid = ProtoUtil.getZarid(appName,"SuperAdmin",false);
    		String adminZarid = ProtoUtil.getZarid(appName,"Admin",false);
    		for(Object zarid : member.getZarids()){
    			if(zarid.equals(saZarid) || zarid.equals(adminZarid)){
    				return true;
    			}
    		}
    	}	
    	return false;
    }
    
    
    public static String getServiceNameForAliasName(String aliasName) throws IAMException{
    	// The alias is matched lowercased. Null for a blank or unknown alias.
    	if(!Util.isValid(aliasName)){
    		return null;
    	}
    	if(serviceNameVsAliasNameCache == null){
    		initServiceNameForAliasName();
    	}
    	return serviceNameVsAliasNameCache != null ? serviceNameVsAliasNameCache.get(aliasName.toLowerCase()):null;
    }
    
    private static synchronized void initServiceNameForAliasName() throws IAMException{
    	// Synchronized and re-checked inside. When no apps come back the cache stays null and the
    	// next call retries.
    	if(serviceNameVsAliasNameCache == null){
    		AppResourceProto.App[] apps = RestProtoUtil.getAllMessages(AppResource.getAppURI());
	    	if(apps==null){
	    		return;
	    	}
	    	serviceNameVsAliasNameCache = new HashMap<String,String>();
	    	for(AppResourceProto.App app:apps){
	    		if(app!=null && Util.isValid(app.getAliasName())){
	    			serviceNameVsAliasNameCache.put(app.getAliasName().toLowerCase(), app.getAppName());
	    		}
	    	}
    	}
    }

	public static String generateTempToken(final HttpServletRequest request, final User user, final String details, final boolean isTmpTicket, final long validity, final String tokenType) throws IAMException {
        // A null user makes a system token under "system" and "system_zuid".
        return generateTempToken(request, user == null ? "system" : user.getZaid(), user == null ? "system_zuid" : user.getZuid(), details, isTmpTicket, validity, tokenType);
    }
    
    public static String generateDomainSpecificTempToken(final HttpServletRequest request, final User user, final String details, final boolean isTmpTicket, final long validity, final String tokenType , final String serviceurl) throws IAMException {
        // Takes user agent and IP from the request; the service URL's domain is recorded.
        return generateDomainSpecificTempToken(user == null ? "system" : RestProtoUtil.getZAID(user), user == null ? "system_zuid" : user.getZuid(), details, isTmpTicket, validity, tokenType , request.getHeader("User-Agent") , request.getRemoteAddr() , serviceurl );
    }

    public static String generateTempToken(final HttpServletRequest request, final String zaid, final String zuid, final String details, final boolean isTmpTicket, final long validity, final String tokenType) throws IAMException {
        // Takes user agent and IP from the request and lets the server choose the token value.
        return generateTempToken(zaid, zuid, details, isTmpTicket, validity, tokenType, request.getHeader("User-Agent"), request.getRemoteAddr(),null);
    }

	/**
	 * Stores a one-time auth token for the user and returns its resource instance.
	 */
	public static String generateTempToken(String zaid, String zuid, String details, boolean isTmpTicket, long validity, String tokenType, String userAgent, String ipAddress, String tempToken) throws IAMException 
	{
		// The validity is stored as given, and isTmpTicket becomes the one-time flag. A valid
		// tempToken is used as the token value instead of a generated one.
		AuthToken.Builder authTokenB = AuthToken.newBuilder().setIpAddress(ipAddress).setUserAgent(userAgent).setTokenType(tokenType).setValidityPeriod(validity).setIsOneTimeToken(isTmpTicket);
		if(details != null){
			authTokenB.setAuthTokenDetails(AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
		}
		if(IAMUtil.isValid(tempToken))
		{
			authTokenB.setToken(tempToken);
		}
				
		return RestProtoUtil.POST(Accounts.getAuthTokenURI(zaid, zuid),authTokenB.build()).getResourceInstance();
	}

	public static String generateTempTokenForCORS(HttpServletRequest request, String zaid, String zuid) throws IAMException {

		// With the cache on, the token is "<zaid>.<zuid>." followed by a SHA-512 ticket, cached
		// for 30,000 ms and mapped to the zuid. Failures give null. Without the cache a one-time
		// cors_ott auth token is stored instead.
		if(BeanProxy.isCacheEnabled()) {
			String token = zaid + "." + zuid + ".";
			try {
				token = token + com.zoho.accounts.internal.util.Util.generateSHA512Ticket(zaid, zuid);
				MemCacheInternalUtil.putString(MemCacheConstants.OPTIONAL_POOL, MemCacheConstants.getTempTokenKey(token, TokenType.cors_ott.dbValue()), zuid, 30000);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception during generating CORS ott", e);
				return null;
			}
			return token;
		}

		String userAgent = request.getHeader("User-Agent");
		String ipAddress = request.getRemoteAddr();
		return CSPersistenceAPIImpl.generateTempToken(zaid, zuid, "CORS-ONE_TIME_TOKEN", true, 30000, TokenType.cors_ott.dbValue(), userAgent, ipAddress, null);
	}



	public static String generateDomainSpecificTempToken(String zaid, String zuid, String details, boolean isTmpTicket, long validity, String tokenType, String userAgent, String ipAddress, String serviceurl) throws IAMException {		
		// Also records the domain of serviceurl, so the token is tied to that domain.
		AuthToken.Builder authTokenB = AuthToken.newBuilder().setIpAddress(ipAddress).setUserAgent(userAgent).setTokenType(tokenType).setValidityPeriod(validity).setIsOneTimeToken(isTmpTicket).setServiceDomain(IAMUtil.getDomain(serviceurl));
		if(details != null){
			authTokenB.setAuthTokenDetails(AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build());
		}			
		return RestProtoUtil.POST(Accounts.getAuthTokenURI(zaid, zuid),authTokenB.build()).getResourceInstance();
	}

	public static AuthToken validateTempToken(String tempToken, String tokenType) throws IAMException 
	{
		// Accepts only one-time tokens, and only of the given type when one is set.
		if(tempToken != null){
			Criteria criteria = new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true);
			if(tokenType != null){
				criteria.and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)));
			}
			AuthToken at = (AuthToken) RestProtoUtil.GET(RestProtoUtil.getAuthTokenURI(tempToken).getQueryString().setCriteria(criteria).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());			
			if( at != null){
				// The validity period is read as seconds, falling back to the default temp
				// validity; a period of 300 allows 300,000 ms after creation.
				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod()?at.getValidityPeriod():Util.getTempTokenValidity()) * 1000;
				if(isValid)
				{
					return at;
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
					// An expired token is deleted. The cache entry under the token is also deleted
					// when its details name a previous token.
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
					String previousToken = null;					
					if(at.hasAuthTokenDetails() && (previousToken = new JSONObject(at.getAuthTokenDetails().getDetails()).optString("prevToken",null)) != null ) {
						Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(),MemCacheConstants.getTempTokenKey(tempToken,tokenType));
					}
				}
			}
		}		
		return null;
	}

	public static JSONObject validateRedisTempToken(String tempToken, String tokenType) {
		// Entries carry their own expiry_time in milliseconds, and an expired one is deleted on
		// read. A missing type or token gives null.
		if(tokenType == null || tempToken == null) {
			return null;
		}

		String data = Util.cacheInternalAPI.getCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tempToken,tokenType));

		if(data != null) {
			JSONObject json = new JSONObject(data);
			if(System.currentTimeMillis() <= json.optLong("expiry_time")) {
				return json;
			}else {
				Util.cacheInternalAPI.deleteCache(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tempToken,tokenType));
			}
		}

		return null;
	}

	public static String generateRedisTempToken(String tokenType, String details, long validityInMillis) throws Exception {
		// The token is a SHA-512 hex of an MD5 of the time and a random code.
		String tmptoken = CodecUtil.sha512Hex(CodecUtil.md5(String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()));
		generateRedisTempToken(tokenType, tmptoken, details, validityInMillis);
		return tmptoken;
	}

	public static void generateRedisTempToken(String tokenType, String tmptoken, String details, long validityInMillis) throws Exception {
		// Stores expiry, type and details; the cache entry itself also expires after
		// validityInMillis.
		JSONObject json = new JSONObject();
		json.put("expiry_time", System.currentTimeMillis()+validityInMillis);
		json.put("token_type", tokenType);
		json.put("details", details);

		Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(tmptoken,tokenType), json.toString(), validityInMillis);
	}

	public static boolean updateRedisTempToken(String token, String details) {
		// Updates the details of the token validated for this request, found as "temp_authtoken"
		// on the thread; its type comes from that entry. False without one.
		JSONObject tempToken = (JSONObject) ThreadLocalObjects.getThreadLocal("temp_authtoken");
		if(tempToken != null) {
			tempToken.put("details", details);
			return Util.cacheInternalAPI.upsert(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(token,tempToken.optString("token_type")), tempToken.toString());
		}
		return false;
	}

	/**
	 * Stores the details of a sign-in temp token in the user's temp token map, under a new session
	 * id, which is returned. TempAuthToken carries the session id to the client.
	 */
	public static String generateRedisTempToken(User user, HttpServletRequest request, JSONObject details, TokenType type) throws Exception {
		String sessionId = CodecUtil.sha512Hex(CodecUtil.md5(String.valueOf(System.currentTimeMillis()), MailUtil.Generator.RandomCode.generate()));
		JSONObject json = new JSONObject();
		json.put("expiry_time", System.currentTimeMillis() + Util.getTempTokenValidity() * 1000L);
		json.put("token_type", type.name());
		json.put("details", details != null ? details.toString() : new JSONObject().toString());
		Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(user.getZuid()), sessionId, json.toString());
		return sessionId;
	}

	/**
	 * Returns the stored entry ("details", "token_type", "expiry_time") of the user's temp token
	 * session, or null when there is none or it has expired.
	 */
	public static JSONObject getRedisData(String zuid, String sessionId) {
		if(!IAMUtil.isValid(zuid) || !IAMUtil.isValid(sessionId)) {
			return null;
		}
		String data = Util.cacheInternalAPI.getStringFromMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(zuid), sessionId);
		if(IAMUtil.isValid(data)) {
			JSONObject json = new JSONObject(data);
			if(System.currentTimeMillis() <= json.optLong("expiry_time")) {
				return json;
			}
			Util.cacheInternalAPI.removeFromMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(zuid), Collections.singleton(sessionId));
		}
		return null;
	}

	/**
	 * Replaces the details of the temp token of this request: the TempAuthToken session
	 * ("jwt_token") in the user's map, else the stored temp auth token ("temp_authtoken").
	 */
	public static boolean updateRedisTempToken(User user, JSONObject details) throws Exception {
		Object jwtToken = ThreadLocalObjects.getThreadLocal("jwt_token");
		if(jwtToken instanceof TempAuthToken) {
			TempAuthToken token = (TempAuthToken) jwtToken;
			JSONObject json = getRedisData(user.getZuid(), token.getSessionId());
			if(json == null) {
				return false;
			}
			json.put("details", details.toString());
			token.setTokenDetails(json);
			return Util.cacheInternalAPI.putStringInMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(user.getZuid()), token.getSessionId(), json.toString());
		}
		AuthToken at = Util.getTempAuthTokenFromThreadLocal();
		return at != null && updateTempTokenDetails(user, at.getToken(), details.toString());
	}

	/**
	 * Drops the temp token session of this request from the user's temp token map.
	 */
	public static boolean deleteRedisTempData(User user) {
		Object jwtToken = ThreadLocalObjects.getThreadLocal("jwt_token");
		if(jwtToken instanceof TempAuthToken) {
			return Util.cacheInternalAPI.removeFromMap(MemCacheConstants.getOptionalPool(), MemCacheConstants.getTempTokenKey(user.getZuid()), Collections.singleton(((TempAuthToken) jwtToken).getSessionId()));
		}
		return false;
	}

	/**
	 * The cache token of a temp token cookie ("_iamtt"): the cookie value itself while the cache
	 * holds a live entry of this type for it, else null.
	 */
	public static String getRawTempToken(String cookie, TokenType type) {
		return validateRedisTempToken(cookie, type.name()) != null ? cookie : null;
	}
	
	public static UserTokenPairDetails getUserTokenPairDetails(User user) throws ResourceException{
		// Needs a current ticket with a token pair. The pair's parent token, the raw all-domains
		// token, addresses the details.
		String ticket = IAMUtil.getCurrentTicket();
		String rawADT = null;
		TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
		rawADT = userADT.getParent().getToken();
		return Accounts.getUserTokenPairDetailsURI(user.getZaid(), user.getZuid(),rawADT).GET();
	}

	public static void generateUserTokenPairDetails(User user,String details) throws ResourceException,JSONException{
		// Replaces the details of the current ticket's pair; without a ticket it does nothing.
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();				
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(details);
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).POSTONPUT(tokenPairDetails.build());
		}
	}

	public static void upsertTokenPairDetails(String key,User user,String details) throws ResourceException,JSONException{
		// Sets one key in the details JSON and keeps the others.
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			JSONObject obj = tokenPDetails!=null?new JSONObject(tokenPDetails.getDetails()):new JSONObject();
			obj.put(key, details);
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(obj.toString());
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).POSTONPUT(tokenPairDetails.build());
		}
	}

	/**
	 * Sets one key in the details JSON of the token pair rawADT, or of the current ticket's pair
	 * when rawADT is null (then without a valid current ticket this does nothing), and keeps the
	 * other keys.
	 */
	public static void upsertTokenPairDetails(String zaid, String zuid, String rawADT, String key, Object details) throws ResourceException,JSONException{
		if(rawADT == null){
			String ticket = IAMUtil.getCurrentTicket();
			if(!Util.isValid(ticket)){
				return;
			}
			rawADT = Accounts.getTokenPairAuthTokenURI(zaid, zuid, "_@DOUBLE_SLASH@",ticket).GET().getParent().getToken();
		}
		UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(zaid,zuid,rawADT).GET();
		JSONObject obj = tokenPDetails!=null?new JSONObject(tokenPDetails.getDetails()):new JSONObject();
		obj.put(key, details);
		Accounts.getUserTokenPairDetailsURI(zaid,zuid,rawADT).POSTONPUT(UserTokenPairDetails.newBuilder().setDetails(obj.toString()).build());
	}

	/**
	 * Sets name to value in the JSON object held under key in the pair's details, as
	 * "oauthorize_details" maps each temp ticket to its domain cookie.
	 */
	public static void upsertTokenPairDetails(String zaid, String zuid, String rawADT, String key, String name, String value) throws ResourceException,JSONException{
		UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(zaid,zuid,rawADT).GET();
		JSONObject obj = tokenPDetails!=null?new JSONObject(tokenPDetails.getDetails()):new JSONObject();
		JSONObject values = obj.optJSONObject(key);
		upsertTokenPairDetails(zaid, zuid, rawADT, key, (values != null ? values : new JSONObject()).put(name, value));
	}

	public static String getTokenPairDetails(String key,User user) throws ResourceException,JSONException{
		// The string under key in the current pair's details, or null.
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			if(tokenPDetails!=null){
				JSONObject obj = new JSONObject(tokenPDetails.getDetails());
				if(obj.has(key)){
					return obj.getString(key);			
				}
			}		
		}
		return null;
	}
	
	public static void deleteTokenPairDetails(String key,User user) throws ResourceException,JSONException{
		// Removes one key; when no key is left the whole record is deleted.
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			UserTokenPairDetails tokenPDetails = Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).GET();
			if(tokenPDetails!=null){
				JSONObject obj = new JSONObject(tokenPDetails.getDetails());
				if(obj.has(key)){
					obj.remove(key);
					if(obj.length() != 0 ){					
						com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(obj.toString());
						Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).PUT(tokenPairDetails.build());
					}else{
						Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).DELETE();
					}
				}
			}		
		}
	}

	public static void updateUserTokenPairDetails(User user,String details) throws ResourceException,JSONException{
		// PUTs the given details, replacing the whole JSON.
		String ticket = IAMUtil.getCurrentTicket();
		if(Util.isValid(ticket)){
			TokenPairAuthToken userADT = Accounts.getTokenPairAuthTokenURI(user.getZaid(), user.getZUID(), "_@DOUBLE_SLASH@",ticket).GET();
			String rawADT = userADT.getParent().getToken();
			com.zoho.accounts.AccountsProto.Account.User.UserAllDomainsToken.UserTokenPairDetails.Builder tokenPairDetails =  UserTokenPairDetails.newBuilder().setDetails(details);
			Accounts.getUserTokenPairDetailsURI(user.getZaid(),user.getZUID(),rawADT).PUT(tokenPairDetails.build());	
		}
	}
	
	public static AuthToken getAuthTokenForTokenId(String tokenId, String tokenType, User user) throws IAMException
	{
		// Finds a one-time token by id under the user. The validity rule is that of
		// validateTempToken, and an expired token is deleted.
		if(tokenId != null){
			Criteria criteria = new Criteria(RESOURCE.AUTHTOKEN.TOKEN_ID, tokenId).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true));
			if(tokenType != null){
				criteria.and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)));
			}
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(criteria).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());
				if(at != null) {
					boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity() ) *1000;
					if(isValid)
					{
						return at;
					}
					else
					{
						LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
						RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
					}
				}
		}
		return null;
	}
	

	public static JSONObject getTempTokenDetail() {

		// Prefers the "details" JSON of the cache temp token on the thread. Otherwise it falls
		// back to Util's thread-local auth token data.
		Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");

		if(tempToken != null && tempToken instanceof JSONObject) {
			JSONObject tokenDetails = (JSONObject) tempToken;
			if(IAMUtil.isValid(tokenDetails.optString("details"))){
				return new JSONObject(tokenDetails.getString("details"));
			}
		}

		return Util.getTempAuthTokenDataFromThreadLocal();
	}

	public static JSONObject getTempTokenDetailFromThreadLocal() {
		// A TempAuthToken session validated for this request carries its stored entry.
		Object jwtToken = ThreadLocalObjects.getThreadLocal("jwt_token");
		if(jwtToken instanceof TempAuthToken && ((TempAuthToken) jwtToken).getTokenDetails() != null) {
			return Util.convertToJson(((TempAuthToken) jwtToken).getTokenDetails().optString("details"));
		}
		return getTempTokenDetail();
	}

	/**
	 * Whether one of the member's app roles grants the operation.
	 */
	public static boolean isAccountMemberAllowedForAppRoleOperation(AccountMember accountMember, AccountsConstants.AppRoleOperation operation) {
		if (accountMember == null || accountMember.getZarids() == null) {
			return false;
		}
		Map<String, com.adventnet.iam.Role> roles = ProtoUtil.getRoleOperation(InvokerUtil.getRequestServiceName());
		if (roles != null) {
			for (String zarid : accountMember.getZarids()) {
				com.adventnet.iam.Role role = roles.get(zarid);
				if (role != null && role.getRoleOperations() != null && role.getRoleOperations().contains(operation.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Audits one step of a user's TFA setup or sign-in. The steps of one flow share the audit id
	 * that the TFAAuditUpdater.TFAAUDIT_TRACK_COOKIE cookie carries; the first step sets it.
	 */
	public static void updateTFAAudit(HttpServletRequest request, HttpServletResponse response, User user, String serviceName, int operation, String status, String error, boolean secureOnly) {
		String auditId = IAMUtil.getCookie(request, TFAAuditUpdater.TFAAUDIT_TRACK_COOKIE);
		if(!IAMUtil.isValid(auditId)) {
			auditId = UUID.randomUUID().toString();
			IAMUtil.addCookie(response, TFAAuditUpdater.TFAAUDIT_TRACK_COOKIE, auditId, null, -1, secureOnly, true);
		}
		TFAAuditUpdater.enqueue(request, user, auditId, operation, serviceName, status, error);
	}

	public static JSONObject getTempTokenDetail(User user) throws Exception{
		// Signed-out requests read the temp token. Signed-in ones read the token pair details,
		// with an empty JSON when there are none.
		JSONObject tempTokenDetail = null;
		if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())){
			tempTokenDetail = getTempTokenDetail();
		}else{
			UserTokenPairDetails utpd = CSPersistenceAPIImpl.getUserTokenPairDetails(user);
			tempTokenDetail =  ((utpd!=null && utpd.hasDetails())?new JSONObject(utpd.getDetails()):new JSONObject());
		}
		return tempTokenDetail;
	}

	public static void updateTokenDetails(User user,JSONObject tempTokenDetail) throws JSONException, ResourceException, IAMException{
		// Mirrors getTempTokenDetail. A cache temp token is found through the "_iamtt" cookie, a
		// stored temp token through the thread, and signed-in requests write the token pair
		// details.
		if(!IAMUtil.isValid(IAMUtil.getCurrentTicket())){
			Object tempToken = ThreadLocalObjects.getThreadLocal("temp_authtoken");
			if(tempToken != null && tempToken instanceof JSONObject) {
				String token = IAMUtil.getCookie(IAMUtil.getCurrentRequest(), "_iamtt");
				CSPersistenceAPIImpl.updateRedisTempToken(token, tempTokenDetail.toString());
			}else{
				CSPersistenceAPIImpl.updateTempTokenDetails(user, Util.getTempAuthTokenFromThreadLocal().getToken(), tempTokenDetail.toString());
			}
		}else{
			CSPersistenceAPIImpl.generateUserTokenPairDetails(user,tempTokenDetail.toString());
		}
	}

	public static AuthToken getAuthTokenHavingTokenType(String tokenType, User user) throws IAMException{
		// The first one-time token of the type in created-time order, if still valid. An expired
		// one is deleted.
		if(tokenType != null) {
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType)).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).setOrderBy(RESOURCE.AUTHTOKEN.CREATED_TIME.column(), false).addSubResource(RESOURCE.AUTHTOKENDETAILS.table()).build());
			if(at != null ) {

				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000;

				if(isValid)
				{
					return at;
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokentype :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenType(),at.hasAuthTokenDetails(),isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}

			}
		}
		return null;
	}

	public static String getTempTokenForTokenId(String tokenId,String tokenType,User user) throws IAMException{
		// Returns the token value for a one-time token of that id and type; an expired one is
		// deleted.
		if(tokenId != null){
			AuthToken at = (AuthToken) RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), user.getZUID()).getQueryString().setCriteria(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_ID, tokenId).and(new Criteria(RESOURCE.AUTHTOKEN.TOKEN_TYPE, TokenType.valueOf(tokenType))).and(new Criteria(RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true))).build());
			if( at != null) {
				boolean isValid = System.currentTimeMillis() - at.getCreatedTime() <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity() ) *1000;
				if(isValid)
				{
					return at.getToken();
				}
				else
				{
					LOGGER.log(Level.FINE,"@@@@@Temp token gets invalidated or doesn''t have authtoken details. tokenid :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}",new Object[]{at.getTokenId(),at.hasAuthTokenDetails(),isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}

	public static long getTokenIdForTempToken(String tempToken, User user) throws IAMException {
		// -1 when no valid token exists.
		AuthToken at = getTokenForTempToken(tempToken, user);
		return at!=null ? IAMUtil.getLong(at.getTokenId()) : -1L;
	}

	public static AccountsProto.Account.User.AuthToken getTokenForTempToken(String tempToken, User user)
			throws IAMException {
		// Reads the token directly by value. An expired token is deleted.
		if(tempToken != null) {

			AccountsProto.Account.User.AuthToken at = RestProtoUtil.GET(Accounts.getAuthTokenURI(user.getZaid(), Long.valueOf(user.getZUID()), tempToken));
			if(at != null){
				boolean isValid = (System.currentTimeMillis() - at.getCreatedTime()) <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;
				if(isValid){
					return at;
				}else{
					LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have tokenID details. tempToken :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}", new Object[]{at.getAuthTokenDetails().getDetails(), at.hasAuthTokenDetails(), isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}
	
	public static AccountsProto.Account.User.AuthToken getTokenForTempToken(String tempToken, AccountsProto.Account.User.UserDevice device, AccountsConstants.TokenType type)
			throws IAMException {
		// Uses the device's account and user, with type and one-time filters.
		if(tempToken != null) {

			AccountsProto.Account.User.AuthToken at = RestProtoUtil.GET(Accounts.getAuthTokenURI(device.getParent().getZaid(), device.getParent().getZuid(), tempToken).getQueryString()
					.setCriteria(new Criteria(Accounts.RESOURCE.AUTHTOKEN.TOKEN_TYPE, type.dbValue()).and(new Criteria(Accounts.RESOURCE.AUTHTOKEN.IS_ONE_TIME_TOKEN, true)))
					.build()
					.addSubResource(Accounts.RESOURCE.AUTHTOKENDETAILS.table()));
			if(at != null){
				boolean isValid = (System.currentTimeMillis() - at.getCreatedTime()) <= (at.hasValidityPeriod() ? at.getValidityPeriod() : Util.getTempTokenValidity()) * 1000L;
				if(isValid){
					return at;
				}else{
					LOGGER.log(Level.FINE, "@@@@@Temp token gets invalidated or doesn''t have tokenID details. tempToken :: {0}, IsDetailsExists :: {1}, isValidTicket :: {2}", new Object[]{at.getAuthTokenDetails().getDetails(), at.hasAuthTokenDetails(), isValid});
					RestProtoUtil.DELETE(Accounts.getAuthTokenURI(at.getParent().getZaid(), at.getParent().getZuid(), at.getToken()));
				}
			}
		}
		return null;
	}

	public static Map<String, Object> getISCTicketUsageDetails(String iscTicket) {
		try {
			Map<String, Object> usageMap = new HashMap<>();
			String usageInfo = null;
			String DELIM = "_ISC_USAGE_";
			// Only the tail of the ticket is logged
			String maskedTicket = iscTicket != null && iscTicket.length() > 5 ? "***" + iscTicket.substring(iscTicket.length() - 5) : "***";
			if (BeanProxy.isCacheEnabled()) {
				usageInfo = MemCacheUtil.get(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket));
				LOGGER.log(Level.FINE, "ISCTicket usage fetched from cache. ISCTicket is {0}, usageInfo is {1}", new Object[]{maskedTicket, usageInfo});
				if (usageInfo != null) {
					if (MemCacheUtil.isNullValue(usageInfo)) {
						return null;
					}
					String[] usageDetails = usageInfo.split(DELIM);
					usageMap.put("LAST_ACCESSED_TIME", Util.getLong(usageDetails[0]));
					usageMap.put("LAST_ACCESSED_IP", usageDetails.length > 1 ? usageDetails[1] : null);
					usageMap.put("LAST_ACCESSED_USERAGENT", usageDetails.length > 2 ? usageDetails[2] : null);
					return usageMap;
				}
			}
			AccountsInternalProto.ISCUserTicketUsage iscUsage = Util.isValid(iscTicket) ? AccountsInternal.getISCUserTicketUsageURI(iscTicket).GET() : null;
			if (BeanProxy.isCacheEnabled()) {
				// On a cache miss the DB row is read and cached, with the text "null" when no row
				// exists.
				usageInfo = iscUsage != null ? iscUsage.getTokenAccessedTime() + DELIM + iscUsage.getTokenAccessedIp() + DELIM + iscUsage.getUserAgent() : "null";
				LOGGER.log(Level.FINE, "ISCTicket usage fetched from DB. ISCTicket is {0}, usageInfo is {1}", new Object[]{maskedTicket, usageInfo});
				MemCacheInternalUtil.putString(MemCacheConstants.TICKET, MemCacheConstants.getISCTicketUsageInfokey(iscTicket), usageInfo);
			}
			if (iscUsage == null) {
				return null;
			}
			usageMap.put("LAST_ACCESSED_USERAGENT", iscUsage.getUserAgent());
			usageMap.put("LAST_ACCESSED_TIME", iscUsage.getTokenAccessedTime());
			usageMap.put("LAST_ACCESSED_IP", iscUsage.getTokenAccessedIp());
			return usageMap;
		} catch(Exception ex) {
			String ticketReferer = iscTicket != null ? "***"+iscTicket.substring(iscTicket.length() - 5) : "***";
			LOGGER.log(Level.WARNING, "Exception while getting usage details of the token "+ticketReferer, ex);
		}
		return null;
	}


	public static boolean updateTempTokenDetails(User user, String token, String details) throws IAMException {
		// A null user writes under the system account. A null token gives false.
		if(token != null) {
			AccountsProto.Account.User.AuthToken.AuthTokenDetails atDetails = AccountsProto.Account.User.AuthToken.AuthTokenDetails.newBuilder().setDetails(details).build();
			RestProtoUtil.POSTonPUT(Accounts.getAuthTokenDetailsURI(user == null ? "system" :RestProtoUtil.getZAID(user), user == null ? "system_zuid" : Long.valueOf(IAMUtil.getLong(user.getZuid())), token), atDetails);
			return true;
		}
		return false;
	}
	
	public static void deleteTempToken(String token) throws IAMException {
		// A null token does nothing; otherwise the token is deleted by value.
		if(token != null) {
			RestProtoUtil.DELETE(RestProtoUtil.getAuthTokenURI(token));
		}
	}


    public static boolean changePassword(User user, String oldPassword, String newPassword, boolean removeWebSessions) throws IAMException 
    {
        // The old password must verify, else U163. A blank new password gives U110.
        boolean isPasswordVerified = false;

        if (Util.isValid(oldPassword) && user != null) {
            isPasswordVerified = ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), oldPassword);
        }
        if(isPasswordVerified) {
            if (Util.isValid(newPassword)) {
                // The new password is trimmed and stored as neither one-time nor expired. An
                // API109 error returns false.
                newPassword = newPassword.trim();

                try {
                    Accounts.PasswordURI passuri = Accounts.getPasswordURI(user.getZaid(), user.getZuid());

                    AccountsProto.Account.User.Password p = AccountsProto.Account.User.Password.newBuilder()
                                    .setPassword(newPassword)
                                    .setIsOneTimePassword(false)
                                    .setIsPasswordExpired(false)
                                    .build();
                    RestProtoUtil.PUT(passuri, p);
                    try {
                        // Then the identity provider is reset, and other sessions are closed when
                        // asked. Failures here are only logged.
                        if (user.getIDP() != 0) {
                            Util.USERAPI.changeIdentityProvider(user.getZUID(), AccountsConstants.IdentityProvider.ZOHO.dbValue());
                        }
                        if(removeWebSessions) {
                            Util.USERAPI.closeOtherSessions(user.getZUID(), IAMUtil.getCurrentTicket());
                        }
                    }catch(Exception e) {
                        LOGGER.log(java.util.logging.Level.WARNING, "Exception occurred while close old sessions for the ZUID "+user.getZUID(), e);
                    }
                    return true;
                }
                catch (IAMException ex) {
                    if (IAMException.IAMErrorCode.API109 == ex.getErrorCodeObj()) {
                        return false;
                    }
                    throw ex;
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.U110);
            }
        }
        else {
            throw new IAMException(IAMException.IAMErrorCode.U163);
        }
    }

   public static ArrayList<String> getverifiedMobileNumbers(long zuid, String zaid) throws IAMException 
   {
         	
        	// An empty list, not null, when nothing is verified.
        	AccountsProto.Account.User.UserMobile[] userMobiles = RestProtoUtil.GETS(Accounts.getUserMobileURI(zaid, Long.valueOf(zuid)));
            ArrayList<String> verifiedMobiles = new ArrayList<String>();

            if(userMobiles != null) {
	            for(AccountsProto.Account.User.UserMobile mobile : userMobiles) {
	                if(mobile.getIsVerified()) {
	                    verifiedMobiles.add(mobile.getMobile());
	                }
	            }
	        }
	        return verifiedMobiles;

    }

    public static void getTicket(HttpServletRequest request, HttpServletResponse response, String zaid, String zuid, AuthHeader ah, String serviceName, String domain, boolean client) throws Exception
    {
    	// Issues a temporary token-pair auth token on the domain; the ticket is null when no pair
    	// is generated. Client sign-ins mark the parameters with the portal.
    	String ticket = null;
    	AuthenticationParams params = new AuthenticationParams(request);
		if(client) {
            params.setPortal(zaid);
            params.setClientUser(true);
        } 

        TokenPairManager.TokenPairAuthHeader tokenPairAuthHeader = Authenticator.generateAccountsTokenPair(request, zaid, zuid, params, -1);
        if(tokenPairAuthHeader != null){
            String digestAdt = com.zoho.accounts.internal.util.Util.getDigestADTFromTokenPair(tokenPairAuthHeader);
            ticket = Authenticator.checkAndGenerateTokenPairAuthToken(zaid, zuid, digestAdt, AccountsInternalConst.TokenPairAuthoTokenType.TEMPORARY, domain);
        }
		Service service = Util.SERVICEAPI.getService(serviceName);
		Map m = new HashMap();
		String redirectURL = request.getParameter("redirecturl");
        // A redirect on the same domain, or without a domain, becomes an oauthorize URL. The
        // ticket goes under "zacode" for clients and "ticket" otherwise, and clients also get
        // "portal".
        if(service != null && redirectURL != null) {
        	String redirectDomain = IAMUtil.getDomain(redirectURL);
			if(domain.equalsIgnoreCase(redirectDomain) || "".equals(redirectDomain)) {
        		redirectURL = com.zoho.accounts.internal.util.Util.getOAuthorizeUrl(serviceName, redirectURL, null, null);
        		String tktParamName = client ? "zacode" : "ticket";
        		redirectURL = IAMUtil.appendParam(redirectURL, tktParamName, ticket);
        		if(client) {
        			redirectURL = IAMUtil.appendParam(redirectURL, "portal", params.getZAID());
        		}
        		m.put("redirect_url", redirectURL);
			}
        }
		// Replies with result, ticket, zuid and any redirect_url.
		m.put("result", "success");
		m.put("ticket", ticket);
		m.put("zuid", zuid);
		sendResult(m, response);

    }

    public static Criteria getUserAuthDomainCriteria(List<AccountsProto.Account.AuthDomain> domains) throws IAMException
{
	// OR of the domain names; null for an empty list.
	Criteria criteria = null;
	for(AccountsProto.Account.AuthDomain ad: domains){
		
		Criteria c = new Criteria(Accounts.RESOURCE.AUTHDOMAIN.DOMAIN_NAME, ad.getDomainName());
		criteria = (criteria == null ? c : criteria.or(c));
	}
	
	return criteria;
}
	
    public static ArrayList<AccountsProto.Account.AuthDomain.PasswordPolicy> getAllPasswordPoliciesInOrder(String zoid, String zuid) throws IAMException
	{
		// The policies of the user's auth domains, keyed by domain name and returned in the org's
		// auth-domain order. Null when there are none.
		List<AccountsProto.Account.AuthDomain> domains = Util.authDomainAPI.getUserAuthDomains(zuid);
		if(domains == null || domains.size() == 0) {
			return null;
		}
		Criteria criteria = getUserAuthDomainCriteria(domains);
	
		Accounts.PasswordPolicyURI uri = Accounts.getPasswordPolicyURI(zoid, "_@DOUBLE_SLASH@").getQueryString().setCriteria(criteria).build();
		AccountsProto.Account.AuthDomain.PasswordPolicy[] pps = RestProtoUtil.getAllMessages(uri);
		if(pps == null || pps.length == 0) return null;
		
		HashMap<String, AccountsProto.Account.AuthDomain.PasswordPolicy> map = new HashMap<String, AccountsProto.Account.AuthDomain.PasswordPolicy>(pps.length);
		for(AccountsProto.Account.AuthDomain.PasswordPolicy pp : pps) {
			map.put(pp.getParent().getDomainName(), pp);
		}
		
		return IAMUtil.getDataInAuthDomainNamesOrder(zoid, map);
		
	}

    public static AccountsProto.Account.AuthDomain.Saml getHighPrioritySAMLAuthDomain(User user) throws IAMException 
    {

        // Walks the domains in priority order. Domains allowing no auth types are skipped, and the
        // first domain that allows some types but not SAML ends the search.
        List<AccountsProto.Account.AuthDomain> domains = IAMUtil.getUserAuthDomainsInOrder(user);

        if(domains != null && domains.size() > 0) {
            
            for (AccountsProto.Account.AuthDomain authDomain : domains) {
                
                if(authDomain.getAllowedAuthTypes() == 0) continue;
                
                if(Util.isAllowed(authDomain.getAllowedAuthTypes(), AccountsConstants.IdentityProvider.SignInType.SAML)){
        			AccountsProto.Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(user.getZaid(), authDomain.getDomainName());
                    // The first enabled SAML config wins, and its allowed types are set on the
                    // request as "samluser.allowed.authtypes".
                    if(saml != null && saml.getIsSamlEnabled()) {
                        HttpServletRequest req = IAMUtil.getCurrentRequest();
                        if(req != null) req.setAttribute("samluser.allowed.authtypes", authDomain.getAllowedAuthTypes());
                        return saml;
                    }
                }else{
                    break;
                }

            }

        }

        return null;
    }

    public static boolean updateDigestTokenDetails(String digest, JSONObject details) {
		try {
			// Stores details, with the digest's email added as "email", under "fsDetails" in the
			// invitation digest's args data.
			if (!IAMUtil.isValid(digest)) {
				return false;
			}
			AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			if (digestJson == null) {
				return false;
			}
			Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setArgsData(digestJson.put("fsDetails", details.put("email", digestObj.getEmailId())).toString()).build());
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while setting data in digest :: ", e);
		}
		return false;
	}

	/**
	 * Stores the details under key in the digest's args data, keeping its other keys. Any
	 * failure returns false.
	 */
	public static boolean updateDigestTokenDetails(AccountsProto.Account.Digest digestObj, String key, JSONObject details) {
		try {
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			Accounts.getDigestURI("system", digestObj.getDigest()).PUT(AccountsProto.Account.Digest.newBuilder().setArgsData(digestJson.put(key, details).toString()).build());
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while setting data in digest :: ", e);
		}
		return false;
	}

	/**
	 * What key holds in the args data of the account-invitation digest, or null.
	 */
	public static JSONObject getDigestTokenDetails(String digest, String key) {
		try {
			if (!IAMUtil.isValid(digest)) {
				return null;
			}
			AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
			return new JSONObject(digestObj.getArgsData()).optJSONObject(key);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting data in digest :: ", e);
		}
		return null;
	}

	public static JSONObject getDigestTokenDetails(String digest) {
		try {
			if (!IAMUtil.isValid(digest)) {
				// The "fsDetails" object of the invitation digest, or null.
				return null;
			}
			AccountsProto.Account.Digest digestObj = com.zoho.accounts.internal.util.Util.getDigest(digest, new Criteria(Accounts.RESOURCE.DIGEST.DIGEST_TYPE, AccountsConstants.DigestType.ACCOUNT_INVITATION.dbValue()));
			JSONObject digestJson = new JSONObject(digestObj.getArgsData());
			if (digestJson == null || !digestJson.has("fsDetails")) {
				return null;
			}
			return digestJson.getJSONObject("fsDetails");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting data in digest :: ", e);
		}
		return null;
	}
	
	/**
	 * One page of the users whose email is of the domain (and of its subdomains when asked),
	 * leaving out the users of the comma-separated orgs; an empty array when none is left.
	 */
	public static JSONArray searchUsersByDomain(String excludedZoids, String domain, boolean isSubDomainNeeded, int start, int count) throws Exception {
		// A count over 1000 throws U122.
		if (count > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		try {
			// Each "DOMAIN" in the pattern is replaced by the SQL-encoded domain. When no orgs are
			// excluded, "-1" stands in.
			String pattern = isSubDomainNeeded ? AccountsConfiguration.getConfiguration("viewemails.domain.pattern", "@DOMAIN|@.*\\.DOMAIN") : "@DOMAIN"; //No I18N
			String regex = pattern.replaceAll("DOMAIN", IAMEncoder.encodeSQL(domain)); //No I18N
			String excluded = IAMUtil.isValid(excludedZoids) ? excludedZoids : "-1"; //No I18N
			JSONArray users = CSUtil.executeSearch(AccountsService.Space.IAMDB.getValue(), "search.all.user.by.domain.excluding.orgs", new Object[] { regex, excluded, start, count }); //No I18N
			return users != null ? users : new JSONArray();
		} catch (Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}

	public static JSONArray searchUsersByDomain(String domain, long start, long count) throws Exception {
		// Always matches subdomains through the configured pattern, and the result can be null.
		if (count > 1000) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		final String QUERY_ID = "search.all.user.by.domain";
		try {
			String defaultPattern = "@DOMAIN|@.*\\.DOMAIN";
			String pattern = AccountsConfiguration.getConfiguration("viewemails.domain.pattern", defaultPattern);
			String encodedDomain = IAMEncoder.encodeSQL(domain);
			String regex = pattern.replaceAll("DOMAIN", encodedDomain);
			return CSUtil.executeSearch(AccountsService.Space.IAMDB.getValue(), QUERY_ID, new Object[] { regex, start, count });
		} catch (Exception ex) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
		}
	}
	
	public static HashSet<String> getSessionTerminationTokenList(User user) 
	{
		// Collects the session groups the user could end: "rmwebses" for web sessions, "rmappses"
		// for internal mobile app clients, "inconeauth" when one of those is the SSO mobile app,
		// and "rmapitok" for other OAuth clients or external ISC tickets. Null for a null user.
		if(user != null) 
		{
			HashSet<String> existingTokens = new HashSet<String>(4);
			
			try 
			{
				// Token Type for UserWebSession and AuthTokens
				long userSessionCount = getUserTicketCount(user.getZaid(), user.getZuid());
				// A single session that is the current ticket leaves nothing else to end. Count 1
				// with token type TICKET adds nothing; count 2 adds "rmwebses".
				if(userSessionCount > 0 && (!IAMUtil.isValid(IAMUtil.getCurrentTicket()) || (IAMUtil.TokenType.TICKET != IAMUtil.getCurrentTokenType() || (userSessionCount != 1)))) {
					existingTokens.add("rmwebses");
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while Fetching UserWebSession/AuthTokens Count for existing sessions list : ", e);
			}
			
			List<OAuthResourceProto.OAuthAppGroup.OAuthClient> approvedClients = OAuth2Util.getAllUserApprovedClients(user, null);
			if(approvedClients != null && !approvedClients.isEmpty()) {
				for(OAuthResourceProto.OAuthAppGroup.OAuthClient client : approvedClients) {
					
	                if(AccountsInternalConst.OAuthConstants.OAuthClientType.getClienType(client.getClientType()).isInternalMobileClient()) {
	                	
	                	if(!existingTokens.contains("rmappses")) {
	                		existingTokens.add("rmappses");
	                	}
	                	if(!existingTokens.contains("inconeauth") && AccountsInternalConst.OAuthConstants.OAuthClientType.SSO_MOBILEAPP.getType() == client.getClientType()) {
	                		existingTokens.add("inconeauth");
	                	}
	                }
	                else {
	                	if(!existingTokens.contains("rmapitok")) {
	                		existingTokens.add("rmapitok");
	                	}
	                }
					
	                // "inconeauth" implies "rmappses", so all three client flags are already known
	                // and the loop can stop.
	                if(existingTokens.contains("inconeauth") && existingTokens.contains("rmapitok")) {
		                break;
	                }
				}
			}
			
			// ISCTicket Type for External Integrations
			try {
				// External ISC tickets are counted only when no OAuth client has set the flag.
				if(!existingTokens.contains("rmapitok")) {
					long iscTicketCount = RestProtoUtil.COUNT(
							AgentResource.getISCTicketURI("_@DOUBLE_SLASH@", user.getZuid())
							.getQueryString()
							.setCriteria(new Criteria(AgentResource.RESOURCE.ISCTICKET.INTERNAL, Integer.valueOf(0)))
							.build()
					);
					if(iscTicketCount > 0) {
						existingTokens.add("rmapitok");
					}
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.WARNING, "Exception while fetching External ISCTickets for existing sessions list : ", e);
			}
			return existingTokens;
		}
		return null;
	}
	

	/**
	 * True when the current user is a partner admin whose org, as a distributor of the requesting
	 * service, has the org among its customers (directly or through its sub-distributors).
	 */
	public static boolean isCurrentDistributorValid(Org org) throws IAMException {
		User currentUser = IAMUtil.getCurrentUser();
		if(org == null || currentUser == null || !currentUser.isPartnerAdmin()) {
			return false;
		}
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		// An org type of -1, as when the request names no service, gives false.
		int orgType = IAMUtil.getServiceOrgType(request == null ? null : Util.getServiceName(request));
		if(orgType == -1) {
			return false;
		}
		Map<String, String> customers = Util.serviceOrgAPI.getAllCustomersForDistributor(orgType, String.valueOf(currentUser.getZOID()));
		return customers != null && customers.containsKey(String.valueOf(org.getZOID()));
	}

}
