/*
 * Shows a list of alert tones: a default entry first, then every internal-storage audio file
 * flagged as a notification sound in MediaStore. Tapping a row plays that sound on the
 * notification stream, moves the check mark to it and saves its key and title to the global
 * setting preferences, where ChargeMonitorSettingActivity reads the title. onCreate must load the
 * tones before initViews builds the adapter around that list. Only one MediaPlayer is held at a
 * time, and it is released when the screen is destroyed.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.util.ToastUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseTonesActivity extends SystemDialogWatchActivity {
	private TextView titleText;
	private ToneAdapter adapter;
	private MediaPlayer player;
	private ListView toneList;
	private List<ToneItem> tones;
	private Uri selectedUri;

	/**
	 * One list entry: uri is the file path to play, title is shown in the list and saved, and key
	 * is the value stored as "select_tone".
	 */
	class ToneItem {
		public String uri, title, key;
	}

    private void loadTones() {
        tones = new ArrayList<ToneItem>();
        ToneItem item = new ToneItem();
        // The default entry has an empty uri and key "0", which matches the "select_tone" default
        // used when nothing is stored.
        item.uri = "";
        item.title = getResources().getString(R.string.tone_default);
        item.key = "0";

        tones.add(item);

        String[] projection = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE};
        // Keeps only rows whose IS_NOTIFICATION column is not "0", sorted by MediaStore id in
        // ascending order.
        String selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
        String selectionArgs[] = new String[]{"0"};
        String order = MediaStore.Audio.Media._ID + " asc";
        Cursor allTones = getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, order);
        // A null cursor leaves just the default entry in the list.
        if (allTones != null) {
            while (allTones.moveToNext()) {
                item = new ToneItem();
                item.uri = allTones.getString(allTones
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // The file path serves as both the play source and the stored key, so the stored
                // selection is matched by path.
                item.key = item.uri;
                item.title = allTones.getString(allTones
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                tones.add(item);
            }
            allTones.close();
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.select_tones);
        ((ImageView) findViewById(R.id.back_image)).setImageDrawable(FontIconDrawable.inflate(this,
                R.xml.font_back_icon));
        ((RelativeLayout) findViewById(R.id.back_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toneList = (ListView) findViewById(R.id.tone_list);

        // The stored key sets the first check mark; with no stored key the default entry is
        // checked.
        adapter = new ToneAdapter(getBaseContext(), tones, ApplicationEx.getInstance().getGlobalSettingPreference()
                .getString("select_tone", "0"));
        toneList.setAdapter(adapter);
        toneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = amanager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // The zero-volume warning is skipped for the default entry, at position 0, and is
                // only a toast; the tone is still selected.
                if (streamVolume <= 0 && position != 0) {
                    ToastUtils.showToast(
                            ChooseTonesActivity.this,
                            getResources().getString(R.string.tone_volume_zero));
                }

                // Any previous player is released before a new one replaces it.
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                // Failures in parsing, setting the source or preparing are caught and printed, so
                // the selection below is still saved; the default entry's empty uri goes down this
                // same path.
                try {
                    selectedUri = Uri.parse(tones.get(position).uri);
                    player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                    player.setDataSource(ChooseTonesActivity.this, selectedUri);
                    // prepare is synchronous and blocks the UI thread until the player is ready.
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter keeps its own selected key, so the list must be refreshed for the
                // check mark to move.
                adapter.setSelectTone(tones.get(position).key);
                adapter.notifyDataSetChanged();

                // Key and title are stored one after the other, each with its own synchronous
                // commit.
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putString("select_tone", tones.get(position).key).commit();
                ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                        .putString("select_tone_title", tones.get(position).title).commit();
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_tones);

		loadTones();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the last player so it does not keep audio resources after the screen is gone.
		if (player != null) {
			player.release();
		}
	}

	/**
	 * Holds the same list object the activity built, and marks a row by comparing each item's key
	 * with selectedKey.
	 */
	private class ToneAdapter extends BaseAdapter {

		private List<ToneItem> items;
		private Context context;
		private String selectedKey;

		public ToneAdapter(Context context, List<ToneItem> appinfos, String selectedKey) {
			this.items = appinfos;
			this.context = context;
			this.selectedKey = selectedKey;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			TextView titleText;
			ImageView checkIcon;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ToneItem item = (ToneItem) getItem(position);
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_tone_select, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.tone_title);
				holder.checkIcon = (ImageView) view.findViewById(R.id.check_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Exactly one row shows the check icon when the keys are distinct; if the stored key
			// matches no entry, none does.
			if (item.key.equals(selectedKey))
				holder.checkIcon.setVisibility(View.VISIBLE);
			else
				holder.checkIcon.setVisibility(View.GONE);
			holder.titleText.setText(item.title);

			return view;
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards for the new check mark to be drawn.
		 */
		public void setSelectTone(String key) {
			selectedKey = key;
		}
	}

}
