/*
 * The main activity keeps the screen on, publishes itself through a static instance, and wires the
 * drawer to the movable background and the main layout. A toggle button starts or stops a
 * background service that is both bound and started, with a progress dialog shown around each
 * change. onPause stops the service, and onStart restarts it when the user had it on. After each
 * stop a usage timer may raise an about dialog, and setRatedState either silences that timer or
 * restarts its 24-hour window. Dialogs go through showDialog, and onCreateDialog returns whichever
 * dialog field was set last.
 */
package uz.samarqand.abr.wiringscanner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Calendar;

public class KalonBand extends AppCompatActivity {

	private Resources resources;
	

	/**
	 * Set in onCreate before setContentView, so views inflated from the layout, such as the
	 * drawer, can read it in their constructors.
	 */
	private static KalonBand instance;
	private FragmentManager fragmentManager;
	private RelativeLayout mainLayout;
	private FoydanokRuyaPoresh graphFragment;
	G_aladonJoygiri drawer;
	private XohishaPoresh settingsFragment;
	private HarakatnokJoygiri movableBackground;
	private Intent serviceIntent;
	private OhanraboXizmat monitorService ;
	private SharedPreferences prefs;
	private String packageName;
	private ConfirmDialog dialog;
	private String authorText;
	private String aboutText;
	private String modernText;
	/**
	 * True for a short window after the first back press; a second press inside that window leaves
	 * the activity.
	 */
	private boolean backPressedOnce;
	private char[] urlChars;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		instance = this;
		prefs= PreferenceManager.getDefaultSharedPreferences(	this);
		
		setContentView(R.layout.activity_main);
		
		fragmentManager = this.getFragmentManager();
		mainLayout = findViewById(R.id.main_layout);
		settingsFragment = (XohishaPoresh )fragmentManager.findFragmentById(R.id.prefs_fragment);
		movableBackground = findViewById(R.id.movable_backg_main);
		resources = this.getResources();
		authorText = resources.getString(R.string.author);
		aboutText =resources.getString(R.string.maqulmi_dastur);
		modernText =resources.getString(R.string.modern);
		drawer = findViewById(R.id.drawer_layout);
		drawer.setDrawerContents(movableBackground, mainLayout);


		graphFragment = (FoydanokRuyaPoresh) fragmentManager.findFragmentById(R.id.graph_fragment);

		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

		packageName = "uz.samarqand.abr.wiringscanner";
		StartAppSDK.setUserConsent(this ,
			    "pas", 
			    System.currentTimeMillis(),
			    true);
		StartAppAd.disableSplash();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The up arrow reaches onOptionsItemSelected, which toggles the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	public static KalonBand getInstance() {
		return instance;
	}	
	
