// Stand-in for FML's and JEI's part of loading a mod: finds each mod by the
// META-INF/neoforge.mods.toml on the classpath, constructs its @Mod classes with the parameters FML
// hands them, posts the start-up events on its mod bus, and gives its @JeiPlugin classes JEI's GUI
// handler registration.
package host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    public Map<String, ModContainer> mods() { return Collections.unmodifiableMap(mods); }
    public Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers() { return Collections.unmodifiableMap(ghostHandlers); }

    /** Loads every mod on the classpath for the given side, with the game's options for key mappings. */
    public void load(Dist dist, Options options) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> pluginClasses = new ArrayList<>();
        // Every .class beside each toml is loaded, without initialising it, to read its
        // annotations, and a class that fails to load or link is skipped; FML instead finds @Mod
        // classes from its scan of the mod file and does not load each class to do so.
        for (URL toml : Collections.list(loader.getResources(MODS_TOML))) {
            List<String> ids = modIds(toml);
            for (String name : classNames(toml)) {
                Class<?> c;
                try {
                    c = Class.forName(name, false, loader);
                } catch (ReflectiveOperationException | LinkageError e) {
                    continue;
                }
                Mod mod = c.getAnnotation(Mod.class);
                if (mod != null && ids.contains(mod.value())
                        && (mod.dist().length == 0 || Arrays.asList(mod.dist()).contains(dist))) modClasses.add(c);
                if (c.isAnnotationPresent(JeiPlugin.class)) pluginClasses.add(c);
            }
            ids.forEach(id -> {
                mods.put(id, new ModContainer(id, BusBuilder.builder().build()));
                // Only each mod's en_us.json is read, once at load, and merged into the one
                // Language instance; the game itself reads language files from resource packs on
                // every resource reload.
                loadLanguage(loader, id);
            });
        }

        // Common entry points are constructed before those of one side.
        modClasses.sort(Comparator.comparingInt(c -> c.getAnnotation(Mod.class).dist().length));
        for (Class<?> c : modClasses) construct(c, mods.get(c.getAnnotation(Mod.class).value()), dist);

        for (ModContainer mod : mods.values()) {
            IEventBus bus = mod.getEventBus();
            // RegisterEvent goes out only for the registries listed in BuiltInRegistries.REGISTRY,
            // all of them to one mod before the next; NeoForge also covers registries that mods
            // create and posts each registry to every mod in turn.
            for (ResourceKey<?> key : BuiltInRegistries.REGISTRY.keySet().stream()
                    .map(id -> BuiltInRegistries.REGISTRY.get(id).key()).toList()) {
                @SuppressWarnings("unchecked")
                ResourceKey<? extends Registry<?>> registryKey = (ResourceKey<? extends Registry<?>>) key;
                bus.post(new RegisterEvent(registryKey, BuiltInRegistries.REGISTRY.get(registryKey.location())));
            }
            bus.post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) {
                bus.post(new RegisterKeyMappingsEvent(options));
                bus.post(new RegisterMenuScreensEvent());
            }
        }

        IGuiHandlerRegistration registration = new IGuiHandlerRegistration() {
            @Override
            public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
                ghostHandlers.put(guiClass, handler);
            }
        };
        for (Class<?> c : pluginClasses) {
            try {
                ((IModPlugin) c.getDeclaredConstructor().newInstance()).registerGuiHandlers(registration);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create JEI plugin " + c.getName(), e);
            }
        }
    }

    private static void construct(Class<?> modClass, ModContainer container, Dist dist) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1)
            throw new IllegalStateException(modClass.getName() + " must have exactly one public constructor");
        Class<?>[] types = constructors[0].getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = container.getEventBus();
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = dist;
            else throw new IllegalStateException("Unsupported constructor argument " + types[i] + " in " + modClass.getName());
        }
        try {
            constructors[0].newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The modId of each [[mods]] table (the dependency tables name other mods). */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String table = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String t = line.strip();
                if (t.startsWith("[")) table = t;
                Matcher m = MOD_ID.matcher(line);
                // Only a line of the form modId = "..." under a [[mods]] header counts, so single
                // quotes or inline tables are missed, unlike FML, which parses the file as full
                // TOML.
                if (m.find() && table.equals("[[mods]]")) ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** The classes beside the toml: in its directory tree or its jar. */
    private static List<String> classNames(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        if ("jar".equals(toml.getProtocol())) {
            JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
            for (JarEntry e : Collections.list(jar.entries()))
                if (e.getName().endsWith(".class")) names.add(toClassName(e.getName()));
            return names;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(p -> p.toString().endsWith(".class"))
                    .forEach(p -> names.add(toClassName(root.relativize(p).toString().replace('\\', '/'))));
        }
        return names;
    }

    private static String toClassName(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static void loadLanguage(ClassLoader loader, String modId) {
        try (InputStream in = loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                Language.getInstance().inject(entries);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read the language file of " + modId, e);
        }
    }
}
