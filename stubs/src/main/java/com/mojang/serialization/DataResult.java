// Stand-in for Mojang's DataFixerUpper: a result or an error message.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R result;

    private DataResult(R result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(R result) { return new DataResult<>(result); }

    public Optional<R> result() { return Optional.ofNullable(result); }
}
