/*
 * Builds the rows of a result-page list from AppRecommendation items, picking one of three layouts
 * per row from the item's id: a header card with rating stars and an app icon, a promo strip that
 * lays AdData entries in a single-row horizontal grid through the inner adapter, or a plain
 * feature card. getView inflates each row and binds it through a shared AQuery holder that is
 * replaced on every call. It also wires clicks: promo taps open LionFamilyActivity, and TIP rows
 * get a one-tap boost handler that creates a shortcut, shows a two-second boosting state and
 * reports the click on a background thread.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.activity.CleanShortcutActivity;
import com.dalrotor.removal.for_.android.activity.LionFamilyActivity;
import com.dalrotor.removal.for_.android.model.bean.AppRecommendation;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.List;

public class ResultCardAdapter extends BaseAdapter {
    private Context context;
    /**
     * Indexed directly by position in getCount, getItem and getView; single entries may be null,
     * which getView tolerates, but the list itself must be non-null.
     */
    private List<AppRecommendation> items;
    /**
     * AQuery wrapper around the row being bound right now; getView replaces it on each call, so it
     * is only meaningful inside that call and no click handler reads it.
     */
    private AQuery holder;
    /**
     * Read only by reportClick, where together with suppressed it gates reporting: a click is sent
     * only when this is 1 and suppressed is false.
     */
    private int resultType;
    private boolean suppressed;

    /**
     * The list is kept by reference, so later changes to it show up once the list view refreshes.
     */
    public ResultCardAdapter(Context context, List<AppRecommendation> items, int resultType, boolean suppressed) {
        this.context = context;
        this.items = items;
        this.resultType = resultType;
        this.suppressed = suppressed;
    }

    /**
     * Makes the whole row a boost button. The tap first creates a shortcut, then swaps the button
     * text for a boosting layout, and later shows the result label. The click is reported only
     * after those steps have run.
     */
    private void bindBoostButton(final View convertView, final int viewType, final AppRecommendation item) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // API 26 (Android 8.0) and later use the dedicated memory-shortcut helper;
                    // older releases install a launcher shortcut that starts
                    // CleanShortcutActivity, with the boost icon and label from resources.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ShortcutUtil.addShortCutOfMemory(context);
                    } else {
                        ShortcutUtil.installShortcut(context, CleanShortcutActivity.class.getName(), R.drawable.shortcut_boost,
                                context.getResources().getString(R.string.boost_shortcut));
                    }
                    // Both views are looked up inside this row, so its layout must hold them; if a
                    // lookup returns null the visibility call throws and the empty catch ends the
                    // click silently, skipping the report too.
                    View boostingLayout = convertView.findViewById(R.id.fast_charge_boosting_layout);
                    View resultLayout = convertView.findViewById(R.id.label_container);
                    convertView.findViewById(R.id.action_text2).setVisibility(View.GONE);
                    boostingLayout.setVisibility(View.VISIBLE);
                    // Handler() binds to the looper of the thread running onClick, which is the
                    // main thread, so the delayed runnable may touch views. Until it runs 2000 ms
                    // later the row still accepts taps, and each tap repeats the shortcut call and
                    // the report.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boostingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            convertView.setClickable(false);
                        }
                    }, 2000);
                    // Reached only if the shortcut and view steps did not throw, since any
                    // exception jumps straight to the empty catch.
                    reportClick("one_tap_boost");
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each call starts its own thread so the report stays off the UI thread; the reporter is built
     * before the gate is checked, and any failure is swallowed without trace.
     */
    private void reportClick(final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdReporter reporter = new AdReporter(context);
                    if (resultType == 1 && !suppressed) {
                        reporter.clickResultCard("MEMORY_BOOST", token);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh layout is inflated on every call and convertView is not reused. For a null item,
        // the recycled view is returned untouched, or an empty view when there is none.
        AppRecommendation kItem = items.get(position);
        // Starting from convertView lets a null item fall through untouched to the fallback at the
        // end.
        View view = convertView;
        if (kItem != null) {
            // The item's id doubles as its row type and chooses both the layout inflated here and
            // the binding path below.
            int viewType = kItem.getId();
            if (viewType == AppRecommendation.TYPE_HEADER) {
                view = LayoutInflater.from(context).inflate(R.layout.feedback_item_promo_header, null);
            } else if (viewType == AppRecommendation.TYPE_PROMO) {
                view = LayoutInflater.from(context).inflate(R.layout.feedback_item_promo_stubs, null);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.feedback_item, null);
            }
            // Rebinding the shared holder to the new row makes every holder.id call below address
            // this row's views.
            holder = new AQuery(view);
            if (viewType == AppRecommendation.TYPE_PROMO) {
                // initial stubs gridview
                List<AdData> stubs = kItem.getAdDataList();
                // With a null or empty ad list the promo layout is returned as inflated, with no
                // grid adapter and no click handler.
                if (stubs != null && stubs.size() > 0) {
                    GridView gridview = (GridView) view
                            .findViewById(R.id.gridView);

                    // Width grows with the stub count, 130 dp per column: three stubs give a grid
                    // 390 dp wide. Setting one column per stub keeps every entry on a single row.
                    int itemWidth = ViewUtils.dpToPx(context, 130);
                    int width = stubs.size() * itemWidth;

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);

                    gridview.setLayoutParams(lp);// 设置GridView的宽
                    gridview.setHorizontalScrollBarEnabled(false);
                    gridview.setColumnWidth(itemWidth);
                    gridview.setNumColumns(stubs.size());
                    gridview.setAdapter(new HorizontalAppAdapter(stubs));
                    gridview.setFocusable(false);

                    TextView tv_ad = (TextView) view
                            .findViewById(R.id.tv_ad);
                    // Wraps the localized ad label in parentheses, e.g. "(" + label + ")".
                    tv_ad.setText("("
                            + context.getResources().getString(R.string.ad)
                            + ")");

                    // initial stubs view
                    final View stubsView = view.findViewById(R.id.stubs_view);
                    // Tapping the strip opens LionFamilyActivity with no extras; a failed launch
                    // is ignored.
                    stubsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent i = new Intent(context, LionFamilyActivity.class);
                                context.startActivity(i);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
            } else {
                // A non-empty title goes to action_text and is forced visible. Without one,
                // action_text keeps its layout state and only the description color changes.
                if (!TextUtils.isEmpty(kItem.getTitle())
                        && kItem.getTitle() != "") {
                    holder.id(R.id.action_text).text(kItem.getTitle()).visible();
                } else {
                    CustomTextView desText = (CustomTextView) view
                            .findViewById(R.id.des_text);
                    desText.setTextColor(context.getResources().getColor(
                            R.color.cpu_safe_color));
                }

                // The description must be non-null in both branches. With a span text it acts as a
                // format string with one argument: "Freed %s" and "120MB" become "Freed 120MB"
                // before HTML parsing.
                if (kItem.getSpantext() != null) {
                    holder.id(R.id.des_text).text(Html.fromHtml(String.format(kItem.getDescription(), kItem.getSpantext())));
                } else {
                    // HTML parsing folds plain newlines into spaces, so each \n becomes <br> to
                    // keep the line breaks, e.g. "A\nB" shows as two lines.
                    holder.id(R.id.des_text).text(Html.fromHtml(kItem.getDescription().replace("\n", "<br>")));
                }

                // A null or empty button text leaves the label defined by the layout.
                if (kItem.getBtnTxt() != null && !"".equals(kItem.getBtnTxt())) {
                    holder.id(R.id.action_text2).text(kItem.getBtnTxt());
                }


                // Header rows draw rating stars, review count and app icon instead of the
                // feature-card icon logic below.
                if (viewType == AppRecommendation.TYPE_HEADER) {
                    float rate = kItem.getApkRate();
                    // Each branch only replaces the trailing stars and leaves the earlier ones as
                    // the layout draws them. For example, 3.5 sets star four to half and star five
                    // to grey. Rates that match no branch, such as 4.5 or values above 5, change
                    // no star at all.
                    if (rate > 0) {
                        if (rate == 5) {
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.start_full));
                        } else if (rate == 4) {
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate > 3 && rate < 4) {
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.start_half));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate == 3) {
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate > 2 && rate < 3) {
                            holder.id(R.id.rate_three).image(
                                    context.getResources().getDrawable(
                                            R.drawable.start_half));
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate == 2) {
                            holder.id(R.id.rate_three).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate > 1 && rate < 2) {
                            holder.id(R.id.rate_two).image(
                                    context.getResources().getDrawable(
                                            R.drawable.start_half));
                            holder.id(R.id.rate_three).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        } else if (rate == 1) {
                            holder.id(R.id.rate_two).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_three).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_four).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                            holder.id(R.id.rate_five).image(
                                    context.getResources().getDrawable(
                                            R.drawable.star_grey));
                        }
                    }
                    // A zero or negative count leaves the layout's text in place; a positive one
                    // is shown as a plain number.
                    if (kItem.getReviewCount() > 0) {
                        holder.id(R.id.point_count).text(
                                kItem.getReviewCount() + "");
                    }

                    // Two package names get bundled drawables; any other header loads its logo URL
                    // through AQuery with memory caching on and file caching off.
                    if ("com.fentedex.battery".equals(kItem.getPackageName())) {
                        holder.id(R.id.icon).image(
                                context.getResources().getDrawable(
                                        R.drawable.charging));
                    } else if ("com.fentedex.netmaster".equals(kItem.getPackageName())) {
                        holder.id(R.id.icon).image(
                                context.getResources().getDrawable(
                                        R.drawable.feed_netmaster));
                    } else {
                        holder.id(R.id.icon).image(kItem.getLogo(), true, false);
                    }

                    holder.id(R.id.divider).background(R.color.white);
                } else {
                    if (viewType == AppRecommendation.TYPE_GAME_BOOST) {
                        // GAME_BOOST rows need a non-empty package list, since its first entry picks the
                        // icon. A null or empty name keeps the layout icon, and the 40 dp load
                        // falls back to the system default app icon.
                        String pkgName = kItem.getPkgList().get(0);
                        if (pkgName != null && !pkgName.equals("")) {
                            ImageLoader.getInstance().loadAppIcon(pkgName, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, (ImageView) view.findViewById(R.id.icon));
                        }
                    } else {

                        // Every type other than HEADER, GAME_BOOST and PROMO must carry a valid drawable
                        // resource id.
                        holder.id(R.id.icon).image(
                                context.getResources().getDrawable(
                                        kItem.getDrawableId()));
                    }

                    // Only these two types show a strip of affected app icons.
                    if (viewType == AppRecommendation.TYPE_APP_LOCK
                            || viewType == AppRecommendation.TYPE_POWER_BOOST) {
                        List<String> pkgNameList = kItem.getPkgList();
                        if (pkgNameList != null && pkgNameList.size() > 0) {
                            int pkgSize = pkgNameList.size();
                            holder.id(R.id.app_icon_view).visibility(
                                    View.VISIBLE);
                            // At most three icons are shown, taken from the first three packages:
                            // with five packages, entries four and five are ignored. With one or
                            // two, the unused slots keep their layout visibility.
                            if (pkgSize == 1) {
                                holder.id(R.id.app_icon_1)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(0)))
                                        .visible();
                            } else if (pkgSize == 2) {
                                holder.id(R.id.app_icon_1)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(0)))
                                        .visible();
                                holder.id(R.id.app_icon_2)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(1)))
                                        .visible();
                            } else if (pkgSize >= 3) {
                                holder.id(R.id.app_icon_1)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(0)))
                                        .visible();
                                holder.id(R.id.app_icon_2)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(1)))
                                        .visible();
                                holder.id(R.id.app_icon_3)
                                        .image(ChargingUtil
                                                .getPackageIcon(
                                                        context,
                                                        pkgNameList
                                                                .get(2)))
                                        .visible();
                            }
                        } else {
                            // A null or empty package list hides the icon strip entirely.
                            holder.id(R.id.app_icon_view).visibility(View.GONE);
                        }
                    }
                }

                // Only TIP rows become boost buttons; the freshly inflated row is passed, so the
                // handler covers the whole row.
                if (viewType == AppRecommendation.TYPE_TIP) {
                    bindBoostButton(view, viewType, kItem);
                }
            }
        }

        // Reached only for a null item with no recycled view; an empty View keeps getView from
        // returning null.
        if (view == null) {
            view = new View(context);
        }
        return view;
    }

    /**
     * Feeds the promo grid one cell per AdData entry; each cell shows icon, title, a fixed
     * description and an open or install label, and opens LionFamilyActivity focused on that
     * entry's package.
     */
    private class HorizontalAppAdapter extends BaseAdapter {

        private List<AdData> apps;

        public HorizontalAppAdapter(List<AdData> apps) {
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions return null here, while getView indexes the list directly and
            // throws on the same position.
            return i < apps.size() ? apps.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final AdData adData = apps.get(i);
            // Each call inflates a new cell and ignores the recycled view, so listeners and
            // bindings are always fresh.
            view = LayoutInflater.from(context).inflate(R.layout.lion_app_item, null);
            view.setBackground(context.getResources().getDrawable(R.drawable.feedback_selector_bg));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The package name and a flag marking the result page as the source are
                        // passed as extras for the opened activity to read; a failed launch is
                        // ignored.
                        String pkgName = adData.packageName;
                        Intent mIntent = new Intent(context, LionFamilyActivity.class);
                        mIntent.putExtra("focus_app", pkgName);
                        mIntent.putExtra("from_result_page", true);
                        context.startActivity(mIntent);
                    } catch (Exception ex) {

                    }
                }
            });

            // This local holder shadows the outer field, so binding a grid cell never disturbs the
            // row holder.
            AQuery holder = new AQuery(view);
            try {
                // The icon URL is loaded with memory caching off and file caching on, the reverse
                // of the header logo. A failure in any step skips the remaining fields, which keep
                // their layout defaults.
                holder.id(R.id.app_icon_iv).image(adData.iconUrl, false, true);
                holder.id(R.id.app_name_tv).text(adData.title);
                holder.id(R.id.app_des_tv).text(context.getResources().getString(R.string.app_lock_desc));
                // An installed app always shows the open label. Otherwise the entry's own button
                // text is used, falling back to the install string when it is empty, e.g. a
                // missing app with empty buttonText reads install.
                if (TextUtils.isEmpty(adData.buttonText))
                    holder.id(R.id.app_install).text(AppUtils2.isAppInstalled(context.getApplicationContext(), adData.packageName) ? context.getResources().getString(R.string.open) : context.getResources().getString(R.string.install));
                else
                    holder.id(R.id.app_install).text(AppUtils2.isAppInstalled(context.getApplicationContext(), adData.packageName) ? context.getResources().getString(R.string.open) : adData.buttonText);
            } catch (Exception ex) {

            }

            return view;
        }
    }


}
