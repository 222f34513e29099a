/*
 * Binds NotificationBean items to cards showing the title, the description and the date text cut
 * at its first space. Each row slides in from the left the first time a position beyond the
 * highest one bound so far appears. No click handling is attached to the cards.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import official.pie.com.bean.NotificationBean;
import official.pie.com.imagedownloader.ImageLoader;
import official.pie.com.pie_official.R;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private ArrayList<NotificationBean> dataSet;


    private Context context;
    private String currency;
    public ImageLoader imageLoader;
    private Object host;
    /**
     * Starts at -1, as in VideoAdapter, so the row at position 0 is animated too.
     */
    private int lastPosition = -1;

    public NotificationAdapter(ArrayList<NotificationBean> data, Context context, Object host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;
        imageLoader = new ImageLoader(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notification, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int listPosition) {
        // Runs before the texts are set, since the animation depends only on the position and not
        // on the item.
        setAnimation(holder.itemView, listPosition);
        holder.txtName.setText(dataSet.get(listPosition).getTitle());
        holder.txtPosition.setText(dataSet.get(listPosition).getDescrition());
        try {
            // Keeps the text before the first space, so a value like "A B" shows "A". A value with
            // no space shows in full, since split returns it as the only element, and a leading
            // space yields an empty string.
            holder.txtDate.setText(dataSet.get(listPosition).getDate().split(" ")[0]);
        }catch (Exception e){
            holder.txtDate.setText(dataSet.get(listPosition).getDate());
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        TextView txtName;
        TextView txtPosition;
        TextView txtDate;

        public MyViewHolder(View itemView) {
            super(itemView);

            this.card_view = (CardView) itemView.findViewById(R.id.card_view);
            this.txtName = (TextView) itemView.findViewById(R.id.txtName);
            this.txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            this.txtDate = (TextView) itemView.findViewById(R.id.txtDate);

        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
