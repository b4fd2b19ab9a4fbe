/*
 * Drives the CobbleGen Galore editor through the host's text commands, as a player would. K opens
 * the hub, two presses open a new editor, and then slots are clicked, JEI ingredients are dragged
 * and boxes are typed into before Save writes the KubeJS script. Positions are panel coordinates
 * taken from CobbleGenScreen's slot constants and shifted by the editor's gui origin. The tests
 * check the written script, the box values that slots fill, the error lines, and where Back and
 * Escape lead.
 */
package com.valnoro.kjsigrm;

import static com.valnoro.kjsigrm.screen.CobbleGenScreen.LEFT_SLOT_X;
import static com.valnoro.kjsigrm.screen.CobbleGenScreen.MAIN_SLOT_Y;
import static com.valnoro.kjsigrm.screen.CobbleGenScreen.MOD_SLOT_X;
import static com.valnoro.kjsigrm.screen.CobbleGenScreen.MOD_SLOT_Y;
import static com.valnoro.kjsigrm.screen.CobbleGenScreen.OUT_SLOT_X;
import static com.valnoro.kjsigrm.screen.CobbleGenScreen.RIGHT_SLOT_X;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.menu.CobbleGenMenu;
import com.valnoro.kjsigrm.screen.CobbleGenScreen;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;

import host.GameHost;

import java.nio.file.Files;

import net.minecraft.client.gui.components.EditBox;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The CobbleGen Galore editor, opened from the hub and filled as a player does. */
class CobbleGenScreenTest {

    /**
     * Save writes this path under the game directory. TestGame.read gives "" while the file is
     * absent, and the last test relies on that to prove nothing was written.
     */
    private static final String SCRIPT = "kubejs/server_scripts/kjsigrm/cobblegengalore.js";

    private GameHost host;
    private CobbleGenScreen editor;

    /**
     * Runs before each test so that a script left by an earlier test cannot satisfy a later check.
     * TestGame.host also closes the screen and empties both inventories.
     */
    @BeforeEach
    void noScript() throws Exception {
        host = TestGame.host();
        Files.deleteIfExists(TestGame.GAME_DIR.resolve(SCRIPT));
    }

    /**
     * Returns the hub so a test can check that Back or Escape lands on that same screen instance.
     * It also asserts that the server side holds a CobbleGenMenu.
     */
    private RecipeCreatorHubScreen open() {
        host.run("key K");
        var hub = assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        host.run("press CobbleGen Galore");
        host.run("press New CobbleGen Galore Recipe");
        editor = assertInstanceOf(CobbleGenScreen.class, host.screen());
        assertInstanceOf(CobbleGenMenu.class, host.serverPlayer().containerMenu);
        return hub;
    }

    /** Clicks at (x, y) of the editor's panel. */
    private String click(int x, int y, String button) {
        // The 4-pixel shift puts the click inside the slot rather than on its top-left corner.
        return host.run("click " + (editor.getGuiLeft() + x + 4) + " " + (editor.getGuiTop() + y + 4) + " " + button);
    }

    private String drag(String ingredient, int x, int y) {
        // Drops at the same inset point as click. Fluids are named with a fluid: prefix, as in
        // fluid:minecraft:lava.
        return host.run("drag " + ingredient + " " + (editor.getGuiLeft() + x + 4) + " " + (editor.getGuiTop() + y + 4));
    }

