package com.zoho.accounts;

import com.adventnet.iam.VO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Details of a country: its ISO 3166 two- and three-letter codes (lower case), its name in the
 * requested language, its dialing code and its states, if any are known.
 */
public class CountryDetails extends VO implements Comparable<CountryDetails>
{
	private String iso2Code = null;
	private String iso3Code = null;
	private String displayName = null;
	private int dialingCode = -1;
	private List<String> states = null;

	public CountryDetails()
	{
	}

	public CountryDetails(String iso2Code, String iso3Code, String displayName, int dialingCode, List<String> states)
	{
		Map<String, Object> map = new HashMap<>();
		map.put("ISO2_CODE", iso2Code); //No I18N
		map.put("ISO3_CODE", iso3Code); //No I18N
		map.put("DISPLAY_NAME", displayName); //No I18N
		map.put("DIALING_CODE", dialingCode); //No I18N
		if (states != null && !states.isEmpty())
		{
			map.put("STATES", String.join(",", states)); //No I18N
		}
		initialize(map);
	}

	public CountryDetails(Map<String, Object> map)
	{
		initialize(map);
	}

	@Override
	public void initialize(Map<String, Object> map)
	{
		super.initialize(map);
		iso2Code = (String) map.get("ISO2_CODE"); //No I18N
		iso3Code = (String) map.get("ISO3_CODE"); //No I18N
		displayName = (String) map.get("DISPLAY_NAME"); //No I18N
		dialingCode = getInteger(map, "DIALING_CODE", -1); //No I18N
		String statesString = (String) map.get("STATES"); //No I18N
		states = statesString != null ? Arrays.asList(statesString.split(",")) : null;
	}

	public String getISO2CountryCode()
	{
		return iso2Code;
	}

	public String getISO3CountryCode()
	{
		return iso3Code;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public int getDialingCode()
	{
		return dialingCode;
	}

	public List<String> getStates()
	{
		return states;
	}

	public JSONObject toJSONObject()
	{
		JSONObject jobj = new JSONObject();
		jobj.put("ISO2_CODE", iso2Code); //No I18N
		jobj.put("ISO3_CODE", iso3Code); //No I18N
		jobj.put("DISPLAY_NAME", displayName); //No I18N
		jobj.put("DIALING_CODE", dialingCode); //No I18N
		if (states != null)
		{
			jobj.put("STATES", states); //No I18N
		}
		return jobj;
	}

	/** Countries sort by their name. */
	@Override
	public int compareTo(CountryDetails o)
	{
		return String.valueOf(displayName).compareTo(String.valueOf(o.displayName));
	}
}
