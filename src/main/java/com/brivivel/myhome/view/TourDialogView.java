/*
 * Shows a full-screen guide dialog that pages through three inflated layouts in a ViewPager with a
 * circle indicator. showDialog builds the pager, its inner adapter and the dialog, and stores the
 * dialog in a static field that the adapter's click handlers later dismiss. On every page but the
 * last, the page's button moves to the next page. On the last page, the button or a tap on the
 * page closes the dialog; when the first-launch flag is set, it also calls
 * Loading.loading.startMain(true).
 */
package com.brivivel.myhome.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.myhome.Loading;
import com.brivivel.myhome.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TourDialogView extends LinearLayout {
    private static final String TAG = TourDialogView.class.getSimpleName();

    private Context context;
    /**
     * Read by the last page's handlers: when true they call Loading.loading.startMain(true) after
     * dismissing. The one-argument constructor sets it true.
     */
    private boolean isFirstTimeLaunch;
    ViewPager viewPager;
    private WelcomeDialogViewPagerAdapter viewPagerAdapter;
    private ArrayList<Integer> pageViews;
    /**
     * Static so the adapter's handlers can reach it as TourDialogView.dialog; each showDialog call
     * replaces it, so the handlers dismiss whichever dialog was shown last.
     */
    public static Dialog dialog;
    private CirclePageIndicator mIndicator;
    private int mCurrentPage;

    public TourDialogView(Context context) {
        super(context);
        this.context = context;
        isFirstTimeLaunch = true;
    }

    public TourDialogView(Context context, boolean firstTimeLaunch) {
        super(context);
        this.context = context;
        this.isFirstTimeLaunch = firstTimeLaunch;
    }

    public void showDialog() {

        // Inflated without a parent; its size comes from the MATCH_PARENT params passed to
        // setContentView below.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_welcome, null);
        viewPager = (ViewPager) dialogView.findViewById(R.id.guidePages);
        // List order is page order, and the final entry is the page that gets the closing
        // handlers.
        pageViews = new ArrayList<Integer>();
        pageViews.add(R.layout.guide_view_item_01);
        pageViews.add(R.layout.guide_view_item_02);
        pageViews.add(R.layout.guide_view_item_05);
        viewPagerAdapter = new WelcomeDialogViewPagerAdapter(pageViews, context);
        viewPager.setAdapter(viewPagerAdapter);
        mIndicator = (CirclePageIndicator) dialogView.findViewById(R.id.indicator);
        // Bound after setAdapter so the indicator follows the pager's pages and current item.
        mIndicator.setViewPager(viewPager);


        dialog = new Dialog(context, R.style.tourDialogTheme);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The back key cannot close it, so the last page's handlers are the way out.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Inner class so its listeners can read viewPager and isFirstTimeLaunch of the enclosing view;
     * each page's key object is its own inflated View.
     */
    class WelcomeDialogViewPagerAdapter extends PagerAdapter {

        private List<Integer> pageViews;
        private LayoutInflater inflater = null;
        private Context context;

        public WelcomeDialogViewPagerAdapter(List<Integer> pageViews, Context context) {
            this.pageViews = pageViews;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Removes the View that instantiateItem added, since that View is the key object.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Final copy of the position, captured by the next-page listener.
            final int pos = position;
            View view = inflater.inflate(pageViews.get(position), null);
            // With three layouts this holds only for position 2.
            if (position == pageViews.size() - 1) {
                TextView beginBtn = (TextView) view
                        .findViewById(R.id.btn_begin_to_exp);
                //"开始体验"进去首页
                beginBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFirstTimeLaunch) {
                            dialog.dismiss();
                            Loading.loading.startMain(true);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                //点击最后一页也进去
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TourDialogView.this.isFirstTimeLaunch) {
                            TourDialogView.dialog.dismiss();
                            Loading.loading.startMain(true);
                        } else {
                            TourDialogView.dialog.dismiss();
                        }
                    }
                });
            } else {
                TextView beginBtn = (TextView) view
                        .findViewById(R.id.btn_begin_to_exp);//除最后一页外,下一步
                beginBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves one page forward, from 0 to 1 and from 1 to 2; the last page never
                        // gets this listener.
                        int currentPagerPos = (pos + 1) % pageViews.size();
                        viewPager.setCurrentItem(currentPagerPos);
                    }
                });
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            return v == object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns no state, and restoreState ignores what it gets, so nothing about the pages is
         * kept across a save and restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
