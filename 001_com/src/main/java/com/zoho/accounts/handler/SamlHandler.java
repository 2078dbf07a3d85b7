/*
 * Keeps an auth domain's allowed sign-in types in step with its SAML and JWT configuration rows,
 * and also handles SAML service-provider app records. The auth-type handlers receive a HandlerInfo
 * and walk from its row to the parent auth domain row and then to the account row, all in the same
 * data object. They compute a new allowed-types value through Util and write it back with a REST
 * PUT to the auth domain URI, built from the account's zaid and the domain name. The SP-app
 * handler copies app settings into an info resource, and the OIDC handler deletes the matching
 * OAuth client.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.data.AccountsDataObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class SamlHandler {

	
	/**
	 * Called for a new SAML or JWT row: the row's table name decides which enabled flag is read,
	 * and a disabled configuration leaves the domain's types untouched.
	 */
	public static void addAllowedAuthType(HandlerInfo handlerInfo) throws Exception {
		boolean isJwt = Accounts.RESOURCE.JWTCONFIGURATION.sqlname().equals(handlerInfo.getRow().getTableName());
		boolean isEnabled = isJwt ? new AccountsDataObject.IAMJWTConfiguration(handlerInfo.getRow()).getIsEnabled() : new AccountsDataObject.IAMAccountAuthSAML(handlerInfo.getRow()).getIsSamlEnabled();
		if (!isEnabled) {
			return;
		}

		AccountsConstants.IdentityProvider.SignInType type = isJwt ? AccountsConstants.IdentityProvider.SignInType.JWT : AccountsConstants.IdentityProvider.SignInType.SAML;
		Row adRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMAuthDomain adObj = new AccountsDataObject.IAMAuthDomain(adRow);
		// The PUT happens only when the type is not already allowed, so a repeat call with an
		// enabled config writes nothing; both allowed and configured types are set to the same new
		// value.
		if (!Util.isAllowed(adObj.getAllowedAuthTypes(), type)) {
			Row accRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), adRow);
			AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
			int allowedAuthType = Util.getAllowedLoginTypes(adObj.getAllowedAuthTypes(), type);
			RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(), adObj.getDomainName()), AccountsProto.Account.AuthDomain.newBuilder().setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).build());
		}
	}
	
	/**
	 * Removes SAML or JWT from the domain's allowed types when a configuration is deleted; SAML is
	 * assumed unless the URI's resource type is the JWT configuration table.
	 */
	public static void removeAllowedAuthType(HandlerInfo handlerInfo) throws Exception {
		
		URI uri = handlerInfo.getURI();
		// When the URI addresses the auth domain itself, the handler returns before any row
		// lookup, so no PUT is sent to that domain.
		if(Accounts.RESOURCE.AUTHDOMAIN.table().equals(uri.getResourceType())) {
			return;
		}
		
		Row adRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), handlerInfo.getRow());
		Row accRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), adRow);
		AccountsConstants.IdentityProvider.SignInType type = AccountsConstants.IdentityProvider.SignInType.SAML;
		
		if(Accounts.RESOURCE.JWTCONFIGURATION.table().equals(uri.getResourceType())) {
			type = AccountsConstants.IdentityProvider.SignInType.JWT;
		}
		
		AccountsDataObject.IAMAuthDomain adObj =  new AccountsDataObject.IAMAuthDomain(adRow);
		AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
		int newAllowedAuthType = Util.removeAllowedLoginTypes(adObj.getAllowedAuthTypes(), type);
		RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(), adObj.getDomainName()), AccountsProto.Account.AuthDomain.newBuilder().setAllowedAuthTypes(newAllowedAuthType).setConfiguredAuthTypes(newAllowedAuthType).build());
	}
	
	/**
	 * Reacts to a change of the enabled flag: the old value comes from the previous proto message,
	 * cast to the JWT or SAML type chosen by the row's table name, and the new value comes from
	 * the changed column.
	 */
	public static void updateAllowedAuthType(HandlerInfo handlerInfo) throws Exception {
		
		boolean oldStatus = false;
		AccountsConstants.IdentityProvider.SignInType type = null;
		if (Accounts.RESOURCE.JWTCONFIGURATION.sqlname().equals(handlerInfo.getRow().getTableName())) {
			type = AccountsConstants.IdentityProvider.SignInType.JWT;
			oldStatus = ((AccountsProto.Account.AuthDomain.JWTConfiguration) handlerInfo.getOldMessage()).getIsEnabled();
		} else {
			type = AccountsConstants.IdentityProvider.SignInType.SAML;
			oldStatus = ((AccountsProto.Account.AuthDomain.Saml) handlerInfo.getOldMessage()).getIsSamlEnabled();
		}
		boolean currentStatus = (Boolean)handlerInfo.getColumnValue();
		// Equal old and new values mean there is nothing to do; true adds the type and false
		// removes it, and unlike the add and remove handlers only the allowed types are written,
		// not the configured types.
		if(oldStatus != currentStatus){

			Row adRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.AUTHDOMAIN.sqlname(), handlerInfo.getRow());
			Row accRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), adRow);
			AccountsDataObject.IAMAuthDomain adObj = new AccountsDataObject.IAMAuthDomain(adRow);
			AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
			int newAllowedAuthType = currentStatus ? Util.getAllowedLoginTypes(adObj.getAllowedAuthTypes().intValue(), type) : Util.removeAllowedLoginTypes(adObj.getAllowedAuthTypes().intValue(), type);
			RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(), adObj.getDomainName()), AccountsProto.Account.AuthDomain.newBuilder().setAllowedAuthTypes(newAllowedAuthType).build());
		}
	}
	
	/**
	 * Copies an SP app's SAML settings into its info resource, addressed by account zaid, app
	 * account zaaid and app id, and writes it with POSTonPUT.
	 */
	public static void populateToSAMLSpAppInfoTable(HandlerInfo handlerInfo) throws Exception {
		
		Row samlRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.SAMLSPAPP.sqlname(), handlerInfo.getRow());
		AccountsDataObject.IAMSAMLSpApp samlObj = new AccountsDataObject.IAMSAMLSpApp(samlRow);
		// OIDC apps return early, so only non-OIDC app types get an info record.
		if(samlObj.getAppType().intValue() == AccountsConstants.IDPAppType.OIDC.getAppType()) {
			return;
		}
		
		Row appRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.APPACCOUNT.sqlname(), samlRow);
		Row accRow = handlerInfo.getDataObject().getRow(Accounts.RESOURCE.ACCOUNT.sqlname(), appRow);
		AccountsDataObject.IAMAppAccount appObj = new AccountsDataObject.IAMAppAccount(appRow);
		AccountsDataObject.IAMAccount accObj = new AccountsDataObject.IAMAccount(accRow);
		
		// A missing name id falls back to "EmailId"; every other field is copied straight from the
		// app row.
		AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo.Builder spApp = AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo.newBuilder()
				.setIdpIssuer(samlObj.getIdpIssuer())
				.setIdpPrivateKey(samlObj.getPrivateKey())
				.setIdpPublicKey(samlObj.getPublicKey())
				.setCertificateExpiryTime(samlObj.getCertificateExpiryTime())
				.setAcsUrl(samlObj.getAcsUrl())
				.setDefaultRelayState(samlObj.getDefaultRelayState())
				.setIdpInitiated(samlObj.getIdpModeSupported())
				.setSignInUrl(samlObj.getSignInUrl())
				.setEnableLogout(samlObj.getEnableLogout())
				.setSpIssuer(samlObj.getIdentifier())
				.setNameidValue(samlObj.getNameId() != null ? samlObj.getNameId() : "EmailId");


		RestProtoUtil.POSTonPUT(Accounts.getSAMLSpAppInfoURI(accObj.getZaid(), appObj.getZaaid(), samlObj.getAppId()), spApp.build());
		
	}
	
	/**
	 * On OIDC app deletion, looks up the OAuth client by the message's client zid and the app
	 * group derived from that zid; if no client is found, the delete is skipped without error.
	 */
	public static void handleOIDCClientDelete(HandlerInfo handlerInfo) throws Exception {
		AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp oidcApp = (AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp) handlerInfo.getMessage();
		String clientZid = oidcApp.getClientZid();
		OAuthResourceProto.OAuthAppGroup.OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(OAuth2Util.getAppGroupIDFromClientZID(clientZid), clientZid, true);
		if(client != null) {
			OAuth2Util.deleteOAuthClient(client.getParent().getOauthAppGroupId(), client.getClientId());
		}
	}
	
}
