// Stand-in for VVP's PantsirMissileEntity (vvp:pantsir_missile), the Pantsir-S1's 57E6 missile.
package tech.vvp.vvp.entity.projectile;

import com.atsuishio.superbwarfare.entity.projectile.Ru9m336MissileEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PantsirMissileEntity extends Ru9m336MissileEntity {
    public PantsirMissileEntity(Level level) {
        super(EntityType.of("vvp:pantsir_missile"), level);
    }
}
