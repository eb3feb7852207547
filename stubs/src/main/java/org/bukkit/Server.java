// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A plain class here, built directly by the test server; in Bukkit, Server is an interface.
 */
public class Server {

    private final List<World> worlds = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /**
     * An anonymous logger, where Bukkit's Server gives the server's own logger.
     */
    private final Logger logger = Logger.getAnonymousLogger();

    public List<World> getWorlds()              { return worlds; }
    public PluginManager getPluginManager()     { return pluginManager; }
    public BukkitScheduler getScheduler()       { return scheduler; }
    public Logger getLogger()                   { return logger; }
}
