// Stand-in for CameraX's ImageCapture, which no registry here serves: only the bodies of the two
// transforms that PreTakePictureFunction and IssueTakePictureFunction call.
package androidx.camera.core;

import java.util.List;

public class ImageCapture {
    // The pre-capture step's 3A-converged flag becomes the chain's Void result.
    static Void _lambda$preTakePicture$15(Boolean converged) {
        return null;
    }

    // The capture step's list of results becomes the chain's Void result.
    static Void _lambda$issueTakePicture$18(List<?> results) {
        return null;
    }
}
