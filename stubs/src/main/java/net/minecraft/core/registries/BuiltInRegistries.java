// Stand-in for Minecraft 1.21.1 (Mojang names): the registries that exist before any world loads.
// Item, block and fluid answer unknown ids with air, air and empty.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /** The registry of registries, by registry id. */
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "root")));

    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.BLOCK, "minecraft:air"));
    public static final Registry<Item> ITEM = add(new MappedRegistry<>(Registries.ITEM, "minecraft:air"));
    public static final Registry<Fluid> FLUID = add(new MappedRegistry<>(Registries.FLUID, "minecraft:empty"));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = add(new MappedRegistry<>(Registries.STRUCTURE_TYPE));

    private BuiltInRegistries() {}

    private static <T> Registry<T> add(MappedRegistry<T> registry) {
        REGISTRY.register(registry.key().location(), registry);
        return registry;
    }
}
