package com.valnoro.kjsigrm.data;

/**
 * Sealed interface for all GUI element types of a custom machine.
 */
public sealed interface CustomMachineGuiElement permits
        CustomMachineGuiElement.SlotElement,
        CustomMachineGuiElement.EnergyElement,
        CustomMachineGuiElement.FluidElement,
        CustomMachineGuiElement.ChemicalElement,
        CustomMachineGuiElement.SourceElement,
        CustomMachineGuiElement.HeatElement,
        CustomMachineGuiElement.ProgressElement,
        CustomMachineGuiElement.PlayerInventoryElement {

    /**
     * Every element type supplies a position. A new element type must also be added to the permits
     * list, and any exhaustive switch over this interface then needs a case for it.
     */
    int x();
    int y();

    /** Single inventory slot — default size 18×18 if not specified */
    record SlotElement(int x, int y, int width, int height, String id, boolean output) implements CustomMachineGuiElement {
        /**
         * The short form fixes the size at 18×18.
         */
        public SlotElement(int x, int y, String id, boolean output) { this(x, y, 18, 18, id, output); }
    }

    record EnergyElement(int x, int y, int width, int height) implements CustomMachineGuiElement {}

    /** {@code output} defaults to false if not specified */
    record FluidElement(int x, int y, int width, int height, String id, boolean output) implements CustomMachineGuiElement {
        /**
         * Unlike SlotElement and ProgressElement, this type has no default size; only output is
         * defaulted.
         */
        public FluidElement(int x, int y, int width, int height, String id) { this(x, y, width, height, id, false); }
    }

    /** {@code output} defaults to false if not specified */
    record ChemicalElement(int x, int y, int width, int height, String id, boolean output) implements CustomMachineGuiElement {
        public ChemicalElement(int x, int y, int width, int height, String id) { this(x, y, width, height, id, false); }
    }

    /** {@code output} defaults to false if not specified */
    record SourceElement(int x, int y, int width, int height, String id, boolean output) implements CustomMachineGuiElement {
        public SourceElement(int x, int y, int width, int height, String id) { this(x, y, width, height, id, false); }
    }

    record HeatElement(int x, int y, int width, int height) implements CustomMachineGuiElement {}

    /** Default size 22×16 if not specified */
    record ProgressElement(int x, int y, int width, int height) implements CustomMachineGuiElement {
        /**
         * The short form fixes the size at 22×16.
         */
        public ProgressElement(int x, int y) { this(x, y, 22, 16); }
    }

    /** Position of the player inventory */
    record PlayerInventoryElement(int x, int y) implements CustomMachineGuiElement {}
}
