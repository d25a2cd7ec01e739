// Stand-in for Minecraft 1.20.1's CompoundTag: a map of named values, SRG and Mojang names.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID;
    }

    public boolean m_128403_(String key) {
        return hasUUID(key);
    }

    public UUID getUUID(String key) {
        return (UUID) values.get(key);
    }

    public UUID m_128342_(String key) {
        return getUUID(key);
    }

    /**
     * Keeps the UUID object itself, not Minecraft's four-int array tag.
     */
    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public void m_128362_(String key, UUID value) {
        putUUID(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    public boolean m_128471_(String key) {
        return getBoolean(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /**
     * Only compound values nest here, where Minecraft's put accepts any tag.
     */
    public void put(String key, CompoundTag value) {
        values.put(key, value);
    }

    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }
}
