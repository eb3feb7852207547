/*
 * Reads the plugin's settings once into final fields, so an edited config takes effect only when a
 * new instance is built, as the reload command does. A missing key falls back to the default
 * passed to its getter. When log-stats is on, the effective values are logged on construction.
 */
package dev.talvario.fastflow;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class HopperConfig {

    private final boolean enabled;
    private final int transferAmount;
    private final int transferCooldown;
    private final boolean pickupFromContainer;
    private final boolean pickupFromWorld;
    private final int maxHoppersPerTick;
    private final boolean skipInvalidDestination;
    private final boolean logStats;

    public HopperConfig(JavaPlugin plugin) {
        FileConfiguration cfg = plugin.getConfig();
        this.enabled               = cfg.getBoolean("enabled", true);
        // Clamped to at least 1: a configured 0 or -5 becomes 1, so each push and pull may move at
        // least one item.
        this.transferAmount        = Math.max(1, cfg.getInt("transfer-amount", 8));
        // Also clamped to 1 because it is the timer period in ticks; a configured 0 becomes a run
        // every tick.
        this.transferCooldown      = Math.max(1, cfg.getInt("transfer-cooldown", 2));
        this.pickupFromContainer   = cfg.getBoolean("pickup-from-container", true);
        this.pickupFromWorld       = cfg.getBoolean("pickup-from-world", true);
        // Not clamped: -1 means no cap, and any other value of 0 or below ends every pass before
        // its first hopper.
        this.maxHoppersPerTick     = cfg.getInt("max-hoppers-per-tick", -1);
        this.skipInvalidDestination = cfg.getBoolean("skip-invalid-destination", true);
        this.logStats              = cfg.getBoolean("log-stats", true);

        // Logged on every construction, so each reload prints the block again; enabled and
        // log-stats themselves are not printed.
        if (this.logStats) {
            plugin.getLogger().info("=== FastFlow Config ===");
            plugin.getLogger().info("Transfer amount:    " + transferAmount);
            plugin.getLogger().info("Transfer cooldown:  " + transferCooldown + " ticks");
            plugin.getLogger().info("Max hoppers/tick:   " + (maxHoppersPerTick == -1 ? "unlimited" : maxHoppersPerTick));
            plugin.getLogger().info("Pickup from container: " + pickupFromContainer);
            plugin.getLogger().info("Pickup from world:     " + pickupFromWorld);
            plugin.getLogger().info("Skip invalid dest:     " + skipInvalidDestination);
        }
    }

    public boolean isEnabled()                { return enabled; }
    public int getTransferAmount()            { return transferAmount; }
    public int getTransferCooldown()          { return transferCooldown; }
    public boolean isPickupFromContainer()    { return pickupFromContainer; }
    public boolean isPickupFromWorld()        { return pickupFromWorld; }
    public int getMaxHoppersPerTick()         { return maxHoppersPerTick; }
    public boolean isSkipInvalidDestination() { return skipInvalidDestination; }
    public boolean isLogStats()               { return logStats; }
}
