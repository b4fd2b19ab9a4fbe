/*
 * Turns a filled-in SummoningAltarData into a KubeJS server-script snippet that registers one
 * altar recipe, then appends that snippet to a single script file under the game directory. write
 * creates the folder, calls build and appends the result. build chains one builder call per
 * section that has content, in a fixed order. It hands conditions to buildConditions and each list
 * entry to a per-kind formatter. The formatters share withCount, fmtArg and jsStr for counts and
 * quoting, and appendList decides between inline and multi-line layout; the only shared state is
 * the fixed folder path.
 */
package com.valnoro.kjsigrm.recipe;

import com.valnoro.kjsigrm.KubeJSIGRM;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.neoforged.fml.loading.FMLPaths;

public class SummoningAltarWriter {

    /**
     * Resolved once when the class loads, so every write targets the same summoning_altar.js in
     * this folder.
     */
    private static final Path SCRIPTS_DIR =
            FMLPaths.GAMEDIR.get().resolve("kubejs/server_scripts/kjsigrm");

    /**
     * Any IOException is logged and turned into false, so callers only learn success or failure,
     * never the exception.
     */
    public static boolean write(SummoningAltarData data) {
        try {
            Files.createDirectories(SCRIPTS_DIR);
            String snippet = build(data);
            Path target = SCRIPTS_DIR.resolve("summoning_altar.js");
            // CREATE plus APPEND adds each recipe after earlier ones instead of replacing the
            // file, so writing the same data twice leaves two copies of the block.
            Files.writeString(target, snippet, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            KubeJSIGRM.LOGGER.info("[KJSIGRM] Summoning Altar recipe appended to {}", target);
            return true;
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to write Summoning Altar recipe", e);
            return false;
        }
    }

    /**
     * Blank entries and empty sections are dropped, so only filled parts appear. For example, an
     * altar of minecraft:stone with nothing else gives the dated header, the ServerEvents.recipes
     * opener, ".altar('minecraft:stone')" and the closing ";\n});".
     */
    static String build(SummoningAltarData d) {
        StringBuilder sb = new StringBuilder();
        sb.append("// [KJSIGRM] Summoning Altar recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");

        // Altar
        sb.append("  event.recipes.summoningrituals\n");
        // The altar call is always written; a blank altar becomes '' through fmtArg.
        sb.append("    .altar(").append(fmtArg(d.altar)).append(")");

        // Item Inputs
        List<String> itemIns = d.itemInputs.stream()
                .filter(e -> !e.item.isBlank()).map(SummoningAltarWriter::fmtItemInput)
                .collect(Collectors.toList());
        // Item input strings never contain line breaks, so they are joined inline without going
        // through appendList.
        if (!itemIns.isEmpty())
            sb.append("\n    .itemInputs([").append(String.join(", ", itemIns)).append("])");

        // Entity Inputs — multi-line for builder mode
        List<String> entityIns = d.entityInputs.stream()
                .filter(e -> !e.entity.isBlank()).map(SummoningAltarWriter::fmtEntityInput)
                .collect(Collectors.toList());
        // Builder-mode entries span several lines, which makes appendList switch to one entry per
        // line.
        if (!entityIns.isEmpty()) {
            sb.append("\n    .entityInputs([");
            appendList(sb, entityIns);
            sb.append("])");
        }

        // Item Outputs — multi-line for builder mode
        List<String> itemOuts = d.itemOutputs.stream()
                .filter(o -> !o.item.isBlank()).map(SummoningAltarWriter::fmtItemOutput)
                .collect(Collectors.toList());
        if (!itemOuts.isEmpty()) {
            sb.append("\n    .itemOutputs([");
            appendList(sb, itemOuts);
            sb.append("])");
        }

        // Entity Outputs — multi-line for builder mode
        List<String> entityOuts = d.entityOutputs.stream()
                .filter(o -> !o.entity.isBlank()).map(SummoningAltarWriter::fmtEntityOutput)
                .collect(Collectors.toList());
        if (!entityOuts.isEmpty()) {
            sb.append("\n    .entityOutputs([");
            appendList(sb, entityOuts);
            sb.append("])");
        }

        // Conditions
        String conditions = buildConditions(d);
        // buildConditions returns "" when nothing is set. Otherwise each piece starts with a
        // newline, continuing the chain after the lambda's "c".
        if (!conditions.isEmpty())
            sb.append("\n    .conditions(c => c").append(conditions).append(")");

        // Ticks
        if (d.ticks > 0)
            sb.append("\n    .ticks(").append(d.ticks).append(")");

        // Commands
        List<String> cmds = d.commands.stream().filter(s -> !s.isBlank()).collect(Collectors.toList());
        if (!cmds.isEmpty()) {
            String cmdArr = cmds.stream().map(SummoningAltarWriter::jsStr)
                    .collect(Collectors.joining(", "));
            // Each kept command keeps the tooltip at its own index, so the two arrays stay paired.
            String tooltipArr = IntStream.range(0, Math.min(d.commands.size(), d.commandTooltips.size()))
                    .filter(i -> !d.commands.get(i).isBlank())
                    .mapToObj(i -> jsStr(d.commandTooltips.get(i))).collect(Collectors.joining(", "));
            // Tooltips are only taken up to the shorter list's length. With commands ["a", "",
            // "b"] and tooltips ["t1", "t2"], this gives commands ["a", "b"] and tooltips ["t1"].
            sb.append("\n    .commands([").append(cmdArr).append("], [").append(tooltipArr).append("])");
        }

        // Sacrifice Zone
        if (!d.sacX.isBlank() || !d.sacY.isBlank() || !d.sacZ.isBlank()) {
            // Once any coordinate is filled, blank ones default to "0". Values go in unquoted, so
            // they must already be valid JS numbers.
            String x = d.sacX.isBlank() ? "0" : d.sacX.strip();
            String y = d.sacY.isBlank() ? "0" : d.sacY.strip();
            String z = d.sacZ.isBlank() ? "0" : d.sacZ.strip();
            sb.append("\n    .sacrificeZone([").append(x).append(", ").append(y).append(", ").append(z).append("])");
        }

        // ID
        if (!d.recipeId.isBlank())
            sb.append("\n    .id(").append(jsStr(d.recipeId.strip())).append(")");

        // Ends the builder chain and the event callback. The trailing blank line separates this
        // snippet from the next appended one.
        sb.append(";\n});\n\n");
        return sb.toString();
    }

    // ── Conditions ────────────────────────────────────────────────────────────

    private static String buildConditions(SummoningAltarData d) {
        // Each condition line is indented six spaces so it nests inside the conditions lambda
        // written by build.
        StringBuilder sb = new StringBuilder();

        // Biome
        if (!d.condBiomes.isBlank()) {
            // The regex absorbs whitespace around commas: " a , b " strips to "a , b", which
            // splits to a and b and becomes "\"a\", \"b\"".
            String arr = Arrays.stream(d.condBiomes.strip().split("\\s*,\\s*"))
                    .map(SummoningAltarWriter::jsStr).collect(Collectors.joining(", "));
            sb.append("\n      .biomes([").append(arr).append("])");
        }

        // Dimension
        if (!d.condDimension.isBlank())
            sb.append("\n      .dimension(").append(jsStr(d.condDimension.strip())).append(")");

        // Facing
        if (d.condFacing > 0) {
            // Index 0 is never read because of the > 0 guard; values above 6 are clamped to DOWN.
            String[] dirs = {"", "NORTH", "SOUTH", "EAST", "WEST", "UP", "DOWN"};
            sb.append("\n      .facing(Direction.").append(dirs[Math.min(d.condFacing, 6)]).append(")");
        }

        // Height (mode: 0=None, 1=exact, 2=range, 3=min, 4=max)
        String hA = d.condHeightA.strip(), hB = d.condHeightB.strip();
        // Mode values outside 1 to 4 write nothing, and range mode needs both bounds. Bounds are
        // inserted unquoted as numbers.
        switch (d.condHeightMode) {
            case 1 -> { if (!hA.isBlank()) sb.append("\n      .height(").append(hA).append(")"); }
            case 2 -> { if (!hA.isBlank() && !hB.isBlank())
                sb.append("\n      .height(").append(hA).append(", ").append(hB).append(")"); }
            case 3 -> { if (!hA.isBlank()) sb.append("\n      .minHeight(").append(hA).append(")"); }
            case 4 -> { if (!hA.isBlank()) sb.append("\n      .maxHeight(").append(hA).append(")"); }
        }

        // Light Level
        String lA = d.condLightA.strip(), lB = d.condLightB.strip();
        // Same mode scheme as height: exact, range, min or max, with unquoted values.
        switch (d.condLightMode) {
            case 1 -> { if (!lA.isBlank()) sb.append("\n      .lightLevel(").append(lA).append(")"); }
            case 2 -> { if (!lA.isBlank() && !lB.isBlank())
                sb.append("\n      .lightLevel(").append(lA).append(", ").append(lB).append(")"); }
            case 3 -> { if (!lA.isBlank()) sb.append("\n      .minLightLevel(").append(lA).append(")"); }
            case 4 -> { if (!lA.isBlank()) sb.append("\n      .maxLightLevel(").append(lA).append(")"); }
        }

        // Moon Phase
        if (!d.condMoonPhase.isBlank())
            sb.append("\n      .moonPhase(").append(jsStr(d.condMoonPhase)).append(")");

        // Booleans (only 1 emits the flag)
        if (d.condOpenSky == 1)
            sb.append("\n      .setOpenSky(true)");
        if (d.condSmoked == 1)
            sb.append("\n      .setSmoked(true)");
        if (d.condWaterlogged == 1)
            sb.append("\n      .setWaterlogged(true)");

        // Structures
        if (!d.condStructures.isBlank())
            sb.append("\n      .structures(").append(jsStr(d.condStructures.strip())).append(")");

        // Time (mode: 0=None, 1=range, 2=min, 3=max, 4=custom)
        String tA = d.condTimeA.strip(), tB = d.condTimeB.strip();
        // Modes 1 to 3 insert the bounds unquoted. Mode 4 passes the free text as a quoted string,
        // and that text is not stripped.
        switch (d.condTimeMode) {
            case 1 -> { if (!tA.isBlank() && !tB.isBlank())
                sb.append("\n      .time(").append(tA).append(", ").append(tB).append(")"); }
            case 2 -> { if (!tA.isBlank()) sb.append("\n      .minTime(").append(tA).append(")"); }
            case 3 -> { if (!tA.isBlank()) sb.append("\n      .maxTime(").append(tA).append(")"); }
            case 4 -> { if (!d.condTimeText.isBlank())
                sb.append("\n      .time(").append(jsStr(d.condTimeText)).append(")"); }
        }

        // Weather
        if (d.condWeatherRaining != 0 || d.condWeatherThundering != 0) {
            // Each flag has three states: 0 leaves it unset, 1 writes true and any other nonzero
            // writes false. For example, raining 2 with thundering 0 gives a weather lambda
            // containing only setRaining(false).
            sb.append("\n      .weather(w => w");
            if (d.condWeatherRaining != 0)
                sb.append("\n        .setRaining(").append(d.condWeatherRaining == 1).append(")");
            if (d.condWeatherThundering != 0)
                sb.append("\n        .setThundering(").append(d.condWeatherThundering == 1).append(")");
            sb.append("\n      )");
        }

        return sb.toString();
    }

    // ── Formatters ────────────────────────────────────────────────────────────

    private static String fmtItemInput(SummoningAltarData.ItemInputEntry e) {
        String base = e.item.strip();
        // NBT is wrapped with Item.of only when the item text is a plain id, not an existing
        // expression or literal; otherwise the NBT field is ignored. For example, minecraft:apple
        // with count 3 and NBT {a:1} becomes Item.of('3x minecraft:apple', {a:1}).
        if (!e.nbt.isBlank() && !base.startsWith("Item.of") && !base.startsWith("Ingredient.of")
                && !base.startsWith("'") && !base.startsWith("\"") && !base.startsWith("{")) {
            base = "Item.of(" + fmtArg(withCount(base, e.count)) + ", " + e.nbt.strip() + ")";
        } else {
            base = fmtArg(withCount(base, e.count));
        }
        return base;
    }

    private static String fmtEntityInput(SummoningAltarData.EntityInputEntry e) {
        // The count travels inside the quoted id, so minecraft:pig with count 2 becomes "2x
        // minecraft:pig". Builder mode then adds optional data and tooltip lines.
        String base = "SummoningEntity.input(" + jsStr(withCount(e.entity.strip(), e.count)) + ")";
        if (!e.isBuilder()) return base;
        StringBuilder sb = new StringBuilder(base);
        if (!e.data.isBlank())
            sb.append("\n        .data(").append(e.data.strip()).append(")");
        if (!e.tooltip.isBlank())
            sb.append("\n        .tooltip(").append(jsStr(e.tooltip.strip())).append(")");
        return sb.toString();
    }

    private static String fmtItemOutput(SummoningAltarData.ItemOutputEntry o) {
        String itemStr = o.item.strip();
        String itemArg;
        // Here a leading "{" does not block the Item.of wrap, unlike for inputs, and the result is
        // always placed inside SummoningItem.of.
        if (!o.nbt.isBlank() && !itemStr.startsWith("Item.of") && !itemStr.startsWith("SummoningItem.of")
                && !itemStr.startsWith("'") && !itemStr.startsWith("\"")) {
            itemArg = "Item.of(" + fmtArg(withCount(itemStr, o.count)) + ", " + o.nbt.strip() + ")";
        } else {
            itemArg = fmtArg(withCount(itemStr, o.count));
        }
        String base = "SummoningItem.of(" + itemArg + ")";
        if (!o.isBuilder()) return base;
        StringBuilder sb = new StringBuilder(base);
        // Offset and spread are each written only when at least one axis is nonzero, using fmt so
        // whole numbers print without a decimal part.
        if (o.offsetX != 0 || o.offsetY != 0 || o.offsetZ != 0)
            sb.append("\n        .offset([").append(fmt(o.offsetX)).append(", ").append(fmt(o.offsetY)).append(", ").append(fmt(o.offsetZ)).append("])");
        if (o.spreadX != 0 || o.spreadY != 0 || o.spreadZ != 0)
            sb.append("\n        .spread([").append(fmt(o.spreadX)).append(", ").append(fmt(o.spreadY)).append(", ").append(fmt(o.spreadZ)).append("])");
        return sb.toString();
    }

    private static String fmtEntityOutput(SummoningAltarData.EntityOutputEntry o) {
        String base = "SummoningEntity.output(" + jsStr(withCount(o.entity.strip(), o.count)) + ")";
        if (!o.isBuilder()) return base;
        StringBuilder sb = new StringBuilder(base);
        if (!o.data.isBlank())
            sb.append("\n        .data(").append(o.data.strip()).append(")");
        // Data is inserted raw as a JS expression, while the tooltip is escaped through jsStr.
        if (o.offsetX != 0 || o.offsetY != 0 || o.offsetZ != 0)
            sb.append("\n        .offset([").append(fmt(o.offsetX)).append(", ").append(fmt(o.offsetY)).append(", ").append(fmt(o.offsetZ)).append("])");
        if (o.spreadX != 0 || o.spreadY != 0 || o.spreadZ != 0)
            sb.append("\n        .spread([").append(fmt(o.spreadX)).append(", ").append(fmt(o.spreadY)).append(", ").append(fmt(o.spreadZ)).append("])");
        if (!o.tooltip.isBlank())
            sb.append("\n        .tooltip(").append(jsStr(o.tooltip.strip())).append(")");
        return sb.toString();
    }

    private static String withCount(String item, int count) {
        // Counts of 1 or less leave the text unchanged. Text that already starts with "Nx " is
        // kept as is, so "5x stone" with count 2 stays "5x stone" rather than gaining a second
        // prefix.
        if (count > 1 && !item.isBlank()) {
            if (item.matches("\\d+x .*")) return item;
            return count + "x " + item;
        }
        return item;
    }

    private static String fmt(double v) {
        // Whole values print as longs, so 2.0 becomes "2" while 1.5 stays "1.5". Infinity passes
        // the floor test, so it is excluded explicitly; NaN fails the equality and prints as
        // "NaN".
        if (v == Math.floor(v) && !Double.isInfinite(v)) return String.valueOf((long) v);
        return String.valueOf(v);
    }

    /**
     * Backslashes, double quotes and line breaks are escaped, so a"b becomes "a\"b".
     */
    static String jsStr(String s) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    /**
     * Expressions and literals pass through unchanged, tags are wrapped in Ingredient.of and
     * anything else is single-quoted. For example, "#c:ingots" becomes Ingredient.of('#c:ingots'),
     * "3x minecraft:stone" becomes '3x minecraft:stone', and empty text becomes ''.
     */
    static String fmtArg(String s) {
        s = s.strip();
        if (s.isEmpty()) return "''";
        if (s.startsWith("Item.of") || s.startsWith("Ingredient.of") || s.startsWith("SummoningItem.of")
                || s.startsWith("SummoningEntity.") || s.startsWith("'") || s.startsWith("\"") || s.startsWith("{"))
            return s;
        if (s.startsWith("#")) return "Ingredient.of('" + s + "')";
        return "'" + s + "'";
    }

    private static void appendList(StringBuilder sb, List<String> items) {
        // One multi-line entry is enough to put every entry on its own six-space-indented line.
        // The closing bracket then returns to four spaces; otherwise entries are joined with ", "
        // on one line.
        boolean multiLine = items.stream().anyMatch(s -> s.contains("\n"));
        if (multiLine) {
            for (int i = 0; i < items.size(); i++) {
                sb.append("\n      ").append(items.get(i));
                if (i < items.size() - 1) sb.append(",");
            }
            sb.append("\n    ");
        } else {
            sb.append(String.join(", ", items));
        }
    }
}
