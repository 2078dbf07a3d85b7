package com.zoho.iam2.rest;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.IPUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.api.OrgInternalAPI;
import com.adventnet.iam.internal.Util;
import com.adventnet.zoho.Cacheable;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account;
import com.zoho.accounts.AgentResource;
import com.zoho.accounts.AgentResourceProto;
import com.zoho.accounts.internal.saml.SAMLConstants;
import com.zoho.resource.Criteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgAPIRestProtoImpl extends Cacheable implements OrgInternalAPI {
	@Override
	public Collection<User> getOrgUsersByEmail(long ZOID, boolean ascending) throws IAMException {
		try {
			AgentResource.EmailURI euri = AgentResource.getEmailURI(ZOID, "_@DOUBLE_SLASH@").getQueryString().setOrderBy(AgentResource.RESOURCE.EMAIL.EMAIL_ID.column(), ascending).build();
			AgentResourceProto.ZAID.ZUID.Email[] emailObj = RestProtoUtil.getAllMessages(euri);
			String zaid = String.valueOf(ZOID);
			if(emailObj == null) {
				return null;
			}
			List<String> zuids = new ArrayList<>(emailObj.length);
			for (AgentResourceProto.ZAID.ZUID.Email e : emailObj) {
				zuids.add(e.getZuid());
			}
			return Util.USERAPI.getUsersInternal(zaid, zuids);
		} catch (Exception e) {
			if (e instanceof IAMException) {
				throw (IAMException) e;
			}
			throw new IAMException(IAMException.IAMErrorCode.Z101, e);
		}
	}

	@Override
    public boolean deleteAllAllowedIPRangeForOrg(long ZOID) throws IAMException {
		if (ZOID == -1) {
			return false;
		}
		if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null)) {
			throw new IAMException(IAMException.IAMErrorCode.ACL01);
		}
		Accounts.AccountURI auri = Accounts.getAccountURI(ZOID);
		Account acc = RestProtoUtil.GET(auri);
		if (acc != null && acc.getIsEnabled()) {
			return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, "_@DOUBLE_SLASH@"));
		}
		throw new IAMException(IAMException.IAMErrorCode.O101);
	}

	public boolean deleteAllAllowedIPRangeForOrgUserRole(long ZOID, int roleId) throws IAMException {
		if (ZOID != -1) {
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), ZOID, false, null)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			String userRole = ProtoConverterUtil.getUserRole(roleId);
			if(userRole != null) {
				return RestProtoUtil.DELETE(Accounts.getAuthorizedIpURI(ZOID, userRole));
			}
		}
		return false;
	}

	public boolean deleteAllowedIPRange(long zoid, long ipid, Long fromIpRange, Long toIpRange) throws IAMException {
		if( zoid != -1 ) {
			if(!CSPersistenceAPIImpl.isAPIAllowedForCurrentUserRole(IAMUtil.getCurrentUser(), zoid, false, null)) {
				throw new IAMException(IAMException.IAMErrorCode.ACL01);
			}
			Accounts.AuthorizedIpURI uaipuri = Accounts.getAuthorizedIpURI(String.valueOf(zoid), "_@DOUBLE_SLASH@", IPUtil.IP_STRING(fromIpRange));
			
			if(toIpRange != null && toIpRange != -1 ) {
				uaipuri = uaipuri.getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.TO_IP,IPUtil.IP_STRING(toIpRange)).and(new Criteria(Accounts.RESOURCE.AUTHORIZEDIP.IPID, ipid))).build();
			}
			return RestProtoUtil.DELETE(uaipuri);
		}
		return false;
	}

	@Override
	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
			String publicKey, String algorithm) throws IAMException {
		return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, false, true, false);
	}

	public boolean addOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
	                              String publicKey, String algorithm, boolean isSamlLogoutEnabled) throws IAMException {
	    return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, true, false);
    }

	@Override
	public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL,
			String publicKey, String algorithm) throws IAMException {
		Org org = Util.ORGAPI.getOrg(ZOID);
		boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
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
        Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(ZOID), "saml");
        String issuer = saml != null ? saml.getIssuer() : null;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

     public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer) throws IAMException {
        return updateOrgSAMLAuth(ZOID, "saml", samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL,                           String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Account.AuthDomain.Saml saml = Util.ORGAPI.getSaml(String.valueOf(zoid), authDomain);
        boolean isSamlLogoutEnabled = saml != null ? saml.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = saml != null ? saml.getIsSamlEnabled() : true;
        boolean isDomainless = saml != null ? saml.getIsDomainless() : false;
        String servicename = saml != null ? saml.getSamlService() : null;
        return updateOrgSAMLAuth(zoid, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer);
    }

    @Override
    public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer)throws IAMException {
        return updateOrgSAMLAuth(zoid, authDomain, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, servicename, issuer, null);
    }

    @Override
	public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless, String servicename, String issuer, JSONObject jitattributes) throws IAMException {
	    Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(org.getOrgStatus()== 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
	    validateCurrentUserRoleForAPIAccess(zoid, "addOrgSAMLAuth", true);
		Account.AuthDomain.Saml.Builder s = Account.AuthDomain.Saml.newBuilder().setAlgorithm(algorithm)
				.setSamlLoginUrl(samlLoginURL).setSamlLogoutUrl(samlLogoutURL)
				.setSamlPasswordUrl(IAMUtil.isValid(changePasswordURL)?changePasswordURL:samlLoginURL)
				.setPublicKey(publicKey).setIsSamlLogoutEnabled(isSamlLogoutEnabled)
				.setIsSamlEnabled(isSamlEnabled).setIsDomainless(isDomainless).setSamlService(servicename).setIssuer(issuer);
		if (Util.isValid(jitattributes)) {
		    s.setJitAttributes(jitattributes.toString());
		}

		Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, authDomain).addSubResource(Accounts.RESOURCE.SAML.table()));
		if(ad == null) {
			s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			int allowedAuthType = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.SAML);
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zoid), Account.AuthDomain.newBuilder().setDomainName(authDomain).setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).setSaml(s.build()).build());
		} else {
			if (!ad.hasSaml()) {
				s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			}
			RestProtoUtil.POSTonPUT(Accounts.getSamlURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)), s.build());
		}
		return true;
	}

	@Override
	public boolean updateOrgSAMLAuth(long zoid, String authDomain, String samlLoginURL, int samlLoginBinding, String samlLogoutURL,
			int samlLogoutBinding, int nameIdentifier, String publicKey, boolean enableSignature, boolean generateSpCert,
			boolean isSamlLogoutEnabled, boolean isSamlEnabled, boolean isDomainless,
			String servicename, String issuer, JSONObject jitattributes, JSONObject signinParams, JSONObject signoutParams) throws IAMException {
		Org org = Util.ORGAPI.getOrg(zoid);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if(org.getOrgStatus()== 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		validateCurrentUserRoleForAPIAccess(zoid, "updateOrgSAMLAuth", true);
		com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml.Builder s = AccountsProto.Account.AuthDomain.Saml.newBuilder()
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

		if (samlLoginBinding >= 0) {
			s.setLoginBinding(samlLoginBinding);
		}

		if (samlLogoutBinding >= 0) {
			s.setLogoutBinding(samlLogoutBinding);
		}

		if (nameIdentifier >= 0) {
			s.setNameIdentifier(nameIdentifier);
		}
		
		if (jitattributes != null) {
		    s.setJitAttributes(jitattributes.toString());
		}
		
		Account.AuthDomain ad = RestProtoUtil.GET(Accounts.getAuthDomainURI(zoid, authDomain).addSubResource(Accounts.RESOURCE.SAML.table()));
		if(ad == null) {
	        int allowedAuthType = Util.getAllowedLoginTypes(0, AccountsConstants.IdentityProvider.SignInType.SAML);
	        s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
			RestProtoUtil.POST(Accounts.getAuthDomainURI(zoid).addAttribute("generate.sp.certificate", generateSpCert), Account.AuthDomain.newBuilder().setDomainName(authDomain).setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).setSaml(s.build()).build());
		} else {
	        if (!ad.hasSaml()) {
	            s.setIsNewSamlConfig(SAMLConstants.SAMLConfigType.WITH_ADVANCE_CONFIG.getValue());
            }
			RestProtoUtil.POSTonPUT(Accounts.getSamlURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)).addAttribute("generate.sp.certificate", generateSpCert), s.build());
		}
        updateOrgSamlParams(zoid, authDomain, SAMLConstants.SAMLRequestType.LOGIN_REQUEST, signinParams);
        updateOrgSamlParams(zoid, authDomain, SAMLConstants.SAMLRequestType.LOGOUT_REQUEST, signoutParams);
		return true;
	}

	private static void updateOrgSamlParams(long zoid, String authDomain, SAMLConstants.SAMLRequestType samlRequestType, JSONObject paramsObj) throws IAMException {
        if (paramsObj != null) {
            Account.AuthDomain.Saml.SAMLParams[] toBeAdded = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_added"));
            if (toBeAdded != null) {
                RestProtoUtil.POST(Accounts.getSAMLParamsURI(Long.valueOf(zoid), authDomain, Integer.valueOf(0)), toBeAdded);
            }
            Account.AuthDomain.Saml.SAMLParams[] toBeUpdated = convertJsonToSamlParams(samlRequestType, paramsObj.optJSONObject("to_be_updated"));
            if (toBeUpdated != null) {
                for (Account.AuthDomain.Saml.SAMLParams samlParams : toBeUpdated) {
                    RestProtoUtil.PUT(Accounts.getSAMLParamsURI(zoid, authDomain, 0).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue()).and(new Criteria(Accounts.RESOURCE.SAMLPARAMS.PARAM_VALUE, samlParams.getParamValue()))).build(), samlParams);
                }
            }
            JSONArray toBeDeletedJson = paramsObj.optJSONArray("to_be_deleted");
            if (toBeDeletedJson != null && toBeDeletedJson.length() != 0) {
                String[] toBeDeleted = (String[]) toBeDeletedJson.toList().stream().toArray(String[]::new);
                RestProtoUtil.DELETE(Accounts.getSAMLParamsURI(zoid, authDomain, 0).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.SAMLPARAMS.REQUEST_TYPE, samlRequestType.getValue()).and(new Criteria(Accounts.RESOURCE.SAMLPARAMS.PARAM_NAME, Criteria.Comparator.IN, toBeDeleted))).build());
            }
        }
    }

	private static Account.AuthDomain.Saml.SAMLParams[] convertJsonToSamlParams(SAMLConstants.SAMLRequestType samlRequestType, JSONObject samlParamsObj) {
        if (samlParamsObj == null || samlParamsObj.length() == 0) {
            return null;
        }
        List<Account.AuthDomain.Saml.SAMLParams> samlParamsArr = new ArrayList<>();
        for (String paramValue : samlParamsObj.keySet()) {
            String paramName = samlParamsObj.getString(paramValue);
            if (Util.isValid(paramName)) {
                Account.AuthDomain.Saml.SAMLParams samlParam = Account.AuthDomain.Saml.SAMLParams.newBuilder()
                        .setRequestType(samlRequestType.getValue())
                        .setParamName(paramName)
                        .setParamValue(paramValue)
                        .build();
                samlParamsArr.add(samlParam);
            }
        }
        return samlParamsArr.isEmpty() ? null : samlParamsArr.toArray(new Account.AuthDomain.Saml.SAMLParams[0]);
    }

	public boolean deleteOrgSAMLAuth(String zoid) throws IAMException {
	    long ZOID = IAMUtil.getLong(zoid);
		Org org = Util.ORGAPI.getOrg(ZOID);
		if (org == null) {
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		if (org.getOrgStatus() == 0) {
			throw new IAMException(IAMException.IAMErrorCode.O123);
		}
		return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(ZOID), "saml"));
	}

	@Override
	public boolean deleteOrgSAMLAuth(long ZOID) throws IAMException {
		return deleteOrgSAMLAuth(String.valueOf(ZOID));
	}
	
	public boolean deleteOrgSAMLAuth(long zoid, String authdomain) throws IAMException {
		validateCurrentUserRoleForAPIAccess(zoid, "deleteOrgSAMLAuth", true);
		return RestProtoUtil.DELETE(Accounts.getSamlURI(RestProtoUtil.getZAIDFromZOID(zoid), authdomain));
	}
	
    public boolean updateOrgSAMLAuth(long ZOID, String samlLoginURL, String samlLogoutURL, String changePasswordURL, String publicKey, String algorithm, String issuer) throws IAMException {
        Org org = Util.ORGAPI.getOrg(ZOID);
        boolean isSamlLogoutEnabled = org != null ? org.getIsSamlLogoutEnabled() : false;
        boolean isSamlEnabled = org != null ? org.getIsSamlEnabled() : true;
        boolean isDomainless = org != null ? org.getIsDomainless() : false;
        String serviceName = org != null ? org.getSamlService() : null;
        issuer = Util.isValid(issuer) ? issuer : null;
        return updateOrgSAMLAuth(ZOID, samlLoginURL, samlLogoutURL, changePasswordURL, publicKey, algorithm, isSamlLogoutEnabled, isSamlEnabled, isDomainless, serviceName, issuer);
    }

}
