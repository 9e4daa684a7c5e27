/*
 * Stateless Function singleton that forwards a List argument to
 * ImageCapture._lambda$issueTakePicture$18.
 */
package androidx.camera.core;

import androidx.arch.core.util.Function;

import java.util.List;

public final class IssueTakePictureFunction implements Function {
    public static final IssueTakePictureFunction INSTANCE = new IssueTakePictureFunction();

    private IssueTakePictureFunction() {
    }

    @Override // androidx.arch.core.util.Function
    public final Object apply(Object obj) {
        // A non-List argument fails here with ClassCastException, while null passes the cast; the
        // result is always null.
        ImageCapture._lambda$issueTakePicture$18((List) obj);
        return null;
    }
}
