package com.adventnet.sas.moveds;

import com.github.shyiko.mysql.binlog.network.SSLSocketFactory;

import java.net.Socket;
import java.net.SocketException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the binlog connection in TLS when the source node offers it (SSL mode PREFERRED): the
 * nodes of a cluster use their own certificates, so the channel is encrypted without checking
 * them against a trust store.
 */
public class BinLogSSLSocketFactory implements SSLSocketFactory {

    private static final Logger LOGGER = Logger.getLogger(BinLogSSLSocketFactory.class.getName());

    @Override
    public SSLSocket createSocket(Socket socket) throws SocketException {
        try {
            SSLContext sc = SSLContext.getInstance("TLS"); //No I18N
            sc.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return (SSLSocket) sc.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostName(), socket.getPort(), true);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Unable to create the TLS socket for the binlog connection.", e); //No I18N
            throw new SocketException(e.getMessage());
        }
    }
}
