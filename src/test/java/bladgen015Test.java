/*
 * Tests a sketch by driving it the way its window would: a press or drag sets the pointer and
 * calls the handler, a frame runs draw() between beginDraw and endDraw, and the result is checked
 * in screen pixels, texture arrays and sketch fields. Each test gets a new sketch from start().
 * That sketch is seeded and set up, and its pixels go to a 900 by 600 surface. Drops are faked
 * with a hand-made Transferable sent to the sketch's drop target.
 */
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.opengl.PGraphicsOpenGL;

/**
 * Each test drives the sketch through its own setup(), draw() and mouse handlers. setup() gets a
 * PGraphicsOpenGL as g, as the window would give it, and each frame is drawn into an offscreen
 * Java2D surface, so no GL context is needed.
 */
public class bladgen015Test {

	/**
	 * A new temporary folder per test; the sketch's path points here, and the save test reads the
	 * written PNG back from it.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	bladgen015 s;
	PGraphics screen;

	@Before public void start() {
		s = new bladgen015();
		s.sketchPath = folder.getRoot().getPath();
		s.g = new PGraphicsOpenGL();
		// A fixed seed so the particle layout built in setup() is the same on every run.
		s.randomSeed(1);
		s.setup();
		screen = s.createGraphics(900, 600, PConstants.JAVA2D);
		// The swap comes after setup(), so every frame() draws into the readable Java2D surface
		// instead.
		s.g = screen;
	}

	/**
	 * Puts the pointer in the sketch's mx, my before calling the handler, so each helper call is
	 * one press or one drag step at that point.
	 */
	void click(int x, int y) { s.mx = x; s.my = y; s.mousePressed(); }
	void drag(int x, int y) { s.mx = x; s.my = y; s.mouseDragged(); }

	/** One frame as Processing runs it; the screen's pixels are read back afterwards. */
	void frame() {
		screen.beginDraw();
		s.draw();
		screen.endDraw();
		// Without loadPixels the screen's pixel array would not hold this frame.
		screen.loadPixels();
	}

	/**
	 * Row-major with a row width of 900, so (300, 300) reads index 300+300*900 = 270300.
	 */
	int screen_at(int x, int y) { return screen.pixels[x+y*900]; }

	/**
	 * Any nonzero pixel counts, so a texture left all transparent black reads as empty.
	 */
	static boolean inked(PImage img) {
		for (int c : img.pixels) if (c != 0) return true;
		return false;
	}

	@Test public void start_loads_data_builds_particles_and_inks_the_1024_texture() {
		for (PImage img : new PImage[] { s.texture_background, s.texture_draw512, s.tempimage512, s.select18, s.toolselect,
				s.subtoolselect, s.select_256thin, s.select_texturesize, s.buttons_general, s.buttons_particledraw, s.helppage })
			assertTrue(img.width > 0);
		assertNotNull(s.myfont);
		assertEquals(20010, s.particlemax);
		assertTrue(s.noise_drawbuffer_size > 0);
		// No texture is inked before a frame; the first frame inks only the 1024 one, the size in
		// use at start.
		assertFalse(inked(s.texture_image256) || inked(s.texture_image512) || inked(s.texture_image1024));
		frame();
		assertTrue(inked(s.texture_image1024));
		assertFalse(inked(s.texture_image256) || inked(s.texture_image512));
	}

	@Test public void background_buttons_give_the_backdrop_they_name() {
		click(560, 475); // pause, so no ink covers the backdrop
		int grid = s.loadImage("data/grid512.png").get(0, 0), photo = s.loadImage("data/jus.jpg").get(0, 0);
		// Index 4 expects the same pixel of buttons_general that the screen shows, and index 5 the
		// first pixel of the photo.
		int[] expected = { grid, 0xff000000, 0xff7F7F7F, 0xffFFFFFF, s.buttons_general.get(300, 300), photo, 0xff000000 };
		// The last entry returns to button 1, so black is checked again after the photo.
		int[] button = { 0, 1, 2, 3, 4, 5, 1 };
		for (int i = 0; i < button.length; i++) {
			// Buttons are 20 apart with a centre offset of 16: button 0 is pressed at x 16, button
			// 5 at 116.
			click(8+button[i]*20+8, 540);
			frame();
			assertEquals(button[i], s.texture_background_col);
			assertEquals("choice " + button[i], expected[i], screen_at(300, 300));
		}
	}

