/*
 * Loads CSP directive definitions from a YAML file under the conf path into an enum-keyed map, and
 * gives subclasses helpers to turn selected directives into header strings. init reads the
 * "directives" list once, wraps each entry in a CSPDirective and keeps only names that match
 * CSP_DIRECTIVE_NAME. reInit clears the flag and reads the file again. Subclasses supply the four
 * abstract header-value methods. The static helpers join a directive map into a header, append a
 * report URI, and fill in the per-request nonce and report URI placeholders. getInstance returns
 * whichever implementation AccountsSetup provides.
 */
package com.zoho.accounts.internal;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.conf.Configuration;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.yaml.snakeyaml.Yaml;

public abstract class ContentSecurityPolicyHeader {

    private static final Logger LOGGER = Logger.getLogger(ContentSecurityPolicyHeader.class.getName());

    private static final String CONTENT_SECURITY_POLICY = "Content-Security-Policy";
    private static final String CONTENT_SECURITY_POLICY_REPORT_ONLY = "Content-Security-Policy-Report-Only";

	/**
	 * Top-level YAML key whose value is the list of directive entries.
	 */
	protected static final String DIRECTIVES = "directives";

    /**
     * Keyed by enum, so a later YAML entry with the same directive name replaces an earlier one.
     */
    protected Map<CSP_DIRECTIVE_NAME, CSPDirective> directives = new HashMap<CSP_DIRECTIVE_NAME, CSPDirective>();
    /**
     * Set only after the file parses into a valid map with a directive list, so a failed load lets
     * a later init call retry.
     */
    protected boolean initialized = false;

    public enum CSP_DIRECTIVE_NAME {

		FRAME_ANCESTORS("frame-ancestors"),
		SCRIPT_SRC("script-src");

		private String cspDirective;

		CSP_DIRECTIVE_NAME(String directive) {
			this.cspDirective = directive;
		}

		public String getDirective() {
			return cspDirective;
		}

		/**
		 * Case-insensitive match on the CSP text, e.g. "Script-Src" gives SCRIPT_SRC; null, empty
		 * or unrecognised text gives null.
		 */
		public static CSP_DIRECTIVE_NAME getCSPDirective(String directive) {
			if (directive == null || directive.isEmpty()) {
				return null;
			}

			for (CSP_DIRECTIVE_NAME cspDirective : values()) {
				if (cspDirective.getDirective().equalsIgnoreCase(directive)) {
					return cspDirective;
				}
			}

			return null;
		}
	}

    public enum CSP_DIRECTIVE_VALUE {
        NONE("'none'"),
        SELF("'self'");

        private String value;

        CSP_DIRECTIVE_VALUE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static ContentSecurityPolicyHeader getInstance() {
        return AccountsSetup.getInstance().getContentSecurityPolicyHeaderInstance();
    }

    /**
     * Synchronized so concurrent callers read the file at most once per initialization.
     */
    public synchronized void init() {
        if (initialized) {
            return;
        }

        // Reads <conf path>/Accounts/content-security-policies.yml; try-with-resources closes the
        // stream on every path.
        try (FileInputStream fileInputStream = new FileInputStream(Main.getConfPath()
                + "/Accounts" + "/content-security-policies.yml")) {

            // Raw cast: the YAML is expected to map "directives" to a list of maps, and another
            // shape throws when used, which is then logged below.
            Map<String, List<Map<String, Object>>> yamlMap = (Map) new Yaml().load(fileInputStream);
            if (IAMUtil.isValidMap(yamlMap) && yamlMap.get(DIRECTIVES) != null) {
                List<Map<String, Object>> directiveList = yamlMap.get(DIRECTIVES);

                for (Map<String, Object> directiveMap : directiveList) {
                    CSPDirective cspDirective = new CSPDirective(directiveMap);
                    // Entries whose directive-name matches no enum constant are skipped without a
                    // log.
                    CSP_DIRECTIVE_NAME cspDirectiveName = CSP_DIRECTIVE_NAME.getCSPDirective(cspDirective.getName());
                    if (cspDirectiveName != null) {
                        directives.put(cspDirectiveName, cspDirective);
                    }
                }
                // Set even when the list is empty or no names matched.
                initialized = true;
            } else {
                LOGGER.log(Level.WARNING, "Content Security Policy header configuration file is empty or invalid.");
            }

        } catch (Exception e) {
            // Exceptions are logged rather than rethrown, and initialized stays false so init can
            // be retried.
            LOGGER.log(Level.SEVERE, "Failed to initialize Default Content Security Policy header", e);
        }
    }

    /**
     * Forces a fresh read; entries already in directives are overwritten by key, not removed.
     */
    public void reInit() {
		initialized = false;
		init();
    }

    public static String getHeaderName() {
        return CONTENT_SECURITY_POLICY;
    }

    public static String getReportOnlyHeaderName() {
        return CONTENT_SECURITY_POLICY_REPORT_ONLY;
    }

    private static String getReportURI() {
        // Null when csp.violation.report.uri is not configured.
        return AccountsConfiguration.getConfiguration("csp.violation.report.uri", null);
    }

    /**
     * Gets the headerValue of Content-Security-Policy header
     * 
     * @return String containing the headerValue
     */
    public abstract String getHeaderValue();

    /**
     * Gets the headerValue of Content-Security-Policy-Report-Only header
     * 
     * @return String containing the headerValue
     */
    public abstract String getReportOnlyHeaderValue();

