package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto.App;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.mail.SendMail;
import com.zoho.iam2.rest.RestProtoUtil;
import com.zoho.protobuf.ByteString;
import com.zoho.protobuf.JsonFormat;

import freemarker.template.Configuration;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

public class Util
{
    private static final Logger LOGGER = Logger.getLogger(Util.class.getName());
	private static Map<String, String> templateSubjectCache = null;

	private static File screenDir = null;
	
	//////////////////////////Common Utils
	public static String getAppURL(String appName, String redirectUrl)
    {
        // Falls back to "AaaServer" both for an empty or null name and, below, for a name with no
        // matching App.
        if (!IAMUtil.isValid(appName)) {
			appName = "AaaServer";
		}
        App app=getApp(appName);
        return getAppURL((app!=null ? app : getApp("AaaServer")),redirectUrl); 
    }

    public static String getAppURL(App app, String redirectUrl)
    {
        if(IAMUtil.isValid(redirectUrl))
        {
            // Redirects that already start with http are returned unchanged; other redirects are
            // resolved against the app's URL.
            return (AccountsUtil.startsWithHttp(redirectUrl) ? redirectUrl : getAppURL(app, true, redirectUrl ));
        }
        return getAppURL(app, true);
    }
	
	/**
	 * Synchronized and rechecked, so the YAML file is parsed at most once after it loads
	 * successfully. If the file is missing, the cache stays null and each later lookup tries
	 * again.
	 */
	public static synchronized void initTemplateSubjectCache()
    {
        try
        {
            if (templateSubjectCache == null)
            {
                Yaml yaml = new Yaml();
                // Top-level YAML sections map to name/value maps. Only the "mail_subject" section
                // (template name to subject) is kept.
                Map<String, Map<String,String>> templateCache = (Map) yaml.load(new FileInputStream(Main.getConfPath() + "/Accounts/templates.yml"));
                if (templateCache != null)
                {
                    templateSubjectCache = templateCache.get("mail_subject");
                }
            }
        }
        catch (FileNotFoundException e)
        {
            LOGGER.log(Level.WARNING, null, e);
        }
    }
    
    public static String getTemplateSubject(String tplName)
    {        
        // Unsynchronized fast path; initTemplateSubjectCache repeats the null check under the
        // lock.
        if (templateSubjectCache == null)
        {
            initTemplateSubjectCache();            
        }
        if (templateSubjectCache != null)
        {
            return templateSubjectCache.get(tplName);
        }
        return null;
    }
    