	@Test public void texture_size_buttons_rebuild_particles_and_ink_that_texture() {
		PImage[] textures = { s.texture_image256, s.texture_image512, s.texture_image1024 };
		int[] x = { 340, 371, 402 };
		for (int t = 0; t < 3; t++) {
			click(x[t], 540);
			assertEquals(t, s.texturesize);
			// 256 << t gives 256, 512 and 1024 for t = 0, 1, 2.
			assertEquals(256 << t, s.tex_w);
			for (int p = 0; p < s.particlemax; p++) assertTrue(s.bob[p].x < s.tex_w && s.bob[p].y < s.tex_h);
			// All three are wiped before the frame, so ink found afterwards can come only from
			// that frame.
			for (PImage img : textures) Arrays.fill(img.pixels, 0);
			frame();
			for (int o = 0; o < 3; o++) assertEquals(o == t, inked(textures[o]));
		}
		click(619+10, 75); // fewer particles on 1024
		click(340, 540); // 256
		click(619+200, 75); // more again: the particles not stepped before must lie on 256 too
		for (int p = 0; p < s.particlemax; p++) assertTrue(s.bob[p].x < 256 && s.bob[p].y < 256);
		frame();
	}

	@Test public void save_writes_a_png_of_the_chosen_size_named_by_the_clock() throws Exception {
		click(340, 540);
		frame();
		click(240, 540);
		// Group 1 is the file name, 2 the year, 3 the English short month, 4 the day, 5 the hour
		// and 6 am or pm.
		Matcher m = Pattern.compile("Saved Image: (gentexture_(\\d{4})([A-Z][a-z]{2})(\\d{1,2})_(\\d{1,2})(am|pm)\\d{1,2}-\\d{1,2}_n1\\.png)").matcher(s.warningmessage);
		assertTrue(s.warningmessage, m.matches());
		assertEquals(String.valueOf(s.year()), m.group(2));
		assertEquals(new java.text.DateFormatSymbols(Locale.ENGLISH).getShortMonths()[s.month()-1], m.group(3));
		// An hour below 12 must carry am, so an hour of 14 must carry pm.
		assertEquals(Integer.parseInt(m.group(5)) < 12 ? "am" : "pm", m.group(6));
		BufferedImage saved = ImageIO.read(new File(folder.getRoot(), m.group(1)));
		assertEquals(256, saved.getWidth());
		assertEquals(256, saved.getHeight());
	}

	@Test public void pause_stops_the_ink_and_resume_starts_it() {
		click(560, 475);
		assertEquals(" State: Drawing Paused", s.currentstate);
		frame();
		assertFalse(inked(s.texture_image1024));
		click(560, 475);
		assertEquals(" State: Drawing", s.currentstate);
		frame();
		assertTrue(inked(s.texture_image1024));
	}

	@Test public void clear_canvas_empties_the_chosen_texture() {
		click(371, 540);
		frame();
		assertTrue(inked(s.texture_image512));
		click(460, 540);
		assertFalse(inked(s.texture_image512));
	}

	@Test public void sliders_take_their_value_from_the_pointer() {
		click(619+30, 15);
		click(619+31, 35);
		click(619+32, 55);
		click(619+33, 75);
		click(619+34, 95);
		click(619+35, 115);
		click(619+36, 200);
		assertEquals(30, s.noise_xstep);
		assertEquals(31, s.noise_ystep);
		assertEquals(33, s.noise_colorink);
		assertEquals(33, s.noise_particle_checker);
		// The same pointer position gives 33 to the ink noise and to the particle checker, and
		// 3310 to the particle count.
		assertEquals(3310, s.particlemax);
		assertEquals(34, s.noise_particle_life);
		assertEquals(35, s.noise_particle_lifedifference);
		assertEquals(36, s.renderpasses);
	}

	@Test public void a_channel_switched_off_is_left_as_it_was() {
		click(630, 445); // red off
		click(801, 445); // alpha off
		frame();
		assertTrue(inked(s.texture_image1024));
		// The mask keeps alpha and red, so every pixel must still have zero in both bytes while
		// green and blue may be inked.
		for (int c : s.texture_image1024.pixels) assertEquals(0, c & 0xFFFF0000);
		click(630, 445); // red on again
		frame();
		boolean red = false;
		for (int c : s.texture_image1024.pixels) red |= (c & 0x00FF0000) != 0;
		assertTrue(red);
	}

