/*
 * Forwards every FileSystem operation to a wrapped target, giving subclasses a base where they
 * override only the operations they need to change and reach the original through target().
 */
package oracle.dbtools.core.io.file;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.WatchService;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.nio.file.spi.FileSystemProvider;
import java.util.Set;

public class FileSystemFilter extends FileSystem {
    private final FileSystem target;

    /**
     * Only subclasses can create a filter, and the target is held for the filter's whole lifetime.
     */
    protected FileSystemFilter(FileSystem target) {
        this.target = target;
    }

    protected FileSystem target() {
        return target;
    }

    @Override
    public FileSystemProvider provider() {
        return target().provider();
    }

    @Override
    public void close() throws IOException {
        // Closing the filter also closes the wrapped file system, so the filter owns the target's
        // lifecycle.
        target().close();
    }

    @Override
    public boolean isOpen() {
        return target().isOpen();
    }

    @Override
    public boolean isReadOnly() {
        return target().isReadOnly();
    }

    @Override
    public String getSeparator() {
        return target().getSeparator();
    }

    @Override
    public Iterable<Path> getRootDirectories() {
        return target().getRootDirectories();
    }

    @Override
    public Iterable<FileStore> getFileStores() {
        return target().getFileStores();
    }

    @Override
    public Set<String> supportedFileAttributeViews() {
        return target().supportedFileAttributeViews();
    }

    @Override
    public Path getPath(String first, String... more) {
        // Paths come straight from the target, so their getFileSystem() yields the target rather
        // than this filter, and calls made through such paths bypass any overrides here.
        return target().getPath(first, more);
    }

    @Override
    public PathMatcher getPathMatcher(String syntaxAndPattern) {
        return target().getPathMatcher(syntaxAndPattern);
    }

    @Override
    public UserPrincipalLookupService getUserPrincipalLookupService() {
        return target().getUserPrincipalLookupService();
    }

    @Override
    public WatchService newWatchService() throws IOException {
        return target().newWatchService();
    }

    @Override
    public String toString() {
	    return target().toString();
    }
}
