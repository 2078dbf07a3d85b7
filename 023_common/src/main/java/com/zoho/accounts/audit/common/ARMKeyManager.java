/*
 * Builds and caches one TLS SSLContext from optional key and trust manager factories and applies
 * it to outgoing HTTPS connections. getSSLContext creates the context lazily and reuses it, while
 * checkAndSetSSLContext installs its socket factory, and optionally a host verifier, only when the
 * connection's URL uses https; plain http connections pass through untouched.
 */
package com.zoho.accounts.audit.common;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * <p>
 * Used for an https connection
 * </p>
 */

public class ARMKeyManager
{
	
	private KeyManagerFactory keyManager;
	private TrustManagerFactory trustManager;
	private volatile SSLContext sslContext;
	private boolean simpleHostNameVerfiy;
	

	public ARMKeyManager(KeyManagerFactory kManager, TrustManagerFactory tManager, boolean simpleHostNameVerfiy)
	{
		this.keyManager = kManager;
		this.trustManager = tManager;
		this.simpleHostNameVerfiy = simpleHostNameVerfiy;
	}

	public SSLContext getSSLContext() throws Exception
	{
		// Double-checked locking on the volatile field makes concurrent first callers build the
		// context only once.
		if (sslContext == null)
		{
			synchronized (this)
			{
				if (sslContext == null)
				{
					sslContext = getNewSSLContext();
				}
			}
		}
		return sslContext;
	}

	/**
	 * A null factory leaves that array null, so SSLContext.init falls back to the platform default
	 * managers; each call returns a fresh, uncached context.
	 */
	public SSLContext getNewSSLContext() throws Exception
	{
		SSLContext ssl = SSLContext.getInstance("TLS");
		KeyManager[] kManagers = null;
		if (keyManager != null)
		{
			kManagers = keyManager.getKeyManagers();
		}
		TrustManager[] tManagers = null;
		if (trustManager != null)
		{
			tManagers = trustManager.getTrustManagers();
		}
		ssl.init(kManagers, tManagers, new SecureRandom());
		return ssl;
	}

	public HttpURLConnection checkAndSetSSLContext(HttpURLConnection connection) throws Exception
	{
		if ("https".equals(connection.getURL().getProtocol()))
		{
			HttpsURLConnection https = (HttpsURLConnection) connection;
			SSLContext ssl = getSSLContext();
			https.setSSLSocketFactory(ssl.getSocketFactory());
			if (simpleHostNameVerfiy)
			{
				https.setHostnameVerifier(SIMPLE_HOST_VERIFIER);
			}
		}
		return connection;
	}

	public static HttpURLConnection checkAndSetSSLContext(ARMKeyManager manager, HttpURLConnection connection) throws Exception
	{
		if (manager == null)
		{
			return connection;
		}
		return manager.checkAndSetSSLContext(connection);
	}

	public static final HostnameVerifier SIMPLE_HOST_VERIFIER = new HostnameVerifier()
	{
		@Override
		public boolean verify(String hostName, SSLSession session)
		{
			// Accepts only when the requested host name exactly equals the session's peer host,
			// compared case-sensitively; a null session is rejected.
			if (session != null)
			{
				return hostName.equals(session.getPeerHost());
			}
			return false;
		}
	};
}
