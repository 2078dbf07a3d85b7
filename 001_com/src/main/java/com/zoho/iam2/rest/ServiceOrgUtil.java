/*
 * Maps organisation types to storage spaces, app ids and service names, and reads service-org
 * records for users across those spaces. getResourceSpace picks the space for a type, and
 * lookUpServiceOrg and the user fetches query those spaces through DBUtil. App-id and type lookups
 * are kept in five static maps that only clearServiceOrgMappingCache empties. The KYC writers
 * convert the type with getconvertedOrgType, check that the caller is an admin member, and then
 * create or update. Many methods log failures and return -1, null or false instead of throwing.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.internal.InvokerUtil;
import com.adventnet.iam.internal.MemCacheInternalUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.BeanProxy;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.OrgType;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.RESOURCE;
import com.zoho.accounts.AccountsInternal.ServiceOrgSubServiceURI;
import com.zoho.accounts.AccountsInternal.ServiceOrgTypeURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgZAID;
import com.zoho.accounts.AccountsProto.Account.Group;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App.Configuration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheUtil;
import com.zoho.accounts.internal.AccountsService.Space;
import com.zoho.accounts.internal.util.AccountsInternalConst.OrgTypeDetail;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.data.DBUtil;
import com.zoho.data.ResultTableProcessor;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.Transferer;
import com.zoho.resource.internal.ResultTableHandler;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.util.logging.Level.FINE;

/**
 * Has only static members. The maps below act as process-wide memo tables with no expiry; they are
 * emptied only by clearServiceOrgMappingCache.
 */
