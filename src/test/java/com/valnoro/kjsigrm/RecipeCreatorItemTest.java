/*
 * Uses the Recipe Creator item through host commands and checks which client screen and server
 * menu each use opens. Sneak-use on a furnace opens the smelting editor. On a Custom Machinery
 * block it opens that machine's editor, built from a JSON file placed in the default machines
 * folder. On the altar id it opens the Summoning Altar editor, and on any other block the shaped
 * editor; a use without sneaking opens nothing.
 */
package com.valnoro.kjsigrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.menu.SummoningAltarMenu;
import com.valnoro.kjsigrm.recipe.RecipeData.Mode;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;
import com.valnoro.kjsigrm.screen.SummoningAltarScreen;

import host.GameHost;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The Recipe Creator item as a player uses it: hover text, use in the air, sneak-use on blocks. */
class RecipeCreatorItemTest {

    /**
     * Custom Machinery's machine block. The useon command is given the machine id as an extra
     * argument after it.
     */
    private static final String MACHINE_BLOCK = "custommachinery:custom_machine_block";

    /** Drops an iron ore from JEI on the editor's ghost slot at (x, y) and tells whether it shows there. */
    private static boolean ghostSlotAt(GameHost host, int x, int y) {
        // The drop goes to the slot's centre, 8 pixels in, while the screen listing reports the
        // item at the slot's top-left corner.
        var editor = (RecipeCreatorScreen) host.screen();
        int sx = editor.getGuiLeft() + x, sy = editor.getGuiTop() + y;
        host.run("drag minecraft:iron_ore " + (sx + 8) + " " + (sy + 8));
        return host.run("screen").contains("item minecraft:iron_ore x1 at " + sx + "," + sy);
    }

    @Test
    void hoverTextUseInTheAirAndSneakUseOnAFurnaceOpenTheirScreens() {
        GameHost host = TestGame.host();

        // The give output carries the item's tooltip, so both hover lines are checked in it.
        String given = host.run("give kjsigrm:recipe_creator");
        assertTrue(given.contains("Right-click in air §fto open the recipe menu"), given);
        assertTrue(given.contains("Sneak + Right-click §fon any block to open its recipe editor"), given);

        // Use in the air must succeed on both client and server and open the hub.
        assertTrue(host.run("use").contains("use: client SUCCESS, server SUCCESS"));
        assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        host.run("key ESCAPE");

        // The mode is checked on the server menu and on the client's menu, which must agree. A
        // vanilla block leaves no machine definition.
        assertTrue(host.run("useon minecraft:furnace").contains("client SUCCESS, server SUCCESS"));
        var server = assertInstanceOf(RecipeCreatorMenu.class, host.serverPlayer().containerMenu);
        assertEquals(Mode.MINECRAFT_SMELTING, server.getMode());
        var editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen());
        var client = (RecipeCreatorMenu) editor.getMenu();
        assertEquals(Mode.MINECRAFT_SMELTING, client.getMode());
        assertNull(client.getMachineDef());
        assertTrue(host.run("screen").contains("\"Smelting\""));
        // Each ghost slot is found by dropping iron ore on it and seeing the ore drawn there.
        assertTrue(ghostSlotAt(host, 56, 17), "the smelting input slot");
        assertTrue(ghostSlotAt(host, 116, 35), "the smelting result slot");
    }

    @Test
    void sneakUseOnAMachineAnAltarAnotherBlockAndWithoutSneaking() throws Exception {
        GameHost host = TestGame.host();
        Path machine = TestGame.GAME_DIR.resolve(KjsigrmSettings.DEFAULT_MACHINE_PATH).resolve("itemtest_press.json");
        Files.createDirectories(machine.getParent());
        // The GUI lists two slots and a player inventory. The editor shows each slot one pixel
        // right and down of its x and y, so the slot at 30,20 is checked at 31,21.
        Files.writeString(machine, """
                {"name": "Itemtest Press", "gui": [
                  {"type": "custommachinery:slot", "id": "input", "x": 30, "y": 20},
                  {"type": "custommachinery:slot", "id": "output", "x": 90, "y": 20},
                  {"type": "custommachinery:player_inventory", "x": 8, "y": 90}]}""");
        try {
            host.run("give kjsigrm:recipe_creator");

            host.run("useon " + MACHINE_BLOCK + " custommachinery:itemtest_press");
            var editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen());
            var menu = (RecipeCreatorMenu) editor.getMenu();
            assertEquals(Mode.CUSTOM_MACHINERY, menu.getMode());
            assertEquals("custommachinery:itemtest_press", menu.getMachineDef().getMachineId());
            assertTrue(host.run("screen").contains("\"Itemtest Press\""));
            assertTrue(ghostSlotAt(host, 31, 21), "the machine's input slot");
            assertTrue(ghostSlotAt(host, 91, 21), "the machine's output slot");
            host.run("key ESCAPE");

            // This machine id opens the Summoning Altar editor and its server menu instead of the
            // generic editor.
            host.run("useon " + MACHINE_BLOCK + " custommachinery:itemtest_altar");
            assertInstanceOf(SummoningAltarScreen.class, host.screen());
            assertInstanceOf(SummoningAltarMenu.class, host.serverPlayer().containerMenu);
            host.run("key ESCAPE");

            // A non-machine block and a machine id with no JSON file both fall back to the shaped
            // editor with no machine definition.
            for (String other : new String[]{"minecraft:stone", MACHINE_BLOCK + " custommachinery:itemtest_unknown"}) {
                host.run("useon " + other);
                editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen(), other);
                assertEquals(Mode.MINECRAFT_SHAPED, ((RecipeCreatorMenu) editor.getMenu()).getMode(), other);
                assertNull(((RecipeCreatorMenu) editor.getMenu()).getMachineDef(), other);
                host.run("key ESCAPE");
            }

            // The server container is closed first, so the null check below reflects this use
            // alone. Used without sneaking, the item passes on both sides and opens nothing.
            host.serverPlayer().closeContainer();
            assertTrue(host.useOn("minecraft:furnace", null, false).contains("client PASS, server PASS"));
            assertNull(host.screen());
            assertNull(host.serverPlayer().containerMenu);
        } finally {
            // The machine file is removed even on failure, because other tests read the same
            // default folder.
            Files.deleteIfExists(machine);
        }
    }
}
