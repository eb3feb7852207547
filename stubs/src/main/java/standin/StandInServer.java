// Stand-in for the server that hosts the plugin, written for FastFlow's build and tests; not a
// Minecraft server. It loads the plugin through plugin.yml, ticks, fires hopper moves and runs
// console lines on one in-memory world.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Hopper;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Levelled;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer extends Server {

    /** Every line printed to the console: log records and the messages sent to command senders. */
    public final List<String> output = new ArrayList<>();
    private final File folder;
    private final World world = new World("world");
    private Map<String, Map<String, Map<String, Object>>> description;
    private JavaPlugin plugin;
    private long ticks;

    public StandInServer(File folder) {
        this.folder = folder;
        getWorlds().add(world);
        getLogger().setUseParentHandlers(false);
        getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { print(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
    }

    /**
     * Runs in the folder given as first argument (target/server by default) and reads console
     * lines until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.console(line.trim());
            } catch (RuntimeException e) {
                server.print("Error: " + e);
            }
        }
        server.stop();
    }

    /**
     * Creates the main class that plugin.yml names, hands it this server, its name and its data
     * folder, and enables it.
     */
    public void load() throws IOException, ReflectiveOperationException {
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        Object name = description.get("name");
        Object main = description.get("main");
        plugin = (JavaPlugin) Class.forName(main.toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, name.toString(), new File(folder, "plugins/" + name));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
    }

    /**
     * Each tick runs the scheduler's due tasks; every 8 ticks each hopper then makes its vanilla
     * moves.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            getScheduler().tick();
            if (++ticks % 8 == 0) vanillaHoppers();
        }
    }

    private void vanillaHoppers() {
        for (World each : getWorlds()) {
            for (Chunk chunk : each.getLoadedChunks()) {
                for (BlockState state : chunk.getTileEntities()) {
                    if (!(state instanceof Hopper hopper)) continue;
                    Block block = hopper.getBlock();
                    BlockFace facing = ((Directional) block.getBlockData()).getFacing();
                    move(hopper.getInventory(), plainInventory(block.getRelative(facing)), true);
                    move(plainInventory(block.getRelative(BlockFace.UP)), hopper.getInventory(), false);
                }
            }
        }
    }

    /**
     * The inventory of a chest, barrel or hopper; null for any other block.
     */
    private static Inventory plainInventory(Block block) {
        BlockState state = block.getState();
        boolean plain = state.getClass() == Container.class || state instanceof Hopper;
        return plain ? ((Container) state).getInventory() : null;
    }

    /**
     * Moves one item of the first stack that fits from source to destination, through an
     * InventoryMoveItemEvent that the hopper initiates.
     */
    private void move(Inventory source, Inventory destination, boolean hopperIsSource) {
        if (source == null || destination == null) return;
        for (int i = 0; i < source.getSize(); i++) {
            ItemStack stack = source.getItem(i);
            int slot = stack == null ? -1 : slotFor(destination, stack);
            if (slot < 0) continue;

            ItemStack one = stack.clone();
            one.setAmount(1);
            InventoryMoveItemEvent event = new InventoryMoveItemEvent(source, one, destination, hopperIsSource);
            getPluginManager().callEvent(event);
            if (event.isCancelled()) return;

            ItemStack there = destination.getItem(slot);
            if (there != null) one.setAmount(there.getAmount() + 1);
            destination.setItem(slot, one);
            stack.setAmount(stack.getAmount() - 1);
            source.setItem(i, stack);
            return;
        }
    }

    private static int slotFor(Inventory inventory, ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack there = inventory.getItem(i);
            if (there == null || there.isSimilar(item) && there.getAmount() < there.getMaxStackSize()) return i;
        }
        return -1;
    }

    public void console(String line) {
        String[] word = line.split("\\s+");
        switch (word[0]) {
            case "setblock" -> {
                Block block = blockAt(word);
                block.setType(Material.valueOf(word[4]));
                if (word.length > 5 && block.getBlockData() instanceof Directional data) {
                    data.setFacing(BlockFace.valueOf(word[5]));
                    block.setBlockData(data);
                }
            }
            case "item" -> ((InventoryHolder) blockAt(word).getState()).getInventory()
                    .setItem(Integer.parseInt(word[4]), new ItemStack(Material.valueOf(word[5]), Integer.parseInt(word[6])));
            case "drop" -> world.dropItem(new Location(world, Double.parseDouble(word[1]), Double.parseDouble(word[2]),
                    Double.parseDouble(word[3])), new ItemStack(Material.valueOf(word[4]), Integer.parseInt(word[5])));
            case "tick" -> tick(Integer.parseInt(word[1]));
            case "show" -> show(blockAt(word));
            case "player" -> dispatch(line.substring("player".length()).trim(), false);
            default -> dispatch(line, true);
        }
    }

    private Block blockAt(String[] word) {
        return world.getBlockAt(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]));
    }

    /**
     * Prints the block's type, its non-empty slots or composter level, and the dropped items in
     * its space.
     */
    private void show(Block block) {
        StringBuilder line = new StringBuilder(block.getType().name());
        if (block.getState() instanceof InventoryHolder holder) {
            Inventory inventory = holder.getInventory();
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack != null) line.append(" [").append(i).append("] ").append(stack.getAmount()).append(' ').append(stack.getType());
            }
        }
        if (block.getBlockData() instanceof Levelled levelled) line.append(" level ").append(levelled.getLevel());
        for (Entity entity : world.getNearbyEntities(block.getLocation().add(0.5, 0.5, 0.5), 0.5, 0.5, 0.5)) {
            ItemStack stack = ((Item) entity).getItemStack();
            line.append(" dropped ").append(stack.getAmount()).append(' ').append(stack.getType());
        }
        print(line.toString());
    }

    /**
     * Runs a command that plugin.yml names, as the console (every permission) or as a player
     * without op (only permissions whose default is true or "not op"). Returns the messages sent
     * to the sender; they are printed too.
     */
    public List<String> dispatch(String line, boolean console) {
        String[] word = line.split("\\s+");
        List<String> messages = new ArrayList<>();
        if (!description.getOrDefault("commands", Map.of()).containsKey(word[0])) {
            print("Unknown command: " + word[0]);
            return messages;
        }
        CommandSender sender = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                messages.add(message);
                print(message.replaceAll("§.", ""));
            }

            @Override
            public boolean hasPermission(String name) {
                Object def = description.getOrDefault("permissions", Map.of()).getOrDefault(name, Map.of()).get("default");
                return console || Boolean.TRUE.equals(def) || "not op".equals(def);
            }
        };
        plugin.onCommand(sender, new Command(word[0]), word[0], Arrays.copyOfRange(word, 1, word.length));
        return messages;
    }

    private void print(String line) {
        System.out.println(line);
        output.add(line);
    }
}
