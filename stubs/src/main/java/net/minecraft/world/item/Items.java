// Stand-in for Minecraft 1.21.1 (Mojang names): the vanilla items the host's world has, the block
// items first. Each one is registered when this class loads.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item STONE = registerBlock(Blocks.STONE);
    public static final Item COBBLESTONE = registerBlock(Blocks.COBBLESTONE);
    public static final Item DIRT = registerBlock(Blocks.DIRT);
    public static final Item SAND = registerBlock(Blocks.SAND);
    public static final Item GRAVEL = registerBlock(Blocks.GRAVEL);
    public static final Item OAK_LOG = registerBlock(Blocks.OAK_LOG);
    public static final Item OAK_PLANKS = registerBlock(Blocks.OAK_PLANKS);
    public static final Item GLASS = registerBlock(Blocks.GLASS);
    public static final Item IRON_ORE = registerBlock(Blocks.IRON_ORE);
    public static final Item IRON_BLOCK = registerBlock(Blocks.IRON_BLOCK);
    public static final Item OBSIDIAN = registerBlock(Blocks.OBSIDIAN);
    public static final Item CRAFTING_TABLE = registerBlock(Blocks.CRAFTING_TABLE);
    public static final Item FURNACE = registerBlock(Blocks.FURNACE);
    public static final Item SMOKER = registerBlock(Blocks.SMOKER);
    public static final Item BLAST_FURNACE = registerBlock(Blocks.BLAST_FURNACE);
    public static final Item STONECUTTER = registerBlock(Blocks.STONECUTTER);
    public static final Item SMITHING_TABLE = registerBlock(Blocks.SMITHING_TABLE);
    public static final Item STICK = register("stick");
    public static final Item COAL = register("coal");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template");
    /**
     * Both swords are plain items that stack to 64 here, while Minecraft's swords have durability
     * and stack to 1.
     */
    public static final Item DIAMOND_SWORD = register("diamond_sword");
    public static final Item NETHERITE_SWORD = register("netherite_sword");
    /**
     * Beef and cooked beef carry no food component here, so using them does nothing, unlike
     * Minecraft's edible meat.
     */
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    public static final Item BONE = register("bone");

    private Items() {}

    private static Item registerBlock(Block block) {
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, "minecraft:" + name, new Item(new Item.Properties()));
    }
}
