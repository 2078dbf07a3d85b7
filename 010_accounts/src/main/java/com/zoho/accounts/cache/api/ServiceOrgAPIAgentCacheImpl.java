/*
 * Answers service-org read queries for an agent from the memcache-backed store under the
 * SERVICEORG, USER and FILE namespaces, binding the generic AppService agent cache to ServiceOrg
 * and ServiceOrgMember. Most lookups build a MemCacheKey through MemCacheConstants, read a string
 * or VO, and split comma-separated ID lists before loading the referenced objects in bulk. Batch
 * methods issue one multi-key get, then fall back to the ServiceOrgAPI from getServiceOrgAPI for
 * keys missing from the result, while values flagged by MemCacheUtil.isNullValue are dropped with
 * no fallback. Many methods stop early and return null, -1 or false on a -1 or invalid ID.
 */
package com.zoho.accounts.cache.api;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgAPIAgentCache;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.ServiceOrgProps;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.resource.CodecUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The type arguments make the inherited generic lookups (getAllAppServicesForUser,
 * getAppServiceFromZID, getAppServiceMember and the others called here) typed to ServiceOrg and
 * ServiceOrgMember; the two convert overrides at the end turn generic AppService values into these
 * types.
 */
public class ServiceOrgAPIAgentCacheImpl extends AppServiceAPIAgentCacheImpl<ServiceOrg,ServiceOrgMember> implements ServiceOrgAPIAgentCache
{
	/**
	 * Passes a null zaid to the base class; the other constructor forwards a caller-given zaid
	 * instead.
	 */
	public ServiceOrgAPIAgentCacheImpl(){
		super(null);
	}
	
