/*
 * Grows textures by letting a pool of particles walk over a square pixel buffer, adding or
 * subtracting a fixed ink value at each new pixel they reach. setup loads the images and builds
 * the particles. draw moves the active particles once per frame, pushes the pixel array back to
 * the image every renderpasses frames, and paints the interface from the shared state fields.
 * mousePressed sends clicks to interaction_checkmouse, which changes those fields. In drawn-spawn
 * mode, particles start at white pixels of a 512x512 drawing layer; their coordinates are
 * collected into noise_drawbuf_x/y after mouse drawing or after an image is dropped on the window,
 * which draw handles through the filedropped flag under a lock on the sketch.
 */
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;



public class bladgen015 extends PApplet {


	// Processing test to build simple texture generator

	PImage texture_background, texture_image256, texture_image512, texture_image1024,texture_draw512,dropimg,tempimage512;
	PImage select18, toolselect, subtoolselect, select_256thin, helppage, buttons_general,buttons_particledraw,select_texturesize;

	/**
	 * tex_w/tex_h hold the size of the active output buffer and are the wrap bounds and row stride
	 * for particle painting; texdraw_w/texdraw_h are the size of the drawing layer.
	 */
	int seedx = 256,seedy = 256,texdraw_w = 512,texdraw_h = 512,tex_w = 1024,tex_h = 1024;

	/**
	 * The array keeps its 25600 slots; particlemax is later reset to checker*100+10, and the
	 * slider tops out at 255, giving 25510, which still fits.
	 */
	int particlemax = 25600;
	particlez[] bob = new particlez[particlemax];

	// ui stuff
	int imagecounter = 0;
	/**
	 * Frames are counted until second() changes, then the count is published in temp_fps for the
	 * status line.
	 */
	int new_sec,old_sec,my_fps, temp_fps;
	int mx, my;

	// volatile stuff
	int texture_background_col = 1;
	/**
	 * Slider values: each is the upper bound of a particle's random speed on that axis
	 * (random(step)/32+0.01, so 40 gives speeds in [0.01, 1.26)) and the odds, one in step, of an
	 * axial walker switching axis each frame.
	 */
	int noise_xstep = 40;
	int noise_ystep = 40;
	/**
	 * Amount added to or subtracted from each enabled channel per painted pixel; its slider yields
	 * 1..256, and addpoint1/minpoint1 clamp the result to 0..255.
	 */
	int noise_colorink = 10;
	int noise_particle_checker = 200;
	/**
	 * A particle lives noise_particle_life plus a random part below noise_particle_lifedifference
	 * frames, e.g. 100 + [0,50) gives 100..149.
	 */
	int noise_particle_life = 100;
	int noise_particle_lifedifference = 50;
	boolean noise_plife_onoff = true;
	/**
	 * 0 spawns particles anywhere on the active buffer, 1 spawns them at white pixels collected
	 * from the drawing layer.
	 */
	int noise_particlespawn = 0;
	boolean showdrawn = false;
	/**
	 * Multiplier (1, 2, 4, 8 or 16) applied to drawn coordinates before they are wrapped into the
	 * active buffer.
	 */
	int noise_drawscaling = 1;
	/**
	 * Previous stroke point in drawing-layer coordinates, i.e. the mouse position minus the canvas
	 * offset (10, 9).
	 */
	int last_mx,last_my;
	int noise_drawmode = 1;
	/**
	 * Set on each drawing event and consumed by draw, so the full white-point rescan runs at most
	 * once per frame instead of once per drag event.
	 */
	boolean noise_justdrawn = false;

	/**
	 * Direction toggles laid out as a 3x3 grid without its centre: 0 up-left, 1 up, 2 up-right, 3
	 * left, 4 right, 5 down-left, 6 down, 7 down-right, as read by init_particlez.
	 */
	boolean noise_particledirection[] = new boolean[8];
	/**
	 * 1 means that channel takes part in addpoint1/minpoint1; 0 leaves the channel untouched.
	 */
	int drawcol_r = 1;
	int drawcol_g = 1;
	int drawcol_b = 1;
	int drawcol_a = 1;
	int noise_inkmode = 0;             // 0 is add 1 is minus
	/**
	 * One slot per pixel of the drawing layer, so a full white-point scan cannot overrun the two
	 * coordinate buffers.
	 */
	int noise_drawbuffer_max = texdraw_w*texdraw_h;
	int noise_drawbuffer_pos = 0;
	/**
	 * Number of valid entries in noise_drawbuf_x/y; entries beyond it are stale.
	 */
	int noise_drawbuffer_size = 0;
	int noise_drawbuf_x[] = new int[noise_drawbuffer_max];
	int noise_drawbuf_y[] = new int[noise_drawbuffer_max];
	boolean mymousedrag = false;

	// various
	PFont myfont;
	String currentstate = " - State: Drawing";
	String warningmessage = "Saving Image";
	/**
	 * warningmessage stays visible while warningcounter is above zero; draw lowers it by one per
	 * frame, so 80 shows a message for 80 frames.
	 */
	int warningcounter = 0;
	int warningmsg_number = 0;
	int pausedrawing = 0;
	int helppager = 0;
	/**
	 * Set by the drop handler and cleared by draw, both while holding the sketch's lock.
	 */
	boolean filedropped = false;
	/**
	 * The active buffer's pixels are written back to its image every renderpasses frames;
	 * currentpass counts frames toward that.
	 */
	int renderpasses = 40;
	int currentpass = 0;
	/**
	 * 0, 1 or 2 select the 256, 512 or 1024 buffer; 2 matches the initial tex_w/tex_h of 1024.
	 */
	int texturesize = 2;

