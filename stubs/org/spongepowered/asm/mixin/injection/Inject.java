// Stand-in for Mixin's @Inject annotation (nothing applies mixins here).
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;

    boolean remap() default true;
}
