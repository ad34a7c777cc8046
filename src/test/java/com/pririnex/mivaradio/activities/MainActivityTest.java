/*
 * Robolectric tests that drive MainActivity as a user would, checking its views and the real
 * RadioService behind it. setUp gives the activity's bindService a ready RadioService, starts a
 * local StreamServer that sends a stream title, and registers media info so the shadow MediaPlayer
 * can prepare that URL. Each test opens the activity through startPlayer. The interaction helpers
 * then idle the main looper so posted callbacks run before any assertion.
 */
package com.pririnex.mivaradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.pririnex.mivaradio.R;
import com.pririnex.mivaradio.fragments.FragmentVacio;
import com.pririnex.mivaradio.fragments.FragmentWeb;
import com.pririnex.mivaradio.services.RadioManager;
import com.pririnex.mivaradio.services.RadioService;
import com.pririnex.mivaradio.utilities.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import example.radio.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StreamServer server;
    private RadioService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Does Android's part: the radio service behind bindService, and the stream's media info. */
    @Before
    public void setUp() throws Exception {
        // Clears the singleton so a RadioManager whose bound flag was set in an earlier test does
        // not skip binding in this one.
        ReflectionHelpers.setStaticField(RadioManager.class, "instance", null);
        // create() runs the service's onCreate without starting or binding it.
        service = Robolectric.buildService(RadioService.class).create().get();
        // With this mapping Robolectric's bindService hands this binder to RadioManager's
        // ServiceConnection, so the activity drives the test's own service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.onBind(null));
        // The initial title splits at " - " into artist "Artist A" and song "Song B".
        server = new StreamServer(0, "Artist A - Song B");
        server.start();
        // The shadow MediaPlayer only plays data sources registered this way. This one gets an
        // hour-long duration and no preparation delay, so the prepared callback comes on the next
        // idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url()), new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        server.close();
    }

    private void startPlayer(String url) {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        // Injected after create() and before start(), so the later lifecycle steps see the test's
        // URL rather than the activity's own.
        ReflectionHelpers.setField(controller.get(), "urlToPlay", url);
        activity = controller.start().resume().visible().get();
        idle();
    }

    private void idle() {
        // Advances the paused main looper by 100 ms of shadow time and runs whatever falls due,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** MaterialRippleLayout hands its click listener, and the click at the end of a touch, to its child. */
    private void clickRipple(int id) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int drawableOf(int id) {
        // getCreatedFromResId gives the resource an ImageView's drawable was loaded from, so icons
        // are compared by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private BottomSheetBehavior<View> sheet() {
        return BottomSheetBehavior.from(activity.findViewById(R.id.relativeRadioMain));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private void assertTexts(String artist, String song) throws InterruptedException {
        // MetadataReader runs on its own thread over a real socket. This loop polls up to 100
        // times, 50 ms apart (about 5 s), until now_playing shows the artist. It idles the looper
        // on each pass so the reader's handler post can run.
        for (int i = 0; i < 100 && !text(R.id.now_playing).equals(artist); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(artist, text(R.id.text_artista_radio));
        assertEquals(artist, text(R.id.now_playing));
        assertEquals(song, text(R.id.text_cancion_radio));
        assertEquals(song, text(R.id.now_playing_title));
    }

    /** Lets the browser (and nothing else) open this url, so that unresolved intents throw. */
    private void onlyBrowserFor(String url) {
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /**
     * Without a title the expanded player keeps its fallbacks: the station name, "Now playing" and
     * the default cover, over an empty FragmentVacio. Meanwhile the shadow player still plays the
     * URL.
     */
    @Test
    public void startOpensTheExpandedPlayerAndPlays() throws Exception {
        server.close(); // no stream title: the station's texts stay
        startPlayer(server.url());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());
        assertEquals("Miva Radio", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(R.drawable.radio_art, drawableOf(R.id.albumArt));
        assertTrue(((ImageView) activity.findViewById(R.id.image_fondo_radio)).getDrawable() != null);
        assertEquals("Miva Radio", text(R.id.now_playing));
        assertEquals("Now playing", text(R.id.now_playing_title));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentVacio);
        assertTrue(service.isPlaying());
        assertEquals(server.url(), service.getStreamUrl());
        assertEquals(R.drawable.ic_pause_white, drawableOf(R.id.btn_play_pause));
    }

    /**
     * Pausing from image_play_radio and resuming from btn_play_pause shows that both buttons
     * toggle the same service, with the pause icon shown only while playing.
     */
    @Test
    public void playButtonsPauseAndPlayTheStream() {
        startPlayer(server.url());
        click(R.id.image_play_radio);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play_white, drawableOf(R.id.btn_play_pause));
        click(R.id.btn_play_pause);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause_white, drawableOf(R.id.btn_play_pause));
    }

    /**
     * Each new title replaces the texts. "Station jingle" has no " - ", so Metadata gives no
     * artist and the player shows the station name and "Now playing" instead.
     */
    @Test
    public void streamTitleShowsAsArtistAndSong() throws Exception {
        startPlayer(server.url());
        assertTexts("Artist A", "Song B");
        server.setTitle("Artist C - Song D");
        assertTexts("Artist C", "Song D");
        server.setTitle("Station jingle");
        assertTexts("Miva Radio", "Now playing");
    }

    /**
     * Nothing listens at this address and no media info is registered for it, so play fails; the
     * activity must stay up with its fallback texts.
     */
    @Test
    public void streamThatFailsToOpenLeavesThePlayerRunning() {
        startPlayer("http://127.0.0.1:1/none");
        assertFalse(service.isPlaying());
        assertEquals("Miva Radio", text(R.id.now_playing));
    }

    /**
     * Walks the timer through both dialogs. The picker sets an alarm and a saved end time, and the
     * countdown dialog shows the remaining time and can cancel it. Firing the alarm stops playback
     * and clears the timer, as SleepTimeReceiver does.
     */
    @Test
    public void sleepTimerIsSetShownStoppedAndFired() throws Exception {
        startPlayer(server.url());
        SharedPref sharedPref = new SharedPref(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        click(R.id.img_timer);
        AlertDialog picker = latestDialog();
        ((SeekBar) ((FrameLayout) picker.findViewById(R.id.frameLayout)).getChildAt(0)).setProgress(75);
        assertEquals("75 min", ((TextView) picker.findViewById(R.id.txt_minutes)).getText().toString());
        long now = System.currentTimeMillis();
        press(picker, DialogInterface.BUTTON_POSITIVE);
        long end = alarms.getNextScheduledAlarm().getTriggerAtMs();
        // 75 min is 75 × 60,000 = 4,500,000 ms after the click, with 1 s of slack for the time
        // between reading now and pressing OK.
        assertEquals(now + 75 * 60000, end, 1000);
        assertTrue(sharedPref.getIsSleepTimeOn());
        assertEquals(end, sharedPref.getSleepTime());

        click(R.id.img_timer);
        AlertDialog countdown = latestDialog();
        TextView shown = countdown.findViewById(R.id.txt_time);
        // With about 4,500,000 ms left, the countdown reads 01:15:00 or just under, so it shows
        // 01:14:xx or 01:15:xx depending on when the first tick ran.
        assertTrue(shown.getText().toString().matches("01:1[45]:\\d\\d"));
        press(countdown, DialogInterface.BUTTON_NEGATIVE); // a closed dialog's countdown stops
        // After the text is cleared and 2 s pass, a still-running ticker would rewrite it, so an
        // empty text proves the countdown stopped with the dialog.
        shown.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", shown.getText().toString());
        click(R.id.img_timer);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(sharedPref.getIsSleepTimeOn());

        // With the timer off, the picker opens again and is confirmed with its current progress,
        // so a new alarm exists to fire.
        click(R.id.img_timer);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        assertFalse(service.isPlaying());
        assertFalse(sharedPref.getIsSleepTimeOn());
    }

    @Test
    public void timerThatRanOutIsClearedAtStart() {
        // The saved timer ended 1000 ms ago (request code 7), so its end is not after now and
        // starting the player must clear it.
        new SharedPref(app).setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        startPlayer(server.url());
        assertFalse(new SharedPref(app).getIsSleepTimeOn());
    }

    /**
     * The volume popup's slider spans 0 to the music stream's maximum and writes its progress
     * straight to STREAM_MUSIC.
     */
    @Test
    public void volumeSliderSetsMusicVolume() {
        startPlayer(server.url());
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        click(R.id.img_volume);
        SeekBar slider = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar_volume);
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        slider.setProgress(3);
        assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Back first expands a collapsed sheet, and it asks to quit only when the sheet is already
     * expanded. In that dialog, neutral dismisses it and negative goes home with the radio still
     * playing. Positive stops the radio and finishes the activity.
     */
    @Test
    public void arrowAndBackMoveTheSheetAndBackAsksToQuit() {
        startPlayer(server.url());
        sheet().setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle();
        click(R.id.image_arrowtop_radio);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());
        sheet().setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet().getState());

        activity.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(latestDialog().isShowing());
        activity.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(service.isPlaying());
        activity.onBackPressed();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(service.isPlaying());
        assertTrue(activity.isFinishing());
    }

    /**
     * The options menu's share item and the player toolbar's share_radio item must each start a
     * chooser. Each wraps a send intent whose text is share_text, a newline and the app's store
     * page, and nextStarted returns the two in order.
     */
    @Test
    public void bothShareItemsOpenAChooser() {
        startPlayer(server.url());
        shadowOf(activity).clickMenuItem(R.id.share);
        Toolbar toolbarRadio = activity.findViewById(R.id.toolbarRadio);
        toolbarRadio.getMenu().performIdentifierAction(R.id.share_radio, 0);
        for (int i = 0; i < 2; i++) {
            Intent chooser = nextStarted();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(activity.getString(R.string.share_text) + "\nhttps://play.google.com/store/apps/details?id=com.pririnex.mivaradio",
                    send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /**
     * Rotating to landscape hides the app bar and the bottom navigation; back in portrait both
     * return, while linear_bottom_radio stays hidden.
     */
    @Test
    public void landscapeHidesTheBarsAndPortraitShowsThem() {
        startPlayer(server.url());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(View.GONE, activity.findViewById(R.id.appBarMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomNavMain).getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appBarMain).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomNavMain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_bottom_radio).getVisibility());
    }

    /**
     * The website entry collapses the sheet and puts a FragmentWeb for the site into
     * fragment_container; the shadow WebView records the URL it loaded.
     */
    @Test
    public void websiteButtonShowsTheSiteInsideTheApp() {
        startPlayer(server.url());
        clickRipple(R.id.layout_website);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet().getState());
        FragmentWeb web = (FragmentWeb) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("https://www.radio.example/", shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
    }

    /**
     * Only the page's https address resolves, so the tap must end on it rather than on an intent
     * for the site's own app.
     */
    @Test
    public void facebookWithoutItsAppOpensTheWebPage() {
        startPlayer(server.url());
        onlyBrowserFor("https://www.facebook.com/radiostation-100000000000000/");
        clickRipple(R.id.layout_facebook);
        assertEquals("https://www.facebook.com/radiostation-100000000000000/", nextStarted().getDataString());
    }

    /**
     * The TV entry stops the radio, finishes the player and starts TvMainActivity. The test builds
     * that activity from the intent to check its VideoView's URI and started state.
     */
    @Test
    public void tvButtonStopsTheRadioAndPlaysTheTvStream() {
        startPlayer(server.url());
        clickRipple(R.id.layout_tv);
        assertFalse(service.isPlaying());
        assertTrue(activity.isFinishing());
        Intent tv = nextStarted();
        VideoView video = (VideoView) ((FrameLayout) Robolectric.buildActivity(TvMainActivity.class, tv).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.tv_url), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /**
     * Each drawer entry must start its screen or URL. Rate first opens the market: URI, then falls
     * back to the http store page once only that page resolves. The bottom bar's about item also
     * opens ActivityAbout.
     */
    @Test
    public void drawerAndBottomBarItemsOpenTheirScreens() {
        startPlayer(server.url());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.drawer_about, 0);
        assertEquals(ActivityAbout.class.getName(), nextStarted().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.drawer_social, 0);
        Intent social = nextStarted();
        assertEquals(ActivitySocial.class.getName(), social.getComponent().getClassName());
        ActivitySocial socialScreen = Robolectric.buildActivity(ActivitySocial.class, social).setup().get();
        // Clicking the button tagged with this URL runs ActivitySocial.openPage, which starts a
        // view intent for the tag.
        socialScreen.findViewById(android.R.id.content).findViewWithTag("https://wa.me/10000000000").performClick();
        assertEquals("https://wa.me/10000000000", nextStarted().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.drawer_more, 0);
        assertEquals(activity.getString(R.string.play_more_apps), nextStarted().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.drawer_privacy, 0);
        assertEquals(activity.getString(R.string.privacy_policy_url), nextStarted().getDataString());
        drawer.getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        assertEquals("market://details?id=com.pririnex.mivaradio", nextStarted().getDataString());
        // From here on, intents that nothing resolves throw, so the market: URI no longer opens
        // and rate has to use the http page.
        onlyBrowserFor("http://play.google.com/store/apps/details?id=com.pririnex.mivaradio");
        drawer.getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        assertEquals("http://play.google.com/store/apps/details?id=com.pririnex.mivaradio", nextStarted().getDataString());

        ((BottomNavigationView) activity.findViewById(R.id.bottomNavMain)).setSelectedItemId(R.id.drawer_about);
        assertEquals(ActivityAbout.class.getName(), nextStarted().getComponent().getClassName());
    }
}
