/*
 * Tests the servlet dispatch that IAMServletFilter and IAMServletLoader build from YAML. webInf
 * writes the config files into a temporary WEB-INF. One test starts an embedded Tomcat with the
 * filter on every path and DefaultServlet behind it, then checks over HTTP which requests reach
 * Echo. The other calls the loader directly through a proxy ServletContext and checks the end of
 * the error message for each bad config.
 */
package com.zoho.accounts.iservlet.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zoho.accounts.iservlet.IAMServletLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IAMServletFilterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Prints its greeting init parameter and the request URI, so a response shows that the YAML
     * servlet-params reached the servlet and that the URI kept its context and prefix.
     */
    public static class Echo extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            resp.getWriter().print(getInitParameter("greeting") + " " + req.getRequestURI()); //No I18N
        }
    }

    /**
     * TemporaryFolder.newFolder throws if the folder exists, so each test calls this once. The
     * regex file defines the one name zuid as digits, which a path refers to as ${zuid}.
     */
    private File webInf(String rootYaml) throws IOException {
        File webInf = dir.newFolder("webapp", "WEB-INF"); //No I18N
        Files.writeString(new File(webInf, "iam-servlets.yml").toPath(), rootYaml); //No I18N
        Files.writeString(new File(webInf, "security-regexes.xml").toPath(), "<security><regex name=\"zuid\" value=\"[0-9]+\"/></security>"); //No I18N
        return webInf;
    }

    @Test
    public void dispatchesMappedPathsAndPassesTheRestOn() throws Exception {
        File webapp = webInf("security-regexes: [security-regexes.xml]\n" //No I18N
                + "url_prefix: [{path: /api/v1, is_regex: false, include_prefix_only: true}]\n" //No I18N
                + "servlet-mappings:\n  users:\n    servlet-class: " + Echo.class.getName() + "\n" //No I18N
                + "    servlet-params: {greeting: hello}\n" //No I18N
                + "    servlet-paths: [{servlet-path: {path: '/users/${zuid}', is_regex: true}}]\n").getParentFile(); //No I18N
        // A static file outside every mapping shows that unmatched requests pass on to
        // DefaultServlet.
        Files.writeString(new File(webapp, "plain.txt").toPath(), "plain"); //No I18N
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(dir.newFolder("tomcat").getPath()); //No I18N
        // Port 0 lets the system pick a free port, which is read back from the connector once the
        // server has started.
        tomcat.setPort(0);
        Context ctx = tomcat.addContext("/accounts", webapp.getPath()); //No I18N
        Tomcat.addServlet(ctx, "default", new DefaultServlet()); //No I18N
        ctx.addServletMappingDecoded("/", "default"); //No I18N
        FilterDef def = new FilterDef();
        def.setFilterName("IAMServletFilter"); //No I18N
        def.setFilterClass(IAMServletFilter.class.getName());
        def.addInitParameter("config-file", "iam-servlets.yml"); //No I18N
        ctx.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName("IAMServletFilter"); //No I18N
        map.addURLPattern("/*"); //No I18N
        ctx.addFilterMap(map);
        // Creates the default connector before start; without a connector the server would not
        // listen.
        tomcat.getConnector();
        tomcat.start();
        try {
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/accounts"; //No I18N
            // /api/v1 is the prefix and users/42 matches /users/${zuid}, so Echo answers "hello"
            // and the whole URI.
            assertEquals("200 hello /accounts/api/v1/users/42", get(base + "/api/v1/users/42")); //No I18N
            // "ab" fails the digits pattern, and get reads no body for a status of 400 or more, so
            // the result is "404 " with an empty body.
            assertEquals("404 ", get(base + "/api/v1/users/ab")); //No I18N
            // Without the /api/v1 prefix the request isn't dispatched, and DefaultServlet finds no
            // such file.
            assertEquals("404 ", get(base + "/users/42")); //No I18N
            assertEquals("200 plain", get(base + "/plain.txt")); //No I18N
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    public void rejectsUnknownRegexAndChildWithoutMappings() throws Exception {
        // The project's real config must load without an exception before the broken configs are
        // tried; the path is relative to the working directory.
        IAMServletLoader.loadServlet(context(new File("src/main/webapp/WEB-INF")), "iam-servlets.yml"); //No I18N
        File webInf = webInf("servlet-mappings:\n  users:\n    servlet-class: " + Echo.class.getName() + "\n" //No I18N
                + "    servlet-paths: [{servlet-path: {path: '/x/${unknown}', is_regex: true}}]\n"); //No I18N
        assertFails(webInf, "Path regex is not valid"); //No I18N
        // The root now lists only a child file, which has regexes but no servlet-mappings.
        Files.writeString(new File(webInf, "iam-servlets.yml").toPath(), "configFiles: [child.yml]\n"); //No I18N
        Files.writeString(new File(webInf, "child.yml").toPath(), "security-regexes: [security-regexes.xml]\n"); //No I18N
        assertFails(webInf, "servlet-mappings"); //No I18N
    }

    /**
     * getRealPath returns the WEB-INF directory whatever its argument, and every other method
     * returns "/accounts", so a method whose return type can't hold a String fails with
     * ClassCastException.
     */
    private static ServletContext context(File webInf) {
        return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(), new Class<?>[] {ServletContext.class},
                (proxy, method, args) -> method.getName().equals("getRealPath") ? webInf.getPath() : "/accounts"); //No I18N
    }

    private static void assertFails(File webInf, String message) {
        try {
            IAMServletLoader.loadServlet(context(webInf), "iam-servlets.yml"); //No I18N
            // fail throws an AssertionError, which the RuntimeException catch does not take, so a
            // config that loads makes the test fail.
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(message));
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        int code = con.getResponseCode();
        // For an error status the resource is null, which try-with-resources allows and does not
        // close.
        try (InputStream in = code < 400 ? con.getInputStream() : null) {
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8)); //No I18N
        }
    }
}
