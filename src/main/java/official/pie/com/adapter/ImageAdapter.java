/*
 * Fills a horizontal strip with media thumbnails from MultiMediaBean items, each loaded from its
 * link through ImageLoader. Items of view type 2 are videos: they get an overlay icon and a title,
 * and a tap starts the host's video player with the item's id, title and link. Other items show
 * only the thumbnail and ignore taps. Only a HomeFragment or MenuItemsActivity host receives taps.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import official.pie.com.bean.MultiMediaBean;
import official.pie.com.frag.HomeFragment;
import official.pie.com.imagedownloader.ImageLoader;
import official.pie.com.pie_official.MenuItemsActivity;
import official.pie.com.pie_official.R;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    private ArrayList<MultiMediaBean> dataSet;
    private ArrayList<MultiMediaBean> dataSetItem;
    private String currency;
    private Context context;
    /**
     * Owner that plays videos; with any other host type, taps do nothing.
     */
    private Object host;
    public ImageLoader imageLoader;


    public ImageAdapter(ArrayList<MultiMediaBean> data, Context context, Object host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;
        imageLoader = new ImageLoader(context);
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        ImageView img, imgYoutube;
        TextView txtTitle;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.card_view = (CardView) itemView.findViewById(R.id.card_view);
            this.img = (ImageView) itemView.findViewById(R.id.img);
            this.imgYoutube = (ImageView) itemView.findViewById(R.id.imgYoutube);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);


        }
    }


    @Override
    public ImageAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);

        return new ImageAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ImageAdapter.MyViewHolder holder, final int listPosition) {

        // Every bound link is logged at error level under the "image" tag.
        Log.e("image", "Image Link " + dataSet.get(listPosition).getLink());
        // The link is used as the full URL, unlike the staff cards, which build one from an id.
        // ic_video is the resource handed to the loader alongside it.
        imageLoader.DisplayImage(dataSet.get(listPosition).getLink(), holder.img, R.drawable.ic_video);

        // Visibility is set both ways because a recycled holder may have shown a video.
        if (dataSet.get(listPosition).getViewType() == 2) {
            holder.imgYoutube.setVisibility(View.VISIBLE);
        } else {
            holder.imgYoutube.setVisibility(View.GONE);
        }



        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // view type 2 marks a video item
                if (host instanceof HomeFragment) {
                    // Only video items start the player, and the position captured at bind time
                    // selects the item.
                    if (dataSet.get(listPosition).getViewType() == 2)
                     ((HomeFragment) host).startVideoPlayer(dataSet.get(listPosition).getVideoID(), dataSet.get(listPosition).getVideoTitle(),dataSet.get(listPosition).getLink());

                } else if (host instanceof MenuItemsActivity) {

                    if (dataSet.get(listPosition).getViewType() == 2)
                        ((MenuItemsActivity)host).startVideoPlayer(dataSet.get(listPosition).getVideoID(), dataSet.get(listPosition).getVideoTitle(),dataSet.get(listPosition).getLink());
                }

            }
        });


        // The title is cleared for non-video items so a reused card does not keep an earlier
        // video's title.
        if (dataSet.get(listPosition).getViewType() == 2) {
            holder.txtTitle.setText(dataSet.get(listPosition).getVideoTitle());
        }else {
            holder.txtTitle.setText("");
        }

    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }


}
