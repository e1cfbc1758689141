/*
 * A RecyclerView adapter that shows a grid of video thumbnails with their file names, loaded by
 * Glide in either an "edit" or a "gallery" mode. A plain tap opens VideoActivity for that video
 * and finishes the host activity. A long press switches into selection mode and swaps the
 * fragment's menu through onCreateOptionsMenu. In that mode taps add or remove paths in a static
 * list that deletePath() exposes. Because the path list is static, every instance of the adapter
 * shares it, while the list of highlighted views belongs to each instance.
 */
package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import young.editor.mediator.R;

public class VideoAdapterEdited extends RecyclerView.Adapter<VideoAdapterEdited.ViewHolder> {


    Context context;
    Activity activity;
    ArrayList<Video> arrayListVideos;
    /**
     * Only "edit" and "gallery" select a bind branch; any other value leaves the row's image and
     * name unbound.
     */
    String galleryOrEdits ;
    private Menu mDeleteMenu;
    TextView changeVideoName;
    static String deletePath;
    /**
     * The list is static so deletePath() can return it without an adapter instance. A second long
     * press replaces it with a new list, so a reference fetched earlier keeps the old contents.
     */
    static ArrayList<String> mListDeleteVideosPath = new ArrayList<>();
    /**
     * Holds the image views given the selected border, so that leaving selection mode can reset
     * every one of them.
     */
    ArrayList<View> mListDeleteViews = new ArrayList<>();
    private View mPreviousLongClick;
    /**
     * True means taps open the video; false means selection mode, where taps toggle selection.
     */
    private boolean delete = true;


    public VideoAdapterEdited(Context context, ArrayList<Video> arrayListVideos, Activity activity, String galleryOrEdits){
        this.galleryOrEdits = galleryOrEdits;
        this.context = context;
        this.arrayListVideos = arrayListVideos;
        this.activity = activity;
    }

    @Override
    public VideoAdapterEdited.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_display_outline, parent, false);
        // Each inflate overwrites this field, so it only ever holds the name view of the most
        // recently created row.
        changeVideoName = (TextView)view.findViewById(R.id.editVideoName);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoAdapterEdited.ViewHolder holder, final int position) {

        byte[] byteArray;
        String path;
        ByteArrayOutputStream stream;

        if (galleryOrEdits.equals("edit")){
            stream = new ByteArrayOutputStream();
            // When there is no thumbnail bitmap, the stream stays empty and Glide is given a
            // zero-length byte array.
            if(arrayListVideos.get(position).getBit_thumb()!= null){
                arrayListVideos.get(position).getBit_thumb().compress(Bitmap.CompressFormat.PNG, 100, stream);}

            path = arrayListVideos.get(position).getStr_path();

            // The border must be set on every bind, because a recycled row would otherwise keep
            // the border of the video it showed before.
            if(mListDeleteVideosPath.contains(path)){
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));}
            else {
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));}

            // Takes the text after the last "/": "/sdcard/DCIM/clip.mp4" gives "clip.mp4". A path
            // with no slash gives lastIndexOf -1, so the index is 0 and the whole string is shown.
            String last = path.substring(path.lastIndexOf("/") + 1);
            holder.videoName.setText(last);

            byteArray = stream.toByteArray();
            Glide.with(context)
                    .load(byteArray)
                    .asBitmap()
                    .into(holder.imageView);}

        else if (galleryOrEdits.equals("gallery")) {
            Glide.with(context).
                    load("file://" + arrayListVideos.get(position).getStr_thumb())
                    .skipMemoryCache(false)
                    .into(holder.imageView);

            path = arrayListVideos.get(position).getStr_path();

            if(mListDeleteVideosPath.contains(path)){
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));}
            else {
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
            }

            String last = arrayListVideos.get(position).getStr_path().substring(arrayListVideos.
                    get(position).getStr_path().lastIndexOf("/") + 1);
            holder.videoName.setText(last);}

        // The overlay is fully transparent, so it catches clicks and long presses without hiding
        // the thumbnail.
        holder.rl_select.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holder.rl_select.setAlpha(0.0f);

        // The listeners capture the position from bind time and read the list at that index when
        // they fire.
        holder.rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete) {
                    Intent intent;
                    if (galleryOrEdits.equals("gallery")){
                        // The fourth argument tells VideoActivity which mode the video came from:
                        // "no_change" for gallery and "change" for edits.
                        intent = VideoActivity.newIntent(context, arrayListVideos.get(position).getStr_path(), PickVideoFragment.getFolderName(), "no_change");}
                    else {
                        intent = VideoActivity.newIntent(context, arrayListVideos.get(position).getStr_path(), PickVideoFragment.getFolderName(), "change");
                    }
                    context.startActivity(intent);
                    activity.finish();}
                else{

                    if (mListDeleteVideosPath.contains(arrayListVideos.get(position).getStr_path())) {
                        mListDeleteVideosPath.remove(arrayListVideos.get(position).getStr_path());
                        holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));}
                    else {
                        mListDeleteVideosPath.add(arrayListVideos.get(position).getStr_path());
                        holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                        // Deselecting does not take the view out of mListDeleteViews. The reset on
                        // the next long press returns every listed view to the unselected border
                        // anyway.
                        mListDeleteViews.add(holder.imageView);}
                }
            }
        });

        holder.rl_select.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(delete) {
                    // The menu is rebuilt while delete is still true, so entering selection mode
                    // inflates delete_video. Leaving selection mode later, with delete false,
                    // inflates add_video.
                    onCreateOptionsMenu(mDeleteMenu);
                    deletePath = arrayListVideos.get(position).getStr_path();
                    mListDeleteVideosPath.add(deletePath);
                    mListDeleteViews.add(holder.imageView);
                    mPreviousLongClick = holder.imageView;
                    mPreviousLongClick.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                    delete= false;
                    return true;}

                else{
                    onCreateOptionsMenu(mDeleteMenu);
                    for(View view: mListDeleteViews){
                        view.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
                    }
                    // Fresh lists replace the old ones, which clears the selection before normal
                    // tap mode resumes.
                    mListDeleteVideosPath = new ArrayList<>();
                    mListDeleteViews = new ArrayList<>();
                    delete = true;
                    return true;}


            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayListVideos.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        ImageView imageView;
        RelativeLayout rl_select;
        TextView videoName;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            rl_select = (RelativeLayout)view.findViewById(R.id.rl_select);
            videoName = (TextView) view.findViewById(R.id.editVideoName);
        }
    }

    // Swaps the fragment's menu between the delete and add actions depending on selection mode
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu argument is ignored. The fragment's menu is fetched and cleared first, so the
        // two menus never stack.
        MenuInflater inflater = activity.getMenuInflater();
        mDeleteMenu
                = PickVideoFragment.getMenu();
        mDeleteMenu.clear();
        if (delete) {
            inflater.inflate(R.menu.delete_video, mDeleteMenu);
        } else {
            inflater.inflate(R.menu.add_video, mDeleteMenu);
        }
        return true;
    }

    /**
     * Returns the live static list of selected paths, not a copy.
     */
    public static ArrayList<String> deletePath(){
        return mListDeleteVideosPath;
    }

}
