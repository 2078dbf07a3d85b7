package com.zoho.iam2.rest;

import static com.zoho.accounts.Accounts.getSAMLSpAppAttributeURI;
import static com.zoho.accounts.Accounts.getSAMLSpAppLogoURI;
import static com.zoho.accounts.Accounts.getSAMLSpAppURI;
import static com.zoho.accounts.Accounts.getSAMLSpUserURI;

import com.adventnet.iam.AppAccount;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.api.AppAccountInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.SAMLSpAppLogoURI;
import com.zoho.accounts.Accounts.SAMLSpUserURI;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppAttribute;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpUser;
import com.zoho.accounts.AccountsProto.Account.Policy;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.saml.SamlProviderUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This implements the app-account API over the REST proto resources. Methods that take a zaaid
 * first pass it to validateCurrentUser, while the others act on IAMUtil.getCurrentAppAccount() and
 * return false or null when there is none.
 */
public class AppAccountAPIRestProtoImpl extends Cacheable implements AppAccountInternalAPI {

    public static final Logger LOGGER = Logger.getLogger(AppAccountAPIRestProtoImpl.class.getName());
    
    public long getAppAccountCount(int type,long zaaid,String serviceName) throws IAMException {
        // -1 is the answer for a blank service, a zaaid of -1, or a zaaid with no zaid.
        if(!IAMUtil.isValid(serviceName) || zaaid == -1) {
            return -1L;
        }
        
        String zaid = RestProtoUtil.getZAIDFromZAAID(zaaid);
        
        if(!IAMUtil.isValid(zaid)) {
            return -1L;
        }
        
        long count = -1L;
        try {
            // A per-service policy overrides the configured limit. For serviceName "Mail" the
            // policy key is "Mail_APP_ACCOUNT_COUNT_SUFIX". A non-numeric policy value throws
            // NumberFormatException, which is not caught here.
            Policy policy = Accounts.getPolicyURI(zaid,serviceName+"_APP_ACCOUNT_COUNT_SUFIX").GET();
            
            if(policy != null) {
                count = Long.parseLong(policy.getPolicyValue());
            }
            else {
                String confName = "default.appaccount.service.count";
                String defaultCount = "10";
                // Fallback order is the service's own app configuration, then the global setting,
                // then "10". If the chosen value is not valid the count stays -1.
                String appConfig = AppConfiguration.getConfiguration(serviceName, "default.appaccount.count", null);
                appConfig = (appConfig != null) ? appConfig : AccountsConfiguration.getConfiguration(confName,defaultCount);
                if (Util.isValid(appConfig)) {
                    count = Long.parseLong(appConfig);
                }
            }
        }
        catch(ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while fetching appaccount policy",e);
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
        }
        
        return count;
    }
    
    /**
     * The zaaid comes from the current app account, not from a parameter. zuid is converted with
     * IAMUtil.getLong.
     */
    public boolean addAccountMemberCU(int type, String zuid, String serviceName, String zarid) throws IAMException {
        return Util.appAccountAPI.addAccountMember(type, IAMUtil.getCurrentAppAccount().getZAAID(), IAMUtil.getLong(zuid), serviceName, zarid);
    }
  
    public String addSamlApp(String zaaid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported, String logout_url, String algorithm) throws IAMException {
        // Same as the overload below with certIssuer null.
        return addSamlApp(zaaid,appName, acs_url, issuer, nameid, login_url, idp_supported, description, relay_state, logout_supported, logout_url, algorithm,null);
    }
    
