// Stand-in for NeoForge 21.1: input events on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    /** A key pressed or released; the mod's listener reads only that it happened. */
    public static class Key extends InputEvent {
    }
}
