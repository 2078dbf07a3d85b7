package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.OAuthResourceProto;
import com.zoho.accounts.internal.OAuthException;

/**
 * Holds nested enums that describe service-specific configuration lookups, user details sync
 * use cases, and OAuth request types with their exposed scope types.
 */
public interface AccountsInternalConst
{
	/**
	 * No constants are declared, so getValue can only run once entries are added in the form
	 * ConfigName("name", Type).
	 */
	enum ServiceSpecificConfigurations
	{
		//ServiceSpecificConfigName(" name string",Type of config)
		;
		private String name = null;
		private Type type = Type.ACCOUNTS;
		
		enum Type
		{
			ACCOUNTS,
			SERVICE, 
			SERVICE_WITH_ACCOUNTS,
			COMPUTE
		}
		
		ServiceSpecificConfigurations(String name, Type type)
		{
			this.name = name;
			this.type = type;
		}
		public String getConfigName()
		{
			return this.name;
		}
		
		/**
		 * COMPUTE has no case, so it returns null, as does any config with no stored value.
		 * ACCOUNTS ignores serviceName and reads only the "AaaServer" settings.
		 */
		public Object getValue(String serviceName)
		{
			switch (type)
			{
				case ACCOUNTS:
					return AppConfiguration.getConfiguration("AaaServer",this.getConfigName(), null);
				case SERVICE:
					return AppConfiguration.getConfiguration(serviceName,this.getConfigName(), null);
				case SERVICE_WITH_ACCOUNTS:
					// Falls back to the accounts server configuration when the service has none
					String value = AppConfiguration.getConfiguration(serviceName,this.getConfigName(), null);
					if(value == null) {
						value = AppConfiguration.getConfiguration("AaaServer",this.getConfigName(), null);
					}
					return value;
					
			}
			return null;
		}
	}
	
	enum UserDetailsSyncUseCases 
	{
		/**
		 * The flags are (campaign sync, campaign subscribe, CRM sync, CRM status), and every case
		 * sets CRM sync to true.
		 */
		ONLY_CRM_SYNC_AS_CONFIRMED_USER_ACCOUNT(false,false,true,"Confirmed"),
		ONLY_CRM_SYNC_AS_SPAM_USER_ACCOUNT(false,false,true,"Spam"),
		ONLY_CRM_SYNC_AS_INACTIVE_USER_ACCOUNT(false,false,true,"Inactive"),
		ONLY_CRM_SYNC_AS_UNCONFIRMED_USER_ACCOUNT(false,false,true,"Unconfirmed"),
		ONLY_CRM_CLOSE_USER_ACCOUNT(false,false,true,"Closed"),
		
		/**
		 * Newsletter-only cases carry no CRM status, so getCRMStatus returns null for them.
		 */
		NEWS_LETTER_SUBSCRIBE(true,true,true,null),
		NEWS_LETTER_UNSUBSCRIBE(true,false,true,null),
		
		NEWS_LETTER_AND_CRM_SYNC(true,true,true,"Confirmed"),
		CLOSE_USER_ACCOUNT(true,false,true,"Closed"),
		DELETE_EMAIL_UPDATE_NEWS_LETTER_AND_CRM_SYNC(true,true,true,"Confirmed"),
		DELETE_EMAIL_UPDATE_CRM_SYNC(false,false,true,"Confirmed"),
		UPDATE_PRIMARY_EMAIL_CRM_SYNC(false,false,true,"Confirmed"),
		;
		
		private boolean isCampaignSyncNeed;
		private boolean isCampaignSubscribe;
		private boolean isCrmSynNeeded; 
		private String crmStatus; 
		/**
		 * A constant built through this constructor would have every flag false and a null status,
		 * and no constant uses it.
		 */
		private UserDetailsSyncUseCases()
		{
		}
		
