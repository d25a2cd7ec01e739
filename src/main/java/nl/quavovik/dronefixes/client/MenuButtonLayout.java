/*
 * Chooses where a menu button goes, trying a 200 by 20 slot below the centred column of widgets,
 * then 104 by 20 slots in the top-right and top-left corners. Each candidate must stay inside the
 * screen margins and keep a small gap from every placed rectangle. The first candidate that fits
 * is returned, and null if none does.
 */
package nl.quavovik.dronefixes.client;

import java.util.List;

/** Chooses a collision-free position for a menu button among the already placed widgets. */
public final class MenuButtonLayout {
    public record Rect(int x, int y, int width, int height) {
        /**
         * Rectangles closer than 3 units count as overlapping; for example, x 0 width 10 against x
         * 12 overlaps because 0 + 10 + 3 = 13 > 12.
         */
        boolean overlaps(Rect other) {
            return x < other.x + other.width + 3 && x + width + 3 > other.x
                    && y < other.y + other.height + 3 && y + height + 3 > other.y;
        }
    }

    private MenuButtonLayout() {
    }

    public static Rect place(int screenWidth, int screenHeight, List<Rect> placed) {
        int centeredX = (screenWidth - 200) / 2;
        int centeredY = screenHeight / 2;
        // Only rectangles that overlap the centred 200-wide column horizontally push the start
        // down, to the lowest bottom edge among them.
        for (Rect rect : placed) {
            if (rect.x < centeredX + 200 && rect.x + rect.width > centeredX) centeredY = Math.max(centeredY, rect.y + rect.height);
        }
        Rect centered = new Rect(centeredX, centeredY + 6, 200, 20);
        if (fits(centered, screenWidth, screenHeight, placed)) return centered;
        Rect topRight = new Rect(screenWidth - 112, 8, 104, 20);
        if (fits(topRight, screenWidth, screenHeight, placed)) return topRight;
        Rect topLeft = new Rect(8, 8, 104, 20);
        if (fits(topLeft, screenWidth, screenHeight, placed)) return topLeft;
        return null;
    }

    private static boolean fits(Rect candidate, int screenWidth, int screenHeight, List<Rect> placed) {
        // Keeps a margin of 4 on the left, top and right and 24 at the bottom; on a 240-high
        // screen, a 20-high button must end by 216.
        return candidate.x >= 4 && candidate.y >= 4 && candidate.x + candidate.width <= screenWidth - 4
                && candidate.y + candidate.height <= screenHeight - 24
                && placed.stream().noneMatch(candidate::overlaps);
    }
}
