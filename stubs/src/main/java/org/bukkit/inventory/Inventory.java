// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.block.Block;

public class Inventory {

    private final ItemStack[] items;
    private final Block block;

    public Inventory(int size, Block block) {
        this.items = new ItemStack[size];
        this.block = block;
    }

    public int getSize() { return items.length; }

    /**
     * The stored stack itself, so changing it changes the slot; null when the slot is empty.
     */
    public ItemStack getItem(int index) { return items[index]; }

    /**
     * Stores a copy. Null, air or an amount below 1 empties the slot.
     */
    public void setItem(int index, ItemStack item) {
        boolean empty = item == null || item.getType() == Material.AIR || item.getAmount() <= 0;
        items[index] = empty ? null : item.clone();
    }

    public InventoryHolder getHolder() { return (InventoryHolder) block.getState(); }
}
