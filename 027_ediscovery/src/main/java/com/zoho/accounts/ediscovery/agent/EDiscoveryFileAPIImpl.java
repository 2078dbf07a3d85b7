/*
 * Stores and reads one eDiscovery request's files in a distributed file system under a per-request
 * base path, encrypting what it writes there and decrypting what it reads there, while
 * common-space files are moved through unencrypted. A read first resolves the file's block id,
 * either from a lazily filled map of every file under the base path or from a listing of the
 * file's parent folder, and then opens a pooled DFS client read with that id. The read and write
 * streams built here are buffered wrappers that return the pooled client when closed, so callers
 * own and must close each stream they receive. Every folder listing is tried up to five times
 * three minutes apart, and write, read and delete calls retry once after 30 seconds when the error
 * message shows a throttle limit. Deleting files or a folder clears the block-id cache, so the
 * next lookup reloads it from DFS.
 */
package com.zoho.accounts.ediscovery.agent;

import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.adventnet.dfs.DFSException;
import com.adventnet.dfs.FileInfo;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.ediscovery.common.EDUtil;
import com.zoho.accounts.ediscovery.common.EDUtil.RequestType;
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

/**
 * File api class to notify the file related operation to ediscovery agent.
 * This class used to add,delete,list, read operation in ediscovery agent.
 *
 */
public class EDiscoveryFileAPIImpl implements EDiscoveryFileAPI
{
    private static final Logger LOGGER = Logger.getLogger(EDiscoveryFileAPIImpl.class.getName());

    /**
     * DFS service names: initDFSProperties picks the DCM one or the legal one from the request
     * type, and every client borrowed for per-request files uses it.
     */
    static final String DCM_DFS_SERVICE_NAME = "ZohoEDiscovery";
    static final String LEGAL_DFS_SERVICE_NAME = "ZohoEDiscoveryLegal";
    static final String DFS_COMMON_JOBS_FOLDER = "ZohoEDiscovery-JOBS"; // Known folder for storing common space files for common file location in DFS

    /**
     * Stays null when the request type is neither DCM nor LEGAL, because initDFSProperties assigns
     * it only in those two branches.
     */
    private String dfsServiceName;
    /**
     * Defaults to 3. Only DCM requests override it, from the "dcm.dfs.replication.count" setting,
     * and it is passed to every DFS write.
     */
    private short replicationCount = 3;
    /**
     * Defaults to true. Only DCM requests override it, from "dcm.dfs.dr.write", and it becomes the
     * last argument of each DFS write.
     */
    private boolean drWrite = true;

    /**
     * Used as the DFS user id for every per-request client, and parsed to a long to pick the
     * encryption context in getEncryptedOutputStream and getDecryptedInputStream.
     */
    protected String requestID;
    //Base path in DFS for the current request
    protected String basePath;
    // Integration directory in the DFS
    protected String integrationBasePath;

    public EDiscoveryFileAPIImpl()
    {
        this(EDUtil.RequestType.DCM);
    }

    /**
     * Sets only the DFS service and write settings; requestID and basePath stay null, so only the
     * common-space and explicit-path methods are usable on this instance.
     */
    public EDiscoveryFileAPIImpl(RequestType requestType)
    {
        initDFSProperties(requestType);
    }

    /**
     * Full per-request setup: DFS settings come first, then the request id and the base path that
     * prefixes every relative file name passed to this API.
     */
    public EDiscoveryFileAPIImpl(final EDiscoveryRequest request) {
        initDFSProperties(request.getRequestType());
        this.requestID = request.getRequestID();
        this.basePath = constructBasePath(request);
        final boolean isImportSideRequest = request.getRequestSubType().isImportSideRequest();
        // enabling block id cache for import side or if the DFS overwrite new flow is enabled.
        if (EDiscoveryAgentUtil.isDfsOverWriteNewFlowEnabled() || isImportSideRequest) {
            this.useBlockIdCache = true;
        }

        if (isImportSideRequest) {
            // Example: request id "42" gives "I42/42/integration/". The path is set only for
            // import-side requests and is not under basePath.
            this.integrationBasePath = "I" + this.requestID + "/" + this.requestID + "/integration/";
        }
        LOGGER.log(Level.FINE , "@@@ED_Agent FileApi Base Path : {0} , Integration Path" , new Object[]{this.basePath, this.integrationBasePath});
    }

