/*
 * Shows the app name and the installed version name; the action bar's up arrow closes the screen.
 */
package cz.calvotra.lorsavo.aktivity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import cz.calvotra.lorsavo.R;

/**
 * Obrazovka "O programu": název aplikace a její verze.
 */
public class OProgramuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_o_programu);

        ((TextView) findViewById(R.id.o_programu_nazev)).setText(R.string.app_name);
        try {
            // Reads the versionName of this app's own package; the 0 flag requests no extra
            // package details.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.o_programu_verze)).setText(getString(R.string.o_programu_verze, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version view keeps whatever text the layout gives it.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() returns to whichever screen lies below in the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
