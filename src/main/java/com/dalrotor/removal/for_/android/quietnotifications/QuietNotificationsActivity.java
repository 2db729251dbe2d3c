/*
 * Shows the notifications that were held back while quiet mode was on and lets the user clear them
 * all with an animated removal. On create, a snapshot of the service's synced list, or the stored
 * items if that is empty, is sorted newest first on a background task, given a time header row,
 * and handed to the main-thread handler, which builds the adapter. Clearing starts a loop that
 * asks the handler every 100 ms to drop the top row; when the list empties, a full-screen result
 * page opens and this activity finishes. Once the list is shown, interstitial ads are preloaded in
 * a configured network order and handed to ApplicationEx for later display. EventBus list updates
 * replace the shown list on the main thread.
 */
package com.dalrotor.removal.for_.android.quietnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fentedex.util.AdUtils;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.ads.AdIdProvider;
import com.fentedex.util.theme.ThemeUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.activity.FullScreenResultActivity;
import com.dalrotor.removal.for_.android.activity.GetPermissionBackActivity;
import com.dalrotor.removal.for_.android.activity.MainActivity;
import com.dalrotor.removal.for_.android.activity.SystemDialogWatchActivity;
import com.dalrotor.removal.for_.android.ads.AdRequests;
import com.dalrotor.removal.for_.android.card.NotificationAccessChecker;
import com.dalrotor.removal.for_.android.manager.AdPriorityManager2;
import com.dalrotor.removal.for_.android.model.bean.NotificationItem;
import com.dalrotor.removal.for_.android.model.event.PairHolder;
import com.dalrotor.removal.for_.android.quietnotifications.storage.DaoFactory;
import com.dalrotor.removal.for_.android.quietnotifications.storage.QuietNotificationDao;
import com.dalrotor.removal.for_.android.service.NotificationMonitorService;
import com.dalrotor.removal.for_.android.view.dialog.DeleteConfirmDialog;
import com.dalrotor.removal.for_.android.view.dialog.TimeDialog;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QuietNotificationsActivity extends SystemDialogWatchActivity
    implements RefreshCallback, LessSizeCallback {
  ListView listView;
  RelativeLayout emptyLayout;
  TextView emptyText;
  ImageView emptyIcon;
  View settingsButton;
  View clearButton;
  /**
   * Shared by the background loader, the handler and the event handler; index 0 may be a header
   * row of type 1 rather than a real notification.
   */
  List<NotificationItem> notifications;
  QuietNotificationAdapter adapter;
  /**
   * Set in initViews, which onCreate runs before loadNotifications sorts with it.
   */
  Comparator timeComparator;
  /**
   * HH:mm text of the last header built, shown by the guideline dialog.
   */
  private String currentTime;
  /**
   * Ad network keys in the order they are tried; adIndex points at the current one.
   */
  private List<String> priorityList;
  private String userType;
  private com.facebook.ads.InterstitialAd fbInterstitialAd;
  ApplicationEx app;
  /**
   * Real rows only, header excluded; lowered by lessSize and sent to the result page.
   */
  private int notificationCount;

  /**
   * Intent extra; 1 makes Back go to MainActivity instead of the previous screen.
   */
  private int fromWarning;
  private AppEventsLogger facebookLogger;

  private Thread permissionThread;

  /**
   * Passed to DaoFactory to pick which item DAO stored notifications come from.
   */
  private final int mode = 1;
  /**
   * Condition of the removal loop; cleared when the list empties and in onDestroy.
   */
  private boolean isPolling = false;

  /**
   * Created on the thread that builds the activity, so both messages run on the UI thread: what 1
   * is one step of the clear animation, what 3 installs a freshly loaded list.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(android.os.Message msg) {

      switch (msg.what) {
        case 1:
          // The loop can still post after finish, so late ticks do nothing.
          if (isFinishing()) return;

          try {
            if (notifications != null && notifications.size() > 0) {
              // With a header and two items, three ticks about 300 ms apart empty the list before
              // the result page opens.
              notifications.remove(0);

              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }

              if (notifications != null && notifications.size() == 0) {
                // The loop stops before the result page opens, so no more ticks are posted.
                isPolling = false;
                openResultPage();
              }
            }
          } catch (Exception e) {

          }

          break;
        case 3:

          // A new adapter is built over the current list each time a load completes.
          adapter = new QuietNotificationAdapter(QuietNotificationsActivity.this, notifications,
              QuietNotificationsActivity.this);
          adapter.setDeleteItemListener(QuietNotificationsActivity.this);
          listView.setAdapter(adapter);
          adapter.notifyDataSetChanged();
          // The time header row is not counted.
          notificationCount = notifications.size() - (notifications.isEmpty() || notifications.get(0).getType() != 1 ? 0 : 1);
          updateViews(notifications);
          break;
        default:
          break;
      }
    }
  };

  /**
   * updateViews runs on every resume and list event, so the flag limits ad loading to one chain
   * per activity instance.
   */
  private void loadInterstitialAdsOnce() {

    if (!adsStarted) {
      adsStarted = true;
      loadInterstitialAds();
    }
  }

  private boolean adsStarted = false;
  private int adIndex = 0;

  /**
   * Callers always pass adIndex, so the bound check covers index. AdMob keys match
   * case-insensitively, Facebook keys exactly, and unknown keys are skipped. A load failure calls
   * back here with adIndex advanced, so the list acts as a fallback chain.
   */
  private void loadAdAt(final int index) {

    if (adIndex >= priorityList.size()) return;
    if (priorityList.get(index).equalsIgnoreCase("admob_interstitial")
        || priorityList.get(index).equalsIgnoreCase("admob_inter1")
        || priorityList.get(index).equalsIgnoreCase("admob_inter2")) {

      // If the manager says no interstitial should show, nothing loads and the chain stops without
      // advancing.
      if (AdPriorityManager2.isShowInterstitialAd()) {
        loadAdmobInterstitial(priorityList.get(index));
      }
    } else if (priorityList.get(index).equals("fb_interstitial")
        || priorityList.get(index).equals("fb_inter1")
        || priorityList.get(index).equals("fb_inter2")) {

      if (AdPriorityManager2.isShowInterstitialAd()) {
        loadFacebookInterstitial(priorityList.get(index));
      }
    } else {

      adIndex++;
      loadAdAt(adIndex);
    }
  }

  private void loadAdmobInterstitial(final String adType) {

    final InterstitialAd interstitialAd = new InterstitialAd(this);

    // The ad id comes from AdIdProvider for this placement, ad type and user type, with a default
    // id passed in for when none is configured.
    String adId = (adType.equalsIgnoreCase("admob_inter1")) ? AdIdProvider.getADID(
        getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "NOTIFICATION_CLEAN_RESULT", adType,
        userType) : adType.equalsIgnoreCase("admob_inter2") ? AdIdProvider.getADID(
        getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", "NOTIFICATION_CLEAN_RESULT", adType,
        userType) : AdIdProvider.getADID(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000",
        "NOTIFICATION_CLEAN_RESULT", adType, userType);

    interstitialAd.setAdUnitId(adId);

    interstitialAd.setAdListener(new AdListener() {
      @Override public void onAdClosed() {
        super.onAdClosed();

      }

      // Failure moves on to the next network in priority order.
      @Override public void onAdFailedToLoad(int errorCode) {

        adIndex++;
        loadAdAt(adIndex);
      }

      // The loaded ad is only stored on ApplicationEx; this activity never shows it.
      @Override public void onAdLoaded() {
        try {
          if (interstitialAd != null && interstitialAd.isLoaded()
              && getApplication() != null) {
            ApplicationEx app = (ApplicationEx) getApplication();
            app.setInterstitialAd(interstitialAd);
          }
        } catch (Exception e) {

        }
      }
    });

    AdRequest adRequest = AdRequests.getAdRequestBuilder().build();
    interstitialAd.loadAd(adRequest);
  }

  /**
   * Always refreshes currentTime, but inserts the header at index 0 only until "notifition_1" is
   * set, which clearAllNotifications does, so lists loaded after a clear have no header.
   */
  private void addTimeHeaderItem(List<NotificationItem> list) {
    NotificationItem item = new NotificationItem();
    item.setType(1);
    long currentTime = System.currentTimeMillis();
    Date date = new Date(currentTime);
    this.currentTime = DateFormat.format("HH:mm", date).toString();
    item.setTime(this.currentTime);
    boolean isFirstTime =
        QuietPreferences.getPreference(getApplicationContext()).getBoolean("notifition_1", false);
    if (!isFirstTime) {
      list.add(0, item);
    }
  }

  /**
   * Exceptions are swallowed, so a failure here just means no ad is preloaded.
   */
  private void loadInterstitialAds() {

    try {
      loadPriorityList();

      if (priorityList == null || priorityList.size() < 1) return;

      loadAdAt(adIndex);
    } catch (Exception e) {

    }
  }

  private void loadFacebookInterstitial(final String adType) {

    String adId = "";
    // These two types have an empty default id, so an empty result skips straight to the next
    // network.
    if (adType.equals("fb_inter1") || adType.equals("fb_inter2")) {

      adId =
          AdIdProvider.getADID(getApplicationContext(), "", "NOTIFICATION_CLEAN_RESULT", adType,
              userType);

      if (TextUtils.isEmpty(adId) || adId.equals("")) {
        adIndex++;
        loadAdAt(adIndex);
        return;
      }
    } else {
      adId =
          AdIdProvider.getADID(getApplicationContext(), "YOUR_FB_INTERSTITIAL_PLACEMENT_ID",
              "NOTIFICATION_CLEAN_RESULT", adType, userType);
    }

    // Kept in a field so onAdLoaded can hand this instance to ApplicationEx.
    fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, adId);

    fbInterstitialAd.setAdListener(new InterstitialAdListener() {

      @Override public void onInterstitialDisplayed(Ad ad) {

      }

      @Override public void onInterstitialDismissed(Ad ad) {

      }

      @Override public void onError(Ad ad, AdError error) {
        adIndex++;
        loadAdAt(adIndex);
      }

      // The type is stored too, so the later display can tell which Facebook slot loaded.
      @Override public void onAdLoaded(Ad ad) {
        try {
          if (fbInterstitialAd != null) {
            if (getApplication() != null) {
              ApplicationEx app = (ApplicationEx) getApplication();
              app.setInterstitialAdFB(fbInterstitialAd);
              app.setInterstitialAdType(adType);
            }
          }
        } catch (Exception e) {

        }
      }

      @Override public void onAdClicked(Ad ad) {

      }

      @Override public void onLoggingImpression(Ad ad) {

      }
    });

    fbInterstitialAd.loadAd();
  }

  /**
   * Three states: feature on with rows shows the list and starts ads; feature on with no rows
   * shows the empty layout; feature off shows the empty layout as a button to settings. A list
   * holding only the header counts as non-empty.
   */
  private void updateViews(List<NotificationItem> list) {
    if (isQuietNotificationsEnabled()) {
      if (list.size() > 0) {
        loadInterstitialAdsOnce();
        clearButton.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
      } else {
        clearButton.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
      }
      // The empty layout ignores taps while the feature is on.
      emptyLayout.setEnabled(false);
    } else {
      clearButton.setVisibility(View.GONE);
      emptyLayout.setEnabled(true);
      listView.setVisibility(View.GONE);
      emptyLayout.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.VISIBLE);
      emptyLayout.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Settings open only when access is missing; a disabled quiet switch alone does nothing
          // here.
          if (!NotificationAccessChecker.isEnabled(getApplicationContext())) {
            getNotificationAuthority();
          }
        }
      });
    }
  }

  /**
   * Falls back to a single "admob_interstitial" entry when the manager fails or returns nothing,
   * so the chain always has one entry.
   */
  private void loadPriorityList() {
    try {
      AdPriorityManager2 adPriority =
          AdPriorityManager2.initInstance(getApplicationContext(), (ApplicationEx) getApplication());
      priorityList =
          adPriority.getPriorityList(getApplicationContext(), "NOTIFICATION_CLEAN_RESULT_INTER");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (priorityList == null || priorityList.size() == 0) {
      priorityList = new ArrayList<String>();
      priorityList.add("admob_interstitial");
    }
    userType = AdUtils.getCurrentUserType();
  }

  /**
   * The clear button is not looked up here; onResume does that before using it.
   */
  private void initViews() {
    ImageView imageView = (ImageView) findViewById(R.id.header_back_view);

    FontIconDrawable backFontIcon = FontIconDrawable.inflate(this, R.xml.exit);
    backFontIcon.setTextColor(ThemeUtils.getThemColor());
    imageView.setImageDrawable(backFontIcon);
    View headerLayout = findViewById(R.id.header_layout);
    headerLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        onBackPressed();
      }
    });

    listView = (ListView) findViewById(R.id.list_view);
    emptyIcon = (ImageView) findViewById(R.id.empty_icon);
    settingsButton = findViewById(R.id.settings_button);
    emptyIcon.setImageDrawable(FontIconDrawable.inflate(this, R.xml.cnia));
    settingsButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(QuietNotificationsActivity.this,
            QuietNotificationSettingsActivity.class);
        intent.putExtra("fromQuietNotificationsActivity", 1);
        startActivityForResult(intent, 2);
      }
    });
    emptyText = (TextView) findViewById(R.id.empty_text);
    emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    // Sorts newest first: post times 100, 300, 200 become 300, 200, 100. Collections.sort is
    // stable, so equal times keep their order.
    timeComparator = new Comparator<NotificationItem>() {
      @Override public int compare(NotificationItem lhs, NotificationItem rhs) {
        if (lhs.getPostTime() > rhs.getPostTime()) {
          return -1;
        } else if (lhs.getPostTime() < rhs.getPostTime()) {
          return 1;
        } else {
          return 0;
        }
      }
    };
  }

  /**
   * Both notification access and the "quiet_notifications_switch" preference, default false, are
   * needed.
   */
  private boolean isQuietNotificationsEnabled() {
    boolean notificationAccessGranted = NotificationAccessChecker.isEnabled(getApplicationContext());
    boolean inited = app.getQNSharePreference().getBoolean(
        "quiet_notifications_switch", false);
    return notificationAccessGranted && inited;
  }

  private void loadNotifications() {
    // The copy is made on the calling thread, so onResume, which passes notifications to
    // updateViews, does not get null.
    notifications = new ArrayList<>(NotificationMonitorService.syncedNotifications);
    TaskRunner.run(new Runnable() {
      @Override public void run() {
        notificationCount = 0;
        if (notifications.size() >= 0) {
          try {
            // Stored items are read only when the service has nothing synced.
            if (notifications.size() == 0) {
              QuietNotificationDao itemDao =
                  ((QuietNotificationDao) DaoFactory.getInstance().createItemDao(mode));
              List<NotificationItem> results = itemDao.findAllItems();
              if (results.size() > 0) {
                notifications.addAll(results);
              }
            }
            if (notifications.size() > 1) {
              Collections.sort(notifications, timeComparator);
            }

            addTimeHeaderItem(notifications);

            // Views may only be touched on the main thread, so the result goes through the
            // handler. If anything throws, no message is sent and no adapter is set.
            handler.sendEmptyMessage(3);
          } catch (Exception e) {

          }
        }
      }
    });
  }

  /**
   * Setting "notifition_1" stops later loads from adding the header and stops the guideline
   * dialog. A QuietPlaceholder event is posted on EventBus; the rows on screen are removed by the
   * loop.
   */
  private void clearAllNotifications() {
    boolean isFirstTime =
        QuietPreferences.getPreference(getApplicationContext()).getBoolean("notifition_1", false);
    if (!isFirstTime) {
      QuietPreferences.getPreference(getApplicationContext()).edit().putBoolean("notifition_1", true)
          .commit();
    }
    EventBus.getDefault().post(new QuietPlaceholder());
    clearButton.setVisibility(View.GONE);

    startRefreshLoop();
  }

  /**
   * Clearing happens only if the user confirms in the dialog.
   */
  private void showDeleteDialog() {
    DeleteConfirmDialog dialog = new DeleteConfirmDialog(this);
    dialog.setListener(new DeleteConfirmDialog.DeleteListener() {
      @Override public void onDelete() {
        clearAllNotifications();
      }
    });
    dialog.show();
  }

  /**
   * Shown at most once overall, 800 ms after resume, and only before a first clear. The flag is
   * written only when the dialog actually shows, so a finish during the delay lets it appear next
   * time.
   */
  private void showGuideline() {
    try {
      boolean isFirst = ApplicationEx.getInstance().getGlobalSettingPreference()
          .getBoolean("is_show_guideline", false);
      boolean isDeleted =
          QuietPreferences.getPreference(getApplicationContext()).getBoolean("notifition_1", false);
      if (!isFirst && !isDeleted) {
        new Handler().postDelayed(new Runnable() {
          @Override public void run() {
            if (!isFinishing()) {
              new TimeDialog(QuietNotificationsActivity.this, currentTime).show();
              ApplicationEx.getInstance().getGlobalSettingPreference().edit()
                  .putBoolean("is_show_guideline", true).commit();
            }
          }
        }, 800);
      }
    } catch (Exception e) {

    }
  }

  private void startRefreshLoop() {
    isPolling = true;
    TaskRunner taskRunner = new TaskRunner();
    // Asks the handler every 100 ms to drop the first item until the list is empty.
    taskRunner.run(new Runnable() {
      @Override public void run() {
        try {
          // Ends when the handler empties the list or onDestroy clears isPolling.
          while (isPolling) {
            SystemClock.sleep(100);
            android.os.Message msg = new android.os.Message();
            msg.what = 1;
            handler.sendMessage(msg);

          }
        } catch (Exception e) {

        }
      }
    });
  }

  /**
   * Result mode 9 carries the real-row count; finishing means Back from the result page does not
   * return here.
   */
  private void openResultPage() {
    Intent resultPage = new Intent(getApplicationContext(), FullScreenResultActivity.class);
    resultPage.putExtra("result_mode", 9);
    resultPage.putExtra("fromWarning", fromWarning);
    resultPage.putExtra("notificationSize", notificationCount);
    startActivity(resultPage);
    finish();
  }

  /**
   * Opens notification-listener settings under request code 0x801, which finishActivity uses to
   * close that screen once access is granted.
   */
  public void getNotificationAuthority() {
    Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    startActivityForResult(intent, 0x00000801);

    // Only one watcher thread runs at a time.
    if (permissionThread == null || !permissionThread.isAlive()) {
      GetPermissionBackActivity.homePressed = true;
      // Waits until notification access is granted, then closes the settings screen.
      permissionThread = new Thread(new Runnable() {
        @Override public void run() {
          // GetPermissionBackActivity.homePressed is shared; onResume, onBackPressed and onDestroy
          // clear it, which ends this loop.
          while (!isFinishing() && GetPermissionBackActivity.homePressed) {
            if (NotificationAccessChecker.isEnabled(QuietNotificationsActivity.this)) {
              GetPermissionBackActivity.homePressed = false;
              finishActivity(0x00000801);
            }
          }
        }
      });
      permissionThread.start();
    }
    if (!isFinishing()) {
      // Posted on EventBus each time settings are opened while the activity is live.
      EventBus.getDefault().post(new PairHolder(2, 6));
    }
  }

  /**
   * Each call lowers the count sent to the result page by one.
   */
  @Override public void lessSize() {
    notificationCount--;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 2 is the settings screen, which can ask this activity to close via
    // "isFinishActivity".
    if (requestCode == 2) {
      boolean isFinishActivity = data.getBooleanExtra("isFinishActivity", false);
      if (isFinishActivity) {
        finish();
      }
    }
  }

  @Override public void onBackPressed() {
    // Clearing the flag stops any running permission watcher.
    GetPermissionBackActivity.homePressed = false;
    // Opened from a warning, Back goes to the existing MainActivity, clearing the activities above
    // it.
    if (fromWarning == 1) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * app must be set before onResume checks the feature state, and initViews must run before
   * loadNotifications uses the comparator.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quiet_notifications);
    EventBus.getDefault().register(this);
    app = (ApplicationEx) getApplication();
    facebookLogger = AppEventsLogger.newLogger(this.getApplicationContext());

    fromWarning = getIntent().getIntExtra("fromWarning", 0);
    initViews();
    loadNotifications();
  }

  /**
   * Stops the loop and drops queued messages so no tick runs after destruction, and ends the
   * permission watcher.
   */
  @Override protected void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    isPolling = false;
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    GetPermissionBackActivity.homePressed = false;
    super.onDestroy();
  }

  /**
   * EventBus delivers this on the main thread; the list is rebuilt like a load, sorted with its
   * header row, and replaces the shown list. An adapter is only updated here, never created.
   */
  public void onEventMainThread(NotificationListHolder event) {
    List<NotificationItem> list = new ArrayList<>(event.notifications);
    if (list.size() > 1) {
      Collections.sort(list, timeComparator);
    }
    addTimeHeaderItem(list);
    updateViews(list);
    if (adapter != null) {
      adapter.setNotificationsList(list);
    }
    notifications = list;
    // A header plus four items gives a count of 4; an empty list gives 0.
    notificationCount = notifications.size() - (notifications.isEmpty() || notifications.get(0).getType() != 1 ? 0 : 1);
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * clearButton is looked up on every resume before updateViews uses it, and gets a listener only
   * while the feature is on.
   */
  @Override protected void onResume() {
    super.onResume();
    showGuideline();
    GetPermissionBackActivity.homePressed = false;
    clearButton = findViewById(R.id.clear_all_button);
    updateViews(notifications);
    if (isQuietNotificationsEnabled()) {
      clearButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          // "dialog_is_ask_again" defaults to true, so confirmation is shown until that setting
          // turns it off.
          if (ApplicationEx.getInstance().getGlobalSettingPreference()
              .getBoolean("dialog_is_ask_again", true)) {
            showDeleteDialog();
          } else {
            clearAllNotifications();
          }
        }
      });
    }
    EventLogger2.logEvent("防通知打扰管理界面", "QuietNotificationsPage");
  }

  /**
   * Redraws the list, then opens the result page when asked, which also finishes this activity.
   */
  @Override public void refresh(boolean isShowResultPage) {
    adapter.notifyDataSetChanged();
    if (isShowResultPage) {
      openResultPage();
    }
  }
}
