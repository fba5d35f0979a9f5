/*
 * A preference screen fragment that loads its preferences from an XML resource. Each time its view
 * is created, it sets the boolean "Bolkami" in the "ilova_xohishho" shared preferences from the
 * device locale. The locale string is searched for any two-character code from a fixed list
 * followed by an underscore. A match stores true and no match stores false. The returned view is
 * inflated from a layout resource.
 */
package uz.samarqand.abr.wiringscanner;

import android.preference.PreferenceFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class XohishaPoresh extends PreferenceFragment {

    private View rootView;

    private SharedPreferences prefs;
    private boolean bolkamiEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.xohishho);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String alomatash = "bgcadadeelfifrgaglhuisitjakonlnosv";

        String zuvon = Locale.getDefault().toString();
        DebugLog.log("zuvon = "+zuvon);
        // The preferences come from the instance returned by KalonBand.getInstance(), not from
        // this fragment's own context.
        prefs = KalonBand.getInstance().getSharedPreferences("ilova_xohishho", Context.MODE_PRIVATE);
        bolkamiEnabled = prefs.getBoolean("Bolkami", false);
        boolean zuvonniAyt = false;
        String zuvonaAlomatash;
        // Steps two characters at a time, so the first pair becomes "bg_". A locale string such as
        // "bg_BG" contains it, while a locale with no underscore after the code never matches.
        for(int i=0; i < alomatash.length()-1; i+=2) {
            zuvonaAlomatash = alomatash.substring(i, i+2) + "_";
            DebugLog.log(zuvonaAlomatash);
            if (zuvon.contains(zuvonaAlomatash)) {
                DebugLog.log("zuvonaAlomatashLcl="+zuvonaAlomatash);
                DebugLog.log("zuvonLcl="+zuvon);
                zuvonniAyt = true;
                break;
            }
        }

        if(zuvonniAyt) {
            DebugLog.log("bolka");
            // True is written only when it is not already stored.
            if(!bolkamiEnabled) {
                prefs.edit().putBoolean("Bolkami", true).apply();
            }
        } else {
            prefs.edit().putBoolean("Bolkami", false).apply();
        }
        rootView = inflater.inflate(R.layout.test, container,
                false);
        return rootView;
    }
}
