/*
 * Builds java.awt images from the /images.bin resource by turning each stored block of
 * palette-indexed pixels into an in-memory PNG and decoding it with ImageIO. loadImages walks the
 * resource through an RLEReader, skips images whose bit is clear in the requested mask, and passes
 * each selected block, together with the shared Palette, to pngCreate. pngCreate writes the
 * signature, IHDR, PLTE, an optional tRNS, an IDAT holding one uncompressed deflate block, and
 * IEND. It writes through the shared pngData/pngDataPtr cursor with pngWriteInt and checksums each
 * chunk with pngCalculateCrc, whose table pngGenerateCrcTable must fill first. Two lazily created
 * instances hold the menu and in-game image sets.
 */
package com.zenradex.tonga;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Images implements Constants {

    private Image[] images;
    /**
     * CRC-32 lookup table, one entry per byte value; pngCalculateCrc reads it, so it must be
     * filled before any chunk checksum is taken.
     */
    private int[] crc = new int[256];

    /**
     * 29 bytes: 8 signature bytes, the 4-byte IHDR length, the 4-byte type and the 13 IHDR data
     * bytes; the IHDR CRC is not included and is written by pngCreate.
     */
    private static byte[] pngHeader = new byte[29];

    /**
     * Complete 12-byte IEND chunk: the first four bytes stay zero for a zero length, followed by
     * the type and its CRC.
     */
    private static byte[] pngFooter = new byte[12];

    // Buffer for pngCreate()
    private byte[] pngData;
    /**
     * Write position in pngData, shared by pngCreate and pngWriteInt, while pngCalculateCrc reads
     * pngData at explicit offsets; because these are instance fields, one Images object can build
     * only one PNG at a time.
     */
    private int pngDataPtr;
    private static Images menuInstance;
    private static Images inGameInstance;

    /**
     * Bit i set means loadImages decodes image i; the bit test is ((which >> i) & 1).
     */
    public static final int MENU_MASK = 8386687;

    public static final int INGAME_MASK = 1920;


    /**
     * Union of both masks, selecting every image either set uses.
     */
    public static final int LOAD_ALL = MENU_MASK | INGAME_MASK;

    static
    {
        // PNG signature
        pngHeader[0] = (byte)0x89;
        pngHeader[1] = 'P';
        pngHeader[2] = 'N';
        pngHeader[3] = 'G';
        pngHeader[4] = 0x0D;
        pngHeader[5] = 0x0A;
        pngHeader[6] = 0x1A;
        pngHeader[7] = 0x0A;

        // IHDR chunk: length 13, width and height filled in by pngCreate()
        pngHeader[11] = 13;
        pngHeader[12] = 'I';
        pngHeader[13] = 'H';
        pngHeader[14] = 'D';
        pngHeader[15] = 'R';
        // Bytes 26 to 28 (compression, filter, interlace) stay zero, giving deflate, standard
        // filtering and no interlace; with color type 3 each pixel byte is a palette index.
        pngHeader[24] = 8;  // bit depth
        pngHeader[25] = 3;  // indexed color

        // IEND chunk with its fixed CRC
        pngFooter[4] = 'I';
        pngFooter[5] = 'E';
        pngFooter[6] = 'N';
        pngFooter[7] = 'D';
        pngFooter[8] = (byte)0xAE;
        pngFooter[9] = (byte)0x42;
        pngFooter[10] = (byte)0x60;
        pngFooter[11] = (byte)0x82;
    }


    /***********************************************************************/
    /******************************* CONSTRUCTOR ***************************/
    /***********************************************************************/
    public Images() {
        super();
    }
    /*** END CONSTRUCTOR *********************************************************/


    public void pngGenerateCrcTable( int[] crcOutput )
    {
        // Standard reflected CRC-32 as used by PNG: each entry is its byte value shifted right
        // eight times, xoring in 0xEDB88320 whenever the dropped bit was 1.
        int n, k, c;

        // Note: can one time initialize crcOutput rather than do it every time?
        for (n = 0; n < 256; n++)
        {
            c = n;
            k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = 0xedb88320 ^ (c >>> 1);
                } else {
                    c = c >>> 1;
                }
            }
            crcOutput[n] = c;
        }
    }




    /***********************************************************************/
    /********************************* LOAD IMAGES *************************/
    /***********************************************************************/
    public void loadImages( int which )
    {
        // A zero mask returns before images is allocated, so getImages keeps whatever it held
        // before (null on a fresh instance).
        if (which == 0) {
            return;
        }
        // Fixed 23 slots indexed by image number; slots whose mask bit is clear or whose chunk is
        // empty stay null.
        images = new Image[IMAGE_COUNT];
        Palette palette = Palette.getInstance();
        InputStream inputStream = this.getClass().getResourceAsStream("/images.bin");
        if (inputStream == null) {
            throw new IllegalStateException("/images.bin not found");
        }

        // The table must be ready before the first pngCreate call, which checksums every chunk.
        pngGenerateCrcTable(crc);


        RLEReader r = new RLEReader(inputStream);


        // An EOFException anywhere ends loading silently, and any other exception is printed;
        // either way, images decoded before it stay in their slots and the reader is closed in
        // finally.
        try
        {
            // Three bytes are consumed straight from the underlying stream before RLE decoding
            // starts; their values are not used.
            byte unknown = (byte)inputStream.read();
            byte swf1 = (byte)inputStream.read();
            byte swf2 = (byte)inputStream.read();



            r.rleReadByte();
            short imageCount = r.rleReadShort();

            int imgId = 0;
            int imgPictureType = 0;
            // A block of totalSize bytes sits before the per-image chunks and is skipped unread.
            int totalSize = r.rleReadInt();
            r.rleSkipBytes(totalSize);
            int totalRead = 0;

            // Both buffers are reused for every image; this works because ImageIO.read has fully
            // decoded the previous PNG before the next iteration overwrites them.
            byte[] writeBuffer = new byte[LOADING_BUFFER_SIZE];
            byte[] pngBuffer = new byte[TEMP_BUFFER_SIZE];
            for (int i = 0; i < imageCount; i++)
            {
                // Every chunk starts with its length, and unselected chunks are still skipped so
                // the stream stays aligned on the next length.
                int chunkLen = r.rleReadInt();
                if (((which >> i) & 1) == 0) // Load image?
                {
                    if( chunkLen != 0 ) {
                        r.rleSkipBytes(chunkLen);
                    }
                    continue;
                }
                // A zero length means no data is stored for this image, so its slot stays null
                // even when selected.
                if( chunkLen == 0 ) {
                    // This resource is larger in current config...
                    continue;
                }
                short w = r.rleReadShort();
                short h = r.rleReadShort();
                // The two shorts just read take the first 4 bytes of the chunk; the rest is w*h
                // palette indices, e.g. a 20x10 image has chunkLen 204.
                int toRead = chunkLen - 4;

                int read = 0;
                while (toRead > 0)
                {
                    read = r.rleRead(writeBuffer, chunkLen - 4 - toRead, toRead);
                    // A negative read means the stream ended mid-chunk; the IOException reaches
                    // the generic catch, which prints it and stops loading.
                    if (read < 0) {
                        throw new IOException();
                    }
                    toRead -= read;
                    totalRead += read;
                }


                images[i] = pngCreate(pngBuffer, w, h, writeBuffer, palette.getPalette(), palette.getPaletteColors(), palette.getTransparentIndex(), 0);


            }


        }
        catch( EOFException e ) {

        }
        catch( Exception e ) {
            e.printStackTrace();
        }
        finally
        {
            try {
                r.rleClose();
            } catch (IOException ex1) {
            }

        }




    }




    /**
     * pixelData must hold w*h palette indices row by row starting at pixelPtr, and palette must
     * hold paletteColors RGB triples; a transparentIdx of -1 omits the tRNS chunk, and null pixel
     * data or palette yields null.
     */
    public Image pngCreate(byte[] pngBuffer, int w, int h, byte[] pixelData, byte[] palette, int paletteColors, int transparentIdx, int pixelPtr) 
            throws IOException {
        if ((pixelData == null) || (palette == null))
        {
            return null;
        }

        // Allocate buffer for png
        int bufferSize = ((w + 1) * h) + // pix len
                 	(paletteColors * 3) + // palette len
                 	80; // reserve
        // A tRNS chunk adds 12 bytes of length, type and CRC plus transparentIdx+1 entries, which
        // is the 13 + transparentIdx here.
        if (transparentIdx > -1) {
            bufferSize += 13 + transparentIdx;
        }

        // bufferSize is used only when no buffer is supplied; a caller buffer must fit the whole PNG,
        // roughly (w+1)*h plus the palette plus about 80 bytes.
        if (pngBuffer != null) {
            pngData = pngBuffer;
        } else {
            pngData = new byte[bufferSize];
        }


        // The copy overwrites the first 29 bytes of a reused buffer; IHDR data starts at 16, so
        // width lands at 16 and height at 20, big-endian.
        System.arraycopy(pngHeader, 0, pngData, 0, pngHeader.length);
        pngDataPtr = 16;
        pngWriteInt(w);
        pngWriteInt(h);
        pngDataPtr = 29;

        // The IHDR CRC covers the 4 type bytes at offset 12 plus the 13 data bytes, hence length
        // 17.
        pngWriteInt(pngCalculateCrc(12, 17));

        //-----------------------------
        // Palette data
        //-----------------------------
        // PNG length
        pngWriteInt(paletteColors * 3);


        // PNG type
        int pTypeOffset = pngDataPtr;
        // PLTE type; its offset was saved first so the CRC covers type and data but not the length
        // field, as PNG requires.
        pngWriteInt(0x504c5445);

        System.arraycopy(palette, 0, pngData, pngDataPtr, paletteColors * 3);
        pngDataPtr += paletteColors * 3;

        // PNG CRC
        pngWriteInt(pngCalculateCrc(pTypeOffset, pngDataPtr - pTypeOffset));


        //-----------------------------
        //transparency data
        if (transparentIdx > -1)
        {
            // tRNS holds one alpha byte per index up to transparentIdx; e.g. 3 gives length 4 and
            // bytes ff ff ff 00, and later indices default to opaque.
            pngWriteInt(transparentIdx + 1);


            int trTypeOffset = pngDataPtr;
            pngWriteInt(0x74524e53);


            for (int i=0 ; i < transparentIdx ; i++)
            {
                pngData[pngDataPtr++] = (byte)0xff;
            }
            pngData[pngDataPtr++] = 0;



            pngWriteInt(pngCalculateCrc(trTypeOffset, pngDataPtr - trTypeOffset));
        }

        //-----------------------------
        // Image data
        //-----------------------------

        int idatAdler;
        int rowDataStart;
        // Each row gains one leading filter byte, so a 100x100 image gives (100+1)*100 = 10100
        // bytes.
        int uncompressedLen = (w + 1) * h;  // non-compressed IDAT len


        // The 11 extra bytes are the 2-byte zlib header, the 5-byte stored-block header and the
        // 4-byte Adler-32 trailer.
        pngWriteInt(uncompressedLen + 11);  // PNG length

        int iDatTypeOffset = pngDataPtr;
        pngWriteInt(0x49444154);  // PNG type

        // zlib header
        pngData[pngDataPtr++] = (byte)0x78;
        // Read as a 16-bit value, 0x78DA is 30938 = 31 * 998, meeting the zlib rule that the
        // header be a multiple of 31.
        pngData[pngDataPtr++] = (byte)0xDA;

        // Single stored (uncompressed) deflate block: final flag, length and its one's complement
        pngData[pngDataPtr++] = (byte)0x01;
        // LEN is little-endian and only its low 16 bits are written, so (w+1)*h must not exceed
        // 65535 for a single stored block.
        pngData[pngDataPtr++] = (byte)(uncompressedLen & 0xFF);
        pngData[pngDataPtr++] = (byte)((uncompressedLen >> 8) & 0xFF);
        // Two bytes back is the LEN low byte on this step and the LEN high byte on the next, so
        // NLEN becomes their complement; 10100 = 0x2774 gives LEN 74 27 and NLEN 8B D8.
        pngData[pngDataPtr] = (byte)~pngData[pngDataPtr - 2];
        pngDataPtr++;
        pngData[pngDataPtr] = (byte)~pngData[pngDataPtr - 2];
        pngDataPtr++;


        // Uncompressed image, each row prefixed with filter type 0
        rowDataStart = pngDataPtr;
        for (int py = 0; py < h; py++)
        {
            pngData[pngDataPtr++] = 0;

            for (int px = 0; px < w; px++)
            {
                pngData[pngDataPtr++] = pixelData[pixelPtr++];
            }
        }


        // Adler-32 checksum of the uncompressed data
        int lowerPart = 1;
        // Adler-32 over the uncompressed rows; reducing both sums mod 65521 on every byte keeps
        // them from overflowing. A single byte 5 gives 6 and 6, so 0x00060006.
        int upperPart = 0;
        int i = 0;

        for( ; i < uncompressedLen ; i++)
        {
            lowerPart += (pngData[rowDataStart + i]&255);
            upperPart += lowerPart;
            lowerPart %= 65521;
            upperPart %= 65521;
        }
        idatAdler = (upperPart<<16)|lowerPart;


        pngWriteInt(idatAdler);
        // The IDAT CRC runs from its type through the Adler trailer just written.
        pngWriteInt(pngCalculateCrc(iDatTypeOffset, pngDataPtr - iDatTypeOffset));  // CRC

        // Write footer to image data
        System.arraycopy(pngFooter, 0, pngData, pngDataPtr, pngFooter.length);
        pngDataPtr += pngFooter.length;


        // Create image out of pngData byte-array...
        BufferedImage pngImg = ImageIO.read(new ByteArrayInputStream(pngData, 0, pngDataPtr));
        // The field is cleared so this instance keeps no reference to the buffer; a
        // caller-supplied buffer stays with the caller.
        pngData = null;
        return pngImg;
    }

    /***********************************************************************/
    /********************************** PNG WRITE INT **********************/
    /***********************************************************************/
    private void pngWriteInt(int val)
    {
       // Big-endian (network order) write advancing the shared cursor, as PNG lengths, dimensions
       // and checksums require.
       pngData[pngDataPtr++] = (byte)((val >> 24) & 255);
       pngData[pngDataPtr++] = (byte)((val >> 16) & 255);
       pngData[pngDataPtr++] = (byte)((val >> 8) & 255);
       pngData[pngDataPtr++] = (byte)(val & 255);

    }


    /***********************************************************************/
    /********************************* CALCULATE CRC ***********************/
    /***********************************************************************/
    private int pngCalculateCrc(int p, int length)
    {
        // Table-driven CRC-32 over pngData[p .. p+length-1], starting from all ones and inverted
        // at the end.
        int c = 0xFFFFFFFF;
        while (--length >= 0)
        {
            c = crc[(c ^ pngData[p++]) & 255] ^ (c >>> 8);
        }
        return (c ^ 0xFFFFFFFF);
    }

    public Image[] getImages() {
        return images;
    }

    /**
     * Created on the first call and loaded with only the MENU_MASK images; getInGameInstance keeps
     * a separate instance with its own array.
     */
    public static Images getMenuInstance()
    {
        if( menuInstance == null )
        {
            menuInstance = new Images();
            menuInstance.loadImages(MENU_MASK);



        }
        return menuInstance;
    }

    public static Images getInGameInstance()
    {
        if( inGameInstance == null )
        {
            inGameInstance = new Images();
            inGameInstance.loadImages(INGAME_MASK);



        }
        return inGameInstance;
    }

    public static void main(String[] args) throws IOException, InterruptedException
    {
        Images images = Images.getMenuInstance();


        Frame f = new Frame("test");
        f.setLayout(new GridLayout(5,5));
        f.setBounds(new Rectangle(356*2, 316*2));

        f.setVisible(true);

        // Manual preview: each image is drawn once per second; x moves past each non-null image
        // and wraps to a new row once it exceeds the frame width.
        int x = 0;
        int y = 30;
        for (Image img : images.getImages())
        {
            f.getGraphics().drawImage(img, x, y, null);
            if( img != null )
            {
                x = x + img.getWidth(null) + 10;
                if( x > f.getWidth() )
                {
                    y = y + img.getHeight(null) + 10;
                    x = 0;
                }
            }
            Thread.sleep(1000);
        }
    }
}
