// Stand-in for Mojang's blaze3d: the vertices built for one draw.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, int vertexCount) {
}
