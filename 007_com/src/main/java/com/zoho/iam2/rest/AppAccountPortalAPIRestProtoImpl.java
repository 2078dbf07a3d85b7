/*
 * Serves app-account reads and writes for the client-portal org model, turning IAM value objects
 * into protobuf requests and protobuf replies back into IAM objects through ProtoToZliteUtil. Most
 * work goes through the util helper or straight to Accounts resource URIs via RestProtoUtil.
 * Before a call acts, it usually loads the account through Util.appAccountVOAPI and passes it to
 * validateAppAccountStatus, which throws AA103 for a missing account and AA111 when its status is
 * not 1. SAML service-provider calls are first role-checked with
 * ClientPortalUtil.validateUserByRoles and then handed to dbImpl unchanged. The two helper fields
 * are the only per-instance state this class declares, and many interface methods throw
 * UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.UserMembershipInfo;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.SAMLServiceProvider;
import com.adventnet.iam.SamlIssuerDetails;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceProviderApp;
import com.adventnet.iam.ServiceProviderAppURL;
import com.adventnet.iam.ServiceProviderAttribute;
import com.adventnet.iam.ServiceProviderLogo;
import com.adventnet.iam.ServiceProviderUser;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.AppAccountVOInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.KYCContact;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.protobuf.Message;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Binds the generic AppServiceAPIRestProtoImpl to AppAccount and AccountMember and also fulfils
 * AppAccountVOInternalAPI; the two convert methods at the end adapt generic AppService objects to
 * these types.
 */
public class AppAccountPortalAPIRestProtoImpl extends AppServiceAPIRestProtoImpl<AppAccount, AccountMember> implements AppAccountVOInternalAPI
{
	private static final Logger LOGGER = Logger.getLogger(AppAccountPortalAPIRestProtoImpl.class.getName());
	/**
	 * Performs most portal-side lookups and writes, such as account reads, member changes,
	 * addresses, emails, passwords and ZAID mappings; it is created with the instance and not
	 * reassigned anywhere in this class.
	 */
	private OrgModelPortalUtil util = new OrgModelPortalUtil();
	/**
	 * Target of the SAML service-provider methods, which reach it only after their role check has
	 * passed.
	 */
	private AppAccountVOAPIRestProtoImpl dbImpl = new AppAccountVOAPIRestProtoImpl();
	
    /**
     * Fetches the protobuf account through util and converts it with ProtoToZliteUtil; this method
     * itself runs no status check, so an account whose status is not 1 is still converted and
     * returned.
     */
    @Override
    public com.adventnet.iam.AppAccount getAppAccount(int orgType, long zaaid) throws IAMException
    {
    	return ProtoToZliteUtil.toAppAccount(util.getAppAccount(orgType, zaaid), true);
    }
    
    /**
     * Returns null both when util returns null and when the converted list is empty, so callers
     * never receive an empty list from this method.
     */
    @Override
    public List<com.adventnet.iam.AppAccount> getAllAppAccounts(int orgType, long zuid) throws IAMException
    {
    	List<AccountsProto.Account.AppAccount> appAccounts = util.getAllAppAccounts(orgType, zuid);
    	if(appAccounts == null)
    	{
    		return null;
    	}
    	List<com.adventnet.iam.AppAccount> result = new ArrayList<>();
    	for(AccountsProto.Account.AppAccount app : appAccounts)
    	{
    		result.add(ProtoToZliteUtil.toAppAccount(app, true));
    	}
    	return result.isEmpty() ? null : result;
    }
    
    /**
     * Reads through Util.appAccountVOAPI rather than util, then keeps only the accounts whose
     * isEnabled() is true.
     */
    @Override
    public List<com.adventnet.iam.AppAccount> getAppAccounts(int orgType, long zuid) throws IAMException
    {
    	List<com.adventnet.iam.AppAccount> appAccounts = Util.appAccountVOAPI.getAllAppAccounts(orgType, zuid);
    	Iterator<com.adventnet.iam.AppAccount> iterator = appAccounts.iterator();
    	while(iterator.hasNext())
    	{
    		if(!iterator.next().isEnabled())
    		{
    			iterator.remove();
    		}
    	}
    	// A list in which every account was dropped becomes null, the same convention as
    	// getAllAppAccounts.
    	return appAccounts.isEmpty() ? null : appAccounts;
    }
    
    /**
     * Role-filtered list from util; unlike getAllAppAccounts, an empty list from util comes back
     * as an empty list rather than null, while a null from util stays null.
     */
    public List<com.adventnet.iam.AppAccount> getAppAccounts(int orgType, long zuid, String zarid) throws IAMException
    {
    	List<AccountsProto.Account.AppAccount> appAccounts = util.getAppAccounts(orgType, zuid, zarid);
    	if(appAccounts == null)
    	{
    		return null;
    	}
    	List<com.adventnet.iam.AppAccount> result = new ArrayList<>(appAccounts.size());
    	for(AccountsProto.Account.AppAccount appAccount : appAccounts)
    	{
    		result.add(ProtoToZliteUtil.toAppAccount(appAccount, true));
    	}
    	return result;
    }
    
    /**
     * Behaves exactly like _getAppAccounts, including the null result when util finds nothing.
     */
    @Override
    public List<com.adventnet.iam.AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException
    {
    	return _getAppAccounts(orgType, zaaids);
    }
    
    /**
     * Returns the VOMap built by util.getZIDS as it is; no account existence or status check is
     * made for the given zuids.
     */
    public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException
    {
    	return util.getZIDS(orgType, zuids);
    }

    /**
     * The account is loaded and status-checked first, so a missing account fails with AA103 and a
     * status other than 1 fails with AA111 before util is asked for the zuid-scoped copy.
     */
    @Override
    public com.adventnet.iam.AppAccount getAppAccount(int orgType, long zaaid, long zuid) throws IAMException
    {
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	return ProtoToZliteUtil.toAppAccount(util.getAppAccount(orgType, zaaid, zuid), true);
    }
    
    /**
     * Organisation-wide list from util; a null from util stays null and an empty list stays empty,
     * each proto converted one to one.
     */
    @Override
    public List<com.adventnet.iam.AppAccount> getAppAccountsForZAID(int orgType, long zaid) throws IAMException
    {
    	List<AccountsProto.Account.AppAccount> apps = util.getAppAccountsForZAID(orgType, zaid);
    	if(apps == null)
    	{
    		return null;
    	}
    	List<com.adventnet.iam.AppAccount> result = new ArrayList<>(apps.size());
    	for(AccountsProto.Account.AppAccount app : apps)
    	{
    		result.add(ProtoToZliteUtil.toAppAccount(app, true));
    	}
    	return result;
    }

    /**
     * Once ClientPortalUtil.validateIAM2APIPortal accepts the zaaid, the emails are read through
     * the IAM instance's user API, with the zaaid used both to pick that API and as the id passed
     * to getUserEmail.
     */
    @Override
    public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException
    {
    	ClientPortalUtil.validateIAM2APIPortal(orgType, String.valueOf(zaaid));
    	return IAMProxy._getIAMInstance().getUserAPI(String.valueOf(zaaid)).getUserEmail(zaaid);
    }

    /**
     * Status-checked like the zuid-scoped getAppAccount; the member proto from util is converted
     * with toAccountMember.
     */
    @Override
    public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException
    {
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	return ProtoToZliteUtil.toAccountMember(util.getMember(orgType, zaaid, zuid));
    }

    /**
     * Passes -1 as the status to the three-argument getMemberCount of Util.appAccountVOAPI.
     */
    public long getMemberCount(int orgType, long zaaid) throws IAMException
    {
    	return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
    }

    /**
     * The account must exist and have status 1 before util counts its members with the given
     * status.
     */
    @Override
    public long getMemberCount(int orgType, long zaaid, int status) throws IAMException
    {
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	return util.getMemberCount(orgType, zaaid, status);
    }

    /**
     * Role- and type-filtered member counts, and invited-user counts, are not available here and
     * always throw UnsupportedOperationException.
     */
    @Override
    public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException
    {
    	throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

	@Override
	public long getInvitedUserCount(int orgType, String zoid, int status) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
    
	/**
	 * True whenever any member record exists for zuid; the member's active flag and the account
	 * status are not consulted, unlike validateRunAsAppAccount.
	 */
	@Override
	public boolean isMember(int orgType, long zaaid, long zuid) throws IAMException
    {
		return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
	}
    
	/**
	 * Logo existence is decided by util, while favicon existence below is checked against file
	 * storage directly.
	 */
	@Override
	public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException
	{
		return util.isAppAccountLogoExist(orgType, zaaid);
	}

	@Override
	public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException
	{
		try
		{
			// A missing account answers false without touching storage.
			com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			if(appAccount == null)
			{
				return false;
			}
			// The stored file name is built from the FAVICON size, the APPACCOUNT type and the
			// zaaid, the same name deleteAppAccountFavicon deletes.
			return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
		}
		catch (Exception e)
		{
			// Any failure, storage errors included, is logged as a warning and reported as false,
			// so a caller cannot tell a missing favicon from a failed check.
			LOGGER.log(Level.WARNING, "AppAccount FavIcon check failed", e);
		}
		return false;
	}
	
	/**
	 * Logo metadata is returned exactly as util builds it, with no account check here.
	 */
	@Override
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException
	{
		return util.getAppAccountLogoInfo(orgType, zaaid);
	}

	@Override
	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException
	{
		// The status check must come first because the policy URI needs the account's ZOID, read
		// from the loaded account.
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// GETS returns every policy of the account as an array, or null when there are none, which
		// this method passes on as null.
		AccountsProto.Account.AppAccount.AppAccountPolicy[] pols = RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(appAcc.getZOID(), zaaid));
		if(pols == null)
		{
			return null;
		}
		// Each policy becomes one key/value entry sized to the array; if two policies share a key,
		// the later one wins, so [(lang, en), (lang, fr)] gives {lang=fr}.
		Map<String, Object> map = new HashMap<String, Object>(pols.length);
		for(AccountsProto.Account.AppAccount.AppAccountPolicy policy : pols)
		{
			map.put(policy.getPolicyKey(), policy.getPolicyValue());
		}
		return new VO(map);
	}
	
