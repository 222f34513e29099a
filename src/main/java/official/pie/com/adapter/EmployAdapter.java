/*
 * Binds a list of staff entries to contact cards in a RecyclerView. Each card shows a name, a
 * position and a photo fetched through ImageLoader, plus email and call icons that appear only
 * when the entry has usable contact data. Tapping email opens an email draft through CommonUtils.
 * Tapping call hands the number to the host, and only a ContactUs host acts on it. The list is
 * held by reference, so whoever changes it must notify the adapter.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import official.pie.com.bean.EmployBean;
import official.pie.com.common.CommonUtils;
import official.pie.com.frag.ContactUs;
import official.pie.com.imagedownloader.ImageLoader;
import official.pie.com.pie_official.R;

public class EmployAdapter extends RecyclerView.Adapter<EmployAdapter.MyViewHolder> {

    private ArrayList<EmployBean> dataSet;
    private String currency;
    private Context context;
    /**
     * Owner of the list; only a ContactUs host receives call requests, and any other type turns
     * call taps into no-ops.
     */
    private Object host;
    /**
     * One loader per adapter, built from the context passed to the constructor.
     */
    public ImageLoader imageLoader;


    public EmployAdapter(ArrayList<EmployBean> data, Context context, Object host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;
        imageLoader = new ImageLoader(context);
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        CardView card_view;
        TextView txtName, txtPosition;
        ImageView imCall, imgEmail, img;


        public MyViewHolder(View itemView) {
            super(itemView);
            this.card_view = (CardView) itemView.findViewById(R.id.card_view);

            this.txtName = (TextView) itemView.findViewById(R.id.txtName);
            this.txtPosition = (TextView) itemView.findViewById(R.id.txtPosition);
            this.imCall = itemView.findViewById(R.id.imCall);
            this.imgEmail = itemView.findViewById(R.id.imgEmail);
            this.img = itemView.findViewById(R.id.img);


        }
    }


    @Override
    public EmployAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_employ, parent, false);

        return new EmployAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EmployAdapter.MyViewHolder holder, final int listPosition) {

        // The stored value is a Google Drive file id appended to the thumbnail URL. An id of four
        // characters or fewer skips loading, and ic_employ_photo is the resource handed to the
        // loader alongside the URL.
        if (dataSet.get(listPosition).getImageLink().length() > 4) {
            imageLoader.DisplayImage("https://drive.google.com/thumbnail?id=" + dataSet.get(listPosition).getImageLink(), holder.img, R.drawable.ic_employ_photo);
        }


        holder.txtName.setText(dataSet.get(listPosition).getName());
        holder.txtPosition.setText(dataSet.get(listPosition).getPosition());

        // More than three characters counts as an address: "a@b" (3) hides the icon and "a@bc" (4)
        // shows it. Both branches set visibility because recycled holders keep the state of their
        // last row.
        if (dataSet.get(listPosition).getEmail().length() > 3) {
            holder.imgEmail.setVisibility(View.VISIBLE);
        } else {
            holder.imgEmail.setVisibility(View.GONE);
        }

        // The phone rule matches the email rule: "123" hides the call icon and "1234" shows it.
        if (dataSet.get(listPosition).getMobile().length() > 3) {
            holder.imCall.setVisibility(View.VISIBLE);
        } else {
            holder.imCall.setVisibility(View.GONE);
        }


        // Listeners read the row at the position captured at bind time, not at click time.
        holder.imgEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailto = dataSet.get(listPosition).getEmail();
                String subject = "PIE | ";
                // Every draft starts with the same fixed subject prefix, whatever the recipient.
                CommonUtils.composeEmail(mailto, subject, context);
            }
        });
        holder.imCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (host instanceof ContactUs) {
                    ((ContactUs) host).callAction(dataSet.get(listPosition).getMobile());
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
