package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Details of a language: its language tag (e.g. "en" or "fr-CA"), its name in itself and, for a
 * language other than the default one, its name in the default language.
 */
public class LanguageDetails extends VO implements Comparable<LanguageDetails>
{
	private String languageCode = null;
	private String displayName = null;
	private String defaultDisplayName = null;

	public LanguageDetails()
	{
	}

	public LanguageDetails(String languageCode, String displayName)
	{
		this(languageCode, displayName, null);
	}

	public LanguageDetails(String languageCode, String displayName, String defaultDisplayName)
	{
		Map<String, Object> map = new HashMap<>();
		map.put("CODE", languageCode); //No I18N
		map.put("DISPLAY_NAME", displayName); //No I18N
		if (defaultDisplayName != null)
		{
			map.put("DEFAULT_DISPLAY_NAME", defaultDisplayName); //No I18N
		}
		initialize(map);
	}

	public LanguageDetails(Map<String, Object> map)
	{
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		languageCode = (String) map.get("CODE"); //No I18N
		displayName = (String) map.get("DISPLAY_NAME"); //No I18N
		defaultDisplayName = (String) map.get("DEFAULT_DISPLAY_NAME"); //No I18N
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public JSONObject toJSONObject()
	{
		JSONObject jobj = new JSONObject();
		jobj.put("CODE", languageCode); //No I18N
		jobj.put("DISPLAY_NAME", displayName); //No I18N
		jobj.put("DEFAULT_DISPLAY_NAME", defaultDisplayName != null ? defaultDisplayName : displayName); //No I18N
		return jobj;
	}

	/** Languages sort by their tag. */
	@Override
	public int compareTo(LanguageDetails o)
	{
		return String.valueOf(languageCode).compareTo(String.valueOf(o.languageCode));
	}
}
