/*
 * Shows the media files in the application-wide special-clean list, sorted by last-modified time
 * into up to five collapsible sections, and deletes the ones the user checks. onCreate takes that
 * list from ApplicationEx. initViews then builds the sections through loadGroups, wires the
 * adapter and listeners, and calls refreshView. Item checkboxes report back through
 * adapterListener, which recomputes each section's tri-state checkState and redraws the clean
 * button with the selected size, while a section's own checkbox pushes its state down to every
 * child. The clean button opens CleanConfirmDialog, whose callback hands the selected items to a
 * background thread that recycles and deletes them and posts a MediaGroup on the EventBus.
 * onDestroy unchecks the shared items and clears the application-wide list.
 */
package com.dalrotor.removal.for_.android.savespace.whatsapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.fentedex.util.FileRecycler;
import com.fentedex.util.DateUtils;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.model.bean.CleanRecord;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaGroup;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItem;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaItemModel;
import com.dalrotor.removal.for_.android.savespace.whatsapp.media.MediaType;
import com.dalrotor.removal.for_.android.savespace.whatsapp.view.CleanConfirmDialog;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the special-clean media files grouped by age and deletes the selected ones.
 */
public class SpecialCleanListViewActivity extends SystemDialogWatchActivity
{

	/**
	 * String resource id shown as the title; it also picks the empty-screen message in
	 * refreshView, which only knows app_junk and hint_app_info.
	 */
	private int titleRes;

	private PinnedHeaderListView listView;

	private AQuery query;


	private View emptyView;

	private MediaCleanAdapter adapter;
	private ButtonFillet cleanButton;

	/**
	 * Non-empty sections in display order; the adapter is built over this same list.
	 */
	private ArrayList<MediaItemModel> groups;
	/**
	 * The application-wide item list; its MediaItem objects are the ones the adapter checks and
	 * onDestroy resets, so their check flags are shared state.
	 */
	private ArrayList<MediaItem> junkFiles;

	/**
	 * Rebuilt on each loadGroups call and kept as fields so each bucket can be reached by name
	 * while sorting.
	 */
	MediaItemModel todayGroup = null;
	MediaItemModel yesterdayGroup = null;
	MediaItemModel weekGroup = null;
	MediaItemModel monthGroup = null;
	MediaItemModel olderGroup = null;



	/**
	 * Called by the adapter when an item's check flag changes; recomputing the section states also
	 * refreshes the clean button total and the list.
	 */
	MediaCleanAdapter.CheckChangedListener adapterListener = new MediaCleanAdapter.CheckChangedListener()
	{

		@Override
		public void checkChanged()
		{
			updateGroupStates();
		}
	};

	private void readTitleRes()
	{
		// Falls back to app_junk when the launching intent carries no title extra.
		this.titleRes = getIntent().getIntExtra("title", R.string.app_junk);
	}

	/**
	 * Writes the clean label, with the formatted selected size appended when size is not zero, and
	 * themes the button; the view is looked up here if the field is still null.
	 */
	private void updateCleanButton(long size)
	{

		if (cleanButton == null)
		{
			cleanButton = (ButtonFillet) findViewById(R.id.btn_clean);
		}

		if (cleanButton != null)
		{
			String title = getString(R.string.app_clean_now);
			if (size == 0)
			{
				cleanButton.setText(title);
			} else
			{
				cleanButton.setText(title + " " + SizeFormatter.valueToDiskSize(size));
			}
			cleanButton.setTextColor(getResources()
					.getColor(R.color.white_ffffff));
			cleanButton.setBackgroundColor(ThemeUtils.getThemColor());
		}
	}

