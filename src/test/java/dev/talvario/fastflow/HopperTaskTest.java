/*
 * Checks, pass by pass, what the plugin's repeating task moves for one hopper: pushes into the
 * block it faces, pulls from the block above, and pickups of dropped items in its own space. It
 * also checks that a locked hopper moves nothing and how the per-tick hopper limit behaves. Each
 * test places blocks with ServerTest's helpers after start, then advances the server. With the
 * default cooldown of 2, a pass runs on the first tick and then every second tick, so tick(1) is
 * one pass and a later tick(2) reaches the next one.
 */
package dev.talvario.fastflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Crafter;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HopperTaskTest extends ServerTest {

    /**
     * Renders a slot as amount and type, such as "5 STONE", or null when the slot is empty, so one
     * assertEquals checks both.
     */
    private static String slot(Inventory inventory, int index) {
        ItemStack stack = inventory.getItem(index);
        return stack == null ? null : stack.getAmount() + " " + stack.getType();
    }

    /**
     * Casts the block data to Levelled, which holds only for blocks whose data is Levelled; in
     * these tests those are composters.
     */
    private static int level(Block block) {
        return ((Levelled) block.getBlockData()).getLevel();
    }

    /**
     * The data read is a copy, so the new level counts only once it is written back with
     * setBlockData.
     */
    private static void setLevel(Block block, int level) {
        Levelled data = (Levelled) block.getBlockData();
        data.setLevel(level);
        block.setBlockData(data);
    }

    /**
     * Collects the stacks of entities within half a block of the block's centre, that is, inside
     * its space; every entity found is cast to Item.
     */
    private List<ItemStack> droppedIn(Block block) {
        List<ItemStack> stacks = new ArrayList<>();
        for (Entity entity : world.getNearbyEntities(block.getLocation().add(0.5, 0.5, 0.5), 0.5, 0.5, 0.5)) {
            stacks.add(((Item) entity).getItemStack());
        }
        return stacks;
    }

    @Test
    void pushSharesTheAmountAcrossSlots() throws Exception {
        start();
        Block chest = block(world, 1, 64, 0, Material.CHEST);
        Block hopper = hopper(world, 0, 64, 0, BlockFace.EAST, stack(Material.STONE, 5), stack(Material.COBBLESTONE, 10));
        // The amount of 8 runs through the slots in order: all 5 stone from slot 0, then 3 of the
        // 10 cobblestone, which leaves 7.
        server.tick(1);
        assertEquals("5 STONE", slot(inventory(chest), 0));
        assertEquals("3 COBBLESTONE", slot(inventory(chest), 1));
        assertNull(inventory(hopper).getItem(0));
        assertEquals("7 COBBLESTONE", slot(inventory(hopper), 1));
    }

    @Test
    void pushIntoAFurnaceSendsFuelToTheFuelSlotAndRefusesAnotherItem() throws Exception {
        start();
        FurnaceInventory furnace = (FurnaceInventory) inventory(block(world, 0, 63, 0, Material.FURNACE));
        furnace.setItem(0, stack(Material.CARROT, 1));
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.COAL, 2), stack(Material.POTATO, 2));
        // The coal goes to fuel slot 1; the potatoes stay because input slot 0 already holds a
        // carrot.
        server.tick(1);
        assertEquals("2 COAL", slot(furnace, 1));
        assertEquals("1 CARROT", slot(furnace, 0));
        assertEquals("2 POTATO", slot(inventory(hopper), 1));

        furnace.setItem(0, null);
        // Two ticks reach the next pass on tick 3, now that the input slot is empty.
        server.tick(2);
        assertEquals("2 POTATO", slot(furnace, 0));
    }

    @Test
    void pushIntoABrewingStandSortsFuelIngredientAndBottles() throws Exception {
        start();
        Inventory stand = inventory(block(world, 0, 63, 0, Material.BREWING_STAND));
        stand.setItem(0, stack(Material.POTION, 1));
        hopper(world, 0, 64, 0, BlockFace.DOWN,
                stack(Material.BLAZE_POWDER, 1), stack(Material.NETHER_WART, 2), stack(Material.SPLASH_POTION, 1));
        // Each item goes to its own slot: the powder to 4, the wart to 3, and the splash potion to
        // bottle slot 1, since slot 0 is taken.
        server.tick(1);
        assertEquals("1 BLAZE_POWDER", slot(stand, 4));
        assertEquals("2 NETHER_WART", slot(stand, 3));
        assertEquals("1 POTION", slot(stand, 0));
        assertEquals("1 SPLASH_POTION", slot(stand, 1));
    }

    @Test
    void pushIntoACrafterPutsOneItemInEachEnabledEmptySlot() throws Exception {
        start();
        Block block = block(world, 0, 63, 0, Material.CRAFTER);
        Crafter crafter = (Crafter) block.getState();
        // With slot 1 disabled and slot 0 filled, slots 2 to 4 are left for the three cobblestone,
        // one each.
        crafter.setSlotDisabled(1, true);
        crafter.getInventory().setItem(0, stack(Material.STONE, 1));
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.COBBLESTONE, 3));
        server.tick(1);
        assertEquals("1 STONE", slot(crafter.getInventory(), 0));
        assertNull(crafter.getInventory().getItem(1));
        for (int i = 2; i <= 4; i++) assertEquals("1 COBBLESTONE", slot(crafter.getInventory(), i));
        assertNull(inventory(hopper).getItem(0));
    }

    @Test
    void pushIntoAComposterRaisesItsLevelWithCompostablesOnly() throws Exception {
        start();
        Block composter = block(world, 0, 63, 0, Material.COMPOSTER);
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.WHEAT_SEEDS, 5), stack(Material.COOKED_CHICKEN, 3));
        // One level per seed takes 5 seeds to level 5; cooked chicken is not compostable and stays
        // in slot 1.
        server.tick(1);
        assertEquals(5, level(composter));
        assertEquals("3 COOKED_CHICKEN", slot(inventory(hopper), 1));
    }

    @Test
    void pushSkipsABlockWithoutAnInventory() throws Exception {
        start();
        block(world, 0, 63, 0, Material.STONE);
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.COBBLESTONE, 4));
        // The block below holds no inventory, so the pass leaves all 4 in the hopper.
        server.tick(1);
        assertEquals("4 COBBLESTONE", slot(inventory(hopper), 0));
    }

    @Test
    void pullTakesOneContainerSlotPerPass() throws Exception {
        start();
        Inventory chest = inventory(block(world, 0, 65, 0, Material.CHEST));
        chest.setItem(0, stack(Material.STONE, 3));
        chest.setItem(1, stack(Material.COBBLESTONE, 20));
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN);
        // A pass takes from slot 0 only, so 3 stone arrive and none of the 20 cobblestone, though
        // 5 more would fit under the amount of 8.
        server.tick(1);
        assertEquals(3, count(hopper, Material.STONE));
        assertEquals(0, count(hopper, Material.COBBLESTONE));
        // The next pass, on tick 3, takes a full 8 from slot 1.
        server.tick(2);
        assertEquals(8, count(hopper, Material.COBBLESTONE));
    }

    @Test
    void pullTakesOnlyTheFurnaceResult() throws Exception {
        start();
        FurnaceInventory furnace = (FurnaceInventory) inventory(block(world, 0, 65, 0, Material.FURNACE));
        furnace.setItem(0, stack(Material.POTATO, 4));
        furnace.setItem(1, stack(Material.COAL, 4));
        furnace.setResult(stack(Material.BAKED_POTATO, 10));
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN);
        // Of the 10 in result slot 2, the pass takes the amount, 8, and leaves 2; the input and
        // fuel stay where they are.
        server.tick(1);
        assertEquals("8 BAKED_POTATO", slot(inventory(hopper), 0));
        assertEquals("2 BAKED_POTATO", slot(furnace, 2));
        assertEquals("4 POTATO", slot(furnace, 0));
        assertEquals("4 COAL", slot(furnace, 1));
    }

    @Test
    void pullTakesOnlyTheBottlesOfABrewingStand() throws Exception {
        start();
        Inventory stand = inventory(block(world, 0, 65, 0, Material.BREWING_STAND));
        stand.setItem(1, stack(Material.POTION, 1));
        stand.setItem(3, stack(Material.NETHER_WART, 2));
        stand.setItem(4, stack(Material.BLAZE_POWDER, 3));
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN);
        // Three ticks hold passes on ticks 1 and 3; the single potion goes in the first, and the
        // second finds no bottle and leaves the wart and powder alone.
        server.tick(3);
        assertEquals("1 POTION", slot(inventory(hopper), 0));
        assertNull(inventory(hopper).getItem(1));
        assertEquals("2 NETHER_WART", slot(stand, 3));
        assertEquals("3 BLAZE_POWDER", slot(stand, 4));
    }

    @Test
    void pullTakesBoneMealFromAFullComposterOnly() throws Exception {
        start();
        Block composter = block(world, 0, 65, 0, Material.COMPOSTER);
        setLevel(composter, 7);
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN);
        // Level 7 is one short of the composter's maximum of 8, so no bone meal comes out.
        server.tick(1);
        assertEquals(0, count(hopper, Material.BONE_MEAL));

        setLevel(composter, 8);
        // At level 8, the pass on tick 3 takes one bone meal and resets the composter to level 0.
        server.tick(2);
        assertEquals(1, count(hopper, Material.BONE_MEAL));
        assertEquals(0, level(composter));
    }

    @Test
    void pickupTakesItemsInTheHopperSpaceAndLeavesWhatDoesNotFit() throws Exception {
        start();
        // Four full stone stacks and 60 cobblestone leave room for just 4 more cobblestone and no
        // stone.
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.STONE, 64), stack(Material.STONE, 64),
                stack(Material.STONE, 64), stack(Material.STONE, 64), stack(Material.COBBLESTONE, 60));
        // Two drops lie inside the hopper's space, one at its centre and one near its edge; the
        // third lies two blocks up, out of reach.
        world.dropItem(new Location(world, 0.5, 64.5, 0.5), stack(Material.COBBLESTONE, 10));
        world.dropItem(new Location(world, 0.2, 64.9, 0.7), stack(Material.STONE, 1));
        world.dropItem(new Location(world, 0.5, 66.5, 0.5), stack(Material.COBBLESTONE, 1));
        server.tick(1);
        // 4 of the 10 cobblestone fit (60 + 4 = 64), so an entity of 6 remains next to the stone
        // that never moved, 2 entities in all.
        assertEquals(64, count(hopper, Material.COBBLESTONE));
        List<ItemStack> left = droppedIn(hopper);
        assertEquals(2, left.size());
        assertTrue(left.stream().anyMatch(stack -> stack.getType() == Material.COBBLESTONE && stack.getAmount() == 6));
        assertEquals(1, droppedIn(world.getBlockAt(0, 66, 0)).size());
    }

    @Test
    void pickupWholeStackRemovesTheEntityAndNothingWhenPickupIsOff() throws Exception {
        start("pickup-from-world: false");
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN);
        world.dropItem(new Location(world, 0.5, 64.5, 0.5), stack(Material.COBBLESTONE, 10));
        // With pickup off, the drop stays as an entity.
        server.tick(1);
        assertEquals(1, droppedIn(hopper).size());

        writeConfig("pickup-from-world: true");
        server.dispatch("fastflow reload", true);
        // The reloaded task runs on the next tick and takes the whole stack of 10, so the entity
        // is removed rather than shrunk.
        server.tick(1);
        assertEquals(10, count(hopper, Material.COBBLESTONE));
        assertTrue(droppedIn(hopper).isEmpty());
    }

    @Test
    void aLockedHopperMovesNothing() throws Exception {
        start();
        Block chest = block(world, 0, 63, 0, Material.CHEST);
        Block hopper = hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.STONE, 10));
        // The enabled flag is set on a copy of the data and takes effect only when written back; a
        // disabled hopper is a locked one.
        org.bukkit.block.data.type.Hopper data = (org.bukkit.block.data.type.Hopper) hopper.getBlockData();
        data.setEnabled(false);
        hopper.setBlockData(data);
        server.tick(1);
        assertEquals(0, count(chest, Material.STONE));
    }

    @Test
    void maxHoppersPerTickCountsAcrossWorldsAndResumesWhereItStopped() throws Exception {
        // The world is made before start but added after it, because start builds the server whose
        // list it joins; the overworld stays first, so ServerTest's world is unchanged.
        World nether = new World("world_nether");
        start("max-hoppers-per-tick: 1");
        server.getWorlds().add(nether);
        Block chest = block(world, 0, 63, 0, Material.CHEST);
        Block otherChest = block(nether, 0, 63, 0, Material.CHEST);
        hopper(world, 0, 64, 0, BlockFace.DOWN, stack(Material.STONE, 10));
        hopper(nether, 0, 64, 0, BlockFace.DOWN, stack(Material.STONE, 10));
        // With a limit of 1, the first pass handles the overworld hopper only.
        server.tick(1);
        assertEquals(8, count(chest, Material.STONE));
        assertEquals(0, count(otherChest, Material.STONE));
        // The pass on tick 3 picks up at the nether hopper, so the overworld chest stays at 8.
        server.tick(2);
        assertEquals(8, count(chest, Material.STONE));
        assertEquals(8, count(otherChest, Material.STONE));

        writeConfig("max-hoppers-per-tick: 0");
        server.dispatch("fastflow reload", true);
        // At a limit of 0 nothing is expected to move, though each hopper still holds 2 stone.
        server.tick(1);
        assertEquals(8, count(chest, Material.STONE));
        assertEquals(8, count(otherChest, Material.STONE));
    }
}
