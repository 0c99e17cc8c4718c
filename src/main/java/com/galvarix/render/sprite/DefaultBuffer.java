/*
 * Provides one shared instance, me, which QuadSprite uses as its default buffer holder.
 */
package com.galvarix.render.sprite;

public final class DefaultBuffer extends BufferHolder
{
	public static DefaultBuffer me = new DefaultBuffer();
}
