/*
 * Writes the game's data files into the folder given as the argument (src/main/resources) in the
 * formats that Palette, Images, RLEReader, Fonts, InGameScreen and TongaSound read. The art is
 * blank placeholder art, one flat palette colour per image, tile and glyph cell; the audio is
 * silent; the levels are one small layout that serves every level slot.
 *
 * Run: java tools/TongaData.java src/main/resources
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TongaData {

	static File dir;

	public static void main(String[] args) throws IOException {
		dir = new File(args[0]);
		new File(dir, "audio/music").mkdirs();
		new File(dir, "audio/sfx").mkdirs();
		writePalette();
		writeImages();
		writeFonts();
		writeAudio();
		writeForegroundTiles();
		writeBackgroundTiles();
		writeBackgrounds();
		writeLevels();
	}

	// ---- palette, images, fonts, audio ----

	/** Index 0 is transparent; the others are the flat colours of the placeholder art. */
	static final int[] COLORS = {
		0x000000, 0xffffff, 0x000000, 0x404040, 0x808080, 0xc0c0c0, 0xd02020, 0x601010,
		0x30a030, 0x206020, 0x3050d0, 0x80c0f0, 0xf0d030, 0xf08020, 0x805020, 0xf080c0,
		0x8040c0, 0x40d0d0, 0xf0e0c0, 0x402010 };

	static void writePalette() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(COLORS.length);
		out.writeShort(0);
		for (int c : COLORS) {
			out.write(c >> 16);
			out.write(c >> 8);
			out.write(c);
		}
		write("palette.bin", bytes.toByteArray());
	}

	/** One image: width, height and palette indices row by row. */
	static class Picture {
		int w, h;
		byte[] pixels;

		Picture(int w, int h, int color) {
			this.w = w;
			this.h = h;
			pixels = new byte[w * h];
			fill(0, 0, w, h, color);
		}

		Picture fill(int x, int y, int rw, int rh, int color) {
			for (int j = y; j < y + rh; j++) {
				for (int i = x; i < x + rw; i++) {
					pixels[j * w + i] = (byte) color;
				}
			}
			return this;
		}
	}

	static Picture[] pictures() {
		Picture[] p = new Picture[23];
		for (int i = 0; i < 23; i++) {
			p[i] = new Picture(16, 16, 4);
		}
		// glyph sheets: 16 cells a row, plain 5x7 and bold 7x9; accent sheets: one cell
		p[1] = new Picture(80, 42, 2);
		p[2] = new Picture(5, 3, 2);
		p[3] = new Picture(112, 54, 12);
		p[4] = new Picture(7, 3, 12);
		// menu parts, GraphicsHelper regions 0-8: title, top, item, bottom, cursor, dimmed, arrows, mark
		p[5] = new Picture(120, 69, 0).fill(0, 0, 120, 22, 13).fill(0, 22, 120, 4, 14).fill(0, 26, 120, 13, 18)
				.fill(0, 41, 120, 4, 14).fill(0, 45, 112, 13, 12).fill(0, 58, 112, 11, 5)
				.fill(112, 45, 5, 6, 7).fill(112, 51, 7, 6, 6);
		// score-list parts, regions 9-14: four 3x3 corners and two 9x9 arrows
		p[6] = new Picture(18, 15, 7);
		// particles: 7x7 frames on rows 0 and 7 (the drowning icon at 49,7), 4x4 debris on row 14
		p[7] = new Picture(70, 18, 0).fill(0, 0, 21, 7, 12).fill(21, 0, 21, 7, 15).fill(42, 0, 28, 7, 1)
				.fill(0, 7, 28, 7, 13).fill(28, 7, 21, 7, 16).fill(49, 7, 14, 7, 11).fill(0, 14, 56, 4, 14);
		// misc: candies and bonus (row 0), creatures (rows 14 and 28 and 70-98 on row 0),
		// crosshair (0-40 on row 42) and the hurt overlay (95,42)
		p[8] = new Picture(112, 59, 0).fill(2, 2, 10, 10, 15).fill(16, 2, 10, 10, 15).fill(30, 2, 10, 10, 12)
				.fill(44, 2, 10, 10, 12).fill(70, 0, 28, 14, 16).fill(0, 14, 112, 14, 9).fill(0, 28, 112, 14, 16)
				.fill(0, 42, 40, 10, 6).fill(95, 42, 17, 17, 6);
		// players: eight 16x16 frames across and down, tongue frames in the right half
		p[9] = new Picture(128, 128, 8).fill(64, 0, 64, 128, 9);
		p[10] = new Picture(128, 128, 8).fill(64, 0, 64, 128, 9);
		p[11] = new Picture(100, 30, 13);
		p[12] = new Picture(160, 60, 18);
		p[13] = new Picture(356, 100, 5);
		p[15] = new Picture(40, 16, 1);
		p[16] = new Picture(40, 40, 9);
		p[17] = new Picture(40, 40, 9);
		p[18] = new Picture(40, 40, 8);
		p[19] = new Picture(40, 40, 8);
		return p;
	}

	static void writeImages() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Picture[] p = pictures();
		out.writeByte(0);
		out.writeShort(p.length);
		out.writeInt(0);
		for (Picture picture : p) {
			out.writeInt(4 + picture.pixels.length);
			out.writeShort(picture.w);
			out.writeShort(picture.h);
			out.write(picture.pixels);
		}
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(new byte[3]);
		file.write(rle(bytes.toByteArray()));
		write("images.bin", file.toByteArray());
	}

	/**
	 * Two fonts as GraphicsHelper reads them: 14 parameter bytes, the glyph codepage, the accent
	 * codepage and the glyph widths. Characters 33-126 get glyphs 0-93 and all others glyph 94.
	 */
	static void writeFonts() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte('F');
		out.writeByte('N');
		out.writeShort(0);
		out.writeShort(2);
		out.writeInt(0);
		for (int font = 0; font < 2; font++) {
			int w = 5 + 2 * font;
			int h = 7 + 2 * font;
			byte[] params = new byte[14 + 223 + 223 + 95];
			byte[] header = { 1, 1, (byte) h, (byte) (w - 1), 1, (byte) (h + 2), 0, 0, (byte) w, (byte) h, 15, 4, (byte) w, 3 };
			System.arraycopy(header, 0, params, 0, 14);
			for (int c = 0; c < 223; c++) {
				params[14 + c] = (byte) Math.min(c, 94);
				params[237 + c] = -1;
			}
			for (int g = 0; g < 95; g++) {
				params[460 + g] = (byte) w;
			}
			out.writeInt(0);
			out.writeInt(0);
			out.writeShort(params.length);
			out.write(params);
		}
		write("font.bin", bytes.toByteArray());
	}

	/** A quarter second of silence as a WAV file, and MIDI files of one empty 96-tick track. */
	static void writeAudio() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int samples = 5512;
		out.writeBytes("RIFF");
		out.writeInt(Integer.reverseBytes(36 + samples * 2));
		out.writeBytes("WAVEfmt ");
		out.writeInt(Integer.reverseBytes(16));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeShort(Short.reverseBytes((short) 1));
		out.writeInt(Integer.reverseBytes(22050));
		out.writeInt(Integer.reverseBytes(44100));
		out.writeShort(Short.reverseBytes((short) 2));
		out.writeShort(Short.reverseBytes((short) 16));
		out.writeBytes("data");
		out.writeInt(Integer.reverseBytes(samples * 2));
		out.write(new byte[samples * 2]);
		write("audio/music/tongo-theme-short.wav", bytes.toByteArray());

		byte[] midi = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
				'M', 'T', 'r', 'k', 0, 0, 0, 4, 0x60, (byte) 0xff, 0x2f, 0 };
		String[] names = { "music/tongo-gameplay1", "music/tongo-gameplay2", "music/tongo-gameplay3",
				"music/tongo-gameplay4", "music/tongo-gameplay-vs", "sfx/TNG-break-wall-1", "sfx/TNG-pickup-1",
				"sfx/TNG-tongo-eats-1", "sfx/TNG-shoot-tongue-1", "sfx/TNG-tongue-freeze-1", "sfx/TNG-game-over-1",
				"sfx/TNG-tongo-is-hurt-1", "sfx/TNG-exit-level-1", "sfx/TNG-new-high-score-1" };
		for (String name : names) {
			write("audio/" + name + ".mid", midi);
		}
	}

	// ---- tiles, backgrounds, levels ----

	/*
	 * Palette indices of the flat tiles. Foreground ids are 1-based: 1-21 are season tiles (1 wall,
	 * 2 exit), 22-62 shared ones (22-25 trampolines, 54-58 water, 59-62 generators).
	 */
	static final int[] WALL_COLOR = { 9, 14, 13, 5 };
	static final int EXIT_COLOR = 12, OTHER_COLOR = 4, TRAMPOLINE_COLOR = 15, WATER_COLOR = 10, GENERATOR_COLOR = 7;
	static final int[] BACKGROUND_COLORS = { 8, 3 };
	static final int SEASON_TILES = 21, SHARED_TILES = 41;

	static int tileColor(int id, int season) {
		if (id == 1) {
			return WALL_COLOR[season];
		}
		if (id == 2) {
			return EXIT_COLOR;
		}
		if (id >= 22 && id <= 25) {
			return TRAMPOLINE_COLOR;
		}
		if (id >= 54 && id <= 58) {
			return WATER_COLOR;
		}
		return id >= 59 ? GENERATOR_COLOR : OTHER_COLOR;
	}

	/** A tile section: the tile count, then tile t as size * size pixels of colors[t]. */
	static byte[] tileSection(int size, int[] colors) {
		byte[] part = new byte[1 + colors.length * size * size];
		part[0] = (byte) colors.length;
		for (int i = 1; i < part.length; i++) {
			part[i] = (byte) colors[(i - 1) / (size * size)];
		}
		return part;
	}

	static void writeForegroundTiles() throws IOException {
		byte[][] sections = new byte[5][];
		for (int s = 0; s < 5; s++) {
			int first = s < 4 ? 1 : SEASON_TILES + 1;
			int[] colors = new int[s < 4 ? SEASON_TILES : SHARED_TILES];
			for (int t = 0; t < colors.length; t++) {
				colors[t] = tileColor(first + t, s & 3);
			}
			sections[s] = tileSection(10, colors);
		}
		write("ftiles.bin", sectionFile("FT", sections));
	}

	static void writeBackgroundTiles() throws IOException {
		byte[] season = tileSection(20, BACKGROUND_COLORS);
		write("btl.bin", sectionFile("PF", new byte[][] { season, season, season, season }));
	}

	/** The tile file layout: magic, two spare bytes, section count, then the table of sections. */
	static byte[] sectionFile(String magic, byte[][] sections) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes(magic);
		out.writeShort(0);
		out.writeShort(sections.length);
		writeTable(out, sections);
		return bytes.toByteArray();
	}

	/**
	 * An offset table, then each part behind its int length. The readers read entries 0 to i, skip
	 * offset i counted from the end of entry i, then skip the length.
	 */
	static void writeTable(DataOutputStream out, byte[][] parts) throws IOException {
		int offset = 4 * parts.length;
		for (byte[] part : parts) {
			offset -= 4;
			out.writeInt(offset);
			offset += 4 + part.length;
		}
		for (byte[] part : parts) {
			out.writeInt(part.length);
			out.write(part);
		}
	}

	/** 25 x 8 background tiles of 20 pixels cover the level at half scroll: sky (-1), hills, rocks; two clouds. */
	static void writeBackgrounds() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("TB");
		out.write(new byte[3]);
		out.writeShort(25);
		out.writeShort(8);
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 25; x++) {
				out.writeByte(y < 4 + x / 4 % 2 ? -1 : y < 6 ? 0 : 1);
			}
		}
		// one group: season colour 1, two rectangles (x, y, w, h)
		out.write(new byte[] { 1, 1, 2, 2, 1, 3, 1, 12, 2, 4, 1 });
		for (String name : new String[] { "b1", "b2", "b3", "b4", "bm" }) {
			write(name + ".bin", bytes.toByteArray());
		}
	}

	/*
	 * The one layout of every level slot, 64 x 16 cells: # wall, S start, E exit, c candy, b bonus,
	 * n creature (starts moving right), > and < turn it right and left. The player starts in the
	 * pit on the left and reaches the exit basin only by swinging on the tongue over the wall:
	 * fire before logic step 11 and again before step 135, and the player takes the bonus and a
	 * candy on the way down and touches the exit in step 177.
	 */
	static final String[] MAP = {
		"################################################################",
		"#..............................................................#",
		"#..............................................................#",
		"#.......c..........................................c...........#",
		"#.............................>.......n.......<................#",
		"#..............................................................#",
		"#....c.........................................................#",
		"#.............##...b....##.....................................#",
		"#.............##........##............c........................#",
		"#.............##........##.....................................#",
		"#.............##........##.....................................#",
		"#.............##....c...##.....................................#",
		"#.............##........##.....................................#",
		"#.............##EEEEEEEE##.......c.............................#",
		"#...S.........##EEEEEEEE##.....................................#",
		"################################################################" };

	static boolean solid(int x, int y) {
		return y < 0 || y >= MAP.length || x < 0 || x >= 64 || MAP[y].charAt(x) == '#';
	}

	static void writeLevels() throws IOException {
		byte[] level = levelData();
		int[] slots = { 3, 3, 3, 4, 3 }; // slots per file that InGameScreen.LEVEL_MAP uses
		for (int f = 0; f < slots.length; f++) {
			byte[][] parts = new byte[slots[f]][];
			java.util.Arrays.fill(parts, level);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(1);
			out.writeShort(parts.length);
			writeTable(out, parts);
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			file.write(new byte[] { 'L', 'V', 1 }); // three raw bytes, then run-length coded
			file.write(rle(bytes.toByteArray()));
			write("level" + (f + 1) + ".bin", file.toByteArray());
		}
	}

	/** One level as InGameScreen.loadLevel(RLEReader) reads it. */
	static byte[] levelData() throws IOException {
		int w = 64, h = MAP.length, start = 0, itemCount = 0, npcCount = 0;
		byte[] graphics = new byte[w * h];
		short[] meta = new short[w * h];
		ByteArrayOutputStream items = new ByteArrayOutputStream(), npcs = new ByteArrayOutputStream();
		DataOutputStream itemOut = new DataOutputStream(items), npcOut = new DataOutputStream(npcs);
		for (int c = 0; c < w * h; c++) {
			int x = c % w, y = c / w;
			switch (MAP[y].charAt(x)) {
			case '#': // solid, kind 1 with its closed edges (solid neighbours) up, down, left, right
				int edges = (solid(x, y - 1) ? 1 : 0) | (solid(x, y + 1) ? 2 : 0) | (solid(x - 1, y) ? 4 : 0) | (solid(x + 1, y) ? 8 : 0);
				graphics[c] = 1;
				meta[c] = (short) (0x10 | 1 << 7 | edges << 9);
				break;
			case 'E': // exit material, not solid
				graphics[c] = 2;
				meta[c] = 14;
				break;
			case 'c': // candy, variants 0 and 1 in turn; active
				meta[c] = 0x20;
				itemOut.writeInt(1 << 18 | (itemCount++ & 1) << 15 | c);
				break;
			case 'b': // bonus, variant 1; active
				meta[c] = 0x20;
				itemOut.writeInt(1 << 18 | 1 << 15 | 1 << 14 | c);
				itemCount++;
				break;
			case 'n': // active creature of type 0 moving right (direction 3)
				meta[c] = 0x40;
				npcOut.writeInt(1 << 31 | 3 << 17 | c);
				npcCount++;
				break;
			case '>': // creature guide (kind 2) turning right
				meta[c] = (short) (2 << 7 | 3 << 9);
				break;
			case '<': // creature guide turning left
				meta[c] = (short) (2 << 7 | 2 << 9);
				break;
			case 'S':
				start = c;
				break;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(new byte[5]); // unused
		out.writeByte(6); // width 1 << 6
		out.writeShort(h);
		out.writeByte(1); // start points
		out.writeShort(start % w);
		out.writeShort(start / w);
		out.write(graphics);
		for (short m : meta) {
			out.writeShort(m);
		}
		out.writeShort(0); // water surfaces
		out.writeByte(itemCount);
		out.write(items.toByteArray());
		out.writeByte(npcCount);
		out.write(npcs.toByteArray());
		out.writeByte(0); // trampolines
		out.writeByte(0); // generators
		out.writeByte(0); // foreground colour rectangle groups
		return bytes.toByteArray();
	}

	// ---- shared helpers ----

	/** Run-length codes data as RLEReader reads it: runs of 3 or more as BYTES spans, the rest as RAW spans. */
	static byte[] rle(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < data.length) {
			int run = 1;
			while (i + run < data.length && run < 63 && data[i + run] == data[i]) {
				run++;
			}
			if (run >= 3) {
				out.write(0x40 | run);
				out.write(data[i]);
				i += run;
				continue;
			}
			int start = i;
			int len = 0;
			while (i < data.length && len < 63) {
				if (i + 2 < data.length && data[i] == data[i + 1] && data[i] == data[i + 2]) {
					break;
				}
				i++;
				len++;
			}
			out.write(len);
			out.write(data, start, len);
		}
		return out.toByteArray();
	}

	static void write(String name, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
		}
	}
}
