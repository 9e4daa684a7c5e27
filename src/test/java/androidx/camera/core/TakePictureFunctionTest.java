/*
 * Checks that each take-picture function singleton maps its own input type to null and throws
 * ClassCastException for the other function's input. This shows that each casts its argument to
 * one fixed type.
 */
package androidx.camera.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class TakePictureFunctionTest
{
    @Test
    public void transformsEndInNullAndRefuseOtherInput()
    {
        assertNull(PreTakePictureFunction.INSTANCE.apply(Boolean.TRUE));
        assertNull(IssueTakePictureFunction.INSTANCE.apply(List.of()));
        assertThrows(ClassCastException.class, () -> PreTakePictureFunction.INSTANCE.apply(List.of()));
        assertThrows(ClassCastException.class, () -> IssueTakePictureFunction.INSTANCE.apply(Boolean.TRUE));
    }
}
