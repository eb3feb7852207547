// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block;

public class Crafter extends Container {

    private final boolean[] disabled = new boolean[9];

    public Crafter(Block block) {
        super(block, 9);
    }

    public boolean isSlotDisabled(int slot)                 { return disabled[slot]; }
    public void setSlotDisabled(int slot, boolean disabled) { this.disabled[slot] = disabled; }
}
