package java.net;

/**
 * What MIIOAnalytics needs of the call or request bound to a thread. It lives in java.base, with
 * MIIOAnalytics, so that instrumented JDK classes can reach it; the agent defines it there.
 */
public interface MICallInterface {

	void addRx(long rx);

	void addTx(long tx);
}
