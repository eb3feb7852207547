// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit;

/**
 * Carries no yaw or pitch, unlike Bukkit's Location, whose constructors and clone also keep those
 * two angles.
 */
public class Location implements Cloneable {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public World getWorld() { return world; }
    public double getX()    { return x; }
    public double getY()    { return y; }
    public double getZ()    { return z; }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
