/*
 * Robolectric tests drive MainActivity through its sound list, options menu and back key, and
 * check icons, progress bars, started intents, dialogs, preferences, toasts and logged app events.
 * Before each test, setUp registers a fake 500 ms duration for every raw sound so
 * ShadowMediaPlayer can simulate playback, then builds a fresh resumed activity. The helpers tap a
 * button in a row, read a row's play icon or progress bar, advance the main looper's clock, press
 * back and search the Facebook app-event log. Timing tests depend on the looper being advanced by
 * idle.
 */
package com.galtania.animal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ListView list;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each field of R.raw holds a resource id, so the loop gives every raw sound a 500 ms
        // duration and no preparation delay under its android.resource URI.
        for (Field field : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.galtania.animal/" + field.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // Debug mode plus APP_EVENTS logging makes the SDK write events to the log that
        // loggedEvent searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // setupActivity runs create, start and resume, so the list rows exist when the fields
        // below are read.
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.listview);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void tap(int position, int id) {
        // getChildAt counts visible children, so positions match adapter positions only while the
        // list is scrolled to the top.
        list.getChildAt(position).findViewById(id).performClick();
    }

    private int playIcon(int position) {
        // getCreatedFromResId gives the drawable resource the background came from, letting tests
        // compare play and pause states by id.
        return shadowOf(list.getChildAt(position).findViewById(R.id.btn_play).getBackground()).getCreatedFromResId();
    }

    private ProgressBar bar(int position) {
        // Relies on the progress bar being the first child of the row layout.
        return (ProgressBar) ((ViewGroup) list.getChildAt(position)).getChildAt(0);
    }

    private void idle(long millis) {
        // Advancing the paused main looper runs delayed callbacks, such as the progress updates
        // and completion the tests check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Dialog back() {
        activity.onBackPressed();
        // Returns the most recently shown dialog, which may be an earlier one if back shows
        // nothing new.
        return ShadowDialog.getLatestDialog();
    }

    private boolean loggedEvent(String name) {
        // Matches the JSON fragment "_eventName":"<name>" inside any logged message.
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .anyMatch(log -> log.msg.contains("\"_eventName\":\"" + name + "\""));
    }

    @Test
    public void launchLogsLanguageAndListsEverySound() {
        assertTrue(loggedEvent("Language"));
        // One row per raw sound resource.
        assertEquals(R.raw.class.getFields().length, list.getCount());
        TextView title = list.getChildAt(2).findViewById(R.id.tvTitle);
        assertEquals("Dog bark", title.getText().toString());
    }

    @Test
    public void playShowsPauseTheBarFollowsAndTappingAgainPauses() {
        assertEquals(R.drawable.ic_play_selector, playIcon(0));
        tap(0, R.id.btn_play);
        assertEquals(R.drawable.ic_pause_selector, playIcon(0));
        // The bar's maximum equals the 500 ms duration registered in setUp.
        assertEquals(500, bar(0).getMax());
        idle(250);
        // After 250 ms the bar must be at least 200, leaving slack for update timing.
        assertTrue(bar(0).getProgress() >= 200);

        tap(0, R.id.btn_play);
        assertEquals(R.drawable.ic_play_selector, playIcon(0));
        assertEquals(0, bar(0).getProgress());
    }

    @Test
    public void anotherRowSwitchesAndCompletionResets() {
        tap(0, R.id.btn_play);
        idle(250);
        // Starting row 1 while row 0 plays must reset row 0's icon and progress.
        tap(1, R.id.btn_play);
        assertEquals(R.drawable.ic_play_selector, playIcon(0));
        assertEquals(0, bar(0).getProgress());
        assertEquals(R.drawable.ic_pause_selector, playIcon(1));
        idle(250);
        assertTrue(bar(1).getProgress() > 0);
        // 250 plus 500 ms passes the 500 ms duration, so completion fires and row 1 returns to
        // play at 0.
        idle(500);
        assertEquals(R.drawable.ic_play_selector, playIcon(1));
        assertEquals(0, bar(1).getProgress());
    }

    @Test
    public void shareSoundSendsItsCopyThroughTheFileProvider() throws Exception {
        File dir = activity.getExternalFilesDir("audio/*");
        // A leftover copy of another sound that sharing is expected to delete.
        File earlier = new File(dir, "dog_bark.mp3");
        assertTrue(earlier.createNewFile());
        tap(0, R.id.btn_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_file_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galtania.animal.fileprovider", uri.getAuthority());
        // Row 0 shares the cat_meow sound.
        assertTrue(uri.getPath().endsWith("/cat_meow.mp3"));
        assertFalse(earlier.exists());
        File copy = new File(dir, "cat_meow.mp3");
        // The copy's length equals the raw resource's available bytes, so the whole sound was
        // copied.
        assertEquals(activity.getResources().openRawResource(R.raw.cat_meow).available(), copy.length());
    }

    @Test
    public void shareAppSendsTheRecommendationAndLink() {
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Animal Sounds", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the recommendation and store link, each wrapped in newlines.
        assertEquals("\n" + activity.getString(R.string.share_app_recommendation) + "\n"
                + activity.getString(R.string.app_store_link) + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForRatingAndALowRatingEndsIt() {
        Dialog dialog = back();
        assertTrue(dialog.isShowing());
        // The first back shows the rating dialog instead of finishing.
        assertFalse(activity.isFinishing());

        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(3);
        // Default true means this passes only if false was actually stored; a rating of 3 also
        // shows the thanks toast.
        assertFalse(prefs.getBoolean("keyRatingAllowed", true));
        assertEquals(activity.getString(R.string.donate_thanks), ShadowToast.getTextOfLatestToast());
        // With prompts disabled, back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterKeepsThePromptAndCancelEndsIt() {
        Dialog first = back();
        first.findViewById(R.id.btn_rank_later).performClick();
        assertFalse(first.isShowing());
        // Later stores nothing, so the prompt returns.
        assertFalse(prefs.contains("keyRatingAllowed"));

        Dialog second = back();
        // The second back builds a new dialog instance.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.findViewById(R.id.btn_rank_cancel).performClick();
        assertFalse(prefs.getBoolean("keyRatingAllowed", true));
    }

    @Test
    public void highRatingThenRankNowLogsAndOpensTheStore() {
        ((RatingBar) back().findViewById(R.id.dialog_ratingbar)).setRating(4);
        // A rating of 4 shows another dialog with the rank-now button.
        Dialog rankNow = ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        rankNow.findViewById(R.id.btn_rank_now).performClick();

        assertTrue(loggedEvent("Rating"));
        assertFalse(prefs.getBoolean("keyRatingAllowed", true));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI uses the app's package name.
        assertEquals("market://details?id=com.galtania.animal", store.getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void pixelsScaleByDensityRoundingHalfUp() {
        // hdpi is 1.5x density, so 7 × 1.5 = 10.5 rounds up to 11.
        assertEquals(11, MainActivity.convertPixelsToDensityPixels(RuntimeEnvironment.getApplication(), 7));
    }
}
