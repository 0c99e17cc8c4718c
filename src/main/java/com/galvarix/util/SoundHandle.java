/*
 * Marker type with no members, used for SoundEvent's handle field.
 */
package com.galvarix.util;

public abstract interface SoundHandle {}
