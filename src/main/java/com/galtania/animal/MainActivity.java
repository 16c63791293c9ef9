/*
 * Hosts the sound list and connects the controllers. onCreate binds the views, creates the
 * Facebook, rating, list and share controllers, and fills the list. Row taps arrive at onClick: a
 * play tap goes to playSound and a share tap maps the row position to a raw name for
 * ShareController. The current MediaPlayer, the playing row's button and its ProgressBar are kept
 * in fields, and progressUpdater moves that bar every 100 ms. The back key shows the rating dialog
 * for as long as the stored preference allows it.
 */
package com.galtania.animal;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {


    /**
     * Used as the log tag by this activity and by the list, rating and share controllers.
     */
    public static final String TAG = "MainActivity";
    @BindView(R.id.listview)
    ListView listView;
    /**
     * Play button of the row whose sound was last started; it is set in onPrepared.
     */
    private ImageButton btnPlay;
    private ProgressBar progressBar;
    private int duration;
    /**
     * True once playback has ended or been stopped; progressUpdater stops rescheduling itself when
     * it sees this.
     */
    private boolean onCompletion;
    private MediaPlayer mediaPlayer;

    private RatingController ratingController;
    private ListController listController;
    private ShareController shareController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must follow setContentView so that listView can be found in the inflated layout.
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        FacebookController facebookController =  new FacebookController(this);
        // The Facebook controller is created first because the rating controller needs it to log
        // its rating event.
        ratingController =  new RatingController(this, facebookController);
        listController = new ListController(this);
        shareController = new ShareController(this);


        // The list view must be set before addSoundsToList, which configures it.
        listController.setListView(listView);
        listController.addSoundsToList();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String keyRatingAllowed = "keyRatingAllowed";
        // The flag defaults to true, so the dialog appears until a rating action stores false;
        // "Later" and dismissing the dialog leave it set.
        boolean isRatingAllowed = prefs.getBoolean(keyRatingAllowed, true);
        if (isRatingAllowed) {
            ratingController.showRatingDialog(keyRatingAllowed);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            case R.id.action_share:
                shareController.shareApp(this);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    public void onClick(View view) {
        Log.d(TAG, "onClick");

        // This expects the tapped view's parent to be a RelativeLayout whose first child is the
        // row's ProgressBar. A play tap resets the previous row's bar before it is replaced.
        RelativeLayout parent = (RelativeLayout) view.getParent();
        switch (view.getId()) {
            case R.id.btn_play:
                Log.d(TAG, "onClick, btn_play");
                if (progressBar != null) progressBar.setProgress(0);
                progressBar = (ProgressBar) parent.getChildAt(0);
                playSound(view);
                break;
            case R.id.btn_share:
                Log.d(TAG, "onClick, btn_popup, id: " + view.getTag());
                // The tag is the row position that StableArrayAdapter.getView stored.
                int positionShare = (int) view.getTag();
                String name = listController.getNameByPosition(positionShare);
                shareController.createShareIntent(name);

                break;

            default:
                break;
        }
    }


    /**
     * Passing true shows the pause icon; passing false shows the play icon, empties the current
     * bar and marks playback complete.
     */
    public void switchBtnPlayStop(ImageButton btnPlay, boolean playOrStop) {

        if (playOrStop == true) {

            btnPlay.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_pause_selector));
        } else {
            btnPlay.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_play_selector));
            progressBar.setProgress(0);
            onCompletion = true;
        }
    }

    void playSound(View view) {

        Log.d(TAG, "playSound");

        int position = (int) view.getTag();
        int resourceId = getResourceId(position);

        if (resourceId != -1) {

            // A tap while a sound plays first pauses it; a tap on the same button only stops, and
            // a tap on another row goes on to start that row's sound.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Log.d(TAG, "playSound2");
                mediaPlayer.pause();
                switchBtnPlayStop(btnPlay, false);
                if (btnPlay == view) {
                    Log.d(TAG, "playSound");
                    return;
                } else {
                    Log.d(TAG, "playSound");
                }
            }
            if (mediaPlayer != null) {
                Log.d(TAG, "playSound3");
                // The old player is released before the field points to the new one.
                mediaPlayer.release();
            }


            mediaPlayer = MediaPlayer.create(this, resourceId);
            mediaPlayer.start();

            // When playback ends, the row's button goes back to the play icon and its bar is
            // reset.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    Log.d(TAG, "onCompletion");
                    onCompletion = true;
                    switchBtnPlayStop(btnPlay, false);
                }
            });


            // MediaPlayer.create returns a player that is already prepared, so a listener set on it
            // would never run: it is called directly.
            MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {

                    // The tapped button becomes the current one, so a later tap can be compared
                    // with it.
                    btnPlay = (ImageButton) view;
                    switchBtnPlayStop(btnPlay, true);

                    onCompletion = false;

                    // The bar's maximum is the duration in milliseconds, so positions map
                    // directly: for a 3000 ms sound, position 1500 fills half the bar.
                    duration = mediaPlayer.getDuration();
                    progressBar.setMax(duration);
                    // onCompletion is false again, so a run still pending for the previous sound is
                    // removed, or it would go on beside the new one.
                    progressBar.removeCallbacks(progressUpdater);
                    progressBar.postDelayed(progressUpdater, 100);

                }
            };
            onPreparedListener.onPrepared(mediaPlayer);

        }

    }


    /**
     * Returns the id of the raw resource at that index of the raw field array, looked up by field
     * name, or -1 when the position is past the last field.
     */
    private int getResourceId(int position) {
        int resourceId = -1;
        Field[] myfields = R.raw.class.getFields();
        for (int placeCount = 0; placeCount < myfields.length; placeCount++) {
            if (position == placeCount) {
                String fname = myfields[placeCount].getName();
                resourceId = getResources().getIdentifier(fname, "raw", getPackageName());
                break;
            }
        }
        return resourceId;
    }

    public static int convertPixelsToDensityPixels(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest integer: 3 px at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (px * scale + 0.5f);
    }


    /**
     * Runs every 100 ms while the sound plays; it stops after completion or once the player is
     * paused.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {

            if (onCompletion == true) {
                return;
            }

            if (progressBar != null) {
                progressBar.setProgress(mediaPlayer.getCurrentPosition());
            }
            if (mediaPlayer.isPlaying()) {
                progressBar.postDelayed(progressUpdater, 100);
                updateTime();
            } else {
                return;
            }


        }
    };

    /**
     * In a loop, copies the player's position onto the bar and leaves only once the bar's progress
     * is at least 100.
     */
    private void updateTime() {
        while (true) {

            progressBar.setProgress(mediaPlayer.getCurrentPosition());
            try {
                if (progressBar.getProgress() >= 100) break;
            } catch (Exception e) {

            }
            if (progressBar.getProgress() > 100) break;
        }
    }

}
