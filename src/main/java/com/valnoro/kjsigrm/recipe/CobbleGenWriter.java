/*
 * Turns a CobbleGenData into a KubeJS server script snippet and appends it to cobblegengalore.js
 * in a scripts folder under the game directory. write creates the folder if needed, calls build,
 * and appends the text, creating the file on first use. It returns false and logs the error
 * instead of throwing when I/O fails. build strips the ids, raises count and speed to at least 1,
 * adds the modifier only when it is not blank, and puts a comma after every field except the last.
 */
package com.valnoro.kjsigrm.recipe;

import com.valnoro.kjsigrm.KubeJSIGRM;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Constructs the CobbleGen Galore KubeJS script block and appends it to
 * kubejs/server_scripts/kjsigrm/cobblegengalore.js
 *
 * Produces:
 *   // [KJSIGRM] CobbleGen Galore recipe (yyyy-MM-dd)
 *   ServerEvents.recipes(event => {
 *     event.custom({
 *       type: "cobblegengalore:blockgen",
 *       result: Item.of('minecraft:obsidian', 1),
 *       left: {Name: "minecraft:lava"},
 *       right: {Name: "minecraft:water"},
 *       speed: 1,
 *       modifier: {Name: "create:testblock"}
 *     })
 *   })
 */
public class CobbleGenWriter {

    /**
     * Resolved once, when the class is loaded, from the game directory.
     */
    private static final Path SCRIPTS_DIR =
            FMLPaths.GAMEDIR.get()
                    .resolve("kubejs/server_scripts/kjsigrm");

    public static boolean write(CobbleGenData data) {
        try {
            Files.createDirectories(SCRIPTS_DIR);
            Path target = SCRIPTS_DIR.resolve("cobblegengalore.js");
            String block = build(data);
            // APPEND adds the block after any earlier ones, so calling write twice with the same
            // data leaves two copies in the file.
            Files.writeString(target, block, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            KubeJSIGRM.LOGGER.info(
                    "[KJSIGRM] CobbleGen Galore recipe appended to {}", target);
            return true;
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error(
                    "[KJSIGRM] Failed to write CobbleGen Galore recipe", e);
            return false;
        }
    }

    static String build(CobbleGenData d) {
        List<String> fields = new ArrayList<>();
        fields.add("type: \"cobblegengalore:blockgen\"");
        String resultId = d.result.strip();
        // Math.max keeps the count at least 1: a resultCount of 0 or -3 is written as 1, while 4
        // stays 4.
        fields.add("result: Item.of('" + resultId + "', " + Math.max(1, d.resultCount) + ")");
        fields.add("left: {Name: \"" + d.left.strip() + "\"}");
        fields.add("right: {Name: \"" + d.right.strip() + "\"}");
        fields.add("speed: " + Math.max(1, d.speed));
        // The modifier line is left out entirely when it is empty or whitespace; the field must
        // not be null.
        if (!d.modifier.isBlank()) {
            fields.add("modifier: {Name: \"" + d.modifier.strip() + "\"}");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("// [KJSIGRM] CobbleGen Galore recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.custom({\n");
        // With six fields, the first five get a trailing comma and the last gets none; without a
        // modifier, five fields give four commas.
        for (int i = 0; i < fields.size(); i++) {
            sb.append("    ").append(fields.get(i));
            if (i < fields.size() - 1) sb.append(",");
            sb.append("\n");
        }
        sb.append("  })\n");
        // The trailing blank line separates this block from the next appended one.
        sb.append("})\n\n");
        return sb.toString();
    }
}
