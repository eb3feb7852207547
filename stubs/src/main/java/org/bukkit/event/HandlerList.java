// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.event;

import org.bukkit.plugin.Plugin;

public class HandlerList {

    /**
     * Removes every handler that the plugin registered.
     */
    public static void unregisterAll(Plugin plugin) {
        plugin.getServer().getPluginManager().unregisterEvents(plugin);
    }
}
