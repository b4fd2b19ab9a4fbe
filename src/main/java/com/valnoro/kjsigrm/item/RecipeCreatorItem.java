/*
 * Lets a single-stack tool open recipe-editing menus: sneak-using it on a block picks a menu from
 * that block, and using it in the air opens the recipe hub screen on the client. On the server,
 * useOn checks in this order: summoning-altar-like machines, then the fixed vanilla workstation
 * table, then a Custom Machinery definition whose id matches the one read reflectively from the
 * block entity. If none of these match, it falls back to shaped crafting. Each Recipe Creator menu
 * is opened with extra data holding the mode ordinal and a machine id string, so the client-side
 * menu can be built with the same mode.
 */
package com.valnoro.kjsigrm.item;

import com.valnoro.kjsigrm.data.CustomMachineDefinition;
import com.valnoro.kjsigrm.data.CustomMachineJsonLoader;
import com.valnoro.kjsigrm.menu.RecipeCreatorMenu;
import com.valnoro.kjsigrm.menu.SummoningAltarMenu;
import com.valnoro.kjsigrm.recipe.RecipeData;
import com.valnoro.kjsigrm.screen.RecipeCreatorHubScreen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RecipeCreatorItem extends Item {
    public RecipeCreatorItem() {
        // Limited to one per stack.
        super(new Properties().stacksTo(1));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The § codes are Minecraft formatting codes, gray for the action and white for what it
        // does.
        tooltip.add(Component.literal("§7Right-click in air §fto open the recipe menu"));
        tooltip.add(Component.literal("§7Sneak + Right-click §fon any block to open its recipe editor"));
    }

    // ── Sneak + right-click on block ─────────────────────────────────────────

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level    = ctx.getLevel();
        Player player  = ctx.getPlayer();
        // A use context can come without a player, and both the sneak check and openMenu need one.
        if (player == null) return InteractionResult.PASS;

        // Plain right-click on a block passes, so only a sneak-click reaches the block-specific
        // menus.
        if (!player.isShiftKeyDown()) return InteractionResult.PASS;

        // Menus are opened only on the server; the client skips this block and still returns
        // SUCCESS below, so both sides agree the click was handled.
        if (!level.isClientSide) {
            BlockPos pos    = ctx.getClickedPos();
            Block    block  = level.getBlockState(pos).getBlock();
            BlockEntity be  = level.getBlockEntity(pos);

            if (be != null) {
                String machineId = extractMachineId(be);
                // The altar check wins over everything else, so a machine id such as
                // "custommachinery:summoning_altar" opens the altar menu even if the same id also
                // has a JSON definition.
                if (machineId != null && isSummoningAltarMachine(machineId)) {
                    player.openMenu(new SimpleMenuProvider((id, inv, p) -> new SummoningAltarMenu(id, inv), Component.literal("Summoning Altar")));
                    return InteractionResult.SUCCESS;
                }
            }

            // Vanilla block → open Recipe Creator in block-filtered mode
            RecipeData.Mode vanillaMode = getVanillaBlockMode(block);
            if (vanillaMode != null) {
                // The buffer receives a VarInt then a UTF string, and any reader must consume them
                // in that order; vanilla blocks send an empty id because they carry no machine
                // definition.
                player.openMenu(
                    new SimpleMenuProvider((id, inv, p) -> new RecipeCreatorMenu(id, inv, vanillaMode, null), Component.literal("Recipe Creator")),
                    buf -> { buf.writeVarInt(vanillaMode.ordinal()); buf.writeUtf(""); }
                );
                return InteractionResult.SUCCESS;
            }

            // Try Custom Machinery — find a matching JSON definition by machine id
            CustomMachineDefinition foundDef = null;
            if (be != null) {
                String machineId = extractMachineId(be);
                if (machineId != null) {
                    // Definitions are reloaded on every click, and the first one whose id equals
                    // the block entity's id is used.
                    for (CustomMachineDefinition def : CustomMachineJsonLoader.loadAll()) {
                        if (def.getMachineId().equals(machineId)) { foundDef = def; break; }
                    }
                }
            }
            CustomMachineDefinition def = foundDef;
            // With no matching definition, for example a sneak-click on a dirt block, the menu
            // opens in shaped-crafting mode with a null definition and an empty id in the buffer.
            RecipeData.Mode mode        = (def != null)
                ? RecipeData.Mode.CUSTOM_MACHINERY
                : RecipeData.Mode.MINECRAFT_SHAPED;
            player.openMenu(
                new SimpleMenuProvider((id, inv, p) -> new RecipeCreatorMenu(id, inv, mode, def), Component.literal("Recipe Creator")),
                buf -> { buf.writeVarInt(mode.ordinal()); buf.writeUtf(def != null ? def.getMachineId() : ""); }
            );
        }

        return InteractionResult.SUCCESS;
    }

    private static boolean isSummoningAltarMachine(String machineId) {
        // Locale.ROOT keeps the lowercasing independent of the system locale; the id is matched by
        // substring, so any id containing "summoning" or "altar" counts.
        String lower = machineId.toLowerCase(java.util.Locale.ROOT);
        return lower.contains("summoning") || lower.contains("altar");
    }

    @Nullable
    private static RecipeData.Mode getVanillaBlockMode(Block block) {
        if (block == Blocks.CRAFTING_TABLE)  return RecipeData.Mode.MINECRAFT_SHAPED;
        if (block == Blocks.FURNACE)          return RecipeData.Mode.MINECRAFT_SMELTING;
        if (block == Blocks.SMOKER)           return RecipeData.Mode.MINECRAFT_SMOKING;
        if (block == Blocks.BLAST_FURNACE)    return RecipeData.Mode.MINECRAFT_BLASTING;
        if (block == Blocks.STONECUTTER)      return RecipeData.Mode.MINECRAFT_STONECUTTING;
        if (block == Blocks.SMITHING_TABLE)   return RecipeData.Mode.MINECRAFT_SMITHING;
        return null;
    }

    // ── Right-click in air ────────────────────────────────────────────────────

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The hub screen is set directly on the client with no server menu behind it; the server
        // side only reports success.
        if (level.isClientSide) {
            Minecraft.getInstance().setScreen(new RecipeCreatorHubScreen());
        }
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Attempts to extract a machine ID from a BlockEntity via reflection,
     * trying a few common accessor names.
     * Returns null if no accessor yields an id-like value.
     */
    @Nullable
    private static String extractMachineId(BlockEntity be) {
        // Names are tried in this order, and the first result that looks like an id wins;
        // getMethod only finds public no-argument methods, including inherited ones.
        String[] methodNames = {"getMachineId", "getId", "getType", "getMachine"};
        for (String name : methodNames) {
            try {
                var m = be.getClass().getMethod(name);
                Object result = m.invoke(be);
                // A null result or a string without "custommachinery" or ":" moves on to the next
                // name; exceptions from a missing method or a failed call are swallowed the same
                // way.
                if (result == null) continue;
                String s = result.toString();
                // Only accept if it looks like an id (contains "custommachinery" or ":")
                if (s.contains("custommachinery") || s.contains(":")) return s;
            } catch (Exception ignored) {}
        }
        return null;
    }
}
