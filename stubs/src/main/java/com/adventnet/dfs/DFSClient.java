/*
 * Stand-in for the file store client (com.adventnet.dfs), which no registry serves. A client
 * works in one service's folder of one user on one name node, through the pooled
 * org.apache.hadoop.dfs.DistributedFileSystem that keeps the files on the local file system.
 */
package com.adventnet.dfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.dfs.DistributedFileSystem;
import org.apache.hadoop.dfs.FailedDeletionInfo;
import org.json.JSONObject;

public class DFSClient {

    final DistributedFileSystem fs;
    final String grid;
    final int clientType;
    private final String prefix;

    DFSClient(DistributedFileSystem fs, String grid, int clientType, String service, String userId) {
        this.fs = fs;
        this.grid = grid;
        this.clientType = clientType;
        this.prefix = service + "/" + userId + "/"; //No I18N
    }

    private String full(String path) {
        return prefix + path.replaceFirst("^/+", ""); //No I18N
    }

    /**
     * Writes the file named by "filePath"; the file must not exist yet.
     */
    public OutputStream write(JSONObject param) throws DFSException {
        try {
            return fs.create(full(param.getString("filePath")), false); //No I18N
        } catch (IOException e) {
            throw new DFSException(e.getMessage(), e);
        }
    }

    /**
     * The files and folders directly in a folder, with the paths as the caller names them.
     */
    public List<FileInfo> list(String path) throws DFSException {
        try {
            List<FileInfo> out = new ArrayList<>();
            for (String p : fs.listStatus(full(path))) {
                boolean dir = fs.isDirectory(p);
                out.add(new FileInfo(p.substring(prefix.length()), dir ? null : fs.getBlockId(p), dir));
            }
            return out;
        } catch (IOException e) {
            throw new DFSException(e.getMessage(), e);
        }
    }

    public InputStream read(String filePath, String blockId, boolean verify) throws DFSException {
        try {
            return fs.open(full(filePath), blockId);
        } catch (IOException e) {
            throw new DFSException(e.getMessage(), e);
        }
    }

    public void deleteDirectory(String path) throws DFSException {
        try {
            fs.delete(full(path), true);
        } catch (IOException e) {
            throw new DFSException(e.getMessage(), e);
        }
    }

    /**
     * Deletes each file whose block is the given one; the others are reported as failed.
     */
    public FailedDeletionInfo deleteFiles(List<String> filePaths, String blockId) throws DFSException {
        List<String> failed = new ArrayList<>();
        try {
            for (String path : filePaths) {
                if (!blockId.equals(fs.getBlockId(full(path))) || !fs.delete(full(path), false)) {
                    failed.add(path);
                }
            }
        } catch (IOException e) {
            throw new DFSException(e.getMessage(), e);
        }
        return new FailedDeletionInfo(failed);
    }
}
