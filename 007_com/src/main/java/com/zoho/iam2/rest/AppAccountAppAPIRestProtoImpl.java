/*
 * Implements the app-service internal API for app accounts by turning each call into REST requests
 * on account resources. Requests are built as protobuf messages and sent through RestProtoUtil,
 * and replies are converted back with ProtoToZliteUtil. Most reads first resolve the owning
 * account id (zaid) from a zaaid, zid or zuid, and return null when none is found, before querying
 * the account-scoped URI. Writes build partial messages holding only the fields to change and send
 * them as POST or post-on-put. User lookups merge internal app accounts with external ones found
 * through service-org membership, except for client portal requests. The class holds no state
 * besides a logger, so its methods need no call order.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppServiceInternalAPI;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * This Class Contain Methods That Handle Operations Pertaining to AppAccount
 * </p>
 * 
 */
public class AppAccountAppAPIRestProtoImpl implements AppServiceInternalAPI<AppAccount,AccountMember>
{

	/**
	 * Used only by the two update methods, which log a write failure here at WARNING before
	 * returning false.
	 */
	private static final Logger LOGGER = Logger.getLogger(AppAccountAppAPIRestProtoImpl.class.getName());
	
	/**
     * <p>
     * Gets The External AppAccount id' of an External Member
     * </p>
     * 
     * @param orgOrgType
     *            the external OrgOrgType
     * @param orgType
     *            the ServiceOrgType
     * @param zuid
     *            the zuid
     *            
     * @return the externalAppAccount ids of an appAccount Member   
     * 
     * @throws IAMException
     */
	private List<String> getExternalAppAccountIds(int orgOrgType,int orgType,String zuid) throws IAMException
	{
		// Maps the org-level type to its OrgTypeDetail; when that type lacks external user support
		// the method returns null without sending any request.
		AccountsConstants.OrgType oit=AccountsConstants.OrgType.valueOf(orgOrgType, false, true);
		AccountsInternalConst.OrgTypeDetail det=AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(oit);
		if(!det.isExternalUserSupportAdded()) //check whether the org type supports external users
		{
			return null;
		}
		// Lists zuid's service-org memberships under this org type; each member's parent zsoid is
		// taken as an external zaaid, so the list follows the order of the server's reply.
		AccountsInternal.ServiceOrgMemberURI uri=AccountsInternal.getServiceOrgMemberURI(orgOrgType,"__DOUBLE_SLASH_",orgType,zuid);
		AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[] members=RestProtoUtil.GETS(uri);
		if(members==null)
		{
			return null;
		}
		List<String> zaaids = new ArrayList();
		for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember mem:members)
		{
			zaaids.add(mem.getParent().getZsoid());
		}
		return zaaids;
	}

	/**
     * <p>
     * Gets The External AppAccounts of an External Member
     * </p>
     * 
     * @param orgType
     *            the ServiceOrgType
     *            
     * @param zaaids
     *            the external zaaids that needs to be fetched
     *            
     * @return the externalAppAccount details
     * 
     * @throws IAMException
     */
	private List<AppAccount> getExternalAppAccounts(int orgType,String[] zaaids) throws IAMException
	{	
		// Null or empty input yields null rather than an empty list, matching the null-means-none
		// check in getAllAppServicesForUser.
		if(zaaids==null||zaaids.length<1)
		{
			return null;
		}
		// More than 1000 ids is rejected with an IAMException before any lookup, which caps the
		// per-id calls below at 1000.
		if(zaaids.length>1000)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		else
		{
			List<AppAccount> apps=new ArrayList();
			for(String zaaid:zaaids)
			{
				// Each id is looked up separately; ids that resolve to null are skipped, so for
				// ids a, b, c with b unknown the result holds two accounts.
				AppAccount appAccount=(AppAccount)Util.appAccountVOAPI.getAppServiceFromZID(orgType, zaaid);
				if(appAccount!=null)
				{	
					apps.add(appAccount);
				}
			}
			// A batch where every lookup misses returns null, not an empty list.
			return apps.size()>0 ? apps :null;
				
		}	
	}
	
	public String addAppAccountToDistributor(int orgType, String distZid, String orgName, String orgDisplayName,
			String screenName, String domain, String emailID, String password, String firstName, String lastName,
			boolean isOnetimePassword,String zarid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
			
	}
	

	public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName,
			String emailID, String password, String firstName, String lastName, boolean isOnetimePassword,String zarid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
			
	}
	
	@Override
	public String addAppServiceToPartner(int orgType, String distZid, String orgName, String orgDisplayName,
			String screenName, String domain, String userEmailId, String password, String firstName, String lastName,
			boolean isOnetimePassword, String zarid) throws IAMException
	{
		int serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
		// domain, userEmailId, password and firstName carry the zoid, zuid, app name and zid relation
		String  zoid = domain;
		String zuid = userEmailId;
		String appName = password;
		int editionType = IAMUtil.getInt(firstName);
		
		// The service entry carries zuid, the app name, normal exposure and the production
		// environment; the partner zid is attached as its service info next.
		AccountsProto.Account.AppAccount.AppAccountService.Builder accBuilder = AccountsProto.Account.AppAccount.AppAccountService.newBuilder()
				.setSubServiceType(orgType)
				.setAppName(appName)
				.setZuid(zuid)
				.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType())
				.setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
		
		accBuilder.setAppAccountServiceInfo(AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(distZid));
		
		// A member holding role zarid is added only when zarid is given; with a null zarid the
		// account is created with no member entry.
		if(zarid!=null){
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
			memberB.setZid(zuid);
			memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
			accBuilder.addAccountMember(memberB.build());
		}
		
		// The account is posted under zoid, the organisation id passed in through domain.
		Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zoid);
		
		// Flags the request when the converted service type differs from the sub-service type, so
		// the server receives both values together with the flag.
		if(serviceType!=orgType)
		{
			appUri.addAttribute("x-appaccount-type-missmatch", true);
		}
	
		AccountsProto.Account.AppAccount app = AccountsProto.Account.AppAccount.newBuilder()
				.setAppName(appName)
				.setScreenName(screenName)
				.setDisplayName(orgDisplayName)
				.setZuid(zuid)
				.setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType())
				.setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt())
				.addAppAccountService(accBuilder)
				.setServiceType(serviceType)
				.build();
		
		// The new zaaid is the created resource's instance id; the relation record below needs it,
		// so the two POSTs must stay in this order.
		String zaaid  = RestProtoUtil.POST(appUri, app).getResourceInstance();

		// Records the partner link with distZid as both parent and partner, the new zaaid as both
		// child ids, orgType as the zid type and the edition number parsed from firstName as the
		// relation; this write is separate from the account creation above.
		AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder()
		.setParentZid(distZid)
		.setPartnerZoid(distZid)
		.setChildZid(zaaid)
		.setChildZaaid(zaaid)
		.setDisplayName(orgDisplayName)
		.setZidType(orgType)
		.setZidRelation(editionType)
		.build();
		
		AccountsInternal.PartnerZAAIDURI puri = AccountsInternal.getPartnerZAAIDURI(serviceType, zaaid);
		RestProtoUtil.POST(puri, paz);	
		return zaaid;	
	}
	
	@Override
	public boolean associateRelation(int orgType, String zaaid, String parentZid, int relType) throws IAMException
	{
		// The service info is addressed under the resource app service's zaid rather than one
		// derived from zaaid; only the partner zid is set, so post-on-put changes that single
		// field.
		Accounts.AppAccountServiceInfoURI uri = Accounts.getAppAccountServiceInfoURI(AppModelUtil.getResourceAppService().getZaid(), zaaid, orgType);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo info = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid(parentZid).build(); 
		RestProtoUtil.POSTonPUT(uri, info);
		return true;
	}

	@Override
	public boolean disassociateRelation(int orgType, String zaaid) throws IAMException
	{
		// Uses the same address as associateRelation and sends only the partner zid.
		Accounts.AppAccountServiceInfoURI uri = Accounts.getAppAccountServiceInfoURI(AppModelUtil.getResourceAppService().getZaid(), zaaid, orgType);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo info = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setPartnerZid("-1").build(); // "-1" clears the partner zid
		RestProtoUtil.POSTonPUT(uri, info);
		return true;
	}	
		
	@Override
	public boolean assignAsSuperAccount(int orgType, String zaaid,int accountType) throws IAMException
	{
		// Any failure that is not an IAMException is wrapped with code Z101, so callers of this
		// method only handle IAMException; IAMExceptions pass through unchanged.
		try
		{
			Accounts.AppAccountServiceInfoURI uri = Accounts.getAppAccountServiceInfoURI(AppModelUtil.getResourceAppService().getZaid(),zaaid,orgType);
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo info = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(accountType).build();
			RestProtoUtil.POSTonPUT(uri, info);
			return true;	
		}
		catch(Exception e){
			if(e instanceof IAMException){
				throw (IAMException)e;
			}else{
				throw new IAMException(IAMException.IAMErrorCode.Z101,e);	
			}
		}
		
	}

	@Override
	public boolean removeSuperAccount(int orgType, String zaaid) throws IAMException
	{
		// Mirrors assignAsSuperAccount but sends -1 as the account type and lets failures
		// propagate without wrapping.
		Accounts.AppAccountServiceInfoURI uri = Accounts.getAppAccountServiceInfoURI(AppModelUtil.getResourceAppService().getZaid(),zaaid,orgType);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo info = AccountsProto.Account.AppAccount.AppAccountService.AppAccountServiceInfo.newBuilder().setAccountType(-1).build();
		RestProtoUtil.POSTonPUT(uri, info);
		return true;
	}

	@Override
	public List<AppAccount> _getAppServicesFromZid(int ServiceOrgType,String[] zids) throws IAMException
	{
		// zids must hold at least one id: the account is resolved from zids[0] alone, and every id
		// is then queried with an IN criterion under that one account in a single request.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(ServiceOrgType, true);
		String zaid = RestProtoUtil.getZAIDFromZAAID(zids[0]);
		if(zaid == null)
		{
			return null;
		}

		Criteria crit = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN,(Object[])zids);
		URI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, ServiceOrgType, crit);
		// A null reply yields null; otherwise each returned proto is converted in the server's
		// order.
		AccountsProto.Account.AppAccount[] aas = RestProtoUtil.GETS(uri);
		if(aas!=null)
		{
			List<AppAccount> apps = new ArrayList();
			for(AccountsProto.Account.AppAccount appAccount:aas)
			{
				apps.add(ProtoToZliteUtil.toAppAccount(appAccount));
			}
			return apps;
		}
		return null;	
		

	}
	
	@Override
	public AppAccount getAppServiceFromZID(int orgTYpe, String zid) throws IAMException
	{

			// The given type is the service org type; the converted org-level type, the original
			// type and the zid parsed by IAMUtil.getLong all go into the URI.
			int porgType = ServiceOrgUtil.getconvertedOrgType(orgTYpe, true);
			String zaid = getZAIDFromZID(porgType, zid);
			// A null zaid means the owning account could not be resolved, so no request is made.
			if(zaid == null)
			{
				return null;
			}
			Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(zaid, porgType, IAMUtil.getLong(zid), orgTYpe, null);
			AccountsProto.Account.AppAccount appAccount = RestProtoUtil.GET(appUri);
			return  ProtoToZliteUtil.toAppAccount(appAccount);
	
	}
	
	@Override
	public String getZAIDFromZID(int orgType, String zid) throws IAMException
	{
		// Resolution order: the client portal's current zaid wins when set, then the current
		// request's app service if its zid matches, and only then a lookup from the zaaid; the
		// first two answer from request context.
		if(ClientPortalUtil.isClientServer() && ClientPortalUtil.getCurrentZAID() != null)
		{
			return ClientPortalUtil.getCurrentZAID();	
		}
		AppService appService = IAMUtil.getCurrentAppService();
		if(appService != null && zid.equals(appService.getZid()))
		{
			return appService.getZaid();
		}
		return RestProtoUtil.getZAIDFromZAAID(zid);
	}
	
	
	public Map<String,String> getAllAppServiceForPartner(int orgType,String partnerZid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");

	}

	@Override	
	public Map<String, String> getDirectCustomersForDistributor(int orgType,String partnerZid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");

		
	}
	
	@Override
	public Map<String, String> getSubDistributors(int orgType, String partnerZid)throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");

	}

	public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid)throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");

	}

	public Map<String,String> getRelatedZids(int orgType, String partnerZid,int relType)throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");

	}

	@Override
	public List<AppAccount> getAllAppServicesForUser(int ServiceOrgType, String zuid)throws IAMException
	{
		// The zaid is resolved from the user; without one, null is returned before any app account
		// or external lookup.
		int orgOrgType = ServiceOrgUtil.getconvertedOrgType(ServiceOrgType, true);
		String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
		if(zaid == null)
		{
			return null;
		}
		// Restricts app accounts to those that list zuid as an account member.
		Criteria accountMemCri = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
				

		Accounts.AppAccountURI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1L, ServiceOrgType, accountMemCri);
		AccountsProto.Account.AppAccount[] appAccounts = RestProtoUtil.GETS(uri);
		ArrayList<AppAccount> result = new ArrayList<AppAccount>();
		// Further pages are fetched only when the first page is non-empty; RestProtoUtil.next
		// advances the same uri whose hasNext drives the loop, so that uri object must be reused
		// rather than rebuilt.
		if(appAccounts != null && appAccounts.length>0)
		{
			for(int i=0;i<appAccounts.length;i++)
			{
				result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
			}
			if(uri.hasNext())
			{
				while(uri.hasNext())
				{
					appAccounts = (AccountsProto.Account.AppAccount[]) RestProtoUtil.next(uri);
					for(int i=0;i<appAccounts.length;i++)
					{
						result.add(ProtoToZliteUtil.toAppAccount(appAccounts[i]));
					}
				}
			}
		}
		
		/*Getting External AppAccount Details */
		
		if(!AppModelUtil.isClientPortalRequest(zuid))//For ClientPortal only Internal AppAccount Support
		{	
			// External accounts come from service-org membership and are appended after the
			// internal ones; a null at either step adds nothing.
			List<String> zaaids = getExternalAppAccountIds(orgOrgType, ServiceOrgType, zuid);
			if(zaaids != null)
			{
				List<AppAccount> aps = getExternalAppAccounts(ServiceOrgType,zaaids.toArray(new String[zaaids.size()]));
				if(aps != null)
				{
					result.addAll(aps);
				}
			}
		}
		// An empty result returns null, so callers cannot tell a missing zaid from a user with no
		// accounts by the return value.
		return (result.size()>0) ? result:null;
	}
	
	public List<AppAccount> getAppServicesForUser(int orgType,String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}
	
	public List<AppAccount> getAppServicesFromZid(int orgTYpe, String[] zids)throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}
	
	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException
	{
		// Validates the bundle zid and supplies the zaid under which the child URI is built.
		AppService app = AppModelUtil.validateAndGetAppServiceFromZID(orgType, bundleZid, false);
		AccountsProto.Account.AppAccount.AppAccountChildZID[] zids = RestProtoUtil.GETS(Accounts.getAppAccountChildZIDURI(app.getZaid(), bundleZid));
		if (zids != null && zids.length != 0) 
		{
			Map<Integer, List<String>> zidData = new HashMap<>();
			// Groups child zids by child org type in reply order, e.g. children (5,A), (5,B),
			// (7,C) give {5=[A,B], 7=[C]}; no children yields null.
			for (AccountsProto.Account.AppAccount.AppAccountChildZID zid : zids)
			{
				if (!(zidData.containsKey(zid.getChildOrgType()))) 
				{
					zidData.put(zid.getChildOrgType(), new ArrayList<>());
				}
				zidData.get(zid.getChildOrgType()).add(zid.getChildZid());
			}
			return zidData;
		}
		return null;
	}
	
	@Override
	public AppAccount getDefaultAppService(int orgType, String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}

	@Override
	public AppAccount getDefaultAppService(int orgType, String zuid,int environment) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}

	@Override
	public AccountMember getAppServiceMember(int ServiceOrgType, String zaaid, String zuid)throws IAMException 
	{
		
	/* Gets only Internal AccessAppService Members */
		
		AppService appService = Util.appServiceAPI.getAppServiceFromZID(ServiceOrgType, zaaid);
		// An unknown zaaid throws APSER101 instead of returning null, unlike the not-found paths
		// of the other lookups here.
		if(appService==null)
		{
			throw new IAMException(IAMException.IAMErrorCode.APSER101);
		}
		// The member is fetched under the app service's ZOID with role and info sub-resources, so
		// the converted AccountMember carries its roles; an internal member found here is returned
		// before any external lookup.
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = RestProtoUtil.GET(Accounts.getAccountMemberURI(Long.valueOf(appService.getZOID()), zaaid, ServiceOrgType, zuid).getQueryString()
				.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERINFO.table()).build());
		if(member!= null)
		{
			return ProtoToZliteUtil.toAccountMember(member);
		}
	
	/* Gets only External AccessAppService Members */
		
		if(!AppModelUtil.isClientPortalRequest(zuid)) //For ClientPortal only Internal Member Support
		{	
		
			// Falls back to external membership only outside the client portal; client portal
			// requests that miss internally get null.
			return AppModelUtil.getExternalMember(ServiceOrgType, zaaid, zuid);
		}
		return null;
	}
	
	public boolean addAppServiceEmail(int orgType, String zid, String emailID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}

	public boolean addAppServiceEmail(int orgType, String zid, String emailID, String password)
			throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}

	public String createSystemUser(int orgType, String zid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
	}

	@Override
	public String getResourceZaid(AppService appservice) throws IAMException 
	{
		// Returns the zaid held by the given app service without any request.
		return appservice.getZaid();
	}

	@Override
	public void validateUserRoleForAPIAccess(AppService appservice, String apiName) throws IAMException {
		// Checks the current user's role for apiName against the app service's type, zaid and zid;
		// the final flag is true here and false in the two update methods.
		AppModelUtil.validateCurrentUserRoleForAPIAccess(appservice.getOrgType(), appservice.getZaid(), appservice.getZid(), apiName,true);
	}


	@Override
	public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException
	{
		// The zaid is derived from zid itself; an invalid result returns null without fetching the
		// preference.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		AccountsProto.Account.AppAccount.AppAccountPreference preference = RestProtoUtil.GET(Accounts.getAppAccountPreferenceURI(zaid, zid));	
		return ProtoToZliteUtil.toAppServicePreference(preference);
	}
	
	@Override
	public boolean updateAppServicePreference(int ServiceOrgType,String zaaid,AppServicePreference preference) throws IAMException 
	{
		// Invalid zaaid or preference returns false without any request, while a failed
		// app-service or role validation throws IAMException because it sits outside the try.
		if(IAMUtil.isValidZid(zaaid) && IAMUtil.isValid(preference))	
		{
			AppService appService = AppModelUtil.validateAndGetAppServiceFromZID(ServiceOrgType, zaaid, true);
			String zaid = appService.getZaid();
			AppModelUtil.validateCurrentUserRoleForAPIAccess(ServiceOrgType, zaid, zaaid, "updateOrgPreference", false);
			AccountsProto.Account.AppAccount.AppAccountPreference.Builder preferenceBuilder = AccountsProto.Account.AppAccount.AppAccountPreference.newBuilder();
			// -1 marks an unset numeric field and only set fields are copied, so post-on-put
			// updates just those; e.g. weekStartsOn 1 with every other field -1 sends a message
			// holding weekStartsOn only.
			if(preference.getWeekStartsOn()!=-1) {
				preferenceBuilder.setWeekStartsOn(preference.getWeekStartsOn());
			}
			if(preference.getNameFormat()!=-1) {
				preferenceBuilder.setNameFormat(preference.getNameFormat());
			}
			if(IAMUtil.isValid(preference.getDateFormat())) {
				preferenceBuilder.setDateFormat(preference.getDateFormat());
			}
			if(preference.getDateSeparator()!=-1) {
				preferenceBuilder.setDateSeparator(preference.getDateSeparator());
			}
			// The boolean fields are tested through their int form, where -1 means unset, then
			// sent as booleans.
			if(preference.getUse24HourFormatAsInt()!=-1) {
				preferenceBuilder.setUse24HrTime(preference.isUse24HourFormat());
			}
			if(preference.getDaylightSavingEnabledAsInt()!=-1) {
				preferenceBuilder.setDaylightSavingEnabled(preference.isDaylightSavingEnabled());
			}
			try
			{
				// The org type travels as a URI attribute; any failure of the write is logged and
				// reported as false rather than thrown.
				Accounts.getAppAccountPreferenceURI(zaid, zaaid).addAttribute("__ORG_TYPE__",ServiceOrgType).POSTONPUT(preferenceBuilder.build());
			}
			catch (Exception e) 
			{
				String errormessage = "Exception while updatnig appaccount preference for the zaaid - "+zaaid;
				LOGGER.log(Level.WARNING,errormessage,e);
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException
	{
		// As with preferences, zaid comes from zid and an invalid one returns null without a
		// request.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		AccountsProto.Account.AppAccount.AppAccountFinancialSettings financialSettings = RestProtoUtil.GET(Accounts.getAppAccountFinancialSettingsURI(zaid, zid));	
		return ProtoToZliteUtil.toAppServiceFinancialSettings(financialSettings);
	}
	
	@Override
	public boolean updateAppServiceFinancialSettings(int ServiceOrgType,String zaaid,AppServiceFinancialSettings financialSettings) throws IAMException
	{
		// Follows updateAppServicePreference: false on invalid input, validation errors thrown,
		// only fields not -1 or holding valid strings sent, and write failures logged and returned
		// as false.
		if(IAMUtil.isValidZid(zaaid) && IAMUtil.isValid(financialSettings))	
		{
			AppService appService = AppModelUtil.validateAndGetAppServiceFromZID(ServiceOrgType, zaaid, true);
			String zaid = appService.getZaid();
			AppModelUtil.validateCurrentUserRoleForAPIAccess(ServiceOrgType, zaid, zaaid, "updateOrgFinancialSettings", false);
			AccountsProto.Account.AppAccount.AppAccountFinancialSettings.Builder settingsBuilder=AccountsProto.Account.AppAccount.AppAccountFinancialSettings.newBuilder();
			if(financialSettings.getFiscalYearStartDate()!= -1) {
				settingsBuilder.setFiscalYearStartDate(financialSettings.getFiscalYearStartDate());
			}
			if(financialSettings.getFiscalYearStartMonth()!= -1) {
				settingsBuilder.setFiscalYearStartMonth(financialSettings.getFiscalYearStartMonth());
			}
			if(financialSettings.getFiscalYearDisplayFormat()!= -1) {
				settingsBuilder.setFiscalYearDisplayFormat(financialSettings.getFiscalYearDisplayFormat());
			}
			// The tax basis is tested through the int from getTaxOnCashBasis and sent as the
			// boolean from isTaxOnCashBasis.
			if(financialSettings.getTaxOnCashBasis()!= -1) {
				settingsBuilder.setTaxBasis(financialSettings.isTaxOnCashBasis());
			}
			// Each currency string is sent only when IAMUtil.isValid accepts it, so an unset
			// string leaves the stored value alone.
			if(IAMUtil.isValid(financialSettings.getCurrencyCode()))
			{
				settingsBuilder.setCurrencyCode(financialSettings.getCurrencyCode());
			}
			if(IAMUtil.isValid(financialSettings.getCurrencySymbol()))
			{
				settingsBuilder.setCurrencySymbol(financialSettings.getCurrencySymbol());
			}
			if(IAMUtil.isValid(financialSettings.getCurrencyFormat()))
			{
				settingsBuilder.setCurrencyFormat(financialSettings.getCurrencyFormat());
			}
			try
			{
				Accounts.getAppAccountFinancialSettingsURI(zaid, zaaid).addAttribute("__ORG_TYPE__",ServiceOrgType).POSTONPUT(settingsBuilder.build());
			}
			catch (Exception e) 
			{
				String errormessage = "Exception while updatnig appaccount FinancialSettings for the zaaid - "+zaaid;
				LOGGER.log(Level.WARNING,errormessage,e);
				return false;
			}
			return true;
		}
		else
		{
			return false;
	    }
	}

}
