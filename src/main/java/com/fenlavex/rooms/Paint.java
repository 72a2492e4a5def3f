package com.fenlavex.rooms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;
import com.fenlavex.cat.Game;
import com.fenlavex.handlers.AppHandler;
import com.fenlavex.utils.Tools;

/**
 * Drawing room. The picture lives in a Pixmap that is saved to local storage as a PNG and read back
 * when the room opens. Its texture is unmanaged, so it is dropped on pause and rebuilt on resume.
 */
public class Paint extends AppHandler {

	static final String folder = "paint", FILE = "drawing.png";
	// The canvas covers the screen between the palette and the button bar, one pixel per unit.
	static final int CANVAS_Y = 160, CANVAS_W = 480, CANVAS_H = 560, BRUSH = 8;
	static final int[] COLORS = {0x000000ff, 0xffffffff, 0xe53935ff, 0xfb8c00ff, 0xfdd835ff,
			0x43a047ff, 0x29b6f6ff, 0x1e54d6ff, 0x8e24aaff, 0x795548ff};

	AssetManager manager = new AssetManager();
	TextureRegion backgroundR, colorR, bucketR, binR;
	Pixmap canvas;
	Texture canvasT;
	Color tint = new Color();

	int color = 0;
	boolean bucket, drawing, redraw, changed;
	float lastX, lastY;

	Circle exitCirc = new Circle(432, 760, 35), binCirc = new Circle(344, 760, 35), bucketCirc = new Circle(256, 760, 35);
	Circle[] colorCirc = new Circle[COLORS.length];

	public Paint(Game game) {
		super(game);
		// Two rows of five swatches under the canvas
		for (int i = 0; i < COLORS.length; i++)
			colorCirc[i] = new Circle(48 + i % 5 * 96, 118 - i / 5 * 76, 32);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		isTouched = m.isTouched;
		justTouched = m.justTouched;
		x = m.x;
		y = m.y;

		if (loadingAssets) {
			updateAssets();
			return;
		}

		// The 0.5 s timer stops a held BACK key from leaving again.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.backInputT < 0) {
			g.backInputT = .5f;
			leave();
		}

		if (!isTouched) drawing = false;
		if (justTouched) {
			if (exitCirc.contains(x, y)) {
				leave();
				return;
			} else if (bucketCirc.contains(x, y)) {
				bucket = !bucket;
				g.playSound(a.menuButton1S);
			} else if (binCirc.contains(x, y)) {
				clear();
				g.playSound(a.paint_trashS);
			}
			for (int i = 0; i < colorCirc.length; i++)
				if (colorCirc[i].contains(x, y)) color = i;
		}

		// Canvas pixel coordinates: the pixmap's y runs downward.
		float px = x, py = CANVAS_Y + CANVAS_H - y;
		boolean onCanvas = py >= 0 && py < CANVAS_H;
		if (justTouched && onCanvas) {
			if (bucket) {
				fill(MathUtils.clamp((int) px, 0, CANVAS_W - 1), (int) py);
			} else {
				drawing = true;
				lastX = px;
				lastY = py;
			}
		}
		if (drawing && isTouched) {
			stroke(lastX, lastY, px, py);
			lastX = px;
			lastY = py;
		}

