/*
 * Manages service-org app accounts through RestProtoUtil and the Accounts URI builders: their
 * per-service entries, members and roles, addresses, logos, attributes, group-user emails and
 * portal mappings. Most methods first map orgType through ServiceOrgUtil.getconvertedOrgType and
 * reject a result of -1 with AA115. They then resolve the zaid that scopes every URI, either
 * through a getZaid overload, which prefers the calling thread's client-portal ZAID, or through
 * RestProtoUtil.getZAIDFromZUID. Read queries usually filter the APPACCOUNTSERVICE sub-resource by
 * SUB_SERVICE_TYPE equal to the raw orgType. The only shared state is the static LOGGER and the
 * thread-bound portal context, and the two static validators consult a configuration flag.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AccountAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountAddress;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.ClientPortalOrgType.PortalMapping;
import com.zoho.accounts.AccountsProto.Account.User.Password;
import com.zoho.accounts.AccountsProto.Account.User.UserEmail;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails.UserServicePreference;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no instance fields, so each result depends only on the arguments, the calling thread's
 * client-portal context read by getZaid, and the remote data.
 */
public class OrgModelPortalUtil {
	
	
	  /**
	   * Public and static, so the instance methods and the static API-usage validators share this
	   * one logger.
	   */
	  public static final Logger LOGGER = Logger.getLogger(OrgModelPortalUtil.class.getName());
	  

		

		/**
		 * Converts the id to its decimal string and delegates. Callers that pass -1, such as
		 * addAppAccount and getPortalMappedZAAID, get the thread-local ZAID when one is set, or
		 * otherwise a lookup on the string "-1".
		 */
		@Deprecated
		public String getZaid(long zaaid) throws IAMException {
			return getZaid(String.valueOf(zaaid));
		}
		
		
		/**
		 * The thread's current client-portal ZAID always wins, and zaaid is consulted only when
		 * that is null. The result can still be null if the lookup finds nothing. getAppAccount
		 * checks for that, but most other callers pass the value straight into a URI builder.
		 */
		public String getZaid(String zaaid) throws IAMException {
			String zaid = Util.getCurrentClientPortalZAID();
			if (zaid == null) {
				zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
				// Logs at INFO with a freshly created Exception so that the log carries the stack
				// trace of whichever caller reached the fallback lookup.
				String msg = "Thread Local ZAID null for : " + zaaid + " Fetched ZAID : " + zaid;
				LOGGER.log(java.util.logging.Level.INFO, msg, new Exception());
			}
			return zaid;
		}

/**
 * Resolves the current client portal ZAID from the thread, the request URI or the current portal.
 * */
		public String getZaid() throws IAMException{
			  // The order of sources is fixed: thread-local ZAID, then the ZAID parsed from the
			  // current request URI, then IAMUtil.getCurrentClientPortal. Unlike the String and
			  // long overloads, this method never returns null; it throws CP102 once all three
			  // sources come up empty.
			  String zaid=Util.getCurrentClientPortalZAID();
			  zaid=(zaid==null)?ClientPortalUtil.getZAIDFromURI(IAMUtil.getCurrentRequest()):zaid;
			  if(zaid==null){
				  zaid=IAMUtil.getCurrentClientPortal();
			  }
			  if(zaid==null){
				  throw new IAMException(IAMException.IAMErrorCode.CP102);
			  }else{
				  return zaid;
			  }
		  }
	
	
	/**
	 * Returns the app account for zaaid, or null when the zaid cannot be resolved or the GET finds
	 * nothing. The same SUB_SERVICE_TYPE criteria is applied both as the main filter and to the
	 * APPACCOUNTSERVICE sub-resource.
	 */
	public AccountsProto.Account.AppAccount getAppAccount(int orgType,long zaaid) throws IAMException{
		
		// The converted parent type serves only to validate orgType here; the query below filters
		// on the raw orgType.
		int porgType=ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(porgType==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		
		String zaid=getZaid(zaaid);
		if(zaid==null){
			return null;
		}
		
		Criteria subSercriteria= new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		
		
		
		// A single GET by zaid and zaaid, with the service sub-resource restricted to entries
		// whose sub-service type is orgType.
		AccountsProto.Account.AppAccount appAccount=(AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(subSercriteria).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subSercriteria).build());
		
		return appAccount;
	}

