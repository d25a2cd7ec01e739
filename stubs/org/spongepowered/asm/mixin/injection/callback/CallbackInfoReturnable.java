// Stand-in for Mixin's CallbackInfoReturnable: the return value that a cancellable injection sets.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> {
    private R returnValue;

    /**
     * Only stores it; the real call also cancels the method.
     */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
    }
}
