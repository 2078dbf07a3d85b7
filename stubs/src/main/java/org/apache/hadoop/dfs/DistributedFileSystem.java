/*
 * Stand-in for the distributed file system client of the file store's Hadoop fork (package
 * org.apache.hadoop.dfs), which no registry serves. It keeps one name node's files in a folder of
 * the local file system; a block ID names one written version of a file.
 */
package org.apache.hadoop.dfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public class DistributedFileSystem {

    private static final String BLOCK_ID = "user.dfs.blockid"; //No I18N

    private final Path root;

    public DistributedFileSystem(Path root) {
        this.root = root;
    }

    private Path resolve(String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize(); //No I18N
        if (!p.startsWith(root)) {
            throw new IllegalArgumentException("Path outside the file system: " + path); //No I18N
        }
        return p;
    }

    /**
     * The file and its block ID appear when the stream is closed; an existing file is replaced
     * only with overwrite.
     */
    public OutputStream create(String path, boolean overwrite) throws IOException {
        Path target = resolve(path);
        if (!overwrite && Files.exists(target)) {
            throw new IOException("File already exists: " + path); //No I18N
        }
        Files.createDirectories(target.getParent());
        Path tmp = Files.createTempFile(target.getParent(), ".dfs", ".tmp"); //No I18N
        OutputStream out = Files.newOutputStream(tmp);
        return new java.io.FilterOutputStream(out) {
            private boolean closed;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                super.close();
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                Files.writeString(blockFile(target), UUID.randomUUID().toString());
            }
        };
    }

    private static Path blockFile(Path file) {
        return file.resolveSibling(".blk." + file.getFileName()); //No I18N
    }

    public String getBlockId(String path) throws IOException {
        Path block = blockFile(resolve(path));
        return Files.exists(block) ? Files.readString(block) : null;
    }

    public InputStream open(String path, String blockId) throws IOException {
        Path file = resolve(path);
        if (blockId == null || !blockId.equals(getBlockId(path))) {
            throw new IOException("No block " + blockId + " for " + path); //No I18N
        }
        return Files.newInputStream(file);
    }

    /**
     * The direct children of a folder, as paths below the root joined with '/'; a missing folder
     * has none.
     */
    public List<String> listStatus(String path) throws IOException {
        Path dir = resolve(path);
        List<String> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) {
                String name = p.getFileName().toString();
                if (!name.startsWith(".")) {
                    out.add(root.relativize(p).toString().replace('\\', '/'));
                }
            }
        }
        return out;
    }

    public boolean isDirectory(String path) {
        return Files.isDirectory(resolve(path));
    }

    public boolean delete(String path, boolean recursive) throws IOException {
        Path p = resolve(path);
        if (!Files.exists(p)) {
            return false;
        }
        if (Files.isDirectory(p)) {
            if (!recursive) {
                Files.delete(p);
                return true;
            }
            try (Stream<Path> all = Files.walk(p)) {
                for (Path q : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(q);
                }
            }
            return true;
        }
        Files.deleteIfExists(blockFile(p));
        Files.delete(p);
        return true;
    }
}
