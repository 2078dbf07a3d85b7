/*
 * Builds the sign-in banner list for the current request. It first adds the organisation's custom
 * banners, when portal_id is present. It then adds service banners for the base app and for the
 * optional servicename, filtered by expiry and by the caller's country. Every rendered template
 * goes into one JSON array, returned as a single resource object. Any failure, including in the IP
 * lookup, is logged and rethrown as a REST exception.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.AccountConfiguration;
import com.zoho.accounts.AppResourceProto.App.AppTemplate;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.templateengine.AppI18NDirectiveModel;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.iam.rest.ICRESTResourceHandler;
import com.zoho.iam.rest.ICRESTUri;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam.rest.representation.DefaultResourceObject;
import com.zoho.iam.rest.representation.ResourceObject;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.Criteria.Comparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerResource extends ICRESTResourceHandler {

	private static final Logger LOGGER = Logger.getLogger(BannerResource.class.getName());

	@SuppressWarnings("deprecation")
	@Override
	public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException {

		HttpServletRequest request = IAMUtil.getCurrentRequest();
		String serviceName = request.getParameter("servicename");
		String orgID = request.getParameter("portal_id");
		IPInfo ipLocation;

		try {
			ipLocation = IPInfo.getIPInfo(request);

			String usercountry = null;
			// The country comes from the IP lookup when it yields a valid code, otherwise from the
			// request locale, otherwise it is empty. Region-restricted banners below match only on
			// an exact equals against this value.
			if (ipLocation != null && Util.isValid(ipLocation.getCountryCode())) {
				usercountry = ipLocation.getCountryCode();
			} else {
				usercountry = (request.getLocale() != null && Util.isValid(request.getLocale().getCountry())) ? request.getLocale().getCountry() : "";
			}
			JSONArray templates = new JSONArray();
			String template = null;
			boolean disableServiceBanners = false;

			if (IAMUtil.isValid(orgID)) {
				int noOfBanners = 0;
				// Both configuration names are fetched in one query with an IN criterion. So each
				// returned entry is either the banner count or the disable flag, which is why the
				// loop needs only an if/else.
				AccountConfiguration[] bannerConf = (AccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAccountConfigurationURI(orgID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME, Comparator.IN, "custom.signin.banner.count,disable.service.signin.banners")).build());

				if (bannerConf != null) {
					for (AccountConfiguration conf : bannerConf) {
						if ("custom.signin.banner.count".equalsIgnoreCase(conf.getConfigName())) {
							noOfBanners = IAMUtil.getInt(conf.getConfigValue());
						} else {
							// Only a value equal to "true", ignoring case, disables service
							// banners. A missing or other value leaves them enabled.
							disableServiceBanners = "true".equalsIgnoreCase(conf.getConfigValue());
						}
					}
				}
				List<String> customBannerList;
				// Custom banners are fetched only when the configured count is positive and the
				// result is non-empty. The assignment inside the condition keeps a null result
				// from reaching the loop.
				if (noOfBanners > 0 && (customBannerList = SigninUtil.getOrgCustomBanners(orgID, noOfBanners)) != null && !customBannerList.isEmpty()) {

					for (String customBanner : customBannerList) {
						template = (String) TemplateLoader.loadString("AaaServer", customBanner, I18NUtil.getLocale(), null);
						templates.put(template);
					}
				}
			}
			// The disable flag can only be set when portal_id was valid, so requests without an
			// organisation always get service banners.
			if (!disableServiceBanners)// checks for service banner configuration
			{
				List<AppTemplate> neededList = new ArrayList<AppTemplate>();
				List<AppTemplate> fetched = SigninUtil.getServiceBanners("AaaServer");

				for(AppTemplate t : fetched) {
					// An expiry of -1 means the banner never expires. Otherwise a banner whose
					// expiry is at or before now is skipped. For example, with now at 1000, an
					// expiry of 1000 is dropped and 1001 is kept.
					if (t.getBannerTemplateProps().getExpiryTime() != -1 && t.getBannerTemplateProps().getExpiryTime() <= System.currentTimeMillis()) {
						continue;

					}
					if(!Util.isValid(t.getBannerTemplateProps().getRegion()) || t.getBannerTemplateProps().getRegion().equals(usercountry)) {
						neededList.add(t);
					}
				}

				// Service-specific banners are added only for a servicename other than the base
				// app, so the base app's banners are not fetched twice.
				if (serviceName != null && !"AaaServer".equalsIgnoreCase(serviceName)) {

					fetched = SigninUtil.getServiceBanners(serviceName);
					for(AppTemplate t : fetched) {
						if (t.getBannerTemplateProps().getExpiryTime() != -1 && t.getBannerTemplateProps().getExpiryTime() <= System.currentTimeMillis()) {
							continue;

						}
						if(!Util.isValid(t.getBannerTemplateProps().getRegion()) || t.getBannerTemplateProps().getRegion().equals(usercountry)) {
							neededList.add(t);
						}
					}
				}

				// Both services' banners share one list, so sorting orders them together rather
				// than per service.
				SigninUtil.sortTemplates(neededList);
				for (AppTemplate t : neededList) {

					Map<String, Object> rootMap = new HashMap<String, Object>();
					// Each banner is rendered under its own parent app's name and i18n model, so
					// its text resolves against that app's resources.
					rootMap.put("i18n", new AppI18NDirectiveModel(t.getParent().getAppName()));
					template = (String) TemplateLoader.loadString(t.getParent().getAppName(), t.getTemplate(), I18NUtil.getLocale(), rootMap);
					templates.put(template);
				}
			}

			ArrayList<ResourceObject> arrayList =new ArrayList<ResourceObject>();
			// Custom banners come first in the array and sorted service banners follow. The client
			// receives one object whose "template" key holds them all.
			arrayList.add(new DefaultResourceObject(new JSONObject().put("template", templates)));
			return arrayList;

		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "@@SIGNIN:Exception at showing the banner template ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "@@SIGNIN:Exception while getting Ip info ", e);
			throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
		}
	}

}