	// Create a new DropTarget (this applet is the drop target)
	DropTarget dt = new DropTarget(this, new DropTargetListener() {
		// Accepting as a copy on enter and over lets the window show that files can be dropped
		// here.
		public void dragEnter(DropTargetDragEvent event) {
			event.acceptDrag( DnDConstants.ACTION_COPY );
		}
		public void dragExit(DropTargetEvent event) {
		}
		public void dragOver(DropTargetDragEvent event) {
			event.acceptDrag( DnDConstants.ACTION_COPY );
		}
		public void dropActionChanged(DropTargetDragEvent event) {
		}
		public void drop(DropTargetDropEvent event) {
			// The drop must be accepted before its transferable data is read.
			event.acceptDrop( DnDConstants.ACTION_COPY );
			Transferable transferable = event.getTransferable();
			DataFlavor[] flavors = transferable.getTransferDataFlavors();

			// Loop through the flavors
			for (int f = 0; f < flavors.length; f++) {
				try {
					Object transferData = transferable.getTransferData( flavors[f] );
					// If the drop items are files
					if (transferData instanceof List) {
						// Get all of the dropped files
						List list = (List) transferData;
						// Loop them through
						for (int i = 0 ; i < list.size(); i++) {
							// Get the dropped file
							Object o = list.get(i);
							// Load the dropped file as image
							if (o instanceof File) {
								String path = ((File)o).getPath();
								PImage img = loadImage(path);
								// A file that is no image loads as null and is skipped.
								if (img == null) continue;
								// draw() converts dropimg under the same lock.
								synchronized (bladgen015.this) {
									dropimg = img;
									warningmessage = "Drop image located: " + path;
									warningcounter = 80;
									filedropped = true;
								}
							}
						}
					}
				}
				catch (Exception e) {
					// A flavor whose data cannot be fetched is printed and skipped, and the loop
					// goes on to the next flavor.
					e.printStackTrace();
				}
			}
		}
	}
			);

	/**
	 * Loads the images, builds the particles, clears the three output buffers and sets the default
	 * directions.
	 */
	public void setup() {


		texture_background = loadImage("data/grid512.png");
		texture_image256 = loadImage("data/black256.png");
		texture_image512 = loadImage("data/grid512.png");
		texture_image1024 = loadImage("data/black1024.png");
		tempimage512 = loadImage("data/grid512.png");
		texture_draw512 = loadImage("data/drawing_circle.png");

		// Update some formats to ARGB
		texture_image256.format = PApplet.ARGB;
		texture_image512.format = PApplet.ARGB;
		texture_image1024.format = PApplet.ARGB;

		// Collects white pixels of the shipped drawing image, so drawn-spawn mode has start points
		// before the user draws or drops anything.
		tool_noise_checkloadedimage();
		//
		select18 = loadImage("data/select18.png");
		toolselect = loadImage("data/toolselect.png");
		subtoolselect = loadImage("data/subtoolselect.png");

		select_256thin = loadImage("data/select_256thin.png");
		select_texturesize = loadImage("data/select_texturesize.png");

		buttons_general = loadImage("data/buttons_general.png");
		buttons_particledraw = loadImage("data/buttons_particledraw.png");

		helppage = loadImage("data/help_01.png");
		//
		myfont = loadFont("MyriadWebPro-Bold-11.vlw");
		//
		size(900,600,"processing.opengl.PGraphicsOpenGL");
		//
		seedx = 256; seedy = 256;
		//
		for (int p=0;p<particlemax;p++) {
			// This first batch is built while all direction flags are still false, so its
			// particles get zero speed; slots past the later particlemax keep these until a reset.
			bob[p] = new particlez();
		}
		//
		texture_image256.loadPixels();
		codebase_drawingfunctions_clearimage(texture_image256.pixels,256,256,0,0,0,0);
		texture_image256.updatePixels();
		//
		texture_image512.loadPixels();
		codebase_drawingfunctions_clearimage(texture_image512.pixels,512,512,0,0,0,0);
		texture_image512.updatePixels();
		//
		texture_image1024.loadPixels();
		codebase_drawingfunctions_clearimage(texture_image1024.pixels,1024,1024,0,0,0,0);
		texture_image1024.updatePixels();

		// update background image
		render_screen_changebackground(texture_background_col);
		// reset particle setup (BETA)
		particlemax = noise_particle_checker*100 + 10;
		noise_particledirection[0] = false;
		noise_particledirection[1] = true;
		noise_particledirection[2] = false;
		noise_particledirection[3] = true;
		noise_particledirection[4] = true;
		noise_particledirection[5] = false;
		noise_particledirection[6] = true;
		noise_particledirection[7] = false;
		for (int p=0;p<particlemax;p++) {
			bob[p] = new particlez();
		}
	}

