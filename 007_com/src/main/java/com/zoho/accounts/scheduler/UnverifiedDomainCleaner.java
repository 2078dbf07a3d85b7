/*
 * Runs as a scheduled job that looks up the registration expiry of organisations' domains and acts
 * on it. It stores expiry dates or lookup outcome codes on each domain, marks domains expiring
 * soon or expired, and mails the org's admins and the parent org's admins. It also deletes
 * unverified domains past a grace period, and deletes long-expired domains along with matching
 * user emails. Expiry comes from RDAP via a TLD map read from RDAPInfo.json, or from WHOIS for
 * country-code TLDs via WHOISInfo.yml. Both maps and the WHOIS date pattern stay cached in static
 * fields until clearCache.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgDomain;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil.MailConstants;
import com.zoho.accounts.mail.SendMail;
import com.zoho.accounts.mail.SendMail.MailType;
import com.zoho.data.DBUtil;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.net.whois.WhoisClient;
import org.apache.commons.validator.routines.DomainValidator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * The scheduler calls execute with the job id; every other member is static, so the lookup caches
 * live for the life of the class and are shared by all runs.
 */
public class UnverifiedDomainCleaner extends SchedulerSetUp {
	
	/**
	 * Outcome codes stored in the DOMAIN EXPIRY_DATE column in place of a timestamp, where any
	 * positive value is an epoch-millisecond expiry. NOT_FOUND and the two retry values form a
	 * countdown: each failed lookup lowers the stored value by one, from 0 to -1 to -2 to -3.
	 * RETRY_COMPLETED at -3 and every lower code fall outside the expiry queries, which select
	 * values above -3.
	 */
	public static enum DomainLookupResponse {
		NOT_FOUND(0l),
		RETRY_1(-1l,true),
		RETRY_2(-2l,true),
		RETRY_COMPLETED(-3l),
		PORTAL_DOMAIN(-5l),
		RDAP_NOT_FOUND(-10l),
		WHOIS_NOT_FOUND(-20l),
		WHOIS_PARSE_ISSUE(-21l),
		INVALID(-30l);
		
		/**
		 * The value written to and read from the EXPIRY_DATE column.
		 */
		long responseType;
		/**
		 * True only for RETRY_1 and RETRY_2; it selects the longer WHOIS connect timeout on the
		 * next lookup.
		 */
		boolean isRetry= false;
		
		private DomainLookupResponse(long responseType) {
			this.responseType = responseType;
		}
		
		private DomainLookupResponse(long responseType, boolean isRetry) {
			this.responseType = responseType;
			this.isRetry = isRetry;
		}
		
		public long dbValue() {
			return responseType;
		}
		
		public boolean isRetry() {
			return isRetry;
		}
		
		/**
		 * Overloads Enum.valueOf(String) to map a stored column value back to its constant. It
		 * returns null for any value without a constant, including every positive timestamp, so
		 * callers must check for null.
		 */
		public static DomainLookupResponse valueOf(long responseType) {
			for(DomainLookupResponse lookupRes: values()) {
				if(lookupRes.dbValue()==responseType) {
					return lookupRes;
				}
			}
			return null;
		}
	}
	
	public static final Logger LOGGER = Logger.getLogger(UnverifiedDomainCleaner.class.getName());
	/**
	 * Maps a lower-case TLD to its RDAP base URL and is filled lazily by loadRDAPURLs. An empty
	 * map means not yet loaded, and clearCache empties it to force a reload.
	 */
	public static HashMap<String, String> rdapUrlMap = new HashMap<String, String>();
	/**
	 * Maps an upper-case TLD to its WHOIS host, loaded from WHOISInfo.yml on first use by
	 * getWHOISServerURL.
	 */
	public static Map<String, Object> tlDvsDomainMap = new HashMap<String, Object>();
	/**
	 * Compiled WHOIS expiry pattern, built on first use from configuration; the date text must be
	 * its capture group 8.
	 */
	public static Pattern expiryDomainPattern = null;
	
