/*
 * Drives the vanilla recipe editors end to end through a GameHost by sending it text commands such
 * as key, press, click, drag, give, useon and type, then reading the open screen and its menu. The
 * helpers turn menu slot indices into screen points, carry items on the cursor, fill the slot
 * modal and read what a ghost slot holds. Each test checks the status text returned after Save and
 * the KubeJS script written under kubejs/server_scripts/kjsigrm. All helpers use the static host,
 * so every test calls start first, which also deletes the scripts it will read so files from
 * earlier runs cannot satisfy a contains check.
 */
package com.valnoro.kjsigrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorScreen;
import com.valnoro.kjsigrm.screen.SlotModalScreen;

import host.GameHost;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.Slot;

import org.junit.jupiter.api.Test;

/** The vanilla recipe editors, played through the host as a player does, from the hub or the item. */
class VanillaEditorTest {

    /**
     * Shared by every helper and set only by start, so start must run before any other helper in a
     * test.
     */
    private static GameHost host;

    /**
     * saveWithARequiredSlotEmptyShowsWhyAndWritesNothing expects an empty string here for a script
     * that was deleted by start and never written.
     */
    private static String script(String mode) {
        return TestGame.read("kubejs/server_scripts/kjsigrm/vanilla_" + mode + ".js");
    }

    /**
     * Only the named modes are deleted; other vanilla scripts are kept, and the slot modal test
     * passes no modes because it never saves.
     */
    private static void start(String... modes) throws IOException {
        host = TestGame.host();
        for (String mode : modes)
            Files.deleteIfExists(TestGame.GAME_DIR.resolve("kubejs/server_scripts/kjsigrm/vanilla_" + mode + ".js"));
    }

    /**
     * Fails the test at once when the hub or a slot modal is open instead of the editor, which
     * guards every slot helper below.
     */
    private static RecipeCreatorScreen editor() {
        return assertInstanceOf(RecipeCreatorScreen.class, host.screen());
    }

    private static RecipeCreatorMenu menu() {
        return editor().getMenu();
    }

    /** The screen point in the middle of a menu slot of the open editor. */
    private static String at(int menuSlot) {
        Slot slot = menu().getSlot(menuSlot);
        // Offsets are relative to the editor's left and top edges, and +8 reaches the middle of a
        // 16-pixel slot; with guiLeft 100 and slot.x 8 the click lands at x 116.
        return (editor().getGuiLeft() + slot.x + 8) + " " + (editor().getGuiTop() + slot.y + 8);
    }

    private static void click(int menuSlot) {
        host.run("click " + at(menuSlot));
    }

    /** Gives the item, picks it up from hotbar slot 0 of the editor, clicks it into the slots, and puts it back. */
    private static void place(String item, int... slots) {
        // Menu slots run ghost slots first, then the 27 main inventory slots, then the hotbar, so
        // with 10 ghost slots hotbar slot 0 is menu slot 37.
        int hotbar = menu().getGhostSlotCount() + 27;
        host.run("give " + item);
        // The first click picks the stack up and the stack stays on the cursor while it fills each
        // slot, so one give can fill several slots, as in 0, 1 and 3 of the shaped grid.
        click(hotbar);
        for (int slot : slots) click(slot);
        // Putting the stack back empties the cursor; set depends on that, because a slot clicked
        // with an empty cursor opens the modal instead of taking an item.
        click(hotbar);
    }

    /** Clicks the slot with an empty cursor, fills the modal's id (and count) and presses OK. */
    private static void set(int slot, String id, String count) {
        click(slot);
        assertInstanceOf(SlotModalScreen.class, host.screen());
        fill(0, id);
        // A null count leaves the count box as the modal opened it.
        if (count != null) fill(1, count);
        host.run("press OK");
    }

    /** Clicks the n-th text box of the open screen, erases it and types the text. */
    private static void fill(int n, String text) {
        // Boxes are counted in the screen's children order, so on a slot modal box 0 is the id and
        // box 1 is the count.
        EditBox box = host.screen().children().stream().filter(EditBox.class::isInstance)
                .map(EditBox.class::cast).skip(n).findFirst().orElseThrow();
        // The +2 offset puts the click inside the box so it takes focus before the keys are sent.
        host.run("click " + (box.getX() + 2) + " " + (box.getY() + 2));
        // One BACKSPACE per character of the current value, so any prefilled text is gone before
        // typing.
        for (int i = box.getValue().length(); i > 0; i--) host.run("key BACKSPACE");
        host.run("type " + text);
    }

