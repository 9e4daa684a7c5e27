/*
 * Acts as a plain view peer whose drawing, measuring, enabled state and accessibility info all
 * come from managed code. At class load it registers its native method list with
 * mono.android.Runtime. The constructors activate the managed peer, and each override forwards its
 * arguments to the matching native method and returns that method's result.
 */
package valdelor;

public class TabBarItem
	extends android.view.View
	implements
		mono.android.IGCUserPeer
{
	/**
	 * Each line gives the native name, the JVM signature and the managed handler name, separated
	 * by colons. The list ends with an empty string.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_isEnabled:()Z:GetIsEnabledHandler\n" +
			"n_setEnabled:(Z)V:GetSetEnabled_ZHandler\n" +
			"n_onMeasure:(II)V:GetOnMeasure_IIHandler\n" +
			"n_onDraw:(Landroid/graphics/Canvas;)V:GetOnDraw_Landroid_graphics_Canvas_Handler\n" +
			"n_onInitializeAccessibilityNodeInfo:(Landroid/view/accessibility/AccessibilityNodeInfo;)V:GetOnInitializeAccessibilityNodeInfo_Landroid_view_accessibility_AccessibilityNodeInfo_Handler\n" +
			"";
		mono.android.Runtime.register ("Jaltania.UI.MonoDroid.Forms.Tools.TabBarItem, Jaltania.UI.MonoDroid", TabBarItem.class, __md_methods);
	}


	public TabBarItem (android.content.Context context)
	{
		super (context);
		// The peer is activated only when exactly this class is constructed, so a subclass skips
		// this call. The type-name string lists the constructor's managed parameter types,
		// matching the arguments array.
		if (getClass () == TabBarItem.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBarItem, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public TabBarItem (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == TabBarItem.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBarItem, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public TabBarItem (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (getClass () == TabBarItem.class)
			mono.android.TypeManager.Activate ("Jaltania.UI.MonoDroid.Forms.Tools.TabBarItem, Jaltania.UI.MonoDroid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}

	/**
	 * The enabled state is answered entirely by the native method, with no local fallback.
	 */
	public boolean isEnabled ()
	{
		return n_isEnabled ();
	}

	private native boolean n_isEnabled ();


	/**
	 * Forwards only to native code. The change reaches the base view only if the native side
	 * applies it there.
	 */
	public void setEnabled (boolean enabled)
	{
		n_setEnabled (enabled);
	}

	private native void n_setEnabled (boolean enabled);


	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		n_onMeasure (widthMeasureSpec, heightMeasureSpec);
	}

	private native void n_onMeasure (int widthMeasureSpec, int heightMeasureSpec);


	/**
	 * All drawing onto the canvas happens in the native method.
	 */
	public void onDraw (android.graphics.Canvas canvas)
	{
		n_onDraw (canvas);
	}

	private native void n_onDraw (android.graphics.Canvas canvas);


	public void onInitializeAccessibilityNodeInfo (android.view.accessibility.AccessibilityNodeInfo info)
	{
		n_onInitializeAccessibilityNodeInfo (info);
	}

	private native void n_onInitializeAccessibilityNodeInfo (android.view.accessibility.AccessibilityNodeInfo info);

	/**
	 * Holds strong references to the objects handed in through monodroidAddReference, so they stay
	 * reachable for as long as this view holds them.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clears the held references but keeps the list object, and does nothing if none were ever
	 * added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
