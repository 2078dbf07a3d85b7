package com.zoho.accounts.mail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.I18NUtil;

/**
 * Starts the server's APIs as Main does, from a configuration folder of the test: the shipped
 * configuration with the test's lines, the API beans that the mail, SMS and captcha jobs call (and
 * the org and unified group APIs that a new user's write calls), and the shipped templates.yml.
 */
public class LocalServer {

	private static String confDir;

	public static void start(String... lines) throws IOException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "conf-" + System.nanoTime()); //No I18N
		new File(dir, "Accounts/IAM").mkdirs(); //No I18N
		write(new File(dir, "Accounts/IAM/zoholite.properties"), "proxy.handler=com.adventnet.zoho.ProxyHandlerImpl", //No I18N
				"restbean.userapi.classname=com.zoho.iam2.rest.UserAPIRestProtoImpl", "restbean.authapi.classname=com.zoho.iam2.rest.AuthAPIRestProtoImpl", //No I18N
				"restbean.cacheinternalapi.classname=com.zoho.iam2.rest.CacheInternalAPIRestProtoImpl", "restbean.orgapi.classname=com.zoho.iam2.rest.OrgAPIRestProtoImpl", //No I18N
				"restbean.unifiedgroupapi.classname=com.zoho.iam2.rest.UnifiedGroupAPIRestProtoImpl", "restbean.cryptoapi.classname=com.zoho.iam2.rest.CryptoAPIRestProtoImpl", //No I18N
				"restbean.serviceapi.classname=com.zoho.iam2.rest.ServiceAPIRestProtoImpl"); //No I18N
		java.nio.file.Files.copy(new File("conf/Accounts/templates.yml").toPath(), new File(dir, "Accounts/templates.yml").toPath()); //No I18N
		write(new File(dir, AccountsConfiguration.CONFIGURATION_FILE), "admin.email.id=admin@localhost", "mail.smtp.from=admin@localhost", //No I18N
				"mail.no.reply=noreply@localhost", "supported.languages=en", String.join("\n", lines)); //No I18N
		confDir = System.getProperty("conf.dir"); //No I18N
		System.setProperty("conf.dir", dir.getPath()); //No I18N
		System.setProperty("server.home", System.getProperty("server.home", ".")); //No I18N
		System.setProperty("accounts.setup.class", "com.zoho.accounts.onpremise.OnPremiseAccountsSetup"); //No I18N
		Main.confPath = null;
		Main.main(null);
		AccountsConfiguration.clearConfiguration();
		MailUtil.clearTemplateCache();
		I18NUtil.initSupportedLanguages();
	}

	public static void stop() {
		if(confDir != null) {
			System.setProperty("conf.dir", confDir); //No I18N
		} else {
			System.clearProperty("conf.dir"); //No I18N
		}
		Main.confPath = null;
		AccountsConfiguration.clearConfiguration();
		MailUtil.clearTemplateCache();
	}

	private static void write(File file, String... lines) throws IOException {
		try (Writer w = new FileWriter(file)) {
			w.write(String.join("\n", lines) + "\n"); //No I18N
		}
	}
}
