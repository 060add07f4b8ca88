/*
 * Runs one level of a tile-based game. load() reads the level, the tiles and the background from
 * classpath resources into arrays that the constructor allocates once. doPaint() then advances
 * play in 40 ms logic steps through updateLogic() and draws the frame with paintIngame().
 * Positions use 16.16 fixed point in tile units, and a map cell is addressed as (y <<
 * levelWidthShift) + x; the low 14 bits of most packed info words hold such a cell. Trampolines,
 * generators, NPCs and particles are packed int or short arrays that the update methods rewrite in
 * place and paintIngame() reads. Helpers such as getNPCPosition() and intersectTongue() return
 * their results through fields, so callers must read those fields right after the call.
 */
package com.zenradex.tonga;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class InGameScreen extends TongaScreen implements Constants {
    /**
     * Size of the background layout in 20-pixel tiles, read from the background file. It bounds
     * the background draw loops and the row stride into backgroundLayer.
     */
    private short bkgLayerWidth;
    private short bkgLayerHeight;
    private Image backgroundTiles;
    /**
     * One signed byte per background tile, stored row by row bkgLayerWidth wide. Negative entries
     * are not drawn. The 1161-byte capacity limits bkgLayerWidth * bkgLayerHeight.
     */
    private byte[] backgroundLayer;
    /**
     * Pairs of (colour index, rectangle count), one pair per group. The 10-byte size allows five
     * groups, and paintIngame always walks five.
     */
    private byte[] backgroundColorRectangleInfos;
    /**
     * Four bytes per rectangle (x, y, width, height) in 20-pixel tile units. Groups are stored
     * back to back in the order of backgroundColorRectangleInfos, up to 512 rectangles.
     */
    private byte[] backgroundColorRectangles;
    /**
     * One row of five colours per season. loadBackground picks row level / 4, so only levels 0 to
     * 15 have a row.
     */
    private int[][] backgroundRectangleSeasonColors;
    private int[] backgroundRectangleColors;
    /**
     * Indexed by the high nibble of a LEVEL_MAP entry. For example, level 3 has entry 50, 50 >> 4
     * is 3, and that selects "/b1.bin".
     */
    static final String[] BACKGROUND_MAP =
            {"/b2.bin", "/b3.bin", "/b3.bin", "/b1.bin", "/b4.bin", "/bm.bin"};
    private int currentBackgroundColor;
    private byte[] foregroundColorRectangles;
    /**
     * Indexed by level in loadLevel to choose the value of foregroundRectangleColors[1].
     */
    private int[] seasonalTilesets = new int[16];
    private int[] foregroundRectangleColors;
    /**
     * Four ints per particle at indexes 4k to 4k+3: x, vx, y, vy in 16.16 tile units. This gives
     * room for 64 particles, the same cap that createParticle enforces.
     */
    private int[] particles = new int[256];
    /**
     * Set to level / 4 by load. loadForegroundTiles reads this field, not its own argument, to
     * pick the tile section.
     */
    int season;
    private Image foregroundTiles;
    /**
     * The level width is always a power of two, so a cell splits as x = cell & levelWidthMask and
     * y = cell >> levelWidthShift. For example, shift 6 gives width 64 and mask 63, and cell 130
     * is x 2, y 2.
     */
    byte levelWidthShift;
    short levelWidth;
    private int levelWidthMask;
    short levelHeight;
    int maxPlayerX;
    /**
     * Sized for one player; the loops run over playerCount entries.
     */
    private TongaPlayer[] player;
    /**
     * One tile id per cell. paintIngame subtracts 1 before drawing, so 0 means empty. Generators
     * and trampolines overwrite entries at run time.
     */
    private byte[] graphicsLayer;
    /**
     * One word per cell. As the code reads it: bits 0-3 are the material, bit 4 blocks the tongue,
     * bit 5 marks a collectable, bit 6 marks an NPC, bits 7-8 are a kind field, and bits 9-12 hold
     * a four-bit value whose use depends on the kind.
     */
    private short[] metadataLayer;
    /**
     * Low 14 bits are a cell and bit 14 is the animation direction. While bit 15 is clear,
     * paintIngame overwrites that cell's tile with an animated tile each frame.
     */
    private short[] surfaceInfos;
    /**
     * Bits 0-13 are the cell. Bit 14 is 0 for candy (counted in levelCandyCount) and 1 for a
     * bonus. Bits 15-17 are the variant, and bit 18 stays set until the item is collected.
     */
    int[] collectableInfos;
    /**
     * Bit 31 marks an active slot. Bits 0-13 are the cell, 14-16 the type, 17-18 the direction,
     * 19-22 the offset in sixteenths of a tile, and 23-30 the fall frame.
     */
    int[] npcInfos;
    /**
     * Low 14 bits are the left cell of a two-cell trampoline. Bits 14-15 are its animation frame,
     * where 0 means idle.
     */
    private short[] trampolineInfos;
    /**
     * Bits 0-13 are the cell, 14-15 the NPC type, 16-20 the NPC slot to fill, and bit 21 says an
     * NPC has been spawned. Bits 22-31 are a countdown in logic steps.
     */
    private int[] generatorInfos;
    private byte[] foregroundColorRectangleInfos;
    /**
     * One short per particle: bit 0 means affected by gravity, bits 1-10 are the remaining life in
     * steps, and bits 11-15 are the type.
     */
    private short[] particleData;
    private int particleCount;
    /**
     * Both tables are indexed by the material in metadata bits 0-3. Entries that are not set in
     * the constructor stay 0.
     */
    int[] materialFriction;
    int[] materialBounciness;
    private short surfaceTileInfoCount;
    int collectableInfoCount;
    private int npcInfoCount;
    private int trampolineInfoCount;
    private int generatorInfoCount;
    /**
     * Edge of one square player frame. The player sheet is eight frames wide, four plain and four
     * with the tongue out, hence the width divided by 8 in startGame.
     */
    private int playerFrameEdgeLength;
    private int playerFrameEdgeHalfLength;
    private int playerCount;
    int maxPlayerY;
    private int level;
    private int timeLimit;
    private int timeLimitMinutes;
    private int timeLimitSeconds;
    private int levelCandyCount;
    /**
     * Counts logic steps. updateNPCs uses its low three bits to emit a contact particle on every
     * eighth step.
     */
    private int gameLogicFrame;
    /**
     * Counts logic steps spent in state 3. It drives the spin of the player sprite and the blink
     * of the end text, and the result is reported once it passes 50.
     */
    private int gameExitingFrame;
    /**
     * Game-clock milliseconds consumed by logic steps, advanced by 40 per step. It also serves as
     * the animation clock for every time-based sprite frame.
     */
    private int lastLogicUpdateTime;
    private int logicMilliseconds;
    /**
     * Vertical bob added to floating NPCs, recomputed every logic step from the sine of the logic
     * clock scaled by 20000 and shifted down 16 bits.
     */
    private int floatingCurve;
    /**
     * -1 after load, 0 while the level intro text shows, 1 while playing, 2 while paused, 3 while
     * the level is ending.
     */
    private int ingameState;
    /**
     * 0 when the exit was touched, 1 when time ran out, 2 when the player died. It selects the end
     * text and whether gameSuccess or gameFailed is called.
     */
    private int ingameExitMethod;
    /**
     * Output of getNPCPosition: the NPC centre in 16.16 tile units. It is overwritten by every
     * call.
     */
    int npcReturnX;
    int npcReturnY;
    private int npcSlotsUsed;
    /**
     * Outputs of intersectTongue. The index fields are -1 when no NPC or collectable was hit, and
     * the edge and point fields are only updated on a hit against a blocking cell.
     */
    int tongueIntersectionConnectedToNPCReturn;
    int tongueIntersectionConnectedToCollectableReturn;
    int tongueIntersectionReturnTileX;
    int tongueIntersectionReturnTileY;
    int tongueIntersectionReturnEdge;
    int tongueIntersectionReturnX;
    int tongueIntersectionReturnY;
    /**
     * State requested by keyPressed and applied by enterIngameState at the start of the next
     * doPaint; -1 means nothing is pending. Because the field starts at 0, the first paint after
     * construction enters the intro state.
     */
    private int ingameScheduledState;
    private int pauseTime;
    private int screenWidth = getWidthZ();
    private int screenHeight = getHeightZ();
    private Image[] images;
    private TongaLocalization localization;
    TongaSound tongaSound;

    private Random random = new Random();

    /**
     * One word per NPC type. Bits 0-7 and 8-15 are sprite sheet x and y offsets, bits 16-23 are an
     * extra x offset for direction bit 0, bits 24-27 are an animation frame mask, and bit 28 makes
     * the NPC float.
     */
    static final int[] NPC_DATA = {322440704, 318774272, 18619448, 70, 84};
    static final int[] CROSSHAIR_ANGLE_OFFSET = {0, 205887, 102943, 308831};
    /**
     * Per level, the high nibble picks the level file and the background file, and the low nibble
     * picks the slot inside the level file. For example, level 0 has entry 17, which means
     * "/level2.bin" slot 1 and background "/b3.bin".
     */
    public static final byte[] LEVEL_MAP = {17, 33, 0, 50, 16, 64, 48, 1, 65, 34, 49, 66, 32, 18, 51, 2};

    /**
     * Builds backgroundTiles as a single image strip 20 pixels wide with each tile stacked below
     * the previous one. A missing resource throws, but a bad header or an unknown season is only
     * printed, and the previous backgroundTiles stays in place.
     */
    public void loadBackgroundTiles(int level) {
        int season = level / 4;
        InputStream inputStream = getClass().getResourceAsStream("/btl.bin");
        if (inputStream == null) {
            throw new RuntimeException("Resource not found /btl");
        }

        DataInputStream fixedDataInputStream = new DataInputStream(inputStream);

        try {
            byte headerByte1 = fixedDataInputStream.readByte();
            byte headerByte2 = fixedDataInputStream.readByte();
            if (headerByte1 != 80 || headerByte2 != 70) {
                throw new RuntimeException("No PF header");
            }

            fixedDataInputStream.skipBytes(2);
            short seasonCount = fixedDataInputStream.readShort();
            // The season table holds one int offset per season, so levels beyond seasonCount * 4
            // are rejected here.
            if (season < 0 || season >= seasonCount) {
                System.out.println("Invalid season " + season + " (season count " + seasonCount + ")");
                // The catch below prints this and returns, so the caller continues with whatever
                // tiles were loaded before.
                throw new Exception();
            }

            int seasonOffset = 0;

            // Reads season + 1 entries and keeps the last one. For season 2 it reads three ints
            // and keeps the third, leaving the stream just after that table entry, which the
            // offset is relative to.
            for(int i = season; i >= 0; --i) {
                seasonOffset = fixedDataInputStream.readInt();
            }

            fixedDataInputStream.skipBytes(seasonOffset);
            fixedDataInputStream.skipBytes(4);
            // The count is a signed byte, and each tile is 20 × 20 palette indexes, so dataSize is
            // tileCount * 400 bytes.
            byte tileCount = fixedDataInputStream.readByte();
            int dataSize = tileCount * 20 * 20;
            // 40960 bytes hold at most 102 tiles of 400 pixels, which bounds tileCount for this
            // file.
            byte[] pixelData = new byte[40960];
            byte[] pngBuffer = new byte[40960];
            TongaIO.loadToBuffer(fixedDataInputStream, pixelData, 0, dataSize);
            Palette palette = Palette.getInstance();
            backgroundTiles = Images.getInGameInstance().pngCreate(pngBuffer, 20, tileCount * 20, pixelData, palette.getPalette(),
                    palette.getPaletteColors(), palette.getTransparentIndex(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                fixedDataInputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void loadBackground(int level) {
        // The season is level / 4, so the level must be in 0 to 15 to stay inside the four
        // palettes and LEVEL_MAP.
        backgroundRectangleColors = backgroundRectangleSeasonColors[level / 4];
        // Masking with 255 before the shift keeps the nibble positive even for a byte with the top
        // bit set.
        int mapByte = (LEVEL_MAP[level] & 255) >> 4;
        String filename = BACKGROUND_MAP[mapByte];
        InputStream inputStream = getClass().getResourceAsStream(filename);
        if (inputStream == null) {
            throw new IllegalStateException("Resource not found " + filename);
        } else {
            loadBackground(inputStream);
        }
    }

    /**
     * Fills bkgLayerWidth, bkgLayerHeight, backgroundLayer and the background rectangle arrays in
     * place. Any format or read error is printed, not thrown, so the arrays may keep part of the
     * previous level's data.
     */
    private void loadBackground(InputStream inputStream) {
        DataInputStream fixedDataInputStream = new DataInputStream(inputStream);

        try {
            byte headerByte1 = fixedDataInputStream.readByte();
            byte headerByte2 = fixedDataInputStream.readByte();
            if (headerByte1 != 84 || headerByte2 != 66) {
                System.out.println("No TB header");
                throw new Exception();
            }

            fixedDataInputStream.skipBytes(3);
            bkgLayerWidth = fixedDataInputStream.readShort();
            bkgLayerHeight = fixedDataInputStream.readShort();
            // Must not exceed the 1161-byte backgroundLayer capacity.
            int layerSize = bkgLayerWidth * bkgLayerHeight;
            TongaIO.loadToBuffer(fixedDataInputStream, backgroundLayer, 0, layerSize);
            byte groupCount = fixedDataInputStream.readByte();
            int rectangleIndex = 0;

            // groupCount must not exceed 5, the number of pairs backgroundColorRectangleInfos can
            // hold.
            for(int i = 0; i < groupCount; ++i) {
                backgroundColorRectangleInfos[i * 2 + 0] = fixedDataInputStream.readByte();
                int colorRectangleCount = fixedDataInputStream.readByte() & 255;
                backgroundColorRectangleInfos[i * 2 + 1] = (byte)colorRectangleCount;
                // When the running total would pass 512, only the rectangles that still fit are
                // read. The count stored in backgroundColorRectangleInfos keeps the value from the
                // file.
                if (rectangleIndex + colorRectangleCount > 512) {
                    System.out.println("Warning: Too many color rectangles in background! (+" + (rectangleIndex + colorRectangleCount - 512) + ")");
                    colorRectangleCount = 512 - rectangleIndex;
                }

                // Rectangle indexes are shifted by 2 because each rectangle takes four bytes.
                TongaIO.loadToBuffer(fixedDataInputStream, backgroundColorRectangles, rectangleIndex << 2, colorRectangleCount << 2);
                rectangleIndex += colorRectangleCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fixedDataInputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Allocates every level array once at fixed capacity. The loaders later fill these same arrays
     * in place, so graphicsLayer and metadataLayer are the arrays handed to
     * TongaPlayer.initializeStaticData here and are never reallocated.
     */
    public InGameScreen(RootPanel rootPanel) {
        super(rootPanel);
        setBackground(new Color(7846911));
        graphicsLayer = new byte[8704];
        metadataLayer = new short[4096];
        surfaceInfos = new short[128];
        collectableInfos = new int[64];
        npcInfos = new int[16];
        trampolineInfos = new short[16];
        generatorInfos = new int[16];
        foregroundColorRectangleInfos = new byte[10];
        foregroundColorRectangles = new byte[1024];
        foregroundRectangleColors = new int[5];
        foregroundRectangleColors[0] = 35003;
        foregroundRectangleColors[1] = 3351057;
        foregroundRectangleColors[2] = 3359812;
        foregroundRectangleColors[3] = 2236979;
        foregroundRectangleColors[4] = 5574929;
        particles = new int[256];
        particleData = new short[64];
        particleCount = 0;
        // Only the materials listed get values; every other material index reads 0 from both
        // tables.
        materialFriction = new int[MATERIAL_COUNT];
        materialFriction[MATERIAL_DEFAULT] = PHYSICS_DEFAULT_FRICTION;
        materialFriction[MATERIAL_ICE_WATER_FLOW_LEFT] = PHYSICS_ICE_FRICTION;
        materialFriction[MATERIAL_ICE_WATER_FLOW_RIGHT] = PHYSICS_ICE_FRICTION;
        materialFriction[MATERIAL_SLIPPERY] = PHYSICS_ICE_FRICTION;
        materialFriction[MATERIAL_BOUNCY] = PHYSICS_BOUNCY_SURFACE_FRICTION;
        materialFriction[MATERIAL_METAL] = PHYSICS_METAL_FRICTION;
        materialFriction[MATERIAL_BREAKING_WALL] = PHYSICS_BREAKING_WALL_FRICTION;
        materialFriction[MATERIAL_SMALL_SPIKE] = PHYSICS_SMALL_SPIKE_FRICTION;
        materialBounciness = new int[MATERIAL_COUNT];
        materialBounciness[MATERIAL_DEFAULT] = PHYSICS_DEFAULT_BOUNCINESS;
        materialBounciness[MATERIAL_ICE_WATER_FLOW_LEFT] = PHYSICS_ICE_BOUNCINESS;
        materialBounciness[MATERIAL_ICE_WATER_FLOW_RIGHT] = PHYSICS_ICE_BOUNCINESS;
        materialBounciness[MATERIAL_SLIPPERY] = PHYSICS_ICE_BOUNCINESS;
        materialBounciness[MATERIAL_BOUNCY] = PHYSICS_BOUNCY_SURFACE_BOUNCINESS;
        materialBounciness[MATERIAL_METAL] = PHYSICS_METAL_BOUNCINESS;
        materialBounciness[MATERIAL_BREAKING_WALL] = PHYSICS_BREAKING_WALL_BOUNCINESS;
        materialBounciness[MATERIAL_SMALL_SPIKE] = PHYSICS_SMALL_SPIKE_BOUNCINESS;
        backgroundLayer = new byte[1161];
        backgroundColorRectangleInfos = new byte[10];
        backgroundColorRectangles = new byte[2048];
        backgroundRectangleSeasonColors = new int[4][];

        // Four seasons of five colours each. Colours 3 and 4 are the same in every season, while 0
        // to 2 change per season.
        for(int i = 0; i < 4; ++i) {
            backgroundRectangleSeasonColors[i] = new int[5];
        }

        backgroundRectangleSeasonColors[0][0] = 7846911;
        backgroundRectangleSeasonColors[0][1] = 11197951;
        backgroundRectangleSeasonColors[0][2] = 4491400;
        backgroundRectangleSeasonColors[0][3] = 3364215;
        backgroundRectangleSeasonColors[0][4] = 4487014;
        backgroundRectangleSeasonColors[1][0] = 8969710;
        backgroundRectangleSeasonColors[1][1] = 12303308;
        backgroundRectangleSeasonColors[1][2] = 6723976;
        backgroundRectangleSeasonColors[1][3] = 3364215;
        backgroundRectangleSeasonColors[1][4] = 4487014;
        backgroundRectangleSeasonColors[2][0] = 14540185;
        backgroundRectangleSeasonColors[2][1] = 13413017;
        backgroundRectangleSeasonColors[2][2] = 11180390;
        backgroundRectangleSeasonColors[2][3] = 3364215;
        backgroundRectangleSeasonColors[2][4] = 4487014;
        backgroundRectangleSeasonColors[3][0] = 6732765;
        backgroundRectangleSeasonColors[3][1] = 13426073;
        backgroundRectangleSeasonColors[3][2] = 8960989;
        backgroundRectangleSeasonColors[3][3] = 3364215;
        backgroundRectangleSeasonColors[3][4] = 4487014;
        backgroundRectangleColors = backgroundRectangleSeasonColors[0];
        // Must run before the players are constructed, since it receives the layer arrays that the
        // players work against.
        TongaPlayer.initializeStaticData(graphicsLayer, metadataLayer);
        byte numberOfPlayers = 1;
        player = new TongaPlayer[1];

        // Creates the player objects once; startGame re-initialises them for each level.
        for(int i = numberOfPlayers - 1; i >= 0; --i) {
            player[i] = new TongaPlayer(this);
        }

        tongaSound = TongaSound.getInstance();
        images = Images.getInGameInstance().getImages();
        localization = TongaLocalization.getInstance();
    }

    /**
     * Builds foregroundTiles as one strip 10 pixels wide: the current season's tiles first, then
     * the tiles of the file's last section, which every season shares. Unlike the background
     * loader, any error here is rethrown as a RuntimeException, so the level cannot start without
     * foreground tiles.
     */
    private void loadForegroundTiles(int level) {
        InputStream inputStream = getClass().getResourceAsStream("/ftiles.bin");
        DataInputStream fixedDataInputStream = new DataInputStream(inputStream);

        try {
            fixedDataInputStream.readByte();
            fixedDataInputStream.readByte();
            fixedDataInputStream.skipBytes(2);
            // The section count minus one is the index of the last, shared section.
            int lastTilesetIndex = fixedDataInputStream.readShort() - 1;
            int currentSeason = season;
            int sectionOffset = 0;

            // Reads season + 1 offset entries and keeps the last, the same table scheme as
            // loadBackgroundTiles.
            for(int i = currentSeason; i >= 0; --i) {
                sectionOffset = fixedDataInputStream.readInt();
            }

            fixedDataInputStream.skipBytes(sectionOffset);
            fixedDataInputStream.skipBytes(4);
            int bufferOffset = 0;
            byte seasonTileCount = fixedDataInputStream.readByte();
            int seasonDataSize = seasonTileCount * 10 * 10;
            // A local pixel buffer; the field backgroundLayer is untouched.
            byte[] pixelData = new byte[40960];
            TongaIO.loadToBuffer(fixedDataInputStream, pixelData, bufferOffset, seasonDataSize);
            bufferOffset += seasonDataSize;

            // Skip the remaining seasonal sections to reach the shared tiles at the end
            for(int i = 0; i < lastTilesetIndex - season - 1; ++i) {
                sectionOffset = fixedDataInputStream.readInt();
                fixedDataInputStream.skipBytes(sectionOffset);
            }

            fixedDataInputStream.skipBytes(4);
            byte sharedTileCount = fixedDataInputStream.readByte();
            int sharedDataSize = sharedTileCount * 10 * 10;
            // Appended right after the season tiles, so shared tile n sits at strip index
            // seasonTileCount + n.
            TongaIO.loadToBuffer(fixedDataInputStream, pixelData, bufferOffset, sharedDataSize);
            byte[] pngBuffer = new byte[40960];
            Palette palette = Palette.getInstance();
            // The strip height counts both tile sets. Graphics-layer ids are 1-based indexes into
            // this combined strip.
            foregroundTiles = Images.getInGameInstance().pngCreate(pngBuffer, TILE_EDGE_LENGTH_PX, (seasonTileCount + sharedTileCount) * TILE_EDGE_LENGTH_PX, pixelData, palette.getPalette(), palette.getPaletteColors(), palette.getTransparentIndex(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }

        }

    }

    /**
     * Returns 1 when the level file is missing and -1 otherwise, including when parsing threw,
     * because read errors are only printed. The strip colour set by the first switch is used both
     * for foreground rectangles and for filling the screen outside the level.
     */
    private int loadLevel(int level) {
        int resultingIoError = -1;
        switch(seasonalTilesets[level]) {
        case 0:
            foregroundRectangleColors[1] = 3351057;
            break;
        case 1:
            foregroundRectangleColors[1] = 2236979;
            break;
        case 2:
            foregroundRectangleColors[1] = 4473924;
            break;
        case 3:
            foregroundRectangleColors[1] = 15663103;
        }

        String filename = "/level1.bin";
        byte levelMapByte = LEVEL_MAP[level];
        // Every LEVEL_MAP entry is below 80, so the shift yields 0 to 4. For example, level 3 has
        // entry 50, which gives file "/level4.bin" with slot 50 & 15 = 2.
        switch(levelMapByte >> 4) {
        case 0:
            filename = "/level1.bin";
            break;
        case 1:
            filename = "/level2.bin";
            break;
        case 2:
            filename = "/level3.bin";
            break;
        case 3:
            filename = "/level4.bin";
            break;
        case 4:
            filename = "/level5.bin";
        }

        int levelSlot = levelMapByte & 15;
        InputStream dataInputstream = getClass().getResourceAsStream(filename);
        if (dataInputstream == null) {
            return 1;
        } else {
            RLEReader rleReader = null;

            try {
                // 3-byte file header, not checked
                dataInputstream.read();
                dataInputstream.read();
                dataInputstream.read();

                // Everything after the three raw header bytes is run-length encoded and read
                // through RLEReader.
                rleReader = new RLEReader(dataInputstream);
                rleReader.rleReadByte();
                rleReader.rleReadShort();
                int levelOffset = 0;

                // Same table scheme as the tile files: reads levelSlot + 1 ints and keeps the last
                // as the offset to that slot's data.
                for(int i = levelSlot; i >= 0; --i) {
                    levelOffset = rleReader.rleReadInt();
                }

                rleReader.rleSkipBytes(levelOffset);
                rleReader.rleSkipBytes(4);
                loadLevel(rleReader);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    rleReader.rleClose();
                } catch (IOException ignored) {
                }
            }

            return resultingIoError;
        }
    }

    /**
     * Fills the level fields and arrays in a fixed order that must match the file: size, start
     * points, graphics layer, metadata layer, then the surface, collectable, NPC, trampoline and
     * generator tables, then the foreground rectangle groups.
     */
    private void loadLevel(RLEReader rleReader) throws Exception {
        rleReader.rleReadByte();
        rleReader.rleReadByte();
        rleReader.rleSkipBytes(1);
        rleReader.rleReadByte();
        rleReader.rleSkipBytes(1);
        levelWidthShift = rleReader.rleReadByte();
        // The width is stored as a shift, so it is always a power of two and levelWidthMask is all
        // ones below it.
        levelWidth = (short)(1 << levelWidthShift);
        levelWidthMask = levelWidth - 1;
        levelHeight = rleReader.rleReadShort();

        // The level width in 16.16 minus 49152, three quarters of a tile. For example, width 64
        // gives 4194304 - 49152 = 4145152. startGame recomputes the same value.
        maxPlayerX = (levelWidth << FP_BITS) - PLAYER_RADIUS_FP;
        int playerNumber = 0;

        // Every start point is read so the stream stays aligned, but only the first is kept
        // because there is a single player.
        for(byte startPointCount = rleReader.rleReadByte(); startPointCount-- > 0; ++playerNumber) {
            short playerStartX = rleReader.rleReadShort();
            short playerStartY = rleReader.rleReadShort();
            if (playerNumber < 1) {
                player[playerNumber].playerStartPosX = playerStartX;
                player[playerNumber].playerStartPosY = playerStartY;
            }
        }

        // Both layers hold levelWidth * levelHeight entries, which must fit in graphicsLayer
        // (8704) and metadataLayer (4096).
        TongaIO.loadToBuffer(rleReader, graphicsLayer, 0, levelWidth * levelHeight);
        TongaIO.loadUsingBuffer(rleReader, metadataLayer, levelWidth * levelHeight);
        surfaceTileInfoCount = rleReader.rleReadShort();
        TongaIO.loadUsingBuffer(rleReader, surfaceInfos, surfaceTileInfoCount);
        collectableInfoCount = rleReader.rleReadByte();
        TongaIO.loadUsingBuffer(rleReader, collectableInfos, collectableInfoCount);
        npcInfoCount = rleReader.rleReadByte();
        // Generators may later raise npcSlotsUsed when they fill a slot above the file's count.
        npcSlotsUsed = npcInfoCount;
        TongaIO.loadUsingBuffer(rleReader, npcInfos, npcInfoCount);
        trampolineInfoCount = rleReader.rleReadByte();
        TongaIO.loadUsingBuffer(rleReader, trampolineInfos, trampolineInfoCount);
        generatorInfoCount = rleReader.rleReadByte();
        TongaIO.loadUsingBuffer(rleReader, generatorInfos, generatorInfoCount);
        byte groupCount = rleReader.rleReadByte();
        int colourRectIndex = 0;

        // The group count must stay at or below 5 to fit foregroundColorRectangleInfos.
        for(int i = 0; i < groupCount; ++i) {
            foregroundColorRectangleInfos[i << 1] = rleReader.rleReadByte();
            int rectangleCount = rleReader.rleReadByte() & 255;
            foregroundColorRectangleInfos[(i << 1) + 1] = (byte)rectangleCount;
            // 256 rectangles of four bytes fill the 1024-byte array exactly. Extra rectangles in a
            // group are not read, while the stored count keeps the file's value.
            if (colourRectIndex + rectangleCount > 256) {
                rectangleCount = 256 - colourRectIndex;
            }

            TongaIO.loadToBuffer(rleReader, foregroundColorRectangles, colourRectIndex << 2, rectangleCount << 2);
            colourRectIndex += rectangleCount;
        }

    }

    /**
     * One panel background colour per season, level / 4. A level of 16 or more keeps the first
     * colour.
     */
    private void setBackgroundColor(int level) {
        currentBackgroundColor = 7846911;
        if (level / 4 == 0) {
            currentBackgroundColor = 7846911;
        } else if (level / 4 == 1) {
            currentBackgroundColor = 14540185;
        } else if (level / 4 == 2) {
            currentBackgroundColor = 13408665;
        } else if (level / 4 == 3) {
            currentBackgroundColor = 5601194;
        }

        setBackground(new Color(currentBackgroundColor));
    }

    /**
     * The order matters. season must be set before loadForegroundTiles, which reads the field.
     * loadLevel must run before startGame, which needs the level size and collectables.
     * ingameState is -1, so doPaint runs no logic until a scheduled state is applied.
     */
    public void load(int level) {
        this.level = level;
        season = level / 4;
        ingameState = -1;
        Images.getInGameInstance().pngGenerateCrcTable(particles);
        loadForegroundTiles(level);
        loadLevel(level);
        loadBackgroundTiles(level);
        loadBackground(level);
        setBackgroundColor(level);
        startGame(1, true);
    }

    /**
     * Resets everything that changes during play, so it has to run after the level data is loaded.
     * Music track level / 4 + 1 is one track per season.
     */
    private void startGame(int playerTotal, boolean newGame) {
        TongaSound.getInstance().playMusic(level / 4 + 1);
        // images[9] holds the first player's frames, eight frames wide.
        playerFrameEdgeLength = Images.getInGameInstance().getImages()[IMAGE_PLAYER_1].getWidth(null) / 8;
        playerFrameEdgeHalfLength = playerFrameEdgeLength >> 1;
        TongaTime.reset();
        lastLogicUpdateTime = 0;
        logicMilliseconds = 0;
        gameLogicFrame = 0;
        gameExitingFrame = 0;
        playerCount = (byte)playerTotal;

        for(int playerIndex = playerCount - 1; playerIndex >= 0; --playerIndex) {
            player[playerIndex].initializeForGame(playerIndex);
        }

        // The same bound as in loadLevel. Y gets the matching bound from levelHeight, both three
        // quarters of a tile inside the far edge.
        maxPlayerX = (1 << levelWidthShift << FP_BITS) - PLAYER_RADIUS_FP;
        maxPlayerY = (levelHeight << FP_BITS) - PLAYER_RADIUS_FP;
        particleCount = 0;
        timeLimit = TongaLevelConstants.getLevelTimeLimit(level);
        // The limit is split into minutes and seconds because doPaint counts them down separately.
        // For example, 150 becomes 2 and 30.
        timeLimitMinutes = timeLimit / 60;
        timeLimitSeconds = timeLimit % 60;
        levelCandyCount = 0;

        // Only collectables with bit 14 clear count as candy. Bonus items are left out of the
        // total given to LevelResult.
        for(int i = 0; i < collectableInfoCount; ++i) {
            if ((collectableInfos[i] & 16384) >> 14 == 0) {
                ++levelCandyCount;
            }
        }

    }

    /**
     * Runs one 40 ms logic step. While playing, it moves trampolines, then for each player updates
     * the player followed by generators, NPCs and particles, and checks for the exit, death or the
     * time-out. While ending, only the visual updates run until the result is reported. Any
     * exception is rethrown as a RuntimeException.
     */
    private void updateLogic() {
        try {
            ++gameLogicFrame;
            floatingCurve = (int)((long)TongaMath.sin(lastLogicUpdateTime << FLOATING_SPEED) * FLOATING_AMPLITUDE_FP >> FP_BITS);
            if (ingameState == 1) {
                updateTrampolines();

                for(int i = playerCount - 1; i >= 0; --i) {
                    player[i].update();
                    updateGenerators();
                    updateNPCs();
                    updateParticles();
                    if (player[i].exitTouched) {
                        ingameExitMethod = 0;
                        // The exit sound and music stop only happen on the step the state first
                        // becomes 3.
                        if (ingameState != 3) {
                            tongaSound.stopMusic();
                            tongaSound.playSound(SFX_LEVEL_FINISHED);
                        }

                        ingameState = 3;
                    } else if (player[i].dead || timeLimitMinutes < 0 || timeLimitMinutes == 0 && timeLimitSeconds == 0) {
                        if (player[i].dead) {
                            ingameExitMethod = 2;
                        } else {
                            ingameExitMethod = 1;
                        }

                        tongaSound.stopMusic();
                        tongaSound.playSound(SFX_GAME_OVER);
                        ingameState = 3;
                    }

                    // Retracting the tongue on the ending step stops the player from swinging
                    // while the end sequence plays.
                    if (ingameState == 3) {
                        player[i].tongueExtending = false;
                        player[i].tongueAttached = false;
                    }
                }
            } else if (ingameState == 3) {
                ++gameExitingFrame;
                updateTrampolines();
                updateGenerators();
                updateParticles();
                // 50 steps of 40 ms give about two seconds of end animation before rootPanel is
                // told the outcome. The remaining time in seconds goes into LevelResult.
                if (gameExitingFrame > 50) {
                    if (ingameExitMethod == 0) {
                        rootPanel.gameSuccess(level, new LevelResult(player[0].candyCount, levelCandyCount, timeLimitMinutes * 60 + timeLimitSeconds));
                    } else {
                        rootPanel.gameFailed(level);
                    }
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears bit 15 of the first surface entry on the given cell, which makes paintIngame start
     * animating that cell. It stops at the first match and does nothing when no entry matches.
     */
    private void updateSurfaceInfo(int cell) {
        for(int i = 0; i < surfaceTileInfoCount; ++i) {
            short surfaceInfo = surfaceInfos[i];
            if ((surfaceInfo & 16383) == cell) {
                surfaceInfos[i] = (short)(surfaceInfo & -32769);
                return;
            }
        }

    }

    /**
     * Computes the NPC centre: the cell centre plus its offset in sixteenths of a tile (offset <<
     * 12) along the axis picked by direction bit 1, plus the bob for floating types. For example,
     * cell (3, 5) with direction 2 and offset 4 gives x 245760 (3.75 tiles) and y 360448 (5.5
     * tiles).
     */
    void getNPCPosition(int npcIndex) {
        int npcInfo = npcInfos[npcIndex];
        int npcCell = npcInfo & POSITION_MASK;
        int npcDirection = npcInfo >> NPC_DIRECTION_SHIFT & NPC_DIRECTION_MASK_SHIFTED_DOWN;
        int npcDistance = npcInfo >> NPC_OFFSET_SHIFT & NPC_OFFSET_MASK_SHIFTED_DOWN;
        int npcType = npcInfo >> NPC_TYPE_SHIFT & NPC_TYPE_MASK_SHIFTED_DOWN;
        // Direction bit 1 chooses the axis: clear means vertical, set means horizontal. The offset
        // is always added, and direction bit 0 only matters for movement.
        int offsetY = npcDistance * (~(npcDirection >> 1) & 1);
        int offsetX = npcDistance * (npcDirection >> 1);
        int cellX = npcCell & levelWidthMask;
        int cellY = npcCell >> levelWidthShift;
        int npcData = NPC_DATA[npcType];
        npcReturnX = FP_HALF + (cellX << FP_BITS) + (offsetX << 12);
        npcReturnY = FP_HALF + (cellY << FP_BITS) + (offsetY << 12);
        npcReturnY += floatingCurve * (npcData >> NPC_DATA_HOVER_MASK_SHIFT & NPC_DATA_HOVER_MASK_SHIFTED_DOWN);
    }

    /**
     * A trampoline covers its own cell and the next one, so a hit on either starts the animation.
     * It sets frame 1 and swaps in tiles 24 and 25. updateTrampolines advances to frames 2 and 3
     * and restores tiles 22 and 23 on the third step after the hit.
     */
    final void animateTrampoline(int cell) {
        for(int trampolineIndex = 0; trampolineIndex < trampolineInfoCount; ++trampolineIndex) {
            int trampolineCell = trampolineInfos[trampolineIndex] & POSITION_MASK;
            if (trampolineCell == cell || trampolineCell + 1 == cell) {
                int animatedInfo = trampolineInfos[trampolineIndex] | 1 << TRAMPOLINE_PHASE_SHIFT;
                trampolineInfos[trampolineIndex] = (short)animatedInfo;
                graphicsLayer[trampolineCell] = TRAMPOLINE_DOWN_TILE_INDEX_ADJUSTED;
                graphicsLayer[trampolineCell + 1] = TRAMPOLINE_DOWN_TILE_INDEX_ADJUSTED + 1;
                return;
            }
        }

    }

    /**
     * Removes the material in a cell and, through the four link bits, in the cells it is linked
     * to. Only cells whose kind field is 1 are handled; any other cell returns at once.
     */
    void destroyMaterialInCell(int cell) {
        short metadataInfo = metadataLayer[cell];
        if ((metadataInfo & META_EXTRADATATYPE_MASK) >> META_EXTRADATATYPE_SHIFT == META_EXTRADATATYPE_TILE_LINKS) {
            int material = (metadataInfo & META_MATERIAL_MASK) >> META_MATERIAL_SHIFT;
            int linkedCells = (metadataInfo & META_EXTRADATA_MASK) >> META_EXTRADATA_SHIFT;
            // Clearing bits 7 to 12 before recursing is what ends the recursion. A linked cell
            // that links back finds kind 0 and returns.
            metadataLayer[cell] &= ~(META_EXTRADATATYPE_MASK | META_EXTRADATA_MASK);
            switch(material) {
            case MATERIAL_ICE_WATER_FLOW_LEFT:
            case MATERIAL_ICE_WATER_FLOW_RIGHT:
                // Materials 3 and 4 become materials 1 and 2, with every other flag cleared,
                // including the blocking bit. Their surface entry then starts animating.
                metadataLayer[cell] = (short)(MATERIAL_WATER_FLOW_LEFT + (material - MATERIAL_ICE_WATER_FLOW_LEFT));
                updateSurfaceInfo(cell);

                // Three pieces fly out. For example, piece 2 gets vx from 6144 to 10239 and vy
                // from -4096 to -1, piece 1 gets vx from -2048 to 2047 and vy from -8192 to -4097,
                // and life runs from 5 to 20 steps.
                for(int piece = 2; piece >= 0; --piece) {
                    createParticle(((cell & levelWidthMask) << 16) + 32768, (cell >> levelWidthShift << 16) + 32768, (piece - 1) * 8192 + (random.nextInt() & 4095) - 2048, -8192 + (piece - 1 & 1) * 4096 + (random.nextInt() & 4095), 8 + piece, 20 - (random.nextInt() & 15));
                }
                break;
            case MATERIAL_BREAKING_WALL:
                graphicsLayer[cell] = 0;
                metadataLayer[cell] = 0;

                for(int piece = 3; piece >= 0; --piece) {
                    createParticle(((cell & levelWidthMask) << 16) + 32768, (cell >> levelWidthShift << 16) + 32768, (piece - 1) * 8192 + (random.nextInt() & 4095) - 2048, -8192 + (piece - 1 & 1) * 4096 + (random.nextInt() & 4095), 11 + piece, 20 - (random.nextInt() & 15));
                }
                break;
            default:
                graphicsLayer[cell] = 0;
                metadataLayer[cell] = 0;
                // Only a cell that blocked the tongue throws a particle, of a random type from 11
                // to 14.
                if ((metadataInfo & META_COLLISION_MASK) != 0) {
                    createParticle(((cell & levelWidthMask) << 16) + 32768, (cell >> levelWidthShift << 16) + 32768, (random.nextInt() & 4095) - 2048, -8192 + (random.nextInt() & 4095), 11 + (random.nextInt() & Integer.MAX_VALUE) % 4, 20 - (random.nextInt() & 7));
                }
            }

            // A tongue anchored in the removed cell loses its hold, otherwise it would stay
            // attached to empty space.
            for(int playerIndex = playerCount - 1; playerIndex >= 0; --playerIndex) {
                TongaPlayer curPlayer = player[playerIndex];
                if ((curPlayer.tongueEndPointTileY << levelWidthShift) + curPlayer.tongueEndPointTileX == cell) {
                    curPlayer.tongueAttached = false;
                    curPlayer.tongueExtending = false;
                    curPlayer.connectedToNPC = -1;
                }
            }

            // Link bits 0 to 3 point up, down, left and right, one row being levelWidth cells
            // apart.
            if ((linkedCells & META_EXTRADATA_TILE_LINK_UP_MASK) != 0) {
                destroyMaterialInCell(cell - levelWidth);
            }

            if ((linkedCells & META_EXTRADATA_TILE_LINK_DOWN_MASK) != 0) {
                destroyMaterialInCell(cell + levelWidth);
            }

            if ((linkedCells & META_EXTRADATA_TILE_LINK_LEFT_MASK) != 0) {
                destroyMaterialInCell(cell - 1);
            }

            if ((linkedCells & META_EXTRADATA_TILE_LINK_RIGHT_MASK) != 0) {
                destroyMaterialInCell(cell + 1);
            }

        }
    }

    /**
     * Each generator counts down its timer every step and alternates between spawning an NPC into
     * its slot and showing its tile again. The timer lives in the top 10 bits, so it reaches at
     * most 1023 steps.
     */
    private void updateGenerators() {
        for(int generatorIndex = 0; generatorIndex < generatorInfoCount; ++generatorIndex) {
            int generatorInfo = generatorInfos[generatorIndex];
            int timer = (generatorInfo & GENERATOR_COUNTER_MASK) >> GENERATOR_COUNTER_SHIFT;
            --timer;
            if (timer <= 0) {
                int spawned = (generatorInfo & GENERATOR_PHASE_MASK) >> GENERATOR_PHASE_SHIFT;
                int generatorCell = generatorInfo & POSITION_MASK;
                int npcType = (generatorInfo & GENERATOR_TYPE_MASK) >> GENERATOR_TYPE_SHIFT;
                // On spawn the generator tile is hidden, the cell is marked as holding an NPC, and
                // the slot gets a new active NPC of type + 3. It starts in this cell with
                // direction 1, which moves it toward larger y, with offset and frame 0.
                if (spawned == 0) {
                    npcType += NPC_TYPE_GENERATOR_FIRST;
                    graphicsLayer[generatorCell] = 0;
                    metadataLayer[generatorCell] |= META_NPC_MASK;
                    int npcSlot = (generatorInfo & GENERATOR_SLOT_MASK) >> GENERATOR_SLOT_SHIFT;
                    int newNpcInfo = npcInfos[npcSlot] & NPC_ACTIVE_MASK;
                    newNpcInfo |= Integer.MIN_VALUE;
                    newNpcInfo |= npcType << NPC_TYPE_SHIFT;
                    newNpcInfo |= NPC_DIRECTION_DOWN << NPC_DIRECTION_SHIFT;
                    newNpcInfo |= generatorCell;
                    npcInfos[npcSlot] = newNpcInfo;
                    // Raising npcSlotsUsed makes updateNPCs, intersectTongue and paintIngame visit
                    // the new slot.
                    if (npcSlot >= npcSlotsUsed) {
                        npcSlotsUsed = npcSlot + 1;
                    }

                    // 20 steps of 40 ms keep the tile hidden for 800 ms before it reappears.
                    timer = 20;
                    generatorInfo |= GENERATOR_PHASE_MASK;
                } else {
                    short cellInfo = metadataLayer[generatorCell];
                    graphicsLayer[generatorCell] = (byte)(GENERATOR_TILE_INDEX_ADJUSTED + npcType);
                    // The delay comes from metadata bits 9-12 plus one. For example, a value of 2
                    // gives 60 steps, 2.4 seconds, until the next spawn.
                    int delay = ((cellInfo & META_EXTRADATA_MASK) >> META_EXTRADATA_SHIFT) + 1;
                    timer = delay * GENERATOR_COUNTER_MULTIPLIER;
                    generatorInfo &= ~GENERATOR_PHASE_MASK;
                }
            }

            // Keeps bits 0 to 21, which now include the updated spawned flag, and stores the new
            // timer in bits 22 to 31.
            generatorInfos[generatorIndex] = (generatorInfo & ~GENERATOR_COUNTER_MASK | timer << GENERATOR_COUNTER_SHIFT);
        }

    }

    /**
     * Moves each active NPC by its type's rule, checks player contact, then carries the sub-tile
     * offset over into cell moves and keeps the bit 6 markers in metadataLayer matching the cells
     * each NPC covers.
     */
    private void updateNPCs() {
        for(int npcIndex = 0; npcIndex < npcSlotsUsed; ++npcIndex) {
            int npcInfo = npcInfos[npcIndex];
            if ((npcInfo & Integer.MIN_VALUE) != 0) {
                int npcType = (npcInfo & NPC_TYPE_MASK) >> NPC_TYPE_SHIFT;
                int npcDirection = (npcInfo & NPC_DIRECTION_MASK) >> NPC_DIRECTION_SHIFT;
                int npcCell = npcInfo & POSITION_MASK;
                int npcOffset = (npcInfo & NPC_OFFSET_MASK) >> NPC_OFFSET_SHIFT;
                int npcFrame = (npcInfo & NPC_VELOCITY_MASK) >> NPC_VELOCITY_SHIFT;
                int moveDirection = npcDirection;
                // The axis the NPC occupied before any turn this step. The markers being cleared
                // must match the cells marked last step.
                int occupiedStepY = ~(npcDirection >> 1) & 1;
                int occupiedStepX = npcDirection >> 1;
                int cellInfo = metadataLayer[npcCell];
                // Cells of kind 2 are path cells. Flag 4 removes the NPC, and otherwise types 0 to
                // 2 take a new direction from the cell, but only when aligned exactly on it.
                if ((cellInfo & META_EXTRADATATYPE_MASK) >> META_EXTRADATATYPE_SHIFT == META_EXTRADATATYPE_NPC_GUIDE) {
                    int cellFlags = (cellInfo & META_EXTRADATA_MASK) >> META_EXTRADATA_SHIFT;
                    if ((cellFlags & META_EXTRADATA_NPC_DEACTIVATE_MASK) != 0) {
                        int removedInfo = npcInfo & 2147483647;
                        metadataLayer[npcCell] &= -65;
                        metadataLayer[npcCell + occupiedStepX + (occupiedStepY << levelWidthShift)] &= -65;
                        npcInfos[npcIndex] = removedInfo;
                        // Only this NPC is removed; the pass goes on with the next slot.
                        continue;
                    }

                    if ((npcType == 0 || npcType == 1 || npcType == 2) && npcOffset == 0) {
                        moveDirection = cellFlags & META_EXTRADATA_NPC_DIRECTION_MASK;
                        npcInfo = npcInfo & ~NPC_DIRECTION_MASK | moveDirection << NPC_DIRECTION_SHIFT;
                    }
                }

                // Direction bit 0 gives the sign: 1 moves toward larger x or y, 0 toward smaller.
                int moveSign = 2 * (moveDirection & 1) - 1;
                switch(npcType) {
                case 0:
                    npcOffset += 1 * moveSign;
                    break;
                case 1:
                case 2: {
                    int step = 1 * moveSign;
                    int tileX = npcCell & levelWidthMask;
                    int tileY = npcCell >> levelWidthShift;

                    for(int playerIndex = playerCount - 1; playerIndex >= 0; --playerIndex) {
                        int playerX = player[playerIndex].playerX;
                        int playerY = player[playerIndex].playerY;
                        int tileDx = (playerX >> 16) - tileX;
                        int tileDy = (playerY >> 16) - tileY;
                        // A cheap tile-distance test first, under 4 squared tiles. Then an exact
                        // test where 147456 in 16.16 is 2.25 squared tiles, a radius of 1.5 tiles.
                        if (tileDx * tileDx + tileDy * tileDy < 4) {
                            getNPCPosition(npcIndex);
                            int dx = playerX - npcReturnX;
                            int dy = playerY - npcReturnY;
                            int distanceSq = (int)((long)dx * (long)dx + (long)dy * (long)dy >> 16);
                            if (distanceSq < 147456) {
                                // A hit lands only when ignoreHitFrames is 0. A second hit while
                                // the hurt image is still showing kills. 125 hurt frames are 5
                                // seconds and 37 ignore frames about 1.5 seconds at 40 ms per
                                // step.
                                if (player[playerIndex].ignoreHitFrames == 0) {
                                    if (player[playerIndex].playerHurtImageFramesLeft > 0) {
                                        player[playerIndex].dead = true;
                                    }

                                    player[playerIndex].playerHurtImageFramesLeft = 125;
                                    player[playerIndex].ignoreHitFrames = 37;
                                    tongaSound.playSound(SFX_HURT);
                                }

                                // The NPC stops while touching a player. A puff appears on every
                                // eighth step.
                                step = 0;
                                if ((gameLogicFrame & 7) == 0) {
                                    createParticle(npcReturnX + (random.nextInt() & 0xFFFF) - 32768, npcReturnY + (random.nextInt() & 0xFFFF) - 32768, (random.nextInt() & 16383) - 8192, (random.nextInt() & 16383) - 8192, 4, 23);
                                }
                            }
                        }
                    }

                    npcOffset += step;
                    break;
                }
                case 3:
                case 4: {
                    int tileX = npcCell & levelWidthMask;
                    int tileY = npcCell >> levelWidthShift;
                    // Types 3 and 4 accelerate. The frame goes 0, 1, 2, 4, 8, 16, then caps at 31,
                    // and the offset grows by half the previous frame: 0, 0, 1, 2, 4, 8, then 15
                    // each step.
                    npcOffset += npcFrame >> 1;
                    // True only when npcFrame is 0, since 0 - 1 is the only case that sets the
                    // sign bit.
                    boolean frameWasZero = ((npcFrame & Integer.MAX_VALUE) - 1 >>> 31) != 0;
                    npcFrame = npcFrame * 2 + (frameWasZero ? 1 : 0);
                    if (npcFrame > 31) {
                        npcFrame = 31;
                    }

                    npcInfo = npcInfo & ~NPC_VELOCITY_MASK | npcFrame << NPC_VELOCITY_SHIFT;

                    for(int playerIndex = playerCount - 1; playerIndex >= 0; --playerIndex) {
                        int playerX = player[playerIndex].playerX;
                        int playerY = player[playerIndex].playerY;
                        int tileDx = (playerX >> 16) - tileX;
                        int tileDy = (playerY >> 16) - tileY;
                        if (tileDx * tileDx + tileDy * tileDy < 4) {
                            getNPCPosition(npcIndex);
                            int dx = playerX - npcReturnX;
                            int dy = playerY - npcReturnY;
                            int distanceSq = (int)((long)dx * (long)dx + (long)dy * (long)dy >> 16);
                            if (distanceSq < 147456) {
                                // Type 3 hurts like types 1 and 2. Type 4 instead knocks the
                                // player's tongue loose.
                                if (npcType == 3) {
                                    if (player[playerIndex].ignoreHitFrames == 0) {
                                        if (player[playerIndex].playerHurtImageFramesLeft > 0) {
                                            player[playerIndex].dead = true;
                                        }

                                        player[playerIndex].playerHurtImageFramesLeft = 125;
                                        player[playerIndex].ignoreHitFrames = 37;
                                        tongaSound.playSound(SFX_HURT);
                                    }
                                } else {
                                    player[playerIndex].tongueAttached = false;
                                    player[playerIndex].connectedToNPC = -1;
                                }

                                createParticle((npcReturnX + playerX) >> 1, (npcReturnY + playerY) >> 1, (random.nextInt() & 16383) - 8192, (random.nextInt() & 16383) - 8192, 3, 15);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
                }

                int stepY = ~(moveDirection >> 1) & 1;
                int stepX = moveDirection >> 1;
                boolean npcRemoved = false;

                // Move to the next cell whenever the offset leaves the current one
                while(npcOffset < 0 || npcOffset >= 16) {
                    npcOffset -= 16 * moveSign;
                    metadataLayer[npcCell] &= -65;
                    metadataLayer[npcCell + occupiedStepX + (occupiedStepY << levelWidthShift)] &= -65;
                    npcCell += moveSign * stepX + (moveSign * stepY << levelWidthShift);
                    if (npcCell >= 0 && npcCell < levelHeight << levelWidthShift) {
                        metadataLayer[npcCell] |= 64;
                        continue;
                    }

                    npcInfo &= 2147483647;
                    npcInfos[npcIndex] = npcInfo;
                    npcRemoved = true;
                }

                // An NPC between two cells also marks the next cell, so the tongue test finds it
                // there. If that cell is off the map, the NPC is deactivated instead.
                if (npcOffset != 0 && !npcRemoved) {
                    int nextCell = npcCell + stepX + (stepY << levelWidthShift);
                    if (nextCell >= 0 && nextCell < levelHeight << levelWidthShift) {
                        metadataLayer[nextCell] |= 64;
                    } else {
                        npcInfo &= 2147483647;
                        npcInfos[npcIndex] = npcInfo;
                        metadataLayer[npcCell] &= -65;
                    }
                }

                if (!npcRemoved) {
                    // Writes back the cell and offset, keeping the active bit, type, direction and
                    // frame.
                    npcInfos[npcIndex] = npcInfo & ~(NPC_OFFSET_MASK | POSITION_MASK) | npcOffset << NPC_OFFSET_SHIFT | npcCell;
                }
            }
        }

    }

    /**
     * Advances every trampoline that is animating by one frame. On reaching frame 4 it returns to
     * idle and restores tiles 22 and 23.
     */
    private void updateTrampolines() {
        for(int trampolineIndex = 0; trampolineIndex < trampolineInfoCount; ++trampolineIndex) {
            int trampolineInfo = trampolineInfos[trampolineIndex];
            int animationFrame = (trampolineInfo & TRAMPOLINE_PHASE_MASK) >> TRAMPOLINE_PHASE_SHIFT;
            if (animationFrame != 0) {
                ++animationFrame;
                if (animationFrame >= TRAMPOLINE_FRAMES) {
                    int trampolineCell = trampolineInfo & POSITION_MASK;
                    animationFrame = 0;
                    graphicsLayer[trampolineCell] = TRAMPOLINE_UP_TILE_INDEX_ADJUSTED;
                    graphicsLayer[trampolineCell + 1] = TRAMPOLINE_UP_TILE_INDEX_ADJUSTED + 1;
                }

                trampolineInfos[trampolineIndex] = (short)(trampolineInfo & ~TRAMPOLINE_PHASE_MASK | animationFrame << TRAMPOLINE_PHASE_SHIFT);
            }
        }

    }

    /**
     * Moves every particle one step from the last slot down to the first: gravity is added to vy,
     * then vy to y and vx to x. Counting down means deleteParticle only shifts slots that were
     * already updated, so none is skipped.
     */
    private void updateParticles() {
        try {
            if (particleCount == 0) {
                return;
            } else {
                int particleIndex = particleCount;
                int valueIndex = particleIndex << 2;

                // Each particle is stored as x, vx, y, vy; the loop ends when the index runs below zero
                while(true) {
                    short particle = particleData[--particleIndex];
                    // 768 is added to vy each step for gravity particles. For example, vy -4096
                    // becomes -3328 after one step.
                    int gravity = PHYSICS_GRAVITY * (particle >> PARTICLE_DATA_GRAVITY_SHIFT & PARTICLE_DATA_GRAVITY_MASK_SHIFTED_DOWN);
                    int velocityY = particles[--valueIndex] + gravity;
                    particles[valueIndex] = velocityY;
                    valueIndex--;
                    particles[valueIndex] = particles[valueIndex] + velocityY;
                    int velocityX = particles[--valueIndex];
                    valueIndex--;
                    particles[valueIndex] = particles[valueIndex] + velocityX;
                    int life = (particle >> 1 & 1023) - 1;
                    if (life <= 0) {
                        deleteParticle(particleIndex);
                    } else {
                        // Clears bits 1 to 10 and stores the life one step lower, keeping the type
                        // and gravity bits.
                        particleData[particleIndex] = (short)(particle & -2047 | life << 1);
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Applies a collected item to the player. Candy adds 100 to score and one to candyCount. A
     * bonus sets activeBonus to the variant for 250 steps, 10 seconds. The last two lines clear
     * the markers so the tongue test and paintIngame ignore the item from then on.
     */
    void handleCollectable(int collectableIndex, TongaPlayer player) {
        int info = collectableInfos[collectableIndex];
        int cellIndex = info & POSITION_MASK;
        int collectableType = (info & COLLECTABLE_CATEGORY_MASK) >> COLLECTABLE_CATEGORY_SHIFT;
        int bonusType = (info & COLLECTABLE_TYPE_MASK) >> COLLECTABLE_TYPE_SHIFT;
        if (collectableType == 0) {
            player.score += 100;
            player.candyCount++;
        } else {
            player.bonusFramesLeft = 250;
            player.activeBonus = bonusType;
        }

        if (collectableType == 0) {
            switch(bonusType) {
            // Only candy variants 0 and 1 have a sparkle particle; other variants just play the
            // sound.
            case 0:
                createParticle(((cellIndex & levelWidthMask) << 16) + 32768, (cellIndex >> levelWidthShift << 16) + 32768, 0, 0, 0, 23);
                break;
            case 1:
                createParticle(((cellIndex & levelWidthMask) << 16) + 32768, (cellIndex >> levelWidthShift << 16) + 32768, 0, 0, 1, 23);
            }

            tongaSound.playSound(SFX_EAT_CANDY);
        } else if (collectableType == 1) {
            createParticle(((cellIndex & levelWidthMask) << 16) + 32768, (cellIndex >> levelWidthShift << 16) + 32768, 0, 0, 2, 31);
            tongaSound.playSound(SFX_COLLECT_BONUS);
        }

        metadataLayer[cellIndex] &= -33;
        collectableInfos[collectableIndex] &= -262145;
    }

    /**
     * Appends a particle. When all 64 slots are used it overwrites slot 0 instead. Types 7 to 15
     * fall under gravity.
     */
    void createParticle(int x, int y, int velocityX, int velocityY, int type, int life) {
        int slot = particleCount;
        if (particleCount == 64) {
            slot = 0;
        } else {
            ++particleCount;
        }

        int dataIndex = slot << 2;
        particles[dataIndex++] = x;
        particles[dataIndex++] = velocityX;
        particles[dataIndex++] = y;
        particles[dataIndex++] = velocityY;
        int affectedByGravity = 0;
        switch(type) {
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
            affectedByGravity = 1;
            break;
        default:
            break;
        }
        // Packs type, life and gravity into one short. For example, type 9 with life 20 and
        // gravity gives 18432 | 40 | 1 = 18473. life must stay within 10 bits, at most 1023.
        particleData[slot] = (short)(type << 11 | life << 1 | affectedByGravity);
    }

    /**
     * Closes the gap by moving every later particle down one slot in both arrays, keeping their
     * order. Removing the last slot only lowers the count.
     */
    private void deleteParticle(int index) {
        if (index < particleCount - 1) {
            int dataIndex = index << 2;
            int remaining = particleCount - index - 1;
            System.arraycopy(particles, dataIndex + 4, particles, dataIndex, remaining << 2);
            System.arraycopy(particleData, index + 1, particleData, index, remaining);
        }

        --particleCount;
    }

    /**
     * Projects the point onto the segment and returns the squared distance to the closest point,
     * in 16.16 squared tiles, or -1 when the projection falls outside the ends. For example,
     * segment (0,0) to (2,0) tiles with point (1, 0.5) gives projection 32768 and result 16384, a
     * quarter of a tile squared.
     */
    int pointDistanceFromLineSq(int lineStartX, int lineStartY, int lineEndX, int lineEndY, int pointX, int pointY) {
        long dot = (long)(pointX - lineStartX) * (long)(lineEndX - lineStartX) + (long)(pointY - lineStartY) * (long)(lineEndY - lineStartY);
        int lengthSq = (int)((long)(lineEndX - lineStartX) * (long)(lineEndX - lineStartX) + (long)(lineEndY - lineStartY) * (long)(lineEndY - lineStartY) >> 16);
        // The floor keeps a zero-length or very short segment from dividing by zero or by a tiny
        // number.
        if (lengthSq < MIN_DIST_SQ_FOR_DIV) {
            lengthSq = MIN_DIST_SQ_FOR_DIV;
        }

        // dot carries 32 fractional bits, so dividing by the 16.16 squared length gives the
        // position along the segment in 16.16, where 0 is the start and 65536 the end.
        long projection = dot / lengthSq;
        if (projection >= 0L && projection <= FP_ONE) {
            int closestX = lineStartX + (int)(projection * (long)(lineEndX - lineStartX) >> 16);
            int closestY = lineStartY + (int)(projection * (long)(lineEndY - lineStartY) >> 16);
            dot = (long)(pointX - closestX) * (long)(pointX - closestX) + (long)(pointY - closestY) * (long)(pointY - closestY) >> 16;
            return (int)dot;
        } else {
            return -1;
        }
    }

    /**
     * Walks the map cells in the order the segment from start to end crosses cell borders,
     * checking at most 80 cells. It stops at a blocking cell, an NPC close to the segment, or a
     * collectable. The hit is reported through the tongueIntersection fields, and the method
     * returns whether anything was hit within the segment.
     */
    boolean intersectTongue(int tongueStartX, int tongueStartY, int tongueEndX, int tongueEndY) {
        tongueIntersectionConnectedToNPCReturn = -1;
        tongueIntersectionConnectedToCollectableReturn = -1;
        int tileX = tongueStartX >> 16;
        int tileY = tongueStartY >> 16;
        int endTileX = tongueEndX >> 16;
        int endTileY = tongueEndY >> 16;
        int stepX = tongueStartX < tongueEndX ? 1 : (tongueStartX > tongueEndX ? -1 : 0);
        int stepY = tongueStartY < tongueEndY ? 1 : (tongueStartY > tongueEndY ? -1 : 0);
        int nextBoundaryX = (tongueStartX & -65536) + 65536;
        int deltaX = tongueEndX - tongueStartX;
        // Two's-complement absolute value. The floor of 3 keeps the divisions below away from
        // zero.
        int absDeltaX = (deltaX >>> 31) + (deltaX ^ deltaX >> 31);
        if (absDeltaX < 3) {
            absDeltaX = 3;
        }

        // The fraction of the segment, in 16.16, at which it crosses the next vertical cell
        // border. For example, starting at x 0.25 tile and moving right 2 tiles gives (49152 <<
        // 16) / 131072 = 24576, about 0.375 of the way.
        int crossingX = (int)(((long)(tongueStartX > tongueEndX ? tongueStartX - (nextBoundaryX - 65536) : nextBoundaryX - tongueStartX) << 16) / (long)absDeltaX);
        int nextBoundaryY = (tongueStartY & -65536) + 65536;
        int deltaY = tongueEndY - tongueStartY;
        int absDeltaY = (deltaY >>> 31) + (deltaY ^ deltaY >> 31);
        if (absDeltaY < 3) {
            absDeltaY = 3;
        }

        int crossingY = (int)(((long)(tongueStartY > tongueEndY ? tongueStartY - (nextBoundaryY - 65536) : nextBoundaryY - tongueStartY) << 16) / (long)absDeltaY);
        // The fraction of the segment spent per whole cell on each axis. For example, a 2-tile run
        // gives 2^32 / 131072 = 32768, half of the segment.
        int crossingStepX = (int)(4294967296L / (long)absDeltaX);
        int crossingStepY = (int)(4294967296L / (long)absDeltaY);
        int cell = (tileY << levelWidthShift) + tileX;
        int cellStepY = stepY << levelWidthShift;
        boolean collision = false;
        int nCollisionCheckCount = 80;

        // Walk the cells along the tongue until something blocks it
        do {
            short cellInfo;
            if (tileX >= 0 && tileX < levelWidth && tileY >= 0 && tileY < levelHeight) {
                cellInfo = metadataLayer[cell];
            } else {
                // Cells outside the map count as blocking, so a tongue never walks off the level.
                cellInfo = 16;
            }

            if ((cellInfo & 64) != 0) {
                // Scans all active NPCs, not just those in this cell, and takes the first whose
                // centre lies within 36864 of the segment, which is 0.5625 squared tiles, a radius
                // of 0.75 tile.
                for(int npcIndex = 0; npcIndex < npcSlotsUsed; ++npcIndex) {
                    if ((npcInfos[npcIndex] & Integer.MIN_VALUE) != 0) {
                        getNPCPosition(npcIndex);
                        int distanceSq = pointDistanceFromLineSq(tongueStartX, tongueStartY, tongueEndX, tongueEndY, npcReturnX, npcReturnY);
                        if (distanceSq >= 0 && distanceSq < 36864) {
                            tongueIntersectionConnectedToNPCReturn = npcIndex;
                            break;
                        }
                    }
                }
            }

            if ((cellInfo & 32) != 0) {
                for(int collectableIndex = 0; collectableIndex < collectableInfoCount; ++collectableIndex) {
                    int collectableInfo = collectableInfos[collectableIndex];
                    if ((collectableInfo & 262144) != 0){
                        if ((collectableInfo & 16383) == cell) {
                            tongueIntersectionConnectedToCollectableReturn = collectableIndex;
                            break;
                        }
                    }
                }
            }

            if ((cellInfo & 16) != 0 || tongueIntersectionConnectedToNPCReturn != -1 || tongueIntersectionConnectedToCollectableReturn != -1) {
                collision = true;
                tongueIntersectionReturnTileX = tileX;
                tongueIntersectionReturnTileY = tileY;
                break;
            }

            // Steps along the axis whose next border comes first. The walk ends once the tile on
            // that axis is already the end tile.
            if (crossingX <= crossingY) {
                if (tileX == endTileX) {
                    break;
                }

                crossingX += crossingStepX;
                tileX += stepX;
                cell += stepX;
            } else {
                if (tileY == endTileY) {
                    break;
                }

                crossingY += crossingStepY;
                tileY += stepY;
                cell += cellStepY;
            }
        } while(--nCollisionCheckCount > 0);

        // For a blocking cell, a slab test finds where the segment enters it. Edge 3 or 1 means it
        // entered through the left or right side moving right or left, and edge 0 or 2 means the
        // top or bottom side moving down or up.
        if (collision && tongueIntersectionConnectedToNPCReturn == -1 && tongueIntersectionConnectedToCollectableReturn == -1) {
            int dirX = tongueEndX - tongueStartX;
            int dirY = tongueEndY - tongueStartY;
            int entryParameter = 0;
            int axisDelta = dirX;
            int axisStart = tongueStartX;
            int slabMin = tileX << 16;
            int slabMax = slabMin + 65536;

            // Slab test against the hit cell, first on the x axis, then on the y axis
            for(int i = 1; i >= 0; --i) {
                // For example, moving right 2 tiles from x 0.5 toward a blocking tile 2 gives
                // inverseDelta 32768 and an enter parameter of 49152, three quarters along the
                // segment, on edge 3.
                // A zero delta never leaves the slab it starts in, so that axis sets no entry; the
                // largest inverse makes its enter parameter at or below 0.
                int inverseDelta = axisDelta == 0 ? Integer.MAX_VALUE : (int)(4294967296L / axisDelta);
                int enterParameter = (int)((long)(slabMin - axisStart) * inverseDelta >> 16);
                int exitParameter = (int)((long)(slabMax - axisStart) * inverseDelta >> 16);
                int edge = i * 3;
                int swap;
                if (enterParameter > exitParameter) {
                    swap = enterParameter;
                    enterParameter = exitParameter;
                    exitParameter = swap;
                    if (i == 1) {
                        edge = 1;
                    } else {
                        edge = 2;
                    }
                }

                // The later of the two entry parameters is the real entry point. If both are at or
                // below 0, the start already lies in the cell and the edge keeps its previous
                // value.
                if (enterParameter > entryParameter) {
                    entryParameter = enterParameter;
                    tongueIntersectionReturnEdge = edge;
                }

                axisDelta = dirY;
                axisStart = tongueStartY;
                slabMin = tileY << 16;
                slabMax = slabMin + 65536;
            }

            // An entry beyond 65536 lies past the end of the tongue, so it does not count as a
            // hit.
            if (entryParameter > 65536) {
                collision = false;
            } else {
                tongueIntersectionReturnX = tongueStartX + (int)(entryParameter * (long)dirX >> 16);
                tongueIntersectionReturnY = tongueStartY + (int)(entryParameter * (long)dirY >> 16);
            }
        }

        return collision;
    }

    /**
     * Only schedules state changes, which doPaint applies later. Code 3 starts the level from the
     * intro or queues a fire event while playing, code 4 toggles pause, and code 5 leaves for the
     * main menu while paused.
     */
    @Override
    public void keyPressed(int keyCode) {
        switch(ingameState) {
        case 0:
            if (keyCode == FIRE) {
                ingameScheduledState = 1;
            }
            break;
        case 1:
            if (keyCode == PAUSE) {
                ingameScheduledState = 2;
                return;
            }

            if (playerCount == 1 && keyCode == FIRE) {
                player[0].fireEventsInQueue++;
            }
            break;
        case 2:
            if (keyCode == PAUSE) {
                ingameScheduledState = 1;
                // Resetting lastLogicUpdateTime to the resumed clock keeps doPaint from treating
                // the paused time as logic steps it still owes.
                TongaTime.resume(pauseTime);
                lastLogicUpdateTime = TongaTime.time();
            } else if (keyCode == QUIT) {
                rootPanel.mainMenu();
            }
        }

    }

    /**
     * Applies any scheduled state, runs at most one 40 ms logic step when the logic clock is
     * behind TongaTime, then draws. When paints come slower than every 40 ms, the game runs slower
     * rather than skipping steps. In states 0 and 2 no logic runs at all.
     */
    @Override
    public void doPaint(Graphics graphics) {
        if (ingameScheduledState != -1) {
            enterIngameState();
        }

        int time = TongaTime.time();
        if (ingameState == 1) {
            int updatesLeft = 1;

            while(lastLogicUpdateTime < time && updatesLeft-- > 0) {
                lastLogicUpdateTime += 40;
                logicMilliseconds += 40;
                // 25 steps of 40 ms make one second off the limit. Seconds borrow from minutes, so
                // 1:00 becomes 0:59, and 0:00 becomes -1:59, which updateLogic treats as time up.
                if (logicMilliseconds >= 1000) {
                    logicMilliseconds -= 1000;
                    --timeLimitSeconds;
                    if (timeLimitSeconds < 0) {
                        --timeLimitMinutes;
                        timeLimitSeconds += 60;
                    }
                }

                updateLogic();
            }
        } else if (ingameState == 3) {
            int updatesLeft = 1;

            while(lastLogicUpdateTime < time && updatesLeft-- > 0) {
                lastLogicUpdateTime += 40;
                logicMilliseconds += 40;
                if (logicMilliseconds >= 1000) {
                    logicMilliseconds -= 1000;
                }

                updateLogic();
            }
        }

        paintIngame(graphics);
    }

    /**
     * Moves to the scheduled state and clears the request. It re-bases TongaTime when play
     * begins or resumes, and records pauseTime when pausing for keyPressed to pass on when
     * resuming.
     */
    private void enterIngameState() {
        int oldIngameState = ingameState;
        ingameState = ingameScheduledState;
        ingameScheduledState = -1;
        switch(ingameState) {
        case 1:
            if (oldIngameState == 0) {
                TongaTime.reset();
                TongaTime.markEnterState();
            } else if (oldIngameState == 2) {
                TongaTime.resume(pauseTime);
            }
            break;
        case 2:
            pauseTime = TongaTime.time();
            break;
        }

    }

    /**
     * Draws a whole frame back to front: the background at half scroll, background rectangles,
     * filler outside the level, foreground rectangles and tiles, collectables, tongues, NPCs,
     * particles, players and HUD text. Tiles are 10 pixels on screen, so a 16.16 position maps to
     * pixels as value * 10 >> 16, which stays inside int for positions below about 3276 tiles.
     */
    private void paintIngame(Graphics graphics) {
        GraphicsHelper graphicsHelper = new GraphicsHelper();
        int focusX;
        int focusY;
        if (playerCount == 2) {
            focusX = (player[0].playerX + player[1].playerX) * 10 >> 17;
            focusY = (player[0].playerY + player[1].playerY) * 10 >> 17;
        } else {
            focusX = player[0].playerX * 10 >> 16;
            focusY = player[0].playerY * 10 >> 16;
        }

        // The camera centres on the player. For example, a player at 20 tiles is at pixel 200, and
        // a 240-pixel-wide screen gives cameraX 80. It is clamped to the far edge first and to 0
        // last, so a level smaller than the screen stays pinned at 0.
        int cameraX = focusX - (screenWidth >> 1);
        int cameraY = focusY - (screenHeight >> 1);
        int cameraMaxX = levelWidth * 10 - screenWidth;
        if (cameraX > cameraMaxX) {
            cameraX = cameraMaxX;
        }

        int cameraMaxY = levelHeight * 10 - screenHeight;
        if (cameraY > cameraMaxY) {
            cameraY = cameraMaxY;
        }

        if (cameraX < 0) {
            cameraX = 0;
        }

        if (cameraY < 0) {
            cameraY = 0;
        }

        for(int i = playerCount - 1; i >= 0; --i) {
            TongaPlayer tongaPlayer = player[i];
            tongaPlayer.screenX = (tongaPlayer.playerX * 10 >> 16) - cameraX;
            tongaPlayer.screenY = (tongaPlayer.playerY * 10 >> 16) - cameraY;
            // Freezing shakes the sprite. Since nextInt() can be negative, the added offset ranges
            // from -3 to 1 pixels.
            if (tongaPlayer.tongueFreezing) {
                tongaPlayer.screenX += random.nextInt() % 3 - 1;
                tongaPlayer.screenY += random.nextInt() % 3 - 1;
            }
        }

        int tileStartX = cameraX / 10;
        int tileStartY = cameraY / 10;
        int tileEndX = (cameraX + screenWidth - 1) / 10;
        int tileEndY = (cameraY + screenHeight - 1) / 10;
        if (tileEndX >= levelWidth) {
            tileEndX = levelWidth - 1;
        }

        if (tileEndY >= levelHeight) {
            tileEndY = levelHeight - 1;
        }

        for(int surfaceIndex = 0; surfaceIndex < surfaceTileInfoCount; ++surfaceIndex) {
            short surfaceInfo = surfaceInfos[surfaceIndex];
            if ((surfaceInfo & 32768) == 0) {
                // Picks one of tiles 55 to 58 every 256 ms. Bit 14 selects the direction and the
                // cell's x shifts the phase. For example, bit 14 set, x 2 and clock 1024 give (4 +
                // 2) & 3 = 2, which is tile 57.
                graphicsLayer[surfaceInfo & 16383] = (byte)(55 + ((lastLogicUpdateTime >> 8) * (2 * ((surfaceInfo & 16384) >> 14) - 1) + (surfaceInfo & levelWidthMask) & 3));
            }
        }

        // The background layer scrolls at half speed
        Image backgroundTiles = this.backgroundTiles;
        int bgCameraX = cameraX / 2;
        int bgCameraY = cameraY / 2;
        int cameraTileX = bgCameraX / 20;
        int cameraTileY = bgCameraY / 20;
        int bgTileEndX = (bgCameraX + screenWidth - 1) / 20;
        int bgTileEndY = (bgCameraY + screenHeight - 1) / 20;
        if (bgTileEndX >= bkgLayerWidth) {
            bgTileEndX = bkgLayerWidth - 1;
        }

        if (bgTileEndY >= bkgLayerHeight) {
            bgTileEndY = bkgLayerHeight - 1;
        }

        int bgColumns = bgTileEndX - cameraTileX + 1;
        int bgRows = bgTileEndY - cameraTileY + 1;
        int backgroundLayerIndex = cameraTileY * bkgLayerWidth + cameraTileX;
        int bgDrawY = cameraTileY * 20 - bgCameraY;
        int bgDrawStartX = cameraTileX * 20 - bgCameraX;

        for(int backgroundLayerTileY = bgRows; backgroundLayerTileY > 0; --backgroundLayerTileY) {
            int bgDrawX = bgDrawStartX;

            for(int backgroundLayerTileX = bgColumns; backgroundLayerTileX > 0; --backgroundLayerTileX) {
                int backgroundLayerTileId = backgroundLayer[backgroundLayerIndex];
                if (backgroundLayerTileId >= 0) {
                    // Tile n is drawn by offsetting the strip image n * 20 pixels upward under a
                    // 20-by-20 clip. For example, tile 3 in a row at y 40 is drawn with the image
                    // at y -20.
                    backgroundLayerTileId = bgDrawY - backgroundLayerTileId * 20;
                    graphics.setClip(bgDrawX, bgDrawY, 20, 20);
                    graphicsHelper.drawImage(graphics, backgroundTiles, bgDrawX, backgroundLayerTileId, GraphicsHelper.LEFT_TOP);
                }

                bgDrawX += 20;
                ++backgroundLayerIndex;
            }

            bgDrawY += 20;
            backgroundLayerIndex += bkgLayerWidth - bgColumns;
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        int rectIndex = 0;

        // Always walks five groups, reading rectangles in file order. These rectangles are drawn
        // without a visibility test.
        for(int group = 0; group < 5; ++group) {
            int infoIndex = group << 1;
            int backgroundColorRectGroupId = backgroundColorRectangleInfos[infoIndex];
            int rectCount = backgroundColorRectangleInfos[infoIndex + 1] & 255;
            graphics.setColor(new Color(backgroundRectangleColors[backgroundColorRectGroupId]));

            for(int i = rectCount; i > 0; --i) {
                graphics.fillRect(backgroundColorRectangles[rectIndex++] * 20 - bgCameraX, backgroundColorRectangles[rectIndex++] * 20 - bgCameraY, backgroundColorRectangles[rectIndex++] * 20, backgroundColorRectangles[rectIndex++] * 20);
            }
        }

        int levelPixelWidth = levelWidth * 10;
        int levelPixelHeight = levelHeight * 10;
        // Where the level is narrower or shorter than the screen, the uncovered strip is filled
        // with foreground colour 1 so nothing from the previous frame shows there.
        if (levelPixelWidth < screenWidth) {
            int fillHeight = levelPixelHeight;
            if (levelPixelHeight > screenHeight) {
                fillHeight = screenHeight;
            }

            graphics.setColor(new Color(foregroundRectangleColors[1]));
            graphics.fillRect(levelPixelWidth, 0, screenWidth - levelPixelWidth, fillHeight);
        }

        if (levelPixelHeight < screenHeight) {
            graphics.setColor(new Color(foregroundRectangleColors[1]));
            graphics.fillRect(0, levelPixelHeight, screenWidth, screenHeight - levelPixelHeight);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        rectIndex = 0;

        for(int group = 0; group < 5; ++group) {
            int infoIndex = group << 1;
            int colorIndex = foregroundColorRectangleInfos[infoIndex];
            int rectCount = foregroundColorRectangleInfos[infoIndex + 1] & 255;
            graphics.setColor(new Color(foregroundRectangleColors[colorIndex]));

            for(int i = rectCount; i > 0; --i) {
                int rectX = foregroundColorRectangles[rectIndex++] * 10 - cameraX;
                int rectY = foregroundColorRectangles[rectIndex++] * 10 - cameraY;
                int rectWidth = foregroundColorRectangles[rectIndex++] * 10;
                int rectHeight = foregroundColorRectangles[rectIndex++] * 10;
                // Foreground rectangles use 10-pixel units and are only drawn when they overlap
                // the screen.
                if (rectX < screenWidth && rectX + rectWidth > 0 && rectY < screenHeight && rectY + rectHeight > 0) {
                    graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
                }
            }
        }

        Image foregroundTiles = this.foregroundTiles;
        int fgColumns = tileEndX - tileStartX + 1;
        int fgRows = tileEndY - tileStartY + 1;
        int graphicsLayerIndex = (tileStartY << levelWidthShift) + tileStartX;
        int fgDrawY = tileStartY * 10 - cameraY;
        int fgDrawStartX = tileStartX * 10 - cameraX;

        for(int i = fgRows; i > 0; --i) {
            int fgDrawX = fgDrawStartX;

            for(int column = fgColumns; column > 0; --column) {
                // Graphics-layer ids are 1-based into the foreground strip. 0, and ids above 127
                // that read as negative bytes, are not drawn.
                int foregroundLayerTile = graphicsLayer[graphicsLayerIndex] - 1;
                if (foregroundLayerTile >= 0) {
                    foregroundLayerTile = fgDrawY - foregroundLayerTile * 10;
                    graphics.setClip(fgDrawX, fgDrawY, 10, 10);
                    graphicsHelper.drawImage(graphics, foregroundTiles, fgDrawX, foregroundLayerTile, GraphicsHelper.LEFT_TOP);
                }

                fgDrawX += 10;
                ++graphicsLayerIndex;
            }

            fgDrawY += 10;
            graphicsLayerIndex += levelWidth - fgColumns;
        }

        Image collectableImage = images[IMAGE_MISC];

        for(int i = 0; i < collectableInfoCount; ++i) {
            int collectableInfo = collectableInfos[i];
            if ((collectableInfo & 262144) != 0) {
                int tileIndex = collectableInfo & 16383;
                int tileX = tileIndex & levelWidthMask;
                int tileY = tileIndex >> levelWidthShift;
                if (tileX >= tileStartX && tileX <= tileEndX && tileY >= tileStartY && tileY <= tileEndY) {
                    // Collectable sprites are 14-pixel cells in images[8], two per item type,
                    // chosen by type * 2 + variant.
                    int spriteIndex = ((collectableInfo & 16384) >> 14) * 2 + ((collectableInfo & 229376) >> 15);
                    // The float offset is in pixels. Adding tileX << 17 to the phase makes
                    // neighbouring columns bob out of step.
                    int floatOffset = (int)((long)TongaMath.sin((lastLogicUpdateTime << 8) + (tileX << 17)) * 20000L * 10L >> 32);
                    int drawX = tileX * 10 - cameraX;
                    drawX -= 2;
                    int drawY = tileY * 10 - cameraY + floatOffset;
                    drawY -= 2;
                    int imageX = drawX - 14 * spriteIndex;
                    graphics.setClip(drawX, drawY, 14, 14);
                    graphicsHelper.drawImage(graphics, collectableImage, imageX, drawY, GraphicsHelper.LEFT_TOP);
                }
            }
        }

        for(int i = playerCount - 1; i >= 0; --i) {
            TongaPlayer tongaPlayer = player[i];
            // showTongue draws the tongue for one frame even when it is neither attached nor
            // extending; it is cleared once drawn.
            if (tongaPlayer.tongueAttached || tongaPlayer.tongueExtending || tongaPlayer.showTongue) {
                int tongueEndScreenX = (tongaPlayer.tongueEndPointX * 10 >> 16) - cameraX;
                int tongueEndScreenY = (tongaPlayer.tongueEndPointY * 10 >> 16) - cameraY;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(new Color(tongaPlayer.tongueFreezing ? COLOR_FREEZING_TONGUE_EDGE : COLOR_TONGUE_EDGE));
                // Static tongue segment points are stored four ints apart, with x at 4k and y at
                // 4k + 1.
                int previousSegmentScreenX = (tongaPlayer.tongueStaticSegments[0] * 10 >> 16) - cameraX;
                int previousSegmentScreenY = (tongaPlayer.tongueStaticSegments[1] * 10 >> 16) - cameraY;
                if (tongaPlayer.tongueStaticSegmentCount == 0) {
                    graphics.fillRect(tongueEndScreenX - 1, tongueEndScreenY - 1, 3, 3);
                } else {
                    graphics.fillRect(previousSegmentScreenX - 1, previousSegmentScreenY - 1, 3, 3);
                }

                // Outline of the static tongue segments
                for(int segment = 0; segment < tongaPlayer.tongueStaticSegmentCount; ++segment) {
                    int segmentStartX = previousSegmentScreenX;
                    int segmentStartY = previousSegmentScreenY;
                    int segmentIndex = segment + 1 << 2;
                    previousSegmentScreenX = (tongaPlayer.tongueStaticSegments[segmentIndex++] * 10 >> 16) - cameraX;
                    previousSegmentScreenY = (tongaPlayer.tongueStaticSegments[segmentIndex] * 10 >> 16) - cameraY;
                    int localDx = previousSegmentScreenX - segmentStartX;
                    int localDy = previousSegmentScreenY - segmentStartY;
                    // Lines that are mostly horizontal are thickened above and below, and the
                    // others to the left and right, so the outline stays two pixels wide on each
                    // side.
                    if ((localDx >>> 31) + (localDx ^ localDx >> 31) > (localDy >>> 31) + (localDy ^ localDy >> 31)) {
                        graphics.drawLine(segmentStartX, segmentStartY - 1, previousSegmentScreenX, previousSegmentScreenY - 1);
                        graphics.drawLine(segmentStartX, segmentStartY + 1, previousSegmentScreenX, previousSegmentScreenY + 1);
                    } else {
                        graphics.drawLine(segmentStartX - 1, segmentStartY, previousSegmentScreenX - 1, previousSegmentScreenY);
                        graphics.drawLine(segmentStartX + 1, segmentStartY, previousSegmentScreenX + 1, previousSegmentScreenY);
                    }
                }

                graphics.setColor(new Color(COLOR_TONGUE_EDGE));
                if ((tongaPlayer.tongueVecX >>> 31) + (tongaPlayer.tongueVecX ^ tongaPlayer.tongueVecX >> 31) > (tongaPlayer.tongueVecY >>> 31) + (tongaPlayer.tongueVecY ^ tongaPlayer.tongueVecY >> 31)) {
                    graphics.drawLine(tongaPlayer.screenX, tongaPlayer.screenY - 1, tongueEndScreenX, tongueEndScreenY - 1);
                    graphics.drawLine(tongaPlayer.screenX, tongaPlayer.screenY + 1, tongueEndScreenX, tongueEndScreenY + 1);
                } else {
                    graphics.drawLine(tongaPlayer.screenX - 1, tongaPlayer.screenY, tongueEndScreenX - 1, tongueEndScreenY);
                    graphics.drawLine(tongaPlayer.screenX + 1, tongaPlayer.screenY, tongueEndScreenX + 1, tongueEndScreenY);
                }

                // The inner lines are drawn after the outline so they sit on top of it.
                graphics.setColor(new Color(tongaPlayer.tongueFreezing ? COLOR_FREEZING_TONGUE : COLOR_TONGUE));
                previousSegmentScreenX = (tongaPlayer.tongueStaticSegments[0] * 10 >> 16) - cameraX;
                previousSegmentScreenY = (tongaPlayer.tongueStaticSegments[1] * 10 >> 16) - cameraY;

                for(int segment = 0; segment < tongaPlayer.tongueStaticSegmentCount; ++segment) {
                    int previousPreviousSegmentScreenX = previousSegmentScreenX;
                    int previousPreviousSegmentScreenY = previousSegmentScreenY;
                    int segmentIndex = segment + 1 << 2;
                    previousSegmentScreenX = (tongaPlayer.tongueStaticSegments[segmentIndex++] * 10 >> 16) - cameraX;
                    previousSegmentScreenY = (tongaPlayer.tongueStaticSegments[segmentIndex] * 10 >> 16) - cameraY;
                    graphics.drawLine(previousPreviousSegmentScreenX, previousPreviousSegmentScreenY, previousSegmentScreenX, previousSegmentScreenY);
                }

                graphics.setColor(new Color(COLOR_TONGUE));
                graphics.drawLine(tongaPlayer.screenX, tongaPlayer.screenY, tongueEndScreenX, tongueEndScreenY);
                tongaPlayer.showTongue = false;
            }
        }

        // floatingCurve in 16.16 tiles converted to pixels, applied only to NPC types with the
        // float bit.
        int floatingOffset = floatingCurve * 10 >> 16;

        for(int npcIndex = 0; npcIndex < npcSlotsUsed; ++npcIndex) {
            int npcInfo = npcInfos[npcIndex];
            if ((npcInfo & Integer.MIN_VALUE) != 0) {
                int npcCell = npcInfo & 16383;
                int npcTileX = npcCell & levelWidthMask;
                int npcTileY = npcCell >> levelWidthShift;
                // The one-tile margin on the left and top keeps an NPC visible while its offset
                // carries it into a visible cell.
                if (npcTileX >= tileStartX - 1 && npcTileX <= tileEndX && npcTileY >= tileStartY - 1 && npcTileY <= tileEndY) {
                    Image npcImage = images[IMAGE_MISC];
                    int npcDirection = npcInfo >> 17 & 3;
                    int npcType = npcInfo >> 14 & 7;
                    // The offset is in sixteenths of a tile, so 10 * offset >> 4 gives pixels. For
                    // example, offset 8 is 5 pixels, half a tile.
                    int npcDistance = 10 * (npcInfo >> 19 & 15);
                    int offsetY = npcDistance * (~(npcDirection >> 1) & 1) >> 4;
                    int offsetX = npcDistance * (npcDirection >> 1) >> 4;
                    int npcData = NPC_DATA[npcType];
                    int floatY = floatingOffset * (npcData >> 28 & 1);
                    int npcDrawX = npcTileX * 10 - cameraX + offsetX;
                    npcDrawX -= 2;
                    int npcDrawY = npcTileY * 10 - cameraY + offsetY + floatY;
                    npcDrawY -= 2;
                    // The frame advances every 256 ms and is masked by the type's frame mask from
                    // NPC_DATA.
                    int animationFrame = lastLogicUpdateTime >> 8;
                    animationFrame &= npcData >> 24 & 15;
                    int npcImageX = npcDrawX;
                    npcImageX -= 14 * animationFrame;
                    npcImageX -= npcData >> NPC_DATA_X_SHIFT & NPC_DATA_X_MASK_SHIFTED_DOWN;
                    npcImageX -= (npcDirection & 1) * (npcData >> 16 & 255);
                    int npcImageY = npcDrawY;
                    npcImageY -= npcData >> 8 & 255;
                    graphics.setClip(npcDrawX, npcDrawY, 14, 14);
                    graphicsHelper.drawImage(graphics, npcImage, npcImageX, npcImageY, GraphicsHelper.LEFT_TOP);
                }
            }
        }

        if (particleCount > 0) {
            try {
                Image particleImage = images[IMAGE_PARTICLES];
                int particleIndex = particleCount;
                // Reads each particle's y and x from the layout x, vx, y, vy, stepping past the
                // velocities.
                int dataIndex = particleIndex << 2;

                // Entries are x, vx, y, vy; the loop ends when the index runs below zero
                while(true) {
                    dataIndex--;
                    int particleScreenY = (particles[--dataIndex] * 10 >> 16) - cameraY;
                    dataIndex--;
                    int particleScreenX = (particles[--dataIndex] * 10 >> 16) - cameraX;
                    int particleInfo = particleData[--particleIndex];
                    int particleType = particleInfo >> 11 & 31;
                    int particleLife = particleInfo >> 1 & 1023;
                    int srcX = 0;
                    int srcY = 14;
                    int particleWidth = 4;
                    int particleHeight = 4;
                    switch(particleType) {
                    // Types 0 to 4 are 7-by-7 frames chosen by life / 8, or life / 4 for type 3,
                    // so a particle with life 23 shows frame 2. Other types are 4-by-4 frames on
                    // row 14, and a type with no case uses the frame at x 0.
                    case 0:
                        srcX = (particleLife >> 3) * 7;
                        srcY = 0;
                        particleWidth = 7;
                        particleHeight = 7;
                        break;
                    case 1:
                        srcX = 21 + (particleLife >> 3) * 7;
                        srcY = 0;
                        particleWidth = 7;
                        particleHeight = 7;
                        break;
                    case 2:
                        srcX = 42 + (particleLife >> 3) * 7;
                        srcY = 0;
                        particleWidth = 7;
                        particleHeight = 7;
                        break;
                    case 3:
                        srcX = (particleLife >> 2) * 7;
                        srcY = 7;
                        particleWidth = 7;
                        particleHeight = 7;
                        break;
                    case 4:
                        srcX = 28 + (particleLife >> 3) * 7;
                        srcY = 7;
                        particleWidth = 7;
                        particleHeight = 7;
                        break;
                    default:
                        break;
                    case 6:
                        srcX = 4;
                        break;
                    case 7:
                        srcX = 8;
                        break;
                    case 8:
                        srcX = 12;
                        break;
                    case 9:
                        srcX = 16;
                        break;
                    case 10:
                        srcX = 20;
                        break;
                    case 11:
                        srcX = 24;
                        break;
                    case 12:
                        srcX = 28;
                        break;
                    case 13:
                        srcX = 32;
                        break;
                    case 14:
                        srcX = 36;
                        break;
                    case 15:
                        srcX = 40 + (particleLife >> 2 & 3) * 4;
                    }

                    // Centres the particle frame on the particle position.
                    particleScreenX -= particleWidth >> 1;
                    particleScreenY -= particleHeight >> 1;
                    graphics.setClip(particleScreenX, particleScreenY, particleWidth, particleHeight);
                    graphicsHelper.drawImage(graphics, particleImage, particleScreenX - srcX, particleScreenY - srcY, GraphicsHelper.LEFT_TOP);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
            }
        }

        for(int i = playerCount - 1; i >= 0; --i) {
            TongaPlayer tongaPlayer = player[i];
            int playerAngle;
            if (tongaPlayer.tongueExtending) {
                playerAngle = tongaPlayer.lastCrosshairAngle + FP_TWO_PI;
            } else if (tongaPlayer.tongueAttached) {
                playerAngle = TongaMath.atan2(-tongaPlayer.tongueVecY, tongaPlayer.tongueVecX);
            } else {
                playerAngle = tongaPlayer.crosshairAngle + FP_TWO_PI;
            }

            if (ingameState == 3) {
                playerAngle = gameExitingFrame << PLAYER_ROTATION_FRAMES_SHIFT_EXITING;
            }

            // Adds 411774, shifts left by 5 and divides by 411774, then masks to 0 to 31. This
            // maps the angle onto 32 frames laid out four per row, and tongue frames sit four
            // frame widths to the right. While the level ends, the angle grows by 16384 per step,
            // which spins the sprite.
            int playerFrame = (int)((playerAngle + FP_TWO_PI << PLAYER_ROTATION_FRAMES_SHIFT) / (long)FP_TWO_PI) & 31;
            int frameOffsetX = (playerFrame & 3) * playerFrameEdgeLength + ((tongaPlayer.tongueAttached | tongaPlayer.tongueExtending) ? playerFrameEdgeLength << 2 : 0);
            int frameOffsetY = (playerFrame >> 2) * playerFrameEdgeLength;
            int tongaPlayerScreenX = tongaPlayer.screenX;
            int tongaPlayerScreenY = tongaPlayer.screenY;
            int spriteX = tongaPlayerScreenX - playerFrameEdgeHalfLength;
            int spriteY = tongaPlayerScreenY - playerFrameEdgeHalfLength;
            if (spriteX > -playerFrameEdgeLength && spriteX < screenWidth && spriteY > -playerFrameEdgeLength && spriteY < screenHeight) {
                graphics.setClip(spriteX, spriteY, playerFrameEdgeLength, playerFrameEdgeLength);
                graphicsHelper.drawImage(graphics, images[IMAGE_PLAYER_1 + i], spriteX - frameOffsetX, spriteY - frameOffsetY, GraphicsHelper.LEFT_TOP);
            }

            // The hurt overlay blinks on and off every 128 ms.
            if ((tongaPlayer.dead || tongaPlayer.playerHurtImageFramesLeft > 0) && (lastLogicUpdateTime >> 7 & 1) == 0) {
                spriteX = tongaPlayer.screenX;
                spriteX -= 8;
                spriteY = tongaPlayer.screenY;
                spriteY -= 8;
                graphics.setClip(spriteX, spriteY, 17, 17);
                graphicsHelper.drawImage(graphics, images[IMAGE_MISC], spriteX - PLAYER_HURT_IMAGE_POS_X, spriteY - PLAYER_HURT_IMAGE_POS_Y, GraphicsHelper.LEFT_TOP);
            }

            // The drowning or freezing icon sits above the sprite and alternates between two
            // 7-pixel frames every 256 ms.
            if (tongaPlayer.playerDrowning || tongaPlayer.tongueFreezing) {
                spriteX = tongaPlayer.screenX;
                spriteX -= 3;
                spriteY = tongaPlayer.screenY;
                spriteY -= 7;
                spriteY -= playerFrameEdgeHalfLength;
                graphics.setClip(spriteX, spriteY, 7, 7);
                graphicsHelper.drawImage(graphics, images[IMAGE_PARTICLES], spriteX - 49 - (lastLogicUpdateTime >> 8 & 1) * 7, spriteY - 7, GraphicsHelper.LEFT_TOP);
            }

            if (ingameState != 3) {
                Image crosshairImage = images[IMAGE_MISC];
                // The crosshair sits 20 pixels from the player in the direction of crosshairAngle.
                // The sine is subtracted because screen y grows downward. Its frame advances every
                // 128 ms.
                spriteX = tongaPlayer.screenX + (TongaMath.cos(tongaPlayer.crosshairAngle) * 20 >> 16) - 5;
                spriteY = tongaPlayer.screenY - (TongaMath.sin(tongaPlayer.crosshairAngle) * 20 >> 16) - 5;
                graphics.setClip(spriteX, spriteY, 10, 10);
                spriteX -= (lastLogicUpdateTime >> 7 & 3) * 10;
                spriteY -= 42;
                graphicsHelper.drawImage(graphics, crosshairImage, spriteX, spriteY, GraphicsHelper.LEFT_TOP);
            }
        }

        TongaPlayer firstPlayer = player[0];
        graphics.setClip(0, 0, screenWidth, screenHeight);
        String hudText = localization.get("tonga.ingame.score").replace("%0", String.valueOf(firstPlayer.score));
        graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(hudText), 0, 0, 0, GraphicsHelper.LEFT_TOP);
        // Seconds are zero-padded, so 2 minutes and 5 seconds shows as 2 and 05.
        hudText = localization.get("tonga.ingame.time").replace("%0", String.valueOf(timeLimitMinutes)).replace("%1", String.format("%02d", timeLimitSeconds));
        graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(hudText), screenWidth, 5, 0, GraphicsHelper.RIGHT_TOP);
        // The bonus text blinks every 16 steps of bonusFramesLeft.
        if (firstPlayer.activeBonus != -1 && (firstPlayer.bonusFramesLeft >> 4 & 1) == 0) {
            hudText = localization.get("tonga.ingame.bonusactive");
            graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(hudText), screenWidth >> 1, 20, 0, GraphicsHelper.HCENTER_TOP);
        }

        // Success text by default, time-over text for exit method 1, and no text after a death. It
        // blinks every 16 ending steps, 640 ms.
        if (ingameState == 3) {
            hudText = localization.get("tonga.ingame.end.success");
            switch(ingameExitMethod) {
            case 1:
                hudText = localization.get("tonga.ingame.time.over");
                break;
            case 2:
                hudText = null;
            }

            graphics.setClip(0, 0, screenWidth, screenHeight);
            if ((gameExitingFrame >> 4 & 1) == 0 && hudText != null) {
                graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(hudText), screenWidth >> 1, 20, 0, GraphicsHelper.HCENTER_TOP);
            }
        }

        String statusText;
        if (ingameState == 2) {
            int textWidth = screenWidth - 16 - 8;
            statusText = localization.get("tonga.ingame.pausedstatus");
            graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(statusText), screenWidth >> 1, screenHeight >> 1, textWidth, GraphicsHelper.CENTERED);
        } else if (ingameState == 0) {
            String levelLabel = localization.getLevelLabels()[level];
            statusText = localization.getLevelDescriptions()[level];
            int textWidth = screenWidth - 16 - 8;
            // Each intro box is the measured text size plus 8 pixels, centred on screen. The level
            // label box sits 40 pixels above the description box, and both use the colour set once
            // before them.
            int[] metrics = graphicsHelper.printerStringMetrics(1, new StringBuffer(statusText), 0, 0, textWidth);
            int boxWidth = metrics[0] + 8;
            int boxHeight = metrics[1] + 8;
            graphics.setColor(new Color(COLOR_LEVEL_INTRO_TEXT_BACKGROUND));
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.fillRect((screenWidth >> 1) - (boxWidth >> 1), (screenHeight >> 1) - (boxHeight >> 1), boxWidth, boxHeight);
            graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(statusText), screenWidth >> 1, screenHeight >> 1, textWidth, GraphicsHelper.CENTERED);
            int labelOffset = 40;
            metrics = graphicsHelper.printerStringMetrics(1, new StringBuffer(levelLabel), 0, 0, textWidth);
            boxWidth = metrics[0] + 8;
            boxHeight = metrics[1] + 8;
            graphics.fillRect((screenWidth >> 1) - (boxWidth >> 1), (screenHeight >> 1) - (boxHeight >> 1) - labelOffset, boxWidth, boxHeight);
            graphicsHelper.printerDrawString(graphics, FONT_BOLD, new StringBuffer(levelLabel), screenWidth >> 1, (screenHeight >> 1) - labelOffset, textWidth, GraphicsHelper.CENTERED);
        }

    }

    public int getLevel() {
        return level;
    }

    /**
     * Remaining time in seconds. For example, 2 minutes 30 seconds gives 150.
     */
    public int getTimeLeft() {
        return (timeLimitMinutes * 60 + timeLimitSeconds);
    }

    public int getScore() {
        return player[0].score;
    }

    public int getLevelCandyCount() {
        return levelCandyCount;
    }
}
