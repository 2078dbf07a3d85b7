package com.zoho.iam2.rest;

import com.adventnet.iam.ConditionalPolicy;
import com.adventnet.iam.Designation;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IdentityProviderApp;
import com.adventnet.iam.ManagedDeviceDetails;
import com.adventnet.iam.ManagedDeviceDetailsUsers;
import com.adventnet.iam.OrgDomain;
import com.adventnet.iam.RoutingPolicy;
import com.adventnet.iam.SAMLAuthentication;
import com.adventnet.iam.SAMLJITAttribute;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.CryptoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;
import com.zoho.resource.util.RESTConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Org API backed by Accounts REST resources exchanged as protos; resource failures are rethrown as
 * IAMException with the same error code.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy, long expiryDate) throws IAMException {
        OrgDomain domain = Util.ORGAPI.getOrgDomain(orgDomain);
        return verifyDomain(domain, verificationType, verifiedBy, expiryDate);
    }

    @Override
    public boolean verifyOrgDomain(String orgDomain, int verificationType, String verifiedBy) throws IAMException {
        return this.verifyOrgDomain(orgDomain, verificationType, verifiedBy, -1L);
    }

    public boolean verifyOrgDomain(String zoid, String orgDomain, int verificationType) throws IAMException {
        OrgDomain domain = Util.ORGAPI.getOrgDomain(zoid, orgDomain);
        User currentUser = IAMUtil.getCurrentUser();
        if (currentUser == null) {
            throw new IAMException(IAMException.IAMErrorCode.ACL01);
        }
        // The current user is recorded as the verifier
        return verifyDomain(domain, verificationType, currentUser.getZuid(), -1L);
    }

    @Override
    public boolean upsertDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
        // True only when the server returned a designation id.
        return this.upsertOrgDesignation(zaid, designation) != null;
    }

    public String upsertOrgDesignation(String zaid, AccountsProto.Account.Designations designation) throws IAMException {
        try {
            String designationId = null;
            if (designation == null) {
                return null;
            }
            // The display name is required for updates as well as creates, before any request is
            // sent.
            if (!IAMUtil.isValid(designation.getDisplayName())) {
                throw new IAMException(IAMException.IAMErrorCode.U175);
            }
            // Protobuf string getters return empty rather than null, so an empty id means create
            // by POST and any other id means update by PUT.
            if (!designation.getDesignationId().isEmpty()) {
                designationId = Accounts.getDesignationsURI(zaid, designation.getDesignationId()).PUT(designation).getResourceInstance();
            } else {
                designationId = Accounts.getDesignationsURI(zaid).POST(designation).getResourceInstance();
            }
            return designationId;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while upsertDesignation : ", e);
            // The resource error code and message are carried over unchanged into the
            // IAMException.
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public List<Designation> getAllDesignation(String zaid, int start, int limit, boolean isAsc) throws IAMException {
        try {
            // An invalid zaid gives null here, whereas the lookups by ids or names throw O102.
            if (!Util.isValid(zaid)) {
                return null;
            }
            // Start must be at least 0 and limit between 1 and the iterator threshold; anything
            // else is U122.
            if (start < 0 || limit <= 0 || limit > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI uri = Accounts.getDesignationsURI(zaid);
            uri.getQueryString().setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), isAsc).setLimit(start, limit);
            AccountsProto.Account.Designations[] desProtos = uri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public boolean deleteDesignation(String zaid, String desigId) throws IAMException {
        // The id format is checked before the org, so a malformed id reports U150 even for an
        // unknown org.
        if (!IAMUtil.isValidZid(desigId)) {
            throw new IAMException(IAMException.IAMErrorCode.U150);
        }
        try {
            Util.getValidatedOrg(zaid);
            return Accounts.getDesignationsURI(zaid, desigId).DELETE();
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while deleteDesignation : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public Designation getDesignationById(String zaid, String designationId) throws IAMException {
        try {
            if (!Util.isValid(designationId)) {
                return null;
            }
            return ProtoToZliteUtil.toDesignation(Accounts.getDesignationsURI(zaid, designationId).GET());
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    @Override
    public Designation getDesignationByName(String zaid, String designationName) throws IAMException {
        try {
            if (!Util.isValid(designationName)) {
                return null;
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            // Matches the display name exactly and expects a single designation back.
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.EQUALS, designationName));
            return ProtoToZliteUtil.toDesignation(duri.GET());
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public List<Designation> getDesignationsByIds(String zaid, String[] designationIds) throws IAMException {
        try {
            if (!Util.isValid(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O102);
            }
            if (designationIds == null) {
                return null;
            }
            // A null array gives null, but an empty array is rejected with U122.
            if (designationIds.length < 1 || designationIds.length > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DESIGNATION_ID, Criteria.Comparator.IN, designationIds)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
            AccountsProto.Account.Designations[] desProtos = duri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    public List<Designation> getDesignationsByNames(String zaid, String[] designationNames) throws IAMException {
        try {
            if (!Util.isValid(zaid)) {
                throw new IAMException(IAMException.IAMErrorCode.O102);
            }
            if (designationNames == null) {
                return null;
            }
            if (designationNames.length < 1 || designationNames.length > IAMUtil.getIteratorThreshold()) {
                throw new IAMException(IAMException.IAMErrorCode.U122);
            }
            Accounts.DesignationsURI duri = Accounts.getDesignationsURI(zaid);
            duri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME, Criteria.Comparator.IN, designationNames)).setOrderBy(Accounts.RESOURCE.DESIGNATIONS.DISPLAY_NAME.column(), true);
            AccountsProto.Account.Designations[] desProtos = duri.GETS();
            List<Designation> designations = ProtoToZliteUtil.toAllDesignations(desProtos);
            return designations;
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getDesignations : ", e);
            throw new IAMException(e.getErrorCodeObj().getErrorCode(), e.getMessage());
        }
    }

    @Override
    public ManagedDeviceDetails getManagedDeviceDetails(String zid, String mdmToken, boolean toBeEncrypted) throws IAMException {
        if (Util.isValid(zid) && Util.isValid(mdmToken)) {
            try {
                // The lookup uses the zaid derived from zid, but the returned details keep the zid
                // the caller passed.
                String zoid = RestProtoUtil.getZAIDFromZAAID(zid);
                AccountsProto.Account.ManagedDevice managedDevice = null;
                // When toBeEncrypted is set the caller passed a plain token, and the device is
                // looked up by its encrypted form.
                managedDevice = (AccountsProto.Account.ManagedDevice) (Object) Accounts.getManagedDeviceURI(zoid, toBeEncrypted ? CryptoUtil.EAREncrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), mdmToken, true) : mdmToken).addSubResource(Accounts.RESOURCE.MANAGEDDEVICEUSERS.table()).GET();
                if (managedDevice == null) {
                    return null;
                }
                // The details always carry the plain token: it is used as given when it was
                // encrypted for lookup, and decrypted otherwise.
                ManagedDeviceDetails deviceDetails = new ManagedDeviceDetails(toBeEncrypted ? mdmToken : CryptoUtil.EARDecrypt(com.zoho.accounts.internal.util.Util.getMdmEAREncLabel(), mdmToken, true), managedDevice.getApiToken(), managedDevice.getTokenSalt(), managedDevice.getStatus(), managedDevice.getRestrictedType(), zid, managedDevice.getSecurityScore());
                List<ManagedDeviceDetailsUsers> users = new ArrayList<>();
                if (managedDevice.getManagedDeviceUsersList() != null && !managedDevice.getManagedDeviceUsersList().isEmpty()) {
                    for (AccountsProto.Account.ManagedDevice.ManagedDeviceUsers u : managedDevice.getManagedDeviceUsersList()) {
                        ManagedDeviceDetailsUsers user = new ManagedDeviceDetailsUsers(u.getZid(), ManagedDeviceDetailsUsers.ManagedDevicesZIDType.getZIDType(u.getZidType()));
                        users.add(user);
                    }
                } else {
                    // Without explicit users the device belongs to the whole org
                    ManagedDeviceDetailsUsers user = new ManagedDeviceDetailsUsers(zoid, ManagedDeviceDetailsUsers.ManagedDevicesZIDType.ORG);
                    users.add(user);
                }
                deviceDetails.setDeviceUsers(users);
                return deviceDetails;
            } catch (IAMException e) {
                throw e;
            } catch (ResourceException e) {
                LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0}", new Object[]{zid});
                return null;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while getting managed Device : ZOID -- {0}", new Object[]{zid});
                return null;
            }
        }
        return null;
    }

    public List<String> getAutoProvisionedAppAccountList(String zaid) throws IAMException {
        AccountsProto.Account.AccountConfiguration configuration = (AccountsProto.Account.AccountConfiguration) RestProtoUtil.GET(Accounts.getAccountConfigurationURI(zaid, AccountsInternalConst.AppServiceConfiguration.AUTO_PROVISION_APPACCOUNT_ID.getConfigName()));
        if (configuration != null && Util.isValid(configuration.getConfigValue())) {
            // The value is a comma list whose entries may carry a "--" suffix; "a--1,b" yields [a,
            // b]. An empty middle entry such as "a,,b" adds an empty string.
            String[] apps = configuration.getConfigValue().split(",");
            List<String> result = new ArrayList<>();
            for(String app : apps) {
                result.add(app.split("--")[0]);
            }
            return result;
        }
        return null;
    }

    public boolean changeDomainRegisteredByZoho(String zoid, String orgDomain, boolean isRegisteredByZoho) throws IAMException {
        // Invalid org id or domain name returns false instead of throwing.
        if (Util.isValid(zoid) && IAMUtil.isValidDomainName(orgDomain)) {
            Util.getValidatedOrg(zoid);
            // Only clearing the flag is allowed; the org is validated first, so an invalid org
            // fails before O137 is raised.
            if (isRegisteredByZoho) {
                throw new IAMException(IAMException.IAMErrorCode.O137);
            }
            // Clearing the flag also marks the domain unverified.
            RestProtoUtil.PUT(Accounts.getDomainURI(zoid, orgDomain), AccountsProto.Account.Domain.newBuilder().setIsRegisteredByZoho(0).setIsVerified(false).build());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Iteration is not offered; callers page through getExpiringUsers instead.
     */
    public Iterator<User> getExpiringUsersIterator(String zaid, long fromTimeInMilis, long toTimeInMillis) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public List<User> getExpiringUsers(String zaid, long fromTimeInMilis, long toTimeInMillis, int start, int limit) throws IAMException {
        Util.getValidatedOrg(zaid);
        // Paging here is capped at 1000 rows, independent of the iterator threshold the
        // designation methods use.
        if (start >= 0 && limit > 0 && limit <= 1000) {
            int days = (Integer) AccountsConfiguration.getConfigurationTyped("orgapi.expiry.fetch.days", 30);
            // The window must be positive and forward, and its length in whole days, truncated,
            // may not exceed orgapi.expiry.fetch.days (default 30). A span of 30 days and 23 hours
            // divides to 30 and passes; 31 days fails with TM001.
            if (fromTimeInMilis > 0L && toTimeInMillis > 0L && toTimeInMillis > fromTimeInMilis && (toTimeInMillis - fromTimeInMilis) / 86400000L <= (long)days) {
                // A non-numeric configured grace value throws NumberFormatException.
                int graceTime = Integer.parseInt(AccountsConfiguration.getConfiguration("orgapi.expiry.fetch.gracetime.seconds", "3600"));
                long milliseconds = TimeUnit.SECONDS.toMillis((long)graceTime);
                // A from time older than the grace period (default 3600 seconds) before now is
                // only logged; the query still runs with that from time.
                if (fromTimeInMilis + milliseconds <= System.currentTimeMillis()) {
                    LOGGER.log(Level.INFO, "InValid FromTime : ZAID -- {0} FromTime -- {1} CurrentTime -- {2}", new Object[]{zaid, fromTimeInMilis, System.currentTimeMillis()});
                }
                Criteria c = new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.GREATER_EQUALS, fromTimeInMilis);
                Criteria c1 = c.and(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.LESS_EQUALS, toTimeInMillis));
                // Rows with expiry -1 are excluded even though they lie outside any positive
                // window anyway.
                Criteria c2 = c1.and(new Criteria(Accounts.RESOURCE.USEREXTENDEDINFO.EXPIRY_TIME, Criteria.Comparator.NOT_EQUALS, -1));
                Criteria c3 = c2.and(new Criteria(Accounts.RESOURCE.USER.USER_STATUS, Criteria.Comparator.NOT_EQUALS, 8));
                URI uri = Accounts.getUserURI(zaid).addSubResource(Accounts.RESOURCE.USEREXTENDEDINFO.table());
                uri.getQueryString().setCriteria(c3);
                uri.getQueryString().setLimit(start, limit);
                uri.addHeader(RESTConstants.HTTPHeader.SLAVE_FETCH.getName(), "true");
                AccountsProto.Account.User[] usersWithExpiry = (AccountsProto.Account.User[]) RestProtoUtil.GETS(uri);
                if (usersWithExpiry != null && usersWithExpiry.length >= 1) {
                    // Slave fetch is switched on only around the bulk user lookup and switched off
                    // right after it, so later reads in this thread go to the primary again.
                    AccountsUtil.setIAM2SlaveFetchEnabled(true);
                    HashSet<String> zuids = new HashSet<>(usersWithExpiry.length);
                    // Sized to the row count with load factor 1.0, so filling it with one entry
                    // per row never resizes.
                    HashMap<String, Long> usersExpiryTime = new HashMap<>(usersWithExpiry.length, 1.0F);
                    for(AccountsProto.Account.User eachUserWithExp : usersWithExpiry) {
                        zuids.add(eachUserWithExp.getZuid());
                        usersExpiryTime.put(eachUserWithExp.getZuid(), eachUserWithExp.getUserExtendedInfo().getExpiryTime());
                    }
                    Map<String, User> users = Util.bulkUserAPI.getUsers(zuids);
                    AccountsUtil.setIAM2SlaveFetchEnabled(false);
                    List<User> outputList = new ArrayList<>();
                    if (IAMUtil.isValidMap(users)) {
                        for(Map.Entry<String, User> eachUser : users.entrySet()) {
                            User user = eachUser.getValue();
                            // The result map is keyed by the zuids collected above, so each user's
                            // expiry comes from the row that matched the window.
                            user.setExpiryTime(usersExpiryTime.get(eachUser.getKey()).longValue());
                            outputList.add(user);
                        }
                    }
                    return outputList;
                } else {
                    // No matching rows gives null, while rows whose users the bulk lookup does not
                    // return give an empty list; callers must handle both.
                    return null;
                }
            } else {
                throw new IAMException(IAMException.IAMErrorCode.TM001);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z103, "Invalid start or limit parameter specified");
        }
    }

    public long getDesignationsCount(String zoid) throws IAMException {
        Util.getValidatedOrg(zoid);
        return RestProtoUtil.COUNT(Accounts.getDesignationsURI(zoid));
    }

    public boolean updateDefaultRoutingPolicy(String zaid, RoutingPolicy rpPolicy) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            if (rpPolicy == null) {
                throw new IAMException(IAMException.IAMErrorCode.Z233);
            } else {
                try {
                    RoutingPolicy rPolicy = Util.ORGAPI.getDefaultRoutingPolicy(zaid);
                    // Overwrites the caller's display name on the passed object so the stored
                    // policy is always named as the default.
                    rpPolicy.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
                    // Updates the existing default policy in place, otherwise creates it.
                    if (rPolicy != null) {
                        Util.routingPolicyAPI.updateRoutingPolicy(zaid, rPolicy.getPolicyId(), rpPolicy, null, null);
                    } else {
                        Util.routingPolicyAPI.addRoutingPolicy(zaid, rpPolicy, null);
                    }
                    return true;
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while updating Default Policy", e);
                    throw e;
                }
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

    public boolean deleteDefaultRoutingPolicy(String zaid) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            try {
                // The default policy is deleted by its fixed id without checking that it exists.
                Util.routingPolicyAPI.deleteRoutingPolicy(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while deleting Default Policy", e);
                throw e;
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }

    public boolean updateSAMLAuthentication(String zaid, SAMLAuthentication authentication, List<SAMLJITAttribute> attribute, List<SAMLJITAttribute> deleteAttribute) throws IAMException {
        if (IAMUtil.isValid(zaid)) {
            try {
                // The routing policy is read before any SAML record is added, so it reflects the
                // state on entry.
                RoutingPolicy rPolicy = getSAMLRoutingPolicy(zaid);
                SAMLAuthentication samlAuth = Util.routingPolicyAPI.getSAMLAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId());
                // With no existing SAML record an authentication is required and is added with the
                // given attributes; deleteAttribute is ignored on this path.
                if (samlAuth == null) {
                    if (authentication == null) {
                        throw new IAMException(IAMException.IAMErrorCode.Z233);
                    }
                    authentication.setDisplayName(ConditionalPolicy.DefaultPolicy.DEFAULT.name());
                    Util.routingPolicyAPI.addSAMLAuthentication(zaid, authentication, attribute, null);
                }
                // An enabled value of -1 leaves the identity provider state unchanged.
                if (authentication != null && authentication.getEnabled() != -1) {
                    updateIdentityProvider(zaid, IdentityProviderApp.IDPAuthType.SAML, rPolicy, authentication.isEnabled());
                }
                // Uses the record read on entry, so an authentication just added is not updated a
                // second time.
                if (samlAuth != null) {
                    Util.routingPolicyAPI.updateSAMLAuthentication(zaid, ConditionalPolicy.DefaultPolicy.DEFAULT.getPolicyId(), authentication, null, null, attribute, deleteAttribute);
                }
                return true;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while updating Default SAML", e);
                throw e;
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.Z233);
        }
    }
}
