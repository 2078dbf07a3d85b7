/*
 * Serves the sign-in banner list as a REST fetch, returning rendered HTML strings in one JSON
 * array. The request's servicename and portal_id select the sources, and the user's country
 * filters them. When portal_id is given, the org's custom banners are rendered first, and that
 * org's configuration can switch service banners off. Otherwise banners of the AaaServer app, and
 * of a different named service, are kept if unexpired and matching the user's region, then sorted
 * and rendered with an i18n model.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResourceProto;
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

public class BannerResource extends ICRESTResourceHandler
{
    private static final Logger LOGGER = Logger.getLogger(BannerResource.class.getName());

    @Override
    public List<ResourceObject> fetchAll(ICRESTUri restURI) throws ICRESTException
    {

        // Both parameters may be null; a null portal_id skips the org branch, and a null
        // servicename skips the second service lookup.
        HttpServletRequest request = IAMUtil.getCurrentRequest();
        String serviceName = request.getParameter("servicename");
        String orgID = request.getParameter("portal_id");
        try {

            // The country comes from the IP lookup when it has a valid code, else from the request
            // locale, else the empty string, so only banners with no region can pass then.
            IPInfo ipLocation = IPInfo.getIPInfo(request);
            String usercountry = null;
            if (ipLocation != null && Util.isValid(ipLocation.getCountryCode())) {
                usercountry = ipLocation.getCountryCode();
            } 
            else {
                usercountry = (request.getLocale() != null && Util.isValid(request.getLocale().getCountry()) ? request.getLocale().getCountry() : "");
            }

            JSONArray templates = new JSONArray();
            // Stays false without a valid portal_id, so service banners are always considered for
            // requests without an org.
            boolean disableServiceBanners = false;

            if (IAMUtil.isValid(orgID)) {
                int noOfBanners = 0;
                // One GETS call fetches both config entries at once through an IN criteria over
                // the comma-separated names.
                AccountsProto.Account.AccountConfiguration bannerConf[] = (AccountsProto.Account.AccountConfiguration[]) RestProtoUtil.GETS(Accounts.getAccountConfigurationURI(orgID).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.ACCOUNTCONFIGURATION.CONFIG_NAME,Criteria.Comparator.IN,"custom.signin.banner.count,disable.service.signin.banners")).build());

                if (bannerConf != null) {
                    for (AccountsProto.Account.AccountConfiguration conf : bannerConf) {
                        // The criteria select only two names, so the else branch handles the
                        // disable flag.
                        if ("custom.signin.banner.count".equalsIgnoreCase(conf.getConfigName())) {
                            noOfBanners = IAMUtil.getInt(conf.getConfigValue());
                        } 
                        else {
                            disableServiceBanners = "true".equalsIgnoreCase(conf.getConfigValue());
                        }
                    }
                }

                List<String> customBannerList = null;
                // The assignment inside the condition, with short-circuiting, means
                // getOrgCustomBanners runs only for a positive count, and null or empty results
                // add nothing.
                if (noOfBanners > 0 && (customBannerList = SigninUtil.getOrgCustomBanners(orgID, noOfBanners)) != null && !customBannerList.isEmpty()) {
                    for (String customBanner : customBannerList) {
                        // Custom banners render under AaaServer with a null root map, so they get
                        // no i18n model, and they land in the array ahead of all service banners.
                        templates.put(TemplateLoader.loadString("AaaServer", customBanner, I18NUtil.getLocale(), null));
                    }
                }
            }

            if (!disableServiceBanners) {
                List<AppResourceProto.App.AppTemplate> neededList = new ArrayList<AppResourceProto.App.AppTemplate>();
                List<AppResourceProto.App.AppTemplate> fetched = SigninUtil.getServiceBanners("AaaServer");
                for (AppResourceProto.App.AppTemplate t : fetched) {
                    // An expiry of -1 means never expires; otherwise the banner is kept only while
                    // expiry is strictly after now, so expiry 1000 at now 1000 is dropped. A blank
                    // region matches everyone; otherwise the match is case-sensitive, so region
                    // "IN" fails for "in".
                    if (!(((t.getBannerTemplateProps().getExpiryTime() != -1) && (t.getBannerTemplateProps().getExpiryTime() <= System.currentTimeMillis()))) && (!(Util.isValid(t.getBannerTemplateProps().getRegion())) || t.getBannerTemplateProps().getRegion().equals(usercountry))) {

                        neededList.add(t);}
                }

                // Skipping AaaServer here (any case) avoids adding its banners a second time.
                if ((serviceName != null) && !("AaaServer".equalsIgnoreCase(serviceName))) {
                    fetched = SigninUtil.getServiceBanners(serviceName);
                    for (AppResourceProto.App.AppTemplate t : fetched) {
                        if (!(((t.getBannerTemplateProps().getExpiryTime() != -1) && (t.getBannerTemplateProps().getExpiryTime() <= System.currentTimeMillis()))) && (!(Util.isValid(t.getBannerTemplateProps().getRegion())) || t.getBannerTemplateProps().getRegion().equals(usercountry))) {

                            neededList.add(t);}
                    }
                }
                // Sorting runs over the combined list, so banners of the two services can
                // interleave; custom banners already in the array are not reordered.
                SigninUtil.sortTemplates(neededList);
                for (AppResourceProto.App.AppTemplate t : neededList) {
                    Map<String,Object> rootMap = new HashMap<>();
                    // Each template is rendered under its own parent app name so that its i18n
                    // keys resolve against that app.
                    rootMap.put("i18n",new AppI18NDirectiveModel(t.getParent().getAppName()));
                    templates.put(TemplateLoader.loadString(t.getParent().getAppName(), t.getTemplate(), I18NUtil.getLocale(),rootMap));
                }
            }
            ArrayList<ResourceObject> arrayList = new ArrayList<>();
            // The whole result is one resource object whose "template" key holds the array,
            // possibly empty.
            arrayList.add(new DefaultResourceObject(new JSONObject().put("template", templates)));
            return arrayList;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "@@SIGNIN:Exception at showing the banner template ", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
        catch(Exception e) {
            LOGGER.log(Level.WARNING, "@@SIGNIN:Exception while getting Ip info ", e);
            throw com.zoho.accounts.internal.util.Util.getICRESTException(e);
        }
    }
}
