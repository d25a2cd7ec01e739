// Stand-in for Forge 47's IForgeRegistry: values registered under their ids (a key is the id's string).
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public class IForgeRegistry<V> {
    private final Map<String, V> values = new LinkedHashMap<>();

    /** The value registered under the id, registering the created one first where there is none. */
    public V get(String id, Function<String, V> create) {
        // Registers unknown ids on lookup, unlike Forge.
        return values.computeIfAbsent(id, create);
    }

    public String getKey(V value) {
        for (Map.Entry<String, V> entry : values.entrySet()) {
            if (entry.getValue() == value) return entry.getKey();
        }
        return null;
    }
}