    /**
     * DCM requests read two settings, and each one is wrapped in its own try, so a missing or
     * unparsable value keeps the default (3 copies, DR write on) without affecting the other.
     */
    private void initDFSProperties(RequestType requestType){
        if( requestType == RequestType.DCM ){
            this.dfsServiceName = DCM_DFS_SERVICE_NAME;
            try {
                String conf = EDiscoveryAgentUtil.getConfiguration("dcm.dfs.replication.count");
                // Short.parseShort throws on null or non-numeric text, and the empty catch below
                // keeps the default of 3.
                this.replicationCount = Short.parseShort(conf);
            }
            catch (Exception e) {
                //default value
            }

            try{
                String conf = EDiscoveryAgentUtil.getConfiguration("dcm.dfs.dr.write");
                // An invalid value is skipped here, while any other text reaches
                // Boolean.parseBoolean, which turns every value but "true" (ignoring case) into
                // false.
                if(EDUtil.isValid(conf)){
                    this.drWrite = Boolean.parseBoolean(conf);
                }
            }
            catch (Exception e){
                //default value
            }

        }
        else if( requestType == RequestType.LEGAL){
            // Legal requests change only the service name and keep the default replication count
            // and DR write flag.
            this.dfsServiceName = LEGAL_DFS_SERVICE_NAME;
        }
    }
    protected short getReplicationCount() {
        return this.replicationCount;
    }
    protected boolean drWrite() {
        return this.drWrite;
    }

    /**
     * Builds the folder that prefixes all of a request's relative paths. Example: an import-side
     * request "42" with re-init id "7", service "S" and old zid "9" gives "I42/42/7/S_9/", while a
     * non-import request "42" with no re-init id, service "S" and zid "1" gives "42/S_1/".
     */
    static String constructBasePath(EDiscoveryRequest request) {
        final boolean isImportSide = request.getRequestSubType().isImportSideRequest();
        final String requestID = request.getRequestID();
        final StringBuilder path;
        if (isImportSide) {
            path = new StringBuilder("I").append(requestID).append("/");
        }
        else {
            path = new StringBuilder();
        }
        path.append(requestID).append("/");
        if (EDUtil.isValid(request.getReInitID())) {
            path.append(request.getReInitID()).append("/");
        }
        // Import-side paths are keyed by the equivalent old zid, and all other paths by the
        // request's own zid.
        final String zid = isImportSide ? request.getEquivalentOldZID() : request.getZid();
        path.append(request.getServiceName()).append("_").append(zid).append("/");
        return path.toString();
    }


    public static String getGrid(){
        return EDiscoveryAgentUtil.getDFSNameNode();
    }

    /**
     * The name node followed by a colon; the write path passes it as the latestBlock argument when
     * it borrows a client.
     */
    public static String getGridForWrite(){
        return getGrid() + ":";
    }

    /**
     * The client type depends only on the grid, and it is looked up again for each write.
     */
    public int getClientType() throws DFSException{
        return DFSClientPool.getDFSClientType(getGrid());
    }


    /**
     * Looks up a file in the request's own service on the read grid. Common-space callers pass the
     * space name in place of the request id.
     */
    private String getBlockIDFromDFS( String requestID , String filePath ) throws DFSException
    {
        return getBlockIDFromDFS( requestID, this.dfsServiceName, getGrid(), filePath );
    }

    /**
     * Lists the parent folder of filePath and returns the block id of the first entry whose path
     * matches, ignoring case, or null if none does. Example: "42/S_1/out/a.csv" lists
     * "42/S_1/out".
     */
    protected String getBlockIDFromDFS( String userID, String service, String gridId, String filePath ) throws DFSException
    {
        // java.io.File.getParent gives null for a path with no separator, and that null becomes
        // the folder passed to the listing.
        String basePath = new File(filePath).getParent();
        List<FileInfo> list = getAllFilesInFolder( userID, service, gridId, basePath );
        for( FileInfo fileInfo : list )
        {
            if(filePath.equalsIgnoreCase(fileInfo.getPath()))
            {
               return fileInfo.getBlockId();
            }

        }
        return null;
    }
    /**
     * Set only by the request constructor; when it is false, every block-id lookup lists the
     * file's parent folder.
     */
    private boolean useBlockIdCache = false;
    /**
     * Starts empty, and populateBlockIDCache replaces it with a filled HashMap. The keys are full
     * DFS paths that must match exactly, unlike the case-insensitive folder lookup.
     */
    private Map<String,String> fileVsBlockIDCache = Collections.emptyMap();

