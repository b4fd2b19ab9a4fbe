// Stand-in for Mekanism 10.7's API: the chemical registry, which answers unknown ids with empty.
package mekanism.api;

import mekanism.api.chemical.Chemical;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class MekanismAPI {
    public static final ResourceKey<Registry<Chemical>> CHEMICAL_REGISTRY_NAME =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical"));
    public static final Registry<Chemical> CHEMICAL_REGISTRY = new MappedRegistry<>(CHEMICAL_REGISTRY_NAME, "mekanism:empty");

    private MekanismAPI() {}
}
