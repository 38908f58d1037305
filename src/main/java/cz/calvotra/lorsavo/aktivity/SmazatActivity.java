/*
 * Deletes stored level records from the levels provider, either all of them or only those older
 * than a period chosen in a spinner. The spinner starts at the option saved in settings, and each
 * confirmed deletion saves the chosen option back. The delete runs only after the user confirms in
 * the dialog opened by the button handler.
 */
package cz.calvotra.lorsavo.aktivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import cz.calvotra.lorsavo.R;

import java.util.Calendar;

import app.provider.LevelContract;

public class SmazatActivity extends Activity {

  /**
   * The spinner is read when the user confirms, not when the dialog is built. The given activity
   * is finished after the delete.
   */
  private AlertDialog createDeleteConfirmDialog(final Activity activity) {
    final Spinner spinner = findViewById(R.id.smazatActivitySpinner);
    AlertDialog.Builder adb = new AlertDialog.Builder(this);
    adb.setTitle(R.string.smazat_zaznamy_titulek);
    adb.setMessage(R.string.smazat_zaznamy_dotaz);
    // Positive button
    adb.setPositiveButton(R.string.smazat,
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              // The cutoff counts back from now. Positions 1 to 5 mean 7 days, 14
                              // days, one month, six months and one year, and any other position
                              // means 14 days. Position 0 sets the calendar to null so that all
                              // rows are deleted.
                              Calendar calendar = Calendar.getInstance();
                              switch (spinner.getSelectedItemPosition()) {
                                case 0:
                                    // smazat vsechny zaznamy
                                    calendar = null;
                                    break;
                                case 1:
                                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                                    break;
                                case 2:
                                    calendar.add(Calendar.DAY_OF_MONTH, -14);
                                    break;
                                case 3:
                                    calendar.add(Calendar.MONTH, -1);
                                    break;
                                case 4:
                                    calendar.add(Calendar.MONTH, -6);
                                    break;
                                case 5:
                                    calendar.add(Calendar.YEAR, -1);
                                    break;
                                default:
                                    calendar.add(Calendar.DAY_OF_MONTH, -14);
                              }
                              if (calendar == null) {
                                getContentResolver().delete(LevelContract.levelsUri, null, null);
                              }
                              else {
                                // The cutoff is compared as epoch milliseconds, passed as a string
                                // argument. With position 1, every row whose datum is earlier than
                                // now minus 7 days is deleted.
                                long dateInLong = calendar.getTime().getTime();
                                String where = "datum < ?";
                                getContentResolver().delete(LevelContract.levelsUri, where, new String[] { String.valueOf(dateInLong)});
                              }
                              // The position is saved so the spinner opens at the same choice next
                              // time.
                              NadrzeSettingsPreferenceActivity.setRecordRemovalOption(getBaseContext(), spinner.getSelectedItemPosition());
                              Toast.makeText(getBaseContext(), R.string.zaznamy_smazany, Toast.LENGTH_SHORT).show();
                              // Finishing the passed activity closes this screen after the toast.
                              activity.finish();
                            }
                          }
    );
    // Negative button
    adb.setNegativeButton(R.string.zrusit, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

      }
    });
    return adb.create();
  }

  /**
   * It is public with a single View parameter, the form an android:onClick layout attribute calls.
   */
  public void ButtonOdstranitOnClick(View view) {
    AlertDialog dialog = createDeleteConfirmDialog(this);
    dialog.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getActionBar().setDisplayHomeAsUpEnabled(true);

    setContentView(R.layout.activity_smazat);

    Spinner spinner = findViewById(R.id.smazatActivitySpinner);
    // This must come after setContentView, since the spinner belongs to that layout.
    spinner.setSelection(NadrzeSettingsPreferenceActivity.getRecordRemovalOption(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    // The up arrow closes the screen.
    case android.R.id.home:
      finish();
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }
}
