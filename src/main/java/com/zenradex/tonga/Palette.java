/*
 * Loads the color table shared by every generated image from /palette.bin as a lazily created
 * singleton. The resource holds a short color count, a short transparent index and then count*3
 * RGB bytes; Images passes these three values to pngCreate.
 */
package com.zenradex.tonga;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Palette {

    private int paletteColors;
    private byte[] palette;
    private int transparentIndex;
    private static Palette instance;

    public void loadPalette()
    {
        try
        {
            InputStream inputStream = this.getClass().getResourceAsStream("/palette.bin");
            DataInputStream dataInputStream = new DataInputStream( inputStream );
            // If the resource is missing, nothing is read and the palette stays null, which makes
            // pngCreate return null for every image.
            if( inputStream != null )
            {
                paletteColors = dataInputStream.readShort();
                int len = paletteColors*3;
                palette = new byte[len];
                // readShort is signed, so a stored -1 makes pngCreate leave out the tRNS chunk.
                transparentIndex = dataInputStream.readShort();

                TongaIO.loadToBuffer(dataInputStream, palette, 0, len);
                dataInputStream.close();


            }
        }
        catch( Exception e ) {
            // Any read failure is rethrown unchecked, so it reaches the first caller of
            // getInstance.
            throw new RuntimeException(e);
        }
    }

    public int getPaletteColors() {
        return paletteColors;
    }

    public byte[] getPalette() {
        return palette;
    }

    public int getTransparentIndex() {
        return transparentIndex;
    }

    public static Palette getInstance()
    {
        if( instance == null )
        {
            instance = new Palette();
            instance.loadPalette();
        }
        return instance;
    }

    public static void main( String args[] ) throws IOException
    {
        Palette palette = new Palette();
        palette.loadPalette();
        System.out.println(palette.getPaletteColors());
        System.out.println(palette.getTransparentIndex());

    }
}
