/*
 * Stand-in for the grid's SSH utility (com.zoho.sas.ssh), which no registry serves and which
 * commands the other servers of the grid. This host has no other server: a command for a loopback
 * address runs here, with /bin/sh in the working directory, as the account that runs this server;
 * a command for any other address fails.
 */
package com.zoho.sas.ssh;

import com.adventnet.sas.provisioning.ExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class SASSshUtil {

    private static final Logger LOGGER = Logger.getLogger(SASSshUtil.class.getName());

    /**
     * Runs the command on the server and returns what it printed, trimmed.
     */
    public static String execute(String ip, String command) throws ExecutionException {
        return execute(ip, command, 0L);
    }

    /**
     * As execute(ip, command), giving up after timeoutMillis (0: no limit).
     */
    public static String execute(String ip, String command, long timeoutMillis) throws ExecutionException {
        try {
            if (!InetAddress.getByName(ip).isLoopbackAddress()) {
                throw new ExecutionException("No SSH access to " + ip + " from this host"); //No I18N
            }
            Process process = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start(); //No I18N
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            if (timeoutMillis > 0 ? !process.waitFor(timeoutMillis, TimeUnit.MILLISECONDS) : process.waitFor() < 0) {
                process.destroyForcibly();
                throw new ExecutionException("Command timed out on " + ip); //No I18N
            }
            String output = out.toString(StandardCharsets.UTF_8.name()).trim();
            if (process.exitValue() != 0) {
                throw new ExecutionException("Command ended with " + process.exitValue() + " on " + ip + ": " + output); //No I18N
            }
            LOGGER.fine("Ran a command on " + ip); //No I18N
            return output;
        } catch (ExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new ExecutionException("Cannot run the command on " + ip, e); //No I18N
        }
    }

    /**
     * Runs the command as the account; here the account that runs this server.
     */
    public static String execute(String ip, String account, String command) throws ExecutionException {
        return execute(ip, command);
    }

    public static String execute(String ip, String account, String password, String command) throws ExecutionException {
        return execute(ip, command);
    }
}
