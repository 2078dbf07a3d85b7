/*
 * Holds the shared settings for internal audit records. AuditStorage decides, per audit kind,
 * whether a record goes to Kafka and/or the database, using configuration keys with per-constant
 * defaults, and which executors run the work. It also lazily loads the Kafka, DB, pre-handler and
 * limiter implementations by class name. ArmPIIMasking hashes configured fields of given audit
 * kinds. getNextAutoId hands out ids from one cached LongSequenceGenerator per sequence name.
 * isSystemResourceAudit checks a REST URL's root resource against a configured list.
 */
package com.zoho.accounts.internal.audit;

import com.adventnet.iam.internal.Util;
import com.adventnet.persistence.PersistenceException;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.base.Accounts;
import com.zoho.accounts.internal.LongSequenceGenerator;
import com.zoho.accounts.internal.util.AccountsInternalConst.KafkaTopicType;
import com.zoho.resource.CodecUtil;
import com.zoho.resource.CodecUtil.HashTypes;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InternalAuditUtil 
{

	private static final Logger LOGGER = Logger.getLogger(InternalAuditUtil.class.getName());
	/**
	 * Cache of sequence generators keyed by sequence name. It starts null and getNextAutoId
	 * creates it on first use.
	 */
	private static Map<String, LongSequenceGenerator> isKeyInited= null;

	/**
	 * Sequence names meant for getNextAutoId.
	 */
	public static final String RESOURCE_AUDIT = "IAMArmResourceAudit.RESOURCEAUDIT_AUTO_ID";
	public static final String ACCOUNT_AUDIT = "IAMArmAccountAudit.ACCOUNTAUDIT_AUTO_ID";

  /**
   * Gate for Kafka output; isKafkaAuditNeeded returns false whenever this is false.
   */
  public static boolean isARMEnabled() {
    return AccountsConfiguration.ENABLE_DFS_AUDIT.toBooleanValue();
  }

  /**
   * Read at runtime, so code can look up which storage kind an annotated method writes to.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.METHOD})
  public static @interface AuditType
  {
    AuditStorage store();
  }
  
  /**
   * The first constructor flag is the default for Kafka output and the second is the default for
   * DB output. Configuration in _isKafkaAuditNeeded and isDbImplNeeded can override both.
   */
  public static enum AuditStorage
  {
    ResourceAudit(true, true), 
    ZAIDSMSAudit(true, false, TaskExecutor.ExecutorConstants.AuditExecutor), 
    TransmailAudit(true, false), 
    AccountUpdateAudit(true, false), 
    SignInFailedAudit(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor), 
    SignUpFailedAudit(true, false), 
    AccountCloseAudit(true, false,TaskExecutor.ExecutorConstants.UserAuditExecutor), 
    MailClientAudit(true, false,TaskExecutor.ExecutorConstants.UserAuditExecutor),
    MailClientFailedAudit(true,false,TaskExecutor.ExecutorConstants.UserAuditExecutor),
    RadiusClientAudit(true, false, TaskExecutor.ExecutorConstants.UserAuditExecutor),
    ClientMailClientAudit(true, false,TaskExecutor.ExecutorConstants.UserAuditExecutor),
    OrgAudit(true, false), 
	AppAccountMemberAudit(true, true),OAuthAudit(true, false, TaskExecutor.ExecutorConstants.OAuthAuditExecutor),FeatureStatisticsAudit(true,false,TaskExecutor.ExecutorConstants.AccountRecoveryAuditExecutor), 
	  ApiAudit(true, false,TaskExecutor.ExecutorConstants.ApiAuditExecutor), UserAppServiceAudit(true,false, true,TaskExecutor.ExecutorConstants.UserAuditExecutor), 
    UserAudit(true, true,TaskExecutor.ExecutorConstants.UserAuditExecutor), UserValidationAudit(true,true,TaskExecutor.ExecutorConstants.UserAuditExecutor),
    ClientUserAudit(true,false,TaskExecutor.ExecutorConstants.UserAuditExecutor),
	ReauthAudit(true,false,TaskExecutor.ExecutorConstants.ReauthExecutor),Notification(true, false),Default(true, true);
    

    private boolean isKafkaNeed;
    private boolean isDbNeeded;
    private boolean isLimited;
    private ExecutorConstants commonExecutor;
    private ExecutorConstants dbExecutor;
    private ExecutorConstants kafkaExecutor;

    private static AuditInternalAPI kafkaImpl = null, dbImpl = null, preHandlerImpl= null, limiterImpl = null;

    /**
     * Leaves both executors null and isLimited false, so getQueueSize returns an empty map for
     * such constants.
     */
    AuditStorage(boolean isKafkaNeeded, boolean isDBNeeded)
    {
      isKafkaNeed = isKafkaNeeded;
      isDbNeeded = isDBNeeded;
    }
    
    AuditStorage(boolean isKafkaNeeded, boolean isDBNeeded, ExecutorConstants cExe)
    {
      this(isKafkaNeeded, isDBNeeded);
      commonExecutor = cExe;
    }
    
    /**
     * Sets separate DB and Kafka executors; getQueueSize and getAllExecutors use these only when
     * no common executor is set.
     */
    AuditStorage(boolean isKafkaNeeded, boolean isDBNeeded, ExecutorConstants dbExe, ExecutorConstants kafkaExe)
    {
      this(isKafkaNeeded, isDBNeeded);
      dbExecutor = dbExe;
      kafkaExecutor = kafkaExe;
    }
    /**
     * The only constructor that sets isLimited; UserAppServiceAudit is the one constant that uses
     * it.
     */
    AuditStorage(boolean isKafkaNeeded, boolean isDBNeeded, boolean isLimit, ExecutorConstants cExe)
    {
      isKafkaNeed = isKafkaNeeded;
      isDbNeeded = isDBNeeded;
      isLimited = isLimit;
      commonExecutor = cExe;
    }
    /**
     * All three must hold: ARM enabled, the global Kafka switch (default true), and the per-kind
     * setting.
     */
    public boolean isKafkaAuditNeeded()
    {
      return isARMEnabled() && (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy.enable.kafka.for.audit", true) && _isKafkaAuditNeeded();
    }
    /**
     * Looks for a KafkaTopicType with the same name, ignoring case. Without a match the key is
     * "auditproxy.<name>.kafka.enable", e.g. "auditproxy.oauthaudit.kafka.enable" with default
     * isKafkaNeed. With a match, the topic-level key wins, then the per-kind key, then the
     * constructor default.
     */
    public boolean _isKafkaAuditNeeded()
    {
      KafkaTopicType topicType = null;
      for (KafkaTopicType topic : KafkaTopicType.values())
      {
        if (this.name().equalsIgnoreCase(topic.name()))
        {
          topicType = topic;
          break;
        }
      }
      if (topicType == null)
      {
        return (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + this.name().toLowerCase() + ".kafka.enable", isKafkaNeed);
      }
      else
      {
        return (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + topicType.getKafkaTopic().name().toLowerCase() + ".kafka.enable", (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + this.name().toLowerCase() + ".kafka.enable", isKafkaNeed));
      }
    }
    /**
     * The global skip flag overrides everything. After that, lookup follows the same
     * topic-then-kind-then-default order as _isKafkaAuditNeeded, using ".db.enable" keys.
     */
    public boolean isDbImplNeeded()
    {
      if((Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy.skip.audit.for.db", false))
      {
        return false;
      }
      KafkaTopicType topicType = null;
      for (KafkaTopicType topic : KafkaTopicType.values())
      {
        if (this.name().equalsIgnoreCase(topic.name()))
        {
          topicType = topic;
          break;
        }
      }
      if (topicType == null)
      {
        return (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + this.name().toLowerCase() + ".db.enable", isDbNeeded);
      }
      else
      {
        return (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + topicType.getKafkaTopic().name().toLowerCase() + ".db.enable", (Boolean) AccountsConfiguration.getConfigurationTyped("auditproxy." + this.name().toLowerCase() + ".db.enable", isDbNeeded));
      }
    }
    
    public boolean hasExecutor()
    {
      return getExecutor() != null;
    }
    
    /**
     * True only when both separate executors are set; one alone does not count.
     */
    public boolean hasSeperateExecutor()
    {
      return getDBExecutor() != null && getKafkaExecutor() != null;
    }
    
    public ExecutorConstants getExecutor()
    {
      return commonExecutor;
    }
    
    public ExecutorConstants getDBExecutor()
    {
      return dbExecutor;
    }
    
    public ExecutorConstants getKafkaExecutor()
    {
      return kafkaExecutor;
    }
    
    /**
     * A common executor takes precedence over separate ones, so at most two entries are returned.
     * The map is empty when the constant has no executors.
     */
    public Map<String, Long> getQueueSize()
    {
      Map<String, Long> sizeInfo = new HashMap<>(2);
      if(hasExecutor())
      {
        sizeInfo.put(getExecutor().name(), TaskExecutor.getQueueSize(getExecutor()));
      }
      else if(hasSeperateExecutor())
      {
        sizeInfo.put(getDBExecutor().name(), TaskExecutor.getQueueSize(getDBExecutor()));
        sizeInfo.put(getKafkaExecutor().name(), TaskExecutor.getQueueSize(getKafkaExecutor()));
      }
      return sizeInfo;
    }
    
    /**
     * A set is used because many constants share an executor such as UserAuditExecutor, so each
     * appears once. Constants without executors add nothing.
     */
    public static Set<ExecutorConstants> getAllExecutors()
    {
      Set<ExecutorConstants> executorsSet = new HashSet<>();
      for(AuditStorage storage : AuditStorage.values())
      {
        if(storage.hasExecutor())
        {
          executorsSet.add(storage.getExecutor());
        }
        else if(storage.hasSeperateExecutor())
        {
          executorsSet.add(storage.getDBExecutor());
          executorsSet.add(storage.getKafkaExecutor());
        }
      }
      return executorsSet;
    }
    
    public static Map<String, Long> getAllExecutorQueueSize()
    {
      Map<String, Long> sizeInfo = new HashMap<>();
      for(ExecutorConstants exe : getAllExecutors())
      {
        sizeInfo.put(exe.name(), TaskExecutor.getQueueSize(exe));
      }
      return sizeInfo;
    }
    
    /**
     * Keyed by executor name, like getAllExecutorQueueSize, but holds the JSON queue details
     * instead of a bare size.
     */
    public static Map<String, JSONObject> getAllExecutorQueueInfo()
    {
      Map<String, JSONObject> queueInfo = new HashMap<>();
      for(ExecutorConstants exe : getAllExecutors())
      {
        queueInfo.put(exe.name(), TaskExecutor.getQueueInfo(exe));
      }
      return queueInfo;
    }

    public boolean isLimited()
    {
      return isLimited;
    }

    /**
     * Loaded through the thread's context class loader and cached in a static field shared by all
     * constants. On failure it logs and returns null, and the next call tries again.
     */
    public static AuditInternalAPI getKafkaImpl()
    {
      if(kafkaImpl == null)
      {
    	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try
        {
          kafkaImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIKafkaImpl").newInstance();
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception in fetching kafkaImpl obj", e);
        }
      }
      return kafkaImpl;
    }

    /**
     * Same lazy load-and-cache pattern as getKafkaImpl, for the DB implementation.
     */
    public static AuditInternalAPI getDBImpl()
    {
      if(dbImpl == null)
      {
    	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try
        {
          dbImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIDBImpl").newInstance();
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception in fetching DBImpl obj", e);
        }
      }
      return dbImpl;
    }

    /**
     * Same lazy load-and-cache pattern, for the pre-handler implementation.
     */
    public static AuditInternalAPI getPreHandlerImpl()
    {
      if(preHandlerImpl == null)
      {
    	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try
        {
          preHandlerImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPIPreHandlerImpl").newInstance();
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception in fetching PreHandlerImpl obj", e);
        }
      }
      return preHandlerImpl;
    }
    
    /**
     * Same lazy load-and-cache pattern, for the limiter implementation; its log message reads
     * "DBImpl".
     */
    public static AuditInternalAPI getLimiterImpl()
    {
      if(limiterImpl == null)
      {
    	ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try
        {
          limiterImpl = (AuditInternalAPI) classLoader.loadClass("com.zoho.accounts.internal.audit.AuditInternalAPILimiterImpl").newInstance();
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, "Exception in fetching DBImpl obj", e);
        }
      }
      return limiterImpl;
    }
    
    /**
     * Compares "do" plus mname against constant names, ignoring case. Default is returned when no
     * constant matches.
     */
    public static AuditStorage getStorageMethods(String mname)
    {
      for (AuditStorage storage : AuditStorage.values())
      {
        if (storage.name().equalsIgnoreCase("do" + mname))
        {
          return storage;
        }
      }
      return Default;
    }
    
  }
  /**
   * A single rule: AccountCloseAudit records hash the "UserName" field with SHA-512.
   */
  public static enum ArmPIIMasking
  {
    AccountCloseAudit(AuditStorage.AccountCloseAudit,CodecUtil.HashTypes.SHA512, "UserName");
    
    private AuditStorage audittype;
    /**
     * Both constructors overwrite this default. The two-argument constructor leaves field null,
     * and getHashedValue then hashes only when the caller passes no field name.
     */
    private CodecUtil.HashTypes hashtype=CodecUtil.HashTypes.SHA512;
    private String[] field;
    private ArmPIIMasking(AuditStorage audittype, HashTypes hashtype, String... field)
    {
      this.audittype=audittype;
      this.hashtype=hashtype;
      this.field=field;
    }
    private ArmPIIMasking(AuditStorage audittype, HashTypes hashtype)
    {
      this.audittype=audittype;
      this.hashtype=hashtype;
    }
    
    public String getAuditType()
    {
      return audittype.name();
    }
    public String getHashType()
    {
      return hashtype.name();
    }
    public String[] getField()
    {
      return field;
    }
    /**
     * For each rule whose audit kind matches by name, ignoring case, an invalid (e.g. blank) field
     * name hashes the value outright. Otherwise the value is hashed only if the field is in the
     * rule's list, ignoring case. Example: (AccountCloseAudit, v, "username") returns the SHA-512
     * hex of v, while (AccountCloseAudit, v, "Email") returns v unchanged.
     */
    public static String getHashedValue(AuditStorage auditType, String val,String field)
    {
      for(ArmPIIMasking apm:ArmPIIMasking.values())
      {
        if(apm.getAuditType().equalsIgnoreCase(auditType.name()))
        {
          if(!Util.isValid(field))
          {
            return getHash(apm,val);
          }
          if(Util.isValid(apm.field) && apm.field.length!=0)
          {
            String[] fields=apm.getField();
            for(String f:fields)
            {
              if(f.equalsIgnoreCase(field))
              {
                return getHash(apm,val);
              }
            }
          }
        }
      }
      return val;
    }

    /**
     * Matches the rule's hash type name against each supported type's hash-type string. An
     * unrecognised type or any hashing exception returns the input unchanged, so the caller may
     * receive the plain value.
     */
    public static String getHash(ArmPIIMasking apm,String val)
    {
      try
      {
        if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.MD5.getHashType()))
        {
          return CodecUtil.md5(new String[]{val});
        }
        else if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.BCRYPT.getHashType()))
        {
          return CodecUtil.bCrypt(val);
        }
        else if(apm.getHashType().equalsIgnoreCase(CodecUtil.HashTypes.SHA512.getHashType()))
        {
          return CodecUtil.sha512Hex(new String[]{val});
        }
        else
        {
          return val;
        }
      }
      catch(Exception e)
      {
        LOGGER.log(Level.WARNING, "Exception in fetching Hashed Value {0}", e);
      }
      return val;
    }
  }
  
	/**
	 * Synchronized and re-checked so two threads missing the cache at once initialise a name only
	 * once. If seqGen.init throws, no entry is stored and the next call retries.
	 */
	private static synchronized void init(String name) throws PersistenceException
	{
		if(isKeyInited.get(name)==null)
		{               
			LongSequenceGenerator seqGen = new LongSequenceGenerator();
			seqGen.init(name);
			isKeyInited.put(name, seqGen);
		}
	}

  
	/**
	 * The map is replaced with a new one whenever Util.isValidMap rejects it. Callers pass a
	 * sequence name such as RESOURCE_AUDIT or ACCOUNT_AUDIT and get that generator's next value.
	 */
	public static Long getNextAutoId(String name)throws Exception
	{
		if(!Util.isValidMap(isKeyInited))
		{
			isKeyInited= new HashMap<String, LongSequenceGenerator>();
		}
		if(isKeyInited.get(name)==null)
		{
			init(name);
		}
		LongSequenceGenerator seqGen = isKeyInited.get(name) ;
		Long value = (Long) seqGen.nextValue();
		return value;
	}

	/**
	 * Pairs each constant with the attribute name that getName returns.
	 */
	public static enum AuditAttributes
	{
	  IS_MIGRATION("IsMigration"),MIGRATION_USER("MigUser");
	  
	  private String name;
	  
	  AuditAttributes(String n)
	  {
	    this.name = n;
	  }

    public String getName() {
      return name;
    }
	}

	  /**
	   * Returns false when the feature flag is off, when the URL has no REST URI, or on any
	   * exception. Otherwise the lower-cased root resource is checked against the configured
	   * comma-separated list.
	   */
	  public static boolean isSystemResourceAudit(String restURL)
	  {
	    try
	    {
	      if(!((Boolean) AccountsConfiguration.getConfigurationTyped("enable.system.resource.audit", false)))
	      {
	        return false;
	      }

	      String restUri = Util.getRestUri(restURL);
	      if(!Util.isValid(restUri))
	      {
	        return false;
	      }
	      URI uri = Accounts.getInstance(restUri);
	      String rootResource = uri.getRootResource().toLowerCase();
	      return AccountsConfiguration.SYSTEM_RESOURCE_AUDIT_ROOT_RESOURCENAME.checkCommaSpearatedList(rootResource, false);
	    }
	    catch (Exception e)
	    {
	      LOGGER.log(Level.WARNING, "Exception while find root resource for audit : ", e);
	      return false;
	    }

	  }
	
}
