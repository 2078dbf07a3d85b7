/*
 * Stores, lists, reads and deletes e-discovery files in a distributed file system, and encrypts
 * request files on write and decrypts them on read. A constructor picks the DFS service by request
 * type and builds a per-request base path, which the relative-path methods prefix to every name.
 * Reads first find a file's block ID, either from a per-instance path-to-block map filled by
 * listing the whole base path or from a listing of the file's parent folder, and then open a
 * pooled DFS client. Each client is returned to the pool when the wrapping stream is closed, or in
 * a finally or catch block. A throttle error gets one retry after 30 seconds, listings are retried
 * up to five times three minutes apart, and deletions clear the cached block IDs.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.adventnet.dfs.DFSException;
import com.adventnet.dfs.FileInfo;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDiscoveryException;
import com.zoho.ear.common.util.EARException;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

public class EDiscoveryFileAPIImpl implements EDiscoveryFileAPI
{
  private static final Logger LOGGER = Logger.getLogger(EDiscoveryFileAPIImpl.class.getName());

  /**
   * The jobs folder is the DCM service name with "-JOBS" appended, and it is passed as the DFS
   * user ID for shared job data instead of a request ID.
   */
  static final String DCM_DFS_SERVICE_NAME = "ZohoEDiscovery", LEGAL_DFS_SERVICE_NAME = "ZohoEDiscoveryLegal", DFS_COMMON_JOBS_FOLDER = DCM_DFS_SERVICE_NAME + "-JOBS";
  static final String TAKEOUT_DFS_SERVICE_NAME = "ZohoEDiscoveryTakeout";
  private String dfsServiceName;
  /**
   * These defaults of three replicas and DR write on hold for every request type; only DCM
   * requests can override them from configuration.
   */
  private short replicationCount = 3;
  private boolean drWrite = true;

  protected String requestID;
  protected String basePath;
  protected String integrationBasePath;

  public EDiscoveryFileAPIImpl()
  {
    this(EDUtil.RequestType.DCM);
  }

  /**
   * Only the service settings are set here, so requestID and basePath stay null and only the
   * methods that take an explicit user ID and path make sense on such an instance.
   */
  public EDiscoveryFileAPIImpl(EDUtil.RequestType requestType)
  {
    initDFSProperties(requestType);
  }

  public EDiscoveryFileAPIImpl(EDiscoveryRequest request)
  {
    initDFSProperties(request.getRequestType());
    // Every DFS call from this instance uses getDFSUserId() as the owner, while constructBasePath
    // builds the path from getRequestID().
    requestID = request.getDFSUserId();
    basePath = constructBasePath(request);
    boolean isImportSideRequest = request.getRequestSubType().isImportSideRequest();
    // Field initializers run before this body, so this true replaces the false default and only
    // request-bound instances use the block ID cache.
    useBlockIdCache = true;
    // integrationBasePath stays null for export-side requests.
    if(isImportSideRequest)
    {
      /**
       * Base path :-  I IAM_ORGID/IAM_ORGID/ReinitID/SERVICENAME_OLDZID/
       * Integration basePath : I IAM_ORGID/IAM_ORGID/integration/
       */
      integrationBasePath = "I" + requestID + "/" + requestID + "/integration/";
    }
    LOGGER.log(Level.FINE, "@@@ED_Agent FileApi Base Path : {0} , Integration Path", new Object[]
    {
      basePath, integrationBasePath
    });
  }

  /**
   * A request type other than DCM, LEGAL or TAKEOUT leaves dfsServiceName null. For DCM, a missing
   * or unparsable replication value keeps 3: "2" gives 2, while "abc" throws
   * NumberFormatException, which is swallowed.
   */
  private void initDFSProperties(EDUtil.RequestType requestType)
  {
    if(requestType == EDUtil.RequestType.DCM)
    {
      dfsServiceName = DCM_DFS_SERVICE_NAME;
      try
      {
        String conf = EDiscoveryAgentUtil.getConfiguration("dcm.dfs.replication.count");
        replicationCount = Short.parseShort(conf);
      }
      catch (Exception e)
      {
        // do nothing
      }
      try
      {
        String conf = EDiscoveryAgentUtil.getConfiguration("dcm.dfs.dr.write");
        // Boolean.parseBoolean returns true only for "true" in any case, so a valid value such as
        // "yes" turns DR write off.
        if(EDUtil.isValid(conf))
        {
          drWrite = Boolean.parseBoolean(conf);
        }
      }
      catch (Exception e)
      {
        // do nothing
      }
    }
    else if(requestType == EDUtil.RequestType.LEGAL)
    {
      dfsServiceName = LEGAL_DFS_SERVICE_NAME;
    }
    else if(requestType == EDUtil.RequestType.TAKEOUT)
    {
      dfsServiceName = TAKEOUT_DFS_SERVICE_NAME;
    }
  }

  protected short getReplicationCount()
  {
    return replicationCount;
  }

  protected boolean drWrite()
  {
    return drWrite;
  }

  /**
   * Worked example: an export request with ID "100", reinit ID "R1", service "Mail" and zid "55"
   * gives "100/R1/Mail_55/". An import request with old zid "44" and no valid reinit ID gives
   * "I100/100/Mail_44/". The result always ends with "/", so callers append relative names
   * directly.
   */
  static String constructBasePath(EDiscoveryRequest request)
  {
    boolean isImportSide = request.getRequestSubType().isImportSideRequest();
    String requestID = request.getRequestID();

    StringBuilder path;

    /**
     * Base path :-
     * Export side : IAM_ORGID/ReinitID/SERVICENAME_ZID/
     * Import Side : I IAM_ORGID/IAM_ORGID/ReinitID/SERVICENAME_OLDZID/ , OLDZID - old ZID of the ORG
     */
    if(isImportSide)
    {
      path = new StringBuilder("I").append(requestID).append("/");
    }
    else
    {
      path = new StringBuilder();
    }
    path.append(requestID).append("/");
    if(EDUtil.isValid(request.getReInitID()))
    {
      path.append(request.getReInitID()).append("/");
    }
    String zid = isImportSide ? request.getEquivalentOldZID() : request.getZid();
    path.append(request.getServiceName()).append("_").append(zid).append("/");

    return path.toString();
  }

  public static String getGrid()
  {
    return EDiscoveryAgentUtil.getDFSNameNode();
  }

  /**
   * The trailing colon is added only for writes, and the value goes into the latestBlock argument
   * of DFSClientPool.getDFSClientForWrite.
   */
  public static String getGridForWrite()
  {
    return getGrid() + ":";
  }

  public int getClientType() throws DFSException
  {
    return DFSClientPool.getDFSClientType(getGrid());
  }

  private String getBlockIDFromDFS(String requestID, String filePath) throws DFSException
  {
    return getBlockIDFromDFS(requestID, dfsServiceName, getGrid(), filePath);
  }

  /**
   * Lists the parent folder of filePath and compares paths ignoring case; it returns null when
   * nothing matches. Each call costs one full listing, including the listing retries.
   */
  protected String getBlockIDFromDFS(String userID, String service, String gridId, String filePath) throws DFSException
  {
    String basePath = new File(filePath).getParent();
    List<FileInfo> list = getAllFilesInFolder(userID, service, gridId, basePath);
    for(FileInfo fileInfo : list)
    {
      if(filePath.equalsIgnoreCase(fileInfo.getPath()))
      {
        return fileInfo.getBlockId();
      }
    }
    return null;
  }

  private boolean useBlockIdCache = false;
  private Map<String, String> fileVsBlockIDCache = Collections.emptyMap();

  /**
   * On the first call the whole base path is loaded into the map, and a hit returns without
   * touching DFS. A miss or a load failure falls back to a parent-folder listing, and a found ID
   * is then added to the map. If the base path holds no files, the map stays empty and every call
   * loads it again.
   */
  private String getBlockID(String userId, String filePath) throws DFSException
  {
    if(useBlockIdCache)
    {
      try
      {
        // This check runs unsynchronized; populateBlockIDCache checks again under the lock.
        if(fileVsBlockIDCache.isEmpty())
        {
          populateBlockIDCache();
        }
        if(fileVsBlockIDCache.containsKey(filePath))
        {
          return fileVsBlockIDCache.get(filePath);
        }
      }
      catch (Exception e)
      {
        LOGGER.log(Level.SEVERE, "@@@ED_Agent filePath Vs blockID cache load error", e);
      }
    }
    String blockId = getBlockIDFromDFS(userId, filePath);
    if(useBlockIdCache && blockId != null)
    {
      fileVsBlockIDCache.putIfAbsent(filePath, blockId);
    }
    return blockId;
  }

  /**
   * Checks again under the instance lock so that threads racing on an empty map load the listing
   * only once; the map is replaced wholesale, not filled in place.
   */
  private synchronized void populateBlockIDCache() throws DFSException
  {
    if(!fileVsBlockIDCache.isEmpty())
    {
      /**
       * Cache already loaded by another thread.
       */
      return;
    }
    fileVsBlockIDCache = getFileVsBlockID(requestID, basePath);
  }

  private Map<String, String> getFileVsBlockID(String userID, String basePath) throws DFSException
  {
    return getFileVsBlockID(userID, dfsServiceName, getGrid(), basePath);
  }

  /**
   * Directories are dropped, and putIfAbsent keeps the first block ID in listing order if a path
   * appears twice.
   */
  protected Map<String, String> getFileVsBlockID(String userID, String service, String gridId, String basePath) throws DFSException
  {
    List<FileInfo> list = getAllFilesInFolder(userID, service, gridId, basePath);
    Map<String, String> filePathVsBlockID = new HashMap<>();
    list.stream().filter(e -> !e.isDirectory()).forEach(f -> filePathVsBlockID.putIfAbsent(f.getPath(), f.getBlockId()));
    return filePathVsBlockID;
  }

  /**
   * Empties the map so that the next getBlockID reloads from DFS; on the initial empty map this
   * changes nothing.
   */
  private void clearBlockIDCache()
  {
    fileVsBlockIDCache.clear();
  }

  /**
   * filePath is relative: with base "100/R1/Mail_55/" and "a/b.json" the DFS path is
   * "100/R1/Mail_55/a/b.json". A missing block ID gives FileNotFoundException. Closing the
   * returned decrypting stream closes the buffered wrapper, which returns the pooled client.
   */
  @Override
  public InputStream getFile(String filePath) throws Exception
  {
    final String fullPath = basePath + filePath;
    String blockID = getBlockID(requestID, fullPath);
    if(blockID != null)
    {
      InputStream in = getDFSInputStream(requestID, fullPath, blockID);
      return getDecryptedInputStream(in);
    }
    else
    {
      throw new FileNotFoundException("Null BlockID for Request:" + requestID + " Path:" + fullPath);
    }
  }

  /**
   * The key is bound to requestID read as a long and to the EAR token; getDecryptedInputStream
   * passes the same values, so data written by one instance reads back through an instance with
   * the same requestID.
   */
  public OutputStream getEncryptedOutputStream(OutputStream out) throws EARException, IOException
  {
    return FileEncryptAgent.getInstance().getEncryptOutputStream(IAMUtil.getLong(requestID), out, true, EDiscoveryAgentUtil.getEARToken());
  }

  public InputStream getDecryptedInputStream(InputStream in) throws EARException, IOException
  {
    return FileEncryptAgent.getInstance().getDecryptInputStream(IAMUtil.getLong(requestID), in, true, EDiscoveryAgentUtil.getEARToken());
  }

  /**
   * try-with-resources closes the chain after writing; the pooled DFS client is returned only when
   * the innermost buffered wrapper's close runs.
   */
  @Override
  public void addFile(String fileName, byte[] data, boolean allowOverWrite) throws Exception
  {
    try(BufferedOutputStream out = new BufferedOutputStream(addFile(fileName, allowOverWrite)))
    {
      out.write(data);
    }
  }

  @Override
  public void addFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception
  {
    // The caller's inputStream is closed as well, because closing the BufferedInputStream closes
    // what it wraps.
    try(BufferedOutputStream out = new BufferedOutputStream(addFile(filePath, overWrite)); BufferedInputStream bin = new BufferedInputStream(inputStream);)
    {
      EDUtil.copyStream(bin, out);
    }
  }

  /**
   * The caller must close the returned stream, since that close is what returns the DFS client to
   * the pool.
   */
  @Override
  public OutputStream addFile(String fileName, boolean overWrite) throws Exception
  {
    String fullPath = basePath + fileName;
    OutputStream os = getDFSOutputStream(requestID, fullPath, overWrite);
    return getEncryptedOutputStream(os);
  }

  /**
   * With overwrite, the old file is deleted first; a failed delete is only logged, so the write
   * goes ahead anyway.
   */
  private OutputStream getDFSOutputStream(String requestID, String filePath, boolean overWrite) throws DFSException
  {
    if(overWrite)
    {
      removeFileIfExistsForOverwrite(requestID, filePath);
    }
    return getDFSOutputStream(requestID, dfsServiceName, getGridForWrite(), getClientType(), filePath);
  }

  /**
   * On success, ownership of the client passes to the returned stream, whose close() closes the
   * DFS stream first and then returns the client. If opening the write fails, the client is
   * returned at once and the exception is rethrown.
   */
  protected OutputStream getDFSOutputStream(String userID, String serviceName, String latestBlock, int clientType, String filePath) throws DFSException
  {
    DFSClient client = DFSClientPool.getDFSClientForWrite(userID, serviceName, latestBlock, clientType);
    try
    {
      LOGGER.log(Level.INFO, "@@ED_Agent, Writing file: {0}", filePath);
      OutputStream os = writeFileHandlingRateLimit(client, filePath, getReplicationCount(), drWrite());
      os = new BufferedOutputStream(os)
      {
        @Override
        public void close() throws IOException
        {
          super.close();
          LOGGER.log(Level.INFO, "Returning DFSClient after write : " + filePath);
          returnDFSClient(client);
        }
      };
      return os;
    }
    catch (Exception e)
    {
      returnDFSClient(client);
      throw e;
    }
  }

  /**
   * Looks the ID up through getBlockID, so the cache may supply it. The path is then removed from
   * the cache so that a later read of the rewritten file fetches its new block ID. Any exception
   * is logged and swallowed.
   */
  private void removeFileIfExistsForOverwrite(String userID, String filePath)
  {
    try
    {
      String blockId = getBlockID(userID, filePath);
      if(blockId != null)
      {
        deleteFilesInDFS(userID, dfsServiceName, getGrid(), Collections.singletonMap(filePath, blockId));
        fileVsBlockIDCache.remove(filePath);
        LOGGER.log(Level.INFO, "@@@DFS deleted file for overwrite. filepath : {0}", new Object[]
        {
          filePath
        });
      }
    }
    catch (Exception e)
    {
      LOGGER.log(Level.WARNING, "@@@DFS Exception while deleting file for overwrite :" + filePath, e);
    }
  }

  /**
   * Only a throttle error is retried, and only once after 30 seconds; an interrupt during the wait
   * is ignored, and a second failure reaches the caller.
   */
  private static OutputStream writeFileHandlingRateLimit(DFSClient dfsClient, String filePath, short replicationCount, boolean drWrite) throws DFSException
  {
    try
    {
      return writeFile(dfsClient, filePath, replicationCount, drWrite);
    }
    catch (DFSException e)
    {
      if(isThrottleError(e))
      {
        LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : WRITE");
        try
        {
          Thread.sleep(30 * 1000L);
        }
        catch (InterruptedException e1)
        {
        }
        return writeFile(dfsClient, filePath, replicationCount, drWrite);
      }
      throw e;
    }
  }

  private static OutputStream writeFile(DFSClient dfsClient, String filePath, short replicationCount, boolean drWrite) throws DFSException
  {
    JSONObject param = getDfsWriteJsonParam(filePath, replicationCount, drWrite);
    return dfsClient.write(param);
  }

  /**
   * For "a/b.json", 3 replicas and DR write on, this gives
   * {"filePath":"a/b.json","replicationCount":3,"drWrite":true,"compressionKind":"gzip"}.
   */
  public static JSONObject getDfsWriteJsonParam(String filePath, short replicationCount, boolean drWrite)
  {
    JSONObject json = new JSONObject();
    json.put("filePath", filePath);
    json.put("replicationCount", replicationCount);
    json.put("drWrite", drWrite);
    json.put("compressionKind", "gzip");
    return json;
  }

  private static List<FileInfo> listHandlingRateLimit(DFSClient dfsClient, String path) throws DFSException
  {
    try
    {
      return dfsClient.list(path);
    }
    catch (DFSException e)
    {
      if(isThrottleError(e))
      {
        LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : LIST");
        try
        {
          Thread.sleep(30 * 1000L);
        }
        catch (InterruptedException e1)
        {
        }
        return dfsClient.list(path);
      }
      throw e;
    }
  }

  /**
   * String.valueOf turns a null message into "null", so the substring checks cannot throw;
   * matching depends on the exact message wording.
   */
  private static boolean isThrottleError(DFSException e)
  {
    String msg = String.valueOf(e.getMessage());
    return msg.contains("Current Threshold limit") || msg.contains("Current AppServer Threshold limit") || msg.contains("Current user Threshold Limit reached");
  }

  /**
   * A null block ID returns null without borrowing a client from the pool.
   */
  private InputStream getDFSInputStream(String requestID, String filePath, String blockID) throws Exception
  {
    if(blockID != null)
    {
      return getDFSInputStream(requestID, dfsServiceName, getGrid(), filePath, blockID);
    }
    return null;
  }

  /**
   * Follows the same client ownership as the write path: the buffered wrapper's close() returns
   * the client, and a failure to open returns it immediately.
   */
  protected InputStream getDFSInputStream(String userID, String service, String newNameNode, String filePath, String blockID) throws Exception
  {
    final DFSClient client = DFSClientPool.getDFSClient(userID, service, newNameNode);
    try
    {
      InputStream in = readFileHandlingRateLimit(client, filePath, blockID);
      in = new BufferedInputStream(in)
      {
        @Override
        public void close() throws IOException
        {
          super.close();
          LOGGER.log(Level.FINE, "Returning DFSClient after read, inside close() " + filePath);
          returnDFSClient(client);
        }
      };
      return in;
    }
    catch (Exception e)
    {
      returnDFSClient(client);
      throw e;
    }
  }

  private static InputStream readFileHandlingRateLimit(DFSClient dfsClient, String filePath, String blockID) throws DFSException
  {
    try
    {
      return dfsClient.read(filePath, blockID, true);
    }
    catch (DFSException e)
    {
      if(isThrottleError(e))
      {
        LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : READ");
        try
        {
          Thread.sleep(30 * 1000L);
        }
        catch (InterruptedException e1)
        {
        }
        return dfsClient.read(filePath, blockID, true);
      }
      throw e;
    }
  }

  @Override
  public boolean isFileExists(String fileName) throws DFSException
  {
    String fullPath = basePath + fileName;
    return isFileExistsInDFS(this.requestID, this.dfsServiceName, getGrid(), fullPath);
  }

  /**
   * Unlike getBlockIDFromDFS, this matches paths case-sensitively; it never uses the cache and
   * always lists the parent folder.
   */
  protected boolean isFileExistsInDFS(String userID, String serviceName, String gridId, String filePath) throws DFSException
  {
    String basePath = new File(filePath).getParent();
    List<FileInfo> list = getAllFilesInFolder(userID, serviceName, gridId, basePath);
    for(FileInfo fileInfo : list)
    {
      if(filePath.equals(fileInfo.getPath()))
      {
        return true;
      }
    }
    return false;
  }

  @Override
  public List<String> listAllFiles() throws Exception
  {
    return listFiles("");
  }

  @Override
  public List<String> listFiles(String folder) throws Exception
  {
    // Paths come back relative to basePath, and an empty folder argument lists the base path
    // itself; directories are excluded by listFilesInDFS.
    List<String> files = listFilesInDFS(this.requestID, this.dfsServiceName, getGrid(), this.basePath + folder);
    return files.stream().map(e -> e.replaceFirst(this.basePath, "")).collect(Collectors.toList());
  }

  protected List<String> listFilesInDFS(String userID, String service, String gridId, String folder) throws Exception
  {
    try
    {
      List<FileInfo> list = getAllFilesInFolder(userID, service, gridId, folder);
      return list.stream().filter(e -> !e.isDirectory()).map(FileInfo::getPath).collect(Collectors.toList());
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception at listing files for Request:" + userID + " Path:" + folder, e);
      throw e;
    }
  }

  private List<FileInfo> getAllFilesInFolder(String userID, String serviceName, String gridId, String path) throws DFSException
  {
    return getAllFilesInFolderWithRetry(userID, serviceName, gridId, path);
  }

  /**
   * An invalid user ID yields an empty list without any DFS call. Otherwise there are up to five
   * attempts with four 3-minute pauses, about 12 minutes of waiting, before the fifth failure is
   * rethrown; each attempt can also wait 30 seconds for a throttle retry.
   */
  private List<FileInfo> getAllFilesInFolderWithRetry(String userID, String serviceName, String gridId, String path) throws DFSException
  {
    if(!EDUtil.isValid(userID))
    {
      LOGGER.log(Level.WARNING, "Invalid userId : {0} passed while listing files of path {1}", new Object[]
      {
        userID, path
      });
      return Collections.emptyList();
    }
    int count = 0, maxTries = 5;
    while(true)
    {
      try
      {
        return getAllFileInfo(userID, serviceName, gridId, path);
      }
      catch (Exception e)
      {
        LOGGER.log(Level.INFO, "Exception in listing files of path {0}, retry count : {1}, exception : {2}", new Object[]
        {
          path, count, e
        });
        if(++count == maxTries)
        {
          // Precise rethrow lets this throw e while the method declares only DFSException, because
          // the try block throws no other checked exception.
          throw e;
        }
        try
        {
          long sleepInMins = 3;
          TimeUnit.MINUTES.sleep(sleepInMins);
        }
        catch (InterruptedException e1)
        {
        }
      }
    }
  }

  /**
   * The finally block returns the client even when listing fails; a null client from a failed
   * borrow is skipped by returnDFSClient.
   */
  private List<FileInfo> getAllFileInfo(String userID, String serviceName, String gridId, String path) throws DFSException
  {
    DFSClient dfsClient = null;
    try
    {
      dfsClient = DFSClientPool.getDFSClient(userID, serviceName, gridId);
      return listHandlingRateLimit(dfsClient, path);
    }
    finally
    {
      returnDFSClient(dfsClient);
    }
  }

  /**
   * The cache is cleared whether or not the delete succeeds, since block IDs under the folder may
   * no longer be valid.
   */
  @Override
  public void deleteFolder(String folderPath) throws Exception
  {
    String folderToDelete = basePath + folderPath;
    try
    {
      deleteFolderInDFS(requestID, dfsServiceName, getGrid(), folderToDelete);
      LOGGER.log(Level.INFO, "@@@EDiscovery_Agent Deleted folder:{0}", folderToDelete);
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "@@@EDiscovery_Agent Exception while deleting folder:" + folderToDelete, e);
      throw e;
    }
    finally
    {
      clearBlockIDCache();
    }
  }

  protected void deleteFolderInDFS(String userId, String serviceName, String gridID, String folderToDelete) throws Exception
  {
    DFSClient dfsClient = null;
    try
    {
      dfsClient = DFSClientPool.getDFSClient(userId, serviceName, gridID);
      dfsClient.deleteDirectory(folderToDelete);
    }
    finally
    {
      returnDFSClient(dfsClient);
    }
  }

  /**
   * A single listing of the base path maps the relative names to block IDs, and names not found
   * are skipped silently. Errors are logged and not rethrown, and the cache is cleared either way.
   */
  @Override
  public void deleteFiles(List<String> filePaths) throws Exception
  {
    Map<String, String> info = getFileVsBlockID(requestID, basePath);
    Map<String, String> filePathVsBlockIdToDelete = new HashMap<>(filePaths.size());
    try
    {
      for(String filePath : filePaths)
      {
        String fileToDelete = basePath + filePath;
        if(info.containsKey(fileToDelete))
        {
          String blockID = info.get(fileToDelete);
          filePathVsBlockIdToDelete.put(fileToDelete, blockID);
        }
      }

      deleteFilesInDFS(requestID, dfsServiceName, getGrid(), filePathVsBlockIdToDelete);
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "@@@EDiscovery_Agent Exception while deleting files : " + filePaths, e);
    }
    finally
    {
      clearBlockIDCache();
    }
  }

  /**
   * One pooled client serves all deletions, and each file gets one throttle retry. A non-throttle
   * error stops the loop, so files handled earlier stay deleted while later ones remain.
   */
  protected void deleteFilesInDFS(String userId, String serviceName, String gridID, Map<String, String> filePathVsBlockIdToDelete) throws DFSException
  {
    DFSClient dfsClient = null;
    try
    {
      dfsClient = DFSClientPool.getDFSClient(userId, serviceName, gridID);

      for(Map.Entry<String, String> fileVsBlock : filePathVsBlockIdToDelete.entrySet())
      {
        try
        {
          deleteFile(dfsClient, fileVsBlock.getKey(), fileVsBlock.getValue());
        }
        catch (DFSException e)
        {
          if(isThrottleError(e))
          {
            LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : DELETE");
            try
            {
              Thread.sleep(30 * 1000L);
            }
            catch (InterruptedException e1)
            {
            }
            deleteFile(dfsClient, fileVsBlock.getKey(), fileVsBlock.getValue());
          }
          else
          {
            throw e;
          }
        }
        LOGGER.log(Level.INFO, "@@@ED_Agent Deleted file : {0}", fileVsBlock.getKey());
      }

    }
    finally
    {
      returnDFSClient(dfsClient);
    }
  }

  /**
   * A null FailedDeletionInfo gives false.
   */
  private static boolean deleteFile(DFSClient dfsClient, String filePath, String fileBlockId) throws DFSException
  {
    FailedDeletionInfo failedDeletionInfo = dfsClient.deleteFiles(Collections.singletonList(filePath), fileBlockId);
    return failedDeletionInfo != null ? failedDeletionInfo.getResult() : false;
  }

  /**
   * The mapping file's path is fixed, independent of basePath, and found by a folder listing
   * without the cache. The decrypted stream is closed by try-with-resources, and a missing or
   * invalid block ID gives EDiscoveryException.
   */
  public String getIamMappingFile() throws Exception
  {
    // Full Path : I IAM_ORGID/IAM_ORGID/zidmapping/zidmappingfile.json
    final String zidFileName = "I" + requestID + "/" + requestID + "/zidmapping/zidmappingfile.json";
    String blockID = getBlockIDFromDFS(requestID, zidFileName);
    if(EDUtil.isValid(blockID))
    {
      InputStream in = getDFSInputStream(requestID, zidFileName, blockID);
      try(InputStream inputStream = getDecryptedInputStream(in);)
      {
        return EDUtil.readStringFromStream(inputStream);
      }
    }
    throw new EDiscoveryException("IAM Mapping file not found for request " + requestID);
  }

  /**
   * Always overwrites, and it writes under integrationBasePath, which is set only for import-side
   * requests.
   */
  @Override
  public OutputStream addFileToIntegrationFolder(String fileName) throws Exception
  {
    // Full Path : I IAM_ORGID/IAM_ORGID/integration/fileName
    String filePath = this.integrationBasePath + fileName;
    OutputStream os = getDFSOutputStream(requestID, filePath, true);
    return getEncryptedOutputStream(os);
  }

  @Override
  public InputStream getFileFromIntegrationFolder(String fileName) throws Exception
  {
    // Full Path : I IAM_ORGID/IAM_ORGID/integration/fileName
    String filePath = this.integrationBasePath + fileName;
    String blockID = getBlockIDFromDFS(requestID, filePath);
    if(EDUtil.isValid(blockID))
    {
      InputStream in = getDFSInputStream(requestID, filePath, blockID);
      return getDecryptedInputStream(in);
    }
    throw new FileNotFoundException(filePath);
  }

  /**
   * spaceName acts as the DFS user ID. The content is read without decryption, matching
   * addFileToCommonSpace, which writes without encryption.
   */
  public static String readJobDataFromCommonSpace(String spaceName, String filePath) throws Exception
  {
    EDiscoveryFileAPIImpl fileAPI = (EDiscoveryFileAPIImpl) EDiscoveryRequest.getFileStoreImpl();
    String service = IAMProxy.getInstance().getCurrentServiceName();
    InputStream inputStream = fileAPI.getFileFromCommonSpace(spaceName, service, filePath);
    if(inputStream != null)
    {
      return EDUtil.readStringFromStream(inputStream);
    }
    throw new EDiscoveryException("no job meta file found for filepath::" + filePath);
  }

  /**
   * Writes under the shared jobs folder as the DFS user, overwriting any file already at that
   * path.
   */
  static void saveJobDataInCommonSpace(String filePath, byte[] data) throws Exception
  {
    EDiscoveryFileAPIImpl fileAPI = (EDiscoveryFileAPIImpl) EDiscoveryRequest.getFileStoreImpl();
    fileAPI.addFileToCommonSpace(DFS_COMMON_JOBS_FOLDER, IAMProxy.getInstance().getCurrentServiceName(), filePath, new ByteArrayInputStream(data));
  }

  /**
   * Accepting null lets finally blocks call this even when borrowing the client failed.
   */
  public static void returnDFSClient(DFSClient dfsClient)
  {
    if(dfsClient != null)
    {
      DFSClientPool.returnDFSClient(dfsClient);
    }
  }

  /**
   * Returns null instead of throwing when the file is missing, and callers check for that;
   * servicename is not used here.
   */
  public InputStream getFileFromCommonSpace(String space, String servicename, String filePath) throws Exception
  {
    String blockID = getBlockIDFromDFS(space, filePath);
    if(EDUtil.isValid(blockID))
    {
      return getDFSInputStream(space, filePath, blockID);
    }
    return null;
  }

  public void addFileToCommonSpace(String space, String service, String filePath, InputStream inputStream) throws Exception
  {
    try(OutputStream outputStream = getDFSOutputStream(space, filePath, true))
    {
      EDUtil.copyStream(inputStream, outputStream);
    }
  }

  /**
   * The path is built from getRequestID(), while the lookup runs under getDFSUserId() as the
   * common-space user. The file is read without decryption, and a missing file gives
   * EDiscoveryException.
   */
  public static InputStream getServicePortalUserDetailsFileStream(EDiscoveryRequest request) throws Exception
  {
    // Full Path - <companyID>/portal_user_details/ServiceName_ZID.csv
    String baseFilePath = request.getRequestID() + "/portal_user_details/" + request.getServiceName() + "_" + request.getZid() + ".csv";
    InputStream inputStream = ((EDiscoveryFileAPIImpl) EDiscoveryRequest.getFileStoreImpl(request.getRequestType())).getFileFromCommonSpace(request.getDFSUserId(), request.getServiceName(), baseFilePath);
    if(inputStream != null)
    {
      return inputStream;
    }
    throw new EDiscoveryException("@@@ED_Agent : Poral user details file not found under filepath::" + baseFilePath);
  }
}