    /**
     * Returns a file's block id from the cache when it is on, and otherwise lists the parent
     * folder. An error while filling or reading the cache is logged and the lookup falls through
     * to DFS.
     */
    private String getBlockID( String filePath ) throws DFSException
    {
        if (this.useBlockIdCache) {
            try {
                // An empty map is read as never filled, so an empty base path causes a new full
                // listing on each call.
                if ( this.fileVsBlockIDCache.isEmpty() ) {
                    populateBlockIDCache();
                }

                if ( this.fileVsBlockIDCache.containsKey( filePath ) ) {
                    return this.fileVsBlockIDCache.get( filePath );
                }
            } catch ( Exception e ) {
                LOGGER.log( Level.SEVERE , "@@@ED_Agent filePath Vs blockID cache load error" , e );
            }
        }
        // Cache miss or cache off: lists the parent folder, and returns null when the file is not
        // there.
        String blockId = getBlockIDFromDFS( this.requestID , filePath );
        // Only found ids are cached, so a missing file is looked up in DFS again next time.
        if ( this.useBlockIdCache && blockId != null ) {
            this.fileVsBlockIDCache.putIfAbsent( filePath , blockId );
        }

        return blockId;
    }

    /**
     * Synchronized and re-checked inside, so concurrent first lookups list the base path only
     * once.
     */
    private synchronized void populateBlockIDCache() throws DFSException
    {
        if (!this.fileVsBlockIDCache.isEmpty()) {
            //Already populated
            return;
        }
        this.fileVsBlockIDCache = getFileVsBlockID( this.requestID , this.basePath );
    }

    private Map<String, String> getFileVsBlockID(String userID, String basePath) throws DFSException{
        return getFileVsBlockID(userID, this.dfsServiceName, getGrid(), basePath);
    }

    /**
     * Lists the folder and maps each file path to its block id, skipping directories. For a
     * repeated path, putIfAbsent keeps the first block id listed.
     */
    protected Map<String, String> getFileVsBlockID( String userID, String service, String gridId, String basePath ) throws DFSException {
        List<FileInfo> list = getAllFilesInFolder( userID, service, gridId, basePath );
        Map<String, String> filePathVsBlockID = new HashMap<>();
        list.stream().filter( e -> ! e.isDirectory() ).forEach( f -> {
            String s = filePathVsBlockID.putIfAbsent( f.getPath(), f.getBlockId() );
        } );
        return filePathVsBlockID;
    }

    /**
     * Empties the cache, so the next cached lookup finds it empty and lists the base path again.
     */
    private void clearBlockIDCache()
    {
        this.fileVsBlockIDCache.clear();
    }

    /**
     * Keeps the cache in step after an overwrite has deleted a file, so the new file's block id is
     * fetched fresh.
     */
    private void removeFileVsBlockIDCache(String fullPath) {
        if (this.useBlockIdCache) {
            this.fileVsBlockIDCache.remove( fullPath );
        }
    }

    /**
     * Reads and decrypts a file relative to the base path of the request.
     * @param filePath
     * @return InputStream
     * @throws Exception
     */
    @Override
    public InputStream getFile(String filePath) throws Exception
    {
        // filePath is relative to basePath; this path is then both the cache key and the DFS
        // lookup path.
        String fullPath = this.basePath + filePath;
        String blockID = getBlockID( fullPath );
        if ( blockID != null ) {
            InputStream in = getDFSInputStream( this.requestID , fullPath , blockID );
            return getDecryptedInputStream( in );
        }
        // Reached when neither the cache nor the parent-folder listing holds the path.
        throw new FileNotFoundException( "Null BlockID for Request:" + this.requestID + " Path:" + fullPath );
    }

    /**
     * Wraps a raw DFS stream so that bytes written are encrypted with the request id, parsed to a
     * long, as the key context; closing this wrapper closes the DFS stream beneath it.
     */
    public OutputStream getEncryptedOutputStream( OutputStream out ) throws EARException, IOException {
        return FileEncryptAgent.getInstance().getEncryptOutputStream( com.adventnet.iam.IAMUtil.getLong( this.requestID ), out, true, EDiscoveryAgentUtil.getEARToken() );
    }

