// Stand-in for Minecraft 1.20.1's AABB (an axis-aligned box), SRG names.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_);
    }

    public Vec3 m_82399_() {
        return new Vec3((minX + maxX) / 2.0D, (minY + maxY) / 2.0D, (minZ + maxZ) / 2.0D);
    }

    public AABB m_82400_(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** The fraction (0..1) of the segment at which it enters this box, or -1 where it misses. */
    public double clip(Vec3 from, Vec3 to) {
        // Minecraft's clip returns an Optional hit point, while this stub returns the entry
        // fraction along the segment; a start inside the box gives 0.
        double enter = 0.0D, exit = 1.0D;
        double[][] axes = {{from.f_82479_, to.f_82479_, minX, maxX}, {from.f_82480_, to.f_82480_, minY, maxY},
                {from.f_82481_, to.f_82481_, minZ, maxZ}};
        for (double[] axis : axes) {
            double t1 = (axis[2] - axis[0]) / (axis[1] - axis[0]);
            double t2 = (axis[3] - axis[0]) / (axis[1] - axis[0]);
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
        }
        return enter <= exit ? enter : -1.0D;
    }
}
