/*
 * Stateless Function singleton that forwards a Boolean argument to
 * ImageCapture._lambda$preTakePicture$15.
 */
package androidx.camera.core;

import androidx.arch.core.util.Function;

public final class PreTakePictureFunction implements Function {
    public static final PreTakePictureFunction INSTANCE = new PreTakePictureFunction();

    private PreTakePictureFunction() {
    }

    @Override // androidx.arch.core.util.Function
    public final Object apply(Object obj) {
        // A non-Boolean argument throws ClassCastException here, while null passes the cast
        // unchanged.
        ImageCapture._lambda$preTakePicture$15((Boolean) obj);
        return null;
    }
}
