/*
 * Shows a list of MultiMediaBean items as cards. Each card has an image loaded from the item's
 * link, the item's trimmed title, and an extra icon that appears only for items whose view type is
 * 2. The host object passed in decides what a tap does: the click listener checks its runtime type
 * and forwards type-2 items to that host's startVideoPlayer with the item's video ID, title and
 * link. VideoAdapter builds one of these for each type-1 row and passes its VideoPlayer as host.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import official.pie.com.bean.MultiMediaBean;
import official.pie.com.frag.HomeFragment;
import official.pie.com.imagedownloader.ImageLoader;
import official.pie.com.pie_official.R;
import official.pie.com.pie_official.VideoPlayer;

public class ImageAdapterVertical extends RecyclerView.Adapter<ImageAdapterVertical.MyViewHolder> {

    /**
     * The backing list is held by reference, and getItemCount and every bind read it directly, so
     * the caller's list and this adapter see the same items.
     */
    private ArrayList<MultiMediaBean> dataSet;
    private ArrayList<MultiMediaBean> dataSetItem;

    private Context context;
    private String currency;
    public ImageLoader imageLoader;
    /**
     * Any object is accepted here; the click handler casts it only after an instanceof check.
     */
    private Object host;

    public ImageAdapterVertical(ArrayList<MultiMediaBean> data, Context context, Object host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;
        imageLoader = new ImageLoader(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image_vertical, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int listPosition) {

        Log.e("image", "Image Link " + dataSet.get(listPosition).getLink());
        // Called on every bind with the current row's link, so a recycled holder's ImageView is
        // handed the new row's link each time.
        imageLoader.DisplayImage(dataSet.get(listPosition).getLink(), holder.img, R.drawable.ic_video);
        holder.message.setText(dataSet.get(listPosition).getVideoTitle().trim());
        // Both branches set the visibility explicitly, because a recycled holder that last showed
        // a type-2 item would otherwise keep the icon visible.
        if (dataSet.get(listPosition).getViewType() == 2) {
            holder.imgYoutube.setVisibility(View.VISIBLE);
        } else {
            holder.imgYoutube.setVisibility(View.GONE);
        }
        // Every bind replaces the holder's listener with one that captures this bind's
        // listPosition, so a tap reads the item the holder currently shows.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which screen handles the tap depends on the runtime type of host. Any
                // object other than HomeFragment or VideoPlayer, or a non-video item, makes the tap
                // do nothing.
                if (host instanceof HomeFragment) {
                    if (dataSet.get(listPosition).getViewType() == 2)
                    ((HomeFragment)host).startVideoPlayer(dataSet.get(listPosition).getVideoID(), dataSet.get(listPosition).getVideoTitle(), dataSet.get(listPosition).getLink());
                }else if (host instanceof VideoPlayer){
                    if (dataSet.get(listPosition).getViewType() == 2)
                    ((VideoPlayer)host).startVideoPlayer(dataSet.get(listPosition).getVideoID(), dataSet.get(listPosition).getVideoTitle(), dataSet.get(listPosition).getLink());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        ImageView img;
        TextView message;
        ImageView imgYoutube;

        public MyViewHolder(View itemView) {
            super(itemView);

            // The inflated layout must contain these four IDs; a missing one leaves its field null
            // and the first bind that uses it throws.
            this.card_view = (CardView) itemView.findViewById(R.id.card_view);
            this.img = (ImageView) itemView.findViewById(R.id.img);
            this.message = (TextView) itemView.findViewById(com.mukesh.R.id.message);
            this.imgYoutube = (ImageView) itemView.findViewById(R.id.imgYoutube);
        }
    }
}
