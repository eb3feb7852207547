// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.InventoryHolder;

public class Chunk {

    final List<Block> blocks = new ArrayList<>();

    /**
     * The states of the blocks in this chunk that hold an inventory.
     */
    public BlockState[] getTileEntities() {
        return blocks.stream().map(Block::getState).filter(state -> state instanceof InventoryHolder)
                .toArray(BlockState[]::new);
    }
}