	@Test public void add_ink_raises_and_subtract_lowers_both_saturating() {
		int[] px = s.texture_image1024.pixels;
		click(630, 420);
		// 0xFA per channel leaves little headroom, so any added ink must clamp at 0xFF rather than
		// wrap; each pixel is either untouched or fully white.
		Arrays.fill(px, 0xFAFAFAFA);
		frame();
		for (int c : px) assertTrue(c == 0xFAFAFAFA || c == 0xFFFFFFFF);
		assertTrue(Arrays.stream(px).anyMatch(c -> c == 0xFFFFFFFF));
		click(690, 420);
		// 0x05 per channel makes any subtraction of 5 or more floor at 0 rather than wrap.
		Arrays.fill(px, 0x05050505);
		frame();
		for (int c : px) assertTrue(c == 0x05050505 || c == 0);
		assertTrue(Arrays.stream(px).anyMatch(c -> c == 0));
	}

	@Test public void reset_particles_rebuilds_every_particle() {
		// Only the references are copied, so assertNotSame shows that every slot holds a new
		// particle.
		Object[] old = Arrays.copyOf(s.bob, s.particlemax);
		click(630, 175);
		for (int p = 0; p < s.particlemax; p++) assertNotSame(old[p], s.bob[p]);
	}

	@Test public void particles_move_only_the_ways_switched_on() {
		click(650, 355); // up off
		click(630, 375); // left off
		click(650, 395); // down off
		click(630, 175);
		assertMoves(false);
		click(670, 375); // right off
		click(670, 395); // down-right on
		click(630, 175);
		assertMoves(true);
	}

	/** One step of every particle goes right, and also down when down is set (else it stays on its row). */
	void assertMoves(boolean down) {
		boolean moved = false;
		for (int p = 0; p < s.particlemax; p++) {
			float x = s.bob[p].x, y = s.bob[p].y;
			// One step of this particle, compared with its position before the step.
			s.bob[p].calcz();
			float dx = wrapped(s.bob[p].x-x, s.tex_w), dy = wrapped(s.bob[p].y-y, s.tex_h);
			assertTrue(dx >= 0);
			assertTrue(down ? dx > 0 && dy > 0 : dy == 0);
			moved |= dx > 0;
		}
		assertTrue(moved);
	}

	static float wrapped(float d, int size) {
		// Undoes a wrap across the texture edge: with size 256, a change of 250 is read as -6.
		if (d > size/2) return d-size;
		if (d < -size/2) return d+size;
		return d;
	}

	@Test public void a_drag_on_the_canvas_draws_the_spawn_stroke() {
		click(690, 155); // drawn spawn, shows the drawing
		click(805, 155); // clear the drawing
		assertEquals(0, s.noise_drawbuffer_size);
		click(770, 135); // scaling 2
		click(560, 475); // pause: the screen shows the backdrop and the drawing only
		click(110, 109);
		drag(210, 134);
		drag(310, 159);
		drag(600, 300); // off the canvas: draws nothing
		frame();
		// The stroke lands as x from 100 to 300, 201 points, which is one point per column, as
		// gline sets longer+1 pixels.
		assertEquals(201, s.noise_drawbuffer_size);
		for (int i = 0; i < s.noise_drawbuffer_size; i++) {
			int x = s.noise_drawbuf_x[i], y = s.noise_drawbuf_y[i];
			// Every point lies within half a pixel of the line through (100, 100) with a slope of
			// a quarter.
			assertTrue(x >= 100 && x <= 300 && Math.abs(y - (100 + (x-100)/4f)) <= 0.5f);
		}
		assertEquals(0xFFFFFFFF, screen_at(110, 110));
		click(750, 155); // hide the drawing
		frame();
		assertEquals(0xFF000000, screen_at(110, 110));
		click(630, 175);
		for (int p = 0; p < s.particlemax; p++) {
			boolean on_stroke = false;
			for (int i = 0; i < s.noise_drawbuffer_size && !on_stroke; i++) {
				// Stroke points are scaled by 4 and wrapped into 1024: x 300 becomes 1200 % 1024 =
				// 176. A particle may sit up to one pixel before or one after that point.
				float dx = s.bob[p].x - s.noise_drawbuf_x[i]*4 % 1024, dy = s.bob[p].y - s.noise_drawbuf_y[i]*4 % 1024;
				on_stroke = dx >= -1 && dx < 2 && dy >= -1 && dy < 2;
			}
			assertTrue(on_stroke);
		}
	}

