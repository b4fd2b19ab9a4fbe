// Stand-in for Minecraft 1.21.1 (Mojang names): serialization ops that can see the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import java.util.Map;

import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    public RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public HolderLookup.Provider registries() { return registries; }

    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createInt(int value) { return delegate.createInt(value); }
    @Override public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }
}
