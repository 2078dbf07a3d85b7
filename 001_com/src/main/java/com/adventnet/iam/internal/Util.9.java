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
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.TicketManager;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.api.CacheInternalAPI;
import com.adventnet.iam.security.LRUCacheMap;
import com.adventnet.iam.servlet.PasswordValidator;
import com.adventnet.iam.servlet.SpamMonitor;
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
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.AuthAPIRestProtoImpl;
import com.zoho.iam2.rest.ProtoToZliteUtil;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.TemplateTableInterface;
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

	public static CacheInternalAPI cacheInternalAPI = null;
	public static AuthDomainAPI authDomainAPI = null;

	public static void changeCountrySignupCount(HttpServletRequest request, boolean increaseCount) {

		String countryCode = null;
		try {
			IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());

			if (ipInfo != null) {
				countryCode = ipInfo.getCountryCode();
			}

			// countryCode stays null when no IP info is found, and the cache key is still built
			// from that null value.
			String countryCodeHitDetails = cacheInternalAPI.getCache(MemCacheConstants.OPTIONAL_POOL,
					MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode));
			int count = 1;
			long initialTime = System.currentTimeMillis();
			long durationInConfig = IAMUtil.getInt(AccountsConfiguration
					.getConfiguration("captcha.monitor.limit.duration.hours", "3"));

			SpamMonitor monitor = null;
			if (isValid(countryCodeHitDetails)) {
				monitor = (SpamMonitor) deserializeToObject(countryCodeHitDetails);

				if (IAMUtil.isValid(monitor)) {
					count = monitor.getCount();
					initialTime = monitor.getInitialisedTime();

					long timediff = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - initialTime);

					if (timediff >= durationInConfig) {
						count = 0;
						timediff = 0;
					}

					if (increaseCount) {
						monitor.incrementCount();
					} else {
						monitor.decrementCount();
					}

					// Shortens the cache expiry to what is left of the window. The hours are
					// floored, so with 3 configured hours and 2h59m elapsed, the entry expires in
					// 1 hour. After a reset, timediff is 0 and the full duration applies.
					durationInConfig = durationInConfig - timediff;
				}
			} else {
				// No cached entry exists, so a new window starts now with a count of 1.
				monitor = new SpamMonitor(count, initialTime);
			}

			// Any failure here, including in the cache or serialization, is only logged. The
			// signup flow is never interrupted.
			cacheInternalAPI.upsertWithExpiry(MemCacheConstants.OPTIONAL_POOL,
					MemCacheConstants.getCountryCodeSignupThresholdkey(countryCode), serializeObject(monitor),
					TimeUnit.HOURS.toMillis(durationInConfig));
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"Exception occured while changing country specific unverified signup count. countryCode:: "
							+ countryCode,
					e);
		}
	}

	/**
	 * Checks whether the given org type is listed as supporting disabled
	 * service orgs being added.
	 */
	public static boolean isAddDisabledServiceOrgSupported(int orgType) {

		return AccountsConfiguration.ADD_DISABLED_SERVICEORG_SUPPORTED_TYPES.checkCommaSpearatedList(String.valueOf(orgType), false);
	}

	public static boolean isMigrateToOrgSupported(int orgType) {
		// The configured value is cast to a list of integers, and orgType is boxed to Integer for
		// contains.
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.SORG_MIGRATE_TO_ORG_SUPPORTED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isConvertToOrgSupported(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.MIGRATE_TO_ORG_ENABLED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isModeratorAllowedToMigrate(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.MODERATOR_MIGRATE_ALLOWED_TYPES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isMemberRetentionAllowed(int orgType) {
		@SuppressWarnings("unchecked")
		List<Integer> types = (List<Integer>) AccountsConfiguration.SORG_MEMBER_RETENTION_ENABLED_SERVICES.getValue();
		if (types.contains(orgType)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the parent is to be skipped for invites of the given org
	 * type.
	 */
	public static boolean ignoreParentForInvite(int orgType) {
		return AccountsConfiguration.SKIP_PARENT_FOR_INVITE.checkCommaSpearatedList(String.valueOf(orgType),
				false);
	}

	/**
	 * Uses the user's stored date format when one is set. Otherwise it takes the short date
	 * pattern for the user's language, with the country when present, and falls back to the
	 * default format only when no language is available.
	 */
	public static String getUserDateFormat(User user) {
		UserPreference upref = user.getUserPreference();
		String ulang = user.getLanguage() != null ? user.getLanguage() : getDefaultLanguage();
		String ucountry = user.getCountry() != null ? user.getCountry() : null;

		return upref != null && isValid(upref.getDateFormat()) ? upref.getDateFormat()
				: ulang != null
						? ucountry != null
								? ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
										new Locale(ulang, ucountry))).toPattern()
								: ((SimpleDateFormat) java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
										new Locale(ulang))).toPattern()
						: getDefaultDateFormat();

	}

	public static boolean isMultiDCSupport() {
		return AccountsConfiguration.IS_OAUTH_MULTI_DC_ENABLED.toBooleanValue();
	}

	public static String multiDcLocations() {

		return (String) AccountsConfiguration.OAUTH_MULTI_DC_LOCATIONS.getValue();

	}

	/**
	 * Failures are logged and never thrown, so a later step is skipped if an earlier one throws.
	 */
	public static void clearCurrentUserCache(User user) {
		try {
			TicketManager.clearCurrentUserCache();
			AccountsSetup.getInstance().notifyLanguageChange(String.valueOf(user.getZUID()), "");
			RedisMessageInterface.notifyUserTicketClear(String.valueOf(user.getZUID()));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured while clearing CurrentUser Cache  ", e);
		}
	}

	/**
	 * Produces Java serialization bytes encoded as Base64. Returns null on any failure, including
	 * an object that is not serializable.
	 */
	public static String serializeObject(Object obj) {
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
			logger.log(Level.WARNING, "@@@serializeObject Exception occured while serializing object to serializing",
					e);
			return null;
		} finally {
			try {
				bos.close();
			} catch (IOException ex) {
				// ignore close exception
			}
		}
	}

	/**
	 * Reverses serializeObject. Bad Base64, a bad stream or an unknown class all give null, and
	 * the whole input string is logged.
	 */
	public static Object deserializeToObject(String serializedString) {
		ByteArrayInputStream bis = null;
		ObjectInput in = null;
		try {
			bis = new ByteArrayInputStream(CodecUtil.BASE64_DECODE(serializedString));
			in = new ObjectInputStream(bis);
			Object obj = in.readObject();
			if (obj != null) {
				return obj;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING,
					"@@@deserializeToObject Exception occured while deserializing string to object. Serialized string:: "
							+ serializedString,
					e);
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				// ignore close exception
			}
		}
	}

	/**
	 * Returns up to limit sign-in records of the given month. For the current
	 * month, missing rows are filled from at most the previous two months.
	 */
	public static List<LoginRecord> getLoginHistory(long zuid, int month, int year, int start, int limit)
			throws IAMException {
		Calendar calendar = Calendar.getInstance();

		List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_IN);
		int[] operationArray = new int[operationList.size()];
		for (int i = 0; i < operationArray.length; i++) {
			operationArray[i] = operationList.get(i);
		}

		SelectQuery selectquery = new SelectQueryImpl(
				Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));

		com.adventnet.ds.query.Criteria c = new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid,
				Criteria.Comparator.EQUALS.getOperatorType())
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
								AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray,
								Criteria.Comparator.IN.getOperatorType()));

		selectquery.setCriteria(c);
		selectquery.setRange(new Range(start, limit));
		selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
		selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));

		// Groups rows by token digest, so each token yields one row.
		selectquery.setGroupByClause(new GroupByClause(Arrays.asList(new Column[] { Column.getColumn(
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(),
				AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()) })));

		AccountsSetup.getInstance().setindexHint(selectquery);

		String sql = "";
		ResultTableHandler queryResult = null;
		try {

			sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
			String suffix = "";
			// Calendar.MONTH is 0-based while month is 1-based. The current month reads the live
			// audit table instance, and other months read a table suffixed with a two-digit month,
			// an underscore and the year.
			if (month == (calendar.get(Calendar.MONTH) + 1) && year == (calendar.get(Calendar.YEAR))) {
				AccountsSetup.getInstance().auditTemplateTableInstanceID();
				TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap()
						.get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
				suffix = tti.getInstanceID();
			} else {
				suffix = (month < 10 ? "0" + month : month) + "_" + year;
			}

			String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_" + suffix;
			sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
			// The first replace has already renamed the index hint to the monthly table name
			// followed by _ZUIDndx, so this second replace must come after it; it rewrites the
			// hint to the template index name with the suffix appended.
			sql = sql.replace(newAuditTableName + "_ZUIDndx",
					AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() + "_ZUIDndx" + "_" + suffix);
			DataSourceBean dsb = DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
			queryResult = (ResultTableHandler) dsb.executeQuery(ResultTableHandler.class, sql);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while fetching signin info for login history", e);
		}
		List<LoginRecord> list = new ArrayList<>();
		if (queryResult != null) {
			list = ProtoToZliteUtil.toLoginRecords(month, year, queryResult, queryResult.rows);
		}
		if (month == (calendar.get(Calendar.MONTH) + 1) && year == (calendar.get(Calendar.YEAR))) {
			// This is current month. Fetch from previous month tables, if
			// required.
			while (list.size() < limit) {
				Calendar secondCalendar = Calendar.getInstance();
				// Sets the day to 1 before changing the month. A day such as the 31st would
				// otherwise roll a shorter month over into the next one.
				secondCalendar.set(Calendar.DAY_OF_MONTH, 1);
				secondCalendar.set(Calendar.MONTH, month - 1);
				secondCalendar.set(Calendar.YEAR, year);
				// Months back from the current month, counted from the fixed calendar. At a year
				// boundary the raw difference goes negative: reading November while in January
				// gives 0 - 10 = -10, and adding 12 gives 2, which stops the loop. So at most the
				// two previous months are read.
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
				List<LoginRecord> additionalList = getLoginHistory(zuid, month, year, 0, limit - list.size());
				if (additionalList != null) {
					list.addAll(additionalList);
				}
			}
		}
		return list;
	}

	public static List<String> generateCertificate() {
		return generateCertificate("sha-256");
	}

	/**
	 * Returns the PEM certificate first and the Base64 encoded private key second, or null if
	 * generation fails.
	 */
	public static List<String> generateCertificate(String algorithm) {
		List<String> result = new ArrayList<String>();
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.generateKeyPair();

			String pemCert = Util.getPublicCertificate(keyPair.getPublic(), keyPair.getPrivate(), algorithm);
			StringBuilder certbuilder = new StringBuilder();
			certbuilder.append("-----BEGIN CERTIFICATE-----\n" + pemCert + "\n" + "-----END CERTIFICATE-----");
			pemCert = certbuilder.toString();
			result.add(pemCert);
			result.add(DatatypeConverter.printBase64Binary(keyPair.getPrivate().getEncoded()));
			return result;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while creating certificate ", e);
		}
		return null;
	}

	public static String getPublicCertificate(PublicKey pubKey, PrivateKey privKey, String algorithm)
			throws CertificateEncodingException, InvalidKeyException, IllegalStateException, NoSuchAlgorithmException,
			SignatureException {
		// The cast to long must apply before the multiplication. Three years is 94,608,000,000 ms,
		// which overflows int arithmetic.
		long validity = (long) 3 * 365 * 24 * 60 * 60 * 1000; // Valid for 3 years
		final long oneDay = 24 * 60 * 60 * 1000; // One day in ms
		// The start of validity is one day in the past, so the certificate already counts as valid
		// to a verifier whose clock runs up to a day behind.
		Date validityBeginDate = new Date(System.currentTimeMillis() - oneDay);
		Date validityEndDate = new Date(System.currentTimeMillis() + validity);
		X509V1CertificateGenerator certGen = new X509V1CertificateGenerator();
		X500Principal dnName = new X500Principal("CN= A");
		// The serial number is the current time in milliseconds, so two certificates made in the
		// same millisecond get the same serial.
		certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
		certGen.setSubjectDN(dnName);
		certGen.setIssuerDN(dnName); // use the same
		certGen.setNotBefore(validityBeginDate);
		certGen.setNotAfter(validityEndDate);
		certGen.setPublicKey(pubKey);
		// Only the exact string "sha-1" selects SHA1WithRSA. Any other value, including "SHA-1",
		// signs with SHA256WithRSA.
		certGen.setSignatureAlgorithm(algorithm.equals("sha-1") ? "SHA1WithRSA" : "SHA256WithRSA");
		X509Certificate cert = certGen.generate(privKey);
		byte[] csrCert = cert.getEncoded();

		final Base64.Encoder encoder = Base64.getEncoder();

		return new String(encoder.encode(csrCert));
	}

	/**
	 * True only when the certificate parses and the current time is before its end date. The start
	 * date is not checked, and a parse failure returns false.
	 */
	public static boolean checkCertificateExpiry(String certificate) {
		try {
			X509Certificate cert = SamlSignatureUtil.getCertificate(certificate);
			Date date = new Date();
			if (date.before(cert.getNotAfter())) {
				return true;
			}
		} catch (CertificateException e) {
			logger.log(Level.SEVERE, "Exception when checking for certificate Expiry");
		}
		return false;

	}

	public static void deleteTicket(String ticket) throws IAMException {
		AuthAPIRestProtoImpl impl = new AuthAPIRestProtoImpl();
		impl.deleteTicket(ticket);
	}

	public static String getPasswordPolicyErrorMessage(IAMException.IAMErrorCode errorCode) {
		com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy passwordPolicy = (com.zoho.accounts.AccountsProto.Account.AuthDomain.PasswordPolicy) IAMUtil
				.getCurrentRequest().getAttribute("PASSWORD_POLICY_ERROR_MESSSAGE");
		String errorMessage = PasswordValidator.getErrorMessage(IAMUtil.getCurrentRequest(), errorCode,
				passwordPolicy);
		// Falls back to the general error message when the validator gives no message for this
		// code.
		if (isValid(errorMessage)) {
			return errorMessage;
		}
		return getI18NMsg(IAMUtil.getCurrentRequest(), "IAM.ERROR.GENERAL");
	}

	/**
	 * The configured pattern must match the whole domain string. An empty or invalid domain is
	 * never a match.
	 */
	public static boolean isSamlSigninUsingDomain(String samlSigninDomain) {
		if (isValid(samlSigninDomain)) {
			Pattern pattern = (Pattern) AccountsConfiguration.IS_SAML_SIGNIN_USING_DOMAIN.getValue();
			return pattern.matcher(samlSigninDomain).matches();
		}
		return false;
	}

	/**
	 * Remembers recent failed-password audits for 15 minutes, holding at most 5000 keys.
	 */
	private static final LRUCacheMap<String, Long> AUDITHASH = new LRUCacheMap<String, Long>(5000, 500, 1000 * 60 * 15, TimeUnit.MILLISECONDS);

	public static void passwordVerifyFailureAudit(long zuid, String zaid, String emailID, String password,
			String ipAddress, String userAgent, boolean isClientPortal) {
		HttpServletRequest req = IAMUtil.getCurrentRequest();
		ipAddress = isValid(ipAddress) ? ipAddress : IAMUtil.getRemoteUserIPAddress(req);
		userAgent = isValid(userAgent) ? userAgent : getUserAgentForSignin(req);
		String referer = req != null ? req.getHeader("Referer") : null;
		try {
			String pwdHash = CodecUtil.sha512Hex(password);

			String auditKey = MemCacheConstants.getTicketEntry(emailID, pwdHash, InvokerUtil.getRequestServiceName(),
					ipAddress, userAgent);
			// An entry older than 15 minutes also allows a new audit, even if the LRU map still
			// holds it. Only a SHA-512 hex digest of the password goes into the key.
			boolean canAudit = !AUDITHASH.containsKey(auditKey)
					|| (System.currentTimeMillis() - ((Long) AUDITHASH.get(auditKey)) > (1000 * 60 * 15));

			if (canAudit) {
				long currentTime = System.currentTimeMillis();
				String signinTrackCookie = null;
				String ticket = IAMUtil.getCurrentTicket();
				if (isValid(ticket)) {
					signinTrackCookie = IAMUtil.encrypt(ticket, "0");
				}
				AuditProxy.getAuditAPI().doSignInFailedAudit(emailID, zuid + "", zaid, ipAddress,
						InvokerUtil.getRequestServiceName(), referer, userAgent, System.currentTimeMillis(),
						IAMStatusCode.StatusCode.SIFA_INVALID_PASSWORD.getAuditCode(), signinTrackCookie,
						AccountsAuditConstants.SignInFailedRequestType.FAILURE_VIA_VERIFY_APPPASSWORD.getValue(),
						isClientPortal);
				// Records the time only after the audit call returns, so a failed audit call does
				// not suppress the next attempt.
				AUDITHASH.put(auditKey, currentTime);
			}

		} catch (Exception e1) {
			// Audit failures are logged at INFO level and swallowed, so password verification
			// continues.
			logger.log(Level.INFO, "Error while auditing password failure verification" + e1);
		}
	}
	
	public static boolean isBruteForceControllerEnabled() {
		return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.bruteforce.controller","false"));
	}
	
	
	public static boolean isAdvancedBruteForceControllerEnabled() {
		return BeanProxy.isCacheEnabled() && "true".equals(AccountsConfiguration.getConfiguration("enable.advanced.bruteforce.controller","false"));
	}

	/**
	 * Walks the domains in the order returned and gives the first policy whose enable value is
	 * nonzero. Returns null when no domain has one.
	 */
	public static AccountsProto.Account.AuthDomain.MFAPolicy getUserAuthDomainMFAPolicy(User user) throws IAMException{
		ArrayList<AccountsProto.Account.AuthDomain> authDomains = IAMUtil.getUserAuthDomainsInOrder(user);
		if(authDomains != null && authDomains.size() > 0) {
			for(AccountsProto.Account.AuthDomain authDomain : authDomains) {
				if(authDomain != null) {
					AccountsProto.Account.AuthDomain.MFAPolicy policy = authDomainAPI.getMFAPolicy(user.getZaid(), authDomain.getDomainName());
					if(policy != null && policy.getEnable()!= 0) {
						return policy;
					}
				}
			}
		}
		return null;
	
	}
}
