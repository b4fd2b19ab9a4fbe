/*
 * Exercises RecipeStore, which keeps the Custom Machinery recipes of one machine in a JSON sidecar
 * under kjsigrm/recipes and mirrors each one as a block in a KubeJS script. Each block opens with
 * a marker comment holding the recipe id and its label, which block rebuilds so tests can find a
 * block and its place in the script. startStore deletes both files for the c_store machine and
 * saves one gold recipe, so every test begins from a single known recipe whose id it gets back.
 */
package com.valnoro.kjsigrm.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class RecipeStoreTest {
    private static final String MACHINE = "custommachinery:c_store";
    private static final Path JS = TestGame.GAME_DIR.resolve("kubejs/server_scripts/kjsigrm/cm_c_store.js");

    /**
     * The water amount is what tells one block from another in the script, so tests give each
     * recipe a different amount.
     */
    private static RecipeData recipe(String output, int water) {
        RecipeData d = new RecipeData();
        d.mode = RecipeData.Mode.CUSTOM_MACHINERY;
        d.machineId = MACHINE;
        d.setItem(0, "minecraft:iron_ore", 1, false);
        d.setItem(1, output, 1, true);
        d.setFluid(0, "minecraft:water", water, false);
        return d;
    }

    private static String startStore() throws IOException {
        TestGame.host();
        Files.deleteIfExists(TestGame.GAME_DIR.resolve("kjsigrm/recipes/cm_c_store.json"));
        Files.deleteIfExists(JS);
        return RecipeStore.save(recipe("minecraft:gold_ingot", 100));
    }

    private static String block(String id, String label) {
        return "// [KJSIGRM:id=" + id + "] " + label + "\n";
    }

    private static List<String> labels() {
        return RecipeStore.load(MACHINE).stream().map(r -> r.id + " " + r.label).toList();
    }

    @Test
    void updateAndDeleteEditOnlyTheirOwnBlockAndAMissingBlockIsAppended() throws IOException {
        String a = startStore();
        String b = RecipeStore.save(recipe("minecraft:diamond", 200));

        // rename changes only the JSON label; the script still shows the default label taken from
        // the output item, gold_ingot.
        RecipeStore.rename(a, MACHINE, "Gold");
        String js = Files.readString(JS);
        assertTrue(js.startsWith(block(a, "gold_ingot")) && js.contains(block(b, "diamond")), js);

        RecipeData edited = recipe("minecraft:gold_ingot", 300);
        edited.recipeId = a;
        // Updating by recipeId rewrites that block where it stands and writes the JSON label into
        // its marker, leaving the diamond block untouched.
        RecipeStore.update(edited);
        js = Files.readString(JS);
        assertTrue(js.startsWith(block(a, "Gold")), "the update keeps the label and the place: " + js);
        assertTrue(js.contains("300x minecraft:water") && js.contains("200x minecraft:water") && !js.contains("100x"), js);
        assertEquals(List.of(a + " Gold", b + " diamond"), labels());

        // Cutting the gold block out of the script leaves the diamond block first; the next update
        // then appends the gold block after it.
        Files.writeString(JS, js.substring(js.indexOf(block(b, "diamond"))));
        edited.setFluid(0, "minecraft:lava", 400, false);
        RecipeStore.update(edited);
        js = Files.readString(JS);
        assertTrue(js.startsWith(block(b, "diamond")) && js.contains(block(a, "Gold")) && js.contains("400x minecraft:lava"), js);

        RecipeStore.delete(b, MACHINE);
        assertEquals(List.of(a + " Gold"), labels());
        js = Files.readString(JS);
        assertTrue(js.startsWith(block(a, "Gold")) && !js.contains(b) && !js.contains("200x"), js);
        // Deleting an id with no block and no entry leaves the script unchanged.
        RecipeStore.delete("c-no-such-id", MACHINE);
        assertEquals(js, Files.readString(JS), "a block that is not there leaves the script as it is");
    }

    @Test
    void regenerateRewritesTheScriptFromTheJsonWithItsLabels() throws IOException {
        String a = startStore();
        // The newline in the label becomes a space in the marker once the script is regenerated.
        RecipeStore.rename(a, MACHINE, "Gold\nPress");
        Files.writeString(JS, "// hand-written\n" + Files.readString(JS));
        assertTrue(Files.readString(JS).contains(block(a, "gold_ingot")), "rename changes only the JSON label");

        // regenerateJS returns the number of recipes written and rebuilds the whole file from the
        // JSON, so hand-written lines are lost.
        assertEquals(1, RecipeStore.regenerateJS(MACHINE));
        String js = Files.readString(JS);
        assertTrue(js.startsWith(block(a, "Gold Press") + "// [KJSIGRM] Custom Machinery recipe"), js);
        assertTrue(js.contains(".requireFluid(\"100x minecraft:water\")"), js);
        assertFalse(js.contains("hand-written"));
    }

    @Test
    void anUnreadableSidecarIsNeitherListedNorWrittenOver() throws IOException {
        String a = startStore();
        Path json = TestGame.GAME_DIR.resolve("kjsigrm/recipes/cm_c_store.json");
        // Keeping only the first 40 characters makes the sidecar unreadable JSON.
        String broken = Files.readString(json).substring(0, 40);
        Files.writeString(json, broken);
        String js = Files.readString(JS);

        assertTrue(RecipeStore.load(MACHINE).isEmpty());
        // save throws rather than replacing the unreadable sidecar, delete leaves both files
        // alone, and regenerateJS reports -1.
        assertThrows(IllegalStateException.class, () -> RecipeStore.save(recipe("minecraft:diamond", 200)));
        RecipeStore.delete(a, MACHINE);
        assertEquals(-1, RecipeStore.regenerateJS(MACHINE));
        assertEquals(broken, Files.readString(json));
        assertEquals(js, Files.readString(JS));
    }
}
