/*
 * A Transformable that adds no state or behavior of its own.
 */
package com.galvarix.render.sprite;

public final class Group extends Transformable {
	
}
