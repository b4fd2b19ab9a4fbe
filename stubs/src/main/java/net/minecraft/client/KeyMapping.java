// Stand-in for Minecraft 1.21.1 (Mojang names), with NeoForge's conflict context: a named key
// binding that counts its presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final IKeyConflictContext keyConflictContext;
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.keyConflictContext = keyConflictContext;
        this.type = type;
        this.keyCode = keyCode;
    }

    public IKeyConflictContext getKeyConflictContext() { return keyConflictContext; }

    public boolean matches(int keysym, int scancode) {
        return type == InputConstants.Type.KEYSYM ? keysym == keyCode : scancode == keyCode;
    }

    public void click() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
