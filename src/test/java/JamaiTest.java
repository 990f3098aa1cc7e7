import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The sprite sets, jobs J11 to J15, read in the Headless host. The packed test sets hold a 3 x 2
 * frame of palette indexes 1 0 2 / 2 1 0 at 1, 1 in an 8 x 4 set, an empty frame, a repeat of
 * the first frame at 2, 0 and the first frame without transparency; frames8 has 8-bit pixels and
 * a full palette (count byte 0: 256 entries), frames4 4-bit ones, and both allow mirroring.
 * plain.spr has the first frame alone and no palette; blue.pal is a raw 256-entry palette.
 */
@RunWith(InHost.class)
public class JamaiTest {

	private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLACK = 0xff000000, CLEAR = 0;
	private static final int BLUE = 0xff0000ff, WHITE = 0xffffffff;
	private static final String SETS[] = { "/frames8.spr", "/frames4.spr" };

	@Test
	public void j11PackedSetsOf8And4BitPixels() {
		for (int i = 0; i < SETS.length; i++) {
			Jamai set = new Jamai(SETS[i], 0, null, null);
			assertEquals(8, set.width);
			assertEquals(4, set.height);
			assertEquals(4, set.frameCount);
			assertArrayEquals(SETS[i], new int[] { RED, CLEAR, GREEN, GREEN, RED, CLEAR }, pixels(set.frames[0]));
			assertNull("empty", set.frames[1]);
			assertSame("repeated", set.frames[0], set.frames[2]);
			assertArrayEquals("no transparency", new int[] { RED, BLACK, GREEN, GREEN, RED, BLACK },
					pixels(set.frames[3]));
			assertEquals(1, set.xOffsets[0]);
			assertEquals(1, set.yOffsets[0]);
			assertEquals(4, set.mirroredXOffsets[0]);
			assertEquals(2, set.xOffsets[2]);

			// draw paints a frame at its offsets; index 0 leaves what was there
			assertArrayEquals(new int[] {
					WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE,
					WHITE, RED, WHITE, GREEN, WHITE, WHITE, WHITE, WHITE,
					WHITE, GREEN, RED, WHITE, WHITE, WHITE, WHITE, WHITE,
					WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE }, drawn(set, 0));

			Jamai mirrored = new Jamai(SETS[i], 1, null, null);
			assertArrayEquals("mirrored at load", new int[] { GREEN, CLEAR, RED, CLEAR, RED, GREEN },
					pixels(mirrored.frames[0]));
			assertEquals(4, mirrored.xOffsets[0]);
			assertEquals("repeated", 3, mirrored.xOffsets[2]);

			Jamai filtered = new Jamai(SETS[i], 0, null, new byte[] { 3 });
			assertNull(filtered.frames[0]);
			assertNull(filtered.frames[2]);
			assertArrayEquals(pixels(set.frames[3]), pixels(filtered.frames[3]));
		}
	}

	@Test
	public void j12SharedPaletteRecoloursSetsAlsoDisplayOnlyOnes() {
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0 },
				Jamai.readResourceBytes("/frames4.spr", false));
		assertEquals(768, Jamai.readResourceBytes("/frames8.spr", false).length);
		byte palette[] = Jamai.readResourceBytes("/blue.pal", true);
		assertEquals(768, palette.length);
		int blue[] = { BLUE, CLEAR, WHITE, WHITE, BLUE, CLEAR };
		assertArrayEquals(blue, pixels(new Jamai("/frames8.spr", 0, palette, null).frames[0]));
		assertArrayEquals(blue, pixels(new Jamai("/frames4.spr", 0, palette, null).frames[0]));
		assertArrayEquals("display-only", blue, pixels(new Jamai("/plain.spr", 0, palette, null).frames[0]));
	}

	@Test
	public void j13PlainPngIsAOneFrameSet() {
		Jamai background = new Jamai("/background.png", 0, null, null);
		assertEquals(1, background.frameCount);
		assertEquals(256, background.width);
		assertEquals(176, background.height);
		assertNotNull(background.frames[0]);
	}

	@Test
	public void j14MirroredViewDrawsMirroredAtTheMirroredOffsets() {
		Jamai mirrored = new Jamai(new Jamai("/frames8.spr", 0, null, null), true);
		assertArrayEquals(new int[] {
				WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE,
				WHITE, WHITE, WHITE, WHITE, GREEN, WHITE, RED, WHITE,
				WHITE, WHITE, WHITE, WHITE, WHITE, RED, GREEN, WHITE,
				WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE }, drawn(mirrored, 0));
		assertArrayEquals("repeated", new int[] {
				WHITE, WHITE, WHITE, GREEN, WHITE, RED, WHITE, WHITE,
				WHITE, WHITE, WHITE, WHITE, RED, GREEN, WHITE, WHITE,
				WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE,
				WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE, WHITE }, drawn(mirrored, 2));
	}

	@Test
	public void j15DrawClippedPaintsAWindowAndResetsTheClip() {
		Jamai set = new Jamai("/frames8.spr", 0, null, null);
		int expected[] = new int[32];
		java.util.Arrays.fill(expected, WHITE);
		expected[2 * 8 + 4] = BLACK; // frame pixel 1, 0: set point 2, 1
		expected[2 * 8 + 5] = GREEN;
		assertArrayEquals(expected, clipped(set, 2));
		expected[2 * 8 + 4] = GREEN; // mirrored frame pixel 0, 0 (its 2, 0): set point 4, 1
		expected[2 * 8 + 5] = BLACK;
		assertArrayEquals("mirrored", expected, clipped(new Jamai(set, true), 4));
	}

	/**
	 * a missing resource, or one that isn't a packed set, gives an empty set and no palette, and
	 * throws nothing
	 */
	@Test
	public void missingResources() {
		assertNull(new Jamai("/missing.spr", 0, null, null).frames);
		assertNull("not packed", new Jamai("/notpacked.spr", 0, null, null).frames);
		assertNull(new Jamai("/missing.png", 0, null, null).frames[0]);
		assertNull(Jamai.readResourceBytes("/missing.pal", true));
	}

	/** the frame's (or canvas's) pixels, with every transparent one as 0 */
	private static int[] pixels(Image frame) {
		int rgb[] = new int[frame.getWidth() * frame.getHeight()];
		frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		for (int i = 0; i < rgb.length; i++)
			if (rgb[i] >>> 24 == 0)
				rgb[i] = CLEAR;
		return rgb;
	}

	/** the set's frame drawn at 0, 0 on a white 8 x 4 image */
	private static int[] drawn(Jamai set, int frame) {
		Image canvas = Image.createImage(8, 4);
		set.draw(canvas.getGraphics(), frame, 0, 0);
		return pixels(canvas);
	}

	/**
	 * frame 3's 2 x 1 window from set point clipX, 1 drawn at 4, 2 on a white 8 x 4 image, after
	 * the clip is found reset to the whole image
	 */
	private static int[] clipped(Jamai set, int clipX) {
		Image canvas = Image.createImage(8, 4);
		Graphics g = canvas.getGraphics();
		set.drawClipped(g, 3, 4, 2, clipX, 1, 2, 1, 8, 4);
		assertEquals(0, g.getClipX());
		assertEquals(8, g.getClipWidth());
		assertEquals(4, g.getClipHeight());
		return pixels(canvas);
	}
}
