/*
 * Starts a local server and stores three data-centre locations: us and eu with their own base
 * domains, and in as a prefixed location on the us base domain. It then checks how transformUrl
 * carries a service URL over to another location's host.
 */
package com.zoho.accounts.dcl;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.DCLocation;
import com.zoho.accounts.mail.LocalServer;

/** A service URL carried over to the matching host of another data centre. */
public class DCLUtilTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
		for(DCLocation dc : new DCLocation[] {
				DCLocation.newBuilder().setLocation("us").setBasedomain("example.com").setEquivalentBasedomains("example.com").setServerUrl("https://accounts.example.com").build(), //No I18N
				DCLocation.newBuilder().setLocation("eu").setBasedomain("example.eu").setEquivalentBasedomains("example.eu,example.de").setServerUrl("https://accounts.example.eu").build(), //No I18N
				DCLocation.newBuilder().setLocation("in").setBasedomain("example.com").setEquivalentBasedomains("").setIsPrefixed(true).setServerUrl("https://in-accounts.example.com").build()}) { //No I18N
			// A location is posted only when GET finds none, so runs against an already filled
			// store add no duplicates.
			if(SystemResource.getDCLocationURI(dc.getLocation()).GET() == null) {
				SystemResource.getDCLocationURI().POST(dc);
			}
		}
		DCLUtil.setDeployment();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	@Test
	public void urlIsMovedToTheOtherDataCentre() {
		// For eu, the base domain example.com becomes example.eu, and the path and query are kept.
		assertEquals("https://mail.example.eu/inbox?x=1", DCLUtil.transformUrl("https://mail.example.com/inbox?x=1", "Mail", DCLUtil.getDCLocation("eu"), false)); //No I18N
		// The in location is prefixed on the same base domain, so "mail" becomes "in-mail".
		assertEquals("https://in-mail.example.com/inbox", DCLUtil.transformUrl("https://mail.example.com/inbox", "Mail", DCLUtil.getDCLocation("in"), false)); //No I18N
		assertEquals("http://www.mail.example.com/a", DCLUtil.transformUrl("http://www.in-mail.example.com/a", "Mail", DCLUtil.getDCLocation("us"), false)); //No I18N
		// A host on none of the stored base domains comes back unchanged.
		assertEquals("https://other.example.org/a", DCLUtil.transformUrl("https://other.example.org/a", "Mail", DCLUtil.getDCLocation("eu"), false)); //No I18N
		// With the last argument true, the moved URL is returned percent-encoded.
		assertEquals("https%3A%2F%2Fmail.example.eu%2F", DCLUtil.transformUrl("https://mail.example.com/", "Mail", DCLUtil.getDCLocation("eu"), true)); //No I18N
	}
}
