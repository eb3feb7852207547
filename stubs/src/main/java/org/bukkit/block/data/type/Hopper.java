// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

/**
 * A hopper faces down when placed, and is enabled until redstone power locks it.
 */
public class Hopper extends Directional {

    private boolean enabled = true;

    public Hopper() {
        setFacing(BlockFace.DOWN);
    }

    public boolean isEnabled()                { return enabled; }
    public void setEnabled(boolean enabled)   { this.enabled = enabled; }
}
