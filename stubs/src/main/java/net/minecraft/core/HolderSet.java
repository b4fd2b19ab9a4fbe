// Stand-in for Minecraft 1.21.1 (Mojang names): a set of holders; Named is the content of a tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<T> values;

        public Named(TagKey<T> key, List<T> values) {
            this.key = key;
            this.values = List.copyOf(values);
        }

        public TagKey<T> key() { return key; }

        @Override public Stream<Holder<T>> stream() { return values.stream().map(Holder::direct); }
    }
}
