/*
 * A FreeMarker directive that writes the localized text for its key attribute, optionally filled
 * with argN arguments. It first looks in a map that a subclass supplies per locale, falling back
 * from a country locale to its language and then to the default locale, and it formats and
 * quote-escapes any hit. Otherwise it asks I18NUtil's message files, with a second try for
 * customized keys. The constructors decide whether the map is consulted, and setIgnoreLocalfile
 * turns off the message-file lookup.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class DirectiveModel implements TemplateDirectiveModel {
  public static final String ATTR_KEY = "key";
  public static final String ATTR_ARGS_PREFIX = "arg";
  /**
   * zaid and zaaid keep these defaults unless a template or two valid ids are given.
   */
  private String zaid="referenceaccount";
  public static final String CUSTOMIZED_MSG_PREFIX = "IAM.CUSTOMIZED.";
  private String zaaid ="referencezaaid";
  private boolean ignoreDb = false;
  private boolean ignoreLocalfile = false;
  
  private String serviceName=null;

  /**
   * A null template means there is no stored account to read from, so the map lookup is switched
   * off.
   */
  public DirectiveModel(AccountsProto.Account.AppAccount.Template template) {
    if (template != null) {
      zaid = template.getParent().getZaid();
      zaaid = template.getParent().getZaaid();
    } else {
      ignoreDb = true;
    }
  }
  
  public DirectiveModel(boolean ignoreDb) {
    this.ignoreDb = ignoreDb;
  }
  
  /**
   * The ids are taken only as a pair: if either one is invalid, both keep their defaults.
   */
  public DirectiveModel(String zaid, String zaaid) {
		if (IAMUtil.isValid(zaid) && IAMUtil.isValid(zaaid)) {
			this.zaid = zaid;
			this.zaaid = zaaid;
		}
	}

	public DirectiveModel(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getZaid() {
		return this.zaid;
	}

	public String getZaaid() {
		return this.zaaid;
	}
	
	public boolean isIgnoreDB() {
    return ignoreDb;
	}
	
	public String getServiceName()
	{
		return serviceName;
	}
	
	public void setIgnoreLocalfile(boolean ignore){
		ignoreLocalfile = ignore;
	}
	
	/**
	 * Collects the argN values in name order for MessageFormat, returning null when key is the
	 * only attribute. Attributes not starting with arg are skipped. Names sort as strings, so key,
	 * arg1, arg0 yields the arg0 value then the arg1 value, while arg0 to arg10 would place arg10
	 * second.
	 */
	private Object[] getAttributesParams(Map<String, TemplateModel> params) {
		Object[] i18nArg = null;
		if (params.size() > 1) {
			// We have some parameter of key format argN
			List<Object> argList = new ArrayList<Object>(params.size() - 1);
			ArrayList<String> paramsSortedList = new ArrayList<String>(params.keySet());
			Collections.sort(paramsSortedList);
			for (String s : paramsSortedList) {
				if (s.startsWith(ATTR_ARGS_PREFIX)) {
					argList.add(params.get(s));
				}
			}
			i18nArg = argList.toArray(new Object[argList.size()]);
		}
		return i18nArg;
	}

  public abstract Map<String, String> getAttributesMap(Locale locale);

  /**
   * For fr_CA it tries the map for fr_CA, then fr through a recursive call, then the default
   * locale, returning the first non-null value or null.
   */
  private String getI18NAttributeValue(Locale locale, String key) {
	Map<String, String> i18nMap = getAttributesMap(locale);
    String value = (i18nMap != null) ? i18nMap.get(key) : null;
    if (value == null && IAMUtil.isValid(locale.getCountry())) {// Country is not
                                                               // null
      value = getI18NAttributeValue(new Locale(locale.getLanguage()), key);
    }
    if (value == null && !I18NUtil.getDefaultLocale().equals(locale)) {
      value = getI18NAttributeValue(I18NUtil.getDefaultLocale(), key);
    }
    return value;
  }

  @Override
  public void execute(Environment env, @SuppressWarnings("rawtypes") Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
    if (!params.containsKey(ATTR_KEY)) {
      throw new TemplateModelException("Missing '" + ATTR_KEY + "' attribute.");
    }
    if (loopVars.length != 0) {
      throw new TemplateModelException("This directive doesn't allow loop variables.");
    }
    Writer out = env.getOut();
    Locale locale = env.getLocale();
    String key = String.valueOf(params.get(ATTR_KEY));
    // When ignoreDb is set, the subclass map is never consulted and the message files decide.
    String value = (!ignoreDb) ? getI18NAttributeValue(locale, key) : null;
    Object[] i18nArg = getAttributesParams(params);
    // When ignoreLocalfile is set and nothing was found, value stays null and Writer.append writes
    // the text null.
    if (value == null) {
    	if(!ignoreLocalfile){
    		value = I18NUtil.getMessage(locale,true, key, i18nArg);
    		// I18NUtil reports a missing key as ???key???; only that result triggers the
    		// customized-key fallback.
    		if(("???"+key+"???").equals(value))
    		{
    			value = getCommonErrorMessage(key, locale, i18nArg);
    		}
    	}
    } else {
      // Only map values are formatted and escaped here; message-file text is written as I18NUtil
      // returns it.
      value = MessageFormat.format(value, i18nArg);
      // Escape single quotes as an HTML entity
      value = value.replaceAll("'", "&#39;");
    }

    out.append(value);
  }

  /**
   * Only keys under IAM.CUSTOMIZED. get a second lookup. The last dotted segment is dropped, so
   * IAM.CUSTOMIZED.LOGIN.TITLE is retried as IAM.CUSTOMIZED.LOGIN, first in the map, without
   * checking ignoreDb, and then in the message files. If neither has it, the ???key??? marker for
   * the original key is returned.
   */
  private String getCommonErrorMessage(String key, Locale locale, Object[] i18nArg)
  {
	if (key.startsWith(CUSTOMIZED_MSG_PREFIX)) {
		String newKey = key.substring(0, key.lastIndexOf('.'));
		String value = getI18NAttributeValue(locale, newKey);
		if (value == null) {
			value = I18NUtil.getMessage(locale,newKey, i18nArg);
		} else {
			value = MessageFormat.format(value, i18nArg);
			value = value.replaceAll("'", "&#39;");
		}
		if (("???" + newKey + "???").equals(value)) {
			value = "???" + key + "???";
		}
		return value;
	}
	else
	{
		return "???" + key + "???";
	}
  }
}
