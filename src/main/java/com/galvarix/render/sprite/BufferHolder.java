/*
 * Base type carrying a protected int array buffer that starts as null.
 */
package com.galvarix.render.sprite;

public abstract class BufferHolder
{
    protected int[] buffer = null;
}
