/*
 * Runs hopper item movement through the plugin's own timer instead of vanilla hopper transfers,
 * and rebuilds it on /fastflow reload. onEnable writes the default config if it is missing and
 * builds a HopperConfig from it. When the config is enabled, it registers HopperListener to cancel
 * moves started by hoppers and schedules a HopperTask to do the moving. The task field holds the
 * one running timer, and the reload command tears down and rebuilds the config, listener and task.
 */
package dev.talvario.fastflow;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class FastFlow extends JavaPlugin {

    private HopperConfig hopperConfig;
    private BukkitTask task;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        hopperConfig = new HopperConfig(this);

        // When disabled, neither the listener nor the timer exists, so vanilla hoppers keep
        // working and task stays null.
        if (!hopperConfig.isEnabled()) {
            getLogger().info("FastFlow is disabled in config.");
            return;
        }

        // Registra listener para cancelar InventoryMoveItemEvent de hoppers
        getServer().getPluginManager().registerEvents(new HopperListener(), this);

        startTask();
        getLogger().info("FastFlow v1.4 enabled. Cooldown=" + hopperConfig.getTransferCooldown() + " ticks, Amount=" + hopperConfig.getTransferAmount());
    }

    @Override
    public void onDisable() {
        stopTask();
        getLogger().info("FastFlow disabled.");
    }

    private void startTask() {
        // The first run is immediate (delay 0), then one every transfer-cooldown ticks; a cooldown
        // of 2 gives ten runs per second at the normal 20 ticks per second.
        task = getServer().getScheduler().runTaskTimer(this,
                new HopperTask(this, hopperConfig),
                0L,
                hopperConfig.getTransferCooldown());
    }

    private void stopTask() {
        // task is null if the config was disabled at startup; after a cancel it stays set but
        // cancelled, so repeated calls do nothing.
        if (task != null && !task.isCancelled()) task.cancel();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("fastflow")) return true;

        // Any first argument other than reload, or none at all, gets the usage line; the
        // permission check applies only to reload.
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sender.sendMessage("§eUsage: /fastflow reload");
            return true;
        }

        if (!sender.hasPermission("fastflow.reload")) {
            sender.sendMessage("§cYou don't have permission.");
            return true;
        }

        // The old timer must be cancelled before the field is replaced, or it would keep running
        // with the old config. The listener goes too, and comes back only if the config enables it.
        stopTask();
        HandlerList.unregisterAll(this);
        reloadConfig();
        hopperConfig = new HopperConfig(this);

        if (hopperConfig.isEnabled()) {
            getServer().getPluginManager().registerEvents(new HopperListener(), this);
            startTask();
            sender.sendMessage("§aFastFlow reloaded! Cooldown=" + hopperConfig.getTransferCooldown() + " ticks, Amount=" + hopperConfig.getTransferAmount());
        } else {
            sender.sendMessage("§eFastFlow is disabled in config.");
        }

        return true;
    }
}
