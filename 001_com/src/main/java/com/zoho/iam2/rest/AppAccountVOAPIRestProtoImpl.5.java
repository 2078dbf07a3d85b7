package com.zoho.iam2.rest;

import com.adventnet.iam.AccountMember;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppAccountVOAPI;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Read and update side of AppAccountVOAPI, served through REST calls that exchange AccountsProto
 * messages. Every lookup first resolves the owning account id from a zuid or zaaid and builds its
 * URIs under that id.
 */
public class AppAccountVOAPIRestProtoImpl extends Cacheable implements AppAccountVOAPI {
    public static final Logger LOGGER = Logger.getLogger(AppAccountVOAPIRestProtoImpl.class.getName());

    @Override
    public AppAccount getDefaultAppAccount(int orgType,long zuid,int environment) throws IAMException {
        // Normalize before use: the result both selects the preference key and is compared with
        // PRODUCTION below.
        environment = AccountsConstants.Environment.getValidEnvironment(environment);

        // The app id comes from the org type. A development setup overrides it with the current
        // service's id, and a null id after that fails with AA115.
        String appID = CSUtil.getServiceAppID(orgType);
        // in a development setup, use the current service's id
        if (Util.isDevelopmentSetup()) {
            Service serv = Util.getCurrentService();
            if (serv != null) {
                appID = String.valueOf(serv.getServiceId());
            }
        }

        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        // -1 is the "no default recorded" marker. It stays -1 when the lookup returns nothing or
        // an invalid value.
        Long defZaaid = -1l;

        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        // Production reads the default from UserServiceDetails only once the migration flag is
        // "true". Every other environment, or production before migration, reads a per-environment
        // preference key.
        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt()
            && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {

            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts
                .getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
            }

        } else {
            String key =  Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts
                .getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
            }        
        }

        // A stored default is returned only if its app account exists, has status 1 and the user
        // is an active member of it. There is no fallback to another account.
        if (defZaaid != -1 && defZaaid != -1l) {
            AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid);
            if (ap != null && ap.getAccountStatus() == 1) {
                AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
                if (mem != null && mem.isActive()) {
                    return ap;
                }
            }
        }

        return null;
    }

    @Override
    public long getDefaultZaaid(int orgType, long zuid, int environment) throws IAMException {
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        
        String appID = CSUtil.getServiceAppID(orgType);
        // in a development setup, use the current service's id
        if (Util.isDevelopmentSetup()) {
            Service serv = Util.getCurrentService();
            if (serv != null) {
                appID = String.valueOf(serv.getServiceId());
            }
        }

        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        // Same lookup as getDefaultAppAccount, but the id is returned instead of the account and
        // -1 means none.
        Long defZaaid = -1l;

        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);

        if (environment == AccountsConstants.Environment.PRODUCTION.getasInt()
            && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {

            AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts
                .getUserServiceDetailsURI(zaid, Long.valueOf(zuid), appID));
            if (usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
                defZaaid = IAMUtil.getLong(usd.getDefaultAppAccount());
            }
        } else {

            String key = Util.getDefaultOrgKey(environment);
            AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts
            .getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(appID), key));
            if (pref != null && Util.isValid(pref.getPreferenceValue())) {
                defZaaid = IAMUtil.getLong(pref.getPreferenceValue());
            }

        }


        if (defZaaid != -1) {
            
            AppAccount ap = Util.appAccountVOAPI.getAppAccount(orgType, defZaaid);
            // A default that points to a missing app account is logged and treated as no default.
            if(ap == null) {
                LOGGER.log(Level.WARNING, "Default zaaid {0} present for user {1} but not appaccount", new Object []{defZaaid, zuid});
                return -1;
            }       

            if (ap.getAccountStatus() == 1) {
                AccountMember mem = Util.appAccountVOAPI.getMember(orgType, ap.getZAAID(), zuid);
                if (mem != null && mem.isActive()) {
                    return ap.getZAAID();
                }
            }
        }

        return -1;
    }


    /**
     * No role filter.
     */
    public List<AccountMember> getMembers(int orgType,long zaaid,int start,int limit) throws IAMException {
        return Util.appAccountVOAPI.getMembers(orgType, zaaid, null, start, limit);
    }

    @Override
    public List<AccountMember> getMembers(int orgType,long zaaid,String zarid,int start, int limit) throws IAMException {
        // Status -1 matches no case in the switch below, so members are not filtered by status.
        return getMembers(orgType, zaaid, -1, zarid, start, limit);
    }

    @Override
    public List<AccountMember> getMembers(int orgType,long zaaid,int memberStatus, String zarid,int start,int limit) throws IAMException {
        // An unresolvable zaaid fails with AA103 before any member query is sent.
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);


        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }

        var uri = Accounts.getAccountMemberURI(zaid, zaaid, orgType);
        var qs = uri.getQueryString();
        // Member roles are requested with each member.
        qs.addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table());


        Criteria criteria = null, criteria2 = null;


        // A null, invalid or "-1" role id means no role filter. Any other id must be a role of
        // this org type or the call fails with AA105.
        if (IAMUtil.isValid(zarid) && !"-1".equals(zarid)) {
            if (!ServiceOrgUtil.isValidRole(orgType, zarid)) {
                throw new IAMException(IAMException.IAMErrorCode.AA105);
            }
            criteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBERROLE.ZARID, zarid);
        }

        // -2 selects both active and inactive members; other values filter nothing
        switch(memberStatus) {
            // 0, 1 and 2 filter on that exact IS_ACTIVE value.
            case 0:
            case 1:
            case 2:
                criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, memberStatus);
                break;
            case -2:
                criteria2 = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 1)
                    .or(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, 0));
        }

        
        // With only a status filter, it is set as is. With both, it is joined with AND onto the
        // role criteria, which is set below. Example: zarid "5" and status 1 give ZARID = 5 AND
        // IS_ACTIVE = 1.
        if (criteria == null && criteria2 != null) {
            qs.setCriteria(criteria2);
        } else if (criteria != null && criteria2 != null) {
            criteria.and(criteria2);
        }

        if (criteria != null) {
            qs.setCriteria(criteria);
        }

        // start and limit page the member list.
        qs.setLimit(start, limit);


        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] members = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.GETS(uri);

        // A null response gives null, not an empty list.
        if (members == null) {
            return null;
        }

        List<AccountMember> accountMems = new ArrayList<AccountMember>(members.length);

        for(var member : members) {
            accountMems.add(ProtoToZliteUtil.toAccountMember(member));
        }

        return accountMems;


    }

    public List<AppAccount> _getAppAccounts(int orgType,Long[] zaaids) throws IAMException {
        // Null or empty input gives null. More than 1000 ids fail with U122, for example 1001 ids.
        if (zaaids == null || zaaids.length < 1) {
            return null;
        }
        if (zaaids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }

        if (zaaids.length > 0) {
            // -1 means the org type has no converted type, which fails with AA115.
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
            if (orgOrgType == -1) {
                throw new IAMException(IAMException.IAMErrorCode.AA115);
            }
            // The account id is resolved from the first zaaid only, and the whole IN query for all
            // ids runs under it.
            String zaid = RestProtoUtil.getZAIDFromZAAID(zaaids[0]);
            if (zaid == null) {
                return null;
            }
            
            Criteria crit = new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids);

            URI uri = AppModelUtil.getAppAccountURI(zaid, orgOrgType, -1, orgType, crit);
            
            AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(uri);
            if (aas != null) {
                List<AppAccount> apps = new ArrayList<AppAccount>();
                for(AccountsProto.Account.AppAccount appAccount : aas) {
                    apps.add(ProtoToZliteUtil.toAppAccount(appAccount));
                }
                return apps;
            }
        }
        return null;
    }

    @Override
    public List<AppAccount> getAppAccountsForZAID(int orgType,long zaid) throws IAMException {
        // -1 is not looked up and gives null.
        if (zaid == -1) {
            return null;
        }
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);  
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        // App accounts whose service status is 2 are left out.
        Criteria serviceCrt = new Criteria(
        	Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS,
            Criteria.Comparator.NOT_EQUALS,
            2
        );

        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zaid), porgType,-1,orgType, serviceCrt);

        AccountsProto.Account.AppAccount[] apps = (AccountsProto.Account.AppAccount[]) RestProtoUtil.getAllMessages(appUri);
        // An empty result gives null, not an empty list.
        if (apps != null && apps.length > 0) {
            List<AppAccount> appAccounts = new ArrayList<AppAccount>();
            for(AccountsProto.Account.AppAccount app : apps) {
                appAccounts.add(ProtoToZliteUtil.toAppAccount(app));
            }
            return appAccounts;
        }
        return null;

    }

    @Override
    public AppAccount getAppAccountByScreenName(int orgType, long zoid,String screenName) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }

        Criteria screenNameCriteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME,screenName);

        // zoid is used directly as the account id in the URI.
        Accounts.AppAccountURI appUri = AppModelUtil.getAppAccountURI(String.valueOf(zoid),porgType,-1,orgType, screenNameCriteria);

        AccountsProto.Account.AppAccount app = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appUri);
        if(app != null) {
            return ProtoToZliteUtil.toAppAccount(app);
        }
        return null;
    }

    public boolean changeAppAccountScreenName(int orgType, long zaaid, String screenName) throws IAMException {

        // The existing app account supplies the ZOID for the URI. When it is missing, false is
        // returned and nothing is written.
        AppAccount appAcc = Util.appAccountVOAPI.getAppAccount(orgType,zaaid);
        if(appAcc==null) {
            return false;
        }
        // True when the PUT returns a response.
        return RestProtoUtil.PUT(
            Accounts.getAppAccountURI(appAcc.getZOID(),zaaid),
            AccountsProto.Account.AppAccount.newBuilder()
                .setScreenName(screenName)
                .build()
        ) != null;
    }

    public List<AccountMember> _getAppAccountMembers(int orgType, long zaaid, Long []zids) throws IAMException {
        // Null or empty zids give null without a request.
        if(zids == null || zids.length<1) {
            return null;
        }
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        // Only members whose ZID is in zids are fetched, with their roles.
        Accounts.AccountMemberURI accMemUri = (Accounts.AccountMemberURI)Accounts.getAccountMemberURI(zaid, zaaid, orgType)
            .getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID,Criteria.Comparator.IN,(Object[]) zids))
            .addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table())
            .build();
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMembers = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember[]) RestProtoUtil.getAllMessages(accMemUri);
        if(accMembers!=null && accMembers.length>0) {
            List<AccountMember> appMems = new ArrayList<AccountMember>();
            for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember mem : accMembers){
                appMems.add(ProtoToZliteUtil.toAccountMember(mem));
            }
            return appMems;
        }
        return null;
    }
    
    /**
     * -1 for isExposed or environment, and null for displayName or description, mean "leave
     * unchanged". When all four are unchanged, nothing is sent and false is returned.
     */
    public boolean updateAppAccountInfo(int orgType, long zaaid, String displayName, String description, int isExposed, int environment) throws IAMException {
        int porgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        if (porgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        boolean update = false;

        AccountsProto.Account.AppAccount.Builder apb = AccountsProto.Account.AppAccount.newBuilder();
        AccountsProto.Account.AppAccount.AppAccountService.Builder apsb = AccountsProto.Account.AppAccount.AppAccountService.newBuilder();


        if (isExposed != -1) {
            update = true;
            AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed);
            // An unknown exposed type falls back to NORMAL_ORG.
            if (exposedType == null) {
                exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
            }
            apb.setIsExposed(exposedType.getType());
            apsb.setIsExposed(exposedType.getType());
        }

        if (environment != -1) {
            update = true;
            int venvironment = AccountsConstants.Environment.getValidEnvironment(environment);
            apb.setEnvironment(venvironment);
            apsb.setEnvironment(venvironment);
        }

        if (description != null) {
            update = true;
            apb.setDescription(description);
            apsb.setDescription(description);
        }

        if (displayName != null) {
            update = true;
            // The display name is set only on the app account, not on its service.
            apb.setDisplayName(displayName);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        if (update) {

            Accounts.AppAccountURI appUri = Accounts.getAppAccountURI(zaid, zaaid);

            // ORG_TYPE is sent only when orgType differs from its converted type.
            if (porgType != orgType) {
                appUri.addAttribute("ORG_TYPE", String.valueOf(orgType));
            }

            // The app account is written first, then its service with the sync flag. True is
            // returned without checking either response.
            RestProtoUtil.PUT(appUri, apb.build());
            RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"), apsb.build());
            return true;
        }

        return false;
    }


    @Override
    public boolean updateAppAccountOwner(int orgType, long zaaid,long zuid) throws IAMException {
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        // The new owner must already be a member of this app account for the org type, otherwise
        // AA101 is thrown.
        Object member = RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, orgType, zuid));
        
        if( member != null) {
            return RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType), 
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setZuid(String.valueOf(zuid)).build()) != null;
        }

        throw new IAMException(IAMException.IAMErrorCode.AA101);

    }


    public boolean associateParentAppAccount(int orgType, long zaaid, int parentzaaidType, long parentZaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        // -1 cannot be set as a parent. Clearing a parent goes through
        // disassociateParentAppAccount.
        if (parentZaaid == -1l) {
            throw new IAMException(IAMException.IAMErrorCode.AA109);
        }


        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        // When orgType is its own converted type, the parent is written on the app account.
        // Otherwise it is written on its service, with the sync flag set.
        if (orgType == orgOrgType) {
            RestProtoUtil.PUT(
                Accounts.getAppAccountURI(zaid, zaaid),
                AccountsProto.Account.AppAccount.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build()
            );
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid(String.valueOf(parentZaaid)).setParentOrgType(parentzaaidType).build()
            );
        } 


        return true;
    }

    public boolean associateDirectoryAppAccount(int orgType, long zaaid, long directoryZaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        // -1 cannot be set as a directory account.
        if (directoryZaaid == -1l) {
            throw new IAMException(IAMException.IAMErrorCode.AA109);
        }

        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);

        // Same routing as associateParentAppAccount: the app account for a converted org type,
        // otherwise the service with the sync flag.
        if (orgType == orgOrgType) {
            RestProtoUtil.PUT(
                Accounts.getAppAccountURI(zaid, zaaid),
                AccountsProto.Account.AppAccount.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build()
            );
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(zaid, zaaid, orgType).addAttribute("aa.sync.parentappaccount", "true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setDirectoryZaaid(String.valueOf(directoryZaaid)).build()
            );
        }
        return true;
    }

    public boolean disassociateParentAppAccount(int orgType, long zaaid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType, true);
        AppAccount aa = Util.appAccountVOAPI.getAppAccount(orgType, zaaid);
        long existingParentZaaid = aa.getParentZaaid() !=-1 ? aa.getParentZaaid() : -1;
        // Only an app account that has a parent can be disassociated. Otherwise the call fails
        // with AA110.
        if (existingParentZaaid == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA110);
        }
        if (orgOrgType == orgType) {
            Accounts.AppAccountURI aaURI = Accounts.getAppAccountURI(aa.getZOID(),zaaid);
            aaURI.addAttribute("aa.disassociate.parentappaccount","true");
            // "-1" clears the parent. The disassociate attribute is sent along with this write.
            RestProtoUtil.PUT(aaURI,AccountsProto.Account.AppAccount.newBuilder().setParentZaaid("-1").build());
        } else {
            RestProtoUtil.PUT(
                Accounts.getAppAccountServiceURI(aa.getZOID(),zaaid,orgType).addAttribute("aa.sync.parentappaccount","true"),
                AccountsProto.Account.AppAccount.AppAccountService.newBuilder().setParentZaaid("-1").build()
            );
        }
        return true;

    }

}
