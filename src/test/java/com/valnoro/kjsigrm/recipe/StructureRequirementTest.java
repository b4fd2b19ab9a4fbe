/*
 * Checks StructureRequirement.parse against the requireStructure call KubeJSRecipeWriter writes
 * and against text pasted by hand. A round trip must give back the same raw pattern and the same
 * keys in the same order. Pasted text may mix single and double quotes, and text with no
 * requireStructure call gives an empty pattern and no keys.
 */
package com.valnoro.kjsigrm.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StructureRequirementTest {

    @Test
    void theStructureTheWriterWritesParsesBackToTheSamePatternAndKeys() {
        TestGame.host();
        RecipeData data = new RecipeData();
        data.mode = RecipeData.Mode.CUSTOM_MACHINERY;
        data.machineId = "custommachinery:smelter";
        data.advanced = new AdvancedData();
        data.advanced.structure = new StructureRequirement();
        data.advanced.structure.patternRaw = "[[\"aaa\",\"a a\",\"aaa\"],[\"bbb\",\"bmb\",\"bbb\"]]";
        // b is put after a, so the keys are held in the order a, b, which the parsed map must
        // keep.
        data.advanced.structure.keys = new LinkedHashMap<>(Map.of("a", "minecraft:stone"));
        data.advanced.structure.keys.put("b", "#minecraft:logs");

        StructureRequirement parsed = StructureRequirement.parse(KubeJSRecipeWriter.buildCMSnippet(data));

        assertEquals(data.advanced.structure.patternRaw, parsed.patternRaw);
        assertEquals(data.advanced.structure.keys, parsed.keys);
        assertEquals("[a, b]", parsed.keys.keySet().toString());
    }

    @Test
    void aOneLinePasteIsReadAndTextWithoutACallGivesAnEmptyResult() {
        // Keys are quoted with double quotes for a and single quotes for b; both are read.
        StructureRequirement pasted = StructureRequirement.parse(
                ".requireStructure([[\"aaa\",\"a a\",\"aaa\"],[\"bbb\",\"bmb\",\"bbb\"]], {\"a\": \"minecraft:stone\", 'b': '#minecraft:logs'})");
        assertEquals("[[\"aaa\",\"a a\",\"aaa\"],[\"bbb\",\"bmb\",\"bbb\"]]", pasted.patternRaw);
        assertEquals(Map.of("a", "minecraft:stone", "b", "#minecraft:logs"), pasted.keys);

        StructureRequirement none = StructureRequirement.parse(".requireItem(\"minecraft:stone\")");
        assertEquals("", none.patternRaw);
        assertTrue(none.keys.isEmpty());
    }
}
