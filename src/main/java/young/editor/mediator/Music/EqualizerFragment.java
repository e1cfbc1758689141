/*
 * Runs a music screen that pairs audio-effect controls with playback controls for a shared
 * MediaPlayer. onCreateView binds up to eight band sliders, plus bass boost and virtualizer bars,
 * to effects built on the player's audio session. It hides any control whose effect or band does
 * not exist, then loads each control's position from the effects through updateUI. The same view
 * shows the current song, play/pause/next/back buttons and a position bar that playCycle refreshes
 * once a second while playing. Lifecycle callbacks load and show ads based on a reward count in
 * default shared preferences, and a phone-state listener pauses and resumes playback around calls.
 */
package young.editor.mediator.Music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import young.editor.mediator.Playlist.Playlist;
import young.editor.mediator.Playlist.PlaylistLab;
import young.editor.mediator.R;

/**
 * One instance serves as the listener for the effect bars, the enable checkbox, the Flat button
 * and the rewarded-video callbacks, so each handler first checks which view fired it. The position
 * bar and the playback buttons use their own anonymous listeners instead.
 */
public class EqualizerFragment extends Fragment
        implements SeekBar
        .OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, RewardedVideoAdListener  {

    TextView bass_boost_label = null;
    SeekBar bass_boost = null;
    SeekBar virtualizer = null;
    TextView virtualizer_label = null;

    CheckBox enabled = null;
    Button flat = null;

    protected int backgroundColor = Color.BLACK;
    /**
     * Copies SongListFragment.mp once, when this class is first loaded. Every fragment instance
     * then drives that same player object.
     */
    static MediaPlayer mp = SongListFragment.mp;
    /**
     * Static, so one equalizer is shared across instances. When the session id is 0 it is not
     * rebuilt, and an equalizer left from an earlier view stays in use.
     */
    static Equalizer eq = null;
    private SongLab mSongLab;
    private Button mPlayButton;
    private Button mNextButton;
    private Button mBackButton;

    private TextView mSongTime;
    private TextView mSongTimeDuration;
    SeekBar seekBar;
    /**
     * Set only when a call paused music that was playing. Because of this, the end of a call
     * restarts playback only if the call stopped it.
     */
    private boolean isPauseInCall = false;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private Playlist currentPlaylist;
    private Song currentSong;
    Runnable runnable;
    private TextView mSongName;

    /**
     * Read again from the "reward_count" preference in onCreateView, onPause and onDestroy rather
     * than cached. Values below 10 let the rewarded video show, and 20 or more removes the banner.
     */
    private int mRewardCount;
    AdView mAdview;
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Ads start loading in onCreate, before any view exists, so the rewarded video has time to
        // be ready when onPause or onDestroy checks isLoaded.
        MobileAds.initialize(FacebookSdk.getApplicationContext(), "YOUR_ADMOB_APP_ID");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(FacebookSdk.getApplicationContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());

        mInterstitialAd = new InterstitialAd(FacebookSdk.getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }
    @Override
    public void onDestroy() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        mRewardCount = sharedPreferences.getInt("reward_count", 0);
        // The rewarded video is shown only if it finished loading. If it has not, leaving the
        // screen goes ahead without an ad.
        if (mRewardCount < 10) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }

        super.onDestroy();
    }
    @Override
    public void onPause() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        mRewardCount = sharedPreferences.getInt("reward_count", 0);
        // Same check as onDestroy. Since onPause runs before onDestroy, any pause of the screen
        // already tries to show the video.
        if (mRewardCount < 10) {
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }
        }
        super.onPause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_equalizer_fragment, parent,false);

        view.setBackgroundColor(backgroundColor);

        //Rewards
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        mRewardCount = sharedPreferences.getInt("reward_count", 0);
        //Banner
        if (mRewardCount >= 20) {
            LinearLayout g = (LinearLayout) view.findViewById(R.id.google_ad);
            if(g!=null) g.removeAllViews();
        } else {
            mAdview = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequestB = new AdRequest.Builder().build();
            mAdview.loadAd(adRequestB);
        }



        enabled = (CheckBox) view.findViewById(R.id.enabled);
        enabled.setTextColor(Color.BLUE);
        enabled.setOnCheckedChangeListener(this);

        flat = (Button) view.findViewById(R.id.flat);
        flat.setOnClickListener(this);

        bass_boost = (SeekBar) view.findViewById(R.id.bass_boost);
        bass_boost.setOnSeekBarChangeListener(this);
        bass_boost_label = (TextView) view.findViewById(R.id.bass_boost_label);
        bass_boost_label.setTextColor(Color.BLUE);

        virtualizer = (SeekBar) view.findViewById(R.id.virtualizer);
        virtualizer.setOnSeekBarChangeListener(this);
        virtualizer_label = (TextView) view.findViewById(R.id.virtualizer_label);
        virtualizer_label.setTextColor(Color.BLUE);

        sliders[0] = (SeekBar) view.findViewById(R.id.slider_1);
        slider_labels[0] = (TextView) view.findViewById(R.id.slider_label_1);
        slider_labels[0].setTextColor(Color.BLUE);

        sliders[1] = (SeekBar) view.findViewById(R.id.slider_2);
        slider_labels[1] = (TextView) view.findViewById(R.id.slider_label_2);
        slider_labels[1].setTextColor(Color.BLUE);

        sliders[2] = (SeekBar) view.findViewById(R.id.slider_3);
        slider_labels[2] = (TextView) view.findViewById(R.id.slider_label_3);
        slider_labels[2].setTextColor(Color.BLUE);

        sliders[3] = (SeekBar) view.findViewById(R.id.slider_4);
        slider_labels[3] = (TextView) view.findViewById(R.id.slider_label_4);
        slider_labels[3].setTextColor(Color.BLUE);

        sliders[4] = (SeekBar) view.findViewById(R.id.slider_5);
        slider_labels[4] = (TextView) view.findViewById(R.id.slider_label_5);
        slider_labels[4].setTextColor(Color.BLUE);

        sliders[5] = (SeekBar) view.findViewById(R.id.slider_6);
        slider_labels[5] = (TextView) view.findViewById(R.id.slider_label_6);
        slider_labels[5].setTextColor(Color.BLUE);

        sliders[6] = (SeekBar) view.findViewById(R.id.slider_7);
        slider_labels[6] = (TextView) view.findViewById(R.id.slider_label_7);
        slider_labels[6].setTextColor(Color.BLUE);

        sliders[7] = (SeekBar) view.findViewById(R.id.slider_8);
        slider_labels[7] = (TextView) view.findViewById(R.id.slider_label_8);
        slider_labels[7].setTextColor(Color.BLUE);

        // Session 0 is skipped, so the effects attach only to this player's own session. With no
        // session, eq keeps its previous value (null on first use).
        if (mp.getAudioSessionId() != 0) {
            eq = new Equalizer(1, mp.getAudioSessionId());
        }

        if (eq!=null) {
            eq.setEnabled(true);
            if (eq.getEnabled()) {
                // Band levels are in millibels. min_level and max_level replace the 0..100
                // defaults, and both slider mappings depend on them.
                num_sliders = eq.getNumberOfBands();
                short[] r = eq.getBandLevelRange();
                min_level = r[0];
                max_level = r[1];
                // Both bounds are needed: the device may report more bands than the eight slider
                // views. Only the bands shown get a listener and a frequency label.
                for (int i = 0; i < num_sliders && i<MAX_SLIDERS; i++) {
                    int[] freq_range = eq.getBandFreqRange((short) i);
                    sliders[i].setOnSeekBarChangeListener(this);
                    String label = formatBandLabel(freq_range);
                    slider_labels[i].setText(label);
                }
            }
        }
        // Hides the unused rows. With no equalizer, num_sliders stays 0 and all eight rows are
        // hidden; with eight or more bands, nothing is hidden.
        for (int i=num_sliders; i<MAX_SLIDERS; i++) {
            sliders[i].setVisibility(View.GONE);
            slider_labels[i].setVisibility(View.GONE);
        }

        if (mp.getAudioSessionId() != 0) {
            // Bass boost and virtualizer share the equalizer's session check. With session 0 they
            // stay null, and their bars are hidden below.
            bb = new BassBoost(1, mp.getAudioSessionId());
            vr = new Virtualizer(1, mp.getAudioSessionId());
        }

        if (bb==null) {
            bass_boost.setVisibility(View.GONE);
            bass_boost_label.setVisibility(View.GONE);
        }
        if (vr==null) {
            virtualizer.setVisibility(View.GONE);
            virtualizer_label.setVisibility(View.GONE);
        }

        // Runs after the effects exist so controls show their state; with no equalizer the box
        // stays unchecked.
        updateUI();

        //song title
        mSongName = (TextView) view.findViewById(R.id.song_name);
        setSongName();
        mSongName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Finishes this activity first. Only when no playlist is active does it then open
                // the song list, with the current song's title when one exists.
                getActivity().finish();
                if (currentPlaylist == null) {
                    if (currentSong != null) {
                        Intent i = SongListActivity.newIntent(getActivity(), currentSong.getTitle());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getContext(), SongListActivity.class);
                        startActivity(i);
                    }
                }
            }
        });


        //Song Timer
        mSongTime = (TextView) view.findViewById(R.id.time_view);
        mSongTime.setText(R.string.video_time_start);


        mSongTimeDuration = (TextView) view.findViewById(R.id.time_duration);
        mSongTimeDuration.setText(R.string.video_time_start);

        mPlayButton = (Button) view.findViewById(R.id.play);
        setPlayButton();
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing only relabels the button. The pending playCycle runnable stops
                // rescheduling itself on its next tick, because the player is no longer playing.
                if (mp.isPlaying()) {
                    mp.pause();
                    mPlayButton.setText(R.string.play_button);

                } else {
                    mp.start();
                    mPlayButton.setText(R.string.pause_button);
                    // Resuming must restart playCycle, because the update loop ends whenever it
                    // finds the player paused.
                    playCycle();
                }
            }
        });
        mNextButton = (Button) view.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playNext();
            }
        });

        mBackButton = (Button) view.findViewById(R.id.back);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playBack();
            }
        });
        // time_view shows the track length. time_duration, set by setTimeDuration, shows the
        // current position.
        setTimeView(mp.getDuration());
        //Handle seekbar
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setMax(mp.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seeks only on user drags. The programmatic setProgress calls from playCycle also
                // reach here and must not seek.
                if (b) {
                    mp.seekTo(i);
                    setTimeDuration(i);
                }
            }
        });
        // Starts the once-a-second position updates if the player is already playing when the view
        // is built.
        playCycle();
        //Play next song on complete
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // When the fragment is detached, it still advances through PlaylistLab but skips
                // playNext, because playNext reads views and the activity.
                if (!isAdded()) {
                    PlaylistLab.get(getActivity()).getNextSong(mp);
                    return;
                }
                playNext();
            }
        });

        //Call interruption listener

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    // Ringing and off-hook both pause; the flag is set only if something was
                    // playing, so returning to idle starts only the playback the call stopped.
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_RINGING:
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                if (mp != null) {
                                    if (mp.isPlaying()) {
                                        mp.pause();
                                        isPauseInCall = true;
                                    }
                                }
                                break;
                        }
                    }
                    else {
                        if (mp != null) {
                            if (isPauseInCall) {
                                isPauseInCall = false;
                                if (!mp.isPlaying()) mp.start();
                            }
                        }
                    }
                }
            };
            // On API levels above LOLLIPOP_MR1 the listener is registered. On older levels it is
            // never registered, and the player is simply paused once here.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                mp.pause();
            }
        }

        return view;
    }

    /**
     * Handles the three kinds of effect bars, identified by reference. It also runs for
     * programmatic setProgress calls, since fromUser is not checked, so updateUI writes each shown
     * position back into its effect.
     */
    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (sb == bass_boost) {
            bb.setEnabled(progress > 0);
            if (bb.getEnabled()) {
                bb.setStrength((short) progress);
            }
        }
        else if (sb == virtualizer) {
            // Unlike bass boost, the virtualizer is enabled even at progress 0; it is just set to
            // strength 0.
            vr.setEnabled(true);
            if (vr.getEnabled()) {
                vr.setStrength((short) progress);
            }
        }
        else {

            if (eq!=null) {
                eq.setEnabled(true);
            } else return;
            if (eq.getEnabled()) {
                // Maps progress 0..100 linearly onto the band range. For example, with
                // -1500..1500: progress 50 gives -1500 + 3000*50/100 = 0, and progress 100 gives
                // 1500.
                int band_level = min_level + (max_level - min_level) * progress / 100;
                for (int i = 0; i < num_sliders; i++) {
                    if (sliders[i] == sb) {
                        eq.setBandLevel((short) i, (short) band_level);
                        break;
                    }
                }
            }
        }
    }

    public void onStartTrackingTouch(SeekBar sb) {

    }

    public void onStopTrackingTouch(SeekBar sb) {

    }

    /**
     * Matches the eight slider and label views bound in onCreateView.
     */
    static final int MAX_SLIDERS = 8;

    /**
     * Placeholder range used until onCreateView reads the equalizer's band level range.
     */
    int min_level = 0;
    int max_level = 100;
    SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    TextView[] slider_labels = new TextView[MAX_SLIDERS];
    /**
     * Number of bands the equalizer reports, or 0 without one. Loops over sliders use it as their
     * bound.
     */
    int num_sliders = 0;

    BassBoost bb = null;
    Virtualizer vr = null;

    /**
     * Builds labels like low-high from a band's frequency range in millihertz, joined by the
     * hyphen string.
     */
    public String formatBandLabel(int[] band) {
        return milliHzToString(band[0]) + getString(R.string.hyphen) + milliHzToString(band[1]);
    }

    /**
     * Integer division truncates the value. For example, 60000 gives 60 with the hertz string, and
     * 14000000 gives 14 with the kilohertz string. Below 1000 the label is left blank.
     */
    public String milliHzToString(int milliHz) {
        if (milliHz < 1000) return "";
        else if (milliHz < 1000000) return "" + (milliHz / 1000) + getString(R.string.hertz);
        else return "" + (milliHz / 1000000) + getString(R.string.kilohertz);
    }

    public void updateSliders() {
        for (int i = 0; i < num_sliders && i < MAX_SLIDERS; i++) {
            short level;
            if (eq!=null) {
                level = eq.getBandLevel((short) i);
            }else level=0;
            // Reverse of the mapping in onProgressChanged, assuming a range centred on zero. For
            // example, with -1500..1500 a level of 0 gives 0*100/3000 + 50 = 50, and 1500 gives
            // 100.
            int progress = level * 100 / (max_level - min_level) + 50;
            sliders[i].setProgress(progress);
        }
    }

    public void updateBassBoost() {
        if (bb!=null) {
            // A disabled or missing effect shows as 0, which matches onProgressChanged disabling
            // bass boost at 0.
            if (bb.getEnabled()) bass_boost.setProgress(bb.getRoundedStrength());
            else bass_boost.setProgress(0);
        }else   bass_boost.setProgress(0);
    }

    public void updateVirtualizer() {
        if (vr!=null) {
            if (vr.getEnabled()) virtualizer.setProgress(vr.getRoundedStrength());
            else virtualizer.setProgress(0);
        }else  virtualizer.setProgress(0);
    }

    public void onCheckedChanged(CompoundButton cb, boolean checked) {
        // The setChecked call in updateUI also lands here, writing back the same enabled state it
        // just read.
        if (cb == enabled && eq != null) eq.setEnabled(checked);
    }

    public void onClick(View v) {
        if (v == flat) setFlat();

    }

    /**
     * Order is free between the three bar updates. Each setProgress call also passes through
     * onProgressChanged.
     */
    public void updateUI() {
        updateSliders();
        updateBassBoost();
        updateVirtualizer();
        enabled.setChecked(eq != null && eq.getEnabled());
    }

    /**
     * Resets every band to level 0, which updateSliders shows as progress 50. Bass boost and
     * virtualizer strengths are zeroed only if already enabled; disabled ones are left off.
     */
    public void setFlat() {
        if (eq!=null) {
            for (int i = 0; i < num_sliders; i++) {
                eq.setBandLevel((short) i, (short) 0);
            }
        }
        if (bb!=null) {
            if (bb.getEnabled()) {
                bb.setEnabled(true);
                bb.setStrength((short) 0);
            }
        }
        if (vr!=null) {
            if (vr.getEnabled()) {
                vr.setEnabled(true);
                vr.setStrength((short) 0);
            }
        }
        updateUI();
    }

    private void setSongName(){
        PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
        List<Playlist> playlists = mPlaylistLab.getAllPlaylists();

        //Default open playlist state
        currentPlaylist = mPlaylistLab.getActivePlaylist(playlists);
        if(mPlaylistLab!=null) {
            currentSong = mPlaylistLab.getCurrentSong();
        }
        // The label has three forms: no song; the all-songs prefix with the title when no playlist
        // is active; or the playlist name with the title.
        if(currentSong==null) {
            mSongName.setText(getString(R.string.no_song));
        }else if(currentPlaylist==null) {
            mSongName.setText(getString(R.string.all_songs) + " " + currentSong.getTitle());
        }else {
            mSongName.setText(currentPlaylist.getPlaylistName() + ": " + currentSong.getTitle());
        }
    }
    private void playNext() {
        PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
        // Asks PlaylistLab for a song only when the library is not empty. The returned song's
        // duration goes to time_view; the label refreshes in both cases.
        if (SongLab.get(getActivity()).getAllSongs().size() != 0) {
            Song s = mPlaylistLab.getNextSong(mp);
            setTimeView((int) s.getDuration());
        }
        setSongName();
    }
    public void playBack() {
        PlaylistLab mPlaylistLab = PlaylistLab.get(getActivity());
        if (SongLab.get(getActivity()).getAllSongs().size() != 0) {
            Song s = mPlaylistLab.getPreviousSong(mp);
            setTimeView((int) s.getDuration());
        }
        setSongName();
    }

    /**
     * Refreshes the position bar and position text, then reposts itself after 1000 ms. The loop
     * ends on the first tick that finds the player not playing, and the play button restarts it.
     */
    public void playCycle(){
        if(mp.isPlaying()){

            // Resets the maximum on every tick, so the bar follows a track change made by next,
            // back or completion.
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(mp.getCurrentPosition());
            setTimeDuration(mp.getCurrentPosition());
            runnable = new Runnable() {
                @Override
                public void run() {
                    playCycle();
                }
            };
            handler.postDelayed(runnable, 1000);
        }
    }
    public void setTimeView(int time){
        // mm:ss drops hours; 185000 ms shows 03:05 and 3725000 ms shows 02:05.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTime.setText(format.format(new Date(time)));
    }
    /**
     * Same mm:ss formatting as setTimeView, but written to time_duration. It holds the current
     * position, fed by playCycle and by user seeks.
     */
    public void setTimeDuration(int time){
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSongTimeDuration.setText(format.format(new Date(time)));
    }
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; the playCycle ticks run there.
     */
    Handler handler = new Handler();
    private void setPlayButton(){

        if(mp.isPlaying()){
            mPlayButton.setText(R.string.pause_button);
        } else {
            mPlayButton.setText(R.string.play_button);
        }
    }

    /**
     * Rewarded-video callbacks are required by the listener interface, but no ad event changes the
     * reward count or any other state here.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
