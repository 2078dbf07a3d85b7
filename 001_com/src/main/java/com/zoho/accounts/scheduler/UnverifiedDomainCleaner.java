/*
 * Refreshes domain expiry dates through RDAP or WHOIS lookups and deletes old unverified domains
 * for the accounts that own them. run calls changeExpiredDomainsAsUnverified first, only when a
 * configuration flag is set, and then always calls clearUnverifiedDomains. Both read a join of the
 * domain and account tables 1000 rows at a time and write their changes back through REST PUT or
 * DELETE calls on domain URIs. Expiry lookups go through getExpiryDate, which uses an RDAP server
 * for the top-level domain and falls back to WHOIS for country-code TLDs. The RDAP map, the WHOIS
 * host map and the expiry regex are static caches filled on first use and reset by clearCache.
 */
package com.zoho.accounts.scheduler;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.IAMUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.SchedulerSetUp;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.Util;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.whois.WhoisClient;
import org.apache.commons.validator.routines.DomainValidator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * All helpers are static and share the static caches below, so each scheduled run reuses what an
 * earlier run has loaded.
 */
public class UnverifiedDomainCleaner extends SchedulerSetUp
{
	public static final Logger LOGGER = Logger.getLogger(UnverifiedDomainCleaner.class.getName());
	
	/**
	 * Maps a top-level domain, as keyed in RDAPInfo.json, to its RDAP base URL; loadRDAPURLs swaps
	 * in a whole new map rather than filling this one.
	 */
	public static HashMap<String, String> rdapUrlMap = new HashMap<>();
	/**
	 * Maps an upper-case top-level domain to a WHOIS host; it is replaced by whatever the YAML
	 * loader returns.
	 */
	public static Map<String, Object> tlDvsDomainMap = new HashMap<>();
	/**
	 * Stays null until the first WHOIS parse and again after clearCache, so a change to the
	 * configured pattern takes effect only then.
	 */
	public static Pattern expiryDomainPattern = null;
	
	/**
	 * Status codes written to the expiry-date column in place of a timestamp; all are zero or
	 * negative, so any positive value is a real epoch time in milliseconds.
	 */
	public enum DomainLookupResponse
	{
		RETRY(0),
		RDAP_NOT_FOUND(-1),
		WHOIS_NOT_FOUND(-2),
		WHOIS_PARSE_ISSUE(-3),
		INVALID(-4),
		PORTAL_DOMAIN(-5);
		
		long responseType;

		private DomainLookupResponse(long responseType) {
			this.responseType = responseType;
		}
		
		public long dbValue() {
			return this.responseType;
		}
	};
	
	@Override
	public void run(long jobid) throws Exception 
	{
		// The expiry pass is opt-in and defaults to false, while the unverified cleanup below
		// always runs.
		if(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("change.expired.domains.as.unverified", "false")))
		{
			LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, change expired domains as unverified started ",  jobid  );
			changeExpiredDomainsAsUnverified(System.currentTimeMillis());
			LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, change expired domains as unverified ended",  jobid );
		}

		LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, clearing Unverified Domains started ",  jobid  );
		long totalDomainsDeleted = clearUnverifiedDomains(System.currentTimeMillis());
		LOGGER.log( Level.INFO, "@@@@ Job :: scheduleId - {0}, clearing Unverified Domains ended, TotalDomainsDeleted - {1}", new Object[]{jobid, totalDomainsDeleted});
	}
	
	/**
	 * Selects verified domains whose expiry is unknown (null) or lies between zero and the
	 * repurchase grace period ahead of time. Because the check is greater than -1, RETRY (0) rows
	 * are looked up again on later runs, while the negative codes leave the selection for good.
	 */
	public static void changeExpiredDomainsAsUnverified(long time)
	{
		List<String> tableNames = new ArrayList<>(2);
		tableNames.add(Accounts.RESOURCE.DOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());

		try 
		{
			// With a 30 day grace period, 30*24*60*60 = 2,592,000 is still computed as an int; the
			// final 1000l makes the product 2,592,000,000 ms a long, so it does not overflow.
			long aboutToExpireTime = time + AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 24 * 60 * 60 * 1000l;
			Criteria criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), true, Comparator.EQUALS.getOperatorType())
												.and(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), null, Comparator.EQUALS.getOperatorType())
												.or(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), -1L, Comparator.GREATER_THAN.getOperatorType())
														.and(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase()), aboutToExpireTime, Comparator.LESS_THAN.getOperatorType()))));
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);

			int start = 1; 
			int limit = 1000;
			while (true) 
			{
				selectQuery.setRange(new Range(start, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
				DataObject verfiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
				
				// The loop ends only on an empty page; any exception ends the whole pass through
				// the catch below.
				if(verfiedDomainsDO == null || verfiedDomainsDO.isEmpty())
				{
					return;
				}
				
				Iterator<Row>  accountRows = verfiedDomainsDO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				
				while (accountRows.hasNext()) 
				{
					Row accountRow = accountRows.next();
					String zaid = (String) accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					
					Boolean isVisited = null;
					Iterator<Row> veriifedDomainRows = verfiedDomainsDO.getRows(Accounts.RESOURCE.DOMAIN.sqlname(), accountRow);
					
					while (veriifedDomainRows.hasNext()) 
					{
						Row domainRow = veriifedDomainRows.next();
						String domainName = (String) domainRow.get(Accounts.RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());
						
						// While portal-domain data is not yet populated, matching domains get
						// PORTAL_DOMAIN (-5), which is negative and drops them out of later pages
						// and runs without a lookup.
						if(!AccountsConfiguration.PORTAL_DOMAINS_DATA_POPULATED.toBooleanValue() && Util.isDomainMatchingWithExcludePattern(domainName))
						{
							AccountsProto.Account.Domain domainInfoForPortalDomain = AccountsProto.Account.Domain.newBuilder()
									.setExpiryDate(DomainLookupResponse.PORTAL_DOMAIN.dbValue()).build();
							RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName), domainInfoForPortalDomain);
							
							continue;
						}
						
						AccountsProto.Account.Domain.Builder b = AccountsProto.Account.Domain.newBuilder();
						// Read as a Long so that a missing expiry stays null and selects the first
						// branch below.
						Long expiryDate = domainRow.getLong(Accounts.RESOURCE.DOMAIN.EXPIRY_DATE.column().toUpperCase());
						
						// One network lookup per domain row; failures come back as zero or
						// negative codes, not exceptions.
						Long newExpiryDate = getExpiryDate(domainName);
						
						// With no stored expiry, even a code is written: a stored null and a
						// lookup result of RETRY (0) store 0, which keeps the row selectable next
						// run. With a stored expiry, only a later, future, positive date replaces
						// it.
						if(expiryDate == null || (newExpiryDate > 0 && newExpiryDate > expiryDate && newExpiryDate > System.currentTimeMillis()))
						{
							b.setExpiryDate(newExpiryDate);
						}
						
						// Unverifying needs the flag on and a stored expiry older than the
						// expired-domain grace period before time.
						if(AccountsConfiguration.MARK_EXPIRED_DOMAINS_UNVERIFIED.toBooleanValue() && expiryDate != null && 
								expiryDate < time - AccountsConfiguration.EXPIRED_DOMAIN_GRACE_PERIOD.toIntValue() * 24 * 60 * 60 * 1000l)
						{
							// The Boolean starts as null so that the remote configuration read
							// runs at most once per account on each page.
							if(isVisited == null)
							{
								isVisited = isAnnouncementVisited(zaid);
							}
							
							// A failed lookup (zero or negative) never unverifies; the fresh date
							// itself must also be in the past.
							if(isVisited && newExpiryDate > 0 && System.currentTimeMillis() > newExpiryDate)
							{
								b.setIsVerified(false);
							}
						}
						
						if(b.hasExpiryDate() || b.hasIsVerified())
						{
							RestProtoUtil.PUT(Accounts.getDomainURI(zaid, domainName), b.build());
						}
						else
						{
							// unchanged rows still match the query, so step past them on the next page
							start += 1;
						}
					}
				}
			}

		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains :: {0} ", e);
		}
	}

	/**
	 * Returns the number of deletions that the DELETE calls reported; on an exception it returns
	 * the total counted so far.
	 */
	public static long clearUnverifiedDomains(long time)
	{
		long totalDomainsDeleted = 0;
		List<String> tableNames = new ArrayList<>(2);
		tableNames.add(Accounts.RESOURCE.DOMAIN.sqlname());
		tableNames.add(Accounts.RESOURCE.ACCOUNT.sqlname());

		try 
		{
			// Cutoff for age: anything created or modified at or before it counts as old enough to
			// delete.
			long expiry = time - AccountsConfiguration.DOMAIN_GRACE_PERIOD.toIntValue() * 24 * 60 * 60 * 1000l;
			Criteria criteria = null;
			// With expired-domain removal on, the chain picks unverified domains whose last
			// modification is at or before the cutoff, or whose creation is, when they were never
			// modified.
			if(AccountsConfiguration.SCHEDULAR_REMOVE_EXPIRED_DOMAINS.toBooleanValue())
			{
				criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.MODIFIED_TIME.column().toUpperCase()), null, Comparator.EQUALS.getOperatorType())
						.and(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.CREATED_TIME.column().toUpperCase()), expiry, Comparator.LESS_EQUALS.getOperatorType()))
						.or(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.MODIFIED_TIME.column().toUpperCase()), expiry, Comparator.LESS_EQUALS.getOperatorType()))
						.and(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), false, Comparator.EQUALS.getOperatorType()));
			}
			else
			{
				// Otherwise only the creation time decides.
				criteria = new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.CREATED_TIME.column().toUpperCase()), expiry, Comparator.LESS_EQUALS.getOperatorType())
						.and(new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), false, Comparator.EQUALS.getOperatorType()));
			}
			
			SelectQuery selectQuery = QueryConstructor.get(tableNames, criteria);

			int start = 1; 
			int limit = 1000;
			while (true) 
			{
				selectQuery.setRange(new Range(start, limit));
				LOGGER.log(Level.FINE, "Query: ", RelationalAPI.getInstance().getSelectSQL(selectQuery));
				DataObject unVerfiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectQuery);
				
				if(unVerfiedDomainsDO == null || unVerfiedDomainsDO.isEmpty())
				{
					return totalDomainsDeleted;
				}
				
				// The account ids of this page let a single query fetch every verified domain of
				// those accounts.
				List<String> zaids = new ArrayList<>();
				Iterator<Row> accountRows = unVerfiedDomainsDO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				
				while (accountRows.hasNext())
				{
					Row accountRow = accountRows.next();
					zaids.add((String) accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()));
				}
				
				// Fetched again because the loop above used up the first iterator.
				accountRows = unVerfiedDomainsDO.getRows(Accounts.RESOURCE.ACCOUNT.sqlname());
				
				Criteria criteriaForVerifiedDomains = new Criteria(Column.getColumn(Accounts.RESOURCE.DOMAIN.sqlname(), Accounts.RESOURCE.DOMAIN.IS_VERIFIED.column().toUpperCase()), true, Comparator.EQUALS.getOperatorType())
						.and(new Criteria(Column.getColumn(Accounts.RESOURCE.ACCOUNT.sqlname(), Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase()), zaids.toArray(), Comparator.IN.getOperatorType()));
				SelectQuery selectVerifiedDomains = QueryConstructor.get(tableNames, criteriaForVerifiedDomains);
				
				LOGGER.log(Level.FINE, "QueryForVerfiedDomains: ", RelationalAPI.getInstance().getSelectSQL(selectVerifiedDomains));
				DataObject verifiedDomainsDO = DBUtil.getDataObjectForScheduler(UnverifiedDomainCleaner.class.getSimpleName(), selectVerifiedDomains);
				
				int deletedDomainsCount = 0;
				
				while (accountRows.hasNext())
				{
					Row accountRow = accountRows.next();
					String zaid = (String) accountRow.get(Accounts.RESOURCE.ACCOUNT.ZAID.column().toUpperCase());
					
					List<String> verfiedDomains = new ArrayList<>();
					// Verified domains of one account are found in the second result by the
					// account row taken from the unverified page.
					Iterator<Row> veriifedDomainRows = verifiedDomainsDO.getRows(Accounts.RESOURCE.DOMAIN.sqlname(), accountRow);
					
					while (veriifedDomainRows.hasNext()) 
					{
						Row domainRow = veriifedDomainRows.next();
						verfiedDomains.add((String) domainRow.get(Accounts.RESOURCE.DOMAIN.DOMAIN.column().toUpperCase()));
					}
					
					List<Object> unVerfiedDomainList = new ArrayList<>();
					
					Iterator<Row> unVerifiedDomainRows = unVerfiedDomainsDO.getRows(Accounts.RESOURCE.DOMAIN.sqlname(), accountRow);
					while (unVerifiedDomainRows.hasNext()) 
					{
						Row domainRow = unVerifiedDomainRows.next();
						String domainName = (String) domainRow.get(Accounts.RESOURCE.DOMAIN.DOMAIN.column().toUpperCase());

						// Domains matching the exclude pattern, and domains whose parent is
						// verified for the same account, are kept.
						if(!Util.isDomainMatchingWithExcludePattern(domainName) && !Util.isParentDomainVerified(domainName, verfiedDomains))
						{
							unVerfiedDomainList.add(domainName);
						}
					}
					
					if(unVerfiedDomainList != null && !unVerfiedDomainList.isEmpty())
					{
						// One DELETE per account, with an IN criteria over all of its deletable
						// domain names.
						URI uri = Accounts.getDomainURI(zaid).getQueryString()
								.setCriteria(new com.zoho.resource.Criteria(Accounts.RESOURCE.DOMAIN.DOMAIN, Comparator.IN, unVerfiedDomainList)).build();
								
						if(uri.DELETE() && uri.getDeletedMessages() != null && uri.getDeletedMessages().size() > 0)
						{
							deletedDomainsCount+=uri.getDeletedMessages().size();
						}
					}
				}
				
				// For example, start 1 with limit 1000 and 40 deletions gives a next start of 961.
				totalDomainsDeleted += deletedDomainsCount;
				// deleted rows drop out of the result, so the next page starts that much earlier
				start = start + limit - deletedDomainsCount;
			}

		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "!!!!Exception while deleting unverified Domains :: {0} ", e);
		}
		
		return totalDomainsDeleted;
	}
	
	/**
	 * Returns the expiry as epoch milliseconds or a DomainLookupResponse code. For example.com the
	 * TLD "com" selects an RDAP base URL and the request goes to that base followed by
	 * "domain/example.com".
	 */
	public static long getExpiryDate(String domain) throws IOException
	{
		if(rdapUrlMap.isEmpty())
		{
			loadRDAPURLs();
		}
		
		if(IAMUtil.isValidDomainName(domain))
		{
			String[] domainNameParts = domain.split("\\.");
			
			// Only the last label is used, lower-cased, so the RDAP map keys must be lower case.
			String tld = domainNameParts[domainNameParts.length-1].toLowerCase();
			String RDAPURL = rdapUrlMap.get(tld);
			
			// With no RDAP server, only country-code TLDs known to the commons validator go to
			// WHOIS; anything else gets INVALID.
			if(IAMUtil.isValid(RDAPURL))
			{
				String jsonR = "";
				try
				{
					String url = RDAPURL+"domain/"+domain;
					
					HttpURLConnection connection = CSUtil.connectAndGetConnectionObj(url , null, null, -1, -1, false, false, null, null, null, Transferer.Method.GET);
					if(connection != null)
					{
						// A non-2xx status returns RDAP_NOT_FOUND, which is negative, so that
						// domain is not looked up again by the expiry pass.
						if(connection.getResponseCode() >= 200 && connection.getResponseCode() < 300)
						{
							byte[] data = CSUtil.connectAndGetResponse(connection);
							jsonR = data != null ? new String(data, "UTF-8") : null;
							if (IAMUtil.isValid(jsonR))
							{
								JSONObject resultJSON = new JSONObject(jsonR);
								// The first event whose eventAction is "expiration" wins; its
								// eventDate must be an ISO-8601 instant for Instant.parse, or the
								// catch turns the failure into RETRY.
								JSONArray events = resultJSON.getJSONArray("events");
								
								for(int i =0; i<events.length(); i++)
								{
									JSONObject eventAction = events.getJSONObject(i);
									
									if("expiration".equals(eventAction.getString("eventAction")))
									{
										String date = eventAction.getString("eventDate");
										
										return Instant.parse(date).toEpochMilli();
									}
								}
							}
						}
						else
						{
							LOGGER.log(Level.WARNING, "!!!!HttpConnection failed for the domain : {0} vs RDAP URL : {1}, Response : {2}, StatusCode : {3}", new Object[]{domain, RDAPURL, jsonR, connection.getResponseCode()});
							return DomainLookupResponse.RDAP_NOT_FOUND.dbValue();
						}
					}
					
					// Reached when there is no connection, the body is empty, or there is no
					// expiration event; all of these are treated as transient.
					LOGGER.log(Level.WARNING, "!!!!Invalid response while getting expiry date for the domain : {0} vs RDAP URL : {1} Response : {2}", new Object[]{domain, RDAPURL, jsonR});
					return DomainLookupResponse.RETRY.dbValue();
				}
				catch (Exception e) 
				{
					String message = "!!!!Exception while getting expiry date for the domain : "+domain+" vs RDAP URL : "+RDAPURL+" Response : "+jsonR;
					LOGGER.log(Level.WARNING, message, e);
					return DomainLookupResponse.RETRY.dbValue();
				}
			}
			else if(DomainValidator.getInstance().isValidCountryCodeTld(tld))
			{
				return getDomainExpiryDateUsingWHOIS(domain);
			}
		}
		return DomainLookupResponse.INVALID.dbValue();
	}
	
	/**
	 * Double-checked loading: the emptiness test is repeated inside the lock so that concurrent
	 * first callers read the file only once.
	 */
	public static void loadRDAPURLs() throws IOException
	{
		if(rdapUrlMap.isEmpty())
		{
			synchronized (rdapUrlMap) 
			{
				if(rdapUrlMap.isEmpty())
				{
					HashMap<String, String> bufferMap = new HashMap<>();
					
					BufferedReader brf = new BufferedReader(new FileReader(new File(Main.getConfPath()+"/Accounts/RDAPInfo.json")));
					String json = "";
					String tmp = "";
					// Lines are joined without separators, which JSON parsing does not need.
					while (IAMUtil.isValid((tmp = brf.readLine())))
					{
						json += tmp;
					}
					if(IAMUtil.isValid(json))
					{
						JSONObject dns = new JSONObject(json);
						// Each service entry is a pair of arrays: first the TLDs, then the URLs.
						// Every TLD maps to the first URL, which getExpiryDate joins directly with
						// "domain/".
						JSONArray services = dns.getJSONArray("services");
						for(int i=0; i<services.length(); i++)
						{
							JSONArray dataArray = services.getJSONArray(i);
							
							JSONArray keys = dataArray.getJSONArray(0);
							String rdapURL = dataArray.getJSONArray(1).getString(0);
							
							for (int k=0; k<keys.length(); k++)
							{
								bufferMap.put(keys.getString(k), rdapURL);
							}
						}
					}
					
					// The complete map is published in one assignment, so readers never see a
					// half-filled map.
					rdapUrlMap = bufferMap;
				}
			}
		}
	}
	
	/**
	 * Returns a parsed expiry time, WHOIS_NOT_FOUND when there is no response or no match,
	 * WHOIS_PARSE_ISSUE when no date format fits, or RETRY on any exception.
	 */
	public static long getDomainExpiryDateUsingWHOIS(String domain) 
	{
		try 
		{
			String whoIsResult = getWHOISResponse(domain);
			if(IAMUtil.isValid(whoIsResult))
			{
				if(expiryDomainPattern == null)
				{
					// Counting the default pattern's capturing groups, the date text is group 8
					// (the final .+ up to a word boundary). A configured replacement must keep the
					// date in group 8. Only the first match in the response is used.
					expiryDomainPattern = Pattern.compile(AccountsConfiguration.getConfiguration("whois.expiry.date.pattern", "\\b(Expiration [D|d]ate([ ]+)?|Expiration Time|expires([.]+)?|expiration-date|Expiry |Expires    on|Expires on([ ]+)?|Expires on([.]+)?|Expires On|Expires|expire|Registry Expiry Date|Exp date|Expiration|free-date|Date d'expiration|Valid Until|Record expires on|renewal date)(:| )([.]+)?(.+\\b)"));
				}
				
				Matcher matcher = expiryDomainPattern.matcher(whoIsResult);
				if(matcher.find())
				{
					String expirationDateStr = matcher.group(8);
					if(IAMUtil.isValid(expirationDateStr))
					{
						return parseDate(expirationDateStr, domain);
					}
				}
			}
			return DomainLookupResponse.WHOIS_NOT_FOUND.dbValue();
		} 
		catch (Exception e) 
		{
			String message = "!!!Exception while finding ExpiryDateUsingWHOIS for domain : " + domain ;
			LOGGER.log(Level.WARNING, message, e);
			return DomainLookupResponse.RETRY.dbValue();
		}
	}

	/**
	 * Returns null when the domain is empty or its TLD has no WHOIS host;
	 * WhoisClient.connect(host) uses the standard WHOIS port.
	 */
	public static String getWHOISResponse(String domain) throws SocketException, IOException 
	{
	    if (IAMUtil.isValid(domain))
	    {
	    	String whoIsServer = getWHOISServerURL(domain);
	    	if(IAMUtil.isValid(whoIsServer))
	    	{
	    		WhoisClient whois = new WhoisClient();
	    		whois.connect(whoIsServer);
				String result = whois.query(domain);
				whois.disconnect();
				return result;
	    	}
	    }
	    return null;
	}
	
	/**
	 * Formats come from one comma-separated setting, so a single format cannot contain a comma.
	 * They are tried in order and the first that parses wins. SimpleDateFormat.parse needs only a
	 * leading match, so an earlier format can accept text meant for a later one.
	 */
	private static long parseDate(String date, String domain) 
	{
		// The quoted 'Z' is matched as a plain letter, so all these formats read times in the
		// JVM's default zone.
		String regexString = AccountsConfiguration.getConfiguration("whois.lookup.date.regex.formats", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z',"
				+ "yyyy-MM-dd'T'HH:mm:ss,"+"yyyy-MM-dd HH:mm:ss,"+"yyyy. MM. dd,"+"yyyy.MM.dd HH:mm:ss,"+"dd.MM.yyyy HH:mm:ss,"+"dd.MM.yyyy,"+"yyyy-MMM-dd,"+"yyyy-MM-dd,"+"yyyyMMdd,"+"dd MMM yyyy");
		
		String[] regexs = regexString.split(",");
		for (int i = 0; i < regexs.length; i++) 
		{
			try 
			{
				SimpleDateFormat sdf = new SimpleDateFormat(regexs[i]);
				return sdf.parse(date).getTime();
			}
			catch (ParseException e) 
			{
				continue;
			}
		}
		
		return DomainLookupResponse.WHOIS_PARSE_ISSUE.dbValue();
	}
	
	/**
	 * The YAML file is loaded under the same double-checked scheme as the RDAP map. If loading
	 * fails the map stays empty, so the next call tries again and this call returns null.
	 */
	public static String getWHOISServerURL(String domain) 
	{
		if(tlDvsDomainMap.isEmpty())
		{
			synchronized (tlDvsDomainMap) 
			{
				if(tlDvsDomainMap.isEmpty())
				{
					String ymlFilePath = Main.getConfPath()+"/Accounts/WHOISInfo.yml";
					
					LOGGER.info("@@@@@@ Gonna initialize TLDVsWhoISHost file @@@@@@");
					try( FileInputStream fis = new FileInputStream(ymlFilePath))
					{
						Yaml yaml = new Yaml();
						tlDvsDomainMap = yaml.load(fis);
					}
					catch (Exception ex)
					{
						LOGGER.log(Level.SEVERE, "!!!!Exception while initializing WHOISInfo.yml file", ex);
					}
				}
			}
		}
		String[] domainNameParts = domain.split("\\.");
		
		String tld = domainNameParts[domainNameParts.length-1];
		// YAML keys are expected to be upper-case TLDs.
		String whoisURL = (String) tlDvsDomainMap.get(tld.toUpperCase());
		
		if(!IAMUtil.isValid(whoisURL))
		{
			LOGGER.log(Level.WARNING, "!!!!Domain : {0} not ends with WHOISInfo TLD domains ", domain);
		}
		
		return whoisURL;
	}
	
	/**
	 * True only when the account's stored announcement-visit time lies within the repurchase grace
	 * period before now; a missing configuration or any exception gives false.
	 */
	public static boolean isAnnouncementVisited(String zaid) throws ResourceException
	{
		try 
		{
			AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "domain_ann_visited_time").GET();
			if(conf != null && 
					(IAMUtil.getLong(conf.getConfigValue()) > System.currentTimeMillis() - AccountsConfiguration.REPURCHASE_DOMAIN_GRACE_PERIOD.toIntValue() * 24 * 60 * 60 * 1000l))
			{
				return true;
			}
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "!!!!Exception while checking announcment visted status for zaid : "+zaid, e);
		}
		
		return false;
	}
	/**
	 * After this call the next lookup reloads both maps from their files and recompiles the
	 * pattern from configuration.
	 */
	public static void clearCache()
	{
		expiryDomainPattern =null;
		tlDvsDomainMap.clear();
		rdapUrlMap.clear();
	}
}
