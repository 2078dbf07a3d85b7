/*
 * Stand-in for the file store's client pool (com.adventnet.dfs), which no registry serves. Each
 * name node registered through populateNNDetails keeps its files in a folder of the local file
 * system, under the dfs.local.root property (default: java.io.tmpdir/dfs).
 */
package com.adventnet.dfs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.hadoop.dfs.DistributedFileSystem;

public class DFSClientPool {

    private static final int READ_CLIENT = 0, WRITE_CLIENT = 1;

    /** Name node ID to its address. */
    private static Hashtable<String, String> nameNodeDetails = new Hashtable<>();
    /** Name nodes that take writes. */
    private static Vector<String> writeGrids = new Vector<>();
    private static final Hashtable<String, Vector<DistributedFileSystem>> READ_POOL = new Hashtable<>();
    private static final Hashtable<String, Vector<DistributedFileSystem>> WRITE_POOL = new Hashtable<>();

    public static void populateNNDetails(String gridId, String address, boolean isWriteGrid) {
        nameNodeDetails.put(gridId, address);
        if (isWriteGrid && !writeGrids.contains(gridId)) {
            writeGrids.add(gridId);
        }
        getDFSHash(getDFSClientType(gridId)).putIfAbsent(gridId, new Vector<>());
    }

    public static int getDFSClientType(String gridId) {
        return writeGrids.contains(gridId) ? WRITE_CLIENT : READ_CLIENT;
    }

    private static Hashtable<String, Vector<DistributedFileSystem>> getDFSHash(int clientType) {
        return clientType == WRITE_CLIENT ? WRITE_POOL : READ_POOL;
    }

    private static Path root() {
        return Paths.get(System.getProperty("dfs.local.root", System.getProperty("java.io.tmpdir") + "/dfs")).toAbsolutePath(); //No I18N
    }

    private static DFSClient borrow(String userId, String service, String gridId, int clientType) throws DFSException {
        if (!nameNodeDetails.containsKey(gridId)) {
            throw new DFSException("Unknown name node: " + gridId); //No I18N
        }
        Vector<DistributedFileSystem> pool = getDFSHash(clientType).computeIfAbsent(gridId, g -> new Vector<>());
        DistributedFileSystem fs;
        synchronized (pool) {
            fs = pool.isEmpty() ? new DistributedFileSystem(root().resolve(gridId)) : pool.remove(pool.size() - 1);
        }
        return new DFSClient(fs, gridId, clientType, service, userId);
    }

    public static DFSClient getDFSClient(String userId, String service, String gridId) throws DFSException {
        return borrow(userId, service, gridId, getDFSClientType(gridId));
    }

    /**
     * latestBlock names the grid to write to, followed by ':'.
     */
    public static DFSClient getDFSClientForWrite(String userId, String service, String latestBlock, int clientType) throws DFSException {
        String gridId = latestBlock.substring(0, latestBlock.lastIndexOf(':'));
        if (!writeGrids.contains(gridId)) {
            throw new DFSException("Name node takes no writes: " + gridId); //No I18N
        }
        return borrow(userId, service, gridId, clientType);
    }

    public static void returnDFSClient(DFSClient client) {
        getDFSHash(client.clientType).computeIfAbsent(client.grid, g -> new Vector<>()).add(client.fs);
    }
}
