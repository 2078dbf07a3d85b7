package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsConstants.AddressType;
import com.zoho.accounts.AccountsConstants.CRMDataPushType;
import com.zoho.accounts.AccountsConstants.OrgExposedTypes;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternal.ServiceOrgURI;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Service-org operations done through REST proto calls. Across methods, a zsoid or zuid of -1
 * means "no org/user" and short-circuits before any remote call.
 */
public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    /**
     * Adds an orgType sub-service, with its members, to an existing service org. Returns false
     * when the ZSOID is -1 and throws SORG108 when the parent org is not found.
     */
    public boolean addServiceOrgForSoid(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members)
            throws IAMException {
        //add serviceOrg for existed serviceOrg

        if(serviceOrg.getZSOID()==-1)
        {
            return false;
        }
        // The parent org is looked up and written under the converted type, while the sub-service
        // keeps the caller's orgType as its SubOrgType.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType,serviceOrg.getZsoid()));
        if(sorg==null)
        {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        // If isExposed maps to no known exposed type, NORMAL_ORG is used.
        OrgExposedTypes exposedType = OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());
        if (exposedType == null) 
        {
            exposedType = OrgExposedTypes.NORMAL_ORG;
        }
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());
        // The converted type is registered only when conversion actually changed the value.
        if(orgOrgType != orgType)
        {
            AppModelUtil.addOrgType(orgOrgType);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder();
        suborg.setZuid(String.valueOf(serviceOrg.getCreatedBy())).setIsExposed(isExposed).setEnvironment(environment).setSubOrgType(orgType);                
        // With null members the sub-service is created without members.
        if (members != null) 
        {
            List<ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
            for (ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) 
            {
                suborg.addServiceOrgMember(member);
            }
        }
        // A partners org gets ACCOUNT_TYPE set to "1" on the sub-service.
        if (serviceOrg.getIsPartnersOrg()) 
        {
            ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration.newBuilder().setConfigName(AccountsInternalConst.AppServiceConfiguration.ACCOUNT_TYPE.getConfigName()).setConfigValue(String.valueOf(1)).build();
            suborg.addServiceOrgConfiguration(conf);
        }
        // The sub-service is posted before any CRM work. Everything after this sits in a try
        // block, so a CRM failure is only logged and the method still returns true once the POST
        // has gone through.
        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()), suborg.build());
        try 
        {
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName();
            if (Util.isCRMPushEnabledForServiceOrg(serviceOrg.getZsoid(),serviceOrg, serviceName, serviceOrg.getIsPartnersOrg())) 
            {
                LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                boolean isValidIp = false;
                String remoteIP = null;
                try 
                {
                    // An IP_Address already in the CRM data takes precedence, and the request
                    // address is then not looked up. isValidIp records that the later push must
                    // read the IP from the CRM data.
                    if(serviceOrg.getCRMMarkData()!= null  && serviceOrg.getCRMMarkData().has("IP_Address")) 
                    {
                        isValidIp = true;
                    } 
                    else if(IAMUtil.getCurrentRequest()!=null)
                    {
                        remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                        // Only a valid, public address is written into the CRM data. This mutates
                        // the CRM JSON held by the caller's ServiceOrg.
                        if(IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) 
                        {
                            JSONObject crmData = serviceOrg.getCRMMarkData();
                            if(crmData!= null) 
                            {
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            }
                            else 
                            {
                                crmData = new JSONObject();
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            }
                        }
                        else
                        {
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{serviceOrg.getZsoid(),remoteIP});
                        }
                    }
                    else
                    {
                        LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", serviceOrg.getZsoid());
                    }
                }
                catch(Exception e)
                {
                    // An IP lookup failure is only logged. The CRM push still goes ahead with
                    // whatever IP was found, possibly none.
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}",new Object[]{serviceOrg.getZsoid(),e});
                }
                // When push.crm.is.bundle is "false" (also the default when unset), the push goes
                // out under the org type's service name. Otherwise it is sent only when a bundle
                // type is set; with bundle type -1 and the flag not "false", no CRM notification
                // is sent at all.
                if("false".equals(AppConfiguration.getConfiguration(serviceName, "push.crm.is.bundle", "false")))
                {
                    LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getZsoid(), serviceOrg.getCreatedBy(), serviceOrg.getBundleType()});
                    // The IP argument comes from the CRM data when the caller supplied one, and
                    // otherwise from remoteIP, which stays null when there was no current request.
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy() + "",serviceOrg.getCRMMarkData(), isValidIp ? (serviceOrg.getCRMMarkData().optString("IP_Address")) : remoteIP);
                }
                else if(serviceOrg.getBundleType() != -1) 
                { 
                    String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(), false, false);
                    if(!IAMUtil.isValid(customServiceName)) 
                    {
                        LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{serviceOrg.getZsoid(), serviceName});
                    }
                    LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{serviceOrg.getZsoid(), serviceOrg.getBundleType(), customServiceName, serviceName});
                    // If the bundle type maps to no valid service name, the push falls back to the
                    // org type's own service name.
                    serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM, null, serviceName, serviceOrg.getOrgName(), serviceOrg.getZsoid(), serviceOrg.getCreatedBy() + "",serviceOrg.getCRMMarkData(), isValidIp ? (serviceOrg.getCRMMarkData().optString("IP_Address")) : remoteIP);
                }
            }
        }
        catch(Exception ex) 
        {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }
        return true;
    }


    /**
     * Returns null, never an empty list, when zsoid is -1, the org is missing or it has no
     * sub-services. Each sub-service becomes one ServiceOrg built together with its parent.
     */
    public List<ServiceOrg> getAllServiceOrgsForSoid(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) 
        {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, -1, null);
        ServiceOrgType.ServiceOrg serviceOrgs = RestProtoUtil.GET(uri);
        if (serviceOrgs == null) 
        {
            return null;
        }
        if (serviceOrgs.getServiceOrgSubServiceCount() > 0) 
        {
            List<ServiceOrg> serviceOrgList = new ArrayList<>(serviceOrgs.getServiceOrgSubServiceCount());
            for (ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg : serviceOrgs.getServiceOrgSubServiceList()) 
            {
                serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrgs, serviceOrg));
            }
            return serviceOrgList;
        }
        return null;
    }

    /**
     * The org must exist (SORG108). A missing KYC record is not an error and returns null.
     */
    public ServiceOrgKYC getServiceOrgKYC(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid));
        if (sorgkyc == null) {
            return null;
        }
        return ProtoToZliteUtil.toServiceOrgKYC(sorgkyc);
    }

    /**
     * Checks run in order: the org exists (SORG108), the zuid is a member (SORG103), that member
     * is an ADMIN (SORG129), and KYC exists for the zuid (SORG128). Only a missing contact yields
     * null.
     */
    public ServiceOrgKYCContact getServiceOrgKYCContact(int orgType, long zsoid, long zuid) throws IAMException {
        if (zsoid == -1 || zuid == -1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        // The member lookup uses the converted org type, the same as the REST URIs.
        ServiceOrgMember member =Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);
        if (member == null) {
            throw new IAMException(IAMErrorCode.SORG103);
        }
        if (member.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
            throw new IAMException(IAMErrorCode.SORG129);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(orgOrgType,zsoid,zuid));
        if(sorgkyc==null)
        {
            throw new IAMException(IAMErrorCode.SORG128);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact sKycCon = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType,zsoid,zuid));
        if(sKycCon==null)
        {
            return null;
        }
        return ProtoToZliteUtil.toServiceOrgKYCContact1(sKycCon);
    }
    
    public KYCDetails getServiceOrgKYCDetails(int orgType, long zsoid) throws IAMException
    {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Addresses and KYC contacts are fetched as sub-resources in the same requests, so no
        // separate call per child is needed.
        ServiceOrgType.ServiceOrg sorg = RestProtoUtil.GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGADDRESS.table()));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil.GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid).addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table()));
        if (sorgkyc == null) {
            return null;
        }
        ServiceOrgType.ServiceOrg.ServiceOrgAddress address = null;
        // Takes the first KYC-type address. address stays null when the org has none.
        for (ServiceOrgType.ServiceOrg.ServiceOrgAddress addr : sorg.getServiceOrgAddressList())
        {
            if (addr.getAddressType() == AddressType.KYC.getIntType())
            {
                address = addr;
                break;
            }
        }
        return ProtoToZliteUtil.toServiceOrgKYCDetails(sorgkyc, ProtoToZliteUtil.toAddress(address));
    }

    /**
     * Null or empty members returns false with no remote call. The org is looked up with the
     * unconverted orgType, must exist (SORG108) and be enabled (SORG111).
     */
    @Override
    public boolean _addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        if(members==null || members.isEmpty())
        {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        List<ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(members);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // All members go in one POST, with add_member_to_user set; the URI carries both the
        // converted type and the original orgType.
        RestProtoUtil.POST((AccountsInternal.getServiceOrgMemberURI(orgOrgType, zsoid, orgType)).addAttribute("add_member_to_user", true), newMembersList.toArray(new ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList.size()]));
        return true;
    }

    @Override
    public boolean deleteInvitation(int orgType, long zsoid, String emailID) throws IAMException {
        // A missing org and a disabled org both raise SORG111.
        AppService sorg = getAppService(orgType, zsoid);
        if (sorg == null || !sorg.isEnabled()) {
            throw new IAMException(IAMErrorCode.SORG111);
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // The result is whatever the DELETE reports.
        return RestProtoUtil.DELETE(AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID));
    }

    /**
     * Defaults sendMail to true and useServiceOrgLogo to false.
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException { 
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, true,false);
    }
    
    /**
     * Re-invite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role name in the organization
     * @param ipAddress - IP Address of the invitation
     * @param acceptURL - URL to accept the invitation
     * @param rejectURL - URL to reject the invitation
     * @param idp - invitation validity period
     * @param sendMail - whether to send mail to the invited user
     * @return true if the invitation is sent successfully else false
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException {
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, sendMail,false);
    }
    
     /**
     * ReInvite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization in which the reInvitation is to be sent 
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role of the invitee in the organization
     * @param ipAddress - ipAddress of the invitation
     * @param acceptURL - acceptURL of the invitation
     * @param rejectURL - rejectURL of the invitation
     * @param idp - invitation validity period
     * @param sendMail - boolean flag to whether to send mail for invited user
     * @param useServiceOrgLogo - boolean flag to whether to use service org logo in mail
     * @return true if the invitation is sent successfully.
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail,boolean useServiceOrgLogo) throws IAMException {
        // Passes null argsData, customParam and replyToEmail, with false as the final flag.
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, null, null, idp, sendMail, useServiceOrgLogo, null, false);
    }
    
    /**
     * reInvite user to join an organization
     * @param orgType - orgType of service org
     * @param zsoid - zsoid of the organization in which the reInvitation is to be sent 
     * @param emailID - emailID of the invitee
     * @param firstName - first name of the invitee
     * @param lastName - last name of the invitee
     * @param roleName - role of the invitee in the organization
     * @param ipAddress - ipAddress of the invitation
     * @param acceptURL - acceptURL of the invitation
     * @param rejectURL - rejectURL of the invitation
     * @param argsData - arguments data for the invitation
     * @param customParam - custom parameters for the invitation
     * @param idp - invitation validity period
     * @param sendMail - boolean flag to whether to send mail for invited user
     * @param useServiceOrgLogo - boolean flag to whether to use service org logo in mail
     * @param replyToEmail - replyToEmail
     * @return true if the invitation is sent successfully.
     * @throws IAMException
     */
    public boolean reInviteUser(int orgType,long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp,boolean  sendMail,boolean useServiceOrgLogo,String replyToEmail) throws IAMException 
    {
        // Same as the full overload with false as the final flag. Every reInviteUser overload ends
        // in that call.
        return reInviteUser(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, argsData, customParam, idp, sendMail, useServiceOrgLogo, replyToEmail, false);
    }
}