	/**
	 * Each frame moves the particles, refreshes the buffer image on schedule, draws the interface
	 * and status line, and handles any dropped file.
	 */
	public void draw() {
		// general background
		background(0,0,50);
		mx = mouseX;
		my = mouseY;

		if (pausedrawing == 0) {
			// Particles write straight into the pixels array, so it is loaded for the active
			// buffer every frame before any particle moves.
			if (texturesize == 0) texture_image256.loadPixels();
			if (texturesize == 1) texture_image512.loadPixels();
			if (texturesize == 2) texture_image1024.loadPixels();

			// particle run + draw to buffer (BETA)
			for (int p=0;p<particlemax-1;p++) {
				bob[p].calcz();
			}

			// update buffer
			currentpass++;
			// With renderpasses 40 the painted result appears on screen every 40th frame; a slider
			// value of 0 makes it refresh every frame.
			if (currentpass >= renderpasses) {
				if (texturesize == 0) texture_image256.updatePixels();
				if (texturesize == 1) texture_image512.updatePixels();
				if (texturesize == 2) texture_image1024.updatePixels();
				currentpass = 0;
			}
		}
		// draw main interface
		image(buttons_general,0,0);
		// texture sizes
		if (texturesize == 0) image(select_texturesize,330,534);
		if (texturesize == 1) image(select_texturesize,361,534);
		if (texturesize == 2) image(select_texturesize,392,534);

		// pause drawing mode
		image(toolselect,549,504);
		image(buttons_particledraw,538,9);
		if (pausedrawing == 1) image(toolselect,550,470);

		// buttons tool - select background
		if (texture_background_col == 0) image(select18,8,534);
		if (texture_background_col == 1) image(select18,28,534);
		if (texture_background_col == 2) image(select18,48,534);
		if (texture_background_col == 3) image(select18,68,534);
		if (texture_background_col == 4) image(select18,88,534);
		if (texture_background_col == 5) image(select18,108,534);
		// buttons tool - noise tool
		// select ink
		if (noise_inkmode == 0) image(subtoolselect,625,415);
		if (noise_inkmode == 1) image(subtoolselect,682,415);
		// select color
		if (drawcol_r == 1) image(subtoolselect,625,441);
		if (drawcol_g == 1) image(subtoolselect,682,441);
		if (drawcol_b == 1) image(subtoolselect,739,441);
		if (drawcol_a == 1) image(subtoolselect,796,441);


		// sliders
		image(select_256thin,618+noise_xstep,9);
		image(select_256thin,618+noise_ystep,29);
		image(select_256thin,618+noise_colorink,49);
		image(select_256thin,618+noise_particle_checker,69);
		image(select_256thin,618+renderpasses,195);


		// particle direction
		if (noise_particledirection[0])image(select18,625,349);
		if (noise_particledirection[1])image(select18,645,349);
		if (noise_particledirection[2])image(select18,665,349);
		if (noise_particledirection[3])image(select18,625,369);
		if (noise_particledirection[4])image(select18,665,369);
		if (noise_particledirection[5])image(select18,625,389);
		if (noise_particledirection[6])image(select18,645,389);
		if (noise_particledirection[7])image(select18,665,389);

		// beta functions (particle life and spawners)
		if (noise_plife_onoff) {
			image(select_256thin,618+noise_particle_life,89);
			image(select_256thin,618+noise_particle_lifedifference,109);
			if (noise_particlespawn == 0) image(subtoolselect,625,149);
			if (noise_particlespawn == 1) image(subtoolselect,682,149);

			if (showdrawn) image(subtoolselect,739,149);
			if (noise_particlespawn == 1) {
				if (noise_drawscaling == 1) image(select18,739,127);
				if (noise_drawscaling == 2) image(select18,759,127);
				if (noise_drawscaling == 4) image(select18,779,127);
				if (noise_drawscaling == 8) image(select18,799,127);
				if (noise_drawscaling == 16) image(select18,819,127);
			}

			// update drawing mode check
			if (noise_particlespawn == 1 && noise_justdrawn) {
				tool_noise_updatemousedrawing();
				noise_justdrawn = false;
			}
		}

		// draw buffer
		if (texture_background_col != 4) {
			image(texture_background,10,10);
		}
		// The 256 buffer is tiled 2x2 to fill the 512 canvas, which shows how it repeats; the 1024
		// buffer is drawn scaled down into the same box.
		if (texturesize == 0) {
			image(texture_image256,10,10);
			image(texture_image256,266,10);
			image(texture_image256,10,266);
			image(texture_image256,266,266);
		}
		if (texturesize == 1) image(texture_image512,10,10);
		if (texturesize == 2) image(texture_image1024,10,10,512,512);

		// override for drawing overlay
		if (showdrawn) {
			image(texture_draw512,10,10);
		}

		// info
		my_fps++;
		new_sec = second();
		if (new_sec != old_sec) {
			old_sec = new_sec;
			temp_fps = my_fps;
			my_fps = 0;
		}
		if (warningcounter > 0) {
			warningcounter--;
		}
		if (warningcounter == 0) {
			warningmessage = "";
		}

		textFont(myfont,11);
		text(warningmessage + currentstate + " - fps: "+temp_fps + " - no# of particles: " + particlemax + " pass: " + currentpass + "/" + renderpasses,10,590);

		// help page
		if (helppager > 0) {
			image(helppage,0,0);
		}

		// file drop
		synchronized (this) {
			if (filedropped) {
				convertdroppedfile();
				filedropped = false;
			}
		}

		// Waits 15 ms per frame, which limits the frame rate.
		delay(15);
	}

	/**
	 * mx/my are sampled in draw, so a drag uses the mouse position from the last frame.
	 */
	public void mouseDragged() {
		// when dragged, the drawing is being processed
		mymousedrag = true;

		// Accepts x 11..522 and y 10..521, the drawing-canvas area.
		if (mx > 10 && mx < 522+1 && my > 9 && my < 521+1) {
			if (noise_particlespawn == 1) {
				tool_noise_mousedrawing();
				noise_justdrawn = true;
			}
		}
	}

	public void mouseReleased() {
		mymousedrag = false;
	}

	public void mousePressed() {
		interaction_checkmouse();
	}

