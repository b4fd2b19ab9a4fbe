// Stand-in for Minecraft 1.21.1 (Mojang names): the key mappings, vanilla and registered by mods.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM, 69, "key.categories.inventory");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyInventory));
}