    /**
     * Decrypts with the same request-id context that getEncryptedOutputStream uses to encrypt, so
     * it only reads back files written through that path for this request.
     */
    public InputStream getDecryptedInputStream( InputStream in ) throws IOException, EARException {
        return FileEncryptAgent.getInstance().getDecryptInputStream( com.adventnet.iam.IAMUtil.getLong( this.requestID ), in, true, EDiscoveryAgentUtil.getEARToken() );
    }

    @Override
    public void addFile(String fileName, byte[] data, boolean allowOverWrite) throws Exception {
        // Closing the buffer here flushes and closes the encrypting stream and the DFS stream,
        // which returns the pooled client, so the data is not committed until this block ends.
        try (BufferedOutputStream out = new BufferedOutputStream(addFile(fileName, allowOverWrite))) {
            out.write(data);
        }
    }

    /**
     * Helper method to add a new file to agent's storage location. If there is need to write a file with content, use the
     * {@link #addFile(String, byte[], boolean)} method
     * @param filePath name of the file to be added. This filename will contain relative path like sample-folder/output.csv
     * @param inputStream the input stream of the file content which will be written to the target file
     * @param overWrite overwrite true/false
     * @throws Exception
     */
    @Override
    public void addFile(String filePath, InputStream inputStream, boolean overWrite) throws Exception {
        // Both streams are closed on exit, so the caller's inputStream is closed as well, and the
        // output is flushed before the DFS client goes back to the pool.
        try (BufferedOutputStream out = new BufferedOutputStream(addFile(filePath, overWrite))) {
            try(BufferedInputStream bin = new BufferedInputStream(inputStream)) {
                EDUtil.copyStream(bin, out);
            }
        }
    }

    @Override
    public OutputStream addFile( String fileName , boolean overWrite ) throws Exception
    {
        // Returns an encrypting stream over the DFS write, and the caller must close it to finish
        // the file and release the client.
        String fullPath = this.basePath + fileName;
        OutputStream os = getDFSOutputStream( this.requestID , fullPath, overWrite );
        return getEncryptedOutputStream( os );
    }

    /**
     * When overwrite is asked for and the new DFS overwrite flow is on, the existing file is
     * deleted first and then written as new, with the DFS overwrite flag turned off.
     */
    private OutputStream getDFSOutputStream( String requestID, String filePath, boolean overWrite ) throws DFSException {

        boolean isDfsOverWriteNewFlowEnabled = overWrite && EDiscoveryAgentUtil.isDfsOverWriteNewFlowEnabled();

        if ( isDfsOverWriteNewFlowEnabled ) {
            // Errors in this delete are only logged, so the write below still runs with overWrite
            // false.
            removeFileIfExistsForOverwrite(requestID, filePath);
            overWrite = false;
        }

        return getDFSOutputStream( requestID , this.dfsServiceName, getGridForWrite(), getClientType(), filePath, overWrite );
    }

    /**
     * Borrows a write client, opens the file, and wraps it in a buffered stream whose close
     * returns the client. If opening fails, the client is returned here and the error is rethrown.
     */
    protected OutputStream getDFSOutputStream(String userID, String serviceName, String latestBlock, int clientType, String filePath, boolean overWrite ) throws DFSException {
        DFSClient client = DFSClientPool.getDFSClientForWrite(userID, serviceName, latestBlock,clientType );
        try
            {
            LOGGER.log(Level.INFO, "@@ED_Agent, Writing file: {0}", filePath);

            OutputStream os = writeFileHandlingRateLimit(client, filePath, overWrite, getReplicationCount(), drWrite());

            os = new BufferedOutputStream(os)
            {
                @Override
                public void close() throws IOException
                {
                    // The client is returned only after super.close() has flushed and closed the
                    // DFS stream. If super.close() throws, the client is not returned from this
                    // method.
                    super.close();

                    LOGGER.log(Level.INFO, "Returning DFSClient after write : " + filePath);
                    returnDFSClient(client);
                }
            };
            return os;
            }
        catch (Exception e)
            {
            // Returns the client borrowed above when the stream cannot be opened, since no wrapper
            // exists yet to release it on close.
            returnDFSClient(client);
            throw e;
            }
    }

