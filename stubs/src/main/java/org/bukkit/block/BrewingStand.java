// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.block;

/**
 * Slots 0 to 2 hold bottles, 3 the ingredient and 4 the blaze powder.
 */
public class BrewingStand extends Container {

    public BrewingStand(Block block) {
        super(block, 5);
    }
}
