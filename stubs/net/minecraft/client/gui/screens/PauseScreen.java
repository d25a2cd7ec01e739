// Stand-in for Minecraft 1.20.1's PauseScreen: the vanilla button column.
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
    @Override
    protected void init() {
        // Minecraft's pause menu has more buttons than these five.
        vanillaColumn(f_96544_ / 4 + 8);
    }
}
