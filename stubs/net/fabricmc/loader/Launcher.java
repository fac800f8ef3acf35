// Stand-in for Fabric Loader's launcher: reads fabric.mod.json, hands its mixin configs to Mixin,
// loads the game and the mods through the Mixin transformer, calls the main and client
// entrypoints and runs the client until its input ends.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    static final GameClassLoader GAME_LOADER = new GameClassLoader(Launcher.class.getClassLoader());

    public static void main(String[] args) throws Exception {
        launch(Path.of(args.length == 2 && args[0].equals("--gameDir") ? args[1] : ""));
    }

    /** Runs the game once (Mixin's state is global) and returns the class loader of the game and its mods. */
    public static ClassLoader launch(Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        JsonObject mod;
        // Only the first fabric.mod.json on the class path is read here; Fabric Loader reads every
        // mod's.
        try (Reader reader = new InputStreamReader(GAME_LOADER.getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Each mixins entry must be a string here, whereas Fabric Loader also accepts an object
        // naming the config and its environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Object client = GAME_LOADER.loadClass("net.minecraft.class_310").getConstructor().newInstance();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Both lists must exist, and each name must be a class with a no-argument constructor;
        // Fabric Loader also allows absent lists and method or field references.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) newEntrypoint(name)).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) newEntrypoint(name)).onInitializeClient();
        }
        client.getClass().getMethod("method_1514").invoke(client);
        return GAME_LOADER;
    }

    private static Object newEntrypoint(JsonElement name) throws Exception {
        return GAME_LOADER.loadClass(name.getAsString()).getConstructor().newInstance();
    }

    /** Defines the game's and the mods' classes itself, as the Mixin transformer makes them. */
    static final class GameClassLoader extends ClassLoader {
        private static final List<String> GAME_PACKAGES = List.of("net.minecraft.", "net.fabricmc.fabric.", "com.replaymod.", "com.soldador.");

        IMixinTransformer transformer;

        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (GAME_PACKAGES.stream().noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = transformer.transformClassBytes(name, name, classBytes(name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                return loaded;
            }
        }

        byte[] classBytes(String name) throws ClassNotFoundException {
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) {
                    throw new ClassNotFoundException(name);
                }
                return in.readAllBytes();
            } catch (IOException ex) {
                throw new ClassNotFoundException(name, ex);
            }
        }
    }
}
