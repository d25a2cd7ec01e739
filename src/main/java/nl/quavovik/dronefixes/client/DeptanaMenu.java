/*
 * Adds a button to the title and pause menus once they are built, placed so it does not cover the
 * widgets already there. The menu's widgets are collected as rectangles and handed to
 * MenuButtonLayout, which picks a free spot. The button is added only when a spot is found.
 * Clicking it asks for confirmation before opening WEBSITE, then returns to the menu it came from.
 */
package nl.quavovik.dronefixes.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pantsir_smart_defense", value = Dist.CLIENT)
public final class DeptanaMenu {
    public static final String WEBSITE = "https://mod-portal.example";

    private DeptanaMenu() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        // Every other screen is left untouched, so the button appears only on these two menus.
        if (!(screen instanceof TitleScreen || screen instanceof PauseScreen)) return;
        List<MenuButtonLayout.Rect> occupied = new ArrayList<>();
        for (GuiEventListener listener : event.getListenersList()) {
            // Only widgets with this flag set count as occupied; their four values fill the Rect's
            // x, y, width and height in that order.
            if (listener instanceof AbstractWidget widget && widget.f_93624_) {
                occupied.add(new MenuButtonLayout.Rect(
                        widget.m_252754_(), widget.m_252907_(), widget.m_5711_(), widget.m_93694_()));
            }
        }
        MenuButtonLayout.Rect rect = MenuButtonLayout.place(screen.f_96543_, screen.f_96544_, occupied);
        // A null result means every candidate spot collided or left the screen's margins, so the
        // button is skipped rather than drawn over other widgets.
        if (rect == null) return;
        event.addListener(Button.m_253074_(
                Component.m_237113_("MOD-PORTAL.example"),
                button -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    minecraft.m_91152_(new ConfirmLinkScreen(confirmed -> {
                        if (confirmed) Util.m_137581_().m_137646_(WEBSITE);
                        // This runs whether or not the link was confirmed, so cancelling also goes
                        // back to the captured menu screen.
                        minecraft.m_91152_(screen);
                    }, WEBSITE, true));
                })
                .m_252987_(rect.x(), rect.y(), rect.width(), rect.height())
                .m_257505_(Tooltip.m_257550_(Component.m_237113_("Моды и обновления на MOD-PORTAL.example")))
                .m_253136_());
    }
}
