/*
 * Implements the service-org API for client-portal orgs by turning ServiceOrg and ServiceOrgMember
 * values into Accounts protobuf messages, sending them through OrgModelPortalUtil, the Accounts
 * resource URIs and RestProtoUtil, and turning the replies back with ProtoToZliteUtil. Many
 * methods first load the org through the shared Util.serviceOrgAPI, throwing SORG108 when it is
 * missing and SORG111 when it is disabled, before they touch the store. Many also pass orgType
 * through ServiceOrgUtil.getconvertedOrgType before building a resource URI. Member roles travel
 * as zarid strings that checkAndGetZarid derives from the numeric role. Most methods rewrap a
 * ResourceException from the store as an IAMException with code Z101, and operations this
 * implementation does not offer throw UnsupportedOperationException.
 */
package com.zoho.iam2.rest;

import com.adventnet.iam.Address;
import com.adventnet.iam.AppAccount;
import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.AppServiceTempAccess;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Invitation;
import com.adventnet.iam.InvitationDetails;
import com.adventnet.iam.InvitationTemplate;
import com.adventnet.iam.InvitedUser;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.ServiceOrgAPI;
import com.adventnet.iam.ServiceOrgDomain;
import com.adventnet.iam.ServiceOrgKYC;
import com.adventnet.iam.ServiceOrgKYCContact;
import com.adventnet.iam.ServiceOrgMember;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.KYCDetails;
import com.zoho.accounts.PhotoUtil;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.photo.servlet.SavePhoto;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Each ServiceOrgAPI call is answered against the Accounts resource store, with lookups of other
 * orgs going back out through Util.serviceOrgAPI rather than through this instance.
 */
public class ServiceOrgPortalAPIRestProtoImpl extends Cacheable implements ServiceOrgAPI {

    /**
     * Helper that performs most store reads and writes; it is created with the object and shared
     * by every method that needs it.
     */
    private OrgModelPortalUtil util = new OrgModelPortalUtil();

    /**
     * Used only where an exception is logged and then swallowed: the two favicon methods and
     * deleteAllAccountNames.
     */
    private static final Logger LOGGER = Logger.getLogger(ServiceOrgPortalAPIRestProtoImpl.class.getName());

    /**
     * Builds the AppAccount handed to the store from a ServiceOrg: it takes the org's data map,
     * adds the org ID under the key ZAAID and sets the org name, so the AppAccount carries the
     * ZSOID as its account ID.
     */
    private AppAccount getAppAccount(ServiceOrg serviceOrg) {
        Map<String, Object> data = serviceOrg.getData();
        // Puts the key into the map object that getData returns, so that map now holds ZAAID as
        // well.
        data.put("ZAAID", serviceOrg.getZsoid());
        AppAccount app = new AppAccount(data);
        app.setOrgName(serviceOrg.getOrgName());
        return app;
    }

    /**
     * Maps a numeric member role to the zarid of the matching named role in the service app for
     * this org type; updateMembersRole, getAccountMember and the role-filtered queries all rely on
     * it.
     */
    public static String checkAndGetZarid(int orgType, int role) throws IAMException {
        // The service name is resolved from the org type, with both extra flags set to true,
        // before the role name is looked up under it.
        String appName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
        String roleName;
        // Only 2 and 1 get their own names; any other value, including 0, -1 or an unknown role,
        // falls to "User". For example, role 1 yields the zarid of "Admin" in the org type's app,
        // and role 7 yields the zarid of "User".
        if (role == 2) {
            roleName = "SuperAdmin";
        } else if (role == 1) {
            roleName = "Admin";
        } else {
            roleName = "User";
        }
        // The zarid is whatever ProtoUtil.getZarid returns for the app and role name pair.
        return ProtoUtil.getZarid(appName, roleName);
    }

    /**
     * Converts one ServiceOrgMember into the AccountMember proto: its ZUID becomes the zid string,
     * its active flag becomes 1 or 0, and its role becomes a single AccountMemberRole carrying the
     * zarid from checkAndGetZarid.
     */
    private AccountsProto.Account.AppAccount.AppAccountService.AccountMember getAccountMember(int orgType, ServiceOrgMember sOrgMember) throws IAMException {
        // The proto stores activity as an int, so true becomes 1 and false becomes 0; an active
        // member with role 1 gives isActive 1 and the "Admin" zarid.
        int status = sOrgMember.isActive() ? 1 : 0;
        String zarid = checkAndGetZarid(orgType, sOrgMember.getUserRole());
        AccountsProto.Account.AppAccount.AppAccountService.AccountMember.Builder memberB = AccountsProto.Account.AppAccount.AppAccountService.AccountMember.newBuilder().setZid(String.valueOf(sOrgMember.getZUID())).setIsActive(status).addAccountMemberRole(AccountsProto.Account.AppAccount.AppAccountService.AccountMember.AccountMemberRole.newBuilder().setZarid(zarid));
        // A user type of -1 means none was given, so the field is left unset in the proto rather
        // than written as -1.
        if (sOrgMember.getUserType() != -1) {
            memberB.setUserType(sOrgMember.getUserType());
        }
        return memberB.build();
    }

