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

/**
 * Static helpers that manage system configuration, secret keys, listeners,
 * open IDs, partners, invitations and registration audit records through the
 * REST layer.
 */
public class CSPersistenceAPIImpl 
{

	private static final Logger LOGGER = Logger.getLogger(CSPersistenceAPIImpl.class.getName());
	private static Map<String, Pattern> wmsTrustedDomainCache = null;
	private static final String SUGGEST_FN = "$FN$";
	private static final String SUGGEST_LN = "$LN$";
	private static final String SUGGEST_RANDOM_NUMBER = "$RDM_NO$";
	/**
	 * Twenty patterns built from the $FN$, $LN$ and $RDM_NO$ tokens: each name alone or paired in
	 * either order, joined directly or by "." or "_", with or without the random-number token at
	 * the end.
	 */
	private static final List<String> USERNAME_SUGGESTION_FORMATS = Arrays.asList(
	SUGGEST_FN, SUGGEST_LN, SUGGEST_FN + SUGGEST_LN, SUGGEST_LN + SUGGEST_FN,
	SUGGEST_FN + "." + SUGGEST_LN, SUGGEST_LN + "." + SUGGEST_FN, SUGGEST_FN + "_" + SUGGEST_LN, SUGGEST_LN + "_" + SUGGEST_FN,
	SUGGEST_FN + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_RANDOM_NUMBER, SUGGEST_FN + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + "." + SUGGEST_RANDOM_NUMBER,
	SUGGEST_FN + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_FN  + SUGGEST_LN  + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + SUGGEST_RANDOM_NUMBER,
	SUGGEST_FN + SUGGEST_LN  + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + "." + SUGGEST_RANDOM_NUMBER, SUGGEST_FN + SUGGEST_LN  + "_" + SUGGEST_RANDOM_NUMBER, SUGGEST_LN + SUGGEST_FN + "_" + SUGGEST_RANDOM_NUMBER);
	
	// ISCScope Caches
	public static Map<Integer, ISCScope> iscScopeIDToScopeCache	= null;
	public static Map<String, Map<String, ISCScope>> iscServiceScopeToScopeCache = null;
	private static Map<String, String> serviceNameVsAliasNameCache = null;
		
	
	public static boolean addSystemConfiguration(String name, String value) throws Exception
	{
		AppResourceProto.App.Configuration config = AppResourceProto.App.Configuration.newBuilder().setConfigName(name).setConfigValue(value).build();
		RestProtoUtil.POST(AppResource.getConfigurationURI("AaaServer"),config);
		// The configuration cache is cleared only after the POST returns; if the POST throws, the
		// cache is left as it was.
		AccountsConfiguration.clearConfiguration();
		
		return true;
	}
	
	public static boolean updateSystemConfiguration(String name, String value) throws Exception
	{
		AppResource.ConfigurationURI confUri = AppResource.getConfigurationURI("AaaServer", name);
		RestProtoUtil.PUT(confUri, AppResourceProto.App.Configuration.newBuilder().setConfigValue(value).build());
		// As with add, the cache is cleared only once the PUT has returned without an exception.
		AccountsConfiguration.clearConfiguration();
		return true;
	}
	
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
	