	@Test public void gline_sets_every_pixel_from_start_to_end() {
		int[][] lines = { {0,0,10,0}, {3,2,3,12}, {0,0,10,10}, {0,0,15,10}, {2,1,7,20}, {20,5,3,9}, {9,30,1,14} };
		for (int[] l : lines) {
			int[] buf = new int[32*32];
			s.codebase_drawingfunctions_gline1(buf, l[0], l[1], l[2], l[3], 32, 255, 255, 255);
			// The line sets one pixel per step along its longer axis: {0,0,15,10} must set 16
			// pixels.
			int dx = l[2]-l[0], dy = l[3]-l[1], longer = Math.max(Math.abs(dx), Math.abs(dy)), count = 0;
			for (int i = 0; i < buf.length; i++) {
				if (buf[i] == 0) continue;
				count++;
				int x = i % 32, y = i / 32;
				// distance along the minor axis from the ideal line is at most half a pixel
				float off = Math.abs(dx) >= Math.abs(dy) ? (y-l[1]) - (x-l[0])*(float)dy/dx : (x-l[0]) - (y-l[1])*(float)dx/dy;
				assertTrue(Arrays.toString(l) + " sets " + x + "," + y, Math.abs(off) <= 0.5f);
			}
			assertEquals(Arrays.toString(l), longer+1, count);
			assertEquals(0xFFFFFFFF, buf[l[0]+l[1]*32]);
			assertEquals(0xFFFFFFFF, buf[l[2]+l[3]*32]);
		}
	}

	@Test public void a_dropped_image_becomes_the_spawn_drawing() throws Exception {
		BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 512; y++) for (int x = 0; x < 512; x++) img.setRGB(x, y, x < 256 ? 0x00C800 : 0x787878);
		File file = folder.newFile("drop.png");
		ImageIO.write(img, "png", file);
		// A plain string drop is ignored: no file is flagged, and the message stays as asserted.
		drop(DataFlavor.stringFlavor, "drop.png");
		assertFalse(s.filedropped);
		assertEquals("Saving Image", s.warningmessage);
		drop(DataFlavor.javaFileListFlavor, Arrays.asList(file));
		frame();
		assertFalse(s.filedropped);
		assertEquals("Drop image located: " + file.getPath(), s.warningmessage);
		// The image's left half, 256 columns by 512 rows, becomes the drawing, and every point has
		// x below 256.
		assertEquals(256*512, s.noise_drawbuffer_size);
		for (int i = 0; i < s.noise_drawbuffer_size; i++) assertTrue(s.noise_drawbuf_x[i] < 256);
		assertEquals(0xFFFFFFFF, s.texture_draw512.get(100, 300));
		assertEquals(0, s.texture_draw512.pixels[400+300*512]);
		// The list ends with a file that is not an image, and the drawing keeps its 256*512
		// points.
		drop(DataFlavor.javaFileListFlavor, Arrays.asList(file, folder.newFile("notes.txt"))); // the last is no image
		frame();
		assertEquals(256*512, s.noise_drawbuffer_size);
	}

	/**
	 * Builds a Transferable that offers only the given flavor and returns the given data.
	 * Overriding getTransferable and acceptDrop lets the event reach the sketch's drop target
	 * without a real drag.
	 */
	void drop(final DataFlavor flavor, final Object data) {
		final Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { flavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return flavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return data; }
		};
		s.dt.drop(new DropTargetDropEvent(s.dt.getDropTargetContext(), new Point(100, 100), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return t; }
			public void acceptDrop(int action) { }
		});
	}

	@Test public void help_button_toggles_the_help_page() {
		click(570, 585);
		frame();
		// With the page shown, the screen at (300, 300) matches the help image's first pixel; a
		// second press hides the page again.
		assertEquals(s.helppage.get(0, 0), screen_at(300, 300));
		click(570, 585);
		frame();
		assertNotEquals(s.helppage.get(0, 0), screen_at(300, 300));
	}
}
