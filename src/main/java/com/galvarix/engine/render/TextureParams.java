/*
 * Holds the four GL texture parameters that TextureBank applies when uploading a sprite's bitmap.
 */
package com.galvarix.engine.render;

public final class TextureParams {

    public TextureParams(){
    }
    
    public int minFilter;
    public int magFilter;
    public int wrapS;
    public int wrapT;
}
