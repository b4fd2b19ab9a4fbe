// Stand-in for Minecraft 1.21.1 (Mojang names): the vanilla blocks the host's world has. Each one
// is registered when this class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    /**
     * Each is a plain Block with one state, so furnaces lack facing and lit properties and sand
     * and gravel never fall, unlike Minecraft.
     */
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block DIRT = register("dirt");
    public static final Block SAND = register("sand");
    public static final Block GRAVEL = register("gravel");
    public static final Block OAK_LOG = register("oak_log");
    public static final Block OAK_PLANKS = register("oak_planks");
    public static final Block GLASS = register("glass");
    public static final Block IRON_ORE = register("iron_ore");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block OBSIDIAN = register("obsidian");
    public static final Block CRAFTING_TABLE = register("crafting_table");
    public static final Block FURNACE = register("furnace");
    public static final Block SMOKER = register("smoker");
    public static final Block BLAST_FURNACE = register("blast_furnace");
    public static final Block STONECUTTER = register("stonecutter");
    public static final Block SMITHING_TABLE = register("smithing_table");

    private Blocks() {}

    private static Block register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, "minecraft:" + name, new Block());
    }
}
