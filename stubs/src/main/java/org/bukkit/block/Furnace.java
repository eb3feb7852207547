// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block;

import org.bukkit.inventory.FurnaceInventory;

public class Furnace extends Container {

    public Furnace(Block block) {
        super(block, new FurnaceInventory(block));
    }

    @Override
    public FurnaceInventory getInventory() { return (FurnaceInventory) super.getInventory(); }
}
