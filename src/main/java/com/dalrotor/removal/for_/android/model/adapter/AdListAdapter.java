/*
 * Feeds a RecyclerView from a list of AdItem entries, where each item's getType picks one of six
 * row layouts: a row of up to three start entries, an ad slot, an action row, a section title, or
 * one of two empty spacers. onCreateViewHolder inflates the layout for a type and wraps it in a
 * holder that caches its child views, and onBindViewHolder fills that holder from the item at the
 * same position. Ad rows do not build ad content themselves: they take a ready ad view stored in
 * the AdItem, fill it with one of three bind helpers (MoPub views get none), detach it from any
 * earlier parent and place it in the holder's container. Clicks go to the listener given to
 * setListener, which is read at click time and receives two ints fixed per row kind.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.mopub.mobileads.MoPubView;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.listener.AdClickListener;
import com.dalrotor.removal.for_.android.model.bean.AdItem;
import com.dalrotor.removal.for_.android.view.RippleBackgroundLayout;
import com.dalrotor.removal.for_.android.view.WavesBackground;

import java.util.List;

/**
 * Apart from the one AdChoicesView it keeps, the adapter holds no row state. What a row shows
 * comes from the AdItem list, and each bind rewrites only the views its own branch touches.
 */
public class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is stored by reference, not copied, so getItemCount and each bind read its
     * current contents. Changes to it still need the usual RecyclerView notify calls to redraw
     * rows.
     */
    private List<AdItem> items;
    private Context context;
    /**
     * May stay null. Each click handler checks it when the click happens, so a listener set after
     * rows are bound still receives clicks.
     */
    private AdClickListener clickListener;

    /**
     * Created on the first Facebook ad bind and kept for the adapter's lifetime. Once it is
     * non-null, later Facebook binds add no further AdChoicesView.
     */
    private AdChoicesView facebookAdView;

    public AdListAdapter(Context context, List<AdItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned int must be one of 0 to 5, the cases onCreateViewHolder handles. It also
        // tells RecyclerView which recycled holders can serve this position.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the item, chooses the branch. The item's fields must match the
        // layout its type picked in onCreateViewHolder.
        AdItem item = items.get(position);
        if (holder instanceof StartItemsViewHolder) {
            // A null list leaves a recycled start row showing whatever it was last bound with.
            List<AdItem.StartModel> modelList = item.getStartModels();
            if (modelList != null) {
                // Only indexes 0, 1 and 2 fill a slot. With two models the third slot is left as
                // it was, and entries past the third are ignored.
                for (int i = 0; i < modelList.size(); i++) {
                    AdItem.StartModel model = modelList.get(i);
                    if (i == 0) {
                        ((StartItemsViewHolder) holder).firstTitle.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable drawable = FontIconDrawable.inflate(context, model.getStartFontIcon());
                        // 0xFFFFFFFF is fully opaque white in Android's ARGB int format, so the
                        // glyph shows white on the colored waves.
                        drawable.setTextColor(0xFFFFFFFF);
                        ((StartItemsViewHolder) holder).firstIcon.setImageDrawable(drawable);
                        ((StartItemsViewHolder) holder).firstWaves.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartItemsViewHolder) holder).firstRipple.setColor(context.getResources().getColor(model.getStartColor()));
                        // Both branches are needed because holders are recycled. A ripple started
                        // for an earlier item keeps running unless stopAnim is called explicitly.
                        if (model.isNeedStart()) {
                            ((StartItemsViewHolder) holder).firstRipple.startAnim();
                        } else {
                            ((StartItemsViewHolder) holder).firstRipple.stopAnim();
                        }
                        // Visibility is set both ways for the same reason: a badge shown for an
                        // earlier item would otherwise persist.
                        if (model.isNeedShow()) {
                            ((StartItemsViewHolder) holder).firstBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((StartItemsViewHolder) holder).firstBadge.setVisibility(View.GONE);
                        }

                        ((StartItemsViewHolder) holder).firstClickArea.setTag(position);
                        ((StartItemsViewHolder) holder).firstClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Slot index 0 with first argument 0. The second and third slots
                                // below pass 1 and 2, so the listener can tell the three apart.
                                if (clickListener != null)
                                    clickListener.advanceClick(view, 0, 0);
                            }
                        });
                    } else if (i == 1) {
                        ((StartItemsViewHolder) holder).secondTitle.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable drawable = FontIconDrawable.inflate(context, model.getStartFontIcon());
                        drawable.setTextColor(0xFFFFFFFF);
                        ((StartItemsViewHolder) holder).secondIcon.setImageDrawable(drawable);
                        ((StartItemsViewHolder) holder).secondWaves.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartItemsViewHolder) holder).secondRipple.setColor(context.getResources().getColor(model.getStartColor()));
                        if (model.isNeedStart()) {
                            ((StartItemsViewHolder) holder).secondRipple.startAnim();
                        } else {
                            ((StartItemsViewHolder) holder).secondRipple.stopAnim();
                        }
                        if (model.isNeedShow()) {
                            ((StartItemsViewHolder) holder).secondBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((StartItemsViewHolder) holder).secondBadge.setVisibility(View.GONE);
                        }

                        ((StartItemsViewHolder) holder).secondClickArea.setTag(position);
                        ((StartItemsViewHolder) holder).secondClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (clickListener != null)
                                    clickListener.advanceClick(view, 0, 1);
                            }
                        });
                    } else if (i == 2) {
                        ((StartItemsViewHolder) holder).thirdTitle.setText(context.getResources().getString(model.getStartTitle()));
                        FontIconDrawable drawable = FontIconDrawable.inflate(context, model.getStartFontIcon());
                        drawable.setTextColor(0xFFFFFFFF);
                        ((StartItemsViewHolder) holder).thirdIcon.setImageDrawable(drawable);
                        ((StartItemsViewHolder) holder).thirdWaves.setColor(context.getResources().getColor(model.getStartColor()));
                        ((StartItemsViewHolder) holder).thirdRipple.setColor(context.getResources().getColor(model.getStartColor()));
                        if (model.isNeedStart()) {
                            ((StartItemsViewHolder) holder).thirdRipple.startAnim();
                        } else {
                            ((StartItemsViewHolder) holder).thirdRipple.stopAnim();
                        }
                        if (model.isNeedShow()) {
                            ((StartItemsViewHolder) holder).thirdBadge.setVisibility(View.VISIBLE);
                        } else {
                            ((StartItemsViewHolder) holder).thirdBadge.setVisibility(View.GONE);
                        }

                        ((StartItemsViewHolder) holder).thirdClickArea.setTag(position);
                        ((StartItemsViewHolder) holder).thirdClickArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (clickListener != null)
                                    clickListener.advanceClick(view, 0, 2);
                            }
                        });
                    }
                }
            }
        } else if (holder instanceof AdViewHolder) {

            // Ad types 0 and 1 are Google native install and content ads, 2 is a Facebook native
            // ad and 3 is a MoPub view. Any other value adds nothing and leaves the container as
            // it was.
            if (item.getAdType() == 1) {
                NativeContentAd contentAd = item.getContentAd();
                NativeContentAdView contentView = item.getContentAdView();
                // Both the ad data and its prepared view are required. If either is missing the
                // slot is not filled, and a recycled container keeps its old child.
                if (contentAd != null && contentView != null) {

                    bindContentAd(contentAd, contentView);
                    // The ad view lives in the AdItem, so after recycling it may still sit in
                    // another holder's container. Android throws when a view that already has a
                    // parent is added again, so the old parent is emptied first.
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }

                    ((AdViewHolder) holder).container.removeAllViews();
                    ((AdViewHolder) holder).container.addView(contentView);
                }

            } else if (item.getAdType() == 0) {
                final NativeAppInstallAd installAd = item.getInstallAd();
                final NativeAppInstallAdView installAdView = item.getInstallAdView();
                if (installAd != null && installAdView != null) {
                    // This follows the same bind, detach and add order as the content ad branch
                    // above.
                    bindInstallAd(installAd, installAdView);
                    ViewGroup parent = (ViewGroup) installAdView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }

                    ((AdViewHolder) holder).container.removeAllViews();
                    ((AdViewHolder) holder).container.addView(installAdView);
                }
            } else if (item.getAdType() == 2) {
                com.facebook.ads.NativeAd nativeAd = item.getFacebookAd();
                // The LinearLayout returned here is the layout bindFacebookAd fills. Its child ids
                // must match the ones that method looks up.
                LinearLayout adView = item.getLayoutInflater();
                if (nativeAd != null && adView != null) {
                    bindFacebookAd(nativeAd, adView);
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    ((AdViewHolder) holder).container.removeAllViews();
                    ((AdViewHolder) holder).container.addView(adView);
                }
            } else if (item.getAdType() == 3) {
                // A MoPubView is added as it is, with no binding step here, so it must already be
                // set up by whoever built the AdItem.
                MoPubView adView = item.getMoPubView();
                if (adView != null) {
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    ((AdViewHolder) holder).container.removeAllViews();
                    ((AdViewHolder) holder).container.addView(adView);
                }

            }


        } else if (holder instanceof ActionViewHolder) {
            FontIconDrawable drawable = FontIconDrawable.inflate(context, item.getFontIcon());
            drawable.setTextColor(0xFFFFFFFF);
            ((ActionViewHolder) holder).iconView.setImageDrawable(drawable);
            ((ActionViewHolder) holder).titleView.setText(context.getResources().getString(item.getTitle()));
            ((ActionViewHolder) holder).wavesView.setColor(context.getResources().getColor(item.getBackgroundColor()));
            ((ActionViewHolder) holder).actionView.setTag(position);
            ((ActionViewHolder) holder).actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.advanceClick(view, 2, 0);
                }
            });
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleView.setText(context.getResources().getString(item.getTitle()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Each layout is inflated with parent for its layout params but attachToRoot false,
        // because RecyclerView attaches the returned item view itself.
        switch (viewType) {
            case 0:
                View firstView = LayoutInflater.from(context).inflate(R.layout.ad_item_start, parent, false);
                holder = new StartItemsViewHolder(firstView);
                break;
            case 1:
                View adView = LayoutInflater.from(context).inflate(R.layout.ad_item_ad, parent, false);
                holder = new AdViewHolder(adView);
                break;
            case 2:
                View actionView = LayoutInflater.from(context).inflate(R.layout.ad_item_action, parent, false);
                holder = new ActionViewHolder(actionView);
                break;
            case 3:
                View titleView = LayoutInflater.from(context).inflate(R.layout.ad_item_title, parent, false);
                holder = new TitleViewHolder(titleView);
                break;
            // Types 4 and 5 share EmptyViewHolder and differ only in layout. onBindViewHolder has
            // no branch for them, so they show only their static layout.
            case 4:
                View emptyView = LayoutInflater.from(context).inflate(R.layout.item_empty, parent, false);
                holder = new EmptyViewHolder(emptyView);
                break;
            case 5:
                View largeEmptyView = LayoutInflater.from(context).inflate(R.layout.item_empty_large, parent, false);
                holder = new EmptyViewHolder(largeEmptyView);
                break;
            default:
                break;
        }
        return holder;
    }

    private void bindInstallAd(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // The video lifecycle callback only delegates to the default onVideoEnd, so video ending
        // has no effect beyond the SDK's own handling.
        VideoController vc = nativeAppInstallAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Every asset view is registered on the ad view before setNativeAd runs at the end, so the
        // SDK sees the complete set of views when the ad is attached.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(
                nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // The media view is looked up and registered but not filled here; the SDK fills it from
        // the ad once setNativeAd runs.
        com.google.android.gms.ads.formats.MediaView mediaView = (com.google.android.gms.ads.formats.MediaView)
                adView.findViewById(R.id.ad_media);

        adView.setMediaView(mediaView);

        adView.setNativeAd(nativeAppInstallAd);
    }

    private void bindContentAd(NativeContentAd nativeContentAd, NativeContentAdView adView) {

        // The content layout reuses the ad_app_icon id for the logo and adds ad_image for the main
        // picture.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setLogoView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getHeadline())));
        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeContentAd.getBody())));
        ((TextView) adView.getCallToActionView()).setText(
                nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown. An empty list leaves the ImageView with whatever drawable
        // it already had.
        if (images.size() > 0)
            ((ImageView) adView.findViewById(R.id.ad_image)).setImageDrawable(
                    images.get(0).getDrawable());
        NativeAd.Image icon = nativeContentAd.getLogo();
        // Visibility is set in both branches because this view is kept in the AdItem and rebound.
        // A logo hidden on one bind must be shown again once a logo exists.
        if (icon == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(
                    icon.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setNativeAd(nativeContentAd);


    }

    private void bindFacebookAd(com.facebook.ads.NativeAd fbNativeAd, View adView) {
        // All lookups use ids in the layout from item.getLayoutInflater(). native_ad_media must be
        // a Facebook MediaView and ad_choices_container a FrameLayout, or the casts throw.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.ad_app_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.ad_headline);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        Button nativeButton = (Button) adView.findViewById(R.id.ad_call_to_action);
        FrameLayout adChoicesContainer = (FrameLayout) adView.findViewById(R.id.ad_choices_container);

        nativeButton.setText(fbNativeAd.getAdCallToAction());
        nativeButton.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(fbNativeAd.getAdTitle());
        nativeAdBody.setText(fbNativeAd.getAdBody());
        // The icon is loaded by the SDK helper into the ImageView instead of being set directly.
        com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), nativeAdIcon);

        com.facebook.ads.NativeAd.Image media = fbNativeAd.getAdCoverImage();
        int width = media.getWidth();
        int height = media.getHeight();

        // These are full display metrics in pixels, not the RecyclerView's own width, so the media
        // box spans the whole screen width.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayW = displayMetrics.widthPixels;
        int displayH = displayMetrics.heightPixels;

        // Scale the cover to the screen width, at most a third of the screen height
        int adHeight = (int) ((double) displayW / width * height);
        // Example: a 1200x628 cover on a 1080x1920 screen gives 1080 / 1200 * 628 = 565.2,
        // truncated to 565, under the cap of 1920 / 3 = 640. A square 600x600 cover would give
        // 1080 and be capped to 640. A zero cover width makes the double division infinite, which
        // casts to Integer.MAX_VALUE and is then capped.
        adHeight = Math.min(adHeight, displayH / 3);

        // The width is the display width, and the FrameLayout params assume the media view's
        // parent is a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(displayW, adHeight);

        nativeAdMedia.setLayoutParams(params);
        nativeAdMedia.setNativeAd(fbNativeAd);

        // Only the first Facebook bind in this adapter creates and adds the AdChoicesView. Later
        // binds skip this, even for a different ad or a different container.
        if (facebookAdView == null) {
            facebookAdView = new AdChoicesView(context, fbNativeAd, true);
            // The view is sized 24 by 24 from ViewUtils.dpToPx and pinned to the container's top
            // right corner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 24), ViewUtils.dpToPx(context, 24));
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            adChoicesContainer.addView(facebookAdView, lp);
        }

        // Called last, after the content is filled, so the SDK tracks the whole filled layout for
        // clicks and impressions.
        fbNativeAd.registerViewForInteraction(adView);
    }

    /**
     * Can be called at any time, before or after binding, since click handlers read the field only
     * when clicked.
     */
    public void setListener(AdClickListener listener) {
        clickListener = listener;
    }

    /**
     * Caches three parallel sets of views, one per start slot, so binding needs no repeated
     * findViewById. The ad_item_start layout must contain all eighteen ids with the cast types.
     */
    private class StartItemsViewHolder extends RecyclerView.ViewHolder {

        private RippleBackgroundLayout firstRipple, secondRipple, thirdRipple;
        private ImageView firstIcon, secondIcon, thirdIcon;
        private TextView firstTitle, secondTitle, thirdTitle;
        private WavesBackground firstWaves, secondWaves, thirdWaves;
        private View firstBadge, secondBadge, thirdBadge;
        private View firstClickArea, secondClickArea, thirdClickArea;

        StartItemsViewHolder(View itemView) {
            super(itemView);
            // Each click area is the view that receives the slot's click listener and carries the
            // position tag.
            firstClickArea = itemView.findViewById(R.id.first_item);
            firstIcon = (ImageView) itemView.findViewById(R.id.ad_first_type_icon);
            firstRipple = (RippleBackgroundLayout) itemView.findViewById(R.id.ad_first_ripple);
            firstTitle = (TextView) itemView.findViewById(R.id.ad_first_name);
            firstWaves = (WavesBackground) itemView.findViewById(R.id.ad_first_waves);
            firstBadge = itemView.findViewById(R.id.ad_first_badge);

            secondClickArea = itemView.findViewById(R.id.second_item);
            secondIcon = (ImageView) itemView.findViewById(R.id.ad_second_type_icon);
            secondRipple = (RippleBackgroundLayout) itemView.findViewById(R.id.ad_second_ripple);
            secondTitle = (TextView) itemView.findViewById(R.id.ad_second_name);
            secondWaves = (WavesBackground) itemView.findViewById(R.id.ad_second_waves);
            secondBadge = itemView.findViewById(R.id.ad_second_badge);

            thirdClickArea = itemView.findViewById(R.id.third_item);
            thirdIcon = (ImageView) itemView.findViewById(R.id.ad_third_type_icon);
            thirdRipple = (RippleBackgroundLayout) itemView.findViewById(R.id.ad_third_ripple);
            thirdTitle = (TextView) itemView.findViewById(R.id.ad_third_name);
            thirdWaves = (WavesBackground) itemView.findViewById(R.id.ad_third_waves);
            thirdBadge = itemView.findViewById(R.id.ad_third_badge);

        }

    }

    /**
     * Only the container is cached. Ad views are swapped into it on each bind rather than inflated
     * here.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout container;

        AdViewHolder(View itemView) {
            super(itemView);
            // The ad_container id must be a FrameLayout in ad_item_ad, or this cast throws.
            container = (FrameLayout) itemView.findViewById(R.id.ad_container);

        }

    }

    private class ActionViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        WavesBackground wavesView;
        /**
         * This view takes the row's click listener and position tag, and its clicks report 2 and 0
         * to the listener.
         */
        View actionView;

        ActionViewHolder(View itemView) {

            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.action_icon);
            // This uses the same R.id.title id as the title row; each id is resolved only inside
            // its own inflated layout.
            titleView = (TextView) itemView.findViewById(R.id.title);
            wavesView = (WavesBackground) itemView.findViewById(R.id.action_waves);
            actionView = itemView.findViewById(R.id.action_layout);

        }

    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            // The only view a title row binds: its text is set from the item's string resource.
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

    }

    /**
     * Holds no child views, because spacer rows have nothing to bind.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }

    }

}
