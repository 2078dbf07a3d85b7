/*
 * Builds a registry from YAML configuration that maps request URIs to servlet instances, then
 * answers lookups against it. loadServlet reads a root file and any child files it lists, and
 * loadFromFile creates one servlet per mapping entry. addPathInfo files each path either under an
 * exact string or, for regex paths, under a Pattern whose ${name} placeholders
 * substituteRegexesInUrl fills from the security configuration. getServlet checks exact paths
 * first, then patterns in registration order. Both maps are static and shared, so loading must
 * finish before lookups start.
 */
package com.zoho.accounts.iservlet;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.yaml.snakeyaml.Yaml;

public class IAMServletLoader {

    /**
     * Exact paths; a later registration of the same string replaces the earlier servlet.
     */
    private static final Map<String, Servlet> SERVLET_MAP = new LinkedHashMap<>();
    /**
     * Insertion order matters here because getServlet returns the first pattern that matches.
     */
    private static final Map<Pattern, Servlet> PATTERN_SERVLET_MAP = new LinkedHashMap<>();
    private static final Logger LOGGER = Logger.getLogger(IAMServletLoader.class.getName());

    public static Servlet getServlet(ServletRequest request) {
        // The request must be an HttpServletRequest. The URI carries no query string and is
        // compared verbatim with keys built as context plus path.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String path = httpRequest.getRequestURI();
        LOGGER.log(Level.FINE, "Identified Path : {0}", new Object[]{path});
        if (SERVLET_MAP.containsKey(path)) {
            LOGGER.log(Level.FINE, "Returning from Path : {0}", new Object[]{path});
            return SERVLET_MAP.get(path);
        }
        // Only reached when no exact key matches, so an exact mapping always wins over a regex
        // that also matches.
        Set<Map.Entry<Pattern, Servlet>> entryset = PATTERN_SERVLET_MAP.entrySet();
        for (Map.Entry<Pattern, Servlet> entry : entryset) {
            Pattern pattern = entry.getKey();
            if (pattern.matcher(path).matches()) {
                LOGGER.log(Level.FINE, "Returning from Regex : {0}", new Object[]{path});
                return entry.getValue();
            }
        }
        LOGGER.log(Level.FINE, "Not Found in mapping : {0}", new Object[]{path});
        return null;
    }

