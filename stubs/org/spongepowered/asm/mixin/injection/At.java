// Stand-in for Mixin's @At annotation (nothing applies mixins here).
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();
}