public class ServiceOrgUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceOrgUtil.class.getName());
	/**
	 * Service-org type to app id string, filled by getServiceAppID. A null value is stored for
	 * types with no matching service, and the containsKey check lets that cached miss be returned
	 * without another lookup.
	 */
	private static Map<Integer,String> sorgTypevsAppID = new HashMap<>();
	/**
	 * App-account type to app id string, filled by getServiceAppIDforAppAccount with the same
	 * cached-null rule as the map above.
	 */
	private static Map<Integer,String> orgTypevsAppID = new HashMap<>();
	/**
	 * App id to service-org type, filled by getServiceOrgType. An unresolved app is stored as -1,
	 * except when no service exists for the id, which returns before the put.
	 */
	private static Map<String,Integer>  appIDvsSorgType = new HashMap<>();
	/**
	 * App id to app-account org type, filled by getOrgType(String) under the same caching rules as
	 * appIDvsSorgType.
	 */
	private static Map<String,Integer>  appIDvsOrgType = new HashMap<>();
	/**
	 * Type to the list of related service names, filled by getRelatedServiceNamesFromOrgType. A
	 * null list is cached for types that OrgType cannot resolve.
	 */
	private static Map<Integer,List<String>> serviceNamesvsType = new HashMap<>();
	
	/**
	 * Returns the storage space name for an org type: the default value of the chosen Space, or
	 * null when the converted type matches no case. The first groups of cases go to the three
	 * app-account spaces and the rest to the SERVICEORG spaces. Several types share one space, so
	 * different types can return the same string. lookUpServiceOrg relies on that to avoid
	 * querying a space twice.
	 */
	public static String getResourceSpace(int orgType){
        OrgType org = OrgType.valueOf(orgType,false,true,true);
        Space space = null;
        switch(org){
        	case ONE:
            case DIRECTORY:
            case ZBSM:
            case REMOTELY:
                space = Space.APPACCOUNT1;
                break;
            case SDP:
            case CHARM:
            case PULSE:
            case CHAT:
                space = Space.APPACCOUNT2;
                break;
            case SITE24X7:
            	space = Space.APPACCOUNT3;
            	break;
            case CRM:
            case CONTACTMANAGER:
            case MAIL_SOID_GROUP:
            	space = Space.SERVICEORG1;
                break;
            case CAMPAIGN:
            case RECRUIT:
            case MOTIVATOR:
                space = Space.SERVICEORG2;
                break;
            case BOOKS:
            case ZSM:
                space = Space.SERVICEORG3;
                break;
            case SUPPORT:
            case LIVESUPPORT:
            case MEETING:
                space = Space.SERVICEORG4;
                break;
            case CONNECT:
            case SITES:
            case SURVEY:
                space = Space.SERVICEORG5;
                break;
            case DISCUSSIONS:
            case WIKI:
            case PROJECTS:
                space = Space.SERVICEORG6;
                break;
            case REPORTS:
            case SPOTLIGHT:
                space = Space.SERVICEORG7;
                break;
            case SOCIAL:
            case CRMPLUS:
            case ZBSMSORG:
                space = Space.SERVICEORG8;
                break;
            case SHOWTIME:
            case BACKSTAGE:
            case ZPEOPLE:
                space = Space.SERVICEORG9;
                break;
            case TEAMDRIVE:
            case SPRINTS:
            case FLOW:
                space = Space.SERVICEORG10;
                break;
            case CODE:
            case SIGN:
            case CREATOR:
            case REPOSITORY:
                space = Space.SERVICEORG11;
                break;
            case SITES_ONE:
            case TAX:
            case PAGESENSE:
            case WORKFLOW:
                space = Space.SERVICEORG12;
                break;
            case ASP:
            case NAMESERVER:
            case INK:
            case STARTWITH:
                space = Space.SERVICEORG13;
                break;
            case ASSIST:
            case PAY:
            case PARSER:
            case ORCHESTLY:
                space = Space.SERVICEORG14;
                break;
            case NOTEBOOK:
            case WEBINAR:
            case CLOUDWATCH:
            case WORKERLY:
                space = Space.SERVICEORG15;
                break;
            case PHONEBRIDGE:
            case OFFICEAPI:
            case ZIA:
            case LANDINGPAGE:
                space = Space.SERVICEORG16;
                break;
            case DATAPREP:
            case EMAIL_VALIDATOR:
            case TRENDS:
            case DOMAINS:
            case CIRRUS:
                space = Space.SERVICEORG17;
                break;
            case TEAMINBOX:
            case MARKETPLACE:
            case STRATUS:
            case SHOW:
            case CATALYST:
                space = Space.SERVICEORG18;
                break;
            case SEARCH:
            case OFFICE:
            case ZANALYTICS:
            case IOT:
                space = Space.SERVICEORG19;
                break;
            case BOOKINGS:
            case CLOUD:
            case WRITERAUTOMATION:
            case VIDEOPLATFORM:
                space = Space.SERVICEORG20;
                break;
            case JEEVES:
            case MTACENTRAL:
            case GSP:
            case CONTRACTS:
                space = Space.SERVICEORG21;
                break;
            case ZAPPS:
            case THRIVE:
            case PILOT:
                space = Space.SERVICEORG22;
                break;
            case CREATORPLUS:
            case PUBLISH:
            case TABLES:
            case SHORTENURL:
            case ZVOICE:
                space = Space.SERVICEORG23;
                break;
            case MURPHY:
            case MAPS:
            case ZOHOIM:
            case REMOTEBOARD:
                space = Space.SERVICEORG24;
                break;
            case SHIFT:
            case ZMSPAMGATEWAY:
            case SCREENPLAY:
            case LABEL:
                space = Space.SERVICEORG25;
                break;
            case ROUTEIQ:
            case ZOHOGC:
            case ZIAPIPELINES:
            case ZOHOPOS:
            case DOCUFILLER:
                space = Space.SERVICEORG26;
                break;
            case AISTRATUS:
            case CHATSORG:
            case SOLOPRENEUR:
            case INSIGHTS:
                space = Space.SERVICEORG27;
                break;
            case BLUEPENCIL:
            case APIGATEWAY:
            case MEETINGBRIDGE:
            case AEGIS:
            case ZEST:
            	space = Space.SERVICEORG28;
                break;
            case CODEMINE:
            case FEEDBACKCENTER:
            case COMMANDCENTER:
            case SIGNALS:
            case CODEMINETESTER:
                space = Space.SERVICEORG29;
                break;
            case ZBAAS:
            case QUARTZ:
            case PALIIDE:
            case TRANSMAILSORG:
            case NIMBUS:
            	space = Space.SERVICEORG30;
                break;
            case WHITEBOARD:
            case PRIMEUMWEB:
            case ZIAHUB:
            case HACKSAWSORG:
            case ZOHORPA:
            	space = Space.SERVICEORG31;
                break;
            case ZOHOFSM:
            case SCANNER:
            case PROPOSAL:
            case RTCPLATFORM:
            case KALVI:
            	space = Space.SERVICEORG32;
                break;
            case EARSORG:
            case SREAPP:
            case ACCIO:
            case ZECURE:
            	space = Space.SERVICEORG33;
                break;
            case ZOHOPRM:
            case CONNECTCOMMUNITY:
            case MECOMMUNITY:
            case MARKETINGAUTOMATION:
            	space = Space.SERVICEORG34;
                break;
            case ROOMWISE:
            case INTERNALSORG:
            case MEAPLUS:
            case ZOHOSTART:
            case WEBPAGEANALYZER:
            	space = Space.SERVICEORG35;
                break;
            case COMPLYSORG:
            case BFSI:
            case PAYOUT:
            case SAASLICENSE:
            case ARAN:
            case RIQLIVETRACKER:
            	space = Space.SERVICEORG36;
                break;
            case KEPTO:
            case DELIVCENTRAL:
            case PROJECTSPLUS:
            case PLATFORMAI:
            case ZBDAAS:
            	space = Space.SERVICEORG37;
                break;
        }
        // Types that fall through every case leave space null, so callers get null and not a space
        // name.
        return space != null ? space.getDefaultValue() : null;
    }
	
	/**
	 * Asks the service-org API for the run-as group's type. An IAMException is logged and gives
	 * -1, the same value as an unresolved type, so callers cannot tell the two apart.
	 */
	public static int getOrgType(long zsoid){
		try 
		{
			return Util.serviceOrgAPI.getRunAsGroupServiceOrgType(zsoid);
		}
		catch (IAMException e) 
		{
			LOGGER.log(Level.WARNING, "@@@@SERVICEORGAPI: Exception while getting getOrgType : ", e);
		}
		return -1;
	}
	
	/**
	 * Finds the type of a service org by searching storage in widening steps. It tries the
	 * requesting service's own type, then related types that share its DB space, then the group
	 * record reached through the org's zaid, and finally every OrgType. Spaces already queried are
	 * skipped in later steps.
	 */
	public static int getOrgTypeFromDB(long zsoid)
	{
		// -1 means no org, so the method returns before running any query.
		if(zsoid == -1) {
			return -1;
		}
		String requestServiceName = InvokerUtil.getRequestServiceName();
		// Shared by every lookUpServiceOrg call below, which adds each space it queries. This
		// keeps each space to at most one query per call of this method.
		List<String> resourceSpaces = new ArrayList<>();
		// Null when the request comes from a service without a service-org type; the first two
		// steps are then skipped.
		OrgType sot = OrgType.getServiceOrgType(requestServiceName);
		int orgType = -1;
		try {
			if(sot!=null)
			{
				orgType = lookUpServiceOrg(zsoid, resourceSpaces, sot);
				// When the requester's own space has no row for this zsoid, it tries the related
				// types recorded for that type's DB space, if such a detail exists.
				if(orgType == -1 && OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot) != null) {
					orgType = lookUpServiceOrg(zsoid, resourceSpaces, OrgTypeDetail.getOrgTypeDetailsbyServiceOrgTypeForDbSpace(sot).getRelatedOrgTypes());
				}
			}
	        if(orgType == -1) {
	        	// Second route: resolve the account id from the zsoid as a group id and read that
	        	// group's type.
	        	String zaid = RestProtoUtil.getZAIDFromZGID(String.valueOf(zsoid));
	        	if(zaid != null) {
		        	Group group = Accounts.getGroupURI(zaid,zsoid).GET();
		        	if(group != null) {
		        		// When the group exists its converted type is returned at once, or -1 if
		        		// the group type maps to no OrgType. The full scan below is then skipped.
		        		OrgType orgSOT = OrgType.valueOf(group.getGroupType(),true,false);
		        		return orgSOT !=null ? orgSOT.getType() : -1;
		        	}
	        	}
	        }
	        if(orgType == -1){
	        	// Last resort: scan every OrgType. Spaces already queried above are skipped
	        	// through resourceSpaces.
	        	orgType = lookUpServiceOrg(zsoid, resourceSpaces, OrgType.values());
	        }
		}
        catch(IAMException ex){
        	LOGGER.log(Level.WARNING, null , ex);
        }
        catch(ResourceException e)
        {
            LOGGER.log(Level.WARNING, null , e);
        }
        
        return orgType;
	}
	
	
    /**
     * Returns the ORG_TYPE of the first row for zsoid in the first space that has one, or -1.
     * Types that are not service-org types, and spaces already in alreadChecked, are skipped. The
     * list is changed in place so the caller can share it across calls. A failure in one space is
     * logged and the loop moves on to the next type.
     */
    private static int lookUpServiceOrg(long zsoid, List<String> alreadChecked, OrgType ... types) throws IAMException {
        
        // Covers both a null varargs array and a call with no types.
        if(types == null || types.length < 1){
            return -1;
        }
        
        // Built once and reused for every space, because only the target space changes between
        // iterations.
        ServiceOrgTypeURI serviceOrgTypeURI = AccountsInternal.getServiceOrgTypeURI().getQueryString()
        		.setOrderBy(RESOURCE.SERVICEORGTYPE.ORG_TYPE.column(), true)
        		.setCriteria(new Criteria(RESOURCE.SERVICEORG.ZSOID, zsoid)).build();
        for(OrgType sot : types){
            
            if(!sot.isServiceOrg()){
                continue;
            }
            
            String resourceSpace = ServiceOrgUtil.getResourceSpace(sot.getType());
            if(alreadChecked.contains(resourceSpace)){
                continue;
            }
            LOGGER.log(Level.FINE, "Loookup  @ {0}", new Object[]{resourceSpace});
            // Recorded before the query runs, so a space that throws is not retried by later types
            // or later calls that share this list.
            alreadChecked.add(resourceSpace);
            try {
				
            	ResultTableHandler rt = DBUtil.getResultTable(resourceSpace, serviceOrgTypeURI, Transferer.Method.GET);
                LOGGER.log(Level.FINE, "URI : {0}, ResultTableHandler : {1}", new Object[]{serviceOrgTypeURI, rt});
                if(rt != null && !rt.isEmpty()){
                    // Only the first row's ORG_TYPE is used; rows come back ordered by that
                    // column.
                    return (int)rt.getValues(RESOURCE.SERVICEORGTYPE.sqlname(), RESOURCE.SERVICEORGTYPE.ORG_TYPE.column()).get(0);
                }
            } catch (Exception e) {
            	LOGGER.log(Level.WARNING, null , e);
            }
        }
        return -1;
    }
    
    /**
     * Returns the user's service orgs, optionally limited to one role, using memcache when it is
     * enabled. The cached form is "type:zsoid" pairs joined by commas. For example, orgs of type 5
     * with zsoid 100 and type 7 with zsoid 200 are stored as "5:100,7:200". On a miss the DB
     * result is cached and returned. When caching is off the DB is always read.
     */
    public static List<ServiceOrg> getUserServiceOrgs(long zuid,int role) throws IAMException
    {
        if(BeanProxy.isCacheEnabled()){
            String value = null;
            value = MemCacheUtil.get(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServiceOrgsRoleBased(zuid, role));
            // The null marker means an earlier lookup cached that the user has no orgs, so null is
            // returned without touching the DB.
            if(MemCacheUtil.isNullValue(value))
            {
                return null;
            }
            else if(value == null)
            {
                List<ServiceOrg> serviceOrgs = getUserServiceOrgsFromDB(zuid, role);
                String sOrgs = null;
                // A null DB result leaves sOrgs null, and that is the value handed to putString.
                if(serviceOrgs != null){
                    StringBuilder sb = new StringBuilder();
                    for(ServiceOrg serviceOrg : serviceOrgs){
                        if(sb.length() > 0){
                            sb.append(',');
                        }
                        sb.append(serviceOrg.getOrgType()).append(':').append(serviceOrg.getZSOID());
                    }
                    sOrgs = sb.toString();
                }
                MemCacheInternalUtil.putString(MemCacheConstants.SERVICEORG, MemCacheConstants.getUserServiceOrgsRoleBased(zuid, role), sOrgs);                
                return serviceOrgs;
            }
            else{
                // On a hit, each pair is split back into type and zsoid and the org is re-fetched
                // through the service-org API. Entries it cannot find are dropped. An empty result
                // becomes null, the same contract as the DB path.
                String[] typeZsoids = value.split(",");
                List<ServiceOrg> serviceOrgList = new ArrayList<>(typeZsoids.length);
                for(String typeZsoid : typeZsoids){
                    String [] arr = typeZsoid.split(":");
                    ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(Integer.parseInt(arr[0]), Long.parseLong(arr[1]));
                    if(serviceOrg!=null)
                    {
                    	serviceOrgList.add(serviceOrg);
                    }
                }
                return serviceOrgList.isEmpty() ? null : serviceOrgList;
            }
        }
        return getUserServiceOrgsFromDB(zuid, role);
    }
    
    /**
     * Role -1 means no role filter; getUserServiceOrgsFromDB adds the role criterion only for
     * other values.
     */
    public static List<ServiceOrg> getUserServiceOrgs(long zuid)throws IAMException   
    {
    	return getUserServiceOrgs(zuid,-1);
    }
    
    /**
     * Queries every service-org space for sub-service rows whose members include zuid, ordered by
     * CREATED_TIME. Each row's parent org is fetched once per space. The result holds one
     * ServiceOrg per zsoid and sub-org type pair, and only for sub types that OrgType resolves. A
     * failed query in one space is logged and skipped. A failed parent fetch aborts the whole call
     * with Z101. An empty result gives null.
     */
    private static List<ServiceOrg> getUserServiceOrgsFromDB(long zuid,int role) throws IAMException
    {
        List<ServiceOrg> serviceOrgList = new ArrayList<>();
            Criteria criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.ZUID,zuid);
            if(role != -1)
            	criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.USER_ROLE,role));
            // The header asks the resource layer to skip its default criteria, so only the ZUID
            // and role criteria built above apply.
            ServiceOrgSubServiceURI subserviceOrgURI = AccountsInternal.getServiceOrgSubServiceURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@")
            															.addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true")
            															.getQueryString()
            															.setCriteria(criteria)
            															.setOrderBy(RESOURCE.SERVICEORGSUBSERVICE.CREATED_TIME.column(), true)
            															.build();

            List<String> zsoidsWithType = new ArrayList<>();

			for(Space space : Space.values()){
				if(!space.isServiceOrg()) {
					continue ;
				}
				List<Message> serviceOrgsSubs = null;
				// Parent-org cache, rebuilt for each space, so a parent seen in two spaces is
				// fetched once in each.
				Map<String,AccountsInternalProto.ServiceOrgType.ServiceOrg> sOrgs = new HashMap<>();
				try
				{
		            LOGGER.log(FINE, "Gonna query in space : {0}, ZUID : {1}", new Object[]{space,zuid});
		            ResultTableHandler rth = DBUtil.getResultTable(space.getDefaultValue(), subserviceOrgURI, Transferer.Method.GET);
		        	// rtp stays null both when the space returns no table and when processing
		        	// yields nothing. Either way the space is skipped.
		        	ResultTableProcessor rtp = rth == null ? null : DBUtil.process(subserviceOrgURI, subserviceOrgURI.getResourceMetaData(), rth, false, subserviceOrgURI.getRESTProperties().isGetHandlerEnabled());
		            if(rtp == null) {
		            	LOGGER.log(FINE, "Nothing found in the space : {0}, ZUID : {1}, ResultTable : {2}", new Object[]{space,zuid,rth});
		                continue;
		            }
		            serviceOrgsSubs = rtp.getMessages();
				}
				catch(Exception e)
				{
					LOGGER.log(Level.WARNING,"zuid ::"+zuid + "space::" + space,e);
				}
	            if(serviceOrgsSubs != null){
	            	LOGGER.log(FINE, "{0} serviceOrgs found. Space : {1}, ZUID : {2}", new Object[]{serviceOrgsSubs.size(), space, zuid});
			        for(Message message :serviceOrgsSubs){
			        	ServiceOrgSubService subs = (ServiceOrgSubService) message;
			        	AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = null;
			        	if(sOrgs.containsKey(subs.getParent().getZsoid())){
		                    serviceOrg = sOrgs.get(subs.getParent().getZsoid());
		                }else{
		                    try {
		                        serviceOrg = AccountsInternal.getServiceOrgURI(subs.getParent().getOrgType(), subs.getParent().getZsoid()).GET();
		                    }catch (ResourceException e) {
		                    	LOGGER.log(Level.WARNING, null, e);
		                        // Unlike a failed space query, a failed parent fetch is not
		                        // skipped. It ends the whole lookup as an IAMException.
		                        throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		             		}
		                    sOrgs.put(subs.getParent().getZsoid(), serviceOrg);
		                }
			        	// Deduplicates across spaces. For example, zsoid 100 with sub-org type 5
			        	// gives the key "100-5", and a later row with the same pair is ignored.
			        	String zsoidKey = serviceOrg.getZsoid()+"-"+subs.getSubOrgType();
			        	if(!zsoidsWithType.contains(zsoidKey))
			        	{
			        		// Sub types that OrgType cannot resolve are neither recorded nor
			        		// returned, so a later row with the same key is checked again.
			        		if(OrgType.valueOf(subs.getSubOrgType(),true,false)!=null)
			        		{
			        			zsoidsWithType.add(zsoidKey);
			        			serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg,subs));
			        		}
			        	}
			        } 
		       }
		       else{
		    	   LOGGER.log(FINE, "No serviceOrgs found. Space : {0}, ZUID : {1}", new Object[]{space, zuid});
		       }}
    		return serviceOrgList.isEmpty() ? null : serviceOrgList;
    }
    
    /**
     * Bulk form that only fills zsoidsWithType, without collecting orgs or members.
     */
    public static void getUserServiceOrgsFromDB(Long[] zuids,int role,Set<String> zsoidsWithType) throws IAMException
    {
        getUserServiceOrgsFromDB(zuids, role, zsoidsWithType, null, null);
    }

    /**
     * As above; serviceOrgs, when given, also gets each service org found (once, as its key), and
     * appIdVsZuidVsMember, when given, the members found, by the app id of the org's type and by zuid.
     */
    public static void getUserServiceOrgsFromDB(Long[] zuids,int role,Set<String> zsoidsWithType,List<ServiceOrg> serviceOrgs,Map<String, Map<String, ServiceOrgMember>> appIdVsZuidVsMember) throws IAMException
    {
        // When either zuids or zsoidsWithType is null, nothing is queried and the call returns
        // without error.
        if(zuids !=null &&zsoidsWithType!=null){
        	// Rejects the batch with U122 before any query when it holds more zuids than the users
        	// threshold.
        	if(zuids.length>Util.getUsersThreshold()){
            	throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            // One IN criterion covers the whole batch, so each space is queried once for all
            // zuids.
            Criteria criteria = new Criteria(RESOURCE.SERVICEORGMEMBER.ZUID,Criteria.Comparator.IN,(Object[])zuids);
            if(role != -1)
            	criteria.and(new Criteria(RESOURCE.SERVICEORGMEMBER.USER_ROLE,role));
            ServiceOrgSubServiceURI subserviceOrgURI = AccountsInternal.getServiceOrgSubServiceURI("_@DOUBLE_SLASH@","_@DOUBLE_SLASH@")
            														   .addHeader(RESTConstants.HTTPHeader.IGNORE_DEFAULT_CRITERIA, "true")
            														   .getQueryString()
            														   .setCriteria(criteria)
            														   .setOrderBy(RESOURCE.SERVICEORGSUBSERVICE.CREATED_TIME.column(), true)
            														   .build();
    
    			for(Space space : Space.values()){
				if(!space.isServiceOrg()) {
					continue ;
				}
				List<Message> serviceOrgsSubs = null;
				Map<String,AccountsInternalProto.ServiceOrgType.ServiceOrg> sOrgs = new HashMap<>();
				try
				{
		            LOGGER.log(FINE, "Gonna query in space : {0}", new Object[]{space});
		            ResultTableHandler rth = DBUtil.getResultTable(space.getDefaultValue(), subserviceOrgURI, Transferer.Method.GET);
		        	ResultTableProcessor rtp = rth == null ? null : DBUtil.process(subserviceOrgURI, subserviceOrgURI.getResourceMetaData(), rth, false, subserviceOrgURI.getRESTProperties().isGetHandlerEnabled());
		            if(rtp == null) {
		            	LOGGER.log(FINE, "Nothing found in the space : {0},  ResultTable : {1}", new Object[]{space,rth});
		                continue;
		            }
		            serviceOrgsSubs = rtp.getMessages();
				}
				catch(Exception e)
				{
					// A failed space is logged and skipped, and the loop goes on with the next
					// space.
					LOGGER.log(Level.WARNING,"Exception occured while trying to query in the space : {0},  exception : {1}",new Object[]{space,e});
				}
	            if(serviceOrgsSubs != null){
	            	LOGGER.log(FINE, "{0} serviceOrgs found. Space : {1}", new Object[]{serviceOrgsSubs.size(), space});
			        for(Message message :serviceOrgsSubs){
			        	ServiceOrgSubService subs = (ServiceOrgSubService) message;
			        	// Built from the row's parent zsoid, so no parent fetch is needed just to
			        	// deduplicate.
			        	String zsoidKey = subs.getParent().getZsoid()+"-"+subs.getSubOrgType();
			        	if(!zsoidsWithType.contains(zsoidKey))
			        	{
			        		if(OrgType.valueOf(subs.getSubOrgType(),true,false)!=null)
			        		{
			        			zsoidsWithType.add(zsoidKey);
			        			// The parent org is fetched, once per space, only when the caller
			        			// wants ServiceOrg objects back.
			        			if(serviceOrgs != null) {
			        				if(!sOrgs.containsKey(subs.getParent().getZsoid())) {
			        					try {
			        						sOrgs.put(subs.getParent().getZsoid(), AccountsInternal.getServiceOrgURI(subs.getParent().getOrgType(), subs.getParent().getZsoid()).GET());
			        					}catch (ResourceException e) {
			        						// A failed parent fetch ends the whole bulk call with
			        						// Z101, like the single-user form.
			        						throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
			        					}
			        				}
			        				serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(sOrgs.get(subs.getParent().getZsoid()),subs));
			        			}
			        		}
			        	}
			        	// Members are gathered from every row, including rows whose key was
			        	// already seen or whose sub type did not resolve. A later member with the
			        	// same zuid under the same app id replaces the earlier one.
			        	if(appIdVsZuidVsMember != null) {
			        		// getServiceAppID is memoised and may return null for an unresolved
			        		// sub type. Its IAMException propagates out of this method.
			        		Map<String, ServiceOrgMember> members = appIdVsZuidVsMember.computeIfAbsent(getServiceAppID(subs.getSubOrgType()), k -> new HashMap<>());
			        		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : subs.getServiceOrgMemberList()) {
			        			members.put(member.getZuid(), ProtoToZliteUtil.toServiceOrgMember(member));
			        		}
			        	}
			        } 
		       }
		       else{
		    	   LOGGER.log(FINE, "No serviceOrgs found. Space : {0}", new Object[]{space});
		       }}}
    }
    
    /**
     * The most zuids that one bulk fetch of service orgs takes (the users threshold).
     */
    public static int getAllowedMaxZuidsForServiceOrgBulkFetching() {
        return Util.getUsersThreshold();
    }

    /**
     * True when the global SYNC_SORG_APPACCOUNT setting is on, or when the service's
     * "soid.org.migration" configuration is "true" in any case. The configuration defaults to
     * "false", and an unresolved type returns false.
     */
    public static boolean isMigrateToOrgEnabled(int orgType){
    	OrgType sot = OrgType.valueOf(orgType, true,false);
    	if(sot == null){
    		return false;
    	}
    	return AccountsConfiguration.SYNC_SORG_APPACCOUNT.toBooleanValue() || "true".equalsIgnoreCase(AppConfiguration.getConfiguration(sot.getServiceName(), "soid.org.migration", "false"));
    }
	
    /**
     * Resolves a service-org type to its app id. It first looks up a service named after the
     * type's service name. If there is none, it finds an app whose "soid.groupname" configuration
     * equals the enum constant's name. The result, including null, is memoised. An unresolved
     * OrgType returns null without being cached.
     */
    public static String getServiceAppID(int orgType) throws IAMException {
        
        if(sorgTypevsAppID.containsKey(orgType)){
            return sorgTypevsAppID.get(orgType);
        }
        
        OrgType stype = OrgType.valueOf(orgType,true,false);
        if(stype == null){
            return null;
        }
        
        String appName = stype.getServiceName();
        
        Service service = Util.SERVICEAPI.getService(appName);
        if(service == null){
            // Fallback for apps whose service name differs from the type's: their "soid.groupname"
            // configuration names the type.
            Configuration conf = RestProtoUtil.GET(AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "soid.groupname")
                .getQueryString()
                .setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE,stype.name())).build());
            if(conf != null){
                service = Util.SERVICEAPI.getService(conf.getParent().getAppName());
            }
        }
        if(service != null){
            sorgTypevsAppID.put(orgType, String.valueOf(service.getServiceId()));
            return String.valueOf(service.getServiceId());
        }
        // Caching the miss stops later calls from repeating both lookups until
        // clearServiceOrgMappingCache runs.
        sorgTypevsAppID.put(orgType, null);
        return null;
    }
    
    /**
     * App-account counterpart of getServiceAppID. It converts with
     * OrgType.valueOf(orgType,true,true), falls back to the "appaccount.groupname" configuration,
     * and memoises in orgTypevsAppID.
     */
    public static String getServiceAppIDforAppAccount(int orgType)  throws IAMException {
        
        if(orgTypevsAppID.containsKey(orgType)){
            return orgTypevsAppID.get(orgType);
        }
        
        OrgType stype = OrgType.valueOf(orgType,true,true);
        if(stype == null){
            return null;
        }
        
        String appName = stype.getServiceName();
        
        Service service = Util.SERVICEAPI.getService(appName);
        if(service == null){
            Configuration conf = RestProtoUtil.GET(AppResource.getConfigurationURI("_@DOUBLE_SLASH@", "appaccount.groupname")
                .getQueryString()
                .setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE,stype.name())).build());
            if(conf != null){
                service = Util.SERVICEAPI.getService(conf.getParent().getAppName());
            }
        }
        if(service != null){
            orgTypevsAppID.put(orgType, String.valueOf(service.getServiceId()));
            return String.valueOf(service.getServiceId());
        }
        
        orgTypevsAppID.put(orgType, null);
        return null;
    }
    
    
    /**
     * Reverse of getServiceAppID. It reads the app's "soid.groupname" configuration and maps it to
     * an OrgType, and otherwise uses the type registered for the service name. The result is
     * memoised per app id, including -1. An app id with no service returns -1 without caching.
     */
    public static int getServiceOrgType(String appId)  {
        
        if(appIDvsSorgType.containsKey(appId)){
            return appIDvsSorgType.get(appId);
        }
        
        int serviceOrgType = -1;
        
        Service ser = Util.SERVICEAPI.getService(IAMUtil.getInt(appId));
        if(ser == null){
            return -1;
        }
        
        Configuration groupNameConf = AppConfiguration.getInstance(ser.getServiceName()).getConfiguration("soid.groupname");
        if(groupNameConf != null){
            String configValue = groupNameConf.getConfigValue();
            if(configValue != null){
                try{
                    // Strips from the first "_ORG" when the value ends with it. For example,
                    // "ABC_ORG" becomes "ABC" before OrgType.valueOf.
                    if (configValue.endsWith("_ORG")) {
                        configValue = configValue.substring(0, configValue.indexOf("_ORG"));
                    }
                    OrgType sot = OrgType.valueOf(configValue);
                    if(sot != null){
                        serviceOrgType = sot.getType();
                    }
                }
                catch(Exception e){
                	LOGGER.log(Level.WARNING,"Exception while setting soid group type :: ",e);
                }
            }
        }
        
        if(serviceOrgType == -1 ){
            OrgType sot = OrgType.getServiceOrgType(ser.getServiceName());
            if(sot != null){
                serviceOrgType = sot.getType();
            }
        }
        
        appIDvsSorgType.put(appId, serviceOrgType);
        return serviceOrgType;
    
    }
    

    
    /**
     * App-account counterpart of getServiceOrgType. It reads "appaccount.groupname" and falls back
     * to OrgType.getAppAccountOrgType, memoising in appIDvsOrgType.
     */
    public static int getOrgType(String appId)  {
        
        if(appIDvsOrgType.containsKey(appId)){
            return appIDvsOrgType.get(appId);
        }
        
        int orgType = -1;
        
        Service ser = Util.SERVICEAPI.getService(IAMUtil.getInt(appId));
        if(ser == null){
            return -1;
        }
        
        Configuration groupNameConf = AppConfiguration.getInstance(ser.getServiceName()).getConfiguration("appaccount.groupname");
        if(groupNameConf != null){
            String configValue = groupNameConf.getConfigValue();
            if(configValue != null){
                try{
                    if (configValue.endsWith("_ORG")) {
                        configValue = configValue.substring(0, configValue.indexOf("_ORG"));
                    }
                    OrgType ot = OrgType.valueOf(configValue);
                    if(ot != null){
                        orgType = ot.getType();
                    }
                }
                catch(Exception e){
                	LOGGER.log(Level.WARNING,"Exception while setting soid group type :: ",e);
                }
            }
        }
        
        if(orgType == -1 ){
            OrgType ot = OrgType.getAppAccountOrgType(ser.getServiceName());
            if(ot != null){
            	orgType = ot.getType();
            }
        }
        
        appIDvsOrgType.put(appId, orgType);
        return orgType;
    
    }
    
    /**
     * Both flags false, so the type is never filtered out by the app-account checks in
     * getconvertedOrgTypeDetails.
     */
    public static int getconvertedOrgType(int orgType){ //converted type for appaccount , converted type will be server side type
    	return getconvertedOrgType(orgType,false,false);
    }  	
    
    /**
     * Defaults isClient to true, which makes isAppAccount irrelevant to filtering. It still
     * matters to callers that pass it on.
     */
    public static int getconvertedOrgType(int orgType,boolean isAppAccount){ //converted type for appaccount , converted type will be server side type
    	return getconvertedOrgType(orgType,isAppAccount,true);
    }
    
    /**
     * Returns the parent org type of the type's detail, or -1 when the type has no detail or the
     * flags filter it out.
     */
    public static int getconvertedOrgType(int orgType,boolean isAppAccount,boolean isClient){ //converted type for appaccount , converted type will be server side type
    	OrgTypeDetail ot = getconvertedOrgTypeDetails(orgType,isAppAccount,isClient);
    	if(ot!=null){
    		return ot.getParentOrgType();
    	}
    	return -1;
    }
    
    public static OrgTypeDetail getconvertedOrgTypeDetails(int orgType){
    	return getconvertedOrgTypeDetails(orgType,false,false);
    }
    
    /**
     * Finds the OrgTypeDetail for the type and decides whether the caller may use it. Client calls
     * and non-app-account calls always get it. A portal app-account call gets it only when the
     * type is an app-account type, or when migration to org or conversion to org is supported for
     * it. Every other case returns null.
     */
    public static OrgTypeDetail getconvertedOrgTypeDetails(int orgType,boolean isAppAccount,boolean isClient){
    	OrgTypeDetail ot = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(OrgType.valueOf(orgType,true,true,true));
    	if(ot!=null){
    		if(isClient || !isAppAccount){ // if isClient request all new supported return , if isAppAccount its portal else client- only inside ws suth would be prefferred
    			return ot;
    		}else if(ot.getServiceOrgType().isAppAccountType()){
    			return ot;	
    		}else{
    			if(Util.isMigrateToOrgSupported(orgType)){
        			return ot;		//soid here should be returned as service org type	
        		}else if(Util.isConvertToOrgSupported(orgType)){
        			return ot;
        		}
    		}
    	}
    	return null;
    }
    
    
    
    /**
     * Portal form: isClient false, so app-account callers are filtered as described below.
     */
    public static String getServiceNameFromOrgType(int orgType,boolean isAppAccount){//servicename corresponding to requested type , mesthod for service name from conevrted type
    	return getServiceNameFromOrgType(orgType, isAppAccount, false);	
    }
    
    /**
     * Same gate as getconvertedOrgTypeDetails, but returns the service name of the type itself and
     * not of its detail.
     */
    public static String getServiceNameFromOrgType(int orgType,boolean isAppAccount,boolean isClient){
    	OrgType sot = OrgType.valueOf(orgType,true,true,true);
    	if(sot!=null){
    		if(isClient || !isAppAccount){ // if isClient request all new supported return , if isAppAccount its portal else client- only inside ws suth would be prefferred
    			return sot.getServiceName();
    		}else if(sot.isAppAccountType()){
    			return sot.getServiceName();	
    		}else{
    			if(Util.isMigrateToOrgSupported(orgType)){
        			return sot.getServiceName();		//soid here should be returned as service org type	
        		}else if(Util.isConvertToOrgSupported(orgType)){
        			return sot.getServiceName();
        		}
    		}
    	}
    	return null;
    }
    
    /**
     * Reads the service org under its converted type. A type with no detail converts to -1, and
     * that value goes into the URI unchanged. An IAMException is logged and gives null.
     */
    public  static AccountsInternalProto.ServiceOrgType.ServiceOrg getServiceOrg( int orgType,long zsoid){
    	AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = null;;
    	try{
    		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    		sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(sorgType,zsoid));
    	}catch(IAMException e){
    		LOGGER.log(Level.SEVERE,"Exception while getting the Service Org  :: ",e);
    	}
    	return sorg;
    }

	/**
	 * Reads the KYC record with its contact rows included as a sub-resource. Any exception is
	 * logged and gives null.
	 */
	public  static ServiceOrgKYC getServiceOrgKYC( int orgType,long zsoid){
    	ServiceOrgKYC sorgkyc = null;;
    	try{
    		int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    		sorgkyc = AccountsInternal.getServiceOrgKYCURI(sorgType,zsoid).getQueryString().addSubResource(RESOURCE.SERVICEORGKYCCONTACT.table()).build().GET();
    	}catch(Exception e){
    		LOGGER.log(Level.SEVERE,"Exception while getting the Service Org KYC :: ",e);
    	}
    	return sorgkyc;
    }

	/**
	 * Unlike the two readers above, this passes orgType to the service-org API without converting
	 * it. Any exception is logged and gives null.
	 */
	public  static Address getServiceOrgKYCAddress( int orgType,long zsoid){
    	Address addr = null;
    	try{
    		addr =  Util.serviceOrgAPI.getServiceOrgAddress(orgType,zsoid,8);
    	}catch(Exception e){
    		LOGGER.log(Level.SEVERE,"Exception while getting the Service Org KYC  Address:: ",e);
    	}
    	return addr;
    }
   
    /**
     * Creates or updates the org's KYC record for an admin member. The org must exist (SORG108),
     * zuid must be a member (SORG103), and that member must be an admin (SORG129). These checks
     * throw inside the try, so the catch below turns them, like any other failure, into a logged
     * false.
     */
    public static boolean addServiceOrgKYC(int orgType,long zsoid,long zuid,String employeeCount,String industry,String orgContactEmail) throws IAMException  
    {
    	try
    	{
    		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType,zsoid));
    		if(sorg==null)
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG108);
    		}
    		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);
    		if(member==null)
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG103);
    		}
    		if(member.getUserRole()!=AppServiceMember.UserRole.ADMIN.getRoleInt())
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG129);
    		}
    		
    		// employeeCount is parsed with IAMUtil.getInt. The contact email is added only when
    		// Util.isValid accepts it.
    		ServiceOrgKYC.Builder sorgKyc = ServiceOrgKYC.newBuilder()
								    .setZuid(String.valueOf(zuid))
								    .setEmployeeCount(IAMUtil.getInt(employeeCount));
			
			if(Util.isValid(orgContactEmail))
			{
				sorgKyc.setOrgContactEmailid(orgContactEmail);
			}
			// The existing record is looked up by org alone. An update is addressed by that
			// record's stored zuid, while the new body carries the caller's zuid.
			ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid));
    		if(sorgkyc==null)
    		{
    			RestProtoUtil.POST(AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid),sorgKyc.build());
    		}
    		else
    		{
    			RestProtoUtil.PUT(AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid,sorgkyc.getZuid()),sorgKyc.build());
    		}
    		return true;
    	}
    	catch(Exception e)
    	{
    		LOGGER.log(Level.SEVERE,"Exception while adding the Service Org KYC:: ",e);
    	}
    	return false;
    }
    
    /**
     * Writes the KYC contact for an admin member. Email, phone and user name are validated first
     * (U104, U116, U103), then the same org, member and admin checks as addServiceOrgKYC run. A
     * KYC record must already exist under this zuid, otherwise SORG128 is raised. All these errors
     * are caught below and returned as a logged false.
     */
    public static boolean addServiceOrgKYCContact(int orgType,long zsoid,long zuid,String email,String phone,String userName,String designation,String dfsPhotoLocation) throws IAMException  
    {
    	try
    	{
    		if(!IAMUtil.isValidEmailId(email))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U104);
    		}
    		if(!IAMUtil.isValidPhoneNumber(phone))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U116);
    		}
    		if(!IAMUtil.isValid(userName))
    		{
    			throw new IAMException(IAMException.IAMErrorCode.U103);
    		}
    		
    		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
    		AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType,zsoid));
    		if(sorg==null)
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG108);
    		}
    		ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);
    		if(member==null)
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG103);
    		}
    		if(member.getUserRole()!=AppServiceMember.UserRole.ADMIN.getRoleInt())
    		{
    			throw new IAMException(IAMException.IAMErrorCode.SORG129);
    		}
			
			
			ServiceOrgKYC sorgkyc = RestProtoUtil.GET( AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid,zuid));
    		if(sorgkyc!=null)
    		{
    			// The contact body carries the email only.
    			ServiceOrgKYCContact.Builder sorgKYCContact = ServiceOrgKYCContact.newBuilder()
																.setEmailId(email);
				ServiceOrgKYCContact sKycCon = RestProtoUtil.GET( AccountsInternal.getServiceOrgKYCContactURI(orgOrgType,zsoid,zuid));
				if(sKycCon == null){
					RestProtoUtil.POST(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType,zsoid,zuid),sorgKYCContact.build());
				}
				else
				{
					// An update is addressed by the stored contact's email, so a changed email
					// replaces the old contact row.
					RestProtoUtil.PUT(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType,zsoid,zuid,sKycCon.getEmailId()),sorgKYCContact.build());
				}
			}
			else
			{
				throw new IAMException(IAMException.IAMErrorCode.SORG128);
			}
			return true;
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"Exception while adding the Service Org KYC Contact:: ",e);
		}
		return false;
	}
	
	
	/**
	 * clears the service org mapping cache.
	 */
	public static void clearServiceOrgMappingCache(){
		appIDvsSorgType.clear();
		sorgTypevsAppID.clear();
		orgTypevsAppID.clear();
		serviceNamesvsType.clear();
		appIDvsOrgType.clear();
	}
	
	/**
	 * Portal form of isValidRole, with isClient false.
	 */
	public static boolean isValidRole(int orgType,String roleId){//role Id mapped to dc scopes in service Org members groups
		return isValidRole(orgType, roleId, false);
	}
	
	/**
	 * When the type resolves, the answer is whether zarid names a role of its service, and a false
	 * from that check is returned as is. Only an unresolved type or a failed lookup reaches the
	 * fallback. Portal calls then pass when migration or conversion to org is supported. Client
	 * calls pass when the type resolves as a service-org type.
	 */
	public static boolean isValidRole(int orgType,String zarid,boolean isClient){
		OrgType ot = OrgType.valueOf(orgType,true,true);
		if(ot != null){
			 try {
				return ProtoUtil.getRoleName(ot.getServiceName(), zarid) != null;
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,"Exception while validating role for TYPE: {0} , ZARID {1} , PORTAL {2}",new Object[]{orgType,zarid,isClient});
			}
		}
		if(!isClient){
			if(Util.isMigrateToOrgSupported(orgType)){
				return true;
			}
			else if(Util.isConvertToOrgSupported(orgType)){
				return true;
			}
		}
		else{
			OrgType type2 = OrgType.valueOf(orgType,true,false);
			if(type2 != null){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each service opts in to custom member roles through "soid.custom.role", which defaults to
	 * "false".
	 */
	public static boolean isSorgCustomRoleEnabled(int orgType){
		OrgType sot = OrgType.valueOf(orgType, true,false);
		return sot != null && "true".equalsIgnoreCase(AppConfiguration.getConfiguration(sot.getServiceName(), "soid.custom.role", "false")); //No I18N
	}

	/**
	 * A member role is valid when it is one of the roles of the org type's service.
	 */
	public static boolean isValidRoleForSorg(int orgType,String zarid){
		OrgType sot = OrgType.valueOf(orgType, true,false);
		// An unresolved type or an invalid zarid returns false without reading the roles.
		if(sot == null || !IAMUtil.isValid(zarid)){
			return false;
		}
		try {
			return ProtoUtil.getRoleName(sot.getServiceName(), zarid) != null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while validating sorg role for TYPE: {0} , ZARID {1}",new Object[]{orgType,zarid});
		}
		return false;
	}

	/**
	 * The zarid of the service role whose role type is the given member user role, or null when
	 * the service has none.
	 */
	public static String getEquivalentZARID(int orgType,int userRole){
		OrgType sot = OrgType.valueOf(orgType, true,false);
		if(sot == null){
			return null;
		}
		try {
			// When several of the service's roles share this role type, the zarid of the first
			// returned role is used. Any failure is logged and gives null.
			com.zoho.accounts.AppResourceProto.App.Role[] roles = RestProtoUtil.GETS(AppResource.getRoleURI(sot.getServiceName()).getQueryString().setCriteria(new Criteria(AppResource.RESOURCE.ROLE.ROLE_TYPE, userRole)).build());
			if(roles != null && roles.length > 0){
				return roles[0].getZarid();
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception while getting zarid for TYPE: {0} , ROLE {1}",new Object[]{orgType,userRole});
		}
		return null;
	}

	/**
	 * The time, in milliseconds since the epoch, that lies the given number of days from now.
	 */
	public static long getExpiryDayinMilliseconds(int expiryDays){
		// For example, 30 days adds 2,592,000,000 ms to the current time. A negative count gives a
		// time in the past.
		return System.currentTimeMillis() + java.util.concurrent.TimeUnit.DAYS.toMillis(expiryDays);
	}

	/**
	 * Defaults isClient to true, so any service-org type found for an app-account request is
	 * returned.
	 */
	public static int getTypeFromServiceName(String serviceName,boolean isAppAccount){// if rquest from portal supported types will be checked , if from client all supported types can be returned
		return getTypeFromServiceName(serviceName, isAppAccount, true);
	}
	
	/**
	 * Non-app-account requests resolve only a service-org type. App-account requests first try the
	 * app-account type. Failing that, they accept the service-org type when the call is from a
	 * client, or when migration or conversion to org is supported for it. Otherwise the result is
	 * -1.
	 */
	public static int getTypeFromServiceName(String serviceName,boolean isAppAccount,boolean isClient){// if rquest from portal supported types will be checked , if from client all supported types can be returned
		if(!isAppAccount){
			OrgType sot = OrgType.getServiceOrgType(serviceName);
			if(sot!=null){
				return sot.getType();
			}
			return -1;// not supported to any type
		}else{
			OrgType ot = OrgType.getAppAccountOrgType(serviceName);
			if(ot != null){
				return ot.getType();
			}
			OrgType type = OrgType.getServiceOrgType(serviceName);
			if(type != null){
				if(isClient){
					return type.getType();
				}
				else{
					if(Util.isMigrateToOrgSupported(type.getType())){
						return type.getType();
					}
					else if(Util.isConvertToOrgSupported(type.getType())){
						return type.getType();
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the names of apps whose group-name configuration equals the type's enum name,
	 * followed by the type's own service name. The configuration is read from
	 * "appaccount.groupname" or "soid.groupname" depending on the kind of type. The cached list
	 * itself is returned and stored, and null is stored for unresolved types.
	 */
	public static List<String> getRelatedServiceNamesFromOrgType(int type){
		if(serviceNamesvsType.containsKey(type)){
			return serviceNamesvsType.get(type);
		}
		OrgType ot = OrgType.valueOf(type,true,true,true);
		Configuration[] confs = null;
		if(ot != null){
			try{
	        	if(ot.isAppAccountType()){
					confs = RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@","appaccount.groupname")
															.getQueryString()
															.setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE,ot.name()))
															.build()); 
	        	}
	        	else if(ot.isServiceOrg()){
					confs = RestProtoUtil.GETS(AppResource.getConfigurationURI("_@DOUBLE_SLASH@","soid.groupname")
															.getQueryString()
															.setCriteria(new Criteria(AppResource.RESOURCE.CONFIGURATION.CONFIG_VALUE,ot.name()))
															.build()); 
				}
			}
			catch(IAMException e){
				// A failed configuration read leaves confs null, so the result is just the type's
				// own service name.
				LOGGER.log(Level.WARNING,"Exception while fetching app configuration",e);
			}
			if(confs != null){
				List<String> apps = new ArrayList<>(confs.length + 1);
				for(Configuration conf : confs){
					apps.add(conf.getParent().getAppName());
				}
				apps.add(ot.getServiceName());
				serviceNamesvsType.put(type, apps);
				return apps;
			}
			else{
				List<String> apps = new ArrayList<>(1);
				apps.add(ot.getServiceName());
				serviceNamesvsType.put(type, apps);
				return apps;
			}
		}
		serviceNamesvsType.put(type, null);
		return null;
	}
	
	public static int getPartnerType(int orgType,String zidType) throws IAMException{
		// Only the exact, case-sensitive string "appaccount" counts as app-account. zidType must
		// not be null.
		boolean isAppAccount = zidType.equals("appaccount");
		// The partner check runs on the converted type, and that converted type is what is
		// returned when partners are allowed.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,isAppAccount);
		OrgType oit = OrgType.valueOf(orgOrgType,false,isAppAccount);
		OrgTypeDetail det = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		// A type whose detail does not allow partners is rejected with AA121.
		if(!det.isPartnerAllowed())
		{
			throw new IAMException(IAMException.IAMErrorCode.AA121);
		}
		return orgOrgType;
	}
	
	/**
	 * Boolean form of getPartnerType. An unresolved type or a missing detail gives false without
	 * throwing.
	 */
	public static boolean isPartnerAllowed(int orgType,String zidType) throws IAMException{
		boolean isAppAccount = zidType.equals("appaccount");
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType,isAppAccount);
		OrgType oit = OrgType.valueOf(orgOrgType,true,isAppAccount);
		if(oit != null){
			OrgTypeDetail det = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
			if(det != null){
				return det.isPartnerAllowed();
			}
		}
		return false;
	}
	
	/**
	 * True only when the converted type is an app-account type and its detail has external user
	 * support added.
	 */
	public static boolean isAppAccountAndExternalSupported(int type){
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(type,true);
		OrgType oit = OrgType.valueOf(orgOrgType,false,true,true);
		OrgTypeDetail det = OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		return oit.isAppAccountType() && det.isExternalUserSupportAdded();
	}

	/**
	 * Reads the zaids linked to the service org under orgOrgType and parses each as a long. A null
	 * response gives null, and a non-numeric zaid throws NumberFormatException.
	 */
	public static List<Long> getServiceOrgZAIDs(int orgType, int orgOrgType, long zsoid) throws IAMException{
		ServiceOrgZAID[] zaids = RestProtoUtil.GETS(AccountsInternal.getServiceOrgZAIDURI(orgOrgType, zsoid));
		if(zaids == null){
			return null;
		}
		List<Long> zaidList = new ArrayList<>(zaids.length);
		for(ServiceOrgZAID zaid: zaids){
			zaidList.add(Long.parseLong(zaid.getZaid()));
		}
		return zaidList;
	}

}