    public String addSamlApp(String zaaid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported, String logout_url, String algorithm,String certIssuer) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.addSpApp(zaid, zaaid, appName, acs_url, issuer, nameid, login_url, idp_supported, description, algorithm, relay_state, logout_supported, logout_url,certIssuer);
    }
        
    public boolean updateSamlApp(String zaaid,String appid,String appName, String acs_url, String issuer, String nameid, String login_url, boolean idp_supported, String description,  String relay_state, boolean logout_supported, String logout_url) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpApp(zaid, zaaid, appid, appName, acs_url, issuer, nameid, login_url, description, relay_state, logout_supported, idp_supported, logout_url);
    }

    @Override
    public boolean updateSamlApp(String appid, String appName,String acs_url,String issuer, String nameid,String login_url, boolean idp_supported, String description, String relay_state, boolean logout_supported,String logout_url) throws IAMException {
        try {
            AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount==null){
                return false;
            }
            String zoid=String.valueOf(appAccount.getZOID());
            return SamlProviderUtil.updateSpApp(zoid, appAccount.getZaaid(), appid, appName, acs_url, issuer, nameid, login_url, description, relay_state, logout_supported, idp_supported, logout_url);
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while updating saml app {0},exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            // This return is needed for compilation and is reached only if throwIAMException
            // returns normally.
            return false;
        }
    }

    @Override
    public boolean updateSamlAppStatus(String appid, boolean enable) throws IAMException {
        try {
            AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount==null){
                return false;
            }
            return SamlProviderUtil.updateSpAppStatus(appAccount.getZaid(), appAccount.getZaaid(), appid, enable);
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while updating saml app status {0}, exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return false;
        }
    }

    public boolean updateSamlAppStatus(String zaaid,String appid, boolean enable) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpAppStatus(zaid, zaaid, appid, enable);
    }

    public boolean deleteSamlApp(String zaaid,String appid) throws IAMException {
        String zaid = validateCurrentUser(zaaid);
        return SamlProviderUtil.deleteSpApp(zaid, zaaid, appid);
    }

    @Override
    public boolean deleteSamlApp(String appid) throws IAMException {
       AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        return SamlProviderUtil.deleteSpApp(zoid, appAccount.getZaaid(), appid);
    }

    @Override
    public SAMLSpApp getSamlApp(String zaaid, String appid) throws IAMException {
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid!=-1L){
           // The APP_TYPE criteria limits the result to SAML-type entries under this URI. A zaid
           // of -1 from getZaid means null is returned.
           return (SAMLSpApp) RestProtoUtil.GET(getSAMLSpAppURI(zaid, zaaid, appid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build());
        }
        return null;
    }

    @Override
    public SAMLSpApp getSamlApp(String appid) throws IAMException {
        try {
            AppAccount appAccount=IAMUtil.getCurrentAppAccount();
            if(appAccount == null){
                return null;
            }
            String zoid=String.valueOf(appAccount.getZOID());
           // The current-account overloads pass the literal "_@DOUBLE_SLASH@" in the zaaid slot,
           // while the zaaid overloads pass the real zaaid.
           return getSAMLSpAppURI(zoid, "_@DOUBLE_SLASH@", appid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build().GET();
        } catch(IAMException e){
           LOGGER.log(java.util.logging.Level.WARNING, "Exception while fetching samlapp {0} ",appid);
           throw e;
        } catch (ResourceException e) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while fetching saml app {0}, exception {1}",new Object[]{appid,e});
            com.zoho.accounts.internal.util.Util.throwIAMException(e);
            return null;
        }
    }

    @Override
    public List<SAMLSpApp> getAllSamlApp(String zaaid) throws IAMException {
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid != -1L){
          SAMLSpApp[] apps=  (SAMLSpApp[]) RestProtoUtil.GETS(getSAMLSpAppURI(zaid,zaaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLSPAPP.APP_TYPE, AccountsConstants.IDPAppType.SAML.getAppType())).build());
                if(apps==null){
                    return null;
                }
                // The list is only created inside the loop, so an empty array from the server
                // gives null, the same as no result. getSamlUsers returns an empty list in that
                // case.
                List<SAMLSpApp> samlApps=null;
                for(SAMLSpApp sp:apps){
                    if(samlApps==null){
                        samlApps=new ArrayList<>();
                    }
                    samlApps.add(sp);
                }
                return samlApps;
        }
        return null;
    }

    public List<SAMLSpUser> getSamlUsers(String appid) throws IAMException {
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return null;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        SAMLSpUserURI uri=getSAMLSpUserURI(zoid, "_@DOUBLE_SLASH@", appid);
        SAMLSpUser[] users=(SAMLSpUser[]) RestProtoUtil.getAllMessages(uri);
        // A null result gives null, and an empty array gives an empty list.
        if(users==null){
            return null;
        }
        List<SAMLSpUser> userList=new ArrayList<>(users.length);
        for(SAMLSpUser user:users){
            userList.add(user);
        }
        return userList;
    }

    public boolean deleteSamlAppLogo(String zaid, long appId) throws IAMException {
        try {
            // The logo is stored as a SAMLORG photo keyed by the app id within the given zaid.
            return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(String.valueOf(appId), PhotoUtil.Type.SAMLORG, null,zaid));
        } catch (ResourceException ex) {
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while deliting saml app logo {0}, exception {1}",new Object[]{appId,ex});
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            return false;
        }
    }
    @Override
    public boolean isSamlAppLogoExist(String zaaid, String appid) throws IAMException {
        long zaid =getZaid(IAMUtil.getLong(zaaid));
        if(zaid != -1L){
           SAMLSpAppLogoURI logoURI=getSAMLSpAppLogoURI(zaid, zaaid, appid);
            // A logo exists when the GET returns anything. Also false when the zaaid has no zaid.
            return RestProtoUtil.GET(logoURI)!=null;
        } 
        return false;
    }

    public boolean addUserstoSamlApp(String zaaid,String appid, String[] zids) throws IAMException {
        String zaid=validateCurrentUser(zaaid);
        return addUsertoSamlApp(zaid, zaaid, appid, zids);
    }
    private boolean addUsertoSamlApp(String zaid,String zaaid,String appid, String[] zids) throws IAMException {
        try{
            SAMLSpApp app = getSAMLSpAppURI(zaid,zaaid,appid).GET();
            if(app == null){
                return false;
            }

            List<SAMLSpUser> samluserlist=new ArrayList<>(zids.length);
            SAMLSpUser.Builder samlUser=null;
            for(String zid:zids){
                samlUser=SAMLSpUser.newBuilder().setZid(zid).setIsEnabled(true);
                // Each id is stored as a group mapping if such a group exists, otherwise it must
                // resolve to a user. One unknown id throws U101 before any POST, so none of the
                // ids are added. zids must not be null.
                if(Util.GROUPAPI.isGroupExist(Util.getLong(zid))){
                    samlUser.setZidType(IAMUtil.ZIDType.GROUP.getOperationType());
                } else if(Util.USERAPI.getUserFromZUID(zid)==null){
                    throw new IAMException(IAMException.IAMErrorCode.U101);
                }
                samluserlist.add(samlUser.build());
            }
            SAMLSpUserURI uri=getSAMLSpUserURI(zaid, zaaid, app.getAppId());
            // A single user is posted as one message and several as an array. The mapping URI uses
            // the app id from the fetched app rather than the caller's argument.
            if(samluserlist.size()==1){
                RestProtoUtil.POST(uri,samluserlist.get(0));
            } else{
                RestProtoUtil.POST(uri,samluserlist.toArray(new SAMLSpUser[samluserlist.size()])); 
            }
            return true;
        }catch(ResourceException ex){
            LOGGER.log(java.util.logging.Level.WARNING, "Exception while adding users to  saml app {0}, exception {1}", new Object[]{appid,ex});
            com.zoho.accounts.internal.util.Util.throwIAMException(ex);
            return false;
        }
    }

    @Override
    public boolean addUserstoSamlApp(String appid, String[] zids) throws IAMException {
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
       return addUsertoSamlApp(appAccount.getZaid(), appAccount.getZaaid(), appid, zids);
    }
    
    @Override
    public boolean updateUsertoSamlApp(String appid,String zid,boolean enable) throws IAMException{
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        return updateUsertoSamlApp(appAccount.getZaid(), appAccount.getZaaid(), appid, zid, enable);
    }
    private boolean updateUsertoSamlApp(String zaid,String zaaid,String appid, String zuid,boolean enable) throws IAMException {
        SAMLSpApp app  = (SAMLSpApp)RestProtoUtil.GET(Accounts.getSAMLSpAppURI(zaid,zaaid,appid));
        if(app == null){
            LOGGER.log(Level.SEVERE, "saml app is not present.");
            // The missing-app check comes first, so SAML102 takes priority over SAML103 for an
            // unmapped user.
            throw new IAMException(IAMException.IAMErrorCode.SAML102);
        }
        
        // The user must already be mapped to the app. This method toggles an existing mapping and
        // never creates one.
        SAMLSpUser samluser=(SAMLSpUser)RestProtoUtil.GET(getSAMLSpUserURI(zaid, zaaid, appid, zuid));
       if(samluser==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML103);
       }
        boolean isModified=false;
        SAMLSpUser.Builder samlUserbuildr=SAMLSpUser.newBuilder();
        // (!enable) == current is true only when the requested state differs from the stored one.
        // The builder carries only isEnabled, so the PUT sends just that field. If the state
        // already matches, nothing is written and the method returns false.
        if(!enable == samluser.getIsEnabled()){
            samlUserbuildr.setIsEnabled(enable);
            isModified=true;
        }
        if(isModified){
            RestProtoUtil.PUT(Accounts.getSAMLSpUserURI(zaid, zaaid, appid, zuid),samlUserbuildr.build());
            return true;
        }
        return isModified;
    }
    
    public boolean updateUsertoSamlApp(String zaaid,String appid, String zid, boolean enable) throws IAMException {
        String zaid=validateCurrentUser(zaaid);
        return updateUsertoSamlApp(zaid, zaaid, appid, zid, enable);
    }
    
    @Override
    public boolean updateSAMLAppAttribute(String appid,String attributename,String oldattributename,String attributevalue) throws IAMException{
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        return SamlProviderUtil.updateSpAttribute(appAccount.getZaid(), appAccount.getZaaid(), appid, attributename, oldattributename, attributevalue);
    }
    
    public boolean updateSAMLAppAttribute(String zaaid,String appid,String attributename,String oldattributename,String attributevalue) throws IAMException{
        String zaid=validateCurrentUser(zaaid);
        return SamlProviderUtil.updateSpAttribute(zaid, zaaid, appid, attributename, oldattributename, attributevalue);
    }

    public boolean deleteSAMLAppAttribute(String zaaid,String appid,String attributename) throws IAMException{
        String zaid=validateCurrentUser(zaaid);
        return SamlProviderUtil.deleteSpAttribute(zaid, zaaid, appid, attributename);
    }

    @Override
    public boolean deleteSAMLAppAttribute(String appid,String attributename) throws IAMException{
       AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount == null){
            return false;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        return SamlProviderUtil.deleteSpAttribute(zoid, appAccount.getZaaid(), appid, attributename);
        
    }

    public String addSAMLAppUsingMetaData(String zaaid,String metaData, String appName,String algorithm) throws IAMException {
        // The name is checked first, so a missing name gives SAML107 before the metadata is read.
        // Unparseable metadata gives SAML109.
        if(!Util.isValid(appName)){
            throw new IAMException(IAMException.IAMErrorCode.SAML107);
        }
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        // Apps created from metadata always use the EMAIL_ID name id and IdP mode on. Logout is
        // supported only if the metadata supplies a logout URL.
        return addSamlApp(zaaid, appName, appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), null, true, null, null, IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl(), algorithm);
    }
    
    /*
     * @params: metaData
     * Reads the metadata and updates the app using the data
     * @returns : boolean
     */
    public boolean updateSAMLAppUsingMetaData(String zaaid,String appid, String metaData) throws IAMException{
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        // Unlike the current-account overload, this passes null for name, sign-in URL, description
        // and relay state instead of the stored values.
        return updateSamlApp(zaaid, appid, null, appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), null, true, null, null, IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl());
    }
    
    @Override
    public boolean updateSAMLAppUsingMetaData(String appid, String metaData) throws IAMException {
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
            return false;
        }
        SAMLSpApp samlapp=getSamlApp(appid);
        // The app's existence is checked before the metadata is parsed, so a missing app reports
        // SAML108 even if the metadata is also bad.
        if(!Util.isValid(samlapp)){
            throw new IAMException(IAMException.IAMErrorCode.SAML108);
        }
        SAMLSpApp appbuilder=SamlProviderUtil.parseMetaDataValuesForSAMLSpApp(metaData);
        String nameID = null;
        if(appbuilder==null){
            throw new IAMException(IAMException.IAMErrorCode.SAML109);
        }
        // Name, sign-in URL, IdP mode, description and relay state are kept from the stored app.
        // ACS URL, issuer and logout URL come from the metadata, and the name id is reset to
        // EMAIL_ID. Logout is enabled only when the metadata has a logout URL.
        return updateSamlApp(appid,samlapp.getAppName(), appbuilder.getAcsUrl(), appbuilder.getIdentifier(), AccountsInternalConst.SAMLNameId.NameIDs.EMAIL_ID.name(), samlapp.getSignInUrl(), samlapp.getIdpModeSupported(), samlapp.getDescription(), samlapp.getDefaultRelayState(), IAMUtil.isValid(appbuilder.getLogoutUrl()), appbuilder.getLogoutUrl());
   }

    public List<SAMLSpAppAttribute> getSAMLAttributes(String appid) throws IAMException {
        AppAccount appAccount=IAMUtil.getCurrentAppAccount();
        if(appAccount==null){
           return null;
        }
        String zoid=String.valueOf(appAccount.getZOID());
        
        SAMLSpAppAttribute[] sa= (SAMLSpAppAttribute[]) RestProtoUtil.GETS(getSAMLSpAppAttributeURI(zoid, "_@DOUBLE_SLASH@", appid));
        if(sa==null){
            return null;
        }
        List<SAMLSpAppAttribute> attList=new ArrayList<>();
        for(SAMLSpAppAttribute att:sa){
           attList.add(att); 
        }
        return attList;
    }

}
