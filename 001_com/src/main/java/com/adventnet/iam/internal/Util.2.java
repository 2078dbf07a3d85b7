package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Role;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.zoho.Main;
import com.csvreader.CsvReader;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.ProtoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.yaml.snakeyaml.Yaml;

public class Util {

    private static String defaultPartnerName = null;
    private static String defaultPartnerDomain = null;
    public static final Logger logger = Logger.getLogger(Util.class.getName());
    private static HashMap<String, String> timeZones_Countries = null;
    private static Map<String, Map> extraCountriesMap = new HashMap();
    private static ArrayList<TimeZoneDetails> groupedTimeZoneMeta = new ArrayList();
    private static ArrayList<TimeZoneDetails> timeZoneDetailsMeta = new ArrayList();

    public static ArrayList<TimeZoneDetails> getCompressedTimeZoneDetailsList(String lan) {
        // The grouped list is built on first use; an empty list at any later call triggers a
        // rebuild.
        if (groupedTimeZoneMeta.size() == 0) {
            constructCompressedTimeZoneList();
        }
        // Unsupported or blank languages fall back to the first supported language, so the lookup
        // below always uses a supported locale.
        lan = getSupportedLanguageCode(lan);
        ArrayList<TimeZoneDetails> retArray = new ArrayList();
        for(TimeZoneDetails timezoneDetails : groupedTimeZoneMeta){
            TimeZoneDetails local = new TimeZoneDetails(timezoneDetails.data);
            // The message key comes from the zone's display name. Each run of / \ # ? whitespace (
            // ) & becomes one '.', then the result is uppercased. For example, "America/New_York"
            // gives "IAM.TIMEZONE.DISPLAYNAME.AMERICA.NEW_YORK"; underscores are kept.
            String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+",".").toUpperCase());
            // A result that starts with "???" plus the key prefix means no translation was found,
            // so the untranslated display name is kept.
            if(!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
                local.setDisplayName(disp);
            }
            retArray.add(local);
        }
        return retArray;
    }

    public static ArrayList<TimeZoneDetails> getAllTimeZoneDetailsList(String lan) {
        if (timeZoneDetailsMeta.size() == 0) {
            constructAllTimeZoneList();
        }

        lan = getSupportedLanguageCode(lan);

        ArrayList<TimeZoneDetails> retArray = new ArrayList();
        for(TimeZoneDetails timezoneDetails : timeZoneDetailsMeta){
            // Each returned entry is built on its own copy of the cached data map, so per-call
            // language changes go into the copy and not into the shared cached list.
            Map<String, Object> localDataMap = new HashMap();
            localDataMap.putAll(timezoneDetails.data);
            TimeZoneDetails local = new TimeZoneDetails(localDataMap);
            // Same key derivation as the compressed list: "(GMT+05:30) X" gives the suffix
            // ".GMT+05:30.X".
            String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+",".").toUpperCase());
            if(!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
                local.setDisplayName(disp);
            }
            retArray.add(local);
        }
        return retArray;
    }

