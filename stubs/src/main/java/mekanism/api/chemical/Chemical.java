// Stand-in for Mekanism 10.7's API: a chemical (gas, slurry, ...) with its icon and tint.
package mekanism.api.chemical;

import mekanism.api.MekanismAPI;

import net.minecraft.resources.ResourceLocation;

public class Chemical {
    private final ResourceLocation icon;
    private final int tint;

    public Chemical(ResourceLocation icon, int tint) {
        this.icon = icon;
        this.tint = tint;
    }

    public ResourceLocation getIcon() { return icon; }
    public int getTint() { return tint; }
    public ResourceLocation getRegistryName() { return MekanismAPI.CHEMICAL_REGISTRY.getKey(this); }
}
