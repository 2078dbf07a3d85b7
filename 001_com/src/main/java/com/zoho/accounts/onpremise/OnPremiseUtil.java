/*
 * Static helpers used to set up an on-premise install. decryptConfigurationValue unwraps prefixed,
 * "#"-separated configuration values using one of two decryptors. populateServiceSpecificTemplates
 * passes a directory's files to the custom-template loader. populatei18nFiles makes sure an app
 * account exists for the app name, then uploads each MessageResources properties file as a
 * language plus its key/value pairs over REST. All three log failures instead of throwing them.
 */
package com.zoho.accounts.onpremise;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.URI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OnPremiseUtil {
	private static final Logger LOGGER = Logger.getLogger(OnPremiseUtil.class.getName());
	private static final String PROPERTY_FILE_EXTENSION = ".properties";
	
	/**
	 * "op_<label>#<cipher>" is decrypted with CRYPTOAPI and "opear_<label>#<cipher>" with
	 * EncryptAgent, so "op_k1#abc" gives label "k1" and cipher "abc". Any other value, including
	 * one with no "#", comes back unchanged, as does the input when decryption throws. Only the
	 * piece between the first and second "#" is used as cipher text.
	 */
	public static String decryptConfigurationValue(String configValue) {
		String[] valueinfo = configValue.split("#");
		String ciperText = "";
		String keyLabel = "";
		if (valueinfo.length > 1) {
			String encryptinfo = valueinfo[0];
			if (encryptinfo.startsWith("op_")) {
				keyLabel = encryptinfo.split("op_")[1];
				ciperText = valueinfo[1];
				try {
					configValue = Util.CRYPTOAPI.decrypt(keyLabel, ciperText);
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE, "", e);
				}
			}
			else if (encryptinfo.startsWith("opear_")){
				keyLabel = encryptinfo.split("opear_")[1];
				ciperText = valueinfo[1];
				try {
					configValue = EncryptAgent.getInstance().decrypt(keyLabel, ciperText, null, false);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while decrypting cipher using EAR", e);
				}
			}
		}
		return configValue;
	}
	public static void populateServiceSpecificTemplates(String appName, String filepath) {
		LOGGER.log(Level.INFO, " ---  Template upload started --- AppName is "+appName+" and filepath is "+filepath);
		try {

			File screenDir = new File(filepath);
			File[] files = screenDir.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read.
			if (files == null) {// this means not a directory.
				LOGGER.log(Level.WARNING, "Invalid Template Directory  : {0}", screenDir);
				return;
			}
			com.zoho.accounts.internal.util.Util.populateCustomTemplates(files, appName);
			LOGGER.log(Level.INFO, " ---  Template upload completed --- ");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, " Exception while uploading templates ::: ", e);
		}

	}
	public static void populatei18nFiles(String appName, String filepath) {
		
		LOGGER.log(Level.INFO, " --- i18n files upload started --- AppName is " + appName + " and filepath is "+filepath);
		
		try {
			File i18nfilesDir = new File(filepath);
			File[] files = i18nfilesDir.listFiles();
			if (files == null) {// this means not a directory.
				LOGGER.log(Level.WARNING, "Invalid files Directory  : {0}", i18nfilesDir);
				return;
			}
			// Looks up the app account by app name. If none exists, an internal-type account is
			// created with the app name as its screen name and then read back, so the language
			// uploads below have an account to attach to.
			AccountsProto.Account.AppAccount appaccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(Accounts.getAppAccountURI("referenceaccount", "_@DOUBLE_SLASH@").getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME,appName)).build());
			if(appaccount == null){
				AccountsProto.Account.AppAccount.Builder appaccountbuilder = AccountsProto.Account.AppAccount.newBuilder().setAppName(appName).setScreenName(appName).setServiceType(AccountsConstants.OrgType.INTERNAL.getType());
				URI appaccounturi = RestProtoUtil.POST(Accounts.getAppAccountURI("referenceaccount"),appaccountbuilder.build());
				appaccount = (AccountsProto.Account.AppAccount) RestProtoUtil.GET(appaccounturi);
			}
			for (File propFile : files) {
				if (propFile.getName().endsWith(PROPERTY_FILE_EXTENSION)) {
					if (propFile.getName().contains("MessageResources")) {
						Properties prop = new Properties();
						// try-with-resources closes the stream even if loading fails.
						try (InputStream in = new FileInputStream(propFile)) {
							prop.load(in);
						}

						// The language code is the part of the name before the first dot, minus
						// its first "_" segment, joined with "-":
						// "MessageResources_en_US.properties" gives "en-US". A name with no "_"
						// leaves langcode empty.
						String[] split = propFile.getName().split("\\.")[0].split("_");
						String langcode = "";
						for (int i=1; i< split.length; i++) {
							langcode = (i==1) ? split[i] : langcode + "-" + split[i];
						}
						// The language entry is upserted before its keys so that they have a
						// parent.
						RestProtoUtil.POSTonPUT(Accounts.getLangURI("referenceaccount", "_@DOUBLE_SLASH@", langcode).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME,appName)).build(),AccountsProto.Account.AppAccount.Lang.newBuilder().setLanguageCode(langcode).build());
						Set<Object> set = prop.keySet();
						for (Object o : set) {
							String key = (String) o;
							// Each key is upserted in its own call. A failure reaches the outer
							// catch and stops all remaining keys and files.
							RestProtoUtil.POSTonPUT(Accounts.getI18nURI("referenceaccount", "_@DOUBLE_SLASH@", langcode, key).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME,appName)).build(), AccountsProto.Account.AppAccount.Lang.I18n.newBuilder().setI18NAttributeName(key).setI18NAttributeValue(prop.getProperty(key)).build());
							LOGGER.log(Level.FINE, "Added/Modified Pair key : {0} value : {1} ", new Object[]{key,prop.getProperty(key)});
						}
					}
				}
			}
			LOGGER.log(Level.INFO, " ---  i18n file upload completed --- ");
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Error in updating property file ::: ", e);
		}
	}
}
