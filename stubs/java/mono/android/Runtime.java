// Stand-in for Xamarin.Android's runtime, a host program that no registry serves: register keeps
// each Java peer class with its managed type and resolves its method list to the class's native
// methods. Binding those natives to managed code is the real runtime's work and is not done here.
package mono.android;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime
{
	public static final Map<Class<?>, String> managedTypes = new ConcurrentHashMap<> ();
	public static final Map<Class<?>, List<Method>> nativeMethods = new ConcurrentHashMap<> ();

	public static void register (String managedType, Class<?> type, String methods)
	{
		List<Method> resolved = new ArrayList<> ();
		for (String line : methods.split ("\n")) {
			if (line.isEmpty ())
				continue;
			// n_name:(signature)R:ConnectorName
			String[] parts = line.split (":");
			Method found = null;
			for (Method method : type.getDeclaredMethods ())
				if (Modifier.isNative (method.getModifiers ()) && method.getName ().equals (parts [0])
						&& MethodType.methodType (method.getReturnType (), method.getParameterTypes ()).toMethodDescriptorString ().equals (parts [1]))
					found = method;
			if (found == null)
				throw new NoSuchMethodError (type.getName () + "." + parts [0] + parts [1]);
			resolved.add (found);
		}
		managedTypes.put (type, managedType);
		nativeMethods.put (type, resolved);
	}
}
