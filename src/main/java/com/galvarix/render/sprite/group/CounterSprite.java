/*
 * Shows value as minutes, a separator frame and two-digit seconds, rebuilding texture coordinates
 * only when value changes and then handing off to QuadSprite's draw.
 */
package com.galvarix.render.sprite.group;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.util.IndexWriter;

public final class CounterSprite extends IndexedSprite
{
    /**
     * Frame placed between minutes and seconds when minutes are positive; it is 0 until reset sets
     * it to 10.
     */
    protected int blankDigit;
    protected int value = 0;

    public CounterSprite(Sprite data)
    {
      super(data, -1.5F, 8);
    }

    public final void reset()
    {
      blankDigit = 10;
    }

    @Override
    public final void draw(Event evt)
    {
        if (value != lastPos) {
            lastPos = value;
            // value is shown as minutes and seconds
            int i = value / 60;
            int j = value % 60;
            int k = IndexWriter.writeValue(j, indices2, indices2.length);
            int l = frameCount - k;
            // pad seconds to two digits
            while (l < 2) {
                indices2[(--k)] = 0;
                l++;
            }
            int i1;
            // With no minutes, frame 10 and then frame 0 are put in front of the seconds.
            if (i <= 0) {
                indices2[(--k)] = 10;
                i1 = k - 1;
                indices2[i1] = 0;
            } else { 
		indices2[(--k)] = blankDigit;
                i1 = IndexWriter.writeValue(i, indices2, k);
            }
            // Uploads only from the first written slot, so QuadSprite.updateVertices shrinks
            // height and indexCount to the slots actually shown.
            updateVertices(indices2, i1, frameCount - i1);
        }
        super.draw(evt);
    }

    public final void setValue(int v)
    {
      value = v;
    }
}
