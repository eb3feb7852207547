package dev.talvario.fastflow;

import org.bukkit.block.Hopper;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;

/**
 * Cancela todos os InventoryMoveItemEvent originados por qualquer hopper,
 * impedindo que o hopper vanilla mova itens e garantindo que apenas o
 * HopperTask controla as transferências.
 */
public class HopperListener implements Listener {

    /**
     * HIGHEST priority means this cancel runs after lower-priority handlers. The match is on the
     * hopper block state, so every move a hopper block starts, push or pull, is blocked.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHopperMove(InventoryMoveItemEvent event) {
        Inventory initiator = event.getInitiator();
        if (initiator.getHolder() instanceof Hopper) {
            event.setCancelled(true);
        }
    }
}