	// file drop
	public void convertdroppedfile() {

		// convert to 512x512
		tempimage512.loadPixels();
		// Scales the whole dropped image to 512x512, whatever its aspect ratio.
		tempimage512.copy(dropimg, 0, 0, dropimg.width, dropimg.height, 0, 0, texdraw_w, texdraw_h);
		tempimage512.updatePixels();

		// clear pixels
		texture_draw512.loadPixels();
		codebase_drawingfunctions_clearimage(texture_draw512.pixels,texdraw_w,texdraw_h,0,0,0,0);

		// convert to black and white here
		for (int y=0;y<texdraw_h;y++) {
			for (int x=0;x<texdraw_w;x++) {
				// get the red, green and blue
				int loc = y*texdraw_w+x;
				int r = (tempimage512.pixels[loc] >> 16) & 0xFF;
				int g = (tempimage512.pixels[loc] >> 8) & 0xFF;
				int b = tempimage512.pixels[loc] & 0xFF;
				// A pixel becomes black only if all three channels are at most 128; e.g. (200, 50,
				// 50) becomes opaque white because red exceeds 128.
				if (r <= 128 && g <= 128 && b <= 128) {
					codebase_drawingfunctions_drawpoint1(texture_draw512.pixels,x,y,0,0,0,0);
				} else {
					codebase_drawingfunctions_drawpoint1(texture_draw512.pixels,x,y,255,255,255,255);
				}
			}
		}

		//update buffer
		texture_draw512.updatePixels();

		// get white points
		texture_draw512.loadPixels();
		// The buffer holds 512*512 entries, so even an all-white result fits.
		noise_drawbuffer_size = 0;
		for (int y=0;y<texdraw_h;y++) {
			for (int x=0;x<texdraw_w;x++) {
				int loc = y*texdraw_w+x;
				int a = (texture_draw512.pixels[loc] >> 24) & 0xFF;
				int r = (texture_draw512.pixels[loc] >> 16) & 0xFF;
				// White Point
				if (r == 255 && a == 255) {
					noise_drawbuf_x[noise_drawbuffer_size] = x;
					noise_drawbuf_y[noise_drawbuffer_size] = y;
					noise_drawbuffer_size++;
				}
			}
		}
		texture_draw512.updatePixels();
	}



	// ## DRAWING FUNCTIONS ## //