	/**
	 * Same status check as the other readers, then util supplies the address of the requested
	 * type.
	 */
	@Override
	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		return util.getAddress(orgType, zaaid, addressType);
	}

	@Override
	public Invitation getAppAccountInvitation(int orgType, long zaaid, String emailId) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// The same criteria filter both the invitation query and its INVITATIONDETAILS
		// sub-resource, so only detail rows for this zaaid and the service name derived from
		// orgType come back.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
		AccountsProto.Account.Invitation inv = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailId).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		// The Invitation is built from the invitation record together with its first detail row,
		// index 0.
		return ProtoToZliteUtil.toInvitation(String.valueOf(appAcc.getZOID()), inv, inv.getInvitationDetails(0));
	}
	
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// Uses the same zaaid and service-name criteria as getAppAccountInvitation, but asks for
		// every invitation of the organisation instead of one email.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
		AccountsProto.Account.Invitation[] inv = RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		
		// A null reply means no invitations and is passed on as null.
		if(inv == null)
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
		// Computed once outside the loop because every invitation here belongs to the same
		// organisation.
		String zaid = String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in : inv)
		{
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
		}
		return invs;
	}

	/**
	 * Unlike isMember, the member must also be active; the account's own status is not checked
	 * here.
	 */
	@Override
	public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException 
	{
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid, zuid);
		return member != null && member.isActive();
	}
	
    /**
     * Member- and role-scoped list for one organisation from util, null when util finds nothing,
     * otherwise converted one to one.
     */
    public List<com.adventnet.iam.AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException, ResourceException
    {
    	List<AccountsProto.Account.AppAccount> apps = util.getAppAccounts(orgType, zaid, zuid, zarid);
    	if(apps == null)
    	{
    		return null;
    	}
    	List<com.adventnet.iam.AppAccount> result = new ArrayList<>(apps.size());
    	for(AccountsProto.Account.AppAccount app : apps)
    	{
    		result.add(ProtoToZliteUtil.toAppAccount(app, true));
    	}
    	return result;
    }

	/**
	 * Defaults to the production environment and resolves through Util.appAccountVOAPI.
	 */
	public com.adventnet.iam.AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException
	{
		return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}

	@Override
	public com.adventnet.iam.AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException
	{
		// util reports "no default stored" as -1; any other value is loaded through
		// Util.appAccountVOAPI.
		Long zaaid = util.getDefaultAppAccount(orgType, zuid, environment);
		if(zaaid != -1)
		{
			com.adventnet.iam.AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			// The account is returned only when its status is 1 and the member record for zuid is
			// active; otherwise the result is null. For example a stored default whose account
			// status is 2 yields null even though a default exists.
			if(ap.getAccountStatus() == 1)
			{
				AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
				if(mem.isActive())
				{
					return ap;
				}
			}
		}
		return null;
	}

	/**
	 * Passes a null role id so the member list is not narrowed by role.
	 */
	public List<AccountMember> getMembers(int orgType, long zaaid, int start, int limit) throws IAMException
	{
		return Util.appAccountVOAPI.getMembers(orgType, zaaid, null, start, limit);
	}

    @Override
    public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
    {
    	// A null from util stays null; otherwise each member proto becomes one AccountMember in
    	// the same order.
    	List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember> membersProto = util.getMembers(orgType, zaaid, zarid, start, limit);
    	if(membersProto == null)
    	{
    		return null;
    	}
    	List<AccountMember> members = new ArrayList<>(membersProto.size());
    	for(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember memberProto : membersProto)
    	{
    		members.add(ProtoToZliteUtil.toAccountMember(memberProto));
    	}
    	return members;
    }
    
	/**
	 * Status-filtered member listing is not available here and always throws
	 * UnsupportedOperationException.
	 */
	@Override
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public long addAppAccount(int orgType, com.adventnet.iam.AppAccount appAccount) throws IAMException
	{
		// Same as the three-argument form with no initial members.
		return addAppAccount(orgType, appAccount, null);
    }
    
	@Override
	public long addAppAccount(int orgType, com.adventnet.iam.AppAccount appAccount, List<AccountMember> members) throws IAMException
    {
    	// Roles are validated during conversion, so one invalid role aborts with AA105 before util
    	// creates anything; a null or empty member list becomes null.
    	List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember> memberList = convertToMemberProto(orgType,members);
		return util.addAppAccount(orgType, appAccount, memberList);
    }
    
    @Override
    public boolean changeAppAccountStatus(int orgType, long zaaid, int status) throws IAMException
    {
    	// Only existence is checked, so the status can be changed whatever the current status is.
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	if(appAcc == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
    	return util.changeAppAccountStatus(orgType, zaaid, status);
    }

    @Override
    public boolean closeAppAccount(int orgType, long zaaid) throws IAMException
    {
    	// Requires the account to exist, switches its status to 2 through changeAppAccountStatus,
    	// and only if that reports success asks util to close it.
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	if(appAcc == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
    	boolean disabled = changeAppAccountStatus(orgType, zaaid, 2);
    	if(disabled)
    	{
    		util.closeAppAccount(orgType, zaaid);
    	}
    	// The result reflects the status change alone; util.closeAppAccount's outcome is not
    	// returned.
    	return disabled;
    }
    
    @Override
    public boolean addMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException
    {
    	// A zuid of -1 answers false with no check and no error.
    	if(zuid == -1 )
    	{
    		return false;
    	}
    	// The role is validated before the account is loaded, so an invalid role throws AA105 even
    	// for a missing account.
    	if(!ServiceOrgUtil.isValidRole(orgType, zarid, true))
    	{
    		throw new IAMException(IAMException.IAMErrorCode.AA105);
    	}
    	List<String> zarids = new ArrayList<>();
    	zarids.add(zarid);
    	// The single role is wrapped in a one-element list and handed to the AccountMember
    	// overload.
    	return addMember(orgType, zaaid, new AccountMember(String.valueOf(zuid), zarids));
    }
    
    @Override
    public boolean addMember(int orgType, long zaaid, AccountMember member) throws IAMException
    {
    	// A null member answers false before the account is loaded.
    	if(member == null)
    	{
    		return false;
    	}
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
    	memberB.setZid(String.valueOf(member.getZUID()));
    	// Roles are copied as given; this path does not call isValidRole the way
    	// convertToMemberProto does.
    	if(member.getZarids() != null)
    	{
    		for(String role : member.getZarids())
			{
				memberB.addAccountMemberRole(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));			}
    	}
    	// A user type of -1 counts as not given, so the proto field is left unset.
    	if(member.getUserType() != -1)
    	{
    		memberB.setUserType(member.getUserType());
    	}
    	return util.addMember(orgType, zaaid, memberB.build());
    }
    
    public boolean addMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException
    {
    	// A null or empty list answers false before any lookup.
    	if(members == null || members.isEmpty())
    	{
    		return false;
    	}
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	// Conversion role-checks every member, so one invalid role throws AA105 and none are
    	// added.
    	return util.addMembers(orgType, zaaid, convertToMemberProto(orgType, members));
    }
    
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException 
	{
		// Only existence is checked, not status, so members of an account whose status is not 1
		// can still be read.
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	if(appAcc == null)
    	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
    	}
		
		// This util overload takes the zaaid as a string and the member ids as an array.
		List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember> membersProto = util.getMembers(orgType, String.valueOf(zaaid), zuids);
    	if(membersProto==null)
    	{
    		return null;
    	}
    	List<AccountMember> members = new ArrayList<>(membersProto.size());
    	for(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember memberProto : membersProto)
    	{
    		members.add(ProtoToZliteUtil.toAccountMember(memberProto));
    	}
    	return members;
	}
	
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
    public  boolean updateMemberRole(int orgType, long zaaid, long zuid, String zarid) throws IAMException
    {
    	// Wraps the single zuid into a one-element array for updateMembersRole.
    	return updateMembersRole(orgType, zaaid, new Long[] {zuid}, zarid);
    }

    public boolean updateMembersRole(int orgType, long zaaid, Long[] zuids, String zarid) throws IAMException
    {
    	// The account must exist and have status 1 before util applies the role to every zuid in
    	// the array.
    	com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
		return util.updateMembersRole(orgType, zaaid, zuids, zarid);
    }
    
	/**
	 * Org-level user role changes always throw UnsupportedOperationException here.
	 */
	public boolean changeOrgUserRole(int orgType, long zaaid, long zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, List<Long>> changeOrgUserRole(int orgType, long zaaid, List<Long> zuids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateAppAccountPolicy(int orgType, long zaaid, String policyName, String policyValue) throws IAMException
	{
		com.adventnet.iam.AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAc);
		// POSTonPUT writes the policy under its own name, creating or replacing it; the method
		// answers true whenever no exception was thrown.
		RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName), AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
		return true;
	}
	
	public boolean deleteAppAccountPolicy(int orgType, long zaaid, String policyName) throws IAMException
	{
		com.adventnet.iam.AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAc);
		// The boolean from DELETE is returned as it is, after the same status check as
		// updateAppAccountPolicy.
		return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid, policyName));
	}
	
	public boolean updateAppAccountAddress(int orgType, long zaaid, int addressType, Address address) throws IAMException
	{
		com.adventnet.iam.AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// Only existence is checked before util writes the address, so accounts of any status can
		// have their address changed.
		if(appAc == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
		
		return util.updateAppAccountAddress(orgType, zaaid, addressType, address);
	}
	
	@Override
	public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emails) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// Builds the same zaaid and service-name criteria as getAppAccountInvitations and converts
		// every returned invitation with its first detail row.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
		AccountsProto.Account.Invitation[] inv = RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID()).getQueryString().setCriteria(detCrt).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt).build());
		
		if(inv == null)
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<Invitation>(inv.length);
		String zaid = String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in : inv)
		{
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in, in.getInvitationDetails(0)));
		}
		return invs;
	}

	@Override
	public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active) throws IAMException, ResourceException
	{
		// Wraps the single zuid into a one-element array for updateMembersStatus.
		return updateMembersStatus(orgType, zaaid, new Long[]{zuid}, active);
	}

	public boolean updateMembersStatus(int orgType, long zaaid, Long[] zuids, boolean active) throws IAMException, ResourceException
	{
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// Only existence is checked before util changes the active flag of every listed member.
		if(appAccount == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
		return util.updateMembersStatus(orgType, zaaid, zuids, active);
	}

	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid) throws IAMException, ResourceException
	{
		return deleteMembers(orgType, zaaid, new Long[] {zuid});
	}

	public boolean deleteMembers(int orgType, long zaaid, Long[] zuids) throws IAMException, ResourceException
	{
		// Only existence is checked before util removes every listed member.
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
    	
		return util.deleteMembers(orgType, zaaid, zuids);
	}

	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid) throws IAMException
	{
		// Member iteration always throws UnsupportedOperationException here.
		throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
	}
	
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
	}
	
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException 
	{
		// Defaults to the production environment.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	public boolean setDefaultZaaid(int orgType, long defaultZaaid, long zuid, int environment) throws IAMException 
	{
		// The environment is normalised through getValidEnvironment before anything compares it
		// with PRODUCTION.
		environment = AccountsConstants.Environment.getValidEnvironment(environment);

		// The organisation comes from the user's zuid; a missing service app id throws AA115 and a
		// missing organisation throws O101, both before any read.
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = CSUtil.getServiceAppID(orgType);
		if(appID == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		else if(zaid == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// Production requests use the UserServiceDetails record only when the configuration
		// "default.servicedetails.migrated" reads "true" (its default is "false"); there the
		// default lives in the record's defaultAppAccount field.
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals((AccountsConfiguration.getConfiguration("default.servicedetails.migrated","false"))))
		{
			// For -1 an existing details record gets an empty defaultAppAccount; when no record
			// exists, control falls through to the preference path below.
			if(defaultZaaid == -1)
			{
				AccountsProto.Account.User.UserServiceDetails used = RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(used != null)
				{
					// Success means POSTonPUT returned a URI.
					URI usedObj = RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build());		// No I18N
					return usedObj == null ? false : true;
				}
			}
			else if(zaid != null)
			{
				// A new default is stored only when zuid is a member of defaultZaaid and that
				// account passes the status check; for a non-member, control falls through to the
				// preference path.
				AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMems = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid, orgType, zuid));
				if(accMems != null)
				{
					validateAppAccountStatus(orgType, defaultZaaid);
					URI usedObj = RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(defaultZaaid)).build());
					return usedObj == null ? false : true;
				}
			}
		}
		
		// The preference key depends on the environment, so each environment keeps its own default
		// for the same user and service.
		String key = Util.getDefaultOrgKey(environment);
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
		// Clearing deletes the preference if one exists; if none exists nothing is written and the
		// method returns true.
		if(defaultZaaid == -1)
		{
			if(used != null)
			{
				return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
			}
		}
		else if(zaid != null)
		{
			// Membership is required again here; when zuid is not a member nothing is written and
			// the method still returns true.
			AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMems = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid, orgType, zuid));
			if(accMems != null)
			{
				validateAppAccountStatus(orgType, defaultZaaid);
				if(used != null)
				{
					// Setting the zaaid that is already stored, compared as text ignoring case,
					// answers false without writing.
					if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid)))
					{
						return false;
					}
					// An existing preference is overwritten in place with PUT.
					RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
				else
				{
					// With no preference yet, a missing UserServiceDetails record is created with
					// the preference inside it; an existing record gets only the preference posted
					// under it.
					AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
					if(usd == null)
					{
						com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
						usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
						RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
					}
					else
					{
						RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
					}
				}
			}
		}
		return true;
	}
    
	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser, int environment) throws IAMException
	{
			// The organisation comes from util, and the account is read with a SERVICE_TYPE
			// criteria from the converted org type, so a zaaid of another service counts as
			// missing and throws AA103.
			String zaid= util.getZaid(zaaid);
			AccountsProto.Account.AppAccount aap = RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true, true))).build());
			 if(aap == null)
			 {
				 throw new IAMException(IAMException.IAMErrorCode.AA103);
			 }
			 else if(aap.getAccountStatus() != 1)
			 {
				 // A status other than 1 throws AA111 before util writes anything.
				 throw new IAMException(IAMException.IAMErrorCode.AA111);
			 }		
			// Members are converted and role-checked before util receives them, so AA105 stops the
			// whole call.
			return util.addAppAccountForZaaid(orgType, zaaid, createdBy, convertToMemberProto(orgType, members), isExposedToUser, environment);
	}
	
	public boolean addAppAccountForZaaid(int orgType, com.adventnet.iam.AppAccount appAccount, List<AccountMember> members) throws IAMException
	{
		// This overload skips the account check and goes straight to util after role-checking the
		// members.
		return util.addAppAccountForZaaid(orgType, appAccount, convertToMemberProto(orgType, members));
	}
	
	public List<com.adventnet.iam.AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException
	{
		// Null from util stays null; otherwise each proto becomes one account in the same order.
		List<AccountsProto.Account.AppAccount> apps = util.getAllAppAccountsForZaaid(orgType, zaaid);
		if (apps == null)
		{
			return null;
		}
		List<com.adventnet.iam.AppAccount> result = new ArrayList<>(apps.size());
		for (AccountsProto.Account.AppAccount app : apps)
		{
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}
	
	@Override
	public List<com.adventnet.iam.AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException 
	{
		// Batch lookup by zaaid through util; a null from util stays null, otherwise the result is
		// converted one to one.
		List<AccountsProto.Account.AppAccount> apps = util._getAppAccounts(orgType, zaaids);
		if (apps == null)
		{
			return null;
		}
		List<com.adventnet.iam.AppAccount> result = new ArrayList<>(apps.size());
		for (AccountsProto.Account.AppAccount app : apps)
		{
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}
	
	public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long[] zids) throws IAMException 
	{
		// The organisation comes from the current client-portal context, not from zaaid, so this
		// call depends on that context being set.
		String zaid = Util.getCurrentClientPortalZAID();
		// Filters members with ZID IN the given ids and includes their role rows as a
		// sub-resource; getAllMessages reads every page of the result.
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, zaaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, Criteria.Comparator.IN, (Object[])zids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = RestProtoUtil.getAllMessages(accMemUri);
		
		// No matches give null rather than an empty list.
		if((accMembers != null) && (accMembers.length>0))
		{
			List<AccountMember> appMems = new ArrayList<>();
			for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : accMembers)
			{
				appMems.add(ProtoToZliteUtil.toAccountMember(mem));
			}
			return appMems;
		}
		
		return null;
	}
	
	/**
	 * Name, description, exposure flag and environment are all passed to util as they are, with no
	 * account check here.
	 */
	public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException
	{
		return util.updateAppAccountInfo(orgType, zaaid, displayName, description, isExposed, environment);
	}

	public boolean updateAppAccountServiceInfo(int orgType, String zaaid, AppService appService) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Ownership transfer is left entirely to util, with no account check here.
	 */
	public boolean updateAppAccountOwner(int orgType, long zaaid, long zuid) throws IAMException
	{
		return util.updateAppAccountOwner(orgType, zaaid, zuid);
	}
	
	public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType, long parentZaaid) throws IAMException
	{
		// A parent id of -1 throws AA109 before any lookup.
		if(parentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		// The organisation that owns zaaid must be a client account; otherwise O101.
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		// The service record gets the parent id and parent org type, sent with
		// "aa.sync.parentappaccount" set to true; the method answers true whenever the PUT does
		// not throw.
		RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build()); // No I18N
		return true;
	}
	
	public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException
	{
		// Same checks as associateParentAppAccount, but only the directory id is written, with the
		// same sync attribute.
		if(directoryZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA109);
		}
		
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!ClientPortalUtil.isClientAccount(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"),
				AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build());
		return true;
	}
	
	public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException
	{
		// The organisation resolved from zaaid must be a client account (O101), then the account
		// must exist (AA103).
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(String.valueOf(zaaid));
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		long existingParentZaaid = (appAccount.getParentZaaid() != -1) ? appAccount.getParentZaaid() : -1;
		
		// An account with no recorded parent throws AA110 instead of writing.
		if(existingParentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}
		
		// The link is cleared by writing "-1" as the parent id and -1 as the parent org type, with
		// both the sync and the "aa.disassociate.parentappaccount" attributes set.
		RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(appAccount.getZOID(), zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true").addAttribute("aa.disassociate.parentappaccount", "true"), AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid("-1").setParentOrgType(-1).setParentOrgType(-1).build());  // No I18N
		
		return true;
	}
	
	public boolean disassociateDirectoryAppAccount(int orgType, long zaaid) throws IAMException
	{
		AccountsProto.Account account = ClientPortalUtil.validateAndGetClientAccount(String.valueOf(zaaid));
		if(account == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAccount == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		// Mirrors disassociateParentAppAccount but reads the directory id; AA110 when none is
		// recorded.
		long existingParentZaaid = (appAccount.getDirectoryZaaid() != -1) ? appAccount.getDirectoryZaaid() : -1;
		
		if(existingParentZaaid == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA110);
		}
		
		// Both attributes are set on the URI before the PUT that writes "-1" as the directory id.
		Accounts.AppAccountServiceURI aaURI = Accounts.getAppAccountServiceURI(appAccount.getZOID(), zaaid, orgType);
		aaURI.addAttribute("aa.sync.parentappaccount", "true");     // No I18N
		aaURI.addAttribute("aa.disassociate.parentappaccount", "true");  // No I18N
		RestProtoUtil.PUT(aaURI, AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid("-1").build());  // No I18N
		
		return true;
	}
	
	public boolean addAppAccountEmail(int orgType, long zaaid, String email) throws IAMException
	{
		// Adds the email without a password.
		return addAppAccountEmail(orgType, zaaid, email, null);
	}

	public boolean addAppAccountEmail(int orgType, long zaaid, String email, String password) throws IAMException
	{
		try
		{
		  return  util.addAppAccountEmail(orgType, zaaid, email, password);
		}
		catch (ResourceException e)
		{
			// IAM errors pass through unchanged; any other ResourceException is wrapped as Z101
			// with the original as cause.
			if(e instanceof IAMException)
			{
				throw (IAMException)e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101,e);
		}
	}

	public boolean deleteAppAccountEmail(int orgType, long zaaid, String email) throws IAMException
	{
		// Email removal and password reset below are left entirely to util.
		return util.deleteAppAccountEmail(orgType, zaaid, email);
	}

	public boolean resetAppAccountPassword(int orgType, long zaaid, String password) throws IAMException
	{
		 return util.resetAppAccountPassword(orgType, zaaid, password);
	}

	public boolean deleteAppAccountLogo(int orgType, long zaaid) throws IAMException
	{
		// False when the organisation cannot be resolved from zaaid; otherwise the result of
		// DELETE on the logo URI.
		String zaid = util.getZaid(zaaid);
		if(zaid != null)
		{
		  return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
		}
		return false;
	}
	
	@Override
	public boolean deleteAppAccountFavicon(int orgType, long zaaid) throws IAMException
	{
		try
		{
			// Deletes the favicon file directly in storage; any exception is logged as a warning
			// and reported as false.
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Delete AppAccount Favicon Failed", e);
		}
		return false;
	}
	
	@Override
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException	
	{
		// Same as the next overload with useCallback set to false.
		return inviteUserToAppAccount(type, invitation,  ipAddress,  customParam, false, sendMail);
	}
	
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback, boolean sendMail) throws IAMException
	{
		// Same as the full overload with no organisation name.
		return inviteUserToAppAccount(type,  invitation,  ipAddress,  customParam,  null, useCallback,  sendMail);
	}
	
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail) throws IAMException
	{
		// A null invitation throws Z101 before anything is read.
		if(invitation == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitation");
		}
		
		long zaaid = invitation.getZAAID();
		String emailID = invitation.getEmailId();
		int idp = invitation.getIDP();
		// The organisation is resolved from the invitation's zaaid; null throws O101, then the
		// account must have status 1.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		
		if(zaid == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		
		validateAppAccountStatus(type, zaaid);
		
		// The invitee id must be a valid email or an IAM-format mobile number, else U128; a user
		// who already belongs to this organisation throws O114.
		User u =Util.USERAPI.getUser(emailID);
		boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
		if(!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo)
		{
			throw new IAMException(IAMException.IAMErrorCode.U128, "Invalid mail-id/iamFormatMobileNo " + emailID);
		}
		else if( u!= null && u.getZaid().equals(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.O114);
		}
		// An idp of -1 is replaced by the database value of the default entry in
		// AccountsConstants.IdentityProvider.
		if(idp == -1 )
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		String retzuid = null;
		
		// Every detail row carries the zaaid, role name and service name; accept and reject URLs
		// are added only when valid, and the org role only when it is not -1.
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		invDetails.setZaaid(""+zaaid).setRoleName(invitation.getRoleName()).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true, true));
		
		if(Util.isValid(invitation.getAcceptUrl()))
		{
			invDetails.setAcceptUrl(invitation.getAcceptUrl());
		}
		if(Util.isValid(invitation.getRejectUrl()))
		{
			invDetails.setRejectUrl(invitation.getRejectUrl());
		}
		if (invitation.getOrgRole() != -1)
		{
			invDetails.setOrgRole(invitation.getOrgRole());
		}
		
		// The args JSON starts from the caller's argsData when present and gains
		// invitation_language, a callback flag only when true, and ORG_NAME; it is stored only if
		// non-empty. Example: no argsData, language "fr", useCallback false, no orgName gives
		// {"invitation_language":"fr"}.
		JSONObject invitationDetailsJson = null;
		if(Util.isValid(invitation.getArgsData()))
		{
			invitationDetailsJson = new JSONObject(invitation.getArgsData());
		}
		else
		{
			invitationDetailsJson = new JSONObject();
		}
		if(IAMUtil.isValid(invitation.getInvitationLanguage()))
		{
			invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
		}
		
		if(useCallback){
			invitationDetailsJson.put("callback",useCallback);
		}
		
		if(IAMUtil.isValid(orgName))
		{
			invitationDetailsJson.put("ORG_NAME", orgName);
		}
		if(invitationDetailsJson.length() != 0)
		{
			invDetails.setArgsData(invitationDetailsJson.toString());
		}
		
		JSONObject job = null;
		// An existing invitation for this email in the organisation decides between adding a
		// detail row to it and creating a new invitation.
		Invitation inv = RestProtoUtil.GET(Accounts.getInvitationURI(zaid, emailID));
	
		
		if(customParam != null)
		{
			try
			{
			// Custom params are copied key by key; an exception is logged and leaves job holding
			// whatever keys were copied before it.
			Set<String> keys = customParam.keySet();
			job = new JSONObject();
			for(String key : keys)
			{
			
				job.put(key, customParam.get(key));
			}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Invalid param map", e);
			}
		}
		if(inv != null)
		{
			// Any detail row already held for this zaaid is deleted first so the email keeps one
			// row per account; errors in this step are logged at SEVERE and do not stop the
			// invite.
			Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)).build();
			try {
				if(invDetUri != null && invDetUri.GET() != null)
				{
					invDetUri.DELETE();
				}
			} catch (ResourceException e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry", e);
			}
			// The new detail row is posted, and its resource instance id is kept both as the
			// success marker and to read the stored row back.
			com.zoho.resource.URI invu=RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid, emailID),invDetails.build());
			retzuid = invu.getResourceInstance();
			
			AccountsProto.Account.Invitation.InvitationDetails getDet = RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid, emailID, retzuid));
			// The invitation is then PUT with status 0, IP and idp, carrying the stored row as
			// INVITATION_DETAILS, plus send.mail and CUSTOM_PARAM when asked for and
			// reinvite.restrict set to false.
			AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
			
			URI invUri = Accounts.getInvitationURI(zaid, emailID).addAttribute("INVITATION_DETAILS",getDet);
			if(sendMail)
			{
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job != null && job.length() >0)
			{
				  invUri = invUri.addAttribute("CUSTOM_PARAM", job);
			}  
			invUri.addAttribute("reinvite.restrict", "false"); // No i18n
			RestProtoUtil.PUT(invUri, invbuilder.build());
		}
		else
		{
			// A new invitation carries the email, IP, idp, optional names and the single detail
			// row, and is POSTed to the organisation's invitation collection.
			AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setEmailId(emailID).setIpAddress(ipAddress).setIdp(idp);
			if(Util.isValid(invitation.getFirstName()))
			{
				invbuilder.setFirstName(invitation.getFirstName());
			}
			if(Util.isValid(invitation.getLastName()))
			{
				invbuilder.setLastName(invitation.getLastName());
			}
			invbuilder.addInvitationDetails(invDetails);
			URI invUri = Accounts.getInvitationURI(zaid);
			if(sendMail)
			{	
				invUri = invUri.addAttribute("send.mail", "true");
			}
			if(job != null && job.length() >0)
			{
				  invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			}	 
			com.zoho.resource.URI invu = RestProtoUtil.POST(invUri,invbuilder.build());
			retzuid = invu.getResourceInstance();
		}
		
		// True when the POST returned a resource instance; in the existing-invitation branch that
		// is the detail POST, and the PUT's reply is not inspected.
		if(retzuid != null)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		// Invitations that use the app-account logo, and invitations of external users, always
		// throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, List<String>> inviteExternalUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	
	@Override
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException
	{
		// Same as the next overload with useCallback set to false.
		inviteUserToAppAccount(type,  invitations, ipAddress,  customParams, false, sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean useCallback, boolean sendMail) throws IAMException
	{
		// Same as the full batch overload with no organisation name.
		inviteUserToAppAccount(type, invitations,  ipAddress,  customParams,  null, useCallback,  sendMail);
	}
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail) throws IAMException
	{
		// A null list returns quietly without sending anything.
		if(invitations == null)
		{
			return;
		}
		// More than 100 invitations throw U122 before any is sent, so a batch of 101 sends none.
		if(invitations.size() > 100)
		{
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		
		VOMap<Object> customParam = null;
		List<String> addedEmailIDS = new ArrayList<String>(); 
		
		for(Invitation inv : invitations)
		{
			// Repeated emails are invited once: for [a, b, a] only a and b are invited and the
			// third entry is skipped.
			if(addedEmailIDS.contains(inv.getEmailId()))
			{
				continue;
			}
			// Reset on every pass so an email without its own entry never reuses the previous
			// email's params.
			customParam = null;
			if(customParams != null)
			{
				customParam = customParams.get(inv.getEmailId());
			}
			// Each invitation is sent on its own; an exception stops the loop and leaves the
			// earlier invitations sent.
			inviteUserToAppAccount(type, inv, ipAddress, customParam, orgName, useCallback, sendMail);
			addedEmailIDS.add(inv.getEmailId());
		}
	}
	
	/**
	 * The logo-using batch invite always throws UnsupportedOperationException here.
	 */
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Turns IAM members into protobuf members for the add paths, validating every role against
	 * orgType; null or empty input gives null.
	 */
	private List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember> convertToMemberProto(int orgType, List<AccountMember> members) throws IAMException
    {
		if(members == null || members.isEmpty())
		{
			return null;
		}
		List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = new ArrayList<>(members.size());
		for(AccountMember member : members)
		{
    		com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
    		memberB.setZid(String.valueOf(member.getZUID()));
    		if(member.getZarids() != null)
    		{
    			for(String role : member.getZarids())
    			{
    				// The first invalid role throws AA105, discarding the whole list, so no member
    				// is sent when any role is bad.
    				if(!ServiceOrgUtil.isValidRole(orgType, role, true))
        			{
        				throw new IAMException(IAMException.IAMErrorCode.AA105);
        			}
    				memberB.addAccountMemberRole(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
    			}
    		}
    		// A user type of -1 counts as not given and leaves the proto field unset.
    		if(member.getUserType() != -1)
    		{
    			memberB.setUserType(member.getUserType());
    		}
    		newMembersList.add(memberB.build());
		}
		return newMembersList;
    }
	
	/**
	 * Shared guard for most reads and writes: null throws AA103, and any account status other than
	 * 1 throws AA111.
	 */
	public void validateAppAccountStatus(com.adventnet.iam.AppAccount appAcc) throws IAMException
	{
		if(appAcc == null)
     	{
    		throw new IAMException(IAMException.IAMErrorCode.AA103);
     	}
    	else if(appAcc.getAccountStatus() != 1)
        {
        	throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
	}
	
	/**
	 * Loads the account through Util.appAccountVOAPI and applies the same guard.
	 */
	public void validateAppAccountStatus(int type, long zaaid) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		validateAppAccountStatus(appAcc);
    }

	@Override
	public com.adventnet.iam.AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException
	{
		// An org type with no portal mapping, signalled by -1, throws AA115.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if(porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, screenName);
        // The URI is built by OrgModelPortalUtil from the converted type, -1, the original org
        // type and the screen-name criteria; a missing account yields null.
        Accounts.AppAccountURI appUri = OrgModelPortalUtil.getAppAccountURI(String.valueOf(zoid), porgType, -1, orgType,screenNameCriteria);
        AccountsProto.Account.AppAccount app = RestProtoUtil.GET(appUri);
        
        if(app != null)
        {
        	return ProtoToZliteUtil.toAppAccount(app, true);
        }
		return null;
	}

	public boolean syncUserToAccountMember(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException
	{
		// Both the target zaaid and the source zid must belong to client accounts, else O101; the
		// target must also pass the status check.
		if(ClientPortalUtil.isClientAccount(String.valueOf(zaaid)) && ClientPortalUtil.isClientAccount(String.valueOf(zid)))
    	{
			com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			validateAppAccountStatus(appAcc);
			// A zidType of 34 is rejected with CP118.
			if(zidType == 34)
			{
				throw new IAMException(IAMException.IAMErrorCode.CP118);
			}
			long zaid = appAcc.getZOID();
			
			URI uri = null;
			Message message = null;
			URI usersUri = null;
			// Only a zidType that maps to a portal org type has a source to sync from; for any
			// other type nothing is written or copied and the method returns true.
			if(ServiceOrgUtil.getconvertedOrgType(zidType, true, true) != -1)
    		{
				long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
				// The source must belong to the same organisation as the target; otherwise AA111.
				if(zaid != zaidZid)
				{
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
				
				// The source's AUTO_PROVISION_APPACCOUNT_ID configuration holds its sync targets;
				// CSUtil merges this zaaid into the current value, which is null when there is
				// none yet.
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
	            String oldValue = conf != null ? conf.getConfigValue() : null;
				String polVal = CSUtil.getAddedSyncConfigurationForClientPortal(oldValue, String.valueOf(zaaid), orgType, true);
				uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(polVal).build();
				// A missing source service is logged and answers false before the configuration is
				// written.
				AccountsProto.Account.AppAccount.AppAccountService dAppAcc = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, zidType));
				if(dAppAcc == null)
				{
					LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
					return false;
				}
				// Source members with their roles, addressed by the source service's sub service
				// type.
				usersUri = Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
    		}
			
			if(uri != null && message != null)
			{
				// The merged configuration is written only after the source service has been
				// found.
				RestProtoUtil.POSTonPUT(uri, message);
			}
			// The initial copy runs only when the target service exists: the first page comes from
			// GETS, later pages from hasNext and next, and each page goes to syncUserAsMembers.
			if(syncUsersInitailly)
			{
				AccountsProto.Account.AppAccount.AppAccountService aps = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType));
				if(aps != null && usersUri != null)
				{
					
					Message[] users = RestProtoUtil.GETS(usersUri);
					
					syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
					while(usersUri.hasNext())
					{
						try
						{
							users = usersUri.next();
							syncUserAsMembers(users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType);
						}
						catch (ResourceException e)
						{
							LOGGER.log(Level.WARNING,"Exception while syncing users", e);
							// A paging error becomes an IAMException with the same code and
							// description; pages copied before it stay copied.
							throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
						}
					}
				}
			}
			return true;
    	}
    	else
    	{
    		throw new IAMException(IAMException.IAMErrorCode.O101);
    	}
	}

	/**
	 * Copies one page of source members into the target account, re-reading the target service on
	 * every page and answering false when it is gone.
	 */
	private static boolean syncUserAsMembers(Message[] users, String zaid, String zaaid, int orgType, String zidAppAccountServiceName, int zidType) throws IAMException
	{
		try
		{
			AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).GET();
			if(aps == null)
			{
				return false;
			}
			if(ServiceOrgUtil.getconvertedOrgType(zidType, true, true) != -1)
    		{
				// Copying happens only for a zidType that maps to a portal org type; other types
				// answer true without copying.
				CSUtil.addAccountMemberToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) users);
    		}
			return true;
		}
		catch (ResourceException e)
		{
			// ResourceException becomes IAMException with the same error code and message.
			throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
		}
	}
	
	public boolean removeAccountMemberSync(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName) throws IAMException
	{
		// Same client-account and status checks as syncUserToAccountMember, including CP118 for
		// zidType 34.
		if(ClientPortalUtil.isClientAccount(String.valueOf(zaaid)) && ClientPortalUtil.isClientAccount(String.valueOf(zid)))
    	{
			com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			validateAppAccountStatus(appAcc);
			if(zidType == 34)
			{
				throw new IAMException(IAMException.IAMErrorCode.CP118);
			}
			
			URI uri = null;
			String newpolVal = null;
			Message message = null;
			long zaid = appAcc.getZOID();
			if(ServiceOrgUtil.getconvertedOrgType(zidType, true, true) != -1)
			{
				// The source account must exist (AA103) and sit in the target's organisation
				// (AA111).
				AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType, zid);
				if(syncAcc == null)
				{
		    		throw new IAMException(IAMException.IAMErrorCode.AA103);
		    	}
				if(zaid != syncAcc.getZOID())
				{
					throw new IAMException(IAMException.IAMErrorCode.AA111);
				}
				AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
				if(conf != null)
				{
					// CSUtil removes this zaaid from the source's configuration value; the new
					// value decides below whether the configuration is rewritten or deleted.
					newpolVal = CSUtil.getRemovedSyncConfigurationForClientPortal(conf.getConfigValue(), String.valueOf(zaaid), orgType, true);
					uri = Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
					message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build();
				}
			}

			if(uri != null && newpolVal != null)
			{
				// An empty remainder deletes the configuration instead of storing an empty value.
				if(!(newpolVal.isEmpty()))
				{
					RestProtoUtil.POSTonPUT(uri, message);
				}
				else
				{
					RestProtoUtil.DELETE(uri);
				}
				return true;
			}
			else
			{
				// AA114 when nothing was prepared: an unmapped zidType, no configuration on the
				// source, or a null result from CSUtil.
				throw new IAMException(IAMException.IAMErrorCode.AA114);
			}
    	}
    	else
    	{
    		throw new IAMException(IAMException.IAMErrorCode.O101);
    	}
	}

	public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException
	{
		// Only the target needs to be a client account here; every source in the organisation is
		// searched.
		if(ClientPortalUtil.isClientAccount(String.valueOf(zaaid)))
		{
			com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			validateAppAccountStatus(appAcc);
			boolean isAppAccSyncRemoved = false;
			long zaid = appAcc.getZOID();
			// Reads every AUTO_PROVISION_APPACCOUNT_ID configuration in the organisation, with the
			// same literal passed in both id positions; results can belong to different sources,
			// so each one's parent supplies the zaaid and service type for the write-back.
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = RestProtoUtil.GETS(Accounts.getAppAccountConfigurationURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@", AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			if(appConfs != null)
			{
				for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs)
				{
					// A null from CSUtil leaves that configuration untouched; an empty value
					// deletes it and any other value rewrites it.
					String newpolVal = CSUtil.getRemovedSyncConfigurationForClientPortal(appConf.getConfigValue(), String.valueOf(zaaid), orgType, false);
					
					if(newpolVal != null)
					{
						isAppAccSyncRemoved = true;
						
						if(!newpolVal.isEmpty())
						{
							RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()), AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build());
						}
						else
						{
							RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), appConf.getParent().getZaaid(), appConf.getParent().getSubServiceType(), AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
						}
					}
				}
			}
			
			// AA114 when no configuration referred to this zaaid; configurations already written
			// before a failure stay written.
			if(!isAppAccSyncRemoved)
			{
				throw new IAMException(IAMException.IAMErrorCode.AA114);
			}
		}
		else
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
	}

	@Override
	public boolean deleteInvitation(int orgType, long zaaid, String emailID) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
		// Only detail rows for this zaaid and the service name of orgType are deleted.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid).and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
		boolean deleteStatus=RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID).getQueryString().setCriteria(detCrt).build());
		if(deleteStatus)
		{
			// The invitation itself is removed only when no detail rows remain and it has no
			// fromUrl.
			AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
			if(invLis!=null && (invLis.getInvitationDetailsCount()==0) && (invLis.hasFromUrl()==false))
			{
				RestProtoUtil.DELETE(Accounts.getInvitationURI(appAcc.getZOID(), emailID));
			}
		}
		// The result is the detail-row delete, whatever happens to the invitation record.
		return deleteStatus;
	}

	public boolean updateAppAccountInvitationStatus(int orgType, long zaaid, String emailID, boolean status) throws IAMException
	{
		// Invitation status changes always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException
	{
		// Same as the full overload with mail sending on.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true);
	}

	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// The existing invitation is read through Util.appAccountVOAPI; none throws A102.
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
		if(inv == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		// An idp of -1 is replaced by the default identity-provider value, and the invitation
		// status is reset to 0.
		if(idp == -1)
		{
			idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
		}
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder().setIpAddress(ipAddress).setIdp(idp).setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		boolean isDetailUpdated = false;
		
		// The detail row carries only changed fields: the role when it differs ignoring case, and
		// accept or reject URLs when given and different; names are set whenever non-null.
		if(!inv.getRoleName().equalsIgnoreCase(roleName))
		{	
			isDetailUpdated = true;
			invDetails.setRoleName(roleName);
		}
		if(firstName != null)
		{
			invbuilder.setFirstName(firstName);
		}
		if(lastName != null)
		{
			invbuilder.setLastName(lastName);
		}
		
		if(Util.isValid(acceptURL) && !inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
		{
			isDetailUpdated = true;
			invDetails.setAcceptUrl(acceptURL);
		}
		if(Util.isValid(rejectURL) && !inv.getRejectUrl().equalsIgnoreCase(rejectURL))
		{	
			isDetailUpdated = true;
			invDetails.setRejectUrl(rejectURL);
		}
		
		// The detail PUT, with allow.restrict set to true, is sent even when no field changed; the
		// stored row is then read back and attached to the invitation PUT.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()).addAttribute("allow.restrict","true"), invDetails.build());
		AccountsProto.Account.Invitation.InvitationDetails invDet = RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID, inv.getAppaccountInvitationId()));
		URI invu=RestProtoUtil.PUT(Accounts.getInvitationURI(appAcc.getZOID(), emailID).addAttribute("send.mail", sendMail ? "true" : "false").addAttribute("INVITATION_DETAILS",invDet),invbuilder.build());
		String retzuid = invu.getResourceInstance();
			
		// True when the invitation PUT returned a resource instance.
		if(retzuid != null)
		{
			return true;
		}
		return false;
	}

	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		// The extended re-invite with args data and custom params always throws
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException
	{
		// A missing account answers false; status is not checked, and success means the PUT
		// returned a URI.
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		if(appAcc == null)
		{
			return false;
		}
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(appAcc.getZOID(), zaaid), AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build()) != null;
	}


	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException
	{
		// -1 when no default account is found, otherwise its ZAAID.
		com.adventnet.iam.AppAccount app = Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, environment);
		return app == null ? -1 : app.getZAAID();
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit) throws IAMException
	{
		// Types 0 and 1 read members through Util.appAccountVOAPI, type 2 throws
		// UnsupportedOperationException, and any other type yields null.
		if(type == 1 || type == 0)
		{
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, zarid, start, limit);
		}
		else if(type == 2)
		{
			throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		}
		return null;
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException
	{
		// Status-filtered and external member reads and writes always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountMember> getExternalMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteExternalMember(int orgType, long zaaid, long zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid, int userType) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException
	{
		// Delegates to _getMembers through Util.appAccountVOAPI.
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}
	
	@Override
	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException
	{
		// External account lookups for a user always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	 
	public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		// The member must already exist; otherwise AA123.
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
		if(member == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		List<com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<>();
		// Roles the member already holds are skipped; each new role is validated (AA105) before
		// any write, so a bad role changes nothing.
		for(String zarid : zarids)
		{
			if(!member.getZarids().contains(zarid))
			{
				if(!ServiceOrgUtil.isValidRole(orgType, zarid, true))
				{
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberRolesList.add(com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(), zaaid, orgType, zuid);
		if(!memberRolesList.isEmpty())
		{
			// All new roles go in one POST.
			RestProtoUtil.POST(uri, memberRolesList.toArray(new com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
		}
		// Then every role not in zarids is deleted, so the final set equals zarids; a member with
		// {r1, r2} asked for {r2, r3} gains r3 and loses r1.
		uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[]) zarids));
		RestProtoUtil.DELETE(uri);
		return true;
	}
	
	public void setAppAccountUserLicense(int type, long zaaid, String licValue) throws IAMException, ResourceException
	{
		// A missing license value throws L105 and an unresolved organisation AA103; after the
		// status check the NO_OF_USERS license attribute is created or replaced.
		if(!IAMUtil.isValid(licValue))
		{
			throw new IAMException(IAMException.IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue())
				.POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}
	
	@Override
	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException
	{
		// Reads the same NO_OF_USERS attribute after the same checks; null when none is stored.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense lic = Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue())
				.GET();
		if(IAMUtil.isValid(lic))
		{
			return lic.getLicenseAttributeValue();
		}
		return null;
	}

	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException 
	{
		// Domain lookups and changes always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<ServiceOrgDomain> getDomains(int orgType, long zaaid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public com.adventnet.iam.AppAccount getAppAccount(int orgType, String domain) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean isDomainExists(int orgType, String domain) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public VOMap<com.adventnet.iam.AppAccount> getAppAccounts(int orgType, String[] domains) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addDomain(int orgType, long zaaid, ServiceOrgDomain domain) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateDomain(int orgType, long zaaid, String oldDomain, String newDomain) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateDomainInfo(int orgType, long zaaid, String domain, boolean primary) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteDomain(int orgType, long zaaid, String domain) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String addResellerOrg(int orgType, String clientEmail, String clientfirstName, String clientlastName, String orgName, String screenName, String description, String resellerRole, String clientRole, String orgDomain, int idp) throws IAMException
	{
		// Reseller org creation and account join requests always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid, String zuid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName, JSONObject argsDataJSON) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean acceptAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean rejectAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException
	{
		// Password checks and app-specific password creation and deletion are left entirely to
		// util.
		return util.verifyAppPassword(orgType, zaaid, password);
	}
	
	public String generateAppSpecificPassword(int orgType, long zaaid, String keyLabel, String ipAddress) throws IAMException
	{
		return util.generateAppSpecificPassword(orgType, zaaid, keyLabel, ipAddress);
	}

	public boolean deleteAppSpecificPassword(int orgType, long zaaid, String keyLabel) throws IAMException
	{
		return util.deleteAppSpecificPassword(orgType, zaaid, keyLabel);
	}
	
	public int inviteUserToDirectory(int type, int serviceType, String serviceZID, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException
	{
		// Directory invites, directory users and managed-device tokens always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, String> inviteUserToDirectory(int type, int serviceType, String serviceZID, List<Invitation> invitations, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public int addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, InvitedUser invitedUser) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, String> addUserToDirectory(int type, String zaaid, int serviceType, String serviceZID, List<InvitedUser> invitedUsers) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String generateManagedDeviceToken(int type, String zaaid, String mdmDeviceId, String displayName) 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateFieldsToCRMsalesAccount(int orgType, long zaaid, int moduleCode, JSONObject fields) throws IAMException
	{
		// CRM field updates always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException 
	{
		// Long.parseLong throws NumberFormatException for a non-numeric zaaid before any lookup;
		// the account must have status 1 before util stores the mapping.
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
		validateAppAccountStatus(appAcc);
	    return util.addPortalZaidMapping(orgType, zaaid, zaid);
	}

	public boolean deleteAppAccountZAID(int orgType, String zaaid, String zaid) throws IAMException 
	{
	    // The mapping is removed through util without any account check.
	    return util.deletePortalZaidMapping(orgType, zaaid, zaid);
	}

	@Override
	public List<String> getAppAccountZAIDs(int orgType, String zaaid) throws IAMException 
	{
		com.adventnet.iam.AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
		validateAppAccountStatus(appAcc);
		
		// Uses the one-argument getconvertedOrgType, unlike the three-argument form used elsewhere
		// in this class.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
		// Portal mappings with MAPPING_TYPE "ZAID" for this zaaid, read in the organisation that
		// util resolves from the zaaid.
		Accounts.PortalMappingURI uri = Accounts.getPortalMappingURI(util.getZaid(Long.parseLong(zaaid)), parentOrg).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zaaid))).build();
		AccountsProto.Account.ClientPortalOrgType.PortalMapping[] maps = RestProtoUtil.getAllMessages(uri);
		
		// Null only when getAllMessages returns null; an empty array gives an empty list.
		if(maps == null)
		{
			return null;
		}
		List<String> zaids = new ArrayList<>(maps.length);
		for(AccountsProto.Account.ClientPortalOrgType.PortalMapping map : maps)
		{
			zaids.add(map.getMappingKey());
		}
		return zaids;
	}

	@Override
	public com.adventnet.iam.AppAccount getAppAccountByZAID(int orgType, String zaid) throws IAMException 
	{
		// Reverse of getAppAccountZAIDs: util finds the zaaid mapped to the zaid, null when none,
		// else the account is loaded through Util.appAccountVOAPI.
		String zaaid = util.getPortalMappedZAAID(orgType, zaid);
		if (zaaid == null) 
		{
			return null;
		}
		return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
	}

	public Map<String, List<Long>> updateExternalMembersStatus(int orgType, long zaaid, Long[] zuids, int status) throws IAMException 
	{
		// External member status and role changes, status-filtered invitation lists and max-user
		// limits always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateExternalMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, List<Long>> updateExternalMembersRole(int orgType, long zaaid, Long[] zuids, String zarid, boolean removeExistingRoles) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateExternalMemberRole(int orgType, long zaaid, long zuid, String zarid, boolean removeExistingRoles) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateExternalMemberRoles(int orgType, long zaaid, long zuid, String[] zarids, boolean removeExistingRoles) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateMaxOrgUsers(int orgType, long zaaid, long count) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public long getMaxOrgUsers(int orgType, long zaaid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<String> getAllOIDCAppIDs(int orgType, String zaaid) throws IAMException 
	{
		// OIDC app lookups always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException
	{
		// An unmapped org type throws AA115 and an unresolved organisation AA103; a missing
		// configuration gives null.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if (porgType == -1)
		{
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = util.getZaid(zaaid);
		if (!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration configuration = (AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil
				.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		return configuration != null ? configuration.getConfigValue() : null;
	}
	
	public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException 
	{
		// An invalid key throws Z103; the whole attribute map is read on every call and the one
		// key picked from it.
		if (!IAMUtil.isValid(attributeKey))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		Map<String, String> valueMap = getAppAccountAttributes(orgType, zaaid);
		if (IAMUtil.isValidMap(valueMap) && valueMap.containsKey(attributeKey))
		{
			return valueMap.get(attributeKey);
		}
		return null;
	}

	@Override
	public Map<String, String> getAppAccountAttributes(int orgType, String zaaid) throws IAMException 
	{
		// An org type of -1 or an invalid zaaid throws Z103, and an unresolved organisation AA103.
		if (orgType == -1 || !IAMUtil.isValid(zaaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.Z103);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if (!IAMUtil.isValid(zaid))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		Map<String, String> accountAttributeMap = new HashMap<String, String>();
		Accounts.AccountAttributeURI attributeURI = Accounts.getAccountAttributeURI(zaid, zaaid);
		// Attributes are read page by page; a later duplicate key overwrites an earlier one, and a
		// paging error becomes an IAMException with the same code.
		while (attributeURI.hasNext())
		{
			try
			{
				AccountsProto.Account.AppAccount.AccountAttribute[] attributes = attributeURI.next();
				if (IAMUtil.isValidArray(attributes))
				{
					for (AccountsProto.Account.AppAccount.AccountAttribute attribute : attributes)
					{
						accountAttributeMap.put(attribute.getAttributeKey(),attribute.getAttributeValue());
					}
				}
			}
			catch (ResourceException e)
			{
				throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
			}
		}
		// No attributes give null rather than an empty map.
		return !accountAttributeMap.isEmpty() ? accountAttributeMap : null;
	}

	public boolean setAppAccountAttribute(int orgType, String zaaid, String attributeKey, String attributeValue) throws IAMException 
	{
		// Invalid input is logged and answers false instead of throwing, while a failed status
		// check still throws because it runs outside the try.
		if (!IAMUtil.isValid(new Object[] { zaaid, attributeKey, attributeValue }))
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}", new Object[] { zaaid, attributeKey, attributeValue }); // No i18n
			return false;
		}
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		AccountsProto.Account.AppAccount.AccountAttribute attr = AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(attributeKey).setAttributeValue(attributeValue).build();
		try
		{
			// POSTonPUT creates or replaces the attribute; a write failure is logged and answers
			// false.
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute", e);
		}
		return false;
	}

	public boolean deleteAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException 
	{
		// Same input, status and failure handling as setAppAccountAttribute, returning DELETE's
		// result.
		if (!IAMUtil.isValid(new Object[] { zaaid, attributeKey }))
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}", new Object[] { zaaid, attributeKey }); // No i18n
			return false;
		}
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		try
		{
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute", e);
		}
		return false;
	}

	public boolean setAppAccountConfiguration(int orgType, String zaaid, String configName, String configValue) throws IAMException 
	{
		// Order of checks: input validity (false), internal configuration name (AA127), account
		// status (AA103 or AA111), then the write.
		if (!IAMUtil.isValid(new Object[] { zaaid, configName, configValue }))
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}", new Object[] { zaaid, configName, configValue }); // No i18n
			return false;
		}
		// Names that AppModelUtil treats as internal cannot be set through this method.
		if (AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue).build();
		try {
            // POSTonPUT creates or replaces the configuration; a write failure is logged and
            // answers false.
            RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
            return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration", e);
		}
		return false;
	}

	public boolean deleteAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException 
	{
		// Same order of checks as setAppAccountConfiguration, returning DELETE's result.
		if (!IAMUtil.isValid(new Object[] { zaaid, configName }))
		{
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}",  new Object[] { zaaid, configName}); // No i18n
			return false;
		}
		if (AppModelUtil.isInternalAppServiceConfiguration(configName))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		com.adventnet.iam.AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		try
		{
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration", e);
		}
		return false;
	}

	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, String orgName) throws IAMException
	{
		// External invites with an org name and managed-device listing always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<ManagedDeviceDetails> getAllManagedDevices(long zaaid, int type) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean updateManagedDeviceStatus(long zaaid, int type, String apiToken, ManagedDeviceDetails.DeviceTokenStatus status, ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType) throws IAMException
	{
		// Forwards with isMdmToken false to the overload below, which throws
		// UnsupportedOperationException.
		return updateManagedDeviceStatus(zaaid, type, apiToken, status, restrictedType, false);
    }
	
	public boolean updateManagedDeviceStatus(long zaaid, int type, String token, ManagedDeviceDetails.DeviceTokenStatus status, ManagedDeviceDetails.ManagedDeviceRestrictedType restrictedType, boolean isMdmToken) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addUserToDevice(long zaaid, int type, String apiToken, String zid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType zidType) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean removeUserFromDevice(long zaaid, int type, String apiToken, String zid) throws IAMException
	{
		// Forwards with isMdmToken false to the overload below, which throws
		// UnsupportedOperationException.
		return removeUserFromDevice(zaaid, type, apiToken, zid, false);
	}

	public boolean removeUserFromDevice(long zaaid, int type, String token, String zid, boolean isMdmToken) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public boolean removeDevice(long zaaid, int type, String apiToken) throws IAMException
	{
		// Forwards with isMdmToken false to the overload below, which throws
		// UnsupportedOperationException.
		return removeDevice(zaaid, type, apiToken, false);
	}
	
	public boolean removeDevice(long zaaid, int type, String token, boolean isMdmToken) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean updateManagedDeviceSecurityScore(long zaaid, int type, String token, ManagedDeviceDetails.DeviceSecurityScore score, boolean isMdmToken) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

    @Override
    public Map<String, String> getRelatedZids(int orgType, String partnerZid, int relType) throws IAMException
    {
		// Relation, distributor and super-account operations always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateRelation(int orgType, String zaaid, String parentZid, int relType) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disassociateRelation(int orgType, String zaaid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean assignAsSuperAccount(int orgType, String zaaid, int accountType) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean removeSuperAccount(int orgType, String zaaid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }
    	
    @Override
    public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public String addAppAccountToDistributor(int orgType, String distZid, String orgName, String orgDisplayName,
		    String screenName, String domain, String userEmailId, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException
    {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
	{
		// Invitation templates and external invitations always throw UnsupportedOperationException
		// here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public InvitationTemplate getInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public long addOrUpdateInvitationTemplate(int orgType, String zaaid, InvitationTemplate obj) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean deleteInvitationTemplate(int orgType, String zaaid, long templateID) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteExternalInvitation(int orgType, String zaaid, String emailID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress,
			String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<AppAccount> getAppAccounts(List<UserMembershipInfo> memberships) throws IAMException
	{
		// One lookup per membership through getAppAccount; missing accounts are skipped and an
		// empty list, not null, is returned when none is found.
		List<AppAccount> result = new ArrayList<AppAccount>();
		for(UserMembershipInfo membership : memberships)
		{
			AppAccount appAccount = getAppAccount(membership.getOrgType(), membership.getZaaid());
			if(appAccount != null)
			{
				result.add(appAccount);
			}
		}
		return result;
	}

	/*
	 * User Centric API
	 */
	@Override
	public List<AppAccount> getAppAccounts(String zuid) throws IAMException
	{
		// Lists a user's accounts across every service: an invalid zuid or an unresolved
		// organisation answers null at once.
		if(!IAMUtil.isValidZid(zuid))
		{
			return null;
		}
		
		String zaid =  RestProtoUtil.getZAIDFromZUID(zuid);
		if(!IAMUtil.isValid(zaid))
		{
			return null;
		}
		
		// One criteria set, member ZID equal to zuid with a not-closed member and a not-closed
		// service, is used for both the account query and the service query below.
		Criteria accountMemCri         = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(AppModelUtil.getCriteriaForNotClosedAppAccountMember());
		Criteria subServiceCri         = AppModelUtil.getCriteriaForNotClosedAppAccountService();
		Criteria queryCriteria         = accountMemCri.and(subServiceCri);

		List<com.adventnet.iam.AppAccount>   result                 = new ArrayList<com.adventnet.iam.AppAccount>();
		
		try
		{
			Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(queryCriteria).build();
			// getAllMessages reads every page of matching accounts in the user's organisation.
			AccountsProto.Account.AppAccount[]  appaccs       = RestProtoUtil.getAllMessages(appAccountURI);
			
			if(appaccs != null)
			{
				// Services are read with the same literal in both id positions, plus configuration
				// rows named IS_CRM_PUSH_DISABLED or PAYMENT_STATUS and the service info rows.
				Accounts.AppAccountServiceURI appAccountServURI = (Accounts.AppAccountServiceURI) Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString().setCriteria(queryCriteria)
						.addSubResource(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.table(), new Criteria(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME,
								AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName()).or(Accounts.RESOURCE.APPACCOUNTCONFIGURATION.CONFIG_NAME, AccountsInternalConst.AppServiceConfiguration.PAYMENT_STATUS.getConfigName()))
						.addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICEINFO.table()).build();

				AccountsProto.Account.AppAccount.AppAccountService[] appAccServs = null;
				appAccServs = RestProtoUtil.getAllMessages(appAccountServURI);
				// Accounts are indexed by zaaid so each service can be joined to its parent
				// account.
				Map<String,AccountsProto.Account.AppAccount> appAccMap = new HashMap<String,AccountsProto.Account.AppAccount>(appaccs.length);
				for(AccountsProto.Account.AppAccount appAcc : appaccs)
				{
					appAccMap.put(appAcc.getZaaid(), appAcc);
				}

				if(appAccServs != null)
				{
					// One result per service, so an account with several matching services appears
					// once for each.
					for(AccountsProto.Account.AppAccount.AppAccountService appAccServ : appAccServs)
					{
						AccountsProto.Account.AppAccount appAcc = appAccMap.get(appAccServ.getParent().getZaaid());
						result.add(ProtoToZliteUtil.toAppAccount(appAcc,appAccServ, true));
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception is logged at INFO and the results gathered before it are kept.
			LOGGER.log(Level.INFO, "Exception while geting AppAccounts for the ZUID {0} -- ex {1}", new Object[] { zuid, e }); // No I18N
		}
		
		// An empty result becomes null.
		return result.size() > 0 ? result : null;
	}

	public List<com.adventnet.iam.AppAccount> getAppAccountsForZaaids(int orgType, String[] zaaids) throws IAMException
	{
		// Converts the string ids with IAMUtil.convertToLongArray and uses the batch lookup.
		return getAppAccounts(orgType, IAMUtil.convertToLongArray(zaaids));
	}
	
	@Override
	public boolean regenerateSAMLAppCertificate(final String zaaid, final String appid, final String algorithm) throws IAMException
	{
		// SAML certificate regeneration without an org type always throws
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean regenerateSAMLSPCertificate(int orgType, String zaaid, String appid, String algorithm) throws IAMException
	{
		// Each SAML method runs ClientPortalUtil.validateUserByRoles with a role list before
		// passing its arguments unchanged to dbImpl; certificate, list, user, attribute and write
		// operations use {1}.
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.regenerateSAMLSPCertificate(orgType, zaaid, appid, algorithm);
	}

	@Override
	public List<ServiceProviderApp> getAllServiceProviderApps(int orgType, String zaaid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.getAllServiceProviderApps(orgType, zaaid);
	}

	@Override
	public SAMLServiceProvider _getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException
	{
		// Reading a single provider or its logo accepts the role list {1, 0}.
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1, 0});
		return dbImpl._getSAMLServiceProvider(orgType, zaaid, appid);
	}

	public SAMLServiceProvider getSAMLServiceProvider(int orgType, String zaaid, String appid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1, 0});
		return dbImpl.getSAMLServiceProvider(orgType, zaaid, appid);
	}

	public List<ServiceProviderUser> getServiceProviderUsers(int orgType, String zaaid, String appid, int start, int limit) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.getServiceProviderUsers(orgType, zaaid, appid, start, limit);
	}

	@Override
	public List<ServiceProviderAttribute> getServiceProviderAttributes(int orgType, String zaaid, String appid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.getServiceProviderAttributes(orgType, zaaid, appid);
	}

	@Override
	public List<ServiceProviderApp> getServiceProvidersOfUser(int orgType, String zaaid, String zuid) throws IAMException
	{
		// Providers of a given user and IdP SAML responses accept only {0}.
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{0});
		return dbImpl.getServiceProvidersOfUser(orgType, zaaid, zuid);
	}

	@Override
	public ServiceProviderLogo getServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1, 0});
		return dbImpl.getServiceProviderLogo(orgType, zaaid, appid);
	}

	@Override
	public List<ServiceProviderApp> _getServiceProviderAppList(int orgType, String zaaid,
			List<String> spAppIds) throws IAMException {
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl._getServiceProviderAppList(orgType, zaaid, spAppIds);
	}

	public String addSAMLServiceProvider(int orgType, String zaaid, SAMLServiceProvider samlSP,
			List<ServiceProviderAppURL> spRedirectUrls, List<ServiceProviderAttribute> attributes) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.addSAMLServiceProvider(orgType, zaaid, samlSP, spRedirectUrls, attributes);
	}

	public boolean updateSAMLServiceProvider(int orgType, String zaaid, String appid,
			SAMLServiceProvider samlSP, List<ServiceProviderAppURL> updateAppUrls,
			List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes,
			List<String> deleteAttributeNames) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.updateSAMLServiceProvider(orgType, zaaid, appid, samlSP, updateAppUrls, deleteAppUrlIds, updateAttributes, deleteAttributeNames);
	}

	public boolean deleteServiceProviderApp(int orgType, String zaaid, String appid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.deleteServiceProviderApp(orgType, zaaid, appid);
	}

	public boolean deleteServiceProviderLogo(int orgType, String zaaid, String appid) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.deleteServiceProviderLogo(orgType, zaaid, appid);
	}

	public boolean addUsersToServiceProviderApp(int orgType, String zaaid, String appid,
			List<ServiceProviderUser> spUsers) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.addUsersToServiceProviderApp(orgType, zaaid, appid, spUsers);
	}

	public boolean updateUsersToServiceProviderApp(int orgType, String zaaid, String appid,
			List<ServiceProviderUser> spUsers) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.updateUsersToServiceProviderApp(orgType, zaaid, appid, spUsers);
	}

	public String addSAMLServiceProviderUsingMetaData(int orgType, String zaaid, String metadata, SAMLServiceProvider samlSP,
			List<ServiceProviderAppURL> spAppUrls, List<ServiceProviderAttribute> attributes) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.addSAMLServiceProviderUsingMetaData(orgType, zaaid, metadata, samlSP, spAppUrls, attributes);
	}

	public boolean updateSAMLServiceProviderUsingMetaData(int orgType, String zaaid, String appid, String metadata,
			SAMLServiceProvider samlSP, List<ServiceProviderAppURL> updateAppUrls,
			List<String> deleteAppUrlIds, List<ServiceProviderAttribute> updateAttributes,
			List<String> deleteAttributeNames) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.updateSAMLServiceProviderUsingMetaData(orgType, zaaid, appid, metadata, samlSP, updateAppUrls, deleteAppUrlIds, updateAttributes, deleteAttributeNames);
	}

	public boolean deleteUsersFromServiceProviderApp(int orgType, String zaaid, String appid, List<String> zids) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.deleteUsersFromServiceProviderApp(orgType, zaaid, appid, zids);
	}

	@Override
	public VOMap<String> getIDPSAMLResponse(int orgType, String zaaid, String appid, JSONObject params) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{0});
		return dbImpl.getIDPSAMLResponse(orgType, zaaid, appid, params);
	}

	@Override
	public SamlIssuerDetails getSAMLIssuerDetails(int orgType, String zaaid, String appid, String algorithm) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.getSAMLIssuerDetails(orgType, zaaid, appid, algorithm);
	}

	public String createSAMLIDPMetadata(int orgType, String zaaid, String appid, String samlMetaURL, String samlLoginURL, String samlLogoutURL) throws IAMException
	{
		ClientPortalUtil.validateUserByRoles(orgType, zaaid, new int[]{1});
		return dbImpl.createSAMLIDPMetadata(orgType, zaaid, appid, samlMetaURL, samlLoginURL, samlLogoutURL);
	}

	public Iterator<ServiceProviderUser> getServiceProviderUsersIterator(int orgType, String zaaid, String appid) throws IAMException
	{
		// Iterating service-provider users always throws UnsupportedOperationException.
		throw new UnsupportedOperationException("VOIterator is not Supported here."); // No I18N
	}
	
	public Map<String,List<String>> sendAccountAccessInviationMail(int orgType, String zaaid, String[] emails, String redirectURL) throws IAMException 
	{
		// Access-invitation mail, extended re-invites and KYC contacts always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName,
		    String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL,
		    String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<KYCContact> getKYCContacts(int orgType, String[] zaaids, KYCContact.MYCDataRole role) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName,
			String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL,
			String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo, String invitationLanguage,long templateId)throws IAMException
    {			
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }
	
	 public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName,String lastName,
			 String roleName, String ipAddress, String acceptURL, String rejectURL,String argsData, VOMap<Object> customParam, int idp, boolean sendMail, long templateId) throws IAMException
		{       
		 throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		}
	 
	public boolean disableTempAccess(int orgType, String zaaid) throws IAMException
	{
		// Temporary access and temporary members always throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateTempAccess(int orgType, String zaaid, long expiryTimeInMills) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addTempMember(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteTempMember(int orgType, String zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean transferTempMember(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public AppServiceTempAccess getTempAccess(int orgType, String zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String addNewDeviceUser(int orgType, String zaaid, String emailId, String password, String displayName) throws IAMException
	{
		// Device users, payload encryption, child services and bulk invitation deletes always
		// throw UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public void updateDeviceUser(int orgType, String zaaid, String zuid, String password, String displayName, int userstatus) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String handlePayloadEncryption(int orgType, String zaaid, boolean isPayloadEncryptionEnabled) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, List<String>> deleteInvitations(int orgType, String zaaid, int status)
			throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public long addAppAccountWithDomain(int orgType, com.adventnet.iam.AppAccount appAccount, String orgDomain, boolean isPrimary, boolean isRegisteredByZoho) throws IAMException
	{
		// Domain-based creation, bulk invites, pausing and account counts always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, List<String>> inviteUsersToAppAccount(int type, List<Invitation> invitations,
			String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail,
			boolean useAppAccountLogo) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean pauseAppAccount(int orgType, String zaaid, boolean toPause) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean increaseAppAccountCount(int orgType, String zaaid, int count) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public long getAppAccountCount(int orgType, String zaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public String getZaid(int orgType, String zaaid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addTempMemberForParent(int orgType, String zaaid, int childOrgType,
			String childZid, String zuid, String[] zarids) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean transferTempMemberForParent(int orgType, String zaaid, int childOrgType,
			String childZid, String zuid, String[] zarids) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addOrUpdateOrgCustomRoles(String zaid, String zuid, List<AccountsConstants.OrgCustomRole> addRoles, List<AccountsConstants.OrgCustomRole> deleteRoles) throws IAMException
	{
		// Org custom roles and unverified invitation URLs always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsConstants.OrgCustomRole> getOrgCustomRoles(String zaid, String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public String getUnverifiedInvitationURL(int orgType, String zaaid, String emailID) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean createUnverifiedAppAccountInvitation(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback) throws IAMException
	{
		// Answers false without creating anything.
		return false;
	}

	public boolean updateUnverifiedAppAccountInvitation(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, int idp) throws IAMException
	{
		// Answers false without updating anything.
		return false;
	}
	
	public Map<String, List<String>> pauseAppService(int parentOrgType, String parentZid,
			Map<String, List<String>> childAppServices, boolean toPause) throws IAMException 
	{
		// Pausing services, adding external members and updating invitation details always throw
		// UnsupportedOperationException here.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean addExternalMember(int orgType, String zaaid, AccountMember member) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	public boolean updateInvitationDetails(int orgType, Invitation invitation) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
 	}

	/**
	 * Passes the P2C relation type to associateRelation, which throws
	 * UnsupportedOperationException here, so the call always ends in that exception.
	 */
	@Override
	public boolean associatePartnerOrg(int orgType, String zaaid, String partnerZaid) throws IAMException {
		// The app account is the child and the partner the parent in a P2C relation.
		return associateRelation(orgType, zaaid, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	/**
	 * Forwards to disassociateRelation, which throws UnsupportedOperationException here.
	 */
	@Override
	public boolean disassociatePartnerOrg(int orgType, String zaaid) throws IAMException {
		return disassociateRelation(orgType, zaaid);
	}

	/**
	 * Forwards to getRelatedZids with the P2C type, which throws UnsupportedOperationException
	 * here.
	 */
	@Override
	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException {
		return getRelatedZids(orgType, partnerZaid, AccountsConstants.ZIDRelationType.P2C.getType());
	}

	@Override
	public AppAccount convertToAppService(AppService app) {
		// Null comes back as null and an AppAccount is cast as it is; any other AppService is
		// converted through toAppAccount.
		return app == null || app instanceof AppAccount ? (AppAccount) app : app.toAppAccount();
	}

	@Override
	public AccountMember convertToAppServiceMember(AppServiceMember member) {
		// Null comes back as null and an AccountMember is cast as it is; any other member is
		// converted through toAccountMember.
		return member == null || member instanceof AccountMember ? (AccountMember) member : member.toAccountMember();
	}

}
