// Stand-in for Minecraft 1.20.1's Screen: a size and a list of widgets, laid out by init.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class Screen implements GuiEventListener {
    public int f_96543_;
    public int f_96544_;
    public final List<GuiEventListener> children = new ArrayList<>();

    /** Sets the size and lays the widgets out anew. */
    public void init(int width, int height) {
        f_96543_ = width;
        f_96544_ = height;
        children.clear();
        init();
    }

    protected void init() {
    }

    /** The vanilla column: three 200x20 buttons, then two 98-wide ones side by side under them. */
    protected void vanillaColumn(int top) {
        int x = f_96543_ / 2 - 100;
        for (int row = 0; row < 3; row++) {
            children.add(new AbstractWidget(x, top + row * 24, 200, 20, Component.literal("")));
        }
        children.add(new AbstractWidget(x, top + 84, 98, 20, Component.literal("")));
        children.add(new AbstractWidget(x + 102, top + 84, 98, 20, Component.literal("")));
    }
}
