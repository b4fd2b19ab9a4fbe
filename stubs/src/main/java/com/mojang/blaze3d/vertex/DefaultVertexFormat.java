// Stand-in for Mojang's blaze3d.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat();

    private DefaultVertexFormat() {}
}
