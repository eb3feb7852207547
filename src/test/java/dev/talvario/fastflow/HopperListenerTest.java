/*
 * Checks which inventory moves the plugin's listener cancels: it fires InventoryMoveItemEvent
 * through the plugin manager and reads the cancelled flag.
 */
package dev.talvario.fastflow;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class HopperListenerTest extends ServerTest {

    /**
     * Builds a move of one stone, fires it at every listener, and reports whether one of them
     * cancelled it.
     */
    private boolean cancelled(Inventory source, Inventory destination, boolean didSourceInitiate) {
        InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, stack(Material.STONE, 1), destination, didSourceInitiate);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    @Test
    void cancelsMovesThatAHopperInitiatesOnly() throws Exception {
        start();
        Inventory hopper = inventory(hopper(world, 0, 64, 0, BlockFace.DOWN));
        Inventory chest = inventory(block(world, 0, 65, 0, Material.CHEST));

        assertTrue(cancelled(hopper, chest, true), "push");
        // The hopper is the destination and the source did not start the move, so this is a pull
        // by the hopper, and it is cancelled too.
        assertTrue(cancelled(chest, hopper, false), "pull");
        assertFalse(cancelled(chest, hopper, true), "started by the chest");
    }
}
