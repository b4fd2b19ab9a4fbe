// Stand-in for Minecraft 1.21.1 (Mojang names): a widget the narrator can read (nothing is read here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
