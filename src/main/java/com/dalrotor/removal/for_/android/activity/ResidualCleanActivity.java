/*
 * Lists the leftover directories passed in the launching intent for one app, lets the user pick
 * which to delete, and removes the picked ones. readIntentExtras turns every path into an entry in
 * scannedFiles with a size and a selected flag. initViews then binds the adapter to the
 * still-empty residualFiles list and posts a message that starts the scan animation. Each
 * animation repeat moves one entry from scannedFiles into residualFiles, and the end adds the
 * rest, so the list fills while the ring spins. The clean button deletes the selected paths on a
 * background thread and opens the result screen, and finish removes the app's cached icon file.
 */
package com.dalrotor.removal.for_.android.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.util.CacheCleaner;
import com.fentedex.util.CachePaths;
import com.fentedex.util.DB_PW_Assistant;
import com.fentedex.util.ImageLoader;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.ViewUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.fentedex.util.theme.ThemeUtils;
import com.mopub.mobileads.base.R;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CircleProgressBar;
import com.dalrotor.removal.for_.android.view.dialog.AppInfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResidualCleanActivity extends SystemDialogWatchActivity {
	private CircleProgressBar		progressBar;
	/**
	 * residualFiles backs the adapter and is the list the clean button reads; scannedFiles holds
	 * entries the animation has not yet revealed.
	 */
	private ArrayList<ResidualFile>	residualFiles, scannedFiles;
	private ResidualFileAdapter		adapter;
	/**
	 * Total from the intent, used only for the header figure; the clean button sums its own total
	 * from the selected entries.
	 */
	private long					totalSize;
	private String[]				dirPaths;
	private String					packageName, appName;

	private ListView				listView;
	private ViewGroup				contentContainer;
	private ImageView				appIcon;
	private ButtonFillet			cleanButton;
	private TextView				sizeText;

	/**
	 * Only what 0 is handled; it comes from the runnable posted in initViews and starts the scan
	 * animation on the main thread.
	 */
	private Handler					handler		= new Handler() {
															@Override
															public void handleMessage(final Message msg) {
																super.handleMessage(msg);
																switch (msg.what) {
																case 0:
																	startScanAnimation();
																	break;
																default:
																	break;
																}
															}
														};

	// Runs the scan animation, moving one scanned entry into the visible list on each repeat
	private void startScanAnimation() {

		// Header, list and clean button stay hidden and the app icon shows until onAnimationEnd
		// swaps them back.
		if (progressBar != null) {
			cleanButton.setVisibility(View.GONE);
			contentContainer.setVisibility(View.GONE);
			appIcon.setVisibility(View.VISIBLE);
			final ObjectAnimator pb_anim = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
			pb_anim.setDuration(800);
			pb_anim.setInterpolator(new AccelerateDecelerateInterpolator());
			pb_anim.start();
			// Two repeats give three 800 ms sweeps from 0 to 100, so onAnimationRepeat fires twice
			// before onAnimationEnd.
			pb_anim.setRepeatCount(2);
			pb_anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(final Animator animator) {

				}

				@Override
				public void onAnimationEnd(final Animator animator) {
					contentContainer.setVisibility(View.VISIBLE);
					appIcon.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					cleanButton.setVisibility(View.VISIBLE);
					// Adds whatever the repeats did not reveal. Example: with five paths, the two
					// repeats move two entries, this adds the other three, and the text shows 5.
					residualFiles.addAll(scannedFiles);
					sizeText.setText(Html.fromHtml(getResources().getString(R.string.recommend_files,
							residualFiles.size())));
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onAnimationCancel(final Animator animator) {

				}

				@Override
				public void onAnimationRepeat(final Animator animator) {
					// Swaps ring and background colors on each pass, so consecutive sweeps
					// alternate.
					int bgColor = progressBar.getCircleProgressBgColor();
					progressBar.setCircleProgressBgColor(progressBar.getCirclePaintColor());
					progressBar.setCirclePaintColor(bgColor);
					// The guard keeps an empty or exhausted scannedFiles from throwing on get(0),
					// for example when fewer paths than repeats were passed.
					if (scannedFiles.size() > 0) {
						residualFiles.add(scannedFiles.get(0));
						scannedFiles.remove(0);
					}
					sizeText.setText(Html.fromHtml(getResources().getString(R.string.recommend_files,
							residualFiles.size())));
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Uses the same icon directory that initViews loads the header image from, with a .png
		// suffix; the file is removed on every finish, including the one after cleaning.
		File ic = new File(getFilesDir() + File.separator + CachePaths.ICON_DIR + packageName + ".png");

		if (ic.exists())
			ic.delete();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Returns to MainActivity and clears the activities above it, instead of only popping this
		// screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Precondition: the intent must carry dirList, because the loop iterates it with no null
	 * check. foldSize defaults to 0, and pkgName and appName are read as given.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		totalSize = intent.getLongExtra("foldSize", 0);
		dirPaths = intent.getStringArrayExtra("dirList");
		packageName = intent.getStringExtra("pkgName");
		appName = intent.getStringExtra("appName");
		scannedFiles = new ArrayList<ResidualFile>();
		residualFiles = new ArrayList<ResidualFile>();

		for (String path : dirPaths) {
			ResidualFile residualFile = new ResidualFile();
			residualFile.path = path;
			// Size comes from DB_PW_Assistant for each path. Every entry starts selected, so
			// pressing clean right away deletes all listed paths.
			residualFile.size = DB_PW_Assistant.getInstance().mgetpathsize(path);
			residualFile.selected = true;
			scannedFiles.add(residualFile);
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_residual_clean);
		readIntentExtras();
		initViews();

	}

	private void initViews() {

		contentContainer = (ViewGroup) findViewById(R.id.container);
		appIcon = (ImageView) findViewById(R.id.icon);
		// Loads the app's cached icon file at 56 dp, and also passes the system default app icon
		// resource.
		ImageLoader.getInstance().loadFileImage(
				getFilesDir() + File.separator + CachePaths.ICON_DIR + packageName,
				ViewUtils.dpToPx(getApplicationContext(), 56), android.R.drawable.sym_def_app_icon, appIcon);

		ImageView ivBack = (ImageView) findViewById(R.id.ic_back);
		FontIconDrawable back =  FontIconDrawable.inflate(ResidualCleanActivity.this,R.xml.font_backs);
		back.setTextColor(ThemeUtils.getThemColor());
		ivBack.setImageDrawable(back);

		RelativeLayout layoutHeader = (RelativeLayout) findViewById(R.id.layoutHead);
		layoutHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(Html.fromHtml(getResources().getString(R.string.residual_garbage_files, appName)));
		// A single line with middle ellipsis keeps both ends of a long app name visible.
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		title.setPadding(0, 0, ViewUtils.dpToPx(this, 16), 0);

		ImageView arrowLeft = (ImageView) findViewById(R.id.arrow_left);
		arrowLeft.setImageDrawable(FontIconDrawable.inflate(ResidualCleanActivity.this,R.xml.font_arrows));

		TextView size = (TextView) findViewById(R.id.size);
		size.setText(SizeFormatter.formatSize(totalSize));

		((TextView) findViewById(R.id.unit)).setText(SizeFormatter.getUnitString(totalSize));

		sizeText = (TextView) findViewById(R.id.textInfo);
		// Shows 0 at first because residualFiles is still empty; the animation callbacks rewrite
		// this count as entries arrive.
		sizeText.setText(Html.fromHtml(getResources().getString(R.string.recommend_files, residualFiles.size())));

		listView = (ListView) findViewById(R.id.listViewData);

		// The adapter holds the residualFiles list itself. Entries added by the animation
		// therefore appear after notifyDataSetChanged, and selection toggles are seen by the clean
		// button.
		adapter = new ResidualFileAdapter(residualFiles, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResidualFile file = (ResidualFile) adapter.getItem(position);
				AppInfoDialog dialog = new AppInfoDialog(ResidualCleanActivity.this, appName, packageName, file.path,
						SizeFormatter.valueToDiskSize(file.size));
				dialog.show();

			}
		});
		progressBar = ((CircleProgressBar) this.findViewById(R.id.progressBar));
		// Posting defers the start until the main message loop runs, which is after onCreate
		// returns.
		progressBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 0);

		cleanButton = (ButtonFillet) findViewById(R.id.btnStopProcess);
		cleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				List<String> files = new ArrayList<String>();
				// A local sum of the selected sizes that shadows the field. Example: selected
				// entries of 2048 and 1024, with a third unselected, send results 3072.
				long totalSize = 0;
				for (ResidualFile residualFile : residualFiles) {
					if (residualFile.selected) {
						files.add(residualFile.path);
						totalSize += residualFile.size;
					}
				}
				if (files.size() == 0) {
					ToastUtils.showToast(ResidualCleanActivity.this, getResources().getString(R.string.no_junk_files));
				} else {
					final String[] paths = new String[files.size()];
					files.toArray(paths);
					// Deletion runs off the main thread and is not awaited; the result screen
					// opens at once with the precomputed total.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CacheCleaner.deleteFileAndDir(paths);
						}
					}).start();
					Intent clearResult = new Intent(ResidualCleanActivity.this, FullScreenResultActivity.class);
					clearResult.putExtra("result_mode", 10);
					clearResult.putExtra("results", totalSize);
					clearResult.putExtra("appName", appName);
					clearResult.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(clearResult);
					finish();
				}
			}
		});

	}

	private class ResidualFileAdapter extends BaseAdapter {

		private ArrayList<ResidualFile>	files;
		private Context					context;

		public ResidualFileAdapter(ArrayList<ResidualFile> files, Context context) {
			this.files = files;
			this.context = context;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so every view in the row, including the selection
		 * background, is reset from the current entry.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.list_item_apk, null);
			}
			final ResidualFile file = (ResidualFile) getItem(position);
			final ImageView iconType = (ImageView) rowView.findViewById(R.id.icon_type);
			ImageView iconView = (ImageView) rowView.findViewById(R.id.icon);
			iconType.setImageResource(R.drawable.icon_apk);
			FontIconDrawable delete = FontIconDrawable.inflate(context, R.xml.font_deletes);
			delete.setTextColor(context.getResources().getColor(R.color.main_cust_color));
			iconView.setImageDrawable(delete);
			TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);
			txtTitle.setText(file.path);
			TextView txtInfo = (TextView) rowView.findViewById(R.id.txtDesc);
			txtInfo.setVisibility(View.GONE);
			TextView txtSize = (TextView) rowView.findViewById(R.id.txtSize);
			txtSize.setText(SizeFormatter.valueToDiskSize(file.size));

			final TextView selectedBtn = (TextView) rowView.findViewById(R.id.textSelected);
			if (file.selected) {
				selectedBtn.setBackgroundResource(R.drawable.btn_background_selected_red);
			} else {
				selectedBtn.setBackgroundResource(R.drawable.btn_select_normal);
			}
			// Toggling changes the shared ResidualFile and its background directly, without
			// notifyDataSetChanged; the clean button reads these same objects, so the choice
			// holds.
			rowView.findViewById(R.id.viewSelected).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (file.selected) {
						file.selected = false;
						selectedBtn.setBackgroundResource(R.drawable.btn_select_normal);
					} else {
						file.selected = true;
						selectedBtn.setBackgroundResource(R.drawable.btn_background_selected_red);
					}

				}
			});

			return rowView;
		}
	}

	/**
	 * One leftover path with the size DB_PW_Assistant reported for it and whether it is marked for
	 * deletion.
	 */
	private class ResidualFile {
		String	path;
		long	size;
		boolean	selected;

	}

}
