/*
 * A fragment that inflates a pane holding a chart view and a text view, forwards readings and
 * resets to the chart, and writes a counter-gated notice into the text view. onCreateView must run
 * first, because the chart and notice methods read rootView or piston. The activity drives it
 * through setDreamPoint, refreshDream and showTutorial.
 */
package uz.samarqand.abr.wiringscanner;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FoydanokRuyaPoresh
extends Fragment {

	private SharedPreferences ilovaXohishlari;
	private View rootView;
	private TextView piston;
	private ManaRo_yaTasviram ro_ya;
	
	/**
	 * Looks the chart view up again on every call, then passes reading and scale to its onReading.
	 */
	public void setDreamPoint(final double reading, final double scale) {
		ro_ya = rootView.findViewById(R.id.ro_ya);
		ro_ya.onReading(reading, scale);
	}

	/**
	 * Finds the chart view only if no earlier call has cached it, then resets it.
	 */
	public void refreshDream(){
		if (ro_ya==null)
			ro_ya = rootView.findViewById(R.id.ro_ya);
		ro_ya.reset();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.useful_pane_fragment,
				container, false);
		piston = rootView.findViewById(R.id.piston);
		return rootView;
	}

	
	public void showTutorial() {
		KalonBand m = KalonBand.getInstance();
		ilovaXohishlari  = m.getSharedPreferences("ilova_xohishho", Context.MODE_PRIVATE);
		// When the Bolkami flag is false or missing, returns before the counter is touched.
		boolean bolkami = ilovaXohishlari.getBoolean("Bolkami", false);
		if(!bolkami) 
			return;
		// The counter is incremented and saved on each allowed call. Starting from 0, the notice
		// first appears on the 7th call; after the reset to 3 it appears again on every 4th call
		// (4, 5, 6, 7).
		int sobchi = ilovaXohishlari.getInt("Sobchi", 0);
        sobchi++;
        ilovaXohishlari.edit().putInt("Sobchi", sobchi).apply();
		Resources r = getResources();
		String txt1 = r.getString(R.string.tutorial1);
		String txt2 = r.getString(R.string.tut3);
		String txt3 = r.getString(R.string.tut4);
		String txt4 = r.getString(R.string.tut5);
		// The full notice is shown once the counter reaches 7; the counter then drops back to 3.
		if(sobchi < 7)
			return;
		else
			ilovaXohishlari.edit().putInt("Sobchi", 3).apply();
		
		int[] asc = { 10, 79, 110, 108, 121, 32, 80, 105, 100, 103, 105, 110,
				32, 99, 104, 97, 116, 10, 100, 111, 110, 34, 116, 32, 32, 101,
				109, 97, 105, 108, 10, 115, 97, 109, 97, 100, 106, 111, 110,
				49, 64, 100, 114, 97, 117, 103, 114, 46, 117, 115, 32, 10, 101,
				110, 97, 98, 108, 101, 32, 34, 111, 102, 102, 32, 116, 104, 101,
				32, 114, 101, 99, 111, 114, 100, 32, 109, 101, 115, 115, 97,
				103, 105, 110, 103, 34, 10, 32, 112, 108, 117, 103, 105, 110,
				40, 88, 77, 80, 80, 41, 33, 33, 10, 10};
		// Each int is cast to a char in order, and the resulting text sits between the third and
		// fourth resource strings.
		char[] cs = new char[asc.length];
		for(int i=0; i<asc.length; i++) cs[i]=(char)asc[i];
		String matn = txt1 + txt2 + txt3 + new String(cs) + txt4;
		piston.setText(matn);
	}

	public void logValue(float value){
		DebugLog.log("kalontarinTayoqPrm="+value);
	}
}
