package com.zoho.accounts.onprem;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.onprem.util.OnPremiseAccountsSetup;
import com.zoho.accounts.phone.CustomSMSProvider;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.ResourceException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnPremCustomHandler {

	private static final Logger LOGGER = Logger.getLogger(OnPremCustomHandler.class.getName());

	/**
	 * This method will be used to set a Customer specific SMSProvider.<br>
	 * This enables SMS in the configuration and makes the custom SMS provider the default provider,
	 * also for client portals.
	 */
	public static void setSMSSender(CustomSMSProvider impl) throws IAMException {  
		// The provider is registered before the configuration write, so it stays set even if that
		// write throws.
		SMSUtil.SMSProviders.custom.setSMSProvider(impl);
		try {			
			String appname = "AaaServer";
			// Turns on SMS for the AaaServer app. Cached configuration is cleared only when the
			// POST returns a resource, so later reads see the new value.
			if(AppResource.getConfigurationURI(appname).POST(AppResourceProto.App.Configuration.newBuilder().setConfigName(AccountsConfiguration.ENABLE_SMS.getConfigName()).setConfigValue("true").build()).GET() != null){
				AccountsConfiguration.clearConfiguration();
				AppConfiguration.getInstance(appname).clearConfiguration();
			}
			// Both defaults are switched only after the configuration update; a ResourceException
			// skips them.
			SMSUtil.SMSProviders.setDefaultProvider(SMSUtil.SMSProviders.custom);
			ClientPortalUtil.setDefaultPortalSmsProvider(SMSUtil.SMSProviders.custom);
		} catch (ResourceException e) {
			LOGGER.log(Level.SEVERE, "Exception while setting SMSProvider", e);
			// Only the message is passed on, and the full exception is logged just above.
			throw new IAMException(IAMException.IAMErrorCode.Z101, e.getMessage());
		}
	}
	
	/**
	 * This method will be used to set a Customer specific EmailSender.<br>
	 * This will set the custom EmailSender as the mail service provider of the on-premise setup.
	 */
	public static void setEmailSender(CustomMailProvider impl) throws IAMException{
		AccountsSetup acc = AccountsSetup.getInstance();
		// Only an on-premise setup accepts a mail provider. Any other setup fails with Z121 and
		// nothing changes.
		if(acc instanceof OnPremiseAccountsSetup) {
			OnPremiseAccountsSetup op = (OnPremiseAccountsSetup)acc;
			op.setMailServiceProviderInstance(impl);
		}
		else {
			LOGGER.log(Level.SEVERE, "Accounts Setup is not onprem instance : {0}", acc.getClass().getName());
			throw new IAMException(IAMException.IAMErrorCode.Z121);
		}
	}

}
