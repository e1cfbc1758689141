/*
 * Binds video thumbnails and file names into rows, and lets the user pick two videos to join or
 * mark videos for deletion. In "edit" mode the thumbnails come from in-memory Bitmaps; in
 * "gallery" mode they come from thumbnail files, both loaded with Glide. The delete flag decides
 * what a tap does: while it is true, taps choose a first and a second video and fill the list
 * returned by getVideos; after a long press sets it false, taps toggle paths in the list returned
 * by deletePath. Long presses also swap the menu obtained from PickAppendFragment.getMenu(). Both
 * lists are static, so every adapter instance shares them.
 */
package young.editor.mediator.VideoEditor;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import young.editor.mediator.R;

public class VideoAdapterAppend extends RecyclerView.Adapter<VideoAdapterAppend.ViewHolder>
{

    Context context;
    Activity activity;
    ArrayList<Video> arrayListVideos;
    private View firstView;
    private View secondView;

    /**
     * A value of -1 means no pick; otherwise it is the adapter position of the picked video.
     */
    int firstPosition = -1;
    int secondPostion = -1;
    String galleryOrEdits;

    /**
     * Paths of the two picked videos, first then second. It is refilled when the second pick lands
     * and emptied when either pick is undone.
     */
    private static List<String> videos = new ArrayList<>();
    static Menu mDeleteMenu;
    /**
     * Paths marked while in delete selection. Binding reads it to draw the selected border, so
     * marks survive scrolling.
     */
    static ArrayList<String> mListDeleteVideosPath = new ArrayList<>();
    String deletePath;
    View mPreviousLongClick;
    /**
     * When true, taps pick videos to join and a long press enters delete selection. When false,
     * taps toggle delete marks and a long press leaves.
     */
    boolean delete = true;
    /**
     * Image views given the selected border during delete selection, so leaving selection can
     * reset them.
     */
    ArrayList<View> mListDeleteViews = new ArrayList<>();

    private int mViewsSelected = 0;
    TextView changeVideoName;

    public VideoAdapterAppend(Context context, ArrayList<Video> arrayListVideos, Activity activity, String gallery_or_edit)
    {

        galleryOrEdits = gallery_or_edit;
        this.context = context;
        this.arrayListVideos = arrayListVideos;
        this.activity = activity;
    }

    @Override
    public VideoAdapterAppend.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_display_outline, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        changeVideoName = (TextView) view.findViewById(R.id.editVideoName);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // The name label belongs to the view being bound, not the last inflated one
        changeVideoName = (TextView) holder.itemView.findViewById(R.id.editVideoName);
        // In edit mode the thumbnail is a Bitmap on the Video, encoded to PNG at quality 100, and
        // the bytes are given to Glide. A row whose Bitmap is null gets no image or name in this
        // pass.
        if (galleryOrEdits.equals("edit"))
        {

            if (arrayListVideos.get(position).getBit_thumb() != null)
            {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                arrayListVideos.get(position).getBit_thumb().compress(Bitmap.CompressFormat.PNG, 100, stream);

                Glide.with(context).load(stream.toByteArray()).asBitmap().into(holder.imageView);

                String path = arrayListVideos.get(position).getStr_path();
                // The border follows membership in the delete list, so a recycled view shows the
                // mark of the video it now holds.
                if (mListDeleteVideosPath.contains(path))
                {
                    holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                }
                else
                {
                    holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
                }


                String fileName = "";
                // The name is the text after the last '/', so "/sdcard/Movies/clip.mp4" gives
                // "clip.mp4". A path without '/' gives index -1 + 1 = 0, which is the whole path.
                int lastIndexOf = path.lastIndexOf("/");
                fileName = path.substring(lastIndexOf+1);
                changeVideoName.setText(fileName);
            }
        }
        else if (galleryOrEdits.equals("gallery"))
        {

            Glide.with(context).load("file://" + arrayListVideos.get(position).getStr_thumb()).skipMemoryCache(false).into(holder.imageView);


            String path = arrayListVideos.get(position).getStr_path();
            if (mListDeleteVideosPath.contains(path))
            {
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
            }
            else
            {
                holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
            }
            String fileName = "";
            int lastIndexOf = path.lastIndexOf("/");
            fileName = path.substring(lastIndexOf+1);
            changeVideoName.setText(fileName);
        }


