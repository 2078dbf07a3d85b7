package com.adventnet.iam;

import com.zoho.accounts.KYCContact;
import com.adventnet.iam.iterators.VOIterator;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.CloseAccountUtil;
import com.zoho.accounts.IAMAPIAccessHandler;
import com.zoho.accounts.KYCDetails;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contract for writing service-org data: orgs, members, domains, properties, invitations and
 * linked accounts. It extends ServiceOrgAPIAgentCache, so an implementation must also supply every
 * read method declared there. Almost every method takes serviceId first and reports failure by
 * throwing IAMException rather than through its return value.
 */
public interface ServiceOrgAPI extends ServiceOrgAPIAgentCache {

    /**
     * To add a new Organization with the specified creator of the organization. This returns Service ORG ID which should be used to perform all Service Org related operations. By default, status of the organization is set to {@link ServiceOrg#STATUS_ACTIVE} and type is set to {@link ServiceOrg#TYPE_ORGANIZATION}
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param name       - Organization Name.
     * @param creatorZUID- User unique addMember (ZUID), who is creating an organization.
     * @param members    - Organization members as {@link ServiceOrgMember} objects.
     * @return Service Organization ID.
     */

    long addServiceOrg(int serviceId, String name, long creatorZUID, List<ServiceOrgMember> members) throws IAMException;

    /**
     * adds new Organization with the specified creator of the organization and type of the Organization.
     * This returns Service ORG ID who should be used to perform all Service Org related operations.
     * type can be either {@link ServiceOrg#TYPE_ORGANIZATION} to specify as an ORGANIZATION and
     * {@link ServiceOrg#TYPE_TEAM} to specify as TEAM
     *
     * @param serviceID   - Product Service ID, which can be obtained from IAM - App developers console.
     * @param name        - Organization Name.
     * @param type        - to specify as an ORGANIZATION
     * @param creatorzuid - User unique addMember (ZUID), who is creating an organization.
     * @param members     - Organization members as {@link ServiceOrgMember} objects.
     * @return Service Organization ID.
     */
    long addServiceOrg(int serviceId, String name, long creatorZUID, List<ServiceOrgMember> members, int type) throws IAMException;

    /**
     * adds new Organization with the specified creator of the organization and type of the Organization.
     * This returns Service ORG ID which should be used to perform all Service Org related operations.
     *
     * @param serviceID   - Product Service ID, which can be obtained from IAM - App developers console.
     * @param name        - Organization Name.
     * @param type        - to specify as an ORGANIZATION
     * @param creatorzuid - User unique addMember (ZUID), who is creating an organization.
     * @param members     - Organization members as {@link ServiceOrgMember} objects.
     * @param status      - Service Organization status (ACTIVE - 0, INACTIVE - 1)
     * @return Service Organization ID.
     * @throws IAMException
     */
    long addServiceOrg(int serviceId, String name, long creatorzuid, List<ServiceOrgMember> members, int type, int status) throws IAMException;


    /**
     * To add a new Service Org with complete details or with minimal details
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param serviceOrg - Service Org full or minimal details
     * @return Service Organization ID.
     * @throws IAMException
     */
    long addServiceOrg(int serviceId, ServiceOrg serviceOrg) throws IAMException;

