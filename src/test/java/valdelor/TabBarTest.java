/*
 * Checks the TabBar and TabBarItem peer classes through the stub runtime. Each of their three
 * constructors must record a peer with the right managed type and parameter signature. Anonymous
 * Java subclasses must record none. Class registration must keep the managed type name and resolve
 * the expected number of native methods.
 */
package valdelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.AttributeSet;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabBarTest
{
    private static final String CONTEXT = "Android.Content.Context, Mono.Android";
    private static final String ATTRS = CONTEXT + ":Android.Util.IAttributeSet, Mono.Android";
    /**
     * Each longer constructor's signature appends one more colon-separated managed parameter type
     * to the previous one.
     */
    private static final String STYLE = ATTRS + ":System.Int32, mscorlib";

    private static void assertPeer(String managedType, String signature, Object view)
    {
        // peers is weakly keyed, but the view argument keeps its entry alive during the lookup.
        assertArrayEquals(new String[] { "Jaltania.UI.MonoDroid.Forms.Tools." + managedType + ", Jaltania.UI.MonoDroid", signature }, TypeManager.peers.get(view));
    }

    @Test
    public void constructorsActivateManagedPeersOfRegisteredClasses()
    {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().build();

        assertPeer("TabBar", CONTEXT, new TabBar(context));
        assertPeer("TabBar", ATTRS, new TabBar(context, attrs));
        assertPeer("TabBar", STYLE, new TabBar(context, attrs, 0));
        assertPeer("TabBarItem", CONTEXT, new TabBarItem(context));
        assertPeer("TabBarItem", ATTRS, new TabBarItem(context, attrs));
        assertPeer("TabBarItem", STYLE, new TabBarItem(context, attrs, 0));
        // An anonymous subclass's getClass differs from the registered class, so no activation is
        // expected.
        assertNull(TypeManager.peers.get(new TabBar(context) {}));
        assertNull(TypeManager.peers.get(new TabBarItem(context) {}));

        assertEquals("Jaltania.UI.MonoDroid.Forms.Tools.TabBar, Jaltania.UI.MonoDroid", Runtime.managedTypes.get(TabBar.class));
        // These are the counts of native methods resolved from each class's method list. The
        // stub's register throws when a listed method is missing, so a wrong list fails at class
        // load.
        assertEquals(3, Runtime.nativeMethods.get(TabBar.class).size());
        assertEquals(5, Runtime.nativeMethods.get(TabBarItem.class).size());
    }
}
