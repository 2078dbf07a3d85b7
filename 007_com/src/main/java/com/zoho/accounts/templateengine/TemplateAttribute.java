/*
 * Lazily loads a YAML file of per-key attribute maps from the Accounts conf folder and answers
 * lookups for each key's mandatory_tpl_params entry.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.zoho.Main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class TemplateAttribute
{
	private static final Logger LOGGER = Logger.getLogger(TemplateAttribute.class.getName());
	private static Map<String, Map<String, String>> templateAttributes = null;

	/**
	 * Returns null for an unknown key or after a failed load. A failed load leaves the map null,
	 * so the next call tries again.
	 */
	public static String getMandatoryTplParams(String key)
	{
		if (templateAttributes == null)
		{
			initializeTemplateAttributes();
		}
		return (templateAttributes != null && templateAttributes.containsKey(key))?templateAttributes.get(key).get("mandatory_tpl_params"):null;
	}

	/**
	 * The null check is repeated under the lock so that concurrent first callers read the file
	 * only once. Errors are logged and leave the map null.
	 */
	private static synchronized void initializeTemplateAttributes()
	{
		if (templateAttributes == null)
		{
			try (FileInputStream fis = new FileInputStream(Main.getConfPath() + "/Accounts/template_attributes.yml"))
			{
				templateAttributes = (Map<String, Map<String, String>>) new Yaml().load(fis);
			}
			catch (FileNotFoundException e)
			{
				LOGGER.log(Level.WARNING, "Template Attributes File Not Found",e);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception Occured While Initializing Template Attributes",e);
			}
		}
	}
}