    /**
     * Finds the file's block id through the cache or a listing, deletes that block, and drops the
     * path from the cache. A missing file does nothing, and every error is logged and swallowed.
     */
    private void removeFileIfExistsForOverwrite(String userID, String filePath) {

        try {
            String blockId = getBlockID(filePath);
            if ( blockId != null ) {
                deleteFilesInDFS( userID, this.dfsServiceName, getGrid(), Collections.singletonMap( filePath, blockId ) );
                // Remove file from the block ID cache since we are going to overwrite.
                removeFileVsBlockIDCache(filePath);
                LOGGER.log( Level.INFO, "@@@DFS deleted file for overwrite. filepath : {0}", new Object[]{filePath} );
            }
        } catch ( Exception e ) {
            LOGGER.log( Level.WARNING, "@@@DFS Exception while deleting file for overwrite :" + filePath, e );
        }
    }

    /**
     * Tries the write once more after a 30 second pause only when the message carries the throttle
     * text. Any other DFSException, or a second failure, goes to the caller.
     */
    private static OutputStream writeFileHandlingRateLimit(DFSClient dfsClient, String filePath, boolean overWrite, short replicationCount, boolean drWrite) throws DFSException {
        try {
            return dfsClient.write(filePath, overWrite, replicationCount, true, drWrite);

        } catch (com.adventnet.dfs.DFSException e) {

            if (isThrottleError(e)) {
                LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : WRITE");

                try {
                    // An interrupt only cuts the pause short, and the retry still runs.
                    Thread.sleep(30000L);
                } catch (InterruptedException ignored) {
                }

                return dfsClient.write(filePath, overWrite, replicationCount, true, drWrite);
            } else {
                throw e;
            }
        }
    }

    /**
     * String.valueOf turns a null message into "null", so contains never throws here.
     */
    private static boolean isThrottleError(com.adventnet.dfs.DFSException e) {
        String msg = String.valueOf(e.getMessage());
        return msg.contains("Current Threshold limit");
    }

    /**
     * Returns null when no block id is given, and callers check the block id before they call.
     */
    private InputStream getDFSInputStream( String requestID, String filePath, String blockID) throws Exception{
        if ( blockID != null ){
            return getDFSInputStream(requestID, this.dfsServiceName, getGrid(), filePath, blockID);
        }
        return null;
    }

