// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Entity {

    private final Location location;
    private boolean dead;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() { return location.clone(); }
    public void remove()          { dead = true; }
    public boolean isDead()       { return dead; }
}