    /**
     * Packs the loose arguments into a fresh ServiceOrg and passes it to the three-argument
     * addServiceOrg, which builds the members and returns the new org's ID from the store.
     */
    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposedToUser, int environment) throws IAMException {
        ServiceOrg sorg = new ServiceOrg();
        sorg.setOrgName(orgName).setExposed(isExposedToUser).setEnvironment(environment).setCreatedBy(createdBy);
        return addServiceOrg(orgType, sorg, members);
    }

    /**
     * Same as the six-argument form with the environment fixed to production.
     */
    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members, int isExposedToUser) throws IAMException {
        return addServiceOrg(orgType, orgName, createdBy, members, isExposedToUser, AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    /**
     * Same as the five-argument form with the exposure type set to a normal org.
     */
    public long addServiceOrg(int orgType, String orgName, long createdBy, List<ServiceOrgMember> members) throws IAMException {
        return addServiceOrg(orgType, orgName, createdBy, members, AccountsConstants.OrgExposedTypes.NORMAL_ORG.getType());
    }

    /**
     * Converts the org type here and then calls the member form with no members, so the store call
     * there uses the converted type directly.
     */
    public long addServiceOrg(int orgType, ServiceOrg serviceOrg) throws IAMException {
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return addServiceOrg(orgType, serviceOrg, null);
    }

    /**
     * Creates the org, and its initial members when given, through util.addAppAccount, returning
     * the long that call produces.
     */
    public long addServiceOrg(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException {
        AppAccount app = getAppAccount(serviceOrg);
        // With no member list the org type is passed to the store as received, without conversion.
        if (members == null) {
            return util.addAppAccount(orgType, app, null);
        }
        
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = new ArrayList<>(members.size()); //to construct accmember list
        for (ServiceOrgMember member : members) {
            // The member whose ZUID equals the org's creator is given the admin role before
            // conversion; this sets the role on the caller's own ServiceOrgMember object.
            if (serviceOrg.getCreatedBy() == member.getZUID()) {
                member.setUserRole(AppServiceMember.UserRole.ADMIN.getRoleInt()); //the creator is added with the admin role at member level
            }
            // Members are built while orgType still holds the value received, so their zarids are
            // resolved under that type rather than the converted one.
            accMembers.add(getAccountMember(orgType, member));
        }
        // Conversion happens only after the member list is complete and just before the store
        // call.
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return util.addAppAccount(orgType, app, accMembers);
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public long addDisabledServiceOrg(int orgType) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Sends name, description, exposure and environment from the given ServiceOrg in one update;
     * no existence or enabled check is made here before the store call.
     */
    public boolean updateServiceOrgInfo(int orgType, long zsoid, ServiceOrg serviceOrg) throws IAMException {
        return util.updateAppAccountInfo(orgType, zsoid, serviceOrg.getOrgName(), serviceOrg.getDescription(), serviceOrg.isExposed(), serviceOrg.getEnvironment());
    }

    public boolean updateServiceOrgOwner(int orgType, long zsoid, long zuid) throws IAMException {
        return util.updateAppAccountOwner(orgType, zsoid, zuid);
    }

    /**
     * Sets the org's account status; the org must exist (SORG108 otherwise) but may already be
     * disabled.
     */
    public boolean disableServiceOrg(int orgType, long zsoid, boolean enable) throws IAMException {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (sorg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // The flag maps to the stored status, so enable true writes 1 and enable false writes 0.
        int status = enable ? 1 : 0;
        return util.changeAppAccountStatus(orgType, zsoid, status);
    }

    /**
     * Closes an org in two steps: it first sets the status to 0 through disableServiceOrg, and
     * only if that reports true does it ask the store to close the account.
     */
    public boolean closeServiceOrg(int orgType, long zsoid) throws IAMException {
        boolean disabled = disableServiceOrg(orgType, zsoid, false);
        // When disabling returns false the close call is skipped and false is returned; a missing
        // org throws SORG108 from disableServiceOrg before either step.
        if (disabled) {
            util.closeAppAccount(orgType, zsoid);
        }
        return disabled;
    }

    /**
     * Adds one member with the addToUser flag false, going through the member-object form below.
     */
    public boolean addMember(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        return addMember(orgType, zsoid, zuid, userRole, false);
    }

    /**
     * Builds a ServiceOrgMember holding only the role and ZUID, so its active flag and user type
     * stay at their defaults when converted.
     */
    public boolean addMember(int orgType, long zsoid, long zuid, int userRole, boolean addToUser) throws IAMException {
        ServiceOrgMember member = new ServiceOrgMember();
        member.setUserRole(userRole).setZUID(zuid);
        return addMember(orgType, zsoid, member);
    }

    /**
     * Adds one member after checking, in this order, that the org exists (SORG108), that it is
     * enabled (SORG111) and that the member is not null (SORG103).
     */
    @Override
    public boolean addMember(int orgType, long zsoid, ServiceOrgMember member) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // Because the org is loaded first, a null member on a missing org reports SORG108 rather
        // than SORG103.
        if (member == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG103);
        }
        // The converted type is used both to resolve the member's zarid and for the store call.
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return util.addMember(orgType, zsoid, getAccountMember(orgType, member));
    }

    /**
     * Adds a list of members with the addToUser flag false.
     */
    @Override
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members) throws IAMException {
        return addMembers(orgType, zsoid, members, false);
    }

    /**
     * Adds a batch of members in one util.addMembers call after the same existence and enabled
     * checks as addMember.
     */
    public boolean addMembers(int orgType, long zsoid, List<ServiceOrgMember> members, boolean addToUser) throws IAMException {
        // A null or empty list returns false at once, before the org is looked up, so no error is
        // raised even for a missing org.
        if (members == null || members.isEmpty()) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // Each member is converted with the org type as received; unlike addMember, no conversion
        // is applied before the store call.
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = new ArrayList<>(members.size()); //to construct accmember
        for (ServiceOrgMember member : members) {
            accMembers.add(getAccountMember(orgType, member));
        }
        return util.addMembers(orgType, zsoid, accMembers);
    }

    /**
     * Wraps the single ZUID in a one-element array and uses the batch role update.
     */
    public boolean updateMemberRole(int orgType, long zsoid, long zuid, int userRole) throws IAMException {
        return updateMembersRole(orgType, zsoid, new Long[]{zuid}, userRole);
    }

    /**
     * Changes the role of every listed member to the zarid of the given role after checking the
     * org exists and is enabled.
     */
    @Override
    public boolean updateMembersRole(int orgType, long zsoid, Long[] zuids, int userRole) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // The zarid is resolved before the store call, so a role other than 1 or 2 sets the
        // members to the "User" role.
        String zarid = checkAndGetZarid(orgType, userRole);
        return util.updateMembersRole(orgType, zsoid, zuids, zarid);
    }

    /**
     * Wraps the single ZUID in a one-element array and uses the boolean batch status update.
     */
    @Override
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, boolean active) throws IAMException {
        return updateMembersStatus(orgType, zsoid, new Long[]{zuid}, active);
    }

    /**
     * Throws UnsupportedOperationException on every call; the boolean form below is the one that
     * works.
     */
    public boolean updateMemberStatus(int orgType, long zsoid, long zuid, int status) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, int status) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Wraps the single ZUID in a one-element array and uses the batch type update.
     */
    @Override
    public boolean updateMemberType(int orgType, long zsoid, long zuid, int type) throws IAMException {
        return updateMembersType(orgType, zsoid, new Long[]{zuid}, type);
    }

    /**
     * Sets the user type of up to 500 members in one store call after checking the org exists and
     * is enabled.
     */
    public boolean updateMembersType(int orgType, long zsoid, Long[] zuids, int type) throws IAMException {
        // More than 500 IDs throws U122 before any lookup; exactly 500 is still accepted.
        if (zuids.length > 500) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        return util.updateMembersType(orgType, zsoid, zuids, type);
    }

    /**
     * Sets members active or inactive in one store call; this method checks only that the org
     * exists, not that it is enabled.
     */
    @Override
    public boolean updateMembersStatus(int orgType, long zsoid, Long[] zuids, boolean active) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // The conversion and the store call share the try block so a ResourceException from the
        // store surfaces as IAMException Z101.
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            return util.updateMembersStatus(orgType, zsoid, zuids, active);
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Wraps the single ZUID in a one-element array and uses the batch delete.
     */
    public boolean deleteMember(int orgType, long zsoid, long zuid) throws IAMException {
        return deleteMembers(orgType, zsoid, new Long[]{zuid});
    }

    /**
     * Removes the listed members from the org after checking only that the org exists.
     */
    @Override
    public boolean deleteMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
        // A null or empty array returns false before the org is looked up.
        if (zuids == null || zuids.length < 1) {
            return false;
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Store errors are rewrapped as Z101; the org type is passed unconverted here.
        try {
            return util.deleteMembers(orgType, zsoid, zuids);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * This and the next two overloads throw UnsupportedOperationException; member lists are read
     * through the paged getMembers methods instead.
     */
    @Override
    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, long zsoid, int userRole) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    public Iterator<ServiceOrgMember> getMembersIterator(int orgType, String zsoid, int memberStatus, int userRole) throws IAMException {
        throw new UnsupportedOperationException("VOIterator is not Supported here.");
    }

    /**
     * Registers a domain for the org as a portal mapping of type DOMAIN, after checking that the
     * org exists and is enabled and that the name passes the portal-name check (SORG104
     * otherwise).
     */
    public boolean addDomain(int orgType, long zsoid, ServiceOrgDomain serviceOrgDomain) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // The domain is validated with isValidPortalName, a stricter test than the plain isValid
        // used by updateDomainInfo.
        if (!IAMUtil.isValidPortalName(serviceOrgDomain.getDomain())) {
            throw new IAMException(IAMException.IAMErrorCode.SORG104);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The mapping key is the domain, the zaaid is the org ID as a string, and the value is
            // the primary flag written as "true" or "false".
            AccountsProto.Account.ClientPortalOrgType.PortalMapping mapping = AccountsProto.Account.ClientPortalOrgType.PortalMapping.newBuilder().setMappingType("DOMAIN").setZaaid(String.valueOf(zsoid)).setMappingKey(serviceOrgDomain.getDomain()).setMappingValue(String.valueOf(serviceOrgDomain.isPrimary())).build();
            // The mapping is posted under the zaid that util.getZaid resolves for this org and the
            // converted org type.
            Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType).POST(mapping);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
        // Returns true whenever the POST completes without a ResourceException.
        return true;
    }

    /**
     * Renames a domain mapping of the org from oldDomain to newDomain after the existence and
     * enabled checks.
     */
    public boolean updateDomain(int orgType, long zsoid, String oldDomain, String newDomain) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // The old name needs only to be a valid string while the new one must pass the portal-name
        // check; failing either throws SORG104 and nothing is sent.
        if (IAMUtil.isValid(oldDomain) && IAMUtil.isValidPortalName(newDomain)) {
            try {
                // Only the mapping key is set, so the PUT carries the new domain name and no other
                // field.
                AccountsProto.Account.ClientPortalOrgType.PortalMapping map = AccountsProto.Account.ClientPortalOrgType.PortalMapping.newBuilder().setMappingKey(newDomain).build();
                orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
                // The PUT targets the mapping for oldDomain and is narrowed by a ZAAID criterion
                // equal to this org's ID.
                Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType, oldDomain).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zsoid)).build().PUT(map);
            } catch (ResourceException e) {
                throw new IAMException(IAMException.IAMErrorCode.Z101, e);
            }
        } else {
            throw new IAMException(IAMException.IAMErrorCode.SORG104);
        }
        return true;
    }

    /**
     * Changes only the primary flag of one of the org's domain mappings, after the existence and
     * enabled checks.
     */
    public boolean updateDomainInfo(int orgType, long zsoid, String domain, boolean primary) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // An empty or otherwise invalid domain throws SORG104 before any store call.
        if (!IAMUtil.isValid(domain)) {
            throw new IAMException(IAMException.IAMErrorCode.SORG104);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The flag is written as the string "true" or "false", in the same form addDomain
            // stores it.
            AccountsProto.Account.ClientPortalOrgType.PortalMapping map = AccountsProto.Account.ClientPortalOrgType.PortalMapping.newBuilder().setMappingValue(String.valueOf(primary)).build();
            Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType, domain).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zsoid)).build().PUT(map);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
        return true;
    }

    /**
     * Deletes the named domain mapping after checking only that the org exists; the result is
     * whatever the DELETE call returns.
     */
    public boolean deleteDomain(int orgType, long zsoid, String domain) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            return Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType, domain).DELETE();
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Sets one named property of the org through the helper after the existence and enabled
     * checks.
     */
    public boolean updateServiceOrgProperty(int orgType, long zsoid, String name, String value) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        return util.updateProperty(orgType, zsoid, name, value);
    }

    /**
     * Removes a named property; only existence is checked, so properties of a disabled org can
     * still be deleted.
     */
    public boolean deleteServiceOrgProperty(int orgType, long zsoid, String name) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        return util.deleteProperty(orgType, zsoid, name);
    }

    /**
     * Adds a ZAID mapping for the org, with both IDs passed to the helper as strings.
     */
    public boolean addServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException {
        ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        // A missing or disabled org does not throw here; the method simply returns false.
        if (so != null && so.isEnabled()) {
            return util.addPortalZaidMapping(orgType, String.valueOf(zsoid), String.valueOf(zaid));
        }
        return false;
    }

    /**
     * Removes the ZAID mapping with no existence check on the org.
     */
    public boolean deleteServiceOrgZAID(int orgType, long zsoid, long zaid) throws IAMException {
        return util.deletePortalZaidMapping(orgType, String.valueOf(zsoid), String.valueOf(zaid));
    }

    /**
     * This and the migration and association methods that follow through
     * disassociateFromDirectoryAccount throw UnsupportedOperationException on every call.
     */
    @Override
    public List<Long> checkOrgMigrationConflictUsers(int orgType, long zsoid, long groupOwner) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public boolean migrateToOrg(int orgType, long zsoid, long groupOwner) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean createOrgFromZSOIDUsers(int orgType, long zsoid, long groupOwner, boolean excludeConflictUser, Long[] excludeZuids) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean migrateToOrg(int orgType, long zsoid, long groupOwner, long parentZaaid, int parentOrgType, String newUserRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateParentAccount(int orgType, long zsoid, long owner, long parentZaaid, int parentOrgType, int newUserRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateDirectoryAccount(int orgType, long zsoid, long owner, long parentZaaid, int newUserRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disassociateFromOrg(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disassociateFromParentAccount(int orgType, long zsoid, long parentZaaid, boolean disassociateFromOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disassociateFromDirectoryAccount(int orgType, long zsoid, long directoryZaaid, boolean disassociateFromOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Adds an email without a password by passing null to the four-argument form.
     */
    public boolean addServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
        return addServiceOrgEmail(orgType, zsoid, email, null);
    }

    /**
     * Adds an email to the org through the helper after the existence and enabled checks.
     */
    public boolean addServiceOrgEmail(int orgType, long zsoid, String email, String password) throws IAMException {
        ServiceOrg so = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (so == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!so.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        try {
            return util.addAppAccountEmail(orgType, zsoid, email, password);
        } catch (ResourceException e) {
            // An IAMException arriving through this catch is rethrown as it is, so its own error
            // code reaches the caller; any other ResourceException becomes Z101.
            if (e instanceof IAMException) {
                throw ((IAMException) e);
            }
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Removes the email through the helper with no existence or enabled check here.
     */
    public boolean deleteServiceOrgEmail(int orgType, long zsoid, String email) throws IAMException {
        return util.deleteAppAccountEmail(orgType, zsoid, email);
    }

    /**
     * Resets the org's password through the helper after the existence and enabled checks.
     */
    public boolean resetServiceOrgPassword(int orgType, long zsoid, String password) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        return util.resetAppAccountPassword(orgType, zsoid, password);
    }

    /**
     * Deletes the stored logo file addressed by org type, org ID and the SERVICEORG photo type,
     * and returns the result of that delete.
     */
    public boolean deleteServiceOrgLogo(int orgType, long zsoid) throws IAMException {
        try {
            return SavePhoto.deleteFile(new PhotoUtil.PhotoRequestInfo(orgType, String.valueOf(zsoid), PhotoUtil.Type.SERVICEORG));
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Deletes the favicon file whose name is derived from the SERVICEORG type and the org ID.
     */
    public boolean deleteServiceOrgFavicon(int orgType, long zsoid) throws IAMException {
        try {
            return AccountsSetup.getInstance().deleteDFile(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
        } catch (Exception e) {
            // Any exception is logged at WARNING and swallowed, so the method then returns false
            // instead of throwing.
            LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Sets the user's default org in production by calling the three-argument setDefaultSoid.
     */
    public boolean changePreference(int orgType, long zsoid, long zuid) throws IAMException {
        return setDefaultSoid(orgType, zsoid, zuid);
    }

    /**
     * Turns the numeric org ID into a string and uses the string-keyed getMembers.
     */
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, Long[] zuids) throws IAMException {
        return getMembers(orgType, String.valueOf(zsoid), zuids);
    }

    /**
     * Parses each string ZUID into a Long before the lookup; Long.parseLong throws
     * NumberFormatException on a non-numeric entry, and a null list fails on size().
     */
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException {
        Long[] zuidList = new Long[zuids.size()];
        for (int i = 0; i < zuidList.length; i++) {
            zuidList[i] = Long.parseLong(zuids.get(i));
        }
        return getMembers(orgType, zsoid, zuidList);
    }

    /**
     * The members read from the store; the cache implementation serves them from its cache first.
     */
    public List<ServiceOrgMember> _getMembers(int orgType, String zsoid, List<String> zuids) throws IAMException {
        // Here it does the same as getMembers with string IDs.
        return getMembers(orgType, zsoid, zuids);
    }

    /**
     * Reads the listed members of one org and converts each AccountMember proto to a
     * ServiceOrgMember in the order the store returns them.
     */
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, Long[] zuids) throws IAMException {
        // The org ID string is parsed as a long for the existence check, so it must be numeric.
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, Long.parseLong(zsoid));
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = util.getMembers(orgType, zsoid, zuids);
        // A null result from the store is passed on as null rather than as an empty list.
        if (accMembers == null) {
            return null;
        }
        List<ServiceOrgMember> members = new ArrayList<>(accMembers.size()); //to convert accmember to servicorgmember
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : accMembers) {
            members.add(ProtoToZliteUtil.toServiceOrgMember(member));
        }
        return members;
    }

    /**
     * Adds an account name of a given type to the org as a PortalAccountMapping.
     */
    public boolean addAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        // Bad input raises IllegalArgumentException rather than IAMException, and it is checked
        // before the org is loaded; account type 0 or below, or an invalid name, is refused.
        if (accountType < 1 || !IAMUtil.isValid(accountName)) {
            throw new IllegalArgumentException("Invalid property type or value");
        }
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The mapping holds only the account name and type; the org is identified by the URI.
            AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping mapping = AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping.newBuilder().setAccountName(accountName).setAccountType(accountType).build();
            // The mapping is posted under the org's resolved zaid, its ID and the converted org
            // type.
            Accounts.getPortalAccountMappingURI(util.getZaid(zsoid), zsoid, orgType).POST(mapping);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
        return true;
    }

    /**
     * Deletes the one account-name mapping matching both the given type and name.
     */
    public boolean deleteAccountName(int orgType, long zsoid, int accountType, String accountName) throws IAMException {
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // An org type that converts to -1 has no mapping and throws AA115 before any store call.
        if (orgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        try {
            // Type and name are combined with AND, so a name registered under a different type is
            // left in place.
            Criteria criteria = new Criteria(Accounts.RESOURCE.PORTALACCOUNTMAPPING.ACCOUNT_TYPE, accountType).and(Accounts.RESOURCE.PORTALACCOUNTMAPPING.ACCOUNT_NAME, accountName);
            Accounts.PortalAccountMappingURI uri = Accounts.getPortalAccountMappingURI(util.getZaid(zsoid), zsoid, orgType).getQueryString().setCriteria(criteria).build();
            return uri.DELETE();
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Deletes every account-name mapping of the org.
     */
    public boolean deleteAllAccountNames(int orgType, long zsoid) throws IAMException {
        int orgOrgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        // As in deleteAccountName, a converted type of -1 throws AA115.
        if (orgOrgType == -1) {
            throw new IAMException(IAMException.IAMErrorCode.AA115);
        }
        String zaid = util.getZaid(zsoid);
        // If no valid zaid can be resolved for the org, AA103 is thrown before the delete.
        if (!IAMUtil.isValid(zaid)) {
            throw new IAMException(IAMException.IAMErrorCode.AA103);
        }
        try {
            Accounts.PortalAccountMappingURI uri = Accounts.getPortalAccountMappingURI(zaid, zsoid, orgType);
            return uri.DELETE();
        } catch (ResourceException e) {
            // Unlike most methods here, a store failure is logged rather than thrown, and the
            // method goes on to return false.
            LOGGER.log(Level.WARNING, "Exception while deleting Portal AccountNames for the serviceorg {0}, ex - {1}", new Object[]{zsoid, e});
        }
        return false;
    }

    /**
     * Writes an address of the given type for the org after the existence and enabled checks.
     */
    @Override
    public boolean updateServiceOrgAddress(int orgType, long zsoid, int addressType, Address address) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        if (!serviceOrg.isEnabled()) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        return util.updateAppAccountAddress(orgType, zsoid, addressType, address);
    }

    /**
     * Loads several orgs by ID in one helper call and converts each AppAccount proto to a
     * ServiceOrg.
     */
    public List<ServiceOrg> _getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
        List<AccountsProto.Account.AppAccount> appAcc = util._getAppAccounts(orgType, zsoids);

        // A null result from the helper is passed on as null.
        if (appAcc == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<>(appAcc.size()); //to construct serviceorg
        for (AccountsProto.Account.AppAccount app : appAcc) {
            serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(app));
        }
        return serviceOrgs;

    }

    /**
     * Sets the user's default org in the production environment.
     */
    @Override
    public boolean setDefaultSoid(int orgType, long zsoid, long zuid) throws IAMException {
        return setDefaultSoid(orgType, zsoid, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    /**
     * Records which org is the user's default for this service and environment, or clears it when
     * zsoid is -1, and returns false only when the stored preference already names the same org.
     */
    @Override
    public boolean setDefaultSoid(int orgType, long zsoid, long zuid, int environment) throws IAMException {
        // The environment is normalised first so the key and the production test below use a valid
        // value.
        environment = AccountsConstants.Environment.getValidEnvironment(environment);
        // A ZUID of -1 is refused with U101, as is a ZUID for which no zaid can be found.
        if (zuid == -1l) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        String zaid = Util.USERAPI.getZAIDFromZUID(String.valueOf(zuid));
        if (zaid == null) {
            throw new IAMException(IAMException.IAMErrorCode.U101);
        }
        // Without a service app ID for the org type there is nothing to attach the preference to,
        // so SORG108 is thrown.
        String appID = ServiceOrgUtil.getServiceAppID(orgType);
        if (appID == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        // Only in production, and only when the configuration flag reads exactly "true" (default
        // "false"), is the default also written into the user's service details record; afterwards
        // the preference below is still processed.
        if ((environment == AccountsConstants.Environment.PRODUCTION.getasInt()) && "true".equals(AccountsConfiguration.getConfiguration("default.servicedetails.migrated", "false"))) {
            // For -1, an existing service details record has its default app account set to the
            // empty string, and the method returns at once whether that write gave a non-null
            // reply; with no record it falls through to the preference handling.
            if (zsoid == -1) {
                AccountsProto.Account.User.UserServiceDetails used = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID));
                if (used != null) {
                    return RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, zuid, appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID).setDefaultAppAccount("").build()) != null;
                }
            } else {
                // For a real org the org must exist, and its ID is written as the default app
                // account in the service details.
                ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
                if (serviceOrg == null) {
                    throw new IAMException(IAMException.IAMErrorCode.SORG108);
                }
                RestProtoUtil.POSTonPUT(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid), appID), AccountsProto.Account.User.UserServiceDetails.newBuilder().setDefaultAppAccount(String.valueOf(zsoid)).build());
            }
        }
        // The preference key depends on the environment, so each environment keeps its own default
        // org.
        String key = Util.getDefaultOrgKey(environment);
        // The current preference is read once; its presence decides among delete, update and
        // create below.
        AccountsProto.Account.User.UserServiceDetails.UserServicePreference pref = (AccountsProto.Account.User.UserServiceDetails.UserServicePreference) RestProtoUtil.GET(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
        // Clearing with -1 deletes an existing preference and returns the delete result; with no
        // preference there is nothing to delete and true is returned.
        if (zsoid == -1) {
            if (pref != null) {
                return RestProtoUtil.DELETE(Accounts.getUserServicePreferenceURI(zaid, zuid, appID, key));
            }
        } else {
            // Setting a real default requires the org to exist (SORG108) and be enabled (SORG111).
            ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
            if (serviceOrg == null) {
                throw new IAMException(IAMException.IAMErrorCode.SORG108);
            }
            if (!serviceOrg.isEnabled()) {
                throw new IAMException(IAMException.IAMErrorCode.SORG111);
            }
            if (pref != null) {
                // The stored value is compared as text, ignoring case; if the preference already
                // holds "42" and zsoid is 42, false is returned and nothing is written.
                if (pref.getPreferenceValue().equalsIgnoreCase(String.valueOf(zsoid))) { //when DEFAULT SOID is updated with the same value
                    return false;
                }
                // An existing preference with a different value is replaced in place with PUT.
                RestProtoUtil.PUT(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build());
            } else {
                // With no preference, whether a service details record exists decides which
                // resource receives the new value.
                AccountsProto.Account.User.UserServiceDetails usd = (AccountsProto.Account.User.UserServiceDetails) RestProtoUtil.GET(Accounts.getUserServiceDetailsURI(zaid, zuid, appID)); // checking for service details datas, exists or not.
                // With no record at all, a new service details record is posted for the user
                // carrying the app ID and the preference together.
                if (usd == null) {
                    AccountsProto.Account.User.UserServiceDetails.Builder usdb = AccountsProto.Account.User.UserServiceDetails.newBuilder().setAppId(appID);
                    usdb.addUserServicePreference(AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)));
                    RestProtoUtil.POST(Accounts.getUserServiceDetailsURI(zaid, String.valueOf(zuid)), usdb.build());
                } else {
                    // With a record but no preference, only the preference is posted under that
                    // record.
                    RestProtoUtil.POST(Accounts.getUserServicePreferenceURI(zaid, String.valueOf(zuid), appID, key), AccountsProto.Account.User.UserServiceDetails.UserServicePreference.newBuilder().setPreferenceKey(key).setPreferenceValue(String.valueOf(zsoid)).build());
                }
            }
        }
        // Reached after any write above, or when clearing with -1 finds no preference.
        return true;
    }

    /**
     * Adds a child app account under an existing parent account identified by zsoid, after
     * confirming the parent exists for this service type and is active.
     */
    public boolean addServiceOrgForSoid(int orgType, long zsoid, long createdBy, List<ServiceOrgMember> members, int isExposedToUser, int environment) throws IAMException {
        String zaid = util.getZaid(zsoid);
        // The parent is read with a criterion on its service type, which is the org type converted
        // with both flags set to true.
        AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zsoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true, true))).build());
        // A missing parent throws SORG108 and any status other than 1 throws SORG111.
        if (aap == null) {//if parent is not exist
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (aap.getAccountStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        // With no member list the helper receives null members; otherwise each member is converted
        // with the org type as received.
        if (members == null) {
            return util.addAppAccountForZaaid(orgType, zsoid, createdBy, null, isExposedToUser, environment);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = new ArrayList<>(members.size());
        for (ServiceOrgMember member : members) {
            accMembers.add(getAccountMember(orgType, member));
        }
        return util.addAppAccountForZaaid(orgType, zsoid, createdBy, accMembers, isExposedToUser, environment);
    }

    /**
     * Same parent checks as the other overload, but takes the org ID from the ServiceOrg and
     * passes the parent converted back to an AppAccount.
     */
    public boolean addServiceOrgForSoid(int orgType, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException {
        // The ID is read through getZSOID, and the zaid and parent lookup both use it.
        long zsoid = serviceOrg.getZSOID();
        String zaid = util.getZaid(zsoid);
        AccountsProto.Account.AppAccount aap = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI(zaid, zsoid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.SERVICE_TYPE, ServiceOrgUtil.getconvertedOrgType(orgType, true, true))).build());
        if (aap == null) { //if parent is not exist
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        } else if (aap.getAccountStatus() != 1) {
            throw new IAMException(IAMException.IAMErrorCode.SORG111);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = null;
        if (members != null) {
            accMembers = new ArrayList<>(members.size());
            for (ServiceOrgMember member : members) {
                accMembers.add(getAccountMember(orgType, member));
            }
        }
        // accMembers stays null when no members were given, so the helper sees null rather than an
        // empty list.
        return util.addAppAccountForZaaid(orgType, ProtoToZliteUtil.toAppAccount(aap), accMembers);
    }

    /**
     * Lists the app accounts held under the given account ID and converts each to a ServiceOrg;
     * null from the helper becomes null.
     */
    public List<ServiceOrg> getAllServiceOrgsForSoid(int orgType, long zsoid) throws IAMException {
        List<AccountsProto.Account.AppAccount> appAcc = util.getAllAppAccountsForZaaid(orgType, zsoid);
        if (appAcc == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<>(appAcc.size()); //to construct serviceorg
        for (AccountsProto.Account.AppAccount app : appAcc) {
            serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(app));
        }
        return serviceOrgs;
    }

    /**
     * This and getServiceOrgKYCContact throw UnsupportedOperationException on every call.
     */
    public ServiceOrgKYC getServiceOrgKYC(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public ServiceOrgKYCContact getServiceOrgKYCContact(int orgType, long zsoid, long zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Returns every org of the service the user belongs to, enabled or not, converted from the
     * helper's AppAccount list.
     */
    @Override
    public List<ServiceOrg> getAllServiceOrgs(int orgType, long zuid) throws IAMException { // To return all the service orgs of a user.
        List<AccountsProto.Account.AppAccount> appAcc = util.getAllAppAccounts(orgType, zuid);
        if (appAcc == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<>(appAcc.size()); //to construct serviceorg
        for (AccountsProto.Account.AppAccount app : appAcc) {
            serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(app));
        }
        return serviceOrgs;
    }

    /**
     * Returns the user's orgs with disabled ones removed, using the unfiltered list from
     * Util.serviceOrgAPI.getAllServiceOrgs.
     */
    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, long zuid) throws IAMException {
        List<ServiceOrg> serviceOrgs = Util.serviceOrgAPI.getAllServiceOrgs(orgType, zuid);
        if (serviceOrgs == null) {
            return null;
        }
        // removeIf changes the list that getAllServiceOrgs returned, so that list no longer holds
        // the disabled orgs after this call.
        serviceOrgs.removeIf(serviceOrg -> !serviceOrg.isEnabled());
        return serviceOrgs;
    }

    /**
     * Returns the user's orgs in which the user holds the given role.
     */
    public List<ServiceOrg> getServiceOrgs(int orgType, long zuid, int userRole) throws IAMException {
        // The type is converted before the zarid is resolved, so the role is looked up in the app
        // of the converted type.
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        List<AccountsProto.Account.AppAccount> appAcc = util.getAppAccounts(orgType, zuid, checkAndGetZarid(orgType, userRole));
        if (appAcc == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<>(appAcc.size());
        for (AccountsProto.Account.AppAccount app : appAcc) {
            serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(app));
        }
        return serviceOrgs;
    }

    /**
     * Returns the user's orgs filtered by member status, converted from the helper's AppAccount
     * list.
     */
    public List<ServiceOrg> getMemberServiceOrgs(int orgType, long zuid, int memberStatus) throws IAMException {
        // A ZUID of -1 returns null without any lookup.
        if (zuid == -1) {
            return null;
        }
        // A status of -1 means no status filter, so the call becomes getAllServiceOrgs.
        if (memberStatus == -1) {
            return this.getAllServiceOrgs(orgType, zuid);
        }
        orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
        List<AccountsProto.Account.AppAccount> appAcc = util.getAppAccounts(orgType, zuid, memberStatus);
        if (appAcc == null) {
            return null;
        }
        List<ServiceOrg> serviceOrgs = new ArrayList<>(appAcc.size());
        for (AccountsProto.Account.AppAccount app : appAcc) {
            serviceOrgs.add(ProtoToZliteUtil.toServiceOrg(app));
        }
        return serviceOrgs;
    }

    /**
     * Resolves many domain names to their orgs in one mapping query, returning a map keyed by each
     * name exactly as the caller passed it.
     */
    public VOMap<ServiceOrg> getServiceOrgs(int orgType, String[] domains) throws IAMException {
        if (domains == null || domains.length < 1) {
            return null;
        }
        // A null or empty array returns null, and more than 1000 names throws U122; exactly 1000
        // is allowed.
        if (domains.length > 1000) {
            throw new IAMException(IAMException.IAMErrorCode.U122);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // Domain mappings are read under the zaid that util.getZaid gives for -1 rather than
            // under a particular org.
            String zaid = util.getZaid(-1L);
            // One GETS fetches all DOMAIN mappings whose key is in the requested set.
            AccountsProto.Account.ClientPortalOrgType.PortalMapping[] maps = Accounts.getPortalMappingURI(zaid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "DOMAIN").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_KEY, Criteria.Comparator.IN, domains))).build().GETS();
            Map<String, Long> domainVsZaaid = new HashMap<>(domains.length);
            for (AccountsProto.Account.ClientPortalOrgType.PortalMapping map : maps) {
                // Keys are stored lower-cased and each requested name is lower-cased for the
                // lookup, so "Shop.Example" finds a mapping stored as "shop.example".
                domainVsZaaid.put(map.getMappingKey().toLowerCase(), Util.getLong(map.getZaaid()));
            }
            VOMap<ServiceOrg> voMap = new VOMap<>();
            for (String domain : domains) {
                // Each org is then loaded through Util.serviceOrgAPI from the mapped zaaid.
                voMap.put(domain, Util.serviceOrgAPI.getServiceOrg(orgType, domainVsZaaid.get(domain.toLowerCase())));
            }
            return voMap;
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Same as _getServiceOrgs.
     */
    @Override
    public List<ServiceOrg> getServiceOrgs(int orgType, Long[] zsoids) throws IAMException {
        return this._getServiceOrgs(orgType, zsoids);
    }

    /**
     * Loads the org's AppAccount through the helper and converts it to a ServiceOrg.
     */
    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid) throws IAMException {
        return ProtoToZliteUtil.toServiceOrg(util.getAppAccount(orgType, zsoid));
    }

    /**
     * Looks up the user's default org in production.
     */
    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid) throws IAMException {
        return getDefaultServiceOrg(orgType, zuid, AccountsConstants.Environment.PRODUCTION.getasInt());
    }

    /**
     * Asks the helper for the user's default org ID in the given environment and loads that org.
     */
    @Override
    public ServiceOrg getDefaultServiceOrg(int orgType, long zuid, int environment) throws IAMException {
        Long zsoid = util.getDefaultAppAccount(orgType, zuid, environment);
        // The helper reports no default as -1, which becomes a null result.
        if (zsoid == -1l) {
            return null;
        } else {
            return Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        }
    }

    /**
     * Finds the org whose ZAID mapping matches the given zaid and loads it through
     * Util.serviceOrgAPI.
     */
    public ServiceOrg getServiceOrgByZAID(int orgType, long zaid) throws IAMException {
        try {
            String zsoid = util.getPortalMappedZAAID(orgType, String.valueOf(zaid));
            // No mapped org ID yields null; otherwise the string ID is converted with Util.getLong
            // before loading.
            if (zsoid == null) {
                return null;
            } else {
                return Util.serviceOrgAPI.getServiceOrg(orgType, Util.getLong(zsoid));
            }
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Returns the helper's result directly: for each ZUID, a list of org IDs.
     */
    public VOMap<List<Long>> getZSOIDs(int orgType, Long[] zuids) throws IAMException {
        return util.getZIDS(orgType, zuids);
    }

    /**
     * Loads one member through the helper and converts it to a ServiceOrgMember.
     */
    @Override
    public ServiceOrgMember getMember(int orgType, long zsoid, long zuid) throws IAMException {
        return ProtoToZliteUtil.toServiceOrgMember(util.getMember(orgType, zsoid, zuid));
    }

    /**
     * Pages through all members with no role filter, using -1 as the role.
     */
    @Override
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int start, int limit) throws IAMException {
        return this.getMembers(orgType, zsoid, -1, start, limit);
    }

    /**
     * Pages through an org's members, starting at start and returning at most limit, optionally
     * only those with one role.
     */
    public List<ServiceOrgMember> getMembers(int orgType, long zsoid, int userRole, int start, int limit) throws IAMException {
        String zarid = null;
        // A role of -1 leaves zarid null so the helper applies no role filter; any other value,
        // even an unknown one, is mapped to a zarid.
        if (userRole != -1) {
            zarid = checkAndGetZarid(orgType, userRole);
        }
        List<AccountsProto.Account.AppAccount.AppAccountService.AccountMember> accMembers = util.getMembers(orgType, zsoid, zarid, start, limit);
        // A null page from the helper is passed on as null.
        if (accMembers == null) {
            return null;
        }
        List<ServiceOrgMember> members = new ArrayList<>(accMembers.size());
        for (AccountsProto.Account.AppAccount.AppAccountService.AccountMember member : accMembers) {
            members.add(ProtoToZliteUtil.toServiceOrgMember(member));
        }
        return members;
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public List<ServiceOrgMember> getMembers(int orgType, String zsoid, int memberStatus, int userRole, int start, int limit) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Counts all members, passing -1 as the status so no status filter applies.
     */
    @Override
    public long getMemberCount(int orgType, long zsoid) throws IAMException {
        return util.getMemberCount(orgType, String.valueOf(zsoid), -1);
    }

    /**
     * Counts members with the given status; the helper receives the org ID as the caller's string.
     */
    @Override
    public long getMemberCount(int orgType, String zsoid, int status) throws IAMException {
        return util.getMemberCount(orgType, zsoid, status);
    }

    /**
     * Reads the DOMAIN mapping for one domain name and converts it to a ServiceOrgDomain.
     */
    @Override
    public ServiceOrgDomain getDomain(int orgType, String domain) throws IAMException {
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // As in the multi-domain lookup, the mapping is read under the zaid resolved for -1,
            // since only the domain is known.
            AccountsProto.Account.ClientPortalOrgType.PortalMapping map = Accounts.getPortalMappingURI(util.getZaid(-1L), orgType, domain).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "DOMAIN")).build().GET();
            return ProtoToZliteUtil.toServiceOrgDomain(map);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }
    
    /**
     * Returns the org's domains, plus those of its production org when the org itself is not in
     * production; null when the org does not exist.
     */
    public List<ServiceOrgDomain> getAllDomains(int orgType, long zsoid) throws IAMException {
        ServiceOrg sorg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);

        if (sorg == null) {
            return null;
        }

        // The org's own domains are read through Util.serviceOrgAPI.getDomains, which can return
        // null when none exist.
        List<ServiceOrgDomain> result = Util.serviceOrgAPI.getDomains(orgType, zsoid);

        //if portal environment is other than production and have a production org then include production domains
        if (sorg.getEnvironment() != AccountsConstants.Environment.PRODUCTION.getasInt() && sorg.getProductionZid() != -1) {
            // The production org's domains are read with the current org's environment as the
            // third argument.
            List<ServiceOrgDomain> prodDomains = Util.serviceOrgAPI.getDomains(orgType, sorg.getProductionZid(), sorg.getEnvironment());
            if (prodDomains != null && !prodDomains.isEmpty()) {
                // When the org has no own domains the production list is used as the result;
                // otherwise it is appended to the returned list.
                if (result == null) {
                    result = prodDomains;
                } else {
                    result.addAll(prodDomains);
                }
            }
        }

        return result;
    }

    /**
     * Reads all DOMAIN mappings belonging to this org and converts each to a ServiceOrgDomain.
     */
    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid, int environment) throws IAMException {
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The query matches mappings of type DOMAIN whose zaaid is this org's ID, under the
            // zaid resolved for the org.
            AccountsProto.Account.ClientPortalOrgType.PortalMapping[] maps = Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "DOMAIN").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zsoid))).build().GETS();
            // No mappings yields null rather than an empty list, which getAllDomains depends on
            // when merging.
            if (maps == null || maps.length < 1) {
                return null;
            }
            List<ServiceOrgDomain> domains = new ArrayList<>(maps.length);
            for (AccountsProto.Account.ClientPortalOrgType.PortalMapping map : maps) {
                domains.add(ProtoToZliteUtil.toServiceOrgDomain(map));
            }
            return domains;
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Reads the org's domains through Util.serviceOrgAPI with -1 as the environment.
     */
    @Override
    public List<ServiceOrgDomain> getDomains(int orgType, long zsoid) throws IAMException {
        return Util.serviceOrgAPI.getDomains(orgType, zsoid, -1);
    }

    /**
     * Forwards to Util.serviceOrgAPI and returns its property map as received.
     */
    public Map<String, com.adventnet.iam.ServiceOrgProps> getServiceOrgProperties(int orgType, String zsoid) throws IAMException {
        return Util.serviceOrgAPI.getServiceOrgProperties(orgType, zsoid);
    }

    /**
     * Reads the org's properties through the helper under the converted org type, rewrapping store
     * errors as Z101.
     */
    public VO getServiceOrgProperties(int orgType, long zsoid) throws IAMException {
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            return util.getServiceOrgProperties(orgType, zsoid);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Returns the IDs held in the org's ZAID mappings, parsing each mapping key as a long.
     */
    public List<Long> getServiceOrgZAIDs(int orgType, long zsoid) throws IAMException {
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // Only mappings of type ZAID whose zaaid equals this org are selected.
            Accounts.PortalMappingURI uri = Accounts.getPortalMappingURI(util.getZaid(zsoid), orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALMAPPING.MAPPING_TYPE, "ZAID").and(new Criteria(Accounts.RESOURCE.PORTALMAPPING.ZAAID, zsoid))).build();
            AccountsProto.Account.ClientPortalOrgType.PortalMapping[] maps = (AccountsProto.Account.ClientPortalOrgType.PortalMapping[]) RestProtoUtil.getAllMessages(uri);
            // A null result from getAllMessages is passed on as null.
            if (maps == null) {
                return null;
            }
            List<Long> zaaids = new ArrayList<>(maps.length);
            for (AccountsProto.Account.ClientPortalOrgType.PortalMapping map : maps) {
                zaaids.add(Util.getLong(map.getMappingKey()));
            }
            return zaaids;
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Forwards the run-as check for this user and org to the app-account API.
     */
    public boolean validateRunAsGroup(int orgType, long zsoid, long zuid) throws IAMException {
        return Util.appAccountVOAPI.validateRunAsAppAccount(orgType, zsoid, zuid);
    }

    /**
     * Resolves the org's zaid through the helper and converts the string to a long with
     * Util.getLong.
     */
    @Override
    public long getZAID(int orgType, long zsoid) throws IAMException {
        return Util.getLong(util.getZaid(zsoid));
    }

    /**
     * Asks the helper for the org type of the run-as group with this ID, rewrapping store errors
     * as Z101.
     */
    @Override
    public int getRunAsGroupServiceOrgType(long zsoid) throws IAMException {
        try {
            return util.getRunAsGroupServiceOrgType(zsoid);
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * Lists the account names of one type registered for the org; the org must exist (SORG108).
     */
    public List<String> getAccountNames(int orgType, long zsoid, int accountType) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // Only mappings with the requested account type are fetched, and only their names are
            // kept.
            AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[] maps = (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping[]) RestProtoUtil.getAllMessages(Accounts.getPortalAccountMappingURI(util.getZaid(zsoid), zsoid, orgType).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALACCOUNTMAPPING.ACCOUNT_TYPE, accountType)).build());
            // A null fetch result is returned as null.
            if (maps == null) {
                return null;
            }
            List<String> accountNames = new ArrayList<>(maps.length);
            for (AccountsProto.Account.AppAccount.AppAccountService.PortalAccountMapping map : maps) {
                accountNames.add(map.getAccountName());
            }
            return accountNames;
        } catch (ResourceException ex) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, ex);
        }
    }

    /**
     * Finds the orgs that hold an account name of the given type by querying app account services
     * across the store, then loading each service's parent org.
     */
    public List<ServiceOrg> getServiceOrgs(int orgType, int accountType, String accountName) throws IAMException {
        try {
            orgType = ServiceOrgUtil.getconvertedOrgType(orgType);
            // The service URI is built under the zaid resolved for -1 with the literal segment
            // shown, and the criteria are added to its query string on the next line.
            URI appAccUri = Accounts.getAppAccountServiceURI(util.getZaid(-1L), "_@DOUBLE_SLASH@", orgType);
            appAccUri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.PORTALACCOUNTMAPPING.ACCOUNT_TYPE, accountType).and(Accounts.RESOURCE.PORTALACCOUNTMAPPING.ACCOUNT_NAME, accountName));
            AccountsProto.Account.AppAccount.AppAccountService[] apps = (AccountsProto.Account.AppAccount.AppAccountService[]) RestProtoUtil.getAllMessages(appAccUri);
            List<ServiceOrg> serviceOrgs = new ArrayList<>(apps.length);
            for (AccountsProto.Account.AppAccount.AppAccountService app : apps) {
                // Each match is turned into a ServiceOrg by loading its parent's zaaid through
                // Util.serviceOrgAPI.
                serviceOrgs.add(Util.serviceOrgAPI.getServiceOrg(orgType, Util.getLong(app.getParent().getZaaid())));
            }
            return serviceOrgs;
        } catch (ResourceException e) {
            throw new IAMException(IAMException.IAMErrorCode.Z101, e);
        }
    }

    /**
     * True exactly when Util.serviceOrgAPI returns a non-null org for this ID.
     */
    @Override
    public boolean isServiceOrgExists(int orgType, long zsoid) throws IAMException {
        return Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) != null;
    }

    /**
     * Resolves the domain to its mapping and loads the org it points to; an unknown domain yields
     * null.
     */
    public ServiceOrg getServiceOrg(int orgType, String domain) throws IAMException {
        ServiceOrgDomain sod = Util.serviceOrgAPI.getDomain(orgType, domain);
        if (sod == null) {
            return null;
        }
        return Util.serviceOrgAPI.getServiceOrg(orgType, sod.getZSOID());
    }

    /**
     * True exactly when Util.serviceOrgAPI finds the member.
     */
    @Override
    public boolean isMember(int orgType, long zsoid, long zuid) throws IAMException {
        return Util.serviceOrgAPI.getMember(orgType, zsoid, zuid) != null;
    }

    /**
     * True exactly when Util.serviceOrgAPI finds a mapping for the domain.
     */
    public boolean isDomainExists(int orgType, String domain) throws IAMException {
        return Util.serviceOrgAPI.getDomain(orgType, domain) != null;
    }

    /**
     * Reads the email addresses stored under the org's ID through the user API.
     */
    @Override
    public List<UserEmail> getServiceOrgEmails(int orgType, long zsoid) throws IAMException {
        return Util.USERAPI.getUserEmail(zsoid);
    }

    /**
     * Asks the helper whether a logo is stored for the org.
     */
    @Override
    public boolean isServiceOrgLogoExist(int orgType, long zsoid) throws IAMException {
        return util.isAppAccountLogoExist(orgType, zsoid);
    }

    /**
     * Returns the helper's logo details for the org as received.
     */
    public VOMap<Object> getServiceOrgLogoInfo(int orgType, long zsoid) throws IAMException {
        return util.getAppAccountLogoInfo(orgType, zsoid);
    }

    /**
     * Reads one address type of the org after checking only that the org exists.
     */
    @Override
    public Address getServiceOrgAddress(int orgType, long zsoid, int addressType) throws IAMException {
        ServiceOrg serviceOrg = Util.serviceOrgAPI.getServiceOrg(orgType, zsoid);
        if (serviceOrg == null) {
            throw new IAMException(IAMException.IAMErrorCode.SORG108);
        }
        return util.getAddress(orgType, zsoid, addressType);
    }

    /**
     * Loads the org as seen by one user and converts it to a ServiceOrg.
     */
    @Override
    public ServiceOrg getServiceOrg(int orgType, long zsoid, long zuid) throws IAMException {
        return ProtoToZliteUtil.toServiceOrg(util.getAppAccount(orgType, zsoid, zuid));
    }

    /**
     * Reports whether a favicon file exists for the org, returning false for a missing org.
     */
    public boolean isServiceOrgFaviconExist(int orgType, long zsoid) throws IAMException {
        try {
            if (Util.serviceOrgAPI.getServiceOrg(orgType, zsoid) == null) {
                return false;
            }
            return AccountsSetup.getInstance().isDFileExist(PhotoUtil.Size.FAVICON.getFileName(PhotoUtil.Type.SERVICEORG, String.valueOf(zsoid)));
        } catch (Exception e) {
            // Any exception is logged at WARNING and the method then returns false.
            LOGGER.log(Level.WARNING, null, e);
        }
        return false;
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public KYCDetails getServiceOrgKYCDetails(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Invitation reads and deletes below forward directly to the app-account API with the same
     * arguments.
     */
    @Override
    public Invitation getInvitation(int orgType, long zsoid, String emailId) throws IAMException {
        return Util.appAccountVOAPI.getAppAccountInvitation(orgType, zsoid, emailId);
    }

    public List<Invitation> getInvitations(int orgType, long zsoid) throws IAMException {
        return Util.appAccountVOAPI.getAppAccountInvitations(orgType, zsoid);
    }

    /**
     * Returns null for every call, whatever the arguments.
     */
    public List<InvitationDetails> getUserInvitedOrgDetails(int orgType, String emailID, int inviteStatus) throws IAMException {
        return null;
    }

    @Override
    public boolean deleteInvitation(int orgType, long zsoid, String emailID) throws IAMException {
        return Util.appAccountVOAPI.deleteInvitation(orgType, zsoid, emailID);
    }

    /**
     * Re-sends an invitation through the app-account API, passing every argument on in order.
     */
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp) throws IAMException {
        return Util.appAccountVOAPI.reInviteUserToAppAccount(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp);
    }

    /**
     * Same as the previous overload with the sendMail flag passed on as well.
     */
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail) throws IAMException {
        return Util.appAccountVOAPI.reInviteUserToAppAccount(orgType, zsoid, emailID, firstName, lastName, roleName, ipAddress, acceptURL, rejectURL, idp, sendMail);
    }

    /**
     * This and the next two longer reInviteUser overloads throw UnsupportedOperationException on
     * every call.
     */
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, int idp, boolean sendMail, boolean useServiceOrgLogo) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, String replyToEmail) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public boolean reInviteUser(int orgType, long zsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Reads the invitations for the listed emails through the app-account API.
     */
    public List<Invitation> _getInvitations(int orgType, long zsoid, String[] emails) throws IAMException {
        return Util.appAccountVOAPI._getAppAccountInvitations(orgType, zsoid, emails);
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public List<InvitationDetails> _getUserInvitedOrgDetails(int orgType, String[] zsoids, String emailId) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Sends one invitation through the app-account API with the type, IP address, custom
     * parameters and sendMail flag.
     */
    @Override
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail) throws IAMException {
        return Util.appAccountVOAPI.inviteUserToAppAccount(type, invitation, ipAddress, customParam, sendMail);
    }

    /**
     * Reaches the same five-argument app-account call as the overload above.
     */
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback) throws IAMException {
        return Util.appAccountVOAPI.inviteUserToAppAccount(type, invitation, ipAddress, customParam, sendMail);    
    }

    /**
     * Also reaches the same five-argument app-account call.
     */
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
        return Util.appAccountVOAPI.inviteUserToAppAccount(type, invitation, ipAddress, customParam, sendMail);
    }

    /**
     * Sends a list of invitations in one app-account call, with custom parameters keyed per
     * invitation.
     */
    public void inviteUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
        Util.appAccountVOAPI.inviteUserToAppAccount(type, invitations, ipAddress, customParams, sendMail);
    }

    /**
     * From here every inviteUser and inviteUsers overload in this class throws
     * UnsupportedOperationException.
     */
    public void inviteUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public void inviteUser(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The four user service preference methods below throw UnsupportedOperationException on every
     * call.
     */
    public String getUserServicePreference(int orgType, String zuid, String key) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean setUserServicePreference(int orgType, String zuid, String key, String value) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteUserServicePreference(int orgType, String zuid, String key) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteAllUserServicePreference(int orgType, String zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Partner association, member sync and temp access methods below throw
     * UnsupportedOperationException on every call.
     */
    public boolean associatePartnerOrg(int orgType, String partnerZaid, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disassociatePartnerOrg(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, String> getAllServiceOrgForPartner(int orgType, String partnerZaid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean syncUsersToServiceOrgMember(int orgType, long zsoid, long zid, int zidType, boolean syncUsersInitailly) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean removeServiceOrgMemberSync(int orgType, long zsoid, long zid, int zidType) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public void removeAllServiceOrgMemberSync(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public AppServiceTempAccess getTempAccess(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean disableTempAccess(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean updateTempAccess(int orgType, long zsoid, int numberOfDays) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean addTempMember(int orgType, long zsoid, String zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteTempMember(int orgType, long zsoid, String zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean transferTempMember(int orgType, long zsoid, String zuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The CRM, production-association and close-account handler methods below throw
     * UnsupportedOperationException on every call.
     */
    public boolean updateFieldsToCRMsalesAccount(int orgType, long zsoid, int moduleCode, JSONObject fields) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, List<String>> inviteUsers(int type, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParams, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean updateFieldsToCRMSignupPotential(String serviceName, long zuid, int moduleCode, JSONObject customFields) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean closePotential(int orgType, long zsoid, String zidType) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<ServiceOrg> getAssociatedServiceOrgs(int orgType, long productionZsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateProductionZid(int orgType, long zsoid, long productionZsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean removeProductionZid(int orgType, long zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String zid, int orgType, String zsoid, JSONObject response) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The org conversion, parent association and associated-org invitation methods below throw
     * UnsupportedOperationException on every call.
     */
    public boolean convertToOrg(int orgType, String zsoid, String ownerZuid, boolean retainAdminRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateToParentAccount(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateServiceOrgParent(int orgType, String zsoid, String owner, String parentZid, int parentOrgType, boolean retainAdminRole) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean reInviteUserToAssociatedServiceOrg(int orgType, String zsoid, int assOrgType, String assZsoid, String emailID, String firstName, String lastName, String roleName, String ipAddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useServiceOrgLogo, boolean addUserToOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean inviteUserToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public void inviteUsersToAssociatedServiceOrg(int orgType, int childOrgType, String childZsoid, List<Invitation> invitations, String ipAddress, VOMap<VOMap<Object>> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean addUserToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, InvitedUser invitedUser) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean addUsersToAssociatedServiceOrg(int orgType, String zsoid, int childOrgType, String childZsoid, List<InvitedUser> invitedUsers) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean associateServiceOrgToUser(int orgType, long zsoid, String orgName, long zuid, JSONObject crmMarkData) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean inviteExistingMember(int orgType, String zsoid, int childOrgType, String childZsoid, String emailId, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useServiceOrgLogo, int expiryDays, String acceptUrl, String rejectUrl, String replyToEmail) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Owner change and user-limit updates are not offered here; both throw
     * UnsupportedOperationException.
     */
    public boolean changeServiceOrgOwner(int orgType, String zsoid, int role, long newOwnerZuid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean updateMaxOrgUsers(int orgtype, String zsoid, long count) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public boolean inviteUser(int type, Invitation invitation, String ipAddress, VOMap<Object> customParam, boolean sendMail, boolean useCallback, boolean skipAddingToServiceOrg, boolean useServiceOrgLogo, String replyToEmail, boolean addUserToOrg, String orgName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The invitation template methods and the invited-details lookups below throw
     * UnsupportedOperationException on every call.
     */
    public List<InvitationTemplate> getAllInvitationTemplates(int orgType, String zsoid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    @Override
    public InvitationTemplate getInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public long addOrUpdateInvitationTemplate(int orgType, String zsoid, InvitationTemplate obj) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteInvitationTemplate(int orgType, String zsoid, long templateID) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, String[] emails, int inviteStatus) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, HashMap<String, String> emailZsoids, int inviteStatus) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean addInvitedMember(int orgType, String zsoid, ServiceOrgMember member, String emailId) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Partner org creation and the app-specific password methods below throw
     * UnsupportedOperationException on every call.
     */
    public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String emailID, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean deleteAppSpecificPassword(int orgType, long zsoid, String keyLabel) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public String generateAppSpecificPassword(int orgType, long zsoid, String keyLabel, String ipAddress) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The distributor, related-ID and KYC contact lookups below throw
     * UnsupportedOperationException on every call.
     */
    public Map<String, String> getAllCustomersForDistributor(int orgType, String zpid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, String> getDirectCustomersForDistributor(int orgType, String zpid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, String> getSubDistributors(int orgType, String distributorZpid) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public Map<String, String> getRelatedZids(int orgType, String zpid, int enabledFlag) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public List<com.zoho.accounts.KYCContact> getKYCContacts(int orgType, String[] zsoids, com.zoho.accounts.KYCContact.MYCDataRole role) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Org configuration get, set and remove throw UnsupportedOperationException on every call.
     */
    public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean setServiceOrgConfiguration(int orgType, String zsoid, String configName, String configValue) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    public boolean removeServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * The longest reInviteUser overload throws UnsupportedOperationException on every call.
     */
    public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo, boolean createUserToOwnerOrg, String invitation_language, int orgRole, long templateId) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

    /**
     * Throws UnsupportedOperationException on every call.
     */
    public boolean verifyAppPassword(int orgType, long zuid, String appPassword) throws IAMException {
        throw new UnsupportedOperationException("Method is Not Supported in Client Portal");
    }

}
