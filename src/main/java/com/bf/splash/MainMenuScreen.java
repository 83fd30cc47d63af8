/*
 * Runs the main menu, its settings, help and about pages and three modal overlays, all driven by
 * the static GameState fields state, subState and selected. tick checks subState first, so an open
 * overlay takes every key; only when subState is -1 does GameState.state pick the page handler,
 * and the main page moves selected and passes it to setState. setState turns a chosen entry into a
 * page, an overlay or a game start, and writes GameState.state last. draw layers the page frame,
 * content, soft-key markers and overlays in that order, then the shared Painter overlay and
 * footer. refreshMenu loads the images draw needs, and unloadItems releases them.
 */
package com.bf.splash;

import com.bf.assets.ImageCache;
import com.bf.config.GameConfig;
import com.bf.engine.Scene;
import com.bf.levels.GameStrings;
import com.bf.levels.LevelData;
import com.bf.levels.Painter;
import com.bf.midlet.BF_MIDlet;
import com.bf.settings.AssetTable;
import com.bf.settings.GameState;
import com.lib.core.game.GameCore;
import com.lib.util.gfx.Draw;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Main menu with its settings, help and about pages
public final class MainMenuScreen extends Scene {
    /**
     * Boxed ImageCache ids passed to loadImages and releaseImages. refreshMenu fills them from
     * iconIndices.
     */
    private Vector items;
    private int[] iconIndices;
    /**
     * Working copy of the music setting, loaded from AssetTable.musicEnabled on entry and written
     * back only when the player selects.
     */
    private boolean musicEnabled;