	public XohishaPoresh getSettingsFragment() {
		return settingsFragment;
	}

	
	/**
	 * Click handler for the pane buttons; every click is ignored while the end drawer is open. The
	 * scan button flips toggled after acting: from false it starts the service and sets drawable
	 * level 2, and from true it stops the service and sets level 1.
	 */
	public void boZerkaaniSozho(View view){
		DebugLog.logCode( 12345);
		if(drawer.isDrawerOpen(Gravity.END))
		{
			DebugLog.logCode( 2345);
			return;
		}
		switch (view.getId()) {
		case R.id.gironkush_chaspak:
			LinearLayout button = (LinearLayout) view;
			ImageView icon = button.findViewById(R.id.rasm);
			TextView textView = button.findViewById(R.id.text1);
			
			if(!toggled){
				icon.getDrawable().setLevel(2);
				
				textView.setText(getResources().getString(R.string.kush));
				DebugLog.logCode( 2220);
				startMonitorService();
			}
			else {
				icon.getDrawable().setLevel(1);
				textView.setText(getResources().getString(R.string.sarkun));
				DebugLog.logCode( 111);
				stopMonitorService();
			}
			view.postInvalidate();
			toggled = !toggled;

			break;
		
		case R.id.yori:
			openVideo();
			break;
			
		case R.id.ravnaq:
			openPrivacyPolicy();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * A first press shows a toast and arms the flag, and a worker thread clears the flag after
	 * DebugLog.pause(600). Only a second press before then is passed on to StartAppAd and the
	 * default back handling.
	 */
	@Override public void onBackPressed() {
		if (backPressedOnce) {
			StartAppAd.onBackPressed(this);
			super.onBackPressed();
			backPressedOnce = false;
			return;
		}
		else{
			Toast.makeText(this, "Back it double, please", Toast.LENGTH_SHORT).show();
			backPressedOnce = true;
		}
		
		new Thread(() -> {
			DebugLog.pause(600);
			backPressedOnce = false;
		}).start();
	}

	/**
	 * Ignores id and returns the current dialog field; Activity caches managed dialogs by id, so
	 * this is asked only on the first showDialog for each id.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		return dialog;
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Any menu item, including the up arrow, toggles the end drawer before the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		 DebugLog.logCode( 666);
		 if(drawer.isDrawerOpen(Gravity.END)) drawer.closeEndDrawer();
		 else drawer.openEndDrawer();

		 return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// A scan stopped here is started again by onStart, so serviceStarted keeps its value.
		boolean started = serviceStarted;
		stopMonitorService();
		serviceStarted = started;
		super.onPause();		
		hideProgress();
	}

	@Override
	public void onStart() {
		// Restarts the scan that onPause stopped; only stopping the scan clears serviceStarted.
		if(serviceStarted) startMonitorService();
		super.onStart();
	}
	
	public void openWebsite(){ Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(new char[]{104,116,116,112,58,47,47,119,119,119,46,109,97,103,97,122,105,110,99,104,97,46,115,105,116,101,46,117,122})));	this.startActivity(in);	}

	public void openPrivacyPolicy(){Intent in = new Intent(Intent.ACTION_VIEW,
			Uri.parse("https://www.startapp.com/policy/privacy-policy/?utm_source=in_app&utm_medium=referral&utm_campaign=ad_more%20information"));

		startActivity(in); }

	/**
	 * The video id after the vnd.youtube scheme is built from char codes. When no app handles the
	 * intent, ActivityNotFoundException is printed instead of propagating, and the outer catch
	 * prints anything else.
	 */
	public void openVideo() {
		DebugLog.logCode( 777);
		try {
		    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + new String(new char[]{100,99,73,113,49,109,45,100,102,114,119})));
		    try{
		        startActivity(appIntent);
		    }catch (ActivityNotFoundException ex){
		        ex.printStackTrace();
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	private boolean toggled = false;
	private ProgressDialog progressDialog;

	/**
	 * Empty hook that the service connection calls with a status text on connect and on
	 * disconnect.
	 */
	protected void onStatus(String status) {
	}

	/**
	 * Set from bindService's result and from the connection callbacks; stopMonitorService unbinds
	 * only when it is true.
	 */
	private boolean serviceBound;

	/**
	 * Cleared by stopMonitorService and set by startMonitorService; it also decides whether a
	 * start counts toward the tutorial notice.
	 */
	private boolean serviceStarted;

	@SuppressLint("NewApi")
	public void stopMonitorService() {
		// The flag is cleared at once on the calling thread, before the worker thread unbinds and
		// stops the service.
		showProgress();
		serviceStarted = false;
		
		// Unbinding and stopping run off the UI thread. The finally block always hides progress
		// and runs checkUsagePeriod on the UI thread, even when stopping throws.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					DebugLog.log("mainActivity.unbindService(conn);");
					if(serviceBound) getApplicationContext().unbindService(serviceConnection);
					stopService(serviceIntent);
					DebugLog.pause(1000);
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					hideProgress();
					runOnUiThread(() -> checkUsagePeriod());
				}
			}
		}).start();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			DebugLog
					.log("OhanraboXizmat \t\t\t\t\t\t onServiceDisconnected(ComponentName name) {= ");
			serviceBound = false;
			onStatus("Magnit murd");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			DebugLog.log("OhanraboXizmat onServiceConnected()");
			serviceBound = true;
			
