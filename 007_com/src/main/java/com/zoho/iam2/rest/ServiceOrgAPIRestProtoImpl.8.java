package com.zoho.iam2.rest;
import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.api.ServiceOrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.internal.audit.AuditProxy;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class ServiceOrgAPIRestProtoImpl extends Cacheable implements ServiceOrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAPIRestProtoImpl.class.getName());

    /**
     * Adds a sub-service for orgType under an existing service org, with its members and
     * configuration, then tries a CRM creation notification. Returns false when the zsoid is -1.
     * Throws SORG108 when the org does not exist and SORG150 for an account type other than -1
     * that is not valid.
     */
    public boolean addServiceOrgForSoid(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members)
            throws IAMException {

        if (serviceOrg.getZSOID() == -1) {
            return false;
        }

        // The converted type addresses the parent org resource, while the raw orgType is kept as
        // the sub-org type, so both values are needed below.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);

        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(orgOrgType, serviceOrg.getZsoid()));

        // the service org must already exist
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsConstants.OrgExposedTypes exposedType = AccountsConstants.OrgExposedTypes.getOrgExposedTypes(serviceOrg.isExposed());

        // Falls back to a normal org when the exposed flag maps to no known type.
        if (exposedType == null) {
            exposedType = AccountsConstants.OrgExposedTypes.NORMAL_ORG;
        }
        
        int isExposed = exposedType.getType();
        int environment = AccountsConstants.Environment.getValidEnvironment(serviceOrg.getEnvironment());

        // When conversion changed the type, the converted type is registered before the
        // sub-service is posted.
        if (orgOrgType != orgType) { // for sub tables
            AppModelUtil.addOrgType(orgOrgType);
        }
        // -1 means no account type was given and skips this check.
        if (serviceOrg.getAccountType() != -1 && !AccountsConstants.AppServiceAccountType.isValidAccountType(serviceOrg.getAccountType())) {
            //throw exception for invalid accountType
            throw new IAMException(IAMException.IAMErrorCode.SORG150);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder suborg = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService
                .newBuilder();

        suborg.setZuid(String.valueOf(serviceOrg.getCreatedBy()))
                .setIsExposed(isExposed)
                .setEnvironment(environment)
                .setSubOrgType(orgType);

        // A null member list posts the sub-service without members. A list that converts to
        // nothing is only logged and does not stop the post.
        if (members != null) {
            List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProto(
                    members);
            if (!newMembersList.isEmpty()) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember member : newMembersList) {
                    suborg.addServiceOrgMember(member);
                }
            } else {
                LOGGER.log(Level.INFO, "Empty serviceOrg Member list while adding serviceOrg for zsoid. ORG_TYPE {0}. ZSOID {1}", new Object[]{orgType,serviceOrg.getZsoid()});
            }
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.Builder subServiceInfo
                    = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder();

        if (serviceOrg.getAccountType() != -1) {
            subServiceInfo.setAccountType(serviceOrg.getAccountType());
        }

        // mark CRM push as disabled in the service configuration
        if (!serviceOrg.isCRMPushEnabled()) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration conf = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgConfiguration
                    .newBuilder()
                    .setConfigName(AccountsInternalConst.AppServiceConfiguration.IS_CRM_PUSH_DISABLED.getConfigName())
                    .setConfigValue("true")
                    .build();

            suborg.addServiceOrgConfiguration(conf);
        }

        RestProtoUtil.POST(AccountsInternal.getServiceOrgSubServiceURI(orgOrgType, serviceOrg.getZsoid()), suborg.build());
        
        // adding crm notification
        try {
            // The service name for CRM is derived from the raw orgType, not the converted one.
            AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgType, false, false);
            String serviceName = sot.getServiceName(true);

            if (Util.isCRMPushEnabledForServiceOrg(serviceOrg.getZsoid(), serviceOrg, serviceName, serviceOrg.getIsPartnersOrg())) {
                LOGGER.log(Level.FINE, "CRM push enabled for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getCreatedBy(), serviceOrg.getCreatedBy(),serviceOrg.getBundleType()});

                boolean isValidIp = false;
                String remoteIP = null;

                // An IP_Address already present in the CRM mark data wins. Otherwise the current
                // request's remote address is used only when it is valid and not private, and it
                // is then written into the mark data, creating the object if needed. Any failure
                // here is logged, and the push still goes ahead with whatever IP was found,
                // possibly none.
                try {
                    if (serviceOrg.getCRMMarkData() != null && serviceOrg.getCRMMarkData().has("IP_Address")) {
                        isValidIp = true;
                    } else if (IAMUtil.getCurrentRequest() != null) {
                        remoteIP = IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest());
                        if (IAMUtil.isValid(remoteIP) && !IAMUtil.isPrivateIP(remoteIP)) {
                            JSONObject crmData = serviceOrg.getCRMMarkData();
                            if (crmData != null) {
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            } else {
                                crmData = new JSONObject();
                                crmData.put("IP_Address", remoteIP);
                                serviceOrg.setCRMMarkData(crmData);
                            }
                        } else {
                            LOGGER.log(Level.INFO, "Current IP invalid or private for zsoid {0} ip {1}", new Object[]{serviceOrg.getZsoid(), remoteIP});
                        }
                    } else {
                        LOGGER.log(Level.INFO, "Current request not found while creating zsoid {0}", serviceOrg.getZsoid());
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while trying to set remote ip for zsoid {0}. Exception: {1}", new Object[]{serviceOrg.getZsoid(), e});
                }
                // With "push.crm.is.bundle" set to "false" (also the default when unset), the
                // notification is sent under the service's own name. Otherwise it is sent only
                // when a bundle type is set.
                if ("false".equals(AppConfiguration.getConfiguration(
                        serviceName, "push.crm.is.bundle", "false"))) {
                    LOGGER.log(Level.FINE, "CRM push initiated for zsoid {0} zuid {1} bundle type {2}", new Object[]{serviceOrg.getCreatedBy(), serviceOrg.getCreatedBy(),serviceOrg.getBundleType()});
                    // The IP argument comes from the mark data when it held IP_Address at the
                    // start; otherwise it is remoteIP, which may still be null.
                    AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(
                            AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,
                            null, serviceName, serviceOrg.getOrgName(),
                            serviceOrg.getZsoid(), "" + serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
                } else {
                    // With bundle pushing on and a bundle type of -1, no notification is sent at
                    // all.
                    if (serviceOrg.getBundleType() != -1) {

                        String customServiceName = ServiceOrgUtil.getServiceNameFromOrgType(serviceOrg.getBundleType(), false, false);
                        if (!IAMUtil.isValid(customServiceName)) {
                            LOGGER.log(Level.WARNING, "@@@CRMData bundle type not valid zsoid:{0} pushed: {1}", new Object[]{serviceOrg.getZsoid(), serviceName});
                        }
                        LOGGER.log(Level.WARNING, "@@@Zsoid {0} Bundle type{1} customServiceName {2} serviceName {3} ", new Object[]{serviceOrg.getZsoid(), serviceOrg.getBundleType(), customServiceName, serviceName});

                        // Falls back to the original service name when the bundle type resolves to
                        // no valid name.
                        serviceName = IAMUtil.isValid(customServiceName) ? customServiceName : serviceName;
                        AuditProxy.getAuditAPI().sendCRMServiceCreationNotification(
                                AccountsConstants.CRMDataPushType.PUSH_SERVICE_CREATION_DATA_TO_CRM,
                                null, serviceName, serviceOrg.getOrgName(),
                                serviceOrg.getZsoid(), "" + serviceOrg.getCreatedBy(), serviceOrg.getCRMMarkData(), isValidIp ? serviceOrg.getCRMMarkData().optString("IP_Address") : remoteIP);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "@@@CRMDataPush Error while pushing service creation into CRM", ex);
        }

        return true;
    }

    /**
     * Returns one ServiceOrg per sub-service of the org. Returns null, never an empty list, when
     * the zsoid is -1, the org is not found, or it has no sub-services.
     */
    @Override
    public List<ServiceOrg> getAllServiceOrgsForSoid(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, zsoid, -1, null);
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);

        if (serviceOrgs == null) {
            return null;
        }
        if (serviceOrgs.getServiceOrgSubServiceCount() > 0) {
            List<ServiceOrg> serviceOrgList = new ArrayList<ServiceOrg>(serviceOrgs.getServiceOrgSubServiceCount());
            for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService serviceOrg : serviceOrgs.getServiceOrgSubServiceList()) {
                serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrgs, serviceOrg));
            }

            return serviceOrgList;

        }

        return null;
    }

    /**
     * Returns null when the zsoid is -1 or no KYC record exists. A missing org throws SORG108
     * instead.
     */
    public ServiceOrgKYC getServiceOrgKYC(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // fetch the service org kyc.
        // check the service org existense
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid));

        if (sorgkyc == null) {
            return null;
        }

        return ProtoToZliteUtil.toServiceOrgKYC(sorgkyc);
    }

    /**
     * Only an admin member of the org may read its KYC contact. Missing org gives SORG108, a
     * non-member gives SORG103, a non-admin gives SORG129, and no KYC record for the pair gives
     * SORG128. Returns null when zsoid or zuid is -1 or no contact exists.
     */
    public ServiceOrgKYCContact getServiceOrgKYCContact(int orgType, long zsoid, long zuid) throws IAMException {
        if (zsoid == -1 || zuid == -1) {
            return null;
        }

        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(orgOrgType, zsoid));

        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        ServiceOrgMember member = Util.serviceOrgAPI.getMember(orgOrgType, zsoid, zuid);

        if (member == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }

        if (member.getUserRole() != AppServiceMember.UserRole.ADMIN.getRoleInt()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG129);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(orgOrgType, zsoid, zuid));

        if (sorgkyc == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG128);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC.ServiceOrgKYCContact sKycCon = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCContactURI(orgOrgType, zsoid, zuid));
        if (sKycCon == null) {
            return null;
        }

        return ProtoToZliteUtil.toServiceOrgKYCContact1(sKycCon);
    }

    /**
     * Fetches the org with its addresses and the KYC with its contacts, one call each.
     */
    public KYCDetails getServiceOrgKYCDetails(int orgType, long zsoid) throws IAMException {
        if (zsoid == -1) {
            return null;
        }

        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // fetch the service org kyc.
        // check the service org existense
        AccountsInternalProto.ServiceOrgType.ServiceOrg sorg = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgURI(sorgType, zsoid)
                        .addSubResource(AccountsInternal.RESOURCE.SERVICEORGADDRESS.table()));
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgKYC sorgkyc = RestProtoUtil
                .GET(AccountsInternal.getServiceOrgKYCURI(sorgType, zsoid)
                        .addSubResource(AccountsInternal.RESOURCE.SERVICEORGKYCCONTACT.table()));

        if (sorgkyc == null) {
            return null;
        }
        
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress address = null;
        // The first address of KYC type is taken. When none matches, null is passed on for
        // conversion.
        for(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress addr : sorg.getServiceOrgAddressList()){
            if(addr.getAddressType() == AccountsConstants.AddressType.KYC.getIntType()){
                address = addr;
                break;
            }
        }

        return ProtoToZliteUtil.toServiceOrgKYCDetails(sorgkyc,ProtoToZliteUtil.toAddress(address));
    }

    /**
     * Returns false for a null or empty list, or when conversion yields no members. The org status
     * is checked before conversion, so an invalid org throws even for valid members.
     */
    @Override
    public boolean _addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        if (members == null || members.isEmpty()) {
            return false;
        }

        // check service org status
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        validateServiceOrgStatus(serviceOrg);
        List<AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember> newMembersList = convertToMemberProtoWithoutValidation(
                members);
        if (!newMembersList.isEmpty()) {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            RestProtoUtil.POST(AccountsInternal
                    .getServiceOrgMemberURI(orgOrgType, zsoid,
                            orgType)
                    .addAttribute("add_member_to_user", true), newMembersList.toArray(
                            new AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember[newMembersList
                                    .size()]));
            return true;
        }

        return false;
    }

    /**
     * Deletes the pending invitation for emailID after the org status check and returns the DELETE
     * result. The GET only serves to log invitations whose resend limit is above 1.
     */
    @Override
    public boolean deleteInvitation(int orgType, long zsoid, String emailID) throws IAMException {
        // check service org is valid
        AppService sorg = AppModelUtil.checkAndGetAppService(orgType, zsoid);
        validateServiceOrgStatus(sorg);
        
        int sorgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        
        AccountsInternal.ServiceOrgInvitationURI invitationUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation invitation = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgInvitation) RestProtoUtil.GET(invitationUri);

        if (invitation != null && invitation.getResendLimit() > 1) {
            // The email is logged in morphed form, not as given.
            LOGGER.log(Level.INFO, "Delete Sorg Invitation (Resend Limit), OrgType {0} ZSOID {1} Email Id {2}", new Object[]{sorgType, zsoid, SigninUtil.getMorphedEmail(emailID)});
        }
        invitationUri = AccountsInternal.getServiceOrgInvitationURI(sorgType, zsoid, orgType, emailID);
        return RestProtoUtil.DELETE(invitationUri);
    }
}
