/*
 * Shows a startup logo and an optional sound-on prompt, then plays a short scripted logo animation
 * before the game starts. The constructor prepares the MIDI player and starts a SplashRunner
 * thread. That thread moves the static state (0 logo, 1 logo plus prompt, 2 animation) and the
 * static stage counter, while draw renders whatever state and stage hold at that moment. A key
 * press (tick) or a tap (onPointerPressed) answers the prompt: it records soundOn, clears
 * awaitingSoundChoice so the runner continues, and switches to state 2. When the runner ends it
 * calls release, which frees the images, closes the player, starts the game and publishes the
 * sound choice.
 */
package com.bf.splash;

import com.lib.core.game.GameCore;
import com.bf.engine.Scene;
import com.bf.midlet.BF_MIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SplashScreen extends Scene {
	/**
	 * When false, the constructor skips the player and clears firstLaunch, so no prompt is ever
	 * shown.
	 */
	private static boolean soundEnabled = true;
	/**
	 * Selects the hit boxes in onPointerPressed and the layout in draw; width 128 takes a separate
	 * still-image path instead of the script.
	 */
	private int deviceWidth = 240;  
	private int canvasWidth;  
	private int canvasHeight;  

	private boolean soundOn = false;
	/**
	 * Read by the runner's loop; it is cleared when the script runs out, when game images fail to
	 * load, or at stage 3 on width 128.
	 */
	public boolean running = true;
	public boolean firstLaunch = true;
	/**
	 * Set by the runner once the prompt is on screen; the runner polls it every 200 ms, and either
	 * input handler clears it.
	 */
	public boolean awaitingSoundChoice = false;
	
	private Image soundAskImage;
	private Image logoImage = null;
	private Image buttonImage = null;
	/**
	 * Holds -1 only until the constructor sets 0.
	 */
	private static int state = -1;	
	
	private Image phoneImage;
	private Image logoPartA;
	private Image logoPartB;
	
	private volatile Thread thread;
	private Runnable worker = new SplashRunner(this);
	/**
	 * Owned by the runner for pacing; zero means no frame has been timed yet.
	 */
	long lastTickTime = 0;
	public static int frameInterval = 50; 
	
	private Image sprite51Image = null;
	private Image sprite52Image = null;
	private Player midiPlayer;
	private Image backgroundImage = null;
	private Image[] logoFrames; 
	/**
	 * Index into script, advanced only by the runner; being static, it is shared by every
	 * instance.
	 */
	public static int stage = 0; 
	/**
	 * Y offsets applied to logoFrames images for script kinds 0 to 4.
	 */
	private int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 0}; 
	/**
	 * Markers in the second slot of a kind-5 column: 18 draws sprite51Image, 15 draws
	 * logoFrames[5], -2 draws sprite52Image, and 0 matches no branch in draw, so that column stays
	 * blank.
	 */
	private int[] spriteKinds = new int[]{18, 15, -2, 0};
	// Per frame: image kind and y-offset for each of the three columns, then the frame delay in milliseconds
	int[][] script = new int[][]{
		{2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 1000},
		{2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameInterval},
		{2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameInterval},
		{2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameInterval, 2},
		{-1, this.spriteKinds[0], -1, this.spriteKinds[0], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[0], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[1], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[2], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[3], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[0], -1, this.spriteKinds[0], frameInterval},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[1], 5, this.spriteKinds[0], frameInterval, 1},
		{-1, this.spriteKinds[0], 5, this.spriteKinds[2], 5, this.spriteKinds[1], frameInterval},
		{5, this.spriteKinds[0], 5, this.spriteKinds[3], 5, this.spriteKinds[2], frameInterval},
		{5, this.spriteKinds[1], 5, this.spriteKinds[0], 5, this.spriteKinds[3], frameInterval},
		{5, this.spriteKinds[2], 5, this.spriteKinds[1], 5, this.spriteKinds[0], frameInterval},
		{5, this.spriteKinds[3], 5, this.spriteKinds[2], 5, this.spriteKinds[1], frameInterval},
		{5, this.spriteKinds[0], 5, this.spriteKinds[3], 5, this.spriteKinds[2], frameInterval},
		{5, this.spriteKinds[1], 5, this.spriteKinds[0], 5, this.spriteKinds[3], frameInterval},
		{5, this.spriteKinds[2], 2, this.offsets[0], 5, this.spriteKinds[0], frameInterval},
		{5, this.spriteKinds[3], 2, this.offsets[1], 5, this.spriteKinds[1], frameInterval},
		{5, this.spriteKinds[0], 2, this.offsets[2], 5, this.spriteKinds[2], frameInterval},
		{5, this.spriteKinds[1], 2, this.offsets[3], 5, this.spriteKinds[3], frameInterval},
		{5, this.spriteKinds[2], 2, this.offsets[4], 5, this.spriteKinds[0], frameInterval},
		{5, this.spriteKinds[3], 2, this.offsets[5], 5, this.spriteKinds[1], frameInterval},
		{2, this.offsets[0], 2, this.offsets[6], 5, this.spriteKinds[2], frameInterval},
		{2, this.offsets[1], 2, this.offsets[6], 5, this.spriteKinds[3], frameInterval},
		{2, this.offsets[2], 2, this.offsets[6], 5, this.spriteKinds[0], frameInterval},
		{2, this.offsets[3], 2, this.offsets[6], 5, this.spriteKinds[1], frameInterval},
		{2, this.offsets[4], 2, this.offsets[6], 5, this.spriteKinds[2], frameInterval},
		{2, this.offsets[5], 2, this.offsets[6], 5, this.spriteKinds[3], frameInterval},
		{3, this.offsets[3], 2, this.offsets[6], 4, this.offsets[6], frameInterval},
		{3, this.offsets[4], 2, this.offsets[6], 4, this.offsets[6], frameInterval},
		{3, this.offsets[5], 2, this.offsets[6], 4, this.offsets[6], frameInterval},
		{3, this.offsets[6], 2, this.offsets[6], 4, this.offsets[6], 1000}
	}; 
	
	public SplashScreen() {
		// Copies the Scene's screen size once, for centring in draw.
		canvasWidth = screenWidth;
		canvasHeight = screenHeight;
		
		if (soundEnabled) {
			try {
				// If creating the player fails, midiPlayer stays null, and playMusic and release
				// both check for that.
				this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/cm/sound1.mid"), "audio/midi");
				this.midiPlayer.realize();
				this.midiPlayer.setLoopCount(1);
			} catch (Exception e) {
			}
		} else {
			this.firstLaunch = false;
		}
		
		// The state is set before the thread starts, so the runner's later setState calls are
		// never overwritten by this one.
		setState(0);
		thread = new Thread(worker);
		thread.start();
	}
	
	/**
	 * Loads each image only while it is still null; on any failure both are cleared, and draw then
	 * moves to state 1 without a logo.
	 */
	private boolean loadLogoImages() {
		try {
			if (logoImage == null) {
				logoImage = Image.createImage("/cm/logo.png");
			}
			if (buttonImage == null) {
				buttonImage = Image.createImage("/cm/b.png");
			}
			return true;
		} catch (Exception e) {
			logoImage = null;
			buttonImage = null;
			return false;
		}
	}
	
	/**
	 * Loads lazily; a failure leaves soundAskImage null, so draw falls back to text and
	 * onPointerPressed ignores taps.
	 */
	private boolean loadSoundAskImage() {
		try {
			if (soundAskImage == null) {
				soundAskImage = Image.createImage("/cm/soundAsk.png");
			}
			return true;
		} catch (Exception e) {
			soundAskImage = null;
			return false;
		}
	}
	
	public final void updateAsync() {}
	public final void postTick() {}
	
	/**
	 * Each width has a "yes" box at the bottom-left and a "no" box at the bottom-right edge. At
	 * width 240 with screenWidth 240, yes covers x 1..21 and no covers x 219..239, both for y
	 * strictly between screenHeight-24 and screenHeight.
	 */
	protected final void onPointerPressed(int x, int y) {
		if (soundAskImage != null) {
			boolean hit = false;
			switch(deviceWidth) {
				case 128:
					if (x > screenWidth / 2 - 61 && x < screenWidth / 2 - 28 && y > screenHeight - 13 && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 61 && x > screenWidth / 2 + 28 && y > screenHeight - 13 && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
				case 176:
					if (x > screenWidth / 2 - 88 && x < screenWidth / 2 - 66 && y > screenHeight - 26 && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 88 && x > screenWidth / 2 + 66 && y > screenHeight - 26 && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
				case 208:
					if (x > screenWidth / 2 - 104 && x < screenWidth / 2 - 82 && y > screenHeight - 26 && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 104 && x > screenWidth / 2 + 82 && y > screenHeight - 26 && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
				case 240:
					int btnHeight = 24;
					if (x > screenWidth / 2 - 120 && x < screenWidth / 2 - 98 && y > screenHeight - btnHeight && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 120 && x > screenWidth / 2 + 98 && y > screenHeight - btnHeight && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
				case 320:
					if (x > screenWidth / 2 - 160 && x < screenWidth / 2 - 136 && y > screenHeight - 23 && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 160 && x > screenWidth / 2 + 136 && y > screenHeight - 23 && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
				case 360:
					int btnHeight360 = 36;
					if (x > screenWidth / 2 - 180 && x < screenWidth / 2 - 157 && y > screenHeight - btnHeight360 && y < screenHeight) {
						soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
					}
					if (x < screenWidth / 2 + 180 && x > screenWidth / 2 + 157 && y > screenHeight - btnHeight360 && y < screenHeight) {
						soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
					}
					break;
			}
			// Dropping soundAskImage also disables this handler, so later taps cannot change the
			// choice.
			if (hit) {
				setState(2);
				logoImage = null;
				buttonImage = null;
				soundAskImage = null;
			}
		}
	}
	
	/**
	 * Keys count only while the prompt is pending. The first code checked turns sound on, and the
	 * second turns it off.
	 */
	public final void tick() {
		if (awaitingSoundChoice) {
			boolean hit = false;
			if (consumePressed(32768)) {
				soundOn = true; running = true; awaitingSoundChoice = false; hit = true;
			} else if (consumePressed(65536)) {
				soundOn = false; running = true; awaitingSoundChoice = false; hit = true;
			}
			if (hit) {
				setState(2);
				logoImage = null;
				buttonImage = null;
				soundAskImage = null;
			}
		}
	}
	
	public final void draw(Graphics g) {
		GameCore.beginFrame(g);
		
		switch(state) {
			case 0:
			case 1:
				// In this example screen size and image heights are chosen for illustration. With
				// canvasHeight 320, buttonY is 261; with a 150-pixel logo and a 30-pixel button,
				// the space left is 81, so yPos is 27 and the button sits at 182, since 212 does
				// not pass 261.
				if (loadLogoImages()) {
					int buttonY = this.canvasHeight - 59;
					if (deviceWidth == 128) buttonY = this.canvasHeight - 32;
					else if (deviceWidth == 360) buttonY = this.canvasHeight - 66;
					
					int usedHeight = logoImage.getHeight() + buttonImage.getHeight();
					int remainingSpace = buttonY - usedHeight;
					int yPos = 0;
					
					if (remainingSpace > 0) {
						yPos = remainingSpace / 3;
					}
					
					g.drawImage(logoImage, canvasWidth / 2, yPos, Graphics.TOP | Graphics.HCENTER);
					
					// If stacking the button 5 pixels under the logo would pass buttonY, the
					// button is instead bottom-anchored at buttonY.
					if (yPos + logoImage.getHeight() + 5 + buttonImage.getHeight() > buttonY) {
						g.drawImage(buttonImage, canvasWidth / 2, buttonY, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.drawImage(buttonImage, canvasWidth / 2, yPos + logoImage.getHeight() + 5, Graphics.TOP | Graphics.HCENTER);
					}
				} else {
					// A missing logo moves straight to the prompt state rather than retrying the
					// logo each frame.
					setState(1);
				}
				
				if (soundEnabled && state == 1) {
					// If the prompt image is missing, draw shows a text question with "yes" at the
					// bottom-left and "no" at the bottom-right, matching the touch boxes.
					if (loadSoundAskImage()) {
						g.drawImage(soundAskImage, canvasWidth / 2, canvasHeight, Graphics.BOTTOM | Graphics.HCENTER);
					} else {
						g.setColor(255, 255, 255);
						String text = "是否开启音乐";
						g.drawString(text, (canvasWidth - g.getFont().stringWidth(text)) / 2, canvasHeight - 25, Graphics.BOTTOM | Graphics.LEFT);
						
						g.drawString("是", 1, canvasHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
						g.drawString("否", canvasWidth - 1, canvasHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
					}
				}
				break;
			case 2:
				if (deviceWidth == 128) {
					// On width 128 each stage shows one centred still image and drops the previous
					// one, so only one is held at a time.
					if (stage == 1) {
						if (phoneImage == null) {
							// A failed load moves to state 3, which the default branch draws as
							// nothing.
							try { this.phoneImage = Image.createImage("/cm/mobile.png"); } catch (Exception e) { setState(3); }
						}
						g.drawImage(phoneImage, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
					} else if (stage == 2) {
						this.phoneImage = null;
						if (logoPartA == null) {
							try { this.logoPartA = Image.createImage("/cm/logoa.png"); } catch (Exception e) { }
						}
						g.drawImage(logoPartA, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
					} else if (stage == 3) {
						this.logoPartA = null;
						if (logoPartB == null) {
							try { this.logoPartB = Image.createImage("/cm/logob.png"); } catch (Exception e) { }
						}
						g.drawImage(logoPartB, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
						// The runner leaves its loop after its next one-second step. By then stage
						// is 4, so the loading text shows while release runs.
						this.running = false;
					} else if (stage == 4) {
						this.logoPartB = null;
						g.setColor(16777215);
						String loadText = "载入游戏...";
						g.drawString(loadText, (g.getClipWidth() - g.getFont().stringWidth(loadText)) / 2, (g.getClipHeight() - g.getFont().getHeight()) / 2, 20);
					}
					return;
				}
				
				if (loadGameImages()) {			
					// Nothing is drawn once running is false, so the last frame stays on screen
					// until release.
					if (running) {
						g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
						g.setColor(0);
						g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
						
						g.drawImage(backgroundImage, g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
						
						int baseY = 0;
						// A vertical centre line per width; 128 and 320 fall to the final +20
						// branch.
						if (deviceWidth == 360) baseY = g.getClipHeight() / 2 + 31;
						else if (deviceWidth == 176) baseY = g.getClipHeight() / 2 + 10;
						else if (deviceWidth == 240) baseY = g.getClipHeight() / 2;
						else if (deviceWidth == 208) baseY = g.getClipHeight() / 2 + 15;
						else baseY = g.getClipHeight() / 2 + 20;
						
						// The stage < script.length check is needed because the runner can push
						// stage past the last row before it clears running.
						for (int col = 0; col < 3 && stage < script.length; col++) {
							// A kind of -1 leaves that column empty for this frame.
							if (script[stage][col * 2] != -1) {
								int drawX = 0;
								switch(col) {
									case 0:
										if (deviceWidth == 176 || deviceWidth == 208) drawX = g.getClipWidth() / 2 - 53;
										else if (deviceWidth == 240 || deviceWidth == 320) drawX = g.getClipWidth() / 2 - 72;
										else if (deviceWidth == 360) drawX = g.getClipWidth() / 2 - 112;
										break;
									case 1:
										if (deviceWidth == 360) drawX = g.getClipWidth() / 2 - 2;
										else drawX = g.getClipWidth() / 2;
										break;
									case 2:
										if (deviceWidth == 176 || deviceWidth == 208) drawX = g.getClipWidth() / 2 + 52;
										else if (deviceWidth == 240 || deviceWidth == 320) drawX = g.getClipWidth() / 2 + 72;
										else if (deviceWidth == 360) drawX = g.getClipWidth() / 2 + 106;
										break;
								}
								
								// Sprite images in columns 1 and 2 are shifted one pixel left.
								int[] spriteXOffset = new int[]{0, -1, -1};
								if (script[stage][col * 2] == 5) {
									if (script[stage][col * 2 + 1] == spriteKinds[0]) {
										g.drawImage(sprite51Image, drawX + spriteXOffset[col], baseY - 20, Graphics.VCENTER | Graphics.HCENTER);
									} else if (script[stage][col * 2 + 1] == spriteKinds[1]) {
										// The kind here is always 5, so this draws logoFrames[5].
										g.drawImage(logoFrames[script[stage][col * 2]], drawX, baseY - 20, Graphics.VCENTER | Graphics.HCENTER);
									} else if (script[stage][col * 2 + 1] == spriteKinds[2]) {
										g.drawImage(sprite52Image, drawX + spriteXOffset[col], baseY - 20, Graphics.VCENTER | Graphics.HCENTER);
									}
								} else {
									// Kinds 0 to 4 index logoFrames, and the second entry adds a y
									// offset. Row 1, column 0 is kind 2 with offset 5, so
									// logoFrames[2] is drawn at baseY-15.
									int idx = script[stage][col * 2];
									g.drawImage(logoFrames[idx], drawX - 2, baseY + script[stage][col * 2 + 1] - 20, Graphics.VCENTER | Graphics.HCENTER);
								}
							}
						}
					}
				} else {
					running = false;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Called from the runner's finally block; it only drops the reference and does not interrupt
	 * anything.
	 */
	public final synchronized void stopThread() {
		if (thread != null) thread = null;
	}
	
	/**
	 * Each image is loaded only while still null, so later frames reuse it; any failure returns
	 * false and draw ends the animation.
	 */
	private boolean loadGameImages() {
		try {
			if (backgroundImage == null) {
				backgroundImage = Image.createImage("/cm/bg.png");
			}
			if (logoFrames == null) {
				// logo0.png to logo5.png fill indices 0 to 5, covering kinds 0 to 5 in script.
				logoFrames = new Image[6];
				for (int i = 0; i < 6; i++) {
					logoFrames[i] = Image.createImage("/cm/logo" + i + ".png");
				}
			}
			if (sprite51Image == null) {
				sprite51Image = Image.createImage("/cm/logo51.png");
			}
			if (sprite52Image == null) {
				sprite52Image = Image.createImage("/cm/logo52.png");
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * The runner calls this on every loop pass while stage is 0; the player plays only if the user
	 * chose sound on.
	 */
	public final void playMusic() {
		try {
			if (soundOn && midiPlayer != null) {
				midiPlayer.start();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Runs once from the runner's finally block, whether the script finished or an exception ended
	 * it.
	 */
	public final void release() {
		soundAskImage = null;
		this.logoImage = null;
		this.buttonImage = null;
		this.backgroundImage = null;
		if (this.logoFrames != null) {
			for (byte i = 0; i < this.logoFrames.length; i++) {
				this.logoFrames[i] = null;
			}
		}
		this.sprite51Image = null;
		this.sprite52Image = null;
		soundAskImage = null;
		backgroundImage = null;
		sprite51Image = null;
		sprite52Image = null;
		
		// stop may throw MediaException, or IllegalStateException once the intro MIDI has ended,
		// but close still runs after either.
		if (midiPlayer != null) {
			try {
				midiPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			midiPlayer.close();
		}
		midiPlayer = null;
		
		BF_MIDlet.instance.startGame();
		// The player's sound choice is passed on to the game through AssetTable.musicEnabled.
		if (soundOn) {
			com.bf.settings.AssetTable.musicEnabled = true;
		} else {
			com.bf.settings.AssetTable.musicEnabled = false;
		}
	}
	
	/**
	 * Static accessor, because the runner cannot read the private width.
	 */
	static int getDeviceWidth(SplashScreen splash) {
		return splash.deviceWidth;
	}
	
	/**
	 * Loads into the shared static field at most once; a load failure prints the trace and leaves
	 * it null.
	 */
	public final void loadLastImage() {
		if (lastImage == null) {
			try {
				lastImage = Image.createImage("/cm/last.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void clearLastImage() {
		lastImage = null;
	}
	
	/**
	 * Static so that the runner and both input handlers share one state.
	 */
	public static void setState(int newState) {
		if (state != newState) state = newState;
	}
	
	static boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	/**
	 * Shared across instances; filled by loadLastImage and emptied by clearLastImage.
	 */
	public static Image lastImage;
}