    /**
     * Read counterpart of getDFSOutputStream: the buffered wrapper returns the pooled client on
     * close, and a failed open returns it at once before rethrowing.
     */
    protected InputStream getDFSInputStream( String userID, String serviceName, String nameNode, String filePath, String blockID )
            throws Exception
    {
        DFSClient client = DFSClientPool.getDFSClient( userID, serviceName, nameNode );
        try
        {
            InputStream in = readFileHandlingRateLimit(client, filePath, blockID );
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

    /**
     * Same one-time, 30 second throttle retry as the write path, applied to a read by block id.
     */
    private static InputStream readFileHandlingRateLimit(DFSClient dfsClient, String filePath, String blockID) throws DFSException {
        try {
            return dfsClient.read(filePath, blockID, true);
        } catch (com.adventnet.dfs.DFSException e) {
            if (isThrottleError(e)) {
                LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : READ");

                try {
                    Thread.sleep(30000L);
                } catch (InterruptedException ignored) {
                }

                return dfsClient.read(filePath, blockID, true);
            } else {
                throw e;
            }
        }
    }

    /**
     * Check the File is existing in DFS
     * @param fileName
     * @return true - if file exists
     *         false - if file not exists
     * @throws DFSException
     */
    @Override
    public boolean isFileExists(String fileName) throws DFSException
    {
        // Unlike getFile, this ignores the block-id cache and always lists the file's parent
        // folder.
        String fullPath = basePath + fileName;
        return isFileExistsInDFS( requestID, this.dfsServiceName, getGrid(), fullPath );
    }

    /**
     * Matches the path exactly and with case, while getBlockIDFromDFS ignores case, so these two
     * can disagree on a file whose path differs only in case.
     */
    protected boolean isFileExistsInDFS( String userID, String serviceName, String gridId, String filePath )
            throws DFSException
    {
        String basePath = new File(filePath).getParent();
        List<FileInfo> list = getAllFilesInFolder( userID, serviceName, gridId, basePath );
        for( FileInfo fileInfo : list )
        {
            if(filePath.equals(fileInfo.getPath()))
            {
               return true;
            }
        }
        return false;
    }

    /**
     * This method implementation should give the list of all files available in agent's storage location
     * @return list of all files available
     */
    @Override
    public List<String> listAllFiles() throws Exception
    {
        // The empty folder name lists basePath itself.
        return listFiles("");
    }

    /**
     * This method implementation should give the list of files in a particular folder in agent's storage location
     * @param folder folder for which the list of files to be returned
     * @return the list of all files in the specified folder
     */
    @Override
    public List<String> listFiles(String folder) throws Exception
    {
        // The folder is appended to basePath, and the full DFS paths that come back are made
        // relative again below.
        List<String> files = listFilesInDFS( requestID , this.dfsServiceName, getGrid(), basePath + folder );
        // Removes the first match of basePath from each path. Example: with basePath "42/S_1/",
        // "42/S_1/out/a.csv" becomes "out/a.csv".
        return files.stream().map( e -> e.replaceFirst(basePath, "")).collect(Collectors.toList());
    }

    /**
     * Returns file paths only, dropping directory entries. A listing failure is logged with the
     * user and path and then rethrown.
     */
    protected List<String> listFilesInDFS( String userID, String service, String gridId, String folder )
            throws Exception
    {
        try
        {
            List<FileInfo> list = getAllFilesInFolder( userID, service, gridId, folder );
            return list.stream().filter( e -> ! e.isDirectory() ).map( e -> e.getPath() ).collect( Collectors.toList() );
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "@@@ED_Agent Exception at listing files for Request:" +userID+" Path:"+folder,e);
            throw e;
        }

    }

    private List<FileInfo> getAllFilesInFolder(String userID, String serviceName, String gridId, String path) throws DFSException
    {
        return getAllFilesInFolderWithRetry(userID, serviceName, gridId, path);
    }

    /**
     * Example: five failures in a row give four pauses of three minutes, about 12 minutes, before
     * the fifth exception is rethrown. A success on any try returns at once.
     */
    private List<FileInfo> getAllFilesInFolderWithRetry(String userID, String serviceName, String gridId, String path) throws DFSException
    {
        int count = 0;
        int maxTries = 5;
        while(true) 
        {
            try
            {
                return getAllFileInfo( userID, serviceName, gridId, path );
            }
            catch (Exception e)
            {
                LOGGER.log(Level.INFO, "Exception in listing files of path {0}, retry count : {1}, exception : {2}", new Object[]{path, count, e});
                // The count rises before the check, so the fifth failure throws and the first four
                // lead to a pause.
                if (++count == maxTries) 
                {
                    throw e;
                }
            }
            try
            {
                long sleepInMins = 3;
                TimeUnit.MINUTES.sleep(sleepInMins);
            }
            catch (InterruptedException ignored)
            {
            }
        }
    }


    /**
     * Borrows a client for one listing and always returns it in finally, including when borrowing
     * failed and the client is still null.
     */
    private List<FileInfo> getAllFileInfo(String userID, String serviceName, String gridId, String path) throws DFSException
    {
        DFSClient dfsClient = null;
        try
        {
            dfsClient = DFSClientPool.getDFSClient(userID, serviceName, gridId);
            return dfsClient.list(path);
        }
        finally
        {
            returnDFSClient(dfsClient);
        }

    }

    /**
     * Delete a folder from the agent's storage location.
     * @param folderPath path of the folder to be deleted
     * @throws Exception throw whenever encounter any exception in delete folder
     */
    @Override
    public void deleteFolder(String folderPath) throws Exception
    {
        // Deletes basePath plus folderPath. Failures are logged and rethrown, and the cache is
        // cleared in every case.
        String folderToDelete = basePath + folderPath;
        try
        {
            deleteFolderInDFS(requestID, this.dfsServiceName, getGrid(), folderToDelete);
            LOGGER.log(Level.INFO, "@@@EDiscovery_Agent Deleted folder:{0}", folderToDelete);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "@@@EDiscovery_Agent Exception while deleting folder:"+ folderToDelete,e);
            throw e;
        }
        finally
        {
            // Clearing happens even after a failed delete, so later lookups see DFS as it is, not
            // the cached paths.
            clearBlockIDCache();
        }
    }

    /**
     * Borrows a client, deletes the folder, and always returns the client, including when
     * borrowing threw.
     */
    protected void deleteFolderInDFS( String userId, String serviceName, String gridID, String folderToDelete )
            throws Exception
    {
        DFSClient dfsClient = null;
        try
        {
            dfsClient = DFSClientPool.getDFSClient( userId, serviceName, gridID );
            dfsClient.deleteDirectory( folderToDelete );
        }
        finally
        {
            returnDFSClient( dfsClient );
        }
    }