    /**
     * Finds an edit box by its message text, such as "Left" or "Quantity", and throws if no child
     * has that label.
     */
    private EditBox box(String label) {
        return (EditBox) editor.children().stream()
                .filter(c -> c instanceof EditBox b && b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    /** Clicks into the box, empties it and types the text. */
    private void type(String label, String text) {
        EditBox box = box(label);
        host.run("click " + (box.getX() + 3) + " " + (box.getY() + 3));
        // One Backspace is sent per character of the current value, so the box is empty before the
        // new text is typed.
        for (int i = box.getValue().length(); i > 0; i--) host.run("key BACKSPACE");
        host.run("type " + text);
    }

    /** Picks the player's first hotbar stack up onto the cursor. */
    private void pickUpHotbarStack() {
        // Uses the slot's own x and y from the menu, so the click follows wherever the screen
        // draws the inventory.
        var slot = editor.getMenu().getSlot(27);
        click(slot.x, slot.y, "left");
    }

    private boolean shows(String item, int x, int y) {
        // Unlike click, this matches the item listed at the slot's exact top-left position, with a
        // count of 1.
        return host.run("screen").contains("item " + item + " x1 at " + (editor.getGuiLeft() + x) + "," + (editor.getGuiTop() + y));
    }

    @Test
    void fluidDraggedTypedInputDraggedOutputAndCursorModifierAreSaved() {
        host.run("give minecraft:obsidian 2");
        var hub = open();

        // Each slot is filled a different way: Left by a JEI fluid, Right by typing, Output by a
        // JEI item, and Modifier by the cursor stack.
        assertTrue(drag("fluid:minecraft:lava", LEFT_SLOT_X, MAIN_SLOT_Y).startsWith("Dropped"));
        type("Right", "minecraft:stone");
        assertTrue(shows("minecraft:stone", RIGHT_SLOT_X, MAIN_SLOT_Y));
        assertTrue(drag("minecraft:cobblestone", OUT_SLOT_X, MAIN_SLOT_Y).startsWith("Dropped"));
        pickUpHotbarStack();
        click(MOD_SLOT_X, MOD_SLOT_Y, "left");
        assertTrue(shows("minecraft:obsidian", MOD_SLOT_X, MOD_SLOT_Y));
        type("Quantity", "4");
        type("Speed", "20");

        host.run("press Save");
        assertTrue(host.run("screen").contains("Written!"));
        String script = TestGame.read(SCRIPT);
        // Each expected fragment is checked on its own, so a failure names it and shows the whole
        // script. The typed quantity of 4 becomes the count in Item.of.
        for (String field : new String[]{"type: \"cobblegengalore:blockgen\"", "result: Item.of('minecraft:cobblestone', 4)",
                "left: {Name: \"minecraft:lava\"}", "right: {Name: \"minecraft:stone\"}", "speed: 20",
                "modifier: {Name: \"minecraft:obsidian\"}"})
            assertTrue(script.contains(field), field + " in\n" + script);

        host.run("press ← Back");
        assertSame(hub, host.screen());
    }

    @Test
    void inputsAndModifierTakeOnlyBlocksFromTheCursorAndJeiAndRightClickClears() {
        // The three block slots ignore the diamond on the cursor, while Output takes it along with
        // the stack's count of 3.
        host.run("give minecraft:diamond 3");
        var hub = open();
        pickUpHotbarStack();
        click(LEFT_SLOT_X, MAIN_SLOT_Y, "left");
        click(RIGHT_SLOT_X, MAIN_SLOT_Y, "left");
        click(MOD_SLOT_X, MOD_SLOT_Y, "left");
        for (String slot : new String[]{"Left", "Right", "Modifier"})
            assertEquals("", box(slot).getValue(), "no diamond in " + slot);
        click(OUT_SLOT_X, MAIN_SLOT_Y, "left");
        assertEquals("minecraft:diamond", box("Output").getValue());
        assertEquals("3", box("Quantity").getValue());
        // A right-click empties Output and puts Quantity back to 1.
        click(OUT_SLOT_X, MAIN_SLOT_Y, "right");
        assertEquals("", box("Output").getValue());
        assertEquals("1", box("Quantity").getValue());

        // "No drop target" means the slot refused the JEI ingredient. Left refuses an item, and
        // Modifier and Output refuse a fluid, while Right accepts water.
        assertTrue(drag("minecraft:diamond", LEFT_SLOT_X, MAIN_SLOT_Y).startsWith("No drop target"));
        assertTrue(drag("fluid:minecraft:water", MOD_SLOT_X, MOD_SLOT_Y).startsWith("No drop target"));
        assertTrue(drag("fluid:minecraft:water", OUT_SLOT_X, MAIN_SLOT_Y).startsWith("No drop target"));
        drag("minecraft:glass", MOD_SLOT_X, MOD_SLOT_Y);
        drag("fluid:minecraft:water", RIGHT_SLOT_X, MAIN_SLOT_Y);
        assertEquals("minecraft:glass", box("Modifier").getValue());
        assertEquals("minecraft:water", box("Right").getValue());
        click(MOD_SLOT_X, MOD_SLOT_Y, "right");
        click(RIGHT_SLOT_X, MAIN_SLOT_Y, "right");
        assertEquals("", box("Modifier").getValue());
        assertEquals("", box("Right").getValue());
        assertFalse(shows("minecraft:glass", MOD_SLOT_X, MOD_SLOT_Y));

        // Escape goes back to the hub and also closes the server's menu.
        host.run("key ESCAPE");
        assertSame(hub, host.screen());
        assertNull(host.serverPlayer().containerMenu, "the server's menu is closed");
    }

    @Test
    void unknownInputOrModifierShowsItsErrorAndWritesNothing() {
        // Validation runs at Save: the first bad field is reported by its label and no script is
        // written. Editing any box clears the message.
        open();
        type("Left", "minecraft:nothing_here");
        type("Right", "minecraft:water");
        type("Output", "minecraft:cobblestone");
        host.run("press Save");
        assertTrue(host.run("screen").contains("Left: invalid block/fluid"));

        type("Left", "minecraft:lava");
        assertFalse(host.run("screen").contains("invalid"), "an edit clears the error");
        type("Modifier", "minecraft:nothing_here");
        host.run("press Save");
        // The modifier's error carries the label Block below and names only blocks.
        assertTrue(host.run("screen").contains("Block below: invalid block"));
        assertEquals("", TestGame.read(SCRIPT));
    }
}
