// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A block state with an inventory; a chest or barrel is a plain one of 27 slots.
 */
public class Container extends BlockState implements InventoryHolder {

    private final Inventory inventory;

    public Container(Block block, int size) {
        this(block, new Inventory(size, block));
    }

    protected Container(Block block, Inventory inventory) {
        super(block);
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
