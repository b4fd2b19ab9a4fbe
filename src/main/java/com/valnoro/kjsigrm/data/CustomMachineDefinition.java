/*
 * Holds the full description of one custom machine: its identity, GUI size and optional texture,
 * and its GUI elements, grouped into one list per element kind. The constructor copies each list,
 * so later changes to the caller's lists do not reach this object. The getters return those
 * internal lists directly, so changes made through them do alter the definition. When no player
 * inventory position is given, the two effective-position methods fall back to a default layout
 * based on the GUI height.
 */
package com.valnoro.kjsigrm.data;

import com.valnoro.kjsigrm.data.CustomMachineGuiElement.ChemicalElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.EnergyElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.FluidElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.HeatElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.PlayerInventoryElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.ProgressElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.SlotElement;
import com.valnoro.kjsigrm.data.CustomMachineGuiElement.SourceElement;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Full definition of a custom machine.
 */
public class CustomMachineDefinition {

    private final String machineId;
    private final String displayName;
    private final int guiWidth;
    private final int guiHeight;
    /**
     * Null when no background texture was given; the getter returns it as is.
     */
    @Nullable private final String backgroundTexture;
    private final boolean hasContraption;

    private final List<SlotElement> slots;
    private final List<EnergyElement> energyGuiElements;
    private final List<FluidElement> fluidGuiElements;
    private final List<ChemicalElement> chemicalGuiElements;
    private final List<SourceElement> sourceGuiElements;
    private final List<HeatElement> heatGuiElements;
    private final List<ProgressElement> progressElements;
    /**
     * Null when no player inventory position was given; getEffectiveInvX and getEffectiveInvY then
     * supply defaults.
     */
    @Nullable private final PlayerInventoryElement playerInventory;
    private final int coreCount;

    public CustomMachineDefinition(
            String machineId, String displayName, int guiWidth, int guiHeight,
            @Nullable String backgroundTexture, boolean hasContraption,
            List<SlotElement> slots,
            List<EnergyElement> energyGuiElements,
            List<FluidElement> fluidGuiElements,
            List<ChemicalElement> chemicalGuiElements,
            List<SourceElement> sourceGuiElements,
            List<HeatElement> heatGuiElements,
            List<ProgressElement> progressElements,
            @Nullable PlayerInventoryElement playerInventory,
            int coreCount) {
        this.machineId = machineId;
        this.displayName = displayName;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.backgroundTexture = backgroundTexture;
        this.hasContraption = hasContraption;
        // Each list is copied into a new ArrayList; a null list argument throws
        // NullPointerException here.
        this.slots = new ArrayList<>(slots);
        this.energyGuiElements = new ArrayList<>(energyGuiElements);
        this.fluidGuiElements = new ArrayList<>(fluidGuiElements);
        this.chemicalGuiElements = new ArrayList<>(chemicalGuiElements);
        this.sourceGuiElements = new ArrayList<>(sourceGuiElements);
        this.heatGuiElements = new ArrayList<>(heatGuiElements);
        this.progressElements = new ArrayList<>(progressElements);
        this.playerInventory = playerInventory;
        this.coreCount = coreCount;
    }

    public String getMachineId() { return machineId; }
    public String getDisplayName() { return displayName; }
    public int getGuiWidth() { return guiWidth; }
    public int getGuiHeight() { return guiHeight; }
    @Nullable public String getBackgroundTexture() { return backgroundTexture; }
    public boolean hasContraption() { return hasContraption; }

    /**
     * Returns the internal copy, not a read-only view, so edits made through any of these list
     * getters change this definition.
     */
    public List<SlotElement> getSlots() { return slots; }
    public List<EnergyElement> getEnergyGuiElements() { return energyGuiElements; }
    public List<FluidElement> getFluidGuiElements() { return fluidGuiElements; }
    public List<ChemicalElement> getChemicalGuiElements() { return chemicalGuiElements; }
    public List<SourceElement> getSourceGuiElements() { return sourceGuiElements; }
    public List<HeatElement> getHeatGuiElements() { return heatGuiElements; }
    public List<ProgressElement> getProgressElements() { return progressElements; }
    @Nullable public PlayerInventoryElement getPlayerInventory() { return playerInventory; }
    public int getCoreCount() { return coreCount; }

    /**
     * With no player inventory element, the inventory starts 8 pixels from the GUI's left edge.
     */
    public int getEffectiveInvX() { return playerInventory != null ? playerInventory.x() : 8; }
    /**
     * The default places the inventory 82 pixels above the GUI's bottom edge; for example, a
     * guiHeight of 166 gives y = 84.
     */
    public int getEffectiveInvY() { return playerInventory != null ? playerInventory.y() : guiHeight - 82; }
}
