// Stand-in for Minecraft 1.20.1's Util: the platform's openUri prints and keeps the address (no browser).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class Util {
    public static final List<String> OPENED = new ArrayList<>();

    private Util() {
    }

    public static OS m_137581_() {
        return OS.LINUX;
    }

    public enum OS {
        LINUX;

        public void m_137646_(String uri) {
            System.out.println("  [browser] opens " + uri);
            OPENED.add(uri);
        }
    }
}
