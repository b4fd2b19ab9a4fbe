// Stand-in for Minecraft 1.21.1 (Mojang names): the data components an ItemStack adds to its
// item's defaults, as component id to value text in SNBT: a whole number is encoded as an int,
// anything else as a string, without its quotes if it is quoted.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            Map<String, T> entries = new LinkedHashMap<>();
            patch.values.forEach((k, v) -> entries.put(k, v.matches("-?\\d{1,9}") ? ops.createInt(Integer.parseInt(v))
                    : ops.createString(v.matches("([\"']).*\\1") ? v.substring(1, v.length() - 1) : v)));
            return DataResult.success(ops.createMap(entries));
        }
    };

    private final Map<String, String> values;

    public DataComponentPatch(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public boolean isEmpty() { return values.isEmpty(); }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
}
