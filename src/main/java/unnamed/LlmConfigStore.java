/*
 * Loads and saves LLM configurations as nodes in the user Preferences tree. Loading walks the
 * subtree under the given key and treats any node with a non-empty "provider" value as one
 * configuration. Any other node is treated as a folder to descend into. The results are ordered by
 * their stored "index", then by path. Saving replaces the whole subtree with flat nodes that
 * record an increasing index, so a later load restores the list order.
 */
package unnamed;

import com.talvitec.ai.LlmConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public final class LlmConfigStore {

    /**
     * Returns an empty list when the key has no children. If the backing store fails partway
     * through, the configurations read so far are returned. An unknown provider name throws a
     * RuntimeException.
     */
    public static List<LlmConfig> loadConfigs(String key) {
        Preferences root = Preferences.userRoot().node(key);
        List<LlmConfig> configs = new ArrayList<>();
        
        try {
            String[] children = root.childrenNames();
            if (children.length <= 0)
                return configs;
            
            List<String> entries = new ArrayList<>();
            collectModelNodes(root, "", entries);

            // A node without an "index" sorts as Integer.MAX_VALUE, which puts it after the
            // indexed ones. Ties are broken by path name, so two such nodes "b" and "a/x" come out
            // as "a/x", then "b".
            entries.sort(
                Comparator.comparingInt((String name) -> root.node(name).getInt("index", Integer.MAX_VALUE))
                          .thenComparing(Comparator.naturalOrder()));
            
            for (String name : entries) {
                Preferences node = root.node(name);
                String displayName = node.get("name", name);
                String providerName = node.get("provider", "");
                LlmConfig.Provider provider;
                try {
                    provider = LlmConfig.Provider.valueOf(providerName);
                } catch (IllegalArgumentException ex) {
                    throw new RuntimeException("Cannot deserialize LLM provider: " + providerName);
                }
                String modelName = node.get("modelName", "");
                String baseUrl = node.get("baseUrl", "");
                String apiKey = node.get("apiKey", "");
                // Missing fields fall back to empty strings and port 8765.
                int port = node.getInt("port", 8765);
                LlmConfig config = new LlmConfig(displayName, provider, modelName, baseUrl, apiKey, port);
                configs.add(config);
            }
            
        } catch (BackingStoreException ex) {
            // Ignore
        }
        
        return configs;
    }

    /**
     * Collects node names relative to the root. Each folder level adds "name/" to the prefix, so a
     * config at folder/sub/m is added as "folder/sub/m", which root.node() later resolves as a
     * relative path.
     */
    private static void collectModelNodes(Preferences parent, String prefix, List<String> names)
            throws BackingStoreException {

        for (String childName : parent.childrenNames()) {
            Preferences child = parent.node(childName);

            // Leaf node with actual config
            if (!child.get("provider", "").isEmpty()) {
                names.add(prefix + childName);
            } else {
                // Recurse into folder
                collectModelNodes(child, prefix + childName + "/", names);
            }
        }
    }
    
    public static void saveConfigs(List<LlmConfig> configs) {
        String key = "/com/talvitec/gui/aimodels";
        
        Preferences root = Preferences.userRoot().node(key);

        // Removing and recreating the node drops entries that are no longer in the list. If the
        // removal fails, writing continues into the existing node.
        try {
            root.removeNode();
            root = Preferences.userRoot().node(key);
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
        
        int nextIndex = 0;
        Set<String> usedNames = new HashSet<>();
        
        for (LlmConfig config : configs) {
            String name = config.displayName;
            
            // The display name becomes the node name only if it is a legal Preferences key: a "/"
            // would be read as a path separator, and names longer than 80 characters are rejected.
            // Otherwise the node is named "model-" plus its position.
            if (name.isEmpty() || name.contains("/") || name.length() > 80)
                name = "model-" + nextIndex;
            
            // Set.add returns false for a name already used. In that case a new name is built from
            // the position and the old name's hash. For example, a second config named "X" at
            // position 1 becomes "model-1-" plus "X".hashCode(). The loop repeats until the name
            // is unique.
            while (!usedNames.add(name))
                name = "model-" + nextIndex + "-" + name.hashCode();
            
            Preferences node = root.node(name);
            // The original display name is stored separately, so loading shows it even when the
            // node name was replaced.
            node.put("name", config.displayName);
            node.putInt("index", nextIndex++);
            node.put("provider", config.provider.name());
            node.put("modelName", config.modelName);
            node.put("baseUrl", config.baseUrl);
            node.put("apiKey", config.apiKey);
            node.putInt("port", config.port);
        }

        try {
            root.sync();
        } catch (BackingStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no default has been stored.
     */
    public static String getDefaultModelName() {
        Preferences root = Preferences.userRoot().node("/com/talvitec/gui/defaultaimodel");
        return root.get("name", "");
    }

}
