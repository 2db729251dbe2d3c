/*
 * Lists the apps a scan flagged, grouped into sections, and lets the user tick apps and uninstall
 * them one after another. Scan results are moved out of the shared application object into
 * sectionItems, which AntivirusAdapter displays; the click listeners change each app's checked
 * flag and each section's check state, then refresh the Remove button count. Pressing Remove
 * snapshots the ticked apps and starts the first uninstall; each onActivityResult checks the app
 * just handled and starts the next. After the last one, if none failed, the remaining apps are
 * passed to AntivirusActivity.ignoreApps and AntivirusResultActivity opens.
 */
package com.dalrotor.removal.for_.android.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.conversiontracking.R;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.antivirus.model.AppScanResult;
import com.dalrotor.removal.for_.android.antivirus.model.ScanSettings;
import com.dalrotor.removal.for_.android.antivirus.model.ScanResultModel;
import com.dalrotor.removal.for_.android.model.holder.ContentNode;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.CustomTextView;
import com.dalrotor.removal.for_.android.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class AntivirusListActivity extends com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity {

    /**
     * Snapshot of the ticked apps taken when Remove is pressed; it stays fixed while the uninstall
     * chain runs, even as the adapter drops removed rows.
     */
    private List<ContentNode<AppScanResult>> selectedModels;
    private CustomTextView summaryText;
    private ButtonFillet removeButton;
    private PinnedHeaderListView listView;
    private AntivirusAdapter adapter;
    private ArrayList<ScanResultModel> sectionItems;
    private AppUtils2 uninstaller;
    /**
     * Index of the next app in selectedModels to uninstall, so processIndex - 1 is the app whose
     * uninstall has just returned.
     */
    private int processIndex = 0;
    /**
     * Value of the "from" extra; 1 makes Back return to MainActivity rather than the previous
     * screen.
     */
    private int fromSource;

    public AntivirusListActivity() {
        sectionItems = new ArrayList<ScanResultModel>();
    }

    private void initData() {
        fromSource = getIntent().getIntExtra("from", 0);
        uninstaller = new AppUtils2(this);

        // Without scan results there is nothing to list, so go back to the scanner
        if (ApplicationEx.getInstance().getAntivirusSectionItemNodes() == null || ApplicationEx.getInstance().getAntivirusSectionItemNodes().size() == 0) {
            Intent intent = new Intent(AntivirusListActivity.this, AntivirusActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The results are copied here and the shared list is cleared, so opening this screen
            // again without a new scan finds nothing and goes back to the scanner.
            sectionItems.addAll(ApplicationEx.getInstance().getAntivirusSectionItemNodes());
            ApplicationEx.getInstance().getAntivirusSectionItemNodes().clear();
        }

    }

    private void showSummary(int size) {
        summaryText.setText(getString(2131231390, size));
    }


    private void initViews() {

        ((TextView) findViewById(R.id.topbar_title_tv)).setText(2131230774);
        ((ImageView) findViewById(R.id.return_iv)).setImageDrawable(FontIconDrawable.inflate(this,
                2131034146));

        RelativeLayout back = (RelativeLayout) findViewById(R.id.back_layout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        summaryText = (CustomTextView) findViewById(R.id.summaryText);
        adapter = new AntivirusAdapter(this, sectionItems);
        listView = (PinnedHeaderListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        adapter.setOnSubViewClickListener(subViewClickListener);
        listView.setOnItemClickListener(itemClickListener);
        adapter.setListener(checkChangeListener);

        removeButton = (ButtonFillet) findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counters restart with each press, so removedCount only counts removals from
                // this snapshot, while removedTotal keeps the count across presses.
                selectedModels = adapter.getSelectedModels();
                processIndex = 0;
                removedCount = 0;
                uninstallFailed = false;

                if (selectedModels.size() > 0) {
                    uninstallNext();
                } else {
                    // With nothing ticked, no uninstall runs: every listed app goes to ignoreApps,
                    // and the result screen gets a virusSize of 0 and an ignoreSize equal to the
                    // list's total count.
                    AntivirusActivity.ignoreApps(AntivirusListActivity.this, sectionItems);
                    Intent intent = new Intent();
                    intent.setClass(AntivirusListActivity.this, AntivirusResultActivity.class);
                    intent.putExtra("virusSize", selectedModels.size());
                    intent.putExtra("ignoreSize", adapter.getTotalCount());
                    intent.putExtra("result_mode", 11);
                    startActivity(intent);
                    finish();
                }

            }
        });

        showSummary(adapter.getTotalCount());
        updateRemoveButton(adapter.getSelectedCount());
    }

    private void updateRemoveButton(int selectCount) {
        removeButton.setText(getString(2131231285) + " (" + selectCount + ")");
    }

    /**
     * Starts the uninstall for the app at processIndex and moves the index on; it returns false
     * once every snapshotted app has been started, for example after 3 calls when 3 apps were
     * ticked.
     */
    private boolean uninstallNext() {
        boolean nextStartd = false;
        if (selectedModels.size() > processIndex) {
            uninstaller.unInstallApp(selectedModels.get(processIndex).getContent().getPkgName());
            processIndex++;
            nextStartd = true;
        }
        return nextStartd;
    }

    private boolean uninstallFailed = false;
    private int removedCount = 0;
    // Removed over every press of Remove; removedCount restarts with each press.
    private int removedTotal = 0;

    // Called when the system uninstall dialog returns; checks the last app and starts the next one
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (selectedModels != null) {
            // Whether the uninstall worked is judged by checking if the package is still
            // installed, not by resultCode.
            ContentNode<AppScanResult> node = selectedModels.get(processIndex - 1);

            if (!AppUtils2.isAppInstalled(this, node.getContent().getPkgName())) {
                adapter.remove(node);
                removedCount++;
                removedTotal++;
                // The button shows how many snapshotted apps have not been removed yet: with 3
                // ticked and 1 removed it reads "(2)".
                updateRemoveButton(selectedModels.size() - removedCount);
                showSummary(adapter.getTotalCount());
            } else {
                // A failure does not stop the chain, because uninstallNext below still starts the
                // next app; it only keeps the screen from moving to the results once the chain
                // ends.
                uninstallFailed = true;
            }

            // uninstallNext runs first, so the result screen opens only when no app is left to
            // start and none of this press's uninstalls failed; otherwise the list stays on screen
            // with the apps that remain.
            if (!uninstallNext() && !uninstallFailed) {
                AntivirusActivity.ignoreApps(this, sectionItems);
                Intent intent = new Intent();
                intent.setClass(AntivirusListActivity.this, AntivirusResultActivity.class);
                // removedTotal counts removals from every press of Remove, not only the last one.
                intent.putExtra("virusSize", removedTotal);
                intent.putExtra("ignoreSize", adapter.getTotalCount());
                intent.putExtra("result_mode", 11);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and closes the activities
        // above it, rather than stacking a new copy.
        if (fromSource == 1) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.dalrotor.removal.for_.android.R.layout.activity_antivirus_list);
        // initData must run before initViews, because the adapter is built on sectionItems, which
        // initData fills.
        initData();
        initViews();
    }

    private PinnedHeaderListView.SubViewClickListener subViewClickListener = new PinnedHeaderListView.SubViewClickListener() {
        @Override
        public void onSubViewClicked(View view, PinnedHeaderListView.SubViewHolder holder, int position) {
            // A position of -1 makes the adapter return the section's own model instead of one of
            // its apps.
            ScanResultModel sectionModel = (ScanResultModel) adapter.getItem(position, -1);
            ScanSettings sectionSetting = sectionModel.getContent();

            View checkView = view.findViewById(R.id.checkImage);
            // Section check state: 0 = none, 1 = partly, 2 = all selected
            if (sectionSetting.checkState != 2) {
                sectionSetting.checkState = 2;
            } else {
                sectionSetting.checkState = 0;
            }

            sectionModel.checkState = sectionSetting.checkState;

            if (sectionSetting.checkState == 0) {
                checkView.setBackgroundResource(2130837983);
            } else if (sectionSetting.checkState == 2) {
                checkView.setBackgroundResource(2130837638);
            } else {
                checkView.setBackgroundResource(2130837901);
            }

            // Every app in the section follows the new section state, so a partly selected section
            // with 2 of 3 apps ticked ends with all 3 ticked.
            if (sectionSetting.checkState == 2) {
                for (ContentNode<AppScanResult> node : sectionModel.items) {
                    node.getContent().setChecked(true);
                }
            } else if (sectionSetting.checkState == 0) {
                for (ContentNode<AppScanResult> node : sectionModel.items) {
                    node.getContent().setChecked(false);
                }
            }

            updateRemoveButton(adapter.getSelectedCount());
            adapter.notifyDataSetChanged();
        }

    };

    PinnedHeaderListView.ItemClickListener itemClickListener = new PinnedHeaderListView.ItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int section,
                                int position, long id) {

            ContentNode<AppScanResult> appNode = (ContentNode<AppScanResult>) adapter.getItem(section, position);
            AppScanResult app = appNode.getContent();

            View checkView = view.findViewById(R.id.checkImage);
            // Clicking a row flips that app's checked flag, and the row's check image is updated
            // right away to match.
            app.setChecked(!app.isChecked());

            if (app.isChecked()) {
                checkView.setBackgroundResource(2130837638);
            } else {
                checkView.setBackgroundResource(2130837983);
            }

            ScanResultModel sectionModel = (ScanResultModel) adapter.getItem(section, -1);

            // The section's state is worked out again from all of its apps: with 3 apps of which 2
            // are ticked, both flags end false and the state becomes 1.
            boolean allSelected = true;
            boolean allCleared = true;
            for (ContentNode<AppScanResult> node : sectionModel.items) {
                if (!node.getContent().isChecked()) {
                    allSelected = false;
                } else {
                    allCleared = false;
                }
            }

            if (allSelected) {
                sectionModel.getContent().checkState = 2;
            } else if (allCleared) {
                sectionModel.getContent().checkState = 0;
            } else {
                sectionModel.getContent().checkState = 1;
            }

            updateRemoveButton(adapter.getSelectedCount());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSectionClick(AdapterView<?> parent, View view, int section,
                                   long id) {

            ScanResultModel sectionModel = (ScanResultModel) adapter.getItem(section, -1);

            ScanSettings set = sectionModel.getContent();
            // A section click toggles both its selected flag and whether it is opened, then calls
            // open or close to match the new opened value.
            set.selected = !set.selected;
            sectionModel.opened = !sectionModel.opened;

            if (sectionModel.opened) {
                sectionModel.open();
            } else {
                sectionModel.close();
            }

            updateRemoveButton(adapter.getSelectedCount());

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Lets the adapter report check changes it makes itself, so the count on the Remove button
     * stays current.
     */
    private AntivirusAdapter.CheckChangeListener checkChangeListener = new AntivirusAdapter.CheckChangeListener() {

        @Override
        public void checkChanged() {
            updateRemoveButton(adapter.getSelectedCount());
        }
    };
}
