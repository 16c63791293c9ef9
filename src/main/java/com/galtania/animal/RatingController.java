/*
 * Runs the two-step rating prompt shown when the back key is pressed. The first dialog asks for
 * stars; a rating of 4 or more opens a second dialog whose button logs a Facebook rating event and
 * opens the app store. A low rating, Cancel, or the store button stores false under the key
 * MainActivity passes in, which ends the prompt. "Later", or backing out of either dialog, stores
 * nothing, so the prompt shows again on the next back press.
 */
package com.galtania.animal;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

public class RatingController {
    private MainActivity activity;
    private FacebookController facebookController;
 private SharedPreferences prefs;

 public RatingController(MainActivity activity, FacebookController facebookController ) {
    // The default shared preferences, the same store MainActivity reads the flag from.
    prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    this.activity = activity;
    this.facebookController = facebookController;
  }

  void showRatingDialog(final String keyRatingAllowed) {
    Log.d(MainActivity.TAG, "showRatingDialog");
    final Dialog rankDialog = new Dialog(activity, R.style.FullHeightDialog);
    rankDialog.setContentView(R.layout.rank_dialog);
    rankDialog.setCancelable(true);
    RatingBar ratingBar = rankDialog.findViewById(R.id.dialog_ratingbar);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The dialog closes on the first change, so a single tap decides.
        rankDialog.cancel();
        // For example, 3.5 stars shows a thanks toast and disables the prompt, while 4.0 leads to
        // the second dialog.
        if (rating < 4.0) {
          prefs.edit().putBoolean(keyRatingAllowed, false).apply();
          Toast.makeText(activity, activity.getString(R.string.donate_thanks), Toast.LENGTH_LONG).show();
        }
        else {
          showRating2Dialog(keyRatingAllowed);

        }
      }
    });

    final Button btnCancel = rankDialog.findViewById(R.id.btn_rank_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel disables the prompt for good.
        prefs.edit().putBoolean(keyRatingAllowed, false).apply();
        rankDialog.dismiss();
      }
    });

    final Button btnLater = rankDialog.findViewById(R.id.btn_rank_later);
    btnLater.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes without storing anything, so the prompt returns on the next back press.
        rankDialog.dismiss();
      }
    });

    // show dialog
    rankDialog.show();
  }

  private void showRating2Dialog(final String keyRatingAllowed) {
   Log.d(MainActivity.TAG, "showRating2Dialog");
    final Dialog rankDialog = new Dialog(activity, R.style.FullHeightDialog);
    rankDialog.setContentView(R.layout.rank_dialog2);
    rankDialog.setCancelable(true);

    final Button btnRankNow = rankDialog.findViewById(R.id.btn_rank_now);
    btnRankNow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookController.logRatingEvent();
        // The flag is written before the store opens, so returning to the app does not prompt
        // again.
        prefs.edit().putBoolean(keyRatingAllowed, false).apply();
        AppUtils.openAppStore(activity);
        rankDialog.dismiss();
      }
    });
    // show dialog
    rankDialog.show();
  }

}
