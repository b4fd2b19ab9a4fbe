/*
 * Exercises the settings screen reached by the hub's ⚙ button, and the mod's Config entry. The
 * machines path is edited in a box and shown resolved against the game directory, marked ✓ or ✗ by
 * whether that folder exists. Only Save & Reload writes kjsigrm_settings.json and reloads
 * KjsigrmSettings. Cancel and Escape return to the hub with nothing changed, and an empty path is
 * refused.
 */
package com.valnoro.kjsigrm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;
import com.valnoro.kjsigrm.screen.SettingsScreen;

import host.GameHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.EditBox;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ⚙ settings screen of the hub, and the mod's Config button. */
class SettingsScreenTest {

    /**
     * The settings file under the game directory. saved reads it as "" when it is absent.
     */
    private static final Path SETTINGS = TestGame.GAME_DIR.resolve("kjsigrm_settings.json");

    /** Other test classes rely on the default machines folder: no settings file, default path. */
    @BeforeEach
    @AfterEach
    void defaultSettings() throws Exception {
        // The game is started before the reset. The reset also runs after each test, so later
        // classes see the default path again.
        TestGame.host();
        Files.deleteIfExists(SETTINGS);
        KjsigrmSettings.reload();
    }

    private static EditBox clickThePathBox(GameHost host) {
        // Takes the first EditBox among the screen's children, which on this screen is the path
        // box.
        EditBox box = (EditBox) host.screen().children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        host.run("click " + (box.getX() + 5) + " " + (box.getY() + 5));
        return box;
    }

    /** Empties the path box as a player does, with Backspace. */
    private static void clearThePath(GameHost host) {
        // The value's length is read after the click, and one Backspace is sent per character.
        for (int i = clickThePathBox(host).getValue().length(); i > 0; i--) host.run("key BACKSPACE");
    }

    private static String saved() throws Exception {
        return Files.exists(SETTINGS) ? Files.readString(SETTINGS) : "";
    }

    @Test
    void saveAndReloadStoresTheStrippedPathAndTheHubListsItsMachines() throws Exception {
        GameHost host = TestGame.host();
        Path folder = TestGame.GAME_DIR.resolve("settingstest_machines");
        Files.createDirectories(folder);
        Files.writeString(folder.resolve("settingstest_mill.json"), "{\"name\": \"Settingstest Mill\"}");
        try {
            host.run("key K");
            var hub = assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
            host.run("press ⚙");
            assertInstanceOf(SettingsScreen.class, host.screen());
            assertTrue(host.run("screen").contains("box \"kubejs/data/custommachinery/machine\""));

            clearThePath(host);
            // The pasted path has spaces on both sides, yet the saved value has none. The ✓ line
            // shows that the resolved folder exists.
            host.minecraft().keyboardHandler.setClipboard("  settingstest_machines  ");
            host.run("key CTRL+V");
            assertTrue(host.run("screen").lines().anyMatch(l -> l.startsWith("  \"✓ ") && l.contains("settingstest_machines\"")),
                    "the resolved folder, which exists");

            // Save & Reload returns to the same hub. Its Custom Machinery list then reads machines
            // from the new folder and shows the mill by its name.
            host.run("press Save & Reload");
            assertSame(hub, host.screen());
            assertTrue(saved().contains("\"machinePath\": \"settingstest_machines\""), saved());
            host.run("press Custom Machinery");
            assertTrue(host.run("screen").contains("button \"Settingstest Mill\""));
        } finally {
            // deleteTree removes the folder and the mill file even when an assertion fails.
            TestGame.deleteTree(folder);
        }
    }

    @Test
    void fileSettingEmptyPathCancelEscapeDefaultAndOpenFolder() throws Exception {
        GameHost host = TestGame.host();
        Path folder = TestGame.GAME_DIR.resolve("settingstest_new");
        TestGame.deleteTree(folder);
        // A file written before the reload makes its path the one the box shows. That folder is
        // never created, so its line is marked ✗.
        Files.writeString(SETTINGS, "{\"machinePath\": \"settingstest_fromfile\"}");
        KjsigrmSettings.reload();
        // The file's contents after the reload. They are compared later to prove that failed,
        // cancelled and escaped edits leave the file untouched.
        String stored = saved();

        host.run("key K");
        host.run("press ⚙");
        String shown = host.run("screen");
        assertTrue(shown.contains("box \"settingstest_fromfile\""), shown);
        assertTrue(shown.lines().anyMatch(l -> l.startsWith("  \"✗ ") && l.contains("settingstest_fromfile\"")), shown);
        clearThePath(host);
        // Saving an empty path keeps the settings screen open with an error.
        host.run("press Save & Reload");
        assertInstanceOf(SettingsScreen.class, host.screen());
        assertTrue(host.run("screen").contains("\"Path cannot be empty.\""));
        assertEquals(stored, saved(), "nothing stored");

        clickThePathBox(host);
        host.run("type settingstest_cancelled");
        host.run("press Cancel");
        assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        host.run("press ⚙");
        clearThePath(host);
        host.run("type settingstest_escaped");
        host.run("key ESCAPE");
        assertInstanceOf(RecipeCreatorHubScreen.class, host.screen());
        assertEquals(stored, saved(), "Cancel and Escape store nothing");
        // The in-memory settings also keep the path read from the file.
        assertEquals("settingstest_fromfile", KjsigrmSettings.get().machinePath);

        host.run("press ⚙");
        clearThePath(host);
        host.run("type settingstest_new");
        host.run("press Save & Reload");
        host.run("press ⚙");
        // Default only fills the box with the default path. Open folder still uses the saved
        // settingstest_new: it creates that folder and prints "Opening" with its path, which is
        // caught by swapping System.out.
        host.run("press Default");
        assertTrue(host.run("screen").contains("box \"kubejs/data/custommachinery/machine\""));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            host.run("press Open folder");
        } finally {
            // System.out is put back even if the press throws.
            System.setOut(out);
        }
        assertTrue(Files.isDirectory(folder), "the saved folder, not the box's");
        assertTrue(printed.toString().contains("Opening " + folder), printed.toString());
        host.run("press Cancel");
        // Cancel after Default leaves settingstest_new as the stored path.
        assertTrue(saved().contains("\"machinePath\": \"settingstest_new\""), saved());
        TestGame.deleteTree(folder);
    }

    @Test
    void configButtonOpensNeoForgesConfigurationScreen() {
        GameHost host = TestGame.host();
        // The host's config command opens NeoForge's ConfigurationScreen for kjsigrm. Done closes
        // it and leaves no screen behind.
        host.run("config");
        var config = assertInstanceOf(ConfigurationScreen.class, host.screen());
        assertEquals("kjsigrm", config.getMod().getModId());
        host.run("press Done");
        assertNull(host.screen());
    }
}
