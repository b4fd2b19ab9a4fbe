// Stand-in for Minecraft 1.21.1 (Mojang names): a menu's slots and the stack on the cursor, with
// the game's rules for picking up, placing, merging and swapping stacks on a click.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game, only pickup and quick-move clicks act; quick move runs quickMoveStack once, not
 * repeatedly while the same item moves; a stack thrown outside the window vanishes instead of
 * dropping; and on close the cursor stack only fills an empty main slot, and is lost without one,
 * where the game merges or drops it.
 */
public abstract class AbstractContainerMenu {
    /** The slot id of a click outside the menu. */
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int slotId) { return slots.get(slotId); }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId >= 0) quickMoveStack(player, slotId);
            return;
        }
        if (clickType != ClickType.PICKUP) return;
        if (slotId == SLOT_CLICKED_OUTSIDE) {
            // Thrown out of the window: the stack leaves the cursor.
            if (!carried.isEmpty()) setCarried(button == 0 ? ItemStack.EMPTY : withOneLess(carried));
            return;
        }
        if (slotId < 0) return;
        Slot slot = getSlot(slotId);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty() && slot.mayPlace(carried)) {
                int n = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
                slot.set(carried.split(n));
            }
        } else if (carried.isEmpty()) {
            if (slot.mayPickup(player)) {
                int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                setCarried(slot.remove(n));
            }
        } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
            int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
            int n = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (n > 0) {
                carried.shrink(n);
                inSlot.grow(n);
                slot.set(inSlot);
            }
        } else if (slot.mayPlace(carried) && slot.mayPickup(player)) {
            slot.set(carried);
            setCarried(inSlot);
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    private static ItemStack withOneLess(ItemStack stack) {
        stack.shrink(1);
        return stack.isEmpty() ? ItemStack.EMPTY : stack;
    }

    /** Called when the menu closes: the stack on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