		private UserDetailsSyncUseCases(boolean isCampaignSyncNeed,boolean isCampaignSubscribe, boolean isCrmSynNeeded, String crmStatus)
		{
			this.isCampaignSyncNeed = isCampaignSyncNeed;
			this.isCampaignSubscribe = isCampaignSubscribe;
			this.isCrmSynNeeded = isCrmSynNeeded;
			this.crmStatus = crmStatus;
		}
		
		public boolean getIsCampaignSyncNeed()
		{
			return this.isCampaignSyncNeed;
		}
		public boolean getIsCampaignSubscribe()
		{
			return this.isCampaignSubscribe;
		}
		public boolean getIsCrmSyncNeeded()
		{
			return this.isCrmSynNeeded;
		}
		public String getCRMStatus()
		{
			return this.crmStatus;
		}
		
		/**
		 * Both close cases count, whether or not campaign sync is set.
		 */
		public boolean isCloseAccont()
		{
			return (this == CLOSE_USER_ACCOUNT || this == ONLY_CRM_CLOSE_USER_ACCOUNT);
		}
	}

	enum OAuthRequestType
	{
		EXTERNAL(AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.RESTRICTED, AccountsConstants.ScopeExposedType.SENSITIVE, AccountsConstants.ScopeExposedType.REAUTH_INSENSITIVE),
		INTERNAL(AccountsConstants.ScopeExposedType.INTERNAL, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.SENSITIVE, AccountsConstants.ScopeExposedType.PSEUDO_INTERNAL),
		MOBILEAPP(AccountsConstants.ScopeExposedType.MOBILEAPP, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.INTERNAL, AccountsConstants.ScopeExposedType.RESTRICTED, AccountsConstants.ScopeExposedType.SENSITIVE),
		INSTALLABLE_APPS(AccountsConstants.ScopeExposedType.MOBILEAPP, AccountsConstants.ScopeExposedType.EXTERNAL, AccountsConstants.ScopeExposedType.SENSITIVE),
		
		;
		
		private AccountsConstants.ScopeExposedType[] scopeExposedTypeForRequest = null;
		
		private OAuthRequestType(AccountsConstants.ScopeExposedType ... scopeExposedType)
		{
			this.scopeExposedTypeForRequest = scopeExposedType;
		}
		
		/**
		 * Only MOBILEAPP, INTERNAL or EXTERNAL come back, and INSTALLABLE_APPS is never derived
		 * from a client. Every category other than MOBILE_APP and INTERNAL maps to EXTERNAL.
		 */
		public static OAuthRequestType getRequestType(OAuthResourceProto.OAuthAppGroup.OAuthClient oauthClient) throws OAuthException, IAMException
		{
			// A null client is rejected as invalid_client instead of being given a default type.
			if(oauthClient != null)
			{
				AccountsConstants.OAuthClientCategory occ = AccountsConstants.OAuthClientCategory.getOAuthClientCategory(oauthClient.getClientType());
				
				OAuthRequestType requestType = null;
				switch(occ)
				{
					case MOBILE_APP:
						requestType = MOBILEAPP;
					break;
					case INTERNAL:
						requestType = INTERNAL;
					break;
					default:
						requestType = EXTERNAL;
				}	
				return requestType;
			}
			else
			{
				throw new OAuthException(OAuthException.OAuthErrorCode.invalid_client);
			}
		}
		
		public AccountsConstants.ScopeExposedType[] getScopeExposedType()
		{
			return this.scopeExposedTypeForRequest;
		}
		
		/**
		 * This is a membership test by identity over the constructor list. A null argument matches
		 * nothing and returns false, and the order of the list has no effect here.
		 */
		public boolean isScopeCompatableForRequest(AccountsConstants.ScopeExposedType scopeExposedType)
		{
			for(AccountsConstants.ScopeExposedType exposedType : this.getScopeExposedType())
			{
				if(exposedType == scopeExposedType)
				{
					return true;
				}
			}
			return false;
		}
		
	}
}