    /**
     * Delete list of files from the agent's storage location.
     * @param filePaths list of file to be deleted
     * @throws Exception thrown when the file listing fails; errors while deleting are logged
     */
    @Override
    public void deleteFiles(List<String> filePaths) throws Exception
    {
        // Block ids come from a new listing of basePath, not from the cache, and an error in this
        // listing goes to the caller before the try below.
        Map<String, String> info = getFileVsBlockID( requestID, basePath );
        Map<String, String> filePathVsBlockIdToDelete = new HashMap<>( filePaths.size() );
        try
        {
            for( String filePath : filePaths )
            {
                String fileToDelete = basePath + filePath;
                // Paths not found in the listing are skipped without notice, so deleting a file
                // that is absent is a no-op.
                if ( info.containsKey( fileToDelete ) )
                {
                    String blockID = info.get( fileToDelete );
                    filePathVsBlockIdToDelete.put( fileToDelete, blockID );
                }

            }
            // All deletes share one borrowed client, and the first failure that is not retried
            // stops the remaining deletes.
            deleteFilesInDFS( requestID, this.dfsServiceName, getGrid(), filePathVsBlockIdToDelete );
        }
        catch (Exception e)
        {
            // Errors while deleting are logged and not rethrown, so the caller cannot tell whether
            // all the files were removed.
            LOGGER.log(Level.SEVERE,"@@@EDiscovery_Agent Exception while deleting files : "+filePaths,e);
        }
        finally
        {
            clearBlockIDCache();
        }
    }

    /**
     * Deletes each path with its block id. A throttle error retries that one delete after 30
     * seconds, any other error stops the loop, and the client is returned in finally.
     */
    protected void deleteFilesInDFS( String userId, String serviceName, String gridID, Map<String, String> filePathVsBlockIdToDelete )
            throws DFSException
    {
        DFSClient dfsClient = null;
        try
        {
            dfsClient = DFSClientPool.getDFSClient( userId, serviceName, gridID );
            for(Map.Entry<String, String> fileVsBlock : filePathVsBlockIdToDelete.entrySet())
            {
                try
                {
                    dfsClient.delete( fileVsBlock.getKey(), fileVsBlock.getValue() );
                }
                catch (com.adventnet.dfs.DFSException e) {

                    if (isThrottleError(e)) {
                        LOGGER.log(Level.WARNING, "DFS_THROTTLE_LIMIT_ERROR : DELETE");

                        try {
                            Thread.sleep(30000L);
                        } catch (InterruptedException ignored) {
                        }

                        // A second failure on this retry leaves the loop and skips the rest of the
                        // map.
                        dfsClient.delete( fileVsBlock.getKey(), fileVsBlock.getValue() );

                    } else {
                        throw e;
                    }
                }
                LOGGER.log(Level.INFO, "@@@ED_Agent Deleted file : {0}",  fileVsBlock.getKey());
            }

        }
        finally
        {
            returnDFSClient( dfsClient );
        }
    }

    /**
     * Get the Master IAM mapping file from the zidmapping folder of the request.
     * @return Content of zidmappingfile.json  document
     * @throws Exception
     */
    public String getIamMappingFile() throws Exception {
        // A fixed path under the import-side tree, not under basePath, read with the request id as
        // the DFS user.
        String zidFileName = "I" + requestID + "/" + requestID + "/zidmapping/zidmappingfile.json";
        String blockID = getBlockIDFromDFS(requestID, zidFileName);
        // Either a missing file or a block id that EDUtil.isValid rejects ends in the
        // EDiscoveryException below.
        if (EDUtil.isValid(blockID)) {
            InputStream in = getDFSInputStream(requestID, zidFileName, blockID);
            try (InputStream inputStream = getDecryptedInputStream(in)) {
                return EDUtil.readStringFromStream(inputStream);
            }
        }
        throw new EDiscoveryException("IAM Mapping file not found for request " + requestID);
    }

    // Import side AddFile API, writes the file under the integration folder of the request
    @Override
    public OutputStream addFileToIntegrationFolder(String fileName) throws Exception {
        // Always asks for overwrite, so in the new overwrite flow any existing file is deleted
        // first. The returned stream encrypts, and the caller must close it.
        String filePath = this.integrationBasePath + fileName;
        OutputStream os = getDFSOutputStream( this.requestID , filePath, true );
        return getEncryptedOutputStream(os);
    }

