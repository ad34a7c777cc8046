/*
 * Runs the main screen of a single-stream radio player. A bottom sheet holds the player, and its
 * expanded or collapsed state decides whether the content area below shows an empty fragment or a
 * reused web fragment. Play, pause and resume requests go to RadioManager with one stream URL, and
 * the button icons follow RadioManager.getService(). Track metadata and cover art arrive through
 * the Tools.EventListener callbacks between onStart and onStop. A sleep timer is scheduled with
 * AlarmManager, and its on flag, end time and request code are kept in SharedPref so a later
 * dialog can show the countdown or cancel it.
 */
package com.pririnex.mivaradio.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cleveroad.audiovisualization.AudioVisualization;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pririnex.mivaradio.R;
import com.pririnex.mivaradio.fragments.FragmentVacio;
import com.pririnex.mivaradio.fragments.FragmentWeb;
import com.pririnex.mivaradio.services.RadioManager;
import com.pririnex.mivaradio.services.metadata.Metadata;
import com.pririnex.mivaradio.utilities.SharedPref;
import com.pririnex.mivaradio.utilities.SleepTimeReceiver;
import com.pririnex.mivaradio.utilities.Tools;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import eu.gsottbauer.equalizerview.EqualizerView;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.blurry.Blurry;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Tools.EventListener{

    /**
     * Every RadioManager play, pause and resume call receives this stream URL, and updateButtons
     * compares it with the service's current stream URL to choose the icon.
     */
    private String urlToPlay = "https://stream.radio.example/8048/stream";
    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "collapsing_toolbar";
    private static final String SELECTED_TAG = "selected_index", URL_WEB="https://www.radio.example/";
    /**
     * Static, so it is shared by every instance of this activity. Only first creation sets it, and
     * it is written into the saved state.
     */
    private static int selectedIndex;
    private OnBackClickListener onBackClickListener;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public boolean isRadio = true;

    // Toolbar and Drawer
    private Toolbar toolbar, toolbarRadio;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private BottomNavigationView bottomNavigationView;
    private FragmentWeb fragmentWeb;

    // Radio
    private ImageButton imageTimer, imageVolumen;
    private ImageView imageArt, imageFondoRadio, imageFondoBottom;
    private RoundedImageView imageBottom, playPause, imageArrowUp;
    private MaterialRippleLayout layoutFacebook, layoutWhatsapp, layoutInsta, layoutWeb, layoutTv;
    private TextView textArtista, textCancion, textArtistaFull, textCancionFull;
    private FloatingActionButton fabPlayPause;
    private LinearLayout linearLayoutTools;
    // PublicRadioPlayer
    public RadioManager radioManager;
    // Sleep timer countdown
    Handler handler = new Handler();
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Records whether the bottom sheet was last expanded. It starts true to match the
     * STATE_EXPANDED set in onCreate, and the sheet callback and onBackPressed both branch on it.
     */
    private boolean isExpanded = true;

    CoordinatorLayout drawer;

    private EqualizerView equalizerView;
    Tools tools;
    private AudioVisualization audioVisualization;
    private AppBarLayout appBarLayout;
    private boolean shouldOpenFragment;

    private static final int REQUEST_CODE = 1;
    private static final int PERMISSION = 12;

    /**
     * isPIP follows onPictureInPictureModeChanged and decides how a portrait configuration change
     * is laid out. isTv gates entering picture-in-picture in onUserLeaveHint.
     */
    private boolean isFullScreen = false, isPIP = false,isTv=false;

    public static String FRAGMENT_CLASS = "transation_target";
    public static String FRAGMENT_DATA = "transaction_data";
    private RelativeLayout relativeRadio;

    SharedPref sharedPref;

    public interface OnBackClickListener {
        // Returns whether or not navigation up should be performed
        boolean onBackClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // SharedPref is created first because the timer button and the seek bar colours read it.
        sharedPref = new SharedPref(this);
        sharedPref.setCheckSleepTime();
        tools = new Tools(this);

        drawer = findViewById(R.id.drawer_layout);
        appBarLayout = findViewById(R.id.appBarMain);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(getColor(R.color.titleColor));
        setSupportActionBar(toolbar);
        toolbarRadio=findViewById(R.id.toolbarRadio);
        // The radio toolbar shares a plain-text message made of the share string and a store
        // listing built from this package's name. Any other item returns false so it is not
        // consumed here.
        toolbarRadio.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.share_radio) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share"));
                return true;
            }
            return false;
        });
        relativeRadio = findViewById(R.id.relativeRadioMain);
        // The bottom sheet starts expanded, so the player fills the screen on launch.
        bottomSheetBehavior = BottomSheetBehavior.from(relativeRadio);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // While isExpanded is true, a drag is answered by snapping back to expanded, so
                // the user cannot drag the player down. Once the sheet has been collapsed by code,
                // dragging hides the tools row instead.
                if (i == BottomSheetBehavior.STATE_DRAGGING) {
                    if (isExpanded) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else linearLayoutTools.setVisibility(View.GONE);
                }

                // The compact tools row is visible only while the sheet is collapsed. Expanding it
                // goes through changeVoid, which hides the row again.
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    isExpanded = false;
                    linearLayoutTools.setVisibility(View.VISIBLE);
                }
                // A hidden sheet is turned straight into a collapsed one, so the player can never
                // disappear completely.
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Expanding the sheet also swaps the content area back to the empty fragment
                // through changeVoid.
                if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    changeVoid();
                    isExpanded = true;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        fabPlayPause = findViewById(R.id.btn_play_pause);
        equalizerView =  findViewById(R.id.equalizer);
        imageArt = findViewById(R.id.albumArt);
        imageFondoRadio = findViewById(R.id.image_fondo_radio);
        imageFondoBottom = findViewById(R.id.imageBottomFondoMain);
        playPause = findViewById(R.id.image_play_radio);
        linearLayoutTools = findViewById(R.id.linear_bottom_radio);
        imageArrowUp = findViewById(R.id.image_arrowtop_radio);
        // Both backdrops get a blurred copy of the default background image until cover art
        // replaces it in updateMediaInfoFromBackground.
        Blurry.with(this).from(BitmapFactory.decodeResource(getResources(),
                Tools.BACKGROUND_IMAGE_ID)).into(imageFondoBottom);
        Blurry.with(this).from(BitmapFactory.decodeResource(getResources(),
                Tools.BACKGROUND_IMAGE_ID)).into(imageFondoRadio);
        imageBottom = findViewById(R.id.image_bottom_radio);
        textArtista =  findViewById(R.id.text_artista_radio);
        textCancion =  findViewById(R.id.text_cancion_radio);
        textArtistaFull =  findViewById(R.id.now_playing);
        textCancionFull = findViewById(R.id.now_playing_title);
        imageTimer =  findViewById(R.id.img_timer);
        imageVolumen =  findViewById(R.id.img_volume);

        layoutFacebook = findViewById(R.id.layout_facebook);
        layoutWhatsapp = findViewById(R.id.layout_whatsapp);
        layoutWeb = findViewById(R.id.layout_website);
        layoutInsta = findViewById(R.id.layout_instagram);
        layoutTv = findViewById(R.id.layout_tv);

        // Built once and reused by changeWeb, so each switch to the web view reuses this one
        // fragment object instead of creating a new one.
        fragmentWeb=FragmentWeb.newInstance(URL_WEB,true);

        playPause.setOnClickListener(view -> playPauseClick());
        fabPlayPause.setOnClickListener(view -> playPauseClick());
        imageArrowUp.setOnClickListener(view -> {
            linearLayoutTools.setVisibility(View.GONE);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        // The timer button opens the countdown-and-stop dialog when a sleep timer is already set,
        // and the minute picker otherwise.
        imageTimer.setOnClickListener(view -> {
            if(sharedPref.getIsSleepTimeOn()){openTimeDialog();}
            else{openTimeSelectDialog();}
        });
        imageVolumen.setOnClickListener(view -> changeVolume());
        layoutFacebook.setOnClickListener(view -> facebook_link());
        layoutWhatsapp.setOnClickListener(view -> whatsapp_link());
        layoutWeb.setOnClickListener(view -> website_link());
        layoutInsta.setOnClickListener(view -> instagram_link());
        layoutTv.setOnClickListener(view -> changeTv());

        bottomNavigationView = findViewById(R.id.bottomNavMain);
        bottomNavigationView.setOnNavigationItemSelectedListener(this::onNavigationItemSelected);
        drawerLayout = findViewById(R.id.drawer_main);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // syncState is called after the listener is attached so the navigation icon matches the
        // drawer's current open or closed state.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The manager is only obtained here. Binding to it happens in onResume.
        radioManager = RadioManager.with();

        loadInterstitialAd();

        // On recreation the fragment manager restores the previous fragment itself, so the initial
        // replace and the banner setup run only on first creation.
        if (savedInstanceState != null)  return;

        selectedIndex = COLLAPSING_TOOLBAR;
        // The empty fragment is tagged so the starting content can be looked up by tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentVacio(), COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();
        loadAdMobBannerAd();    }

    /**
     * Stops the radio service and drops this activity as a Tools listener before opening the TV
     * screen. finish() keeps Back from returning here.
     */
    private void changeTv() {
        stopService();
        Intent intent = new Intent(this, TvMainActivity.class);

        startActivity(intent);
        finish();
    }

    /**
     * The icons are chosen from the state before the toggle. When nothing is playing, both buttons
     * show pause and play() starts the stream; otherwise both show play and pause() is called.
     */
    private void playPauseClick() {
        isRadio = true;
        if (!isPlaying()) {
            playPause.setImageResource(R.drawable.ic_pause_white);
            fabPlayPause.setImageResource(R.drawable.ic_pause_white);
            play();
            equalizerView.animateBars();
        } else {
            playPause.setImageResource(R.drawable.ic_play_white);
            fabPlayPause.setImageResource(R.drawable.ic_play_white);
            pause();
            equalizerView.stopBars();
        }

    }

    /**
     * Shows a small popup with a vertical seek bar anchored to the volume button. Changes are
     * written straight to the system music stream.
     */
    private void changeVolume() {
        final RelativePopupWindow relativePopupWindow = new RelativePopupWindow(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lyt_volume, null);

        ImageView imgVolMax = view.findViewById(R.id.img_volume_max);
        ImageView imgVolMin = view.findViewById(R.id.img_volume_min);
        imgVolMax.setColorFilter(Color.BLACK);
        imgVolMin.setColorFilter(Color.BLACK);

        final VerticalSeekBar volSeekBar = view.findViewById(R.id.seek_bar_volume);

        // The thumb uses the first saved theme colour and the track uses the second, both applied
        // with SRC_IN so only the drawable's shape is tinted.
        volSeekBar.getThumb().setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        volSeekBar.getProgressDrawable().setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);

        final AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar's range is the device's own music-stream range, so a progress value maps one to
        // one onto a volume index. For example, with a maximum of 15, progress 7 sets index 7.
        volSeekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

        volSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flag 0 writes the volume without asking the system to show its own volume panel.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        relativePopupWindow.setFocusable(true);
        relativePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        relativePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        relativePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        relativePopupWindow.setContentView(view);
        relativePopupWindow.showOnAnchor(imageVolumen, 1, 0);
    }

    /**
     * Lets the user pick 1 to 120 minutes and schedules a one-shot broadcast to SleepTimeReceiver
     * at that time.
     */
    public void openTimeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(view);

        final TextView tv_min = view.findViewById(R.id.txt_minutes);
        tv_min.setText("1" + " " + getString(R.string.min));

        FrameLayout layout = view.findViewById(R.id.frameLayout);
        // The seek bar is built in code and added to the layout's frame. Its 1 minimum and
        // starting progress match the "1 min" label set just above.
        final IndicatorSeekBar seekbar = IndicatorSeekBar.with(this)
                .min(1).max(120).progress(1).thumbColor(sharedPref.getSecondColor()).indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())
                .build();
        seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tv_min.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        layout.addView(seekbar);

        // Turns the seek bar value (1 to 120 minutes) into an "HH:MM" string built from value / 60
        // and value % 60. For example, 75 becomes "01:15" and 5 becomes "00:05". That string is passed
        // to Tools.convertToMilliSeconds, and the result is added to the current wall-clock time
        // to get the alarm time.
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String progress;
                String minutes = String.valueOf(seekbar.getProgress() / 60);
                String seconds = String.valueOf(seekbar.getProgress() % 60);
                progress = minutes.length() == 1 ? "0" + minutes : minutes;
                progress = progress + ":" + (seconds.length() == 1 ? "0" + seconds : seconds);
                // The time is absolute wall-clock milliseconds. This matches RTC_WAKEUP below and
                // lets updateTimer subtract currentTimeMillis directly.
                long time = tools.convertToMilliSeconds(progress) + System.currentTimeMillis();

                Random r = new Random();
                // The request code, from 0 to 99, is stored with the end time so openTimeDialog
                // can rebuild a matching PendingIntent to cancel this alarm.
                int requestCode = r.nextInt(100);

                sharedPref.setSleepTime(true, time, requestCode);
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // From API 19 a plain set() may be delivered late, so setExact is used to stop
                // playback at the chosen minute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the remaining sleep time as a live countdown. Stop cancels the scheduled alarm and
     * clears the saved timer state.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));
        View view = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(view);

        final TextView timeText = view.findViewById(R.id.txt_time);

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                // Uses the same receiver class and the stored request code, so this PendingIntent
                // matches the one scheduled in openTimeSelectDialog.
                PendingIntent sender = PendingIntent.getBroadcast(MainActivity.this, sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Both the PendingIntent and the alarm are cancelled, then the saved state is
                // reset with the flag off, time 0 and id 0, so the timer button opens the picker
                // next time.
                sender.cancel();
                alarmManager.cancel(sender);
                sharedPref.setSleepTime(false, 0, 0);
            }
        });

        // Starts the once-a-second refresh loop with the saved end time.
        updateTimer(timeText, sharedPref.getSleepTime());

        AlertDialog alertDialog = builder.create();
        // Dismissing the dialog clears every pending callback on the shared handler, which ends
        // the countdown loop.
        alertDialog.setOnDismissListener(dialog -> handler.removeCallbacksAndMessages(null));
        alertDialog.show();
    }

    /**
     * Shows the time left until the sleep alarm as HH:MM:SS and redraws it once a second while the
     * sleep timer stays on and its dialog is open. For example, 3,723,000 ms left gives "01:02:03".
     * When the time has already passed (mills <= 0), nothing is drawn and no further update is
     * posted, so the loop ends by itself.
     */
    private void updateTimer(final TextView textView, long time) {
        long mills = time - System.currentTimeMillis();
        if (mills > 0) {
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(mills), TimeUnit.MILLISECONDS.toMinutes(mills) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(mills) % TimeUnit.MINUTES.toSeconds(1));
            textView.setText(hms);

            int DELAY = 1000;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag and end time are read again on each tick, so stopping the timer
                    // ends the loop at the next second.
                    if (sharedPref.getIsSleepTimeOn()) updateTimer(textView, sharedPref.getSleepTime());

                }
            }, DELAY);

        }
    }

    /**
     * True only when the manager exists, its service exists and that service reports playback.
     */
    public boolean isPlaying() {
        return (radioManager != null)&&(RadioManager.getService() != null)&&(RadioManager.getService().isPlaying());
    }

    /**
     * Collapses the player and shows the reused web fragment in the content area.
     */
    private void changeWeb() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragmentWeb).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the selected index is saved. Fragments are restored by the fragment manager.
        savedInstanceState.putInt(SELECTED_TAG, selectedIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Share builds the same chooser message as the radio toolbar's share item.
        if (item.getItemId() == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + "\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to full-player mode: the sheet is expanded, the tools row is hidden and the content
     * area shows a new empty fragment. It runs from the expanded-state callback and from
     * onBackPressed.
     */
    private void changeVoid() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        linearLayoutTools.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentVacio()).commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            openFragment();
        }
    }

    private void permissionsNotGranted() {
        Toast.makeText(this, R.string.toast_permissions_not_granted, Toast.LENGTH_SHORT).show();
        this.finish();
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, REQUEST_CODE);
    }

    private void openFragment() {
    }

    @Override
    public void onAudioSessionId(Integer sessionId) {

    }

    @Override
    public void onEvent(String status) {
    }
    // Drawer

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Items that open another screen also call showInterstitialAd. Returning true marks the
        // item as handled.
        switch (menuItem.getItemId()){
            case(R.id.drawer_about):
                startActivity(new Intent(getApplicationContext(), ActivityAbout.class));
                showInterstitialAd();
                return true;
            // Home does nothing and falls out of the switch to return true.
            case(R.id.drawer_home):
                break;
            case(R.id.drawer_more):
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                showInterstitialAd();
                break;
            case(R.id.drawer_privacy):
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url))));
                showInterstitialAd();
                return true;
            case(R.id.drawer_rate):
                String packageName = getPackageName();
                try {
                    // The market scheme is tried first. If no app can open it, the
                    // ActivityNotFoundException switches to the web store page for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
                showInterstitialAd();
                return true;

            case(R.id.drawer_social):
                startActivity(new Intent(getApplicationContext(), ActivitySocial.class));
                showInterstitialAd();
                return true;
            // Unknown ids return false, so the item is not shown as selected.
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onMetaDataReceived(Metadata meta, Bitmap image) {
        // Title is taken only when an artist is present, so metadata with a title but no artist
        // ends up in the fallback branch.
        String CUR_ARTIST = null, CUR_TITLE = null;
        if(meta != null && meta.getArtist() != null ) {
            CUR_ARTIST = meta.getArtist();
            CUR_TITLE = meta.getSong();
        }
        updateMediaInfoFromBackground(CUR_ARTIST,CUR_TITLE,image);

    }

    /**
     * Called with null arguments from updateButtons to reset the display. A non-null value is
     * written to both the compact and the full text views before the fallback check runs.
     */
    public void updateMediaInfoFromBackground(String CUR_ARTIST, String CUR_TITLE, Bitmap CUR_COVER) {
        if(CUR_ARTIST != null) {
            textArtista.setText(CUR_ARTIST);
            textArtistaFull.setText(CUR_ARTIST);
        }
        if(CUR_TITLE != null) {
            textCancion.setText(CUR_TITLE);
            textCancionFull.setText(CUR_TITLE);
        }
        // If either value is missing, both lines are overwritten with the now-playing string and
        // the app name. For example, artist "A" with a null title still shows the app name, not
        // "A".
        if (CUR_ARTIST == null || CUR_TITLE == null){
            // Fall back to the station name when metadata is incomplete
            textCancion.setVisibility(View.VISIBLE);
            textCancion.setText(R.string.now_playing);
            textArtista.setVisibility(View.VISIBLE);
            textArtista.setText(R.string.app_name);
            textCancionFull.setVisibility(View.VISIBLE);
            textCancionFull.setText(R.string.now_playing);
            textArtistaFull.setVisibility(View.VISIBLE);
            textArtistaFull.setText(R.string.app_name);
        }
        else {
            textCancion.setVisibility(View.VISIBLE);
            textArtista.setVisibility(View.VISIBLE);
            textCancionFull.setVisibility(View.VISIBLE);
            textArtistaFull.setVisibility(View.VISIBLE);
        }
        // A cover fills both image views and is blurred into both backdrops. Without a cover, the
        // images go back to the default resources.
        if(CUR_COVER != null) {
            imageArt.setImageBitmap(CUR_COVER);
            imageBottom.setImageBitmap(CUR_COVER);
            Blurry.with(this).from(CUR_COVER).into(imageFondoBottom);
            Blurry.with(this).from(CUR_COVER).into(imageFondoRadio);

        } else {
            imageBottom.setImageResource(Tools.BACKGROUND_IMAGE_BG);
            imageArt.setImageResource(Tools.BACKGROUND_IMAGE_BG);
            Blurry.with(this).from(BitmapFactory.decodeResource(getResources(),
                    Tools.BACKGROUND_IMAGE_ID)).into(imageFondoBottom);
            Blurry.with(this).from(BitmapFactory.decodeResource(getResources(),
                    Tools.BACKGROUND_IMAGE_ID)).into(imageFondoRadio);
        }
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    //PUBLICRADIOPLAYER

    @Override
    protected void onResume() {
        // Binding comes first so state updates from the manager arrive before the isPlaying check
        // and the resume calls.
        super.onResume();
        // bind to the radio manager so that we can get state updates
        radioManager.bind(this);

        // When nothing is playing on resume, startResume is posted after 10 ms and then once more
        // 10 ms later, so returning to the screen starts the stream automatically.
        if (!isPlaying()) {
            new Handler().postDelayed(() -> {
                startResume();
                new Handler().postDelayed(() -> {
                    startResume();
                },10);
            },10);

        }

    }

    /**
     * Toggles the stream and then refreshes the icons from the service's state.
     */
    public void startStopPlaying() {
        radioManager.playOrPause(urlToPlay);
        updateButtons();
    }

    public void playOrPausePlaying() {
        radioManager.playOrPause(urlToPlay);
    }

    public void play() {
        radioManager.play(urlToPlay);
    }

    public void pause() {
        radioManager.pause();
    }
    /**
     * Asks the manager to resume this stream, then forces the pause icons and the equalizer
     * animation on, after updateButtons has run.
     */
    private void startResume() {
        radioManager.playResume(urlToPlay);

        updateButtons();
        playPause.setImageResource(R.drawable.ic_pause_white);
        fabPlayPause.setImageResource(R.drawable.ic_pause_white);
        equalizerView.animateBars();
    }

    /**
     * Sets both icons and the equalizer from the service state. When stopped, it also resets the
     * text and images to the fallback.
     */
    private void updateButtons() {

        if (isPlaying()) {
            // Playback of a different URL than urlToPlay counts as not playing this station, so
            // the play icon is shown.
            if (RadioManager.getService() != null
                    && urlToPlay != null
                    && !urlToPlay.equals(RadioManager.getService().getStreamUrl())) {
                playPause.setImageResource(R.drawable.ic_play_white);
                fabPlayPause.setImageResource(R.drawable.ic_play_white);
                equalizerView.stopBars();
            } else {
                playPause.setImageResource(R.drawable.ic_pause_white);
                fabPlayPause.setImageResource(R.drawable.ic_pause_white);
                equalizerView.animateBars();
            }
        } else {
            playPause.setImageResource(R.drawable.ic_play_white);
            fabPlayPause.setImageResource(R.drawable.ic_play_white);
            equalizerView.stopBars();
            updateMediaInfoFromBackground(null,null,null);
        }

    }

    /**
     * Stops the services and also unregisters from Tools events. stopRadio below only stops the
     * services.
     */
    public void stopService() {
        radioManager.stopServices();
        Tools.unregisterAsListener(this);
    }

    public void stopRadio() {
        radioManager.stopServices();
    }

    @Override
    public void onBackPressed() {
        // With the player collapsed, Back restores the expanded player instead of leaving. With it
        // expanded, Back asks whether to quit, minimize or cancel.
        if (!isExpanded) changeVoid();
        else exitDialog();
    }

    /**
     * Hides the banner view and only logs, so the layout never shows the banner.
     */
    private void loadAdMobBannerAd() {
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.INVISIBLE);
        adView.setVisibility(View.GONE);
        Log.d("Log", "Admob Banner is Disabled");
    }

    private void loadInterstitialAd() {
        Log.d("INFO", "AdMob Interstitial is Disabled");

    }

    private void showInterstitialAd() {
        Log.d("INFO", "AdMob Interstitial is Disabled");
    }

    /**
     * Does nothing below API 24 or when the device lacks the picture-in-picture feature. API 26
     * and later use the params builder; API 24 and 25 use the no-argument call.
     */
    public void enterPIPMode(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                enterPictureInPictureMode(new PictureInPictureParams.Builder()
                        .build());
            } else {
                enterPictureInPictureMode();
            }
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Stored for onConfigurationChanged, which keeps the full-screen layout for portrait while
        // in picture-in-picture.
        isPIP = isInPictureInPictureMode;
        Log.e("ConfigP",""+newConfig.orientation);
        Log.e("PIP",""+isPIP);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("ConfigC",""+newConfig.orientation);
        // Landscape always switches to full screen with the bars, bottom navigation and tools row
        // hidden, and the drawer stops fitting system windows.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen=true;
            setTheme(R.style.FullscreenTheme);
            hideViews();
            drawer.setFitsSystemWindows(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(isPIP){
                isFullScreen=true;
                setTheme(R.style.FullscreenTheme);
                hideViews();
                drawer.setFitsSystemWindows(false);

            }
            else {
                isFullScreen=false;
                setTheme(R.style.tvTheme);
                showViews();
                // showViews makes the tools row visible, so it is hidden again right after. It
                // belongs only to the collapsed sheet.
                linearLayoutTools.setVisibility(View.GONE);
                drawer.setFitsSystemWindows(true);
            }
        }
    }

    /**
     * hideViews and showViews toggle the same four views, so the two calls fully undo each other.
     */
    public void hideViews() {
        appBarLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        bottomNavigationView.setVisibility(View.GONE);
        linearLayoutTools.setVisibility(View.GONE);
    }
    public void showViews() {
        appBarLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        bottomNavigationView.setVisibility(View.VISIBLE);
        linearLayoutTools.setVisibility(View.VISIBLE);

    }

    @Override
    public void onUserLeaveHint() {
        Log.e("isTV",""+isTv);
        // Picture-in-picture is entered when the user leaves the app only while isTv is set.
        if(isTv)
            enterPIPMode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Tools listener registration covers onStart to onStop, so metadata callbacks arrive
        // only while the activity is visible.
        Tools.registerAsListener(this);
    }

    @Override
    public void onStop() {
        // Unregistering happens before super.onStop so no callback reaches views of a stopping
        // activity.
        Tools.unregisterAsListener(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The manager is unbound only when nothing is playing. While playing, the binding is kept.
        if(!isPlaying()){
            radioManager.unbind(this);
        }
        Tools.unregisterAsListener(this);
        super.onDestroy();
    }

    private void whatsapp_link() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/10000000000")));
    }

    private void instagram_link() {
        Uri uri = Uri.parse("https://www.instagram.com/radiostation/");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is pinned to the app's package. If that app is missing, startActivity throws
        // ActivityNotFoundException and the same page opens in whatever handles the web URI.
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/radiostation/")));
        }
    }

    private void website_link() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        changeWeb();
    }


    private void facebook_link() {
        try {
            // The app-specific page scheme is tried first. Any exception falls back to the web
            // page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000")));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/radiostation-100000000000000/")));
        }
    }

    /**
     * Quit stops the radio service and finishes the activity. Minimize leaves playback running.
     * Cancel only closes the dialog.
     */
    public void exitDialog(){
        final AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(MainActivity.this);
        alert_dialog_builder.setIcon(R.mipmap.ic_launcher);
        alert_dialog_builder.setTitle(R.string.app_name);
        alert_dialog_builder.setMessage(getResources().getString(R.string.message));
        alert_dialog_builder.setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                stopService();
                finish();

            }
        });
        alert_dialog_builder.setNegativeButton(getResources().getString(R.string.minimize), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                minimizeApp();
            }

        });
        alert_dialog_builder.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        alert_dialog_builder.show();
    }

    /**
     * Sends the user to the home screen as a new task without stopping the service or finishing
     * the activity.
     */
    public void minimizeApp(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

}
