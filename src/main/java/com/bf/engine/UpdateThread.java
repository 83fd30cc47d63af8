/*
 * Runs GameEngine's update loop on the singleton, ignoring the constructor argument.
 */
package com.bf.engine;

final class UpdateThread extends Thread {
    UpdateThread(GameEngine engine) {
    }

    public final void run() {
        GameEngine.runUpdateLoop(GameEngine.instance);
    }
}
