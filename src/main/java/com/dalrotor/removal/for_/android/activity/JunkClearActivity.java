package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.util.SizeFormatter;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.model.adapter.JunkListAdapter;
import com.dalrotor.removal.for_.android.model.bean.ProcessInfo;
import com.dalrotor.removal.for_.android.model.event.ClearConfig;
import com.dalrotor.removal.for_.android.model.event.ClearItemMessage;
import com.dalrotor.removal.for_.android.model.event.EchoReplyEvent;
import com.dalrotor.removal.for_.android.model.event.EchoRequestEvent;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.MemoryScanRequest;
import com.dalrotor.removal.for_.android.model.event.MessageCodeHolder;
import com.dalrotor.removal.for_.android.model.event.MessageHolder2;
import com.dalrotor.removal.for_.android.model.event.PatchInfo;
import com.dalrotor.removal.for_.android.model.event.ScanRequestEvent;
import com.dalrotor.removal.for_.android.model.event.ScanStartedEvent;
import com.dalrotor.removal.for_.android.model.event.ScannerReleasedEvent;
import com.dalrotor.removal.for_.android.model.event.StartScanEvent;
import com.dalrotor.removal.for_.android.model.event.StopScanEvent;
import com.dalrotor.removal.for_.android.model.event.StringHolder;
import com.dalrotor.removal.for_.android.model.event.TaskInfo;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.model.holder.JunkCategory;
import com.dalrotor.removal.for_.android.model.holder.ResidualItem;
import com.dalrotor.removal.for_.android.model.holder.SectionContent;
import com.dalrotor.removal.for_.android.service.fentedexService;
import com.dalrotor.removal.for_.android.view.JunkScanGroupList;
import com.dalrotor.removal.for_.android.view.SubPinnedHeaderListView;
import com.dalrotor.removal.for_.android.view.dialog.CleanApkDialog;
import com.dalrotor.removal.for_.android.view.dialog.OtherFolderDialog;
import com.dalrotor.removal.for_.android.view.dialog.ResidualDialog;
import com.dalrotor.removal.for_.android.view.dialog.ThumbnailDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;

/**
 * Junk scan and clean. The service's ProcessManager runs the CacheScanner, whose items arrive as
 * ClearItemMessage and whose four parts end with MessageCodeHolder 2, 3, 4 and 5; below API 26 the
 * running apps come from BoostManager as memory junk. The junk is listed in groups (cache, APKs,
 * residual files, other, memory) with check boxes; the checked items are cleaned by ProcessManager
 * (ClearConfig) and BoostManager (TaskInfo), then the result opens with the bytes freed.
 */
public class JunkClearActivity extends SystemDialogFragmentActivity {
    private static final int CACHE = 0, APK = 1, RESIDUAL = 2, OTHER = 3, MEMORY = 4;
    private static final List<Integer> SCAN_CODES = Arrays.asList(2, 3, 4, 5);

    private final Handler handler = new Handler();
    private final List<JunkCategory> categories = new ArrayList<JunkCategory>();
    private final Set<Integer> finishedCodes = new HashSet<Integer>();
    private final boolean withMemory = Build.VERSION.SDK_INT < 26;
    private boolean scanStarted;
    private boolean memoryRequested;
    private boolean memoryDone;
    private boolean scanFinished;
    private boolean cleaning;
    private ClearItem memoryItem;
    private Set<String> memoryPackages;
    private long foundSize;

    private TextView sizeText;
    private TextView statusText;
    private JunkScanGroupList scanGroup;
    private SubPinnedHeaderListView listView;
    private Button cleanButton;
    private JunkListAdapter adapter;

    // asks until the service's engines answer
    private final Runnable handshake = new Runnable() {
        @Override
        public void run() {
            if (!scanStarted) {
                EventBus.getDefault().post(new EchoRequestEvent());
            }
            if (withMemory && !memoryRequested) {
                EventBus.getDefault().post(new ScanRequestEvent());
            }
            if (!scanStarted || (withMemory && !memoryRequested)) {
                handler.postDelayed(this, 300);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clear);
        ImageView back = (ImageView) findViewById(R.id.junk_back);
        back.setImageDrawable(FontIconDrawable.inflate(this, R.xml.icon_arrow_left));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sizeText = (TextView) findViewById(R.id.junk_size);
        statusText = (TextView) findViewById(R.id.junk_status);
        scanGroup = (JunkScanGroupList) findViewById(R.id.junk_scan_group);
        listView = (SubPinnedHeaderListView) findViewById(R.id.junk_list);
        cleanButton = (Button) findViewById(R.id.junk_clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanSelected();
            }
        });

