/*
 * Backs a pinned-header junk list in which each JunkCategory is a section, its display items are
 * rows, and a CacheItem row expands into CacheDetail sub-rows that the base class flattens into
 * list positions. The check and uncheck methods set category and node check flags.
 * getSectionHeaderView and getItemView then read those flags to pick the check images, while taps
 * on those images go to the OnCheckChangedListener instead of changing state here. The size
 * methods walk the categories in list order and treat index 0 as the cache category.
 * getSelectedModel gathers checked nodes by fixed index, and cleanSelectedJunk later drops a
 * cleared node from every category.
 */
package com.dalrotor.removal.for_.android.model.adapter;

import com.dalrotor.removal.for_.android.view.SubPinnedHeaderListView;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.ChargingUtil;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.holder.CacheItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ClearItem.CacheDetail;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.JunkCategory;
import com.dalrotor.removal.for_.android.model.holder.SectionContent;
import com.dalrotor.removal.for_.android.view.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JunkListAdapter extends SectionedListAdapter
{
    private Context  context;
    /**
     * Receives checkbox and header-icon taps; the click handlers call it without a null check, so
     * setOnCheckChangedListener has to run before the user can tap.
     */
    private OnCheckChangedListener listener;
    /**
     * Order matters: index 0 is read as the cache category by the size methods and the header, and
     * getSelectedModel reads fixed indices 0 to 3, plus 4 below API 26.
     */
    private List<JunkCategory>        junkCategories;
    public  boolean selectAll = false;


    /**
     * Keeps the caller's list reference, so later edits to that list appear here once
     * notifyDataSetChanged rebuilds the positions.
     */
    public JunkListAdapter(Context context, List<JunkCategory> junkCategories)
    {
        this.junkCategories = junkCategories;
        this.context = context;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Checks a whole section (position -1) or one node, then recomputes the section flag. position
     * indexes getItems(), not the display list. Example: with node 0 checked and node 1 unchecked,
     * check(s, 1) sets node 1, the scan finds no unchecked node, and the category becomes checked.
     * A section index past the end makes getItem return null, so nothing changes.
     */
    public void check(int section, int position)
    {
        try
        {
            JunkCategory category = (JunkCategory) this.getItem(section, -1, -1);
            if (category != null)
            {
                if (position == -1)
                {
                    category.setCheckStatus(true);
                    for (ContentNode<ClearItem> node : category.items)
                    {
                        node.setCheckStatus(true);
                    }
                }
                else
                {

                    List<ContentNode<ClearItem>> items = category.getItems();
                    // An out-of-range position is ignored, but the section flag below is still
                    // recomputed.
                    if (items != null && items.size() > position)
                    {
                        ContentNode content = items.get(position);
                        content.setCheckStatus(true);
                    }

                    // The section counts as checked only when every node in items is checked. An
                    // empty items list leaves the flag true.
                    boolean checkItemContainTrue = true;
                    for (ContentNode<ClearItem> node : category.items)
                    {
                        if (!node.isCheckStatus())
                        {
                            checkItemContainTrue = false;
                            break;
                        }
                    }

                    category.setCheckStatus(checkItemContainTrue);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Mirror of check for unchecking. Position -1 clears the section and all its nodes.
     */
    public void uncheck(int section, int position)
    {
        try
        {
            JunkCategory category = (JunkCategory) this.getItem(section, -1, -1);
            if (category != null)
            {
                if (position == -1)
                {
                    category.setCheckStatus(false);
                    for (ContentNode<ClearItem> node : category.items)
                    {
                        node.setCheckStatus(false);
                    }
                }
                else
                {
                    List<ContentNode<ClearItem>> items = category.getItems();
                    if (items != null && items.size() > position)
                    {
                        ContentNode content = items.get(position);
                        content.setCheckStatus(false);
                    }
                    // Once any single node is unchecked, not every node can be checked, so the
                    // section flag is cleared without a scan. This also happens when position was
                    // out of range.
                    category.setCheckStatus(false);
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Asks every category to remove the node, so the caller need not know which category holds it.
     * notifyDataSetChanged runs once per category, and each call also clears the base class
     * position caches.
     */
    public void cleanSelectedJunk(ContentNode<ClearItem> node)
    {
        for (int i = 0; i < this.junkCategories.size(); i++)
        {
            this.junkCategories.get(i).remove(node);
            this.notifyDataSetChanged();

        }
    }

    /**
     * Sums the full size of every section, not the selected size. It reads cacheSize for index 0
     * and size for the rest, the same split the headers display.
     */
    public long getTotalJunkSize()
    {
        long totalSize = 0l;
        for (int i = 0; i < this.junkCategories.size(); i++)
        {
            // hardcode for cache category
            if (i == 0)
                totalSize += this.junkCategories.get(i).getContent().cacheSize;
            else
                totalSize += this.junkCategories.get(i).getContent().size;
        }
        return totalSize;

    }

    // Reports the selected size of each category and returns the selected total without the last category
    public long getClearSizeExcludedMem()
    {
        long sizeChanged = 0l;
        long totalNum = 0l;
        long value = 0l;
        // Category label to bucketed size text, sent to EventLogger2 as a single event after the
        // loop.
        Map<String, String> sizeMap = new HashMap<>();
        try
        {
            for (int i = 0; i < this.junkCategories.size(); i++)
            {
                value = this.junkCategories.get(i).getSelectedJunkSize();

                totalNum += value;

                // Labels follow fixed indices. A section past index 4 still adds to totalNum but
                // gets no map entry.
                String key = null;
                if (i == 0)
                {
                    key = "Cache Junk";
                }
                else if (i == 1)
                {
                    key = "Obsolete APKs";
                }
                else if (i == 2)
                {
                    key = "Residual Junk Files";
                }
                else if (i == 3)
                {
                    key = "AD Cache";
                }
                else if (i == 4)
                {
                    key = "Memory Junk";
                }

                if (key != null)
                {
                    if (value == 0)
                    {
                        sizeMap.put(key, "0MB");
                    }
                    else
                    {
                        // Rounds up to the next 100 MB step by integer division. 150 MB is
                        // 157286400 / 104857600 = 1, plus 1, giving "<200MB". Exactly 100 MB also
                        // gives "<200MB", and 1 byte gives "<100MB".
                        sizeMap.put(key, "<" + ((value / (1024 * 1024 * 100)) + 1) + "00MB");
                    }
                }

            }

            if (totalNum == 0)
            {
                sizeMap.put("Total", "0MB");
            }
            else
            {
                sizeMap.put("Total", "<" + ((totalNum / (1024 * 1024 * 100)) + 1) + "00MB");
            }

            EventLogger2.doJunckClean(sizeMap);

        }
        catch (IndexOutOfBoundsException ex)
        {
        }
        // value is still the selected size from the last loop pass, which is index 4 ("Memory
        // Junk") when there are five sections. With no sections, both totalNum and value are 0 and
        // 0 is returned.
        sizeChanged = totalNum - value;
        return sizeChanged;
    }

    /**
     * Unlike getClearSizeExcludedMem, this includes every section and logs nothing.
     */
    public long getSelectedJunkSize()
    {
        long selectedSize = 0;
        for (JunkCategory category : this.junkCategories)
        {
            selectedSize += category.getSelectedJunkSize();
        }
        return selectedSize;
    }

    /**
     * Concatenates checked nodes section by section in index order. It needs at least four
     * sections, or five below API 26, because the fixed get calls throw otherwise.
     */
    public List<ContentNode<ClearItem>> getSelectedModel()
    {
        List<ContentNode<ClearItem>> mList = new ArrayList<ContentNode<ClearItem>>();
        List<ContentNode<ClearItem>> selectedCacheList = this.junkCategories.get(0).getSelectedItem();
        mList.addAll(selectedCacheList);
        List<ContentNode<ClearItem>> selectedApkList = this.junkCategories.get(1).getSelectedItem();
        mList.addAll(selectedApkList);
        List<ContentNode<ClearItem>> selectedUngradeList = this.junkCategories.get(2).getSelectedItem();
        mList.addAll(selectedUngradeList);

        List<ContentNode<ClearItem>> selectedAdList = this.junkCategories.get(3).getSelectedItem();
        mList.addAll(selectedAdList);

        if (Build.VERSION.SDK_INT < 26)
        {
            List<ContentNode<ClearItem>> selectedRamList = this.junkCategories.get(4).getSelectedItem();
            mList.addAll(selectedRamList);
        }

        return mList;
    }

    @Override
    public int getClickSubViewResId()
    {
        return 2131558728;
    }

    /**
     * The field is set through the base class setOnSubViewClickListener and stays null until that
     * is called.
     */
    @Override
    public SubPinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener()
    {
        return subViewClickListener;
    }

    @Override
    public int getSectionCount()
    {
        return junkCategories.size();
    }

    /**
     * Only CacheItem rows have sub-rows, one per entry of their expandable display content. Every
     * other row adds nothing to the flattened count.
     */
    @Override
    public int getSubItemCountForSectionAndItem(int section, int position)
    {
        if (this.junkCategories.get(section).getDisplayItems().get(position) instanceof CacheItem)
        {
            CacheItem cacheItem = (CacheItem) this.junkCategories.get(section).getDisplayItems().get(position);
            return cacheItem.getExpandableDiaplayContent().size();
        }
        return 0;
    }

    /**
     * Row counts come from getDisplayItems(), and every row position passed to getItem indexes
     * that list, not getItems().
     */
    @Override
    public int getCountForSection(int section)
    {
        return this.junkCategories.get(section).getDisplayItems().size();
    }

    /**
     * Resolves the three-index address. Position -1 means the JunkCategory itself, subPosition -1
     * means the display row, and anything else means an entry of a CacheItem row's expandable
     * content. Any exception during the lookup becomes null, and a non-CacheItem row asked for a
     * subPosition also gives null.
     */
    @Override
    public Object getItem(int section, int position, int subPosition)
    {
        Object returnObject = null;
        try
        {
            if (position == -1)
            {
                if (this.junkCategories.size() < section)
                    returnObject = null;
                else
                    returnObject = this.junkCategories.get(section);
            }
            else
            {
                if (subPosition == -1)
                {
                    if (this.junkCategories.size() >= section && this.junkCategories.get(section).getDisplayItems().size() >= position)
                        returnObject = this.junkCategories.get(section).getDisplayItems().get(position);
                }
                else
                {
                    if (this.junkCategories.size() >= section && this.junkCategories.get(section).getDisplayItems().size() >= position)
                    {
                        if (this.junkCategories.get(section).getDisplayItems().get(position) instanceof CacheItem)
                        {
                            CacheItem cacheItem = (CacheItem) this.junkCategories.get(section).getDisplayItems().get(position);
                            returnObject = cacheItem.getExpandableDiaplayContent().get(subPosition);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            returnObject = null;
        }
        return returnObject;

    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int section, int position, int subPosition)
    {
        return 0;
    }

    /**
     * Binds one category header. A recycled view is reused only when its view_type tag is 0.
     * Otherwise a fresh header is inflated and its SectionHolder is cached under the layout id
     * tag.
     */
    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent)
    {
        final JunkCategory junkCategory = (JunkCategory) this.getItem(section, -1, -1);
        if (junkCategory == null)
        {
            // A blank placeholder is returned when no category exists at this index.
            return new View(context);
        }
        int viewType = 0;
        SectionHolder sectionHolder = null;
        if (convertView != null && (Integer)
                convertView.getTag(R.id.view_type) == viewType)
        {
            sectionHolder = (SectionHolder)
                    convertView.getTag(R.layout.app_junk_list_category_item);
        }
        else
        {
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_junk_list_category_item, null);
            sectionHolder = new SectionHolder();
            sectionHolder.container = convertView.findViewById(2131559042);
            sectionHolder.titleView = (CustomTextView) convertView.findViewById(R.id.junk_title);
            sectionHolder.sizeView = (CustomTextView) convertView.findViewById(2131559611);
            sectionHolder.arrowView = (ImageView) convertView.findViewById(2131559609);
            sectionHolder.iconView = (ImageView) convertView.findViewById(R.id.check_all_icon);
            convertView.setTag(R.layout.app_junk_list_category_item, sectionHolder);
        }

        // The click handler reads the section index back from this tag at click time.
        sectionHolder.container.setTag(section);
        sectionHolder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The list's click listener is cast to
                // SubPinnedHeaderListView.OnItemClickListener, so it must be that type or null.
                // setListView must also have run first.
                SubPinnedHeaderListView listView = getListView();
                SubPinnedHeaderListView.OnItemClickListener onListenter = (SubPinnedHeaderListView.OnItemClickListener) listView.getOnItemClickListener();
                if (onListenter != null)
                {
                    onListenter.onSectionClick(listView, null, (Integer) v.getTag(), 0);
                }
            }
        });

        SectionContent node = junkCategory.getContent();
        sectionHolder.titleView.setText(node.title);
        sectionHolder.titleView.setVisibility(View.VISIBLE);

        // Section 0 shows cacheSize and the others show size, matching getTotalJunkSize.
        if (section != 0)
            sectionHolder.sizeView.setText(SizeFormatter.valueToDiskSize(node.size));
        else
            sectionHolder.sizeView.setText(SizeFormatter.valueToDiskSize(node.cacheSize));

        // An expanded section shows the divider only if it has nodes, together with a down arrow.
        // A collapsed section hides the divider and shows a right arrow.
        if (junkCategory.opened)
        {
            if (junkCategory.getItems().size() > 0)
                convertView.findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
            else
                convertView.findViewById(R.id.v_divider).setVisibility(View.INVISIBLE);

            sectionHolder.arrowView.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.down_arrow));
        }
        else
        {
            convertView.findViewById(R.id.v_divider).setVisibility(View.INVISIBLE);
            sectionHolder.arrowView.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.right_arrow));
        }
        sectionHolder.iconView.setVisibility(View.VISIBLE);
        // The {section, -1} tag reaches onCheckTitleChanged, and passing -1 on to check or uncheck
        // acts on the whole section.
        sectionHolder.iconView.setTag(new int[]
                {section, -1});
        // check() and uncheck() keep checkStatus: set only while every item is checked
        if (junkCategory.checkStatus)
        {
            sectionHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.junk_checked));
        }
        else if (junkCategory.checkState == 1)
        {
            // checkState is never written by this adapter. A value of 1 picks the partial image
            // when the section is not fully checked.
            sectionHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_section_check_half));
        }
        else
        {
            sectionHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.junk_check_bg));
        }

        sectionHolder.iconView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int[] position = (int[]) v.getTag();
                listener.onCheckTitleChanged(v, JunkListAdapter.this, position[0], position[1]);
            }
        });
        // The view_type is stamped last so the next bind can tell whether this view may be
        // recycled as a header.
        convertView.setTag(R.id.view_type, viewType);
        return convertView;
    }

    /**
     * Binds one display row. The row view carries three tags: view_type for recycling, the
     * ItemHolder under the layout id, and an untagged {section, position} pair that the row click
     * handler reads.
     */
    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent)
    {
        ContentNode<ClearItem> node = (ContentNode<ClearItem>) this.getItem(section, position, -1);
        // A blank placeholder is returned when the row lookup gives null.
        if (node == null)
            return new View(context);
        int viewType = 1;

        ItemHolder junkListDetail = null;
        if (convertView != null && (Integer) convertView.getTag(R.id.view_type) == viewType)
        {
            junkListDetail = (ItemHolder) convertView.getTag(R.layout.app_junk_list_detail_item);
        }
        else
        {
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_junk_list_detail_item, null);
            junkListDetail = new ItemHolder();
            junkListDetail.container = convertView.findViewById(2131559340);
            junkListDetail.titleView = (CustomTextView) convertView.findViewById(R.id.status_title);
            junkListDetail.adviceView = (CustomTextView) convertView.findViewById(R.id.status_msg);
            junkListDetail.sizeView = (CustomTextView) convertView.findViewById(2131559615);
            junkListDetail.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);

            junkListDetail.arrowView = convertView.findViewById(2131559617);
            convertView.setTag(R.layout.app_junk_list_detail_item, junkListDetail);
        }
        ClearItem clearItem = node.getContent();
        // Rewritten on every bind, so a recycled view's click handler reports the row it currently
        // shows.
        convertView.setTag(new int[]
                {section, position});

        convertView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                int[] position = (int[]) v.getTag();
                SubPinnedHeaderListView listView = getListView();

                SubPinnedHeaderListView.OnItemClickListener onListenter = (SubPinnedHeaderListView.OnItemClickListener) listView.getOnItemClickListener();
                if (onListenter != null)
                {
                    onListenter.onItemClick(listView, null, position[0], position[1], 0L);
                }
            }
        });

        junkListDetail.titleView.setText(clearItem.name);

        ImageView iconView = (ImageView) junkListDetail.container.findViewById(R.id.img_applock_tips_icon);
        // type is tested before category, so a type match wins. Types 1 and 7 also replace the
        // title with the memory-junk string, and 41 and 2 to 6 get fixed icons. Among categories,
        // 23 loads path through AQuery, 1 loads an APK icon from path, 22 builds a thumbnail, 5
        // uses a fixed icon, and 2 and 4 show a hidden-folder icon when hidden. Every other case
        // loads the app icon for packageName.
        if (clearItem.type == 1)
        {
            iconView.setImageResource(R.drawable.junk_ram_icon);
            junkListDetail.titleView.setText(R.string.memory_junk);
        }
        else if (clearItem.type == 41)
        {
            iconView.setImageResource(R.drawable.temp_icon);
        }
        else if (clearItem.type == 7)
        {
            iconView.setImageResource(R.drawable.junk_ram_icon);
            junkListDetail.titleView.setText(R.string.memory_junk);
        }
        else if (clearItem.type == 2 || clearItem.type == 3 || clearItem.type == 4
                || clearItem.type == 5
                || clearItem.type == 6)
        {
            iconView.setImageResource(R.drawable.ungrade_junk_icon);
        }
        else if(clearItem.category == 23){
            // The two true flags enable AQuery's memory and file caches. 100 is the target width,
            // and the platform default app icon is the fallback.
            new AQuery(convertView).id(R.id.img_applock_tips_icon)
                    .image(clearItem.path, true, true, 100, android.R.drawable.sym_def_app_icon);
        }else if (clearItem.category == 1)
        {
            ImageLoader.getInstance().loadApkIcon(clearItem.path, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, iconView);
        }
        else if (clearItem.category == 22)
        {
            // run builds a 60 by 60 MICRO_KIND thumbnail from the path, and onImageLoader puts the
            // returned bitmap on the view. item_non_icon is passed as the default image.
            ImageLoader.getInstance().loadImage(clearItem.path, R.drawable.item_non_icon, iconView, new ImageLoader.ImageLoadCallback()
            {
                @Override
                public Bitmap run(String imgPath, Bitmap bm)
                {
                    return ChargingUtil.getVideoThumbnail(imgPath, 60, 60, MediaStore.Images.Thumbnails.MICRO_KIND);
                }

                @Override
                public void onImageLoader(ImageView imageView, String uri, Bitmap bm)
                {
                    imageView.setImageBitmap(bm);
                }
            });
        }
        else if(clearItem.category == 5){
            iconView.setImageResource(R.drawable.game_default_icon);
        }else if (clearItem.category == 2){
            if (clearItem.hidden)
                iconView.setImageResource(R.drawable.junk_hidden_dir);
            else if (clearItem.icon == null)
            {
                ImageLoader.getInstance().loadAppIcon(clearItem.packageName, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, iconView);
            }
            else
            {
                ImageLoader.getInstance().loadAppIcon(clearItem.packageName, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, iconView);
            }
        }else if(clearItem.category == 4){
            if (clearItem.hidden)
                iconView.setImageResource(R.drawable.junk_hidden_dir);
            else
            {
                ImageLoader.getInstance().loadAppIcon(clearItem.packageName, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, iconView);
            }
        }else {
            ImageLoader.getInstance().loadAppIcon(clearItem.packageName, ViewUtils.dpToPx(context, 40), android.R.drawable.sym_def_app_icon, iconView);
        }

        // The advice text depends on the item's adviceType.
        junkListDetail.adviceView.setVisibility(View.VISIBLE);
        junkListDetail.adviceView.setText(clearItem.getAdvice(context, clearItem.adviceType));

        junkListDetail.sizeView.setText(SizeFormatter.valueToDiskSize(clearItem.size));
        junkListDetail.checkBox.setVisibility(View.VISIBLE);
        junkListDetail.checkBox.setTag(new int[]
                {section, position});
        // The checkbox is set from node.checkStatus on every bind, so a recycled checkbox does not
        // keep another row's state.
        if (node.checkStatus)
        {
            junkListDetail.checkBox.setChecked(true);
        }
        else
        {
            junkListDetail.checkBox.setChecked(false);
        }
        // The click only reports the new state. Nodes change only if the listener acts on it, for
        // example through check or uncheck, followed by a refresh.
        junkListDetail.checkBox.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View src)
            {
                CheckBox v = (CheckBox) src;
                int[] position = (int[]) v.getTag();
                listener.onCheckChanged(v, JunkListAdapter.this, position[0], position[1], v.isChecked());
            }
        });
        // The arrow starts hidden and is shown only for a CacheItem node whose
        // isExpandableStatus() is false.
        junkListDetail.arrowView.setVisibility(View.INVISIBLE);

        if (node instanceof CacheItem)
        {
            CacheItem cacheItem = (CacheItem) node;
            if (cacheItem.isExpandableStatus())
            {
                junkListDetail.arrowView.setVisibility(View.INVISIBLE);
            }
            else
            {
                junkListDetail.arrowView.setVisibility(View.VISIBLE);
            }
        }

        convertView.setTag(R.id.view_type, viewType);
        return convertView;

    }

    /**
     * Views looked up once when a row is inflated and cached on it, so recycled rows skip
     * findViewById.
     */
    public class ItemHolder
    {
        public View             container;
        public CustomTextView        titleView;
        public CustomTextView        sizeView;
        public CustomTextView        adviceView;
        public CheckBox         checkBox;
        public View             arrowView;
    }

    /**
     * Header counterpart of ItemHolder, cached under the category layout id tag.
     */
    public class SectionHolder
    {
        public View                 container;
        public CustomTextView        titleView;
        public CustomTextView        sizeView;
        public ImageView            arrowView;
        public ImageView            iconView;
    }

    /**
     * Sub-row counterpart, cached under the cache sub-item layout id tag.
     */
    public class SubItemHolder
    {
        public ImageView    icon;
        public TextView     nameView;
        public TextView     sizeView;
    }

    /**
     * Binds one CacheDetail of a CacheItem row. Unlike the header and row methods, it throws
     * instead of returning a placeholder when the lookup gives null, so the flattened positions
     * must match the current data.
     */
    @Override
    public View getSubitemView(int section, final int position, final int subPosition, View convertView, ViewGroup parent)
    {
        CacheDetail cacheDetail = (CacheDetail) this.getItem(section, position, subPosition);
        if (cacheDetail == null)
        {
            throw new NullPointerException("JunkListDetail item is null, position is " + position + "section is " + section + "subPosition is " + subPosition + ", please check it.");
        }
        int viewType = 2;
        SubItemHolder subItemHolder = null;
        if (convertView != null && (Integer) convertView.getTag(R.id.view_type) == viewType)
        {
            subItemHolder = (SubItemHolder) convertView.getTag(R.layout.app_junk_list_cache_sub_item);
        }
        else
        {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.app_junk_list_cache_sub_item, null);
            subItemHolder = new SubItemHolder();
            subItemHolder.icon = (ImageView) convertView.findViewById(R.id.sub_item_iconView);
            subItemHolder.nameView = (TextView) convertView.findViewById(R.id.sub_item_nameView);
            subItemHolder.sizeView = (TextView) convertView.findViewById(R.id.sub_item_sizeView);
            convertView.setTag(R.layout.app_junk_list_cache_sub_item, subItemHolder);
        }

        // With no package name, a fixed default icon is set directly. Otherwise the app icon loads
        // with that same default.
        if (cacheDetail.packageName != null)
        {
            ImageLoader.getInstance().loadAppIcon(cacheDetail.packageName, ViewUtils.dpToPx(context, 40), R.drawable.item_non_icon, subItemHolder.icon);
        }
        else
        {
            subItemHolder.icon.setImageResource(R.drawable.item_non_icon);
        }

        subItemHolder.nameView.setText(cacheDetail.name);
        subItemHolder.sizeView.setText(SizeFormatter.valueToDiskSize(cacheDetail.size));
        convertView.setTag(R.id.view_type, viewType);

        return convertView;

    }

    /**
     * Counts only rows and ignores headers, so sections that have no rows still report empty.
     */
    @Override
    public boolean isEmpty()
    {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++)
        {
            count += getCountForSection(i);
        }
        return count == 0;
    }

    /**
     * onCheckChanged receives a row's {section, position} and the checkbox's new state.
     * onCheckTitleChanged receives a header tap with position -1.
     */
    public interface OnCheckChangedListener
    {
        void onCheckChanged(View view, JunkListAdapter adapter, int section, int position, boolean isCheck);

        void onCheckTitleChanged(View view, JunkListAdapter adapter, int section, int position);

    }
}