    public static void populateCustomTemplates (File[] files, String appName)
    {
        try
        {
            App.AppTemplate[] tplArray = AppResource.getAppTemplateURI(appName).GETS();
            Map<String, App.AppTemplate> tplList = new HashMap();
            if (tplArray != null)
            {
                for (App.AppTemplate tpl : tplArray)
                {
                    // Keys are lower-cased so that template files match stored templates
                    // regardless of case.
                    tplList.put(tpl.getTemplateName().toLowerCase(), tpl);
                }
            }
            for (File f : files)
            {
                String tplName = f.getName();
                if (tplName.endsWith(".tpl"))
                {
                    // Strips the extension, so "Welcome.tpl" becomes "Welcome"; that name is used
                    // both for lookup and for storage.
                    tplName = tplName.substring(0, tplName.lastIndexOf(".tpl"));
                    App.AppTemplate tpl = tplList.get(tplName.toLowerCase());
                    if (tpl == null)
                    {
                        String html = loadAsString(f.getPath());
                        App.AppTemplate.Builder templateBuilder = App.AppTemplate.newBuilder().setTemplate(html).setTemplateName(tplName);
                        String templateSubject = getTemplateSubject(tplName);
                        // A template becomes a MAIL template only when templates.yml has a
                        // non-empty subject for it.
                        if(isValid(templateSubject))
                        {
                            templateBuilder.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType())
                                            .setMailTemplateProps(App.AppTemplate.MailTemplateProps.newBuilder().setSubject(templateSubject));
                        }
                        LOGGER.log(Level.INFO, "Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
                        AppResource.getAppTemplateURI(appName).POST(templateBuilder.build());
                    }
                    else
                    {
						// An existing template is re-uploaded only when the file's lastModified
						// time is later than the stored modified time.
						if( f.lastModified() > tpl.getModifiedTime())
						{
                            String html = loadAsString(f.getPath());
                            App.AppTemplate.Builder template = App.AppTemplate.newBuilder().setTemplate(html).setTemplateName(tplName);
                            String templateSubject = getTemplateSubject(tplName);
                            App.AppTemplate.MailTemplateProps.Builder mailTemplateBuilder = App.AppTemplate.MailTemplateProps.newBuilder();
                            if(isValid(templateSubject))
                            {
                                mailTemplateBuilder.setSubject(templateSubject);
                                template.setTemplateType(AccountsInternalConst.Template.MAIL.getTemplateType());
                            }
                            LOGGER.log(Level.INFO, "Updating the template TemplateName : {0} FilePath : {1}", new Object[]{tplName, f.getPath()});
                            AppResource.getAppTemplateURI(appName, tplName).PUT(template.build());
                            // Mail props are always written on update. When there is no subject,
                            // an empty MailTemplateProps is sent.
                            AppResource.getMailTemplatePropsURI(appName, tplName).PUT(mailTemplateBuilder.build());
						}
                    }
                }
                else
                {
                    LOGGER.log(Level.WARNING, "Invalid file extension : {0}", tplName);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure stops processing of the remaining files; templates handled before the
            // failure stay written.
            LOGGER.log(Level.WARNING,"Error in updating template ::: ", e);
        }
    }
    
    public static void updateTemplates (String templateName)
    {
        try
        {
            File file = new File(screenDir+"/"+templateName+".tpl");
			// A null result means no stored template, so one is created from the file. Otherwise
			// the file is uploaded only if it is newer.
			AccountsProto.Account.AppAccount.Template tpl = Accounts.getTemplateURI("referenceaccount", "referencezaaid", templateName).GET();
            if (tpl == null)
            {
                String html = loadAsString(file.getPath());
                tpl = AccountsProto.Account.AppAccount.Template.newBuilder().setTemplateHtml(html).setTemplateName(templateName).build();
                LOGGER.log(Level.FINE,"Creating a new template TemplateName : {0} FilePath : {1}", new Object[]{templateName,file.getPath()});
				Accounts.getTemplateURI("referenceaccount", "referencezaaid").POST(tpl);
            }
			else
			{
				if( file.lastModified() > tpl.getModifiedTime())
				{
					LOGGER.log(Level.INFO,"Template updated...");
					String html = loadAsString(file.getPath());
					tpl = AccountsProto.Account.AppAccount.Template.newBuilder().setTemplateHtml(html).setTemplateName(templateName).build();
					LOGGER.log(Level.FINE,"Updating the template TemplateName : {0} FilePath : {1}", new Object[]{templateName, file.getPath()});
					Accounts.getTemplateURI("referenceaccount", "referencezaaid", tpl.getTemplateName()).PUT(tpl);
				}
			}
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Error in updating template ::: ", e);
        }
	} 
    
    private static void populateDCDatas()
    {
        try
        {
            File jsonFile = new File(Main.getConfPath()+"/Accounts/"+"dc_data.json");
            if(jsonFile.exists())
            {
                JSONObject job = new JSONObject(Util.loadAsString(Main.getConfPath()+"/Accounts/"+"dc_data.json"));
                // Entries are imported only when "Result" is exactly "success".
                if(job.has("Result") && "success".equals(job.getString("Result")))
                {
                    if(job.has("Secret_Key"))
                    {
                        try
                        {
                            JSONArray skjarr = job.getJSONArray("Secret_Key");
                            for(int j=0;j<skjarr.length();j++)
                            {
                                // Each entry is parsed and stored separately, so one bad entry is
                                // logged and the rest still load.
                                try
                                {
                                    AccountsProto.Account.SecretKey.Builder sk = AccountsProto.Account.SecretKey.newBuilder();
                                    JsonFormat.merge(skjarr.getString(j), sk);
                                    Accounts.getSecretKeyURI("system", sk.getKeyLabel()).POSTONPUT(sk.build());
                                }
                                catch(Exception e) 
                                { 
                                    LOGGER.log(Level.WARNING,null,e);
                                }
                            }
                        }   
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,null,e);
                        }
                    }
                    
                    // "Listner" is the literal key looked up in dc_data.json, so the file must use
                    // the same spelling.
                    if(job.has("Listner"))
                    {
                        try
                        {
                            JSONArray skjarr = job.getJSONArray("Listner");
                            for(int j=0;j<skjarr.length();j++)
                            {
                                try
                                {
                                    SystemResourceProto.Listener.Builder sk = SystemResourceProto.Listener.newBuilder();
                                    JsonFormat.merge(skjarr.getString(j), sk);
                                    SystemResource.getListenerURI(sk.getName()).POSTONPUT(sk.build());
                                }
                                catch(Exception e) 
                                { 
                                    LOGGER.log(Level.WARNING,null,e);
                                }
                            }
                        }   
                        catch(Exception e)
                        {
                            LOGGER.log(Level.WARNING,null,e);
                        }
                    }
                }
            }
            else
            {
                LOGGER.log(Level.INFO,"Null DC data");
            }
            ///////////zac cert genrate
            try{
                List<String> certKeys = com.adventnet.iam.internal.Util.generateCertificate();
                // The first element is stored as the secret key bytes. The second is Base64 text
                // that is decoded and written to the .der file.
                String pubkey = certKeys.get(0),prikey = certKeys.get(1);
                AccountsProto.Account.SecretKey s = AccountsProto.Account.SecretKey.newBuilder().setKeyLabel("ZAC_SECRET_KEY").setValidityPeriod(-1).setSecretKey(ByteString.copyFrom(pubkey.getBytes())).setKeyLength(256).setKeyAlgorithm("EXPORTED").build();
                RestProtoUtil.POST(Accounts.getSecretKeyURI("referenceaccount").addHeader("X-Migration-Mode", "true"),s);
                try
                {
                    String outPath = Main.getConfPath()+"/Accounts/zac_communicationkey.der";
                    // Files.write creates the file or truncates an existing one.
                    Files.write(Paths.get(outPath),  DatatypeConverter.parseBase64Binary(prikey) );
                } catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch(Exception e) 
            { 
                LOGGER.log(Level.WARNING,null,e);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,null,e);
        }
    }

	public static String loadAsString(String filePath) throws Exception
    {
        FileChannel fc = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            // The buffer is sized from the file length. The int cast limits this to files under 2
            // GB; a larger size wraps negative and allocate throws. The content is read with a
            // single read call.
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            fc.read(bb);
            return (new String(bb.array(), AccountsConstants.CharacterEncoding.UTF_8.getValue()));
        }
        finally
        {
            // Close failures are logged at FINE and swallowed, so they neither replace the
            // returned value nor hide an exception from the try block.
            try
            {
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }

            try
            {
                if(fc!=null)
                {
                    fc.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
    
    public static byte[] loadAsBytes(String filePath) throws Exception
    {
        FileChannel fc = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            fc = fis.getChannel();
            ByteBuffer bb = ByteBuffer.allocate((int) fc.size());
            fc.read(bb);
            return (bb.array());
        }
        finally
        {
            try
            {
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }

            try
            {
                if(fc!=null)
                {
                    fc.close();
                }
            }
            catch(Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
	
	public static String getAsSystemFilePath(boolean fromRoot,String ... strings)
    {
        if(strings==null)
        {
            return null;
        }
        String filePath = (fromRoot ? File.separator : "");
        for(String iter:strings)
        {
            filePath = filePath+iter+File.separator;
        }
        // This drops the trailing separator added by the loop. For example, fromRoot true with
        // ("a","b") builds "/a/b/" and returns "/a/b". With no strings, fromRoot true returns "",
        // while fromRoot false leaves an empty string and substring(0,-1) throws
        // StringIndexOutOfBoundsException.
        return filePath.substring(0, filePath.length()-1);
    }
    
    public static String renderTemplate(Configuration config, JSONObject json, String filePath, String templateName)
    {
        // Null or empty JSON, or an empty path, returns null without touching config. Template or
        // IO errors also return null.
        if(json==null || json.length()==0 || !isValid(filePath))
        {
            return null;
        }
        try
        {
            // This changes the template directory on the caller's Configuration, and the change
            // stays in effect after this method returns.
            config.setDirectoryForTemplateLoading(new File(filePath));
            StringWriter sw = new StringWriter();
            config.getTemplate(templateName).process(json, sw);
            return sw.toString();
        }
        catch(IOException | TemplateException e)
        {
            LOGGER.log(Level.WARNING,null,e);
        }
        return null;
    }

    /**
     * Converts an Integer (1 is true), a String ("1" or "true") or a Boolean to a boolean;
     * returns defaultValue for null.
     */
    public static boolean getBoolean(Object b, boolean defaultValue)
    {
        if (b == null) {
            return defaultValue;
        }
        if (b instanceof Integer) {
            int i = (Integer)b;
            return i == 1;
        } else if(b instanceof String && ( b.toString().equals("1") ||  b.toString().equalsIgnoreCase("true") )) {
            return true;
        } else if (b instanceof Boolean) {
            return (Boolean)b;
        } else {
            // Types other than Integer, String and Boolean are judged by their toString text.
            return Boolean.parseBoolean(b.toString());
        }
    }
    
    public static String getIAMServiceName()
    {
        return "AaaServer";
    }
    
    public static String getLocalizedValueForI18nKey(String string)
    {
        return string;
    }
    
    public static boolean isValid(String valid)
    {
        if((valid != null && !valid.isEmpty()))
        {
            return true;
        }
        return false;
    }

	public static boolean isValidString(String valid)
	{
		// Unlike isValid, this also rejects whitespace-only text and the literal "null".
		return (valid != null && !valid.trim().isEmpty() && !"null".equals(valid));
	}
    
    private static char[] hexChars = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    public static String bytesToHexaDecimal(byte[] message)
    {
        if(message == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<message.length;i++)
        {
            // Masking with 0xff makes the byte unsigned, so both nibble indexes stay in 0..15. For
            // example, byte -1 becomes 255 and gives "FF". Without the mask, -1 >> 4 is -1 and the
            // array lookup would throw.
            int curByte = message[i] & 0xff;
            buffer.append(hexChars[curByte >> 4]);
            buffer.append(hexChars[curByte&0x0F]);
        }
        return buffer.toString();
    }
    
    public static String bytesToString(byte[] bytes) {
        StringBuilder stringBuffer= new StringBuilder();
        for (byte c : bytes) {
            // Each byte is cast to a char directly, with no charset decoding. Bytes 0..127 map to
            // the same code points. Negative bytes sign-extend, so -1 becomes U+FFFF.
            stringBuffer.append((char) c);
        }
        return stringBuffer.toString();
    }
	
	public static Object[] getArray(String stringWithCommas)
	{
		if(stringWithCommas != null)
		{
			// split drops trailing empty fields, so "a,,b," gives ["a","","b"]. Null input gives
			// an empty array.
			return stringWithCommas.split(",");
		}
		return new Object[0];
	}
	public static String getAsString(InputStream is)
    {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(is, AccountsConstants.CharacterEncoding.UTF_8.getValue()));
            // Reading stops at end of stream or at the first empty line. Line separators are not
            // kept, so the lines are joined with nothing between them.
            for(String eachLine = reader.readLine();eachLine!=null && !"".equals(eachLine);eachLine = reader.readLine())	
            {
                sb.append(eachLine);
            }
            return sb.toString();
        }	
        catch(IOException ex)
        {
            LOGGER.log(Level.WARNING, null,ex);
        }
        finally
        {
            if (reader != null)
            {
                try 
                {
                    reader.close();
                } 
                catch (IOException ex) 
                {
                    LOGGER.log(Level.FINE, null,ex);
                }
            }
        }
        return null;
    }

	public static String getDomain(String completeURL)
    {
        return IAMUtil.getDomain(completeURL);
    }
	
	/**
	 * Mails an alarm to the configured alert picker, if one is set.
	 */
	public static void sendAlarm(String subject, String info)
	{
		String alertPicker = (String) AccountsConfiguration.ALERT_PICKER.getValue();
		// No mail is sent when the alert picker is unset or empty.
		if(alertPicker == null || "".equals(alertPicker))
		{
			return;
		}
		
		String url = IAMUtil.getDomain(com.adventnet.iam.internal.Util.getIAMURL());
		// Sent from the admin address to the alert picker. The subject ends with " ALARM @ " and
		// the IAM URL's domain.
		SendMail.sendMAIL((String) AccountsConfiguration.ADMIN_EMAIL_ID.getValue(), alertPicker, subject+" ALARM @ "+url, info);
	}
}
