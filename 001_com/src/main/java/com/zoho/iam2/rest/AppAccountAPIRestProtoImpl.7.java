package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.resource.Criteria;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI {

		public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());

    @Override
    public boolean addAppAccountConfiguration(int type, long zaaid, String serviceName, String configName, String configValue) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue);
        return (RestProtoUtil.POSTonPUT(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type,configName), appConfig.build()) != null);
        
    }

    @Override
    public boolean updateAppAccountConfiguration(int type, long zaaid, String serviceName, String configName, String configValue) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.Builder appConfig = AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration.newBuilder().setConfigName(configName).setConfigValue(configValue);
        return (RestProtoUtil.PUT(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type, configName), appConfig.build()) != null);
    }

    @Override
    public boolean deleteAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        validateAppAccountStatus(type,zaid,zaaid);
        
        return (RestProtoUtil.DELETE(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type, configName)));
    }

    @Override
    public AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration getAppAccountConfiguration(int type, long zaaid, String serviceName, String configName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        return ((AccountsProto.Account.AppAccount.AppAccountService.AppAccountConfiguration) RestProtoUtil.GET(Accounts.getAppAccountConfigurationURI(zaid,zaaid,type,configName)));
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountDetails(int type, String zaaid, long zuid, String serviceName) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        Criteria memberCriteria = new Criteria(Accounts.RESOURCE.ACCOUNTMEMBER.ZID, zuid);
        Criteria appServiceCrit = new Criteria(Accounts.RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1).and(Accounts.RESOURCE.APPACCOUNTSERVICE.APP_NAME, Criteria.Comparator.EQUALS, serviceName);
        Accounts.AppAccountURI appAccountURI = (Accounts.AppAccountURI) Accounts.getAppAccountURI(zaid, zaaid).getQueryString().addSubResource(Accounts.RESOURCE.APPACCOUNTPOLICY.table()).setCriteria(appServiceCrit.and(memberCriteria)).build();
        AccountsProto.Account.AppAccount aas = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appAccountURI);
        if (aas == null) { 
            return null;
        }
        Accounts.AppAccountServiceURI appAccountServURI = (Accounts.AppAccountServiceURI) Accounts.getAppAccountServiceURI(zaid, zaaid, type).getQueryString().setCriteria(memberCriteria).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBER.table()).addSubResource(Accounts.RESOURCE.ACCOUNTMEMBERROLE.table()).build();
        AccountsProto.Account.AppAccount.AppAccountService appAccService = (AccountsProto.Account.AppAccount.AppAccountService) RestProtoUtil.GET(appAccountServURI);
        if (appAccService != null && appAccService.getAccountMemberCount() > 0) {
            return aas.toBuilder().addAppAccountService(appAccService).build();
        }
        return null;
    }

    @Override
    public boolean updateIsExposed(int type, long zaaid, int isExposed) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        if (AccountsConstants.OrgExposedTypes.getOrgExposedTypes(isExposed) == null) {
            isExposed = AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType();
        }
        return (RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid).addAttribute("aa.sync.appaccount", "true"), AccountsProto.Account.AppAccount.newBuilder().setIsExposed(isExposed).build()) != null);
    }

    @Override
    public boolean deleteAppAccountLogo(int type, long zaaid) throws IAMException
    {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (zaid != null) {
            return RestProtoUtil.DELETE(Accounts.getAppAccountLogoURI(zaid,zaaid));
        }
        return false;
    }

    @Override
    public boolean deleteAppAccountFavicon(int type, long zaaid) throws IAMException
    {
        try{
        return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        }catch(Exception ex)
        {
                LOGGER.log(Level.WARNING, "AppAccount Favicon Deletion Failed", ex);
            }
        return false;
    }

    @Override
    public boolean isAppAccountFaviconExist(int type, long zaaid) throws IAMException
    {
        try {
            AccountsProto.Account.AppAccount aa = Util.appAccountAPI.getAppAccount(type, zaaid);
            if(aa == null)
                return false;
            return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.APPACCOUNT, String.valueOf(zaaid)));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, null, ex);
        }
        return false;
    }

    public void validateAppAccountStatus( int type, String zaid, long zaaid) throws IAMException
    {
        AccountsProto.Account.AppAccount appAcc = getAppAccount(type,zaid, zaaid);
        validateAppAccountStatus(appAcc,zaid,zaaid);
        
    }
    
    // A missing, closed or inactive app account is only logged while the logging switch is on; otherwise it is rejected.
    private void validateAppAccountStatus(AccountsProto.Account.AppAccount appAcc, String zaid, long zaaid) throws IAMException {
                if (appAcc == null || (appAcc.hasAccountStatus() && appAcc.getAccountStatus() != 1)) {
                if ("true".equals(AccountsConfiguration.getConfiguration("activeappaccount.check.enable.log", "true"))) {
                        LOGGER.log(Level.WARNING, "closed/inactive app account zaaid: " + zaaid + " zaid: " + zaid);
            } else {
                        throw new IAMException(IAMException.IAMErrorCode.AA111);
                    }
                }
    }

    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccounts(long zaid, Long[] zaaids) throws IAMException
    {
        if(zaaids.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        if (zaid == -1) {
            return null;
        }
        AccountsProto.Account.AppAccount[] aas = (AccountsProto.Account.AppAccount[]) RestProtoUtil.GETS(Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.ZAAID, Criteria.Comparator.IN, (Object[]) zaaids)).build());
        return aas != null ? Arrays.asList(aas) : null;
    }

    @Override
    public List<AccountsProto.Account.AppAccount> getAllAppAccountForService(long zaid, String serviceName, long zuid) throws IAMException
    {
        return this.getAllAppAccountsForService(serviceName, zuid);
    }

    @Override
    public boolean validateRunAsAppAccount(long zaaid, long zuid) throws IAMException {
        final AccountsProto.Account.AppAccount ap = Util.appAccountAPI.getAppAccount(-1, zaaid);
        if(ap != null && ap.getAccountStatus() == 1) {
            List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> members = Util.appAccountAPI.getAccountMember(-1, zaaid, zuid);
            if(members != null) {
                for(AccountsProto.Account.AppAccount.AppAccountService.AccountMember member:  members) {
                    AccountsProto.Account.AppAccount.AppAccountService service = Util.appAccountAPI.getAppAccountService(-1, zaaid, ServiceOrgUtil.getServiceNameFromOrgType(member.getParent().getSubServiceType(), true));
                    if(service.getAccountStatus() == 1) {
                        if(member.getIsActive() == 1) {
                            return true;
                        }
                    }
                }
            }
            
        }
        return false;
    }
    @Override
    public AccountsProto.Account.AppAccount getAppAccount(long zaid, long zaaid) throws IAMException
    {
        return getAppAccount(-1,zaid + "", zaaid);
    }

    @Override
    public boolean isServiceAdmin(long zaid,long zuid) throws IAMException {
        return Util.appAccountAPI.isServiceAdmin(zuid);
    }
    
    @Override
    public boolean validateRunAsAppAccount(long zaid, long zaaid, long zuid) throws IAMException {
        Criteria criteria = new Criteria(Accounts.RESOURCE.APPACCOUNT.ACCOUNT_STATUS, 1);
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember member = (AccountsProto.Account.AppAccount.AppAccountService.AccountMember) RestProtoUtil.GET(Accounts.getAccountMemberURI(zaid, zaaid, "_@DOUBLE_SLASH@" ,zuid).getQueryString().setCriteria(criteria).build());
        if(member == null) {
            return false;
        }
        return  member.getIsActive() == 1;
    }
    
    @Override
    public long getDefaultZaaid(long zaid, long zuid, String serviceName) throws IAMException
    {
       return Util.appAccountAPI.getDefaultZaaid(-1, zuid, serviceName);
    }

    @Override
    public boolean addAppAccountEmail(long zaid, long zaaid, String email) throws IAMException
    {
        return addAppAccountEmail(zaid, zaaid, email, null);
    }

    @Override
    public boolean addAppAccountEmail(long zaid, long zaaid, String email, String password) throws IAMException
    {
        return addAppAccountEmail(-1,zaaid,email,password);
    }

    @Override
    public boolean deleteAppAccountEmail(long zaid, long zaaid, String email) throws IAMException
    {
        return deleteAppAccountEmail(-1,zaaid,email);
    }

    @Override
    public boolean resetAppAccountPassword(long zaid, long zaaid, String password) throws IAMException
    {
        return resetAppAccountPassword(-1,zaaid,password);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String returnURL, int idp) throws IAMException
    {
        return inviteUserToAppAccount(-1, zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, returnURL, null, idp);
    }

    @Override
    public boolean reInviteUserToAppAccount(long zaaid, String emailID, String firstName, String lastName, String serviceName, String roleName, String ipAddress, String returnURL, int idp) throws IAMException
    {
        return reInviteUserToAppAccount(-1, zaaid, emailID, firstName, lastName, serviceName, roleName, ipAddress, returnURL, null, idp);
    }

    @Override
    public AccountsProto.Account.AppAccount getAppAccountInternal(long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (IAMUtil.isValid(zaid) && IAMUtil.isValid(Long.valueOf(zaaid))) {
            AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zaaid));
            return appAccount;
        }
        return null;
    }

    private List<AccountsProto.Account.AppAccount> checkAndConvertAsList(int type,AccountsProto.Account.AppAccount[] aas) throws IAMException
    {
        if(aas == null)
            return null;
        List<AccountsProto.Account.AppAccount> apacc = new ArrayList<>();
        for(AccountsProto.Account.AppAccount a : aas)
        {
            validateAppAccountType(type,a);
            apacc.add(a);
        }
        return apacc;
    }
    
    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccounts(Long[] zaaids) throws IAMException
    {
        return Util.appAccountAPI._getAppAccounts(AccountsConstants.OrgType.BCOrgType.getType(), zaaids);
    }

    @Override
    public List<AccountsProto.Account.AppAccount> _getAppAccountsCredentails(Long[] zaaids) throws IAMException {
        return Util.appAccountAPI._getAppAccountsCredentails(AccountsConstants.OrgType.BCOrgType.getType(), zaaids);
    }

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaaid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAppAccountServices(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceNames);
    }

    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> _getAccountMember(long zaaid, long zuid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAccountMember(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceNames);
    }
    
    @Override
    public List<AccountsProto.Account.AppAccount.AppAccountService> _getAppAccountServices(long zaaid,long zuid, String[] serviceNames) throws IAMException
    {
        return Util.appAccountAPI._getAppAccountServices(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceNames);
    }

    @Override
    public boolean addAppAccountEmail(long zaaid, String email) throws IAMException
    {
        return Util.appAccountAPI.addAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email);
    }

    @Override
    public boolean addAppAccountEmail(long zaaid, String email, String password) throws IAMException
    {
        return Util.appAccountAPI.addAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email,password);
    }

    @Override
    public boolean deleteAppAccountEmail(long zaaid, String email) throws IAMException
    {
        return Util.appAccountAPI.deleteAppAccountEmail(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,email);
    }

    @Override
    public boolean resetAppAccountPassword(long zaaid, String password) throws IAMException
    {
        return Util.appAccountAPI.resetAppAccountPassword(AccountsConstants.OrgType.BCOrgType.getType() ,zaaid,password);
    }

    @Override
    public long createAppAccount(String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid, int isExposedToUser) throws IAMException
    {
        int type = CSUtil.getAppAccountTypeByServiceName(serviceName);
        
        return createAppAccount(type,zaid,zuid,serviceName,screenName,displayName,addAccountMember,zarid, isExposedToUser,AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    @Override
    public long createAppAccount(String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid) throws IAMException
    {
        return createAppAccount(zaid, zuid, serviceName,screenName,displayName,addAccountMember,zarid,AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
    }

    
    @Override
    public boolean changeAppAccountStatus(long zaaid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAppAccountStatus(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName ,status);
    }

    @Override
    public boolean changeAppAccountServiceStatus(long zaaid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAppAccountServiceStatus(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName ,status);
    }

    @Override
    public boolean associateAppAccountToApp(long zaaid, long zuid, String serviceName, boolean addAccountMember, String zarid) throws IAMException
    {
        return Util.appAccountAPI.associateAppAccountToApp(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceName, addAccountMember, zarid);
    }

    @Override
    public boolean addAccountMember(long zaaid, long zuid, String serviceName,  String zarid) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,zuid,serviceName,zarid);
    }

    @Override
    public boolean changeAccountMemberStatus(long zaaid, long zuid, String serviceName, int status) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberStatus(AccountsConstants.OrgType.BCOrgType.getType(),zaaid, zuid,serviceName,status);
    }

    @Override
    public boolean changeAccountMemberRole(long zaaid, long zuid, String serviceName,  String zarid) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberRole(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,zuid,serviceName,zarid);
    }

    @Override
    public boolean changeOrgUserRole(long zaaid, long zuid, String serviceName) throws IAMException {
        return Util.appAccountAPI.changeOrgUserRole(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, zuid, serviceName);
}

    @Override
    public boolean changeAccountMemberType(long zaaid, String serviceName, long zuid, int type) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMemberType(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName, zuid, type);
    }
    
    @Override
    public boolean changeAccountMembersType(long zaaid, String serviceName, Long[] zuids, int type) throws IAMException
    {
        return Util.appAccountAPI.changeAccountMembersType(AccountsConstants.OrgType.BCOrgType.getType(), zaaid, serviceName, zuids, type);
    }

    @Override
    public boolean addAccountMember(long zaaid, String serviceName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember accMember) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,serviceName,accMember);
    }

    @Override
    public boolean addAccountMember(long zaaid, String serviceName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember) throws IAMException
    {
        return Util.appAccountAPI.addAccountMember(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,serviceName,accMember);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid,String emailID,String firstName,String lastName,String serviceName,String roleName,String ipAddress,String acceptURL,String rejectURL,int idp) throws IAMException
    {
        return Util.appAccountAPI.inviteUserToAppAccount(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,emailID,firstName,lastName,serviceName,roleName,ipAddress,acceptURL,rejectURL,idp);
    }

    @Override
    public boolean inviteUserToAppAccount(long zaaid,String emailID,String firstName,String lastName,String serviceName,String roleName,String ipAddress,String acceptURL,String rejectURL,int idp,int userOrgRole) throws IAMException
    {
        return Util.appAccountAPI.inviteUserToAppAccount(AccountsConstants.OrgType.BCOrgType.getType(),zaaid,emailID,firstName,lastName,serviceName,roleName,ipAddress,acceptURL,rejectURL,idp,userOrgRole);
    }    
}