    private static String save() {
        host.run("press Save");
        // The text of the screen, including the status line after saving, is what the tests search
        // for ✓ or ✗ messages.
        return host.run("screen");
    }

    private static String ghost(int slot) {
        String tag = menu().getGhostTag(slot);
        var stack = menu().getGhostItem(slot);
        // A tag wins over an item, and an empty slot gives "", so three sticks read "3
        // minecraft:stick" and a tag slot reads just its tag.
        return !tag.isEmpty() ? tag : stack.isEmpty() ? "" : stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Test
    void shapedAndShapelessFromTheHubWriteTheirScripts() throws IOException {
        start("shaped", "shapeless");
        // K opens the hub, and each Shaped, Shapeless or Smithing button opens its editor from
        // there.
        host.run("key K");
        Screen hub = assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        host.run("press Shaped");
        // Grid slots 0 to 8 run row by row, so planks in 0, 1, 3 and 4 make the 2x2 "AA " rows,
        // with the logs tag in slot 8 as B and slot 9 as the output.
        place("minecraft:oak_planks", 0, 1, 3);
        host.run("drag minecraft:oak_planks " + at(4));
        set(8, "#minecraft:logs", null);
        set(9, "minecraft:stick", "4");
        assertTrue(save().contains("✓ Recipe saved"));
        assertTrue(script("shaped").contains("""
                  event.shaped(
                    Item.of('minecraft:stick', 4),
                    ['AA ',
                     'AA ',
                     '  B'],
                    {
                      A: 'minecraft:oak_planks',
                      B: '#minecraft:logs'
                    }
                  );
                """), script("shaped"));

        host.run("press Back");
        // Back returns to the very same hub object, not a new one.
        assertSame(hub, host.screen());
        host.run("press Shapeless");
        // Shapeless ingredients are written in slot order, so slots 0, 4 and 8 give coal, the tag,
        // then coal.
        host.run("drag minecraft:coal " + at(0));
        set(4, "#c:ingots", null);
        place("minecraft:coal", 8);
        set(9, "minecraft:iron_ingot", "2");
        assertTrue(save().contains("✓ Recipe saved"));
        assertTrue(script("shapeless").contains("""
                    Item.of('minecraft:iron_ingot', 2),
                    ['minecraft:coal', '#c:ingots', 'minecraft:coal']
                """), script("shapeless"));
    }

    @Test
    void cookingEditorsFromTheItemWriteTimeAndXp() throws IOException {
        start("smelting", "smoking", "blasting");
        for (String[] c : List.of(new String[]{"furnace", "smelting"}, new String[]{"smoker", "smoking"},
                new String[]{"blast_furnace", "blasting"})) {
            host.run("give kjsigrm:recipe_creator");
            // Using the creator item on the block opens the editor for that block's recipe kind.
            host.run("useon minecraft:" + c[0]);
            place("minecraft:beef", 0);
            set(1, "minecraft:cooked_beef", "2");
            // With no modal open, text box 0 is the cooking time and box 1 the xp, as the expected
            // cookingTime(100) and xp(0.35) show.
            fill(0, "100");
            fill(1, "0.35");
            assertTrue(save().contains("✓ Recipe saved"), c[1]);
            assertTrue(script(c[1]).contains("event." + c[1]
                    + "(Item.of('minecraft:cooked_beef', 2), 'minecraft:beef').xp(0.35).cookingTime(100);"), script(c[1]));
            host.run("press Back");
            // Back from an editor opened by the item still lands on the hub.
            assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        }
    }

    @Test
    void stonecuttingWritesItsScriptAndClearEmptiesTheRecipe() throws IOException {
        start("stonecutting");
        host.run("give kjsigrm:recipe_creator");
        host.run("useon minecraft:stonecutter");
        host.run("drag minecraft:stone " + at(0));
        set(1, "minecraft:cobblestone", "2");
        assertTrue(save().contains("✓ Recipe saved"));
        String written = script("stonecutting");
        assertTrue(written.contains("event.stonecutting(Item.of('minecraft:cobblestone', 2), 'minecraft:stone');"), written);

        // Clear empties both ghost slots; the failed save after it must leave the earlier script
        // as it was.
        host.run("press Clear");
        assertEquals(List.of("", ""), List.of(ghost(0), ghost(1)));
        assertTrue(save().contains("✗ No input item"));
        assertEquals(written, script("stonecutting"));
    }

    @Test
    void smithingWritesTheTemplateBaseAndAddition() throws IOException {
        start("smithing");
        host.run("key K");
        host.run("press Smithing");
        // Smithing slots are 0 template, 1 base, 2 addition and 3 output; an output with no count
        // set is written with count 1.
        host.run("drag minecraft:netherite_upgrade_smithing_template " + at(0));
        place("minecraft:diamond_sword", 1);
        set(2, "minecraft:netherite_ingot", null);
        host.run("drag minecraft:netherite_sword " + at(3));
        assertTrue(save().contains("✓ Recipe saved"));
        assertTrue(script("smithing").contains("event.smithing(Item.of('minecraft:netherite_sword', 1), "
                + "'minecraft:netherite_upgrade_smithing_template', 'minecraft:diamond_sword', 'minecraft:netherite_ingot');"),
                script("smithing"));
    }

    @Test
    void saveWithARequiredSlotEmptyShowsWhyAndWritesNothing() throws IOException {
        start("shaped", "smelting", "smithing");
        host.run("key K");
        host.run("press Shaped");
        // Shaped checks the output slot before the grid, so each message appears only once the
        // earlier slot is filled.
        assertTrue(save().contains("✗ No output item in slot 9"));
        set(9, "minecraft:stick", null);
        assertTrue(save().contains("✗ No ingredient in crafting grid"));

        host.run("press Back");
        host.run("press Smelting");
        assertTrue(save().contains("✗ No input item"));
        set(0, "minecraft:iron_ore", null);
        assertTrue(save().contains("✗ No output item"));

        host.run("press Back");
        host.run("press Smithing");
        assertTrue(save().contains("✗ No base item"));
        set(1, "minecraft:diamond_sword", null);
        assertTrue(save().contains("✗ No addition item"));
        set(2, "minecraft:netherite_ingot", null);
        assertTrue(save().contains("✗ No output item"));
        // A directory at the script's path makes the write fail, which gives the "Could not save"
        // message instead of a crash.
        var blocked = Files.createDirectories(TestGame.GAME_DIR.resolve("kubejs/server_scripts/kjsigrm/vanilla_smithing.js"));
        set(3, "minecraft:netherite_sword", null);
        assertTrue(save().contains("✗ Could not save the recipe"), "a script that cannot be written");
        // The directory is removed so that reading the script afterwards gives an empty string.
        Files.delete(blocked);

        for (String mode : List.of("shaped", "smelting", "smithing")) assertEquals("", script(mode), mode);
    }

    @Test
    void slotModalAppliesOnlyOnOkAndAnEmptyOrUnknownIdClearsTheSlot() throws IOException {
        start();
        host.run("key K");
        host.run("press Shapeless");
        set(9, "minecraft:stick", "0");
        // A count of 0 is raised to 1 rather than emptying the slot.
        assertEquals("1 minecraft:stick", ghost(9), "a count below 1 becomes 1");
        set(9, "minecraft:stick", "3");

        click(9);
        var boxes = host.screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        // Reopening a filled slot prefills the modal with its id and count.
        assertEquals(List.of("minecraft:stick", "3"), List.of(boxes.get(0).getValue(), boxes.get(1).getValue()));
        fill(0, "minecraft:coal");
        // Cancel and ESCAPE both close the modal and keep the slot as it was; only OK applies the
        // typed values.
        host.run("press Cancel");
        assertEquals("3 minecraft:stick", ghost(9));
        click(9);
        fill(0, "minecraft:coal");
        host.run("key ESCAPE");
        assertInstanceOf(RecipeCreatorScreen.class, host.screen());
        assertEquals("3 minecraft:stick", ghost(9));

        set(9, "#minecraft:planks", null);
        assertEquals("#minecraft:planks", ghost(9));
        click(9);
        assertEquals("#minecraft:planks", host.screen().children().stream().filter(EditBox.class::isInstance)
                .map(EditBox.class::cast).findFirst().orElseThrow().getValue(), "a tag slot reopens on its tag");
        host.run("press Cancel");
        set(9, "minecraft:no_such_item", null);
        assertEquals("", ghost(9));
        set(0, "minecraft:coal", null);
        set(0, "", null);
        assertEquals("", ghost(0));
        // The screen dump no longer lists the cleared item.
        assertFalse(host.run("screen").contains("item minecraft:coal"));
    }
}