    /**
     * To add a new Service Org with complete details or with minimal details with specified creator of the organization
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param serviceOrg - Service Org full or minimal details
     * @param members    - Organization members as {@link ServiceOrgMember} objects.
     * @return Service Organization ID.
     * @throws IAMException
     */
    long addServiceOrg(int serviceId, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException;

    /**
     * To add a new Service Org with minimal details
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @return Service Organization ID.
     * @throws IAMException
     */
    long addDisabledServiceOrg(int serviceId) throws IAMException;

    /**
     * To update existing Organization properties.
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid       - Organization ID.
     * @param serviceOrg - Service Org full or minimal details
     * @return boolean Value.
     * @throws IAMException
     */

    boolean updateServiceOrgInfo(int serviceId, long soid, ServiceOrg serviceOrg) throws IAMException;

    /**
     * To transfer an organization ownership to a specified organization member.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param latestOwnerZUID - User unique addMember (ZUID), who is trying to access this.
     * @return boolean Value.
     */
    public boolean updateServiceOrgOwner(int serviceId, long soid, long latestOwnerZUID) throws IAMException;


    /**
     * This overload has no soid. It picks the organization by owner email and zomType, and
     * ownerZUID names the new owner. updateServiceOrgOwner does the same job keyed by soid
     * instead.
     */
    boolean changeServiceOrgOwner(int serviceId, String ownerEmailId, int zomType, long ownerZUID) throws IAMException;

    /**
     * Takes both soid and orgId, two longs side by side, so passing them in the wrong order still
     * compiles. updateInfo carries the extra fields as a JSONObject.
     */
    boolean associateServiceOrgToUser(int serviceId, long soid, String ownerEmailId, long orgId, JSONObject updateInfo) throws IAMException;

    /**
     * To disable/deactivate the Organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param cascade   if set true it disables/deactivates all linked and mapped Production and sandbox organizations. If set false it disables/deactivates the specified Sandbox/Production organization only.
     */
    public boolean disableServiceOrg(int serviceId, long soid, boolean cascade) throws IAMException;

    /**
     * To delete an Organization, this operation is allowed for all Organizations.
     * sets status to {@link ServiceOrg#STATUS_CLOSED}
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid       - Organization ID.
     * @throws IAMException
     */
    boolean closeServiceOrg(int serviceId, long soid) throws IAMException;

    /**
     * To add a new member to the specified organization with OrgAdmin Role.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique addMember (ZUID), who is trying to access this.
     * @return boolean Value.
     */

    public boolean addMember(int serviceId, long soid, long zuid, int role) throws IAMException;

    /**
     * To add a member to a specified organization with OrgAdmin Role and with option to send/avoid invitation mail to the member
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid       - Organization ID.
     * @param zuid       - User unique addMember (ZUID), who is trying to access this.
     * @param role       - Role of the member : {@link ServiceOrgMember#ROLE_USER},{@link ServiceOrgMember#ROLE_ADMIN}, {@link ServiceOrgMember#ROLE_SUPER_ADMIN}
     * @param mailOnJoin if set true sends invitation mail to the member, else does not send mail.
     * @return boolean Value.
     * @throws IAMException
     */
    boolean addMember(int serviceId, long soid, long zuid, int role, boolean mailOnJoin) throws IAMException;

    /**
     * To add a member to a specified organization with OrgAdmin Role and with options to specify role of the member and send/avoid invitation mail to the member
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param member    - {@link ServiceOrgMember} object.
     * @return boolean Value.
     * @throws IAMException
     */
    boolean addMember(int serviceId, long soid, ServiceOrgMember member) throws IAMException;

    /**
     * To add a multiple member to a specified organization with OrgAdmin Role and with options to specify role of the member.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param members   - A list of {@link ServiceOrgMember} object.
     * @return boolean Value.
     * @throws IAMException
     */
    boolean addMembers(int serviceId, long soid, List<ServiceOrgMember> members) throws IAMException;

    /**
     * To add multiple member to a specified organization with OrgAdmin Role and with options to specify role of the member and send/avoid invitation mail to the member
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param members   - A list of {@link ServiceOrgMember} object.
     * @param sendEmail if set true sends invitation mail to the member, else does not send mail.
     * @return boolean Value.
     * @throws IAMException
     */
    boolean addMembers(int serviceId, long soid, List<ServiceOrgMember> members, boolean sendEmail) throws IAMException;

    /**
     * To Update the role of an member in a particular organization with OrgAdmin Role. Available Roles are {@link ServiceOrgMember#ROLE_USER}, {@link ServiceOrgMember#ROLE_ADMIN}, {@link ServiceOrgMember#ROLE_SUPER_ADMIN}
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique addMember (ZUID), who is trying to access this.
     * @param role      - Role of the member
     * @return boolean Value.
     */

    public boolean updateMemberRole(int serviceId, long soid, long zuid, int role) throws IAMException;


    /**
     * To Update the role of multiple members in a particular organization with OrgAdmin Role. Available Roles are {@link ServiceOrgMember#ROLE_USER}, {@link ServiceOrgMember#ROLE_ADMIN}, {@link ServiceOrgMember#ROLE_SUPER_ADMIN}
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuids     - User unique addMember (ZUID), who is trying to access this.
     * @param role      - Role of the member
     */
    boolean updateMembersRole(int serviceId, long soid, Long[] zuids, int role) throws IAMException;

    /**
     * to update the status of member as {@link ServiceOrgMember#STATUS_NOT_CONFIRMED} {@link ServiceOrgMember#STATUS_ACCEPTED},{@link ServiceOrgMember#STATUS_REJECTED},{@link ServiceOrgMember#STATUS_SUSPENDED},{@link ServiceOrgMember#STATUS_DISABLED}
     */

    public boolean updateMemberStatus(int serviceId, long soid, long zuid, boolean invalidateMembersCache) throws IAMException;

    /**
     * To update the member type i.e organization member or Billing Contact
     * Same user can have multiple role's, but only same role can be updated across multiple organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique addMember (ZUID), who is trying to access this.
     * @param type      - Type of the member.
     * @return boolean Value.
     */

    public boolean updateMemberType(int serviceId, long soid, long zuid, int type) throws IAMException;


    /**
     * To update the multiple member types i.e organization member or Billing Contact
     * Same user can have multiple role's, but only same role can be updated across multiple organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param type      - Type of the member.
     * @return boolean Value.
     */

    public boolean updateMembersType(int serviceId, long soid, Long[] zuids, int type) throws IAMException;

    /**
     * to update the status of member as {@link ServiceOrgMember#STATUS_NOT_CONFIRMED} {@link ServiceOrgMember#STATUS_ACCEPTED},{@link ServiceOrgMember#STATUS_REJECTED},{@link ServiceOrgMember#STATUS_SUSPENDED},{@link ServiceOrgMember#STATUS_DISABLED}
     */

    public boolean updateMembersStatus(int serviceId, long soid, Long[] zuids, boolean invalidateMembersCache) throws IAMException;

    /**
     * To updated the status of an member as {@link ServiceOrgMember#STATUS_ACCEPTED},{@link ServiceOrgMember#STATUS_REJECTED},{@link ServiceOrgMember#STATUS_SUSPENDED},{@link ServiceOrgMember#STATUS_PENDING}
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique addMember (ZUID), who is trying to access this.
     * @param status    - status of the member.
     * @return boolean Value.
     */

    public boolean updateMemberStatus(int serviceId, long soid, long zuid, int status) throws IAMException;

    /**
     * To set the status of multiple member as {@link ServiceOrgMember#STATUS_ACCEPTED},{@link ServiceOrgMember#STATUS_REJECTED},{@link ServiceOrgMember#STATUS_SUSPENDED},{@link ServiceOrgMember#STATUS_PENDING}
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuids     - User unique ids (ZUID) of the members.
     * @param status    - status of the member.
     * @return boolean Value.
     */

    public boolean updateMembersStatus(int serviceId, long soid, Long[] zuids, int status) throws IAMException;

    /**
     * to delete specific member from the specified organization.
     *
     * @param serviceId       - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid            - Organization ID.
     * @param userIDToBeAdded - User unique addMember (ZUID), who is trying to access this.
     * @return boolean value.
     */
    public boolean deleteMember(int serviceId, long soid, long userIDToBeAdded) throws IAMException;

    /**
     * To delete multiple members from the specified organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param userIds   - A list of member object.
     * @return boolean Value.
     */
    boolean deleteMembers(int serviceId, long soid, Long[] userIds) throws IAMException;

    /**
     * To iterate over the members of the specified organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return iterator over the members.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers")
    @IAMAPIAccessHandler.IAMAgentAPI
    Iterator<ServiceOrgMember> getMembersIterator(int serviceId, long soid) throws IAMException;

    /**
     * Deprecated three-argument form. Unlike the two-argument form it lacks the IAMAgentAPI
     * annotation. Its UseVOIterator annotation names the same backing method,
     * ServiceOrgAPIAgentCache.getMembers.
     */
    @Deprecated
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers")
    Iterator<ServiceOrgMember> getMembersIterator(int serviceId, long soid, int type) throws IAMException;

    /**
     * Selects members by emailId instead of soid, filtered by type and status. The iterator is
     * bound through UseVOIterator to ServiceOrgAPIAgentCache.getMembers, like the soid-based
     * forms.
     */
    @VOIterator.UseVOIterator(type = "method", name = "com.adventnet.iam.ServiceOrgAPIAgentCache.getMembers")
    Iterator<ServiceOrgMember> getMembersIterator(int serviceId, String emailId, int type, int status) throws IAMException;

    /**
     * To add a domian to the specific organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param vo        - VO which contains serviceorgdomain details.
     * @return boolean Value.
     */

    boolean addDomain(int serviceId, long soid, ServiceOrgDomain vo) throws IAMException;


    /**
     * To update a particular domian of specific organization.
     *
     * @param serviceId      - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid           - Organization ID.
     * @param domainName     - domain name which has to be updated.
     * @param newDomainValue - new domain value to be updated.
     * @return boolean Value.
     */

    public boolean updateDomain(int serviceId, long soid, String domainName, String newDomainValue) throws IAMException;

    /**
     * To verify a particular domian of specified organization.
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid       - Organization ID.
     * @param domainName - domain name which has to be verified.
     * @param verify     - whether it is in verified state or not.
     * @return boolean Value.
     */

    boolean updateDomainInfo(int serviceId, long soid, String domainName, boolean verify) throws IAMException;

    /**
     * To delete a particular domain of the specified organization.
     *
     * @param serviceID    - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid         - Organization ID.
     * @param domainName   - domaian name which has to be deleted.
     * @return boolean Value.
     */

    boolean deleteDomain(int serviceId, long soid, String domainName) throws IAMException;

    /**
     * To add, update or delete properties for specified ServiceOrg.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param propName  - property key/name.
     * @param propValue - property value.
     * @return boolean Value.
     */
    public boolean updateServiceOrgProperty(int serviceId, long soid, String propName, String propValue) throws IAMException;

    /**
     * To delete a specific property from properties of a specified ServiceOrg.
     *
     * @param serviceId    - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid         - Organization ID.
     * @param propName     - property key/name.
     * @return boolean Value.
     */

    public boolean deleteServiceOrgProperty(int serviceId, long soid, String propName) throws IAMException;

    /**
     * To add a new ZAID to a specified Service Org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zaid      - ZAID that has to be added to the Service Org.
     * @return boolean Value.
     */
    public boolean addServiceOrgZAID(int serviceId, long soid, long zaid) throws IAMException;

    /**
     * To delete the specified ZAID from a Service Org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zaid      - ZAID that has to be deleted from the Service Org.
     * @return boolean Value.
     */
    public boolean deleteServiceOrgZAID(int serviceId, long soid, long zaid) throws IAMException;

    /**
     * Through this method we can get the conflicting users which is present in both zsoid and soid and also belongs to a different org based on serviceId.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      Organization ID associated with the service ID
     * @param zsoid     Zoho organization ID .
     * @return ids of the conflicting users.
     */

    List<Long> checkOrgMigrationConflictUsers(int serviceId, long soid, long zsoid) throws IAMException;

    /**
     * Short form with only soid and zsoid, both long. The longer overload puts ownerZUID between
     * them, so arguments from one form cannot be reused positionally in the other.
     */
    boolean migrateToOrg(int serviceId, long soid, long zsoid) throws IAMException;

    /**
     * zuids chooses which users are carried over and sendInvitation controls whether they are
     * invited. Nothing in this signature defines the result for a null or empty zuids array.
     */
    boolean createOrgFromZSOIDUsers(int serviceId, long soid, long zsoid, boolean sendInvitation, Long[] zuids) throws IAMException;

    /**
     * Order is soid, ownerZUID, zsoid: three adjacent longs, so a swap compiles silently.
     * accountCreationType and subDomain are extra to the three-argument form.
     */
    boolean migrateToOrg(int serviceId, long soid, long ownerZUID, long zsoid, int accountCreationType, String subDomain) throws IAMException;

    /**
     * soid, zsoid and portalId are adjacent longs, and type and screenId are adjacent ints. A
     * positional mix-up in either group still compiles.
     */
    boolean associateParentAccount(int serviceId, long soid, long zsoid, long portalId, int type, int screenId) throws IAMException;

    /**
     * Associate Directory for a service Org.
     *
     * @param serviceId
     * @param soid
     * @param zsoid
     * @param portalId
     * @param directoryType
     * @return
     * @throws IAMException
     */
    boolean associateDirectoryAccount(int serviceId, long soid, long zsoid, long portalId, int directoryType) throws IAMException;

    /**
     * Takes only soid. The parent and directory disassociation methods also require zsoid and an
     * isConfirmed flag.
     */
    boolean disassociateFromOrg(int serviceId, long soid) throws IAMException;

    /**
     * Same parameter list as disassociateFromDirectoryAccount, so only the method name tells the
     * two apart at a call site.
     */
    boolean disassociateFromParentAccount(int serviceId, long soid, long zsoid, boolean isConfirmed) throws IAMException;

    /**
     * disassociated for a service Org.
     *
     * @param serviceId
     * @param soid
     * @param zsoid
     * @param isConfirmed
     * @return
     * @throws IAMException
     */
    boolean disassociateFromDirectoryAccount(int serviceId, long soid, long zsoid, boolean isConfirmed) throws IAMException;

    /**
     * To add a new Email to Service Org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param email     - Email which has to be added to Service Org.
     * @return boolean Value.
     */
    public boolean addServiceOrgEmail(int serviceId, long soid, String email) throws IAMException;


    /**
     * To add new Email to Service Org and with the specific email type for which mail has to be send.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param email     - Email which has to be added to Service Org.
     * @param emailType - Type of the email.
     * @return boolean Value.
     */

    boolean addServiceOrgEmail(int serviceId, long soid, String email, String emailType) throws IAMException;

    /**
     * To delete the specified email from Service Org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param email     - Email which has to be deleted from Service Org.
     * @return boolean Value.
     */

    public boolean deleteServiceOrgEmail(int serviceId, long soid, String email) throws IAMException;

    /**
     * This method is used to reset password of a user. Here, we must always have a valid soid.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - soid of the user with special characters are available then it must be encoded before passing it as parameters.
     * @param email     - service Organization email id.
     * @return boolean Value.
     */

    public boolean resetServiceOrgPassword(int serviceId, long soid, String email) throws IAMException;

    /**
     * To delete the logo of the organization and updates the date the logo is uploaded
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return boolean Value.
     */

    boolean deleteServiceOrgLogo(int serviceId, long soid) throws IAMException;

    /**
     * To delete favicon of the Service Org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return boolean Value.
     */
    boolean deleteServiceOrgFavicon(int serviceId, long soid) throws IAMException;


    /**
     * To change the logged in site of SA Run-As.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique addMember (ZUID), who is trying to access this.
     * @return boolean Value.
     */
    public boolean changePreference(int serviceId, long soid, long zuid) throws IAMException;

    /**
     * To get the specified members of an organization.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuids     - User unique ids (ZUID) of the members.
     * @return list of members.
     */
    @Deprecated
    @IAMAPIAccessHandler.IAMAgentAPI
    List<ServiceOrgMember> getMembers(int serviceId, long soid, Long[] zuids) throws IAMException;

    /**
     * Non-deprecated replacement for the long-soid overload above; here the org id is a String. A
     * caller passing a long still resolves to the deprecated overload, so the value must be
     * converted to String to reach this one.
     */
    @IAMAPIAccessHandler.IAMAgentAPI
    List<ServiceOrgMember> getMembers(int serviceId, String zsoid, Long[] zuids) throws IAMException;


    /**
     * to add/update account names for services
     *
     * @param serviceId   - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid        - Organization ID.
     * @param accountName - Name of the account
     * @param serviceType - Type of the service
     * @return boolean Value.
     */
    public boolean addAccountName(int serviceId, long soid, int serviceType, String accountName) throws IAMException;

    /**
     * to delete account name for specified service
     *
     * @param serviceId   - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid        - Organization ID.
     * @param accountName - account name which has to be deleted
     * @param serviceType - Type of the service
     * @return boolean Value.
     */
    boolean deleteAccountName(int serviceId, long soid, int serviceType, String accountName) throws IAMException;


    /**
     * to delete all account names.
     *
     * @param serviceId   - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid        - Organization ID.
     * @return boolean Value.
     */
    boolean deleteAllAccountNames(int serviceId, long soid) throws IAMException;


    /**
     * type selects which address is written. ServiceOrgAPIAgentCache.getServiceOrgAddress takes
     * the same serviceId, soid and an int addressType.
     */
    boolean updateServiceOrgAddress(int serviceId, long soid, int type, Address address) throws IAMException;

    /**
     * Same parameter list as ServiceOrgAPIAgentCache.getServiceOrgs(int, Long[]). A different name
     * is therefore required to declare it at all. Unlike that method, this one is marked
     * IAMAgentAPI.
     */
    @IAMAPIAccessHandler.IAMAgentAPI
    List<ServiceOrg> _getServiceOrgs(int serviceId, Long[] soids) throws IAMException;

    /**
     * zuid comes before soid, and both are long, so swapping them compiles without error.
     */
    boolean setDefaultSoid(int serviceId, long zuid, long soid) throws IAMException;

    /**
     * Same as the three-argument form plus an int type. The zuid-before-soid ordering still
     * applies.
     */
    boolean setDefaultSoid(int serviceId, long zuid, long soid, int type) throws IAMException;

    /**
     * To add a new Service Org With specific role and type
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid       - Service Org, for whom serviceOrg has to be added.
     * @param creatorZUID- User unique addMember (ZUID), who is creating an organization.
     * @param members    - Organization members as {@link ServiceOrgMember} objects.
     * @param role       - Role of the member to be added to the Service Org
     * @param type       - Type of the serviceOrg. (ORGANIZATION or TEAM)
     * @return boolean Value.
     * @throws IAMException
     */
    @Deprecated
    boolean addServiceOrgForSoid(int serviceId, long soid, long creatorZUID, List<ServiceOrgMember> members, int role, int type) throws IAMException;


    /**
     * To add a new Service Org in the given zaid with the specified SOid,
     *
     * @param serviceId  - Product Service ID, which can be obtained from IAM - App developers console.
     * @param serviceOrg - Service Org full or minimal details
     * @param members    - Organization members as {@link ServiceOrgMember} objects.
     * @return boolean Value.
     * @throws IAMException
     */
    boolean addServiceOrgForSoid(int serviceId, ServiceOrg serviceOrg, List<ServiceOrgMember> members) throws IAMException;

    /**
     * To get all the Service Orgs details related to ticket Account.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param zaid      - Ticket Account ID.
     * @return list of all Service Orgs related to Ticket Account.
     * @throws IAMException
     */
    List<ServiceOrg> getAllServiceOrgsForSoid(int serviceId, long zaid) throws IAMException;

    /**
     * Get KYC Details of the service organization
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @returns KYC Details of the organization.
     * @throws IAMException
     */
    ServiceOrgKYC getServiceOrgKYC(int serviceId, long soid) throws IAMException;

    /**
     * To get the details of the KYC Contact
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zuid      - User unique id (ZUID), who is trying to access this.
     * @return ServiceOrgKYCContact object.
     * @throws IAMException
     */
    @IAMAPIAccessHandler.IAMAgentAPI
    ServiceOrgKYCContact getServiceOrgKYCContact(int serviceId, long soid, long zuid) throws IAMException;
    /*
    * To get the KYC Details of the organization
    *
    * @throws IAMException
    */
    KYCDetails getServiceOrgKYCDetails(int serviceId, long soid) throws IAMException;
    /**
     * To delete the invited mail
     * 
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param emailId   - Email ID of the user who invited
     * @return boolean value.
     */

    boolean deleteInvitation(int serviceId, long soid, String emailId) throws IAMException;
    
    /**
     * Shortest reInviteUser form. emailId, primaryEmailId, extension, secondaryEmail, phoneNumber,
     * countryCode and timeZone are seven consecutive Strings, so a positional slip is not caught
     * by the compiler.
     */
    boolean reInviteUser(int serviceId, long soid,String emailId,String primaryEmailId,String extension,String secondaryEmail,String phoneNumber,String countryCode,String timeZone,int role)throws IAMException;
    
    /**
     * Same as the previous overload with sendEmail appended after role.
     */
    boolean reInviteUser(int serviceId, long soid,String emailId,String primaryEmailId,String extension,String secondaryEmail,String phoneNumber,String countryCode,String timeZone,int role, boolean sendEmail)throws IAMException;
    
    /**
     * To resend the invite mail 
     * 
     *@param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param emailId   - Primary EmailId of user
     * @param phoneNumber - phone Number of user
     * @param countryCode - country Code of user
     * @param timeZone    - time zone of the user 
     * @param role        - role of the user whuch we want to reinvite
     * @param sendEmail    -if true send mail again if false doesn't send mail 
     * @param sendSms      -if true sends SMS
     */
    
    boolean reInviteUser(int serviceId, long soid,String emailId,String primaryEmailId,String extension,String secondaryEmail,String phoneNumber,String countryCode,String timeZone,int role, boolean sendEmail,boolean sendSms)throws IAMException;

    /**
     * Inserts groupName and customFields before role and appends lang. role therefore sits at a
     * different position than in the shorter overloads, and calls cannot be extended just by
     * adding trailing arguments.
     */
    boolean reInviteUser(int serviceId, long soid,String emailId,String primaryEmailId,String extension,String secondaryEmail,String phoneNumber,String countryCode,String timeZone, String groupName, VOMap<Object> customFields, int role, boolean sendEmail,boolean sendSms, String lang) throws IAMException;

    /**
     * Same as the previous overload with autoProvision appended after lang.
     */
    boolean reInviteUser(int serviceId, long soid,String emailId,String primaryEmailId,String extension,String secondaryEmail,String phoneNumber,String countryCode,String timeZone, String groupName, VOMap<Object> customFields, int role, boolean sendEmail,boolean sendSms, String lang, boolean autoProvision) throws IAMException;

    /**
     * Batch lookup of invitations by an array of emails for one soid. The single-email and
     * all-invitations readers are getInvitation and getInvitations in ServiceOrgAPIAgentCache.
     */
    List<Invitation> _getInvitations(int serviceId, long soid, String[] emails) throws IAMException;

    /**
     * Takes an array of emails and a String inviteCode. The cache-side getUserInvitedOrgDetails
     * takes one email and an int orginvite instead.
     */
    List<InvitationDetails> _getUserInvitedOrgDetails(int serviceId, String[] emails, String inviteCode) throws IAMException;
    List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, String[] emails, int inviteStatus) throws IAMException;
    List<InvitationDetails> _getServiceOrgInvitedDetails(int orgType, java.util.HashMap<String, String> emailZsoids, int inviteStatus) throws IAMException;

