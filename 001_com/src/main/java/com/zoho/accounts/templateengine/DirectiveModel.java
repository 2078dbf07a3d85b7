/*
 * A base FreeMarker directive that writes the localized message for its key attribute. execute
 * looks the key up in the subclass's attribute map for the template's locale. If that fails it
 * tries the bundled message lookup, and then getCommonErrorMessage. Parameters whose names start
 * with arg become positional format arguments. The constructors decide whether the database map is
 * consulted: a null template or ignoreDb set to true skips it.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.PartnerAccount;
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

public abstract class DirectiveModel implements TemplateDirectiveModel 
{
	public static final String ATTR_KEY 			= "key";
	public static final String ATTR_ARGS_PREFIX 	= "arg";

	/**
	 * The default used when no template supplies account ids; subclasses read it through getZaid.
	 */
	private String zaid = "referenceaccount";
	
	public static final String CUSTOMIZED_MSG_PREFIX = "IAM.CUSTOMIZED.";

	private String zaaid = "referencezaaid";
	
	private boolean ignoreDb = false;

	private boolean ignoreLocalfile = false;
	private PartnerAccount partnerAccount = null;
	private String serviceName = null;

	public DirectiveModel(AccountsProto.Account.AppAccount.Template template, PartnerAccount partnerAccount) 
	{
		if (template != null) 
		{
			zaid = template.getParent().getZaid();
			zaaid = template.getParent().getZaaid();
			this.partnerAccount = partnerAccount;
		}
		else 
		{
			ignoreDb = true;
		}
	}

	public DirectiveModel(boolean ignoreDb)
	{
		this.ignoreDb = ignoreDb;
	}

	public DirectiveModel(String serviceName) {
		this.serviceName = serviceName;
	}
	
	public String getZaid() 
	{
		return zaid;
	}

	public String getZaaid() 
	{
		return zaaid;
	}

	public boolean isIgnoreDB() 
	{
		return ignoreDb;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}

	public void setIgnoreLocalfile(boolean ignore) 
	{
		this.ignoreLocalfile = ignore;
	}

	/**
	 * Gathers the parameters whose names start with arg, ordered by string sort, so arg1, arg10
	 * and arg2 fill {0}, {1} and {2}. Returns null when there is at most one parameter, for
	 * example only key.
	 */
	private Object[] getAttributesParams(Map<String, TemplateModel> params) 
	{
		if (params.size() > 1) 
		{
			List<Object> argList = new ArrayList<Object>(params.size() - 1);
			ArrayList<String> paramsSortedList = new ArrayList<String>(params.keySet());
			Collections.sort(paramsSortedList);
			for (String s : paramsSortedList) 
			{
				if (s.startsWith(ATTR_ARGS_PREFIX)) 
				{
					argList.add(params.get(s));
				}
			}
			return argList.toArray(new Object[argList.size()]);
		}
		return null;
	}

	public abstract Map<String, String> getAttributesMap(Locale locale);

	@Override
	public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException 
	{
		if (params.containsKey(ATTR_KEY)==false) 
		{
			throw new TemplateModelException("Missing 'key' attribute.");
		}

		if (loopVars.length != 0) 
		{
			throw new TemplateModelException("This directive doesn't allow loop variables.");
		}
		Writer out = env.getOut();
		Locale locale = env.getLocale();

		// Parameter values are template models, so the key is taken as their string form.
		String key = String.valueOf(params.get(ATTR_KEY)).toString();

		Object[] i18nArg = getAttributesParams(params);
		
		// With ignoreDb set, the subclass lookup is skipped entirely and only bundled messages are
		// used.
		Map<String, String> i18nMap = ignoreDb ?  null : getAttributesMap(locale);
		String value 		= (i18nMap == null) ? null : i18nMap.get(key);
		if (value == null) 
		{
			// The partner account goes to the bundled lookup, and it stays null unless a template
			// was given to the constructor.
			value = ignoreLocalfile ? null : I18NUtil.getMessage(partnerAccount,locale, key, i18nArg);
			// The ???key??? form marks a key the bundled lookup could not resolve. Only then is
			// the customized-key fallback tried.
			if (("???" + key + "???").equals(value)) 
			{
				value = getCommonErrorMessage(i18nMap, key, locale, i18nArg);
			}
		}
		else 
		{
			// MessageFormat treats single quotes as escapes: "It''s {0}" with "Bob" gives "It's
			// Bob", then "It&#39;s Bob".
			value = MessageFormat.format(value, i18nArg);
			value = value.replaceAll("'", "&#39;");
		}
		out.append(value);
	}

	private String getCommonErrorMessage(Map<String, String> i18nMap, String key, Locale locale, Object[] i18nArg) {
		String value;
		// For IAM.CUSTOMIZED.SIGNIN.TITLE the fallback key is IAM.CUSTOMIZED.SIGNIN, which drops
		// the last segment. Any other key goes straight to the ???key??? marker.
		if (key.startsWith(CUSTOMIZED_MSG_PREFIX)) {
			String newKey=key.substring(0,key.lastIndexOf('.'));
			value 		= (i18nMap == null) ? null : i18nMap.get(newKey);
			if (value == null) 
			{
				// Unlike execute, this bundled lookup is not given the partner account.
				value		= I18NUtil.getMessage(locale, newKey, i18nArg);
			}
			else 
			{
				value = MessageFormat.format(value, i18nArg);
				value = value.replaceAll("'", "&#39;");
			}
			if (("???" + newKey + "???").equals(value)) 
			{
				// The marker reports the original key, not the shortened one.
				value = "???" + key + "???";
			}
		}
		else {
			value = "???" + key + "???"; 
		}
		return value.toString();
	}
}
