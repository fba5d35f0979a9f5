package uz.samarqand.abr.wiringscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that G_aladonJoygiri moves through its layout margins; these hooks are called from
 * its open and slide callbacks.
 */
public class HarakatnokJoygiri extends LinearLayout {

	public HarakatnokJoygiri(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void onDrawerOpenedMenu() {
		// Called when the drawer has opened; nothing to do.
	}

	public void onDrawerSlidingMenu() {
		// Called while the drawer slides; nothing to do.
	}
}
