// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Fired when a block moves an item between two inventories; cancelled, nothing moves.
 */
public class InventoryMoveItemEvent extends Event implements Cancellable {

    private final Inventory source;
    private final ItemStack item;
    private final Inventory destination;
    private final boolean didSourceInitiate;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory source, ItemStack item, Inventory destination, boolean didSourceInitiate) {
        this.source = source;
        this.item = item;
        this.destination = destination;
        this.didSourceInitiate = didSourceInitiate;
    }

    public Inventory getSource()      { return source; }
    public Inventory getDestination() { return destination; }
    public ItemStack getItem()        { return item; }

    /**
     * The source when it pushes, the destination when it pulls.
     */
    public Inventory getInitiator() { return didSourceInitiate ? source : destination; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
