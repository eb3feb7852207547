/*
 * Gives each test a fresh server folder, a StandInServer built on it with its first world, and
 * helpers that place blocks and hoppers and read inventories back. start writes any config lines,
 * builds the server and loads the plugin in that order. A test therefore writes its config before
 * start for the first load, or rewrites it and dispatches a reload afterwards.
 */
package dev.talvario.fastflow;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Hopper;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads FastFlow into the stand-in server on a temporary server folder, as a server does.
 */
abstract class ServerTest {

    /**
     * JUnit fills this with a new empty directory for each test, so no config or world carries
     * over.
     */
    @TempDir
    Path folder;
    StandInServer server;
    World world;

    /**
     * Writes config.yml first when lines are given; keys left out take HopperConfig's defaults.
     */
    void start(String... configLines) throws Exception {
        // With no lines, no file exists before load, and FastFlowTest expects the plugin to copy
        // its own config.yml there.
        if (configLines.length > 0) writeConfig(configLines);
        server = new StandInServer(folder.toFile());
        world = server.getWorlds().get(0);
        server.load();
    }

    void writeConfig(String... lines) throws Exception {
        Path file = folder.resolve("plugins/FastFlow/config.yml");
        Files.createDirectories(file.getParent());
        // Replaces the whole file, so keys written earlier fall back to their defaults.
        Files.writeString(file, String.join("\n", lines));
    }

    static Block block(World world, int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    static Block hopper(World world, int x, int y, int z, BlockFace facing, ItemStack... items) {
        Block block = block(world, x, y, z, Material.HOPPER);
        Hopper data = (Hopper) block.getBlockData();
        data.setFacing(facing);
        block.setBlockData(data);
        // Item i goes into slot i, starting at slot 0.
        for (int i = 0; i < items.length; i++) inventory(block).setItem(i, items[i]);
        return block;
    }

    static Inventory inventory(Block block) {
        // Throws ClassCastException for a block whose state holds no inventory.
        return ((InventoryHolder) block.getState()).getInventory();
    }

    static ItemStack stack(Material type, int amount) {
        return new ItemStack(type, amount);
    }

    /**
     * The total of one material in an inventory.
     */
    static int count(Block block, Material type) {
        Inventory inventory = inventory(block);
        int total = 0;
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack != null && stack.getType() == type) total += stack.getAmount();
        }
        return total;
    }
}
