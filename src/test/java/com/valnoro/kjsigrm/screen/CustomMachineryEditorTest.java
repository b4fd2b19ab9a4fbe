/*
 * Drives the Custom Machinery recipe editor through a GameHost with text actions (key, press,
 * click, drag, type, tick, screen), then checks what RecipeStore keeps and the KubeJS script
 * written for the machine. Most tests write a machine definition into the machines folder and
 * reach its editor from the hub with key K; openPressFromTheHub also clears that machine's stored
 * recipes and script first. The host and editor fields are set per test and shared by the helpers.
 * at() turns gui-relative points into screen points from the editor's gui origin, so editor must
 * be assigned once the editor screen is open and before at() is used.
 */
package com.valnoro.kjsigrm.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.KjsigrmSettings;
import com.valnoro.kjsigrm.TestGame;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.recipe.RecipeStore;
import com.valnoro.kjsigrm.recipe.SavedRecipe;

import host.GameHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

/** The Custom Machinery editor as a player runs it: from the hub, through its modals, to Save and the list. */
class CustomMachineryEditorTest {
    /**
     * Both names follow from the file name c_press.json: its recipes are stored under
     * custommachinery:c_press and written to cm_c_press.js.
     */
    private static final String MACHINE = "custommachinery:c_press";
    private static final String JS = "kubejs/server_scripts/kjsigrm/cm_c_press.js";
    /**
     * The gui holds two item slots, two fluid tanks (the second in output mode), a mekanism gas
     * element, a source, energy, heat and the player inventory. tank_in, tank_out, gas_in and src
     * are the four ids expected, in gui order, in a saved recipe's fluidSlotIds.
     */
    private static final String PRESS = """
            {"name": "C Press", "gui": [
              {"type": "custommachinery:slot", "id": "input", "x": 20, "y": 20},
              {"type": "custommachinery:slot", "id": "output", "x": 80, "y": 20},
              {"type": "custommachinery:fluid", "id": "tank_in", "x": 110, "y": 10, "height": 50},
              {"type": "custommachinery:fluid", "id": "tank_out", "x": 130, "y": 10, "height": 50, "mode": "output"},
              {"type": "mekanism:gas", "id": "gas_in", "x": 150, "y": 10, "height": 50},
              {"type": "custommachinery:source", "id": "src", "x": 60, "y": 50, "width": 20, "height": 20},
              {"type": "custommachinery:energy", "x": 4, "y": 10},
              {"type": "custommachinery:heat", "x": 40, "y": 50, "width": 20, "height": 20},
              {"type": "custommachinery:player_inventory", "x": 8, "y": 84}],
             "components": [{"type": "custommachinery:contraption"}]}
            """;

    private GameHost host;
    private RecipeCreatorScreen editor;