        // The overlay is white but fully transparent, and it is the view that takes the clicks and
        // long clicks below.
        holder.rl_select.setBackgroundColor(Color.parseColor("#FFFFFF"));
        holder.rl_select.setAlpha(0f);
        holder.rl_select.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (delete)
                {
                    // Example: tapping row 3 then row 5 gives first = 3, second = 5 and videos =
                    // [path 3, path 5]. Tapping 3 again clears the first pick and empties videos.
                    // With both picks set, a tap on any other row matches no branch and does
                    // nothing.
                    if (firstPosition == -1 && secondPostion != position)
                    {
                        mViewsSelected++;
                        firstView = holder.imageView;
                        firstPosition = position;
                        Toast.makeText(context, "First Video Picked", Toast.LENGTH_SHORT).show();
                        holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                    }
                    else if (firstPosition != position && secondPostion == -1)
                    {
                        mViewsSelected++;
                        secondView = holder.imageView;
                        secondView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                        secondPostion = position;
                        Toast.makeText(context, "Second Video Picked", Toast.LENGTH_SHORT).show();
                        String first = arrayListVideos.get(firstPosition).getStr_path();
                        String second = arrayListVideos.get(secondPostion).getStr_path();
                        // videos is filled only here, when the second pick lands, always first
                        // then second.
                        videos = new ArrayList<>();
                        videos.add(first);
                        videos.add(second);
                    }
                    else if (firstPosition == position)
                    {
                        mViewsSelected--;
                        videos = new ArrayList<>();
                        Toast.makeText(context, "First Video Unpicked", Toast.LENGTH_SHORT).show();
                        firstPosition = -1;
                        firstView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
                    }
                    else if (secondPostion == position)
                    {
                        videos = new ArrayList<>();
                        secondPostion = -1;
                        mViewsSelected--;
                        Toast.makeText(context, "Second Video Unpicked", Toast.LENGTH_SHORT).show();
                        secondView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
                    }
                }
                else
                {

                // In delete selection, a tap toggles this video's path in the delete list and its
                // border.
                if(mListDeleteVideosPath.contains(arrayListVideos.get(position).getStr_path())){
                    mListDeleteVideosPath.remove(arrayListVideos.get(position).getStr_path());
                    holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));

                }
                    else{
                    mListDeleteVideosPath.add(arrayListVideos.get(position).getStr_path());
                    holder.imageView.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                    mListDeleteViews.add(holder.imageView);}



                }
            }
        });


        holder.rl_select.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {


                if (delete)
                {
                    // The menu is swapped before delete flips. At this point delete is still true,
                    // so delete_video is inflated for the selection that starts now.
                    onCreateOptionsMenu(mDeleteMenu);
                    deletePath = arrayListVideos.get(position).getStr_path();
                    mListDeleteVideosPath.add(deletePath);
                    mListDeleteViews.add(holder.imageView);
                    mPreviousLongClick = holder.imageView;
                    mPreviousLongClick.setBackground(ContextCompat.getDrawable(context, R.drawable.image_selected_border));
                    delete = false;

                }
                else
                {
                    // At this point delete is still false, so the append menu comes back. Every
                    // border drawn during selection is reset, and the marks are replaced with a
                    // new empty list.
                    onCreateOptionsMenu(mDeleteMenu);
                    for (View view : mListDeleteViews)
                    {
                        view.setBackground(ContextCompat.getDrawable(context, R.drawable.image_unselected_border));
                    }
                    mListDeleteVideosPath = new ArrayList<>();
                    delete = true;
                }
                // Consumed, so the release does not also run the click listener.
                return true;

            }
        });

    }


    /**
     * Works on the menu returned by PickAppendFragment.getMenu(), not the argument. It clears that
     * menu and refills it from delete_video when delete is true, or from append when false.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = activity.getMenuInflater();
        mDeleteMenu = PickAppendFragment.getMenu();
        mDeleteMenu.clear();
        if (delete)
        {
            inflater.inflate(R.menu.delete_video, mDeleteMenu);

        }
        else
        {
            inflater.inflate(R.menu.append, mDeleteMenu);
        }

        return true;
    }


    @Override
    public int getItemCount()
    {
        return arrayListVideos.size();
    }


    /**
     * Caches each row's thumbnail view and its touch overlay.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {

        ImageView imageView;
        RelativeLayout rl_select;

        public ViewHolder(View itemView)
        {
            super(itemView);


            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            rl_select = (RelativeLayout) itemView.findViewById(R.id.rl_select);
        }
    }

    /**
     * Returns the static list itself, not a copy.
     */
    public static ArrayList<String> deletePath()
    {
        return mListDeleteVideosPath;
    }


    /**
     * Empty until a second video is picked; after that it holds the two paths in pick order.
     */
    public static List<String> getVideos()
    {
        return videos;
    }
}