	public ServiceOrgAPIAgentCacheImpl(String zaid){
		super(zaid);
	}
	
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIAgentCacheImpl.class.getName());
	
	/**
	 * The ZUID is handed to the inherited lookup as a string.
	 */
	public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException
	{
		return getAllAppServicesForUser(orgType, String.valueOf(zuid));
	}

	/**
	 * Delegates straight to the ServiceOrgAPI rather than reading a cache key here.
	 */
	public List<ServiceOrg> getServiceOrgs(int orgType, long zuid) throws IAMException
	{
		return getServiceOrgAPI().getServiceOrgs(orgType, zuid);
	}

	/**
	 * Keeps only the user's orgs where the user's role equals userRole, fetching each membership
	 * through the API one org at a time. A member whose role is -1 counts as NORMAL, so asking for
	 * NORMAL's role int also returns orgs where no role is set. Orgs with no member record for the
	 * user are skipped. Returns null, not an empty list, when zuid or userRole is -1, when the API
	 * has no orgs, or when nothing matches.
	 */
	public List<ServiceOrg> getServiceOrgs(int orgType, long zuid, int userRole)throws IAMException
	{
		if(zuid == -1 || userRole == -1)
		{
			return null;
		}
		ServiceOrgAPI sorgAPI = getServiceOrgAPI();
		List<ServiceOrg> serviceOrgs = sorgAPI.getServiceOrgs(orgType, zuid);
		if(serviceOrgs != null)
		{
			List<ServiceOrg> returnList = new ArrayList<>(serviceOrgs.size());
			for(ServiceOrg so : serviceOrgs)
			{
				ServiceOrgMember member = sorgAPI.getMember(orgType, so.getZSOID(), zuid);
				if(member == null)
				{
					continue;
				}
				int memberRole = member.getUserRole() != -1 ? member.getUserRole() :AppServiceMember.UserRole.NORMAL.getRoleInt();
				if(memberRole == userRole)
				{
					returnList.add(so);
				}
			}
			return !returnList.isEmpty() ? returnList : null;
		}
		return null;
	}
	
	/**
	 * A memberStatus of -1 means no status filter and falls back to the full list; otherwise the
	 * cached list for that status holds comma-separated ZSOIDs, loaded in bulk with this cache's
	 * zaid. A missing list key yields null.
	 */
	public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int memberStatus)throws IAMException
	{
		if(zuid == -1)
		{
			return null;
		}
		if(memberStatus == -1)
		{
			return getAllServiceOrgs(orgType, zuid);
		}
		String serviceOrgKeyList = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAllServiceOrgsListKey(orgType,zuid,memberStatus));
		if(serviceOrgKeyList == null)
		{
			return null;
		}
		List<ServiceOrg> serviceOrgList = MemCacheUtil.loadServiceOrgs(getZaid(),orgType,serviceOrgKeyList.split(","));
		return serviceOrgList;
	}
	
	/**
	 * Resolves many domains in two batched cache rounds: domain keys give ServiceOrgDomain records
	 * and so ZSOIDs, then ZSOID keys give the ServiceOrg records. More than 1000 domains throws
	 * U122; null or empty input returns null.
	 */
	public VOMap<ServiceOrg> getServiceOrgs(int orgType, String[] domains) throws IAMException
	{
		if(domains == null || domains.length < 1)
		{
			return null;
		}
		if(domains.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<MemCacheKey> domainKeys = new ArrayList<>(domains.length);
		for(String domain : domains)
		{
			domainKeys.add(MemCacheConstants.getServiceOrgDomainKey(orgType,domain));
		}
		Map domainCache = MemCacheUtil.get(MemCacheConstants.SERVICEORG,domainKeys.toArray(new MemCacheKey[domainKeys.size()]));
		Map<String, Long> domainVsZsoid = new HashMap<>(domains.length);
		List<MemCacheKey> zsoidsKeys = new ArrayList<>(domains.length);
		for(String domain : domains)
		{
			// A null entry is a cache miss and goes to the API; a value flagged by isNullValue is
			// skipped with no API call.
			String xmlString = (String) domainCache.get(MemCacheConstants.getServiceOrgDomainKey(orgType,domain).getKey());
			ServiceOrgDomain sod = null;
			if(xmlString == null)
			{
				sod = getServiceOrgAPI().getDomain(orgType,domain);
			}
			else if(!MemCacheUtil.isNullValue(xmlString)) {
				sod = (ServiceOrgDomain) MemCacheUtil.convertToVO(xmlString);
			}
			if(sod != null )
			{
				zsoidsKeys.add(MemCacheConstants.getServiceOrgKey(orgType, sod.getZSOID()));
				// Keyed by the domain stored on the record, not the input string, so two inputs
				// that resolve to the same record collapse into one entry.
				domainVsZsoid.put(sod.getDomain(), sod.getZSOID());
			}
		}
		Map map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, zsoidsKeys.toArray(new MemCacheKey[zsoidsKeys.size()]));
		VOMap<ServiceOrg> returnVoMap = new VOMap();
		for(Map.Entry<String,Long> e : domainVsZsoid.entrySet())
		{
			String xmlString = (String)map.get(MemCacheConstants.getServiceOrgKey(orgType,e.getValue()).getKey());
			ServiceOrg serviceOrg = null;
			if(xmlString == null)
			{
				serviceOrg = getServiceOrgAPI().getServiceOrg(orgType,e.getValue());
			}
			else if(!MemCacheUtil.isNullValue(xmlString)) {
				// Cached org values are deserialized as AppService and converted with
				// toServiceOrg.
				serviceOrg = ((AppService) MemCacheUtil.convertToVO(xmlString)).toServiceOrg();
			}
			if(serviceOrg != null)
			{
				returnVoMap.put(e.getKey(),serviceOrg);
			}
		}
		// Domains that resolved to nothing are absent from the map, which can be empty but is not
		// null on this path.
		return returnVoMap;
	}
	
	public List<ServiceOrg> getServiceOrgs(int orgType, Long[] zsoids) throws IAMException
	{
		// The Long IDs are converted to strings for the inherited lookup.
		return getAppServicesFromZid(orgType, IAMUtil.convertToStringArray(zsoids));
	}
	
	public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException
	{
		return getAppServiceFromZID(orgType, String.valueOf(zsoid));
	}
	
	public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
		// Always asks for the production environment; the three-argument overload further down
		// lets the caller choose.
		return getServiceOrgAPI().getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	/**
	 * The ZAID key stores only the ZSOID as text; the org itself is then read through the API. A
	 * missing key yields null.
	 */
	public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException
	{
		if(zaid == -1)
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgByZAIDKey(orgType,zaid));
		if(value == null)
		{
			return null;
		}
		return getServiceOrgAPI().getServiceOrg(orgType,IAMUtil.getLong(value));
	}
	
	/**
	 * Maps each ZUID, as a string key, to the ZSOIDs of its orgs. Cached lists are parsed, so
	 * "12,34" becomes [12, 34]; cache misses are gathered and filled one ZUID at a time from the
	 * API. A ZUID flagged by isNullValue, or whose API lookup returns null, gets no entry. More
	 * than 1000 ZUIDs throws U122.
	 */
	public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids)throws IAMException
	{
		if(zuids == null || zuids.length < 1)
		{
			return null;
		}
		if(zuids.length > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<MemCacheKey> keys = new ArrayList<>();
		for(Long zuid : zuids)
		{
			keys.add(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid));
		}
		Map map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));
		VOMap<List<Long>> returnVoMap = new VOMap();
		List<Long> missingZUIDs = new ArrayList<>();
		for(Long zuid : zuids)
		{
			String zsoids = (String)map.get(MemCacheConstants.getAllServiceOrgsListKey(orgType, zuid).getKey());
			if(zsoids == null)
			{
				missingZUIDs.add(zuid);
			}
			else if(!MemCacheUtil.isNullValue(zsoids)) {
				String[] arr = zsoids.split(",");
				List<Long> list = new ArrayList<Long>(arr.length);
				for(String s : arr)
				{
					list.add(IAMUtil.getLong(s));
				}
				returnVoMap.put(String.valueOf(zuid), list);
			}
		}
		if(!missingZUIDs.isEmpty())
		{
			for(Long zuid : missingZUIDs)
			{
				List<ServiceOrg> serviceOrgs = getServiceOrgAPI().getServiceOrgs(orgType, zuid);
				if(serviceOrgs != null)
				{
					List<Long> list = new ArrayList<>(serviceOrgs.size());
					for(ServiceOrg s : serviceOrgs)
					{
						list.add(s.getZSOID());
					}
					returnVoMap.put(String.valueOf(zuid), list);
				}
			}
		}
		return returnVoMap;
	}
	
	public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException
	{
		// Inherited member lookup with both IDs passed as strings.
		return getAppServiceMember(orgType, String.valueOf(zsoid), String.valueOf(zuid));
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit)throws IAMException
	{
		// Passing -1 for memberStatus and userRole selects the unfiltered member list key.
		return getMembers(orgType, String.valueOf(zsoid),-1,-1, start,limit);
	}
	
	public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit) throws IAMException
	{
		return getMembers(orgType,String.valueOf(zsoid),-1,userRole,start,limit);
	}
	
	/**
	 * Reads the cached comma-separated member-ID list for this status and role, and the bulk
	 * loader pages through it with start and limit. An invalid zsoid or the text "-1" returns
	 * null, as does a missing list key.
	 */
	public List<ServiceOrgMember> getMembers(int orgType,String zsoid,int memberStatus,int userRole,int start,int limit)throws IAMException
	{
		if(!IAMUtil.isValid(zsoid) || "-1".equalsIgnoreCase(zsoid))
		{
			return null;
		}
		String zids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgMemberListKey(orgType,zsoid,memberStatus,userRole));
		if(zids != null)
		{
			return MemCacheUtil.loadServiceOrgMembers(getZaid(),orgType,zsoid,zids,start,limit,true);
		}
		return null;
	}
	
	public long getMemberCount(int orgType,long zsoid)throws IAMException
	{
		if(zsoid == -1)
		{
			return -1;
		}
		// A status of -1 asks for the overall count entry.
		return getMemberCount(orgType,String.valueOf(zsoid),-1);
	}
	
	/**
	 * Counts are entries in one hash per org, with the entry key built from status. Returns -1 for
	 * an invalid zsoid and 0 when the entry is absent, so 0 does not tell an empty org from a
	 * missing count.
	 */
	public long getMemberCount(int orgType,String zsoid,int status)throws IAMException
	{
		if(!IAMUtil.isValid(zsoid) || "-1".equals(zsoid))
		{
			return -1;
		}
		String count = MemCacheUtil.getStringFromMapForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getMembersCountHashKey(orgType,zsoid),MemCacheConstants.getMemCountEntryKey(status, null, 1));
		if(count != null)
		{
			return IAMUtil.getLong(count);
		}
		return 0;
	}
	
	public ServiceOrgDomain getDomain(int orgType,String domain)throws IAMException
	{
		if(domain == null)
		{
			return null;
		}
		// A null domain returns null before any key is built.
		return (ServiceOrgDomain) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainKey(orgType,domain));
	}
	
	/**
	 * For a non-production org linked to a production org (productionZid not -1), the production
	 * org's domains for this org's environment are appended to the org's own domains; if the org
	 * has none, the production list is returned on its own. Returns null when the org does not
	 * exist.
	 */
	public List<ServiceOrgDomain> getAllDomains(int orgType, long zsoid)throws IAMException
	{
		ServiceOrg sorg = getServiceOrgAPI().getServiceOrg(orgType,zsoid);
		if(sorg == null)
		{
			return null;
		}
		List<ServiceOrgDomain> result =  getServiceOrgAPI().getDomains(orgType,zsoid);
		if(sorg.getEnvironment() != AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid() != -1)
		{
			List<ServiceOrgDomain> prodDomains = getServiceOrgAPI().getDomains(orgType,sorg.getProductionZid(),sorg.getEnvironment());
			if(prodDomains != null && !prodDomains.isEmpty())
			{
				if(result == null)
				{
					result = prodDomains;
				}
				else {
					result.addAll(prodDomains);
				}
			}
		}
		return result;
	}
	
	/**
	 * Reads the cached comma-separated domain list for the org and environment, fetches every
	 * domain record in one get, and falls back to the API one domain at a time for misses. A -1
	 * zsoid, a missing list key or a null map returns null.
	 */
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid,int environment) throws IAMException
	{	
		if(zsoid == -1)
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgDomainListKey(orgType,zsoid,environment));
		if(value == null)
		{
			return null;
		}
		String[] domains = value.split(",");
		List<MemCacheKey> keys = new ArrayList<>();
		for(String domain : domains)
		{
			keys.add(MemCacheConstants.getServiceOrgDomainKey(orgType, domain));
		}
		Map<String,Object> map = MemCacheUtil.get(MemCacheConstants.SERVICEORG, keys.toArray(new MemCacheKey[keys.size()]));
		if(map == null)
		{
			return null;
		}
		List<ServiceOrgDomain> domainList =  new ArrayList<>(domains.length);
		List<String> missingKeys = new ArrayList<>();
		
		for(String domain : domains) 
		{
			String xmlString = (String) map.get(domain);
			// A null entry is queued for the API; an entry flagged by isNullValue is dropped.
			if(xmlString == null)
			{
				missingKeys.add(domain);
			}
			else if(!MemCacheUtil.isNullValue(xmlString)){
				domainList.add((ServiceOrgDomain) MemCacheUtil.convertToVO(xmlString));
			}
		}
		if(missingKeys.size() > 0)
		{
			for (String domain :  missingKeys) 
			{
				ServiceOrgDomain member = getServiceOrgAPI().getDomain(orgType,domain);
				if(member != null)
				{
					domainList.add(member);
				}
			}
		}
		return domainList;
	}
	
	public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException
	{
		// Passes environment -1 to the API's three-argument overload.
		return getServiceOrgAPI().getDomains(orgType,zsoid,-1);
	}
	
	/**
	 * An orgType of -1 or an invalid zsoid throws Z103 instead of returning null. Each hash value
	 * is deserialized to ServiceOrgProps and keyed by its lower-cased property name, so names that
	 * differ only in case collapse to the last one read. Returns null when the hash is missing or
	 * empty.
	 */
	public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String zsoid) throws IAMException {
		if(orgType == -1 || !IAMUtil.isValid(zsoid)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Map<String, String> resultMap = MemCacheUtil.getMapForAgentCache(MemCacheConstants.SERVICEORG,MemCacheConstants.getServiceOrgProperties(orgType, zsoid));
		if(resultMap == null || resultMap.isEmpty())
		{
			return null;
		}
		Map<String, ServiceOrgProps> sorgPropsMap = new HashMap<>(resultMap.size());
		ServiceOrgProps sorgProp = null;
		for(Map.Entry<String,String> hashVal : resultMap.entrySet()) {
			sorgProp = (ServiceOrgProps) MemCacheUtil.convertToVO(hashVal.getValue());
			sorgPropsMap.put(sorgProp.getPropName().toLowerCase(), sorgProp);
		}
		return !sorgPropsMap.isEmpty() ? sorgPropsMap : null;
	}
	
	/**
	 * The lookup lower-cases propName to match the keys built by getServiceOrgProperties, so
	 * "Theme" and "theme" find the same entry; a blank name throws Z103.
	 */
	public ServiceOrgProps getServiceOrgProperty(int orgType, String zsoid, String propName) throws IAMException {
		if(!IAMUtil.isValid(propName)) {
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Map<String, ServiceOrgProps> props = getServiceOrgProperties(orgType,zsoid);
		if(IAMUtil.isValidMap(props) && props.containsKey(propName.toLowerCase())) {
			return props.get(propName.toLowerCase());
		}
		return null;
	}
	
	/**
	 * Skips entries that fail IAMUtil.isValid and creates the list only on the first valid entry,
	 * so a cached value with no valid IDs yields null rather than an empty list.
	 */
	public List<Long> getServiceOrgZAIDs(int orgType,long zsoid)throws IAMException
	{
		if(zsoid == -1)
		{
			return null;
		}
		String zaids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgZAIDListKey(orgType,zsoid));
		if(zaids == null){
			return null;
		}
		String[] zaidarr = zaids.split(",");
		List<Long> list=null;
		for(String zaid : zaidarr){			
			if(IAMUtil.isValid(zaid)){
				if(list == null)
				{
					list = new ArrayList<>(zaidarr.length);
				}
				list.add(Long.parseLong(zaid));
			}
		}
		return list;
	}
	
	/**
	 * False when the user has no membership in the org; otherwise the org's enabled flag decides.
	 */
	public boolean validateRunAsGroup(int orgType, long zsoid, long zuid)throws IAMException	
	{
		ServiceOrgMember member = getServiceOrgAPI().getMember(orgType, zsoid, zuid);
		return (member == null) ? false : getServiceOrgAPI().getServiceOrg(orgType,zsoid).isEnabled();
	}
	
	public long getZAID(int orgType,long zsoid)throws IAMException
	{
		// The inherited lookup returns the ZAID as a string, parsed here to a long.
		return IAMUtil.getLong(super.getZAIDFromZID(orgType,String.valueOf(zsoid)));
	}
	
	/**
	 * The org type is keyed by ZSOID alone; -1 comes back for a -1 zsoid or a missing key.
	 * Integer.parseInt throws on a non-numeric cached value.
	 */
	public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException
	{
		if(zsoid == -1)
		{
			return -1;
		}
		String orgTypeFromCache = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getZSOIDOrgTypeKey(zsoid));
		if(orgTypeFromCache != null){
			return Integer.parseInt(orgTypeFromCache);
		}
		return -1;
	}
	
	public List<String> getAccountNames(int orgType, long zsoid,int accountType) throws IAMException
	{	
		if(zsoid == -1)
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAccountNamesKey(orgType,zsoid,accountType));
		if(value == null)
		{
			return null;
		}
		// Arrays.asList gives a fixed-size list backed by the split array, so callers cannot add
		// to or remove from it.
		return Arrays.asList(value.split(","));
	}
	
	/**
	 * Account type and name map to a comma-separated ZSOID list that is loaded in bulk; a null
	 * name or missing key returns null.
	 */
	@Override
	public List<ServiceOrg> getServiceOrgs(int orgType,int accountType,String accountName)throws IAMException
	{
		if(accountName == null)
		{
			return null;
		}
		String zsoids = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgListByAccountName(orgType,accountType,accountName));
		if(zsoids == null)
		{
			return null;
		}
		return MemCacheUtil.loadServiceOrgs(getZaid(),orgType,zsoids.split(","));
	}
	
	public boolean isServiceOrgExists(int orgType, long zsoid)throws IAMException{
		return getServiceOrgAPI().getServiceOrg(orgType,zsoid) != null;
	}
	
	public ServiceOrg getServiceOrg(int orgType, String domain) throws IAMException
	{
		// Two API hops: the domain record gives the ZSOID, which then gives the org.
		ServiceOrgDomain sod = getServiceOrgAPI().getDomain(orgType,domain);
		if(sod == null)
		{
			return null;
		}
		return getServiceOrgAPI().getServiceOrg(orgType, sod.getZSOID());
	}
	
	public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException
	{
		return getServiceOrgAPI().getMember(orgType, zsoid, zuid) != null;
	}
	
	public boolean isDomainExists(int orgType, String domain) throws IAMException
	{
		return getServiceOrgAPI().getDomain(orgType, domain) != null;
	}
	
	public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException{
		// Emails are read through the user API using the ZSOID as the ID; orgType plays no part.
		return getUserAPI().getUserEmail(zsoid);
	}
	
	public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException
	{	
		if(zsoid == -1)
		{
			return false;
		}
		MemCacheKey mkey = MemCacheConstants.getServiceOrgLogoKey(zsoid);
		// Parsed with Boolean.parseBoolean, so any value but "true" in some case, and a missing
		// key, both give false.
		String logoExists = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, mkey);
		if(logoExists != null)
		{
			return Boolean.parseBoolean(logoExists);
		}
		return false;
	}
	
	@Override
	public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException {
		// Returns the raw cached VO, unlike the String-zsoid overload that builds a
		// name-to-ServiceOrgProps map.
		return MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgProperties(orgType, zsoid));
	}

	public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException{
		if(zsoid == -1)
		{
			return null;
		}
		// The cached VO is cast to VOMap, so the logo-info key must hold a VOMap.
		VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgLogoInfoKey(orgType,zsoid));
		if(vo == null)
		{
			return null;
		}
		return (VOMap) vo;
	}
	
	public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException{
		if(zsoid == -1)
		{
			return null;
		}
		// Each address type has its own cache key.
		VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgAddressKey(orgType,zsoid,addressType));
		if(vo == null)
		{
			return null;
		}
		return (Address) vo;
	}
	
	/**
	 * Returns the org only when the user is a member of it; either ID being -1 returns null.
	 */
	public ServiceOrg getServiceOrg(int orgType, long zsoid, long zuid) throws IAMException
	{
		if(zsoid == -1 || zuid == -1)
		{
			return null;
		}
		ServiceOrgMember sOrgMem = getServiceOrgAPI().getMember(orgType, zsoid, zuid);
		if(sOrgMem != null)
		{
			return getServiceOrgAPI().getServiceOrg(orgType, zsoid);
		}
		return null;
	}
	
	/**
	 * True only when the org exists through the API and the cached favicon flag equals "true"
	 * ignoring case.
	 */
	public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
		ServiceOrg sorg = getServiceOrgAPI().getServiceOrg(orgType,zsoid);
		if(sorg != null)
		{
			String isExistTr = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgFavIconKey(orgType, zsoid));
			if(isExistTr != null && "true".equalsIgnoreCase(isExistTr))
			{
				return true;
			}
		}
		return false;
	}
	
	public ServiceOrg getDefaultServiceOrg(int orgType,long zuid,int environment) throws IAMException{
		if(zuid == -1)
		{
			return null;
		}
		// Unlike the two-argument overload, this goes through the inherited cache lookup and lets
		// the caller pick the environment.
		return getDefaultAppService(orgType,String.valueOf(zuid),environment);
	}
	
	public Invitation getInvitation(int orgType, long zaaid, String emailId) throws IAMException{
		if(zaaid == -1 || !IAMUtil.isValid(emailId))
		{
			return null;
		}
		
		// The invitation key combines the account ID, email and org type; invalid input returns
		// null.
		VO vo = MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationForServiceKey(zaaid, emailId,orgType));
		if(vo == null)
		{
			return null;
		}
		return (Invitation)vo;
	}
	
	public List<Invitation> getInvitations(int orgType , long zsoid) throws IAMException{
		// Status -1 selects the unfiltered invitation list.
		return getInvitations(orgType,String.valueOf(zsoid),-1);
	}
	
	/**
	 * The cached list gives invited email IDs, and all their invitations are fetched in one get.
	 * Entries flagged by isNullValue are dropped, null ones are gathered and fetched in one API
	 * call with the ZSOID parsed to a long. Once the list key exists the result is a list,
	 * possibly empty.
	 */
	public List<Invitation> getInvitations(int orgType , String zsoid , int status) throws IAMException{
		if(!IAMUtil.isValidZid(zsoid))
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountInvitationListKey(zsoid, orgType, status));
		if(value == null)
		{
			return null;
		}
		String[] emailIDS = value.split(",");
		MemCacheKey[] invKeys = new MemCacheKey[emailIDS.length];
		int ki = 0;
		for(String email : emailIDS)
		{
			invKeys[ki] = MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid, email,orgType);
			ki++;
		}
		List<String> missingEmailIDS = null;
		List<Invitation> invList = new ArrayList<Invitation>();
		Map<String,Object> aaMap = MemCacheUtil.get(MemCacheConstants.SERVICEORG, invKeys);
		for(String email : emailIDS)
		{
			VO vo = MemCacheUtil.convertToVO((String)aaMap.get(MemCacheConstants.getAppAccountInvitationForServiceKey(zsoid,email,orgType).getKey()));
			Invitation inv = null;
			// The isNullValue test runs first; only a VO that passes it and is null counts as a
			// miss.
			if(!MemCacheUtil.isNullValue(vo))
			{
				if(vo == null)
				{
					if(missingEmailIDS == null)
					{
						missingEmailIDS = new ArrayList<>();
					}
					missingEmailIDS.add(email);
				}
				else {
					inv = (Invitation)vo;
					invList.add(inv);
				}
			}
		}
		if(missingEmailIDS != null)
		{
			List<Invitation> missInv = getServiceOrgAPI()._getInvitations(orgType,IAMUtil.getLong(zsoid),missingEmailIDS.toArray(new String[missingEmailIDS.size()]));
			if(missInv != null)
			{
				invList.addAll(missInv);
			}
		}
		return invList;
	}
	
	/**
	 * Inverse of getInvitations: the email's list gives the ZSOIDs that invited it with this
	 * status, then each org's invitation details are read in one get. Misses go to the API in one
	 * call and isNullValue entries are dropped. An invalid email or missing list gives null.
	 */
	public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailId, int inviteStatus) throws IAMException
	{
		if(!IAMUtil.isValid(emailId))
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus));
		if(value == null)
		{
			return null;
		}
		String[] sorgIds = value.split(",");
		MemCacheKey[] invDetailsKeys = new MemCacheKey[sorgIds.length];
		int i = 0;
		for(String zsoid : sorgIds)
		{
			invDetailsKeys[i] = MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId);
			i++;
		}
		List<String> missingSorgIds = null;
		List<InvitationDetails> invDetailsList = new ArrayList<InvitationDetails>();
		Map<String,Object> detailsMap = MemCacheUtil.get(MemCacheConstants.SERVICEORG, invDetailsKeys);
		for(String zsoid : sorgIds)
		{
			VO vo = MemCacheUtil.convertToVO((String)detailsMap.get(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType, zsoid, emailId).getKey()));
			if(!MemCacheUtil.isNullValue(vo))
			{
				if(vo == null)
				{
					if(missingSorgIds == null)
					{
						missingSorgIds = new ArrayList<>();
					}
					missingSorgIds.add(zsoid);
				}
				else {
					invDetailsList.add((InvitationDetails)vo);
				}
			}
		}
		if(missingSorgIds != null)
		{
			List<InvitationDetails> missInvDetails = getServiceOrgAPI()._getUserInvitedOrgDetails(orgType, missingSorgIds.toArray(new String[missingSorgIds.size()]), emailId);
			if(missInvDetails != null)
			{
				invDetailsList.addAll(missInvDetails);
			}
		}
		return invDetailsList;
	}
	
	/**
	 * Collects invitation details across all confirmed emails of the current actual user in three
	 * stages: one get for every email's list of inviting ZSOIDs, one get for every email-and-ZSOID
	 * details key, then API calls for whatever the cache lacked. Throws ACL01 when there is no
	 * current user, and returns null instead of an empty list when nothing is found.
	 */
	public List<InvitationDetails> getCurrentUserInvitedOrgDetails(int orgType, int inviteStatus) throws IAMException {
		User user = IAMUtil.getCurrentActualUser();
		if(user == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		ArrayList<UserEmail> userEmails = user.getConfirmedEmailIds();
		List<InvitationDetails> invDetailsList = new ArrayList<InvitationDetails>();
		MemCacheKey[] emailsKeys = new MemCacheKey[userEmails.size()];
		int i = 0;
		for(UserEmail userEmail : userEmails)
		{
			String emailId = userEmail.getEmailId();
			emailsKeys[i] = MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus);
			i++;
		}
		Map<String,Object> userEmailMap = MemCacheUtil.get(MemCacheConstants.SERVICEORG, emailsKeys);
		List<String> missingEmails = null;
		List<MemCacheKey> invDetailsKeys = new ArrayList<MemCacheKey>();
		Map<String,String[]> emailZsoids = new HashMap<String,String[]>();
		for(UserEmail userEmail : userEmails)
		{
			String emailId = userEmail.getEmailId();
			String value = (String)userEmailMap.get(MemCacheConstants.getInvitedServiceOrgListKey(orgType, emailId, inviteStatus).getKey());
			// isNullValue is checked before null, so a flagged list skips the email entirely while
			// a null list sends the whole email to the API.
			if(MemCacheUtil.isNullValue(value)) {
				continue;
			}
			if(value == null)
			{
				if(missingEmails == null)
				{
					missingEmails = new ArrayList<>();
				}
				missingEmails.add(emailId);
				continue;
			}
			String[] zsoids = value.split(",");
			// Kept per email so the second stage can rebuild exactly the keys it requested.
			emailZsoids.put(emailId, zsoids);
			for(String zsoid : zsoids)
			{
				invDetailsKeys.add(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType,zsoid,emailId));
			}
		}
		if(!invDetailsKeys.isEmpty()) {
			Map<String,Object> detailsMap = MemCacheUtil.get(MemCacheConstants.SERVICEORG, invDetailsKeys.toArray(new MemCacheKey[invDetailsKeys.size()]));
			VO vo = null;
			HashMap<String,String> missingEmailZsoids = null;
			for(String email : emailZsoids.keySet())
			{
				String[] zsoids = emailZsoids.get(email);
				for(String zsoid : zsoids)
				{
					vo = MemCacheUtil.convertToVO((String)detailsMap.get(MemCacheConstants.getServiceOrgInvitationDetailsKey(orgType,zsoid,email).getKey()));
					if(!MemCacheUtil.isNullValue(vo))
					{
						if(vo == null)
						{
							if(missingEmailZsoids == null)
							{
								missingEmailZsoids = new HashMap<>();
							}
							// Missing ZSOIDs are joined per email as a comma-separated string;
							// misses 5 then 9 for one email give "5,9".
							String identifier = zsoid;
							if(missingEmailZsoids.containsKey(email))
							{
								identifier = missingEmailZsoids.get(email);
								identifier = identifier+","+zsoid;
							}
							missingEmailZsoids.put(email, identifier);
						}
						else {
							invDetailsList.add((InvitationDetails)vo);
						}
					}
				}
			}
			if(missingEmailZsoids != null && !missingEmailZsoids.isEmpty())
			{
				// Missing email-and-ZSOID pairs go in one API call; emails whose whole list was
				// missing are handled by the separate call below.
				List<InvitationDetails> missInvDetails = getServiceOrgAPI()._getServiceOrgInvitedDetails(orgType, missingEmailZsoids, inviteStatus);
				if(missInvDetails != null)
				{
					invDetailsList.addAll(missInvDetails);
				}
			}
		}
		if(missingEmails != null && !missingEmails.isEmpty())
		{
			List<InvitationDetails> missInvDetails = getServiceOrgAPI()._getServiceOrgInvitedDetails(orgType, missingEmails.toArray(new String[missingEmails.size()]), inviteStatus);
			if(missInvDetails != null)
			{
				invDetailsList.addAll(missInvDetails);
			}
		}
		return invDetailsList.size() > 0 ? invDetailsList : null;
	}
	
	public String getUserServicePreference(int orgType,String zuid,String key) throws IAMException
	{
		if(!IAMUtil.isValid(zuid))
		{
			return null;
		}
		// An invalid zuid returns null before the preference key is built.
		return (String)MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServicePreferenceKey(orgType,zuid,key));
	}
	
	public Map<String,String> getAllServiceOrgForPartner(int orgType,String partnerZaid) throws IAMException
	{
		// Delegates to the inherited partner lookup under this org type.
		return getAllAppServiceForPartner(orgType,partnerZaid);
	}
	
	public AppServiceTempAccess getTempAccess(int orgType,long zsoid) throws IAMException 
	{
		if(zsoid == -1)
		{
			return null;
		}
		// An absent temp-access VO yields null; a -1 zsoid returns null before any read.
		MemCacheKey key = MemCacheConstants.getAppServiecTempAccessKey(orgType, zsoid);
		VO vo = (VO) MemCacheUtil.getVOForAgentCache(MemCacheConstants.SERVICEORG, key);
		if(vo == null)
		{
			return null;
		}
		return (AppServiceTempAccess)vo;
	}
	
	/**
	 * Sub-orgs are stored as a comma-separated ZSOID list under the production ZSOID and loaded in
	 * bulk.
	 */
	public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long productionZsoid) throws IAMException
	{
		if(productionZsoid == -1)
		{
			return null;
		}
		String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getServiceOrgSubZsoidsKey(orgType,productionZsoid));
		if(value == null)
		{
			return null;
		}
		List<ServiceOrg> serviceOrgList = MemCacheUtil.loadServiceOrgs(getZaid(),orgType,value.split(","));
		return serviceOrgList;
	}
	
	/**
	 * Checks an app password by its SHA-512 hex digest against a cached set under the USER
	 * namespace keyed by ZSOID. Org types without app-password support throw AA121. The digest in
	 * the set returns true and the digest with "_failed" appended returns false; a set holding
	 * neither throws AGENT_CACHE_MISS_404, as does a hashing failure, while a missing set returns
	 * false.
	 */
	public boolean verifyAppPassword(int orgType,long zsoid, String password) throws IAMException 
	{
		if(!IAMUtil.isAppPasswordSupported(orgType))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		String passwordHash = null;
		try {
			passwordHash = CodecUtil.sha512Hex(password);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while getting sha for zsoid {0}, exception - {1}", new Object[] {zsoid, e});
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		List<String> pwdList = MemCacheUtil.getSetForAgentCache(MemCacheConstants.USER, MemCacheConstants.getUserAppPasswordHashKey(zsoid));
		if(pwdList != null)
		{
			if(pwdList.contains(passwordHash))
			{
				return true;
			}
			else if(pwdList.contains(passwordHash+"_failed"))
			{
				return false;
			}
			throw new IAMException(IAMException.IAMErrorCode.AGENT_CACHE_MISS_404);
		}
		return false;
	}
	
	public String getServiceOrgConfiguration(int orgType,String zsoid,String configName)throws IAMException
	{
		// Both a valid ZID and a non-blank config name are required; otherwise null.
		if(IAMUtil.isValidZid(zsoid) && IAMUtil.isValid(configName))
		{
			return MemCacheUtil.getStringForAgentCache(MemCacheConstants.SERVICEORG, MemCacheConstants.getAppAccountConfigurationKey(orgType, zsoid, configName));
		}
		return null;
	}
	
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType,String zsoid) throws IAMException {
	    // Template lists live under the FILE namespace, not SERVICEORG, and orgType must be
	    // positive.
	    if(orgType > 0 && IAMUtil.isValid(zsoid))
	    {
	        String value = MemCacheUtil.getStringForAgentCache(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplatesListKey(orgType,zsoid));
	        if(value == null)
	        {
	            return null;
	        }
	       return MemCacheUtil.loadInvitationTemplates(orgType,zsoid,value.split(","));
	    }
	    return null;
	}
	
	public InvitationTemplate getInvitationTemplate(int orgType,String zsoid,long templateID) throws IAMException
	{
	    // Needs a positive orgType and template ID and a valid zsoid; anything else, or an absent
	    // VO, returns null.
	    if(orgType > 0 && templateID > 0 && IAMUtil.isValid(zsoid))
	    {
	        VO obj = (VO) MemCacheUtil.getVOForAgentCache(MemCacheConstants.FILE, MemCacheConstants.getAppServiceInvitationTemplateKey(orgType, zsoid, templateID));
	        if(obj != null)
	        {
	        	return (InvitationTemplate) obj;
	        }
	    }
	    return null;
	}
	
	/**
	 * Loads the named members of one org in bulk. A bad orgType, zsoid or zuid collection is
	 * logged at INFO and returns null; more than 1000 ZUIDs throws U122.
	 */
	public List<ServiceOrgMember> getMembers(int orgType, String zsoid, List<String> zuids)throws IAMException{
		if(orgType < 1 || !IAMUtil.isValidZid(zsoid) || !IAMUtil.isValidCollection(zuids))
		{
			LOGGER.log(Level.INFO,"Invalid input passed, orgType:{0}, zsoid:{1}, zuids:{2}",new Object[]{orgType,zsoid,zuids});
			return null;
		}
		if(zuids.size() > 1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		return MemCacheUtil.loadServiceOrgMembers(getZaid(),orgType,zsoid,zuids,true);
	}
	
	@Override
	public ServiceOrg convertToAppService(AppService app) throws IAMException {
		if(app != null)
		{
			if(app instanceof ServiceOrg)
			{
				return (ServiceOrg) app;
			}
			return app.toServiceOrg();
		}
		return null;
	}

	@Override
	public ServiceOrgMember convertToAppServiceMember(AppServiceMember member) {
		if(member != null)
		{
			if(member instanceof ServiceOrgMember)
			{
				return (ServiceOrgMember) member;
			}
			return member.toServiceOrgMember();
		}
		return null;
	}
}
