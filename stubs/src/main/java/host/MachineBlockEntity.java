// Stand-in for a Custom Machinery machine's block entity: it answers its machine id.
package host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MachineBlockEntity extends BlockEntity {
    private final String machineId;

    public MachineBlockEntity(BlockPos pos, BlockState state, String machineId) {
        super(pos, state);
        this.machineId = machineId;
    }

    public String getMachineId() { return machineId; }
}
