package oracle.dbtools.core.connections.folder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Collectors;

import oracle.dbtools.core.connections.api.Connections.Identifier;

/**
 * A named tree node holding connection identifiers and named subfolders. Subfolders are sorted by
 * name, and two with the same name replace each other.
 */
public final class Folder {
    private final String name;

    private final Map<String, Folder> subFolders;
    private final List<Identifier> connections;

    private Folder(Builder builder) {
        this.name = builder.name;
        // Both collections are copied, so a builder can be reused without affecting folders it
        // already built.
        this.subFolders = new ConcurrentSkipListMap<>(builder.subFolders);
        this.connections = new ArrayList<>(builder.connections);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns an *unordered* list of the connection ids this folder contains.
     *
     * @return list of connection ids
     */
    public List<Identifier> getConnections() {
        // Returns the live list, so changes made through it alter this folder. The list is not
        // synchronized, unlike the subfolder map.
        return connections;
    }

    /**
     * Returns the sorted map of subfolders that this folder contains. Key is the subfolder's name,
     * value is the folder instance.
     * @return sorted map of folders
     */
    public Map<String, Folder> getSubFolders() {
        // Returns the live map; changes made through it alter this folder.
        return subFolders;
    }

    /**
     * Add the given connection identifier to the connections in this folder
     * @param connection Identifier
     * @return addConnection success
     */
    public boolean addConnection(Identifier connection) {
        // Duplicates are allowed; the same identifier can appear more than once.
        return this.connections.add(connection);
    }

    /**
     * Add a list of connection identifiers to the connections in this folder
     * @param connection List of Identifier
     * @return addConnection success
     */
    public boolean addConnections(List<Identifier> connection) {
        return this.connections.addAll(connection);
    }
    public boolean deleteConnection(Identifier connection) {
        // Removes only the first matching occurrence, so a duplicate identifier stays listed.
        return this.connections.remove(connection);
    }

    public Folder addSubFolder(Folder folder) {
        // Replaces any existing subfolder with the same name without merging their contents.
        this.subFolders.put(folder.getName(), folder);
        return folder;
    }

    public void addSubFolders(Map<String, Folder> subFolders) { this.subFolders.putAll(subFolders); }

    public void deleteSubFolder(Folder folder) {
        if (folder != null)
            this.subFolders.remove(folder.getName());
    }

    /**
     * Returns the given connection by id, if found
     * @param connId connId
     * @return Optional Identifier
     */
    public Optional<Identifier> getConnection(Identifier connId) {
        if (this.connections.isEmpty()) return Optional.empty();
        // Returns the stored instance equal to connId, which may be a different object from the
        // one passed in.
        return this.connections.stream().filter(c -> Objects.equals(c, connId)).findFirst();
    }

    /**
     * Returns a recursively aggregated set of all connections in this folder and its subfolders (if any).
     * @return union of all connections
     */
    public Set<String> getAllNestedConnections() {
        // Collects names rather than identifiers and uses a TreeSet, so the result is sorted and
        // repeated names across subfolders appear once.
        Set<String> conns = new TreeSet<>();
        if (!connections.isEmpty()) {
            conns.addAll(connections.stream().map(Identifier::toString).collect(Collectors.toUnmodifiableList()));
        }
        for (Folder subFolder : subFolders.values()) {
            conns.addAll(subFolder.getAllNestedConnections());
        }
        return conns;
    }

    public Folder getSubFolder(String name) {
        return this.subFolders.get(name);
    }

    public void deleteSubFolder(String name) {
        // Null name throws NullPointerException; blank names are ignored rather than removed.
        if (!name.isBlank())
            this.subFolders.remove(name);
    }

    /**
     * Create a new builder
     * @param name name of the folder
     * @return folder builder
     */
    public static Builder builder(String name) {
        return new Builder(name);
    }

    /**
     * Collects a folder's contents before building; build can be called repeatedly to make
     * independent folders.
     */
    public static final class Builder {
        private final String name;
        private final Map<String, Folder> subFolders;
        private final List<Identifier> connections;

        private Builder(String name) {
            this.name = name;
            this.subFolders = new ConcurrentSkipListMap<>();
            this.connections = new ArrayList<>();
        }

        public Builder subFolder(Folder folder) {
            this.subFolders.put(folder.getName(), folder);
            return this;
        }

        public Builder subFolders(Map<String, Folder> subFolders) {
            this.subFolders.putAll(subFolders);
            return this;
        }

        public Builder connection(Identifier connectionId) {
            this.connections.add(connectionId);
            return this;
        }

        public Builder connections(List<Identifier> connectionIds) {
            this.connections.addAll(connectionIds);
            return this;
        }

        public Folder build() {
            return new Folder(this);
        }
    }
}
