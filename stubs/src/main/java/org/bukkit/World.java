// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * An in-memory world: blocks are made on first use and kept, item entities lie at a point.
 */
public class World {

    private final String name;
    private final Map<List<Integer>, Block> blocks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    /**
     * One chunk for each 16x16 column that holds a block other than air.
     */
    public Chunk[] getLoadedChunks() {
        Map<List<Integer>, Chunk> chunks = new LinkedHashMap<>();
        for (Block block : blocks.values()) {
            if (block.getType() == Material.AIR) continue;
            chunks.computeIfAbsent(List.of(block.getX() >> 4, block.getZ() >> 4), key -> new Chunk()).blocks.add(block);
        }
        return chunks.values().toArray(new Chunk[0]);
    }

    public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        entities.removeIf(Entity::isDead);
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            Location at = entity.getLocation();
            if (Math.abs(at.getX() - location.getX()) <= x && Math.abs(at.getY() - location.getY()) <= y
                    && Math.abs(at.getZ() - location.getZ()) <= z) {
                found.add(entity);
            }
        }
        return found;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(location.clone(), item);
        entities.add(entity);
        return entity;
    }
}
