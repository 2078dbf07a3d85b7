package java.net;

/**
 * The JDK's own https stream handler, opened to the agent's handler, which lives outside java.base;
 * the agent defines this class there.
 */
public class MIHttpsHandler extends sun.net.www.protocol.https.Handler {

	public MIHttpsHandler() {
		super();
	}

	public MIHttpsHandler(String proxy, int port) {
		super(proxy, port);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws java.io.IOException {
		return super.openConnection(u, p);
	}
}
