// Stand-in for Minecraft 1.20.1's TicketType: the named kind of a chunk ticket.
package net.minecraft.server.level;

import java.util.Comparator;

public final class TicketType<T> {
    private final String name;

    private TicketType(String name) {
        this.name = name;
    }

    public static <T> TicketType<T> m_9465_(String name, Comparator<? super T> comparator, long lifespan) {
        return new TicketType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
