package com.adventnet.iam.internal;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.AuthDomainAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.AccountsAuditConstants;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.saml.SamlSignatureUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.URI;
import com.zoho.resource.internal.ResultTableHandler;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;
import org.bouncycastle.x509.X509V1CertificateGenerator;

public class Util {
    public static final Logger logger = Logger.getLogger(Util.class.getName());
	public static AuthDomainAPI authDomainAPI = null;
    private static final LRUCacheMap<String, Long> AUDITHASH = new LRUCacheMap<String, Long>(5000,
            500, (15 * 60 * 1000), TimeUnit.MILLISECONDS);

    public static boolean isMemberRetentionAllowed(int bits) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SORG_MEMBER_RETENTION_ENABLED_SERVICES.getValue());
        if (types.contains(bits)) {
            return true;
        }
        return false;
    }

    /**
     * Method to check if current Service Type has to be skipped from Invitation Status Check even when Invitation Status
     * is Active
     *
     * @param bits Service Type
     * @return true if the service has to be skipped
     */
    public static boolean toSkipInvitationStatusCheck(int bits) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SORG_INVITATION_STATUS_CHECK_SKIP_TYPES.getValue());
        if (types.contains(bits)) {
            return true;
        }
        return false;
    }

    /**
     * Method to check if accepted invite has to be deleted.
     *
     * @param type Service Type
     * @return true if delete has to be enabled
     */
    public static boolean toDeleteAcceptInvitation(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.DELETE_ACCEPT_INVITATION.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Determines whether to skip the parent relationship validation
     * between user org and invited org during sub-org invitation
     *
     * @param type Service Type
     * @return true if the service supports skipping parent relationship validation
     */
    public static boolean toSkipParentValidation(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.SKIP_PARENT_VALIDATION.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    public static boolean supportsForcedInvitationDeletion(int type) {
        List<Integer> types = ((List<Integer>) AccountsConfiguration.FORCE_DELETE_ALL_INVITATIONS.getValue());
        if (types.contains(type)) {
            return true;
        }else {
            return false;
        }
    }

    // ignore parent org relation for invite member.
    public static boolean ignoreParentForInvite(int type){
        return AccountsConfiguration.SKIP_PARENT_FOR_INVITE.checkCommaSpearatedList(String.valueOf(type), false);
    }
    public static boolean isTempAccessParentValidationEnabled(int orgType){
    	return AccountsConfiguration.TEMP_ACCESS_PARENT_VALIDATION_ENABLED_SERVICES.checkCommaSpearatedList(String.valueOf(orgType), false);
    }

    public static String getUserDateFormat(User user) {

        UserPreference upref = user.getUserPreference();
        String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
        String ucountry = user.getCountry() != null ? user.getCountry() : null;

        return  (upref != null && isValid(upref.getDateFormat())) ?  upref.getDateFormat() : (ulang != null) ? (ucountry != null) ? ( ( (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, new Locale(ulang, ucountry))).toPattern() )  : ( ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, new Locale(ulang))).toPattern() ) : getDefaultDateFormat();
    }

    public static boolean isMultiDCSupport(){
        return AccountsConfiguration.IS_OAUTH_MULTI_DC_ENABLED.toBooleanValue();
    }

    public static String multiDcLocations(){
        return (String) AccountsConfiguration.OAUTH_MULTI_DC_LOCATIONS.getValue();
    }

    public static void clearCurrentUserCache(User user) {
        notifyUserClearCache(user.getZuid());
    }

    public static void notifyUserClearCache(String zuid) {
        try {
            TicketManager.clearCurrentUserCache();
            AccountsSetup.getInstance().notifyLanguageChange(zuid, "") ;
            NotificationUtil.notifyUserTicketClear(zuid);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing CurrentUser Cache "+" for User : "+zuid, e);
        }
    }

    public static void clearUserCache(String zuid) {
        if(!isValid(zuid)){
            return;
        }
        try {											
            TicketManager.deleteTickets(zuid);
            IAMUtil.clearBeanProxyThreadLocal();
            AccountsSetup.getInstance().notifyLanguageChange(zuid, "");
            NotificationUtil.notifyUserTicketClear(zuid);
            if(IAMUtil.getCurrentRequest()!=null) {
            	IAMUtil.getCurrentRequest().setAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue(), "true");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing User Cache - "+zuid, e);
        }
    }
    
    public static void enhancedClearUserCache(String zuid, URI uri) {
        try {
            if(IAMUtil.getCurrentRequest()!=null && IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue())!=null && Boolean.valueOf(IAMUtil.getCurrentRequest().getAttribute(AccountsInternalConst.Attributes.USER_CACHE_CLEARED.getValue()).toString())) {
                if(uri == null || !HandlerUtil.isUserMigration(uri)) {
                    return;
                }                   
            }
            Util.clearUserCache(zuid);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occured while clearing User Cache - "+zuid, e);
        }
    }
	public static String serializeObject(Object obj){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        byte[] yourBytes = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            out.flush();
            yourBytes = bos.toByteArray();
            return CodecUtil.BASE64_ENCODE(yourBytes);
        } catch (Exception e) {
            logger.log(Level.WARNING, "@@@serializeObject Exception occured while serializing object to serializing", e);
        } finally {
            try {
                bos.close();
            } catch (IOException ex) {
	             // ignore close exception
	        }
        }
        return null;
	}
	public static Object deserializeToObject(String serializedString) {
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
        try {
        	bis = new ByteArrayInputStream(CodecUtil.BASE64_DECODE(serializedString));
            in = new ObjectInputStream(bis);
            Object obj = in.readObject(); 
            if(obj != null){
            	return obj;
            }
            return null;
        } catch (Exception e) {
            logger.log(Level.WARNING, "@@@deserializeToObject Exception occured while deserializing string to object. Serialized string:: "+serializedString, e);
        } finally {
          try {
            if (in != null) {
              in.close();
            }
          } catch (IOException ex) {
        	  // ignore close exception
          }
        }
		return null;
	}
	public static List<LoginRecord> getLoginHistory(long zuid, int month, int year, int start, int limit) throws IAMException{
		Calendar calendar = Calendar.getInstance();
		ResultTableHandler queryResult = null;
		List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
		int[] operationArray = new int[operationList.size()];
	    for(int i=0; i<operationArray.length; i++){
	    	operationArray[i] = operationList.get(i).intValue();
	    }
		SelectQuery selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
		com.adventnet.ds.query.Criteria criteria = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()),
	    		zuid, 
	    		Criteria.Comparator.EQUALS.getOperatorType()).and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray, Criteria.Comparator.IN.getOperatorType()));						
		selectquery.setCriteria(criteria);
		selectquery.setRange(new Range(start, limit));
		selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
		selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
		selectquery.setGroupByClause(new GroupByClause(Arrays.asList(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()))));
		AccountsSetup.getInstance().setindexHint(selectquery);
		String sql = ""; 
		try
    	{
    		sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
    		String suffix = "";
    		if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)){
    			AccountsSetup.getInstance().auditTemplateTableInstanceID();
    			TemplateTableInterface tti = (TemplateTableInterface)RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());    			
    			suffix = tti.getInstanceID();
    		}
    		else{
    			suffix = (month<10 ? "0"+month : month)+"_"+year;
    		}
    		String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+suffix;
            sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
            sql = sql.replace(newAuditTableName+"_ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_ZUIDndx"+"_"+suffix);
    		DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
			queryResult = dsb.executeQuery(ResultTableHandler.class, sql);
    	}catch (Exception e) {
    		logger.log(Level.WARNING, "Exception while fetching signin info for login history", e);
            
        }
		List<LoginRecord> list = new ArrayList<LoginRecord>();
		if(queryResult != null){
			list = ProtoToZliteUtil.toLoginRecords(month, year, queryResult, queryResult.rows);
		}
		if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR))	{
			while (list.size() < limit) {					
				Calendar secondCalendar = Calendar.getInstance();
				secondCalendar.set(Calendar.DATE, 1);
				secondCalendar.set(Calendar.MONTH, month - 1);
				secondCalendar.set(Calendar.YEAR, year);
				
				int diff = calendar.get(Calendar.MONTH) - secondCalendar.get(Calendar.MONTH);
				if (diff < 0) {
					diff = 12 + diff;
				}
				if (diff >= 2) {
					return list;
				}
				
				secondCalendar.add(Calendar.MONTH, -1);
				
				month = secondCalendar.get(Calendar.MONTH) + 1;
				year = secondCalendar.get(Calendar.YEAR);
				
				List<LoginRecord> additionalList = getLoginHistory(zuid, month, year, 0, limit-list.size());
				if(additionalList!=null){
					list.addAll(additionalList);
				}
			}
		}
		return list;
	}

	 public static List<String> generateCertificate() {
        return generateCertificate("sha-256");
    }

	public static List<String> generateCertificate(String algorithm) {
		List<String> result = new ArrayList<String>();
		try{
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();
			String pemCert = getPublicCertificate(keyPair.getPublic(), keyPair.getPrivate(), algorithm);
			StringBuilder certbuilder = new StringBuilder(); 
			certbuilder.append("-----BEGIN CERTIFICATE-----\n" + pemCert + "\n-----END CERTIFICATE-----");
			pemCert = certbuilder.toString();
            result.add(pemCert);
            result.add(DatatypeConverter.printBase64Binary(keyPair.getPrivate().getEncoded()));
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while creating certificate ", e);
			return null;
        }
	}
	
	public static String getPublicCertificate(PublicKey pubKey, PrivateKey privKey, String algorithm) throws CertificateEncodingException, InvalidKeyException, IllegalStateException, NoSuchAlgorithmException,SignatureException {
        long validity = 3 * 365 * 24 * 60 * 60 * 1000L; 
        long oneDay = 1 * 24 * 60 * 60 * 1000L;
        Date validityBeginDate = new Date(System.currentTimeMillis() - oneDay);
        Date validityEndDate = new Date(System.currentTimeMillis() + validity);
		X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
		X500Principal dnName = new X500Principal("CN="+" A");
		certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		certGen.setSubjectDN(dnName);				
		certGen.setIssuerDN(dnName); 
		certGen.setNotBefore(validityBeginDate);
		certGen.setNotAfter(validityEndDate);
		certGen.setPublicKey(pubKey);
		certGen.setSignatureAlgorithm("sha-1".equals(algorithm) ? "SHA1WithRSA" : "SHA256WithRSA");
		X509Certificate cert = certGen.generate(privKey);
		byte[] csrCert = cert.getEncoded(); 
		return new String(Base64.getEncoder().encode(csrCert));
	}
	
	public static boolean checkCertificateExpiry(String certificate) {
		try {
			X509Certificate cert = SamlSignatureUtil.getCertificate(certificate);
			Date date = new Date();
			if (date.before(cert.getNotAfter())) {
				return true;	
			}
		} catch (CertificateException e) {
			logger.log(Level.SEVERE, "Exception when checking for certificate Expiry");
            return false;
		}
        return false;	
	}
	public static void deleteTicket(String ticket) throws IAMException {
		AuthAPIRestProtoImpl authAPIRestProtoImpl = new AuthAPIRestProtoImpl();
		authAPIRestProtoImpl.deleteTicket(ticket);			
	}

	public static String getPasswordPolicyErrorMessage(IAMException.IAMErrorCode errorCode){
        AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE"); // No I18N
        String errorMessage = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), errorCode, passwordPolicy);
        if (isValid(errorMessage)) {
            return errorMessage;
        } else {
            return getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL");
        }
    }
	public static boolean isSamlSigninUsingDomain(String samlSigninDomain) {
		if (isValid(samlSigninDomain)) {
			Pattern pattern = (Pattern) AccountsConfiguration.IS_SAML_SIGNIN_USING_DOMAIN.getValue();
			return pattern.matcher(samlSigninDomain).matches();
		}
		return false;
	}

	/**
         * Audits password failure. The same emailID, password(hash), Service Name, ipAddress and userAgent
         * combination is audited at most once in 15 minutes.
         */
        public static void passwordVerifyFailureAudit(long zuid, String zaid, String emailID, String password, String ipAddress, String userAgent, boolean isClientPortal) {
            HttpServletRequest req = IAMUtil.getCurrentRequest();
            ipAddress       = (isValid(ipAddress)) ? ipAddress : IAMUtil.getRemoteUserIPAddress(req);
            userAgent  = (isValid(userAgent))  ? userAgent : IAMUtil.getUserAgent(req);
            String referer = (req != null) ? req.getHeader("Referer") : null;
            try{
                String pwdHash = CodecUtil.sha512Hex(password);
                String auditKey = MemCacheConstants.getTicketEntry(new Object[] { emailID, pwdHash, InvokerUtil.getRequestServiceName(), ipAddress, userAgent });
                boolean canAudit = (!AUDITHASH.containsKey(auditKey)) || ((System.currentTimeMillis() - AUDITHASH.get(auditKey)) > (15 * 60 * 1000));
                if(canAudit){
                    long currentTime = System.currentTimeMillis();
                    String signinTrackCookie = null;
                    String ticket = IAMUtil.getCurrentTicket();
                    if(isValid(ticket)){
                        signinTrackCookie = IAMUtil.encrypt(ticket, "0");
                    }
                    AuditProxy.getAuditAPI().doSignInFailedAudit(emailID, zuid+"", zaid, ipAddress, InvokerUtil.getRequestServiceName(), referer , userAgent, System.currentTimeMillis(), IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), signinTrackCookie, AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(), null, isClientPortal, AccountsConstants.IdentityProvider.ZOHO);
                    AUDITHASH.put(auditKey, currentTime);
                }
            }
            catch(Exception e){
                logger.log(Level.INFO,"Error while auditing password failure verification"+e); // No I18N
            }
        }

	public static boolean isBruteForceControllerEnabled() {
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.bruteforce.controller","false"));
	}
	public static boolean isAdvancedBruteForceControllerEnabled() {
        return (BeanProxy.isCacheEnabled() && "true".equals(AccountsConfiguration.getConfiguration("enable.advanced.bruteforce.controller","false")));
	}

    public static AccountsProto.Account.AuthDomain.MFAPolicy getUserAuthDomainMFAPolicy(User user) throws IAMException {
        ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
        if (authDomains != null && authDomains.size() > 0) {
            for(AccountsProto.Account.AuthDomain auth : authDomains) {
                if(auth != null){
                    AccountsProto.Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(), auth.getDomainName());
                    if(policy != null && policy.getEnable() != 0) {
                        return policy;
                    }
                }
            }
        }
        return null;
    }
}
