/*
 * Moves items for each hopper in loaded chunks on a timer, doing the work that the listener stops
 * vanilla hoppers from doing. Each run walks the hoppers world by world. For every hopper that is
 * not locked by redstone, it pushes toward the facing block, then, if configured, pulls from the
 * block above and picks up dropped items in its space. Pushes are routed by destination kind:
 * composter level, furnace slot, brewing stand slot, crafter slot or a generic inventory. Every
 * insert helper returns the count that did not fit, which callers subtract from the source;
 * resumeAt is the only state carried between runs.
 */
package dev.talvario.fastflow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.BrewingStand;
import org.bukkit.block.Crafter;
import org.bukkit.block.Furnace;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.Levelled;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class HopperTask implements Runnable {

    private final FastFlow plugin;
    /**
     * Fixed for this task's lifetime; a reload builds a new HopperTask, which also starts resumeAt
     * again at 0.
     */
    private final HopperConfig config;

    /**
     * Pushed items in this set go to the brewing stand's ingredient slot 3.
     */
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
        Material.PHANTOM_MEMBRANE
    );

    /**
     * Pushed items in this set go to the brewing stand's bottle slots 0 to 2, one per slot.
     */
    private static final Set<Material> BREW_BOTTLES = Set.of(
        Material.GLASS_BOTTLE,
        Material.POTION,
        Material.SPLASH_POTION,
        Material.LINGERING_POTION
    );

    // Materiais aceitos pelo composter
    private static final Set<Material> COMPOSTABLE = new HashSet<>(Arrays.asList(
        Material.BEETROOT_SEEDS, Material.DRIED_KELP,
        Material.SHORT_GRASS, Material.KELP,
        Material.MELON_SEEDS, Material.PUMPKIN_SEEDS,
        Material.SEAGRASS, Material.SWEET_BERRIES,
        Material.TORCHFLOWER_SEEDS, Material.WHEAT_SEEDS,
        Material.PITCHER_POD, Material.OAK_SAPLING,
        Material.SPRUCE_SAPLING, Material.BIRCH_SAPLING,
        Material.JUNGLE_SAPLING, Material.ACACIA_SAPLING,
        Material.DARK_OAK_SAPLING, Material.MANGROVE_PROPAGULE,
        Material.CHERRY_SAPLING, Material.CACTUS,
        Material.FERN, Material.LARGE_FERN, Material.LILY_PAD,
        Material.SUGAR_CANE, Material.VINE, Material.BAMBOO,
        Material.NETHER_SPROUTS, Material.WEEPING_VINES,
        Material.TWISTING_VINES, Material.TWISTING_VINES_PLANT,
        Material.WEEPING_VINES_PLANT, Material.CRIMSON_ROOTS,
        Material.WARPED_ROOTS, Material.GLOW_LICHEN,
        Material.HANGING_ROOTS, Material.SMALL_DRIPLEAF,
        Material.SEA_PICKLE, Material.AZALEA,
        Material.FLOWERING_AZALEA, Material.DEAD_BUSH,
        Material.PINK_PETALS, Material.MOSS_CARPET,
        Material.BROWN_MUSHROOM, Material.RED_MUSHROOM,
        Material.OAK_LEAVES, Material.SPRUCE_LEAVES,
        Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES,
        Material.ACACIA_LEAVES, Material.DARK_OAK_LEAVES,
        Material.MANGROVE_LEAVES, Material.CHERRY_LEAVES,
        Material.AZALEA_LEAVES, Material.FLOWERING_AZALEA_LEAVES,
        Material.APPLE, Material.BAKED_POTATO,
        Material.BEETROOT, Material.BREAD,
        Material.CARROT, Material.COCOA_BEANS,
        Material.COOKIE, Material.MELON_SLICE,
        Material.NETHER_WART,
        Material.POISONOUS_POTATO, Material.POTATO,
        Material.WHEAT, Material.MOSS_BLOCK,
        Material.SPORE_BLOSSOM, Material.BIG_DRIPLEAF,
        Material.HAY_BLOCK,
        Material.PUMPKIN_PIE, Material.CAKE
    ));

    /**
     * Where the pass that the cap stopped left off, counted in hoppers across all worlds.
     */
    private int resumeAt;

    public HopperTask(FastFlow plugin, HopperConfig config) {
        this.plugin = plugin;
        this.config = config;
    }

    @Override
    public void run() {
        // The cap counts hoppers across all worlds for one pass, and a pass runs once per cooldown
        // period. A pass that the cap stops is resumed at the next hopper by the following pass,
        // and a pass that reaches the last hopper lets the next one start from the first.
        int processed = 0;
        int max = config.getMaxHoppersPerTick();
        // The position of the current hopper in the combined list for all worlds; it is counted
        // for every hopper block, including ones skipped later, so it stays comparable with
        // resumeAt.
        int index = 0;

        for (World world : plugin.getServer().getWorlds()) {
            for (Block hopperBlock : getHopperBlocks(world)) {
                if (index++ < resumeAt) continue;
                if (max != -1 && processed >= max) {
                    // index - 1 is the current, unprocessed hopper, so the next pass starts with
                    // it. With a cap of 100, 250 hoppers and none skipped, the passes handle 0 to
                    // 99, then 100 to 199, then 200 to 249, after which resumeAt resets.
                    resumeAt = index - 1;
                    return;
                }

                BlockState state = hopperBlock.getState();
                // Blocks skipped here or by the lock check still advance index but not processed,
                // so they do not use up the cap.
                if (!(state instanceof Hopper hopper)) continue;
                // A hopper locked by redstone power moves nothing.
                if (hopperBlock.getBlockData() instanceof org.bukkit.block.data.type.Hopper hh && !hh.isEnabled()) continue;

                Inventory hopperInv = hopper.getInventory();

                // Pushing before pulling means items pulled or picked up in this pass leave the
                // hopper in a later pass at the earliest.
                pushItems(hopperBlock, hopperInv);

                if (config.isPickupFromContainer()) {
                    pullFromContainer(hopperBlock, hopperInv);
                }

                if (config.isPickupFromWorld()) {
                    pickupEntities(hopperBlock, hopperInv);
                }

                processed++;
            }
        }
        // Reached only when the walk got past the last hopper, so the next pass starts from the
        // first.
        resumeAt = 0;
    }

    /**
     * Scans the tile entities of loaded chunks only, so hoppers in unloaded chunks never run. The
     * list is rebuilt each pass in getWorlds and getLoadedChunks order. If that order changes
     * between passes, resumeAt picks up whichever hopper now sits at that position.
     */
    private List<Block> getHopperBlocks(World world) {
        List<Block> hoppers = new ArrayList<>();
        for (Chunk chunk : world.getLoadedChunks()) {
            for (BlockState state : chunk.getTileEntities()) {
                Block block = state.getBlock();
                if (block.getBlockData() instanceof org.bukkit.block.data.type.Hopper) {
                    hoppers.add(block);
                }
            }
        }
        return hoppers;
    }

    /**
     * Pushes at most transfer-amount items in total toward the facing block, trying slots in order
     * until that limit is reached or every slot has been tried, and reports whether anything
     * moved.
     */
    private boolean pushItems(Block hopperBlock, Inventory hopperInv) {
        if (!(hopperBlock.getBlockData() instanceof org.bukkit.block.data.type.Hopper hh)) return false;

        BlockFace facing = hh.getFacing();
        Block dest = hopperBlock.getRelative(facing);

        // A composter has no inventory holder, so it is recognised by type and fed through its
        // level instead.
        boolean isComposter = dest.getType() == Material.COMPOSTER;

        if (config.isSkipInvalidDestination() && !isComposter && !isValidContainer(dest)) {
            return false;
        }

        Inventory destInv = getContainerInventory(dest);
        // Even with skip-invalid-destination off, a block that is not a composter and has no
        // inventory ends here, because there is nowhere to put items.
        if (destInv == null && !isComposter) return false;

        int transferred = 0;
        int maxAmount = config.getTransferAmount();

        for (int i = 0; i < hopperInv.getSize(); i++) {
            ItemStack stack = hopperInv.getItem(i);
            if (stack == null || stack.getType() == Material.AIR) continue;

            // The remaining budget caps each slot. With transfer-amount 8, 5 stone in slot 0 and
            // 10 dirt in slot 1, all 5 stone move, then min(3, 10) = 3 dirt, and the loop stops at
            // 8.
            int toTransfer = Math.min(maxAmount - transferred, stack.getAmount());
            // The helpers get a copy, so the hopper's stack changes only below, by the count the
            // destination accepted.
            int notMoved = addItemSafe(destInv, dest, stack.clone(), toTransfer);
            int actuallyMoved = toTransfer - notMoved;

            if (actuallyMoved > 0) {
                // A slot whose items only partly fit keeps the rest; a slot that takes none is
                // left untouched and the next slot is tried.
                int remaining = stack.getAmount() - actuallyMoved;
                if (remaining <= 0) {
                    hopperInv.setItem(i, null);
                } else {
                    stack.setAmount(remaining);
                    hopperInv.setItem(i, stack);
                }
                transferred += actuallyMoved;
            }

            if (transferred >= maxAmount) break;
        }

        return transferred > 0;
    }

    /**
     * Pulls from the block directly above. At most one source slot is drawn from per pass, taking
     * up to transfer-amount items. Slots whose items do not fit are skipped. A brewing stand gives
     * only its bottle slots 0 to 2, never its ingredient or blaze powder.
     */
    private void pullFromContainer(Block hopperBlock, Inventory hopperInv) {
        Block sourceBlock = hopperBlock.getRelative(BlockFace.UP);

        // Composters and furnaces are checked before the inventory test because a composter has no
        // inventory and a furnace must give only its result.
        if (sourceBlock.getType() == Material.COMPOSTER) {
            pullFromComposter(sourceBlock, hopperInv);
            return;
        }

        if (sourceBlock.getState() instanceof Furnace furnace) {
            pullFromFurnaceOutput(furnace, hopperInv);
            return;
        }

        if (!isValidContainer(sourceBlock)) return;

        Inventory sourceInv = getContainerInventory(sourceBlock);
        if (sourceInv == null) return;

        int maxAmount = config.getTransferAmount();
        int slots = sourceBlock.getType() == Material.BREWING_STAND ? 3 : sourceInv.getSize();

        for (int i = 0; i < slots; i++) {
            ItemStack stack = sourceInv.getItem(i);
            if (stack == null || stack.getType() == Material.AIR) continue;

            int toTransfer = Math.min(maxAmount, stack.getAmount());
            // A slot whose items do not fit moves nothing, and the loop goes on to a later slot
            // that may hold an item that stacks.
            int notMoved = addToHopper(hopperInv, stack.clone(), toTransfer);
            int actuallyMoved = toTransfer - notMoved;

            if (actuallyMoved > 0) {
                int remaining = stack.getAmount() - actuallyMoved;
                if (remaining <= 0) {
                    sourceInv.setItem(i, null);
                } else {
                    stack.setAmount(remaining);
                    sourceInv.setItem(i, stack);
                }
                break; // apenas um slot por ciclo
            }
        }
    }

    /**
     * Only a composter at its maximum level yields one bone meal. It is emptied to level 0 only
     * when that bone meal fit into the hopper; otherwise it stays full for a later pass.
     */
    private void pullFromComposter(Block composterBlock, Inventory hopperInv) {
        if (!(composterBlock.getBlockData() instanceof Levelled lv)) return;
        if (lv.getLevel() < lv.getMaximumLevel()) return;

        ItemStack bonemeal = new ItemStack(Material.BONE_MEAL, 1);
        int notMoved = addToHopper(hopperInv, bonemeal, 1);
        if (notMoved == 0) {
            lv.setLevel(0);
            composterBlock.setBlockData(lv);
        }
    }

    /**
     * Takes up to transfer-amount items from the furnace result slot only, never its fuel or
     * input; with 20 items in the result and transfer-amount 8, 8 move and 12 stay.
     */
    private void pullFromFurnaceOutput(Furnace furnace, Inventory hopperInv) {
        FurnaceInventory furnaceInv = furnace.getInventory();
        ItemStack result = furnaceInv.getResult();
        if (result == null || result.getType() == Material.AIR) return;

        int maxAmount = config.getTransferAmount();
        int toTransfer = Math.min(maxAmount, result.getAmount());
        int notMoved = addToHopper(hopperInv, result.clone(), toTransfer);
        int actuallyMoved = toTransfer - notMoved;

        if (actuallyMoved > 0) {
            int remaining = result.getAmount() - actuallyMoved;
            if (remaining <= 0) {
                furnaceInv.setResult(null);
            } else {
                result.setAmount(remaining);
                furnaceInv.setResult(result);
            }
        }
    }

    /**
     * Finds entities overlapping a box reaching 0.5 blocks from the hopper's centre on each axis,
     * which is the hopper's own block space. Each item entity is taken whole if it fits, with no
     * transfer-amount limit.
     */
    private void pickupEntities(Block hopperBlock, Inventory hopperInv) {
        Location loc = hopperBlock.getLocation().add(0.5, 0.5, 0.5);
        Collection<Entity> entities = loc.getWorld()
                .getNearbyEntities(loc, 0.5, 0.5, 0.5);

        for (Entity entity : entities) {
            if (!(entity instanceof Item item)) continue;
            ItemStack stack = item.getItemStack();
            int notMoved = addToHopper(hopperInv, stack.clone(), stack.getAmount());
            int moved = stack.getAmount() - notMoved;

            // A fully moved entity is removed, a partly moved one shrinks to the leftover, and one
            // that moved nothing is left alone. With 64 items and room for 20, notMoved is 44 and
            // the entity keeps 44.
            if (moved >= stack.getAmount()) {
                item.remove();
            } else if (moved > 0) {
                stack.setAmount(notMoved);
                item.setItemStack(stack);
            }
        }
    }

    /**
     * Any block whose state holds an inventory counts, including furnaces, brewing stands and
     * crafters.
     */
    private boolean isValidContainer(Block block) {
        return getContainerInventory(block) != null;
    }

    private Inventory getContainerInventory(Block block) {
        BlockState state = block.getState();
        if (state instanceof InventoryHolder holder) return holder.getInventory();
        return null;
    }

    /**
     * Routes a push to the helper for the destination kind and returns how many of amount did not
     * fit. inv is used only in the generic case; for a composter it is null, which is why the
     * composter is checked first.
     */
    private int addItemSafe(Inventory inv, Block destBlock, ItemStack item, int amount) {
        if (destBlock.getType() == Material.COMPOSTER) {
            return addToComposter(destBlock, item, amount);
        }

        BlockState state = destBlock.getState();

        if (state instanceof Furnace furnace) return addToFurnace(furnace, item, amount);
        if (state instanceof BrewingStand bs) return addToBrewingStand(bs, item, amount);
        if (state instanceof Crafter crafter)   return addToCrafter(crafter, item, amount);

        return addGeneric(inv, item, amount);
    }

    /**
     * Each compostable item raises the level by exactly one, up to the maximum. With a level of 5,
     * a maximum of 7 and 8 items offered, the level becomes 7 and 6 come back. An item that is not
     * compostable, or a full composter, returns the whole amount.
     */
    private int addToComposter(Block composterBlock, ItemStack item, int amount) {
        if (!isCompostable(item.getType())) return amount;
        if (!(composterBlock.getBlockData() instanceof Levelled lv)) return amount;

        int currentLevel = lv.getLevel();
        int maxLevel = lv.getMaximumLevel();
        if (currentLevel >= maxLevel) return amount;

        int space = maxLevel - currentLevel;
        int toAdd = Math.min(amount, space);
        lv.setLevel(currentLevel + toAdd);
        composterBlock.setBlockData(lv);
        return amount - toAdd;
    }

    private boolean isCompostable(Material mat) {
        return COMPOSTABLE.contains(mat);
    }

    /**
     * Fuel from isFuel goes to slot 1 and any other item goes to input slot 0, each only if that
     * slot is empty or holds a similar stack; otherwise nothing is accepted.
     */
    private int addToFurnace(Furnace furnace, ItemStack item, int amount) {
        FurnaceInventory inv = furnace.getInventory();
        if (isFuel(item.getType())) {
            ItemStack fuel = inv.getFuel();
            if (fuel == null || fuel.getType() == Material.AIR || fuel.isSimilar(item)) {
                return fillSlot(inv, 1, fuel, item, amount);
            }
        } else {
            ItemStack smelting = inv.getSmelting();
            if (smelting == null || smelting.getType() == Material.AIR || smelting.isSimilar(item)) {
                return fillSlot(inv, 0, smelting, item, amount);
            }
        }
        return amount;
    }

    /**
     * Blaze powder goes to slot 4, BREW_INGREDIENTS to slot 3 and BREW_BOTTLES to one empty slot
     * among 0 to 2. Anything else, or a target slot holding a different item, is refused in full.
     */
    private int addToBrewingStand(BrewingStand bs, ItemStack item, int amount) {
        Inventory inv = bs.getInventory();
        Material mat = item.getType();

        if (mat == Material.BLAZE_POWDER) {
            ItemStack slot = inv.getItem(4);
            if (slot == null || slot.getType() == Material.AIR || slot.isSimilar(item)) {
                return fillSlot(inv, 4, slot, item, amount);
            }
        } else if (BREW_INGREDIENTS.contains(mat)) {
            ItemStack slot = inv.getItem(3);
            if (slot == null || slot.getType() == Material.AIR || slot.isSimilar(item)) {
                return fillSlot(inv, 3, slot, item, amount);
            }
        } else if (BREW_BOTTLES.contains(mat)) {
            // Bottles go only into empty slots, never onto an existing stack, and only the first
            // empty slot is used per call. A bottle slot holds one.
            for (int i = 0; i < 3; i++) {
                ItemStack slot = inv.getItem(i);
                if (slot == null || slot.getType() == Material.AIR) {
                    // With amount 3 and slot 1 the first empty slot, one bottle goes there and 2
                    // come back.
                    return fillSlot(inv, i, null, item, 1) + amount - 1;
                }
            }
        }
        return amount;
    }

    /**
     * Puts one item into each enabled, empty slot among 0 to 8 until amount runs out; occupied
     * slots are never topped up. With amount 3, slot 0 disabled, slot 1 filled and slots 2 and 3
     * empty, slots 2 and 3 get one each and 1 comes back.
     */
    private int addToCrafter(Crafter crafter, ItemStack item, int amount) {
        Inventory inv = crafter.getInventory();

        for (int i = 0; i < 9; i++) {
            if (crafter.isSlotDisabled(i)) continue;

            ItemStack slot = inv.getItem(i);
            if (slot == null || slot.getType() == Material.AIR) {
                ItemStack single = item.clone();
                single.setAmount(1);
                inv.setItem(i, single);
                amount--;
                if (amount <= 0) return 0;
            }
        }

        return amount;
    }

    /**
     * First fit in slot order: each empty slot or similar stack takes what it can, and the loop
     * stops once nothing is left; the result is what did not fit.
     */
    private int addGeneric(Inventory inv, ItemStack item, int amount) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack slot = inv.getItem(i);
            if (slot == null || slot.getType() == Material.AIR) {
                amount = fillSlot(inv, i, null, item, amount);
                if (amount <= 0) return 0;
            } else if (slot.isSimilar(item)) {
                amount = fillSlot(inv, i, slot, item, amount);
                if (amount <= 0) return 0;
            }
        }
        return amount;
    }

    private int addToHopper(Inventory hopperInv, ItemStack item, int amount) {
        for (int i = 0; i < hopperInv.getSize(); i++) {
            ItemStack slot = hopperInv.getItem(i);
            if (slot == null || slot.getType() == Material.AIR) {
                amount = fillSlot(hopperInv, i, null, item, amount);
                if (amount <= 0) return 0;
            } else if (slot.isSimilar(item)) {
                amount = fillSlot(hopperInv, i, slot, item, amount);
                if (amount <= 0) return 0;
            }
        }
        return amount;
    }

    /**
     * Puts up to amount of item into one slot and returns what is left. current must be that
     * slot's contents. An empty slot gets a copy of item, a similar stack is topped up to its
     * maximum stack size, and anything else takes nothing.
     */
    private int fillSlot(Inventory inv, int slot, ItemStack current, ItemStack item, int amount) {
        if (current == null || current.getType() == Material.AIR) {
            ItemStack place = item.clone();
            int maxStackable = item.getMaxStackSize();
            // An empty slot takes at most one full stack: offering 80 of an item that stacks to 64
            // places 64 and returns 16.
            int toPlace = Math.min(amount, maxStackable);
            place.setAmount(toPlace);
            inv.setItem(slot, place);
            return amount - toPlace;
        }

        if (!current.isSimilar(item)) return amount;

        int maxStack = current.getMaxStackSize();
        // With 60 in a stack of at most 64 and 8 offered, space is 4, so the slot reaches 64 and 4
        // come back.
        int space = maxStack - current.getAmount();
        if (space <= 0) return amount;

        int added = Math.min(space, amount);
        current.setAmount(current.getAmount() + added);
        inv.setItem(slot, current);
        return amount - added;
    }

    /**
     * addToFurnace routes only these materials to a furnace's fuel slot; it sends every other item
     * to the input slot.
     */
    private boolean isFuel(Material mat) {
        return switch (mat) {
            case COAL, CHARCOAL, COAL_BLOCK, BLAZE_ROD,
                 LAVA_BUCKET, DRIED_KELP_BLOCK,
                 OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG,
                 ACACIA_LOG, DARK_OAK_LOG, MANGROVE_LOG, CHERRY_LOG,
                 BAMBOO_BLOCK, OAK_PLANKS, SPRUCE_PLANKS, BIRCH_PLANKS,
                 JUNGLE_PLANKS, ACACIA_PLANKS, DARK_OAK_PLANKS,
                 MANGROVE_PLANKS, CHERRY_PLANKS, BAMBOO_PLANKS,
                 OAK_SLAB, SPRUCE_SLAB, BIRCH_SLAB, JUNGLE_SLAB,
                 ACACIA_SLAB, DARK_OAK_SLAB, MANGROVE_SLAB, CHERRY_SLAB,
                 BAMBOO_SLAB, STICK, BOWL, OAK_STAIRS, SPRUCE_STAIRS,
                 BIRCH_STAIRS, JUNGLE_STAIRS, ACACIA_STAIRS, DARK_OAK_STAIRS,
                 MANGROVE_STAIRS, OAK_FENCE, SPRUCE_FENCE, BIRCH_FENCE,
                 JUNGLE_FENCE, ACACIA_FENCE, DARK_OAK_FENCE, MANGROVE_FENCE,
                 OAK_FENCE_GATE, SPRUCE_FENCE_GATE, BIRCH_FENCE_GATE,
                 JUNGLE_FENCE_GATE, ACACIA_FENCE_GATE, DARK_OAK_FENCE_GATE,
                 MANGROVE_FENCE_GATE -> true;
            default -> false;
        };
    }
}