    public static ArrayList<CountryDetails> getCountryDetailsList(String lan) {
        ArrayList<CountryDetails> retArray = new ArrayList();
        try {
            Locale language = I18NUtil.getLocale(lan);
            String[] countries = Locale.getISOCountries();

            for (String country : countries) {
                Locale cnLocale = new Locale(lan, country);
                // Codes are stored lowercase in both ISO alpha-2 and alpha-3 form. The name comes
                // from IAM.COUNTRY.<CODE>, falling back to the JDK's country name in the requested
                // language.
                CountryDetails cd = new CountryDetails(cnLocale.getCountry().toLowerCase(), cnLocale.getISO3Country().toLowerCase(), I18NUtil.getMessageOrDefaultWithLocale(language, "IAM.COUNTRY." + cnLocale.getCountry().toUpperCase(),cnLocale.getDisplayCountry(language)),
                        SMSUtil.getISDCode(cnLocale.getCountry().toLowerCase()));
                retArray.add(cd);
            }

            // The extra countries are loaded once, with a second emptiness check inside the lock.
            // If the file fails to load, the map stays empty and the next call tries again.
            if (extraCountriesMap.isEmpty()) {
                synchronized(extraCountriesMap) {
                    if (extraCountriesMap.isEmpty()) {
                        try(InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/countries_extra.yml")) {
                            extraCountriesMap = (Map<String, Map>) new Yaml().load(file);
                        } catch(Exception e) {
                            logger.log(Level.WARNING, "@@@ Exception in Reading countries_extra.yml", e);
                        }
                    }
                }
            }

            for(String iter : extraCountriesMap.keySet()) {
                Map<String, String> map = (Map<String, String>) extraCountriesMap.get(iter);     
                // Each YAML key is a country code whose value map must hold an "iso3" entry. These
                // names use getMessage with no JDK fallback.
                CountryDetails cd = new CountryDetails(iter.toLowerCase(), map.get("iso3").toLowerCase(), I18NUtil.getMessage(language, "IAM.COUNTRY." + iter.toUpperCase()), SMSUtil.getISDCode(iter));
                retArray.add(cd);
            }
            // Any exception in building the list makes the method return null, not a partial list.
            Collections.sort(retArray);
            return retArray;
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    public static HashMap<String, LanguageDetails> getConfiguredLanguageMap() {
        // The setting is a comma list of entries shaped like lang[-Name][_variant[-Label]]. An
        // absent or blank setting yields an empty map.
        String countryCode = AccountsConfiguration.getConfiguration("support.languagewithvariant", "");
        if (IAMUtil.isValid(countryCode)) {
            HashMap<String, LanguageDetails> configuedLanguage = new HashMap();
            String[] codes = countryCode.split(",");
            for (String code : codes) {
                if (IAMUtil.isValid(code)) {
                    try {
                        String[] cs = code.split("_");
                        String[] variant = cs.length > 1 ? cs[1].split("-") : null;
                        String[] lString = cs[0].split("-");
                        // "zh-Chinese_tw-Taiwan" gives the key "zh-TW" and the name
                        // "Chinese(Taiwan)". "pt_br" gives "pt-BR" and the JDK's native name for
                        // pt plus "(br)". "fr" gives "fr" and French's native name.
                        String lCode = cs.length >= 2 ? lString[0] + "-" + variant[0].toUpperCase() : lString[0];
                        // The first entry for a key wins; later duplicates are ignored.
                        if (!configuedLanguage.containsKey(lCode)) {
                            if (lString.length > 1) {
                                configuedLanguage.put(lCode, new LanguageDetails(lCode, cs.length >= 2 ? lString[1] + "(" + (variant.length > 1 ? variant[1] : variant[0]) + ")" : lString[1]));
                            }
                            else {
                                Locale local = new Locale(cs[0]);
                                configuedLanguage.put(lCode, new LanguageDetails(lCode, cs.length >= 2 ? local.getDisplayLanguage(local) + "(" + (variant.length > 1 ? variant[1] : variant[0]) + ")" : local.getDisplayLanguage(local)));
                            }
                        }
                    } catch(Exception e) {
                        // A malformed entry is logged and skipped; the rest of the list is still
                        // processed.
                        logger.log(Level.WARNING, "Rejected languge code: " + code + " exception : ", e);
                    }
                }
            }
            return configuedLanguage;
        }
        return new HashMap();
    }

    public static ArrayList<LanguageDetails> getLanguageDetails() {
        Locale[] localLangs = Locale.getAvailableLocales();
        String[] isoLangs = Locale.getISOLanguages();
        HashMap<String, LanguageDetails> map = new HashMap();

        // ISO languages are added first, so for any tag they take precedence over entries from the
        // available locales.
        for (String lan : isoLangs) {
            Locale loc = new Locale(lan);
            String languageTag = loc.toLanguageTag();
            if (!map.containsKey(languageTag)) {
                String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName(loc));
                // The default language gets only its native name. Every other language also
                // carries its name as shown in the default language.
                map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage())? new LanguageDetails(languageTag, languageName): new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
            }
        }

        for (Locale loc : localLangs) {
            String languageTag = loc.toLanguageTag();
            // Available locales are limited to tags that pass isValidLanguageTag, such as "en" or
            // "en-US".
            if (isValidLanguageTag(languageTag) && !map.containsKey(languageTag)) {
                String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName(loc));
                map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage())? new LanguageDetails(languageTag, languageName): new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
            }
        }
        List<String> langExcludeMap = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
        if(!langExcludeMap.isEmpty()){
            // Exclusions match on language tag.
            map.keySet().removeAll(langExcludeMap);
        }
        // Configured variants are merged after the exclusions, so a tag that is both excluded and
        // configured still appears in the result.
        HashMap<String, LanguageDetails> langMap = getConfiguredLanguageMap();
        for (String key : langMap.keySet() ) {
            if(!map.containsKey(key)){
                map.put(key, langMap.get(key));
            }
        }

        ArrayList<LanguageDetails> langList = new ArrayList(map.values());
        Collections.sort(langList);
        return langList;
    }

    public static boolean isValidLanguageTag(String languageTag){
        if(IAMUtil.isValid(languageTag)) {
            // && binds tighter than ||. The check accepts any 5-character tag containing '-'
            // ("en-US") or any 2-character tag. It rejects "fil" and "zh-Hant-TW".
            if(languageTag.length() == 5 && languageTag.contains("-") || languageTag.length() == 2) {
                return true;
            }
        }
        return false;
    }

    public static String countryToTimeZone(String country_Code) {
        if(timeZones_Countries == null){
    	   initCountryToTimeZone();
    	}
        // The code is lowercased before lookup, so only lowercase keys in the properties file can
        // match.
        return timeZones_Countries.get(country_Code.toLowerCase());
    }
    
    /**
     * This is synchronized and rechecks for null. The map is filled in a local and published only
     * once complete, so readers never see a half-built map.
     */
    private static synchronized void initCountryToTimeZone() {
    	try {
            if(timeZones_Countries == null){
                String timezone = Main.loadAsString(Main.getIAMPath() + "/locale/countries_timezones.properties");
                String[] timezones = timezone.split("\n");
                HashMap<String,String> temp = new HashMap<String, String>();
                for(String tz : timezones){
                    // Lines must be key=value. "a=b=c" and "a=" do not split into exactly two
                    // parts and are skipped. Values are not trimmed.
                    String[] tt = tz.split("=");
                    if(tt.length == 2){
                        temp.put(tt[0], tt[1]);
                    }
                }
                timeZones_Countries = temp;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
    }
     
    public static String getCountryCodefromTimeZoneID(String timeZoneID){
        try{
            if(timeZones_Countries == null){
                initCountryToTimeZone();
            }
            if(timeZones_Countries != null){
                for (Map.Entry<String, String> tzID : timeZones_Countries.entrySet()) {
                    // Each value is a comma list of zone IDs, compared trimmed and
                    // case-insensitively. If a zone is listed under several countries, the one
                    // returned depends on HashMap iteration order.
                    String[] tzIDs =tzID.getValue().split(",");
                    for(String tzid:tzIDs){
                        if(timeZoneID.equalsIgnoreCase(tzid.trim())){
                            return tzID.getKey();
                        }
                    }
                }
            }
        }catch (Exception e) {
            logger.log(Level.WARNING, null, e);
        }
        return null;
    }

    /**
     * Returns -1 for blank or unparsable input, which cannot be told apart from a parsed "-1".
     */
    public static long getLong(String str)
    {
        try {
            return isValid(str) ? Long.parseLong(str): -1;
        } catch( NumberFormatException ex){
            return -1;
        }
    }

    public static long ZUID( HttpServletRequest request)
    {
        return Util.getLong( request.getParameter( "IAM_ZUID" ));
    }

    public static List getStringAsList( String roleStr, String delim)
    {
        if( roleStr == null)
        {
            return null;
        }
        delim = delim == null? "": delim;
        // The delimiter is a regular expression, so "." or "|" must be escaped. For example,
        // "a.b".split(".") gives no elements. A null delimiter becomes "", which splits the string
        // into single characters.
        String[] rs = roleStr.split( delim );

        // The list is copied out of Arrays.asList so callers can add and remove elements.
        List li = new ArrayList( Arrays.asList( rs ));
        return li;
    }

    /**
     * Returns the part before the first '@', or the whole string when there is no '@'.
     */
    public static String hostName( String emailId)
    {
        if( !isValid( emailId))
        {
            return null;
        }
        int index = emailId.indexOf('@');
        if( index == -1)
        {
            return emailId;
        }
        return emailId.substring( 0, index);
    }

    public static String getEmailDoamin( String emailId)
    {
        if( !IAMUtil.isValidEmailId( emailId))
        {
            return null;
        }
        int idx = emailId.indexOf('@');
        // Returns everything after the first '@', or the whole string if there is none.
        idx = idx !=-1? idx+1: 0;
        return emailId.substring( idx);
    }

    /**
     * Strips the four dashes from a random UUID, leaving 32 hex characters.
     */
    public static String generateDashFreeUUID()
    {
        String uuid = UUID.randomUUID().toString();
        int dashIndex = uuid.indexOf('-');
        int prevDashIndex = 0;
        StringBuilder sb = new StringBuilder();
        while( dashIndex > -1)
        {
            sb.append( uuid.substring(prevDashIndex, dashIndex));
            prevDashIndex = dashIndex+1;
            dashIndex = uuid.indexOf('-', prevDashIndex);
        }
        // the segment after the last dash
        sb.append( uuid.substring(prevDashIndex));
        return sb.toString();
    }

    /**
     * Roles are loaded on first access. If loading fails, the exception is logged and whatever the
     * cache then holds is returned, possibly null.
     */
    public static Map<String, Role> getRoleCache() {
        Map<String, Role> roleCache = ProtoUtil.getRoleCache();
        if (roleCache == null) {
            try {
                ProtoUtil.initRoles();
            } catch (IAMException ex) {
                logger.log(Level.WARNING, null, ex);
            }
            roleCache = ProtoUtil.getRoleCache();
        }
        return roleCache;
    }

    public static String getSupportedLanguageCode(String language) {
        if(language == null || language.trim().isEmpty() || !isLanguageSupported(language)){
            List<String> list = I18NUtil.getAllSupportedLanguages();
            // Falls back to "en" only when the supported-language list is null or empty.
            language = list!= null&&list.size()>0?list.get(0):"en";
        }
        return language;
    }

    public static String getCharacterSet(String language) {
        language = getSupportedLanguageCode(language);
        // Only "ja", after normalization, uses ISO-2022-JP; every other language gets UTF-8.
        if(language.equals("ja")){
            return "ISO-2022-JP";
        }
        return "UTF-8";
    }

    public static Locale getLocale(HttpServletRequest request)
    {
        return getLocale(request, false);
    }
    /**
     * Precedence is the service_language parameter ("lang" or "lang_COUNTRY", where the literal
     * "null" counts as absent), then the current user, then the request's locale. When isJDK is
     * true, the language is not narrowed to a supported one.
     */
    public static Locale getLocale(HttpServletRequest request, boolean isJDK)
    {
        String service_language = request.getParameter("service_language");
        String language = "";
        String country = "";
        if(service_language == null ||service_language.equals("null"))
        {
            User user = IAMUtil.getCurrentUser();
            language = user!= null?user.getLanguage():null;
            country = user!=null?user.getCountry():null;
        }
        else
        {
            String[] service_lang = service_language.split("_");
            language = service_lang[0];
            if(service_lang.length>1)
            {
                country=service_lang[1];
            }
        }
        Locale myLocale=null;
        // A blank language from any source falls through to the request locale, and that locale's
        // country replaces any country found earlier.
        if(language==null || language.trim().isEmpty())
        {
            myLocale = request.getLocale();
            language = myLocale.getLanguage();
            country = myLocale.getCountry();
            language = isJDK?language:getSupportedLanguageCode(language);
            myLocale = new Locale(language, country);
        }
        else
        {     
            language = isJDK?language:getSupportedLanguageCode(language);
            myLocale = new Locale(language, country);
        }
        return myLocale;
    }

    // @deprecated use I18NUtil.getMessage(locale, key, args)
    @Deprecated
    public static String getI18NMsg(HttpServletRequest request, String key, Object... params) {
        return I18NUtil.getMessage(key, params);
    }
    
    // @deprecated use I18NUtil.getMessage(locale, key, args)
    @Deprecated
    public static String getI18NMsg(String language, String key, Object... params)
    {
        return I18NUtil.getMessage(I18NUtil.getLocale(language), key, params);
    }

    public static String getDefaultPartnerName() {
        if(defaultPartnerName == null){
            // Order is the app resource property, then the configuration value, then the built-in
            // default. The first result is cached for the life of the class.
            String name = AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultname");
            defaultPartnerName = name != null? name : AccountsConfiguration.getConfiguration("partneraccount.defaultname", "Examplecorp");
        }
        return defaultPartnerName;
    }
    public static String getDefaultPartnerDomain() {
        if(defaultPartnerDomain == null){
            // The value is cached after first use, so configuration changes made later are not
            // picked up.
            String domain = AccountsConfiguration.getConfiguration("partneraccount.defaultdomain", "examplecorp.example");
            defaultPartnerDomain = domain;
        }
        return defaultPartnerDomain;
    }

    public static String getStringFromUploadedFile(HttpServletRequest request) {
        String fileStr = null;
        try {
            // The request attribute holds the list of uploaded items. Only the first item is read,
            // and null is returned if there is none or reading fails.
            ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
            if(filesList != null && filesList.size() > 0) {
                File f= filesList.get(0).getUploadedFile();
                fileStr = SecurityUtil.getFileAsString(f);
            }
        } catch (Exception fue) {
            logger.log(Level.WARNING, null, fue);
        }
        return fileStr;
    }

    /**
     * Returns a stream on the first uploaded file that exists on disk. The caller owns the stream
     * and must close it.
     */
    public static InputStream getUploadedFile(HttpServletRequest request) {
        InputStream is = null;
        try {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> fileitemlist = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
                if (fileitemlist != null) {
                    for (UploadedFileItem uploadedFileItem : fileitemlist) {
                        File f = uploadedFileItem.getUploadedFile();
                        if(f != null && f.exists()){
                            is = new FileInputStream(f);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null,e);
        }
        return is;
    }

    public static InputStream getUploadedFile(HttpServletRequest request, String fileName) {
        InputStream is = null;
        try {
            if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> fileitemlist = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
                if (fileitemlist != null) {
                    for (UploadedFileItem uploadedFileItem : fileitemlist) {
                        // Items are matched by form field name, not by file name.
                        if(uploadedFileItem.getFieldName().equals(fileName)){
                            File f = uploadedFileItem.getUploadedFile();
                            if(f != null && f.exists()){
                                is = new FileInputStream(f);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, null,e);
        }
        return is;
    }

    /**
     * Only the first uploaded file that exists is used. A ".xml" file is parsed as SAML metadata.
     * Any other file's whole text is returned unchanged as the key.
     */
    public static String getSAMLPublicKeyFromUploadedFile(HttpServletRequest request) {
        String publickey = null;
        InputStream is= null;
        BufferedReader reader = null;
        try {
            if(request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
                ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
                if(filesList != null){
                    for (UploadedFileItem uploadedFileItem : filesList) {
                        File f= uploadedFileItem.getUploadedFile();
                        if(f !=null && f.exists()){
                            String fileName = f.getName();
                            if((fileName != null) && (fileName.endsWith(".xml"))) {
                                Properties dbfFeatures = new Properties();
                                dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
                                dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
                                // Namespace awareness is required for getElementsByTagNameNS to
                                // find ds:X509Certificate. The two entity features turn off
                                // external entity loading.
                                dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
                                DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder(false, false, dbfFeatures);
                                is = new FileInputStream(f);
                                Document document = docBuilder.parse(is);
                                NodeList nl = (document != null)?document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#","X509Certificate") : null;
                                if(nl != null && !"".equals(nl)) {
                                    // Only the first certificate element is used. Its text is
                                    // wrapped in PEM BEGIN/END lines; with no certificate, the
                                    // result stays null.
                                    Node node = nl.item(0);
                                    if(node!= null && node.getTextContent()!=null && !node.getTextContent().isEmpty()){
                                        publickey = "-----BEGIN CERTIFICATE-----\n" + node.getTextContent() + "\n-----END CERTIFICATE-----";
                                    }
                                }
                                break;
                            }
                            else{
                                StringBuffer fileData = new StringBuffer(1000);
                                char[] buf = new char[1024];
                                int numRead = 0;
                                // FileReader decodes with the platform default charset.
                                reader = new BufferedReader(new FileReader(f));
                                while((numRead=reader.read(buf)) != -1){
                                    String readData = String.valueOf(buf, 0, numRead);
                                    fileData.append(readData);
                                    buf = new char[1024];
                                }
                                publickey = fileData.toString();
                            }
                            break;
                        }
                    }
                }
            }
        } catch(Exception e) {
            logger.log(Level.WARNING,"Exception while parsing the SAML public key file",e);
        }
        finally {
            try {
                if(is != null){
                    is.close();
                }
            } catch (Exception e) {
                logger.log(Level.WARNING,"@@@Util:Exception occured while closing file",e);
            }
            try {
                if(reader != null){
                    reader.close();
                }
            } catch(Exception e) {
                logger.log(Level.WARNING,"@@@Util:Exception occured while closing file",e);
            }
        }

        return publickey;
    }

    /**
     * Escapes the five characters that have markup meaning, so a header shows as text inside both
     * the option's value attribute and its body. Null becomes "".
     */
    private static String encodeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The first CSV row is taken as the header row and turned into one option tag per header. A
     * missing header row returns a message string instead. Any exception returns "".
     */
    public static String getCSVHeaders(String fileStr) {
        String result = "";
        try {
            StringReader fistm = new StringReader(fileStr);
            CsvReader csvreader = new CsvReader(new BufferedReader(fistm));
            if (!csvreader.readHeaders()) {
                result = "Invalid file (Header Not Found)";
            } else {
                String[] headers = csvreader.getHeaders();
                for (String header : headers) {
                    String encoded = encodeHtml(header);
                    result += "<option value=\"" + encoded + "\">" + encoded + "</option>";
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
        }
        return result;
    }

    public static String getCSVHeaders(HttpServletRequest request) {
        String result = "";
        try {
            // With no uploaded file, fileStr is null and StringReader throws. The exception is
            // caught and "" is returned.
            String fileStr = Util.getStringFromUploadedFile(request);
            StringReader fistm = new StringReader(fileStr);
            CsvReader csvreader = new CsvReader(new BufferedReader(fistm));
            if (!csvreader.readHeaders()) {
                result = "Invalid file (Header Not Found)";
            } else {
                String[] headers = csvreader.getHeaders();
                for (String header : headers) {
                    String encoded = encodeHtml(header);
                    result += "<option value=\"" + encoded + "\">" + encoded + "</option>";
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, null, ex);
        }
        return result;
    }

}
