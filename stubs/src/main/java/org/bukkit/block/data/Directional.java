// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public class Directional extends BlockData {

    private BlockFace facing;

    public BlockFace getFacing()            { return facing; }
    public void setFacing(BlockFace facing) { this.facing = facing; }
}
