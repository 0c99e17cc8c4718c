/*
 * Declares an empty abstract base class, which GjkDetector extends.
 */
package com.galvarix.collision;

public abstract class Algorithm {
}
