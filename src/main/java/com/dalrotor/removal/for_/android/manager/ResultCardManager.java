/*
 * Builds the list of recommendation cards for a result screen shown after a cleaning or boost
 * task, chooses which cards to offer, and reports each card that is shown. getResultCard makes a
 * fresh synchronized list. A TaskRunner task then appends at most one permission ("authority")
 * card, puts a promotion card at the front, and inserts recommendation cards at the front, handing
 * the list to the listener. Both rotations resume from indexes kept in the global
 * SharedPreferences, so later screens start at a different card. Slow checks (power boost, app
 * lock, game boost) add their cards under a lock on this object, guarded by volatile flags that
 * refreshAsyncCard clears when it supplies a fallback card instead.
 */
package com.dalrotor.removal.for_.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.ads.conversiontracking.R;
import com.fentedex.ads.core.AdController;
import com.fentedex.ads.core.AdData;
import com.fentedex.util.AdUtils;
import com.fentedex.util.AppUtils2;
import com.fentedex.util.BatteryUtil;
import com.fentedex.util.ShortcutUtil;
import com.fentedex.util.SizeFormatter;
import com.fentedex.util.task.TaskRunner;
import com.fentedex.util.prefs.PrefsCache;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.ads.AdReporter;
import com.dalrotor.removal.for_.android.activity.CleanShortcutActivity;
import com.dalrotor.removal.for_.android.activity.GameBoostActivity;
import com.dalrotor.removal.for_.android.activity.GameBoostShortcutActivity;
import com.dalrotor.removal.for_.android.activity.LionFamilyActivity;
import com.dalrotor.removal.for_.android.activity.PowerBoostActivity;
import com.dalrotor.removal.for_.android.locker.data.AppLockHelper;
import com.dalrotor.removal.for_.android.locker.adapter.AppLockInfo;
import com.dalrotor.removal.for_.android.locker.util.AppLockUtil;
import com.dalrotor.removal.for_.android.model.listener.GameBoostCheckListener;
import com.dalrotor.removal.for_.android.model.bean.AppRecommendation;
import com.dalrotor.removal.for_.android.quietnotifications.QuietPreferences;
import com.dalrotor.removal.for_.android.service.accessibility.PowerAccessibilityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ResultCardManager {
    private Context context;
    /**
     * Screen id that picks the report category and which cards are skipped. For example, 1 with
     * isPowerBoost false reports MEMORY_BOOST, 6 skips the app manager card and 11 skips the
     * antivirus card.
     */
    private int scene;
    private boolean isPowerBoost;
    private ResultCardListener listener;
    /**
     * Replaced by each getResultCard call with a synchronized list. Single add and remove calls
     * are atomic, but iteration needs a lock on the list, which removeAuthorityCard takes.
     */
    List<AppRecommendation> cards;
    /**
     * Filled from AppLockHelper.getImportanceApp on the internal_applock path. createAppLockCard
     * removes the package installer entry from this list in place.
     */
    private ArrayList<AppLockInfo> importantApps;
    /**
     * Filled on the power boost paths before createPowerBoostCard reads it.
     */
    private List<PowerBoostActivity.BoostAppInfo> autostartApps;
    /**
     * Same package names as autostartApps. clickPowerBoostCard passes this array to
     * PowerBoostActivity, so it stays null until a power boost check has run.
     */
    private String[] autostartPackages = null;
    private AdReporter cardHelper;
    /**
     * The has* flags mark a built card. hasGameBoostCard is set only when the card is actually
     * added. hasPowerBoostCard and hasAppLockCard are set even if a fallback already cleared the
     * checking flag and the card was dropped.
     */
    public boolean hasGameBoostCard = false;
    public boolean hasPowerBoostCard = false;
    public boolean hasAppLockCard = false;
    /**
     * Set true when a slow check starts. Its card is added only if the flag is still true once the
     * lock on this object is held, and refreshAsyncCard sets it false so a late result is
     * discarded. Volatile so writes from one thread are seen by another.
     */
    public volatile boolean gameBoostChecking = false;
    public volatile boolean powerBoostChecking = false;
    public volatile boolean appLockChecking = false;
    private AppUtils2 appHelper;

    /**
     * clickCpaCard takes the direct package path whenever adManager or adData is null.
     */
    private AdController adManager;
    private AdData adData;
    private String adSourceType;

    /**
     * Receives the whole shared cards list each time a recommendation or fallback card is
     * inserted, so the same list object can arrive several times. Calls come from the
     * getResultCard task, the game boost check callback, or the caller of refreshAsyncCard.
     */
    public interface ResultCardListener {
        public void getCardList(List<AppRecommendation> result);
    }

    public void setListener(ResultCardListener listener) {
        this.listener = listener;
    }
    /**
     * AdController is obtained with the application context, while the given context is kept for
     * resources and activity launches.
     */
    public ResultCardManager(Context context, int scene, boolean isPowerBoost) {
        this.context = context;
        this.scene = scene;
        this.isPowerBoost = isPowerBoost;
        cardHelper = new AdReporter(context);
        adManager = AdController.getInstance(context.getApplicationContext());
        appHelper = new AppUtils2(context);
    }


    /**
     * The span text is the stored total size formatted by SizeFormatter.valueToDiskSize.
     */
    private AppRecommendation createSimilarPicturesCard(long totalSimilarPicturesSize) {
        AppRecommendation card = new AppRecommendation();
        card.setTitle(context.getResources().getString(R.string.similar_pictures_card_title));
        card.setDescription(context.getResources().getString(R.string.similar_pictures_card_content));
        card.setBtnTxt(context.getResources().getString(R.string.scan));
        card.setDrawableId(R.drawable.result_card_imgs);
        card.setSpantext(SizeFormatter.valueToDiskSize(totalSimilarPicturesSize));
        card.setId(AppRecommendation.TYPE_SIMILAR_PICTURES);
        return card;
    }

    /**
     * Reports on a new thread so card building is not blocked. The scene picks the category: scene
     * 2 reports DEVICE_COOLER, and scenes with no branch, such as 3, 4 or 8, send nothing.
     * Exceptions are swallowed, so a failed report never affects the cards.
     */
    private void reportResultCard(final String action) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (scene == 0) {
                            cardHelper.showResultCard("JUNK_CLEAN", action);
                        } else if (scene == 1) {
                            if (isPowerBoost) {
                                cardHelper.showResultCard("POWER_BOOST", action);
                            } else {
                                cardHelper.showResultCard("MEMORY_BOOST", action);
                            }
                        } else if (scene == 2) {
                            cardHelper.showResultCard("DEVICE_COOLER", action);
                        } else if (scene == 5) {
                            cardHelper.showResultCard("SIMILAR_PIC_RESULT", action);
                        } else if (scene == 6) {
                            cardHelper.showResultCard("APP_UNINSTALL_RESULT", action);
                        } else if (scene == 7) {
                            cardHelper.showResultCard("SYSTEM_CACHE_RESULT", action);
                        } else if (scene == 9) {
                            cardHelper.showResultCard("QUIETNOTIFICATION_CLEAN", action);
                        } else if (scene == 10) {
                            cardHelper.showResultCard("UNINSTALL_RESIDUAL_CLEAN", action);
                        } else if (scene == 11 | scene == 12) {
                            cardHelper.showResultCard("ANTIVIRUS_RESULT", action);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
        }
    }

    /**
     * Adds at most one permission-style card. On the memory boost screen (scene 1, not power
     * boost), a one-tap boost shortcut card takes precedence and ends the method. Otherwise the
     * first type whose create method returns non-null is added; null means the permission is
     * already granted or the API level is too low. authorityList must be non-empty because the
     * start index is taken modulo its size.
     */
    private void addAuthorityCards(List<String> authorityList) {
        boolean ifAdd = false;
        if (scene == 1 && !isPowerBoost) {
            SharedPreferences globalSettingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
            // Time of the last one-tap boost offer, written by createOneTapBoostCard.
            Long lastAddTime = globalSettingPreference.getLong("result_card_shortcut", 0);
            try {
                if (!ShortcutUtil.isShortCutExist(context, context.getResources().getString(R.string.one_tap_boost), ShortcutUtil.getShortCutIntent(context, CleanShortcutActivity.class.getName()))) {

                    long now = System.currentTimeMillis();
                    // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms (three days), which still fits in
                    // an int. With a stored 0 the difference is the current time, so the first
                    // offer passes.
                    if (now - lastAddTime > 3 * 24 * 60 * 60 * 1000) {
                        createOneTapBoostCard();
                        ifAdd = true;
                        reportResultCard("one_tap_boost");
                    }
                }
            } catch (ShortcutUtil.ShortcutException e) {
                e.printStackTrace();
            }
        }

        // The shortcut card takes the place of the rotation on this call.
        if (ifAdd) {
            return;
        }

        // Start from the saved rotation index and wrap around to the beginning if nothing was added.
        SharedPreferences globalSettingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
        Long authorityCardIndex = globalSettingPreference.getLong("authority_card_index", 0);
        int size = authorityList.size();
        // Example: a stored 3 with five entries gives index 3, so the walk starts at the fourth
        // entry. The stored value is a fixed per-type number plus one (see
        // saveAuthorityCardIndex), not a position in authorityList.
        int index = (int) (authorityCardIndex % size);
        int i = index;
        boolean added = false;
        // Unknown type strings are passed over. Each break stops at the first card added.
        for (i = index; i < size; i++) {
            String type = authorityList.get(i);
            if (type.equals("accessibility_card1")) {
                AppRecommendation stopAutoRestartCard = createStopAutoRestartCard();
                if (stopAutoRestartCard != null) {
                    cards.add(stopAutoRestartCard);
                    added = true;
                    // accessibility_card1 uses number 0, which is stored as 1, so the next call
                    // starts at position 1.
                    saveAuthorityCardIndex(0l);
                    reportResultCard("stop_auto_restart");
                    break;
                }
            } else if (type.equals("usage_status1")) {
                AppRecommendation usageAccessCard = createUsageAccessCard();
                if (usageAccessCard != null) {
                    cards.add(usageAccessCard);
                    added = true;
                    saveAuthorityCardIndex(1l);
                    reportResultCard("improve_network_analysis");
                    break;
                }
            } else if (type.equals("smart_lock")) {
                AppRecommendation appLockCard = createSmartLockCard();
                if (appLockCard != null) {
                    cards.add(appLockCard);
                    added = true;
                    saveAuthorityCardIndex(2l);
                    reportResultCard("smart_lock");
                    break;
                }
            } else if (type.equals("accessibility_card2")) {
                AppRecommendation appLockCard = createCompletelyCleanCard();
                if (appLockCard != null) {
                    cards.add(appLockCard);
                    added = true;
                    saveAuthorityCardIndex(3l);
                    reportResultCard("completely_clean");
                    break;
                }
            } else if (type.equals("usage_status2")) {
                AppRecommendation appLockCard = createRamUsageCard();
                if (appLockCard != null) {
                    cards.add(appLockCard);
                    added = true;
                    saveAuthorityCardIndex(4l);
                    reportResultCard("avoid_ram_overuse");
                    break;
                }
            }
        }

        // Second half of the wrap-around: positions before the start index, tried only when the
        // first pass added nothing. added is not updated here because nothing reads it afterwards.
        if (!added) {
            for (i = 0; i < index; i++) {
                String type = authorityList.get(i);
                if (type.equals("accessibility_card1")) {
                    AppRecommendation stopAutoRestartCard = createStopAutoRestartCard();
                    if (stopAutoRestartCard != null) {
                        cards.add(stopAutoRestartCard);
                        saveAuthorityCardIndex(0l);
                        reportResultCard("stop_auto_restart");
                        break;
                    }
                } else if (type.equals("usage_status1")) {
                    AppRecommendation usageAccessCard = createUsageAccessCard();
                    if (usageAccessCard != null) {
                        cards.add(usageAccessCard);
                        saveAuthorityCardIndex(1l);
                        reportResultCard("improve_network_analysis");
                        break;
                    }
                } else if (type.equals("smart_lock")) {
                    AppRecommendation appLockCard = createSmartLockCard();
                    if (appLockCard != null) {
                        cards.add(appLockCard);
                        saveAuthorityCardIndex(2l);
                        reportResultCard("smart_lock");
                        break;
                    }
                } else if (type.equals("accessibility_card2")) {
                    AppRecommendation appLockCard = createCompletelyCleanCard();
                    if (appLockCard != null) {
                        cards.add(appLockCard);
                        saveAuthorityCardIndex(3l);
                        reportResultCard("completely_clean");
                        break;
                    }
                } else if (type.equals("usage_status2")) {
                    AppRecommendation appLockCard = createRamUsageCard();
                    if (appLockCard != null) {
                        cards.add(appLockCard);
                        saveAuthorityCardIndex(4l);
                        reportResultCard("avoid_ram_overuse");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Drops the accessibility (TYPE_STOP_AUTO_RESTART) authority card and reruns authority selection, so a
     * different permission card can fill the slot once a power boost card is shown.
     */
    private void removeAuthorityCard() {
        // Locks the synchronized list because for-each iteration over it is not atomic. The break
        // right after remove is needed, since continuing the for-each after removing an element
        // throws ConcurrentModificationException. cards.add inside addAuthorityCards takes the
        // same monitor again, which works because Java locks are re-entrant.
        synchronized (cards) {
            for (AppRecommendation card : cards) {
                if (card.getId() == AppRecommendation.TYPE_STOP_AUTO_RESTART) {
                    cards.remove(card);
                    addAuthorityCards(cardHelper.getAuthorityList());
                    break;
                }
            }
        }
    }

    /**
     * Replaces cards with an empty synchronized list before the task is queued. Inside the task,
     * the authority card is appended, the promotion card goes to position 0, then each
     * recommendation card goes to position 0, so the last one inserted ends up first. This method
     * never calls the listener itself, so setListener must be called first.
     */
    public void getResultCard() {
        cards = Collections.synchronizedList(new ArrayList<AppRecommendation>());
        TaskRunner.run(new Runnable() {

            @Override
            public void run() {
                List<String> authorityList = cardHelper.getAuthorityList();
                if (authorityList != null && authorityList.size() > 0) {
                    addAuthorityCards(authorityList);
                }

                // Inserted at 0 so the promotion card sits ahead of the authority card.
                AppRecommendation r = createLionFamilyCard();
                if (r != null) {
                    cards.add(0, r);
                }

                List<String> recommendList = cardHelper.getRecommendList(scene, isPowerBoost);
                if (recommendList != null && recommendList.size() > 0) {
                    addRecommendCards(recommendList);
                }
            }

        });
    }

    /**
     * Runs the same sequence as getResultCard against a fresh list.
     */
    public void getFullScreenResultCard() {
        cards = Collections.synchronizedList(new ArrayList<AppRecommendation>());
        TaskRunner.run(new Runnable() {

            @Override
            public void run() {
                List<String> authorityList = cardHelper.getAuthorityList();
                if (authorityList != null && authorityList.size() > 0) {
                    addAuthorityCards(authorityList);
                }

                AppRecommendation r = createLionFamilyCard();
                if (r != null) {
                    cards.add(0, r);
                }

                List<String> recommendList = cardHelper.getRecommendList(scene, isPowerBoost);
                if (recommendList != null && recommendList.size() > 0) {
                    addRecommendCards(recommendList);
                }
            }

        });
    }

    /**
     * Stores index + 1 so the next rotation starts one past the card just shown. commit writes
     * synchronously, and any failure is ignored, leaving the old value in place.
     */
    private void saveAuthorityCardIndex(long index) {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("authority_card_index", index + 1).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same scheme for the recommendation rotation, under result_card_index.
     */
    private void saveResultCardIndex(long index) {
        try {
            ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("result_card_index", index + 1).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a promotion card only after more than one launch, and only if at least one
     * LION_FAMILY ad's package is not installed. For example, three ads with two installed give a
     * card carrying one ad. Returns null otherwise.
     */
    private AppRecommendation createLionFamilyCard() {
        long number = ApplicationEx.getInstance().getGlobalSettingPreference().getLong("launch_number", 0L);
        AppRecommendation appRecCard = null;
        if (number > 1) {
            AdManager mInstance = AdManager.getInstance(context.getApplicationContext());
            List<AdData> appRecAds = mInstance.getAllAdDataWithSourceType("LION_FAMILY");
            if (appRecAds != null && appRecAds.size() > 0) {
                List<AdData> tempAds = new ArrayList<>();
                for (AdData ad : appRecAds) {
                    if (!AppUtils2.isAppInstalled(context.getApplicationContext(), ad.packageName)) {
                        tempAds.add(ad);
                    }
                }

                if (tempAds.size() > 0) {
                    appRecCard = new AppRecommendation();
                    appRecCard.setAdDataList(tempAds);
                    appRecCard.setId(AppRecommendation.TYPE_PROMO);
                }
            }
        }

        return appRecCard;
    }

    /**
     * Adds at most one recommendation card per call, inserting it at index 0 and pushing the list
     * to the listener at once. On the second launch in the memory boost screen, it first tries a
     * power boost card and returns if one was built. Otherwise it walks recommendList from the
     * saved index to the end of the list only. recommendList must be non-empty because of the
     * modulo.
     */
    private void addRecommendCards(List<String> recommendList) {
        SharedPreferences globalSettingPreference = ApplicationEx.getInstance().getGlobalSettingPreference();
        Long launchCount = globalSettingPreference.getLong("launch_number", 0);
        // launchCount is a Long, and == 2 unboxes it against the int literal, so values are
        // compared.
        if (launchCount == 2 && scene == 1 && !isPowerBoost) {
            if (context != null && PowerBoostActivity.isSupport()) {
                Date date = new Date();
                Long lastShortcutTime = globalSettingPreference.getLong("lastpowerboosttime", 0);
                // 60 * 60 * 1000 is 3,600,000 ms, so the card is offered only if no power boost
                // time is recorded (0) or the last one is more than an hour old.
                if (lastShortcutTime == 0 || date.getTime() - lastShortcutTime > 60 * 60 * 1000) {
                    powerBoostChecking = true;
                    try {
                        // Collects the autostart apps and caches their package names for
                        // clickPowerBoostCard before building the card, since createPowerBoostCard
                        // reads autostartApps.
                        autostartApps = PowerBoostActivity.willAutostartAppInfosOfCheck(context.getApplicationContext(), 1);
                        autostartPackages = new String[autostartApps.size()];
                        for (int i = 0; i < autostartApps.size(); i++) {
                            autostartPackages[i] = autostartApps.get(i).packageName;
                        }
                        AppRecommendation powerCard = createPowerBoostCard();
                        if (powerCard != null) {
                            hasPowerBoostCard = true;
                            // Takes the same lock as refreshAsyncCard. If refreshAsyncCard(1)
                            // already ran and cleared powerBoostChecking, this card is dropped so
                            // only one power boost card appears. removeAuthorityCard first swaps
                            // out the accessibility card.
                            synchronized (ResultCardManager.this) {
                                if (powerBoostChecking) {
                                    removeAuthorityCard();
                                    cards.add(0, powerCard);
                                    listener.getCardList(cards);
                                    reportResultCard("power_boost");
                                }
                            }
                            // Returns even when the flag was cleared, so the rotation is skipped
                            // on this call and result_card_index is not saved.
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        Long recommendIndex = globalSettingPreference.getLong("result_card_index", 0);
        int size = recommendList.size();
        // Example: a stored 4 with six types gives index 4, so only entries 4 and 5 are tried.
        int index = (int) (recommendIndex % size);
        int i = index;
        for (i = index; i < size; i++) {
            String type = recommendList.get(i);
            if ("internal_applock".equals(type)) {
                // Offered only while app lock is not yet enabled.
                if (!AppLockUtil.isApplockOpen()) {
                    try {
                        appLockChecking = true;
                        AppLockHelper helper = new AppLockHelper(context.getApplicationContext());
                        importantApps = helper.getImportanceApp();
                        AppRecommendation appLockCard = createAppLockCard();
                        if (appLockCard != null) {
                            hasAppLockCard = true;
                            synchronized (ResultCardManager.this) {
                                if (appLockChecking) {
                                    cards.add(0, appLockCard);
                                    listener.getCardList(cards);
                                    saveResultCardIndex(1l);
                                    reportResultCard("internal_applock");
                                    // This break leaves the for loop, not just the synchronized
                                    // block. If appLockChecking was cleared, the loop moves on to
                                    // the next type.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if ("app_manager".equals(type)) {
                // Not offered on the app uninstall result screen (scene 6).
                if (scene != 6) {
                    AppRecommendation appManagerCard = createAppManagerCard();
                    if (appManagerCard != null && cards != null) {
                        cards.add(0, appManagerCard);
                        listener.getCardList(cards);
                        saveResultCardIndex(6l);
                        reportResultCard("app_manager");
                        break;
                    }
                }
            } else if ("power_boost".equals(type)) {
                // Unlike the launch-two path, this one also requires isPowerBoost to be false.
                if (context != null && PowerBoostActivity.isSupport() && !isPowerBoost) {
                    Date date = new Date();
                    Long lastShortcutTime = globalSettingPreference.getLong("lastpowerboosttime", 0);
                    if (lastShortcutTime == 0 || date.getTime() - lastShortcutTime > 60 * 60 * 1000) {
                        powerBoostChecking = true;
                        try {
                            autostartApps = PowerBoostActivity.willAutostartAppInfosOfCheck(context.getApplicationContext(), 1);
                            autostartPackages = new String[autostartApps.size()];
                            for (int j = 0; j < autostartApps.size(); j++) {
                                autostartPackages[j] = autostartApps.get(j).packageName;
                            }
                            AppRecommendation powerCard = createPowerBoostCard();
                            if (powerCard != null) {
                                hasPowerBoostCard = true;
                                synchronized (ResultCardManager.this) {
                                    if (powerBoostChecking) {
                                        removeAuthorityCard();
                                        cards.add(0, powerCard);
                                        listener.getCardList(cards);
                                        saveResultCardIndex(3l);
                                        reportResultCard("power_boost");
                                    }
                                }
                                // Stops the rotation once a card was built, whether or not it was
                                // added.
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if ("game_boost".equals(type)) {
                try {
                    // Offered only while the game boost shortcut is missing. The check runs
                    // asynchronously and the card arrives through the callback.
                    if (!ShortcutUtil.isShortCutExist(context, context.getResources().getString(R.string.game_boost), ShortcutUtil.getShortCutIntent(context, GameBoostShortcutActivity.class.getName()))) {
                        gameBoostChecking = true;
                        GameBoostActivity.checkGameBoost(context, new GameBoostCheckListener() {

                            @Override
                            public void shouldShowGameBoost(boolean showGameBoost, List<String> gameBoostApps) {
                                // May run after addRecommendCards has returned. It adds the card
                                // only while gameBoostChecking is still true, that is, before
                                // refreshAsyncCard(2) has supplied the app manager card instead.
                                if (showGameBoost) {
                                    AppRecommendation gameBoostCard = createGameBoostCard(gameBoostApps);
                                    synchronized (ResultCardManager.this) {
                                        if (gameBoostChecking) {
                                            hasGameBoostCard = true;
                                            cards.add(0, gameBoostCard);
                                            listener.getCardList(cards);
                                            saveResultCardIndex(5l);
                                            reportResultCard("game_boost");
                                        }
                                    }
                                }
                            }
                        });
                        // Stops the rotation as soon as the check starts, so no other type is
                        // tried even if the callback later reports nothing to show.
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("similar_pictures".equals(type)) {
                long totalSimilarPicturesSize = globalSettingPreference.getLong("similar_picture_total_size", 0);
                boolean show = globalSettingPreference.getBoolean("isShouldShowSimilarPictureCard", true);
                // Needs a stored non-zero total, the show flag (true by default) and any screen
                // except similar pictures (scene 5).
                if (totalSimilarPicturesSize > 0 && show && scene != 5) {
                    AppRecommendation similarPicturesCard = createSimilarPicturesCard(totalSimilarPicturesSize);
                    if (similarPicturesCard != null && cards != null) {
                        cards.add(0, similarPicturesCard);
                        listener.getCardList(cards);
                        saveResultCardIndex(4l);
                        reportResultCard("similar_pictures");
                        break;
                    }
                }
            } else if ("notification_cleaner".equals(type)) {
                // Needs API 18 (JELLY_BEAN_MR2) or higher, a screen other than scene 9, and no
                // quiet_notifications_switch key in QuietPreferences.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (scene != 9 && !QuietPreferences.getPreference(context).contains("quiet_notifications_switch")) {
                        AppRecommendation notificationCard = createNotificationCleanerCard();
                        if (notificationCard != null && cards != null) {
                            cards.add(0, notificationCard);
                            listener.getCardList(cards);
                            saveResultCardIndex(0l);
                            reportResultCard("notification_cleaner");
                            break;
                        }
                    }
                }
            } else if ("antivirus".equals(type)) {
                // Not offered on scene 11. createAntivirusCard returns null inside its three-day
                // window, and the loop then moves on.
                if (scene != 11) {
                    AppRecommendation antivirusCard = createAntivirusCard();
                    if (antivirusCard != null && cards != null) {
                        cards.add(0, antivirusCard);
                        listener.getCardList(cards);
                        saveResultCardIndex(2l);
                        reportResultCard("antivirus");
                        break;
                    }
                }
            }
        }
    }

    private AppRecommendation createAppManagerCard() {
        AppRecommendation appManagerCard = new AppRecommendation();
        appManagerCard.setTitle(context.getResources().getString(R.string.app_manager_card_title));
        appManagerCard.setDescription(context.getResources().getString(R.string.app_manager_card_description));
        appManagerCard.setDrawableId(R.drawable.common_signin_btn_text_dark);
        appManagerCard.setBtnTxt(context.getResources().getString(R.string.app_manager_card_btntxt));
        appManagerCard.setId(AppRecommendation.TYPE_APP_MANAGER);
        return appManagerCard;
    }

    /**
     * Only the first game package is attached. An empty list gives a card with no package list.
     */
    private AppRecommendation createGameBoostCard(List<String> gameBoostApps) {
        AppRecommendation gameBoostCard = new AppRecommendation();
        gameBoostCard.setTitle(context.getResources().getString(R.string.gamebooster_card_title));
        gameBoostCard.setDescription(context.getResources().getString(R.string.gamebooster_card_description));
        gameBoostCard.setBtnTxt(context.getResources().getString(R.string.boost));
        gameBoostCard.setId(AppRecommendation.TYPE_GAME_BOOST);
        if (gameBoostApps.size() > 0) {
            ArrayList<String> gameBoostList = new ArrayList<>();
            gameBoostList.add(gameBoostApps.get(0));
            gameBoostCard.setPkgList(gameBoostList);
        }
        return gameBoostCard;
    }

    private AppRecommendation createNotificationCleanerCard() {
        AppRecommendation card = new AppRecommendation();
        card.setTitle(context.getResources().getString(R.string.notification_cleanner));
        card.setDescription(context.getResources().getString(R.string.notification_cleanner_card_description));
        card.setBtnTxt(context.getResources().getString(R.string.scan));
        card.setDrawableId(R.drawable.defence_notification);
        card.setId(AppRecommendation.TYPE_NOTIFICATION_CLEANER);
        return card;
    }

    /**
     * Picks text by the last antivirus use: never used (0) gives the intro text, over three days
     * ago gives the reminder text, and within three days returns null. Example: two days ago is
     * 172,800,000 ms, under 259,200,000, so null.
     */
    private AppRecommendation createAntivirusCard() {
        AppRecommendation card = new AppRecommendation();
        Long longLastUseTime = (Long) PrefsCache.get(ApplicationEx.getInstance().getApplicationContext(), "last_use_antivirus_time", 0l);
        if (longLastUseTime == 0) {
            card.setTitle(context.getResources().getString(R.string.antivirus));
            card.setDescription(context.getResources().getString(R.string.antivirus_card_description));
        } else if (System.currentTimeMillis() - longLastUseTime > 3 * 24 * 60 * 60 * 1000) {
            card.setTitle(context.getResources().getString(R.string.antivirus_not_scan));
            card.setDescription(context.getResources().getString(R.string.antivirus_not_scan_card_description));
        } else {
            return null;
        }

        card.setBtnTxt(context.getResources().getString(R.string.scan_now));
        card.setDrawableId(R.drawable.defence_scan);
        card.setId(AppRecommendation.TYPE_ANTIVIRUS);
        return card;
    }

    /**
     * With autostart apps, the span shows their count (for example "3") and the card lists their
     * packages with the boost button. With none, or a null list, it shows the no-app text and the
     * view button. An exception while building returns null, which callers treat as no card.
     */
    private AppRecommendation createPowerBoostCard() {
        AppRecommendation card = new AppRecommendation();
        card.setDrawableId(R.drawable.defence_shield);
        card.setId(AppRecommendation.TYPE_POWER_BOOST);
        card.setTitle(context.getResources().getString(R.string.power_boost));
        try {
            if (autostartApps != null && autostartApps.size() > 0) {
                card.setDescription(context.getResources().getString(R.string.power_boost_card_description));
                card.setBtnTxt(context.getResources().getString(R.string.boost));
                card.setSpantext(String.valueOf(autostartApps.size()));
                List<String> pkgs = new ArrayList<>();
                for (int i = 0; i < autostartApps.size(); i++) {
                    pkgs.add(autostartApps.get(i).packageName);
                }
                card.setPkgList(pkgs);
            } else {
                card.setDescription(context.getResources().getString(R.string.power_boost_card_description_noApp));
                card.setBtnTxt(context.getResources().getString(R.string.view));
            }
        } catch (Exception e) {
            return null;
        }
        return card;
    }

    /**
     * Removes the first com.android.packageinstaller entry from importantApps in place, so the
     * count excludes it: five entries including the installer show "4". The package list is
     * attached only when more than one app remains. On an exception, the partly built card is
     * returned.
     */
    private AppRecommendation createAppLockCard() {
        AppRecommendation card = new AppRecommendation();
        card.setTitle(context.getResources().getString(R.string.lock_card_title));
        card.setDrawableId(R.drawable.defence_lock);
        card.setBtnTxt(context.getResources().getString(R.string.lock_now));
        card.setId(AppRecommendation.TYPE_APP_LOCK);
        if (importantApps != null && importantApps.size() > 0) {
            try {
                Iterator<AppLockInfo> it = importantApps.iterator();
                while (it.hasNext()) {
                    AppLockInfo tempAppInfo = it.next();
                    if (tempAppInfo != null && tempAppInfo.packageName != null && tempAppInfo.packageName.equals("com.android.packageinstaller")) {
                        it.remove();
                        break;
                    }
                }
                int count = importantApps.size();
                card.setDescription(context.getResources().getString(R.string.lock_card_description));
                card.setSpantext(count + "");
                if (importantApps.size() > 1) {
                    List<String> pkgs = new ArrayList<>();
                    for (AppLockInfo appLockInfo : importantApps) {
                        pkgs.add(appLockInfo.packageName);
                    }
                    card.setPkgList(pkgs);
                }
            } catch (Exception e) {
                return card;
            }
        } else {
            card.setDescription(context.getResources().getString(R.string.lock_card_description_noapp));
        }
        return card;
    }

    /**
     * Unlike the other builders, appends its card to cards directly. It records the offer time
     * with apply(), an asynchronous write that the three-day check in addAuthorityCards reads.
     */
    private void createOneTapBoostCard() {
        AppRecommendation card = new AppRecommendation();
        card.setTitle(context.getResources().getString(R.string.create_one_touch_short_cut));
        card.setDescription(context.getResources().getString(R.string.one_touch_or_volume_down_to_clean));
        card.setDrawableId(R.drawable.defence_speed);
        card.setId(AppRecommendation.TYPE_TIP);
        card.setBtnTxt(context.getResources().getString(R.string.create));
        cards.add(card);
        ApplicationEx.getInstance().getGlobalSettingPreference().edit().putLong("result_card_shortcut", System.currentTimeMillis()).apply();
    }

    /**
     * Built only on API 21+ while usage stats access is not granted. Null tells addAuthorityCards
     * to try the next type.
     */
    private AppRecommendation createUsageAccessCard() {
        AppRecommendation card = null;
        if (Build.VERSION.SDK_INT >= 21 && !AppLockUtil.isUsageStatsPermissionGranted(context)) {
            card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.usage_acess_card_title));
            card.setDescription(context.getResources().getString(R.string.usage_acess_card_description));
            card.setBtnTxt(context.getResources().getString(R.string.enable));
            card.setDrawableId(R.drawable.defence_speedup);
            card.setId(AppRecommendation.TYPE_NETWORK_ANALYSIS);
        }
        return card;
    }

    /**
     * Same condition as createUsageAccessCard with different text and the TYPE_RAM_OVERUSE id, so
     * both types stop appearing together once access is granted.
     */
    private AppRecommendation createRamUsageCard() {
        AppRecommendation card = null;
        if (Build.VERSION.SDK_INT >= 21 && !AppLockUtil.isUsageStatsPermissionGranted(context)) {
            card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.ram_usage_card_title));
            card.setDescription(context.getResources().getString(R.string.ram_usage_card_description));
            card.setBtnTxt(context.getResources().getString(R.string.enable));
            card.setDrawableId(R.drawable.defence_warning);
            card.setId(AppRecommendation.TYPE_RAM_OVERUSE);
        }
        return card;
    }

    /**
     * Shown on API 16+ while PowerAccessibilityService is not enabled. Its TYPE_STOP_AUTO_RESTART id is what
     * removeAuthorityCard looks for.
     */
    private AppRecommendation createStopAutoRestartCard() {
        AppRecommendation card = null;
        if (Build.VERSION.SDK_INT >= 16 && !PowerAccessibilityService.isEnabled(context.getApplicationContext())) {
            card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.stop_auto_restart));
            card.setDescription(context.getResources().getString(R.string.stop_auto_restart_card_description));
            card.setBtnTxt(context.getResources().getString(R.string.activate));
            card.setDrawableId(R.drawable.defence_refresh);
            card.setId(AppRecommendation.TYPE_STOP_AUTO_RESTART);
        }
        return card;
    }

    /**
     * Needs API 23+, whereas the stop auto restart card needs only 16. Both stop appearing once
     * PowerAccessibilityService is enabled.
     */
    private AppRecommendation createCompletelyCleanCard() {
        AppRecommendation card = null;
        if (Build.VERSION.SDK_INT >= 23 && !PowerAccessibilityService.isEnabled(context.getApplicationContext())) {
            card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.completely_clean_card_title));
            card.setDescription(context.getResources().getString(R.string.completely_clean_card_description));
            card.setBtnTxt(context.getResources().getString(R.string.activate));
            card.setDrawableId(R.drawable.defence_win);
            card.setId(AppRecommendation.TYPE_COMPLETELY_CLEAN);
        }
        return card;
    }

    /**
     * Returns a card only when the smart lock status is off. An exception from the status check is
     * treated as no card.
     */
    private AppRecommendation createSmartLockCard() {
        try {
            if (!BatteryUtil.getSmartLockStatusValue()) {
                AppRecommendation card = new AppRecommendation();
                card.setTitle(context.getResources().getString(R.string.smart_lock));
                card.setDescription(context.getResources().getString(R.string.smart_lock_card_description));
                card.setBtnTxt(context.getResources().getString(R.string.activate));
                card.setDrawableId(R.drawable.defence_solutions);
                card.setId(AppRecommendation.TYPE_SMART_LOCK);
                return card;
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void clickCpaCard(int index) {
        AppRecommendation appRecommendation = cards.get(index);
        String linkUrl = appRecommendation.getLinkUrl();
        try {
            if (adManager == null || adData == null) {
                String packageName = appRecommendation.getPackageName();
                if (packageName != null && !packageName.equals("")) {
                    if (appHelper != null && AppUtils2.isAppInstalled(context.getApplicationContext(), packageName)) {
                        appHelper.openApp(packageName);
                    } else {
                        AdUtils.clickShuffleAds(context.getApplicationContext(), linkUrl);
                    }
                }
            } else {
                if (linkUrl != null && !linkUrl.equals("")) {
                    AdUtils.clickShuffleAds(context, linkUrl);

                    if (linkUrl.startsWith("powerclean://lion_family")) {
                        context.startActivity(new Intent(context, LionFamilyActivity.class));
                    } else {
                        adManager.onClickAd(adSourceType, adData);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Passes the packages from the last power boost check, or null if none has run.
     */
    public void clickPowerBoostCard() {
        if (context != null) {
            PowerBoostActivity.start(context, autostartPackages);
        }
    }

    /**
     * Fallback for a slow check that is given up on. It clears that check's flag under the lock
     * the check uses, so a late result is discarded, then inserts a replacement card first and
     * notifies the listener. Type 1 gives a power boost card with the no-app text, 2 an app
     * manager card in place of game boost, and 3 an app lock card with the no-app text; other
     * values do nothing.
     */
    public synchronized void refreshAsyncCard(int type) {
        if (type == 1) {
            powerBoostChecking = false;
            // As on the check path, a power boost card replaces the accessibility card.
            removeAuthorityCard();
            AppRecommendation card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.power_boost));
            card.setDescription(context.getResources().getString(R.string.power_boost_card_description_noApp));
            card.setDrawableId(R.drawable.defence_shield);
            card.setBtnTxt(context.getResources().getString(R.string.view));
            card.setId(AppRecommendation.TYPE_POWER_BOOST);
            cards.add(0, card);
            listener.getCardList(cards);
            saveResultCardIndex(3l);
            reportResultCard("power_boost");
        } else if (type == 2) {
            gameBoostChecking = false;
            AppRecommendation appManagerCard = createAppManagerCard();
            cards.add(0, appManagerCard);
            listener.getCardList(cards);
            // Saves the game boost number 5 (stored as 6), not the app manager number 6, because
            // this card stands in for the game boost card.
            saveResultCardIndex(5l);
            reportResultCard("app_manager");
        } else if (type == 3) {
            appLockChecking = false;
            AppRecommendation card = new AppRecommendation();
            card.setTitle(context.getResources().getString(R.string.lock_card_title));
            card.setDescription(context.getResources().getString(R.string.lock_card_description_noapp));
            card.setDrawableId(R.drawable.defence_lock);
            card.setBtnTxt(context.getResources().getString(R.string.app_manager_card_btntxt));
            card.setId(AppRecommendation.TYPE_APP_LOCK);
            cards.add(0, card);
            listener.getCardList(cards);
            saveResultCardIndex(1l);
            reportResultCard("internal_applock");
        }
    }

}
