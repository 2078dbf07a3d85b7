/*
 * Keeps an auth domain's allowed sign-in types in step with its SAML and JWT configurations, fills
 * in SAML service-provider app info and redirect URLs, removes the OAuth client of a deleted OIDC
 * app, and forwards service-provider changes to the routing-policy migration. Each static method
 * takes a HandlerInfo holding the changed row, its data object, URI and operation. It looks up the
 * parent auth domain, app account or account rows from that data object and writes follow-up
 * changes through RestProtoUtil calls on Accounts URIs. The methods share no state, and each reads
 * only the HandlerInfo it is given.
 */
package com.zoho.accounts.handler;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.Row;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.Accounts.RESOURCE;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants.IDPAppType;
import com.zoho.accounts.AccountsConstants.IdentityProvider.SignInType;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.OIDCApp;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SAMLSpAppInfo;
import com.zoho.accounts.AccountsProto.Account.AppAccount.SAMLSpApp.SPAppRedirectURL;
import com.zoho.accounts.AccountsProto.Account.AuthDomain;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.JWTConfiguration;
import com.zoho.accounts.AccountsProto.Account.AuthDomain.Saml;
import com.zoho.accounts.OAuthResourceProto.OAuthAppGroup.OAuthClient;
import com.zoho.accounts.internal.oauth2.OAuth2Util;
import com.zoho.accounts.internal.tasks.RoutingConditionalPolicyMigration;
import com.zoho.accounts.internal.util.HandlerUtil;
import com.zoho.data.AccountsDataObject;
import com.zoho.data.AccountsDataObject.IAMAccount;
import com.zoho.data.AccountsDataObject.IAMAccountAuthSAML;
import com.zoho.data.AccountsDataObject.IAMAppAccount;
import com.zoho.data.AccountsDataObject.IAMAuthDomain;
import com.zoho.data.AccountsDataObject.IAMJWTConfiguration;
import com.zoho.data.AccountsDataObject.IAMSAMLSpApp;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Transferer;
import com.zoho.resource.URI;
import com.zoho.resource.internal.HandlerInfo;

public class SamlHandler {
	
