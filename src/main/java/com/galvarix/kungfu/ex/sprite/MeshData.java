/*
 * Holds one mesh's vertex, index, texture-coordinate and normal buffers, plus its index count,
 * texture id and visibility.
 */
package com.galvarix.kungfu.ex.sprite;

import java.nio.ByteBuffer;

public final class MeshData {
    public boolean visible = false;
    public int indexCount = 0;
    public int textureId = -1;

    public ByteBuffer vertexBuffer;
    public ByteBuffer indexBuffer;
    public ByteBuffer texCoordBuffer;
    public ByteBuffer normalBuffer;

}
