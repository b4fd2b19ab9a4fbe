// Stand-in for Mojang's blaze3d: a vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS, TRIANGLES, LINES }
}