	public static List<Map> getSecretKey(String key) throws Exception 
	{
		// The list always holds exactly one map, built from the single key fetched by label.
		ArrayList<Map> list = new ArrayList<Map>(1);
		AccountsProto.Account.SecretKey secretKey=(AccountsProto.Account.SecretKey)RestProtoUtil.GET(Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(),key));
		list.add(ProtoToZliteUtil.toIAMSecretKeyMap(secretKey));
		return list;
	}
	 
	public static List<Map> getAllSecretKeys() throws Exception
	{
		 AccountsProto.Account.SecretKey[] secretkeys =   (AccountsProto.Account.SecretKey[]) RestProtoUtil.GETS(Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID()));
		 // Returns null, not an empty list, when no keys exist.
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
	
	public static  boolean updateSecretKey(String label, int vperiod, String algorithm, int klength,String olabel) throws Exception 
	{
		// The old label locates the key, so passing a different new label renames it.
		Accounts.SecretKeyURI secretkeyuri = Accounts.getSecretKeyURI(ProtoUtil.getDefaultZAID(),olabel);
		AccountsProto.Account.SecretKey skb = AccountsProto.Account.SecretKey.newBuilder().setKeyLabel(label).setValidityPeriod(vperiod).setKeyAlgorithm(algorithm).setKeyLength(klength).build();
		RestProtoUtil.PUT(secretkeyuri, skb);
		return true;
	}
	
	public static SystemResourceProto.Listener getListener(String listenerId) throws IAMException
	{
		// A null ID returns null without sending a request.
		if(listenerId != null)
		{
			return (SystemResourceProto.Listener)RestProtoUtil.GET(SystemResource.getListenerURI(listenerId));
		}
		return null;
	}
	
    public static int addOpenId(long zuid,String openid,String email, int idpCode) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        OpenIDUtil.addOpenId(zaid, String.valueOf(zuid), email, openid, idpCode);
        // Always returns 1; failures surface only as exceptions.
        return 1;
    }
    
    public static boolean updateOpenId(String emailId,long ZUID,int idpCode,String openId) throws Exception
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(ZUID);
        return updateOpenId(zaid,emailId,ZUID,idpCode,openId);
    }

    public static boolean updateOpenId(String zaid,String emailId,long ZUID,int idpCode,String openId) throws Exception
    {
    	String openIdPermaLink= AccountsUtil.computeAutoPermaLink(openId);
    	AccountsProto.Account.User.OpenId o =AccountsProto.Account.User.OpenId.newBuilder().setOpenId(openId).setEmailId(emailId).setIdp(idpCode).build();
    	// The resource is keyed by the permalink computed from the open ID itself, so the same ID
    	// always maps to the same link.
    	Accounts.getOpenIdURI(zaid, ZUID,openIdPermaLink).POSTONPUT(o);
        return true;
    }

    public static boolean updateOpenId(String oldOpenId,String newOpenId,String emailId,String zaid,String zuidStr,int idpCode) throws Exception
    {
    	String oldOpenIDLink= AccountsUtil.computeAutoPermaLink(oldOpenId);
    	AccountsProto.Account.User.OpenId openid = AccountsProto.Account.User.OpenId.newBuilder().setEmailId(emailId).setOpenId(newOpenId).setIdp(idpCode).build();
    	// The resource is located by the permalink of the old open ID, while the body carries the
    	// new one.
    	Accounts.getOpenIdURI(zaid, zuidStr, oldOpenIDLink).PUT(openid);
        return true;
    }
    
    public static boolean deleteOpenIdZuid(long zuid,int fbconnect) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	// Deletes every open ID of the user whose IDP code equals fbconnect.
    	return Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.IDP,fbconnect)).build().DELETE();
    }
    
    public static boolean deleteOpenIdEmail(long zuid, String emailId) throws IAMException
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	// Deletes every open ID of the user whose email ID matches.
    	return RestProtoUtil.DELETE(Accounts.getOpenIdURI(zaid, zuid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.OPENID.EMAIL_ID, emailId)).build());
    }
    
    public static AccountsProto.Account.User.OpenId[] getOpenIdByZuid(long zuid) throws Exception
    {
    	String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
    	AccountsProto.Account.User.OpenId[] syss =(AccountsProto.Account.User.OpenId[])Accounts.getOpenIdURI(zaid, zuid).GETS();
        return syss;
    }
    
    public static boolean addPartner(String domain,long partnerZUID,String name,String emailId,boolean status) throws Exception
    {
    	// The boolean status is stored as an int and the partner zuid as a string.
    	SystemResourceProto.Partner partner = SystemResourceProto.Partner.newBuilder().setPartnerDomain(domain).setPartnerZuid(String.valueOf(partnerZUID)).setPartnerName(name).setPartnerEmailid(emailId).setPartnerStatus(ProtoConverterUtil.booleanToInt(status)).build();
    	RestProtoUtil.POST(SystemResource.getPartnerURI(), partner);
    	return true;
    }
    
    public static boolean updatePartner(String name,long partnerZUID,String emailId,boolean status,String domain)  throws Exception
    {
    	SystemResource.PartnerURI partneruri=SystemResource.getPartnerURI(domain);
    	SystemResourceProto.Partner partner = (SystemResourceProto.Partner)RestProtoUtil.GET(partneruri);
    	// Merges the stored partner first so fields not set here keep their stored values; the
    	// domain both locates and is rewritten into the record.
    	partner = SystemResourceProto.Partner.newBuilder().mergeFrom(partner).setPartnerDomain(domain).setPartnerZuid(String.valueOf(partnerZUID)).setPartnerName(name).setPartnerEmailid(emailId).setPartnerStatus(ProtoConverterUtil.booleanToInt(status)).build();
    	RestProtoUtil.PUT(partneruri,partner);
    	return true;
    }
    
    public static boolean deletePartner(String domain) throws Exception
    {
    	SystemResource.PartnerURI partneruri= SystemResource.getPartnerURI(domain);
    	return RestProtoUtil.DELETE(partneruri);
    }
    
    public static boolean addOrgInvitation(long ZOID, String emailAddress, int status) throws Exception
    {
    	Accounts.InvitationURI invitationURI = Accounts.getInvitationURI(ZOID);
    	AccountsProto.Account.Invitation invitation = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailAddress).setInviteStatus(status).build();
    	RestProtoUtil.POST(invitationURI, invitation);
    	return true;
    }
    
    public static String getHIPPassword(String digest) throws Exception 
	{
		// An invalid digest skips the request, and both that case and a missing captcha return
		// null.
		AccountsProto.Account.Captcha captcha = Util.isValid(digest) ? Accounts.getCaptchaURI("system", digest).GET() : null;
		return captcha != null ? captcha.getCaptchaText() : null;
	}
    
    public static boolean addRegistrationAudit(Object regID,Object appIP,Object remoteIP,String useragent,String referrer,Object serviceID,Object starttime,Object currentZUID) throws Exception
    {
		// When registration audit is disabled nothing is sent and the method still returns true.
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// regID, appIP and remoteIP must be Strings, serviceID an Integer and starttime a
			// Long; a null starttime fails on unboxing. A null currentZUID is stored as the text
			// "null".
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setRegId((String)regID).setAppIp((String)appIP).setUserAgent(useragent).setReferrer(referrer).setAppId((Integer)serviceID).setCurrentZuid(String.valueOf(currentZUID)).setRemoteIp((String)remoteIP).setCreatedTime((Long)starttime).build();	
			RestProtoUtil.POST(AuditResource.getRegistrationAuditTemplateURI(),ra);
		}
		return true;
    }
    
    public static boolean addGAPPSRegistrationAudit(Object regID,Object zaid,Object zuid,Object emailId,Object serviceName,Object ipAddress,Object referrer,Object userIDP,Object userAgent,Object createdTime) throws Exception
    {
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// The zuid fills both zuid-after-registration and current zuid, and createdTime fills
			// both start and end time; status is written as 0. Each Object must hold the cast type
			// or a ClassCastException is thrown.
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setRegId((String)regID).setZaid((String)zaid).setZuidAfterReg((String)zuid).setCurrentZuid((String)zuid).setEmailId((String)emailId).setAppId(Util.getServiceId((String)serviceName)).setRemoteIp((String)ipAddress).setReferrer((String)referrer).setIdp((String)userIDP).setUserAgent((String)userAgent).setCreatedTime((Long)createdTime).setEndTime((Long)createdTime).setStatus(0).build();	
		    RestProtoUtil.POST(AuditResource.getRegistrationAuditTemplateURI(),ra);
		}
		return true;
    }
    
    
	/**
	 * Returns false when auditing is off or no matching record exists; true only after the PUT.
	 */
	public static boolean updateRegistrationAuditCount(Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// A record is matched on both registration ID and remote IP, so the same ID from
			// another IP updates nothing.
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			AuditResourceProto.RegistrationAuditTemplate ra = (AuditResourceProto.RegistrationAuditTemplate)RestProtoUtil.GET(rauri);
			if(ra!=null)
			{
				// The PUT body carries only the incremented count, read just before from the same
				// record; other fields are not sent.
				ra =AuditResourceProto.RegistrationAuditTemplate.newBuilder().setGetCount(ra.getGetCount()+1).build();
				RestProtoUtil.PUT(rauri, ra);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes status 3 with the given email. Returns false when auditing is off or no record
	 * matches the ID and IP pair.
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
					// Appends to the stored list with one comma between; stored "a,b" plus "c"
					// gives "a,b,c", and stored "a,b," plus "c" also gives "a,b,c".
					nerrors  = registrationAudit.getErrors()+(registrationAudit.getErrors().endsWith(",")?"":",")+errors;
					// The combined list is cut only when it passes 250 characters, and then to the
					// first 249; for example a 260-character result keeps 249. New errors on a
					// record with no stored errors are stored whole, with no length check.
					nerrors = ((nerrors!=null)&&(nerrors.length() > 250 ))?nerrors.substring(0, 249):nerrors;
				}
				AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setEmailId(emailid).setErrors(nerrors).setStatus(3).build();
				RestProtoUtil.PUT(rauri, ra);
				return true;
			}
		}
		return false;
	}

	public static boolean updateRegistrationAuditReferrer(Object referrer,Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// Only the referrer is sent; the record is matched on registration ID and remote IP.
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setReferrer((String)referrer).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;	
	}

	
	public static boolean updateRegistrationAuditStatus(Object status, Object regID, Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// Status comes from the caller and must be an Integer; zuid-after-registration is
			// reset to "-1".
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus((Integer)status).setZuidAfterReg(String.valueOf(-1)).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;	
	}    

	public static boolean updateRegistrationAuditStatus(Object regID,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// Writes the fixed status 2 and resets zuid-after-registration to "-1".
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus(2).setZuidAfterReg(String.valueOf(-1)).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,regID).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}

	public static boolean updateRegistrationAuditSuccess(Object time,Object zuid,Object emailid,String reg_id,Object remoteIpAddr) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// Writes status 0, the end time and the zuid after registration; time must be a Long.
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setEndTime((Long)time).setStatus(0).setZuidAfterReg(String.valueOf(zuid)).setEmailId((String)emailid).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,reg_id).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIpAddr))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}

	public static boolean updateRegistrationAuditIdp(Object idp,Object reg_id,Object remoteIP) throws Exception
	{
		if(AccountsConfiguration.ENABLE_REGISTRATION_AUDIT.toBooleanValue())
		{
			// Writes status 4 with the given IDP and resets zuid-after-registration to "-1".
			AuditResourceProto.RegistrationAuditTemplate ra = AuditResourceProto.RegistrationAuditTemplate.newBuilder().setStatus(4).setZuidAfterReg(String.valueOf(-1)).setIdp((String)idp).build();
			AuditResource.RegistrationAuditTemplateURI rauri = AuditResource.getRegistrationAuditTemplateURI().getQueryString().setCriteria(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REG_ID,reg_id).and(new Criteria(AuditResource.RESOURCE.REGISTRATIONAUDITTEMPLATE.REMOTE_IP,remoteIP))).build();
			RestProtoUtil.PUT(rauri, ra);
		}
		return true;
	}
	

}
