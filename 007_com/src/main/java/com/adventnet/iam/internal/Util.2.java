package com.adventnet.iam.internal;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Role;
import com.adventnet.iam.User;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.iam2.rest.ProtoUtil;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.yaml.snakeyaml.Yaml;

public class Util {

private static  String defaultPartnerName=null;
  private static String defaultPartnerDomain=null;
  private static String defaultOneauthName = null;
  public static final Logger logger = Logger.getLogger (Util.class.getName ());
  private static HashMap <String, String> timeZones_Countries = null;
  private static Map<String, Map> extraCountriesMap = new HashMap<String, Map>();
  private static ArrayList<TimeZoneDetails> groupedTimeZoneMeta = new ArrayList<TimeZoneDetails>();
  private static ArrayList<TimeZoneDetails> timeZoneDetailsMeta = new ArrayList<TimeZoneDetails>();
  private static HashMap <String,String> oldToNewTimeZoneMap = new HashMap<String,String>();
  private static void constructCompressedTimeZoneList()
  {
    
    synchronized(groupedTimeZoneMeta){
      // This is checked again under the lock because callers test the size without it. Once the
      // list is filled it is never rebuilt.
      if ( groupedTimeZoneMeta.size() == 0 )
      {
        Map<String, Map> groups;
        ArrayList<String> array;
        try(InputStream fis = new FileInputStream(Main.getIAMPath()+"/locale/timezone_list.yml")) {
           Yaml reader = new Yaml();
           Map<String, Map> foo = (Map<String, Map>) reader.load(fis);
           groups = foo.get("groups");
           array = (ArrayList<String>) foo.get("excluded_list");
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "@@@ Exception while Reading compressed list yml", e);
          new HashMap<String, List<String>>();
          groups = new HashMap<String, Map>();
          array = new ArrayList<String>();
        }
        // Every zone in a group, and the group id itself, is added to the exclusion list so it
        // does not also appear again as a separate entry below.
        for ( String iter : groups.keySet() )
        {
          List<String> subList = (List<String>) groups.get(iter).get("group");
          TimeZoneDetails temp = TimeZoneDetails.getTimeZoneDetailsFromId(iter, subList);
          groupedTimeZoneMeta.add(temp);
          array.addAll(subList);
          array.add(iter);
        }
       // Every JDK zone id that is not excluded and not grouped becomes its own entry. If the YAML
       // read failed, groups and exclusions are empty and every JDK id is listed.
       ArrayList<String> bar = new ArrayList<String>(Arrays.asList(TimeZone.getAvailableIDs()));
       bar.removeAll(array);
       for (String iter : bar)
         groupedTimeZoneMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
       Collections.sort(groupedTimeZoneMeta);
      }
    }
  }
  
  private static void constructAllTimeZoneList()
  {
    
    synchronized(timeZoneDetailsMeta){
      // This is checked again under the lock because callers test the size without it. If the read
      // fails, every JDK zone id is used.
      if ( timeZoneDetailsMeta.size() == 0 )
      {
        
        ArrayList<String> array;
        try (InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/timezone_list.yml")){
           Yaml reader = new Yaml();
           Map<String, Map> yamlMap = (Map<String, Map>) reader.load(file);
           array = (ArrayList<String>) yamlMap.get("excluded_list");
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING, "@@@ Exception i n Rea ding timezone_list.yml", e);
          array = new ArrayList<String>();
        }
        ArrayList<String> bar = new ArrayList(Arrays.asList(TimeZone.getAvailableIDs()));
        bar.removeAll(array);
       for (String iter : bar)
         timeZoneDetailsMeta.add(TimeZoneDetails.getTimeZoneDetailsFromId(iter));
       Collections.sort(timeZoneDetailsMeta);
      }
    }
  }
  
  public static ArrayList<TimeZoneDetails> getCompressedTimeZoneDetailsList(String lan)
  {
    if ( groupedTimeZoneMeta.size() == 0 )
      constructCompressedTimeZoneList();
    ArrayList<TimeZoneDetails> retArray;
    lan = getSupportedLanguageCode(lan); 
    retArray = new ArrayList<TimeZoneDetails>();
    for ( TimeZoneDetails timezoneDetails : groupedTimeZoneMeta )
    {
      // Each call builds new TimeZoneDetails from the cached entry, so the localized name is set
      // on the new object rather than the cached one.
      TimeZoneDetails local = new TimeZoneDetails (timezoneDetails.data);
      // The lookup key is the display name with each run of slashes, backslashes, '#', '?',
      // whitespace, parentheses or '&' turned into one dot, then upper-cased. For example,
      // "America/New York (EST)" gives "IAM.TIMEZONE.DISPLAYNAME.AMERICA.NEW.YORK.EST.".
      String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
      // A result that starts with "???" plus the key prefix counts as no translation, and the
      // stored display name is kept.
      if (!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        local.setDisplayName(disp);
      }
      retArray.add(local);
    }

   return retArray;
  }
  
  public static ArrayList<TimeZoneDetails> getAllTimeZoneDetailsList(String lan)
  {
    if ( timeZoneDetailsMeta.size() == 0 )
      constructAllTimeZoneList();
    ArrayList<TimeZoneDetails> retArray;
    lan = getSupportedLanguageCode(lan); 
    retArray = new ArrayList<TimeZoneDetails>();
    for ( TimeZoneDetails timezoneDetails : timeZoneDetailsMeta )
    {
      // The data map is copied into a fresh HashMap before it is wrapped.
      Map<String, Object> localDataMap = new HashMap<>();
      localDataMap.putAll(timezoneDetails.data);
      TimeZoneDetails local = new TimeZoneDetails (localDataMap);
      String disp = I18NUtil.getMessage(I18NUtil.getLocale(lan), "IAM.TIMEZONE.DISPLAYNAME." + timezoneDetails.getDisplayName().replaceAll("[/\\\\#\\?\\s\\(\\)&]+", ".").toUpperCase());
      if (!disp.startsWith("???IAM.TIMEZONE.DISPLAYNAME.")) {
        local.setDisplayName(disp);
      }
      retArray.add(local);
    }

   return retArray;
  }
  
  public static ArrayList<CountryDetails> getCountryDetailsList(String lan)
  {
   try
    {
     HashMap<String, List<String>> cS = getCountryVsStateList();
      ArrayList<CountryDetails> retArray = new ArrayList<CountryDetails>();
      Locale language = I18NUtil.getLocale(lan);
      String[] countries = Locale.getISOCountries();
      Set<String> excludedCountries = (Set<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.countries", new HashSet<String>());
      for (String country : countries)
      {
        Locale cnLocale = new Locale(lan, country);
        String cc = cnLocale.getCountry().toLowerCase();
        // Exclusions are matched against the lower-case two-letter country code.
        if(!excludedCountries.contains(cc)) {
          CountryDetails cd = new CountryDetails(cc,
              cnLocale.getISO3Country().toLowerCase(),
              I18NUtil.getMessageOrDefaultWithLocale(language, "IAM.COUNTRY." + cnLocale.getCountry().toUpperCase(), cnLocale.getDisplayCountry(language)),
              SMSUtil.getISDCode(cc), cS.get(cc)
              );
  
          retArray.add(cd);
        }
     }
      // The extra countries are loaded once. If the read fails, the map stays empty and the file
      // is tried again on the next call.
      if(extraCountriesMap.isEmpty()) {
        synchronized(extraCountriesMap){
          if(extraCountriesMap.isEmpty()) {
            try (InputStream file = new FileInputStream(Main.getIAMPath()+"/locale/countries_extra.yml")){
              Yaml reader = new Yaml();
              extraCountriesMap = (Map<String, Map>) reader.load(file);
            }
            catch (Exception e)
            {
              logger.log(Level.WARNING, "@@@ Exception in Reading countries_extra.yml", e);
            }
          }
        }
      }
      // Each extra entry must have an "iso3" value. Its name comes only from the message bundle,
      // with no JDK fallback.
      for(String iter : extraCountriesMap.keySet()) {
        Map<String, String> map = (Map<String, String>) extraCountriesMap.get(iter);
        CountryDetails cd = new CountryDetails(iter.toLowerCase(),
            map.get("iso3").toLowerCase(),
            I18NUtil.getMessage (language, "IAM.COUNTRY." + iter.toUpperCase()),
            SMSUtil.getISDCode(iter), cS.get(iter.toLowerCase()));
            retArray.add(cd);
        
      }
      Collections.sort(retArray);
      return retArray;
    }
    catch (Exception e)
    {
      logger.log(Level.WARNING, null, e);
    }
    // Any failure while building the list makes the method return null, not a partial list.
    return null;
  }
  
  public static HashMap<String, LanguageDetails> getConfiguredLanguageMap()
  {
    String countryCode = AccountsConfiguration.getConfiguration("support.languagewithvariant", "");
    if(IAMUtil.isValid(countryCode))
    {
      HashMap<String, LanguageDetails> configuedLanguage = new HashMap<String,LanguageDetails>();
      String[] codes = countryCode.split(",");
      for(String code : codes)
      {
        if(IAMUtil.isValid(code))
        {
          try
          {
            String cs[] = code.split("_");
            String[] variant = null;
            variant = (cs.length > 1) ? cs[1].split("-") : null; 
            String[] lString = cs[0].split("-");
            // A code has the form lang[-Name][_VARIANT[-VariantName]]. For example,
            // "fr-French_CA-Canada" gives key "fr-CA" with name "French(Canada)", and "de_AT"
            // gives key "de-AT" with the JDK name of "de" plus "(AT)".
            String lCode = (cs.length >= 2) ? lString[0] + "-" + variant[0].toUpperCase() : lString[0];
            // The first entry for a key wins, and later duplicates in the configured list are
            // ignored.
            if(!configuedLanguage.containsKey(lCode))
            {
              if(lString.length > 1)
              {
                configuedLanguage.put(lCode, new LanguageDetails(lCode,(cs.length >= 2) ? lString[1]+"("+((variant.length > 1) ? variant[1] : variant[0])+")" : lString[1]));
              }
              else
              {
                Locale local = new Locale(cs[0]);
                configuedLanguage.put(lCode, new LanguageDetails(lCode,( cs.length >= 2 ) ? local.getDisplayLanguage(local)+"("+((variant.length > 1) ? variant[1] : variant[0])+")" : local.getDisplayLanguage(local)));
              }
            }
          }
          catch(Exception e)
          {
            // A malformed entry is logged and skipped, and the other codes are still processed.
            logger.log(Level.WARNING, "Rejected languge code: "+code+" exception : ", e);
          }
        }
      }
      return configuedLanguage;
    }
    return new HashMap<String, LanguageDetails>();
  }
  
  public static ArrayList<LanguageDetails> getLanguageDetails()
  {
    Locale[] localLangs = null;
    String[] isoLangs = null;
    List<String> allowedLangList = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.allowed.languages", new ArrayList<String>());
    // When allowed languages are configured, only those codes are used and the JDK locale list is
    // skipped.
    if (!allowedLangList.isEmpty()) {
      isoLangs = allowedLangList.toArray(new String[0]);
      localLangs = new Locale[0];
    }else {
      localLangs = Locale.getAvailableLocales();
      isoLangs = Locale.getISOLanguages();
    } 
    HashMap<String, LanguageDetails> map = new HashMap<String, LanguageDetails>();
    for(String lan : isoLangs)
    {
      Locale loc = new Locale(lan);
      String languageTag = loc.toLanguageTag();
      if(!map.containsKey(languageTag))
      {
        String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase() , loc.getDisplayName(loc));
        // A third name in the default language is added only when the language is not the default
        // one.
        map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage()) ? new LanguageDetails(languageTag, languageName) : new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(), loc.getDisplayName())));
      }
    }
    for(Locale loc : localLangs)
    {
      String languageTag = loc.toLanguageTag();
      if(isValidLanguageTag(languageTag))//accepts a plain language tag or one with a country, e.g. "en-IN"
      {
        if(!map.containsKey(languageTag))
        {
          String languageName = I18NUtil.getMessageOrDefaultWithLocale(loc, "IAM.LANGUAGECODE." + loc.toString().toUpperCase() , loc.getDisplayName(loc));
          map.put(languageTag, loc.getLanguage().equalsIgnoreCase(I18NUtil.getDefaultLanguage()) ? new LanguageDetails(languageTag, languageName) : new LanguageDetails(languageTag, languageName, I18NUtil.getMessageOrDefaultWithLocale(new Locale(I18NUtil.getDefaultLanguage()), "IAM.LANGUAGECODE." + loc.toString().toUpperCase(),loc.getDisplayName())));
        }
      }
    }
    // Exclusions are matched against language tags such as "en" or "en-IN".
    List<String> langExcludeMap = (List<String>) AccountsConfiguration.getConfigurationTyped("iam.excluded.langauges", new ArrayList<String>());
    if(!langExcludeMap.isEmpty()) {
      map.keySet().removeAll(langExcludeMap);
    }
    HashMap<String, LanguageDetails> langMap = getConfiguredLanguageMap();
    // Configured variants are only added when missing, so they never replace a name already built
    // above.
    for(String key:langMap.keySet())
    {
      if(!map.containsKey(key))
      {
        map.put(key,langMap.get(key));
      }
    }
    ArrayList<LanguageDetails> langList = new ArrayList<LanguageDetails>(map.values());
    Collections.sort(langList);
    return langList;
  }
  
  public static boolean isValidLanguageTag(String languageTag)
  {
    // Only a two-letter code or a five-character code with a dash passes, so three-letter
    // languages and longer tags are rejected.
    if(IAMUtil.isValid(languageTag) && (((languageTag.length() == 5) && languageTag.contains("-")) || languageTag.length() == 2))
    {
      return true;
    }
    return false;
  }
  public static String updateToLatestTimeZone( String oldTimeZone ) {
        if (IAMUtil.isValid(oldTimeZone)) {
        try {
          HashMap<String, String> latestTimeZoneMap = getOldToNewTimeZoneMap();
          // An id with no mapping is returned unchanged. Null is returned for invalid input or
          // when the lookup throws.
          return (latestTimeZoneMap.containsKey(oldTimeZone.toLowerCase())) ? latestTimeZoneMap.get( oldTimeZone.toLowerCase() ) : oldTimeZone;
        }
        catch (Exception e) {
          logger.log(Level.WARNING, "Exception while getting latest timezone ", e);
        }
        return null;
        }
        else {
            return null;
        }
    }
    private static HashMap<String, String> getOldToNewTimeZoneMap() {
        if(oldToNewTimeZoneMap.isEmpty()) {
          synchronized(oldToNewTimeZoneMap){
            // This is checked again under the lock. The keys in "latest_timezones" must be
            // lower-case, because lookups lower-case the old id.
            if(oldToNewTimeZoneMap.isEmpty()) {
              try (InputStream fis = new FileInputStream( Main.getIAMPath()+"/locale/timezone_list.yml" )) {
                oldToNewTimeZoneMap = (HashMap<String, String>) ((HashMap) new Yaml().load(fis)).get( "latest_timezones" );
               
              }
              catch (Exception e) {
                logger.log(Level.SEVERE,"Exception while loading latest timezones ", e);
                oldToNewTimeZoneMap = new HashMap<String, String>();
              }
            }
          }
        }
        return oldToNewTimeZoneMap;
    }

    
    public static String countryToTimeZone (String country_Code)
    {
      if (timeZones_Countries == null)
        initCountryToTimeZone();        
        // The country code is lower-cased before the lookup, so the file keys must be lower-case.
        // The whole comma-separated zone value is returned.
        return timeZones_Countries.get(country_Code.toLowerCase() );
    }
    
    private static synchronized void initCountryToTimeZone (){
      try {
      if(timeZones_Countries == null) {
                String timezone = Main.loadAsString(Main.getIAMPath()+"/locale/countries_timezones.properties");
                // Each line is country=zone list. Lines that do not split into exactly two parts
                // on '=' are skipped.
                String[] timezones = timezone.split("\n");
                HashMap<String,String> temp = new HashMap<String, String>();
                for ( String tz : timezones ) {
                    String tt[] = tz.split("=");
                    if(tt.length ==2)
                        temp.put(tt[0], tt[1]);
                }
                timeZones_Countries = temp;
      }
      }catch(Exception e){
          logger.log(Level.WARNING,null,e);
      }
    } 

    public static String getCountryCodefromTimeZoneID(String timeZoneID){
      try{
       if(timeZones_Countries == null) {
         initCountryToTimeZone();
       }
        if (timeZones_Countries != null){
          // The match is case-insensitive against each trimmed id in a country's comma-separated
          // value. The first match in map iteration order is returned.
          for (Map.Entry<String, String> tzID : timeZones_Countries.entrySet()) {
          final String[] tzIDs = tzID.getValue().split(",");
          for (String tzid : tzIDs) {
            if (timeZoneID.equalsIgnoreCase(tzid.trim())) {
              return tzID.getKey();
            }
          }
        }
      }
      return null;
      }catch(Exception e){
          logger.log(Level.WARNING,null,e);
      }
      return null;
    }
    
    public static long getLong(String value) {
        try {
            // Both invalid and unparseable input give -1, so a caller cannot tell them apart from
            // a real value of -1.
            return isValid(value)? Long.parseLong(value) : -1;
        }
        catch(NumberFormatException ex) {
            return -1;
        }
    }
    
    public static long ZUID( HttpServletRequest request ) {
        return getLong(request.getParameter("IAM_ZUID"));
    }
    
    /**
     * 
     * @param roleStr
     * @param delim set null for an empty delimiter
     * @return 
     */
    public static List getStringAsList( String roleStr, String delim ) {
        if( roleStr == null ) {
            return null;
        }
        else {
            // The delimiter is a regular expression. An empty delimiter splits into single
            // characters, so "ab" gives ["a", "b"].
            delim = delim == null ? "" : delim;
            String[] rs = roleStr.split( delim );
            // A mutable ArrayList is returned so callers can add or remove items.
            return new ArrayList( Arrays.asList( rs ) );
        }
    }
    
     public static String hostName( String emailId ) {
        if(  ! isValid( emailId ) ) {
            return null;
        }
        
        int index = emailId.indexOf( '@' );
        
        return index == -1 ? emailId : emailId.substring( 0, index );
    }
    public static String getEmailDoamin(String emailId) {
        if(!IAMUtil.isValidEmailId(emailId)) {
            return null;
        }
      int idx = emailId.indexOf('@');
      idx = idx != -1 ? idx + 1 : 0;
      // This returns everything after the first '@'.
      return emailId.substring (idx);
    }
    
    public static String getZodoorMailBoxAddress(String emailId){
      // Only the part before the first '@' is kept when the domain is rewritten.
      String userName = emailId.split("@")[0];
      if(isLocal() || !isProduction()){
        emailId = userName+"@test.example";
      }
      else if (emailId.contains("zodoor")) {
        emailId=userName+"@corp.example";
      }
      return emailId;
    }
  /*
   * Generates the UUID without the hyphens
   * For example "b8b1d47d-1c20-4e56-9863-d008c714564f" will be converted to "b8b1d47d1c204e569863d008c714564f"
   */
    public static String generateDashFreeUUID() {
        String uuid = UUID.randomUUID().toString();
        int dashIndex = uuid.indexOf('-');
        int prevDashIndex = 0;
        StringBuilder sb = new StringBuilder();
        // The text between dashes is appended, so the 36-character UUID becomes 32 hex characters.
        for(; dashIndex > -1; prevDashIndex = dashIndex+1, dashIndex = uuid.indexOf('-', prevDashIndex)) {
            sb.append( uuid.substring(prevDashIndex, dashIndex) );
        }
        sb.append( uuid.substring(prevDashIndex) );
        return sb.toString();
    }
    
    public static Map<String, Role> getRoleCache() {
        Map<String, Role> roleCache = ProtoUtil.getRoleCache();
        if(roleCache == null) {
            try {
                com.zoho.iam2.rest.ProtoUtil.initRoles();
            }
            catch(IAMException ex) {
                logger.log(Level.WARNING, null, ex);
            }
            // If initRoles throws, the error is only logged, and this can still return null.
            roleCache = ProtoUtil.getRoleCache();
        }
        
        return roleCache;
    }
    
    public static String getSupportedLanguageCode(String language){
        if(language == null || language.trim().isEmpty() || !isLanguageSupported(language)){
            List<String> list = I18NUtil.getAllSupportedLanguages();
            // Missing or unsupported codes fall back to the first supported language, or to "en"
            // if the list is empty.
            language = list != null && list.size() > 0 ? list.get(0) : "en";
        }
        return language;
    }
    
    public static String getCharacterSet(String language){
        language=getSupportedLanguageCode(language);
        // Only Japanese, after normalization, gets ISO-2022-JP. Every other language gets UTF-8.
        if(language.equals("ja")){
            return "ISO-2022-JP";
        }
        return "UTF-8";
    }
    public static Locale getLocale(HttpServletRequest request){
        return getLocale(request,false);
    }
    
    public static Locale getLocale(HttpServletRequest request, boolean isJDK)
    {
        String service_language=request.getParameter("service_language");
        String language="";
        String country="";
        // A literal "null" parameter is treated as absent, and the user's stored language and
        // country are used instead.
        if(service_language==null || (service_language!=null&&service_language.equals("null")))
        {
            User user = IAMUtil.getCurrentUser();
            language=(user!=null) ? user.getLanguage() : null ;
            country=(user!=null) ? user.getCountry() : null ;
        }
        else
        {
            // A value like "fr_CA" gives language "fr" and country "CA".
            String[] service_lang=service_language.split("_");
            language=service_lang[0];
            country= "";
            if(service_lang.length>1)
            {
                country=service_lang[1];
            }
        }
        Locale myLocale=null;
        if(language!=null && !language.trim().isEmpty())
        {
            // When isJDK is true, the raw language is kept instead of being normalized to a
            // supported code.
            language = isJDK ? language : getSupportedLanguageCode(language);
            myLocale =new Locale(language,country);
        }
        else
        {
            // With no language from the parameter or the user, the request's Accept-Language
            // locale is used.
            myLocale = request.getLocale();
            language = myLocale.getLanguage();
            country = myLocale.getCountry();
            language = isJDK ? language : getSupportedLanguageCode(language);
            myLocale = new Locale(language,country);
        }
        return myLocale;
    }

  @Deprecated
    public static String getI18NMsg( HttpServletRequest request, String key, Object... params) {
      return I18NUtil.getMessage(key, params);
    }

   
  @Deprecated
    public static String getI18NMsg( String language,  String key, Object... params)
    {
      return I18NUtil.getMessage(I18NUtil.getLocale(language),key, params );
    }
    
    public static String getDefaultPartnerName(){
        if(DataHandler.getInstance().isClientPortal())
        {
          String appName=ClientPortalUtil.getAppDisplayName();
          return Util.isValid(appName) ? IAMEncoder.encodeHTML(appName):appName;
        }
      // Outside client portals, the first value found is cached for the life of the class.
      if(defaultPartnerName==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultname");
        defaultPartnerName=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.defaultname", "Example");
      }
      return defaultPartnerName;
    }
    public static String getDefaultPartnerDomain()
    {
      if(DataHandler.getInstance().isClientPortal())
      {
        // Client portals use the partner name as the domain.
        return getDefaultPartnerName();
      }
      if(defaultPartnerDomain==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.defaultdomain");
        defaultPartnerDomain=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.defaultdomain", "app.example");
      }
      return defaultPartnerDomain;
    }
    public static String getDefaultOneauthName() {
      if(defaultOneauthName==null)
      {
        String name=AccountsSetup.getInstance().appResourcesSetProperty("partneraccount.oneauthname");
        // This falls back to the partner name and is cached after the first call.
        defaultOneauthName=(name!=null)?name:AccountsConfiguration.getConfiguration("partneraccount.oneauthname", getDefaultPartnerName());
      }
      return defaultOneauthName;
    }

}
