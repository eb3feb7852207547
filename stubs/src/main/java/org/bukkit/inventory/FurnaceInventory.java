// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.inventory;

import org.bukkit.block.Block;

/**
 * Slot 0 smelts, slot 1 holds the fuel and slot 2 the result.
 */
public class FurnaceInventory extends Inventory {

    public FurnaceInventory(Block block) {
        super(3, block);
    }

    public ItemStack getSmelting()          { return getItem(0); }
    public ItemStack getFuel()              { return getItem(1); }
    public ItemStack getResult()            { return getItem(2); }
    public void setResult(ItemStack stack)  { setItem(2, stack); }
}
