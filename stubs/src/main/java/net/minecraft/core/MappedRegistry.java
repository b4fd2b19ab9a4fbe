// Stand-in for Minecraft 1.21.1 (Mojang names): the registry implementation. Given a default id,
// it answers unknown ids and values with that default, as the game's defaulted registries do.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T>, HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable String defaultId) {
        this.key = key;
        this.defaultId = defaultId == null ? null : ResourceLocation.parse(defaultId);
    }

    public void register(ResourceLocation id, T value) {
        // The game's registries refuse writes once frozen after loading; this stub never freezes,
        // so register works at any time.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        byId.put(id, value);
        byValue.put(value, id);
    }

    /** Puts the values under the tag, as datapack loading does. */
    public void bindTag(TagKey<T> tag, List<T> values) {
        tags.put(tag, new ArrayList<>(values));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override @Nullable public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    @Override @Nullable public T get(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override public Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Set<ResourceLocation> keySet() { return java.util.Collections.unmodifiableSet(byId.keySet()); }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<T> values = tags.get(tag);
        return values == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(values));
    }

    @Override public Stream<ResourceKey<T>> listElementIds() {
        return byId.keySet().stream().map(id -> ResourceKey.create(key, id));
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
