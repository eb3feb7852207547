/*
 * Tests the plugin's lifecycle through ServerTest: what enabling writes and logs, that a config
 * with enabled false starts neither the repeating task nor the move listener, that stopping the
 * server ends the task, and what the reload command replies and restarts. Counts in a chest under
 * a hopper show which passes ran. The defaults give 8 items per pass every 2 ticks.
 */
package dev.talvario.fastflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.junit.jupiter.api.Test;

class FastFlowTest extends ServerTest {

    private Block chest;
    private Block hopper;

    /** A hopper with 40 cobblestone above a chest. */
    private void hopperOverChest() {
        // The chest goes in first, one block under the hopper, which faces down into it.
        chest = block(world, 0, 63, 0, Material.CHEST);
        hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.COBBLESTONE, 40));
    }

    @Test
    void enableCopiesConfigLogsAndRunsFromTheFirstTickEveryCooldown() throws Exception {
        start();
        assertTrue(Files.exists(folder.resolve("plugins/FastFlow/config.yml")));
        assertTrue(server.output.contains("[FastFlow] === FastFlow Config ==="));
        assertTrue(server.output.contains("[FastFlow] FastFlow v1.4 enabled. Cooldown=2 ticks, Amount=8"));

        hopperOverChest();
        // The first pass runs on tick 1, none runs on tick 2, and the next runs on tick 3, so the
        // counts read 8, 8, then 16.
        server.tick(1);
        assertEquals(8, count(chest, Material.COBBLESTONE));
        server.tick(1);
        assertEquals(8, count(chest, Material.COBBLESTONE));
        server.tick(1);
        assertEquals(16, count(chest, Material.COBBLESTONE));
    }

    @Test
    void disabledInConfigStartsNoTaskAndNoListener() throws Exception {
        // With log-stats false as well, the disabled message is expected to be the only line of
        // output.
        start("enabled: false", "log-stats: false");
        assertEquals(List.of("[FastFlow] FastFlow is disabled in config."), server.output);

        hopperOverChest();
        server.tick(8);
        // Only the server's own vanilla move, one item, goes through.
        assertEquals(1, count(chest, Material.COBBLESTONE));

        // A reload that enables the plugin sets up the listener too: four passes of 8, and the
        // vanilla move of the 16th tick is cancelled.
        writeConfig("enabled: true");
        server.dispatch("fastflow reload", true);
        server.tick(8);
        // 1 vanilla item plus 4 × 8 gives 33.
        assertEquals(33, count(chest, Material.COBBLESTONE));
    }

    @Test
    void stopCancelsTheTask() throws Exception {
        start();
        hopperOverChest();
        // The server stops before any tick, and afterwards not a single item is expected to reach
        // the chest, not even by a vanilla move.
        server.stop();
        assertTrue(server.output.contains("[FastFlow] FastFlow disabled."));

        server.tick(8);
        assertEquals(0, count(chest, Material.COBBLESTONE));
    }

    @Test
    void reloadRestartsTheTaskWithTheEditedConfig() throws Exception {
        start();
        hopperOverChest();
        // Writing the file alone changes nothing until the reload command reads it.
        writeConfig("transfer-amount: 3", "transfer-cooldown: 5");

        assertEquals(List.of("§aFastFlow reloaded! Cooldown=5 ticks, Amount=3"), server.dispatch("fastflow reload", true));
        // Five ticks with a cooldown of 5 hold one pass, on the first tick; the old 2-tick task
        // would have moved 8 on ticks 1, 3 and 5.
        server.tick(5);
        // One pass of the new task alone: the old one no longer runs.
        assertEquals(3, count(chest, Material.COBBLESTONE));
    }

    @Test
    void reloadAnswersUsageAndPermissionAndDisabledConfig() throws Exception {
        start();
        hopperOverChest();
        assertEquals(List.of("§eUsage: /fastflow reload"), server.dispatch("fastflow", true));
        assertEquals(List.of("§eUsage: /fastflow reload"), server.dispatch("fastflow help", true));
        // With false as dispatch's second argument, the permission reply comes back instead of a
        // reload.
        assertEquals(List.of("§cYou don't have permission."), server.dispatch("fastflow reload", false));

        writeConfig("enabled: false");
        // A reload that finds enabled false answers with the disabled message and, as the lines
        // below expect, leaves nothing running.
        assertEquals(List.of("§eFastFlow is disabled in config."), server.dispatch("fastflow reload", true));
        server.tick(8);
        // No task, and no listener left to cancel the vanilla move.
        assertEquals(1, count(chest, Material.COBBLESTONE));
    }
}
