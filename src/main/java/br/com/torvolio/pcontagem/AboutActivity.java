/*
 * Shows an about screen built from a preferences XML resource. At runtime two of its entries are
 * filled in: the installed version name and the device's Android ID in upper case. The activity
 * has no layout of its own and hosts a nested fragment in place of its content. It also swallows
 * Enter and digit key presses so they never reach the default key handling.
 */
package br.com.torvolio.pcontagem;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.KeyEvent;

public class AboutActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Replacing the root content view with the fragment is what actually puts the preference
        // entries on screen.
        getFragmentManager().
            beginTransaction().
            replace(android.R.id.content, new AboutPreferenceFragment()).
            commit();

        setTitle(R.string.title_activity_about);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The non-short-circuit | ORs all eleven comparisons, so the result is true for Enter or
        // any key 0 through 9; the test reads event.getKeyCode() rather than the keyCode
        // parameter.
        boolean keyCaptured = (
            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) |

            (event.getKeyCode() == KeyEvent.KEYCODE_0) |
            (event.getKeyCode() == KeyEvent.KEYCODE_1) |
            (event.getKeyCode() == KeyEvent.KEYCODE_2) |
            (event.getKeyCode() == KeyEvent.KEYCODE_3) |
            (event.getKeyCode() == KeyEvent.KEYCODE_4) |
            (event.getKeyCode() == KeyEvent.KEYCODE_5) |
            (event.getKeyCode() == KeyEvent.KEYCODE_6) |
            (event.getKeyCode() == KeyEvent.KEYCODE_7) |
            (event.getKeyCode() == KeyEvent.KEYCODE_8) |
            (event.getKeyCode() == KeyEvent.KEYCODE_9)
        );

        // Returning true marks the key as consumed, so those keys are dropped here; every other
        // key goes to the framework default.
        if(keyCaptured){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Fragment showing the about preferences
     */
    public static class AboutPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            // This has to run before findPreference, since the "version" and "device_id" entries
            // exist only once the XML is inflated.
            addPreferencesFromResource(R.xml.preferences_about);

            //Set version
            String version = "Unknown";
            // If the package lookup throws NameNotFoundException it is ignored, and the summary
            // keeps "Unknown".
            try {
                version = getActivity().getPackageManager().
                        getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {}
            EditTextPreference
                version_message = (EditTextPreference) findPreference("version");
            version_message.setSummary(version);

            //Show device id
            EditTextPreference
            device_id_message = (EditTextPreference) findPreference("device_id");
            // ANDROID_ID is read from secure settings through the activity's content resolver and
            // upper-cased before being shown as the summary.
            device_id_message.setSummary(
                Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID).toUpperCase()
            );
        }
    }
}
