/*
 * Handles encrypted event callbacks for one app per request, with the app name taken from the
 * request path. GET answers a URL-verification handshake: it checks the signature over echostr,
 * decrypts echostr and echoes the result. POST reads an XML body, pulls out its Encrypt text and
 * checks the SHA-1 signature over it. When the cached suite token for the app is missing or near
 * expiry, POST also decrypts the payload and, if it carries a SuiteTicket, exchanges that ticket
 * for a suite access token that it caches per app. Signatures use the app's configured token, and
 * AES decryption uses its configured Base64 key, whose first 16 bytes also serve as the IV.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.internal.fs.HandleWecomData;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.resource.CodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WeComEventCallBackServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(WeComEventCallBackServlet.class.getName());

	private static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
	/**
	 * Pad unit used by encode; a multiple of 32 bytes is also a multiple of the 16-byte AES block,
	 * which AES/CBC/NoPadding requires.
	 */
	private static final int BLOCK_SIZE = 32;

	private static final String NODE_ENCRYPT = "Encrypt";
	private static final String NODE_INFO_TYPE = "InfoType";
	private static final String NODE_SUITE_TICKET = "SuiteTicket";
	/**
	 * The InfoType value that marks a ticket event, and also the JSON field name under which the
	 * ticket is posted for the token exchange.
	 */
	private static final String NODE_SUITE_TICKET_INFO = "suite_ticket";

	/**
	 * Whitespace is stripped before signing and before Base64 decoding, so line breaks inside the
	 * payload do not change either result.
	 */
	private static final Pattern WHITESPACE = Pattern.compile("\\s+");

	/**
	 * Reply envelope whose four placeholders generate fills in the order: ciphertext, signature,
	 * timestamp, nonce.
	 */
	private static final String TEMPLATE = "<xml>\n" + "<Encrypt><![CDATA[%s]]></Encrypt>\n" + "<MsgSignature><![CDATA[%s]]></MsgSignature>\n" + "<TimeStamp>%s</TimeStamp>\n" + "<Nonce><![CDATA[%s]]></Nonce>\n" + "</xml>";

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// When the flag is off, the handler writes nothing and the response body stays empty.
		if (!((Boolean) AccountsConfiguration.getConfigurationTyped("enable.wecom.event.callback", false))) {
			return;
		}

		String result =  null;

		String appName    = getAppNameFromURL(request.getRequestURI().substring(request.getContextPath().length()));
		String msgSignature = request.getParameter("msg_signature");
		String timestamp    = request.getParameter("timestamp");
		String nonce        = request.getParameter("nonce");
		String echostr      = request.getParameter("echostr");

		// Each of the five values, including the app name parsed from the path, must pass
		// IAMUtil.isValid before any crypto work is done.
		if (IAMUtil.isValid(msgSignature, timestamp, nonce, echostr, appName)) {
			if (verifySignature(msgSignature, timestamp, nonce, echostr, appName)) {
				try {
					result = decryptMessage(echostr, appName);
				} catch (Exception e) {
					result = "Decryption failed";
					LOGGER.log(Level.SEVERE, "Exception while decrypting the data from WeCom", e);
				} 
			} else {
				result = "Signature verification failed";
				LOGGER.severe("Exception while verifying the signature from WeCom");
			}
		} else {
			result = "Invalid params";
			LOGGER.severe("The required params were missed to decrypt the data");
		}
		// On success the body is the decrypted echostr, otherwise a short error text; either way
		// it is HTML-encoded first.
		response.getWriter().print(IAMEncoder.encodeHTML(result));
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (!((Boolean) AccountsConfiguration.getConfigurationTyped("enable.wecom.event.callback", false))) {
			return;
		}

		String appName = getAppNameFromURL(request.getRequestURI().substring(request.getContextPath().length()));
		String msgSignature = request.getParameter("msg_signature");
		String timestamp    = request.getParameter("timestamp");
		String nonce        = request.getParameter("nonce");
		String result       = null;

		try (InputStream in = request.getInputStream()) {
			String encryptedMsg  = new String(in.readAllBytes(), DEFAULT_CHARSET);
			if (IAMUtil.isValid(encryptedMsg, msgSignature, timestamp, nonce, appName)) {
				// For the outer envelope this returns {"Encrypt", ciphertext}, so encrypt[1] is
				// the text that was signed and must be decrypted.
				String[] encrypt = extractCallbackXmlField(encryptedMsg);
				if (encrypt != null && IAMUtil.isValid(encrypt, encrypt[1]) && verifySignature(msgSignature, timestamp, nonce, encrypt[1], appName)) {
					// Once verified, the callback is answered "success" even when the cached token
					// is still fresh and the ticket is never decrypted.
					if (isCacheUpdateNeeded(appName)) {
						String ticket = decryptMessage(encrypt[1], appName);
						if (ticket != null && ticket.startsWith("<xml")) {
							String[] suiteTicketResult = extractCallbackXmlField(ticket);
							// Only an inner document whose InfoType is suite_ticket yields a
							// SuiteTicket pair; other event types are ignored but still get
							// "success".
							if (suiteTicketResult != null && suiteTicketResult.length == 2 && NODE_SUITE_TICKET.equals(suiteTicketResult[0])) {
								String suiteTicket = suiteTicketResult[1];
								putDataInCache(suiteTicket, appName);
							}
						} else {
							LOGGER.log(Level.SEVERE, "The decrypt value is not in the valid format {0}", ticket);
						}
					}
					result = "success";
				} else {
					result = "Signature verification failed";
					LOGGER.severe("Exception while verifying the signature from WeCom");
				}
			} else {
				result = "Invalid params";
				LOGGER.severe("The required params were missed to decrypt the data");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while decrypt the data from the Wecom", e);
		}
		response.getWriter().print(IAMEncoder.encodeHTML(result));
	}

	/**
	 * Splits the path after the context path. For example, "/a/myapp/b/" loses its trailing slash
	 * and splits into ["", "a", "myapp", "b"], which has length 4, so it yields "myapp". Any other
	 * segment count yields "aaaserver".
	 */
	private String getAppNameFromURL(String urlPath) {
		if (urlPath.endsWith("/")) {
			urlPath = urlPath.substring(0, urlPath.length()-1);
		}
		String[] pathSegments = urlPath.split("/");
		if (pathSegments != null && pathSegments.length == 4) {
			return pathSegments[2];
		}
		return "AaaServer".toLowerCase();
	}

	private void putDataInCache(String ticket, String appName) {
		AccountsInternalConst.OAuth2ProviderConstants provider = AccountsInternalConst.OAuth2ProviderConstants.WECOM;

		JSONObject json = new JSONObject();
		// The client id and secret are looked up with appName passed for both arguments.
		json.put("suite_id", provider.getClientID(appName, appName));
		json.put("suite_secret", provider.getClientSecret(appName, appName));
		json.put(NODE_SUITE_TICKET_INFO, ticket);

		try {
			String url = AccountsConfiguration.getConfiguration("wecom.suite.token.url", "https://qyapi.weixin.qq.com/cgi-bin/service/get_suite_token");
			String responseObj = CSUtil.connectAndPost(url, json.toString());

			JSONObject jsonResponse = Util.convertToJson(responseObj);
			if (jsonResponse != null && jsonResponse.has("suite_access_token")) {
				// expires_in arrives in seconds. For example, 7200 becomes now + 7,200,000 ms and
				// is stored back as an absolute time, while the raw 7200 is used as the cache
				// lifetime.
				int expiry = jsonResponse.optInt("expires_in");
				long expiryTime = System.currentTimeMillis() + (expiry * 1000);
				jsonResponse.put("expires_in", expiryTime);

				// Stored as this app's field under the shared suite-ticket key, which is exactly
				// the entry isCacheUpdateNeeded reads.
				Util.cacheInternalAPI.putStringInMap(MemCacheConstants.OPTIONAL_POOL, HandleWecomData.getWeComSuiteTicketCacheKey(), appName, jsonResponse.toString(), expiry);
			} else {
				LOGGER.log(Level.SEVERE, "Exception while fetching the wecom data :: {0}", responseObj);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating the wecom data to cache ", e);
		}
	}

	/**
	 * Returns true when no entry is cached or fewer than 15 minutes remain. For example, an entry
	 * with 10 minutes left gives 600,000 < 900,000, so a refresh is needed. An already expired
	 * entry gives a negative difference and is also refreshed.
	 */
	private boolean isCacheUpdateNeeded(String appName) {
		String cachedTicketJson = Util.cacheInternalAPI.getStringFromMap(MemCacheConstants.OPTIONAL_POOL, HandleWecomData.getWeComSuiteTicketCacheKey(), appName);
		long wecomTokenExpiryInterval = 15*60*1000;
		if (IAMUtil.isValid(cachedTicketJson)) {
			JSONObject wecomJson = Util.convertToJson(cachedTicketJson);
			return wecomJson.optLong("expires_in") - System.currentTimeMillis() < wecomTokenExpiryInterval;
		}
		return true;
	}

	private String getSHA1(String token, String timestamp, String nonce, String encrypt) throws Exception {
		String[] array = new String[] { token, timestamp, nonce, encrypt };
		// The four strings are hashed in natural String order rather than argument order, so the
		// same inputs always give the same digest.
		Arrays.sort(array);
		return CodecUtil.sha1Hex(array);
	}

	/**
	 * The signed text is echostr for GET and the Encrypt ciphertext for POST. The method returns
	 * false when the token or signature is missing or when hashing throws.
	 */
	private boolean verifySignature(String msgSignature, String timestamp, String nonce, String echostr, String appName) {
		try {
			String token = AppConfiguration.getConfiguration(appName, "wecom.token.value", "");
			if (IAMUtil.isValid(token) && IAMUtil.isValid(msgSignature)) {
				echostr = WHITESPACE.matcher(echostr).replaceAll("");
				return msgSignature.equals(getSHA1(token, timestamp, nonce, echostr));
			} else {
				LOGGER.log(Level.SEVERE, "Token is missed for the Service Name :: {0} ", appName);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while verifing the signature from the wecom data ", e);
		}
		return false;
	}

	private String decryptMessage(String text, String appName) throws Exception {
		String encodingAesKey = AppConfiguration.getConfiguration(appName, "wecom.aes.key.value", "");

		if (IAMUtil.isValid(encodingAesKey)) {
			// One '=' is appended before decoding, so the configured key is expected without its
			// final Base64 padding character; encrypt decodes it the same way.
			byte[] aesKey = Base64.getDecoder().decode(encodingAesKey + "=");

			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
			IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16));

			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			text = WHITESPACE.matcher(text).replaceAll("");
			byte[] encrypted = Base64.getDecoder().decode(text);

			// With NoPadding, the decoded ciphertext length must be a multiple of 16 or doFinal
			// throws, and the exception propagates to the caller.
			byte[] original = cipher.doFinal(encrypted);
			// Strips the trailing pad bytes before the length header is read.
			byte[] bytes = decode(original);

			// Bytes 16..20 hold the message length in network byte order; the message follows
			byte[] networkOrder = Arrays.copyOfRange(bytes, 16, 20);
			// Adding the 20-byte header gives the end index of the message. For example, a length
			// of 300 selects bytes 20 to 319.
			int xmlLength = recoverNetworkBytesOrder(networkOrder) + 20;

			// The comparison is strict, so at least one byte must follow the message, and lengths
			// of 980 or more are rejected. A rejected length falls through to the same log line
			// and IAMException used for a missing key.
			if (bytes.length > xmlLength && xmlLength < 1000) {
				return new String(Arrays.copyOfRange(bytes, 20, xmlLength), DEFAULT_CHARSET);
			}
		}
		LOGGER.log(Level.SEVERE, "Encoding AES-KEY is missed for the Service Name :: {0} ", appName);
		throw new IAMException("Encoding AES-KEY is missed for the Service Name " + appName);
	}

	private int recoverNetworkBytesOrder(byte[] bytes) {
		return ByteBuffer.wrap(bytes, 0, 4).getInt();
	}

	private byte[] decode(byte[] decrypted) {
		if (decrypted == null) {
			return null;
		}
		// The last byte gives the pad count. Values outside 1..32, including negative ones from
		// bytes 0x80 and above, are treated as no padding.
		int pad = decrypted[decrypted.length - 1];
		if (pad < 1 || pad > 32) {
			pad = 0;
		}
		return Arrays.copyOfRange(decrypted, 0, decrypted.length - pad);
	}

	/**
	 * Returns a {tag, text} pair or null. An Encrypt element takes precedence, then a SuiteTicket,
	 * but only when InfoType is suite_ticket. In each case only the first matching element is
	 * read.
	 */
	private String[] extractCallbackXmlField(String xmlText) throws Exception {

		Properties dbfFeatures = new Properties();
		// DOCTYPE declarations, external entities and external DTD loading are all turned off for
		// this parser.
		dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
		dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
		dbfFeatures.put("http://apache.org/xml/features/disallow-doctype-decl", true);
		dbfFeatures.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder db = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
		Document document = db.parse(new InputSource(new StringReader(xmlText)));
		Element root = document.getDocumentElement();
		NodeList encryptNodes = root.getElementsByTagName(NODE_ENCRYPT);
		if (encryptNodes.getLength() > 0) {
			return xmlResult(NODE_ENCRYPT, encryptNodes.item(0).getTextContent());
		}

		NodeList infoTypeNodes = root.getElementsByTagName(NODE_INFO_TYPE);
		if (infoTypeNodes.getLength() > 0) {
			String infoType = infoTypeNodes.item(0).getTextContent();
			if (NODE_SUITE_TICKET_INFO.equals(infoType)) {
				NodeList suiteNodes = root.getElementsByTagName(NODE_SUITE_TICKET);
				if (suiteNodes.getLength() > 0) {
					return xmlResult(NODE_SUITE_TICKET, suiteNodes.item(0).getTextContent());
				}
			}
		}
		return null;
	}

	private String[] xmlResult(String key, String value) {
		return new String[] { key, value };
	}
	
	private String generate(String encrypt, String signature, String timestamp, String nonce) {
		return String.format(TEMPLATE, encrypt, signature, timestamp, nonce);
	}
	
	@SuppressWarnings("unused")
	private String encryptMessage(String plaintext, String timeStamp, String nonce, String appName) throws Exception {
		String token = AppConfiguration.getConfiguration(appName, "wecom.token.value", "");

		String encrypt = encrypt(MailUtil.Generator.AppPassword.generate(), plaintext, appName);
		// Only a non-null blank timestamp is replaced with the current millis; a null timestamp is
		// passed on as null.
		if (timeStamp != null && timeStamp.isBlank()) {
			timeStamp = Long.toString(System.currentTimeMillis());
		}
		String signature = getSHA1(token, timeStamp, nonce, encrypt);
		return generate(encrypt, signature, timeStamp, nonce);
	}

	/**
	 * Before padding, the plaintext is laid out as: key bytes, random string, text, the text
	 * length as 4 big-endian bytes, then the corp id. The padded result is encrypted with the same
	 * key-derived IV used by decryptMessage.
	 */
	private String encrypt(String randomStr, String text, String appName) throws Exception {
		String encodingAesKey = AppConfiguration.getConfiguration(appName, "wecom.aes.key.value", "");
		String corpId = AppConfiguration.getConfiguration(appName, "wecom.corpid.value", "");

		if (IAMUtil.isValid(encodingAesKey, corpId)) {
			byte[] aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
			byte[] randomBytes = randomStr.getBytes(DEFAULT_CHARSET);
			byte[] textBytes = text.getBytes(DEFAULT_CHARSET);
			byte[] networkBytesOrder = getNetworkBytesOrder(textBytes.length);
			byte[] corpIdBytes = corpId.getBytes(DEFAULT_CHARSET);

			try (ByteArrayOutputStream byteContainer = new ByteArrayOutputStream()) {
				byteContainer.write(aesKey);
				byteContainer.write(randomBytes);
				byteContainer.write(textBytes);
				byteContainer.write(networkBytesOrder);
				byteContainer.write(corpIdBytes);

				// For example, a buffer of 70 bytes gives 70 % 32 = 6, so 26 bytes of value 26 are
				// added, making 96 bytes.
				byte[] padBytes = encode(byteContainer.size());
				byteContainer.write(padBytes);
				byte[] unencrypted = byteContainer.toByteArray();

				Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
				SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
				IvParameterSpec iv = new IvParameterSpec(aesKey, 0, 16);

				cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
				byte[] encrypted = cipher.doFinal(unencrypted);

				return Base64.getEncoder().encodeToString(encrypted);
			}
		}
		throw new IAMException("Encoding AES-KEY/ Corp-ID configs are missed for the Service Name " + appName);
	}

	private byte[] encode(int count) {
		int amountToPad = BLOCK_SIZE - (count % BLOCK_SIZE);

		if (amountToPad == 0) {
			amountToPad = BLOCK_SIZE;
		}
		byte padByte = (byte) amountToPad;
		byte[] padding = new byte[amountToPad];
		Arrays.fill(padding, padByte);
		return padding;
	}

	/**
	 * Big-endian 4 bytes; for example, 300 becomes 0, 0, 1, 44.
	 */
	private byte[] getNetworkBytesOrder(int number) {
		return ByteBuffer.allocate(Integer.BYTES).putInt(number).array();
	}
}
