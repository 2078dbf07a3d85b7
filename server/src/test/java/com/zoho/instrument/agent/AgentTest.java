package com.zoho.instrument.agent;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

public class AgentTest {

    public static class Target {
        public String greet() {
            return "plain";
        }

        public static void main(String[] args) throws Exception {
            System.out.println(new Target().greet() + " " + Class.forName("java.net.MIIOAnalytics").getModule().getName());
        }
    }

    /** A child JVM started with the agent jar: the listed method is rewritten, the bridge classes sit in java.base. */
    @Test
    public void premainDefinesBridgeAndRewritesListedClass() throws Exception {
        Path dir = Files.createTempDirectory("mi-agent");
        Path xml = dir.resolve("byte-code-instrument.xml");
        Files.writeString(xml, "<classes><class name='com/zoho/instrument/agent/AgentTest$Target' call='com.zoho.instrument.APPCall'>"
                + "<method name='greet' operation='inject_code' code=\"return 'patched';\"/></class></classes>");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(new Attributes.Name("Premain-Class"), Agent.class.getName());
        Path jar = dir.resolve("agent.jar");
        new JarOutputStream(Files.newOutputStream(jar), manifest).close();

        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process p = new ProcessBuilder(java, "-javaagent:" + jar + "=" + xml, "-cp", System.getProperty("java.class.path"),
                Target.class.getName()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        assertEquals("patched java.base", out);
    }
}
