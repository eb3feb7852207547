/*
 * Plugin entry point: it writes the default config if none exists, builds a HopperConfig from it
 * and, when that is enabled, schedules a HopperTask on a repeating timer. The /fasthopper reload
 * command re-reads the file, replaces the HopperConfig, and then restarts or stops the timer to
 * match. The schedule handle is kept in a field so that stopTask can cancel the running timer.
 */
package dev.talvario.fasthopper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class FastHopper extends JavaPlugin {

    private HopperTask hopperTask;
    private BukkitTask task;
    private HopperConfig hopperConfig;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        hopperConfig = new HopperConfig(this);

        // When disabled, no timer is scheduled at all, and a later reload with enabled true starts
        // one.
        if (!hopperConfig.isEnabled()) {
            getLogger().info("FastHopper is disabled in config.");
            return;
        }

        startTask();
        getLogger().info("FastHopper v1.0.0 enabled. Cooldown=" + hopperConfig.getTransferCooldown() + " ticks, Amount=" + hopperConfig.getTransferAmount());
    }

    @Override
    public void onDisable() {
        stopTask();
        getLogger().info("FastHopper disabled.");
    }

    private void startTask() {
        // Any running timer is cancelled first, so a reload never leaves two tasks moving items at
        // once.
        stopTask();
        hopperTask = new HopperTask(this, hopperConfig);
        // The cooldown is both the first delay and the period, so transfer-cooldown 2 runs the
        // task every 2 server ticks on the main thread.
        task = getServer().getScheduler().runTaskTimer(
                this,
                hopperTask,
                hopperConfig.getTransferCooldown(),
                hopperConfig.getTransferCooldown()
        );
    }

    private void stopTask() {
        if (task != null && !task.isCancelled()) {
            task.cancel();
            task = null;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("fasthopper")) return false;

        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("§eUsage: /fasthopper reload");
            return true;
        }

        if (!sender.hasPermission("fasthopper.reload")) {
            sender.sendMessage("§cYou don't have permission.");
            return true;
        }

        // The file is re-read before the new HopperConfig is built; without this, the new config
        // would still see the old values.
        reloadConfig();
        hopperConfig = new HopperConfig(this);
        if (!hopperConfig.isEnabled()) {
            stopTask();
            sender.sendMessage("§eFastHopper is disabled in config.");
            return true;
        }
        startTask();
        sender.sendMessage("§aFastHopper reloaded! Cooldown=" + hopperConfig.getTransferCooldown() + " ticks, Amount=" + hopperConfig.getTransferAmount());
        return true;
    }

    public HopperConfig getHopperConfig() {
        return hopperConfig;
    }
}
