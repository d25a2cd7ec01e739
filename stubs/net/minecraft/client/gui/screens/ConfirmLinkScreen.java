// Stand-in for Minecraft 1.20.1's ConfirmLinkScreen: answering it calls its callback.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

public class ConfirmLinkScreen extends Screen {
    private final Consumer<Boolean> callback;
    public final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        this.callback = callback;
        this.url = url;
    }

    public void answer(boolean yes) {
        callback.accept(yes);
    }
}
