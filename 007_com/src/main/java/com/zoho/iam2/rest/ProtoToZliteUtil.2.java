package com.zoho.iam2.rest;
import com.adventnet.iam.Address;
import com.adventnet.iam.Group;
import com.adventnet.iam.GroupMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMSecretKey;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.OrgLocation;
import com.adventnet.iam.UserEmail;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtoToZliteUtil {
    public static Address toAddress(AccountsProto.Account.User.Address address) {
        if (address != null) {
            Map<String, Object> map = new HashMap<>(25);
            map.put("streetAddr", address.getStreetAddress());
            map.put("state", address.getState());
            map.put("postalCode", address.getPostalCode());
            map.put("phone", address.getPhone());
            map.put("fax", address.getFax());
            map.put("mobile", address.getMobile());
            map.put("city", address.getCity());
            map.put("country", address.getCountry());
            map.put("websiteUrl", address.getWebsiteUrl());
            map.put("blogUrl", address.getBlogUrl());
            map.put("poBox", address.getPostBox());
            map.put("companyname", address.getCompanyName());
            map.put("linkedinUrl", address.getLinkedinUrl());
            map.put("flickrUrl", address.getFlickrUrl());
            map.put("deliciousUrl", address.getDeliciousUrl());
            map.put("timezone", address.getTimezone());
            map.put("language", address.getLanguage());
            map.put("jobtitle", address.getJobTitle());
            map.put("amazonUrl", address.getAmazonUrl());
            map.put("SL", address.getSeatingLocation());
            map.put("LN", address.getLocationName());
            map.put("AT", address.getAddressType());
            // Tags the map as a user address; ZOID is taken from the owning account.
            map.put("AK", AccountsConstants.AddressKind.USERADDRESS.getIntKind());
            map.put("ZOID", address.getParent().getZaid());
            return new Address(map);
        }
        return null;
    }

    public static Address toAddress(AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgAddress sorgAddress) {
        if (sorgAddress != null) {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", sorgAddress.getStreetAddress());
            map.put("state", sorgAddress.getState());
            map.put("postalCode", sorgAddress.getPostalCode());
            map.put("phone", sorgAddress.getPhone());
            map.put("fax", sorgAddress.getFax());
            map.put("mobile", sorgAddress.getMobile());
            map.put("city", sorgAddress.getCity());
            map.put("country", sorgAddress.getCountry());
            map.put("websiteUrl", sorgAddress.getWebsiteUrl());
            map.put("blogUrl", sorgAddress.getBlogUrl());
            map.put("poBox", sorgAddress.getPostBox());
            map.put("linkedinUrl", sorgAddress.getLinkedinUrl());
            map.put("flickrUrl", sorgAddress.getFlickrUrl());
            map.put("deliciousUrl", sorgAddress.getDeliciousUrl());
            map.put("timezone", sorgAddress.getTimezone());
            map.put("language", sorgAddress.getLanguage());
            map.put("amazonUrl", sorgAddress.getAmazonUrl());
            // A service org address stores its name as the company name and has no ZOID.
            map.put("companyname", sorgAddress.getName());
            map.put("AT", sorgAddress.getAddressType());
            map.put("AK", AccountsConstants.AddressKind.SERVICEORG.getIntKind());
            return new Address(map);
        }
        return null;
    }

    public static Address toAddress(AccountsProto.Account.Location location) {
        if (location != null) {
            Map<String, Object> map = new HashMap<>(20);
            map.put("streetAddr", location.getStreetAddress());
            map.put("state", location.getState());
            map.put("postalCode", location.getPostalCode());
            map.put("phone", location.getPhone());
            map.put("fax", location.getFax());
            map.put("mobile", location.getMobile());
            map.put("city", location.getCity());
            map.put("country", location.getCountry());
            map.put("websiteUrl", location.getWebsiteUrl());
            map.put("blogUrl", location.getBlogUrl());
            map.put("poBox", location.getPostBox());
            map.put("linkedinUrl", location.getLinkedinUrl());
            map.put("flickrUrl", location.getFlickrUrl());
            map.put("deliciousUrl", location.getDeliciousUrl());
            map.put("timezone", location.getTimezone());
            map.put("language", location.getLanguage());
            // This method writes "amazonurl" in lower case, whereas the other address converters
            // use "amazonUrl".
            map.put("amazonurl", location.getAmazonUrl());
            map.put("LN", location.getLocationName());
            map.put("AT", location.getAddressType());
            map.put("ZOID", location.getParent().getZaid());
            return new Address(map);
        }
        return null;
    }

    public static OrgLocation toOrgLocation(final long zoid, AccountsProto.Account.Location location) {
        if (location != null) {
            Map<String, Object> map = new HashMap<>(8);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", location.getLocationName());
            // add cannot be null here, because location was checked non-null above.
            Address add = toAddress(location);
            map.put("LOCATION_INFO", add.toString());
            // IS_PRIMARY is true only for the value 1; any other number is false.
            map.put("IS_PRIMARY", location.getIsPrimary() == 1);
            // LOC_ID is null, not 0, when the location carries no id.
            map.put("LOC_ID", location.hasLocationId() ? location.getLocationId() : null);
            map.put("LOC_NAME_APL", location.getLocationNameApl());
            return new OrgLocation(map);
        }
        return null;
    }

    public static OrgLocation toOrgLocation(final long zoid, AccountsProto.Account.User.Address address) {
        if (address != null) {
            Map map = new HashMap(3);
            map.put("ZOID", zoid);
            map.put("LOCATION_NAME", address.getLocationName());
            Address add = toAddress(address);
            map.put("LOCATION_INFO", add.toString());
            return new OrgLocation(map);
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue) throws IAMException {
        if (ue != null) {
            // The zuid comes from the parent user, and a null email yields null before any status
            // lookup.
            return toUserEmail(ue, ue.getParent().getZuid());
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid) throws IAMException {
        // This looks up the user status on every call. When converting many entries for one user,
        // pass the status to the three-argument overload instead.
        return toUserEmail(ue, zuid, RestProtoUtil.getUserStatus(zuid));
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.UserEmail ue, String zuid, int userStatus) throws IAMException {
        if (ue != null) {
            String emailid = ue.getEmailId();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", emailid);
            // TYPE tells the UserEmail sources apart: 8 here, 5 for screen names, 6 for mobile
            // screen names and 9 for mobile numbers.
            map.put("TYPE", 8);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", ue.getCreatedTime());

            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(null, ue.getIsVerified(), ue.getIsPrimary(), userStatus));
            map.put("EMAIL_IS_PRIMARY_IN_DB", ue.getIsPrimary());

            return new UserEmail(map);
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid) throws IAMException {
        return toUserEmail(sn, zuid, RestProtoUtil.getUserStatus(zuid));
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn) throws IAMException {
        // sn.getParent() is dereferenced before any null check, so unlike the UserEmail overload
        // this one requires a non-null screen name.
        return toUserEmail(sn, sn.getParent().getZuid());
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.ScreenName sn, String zuid, int userStatus) throws IAMException {
        if (sn != null) {
            String screenname = sn.getScreenName();
            Map map = new HashMap(4);
            // EMAIL_ID carries the screen name, not an email address.
            map.put("EMAIL_ID", screenname);
            map.put("TYPE", 5);
            map.put("ZUID", zuid);
            map.put("CREATED_TIME", sn.getCreatedTime());
            // Only the login-name flag drives the status here; the verified and primary arguments
            // are passed as null.
            map.put("EMAIL_STATUS", ProtoConverterUtil.getEmailStatus(sn.getIsLoginName(), null, null, userStatus));
            map.put("IS_ZOHO_EMAIL", sn.getIsZohoEmailId());
            return new UserEmail(map);
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.MobileScreenName msn, String zuid) throws IAMException {
        if (msn != null) {
            String mobileScreenName = msn.getMobileScreenName();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", mobileScreenName);
            map.put("TYPE", 6);
            map.put("ZUID", zuid);
            // Mobile screen names always get EMAIL_STATUS 6; their own state goes in
            // MOBILE_LOGIN_STATUS.
            map.put("EMAIL_STATUS", 6);
            map.put("MOBILE_LOGIN_STATUS", msn.getUserMobileStatus());
            map.put("CREATED_TIME", msn.getCreatedTime());
            return new UserEmail(map);
        }
        return null;
    }

    public static UserEmail toUserEmail(AccountsProto.Account.User.UserMobile mobile, String zuid) throws IAMException {
        if (mobile != null) {
            String mobileNumber = mobile.getMobile();
            Map map = new HashMap(4);
            map.put("EMAIL_ID", mobileNumber);
            map.put("TYPE", 9);
            map.put("ZUID", zuid);
            // The status is 1 when verified and primary, 2 when verified only, 3 when primary
            // only, and 4 when neither.
            map.put("EMAIL_STATUS", (mobile.getIsVerified() && mobile.getIsPrimary() ? 1 :
                    (mobile.getIsVerified() && (!mobile.getIsPrimary()) ? 2 :
                            (!mobile.getIsVerified() && mobile.getIsPrimary() ? 3 :
                                    4))));
            map.put("CREATED_TIME", mobile.getCreatedTime());
            return new UserEmail(map);
        }
        return null;
    }

    public static Org toOrg(URI accountURI) throws IAMException {
        AccountsProto.Account account = (AccountsProto.Account) RestProtoUtil.GET(accountURI);
        if (account == null) {
            return null;
        }
        // Saml settings are fetched only while the "saml.backword.compatability" setting is
        // "true", which is also the default when it is unset; otherwise the Org is built without
        // any SAML fields.
        AccountsProto.Account.AuthDomain.Saml saml = "true".equals(AccountsConfiguration.getConfiguration("saml." + "backword.compatability", "true")) ? Util.ORGAPI.getSaml(account.getZaid(), "saml") : null;
        return toOrg(account, saml);
    }

    public static Org toOrg(AccountsProto.Account acc, AccountsProto.Account.AuthDomain.Saml saml) {
        // Returns null for a null account and for any account that checkPersonalAccount reports as
        // -1L, so callers must handle null even when the account exists.
        if (acc != null && RestProtoUtil.checkPersonalAccount(acc) != -1L) {
            Map map = new HashMap(14);
            map.put("ZOID", acc.getZaid());
            if (Util.isValid(acc.getParentZaid())) {
                map.put("PARENT_ZAID", acc.getParentZaid());
            }
            map.put("ACCOUNT_TYPE", acc.getAccountType());
            map.put("ORG_NAME", acc.getAccountName());
            map.put("ORG_DISPLAY_NAME", acc.getDisplayName());
            // LAST_MODIFIED_TIME is passed through getLastModifiedTime with the account time and
            // then the modified times of the first domain, the first location and the saml row.
            // Only index 0 of domains and locations is read; later entries affect nothing here.
            Long orgModifiedTime = acc.getModifiedTime();
            if (acc.getDomainCount() > 0) {
                map.put("ORG_SCREEN_NAME", acc.getDomain(0).getDomain());
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getDomain(0).getModifiedTime());
            }
            map.put("ORG_STATUS", ProtoConverterUtil.toInt(acc.getIsEnabled()));
            // -1 stands in for the contact when createdBy is not valid.
            map.put("ORG_CONTACT", IAMUtil.isValid(acc.getCreatedBy()) ? acc.getCreatedBy() : -1);
            map.put("ORG_CREATED_TIME", acc.getCreatedTime());
            if (acc.getLocationCount() > 0) {
                String mobile = acc.getLocation(0).getMobile();
                if (Util.isValid(mobile)) {
                    map.put("MOBILE", mobile);
                }
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, acc.getLocation(0).getModifiedTime());
            }
            if (saml != null) {
                map.put("SAML_LOGIN_URL", Util.isValid(saml.getSamlLoginUrl()) ? saml.getSamlLoginUrl() : null);
                map.put("SAML_LOGOUT_URL", Util.isValid(saml.getSamlLogoutUrl()) ? saml.getSamlLogoutUrl() : null);
                map.put("SAML_PASSWORD_URL", Util.isValid(saml.getSamlPasswordUrl()) ? saml.getSamlPasswordUrl() : null);
                map.put("PUBLIC_KEY", Util.isValid(saml.getPublicKey()) ? saml.getPublicKey() : null);
                map.put("ALGORITHM", Util.isValid(saml.getAlgorithm()) ? saml.getAlgorithm() : null);
                map.put("IS_SAML_LOGOUT_ENABLED", saml.getIsSamlLogoutEnabled());
                // The SP certificate expiry is recorded only while SAML logout is enabled;
                // otherwise the key is absent from the map.
                if (saml.getIsSamlLogoutEnabled()) {
                    map.put("SP_CERTIFICATE_EXPIRY_TIME", saml.getSpCertificateExpiryTime());
                }
                map.put("ISSUER", saml.getIssuer());
                map.put("IS_SAML_ENABLED", saml.getIsSamlEnabled());
                map.put("IS_DOMAINLESS", saml.getIsDomainless());
                map.put("SAML_SERVICE", saml.getSamlService());
                orgModifiedTime = getLastModifiedTime(orgModifiedTime, saml.getModifiedTime());
            }
            map.put("LAST_MODIFIED_TIME", orgModifiedTime);

            return new Org(map);
        }
        return null;
    }

    public static Map toIAMSecretKeyMap(AccountsProto.Account.SecretKey sec) {
        if (sec != null) {
            Map map = new HashMap(7);
            map.put("KEY_LABEL", sec.getKeyLabel());
            map.put("SECRET_KEY", sec.getSecretKey().toByteArray());
            // The previous key is checked by decoding it as UTF-8. It is copied into the map only
            // when that text is valid, so an empty previous key leaves PREVIOUS_SECRET_KEY absent.
            String prevSecretKey = sec.getPreviousSecretKey().toStringUtf8();
            if (Util.isValid(prevSecretKey)) {
                map.put("PREVIOUS_SECRET_KEY", sec.getPreviousSecretKey().toByteArray());
            }
            map.put("VALIDITY_PERIOD", sec.getValidityPeriod());
            map.put("KEY_ALGORITHM", sec.getKeyAlgorithm());
            map.put("KEY_LENGTH", sec.getKeyLength());
            // The modified time is preferred when present, so after a key is rotated CREATED_TIME
            // holds the rotation time rather than the first creation time.
            map.put("CREATED_TIME", sec.hasModifiedTime() ? sec.getModifiedTime() : sec.getCreatedTime());
            return map;
        }
        return null;
    }

    public static Map<String, Object> toIAMPublicKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("KEY_LABEL", keyPair.getKeyId());
            map.put("SECRET_KEY", keyPair.getPublicKey().toByteArray());
            // Expiry is moved 300000 ms (5 minutes) earlier. For example, a pair expiring at
            // 1,000,000 is recorded as expiring at 700,000, so the key stops being used before its
            // real expiry.
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            // KEY_LENGTH is always 2048, whatever the pair actually holds.
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());
            return map;
        }
        return null;
    }

    public static Map<String, Object> toIAMPrivateKeyMap(OAuthResourceProto.OAuthAppGroup.OAuthKeyPair keyPair) {
        if (keyPair != null) {
            Map<String, Object> map = new HashMap<>(6);
            // The "_pri" suffix keeps the private-key label distinct from the public-key label
            // built from the same key id.
            map.put("KEY_LABEL", keyPair.getKeyId() + "_pri");
            map.put("SECRET_KEY", keyPair.getPrivateKey().toByteArray());
            map.put("EXPIRY_TIME", keyPair.getExpiryTime() - 300000L);
            map.put("KEY_ALGORITHM", keyPair.getAlgorithm());
            map.put("KEY_LENGTH", 2048);
            map.put("CREATED_TIME", keyPair.getCreatedTime());
            return map;
        }
        return null;
    }

    public static IAMSecretKey toIAMSecretKey(AccountsProto.Account.SecretKey sec) {
        Map map = toIAMSecretKeyMap(sec);
        return map != null ? new IAMSecretKey(map) : null;
    }

    public static Group toGroup(Accounts.GroupURI groupURI) throws IAMException {
        return toGroup((AccountsProto.Account.Group) RestProtoUtil.GET(toGroupURIWithSubResources(groupURI)));
    }

    public static Accounts.GroupURI toGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException {
        //We are loading group members only if the lazy group loading is not enabled
        if (!Util.isEnabledLazyGroupLoading()) {
            // This mutates the URI passed in and returns that same instance. Only invitations with
            // INVITE_STATUS 0 are attached, unlike toOrgGroupURIWithSubResources.
            groupURI
                    .addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table(), new Criteria(Accounts.RESOURCE.GROUPINVITATION.INVITE_STATUS, 0));
        }
        return groupURI;
    }

    public static Accounts.GroupURI toOrgGroupURIWithSubResources(Accounts.GroupURI groupURI) throws IAMException {
        //We are loading group members only if the lazy group loading is not enabled
        if (!Util.isEnabledLazyGroupLoading()) {
            // Attaches all invitations regardless of status, and mutates and returns the URI
            // passed in.
            groupURI
                    .addSubResource(Accounts.RESOURCE.GROUPMEMBER.table())
                    .addSubResource(Accounts.RESOURCE.GROUPINVITATION.table());
        }
        return groupURI;
    }


    /**
     * A null array gives null, not an empty list. A null element becomes a null entry, because
     * toGroup returns null for it.
     */
    public static List<Group> toGroups(AccountsProto.Account.Group[] groups) throws IAMException {
        if (groups != null) {
            List<Group> groupsList = new ArrayList<>(groups.length);
            for (AccountsProto.Account.Group grp : groups) {
                groupsList.add(toGroup(grp));
            }
            return groupsList;
        }
        return null;

    }

    public static Group toGroup(AccountsProto.Account.Group grp) throws IAMException {
        if (grp != null) {
            String zaid = grp.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("DISPLAY_NAME", grp.getGroupName());
            map.put("ZGID", grp.getZgid());
            long mapZaid = IAMUtil.getLong(zaid);
            long groupOwner = -1;
            String createdBy = grp.getCreatedBy();
            Long grpModifiedTime = grp.getModifiedTime();

            // createdBy must be numeric when it is non-empty: Long.parseLong throws
            // NumberFormatException otherwise. A null or empty value gives GROUPOWNER -1.
            groupOwner = createdBy != null && !createdBy.isEmpty() ? Long.parseLong(createdBy) : -1;
            map.put("ZOID", mapZaid);
            map.put("ZAID", grp.getParent().getZaid());
            map.put("GROUP_NAME", grp.getGroupName());
            map.put("GROUP_DESCRIPTION", grp.getGroupDescription());
            map.put("IS_ACTIVE", grp.getIsActive());
            map.put("CREATED_TIME", grp.getCreatedTime());
            map.put("CREATED_BY", createdBy);
            map.put("GROUPOWNER", groupOwner);
            map.put("GROUP_TYPE", grp.getGroupType());
            map.put("IS_SERVICE_SYNC_ENABLED", grp.getIsServiceSyncEnabled());
            map.put("EXPOSURE_STATUS", grp.getExposure());
            // DEPARTMENT_HEAD is set only for department groups.
            if(grp.getGroupType() == AccountsConstants.GroupType.DEPARTMENT.getType()){
                map.put("DEPARTMENT_HEAD", grp.getDepartmentHead());
            }
            //We are loading group member only if the lazy group loading is not enabled
            if (!Util.isEnabledLazyGroupLoading()) {
                // With lazy loading enabled, GROUPMEMBERS is left out of the map entirely rather
                // than set to an empty list.
                List<GroupMember> l = new ArrayList(0);
                if (grp.getGroupMemberCount() > 0) {
                    for (AccountsProto.Account.Group.GroupMember gm : grp.getGroupMemberList()) {
                        // Only members of type 1 are converted and counted toward the modified
                        // time; members of other types are dropped.
                        if (gm.getType() == 1) {
                            l.add(toGroupMember(createdBy, gm));
                            grpModifiedTime = getLastModifiedTime(grpModifiedTime, gm.getModifiedTime());
                        }
                    }
                }
                if (grp.getGroupInvitationCount() > 0) {
                    // Invitations are appended after the members, and every invitation's modified
                    // time feeds LAST_MODIFIED_TIME.
                    l.addAll(toGroupMembers(zaid, grp.getZgid(), grp.getGroupInvitationList()));
                    for (AccountsProto.Account.Group.GroupInvitation gi : grp.getGroupInvitationList()) {
                        grpModifiedTime = getLastModifiedTime(grpModifiedTime, gi.getModifiedTime());
                    }
                }
                map.put("GROUPMEMBERS", l);
            }
            map.put("LAST_MODIFIED_TIME", grpModifiedTime);
            return new Group(map);
        }
        return null;
    }

    public static String getLoginName(AccountsProto.Account.User user) {
        String loginName = "";
        // The first screen name flagged as the login name wins. If none is flagged, the last
        // screen name in the list is kept.
        if (user.getScreenNameCount() > 0) {
            for (AccountsProto.Account.User.ScreenName screenName : user.getScreenNameList()) {
                if (screenName.getIsLoginName()) {
                    loginName = screenName.getScreenName();
                    break;
                }
                loginName = screenName.getScreenName();
            }
        }
        // Emails are consulted only when no screen name produced a value: the primary email wins,
        // else the last email. Returns "" when the user has neither, and user must not be null.
        if (loginName.isEmpty() && user.getUserEmailCount() > 0) {
            for (AccountsProto.Account.User.UserEmail userEmail : user.getUserEmailList()) {
                if (userEmail.getIsPrimary()) {
                    loginName = userEmail.getEmailId();
                    break;
                }
                loginName = userEmail.getEmailId();
            }
        }
        return loginName;
    }


    public static GroupMember toGroupMember(String createdBy, AccountsProto.Account.Group.GroupMember gm) throws IAMException {
        if (gm != null) {

            String zaid = gm.getParent().getZaid();
            Map map = new HashMap(12);
            map.put("ZGID", gm.getParent().getZgid());
            map.put("ZUID", gm.getZuid());
            // ZOID is the Integer -1 for the personal group space and the zaid String otherwise,
            // so readers must not assume a single type.
            map.put("ZOID", AccountsConstants.PERSONAL_GROUP_SPACE.equals(zaid) ? -1 : zaid);
            map.put("CREATED_TIME", gm.getCreatedTime());
            map.put("IS_MODERATOR", gm.getIsModerator());
            // An active value of 2 is reported as 0; all other values pass through unchanged.
            int isActive = gm.getIsActive() == 2 ? 0 : gm.getIsActive();
            map.put("IS_ACTIVE", isActive);
            map.put("IS_CONFIRMED", 1);
            map.put("EMAIL_ID", gm.getLoginName());
            map.put("DISPLAY_NAME", gm.getDisplayName());
            map.put("FULL_NAME", gm.getFullName());
            map.put("TYPE", gm.getType());
            // A null createdBy never matches, so IS_OWNER is then 0.
            if (gm.getZuid().equals(createdBy)) {
                map.put("IS_OWNER", 1);
            } else {
                map.put("IS_OWNER", 0);
            }
            return new GroupMember(map);
        }
        return null;
    }

}
