/*
 * Turns a RecipeData capture into a KubeJS server-script snippet and appends it to a
 * per-recipe-type .js file in the game directory's kubejs/server_scripts/kjsigrm folder. write is
 * the entry point: it creates the folder, asks buildSnippet for the text and getFileName for the
 * target, then appends. Both buildSnippet and getFileName switch on data.mode. Each builder
 * returns a complete ServerEvents.recipes block, so snippets appended to one file stack up as
 * separate event handlers. The custom-machine builder chains calls from item, energy, heat, fluid,
 * stress and optional advanced settings, while the vanilla builders read fixed slot indices from
 * data.items.
 */
package com.valnoro.kjsigrm.recipe;

import com.valnoro.kjsigrm.KubeJSIGRM;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public class KubeJSRecipeWriter {

    /**
     * Resolved once when the class loads, from the game directory FMLPaths reports; every write
     * goes into this one folder.
     */
    private static final Path SCRIPTS_DIR =
        FMLPaths.GAMEDIR.get().resolve("kubejs/server_scripts/kjsigrm");

    /**
     * Returns true once the snippet is appended and false when creating the folder or writing
     * throws IOException. That error is logged, not rethrown, so callers only see the flag.
     * Runtime exceptions thrown by the builders are not caught here.
     */
    public static boolean write(RecipeData data) {
        try {
            // createDirectories does not fail when the folder already exists, so this runs on
            // every call.
            Files.createDirectories(SCRIPTS_DIR);
            String snippet = buildSnippet(data);
            Path target = SCRIPTS_DIR.resolve(getFileName(data));
            // CREATE plus APPEND means the first write creates the file and later writes add to
            // its end. Nothing truncates the file, so earlier recipes stay, and writing the same
            // data twice leaves two copies.
            Files.writeString(target, snippet, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            KubeJSIGRM.LOGGER.info("[KJSIGRM] Recipe appended to {}", target);
            return true;
        } catch (IOException e) {
            KubeJSIGRM.LOGGER.error("[KJSIGRM] Failed to write recipe", e);
            return false;
        }
    }

    /**
     * Custom-machine recipes get one file per machine, and each vanilla mode gets one shared file.
     * The switch has no default, so a new enum constant needs a case here and in buildSnippet.
     */
    private static String getFileName(RecipeData data) {
        return switch (data.mode) {
            case CUSTOM_MACHINERY -> {
                String name = data.machineId.contains(":")
                    ? data.machineId.substring(data.machineId.indexOf(':') + 1) : data.machineId;
                String safe = name.replace("/", "_").replace(" ", "_");
                yield "cm_" + safe + ".js";
            }
            case MINECRAFT_SHAPED         -> "vanilla_shaped.js";
            case MINECRAFT_SHAPELESS      -> "vanilla_shapeless.js";
            case MINECRAFT_SMELTING       -> "vanilla_smelting.js";
            case MINECRAFT_SMOKING        -> "vanilla_smoking.js";
            case MINECRAFT_BLASTING       -> "vanilla_blasting.js";
            case MINECRAFT_STONECUTTING   -> "vanilla_stonecutting.js";
            case MINECRAFT_SMITHING       -> "vanilla_smithing.js";
        };
    }

    private static String buildSnippet(RecipeData data) {
        return switch (data.mode) {
            case CUSTOM_MACHINERY         -> buildCM(data);
            case MINECRAFT_SHAPED         -> buildShaped(data);
            case MINECRAFT_SHAPELESS      -> buildShapeless(data);
            case MINECRAFT_SMELTING       -> buildSmelting(data);
            case MINECRAFT_SMOKING        -> buildSmoking(data);
            case MINECRAFT_BLASTING       -> buildBlasting(data);
            case MINECRAFT_STONECUTTING   -> buildStonecutting(data);
            case MINECRAFT_SMITHING       -> buildSmithing(data);
        };
    }

    /**
     * Package-visible route to the custom-machine text that does not touch the disk.
     */
    static String buildCMSnippet(RecipeData data) {
        return buildCM(data);
    }

    /**
     * Builds one chained JavaScript expression that starts at custom_machine(machineId,
     * recipeTime) and adds each configured requirement as ".method(...)" on its own line. Sections
     * run in a fixed order: items, energy, heat, temperature, fluids, stress, then advanced. A
     * section with zero or blank values adds nothing, so an empty recipe is just the constructor
     * call followed by the closing ";".
     */
    private static String buildCM(RecipeData data) {
        StringBuilder sb = new StringBuilder();
        // The header carries today's date in ISO form, so writing the same data on two days gives
        // different first lines.
        sb.append("// [KJSIGRM] Custom Machinery recipe – ").append(data.machineId)
          .append(" (").append(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE)).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.recipes.custommachinery.custom_machine(\"")
          .append(data.machineId).append("\", ").append(data.recipeTime).append(")");

        // Items
        for (var e : data.items.entrySet()) {
            // Entries follow the iteration order of data.items. The map key is the slot index,
            // which the slot-id fallback below reuses.
            RecipeData.ItemEntry item = e.getValue();
            // Slots whose item id is blank are left out entirely.
            if (item.itemId().isBlank()) continue;
            // The output flag wins over onEnd, so an entry with both set becomes produceItem.
            String method = item.output() ? "produceItem"
                          : item.onEnd()  ? "requireItemOnEnd"
                          : "requireItem";
            // Double quotes in the id are backslash-escaped because the id lands inside a
            // JavaScript double-quoted string.
            String baseId = item.fullId().replace("\"", "\\\"");
            // A count of 4 with "minecraft:iron_ingot" gives "4x minecraft:iron_ingot". A count of
            // 1 or less writes the bare id.
            String itemStr = item.count() > 1
                ? item.count() + "x " + baseId
                : baseId;
            sb.append("\n    .").append(method).append("(\"").append(itemStr).append("\"");
            if (item.useSlotId()) {
                // The slot name comes from cmItemSlotIds under the same key. If no name is stored
                // there, it falls back to "slot_" plus the key, for example key 3 becomes
                // "slot_3".
                String slotId = data.cmItemSlotIds.getOrDefault(e.getKey(), "slot_" + e.getKey());
                sb.append(", \"").append(slotId).append("\"");
            }
            sb.append(")");
            // A chance is added only below 1.0, attached to the call just closed. It is formatted
            // to two decimals in ROOT locale so the separator is always a period, for example 0.5
            // becomes ".chance(0.50)".
            if (item.chance() < 1.0f)
                sb.append(".chance(")
                  .append(String.format(java.util.Locale.ROOT, "%.2f", item.chance())).append(")");
        }

        // Energy
        if (data.inputEnergyAmount > 0) {
            // Only a positive amount emits a call. The per-tick flag picks the variant.
            String method = data.inputEnergyPerTick ? "requireEnergyPerTick" : "requireEnergy";
            sb.append("\n    .").append(method).append("(")
              .append(data.inputEnergyAmount).append(")");
        }
        if (data.outputEnergyAmount > 0) {
            String method = data.outputEnergyPerTick ? "produceEnergyPerTick" : "produceEnergy";
            sb.append("\n    .").append(method).append("(")
              .append(data.outputEnergyAmount).append(")");
        }

        // Heat
        if (data.requireHeatAmount > 0) {
            // Heat amounts go through fmtNum, so 5.0 is written "5" and 2.5 is written "2.5".
            sb.append("\n    .").append(data.requireHeatPerTick ? "requireHeatPerTick" : "requireHeat")
              .append("(").append(fmtNum(data.requireHeatAmount)).append(")");
        }
        if (data.produceHeatAmount > 0) {
            sb.append("\n    .").append(data.produceHeatPerTick ? "produceHeatPerTick" : "produceHeat")
              .append("(").append(fmtNum(data.produceHeatAmount)).append(")");
        }
        // Emitted only when both the method name and the range are non-null and non-blank. The
        // method name is written exactly as stored and the range is stripped.
        if (data.heatTempMethod != null && !data.heatTempMethod.isBlank()
                && data.heatTempRange != null && !data.heatTempRange.isBlank()) {
            sb.append("\n    .").append(data.heatTempMethod)
              .append("(\"").append(data.heatTempRange.strip()).append("\"");
            // Only requireTemp takes the unit as a third argument.
            if ("requireTemp".equals(data.heatTempMethod))
                sb.append(", \"").append(data.heatTempUnit).append("\"");
            sb.append(")");
        }

        // Fluids
        for (int i = 0; i < data.fluids.size(); i++) {
            // The loop uses an index because the same position is used to look up cmFluidSlotIds.
            RecipeData.FluidEntry fluid = data.fluids.get(i);
            if (fluid.fluidId().isBlank()) continue;
            // The method name is built from direction, capitalised type and an optional suffix.
            // For example, type "gas" with output and per-tick set gives "produceGasPerTick", and
            // an empty type with neither gives "requireFluid".
            String typeCap = fluid.type().isEmpty() ? "Fluid"
                : Character.toUpperCase(fluid.type().charAt(0)) + fluid.type().substring(1);
            String dir = fluid.output() ? "produce" : "require";
            String tick = fluid.perTick() ? "PerTick" : "";
            String method = dir + typeCap + tick;
            // Type "source" writes only the amount, with no id or slot. Other types write "amount
            // x id", for example 1000 and "minecraft:water" become "1000x minecraft:water".
            if ("source".equals(fluid.type())) {
                sb.append("\n    .").append(method).append("(")
                  .append(fluid.amount()).append(")");
            } else {
                sb.append("\n    .").append(method)
                  .append("(\"").append(fluid.amount()).append("x ").append(fluid.fluidId()).append("\"");
                // The slot name is added only when cmFluidSlotIds has an entry at this index. A
                // shorter list just leaves the argument off.
                if (fluid.useSlotId() && i < data.cmFluidSlotIds.size()) {
                    sb.append(", \"").append(data.cmFluidSlotIds.get(i)).append("\"");
                }
                sb.append(")");
            }
            // The chance is formatted the same way as item chances: two decimals, ROOT locale,
            // only below 1.0.
            if (fluid.chance() < 1.0f)
                sb.append(".chance(").append(String.format(java.util.Locale.ROOT, "%.2f", fluid.chance())).append(")");
        }

        // Stress Units
        if (data.suInput) {
            // Speed is capped at 256, and Math.min with an int literal yields a float.
            // Float-to-string conversion writes 128 as "128.0".
            String method = data.suInputScaling ? "requireScalingSU" : "requireSU";
            float inSpeed = Math.min(data.suInputSpeed, 256);
            sb.append("\n    .").append(method).append("(")
              .append(inSpeed).append(", ").append(data.suInputStressImpact).append(")");
        }
        if (data.suOutput) {
            // The output speed gets the same 256 cap and float formatting as the input speed.
            float outSpeed = Math.min(data.suOutputSpeed, 256);
            sb.append("\n    .produceSU(")
              .append(outSpeed).append(", ").append(data.suOutputStressCapacity).append(")");
        }

        // ── Advanced ──
        if (data.advanced != null) {
            // ensureNonNull runs before any field is read. Several string and list fields below
            // are then used without their own null checks.
            AdvancedData adv = data.advanced;
            adv.ensureNonNull();

            // Structure
            if (adv.structure != null && !adv.structure.patternRaw.isBlank()) {
                // patternRaw is inserted unquoted as a JavaScript expression, so it must already
                // be valid script text, such as an array literal. The keys map follows as an
                // object literal with every key and value quoted.
                sb.append("\n    .requireStructure(\n");
                sb.append("      ").append(adv.structure.patternRaw).append(",\n");
                sb.append("      {");
                boolean firstKey = true;
                for (var e : adv.structure.keys.entrySet()) {
                    // A comma goes before every pair except the first.
                    if (!firstKey) sb.append(", ");
                    sb.append(" \"").append(e.getKey()).append("\": \"")
                      .append(e.getValue()).append("\"");
                    firstKey = false;
                }
                sb.append(" }\n    )");
            }

            // Each XP and level call is emitted only for a positive amount, and its own per-tick
            // flag picks the variant.
            if (adv.xpRequire > 0) sb.append("\n    .")
                .append(adv.xpRequirePerTick ? "requireXpPerTick" : "requireXp")
                .append("(").append(adv.xpRequire).append(")");
            if (adv.xpProduce > 0) sb.append("\n    .")
                .append(adv.xpProducePerTick ? "produceXpPerTick" : "produceXp")
                .append("(").append(adv.xpProduce).append(")");
            if (adv.levelRequire > 0) sb.append("\n    .")
                .append(adv.levelRequirePerTick ? "requireLevelPerTick" : "requireLevel")
                .append("(").append(adv.levelRequire).append(")");
            if (adv.levelProduce > 0) sb.append("\n    .")
                .append(adv.levelProducePerTick ? "produceLevelPerTick" : "produceLevel")
                .append("(").append(adv.levelProduce).append(")");

            // Zero or above emits, so a negative value turns this off. requireArg writes "==" as a
            // bare number and other comparators as a quoted range, for example ">" with 7 becomes
            // "(7,)" in quotes.
            if (adv.redstoneValue >= 0)
                sb.append("\n    .requireRedstone(").append(requireArg(adv.redstoneCmp, adv.redstoneValue)).append(")");
            if (!adv.weather.isBlank()) {
                sb.append("\n    .requireWeather(\"").append(adv.weather).append("\")");
            }
            // toJsArray turns the comma-separated field into a JavaScript array of quoted ids.
            if (!adv.dimensionWhitelist.isBlank())
                sb.append("\n    .dimensionWhitelist(").append(toJsArray(adv.dimensionWhitelist)).append(")");
            if (!adv.dimensionBlacklist.isBlank())
                sb.append("\n    .dimensionBlacklist(").append(toJsArray(adv.dimensionBlacklist)).append(")");
            if (!adv.biomeWhitelist.isBlank())
                sb.append("\n    .biomeWhitelist(").append(toJsArray(adv.biomeWhitelist)).append(")");
            if (!adv.biomeBlacklist.isBlank())
                sb.append("\n    .biomeBlacklist(").append(toJsArray(adv.biomeBlacklist)).append(")");
            if (!adv.buttonPressed.isBlank())
                sb.append("\n    .requireButtonPressed(\"").append(adv.buttonPressed.strip()).append("\")");
            if (!adv.buttonReleased.isBlank())
                sb.append("\n    .requireButtonReleased(\"").append(adv.buttonReleased.strip()).append("\")");
            // A radius below 1 is omitted, and a radius above 32 is clamped to 32.
            if (adv.chunkloadRadius >= 1)
                sb.append("\n    .chunkload(").append(Math.min(adv.chunkloadRadius, 32)).append(")");
            if (adv.mustSeeSky)
                sb.append("\n    .mustSeeSky()");

            if (!adv.requireTime.isBlank())
                sb.append("\n    .requireTime(\"").append(adv.requireTime.strip()).append("\")");

            // Block Entries
            for (var be : adv.blockEntries) {
                // Entries with a blank block are skipped. The entry's method name is used both as
                // the call written and to choose the argument layout.
                if (be.block.isBlank()) continue;
                sb.append("\n    .").append(be.method).append("(");
                // The argument order differs by method family, and each case's comment gives its
                // order. The requireBlock and default layouts differ only by the comparator.
                switch (be.method) {
                    case "requireBlock" -> {
                        // (block, whitelist, startX, startY, startZ, endX, endY, endZ, amount, comparator, order)
                        sb.append("\"").append(be.block).append("\", ")
                          .append(be.whitelist).append(", ")
                          .append(be.startX).append(", ").append(be.startY).append(", ").append(be.startZ).append(", ")
                          .append(be.endX).append(", ").append(be.endY).append(", ").append(be.endZ).append(", ")
                          .append(be.amount).append(", \"").append(be.comparator).append("\", ")
                          .append("\"").append(be.order).append("\"");
                    }
                    // The place variants carry neither whitelist nor comparator.
                    case "placeBlockOnStart", "placeBlockOnEnd" -> {
                        // (block, startX, startY, startZ, endX, endY, endZ, amount, order)
                        sb.append("\"").append(be.block).append("\", ")
                          .append(be.startX).append(", ").append(be.startY).append(", ").append(be.startZ).append(", ")
                          .append(be.endX).append(", ").append(be.endY).append(", ").append(be.endZ).append(", ")
                          .append(be.amount).append(", ")
                          .append("\"").append(be.order).append("\"");
                    }
                    case "breakAndPlaceBlockOnStart", "breakAndPlaceBlockOnEnd",
                         "destroyAndPlaceBlockOnStart", "destroyAndPlaceBlockOnEnd" -> {
                        // (block, startX, startY, startZ, endX, endY, endZ, amount, breakFilter, whitelist, order)
                        sb.append("\"").append(be.block).append("\", ")
                          .append(be.startX).append(", ").append(be.startY).append(", ").append(be.startZ).append(", ")
                          .append(be.endX).append(", ").append(be.endY).append(", ").append(be.endZ).append(", ")
                          .append(be.amount).append(", ")
                          .append("\"").append(be.breakFilter).append("\", ")
                          .append(be.whitelist).append(", ")
                          .append("\"").append(be.order).append("\"");
                    }
                    // Any other method name gets the requireBlock layout without the comparator.
                    default -> {
                        // Other block methods (no comparator)
                        sb.append("\"").append(be.block).append("\", ")
                          .append(be.whitelist).append(", ")
                          .append(be.startX).append(", ").append(be.startY).append(", ").append(be.startZ).append(", ")
                          .append(be.endX).append(", ").append(be.endY).append(", ").append(be.endZ).append(", ")
                          .append(be.amount).append(", ")
                          .append("\"").append(be.order).append("\"");
                    }
                }
                sb.append(")");
            }

            // Durability Ops
            for (var op : adv.durabilityOps) {
                // A blank ingredient is skipped. Any type other than damageNoBreak or repair,
                // including unknown ones, maps to damageItem.
                if (op.ingredient.isBlank()) continue;
                String method = switch (op.type) {
                    case "damageNoBreak" -> "damageItemNoBreak";
                    case "repair" -> "repairItem";
                    default -> "damageItem";
                };
                sb.append("\n    .").append(method).append("(\"")
                  .append(op.ingredient.strip()).append("\", ").append(op.amount);
                // The slot argument is written only when it is non-blank.
                if (!op.slot.isBlank())
                    sb.append(", \"").append(op.slot.strip()).append("\"");
                sb.append(")");
            }

            // Entity Entries
            for (var ent : adv.entityEntries) {
                if (ent.filter.isBlank()) continue;
                // A method whose name contains "health", in any case, keeps a fractional amount
                // through fmtNum. Other methods truncate it to int, so 2.5 is written "2.5" for
                // health and "2" otherwise. The radius is always truncated toward zero.
                boolean isHealth = ent.method.toLowerCase().contains("health");
                String amtStr = isHealth ? fmtNum(ent.amount) : String.valueOf((int) ent.amount);
                sb.append("\n    .").append(ent.method).append("(")
                  .append(amtStr).append(", ").append((int) ent.radius).append(", ")
                  .append("\"").append(ent.filter.strip()).append("\", ")
                  .append(ent.whitelist).append(")");
            }

            // Drop Entries
            for (var dr : adv.dropEntries) {
                // Check actual method name first to catch start/end methods regardless of mode
                boolean isItemOnly = dr.method.equals("dropItemOnStart") || dr.method.equals("dropItemOnEnd");
                // Mode matching is case-sensitive. Any mode other than exactly "Any" or "List"
                // counts as single mode, which needs an item, and the item-only methods ignore
                // mode altogether.
                boolean isAny = dr.mode.equals("Any") && !isItemOnly;
                boolean isList = dr.mode.equals("List") && !isItemOnly;
                // Single mode requires an item
                if (!isItemOnly && !isAny && !isList && dr.item.isBlank()) continue;

                // Any mode maps consumeDropOnStart and consumeDropOnEnd to their "Any" forms and
                // every other name to checkAnyDrop. List mode maps them to plural forms with
                // checkDrops as the default.
                String actualMethod;
                if (isItemOnly) {
                    actualMethod = dr.method;
                } else if (isAny) {
                    actualMethod = switch (dr.method) {
                        case "consumeDropOnStart" -> "consumeAnyDropOnStart";
                        case "consumeDropOnEnd" -> "consumeAnyDropOnEnd";
                        default -> "checkAnyDrop";
                    };
                } else if (isList) {
                    actualMethod = switch (dr.method) {
                        case "consumeDropOnStart" -> "consumeDropsOnStart";
                        case "consumeDropOnEnd" -> "consumeDropsOnEnd";
                        default -> "checkDrops";
                    };
                } else {
                    actualMethod = dr.method;
                }

                sb.append("\n    .").append(actualMethod).append("(");

                // Item-only calls take just the item. Any mode takes amount and radius with no
                // item. List mode takes item, radius and whitelist. Single mode takes item, amount
                // and radius.
                if (isItemOnly) {
                    sb.append("\"").append(dr.item.strip()).append("\"");
                } else if (isAny) {
                    sb.append(dr.amount).append(", ").append(fmtNum(dr.radius));
                } else if (isList) {
                    sb.append("\"").append(dr.item.strip()).append("\", ")
                      .append(fmtNum(dr.radius)).append(", ").append(dr.whitelist);
                } else {
                    sb.append("\"").append(dr.item.strip()).append("\", ")
                      .append(dr.amount).append(", ").append(fmtNum(dr.radius));
                }
                sb.append(")");
            }

            // Command Entries
            for (var cmd : adv.commandEntries) {
                // Blank commands are skipped, and a timing other than eachTick or onEnd runs on
                // start.
                if (cmd.command.isBlank()) continue;
                String method = switch (cmd.timing) {
                    case "eachTick" -> "runCommandEachTick";
                    case "onEnd" -> "runCommandOnEnd";
                    default -> "runCommandOnStart";
                };
                // Backslashes are doubled before quotes are escaped. In the other order, the
                // backslash added in front of each quote would itself be doubled, breaking the
                // string.
                sb.append("\n    .").append(method).append("(\"")
                  .append(cmd.command.strip().replace("\\", "\\\\").replace("\"", "\\\"")).append("\", ")
                  .append(cmd.permLevel).append(", ")
                  .append(cmd.log).append(")");
            }

            // Fuel
            if (adv.fuelAmount > 0)
                sb.append("\n    .requireFuel(").append(adv.fuelAmount).append(")");

            // Item Transforms (optional slots)
            for (var t : adv.itemTransformEntries) {
                // A transform needs both an input and an output.
                if (t.input.isBlank() || t.output.isBlank()) continue;
                sb.append("\n    .transformItem(\"").append(t.input.strip()).append("\", \"")
                  .append(t.output.strip()).append("\"");
                // Slots are positional, so once either slot is set both are written, with a blank
                // one as "". A transformer is written only inside this branch, that is, when at
                // least one slot is set.
                if (!t.inputSlot.isBlank() || !t.outputSlot.isBlank()) {
                    sb.append(", \"").append(t.inputSlot.strip()).append("\", \"")
                      .append(t.outputSlot.strip()).append("\"");
                    if (!t.transformer.isBlank()) sb.append(", \"").append(t.transformer.strip()).append("\"");
                }
                sb.append(")");
            }

            // Loot Table Output
            if (adv.lootTable != null && !adv.lootTable.isBlank()) {
                sb.append("\n    .lootTableOutput(\"")
                  .append(adv.lootTable.strip()).append("\"");
                // Luck is added only when it is non-zero.
                if (adv.lootTableLuck != 0.0) sb.append(", ").append(fmtNum(adv.lootTableLuck));
                sb.append(")");
            }

            // Position
            if (adv.posX != null || adv.posY != null || adv.posZ != null) {
                // Null axes become empty strings. The call is emitted when any axis is non-blank,
                // and blank axes are written as "".
                String px = adv.posX != null ? adv.posX : "";
                String py = adv.posY != null ? adv.posY : "";
                String pz = adv.posZ != null ? adv.posZ : "";
                if (!px.isBlank() || !py.isBlank() || !pz.isBlank()) {
                    sb.append("\n    .requirePosition(\"").append(px.strip()).append("\", \"")
                      .append(py.strip()).append("\", \"").append(pz.strip()).append("\")");
                }
            }

            // Radiation Entries
            for (var r : adv.radiationEntries) {
                // A zero amount is skipped. The radius is added only for non-emit methods that
                // have useRadius set.
                if (r.amount == 0) continue;
                sb.append("\n    .").append(r.method).append("(").append(fmtNum(r.amount));
                if (!r.isEmit() && r.useRadius) sb.append(", ").append(fmtNum(r.radius));
                sb.append(")");
            }

            // KubeJS Function Calls
            for (var f : adv.functionEntries) {
                // Null or blank function ids are skipped, and an unknown timing falls back to
                // requireFunctionToStart.
                if (f.functionId == null || f.functionId.isBlank()) continue;
                String method = switch (f.timing) {
                    case "onStart" -> "requireFunctionOnStart";
                    case "eachTick" -> "requireFunctionEachTick";
                    case "onEnd" -> "requireFunctionOnEnd";
                    default -> "requireFunctionToStart";
                };
                sb.append("\n    .").append(method).append("(\"")
                  .append(f.functionId.strip()).append("\")");
            }

            // Working Core
            for (var w : adv.workingCoreEntries) {
                // Every entry emits a call, so one with a negative index and no recipe id writes
                // "requireWorkingCore()". An index of 0 or more comes first and the recipe id is
                // optional after it. A negative index writes only the recipe id.
                sb.append("\n    .requireWorkingCore(");
                if (w.coreIndex >= 0) {
                    sb.append(w.coreIndex);
                    if (w.recipeId != null && !w.recipeId.isBlank()) {
                        sb.append(", \"").append(w.recipeId.strip()).append("\"");
                    }
                } else if (w.recipeId != null && !w.recipeId.isBlank()) {
                    sb.append("\"").append(w.recipeId.strip()).append("\"");
                }
                sb.append(")");
            }

            // A priority of 0 is omitted.
            if (adv.priority != 0)
                sb.append("\n    .priority(").append(adv.priority).append(")");
            if (adv.hideFromJEI)
                sb.append("\n    .hideFromJEI()");
            if (adv.resetOnError)
                sb.append("\n    .resetOnError()");
            if (adv.customRecipeId != null && !adv.customRecipeId.isBlank())
                sb.append("\n    .id(\"").append(adv.customRecipeId.strip()).append("\")");

            // Effect Entries: giveEffectEachTick / giveEffectOnEnd
            for (var eff : adv.effectEntries) {
                // A blank effect is skipped. A timing other than eachTick gives giveEffectOnEnd.
                if (eff.effect.isBlank()) continue;
                String method = "eachTick".equals(eff.timing) ? "giveEffectEachTick" : "giveEffectOnEnd";
                sb.append("\n    .").append(method).append("(")
                  .append("\"").append(eff.effect.strip()).append("\", ")
                  .append(eff.time).append(", ")
                  .append(eff.radius).append(", ")
                  .append(eff.level);
                // The target filter is written as a fifth argument only when it is non-blank.
                if (!eff.filter.isBlank()) sb.append(", \"").append(eff.filter.strip()).append("\"");
                sb.append(")");
            }
        }

        // Closes the single chained statement and then the event handler.
        sb.append(";\n});\n");
        return sb.toString();
    }

    /**
     * Slots 0 to 8 are the 3x3 grid in row-major order and slot 9 is the output. With no output
     * this returns a one-line JavaScript comment, which write still appends and reports as
     * success.
     */
    private static String buildShaped(RecipeData data) {
        RecipeData.ItemEntry output = data.items.get(9);
        if (output == null) return "// [KJSIGRM] Shaped recipe skipped: no output\n";

        // Build grid from slots 0-8
        char[] keys = new char[9];
        // Letters are handed out in first-seen order from 'A'. With at most nine distinct
        // ingredients, the last possible letter is 'I'.
        char nextKey = 'A';
        Map<Character, String> keyMap = new LinkedHashMap<>();

        for (int i = 0; i < 9; i++) {
            RecipeData.ItemEntry item = data.items.get(i);
            // A missing or blank slot becomes a space in the pattern row.
            if (item == null || item.itemId().isBlank()) {
                keys[i] = ' ';
                continue;
            }
            String fullId = item.fullId();
            // Check if this item already has a key
            char existing = 0;
            // Looks up the full id among the letters already used, so the same item in several
            // slots shares one letter. For example, iron in slots 0 and 2 with a stick in slot 4
            // gives rows "A A", " B " and "   ".
            for (var entry : keyMap.entrySet()) {
                if (entry.getValue().equals(fullId)) {
                    existing = entry.getKey();
                    break;
                }
            }
            // 0 means no match, since every assigned letter is 'A' or later.
            if (existing != 0) {
                keys[i] = existing;
            } else {
                keys[i] = nextKey;
                keyMap.put(nextKey, fullId);
                nextKey++;
            }
        }

        StringBuilder sb = new StringBuilder();
        // The leading newline separates this block from text already in the file.
        sb.append("\n// [KJSIGRM] Shaped recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.shaped(\n");
        // Only the output count is written, and grid slots always count as one item each.
        sb.append("    Item.of('").append(output.fullId()).append("', ").append(output.count()).append("),\n");
        sb.append("    ['").append(keys[0]).append(keys[1]).append(keys[2]).append("',\n");
        sb.append("     '").append(keys[3]).append(keys[4]).append(keys[5]).append("',\n");
        sb.append("     '").append(keys[6]).append(keys[7]).append(keys[8]).append("'],\n");
        sb.append("    {\n");

        boolean first = true;
        // LinkedHashMap keeps insertion order, so the key object lists letters alphabetically.
        for (var e : keyMap.entrySet()) {
            if (!first) sb.append(",\n");
            sb.append("      ").append(e.getKey()).append(": '").append(e.getValue()).append("'");
            first = false;
        }
        sb.append("\n    }\n");
        sb.append("  );\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Ingredients come from non-blank slots 0 to 8 in order, each listed once per slot with its
     * count ignored. The same item in two slots therefore appears twice.
     */
    private static String buildShapeless(RecipeData data) {
        RecipeData.ItemEntry output = data.items.get(9);
        if (output == null) return "// [KJSIGRM] Shapeless recipe skipped: no output\n";

        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Shapeless recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.shapeless(\n");
        sb.append("    Item.of('").append(output.fullId()).append("', ").append(output.count()).append("),\n");
        sb.append("    [");
        boolean first = true;
        for (int i = 0; i < 9; i++) {
            RecipeData.ItemEntry item = data.items.get(i);
            if (item == null || item.itemId().isBlank()) continue;
            if (!first) sb.append(", ");
            sb.append("'").append(item.fullId()).append("'");
            first = false;
        }
        sb.append("]\n");
        sb.append("  );\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Slot 0 is the input and slot 1 the output. data.xp and data.recipeTime become the xp and
     * cookingTime calls.
     */
    private static String buildSmelting(RecipeData data) {
        RecipeData.ItemEntry input  = data.items.get(0);
        RecipeData.ItemEntry output = data.items.get(1);
        if (input == null || output == null)
            return "// [KJSIGRM] Smelting recipe skipped: missing items\n";
        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Smelting recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.smelting(Item.of('").append(output.fullId()).append("', ").append(output.count()).append("), '")
          .append(input.fullId()).append("')")
          .append(".xp(").append(data.xp).append(")")
          .append(".cookingTime(").append(data.recipeTime).append(");\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Uses the same slot layout and chained calls as smelting, but through event.smoking.
     */
    private static String buildSmoking(RecipeData data) {
        RecipeData.ItemEntry input  = data.items.get(0);
        RecipeData.ItemEntry output = data.items.get(1);
        if (input == null || output == null)
            return "// [KJSIGRM] Smoking recipe skipped: missing items\n";
        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Smoking recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.smoking(Item.of('").append(output.fullId()).append("', ").append(output.count()).append("), '")
          .append(input.fullId()).append("')")
          .append(".xp(").append(data.xp).append(")")
          .append(".cookingTime(").append(data.recipeTime).append(");\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Uses the same slot layout and chained calls as smelting, but through event.blasting.
     */
    private static String buildBlasting(RecipeData data) {
        RecipeData.ItemEntry input  = data.items.get(0);
        RecipeData.ItemEntry output = data.items.get(1);
        if (input == null || output == null)
            return "// [KJSIGRM] Blasting recipe skipped: missing items\n";
        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Blasting recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.blasting(Item.of('").append(output.fullId()).append("', ").append(output.count()).append("), '")
          .append(input.fullId()).append("')")
          .append(".xp(").append(data.xp).append(")")
          .append(".cookingTime(").append(data.recipeTime).append(");\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Uses slots 0 and 1 like smelting, but writes neither xp nor cooking time.
     */
    private static String buildStonecutting(RecipeData data) {
        RecipeData.ItemEntry input  = data.items.get(0);
        RecipeData.ItemEntry output = data.items.get(1);
        if (input == null || output == null)
            return "// [KJSIGRM] Stonecutting recipe skipped: missing items\n";
        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Stonecutting recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.stonecutting(Item.of('").append(output.fullId()).append("', ").append(output.count()).append("), '")
          .append(input.fullId()).append("');\n");
        sb.append("});\n");
        return sb.toString();
    }

    /**
     * Slot 0 is the template, 1 the base, 2 the addition and 3 the output. Only the template is
     * optional, and a missing one is written as ''.
     */
    private static String buildSmithing(RecipeData data) {
        RecipeData.ItemEntry tmpl  = data.items.get(0);
        RecipeData.ItemEntry base  = data.items.get(1);
        RecipeData.ItemEntry add   = data.items.get(2);
        RecipeData.ItemEntry output = data.items.get(3);
        if (base == null || add == null || output == null)
            return "// [KJSIGRM] Smithing recipe skipped: missing items\n";
        String tmplStr = tmpl != null ? "'" + tmpl.fullId() + "'" : "''";
        StringBuilder sb = new StringBuilder();
        sb.append("\n// [KJSIGRM] Smithing recipe (").append(LocalDate.now()).append(")\n");
        sb.append("ServerEvents.recipes(event => {\n");
        sb.append("  event.smithing(Item.of('").append(output.fullId()).append("', ").append(output.count()).append("), ")
          .append(tmplStr).append(", '")
          .append(base.fullId()).append("', '")
          .append(add.fullId()).append("');\n");
        sb.append("});\n");
        return sb.toString();
    }

    // ── Helpers ────────────────────────────────────────────────────────

    private static String cmpToRange(String cmp, int val) {
        // Maps a comparator to interval notation, for example ">=" with 5 gives "[5,)" and "<"
        // with 5 gives "(,5)". Any other comparator, "==" included, falls back to the ">=" form.
        return switch (cmp) {
            case ">=" -> "[" + val + ",)";
            case ">"  -> "(" + val + ",)";
            case "<"  -> "(," + val + ")";
            case "<=" -> "(," + val + "]";
            default   -> "[" + val + ",)";
        };
    }

    private static String requireArg(String cmp, int val) {
        // "==" is handled here first and written as a bare number, so only range comparators reach
        // cmpToRange.
        return "==".equals(cmp) ? String.valueOf(val) : "\"" + cmpToRange(cmp, val) + "\"";
    }

    private static String fmtNum(double v) {
        // Whole values drop the decimal part, so 3.0 becomes "3" while 0.25 stays "0.25".
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Writes a comma-newline separator unless this is the first item, and always returns false so
     * a caller can assign it straight back to its first flag.
     */
    private static boolean appendSep(StringBuilder sb, boolean first) {
        if (!first) sb.append(",\n");
        return false;
    }

    private static String toJsArray(String commaSep) {
        StringBuilder sb = new StringBuilder("[");
        boolean first = true;
        // Splits on commas, strips each piece and drops empty ones. For example,
        // "minecraft:overworld, ,minecraft:the_nether" yields two quoted ids, and input holding
        // only commas gives "[]".
        for (String part : commaSep.split(",")) {
            String id = part.strip();
            if (id.isEmpty()) continue;
            if (!first) sb.append(", ");
            sb.append("\"").append(id).append("\"");
            first = false;
        }
        sb.append("]");
        return sb.toString();
    }

    private static String blockAmountArg(String cmp, int n) {
        // Formats exactly like requireArg: "==" gives a bare number, and other comparators give a
        // quoted range.
        return "==".equals(cmp) ? String.valueOf(n) : "\"" + cmpToRange(cmp, n) + "\"";
    }
}
