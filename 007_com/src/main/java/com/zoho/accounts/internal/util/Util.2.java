package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.JsonFormat;
import com.zoho.resource.CaseInsensitiveKeyMap;

import freemarker.core.TemplateClassResolver;
import freemarker.template.TemplateException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util {

	private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	
	private static Map<String, String> templateSubjectCache =  null;
    private static List<String> iamServiceDomains = null;

	private static File screenDir = null;
	
	private static void initApps() {
		try {
			AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
			if (apps != null) {
				CaseInsensitiveKeyMap<String, AppResourceProto.App> map = new CaseInsensitiveKeyMap<>(apps.length);
				for (AppResourceProto.App app : apps) {
					map.put(app.getAppName(), app);
				}
				// The map is filled in a local variable and published in one assignment, so
				// readers never see a half-built map.
				appMap = map;
			}
		}
		catch (Exception rex) {
			LOGGER.log(Level.SEVERE, rex.getMessage(), rex);
		}
	}

	private static CaseInsensitiveKeyMap<String, AppResourceProto.App> appMap = null;
	private static final String SCREEN_EXTENSION = ".tpl";

	public static AppResourceProto.App getApp(String appName) {
		if (appName == null) {
			return null;
		}
		// Apps are loaded on first use; a failed load leaves appMap null, and the next call tries
		// again.
		if (appMap == null) {
			initApps();
		}
		AppResourceProto.App app = appMap.get(appName);
		return app;
	}

	public static Collection<AppResourceProto.App> getAllApps() {
		if (appMap == null) {
			initApps();
		}
		return appMap.values();
	}

	/**
	 *  Fetch the registered domains from App resource table
	 */
	private static synchronized void initIAMServiceDoamins() {
		try {
			AppResourceProto.App[] apps = (AppResourceProto.App[]) RestProtoUtil.getAllMessages(AppResource.getAppURI());
			if (apps != null && apps.length > 0) {
				iamServiceDomains = new ArrayList<>(apps.length);
				for (AppResourceProto.App app : apps) {
					// Null app entries and apps without a usable domain are skipped. Domains are
					// stored lowercased.
					String appDomain = app != null ? getDomain(app.getDefaultSubDomain()) : null;
					if(isValid(appDomain)) {
						iamServiceDomains.add(appDomain.toLowerCase());						// No I18N
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while initializing IAM service domain", e);
		}
	}

	/**
	 * Checks if the given service domain is registered in IAM
	 * @param serviceDomain
	 * @return boolean
	 */
	public static boolean isIAMRegisteredDomain(String serviceDomain) {
		if (!isValid(serviceDomain)) {
			return false;
		}
		if (iamServiceDomains == null) {
			initIAMServiceDoamins();
		}
		// The lookup lowercases the input to match the lowercased stored domains. A failed load
		// keeps the list null, so this returns false and the next call reloads.
		return iamServiceDomains != null && iamServiceDomains.contains(serviceDomain.toLowerCase());
	}

	/**
	 * @param appName
	 * @return the given name if it is a registered app, else AaaServer
	 */
	public static String getAppName(String appName) {
		// Empty names and unregistered apps both fall back to "AaaServer".
		return IAMUtil.isValid(appName) && getApp(appName) != null ? appName : "AaaServer";
	}
	
	public static String getAppURL(String appName) {
		return getAppURL(getApp(appName), true);
	}

	public static String getAppURL(String appName, String redirectUrl) {
		if( ! IAMUtil.isValid(appName)) {
			appName = "AaaServer";
		}
		AppResourceProto.App app = getApp(appName);
		// An unknown app name resolves to the AaaServer app's URL instead of failing.
		return getAppURL(app != null ? app : getApp("AaaServer"), redirectUrl);
	}


	public static String getAppURL(AppResourceProto.App app, String redirectUrl) {
		if (IAMUtil.isValid(redirectUrl)) {
			// An absolute http(s) URL is returned unchanged; a relative one is joined to the app's
			// URL.
			return AccountsUtil.startsWithHttp(redirectUrl) ? redirectUrl : getAppURL(app, true, redirectUrl);
		}
		return getAppURL(app, true);
	}
	
	public static String getSignupURL(String serviceName, String signupUrl) {
		if(IAMUtil.isValid(signupUrl)) {
			return AccountsUtil.startsWithHttp(signupUrl)	? signupUrl : getAppURL(getApp(serviceName), true, signupUrl);
		}
		// Without an explicit URL, the app's configured signup URL is used. An empty value gives
		// null.
		signupUrl = AppConfiguration.getConfiguration(serviceName, "za.signup.url", null);					// No I18N
		return IAMUtil.isValid(signupUrl) ? signupUrl : null;
	}

	
	public static synchronized void initTemplateSubjectCache() {
		try {
	        if (templateSubjectCache == null) {
				Yaml yaml = new Yaml();
				// templates.yml is read once; only its "mail_subject" map is kept.
				Map<String, Map<String, String>> templateCache = (Map<String, Map<String, String>>) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
				if (templateCache != null) {
					templateSubjectCache = templateCache.get("mail_subject");
				}
	        }
		}
		catch (FileNotFoundException e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}
	
	public static String getTemplateSubject(String tplName) {
		if (templateSubjectCache == null) {
			initTemplateSubjectCache();
		}
		// The cache stays null when the file is missing, so every lookup retries the load and
		// returns null.
		if(templateSubjectCache != null) {
			return templateSubjectCache.get(tplName);
		}
		return null;
		
	}
		
	public static void populateCustomTemplates(File[] files, String appName) {
		try {
			String tplName = null;
			File f = null;
			AppResourceProto.App.AppTemplate[] tplArray = AppResource.getAppTemplateURI(appName).GETS();
			Map<String, AppResourceProto.App.AppTemplate> tplList = new HashMap<>();
			if(tplArray != null) {
				for(AppResourceProto.App.AppTemplate tpl : tplArray) {
					// Keys are lowercased here and at the lookup below, so a file name matches a
					// stored template regardless of case.
					tplList.put(tpl.getTemplateName().toLowerCase(), tpl);
				}
			}
			for (int i = 0; i < files.length; i++) {
				f = files[i];
				tplName = f.getName();
				if (tplName.endsWith(SCREEN_EXTENSION)) {
					// The name is cut at the last ".tpl", so "welcome.tpl" becomes "welcome".
					tplName = tplName.substring(0, tplName.lastIndexOf(SCREEN_EXTENSION));
					AppResourceProto.App.AppTemplate tpl = tplList.get(tplName.toLowerCase());
					if (tpl == null) {
						String html = loadAsString(f.getPath());
						AppResourceProto.App.AppTemplate.Builder templateBuilder = AppResourceProto.App.AppTemplate.newBuilder()
							.setTemplate(html)
							.setTemplateName(tplName);
						String templateSubject = getTemplateSubject(tplName);
						// Templates with a subject in templates.yml are marked as mail templates.
						// Others are created without a type.
						if(isValid(templateSubject)) {
							templateBuilder.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType())
										   .setMailTemplateProps(AppResourceProto.App.AppTemplate.MailTemplateProps.newBuilder().setSubject(templateSubject));	
						}	
						LOGGER.log(Level.INFO, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
						AppResource.getAppTemplateURI(appName).POST(templateBuilder.build());
					}
					else {
						// A stored template is rewritten only when the file is newer than its
						// recorded modified time.
						if (f.lastModified() > tpl.getModifiedTime()) {
							String html = loadAsString(f.getPath());
							AppResourceProto.App.AppTemplate.Builder template =  AppResourceProto.App.AppTemplate.newBuilder()
								.setTemplate(html)
								.setTemplateName(tplName);
							String templateSubject = getTemplateSubject(tplName);
							AppResourceProto.App.AppTemplate.MailTemplateProps.Builder mailTemplateBuilder = AppResourceProto.App.AppTemplate.MailTemplateProps.newBuilder();
							if(isValid(templateSubject)) {
								mailTemplateBuilder.setSubject(templateSubject);
								template.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType());
							}								
							LOGGER.log(Level.INFO, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
							AppResource.getAppTemplateURI(appName, tplName).PUT(template.build());
							// The mail props are PUT on every update, even when no subject was
							// found and the builder is empty.
							AppResource.getMailTemplatePropsURI(appName, tplName).PUT(mailTemplateBuilder.build());
						}
					}
				}
				else {
					LOGGER.log(Level.WARNING, "Invalid file extension : {0}", tplName);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in updating template ::: ", e);
		}
	}

	public static void updateTemplates(String templateName){
		try {
			File file = new File(screenDir + "/" + templateName + SCREEN_EXTENSION);
			AccountsProto.Account.AppAccount.Template tpl = Accounts.getTemplateURI("referenceaccount", "referencezaaid", templateName).GET();
			if (tpl == null) {
				String html = loadAsString(file.getPath());
				tpl = AccountsProto.Account.AppAccount.Template.newBuilder()
					.setTemplateHtml(html)
					.setTemplateName(templateName)
					.build();
				LOGGER.log(Level.FINE, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
				Accounts.getTemplateURI("referenceaccount", "referencezaaid").POST(tpl);
			}
			else {
				if(file.lastModified() > tpl.getModifiedTime()) {
					LOGGER.log(Level.INFO, "Template updated...");
					String html = loadAsString(file.getPath());
					tpl = AccountsProto.Account.AppAccount.Template.newBuilder()
						.setTemplateHtml(html)
						.setTemplateName(templateName)
						.build();
					LOGGER.log(Level.FINE, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
					Accounts.getTemplateURI("referenceaccount", "referencezaaid", tpl.getTemplateName()).PUT(tpl);
				}
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in updating template ::: ", e);
		}
	}
	private static void populateDCDatas() {
		try {
			File jsonFile = new File(Main.getConfPath() + "/Accounts/dc_data.json");
			if (jsonFile.exists()) {
				JSONObject job = new JSONObject(loadAsString(Main.getConfPath() + "/Accounts/dc_data.json"));
				// Entries are applied only when Result is exactly "success".
				if (job.has("Result") && "success".equals(job.getString("Result"))) {
					if(job.has("Secret_Key")) {
						try {
							JSONArray skjarr = job.getJSONArray("Secret_Key");
							for (int j = 0; j < skjarr.length(); j++) {
								// Each entry has its own try, so one malformed entry is logged and
								// the rest are still posted.
								try {
									AccountsProto.Account.SecretKey.Builder sk = AccountsProto.Account.SecretKey.newBuilder();
									JsonFormat.merge(skjarr.getString(j), sk);
									Accounts.getSecretKeyURI("system", sk.getKeyLabel()).POSTONPUT(sk.build());
								}
								catch (Exception e) {
									LOGGER.log(Level.WARNING, null, e);
								}
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.WARNING, null, e);
						}
					}
					if(job.has("Listner")) {
						try {
							JSONArray skjarr = job.getJSONArray("Listner");
							for (int j = 0; j < skjarr.length(); j++) {
								try {
									SystemResourceProto.Listener.Builder sk = SystemResourceProto.Listener.newBuilder();
									JsonFormat.merge(skjarr.getString(j), sk);
									SystemResource.getListenerURI(sk.getName()).POSTONPUT(sk.build());
								}
								catch (Exception e) {
									LOGGER.log(Level.WARNING, null, e);
								}
							}
						}
						catch (Exception e) {
							LOGGER.log(Level.WARNING, null, e);
						}
					}
				}
			}
			else {
				LOGGER.log(Level.INFO,"Null DC data");
			}
			// This block runs whether or not dc_data.json exists or was read successfully.
			try {
				List<String> certKeys = com.adventnet.iam.internal.Util.generateCertificate();
				String pubkey = certKeys.get(0);
				String prikey = certKeys.get(1);
				AccountsProto.Account.SecretKey s = AccountsProto.Account.SecretKey.newBuilder()
					                                    .setKeyLabel("ZAC_SECRET_KEY")
					                                    .setValidityPeriod(-1)
					                                    .setSecretKey(ByteString.copyFrom(pubkey.getBytes()))
					                                    .setKeyLength(256)
					                                    .setKeyAlgorithm("EXPORTED")
					                                    .build();
				RestProtoUtil.POST(Accounts.getSecretKeyURI("referenceaccount").addAttribute(AccountsInternalConst.Attributes.MIGRATION_MODE.getValue(), "true"), s);
				try {
					String outPath = Main.getConfPath() + "/Accounts/zac_communicationkey.der";
					// The private key arrives as base64 and is written out as raw DER bytes. Only
					// the public key is stored under ZAC_SECRET_KEY.
					Files.write(Paths.get(outPath), DatatypeConverter.parseBase64Binary(prikey));
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
		}
	}

	
	
	public static String loadAsString(String filePath) throws Exception {
		FileChannel fc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			fc = fis.getChannel();
			// The whole file is read in one buffer sized from the channel, so the file length must
			// fit in an int.
			ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
			fc.read(bb);
			return new String(bb.array(), AccountsConstants.CharacterEncoding.UTF_8.getValue());
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
		}
	}

	public static byte[] loadAsBytes(String filePath) throws Exception {
		FileChannel fc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			fc = fis.getChannel();
			ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
			fc.read(bb);
			return bb.array();
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
			try {
				if (fc != null) {
					fc.close();
				}
			}
			catch (Exception ioe) {
				LOGGER.log(Level.FINE, null, ioe);
			}
		}
	}

	public static String getAsSystemFilePath(boolean fromRoot, String... strings) {
		if (strings == null) {
			return null;
		}
		String filePath = fromRoot ? File.separator : "";// No I18N
		for (String iter : strings) {
			filePath += iter + File.separator;
		}
		// The loop leaves one trailing separator, which this cut removes. For example, fromRoot
		// true with ("conf", "Accounts") builds "/conf/Accounts/" and returns "/conf/Accounts" on
		// a Unix separator.
		return filePath.substring(0, (filePath.length() - 1));
	}

	public static String renderTemplate(freemarker.template.Configuration config, JSONObject json, String filePath, String templateName) {
		// This returns null for a null or empty JSON object, an empty path, or a render error.
		if (json != null  && json.length() != 0 && isValid(filePath)) {
			try {
				// Sets the template directory path where templates has to be loaded from
				config.setDirectoryForTemplateLoading(new File(filePath));
				// Templates may not resolve any Java class through the new built-in
				config.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
				// Computer number format, so numbers are rendered without grouping separators
				config.setNumberFormat("c");// No I18N
				StringWriter sw = new StringWriter();
				freemarker.template.Template temp = config.getTemplate(templateName);
				// Write rendered data into Writer object
				temp.process(json, sw);
				return sw.toString();
			}
			catch (IOException | TemplateException e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
		return null;
	}
	
	public static boolean getBoolean(Object b, boolean defaultValue) {
		try {
			if(b == null) {
				return defaultValue;
			}
			if(b instanceof Integer) {
				int i = ((Integer)b).intValue();
				// Only the value 1 is true; 2 or -1 give false.
				return i == 1;
			}
			if(b instanceof String) {
				String s = ((String) b);
				// Only "1" or "true" in any case count as true. "yes" or "0" return false, not the
				// default.
				return s.equals("1") || s.equalsIgnoreCase("true");
			}
			// For other types, only a toString of "true", ignoring case, gives true.
			return (b instanceof Boolean) ? (Boolean) b : Boolean.parseBoolean(b.toString());
		}
		catch (Exception e) {
			LOGGER.log(Level.FINE, "Exception while parsing value to boolean", e);
		}
		return defaultValue;
	}
	
	public static String getIAMServiceName() {
		return "AaaServer";
	}
	
	public static String getLocalizedValueForI18nKey(String string) {
		return string;
	}
	
	public static boolean isValid(String valid){
		if( ( valid != null )  && ( ! valid.isEmpty()) ){
			return true;
		}
		return false;
	}
	
	public static boolean isValidString(String valid) {
		// This is stricter than isValid: whitespace-only text and the literal text "null" are also
		// rejected.
		return valid != null && !valid.trim().isEmpty() && !"null".equals(valid);// No I18N
	}

	private static char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String bytesToHexaDecimal(byte[] message) {
		if (message == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < message.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255, so the shift gives a 0..15
			// index. For example, (byte) -1 becomes 255 and renders "FF", and 0x3C renders "3C".
			// Output is always uppercase, two characters per byte.
			int curByte = (int) (message[i] & 0xff);
			buffer.append(hexChars[curByte >> 4]);
			buffer.append(hexChars[curByte & 0xf]);
		}
		return buffer.toString();
	}

	public static String bytesToString(byte[] bytes) {
		StringBuilder stringBuffer = new StringBuilder();
		for (byte c : bytes) {
			stringBuffer.append((char) c);
		}
		return stringBuffer.toString();
	}

	public static Object[] getArray(String stringWithCommas) {
		if (stringWithCommas != null) {
			// split drops trailing empty items but keeps inner ones. For example, "a,,b," gives
			// ["a", "", "b"]. A null input gives an empty array rather than null.
			return stringWithCommas.split(",");
		}
		return new Object[0];
	}

	public static String getAsString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
			String eachLine = reader.readLine();
			// Reading stops at the first empty line, and lines are joined without separators. For
			// example, "a\nb\n\nc" returns "ab".
			while (eachLine != null && !"".equals(eachLine)) {
				sb.append(eachLine);
				eachLine = reader.readLine();
				}
			return sb.toString();
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, null, ex);
		}
		finally {
			try {
				if (reader != null) {
					reader.close();
				}
			}
			catch (IOException ex) {
				LOGGER.log(Level.FINE, null, ex);
			}
		}
		return null;
	}
	
	public static String getDomain(String completeURL) {
		return IAMUtil.getDomain(completeURL);
	}
	
	public static void sendAlarm(String subject, String info){
		String url = null;
		String alertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
		// An alarm is mailed only when an alert picker address is configured.
		if(alertPicker != null && !"".equals(alertPicker)) {
			url = IAMUtil.getDomain(com.adventnet.iam.internal.Util.getIAMURL());
			SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), alertPicker, subject + " ALARM @ " + url, info);
		}
	}
}
