/*
 * Java-side peer of a managed ScrollView type. It behaves as a plain Android ScrollView. It
 * registers its managed type name once, when the class loads. Each constructor then asks
 * TypeManager to create the matching managed peer from the same arguments. The reference list
 * keeps Java objects reachable from this view until the runtime clears it.
 */
package crc642b5d0d8d8c571a0e;

public class ScrollView
	extends android.widget.ScrollView
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The method list is empty: this class declares no native methods, so registration records
		// only the managed type name.
		__md_methods = 
			"";
		// The static block runs once, at class initialisation, so the type is registered before
		// any constructor can activate a peer.
		mono.android.Runtime.register ("Jaltania.UI.MonoDroid.Forms.Tools.ScrollView, Jaltania.UI.MonoDroid", ScrollView.class, __md_methods);
	}


	public ScrollView (android.content.Context context)
	{
		super (context);
		// Activation runs only for an exact ScrollView; a Java subclass instance gets no peer from
		// this constructor. The signature string names the managed parameter types in the same
		// order as the argument array.
		if (getClass () == ScrollView.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.ScrollView, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public ScrollView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == ScrollView.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.ScrollView, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ScrollView (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == ScrollView.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.ScrollView, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * Created lazily on the first add. Objects stay strongly reachable from this view until
	 * monodroidClearReferences empties the list.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
