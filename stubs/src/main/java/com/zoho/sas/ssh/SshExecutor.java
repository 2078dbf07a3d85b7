/*
 * Stand-in for the grid's SSH command runner (com.zoho.sas.ssh.SshExecutor), which no registry
 * serves and which commands the other servers of the grid. It hands on to SASSshUtil beside it: a
 * command for a loopback address runs on this host, a command for any other address fails.
 */
package com.zoho.sas.ssh;

public class SshExecutor {

    /**
     * Runs the command of the SshConfig on its server and gives what it printed.
     */
    public static String executeCommand(SshConfig config) throws Exception {
        return SASSshUtil.execute(config.host, config.user, config.password, config.cmd);
    }
}