    public static void loadServlet(String contextName, String path, String confFiles) {
        FileInputStream fis = null;
        try {
            // The directory is prepended without adding a separator, so path must already end with
            // one.
            fis = new FileInputStream(path + confFiles.trim());
            Map configMap = (Map) new Yaml().load(fis);
            // The root file is loaded leniently: it may lack servlet-mappings.
            loadFromFile(contextName, configMap, path, true);
            if (configMap.containsKey("configFiles")) {
                List<String> files = (List<String>) configMap.get("configFiles");
                String spath;
                // Child files resolve against configPath appended to the original directory, or
                // else against the root file's own directory with a trailing slash.
                if (configMap.containsKey("configPath")) {
                    spath = (String) configMap.get("configPath");
                    path = path + spath;
                } else {
                    File f = new File(path + confFiles.trim());
                    try {
                        path = f.getParentFile().getCanonicalPath() + "/";
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, null, e);
                        path = f.getParentFile().getAbsolutePath() + "/";
                    }
                }
                // Each child is parsed strictly, so one with no servlet-mappings aborts loading.
                // The directory used for these files is also the base for their security-regexes.
                for (String file : files) {
                    FileInputStream fisn = null;
                    try {
                        String filewithpath = path + file.trim();
                        LOGGER.log(Level.INFO, "Loading file from Path : {0}", new Object[]{filewithpath});
                        fisn = new FileInputStream(filewithpath);
                        Map configMapn = (Map) new Yaml().load(fisn);
                        loadFromFile(contextName, configMapn, path, false);
                    } finally {
                        if (fisn != null) {
                            try {
                                fisn.close();
                            } catch (IOException e) {
                                LOGGER.log(Level.FINE, null, e);
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, null, e);
            throw new RuntimeException(e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOGGER.log(Level.FINE, null, e);
                }
            }
        }

    }

    /**
     * webInfpath is the base directory against which security-regexes file names are resolved.
     */
    private static void loadFromFile(String context, Map confFiles, String webInfpath, boolean isRootFile) {

        Map<String, Map> mappings = (Map<String, Map>) confFiles.get("servlet-mappings");
        if (mappings == null && !isRootFile) {
            throw new RuntimeException("servlet-mappings");
        }
        // the root file may carry no mappings of its own
        if (mappings == null) {
            return;
        }
        Map urlprefix = (Map) confFiles.get("url_prefix");
        List<String> secXmlFiles = (List) confFiles.get("security-regexes");

        Set<Map.Entry<String, Map>> map = mappings.entrySet();
        for (Map.Entry<String, Map> entry : map) {
            String servletname = entry.getKey();
            Map servletmappings = entry.getValue();
            List<Map> paths = (List<Map>) servletmappings.get("servlet-paths");
            String className = (String) servletmappings.get("servlet-class");

            if (paths != null && className != null) {
                try {
                    // One instance is created per mapping entry and shared by all of its paths.
                    // Class loading or instantiation failures, and bad paths or regexes from
                    // addPathInfo, become RuntimeExceptions.
                    Servlet servt = (Servlet) Class.forName(className).newInstance();
                    addPathInfo(servt, paths, context, webInfpath, secXmlFiles, null);
                    if (urlprefix != null) {
                        // With url_prefix set, every path is registered a second time under the
                        // prefixed form, so it is reachable both with and without the prefix.
                        addPathInfo(servt, paths, context, webInfpath, secXmlFiles, urlprefix);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, null, e);
                    throw new RuntimeException(e);
                }
            } else if (!isRootFile) {
                throw new RuntimeException("Invalid Class Name/Path for " + servletname);
            } else {
                // In the root file an entry missing its class or paths stops processing of all
                // remaining entries.
                break;
            }
        }
    }

    private static void addPathInfo(Servlet servt, List<Map> paths, String context, String webInfpath, List<String> secXmlFiles, Map urlPrefix) {
        boolean loadPrefix = false;
        boolean isprefixRegex = false;
        String prefixpath = "";
        if (urlPrefix != null) {
            // is_regex must be present in url_prefix and in each servlet-path, since unboxing a
            // missing value throws.
            isprefixRegex = (boolean) urlPrefix.get("is_regex");
            prefixpath = (String) urlPrefix.get("path");
            loadPrefix = true;
        }
        for (Map path : paths) {
            Map pathinfo = (Map) path.get("servlet-path");
            boolean isregex = (boolean) pathinfo.get("is_regex");
            String actpath = context + pathinfo.get("path");
            if (loadPrefix) {
                // The result is a regex if either the prefix or the path is one: a regex prefix
                // forces regex handling, otherwise the path's own flag stands.
                isregex = isprefixRegex ? isprefixRegex : isregex;
                actpath = context + prefixpath + pathinfo.get("path");
            }
            if (isregex == false) {
                LOGGER.log(Level.FINE, "URL Added without regex URL : {0}, Servlet : {1}", new Object[]{actpath, servt.getClass()});
                SERVLET_MAP.put(actpath, servt);
            } else {
                actpath = substituteRegexesInUrl(context, actpath, webInfpath, secXmlFiles);
                Pattern pat = Pattern.compile(actpath);
                LOGGER.log(Level.FINE, "URL Added  with regex PATTERN : {0}, Servlet : {1}", new Object[]{pat, servt.getClass()});
                PATTERN_SERVLET_MAP.put(pat, servt);
            }

        }
    }

    private static String substituteRegexesInUrl(String context, String url, String webInfPath, List<String> secXmlFiles) {
        int startLoc = 0;
        int endLoc;
        String regex;
        Pattern regexPattern;
        String regexPatternStr;

        // Security configuration is initialised again on every call, which means once for each
        // regex path registered.
        if (secXmlFiles != null && secXmlFiles.isEmpty() == false) {
            String[] secXmlarr = new String[secXmlFiles.size()];
            int i = 0;
            for (String s : secXmlFiles) {
                secXmlarr[i] = webInfPath + s;
                i++;
            }
            try {
                SecurityUtil.initSecurityConfiguration(secXmlarr, "IAM_SER_FILTER");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e);
                throw new RuntimeException("Exception while initing security files");
            }
        }

        // replace each ${name} placeholder with the named regex from the security configuration
        while ((startLoc = url.indexOf("${", startLoc)) != -1) {
            // Takes the first closing brace after "${". For "/ctx/user/${id}/x", startLoc is 10,
            // the relative index is 4, endLoc becomes 14 and the name is "id".
            endLoc = url.substring(startLoc).indexOf('}');
            if (endLoc == -1) {
                throw new RuntimeException("Path regex is not valid");
            }
            endLoc = startLoc + endLoc;
            regex = url.substring(startLoc + 2, endLoc);
            regexPattern = SecurityFilterProperties.getInstance("IAM_SER_FILTER").getRegexPattern(regex);
            // An unknown or invalid name fails the whole load rather than leaving the placeholder
            // in the URL.
            if (SecurityUtil.isValid(regexPattern)) {
                regexPatternStr = regexPattern.pattern();
            } else {
                throw new RuntimeException("Path regex is not valid");
            }
            url = url.substring(0, startLoc) + regexPatternStr + url.substring(endLoc + 1);
            // Skipping past the inserted text keeps braces inside the substituted regex from being
            // read as placeholders. If "id" maps to [0-9]+, the URL becomes "/ctx/user/[0-9]+/x"
            // and the search resumes at 16.
            startLoc += regexPatternStr.length();
        }

        // Turns the escaped forms \$, \{ and \} into the bare characters. This runs over the whole
        // URL, substituted patterns included.
        url = url.replaceAll("\\\\\\$", "\\$");
        url = url.replaceAll("\\\\\\{", "\\{");
        url = url.replaceAll("\\\\\\}", "\\}");

        return url;
    }

    /**
     * Returns the live map rather than a copy, so caller changes affect getServlet.
     */
    public static Map<String, Servlet> getServletURLs() {
        return SERVLET_MAP;
    }

    public static Map<Pattern, Servlet> getServletPatterns() {
        return PATTERN_SERVLET_MAP;
    }

}
