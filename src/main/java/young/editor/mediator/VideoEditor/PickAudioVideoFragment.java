/*
 * Lists the songs from SongLab so one can be chosen as the audio for a video, and hands the choice
 * to AddAudioActivity. The first tap on a row highlights it and records it in selectedPosition. A
 * second tap on the same row confirms the choice: it finds the song's index in the song list and
 * starts AddAudioActivity with that index and the video path. The holder and the adapter share
 * selectedPosition, lastView and count with the fragment, and onBindViewHolder re-applies the
 * highlight from selectedPosition. A banner ad loads unless the stored reward count has reached
 * 20.
 */
package young.editor.mediator.VideoEditor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

import young.editor.mediator.AudioEditor.AddAudioActivity;
import young.editor.mediator.Music.Song;
import young.editor.mediator.Music.SongLab;
import young.editor.mediator.R;

public class PickAudioVideoFragment extends Fragment {

    private static final String ARG_VIDEO_PATH = "video_path";
    private static final String EXTRA_VIDEO_ID
            = "video_path";
    private RecyclerView mPickSongRecyclerView;
    private SongAdapter mAdapter;
    private List<Song> mSongs;
    private List<Song> playlistSongs;
    SongLab mSongLab;
    /**
     * Index of the highlighted row, or -1 when nothing is selected; a tap on the row already equal
     * to it confirms the choice.
     */
    int selectedPosition = -1;
    static MediaPlayer mp = new MediaPlayer();
    TextView songTitle;
    /**
     * The row view tapped before the current one; count above zero means lastView has been set and
     * its highlight can be cleared.
     */
    View lastView;
    int count = 0;
    AdView mAdview;
    String videoPath;
    private int mRewardCount;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();
        // The arguments bundle comes from newInstance, so the fragment must be created through
        // that method for this read to work.
        videoPath = (String) getArguments().getSerializable(ARG_VIDEO_PATH);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
    }

    public static PickAudioVideoFragment newInstance(String videoPath) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO_PATH, videoPath);
        PickAudioVideoFragment fragment = new PickAudioVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.video_pick_song_fragment, parent, false);
        mPickSongRecyclerView = (RecyclerView) view.findViewById(R.id.pick_song_recycler_view);
        mPickSongRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPickSongRecyclerView.setBackgroundColor(Color.WHITE);
        // Alpha 127 out of 255 makes the white background about half transparent; unClickView
        // applies the same value to rows.
        mPickSongRecyclerView.getBackground().setAlpha(127);
        // Runs after the layout manager is set, because the first call attaches the adapter to
        // this RecyclerView.
        updateUI();
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        mRewardCount = mPref.getInt("reward_count", 0);
        // At 20 or more stored rewards the ad container is emptied; below that a banner request is
        // loaded into the adView.
        if (mRewardCount >= 20) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.google_ad);
            if (linearLayout != null)
                linearLayout.removeAllViews();
        } else {
            //Advertise
            mAdview = (AdView) view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdview.loadAd(adRequest);
        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }


    /**
     * The first call builds the adapter over the current song list. Later calls re-read SongLab
     * into the field, but the adapter keeps the list it was first given and only the selected row
     * is rebound.
     */
    private void updateUI() {

        mSongLab = SongLab.get(getActivity());
        mSongs = mSongLab.getAllSongs();

        if (mAdapter == null) {
            mAdapter = new SongAdapter(mSongs);
            mPickSongRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyItemChanged(selectedPosition);
        }
    }


    /**
     * Restores the unselected look; a null view is ignored, which covers the first tap, when
     * lastView is not yet set.
     */
    public void unClickView(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.WHITE);
            view.getBackground().setAlpha(127);
            songTitle = (TextView) view.findViewById(R.id.list_item_song_video_title_text_view);
            songTitle.setTypeface(null, Typeface.NORMAL);
            songTitle.setTextColor(Color.BLACK);
        }

    }

    /**
     * Applies the selected look: blue background with a bold white title.
     */
    public void onClickView(View view) {
        if (view != null) {
            view.setBackgroundColor(Color.BLUE);
            songTitle = (TextView) view.findViewById(R.id.list_item_song_video_title_text_view);
            songTitle.setTypeface(null, Typeface.BOLD);
            songTitle.setTextColor(Color.WHITE);
        }

    }


    private class SongHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private Song mSong;
        private TextView mTitleTextView;


        public SongHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.list_item_song_video_title_text_view);
        }

        public void bindSong(Song song) {

            mSong = song;
            mTitleTextView.setText(mSong.getTitle());


        }


        @Override
        public void onClick(View view) {

            // Highlights the tapped row, then clears the previous one. On a second tap of the same
            // row, lastView is this view, so it ends unhighlighted just before the activity
            // starts.
            onClickView(view);
            if (count > 0)
                unClickView(lastView);
            // Only a repeated tap confirms; the first tap on a row only reaches the bookkeeping
            // below.
            if (selectedPosition == getAdapterPosition()) {
                SongLab songLab = SongLab.get(getActivity());
                mSongs = songLab.getAllSongs();
                // The index is found with equals against a fresh song list. For example, a song
                // third in the list gives 2; a song not found gives the list size.
                int position = 0;
                for (Song song : mSongs) {
                    if (song.equals(mSong))
                        break;
                    else
                        position++;
                }

                Intent pickSong = AddAudioActivity
                        .newIntent(getContext(), videoPath, position);
                startActivity(pickSong);
                // Finishing here means Back from AddAudioActivity does not return to this picker.
                getActivity().finish();
            }

            lastView = view;
            count++;


            // Set after the check above, so the first tap on a row only selects it and the next
            // tap on it confirms.
            selectedPosition = getAdapterPosition();
        }

    }


    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {


        private List<Song> mSongs;

        public SongAdapter(List<Song> songs) {
            mSongs = songs;
        }

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater
                    .inflate(R.layout.video_song_list_item, parent, false);

            return new SongHolder(view);

        }

        @Override
        public void onBindViewHolder(SongHolder holder, int position) {
            Song song = mSongs.get(position);

            // Recycled views keep the look of their previous row, so the highlight is set again on
            // every bind.
            if (selectedPosition == position)
                onClickView(holder.itemView);
            else
                unClickView(holder.itemView);
            // Attaches the bound row view to the song object before the title is filled in.
            song.setView(holder.itemView);

            holder.bindSong(song);


        }


        @Override
        public int getItemCount() {
            return mSongs.size();
        }
    }
}
