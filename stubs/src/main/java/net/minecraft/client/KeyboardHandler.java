// Stand-in for Minecraft 1.21.1 (Mojang names), with NeoForge's key input event: keys go to the
// open screen; with none open, a press clicks the key mappings bound to the key. Every key event
// is then posted as InputEvent.Key.
package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;

    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text; }

    public void keyPress(int key, int scanCode, int action, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            if (action == PRESS) screen.keyPressed(key, scanCode, modifiers);
        } else if (action == PRESS) {
            for (KeyMapping mapping : minecraft.options.keyMappings)
                if (mapping.matches(key, scanCode) && mapping.getKeyConflictContext().isActive()) mapping.click();
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }

    public void charTyped(char codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(codePoint, modifiers);
    }
}
