/*
 * Tests the vanilla scripts KubeJSRecipeWriter produces: each test fills a RecipeData slot by
 * slot, writes it and reads the generated script back. It then searches the script for exact text
 * fragments. The write helper picks the script file from the mode and deletes that file before
 * writing, so the text read back comes only from that call. The checks cover shared shaped keys,
 * tags passed through unchanged, which counts survive, and the empty smithing template.
 */
package com.valnoro.kjsigrm.recipe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The rules of KubeJSRecipeWriter that the vanilla scripts rest on. */
class VanillaScriptRulesTest {

    /** Writes the recipe, slot after slot as "id" or "id*count" (null for an empty slot), to a fresh file and reads it. */
    private static String write(RecipeData.Mode mode, String... slots) throws IOException {
        TestGame.host();
        // The default branch throws, so a mode with no vanilla script fails the test at once
        // instead of reading some other file.
        String file = "kubejs/server_scripts/kjsigrm/" + switch (mode) {
            case MINECRAFT_SHAPED -> "vanilla_shaped.js";
            case MINECRAFT_SHAPELESS -> "vanilla_shapeless.js";
            case MINECRAFT_SMELTING -> "vanilla_smelting.js";
            case MINECRAFT_SMITHING -> "vanilla_smithing.js";
            default -> throw new IllegalArgumentException(mode.name());
        };
        // Deleting first keeps a script left by an earlier test from satisfying the substring
        // checks.
        Files.deleteIfExists(TestGame.GAME_DIR.resolve(file));
        RecipeData data = new RecipeData();
        data.mode = mode;
        for (int i = 0; i < slots.length; i++) {
            // A null slot is skipped, but i still advances, so later slots keep their positions
            // and the skipped index is simply never set.
            if (slots[i] == null) continue;
            // The star is escaped because split takes a regex. "minecraft:stick*8" gives
            // ["minecraft:stick", "8"] and count 8, while "#minecraft:logs" gives one part and
            // count 1.
            String[] idCount = slots[i].split("\\*");
            data.setItem(i, idCount[0], idCount.length > 1 ? Integer.parseInt(idCount[1]) : 1, false);
        }
        assertTrue(KubeJSRecipeWriter.write(data));
        return TestGame.read(file);
    }

    private static void assertHas(String script, String expected) {
        assertTrue(script.contains(expected), script);
    }

    @Test
    void shapedKeysAreSharedByEqualItemsAndEmptyCellsAreSpaces() throws IOException {
        // Slots 0 to 8 are the 3x3 grid row by row and slot 9 is the result. Here row one is
        // empty, row two holds stone in cells 3 and 5, and row three holds stick then stone. All
        // three stones share key A, the stick gets B and each empty cell becomes a space.
        String s = write(RecipeData.Mode.MINECRAFT_SHAPED, null, null, null,
                "minecraft:stone", null, "minecraft:stone",
                "minecraft:stick", "minecraft:stone", null,
                "minecraft:glass");
        assertHas(s, """
                    ['   ',
                     'A A',
                     'BA '],
                    {
                      A: 'minecraft:stone',
                      B: 'minecraft:stick'
                    }
                """);

        RecipeData data = new RecipeData();
        data.mode = RecipeData.Mode.MINECRAFT_SHAPED;
        String[] ids = {"stone", "dirt", "sand", "gravel", "glass", "stick", "coal", "bone", "diamond"};
        for (int i = 0; i < 9; i++) data.setItem(i, "minecraft:" + ids[i], 1, false);
        // Cell 4 is replaced by stone carrying the text "[minecraft:damage=1]". It gets its own
        // key E, with that text appended to the id, rather than sharing A with the plain stone in
        // cell 0.
        data.items.put(4, new RecipeData.ItemEntry("minecraft:stone", 1, false, 1f, "[minecraft:damage=1]", false));
        data.setItem(9, "minecraft:obsidian", 1, true);
        assertTrue(KubeJSRecipeWriter.write(data));
        s = TestGame.read("kubejs/server_scripts/kjsigrm/vanilla_shaped.js");
        assertHas(s, "['ABC',\n     'DEF',\n     'GHI'],");
        assertHas(s, "E: 'minecraft:stone[minecraft:damage=1]',");
    }

    @Test
    void tagsAreWrittenAsTagsAndOnlyTheResultKeepsItsCount() throws IOException {
        // The ingredient list drops the *3 from the first tag and omits the null slots, while the
        // result in slot 9 keeps its count of 8.
        assertHas(write(RecipeData.Mode.MINECRAFT_SHAPELESS, "#minecraft:logs*3", null, "minecraft:coal", null,
                        "#minecraft:logs", null, null, null, null, "minecraft:stick*8"),
                "    Item.of('minecraft:stick', 8),\n    ['#minecraft:logs', 'minecraft:coal', '#minecraft:logs']\n");
        // For smelting, slot 0 is the input and slot 1 the result. With nothing else set, the
        // script carries xp 0.0 and cooking time 200.
        assertHas(write(RecipeData.Mode.MINECRAFT_SMELTING, "#c:ingots", "minecraft:iron_block"),
                "event.smelting(Item.of('minecraft:iron_block', 1), '#c:ingots').xp(0.0).cookingTime(200);");
    }

    @Test
    void smithingWithoutATemplateWritesAnEmptyOne() throws IOException {
        // Smithing reads template, base, addition and result from slots 0 to 3, and the null
        // template is written as an empty string.
        assertHas(write(RecipeData.Mode.MINECRAFT_SMITHING, null, "minecraft:diamond_sword", "#c:ingots", "minecraft:netherite_sword"),
                "event.smithing(Item.of('minecraft:netherite_sword', 1), '', 'minecraft:diamond_sword', '#c:ingots');");
    }
}
