// Stand-in for Minecraft 1.20.1's ServerLevel: a level held by a server, SRG and Mojang names.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server) {
        server.levels.add(this);
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.isAlive() && entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public Entity m_8791_(UUID id) {
        return getEntity(id);
    }

    public List<ServerPlayer> m_6907_() {
        // Leaves out players that are not alive, while Minecraft's players() lists every player in
        // the level, dead ones included.
        return entities.stream().filter(entity -> entity instanceof ServerPlayer && entity.isAlive())
                .map(ServerPlayer.class::cast).toList();
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }
}
