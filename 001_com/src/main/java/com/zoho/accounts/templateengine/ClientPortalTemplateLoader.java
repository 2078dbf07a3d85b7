/*
 * Finds FreeMarker sources for client-portal screens. A name that maps to a screen template must
 * be client-portal supported. If the screen allows customization, its text comes from the
 * client-portal API for the current zaid and zaaid, or else from the app's stored client_
 * template, cached statically under app_name. All other cases resolve the name to a file path; a
 * relative name takes the folder of the current main template. The file text is loaded into the
 * inherited string store when it is absent or when development mode is on.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.Criteria;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.Environment;
import freemarker.template.Configuration;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientPortalTemplateLoader extends StringTemplateLoader {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalTemplateLoader.class.getName());

	private String appName = null;
	private static Map<String, AppResourceProto.App.AppTemplate> appTemplateCache = new HashMap<>();
    public ClientPortalTemplateLoader(String appName) {
		this.appName = appName;
	}

	@Override
	public Object findTemplateSource(String name) {
		try {
			// Null means the name is not a known screen, and such names are handled as plain file
			// paths further down.
			AccountsInternalConst.ScreenFileTemplate st = AccountsInternalConst.ScreenFileTemplate.getTemplate(name);
			if (st != null && !st.isClientPortalSupported()) {
				// Caught by the handler at the end of the method, so an unsupported screen
				// produces a logged warning and a null source.
				throw new RuntimeException("Template Not supported" + name);
			}
			String zaaid = ClientPortalUtil.getCurrentZAAID();
			String zaid = ClientPortalUtil.getCurrentZAID();
			if (st != null && st.isCustimationSupported()) {
				
				//In Rebranding screen zaaid is null
				if(zaaid == null && "AccountRecovery".equalsIgnoreCase(AccountsInternalConst.ScreenTemplateMapping.getDbName(st)) ) {
				
					// On the rebranding screen no zaaid is current. It is taken from this app's
					// account whose screen name is rebrand; if no such account exists, zaaid stays
					// null.
					Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(
				 							new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.EQUALS, appName, false)
				 							.and(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, Criteria.Comparator.EQUALS, "rebrand", false)
				 					).build();
					AccountsProto.Account.AppAccount appAccount = appAccountURI.GET(); 
					zaaid = appAccount != null ? appAccount.getZaaid() : zaaid;
				}
				
				String templateStr = Util.clientPortalInternalAPI.getTemplate(zaid, zaaid, st);
				if (templateStr != null) {
					String tpName = zaaid+"_"+st.name();
					putTemplate(tpName, templateStr);
					Object objTpl = super.findTemplateSource(tpName);
					// The text is registered just long enough to build the source object and then
					// removed. Customized text therefore never stays in the store under
					// zaaid_screen.
					super.removeTemplate(tpName);
					return objTpl;
				} else {
					String templateName = "client_" + AccountsInternalConst.ScreenTemplateMapping.getDbName(st);
					AppResourceProto.App.AppTemplate appTemplate = null;
					// Same precedence as the other loaders. Here, though, a miss falls through to
					// the file-path lookup below instead of returning stored text.
					if (appTemplateCache.containsKey(appName + "_" + templateName) && !AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue() || "AaaServer".equalsIgnoreCase(appName)) {
						appTemplate = getAppTemplate(templateName, appName);
						if (appTemplate != null) {
							putTemplate(templateName, appTemplate.getTemplate());
							return super.findTemplateSource(templateName);
						}
					}
					else{

						// Unlike the mail loaders, this fetch requests no properties sub-resource.
						appTemplate = AppResource.getAppTemplateURI(appName,templateName).GET();
						if(appTemplate!=null){
							putAppTemplate(templateName,appTemplate);
							putTemplate(templateName,appTemplate.getTemplate());
							return super.findTemplateSource(templateName);
						}
					}
				}
				
			}
			String tpName = name;
			if (st == null) {
				// A bare name with no slash, included while a screen renders, is resolved against
				// the folder path of that screen's template.
				if (!name.contains("/") && Environment.getCurrentEnvironment() != null) {
					String tmpname = Environment.getCurrentEnvironment().getMainTemplate().getName();
					
					AccountsInternalConst.ScreenFileTemplate parent = AccountsInternalConst.ScreenFileTemplate.getTemplate(tmpname);
					tpName = parent.getFolderPath() + File.separator + name;
				}
			}
			else {
				// A known screen that was not served by customization uses its client file path.
				tpName = st.getClientPath();
			}
			Object findTemplateSource = super.findTemplateSource(tpName);
			// In development mode the file is reread on every lookup; otherwise the first loaded
			// text is reused from the string store.
			if (findTemplateSource == null || AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue()) {
				String s = com.zoho.accounts.internal.util.Util.loadAsString(com.zoho.accounts.internal.util.Util.getAsSystemFilePath(true, tpName));
				putTemplate(tpName, s);
				findTemplateSource = super.findTemplateSource(tpName);
			}
			return findTemplateSource;

		} catch (Exception e1) {
			LOGGER.log(Level.WARNING, null, e1);
			return null;
		}
	}

	/**
	 * Reports the client-portal flag from the DataHandler instance; it touches no loader state.
	 */
	public static boolean isEnabled() {
		return DataHandler.getInstance().isClientPortal();
	}

	/**
	 * Unlike AppTemplateLoader's configuration, this one sets no template update delay.
	 */
	public static Configuration getTPLConfiguration(String appName) {
		Configuration TLConf = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
		TLConf.setLocalizedLookup(false);
		TLConf.setLocale(I18NUtil.getDefaultLocale());
		TLConf.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
		TLConf.setTemplateLoader(new ClientPortalTemplateLoader(appName));
		return TLConf;
	}

	private void putAppTemplate(String templateName ,AppResourceProto.App.AppTemplate template){
		appTemplateCache.put(appName + "_" + templateName, template);
	}

	public static AppResourceProto.App.AppTemplate getAppTemplate(String templateName,String appName){
		return appTemplateCache.get(appName + "_" + templateName);
	}

	public static void clearAppTemplateCache() {
		appTemplateCache = new HashMap<>();
	}
}