    /**
     * This Method is used to invite user to service org
     *
     * @param serviceId          - Product Service ID, which can be obtained from IAM - App developers console.
     * @param invitation         - invitation details of the user
     * @param groupName          - name of the group
     * @param customFields       - Custom data of the user
     * @param sendEmail          - if True sends email else doesn't send email
     * @return
     * @throws IAMException
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail) throws IAMException;

    /**
     * Same as the five-argument inviteUser with sendSms appended.
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms) throws IAMException;

    /**
     * Adds force after sendSms. In this chain sendEmail, sendSms and force are adjacent booleans,
     * so their order must be kept exactly.
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms, boolean force) throws IAMException;

    /**
     * Adds autoProvision, making four consecutive booleans.
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms, boolean force, boolean autoProvision) throws IAMException;

    /**
     * Adds a String inviteCode after the booleans.
     */
    public boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms, boolean force, boolean autoProvision, String inviteCode) throws IAMException;

    /**
     * Adds directSignIn after inviteCode.
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms, boolean force, boolean autoProvision, String inviteCode, boolean directSignIn) throws IAMException;

    /**
     * Longest single-invitation form, adding clientPortalUrl. The list-based inviteUsers chain has
     * no overload with clientPortalUrl.
     */
    boolean inviteUser(int serviceId, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendEmail, boolean sendSms, boolean force, boolean autoProvision, String inviteCode, boolean directSignIn, String clientPortalUrl) throws IAMException;

    /**
     * This Method is used to invite multiple users at a time to a service org
     *
     * @param serviceId           -product service id provided by IAM when you create a component or service.
     * @param invitations         -new users to be invited. 
     * @param groupName           -name of the group
     * @param allUserCustomFields -custom data of the users
     * @param sendEmail           -send email to the user after invitation
     * @throws IAMException
     */
    @Deprecated
    void inviteUser(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail) throws IAMException;

    /**
     * Deprecated list form with sendSms. It returns void, so per-invitation results are available
     * only through the matching inviteUsers overload.
     */
    @Deprecated
    void inviteUser(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms) throws IAMException;

    /**
     * Deprecated list form that also takes resyncIfPossible. inviteUsers has the same parameters
     * and returns a result map.
     */
    @Deprecated
    void inviteUser(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms, boolean resyncIfPossible) throws IAMException;

    /**
     * List counterpart of the deprecated void inviteUser. It returns a Map from String to a list
     * of Strings instead of void. allUserCustomFields is a VOMap of per-user VOMaps.
     */
    Map<String, List<String>>  inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail) throws IAMException;

    /**
     * Same as the previous overload with sendSms appended.
     */
    Map<String, List<String>> inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms) throws IAMException;

    /**
     * Adds resyncIfPossible after sendSms.
     */
    Map<String, List<String>>  inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms, boolean resyncIfPossible) throws IAMException;

    /**
     * Adds autoProvision after resyncIfPossible.
     */
    Map<String, List<String>>  inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms, boolean resyncIfPossible, boolean autoProvision) throws IAMException;

    /**
     * Adds a String inviteCode after the boolean flags.
     */
    Map<String, List<String>>  inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms, boolean resyncIfPossible, boolean autoProvision, String inviteCode) throws IAMException;

    /**
     * Longest list form: directSignIn follows inviteCode. There is no clientPortalUrl variant in
     * this chain.
     */
    Map<String, List<String>>  inviteUsers(int serviceId, List<Invitation> invitations, String groupName, VOMap<VOMap<Object>> allUserCustomFields, boolean sendEmail, boolean sendSms, boolean resyncIfPossible, boolean autoProvision, String inviteCode, boolean directSignIn) throws IAMException;
    /**
     * This is used to set the user preferences for ServicePortal
     *
     * @param serviceId                 - service's u_id
     * @param userEmail                 - email id of the user
     * @param servicePreferenceKey      - key of the preference
     * @param servicePreferenceValue    - value of the preference
     * @return
     */
    boolean setUserServicePreference(int serviceId,String userEmail,String servicePreferenceKey,String servicePreferenceValue) throws IAMException;

    /**
     * This is to used to delete the user preferences for ServicePortal
     *
     * @param serviceId                 - service's u_id
     * @param userEmail                 - email id of the user
     * @param servicePreferenceKey      - key of the preference
     * @return
     */
    boolean deleteUserServicePreference(int serviceId,String userEmail,String servicePreferenceKey) throws IAMException;

    /**
     * This Method is used to delete all the user preferences for ServicePortal
     *
     * @param serviceId                 - service's u_id
     * @param userEmail                 - email id of the user
     * @return
     */
    boolean deleteAllUserServicePreference(int serviceId,String userEmail) throws IAMException;

    /**
     * Links a partner, identified by user email, to orgId.
     * ServiceOrgAPIAgentCache.getAllServiceOrgForPartner reads by partner service id and email.
     */
    boolean associatePartnerOrg(int serviceId, String partnerUserEmail, long orgId) throws IAMException;

    /**
     * Needs only orgId. The partner email used when associating is not passed here.
     */
    boolean disassociatePartnerOrg(int serviceId, long orgId) throws IAMException;
    
    /**
     * status and updateAll are passed along with serviceId, soid and zuid. The boolean return is
     * separate from the IAMException failure path.
     */
    public boolean syncUsersToServiceOrgMember(int serviceId, long soid, long zuid, int status, boolean updateAll) throws IAMException;
    /**
     * Same soid, zuid and status inputs as syncUsersToServiceOrgMember, without updateAll.
     */
    public boolean removeServiceOrgMemberSync(int serviceId, long soid, long zuid, int status) throws IAMException;
    /**
     * Takes no soid and returns void, so the only failure signal is IAMException.
     */
    void removeAllServiceOrgMemberSync(int serviceId, long zuid) throws  IAMException;

    /**
     * To disable the temp access.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return boolean Value.
     */
    public boolean disableTempAccess(int serviceId, long soid) throws IAMException;

    /**
     * To add tempAccess if not exist otherwise to update temp access
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param period    - To specify how many hors before which temp access has to be disable .
     * @return boolean Value.
     */

    public boolean updateTempAccess(int serviceId, long soid, int period) throws IAMException;

    /**
     * To add temp member with only EMail Id.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param emailID   - EMailID to be accepted.
     * @return boolean Value.
     */
    public boolean addTempMember(int serviceId, long soid, String emailID) throws IAMException;

    /**
     * Delete the temp member from the serviceorg.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param emailID   - EMailID to be declined.
     * @return boolean Value.
     */

    public boolean deleteTempMember(int serviceId, long soid, String emailID) throws IAMException;

    /**
     * transfer temp members to bound users
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param emailID   - EMailID to be accepted.
     * @return boolean Value.
     */
    public boolean transferTempMember(int serviceId, long soid, String emailID) throws IAMException;

    /**
     * To update the salesforce account from serviceorg.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return boolean Value.
     */
    public boolean updateFieldsToCRMsalesAccount(int serviceId, long soid, int recordType, JSONObject oSFObject) throws IAMException;


    /**
     * This method takes no serviceId. It is keyed by a String auth and a zaid instead, unlike
     * updateFieldsToCRMsalesAccount, which uses serviceId and soid.
     */
    boolean updateFieldsToCRMSignupPotential(String auth, long zaid, int recordType, JSONObject sfObject) throws IAMException;

    /**
     * The third parameter is named soInstiemil and is a String. The org is still identified by
     * serviceId and soid.
     */
    public boolean closePotential(int serviceId, long soid, String soInstiemil) throws IAMException;

    /**
     * To associate a production application with a dev application in the service org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @param zid       - Production application zid
     * @return boolean Value.
     */
    boolean associateProductionZid(int serviceId, long soid, long zid) throws IAMException;

    /**
     * To discard the production application from the dev application in the service org.
     *
     * @param serviceId - Product Service ID, which can be obtained from IAM - App developers console.
     * @param soid      - Organization ID.
     * @return boolean Value.
     */
    boolean removeProductionZid(int serviceId, long soid) throws IAMException;

    /**
     * To update the response of a product in the service org.
     *
     * @param handlerType - type of the close account handler.
     * @param email       - Email id of the user
     * @param serviceid   - product service id provided by IAM when you create a service.
     * @param status      - 1-success 2-failure.
     * @param response - json with response details
     * @return boolean Value.
     */
    boolean updateCloseAccountHandlerResponse(CloseAccountUtil.HandlerType handlerType, String email, int serviceid, String status, JSONObject response) throws IAMException;

    /**
     * To invite the user into service org,
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param serviceID -service id
     * @param EmailID   -parent EmailID.
     * @param invitation -invitation details of the user to be invited.
     * @param groupName   -Team name
     * @param customFields -Custom field
     * @return boolean Value.
     */

    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    public boolean inviteUserToAssociatedServiceOrg(int serviceId, int serviceID, String EmailID, Invitation invitation, String groupName, VOMap<Object> customFields, boolean sendMail,
                                                    boolean sendInvite,boolean sendSms,boolean inviteUser) throws IAMException;

    /**
     * serviceId and serviceID are both int and differ only in case, so passing them in the wrong
     * order compiles. Returns void, so failure surfaces only as IAMException.
     */
    public void inviteUsersToAssociatedServiceOrg(int serviceId, int serviceID, String EmailID, List<Invitation> invitations, String groupName,
                                                                              VOMap<VOMap<Object>> allUserCustomFields, boolean sendMail, boolean sendInvite, boolean sendSms) throws IAMException;
    /**
     * To add user into service org,
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param EmailID   -parent EmailID.
     * @param serviceType -type of the service
     * @param groupName   -Team name
     * @param invitedUser -user to be added.
     * @return boolean Value.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_PROVISION, value = "restrict")
    boolean addUserToAssociatedServiceOrg(int serviceId, String EmailID, int serviceType, String groupName, InvitedUser invitedUser) throws IAMException;

    /**
     * List form of addUserToAssociatedServiceOrg. It returns one boolean for the whole list, not a
     * result per user.
     */
    boolean addUsersToAssociatedServiceOrg(int serviceId, String EmailID, int serviceType, String groupName, List<InvitedUser> invitedUserList) throws IAMException;
    /**
     * To reinvite the user from service org with specific role,
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param EmailID   -EmailID of host.
     * @param serviceType -type of the service
     * @param invitedUserEmailId -EmailID of user.
     * @param groupName   -Team name
     * @param role      -role to be added.(use 0 for super admin and 5001 for admin)
     * @return boolean Value.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    boolean reInviteUserToAssociatedServiceOrg(int serviceId, String EmailID, int serviceType, String invitedUserEmailId, String primaryEmailId, String extension, String phoneNumber, String countryCode, String timeZone, String groupName, String customHeader, String customMessage, VOMap<Object> customFields, int role,
                                               boolean sendSuccessMailToInviter, boolean sendSms, boolean inviteUser) throws IAMException;
    /**
     * To convert the user from user type(personal account to service org)
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param EmailID   -parent EmailID.
     * @param groupName   -Team name
     * @return boolean Value.
     */

    boolean convertToOrg(int serviceId, String EmailID, String groupName,boolean createUser) throws IAMException;

    /**
     * To associate the parent org to specified serviceorg
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param ownerEmail -parent EmailID.
     * @param companyName  -Team name
     * @param accountCreationType - 1 for normal account creation 2 for detailed account creation
     * @return boolean Value.
     */

    public boolean associateToParentAccount(int serviceId, String ownerEmail, String orgEmail, String companyName, int accountCreationType,boolean createAcc) throws IAMException;

    /**
     * To associate the parent org to specified serviceorg
     *
     * @param serviceId -product service id provided by IAM when you create a component or service.
     * @param EmailID   -parent EmailID.
     * @return boolean Value.
     */

    public boolean associateServiceOrgParent(int serviceId, String EmailID, String orgEmailId, String subDomain, int status,boolean isAutoCreate) throws IAMException;

    /**
     * Carries three int service ids (serviceId, serviceId1, serviceid) and two invite email
     * Strings (inviteEMail, inviteMail). Only their position tells them apart. Gated by the
     * USER_INVITATION role rule with value "restrict".
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    boolean inviteExistingMember(int serviceId, String inviteEMail, int serviceId1, String inviteMail, String group_Name, String customHeader, VOMap<Object> customFields, boolean sendEmail, boolean restrict, int serviceid, String lang, String invite_code, String clientPortalUrl) throws IAMException;

    /**
     * Identifies the org by mail_id rather than soid. The new limit is a long.
     */
    boolean updateMaxOrgUsers(int serviceId1,String mail_id, long maxOrgUserValue) throws IAMException;

    /**
     * All four template methods take zsoid as a String marked zsoidAdminValidation and share the
     * USER_INVITATION "restrict" role rule.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    List<InvitationTemplate> getAllInvitationTemplates(int serviceId, @IAMAPIAccessHandler.zsoidAdminValidation String zsoid) throws IAMException;

    /**
     * Fetches one template by a long templateId within the given zsoid.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    InvitationTemplate getInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zsoidAdminValidation String zsoid, long templateId) throws IAMException;

    /**
     * A single method both adds and updates a template. It returns a long, the same type that
     * getInvitationTemplate and deleteInvitationTemplate take as templateId.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    long addOrUpdateInvitationTemplate(int serviceId, @IAMAPIAccessHandler.zsoidAdminValidation String zsoid, InvitationTemplate template) throws IAMException;

    /**
     * Removes a template by templateId under the same zsoid validation and role rule as the other
     * template methods.
     */
    @IAMAPIAccessHandler.RoleConfig(operation = AccountsConstants.AppRoleOperation.USER_INVITATION, value = "restrict")
    boolean deleteInvitationTemplate(int serviceId,@IAMAPIAccessHandler.zsoidAdminValidation String zsoid,long templateId) throws IAMException;

	public Map<String, ServiceOrgProps> getServiceOrgProperties(int orgType, String serviceOrgId) throws IAMException;

	public boolean reInviteUser(int type, long zsoid, String emailId, String firstName, String lastName, String roleName, String ipaddress, String acceptURL, String rejectURL, String argsData, VOMap<Object> customParam, int idp, boolean sendMail, boolean useLogo, String loggedInRequestReplyTo,boolean createUserToOwnerOrg, String invitation_language, int orgRole, long templateId) throws IAMException;

	public String generateAppSpecificPassword(int orgType, long zsoid, String keyLabel, String ipAddress) throws IAMException;

	public boolean deleteAppSpecificPassword(int orgType, long zsoid, String keyLabel) throws IAMException;

	public boolean setServiceOrgConfiguration(int orgType, String zsoid, String configName, String configValue) throws IAMException;

	public boolean removeServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException;

	public String getServiceOrgConfiguration(int orgType, String zsoid, String configName) throws IAMException;

	public boolean addInvitedMember(int orgType, String zsoid, ServiceOrgMember member, String emailId) throws IAMException;

	public List<KYCContact> getKYCContacts(int orgType, String[] zsoids, KYCContact.MYCDataRole role) throws IAMException;

	public String addServiceOrgToPartner(int orgType, String partnerZid, String orgName, String orgDisplayName, String emailID, String password, String firstName, String lastName, boolean isOnetimePassword, String zarid) throws IAMException;
}
