/*
 * Stand-in for the grid's SSH settings (com.zoho.sas.ssh.SshConfig), which no registry serves: the
 * server to reach, the account and password to sign in with, and the command to run there.
 * SshExecutor runs it.
 */
package com.zoho.sas.ssh;

public class SshConfig {

    final String host;
    final String user;
    final String password;
    String cmd;

    public SshConfig(String host, String user, String password, String cmd) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.cmd = cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