    @Override
    public final void tick() {
        switch (GameState.subState) {
            case 0: // confirm starting over an existing save
                // setState(0) runs before subState is cleared, so the overlay closes even if
                // setState reopens it because hasSave still reports a save.
                if (consumePressed(32768)) { // select
                    GameConfig.getInstance().reset();
                    setState(0); // new game
                    GameState.subState = -1;
                } else if (consumePressed(65536)) { // right -> return
                    GameState.subState = -1;
                }
                break;
            case 1: // exit confirmation
                if (consumePressed(32768)) {
                    GameState.subState = 2;
                } else if (consumePressed(65536)) { // return
                    GameState.subState = -1;
                }
                break;
            case 2: // prompt shown before quitting
                if (consumePressed(32768)) {
                    // Select here calls launchLinkThreads and keeps the prompt open. The other key
                    // quits through BF_MIDlet.quit before clearing the overlay.
                    BF_MIDlet.instance.launchLinkThreads();
                } else if (consumePressed(65536)) { // return
                    BF_MIDlet.quit();
                    GameState.subState = -1;
                }
                break;
            default:
                // fall through to state-based handling
                switch (GameState.state) {
                    case 0:
                        break;
                    case 3: // settings
                        if (consumePressed(32768)) {
                            // The working value reaches AssetTable.musicEnabled only through this
                            // branch; toggles stay local until the player selects.
                            if (musicEnabled) {
                                AssetTable.musicEnabled = true;
                            } else {
                                AssetTable.musicEnabled = false;
                            }
                            setState(-1);
                        } else if (consumePressed(1024) || consumePressed(4) || consumePressed(2048) || consumePressed(256)) {
                            musicEnabled = !musicEnabled; // toggle option
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 4: // help text
                    case 5: // about text
                        // These keys scroll the same GameCore.textBox that draw fills with the
                        // page text on every frame, one unit at a time.
                        if (consumePressed(1024) || consumePressed(4)) { // up
                            GameCore.textBox.scroll(0, -1);
                        } else if (consumePressed(2048) || consumePressed(256)) { // down
                            GameCore.textBox.scroll(0, 1);
                        } else if (consumePressed(65536)) { // right -> leave
                            setState(-1);
                        }
                        break;
                    case 6:
                        break;
                    default:
                        if (consumePressed(4096) || consumePressed(16)) { // left
                            moveCursor(-1);
                        } else if (consumePressed(8192) || consumePressed(64)) { // right
                            moveCursor(1);
                        } else if (consumePressed(16384) || consumePressed(32)) { // ok/select
                            // Entry 2 calls launchLinkThreads and stays on the menu. Every other
                            // entry goes through setState, which for 0, 1 and 6 may open an
                            // overlay or start the game instead of showing a page.
                            switch (GameState.selected) {
                                case 2:
                                    BF_MIDlet.instance.launchLinkThreads();
                                    break;
                                default:
                                    setState(GameState.selected);
                                    break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public final void postTick() { }

    @Override
    public final void updateAsync() { }

    @Override
    public final void draw(Graphics g) {
        GameCore.beginFrame(g);
        // page frame
        switch (GameState.state) {
            case 3: // settings
            case 4: // help
            case 5: // about
                // Frame images 19 and 26 are each drawn once plainly and once through
                // drawTransformed at the same point: at screen centre, and 120 pixels above it.
                Draw.drawImage(g, ImageCache.images[19], screenWidth / 2, screenHeight / 2, 10);
                Draw.drawTransformed(g, ImageCache.images[19], screenWidth / 2, screenHeight / 2, 6, 2);
                Draw.drawImage(g, ImageCache.images[26], screenWidth / 2, screenHeight / 2 - 120, 10);
                Draw.drawTransformed(g, ImageCache.images[26], screenWidth / 2, screenHeight / 2 - 120, 6, 2);
                break;
            default:
                break;
        }

        // main content
        switch (GameState.state) {
            case 0: // new game
                break;
            case 1:
                break;
            case 2:
                break;
            case 3: { // settings
                int flipIcon;
                int idx;
                // The page title icon is picked through menuTitleIds by the state number, as in help
                // and about.
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[3]], screenWidth / 2, screenHeight / 2 - 120, 3);
                // With music on, images 24 and 23 are shown; with music off, images 22 and 25.
                // They are placed 10 pixels above and below centre.
                if (musicEnabled) {
                    idx = 23;
                    flipIcon = 24;
                } else {
                    idx = 25;
                    flipIcon = 22;
                }
                Draw.drawImage(g, ImageCache.images[flipIcon], screenWidth / 2, screenHeight / 2 - 10, 3);
                Draw.drawImage(g, ImageCache.images[idx], screenWidth / 2, screenHeight / 2 + 10, 3);
                // Image 15 is drawn through two transforms, 30 pixels above and below centre,
                // around the option pair.
                Draw.drawTransformed(g, ImageCache.images[15], screenWidth / 2, screenHeight / 2 - 30, 3, 5);
                Draw.drawTransformed(g, ImageCache.images[15], screenWidth / 2, screenHeight / 2 + 30, 3, 6);
                break;
            }
            case 4: // help text
                g.setColor(0xFFFFFF);
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[4]], screenWidth / 2, screenHeight / 2 - 120, 3);
                GameCore.textBox.drawText(g, "全局键:*导航键上/数字键2为上方向;*导航键左/数字键4为左方向;*导航键右/数字键6为右方向;*导航键下/数字键8为下方向;*游戏键:*左软键为时间跳过键;*右软键为菜单键;*数字键[0]为背包;*数字键[1]为兵营;*数字键[3]为商店;*选择人物时,按数字键5号为确定,放弃当前选择人物时,再次按数字键5号确定", offsetX + 22, offsetY + 72, 195, 215, 2, 0);
                break;
            case 5: // about text
                g.setColor(0xFFFFFF);
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[5]], screenWidth / 2, screenHeight / 2 - 120, 3);
                GameCore.textBox.drawText(g, "开发商:星河软件工作室*客服电话：4001234567*客服邮箱：help@mail.example*星河软件工作室为《红色国度》游戏的软件著作权人.星河软件工作室在中国大陆从事本游戏的商业运营,星河软件工作室同时负责处理本游戏运营的相关客户服务及技术支持.", offsetX + 22, offsetY + 72, 195, 215, 2, 0);
                break;
            case 6:
                break;
            default: // main menu
                // The main page draws background 27 and image 7 above centre. The selected entry's
                // title comes from menuTitleIds, with image 15 on each side and the right one
                // drawn through drawTransformed.
                Painter.instance.drawBackground(g, ImageCache.images[27]);
                Draw.drawImage(g, ImageCache.images[7], screenWidth / 2, screenHeight / 2 - 35, 3);
                Draw.drawImage(g, ImageCache.images[ImageCache.menuTitleIds[GameState.selected]], screenWidth / 2, screenHeight / 2 + 110, 3);
                Draw.drawImage(g, ImageCache.images[15], screenWidth / 2 - 38, screenHeight / 2 + 110, 3);
                Draw.drawTransformed(g, ImageCache.images[15], screenWidth / 2 + 38, screenHeight / 2 + 110, 3, 2);
                // The banner is drawn over the page only when the config reports isIntroDone.
                if (GameConfig.getInstance().isIntroDone()) {
                    GameCore.textBox.drawBanner(g, "温馨提示:您已通关,游戏将随机进入关卡,敌人进攻更改为疯狂模式!", 1, 1, screenWidth - 2, LevelData.maroonColor, LevelData.paleYellowColor, 0, 0);
                }
                break;
        }

        // soft key markers
        switch (GameState.state) {
            case 3: // settings: left marker
                // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT. Each marker sits inset
                // by margin from its corner of the game area.
                Draw.drawImage(g, ImageCache.images[20], offsetX + LevelData.margin, offsetY + gameHeight - LevelData.margin, 36);
                break;
            case 4: // help and about: right marker
            case 5:
                Draw.drawImage(g, ImageCache.images[21], offsetX + gameWidth - LevelData.margin, offsetY + gameHeight - LevelData.margin, 40);
                break;
            default:
                break;
        }

        // central overlays
        switch (GameState.subState) {
            case 0:
            case 1:
                // Overlays 0 and 1 share a full-screen fillArea and a 200 by 70 panel centred on
                // screen. They differ only in the image drawn on it.
                Painter.instance.fillArea(g, 1, 0, 0, screenWidth, screenHeight);
                Painter.instance.drawPanel(g, ImageCache.images[16], LevelData.panelFillColor, LevelData.panelEdgeColor,
                        screenWidth / 2 - 100, screenHeight / 2 - 35, 200, 70, 0);
                break;
            default:
                break;
        }
        switch (GameState.subState) {
            case 0:
                Draw.drawImage(g, ImageCache.images[18], screenWidth / 2, screenHeight / 2 - 10, 3);
                break;
            case 1:
                Draw.drawImage(g, ImageCache.images[17], screenWidth / 2, screenHeight / 2 - 10, 3);
                break;
            default:
                break;
        }
        switch (GameState.subState) {
            case 0:
            case 1:
                // Markers 20 and 21 sit 75 pixels either side of centre. They pair with the two
                // keys tick reads in these overlays.
                Draw.drawImage(g, ImageCache.images[20], screenWidth / 2 - 75, screenHeight / 2 + 15, 3);
                Draw.drawImage(g, ImageCache.images[21], screenWidth / 2 + 75, screenHeight / 2 + 15, 3);
                break;
            case 2:
                // Overlay 2 calls beginFrame again, then draws SplashScreen.lastImage centred. The
                // two button labels go at the bottom corners, using anchors 36 and 40 inset 5
                // pixels.
                GameCore.beginFrame(g);
                Draw.drawImage(g, SplashScreen.lastImage, screenWidth / 2, screenHeight / 2, 3);
                GameCore.font.drawString(g, GameStrings.buttonLabels[0], offsetX + 5, offsetY + gameHeight - 5, 36, LevelData.blackColor, LevelData.whiteColor);
                GameCore.font.drawString(g, GameStrings.buttonLabels[1], offsetX + gameWidth - 5, offsetY + gameHeight - 5, 40, LevelData.blackColor, LevelData.whiteColor);
                break;
            default:
                break;
        }

        // These two Painter calls run after every state and overlay, so they draw on top of all of
        // them.
        Painter.instance.drawOverlay(g);
        Painter.instance.drawFooter(g);
    }

