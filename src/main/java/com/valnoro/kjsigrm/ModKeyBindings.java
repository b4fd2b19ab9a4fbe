/*
 * Declares the key mapping that opens the recipe creator, active only in game and bound to K by
 * default, with translation keys for its name and category.
 */
package com.valnoro.kjsigrm;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public class ModKeyBindings {

    public static final KeyMapping OPEN_RECIPE_CREATOR = new KeyMapping(
            "key.kjsigrm.open_recipe_creator",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.kjsigrm"
    );
}
