/*
 * Shows a button that plays a rewarded video ad and keeps a running count of completed videos in
 * the default SharedPreferences under "reward_count". The count picks one of two sets of texts,
 * switching at 10. onCreate and every onResume load an ad into the shared rewarded-ad instance
 * with this fragment as listener. onRewardedVideoCompleted raises the stored count and refreshes
 * the texts. onDestroy shows a loaded ad when the count is still under 10.
 */
package young.editor.mediator.Music;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import young.editor.mediator.R;

public class RemoveAdsFragment extends Fragment implements RewardedVideoAdListener {
    private Song mSong;

    private RewardedVideoAd mRewardedVideoAd;
    private Button mRewardButton;
    private TextView mRewardText, mRewardPrize;
    private int mRewardCount;

    private EditText mTitleField;

    private static final String ARG_SONG_ID = "song_id";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        MobileAds.initialize(FacebookSdk.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(FacebookSdk.getApplicationContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.remove_ads, container, false);
        mRewardButton = (Button) view.findViewById(R.id.reward_button);
        mRewardText = (TextView) view.findViewById(R.id.reward_count);
        mRewardPrize = (TextView) view.findViewById(R.id.reward_prize);
        // A missing key reads as 0, so a first visit shows the lower tier.
        mRewardCount = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("reward_count",0);


        // A count of 9 shows the first-tier texts and 10 or more the second, matching the check in
        // onRewardedVideoCompleted.
        if(mRewardCount<10) {
            mRewardText.setText(mRewardCount + " " + getResources().getString(R.string.first_count_rewards));
            mRewardPrize.setText(getResources().getString(R.string.first_count_prize));
        } else {
            mRewardText.setText(mRewardCount + " " + getResources().getString(R.string.second_count_rewards));
            mRewardPrize.setText(getResources().getString(R.string.second_count_prize));
        }

        mRewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchVideo();
            }
        });
        return view;
    }

    public static RemoveAdsFragment newInstance(String id){
        Bundle args = new Bundle();
        // The id string is stored under "song_id" in the arguments bundle.
        args.putSerializable(ARG_SONG_ID, id);
        RemoveAdsFragment fragment = new RemoveAdsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Nothing happens if no ad has finished loading yet.
     */
    public void WatchVideo(){
        if(mRewardedVideoAd.isLoaded()){
            mRewardedVideoAd.show();
        }
    }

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
    public void onRewarded(RewardItem rewardItem) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {
        // Rereads the stored count rather than trusting the field, then stores the count plus one;
        // e.g. going from 9 to 10 moves the texts to the second tier.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        mRewardCount = prefs.getInt("reward_count", 0);
        mRewardCount++;
        // Remove and put are in one editor, so the put wins; apply writes to disk asynchronously.
        editor.remove("reward_count");
        editor.putInt("reward_count", mRewardCount);
        editor.apply();
        if(mRewardCount<10) {
            mRewardText.setText(mRewardCount + " "+ getResources().getString(R.string.first_count_rewards));
            mRewardPrize.setText(getResources().getString(R.string.first_count_prize));
        } else {
            mRewardText.setText(mRewardCount + " " + getResources().getString(R.string.second_count_rewards));
            mRewardPrize.setText(getResources().getString(R.string.second_count_prize));
        }
    }

    @Override
    public void onResume() {
        // Requests a new ad on each resume, including the first one right after onCreate.
        MobileAds.initialize(FacebookSdk.getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(FacebookSdk.getApplicationContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Under 10 rewards, an ad that is already loaded is shown as the fragment is destroyed.
        if(mRewardCount<10){
            if(mRewardedVideoAd.isLoaded()){
                mRewardedVideoAd.show();
            }
        }
    }
}
