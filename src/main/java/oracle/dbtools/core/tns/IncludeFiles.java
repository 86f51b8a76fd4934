package oracle.dbtools.core.tns;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.core.tns.OracleConfiguration.Entry;
import oracle.dbtools.core.tns.OracleConfiguration.ErrorHandler;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxError;
import oracle.dbtools.core.tns.OracleConfiguration.SyntaxException;

/**
 * The {@code IFILE} key must be supported. The resolution of files is handled
 * with a {@link FileResolver}. The file resolution process is handled by a
 * spliterator that behaves much like a nested chain. If the {@code IFILE} key
 * is encountered the {@link FileResolver#resolve(String)} is called and the
 * resolved stream of entries is emitted in place of the {@code IFILE} entry.
 */
class IncludeFiles {

    private static final String IFILE = "IFILE";
    private final FileResolver resolver;
    private final ErrorHandler errorHandler;

    private IncludeFiles(FileResolver resolver, ErrorHandler errorHandler) {
        this.resolver = resolver;
        this.errorHandler = errorHandler;
    }

    static IncludeFiles of(FileResolver resolver, ErrorHandler errorHandler) {
        return new IncludeFiles(resolver, errorHandler);
    }

    /**
     * Read in any entries indirectly referenced by an {@link #IFILE} key.
     *
     * @param entries
     *            the entries from which included files will be loaded.
     * @return the complete stream of entries including those from any include
     *         files.
     */
    Stream<Entry> read(Stream<Entry> entries) {
        final Spliterator<Entry> source = entries.spliterator();
        return StreamSupport.stream(new IncludeFilesSpliterator(resolver, errorHandler, source), false);
    }

    private static class IncludeFilesSpliterator extends Spliterators.AbstractSpliterator<Entry> implements Consumer<Entry> {
        private final FileResolver resolver;
        private final ErrorHandler errorHandler;
        private final Spliterator<Entry> source;
        private Entry entry;

        private IncludeFilesSpliterator(FileResolver resolver, ErrorHandler errorHandler, Spliterator<Entry> source) {
            // The size is unknown, hence Long.MAX_VALUE, and the resulting stream is sequential.
            super(Long.MAX_VALUE, Spliterator.IMMUTABLE | Spliterator.ORDERED);
            this.resolver = resolver;
            this.errorHandler = errorHandler;
            this.source = source;
        }

        @Override
        public boolean tryAdvance(Consumer<? super Entry> action) {
            // The spliterator is its own consumer, so the source element lands in the entry field.
            if (source.tryAdvance(this)) {
                final Set<String> names = entry.names();
                // Only an entry with exactly one name, matching IFILE in any case, is treated as
                // an include.
                if (names.size() == 1 && IFILE.equalsIgnoreCase(names.iterator().next())) {
                    final String fileName = entry.valueWithoutComments();
                    if (!isValidFilename(fileName)) {
                        final String pattern = "File name: {0} is not a valid file name.";
                        final String message = MessageFormat.format(pattern, fileName);
                        final SyntaxError syntaxError = SyntaxError.builder()
                                .message(message)
                                .build();

                        errorHandler.onSyntaxException(SyntaxException.of(syntaxError));
                        // Reported and skipped like an unreadable file, so the rest is still read.
                        return true;
                    }

                    // Resolved entries go straight to the action and are not checked for IFILE
                    // here, so nested includes rely on the resolver. The resolved stream is closed
                    // before returning.
                    try (Stream<Entry> contents = resolver.resolve(fileName)) {
                        contents.forEach(action);
                    } catch (IOException e) {
                        // An unreadable file is reported and skipped. Returning true keeps the
                        // outer stream going.
                        errorHandler.onIOException(e);
                    }
                } else {
                    action.accept(entry);
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void accept(Entry entry) {
            this.entry = entry;
        }

        private boolean isValidFilename(String fileName) {
            // Null and empty names fail. Otherwise only the syntax is checked, against the default
            // file system, and not whether the file exists.
            if (fileName != null && !fileName.isEmpty()) {
                try {
                    Paths.get(fileName);
                    return true;
                } catch (InvalidPathException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