    public abstract String getHeaderValue(HttpServletRequest request);

    public abstract String getReportOnlyHeaderValue(HttpServletRequest request);

    /**
     * Produces "name v1 v2; name v1", e.g. {SCRIPT_SRC: {'self'}} gives "script-src 'self'".
     * Iteration follows HashMap and HashSet order, so the order of directives and values is not
     * fixed.
     */
    protected static String getHeaderValue(Map<CSP_DIRECTIVE_NAME, Set<String>> directives) {
        StringBuilder headerValue = new StringBuilder();

        for (Map.Entry<CSP_DIRECTIVE_NAME, Set<String>> entry : directives.entrySet()) {
            CSP_DIRECTIVE_NAME directiveName = entry.getKey();
            Set<String> values = entry.getValue();

            if (values == null || values.isEmpty()) {
                // Skip directives with no value
                continue;
            }

            // Adds the separator only between directives, never before the first.
            if (headerValue.length() > 0) {
                headerValue.append("; ");
            }

            headerValue.append(directiveName.getDirective()).append(" ");
            headerValue.append(String.join(" ", values));
        }

        return headerValue.toString();
    }

    /**
     * Appends "; report-uri <uri>" only when IAMUtil.isValid accepts both the header and the
     * configured URI, e.g. "script-src 'self'" with URI /csp becomes "script-src 'self';
     * report-uri /csp"; otherwise the input is returned unchanged.
     */
    public static String attachReportURI(String headerValue) {

        if (!IAMUtil.isValid(headerValue)) {
            return headerValue;
        }

        String reportURI = getReportURI();
        if (IAMUtil.isValid(reportURI)) {
            headerValue += "; report-uri " + reportURI;
        }
        
        return headerValue;
    }

    protected static String replacePlaceHolders(String cspHeaderValue, HttpServletRequest request) {
        if (cspHeaderValue == null || cspHeaderValue.isEmpty()) {
            return cspHeaderValue;
        }

        if (cspHeaderValue.contains("${csp_nonce}")) {
            // String.replace swaps every occurrence, so all nonce placeholders get the same
            // per-request nonce.
            cspHeaderValue = cspHeaderValue.replace("${csp_nonce}", SecurityUtil.getCSPNonce(request));
        }

        // With no valid report URI configured, the ${report_uri} text stays in the value.
        if (cspHeaderValue.contains("${report_uri}")) {
            String reportURI = getReportURI();
            if (IAMUtil.isValid(reportURI)) {
                cspHeaderValue = cspHeaderValue.replace("${report_uri}", reportURI);
            }
        }

        return cspHeaderValue;
    }

    /**
     * One YAML directive entry, with its flags and its default values.
     */
    protected static class CSPDirective {

		private static final String DIRECTIVE_NAME = "directive-name";
		private static final String DEFAULT_VALUE = "default-value";
		private static final String REPORT_ONLY = "report-only";
		private static final String CE_CONFIGURATION = "CE-configuration";
		private static final String APPLICABLE_FOR_ZOHO = "applicable-for-zoho";
		private static final String APPLICABLE_FOR_CLIENT_PORTAL = "applicable-for-client-portal";


        private String name;
        private String ceConfiguration;
        private boolean reportOnly;
        private boolean applicableForZoho;
        private boolean applicableForClientPortal;
        private Set<String> values;

        @SuppressWarnings("unchecked")
        public CSPDirective(Map<String, Object> map) {
            // Null when the key is absent or rejected by IAMUtil.isValid; init then drops the
            // entry.
            this.name = IAMUtil.isValid(map.get(DIRECTIVE_NAME)) ? map.get(DIRECTIVE_NAME).toString() : null;
            // default-value is read as a list of strings; duplicates collapse in the set, and an
            // absent key gives null, which the header builder skips.
            this.values = map.get(DEFAULT_VALUE) != null ? new HashSet<String>((List<String>) map.get(DEFAULT_VALUE)) : null;
			// Each flag is true only for the string "true" in any case; an absent key gives false.
			this.reportOnly = "true".equalsIgnoreCase((String) map.get(REPORT_ONLY));
            this.ceConfiguration = IAMUtil.isValid(map.get(CE_CONFIGURATION)) ? map.get(CE_CONFIGURATION).toString() : null;
            this.applicableForZoho = "true".equalsIgnoreCase((String) map.get(APPLICABLE_FOR_ZOHO));
            this.applicableForClientPortal = "true".equalsIgnoreCase((String) map.get(APPLICABLE_FOR_CLIENT_PORTAL));
        }

        public String getName() {
            return this.name;
        }

        /**
         * When a CE configuration key is set and has a value, that value split on commas replaces
         * default-value, e.g. "'self','none'" gives two entries; whitespace is not trimmed.
         */
        public Set<String> getValues() {
			if (ceConfiguration != null) {
				String ceConfigValue = Configuration.getString(ceConfiguration, null);
				if (ceConfigValue != null) {
					return new HashSet<String>(Arrays.asList(ceConfigValue.split(",")));
				}
			}
			return this.values;
        }

        public boolean isReportOnly() {
            return this.reportOnly;
        }

        public boolean isApplicableForZoho() {
            return this.applicableForZoho;
        }

        public boolean isApplicableForClientPortal() {
            return this.applicableForClientPortal;
        }
    }

}
