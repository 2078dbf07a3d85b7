/*
 * Loads FreeMarker screen templates from the accounts store, choosing between an app account's own
 * template and the reference account's by a fixed fallback order. Each template found with HTML is
 * kept for getScreenTemplate and put into the inherited string store with its modified time, so
 * cached copies can be checked for changes. The lookup then answers from that store.
 */
package com.zoho.accounts.templateengine;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.Util;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.cache.StringTemplateLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScreenTemplateLoader extends StringTemplateLoader
{
  private static final Logger LOGGER = Logger.getLogger(ScreenTemplateLoader.class.getName());
  private String appName;
  private String zaid;
  private String zaaid;
  private Map<String, AccountsProto.Account.AppAccount.Template> screenMap = null;

  public ScreenTemplateLoader(String zaid, String appName, String zaaid)
  {
    // Only the app name is required; zaid and zaaid may be null, which changes where templates are
    // sought.
    if ((appName == null) || (appName.isEmpty())) {
      throw new IllegalArgumentException("App Name cannot be NULL/EMPTY");
    }
    this.zaid = zaid;
    this.appName = appName;
    this.zaaid = zaaid;
  }

  @Override
  public Object findTemplateSource(String name) {
    if (AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue()) {
      Util.updateTemplates(name);
    }
    try
    {
      AccountsProto.Account.AppAccount.Template template = null;
      // Names such as "za_login_static" or "za_x_frame" are read from the reference app account,
      // whatever this loader's account is.
      if ((name.startsWith("za_")) && ((name.endsWith("_static")) || (name.endsWith("_frame")))) {
        template = Accounts.getTemplateURI("referenceaccount", "referencezaaid", name).GET();
      } else {
        Criteria c = new Criteria(Accounts.RESOURCE.TEMPLATE.TEMPLATE_NAME, name);
        AccountsProto.Account.AppAccount appAccount = null;
        if ((this.zaid != null) && (this.zaaid != null))
          template = Accounts.getTemplateURI(this.zaid, this.zaaid, name).GET();
        else if (this.zaid != null) {
          appAccount = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI(this.zaid).getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, this.appName).and(c)).build()
            .addSubResource(Accounts.RESOURCE.TEMPLATE.table(), c).GET();
        }
        // Falls back to the reference account's app when nothing was found, and also runs when
        // zaid is null. Example: zaid "123" with no zaaid and name "login" tries 123's app, then
        // the reference app, then the reference template.
        if ((template == null) && (appAccount == null) && (!("referenceaccount".equalsIgnoreCase(this.zaid))))
        {
          appAccount = (AccountsProto.Account.AppAccount) Accounts.getAppAccountURI("referenceaccount").getQueryString()
            .setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, this.appName).and(c)).build()
            .addSubResource(Accounts.RESOURCE.TEMPLATE.table(), c).GET();
        }
        // A found app account supplies its first attached template; the AaaServer app gets no
        // final fallback to the reference template.
        if (appAccount != null)
          template = appAccount.getTemplate(0);
        else if ((template == null) && (!("AaaServer".equalsIgnoreCase(this.appName))))
          template = Accounts.getTemplateURI("referenceaccount", "referencezaaid", name).GET();
      }
      if ((template != null) && (template.hasTemplateHtml())) {
        addScreenTemplate(name, template);
        putTemplate(name, template.getTemplateHtml(), template.getModifiedTime());
      }
    }
    catch (ResourceException ex) {
      // A failed read is logged; the lookup below then returns any text stored earlier under this
      // name, or null.
      LOGGER.log(Level.WARNING, null, ex);
    }
    return super.findTemplateSource(name);
  }

  private ScreenTemplateLoader addScreenTemplate(String name, AccountsProto.Account.AppAccount.Template template)
  {
    if (this.screenMap == null) {
      this.screenMap = new HashMap<>();
    }
    this.screenMap.put(name, template);
    return this;
  }

  public AccountsProto.Account.AppAccount.Template getScreenTemplate(String name)
  {
    return this.screenMap != null ? this.screenMap.get(name) : null;
  }

  public String getAppName()
  {
    return this.appName;
  }
}
