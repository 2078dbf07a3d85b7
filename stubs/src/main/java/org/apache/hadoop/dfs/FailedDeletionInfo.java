/*
 * Stand-in for the result of a file deletion in the file store's Hadoop fork (package
 * org.apache.hadoop.dfs), which no registry serves: whether every file went.
 */
package org.apache.hadoop.dfs;

import java.util.List;

public class FailedDeletionInfo {

    private final List<String> failedFiles;

    public FailedDeletionInfo(List<String> failedFiles) {
        this.failedFiles = failedFiles;
    }

    public boolean getResult() {
        return failedFiles.isEmpty();
    }
}
