/*
 * Runs a child JVM with a java agent whose jar holds only a manifest naming Agent as
 * Premain-Class. An instrumentation XML path is passed as the agent argument, and the test
 * compares the child's trimmed standard output. Target and Query serve as the child's main
 * classes. Target prints a method's result and the module of a class looked up by name. Query runs
 * a query on in-memory H2 and looks up a renamed method on the statement's class.
 */
package com.zoho.instrument.agent;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class AgentTest {

    /**
     * Child main class: prints greet()'s result and the module name of java.net.MIIOAnalytics.
     * Class.forName throws in the child unless that class exists there.
     */
    public static class Target {
        public String greet() {
            return "plain";
        }

        public static void main(String[] args) throws Exception {
            System.out.println(new Target().greet() + " " + Class.forName("java.net.MIIOAnalytics").getModule().getName());
        }
    }

    /**
     * Child main class: runs SELECT 41 + 1 on in-memory H2 and prints 42 with the name of
     * executeQuery$mi_impl. getDeclaredMethod throws NoSuchMethodException unless the driver's
     * statement class declares that method.
     */
    public static class Query {
        public static void main(String[] args) throws Exception {
            try (Connection con = DriverManager.getConnection("jdbc:h2:mem:agent")) {
                PreparedStatement ps = con.prepareStatement("SELECT 41 + 1");
                ResultSet rs = ps.executeQuery();
                rs.next();
                System.out.println(rs.getInt(1) + " " + ps.getClass().getDeclaredMethod("executeQuery$mi_impl").getName());
            }
        }
    }

    /** A child JVM started with the agent jar: the listed method is rewritten, the bridge classes sit in java.base. */
    @Test
    public void premainDefinesBridgeAndRewritesListedClass() throws Exception {
        Path dir = Files.createTempDirectory("mi-agent");
        Path xml = dir.resolve("byte-code-instrument.xml");
        // The class is named in internal form, with slashes and the $ of the nested class. The
        // injected code makes greet return 'patched' instead of 'plain'.
        Files.writeString(xml, "<classes><class name='com/zoho/instrument/agent/AgentTest$Target' call='com.zoho.instrument.APPCall'>"
                + "<method name='greet' operation='inject_code' code=\"return 'patched';\"/></class></classes>");
        assertEquals("patched java.base", run(xml, Target.class));
    }

    /** The shipped instrumentation file: the database's statements are measured as SQL calls and still answer. */
    @Test
    public void shippedFileMeasuresTheDatabasesStatements() throws Exception {
        assertEquals("42 executeQuery$mi_impl", run(Paths.get("conf/SAS/byte-code-instrument.xml").toAbsolutePath(), Query.class));
    }

    /**
     * Writes an agent jar into a fresh temp dir and starts java from the running JVM's home with
     * -javaagent:jar=xml and this test's class path. It discards stderr, asserts exit code 0, and
     * returns stdout trimmed.
     */
    private static String run(Path xml, Class<?> main) throws Exception {
        Path dir = Files.createTempDirectory("mi-agent");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(new Attributes.Name("Premain-Class"), Agent.class.getName());
        Path jar = dir.resolve("agent.jar");
        // Closing the stream at once leaves a jar with nothing but its manifest, so Agent itself
        // must load from the -cp class path.
        new JarOutputStream(Files.newOutputStream(jar), manifest).close();

        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-javaagent:" + jar + "=" + xml, "-cp", System.getProperty("java.class.path"),
                main.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Standard output is read to its end before waitFor, so the child never blocks on a full
        // pipe.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        return out;
    }
}
