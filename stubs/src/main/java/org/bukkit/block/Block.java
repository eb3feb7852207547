// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

/**
 * A block keeps its data and its state until its type changes, so a state's inventory is live.
 */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private BlockData data = new BlockData();
    private BlockState state = new BlockState(this);

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return type; }
    public World getWorld()   { return world; }
    /**
     * There is no getY here, unlike Bukkit's Block; y is read only by getRelative and getLocation.
     */
    public int getX()         { return x; }
    public int getZ()         { return z; }

    public void setType(Material type) {
        this.type = type;
        // Only hoppers and composters get their own data; every other type gets a bare BlockData,
        // where Bukkit gives each material its own kind, such as a chest's facing.
        data = switch (type) {
            case HOPPER -> new org.bukkit.block.data.type.Hopper();
            case COMPOSTER -> new Levelled(8);
            default -> new BlockData();
        };
        // Only these six materials get an inventory; others, such as dispensers or shulker boxes,
        // get a plain state in this stub, while in Bukkit their states hold inventories too.
        state = switch (type) {
            case HOPPER -> new Hopper(this);
            case FURNACE -> new Furnace(this);
            case BREWING_STAND -> new BrewingStand(this);
            case CRAFTER -> new Crafter(this);
            case CHEST, BARREL -> new Container(this, 27);
            default -> new BlockState(this);
        };
    }

    public BlockState getState()              { return state; }
    public BlockData getBlockData()           { return data.clone(); }
    public void setBlockData(BlockData data)  { this.data = data.clone(); }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
