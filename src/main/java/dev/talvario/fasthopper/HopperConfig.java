/*
 * Reads the plugin settings once, in the constructor, into final fields, so each HopperConfig is a
 * fixed snapshot and a reload builds a new one instead of changing this one. A missing key falls
 * back to the default passed in its getter call. When log-stats is on, the resolved values are
 * written to the plugin log.
 */
package dev.talvario.fasthopper;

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
        this.enabled = plugin.getConfig().getBoolean("enabled", true);
        // Amount and cooldown are clamped to at least 1: a transfer-cooldown of 0 or -5 becomes 1
        // tick, and a transfer-amount of 0 becomes 1 item per move.
        this.transferAmount = Math.max(1, plugin.getConfig().getInt("transfer-amount", 8));
        this.transferCooldown = Math.max(1, plugin.getConfig().getInt("transfer-cooldown", 2));
        this.pickupFromContainer = plugin.getConfig().getBoolean("pickup-from-container", true);
        this.pickupFromWorld = plugin.getConfig().getBoolean("pickup-from-world", true);
        // This value is not clamped, and -1 means no cap both in the log line below and in
        // HopperTask.run.
        this.maxHoppersPerTick = plugin.getConfig().getInt("max-hoppers-per-tick", -1);
        this.skipInvalidDestination = plugin.getConfig().getBoolean("skip-invalid-destination", true);
        this.logStats = plugin.getConfig().getBoolean("log-stats", true);

        // Logging happens in the constructor, so the block is written again on every reload while
        // log-stats stays true.
        if (this.logStats) {
            plugin.getLogger().info("=== FastHopper Config ===");
            plugin.getLogger().info("Transfer Amount : " + transferAmount);
            plugin.getLogger().info("Transfer Cooldown: " + transferCooldown + " ticks");
            plugin.getLogger().info("Pickup Container: " + pickupFromContainer);
            plugin.getLogger().info("Pickup World    : " + pickupFromWorld);
            plugin.getLogger().info("Max/Tick        : " + (maxHoppersPerTick == -1 ? "unlimited" : maxHoppersPerTick));
            plugin.getLogger().info("Skip Invalid    : " + skipInvalidDestination);
            plugin.getLogger().info("========================");
        }
    }

    public boolean isEnabled() { return enabled; }
    public int getTransferAmount() { return transferAmount; }
    public int getTransferCooldown() { return transferCooldown; }
    public boolean isPickupFromContainer() { return pickupFromContainer; }
    public boolean isPickupFromWorld() { return pickupFromWorld; }
    public int getMaxHoppersPerTick() { return maxHoppersPerTick; }
    public boolean isSkipInvalidDestination() { return skipInvalidDestination; }
    public boolean isLogStats() { return logStats; }
}
