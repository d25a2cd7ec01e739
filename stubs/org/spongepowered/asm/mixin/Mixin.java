// Stand-in for Mixin's @Mixin annotation (nothing applies mixins here).
package org.spongepowered.asm.mixin;

/**
 * Lacks the real targets and priority elements.
 */
public @interface Mixin {
    Class<?>[] value();

    boolean remap() default true;
}
