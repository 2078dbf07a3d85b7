package com.zoho.iam2.rest;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMException.IAMErrorCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.SAMLParams;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLConfigType;
import com.zoho.accounts.internal.saml.SAMLConstants.SAMLRequestType;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Org API backed by REST proto resources. The many updateOrgSAMLAuth overloads fill in missing
 * values from current state and end in one of two full forms, which check the org and the caller's
 * role before writing.
 */
public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {

    private static final Logger LOGGER = Logger.getLogger(OrgAPIRestProtoImpl.class.getName());

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        // When the org is missing, SAML-enabled defaults to true while the other flags default to
        // false. These defaults never get stored, because the final overload rejects a missing org
        // with O101.
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isDomainless = org != null ? org.getIsDomainless() : false;        

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless);
    }

    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        String servicename = org != null ? org.getSamlService() : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename) throws IAMException {
        // Looks up the issuer under the "saml" auth domain so the existing issuer is kept when the
        // caller gives none.
        Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), "saml");
        String issuer = saml != null ? saml.getIssuer() : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        // The shorter overloads all address the auth domain literally named "saml". Only the
        // overloads that take authDomain reach other domains.
        return updateOrgSAMLAuth(ZOID, "saml", samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    /**
     * Unlike the org-based overloads, this one copies the current flags and service from the
     * existing Saml of the given auth domain. With no Saml yet, it falls back to the same
     * defaults.
     */
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), authDomain);
        boolean isSamlLogoutEnabled = saml != null ? saml.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = saml != null ? saml.getIsSamlEnabled() : true;
        boolean isDomainless = saml != null ? saml.getIsDomainless() : false;
        String servicename = saml != null ? saml.getSamlService() : null;

        return updateOrgSAMLAuth(ZOID, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        return updateOrgSAMLAuth(ZOID, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer, null);
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException {

        //Need to validate if the Org has this auth domain with saml enabled?
        Org org = Util.ORGAPI.getOrg(ZOID);

        if(org == null) {
            throw new IAMException(IAMErrorCode.O101);
        }
        // An org status of 0 is rejected with O123 before any role check or write.
        if(org.getOrgStatus() == 0) {
            throw new IAMException(IAMErrorCode.O123);
        }

        // The role check runs only after the org is known to exist and be active.
        validateCurrentUserRoleForAPIAccess(ZOID, "addOrgSAMLAuth", true);
        
        Saml.Builder s = Saml.newBuilder()
                                                .setAlgorithm(algorithm)
                                                .setSamlLoginUrl(samlLoginURL)
                                                .setSamlLogoutUrl(samlLogoutURL)
                                                .setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL) ? changePasswordURL : samlLoginURL)
                                                .setPublicKey(publicKey)
                                                .setIsSamlLogoutEnabled(isSamlLogoutEnabled)
                                                .setIsSamlEnabled(isSamlEnabled)
                                                .setIsDomainless(isDomainless)
                                                .setSamlService(servicename)
                                                .setIssuer(issuer);

        if(Util.isValid(jitattributes)) {
            s.setJitAttributes(jitattributes.toString());
        }

        // A null result means the auth domain does not exist yet. The domain is then created with
        // SAML embedded; otherwise only its SAML entry is written.
        AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(ZOID, authDomain).addSubResource(RESOURCE.SAML.table()));
        if (ad == null) {
            s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            // The login types are built from 0 with only SAML, so a new domain allows and has
            // configured SAML and nothing else.
            int allowedAuthType = Util.getAllowedLoginTypes(0, SignInType.SAML);
            RestProtoUtil.POST(Accounts.getAuthDomainURI(ZOID), AuthDomain.newBuilder()
                                                                .setDomainName(authDomain)
                                                                .setAllowedAuthTypes(allowedAuthType)
                                                                .setConfiguredAuthTypes(allowedAuthType)
                                                                .setSaml(s.build())
                                                                .build()
                                );
        }
        else {
            // The config-type flag is set only when the domain has no SAML yet. An existing SAML
            // entry is updated without it.
            if (ad.hasSaml() == false) {
                s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
            RestProtoUtil.POSTonPUT(Accounts.getSamlURI(ZOID, authDomain, 0), s.build());
        }
        return true;
    }

    @Override
    public boolean updateOrgSAMLAuth(long ZOID, String authDomain, String samlLoginURL, int samlLoginBinding, String samlLogoutURL, int samlLogoutBinding, int nameIdentifier, String publicKey,
                                    boolean enableSignature, boolean generateSpCert, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename,
                                    String issuer, JSONObject jitattributes, JSONObject signinParams, JSONObject signoutParams) throws IAMException {
        
        Org org = Util.ORGAPI.getOrg(ZOID);

        if (org == null) {
            throw new IAMException(IAMException.IAMErrorCode.O101);
        }
        if (org.getOrgStatus() == 0) {
            throw new IAMException(IAMException.IAMErrorCode.O123);
        }

        validateCurrentUserRoleForAPIAccess(ZOID, "updateOrgSAMLAuth", true);

        Saml.Builder s = Saml.newBuilder()
                                                .setSamlLoginUrl(samlLoginURL)
                                                .setSamlLogoutUrl(samlLogoutURL)
                                                .setPublicKey(publicKey)
                                                .setIsSignatureEnabled(enableSignature)
                                                .setIsSamlLogoutEnabled(isSamlLogoutEnabled)
                                                .setIsSamlEnabled(isSamlEnabled)
                                                .setIsDomainless(isDomainless)
                                                .setSamlService(servicename)
                                                .setIssuer(issuer)
                                                .setAlgorithm("RSA");

        // Negative binding or identifier values mean leave the field unset.
        if (samlLoginBinding >= 0) {
            s.setLoginBinding(samlLoginBinding);
        }
        if (samlLogoutBinding >= 0) {
            s.setLogoutBinding(samlLogoutBinding);
        }
        if (nameIdentifier >= 0) {
            s.setNameIdentifier(nameIdentifier);
        }
        // Only null is checked here, so an empty object is stored as "{}".
        if (jitattributes != null) {
            s.setJitAttributes(jitattributes.toString());
        }

        AuthDomain ad = (AuthDomain) RestProtoUtil.GET(Accounts.getAuthDomainURI(ZOID, authDomain).addSubResource(RESOURCE.SAML.table()));
        if (ad == null) {
            int allowedAuthType = Util.getAllowedLoginTypes(0, SignInType.SAML);
            s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            // The SP certificate flag travels as a URI attribute on both the create and the update
            // path.
            RestProtoUtil.POST(Accounts.getAuthDomainURI(ZOID).addAttribute("generate.sp.certificate", generateSpCert), AuthDomain.newBuilder()
                                                                                        .setDomainName(authDomain)
                                                                                        .setAllowedAuthTypes(allowedAuthType)
                                                                                        .setConfiguredAuthTypes(allowedAuthType)
                                                                                        .setSaml(s.build())
                                                                                        .build()
                                                    );
        }
        else {
            if (ad.hasSaml() == false) {
                s.setIsNewSamlConfig(SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
            RestProtoUtil.POSTonPUT(Accounts.getSamlURI(ZOID, authDomain, 0).addAttribute("generate.sp.certificate", generateSpCert), s.build());
        }
        
        // Runs after the SAML entry is written, since the params URI addresses SAML entry 0 of
        // this auth domain. Sign-in params are applied before sign-out params.
        updateOrgSamlParams(ZOID, authDomain, SAMLRequestType.LOGIN_REQUEST, signinParams);
        updateOrgSamlParams(ZOID, authDomain, SAMLRequestType.LOGOUT_REQUEST, signoutParams);

        return true;
    }

    /**
     * A null paramsObj changes nothing. The order is add, then update, then delete, and each key
     * is optional. "to_be_added" and "to_be_updated" map param value to param name, while
     * "to_be_deleted" lists param names.
     */
    private static void updateOrgSamlParams(long ZOID, String authDomain, SAMLRequestType samlRequestType, JSONObject paramsObj) throws IAMException {
        if(paramsObj != null) {
            /** To be added **/
            SAMLParams[] toBeAdded = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_added"));
            if(toBeAdded != null) {
                RestProtoUtil.POST(Accounts.getSAMLParamsURI(ZOID, authDomain, 0), toBeAdded);
            }
            /** To be updated **/
            SAMLParams[] toBeUpdated = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_updated"));
            if(toBeUpdated != null) {
                for(SAMLParams samlParams : toBeUpdated) {
                    // Updates match on request type and param value, not on name, so a renamed
                    // value finds no row. Each entry is a separate PUT.
                    RestProtoUtil.PUT(Accounts.getSAMLParamsURI(ZOID, authDomain, 0).getQueryString()
                                                                            .setCriteria(new Criteria(RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue())
                                                                            .and(new Criteria(RESOURCE.SAMLPARAMS.PARAM_VALUE, samlParams.getParamValue()))
                                                                        ).build(), samlParams);
                }
            }

            /** To be deleted **/
            JSONArray toBeDeletedJson = paramsObj.optJSONArray("to_be_deleted");
            if(toBeDeletedJson != null && toBeDeletedJson.length() != 0) {
                // Entries must be strings. Any other element makes the array store fail with
                // ArrayStoreException.
                String[] toBeDeleted = toBeDeletedJson.toList().stream().toArray(String[]::new);
                RestProtoUtil.DELETE(Accounts.getSAMLParamsURI(ZOID, authDomain, 0).getQueryString()
                                                                        .setCriteria(new Criteria(RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue())
                                                                        .and(new Criteria(RESOURCE.SAMLPARAMS.PARAM_NAME, Criteria.Comparator.IN, toBeDeleted))
                                                                    ).build()
                                );
            }
        }
    }

    /**
     * JSON keys become param values and their mapped strings become param names. Entries whose
     * name is not valid are skipped.
     */
    private static SAMLParams[] convertJsonToSamlParams(SAMLRequestType samlRequestType, JSONObject samlParamsObj) {
        SAMLParams[] samlParamsArr1 = null;
        if(samlParamsObj != null && samlParamsObj.length() != 0) {
            List<SAMLParams> samlParamsArr = new ArrayList<>();
            for(String paramValue : samlParamsObj.keySet()) {
                String paramName = samlParamsObj.getString(paramValue);
                if(Util.isValid(paramName)) {
                    SAMLParams samlParam = SAMLParams.newBuilder()
                                                                .setRequestType(samlRequestType.getValue())
                                                                .setParamName(paramName)
                                                                .setParamValue(paramValue)
                                                                .build();
                    samlParamsArr.add(samlParam);
                }
            }
            // Returns null rather than an empty array when the input is null or empty or every
            // entry was skipped, so callers send no request.
            samlParamsArr1 = samlParamsArr.isEmpty() ? null : samlParamsArr.toArray(new SAMLParams[0]);
        }

        return samlParamsArr1;
    }

    public boolean deleteOrgSAMLAuth(String zoid) throws IAMException {
        long ZOID = IAMUtil.getLong(zoid);
        Org org = Util.ORGAPI.getOrg(ZOID);
        if(org == null) {
            throw new IAMException(IAMErrorCode.O101);
        }
        if(org.getOrgStatus() == 0) {
            throw new IAMException(IAMErrorCode.O123);
        }
        // The delete addresses the SAML entry by the account id derived from the org id, always
        // under the "saml" domain.
        return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), "saml"));
    }

    @Override
    public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException {
        return deleteOrgSAMLAuth(String.valueOf(ZOID));
    }

    /**
     * This overload checks only the caller's role before deleting the given domain's SAML entry.
     */
    public boolean deleteOrgSAMLAuth(long ZOID, String authdomain) throws IAMException { 
        validateCurrentUserRoleForAPIAccess(ZOID, "deleteOrgSAMLAuth", true);
        return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), authdomain)); 
    }

    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey,
            String algorithm, String issuer) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;
        String serviceName = org != null ? org.getSamlService() : null;
        // An invalid or empty issuer is passed on as null.
        issuer = Util.isValid(issuer) ? issuer : null;

        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, serviceName, issuer);
    }

    /**
     * The search text must be 1 to 62 letters, digits, underscores, whitespace, dots or hyphens,
     * matched against the whole string. '*' is excluded, so the only wildcards are the two added
     * below.
     */
    private static final Pattern SEARCHDOMAINPATTERN = Pattern.compile("[a-zA-Z0-9_\\s\\.-]{1,62}");
    public List<Org> getPartnersOrgs(long partnerZOID, String domainString, int startIndx, int limit) throws IAMException {
        // A null domainString skips validation and the name filter, listing all child orgs.
        if(domainString != null && ! SEARCHDOMAINPATTERN.matcher(domainString).matches()) {
            throw new IAMException(IAMErrorCode.O104);
        }
        // Defaults to 25 when not configured. A value of -1 lifts the cap on limit.
        int maximumreturnOrg = IAMUtil.getInt(AccountsConfiguration.getConfiguration("api.partnerorg.limt", "25"));

        if(maximumreturnOrg != (-1) && limit > maximumreturnOrg){
            throw new IAMException(IAMErrorCode.O120); 
        }

        String parentzaid = String.valueOf(partnerZOID);
        List<Org> childOrg = new ArrayList<>();
        Criteria criteria =  new Criteria(AgentResource.RESOURCE.PARENTZAID.PARENT_ZAID,parentzaid);
        AgentResource.ZAIDURI childZaidsURI = AgentResource.getZAIDURI();

        if(domainString != null) {

            // The '*' on both sides makes this a substring match on the account name.
            criteria.and( new Criteria( AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME, Criteria.Comparator.LIKE,  "*"+domainString+"*" ) );

            // Ordering by account name and joining the name sub-resource apply only when filtering
            // by name.
            childZaidsURI.getQueryString()
                            .setOrderBy(AgentResource.RESOURCE.ACCOUNTNAME.table(), AgentResource.RESOURCE.ACCOUNTNAME.ACCOUNT_NAME.column(), true)
                            .addSubResource(AgentResource.RESOURCE.ACCOUNTNAME.table())
                            .build();
        }

        try {
            AgentResourceProto.ZAID[] childZaids = childZaidsURI.getQueryString()
                    .setCriteria(criteria)
                    .setLimit(startIndx,limit)
                    .build()
                    .GETS();
            // A null lookup result returns null, not an empty list.
            if (childZaids == null){
                return null;
            }

            for(AgentResourceProto.ZAID zaid : childZaids) {
                long zoidsv = IAMUtil.getLong(zaid.getZaid());
                Org or = Util.ORGAPI.getOrg(zoidsv);
                // Children whose org cannot be loaded are logged and skipped, so the list may be
                // shorter than limit.
                if(or != null) {
                    childOrg.add(or);
                } else {
                    LOGGER.log(Level.INFO, "Child Org is Null"+zaid.getZaid());
                }
            }

        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, "Exception while getting child zaid", e);
            // Resource failures are rethrown as Z101 carrying the resource error message.
            throw new IAMException(IAMErrorCode.Z101, e.getErrorMessage());
        }

        return childOrg;
    }
}
