/*
 * A drawer layout that listens to its own drawer events and slides the menu layout along with the
 * end drawer by rewriting its margins. setDrawerContents must be called before the first layout or
 * drawer event, since onLayout and the callbacks use mainLayout and menuLayout. Each layout pass
 * refreshes the main width and a threshold taken from the settings fragment's view width. Slide,
 * open and idle-open events post their margin changes to a Handler, so the changes run after the
 * current callback.
 */
package uz.samarqand.abr.wiringscanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

public class G_aladonJoygiri extends DrawerLayout implements DrawerLayout.DrawerListener {

	private int mainWidth;
	private boolean firstLayout=true;

	private RelativeLayout mainLayout;
	private LinearLayout drawerLayout;
	private HarakatnokJoygiri menuLayout;
	private int threshold;
	private XohishaPoresh prefsFragment;
	@SuppressLint("NewApi")
	private KalonBand main;
	/**
	 * Reads the activity singleton here, so the activity must set it before this view is inflated.
	 */
	public G_aladonJoygiri(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawerListener(this);
		main = KalonBand.getInstance();
	}
	
	/**
	 * Sets the left margin to margin and the right margin to -margin, which slides the view right
	 * by margin without changing its width. For example, 40 gives left 40 and right -40.
	 */
	private void setMenuMargin(int margin) {
		// New parameters replace any set earlier on the menu, with both dimensions wrapping
		// content.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.leftMargin = margin;
		p.rightMargin = -margin;

		menuLayout.setLayoutParams(p);
		menuLayout.postInvalidate();
	}

	public void closeEndDrawer() {
		closeDrawer(Gravity.END);
	}
	
	public void openEndDrawer() {
		openDrawer(Gravity.END);
		DebugLog.log("po_sh() {");
	}
	
	private boolean firstAttach = true;
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (firstAttach) {
			firstAttach = false;
		}
	}
	private Handler handler = new Handler();

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mainWidth = mainLayout.getWidth();
		DebugLog.log("\toynayaBarash= " + mainWidth);
		prefsFragment=main.getSettingsFragment();
		// Assumes the drawer is the second child and is a LinearLayout.
		drawerLayout = (LinearLayout)getChildAt(1);
		threshold = prefsFragment.getView().getMeasuredWidth();
		DebugLog.log("treshold= " + threshold);

		// Opens the end drawer once, on the first layout pass.
		if(firstLayout){
			firstLayout = false;
			openDrawer(Gravity.END);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	// Drawer closed.
	@Override
	public void onDrawerClosed(View drawerView) {
		DebugLog.log("\t\t onDrawerClosed(View arg0) {= ");
		invalidate();
	}

	// Drawer opened.
	@Override
	public void onDrawerOpened(View drawerView) {
		DebugLog.log("\t\t onDrawerOpened(View arg0) {= ");
        // Once the drawer is fully open, snaps the menu back to zero margin, then notifies the
        // menu.
        handler.post(() -> {
            setMenuMargin(0);
            mainLayout.invalidate();
            menuLayout.onDrawerOpenedMenu();
        });
	}

	// Drawer sliding.
	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
			// The left edge and threshold are captured now, so the posted update uses this slide
			// event's values; mainWidth is read when the update runs.
			final int left = drawerLayout.getLeft();
			final int capturedThreshold = threshold;
			menuLayout.onDrawerSlidingMenu();
		handler.post(() -> {
                // offset = left - (mainWidth - threshold), floored at 0. With width 1080 and
                // threshold 600, left 700 gives 220 and left 400 gives 0.
                if (left - (mainWidth - capturedThreshold) <=0) {
					setMenuMargin(0);
				}
				else {
					// The margin rises to threshold when left reaches mainWidth, e.g. 1080 - (1080
					// - 600) = 600.
					setMenuMargin(left - (mainWidth - capturedThreshold));
				}
				mainLayout.invalidate();
		});
	}

	// Drawer state changed.
	@Override
	public void onDrawerStateChanged(int newState) {
		// When the drawer settles open, zero margin is reapplied in case the last slide left an
		// offset; a settled close only logs.
		if (newState == STATE_IDLE) {
			if (isDrawerOpen(Gravity.END)) {
				DebugLog.logCode( 8988);
					handler.post(() -> {
						setMenuMargin(0);
						mainLayout.invalidate();
					});
			} 
			else { // drawer is closed
				DebugLog.logCode( 9992);
			}
		}
	}

	public void setDrawerContents(HarakatnokJoygiri menuLayout,
			RelativeLayout mainLayout) {
		this.menuLayout = menuLayout;
		this.mainLayout = mainLayout;
	}
}