    // Moves the menu cursor with wrap-around, skipping entry 1 while there is no save
    private void moveCursor(int delta) {
        // The do/while moves at least once and repeats while it lands on entry 1 without a save.
        // From 0 with delta 1 and no save, 1 is skipped and 2 is chosen; from 0 with delta -1 it
        // wraps to 6. The loop ends because only entry 1 is ever skipped.
        do {
            GameState.selected += delta;
            if (GameState.selected > 6) {
                GameState.selected = 0;
            }
            if (GameState.selected < 0) {
                GameState.selected = 6;
            }
        } while (GameState.selected == 1 && !GameConfig.getInstance().hasSave());
    }

    @Override
    public final void enter() {
        super.enter();
    }

    public final void setState(int newState) {
        // The cases below may rewrite newState, and only its final value is stored.
        switch (newState) {
            case -1: // back to the menu
                Painter.instance.clearText();
                break;
            case 0: // new game
                // With a save, the confirm overlay (subState 0) opens and the menu stays on its
                // main page. Without one, loading starts straight away.
                if (GameConfig.getInstance().hasSave()) {
                    GameState.subState = 0;
                    newState = -1; // show overlay instead of starting directly
                } else {
                    Painter.instance.clearText();
                    BF_MIDlet.instance.startLoading();
                    BF_MIDlet.instance.game.openScreen(0);
                    // The game scene reads GameState.state as its open dialog, so play begins with
                    // none and the menu comes back on its main page.
                    newState = -1;
                }
                break;
            case 1: // continue saved game
                // Continue loads the same way as a new game and, like it, records no open page;
                // only the config decides what gets loaded.
                newState = -1;
                Painter.instance.clearText();
                BF_MIDlet.instance.startLoading();
                BF_MIDlet.instance.game.openScreen(0);
                break;
            case 3: // settings
                // The working copy is reloaded from AssetTable each time settings opens.
                musicEnabled = AssetTable.musicEnabled;
                Painter.instance.clearText();
                break;
            case 4: // help
                Painter.instance.clearText();
                break;
            case 5: // about
                Painter.instance.clearText();
                break;
            case 6: // exit confirmation
                // Exit never becomes a page: it opens overlay 1 and leaves the menu on its main
                // page.
                GameState.subState = 1;
                newState = -1;
                break;
            // Any other value, such as 2, is stored as given.
            default:
                break;
        }
        GameState.state = newState;
    }

    public final void refreshMenu() {
        // The id vector is rebuilt only when its size differs from iconIndices, so repeated calls
        // reuse it.
        if (items.size() != iconIndices.length) {
            items.removeAllElements();
            for (int i = 0; i < iconIndices.length; i++) {
                items.addElement(new Integer(iconIndices[i]));
            }
        }
        ImageCache.loadImages(items);
        // The starting cursor is entry 1 when a save exists, otherwise entry 0. This matches
        // moveCursor, which never rests on 1 without a save.
        GameState.selected = GameConfig.getInstance().hasSave() ? 1 : 0;
    }

    public final void unloadItems() {
        // Releases the same ids refreshMenu loaded, so refreshMenu must run again before the next
        // draw.
        ImageCache.releaseImages(items);
    }

    public MainMenuScreen() {
        items = new Vector();
        // ImageCache ids loaded by refreshMenu. They cover images 7 to 29 used by draw, plus id
        // 100.
        iconIndices = new int[]{7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 100};
        // A value of -1 for both means the main page with no overlay, which is what tick and draw
        // fall back to.
        GameState.state = -1;
        GameState.subState = -1;
    }
}