	/**
	 * <p>
	 * Method to add allowed auth type for domain while creating saml or jwt configuration for auth domain.
	 * </p>
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void addAllowedAuthType(HandlerInfo handlerInfo) throws Exception {
		
		// The changed row's table name decides the kind: JWT configuration rows use their
		// IsEnabled flag, and every other row is read as a SAML auth row and uses IsSamlEnabled.
		boolean isJwt = RESOURCE.JWTCONFIGURATION.sqlname().equals(handlerInfo.getRow().getTableName());
		
		boolean isEnabled = isJwt ? new IAMJWTConfiguration(handlerInfo.getRow()).getIsEnabled() : new IAMAccountAuthSAML(handlerInfo.getRow()).getIsSamlEnabled();
		// A configuration created in the disabled state leaves the auth domain untouched.
		if(!isEnabled) {
			return ;
		}
		SignInType type = isJwt ? SignInType.JWT : SignInType.SAML;
		Row adRow = handlerInfo.getDataObject().getRow(RESOURCE.AUTHDOMAIN.sqlname(),handlerInfo.getRow());
		IAMAuthDomain adObj = new IAMAuthDomain(adRow);
		// The PUT runs only when the type is not already allowed, so creating a second enabled
		// configuration of the same kind sends no request. The new value from
		// Util.getAllowedLoginTypes is written to both the allowed and the configured auth types.
		if(!Util.isAllowed(adObj.getAllowedAuthTypes(), type)) {
			Row accRow = handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(),adRow);
			IAMAccount accObj = new IAMAccount(accRow);
			int allowedAuthType = Util.getAllowedLoginTypes(adObj.getAllowedAuthTypes(), type);
			RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(),adObj.getDomainName()),AuthDomain.newBuilder().setAllowedAuthTypes(allowedAuthType).setConfiguredAuthTypes(allowedAuthType).build());
		}
	}
	
	/**
	 * <p>
	 * Method to remove allowed auth type when saml or jwt configuration is deleted
	 * </p>
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void removeAllowedAuthType(HandlerInfo handlerInfo)  throws Exception {
	{
		URI uri = handlerInfo.getURI();
		// A delete issued on the account or on the auth domain itself returns here, so only a
		// delete addressed to a child resource changes the auth domain.
		if(RESOURCE.ACCOUNT.table().equals(uri.getResourceType()) || RESOURCE.AUTHDOMAIN.table().equals(uri.getResourceType())) {
			return;
		}
		Row adRow = handlerInfo.getDataObject().getRow(RESOURCE.AUTHDOMAIN.sqlname(),handlerInfo.getRow());
		Row accRow = handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(),adRow);
		
		SignInType type = SignInType.SAML;
		// Any resource type other than the JWT configuration table is treated as SAML.
		if(RESOURCE.JWTCONFIGURATION.table().equals(uri.getResourceType())) {
			type = SignInType.JWT;
		}
		
		IAMAuthDomain adObj = new IAMAuthDomain(adRow);
		IAMAccount accObj = new IAMAccount(accRow);
		
		// The removal is sent without checking whether the configuration was enabled, and the
		// reduced value goes to both the allowed and the configured types.
		int  newAllowedAuthType = Util.removeAllowedLoginTypes(adObj.getAllowedAuthTypes(),type);
		RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(), adObj.getDomainName()),
							  AuthDomain.newBuilder().setAllowedAuthTypes(newAllowedAuthType).setConfiguredAuthTypes(newAllowedAuthType).build());
		
	}
	
	}
	
	/**
	 * <p>
	 * Method to update allowed auth type when saml or jwt enable status updated
	 * </p>
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void updateAllowedAuthType(HandlerInfo handlerInfo) throws Exception {
		
		boolean oldStatus = false;
		SignInType type = null;
		if(RESOURCE.JWTCONFIGURATION.sqlname().equals(handlerInfo.getRow().getTableName())) {
			type =  SignInType.JWT;
			oldStatus = ((JWTConfiguration)handlerInfo.getOldMessage()).getIsEnabled();
		} else {
			type =  SignInType.SAML;
			oldStatus = ((Saml)handlerInfo.getOldMessage()).getIsSamlEnabled();
		}
		// The column value is cast to boolean, so this method expects to run only for the
		// enable-flag column. The old value comes from the previous message, cast to
		// JWTConfiguration or Saml to match the row's table.
		boolean currentStatus = (boolean) handlerInfo.getColumnValue();
		// For example, old false and new true adds the type, old true and new false removes it,
		// and an unchanged flag sends nothing. Only the allowed auth types are written here;
		// configured auth types keep their value.
		if(oldStatus != currentStatus) {
			Row adRow = handlerInfo.getDataObject().getRow(RESOURCE.AUTHDOMAIN.sqlname(),handlerInfo.getRow());
			Row accRow = handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(),adRow);
			
			IAMAuthDomain adObj = new IAMAuthDomain(adRow);
			IAMAccount accObj = new IAMAccount(accRow);
			
			int newAllowedAuthType  = currentStatus ? Util.getAllowedLoginTypes(adObj.getAllowedAuthTypes().intValue(),type) : Util.removeAllowedLoginTypes(adObj.getAllowedAuthTypes().intValue(),type);
			RestProtoUtil.PUT(Accounts.getAuthDomainURI(accObj.getZaid(), adObj.getDomainName()),
					AuthDomain.newBuilder().setAllowedAuthTypes(newAllowedAuthType).build());
		}
	}

	/**
	 * <p>
	 * Method to create IAMSAMLSpAppInfo while creating SAMLSpApp
	 * </P>
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void populateToSAMLSpAppInfoTable(HandlerInfo handlerInfo) throws Exception {
		Row samlRow = handlerInfo.getDataObject().getRow(RESOURCE.SAMLSPAPP.sqlname(),handlerInfo.getRow());
		IAMSAMLSpApp samlObj = new IAMSAMLSpApp(samlRow);
		// OIDC apps stop here, before any SAML info or ACS redirect URL is written.
		if(samlObj.getAppType() == IDPAppType.OIDC.getAppType()) {
			return;
		}
		Row appRow = handlerInfo.getDataObject().getRow(RESOURCE.APPACCOUNT.sqlname(),samlRow);
		Row accRow = handlerInfo.getDataObject().getRow(RESOURCE.ACCOUNT.sqlname(),appRow);
		
		IAMAppAccount appObj = new IAMAppAccount(appRow);
		IAMAccount accObj = new IAMAccount(accRow);
		
		// Boolean.parseBoolean returns false for null, so the info is written unless the request
		// URI carries this attribute set to "true" in any letter case.
		if(!Boolean.parseBoolean((String)handlerInfo.getURI().getAttribute("X_IGNORE_SAMLINFO_UPDATE"))) {
			SAMLSpAppInfo.Builder spApp = SAMLSpAppInfo.newBuilder().setIdpIssuer(samlObj.getIdpIssuer())
					.setIdpPrivateKey(samlObj.getPrivateKey()).setIdpPublicKey(samlObj.getPublicKey())
					.setCertificateExpiryTime(samlObj.getCertificateExpiryTime()).setAcsUrl(samlObj.getAcsUrl())
					.setDefaultRelayState(samlObj.getDefaultRelayState()).setIdpInitiated(samlObj.getIdpModeSupported())
					.setSignInUrl(samlObj.getSignInUrl()).setEnableLogout(samlObj.getEnableLogout()).setSpIssuer(samlObj.getIdentifier())
					.setNameidValue(samlObj.getNameId())
					.setLogoutUrl(samlObj.getLogoutUrl());
			
			
			// Sent through POSTonPUT with every SAML field copied from the SAMLSpApp row, keyed by
			// the account zaid, the app account zaaid and the app id.
			RestProtoUtil.POSTonPUT(Accounts.getSAMLSpAppInfoURI(accObj.getZaid(), appObj.getZaaid(), samlObj.getAppId()), spApp.build());
		}
		// A blank or missing ACS URL, or the ignore attribute, skips the redirect URL step.
		if(IAMUtil.isValid(samlObj.getAcsUrl())  && !Boolean.parseBoolean((String)handlerInfo.getURI().getAttribute("X_IGNORE_REDIRECTURL_UPDATE"))) {
			SPAppRedirectURL.Builder redirectUrlBuilder = SPAppRedirectURL.newBuilder().setRedirectUrl(samlObj.getAcsUrl());
			// On creation the ACS URL is posted as a new redirect URL flagged as the default. On
			// any other operation the existing default entry is overwritten with the current ACS
			// URL.
			if(handlerInfo.getOperationType()== Transferer.Method.POST) {
				RestProtoUtil.POST(Accounts.getSPAppRedirectURLURI(accObj.getZaid(), appObj.getZaaid(), samlObj.getAppId()), redirectUrlBuilder.setIsDefault(true).build());
			}
			else {
				// Updates only the default redirect URL
				RestProtoUtil.PUT(Accounts.getSPAppRedirectURLURI(accObj.getZaid(), appObj.getZaaid(), samlObj.getAppId()).getQueryString().setCriteria(new Criteria(RESOURCE.SPAPPREDIRECTURL.IS_DEFAULT,true)).build(), redirectUrlBuilder.build());
			}
		}
	}
	
	/**
	 * Deletes the OAuth client linked to the deleted OIDC app, if it exists.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void handleOIDCClientDelete(HandlerInfo handlerInfo) throws Exception {
		OIDCApp oidcApp = handlerInfo.<OIDCApp>getMessage();
		String clientZid = oidcApp.getClientZid();
		String appGroupId = OAuth2Util.getAppGroupIDFromClientZID(clientZid);
		// The app group id is derived from the client zid. The delete then uses the group id and
		// client id read from the returned client, and a null result means nothing is deleted.
		OAuthClient client = Util.oAuthInternalAPI.getOAuthClient(appGroupId, clientZid, true);
		if(client != null) {
			OAuth2Util.deleteOAuthClient(client.getParent().getOauthAppGroupId(), client.getClientId());
		}
	}
	
	/**
	 * Method is used to create a routing conditional policy migration info while updating SP.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void handleSPUpdateMigration(HandlerInfo handlerInfo) throws Exception {

		// Requests that HandlerUtil marks as data-centre migration return here, so no migration
		// info is recorded for them.
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}

		// The configuration value must equal the exact lowercase string "true"; any other value,
		// including null, turns the migration hook off.
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			RoutingConditionalPolicyMigration.handleSPUpdateMigration(handlerInfo.getOperationType(), (AccountsDataObject) handlerInfo.getDataObject());
		}
	}

	/**
	 * Method is used to create a routing conditional policy migration info while deleting SP.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void handleSPDeleteMigration(HandlerInfo handlerInfo) throws Exception {

		// No data-centre migration check is made here, unlike the update and param handlers. The
		// hook runs only for deletes addressed to SAML or JWT configuration resources.
		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {

			URI uri = handlerInfo.getURI();

			if (RESOURCE.SAML.table().equals(uri.getResourceType()) || RESOURCE.JWTCONFIGURATION.table().equals(uri.getResourceType())) {
				RoutingConditionalPolicyMigration.handleSPDeleteMigration(handlerInfo.getOperationType(),
						(AccountsDataObject) handlerInfo.getDataObject());
			}
		}
	}

	/**
	 * Method is used to create a routing conditional policy migration info while changing SP params.
	 * 
	 * @param handlerInfo
	 * @throws Exception
	 */
	public static void handleSPParamMigration(HandlerInfo handlerInfo) throws Exception {
		if (HandlerUtil.isDCMigration(handlerInfo.getURI())) {
			return;
		}

		if ("true".equals(AccountsConfiguration.ENABLE_AUTHDOMAIN_ROUTINGPOLICY_MIG.getValue())) {
			
			URI uri = handlerInfo.getURI();

			if (RESOURCE.SAMLPARAMS.table().equals(uri.getResourceType()) || RESOURCE.JWTPARAMS.table().equals(uri.getResourceType()))
			{

				// For DELETE only the handler message is passed on; other operations pass the data
				// object together with the changed params row.
				if(handlerInfo.getOperationType()==Transferer.Method.DELETE) {
					RoutingConditionalPolicyMigration.handleSPParamMigration(handlerInfo.getMessage());
				}
				else {
					RoutingConditionalPolicyMigration.handleSPParamMigration((AccountsDataObject) handlerInfo.getDataObject(), handlerInfo.getRow());
				}
			}
		}

	}
}
