// Stand-in for NeoForge 21.1: the generic configuration screen of a mod. It lists the mod's config
// files by type; a type the mod has no file of cannot be opened. Done returns to the mod list.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private static final String[] TYPES = {"Client", "Common", "Server", "Startup"};

    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    public ModContainer getMod() { return mod; }

    @Override
    protected void init() {
        for (int i = 0; i < TYPES.length; i++) {
            Button button = addRenderableWidget(Button.builder(Component.literal(TYPES[i] + " settings"), b -> {})
                    .bounds(width / 2 - 100, 40 + i * 24, 200, 20).build());
            button.active = false;
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
