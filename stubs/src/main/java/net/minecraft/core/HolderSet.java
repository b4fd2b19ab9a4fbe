// Stand-in for Minecraft 1.21.1 (Mojang names): a set of holders; Named is the content of a tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    final class Named<T> implements HolderSet<T> {
        private final List<T> values;

        public Named(List<T> values) {
            this.values = List.copyOf(values);
        }

        @Override public Stream<Holder<T>> stream() { return values.stream().map(Holder::direct); }
    }
}
