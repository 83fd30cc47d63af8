/*
 * Runs GameEngine's render loop on the singleton, ignoring the constructor argument.
 */
package com.bf.engine;

final class RenderThread extends Thread {
    RenderThread(GameEngine engine) {
    }

    public final void run() {
        GameEngine.runRenderLoop(GameEngine.instance);
    }
}
