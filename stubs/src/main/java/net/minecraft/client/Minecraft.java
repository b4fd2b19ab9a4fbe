// Stand-in for Minecraft 1.21.1 (Mojang names): the client. The host makes the one instance and
// joins it to a world; setScreen runs the new screen's init at the window's GUI size.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Minecraft {
    private static Minecraft instance;

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final int guiWidth;
    private final int guiHeight;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable private ClientPacketListener connection;

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Joins the world whose connection, level and player these are. */
    public void joinWorld(ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.connection = connection;
        this.level = level;
        this.player = player;
    }

    @Nullable public ClientPacketListener getConnection() { return connection; }

    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(this, guiWidth, guiHeight);
    }

    /** Runs the task on the client thread after the input or tick that is being handled. */
    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick: the queued tasks, then the screen's tick. */
    public void tick() {
        runTasks();
        if (screen != null) screen.tick();
        runTasks();
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }
}
