/*
 * Checks the menu button that DeptanaMenu adds to the title and pause screens. It tests the
 * button's placement, that it avoids the other widgets, that it opens the website only after
 * confirmation, and that a plain screen gets none. MenuButtonLayout.place is also tested directly
 * against hand-made obstacle rectangles.
 */
package nl.quavovik.dronefixes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

class DeptanaMenuTest {
    private static final Minecraft MINECRAFT = Minecraft.m_91087_();

    private static Button open(Screen screen, int width, int height) {
        // Registers the menu's handlers, sizes the window and then shows the screen so the
        // handlers can add the button. The button is then found by its label, or null if there is
        // none.
        MinecraftForge.EVENT_BUS.register(DeptanaMenu.class);
        MINECRAFT.windowWidth = width;
        MINECRAFT.windowHeight = height;
        MINECRAFT.m_91152_(screen);
        return modButton(screen);
    }

    private static Button modButton(Screen screen) {
        return (Button) screen.children.stream().filter(widget -> widget instanceof Button button
                && button.getMessage().getString().equals("MOD-PORTAL.example")).findFirst().orElse(null);
    }

    private static MenuButtonLayout.Rect rect(AbstractWidget widget) {
        return new MenuButtonLayout.Rect(widget.m_252754_(), widget.m_252907_(), widget.m_5711_(), widget.m_93694_());
    }

    @Test
    void titleAndPauseScreensGetAButtonThatOpensTheSiteOnceConfirmed() {
        TitleScreen title = new TitleScreen();
        Button button = open(title, 854, 480);
        // At 854 wide, the 200-wide button is centered: (854 - 200) / 2 = 327.
        assertEquals(new MenuButtonLayout.Rect(327, 278, 200, 20), rect(button));
        for (Object widget : title.children) {
            if (widget != button) assertFalse(rect(button).overlaps(rect((AbstractWidget) widget)));
        }
        // At 427 by 240 the button moves to the top right: 427 - 104 - 8 = 315, and 8 from the
        // top.
        assertEquals(new MenuButtonLayout.Rect(315, 8, 104, 20), rect(open(new TitleScreen(), 427, 240)));

        Button pause = open(new PauseScreen(), 854, 480);
        // OPENED is static, so it is cleared before recording what this press opens.
        Util.OPENED.clear();
        // Declining the confirmation opens nothing and returns to the pause screen. The button is
        // looked up again there, and accepting opens WEBSITE.
        pause.onPress();
        ((ConfirmLinkScreen) MINECRAFT.screen).answer(false);
        assertEquals(List.of(), Util.OPENED);
        assertTrue(MINECRAFT.screen instanceof PauseScreen);
        modButton(MINECRAFT.screen).onPress();
        ((ConfirmLinkScreen) MINECRAFT.screen).answer(true);
        assertEquals(List.of(DeptanaMenu.WEBSITE), Util.OPENED);

        // A plain Screen gets no button.
        assertNull(open(new Screen(), 854, 480));
    }

    @Test
    void layoutFallsBackToTopRightThenTopLeftThenNothing() {
        MenuButtonLayout.Rect low = new MenuButtonLayout.Rect(100, 150, 227, 50);
        MenuButtonLayout.Rect right = new MenuButtonLayout.Rect(300, 0, 127, 40);
        // With only low in the way, the button goes to the top right at (315, 8). Adding right,
        // which covers x 300 to 427 and y 0 to 40, pushes it to the top left at (8, 8). A third
        // rectangle over the top left leaves no place, so the result is null.
        assertEquals(new MenuButtonLayout.Rect(315, 8, 104, 20), MenuButtonLayout.place(427, 240, List.of(low)));
        assertEquals(new MenuButtonLayout.Rect(8, 8, 104, 20), MenuButtonLayout.place(427, 240, List.of(low, right)));
        assertNull(MenuButtonLayout.place(427, 240, List.of(low, right, new MenuButtonLayout.Rect(0, 0, 120, 40))));
    }
}
