// Stand-in for the Bukkit API (1.21), written for FastFlow's build and tests; not the real API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {

    private final Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType()          { return type; }
    public int getAmount()             { return amount; }
    public void setAmount(int amount)  { this.amount = amount; }
    public int getMaxStackSize()       { return type.getMaxStackSize(); }

    /**
     * Stacks here carry no meta, so two stacks are alike when their types are.
     */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(type, amount);
    }
}
