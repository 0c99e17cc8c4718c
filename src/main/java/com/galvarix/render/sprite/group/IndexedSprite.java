/*
 * Quad row that shows an integer as per-slot frame indices, re-uploading texture coordinates only
 * when the value changes.
 */
package com.galvarix.render.sprite.group;

import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.util.IndexWriter;

public class IndexedSprite extends QuadSprite
{
    public int[] indices2 = null;
    public int pos = 0;
    public int emptyIndex = -1;
    /**
     * MIN_VALUE makes sure the first setPos always uploads.
     */
    public int lastPos = Integer.MIN_VALUE;

    public IndexedSprite(Sprite data, float spacing, int size)
    {
        super(data, spacing, size);
        indices2 = new int[size];
    }

    public final void setPos(int p)
    {
        pos = p;
        if (pos != lastPos) {
            lastPos = pos;
            int i = IndexWriter.writeValue(pos, indices2, frameCount);
            // A set emptyIndex takes one extra slot in front of the written ones.
            if (emptyIndex != -1) {
                i--;
                indices2[i] = emptyIndex;
            }
            updateVertices(indices2, i, frameCount - i);
        }
    }
}
