/*
 * Tests CustomMachineJsonLoader.loadAll against a scratch folder of Custom Machinery JSON files.
 * load writes the given files into an emptied folder, points KjsigrmSettings.machinePath at it and
 * puts the default back in finally, so later tests read the usual path even when loading throws.
 * Results are sorted by machine id, so positions in the list do not depend on the loader's order
 * or on Map.of's iteration order. One test reads a machine in each GUI layout and checks the
 * defaults; the other feeds malformed files and a missing folder.
 */
package com.valnoro.kjsigrm.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valnoro.kjsigrm.KjsigrmSettings;
import com.valnoro.kjsigrm.TestGame;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CustomMachineJsonLoaderTest {
    /**
     * Emptied and written again on each load, so only the files of the current call are read.
     */
    private static final Path DIR = TestGame.GAME_DIR.resolve("c_loader_machines");

    /** Loads the machines folder holding just these files. */
    private static List<CustomMachineDefinition> load(Map<String, String> files) throws IOException {
        TestGame.host();
        // Deleting the tree first drops files left by an earlier call.
        TestGame.deleteTree(DIR);
        Files.createDirectories(DIR);
        for (var f : files.entrySet()) Files.writeString(DIR.resolve(f.getKey()), f.getValue());
        KjsigrmSettings.get().machinePath = DIR.toString();
        try {
            return CustomMachineJsonLoader.loadAll().stream()
                    .sorted(Comparator.comparing(CustomMachineDefinition::getMachineId)).toList();
        } finally {
            KjsigrmSettings.get().machinePath = KjsigrmSettings.DEFAULT_MACHINE_PATH;
        }
    }

    @Test
    void bothGuiFormatsAreReadWithInternalSlotsSkippedOutputsDetectedAndSizesDefaulted() throws IOException {
        // c_obj nests its elements under gui.components, while c_flat gives gui as a plain array;
        // both layouts must load.
        List<CustomMachineDefinition> defs = load(Map.of("c_obj.json", """
                {"name": {"text": {"translate": "machine.c_obj"}},
                 "gui": {"components": [
                   {"type": "custommachinery:background", "width": 200, "height": 150},
                   {"type": "custommachinery:slot", "id": "battery"},
                   {"type": "custommachinery:slot", "id": "custommachinery:item_upgrade"},
                   {"type": "custommachinery:slot", "x": 10, "y": 12},
                   {"type": "custommachinery:slot", "id": "fuel_output"},
                   {"type": "custommachinery:slot", "id": "result"},
                   {"type": "custommachinery:slot", "id": "a", "mode": "OUTPUT"},
                   {"type": "custommachinery:slot", "id": "b", "io": "output"},
                   {"type": "custommachinery:slot", "id": "c", "output": true},
                   {"type": "custommachinery:fluid", "x": 5, "y": 6},
                   {"type": "custommachinery:fluid_storage", "id": "t", "io": "output", "width": 20, "height": 60},
                   {"type": "custommachinery:mekanism_gas", "mode": "output"},
                   {"type": "mekanism:slurry_tank"},
                   {"type": "custommachinery:source"},
                   {"type": "mymod:source_jar", "output": true},
                   {"type": "custommachinery:heat"},
                   {"type": "custommachinery:energy", "width": 20},
                   {"type": "custommachinery:progress", "x": 40, "y": 30},
                   {"type": "custommachinery:progress_arrow", "width": 30, "height": 10},
                   {"type": "custommachinery:player_inventory", "x": 8, "y": 100}]},
                 "components": [{"type": "custommachinery:item_energy", "id": "battery"},
                                {"type": "custommachinery:block", "states": [{"type": "custommachinery:contraption"}]}],
                 "processor": {"type": "custommachinery:machine", "amount": 3}}
                """, "c_flat.json", """
                {"name": "C Flat", "gui": [{"type": "custommachinery:slot", "id": "in", "x": 3, "y": 4}],
                 "processor": {"type": "custommachinery:crafter", "amount": 3}}
                """));
        assertEquals(2, defs.size());

        CustomMachineDefinition flat = defs.get(0);
        // The id is custommachinery: plus the file name without .json; a plain string name is used
        // as it is, while an object name yields its translate key.
        assertEquals("custommachinery:c_flat C Flat", flat.getMachineId() + " " + flat.getDisplayName());
        // A slot with no size defaults to 18 by 18.
        assertEquals("[SlotElement[x=3, y=4, width=18, height=18, id=in, output=false]]", flat.getSlots().toString());
        // With no background the GUI is 176 by 166 with the inventory at 8, 84; the crafter
        // processor gives 0 cores despite its amount of 3.
        assertEquals(List.of(176, 166, 8, 84, 0), List.of(flat.getGuiWidth(), flat.getGuiHeight(),
                flat.getEffectiveInvX(), flat.getEffectiveInvY(), flat.getCoreCount()));
        assertFalse(flat.hasContraption());
        assertNull(flat.getPlayerInventory());

        CustomMachineDefinition obj = defs.get(1);
        assertEquals("custommachinery:c_obj machine.c_obj", obj.getMachineId() + " " + obj.getDisplayName());
        // The battery slot, whose id is also an item_energy component, and the item_upgrade slot
        // are dropped; an unnamed slot becomes slot_0, and fuel_output, result, mode OUTPUT, io
        // output and output true each mark an output.
        assertEquals(List.of("slot_0 false", "fuel_output true", "result true", "a true", "b true", "c true"),
                obj.getSlots().stream().map(s -> s.id() + " " + s.output()).toList());
        // Unnamed fluids are numbered fluid_0 onward and default to 16 by 48, while fluid_storage
        // keeps its own size and io.
        assertEquals("[FluidElement[x=5, y=6, width=16, height=48, id=fluid_0, output=false], "
                + "FluidElement[x=0, y=0, width=20, height=60, id=t, output=true]]", obj.getFluidGuiElements().toString());
        // Both the gas element and the slurry tank are read as chemicals, in file order.
        assertEquals(List.of("gas_0 true", "gas_1 false"),
                obj.getChemicalGuiElements().stream().map(c -> c.id() + " " + c.output()).toList());
        // A source from another mod's type is read as well, keeping its output flag.
        assertEquals(List.of("source_0 false", "source_1 true"),
                obj.getSourceGuiElements().stream().map(s -> s.id() + " " + s.output()).toList());
        assertEquals("[HeatElement[x=0, y=0, width=16, height=48]]", obj.getHeatGuiElements().toString());
        assertEquals("[EnergyElement[x=0, y=0, width=20, height=48]]", obj.getEnergyGuiElements().toString());
        assertEquals("[ProgressElement[x=40, y=30, width=22, height=16], ProgressElement[x=0, y=0, width=30, height=10]]",
                obj.getProgressElements().toString());
        // The background sets the width to 200 but the height comes out 196, not 150; the machine
        // processor's amount of 3 becomes the core count.
        assertEquals(List.of(200, 196, 8, 100, 3), List.of(obj.getGuiWidth(), obj.getGuiHeight(),
                obj.getEffectiveInvX(), obj.getEffectiveInvY(), obj.getCoreCount()));
        // The contraption is found inside the states of a block component, not in the GUI.
        assertTrue(obj.hasContraption());
    }

    @Test
    void aBadFileIsSkippedAndTheOthersStillLoad() throws IOException {
        // A truncated file, a top-level array, components given as an object, a null coordinate
        // and a non-.json file are each skipped, while an empty object still makes a machine.
        List<CustomMachineDefinition> defs = load(Map.of(
                "c_broken.json", "{\"gui\": [",
                "c_array.json", "[]",
                "c_gui.json", "{\"gui\": {\"components\": {}}}",
                "c_null.json", "{\"gui\": [{\"type\": \"custommachinery:slot\", \"x\": null}]}",
                "c_notes.txt", "{}",
                "c_good.json", "{}"));
        assertEquals(List.of("custommachinery:c_good"), defs.stream().map(CustomMachineDefinition::getMachineId).toList());

        TestGame.deleteTree(DIR);
        KjsigrmSettings.get().machinePath = DIR.toString();
        try {
            // A folder that does not exist gives an empty list rather than an exception.
            assertTrue(CustomMachineJsonLoader.loadAll().isEmpty(), "a missing folder has no machines");
        } finally {
            KjsigrmSettings.get().machinePath = KjsigrmSettings.DEFAULT_MACHINE_PATH;
        }
    }
}
