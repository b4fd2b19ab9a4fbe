/*
 * Checks the text KubeJSRecipeWriter.buildCMSnippet writes for the advanced settings of a Custom
 * Machinery recipe. written builds a fresh recipe with no items, fluids or other data, so every
 * advanced call in the snippet comes from the settings under test. Assertions use contains, so
 * they fix the text of each call and leave the rest of the snippet free.
 */
package com.valnoro.kjsigrm.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/** How KubeJSRecipeWriter writes the advanced settings of a Custom Machinery recipe. */
class AdvancedWriterRulesTest {

    /** The script text of a recipe with only these advanced settings. */
    private static String written(Consumer<AdvancedData> settings) {
        TestGame.host();
        RecipeData data = new RecipeData();
        data.mode = RecipeData.Mode.CUSTOM_MACHINERY;
        data.machineId = "custommachinery:kjd_rules";
        data.advanced = new AdvancedData();
        settings.accept(data.advanced);
        return KubeJSRecipeWriter.buildCMSnippet(data);
    }

    /**
     * Sets only the redstone comparator and level.
     */
    private static String redstone(String cmp, int value) {
        return written(a -> { a.redstoneCmp = cmp; a.redstoneValue = value; });
    }

    @Test
    void comparatorsBecomeRangesAndOutOfRangeValuesAreClampedOrLeftOut() {
        // Comparators become interval strings, == writes a bare number, an unknown comparator
        // falls back to the >= form, and a level of -1 writes no call at all.
        assertTrue(redstone(">=", 7).contains(".requireRedstone(\"[7,)\")"));
        assertTrue(redstone(">", 7).contains(".requireRedstone(\"(7,)\")"));
        assertTrue(redstone("==", 7).contains(".requireRedstone(7)"));
        assertTrue(redstone("<", 7).contains(".requireRedstone(\"(,7)\")"));
        assertTrue(redstone("<=", 7).contains(".requireRedstone(\"(,7]\")"));
        assertTrue(redstone("?", 0).contains(".requireRedstone(\"[0,)\")"));
        assertFalse(redstone(">=", -1).contains("requireRedstone"));

        String s = written(a -> {
            a.chunkloadRadius = 40;
            a.requireTime = " [6000,18000] ";
            // Arguments after the id are count, comparator, the six coordinates, an empty string,
            // a flag and a mode.
            a.blockEntries.add(new AdvancedData.BlockRequirement("requireBlock", "minecraft:stone", 4, "<<",
                    1, 2, 3, 4, 5, 6, "", true, "random"));
            a.blockEntries.add(new AdvancedData.BlockRequirement("placeBlockOnEnd", "minecraft:glass", 2, "==",
                    0, 1, 0, 0, 1, 0, "", false, "increasing"));
            a.blockEntries.add(new AdvancedData.BlockRequirement());
        });
        // A radius of 40 is clamped to 32, and 0 leaves chunkload out.
        assertTrue(s.contains(".chunkload(32)"), s);
        // The time range is trimmed of its outer spaces.
        assertTrue(s.contains(".requireTime(\"[6000,18000]\")"), s);
        // requireBlock puts the flag before the coordinates and ends with count, comparator and
        // mode, while placeBlockOnEnd writes neither the flag nor the comparator.
        assertTrue(s.contains(".requireBlock(\"minecraft:stone\", true, 1, 2, 3, 4, 5, 6, 4, \"<<\", \"random\")"), s);
        assertTrue(s.contains(".placeBlockOnEnd(\"minecraft:glass\", 0, 1, 0, 0, 1, 0, 2, \"increasing\")"), s);
        assertFalse(s.contains("requireBlock(\"\""), "the entry without a block is left out");
        assertFalse(written(a -> a.chunkloadRadius = 0).contains("chunkload"));
    }

    @Test
    void listsAreWrittenAsArraysOfTheirNonBlankIds() {
        String s = written(a -> {
            a.dimensionWhitelist = "minecraft:overworld, ,minecraft:the_end,";
            a.biomeBlacklist = " minecraft:desert ";
            a.dimensionBlacklist = " , ";
        });
        // Lists are split on commas, each id trimmed and blanks dropped, so a list of only commas
        // and spaces still writes [] while an untouched list writes nothing.
        assertTrue(s.contains(".dimensionWhitelist([\"minecraft:overworld\", \"minecraft:the_end\"])"), s);
        assertTrue(s.contains(".biomeBlacklist([\"minecraft:desert\"])"), s);
        assertTrue(s.contains(".dimensionBlacklist([])"), s);
        assertFalse(s.contains("biomeWhitelist"), s);
    }

