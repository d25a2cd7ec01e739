// Stand-in for Forge 47's ScreenEvent.Init.Post: a screen was laid out; listeners may add widgets.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        protected Init(Screen screen) {
            super(screen);
        }

        public static class Post extends Init {
            public Post(Screen screen) {
                super(screen);
            }

            public List<GuiEventListener> getListenersList() {
                return List.copyOf(getScreen().children);
            }

            public void addListener(GuiEventListener listener) {
                // Adds only to the screen's children; Forge's event also registers renderable
                // widgets to be drawn.
                getScreen().children.add(listener);
            }
        }
    }
}
