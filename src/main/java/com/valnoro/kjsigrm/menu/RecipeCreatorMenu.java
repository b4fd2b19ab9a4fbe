/*
 * Builds the container behind a recipe-creator screen. The recipe mode picks a fixed layout of
 * ghost slot positions, or for custom machinery the slot list of a machine definition, and those
 * ghost slots are added before the 36 player inventory slots. A ghost slot holds either a marker
 * item in the container or a tag string in a side map, and each setter keeps the two exclusive by
 * clearing the other. Clicks on ghost slots are handled here and never take items from the cursor.
 * buildRecipeData then walks the ghost slots in order, prefers a tag over an item, and flags
 * outputs by the mode's output index.
 */
package com.valnoro.kjsigrm.menu;

import com.valnoro.kjsigrm.ModMenuTypes;
import com.valnoro.kjsigrm.data.CustomMachineDefinition;
import com.valnoro.kjsigrm.data.CustomMachineJsonLoader;
import com.valnoro.kjsigrm.recipe.RecipeData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Generic recipe-creator container. All ghost slots live in {@link #ghostContainer}
 * so they can be set/cleared server-side; slots may alternatively hold an item tag.
 */
public class RecipeCreatorMenu extends AbstractContainerMenu implements MenuGhostSlotTarget {

    /**
     * Minimum container size; the fixed layouts use at most ten slots (nine grid cells plus the
     * result).
     */
    public static final int MAX_GHOST_SLOTS = 18;

    private final SimpleContainer ghostContainer;
    /**
     * Maps slot index to tag string; a slot with an entry here has an empty item in
     * ghostContainer.
     */
    private final Map<Integer, String> ghostTags = new HashMap<>();
    private final RecipeData.Mode mode;
    @Nullable private final CustomMachineDefinition machineDef;
    /**
     * Menu slot ids 0 to ghostSlotCount - 1 are ghost slots and the player inventory follows them,
     * which clicked relies on.
     */
    private int ghostSlotCount = 0;

    public RecipeCreatorMenu(int containerId, Inventory playerInventory,
                              RecipeData.Mode mode,
                              @Nullable CustomMachineDefinition machineDef) {
        super(ModMenuTypes.RECIPE_CREATOR_MENU.get(), containerId);
        this.mode = mode;
        this.machineDef = machineDef;

        // Positions come as flat x,y pairs, so the smelting layout of four numbers yields two
        // ghost slots.
        int[] slotXY = buildGhostSlotPositions(mode, machineDef);
        ghostSlotCount = slotXY.length / 2;
        // A machine may declare more slots than the usual eighteen; the container holds them all.
        ghostContainer = new SimpleContainer(Math.max(MAX_GHOST_SLOTS, ghostSlotCount));
        // Each ghost slot's container index equals its menu slot id i.
        for (int i = 0; i < ghostSlotCount; i++) {
            addSlot(new GhostSlot(ghostContainer, i, slotXY[i * 2], slotXY[i * 2 + 1]));
        }

        // Player inventory position (overridable for custom machines)
        int invX = getPlayerInvX(mode, machineDef);
        int invY = getPlayerInvY(mode, machineDef);
        // Player slots are added after every ghost slot, so their menu ids start at
        // ghostSlotCount.
        addPlayerInventory(this::addSlot, playerInventory, invX, invY);
    }

    /** Client-side factory reading the mode and machine id from the network buffer. */
    public static RecipeCreatorMenu fromNetwork(int containerId, Inventory playerInventory,
                                                  FriendlyByteBuf buf) {
        // The buffer must carry the varint mode and then the machine id string, in that order.
        int modeOrd = buf.readVarInt();
        // An ordinal past the last mode is clamped to the last constant rather than throwing, so
        // 99 picks the final mode.
        RecipeData.Mode mode = RecipeData.Mode.values()[Math.min(modeOrd, RecipeData.Mode.values().length - 1)];
        String machineId = buf.readUtf();
        CustomMachineDefinition def = null;
        // An empty id means no machine; otherwise the first loaded definition with a matching id
        // is used, and def stays null when none matches.
        if (!machineId.isEmpty()) {
            for (CustomMachineDefinition d : CustomMachineJsonLoader.loadAll()) {
                if (d.getMachineId().equals(machineId)) { def = d; break; }
            }
        }
        return new RecipeCreatorMenu(containerId, playerInventory, mode, def);
    }

    // ---- Slot position logic ----

    private static int[] buildGhostSlotPositions(RecipeData.Mode mode,
                                                   @Nullable CustomMachineDefinition def) {
        // The order of the pairs fixes slot indices, so the shaped result at 124,35 is index 9,
        // which isOutputSlot treats as the output.
        return switch (mode) {
            case MINECRAFT_SHAPED, MINECRAFT_SHAPELESS -> new int[]{
                29,17, 47,17, 65,17,
                29,35, 47,35, 65,35,
                29,53, 47,53, 65,53,
                124,35
            };
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING -> new int[]{
                56,17, 116,35
            };
            case MINECRAFT_STONECUTTING -> new int[]{
                20,33, 143,33
            };
            case MINECRAFT_SMITHING -> new int[]{
                8,48, 26,48, 44,48, 98,48
            };
            case CUSTOM_MACHINERY -> {
                // Custom machinery without a definition gets no ghost slots at all.
                if (def == null) yield new int[0];
                var slots = def.getSlots();
                int[] xy = new int[slots.size() * 2];
                for (int i = 0; i < slots.size(); i++) {
                    // Definition coordinates are shifted by one pixel on both axes, so a slot
                    // declared at 10,20 is placed at 11,21.
                    xy[i * 2] = slots.get(i).x() + 1;
                    xy[i * 2 + 1] = slots.get(i).y() + 1;
                }
                yield xy;
            }
        };
    }

    /**
     * Custom machinery with a definition uses its effective inventory position; every other case
     * uses the standard origin 8,84.
     */
    private static int getPlayerInvX(RecipeData.Mode mode, @Nullable CustomMachineDefinition def) {
        if (mode == RecipeData.Mode.CUSTOM_MACHINERY && def != null) {
            return def.getEffectiveInvX();
        }
        return 8;
    }

    private static int getPlayerInvY(RecipeData.Mode mode, @Nullable CustomMachineDefinition def) {
        if (mode == RecipeData.Mode.CUSTOM_MACHINERY && def != null) {
            return def.getEffectiveInvY();
        }
        return 84;
    }

    /**
     * Adds the three main rows and then the hotbar; inventory indices 9 to 35 fill the rows, so
     * row 1, col 2 is index 20 at invX + 36, invY + 18.
     */
    static void addPlayerInventory(Consumer<Slot> addSlot, Inventory inventory, int invX, int invY) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 9; ++col) {
                addSlot.accept(new Slot(inventory, col + row * 9 + 9, invX + col * 18, invY + row * 18));
            }
        }
        for (int col = 0; col < 9; ++col) {
            // The hotbar sits 58 pixels below invY: the third row ends at 54, plus a 4-pixel gap.
            addSlot.accept(new Slot(inventory, col, invX + col * 18, invY + 58));
        }
    }

    // ---- MenuGhostSlotTarget ----

    @Override
    public int getGhostSlotCount() { return ghostSlotCount; }

    @Override
    public ItemStack getGhostItem(int index) {
        return ghostContainer.getItem(index);
    }

    @Override
    public void setGhostItem(int index, ItemStack stack) {
        ghostTags.remove(index);
        // Empty stacks are stored as ItemStack.EMPTY and others as a copy, so later changes to the
        // caller's stack do not reach the slot.
        ghostContainer.setItem(index, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
    }

    /** Set a ghost slot to an item tag string (#namespace:path). */
    public void setGhostTag(int index, String tagId) {
        ghostTags.put(index, tagId);
        // A tag slot holds no item in the container
        ghostContainer.setItem(index, ItemStack.EMPTY);
    }

    /** Returns the tag string set on a ghost slot, or an empty string if none. */
    public String getGhostTag(int index) {
        return ghostTags.getOrDefault(index, "");
    }

    /** Clear a ghost slot. */
    public void clearGhostSlot(int index) {
        ghostTags.remove(index);
        ghostContainer.setItem(index, ItemStack.EMPTY);
    }

    // ---- Ghost slot clicks (server-side) ----

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Because ghost slots take the lowest ids, this range check separates them from player
        // inventory slots.
        if (slotId >= 0 && slotId < ghostSlotCount) {
            ItemStack cursor = getCarried();
            // Right click (button 1) or an empty cursor clears the slot; otherwise a one-item copy
            // of the cursor is placed and the carried stack is left as it was.
            if (button == 1 || cursor.isEmpty()) {
                clearGhostSlot(slotId);
            } else {
                ghostTags.remove(slotId); // clear tag when setting item
                getSlot(slotId).set(cursor.copyWithCount(1));
            }
            // Returning here skips the default click handling, so ghost slots never exchange items
            // with the cursor.
            return;
        }
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The validity check always passes, so the menu is never closed for range or a missing
        // block.
        return true;
    }

    // ---- Accessors ----

    public RecipeData.Mode getMode() { return mode; }

    @Nullable
    public CustomMachineDefinition getMachineDef() { return machineDef; }

    /** Build a {@link RecipeData} from current ghost/tag state. */
    public RecipeData buildRecipeData() {
        RecipeData data = new RecipeData();
        data.mode = mode;
        // Without a machine definition the machine id is an empty string.
        data.machineId = machineDef != null ? machineDef.getMachineId() : "";

        for (int i = 0; i < ghostSlotCount; i++) {
            boolean isOut = isOutputSlot(i);
            String tag = ghostTags.getOrDefault(i, "");
            // A non-blank tag wins over any item and is always recorded with count 1.
            if (!tag.isBlank()) {
                // Item tag slot
                data.items.put(i, new RecipeData.ItemEntry(tag, 1, isOut, 1.0f, "", false));
            } else {
                ItemStack stack = ghostContainer.getItem(i);
                // Empty slots add no entry, so the items map holds only filled slot indices.
                if (!stack.isEmpty()) {
                    ResourceLocation loc = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    // An item whose registry key is null is skipped and its index left out of the
                    // map.
                    if (loc != null) {
                        data.items.put(i, new RecipeData.ItemEntry(
                            loc.toString(), stack.getCount(), isOut, 1.0f, "", false));
                    }
                }
            }
        }
        return data;
    }

    /**
     * Returns whether a slot index is the mode's output, e.g. index 1 for smelting and
     * stonecutting, index 3 for smithing.
     */
    private boolean isOutputSlot(int index) {
        return switch (mode) {
            case MINECRAFT_SHAPED, MINECRAFT_SHAPELESS -> index == 9;
            case MINECRAFT_SMELTING, MINECRAFT_SMOKING, MINECRAFT_BLASTING, MINECRAFT_STONECUTTING -> index == 1;
            case MINECRAFT_SMITHING -> index == 3;
            // Custom machinery reads the output flag of the definition slot at the same index; an
            // index past the list, or no definition, counts as input.
            case CUSTOM_MACHINERY -> machineDef != null && index < machineDef.getSlots().size()
                && machineDef.getSlots().get(index).output();
        };
    }
}
