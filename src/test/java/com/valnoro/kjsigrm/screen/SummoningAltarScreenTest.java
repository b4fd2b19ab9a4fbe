package com.valnoro.kjsigrm.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;
import com.valnoro.kjsigrm.menu.SummoningAltarMenu;

import host.GameHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The altar editor as a player runs it. The window is 640x360, so the editor's panel starts at
 * 140,28: the altar slot is at 242,68, and the first entry of a list panel has its item slot at
 * 242,52, its text box right of it and its count box at 434,52.
 */
class SummoningAltarScreenTest {
    private static final String SCRIPT = "kubejs/server_scripts/kjsigrm/summoning_altar.js";

    /** Opens the editor from the hub with no script written yet, after the given set-up lines. */
    private static GameHost openFromHub(String... before) throws IOException {
        GameHost host = TestGame.host();
        TestGame.deleteTree(TestGame.GAME_DIR.resolve(SCRIPT));
        play(host, before);
        play(host, "key K", "press Summoning Altar", "press New");
        assertInstanceOf(SummoningAltarScreen.class, host.screen());
        return host;
    }

    private static String play(GameHost host, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.run(line));
        return out.toString();
    }

    @Test
    void fromTheHubAnAltarInputsOutputAndConditionAreSavedToTheScript() throws IOException {
        GameHost host = openFromHub("give minecraft:diamond 2");
        assertInstanceOf(SummoningAltarMenu.class, host.serverPlayer().containerMenu, "the server opened the menu");

        play(host, "click 290 312", "click 245 70",                       // diamond from the hotbar onto the altar slot
                "press Item Inputs", "press + Add", "drag minecraft:gold_ingot 245 55",
                "click 440 55", "key BACKSPACE", "type 3",
                "press Entity Inputs", "press + Add", "click 300 55", "type minecraft:pig",
                "press Item Outputs", "press + Add", "click 300 55", "type minecraft:bone",
                "press Conditions", "click 485 55");                       // the biome picker
        assertInstanceOf(RegistryPickerScreen.class, host.screen());
        play(host, "click 250 105", "press Save JS");                    // its first row, minecraft:desert
        assertTrue(host.run("screen").contains("Written to summoning_altar.js!"));

        String script = TestGame.read(SCRIPT);
        assertTrue(script.contains("""
                ServerEvents.recipes(event => {
                  event.recipes.summoningrituals
                    .altar('minecraft:diamond')
                    .itemInputs(['3x minecraft:gold_ingot'])
                    .entityInputs([SummoningEntity.input("minecraft:pig")])
                    .itemOutputs([SummoningItem.of('minecraft:bone')])
                    .conditions(c => c
                      .biomes(["minecraft:desert"]));
                });
                """), script);

        play(host, "press Altar", "drag minecraft:bone 245 70");
        assertTrue(host.run("screen").contains("box \"minecraft:bone\""), "a JEI drag onto the altar slot");
        play(host, "click 245 70 right", "click 300 71", "type minecraft:stick", "press Save JS");
        script = TestGame.read(SCRIPT);
        assertEquals(2, script.split("ServerEvents.recipes").length - 1, "Save appends");
        assertTrue(script.contains(".altar('minecraft:stick')"), "a right click clears the slot, and the box is typed into");
    }

    @Test
    void backCancelAndEscapeReturnToTheHubAndAnAltarMachineOpensTheEditorAlone() throws IOException {
        GameHost host = openFromHub();
        for (String leave : new String[]{"press Back", "press Cancel", "key ESCAPE"}) {
            if (!(host.screen() instanceof SummoningAltarScreen)) play(host, "press New");
            play(host, leave);
            assertInstanceOf(RecipeCreatorHubScreen.class, host.screen(), leave);
            assertNull(host.serverPlayer().containerMenu, leave + " closes the server's menu");
        }

        host = TestGame.host();
        play(host, "give kjsigrm:recipe_creator",
                "useon custommachinery:custom_machine_block custommachinery:summoning_altar");
        assertInstanceOf(SummoningAltarScreen.class, host.screen());
        play(host, "key ESCAPE");
        assertNull(host.screen(), "with no hub behind it, Escape closes the editor");
    }

    @Test
    void entriesTakeCursorClicksTypingCountsNbtBuilderFieldsAndRemove() throws IOException {
        GameHost host = openFromHub("give minecraft:stick");
        play(host, "press Item Outputs", "press + Add", "press + Add",
                "click 290 312", "click 245 95",                        // the stick into the second entry's slot
                "click 300 55", "type minecraft:bone", "click 300 73", "type {a:1}",
                "click 440 55", "key BACKSPACE", "type 2", "press ⊕",  // first entry: builder rows open
                "click 300 93", "key BACKSPACE", "type 1.5");
        String shown = host.run("screen");
        assertTrue(shown.contains("item minecraft:stick x1 at 242,118"), shown);
        assertTrue(shown.contains("\"z\" at 368,91"), "the z label sits 8 px left of the z box at 376");
        play(host, "click 486 121",                                       // the second entry's ✕
                "press Entity Outputs", "press + Add", "click 300 55", "type minecraft:zombie", "press ⊕",
                "click 300 69", "type {IsBaby:1b}", "click 300 109", "type small", "press Save JS");

        String script = TestGame.read(SCRIPT);
        assertTrue(script.contains("""
                    .itemOutputs([
                      SummoningItem.of(Item.of('2x minecraft:bone', {a:1}))
                        .offset([1.5, 0, 0])
                    ])
                    .entityOutputs([
                      SummoningEntity.output("minecraft:zombie")
                        .data({IsBaby:1b})
                        .tooltip("small")
                    ]);
                """), script);
        assertFalse(script.contains("stick"), "the removed entry is gone");
    }

    @Test
    void longPanelsScrollToTheirLaterEntriesAndBack() throws IOException {
        GameHost host = openFromHub();
        play(host, "press Item Inputs");
        for (int i = 0; i < 5; i++) play(host, "press + Add");
        assertTrue(host.run("press + Add").startsWith("No widget"), "five entries push Add below the panel");
        play(host, "scroll 300 100 -1", "press + Add");
        for (int i = 0; i < 4; i++) play(host, "scroll 300 100 -1");
        play(host, "click 300 191", "type minecraft:coal");               // the sixth entry, scrolled into view
        assertTrue(host.run("screen").contains("box \"minecraft:coal\" () at 262,188"));
        for (int i = 0; i < 5; i++) play(host, "scroll 300 100 1");
        assertTrue(host.run("screen").contains("box \"\" () at 262,52"), "back at the top");

        play(host, "press Save JS");
        assertTrue(TestGame.read(SCRIPT).contains(".itemInputs(['minecraft:coal'])"));
    }

    @Test
    void conditionPickersOfferTheWorldsBiomesDimensionsAndStructures() throws IOException {
        GameHost host = openFromHub();
        play(host, "press Conditions",
                "click 485 55", "click 250 105", "click 485 55", "click 250 161", // desert, then plains
                "click 485 71", "click 250 147",                               // the_nether
                "click 470 53", "type , minecraft:ocean");                     // the redrawn box kept its whole text
        play(host, "click 485 183");
        String structures = host.run("screen");
        for (String id : new String[]{"village_plains", "jigsaw", "desert_pyramid"})
            assertTrue(structures.contains("\"minecraft:" + id + "\""), id + " from the structures and structure types");
        assertEquals(1, structures.split("minecraft:desert_pyramid").length - 1, "an id in both is listed once");
        play(host, "type village", "click 250 105",
                "click 330 101", "click 330 101", "click 380 101", "type -10", "click 430 101", "type 60",
                "press Save JS");

        String script = TestGame.read(SCRIPT);
        for (String call : new String[]{".biomes([\"minecraft:desert\", \"minecraft:plains\", \"minecraft:ocean\"])",
                ".dimension(\"minecraft:the_nether\")", ".height(-10, 60)", ".structures(\"minecraft:village_plains\")"})
            assertTrue(script.contains(call), call + " in " + script);
    }

    @Test
    void aSaveThatCannotWriteShowsNoWrittenMessage() throws IOException {
        GameHost host = openFromHub();
        Path blocked = Files.createDirectories(TestGame.GAME_DIR.resolve(SCRIPT));
        try {
            play(host, "press Save JS");
            assertFalse(host.run("screen").contains("Written"));
        } finally {
            TestGame.deleteTree(blocked);
        }
    }
}