    @Test
    void dropModesPickTheMethodAndArgumentsAndABlankSingleItemLeavesNoOpenCall() {
        String s = written(a -> {
            // Each entry is method, mode, item, count, radius and flag.
            a.dropEntries.add(new AdvancedData.DropEntry("checkDrop", "Specific", " minecraft:diamond ", 2, 4.0, true));
            a.dropEntries.add(new AdvancedData.DropEntry("consumeDropOnEnd", "Specific", "", 1, 5.0, true));
            a.dropEntries.add(new AdvancedData.DropEntry("consumeDropOnEnd", "Any", "ignored", 3, 2.5, true));
            a.dropEntries.add(new AdvancedData.DropEntry("consumeDropOnStart", "List", "#minecraft:logs", 9, 6.0, false));
            a.dropEntries.add(new AdvancedData.DropEntry("checkDrop", "List", "minecraft:stick", 1, 5.0, true));
            a.dropEntries.add(new AdvancedData.DropEntry("dropItemOnEnd", "Any", "minecraft:bone", 1, 5.0, true));
        });
        // Specific writes item, count and radius, with 4.0 printed as 4; Any turns the method into
        // its Any form with count and radius and ignores the item; List uses the plural method
        // with item, radius and flag but no count; dropItemOnEnd writes only the item.
        assertTrue(s.contains(".checkDrop(\"minecraft:diamond\", 2, 4)"), s);
        assertTrue(s.contains(".consumeAnyDropOnEnd(3, 2.5)"), s);
        assertTrue(s.contains(".consumeDropsOnStart(\"#minecraft:logs\", 6, false)"), s);
        assertTrue(s.contains(".checkDrops(\"minecraft:stick\", 5, true)"), s);
        assertTrue(s.contains(".dropItemOnEnd(\"minecraft:bone\")"), s);
        // The Specific entry with no item is left out whole, and the chain still closes.
        assertFalse(s.contains("consumeDropOnEnd("), s);
        // Equal counts of ( and ) show that leaving out the blank entry left no call half written.
        assertEquals(s.chars().filter(c -> c == '(').count(), s.chars().filter(c -> c == ')').count(), s);
    }

    @Test
    void optionalArgumentsAreWrittenOnlyWhenSet() {
        String s = written(a -> {
            a.workingCoreEntries.add(new AdvancedData.WorkingCoreEntry(1, " kjd:a "));
            a.workingCoreEntries.add(new AdvancedData.WorkingCoreEntry(-1, "kjd:b"));
            a.workingCoreEntries.add(new AdvancedData.WorkingCoreEntry());
            a.itemTransformEntries.add(new AdvancedData.ItemTransformEntry("minecraft:stick", "minecraft:bone", "", "", "ignored"));
            a.itemTransformEntries.add(new AdvancedData.ItemTransformEntry("minecraft:coal", "minecraft:diamond", "", "out", "kjd:t"));
            a.lootTable = "minecraft:chests/simple_dungeon";
            a.radiationEntries.add(new AdvancedData.RadiationEntry("requireRadiation", 2.5, true, 8));
            a.radiationEntries.add(new AdvancedData.RadiationEntry("emitRadiation", 3, true, 8));
            a.effectEntries.add(new AdvancedData.EffectEntry("eachTick", "minecraft:haste", 40, 5, 2, ""));
            a.commandEntries.add(new AdvancedData.CommandEntry("onEnd", "tellraw @a \"a\\b\"", 4, true));
        });
        // Chained calls go on new lines indented four spaces; a core id is trimmed, its number
        // written only when not -1, and an entry with neither writes an empty call.
        assertTrue(s.contains(".requireWorkingCore(1, \"kjd:a\")\n    .requireWorkingCore(\"kjd:b\")\n    .requireWorkingCore()"), s);
        assertTrue(s.contains(".transformItem(\"minecraft:stick\", \"minecraft:bone\")"), s);
        // Trailing empty fields of a transform are left out, but once a later field is set every
        // argument is written, empty ones included.
        assertTrue(s.contains(".transformItem(\"minecraft:coal\", \"minecraft:diamond\", \"\", \"out\", \"kjd:t\")"), s);
        assertTrue(s.contains(".lootTableOutput(\"minecraft:chests/simple_dungeon\")"), s);
        // requireRadiation keeps its amount and last number, while emitRadiation writes its amount
        // alone.
        assertTrue(s.contains(".requireRadiation(2.5, 8)\n    .emitRadiation(3)"), s);
        // eachTick picks giveEffectEachTick, and the empty last field is not written.
        assertTrue(s.contains(".giveEffectEachTick(\"minecraft:haste\", 40, 5, 2)"), s);
        assertTrue(s.contains(".runCommandOnEnd(\"tellraw @a \\\"a\\\\b\\\"\", 4, true)"), "quotes and backslashes in a command are escaped: " + s);
    }
}
