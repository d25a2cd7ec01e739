// Stand-in for Minecraft 1.20.1's ConfirmLinkScreen: answering it calls its callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        this.callback = callback;
    }

    public void answer(boolean yes) {
        callback.accept(yes);
    }
}
