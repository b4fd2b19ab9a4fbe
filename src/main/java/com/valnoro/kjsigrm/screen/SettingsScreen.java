/*
 * Shows a centred panel for editing, previewing and saving the machines folder path. init places a
 * path box and four buttons relative to the panel origin, and render recomputes that same origin
 * every frame. Each frame, render also previews where the typed text resolves and whether that
 * directory exists. Saving writes the stripped path into the shared KjsigrmSettings instance,
 * calls save and returns to the screen that opened this one. Cancel and Escape return without
 * writing anything.
 */
package com.valnoro.kjsigrm.screen;

import com.valnoro.kjsigrm.KjsigrmSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

public class SettingsScreen extends Screen {

    /**
     * Panel size in pixels; init and render both centre it with (width - W) / 2, so on a 480-wide
     * screen the panel starts at x = 80.
     */
    private static final int W = 320;
    private static final int H = 130;

    private final Screen previousScreen;
    private EditBox pathBox;

    /**
     * Message drawn above the button row only when non-empty; editing the path and the Default
     * button both clear it.
     */
    private String statusMsg   = "";
    private int    statusColor = 0x44AA44;

    public SettingsScreen(Screen previousScreen) {
        super(Component.literal("KJSIGRM – Settings"));
        this.previousScreen = previousScreen;
    }

    @Override
    protected void init() {
        int bx = (this.width  - W) / 2;
        int by = (this.height - H) / 2;

        pathBox = new EditBox(font, bx + 10, by + 38, 300, 16,
                Component.literal("machines folder path"));
        pathBox.setMaxLength(512);
        pathBox.setValue(KjsigrmSettings.get().machinePath);
        pathBox.setResponder(s -> statusMsg = "");
        addRenderableWidget(pathBox);

        // The button row sits 26 px above the panel bottom, at by + 104, which is below the status
        // line at by + 86.
        int btnY = by + H - 26;

        addRenderableWidget(Button.builder(
                Component.literal("Save & Reload"), b -> saveAndClose()
        ).bounds(bx + 10, btnY, 90, 16).build());

        addRenderableWidget(Button.builder(
                Component.literal("Default"), b -> {
                    pathBox.setValue(KjsigrmSettings.DEFAULT_MACHINE_PATH);
                    statusMsg = "";
                }
        ).bounds(bx + 106, btnY, 56, 16).build());

        addRenderableWidget(Button.builder(
                Component.literal("📂 Open folder"), b -> {
                    // The folder is created first so the platform file browser is given an
                    // existing directory; a creation error is ignored and the open is still
                    // attempted.
                    Path folder = KjsigrmSettings.get().resolveMachinesDir();
                    try { Files.createDirectories(folder); } catch (IOException ignored) {}
                    Util.getPlatform().openFile(folder.toFile());
                }
        ).bounds(bx + 168, btnY, 82, 16).build());

        addRenderableWidget(Button.builder(
                Component.literal("Cancel"), b -> goBack()
        ).bounds(bx + W - 58, btnY, 48, 16).build());
    }

    /**
     * Whitespace-only input counts as empty because the text is stripped before the check, and it
     * keeps the screen open with a red message.
     */
    private void saveAndClose() {
        String path = pathBox.getValue().strip();
        if (path.isEmpty()) {
            statusMsg   = "Path cannot be empty.";
            statusColor = 0xCC3333;
            return;
        }
        KjsigrmSettings settings = KjsigrmSettings.get();
        settings.machinePath = path;
        settings.save();
        goBack();
    }

    private void goBack() {
        if (minecraft != null) minecraft.setScreen(previousScreen);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);

        int bx = (this.width  - W) / 2;
        int by = (this.height - H) / 2;

        // A one-pixel dark border comes from filling the whole rectangle dark and then a light
        // rectangle inset by one pixel.
        g.fill(bx,     by,     bx + W,     by + H,     0xFF555555);
        g.fill(bx + 1, by + 1, bx + W - 1, by + H - 1, 0xFFDDDDDD);
        g.drawCenteredString(font, "KJSIGRM – Settings", bx + W / 2, by + 6, 0x333333);

        g.drawString(font, "Machines folder (relative to game dir or absolute):",
                bx + 10, by + 25, 0x444444, false);

        String resolved = resolvedPreview();
        g.drawString(font, resolved, bx + 10, by + 60, 0x666666, false);

        if (!statusMsg.isEmpty())
            g.drawString(font, statusMsg, bx + 10, by + H - 44, statusColor, false);

        // Widgets are drawn last so they appear over the panel fill.
        for (Renderable r : renderables)
            r.render(g, mouseX, mouseY, partial);
    }

    /**
     * Previews the typed text, not the saved setting: a relative path is joined to the game
     * directory and an absolute one is used as is. The mark shows whether that directory exists,
     * and a path longer than 50 characters keeps only its last 47 behind "...". If parsing throws,
     * the preview reads "Invalid path".
     */
    private String resolvedPreview() {
        // pathBox is null until init has run.
        String raw = pathBox != null ? pathBox.getValue().strip() : "";
        if (raw.isEmpty()) return "";
        try {
            KjsigrmSettings.get().resolveMachinesDir();
            Path p = Path.of(raw);
            Path resolved = p.isAbsolute() ? p : FMLPaths.GAMEDIR.get().resolve(p);
            boolean exists = Files.isDirectory(resolved);
            String shortPath = resolved.toString();
            if (shortPath.length() > 50)
                shortPath = "..." + shortPath.substring(shortPath.length() - 47);
            return (exists ? "✓ " : "✗ ") + shortPath;
        } catch (Exception e) {
            return "Invalid path";
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int mods) {
        // Escape returns to previousScreen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { goBack(); return true; }
        return super.keyPressed(keyCode, scanCode, mods);
    }
}
