package com.zoho.accounts.dcl;

import com.zoho.accounts.SystemResourceProto.DCLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The base domain of a data centre location, and the other domains that stand for it there (its
 * equivalent base domains, comma separated in the location), as DCLUtil.transformUrl matches the
 * host of a URL against them.
 */
public class DCLBaseDomain
{
	private final String baseDomain;
	private final String equivalentBasedomains;

	public DCLBaseDomain(DCLocation location)
	{
		this.baseDomain = location.getBasedomain();
		List<String> domains = new ArrayList<>();
		for (String domain : location.getEquivalentBasedomains().split(","))
		{
			if (!domain.trim().isEmpty())
			{
				domains.add(Pattern.quote(domain.trim().toLowerCase()));
			}
		}
		// a pattern that matches nothing when the location has no equivalent domains
		this.equivalentBasedomains = domains.isEmpty() ? "(?!)" : "(" + String.join("|", domains) + ")$"; //No I18N
	}

	public String getBaseDomain()
	{
		return baseDomain;
	}

	/** The pattern of an equivalent base domain at the end of a host. */
	public String getEquivalentBasedomains()
	{
		return equivalentBasedomains;
	}

	/** The pattern of a host that is an equivalent base domain or one of its subdomains. */
	public String getDomainRegex()
	{
		return "(.+\\.)?" + equivalentBasedomains; //No I18N
	}
}
