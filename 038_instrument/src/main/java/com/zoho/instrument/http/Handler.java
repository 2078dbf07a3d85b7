package com.zoho.instrument.http;

import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MIHttpHandler;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Pattern;

/**
 * http stream handler that hands out instrumented connections in place of plain ones.
 */
public class Handler extends MIHttpHandler {

    private static Pattern internal = Pattern.compile(".*\\.(local)?vendor\\.example"); //No I18N

    public Handler() {
        super();
    }

    public Handler(String proxy, int port) {
        super(proxy, port);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        HTTPCall metric = HTTPCall.newInstance(u);
        HttpURLConnection conn = (HttpURLConnection) super.openConnection(u, p);
        ExtendedURLConnection connection = new ExtendedURLConnection(u, conn, metric);
        setReqChainHeader(u, connection);
        return connection;
    }

    /**
     * Hosts of the product's own domains are internal calls.
     */
    public static boolean isInternalCall(String host) {
        return host != null && internal.matcher(host).matches();
    }

    /**
     * Internal calls carry the chain of servers the current request has passed, this one last, so
     * the called server can tell where its request came from.
     */
    public static void setReqChainHeader(URL u, URLConnection connection) {
        Request req = InstrumentManager.getCurrentRequest();
        String self = InstrumentManager.getEncryptedIpPort();
        if (req == null || self == null || !isInternalCall(u.getHost())) {
            return;
        }
        String chain = req.getReqChain();
        connection.setRequestProperty(InstrumentManager.REQ_CHAIN, chain == null || chain.isEmpty() ? self : chain + InstrumentManager.DELIMITER + self);
    }
}
