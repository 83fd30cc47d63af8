/*
 * Runs the splash timeline on a background thread: it waits two seconds, shows the sound prompt on
 * first launch, and polls until the prompt is answered. It then advances SplashScreen.stage
 * through the script until running turns false, and finally calls release, which starts the game.
 */
package com.bf.splash;

final class SplashRunner implements Runnable {
	private final SplashScreen owner;
	
	SplashRunner(SplashScreen splash) {
		this.owner = splash;
	}
	
	public final void run() {
		try {
			if (owner.firstLaunch) {
				Thread.sleep(2000L);
				SplashScreen.setState(1);
				owner.firstLaunch = false;
				owner.awaitingSoundChoice = true;
			} else {
				Thread.sleep(2000L);
				SplashScreen.setState(2);
			}
			
			while (owner.awaitingSoundChoice) {
				Thread.sleep(200L);
			}
			
			while (owner.running) {
				if (SplashScreen.isSoundEnabled() && SplashScreen.stage == 0) {
					owner.playMusic();
				}
				
				if (SplashScreen.getDeviceWidth(owner) == 128) {
					if (owner.lastTickTime == 0L) {
						owner.lastTickTime = System.currentTimeMillis();
					} else {
						Thread.sleep(1000L);
					}
					
					SplashScreen.stage++;
				} else {
					// The seventh entry of each script row is its hold time, so row 0 waits 1000
					// ms and most rows wait frameInterval (50 ms).
					Thread.sleep(owner.script[SplashScreen.stage][6]);
					SplashScreen.stage++;
					
					long frameDelta;
					if (owner.lastTickTime != 0L && (frameDelta = System.currentTimeMillis() - owner.lastTickTime) < SplashScreen.frameInterval) {
						Thread.sleep(SplashScreen.frameInterval - frameDelta);
					}
					
					owner.lastTickTime = System.currentTimeMillis();
					
					if (SplashScreen.stage >= owner.script.length) {
						owner.running = false;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			owner.stopThread();
			owner.release();
		}
	}
}