		if (redraw) {
			canvasT.draw(canvas, 0, 0);
			redraw = false;
		}
	}

	// Circles are stamped every 2 px along the finger's path, so a fast stroke leaves no gaps.
	void stroke(float x0, float y0, float x1, float y1) {
		canvas.setColor(COLORS[color]);
		int steps = (int) (Tools.dst(x0, y0, x1, y1) / 2) + 1;
		for (int i = 0; i <= steps; i++)
			canvas.fillCircle(Math.round(MathUtils.lerp(x0, x1, i / (float) steps)),
					Math.round(MathUtils.lerp(y0, y1, i / (float) steps)), BRUSH);
		redraw = changed = true;
	}

	// Scanline flood fill of the area that has the touched pixel's colour
	void fill(int px, int py) {
		int target = canvas.getPixel(px, py);
		if (target == COLORS[color]) return;
		canvas.setColor(COLORS[color]);
		IntArray stack = new IntArray();
		stack.add(px);
		stack.add(py);
		while (stack.size > 0) {
			int sy = stack.pop(), sx = stack.pop();
			if (canvas.getPixel(sx, sy) != target) continue;
			int l = sx, r = sx;
			while (l > 0 && canvas.getPixel(l - 1, sy) == target) l--;
			while (r < CANVAS_W - 1 && canvas.getPixel(r + 1, sy) == target) r++;
			canvas.drawLine(l, sy, r, sy);
			// One seed per run of target pixels in the rows above and below
			for (int ny = sy - 1; ny <= sy + 1; ny += 2) {
				if (ny < 0 || ny >= CANVAS_H) continue;
				boolean inRun = false;
				for (int i = l; i <= r; i++) {
					boolean t = canvas.getPixel(i, ny) == target;
					if (t && !inRun) {
						stack.add(i);
						stack.add(ny);
					}
					inRun = t;
				}
			}
		}
		g.playSound(a.paint_bucketS);
		redraw = changed = true;
	}

	void clear() {
		canvas.setColor(Color.WHITE);
		canvas.fill();
		redraw = changed = true;
	}

	/**
	 * Writes the picture only while the room holds it and it changed since the last write.
	 */
	public void saveData() {
		if (canvas == null || !changed) return;
		PixmapIO.writePNG(Gdx.files.local(FILE), canvas);
		changed = false;
	}

	// The texture is not managed, so it does not survive the loss of the GL context.
	public void onPause() {
		if (canvasT == null) return;
		canvasT.dispose();
		canvasT = null;
	}

	public void onResume() {
		if (g.app != this) return;
		canvasT = new Texture(canvas);
	}

	@Override
	public void load() {
		g.m.setOrientation(true);
		g.app = this;
		loadingAssets = true;
		Tools.setupLoadingScreen(g.pet);
		manager.load(folder + "/items.atlas", TextureAtlas.class);

		FileHandle file = Gdx.files.local(FILE);
		if (file.exists()) {
			canvas = new Pixmap(file);
		} else {
			canvas = new Pixmap(CANVAS_W, CANVAS_H, Pixmap.Format.RGBA8888);
			clear();
		}
		// Exact colours, so the fill finds the area it should replace.
		canvas.setBlending(Pixmap.Blending.None);
		canvasT = new Texture(canvas);
		bucket = drawing = redraw = false;
	}

	private void updateAssets() {
		loadingProgress = manager.getProgress();
		if (manager.update()) {
			TextureAtlas atlas = manager.get(folder + "/items.atlas", TextureAtlas.class);
			backgroundR = atlas.findRegion("background");
			colorR = atlas.findRegion("color");
			bucketR = atlas.findRegion("bucket");
			binR = atlas.findRegion("bin");
			loadingAssets = false;
		}
	}

	@Override
	public void dispose() {
		// Leaving does not always save the game, so the picture is written here.
		saveData();
		manager.clear();
		onPause();
		canvas.dispose();
		canvas = null;
	}

	@Override
	public void leave() {
		g.appTransition.start(Game.APP_TO_MAIN);
	}

	@Override
	public void draw() {
		b.begin();
		b.disableBlending();
		b.draw(backgroundR, 0, 0, 480, 800);
		b.draw(canvasT, 0, CANVAS_Y, CANVAS_W, CANVAS_H);
		b.enableBlending();

		for (int i = 0; i < colorCirc.length; i++) {
			Color.rgba8888ToColor(tint, COLORS[i]);
			b.setColor(tint);
			// The chosen colour is drawn larger.
			m.drawTexture(colorR, colorCirc[i].x, colorCirc[i].y, i == color ? 1.25f : 1, 0);
		}
		b.setColor(Color.WHITE);
		m.drawTexture(bucketR, bucketCirc.x, bucketCirc.y, bucket ? 1.2f : 1, 0);
		m.drawTexture(binR, binCirc.x, binCirc.y);
		b.draw(a.button_exitR, exitCirc.x - a.w(a.button_exitR) / 2, exitCirc.y - a.h(a.button_exitR) / 2);
		b.end();
	}
}
