/*
 * Implements the app-service internal API for service orgs by building protobuf messages and
 * sending them through the RestProtoUtil helpers. Read paths turn the returned protobuf objects
 * back into ServiceOrg, ServiceOrgMember, preference and financial-settings objects via
 * ProtoToZliteUtil. Most methods first map the caller's orgType through
 * ServiceOrgUtil.getconvertedOrgType and use that converted type to pick the resource URI, while
 * the unconverted orgType is passed alongside as the sub-service type. Several API methods are not
 * implemented here and throw UnsupportedOperationException. The only shared state is the static
 * logger.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.AppService;
import com.adventnet.iam.AppServiceFinancialSettings;
import com.adventnet.iam.AppServicePreference;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.api.AppServiceInternalAPI;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternal;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceOrgAppAPIRestProtoImpl implements AppServiceInternalAPI<ServiceOrg, ServiceOrgMember> {
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgAppAPIRestProtoImpl.class.getName());

    /**
     * Builds a member message for a user: the role strings "0", "1" and "2" become the numeric
     * userRole 0, 1 or 2, and any other string is sent as a role entry carrying that zarid. A null
     * zarid would throw from the switch, so callers check it first, as addAppServiceToPartner
     * does.
     */
    private AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder constructMember(String zuid, String zarid) {
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.Builder builder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.newBuilder();
        builder.setZuid(zuid);
        switch (zarid) {
            case "0":
                builder.setUserRole(0);
                break;
            case "1":
                builder.setUserRole(1);
                break;
            case "2":
                builder.setUserRole(2);
                break;
            default:
                // Any other value is treated as a custom role id
                builder.addServiceOrgMemberRole(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember.ServiceOrgMemberRole.newBuilder().setZarid(zarid));
        }
        return builder;
    }

    /**
     * Walks every page that the URI yields and converts each protobuf org; pages whose array
     * IsValidArray rejects are skipped, so an empty page does not end the loop.
     */
    private List<ServiceOrg> getAllServiceOrgs(URI uri) throws IAMException {
        List<ServiceOrg> serviceOrgList = new ArrayList<ServiceOrg>();
        while (uri.hasNext()) {
            AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgMessages = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.next(uri);
            if (IAMUtil.isValidArray(serviceOrgMessages)) {
                for (AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg : serviceOrgMessages) {
                    serviceOrgList.add(ProtoToZliteUtil.toServiceOrg(serviceOrg));
                }
            }
        }

        // An empty result is returned as null, not as an empty list, so callers such as
        // getAllAppServicesForUser hand back null when the user has no orgs.
        if (serviceOrgList != null && serviceOrgList.size() > 0) {
            return serviceOrgList;
        }
        return null;
    }

    /**
     * Throws UnsupportedOperationException for any input without reading its arguments; the other
     * unsupported methods below behave the same way.
     */
    public String addAppAccountToDistributor(int orgType, String distZid, String orgName, String orgDisplayName, String screenName, String domain, String emailID, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException {

        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String emailID, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public String addAppServiceToPartner(int orgType, String distZid, String orgName, String orgDisplayName, String screenName, String domain, String userEmailId, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
        // The converted type selects the create URI and the partner-ZAAID URI, while the
        // unconverted orgType becomes the sub-service's subOrgType and the ZAAID record's zidType.
        int serviceType = ServiceOrgUtil.getconvertedOrgType(orgType, false);
        // The userEmailId argument is used directly as the zuid for the sub-service, the optional
        // member and the org's createdBy field.
        String zuid = userEmailId;
        String zaid;

        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.Builder accBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.newBuilder().setSubOrgType(orgType).setZuid(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt());
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.Builder info = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setPartnerZid(distZid);
        accBuilder.setServiceOrgSubServiceInfo(info);
        // With a null zarid the org is created with no member entry; otherwise the user is added
        // with the role that constructMember derives.
        if (zarid != null) {
            accBuilder.addServiceOrgMember(constructMember(zuid, zarid));
        }

        AccountsInternal.ServiceOrgURI appUri = AccountsInternal.getServiceOrgURI(serviceType);
        // When conversion changes the type, for example orgType 7 mapping to a different
        // serviceType, the request carries this attribute so the receiving side sees that the two
        // types differ.
        if (serviceType != orgType) {
            appUri.addAttribute("x-appaccount-type-missmatch", true);
        }
        // The relation stored on the ZAAID record is parsed from the firstName argument.
        int relation = IAMUtil.getInt(firstName);
        // Creates the org with one production, normal-exposure sub-service; the id of the created
        // resource instance becomes the new zaid that this method returns.
        zaid = RestProtoUtil.POST(appUri, AccountsInternalProto.ServiceOrgType.ServiceOrg.newBuilder().setOrgName(orgName).setCreatedBy(zuid).setIsExposed(AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType()).setEnvironment(AccountsConstants.Environment.PRODUCTION.getasInt()).addServiceOrgSubService(accBuilder).build()).getResourceInstance();

        // Runs after the create because it needs the new zaid; distZid fills both parent and
        // partner fields, and the new zaid fills both child fields.
        AccountsInternalProto.ServiceOrgType.PartnerZAAID paz = AccountsInternalProto.ServiceOrgType.PartnerZAAID.newBuilder().setParentZid(distZid).setPartnerZoid(distZid).setChildZid(zaid).setChildZaaid(zaid).setDisplayName(orgDisplayName).setZidType(orgType).setZidRelation(relation).build();
        RestProtoUtil.POST(AccountsInternal.getPartnerZAAIDURI(serviceType, zaid), paz);
        return zaid;
    }

    @Override
    public boolean associateRelation(int orgType, String zsoid, String parentZid, int relType) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Sends an update that carries only partnerZid on the sub-service info; the method returns
        // true whenever the call returns without throwing.
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setPartnerZid(parentZid).build());
        return true;
    }

    @Override
    public boolean disassociateRelation(int orgType, String zsoid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Clears the link by writing the literal "-1" as partnerZid through the same update call
        // that associateRelation uses.
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setPartnerZid("-1").build());
        return true;
    }

    @Override
    public boolean assignAsSuperAccount(int orgType, String zsoid, int accountType) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Writes only accountType onto the sub-service info; removeSuperAccount undoes this by
        // writing -1 to the same field.
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setAccountType(accountType).build());
        return true;
    }

    @Override
    public boolean removeSuperAccount(int orgType, String zsoid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        RestProtoUtil.POSTonPUT(AccountsInternal.getServiceOrgSubServiceInfoURI(orgOrgType, zsoid, orgType), AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgSubServiceInfo.newBuilder().setAccountType(-1).build());
        return true;
    }

    @Override
    public List<ServiceOrg> _getAppServicesFromZid(int orgType, String[] zids) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // One IN criterion on ZSOID fetches all the requested orgs in a single GETS call rather
        // than one request per zid.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORG.ZSOID, Criteria.Comparator.IN, (Object[]) zids);
        // Passes -1L as the org id, so the URI lists orgs filtered by the criteria instead of
        // addressing one org.
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        AccountsInternalProto.ServiceOrgType.ServiceOrg[] serviceOrgs = (AccountsInternalProto.ServiceOrgType.ServiceOrg[]) RestProtoUtil.GETS(uri);
        // A null response gives null, but an empty array gives an empty list, unlike
        // getAllServiceOrgs, which turns no results into null.
        if (serviceOrgs == null) {
            return null;
        }
        List<ServiceOrg> sorgList = new ArrayList<ServiceOrg>(serviceOrgs.length);
        for (AccountsInternalProto.ServiceOrgType.ServiceOrg sorg : serviceOrgs) {
            sorgList.add(ProtoToZliteUtil.toServiceOrg(sorg));
        }
        return sorgList;
    }

    @Override
    public ServiceOrg getAppServiceFromZID(int orgType, String zid) throws IAMException {
        // The usage check runs before the lookup, so a failed check stops the method before any
        // request is sent.
        OrgModelPortalUtil.isValidServiceOrgAPIUsage(orgType, zid);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(ServiceOrgUtil.getconvertedOrgType(orgType), IAMUtil.getLong(zid), orgType, null);
        AccountsInternalProto.ServiceOrgType.ServiceOrg serviceOrg = (AccountsInternalProto.ServiceOrgType.ServiceOrg) RestProtoUtil.GET(uri);
        return ProtoToZliteUtil.toServiceOrg(serviceOrg);
    }

    @Override
    public String getZAIDFromZID(int orgType, String zid) throws IAMException {
        // When zid is the current request's app service, its zaid is read locally without a remote
        // lookup, provided that service has migrated to an org.
        AppService appService = IAMUtil.getCurrentAppService();
        if (appService != null && zid.equals(appService.getZid())) {
            if (!appService.isMigratedToOrg()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG112);
            }
            return appService.getZaid();
        }
        // Other zids are looked up through the service-org API; a missing org raises SORG108 and
        // an unmigrated one raises SORG112 before the zaid is resolved.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, IAMUtil.getLong(zid));
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isMigratedToOrg()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG112);
        }
        return RestProtoUtil.getZAIDFromZAAID(zid);
    }

    public Map<String, String> getAllAppServiceForPartner(int orgType, String partnerZid) throws IAMException {

        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public Map<String, String> getDirectCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public Map<String, String> getSubDistributors(int orgType, String partnerZid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    public Map<String, String> getAllCustomersForDistributor(int orgType, String partnerZid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    public Map<String, String> getRelatedZids(int orgType, String partnerZid, int relType) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public List<ServiceOrg> getAllAppServicesForUser(int orgType, String zuid) throws IAMException {
        // Returns every org where the user is a member, whatever the sub-service account status,
        // or null when there are none.
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, IAMUtil.getLong(zuid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid);
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        return getAllServiceOrgs(uri);
    }

    public List<ServiceOrg> getAppServicesForUser(int orgType, String zuid) throws IAMException {
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, IAMUtil.getLong(zuid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Same query as getAllAppServicesForUser with one extra condition, ACCOUNT_STATUS equal to
        // 1, so only orgs whose sub-service has that status are returned.
        Criteria criteria = new Criteria(AccountsInternal.RESOURCE.SERVICEORGMEMBER.ZUID, zuid).and(new Criteria(AccountsInternal.RESOURCE.SERVICEORGSUBSERVICE.ACCOUNT_STATUS, 1));
        AccountsInternal.ServiceOrgURI uri = AppModelUtil.getServiceOrgURI(orgOrgType, -1L, orgType, criteria);
        return getAllServiceOrgs(uri);
    }

    public List<ServiceOrg> getAppServicesFromZid(int orgType, String[] zids) throws IAMException {

        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public Map<Integer, List<String>> getChildAppServices(int orgType, String bundleZid) throws IAMException {
        // Validates the bundle zid first; its returned value is not needed here, so only its
        // exceptions matter.
        AppModelUtil.validateAndGetAppServiceFromZID(orgType, bundleZid, false);
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[] zids = (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID[]) RestProtoUtil.GETS(AccountsInternal.getServiceOrgChildZIDURI(orgOrgType, bundleZid));
        // Returns null when the bundle has no children, never an empty map.
        if ((zids == null) || (zids.length == 0)) {
            return null;
        } else {
            // Group child zids by their org type
            Map<Integer, List<String>> zidData = new HashMap<Integer, List<String>>();
            // Groups child zids by their child org type; for example children A and B of type 5
            // and C of type 7 give {5: [A, B], 7: [C]}, with list order following the response.
            for (AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgChildZID zid : zids) {
                if (!zidData.containsKey(zid.getChildOrgType())) {
                    zidData.put(zid.getChildOrgType(), new ArrayList<String>());
                }
                zidData.get(zid.getChildOrgType()).add(zid.getChildZid());
            }
            return zidData;
        }
    }

    @Override
    public ServiceOrg getDefaultAppService(int orgType, String zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public ServiceOrg getDefaultAppService(int orgType, String zuid, int environment) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public ServiceOrgMember getAppServiceMember(int orgType, String zid, String zuid) throws IAMException {
        // An orgType of -1 or an invalid zid or zuid returns null instead of raising an error, and
        // no request is made.
        if ((orgType == -1) || !(IAMUtil.isValidZid(zid) && IAMUtil.isValidZid(zuid))) {
            return null;
        }
        OrgModelPortalUtil.isValidServiceOrgAPIUsageForZUID(orgType, IAMUtil.getLong(zuid));
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // Fetches the single member record addressed by org and user and converts it.
        return ProtoToZliteUtil.toServiceOrgMember((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember) RestProtoUtil.GET(AppModelUtil.getServiceOrgMemberURI(orgOrgType, zid, orgType, zuid)));
    }

    public boolean addAppServiceEmail(int orgType, String zid, String emailID) throws IAMException {

        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    public boolean addAppServiceEmail(int orgType, String zid, String emailID, String password) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    public String createSystemUser(int orgType, String zid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported In this Implementation");
    }

    @Override
    public String getResourceZaid(AppService appService) throws IAMException {
        // Converts the app service's own org type, resolves the matching OrgType enum value, and
        // returns the zaid configured for that type's details.
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(appService.getOrgType());
        AccountsConstants.OrgType sot = AccountsConstants.OrgType.valueOf(orgOrgType, false, false);
        return AccountsInternalConst.OrgTypeDetail.getOrgTypeDetailsbyServiceOrgType(sot).getZaid();
    }

    @Override
    public void validateUserRoleForAPIAccess(AppService appserice, String apiName) throws IAMException {

    }

    @Override
    public boolean updateAppServicePreference(int orgType, String zid, AppServicePreference preference) throws IAMException {
        // An invalid zid or preference returns false before any validation call or request.
        if (!(IAMUtil.isValidZid(zid) && IAMUtil.isValid(preference))) {
            return false;
        }
        // Validation runs outside the try block, so its IAMException reaches the caller instead of
        // turning into a false return.
        AppModelUtil.validateAndGetAppServiceFromZID(orgType, zid, true);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference.Builder preferenceBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference.newBuilder();
        // Fields holding -1, or an invalid date format string, are left unset so the update does
        // not overwrite them; the two boolean flags below are always sent.
        if (preference.getWeekStartsOn() != -1) {
            preferenceBuilder.setWeekStartsOn(preference.getWeekStartsOn());
        }
        if (preference.getNameFormat() != -1) {
            preferenceBuilder.setNameFormat(preference.getNameFormat());
        }
        if (IAMUtil.isValid(preference.getDateFormat())) {
            preferenceBuilder.setDateFormat(preference.getDateFormat());
        }
        if (preference.getDateSeparator() != -1) {
            preferenceBuilder.setDateSeparator(preference.getDateSeparator());
        }
        preferenceBuilder.setUse24HrTime(preference.isUse24HourFormat());
        preferenceBuilder.setDaylightSavingEnabled(preference.isDaylightSavingEnabled());
        // Any failure while converting the type or sending the update is logged and reported as
        // false rather than thrown.
        try {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternal.getServiceOrgPreferenceURI(orgOrgType, zid).POSTONPUT(preferenceBuilder.build());
        } catch (Exception e) {
            String errormessage = "Exception while updatnig serviceorg preference for the zsoid - " + zid;
            LOGGER.log(Level.WARNING, errormessage, e);
            return false;
        }
        return true;
    }

    @Override
    public boolean updateAppServiceFinancialSettings(int orgType, String zid, AppServiceFinancialSettings financialSettings) throws IAMException {
        // Same contract as updateAppServicePreference: invalid input returns false, validation
        // errors propagate, and send failures return false.
        if (!(IAMUtil.isValidZid(zid) && IAMUtil.isValid(financialSettings))) {
            return false;
        }
        AppModelUtil.validateAndGetAppServiceFromZID(orgType, zid, true);
        AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings.Builder settingsBuilder = AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings.newBuilder();
        // Numeric fields at -1 and invalid currency strings are omitted from the update; the
        // tax-basis flag is always sent.
        if (financialSettings.getFiscalYearStartDate() != -1) {
            settingsBuilder.setFiscalYearStartDate(financialSettings.getFiscalYearStartDate());
        }
        if (financialSettings.getFiscalYearStartMonth() != -1) {
            settingsBuilder.setFiscalYearStartMonth(financialSettings.getFiscalYearStartMonth());
        }
        if (financialSettings.getFiscalYearDisplayFormat() != -1) {
            settingsBuilder.setFiscalYearDisplayFormat(financialSettings.getFiscalYearDisplayFormat());
        }
        settingsBuilder.setTaxBasis(financialSettings.isTaxOnCashBasis());
        if (IAMUtil.isValid(financialSettings.getCurrencyCode())) {
            settingsBuilder.setCurrencyCode(financialSettings.getCurrencyCode());
        }
        if (IAMUtil.isValid(financialSettings.getCurrencySymbol())) {
            settingsBuilder.setCurrencySymbol(financialSettings.getCurrencySymbol());
        }
        if (IAMUtil.isValid(financialSettings.getCurrencyFormat())) {
            settingsBuilder.setCurrencyFormat(financialSettings.getCurrencyFormat());
        }
        // Exceptions from the type conversion or the update are caught here, logged with the zid,
        // and turned into false.
        try {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            AccountsInternal.getServiceOrgFinancialSettingsURI(orgOrgType, zid).POSTONPUT(settingsBuilder.build());
        } catch (Exception e) {
            String errormessage = "Exception while updatnig serviceorg FinancialSettings for the zsoid - " + zid;
            LOGGER.log(Level.WARNING, errormessage, e);
            return false;
        }
        return true;
    }

    @Override
    public AppServicePreference getAppServicePreference(int orgType, String zid) throws IAMException {
        // An invalid zid returns null without contacting the server.
        if (!IAMUtil.isValidZid(zid)) {
            return null;
        } else {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The response is cast through Object to the preference message type before
            // conversion.
            return ProtoToZliteUtil.toAppServicePreference((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgPreference) (Object) RestProtoUtil.GET(AccountsInternal.getServiceOrgPreferenceURI(orgOrgType, zid)));
        }
    }

    @Override
    public AppServiceFinancialSettings getAppServiceFinancialSettings(int orgType, String zid) throws IAMException {
        if (!IAMUtil.isValidZid(zid)) {
            return null;
        } else {
            int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // Fetches the financial-settings resource for the converted type and zid, casting
            // through Object before conversion.
            return ProtoToZliteUtil.toAppServiceFinancialSettings((AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgFinancialSettings) (Object) RestProtoUtil.GET(AccountsInternal.getServiceOrgFinancialSettingsURI(orgOrgType, zid)));
        }
    }
}
