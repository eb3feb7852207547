// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block.data.type;

import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;

/**
 * A hopper faces down when placed.
 */
public class Hopper extends Directional {

    public Hopper() {
        setFacing(BlockFace.DOWN);
    }
}
