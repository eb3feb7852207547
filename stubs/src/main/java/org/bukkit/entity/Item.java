// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * A dropped item. Its stack goes in and out as a copy.
 */
public class Item extends Entity {

    private ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(location);
        setItemStack(stack);
    }

    public ItemStack getItemStack()            { return stack.clone(); }
    public void setItemStack(ItemStack stack)  { this.stack = stack.clone(); }
}