	/**
	 * Takes one timestamp and passes it to every pass, so all grace-period cutoffs are measured
	 * from the same instant. At most one of the two expiry passes runs, with
	 * SEND_DOMAIN_STATUS_MAIL choosing the mailing V1 pass over the older one. The
	 * unverified-domain cleanup always runs, followed by expired-domain removal, which checks its
	 * own flag.
	 */
	@Override
	public void execute(long jobid) throws Exception 
	{
		long currentTime = System.currentTimeMillis();
		if(AccountsConfiguration.SEND_DOMAIN_STATUS_MAIL.toBooleanValue()) {
			changeExpiredDomainsAsUnverifiedV1(currentTime, jobid);
		}else if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("change.expired.domains.as.unverified","false"))){
			changeExpiredDomainsAsUnverified(currentTime, jobid);
		}
		
		LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, clearing Unverified Domains started ", new Object[] {jobid} );
		long totalDomainsDeleted = clearUnverifiedDomains(currentTime);
		LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, clearing Unverified Domains ended, TotalDomainsDeleted - {1}", new Object[] {jobid, totalDomainsDeleted} );
		clearExpiredDomain(currentTime, jobid);
	}
	
	/**
	 * Older expiry pass that sends no mail. For verified domains whose expiry is unknown, pending
	 * retry or inside the repurchase window, it stores a fresh lookup result. When enabled, it
	 * also marks a domain unverified once its expiry has passed and the account's announcement was
	 * seen recently. Any exception ends the pass and is only logged.
	 */
	public static void changeExpiredDomainsAsUnverified(long time,long jobid){
		LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, change expired domains as unverified started ", new Object[] {jobid} );
		List<String> tableNames = new ArrayList<String>(2);
		tableNames.add(RESOURCE.DOMAIN.sqlname());
		tableNames.add(RESOURCE.ACCOUNT.sqlname());
		int expiryChanged=0,verficationChanged=0,totalUpdated=0,portalUpdated=0;
		
		try {

			// End of the repurchase window. For example, a 30-day REPURCHASE_DOMAIN_GRACE_PERIOD
			// gives time + 30*86,400,000, that is time + 2,592,000,000 ms. The days-to-seconds
			// product is computed in int before the multiply by 1000L.
			long aboutToExpireTime = time+AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L;
			// Reads as IS_VERIFIED AND (EXPIRY_DATE null OR (EXPIRY_DATE > -3 AND EXPIRY_DATE <
			// aboutToExpireTime)), so a domain holding RETRY_COMPLETED or any lower code is never
			// picked again.
			Criteria criteria = new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), true, Comparator.EQUALS.getOperatorType())
                    .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), null, Comparator.EQUALS.getOperatorType())
                 .or(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), DomainLookupResponse.RETRY_COMPLETED.dbValue(), Comparator.GREATER_THAN.getOperatorType())
                     .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), aboutToExpireTime, Comparator.LESS_THAN.getOperatorType()))));
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
			DataObject verfiedDomainsDO;
			// start is 1-based. It advances only for rows that still match the query after being
			// handled, because rows whose update takes them out of the query drop from the result
			// and shift later rows forward.
			int start=1,limit=1000;
			do
			{
				selectQuery.setRange(new Range(start, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
				verfiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
				// An empty page ends paging here; the do-while condition also ends it after a page
				// shorter than limit.
				if(verfiedDomainsDO==null || verfiedDomainsDO.isEmpty()){
					break; 
				}
				Iterator<Row> accountRows = verfiedDomainsDO.getRows(RESOURCE.ACCOUNT.sqlname());
				Row accountRow;String zaid;
				while(accountRows.hasNext()){
					accountRow = accountRows.next();
					zaid = (String) accountRow.get(RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					// Domain rows that belong to this account, found through the DataObject's join
					// between the two tables.
					Iterator<Row> verifiedDomainRows = verfiedDomainsDO.getRows(RESOURCE.DOMAIN.sqlname(),accountRow);
					Row domainRow;
					// Fetched at most once per account, and only when some domain passes the
					// expiry cutoff below, so accounts with no such domain make no configuration
					// call.
					Boolean isVisited =null;
					while(verifiedDomainRows.hasNext()){
						domainRow = verifiedDomainRows.next();
						String domainName = (String) domainRow.get(RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());
						// Domains matching the exclude pattern get PORTAL_DOMAIN (-5) instead of a
						// lookup, but only while PORTAL_DOMAINS_DATA_POPULATED is false. Since -5
						// is below -3 the row leaves the query, so start is not advanced.
						if(!AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() && Util.isDomainMatchingWithExcludePattern(domainName)) {
							RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName).addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString()),AccountsProto.Account.Domain.newBuilder().setExpiryDate(DomainLookupResponse.PORTAL_DOMAIN.dbValue()).build());
							portalUpdated++;
							continue;
						}
						
						AccountsProto.Account.Domain.Builder b = AccountsProto.Account.Domain.newBuilder();
						Long expiryDate = domainRow.getLong(RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase());
						
						// A null expiry counts as 0, that is NOT_FOUND, so a never-checked domain
						// starts the retry countdown just like one whose lookup failed.
						expiryDate=(expiryDate==null)?0:expiryDate;
						// Retry state only changes the WHOIS connect timeout inside getExpiryDate.
						boolean isRetry=(DomainLookupResponse.RETRY_1.dbValue()==expiryDate) || (DomainLookupResponse.RETRY_2.dbValue()==expiryDate);
						Long  newExpiryDate = getExpiryDate(domainName,isRetry);
						// A real expiry is stored only if it is later than the stored value and
						// lies in the future. Otherwise nothing is set, and the row is skipped
						// further down with start++.
						if(newExpiryDate>0 ){
							if(newExpiryDate>expiryDate && (newExpiryDate > System.currentTimeMillis())){
								b.setExpiryDate(newExpiryDate);
								expiryChanged++;
							}
						}else{
							if(newExpiryDate == DomainLookupResponse.NOT_FOUND.dbValue()) {
								// Countdown step: a stored 0 becomes -1, -1 becomes -2 and -2
								// becomes -3. Only the step to -3 takes the row out of the query,
								// so the other two steps advance start past the row.
								if(expiryDate <= DomainLookupResponse.NOT_FOUND.dbValue() && expiryDate > DomainLookupResponse.RETRY_COMPLETED.dbValue()) {
									newExpiryDate = expiryDate-1;
									if(newExpiryDate != DomainLookupResponse.RETRY_COMPLETED.dbValue()) {
										start++;
									}
								}
							}
							// Whatever non-positive value results is stored. Codes below -3, such
							// as RDAP_NOT_FOUND (-10) or INVALID (-30), keep the domain out of
							// later runs.
							b.setExpiryDate(newExpiryDate);
							expiryChanged++;
						}
						
						// Compares the stored expiry, not the fresh one, with time minus
						// EXPIRED_DOMAIN_GRACE_PERIOD days. Verification is cleared only if the
						// fresh lookup also returns a timestamp that has already passed and the
						// announcement check succeeds.
						if(AccountsConfiguration.MARK_EXPIRED_DOMAINS_UNVERIFIED.toBooleanValue() && expiryDate!=null && expiryDate<(time-AccountsConfiguration.EXPIRED_DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L)){
							if(isVisited == null) isVisited = isAnnouncementVisited(zaid);
							if(isVisited && newExpiryDate >0 && System.currentTimeMillis() > newExpiryDate) {
								b.setIsVerified(false);
								verficationChanged++;
							}
						}
						
						// Nothing to write: the row still matches the query, so start moves past
						// it.
						if(! (b.hasExpiryDate() || b.hasIsVerified())){
							start++;continue;
						}
						// Every PUT in this job carries SKIP_ANTISPAM set to true.
						RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName).addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString()), b.build());
						totalUpdated++;
					}
				}
			}while(verfiedDomainsDO.size(RESOURCE.DOMAIN.sqlname())>=limit);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains :: {0} ",e);
		}
		LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, change expired domains as unverified ended expiryUpdated - {1} , verificationUpdated - {2} , totalUpdated - {3} , portalUpdated - {4} , processingTime - {5} ", new Object[] {jobid,expiryChanged,verficationChanged,totalUpdated,portalUpdated,System.currentTimeMillis()-time});
	}
	
	/**
	 * Deletes unverified domains created more than DOMAIN_GRACE_PERIOD days before time. It keeps
	 * domains that match the exclude pattern and those whose parent domain the same account has
	 * verified. Returns the number of deletions reported by the delete calls; an exception ends
	 * the loop and returns the count so far.
	 */
	public static long clearUnverifiedDomains(long time) {
		long totalDomainsDeleted = 0;
		List<String> tableNames = new ArrayList<String>(2);
		tableNames.add(RESOURCE.DOMAIN.sqlname());
		tableNames.add(RESOURCE.ACCOUNT.sqlname());
		
		try {
			long expiry = time-(AccountsConfiguration.DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L);
			
			Criteria criteria = new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.CREATED_TIME.column().toUpperCase()),expiry , Comparator.LESS_EQUALS.getOperatorType())
					                        .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()),false , Comparator.EQUALS.getOperatorType()))
							                .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.STATUS.column().toUpperCase()),OrgDomain.DomainStatus.UNVERIFIED.dbValue() , Comparator.EQUALS.getOperatorType()));
			
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
			DataObject unVerfiedDomainsDO;
			int start=1,limit=1000;
			
			
			// Paging ends only when a page comes back empty, not on a short page, because the
			// offset update below depends on deletions rather than page size.
			while(true)
			{
				selectQuery.setRange(new Range(start, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
				unVerfiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
				if(unVerfiedDomainsDO==null || unVerfiedDomainsDO.isEmpty()){
					break;
				}
				// Account ids on this page, used to fetch all their verified domains with a single
				// IN query.
				List<String> zaids= new ArrayList<String>();
				Iterator<Row> accountRows = unVerfiedDomainsDO.getRows(RESOURCE.ACCOUNT.sqlname());
				while(accountRows.hasNext()){
					Row accountRow = accountRows.next();
					zaids.add( (String) accountRow.get(RESOURCE.ACCOUNT.ZAID.column().toUpperCase()));
				}
				// The first iterator was used up collecting zaids, so a fresh one is taken for the
				// main loop.
				accountRows = unVerfiedDomainsDO.getRows(RESOURCE.ACCOUNT.sqlname());

				Criteria criteriaForVerifiedDomains =  new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), true, Comparator.EQUALS.getOperatorType()).and(new Criteria(Column.getColumn(RESOURCE.ACCOUNT.sqlname(), RESOURCE.ACCOUNT.ZAID.column().toUpperCase()),zaids.toArray(),Comparator.IN.getOperatorType()));
				SelectQuery selectVerifiedDomains = QueryConstructor.get(tableNames, criteriaForVerifiedDomains);
				LOGGER.log(Level.FINE, "QueryForVerfiedDomains: ", RelationalAPI.getInstance().getSelectSQL(selectVerifiedDomains));
				DataObject verifiedDomainsDO= DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectVerifiedDomains);
				
				Row accountRow;
				String zaid;
				int deletedDomainsCount=0;
				
				while(accountRows.hasNext()){
					accountRow = accountRows.next();
					zaid = (String) accountRow.get(RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					List<String> verifiedDomains = new ArrayList<String>();
					Iterator<Row> verifiedDomainRows = verifiedDomainsDO.getRows(RESOURCE.DOMAIN.sqlname(),accountRow);
					Row domainRow;
					while(verifiedDomainRows.hasNext()){
						domainRow = verifiedDomainRows.next();
						verifiedDomains.add((String) domainRow.get(RESOURCE.DOMAIN.DOMAIN.column().toUpperCase()));
					}
					List<Object> unVerfiedDomainList= new ArrayList<Object>();
					Iterator<Row> unVerifiedDomainRows = unVerfiedDomainsDO.getRows(RESOURCE.DOMAIN.sqlname(),accountRow);
					
					while(unVerifiedDomainRows.hasNext()){
						domainRow = unVerifiedDomainRows.next();
						String domainName = (String) domainRow.get(RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());
						// Whether a name counts as having a verified parent is decided by
						// Util.isParentDomainVerified against this account's verified list.
						if(!Util.isDomainMatchingWithExcludePattern(domainName) && !Util.isParentDomainVerified(domainName, verifiedDomains)) {
							unVerfiedDomainList.add(domainName);
						}
					}
					if(unVerfiedDomainList==null || unVerfiedDomainList.isEmpty()) {
						continue;
					}
					// One DELETE per account removes all of its selected domains through an IN
					// criteria on the domain name. The count is taken from the deleted messages
					// that the call returns.
					URI uri = Accounts.getDomainURI(zaid).getQueryString().setCriteria(new com.zoho.resource.Criteria(RESOURCE.DOMAIN.DOMAIN, Comparator.IN, unVerfiedDomainList)).build();
					if(uri.DELETE() && uri.getDeletedMessages()!=null && uri.getDeletedMessages().size()>0){
						deletedDomainsCount +=uri.getDeletedMessages().size();
					}
				}
				totalDomainsDeleted = totalDomainsDeleted+deletedDomainsCount;
				// Deleted rows vanish and the survivors move up, so the offset skips only the
				// survivors. For example, start 1, limit 1000 and 200 deletions give a next start
				// of 801.
				start=start+limit-deletedDomainsCount;
			}
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains :: {0} ",e);
		}
		return totalDomainsDeleted;
	}
	
	/**
	 * Mailing expiry pass. It looks up each domain with status VERIFIED or EXPIRING_SOON whose
	 * expiry is unknown, retrying or inside the repurchase window. Per account it collects expired
	 * and expiring-soon domains and mails the org admins and the parent org's admins. It writes
	 * the EXPIRING_SOON or EXPIRED status only if the org mail went out. Other lookup bookkeeping,
	 * such as the retry countdown, is written per domain straight away.
	 */
	public static void changeExpiredDomainsAsUnverifiedV1(long time,long jobid){
		LOGGER.log(Level.INFO,"@@@@ Job V1:: scheduleId - {0}, change expired domains as unverified started ", new Object[] {jobid} );
		List<String> tableNames = new ArrayList<String>(2);
		tableNames.add(RESOURCE.DOMAIN.sqlname());
		tableNames.add(RESOURCE.ACCOUNT.sqlname());
		int expiryChanged=0,totalUpdated=0,portalUpdated=0,aboutToExpireMailCount=0,expiredDomaincount=0;
		
		try {

			long aboutToExpireTime = time+AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L;
			Criteria expiryCriteria =  new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), null, Comparator.EQUALS.getOperatorType())
			                                     .or(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), DomainLookupResponse.RETRY_COMPLETED.dbValue(), Comparator.GREATER_THAN.getOperatorType())
			                                     .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), aboutToExpireTime, Comparator.LESS_THAN.getOperatorType())));
			// The query is STATUS IN (EXPIRING_SOON, VERIFIED) AND (EXPIRY_DATE null OR -3 <
			// EXPIRY_DATE < aboutToExpireTime). Domains set to EXPIRED leave the query; those set
			// to EXPIRING_SOON stay in it.
			Criteria criteria = new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.STATUS.column().toUpperCase()), new int [] {OrgDomain.DomainStatus.EXPIRING_SOON.dbValue(),OrgDomain.DomainStatus.VERIFIED.dbValue() }, Comparator.IN.getOperatorType())
                                .and(expiryCriteria);
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
			DataObject verfiedDomainsDO;
			int start=1,limit=1000;
			do
			{
				selectQuery.setRange(new Range(start, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
				verfiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
				if(verfiedDomainsDO==null || verfiedDomainsDO.isEmpty()){
					break; 
				}
				Iterator<Row> accountRows = verfiedDomainsDO.getRows(RESOURCE.ACCOUNT.sqlname());
				while(accountRows.hasNext()){
					
					HashMap<String, Long> expiredDomainMap = new HashMap<String, Long>(); // Domains whose expiry date has passed
					List<JSONObject> expiringSoonDomainList = new ArrayList<JSONObject>(); // Domains expiring within the repurchase grace period
					
					Row accountRow = accountRows.next();
					String zaid = (String) accountRow.get(RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					Iterator<Row> verifiedDomainRows = verfiedDomainsDO.getRows(RESOURCE.DOMAIN.sqlname(),accountRow);
					Row domainRow;
					
					while(verifiedDomainRows.hasNext()){
						domainRow = verifiedDomainRows.next();
						String domainName = (String) domainRow.get(RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());
						int domainStatus = (int) domainRow.getInt(RESOURCE.DOMAIN.STATUS.column().toUpperCase());
						
						// Stays null unless a field must change, and that decides whether a PUT is
						// sent for this domain.
						AccountsProto.Account.Domain.Builder b = null;
						Long expiryDate = domainRow.getLong(RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase());
						
						expiryDate=(expiryDate==null)?0:expiryDate;
						// Null for any positive timestamp, which makes isRetry false.
						DomainLookupResponse lookupRes = DomainLookupResponse.valueOf(expiryDate);
						boolean isRetry=(lookupRes!=null)?lookupRes.isRetry():false;
						Long  newExpiryDate = getExpiryDate(domainName,isRetry);
						
						if(newExpiryDate>0 ){
							if(newExpiryDate>System.currentTimeMillis()) {
								// Inside the window, a domain is queued for the mail only when
								// isNotificationNeeded agrees, and no PUT is made now. A row that
								// is not queued is skipped with start++; queued rows are counted
								// into start after mailing.
								if(newExpiryDate<aboutToExpireTime) {
									if(isNotificationNeeded(domainStatus,newExpiryDate,time)) {
										expiringSoonDomainList.add( new JSONObject().put("domain",domainName).put("expiry_time",newExpiryDate)
										.put("expiry_date",DateFormatUtils.format(newExpiryDate, "MM dd yyyy")));
									}else {
										start++;
									}
								}else {
									// Beyond the window the domain is set to VERIFIED, which also
									// moves an EXPIRING_SOON domain back once its registration
									// shows a later expiry. The expiry itself is written only if
									// it moved later.
									b = getDomainBuilder(b).setStatus(OrgDomain.DomainStatus.VERIFIED.dbValue());
									if(newExpiryDate>expiryDate) {
										b = getDomainBuilder(b).setExpiryDate(newExpiryDate);
										expiryChanged++;
									}else {
										start++;
									}
								}
							}else {
								// A positive expiry that is not after now means the domain has
								// expired. It is held for the mail and not written yet.
								expiredDomainMap.put(domainName, newExpiryDate);
							}
						}else{
							// The countdown applies when the lookup found nothing and the stored
							// value is 0 (or null), -1 or -2. A stored real timestamp with a
							// NOT_FOUND result falls through to the branches below.
							if(newExpiryDate == DomainLookupResponse.NOT_FOUND.dbValue() &&  (DomainLookupResponse.NOT_FOUND == lookupRes || isRetry)){
									newExpiryDate = expiryDate-1;
									if(newExpiryDate != DomainLookupResponse.RETRY_COMPLETED.dbValue()) {
										start++;
									}
									b = getDomainBuilder(b).setExpiryDate(newExpiryDate);
									expiryChanged++;
							}else if(AccountsConfiguration.EXPIRED_DOMAIN_STATUS_LIST.checkCommaSpearatedList(newExpiryDate+"",false)) {
								expiredDomainMap.put(domainName, newExpiryDate);
							}
							else {
								// Other lookup results keep the domain verified and are stored as its expiry date
								b = getDomainBuilder(b).setStatus(OrgDomain.DomainStatus.VERIFIED.dbValue());
								b = getDomainBuilder(b).setExpiryDate(newExpiryDate);
								expiryChanged++;
							}
						}
						
						if(b!=null) {
							// Every per-domain write also stamps STATUS_MODIFIED_TIME with the
							// current time.
							RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName).addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString()), b.setStatusModifiedTime(System.currentTimeMillis()).build());
							totalUpdated++;
						}
					}
					if(expiringSoonDomainList.isEmpty() && expiredDomainMap.isEmpty()) {
						continue;
					}
					
					String orgName = (String) accountRow.get(RESOURCE.ACCOUNT.ACCOUNT_NAME.column().toUpperCase());
					String parentZaid = (String) accountRow.get(RESOURCE.ACCOUNT.PARENT_ZAID.column().toUpperCase());
					// Only the org's own mail result gates the status writes. The parent mail is
					// sent regardless and its result is ignored; a parent zaid that
					// IAMUtil.isValid rejects sends nothing.
					boolean mailSentStatus = sendStatusNotificationMail(zaid,orgName,expiredDomainMap,expiringSoonDomainList,false);
					sendStatusNotificationMail(parentZaid,orgName,expiredDomainMap,expiringSoonDomainList,true);
					// If no org admin could be mailed, nothing is marked, so the same domains are
					// found and mailed again on a later run.
					if(mailSentStatus) {
						if(!expiringSoonDomainList.isEmpty()) {
							for(Object obj:expiringSoonDomainList) {
								JSONObject expiringSoonDomain = (JSONObject)obj;
								String domainName = expiringSoonDomain.getString("domain");
								long expiryTime = expiringSoonDomain.getLong("expiry_time");
								// Once marked EXPIRING_SOON, the domain is queued again by later
								// runs only when 1, 7 or 15 whole days remain, per
								// isNotificationNeeded.
								RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName).addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString()),AccountsProto.Account.Domain.newBuilder().setExpiryDate(expiryTime).setStatus(OrgDomain.DomainStatus.EXPIRING_SOON.dbValue()).setStatusModifiedTime(System.currentTimeMillis()).build());
								expiryChanged++;
							}
						}
						if(!expiredDomainMap.isEmpty()) {
							for(Map.Entry<String, Long> entry:expiredDomainMap.entrySet()) {
								// Expired domains lose verification and get status EXPIRED with a
								// fresh STATUS_MODIFIED_TIME, which clearExpiredDomain measures
								// its grace period from.
								AccountsProto.Account.Domain b = AccountsProto.Account.Domain.newBuilder()
										        .setStatus(OrgDomain.DomainStatus.EXPIRED.dbValue())
										        .setStatusModifiedTime(System.currentTimeMillis())
										        .setIsVerified(false)
										        .setExpiryDate(entry.getValue())
										        .build();
								RestProtoUtil.PUT(Accounts.getDomainURI(zaid, entry.getKey()).addAttribute(AccountsInternalConst.Attributes.SKIP_ANTISPAM.getValue(), Boolean.TRUE.toString()), b);
								expiryChanged++;
							}
						}
					}
					// Rows that still match the query shift the offset of the next page
					start=start+expiringSoonDomainList.size();
					// Expired domains left unmarked still match the query, so they too shift the
					// offset.
					if(!mailSentStatus) {
						start = start + expiredDomainMap.size();
					}
					
					aboutToExpireMailCount = aboutToExpireMailCount+expiringSoonDomainList.size();
					expiredDomaincount = expiredDomaincount+expiredDomainMap.size();
				}
			}while(verfiedDomainsDO.size(RESOURCE.DOMAIN.sqlname())>=limit);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains V1 :: {0} ",e);
		}
		LOGGER.log(Level.INFO,"@@@@ Job V1:: scheduleId - {0}, change expired domains as unverified ended expiryUpdated - {1} , totalUpdated - {2} , portalUpdated - {3} , processingTime - {4} , aboutToExpireMailSentCount - {5} , expiredMailSentCount - {6} ", new Object[] {jobid,expiryChanged,totalUpdated,portalUpdated,System.currentTimeMillis()-time,aboutToExpireMailCount,expiredDomaincount});
	}
	
	/**
	 * Returns an epoch-millisecond expiry or a non-positive DomainLookupResponse code. An RDAP
	 * non-2xx status gives -10, and a reply with no expiration event or any exception gives 0. An
	 * invalid name, or a TLD with neither an RDAP server nor country-code status, gives -30.
	 * Country-code TLDs without an RDAP server go to WHOIS. Only loading the RDAP map can throw
	 * IOException.
	 */
	public static long getExpiryDate(String domain,boolean isRetry) throws IOException {

		if(rdapUrlMap.isEmpty()) {
			loadRDAPURLs();
		}
		
		if(IAMUtil.isValidDomainName(domain)) {
			// The TLD is the last label, lower-cased to match the RDAP map keys; for
			// shop.example.co.uk it is uk.
			String[] domainNameParts = domain.split("\\.");
			String tld = domainNameParts[domainNameParts.length-1].toLowerCase();
			String RDAPURL = rdapUrlMap.get(tld);
			if(IAMUtil.isValid(RDAPURL)) {
				String jsonR = "";
				try {
					// The path is appended without a separator, so the base URL must carry its own
					// trailing slash.
					String url = RDAPURL + "domain/" + domain;
					// Read and connect timeouts come from the RDAP configuration values, and the
					// method is a plain GET.
					HttpURLConnection connection = CSUtil.connectAndGetConnectionObj(url, null, null, AccountsConfiguration.RDAP_PROTOCOL_READ_TIMEOUT.toIntValue(), AccountsConfiguration.RDAP_PROTOCOL_CONNECTION_TIMEOUT.toIntValue(),false, false, null, null, null, Transferer.Method.GET );
					if (connection != null) {
						if(connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
							LOGGER.log(Level.WARNING,"!!!!HttpConnection failed for the domain : {0} vs RDAP URL : {1}, Response : {2}, StatusCode : {3}",new Object[]{domain,RDAPURL,jsonR,connection.getResponseCode()});
							return DomainLookupResponse.RDAP_NOT_FOUND.dbValue();
						}
						byte[] data = CSUtil.connectAndGetResponse(connection);
						jsonR = (data != null) ? new String(data, "UTF-8") : null;
						
						if(IAMUtil.isValid(jsonR)) {
							JSONObject resultJSON = new JSONObject(jsonR);
							JSONArray events= resultJSON.getJSONArray("events");
							for(int i=0;i<events.length();i++ ) {
								JSONObject eventAction =events.getJSONObject(i);
								// The first event whose eventAction is expiration decides the
								// result. Its eventDate must be text that Instant.parse accepts;
								// otherwise the exception path returns NOT_FOUND.
								if("expiration".equals(eventAction.getString("eventAction"))) {
									String date= eventAction.getString("eventDate");
									return Instant.parse(date).toEpochMilli();
								}
							}
						}
					}
					LOGGER.log(Level.WARNING,"!!!!Invalid response while getting expiry date for the domain : {0} vs RDAP URL : {1} Response : {2}",new Object[]{domain,RDAPURL,jsonR});
					// Reached for a null connection, an empty body or a reply with no expiration
					// event.
					return DomainLookupResponse.NOT_FOUND.dbValue();
					
				}catch(Exception e) {
					String message = "!!!!Exception while getting expiry date for the domain : "+domain+" vs RDAP URL : "+RDAPURL+" Response : "+jsonR;
					LOGGER.log(Level.WARNING, message, e);
					return DomainLookupResponse.NOT_FOUND.dbValue();
				}
			}else if(DomainValidator.getInstance().isValidCountryCodeTld(tld)) {
				return getDomainExpiryDateUsingWHOIS(domain,isRetry);
			}
		}
		return DomainLookupResponse.INVALID.dbValue();
	}
	
	/**
	 * Reads RDAPInfo.json under the conf path. Its services array holds pairs of [list of TLDs,
	 * list of URLs], and every TLD is mapped to the first URL of its pair. Only callers that find
	 * the map empty take the lock, and the map is built aside and then assigned whole. If the file
	 * yields no services, the map stays empty and the next lookup reads the file again.
	 */
	public static void loadRDAPURLs() throws IOException {
		if (rdapUrlMap.isEmpty()) {
			synchronized (rdapUrlMap) {
				if (rdapUrlMap.isEmpty()) {
					HashMap<String, String> bufferMap = new HashMap<>();
					BufferedReader brf = new BufferedReader(new FileReader(new File(Main.getConfPath() + "/Accounts/RDAPInfo.json")));
					String json = "";
					String tmp = "";

					// Lines are joined without separators, which keeps JSON valid as long as no
					// string value spans lines.
					while (IAMUtil.isValid(tmp = brf.readLine())) {
						json += tmp;
					}
					if (IAMUtil.isValid(json)) {
						JSONObject dns = new JSONObject(json);
						JSONArray services = dns.getJSONArray("services");
						for (int i = 0; i < services.length(); i++) {
							JSONArray dataArray = services.getJSONArray(i);
							JSONArray keys = dataArray.getJSONArray(0);
							String rdapURL = dataArray.getJSONArray(1).getString(0);
							for (int k = 0; k < keys.length(); k++) {
								bufferMap.put(keys.getString(k), rdapURL);
							}
						}
					}
					rdapUrlMap = bufferMap;
				}
			}
		}
	}
	
	/**
	 * Returns the parsed expiry, or WHOIS_NOT_FOUND (-20) when there is no response or no expiry
	 * line. parseDate can return WHOIS_PARSE_ISSUE (-21), and any exception gives NOT_FOUND (0),
	 * which feeds the retry countdown.
	 */
	public static long getDomainExpiryDateUsingWHOIS(String domain,boolean isRetry) {
		long whoISExpiryDate = 0;
		try {

			String whoIsResult = getWHOISResponse(domain,isRetry);

			if (IAMUtil.isValid(whoIsResult)) {
				if(expiryDomainPattern==null) {
					// Compiled once and cached until clearCache, so a changed
					// whois.expiry.date.pattern takes effect only after that. In the default
					// pattern, groups 2 to 5 are optional spacing inside the labels, group 6 is
					// the separator and group 7 optional dots. That leaves the date text in group
					// 8, and a replacement pattern must keep that numbering.
					expiryDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("whois.expiry.date.pattern", "\\b(Expiration [D|d]ate([ ]+)?|Expiration Time|expires([.]+)?|expiration-date|Expiry |Expires    on|Expires on([ ]+)?|Expires on([.]+)?|Expires On|Expires|expire|Registry Expiry Date|Exp date|Expiration|free-date|Date d'expiration|Valid Until|Record expires on|renewal date)(:| )([.]+)?(.+\\b)"));
				}
				Matcher matcher = expiryDomainPattern.matcher(whoIsResult);
				// Only the first match in the whole WHOIS text is used. Group 8 runs to the last
				// word boundary on that line, so trailing text may follow the date; parseDate
				// copes because SimpleDateFormat reads only a leading prefix.
				if (matcher.find()) 
				{
					String expirationDateStr = matcher.group(8);
					if (IAMUtil.isValid(expirationDateStr)) {
						whoISExpiryDate = parseDate(expirationDateStr,domain);
					}else {
						whoISExpiryDate = DomainLookupResponse.WHOIS_NOT_FOUND.dbValue();
					}
				}else {
					whoISExpiryDate = DomainLookupResponse.WHOIS_NOT_FOUND.dbValue();
				}
			}else {
				whoISExpiryDate = DomainLookupResponse.WHOIS_NOT_FOUND.dbValue();
			}
		} catch (Exception e) {
			whoISExpiryDate = DomainLookupResponse.NOT_FOUND.dbValue();
			String message = "!!!Exception while finding ExpiryDateUsingWHOIS for domain : " + domain;
			LOGGER.log(Level.WARNING, message, e);
		}

		return whoISExpiryDate;
	}
	
	/**
	 * Queries the WHOIS host for the domain's TLD and returns the raw reply text. It returns null
	 * when the domain fails IAMUtil.isValid or no host is configured. Socket errors propagate to
	 * getDomainExpiryDateUsingWHOIS, which turns them into NOT_FOUND.
	 */
	public static String getWHOISResponse(String domain,boolean isRetry) throws SocketException, IOException 
	{
		if(IAMUtil.isValid(domain)) {
			String whoIsServer = getWHOISServerURL(domain);
			if(IAMUtil.isValid(whoIsServer)) {
				WhoisClient whois = new WhoisClient();
				whois.setDefaultTimeout((Integer) AccountsConfiguration.getConfigurationTyped("whois.protocol.default.timeout", 5000));
				// A retry gets a longer connect timeout (3000 ms by default) than a first attempt
				// (1000 ms by default).
				int connectionTimeout = (isRetry)?(Integer) AccountsConfiguration.getConfigurationTyped("whois.protocol.retry.connection.timeout", 3000) : (Integer) AccountsConfiguration.getConfigurationTyped("whois.protocol.connection.timeout", 1000);
				whois.setConnectTimeout(connectionTimeout);
				whois.connect(whoIsServer);
				// The read timeout is set after connect because commons-net applies it to the
				// already open socket.
				whois.setSoTimeout(Integer.parseInt(AccountsConfiguration.getConfiguration("whois.protocol.so.timeout", "5000")));
				String result = whois.query(domain);
				whois.disconnect();

				return result;
			}
		}
		return null;

	}

	/**
	 * Tries each SimpleDateFormat pattern from whois.lookup.date.regex.formats in list order and
	 * returns the first successful parse in epoch millis. The list is split on commas, so no
	 * pattern may contain one. Parsing is lenient, reads only a leading prefix and uses the
	 * default time zone and locale. Longer formats must therefore come before shorter ones they
	 * begin with, which is why yyyy-MM-dd follows the timestamp formats. A quoted 'Z' is matched
	 * as plain text, so such times are read in the default zone.
	 */
	private static long parseDate(String date,String domain) 
	{
		String regex_string = AccountsConfiguration.getConfiguration("whois.lookup.date.regex.formats", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z',yyyy-MM-dd'T'HH:mm:ss,yyyy-MM-dd HH:mm:ss,yyyy. MM. dd,yyyy.MM.dd HH:mm:ss,dd.MM.yyyy HH:mm:ss,dd.MM.yyyy,yyyy-MMM-dd,yyyy-MM-dd,yyyyMMdd,dd MMM yyyy");

        String[] regexs = regex_string.split(",");
        for(int i = 0; i < regexs.length; i++) 
        {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(regexs[i]);
                return sdf.parse(date).getTime();

            } catch (ParseException e) {
                // try the next format
            }
        }
        return DomainLookupResponse.WHOIS_PARSE_ISSUE.dbValue();
	}

	/**
	 * Finds the WHOIS host by the upper-cased last label of the domain, using a map loaded from
	 * WHOISInfo.yml on first use. Returns null, with a warning, when the TLD has no entry. A
	 * failed load is only logged and leaves the map empty, so the next call tries to load it
	 * again.
	 */
	public static String getWHOISServerURL(String domain) 
	{
		if (tlDvsDomainMap.isEmpty()) {
			synchronized (tlDvsDomainMap) {
				if (tlDvsDomainMap.isEmpty()) {
					String ymlFilePath = (Main.getConfPath() + "/Accounts/WHOISInfo.yml");
					LOGGER.info("@@@@@@ Gonna initialize TLDVsWhoISHost file @@@@@@");
					try (FileInputStream fis = new FileInputStream(ymlFilePath)) {
						Yaml yaml = new Yaml();
						// The YAML top level is used directly as the map, so its keys must be
						// upper-case TLDs and its values host names.
						tlDvsDomainMap = (Map<String, Object>) yaml.load(fis);
					} catch (Exception ex) {
						LOGGER.log(Level.SEVERE, "!!!!Exception while initializing WHOISInfo.yml file", ex);
					}
				}
			} 
		}
		
		String[] domainNameParts = domain.split("\\.");
		String tld = domainNameParts[domainNameParts.length-1];
		// Upper-cased here, unlike the lower-cased RDAP lookup, to match the YAML keys.
		String whoisURL = (String) tlDvsDomainMap.get(tld.toUpperCase());
		if(!IAMUtil.isValid(whoisURL)) {
			LOGGER.log(Level.WARNING, "!!!!Domain : {0} not ends with WHOISInfo TLD domains ", domain);
		}
		return whoisURL;
	}
	
	
	/**
	 * True only when the account configuration domain_ann_visited_time holds a time within the
	 * last REPURCHASE_DOMAIN_GRACE_PERIOD days. A missing entry, an older time or any error gives
	 * false. With 30 days, for example, a visit 10 days ago gives true and one 40 days ago gives
	 * false.
	 */
	public static boolean isAnnouncementVisited(String zaid) throws ResourceException {
		try {
			AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid,"domain_ann_visited_time").GET();
			if(conf==null) return false;
			else if(IAMUtil.getLong(conf.getConfigValue()) <= (System.currentTimeMillis()-AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L)) return false;
			else return true;
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "!!!!Exception while checking announcment visted status for zaid : " + zaid, e);
			return false;
		}
	}

	/**
	 * Creates the builder only on first use, so it stays null when no field changes; V1 relies on
	 * that to skip the PUT.
	 */
	private static AccountsProto.Account.Domain.Builder getDomainBuilder(AccountsProto.Account.Domain.Builder b) {
		return (b==null)?AccountsProto.Account.Domain.newBuilder():b;
	}
	
	/**
	 * Empties the three lazy caches, so the next lookups reread RDAPInfo.json, WHOISInfo.yml and
	 * the pattern configuration.
	 */
	public static void clearCache() {
		expiryDomainPattern = null;
		tlDvsDomainMap.clear();
		rdapUrlMap.clear();
	}
	
	/**
	 * A VERIFIED domain inside the window is always notified, and that first notice moves it to
	 * EXPIRING_SOON. An EXPIRING_SOON domain is notified only when the whole days left, truncated,
	 * equal 1, 7 or 15. For example, 7 days 20 hours gives 7 and true, while 6 days 23 hours gives
	 * 6 and false. Days are counted from the job's start time, not the current clock.
	 */
	private static boolean isNotificationNeeded(int domainStatus, long expiryDate, long currentTime) throws IAMException {
		
		if(domainStatus == OrgDomain.DomainStatus.VERIFIED.dbValue()) {
			return true;
		}
		long timeDiff = expiryDate - currentTime;
		long days = TimeUnit.MILLISECONDS.toDays(timeDiff);
		return days == 1 || days == 7 || days == 15;
	}
	
	/**
	 * Builds the template data for the removal notice: singular or plural subject and description,
	 * the removed domains and their count. Mails to parent admins use description keys with the
	 * PARTNER. infix.
	 */
	private static JSONObject getContentForDeletionMail(String orgName, Set<String> expiredDomainSet, boolean isParentAdmin, Locale locale) {
		String i18NPrefix = isParentAdmin?"PARTNER.":"";
		JSONObject dataJson = new JSONObject();
		Object[] removedDomains = expiredDomainSet.toArray();
		dataJson.put(MailConstants.SUBJECT.toString().toLowerCase(), expiredDomainSet.size() == 1 ? I18NUtil.getMessage(locale, "IAM.DOMAIN.REMOVAL.NOTIFICATION.MAIL.SUBJECT.SINGLE") : I18NUtil.getMessage(locale, "IAM.DOMAIN.REMOVAL.NOTIFICATION.MAIL.SUBJECT"));
		dataJson.put(MailConstants.ACCOUNT_NAME.name(), orgName);
		dataJson.put(MailConstants.SUPPORT_EMAIL.toString(), AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
		// A single domain is stored as a plain value, not a one-element array, so the type of this
		// field depends on the count.
		dataJson.put("REMOVED", removedDomains.length == 1 ? removedDomains[0] : removedDomains);
		dataJson.put("REMOVED_COUNT", expiredDomainSet.size());
		dataJson.put("MAIN_DESCRIPTION",
				expiredDomainSet.size() == 1
						? I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"REMOVED.MAIL.DESC", removedDomains[0], orgName)
						: I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"REMOVED.MAIL.DESC.MULTIPLE", orgName));
		dataJson.put("NOTIFICATION_TYPE", "REMOVED");
		dataJson.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images"); 
		dataJson.put("MANAGE_DOMAIN_URL", com.adventnet.iam.internal.Util.getIAMURL()+"/home#org/org_domains");
		dataJson.put("PARENT_ADMIN", isParentAdmin);
		
		return dataJson;
	}
	/**
	 * Picks the subject, body and NOTIFICATION_TYPE in three steps, each overriding the one
	 * before. The steps cover expired domains only, expiring-soon domains only, and both together,
	 * which is reported as EXPIRED with a combined description. The domain fields and counts of
	 * each kind present stay in the data.
	 */
	private static JSONObject getContentForNotificationMail(String orgName, HashMap<String, Long> expiredDomainMap, List<JSONObject> expiringSoonDomainList, boolean isParentAdmin, Locale locale) {
		String bodyContent = null;
		String subject = null;
		String notificationType = null;
		String i18NPrefix = isParentAdmin?"PARTNER.":"";
		JSONObject dataJson = new JSONObject();
		
		if(!expiredDomainMap.isEmpty()) {
			notificationType = OrgDomain.DomainStatus.EXPIRED.name();
			subject = (expiredDomainMap.size() == 1 )?I18NUtil.getMessage(locale, "IAM.DOMAIN.EXPIRED.NOTIFICATION.MAIL.SUBJECT.SINGLE"):I18NUtil.getMessage(locale, "IAM.DOMAIN.EXPIRED.NOTIFICATION.MAIL.SUBJECT");
			Object[] expiredDomains = expiredDomainMap.keySet().toArray();
			dataJson.put(OrgDomain.DomainStatus.EXPIRED.name(), (expiredDomains.length==1)?expiredDomains[0]:expiredDomains);
			dataJson.put(OrgDomain.DomainStatus.EXPIRED.name()+"_COUNT",expiredDomainMap.size());
			// EXPIRING_SOON_COUNT starts at 0 here and is overwritten below when expiring domains
			// exist; EXPIRED_COUNT is absent when nothing expired.
			dataJson.put(OrgDomain.DomainStatus.EXPIRING_SOON.name()+"_COUNT",0);
			bodyContent = (expiredDomainMap.size() == 1)? I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"EXPIRED.MAIL.DESC", expiredDomains[0],orgName): I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"EXPIRED.MAIL.DESC.MULTIPLE",orgName);
		}
		if(!expiringSoonDomainList.isEmpty()) {
			notificationType = OrgDomain.DomainStatus.EXPIRING_SOON.name();
			subject = ( expiringSoonDomainList.size() == 1)?I18NUtil.getMessage(locale, "IAM.DOMAIN.EXPIRING.SOON.NOTIFICATION.MAIL.SUBJECT.SINGLE"):I18NUtil.getMessage(locale, "IAM.DOMAIN.EXPIRING.SOON.NOTIFICATION.MAIL.SUBJECT");
			// The single-domain body quotes the first entry's name and its formatted expiry date.
			JSONObject expiringSoon =expiringSoonDomainList.get(0);
			dataJson.put(OrgDomain.DomainStatus.EXPIRING_SOON.name(), (expiringSoonDomainList.size()==1)?expiringSoonDomainList.get(0):expiringSoonDomainList);
			dataJson.put(OrgDomain.DomainStatus.EXPIRING_SOON.name()+"_COUNT",expiringSoonDomainList.size());
			bodyContent = (expiringSoonDomainList.size() == 1)? I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"EXPIRING.SOON.NOTIFICATION.MAIL", expiringSoon.get("domain"),orgName,expiringSoon.get("expiry_date")): I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"EXPIRING.SOON.NOTIFICATION.MULTIPLE",orgName);
			}
		if(!expiredDomainMap.isEmpty() && !expiringSoonDomainList.isEmpty()) {
			notificationType = OrgDomain.DomainStatus.EXPIRED.name();
			subject = I18NUtil.getMessage(locale, "IAM.DOMAIN.EXPIRED.NOTIFICATION.MAIL.SUBJECT");
			bodyContent = I18NUtil.getMessage(locale, "IAM.DOMAIN."+i18NPrefix+"EXPIRED.MAIL.EXPIRING.CASE.DESC",orgName);
		}
		dataJson.put(MailConstants.SUBJECT.toString().toLowerCase(), subject);
		dataJson.put(MailConstants.ACCOUNT_NAME.name(), orgName);
		dataJson.put(MailConstants.SUPPORT_EMAIL.toString(), AccountsConfiguration.SUPPORT_EMAILID.toStringValue());
		dataJson.put("NOTIFICATION_TYPE", notificationType);
		dataJson.put("MAIN_DESCRIPTION",bodyContent);
		dataJson.put("IMG_PATH", Util.getServerHome()+File.separator+".."+File.separator+"images"); 
		// Parent admins get a link to the partner panel, built from the IAM cookie domain; org
		// admins get the org domains page.
		dataJson.put("MANAGE_DOMAIN_URL", (isParentAdmin)?"https://mailadmin"+IAMProxy.getIAMCookieDomain()+"/cpanel/home.do#partner":com.adventnet.iam.internal.Util.getIAMURL()+"/home#org/org_domains");
		dataJson.put("PARENT_ADMIN", isParentAdmin);
		
		return dataJson;
	}

	/**
	 * Runs only when REMOVE_EXPIRED_DOMAIN_EMAILS is on. It deletes email addresses of the
	 * account's users that end in @ plus one of the given domains, then clears each user's cache
	 * after a successful delete. Any error ends the work for this account and is logged.
	 */
	public static void removeExpiredDomainEmails(String zaid,Set<String> expiredDomainList) {
		if(AccountsConfiguration.REMOVE_EXPIRED_DOMAIN_EMAILS.toBooleanValue()) {
			try {
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(RESOURCE.ACCOUNT.sqlname()));
				Join accountUserJoin =  new Join(RESOURCE.ACCOUNT.sqlname(), RESOURCE.USER.sqlname(),
						new String[] { "ACCOUNT_AUTO_ID" }, new String[] { "ACCOUNT_AUTO_ID" }, 2);
				Join userEmailJoin =  new Join(RESOURCE.USER.sqlname(), RESOURCE.USEREMAIL.sqlname(),
						new String[] { "USER_AUTO_ID" }, new String[] { "USER_AUTO_ID" }, 2);
				selectQuery.addJoin(accountUserJoin);
				selectQuery.addJoin(userEmailJoin);
				ArrayList<Column> colList = new ArrayList<Column>();
				colList.add(new Column(null, "*"));
				selectQuery.addSelectColumns(colList);
				Criteria zaidCriteria = new Criteria(
						Column.getColumn(RESOURCE.ACCOUNT.sqlname(), RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), zaid,
						Comparator.EQUALS.getOperatorType());
				// Builds one regular expression of end-anchored alternatives; domains a.com and
				// b.org give @a.com$|@b.org$. The regexp result is then compared with 1.
				Column functionCol = Column.createFunction("regexp",new Object[] {Column.getColumn(RESOURCE.USEREMAIL.sqlname(),RESOURCE.USEREMAIL.EMAIL_ID.column()),"@"+String.join("$|@", expiredDomainList)+"$"});
				functionCol.setType(Types.VARCHAR);
				Criteria regexpCriteria = new Criteria(functionCol, 1, 0);
				selectQuery.setCriteria(zaidCriteria.and(regexpCriteria));
				while (true) {
					List<String> emailIds = new ArrayList<String>();
					// Always reads the first range, because deleted emails drop out of the result.
					// The loop ends when no matching email remains.
					selectQuery.setRange(new Range(1, 1000));
					DataObject unlinkEmailsList = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(),
							selectQuery);
					if (unlinkEmailsList == null || unlinkEmailsList.isEmpty()) {
						break;
					}
					
					Iterator<Row> userRows = unlinkEmailsList.getRows(RESOURCE.USER.sqlname());
					while (userRows.hasNext()) {
						Row userRow = userRows.next();
						String zuid = (String) userRow.get(RESOURCE.USER.ZUID.column().toUpperCase());
						Iterator<Row> userEmailRows = unlinkEmailsList.getRows(RESOURCE.USEREMAIL.sqlname(), userRow);
						while (userEmailRows.hasNext()) {
							Row emailIdRow = userEmailRows.next();
							String emailId = (String) emailIdRow.get(RESOURCE.USEREMAIL.EMAIL_ID.column().toUpperCase());
							emailIds.add(emailId);
						}
						// The delete targets the user's email resource with an IN criteria over
						// the collected addresses and marks it as an expired-domain deletion.
						if (RestProtoUtil.DELETE(Accounts.getUserEmailURI(zaid, zuid)
								.addAttribute("expired.domain.associated.email.deletion", "true").getQueryString()
								.setCriteria(new com.zoho.resource.Criteria(RESOURCE.USEREMAIL.EMAIL_ID, Comparator.IN,
										emailIds.toArray()))
								.build())) {
							com.adventnet.iam.internal.Util.notifyUserClearCache(zuid);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "!!!!Exception while unlink emails from accounts zaid : "+zaid, e);
			}
		}	
	}
	
	/**
	 * Runs only when SCHEDULAR_REMOVE_EXPIRED_DOMAINS is on. It deletes domains whose status has
	 * been EXPIRED for at least EXPIRED_DOMAIN_GRACE_PERIOD days, counted from
	 * STATUS_MODIFIED_TIME. It then removes emails on those domains and mails the org and parent
	 * admins. It stops after SCHEDULAR_REMOVE_EXPIRED_DOMAINS_ORG_COUNT accounts or when no such
	 * domain remains.
	 */
	public static void clearExpiredDomain(long time,long jobid) {
		if (AccountsConfiguration.SCHEDULAR_REMOVE_EXPIRED_DOMAINS.toBooleanValue()) {
			LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, delete expired domains started ", new Object[] {jobid} );
			List<String> tableNames = new ArrayList<String>(2);
			tableNames.add(RESOURCE.DOMAIN.sqlname());
			tableNames.add(RESOURCE.ACCOUNT.sqlname());
			int deletedDomainsCount=0;
			
			try {
				long expiry = time-(AccountsConfiguration.EXPIRED_DOMAIN_GRACE_PERIOD.toIntValue()*24*60*60*1000L);
				
				// With a 15-day grace period, a domain marked EXPIRED 16 days before time
				// qualifies and one marked 14 days before does not.
				Criteria criteria = new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.STATUS_MODIFIED_TIME.column().toUpperCase()),expiry , Comparator.LESS_EQUALS.getOperatorType())
						                        .and(new Criteria(Column.getColumn(RESOURCE.DOMAIN.sqlname(), RESOURCE.DOMAIN.STATUS.column().toUpperCase()),OrgDomain.DomainStatus.EXPIRED.dbValue() , Comparator.EQUALS.getOperatorType()));
				
				SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);
				DataObject expiredDomainsDO;
				int start=1,limit=1000;
				int orgCount=0;
				
				while(true)
				{
					// start is never advanced: deleted domains leave the result, so each read
					// returns the next ones.
					selectQuery.setRange(new Range(start, limit));
					LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
					expiredDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
					if(expiredDomainsDO==null || expiredDomainsDO.isEmpty()){
						break;
					}
					
					Iterator<Row> accountRows = expiredDomainsDO.getRows(RESOURCE.ACCOUNT.sqlname());
					Row accountRow;
					String zaid;
					while(accountRows.hasNext()){
						orgCount++;
						accountRow = accountRows.next();
						zaid = (String) accountRow.get(RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
						Set<String> expiredDomainList= new HashSet<String>();
						Iterator<Row> expiredDomainRows = expiredDomainsDO.getRows(RESOURCE.DOMAIN.sqlname(),accountRow);
						Row domainRow;
						while(expiredDomainRows.hasNext()){
							domainRow = expiredDomainRows.next();
							String domainName = (String) domainRow.get(RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());
							expiredDomainList.add(domainName);
						}
						if(expiredDomainList!=null && !expiredDomainList.isEmpty()) {
							URI uri = Accounts.getDomainURI(zaid).getQueryString().setCriteria(new com.zoho.resource.Criteria(RESOURCE.DOMAIN.DOMAIN, Comparator.IN, expiredDomainList)).build();
							if(uri.DELETE() && uri.getDeletedMessages()!=null && uri.getDeletedMessages().size()>0){
								// Emails are removed only after the delete reports deleted
								// entries.
								removeExpiredDomainEmails(zaid,expiredDomainList);
								deletedDomainsCount +=uri.getDeletedMessages().size();
							}
							String orgName = (String) accountRow.get(RESOURCE.ACCOUNT.ACCOUNT_NAME.column().toUpperCase());
							String parentZaid = (String) accountRow.get(RESOURCE.ACCOUNT.PARENT_ZAID.column().toUpperCase());
							// Deletion mails go out for the whole set whether or not the delete
							// call reported success.
							sendDomainDeletionMail(zaid,orgName,expiredDomainList,false);
							sendDomainDeletionMail(parentZaid,orgName,expiredDomainList,true);
							deletedDomainsCount = deletedDomainsCount+expiredDomainList.size();
						}
						// orgCount spans all pages, so this caps the accounts handled per run. The
						// same check after the inner loop leaves the outer loop too.
						if(orgCount == AccountsConfiguration.SCHEDULAR_REMOVE_EXPIRED_DOMAINS_ORG_COUNT.toIntValue()) {
							break;
						}
						
					}

					if(orgCount == AccountsConfiguration.SCHEDULAR_REMOVE_EXPIRED_DOMAINS_ORG_COUNT.toIntValue()) {
						break;
					}
				}
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains :: {0} ",e);
			}
			LOGGER.log(Level.INFO,"@@@@ Job :: scheduleId - {0}, delete expired domains ended : deletedDomainsCount : {1} ", new Object[] {jobid,deletedDomainsCount} );
		}
	}

	/**
	 * Mails every admin of zaid who has a verified email outside the expired domains, each in
	 * their own locale. Returns true if at least one mail was sent. Does nothing and returns false
	 * when IAMUtil.isValid rejects zaid, and an exception stops further mails but keeps the result
	 * so far.
	 */
	private static boolean sendStatusNotificationMail(String zaid, String orgName, HashMap<String, Long> expiredDomainMap, List<JSONObject> expiringSoonDomainList, boolean isParentAdmin) {
		boolean isEmailSent = false;
		if(IAMUtil.isValid(zaid)) {
			try {
				SelectQuery verifiedEmailQuery = getSelectQueryForContactEmails(zaid);
				DataObject verifiedEmails;
				int start=1,limit=1000;
				while(true) {
					verifiedEmailQuery.setRange(new Range(start, limit));
					verifiedEmails = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(),verifiedEmailQuery);
					if(verifiedEmails == null || verifiedEmails.isEmpty()) {
						break;
					}
					Iterator<Row> orgAdmins = verifiedEmails.getRows(RESOURCE.USER.sqlname());
					while(orgAdmins.hasNext()) {
						Row userRow = orgAdmins.next();
						Iterator<Row> orgAdminEmailIds = verifiedEmails.getRows(RESOURCE.USEREMAIL.sqlname(),userRow);
						// Addresses on the domains being reported are passed over, so the notice
						// goes to an address on another domain.
						String primaryEmail = getPrimaryEmail(orgAdminEmailIds,expiredDomainMap.keySet());
						if(IAMUtil.isValid(primaryEmail)) {
							Locale locale = getLocale(userRow);
							JSONObject dataJson = getContentForNotificationMail(orgName,expiredDomainMap,expiringSoonDomainList,isParentAdmin,locale);
							dataJson.put(MailConstants.EMAIL_ID.toString(),primaryEmail);
							dataJson.put("USER_NAME", (String)userRow.get(RESOURCE.USER.DISPLAY_NAME.column().toUpperCase()));
							SendMail sendMail = SendMail.getNewInstance(MailType.DOMAIN_STATUS_NOTIFICATION, primaryEmail, AccountsConstants.AccountType.ORG, dataJson);
							sendMail.setLocale(locale);
							sendMail.sendInstantMail();
							isEmailSent = true;
						}
					}
					// Paging stops once a page holds fewer email rows than limit.
					if(verifiedEmails.size(RESOURCE.USEREMAIL.sqlname())<limit) {
						break;
					}
					start = start+limit;
				}
			}catch(Exception e) {
				String msg = ">>>Exception while sending expiry notification zaid : "+zaid+" discarded domains : "+expiredDomainMap.keySet();
				LOGGER.log(Level.WARNING, msg , e);
			}
			if(!isEmailSent) {
				LOGGER.log(Level.WARNING, ">>>Mail sent status for org : {0}, status : {1} , isPartNer : {2} ", new Object[] {zaid,isEmailSent,isParentAdmin});
			}	
		}
		return isEmailSent;
	}

	/**
	 * Same flow as sendStatusNotificationMail, but with the removal template, skipping addresses
	 * on the removed domains.
	 */
	private static boolean sendDomainDeletionMail(String zaid, String orgName, Set<String> expiredDomainSet, boolean isParentAdmin) {
		boolean isEmailSent = false;
		if(IAMUtil.isValid(zaid)) {
			try {
				SelectQuery verifiedEmailQuery = getSelectQueryForContactEmails(zaid);
				DataObject verifiedEmails;
				int start=1,limit=1000;
				while(true) {
					verifiedEmailQuery.setRange(new Range(start, limit));
					verifiedEmails = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(),verifiedEmailQuery);
					if(verifiedEmails == null || verifiedEmails.isEmpty()) {
						break;
					}
					Iterator<Row> orgAdmins = verifiedEmails.getRows(RESOURCE.USER.sqlname());
					while(orgAdmins.hasNext()) {
						Row userRow = orgAdmins.next();
						Iterator<Row> orgAdminEmailIds = verifiedEmails.getRows(RESOURCE.USEREMAIL.sqlname(),userRow);
						String primaryEmail = getPrimaryEmail(orgAdminEmailIds,expiredDomainSet);
						if(IAMUtil.isValid(primaryEmail)) {
							Locale locale = getLocale(userRow);
							JSONObject dataJson = getContentForDeletionMail(orgName,expiredDomainSet,isParentAdmin,locale);
							dataJson.put(MailConstants.EMAIL_ID.toString(),primaryEmail);
							dataJson.put("USER_NAME", (String)userRow.get(RESOURCE.USER.DISPLAY_NAME.column().toUpperCase()));
							SendMail sendMail = SendMail.getNewInstance(MailType.DOMAIN_STATUS_NOTIFICATION, primaryEmail, AccountsConstants.AccountType.ORG, dataJson);
							sendMail.setLocale(locale);
							sendMail.sendInstantMail();
							isEmailSent = true;
						}
					}
					if(verifiedEmails.size(RESOURCE.USEREMAIL.sqlname())<limit) {
						break;
					}
					start = start+limit;
				}
			}catch(Exception e) {
				String msg = ">>>Exception while sending expiry notification zaid : "+zaid+" discarded domains : "+expiredDomainSet;
				LOGGER.log(Level.WARNING, msg , e);
			}
			if(!isEmailSent) {
				LOGGER.log(Level.WARNING, ">>>Delete Mail sent status for org : {0}, status : {1} , isPartner : {2} ", new Object[] {zaid,isEmailSent,isParentAdmin});
			}	
		}
		return isEmailSent;
	}
	
	private static String getPrimaryEmail(Iterator<Row> orgAdminEmailIds,  Set<String> discardedDomains) {
		String email = null;
		while(orgAdminEmailIds.hasNext()) {
			Row emailRow = orgAdminEmailIds.next();
			email = (String) emailRow.get(RESOURCE.USEREMAIL.EMAIL_ID.column().toUpperCase());
			String emailDomain = email.split("@")[1];
			if(discardedDomains.contains(emailDomain)) {
				email = null;
				continue;
			}
			boolean isPrimary = (Boolean) emailRow.get(RESOURCE.USEREMAIL.IS_PRIMARY.column().toUpperCase());
			if(isPrimary) {
				return email;
			}
		}
		return email;
	}

	/**
	 * Selects ACCOUNT, USER and USEREMAIL rows for zaid, limited to users whose USER_ROLE is 1 or
	 * 2 and to email addresses marked verified.
	 */
	private static SelectQuery getSelectQueryForContactEmails(String zaid) throws DataAccessException {
		List<String> tableNames = new ArrayList<String>(3);
		tableNames.add(RESOURCE.ACCOUNT.sqlname());
		tableNames.add(RESOURCE.USER.sqlname());
		tableNames.add(RESOURCE.USEREMAIL.sqlname());
		Criteria verifiedEmailCriteria = new Criteria(Column.getColumn(RESOURCE.ACCOUNT.sqlname(), RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), zaid, Comparator.EQUALS.getOperatorType())
				                    .and(new Criteria(Column.getColumn(RESOURCE.USER.sqlname(), RESOURCE.USER.USER_ROLE.column().toUpperCase()), new Object[] {1,2} , Comparator.IN.getOperatorType()))
				                    .and(new Criteria(Column.getColumn(RESOURCE.USEREMAIL.sqlname(), RESOURCE.USEREMAIL.IS_VERIFIED.column().toUpperCase()), 1, Comparator.EQUALS.getOperatorType()));
		return QueryConstructor.get(tableNames, verifiedEmailCriteria);
	}
	
	/**
	 * Builds the mail locale from the user's language code and language variant through I18NUtil.
	 */
	private static Locale getLocale(Row userRow) {
		String language = (String) userRow.get(RESOURCE.USER.LANGUAGE_CODE.column().toUpperCase());
		String languageVariant = (String) userRow.get(RESOURCE.USER.LANGUAGE_VARIANT.column().toUpperCase());
		return I18NUtil.getLocale(language, languageVariant);
	}
}