        addCategory(R.string.cleaner_junk_cache);
        addCategory(R.string.cleaner_junk_apk);
        addCategory(R.string.cleaner_junk_residual);
        addCategory(R.string.cleaner_junk_other);
        if (withMemory) {
            addCategory(R.string.memory_junk);
        } else {
            memoryDone = true;
            scanGroup.stopMemoryScan();
        }
        adapter = new JunkListAdapter(this, categories);
        adapter.setOnCheckChangedListener(checkListener);
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        showSize();

        EventBus.getDefault().register(this);
        startService(new Intent(this, fentedexService.class));
        handler.post(handshake);
    }

    private void addCategory(int titleRes) {
        JunkCategory category = new JunkCategory();
        SectionContent content = new SectionContent();
        content.title = getString(titleRes);
        category.setContent(content);
        category.checkStatus = true;
        categories.add(category);
    }

    public void onEventMainThread(EchoReplyEvent reply) {
        if (!scanStarted) {
            scanStarted = true;
            EventBus.getDefault().post(new StartScanEvent());
        }
    }

    public void onEventMainThread(ScanStartedEvent started) {
        if (withMemory && !memoryRequested) {
            memoryRequested = true;
            EventBus.getDefault().post(new MemoryScanRequest());
        }
    }

    public void onEventMainThread(StringHolder path) {
        if (!scanFinished && path.getMessage() != null) {
            statusText.setText(getString(R.string.cleaner_junk_scanning, path.getMessage()));
        }
    }

    public void onEventMainThread(ClearItemMessage message) {
        ClearItem item = message.getMessage();
        if (scanFinished || item == null || (item.size <= 0 && item.paths == null)) {
            return;
        }
        ContentNode<ClearItem> node;
        int group;
        if (item.category == 1) {
            group = APK;
            node = new ContentNode<ClearItem>();
            scanGroup.addApkSize(item);
        } else if (item.category == 5) {
            group = RESIDUAL;
            ResidualItem residual = new ResidualItem();
            residual.getPathList().add(item.path);
            node = residual;
            scanGroup.addResidualSize(item);
        } else if (item.category == 2) {
            group = CACHE;
            node = new ContentNode<ClearItem>();
            scanGroup.addCacheSize(item);
        } else {
            group = OTHER;
            node = new ContentNode<ClearItem>();
            scanGroup.addResidualSize(item);
        }
        node.setContent(item);
        node.setCheckStatus(item.checked);
        addNode(group, node);
    }

    /** A running app (memory scan). */
    public void onEventMainThread(MessageHolder2 holder) {
        ProcessInfo info = holder.getMessage();
        if (!withMemory || scanFinished || info == null || info.getIsWhiteProcess() || info.getIsSystemProcess()) {
            return;
        }
        if (memoryItem == null) {
            memoryPackages = new HashSet<String>();
            memoryItem = new ClearItem(7, null, 0, null, 2, true, null, getString(R.string.memory_junk), null, null);
            memoryItem.type = 7;
            memoryItem.paths = memoryPackages;
            ContentNode<ClearItem> node = new ContentNode<ClearItem>();
            node.setContent(memoryItem);
            node.setCheckStatus(true);
            addNode(MEMORY, node);
        }
        memoryPackages.add(info.getProcess_PackgeName());
        memoryItem.size += info.getProcess_Mem();
        categories.get(MEMORY).getContent().size += info.getProcess_Mem();
        foundSize += info.getProcess_Mem();
        scanGroup.addMemorySize(new ClearItem(7, null, info.getProcess_Mem(), null, 2, true, null, null, null, null));
        showSize();
    }

    /** 2: the memory scan ended. */
    public void onEventMainThread(IntHolder status) {
        if (status.getMessage() == 2 && memoryRequested && !memoryDone) {
            memoryDone = true;
            scanGroup.stopMemoryScan();
            checkScanFinished();
        }
    }

    public void onEventMainThread(MessageCodeHolder code) {
        if (!SCAN_CODES.contains(code.getMessage()) || !finishedCodes.add(code.getMessage())) {
            return;
        }
        if (finishedCodes.contains(2) && finishedCodes.contains(5)) {
            scanGroup.stopCacheScan();
        }
        if (code.getMessage() == 4) {
            scanGroup.stopApkScan();
        }
        if (code.getMessage() == 3) {
            scanGroup.stopResidualScan();
        }
        checkScanFinished();
    }

    private void addNode(int group, ContentNode<ClearItem> node) {
        JunkCategory category = categories.get(group);
        category.add(node);
        if (group != MEMORY) {
            if (group == CACHE) {
                category.getContent().cacheSize += node.getContent().size;
            } else {
                category.getContent().size += node.getContent().size;
            }
            foundSize += node.getContent().size;
            showSize();
        }
    }

    private void showSize() {
        sizeText.setText(SizeFormatter.valueToDiskSize(foundSize));
    }

    private void checkScanFinished() {
        if (scanFinished || !memoryDone || !finishedCodes.containsAll(SCAN_CODES)) {
            return;
        }
        scanFinished = true;
        // lets ProcessManager start a new scanner for the next scan
        EventBus.getDefault().post(new ScannerReleasedEvent());
        if (foundSize == 0) {
            openResult(0);
            return;
        }
        statusText.setText(R.string.cleaner_junk_found);
        scanGroup.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        cleanButton.setVisibility(View.VISIBLE);
        updateChecks();
    }

    // the categories' check marks and the button follow the checked items
    private void updateChecks() {
        for (JunkCategory category : categories) {
            int checked = category.getSelectedItem().size();
            category.checkState = checked == 0 ? 0 : checked < category.getItems().size() ? 1 : 2;
            category.checkStatus = checked > 0 && checked == category.getItems().size();
        }
        long selected = adapter.getSelectedJunkSize();
        cleanButton.setEnabled(selected > 0);
        cleanButton.setText(getString(R.string.cleaner_junk_clean, SizeFormatter.valueToDiskSize(selected)));
        adapter.notifyDataSetChanged();
    }

    private final JunkListAdapter.OnCheckChangedListener checkListener = new JunkListAdapter.OnCheckChangedListener() {
        @Override
        public void onCheckChanged(View view, JunkListAdapter junkAdapter, int section, int position, boolean isCheck) {
            if (isCheck) {
                junkAdapter.check(section, position);
            } else {
                junkAdapter.uncheck(section, position);
            }
            updateChecks();
        }

        @Override
        public void onCheckTitleChanged(View view, JunkListAdapter junkAdapter, int section, int position) {
            if (categories.get(section).checkStatus) {
                junkAdapter.uncheck(section, -1);
            } else {
                junkAdapter.check(section, -1);
            }
            updateChecks();
        }
    };

    private final SubPinnedHeaderListView.OnItemClickListener itemClickListener = new SubPinnedHeaderListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
            List<ContentNode<ClearItem>> items = categories.get(section).getDisplayItems();
            if (cleaning || position < 0 || position >= items.size()) {
                return;
            }
            showDetail(items.get(position), section, position);
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section, long id) {
            JunkCategory category = categories.get(section);
            if (category.isOpenStatus()) {
                category.close();
            } else {
                category.open();
            }
            adapter.notifyDataSetChanged();
        }
    };

    // an item's details with its own clean (and whitelist) buttons; other items toggle
    private void showDetail(final ContentNode<ClearItem> node, int section, int position) {
        ClearItem item = node.getContent();
        if (item.category == 1) {
            CleanApkDialog dialog = new CleanApkDialog(this, node, section, position);
            dialog.setListener(new CleanApkDialog.CleanApkListener() {
                @Override
                public void onCleanApk(ContentNode<ClearItem> apk, int groupPosition, int childPosition) {
                    cleanNow(apk);
                }

                @Override
                public void onCleanIgonerApkPath(ContentNode<ClearItem> apk, int groupPosition, int childPosition) {
                    EventBus.getDefault().post(new PatchInfo(new File(apk.getContent().path).getParent(), PatchInfo.TYPE_SYSTEM));
                    removeNode(apk);
                }
            });
            dialog.show();
        } else if (node instanceof ResidualItem) {
            ResidualDialog dialog = new ResidualDialog(this, node, position);
            dialog.setListener(new ResidualDialog.ResidualListener() {
                @Override
                public void onCleanResidual(ContentNode<ClearItem> residual, int pos) {
                    cleanNow(residual);
                }

                @Override
                public void onResidualAddWhiteList(ContentNode<ClearItem> residual, int pos) {
                    ClearItem c = residual.getContent();
                    EventBus.getDefault().post(new PatchInfo(c.path, c.packageName, c.name, PatchInfo.TYPE_FILE));
                    removeNode(residual);
                }
            });
            dialog.show();
        } else if (item.type == 3) {
            ThumbnailDialog dialog = new ThumbnailDialog(this, node, section, position);
            dialog.setListener(new ThumbnailDialog.ThumbnailListener() {
                @Override
                public void onCleanThumbnail(ContentNode<ClearItem> thumbnail, int pos, int subPosition) {
                    cleanNow(thumbnail);
                }
            });
            dialog.show();
        } else if (item.type == 2 && item.paths != null) {
            OtherFolderDialog dialog = new OtherFolderDialog(this, node, section, position);
            dialog.setListener(new OtherFolderDialog.OtherFolderListener() {
                @Override
                public void onCleanOtherFolder(ContentNode<ClearItem> folders, int pos, int subPosition) {
                    cleanNow(folders);
                }
            });
            dialog.show();
        } else {
            checkListener.onCheckChanged(null, adapter, section, position, !node.isCheckStatus());
        }
    }

    private void cleanNow(ContentNode<ClearItem> node) {
        post(node);
        removeNode(node);
        saveCleanDate();
    }

    private void removeNode(ContentNode<ClearItem> node) {
        for (int i = 0; i < categories.size(); i++) {
            JunkCategory category = categories.get(i);
            if (category.remove(node)) {
                if (i == CACHE) {
                    category.getContent().cacheSize -= node.getContent().size;
                } else {
                    category.getContent().size -= node.getContent().size;
                }
                foundSize -= node.getContent().size;
            }
        }
        showSize();
        updateChecks();
    }

    private void post(ContentNode<ClearItem> node) {
        if (node.getContent() == memoryItem) {
            EventBus.getDefault().post(new TaskInfo(new ArrayList<String>(memoryPackages), 3));
        } else {
            ClearConfig config = new ClearConfig();
            config.setMode(1);
            config.setClearModel(node);
            EventBus.getDefault().post(config);
        }
    }

    private void saveCleanDate() {
        ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                .putString("last_junkclean_date", String.valueOf(System.currentTimeMillis())).apply();
    }

    // every checked item is handed to the engines, and the rows leave the list one by one
    private void cleanSelected() {
        if (cleaning) {
            return;
        }
        cleaning = true;
        cleanButton.setEnabled(false);
        final long freed = adapter.getSelectedJunkSize();
        final List<ContentNode<ClearItem>> selected = new ArrayList<ContentNode<ClearItem>>(adapter.getSelectedModel());
        for (ContentNode<ClearItem> node : selected) {
            post(node);
        }
        saveCleanDate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (selected.isEmpty()) {
                    openResult(freed);
                    return;
                }
                adapter.cleanSelectedJunk(selected.remove(0));
                handler.postDelayed(this, 80);
            }
        });
    }

    private void openResult(long freed) {
        Intent intent = new Intent(this, CleanResultActivity.class);
        intent.putExtra("result_mode", 0);
        intent.putExtra("results", freed);
        intent.putExtra("fromWarning", getIntent().getIntExtra("fromWarning", 0));
        intent.putExtra("tomain", getIntent().getBooleanExtra("tomain", false));
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("tomain", false) || getIntent().getIntExtra("fromWarning", 0) != 0) {
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (scanStarted && !scanFinished) {
            EventBus.getDefault().post(new StopScanEvent());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
