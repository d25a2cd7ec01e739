// Stand-in for Minecraft 1.20.1's client: setScreen lays the screen out and posts ScreenEvent.Init.Post.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.ScreenEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public int windowWidth = 854;
    public int windowHeight = 480;
    public Screen screen;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        this.screen = screen;
        // Fixed at 854 by 480 here, where Minecraft passes the window's scaled GUI size.
        screen.init(windowWidth, windowHeight);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
    }
}
