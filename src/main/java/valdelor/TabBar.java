/*
 * Acts as a scroll-view peer whose behaviour lives in managed code. At class load it registers its
 * native method list with mono.android.Runtime. Each constructor activates the managed peer, and
 * the background-colour, measure and layout overrides forward straight to native methods.
 */
package valdelor;

public class TabBar
	extends crc642b5d0d8d8c571a0e.ScrollView
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each line lists a native method name, its JVM signature and the managed handler name,
	 * separated by colons. The list ends with an empty string.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_setBackgroundColor:(I)V:GetSetBackgroundColor_IHandler\n" +
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
			"";
		mono.android.Runtime.register ("Jaltania.UI.MonoDroid.Forms.Tools.TabBar, Jaltania.UI.MonoDroid", TabBar.class, __md_methods);
	}


	public TabBar (android.content.Context context)
	{
		super (context);
		// The peer is activated only when exactly this class is constructed, so a subclass skips
		// this call. The type-name string lists the constructor's managed parameter types in the
		// order of the arguments array.
		if (getClass () == TabBar.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBar, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public TabBar (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == TabBar.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBar, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public TabBar (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == TabBar.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBar, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	public void setBackgroundColor (int color)
	{
		n_setBackgroundColor (color);
	}

	private native void n_setBackgroundColor (int color);


	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		n_onMeasure (widthMeasureSpec, heightMeasureSpec);
	}

	private native void n_onMeasure (int widthMeasureSpec, int heightMeasureSpec);


	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	/**
	 * Keeps the objects passed to monodroidAddReference strongly reachable from this view until
	 * they are cleared.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, and does nothing if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