	private void initViews()
	{
		// The layout must be set first, because every findViewById and AQuery lookup below reads
		// from it.
		this.setContentView(R.layout.activity_usage_list_layout);
		query = new AQuery(this);

		query.id(R.id.ic_back)
				.image(FontIconDrawable.inflate(this, R.xml.icon_back))
				.clicked(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						finish();
					}
				});

		query.id(R.id.tv_title).text(getString(titleRes));

		emptyView = findViewById(R.id.layout_empty_guide);

		// Must run before the adapter is created, because the adapter is built over the groups
		// list this call creates; it also reads junkFiles, which onCreate sets before calling
		// initViews.
		loadGroups();

		adapter = new MediaCleanAdapter(this, groups);
		adapter.setListener(adapterListener);
		adapter.setOnSubViewClickListener(subViewClickListener);
		listView = (PinnedHeaderListView) findViewById(R.id.file_list_view);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});

		cleanButton = (ButtonFillet) findViewById(R.id.btn_clean);
		cleanButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The confirm dialog is only shown when something is checked, so
				// clearSelectedJunk, reached from that dialog, always gets at least one selected
				// item to read.
				boolean hasSelectedItem = adapter == null ? false : adapter.hasSelectedItem();
				if (hasSelectedItem)
				{
					CleanConfirmDialog m = new CleanConfirmDialog(SpecialCleanListViewActivity.this);
					m.setListener(dialogListener);
					// Showing a dialog on a finishing activity is skipped.
					if (!isFinishing())
						m.show();
				} else
				{
					ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.app_no_items_selected));
				}
			}
		});
		adapter.setListView(listView);
		// The first refresh sets the button label and chooses between the list and the empty
		// guide.
		refreshView();

	}

	/**
	 * Sorts each item into exactly one bucket, tested in order today, yesterday, under 7 days,
	 * under 30 days, older, and adds its length to that bucket's totalSize; buckets that end up
	 * empty are left out of groups.
	 */
	private void loadGroups()
	{
		this.groups = new ArrayList<MediaItemModel>();

		// Each group gets a distinct sectionIndex, 0 to 4, and starts with done true and checkState 0.
		this.todayGroup = new MediaItemModel();
		this.todayGroup.checkState = 0;
		CleanRecord todayRecord = new CleanRecord();
		todayRecord.done = true;
		todayRecord.checkState = 0;
		todayRecord.path = getString(R.string.app_today);
		todayRecord.sectionIndex = 0;
		todayRecord.totalSize = 0;
		this.todayGroup.setContent(todayRecord);

		this.yesterdayGroup = new MediaItemModel();
		this.yesterdayGroup.checkState = 0;
		CleanRecord yesterdayRecord = new CleanRecord();
		yesterdayRecord.done = true;
		yesterdayRecord.checkState = 0;
		yesterdayRecord.path = getString(R.string.app_yesterday);
		yesterdayRecord.sectionIndex = 1;
		yesterdayRecord.totalSize = 0;
		this.yesterdayGroup.setContent(yesterdayRecord);

		this.weekGroup = new MediaItemModel();
		this.weekGroup.checkState = 0;
		CleanRecord weekRecord = new CleanRecord();
		weekRecord.done = true;
		weekRecord.checkState = 0;
		weekRecord.path = getString(R.string.app_last_seven_days);
		weekRecord.sectionIndex = 2;
		weekRecord.totalSize = 0;
		this.weekGroup.setContent(weekRecord);

		this.monthGroup = new MediaItemModel();
		this.monthGroup.checkState = 0;
		CleanRecord monthRecord = new CleanRecord();
		monthRecord.done = true;
		monthRecord.checkState = 0;
		monthRecord.path = getString(R.string.app_one_month_ago);
		monthRecord.sectionIndex = 3;
		monthRecord.totalSize = 0;
		this.monthGroup.setContent(monthRecord);

		this.olderGroup = new MediaItemModel();
		olderGroup.checkState = 0;
		CleanRecord olderRecord = new CleanRecord();
		olderRecord.done = true;
		olderRecord.checkState = 0;
		olderRecord.path = getString(R.string.app_long_ago);
		olderRecord.sectionIndex = 4;
		olderRecord.totalSize = 0;
		olderGroup.setContent(olderRecord);


		// A null application list is treated as empty, which gives no sections and so the empty
		// guide.
		if (junkFiles == null)
		{
			junkFiles = new ArrayList<MediaItem>();
		}
		for (MediaItem data : junkFiles)
		{
			ContentNode<MediaItem> node = new ContentNode<MediaItem>();
			node.setContent(data);
			long time = data.lastModified;
			boolean isToday = DateUtils.isToday(time);
			if (isToday)
			{
				this.todayGroup.add(node);
				this.todayGroup.getContent().totalSize += data.length;
				continue;
			}

			boolean isYestady = DateUtils.isYesterday(time);
			if (isYestady)
			{
				this.yesterdayGroup.add(node);
				this.yesterdayGroup.getContent().totalSize += data.length;
				continue;
			}

			// Age in milliseconds from now; 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still
			// fits in an int. Example: a file modified three days ago, being neither today nor
			// yesterday, lands here.
			long time1 = System.currentTimeMillis() - time;
			if (time1 < 7 * 24 * 60 * 60 * 1000)
			{
				this.weekGroup.add(node);
				this.weekGroup.getContent().totalSize += data.length;
				continue;
			}

			time1 = System.currentTimeMillis() - time;
			// The long literal matters: 30 days is 2,592,000,000 ms, beyond the int maximum of
			// 2,147,483,647, so an int product would overflow.
			if (time1 < 30L * 24 * 60 * 60 * 1000)
			{
				this.monthGroup.add(node);
				this.monthGroup.getContent().totalSize += data.length;
				continue;
			}
			this.olderGroup.add(node);
			this.olderGroup.getContent().totalSize += data.length;
		}
		// Each non-empty bucket is inserted at index 0, so later inserts go in front; with all
		// five present the final order is older, month, week, yesterday, today.
		if (todayGroup.items.size() > 0)
		{
			this.groups.add(0, todayGroup);
		}
		if (yesterdayGroup.items.size() > 0)
		{
			this.groups.add(0, yesterdayGroup);
		}
		if (weekGroup.items.size() > 0)
		{
			this.groups.add(0, weekGroup);
		}
		if (monthGroup.items.size() > 0)
		{
			this.groups.add(0, monthGroup);
		}
		if (olderGroup.items.size() > 0)
		{
			this.groups.add(0, olderGroup);
		}
	}

	// Group check level: 2 = all checked, 0 = none checked, 1 = some checked
	private void updateGroupStates()
	{
		// Each section's state is derived from its children's checked flags; a section with no
		// items keeps both flags true and so gets state 2.
		if (this.groups != null)
		{
			for (MediaItemModel g : this.groups)
			{
				if (g.items != null)
				{
					boolean selectAll = true;
					boolean selectNone = true;
					for (ContentNode<MediaItem> node : g.items)
					{
						if (!node.getContent().checked)
						{
							selectAll = false;
						} else
							selectNone = false;
					}
					if (selectAll)
					{
						g.getContent().checkState = 2;
					} else if (selectNone)
					{
						g.getContent().checkState = 0;
					} else
					{
						g.getContent().checkState = 1;
					}
				}
			}
			// Runs once after all sections are updated, refreshing the clean button size and the
			// list.
			this.refreshView();
		}
	}

	private void refreshCleanSize()
	{
		// A missing adapter counts as zero selected bytes, which shows the plain label.
		updateCleanButton(adapter != null ? adapter.getSelectedSize() : 0);
	}

	PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener()
	{

		@Override
		public void onSubViewClicked(View sectionView, PinnedHeaderListView.SubViewHolder subHolder, int groupPosition)
		{
			// Child position -1 makes the adapter return the section model rather than a child
			// node.
			MediaItemModel g = (MediaItemModel) adapter.getItem(groupPosition, -1);
			CleanRecord item = g.getContent();

			View check = sectionView.findViewById(R.id.clean_group_checkbox);
			// Any state other than 2, including the partial state 1, becomes 2, so tapping a
			// partly checked section checks all of it; tapping a fully checked one clears it.
			if (item.checkState != 2)
			{
				item.checkState = 2;
			} else
			{
				item.checkState = 0;
			}

			// The model's own checkState is kept equal to its record's.
			g.checkState = item.checkState;

			if (item.checkState == 0)
			{
				check.setBackgroundResource(R.drawable.ic_checkbox);
			} else
			{
				if (item.checkState == 2)
				{
					check.setBackgroundResource(R.drawable.ic_checkbox_selected);
				} else
				{
					check.setBackgroundResource(R.drawable.ic_checkbox_some);
				}
			}
			// The chosen state is pushed down to every child flag, which is what the adapter's
			// selection and size totals read.
			if (item.checkState == 2)
			{
				for (ContentNode<MediaItem> cn : g.items)
				{
					cn.getContent().checked = true;
				}
			} else if (item.checkState == 0)
			{
				for (ContentNode<MediaItem> cn : g.items)
				{
					cn.getContent().checked = false;
				}
			}
			adapter.notifyDataSetChanged();
			// Recomputes states from the new child flags and refreshes the button total.
			updateGroupStates();

		}
	};

	PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int groupPosition, int childPosition, long id)
		{
			ContentNode<MediaItem> node = (ContentNode<MediaItem>) adapter.getItem(groupPosition, childPosition);
			MediaItem item = node.getContent();
			if (item.type == MediaType.AUDIO || item.type == MediaType.VOICE)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri audioUri = Uri.fromFile(new File(item.path));
				intent.setDataAndType(audioUri, "audio/*");
				try
				{
					// startActivity throws when no app handles the intent; the user gets a toast
					// instead.
					startActivity(intent);
				} catch (Exception e)
				{
					ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.app_can_not_open_file));
				}
			} else if (item.type == MediaType.DOCUMENT)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri data = Uri.fromFile(new File(item.path));
				// Suffixes are compared in lower case, so report.PDF matches .pdf; .doc does not
				// match report.docx because endsWith tests the whole ending, and any unlisted
				// suffix is sent as text/plain.
				if (item.path.toLowerCase().endsWith(".doc"))
				{
					intent.setDataAndType(data, "application/msword");
				} else if (item.path.toLowerCase().endsWith(".docx"))
				{
					intent.setDataAndType(data, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
				} else if (item.path.toLowerCase().endsWith(".xls"))
				{
					intent.setDataAndType(data, "application/vnd.ms-excel");
				} else if (item.path.toLowerCase().endsWith(".xlsx"))
				{
					intent.setDataAndType(data, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
				} else if (item.path.toLowerCase().endsWith(".ppt"))
				{
					intent.setDataAndType(data, "application/vnd.ms-powerpoint");
				} else if (item.path.toLowerCase().endsWith(".chm"))
				{
					intent.setDataAndType(data, "application/x-chm");
				} else if (item.path.toLowerCase().endsWith(".pdf"))
				{
					intent.setDataAndType(data, "application/pdf");
				} else if (item.path.toLowerCase().endsWith(".rtf"))
				{
					intent.setDataAndType(data, "application/rtf");
				} else if (item.path.toLowerCase().endsWith(".pptx"))
				{
					intent.setDataAndType(data, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
				} else if (item.path.toLowerCase().endsWith(".epub"))
				{
					intent.setDataAndType(data, "application/epub+zip");
				} else if (item.path.toLowerCase().endsWith(".csv"))
				{
					intent.setDataAndType(data, "text/csv");
				} else
				{
					intent.setDataAndType(data, "text/plain");
				}
				try
				{
					startActivity(intent);
				} catch (Exception e)
				{
					ToastUtils.showToast(SpecialCleanListViewActivity.this, getResources().getString(R.string.app_can_not_open_file));
				}
			}

		}

		@Override
		public void onSectionClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			MediaItemModel g = (MediaItemModel) adapter.getItem(position, -1);

			// The record's done flag and the model's opened flag are flipped together, then open
			// or close is applied to match.
			g.getContent().done = !g.getContent().done;
			g.opened = !g.opened;
			if (g.opened)
			{
				g.open();
			} else
			{
				g.close();
			}
			adapter.notifyDataSetChanged();
		}
	};


	private CleanConfirmDialog.CleanListener dialogListener = new CleanConfirmDialog.CleanListener()
	{

		@Override
		public void clean()
		{

			clearSelectedJunk();

		}
	};

	protected void clearSelectedJunk()
	{
		// Items checked across all sections, as the adapter reports them.
		List<MediaItem> deleteList = adapter.getSelectedModels();
		refreshView();
		// File work runs off the UI thread, so the event and the possible finish below do not wait
		// for it.
		new DeleteJunkThread(deleteList).start();
		// The event carries the type of the first selected item for the whole list.
		EventBus.getDefault().post(new MediaGroup(deleteList.get(0).type, deleteList));
		// The screen closes when the adapter reports no items left.
		if (adapter.getTotalCount() == 0)
		{
			finish();
		}
	}

	/**
	 * Goes through the list in order; each existing file is first passed to FileRecycler.storeFile
	 * and then deleted if still present, and a failing delete is ignored so the remaining files
	 * are still processed.
	 */
	private class DeleteJunkThread extends Thread
	{

		List<MediaItem> files = null;

		public DeleteJunkThread(List<MediaItem> files)
		{
			this.files = files;
		}

		@Override
		public void run()
		{
			for (int i = 0; i < files.size(); i++)
			{
				MediaItem file = files.get(i);
				File delFile = new File(file.path);
				if (delFile.exists())
				{
					FileRecycler.storeFile(SpecialCleanListViewActivity.this, delFile.getPath(), 1);

					try
					{
						if (delFile.exists())
							delFile.delete();
					} catch (Exception e)
					{
					}
				} else
				{
					if (delFile.exists()){
						delFile.delete();}
				}
			}

		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be read before initViews, since loadGroups sorts this list.
		junkFiles = ApplicationEx.getInstance().getSpecialCleanData();
		readTitleRes();
		initViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Check flags live on the shared MediaItem objects, so they are cleared before the
		// application-wide list is dropped.
		for (MediaItem item : junkFiles)
		{
			item.checked = false;
		}
		ApplicationEx.getInstance().setSpecialCleanData(null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Updates the clean button, then shows either the list or the empty guide; the guide's message
	 * is set only for the app_junk and hint_app_info titles, and any other title leaves its text
	 * unchanged.
	 */
	public void refreshView()
	{
		try
		{
			refreshCleanSize();

			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
				if (adapter.isNull())
				{
					if (emptyView != null)
					{
						emptyView.setVisibility(View.VISIBLE);
						TextView emptyMsgTextView = (TextView) emptyView.findViewById(R.id.empty_msg);
						if (titleRes == R.string.app_junk)
						{
							emptyMsgTextView.setText(getResources().getString(R.string.app_no_junk));
						} else if (titleRes == R.string.hint_app_info)
						{
							emptyMsgTextView.setText(getResources().getString(R.string.quick_empty_task));
						}
					}
					if (listView != null)
					{
						listView.setVisibility(View.GONE);
					}
				} else
				{
					if (emptyView != null)
					{
						emptyView.setVisibility(View.GONE);
					}
					if (listView != null)
					{
						listView.setVisibility(View.VISIBLE);
					}
				}
			} else
			{
				// Without an adapter the empty guide is shown and the list hidden in the same way.
				if (emptyView != null)
				{
					emptyView.setVisibility(View.VISIBLE);
					TextView emptyMsgTextView = (TextView) emptyView.findViewById(R.id.empty_msg);
					if (titleRes == R.string.app_junk)
					{
						emptyMsgTextView.setText(getResources().getString(R.string.app_no_junk));
					} else if (titleRes == R.string.hint_app_info)
					{
						emptyMsgTextView.setText(getResources().getString(R.string.quick_empty_task));
					}
				}
				if (listView != null)
				{
					listView.setVisibility(View.GONE);
				}
			}

		} catch (Exception e)
		{
		}
	}
}