    // Import side getFile API, returns the file from the integration folder of the request
    @Override
    public InputStream getFileFromIntegrationFolder(String fileName) throws Exception {
        String filePath = this.integrationBasePath + fileName;
        // Looks up the block id by listing the folder directly, without the block-id cache that
        // getFile uses.
        String blockID = getBlockIDFromDFS(this.requestID, filePath);
        if (EDUtil.isValid(blockID)) {
            InputStream in = getDFSInputStream(this.requestID, filePath, blockID);
            return getDecryptedInputStream(in);
        }
        throw new FileNotFoundException( filePath );
    }

    /**
     * Reads a common-space file as text without decryption, using the shared store from
     * EDiscoveryRequest, which must be an EDiscoveryFileAPIImpl or the cast throws. A missing file
     * becomes an EDiscoveryException.
     */
    public static String readJobDataFromCommonSpace(final String spaceName, final String filePath) throws Exception {
        final EDiscoveryFileAPIImpl fileAPI = (EDiscoveryFileAPIImpl)EDiscoveryRequest.getFileStoreImpl();
        final String service = IAMProxy.getInstance().getCurrentServiceName();
        final InputStream inputStream = fileAPI.getFileFromCommonSpace(spaceName, service, filePath);
        if (inputStream != null) {
            return EDUtil.readStringFromStream(inputStream);
        }
        throw new EDiscoveryException("no job meta file found for filepath::" + filePath);
    }

    // Saves job data in the common jobs space in DFS
    static void saveJobDataInCommonSpace(final String filePath, final byte[] data) throws Exception {
        // Writes the bytes under the common jobs folder as the DFS user, unencrypted, with
        // overwrite asked for.
        final EDiscoveryFileAPIImpl fileAPI = (EDiscoveryFileAPIImpl)EDiscoveryRequest.getFileStoreImpl();
        fileAPI.addFileToCommonSpace(EDiscoveryFileAPIImpl.DFS_COMMON_JOBS_FOLDER, IAMProxy.getInstance().getCurrentServiceName(), filePath, new ByteArrayInputStream(data));
    }

    /**
     * Null-safe, so finally blocks can call it even when borrowing the client failed.
     */
    public static void returnDFSClient(final DFSClient dfsClient) {
        if (dfsClient != null) {
            DFSClientPool.returnDFSClient(dfsClient);
        }
    }

     /**
      * The space name serves as the DFS user id, and filePath is used as given, without basePath.
      * Returns an undecrypted stream that releases its client on close, or null when the file is
      * not found.
      */
     public InputStream getFileFromCommonSpace(String space, String servicename, String filePath) throws Exception {
        String blockID = getBlockIDFromDFS(space, filePath);
        if (EDUtil.isValid(blockID)) {
            return getDFSInputStream(space, filePath, blockID);
        }
        return null;
    }

    /**
     * Goes straight to the DFS output stream, so the data is not encrypted. Only the output stream
     * is closed here, and the caller keeps ownership of inputStream.
     */
    public void addFileToCommonSpace(String space, String service, String filePath, InputStream inputStream) throws Exception {
        try (OutputStream outputStream = this.getDFSOutputStream(space, filePath, true)) {
            EDUtil.copyStream(inputStream, outputStream);
        }
    }

    /**
     * Opens "<requestId>/portal_user_details/<service>_<zid>.csv" through the legal file store,
     * with requestId as the DFS user. The caller must close the stream to return the client.
     */
    public static InputStream getServicePortalUserDetailsFileStream(String requestId, String serviceName, String zid) throws Exception {

        EDiscoveryFileAPIImpl fileAPI = (EDiscoveryFileAPIImpl)LegalRequest.getFileStoreImpl();
        String baseFilePath = new StringBuilder().append(requestId).append("/").append("portal_user_details").append("/")
                .append(serviceName).append("_").append(zid).append(".csv").toString();

        // A null result means no valid block id was found, which the line below turns into an
        // EDiscoveryException.
        InputStream inputStream = fileAPI.getFileFromCommonSpace( requestId, serviceName, baseFilePath);
        if (inputStream != null) {
            return inputStream;
        }
        throw new EDiscoveryException("@@@ED_Agent : Poral user details file not found under filepath::" + baseFilePath);
    }
}
