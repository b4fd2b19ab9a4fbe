// Stand-in for Mojang's blaze3d: sends a mesh to the GPU, which here draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
