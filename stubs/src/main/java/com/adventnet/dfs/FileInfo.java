/*
 * Stand-in for the file store client's listing entry (com.adventnet.dfs), which no registry
 * serves.
 */
package com.adventnet.dfs;

public class FileInfo {

    private final String path;
    private final String blockId;
    private final boolean directory;

    FileInfo(String path, String blockId, boolean directory) {
        this.path = path;
        this.blockId = blockId;
        this.directory = directory;
    }

    public String getPath() {
        return path;
    }

    public String getBlockId() {
        return blockId;
    }

    public boolean isDirectory() {
        return directory;
    }
}
