/*
 * Serves app-account reads and writes for the client-portal org model. Each call is mapped onto
 * AccountsProto REST resources and the replies are turned back into AppAccount, AccountMember and
 * Invitation objects. Simple reads and member writes go through the OrgModelPortalUtil instance in
 * util, and their results are converted with ProtoToZliteUtil. Policies, invitations,
 * default-account preferences, sync configurations and attributes are built here from Accounts
 * URIs and sent with RestProtoUtil. Many methods first fetch the account through the shared
 * Util.appAccountVOAPI and pass it to validateAppAccountStatus, so a missing account fails with
 * AA103 and a status other than 1 fails with AA111 before any write. Interface methods the portal
 * does not back throw UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.OAuthClientVO;
import com.adventnet.iam.OIDCAppVO;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.User;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CSUtil;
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
 * The only instance state is util, so calls do not depend on each other. Identifiers arrive
 * sometimes as long and sometimes as String. The String forms go through Long.parseLong or
 * IAMUtil.getLong, so with Long.parseLong a non-numeric zaaid fails with NumberFormatException
 * before any lookup.
 */
public class AppAccountPortalAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI
{
    private static final Logger LOGGER = Logger.getLogger(AppAccountPortalAPIRestProtoImpl.class.getName());

	/**
	 * One helper per instance does the proto-level account, member, address, email, logo and
	 * portal-mapping work; the methods here mostly add status checks and convert its results.
	 */
	private OrgModelPortalUtil util = new OrgModelPortalUtil();
	
	@Override
	public AppAccount getAppAccount(int orgType, final long zaaid) throws IAMException {
		// No status check happens here: the util proto goes straight into
		// ProtoToZliteUtil.toAppAccount with true. The zuid overload below checks status first.
		return ProtoToZliteUtil.toAppAccount(util.getAppAccount(orgType, zaaid), true);
	}

	@Override
	public List<AppAccount> getAllAppAccounts(int orgType, final long zuid) throws IAMException {
		// A null util result and an empty converted list both come back as null, so callers of
		// this method never get an empty list.
		List<AccountsProto.Account.AppAccount> appAccounts = util.getAllAppAccounts(orgType, zuid);
		if(appAccounts == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>();
		for(AccountsProto.Account.AppAccount app : appAccounts) {
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result.isEmpty() ? null : result;
	}

	@Override
	public List<AppAccount> getAppAccounts(int orgType, final long zuid) throws IAMException {
		// This goes through the shared Util.appAccountVOAPI entry point instead of calling this
		// instance directly. It then drops every account whose isEnabled() is false.
		List<AppAccount> appAccounts = Util.appAccountVOAPI.getAllAppAccounts(orgType, zuid);
		if(appAccounts == null) {
			return null;
		}
		appAccounts.removeIf(appAccount -> !appAccount.isEnabled());
		// If every account was disabled, the empty list collapses to null, which matches the
		// empty-means-null rule of getAllAppAccounts.
		return appAccounts.isEmpty() ? null : appAccounts;
	}

	public List<AppAccount> getAppAccounts(int orgType, final long zuid, String zarid) throws IAMException {
		// Unlike getAllAppAccounts, an empty util result is returned as an empty list. Only a null
		// result gives null.
		List<AccountsProto.Account.AppAccount> appAccounts = util.getAppAccounts(orgType, zuid, zarid);
		if(appAccounts == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>(appAccounts.size());
		for(AccountsProto.Account.AppAccount appAccount : appAccounts) {
			result.add(ProtoToZliteUtil.toAppAccount(appAccount, true));
		}
		return result;
	}
	
	@Override
	public List<AppAccount> getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		return _getAppAccounts(orgType, zaaids);
	}

	public VOMap<List<Long>> getZAAIDS(int orgType, Long[] zuids) throws IAMException
	{
		return util.getZIDS(orgType, zuids);
	}
	
	@Override
	public AppAccount getAppAccount(int orgType, final long zaaid, final long zuid) throws IAMException {
		// The account is validated before the member-specific util lookup. A missing account or
		// one with a status other than 1 therefore throws AA103 or AA111, whatever the zuid.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		return ProtoToZliteUtil.toAppAccount(util.getAppAccount(orgType, zaaid, zuid), true);
	}

	@Override
	public List<AppAccount> getAppAccountsForZAID(int orgType, final long zaid) throws IAMException {
		// The list is presized to the util result. An empty result gives an empty list and only
		// null gives null.
		List<AccountsProto.Account.AppAccount> apps = util.getAppAccountsForZAID(orgType, zaid);
		if(apps == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>(apps.size());
		for(AccountsProto.Account.AppAccount app : apps) {
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}

	@Override
	public List<UserEmail> getAppAccountEmails(int orgType, long zaaid) throws IAMException {
		// orgType is ignored and the zaaid is passed as the id to Util.USERAPI.getUserEmail. No
		// app-account existence or status check is made.
		return Util.USERAPI.getUserEmail(zaaid);
	}

	@Override
	public AccountMember getMember(int orgType, long zaaid, long zuid) throws IAMException {
		// The validation runs before the member read, so for a bad account the caller gets AA103
		// or AA111 rather than a null member.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		return ProtoToZliteUtil.toAccountMember(util.getMember(orgType, zaaid, zuid));
	}

    public long getMemberCount(int orgType, long zaaid) throws IAMException 
    {

        // Passes a status of -1 through the shared Util.appAccountVOAPI entry point rather than
        // calling the three-argument overload directly. util.getMemberCount decides what -1
        // selects.
        return Util.appAccountVOAPI.getMemberCount(orgType, zaaid, -1);
    }

    @Override
    public long getMemberCount(int orgType, long zaaid, int status) throws IAMException 
    {
		// The status check must pass before util counts members with the given status.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		return util.getMemberCount(orgType, zaaid, status);
    }
    
    @Override
    public long getMemberCount(int orgType, long zaaid, int status, String zarid) throws IAMException
    {
        // Counting by zarid is not available here. Callers that hold the interface must either
        // handle UnsupportedOperationException or use the status-only overload.
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public long getMemberCount(int orgType, long zaaid, int status, String zarid, int type) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public boolean isMember(int orgType, long zaaid, long zuid) throws IAMException 
    {
        // Any member record counts, whatever its active state. validateRunAsAppAccount is the
        // stricter variant that also requires isActive().
        return Util.appAccountVOAPI.getMember(orgType, zaaid, zuid) != null;
    }
	
	@Override
    public boolean isAppAccountLogoExist(int orgType, long zaaid) throws IAMException
    {
		// Answered wholly by util, with no account lookup or status check in this method.
		return util.isAppAccountLogoExist(orgType, zaaid);
    }

    public boolean isAppAccountFaviconExist(int orgType, long zaaid) throws IAMException
    {
    	// Any exception, including an IAMException from the account lookup, is logged as a warning
    	// and turned into false.
    	try
        {
	        // A missing account short-circuits to false before the file store is queried.
	        if(Util.appAccountVOAPI.getAppAccount(orgType, zaaid) == null) {
	    		return false;
	    	}
	    	// The file name is derived by PhotoUtil from the FAVICON size, the APPACCOUNT type and
	    	// the zaaid string, and AccountsSetup reports whether that file exists.
	    	return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.WARNING, "AppAccount FavIcon check failed", e);
        }
    	return false;
    }
    
	public VOMap<Object> getAppAccountLogoInfo(int orgType, long zaaid) throws IAMException
	{
		// Logo details come straight from util, with no status check here.
		return util.getAppAccountLogoInfo(orgType, zaaid);
	}

	public VO getAppAccountPolicies(int orgType, long zaaid) throws IAMException 
	{
    	AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	// Policies are read under the account's ZOID and zaaid, so the account must be fetched
    	// first to supply the ZOID. A null array from GETS returns null.
    	AccountsProto.Account.AppAccount.AppAccountPolicy[] pols = RestProtoUtil.GETS(Accounts.getAppAccountPolicyURI(appAcc.getZOID(), zaaid));
    	if( pols == null )
    	{
    		return null;
    	}
    	// Each policy becomes one key/value entry. Because HashMap.put overwrites, a repeated key
    	// keeps its last value: policies (a,1) and (a,2) give {a=2}.
    	Map<String, Object> map = new HashMap<>(pols.length);
    	for(AccountsProto.Account.AppAccount.AppAccountPolicy policy : pols) {
    		map.put(policy.getPolicyKey(), policy.getPolicyValue());
    	}
    	return new VO(map);
    }

	public Address getAppAccountAddress(int orgType, long zaaid, int addressType) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	// addressType is passed unchanged to util.getAddress once the account passes the status
    	// check.
    	return util.getAddress(orgType, zaaid, addressType);
	}

	@Override
	public Invitation getAppAccountInvitation(int orgType, final long zaaid, String emailId) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	// The details are limited to this zaaid and to the service name for orgType. Details that
    	// other app accounts hold under the same email invitation stay out of the result.
    	Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
			    			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
    	// The same criteria filter both the invitation query and its INVITATIONDETAILS
    	// sub-resource, so the invitation and its details agree.
    	AccountsProto.Account.Invitation inv = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailId)
    	                                              .getQueryString()
    													.setCriteria( detCrt )
    													.addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
    													.build());
    	// Only the first filtered detail, at index 0, is paired with the invitation during
    	// conversion.
    	return ProtoToZliteUtil.toInvitation(String.valueOf(appAcc.getZOID()), inv,inv.getInvitationDetails(0));

	}
	
