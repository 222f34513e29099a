/*
 * Drives the home screen's vertical list, where each HomeBean's view type picks the row. Type 0 is
 * an auto-scrolling image carousel; type 1 is a section with title, short description, horizontal
 * media strip and brochure button. Binding a carousel row builds nine image pages on the host's
 * child fragment manager, then starts a Timer that posts a Runnable to a main-thread Handler every
 * three seconds to advance the pager. Pager, handler, Runnable, timer and page index are adapter
 * fields, so only the most recently bound carousel moves, and each new bind cancels the previous
 * timer. Brochure and media taps go to the host, which may be a HomeFragment or a
 * MenuItemsActivity.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import official.pie.com.bean.HomeBean;
import official.pie.com.bean.MultiMediaBean;
import official.pie.com.frag.FragmentImage;
import official.pie.com.frag.HomeFragment;
import official.pie.com.pie_official.MenuItemsActivity;
import official.pie.com.pie_official.R;

public class HomeAdapter extends RecyclerView.Adapter {

    private ArrayList<HomeBean> dataSet;
    private Context context;
    private Object host;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Pager of the latest bound carousel row, moved by the update Runnable.
     */
    private ViewPager viewPager;
    Handler handler;
    Runnable update;
    Timer timer;
    /**
     * Index the next tick scrolls to. It is not reset when a carousel is rebound, so the cycle
     * carries on from where it was.
     */
    int currentPage = 0;
    /**
     * The first tick comes 500 ms after scheduling, then one tick every 3000 ms.
     */
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Wrap bound for currentPage. setAdapter sets it to 10 for nine pages, so indices 0 to 8 are
     * shown before the wrap.
     */
    int NUM_PAGES = 10;


    public HomeAdapter(ArrayList<HomeBean> data, Context context, Object host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;

    }

    public static class ViewVideo extends RecyclerView.ViewHolder {

        TextView txtTitle, txtDesc, txtBoucher, txtViewMore;
        RecyclerView my_recycler_view;

        public ViewVideo(View itemView) {
            super(itemView);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            this.txtDesc = (TextView) itemView.findViewById(R.id.txtDesc);
            this.txtBoucher = (TextView) itemView.findViewById(R.id.txtBoucher);
            this.txtViewMore = (TextView) itemView.findViewById(R.id.txtViewMore);
            this.my_recycler_view = (RecyclerView) itemView.findViewById(R.id.my_recycler_view);

        }
    }

    public static class ViewImage extends RecyclerView.ViewHolder {

        private ViewPager viewPager;
        private DotsIndicator dotsIndicator;

        public ViewImage(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            dotsIndicator = (DotsIndicator) itemView.findViewById(R.id.dots_indicator);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view types 0 and 1 produce a holder; any other value leaves it null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_image_adapter, parent, false);
            viewHolder = new ViewImage(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_home_video_adapter, parent, false);
            viewHolder = new ViewVideo(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {
        // Runs before the type check, so both kinds of row slide in.
        setAnimation(holder.itemView, listPosition);

        if (holder instanceof ViewImage) {
            ViewImage view = (ViewImage) holder;
            // The carousel ignores the row's HomeBean because its pages are fixed.
            setAdapter(view.viewPager, view.dotsIndicator);

        } else if (holder instanceof ViewVideo) {

            ViewVideo view = (ViewVideo) holder;

            view.txtTitle.setText(dataSet.get(listPosition).getTitle());
            view.txtDesc.setText(dataSet.get(listPosition).getShortDesc());

            // Each bind installs a fresh layout manager and a fresh ImageAdapter on the inner
            // list, because a recycled holder may have shown another section's media.
            setHoriZontalRecyclerView(view.my_recycler_view);
            setImageAdapter(view.my_recycler_view, dataSet.get(listPosition).getMediaBeanList());

            // An empty brochure link hides the button. The label then switches between view and
            // download by the bean's downloaded flag, and both are set on every bind as holders
            // are reused.
            if (dataSet.get(listPosition).getBrocherLink().length() == 0) {
                view.txtBoucher.setVisibility(View.GONE);
            } else {
                view.txtBoucher.setVisibility(View.VISIBLE);
            }
            if (dataSet.get(listPosition).isBrocherDownloaded())
                view.txtBoucher.setText(context.getString(R.string.view_brochure));
            else {
                view.txtBoucher.setText(context.getString(R.string.download_brochure));
            }

            view.txtBoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataSet.get(listPosition).isBrocherDownloaded()) {
                        // The file is expected under external storage, then the app folder name
                        // from resources, then Brochure and the bean's brochure name. That is the
                        // same name passed to downloadVoucher below.
                        File f = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name_folder) + "/Brochure/" + dataSet.get(listPosition).getBrocherName());

                        if (host instanceof HomeFragment) {
                            ((HomeFragment) host).openPdf(f);
                        } else if (host instanceof MenuItemsActivity) {
                            ((MenuItemsActivity) host).openPdf(f);
                        }

                    } else {
                        // Download requests pass the name, the link and the row position to
                        // whichever of the two host types is present; any other host ignores the
                        // tap.
                        if (host instanceof HomeFragment) {
                            ((HomeFragment) host).downloadVoucher(dataSet.get(listPosition).getBrocherName(), dataSet.get(listPosition).getBrocherLink(), listPosition);
                        } else if (host instanceof MenuItemsActivity) {
                            ((MenuItemsActivity) host).downloadVoucher(dataSet.get(listPosition).getBrocherName(), dataSet.get(listPosition).getBrocherLink(), listPosition);
                        }
                    }
                }
            });

            view.txtViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Positions animate only the first time a higher one appears. Binding 0, 1 and 2 animates
        // each, but scrolling back to 1 does not replay it.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The bean's own view type picks the layout in onCreateViewHolder.
        return dataSet.get(position).getViewType();
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }


    private void setHoriZontalRecyclerView(RecyclerView my_recycler_view) {
        my_recycler_view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        my_recycler_view.setItemAnimator(new DefaultItemAnimator());

    }

    public void setImageAdapter(RecyclerView my_recycler_view, ArrayList<MultiMediaBean> mediaBeanList) {

        // The nested adapter gets the same host, so its media taps reach the same fragment or
        // activity.
        ImageAdapter imageAdapter = new ImageAdapter(mediaBeanList, context, host);
        my_recycler_view.setAdapter(imageAdapter);
    }

    private void setAdapter(ViewPager viewPager, DotsIndicator dotsIndicator) {

        // The host must be a HomeFragment here, because its child fragment manager backs the
        // pages. Each FragmentImage receives "img_path" 1 to 9 in its arguments and the same
        // number as its title.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(((HomeFragment) host).getChildFragmentManager());
        FragmentImage fragmentImage = new FragmentImage();
        Bundle fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 1);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "1");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 2);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "2");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 3);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "3");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 4);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "4");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 5);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "5");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 6);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "6");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 7);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "7");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 8);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "8");

        fragmentImage = new FragmentImage();
        fragmentMessageBundle = new Bundle();
        fragmentMessageBundle.putInt("img_path", 9);
        fragmentImage.setArguments(fragmentMessageBundle);
        viewPagerAdapter.addFragment(fragmentImage, "9");

    // One more than the nine pages added, matching the wrap test in the update Runnable.
    NUM_PAGES = 10;

        viewPager.setAdapter(viewPagerAdapter);
        dotsIndicator.setViewPager(viewPager);

        // Stored so the update Runnable scrolls this pager. handler() must run before
        // startSchedule() so that update is set when ticks arrive.
        this.viewPager = viewPager;
        handler();
        startSchedule();

    }

    private void handler() {
        try {
            // Created on the binding thread, which is the main thread, so posted updates touch the
            // pager there rather than on the Timer's thread.
            handler = new Handler();
            update = new Runnable() {
                public void run() {
                    // Trace: nine ticks show pages 0 through 8 and leave currentPage at 9, and the
                    // tenth tick resets it to 0, so one cycle is nine ticks (27 s at the 3 s
                    // period). The first tick shows page 0, which is already on screen, so the
                    // first visible move comes after 3.5 s.
                    if (currentPage == NUM_PAGES - 1) {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage, true);
                    currentPage++;
                }
            };

        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    private void startSchedule() {
        try {
            // A rebind replaces the pager, so the timer of the earlier bind is stopped first.
            cancelTimer();
            timer = new Timer(); // This will create a new Thread
            timer.schedule(new TimerTask() { // task to be scheduled


                @Override
                public void run() {
                    // The task runs on the Timer thread and only hands the Runnable to the
                    // handler.
                    if (update != null) {
                        handler.post(update);
                    }
                }
            }, DELAY_MS, PERIOD_MS);
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    /**
     * Stops the carousel. The home screen calls it when its view goes, so the timer thread does
     * not outlive the pager.
     */
    public void cancelTimer() {
        // Cancelling a Timer ends its thread, and a cancelled Timer cannot be scheduled again, so
        // startSchedule creates a new one each time.
        if (timer != null) {
            timer.cancel();
        }
    }
}