	public void codebase_drawingfunctions_drawpoint1(int pixarray[], int x, int y, int r, int g, int b, int a)
	{
		// Packs ARGB at row stride texdraw_w, so it only addresses the 512-wide drawing layer.
		pixarray[x+y*texdraw_w] = (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Adds the given value to each channel enabled in drawcol_*, clamping at 255; e.g. red 250
	 * plus ink 10 gives 260, stored as 255. The row stride tex_w makes it address the active
	 * output buffer.
	 */
	public void codebase_drawingfunctions_addpoint1(int pixarray[], int x, int y, int r, int g, int b, int a)
	{
		int loc = x+y*tex_w;
		int pa = (pixarray[loc] >> 24) & 0xFF;
		if (drawcol_a == 1 ){
			pa = pa + a;
			if(pa > 255) pa = 255;
		}
		int pr = (pixarray[loc] >> 16) & 0xFF;
		if (drawcol_r == 1 ) {
			pr = pr + r;
			if(pr > 255) pr = 255;
		}
		int pg = (pixarray[loc] >> 8) & 0xFF;
		if (drawcol_g == 1 ) {
			pg = pg + g;
			if(pg > 255) pg = 255;
		}
		int pb = pixarray[loc] & 0xFF;
		if (drawcol_b == 1 ) {
			pb = pb + b;
			if(pb > 255) pb = 255;
		}
		pixarray[loc] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
	}

	/**
	 * Mirror of addpoint1 that subtracts and clamps at 0; e.g. green 5 minus ink 10 stores 0.
	 */
	public void codebase_drawingfunctions_minpoint1(int pixarray[], int x, int y, int r, int g, int b, int a)
	{
		int loc = x+y*tex_w;
		int pa = (pixarray[loc] >> 24) & 0xFF;
		if (drawcol_a == 1 ) {
			pa = pa - a;
			if(pa < 0) pa = 0;
		}
		int pr = (pixarray[loc] >> 16) & 0xFF;
		if (drawcol_r == 1 ) {
			pr = pr - r;
			if(pr < 0) pr = 0;
		}
		int pg = (pixarray[loc] >> 8) & 0xFF;
		if (drawcol_g == 1 ) {
			pg = pg - g;
			if(pg < 0) pg = 0;
		}
		int pb = pixarray[loc] & 0xFF;
		if (drawcol_b == 1 ) {
			pb = pb - b;
			if(pb < 0) pb = 0;
		}

		pixarray[loc] = (pa << 24) | (pr << 16) | (pg << 8) | pb;
	}


	/**
	 * Fills w*h entries of a row-major array with one packed ARGB value.
	 */
	public void codebase_drawingfunctions_clearimage(int pixarray[], int w, int h, int r, int g, int b, int a)
	{
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				pixarray[x+y*w] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
	}


	/**
	 * Integer line drawer that walks flat array offsets rather than x/y: steph is the diagonal
	 * step and stepv the axial step, chosen by the error term sum. Tracing (0,0) to (3,1) with
	 * width 512: steph 513, stepv 1, sum -1, so offsets 0, 1, 514, 515 are written, i.e. (0,0),
	 * (1,0), (2,1), (3,1). Every written pixel is opaque.
	 */
	public void codebase_drawingfunctions_gline1(int pixbuf[],int x0, int y0, int x1, int y1, int pix_width, int col_r, int col_g, int col_b)
	{
		int pixels = pix_width*pix_width;
		int alpha = 0xff000000;
		int dx, dy, stepx, stepy, stepxl, stepxr, longer, shorter, steph, stepv, vc, sum, errorv, erroru;
		dx = x1 - x0;  // delta x
		dy = y1 - y0;  // delta y

		if (dx < 0)
		{  // x1 to left of x0
			dx = -dx;  // absolute value
			stepx = -1;
			stepy = -1;    // step left (horizontal)
		}
		else
		{                  // x1 to right of x0
			stepx = 1;
			stepy = 1;        // step right (horizontal)
		}

		if (dy < 0)
		{                   // y1 below y0
			dy = -dy;  // absolute value
			stepxl = -pix_width;
			stepxr = -pix_width;
		} // step up (vertical)
		else
		{
			stepxl = pix_width;
			stepxr = pix_width;
		}  // step down (vertical)


		// The longer axis decides how many pixels are drawn (longer+1) and which combined step
		// counts as the straight move.
		if (dx > dy)
		{  // shallow line (horizontal)
			longer = dx;
			shorter = dy;
			stepxr = 0;  // shallow line: orthogonal move has no vertical step
		}
		else
		{                // steep line (vertical)
			longer = dy;
			shorter = dx;
			stepy = 0;   // steep line: orthogonal move has no horizontal step
		}

		steph = stepx + stepxl;
		stepv = stepy + stepxr;

		vc = (y0 * pix_width) + x0;
		sum = 2 * shorter - longer;
		errorv = 2 * shorter;
		erroru = 2 * shorter - 2 * longer;

		for (int i = 0; i <= longer; i++)
		{
			// Offsets at or past pix_width*pix_width are skipped, so a line running off the bottom
			// stops writing there.
			if (vc < pixels) pixbuf[vc] = alpha | (col_r << 16) | (col_g << 8) | col_b;
			if (sum >= 0)
			{
				vc = vc + steph;	// move obliquely
				sum = sum + erroru;
			}
			else
			{
				vc = vc + stepv;  // move orthogonally
				sum = sum + errorv;
			}
		}

	}


	// ## INTERACTION ## //

	public void interaction_checkmouse() {
		// texture background
		if (mx > 8 && mx < 8+17 && my > 534 && my < 534+17) {
			texture_background_col = 0;
			render_screen_changebackground(texture_background_col);
		}
		if (mx > 28 && mx < 28+17 && my > 534 && my < 534+17) {
			texture_background_col = 1;
			render_screen_changebackground(texture_background_col);
		}
		if (mx > 48 && mx < 48+17 && my > 534 && my < 534+17) {
			texture_background_col = 2;
			render_screen_changebackground(texture_background_col);
		}
		if (mx > 68 && mx < 68+17 && my > 534 && my < 534+17) {
			texture_background_col = 3;
			render_screen_changebackground(texture_background_col);
		}
		// Choice 4 changes no image; draw simply omits the background for it.
		if (mx > 88 && mx < 88+17 && my > 534 && my < 534+17) {
			texture_background_col = 4;
		}
		if (mx > 108 && mx < 108+17 && my > 534 && my < 534+17) {
			texture_background_col = 5;
			render_screen_changebackground(texture_background_col);
		}
		// texture size 256x256
		if (mx > 330 && mx < 330+28 && my > 534 && my < 534+17) {
			texturesize = 0;
			tex_w = 256;
			tex_h = 256;
			noisedraw_reset_particles();
		}
		// texture size 512x512
		if (mx > 361 && mx < 361+28 && my > 534 && my < 534+17) {
			texturesize = 1;
			tex_w = 512;
			tex_h = 512;
			noisedraw_reset_particles();
		}
		// texture size 1024x1024
		if (mx > 392 && mx < 392+28 && my > 534 && my < 534+17) {
			texturesize = 2;
			tex_w = 1024;
			tex_h = 1024;
			noisedraw_reset_particles();
		}
		// Save
		if (mx > 230 && mx < 230+71 && my > 534 && my < 534+17) {
			// The counter keeps two saves in the same second from sharing a name.
			imagecounter++;
			String mypostfix = "";
			switch(month()) {
			case 1:
				mypostfix = "Jan";
				break;
			case 2:
				mypostfix = "Feb";
				break;
			case 3:
				mypostfix = "Mar";
				break;
			case 4:
				mypostfix = "Apr";
				break;
			case 5:
				mypostfix = "May";
				break;
			case 6:
				mypostfix = "Jun";
				break;
			case 7:
				mypostfix = "Jul";
				break;
			case 8:
				mypostfix = "Aug";
				break;
			case 9:
				mypostfix = "Sep";
				break;
			case 10:
				mypostfix = "Oct";
				break;
			case 11:
				mypostfix = "Nov";
				break;
			case 12:
				mypostfix = "Dec";
				break;
			default:
				break;
			}
			// PM AM stuff
			String mypostfix2 = "";
			// hour() returns 0..23 and is printed as is. Hours below 12 get "am", so 14 gives
			// "14pm".
			if (hour() < 12) {
				mypostfix2 = "am";
			} else {
				mypostfix2 = "pm";
			}
			// building standard string
			String myfilename = "gentexture_" + str(year()) + mypostfix + str(day())  + "_" + str(hour()) + mypostfix2 + str(minute()) + "-" + str(second()) + "_n" + str(imagecounter) + ".png";

			if (texturesize == 0) texture_image256.save(myfilename);
			if (texturesize == 1) texture_image512.save(myfilename);
			if (texturesize == 2) texture_image1024.save(myfilename);

			warningmessage = "Saved Image: " + myfilename;
			warningcounter = 80;
		}
		// pause drawing
		if (mx > 550 && mx < 550+71 && my > 469 && my < 469+17) {
			if (pausedrawing == 0) {
				pausedrawing = 1;
				currentstate = " State: Drawing Paused";
			} else {
				pausedrawing = 0;
				currentstate = " State: Drawing";
			}
		}
		// clear canvas
		if (mx > 450 && mx < 450+71 && my > 534 && my < 534+17) {

			// Writes 0, transparent black, over all tex_w*tex_h pixels of the active buffer.
			if (texturesize == 0) {
				texture_image256.loadPixels();
				for (int p=0;p<tex_w*tex_h;p++) texture_image256.pixels[p] = 0;
				texture_image256.updatePixels();
			}
			if (texturesize == 1) {
				texture_image512.loadPixels();
				for (int p=0;p<tex_w*tex_h;p++) texture_image512.pixels[p] = 0;
				texture_image512.updatePixels();
			}
			if (texturesize == 2) {
				texture_image1024.loadPixels();
				for (int p=0;p<tex_w*tex_h;p++) texture_image1024.pixels[p] = 0;
				texture_image1024.updatePixels();
			}
		}
		// sliders
		if (mx > 618 && mx < 618+257 && my > 9 && my < 9+14) {
			// Slider positions x 619..874 map to 0..255; the ink slider below subtracts 618 and
			// yields 1..256.
			noise_xstep = mx-619;
		}
		if (mx > 618 && mx < 618+257 && my > 29 && my < 29+14) {
			noise_ystep = mx-619;
		}
		if (mx > 618 && mx < 618+257 && my > 49 && my < 49+14) {
			// color step
			noise_colorink = mx-618;
		}
		if (mx > 618 && mx < 618+257 && my > 69 && my < 69+14) {
			// particle count
			noise_particle_checker = mx-619;
			//particle reset
			particlemax = noise_particle_checker*100 + 10;
		}
		if (mx > 618 && mx < 618+257 && my > 89 && my < 89+14) {
			// particle life
			noise_particle_life = mx-619;
		}
		if (mx > 618 && mx < 618+257 && my > 109 && my < 109+14) {
			// particle life difference
			noise_particle_lifedifference = mx-619;
		}
		if (mx > 618 && mx < 618+257 && my > 195 && my < 195+14) {
			renderpasses = mx - 619;
			// Restarting the pass counter keeps it below the new threshold.
			currentpass = 0;
		}
		/* draw color */
		if (mx > 625 && mx < 625+52 && my > 440 && my < 440+18) {
			if (drawcol_r == 1){
				drawcol_r = 0;
			} else {
				drawcol_r = 1;
			}
		}
		if (mx > 682 && mx < 682+52 && my > 440 && my < 440+18) {
			if (drawcol_g == 1){
				drawcol_g = 0;
			} else {
				drawcol_g = 1;
			}
		}
		if (mx > 739 && mx < 739+52 && my > 440 && my < 440+18) {
			if (drawcol_b == 1){
				drawcol_b = 0;
			} else {
				drawcol_b = 1;
			}
		}
		if (mx > 796 && mx < 796+52 && my > 440 && my < 440+18) {
			if (drawcol_a == 1){
				drawcol_a = 0;
			} else {
				drawcol_a = 1;
			}
		}
		/* ink subject */
		if (mx > 625 && mx < 625+52 && my > 414 && my < 414+17) {
			noise_inkmode = 0;
		}
		if (mx > 682 && mx < 682+52 && my > 414 && my < 414+17) {
			noise_inkmode = 1;
		}
		/* reset particles */
		if (mx > 625 && mx < 625+52 && my > 170 && my < 170+17) {
			// reset particles
			noisedraw_reset_particles();
		}
		/* from here only BETA tools */
		if (noise_plife_onoff) {
			// particle spawner type
			if (mx > 625 && mx < 625+52 && my > 149 && my < 149+17) {
				noise_particlespawn = 0;
				showdrawn = false;
			}
			if (mx > 682 && mx < 682+52 && my > 149 && my < 149+17) {
				// Switching to drawn spawning also shows the drawing layer, so the user sees the
				// spawn shape.
				noise_particlespawn = 1;
				showdrawn = true;
			}
			if (mx > 739 && mx < 739+52 && my > 149 && my < 149+17) {
				if (showdrawn) {
					showdrawn = false;
				} else {
					showdrawn = true;
				}
			}
			// Clearing the layer also empties the spawn-point list.
			if (mx > 797 && mx < 797+52 && my > 149 && my < 149+17) {
				// clear and reset draw texture
				texture_draw512.loadPixels();
				codebase_drawingfunctions_clearimage(texture_draw512.pixels,texdraw_w,texdraw_h,0,0,0,0);
				noise_drawbuffer_pos = 0;
				noise_drawbuffer_size = 0;
				texture_draw512.updatePixels();
			}
			if (noise_particlespawn == 1) {
				// A click only sets the stroke start; tool_noise_mousedrawing then sees no
				// movement and draws nothing, so the next drag draws from this point.
				if (mx > 10 && mx < 10+513 && my > 9 && my < 9+513) {
					last_mx = mx-10;
					last_my = my-9;
					tool_noise_mousedrawing();
					noise_justdrawn = true;
				}
				if (mx > 740 && mx < 740+17 && my > 127 && my < 127+17) {
					noise_drawscaling = 1;
				}
				if (mx > 760 && mx < 760+17 && my > 127 && my < 127+17) {
					noise_drawscaling = 2;
				}
				if (mx > 780 && mx < 780+17 && my > 127 && my < 127+17) {
					noise_drawscaling = 4;
				}
				if (mx > 800 && mx < 800+17 && my > 127 && my < 127+17) {
					noise_drawscaling = 8;
				}
				if (mx > 820 && mx < 820+17 && my > 127 && my < 127+17) {
					noise_drawscaling = 16;
				}
			}
		}
		/* particle direction */
		// #0
		if (mx > 625 && mx < 625+17 && my > 349 && my < 349+17) {
			if (noise_particledirection[0])
				noise_particledirection[0] = false;
			else
				noise_particledirection[0] = true;
		}
		// #1
		if (mx > 645 && mx < 645+17 && my > 349 && my < 349+17) {
			if (noise_particledirection[1])
				noise_particledirection[1] = false;
			else
				noise_particledirection[1] = true;
		}
		// #2
		if (mx > 665 && mx < 665+17 && my > 349 && my < 349+17) {
			if (noise_particledirection[2])
				noise_particledirection[2] = false;
			else
				noise_particledirection[2] = true;

		}
		// #3
		if (mx > 625 && mx < 625+17 && my > 369 && my < 369+17) {
			if (noise_particledirection[3])
				noise_particledirection[3] = false;
			else
				noise_particledirection[3] = true;
		}
		// #4
		if (mx > 665 && mx < 665+17 && my > 369 && my < 369+17) {
			if (noise_particledirection[4])
				noise_particledirection[4] = false;
			else
				noise_particledirection[4] = true;
		}
		// #5
		if (mx > 625 && mx < 625+17 && my > 389 && my < 389+17) {
			if (noise_particledirection[5])
				noise_particledirection[5] = false;
			else
				noise_particledirection[5] = true;
		}
		// #6
		if (mx > 645 && mx < 645+17 && my > 389 && my < 389+17) {
			if (noise_particledirection[6])
				noise_particledirection[6] = false;
			else
				noise_particledirection[6] = true;
		}
		// #7
		if (mx > 665 && mx < 665+17 && my > 389 && my < 389+17) {
			if (noise_particledirection[7])
				noise_particledirection[7] = false;
			else
				noise_particledirection[7] = true;
		}

		// show help page
		if (mx > 562 && mx < 562+32 && my > 579 && my < 579+17) {
			if (helppager == 0) {
				helppager = 1;
			} else {
				helppager = 0;
			}
		}
	}

	// ## RENDER STUFF ## //

	public void render_screen_changebackground(int mybgtype) {

		if (mybgtype == 0) texture_background = loadImage("data/grid512.png");

		if (mybgtype == 1) {
			texture_background.loadPixels();
			for (int p=0;p<texdraw_w*texdraw_h;p++) texture_background.pixels[p] = 0xff000000;
			texture_background.updatePixels();
		}
		if (mybgtype == 2) {
			texture_background.loadPixels();
			for (int p=0;p<texdraw_w*texdraw_h;p++) texture_background.pixels[p] = 0xff7F7F7F;
			texture_background.updatePixels();
		}
		if (mybgtype == 3) {
			texture_background.loadPixels();
			for (int p=0;p<texdraw_w*texdraw_h;p++) texture_background.pixels[p] = 0xffFFFFFF;
			texture_background.updatePixels();
		}
		if (mybgtype == 5) texture_background = loadImage("data/jus.jpg");
	}


	// ## THE DRAWING STUFF ## /

	public void tool_noise_mousedrawing() {
		if (noise_drawmode == 1) {
			if (last_mx != mx-10 || last_my != my-9) {

				// constraint for our 512x512 buffer image size
				int constraint_drawx = mx-10;
				int constraint_drawy = my-9;
				// Any coordinate outside 0..511 is pushed to 513 so that the check below returns;
				// an off-canvas point draws nothing and leaves last_mx/last_my unchanged.
				if (constraint_drawx < 0 || constraint_drawx >= texdraw_w) constraint_drawx = texdraw_w+1;
				if (constraint_drawy < 0 || constraint_drawy >= texdraw_h) constraint_drawy = texdraw_h+1;

				// cancel if out of constraint
				if (constraint_drawx < 0 || constraint_drawx >= texdraw_w) return;
				if (constraint_drawy < 0 || constraint_drawy >= texdraw_h) return;

				// ready
				texture_draw512.loadPixels();

				codebase_drawingfunctions_gline1(texture_draw512.pixels, last_mx, last_my, constraint_drawx, constraint_drawy, texdraw_w,255,255,255);

				// Stored after drawing, so consecutive drag events chain into one connected
				// stroke.
				last_mx = mx-10;
				last_my = my-9;

				texture_draw512.updatePixels();
			}

		}
	}

	/**
	 * Rebuilds the spawn-point list from the drawing layer in row-major order; a 3-pixel white
	 * stroke yields noise_drawbuffer_size 3.
	 */
	public void tool_noise_updatemousedrawing() {
		// get white points
		noise_drawbuffer_size = 0;
		for (int y=0;y<texdraw_h;y++) {
			for (int x=0;x<texdraw_w;x++) {
				int loc = y*texdraw_w+x;
				int a = (texture_draw512.pixels[loc] >> 24) & 0xFF;
				int r = (texture_draw512.pixels[loc] >> 16) & 0xFF;
				// White Point
				if (r == 255 && a == 255) {
					noise_drawbuf_x[noise_drawbuffer_size] = x;
					noise_drawbuf_y[noise_drawbuffer_size] = y;
					noise_drawbuffer_size++;
				}
			}
		}
	}

	/**
	 * Runs the same white-point scan, used in setup on the drawing image as loaded.
	 */
	public void tool_noise_checkloadedimage() {
		// get white points
		noise_drawbuffer_size = 0;
		for (int y=0;y<texdraw_h;y++) {
			for (int x=0;x<texdraw_w;x++) {
				int loc = y*texdraw_w+x;
				int a = (texture_draw512.pixels[loc] >> 24) & 0xFF;
				int r = (texture_draw512.pixels[loc] >> 16) & 0xFF;
				// White Point
				if (r == 255 && a == 255) {
					noise_drawbuf_x[noise_drawbuffer_size] = x;
					noise_drawbuf_y[noise_drawbuffer_size] = y;
					noise_drawbuffer_size++;
				}
			}
		}
	}


	public void noisedraw_reset_particles() {
		// update every particle, also those past particlemax, so a later higher count finds them on
		// the current texture
		for (int p=0;p<bob.length;p++) bob[p] = new particlez();
	}

	//

	class particlez {
		float x,y,xspeed,yspeed;
		/**
		 * oldx/oldy record the last painted pixel, so a particle that stays within one pixel does
		 * not pile ink onto it.
		 */
		int intx,inty,oldx,oldy;
		/**
		 * For axial walkers, true moves along x and false along y; diagonal walkers move on both
		 * axes every frame.
		 */
		boolean mover = false;
		int life = 0;
		boolean diagonal = false;
		particlez() {
			init_particlez();
		}
		public void init_particlez() {
			// position
			if (noise_particlespawn == 1) {
				// random(size) is below size, so the index stays within the collected points when
				// any exist.
				int mrand = (int)random(noise_drawbuffer_size);
				if (texturesize == 0) {
					// Drawn coordinates are halved for 256, kept for 512 and doubled for 1024,
					// then scaled and wrapped. E.g. x 300 at size 2 with scaling 2: 300*2*2 =
					// 1200, 1200 % 1024 = 176, plus jitter in [-1,2); calcz wraps a negative
					// result.
					x = (noise_drawbuf_x[mrand]/2)*noise_drawscaling  % tex_w + (random(3)-1);
					y = (noise_drawbuf_y[mrand]/2)*noise_drawscaling  % tex_h + (random(3)-1);
				}

				if (texturesize == 1) {
					x = (noise_drawbuf_x[mrand])*noise_drawscaling  % tex_w;
					y = (noise_drawbuf_y[mrand])*noise_drawscaling  % tex_h;
				}

				if (texturesize == 2) {
					x = (noise_drawbuf_x[mrand]*2)*noise_drawscaling  % tex_w + (random(3)-1);
					y = (noise_drawbuf_y[mrand]*2)*noise_drawscaling  % tex_h + (random(3)-1);
				}
			} else {
				x = random(tex_w);
				y = random(tex_h);
			}
			// direction
			int dir = (int)random(2);
			if (dir == 0) mover = false; else mover = true;
			// speed
			xspeed = 0;
			yspeed = 0;
			diagonal = false;
			float rx = (random(noise_xstep)/32)+0.01f;
			float ry = (random(noise_ystep)/32)+0.01f;
			// horizontal / vertical direction
			if (noise_particledirection[3] == true) xspeed = -rx;
			if (noise_particledirection[4] == true) xspeed = rx;
			// With both opposite flags set, the sign is flipped half the time, so particles go
			// both ways; the setup defaults 1, 3, 4 and 6 give all four axial directions.
			if (noise_particledirection[3] == true && noise_particledirection[4] == true) {
				dir = (int)random(2);
				if (dir == 0) xspeed = -xspeed;
			}
			if (noise_particledirection[1] == true) yspeed = -ry;
			if (noise_particledirection[6] == true) yspeed = ry;
			if (noise_particledirection[1] == true && noise_particledirection[6] == true) {
				dir = (int)random(2);
				if (dir == 0) yspeed = -yspeed;
			}
			// diagonal direction
			// left upper
			if (noise_particledirection[0] == true) {
				xspeed = -rx;
				yspeed = -ry;
				diagonal = true;
			}
			// right upper
			if (noise_particledirection[2] == true) {
				xspeed = rx;
				yspeed = -ry;
				diagonal = true;
			}
			// lower left
			if (noise_particledirection[5] == true) {
				xspeed = -rx;
				yspeed = ry;
				diagonal = true;
			}
			if (noise_particledirection[7] == true) {
				xspeed = rx;
				yspeed = ry;
				diagonal = true;
			}

			// both diagonals
			if (noise_particledirection[0] == true && noise_particledirection[7] == true) {
				dir = (int)random(2);
				if (dir == 0) xspeed = -xspeed;
				dir = (int)random(2);
				if (dir == 0) yspeed = -yspeed;
			}
			// both diagonals
			if (noise_particledirection[2] == true && noise_particledirection[5] == true) {
				dir = (int)random(2);
				if (dir == 0) xspeed = -xspeed;
				dir = (int)random(2);
				if (dir == 0) yspeed = -yspeed;
			}
			// both diagonals
			if (noise_particledirection[0] == true && noise_particledirection[2] == true) {
				dir = (int)random(2);
				if (dir == 0) xspeed = -xspeed;
			}
			// both diagonals
			if (noise_particledirection[5] == true && noise_particledirection[7] == true) {
				dir = (int)random(2);
				if (dir == 0) xspeed = -xspeed;
			}

			// life
			if (noise_plife_onoff)
				life = noise_particle_life+(int)random(noise_particle_lifedifference);
		}

		/**
		 * Advances one particle one step and paints its pixel in the active buffer if the rounded
		 * position changed.
		 */
		public void calcz() {
			// life
			if (noise_plife_onoff) {
				life--;
				// A respawned particle moves on from its new position within this same call.
				if (life < 0) init_particlez();
				// do not reset old values
			}

			// for non diagonal direction
			if (diagonal == false) {
				if (mover == true) {
					x+=xspeed;
					// stop / change direction
					if((int)random(noise_xstep) == 0) {
						mover = false;
					}
				} else {
					y+=yspeed;
					// stop / change direction
					if((int)random(noise_ystep) == 0) {
						mover = true;
					}
				}
			}

			// for diagonal direction
			if (diagonal == true) {
				x+=xspeed;
				y+=yspeed;
			}

			// update position
			if (x >= tex_w) x -= tex_w;
			if (x < 0) x = tex_w + x;
			if (y >= tex_h) y -= tex_h;
			if (y < 0) y = tex_h + y;
			intx = (int)x;
			inty = (int)y;

			// Rounds to the nearest pixel, which can reach tex_w; e.g. x 1023.7 gives 1024,
			// wrapped to 0 below.
			if (x-intx > 0.5f) intx++;
			if (y-inty > 0.5f) inty++;

			if (intx < 0) intx = tex_w + intx;
			if (inty < 0) inty = tex_h + inty;
			if (intx >= tex_w) intx -= tex_w;
			if (inty >= tex_h) inty -= tex_h;

			// draw only if position has changed
			if (oldx	!= intx || oldy != inty) {
				if (texturesize == 0) {
					if (noise_inkmode == 0) codebase_drawingfunctions_addpoint1(texture_image256.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
					if (noise_inkmode == 1) codebase_drawingfunctions_minpoint1(texture_image256.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
				}
				if (texturesize == 1) {
					if (noise_inkmode == 0) codebase_drawingfunctions_addpoint1(texture_image512.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
					if (noise_inkmode == 1) codebase_drawingfunctions_minpoint1(texture_image512.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
				}
				if (texturesize == 2) {
					if (noise_inkmode == 0) codebase_drawingfunctions_addpoint1(texture_image1024.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
					if (noise_inkmode == 1) codebase_drawingfunctions_minpoint1(texture_image1024.pixels, intx, inty,noise_colorink,noise_colorink,noise_colorink,noise_colorink);
				}
				oldx = intx;
				oldy = inty;
			}
		}
	}

	/**
	 * Starts the sketch by class name through PApplet.main, which calls setup once and then draw
	 * repeatedly.
	 */
	public static void main(String[] args) {
		PApplet.main(new String[] { "bladgen015" });
	}
}
