/*
 * Pins the script text SummoningAltarWriter.build gives for SummoningAltarData: the layout of
 * entry lists, how counts and NBT are written and how each kind of argument is quoted. Each test
 * fills only the lists it checks and compares by substring through assertHas, whose message prints
 * the whole script when a part is missing.
 */
package com.valnoro.kjsigrm.recipe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules SummoningAltarWriter writes entries by. */
class SummoningAltarWriterTest {

    private static String build(SummoningAltarData d) {
        TestGame.host(); // the writer takes its directory from the game on first use
        return SummoningAltarWriter.build(d);
    }

    private static void assertHas(String script, String... parts) {
        for (String part : parts) assertTrue(script.contains(part), "missing " + part + " in\n" + script);
    }

    @Test
    void builderEntriesGoOnLinesOfTheirOwnAndPlainOnesStayOnOneLine() {
        SummoningAltarData d = new SummoningAltarData();
        // A list holding any entry with builder calls is written one entry per line, with those
        // calls indented beneath it; a list of plain entries, like the zombie output, stays on one
        // line.
        d.entityInputs.add(new SummoningAltarData.EntityInputEntry("minecraft:pig"));
        SummoningAltarData.EntityInputEntry cow = new SummoningAltarData.EntityInputEntry("minecraft:cow");
        cow.tooltip = "calf";
        d.entityInputs.add(cow);
        d.entityInputs.add(new SummoningAltarData.EntityInputEntry(" "));   // blank: left out
        SummoningAltarData.ItemOutputEntry opened = new SummoningAltarData.ItemOutputEntry("minecraft:bone");
        // An entry opened for editing with nothing set is still written plain.
        opened.expanded = true;                                              // builder, but nothing set
        SummoningAltarData.ItemOutputEntry moved = new SummoningAltarData.ItemOutputEntry("minecraft:stick");
        moved.offsetY = 0.5;                                                 // an offset alone makes a builder
        d.itemOutputs.add(opened);
        d.itemOutputs.add(moved);
        d.entityOutputs.add(new SummoningAltarData.EntityOutputEntry("minecraft:zombie"));
        // An entry with an empty item is left out, and since it is the only item input no
        // itemInputs call is written.
        d.itemInputs.add(new SummoningAltarData.ItemInputEntry(""));

        String js = build(d);
        // Item ids are single-quoted and entity ids double-quoted; the last call ends the chain
        // with a semicolon.
        assertHas(js, """
                    .entityInputs([
                      SummoningEntity.input("minecraft:pig"),
                      SummoningEntity.input("minecraft:cow")
                        .tooltip("calf")
                    ])
                    .itemOutputs([
                      SummoningItem.of('minecraft:bone'),
                      SummoningItem.of('minecraft:stick')
                        .offset([0, 0.5, 0])
                    ])
                    .entityOutputs([SummoningEntity.output("minecraft:zombie")]);
                """);
        assertFalse(js.contains(".itemInputs"), "an entry with no item is not written");
    }

    @Test
    void countsArePrefixedOnceAndNbtWrapsTheCountedItem() {
        SummoningAltarData d = new SummoningAltarData();
        SummoningAltarData.ItemInputEntry three = new SummoningAltarData.ItemInputEntry("minecraft:stone");
        // A count becomes an "Nx " prefix, so count 3 gives '3x minecraft:stone'.
        three.count = 3;
        SummoningAltarData.ItemInputEntry prefixed = new SummoningAltarData.ItemInputEntry("2x minecraft:dirt");
        // An id that already carries a prefix keeps it, so the count of 5 is not written.
        prefixed.count = 5;
        SummoningAltarData.ItemInputEntry tagged = new SummoningAltarData.ItemInputEntry("minecraft:sand");
        tagged.count = 4;
        // NBT wraps the counted item in Item.of, giving Item.of('4x minecraft:sand', {a:1}).
        tagged.nbt = "{a:1}";
        d.itemInputs.add(three);
        d.itemInputs.add(prefixed);
        d.itemInputs.add(tagged);
        // With no count set the id is written bare.
        d.itemInputs.add(new SummoningAltarData.ItemInputEntry("minecraft:gravel"));
        SummoningAltarData.ItemOutputEntry out = new SummoningAltarData.ItemOutputEntry("minecraft:bone");
        out.count = 6;
        d.itemOutputs.add(out);
        SummoningAltarData.EntityOutputEntry pigs = new SummoningAltarData.EntityOutputEntry("minecraft:pig");
        pigs.count = 2;
        d.entityOutputs.add(pigs);

        assertHas(build(d),
                ".itemInputs(['3x minecraft:stone', '2x minecraft:dirt', Item.of('4x minecraft:sand', {a:1}), 'minecraft:gravel'])",
                ".itemOutputs([SummoningItem.of('6x minecraft:bone')])",
                ".entityOutputs([SummoningEntity.output(\"2x minecraft:pig\")])");
    }

    @Test
    void argumentsAreQuotedByTheirKind() {
        SummoningAltarData d = new SummoningAltarData();
        // A # tag is wrapped in Ingredient.of, text already starting with Item.of is written as it
        // is, and an id typed with its own quotes is written as typed.
        d.itemInputs.add(new SummoningAltarData.ItemInputEntry("#c:ingots"));
        d.itemInputs.add(new SummoningAltarData.ItemInputEntry("Item.of('minecraft:stick')"));
        SummoningAltarData.ItemInputEntry quoted = new SummoningAltarData.ItemInputEntry("'minecraft:coal'");
        quoted.nbt = "{a:1}";                                                // written as typed: no Item.of
        d.itemInputs.add(quoted);
        // Quotes inside entity ids and commands are escaped within double quotes.
        d.entityInputs.add(new SummoningAltarData.EntityInputEntry("say \"hi\""));
        // The blank command is dropped, and with no tooltips the second array of commands is
        // empty.
        d.commands.add("say \"hi\"");
        d.commands.add(" ");
        // Biomes are split on commas and trimmed, and the recipe id is trimmed as well.
        d.condBiomes = "minecraft:plains , minecraft:desert";
        d.recipeId = " my:altar ";
        // Only the y of the sacrifice zone is set, and x and z are written as 0.
        d.sacY = "64";

        assertHas(build(d),
                ".altar('')",
                ".itemInputs([Ingredient.of('#c:ingots'), Item.of('minecraft:stick'), 'minecraft:coal'])",
                ".entityInputs([SummoningEntity.input(\"say \\\"hi\\\"\")])",
                ".biomes([\"minecraft:plains\", \"minecraft:desert\"])",
                ".commands([\"say \\\"hi\\\"\"], [])",
                ".sacrificeZone([0, 64, 0])",
                ".id(\"my:altar\");");

        // Tooltips pair with commands by index, so dropping the blank command also drops its
        // tooltip, and a backslash is written doubled.
        SummoningAltarData tips = new SummoningAltarData();
        tips.commands.addAll(List.of("say a", " ", "say a\\b"));
        tips.commandTooltips.addAll(List.of("", "of the blank command", "b"));
        assertHas(build(tips), ".commands([\"say a\", \"say a\\\\b\"], [\"\", \"b\"])");
    }
}
