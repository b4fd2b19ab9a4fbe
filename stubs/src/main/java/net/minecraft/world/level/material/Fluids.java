// Stand-in for Minecraft 1.21.1 (Mojang names): the vanilla fluids, registered when this class loads.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private Fluids() {}

    private static Fluid register(String name) {
        return Registry.register(BuiltInRegistries.FLUID, "minecraft:" + name, new Fluid());
    }
}
