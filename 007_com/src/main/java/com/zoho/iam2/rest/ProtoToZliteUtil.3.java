package com.zoho.iam2.rest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.DataSourceBean;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.AuthDomain;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LoginRecord;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.PasswordPolicy;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.UserPhoto;
import com.adventnet.iam.UserPreference;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AuditResource;
import com.zoho.accounts.internal.AccountsService;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.data.DBUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.RESTProperties;
import com.zoho.resource.ResourceException;
import com.zoho.resource.TemplateTableInterface;
import com.zoho.resource.internal.ResultTableHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtoToZliteUtil {
	private static final Logger LOGGER = Logger.getLogger(ProtoToZliteUtil.class.getName());

	/**
	 * Converts pending group invitations into GroupMember entries. Returns null for a null list,
	 * and an empty list when no invitation has status 0.
	 */
	public static List<GroupMember> toGroupMembers(String zaid, String zgid, List<AccountsProto.Account.Group.GroupInvitation> grpInvsList) throws IAMException {
		List<GroupMember> invitations = null;
		if(grpInvsList != null){
			long zoid = IAMUtil.getLong(zaid);
			invitations = new ArrayList<GroupMember>(grpInvsList.size());
			for(AccountsProto.Account.Group.GroupInvitation gi : grpInvsList){
				// Only invitations with status 0 are kept; all others are skipped.
				if(gi.getInviteStatus() == 0){
					// An invitation with a valid ZUID other than "-1" gets a full member built
					// from the map. Any other invitation becomes an email-only member.
					if(Util.isValid(gi.getInviteZuid()) && !"-1".equals(gi.getInviteZuid())) {
						String zuid = gi.getInviteZuid();
						if(zuid == null || "-1".equals(zuid)) {
							// Long.parseLong throws NumberFormatException if zgid is not numeric.
							GroupMember gm = new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime());
							invitations.add(gm);
						}
						else {
							Map map = new HashMap(7);
							map.put("ZGID", zgid);
							map.put("ZUID", gi.getInviteZuid());
							map.put("CREATED_TIME", gi.getCreatedTime());
							// The login name is preferred over the invited email when it is valid.
							map.put("EMAIL_ID", Util.isValid(gi.getLoginName()) ? gi.getLoginName() : gi.getInviteEmailId());
							map.put("ZOID", zoid);
							map.put("DISPLAY_NAME", gi.getDisplayName());
							map.put("FULL_NAME", gi.getFullName());
							GroupMember gm = new GroupMember(map);
							invitations.add(gm);
						}
					}
					else {
						GroupMember gm = new GroupMember(Long.parseLong(zgid), gi.getInviteEmailId(), gi.getCreatedTime());
						invitations.add(gm);
					}
				}
			}
		}
		return invitations;
	}

	/**
	 * Returns null only when both inputs are null. Otherwise the map always holds ZUID plus
	 * whichever parts are present.
	 */
	public static UserPreference toUserPreference(String zuid, AccountsProto.Account.User.Preference pref, AccountsProto.Account.User.UserPhoto up) {
		if(pref != null || up != null){
			Map map = new HashMap(8);
			map.put("ZUID", zuid);
			if(pref != null){
				// THEME and DATE_FORMAT are added only when valid, so invalid values leave the
				// keys absent rather than blank.
				if(Util.isValid(pref.getTheme())) {
					map.put("THEME", pref.getTheme());
				}
				if(Util.isValid(pref.getDateFormat())) {
					map.put("DATE_FORMAT", pref.getDateFormat());
				}
				map.put("NEWS_LETTER_SUBSCRIPTION", pref.getNewsLetterSubscription());
				map.put("USER_TFA_STATUS", pref.getUserTfaStatus());
				map.put("TFA_PREF_OPTION", pref.getTfaPrefOption());
				map.put("ENABLE_PASSWORD_EXPIRY_NOTIFICATION", pref.getPasswordExpiryNotification());
				map.put("USER_FONTS", pref.getFont());
			}
			if(up != null){
				map.put("PHOTO_VIEW_PERMISSION", ProtoConverterUtil.convertViewPermission(up.getViewPermission(), false));
				map.put("USER_PHOTO_EXIST", up.getIsPhotoExists());
			}
			return new UserPreference(map);
		}
		else {
			return null;
		}

	}



	/**
	 * The password policy sub-resource is requested so that the fetched auth domain carries the
	 * policy that toPasswordPolicy reads.
	 */
	public static AccountsProto.Account.AuthDomain toAuthDomain(Accounts.AuthDomainURI aduri) throws IAMException {
		List<String> list = new ArrayList<String>(1);
		list.add(Accounts.RESOURCE.PASSWORDPOLICY.table());
		AccountsProto.Account.AuthDomain authDomain = (AccountsProto.Account.AuthDomain) RestProtoUtil.GET(aduri.setSubResources(list));
		return authDomain;
	}

	/**
	 * Returns null when the domain is null or has no password policy.
	 */
	public static PasswordPolicy toPasswordPolicy(String zaid, AccountsProto.Account.AuthDomain ad) {
		if(ad != null && ad.hasPasswordPolicy()){
			Map map = new HashMap(10);
			map.put("ZID", IAMUtil.getLong(zaid));
			map.put("MAX_INVALID_LOGINATTEMPT", ad.getAllowedFailedLoginAttempts());
			map.put("ACCOUNT_LOCK_PERIOD", ad.getLockPeriod());
			AccountsProto.Account.AuthDomain.PasswordPolicy pp = ad.getPasswordPolicy();
			// Stored limits are clamped to the configured bounds: minimums are raised and the
			// maximum is lowered. For example, a stored minimum length of 6 with a default of 8
			// yields 8.
			map.put("MIN_LEN", Math.max(pp.getMinLen(), Util.getUserPasswordDefaultMinLength()));
			map.put("MAX_LEN", Math.min(pp.getMaxLen(), Util.getUserPasswordDefaultMaxLength()));
			map.put("MIN_SPECIAL_CHARS", Math.max(pp.getMinSpecialChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.special.character", "1"))));
			map.put("MIN_NUMERIC_CHARS", Math.max(pp.getMinNumericChars(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.numeric.character", "1"))));
			// Mixed case is required when either the policy sets it to 1 or the configuration flag
			// is "true", which is also the flag's default.
			map.put("MIXED_CASE", ((pp.getMixedCase() == 1) || "true".equals(AccountsConfiguration.getConfiguration("enable.password.mixedcase.check", "true"))));
			map.put("PASS_EXPIRY", pp.getPassExpiry());
			map.put("PASSWORD_HISTORY", Math.max(pp.getPasswordHistory(), IAMUtil.getInt(AccountsConfiguration.getConfiguration("min.password.history", "1"))));
			map.put("DICTIONARY_CHECK_ENABLED", pp.getDictionaryCheckEnabled());
			map.put("MIN_LENGTH_TO_IGNORE_CHECKS", AccountsConfiguration.MINIMUM_PASSWORD_LENGTH_TO_IGNORE_CHECKS.toIntValue());
			map.put("MIN_SEQUENCE_LENGTH", pp.getMinSequenceLength());
			map.put("MIN_CONTINUOUS_CHARS", pp.getMinContinuousChars());
			map.put("PASSWORD_MIN_AGE", pp.getPasswordMinimumAge());
			return new PasswordPolicy(map);
		}
		else {
			return null;
		}

	}

	/**
	 * Returns null for a null domain. IS_VERIFIED is stored as an int and counts verification of
	 * the base domain as well.
	 */
	public static OrgDomain toOrgDomain(AccountsProto.Account.Domain domain, boolean checkIsParentDomainVerified) {
		if(domain != null){
			Map map = new HashMap(10);
			map.put("ORG_DOMAIN", domain.getDomain());
			map.put("ZOID", domain.getParent().getZaid());
			map.put("IS_PRIMARY", domain.getIsPrimary());
			map.put("IS_REGISTERED_BY_ZOHO", domain.getIsRegisteredByZoho());
			map.put("DOMAIN_CREATED_TIME", domain.getCreatedTime());
			map.put("VERIFICATION_CODE", domain.getVerificationCode());
			map.put("VERIFICATION_MODE", domain.getVerificationMode());
			boolean isDomainVerified = domain.getIsVerified();
			boolean isDomainVerifiedByParent = false;
			// The base domain is checked only for unverified domains and only on request, because
			// the check issues a separate GET.
			if(!isDomainVerified && checkIsParentDomainVerified) {
				isDomainVerifiedByParent = isBaseDomainVerified(domain);
			}
			map.put("IS_VERIFIED", ProtoConverterUtil.booleanToInt(isDomainVerified || isDomainVerifiedByParent));
			map.put("IS_VERIFIED_BY_BASE_DOMAIN", isDomainVerifiedByParent);
			map.put("VERIFICATION_DATE", domain.getVerificationDate());
			// An empty or null verifier becomes -1. A non-numeric value throws
			// NumberFormatException.
			map.put("VERIFIED_BY", domain.getVerifiedBy() != null && !domain.getVerifiedBy().isEmpty() ? Long.parseLong(domain.getVerifiedBy()) : -1L);
			map.put("PARENT_DOMAIN", domain.getParentDomain());
			map.put("EXPIRY_DATE", domain.getExpiryDate());
			map.put("DOMAIN_TYPE", domain.getDomainType());
			map.put("STATUS", domain.getStatus());
			map.put("STATUS_MODIFIED_TIME", domain.getStatusModifiedTime());
			return new OrgDomain(map);
		}else {
			return null;
		}

	}
	
	/**
	 * True only when this domain is unverified, has a distinct base domain, and that base domain
	 * is verified.
	 */
	public static boolean isBaseDomainVerified(AccountsProto.Account.Domain domain) {
		if(!domain.getIsVerified()) {
			String baseDomainName = com.zoho.accounts.internal.util.Util.getBaseDomain(domain.getDomain());
			// A domain that is its own base domain is not looked up again.
			if(IAMUtil.isValid(baseDomainName) && !domain.getDomain().equals(baseDomainName)) {
				try {
					AccountsProto.Account.Domain baseDomain = (AccountsProto.Account.Domain)Accounts.getDomainURI(domain.getParent().getZaid(), baseDomainName).GET();
					return baseDomain != null && baseDomain.getIsVerified();
				} catch (ResourceException e) {
					// A failed lookup is logged and treated as not verified.
					LOGGER.log(Level.WARNING, "!!!Exception while checking base domain verified or not ", e);
				}
			}
		}
		return false;
	}

	/**
	 * The one-argument form always includes the base-domain check.
	 */
	public static OrgDomain toOrgDomain(AccountsProto.Account.Domain domain) {
		return toOrgDomain(domain, true);
	}
	
	
	/**
	 * Builds login records for the given rows, pairing each login row with its first later
	 * sign-out from the audit table of that month. Matched rows are removed from the caller's
	 * list. Returns null when rows is null.
	 */
	public static List<LoginRecord> toLoginRecords(int month, int year, ResultTableHandler queryResult, List<Object[]> rows) throws IAMException {
		if(rows != null){
			int limit = rows.size();
			Calendar calendar = Calendar.getInstance();
			List<LoginRecord> loginRecords = new ArrayList<LoginRecord>(limit);
			Boolean excludePrivateIP = (Boolean)AccountsConfiguration.LOGINRECORDS_EXCLUDE_PRIVATEIPS.getValue();
			// Rows are removed inside the loop, so i is stepped back after each removal to land on
			// the next row. Only unmatched rows are left for the later months.
			for(int i = 0; i < rows.size(); i++) {
				Object[] row = rows.get(i);
				Map map = queryResult.convertToMap(row);
				String zuid = (String)map.get("ZUID");
				String tokenDigest = (String)map.get("TOKEN_DIGEST");
				List<Integer> operationList = AccountsConstants.AuditOperationConstants.getAuditOperationIDs(AccountsConstants.AuditOperationConstants.AUDIT_SIGN_OUT);
				int operationArray[] = new int[operationList.size()];
				for(int j=0; j<operationArray.length; j++){
					operationArray[j] = operationList.get(j);
				}
				SelectQuery selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
				com.adventnet.ds.query.Criteria c =  new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), operationArray, Criteria.Comparator.IN.getOperatorType()))
						.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType()));
				selectquery.setCriteria(c);
				// At most two rows are fetched. Only the first is read, which is the earliest
				// sign-out after the login because the sort at the next step is ascending.
				selectquery.setRange(new Range(0, 2));
				selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
				selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), true));
				AccountsSetup.getInstance().setindexHint(selectquery);
				String sql = "";
				ResultTableHandler signOutQueryResult = null;
				try {
					sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
					String suffix = "";
					// The current month's audit table is named by the live template instance ID.
					// Earlier months use a zero-padded "MM_year" suffix, so month 3 gives "03_"
					// followed by the year, and month 11 gives "11_" followed by the year.
					if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
						AccountsSetup.getInstance().auditTemplateTableInstanceID();
						TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
						suffix = tti.getInstanceID();
					}else {
						suffix = (month < 10 ? "0"+month : Integer.valueOf(month)) + "_" + year;
					}
					String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() +"_"+suffix;
					// Every occurrence of the template name is rewritten, including inside the
					// index hint, which becomes "<table>_<suffix>_ZUIDndx".
					sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
					// Turns the rewritten hint back into the index name form
					// "<table>_ZUIDndx_<suffix>".
					sql = sql.replace(newAuditTableName+"_"+"ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+"ZUIDndx"+"_"+suffix);
					DataSourceBean dsb =  DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
					signOutQueryResult = (ResultTableHandler)dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
				}
				catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception while fetching signout info for login history", e);
				}
				LoginRecord lRecord = null;
				if(signOutQueryResult!=null && signOutQueryResult.rows.size()>0) {

					Map signOutMap = signOutQueryResult.convertToMap((Object[]) signOutQueryResult.rows.get(0));
					String ipAddress = (String)map.get("IP_ADDRESS");
					// Private addresses are masked only when the configuration asks for it.
					if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
						map.put("IP_ADDRESS", "****");
					}
					map.put("START_TIME", map.get("CREATED_TIME"));
					Service service = Util.SERVICEAPI.getService((Integer)map.get("APP_ID"));
					map.put("SERVICE_NAME", service.getServiceName());
					// Duration is sign-out time minus login time, in the units of CREATED_TIME.
					map.put("DURATION", (Long)signOutMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
					map.put("TOKEN_DIGEST", tokenDigest);
					lRecord = new LoginRecord(map);
					loginRecords.add(lRecord);
					rows.remove(i);
					i--;
				}
				else if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
					int m = month;
					int y = year;
					ResultTableHandler validateQueryResult = null;
					while(true) {
						Calendar secondCalendar = Calendar.getInstance();
						// Day 10 is set before the month so that a day such as 31 cannot roll the
						// lenient Calendar into the following month.
						secondCalendar.set(Calendar.DATE, 10);
						secondCalendar.set(Calendar.MONTH, m-1);
						secondCalendar.set(Calendar.YEAR, y);
						// The month gap is wrapped into 0..11. For example, a January second
						// calendar (0) against a December current date (11) gives -11 + 12 = 1.
						int diff = secondCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH);
						if(diff < 0 ) {
							diff = 12+diff;
						}
						if(!(diff<2)) {
							break;
						}
						selectquery = new SelectQueryImpl(Table.getTable(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()));
						c =  new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.ZUID.column()), zuid, Criteria.Comparator.EQUALS.getOperatorType())
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.TOKEN_DIGEST.column()), tokenDigest, Criteria.Comparator.EQUALS.getOperatorType()))
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.OPERATION_ID.column()), Integer.valueOf(AccountsConstants.AuditOperation.VALIDATE.operationId()), Criteria.Comparator.EQUALS.getOperatorType()))
								.and(new com.adventnet.ds.query.Criteria(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), map.get("CREATED_TIME"), Criteria.Comparator.GREATER_THAN.getOperatorType()));
						selectquery.setCriteria(c);
						selectquery.setRange(new Range(0, 2));
						selectquery.addSelectColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), "*"));
						// Descending order, so the first row is the latest validate entry after
						// the login.
						selectquery.addSortColumn(new SortColumn(Column.getColumn(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.CREATED_TIME.column()), false));
						AccountsSetup.getInstance().setindexHint(selectquery);
						sql="";
						try {
							sql = RelationalAPI.getInstance().getSelectSQL(selectquery);
							String suffix = "";
							if(month == calendar.get(Calendar.MONTH)+1 && year == calendar.get(Calendar.YEAR)) {
								AccountsSetup.getInstance().auditTemplateTableInstanceID();
								TemplateTableInterface tti = (TemplateTableInterface) RESTProperties.getInstance("accounts").getTemplateTableClassMap().get(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.table());
								suffix = tti.getInstanceID();
							}else {
								suffix = (month < 10 ? "0"+month : Integer.valueOf(month)) + "_" + year;
							}
							String newAuditTableName = AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname() +"_"+suffix;
							sql = sql.replace(AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname(), newAuditTableName);
							sql = sql.replace(newAuditTableName+"_"+"ZUIDndx", AuditResource.RESOURCE.ACCOUNTAUDITTEMPLATE.sqlname()+"_"+"ZUIDndx"+"_"+suffix);
							DataSourceBean dsb =  DBUtil.getDataSourceBean(AccountsService.Space.AUDIT.getValue());
							validateQueryResult = (ResultTableHandler)dsb.executeQuery(ResultTableHandler.class, sql, new Object[0]);
						}
						catch(Exception e) {
							LOGGER.log(Level.WARNING, "Exception while fetching validate info for login history", e);
						}
						if(validateQueryResult !=null && validateQueryResult.rows.size()>0) {
							break;
						}
						// step back one month
						secondCalendar.add(Calendar.MONTH, -1);
						m = secondCalendar.get(Calendar.MONTH)+1;
						y = secondCalendar.get(Calendar.YEAR);
					}
					// Without a validate entry, the record is still added but carries no DURATION.
					if(validateQueryResult !=null && validateQueryResult.rows.size()>0) {
						Map validateMap = validateQueryResult.convertToMap((Object[]) validateQueryResult.rows.get(0));
						map.put("DURATION", (Long)validateMap.get("CREATED_TIME") - (Long)map.get("CREATED_TIME"));
					}
					String ipAddress = (String)map.get("IP_ADDRESS");
					if(Util.isValid(ipAddress) && excludePrivateIP && IAMUtil.isPrivateIP(ipAddress)) {
						map.put("IP_ADDRESS", "****");
					}
					map.put("START_TIME", map.get("CREATED_TIME"));
					Service service = Util.SERVICEAPI.getService((Integer)map.get("APP_ID"));
					map.put("SERVICE_NAME", service.getServiceName());
					map.put("TOKEN_DIGEST", tokenDigest);
					lRecord = new LoginRecord(map);
					loginRecords.add(lRecord);
					rows.remove(i);
					i--;
				}
			}

			// move on to the following months until enough records are found
			while(loginRecords.size() < limit) {
				Calendar secondCalendar = Calendar.getInstance();
				secondCalendar.set(Calendar.DATE, 10);
				secondCalendar.set(Calendar.MONTH, month-1);
				secondCalendar.set(Calendar.YEAR, year);
				if(!(calendar.compareTo(secondCalendar) > 0)) {
					break;
				}
				secondCalendar.add(Calendar.MONTH, 1);
				month = secondCalendar.get(Calendar.MONTH)+1;
				year = secondCalendar.get(Calendar.YEAR);
				// The recursive call sizes its own limit from the rows left after this month's
				// removals.
				List<LoginRecord> additionalList = toLoginRecords(month, year, queryResult, rows);
				if(additionalList != null) {
					loginRecords.addAll(additionalList);
				}
			}
			return loginRecords;
		}
		return null;
	}

}
