/*
 * Plays the advanced settings of a Custom Machinery recipe through the host. openEditor resets
 * settings, script and saved recipes for a KJD Press machine and opens its editor from the hub.
 * The tests then switch panels, type into boxes, scroll and save, and check the screen dump or the
 * written script. clickBox finds a visible EditBox by its label and clicks just inside it.
 * colourOf renders the open screen into a fresh GuiGraphics and reads the colour recorded for one
 * drawn text.
 */
package com.valnoro.kjsigrm.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.valnoro.kjsigrm.KjsigrmSettings;
import com.valnoro.kjsigrm.TestGame;
import com.valnoro.kjsigrm.recipe.AdvancedData;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.recipe.RecipeStore;

import host.GameHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.Test;

/** The advanced settings of a Custom Machinery recipe, played through the host from the hub. */
class RecipeAdvancedScreenTest {
    private static final String SCRIPT = "kubejs/server_scripts/kjsigrm/cm_kjd_press.js";
    /**
     * Two layers of three rows. The string is compared verbatim with the Pattern box and, after
     * whitespace is collapsed, with the script.
     */
    private static final String PATTERN = "[[\"aaa\",\"a a\",\"aaa\"],[\"bbb\",\"bmb\",\"bbb\"]]";

    /** KJD Press in the default machines folder, with no saved recipes; its editor opened from the hub. */
    private static GameHost openEditor() throws IOException {
        GameHost host = TestGame.host();
        Path dir = TestGame.GAME_DIR;
        // Deleting the settings file and reloading starts every test from default settings,
        // including the default machines folder used below.
        Files.deleteIfExists(dir.resolve("kjsigrm_settings.json"));
        KjsigrmSettings.reload();
        Files.deleteIfExists(dir.resolve(SCRIPT));
        Files.deleteIfExists(dir.resolve("kjsigrm/recipes/cm_kjd_press.json"));
        Path machines = Files.createDirectories(dir.resolve(KjsigrmSettings.DEFAULT_MACHINE_PATH));
        Files.writeString(machines.resolve("kjd_press.json"), """
                {"name": "KJD Press", "gui": [
                  {"type": "custommachinery:slot", "id": "input", "x": 40, "y": 30},
                  {"type": "custommachinery:slot", "id": "output", "x": 100, "y": 30},
                  {"type": "custommachinery:player_inventory", "x": 8, "y": 84}]}""");
        host.run("key K");
        host.run("press Custom Machinery");
        host.run("press KJD Press");
        return host;
    }

    /** Clicks into the first visible box whose label contains the text, as a player clicks it. */
    private static void clickBox(GameHost host, String label) {
        for (GuiEventListener child : host.screen().children())
            if (child instanceof EditBox box && box.visible && box.getMessage().getString().contains(label)) {
                // The 2-pixel offset puts the click inside the box rather than on its top-left
                // corner.
                host.run("click " + (box.getX() + 2) + " " + (box.getY() + 2));
                return;
            }
        // fail throws, so a missing box stops the test here rather than at a later, less clear
        // assertion.
        fail("No box labelled " + label);
    }

    /** The colour the open screen draws this text in. */
    private static int colourOf(GameHost host, String text) {
        GuiGraphics g = new GuiGraphics();
        host.screen().render(g, 0, 0, 0);
        // The first drawn entry whose text equals the given text supplies the colour; orElseThrow
        // fails the test if that text was never drawn.
        return g.drawn().stream().filter(d -> d.what().equals(text)).findFirst().orElseThrow().color();
    }

    @Test
    void aPastedStructureAndOtherPanelsReachTheMachineScript() throws IOException {
        GameHost host = openEditor();
        // The input slot at 40, 30 and the output at 100, 30 are 60 apart in x, as are the screen
        // points 280 and 340.
        host.run("drag minecraft:coal 280 128"); // into the input slot, then the output slot
        host.run("drag minecraft:diamond 340 128");
        host.run("press + Advanced");
        assertInstanceOf(RecipeAdvancedScreen.class, host.screen());

        // Structure: paste the call, parse it, then edit one key's value.
        host.minecraft().keyboardHandler.setClipboard(
                ".requireStructure(" + PATTERN + ", {\"a\": \"minecraft:stone\", \"b\": \"minecraft:polished_blackstone_bricks\"})");
        clickBox(host, "Paste KubeJS here");
        host.run("key CTRL+V");
        host.run("press Parse");
        clickBox(host, "Key a");
        // The typed text is appended to the parsed value of key a, making minecraft:stone_slab.
        host.run("type _slab");
        String shown = host.run("screen");
        assertTrue(shown.contains("box \"" + PATTERN + "\" (Pattern)"), shown);
        assertTrue(shown.contains("box \"minecraft:polished_blackstone_bricks\" (Key b)"), shown);

        // Block: the id shows red while unknown and green once it names a block, with its icon.
        host.run("press Block");
        host.run("press + Add Block");
        host.run("click 300 118"); // the entry's block id box
        host.run("type minecraft:ston");
        // 0xFF5555 is red and 0x55FF55 green: "minecraft:ston" names no block, while one more
        // typed letter does.
        assertEquals(0xFF5555, colourOf(host, "minecraft:ston"));
        host.run("type e");
        assertEquals(0x55FF55, colourOf(host, "minecraft:stone"));
        assertTrue(host.run("screen").contains("item minecraft:stone x1"));

        // Weather sits below the visible part of the list: scroll it into view.
        assertTrue(host.run("press Weather").startsWith("No widget"));
        for (int i = 0; i < 11; i++) host.run("scroll 150 200 -1");
        host.run("press Weather");
        host.run("press Rain");
        host.run("press Save");
        assertInstanceOf(RecipeCreatorScreen.class, host.screen());

        // Reopened, the screen shows what was saved; Cancel drops a new edit.
        host.run("press + Advanced");
        assertTrue(host.run("screen").contains("box \"minecraft:stone_slab\" (Key a)"));
        clickBox(host, "Key a");
        host.run("type _wall");
        // Cancel drops the _wall edit, so the script still holds stone_slab.
        host.run("press Cancel");
        host.run("press ▶ Save");

        String script = TestGame.read(SCRIPT);
        // Whitespace is collapsed so only the tokens of the structure call matter, not how the
        // script breaks its lines.
        assertTrue(script.replaceAll("\\s+", " ").contains(".requireStructure( " + PATTERN
                + ", { \"a\": \"minecraft:stone_slab\", \"b\": \"minecraft:polished_blackstone_bricks\" } )"), script);
        // A block entry given only an id is written with these default arguments.
        assertTrue(script.contains(".requireBlock(\"minecraft:stone\", false, 0, 0, 0, 0, 0, 0, 1, \"==\", \"increasing\")"), script);
        assertTrue(script.contains(".requireWeather(\"rain\")"), script);
        assertTrue(script.contains(".produceItem(\"minecraft:diamond\")"), script);
    }

