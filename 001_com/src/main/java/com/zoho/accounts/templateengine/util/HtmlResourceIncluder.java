package com.zoho.accounts.templateengine.util;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.StaticContentLoader;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This HtmlResourceIncluder is to include css, javascript inside the jsp file.
 *
 *
 */
public class HtmlResourceIncluder {

	private static final Logger LOGGER = Logger.getLogger(HtmlResourceIncluder.class.getName());

	private static final String SCRIPT_TEMPLATE = "<script src=\"%s\" type=\"text/javascript\" %s></script>";

	private static final String LINK_TEMPLATE = "<link href=\"%s\" rel=\"stylesheet\" type=\"text/css\" %s>";

	/**
	 * Chooses the tag from the file extension, which is case-sensitive. A URL that ends in neither
	 * ".js" nor ".css" yields an empty string, so nothing is emitted.
	 */
	private static String getTemplate(String staticFileURL, String extraAttr) {
		if (staticFileURL.endsWith(".js")) {
			return String.format(SCRIPT_TEMPLATE, staticFileURL, extraAttr);
		} else if (staticFileURL.endsWith(".css")) {
			return String.format(LINK_TEMPLATE, staticFileURL, extraAttr);
		}
		return "";
	}

	public static String addResource(String staticFileURL) {
		return addResource(staticFileURL, "");
	}

	/**
	 * Outputs link or script tag as per the staticFileURL
	 *
	 * @param staticFileURL static file url
	 * @return link|script tag
	 */
	public static String addResource(String staticFileURL, String extraAttr) {
		try {
			// Only the exact value "true" turns on integrity. An unset or any other value skips
			// the checksum lookup.
			if ("true".equals(AccountsConfiguration.getConfiguration("iam.subresource.integrity", "false"))) {
				// Add the integrity attribute only when a checksum is available for the file.
				String checksum = StaticContentLoader.getContentChecksum(staticFileURL);
				if (Util.isValid(checksum)) {
					extraAttr += " integrity=\"" + checksum + "\" crossorigin=\"anonymous\" ";
				}

			}

			// The checksum above is looked up by the unresolved URL. Only the emitted tag uses the
			// resolved path.
			String myresourceURL = StaticContentLoader.getStaticFilePath(staticFileURL);

			return getTemplate(myresourceURL, extraAttr);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error Occurred during HTML assets fetch", e);
		}
		// On any exception the unresolved URL is used. An integrity attribute appended before the
		// failure is still included.
		return getTemplate(staticFileURL, extraAttr);
	}

	public static String addResource(String staticFileURL, boolean ispremium) {
		return addResource(staticFileURL, "", ispremium);
	}

	/**
	 * Gets link or script tag as per the staticFileURL
	 *
	 * @param staticFileURL static file url
	 * @param extraAttr     It will be inserted before closing the tag.
	 * @return link|script tag
	 */
	public static String addResource(String staticFileURL, String extraAttr, boolean ispremium) {
		// For premium, the rebranded path replaces the URL before both the checksum and the path
		// lookups.
		return addResource(ispremium ? StaticContentLoader.getRebrandedPath(staticFileURL) : staticFileURL, extraAttr);
	}

}
