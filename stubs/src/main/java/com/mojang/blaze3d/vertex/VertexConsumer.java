// Stand-in for Mojang's blaze3d.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer setUv(float u, float v);
}
