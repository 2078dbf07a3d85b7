/*
 * Stores captchas through Accounts.getCaptchaURI("system"), whose returned resource instance is
 * the digest. It then exercises CaptchaResource.fetch, Util.AUTHAPI.getCaptcha and
 * JCaptcha.verifyCaptcha on them. fetch reads its parameters from the current request, which
 * request() sets, by reflection, to a proxy through SecurityUtil.setCurrentRequest. The tests
 * cover image size and encoding, one-time answer checks, refusal of expired or unknown digests,
 * and the form of generated captcha text.
 */
package com.zoho.accounts.ssokit.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto.Account.Captcha;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.accounts.mail.LocalServer;

/** A stored captcha served as an image by the ssokit handler, and its answer checked through the auth API. */
public class CaptchaResourceTest {

	@BeforeClass
	public static void start() throws Exception {
		LocalServer.start();
	}

	@AfterClass
	public static void stop() {
		LocalServer.stop();
	}

	static void request(Map<String, String> params) throws Exception {
		// The proxy answers getParameter from params and every other method with null, so a
		// handler call to a method with a primitive return type would throw.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(CaptchaResourceTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(proxy, method, args) -> "getParameter".equals(method.getName()) ? params.get(args[0]) : null);
		Method set = SecurityUtil.class.getDeclaredMethod("setCurrentRequest", HttpServletRequest.class);
		set.setAccessible(true);
		// Invoked with a null target, so setCurrentRequest must be static.
		set.invoke(null, request);
	}

	static String store(long createdTime) throws Exception {
		return Accounts.getCaptchaURI("system").POST(Captcha.newBuilder().setDifficultyLevel(1).setCreatedTime(createdTime).build()).getResourceInstance(); //No I18N
	}

	@Test
	public void captchaImageIsServedAndItsAnswerCheckedOnce() throws Exception {
		String digest = store(System.currentTimeMillis());
		request(Map.of("width", "300", "height", "120")); //No I18N
		JSONObject json = new JSONObject(new CaptchaResource().fetch(null, digest).toString());
		String data = json.getString("image_bytes");
		assertTrue(data.startsWith("data:image/png;base64,")); //No I18N
		// Skips the 22-character data:image/png;base64, prefix before decoding.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(data.substring(22))));
		assertEquals(300, image.getWidth());
		assertEquals(120, image.getHeight());

		String text = Util.AUTHAPI.getCaptcha(digest);
		// The text in the opposite case is refused, so the check is case-sensitive.
		assertFalse(JCaptcha.verifyCaptcha(digest, text.toLowerCase().equals(text) ? text.toUpperCase() : text.toLowerCase()));
		assertFalse("a wrong answer uses the captcha up", JCaptcha.verifyCaptcha(digest, text));
		// A new captcha is needed because the first one is used up.
		String again = store(System.currentTimeMillis());
		String answer = Util.AUTHAPI.getCaptcha(again);
		assertTrue(JCaptcha.verifyCaptcha(again, answer));
		assertFalse(JCaptcha.verifyCaptcha(again, answer));
	}

	@Test
	public void expiredOrUnknownDigestIsRefused() throws Exception {
		request(Map.of());
		// Created 301 seconds ago, which fetch treats as expired; 1_C_unknown was never stored.
		String old = store(System.currentTimeMillis() - 301000L);
		for(String digest : new String[] {old, "1_C_unknown"}) { //No I18N
			try {
				new CaptchaResource().fetch(null, digest);
				fail(digest);
			} catch (ICRESTException e) {
				assertEquals(IAMStatusCode.StatusCode.INVALID_DIGEST.getCode(), e.getCustomErrorCode());
			}
		}
		// Refusing the expired digest has also removed its stored captcha.
		assertEquals(null, Accounts.getCaptchaURI("system", old).GET()); //No I18N
	}

	@Test
	public void captchaTextHasNoRepeatedNeighbours() {
		// Makes 200 random strings, each six characters long, with no character equal to the one
		// before it.
		for(int i = 0; i < 200; i++) {
			String text = JCaptcha.getCaptchaString();
			assertEquals(6, text.length());
			for(int j = 1; j < text.length(); j++) {
				assertTrue(text, text.charAt(j) != text.charAt(j - 1));
			}
		}
	}
}