			DebugLog.log("OhanraboXizmat onServiceConnected has server IBinder");
			if (iBinder==null) {
				DebugLog.log("suka");
			}else
				DebugLog.log("OhanraboXizmat 661");
			// Casts the binder to the service's LocalBinder, takes the service from it and passes
			// this activity to it through setActivity.
			OhanraboXizmat.LocalBinder localBinder = (OhanraboXizmat.LocalBinder) iBinder;
			monitorService = localBinder.getService();
			monitorService.setActivity(KalonBand.this);
			onStatus("magnit sar shud");
		}
	};

	// Records the first run time; once more than 24 hours have passed, shows the about dialog.
	private void checkUsagePeriod() {
		urlChars = new char[]{109,97,114,107,101,116,58,47,47,100,101,116,97,105,108,115,63,105,100,61};
		// Zero means no time has been stored yet, and the check does nothing once bromad is true.
		// Whole hours are compared after integer division: 25 h since the stored time gives 25 and
		// shows the dialog, while 24 h 59 min gives 24 and does not.
		long firstCheck = prefs.getLong("hozir", 0);
		if( !prefs.getBoolean("bromad",false)){
			if(firstCheck == 0){
				long now = Calendar.getInstance().getTimeInMillis();
				prefs.edit()
						 .putLong("hozir", now).commit();
			}
			else if ((Calendar.getInstance().getTimeInMillis()-firstCheck)/DateUtils.HOUR_IN_MILLIS > 24) {
				showAboutDialog();
			}
		}
	}

	/**
	 * Each of the three dialog builders inflates the same su_hbat layout into a ScrollView, clears
	 * its text view, appends one resource text and uses its own showDialog id: 1 here, 2 for about
	 * and 0 for author.
	 */
	@SuppressWarnings("unused")
	public void showInfoDialog() {
		dialog = new ConfirmDialog(this, 6);
		DebugLog.logCode(7888);
		ScrollView subView = new ScrollView(this);
		View.inflate(this, R.layout.su_hbat, subView );
		TextView t = subView.findViewById(R.id.dialog_text_view);
		t.setText("");
		dialog.setPendingAction(2);
		t.append(modernText);
		dialog.setView(subView);
		showDialog( 1);
		DebugLog.logCode(7889);
	}
	@SuppressWarnings("unused")
	public void showAuthorInfo(){

		DebugLog.logCode( 6565 );
		showAuthorDialog();
	}
	public void showAboutDialog() {
		dialog = new ConfirmDialog(this, 4);
		DebugLog.logCode(7888);
		ScrollView subView = new ScrollView(this);
		View.inflate(this, R.layout.su_hbat, subView );
		TextView t = subView.findViewById(R.id.dialog_text_view);
		t.setText("");
		dialog.setPendingAction(3);
		t.append(aboutText);
		dialog.setView(subView);
		// Skipped while the activity is finishing, since this can run from the stop thread after
		// the activity starts closing.
		if(!this.isFinishing())showDialog( 2);
		DebugLog.logCode(7889);
	}
	public void showAuthorDialog() {
		ScrollView subView = new ScrollView(this);
		View.inflate(this, R.layout.su_hbat, subView );
		TextView t = subView.findViewById(R.id.dialog_text_view);
		t.setText("");
		dialog = new ConfirmDialog(this, 5);
		dialog.setPendingAction(1);
		t.append(authorText);
		dialog.setView(subView);
		showDialog( 0);
	}

	/**
	 * Posts to the UI thread, so worker threads may call it; any dialog already shown is hidden
	 * first, so only one stays up.
	 */
	@SuppressLint("NewApi") @SuppressWarnings("unused")
	public void showProgress() {
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				hideProgress();
				progressDialog = ProgressDialog.show(KalonBand.this, "", "", true);
			}
		});
	}
	
	/**
	 * Returns early when no dialog exists; the field is checked again on the UI thread because a
	 * posted show or hide may change it first.
	 */
	@SuppressWarnings("unused")
	public void hideProgress() {
		if (progressDialog == null)
		{
			return;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(progressDialog != null)
					progressDialog.cancel();
				progressDialog = null;
			}
		});
	}

	public void refreshGraph() {
		graphFragment.refreshDream();
		}

	
	/**
	 * showTutorial runs only for a start from the stopped state, so the restart in onStart does
	 * not advance the notice counter.
	 */
	@SuppressLint("NewApi")
	public void startMonitorService() {
		showProgress();
		if(!serviceStarted) graphFragment.showTutorial();
		drawer.openEndDrawer();
		DebugLog.logCode( 3333);
		serviceStarted = true;
		
		// A fresh intent is kept in serviceIntent for stopMonitorService. Binding with
		// BIND_AUTO_CREATE and also calling startService keeps the service running beyond the
		// binding until stopService.
		serviceIntent = new Intent(this, OhanraboXizmat.class);
		DebugLog.log("OhanraboXizmat intent = new Intent(this, OhanraboXizmat.class);");
		boolean bound = 
		getApplicationContext().bindService(
				serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
		// Bound from here on, so a stop before onServiceConnected still unbinds.
		serviceBound = bound;
		DebugLog.log("OhanraboXizmat 111");
		startService(serviceIntent);
		DebugLog.log("isServiceLaunched="+bound);
	}

	/**
	 * Only 2 closes the activity; 0, 1 and any other value do nothing.
	 */
	@SuppressWarnings("unused")
	public void onDialogButton(int which) {
		switch (which) {
		case 0: {
			break;
		}
		
		case 1 : 	{
			break;		
		}
		case 2 : 	{
			finish();
			break;	
		}
		}
	}

	public void updateDreamPoint(double reading, double scale){
		graphFragment.setDreamPoint(reading, scale);
	}
	
	public void setThreshold(float maxRange){
		graphFragment.logValue(maxRange);
		DebugLog.log("OhanraboXizmat 1");
	}

	/**
	 * true stores bromad so checkUsagePeriod stops prompting, then opens the address made from
	 * urlChars followed by packageName, ignoring any failure. false resets hozir to 0, so the next
	 * check stores a new time and the 24-hour wait starts over.
	 */
	public void setRatedState(boolean rated) {
		if(rated) {
			prefs.edit().putBoolean("bromad", true).commit();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new String(urlChars) + packageName)));
			} catch (Exception e) {}
		}
		else {
			prefs.edit().putLong("hozir", 0).commit();
		}
	}

	
}
