package java.net;

/**
 * The JDK's own http stream handler, opened to the agent's handler, which lives outside java.base;
 * the agent defines this class there.
 */
public class MIHttpHandler extends sun.net.www.protocol.http.Handler {

	public MIHttpHandler() {
		super();
	}

	public MIHttpHandler(String proxy, int port) {
		super(proxy, port);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws java.io.IOException {
		return super.openConnection(u, p);
	}
}
