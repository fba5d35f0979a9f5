/*
 * A clickable preference that acts by key and calls into the KalonBand instance fetched at
 * construction. One key toggles a monitor service on and off, swapping its icon, icon level and
 * title on each click. Two other keys open the privacy policy, or either the website or the author
 * info. The on/off flag belongs to this instance and starts false, so the first click starts the
 * service.
 */
package uz.samarqand.abr.wiringscanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

public class XohishiMan extends Preference implements Preference.OnPreferenceClickListener{

    private KalonBand activity;
    private boolean toggled;

    public XohishiMan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);

        activity = KalonBand.getInstance();
    }

    public boolean onPreferenceClick(Preference preference) {
        // A preference with a null key throws NullPointerException, because switching on a null
        // String throws.
        switch (preference.getKey()) {
            case "gironkush_chaspak":
                Preference chaspak = findPreferenceInHierarchy("gironkush_chaspak");
                Drawable icon = chaspak.getIcon();
                // false means the service is stopped: this click starts it and shows the other
                // icon and title, and the next click stops it.
                if (!toggled) {
                    icon.setLevel(2);
                    chaspak.setIcon(R.drawable.kush_chaspaka);
                    chaspak.setTitle(activity.getResources().getString(R.string.kush));
                    DebugLog.logCode(2220);
                    activity.startMonitorService();
                } else {
                    icon.setLevel(1);
                    chaspak.setIcon(R.drawable.giron_chaspaka);
                    chaspak.setTitle(activity.getResources().getString(R.string.sarkun));
                    DebugLog.logCode(111);
                    activity.stopMonitorService();
                }
                icon.invalidateSelf();
                toggled = !toggled;
                return true;
            case "Another app":
                activity.openPrivacyPolicy();
                return true;
            case "author":
                // A summary longer than two characters opens the website, otherwise the author
                // info is shown. A null summary throws. This branch returns false, while the other
                // two return true.
                if(preference.getSummary().length() > 2) {
                    activity.openWebsite();
                } else {
                    activity.showAuthorInfo();
                }
                return false;
        }
        return false;
    }
}