	@Override
	public List<Invitation> getAppAccountInvitations(int orgType, final long zaaid) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
						    			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
		// This is the same zaaid and service-name filter as the single-email lookup, applied to
		// every invitation under the account's ZOID.
		AccountsProto.Account.Invitation[] inv = RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID())
	                    												  .getQueryString()
																		  .setCriteria( detCrt )
																		  .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
																		  .build());
		// A null array from GETS gives null. Otherwise each invitation is converted together with
		// its first filtered detail.
		if( inv == null )
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<>(inv.length);
		// The ZOID string is computed once and shared by every conversion in the loop.
		final String zaid = String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in : inv) {
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in,in.getInvitationDetails(0)));
		}
		return invs;
	}

	@Override
	public boolean validateRunAsAppAccount(int orgType, long zaaid, long zuid) throws IAMException {
		// True only for an existing member whose isActive() holds. The account's own status is not
		// checked here.
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, zaaid,zuid);
		return member != null && member.isActive();
	}

	public List<AppAccount> getAppAccounts(int orgType, long zaid, long zuid, String zarid) throws IAMException, ResourceException {
		// Converts each util proto in order. An empty util result gives an empty list and only
		// null gives null.
		List<AccountsProto.Account.AppAccount> apps = util.getAppAccounts(orgType, zaid, zuid, zarid);
		if(apps == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>(apps.size());
		for(AccountsProto.Account.AppAccount app : apps) {
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}
    
    public AppAccount getDefaultAppAccount(int orgType, long zuid) throws IAMException {
    	// Fixes the environment to the PRODUCTION value and routes through Util.appAccountVOAPI to
    	// the three-argument overload's contract.
    	return Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }
    
	@Override
	public AppAccount getDefaultAppAccount(int orgType, long zuid, int environment) throws IAMException {
		// util gives the stored default zaaid, or -1 when none is set. -1 skips every lookup and
		// returns null.
		Long zaaid = util.getDefaultAppAccount(orgType, zuid, environment);
		if( zaaid != -1 ) {
			AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
			// The default is returned only when the account's status is 1 and the caller's
			// membership reports isActive(). A stored default that points at an inactive account
			// or membership therefore reads as no default.
			if( ap.getAccountStatus() == 1 ) {
				AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
				if( mem.isActive() ) {
					return ap;
				}
			}
		}
		return null;
	}
	

	public List<AccountMember> getMembers(int orgType, long zaaid, int start, int limit) throws IAMException
    {
    	// Forwards a null zarid, together with start and limit, through the shared
    	// Util.appAccountVOAPI entry point.
    	return Util.appAccountVOAPI.getMembers(orgType, zaaid,null, start, limit);
    }
	
	@Override
    public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int start, int limit) throws IAMException
    {
    	// There is no account validation before this list read, unlike getMember. start and limit
    	// go to util unchanged.
    	List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> membersProto = util.getMembers(orgType, zaaid, zarid, start, limit);
    	if(membersProto == null) {
    		return null;
    	}
    	List<AccountMember> members = new ArrayList<>(membersProto.size());
    	for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember memberProto : membersProto) {
    		members.add(ProtoToZliteUtil.toAccountMember(memberProto));
    	}
    	return members;
    } 

    @Override
    public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int start, int limit)
        throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public long addAppAccount(int orgType, AppAccount appAccount) throws IAMException {
    	// A null member list reaches convertToMemberProto, which returns null for it, so the
    	// account is created without members.
    	return addAppAccount(orgType, appAccount, null);
    }
    
    @Override
    public long addAppAccount(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
    	// convertToMemberProto checks every role before util.addAppAccount runs. One invalid role
    	// aborts the create with AA105 and nothing is sent to util.
    	return util.addAppAccount(orgType, appAccount, convertToMemberProto(orgType, members));
    }

	@Override
	public boolean changeAppAccountStatus(int orgType, long zaaid, int status) throws IAMException {
        // Only existence is checked, not status, so this path can move an account out of any
        // status. The new status goes to util unchanged.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if( appAcc == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        return util.changeAppAccountStatus(orgType, zaaid, status);
	}
	
	@Override
	public boolean closeAppAccount(int orgType, long zaaid) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if( appAcc == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // The change to status 2 goes through this class's own changeAppAccountStatus, which
        // repeats the existence lookup. util.closeAppAccount runs only if that change returned
        // true, and that same boolean is returned.
        boolean disabled = changeAppAccountStatus(orgType, zaaid, 2);
        if(disabled) {
        	util.closeAppAccount(orgType, zaaid);
        }
        return disabled;
	}


	@Override
	public boolean addMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
		// A zuid of -1 is turned away quietly with false, before any role or account check.
		if( zuid == -1 )
        {
            return false;
        }
        // This uses the three-argument isValidRole with true, which is a different overload from
        // the two-argument one convertToMemberProto uses.
        if(!ServiceOrgUtil.isValidRole(orgType, zarid, true))
        {
            throw new IAMException(IAMException.IAMErrorCode.AA105);
        }
        List<String> zarids = new ArrayList<>();
        zarids.add(zarid);
        // The single role is wrapped in a list and passed to the AccountMember overload, which
        // performs the account status check.
        return addMember(orgType, zaaid, new AccountMember(String.valueOf(zuid), zarids));
	}

	@Override
	public boolean addMember(int orgType, long zaaid, AccountMember member) throws IAMException {
		// A null member gives false before any account lookup.
		if(member == null) {
			return false;
		}
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
    	memberB.setZid(String.valueOf(member.getZUID()));
    	// Each zarid becomes one AccountMemberRole, in list order. A null role list gives a member
    	// with no roles.
    	if(member.getZarids() != null) {
	    	for(String role : member.getZarids()) {
	    		memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
	    	}
    	}
    	// A userType of -1 leaves the field unset on the proto, so the stored default applies.
    	if(member.getUserType() != -1) {
    		memberB.setUserType(member.getUserType());
    	}
    	return util.addMember(orgType, zaaid, memberB.build());
	}

	public boolean addMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException
    {
    	// Null or empty input returns false before the account is looked up.
    	if(members == null || members.isEmpty()) {
    		return false;
    	}
    	AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAcc);
    	// convertToMemberProto throws AA105 on the first invalid role before util.addMembers runs,
    	// so a bad role in one member blocks the whole batch.
    	return util.addMembers(orgType, zaaid, convertToMemberProto(orgType, members));
    }
	
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// Only existence is checked here, so members can be listed for an account whatever its
		// status.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if( appAcc == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
		// Each returned proto is converted in order. Only a null util result gives null.
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> membersProto = util.getMembers(orgType, zaaid, zuids);
		if(membersProto == null) {
			return null;
		}
		List<AccountMember> members = new ArrayList<>(membersProto.size());
		for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember memberProto : membersProto) {
			members.add(ProtoToZliteUtil.toAccountMember(memberProto));
		}
		return members;
	}
	
	@Override
	public List<AccountMember> _getMembers(int orgType, long zaaid, int type, Long[] zuids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean updateMemberRole(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
		// The single zuid is wrapped in a one-element array, so single and bulk role updates share
		// the status check in updateMembersRole.
		return updateMembersRole(orgType, zaaid, new Long[] {zuid}, zarid);
	}

	@Override
	public boolean updateMembersRole(int orgType, long zaaid, Long[] zuids, String zarid) throws IAMException
    {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
    	// The same zarid is applied to every zuid in the array by util.
    	return util.updateMembersRole(orgType, zaaid, zuids, zarid);
    }
	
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
    	AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAc);
    	
		// POSTonPUT on the policy-name URI creates or replaces the key/value pair. The method
		// returns true whenever this call does not throw, regardless of what it returns.
		RestProtoUtil.POSTonPUT(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid,policyName),AccountsProto.Account.AppAccount.AppAccountPolicy.newBuilder().setPolicyKey(policyName).setPolicyValue(policyValue).build());
		return true;
    }
    
    public boolean deleteAppAccountPolicy(int orgType, long zaaid, String policyName) throws IAMException 
    {
    	AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
    	validateAppAccountStatus(appAc);
    	
    	// The DELETE result is returned as is. The status check must pass first.
    	return RestProtoUtil.DELETE(Accounts.getAppAccountPolicyURI(appAc.getZOID(), zaaid,policyName));
    }
    
    public boolean updateAppAccountAddress(int orgType, long zaaid, int addressType, Address address) throws IAMException 
    {
        AppAccount appAc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
  	    // Only existence is checked, so an address can be updated whatever the account's status.
  	    if(appAc==null)
  	    {
  		    throw new IAMException(IAMException.IAMErrorCode.AA103);
  	    }
  	    return util.updateAppAccountAddress(orgType, zaaid, addressType, address);
    }

    @Override
    public List<Invitation> _getAppAccountInvitations(int orgType, long zaaid, String[] emails) throws IAMException
    {
    	AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
    	Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
						    			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true));
		// Builds the same zaaid and service-name filtered invitation query as
		// getAppAccountInvitations and converts each invitation with its first detail.
		AccountsProto.Account.Invitation[] inv = RestProtoUtil.GETS(Accounts.getInvitationURI(appAcc.getZOID())
	                    												  .getQueryString()
																		  .setCriteria( detCrt )
																		  .addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table(), detCrt)
																		  .build());
		if( inv == null )
		{
			return null;
		}
		ArrayList<Invitation> invs = new ArrayList<>(inv.length);
		final String zaid = String.valueOf(appAcc.getZOID());
		for(AccountsProto.Account.Invitation in : inv) {
			invs.add(ProtoToZliteUtil.toInvitation(zaid, in,in.getInvitationDetails(0)));
		}
		return invs;
    }

	@Override
	public boolean updateMemberStatus(int orgType, long zaaid, long zuid, boolean active)
			throws IAMException, ResourceException {
		// The single zuid is wrapped in an array so the bulk path performs the existence check.
		return updateMembersStatus(orgType, zaaid, new Long[]{zuid}, active);
	}

	@Override
	public boolean updateMembersStatus(int orgType, long zaaid, Long[] zuids, boolean active)
			throws IAMException, ResourceException {
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if( appAccount == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // Only existence is checked. util applies the same active flag to every zuid.
        return util.updateMembersStatus(orgType, zaaid, zuids, active);
	}

	@Override
	public boolean deleteMember(int orgType, long zaaid, long zuid)
			throws IAMException, ResourceException {
		// Shares the existence check and util call of deleteMembers through a one-element array.
		return deleteMembers(orgType, zaaid, new Long[] {zuid});
	}

	@Override
	public boolean deleteMembers(int orgType, long zaaid, Long[] zuids)
			throws IAMException, ResourceException {
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        if( appAccount == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        // Only existence is checked before util deletes the listed members.
        return util.deleteMembers(orgType, zaaid, zuids);
	}

    @Override
    public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid)
        throws IAMException
    {
    	// Member iteration is not offered by this class; callers must page with getMembers
    	// instead.
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid)
        throws IAMException
    {
    	throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }
    
	public boolean setDefaultZaaid(int orgType, long zaaid, long zuid) throws IAMException {
		// The default is set for the PRODUCTION environment value.
		return setDefaultZaaid(orgType, zaaid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
	}
	
	public boolean setDefaultZaaid(int orgType, long defaultZaaid, long zuid, int environment) throws IAMException {
		
		// The environment is normalized first. The PRODUCTION comparison and the preference key
		// from Util.getDefaultOrgKey below both use the normalized value.
		environment = AccountsConstants.Environment.getValidEnvironment(environment);
		// The zaid comes from the user's zuid, not from the app account, so every URI below is
		// scoped to the user's zaid.
		String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
		String appID = CSUtil.getServiceAppID(orgType);
		// A missing service app id (AA115) is reported before a missing zaid (O101).
		if(appID == null ) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		if(zaid == null){
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
		// For PRODUCTION, when the configuration default.servicedetails.migrated is "true", the
		// default is kept in UserServiceDetails.defaultAppAccount. In every other case it is kept
		// as a UserServicePreference under getDefaultOrgKey.
		if(environment == AccountsConstants.Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false")))
		{
			// A defaultZaaid of -1 clears the default. If no UserServiceDetails exists yet,
			// control falls through to the preference path below.
			if(defaultZaaid == -1)
			{
				AccountsProto.Account.User.UserServiceDetails used = RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
				if(used != null)
				{
					// Clearing overwrites defaultAppAccount with an empty string, and the result
					// is true only when the write returns non-null.
					return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build()) != null;
				 }
			}
			else
			{
				// The user must already be a member of defaultZaaid and the account must pass the
				// status check before it is written. If the member GET returns null, control falls
				// through to the preference path.
				if(zaid!=null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid, orgType, zuid))!=null)
					{
						validateAppAccountStatus(orgType, defaultZaaid);
						return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID),AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount(String.valueOf(defaultZaaid)).build()) != null;
					}
			}
		}
		
		String key = Util.getDefaultOrgKey(environment);
		// Preference path: the existing preference for this service app and key decides between
		// delete, update and insert.
		AccountsProto.Account.User.UserServiceDetails.UserServicePreference used = RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
	    if(defaultZaaid == -1)
	    {
	    	if(used != null) {
	    		// Clearing deletes an existing preference and returns the DELETE result. With no
	    		// preference, nothing is written and the method still returns true at the end.
	    		return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
	    	}
		}
		else
		{
			// The membership and status checks are the same as on the migrated path. A non-member
			// target skips every write.
			if(zaid!=null && RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, defaultZaaid, orgType, zuid))!=null)
			{
				validateAppAccountStatus(orgType, defaultZaaid);
				if(used != null)
				{
					// Setting the zaaid that is already stored (compared case-insensitively as a
					// string) returns false and writes nothing. Here false means unchanged, not
					// failed.
					if(used.getPreferenceValue().equalsIgnoreCase(String.valueOf(defaultZaaid))) {
						return false;
					}
					// An existing preference is updated in place with the new zaaid.
					RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key) ,AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
				}
				else
				{
					AccountsProto.Account.User.UserServiceDetails usd = RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
					// With no preference yet, the parent record decides the write. A missing
					// UserServiceDetails is created with the preference nested in one POST;
					// otherwise only the preference is POSTed under the existing record.
					if(usd == null)
					{
						AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
						usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)));
						RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
					}
					else
					{
						RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid,String.valueOf(zuid), appID, key) ,AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(defaultZaaid)).build());
					}
				}
			}
		}

	    // Reached after any write in the preference path. It is also reached when defaultZaaid is
	    // not a member under the user's zaid, in which case nothing was written.
	    return true;
	}

	public boolean addAppAccountForZaaid(int orgType, long zaaid, long createdBy, List<AccountMember> members, int isExposedToUser,
			int environment) throws IAMException {
		// The zaid is resolved from the zaaid by util and used to address the app-account
		// resource.
		String zaid = util.getZaid(zaaid);
		// The account is read with SERVICE_TYPE set to the converted org type. A null result
		// throws AA103 and a status other than 1 throws AA111, both before the members are
		// converted.
		AccountsProto.Account.AppAccount aap =RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE,ServiceOrgUtil.getconvertedOrgType(orgType, true, true))).build());
		if(aap == null) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		if(aap.getAccountStatus() != 1) {
			throw new IAMException(IAMException.IAMErrorCode.AA111);
		}
		// Role validation in convertToMemberProto runs after the status checks, so AA105 is
		// reported only for an active account.
		return util.addAppAccountForZaaid(orgType, zaaid, createdBy, convertToMemberProto(orgType, members), isExposedToUser, environment);
	}
	
	public boolean addAppAccountForZaaid(int orgType, AppAccount appAccount, List<AccountMember> members) throws IAMException {
		// This overload makes no lookup and no status check. It only converts the members and
		// hands the AppAccount to util.
		return util.addAppAccountForZaaid(orgType, appAccount, convertToMemberProto(orgType, members));
	}
	
	public List<AppAccount> getAllAppAccountsForZaaid(int orgType, long zaaid) throws IAMException {
		// Converted in util's order. An empty result gives an empty list and only null gives null.
		List<AccountsProto.Account.AppAccount> apps = util.getAllAppAccountsForZaaid(orgType, zaaid);
		if(apps == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>(apps.size());
		for(AccountsProto.Account.AppAccount app : apps) {
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}

	public List<AppAccount> _getAppAccounts(int orgType, Long[] zaaids) throws IAMException {
		// Backs getAppAccounts(orgType, Long[]). A null util result is passed through as null and
		// an empty one as an empty list.
		List<AccountsProto.Account.AppAccount> apps = util._getAppAccounts(orgType, zaaids);
		if(apps == null) {
			return null;
		}
		List<AppAccount> result = new ArrayList<>(apps.size());
		for(AccountsProto.Account.AppAccount app : apps) {
			result.add(ProtoToZliteUtil.toAppAccount(app, true));
		}
		return result;
	}

	public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long[] zids) throws IAMException {
		// The zaid comes from Util.getCurrentClientPortalZAID rather than from the zaaid, so only
		// members under that zaid are found.
		String zaid = Util.getCurrentClientPortalZAID();
		// The ZID IN criteria limits the query to the given ids, and the ACCOUNTMEMBERROLE
		// sub-resource is requested so each member's roles come back with it.
		Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI) Accounts.getAccountMemberURI(zaid, zaaid,orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[])zids)).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
		AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])RestProtoUtil.getAllMessages(accMemUri);
		// A null or zero-length result returns null rather than an empty list.
		if( accMembers != null && accMembers.length > 0  )
		{
			List<AccountMember> appMems = new ArrayList<>();
			for( final AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : accMembers )
			{
				appMems.add(ProtoToZliteUtil.toAccountMember(mem));
			}
			return appMems;
		}
		return null;
	}

	public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description,
			int isExposed, int environment) throws IAMException {
		// Passed unchanged to util, with no account lookup or status check here.
		return util.updateAppAccountInfo(orgType, zaaid, displayName, description, isExposed, environment);
	}
	
	@Override
	public boolean updateAppAccountOwner(int orgType, long zaaid, long zuid) throws IAMException
	{
		// Passed unchanged to util, with no account lookup or status check here.
		return util.updateAppAccountOwner(orgType, zaaid, zuid);
	}
	
	public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType,long parentZaaid) throws IAMException {
		// Parent and directory association is not available in the portal. All four of these
		// methods throw.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean disassociateDirectoryAppAccount(int orgType, long zaaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addAppAccountEmail(int orgType, long zaaid, String email) throws IAMException {
		// Adds the email without a password by passing null.
		return addAppAccountEmail(orgType, zaaid, email, null);
	}
	
	public boolean addAppAccountEmail(int orgType, long zaaid, String email, String password) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
	    try
        {
		    // A ResourceException from util is rethrown unchanged when it is already an
		    // IAMException. Otherwise it is wrapped as Z101 with the cause kept.
		    return util.addAppAccountEmail(orgType, zaaid, email,password);
        }
        catch(ResourceException e)
        {
        	if(e instanceof IAMException) {
        		throw (IAMException)e;
        	}
        	throw new IAMException(IAMException.IAMErrorCode.Z101,e);
        }
	}

	public boolean deleteAppAccountEmail(int orgType, long zaaid, String email) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// The email is removed by util only after the account passes the status check.
		return util.deleteAppAccountEmail(orgType, zaaid, email);
	}
	
	public boolean resetAppAccountPassword(int orgType, long zaaid, String password) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// The new password reaches util only after the status check, so a missing or inactive
		// account throws instead.
		return util.resetAppAccountPassword(orgType, zaaid, password);
	}

	public boolean deleteAppAccountLogo(int orgType, long zaaid) throws IAMException
	{
		// There is no status check. A zaaid whose zaid cannot be resolved gives false instead of
		// an exception.
		String zaid = util.getZaid(zaaid);
		if(zaid != null) {
			return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid, zaaid));
		}
		return false;
	}

	public boolean deleteAppAccountFavicon(int orgType, long zaaid) throws IAMException
	{
		try
        {
			// The favicon file is deleted by its PhotoUtil name without looking up the account.
			// Any exception is logged and reported as false.
			return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.WARNING, "Delete AppAccount Favicon Failed", e);
        }
		return false;
	}

	@Override
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
		// Overload chain: useCallback defaults to false here, and orgName to null in the next
		// overload.
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, false, sendMail);
	}
	
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean useCallback, boolean sendMail) throws IAMException {
		return inviteUserToAppAccount(type, invitation, ipAddress, customParam, null, useCallback, sendMail);
	}
	
	public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
		// A null invitation is rejected with Z101 before any lookup.
		if( invitation == null )
		{
            throw new IAMException(IAMException.IAMErrorCode.Z101, "Invalid invitation");
		}
		long zaaid = invitation.getZAAID();
		String emailID = invitation.getEmailId();
		int idp = invitation.getIDP();
		// The zaid is resolved from the zaaid, and null means O101. This runs before the status
		// check below, which looks the account up through Util.appAccountVOAPI.
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(zaid==null){
		    throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		validateAppAccountStatus(type, zaaid);
		// The user lookup runs before the format check. The id must then be either a valid email
		// or an IAM-format mobile number, or U128 is thrown.
		User u = Util.USERAPI.getUser(emailID);
		boolean isMobileNo = IAMUtil.isValidIAMMobileFormat(emailID);
		if(!com.zoho.accounts.internal.util.Util.isValidEmailId(emailID) && !isMobileNo){
			throw new IAMException(IAMException.IAMErrorCode.U128,"Invalid mail-id/iamFormatMobileNo " + emailID);
		}
		// An existing user who already belongs to this zaid cannot be invited, and gets O114.
		if( u != null && u.getZaid().equals(zaid) ){
		    throw new IAMException(IAMException.IAMErrorCode.O114);    
		}
		// An idp of -1 is replaced with the dbValue() of the IdentityProvider constant named here,
		// so the stored invitation always carries an explicit provider.
		if(idp==-1)
        {
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
		String retzuid = null;
	    // The detail ties the invitation to this zaaid, role name and service name. Accept and
	    // reject URLs and orgRole are set only when given, so unset fields stay absent from the
	    // proto.
	    AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
	    invDetails.setZaaid(zaaid+"").setRoleName( invitation.getRoleName() ).setAppName(ServiceOrgUtil.getServiceNameFromOrgType(type, true, true));
	    if( Util.isValid(invitation.getAcceptUrl()) )
	    {
	        invDetails.setAcceptUrl( invitation.getAcceptUrl() );
	    }
	    if( Util.isValid(invitation.getRejectUrl()) )
	    {
	        invDetails.setRejectUrl( invitation.getRejectUrl() );
	    }
	    if(invitation.getOrgRole() != -1)
	    {
	        invDetails.setOrgRole(invitation.getOrgRole());
	    }
	    // argsData is parsed as JSON and extended with whichever of invitation_language, callback
	    // and ORG_NAME are present. For example, {"a":1} with language en and orgName X becomes
	    // {"a":1,"invitation_language":"en","ORG_NAME":"X"}. A malformed argsData string throws
	    // from the JSONObject constructor.
	    JSONObject invitationDetailsJson = null;
	    if(Util.isValid(invitation.getArgsData()))
	    {
	    	invitationDetailsJson = new JSONObject(invitation.getArgsData());
	    }
	    else{
	    	invitationDetailsJson = new JSONObject();
	    }
	    if(IAMUtil.isValid(invitation.getInvitationLanguage()))
	    {
	    	invitationDetailsJson.put("invitation_language", invitation.getInvitationLanguage());
	    }
	    // callback is written only when true, so its absence is how false is expressed.
	    if(useCallback) {
	    	invitationDetailsJson.put("callback", useCallback);
	    }
	    if(IAMUtil.isValid(orgName)) {
	    	invitationDetailsJson.put("ORG_NAME", orgName);
	    }
	    // An empty JSON object is not stored, which leaves argsData unset on the detail.
	    if(invitationDetailsJson.length() != 0) {
	    	invDetails.setArgsData(invitationDetailsJson.toString());
	    }
        JSONObject job = null;
	    URI invu = null;
	    // Whether an invitation already exists for this email under the zaid decides between the
	    // update branch and the create branch below.
	    AccountsProto.Account.Invitation inv = RestProtoUtil.GET(Accounts.getInvitationURI(zaid,emailID));
		    if(customParam != null)
		    {
		    	// customParam is copied key by key. If copying throws, the warning is logged and
		    	// job may be left partly filled; a non-empty job is still attached later.
		    	try{
			    	Set<String> keys = customParam.keySet();
				    job = new JSONObject();
				    for(String key : keys) {
				    	job.put(key, customParam.get(key));
				    }
		    	}catch(Exception e) {
		    		LOGGER.log(Level.WARNING,"Invalid param map",e);
		    	}
		    }
		    if( inv != null )
		    {   
		    	// An invitation already exists for this email: replace its details for this app account
		        Accounts.InvitationDetailsURI invDetUri = Accounts.getInvitationDetailsURI(zaid, emailID).getQueryString().setCriteria( new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID,zaaid)).build();
                try
                {
                    // Any detail already stored for this zaaid is deleted first, so a re-invite
                    // does not leave two details for the same account. A ResourceException here is
                    // only logged, and the new detail is still posted.
                    if(invDetUri != null && invDetUri.GET() != null)
                    {
                        invDetUri.DELETE();
                    }
                }
                catch(ResourceException e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while deleting the duplicate entry",e);
                }
		    	// The POST returns the new detail's URI. Its resource instance id is used both to
		    	// fetch the stored detail and as the success marker checked at the end.
		    	invu = RestProtoUtil.POST(Accounts.getInvitationDetailsURI(zaid,emailID),invDetails.build());
		    	retzuid = invu.getResourceInstance();  
		    	AccountsProto.Account.Invitation.InvitationDetails getDet = RestProtoUtil.GET(Accounts.getInvitationDetailsURI(zaid,emailID,retzuid));
			    // The existing invitation is PUT back with invite status 0 and the freshly read
			    // detail attached as INVITATION_DETAILS. send.mail and CUSTOM_PARAM are attached
			    // only when requested and non-empty.
			    AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder()
		                                                          .setIpAddress(ipAddress)
		                                                          .setIdp(idp)
		                                                          .setInviteStatus(0);
			    URI invUri = Accounts.getInvitationURI(zaid,emailID).addAttribute("INVITATION_DETAILS", getDet);
			    if(sendMail) {
				    invUri = invUri.addAttribute("send.mail", "true");
				}
			    if(job != null && job.length()>0)
			    {
			         invUri = invUri.addAttribute("CUSTOM_PARAM", job);
			    }
			    invUri.addAttribute("reinvite.restrict", "false");
			    RestProtoUtil.PUT(invUri, invbuilder.build());
		    }
		    else
		    {
			    // For a new invitation, email, IP and idp are set, names only when valid, and the
			    // detail is nested so that one POST creates both the invitation and its detail.
			    AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder()
			                                                          .setEmailId(emailID)
			                                                          .setIpAddress(ipAddress)
			                                                          .setIdp(idp);
			    if(Util.isValid( invitation.getFirstName() ))
			    {
			        invbuilder.setFirstName( invitation.getFirstName() );
			    }
			    if(Util.isValid( invitation.getLastName() ))
			    {
			        invbuilder.setLastName(invitation.getLastName());
			    }
			    invbuilder.addInvitationDetails(invDetails);
				URI invUri = Accounts.getInvitationURI(zaid);
			    if(sendMail) {
				    invUri = invUri.addAttribute("send.mail", "true");
				}
			    if(job != null && job.length()>0)
			    {
			    	invUri = invUri.addAttribute("CUSTOM_PARAM",job);
			    }
			    invu = RestProtoUtil.POST(invUri,invbuilder.build());
			    retzuid = invu.getResourceInstance();
		    }
        // Success is judged only by the POST having returned a non-null resource instance.
        if( retzuid != null )
       {
           return true;
       }
        return false;
	}

    public boolean inviteUserToAppAccount(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,
            String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException
	{
		// Options for the app-account logo and for external users are not available in the portal.
		// These overloads throw.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, List<String>> inviteExternalUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
		// Bulk overload chain: useCallback defaults to false here, and orgName to null next.
		inviteUserToAppAccount(type, invitations, ipAddress, customParams, false, sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean useCallback, boolean sendMail) throws IAMException {
		inviteUserToAppAccount(type, invitations, ipAddress, customParams, null, useCallback, sendMail);
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, String orgName, boolean useCallback, boolean sendMail) throws IAMException {
		// A null list is a no-op with no exception.
		if(invitations == null) {
			return;
		}
		// More than 100 invitations are rejected with U122 before any is sent. A list of exactly
		// 100 is processed.
		if(invitations.size() > 100) {
			throw new IAMException(IAMException.IAMErrorCode.U122);
		}
		List<String> addedEmailIDS = new ArrayList<>();
		for(Invitation inv : invitations) {
			// A repeated email is invited only once: the first occurrence wins, and later ones are
			// skipped along with their custom params. A throwing invite stops the loop and leaves
			// the earlier invitations in place.
			if(addedEmailIDS.contains(inv.getEmailId())) {
				continue;
			}
			VOMap<Object> customParam = null;
			if(customParams != null) {
				// customParams is keyed by the invitation's email id.
				customParam = customParams.get(inv.getEmailId());
			}
			inviteUserToAppAccount(type, inv, ipAddress, customParam, orgName, useCallback, sendMail);
			addedEmailIDS.add(inv.getEmailId());
		}
	}
	
	public void inviteUserToAppAccount(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams,
            String orgName, boolean useCallback, boolean sendMail, boolean useAppAccountLogo) throws IAMException{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	/**
	 * Returns null for null or empty input, and callers pass that straight to util. The
	 * two-argument isValidRole checks every role, and the first invalid one throws AA105,
	 * discarding members already converted. For example, a member with zuid 5 and roles r1 and r2
	 * becomes one proto with zid "5" and two AccountMemberRole entries. A userType of -1 leaves
	 * the field unset.
	 */
	private List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember>convertToMemberProto(int orgType,  List<AccountMember> members) throws IAMException {
		if(members == null || members.isEmpty()) {
			return null;
		}
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> newMembersList = new ArrayList<>(members.size());
    	for(AccountMember member : members) {
    		AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder();
    		memberB.setZid(String.valueOf(member.getZUID()));
    		if(member.getZarids() != null) {
		    	for(String role : member.getZarids()) {
		    		if(!ServiceOrgUtil.isValidRole(orgType, role)) {
		    			throw new IAMException(IAMException.IAMErrorCode.AA105);
		    		}
		    		memberB.addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(role));
		    	}
	    	}
		    	if(member.getUserType() != -1) {
		    		memberB.setUserType(member.getUserType());
		    	}
		    	newMembersList.add(memberB.build());
    		}
    	return newMembersList;
	}

	/**
	 * Shared guard: null throws AA103 and any status other than 1 throws AA111. Null is tested
	 * first, so a missing account never reaches getAccountStatus.
	 */
	public void validateAppAccountStatus(AppAccount appAcc) throws IAMException {
		if( appAcc == null )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if( appAcc.getAccountStatus() != 1 )
        {
            throw new IAMException(IAMException.IAMErrorCode.AA111);
        }
	}
	
	public void validateAppAccountStatus(int type,long zaaid) throws IAMException {
		// Fetches through Util.appAccountVOAPI and then applies the same guard.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(type, zaaid);
		validateAppAccountStatus(appAcc);
	}
	@Override
	public AppAccount getAppAccountByScreenName(int orgType, long zoid, String screenName) throws IAMException 
	{
		// The converted type only gates the call, and -1 throws AA115. The sub-service criteria
		// below uses the original orgType.
		int porgType=ServiceOrgUtil.getconvertedOrgType(orgType,true, true);
		if(porgType == -1)
        {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
         }
		// The screen name filters the account within the zoid, and the APPACCOUNTSERVICE
		// sub-resource is limited to SUB_SERVICE_TYPE equal to orgType.
		Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName);
		Criteria subSerCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE, orgType);
		Accounts.AppAccountURI appUri = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zoid).getQueryString()
		                        .setCriteria(screenNameCriteria)
		                        .addSubResource(Accounts.RESOURCE.APPACCOUNTSERVICE.table(), subSerCriteria)
		                        .build();
		AccountsProto.Account.AppAccount app = RestProtoUtil.GET(appUri);
		// There is no status check: a matching account is returned whatever its status, and no
		// match gives null.
		if(app != null){
			return ProtoToZliteUtil.toAppAccount(app, true);
		}
		return null;
	}

	public boolean syncUserToAccountMember(int orgType, long zaaid, long zid, int zidType, String zidAppAccountServiceName, boolean syncUsersInitailly) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		long zaid = appAcc.getZOID();
		// serviceName tags this sync inside the configuration value. On a development setup, the
		// current service's name replaces it when one is set.
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        if(Util.isDevelopmentSetup()) 
        {
        	serviceName = Util.getCurrentService()!=null ? Util.getCurrentService().getServiceName() : serviceName;
        }
        URI uri = null;
		Message message = null;
		URI usersUri = null;
		// For zidType 34, the source zid must equal the account's ZOID or O121 is thrown, and the
		// configuration is kept at the account level.
		if(zidType == 34) //OrgType
		{
			if(zaid != zid) {
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}
			AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			String oldValue = conf != null ? conf.getConfigValue() : null;
			// CSUtil.getAddedSyncConfiguration merges this zaaid and service into the old value.
			// The old value is null when no configuration exists yet.
			String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);
			uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
										    					 		.setConfigValue(polVal)
										    					 		.build();
			// Users of the whole zaid become the source for the initial copy.
			usersUri = Accounts.getUserURI(zaid);
		}
		else if(AccountsConstants.OrgType.isAppAccountType(zidType)) //AppAccountType
		{
	        // For app-account types, the source app account must sit under the same zaid, or AA111
	        // is thrown.
	        long zaidZid = Util.appAccountAPI.getZaid(zidType, zid);
	        if(zaid != zaidZid) {
	        	throw new IAMException(IAMException.IAMErrorCode.AA111);
	        }
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			String oldValue = conf != null ? conf.getConfigValue() : null;
			String polVal = CSUtil.getAddedSyncConfiguration(oldValue, String.valueOf(zaaid), serviceName, true);
			uri = Accounts.getAppAccountConfigurationURI(String.valueOf(zaid), String.valueOf(zid), zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
			message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
			    					 					.setConfigValue(polVal)
			    					 					.build();
			// The source service record must exist. Without it the method logs a warning and
			// returns false before the configuration is written.
			AccountsProto.Account.AppAccount.AppAccountService dAppAcc = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zid, zidType));
			if(dAppAcc == null)
			{
				LOGGER.log(Level.WARNING, "Source AppAccount is Not available");
				return false;
			}
			// Members of the source app account, with their roles, become the source for the
			// initial copy.
			usersUri = Accounts.getAccountMemberURI(zaid, zid, dAppAcc.getSubServiceType()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());
		}
		// The configuration is written before any member copying, so a later failure leaves the
		// sync registered. If zidType matches neither branch, uri and message stay null and no
		// configuration is written.
		if( uri != null && message !=null)
		{
			RestProtoUtil.POSTonPUT(uri,message);
		}
		
		// The initial copy runs only when requested, and only if this account has a service record
		// for orgType. Otherwise true is returned with only the configuration written.
		if( syncUsersInitailly )
		{
		    AccountsProto.Account.AppAccount.AppAccountService aps = RestProtoUtil.GET(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType));
            if(aps ==null) {
                return true;
            }
			// The first batch comes from GETS. Further batches are pulled with usersUri.next()
			// while hasNext() is true, and each is passed to syncUserAsMembers.
			Message[] users = RestProtoUtil.GETS(usersUri);
			syncUserAsMembers( users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType );
			while(usersUri.hasNext())
			{
				try 
				{
					users = usersUri.next();
					syncUserAsMembers( users, String.valueOf(zaid), String.valueOf(zaaid), orgType, zidAppAccountServiceName, zidType );
				}
				catch(ResourceException e)
				{
					LOGGER.log(Level.WARNING, "Exception while syncing users", e);
					// A failure on a later batch is rethrown as an IAMException with the resource
					// error's code and description. Batches copied earlier stay in place.
					throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getErrorCodeObj().getDescription());
				}
				
			}
		}
		return true;
		
	}
	
	/**
	 * The target service record is re-read for every batch, and false is returned if it is gone.
	 * The array is cast to User[] for zidType 34 or to AccountMember[] for app-account types,
	 * matching the usersUri the caller chose. Any other type copies nothing and still returns
	 * true. A ResourceException becomes an IAMException with the same error code.
	 */
	private static boolean syncUserAsMembers(Message[] users,String zaid,String zaaid, int orgType, String zidAppAccountServiceName, int zidType) throws IAMException
    {
        try 
        {
            AccountsProto.Account.AppAccount.AppAccountService aps = Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).GET();
            if( aps == null) {
            	return false;
            }
            if(zidType == 34) //OrgType
    		{
            	CSUtil.addUserToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.User[])users);
    		}
            else if(AccountsConstants.OrgType.isAppAccountType(zidType))//AppAccountType
    		{
    			 CSUtil.addAccountMemberToAccountMember(zaid, zaaid, orgType, (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[])users);
    		}
            return true;
        }
        catch (ResourceException e) 
        {
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage() );
        }
    }
	
	public boolean removeAccountMemberSync(int orgType, long zaaid,long zid,int zidType, String zidAppAccountServiceName ) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		URI uri = null;
		String newpolVal = null;
		Message message = null;
		long zaid = appAcc.getZOID();
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true, true);
		if(Util.isDevelopmentSetup())
		{
			serviceName = Util.getCurrentService()!=null ? Util.getCurrentService().getServiceName() : serviceName;
		}
		// The checks mirror syncUserToAccountMember. For zidType 34, the zid must equal the
		// account's ZOID, or O121 is thrown.
		if(zidType == 34) //OrgType
		{
			if(appAcc.getZOID() != zid)
			{
				throw new IAMException(IAMException.IAMErrorCode.O121);
			}
			AccountsProto.Account.AccountConfiguration conf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			// With no stored configuration, uri stays null and the method ends with AA114.
			if(conf != null )
			{
				// getRemovedSyncConfiguration strips this zaaid and service from the stored value.
				// A null result means the entry was not there.
				newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
				uri = Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
							    					 		.setConfigValue(newpolVal)
							    					 		.build();
			}
		}
		else if(AccountsConstants.OrgType.isAppAccountType(zidType)) //AppAccountType
		{
			// The source app account must exist (AA103) and belong to the same zaid (AA111) before
			// its configuration is read.
			AppAccount syncAcc = Util.appAccountVOAPI.getAppAccount(zidType, zid);
			if(syncAcc==null){
				throw new IAMException(IAMException.IAMErrorCode.AA103);
			}
			if(zaid != syncAcc.getZOID()) {
				throw new IAMException(IAMException.IAMErrorCode.AA111);
			}
			AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration conf = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
			if(conf != null)
			{
				newpolVal = CSUtil.getRemovedSyncConfiguration(conf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
				uri = Accounts.getAppAccountConfigurationURI(zaid,zid, zidType, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName());
				message = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
				    					 		.setConfigValue(newpolVal)
				    					 		.build();
			}
		}
		// A null removal result is treated like a missing configuration and falls through to
		// AA114.
		if( uri != null && newpolVal != null)
		{
			// An empty remaining value means no sync is left, so the configuration is deleted
			// instead of being rewritten as empty.
			if(!newpolVal.isEmpty())
			{
				RestProtoUtil.POSTonPUT(uri,message);
			}
			else 
			{
				RestProtoUtil.DELETE(uri);
			}
			// Returns false after a successful update or delete. Only the AA114 exception marks
			// the not-found case.
			return false;
		}
		throw new IAMException(IAMException.IAMErrorCode.AA114);
	}


	@Override
	public void removeAllAccountMemberSync(int orgType, long zaaid) throws IAMException 
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        validateAppAccountStatus(appAcc);
        boolean isOrgSyncRemoved = false;
		boolean isAppAccSyncRemoved = false;
		long zaid = appAcc.getZOID();
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true, true);
		if(Util.isDevelopmentSetup())
		{
			serviceName = Util.getCurrentService()!=null ? Util.getCurrentService().getServiceName() : serviceName;
		}
		// Removes this zaaid and service from the account-level configuration first, then from
		// every app-account configuration under the zaid.
		AccountsProto.Account.AccountConfiguration orgConf = RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid,AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
		if(orgConf != null )
		{
			String newpolVal = CSUtil.getRemovedSyncConfiguration(orgConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
			// A non-null result counts as removed. An empty value deletes the whole configuration;
			// otherwise the remaining value is written back.
			if(newpolVal != null)
			{
				isOrgSyncRemoved = true;
				if(!newpolVal.isEmpty())
				{
					RestProtoUtil.POSTonPUT(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
												,AccountsProto.Account.AccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build());
				}
				else
				{
					RestProtoUtil.DELETE(Accounts.getAccountConfigurationURI(String.valueOf(zaid),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
				}
			}
		}
		// The GETS returns an array of app-account configurations. Each one's getParent() supplies
		// the zaaid and sub-service type used to address its write-back.
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration[] appConfs = RestProtoUtil.GETS(Accounts.getAppAccountConfigurationURI(zaid,"_@DOUBLE_SLASH@","_@DOUBLE_SLASH@",
                                                                                                  AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));

		if(appConfs != null)
		{
			for(AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration appConf : appConfs)
			{
				String newpolVal = CSUtil.getRemovedSyncConfiguration(appConf.getConfigValue(), String.valueOf(zaaid), serviceName, true);
				if(newpolVal != null)
				{
					isAppAccSyncRemoved = true;
					if(!newpolVal.isEmpty())
					{
						RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),appConf.getParent().getZaaid(),appConf.getParent().getSubServiceType(),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName())
													,AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()).setConfigValue(newpolVal).build());
					}
					else
					{
						RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(String.valueOf(zaid),appConf.getParent().getZaaid(),appConf.getParent().getSubServiceType(),AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
					}
				}
			}
		}
		// AA114 is thrown only when neither the account-level configuration nor any app-account
		// configuration contained this sync. Removing it from any one of them succeeds without
		// error.
		if(!(isAppAccSyncRemoved == true || isOrgSyncRemoved == true))
		{
			throw new IAMException(IAMException.IAMErrorCode.AA114);
		}
	
	}

	@Override
	public boolean deleteInvitation(int orgType, long zaaid, String emailID) throws IAMException {
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		String serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType,true, true);
		// Only the detail for this zaaid and service is deleted, so the same email's details for
		// other accounts stay.
		Criteria detCrt = new Criteria(Accounts.RESOURCE.INVITATIONDETAILS.ZAAID, zaaid)
    			.and(Accounts.RESOURCE.INVITATIONDETAILS.APP_NAME, serviceName);
		boolean deleteStatus = RestProtoUtil.DELETE(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID).getQueryString()
                .setCriteria(detCrt)
                .build());
		if(deleteStatus)
		{
			// After a successful detail delete, the parent invitation is removed too when it has
			// no details left and no fromUrl. The return value reflects only the detail delete.
			AccountsProto.Account.Invitation invLis = RestProtoUtil.GET(Accounts.getInvitationURI(appAcc.getZOID(), emailID).addSubResource(Accounts.RESOURCE.INVITATIONDETAILS.table()));
			if(invLis!=null && invLis.getInvitationDetailsCount()==0 && !invLis.hasFromUrl())
			{
				RestProtoUtil.DELETE(Accounts.getInvitationURI(appAcc.getZOID(),emailID));
			}
		}
		return deleteStatus;
	}
	
    public boolean updateAppAccountInvitationStatus(int orgType, long zaaid, String emailID, boolean status) throws IAMException 
    {
    	throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
		// Defaults sendMail to true.
		return reInviteUserToAppAccount(orgType, zaaid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true);
	}

	@Override
	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException {
		
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		validateAppAccountStatus(appAcc);
		// The current invitation is read through Util.appAccountVOAPI, and null throws A102. Its
		// stored fields are the baseline for the comparisons below.
		Invitation inv = Util.appAccountVOAPI.getAppAccountInvitation(orgType, zaaid, emailID);
		if(inv == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.A102);
		}
		if(idp==-1)
        {
            // An idp of -1 gets the same provider default as a first invite.
            idp = AccountsConstants.IdentityProvider.ZOHO.dbValue();
        }
		AccountsProto.Account.Invitation.Builder invbuilder = AccountsProto.Account.Invitation.newBuilder()
                .setIpAddress(ipAddress)
                .setIdp(idp)
                .setInviteStatus(0);
		AccountsProto.Account.Invitation.InvitationDetails.Builder invDetails = AccountsProto.Account.Invitation.InvitationDetails.newBuilder();
		boolean isDetailUpdated = false;
	    
	    // The role name is compared case-insensitively with the stored one, and any difference is
	    // put on the detail builder.
	    if(!inv.getRoleName().equalsIgnoreCase(roleName))
	    {
	    	isDetailUpdated = true;  
	    	invDetails.setRoleName(roleName);
	    }
	    // Names are applied whenever non-null, even when empty. Accept and reject URLs must
	    // instead pass Util.isValid and differ from the stored values.
	    if( firstName != null )
	    {
	        invbuilder.setFirstName( firstName );
	    }
		if( lastName != null )
		{
		    invbuilder.setLastName( lastName );
		}
	    if(Util.isValid(acceptURL))
	    {
	    	if(!inv.getAcceptUrl().equalsIgnoreCase(acceptURL))
	    	{
	    		isDetailUpdated = true;
	    		invDetails.setAcceptUrl(acceptURL);
	    	}
	    }
	    if(Util.isValid(rejectURL))
	    {
	    	if(!inv.getRejectUrl().equalsIgnoreCase(rejectURL))
	    	{
	    		isDetailUpdated = true;
	    		invDetails.setRejectUrl(rejectURL);
	    	}
	    }
        
		// The detail PUT is sent with allow.restrict set to true even when no detail field
		// changed. It is then re-read so the refreshed detail can be attached to the invitation
		// PUT.
		RestProtoUtil.PUT(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID,inv.getAppaccountInvitationId()).addAttribute("allow.restrict", "true"),invDetails.build());
		AccountsProto.Account.Invitation.InvitationDetails invDet = RestProtoUtil.GET(Accounts.getInvitationDetailsURI(appAcc.getZOID(), emailID,inv.getAppaccountInvitationId()));
		// The invitation is PUT with send.mail set explicitly to true or false, invite status 0
		// and the re-read detail. Success means a non-null resource instance.
		URI invu = RestProtoUtil.PUT(Accounts.getInvitationURI(appAcc.getZOID(),emailID).addAttribute("send.mail", sendMail ? "true":"false").addAttribute("INVITATION_DETAILS", invDet),invbuilder.build());	
		String retzuid =invu.getResourceInstance();
	    if( retzuid != null )
	    {
	        return true;
	    }
       
        return false;
	}

	public boolean reInviteUserToAppAccount(int orgType, long zaaid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL,String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useAppAccountLogo) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
		// A missing account returns false rather than AA103. The PUT carries only screenName, and
		// success means a non-null PUT result.
		if( appAcc == null )
		{
			return false;
		}
		return RestProtoUtil.PUT(Accounts.getAppAccountURI(appAcc.getZOID(), zaaid), AccountsProto.Account.AppAccount.newBuilder().setScreenName(screenName).build())!=null;
	}

	@Override
	public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
		// Returns -1 when there is no usable default, the same sentinel util.getDefaultAppAccount
		// uses for none.
		AppAccount app =  Util.appAccountVOAPI.getDefaultAppAccount(orgType, zuid, environment);
		return app == null ? -1 : app.getZAAID();
	}

	public List<AccountMember> getMembers(int orgType, long zaaid, String zarid, int type, int start, int limit)
			throws IAMException {
		// Types 0 and 1 both list members the same way through Util.appAccountVOAPI, without
		// passing type on. Type 2 is unsupported, and any other type gives null.
		if( type == 1 ||  type == 0)
		{
			return Util.appAccountVOAPI.getMembers(orgType, zaaid, zarid, start, limit);
		}
		else if( type == 2 )
		{
	        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
		}
		return null;
	}
	
	public List<AccountMember> getMembers(int orgType, long zaaid, int memberStatus, String zarid, int type, int start, int limit) throws IAMException
    {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

	public List<AccountMember> getExternalMembers(int orgType, long zaaid, String zarid, int start, int limit)
			throws IAMException {
		// External-member listing, adding, deleting and iteration are not available in the portal.
		// These methods throw.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String zarid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addExternalMember(int orgType, long zaaid, long zuid, String[] zarids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, List<String>> addExternalMembers(int orgType, long zaaid, List<AccountMember> members) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public boolean deleteExternalMember(int orgType, long zaaid, long zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, String zarid, int userType)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Iterator<AccountMember> getMembersIterator(int orgType, long zaaid, int memberStatus, String zarid,
			int userType) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}


	@Override
	public Iterator<AccountMember> getExternalMembersIterator(int orgType, long zaaid, String zarid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<AccountMember> getExternalMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public List<AccountMember> getAccountMembers(int orgType, long zaaid, Long[] zuids) throws IAMException {
		// Delegates to _getMembers through the shared Util.appAccountVOAPI entry point.
		return Util.appAccountVOAPI._getMembers(orgType, zaaid, zuids);
	}

	public List<Long> getExternalZAAIDsForUser(int orgType, long zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateMemberRoles(int orgType, String zaaid, String zuid, String[] zarids) throws IAMException
	{
		// Replaces the member's roles with exactly zarids. New roles are validated and POSTed
		// first, then every role not in zarids is deleted. For example, current {a,b} and
		// requested {b,c} posts c and then deletes a. A missing member throws AA123.
		AccountMember member = Util.appAccountVOAPI.getMember(orgType, IAMUtil.getLong(zaaid), IAMUtil.getLong(zuid));
		if( member == null )
		{
			throw new IAMException(IAMException.IAMErrorCode.AA123);
		}
		List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole> memberRolesList = new ArrayList<>();
		for(String zarid : zarids) {
			// Roles the member already has are skipped, so they are neither re-posted nor
			// re-validated.
			if(!member.getZarids().contains(zarid)) {
				if(!ServiceOrgUtil.isValidRole(orgType, zarid)) {
					throw new IAMException(IAMException.IAMErrorCode.AA105);
				}
				memberRolesList.add(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid).build());
			}
		}
		Accounts.AccountMemberRoleURI uri = Accounts.getAccountMemberRoleURI(member.getZaid(), zaaid, orgType, zuid);
		if(!memberRolesList.isEmpty()) {
			RestProtoUtil.POST(uri, memberRolesList.toArray(new AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole[memberRolesList.size()]));
		}
		// The delete runs after the POST, so the member briefly holds old and new roles rather
		// than none.
		uri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, Criteria.Comparator.NOT_IN, (Object[])zarids));
		RestProtoUtil.DELETE(uri);
		return true;
	}
	
	public void setAppAccountUserLicense(int type, long zaaid,String licValue) throws IAMException, ResourceException
	{
		// The checks run in order: an invalid license value gives L105, an unresolved zaid gives
		// AA103, then the status check. POSTONPUT creates or replaces the NO_OF_USERS license
		// attribute.
		if(!IAMUtil.isValid(licValue)) {
			throw new IAMException(IAMException.IAMErrorCode.L105);
		}
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).POSTONPUT(AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense.newBuilder().setLicenseAttributeValue(licValue).build());
	}

	public String getAppAccountUserLicense(int type, long zaaid) throws IAMException, ResourceException
	{
		String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		validateAppAccountStatus(type, zaaid);
		// Reads the same NO_OF_USERS attribute after the same zaid and status checks. A result
		// that fails IAMUtil.isValid gives null.
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountLicense lic = Accounts.getAppAccountLicenseURI(zaid, zaaid, type, AccountsConstants.LicenseAttributes.NO_OF_USERS.dbValue()).GET();
		if(IAMUtil.isValid(lic))
		{
			return lic.getLicenseAttributeValue();
		}
		return null;
	}
	
	@Override
	public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException
	{
		// Domain lookups and edits are not available in the portal. Every domain method here
		// throws.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<ServiceOrgDomain> getDomains(int orgType, long zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public AppAccount getAppAccount(int orgType, String domain) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean isDomainExists(int orgType, String domain) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public VOMap<AppAccount> getAppAccounts(int orgType, String[] domains) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addDomain(int orgType, long zaaid, ServiceOrgDomain domain) throws IAMException {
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
	
	public String addResellerOrg(int orgType, String clientEmail, String clientfirstName, String clientlastName,
		     String orgName, String screenName, String description, String resellerRole, String clientRole,
		     String orgDomain, int idp) throws IAMException
	{
		// Reseller org creation is not available in the portal.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	@Override
	public AccountsProto.Account.AccountJoinRequests getAccountJoinRequests(int orgType, String zaaid, String zuid) throws IAMException {
		// Account join requests are not available in the portal. All six join-request methods
		// throw.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean addAccountJoinRequest(int orgType, String zaaid, String zuid, String roleName, JSONObject argsDataJSON) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean acceptAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean rejectAccountJoinRequest(int orgType, String zaaid, String zuid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<AccountsProto.Account.AccountJoinRequests> getAllAccountJoinRequests(int orgType, String zaaid, int start, int limit) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean verifyAppPassword(int orgType, long zaaid, String password) throws IAMException {
		// App-specific passwords are not available in the portal.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String generateAppSpecificPassword(int orgType, long zaaid, String keyLabel,String ipAddress) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean deleteAppSpecificPassword(int orgType, long zaaid, String keyLabel) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Map<String, String> getAllAppAccountsForPartner(int orgType, String partnerZaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public int inviteUserToDirectory(int type, int serviceType, String serviceZID, Invitation invitation,
			String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException
	{
		// Directory invitations and adding users to directories are not available in the portal.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, String> inviteUserToDirectory(int type, int serviceType, String serviceZID,
			List<Invitation> invitations, String ipAddress, VOMap<Object> customParam, boolean sendMail)
			throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean associatePartnerOrg(int orgType, String partnerZaid, String zaaid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean disassociatePartnerOrg(int orgType, String zaaid) throws IAMException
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

	public boolean updateFieldsToCRMsalesAccount(int orgType, long zaaid, int moduleCode, JSONObject fields) 
			throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean addAppAccountZAID(int orgType,String zaaid, String zaid) throws IAMException
	{
		// Long.parseLong throws NumberFormatException for a non-numeric zaaid before the status
		// check. util then adds the zaid mapping.
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
    	validateAppAccountStatus(appAcc);
		return util.addPortalZaidMapping(orgType, zaaid, zaid);
	}
	
	public boolean deleteAppAccountZAID(int orgType,String zaaid, String zaid) throws IAMException
	{
		// Unlike adding, removing a mapping skips the account lookup and the status check.
		return util.deletePortalZaidMapping(orgType, zaaid, zaid);
	}
	
	public List<String> getAppAccountZAIDs(int orgType,String zaaid) throws IAMException
	{
		AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
    	validateAppAccountStatus(appAcc);
		// Mappings are stored under the parent org type from getconvertedOrgType and the zaid of
		// the zaaid. MAPPING_TYPE "ZAID" together with ZAAID selects the zaids mapped to this
		// account.
		int parentOrg = ServiceOrgUtil.getconvertedOrgType(orgType);
    	Accounts.PortalMappingURI uri = Accounts.getPortalMappingURI(util.getZaid(Long.parseLong(zaaid)), parentOrg).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zaaid))).build();
    	AccountsProto.Account.ClientPortalOrgType.PortalMapping[] maps =  RestProtoUtil.getAllMessages(uri);
    	// A null result gives null. Otherwise each mapping key is one mapped zaid, in the order
    	// returned.
    	if( maps == null )
    	{
    		return null;
    	}
    	List<String> zaids = new ArrayList<>(maps.length);
    	for(AccountsProto.Account.ClientPortalOrgType.PortalMapping map : maps ) {
    		zaids.add(map.getMappingKey());
    	}
		return zaids;
	}
	
	public AppAccount getAppAccountByZAID(int orgType,String zaid) throws IAMException
	{
		// Reverse lookup: util finds the zaaid mapped to this zaid. An unmapped zaid gives null;
		// otherwise the account is returned without a status check.
		String zaaid = util.getPortalMappedZAAID(orgType, zaid);
		if(zaaid == null) {
			return null;
		}
		return Util.appAccountVOAPI.getAppAccount(orgType, Long.parseLong(zaaid));
	}

	public Map<String, List<Long>> updateExternalMembersStatus(int orgType, long zaaid, Long[] zuids, int status)
			throws IAMException {
		// External-member status and role updates are not available in the portal.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");	
	}
	
	public boolean updateExternalMemberStatus(int orgType, long zsoid, long zuid, int status)
			throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public Map<String, List<Long>> updateExternalMembersRole(int orgType, long zaaid, Long[] zuids, String zarid, boolean removeExistingRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateExternalMemberRole(int orgType, long zaaid, long zuid, String zarid, boolean removeExistingRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateExternalMemberRoles(int orgType, long zaaid, long zuid, String[] zarids, boolean removeExistingRoles) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<Invitation> getAppAccountInvitations(int orgType, long zaaid, int status) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean updateMaxOrgUsers(int orgType, final long zaaid, long count) throws IAMException 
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
		// OIDC and SAML app queries are not available in the portal.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	@Override
	public OIDCAppVO getOIDCApp(int orgType, String zaaid, String appId) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public OAuthClientVO getOIDCClientApp(int orgType, String zaaid, String appid, String clientZid) throws IAMException 
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	@Override
	public List<String> getAllOIDCAppsOfUser(int orgType, String zaaid, String zuid) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public boolean regenerateSAMLAppCertificate(String zaaid, String appid, String algorithm) throws IAMException
	{
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public String getAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		// orgType must convert (AA115) and the zaaid must resolve to a zaid (AA103). There is no
		// status check, and a missing configuration reads as null.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if(porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = util.getZaid(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration configuration = RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid, zaaid, orgType, configName));
		return configuration != null ? configuration.getConfigValue() : null;
	}

	public String getAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException {
		// The same conversion and zaid checks apply as for configurations. A missing attribute
		// reads as null.
		int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true, true);
		if(porgType == -1) {
			throw new IAMException(IAMException.IAMErrorCode.AA115);
		}
		String zaid = util.getZaid(zaaid);
		if(!IAMUtil.isValid(zaid)) {
			throw new IAMException(IAMException.IAMErrorCode.AA103);
		}
		AccountsProto.Account.AppAccount.AccountAttribute attribute = RestProtoUtil.GET(Accounts.getAccountAttributeURI(zaid, zaaid, attributeKey));
		return attribute != null ? attribute.getAttributeValue() : null;
	}

	public boolean setAppAccountAttribute(int orgType, String zaaid, String attributeKey, String attributeValue)
		throws IAMException
	{
		// Any invalid argument is logged with all three values and returns false instead of
		// throwing.
		if(!IAMUtil.isValid(new Object[] {zaaid, attributeKey, attributeValue})) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}, attr_val:{2}", new Object[] {zaaid, attributeKey, attributeValue});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		// Status failures still throw. An exception from the write itself is logged and turned
		// into false.
		validateAppAccountStatus(appAccount);
		
		AccountsProto.Account.AppAccount.AccountAttribute attr = AccountsProto.Account.AppAccount.AccountAttribute.newBuilder().setAttributeKey(attributeKey)
			.setAttributeValue(attributeValue).build();
		try {
			RestProtoUtil.POSTonPUT(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey), attr);
			return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount attribute", e);
		}
		return false;
	}

	public boolean deleteAppAccountAttribute(int orgType, String zaaid, String attributeKey) throws IAMException {
		// Invalid input is logged and gives false. Status failures throw, and a failing DELETE is
		// logged and gives false.
		if(!IAMUtil.isValid(new Object[] {zaaid, attributeKey})) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, attr_key:{1}", new Object[] {zaaid, attributeKey});
			return false;
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		
		try
		{
			return RestProtoUtil.DELETE(Accounts.getAccountAttributeURI(appAccount.getZOID(), zaaid, attributeKey));
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount attribute", e);
		}
		return false;
	}

	public boolean setAppAccountConfiguration(int orgType, String zaaid, String configName, String configValue)
		throws IAMException
	{
		if(!IAMUtil.isValid(new Object[] {zaaid, configName, configValue})) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}, conf_val:{2}", new Object[] {zaaid, configName, configValue});
			return false;
		}
		// Names that AppModelUtil reports as internal app-service configuration are refused with
		// AA127 before the account is even looked up, so this setter cannot write them.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		
		AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration  appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder()
			.setConfigName(configName).setConfigValue(configValue).build();
		try {
			// POSTonPUT creates or replaces the named configuration under the account's ZOID. Any
			// exception is logged and gives false.
			RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName), appConfig);
			return true;
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while updating AppAccount configuration", e);
		}
		return false;
	}

	public boolean deleteAppAccountConfiguration(int orgType, String zaaid, String configName) throws IAMException {
		if(!IAMUtil.isValid(new Object[] {zaaid, configName})) {
			LOGGER.log(Level.WARNING, "Invalid input passed zaaid:{0}, conf_name:{1}", new Object[] {zaaid, configName});
			return false;
		}
		// The same internal-name guard as the setter applies, so internal configuration cannot be
		// deleted through this method either.
		if(AppModelUtil.isInternalAppServiceConfiguration(configName)) {
			throw new IAMException(IAMException.IAMErrorCode.AA127);
		}
		AppAccount appAccount = Util.appAccountVOAPI.getAppAccount(orgType, IAMUtil.getLong(zaaid));
		validateAppAccountStatus(appAccount);
		
		try {
			return RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(appAccount.getZOID(), zaaid, orgType, configName));
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "@@@Exception while deleting AppAccount configuration", e);
		}
		return false;
	}

	public boolean inviteExternalUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam,
		boolean sendMail, String orgName) throws IAMException {
		// Invitation templates, external invitations and external re-invites are not available in
		// the portal. These methods throw.
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
	
	public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zaaid) throws IAMException
	{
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

	public boolean deleteExternalInvitation(int orgType, String zaaid, String emailID) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public Invitation getExternalInvitation(int orgType, String zaaid, String emailId) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public List<Invitation> getExternalInvitations(int orgType, String zaaid) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}

	public boolean reInviteExternalUser(int orgType, String zaaid, String emailID, String firstName, String lastName,
			String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData,
			VOMap<Object> customParam, int idp, boolean sendMail) throws IAMException {
		throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
	}
}
