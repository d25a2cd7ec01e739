// Stand-in for VVP's PantsirS1Entity (vvp:pantsir_s1): a turret with the weapons "Cannon" and "Missile57E6".
package tech.vvp.vvp.entity.vehicle;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.SmallCannonShellEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleType;

import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemStackHandler;

import tech.vvp.vvp.entity.projectile.PantsirMissileEntity;

public class PantsirS1Entity extends VehicleEntity {
    public static final Item CANNON_SHELLS = new Item("superbwarfare:small_shell");
    public static final Item MISSILES = new Item("vvp:57e6_missile");
    private static final EntityDataAccessor<Boolean> AUTO_AIM_ACTIVE = new EntityDataAccessor<>(100);
    private static final EntityDataAccessor<Float> AIM_DIR_X = new EntityDataAccessor<>(101);
    private static final EntityDataAccessor<Float> AIM_DIR_Y = new EntityDataAccessor<>(102);
    private static final EntityDataAccessor<Float> AIM_DIR_Z = new EntityDataAccessor<>(103);
    private final Map<String, GunData> guns = Map.of(
            "Cannon", new GunData(getInventory(), CANNON_SHELLS, 40, 10),
            "Missile57E6", new GunData(getInventory(), MISSILES, 12, 20));
    private int radarState;
    private Entity lockedTarget;
    private Vec3 turret = new Vec3(0.0D, 0.0D, 1.0D);

    public PantsirS1Entity(Level level) {
        super(EntityType.of("vvp:pantsir_s1"), level, VehicleType.LAND, 3.5F, 3.0F, 300.0F);
    }

    @Override
    public void tick() {
        super.tick();
        guns.values().forEach(GunData::tick);
    }

    public GunData getGunData(String weapon) {
        return guns.get(weapon);
    }

    public void modifyGunData(String weapon, Consumer<GunData> change) {
        change.accept(guns.get(weapon));
    }

    public ItemStackHandler getAmmoSupplier() {
        return getInventory();
    }

    public Entity getLockedTarget() {
        return lockedTarget;
    }

    public Vec3 getShootPos(String weapon, float partialTick) {
        return m_20182_().m_82520_(0.0D, 3.5D, 0.0D);
    }

    public Vec3 getShootVec(String weapon, float partialTick) {
        return turret;
    }

    public void turretAutoAimFromVector(Vec3 direction) {
        turret = direction.m_82541_();
    }

    /** Spends one round and spawns a shell or a missile along the shoot vector, owned by the player. */
    public void vehicleShoot(Player player, String weapon, UUID target, Vec3 targetPos) {
        GunData gun = guns.get(weapon);
        if (!gun.canShoot(getAmmoSupplier())) return;
        gun.ammo.decrementAndGet();
        FastThrowableProjectile projectile;
        if ("Cannon".equals(weapon)) {
            projectile = new SmallCannonShellEntity(m_9236_());
            projectile.m_20256_(turret.m_82490_(23.0D));
        } else {
            PantsirMissileEntity missile = new PantsirMissileEntity(m_9236_());
            missile.setTargetUUID(target.toString());
            missile.setTargetPos(targetPos);
            missile.m_20256_(turret.m_82490_(4.0D));
            projectile = missile;
        }
        Vec3 muzzle = getShootPos(weapon, 1.0F);
        projectile.setPos(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        projectile.m_5602_(player);
        m_9236_().addFreshEntity(projectile);
    }
}