    @Test
    void refreshFindsADatapackBiomeAndThePickerAddsTheChosenIdToItsBox() throws IOException {
        GameHost host = openEditor();
        Path world = TestGame.GAME_DIR.resolve("saves/kjd_world");
        TestGame.deleteTree(world);
        host.run("press + Advanced");
        host.run("press Dimension"); // offers dimensions, not dimension types
        clickBox(host, "namespace:id");
        host.run("type minecraft:");
        String dimensions = host.run("screen");
        // the_nether is offered, while overworld_caves, which is not in this list, is not.
        assertTrue(dimensions.contains("\"minecraft:the_nether\" at") && !dimensions.contains("overworld_caves"), dimensions);
        host.run("press Biome");
        Path biomes = Files.createDirectories(world.resolve("datapacks/kjd_pack/data/kjdpack/worldgen/biome"));
        // The biome file is created after the screen has scanned, so it only appears once ↻ scans
        // again.
        Files.writeString(biomes.resolve("glow_caves.json"), "{}");

        clickBox(host, "namespace:id");
        host.run("type glow");
        assertFalse(host.run("screen").contains("kjdpack:glow_caves"), "not yet scanned");
        host.run("press ↻");
        clickBox(host, "namespace:id");
        assertTrue(host.run("screen").contains("\"kjdpack:glow_caves\" at"), "offered once rescanned");
        // DOWN then ENTER takes the highlighted suggestion into the box.
        host.run("key DOWN");
        host.run("key ENTER");

        host.run("press …");
        assertInstanceOf(RegistryPickerScreen.class, host.screen());
        host.run("type des");
        String picker = host.run("screen");
        assertTrue(picker.contains("\"minecraft:desert\" at 204,102") && !picker.contains("minecraft:plains"), picker);
        // The point 260, 106 lies in the desert row drawn at 204, 102. Choosing it returns to the
        // advanced screen and appends the id after ", ".
        host.run("click 260 106");
        assertInstanceOf(RecipeAdvancedScreen.class, host.screen());
        String shown = host.run("screen");
        assertTrue(shown.contains("box \"kjdpack:glow_caves, minecraft:desert\""), shown);
    }

    @Test
    void savedValuesLongerThanABoxsDefaultLimitComeBackWhole() throws IOException {
        GameHost host = openEditor();
        // Each value is longer than the 32 characters a plain EditBox accepts by default: the ids
        // are 60 characters, the table 44 and the recipe id 40.
        String ids = "minecraft:overworld, minecraft:the_nether, minecraft:the_end";
        String table = "minecraft:chests/village/village_weaponsmith";
        String command = "tellraw @a {\"text\":\"the press is done\"}";
        String recipeId = "custommachinery:kjd_press_long_recipe_id";
        RecipeData data = new RecipeData();
        data.mode = RecipeData.Mode.CUSTOM_MACHINERY;
        data.machineId = "custommachinery:kjd_press";
        data.setItem(1, "minecraft:diamond", 1, true);
        data.advanced = new AdvancedData();
        // The same list fills whitelist and blacklist for both dimension and biome, hence the four
        // boxes counted below.
        data.advanced.dimensionWhitelist = data.advanced.dimensionBlacklist = ids;
        data.advanced.biomeWhitelist = data.advanced.biomeBlacklist = ids;
        data.advanced.lootTable = table;
        data.advanced.customRecipeId = recipeId;
        data.advanced.commandEntries.add(new AdvancedData.CommandEntry("onEnd", command, 4, true));
        RecipeStore.save(data);

        host.run("press Back");
        host.run("press ✎1");
        host.run("press diamond");
        host.run("press + Advanced");
        StringBuilder shown = new StringBuilder();
        for (String panel : new String[]{"Dimension", "Biome", "Command"}) shown.append(host.run("press " + panel)).append(host.run("screen"));
        // Eleven scroll steps bring the General and Loot Table entries into view.
        for (int i = 0; i < 11; i++) host.run("scroll 150 200 -1");
        for (String panel : new String[]{"General", "Loot Table"}) shown.append(host.run("press " + panel)).append(host.run("screen"));
        // The split keeps trailing empty parts with -1, so the part count minus one is the exact
        // number of boxes showing the whole list.
        assertEquals(4, shown.toString().split("box \"" + ids + "\"", -1).length - 1, shown.toString());
        for (String value : new String[]{table, command, recipeId})
            assertTrue(shown.toString().contains("box \"" + value + "\""), value + " in " + shown);
    }
}
