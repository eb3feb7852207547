// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block.data;

public class Levelled extends BlockData {

    private final int maximumLevel;
    private int level;

    public Levelled(int maximumLevel) {
        this.maximumLevel = maximumLevel;
    }

    public int getLevel()           { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getMaximumLevel()    { return maximumLevel; }
}
