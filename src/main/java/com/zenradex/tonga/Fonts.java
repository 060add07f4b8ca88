/*
 * Loads the two bitmap printer fonts from the /font.bin resource and pairs each with its glyph and
 * accent images from the menu image set. getInstance loads everything on first use, so the menu
 * images must be available by then. The getters hand out the internal arrays themselves, so
 * callers share them.
 */
package com.zenradex.tonga;

import java.awt.Image;
import java.io.DataInputStream;
import java.io.InputStream;

// used for printing the scores, etc in printerDrawString

public class Fonts implements Constants {

	private static Fonts instance;

	// printer font related
	private Image[] printerGlyphs;
	private Image[] printerAccents;
	private byte[][] printerFonts;
	private int[] printerParamPositions;
	private String[] printerFormatParams;

	private static final int PRINTER_PARAMETER_POSITIONS = 2;

	/** Offset to bitmap fonts has accents or not */
	private static final int OFFSET_BITMAP_FONT_HAS_ACCENTS = 1;

	private void printerInit() {
		printerFonts = new byte[FONT_COUNT][];
		printerGlyphs = new Image[FONT_COUNT];
		printerAccents = new Image[FONT_COUNT];
		printerParamPositions = new int[PRINTER_PARAMETER_POSITIONS];
		printerFormatParams = new String[PRINTER_PARAMETER_POSITIONS];

		printerFormatParams[0] = "%0";
		printerFormatParams[1] = "%1";
	}

	/**
	 * printerInit must run first, as it allocates the arrays filled here. The accent image is kept
	 * only when byte 1 of the font data is 1; otherwise that slot stays null.
	 */
	private void printerLoadFont(int fontType, byte[] newFont, Image newGlyphs, Image accents) {
		printerFonts[fontType] = newFont;
		printerGlyphs[fontType] = newGlyphs;

		if( printerFonts[fontType][OFFSET_BITMAP_FONT_HAS_ACCENTS] == 1 ) {
			printerAccents[fontType] = accents;
		}
	}

	private void loadFonts() {
		byte[][] tmpPrinterFonts = new byte[FONT_COUNT][];

		//Font file
        InputStream fontFile = getClass().getResourceAsStream("/font.bin");
        // Open the file
        DataInputStream iStream = new DataInputStream(fontFile);

        try {
			iStream.readByte();
			iStream.readByte();
			iStream.skipBytes(2);
			// Only two font slots exist, so a file with more than two entries fails with an index
			// error.
			short numberOfEntries = iStream.readShort();

			iStream.skipBytes(iStream.readInt()); // segment data offset

			// Read segment entries
			for (int i = 0; i < numberOfEntries; ++i) {
				iStream.skipBytes(4);// segmentType
				iStream.skipBytes(4);// segmentOffset

				// Read as a signed short, so a segment longer than 32767 bytes gives a negative
				// size and fails.
				short segmentLength = iStream.readShort();
				tmpPrinterFonts[i] = new byte[segmentLength];
				TongaIO.loadToBuffer(iStream, tmpPrinterFonts[i], 0, segmentLength);
			}

		} catch (Exception e) {
			// Every read failure, including a truncated file, is rethrown unchecked.
			throw new RuntimeException(e);

		} finally {
			try {
				iStream.close();
			} catch (Exception e) {
				// ignore
			}
		}

		Images images = Images.getMenuInstance();
		printerInit();
		printerLoadFont(FONT_PLAIN, tmpPrinterFonts[FONT_PLAIN], images.getImages()[ IMAGE_FONT_LETTERS_PLAIN ], images.getImages()[ IMAGE_FONT_ACCENTS_PLAIN ]);
		printerLoadFont(FONT_BOLD, tmpPrinterFonts[FONT_BOLD], images.getImages()[ IMAGE_FONT_LETTERS_BOLD ], images.getImages()[ IMAGE_FONT_ACCENTS_BOLD ]);
	}

	public static Fonts getInstance() {
		if( instance == null ) {
			instance = new Fonts();
			instance.loadFonts();
		}
		return instance;
	}

	public byte[][] getPrinterFonts() {
		return printerFonts;
	}

	public Image[] getPrinterGlyphs() {
		return printerGlyphs;
	}

	public Image[] getPrinterAccents() {
		return printerAccents;
	}

}
