package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.AccountMemberURI.AccountMemberURIQueryString;
import com.zoho.accounts.Accounts.AppAccountServiceURI;
import com.zoho.accounts.Accounts.AppAccountServiceURI.AppAccountServiceURIQueryString;
import com.zoho.accounts.Accounts.AppAccountURI;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AccountType;
import com.zoho.accounts.AccountsConstants.Environment;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember;
import com.zoho.accounts.AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails;
import com.zoho.accounts.AccountsProto.Account.User.UserServiceDetails.UserServicePreference;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;
import com.zoho.resource.ResourceException.ResourceErrorCode;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * App-account reads and writes go through the REST proto layer. Every method first resolves the
 * owning zaid from a zuid or zaaid.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI{


    
   
    public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());


    @Override
    public List<AppAccount> getAllAppAccountsCredentialsForService(int type,String serviceName,long zuid) throws IAMException {
 
        // A user with no resolvable zaid yields null rather than an empty list.
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (zaid == null) {
            return null;
        }
        // Matches this user's member rows and excludes those whose IS_ACTIVE is 2.
        Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS, 2);
        // Keeps only services with ACCOUNT_STATUS 1 for the given service name.
        Criteria appServiceCrit = new Criteria(RESOURCE.APPACCOUNTSERVICE.ACCOUNT_STATUS, 1).and(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.EQUALS, serviceName);
        AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid, "_@DOUBLE_SLASH@")
                .getQueryString()
                .addSubResource(RESOURCE.APPACCOUNTPOLICY.table())
                .setCriteria(appServiceCrit.and(memberCriteria))
                .build();
        
        AppAccount[] aas = (AppAccount[]) RestProtoUtil.getAllMessages(appAccountURI);
        if(aas == null) {
            return null;
        }
        
        
        // A second fetch with the same filters adds the member and role rows, which the
        // app-account fetch above does not include.
        AppAccountServiceURI appAccountServURI = Accounts.getAppAccountServiceURI(zaid, "_@DOUBLE_SLASH@", "_@DOUBLE_SLASH@").getQueryString()
                .setCriteria(appServiceCrit.and(memberCriteria)).build();
        
        AppAccountService[] appAccService = (AppAccountService[])RestProtoUtil.getAllMessages(
                appAccountServURI
                .addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria)
                .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        
        // The app-account array is non-null here. The service array may still be null.
        return mergeAppAccountServiceTopAppAccount(type, aas, appAccService, true);
    }
    
 
    
    
    
    @Override
    public long getDefaultZaaid(int orgType, long zuid, String serviceName) throws IAMException {
        // Delegates with the production environment.
        return Util.appAccountAPI.getDefaultZaaid(orgType,zuid, serviceName, Environment.PRODUCTION.getasInt());
    }
    
    @Override
    public long getDefaultZaaid(int orgType, long zuid, String serviceName, int environment) throws IAMException {        
        // The service id is resolved before the zaid is checked.
        int serviceID = ProtoUtil.getServiceId(serviceName);
        
        String zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        if (!IAMUtil.isValid(zaid)) {
            // -1 means no default app account could be found.
            return -1;
        }
        
        // once migrated, the production default is read from UserServiceDetails instead of the preference
            if(environment == Environment.PRODUCTION.getasInt() && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {			
            UserServiceDetails usd = (UserServiceDetails)RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, serviceID));
        	if(usd != null && usd.hasDefaultAppAccount() && Util.isValid(usd.getDefaultAppAccount())) {
        	    return IAMUtil.getLong(usd.getDefaultAppAccount());
        	}
        }else {
            // The preference key depends on the environment, so each environment keeps its own
            // default.
            String key = Util.getDefaultOrgKey(environment);
            UserServicePreference pref = (UserServicePreference)RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), String.valueOf(serviceID), key));
            if(pref != null && Util.isValid(pref.getPreferenceValue())) {
                return IAMUtil.getLong(pref.getPreferenceValue());
            }
        }
        return -1;
    }
    


    @Override
    public List<AppAccountService> getAppAccountServices(int OrgType,long zaaid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        return getAppAccountServices(zaid, zaaid);
    }
    
    /**
     * Returns null when zaid is invalid or nothing is found, and never an empty list built here.
     */
    private List<AppAccountService> getAppAccountServices(String zaid, long zaaid) throws IAMException {
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid);
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI);
        if (aas == null) {
            return null;
        }
        // Arrays.asList gives a fixed-size view of the array, so callers cannot add to or remove
        // from it.
        return Arrays.asList(aas);
    }
    

    @Override
    public AppAccountService getAppAccountService(int orgType,long zaaid, String serviceName) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        // Including orgType in the URI addresses one service, so a single message is fetched
        // rather than a list.
        AppAccountServiceURI aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid,orgType);
        AppAccountService aas = (AppAccountService)RestProtoUtil.GET(aasURI);
        
        return aas;
    }
    
    
    @Override
    public List<AppAccountService> getAppAccountService(int orgType,long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString();
        
        // Each service carries only this user's member rows, excluding IS_ACTIVE 2, plus their
        // roles.
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI.build()
                .addSubResource(RESOURCE.ACCOUNTMEMBER.table(), 
                        new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).
                            and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS, 2)
                        )
                .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    @Override
    public List<AccountMember> getAccountMember(int ServiceType,long zaaid, long zuid) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        // Member rows for one user come with their roles attached.
        AccountMemberURIQueryString aasURI = Accounts.getAccountMemberURI(zaid, zaaid,"_@DOUBLE_SLASH@", zuid).getQueryString().addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
        
        AccountMember[] aas = (AccountMember[]) RestProtoUtil.getAllMessages(aasURI.build());
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    @Override
    public List<AccountMember> _getAccountMember(int ServiceType,long zaaid, long zuid,String[] servNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        // Only members of services whose app name is in servNames are returned.
        AccountMemberURIQueryString aasURI = Accounts.getAccountMemberURI(zaid, zaaid,"_@DOUBLE_SLASH@", zuid)
                        .getQueryString()
                        .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, servNames))
                        .addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table());
        
        AccountMember[] aas = (AccountMember[]) RestProtoUtil.getAllMessages(aasURI.build());
        
        if(aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    @Override
    public List<AppAccountService> _getAppAccountServices(int orgType,long zaaid,String[] serviceNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, serviceNames));
        
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil.getAllMessages(aasURI.build());
        if (aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    
    
    @Override
    public List<AppAccountService> _getAppAccountServices(int orgType,long zaaid,long zuid,String[] serviceNames) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            return null;
        }
        
        // This criteria is applied twice. Once in the service filter, and once on the member
        // sub-resource so that only this user's member rows are returned.
        Criteria memberCriteria = new Criteria(RESOURCE.ACCOUNTMEMBER.ZID, zuid).and(RESOURCE.ACCOUNTMEMBER.IS_ACTIVE, Comparator.NOT_EQUALS,
                2);
        
        AppAccountServiceURIQueryString aasURI = Accounts.getAppAccountServiceURI(zaid, zaaid).getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME, Comparator.IN, serviceNames).and(memberCriteria));
        
        AppAccountService[] aas = (AppAccountService[]) RestProtoUtil
                .getAllMessages(aasURI.build().addSubResource(RESOURCE.ACCOUNTMEMBER.table(), memberCriteria).addSubResource(RESOURCE.ACCOUNTMEMBERROLE.table()));
        if (aas == null) {
            return null;
        }
        return Arrays.asList(aas);
    }
    
    
    
    public long createAppAccount(int type,String zaid,long zuid,String serviceName,String screenName, String displayName,boolean addAccountMember,String zarid) throws IAMException {
		return createAppAccount(type, zaid, zuid, serviceName, screenName, displayName, addAccountMember, zarid, OrgExposedTypes.NORMAL_ORG.getType(), Environment.PRODUCTION.getasInt());
	}

    public long createAppAccount(int type,String zaid, long zuid, String serviceName, String screenName, String displayName, boolean addAccountMember, String zarid, int isExposed, int environment) throws IAMException {
       
        // zaid may still be null after this lookup. That case leads to org creation below.
        if (zaid == null) {
            zaid = RestProtoUtil.getZAIDFromZUID(zuid);
        }
       
        // An unrecognised exposure value falls back to NORMAL_ORG.
        if (OrgExposedTypes.getOrgExposedTypes(isExposed) == null) {
            isExposed = OrgExposedTypes.NORMAL_ORG.getType();
        }
        // The environment is normalised before it is stored on both the app account and the
        // service.
        environment = Environment.getValidEnvironment(environment);
       
        boolean addOrg = false;
        
        AccountsProto.Account acc = (AccountsProto.Account)RestProtoUtil.GET(Accounts.getAccountURI(zaid));
        AccountType accType = AccountsConstants.AccountType.getAccountType(acc.getAccountType());
        
        // A known account type that is neither an org nor CLIENT gets a new org created for the
        // app account. A null type leaves addOrg false.
        if(accType != null && !accType.isOrg() && !AccountsConstants.AccountType.CLIENT.equals(accType)) {
        		addOrg = true;
        }

        // The new org's id replaces zaid. An id of -1 is treated as failure and raises O101.
        if (zaid == null || addOrg) {
            long zoid = Util.ORGAPI.addOrg(screenName, displayName, zuid);
            
            if(zoid == -1) {
                throw new IAMException(IAMErrorCode.O101);
            }
            zaid = zoid+"";
        }
        
       
        // Reloads the current user only when it is the user being acted on, so it reflects any org
        // created above.
        if(IAMUtil.getCurrentUser() != null ){
        	if(IAMUtil.getCurrentUser().getZUID()==zuid) {
        	     IAMUtil.setCurrentUser(Util.USERAPI.getUser(zuid));
        	           }
         }
       
        
        // Type checks run only when no org was created above. Org accounts must pass
        // isValidAppAccountType and client accounts must pass the client-portal check; otherwise
        // AA115 is thrown.
        if(!addOrg && ( ( ( accType.isOrg() ) && (  !CSUtil.isValidAppAccountType(type) )) ||
        		( (AccountType.CLIENT.equals(accType)) && (  !CSUtil.isValidAppAccountTypeForClientPortal(type)) ) )  ) {
        	throw new IAMException(IAMErrorCode.AA115);
        }
        
        AppAccountService.Builder accBuilder = AppAccountService.newBuilder()
                .setAppName(serviceName).setZuid(String.valueOf(zuid))
                .setSubServiceType(type).setIsExposed(isExposed).setEnvironment(environment);
        
        // The optional member gets exactly one role, zarid.
        if (addAccountMember) {
            accBuilder.addAccountMember(
                    AccountMember.newBuilder().setZid(String.valueOf(zuid).toString())
                        .addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)));
        }
        
        
        
        // Duplicate guard: an app account already holding this screen name and app name makes the
        // call fail with Z102 before anything is posted.
        AppAccount oldacc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid)
                .getQueryString()
                .setCriteria(new Criteria(RESOURCE.APPACCOUNT.SCREEN_NAME, screenName).
                        and(RESOURCE.APPACCOUNT.APP_NAME,serviceName))
                .addSubResource(RESOURCE.APPACCOUNTSERVICE.table(), 
                        new Criteria(RESOURCE.APPACCOUNTSERVICE.APP_NAME,serviceName)
                            .or(new Criteria(RESOURCE.APPACCOUNTSERVICE.SUB_SERVICE_TYPE,type)))
                            .build()
                );
        if(oldacc != null) {
            throw new IAMException(ResourceErrorCode.Z102.name(),ResourceErrorCode.Z102.getDescription());
        }
        
        // The requested type is converted, and the app name comes from the converted type. If that
        // name is the BC, DEFAULT or INTERNAL service, the caller's serviceName is used instead.
        int serviceType = ServiceOrgUtil.getconvertedOrgType(type, true);
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(serviceType, true, true);
        
        if (appName.equalsIgnoreCase(AccountsConstants.OrgType.BCOrgType.getServiceName()) || appName.equalsIgnoreCase(AccountsConstants.OrgType.DEFAULT.getServiceName()) || appName.equalsIgnoreCase(AccountsConstants.OrgType.INTERNAL.getServiceName())) {
            LOGGER.log(Level.INFO, "BCType or Default used by {0}", serviceName);
            appName = serviceName;
        }
        
        AppAccountURI appuri = Accounts.getAppAccountURI(zaid);
        // Flags the POST when conversion changed the type. The service row still carries the raw
        // type as its sub service type.
        if(serviceType != type) {
        	appuri.addAttribute("x-appaccount-type-missmatch", true);
        }
        
        String zaaid = RestProtoUtil.POST(appuri,
        		AppAccount.newBuilder().setAppName(appName)
        		.setScreenName(screenName).setDisplayName(displayName)
        		.setZuid(zuid+"").setIsExposed(isExposed).setEnvironment(environment)
        		.addAppAccountService(accBuilder)
                .setServiceType(serviceType).build()).getResourceInstance();
        
        
        // Sent only after the POST returns. Any exception above skips the notification.
        RedisMessageInterface.notifyUserTicketClear(zuid+"");
        // The resource instance must be numeric, or parseLong throws NumberFormatException.
        return Long.parseLong(zaaid);
    }
    
    @Override
    public  boolean changeAppAccountStatus(int OrgType,long zaaid,String appName,int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        // Write methods throw AA103 on an unresolvable zaid, while the read methods return null.
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        String  retappName = RestProtoUtil.PUT(Accounts.getAppAccountURI(zaid, zaaid),AppAccount.newBuilder().setAccountStatus(status).build()).getResourceInstance();
        
        // Success means the PUT returned a resource instance.
        if(retappName != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean changeAppAccountServiceStatus(int OrgType,long zaaid,String appName,int status) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        // The service is addressed by OrgType, so only that service's status changes.
        String retappName = RestProtoUtil.PUT(Accounts.getAppAccountServiceURI(zaid, zaaid,OrgType), AppAccountService.newBuilder().setAccountStatus(status).build()).getResourceInstance();
        if(retappName != null) {
            return true;
        }
        return false;
    }
    
    
    @Override
    public boolean associateAppAccountToApp(int OrgType,long zaaid, long zuid, String appName, boolean addAccountMember,String zarid) throws IAMException {
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if(!IAMUtil.isValid(zaid)){
            throw new IAMException(IAMErrorCode.AA103);
        }
       
        AppAccount appAcc = (AppAccount)RestProtoUtil.GET(Accounts.getAppAccountURI(zaid,zaaid));
        
        // Status is validated before anything is posted.
        validateAppAccountStatus(appAcc,zaid,zaaid);
        
        // Unlike createAppAccount, the service's sub service type here is the converted org type.
        int serviceType = ServiceOrgUtil.getconvertedOrgType(OrgType, true);
        AppAccountService.Builder accBuilder = AppAccountService.newBuilder()
                .setAppName(appName).setSubServiceType(serviceType)
                .setZuid(zuid+"");
                
        
        if (addAccountMember) {
        	accBuilder.addAccountMember(AccountMember.newBuilder().setZid(zuid+"").addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)));
        }
       
        String retappName = RestProtoUtil.POST(Accounts.getAppAccountServiceURI(zaid,zaaid), accBuilder.build()).getResourceInstance();
        
        if(retappName != null) {
            return true;
        }
        return false;
        
    }

    @Override
    public boolean addAccountMember(int OrgType,long zaaid, long zuid, String appName, String zarid) throws IAMException {
        // Builds a single member holding one role, zarid.
        return addAccountMember(OrgType, zaaid, appName, AccountMember.newBuilder().setZid(zuid+"").addAccountMemberRole(AccountMemberRole.newBuilder().setZarid(zarid)).build());
    }
    
    @Override
    public boolean addAccountMember(int OrgType,long zaaid, String appName, AccountsProto.Account.AppAccount.AppAccountService.AccountMember[] accMember) throws IAMException {
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMErrorCode.AA103);
        }
        
        // Status is validated before the members are posted.
        validateAppAccountStatus(OrgType,zaid, zaaid);
        RestProtoUtil.POST(Accounts.getAccountMemberURI(zaid, zaaid, OrgType), accMember).getResourceInstance();

        // Returns true whenever the POST returns without throwing. The resource instance is not
        // inspected.
        return true;
    }


   

}
