// Stand-in for Xamarin.Android's runtime, a host program that no registry serves: Activate keeps,
// for each Java instance, the managed type and constructor signature that its managed peer was made with.
package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TypeManager
{
	public static final Map<Object, String[]> peers = Collections.synchronizedMap (new WeakHashMap<> ());

	public static void Activate (String typeName, String signature, Object instance, Object[] parameterList)
	{
		peers.put (instance, new String[] { typeName, signature });
	}
}
