/*
 * Stand-in for the application-server framework's QueryProvider (com.adventnet.sas.ds), which no
 * registry serves: the host's named SQL templates, read from the resources sas-queries.properties
 * on the class path and from conf/sas-queries.properties under the server's home (server.home, else
 * the working directory), filled in with java.text.MessageFormat, numbers written plainly. A name that no such
 * file holds fails.
 */
package com.adventnet.sas.ds;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

public class QueryProvider {

    private static Properties templates;

    private static synchronized Properties templates() throws Exception {
        if (templates == null) {
            Properties loaded = new Properties();
            java.io.File conf = new java.io.File(System.getProperty("server.home", System.getProperty("user.dir")), "conf/sas-queries.properties"); //No I18N
            if (conf.isFile()) {
                try (InputStream in = new java.io.FileInputStream(conf)) {
                    loaded.load(in);
                }
            }
            Enumeration<URL> files = QueryProvider.class.getClassLoader().getResources("sas-queries.properties"); //No I18N
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    loaded.load(in);
                }
            }
            templates = loaded;
        }
        return templates;
    }

    public static String get(String name, Object... args) throws Exception {
        String template = templates().getProperty(name);
        if (template == null) {
            throw new Exception("No SQL template named " + name); //No I18N
        }
        Object[] values = args.clone();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Number) {
                values[i] = values[i].toString();
            }
        }
        return new MessageFormat(template).format(values);
    }
}
