/*
 * Moves items for the hoppers in the loaded chunks of each world, once per timer run. For each
 * world, run rebuilds the hopper list and applies the per-pass cap through resumeAt. For each
 * unlocked hopper it pushes into the block the hopper faces, pulls from the block above, and picks
 * up dropped items above it. Transfers go through slot-aware helpers: furnaces, brewing stands and
 * crafters get fixed slots, and any other inventory is filled by addGeneric. Resume state lives in
 * this instance, so the new task built on reload starts every world from its first hopper.
 */
package dev.talvario.fasthopper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class HopperTask implements Runnable {

    private final FastHopper plugin;
    private final HopperConfig config;

    // Furnace Slots
    private static final int FURNACE_INPUT = 0;
    private static final int FURNACE_FUEL = 1;
    private static final int FURNACE_OUTPUT = 2;

    // Brewing Slots
    private static final int BREW_BOTTLE_0 = 0;
    private static final int BREW_BOTTLE_1 = 1;
    private static final int BREW_BOTTLE_2 = 2;
    private static final int BREW_INGREDIENT = 3;
    private static final int BREW_FUEL = 4;

    // Brewing Ingredients
    private static final Set<Material> BREW_INGREDIENTS = Set.of(
            Material.NETHER_WART,
            Material.REDSTONE,
            Material.GLOWSTONE_DUST,
            Material.FERMENTED_SPIDER_EYE,
            Material.GUNPOWDER,
            Material.DRAGON_BREATH,
            Material.SUGAR,
            Material.RABBIT_FOOT,
            Material.GLISTERING_MELON_SLICE,
            Material.SPIDER_EYE,
            Material.PUFFERFISH,
            Material.MAGMA_CREAM,
            Material.GOLDEN_CARROT,
            Material.GHAST_TEAR,
            Material.TURTLE_HELMET,
            Material.PHANTOM_MEMBRANE,
            Material.BLAZE_POWDER
    );

    // Brewing Bottles
    private static final Set<Material> BREW_BOTTLES = Set.of(
            Material.GLASS_BOTTLE,
            Material.POTION,
            Material.SPLASH_POTION,
            Material.LINGERING_POTION
    );

    // Where the pass that the cap stopped left off, per world name
    private final Map<String, Integer> resumeAt = new HashMap<>();

    public HopperTask(FastHopper plugin, HopperConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * Worlds are handled one at a time and processed is reset for each, so the cap applies per
     * world: with max-hoppers-per-tick 50 and three worlds, up to 150 hoppers are worked per run.
     */
    @Override
    public void run() {
        for (World world : plugin.getServer().getWorlds()) {
            List<Block> hoppers = getHopperBlocks(world);
            int processed = 0;
            // A world that the cap stopped is resumed at its next hopper, and one that reaches its
            // last hopper starts from the first in the next pass.
            int start = resumeAt.getOrDefault(world.getName(), 0);
            resumeAt.remove(world.getName());
            int index = 0;
            for (Block hopperBlock : hoppers) {
                // index is bumped before the cap check, so from here on index - 1 is the position
                // of the current hopper.
                if (index++ < start) continue;
                // The cap test comes before the hopper checks, and processed grows only after
                // them, so a locked hopper does not use up the cap.
                if (config.getMaxHoppersPerTick() != -1 && processed >= config.getMaxHoppersPerTick()) {
                    // Example with cap 10 and 25 hoppers in an unchanged order: the first run
                    // works positions 0 to 9 and stores 10, the next works 10 to 19 and stores 20,
                    // and the third works 20 to 24 and stores nothing.
                    resumeAt.put(world.getName(), index - 1);
                    break;
                }
                if (!(hopperBlock.getState() instanceof Hopper hopper)) continue;
                // A hopper locked by redstone power moves nothing.
                if (hopperBlock.getBlockData() instanceof org.bukkit.block.data.type.Hopper data && !data.isEnabled()) continue;

                Inventory inv = hopper.getInventory();
                // Push runs before pull and pickup, so items taken in this pass are pushed on a
                // later pass. Each of the three steps has its own transfer-amount budget, so one
                // hopper can move up to three times that amount per run.
                pushItems(hopperBlock, inv);
                if (config.isPickupFromContainer()) pullFromContainer(hopperBlock, inv);
                if (config.isPickupFromWorld()) pickupEntities(hopperBlock, inv);
                processed++;
            }
        }
    }

    /**
     * The list is rebuilt every pass in chunk order. Under a cap, each pass goes on from where the
     * last one stopped.
     */
    private List<Block> getHopperBlocks(World world) {
        List<Block> hoppers = new ArrayList<>();
        // Only loaded chunks are scanned, so a hopper in an unloaded chunk moves nothing here.
        for (Chunk chunk : world.getLoadedChunks()) {
            for (BlockState state : chunk.getTileEntities()) {
                if (state instanceof Hopper) {
                    hoppers.add(state.getBlock());
                }
            }
        }
        return hoppers;
    }

    private boolean pushItems(Block hopperBlock, Inventory hopperInv) {
        if (!(hopperBlock.getBlockData() instanceof org.bukkit.block.data.type.Hopper data)) return false;

        // The target is the neighbouring block in the direction stored in the hopper's block data.
        Block targetBlock = hopperBlock.getRelative(data.getFacing());
        // With skipping off, this exit is passed by, but the null check below still ends the push
        // when the target holds no inventory.
        if (config.isSkipInvalidDestination() && !isValidContainer(targetBlock)) return false;

        Inventory targetInv = getInventory(targetBlock);
        if (targetInv == null) return false;

        int movedTotal = 0;
        int max = config.getTransferAmount();

        // Slots are walked in order until transfer-amount items have moved. Example with amount 8:
        // slot 0 holds 5 cobblestone and slot 1 holds 10; slot 0 offers 5, and if all of them fit,
        // slot 1 offers only min(10, 3) = 3.
        for (int i = 0; i < hopperInv.getSize(); i++) {
            if (movedTotal >= max) break;
            ItemStack item = hopperInv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            int tryAmount = Math.min(item.getAmount(), max - movedTotal);
            int moved = addItemSafe(targetInv, targetBlock, item, tryAmount);

            if (moved > 0) {
                // The source is reduced only by what actually went in, and its slot is cleared
                // once the amount reaches zero.
                item.setAmount(item.getAmount() - moved);
                if (item.getAmount() <= 0) hopperInv.setItem(i, null);
                movedTotal += moved;
            }
        }
        return movedTotal > 0;
    }

    private void pullFromContainer(Block hopperBlock, Inventory hopperInv) {
        Block above = hopperBlock.getRelative(BlockFace.UP);
        // Only the block straight above is pulled from, and this check is made whatever
        // skip-invalid-destination says.
        if (!isValidContainer(above)) return;
        Inventory aboveInv = getInventory(above);
        if (aboveInv == null) return;

        int movedTotal = 0;
        int max = config.getTransferAmount();
        // A furnace gives only its output and a brewing stand only its bottle slots. A crafter
        // keeps no result slot, so it gives nothing. Other containers give every slot.
        int[] safeSlots = getSafeSourceSlots(above, aboveInv);

        for (int slot : safeSlots) {
            if (movedTotal >= max) break;
            ItemStack item = aboveInv.getItem(slot);
            if (item == null || item.getType() == Material.AIR) continue;

            int tryAmount = Math.min(item.getAmount(), max - movedTotal);
            int moved = addToHopper(hopperInv, item, tryAmount);

            if (moved > 0) {
                item.setAmount(item.getAmount() - moved);
                if (item.getAmount() <= 0) aboveInv.setItem(slot, null);
                movedTotal += moved;
            }
        }
    }

    private void pickupEntities(Block hopperBlock, Inventory hopperInv) {
        // The centre is half a block in from the hopper's corner on each horizontal axis and 1.5
        // blocks up, and the half-extents are 0.5, so the search box is exactly the block space
        // above the hopper.
        Location center = hopperBlock.getLocation().add(0.5, 1.5, 0.5);
        Collection<Entity> entities = hopperBlock.getWorld().getNearbyEntities(center, 0.5, 0.5, 0.5);

        int movedTotal = 0;
        int max = config.getTransferAmount();

        for (Entity e : entities) {
            if (movedTotal >= max) break;
            // Only dropped item entities are taken; mobs, players and other entities in the box
            // are ignored.
            if (!(e instanceof Item itemEntity)) continue;

            ItemStack stack = itemEntity.getItemStack();
            int tryAmount = Math.min(stack.getAmount(), max - movedTotal);
            int moved = addToHopper(hopperInv, stack, tryAmount);

            if (moved > 0) {
                stack.setAmount(stack.getAmount() - moved);
                // An emptied item entity is removed, and a partly taken one gets its smaller stack
                // set back on it.
                if (stack.getAmount() <= 0) itemEntity.remove();
                else itemEntity.setItemStack(stack);
                movedTotal += moved;
            }
        }
    }

    // ================== SAFE SLOT HANDLING ==================

    private int[] getSafeSourceSlots(Block block, Inventory inv) {
        if (block.getState() instanceof Furnace) return new int[]{FURNACE_OUTPUT};
        if (block.getState() instanceof BrewingStand) return new int[]{BREW_BOTTLE_0, BREW_BOTTLE_1, BREW_BOTTLE_2};
        if (isCrafter(block)) return new int[0];
        // Any other holder offers all its slots, from 0 to size - 1.
        int[] all = new int[inv.getSize()];
        for (int i = 0; i < all.length; i++) all[i] = i;
        return all;
    }

    private int addItemSafe(Inventory targetInv, Block targetBlock, ItemStack item, int amount) {
        // Targets are routed in order: furnace, brewing stand, crafter, then any other inventory.
        if (targetBlock.getState() instanceof Furnace furnace) return addToFurnace(furnace, item, amount);
        if (targetBlock.getState() instanceof BrewingStand) return addToBrewingStand(targetInv, item, amount);
        if (isCrafter(targetBlock)) return addToCrafter(targetInv, item, amount);
        return addGeneric(targetInv, item, amount);
    }

    // ================== CONTAINER HELPERS ==================

    private int addToFurnace(Furnace furnace, ItemStack item, int amount) {
        FurnaceInventory inv = furnace.getInventory();
        // Anything isFuel accepts goes to the fuel slot and everything else to the input slot, so
        // an oak log counts as fuel here and is never placed in the input slot.
        if (isFuel(item.getType())) return fillSlot(inv, FURNACE_FUEL, item, amount, inv.getItem(FURNACE_FUEL));
        return fillSlot(inv, FURNACE_INPUT, item, amount, inv.getItem(FURNACE_INPUT));
    }

    /**
     * Moves into one slot only. An empty slot gets a copy of the item with the full amount. A
     * matching stack is topped up to its max: for example, 60 coal with a max of 64 and amount 8
     * takes 4. A different item, or a stack that is already full, takes nothing.
     */
    private int fillSlot(Inventory inv, int slot, ItemStack item, int amount, ItemStack current) {
        if (current == null || current.getType() == Material.AIR) {
            ItemStack newStack = item.clone();
            newStack.setAmount(amount);
            inv.setItem(slot, newStack);
            return amount;
        }
        if (current.isSimilar(item)) {
            int space = current.getMaxStackSize() - current.getAmount();
            int move = Math.min(space, amount);
            if (move > 0) {
                current.setAmount(current.getAmount() + move);
                inv.setItem(slot, current);
                return move;
            }
        }
        return 0;
    }

    private int addToBrewingStand(Inventory inv, ItemStack item, int amount) {
        Material mat = item.getType();
        // Blaze powder is also in BREW_INGREDIENTS, but this check comes first, so it always goes
        // to the fuel slot.
        if (mat == Material.BLAZE_POWDER) return fillSlot(inv, BREW_FUEL, item, amount, inv.getItem(BREW_FUEL));
        if (BREW_INGREDIENTS.contains(mat)) return fillSlot(inv, BREW_INGREDIENT, item, amount, inv.getItem(BREW_INGREDIENT));
        if (BREW_BOTTLES.contains(mat)) {
            // Bottle slots are tried from 0 to 2, and the first one that takes anything ends the
            // call, so one call fills at most one bottle slot.
            for (int slot = BREW_BOTTLE_0; slot <= BREW_BOTTLE_2; slot++) {
                int moved = fillSlot(inv, slot, item, amount, inv.getItem(slot));
                if (moved > 0) return moved;
            }
        }
        return 0;
    }

    private int addToCrafter(Inventory inv, ItemStack item, int amount) {
        int movedTotal = 0;
        // Only the nine grid slots are used, and matching stacks are topped up before any empty
        // slot is filled.
        for (int i = 0; i < 9 && movedTotal < amount; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur != null && cur.isSimilar(item)) {
                int space = cur.getMaxStackSize() - cur.getAmount();
                int move = Math.min(space, amount - movedTotal);
                if (move > 0) {
                    cur.setAmount(cur.getAmount() + move);
                    inv.setItem(i, cur);
                    movedTotal += move;
                }
            }
        }
        // The whole remainder goes into the first empty slot found, so at most one empty grid slot
        // is filled per call.
        for (int i = 0; i < 9 && movedTotal < amount; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur == null || cur.getType() == Material.AIR) {
                ItemStack newStack = item.clone();
                newStack.setAmount(amount - movedTotal);
                inv.setItem(i, newStack);
                movedTotal = amount;
            }
        }
        return movedTotal;
    }

    /**
     * Works in two passes: it first tops up every stack similar to the item, then puts what is
     * left into the first empty slot. Example: slot 0 holds 62 cobblestone and amount is 8, so
     * pass one moves 2 and pass two places 6 in the first empty slot; with no empty slot, the
     * result is 2.
     */
    private int addGeneric(Inventory inv, ItemStack item, int amount) {
        int movedTotal = 0;
        for (int i = 0; i < inv.getSize() && movedTotal < amount; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur != null && cur.isSimilar(item)) {
                int space = cur.getMaxStackSize() - cur.getAmount();
                int move = Math.min(space, amount - movedTotal);
                if (move > 0) {
                    cur.setAmount(cur.getAmount() + move);
                    inv.setItem(i, cur);
                    movedTotal += move;
                }
            }
        }
        for (int i = 0; i < inv.getSize() && movedTotal < amount; i++) {
            ItemStack cur = inv.getItem(i);
            if (cur == null || cur.getType() == Material.AIR) {
                ItemStack newStack = item.clone();
                newStack.setAmount(amount - movedTotal);
                inv.setItem(i, newStack);
                movedTotal = amount;
            }
        }
        return movedTotal;
    }

    private int addToHopper(Inventory hopperInv, ItemStack item, int amount) {
        // A hopper's own inventory is filled the same way as any plain container.
        return addGeneric(hopperInv, item, amount);
    }

    // ================== UTILS ==================

    private boolean isValidContainer(Block block) { return getInventory(block) != null; }
    /**
     * A block whose state is not an InventoryHolder yields null, which isValidContainer turns into
     * false.
     */
    private Inventory getInventory(Block block) {
        if (block.getState() instanceof InventoryHolder holder) return holder.getInventory();
        return null;
    }

    private boolean isCrafter(Block block) { return block.getType() == Material.CRAFTER; }

    /**
     * A material that is not listed returns false, so a furnace receives it in its input slot.
     */
    private boolean isFuel(Material mat) {
        return switch (mat) {
            case COAL, CHARCOAL, COAL_BLOCK,
                    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
                    OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS, JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS, MANGROVE_PLANKS, CHERRY_PLANKS,
                    OAK_SLAB, SPRUCE_SLAB, BIRCH_SLAB, JUNGLE_SLAB, ACACIA_SLAB, DARK_OAK_SLAB, MANGROVE_SLAB, CHERRY_SLAB,
                    STICK, BLAZE_ROD, LAVA_BUCKET, DRIED_KELP_BLOCK,
                    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING, MANGROVE_PROPAGULE, CHERRY_SAPLING,
                    BAMBOO, OAK_WOOD, SPRUCE_WOOD, BIRCH_WOOD, JUNGLE_WOOD, ACACIA_WOOD, DARK_OAK_WOOD, MANGROVE_WOOD, CHERRY_WOOD,
                    BOOKSHELF, CRAFTING_TABLE, NOTE_BLOCK, CHEST, TRAPPED_CHEST, DAYLIGHT_DETECTOR, JUKEBOX,
                    BOWL, WOODEN_SWORD, WOODEN_SHOVEL, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_HOE,
                    OAK_BUTTON, OAK_PRESSURE_PLATE, SPRUCE_PRESSURE_PLATE, BIRCH_PRESSURE_PLATE, JUNGLE_PRESSURE_PLATE,
                    ACACIA_PRESSURE_PLATE, DARK_OAK_PRESSURE_PLATE, LADDER, OAK_FENCE, SPRUCE_FENCE,
                    BIRCH_FENCE, JUNGLE_FENCE, ACACIA_FENCE, DARK_OAK_FENCE, MANGROVE_FENCE, CHERRY_FENCE,
                    OAK_FENCE_GATE, SPRUCE_FENCE_GATE, BIRCH_FENCE_GATE, JUNGLE_FENCE_GATE, ACACIA_FENCE_GATE,
                    DARK_OAK_FENCE_GATE, MANGROVE_FENCE_GATE, CHERRY_FENCE_GATE, COMPOSTER,
                    BARREL, DEAD_BUSH, BAMBOO_PLANKS, BAMBOO_SLAB, BAMBOO_FENCE, BAMBOO_FENCE_GATE -> true;
            default -> false;
        };
    }
}