	/**
	 * Lists every app account in which zuid is a member for orgType and follows all result pages.
	 * Returns null, not an empty list, when nothing matches or the zaid for zuid is unknown.
	 */
	public List<AccountsProto.Account.AppAccount> getAllAppAccounts(int orgType,long zuid) throws IAMException{
		
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(orgOrgType==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// The zaid here comes from the member's zuid rather than from the thread's portal context.
		String zaid=RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid==null){
			return null;
		}
		
		Criteria subServiceCri=new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE,orgType);
		Criteria accountMemCri=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,zuid);
		
		
		// The built URI is kept and cast to AppAccountURI because GETS, hasNext and next all work
		// on this one object as the paging cursor.
		Accounts.AppAccountURI uri= (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid).getQueryString()
				.setCriteria(accountMemCri.and(subServiceCri)).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subServiceCri).build();
		
		AccountsProto.Account.AppAccount appAccounts[]=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
		// An absent or empty first page ends the call with null, so callers must handle null
		// rather than an empty list.
		if(appAccounts==null||appAccounts.length<1){
			return null;
		}
		List<AccountsProto.Account.AppAccount> result=new ArrayList<>();
		for(int i=0;i<appAccounts.length;i++){
			result.add(appAccounts[i]);
		}
			 // Each next call on the same uri fetches the following page. Its accounts are
			 // appended after the earlier ones, so the list keeps page order until hasNext reports
			 // no more.
			 if(uri.hasNext()){
				while(uri.hasNext()){
					 appAccounts=(AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
					for(int i=0;i<appAccounts.length;i++){
						result.add(appAccounts[i]);
					}
				}
			}
		return result;
	}
	
	/**
	 * Filters by member zuid and role zarid plus the sub-service type. Only the batch returned by
	 * the single GETS call is read; later pages are not followed as they are in getAllAppAccounts.
	 */
	public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType,long zuid,String zarid) throws IAMException{
		
		
		if(!IAMUtil.isValid(zarid)){
			if(ServiceOrgUtil.isValidRole(orgType, zarid, true)==false){
				return null;
			}
		}
		
		int porgType=ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(porgType==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zaid=RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid==null){
			return null;
		}
		
		Criteria subSercriteria= new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		// Member ZID and ZARID conditions are joined with the sub-service condition in the GETS
		// call below.
		Criteria criteria=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid);
		
		
		AccountsProto.Account.AppAccount appAccounts[]=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(criteria.and(subSercriteria)).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subSercriteria).build());
		if(appAccounts==null){
			return null;
		}
		// The list is presized to the batch length because nothing is added after this copy loop.
		List<AccountsProto.Account.AppAccount> appAccountList=new ArrayList<AccountsProto.Account.AppAccount>(appAccounts.length);
		for(AccountsProto.Account.AppAccount appAccount:appAccounts){
			appAccountList.add(appAccount);
		}
		return appAccountList;
	}

	/**
	 * Lists the app accounts where zuid's membership IS_ACTIVE value equals memberStatus,
	 * following every page. The first page being absent gives null.
	 */
	public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType,long zuid,int memberStatus) throws IAMException{
		
		int porgType=ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(porgType==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		String zaid=RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid==null){
			return null;
		}
		
		Criteria subSercriteria= new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		Criteria criteria= new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, memberStatus);
		
		// The AppAccountURI object itself is handed to GETS and next, which carry the paging
		// position between calls.
		Accounts.AppAccountURI uri=Accounts.getAppAccountURI(zaid);
		uri.getQueryString().setCriteria(criteria.and(subSercriteria)).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subSercriteria).build();
		
		AccountsProto.Account.AppAccount appAccounts[]=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
		if(appAccounts==null){
			return null;
		}
		List<AccountsProto.Account.AppAccount> appAccountList=new ArrayList<AccountsProto.Account.AppAccount>();
		for(AccountsProto.Account.AppAccount appAccount:appAccounts){
			appAccountList.add(appAccount);
		}
		// Keeps requesting pages from the same uri until hasNext is false; each page's accounts
		// are appended in order.
		while(uri.hasNext()){
			appAccounts=(AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
			for(AccountsProto.Account.AppAccount appAccount:appAccounts){
				appAccountList.add(appAccount);
			} 
		}
		
		return appAccountList ;
	}
	
	
	/**
	 * Bulk-fetches app accounts by zaaid with a single IN query. Null or empty input returns null,
	 * and more than 1000 ids throws U122 before the org type is checked.
	 */
	public List<AccountsProto.Account.AppAccount> _getAppAccounts(int orgType,Long[] zaaids) throws IAMException{
		
		if(zaaids==null||zaaids.length<1){
			return null;
		}

		if(zaaids.length>1000){
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		int orgOrgType=ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(orgOrgType==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		String zaid=null;
		if(zaaids.length>0) {
			// The zaid is resolved from the first zaaid alone, so every zaaid in the array must
			// sit under that same zaid for the IN query to find it.
			zaid=getZaid(zaaids[0].longValue());
		}
		else {
			return null;
		}
		
		// Filters app accounts by ZAAID IN the given ids and limits the service sub-resource to
		// entries of orgType. The Long[] is cast to Object[] so it is passed as the IN value list.
		AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().
				setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[])zaaids))
				.addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType)).build());
        if(aas != null)
        {
        	List<AccountsProto.Account.AppAccount> apps=new ArrayList<>();
        	for(AccountsProto.Account.AppAccount appAccount : aas) {
        		apps.add(appAccount);
        	}
        	return apps;
        }
		return null;
	}

	
	/**
	 * Groups the zaaids of each member's app accounts by member zid for orgType. For example,
	 * members (zid 5, zaaid 10), (zid 5, zaaid 11) and (zid 6, zaaid 10) give {"5": [10, 11], "6":
	 * [10]}. Null or empty input returns null, and more than 1000 ids throws U122.
	 */
	public VOMap<List<Long>> getZIDS(int orgType,Long[] zuids) throws IAMException{
		  
		if(zuids == null || zuids.length < 1){
			  return null;
		  }
		  if(zuids.length > 1000){
			  throw new IAMException(IAMException.IAMErrorCode.U122);
		  }

		  int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(porgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  // Only the first zuid is used to find the zaid, so every zuid passed must belong to that
		  // zaid.
		  String zaid=RestProtoUtil.getZAIDFromZUID(zuids[0].longValue());
		  
		  Criteria criteria=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);  
		  
		  // One GETS call over members of orgType whose ZID is in zuids; no further pages are
		  // requested.
		  AccountMember[] members=(AccountMember[]) RestProtoUtil.GETS(Accounts.getAccountMemberURI(zaid,"_@DOUBLE_SLASH@", orgType ).getQueryString().setCriteria(criteria).build());
          if(members == null){
        	  return null;
          }
          
          VOMap<List<Long>> voMap=new VOMap<List<Long>>();
          for(AccountMember member: members){
        	  
        	  String zuid=member.getZid();
        	  // The first occurrence of a zid creates and stores its list, and later members with
        	  // the same zid append to it, so duplicates across app accounts collect under one
        	  // key.
        	  List<Long> zaaids = (List<Long>) voMap.get(zuid);
        	  if (zaaids == null){
        		  zaaids = new ArrayList<Long>();
        		  voMap.put(zuid, zaaids);
        	  }
        	  // Each entry records the zaaid of the member's parent app account, converted with
        	  // IAMUtil.getLong.
        	  zaaids.add(IAMUtil.getLong(member.getParent().getZaaid()));
          }
		   return voMap;
	}
	
	
	
	/**
	 * Fetches one app account by zaaid with criteria on the member's zuid and the sub-service
	 * type. Returns whatever the GET returns, including null when nothing matches.
	 */
	public AccountsProto.Account.AppAccount getAppAccount(int orgType,long zaaid,long zuid) throws IAMException{
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(orgOrgType == -1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}

		Criteria subSercriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
		memberCriteria.and(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1);
		AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(getZaid(zaaid),zaaid).getQueryString().setCriteria(memberCriteria.and(subSercriteria)).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),subSercriteria).build());
	    return appAccount;		

	}
	
	/**
	 * Returns every app account of orgType under the given numeric zaid, with its service
	 * sub-resource restricted to orgType. A zaid of -1 returns null before orgType is checked; an
	 * empty result also returns null.
	 */
	public List<AccountsProto.Account.AppAccount> getAppAccountsForZAID(int orgType,long zaid) throws IAMException
	{
		if (zaid == -1){
			return null;
		}
		  
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(porgType == -1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		Criteria criteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(Long.valueOf(zaid)).getQueryString().setCriteria(criteria).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(),criteria).build(); 
		// Results come from RestProtoUtil.getAllMessages rather than GETS, and are copied into a
		// new list only when at least one account is returned.
		AccountsProto.Account.AppAccount apps[]=(AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri);	   
        if(apps != null && apps.length > 0)
        {
        	List<AccountsProto.Account.AppAccount> appAccounts=new ArrayList<AccountsProto.Account.AppAccount>();
        	for(AccountsProto.Account.AppAccount app : apps) {
        		appAccounts.add(app);
        	}
            return appAccounts;
        	
        }
	    return null;	
	}

	/**
	 * Fetches one member of the orgType service under zaaid, with its ACCOUNTMEMBERROLE entries
	 * attached, or null when absent.
	 */
	public AccountMember getMember(int orgType,long zaaid,long zuid) throws IAMException{
		
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		if(orgOrgType == -1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		AccountMember accountMember=(AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(getZaid(zaaid),zaaid,orgType,zuid).getQueryString().addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build());
		return accountMember;
	}
	
	/**
	 * Converts zaaid to a string and delegates to the String overload.
	 */
	@Deprecated
	public long getMemberCount(int orgType,long zaaid,int status) throws IAMException{
		return getMemberCount(orgType, String.valueOf(zaaid),status);
	}
	
	/**
	 * Counts the members of the orgType service under zaaid. A status of -1 counts all members;
	 * any other value adds an IS_ACTIVE equals status filter, so 1 counts only rows whose
	 * IS_ACTIVE is 1. This method does not validate orgType.
	 */
	public long getMemberCount(int orgType,String zaaid,int status) throws IAMException{
		Accounts.AccountMemberURI accURI = Accounts.getAccountMemberURI(getZaid(zaaid),zaaid,orgType);
		if(status != -1){
			// The built URI replaces accURI, so COUNT sees the filter only when status is not -1.
			accURI = accURI.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE,status)).build();
		}
		return RestProtoUtil.COUNT(accURI);
	}
	
	/**
	 * True when the logo GET returns something, false when it returns null or the zaid cannot be
	 * resolved. orgType plays no part.
	 */
	public boolean isAppAccountLogoExist(int orgType,long zaaid) throws IAMException
	{
		String zaid=getZaid(zaaid);
		if(zaid != null)
		{
			return RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid)) != null;
		}
		return false;
	}
	
	/**
	 * Builds a three-key VOMap from the logo's metadata, or returns null when there is no logo or
	 * no zaid. Missing fields get defaults: a logo with only created_time 1000 yields
	 * view_permission set to the PUBLIC value as a string, modified_time -1 and created_time 1000.
	 */
	public VOMap<Object> getAppAccountLogoInfo(int orgType,long zaaid) throws IAMException
	{
		String zaid=getZaid(zaaid);
		if(zaid != null)
		{
			AccountsProto.Account.AppAccount.AppAccountLogo logo = (AccountsProto.Account.AppAccount.AppAccountLogo) RestProtoUtil.GET(Accounts.getAppAccountLogoURI(zaid, zaaid));	
			if(logo == null)
			{
				return null;
			}
			VOMap<Object> vomap = new VOMap<>();
			// view_permission is stored as a string while both times are stored as Long values.
			vomap.put("view_permission", logo.hasViewPermission() ? String.valueOf(logo.getViewPermission()) : String.valueOf(PhotoUtil.Permission.PUBLIC.value));
			vomap.put("modified_time", logo.hasModifiedTime() ? logo.getModifiedTime() : -1L);
			vomap.put("created_time", logo.hasCreatedTime() ? logo.getCreatedTime() : -1L);
			return vomap;
		}
		return null;
	}
	
	
	/**
	 * Reads the address of the given type and converts it with ProtoToZliteUtil.toAddress, which
	 * also receives the value when the GET finds nothing. orgType is not checked here.
	 */
	public Address getAddress(int orgType,long zaaid,int addressType) throws IAMException{
		
		AppAccountAddress appAccountAddress=(AppAccountAddress) RestProtoUtil.GET(Accounts.getAppAccountAddressURI(getZaid(zaaid),zaaid,addressType));
		return ProtoToZliteUtil.toAddress(appAccountAddress);
		
	}

	
	/**
	 * Queries under an explicitly given zaid instead of resolving one. It matches the app
	 * account's SERVICE_TYPE against the converted parent type and the sub-service type against
	 * the raw orgType, together with the member's zuid and zarid. Only the single GETS batch is
	 * read, and null is returned when it is null.
	 */
	public List<AccountsProto.Account.AppAccount> getAppAccounts(int orgType,long zaid,long zuid,String zarid) throws IAMException{
		 
		 int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		 if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		 }
		 
		 Criteria appAccCri = new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, orgOrgType);
		 Criteria subServiceC = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType); 
		 
		 Accounts.AppAccountURI aapUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(Long.valueOf(zaid), "_@DOUBLE_SLASH@").getQueryString()
        		.setCriteria(appAccCri.and(subServiceC).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(Accounts.RESOURCE.ACCOUNTMEMBER.ZARID, zarid))
        		.addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), subServiceC).build();
         
         AccountsProto.Account.AppAccount[] accounts=(AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(aapUri);
         List<AccountsProto.Account.AppAccount> appAccounts=null;
         if(accounts != null)
         {
        	appAccounts = new ArrayList<AccountsProto.Account.AppAccount>();
        	for(AccountsProto.Account.AppAccount aa : accounts){
        		appAccounts.add(aa);
        	}
        	return appAccounts;
         }
         return null;
	}
	
	/**
	 * Returns the zaaid of zuid's default app account for orgType in the given environment, or -1
	 * when none is stored. Two storage paths exist. In production with the migration flag set to
	 * "true", it reads UserServiceDetails. Otherwise it reads a UserServicePreference named by
	 * Util.getDefaultOrgKey(environment), so any non-production environment always takes the
	 * preference path.
	 */
	public Long getDefaultAppAccount(int orgType,long zuid,int environment) throws IAMException{
		
		environment=AccountsConstants.Environment.getValidEnvironment(environment);
		
		String appID = CSUtil.getServiceAppID(orgType);
		// On a development setup the current service's id overrides the id mapped from orgType. A
		// null appID after this step throws AA115.
		if(Util.isDevelopmentSetup()) {
			Service serv=Util.getCurrentService();
			if(serv!=null) {
				appID=String.valueOf(serv.getServiceId());
			}
		}
		if(appID==null){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		
		// A boxed -1 stands for "no default found" and is returned unchanged when neither source
		// holds a valid value.
		Long defZaaid=-1L;
		
		String zaid=RestProtoUtil.getZAIDFromZUID(zuid);
		
        // Both conditions must hold. The flag is compared to the exact string "true", with "false"
        // as the default when it is unset.
        if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))
        {
        	UserServiceDetails usd = (UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid,zuid, appID));
        	// The default is taken only when it is present and passes Util.isValid; otherwise the
        	// result stays -1.
        	if(usd!=null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount()))
        	{
        		defZaaid=IAMUtil.getLong(usd.getDefaultAppAccount());
        	}
        }
        else
        {
        	String key=Util.getDefaultOrgKey(environment);  
        	UserServicePreference uap =(UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid), String.valueOf(appID),key)) ;
        	// The preference value is parsed with IAMUtil.getLong only when it is valid.
        	if(uap!= null && Util.isValid(uap.getPreferenceValue())) {
        			defZaaid=IAMUtil.getLong(uap.getPreferenceValue());
        	}
        }
        return defZaaid; 
        
	}
	
	
	/**
	 * Returns members of the orgType service under zaaid with their roles attached, in the window
	 * given by start and limit. A null zarid returns members of every role; otherwise only members
	 * holding that ZARID are returned. Null is returned when GETS returns null.
	 */
	public List<AccountMember> getMembers(int orgType,long zaaid,String zarid,int start,int limit) throws IAMException{
		
		String zaid=getZaid(zaaid);
		
		Accounts.AccountMemberURI uri = Accounts.getAccountMemberURI(zaid,zaaid, orgType);
		Accounts.AccountMemberURI.AccountMemberURIQueryString qs = uri.getQueryString();
		qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		if(zarid != null){
			qs.setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid));
		}
		qs.setLimit(start, limit);
		AccountMember members[]=(AccountMember[]) RestProtoUtil.GETS(uri);
		if(members == null){
			return null;
		}
		List<AccountMember> accountMems=new ArrayList<>(members.length);
		for(AccountMember member:members){
			accountMems.add(member);
		}
		return accountMems;
	}
	
	/**
	 * Creates a new app account with one service entry for orgType, optionally sends a CRM
	 * creation notice, clears the creator's user ticket, and returns the new zaaid. It returns -1
	 * without any remote call in the early case above.
	 */
	public long addAppAccount(int orgType,AppAccount appAccount,List<AccountMember> members) throws IAMException{
		
		// Nothing is created when neither the ZOID nor the creator is set
	      if(appAccount.getZOID() == -1 && appAccount.getCreatedBy() == -1)
	      {
	    	  return -1;
	      }
	      // No zaaid exists yet, so -1 is passed. The zaid therefore comes from the thread's
	      // client-portal context, or from a lookup on "-1" when that context is absent.
	      String zaid = getZaid(-1);
		
		  int isExposed=appAccount.isExposed();
		  
		 // An isExposed value that maps to no known OrgExposedTypes is replaced with NORMAL_ORG's
		 // type.
		 AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
		 
		       if(exposedType == null)
		       {
		    	   isExposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
		       }
		 
		  int environment=AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment());
		  int serviceType=-1;
		  String appName=null;
		  
		  // When the screen name is missing it becomes orgName plus an underscore and the current
		  // milliseconds, so orgName "Sales" at millis 123 gives "Sales_123". This mutates the
		  // caller's AppAccount object.
		  if(appAccount.getScreenName() == null)
		  {
			  String screenName = appAccount.getOrgName()+"_"+System.currentTimeMillis();
			  appAccount.setScreenName(screenName);
		  }

		  
		  // serviceType is the converted parent type used for the account itself, while orgType
		  // stays on the service entry. The two differ when orgType is a sub type.
		  serviceType = ServiceOrgUtil.getconvertedOrgType(orgType,true,true);
		  if(serviceType == -1)
	      {
	    	 throw new IAMException(IAMException.IAMErrorCode.AA115);
	      }
		  
		  // appName is the parent service's name. It names the created account and is the default
		  // name used in the CRM push.
		  appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType,true,true);

		  // Fall back to the current service when the org type's app is not registered
		  String serviceAppName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);
		  if(serviceAppName != null && com.zoho.accounts.internal.util.Util.getApp(serviceAppName) == null) {
			  serviceAppName = Util.getCurrentService() != null ? Util.getCurrentService().getServiceName() : serviceAppName;
		  }

		// A null service app name is sent as an empty string, and the creator's zuid is stored as
		// its decimal string.
		AppAccountService.Builder accBuilder =AppAccountService.newBuilder().setSubServiceType(orgType)
		  .setAppName(serviceAppName != null ? serviceAppName : "").setZuid(String.valueOf(appAccount.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment);
		
		  if(members!=null) {
		  for (AccountMember mem:members) {
			  accBuilder.addAccountMember(mem);
		  }
		  }
		
		Accounts.AppAccountURI appURI = Accounts.getAppAccountURI(zaid);
		// Sends x-appaccount-type-missmatch whenever the requested orgType differs from its
		// converted parent type.
		if (serviceType != orgType) {
			appURI.addAttribute( "x-appaccount-type-missmatch", true);
		}

		// The POST response's resource instance is the new zaaid string. It is parsed with
		// Long.parseLong only at the very end, after the push and the ticket clear.
		String zaaid = RestProtoUtil.POST(appURI, AccountsProto.Account.AppAccount.newBuilder().setAppName(appName)
			  .setScreenName(appAccount.getScreenName()).setDisplayName(appAccount.getOrgName())
			  .setZuid(appAccount.getCreatedBy()+"").setIsExposed(isExposed).setEnvironment(environment)
			  .addAppAccountService(accBuilder).setServiceType(serviceType).build()).getResourceInstance();
		
		// Every failure inside the CRM push block is caught and logged, so it neither undoes the
		// created account nor skips the ticket clear below.
		try {	
		// A push needs both conditions: the zaid must appear in the
		// CRM_PUSH_ENABLED_CLIENT_PORTALS comma-separated configuration, and
		// Util.isCRMPushEnabledForAppAccount must approve this account.
		if(AccountsConfiguration.CRM_PUSH_ENABLED_CLIENT_PORTALS.checkCommaSpearatedList(zaid,false)){
				if(Util.isCRMPushEnabledForAppAccount(zaaid, appAccount, appName, appAccount.getIsPartnersOrg())) {
					LOGGER.log(Level.FINE,"CRM push enabled for zaaid {0} zuid {1} bundle type {2}",new Object[] {zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
					
					boolean isValidIp = false;
					String remoteIP = null;
					try {
						// An IP_Address already in the mark data is used as is. Otherwise the
						// request's remote IP is stored into the mark data, creating a JSONObject
						// if needed, but only when that IP is valid and not private.
						if(appAccount.getCRMMarkData() != null && appAccount.getCRMMarkData().has("IP_Address")) {
							isValidIp = true;
						}
						else if(IAMUtil.getCurrentRequest() != null){
							remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
							if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
								JSONObject crmData = appAccount.getCRMMarkData();
								if(crmData != null ) {
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
								else {
									crmData = new JSONObject();
									crmData.put("IP_Address", remoteIP);
									appAccount.setCRMMarkData(crmData);
								}
							}
							else {
								LOGGER.log(Level.INFO,"Current IP invalid or private for zaaid {0} ip {1}",new Object[] {zaaid,remoteIP});
							}
						}
						else {
							LOGGER.log(Level.INFO,"Current request not found while creating zaaid {0}",zaaid);
						}
					}
					catch(Exception e) {
						LOGGER.log(Level.WARNING,"Exception while trying to set remote ip",e);
					}
					String portalName = Util.clientPortalAPI.getClientPortalConfiguration(zaid, "portal.name");
					String orgName=appAccount.getOrgName();
					// A CRM-type org named exactly "CRMUser" is pushed with an empty name on the
					// non-bundle path.
					if(serviceType == AccountsConstants.OrgType.CRM.getType() && "CRMUser".equals(orgName)){
						orgName="";
						LOGGER.log(Level.WARNING,"@@@@CRMUser dummy name is getting avoided while posting to crm sales account zaaid {0} zuid {1}",new Object[] {appAccount.getZaaid(),appAccount.getCreatedBy()});
					}
					// When push.crm.is.bundle is "false" (the default), the push uses the parent
					// appName. Otherwise a push happens only when a bundle type is set, and uses
					// that bundle's service name, falling back to appName if the name is invalid.
					// A bundle configuration with bundle type -1 sends nothing.
					if("false".equals(AppConfiguration.getConfiguration(appName, "push.crm.is.bundle", "false"))) {
						LOGGER.log(Level.FINE,"CRM push initiated for zaaid {0} zuid {1} bundle type {2}",new Object[] {zaaid,appAccount.getCreatedBy(),appAccount.getBundleType()});
						// The last argument is the mark data's IP_Address when it was already
						// present, otherwise remoteIP, which stays null when no usable request IP
						// was found.
						AuditProxy.getAuditAPI().sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, orgName, zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(),portalName,isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP);
					}
					else if(appAccount.getBundleType() != -1) {
						String customServiceName = 	ServiceOrgUtil.getServiceNameFromOrgType(appAccount.getBundleType(), true, false);
						if(!IAMUtil.isValid(customServiceName)){
							LOGGER.log(Level.WARNING,"@@@CRMData bundle type not valid zaaid:{0} pushed: {1}",new Object[] {zaaid,appName});
						}
						LOGGER.log(Level.WARNING,"@@@Zaaid {0} Bundle type{1} customServiceName {2} serviceName {3} ",new Object[] {zaaid,appAccount.getBundleType(),customServiceName,appName});
						appName = IAMUtil.isValid(customServiceName) ? customServiceName : appName;
						AuditProxy.getAuditAPI().sendCRMClientServiceCreationNotification(AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, appName, appAccount.getOrgName(), zaaid, appAccount.getCreatedBy()+"", appAccount.getCRMMarkData(),portalName,isValidIp?appAccount.getCRMMarkData().optString("IP_Address"):remoteIP);
					}
				}
		}
	}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING,"@@@CRMDataPush Error while pushing service creation into CRM",ex);
		}
		
		// Runs after every successful creation, whether or not a push was attempted or failed.
		RedisMessageInterface.notifyUserTicketClear(appAccount.getCreatedBy()+"");
		
		
		
		return Long.parseLong(zaaid);
		
	}
	
	/**
	 * Sets accountStatus on the orgType service entry only, leaving the parent account untouched.
	 * Returns true unless an exception is thrown.
	 */
	public boolean changeAppAccountStatus(int orgType,long zaaid,int status) throws IAMException{
		  
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(getZaid(zaaid),zaaid,orgType),AppAccountService.newBuilder().setAccountStatus(status).build());
		  return true;
		
	}
	
	
	  /**
	   * Members of the orgType service are deleted before any status check, so they are removed
	   * even when the method later returns false. The account is then fetched with its services.
	   * False is returned if it is already closed or has no service entries. Otherwise it is
	   * marked closed and its screen name is changed, for example "team" to "team_closed_123".
	   */
	  public  boolean closeAppAccount(int orgType,long zaaid) throws IAMException{
		  
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  String zaid = getZaid(String.valueOf(zaaid));
		  Accounts.AccountMemberURI memberURI = Accounts.getAccountMemberURI(zaid,zaaid, orgType);
		  // This DELETE is outside the try block, so its exceptions propagate to the caller
		  // instead of being turned into false.
		  RestProtoUtil.DELETE(memberURI);
		  
		  try{
			  AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid).addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()));
			  // status 2 marks a closed account or service
			  if(app == null || app.getAccountStatus() == 2)
			  {
				  return false;
			  }
			  
			  if(app.getAppAccountServiceCount() > 0)
			  {
				  // A single closed service entry is enough to stop without closing the account.
				  for(AppAccountService service : app.getAppAccountServiceList())
				  {
					  if(service.getAccountStatus() == 2)
					  {
						  return false;
					  }
				  }
			  }
			  else
			  {
				  return false;
			  }
			  Accounts.AppAccountURI appURI=Accounts.getAppAccountURI(zaid,zaaid);
		   	  // Compares the stored service type with orgType and flags a mismatch, as
		   	  // addAppAccount does when creating.
		   	  if(app.getServiceType()!=orgType){
		   		appURI.addAttribute("x-appaccount-type-missmatch", true);
		   	  }
			  // The PUT carries only the status and the new screen name. The timestamp suffix
			  // keeps repeated closures from producing the same name.
			  RestProtoUtil.PUT(appURI,AccountsProto.Account.AppAccount.newBuilder().setAccountStatus(2)
					  .setScreenName(app.getScreenName()+"_closed_"+System.currentTimeMillis()).build());
			  return true;
		  }
		  catch(Exception e)
		  {
			  LOGGER.log(java.util.logging.Level.WARNING, "Exception when closing AppAccount and setting its screenname", e);
			  return false;
		  }
		  
	  }
	  
	  
	  /**
	   * Validates roles before posting. When the member has role entries, every entry's zarid must
	   * be valid for orgType; otherwise the member's own zarid must be. Any invalid role throws
	   * AA105 and nothing is posted.
	   */
	  public boolean addMember(int orgType,long zaaid,AccountMember member) throws IAMException{
		 
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }

		  if(member.getAccountMemberRoleCount()>0){
			  for(AccountMember.AccountMemberRole memberRole:member.getAccountMemberRoleList()){
				  if (ServiceOrgUtil.isValidRole(orgType,memberRole.getZarid(), true) == false){
					  throw new IAMException(IAMException.IAMErrorCode.AA105);
				  }
			  }
		  }else{
			  if(ServiceOrgUtil.isValidRole(orgType,member.getZarid(), true) == false){
				  throw new IAMException(IAMException.IAMErrorCode.AA105);
			  }
		  }
		  RestProtoUtil.POST(Accounts.getAccountMemberURI(getZaid(zaaid),zaaid, orgType,member),member);
		  return true;
	  }
	  
	  /**
	   * Posts all members in one request with no role validation, unlike addMember. members must
	   * be non-null since its size is read directly.
	   */
	  public boolean addMembers(int orgType,long zaaid,List<AccountMember> members) throws IAMException{
		 
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  RestProtoUtil.POST(Accounts.getAccountMemberURI(getZaid(zaaid),zaaid, orgType),members.toArray(new AccountMember[members.size()]));
		  return true;
	  }
	  
	  /**
	   * Converts zaaid to a string and delegates.
	   */
	  @Deprecated
	  public List<AccountMember> getMembers(int orgType,long zaaid,Long[] zuids) throws IAMException{
		 
		  return getMembers(orgType, String.valueOf(zaaid), zuids);
	  }
	  
	  /**
	   * zuids must be non-null. An empty array returns null and more than 1000 entries throws
	   * U122. Members matching ZID IN zuids are returned with their roles from one GETS batch;
	   * orgType is not validated.
	   */
	  public List<AccountMember> getMembers(int orgType,String zaaid,Long[] zuids) throws IAMException{
		  if(zuids.length < 1) {
			  return null;
		  }
		  if (zuids.length > 1000){
			  throw new IAMException(IAMException.IAMErrorCode.U122);
		  }
		  Accounts.AccountMemberURI uri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(getZaid(zaaid),zaaid, orgType).getQueryString()
				  .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids))
				  .addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
          AccountMember members[]=(AccountMember[]) RestProtoUtil.GETS(uri);
          if(members == null) {
              return null;
          }
          List<AccountMember> memberList=new ArrayList<AccountMember>(members.length);
          for(AccountMember member:members){
        	  memberList.add(member);
          }
          return memberList;

	  }
	  
	  /**
	   * Replaces the role of up to 500 members in two phases. First one DELETE removes the roles
	   * of all listed zuids, then one POST per zuid adds zarid. If a POST fails partway, earlier
	   * members already hold the new role and later ones hold none. ResourceException is wrapped
	   * in Z101.
	   */
	  public boolean updateMembersRole(int orgType,long zaaid,Long[] zuids,String zarid) throws IAMException{
		     
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
	      if(zuids.length > 500){
	          throw new IAMException(IAMException.IAMErrorCode.U122);
	      }
		  // The role is checked before anything is deleted, so an invalid zarid leaves existing
		  // roles intact.
		  if(ServiceOrgUtil.isValidRole(orgType, zarid, true) == false){
	          throw new IAMException(IAMException.IAMErrorCode.AA105);
	      }
		  
		  try{
			  Accounts.getAccountMemberRoleURI(getZaid(zaaid),zaaid, orgType,"_@DOUBLE_SLASH@").getQueryString().setCriteria(new 
                      Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids)).build().DELETE();  
			  for(Long zuid : zuids)
              {
                  Accounts.getAccountMemberRoleURI(getZaid(zaaid),zaaid, orgType, zuid).POST(AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
              }      
		  }
		  catch(ResourceException re){
			  throw new IAMException(IAMException.IAMErrorCode.Z101, re);
		  }
		  return true;
	  }
	  
	  /**
	   * A non-null address is converted and sent with POSTonPUT to the slot for addressType. A
	   * null address deletes that slot. Returns true unless an exception is thrown.
	   */
	  public boolean updateAppAccountAddress(int orgType,long zaaid,int addressType,Address address) throws IAMException{
		  
	 	  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
				  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  if(address != null)
		  {
			  AppAccountAddress appAccountAddress = ProtoToZliteUtil.toAppAccountAddress(addressType,address);
			  RestProtoUtil.POSTonPUT(Accounts.getAppAccountAddressURI(getZaid(zaaid),zaaid, addressType),appAccountAddress);
		  }
		  else
		  {
			  RestProtoUtil.DELETE(Accounts.getAppAccountAddressURI(getZaid(zaaid),zaaid, addressType));
		  }
		  return true;
	  }
	  
	  /**
	   * Sets IS_ACTIVE to 1 or 0 for every listed member in one bulk PUT filtered by ZID IN zuids.
	   * The 500-entry limit is checked before orgType, so an oversized list fails with U122 even
	   * for an invalid type.
	   */
	  public boolean updateMembersStatus(int orgType,long zaaid,Long[] zuids,boolean active) throws IAMException, ResourceException{
		 
		  if(zuids.length > 500){
			  throw new IAMException(IAMException.IAMErrorCode.U122);
		  }
		  
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  String zaid = getZaid(zaaid);
		  
		  Criteria c=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids);
		  RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid,zaaid, orgType).getQueryString().setCriteria(c).build(), AccountMember.newBuilder().setIsActive(active ? 1 : 0).build());
		  return true;
	  }

	  /**
	   * Deletes the listed members of the orgType service in one request and returns the DELETE
	   * result. No limit is placed on the number of zuids.
	   */
	  public boolean deleteMembers(int orgType,long zaaid,Long[] zuids) throws IAMException, ResourceException{
		 
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  String zaid = getZaid(zaaid);
		  Criteria c=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zuids);
		  return RestProtoUtil.DELETE(Accounts.getAccountMemberURI(zaid,zaaid, orgType).getQueryString().setCriteria(c).build());
		  
	  }

	  
	  /**
	   * Adds an orgType service entry to an existing app account. Unknown exposure values become
	   * NORMAL_ORG and the environment is normalized. The service is looked up by the name mapped
	   * from orgType, then by CSUtil's service app id. When neither id nor service is available it
	   * throws AA117.
	   */
	  public boolean addAppAccountForZaaid(int orgType,long zaaid,long createdBy,List<AccountMember> members,int isExposedToUser,int environment) throws IAMException{
		  
		  String zaid = getZaid(zaaid);
		  AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposedToUser);
		  if(exposedType == null)
			  exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
		  int isExposed = exposedType.getType();
		  environment=AccountsConstants.Environment.getValidEnvironment(environment);
		  AppAccountService.Builder aasb = AppAccountService.newBuilder();
		  
		  Service ser= Util.SERVICEAPI.getService(ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true));
		  if(ser==null) {
         	 String sid=CSUtil.getServiceAppID(orgType);
			 if(sid ==null){
				  
					  throw new IAMException(IAMException.IAMErrorCode.AA117);
			 }
			  else
				 ser= Util.SERVICEAPI.getService(IAMUtil.getInt(sid));
		  }
		  // The entry's owner is createdBy as a decimal string, and the app name is taken from the
		  // resolved Service object.
		  aasb.setSubServiceType(orgType).setZuid(String.valueOf(createdBy)).setIsExposed(isExposed).setEnvironment(environment).setAppName(ser.getServiceName());
		  
		  if(members!=null) {
			  for (AccountMember mem:members) {
				  aasb.addAccountMember(mem);
			  }
		  }
		  
		  
		
		  RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,zaaid), aasb.build());
		  
		  return true;
		  
	  }
	  
	  /**
	   * Performs the same addition, with the zaaid, creator, exposure and environment read from
	   * the AppAccount. An unknown exposure is replaced with NORMAL_ORG's type; a known one is
	   * sent as given. The zaaid string is parsed with IAMUtil.getLong only to resolve the zaid.
	   */
	  public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException
	  {
		 String zaaid=appAccount.getZaaid();
		 String zaid = getZaid(IAMUtil.getLong(zaaid));
		 AppAccountService.Builder aasb = AppAccountService.newBuilder().setZuid(String.valueOf(appAccount.getCreatedBy()));
		 AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(appAccount.isExposed());
		  if(exposedType == null)
		  {
		       aasb.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
		  }		 	
		  else
		  {
		      aasb.setIsExposed(appAccount.isExposed());
		  }	 

		  aasb.setEnvironment(AccountsConstants.Environment.getValidEnvironment(appAccount.getEnvironment()));
		  
		  Service service = Util.SERVICEAPI.getService(ServiceOrgUtil.getServiceNameFromOrgType(orgType, true,true));
		  
		  if(service == null)
		  {
		      	 String serviceAppID=CSUtil.getServiceAppID(orgType);
					
				  if(serviceAppID==null){
					  throw new IAMException(IAMException.IAMErrorCode.AA117);
				  }
				  else
				  {
				   service = Util.SERVICEAPI.getService(IAMUtil.getInt(serviceAppID));		  
				  }
		  }

		  aasb.setSubServiceType(orgType);
		  aasb.setAppName(service.getServiceName());
		 
		  if(members!=null) 
		  {
              for (AccountMember accountMember : members) 
              {
                  aasb.addAccountMember(accountMember);
              }
          }
		  
		  RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,zaaid), aasb.build());
		  return true;
	  }
	  
	  
	  /**
	   * Returns the account once per service entry, each copy carrying exactly one entry. For
	   * example, an account with entries A and B yields two AppAccounts, the first holding only A
	   * and the second only B. Null is returned when the account does not match the converted
	   * parent type or has no entries.
	   */
	  public List<AccountsProto.Account.AppAccount> getAllAppAccountsForZaaid(int orgType,long zaaid) throws IAMException
      {
          String zaid=getZaid(zaaid);
          
          // This first GET serves only as an existence check, filtered on SERVICE_TYPE equal to
          // the converted parent type.
          AccountsProto.Account.AppAccount aap=(AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true,true))).build());
          if(aap==null) {
        	  return null;
          }
          AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid).getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table()).build());
          if(appAccount.getAppAccountServiceCount() > 0)
          {
              List<AccountsProto.Account.AppAccount> appAccountList = new ArrayList<>(appAccount.getAppAccountServiceCount());
              List<AppAccountService> appServices = appAccount.getAppAccountServiceList();
              // One builder is reused; clearing its services before each add keeps every built
              // copy down to a single entry instead of accumulating them.
              AccountsProto.Account.AppAccount.Builder appAccB = appAccount.toBuilder();
              for(AppAccountService appService : appServices)
              {
            	  appAccB.clearAppAccountService();
            	  appAccB.addAppAccountService(appService);
            	  appAccountList.add(appAccB.build());
              }
              return appAccountList;
          }
          return null;
         
      }
      
	/**
	 * Updates account-level fields when orgType is a parent type, that is, equal to its converted
	 * type, and otherwise updates the orgType service entry with the aa.sync.parentappaccount
	 * attribute. An isExposed or environment of -1 and a null description or displayName leave
	 * that field unchanged. An unknown exposure becomes NORMAL_ORG.
	 */
	public boolean updateAppAccountInfo(int orgType,long zaaid,String displayName,String description,int isExposed,int environment) throws IAMException
	  {
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);		  
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  boolean isParent = false;
		  AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
		  AppAccountService.Builder apsb =  AppAccountService.newBuilder();
		  
    	  if(orgType == orgOrgType)
    	  {
    		  isParent = true;  
    	  }
    	  
		  if(isExposed != -1)
		  {
			  AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
			  if(exposedType == null)
				  exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
			  if(isParent)
				  apb.setIsExposed(exposedType.getType());
			  else
				  apsb.setIsExposed(exposedType.getType());
		  }
		  
		  if(environment != -1)
		  {
			  int venvironment=AccountsConstants.Environment.getValidEnvironment(environment);
			  if(isParent)
				  apb.setEnvironment(venvironment);
			  else
				  apsb.setEnvironment(venvironment);

		  }
		  
		  if(description != null)
		  {
			  if(isParent)
				  apb.setDescription(description);
			  else
				  apsb.setDescription(description);
		  }
		  
		  // displayName is only ever placed on the account-level builder.
		  if(displayName != null)
			  apb.setDisplayName(displayName);
       
		  String zaid = getZaid(zaaid);
		  
		  if(isParent){
			  RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid), apb.build());
		  }else{
			  RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid,zaaid,orgType).addAttribute("aa.sync.parentappaccount", "true"), apsb.build());
		  }
		  return true;
	  }

	/**
	 * Moves ownership to zuid, which must already be a member of the orgType service or AA101 is
	 * thrown. The service entry is updated first and the account second. The return value reflects
	 * only the second PUT, so a failure there leaves the entry already changed.
	 */
	public boolean updateAppAccountOwner(int orgType,long zaaid,long zuid) throws IAMException
	  {
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		  if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  String zaid = getZaid(zaaid);
		  
		  /*
		   * The new owner must already be a member of the service.
		   */
		  AccountMember accountMember = (AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid));
		  if(accountMember!= null)
		  {
			  RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid,zaaid,orgType),AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build());
			  return RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid,zaaid), AccountsProto.Account.AppAccount.newBuilder().setZuid(String.valueOf(zuid)).build()) != null;
		  }
		  else
		  {
			  throw new IAMException(IAMException.IAMErrorCode.AA101);
		  }
	  }
	  

	 
	 /**
	  * Adds an email to the group user whose zuid equals zaaid. The email's format is checked
	  * first (U104), then that no user already has it (U106), then orgType (AA115). Without such a
	  * user, a group user is created from the account's screen name, with user status 3, the email
	  * and an optional password. An existing user must be a group (AA103), and a given password
	  * must verify (U110).
	  */
	 public boolean addAppAccountEmail(int orgType,long zaaid,String email,String password)throws ResourceException{ 
		
		  if(IAMUtil.isValidEmailId(email) == false){
			  throw new IAMException(IAMException.IAMErrorCode.U104);
		  }
		  if(Util.USERAPI.isEmailExist(email)){ 
			  throw new IAMException(IAMException.IAMErrorCode.U106);
		  }
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
			  
		  UserEmail ue = UserEmail.newBuilder().setEmailId(email).build();
		
		  User user = Util.USERAPI.getUser(zaaid);
		  String referrer = null;
		  String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true,true);
		  // The referrer is the service's web URL when the orgType's service is known, otherwise
		  // the IAM URL. It is used only when creating a new user.
		  Service service = Util.SERVICEAPI.getService(serviceName);
		  if(service != null){
			  referrer = service.getWebUrl();
		  }else{
			  referrer = Util.getIAMURL();
		  }
		  if(user == null){
			 
			  AccountsProto.Account.AppAccount appAcc =Accounts.getAppAccountURI(getZaid(zaaid), zaaid).GET(); 
			  // The new user's zuid is the zaaid itself, and its display and first names both take
			  // the account's screen name.
			  AccountsProto.Account.User.Builder uB= AccountsProto.Account.User.newBuilder().setZuid(String.valueOf(zaaid)).setDisplayName(appAcc.getScreenName()).setFirstName(appAcc.getScreenName())
					  .setUserStatus(3).setUserType("group").setReferrer(referrer).addUserEmail(ue);
			  if(password != null){
				  Password p = Password.newBuilder().setPassword(password).build();
				  uB.setPassword(p);
			  }
			  RestProtoUtil.POST(Accounts.getUserURI(getZaid(zaaid)),uB.build());
			  return true;
		  }else{
			  if(user.isGroup() == false){
				  throw new IAMException(IAMException.IAMErrorCode.AA103);
			  }
			  boolean verified = false;
			  if(password != null){
				  verified = ProtoUtil.verifyPassword(user.getZaid(), user.getZUID(), password);
				  if(!verified){
					  throw new IAMException(IAMException.IAMErrorCode.U110);
				  }
			  }
			  RestProtoUtil.POST(Accounts.getUserEmailURI(getZaid(zaaid), user.getZUID()), ue);
		  }
		  return true;
	 }
	 
	 /**
	  * Deletes the email from the user whose zuid equals zaaid. The format is checked with U104
	  * before orgType is checked with AA115. Returns the DELETE result.
	  */
	 public boolean deleteAppAccountEmail(int orgType,long zaaid,String email) throws IAMException{
		 
		  if(IAMUtil.isValidEmailId(email) == false){
			  throw new IAMException(IAMException.IAMErrorCode.U104);
		  }
		
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  

		  Accounts.UserEmailURI emailuri= Accounts.getUserEmailURI(getZaid(zaaid), zaaid, email);
		  return RestProtoUtil.DELETE(emailuri);
	 }
	 
	 /**
	  * Checks only that the password is valid (U110) before delegating to
	  * CSPersistenceAPIImpl.resetPassword. orgType is not used.
	  */
	 public boolean resetAppAccountPassword(int orgType,long zaaid,String password) throws IAMException{
		 
		 if(IAMUtil.isValid(password) == false){
			  throw new IAMException(IAMException.IAMErrorCode.U110);
		  }
		 
		 return CSPersistenceAPIImpl.resetPassword(zaaid, password);
	 }
	 
	 /**
	  * Sets userType for every listed member in one bulk PUT filtered by ZID IN zuids. No limit is
	  * placed on the number of zuids.
	  */
	 public boolean updateMembersType(int orgType,long zaaid,Long[] zuids,int type) throws IAMException{
		 int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		 if(orgOrgType == -1){
			 throw new IAMException(IAMException.IAMErrorCode.AA115);
		 }
		 
		 String zaid = getZaid(zaaid);
		
		 Criteria c=new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zuids);
		 RestProtoUtil.PUT(Accounts.getAccountMemberURI(zaid,zaaid, orgType).getQueryString().setCriteria(c).build(), AccountMember.newBuilder().setUserType(type).build());
		 return true;
	 }
	 
	 
	  /**
	   * Writes one attribute keyed by name with POSTONPUT and returns true. A ResourceException is
	   * rethrown as Z101 with the cause attached.
	   */
	  public boolean updateProperty(int orgType,long zaaid,String name,String value) throws IAMException{
		  
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  
		  AccountAttribute attr = AccountAttribute.newBuilder().setAttributeKey(name).setAttributeValue(value).build();
		try {
			Accounts.getAccountAttributeURI(getZaid(zaaid),zaaid,name).POSTONPUT(attr);
			return true;
		} catch (ResourceException roe) {
			throw new IAMException(IAMException.IAMErrorCode.Z101, roe);
		}
	  }
	  
	  /**
	   * Deletes the attribute keyed by name and returns the DELETE result, wrapping a
	   * ResourceException in Z101.
	   */
	  public boolean deleteProperty(int orgType,long zaaid,String name) throws IAMException{
		  
		  int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true,true);     
		  if(orgOrgType == -1){
			  throw new IAMException(IAMException.IAMErrorCode.AA115);
		  }
		  try{
			  return  Accounts.getAccountAttributeURI(getZaid(zaaid),zaaid,name).DELETE();
		  }catch(ResourceException roe){
			  throw new IAMException(IAMException.IAMErrorCode.Z101,roe);
		  }
	  }
	  
	  
	  /**
	   * Returns all attributes of the account as a VO of key-to-value pairs, or null when GETS
	   * returns null. If two attributes share a key, the one read later replaces the earlier one.
	   * orgType is not used, and a ResourceException propagates.
	   */
	  public VO getServiceOrgProperties(int orgType,long zaaid) throws IAMException,ResourceException
      {
          AccountAttribute atrs[] =  Accounts.getAccountAttributeURI(getZaid(zaaid),zaaid).GETS();
          if(atrs==null){
              return null;
          }
          Map<String,Object> map = new HashMap<>(atrs.length);
          for(AccountAttribute atr: atrs){
              map.put(atr.getAttributeKey(),atr.getAttributeValue());
          }
          return new VO(map);
      }
	  
      /**
       * Returns the stored service type of the account with this zsoid, or -1 when the GET finds
       * nothing.
       */
      public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException,ResourceException{
    	  AccountsProto.Account.AppAccount app = Accounts.getAppAccountURI(getZaid(zsoid),zsoid).GET();
    	  if (app == null){
    	  		return -1;
    	  }
    	  return app.getServiceType();
    	}
    		
      /**
       * The flag throw.exception.invalid.apiusage is read from the current service's
       * configuration, with "AaaServer" as the app name when there is no current service. Only the
       * exact string "true" enables the check.
       */
      private static boolean isAPIConfigEnabled() {
  	    String appName = "AaaServer";
  	    if (Util.getCurrentService() != null){
  	      appName = Util.getCurrentService().getServiceName();
  	    }
  	    return "true".equals(AppConfiguration.getInstance(appName).getAccountsValueIfNull("throw.exception.invalid.apiusage", "false"));
  	  }
      /**
       * Does nothing while the flag is off. When it is on, a zsoid inside the portal id range is
       * logged at SEVERE with a stack trace and rejected with Z121.
       */
      public static void isValidServiceOrgAPIUsage(int orgType, long zsoid) throws IAMException {
  	    if (isAPIConfigEnabled()){
  	      if (IAMUtil.isValidPortalIdRange(String.valueOf(zsoid))) {
  	        String msg = "Invalid API Usage found for ZSOID " + zsoid + " : " + orgType;
  	        LOGGER.log(java.util.logging.Level.SEVERE, msg, new Exception());
  	        throw new IAMException(IAMException.IAMErrorCode.Z121);
  	      }
  	    }
	  }
      
      
    /**
     * Performs the same range check for a zuid, with the same logging and Z121 rejection when the
     * flag is on.
     */
    public static void isValidServiceOrgAPIUsageForZUID(int orgType, long zuid) throws IAMException {
		    if (isAPIConfigEnabled()){
		      if(IAMUtil.isValidPortalIdRange(String.valueOf(zuid)))
		      {
		        String msg = "Invalid API Usage found for ZUID " + zuid + " : " + orgType;
		        LOGGER.log(java.util.logging.Level.SEVERE, msg, new Exception());
		        throw new IAMException(IAMException.IAMErrorCode.Z121);
		      }
		    }
		  }
    
    /**
     * Records a mapping of type "ZAID" from zaid to zaaidOrZsoid under the parent org type.
     * zaaidOrZsoid must be numeric, because Long.parseLong is used to resolve the zaid. Returns
     * true unless the POST throws.
     */
    public boolean addPortalZaidMapping(int orgType,String zaaidOrZsoid,String zaid) throws IAMException
	{
		int parentOrg=ServiceOrgUtil.getconvertedOrgType(orgType, true);
		PortalMapping.Builder portalMap=PortalMapping.newBuilder().setZaaid(zaaidOrZsoid).setMappingType("ZAID").setMappingKey(zaid);
		RestProtoUtil.POST(Accounts.getPortalMappingURI(getZaid(Long.parseLong(zaaidOrZsoid)), parentOrg),portalMap.build());
		return true;
	}
	
	/**
	 * Deletes the "ZAID" mapping for zaid, limited by criteria to entries whose ZAAID is
	 * zaaidOrZsoid. A parent type of -1 throws AA115, and a non-numeric zaaidOrZsoid fails in
	 * Long.parseLong.
	 */
	public boolean deletePortalZaidMapping(int orgType ,String zaaidOrZsoid,String zaid) throws IAMException
	{
		int parentOrg=ServiceOrgUtil.getconvertedOrgType(orgType, true);
		if(parentOrg==-1){
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		return RestProtoUtil.DELETE(Accounts.getPortalMappingURI(getZaid(Long.parseLong(zaaidOrZsoid)),parentOrg,zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID").and(new 
				 Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zaaidOrZsoid))).build());
	}
	
	/**
	 * Returns the zaaid mapped to zaid by a "ZAID" mapping, or null when none exists. -1 is passed
	 * because no zaaid is known, so the scoping zaid comes from the thread's portal context or a
	 * lookup on "-1".
	 */
	public String getPortalMappedZAAID(int orgType,String zaid) throws IAMException{
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
		PortalMapping map=(PortalMapping) RestProtoUtil.GET(Accounts.getPortalMappingURI(getZaid(-1),parentOrg,zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID")).build());
		if(map==null) {
			return null;
		}
		return map.getZaaid();
	}
	
	
}