    /** The press in the default machines folder, no saved recipes, and its editor opened from the hub. */
    private void openPressFromTheHub() throws IOException {
        host = TestGame.host();
        // machinePath is a shared setting that the hub test points elsewhere, so it is reset
        // before the hub scans for machines.
        KjsigrmSettings.get().machinePath = KjsigrmSettings.DEFAULT_MACHINE_PATH;
        Path dir = TestGame.GAME_DIR.resolve(KjsigrmSettings.DEFAULT_MACHINE_PATH);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("c_press.json"), PRESS);
        // Removing the stored recipes and the script gives each test an empty list and a script
        // with no recipe blocks.
        Files.deleteIfExists(TestGame.GAME_DIR.resolve("kjsigrm/recipes/cm_c_press.json"));
        Files.deleteIfExists(TestGame.GAME_DIR.resolve(JS));
        run("key K", "press Custom Machinery", "press C Press");
        // editor is captured here because at() reads its gui origin.
        editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen());
    }

    private String run(String... actions) {
        StringBuilder out = new StringBuilder();
        // The reply of each action is appended, so callers can search the output of a whole
        // sequence at once.
        for (String a : actions) out.append(host.run(a));
        return out.toString();
    }

    /** An action at a point of the machine's gui, e.g. at("click", 20, 20) or at("drag minecraft:stone", 20, 20). */
    private String at(String action, int x, int y, String... more) {
        // With the origin 232, 90 asserted below, at("click", 20, 20) sends "click 252 110 " with
        // a trailing space when no extra words are given.
        return host.run(action + " " + (editor.getGuiLeft() + x) + " " + (editor.getGuiTop() + y) + " " + String.join(" ", more));
    }

    /** A recipe with nothing in it, as kept by the store. */
    private static RecipeData bare(String machineId) {
        RecipeData data = new RecipeData();
        data.mode = RecipeData.Mode.CUSTOM_MACHINERY;
        data.machineId = machineId;
        return data;
    }

    /** Iron ore dragged into the input slot, gold at chance 0.5 and lava in the second tank through their modals. */
    private void fillAndSave() {
        at("drag minecraft:iron_ore", 21, 21);
        // The output slot at 80, 20 is clicked rather than dragged onto, which opens its modal.
        at("click", 85, 25);
        // The four backspaces erase the four characters of the chance box's "1.00" before 0.5 is
        // typed.
        run("press #minecraft:logs", "type minecraft:gold_ingot", "press 1.00",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 0.5", "press OK");
        // The point 135, 30 lies inside tank_out (x 130, y 10, height 50), the second tank, so the
        // fluid is saved with index 1.
        at("click", 135, 30);
        // The tank modal's box is found by the text it shows, minecraft:water, before lava is
        // typed into it.
        run("press minecraft:water", "type minecraft:lava", "press [ ] slot_id", "press OK", "press Save");
    }

    @Test
    void theHubOpensTheMachineAndSaveWritesItsItemsAndFluidToTheJsonAndAMarkedBlock() throws IOException {
        Locale locale = Locale.getDefault();
        // A German default locale formats decimals with a comma, so the saved 0.5 and the written
        // 0.50 also check that numbers are not formatted by the default locale; the finally block
        // restores the locale for other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            openPressFromTheHub();
            // The editor is 176 by 180 with its origin at 232, 90, and the gui points used by at()
            // in these tests rest on this layout.
            assertEquals(List.of(176, 180, 232, 90),
                    List.of(editor.getXSize(), editor.getYSize(), editor.getGuiLeft(), editor.getGuiTop()));
            fillAndSave();
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(run("screen").contains("Recipe saved"));

        List<SavedRecipe> saved = RecipeStore.load(MACHINE);
        assertEquals(1, saved.size());
        SavedRecipe sr = saved.get(0);
        // The label is the output item's id without its namespace.
        assertEquals("gold_ingot", sr.label);
        // The input sits in slot 0 as a non-output with chance 1.0, and the gold sits in slot 1 as
        // an output with the chance typed in the modal.
        assertEquals("0 minecraft:iron_ore false 1.0, 1 minecraft:gold_ingot true 0.5", String.join(", ",
                sr.items.stream().map(i -> i.slot + " " + i.itemId + " " + i.output + " " + i.chance).toList()));
        assertEquals(1, sr.fluids.size());
        assertEquals("1 minecraft:lava true", sr.fluids.get(0).index + " " + sr.fluids.get(0).fluidId + " " + sr.fluids.get(0).output);
        assertEquals(List.of("tank_in", "tank_out", "gas_in", "src"), sr.fluidSlotIds);

        String js = TestGame.read(JS);
        // Each recipe block in the script starts with a marker comment holding the store id and
        // the label, and later tests count these markers to count blocks.
        assertTrue(js.startsWith("// [KJSIGRM:id=" + sr.id + "] gold_ingot\n"), js);
        // The expected block uses 200 as the time, prints the chance with two decimals and gives
        // the lava a default amount of 1000.
        assertTrue(js.contains("custom_machine(\"custommachinery:c_press\", 200)\n"
                + "    .requireItem(\"minecraft:iron_ore\")\n"
                + "    .produceItem(\"minecraft:gold_ingot\").chance(0.50)\n"
                + "    .produceFluid(\"1000x minecraft:lava\", \"tank_out\");\n"), js);
    }

    @Test
    void theListReopensARecipeInItsOwnTankUpdatesItsBlockInPlaceAndDeletesIt() throws IOException {
        openPressFromTheHub();
        fillAndSave();
        String id = RecipeStore.load(MACHINE).get(0).id;

        // The ✎1 button opens the machine's recipe list, whose count here is 1, and the row is
        // pressed by its label gold_ingot.
        run("press Back", "press ✎1", "press gold_ingot");
        editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen());
        at("click", 135, 30);
        // The reopened recipe must bring the lava back into the second tank, not the first.
        assertTrue(run("screen").contains("box \"minecraft:lava\""), "the lava is back in the second tank");
        // Pressing +1K raises the default 1000 to the 2000 checked in the script.
        run("press +1K", "press OK", "press Save");

        List<SavedRecipe> saved = RecipeStore.load(MACHINE);
        // The same single id after saving again means an edit replaces the stored recipe instead
        // of adding one.
        assertEquals(List.of(id), saved.stream().map(s -> s.id).toList());
        assertEquals(1, saved.get(0).fluids.get(0).index);
        String js = TestGame.read(JS);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // exact number of markers.
        assertEquals(1, js.split("KJSIGRM:id=", -1).length - 1, js);
        assertTrue(js.contains(".produceFluid(\"2000x minecraft:lava\", \"tank_out\");"), js);

        String list = run("press Back", "screen");
        // The page indicator "1 / 1" must appear in the screen dump, which lists text the list
        // screen draws itself.
        assertTrue(list.contains("\"1 / 1\""), "the list draws its own text: " + list);
        // ✗ deletes the row, which removes both the stored recipe and its block in the script.
        run("press ✗");
        assertTrue(RecipeStore.load(MACHINE).isEmpty());
        assertFalse(TestGame.read(JS).contains("KJSIGRM:id="));
        assertTrue(run("screen").contains("No recipes saved yet."));
    }

    @Test
    void aReopenedSlurryEntryIsSavedAsSlurry() throws IOException {
        openPressFromTheHub();
        // The recipe is saved straight through the store with a slurry fluid at index 2, the
        // gas_in element. Saving it again unchanged from the editor must still write requireSlurry
        // and no requireChemical.
        RecipeData data = bare(MACHINE);
        data.setItem(1, "minecraft:iron_ingot", 1, true);
        data.setFluid(2, "mekanism:dirty_iron", 100, false, 1.0f, false, "slurry");
        RecipeStore.save(data);
        run("press Back", "press ✎1", "press iron_ingot", "press Save");
        String js = TestGame.read(JS);
        assertTrue(js.contains(".requireSlurry(\"100x mekanism:dirty_iron\")") && !js.contains("requireChemical"), js);
    }

    @Test
    void aMachineWithMoreThanEighteenSlotsTakesAnItemInItsLastSlot() throws IOException {
        host = TestGame.host();
        StringBuilder gui = new StringBuilder();
        // Nineteen slots are laid out nine per row at x = i % 9 * 18 + 8 and y = i / 9 * 18 + 10,
        // so the last one, i = 18, sits at 8, 46 and is the only output.
        for (int i = 0; i < 19; i++)
            gui.append("{\"type\": \"custommachinery:slot\", \"id\": \"s").append(i).append("\", \"x\": ").append(i % 9 * 18 + 8)
                    .append(", \"y\": ").append(i / 9 * 18 + 10).append(i == 18 ? ", \"mode\": \"output\"}, " : "}, ");
        Path dir = Files.createDirectories(TestGame.GAME_DIR.resolve(KjsigrmSettings.DEFAULT_MACHINE_PATH));
        Files.writeString(dir.resolve("c_wide.json"), "{\"name\": \"C Wide\", \"gui\": [" + gui
                + "{\"type\": \"custommachinery:player_inventory\", \"x\": 8, \"y\": 84}]}");
        run("key K", "press Custom Machinery", "press C Wide");
        editor = assertInstanceOf(RecipeCreatorScreen.class, host.screen());
        // The point 9, 11 lies inside slot 0 at 8, 10.
        at("drag minecraft:iron_ore", 9, 11);
        // The point 9, 47 reaches slot 18 at 8, 46, and a reply starting with "Dropped" shows the
        // drag landed there.
        assertTrue(at("drag minecraft:diamond", 9, 47).startsWith("Dropped"));
        run("press Save");
        assertTrue(TestGame.read("kubejs/server_scripts/kjsigrm/cm_c_wide.js").contains(".produceItem(\"minecraft:diamond\");"));
    }

    @Test
    void eachElementOpensItsModalAndTheirValuesReachTheBlock() throws IOException {
        openPressFromTheHub();
        at("drag minecraft:iron_ore", 21, 21);
        at("drag minecraft:iron_ingot", 81, 21);
        // Prefixes tell the drag what to drop: "chemical:" puts oxygen into gas_in at 150, 10, and
        // "fluid:" puts water into tank_in at 110, 10.
        at("drag chemical:mekanism:oxygen", 152, 30);
        at("drag fluid:minecraft:water", 112, 30);
        assertTrue(run("screen").contains("item minecraft:iron_ingot"), "the tanks' renderers are reached");
        // A right click on tank_in empties it, so no water reaches the script.
        at("click", 112, 30, "right");
        // The point 65, 55 lies inside the source element (60, 50, 20 by 20), whose modal is "Set
        // Source"; +100 gives the 1100 checked below.
        at("click", 65, 55);
        assertTrue(run("screen").contains("Set Source"));
        run("press +100", "press OK");
        // The point 8, 20 lies inside the energy element at 4, 10, and +1K gives the 1000 per tick
        // checked below.
        at("click", 8, 20);
        run("press +1K", "press OK");
        at("click", 45, 55);
        // The heat modal's value box is clicked 70 above the screen's centre; one backspace clears
        // it before 50 is typed.
        run("click " + (host.screen().width / 2) + " " + (host.screen().height / 2 - 70), "key BACKSPACE", "type 50", "press OK");
        // The Create panel's toggle turns on SU, and three backspaces clear the Speed box before
        // 64 is typed, giving requireSU(64.0, 0.0).
        run("press ⚙ Create", "press [ ] Require SU", "press Speed", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "type 64", "press OK", "press Save");

        String js = TestGame.read(JS);
        assertTrue(js.contains("    .produceItem(\"minecraft:iron_ingot\")\n"
                + "    .requireEnergyPerTick(1000)\n"
                + "    .requireHeat(50)\n"
                + "    .requireChemical(\"1000x mekanism:oxygen\")\n"
                + "    .requireSource(1100)\n"
                + "    .requireSU(64.0, 0.0);\n"), js);
        assertFalse(js.contains("water"), "the right-click emptied the tank");

        run("press Clear");
        at("drag minecraft:coal", 21, 21);
        at("drag minecraft:gold_ingot", 81, 21);
        run("press Save");
        js = TestGame.read(JS);
        // Only the block after the last marker, the one just saved after Clear, is searched for
        // requireSU.
        assertFalse(js.substring(js.lastIndexOf("KJSIGRM:id=")).contains("requireSU"), "Clear resets the SU settings: " + js);
    }

    @Test
    void theListPagesSevenRecipesReloadsAndRebuildsTheScript() throws IOException {
        openPressFromTheHub();
        // Eight empty recipes are saved straight through the store, so the hub shows ✎8.
        for (int i = 0; i < 8; i++) RecipeStore.save(bare(MACHINE));
        String first = run("press Back", "press ✎8", "screen");
        // Seven ✗ buttons on the first page show that the list holds seven rows to a page, which
        // leaves Recipe 8 alone on page 2.
        assertEquals(7, first.split("button \"✗\"", -1).length - 1);
        String second = run("press >", "screen");
        assertTrue(second.contains("button \"Recipe 8\"") && second.contains("\"2 / 2\""), second);

        // A ninth recipe is saved behind the list's back, and only ↺ makes it appear.
        RecipeStore.save(bare(MACHINE));
        assertTrue(run("press ↺", "screen").contains("\"1 / 2\""), "↺ reads the list again from the first page");
        // Rebuild JS is run on an emptied script and must write one block for each of the nine
        // stored recipes.
        Files.writeString(TestGame.GAME_DIR.resolve(JS), "");
        assertTrue(run("press Rebuild JS", "screen").contains("JS rebuilt (9 recipes)"));
        assertEquals(9, TestGame.read(JS).split("KJSIGRM:id=", -1).length - 1);
        // After 122 ticks the "JS rebuilt" status is no longer drawn.
        assertFalse(run("tick 122", "screen").contains("JS rebuilt"));

        // Page 2 now holds Recipes 8 and 9. Deleting both leaves seven, one page, and no > button.
        String back = run("press >", "press ✗", "press ✗", "screen");
        assertTrue(back.contains("\"1 / 1\"") && !back.contains("button \">\""), "deleting a page's last row goes back a page");
    }

    @Test
    void saveNamesWhatTheRecipeLacks() throws IOException {
        openPressFromTheHub();
        // Save refuses a recipe with no output, counting an empty output tank as none; the No
        // Output and No Input toggles then let an empty recipe through.
        assertTrue(run("press Save", "screen").contains("Recipe has no output"), "an empty output tank is no output");
        assertTrue(run("press No Output", "press Save", "screen").contains("Recipe has no input"));
        assertTrue(run("press No Input", "press Save", "screen").contains("Recipe saved"));
        assertEquals(1, RecipeStore.load(MACHINE).size());

        var inv = host.player().getInventory();
        // An editor built with a null machine id passes both toggles and is still refused for the
        // missing id.
        host.minecraft().setScreen(new RecipeCreatorScreen(
                new RecipeCreatorMenu(0, inv, RecipeData.Mode.CUSTOM_MACHINERY, null), inv, Component.literal("CM"), null));
        assertTrue(run("press No Output", "press No Input", "press Save", "screen").contains("Machine ID is empty"));
    }

    @Test
    void theHubListsTenMachinesToAPageWithTheirRecipeCountsAndReloads() throws IOException {
        host = TestGame.host();
        Path dir = TestGame.GAME_DIR.resolve("c_hub_machines");
        TestGame.deleteTree(dir);
        Files.createDirectories(dir);
        // Eleven machine files give ten buttons on the first hub page and one on the second.
        for (int i = 0; i < 11; i++) Files.writeString(dir.resolve("c_hub" + i + ".json"), "{\"name\": \"C Hub " + i + "\"}");
        Files.deleteIfExists(TestGame.GAME_DIR.resolve("kjsigrm/recipes/cm_c_hub3.json"));
        // c_hub3 is the only machine with a recipe, so exactly one ✎1 button appears across both
        // pages.
        RecipeStore.save(bare("custommachinery:c_hub3"));
        // machinePath is pointed at the test folder, and the finally block puts the default back
        // for other tests.
        KjsigrmSettings.get().machinePath = dir.toString();
        try {
            String first = run("key K", "press Custom Machinery", "screen");
            String second = run("press >", "screen");
            assertEquals(10, first.split("button \"C Hub", -1).length - 1);
            assertEquals(1, second.split("button \"C Hub", -1).length - 1);
            assertTrue(first.contains("button \">\"") && !first.contains("button \"<\""));
            assertTrue(second.contains("button \"<\"") && !second.contains("button \">\""));
            assertEquals(1, (first + second).split("button \"✎1\"", -1).length - 1);

            // A twelfth file with no name is listed by its id custommachinery:c_hub11, which the
            // split pattern below matches by alternation.
            Files.writeString(dir.resolve("c_hub11.json"), "{}");
            assertTrue(run("press ↺", "screen").contains("button \">\""), "↺ goes back to the first page");
            assertEquals(2, run("press >", "screen").split("button \"(C Hub|custommachinery:c_hub11)", -1).length - 1);
        } finally {
            KjsigrmSettings.get().machinePath = KjsigrmSettings.DEFAULT_MACHINE_PATH;
        }
    }
}
