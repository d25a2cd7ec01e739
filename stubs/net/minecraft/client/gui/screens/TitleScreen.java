// Stand-in for Minecraft 1.20.1's TitleScreen: the vanilla button column.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
    @Override
    protected void init() {
        // Minecraft also puts language and accessibility buttons beside the bottom row.
        vanillaColumn(f_96544_ / 4 + 48);
    }
}
