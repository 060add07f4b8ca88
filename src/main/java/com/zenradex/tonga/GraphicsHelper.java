/*
 * Draws sprite-sheet regions, aligned images, a bordered box and word-wrapped bitmap text onto an
 * AWT Graphics. The bounds table holds each sprite's source rectangle, and blitImage shows one
 * sprite by clipping to the destination and drawing the whole sheet shifted so that region lands
 * there. Text goes through printerStringMetrics, which wraps and measures the block, then
 * printerDrawString, which repeats the same wrapping, aligns each line and passes it to
 * printerDrawSubString to copy glyph and accent tiles one clip at a time. Font parameters, glyph
 * sheets and accent sheets all come from Fonts.getInstance() under the same font index, and
 * several methods leave the clip changed.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class GraphicsHelper implements Constants
{
    /**
     * Alignment codes read by getAlignedCoordinates and by the per-line alignment in
     * printerDrawString; they are compared only by value in switch statements, and BOTTOM_MIDDLE
     * and the LEFT_ codes match no horizontal case, so they keep the given x.
     */
    public static final int BOTTOM_MIDDLE = 99;
    
    public static final int LEFT_VCENTER = 98;
    
    public static final int RIGHT_VCENTER = 97;
    
    public static final int HCENTER_BOTTOM = 96;
    
    public static final int LEFT_TOP = 95;
    
    public static final int RIGHT_TOP = 94;
    
    public static final int HCENTER_TOP = 93;
    
    public static final int CENTERED = 92;
    
    public static final int RIGHT_BOTTOM = 91;
    
    public static final int LEFT_BOTTOM = 90;
    
    /**
     * Sprite region table: region r occupies entries 4r to 4r+3 as source x, y, width and height,
     * with room for 15 regions. Being bytes, each value must stay within -128..127, which the
     * widest entry, 120, still fits.
     */
    private byte[] bounds = new byte[ 4*IMAGE_PART_COUNT ];
    
    /**
     * Cached in the constructor: titleHeight is region 0's height, and itemWidth and itemHeight
     * are region 2's size, which drawImage uses as the box to align against.
     */
    private byte titleHeight;
    private byte itemWidth;
    private byte itemHeight;
    
    
    private static final int PRINTER_INITIAL_INTERNAL_BUFFER_LENGTH =
        64;
    
    /**
     * Lowest character code drawn as a glyph; anything below it, including space and newline,
     * draws nothing, advances by spaceWidth and marks a point where a line may wrap.
     */
    private static final int PRINTER_FIRST_CHAR =
        33;
    
    private static final int PRINTER_CHAR_COUNT =
        223;
    
    /**
     * Inclusive upper bound of the glyph range in the range tests; characters above it are handled
     * like spaces.
     */
    private static final int PRINTER_LAST_CHAR =
        PRINTER_FIRST_CHAR + PRINTER_CHAR_COUNT - 1;
    
    /**
     * Accent codepage entry meaning the character has no accent; it is compared against a signed
     * byte, so it is stored as the byte -1.
     */
    private static final int PRINTER_NO_ACCENT =
        -1;
    
    private static final int PRINTER_PARAMETER_POSITIONS =
        2;
    
    
    /**
     * Byte offsets into a font parameter array: fourteen single-byte fields at 0 to 13, then
     * tables of PRINTER_CHAR_COUNT entries indexed by character minus PRINTER_FIRST_CHAR, except
     * the width table, which is indexed by glyph index.
     */
    private static final int OFFSET_BITMAP_FONT_PROPORTIONAL =
        0;
    
    private static final int OFFSET_BITMAP_FONT_HAS_ACCENTS =
        OFFSET_BITMAP_FONT_PROPORTIONAL + 1;
    
    private static final int OFFSET_BITMAP_FONT_BASELINE =
        OFFSET_BITMAP_FONT_HAS_ACCENTS + 1;
    
    private static final int OFFSET_BITMAP_FONT_SPACE_WIDTH =
        OFFSET_BITMAP_FONT_BASELINE + 1;
    
    private static final int OFFSET_BITMAP_FONT_HORIZONTAL_SPACING =
        OFFSET_BITMAP_FONT_SPACE_WIDTH + 1;
    
    private static final int OFFSET_BITMAP_FONT_VERTICAL_SPACING =
        OFFSET_BITMAP_FONT_HORIZONTAL_SPACING + 1;
    
    private static final int OFFSET_BITMAP_FONT_UPPERCASE_ACCENT_SPACING =
        OFFSET_BITMAP_FONT_VERTICAL_SPACING + 1;
    
    private static final int OFFSET_BITMAP_FONT_LOWERCASE_ACCENT_SPACING =
        OFFSET_BITMAP_FONT_UPPERCASE_ACCENT_SPACING + 1;
    
    private static final int OFFSET_BITMAP_FONT_GLYPH_WIDTH =
        OFFSET_BITMAP_FONT_LOWERCASE_ACCENT_SPACING + 1;
    
    private static final int OFFSET_BITMAP_FONT_GLYPH_HEIGHT =
        OFFSET_BITMAP_FONT_GLYPH_WIDTH + 1;
    
    private static final int OFFSET_BITMAP_FONT_GLYPH_TILE_MASK =
        OFFSET_BITMAP_FONT_GLYPH_HEIGHT + 1;
    
    private static final int OFFSET_BITMAP_FONT_GLYPH_TILE_SHIFTER =
        OFFSET_BITMAP_FONT_GLYPH_TILE_MASK + 1;
    
    private static final int OFFSET_BITMAP_FONT_ACCENT_WIDTH =
        OFFSET_BITMAP_FONT_GLYPH_TILE_SHIFTER + 1;
    
    private static final int OFFSET_BITMAP_FONT_ACCENT_HEIGHT =
        OFFSET_BITMAP_FONT_ACCENT_WIDTH + 1;
    
    /**
     * Maps a character to its glyph index, which selects both a tile in the glyph sheet and an
     * entry in the width table; it starts at offset 14.
     */
    private static final int OFFSET_BITMAP_FONT_GLYPH_CODEPAGE =
        OFFSET_BITMAP_FONT_ACCENT_HEIGHT + 1;
    
    /**
     * Per-character accent tile index or PRINTER_NO_ACCENT; with 223 entries per table it starts
     * at 14 + 223 = 237.
     */
    private static final int OFFSET_BITMAP_FONT_ACCENT_CODEPAGE =
        OFFSET_BITMAP_FONT_GLYPH_CODEPAGE + PRINTER_CHAR_COUNT;
    
    /**
     * Glyph widths in pixels for proportional fonts, indexed by glyph index rather than by
     * character; starts at 237 + 223 = 460.
     */
    private static final int OFFSET_BITMAP_FONT_GLYPH_WIDTHS =
        OFFSET_BITMAP_FONT_ACCENT_CODEPAGE + PRINTER_CHAR_COUNT;
    
    
    /**
     * Fills the region table with fixed sheet coordinates, then caches three of its values.
     * Regions 9 to 12 are the 3 by 3 corner tiles drawRoundedBox blits; the writes must precede
     * the caching lines, which read the table.
     */
    public GraphicsHelper()
    {
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = 120;
        bounds[3] = 22;
        bounds[4] = 0;
        bounds[5] = 22;
        bounds[6] = 120;
        bounds[7] = 4;
        bounds[8] = 0;
        bounds[9] = 26;
        bounds[10] = 120;
        bounds[11] = 13;
        bounds[12] = 0;
        bounds[13] = 41;
        bounds[14] = 120;
        bounds[15] = 4;
        bounds[16] = 0;
        bounds[17] = 45;
        bounds[18] = 112;
        bounds[19] = 13;
        bounds[20] = 0;
        bounds[21] = 58;
        bounds[22] = 112;
        bounds[23] = 11;
        bounds[24] = 112;
        bounds[25] = 45;
        bounds[26] = 5;
        bounds[27] = 3;
        bounds[28] = 112;
        bounds[29] = 48;
        bounds[30] = 5;
        bounds[31] = 3;
        bounds[32] = 112;
        bounds[33] = 51;
        bounds[34] = 7;
        bounds[35] = 6;
        bounds[36] = 0;
        bounds[37] = 0;
        bounds[38] = 3;
        bounds[39] = 3;
        bounds[40] = 3;
        bounds[41] = 0;
        bounds[42] = 3;
        bounds[43] = 3;
        bounds[44] = 0;
        bounds[45] = 3;
        bounds[46] = 3;
        bounds[47] = 3;
        bounds[48] = 3;
        bounds[49] = 3;
        bounds[50] = 3;
        bounds[51] = 3;
        bounds[52] = 0;
        bounds[53] = 6;
        bounds[54] = 9;
        bounds[55] = 9;
        bounds[56] = 9;
        bounds[57] = 6;
        bounds[58] = 9;
        bounds[59] = 9;
        
        titleHeight = bounds[3];
        
        itemWidth = bounds[10];
        itemHeight = bounds[11];
    }
    
    
    /**
     * Turns an anchor point into the top-left corner of a box of the given size: centred codes
     * subtract half the width or height, right and bottom codes subtract all of it, and any other
     * code leaves that axis unchanged. Halving is a shift, so odd sizes round down; CENTERED at
     * (100, 50) with a 31 by 20 box gives (85, 40).
     */
    public int[] getAlignedCoordinates( int alignment, int iX, int iY,
        int iWidth, int iHeight )
    {
        switch( alignment )
        {
            case HCENTER_BOTTOM:
            case HCENTER_TOP:
            case CENTERED:
            {
                iX -= iWidth >> 1;
                
                break;
            }
        
            case RIGHT_BOTTOM:
            case RIGHT_TOP:
            case RIGHT_VCENTER:
            {
                iX -= iWidth;
                
                break;
            }
        }
        
        switch( alignment )
        {
            case CENTERED:
            case RIGHT_VCENTER:
            case LEFT_VCENTER:
            {
                iY -= iHeight >> 1;
                
                break;
            }
            
            case HCENTER_BOTTOM:
            case RIGHT_BOTTOM:
            case LEFT_BOTTOM:
            {
                iY -= iHeight;
                
                break;
            }
        }
        
        return new int[] { iX, iY };
    }
    
    
    /**
     * The alignment offset comes from itemWidth and itemHeight, not from the image's own size;
     * with LEFT_TOP, as blitImage and the glyph code pass, the point is used unchanged. A null
     * observer means no repaint callback for an image still loading.
     */
    public void drawImage( Graphics graphics, Image image,
        int iX, int iY, int alignment )
    {
        int[] coordinates = getAlignedCoordinates(
            alignment, iX, iY, itemWidth, itemHeight );
        
        graphics.drawImage( image,
            coordinates[ 0 ], coordinates[ 1 ], null );
    }
    
    
    /**
     * Resets the clip to the whole component first, so a clip left by earlier blits cannot limit
     * the fill. Color(int) uses only the low 24 bits as RGB, so the top byte of iColor is ignored
     * and the fill is opaque.
     */
    public void clearScreen( Graphics graphics,
        Component component, int iColor )
    {
        graphics.setClip( 0, 0, component.getWidth(), component.getHeight() );
        graphics.setColor( new Color( iColor ) );
        
        graphics.fillRect( 0, 0, component.getWidth(), component.getHeight() );
    }
    
    
    /**
     * Clips to the region's width and height at (iX, iY) and draws the whole sheet offset by the
     * region's source x and y, so only that tile shows; iRegion << 2 is the region's first entry,
     * and the clip stays set afterwards. Region 10 (3, 0, 3, 3) at (57, 10) clips to (57, 10, 3,
     * 3) and draws the sheet at (54, 10).
     */
    void blitImage( Graphics graphics, Image image,
        int iX, int iY, int iRegion )
    {
        graphics.setClip( iX, iY,
            bounds[ (iRegion << 2) + BOUNDS_WIDTH ], bounds[ (iRegion << 2) + BOUNDS_HEIGHT ] );
        
        drawImage( graphics, image,
            iX - bounds[ (iRegion << 2) + BOUNDS_X ], iY - bounds[ (iRegion << 2) + BOUNDS_Y ],
            LEFT_TOP );
    }
    
    
    /**
     * Draws buffer as wrapped text in font fontIndex anchored at (iX, iY). The block height from
     * printerStringMetrics places the first line vertically through the alignment code, then the
     * same wrapping loop runs again, drawing each finished line aligned horizontally by its own
     * width. A non-positive iMaxWidth leaves only newlines as breaks, and lines outside the clip's
     * vertical extent are skipped.
     */
    final void printerDrawString( Graphics graphics,
        int fontIndex, StringBuffer buffer, int iX, int iY, int iMaxWidth,
        int alignment )
    {
        // The caller's clip is saved here and restored at the end; getClipBounds returns null when
        // no clip is set, so a clip must already be in place.
        int clipX = (int) graphics.getClipBounds().getX();
        int clipY = (int) graphics.getClipBounds().getY();
        
        int width = (int) graphics.getClipBounds().getWidth();
        int height = (int) graphics.getClipBounds().getHeight();
        
        byte[] fontParams =
            Fonts.getInstance().getPrinterFonts()[ fontIndex ];
        
        boolean proportional = fontParams[ OFFSET_BITMAP_FONT_PROPORTIONAL ] == 1;
        
        int horizontalSpacing =
            fontParams[ OFFSET_BITMAP_FONT_HORIZONTAL_SPACING ];
        int verticalSpacing =
            fontParams[ OFFSET_BITMAP_FONT_VERTICAL_SPACING ];
        
        int spaceWidth =
            fontParams[ OFFSET_BITMAP_FONT_SPACE_WIDTH ];
        
        int maxGlyphHeight =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_HEIGHT ];
        
        char character;
        
        int startIndex = 0;
        
        // y position of the current line
        int lineY = getAlignedCoordinates(
            alignment, 0, iY, 0, printerStringMetrics(
                fontIndex, buffer, 0, 0, iMaxWidth )[ 1 ] )[ 1 ];
        
        // Done after the metrics call, which normalises a non-positive width on its own, so both
        // passes wrap identically.
        if ( iMaxWidth <= 0 )
            iMaxWidth = Integer.MAX_VALUE;
        
        int maxBufferIndex = buffer.length();
        int maxWidth = 0;
        
        int indexMargin = 0;
        
        int printerX = 0;
        
        int bufferIndex;
        
        // indexMargin holds the last space or other non-glyph position on the current line and
        // maxWidth the line width up to it, so an overflow can wrap back to that point.
        for ( bufferIndex = 0; bufferIndex < maxBufferIndex; ++bufferIndex )
        {
            // Every character advances by its width plus horizontalSpacing; a fixed-width font
            // uses spaceWidth for every glyph.
            int glyphWidth = horizontalSpacing;
            
            boolean lineBreak = false;
            
            character = buffer.charAt( bufferIndex );
            
            if ( character >= PRINTER_FIRST_CHAR &&
                character <= PRINTER_LAST_CHAR )
            {
                // Proportional widths take two lookups: character to glyph index through the
                // codepage, then glyph index to width.
                glyphWidth +=
                    proportional ? fontParams[ OFFSET_BITMAP_FONT_GLYPH_WIDTHS +
                        fontParams[ (OFFSET_BITMAP_FONT_GLYPH_CODEPAGE - PRINTER_FIRST_CHAR) +
                        character ] ] : spaceWidth;
            }
            else
            {
                // A newline forces a break; any other non-glyph character only records a possible
                // wrap point.
                lineBreak |= character == '\n';
                
                indexMargin = bufferIndex;
                glyphWidth += spaceWidth;
                
                maxWidth = printerX;
            }
            
            printerX += glyphWidth;
            
            // Runs when the current glyph overflows or a newline arrives. indexMargin minus
            // startIndex is at most zero when no wrap point has been seen since the line began,
            // because after a wrap startIndex is one past the old margin.
            if ( printerX > iMaxWidth || lineBreak )
            {
                // no word break on this line yet: split the word at the current glyph
                boolean breakWord =
                    (indexMargin - startIndex) <= 0 && !lineBreak;
                
                // A split line ends just before the current glyph, which moves to the next line.
                if ( breakWord )
                    maxWidth = printerX - glyphWidth;
                
                int leftX;
                
                // Centred lines shift left by half their width and right-aligned lines by all of
                // it, trailing horizontalSpacing excluded; a 12-pixel line with spacing 1 centred
                // gives leftX = -(11 >> 1) = -5.
                switch( alignment )
                {
                case HCENTER_BOTTOM:
                case HCENTER_TOP:
                case CENTERED:
                    leftX = -(maxWidth - horizontalSpacing >> 1);
                    break;
                    
                case RIGHT_BOTTOM:
                case RIGHT_VCENTER:
                case RIGHT_TOP:
                    leftX = -(maxWidth - horizontalSpacing);
                    break;
                    
                default:
                    leftX = 0;
                    break;
                }
                
                // Only lines whose glyph band overlaps the clip vertically are drawn; skipped
                // lines still advance the wrap state and y, so later lines keep their positions.
                if ( lineY + maxGlyphHeight >= clipY &&
                     lineY < clipY + height )
                {
                    // The count excludes the break point: a split line stops before the current
                    // glyph, a wrapped line stops before the space or newline.
                    printerDrawSubString(
                        graphics,
                        fontIndex, buffer, iX + leftX, lineY,
                        startIndex, (breakWord ? bufferIndex : indexMargin)
                            - startIndex );
                }
                
                // Must follow the draw, which still reads the old startIndex and maxWidth. A split
                // starts the next line with the current glyph's width; a wrap subtracts everything
                // up to and including the break character, whose advance is spaceWidth plus
                // horizontalSpacing, leaving the width after it, zero after a newline.
                if ( breakWord )
                {
                    startIndex = bufferIndex;
                    
                    printerX = glyphWidth;
                }
                else
                {
                    startIndex = indexMargin + 1;
                    
                    printerX -= (maxWidth + spaceWidth) + horizontalSpacing;
                }
                
                // verticalSpacing is the full pitch from one line's top to the next.
                lineY += verticalSpacing;
            }
        }
        
        // The last line is whatever follows the final break, aligned by its running width
        // printerX.
        int leftX;
        
        switch( alignment )
        {
        case HCENTER_BOTTOM:
        case HCENTER_TOP:
        case CENTERED:
            leftX = -(printerX - horizontalSpacing >> 1);
            break;
            
        case RIGHT_BOTTOM:
        case RIGHT_VCENTER:
        case RIGHT_TOP:
            leftX = -(printerX - horizontalSpacing);
            break;
            
        default:
            leftX = 0;
            break;
        }
        
        if ( lineY + maxGlyphHeight >= clipY &&
             lineY < clipY + height )
        {
            printerDrawSubString(
                graphics,
                fontIndex, buffer, iX + leftX, lineY,
                startIndex, bufferIndex - startIndex );
        }
        
        // Undoes the per-glyph clips set by printerDrawSubString.
        graphics.setClip( clipX, clipY, width, height );
        
        return;
    }
    
    
    /**
     * Measures wrapped text from iFirst for iCount characters (non-positive means the buffer
     * length), never past the buffer end, and returns {widest line less trailing spacing, (lines -
     * 1) * verticalSpacing + glyph height}. With a fixed font of spaceWidth 5 and spacing 1, width
     * 20 and "ab cd": the space records margin 2 and width 12, "c" reaches 24 and wraps there,
     * recording 11 and leaving 6, "d" ends at 12, giving {11, verticalSpacing + glyph height}.
     */
    public int[] printerStringMetrics( int fontIndex,
        StringBuffer buffer, int iFirst, int iCount, int iMaxWidth )
    {
        byte[] fontParams =
            Fonts.getInstance().getPrinterFonts()[ fontIndex ];
        
        boolean proportional = fontParams[ OFFSET_BITMAP_FONT_PROPORTIONAL ] == 1;
        
        int horizontalSpacing =
            fontParams[ OFFSET_BITMAP_FONT_HORIZONTAL_SPACING ];
        int verticalSpacing =
            fontParams[ OFFSET_BITMAP_FONT_VERTICAL_SPACING ];
        
        int spaceWidth =
            fontParams[ OFFSET_BITMAP_FONT_SPACE_WIDTH ];
        
        int maxGlyphHeight =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_HEIGHT ];
        
        if ( iCount <= 0 )
            iCount = buffer.length();
        
        if ( iMaxWidth <= 0 )
            iMaxWidth = Integer.MAX_VALUE;
        
        int maxBufferIndex = buffer.length();
        int maxLineWidth = 0;
        int maxWidth = 0;
        
        int startIndex = 0;
        
        int indexMargin = 0;
        
        // Line count starts at 1 and grows by one per break.
        int printerY = 1;
        
        int printerX = 0;
        
        int bufferIndex = iFirst;
        
        for ( ; bufferIndex < iFirst + iCount &&
            bufferIndex < maxBufferIndex; ++bufferIndex )
        {
            int glyphWidth = horizontalSpacing;
            
            boolean lineBreak = false;
            
            char character = buffer.charAt( bufferIndex );
            
            if ( character >= PRINTER_FIRST_CHAR &&
                character <= PRINTER_LAST_CHAR )
            {
                glyphWidth +=
                    proportional ? fontParams[ OFFSET_BITMAP_FONT_GLYPH_WIDTHS +
                        fontParams[ (OFFSET_BITMAP_FONT_GLYPH_CODEPAGE - PRINTER_FIRST_CHAR) +
                        character ] ] : spaceWidth;
            }
            else
            {
                lineBreak |= character == '\n';
                
                indexMargin = bufferIndex;
                glyphWidth += spaceWidth;
                
                maxWidth = printerX;
            }
            
            printerX += glyphWidth;
            
            if ( printerX > iMaxWidth || lineBreak )
            {
                // No wrap point since startIndex and not a newline, so the word itself is split
                // before the current glyph.
                if ( (indexMargin - startIndex) <= 0 && !lineBreak )
                {
                    // no word break on this line yet: split the word at the current glyph
                    maxWidth = printerX - glyphWidth;
                    
                    if ( maxWidth - horizontalSpacing > maxLineWidth )
                        maxLineWidth = maxWidth - horizontalSpacing;
                    
                    startIndex = bufferIndex;
                    
                    printerX = glyphWidth;
                }
                else
                {
                    // Wrapping at the last break character: the line's width is the one recorded
                    // when that character was reached.
                    if ( maxWidth - horizontalSpacing > maxLineWidth )
                        maxLineWidth = maxWidth - horizontalSpacing;
                    
                    startIndex = indexMargin + 1;
                    
                    printerX -= (maxWidth + spaceWidth) + horizontalSpacing;
                }
                
                ++printerY;
            }
        }
        
        // Folds in the final, unbroken line.
        if ( printerX - horizontalSpacing > maxLineWidth )
            maxLineWidth = printerX - horizontalSpacing;
        
        return new int[] { maxLineWidth, (printerY - 1) * verticalSpacing + maxGlyphHeight };
    }
    
    
    /**
     * Draws iCount characters from iFrom on one line whose top edge is iY. Each glyph is copied by
     * clipping to its cell and drawing the whole glyph sheet shifted so that cell's tile lands at
     * the pen; accents come from the accent sheet the same way, above the glyph. The clip is left
     * at the last tile drawn.
     */
    private void printerDrawSubString( Graphics graphics,
        int fontIndex, StringBuffer buffer,
        int iX, int iY, int iFrom, int iCount )
    {
        byte[] fontParams =
            Fonts.getInstance().getPrinterFonts()[ fontIndex ];
        
        Image glyphImage =
            Fonts.getInstance().getPrinterGlyphs()[ fontIndex ];
        
        Image accentImage =
            Fonts.getInstance().getPrinterAccents()[ fontIndex ];
        
        boolean proportional = fontParams[ OFFSET_BITMAP_FONT_PROPORTIONAL ] == 1;
        boolean hasAccents = fontParams[ OFFSET_BITMAP_FONT_HAS_ACCENTS ] == 1;
        
        int horizontalSpacing =
            fontParams[ OFFSET_BITMAP_FONT_HORIZONTAL_SPACING ];
        
        int spaceWidth =
            fontParams[ OFFSET_BITMAP_FONT_SPACE_WIDTH ];
        
        int maxGlyphWidth =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_WIDTH ];
        int maxGlyphHeight =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_HEIGHT ];
        
        int glyphTileMask =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_TILE_MASK ];
        int glyphTileShifter =
            fontParams[ OFFSET_BITMAP_FONT_GLYPH_TILE_SHIFTER ];
        
        // Accent metrics are read only for proportional fonts and stay 0 otherwise.
        int maxAccentWidth = 0, maxAccentHeight = 0,
            maxUppercaseSpacing = 0, maxLowercaseSpacing = 0;
        
        if ( proportional )
        {
            maxAccentWidth =
                fontParams[ OFFSET_BITMAP_FONT_ACCENT_WIDTH ];
            
            maxAccentHeight =
                fontParams[ OFFSET_BITMAP_FONT_ACCENT_HEIGHT ];
            
            maxUppercaseSpacing =
                fontParams[ OFFSET_BITMAP_FONT_UPPERCASE_ACCENT_SPACING ];
            
            maxLowercaseSpacing =
                fontParams[ OFFSET_BITMAP_FONT_LOWERCASE_ACCENT_SPACING ];
        }
        
        char character;
        
        for ( int buffer_limit = iFrom + iCount; iFrom < buffer_limit;
            ++iFrom )
        {
            // Non-glyph characters and every glyph of a fixed-width font advance by spaceWidth.
            int glyphWidth = spaceWidth;
            
            character = buffer.charAt( iFrom );
            
            if ( character >= PRINTER_FIRST_CHAR &&
                character <= PRINTER_LAST_CHAR )
            {
                int cpIndex = OFFSET_BITMAP_FONT_GLYPH_CODEPAGE + 
                    (character - PRINTER_FIRST_CHAR);
                
                byte character_index = fontParams[ cpIndex ];
                byte glyph_width;
                
                if ( proportional )
                {
                    glyph_width = fontParams[
                        OFFSET_BITMAP_FONT_GLYPH_WIDTHS + character_index ];
                    
                    glyphWidth = glyph_width;
                }
                
                // The sheet is a grid of maxGlyphWidth by maxGlyphHeight tiles: glyphTileMask
                // picks the column bits and glyphTileShifter the row; with mask 15 and shifter 4,
                // index 37 is column 5, row 2.
                int sourceX =
                    (character_index & glyphTileMask) * maxGlyphWidth;
                
                int sourceY =
                    (character_index >> glyphTileShifter) * maxGlyphHeight;
                
                graphics.setClip( iX, iY,
                    glyphWidth, maxGlyphHeight );
                
                drawImage( graphics, glyphImage,
                    iX - sourceX, iY - sourceY, LEFT_TOP );
                
                if ( hasAccents )
                {
                    int accentIndex = OFFSET_BITMAP_FONT_ACCENT_CODEPAGE + 
                        (character - PRINTER_FIRST_CHAR);
                    
                    byte accent_index = fontParams[ accentIndex ];
                    
                    if ( accent_index != PRINTER_NO_ACCENT )
                    {
                        // Accent tiles lie in one row, so only x depends on the index and the
                        // sheet is drawn at accentY itself.
                        sourceX = accent_index * maxAccentWidth;
                        
                        // Centres the accent over the glyph: accent width 7 and glyph width 5 give
                        // accentX = iX - (2 >> 1) = iX - 1.
                        int accentX = iX - (maxAccentWidth - glyphWidth >> 1);
                        
                        // Starts one accent height above the glyph top and moves down by the
                        // lowercase or uppercase spacing; Character.isLowerCase decides, so digits
                        // and symbols take the uppercase spacing.
                        int accentY = iY - maxAccentHeight;
                        
                        if ( Character.isLowerCase( character ) )
                            accentY += maxLowercaseSpacing;
                        else
                            accentY += maxUppercaseSpacing;
                        
                        graphics.setClip( accentX, accentY,
                            maxAccentWidth, maxAccentHeight );
                        
                        drawImage( graphics, accentImage,
                            accentX - sourceX, accentY, LEFT_TOP );
                    }
                }
            }
            
            // The advance matches what printerStringMetrics adds per character, so measured and
            // drawn lines agree.
            iX += glyphWidth + horizontalSpacing;
        }
    }
    
    
    /**
     * Fills the box inset by 2 pixels with iColor, draws 2-pixel edge strips in one fixed colour
     * between the corners, then blits corner regions 9 to 12 at each corner, placed by region 9's
     * width and height. A 50 by 30 box at (10, 10) fills (12, 12, 46, 26) and puts the top-right
     * corner at (57, 10); the clip is left at the last corner.
     */
    public void drawRoundedBox( Graphics graphics,
        Component component, Image image,
        int iX, int iY, int iWidth, int iHeight, int iColor )
    {
        int cornerWidth = bounds[ (IMAGE_PART_SCORE_LIST_TOP_LEFT << 2) + BOUNDS_WIDTH ];
        int cornerHeight = bounds[ (IMAGE_PART_SCORE_LIST_TOP_LEFT << 2) + BOUNDS_HEIGHT ];
        int width = iWidth - 2 - 2;
        int height = iHeight - 2 - 2;
        
        // A full-component clip so earlier blits cannot cut off the fill and strips.
        graphics.setClip( 0, 0, component.getWidth(), component.getHeight() );
        graphics.setColor( new Color( iColor ) );
        
        graphics.fillRect( iX + 2, iY + 2, width, height );
        
        graphics.setColor( new Color( COLOR_SCORE_LIST_BOX_EDGE ) );
        
        graphics.fillRect( iX + 2, iY, width, 2 );
        graphics.fillRect( iX + 2, iY + iHeight - 2, width, 2 );
        graphics.fillRect( iX, iY + 2, 2, height );
        graphics.fillRect( iX + iWidth - 2, iY + 2, 2, height );
        
        // top left corner
        blitImage( graphics, image, iX, iY,
            IMAGE_PART_SCORE_LIST_TOP_LEFT );
        
        // top right corner
        blitImage( graphics, image, iX + iWidth - cornerWidth, iY,
            IMAGE_PART_SCORE_LIST_TOP_RIGHT );
        
        // bottom left corner
        blitImage( graphics, image, iX, iY + iHeight - cornerHeight,
            IMAGE_PART_SCORE_LIST_BOTTOM_LEFT );
        
        // bottom right corner
        blitImage( graphics, image, iX + iWidth - cornerWidth, iY + iHeight - cornerHeight,
            IMAGE_PART_SCORE_LIST_BOTTOM_RIGHT );
    }
    
    /**
     * Returns the table itself rather than a copy, so writes through it change later blits and
     * corner placement.
     */
    public byte[] getBounds()
    {
        return bounds;
    }
}
