package com.dalrotor.removal.for_.android.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.fentedex.util.AppUtils2;
import com.fentedex.util.CacheCleaner;
import com.fentedex.util.DB_PW_Assistant;
import com.fentedex.util.RuleDatabaseLoader;
import com.fentedex.util.RuleDatabaseLoader.ResidualRule;
import com.fentedex.util.RuleDatabaseLoader.RuleEntry;
import com.fentedex.util.ViewUtils;
import com.dalrotor.removal.for_.android.ApplicationEx;
import com.dalrotor.removal.for_.android.common.ApkWhiteList;
import com.dalrotor.removal.for_.android.common.CacheIgnoreList;
import com.dalrotor.removal.for_.android.model.bean.AppInfo2;
import com.dalrotor.removal.for_.android.model.bean.NamedItem;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;
import com.dalrotor.removal.for_.android.model.event.ClearItemMessage;
import com.dalrotor.removal.for_.android.model.event.IntHolder;
import com.dalrotor.removal.for_.android.model.event.MessageCodeHolder;
import com.dalrotor.removal.for_.android.model.event.StringHolder;
import com.dalrotor.removal.for_.android.model.event.UnusedModelCt;
import com.dalrotor.removal.for_.android.model.holder.ClearItem;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A scanner runs once: its four Thread fields can each be started only once, so a new scan needs a
 * new instance, and constructing that instance also silences the older one.
 */
public class CacheScanner
{

	/**
	 * Counts scanners constructed in this process; the newest scanner's instanceId equals it, and
	 * postResult and the notify methods compare the two. Example: creating a second scanner raises
	 * the count to 2, so the first one, with id 1, posts nothing more even though its threads may
	 * still run.
	 */
	private static long		instanceCount	= 0;

	/**
	 * Copied from the incremented instanceCount in the constructor and never changed afterwards.
	 */
	private long					instanceId	= 0;

	/**
	 * Apps with a positive cache size, filled by PackageSizeObserver callbacks; sizeThread creates
	 * it as a synchronized list just before the queries, and the observers also use it as the lock
	 * for sizeCallbackCount and totalCacheSize.
	 */
	private List<AppInfo2>	cacheItems;

	/**
	 * Set when scanForEmptyFolder begins; scanInfoFolderForEmpty stops descending once 30000 ms
	 * have passed since this moment.
	 */
	private long					scanStartTime	= 0;

	/**
	 * Per-package rules keyed by package name; a rule with mode 0 names a plain path below a
	 * storage root, other modes are only acted on when their path holds a "/<<<"
	 * regular-expression component.
	 */
	private Map<String, List<RuleEntry>>						packageRules	= null;
	/**
	 * Residual rules keyed by a path prefix below a storage root; each list names the packages or
	 * app names that own that prefix, and a prefix is reported only while none of them is
	 * installed.
	 */
	private Map<String, List<ResidualRule>>					residualRules	= null;
	/**
	 * Paths to leave alone; isExcludedPath tests exact membership, while isWhitelistedRule also
	 * matches these entries against rule expressions.
	 */
	private Set<String>												excludedPaths	= null;
	/**
	 * Storage roots that every relative rule path is appended to; kept by reference from the
	 * caller.
	 */
	private List<String>												rootPaths;
	/**
	 * Extra folders below each root, keyed by relative path; each NamedItem decides whether all
	 * files or only database files are collected and supplies the title and check state.
	 */
	private Map<String, NamedItem>								customFolders;

	/**
	 * Package name to app label for installed apps; the basis of every installed or uninstalled
	 * decision and the list of packages whose cache size is queried.
	 */
	private Map<String, String>									installedApps;
	/**
	 * Helper used for the installed-app map, app names by package and root-relative paths in the
	 * wildcard rules.
	 */
	AppUtils2														pathHelper				= null;
	Context															context					= null;

	/**
	 * Scratch set of paths that the collect and directory-walk methods fill and a post method then
	 * sends; it is reassigned to a fresh set before each folder, so the set posted earlier is not
	 * touched again.
	 */
	private Set<String>												selectedPaths;

	/**
	 * Empty folders found by the storage walk; created by emptyFolderThread right before
	 * scanForEmptyFolder runs.
	 */
	private Set<String>												emptyFolders;

	/**
	 * Files whose path ends in .log found by the walk, except those containing an entry of
	 * getIgnoredPaths.
	 */
	private Set<String>												logFiles;

	/**
	 * Files whose path ends in .temp or .tmp found by the walk, except one hard-coded path.
	 */
	private Set<String>												tempFiles;

	/**
	 * Target of the reflective size queries in getPacakgeCacheSize.
	 */
	private PackageManager										packageManager;
	/**
	 * Label read once from a string resource and used as name and title of single file items such
	 * as the thumbnail folder.
	 */
	private String													defaultLabel;
	/**
	 * Time the size queries began; the waiting loop in sizeThread gives up 15000 ms after it.
	 */
	private long													sizeQueryStart			= 0;
	/**
	 * Number of size callbacks received, whether they succeeded or not; raised under the
	 * cacheItems lock and compared by sizeThread with the number of installed apps.
	 */
	private int														sizeCallbackCount		= 0;
	/**
	 * Sum of cache sizes over all callbacks, including packages whose entry was not added because
	 * it arrived after sizeQueryDone was set.
	 */
	private long													totalCacheSize			= 0;
	/**
	 * True while no size query is outstanding: queryPackageSizes clears it, and it becomes true
	 * again on any query failure, when sizeThread finishes waiting, and in stopAndRelease. Once it
	 * is true, late callbacks no longer add apps to cacheItems.
	 */
	private volatile boolean									sizeQueryDone			= true;
	/**
	 * Ensures the summary in sizeThread is posted at most once per start(); start() resets it.
	 */
	private boolean												finished					= false;

	/**
	 * APK files named by the caller, copied in the constructor and checked first in scanApkFiles.
	 */
	private Set<String>											apkPaths					= null;

	/**
	 * Polled by every scan loop and recursion step; once set, scans return early and postResult,
	 * postScanPath and the notify methods post nothing.
	 */
	private volatile boolean									cancelled				= false;

	/**
	 * Total size of the user's custom scan entries; scanCustomList resets it and scanCustomEntries
	 * adds sizeOf of each existing entry.
	 */
	long																selectedSize			= 0;

	/**
	 * Extra folders taken from the application object and scanned one level deep for APK files.
	 */
	private Set<String>											leftScanPaths;

	/**
	 * Runs the APK, custom-folder, common-rule and thumbnail scans in that order on one thread and
	 * then posts done code 4. Field initializers run before the constructor body, but run() reads
	 * rootPaths, installedApps and context only after start(), when the constructor has set them.
	 */
	private Thread														apkScanThread			= new Thread(new Runnable() {

																							@Override
																							public void run()
																							{
																								scanApkFiles();
																								scanCustomFolders();
																								// installedApps is passed as the runningApps
																								// argument, so a common-rule folder is reported only
																								// when no installed package fits any of its
																								// patterns.
																								scanCommonRules(rootPaths, installedApps, context);
																								scanThumbnails();
																								notifyCustomDone();
																							}
																						});

	/**
	 * Sends a cache-size query for each installed package, waits for the asynchronous answers,
	 * then posts one summary item and done code 5.
	 */
	private Thread														sizeThread				= new Thread(new Runnable() {

																							@Override
																							public void run()
																							{
																								// Creating the list here means each run starts
																								// empty; the observers created in
																								// getPacakgeCacheSize receive this same object and
																								// lock on it.
																								cacheItems = Collections
																										.synchronizedList(new ArrayList<AppInfo2>());
																								// The queries only send requests; the answers arrive
																								// later through PackageSizeObserver, which raises
																								// sizeCallbackCount for each package, failed or not.
																								queryPackageSizes();
																								// wait until every package answered, the query failed or 15 s passed
																								while (sizeCallbackCount < installedApps.size())
																								{
																									// sizeQueryDone is true here when a query call
																									// failed or stopAndRelease ran, ending the wait at
																									// once; otherwise the loop polls every 50 ms.
																									// Example: with 120 installed apps and 118 answers
																									// after 15 s, the wait ends and the two late apps
																									// are missing from the summary.
																									if (sizeQueryDone || System.currentTimeMillis()
																											- sizeQueryStart > 15000)
																										break;
																									try
																									{
																										Thread.sleep(50);
																									}
																									catch (Exception e)
																									{
																										e.printStackTrace();
																									}
																								}
																								// Setting finished and sizeQueryDone before posting
																								// means callbacks arriving from now on are not added
																								// to cacheItems, so the posted list stays as it was
																								// at this point.
																								if (!finished)
																								{
																									finished = true;
																									sizeQueryDone = true;
																									postCacheListResult(totalCacheSize);
																									// Only the newest, uncancelled scanner reports done
																									// here; after a cancel, stopAndRelease has already
																									// posted code 5 itself.
																									if (instanceId == instanceCount && !cancelled)
																									{
																										EventBus.getDefault().post(new MessageCodeHolder(5));
																									}
																								}
																							}
																						});

	/**
	 * Applies the per-package rules to installed apps, then posts done code 2 through
	 * junkCacheFinish.
	 */
	private Thread														ruleCacheThread		= new Thread(new Runnable() {

																							@Override
																							public void run()
																							{
																								scanInstalledRules();
																								junkCacheFinish();
																							}
																						});

	/**
	 * Looks for residue of uninstalled apps and known cache subfolders, then walks storage for
	 * empty folders and log and temp files, and posts done code 3 even when the walk threw.
	 */
	private Thread														emptyFolderThread		= new Thread(new Runnable() {

																							@Override
																							public void run()
																							{
																								scanUninstalledPackages();
																								scanCommonRuleCache();
																								try
																								{
																									// The three result sets are created here because
																									// scanForEmptyFolder clears them before use, so it
																									// must run only after this point.
																									emptyFolders = new HashSet<String>();
																									logFiles = new HashSet<String>();
																									tempFiles = new HashSet<String>();
																									scanForEmptyFolder();
																								}
																								catch (Exception e)
																								{
																									e.printStackTrace();
																								}
																								notifyEmptyFolderDone();
																							}

																						});

	/**
	 * Registers this scanner as the newest one and stores its inputs. apkPaths, excluedPaths,
	 * packageRules and residualRules must be non-null, since the copying HashSet and HashMap
	 * constructors reject null; the copies are shallow, so the rule lists themselves are shared
	 * with the caller. rootPaths and customFolders are kept by reference and are iterated by the
	 * threads later.
	 */
	public CacheScanner(Context context, List<String> rootPaths, Map<String, NamedItem> customFolders,
			Set<String> apkPaths, Set<String> excluedPaths, Map<String, String> runningApps,
			Map<String, List<RuleEntry>> packageRules, Map<String, List<ResidualRule>> residualRules)
	{
		instanceCount++;
		this.instanceId = instanceCount;
		this.context = context;
		pathHelper = new AppUtils2(this.context);
		defaultLabel = this.context.getResources().getString(2131231515);

		// A null or empty runningApps makes the scanner load the installed-app map itself;
		// otherwise a copy of the given map is used as the set of installed apps.
		if (runningApps == null || runningApps.size() == 0)
			installedApps = pathHelper.getInstalledAppMap();
		else
			installedApps = new HashMap<String, String>(runningApps);

		this.apkPaths = new HashSet<String>(apkPaths);
		this.rootPaths = rootPaths;
		this.customFolders = customFolders;
		this.excludedPaths = new HashSet<String>(excluedPaths);
		this.packageRules = new HashMap<String, List<RuleEntry>>(packageRules);
		this.residualRules = new HashMap<String, List<ResidualRule>>(residualRules);

		packageManager = this.context.getPackageManager();
	}

	/**
	 * Posts the package-cache summary as a type 1 item whose children are all apps found with
	 * cache, largest first. Nothing is posted when the total is 0.
	 */
	private void postCacheListResult(long size)
	{
		if (size > 0)
		{
			ClearItem item = new ClearItem(2, null, size, "", 2, true, "", "", "", null);
			item.type = 1;
			// Sorting under the list lock keeps a late callback, which also locks the list, from
			// changing it in the middle of the sort.
			synchronized (cacheItems)
			{
				Collections.sort(cacheItems, new CacheSizeComparator());
			}
			item.children = cacheItems;
			item.size = size;
			postResult(item);
		}
	}

	/**
	 * Single exit for found items: drops the item when a newer scanner exists or the scan was
	 * cancelled, then drops it when item.path contains an entry of the installed-cache ignore
	 * list.
	 */
	private void postResult(ClearItem item)
	{
		if (instanceId != instanceCount || cancelled)
			return;
		// The ignore-list test is a case-insensitive substring match; a null path is never
		// ignored.
		if (isInstalledCacheIgnored(item.path))
			return;
		EventBus.getDefault().post(new ClearItemMessage(item));
	}

	/**
	 * Reports one file or folder as a type 3 item titled with defaultLabel; its size comes from
	 * sizeOf, so a folder is measured by the DB_PW_Assistant helper rather than File.length().
	 */
	private void addFileItem(File file)
	{
		ClearItem item = new ClearItem(10, null, file.length(), defaultLabel, 2, true, file.getPath(), defaultLabel,
				file.getAbsolutePath(), null);
		item.type = 3;
		item.size = sizeOf(file);
		item.subType = 2;
		postResult(item);
	}

	/**
	 * Reports a path whose owner is not installed, or that no rule owns, using the size the caller
	 * computed. Unlike addDirItem and addCacheItem, it checks neither existence nor emptiness, so
	 * callers test those first.
	 */
	private void addAppItem(File file, String title, String label, long size)
	{
		ClearItem item = new ClearItem(5, null, size, title, 2, true, label, label, file.getPath(), null);
		postResult(item);
	}

	/**
	 * Reports a folder found by a wildcard rule as a cache item of a package, marked as a folder
	 * item and tagged with the rule path. The item is posted only when the path is a directory
	 * with at least one entry, or a non-directory whose size is positive.
	 */
	private void addDirItem(File dir, String title, String label, String rootPath, String path, boolean defaultChecked,
			long size)
	{
		if (TextUtils.isEmpty(title))
		{
			title = AppUtils2.getNameByPackage(context, label);
			if (TextUtils.isEmpty(title))
				title = "Application";
		}
		// With an empty title the app name is looked up from label as a package name, falling back
		// to "Application"; all whitespace is then removed and the name is formatted into a string
		// resource.
		title = String.format(context.getResources().getString(2131231156), ViewUtils.filter(title)
				.replaceAll("\\s*", ""));
		ClearItem item = new ClearItem(2, null, size, label, defaultChecked ? 2 : 1, defaultChecked, rootPath, title,
				dir.getAbsolutePath(), null);
		item.type = 0;
		item.tag = path;
		item.folderItem = true;
		item.size = sizeOf(dir);
		// The size passed in is replaced by sizeOf above, so the emptiness tests below decide
		// whether anything is posted.
		if (dir.isDirectory())
		{
			// An OutOfMemoryError from listing a very large folder is swallowed and the item is
			// simply not posted.
			try
			{
				File[] files = dir.listFiles();
				if (files != null && files.length > 0)
					postResult(item);
			}
			catch (OutOfMemoryError e)
			{}
		}
		else
		{
			if (item.size > 0)
				postResult(item);

		}

	}

	/**
	 * Reports a cache folder of an installed package with the same title and posting rules as
	 * addDirItem; flag_num chooses the check state, count becomes the initial ClearItem size
	 * before sizeOf replaces it, and no tag or folder flag is set.
	 */
	private void addCacheItem(File dir, String title, String label, String rootPath, boolean pathMode,
			boolean flag_num, long count)
	{
		if (TextUtils.isEmpty(title))
		{
			title = AppUtils2.getNameByPackage(context, label);
			if (TextUtils.isEmpty(title))
				title = "Application";
		}
		title = String.format(context.getResources().getString(2131231156), ViewUtils.filter(title)
				.replaceAll("\\s*", ""));
		ClearItem item = new ClearItem(2, null, count, label, flag_num ? 2 : 1, flag_num, rootPath, title,
				dir.getAbsolutePath(), null);
		item.type = 0;
		item.size = sizeOf(dir);
		if (dir.isDirectory())
		{
			try
			{
				File[] files = dir.listFiles();
				if (files != null && files.length > 0)
					postResult(item);
			}
			catch (OutOfMemoryError e)
			{}
		}
		else
		{
			if (item.size > 0)
				postResult(item);

		}

	}

	/**
	 * Reports one APK file; selected is passed straight to ClearItem, and callers pass false for
	 * APKs in whitelisted folders. The display name comes from ViewUtils.getApkName, which is
	 * called twice on the same path.
	 */
	private void addApkItem(File apkFile, boolean selected)
	{
		postResult(new ClearItem(1, null, apkFile.length(), ViewUtils.getApkName(context, apkFile.getAbsolutePath()),
				2, selected, apkFile.getPath(), ViewUtils.getApkName(context, apkFile.getAbsolutePath()),
				apkFile.getAbsolutePath(), null));
	}

	/**
	 * Progress event naming what is being looked at; unlike postResult it does not compare
	 * instance ids, so only cancellation silences it.
	 */
	private void postScanPath(String path)
	{
		if (!cancelled)
			EventBus.getDefault().post(new StringHolder(path));
	}

	// "/<<<" marks a path component that is a regular expression; each match is expanded in turn
	private void scanWildcardRule(String fullPath, RuleEntry originalRule)
	{
		// Recursive calls check cancellation again, so a deep chain of wildcards stops promptly.
		if (cancelled)
			return;
		File matchFolder;
		String subfolderRegex;
		String[] pathComponents;
		String parentFolder = fullPath.substring(0, fullPath.indexOf("/<<<"));
		String replacementTokens = fullPath.substring(fullPath.indexOf("/<<<"), fullPath.length()).trim();
		pathComponents = replacementTokens.split("/");
		// Saved before the loop because pathComponents[1] is overwritten with each matching
		// child's name, and later children must still be tested against the original expression.
		final String wildcardComponent = pathComponents[1];
		matchFolder = new File(parentFolder);
		if (!matchFolder.exists())
			return;
		File[] files = null;
		try
		{
			files = matchFolder.listFiles();
		}
		catch (OutOfMemoryError e)
		{
			return;
		}
		if (files == null || files.length == 0)
			return;
		for (File file : files)
		{
			if (cancelled)
				return;
			if (file == null || !file.exists())
				continue;
			subfolderRegex = wildcardComponent;
			subfolderRegex = subfolderRegex.replace("<<<", "");
			String completePath = parentFolder + "/" + subfolderRegex;
			// The pattern is the parent path plus the component's expression and is searched
			// anywhere in the child's absolute path, so in the example the child
			// /sdcard/Android/data/com.x.app matches.
			Pattern pattern = Pattern.compile(completePath);
			String appDirPath = file.getAbsolutePath();
			Matcher matcher = pattern.matcher(appDirPath);
			if (!matcher.find())
				continue;
			StringBuilder rebuildPath = new StringBuilder();
			// Putting the child's name in place of the wildcard and joining the non-empty
			// components gives /sdcard/Android/data/com.x.app/cache in the example, without
			// doubled slashes.
			pathComponents[1] = file.getName();
			for (String subpath : pathComponents)
			{
				if (!TextUtils.isEmpty(subpath))
					rebuildPath.append("/").append(subpath);
			}
			String rebuildFolderPath = parentFolder + rebuildPath.toString();
			// Any later "/<<<" component is expanded by recursion, one wildcard level per call,
			// with the same rule passed along for labelling.
			if (rebuildFolderPath.contains("/<<<"))
				scanWildcardRule(rebuildFolderPath, originalRule);
			else
			{
				File rebuildFolderDir = new File(rebuildFolderPath);
				if (rebuildFolderDir.exists())
				{
					// Only rebuilt paths that exist are reported; a rule whose defaultChecked is 1
					// produces a checked item.
					addDirItem(rebuildFolderDir, originalRule.name, originalRule.packageName, originalRule.label,
							originalRule.path, 1 == originalRule.defaultChecked, 0);
				}
			}
		}
	}

	/**
	 * Adds to selectedPaths the entries of one custom scan folder that scanInfo selects. With
	 * disableSubScanning set, subfolders are skipped entirely; otherwise each subfolder is added
	 * and walked. Files are all added when enableApk is set, else only those whose extension from
	 * getFileExtension is in scanInfo.excludedPaths. Example: with excludedPaths {"log"}, a.log is
	 * added and a.txt is not.
	 */
	private void scanDirectoryRecursive(String folderPath, ScanConfig scanInfo, boolean disableSubScanning)
	{
		if (cancelled)
			return;
		File folderDir = new File(folderPath);
		if (folderDir == null || !folderDir.exists() || !folderDir.isDirectory())
			return;
		File[] files = null;
		// A listing error ends the walk of this folder only; the caller's loop carries on with its
		// next entry.
		try
		{
			files = folderDir.listFiles();
		}
		catch (OutOfMemoryError ex)
		{
			return;
		}
		catch (StackOverflowError ex)
		{
			return;
		}
		if (files == null || files.length <= 0)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (cancelled)
				return;
			if (files[i] == null || !files[i].exists())
				continue;
			if (files[i].isDirectory())
			{
				if (!disableSubScanning)
				{
					selectedPaths.add(files[i].getAbsolutePath());
					scanDirectoryRecursive(files[i].getAbsolutePath(), scanInfo, disableSubScanning);
				}
			}
			else
			{
				if (scanInfo.enableApk)
				{
					selectedPaths.add(files[i].getAbsolutePath());
				}
				else
				{
					if (scanInfo.excludedPaths != null && scanInfo.excludedPaths.size() > 0)
					{
						String fileExt = getFileExtension(files[i]);
						if (scanInfo.excludedPaths.contains(fileExt))
							selectedPaths.add(files[i].getAbsolutePath());
					}
				}

			}
		}
	}

	/**
	 * Collects all user-defined scan entries into one fresh selectedPaths set and posts it once
	 * with their summed size. Unnamed or missing entries are skipped; a file entry is added as it
	 * is, and a folder entry is walked and added itself only when enableLog is set. selectedSize
	 * only grows here, so the caller resets it first, as scanCustomList does.
	 */
	private void scanCustomEntries(ArrayList<ScanConfig> customScanList)
	{
		selectedPaths = new HashSet<String>();
		for (ScanConfig scanInfo : customScanList)
		{
			if (cancelled)
				return;
			if (scanInfo == null || TextUtils.isEmpty(scanInfo.name))
				continue;
			File scannedObject = new File(scanInfo.name);
			if (scannedObject == null || !scannedObject.exists())
				continue;
			// The size counts every existing entry, even a folder none of whose contents end up
			// selected.
			selectedSize += sizeOf(scannedObject);
			if (scannedObject.isDirectory())
			{
				// enableNotify is passed as disableSubScanning, so with it set only the folder's
				// direct files are considered.
				scanDirectoryRecursive(scanInfo.name, scanInfo, scanInfo.enableNotify);
				if (scanInfo.enableLog)
					selectedPaths.add(scanInfo.name);
			}
			else
				selectedPaths.add(scanInfo.name);
		}
		if (selectedPaths.size() > 0)
		{
			postSelectedEntries(selectedPaths, selectedSize);
		}
	}

	/**
	 * Reports folders from the common rule map whose owning apps are absent. For each rule folder
	 * under each root that is a non-empty, non-excluded directory, every package pattern of the
	 * rule is tested against every package in runningApps; when none matches, the folder is posted
	 * as an unowned item with its size. Any exception ends the whole scan without a report.
	 */
	private void scanCommonRules(List<String> rootPaths, Map<String, String> runningApps, Context ctx)
	{
		try
		{
			Map<String, Map<String, String>> ruleMap = CacheScanner.getCommonRuleMap(ctx);
			for (String keyRule : ruleMap.keySet())
			{
				for (String rootPath : rootPaths)
				{
					File fold = new File(rootPath + keyRule);
					if (fold == null || !fold.isDirectory() || isEmptyDir(fold.getAbsolutePath())
							|| isExcludedPath(fold.getAbsolutePath()))
						continue;
					// When no pattern matches, label holds the label of the last pattern tested,
					// which for a rule with a single pattern is its only label.
					String label = null;
					boolean result = false;
					Map<String, String> ruleInnerMap = ruleMap.get(keyRule);
					for (String ruleValue : ruleInnerMap.keySet())
					{
						label = ruleInnerMap.get(ruleValue);
						for (String pkg : runningApps.keySet())
						{
							if (CacheCleaner.isCommonPattern(ruleValue, pkg))
							{
								result = true;
								break;
							}
						}
						if (result)
						{
							break;
						}
					}
					if (!result)
					{
						postScanPath(fold.getAbsolutePath());
						addAppItem(fold, label, label, sizeOf(fold));
					}
				}
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Posts the empty folders as one type 2 item named from a string resource, summing sizeOf over
	 * the paths that still exist.
	 */
	private void postPathList(Set<String> pathList)
	{
		long size = 0;
		ClearItem item = new ClearItem(10, null, 0, null, 2, true, null, null, null, null);
		item.type = 2;
		item.paths = pathList;
		item.name = context.getResources().getString(2131231037);
		for (String pp : pathList)
		{
			File f = new File(pp);
			if (f.exists())
				size += sizeOf(f);
		}
		item.size = size;
		item.subType = 2;
		postResult(item);
	}

	/**
	 * Posts the custom scan entries as one type 41 item carrying the size the caller summed,
	 * instead of measuring the paths again.
	 */
	private void postSelectedEntries(Set<String> pathList, long size)
	{
		ClearItem item = new ClearItem(2, null, 0, null, 2, true, null, "", "", null);
		item.type = 41;
		item.paths = pathList;
		item.size = size;
		item.subType = 2;
		postResult(item);
	}

	/**
	 * Posts the paths collected under one folder as a type 4 item titled with named.summary; its
	 * size is that of the whole root folder, not the sum of the collected paths, and named.enabled
	 * picks 2 or 1 for the fifth constructor argument.
	 */
	private void postCustomFolderResult(Set<String> pathList, File rootFile, NamedItem named)
	{
		ClearItem item = new ClearItem(10, null, 0, null, named.enabled ? 2 : 1, true, null, named.summary,
				rootFile.getAbsolutePath(), null);
		item.type = 4;
		item.paths = pathList;
		item.size = sizeOf(rootFile);
		item.subType = 2;
		postResult(item);
	}

	/**
	 * True when the lower-cased src contains str; str is used as given, so it must already be
	 * lower case, as the "android/data" passed by scanInfoFolderForEmpty is.
	 */
	private boolean containsIgnoreCase(String str, String src)
	{
		return src.toLowerCase().indexOf(str) != -1;
	}

	// false when an installed rule of the package already covers a non-trivial folder below the path
	private boolean isNotProtected(String pkg, String cacheStoreFullPath, String rootPath)
	{

		// With no per-package rules at all, no rule can cover the path.
		if (packageRules.size() == 0)
			return true;

		// One hard-coded package always counts as protected, whatever its rules.
		if (pkg.toLowerCase().equals("com.ea.game.simcitymobile_row"))
		{
			return false;
		}

		if (!packageRules.containsKey(pkg))
			return true;
		List<RuleEntry> rules = packageRules.get(pkg);
		for (RuleEntry rule : rules)
		{
			String path = rule.path;
			// Only rules whose path contains the cache path, ignoring case, can cover it; for
			// Android/data/p/cache that includes a rule on Android/data/p/cache/images.
			if (!path.toLowerCase().contains(cacheStoreFullPath.toLowerCase()))
				continue;

			File folder = new File(rootPath + path);
			if (folder.exists() && folder.isDirectory())
			{
				long size = DB_PW_Assistant.getInstance().mgetpathsize(folder.getAbsolutePath());
				// The threshold is strict: a covered folder measured at exactly 4096 leaves the
				// path unprotected, while 4097 protects it.
				if ((size > 4096))
				{
					return false;

				}
			}

		}
		return true;
	}

	/**
	 * Handles a folder under Android/data whose name fits ruleStr. It must be a non-empty,
	 * non-excluded directory; its owner is the name minus its last four characters, so x.y.z-ext
	 * gives x.y.z. If that owner is installed the folder becomes its cache item, otherwise it is
	 * posted as unowned under defaultName. Returning true tells scanCommonRuleCache to skip every
	 * other check for this folder; any exception gives false.
	 */
	private boolean matchCommonPatternDir(String pkg, String cacheStoreFullPath, String ruleStr, String rootPath,
			String defaultName)
	{
		try
		{
			if (CacheCleaner.isCommonPattern(ruleStr, pkg))
			{
				File folder = new File(cacheStoreFullPath + File.separator + pkg);
				if (folder != null && folder.exists() && folder.isDirectory() && !isEmptyDir(folder.getAbsolutePath())
						&& !isExcludedPath(folder.getAbsolutePath()))
				{
					// strip the "-ext" suffix to get the owning package
					String packageName = pkg.substring(0, pkg.length() - 4);
					// The folder is labelled with rootPath, which here is the first string
					// resource passed by scanCommonRuleCache.
					if (installedApps.containsKey(packageName))
						addCacheItem(folder, "", packageName, rootPath, false, true, 0);
					else
					{
						postScanPath(folder.getAbsolutePath());
						addAppItem(folder, defaultName, defaultName, sizeOf(folder));
					}
					return true;
				}
			}

		}
		catch (Exception e)
		{

		}
		return false;
	}

	/**
	 * Decides whether a path is excluded. Without rules it is exact membership in excludedPaths.
	 * With rules, each rule whose path holds "<<<" has the marker stripped and is searched in the
	 * form of the path returned by getAppRootDirFromFullPath; on a match, any excluded path in
	 * which the same expression is found makes the path excluded. Rules with plain paths never
	 * exclude in this mode, and an empty path or any exception gives false.
	 */
	private boolean isWhitelistedRule(String str, List<RuleEntry> residualItems)
	{
		try
		{
			if (residualItems == null)
			{
				if (excludedPaths != null && excludedPaths.contains(str))
					return true;
			}
			else
			{
				if (TextUtils.isEmpty(str))
					return false;
				// The expression is matched against this form of the path rather than the absolute
				// path, so it need not include the storage root.
				String rootPathByFullPath = pathHelper.getAppRootDirFromFullPath(rootPaths, str);
				for (RuleEntry rule : residualItems)
				{
					if (TextUtils.isEmpty(rule.path) || rule.path.contains("<<<"))
					{
						Pattern pattern = Pattern.compile(rule.path.replace("<<<", ""));
						Matcher matcher = pattern.matcher(rootPathByFullPath);
						if (!matcher.find())
							continue;
						// The excluded entries are searched as whole strings with the same
						// expression, so excluding one folder that fits a wildcard rule excludes
						// every path that rule matches.
						for (String whiteItem : excludedPaths)
						{
							Matcher matcher2 = pattern.matcher(whiteItem);
							if (matcher2.find())
								return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Null gives 0 and a regular file its length; anything else, including a path that does not
	 * exist, is measured by the DB_PW_Assistant helper.
	 */
	private long sizeOf(File file)
	{
		if (file == null)
			return 0;
		if (file.isFile())
			return file.length();
		else
			return DB_PW_Assistant.getInstance().mgetpathsize(file.getPath());
	}

	/**
	 * Resets the counters and sends one asynchronous size query per installed package. The reset
	 * comes before the first query because answers may arrive while the loop is still sending.
	 */
	private void queryPackageSizes()
	{
		try
		{
			// Cleared before sending so callbacks add their apps; it is set again by a failure in
			// any single query, which stops the waiting loop early.
			sizeQueryDone = false;
			totalCacheSize = 0;
			sizeCallbackCount = 0;
			sizeQueryStart = System.currentTimeMillis();
			for (String packageName : installedApps.keySet())
			{
				if (cancelled)
					return;
				getPacakgeCacheSize(packageName);
			}
		}
		catch (Exception e)
		{
			// An exception outside a single query also ends the wait at once instead of after 15
			// s.
			sizeQueryDone = true;
			e.printStackTrace();
		}
	}

	/**
	 * Posts the collected log files as one type 5 item named from a string resource, summing
	 * File.length() of those that still exist.
	 */
	private void postLogFiles(Set<String> pathList)
	{
		long size = 0;
		ClearItem item = new ClearItem(10, null, 0, null, 2, true, null, null, null, null);
		item.type = 5;
		item.paths = pathList;
		item.name = context.getResources().getString(2131231204);
		for (String pp : pathList)
		{
			File f = new File(pp);
			if (f.exists())
				size += f.length();
		}
		item.size = size;
		item.subType = 2;
		postResult(item);
	}

	/**
	 * Exact lookup in excludedPaths: a path below an excluded folder is not excluded by this
	 * check, which is why callers test each candidate folder itself.
	 */
	private boolean isExcludedPath(String file)
	{
		return isWhitelistedRule(file, null);
	}

	/**
	 * Applies the per-package rules to installed packages. A mode 0 rule is skipped when its path
	 * is excluded under any root; otherwise the path under each root where it exists is posted as
	 * a cache item of the package. Other modes are skipped when isWhitelistedRule matches under
	 * any root; otherwise a path holding "/<<<" is expanded per root by scanWildcardRule, and a
	 * plain path is not reported. Cancellation ends the loop.
	 */
	private void scanInstalledRules()
	{
		for (String pkg : installedApps.keySet())
		{
			if (cancelled)
				break;
			// Packages with a null label, or whose trimmed name is no longer a key, are skipped by
			// the test below.
			pkg = pkg.trim();
			if (TextUtils.isEmpty(pkg))
				continue;
			if (installedApps.get(pkg) == null || !packageRules.containsKey(pkg))
				continue;
			List<RuleEntry> rules = packageRules.get(pkg);
			for (RuleEntry rule : rules)
			{
				// Rules are visited in list order, and a package may produce several items, one
				// per rule and existing root.
				if (rule.mode == 0)
				{
					boolean result = false;
					for (String rootPath : rootPaths)
					{
						if (isExcludedPath(rootPath + rule.path))
						{
							result = true;
							break;
						}
					}
					if (!result)
					{
						// The progress event carries the relative rule path, before any root is
						// prepended.
						postScanPath(rule.path);
						for (String rootPath : rootPaths)
						{
							File file = new File(rootPath + rule.path);
							if (file.exists())
								addCacheItem(file, AppUtils2.getNameByPackage(context, rule.packageName), rule.packageName,
										rule.label, 1 == rule.mode, 1 == rule.defaultChecked, 0);
						}
					}
				}
				else
				{
					// The package's whole rule list is passed, so any of its wildcard rules
					// together with an excluded path can exclude this one.
					boolean result = false;
					for (String rootPath : rootPaths)
					{
						if (isWhitelistedRule(rootPath + rule.path, packageRules.get(pkg)))
						{
							result = true;
							break;
						}
					}

					try
					{
						if (!result)
						{
							// An exception while expanding one rule is printed and the next rule
							// is tried.
							if (rule.path.contains("/<<<"))
							{
								for (String rootPath : rootPaths)
								{
									if (!cancelled)
										scanWildcardRule(rootPath + rule.path, rule);
									else
										return;

								}
							}

						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Collects database files below folder into selectedPaths: every file whose path ends in "db",
	 * such as app.db, and every folder that is empty or cannot be listed. A non-empty folder is
	 * walked but not added itself.
	 */
	private void collectDbFiles(File folder)
	{
		if (cancelled)
			return;
		if (!folder.exists())
			return;
		if (folder.isFile())
		{
			// The test is a plain suffix, so a file named mydb is collected as well as app.db.
			if (!TextUtils.isEmpty(folder.getAbsolutePath()) && folder.getAbsolutePath().endsWith("db"))
				selectedPaths.add(folder.getAbsolutePath());
			return;
		}
		else
		{
			try
			{
				File[] files = folder.listFiles();
				// A folder whose listing is null or empty is added whole, so it is cleaned along
				// with the database files.
				if (files == null || files.length <= 0)
				{
					selectedPaths.add(folder.getAbsolutePath());
					return;
				}
				for (int i = 0; i < files.length; i++)
				{
					collectDbFiles(files[i]);
				}
			}
			catch (OutOfMemoryError e)
			{}
		}
	}

	/**
	 * Posts the collected temp files as one type 6 item named from a string resource, summing
	 * File.length() of those that still exist.
	 */
	private void postTempFiles(Set<String> pathList)
	{
		long size = 0;
		ClearItem item = new ClearItem(10, null, 0, null, 2, true, null, null, null, null);
		item.type = 6;
		item.paths = pathList;
		item.name = context.getResources().getString(2131231506);
		for (String pp : pathList)
		{
			File f = new File(pp);
			if (f.exists())
				size += f.length();
		}
		item.size = size;
		item.subType = 2;
		postResult(item);
	}

	/**
	 * Receives a path prefix despite the parameter name. For every residual-rule prefix for which
	 * CacheCleaner.isChildDir holds against this path, it returns true as soon as one of that
	 * prefix's rules names an installed package; exceptions give false.
	 */
	private boolean matchesResidualRule(String pkg)
	{
		try
		{
			for (String prefix : residualRules.keySet())
			{
				// Every key is checked, so an installed owner listed under another qualifying
				// prefix also keeps the path from being reported.
				if (!CacheCleaner.isChildDir(pkg, prefix))
					continue;
				List<ResidualRule> residualItems = residualRules.get(prefix);
				for (ResidualRule item : residualItems)
				{
					if (isInstalledPackage(item.packageName))
						return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports residue of apps that are no longer installed, in two passes. The first uses a stored
	 * list of packages and their per-package rules; the second walks all residual rules keyed by
	 * path prefix and reports each prefix whose owners are all absent. Both passes check
	 * exclusions per root and stop on cancellation.
	 */
	private void scanUninstalledPackages()
	{
		Map<String, String> cachedUninstalledApps = new HashMap<String, String>();
		if (cancelled)
			return;
		try
		{
			// The stored value is a JSON array of objects with packageName and appName; the
			// default "initial" means nothing was stored and skips the first pass.
			String str = ApplicationEx.getInstance().getGlobalSettingPreference()
					.getString(ApplicationEx.STORAGE_PKG_LIST, "initial");

			if (!TextUtils.isEmpty(str) && !str.equals("initial"))
			{
				JSONArray unInstAppArray = new JSONArray(str);
				for (int i = 0; i < unInstAppArray.length(); i++)
				{
					JSONObject json = unInstAppArray.getJSONObject(i);
					String pkg = json.getString("packageName");
					String label = json.getString("appName");
					// Packages still present in ApplicationEx's installed map are left out, so
					// only absent ones are candidates.
					if (!ApplicationEx.getInstance().getInstallAppMap().containsKey(pkg))
					{
						cachedUninstalledApps.put(pkg, label);
					}
				}
			}
			for (String pkg : cachedUninstalledApps.keySet())
			{
				if (cancelled)
					return;
				if (TextUtils.isEmpty(pkg))
					continue;
				pkg = pkg.trim();
				if (cachedUninstalledApps.get(pkg) == null)
					continue;
				String label = cachedUninstalledApps.get(pkg);
				// A candidate without per-package rules has nothing to look for and is skipped.
				if (!packageRules.containsKey(pkg))
					continue;
				List<RuleEntry> rules = packageRules.get(pkg);
				for (RuleEntry rule : rules)
				{
					boolean result = false;
					for (String rootPath : rootPaths)
					{
						if (isExcludedPath(rootPath + rule.path))
						{
							result = true;
							break;
						}
					}
					if (!result)
					{
						// A mode 0 path is reported as a whole under every root where it exists,
						// labelled with the stored app name and titled with the package name.
						if (rule.mode == 0)
						{
							postScanPath(rule.path);
							for (String rootPath : rootPaths)
							{
								File file = new File(rootPath + rule.path);
								long size = sizeOf(file);
								if (file.exists())
									addAppItem(file, pkg, label, size);
							}
						}
						else
						{
							// Wildcard rules are skipped when any root's path matches
							// isWhitelistedRule together with an excluded entry; the others are
							// expanded by scanForResidualByReg.
							boolean result_2 = false;
							for (String rootPath : rootPaths)
							{
								if (isWhitelistedRule(rootPath + rule.path, packageRules.get(pkg)))
								{
									result_2 = true;
									break;
								}
							}
							if (!result_2)
							{
								try
								{
									scanForResidualByReg(rule, pkg, label);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The second pass runs even when the first threw, since the exception above is caught
		// before reaching this loop.
		for (String pathPrefix : residualRules.keySet())
		{
			if (cancelled)
				return;
			if (TextUtils.isEmpty(pathPrefix))
				continue;
			pathPrefix = pathPrefix.trim();
			if (residualRules.get(pathPrefix) == null)
				continue;
			boolean result_exculed = false;
			for (String rootPath : rootPaths)
			{
				if (isExcludedPath(rootPath + pathPrefix))
				{
					result_exculed = true;
					break;
				}
			}
			if (result_exculed)
				continue;
			List<ResidualRule> residualItems = residualRules.get(pathPrefix);
			boolean found = false;
			for (ResidualRule item : residualItems)
			{
				// A prefix holding two or more ">>>" markers skips the ownership checks here; for
				// it, each matched name is tested as a package further down instead.
				if (pathPrefix.indexOf(">>>") != -1 && pathPrefix.lastIndexOf(">>>") != pathPrefix.indexOf(">>>"))
				{
					found = false;
					break;
				}
				else if (isInstalledPackage(item.packageName))
				{
					found = true;
					break;
				}
				else if (!TextUtils.isEmpty(item.appName) && isInstalledAppName(item.appName.trim().toLowerCase()))
				{
					found = true;
					break;
				}
			}
			// Any installed owner, by package or by label, keeps the whole prefix from being
			// reported under every root.
			if (found)
				continue;
			try
			{
				for (String rootPath : rootPaths)
				{
					String finalPath = rootPath + File.separator + pathPrefix;
					String complete = "";
					String filePath = "";
					String regRule = "";
					List<String> matchedInnerPaths = new ArrayList<String>();
					// a pair of ">>>" marks a regular expression over the file name
					if (finalPath.indexOf(">>>") != -1 && pathPrefix.lastIndexOf(">>>") != pathPrefix.indexOf(">>>"))
					{
						// Example: root /sdcard and prefix data/>>>com\.a.*>>> give finalPath
						// /sdcard/data/>>>com\.a.*>>>, filePath /sdcard/data/ and regRule
						// /sdcard/data/com\.a.*; the child /sdcard/data/com.a.b matches, and its
						// name after filePath, com.a.b, is then tested as a package.
						complete = finalPath.substring(finalPath.indexOf(">>>")).replace(">>>", "");
						filePath = finalPath.substring(0, finalPath.indexOf(">>>"));
						regRule = finalPath.replace(">>>", "");
						String[] files = (File.separator + pathPrefix).split("/");
						if (files == null)
							continue;
						// The listed folder is filePath cut after its last separator, so a marker
						// in the middle of a name, as in /sdcard/data/abc>>>, still lists
						// /sdcard/data/.
						File folderFile = new File(filePath.substring(0, filePath.lastIndexOf(File.separator) + 1));
						try
						{
							File[] matchedFiles = folderFile.listFiles();
							if (matchedFiles == null || matchedFiles.length == 0)
								continue;
							for (File matchedFile : matchedFiles)
							{
								if (cancelled)
									return;
								if (matchedFile == null || !matchedFile.exists())
									continue;
								// The whole expression is searched in the child's absolute path,
								// so it also has to match the root part of the path.
								Pattern pattern = Pattern.compile(regRule);
								pathHelper.getAppRootDirFromFullPath(rootPaths, matchedFile.getAbsolutePath());
								Matcher matcher = pattern.matcher(matchedFile.getAbsolutePath());
								if (!matcher.find())
									continue;
								complete = matchedFile.getAbsolutePath().substring(filePath.length());
								// A matched name that is an installed package, or a "+" joined
								// list holding one, is not reported.
								if (!isInstalledPackage(complete))
									matchedInnerPaths.add(matchedFile.getAbsolutePath());
							}
						}
						catch (OutOfMemoryError e)
						{
							continue;
						}
						if (matchedInnerPaths.size() > 0)
						{
							for (String path : matchedInnerPaths)
							{
								File file = new File(path);
								if (file == null || !file.exists())
									continue;
								postScanPath(finalPath);
								long size = sizeOf(file);
								// These items are titled with the matched name and labelled with a
								// fixed string resource rather than a rule's app name, and
								// matchesResidualRule is not consulted.
								addAppItem(file, path.substring(filePath.length()), context.getResources().getString(2131231845), size);
							}
						}
						// The ">>>" form is complete here; the code below serves the "/<<<" form
						// and plain prefixes.
						continue;
					}
					else if (finalPath.contains("/<<<"))
					{
						// The "/<<<" form lists the folder in front of the first wildcard and
						// builds a path pattern in the same way as scanForResidualByReg.
						filePath = finalPath.substring(0, finalPath.indexOf("/<<<"));
						String[] files = (File.separator + pathPrefix).split("/");
						if (files == null)
							continue;
						File folderPackageFile = new File(filePath);
						try
						{
							File[] folderPackageFiles = folderPackageFile.listFiles();
							if (folderPackageFiles == null || folderPackageFiles.length == 0)
								continue;
							for (File folderPackageFilelet : folderPackageFiles)
							{
								if (cancelled)
									return;
								if (folderPackageFilelet == null || !folderPackageFilelet.exists())
									continue;
								// The expression is matched against the child's path as returned
								// by getAppRootDirFromFullPath, not its absolute path.
								String rootPathByFullPath = pathHelper.getAppRootDirFromFullPath(rootPaths,
										folderPackageFilelet.getAbsolutePath());
								String fullPathReg = "";
								// The pattern is formed from the components up to and including
								// the first one starting with "<<<", joined with "/" and with the
								// marker removed.
								for (int fi = 0; fi < files.length; fi++)
								{
									if (cancelled)
										return;
									if (!TextUtils.isEmpty(files[fi]))
										fullPathReg = fullPathReg + "/" + files[fi];
									if (files[fi].startsWith("<<<"))
										break;
								}
								fullPathReg = fullPathReg.replace("<<<", "");
								Pattern pattern = Pattern.compile(fullPathReg);
								Matcher matcher = pattern.matcher(rootPathByFullPath);
								if (matcher.find())
								{
									String realPath = "";
									String items[] = new String[files.length];
									for (int fi = 0; fi < files.length; fi++)
									{
										if (cancelled)
											return;
										// Every component starting with "<<<" is replaced by the
										// same child name, so a second wildcard does not get its
										// own expansion here.
										if (!TextUtils.isEmpty(files[fi]) && files[fi].startsWith("<<<"))
											items[fi] = folderPackageFilelet.getName();
										else
											items[fi] = files[fi];
									}
									for (String t : items)
									{
										if (!TextUtils.isEmpty(t))
											realPath = realPath + "/" + t;
									}
									// The rebuilt path is relative, so the current root is put in
									// front of it.
									matchedInnerPaths.add(rootPath + realPath);
								}

							}
						}
						catch (OutOfMemoryError e)
						{
							continue;
						}
					}
					// Matches are reported with the package name and app name of the first
					// non-null residual rule of the prefix, unless matchesResidualRule finds an
					// installed owner under a related prefix.
					if (matchedInnerPaths.size() > 0)
					{
						for (String path : matchedInnerPaths)
						{
							File file = new File(path);
							if (file == null || !file.exists())
								continue;
							postScanPath(finalPath);
							long size = sizeOf(file);
							ResidualRule item = null;
							for (ResidualRule it : residualRules.get(pathPrefix))
							{
								if (it == null)
									continue;
								item = it;
								break;
							}
							// A prefix whose rule list holds only nulls reports nothing.
							if (item != null && !matchesResidualRule(pathPrefix))
								addAppItem(file, item.packageName, item.appName, size);
						}
					}
					else
					{
						// A plain prefix, or a wildcard one with no match under this root, is
						// checked as a literal path under the root.
						File file = new File(finalPath);
						if (file == null || !file.exists())
							continue;
						postScanPath(finalPath);
						long size = sizeOf(file);
						ResidualRule item = null;
						for (ResidualRule it : residualRules.get(pathPrefix))
						{
							if (it == null)
								continue;
							item = it;
							break;
						}
						if (item != null && !matchesResidualRule(pathPrefix))
							addAppItem(file, item.packageName, item.appName, size);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adds every file and every folder below, and including, folder to selectedPaths. A folder is
	 * added after its children, and one that cannot be listed is still added.
	 */
	private void collectAllFiles(File folder)
	{
		if (cancelled)
			return;
		if (!folder.exists())
			return;
		if (folder.isFile())
		{
			selectedPaths.add(folder.getAbsolutePath());
			return;
		}
		else
		{
			try
			{
				File[] files = folder.listFiles();
				if (files != null && files.length > 0)
				{
					for (int i = 0; i < files.length; i++)
					{
						collectAllFiles(files[i]);
					}
				}
				// The folder itself is added even when it is empty or its listing failed.
				selectedPaths.add(folder.getAbsolutePath());
			}
			catch (OutOfMemoryError e)
			{}
		}
	}

	/**
	 * Posts the cache folders of uninstalled packages as one type 2 item named from a string
	 * resource.
	 */
	private void postCommonRuleFiles(Set<String> pathList)
	{
		if (pathList == null || pathList.size() == 0)
			return;
		ClearItem item = new ClearItem(10, null, 0, null, 2, true, null, null, null, null);
		item.type = 2;
		item.paths = pathList;
		item.name = context.getResources().getString(2131231583);
		long totalSize = 0;
		for (String tempPath : pathList)
		{
			File fold = new File(tempPath);
			if (fold.exists())
			{
				totalSize += sizeOf(fold);
			}
		}
		item.size = totalSize;
		item.subType = 2;
		// The item is dropped when all listed folders measure 0 in total, even though the set was
		// not empty.
		if (totalSize > 0)
			postResult(item);
	}

	// package names may be joined with "+"; true if any of them is installed
	private boolean isInstalledPackage(String pkg)
	{
		if (!TextUtils.isEmpty(pkg) && pkg.indexOf("+") != -1)
		{
			// Parts are trimmed, so "a.b + c.d" finds c.d; a single name is looked up untrimmed,
			// and a string of only "+" signs gives false.
			String[] pkgs = pkg.split("\\+");
			if (pkgs != null)
			{
				for (String s : pkgs)
				{
					if (!TextUtils.isEmpty(s) && installedApps.containsKey(s.trim()))
						return true;
				}
				return false;
			}
		}
		else
		{
			// Without a "+", an empty or null name is never installed.
			if (!TextUtils.isEmpty(pkg))
				return installedApps.containsKey(pkg);
			return false;
		}

		return false;
	}

	/**
	 * Returns the text after the last dot, keeping its case; a name with no dot, or whose only dot
	 * is its first character, gives an empty string.
	 */
	private String getFileExtension(File file)
	{
		String name = file.getName();
		// Examples: photo.JPG gives JPG, archive.tar.gz gives gz, .nomedia and README give "".
		return name.lastIndexOf(".") != -1 && name.lastIndexOf(".") != 0 ? name.substring(name.lastIndexOf(".") + 1)
				: "";
	}

	/**
	 * Resets selectedSize before walking, since scanCustomEntries only adds to it; an empty stored
	 * list posts nothing.
	 */
	private void scanCustomList()
	{
		selectedSize = 0;
		ArrayList<ScanConfig> customScanList = CustomFolderStore.getAllCustomList(context);
		if (customScanList.size() > 0)
		{
			scanCustomEntries(customScanList);
		}
	}

	/**
	 * Exact, case-sensitive lookup among the labels of installed apps.
	 */
	private boolean isInstalledAppName(String appName)
	{
		if (TextUtils.isEmpty(appName))
			return false;
		return installedApps.containsValue(appName);
	}

	/**
	 * Handles one hard-coded game folder below each root. If any installed package fits the
	 * pattern in isDegooPackage, only its .tmp subfolder is offered, once per such package, as
	 * that package's cache item; otherwise the whole folder is offered as unowned. Missing, empty
	 * or excluded folders are skipped in both cases.
	 */
	private void scanDegooFolders()
	{
		List<String> degooPackages = new ArrayList<String>();
		for (String runningApp : installedApps.keySet())
		{
			if (isDegooPackage(runningApp))
				degooPackages.add(runningApp);
		}
		// With several fitting packages the same .tmp folder is posted once for each of them.
		if (degooPackages.size() > 0)
		{
			for (String rootPath : rootPaths)
			{
				File hdDegooFolder = new File(rootPath + File.separator + "DegooGame/.tmp");
				if (hdDegooFolder == null || !hdDegooFolder.exists() || !hdDegooFolder.isDirectory()
						|| isEmptyDir(hdDegooFolder.getAbsolutePath()) || isExcludedPath(hdDegooFolder.getAbsolutePath()))
					continue;
				for (String packageName : degooPackages)
				{
					addCacheItem(hdDegooFolder, "", packageName, context.getString(2131231705), false, true, 0);
				}
			}
		}
		else
		{
			// With no fitting package the whole folder is reported, titled and labelled with one
			// string resource.
			for (String rootPath : rootPaths)
			{
				File hdDegooFolder = new File(rootPath + File.separator + "DegooGame");
				if (hdDegooFolder == null || !hdDegooFolder.exists() || !hdDegooFolder.isDirectory()
						|| isEmptyDir(hdDegooFolder.getAbsolutePath()) || isExcludedPath(hdDegooFolder.getAbsolutePath()))
					continue;
				postScanPath(hdDegooFolder.getAbsolutePath());
				long size = sizeOf(hdDegooFolder);
				addAppItem(hdDegooFolder, context.getResources().getString(2131231706),
						context.getResources().getString(2131231706), size);
			}
		}
	}

	/**
	 * Offers cache subfolders of installed packages found in hard-coded places below one root, in
	 * two parts. The first lists each parent folder and appends a fixed suffix after every child
	 * named like an installed package; the second reports a fixed folder for the first installed
	 * package that fits one of its patterns. Missing, excluded or empty candidates are skipped.
	 */
	private void scanHardcodedCacheDirs(String rootPath)
	{
		// key: parent folder, value: suffix appended after the package folder
		Map<String, String> appCacheDirs = new ArrayMap<String, String>();
		// Keys end with a slash, so the parent folder, child name and suffix join without extra
		// separators; the empty key means the children of the root itself.
		appCacheDirs.put("secpay/data/", "/apks");
		appCacheDirs.put("com.qihoo360.mobilesafe/", "");
		appCacheDirs.put("hiidosdk/hdstatis/", "/hdstatis_/d{8}/.log");
		appCacheDirs.put("hiidosdk/hdstatis/", "/<<");
		appCacheDirs.put("Mob/", "/cache");
		appCacheDirs.put("", "/__FOX_XUNIQ__");
		for (Entry<String, String> appCacheDir : appCacheDirs.entrySet())
		{
			String dirName = rootPath + File.separator + appCacheDir.getKey();
			File hdDegooFolder = new File(dirName);
			if (hdDegooFolder == null || !hdDegooFolder.exists())
				continue;
			File[] files = null;
			try
			{
				files = hdDegooFolder.listFiles();
			}
			catch (OutOfMemoryError e)
			{
				// An out-of-memory listing ends the whole method, including the pattern rules
				// further down.
				return;
			}
			if (files == null || files.length == 0)
				continue;
			for (File file : files)
			{
				if (cancelled)
					return;
				if (file == null || !file.exists())
					continue;
				String fileName = file.getName();
				// Only children whose name is an installed package, or a "+" joined list holding
				// one, are candidates.
				if (TextUtils.isEmpty(fileName) || !isInstalledPackage(fileName))
					continue;
				// Example: root /sdcard, key Mob/, child com.a.b and suffix /cache give
				// /sdcard/Mob/com.a.b/cache.
				File cacheFolder = new File(dirName + fileName + appCacheDir.getValue());
				if (cacheFolder == null || !cacheFolder.exists() || isExcludedPath(cacheFolder.getAbsolutePath())
						|| isEmptyDir(cacheFolder.getAbsolutePath()))
					continue;
				addCacheItem(cacheFolder, "", fileName, context.getString(2131230881), false, true, 0);
			}
		}
		// Second part: folder path to package pattern and label; the first installed package that
		// fits any pattern claims the folder for its cache item.
		Map<String, Map<String, String>> pathRules = new ArrayMap<String, Map<String, String>>();
		Map<String, String> smsRules = new ArrayMap<String, String>();
		smsRules.put("com.gau.go.launcherex.theme.*", context.getString(2131230881));
		smsRules.put("com.jb.gosms.pctheme.*", context.getString(2131230881));
		pathRules.put("/ThemePageShare/sms.config", smsRules);

		Map<String, String> privacyLock = new ArrayMap<String, String>();
		privacyLock.put("com.szipcs.*privacylock", context.getString(2131230881));
		pathRules.put("/.privacyguard_cache", privacyLock);

		Map<String, String> lockRules = new ArrayMap<String, String>();
		lockRules.put("com.wow.*.lock.screen", context.getString(2131230881));
		pathRules.put("/.sysstudio", lockRules);

		Map<String, String> weplayRules = new ArrayMap<String, String>();
		weplayRules.put("vn.weplay.*", context.getString(2131230881));
		pathRules.put("/WePlay/AdvCached", weplayRules);

		Map<String, String> holathemelauncherRules = new ArrayMap<String, String>();
		holathemelauncherRules.put("com.hola.*", context.getString(2131230765));
		pathRules.put("/holalaunchertheme/store", holathemelauncherRules);

		Map<String, String> holathemelauncherRulesthumb = new ArrayMap<String, String>();
		holathemelauncherRulesthumb.put("com.hola.*", context.getString(2131230765));
		pathRules.put("/holalaunchertheme/.cache", holathemelauncherRulesthumb);

		for (Entry<String, Map<String, String>> rule : pathRules.entrySet())
		{
			String categoryThemeFullPath = rootPath + rule.getKey();
			File categoryThemeFolder = new File(categoryThemeFullPath);
			if (categoryThemeFolder == null || !categoryThemeFolder.exists())
				continue;
			boolean result = false;
			String string = context.getString(2131230881);
			Map<String, String> itemMap = rule.getValue();
			String pkg = "";
			// Patterns are tried in the map's own iteration order, and the first match decides
			// both the owning package and the label.
			for (String ruleKey : itemMap.keySet())
			{
				for (String packagename : installedApps.keySet())
				{
					if (CacheCleaner.isCommonPattern(ruleKey, packagename))
					{
						result = true;
						pkg = packagename;
						string = itemMap.get(ruleKey);
						break;
					}
				}
				if (result)
					break;
			}
			// A plain file passes the emptiness test; a directory must have at least one entry to
			// be offered.
			if (!result || isExcludedPath(categoryThemeFolder.getAbsolutePath())
					|| categoryThemeFolder.isDirectory() && isEmptyDir(categoryThemeFolder.getAbsolutePath()))
				continue;
			addCacheItem(categoryThemeFolder, "", pkg, string, false, true, 0);
		}
	}

	/**
	 * Offers the .thumbnails folder under the public DCIM directory as one file item when it has
	 * any entry; the set holds a single path, so the loop runs at most once.
	 */
	private void scanThumbnails()
	{
		Set<String> dcimList = new HashSet<String>();
		File externalStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		String dcimFullPath = externalStorageDirectory.getAbsolutePath();
		String rootImageFolder = dcimFullPath + File.separator + ".thumbnails";
		dcimList.add(rootImageFolder);
		// Cancellation is checked before the folder is looked at, so a cancelled scan reports
		// nothing here.
		for (String dcim : dcimList)
		{
			if (cancelled)
				break;
			File thumbnailFolder = new File(dcim);
			if (thumbnailFolder == null || !thumbnailFolder.exists() || !thumbnailFolder.isDirectory())
				continue;
			try
			{
				File[] files = thumbnailFolder.listFiles();
				if (files != null && files.length > 0)
				{
					postScanPath(dcim);
					addFileItem(thumbnailFolder);
					break;
				}
			}
			catch (OutOfMemoryError e)
			{}
		}
	}

	/**
	 * True when the path contains any entry from getIgnoredPaths, which builds a fresh one-entry
	 * list on each call; matching is case-sensitive.
	 */
	private boolean isIgnoredLog(String path)
	{
		List<String> ignoredPathSet = getIgnoredPaths();
		for (String ignore : ignoredPathSet)
		{
			if (path.contains(ignore))
			{
				return true;
			}
		}
		return false;
	}

	// key: folder below a storage root, value: package patterns of the owning apps mapped to the shown label
	public static Map<String, Map<String, String>> getCommonRuleMap(Context context)
	{
		// Built anew on every call, reading each label from resources; ArrayMap does not iterate
		// in insertion order, so callers must not rely on the order of rules.
		Map<String, Map<String, String>> pathRules = new ArrayMap<String, Map<String, String>>();

		Map<String, String> whiteList1 = new ArrayMap<String, String>();
		whiteList1.put("com.greenleaf.android.*", context.getResources().getString(2131231809));
		pathRules.put("/offlineDict", whiteList1);
		Map<String, String> whiteList2 = new ArrayMap<String, String>();
		whiteList2.put("com.greenleaf.android.*", context.getResources().getString(2131231809));
		pathRules.put("/flashcards", whiteList2);
		Map<String, String> whiteList3 = new ArrayMap<String, String>();
		whiteList3.put("jp.mbga.*", context.getResources().getString(2131231707));
		pathRules.put("/.dena/mobage", whiteList3);

		Map<String, String> whiteList22 = new ArrayMap<String, String>();
		whiteList22.put("com.herocraft.*", context.getResources().getString(2131231812));
		pathRules.put("/herocraft", whiteList22);

		Map<String, String> whiteList29 = new ArrayMap<String, String>();
		whiteList29.put("mominis.Generic_Android.*", context.getResources().getString(2131231864));
		pathRules.put("/.mominis_playscape", whiteList29);

		Map<String, String> whiteList34 = new ArrayMap<String, String>();
		whiteList34.put("com.zoiper.android.*", context.getResources().getString(2131231917));
		pathRules.put("/zoiper", whiteList34);

		Map<String, String> whiteList = new ArrayMap<String, String>();
		whiteList.put("com.acer.*", context.getResources().getString(2131231653));
		pathRules.put("/AOP/acer", whiteList);

		Map<String, String> whiteList4 = new ArrayMap<String, String>();
		whiteList4.put("com.xunlei.*", context.getResources().getString(2131231960));
		pathRules.put("/CLOUDPLAY", whiteList4);

		Map<String, String> whiteList5 = new ArrayMap<String, String>();
		whiteList5.put("com.xunlei.*", context.getResources().getString(2131231960));
		pathRules.put("/.thunder_backup", whiteList5);

		Map<String, String> whiteList6 = new ArrayMap<String, String>();
		whiteList6.put("com.netease.*", context.getResources().getString(2131231849));
		pathRules.put("/netease/mpay/preference", whiteList6);

		Map<String, String> whiteList7 = new ArrayMap<String, String>();
		whiteList7.put("com.pk51.snk.*", context.getResources().getString(2131231828));
		pathRules.put("/51PK", whiteList7);

		Map<String, String> whiteList8 = new ArrayMap<String, String>();
		whiteList8.put("org.cocos2d.*", context.getResources().getString(2131231723));
		pathRules.put("/Android/data/com.cocospay", whiteList8);

		Map<String, String> whiteList12 = new ArrayMap<String, String>();
		whiteList12.put("com.ubisoft.*", context.getResources().getString(2131231952));
		pathRules.put("/ubisoft", whiteList12);

		Map<String, String> whiteList13 = new ArrayMap<String, String>();
		whiteList13.put("com.KodGames.QinMoon.*", context.getResources().getString(2131231697));
		pathRules.put("/QinMoonMBI", whiteList13);

		Map<String, String> whiteList14 = new ArrayMap<String, String>();
		whiteList14.put("com.dreambrother.*", context.getResources().getString(2131231936));
		pathRules.put("/com.dreambrother", whiteList14);

		Map<String, String> whiteList15 = new ArrayMap<String, String>();
		whiteList15.put("com.kongregate.mobile.*", context.getResources().getString(2131231829));
		pathRules.put("/.kongregate", whiteList15);

		Map<String, String> whiteList16 = new ArrayMap<String, String>();
		whiteList16.put("com.pocketgems.android.secretpassages.*", context.getResources().getString(2131231865));
		pathRules.put("/pocketgems", whiteList16);

		Map<String, String> whiteList17 = new ArrayMap<String, String>();
		whiteList17.put("com.scoompa.*", context.getResources().getString(2131231915));
		pathRules.put("/scoompa_backup_id", whiteList17);

		Map<String, String> whiteList18 = new ArrayMap<String, String>();
		whiteList18.put("com.netease.*", context.getResources().getString(2131231849));
		pathRules.put("/netease/mcount/logs", whiteList18);

		Map<String, String> whiteList19 = new ArrayMap<String, String>();
		whiteList19.put("com.runtastic.android.*", context.getResources().getString(2131231914));
		pathRules.put("/runtastic", whiteList19);

		Map<String, String> whiteList20 = new ArrayMap<String, String>();
		whiteList20.put("eu.livesport.*", context.getResources().getString(2131231843));
		pathRules.put("/flashscore", whiteList20);

		Map<String, String> whiteList21 = new ArrayMap<String, String>();
		whiteList21.put("com.bf.*", context.getResources().getString(2131231660));
		pathRules.put("/bianfeng", whiteList21);

		Map<String, String> whiteList23 = new ArrayMap<String, String>();
		whiteList23.put("jp.colopl.*", context.getResources().getString(2131231672));
		pathRules.put("/Colopl", whiteList23);

		Map<String, String> whiteList24 = new ArrayMap<String, String>();
		whiteList24.put("com.YouXin.Sunny*", context.getResources().getString(2131231814));
		pathRules.put("/Sunnykitty", whiteList24);

		Map<String, String> whiteList25 = new ArrayMap<String, String>();
		whiteList25.put("com.YouXin.Sunny*", context.getResources().getString(2131231813));
		pathRules.put("/SunnyPuppies", whiteList25);

		Map<String, String> whiteList26 = new ArrayMap<String, String>();
		// A rule may list several patterns; the folder counts as owned when any of them fits an
		// installed package.
		whiteList26.put("com.palmple.*", context.getResources().getString(2131231925));
		whiteList26.put("com.stove.gsptt.googlelive", context.getResources().getString(2131231925));
		whiteList26.put("com.jingdong.*", context.getResources().getString(2131231925));
		whiteList26.put("com.jd.*", context.getResources().getString(2131231925));
		pathRules.put("/.Palmple", whiteList26);

		Map<String, String> whiteList27 = new ArrayMap<String, String>();
		whiteList27.put("com.zeptolab.*", context.getResources().getString(2131231966));
		whiteList27.put("com.tencent.tmgp.CTRO", context.getResources().getString(2131231966));
		whiteList27.put("com.yodo1*", context.getResources().getString(2131231966));
		pathRules.put("/ZeptoLab", whiteList27);

		Map<String, String> whiteList32 = new ArrayMap<String, String>();
		whiteList32.put("com.snailgame.*", context.getResources().getString(2131231944));
		whiteList32.put("com.tencent.tmgp.tjxm", context.getResources().getString(2131231944));
		whiteList32.put("com.snailgameusa.tp", context.getResources().getString(2131231944));
		whiteList32.put("com.kimi.linetw.tjxm", context.getResources().getString(2131231944));
		whiteList32.put("com.kimi.ggplay.tjxmtw", context.getResources().getString(2131231944));
		pathRules.put("/SnailGame", whiteList32);

		Map<String, String> whiteList33 = new ArrayMap<String, String>();
		whiteList33.put("com.catstudio.*", context.getResources().getString(2131231668));
		whiteList33.put("com.dreamstudio.epicdefense0", context.getResources().getString(2131231668));
		pathRules.put("/catstudio", whiteList33);

		Map<String, String> whiteList35 = new ArrayMap<String, String>();
		whiteList35.put("com.mantano.reader.*", context.getResources().getString(2131231839));
		whiteList35.put("com.digibooks4all.tradebit2", context.getResources().getString(2131231839));
		whiteList35.put("com.android.aldiko", context.getResources().getString(2131231839));
		whiteList35.put("com.txtr.android.lenovo", context.getResources().getString(2131231839));
		whiteList35.put("com.aldiko.android", context.getResources().getString(2131231839));
		whiteList35.put("com.txtr.android", context.getResources().getString(2131231839));
		pathRules.put("/.adobe-digital-editions", whiteList35);

		Map<String, String> whiteList36 = new ArrayMap<String, String>();
		whiteList36.put("com.catstudio.*", context.getResources().getString(2131231668));
		whiteList36.put("com.dreamstudio.epicdefense", context.getResources().getString(2131231839));
		whiteList36.put("com.dreamstudio.epicdefense2", context.getResources().getString(2131231839));
		whiteList36.put("com.dreamstudio.bubblebear", context.getResources().getString(2131231839));
		whiteList36.put("com.dreamstudio.ageofwar", context.getResources().getString(2131231839));
		whiteList36.put("com.dreamstudio.magicdefender1", context.getResources().getString(2131231839));
		whiteList36.put("com.dreamstudio.epicdefense0", context.getResources().getString(2131231839));
		pathRules.put("/Android/data/com.catstudio.promo", whiteList36);

		Map<String, String> whiteList37 = new ArrayMap<String, String>();
		whiteList37.put("com.zdworks.*", context.getResources().getString(2131231910));
		pathRules.put("/.zdworks", whiteList37);

		Map<String, String> whiteList3701 = new ArrayMap<String, String>();
		whiteList3701.put("com.zdworks.*", context.getResources().getString(2131231910));
		pathRules.put("/.zdclock", whiteList3701);

		Map<String, String> whiteList290 = new ArrayMap<String, String>();
		whiteList290.put("com.ulmon.android.*", context.getResources().getString(2131231669));
		pathRules.put("/Android/data/com.ulmon.android", whiteList290);

		Map<String, String> whiteList2901 = new ArrayMap<String, String>();
		whiteList2901.put("com.camelgames.*", context.getResources().getString(2131231666));
		pathRules.put("/.camelgames", whiteList2901);

		Map<String, String> whiteList2902 = new ArrayMap<String, String>();
		whiteList2902.put("com.mfw.*", context.getResources().getString(2131231837));
		pathRules.put("/mfw/traveldiary", whiteList2902);
		Map<String, String> whiteList29022 = new ArrayMap<String, String>();
		whiteList29022.put("com.mfw.*", context.getResources().getString(2131231837));
		pathRules.put("/mfo", whiteList29022);
		Map<String, String> whiteList29023 = new ArrayMap<String, String>();
		whiteList29023.put("com.mfw.*", context.getResources().getString(2131231837));
		pathRules.put("/.mfw", whiteList29023);

		Map<String, String> whiteList2903 = new ArrayMap<String, String>();
		whiteList2903.put("com.telltalegames.*", context.getResources().getString(2131231939));
		pathRules.put("/Telltale", whiteList2903);

		Map<String, String> whiteList2904 = new ArrayMap<String, String>();
		whiteList2904.put("com.pokercity.bydrqp.*", context.getResources().getString(2131231720));
		pathRules.put("/pokercity_bydrqp", whiteList2904);

		Map<String, String> whiteList2905 = new ArrayMap<String, String>();
		whiteList2905.put("org.cocos2dx.*", context.getResources().getString(2131231721));
		pathRules.put("/fishingJoy2Backup", whiteList2905);

		Map<String, String> whiteList2906 = new ArrayMap<String, String>();
		whiteList2906.put("com.boyaa.*", context.getResources().getString(2131231661));
		pathRules.put("/.boyaa_private", whiteList2906);

		Map<String, String> whiteList2907 = new ArrayMap<String, String>();
		whiteList2907.put("com.qqgame.*", context.getResources().getString(2131231906));
		pathRules.put("/happyGame", whiteList2907);

		Map<String, String> whiteList2908 = new ArrayMap<String, String>();
		whiteList2908.put("com.pape.nuannew.*", context.getResources().getString(2131231852));
		pathRules.put("/NuanNuanNew", whiteList2908);

		Map<String, String> whiteList2909 = new ArrayMap<String, String>();
		whiteList2909.put("com.douguo.*", context.getResources().getString(2131231708));
		pathRules.put("/douguo", whiteList2909);

		Map<String, String> whiteList2910 = new ArrayMap<String, String>();
		whiteList2910.put("com.moqikaka.*", context.getResources().getString(2131231847));
		whiteList2910.put("com.heitao.*", context.getResources().getString(2131231847));
		pathRules.put("/.moqikaka", whiteList2910);

		Map<String, String> whiteList2911 = new ArrayMap<String, String>();
		whiteList2911.put("com.vxinyou.mof.*", context.getResources().getString(2131231846));
		whiteList2911.put("com.tencent.tmgp.mof", context.getResources().getString(2131231846));
		pathRules.put("/com.vxinyou.mof", whiteList2911);

		Map<String, String> whiteList2912 = new ArrayMap<String, String>();
		whiteList2912.put("com.qihoo.*", context.getResources().getString(2131231904));
		pathRules.put("/360/sdk", whiteList2912);

		Map<String, String> whiteList2913 = new ArrayMap<String, String>();
		whiteList2913.put("lsh.*", context.getResources().getString(2131231716));
		whiteList2913.put("com.androidemu.*", context.getResources().getString(2131231716));
		pathRules.put("/lsh", whiteList2913);

		Map<String, String> whiteList2914 = new ArrayMap<String, String>();
		whiteList2914.put("com.androidemu.*", context.getResources().getString(2131231716));
		pathRules.put("/lshpsrom", whiteList2914);

		Map<String, String> whiteList2915 = new ArrayMap<String, String>();
		whiteList2915.put("com.locojoy.*", context.getResources().getString(2131231836));
		pathRules.put("/JoyUCResource", whiteList2915);

		Map<String, String> whiteList2916 = new ArrayMap<String, String>();
		whiteList2916.put("main.org_alone*", context.getResources().getString(2131231859));
		whiteList2916.put("main.opalyer", context.getResources().getString(2131231859));
		pathRules.put("/AvgOrange", whiteList2916);

		Map<String, String> whiteList2917 = new ArrayMap<String, String>();
		whiteList2917.put("com.king2.*", context.getResources().getString(2131231826));
		pathRules.put("/KingII", whiteList2917);

		Map<String, String> whiteList2918 = new ArrayMap<String, String>();
		whiteList2918.put("com.cutt.*", context.getResources().getString(2131231696));
		pathRules.put("/cutt", whiteList2918);

		Map<String, String> whiteList2919 = new ArrayMap<String, String>();
		whiteList2919.put("com.hytc.*", context.getResources().getString(2131231857));
		pathRules.put("/lwsgdata", whiteList2919);

		Map<String, String> whiteList2920 = new ArrayMap<String, String>();
		whiteList2920.put("com.dianxinos.*", context.getResources().getString(2131231698));
		whiteList2920.put("cn.opda.a.phonoalbumshoushou", context.getResources().getString(2131231698));
		whiteList2920.put("com.ljmobile.yjb.root.uninstall", context.getResources().getString(2131231698));
		pathRules.put("/dianxin", whiteList2920);

		Map<String, String> whiteList2921 = new ArrayMap<String, String>();
		whiteList2921.put("com.playrix.township.chukong.*", context.getResources().getString(2131231946));
		pathRules.put("/Android/data/township_chukong", whiteList2921);

		Map<String, String> whiteList2922 = new ArrayMap<String, String>();
		whiteList2922.put("com.shinian.wineleven.*", context.getResources().getString(2131231718));
		pathRules.put("/shinian", whiteList2922);

		Map<String, String> whiteList2923 = new ArrayMap<String, String>();
		whiteList2923.put("com.hjwl.newox.*", context.getResources().getString(2131231912));
		pathRules.put("/NiuPic", whiteList2923);

		Map<String, String> whiteList2924 = new ArrayMap<String, String>();
		whiteList2924.put("com.lop.*", context.getResources().getString(2131231964));
		pathRules.put("/MOGO_AUDIANCE", whiteList2924);

		Map<String, String> whiteList2925 = new ArrayMap<String, String>();
		whiteList2925.put("com.hsh.rxgx.*", context.getResources().getString(2131231817));
		pathRules.put("/com.hsh.rxgx", whiteList2925);

		Map<String, String> whiteList2926 = new ArrayMap<String, String>();
		whiteList2926.put("com.hilink.*", context.getResources().getString(2131231815));
		whiteList2926.put("cc.hilink.*", context.getResources().getString(2131231815));
		pathRules.put("/hilink", whiteList2926);

		Map<String, String> whiteList2927 = new ArrayMap<String, String>();
		whiteList2927.put("com.lechao.ball.*", context.getResources().getString(2131231817));
		pathRules.put("/.com.lechao.ball", whiteList2927);

		Map<String, String> whiteList2928 = new ArrayMap<String, String>();
		whiteList2928.put("com.yiyouworld.*", context.getResources().getString(2131231817));
		pathRules.put("/Youybs", whiteList2928);

		Map<String, String> whiteList2929 = new ArrayMap<String, String>();
		whiteList2929.put("db.sevenq.*", context.getResources().getString(2131231905));
		pathRules.put("/DB7Q", whiteList2929);

		Map<String, String> whiteList2930 = new ArrayMap<String, String>();
		whiteList2930.put("com.playcrab.crius.*", context.getResources().getString(2131231863));
		pathRules.put("/.com.playcrab.crius", whiteList2930);

		Map<String, String> whiteList2931 = new ArrayMap<String, String>();
		whiteList2931.put("com.lakoo.mozu.*", context.getResources().getString(2131231830));
		pathRules.put("/mozu", whiteList2931);

		Map<String, String> whiteList2932 = new ArrayMap<String, String>();
		whiteList2932.put("com.joypiegame.msg*", context.getResources().getString(2131231823));
		pathRules.put("/joypiegame", whiteList2932);

		Map<String, String> whiteList2933 = new ArrayMap<String, String>();
		whiteList2933.put("com.sporemiracle.dmw.*", context.getResources().getString(2131231930));
		pathRules.put("/.com.sporemiracle.dmw", whiteList2933);

		Map<String, String> whiteList2934 = new ArrayMap<String, String>();
		whiteList2934.put("com.iugame.g2.*", context.getResources().getString(2131231822));
		pathRules.put("/com.iugame.g2", whiteList2934);

		Map<String, String> whiteList2935 = new ArrayMap<String, String>();
		whiteList2935.put("com.weckj.shenhua.*", context.getResources().getString(2131231955));
		pathRules.put("/com.weckj.myth217", whiteList2935);

		Map<String, String> whiteList2936 = new ArrayMap<String, String>();
		whiteList2936.put("ru.yandex.*", context.getResources().getString(2131231963));
		pathRules.put("/yandexmaps", whiteList2936);

		Map<String, String> whiteList2937 = new ArrayMap<String, String>();
		whiteList2937.put("com.spilgames.*", context.getResources().getString(2131231929));
		whiteList2937.put("air.com.spilgames.*", context.getResources().getString(2131231929));
		pathRules.put("/spilgames", whiteList2937);

		Map<String, String> whiteList2938 = new ArrayMap<String, String>();
		whiteList2938.put("com.appxy.*", context.getResources().getString(2131231943));
		pathRules.put("/MyTinyScan", whiteList2938);

		Map<String, String> whiteList2939 = new ArrayMap<String, String>();
		whiteList2939.put("com.touchtao.*", context.getResources().getString(2131231945));
		pathRules.put("/touchtao", whiteList2939);

		Map<String, String> whiteList2940 = new ArrayMap<String, String>();
		whiteList2940.put("us.kick9.*", context.getResources().getString(2131231928));
		pathRules.put("/com.kick9.platform", whiteList2940);

		Map<String, String> whiteList2941 = new ArrayMap<String, String>();
		whiteList2941.put("com.rcplatform.*", context.getResources().getString(2131231954));
		pathRules.put("/FontStudio", whiteList2941);

		Map<String, String> whiteList2942 = new ArrayMap<String, String>();
		whiteList2942.put("cn.skyone.*", context.getResources().getString(2131231855));
		pathRules.put("/SkyOneDict", whiteList2942);

		Map<String, String> whiteList2943 = new ArrayMap<String, String>();
		whiteList2943.put("com.g5e.*", context.getResources().getString(2131231795));
		pathRules.put("/Android/data/lastuser@pgp.g5e.com", whiteList2943);

		Map<String, String> whiteList2944 = new ArrayMap<String, String>();
		whiteList2944.put("com.magmic.*", context.getResources().getString(2131231838));
		pathRules.put("/Android/data/com.magmic.magic", whiteList2944);

		Map<String, String> whiteList2945 = new ArrayMap<String, String>();
		whiteList2945.put("uk.co.aifactory.*", context.getResources().getString(2131231654));
		pathRules.put("/AI Factory Games", whiteList2945);

		Map<String, String> whiteList2946 = new ArrayMap<String, String>();
		whiteList2946.put("uk.co.aifactory.*", context.getResources().getString(2131231654));
		pathRules.put("/AI Factory Stats", whiteList2946);

		Map<String, String> whiteList2947 = new ArrayMap<String, String>();
		whiteList2947.put("com.tencent.*", context.getResources().getString(2131231940));
		pathRules.put("/tencent/shouyoubao", whiteList2947);

		Map<String, String> whiteList2948 = new ArrayMap<String, String>();
		whiteList2948.put("net.peakgames.*", context.getResources().getString(2131231860));
		pathRules.put("/net.peakgames.images", whiteList2948);

		Map<String, String> whiteList2949 = new ArrayMap<String, String>();
		whiteList2949.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(2131231913));
		pathRules.put("/Litres/Love", whiteList2949);

		Map<String, String> whiteList2950 = new ArrayMap<String, String>();
		whiteList2950.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(2131231913));
		pathRules.put("/Litres/.nomedia", whiteList2950);

		Map<String, String> whiteList2951 = new ArrayMap<String, String>();
		whiteList2951.put("ru.kuchaknig.android.freebooks.*", context.getResources().getString(2131231913));
		pathRules.put("/Litres/.ajuste", whiteList2951);

		Map<String, String> whiteList2952 = new ArrayMap<String, String>();
		whiteList2952.put("com.ggee.vividruntime.gg_*", context.getResources().getString(2131231796));
		pathRules.put("/.ggee", whiteList2952);

		Map<String, String> whiteList2953 = new ArrayMap<String, String>();
		whiteList2953.put("com.rocketmind.*", context.getResources().getString(2131231911));
		pathRules.put("/rocketmind", whiteList2953);

		Map<String, String> whiteList2954 = new ArrayMap<String, String>();
		whiteList2954.put("lia.recipes.*", context.getResources().getString(2131231833));
		pathRules.put("/liaRecipes", whiteList2954);

		Map<String, String> whiteList2955 = new ArrayMap<String, String>();
		whiteList2955.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/noaccount@default", whiteList2955);

		Map<String, String> whiteList2956 = new ArrayMap<String, String>();
		whiteList2956.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/Intsig_card_cate_thumb", whiteList2956);

		Map<String, String> whiteList2957 = new ArrayMap<String, String>();
		whiteList2957.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/.tmp", whiteList2957);

		Map<String, String> whiteList2958 = new ArrayMap<String, String>();
		whiteList2958.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/imgs/thumbnail", whiteList2958);

		Map<String, String> whiteList2959 = new ArrayMap<String, String>();
		whiteList2959.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/hypercards", whiteList2959);

		Map<String, String> whiteList2960 = new ArrayMap<String, String>();
		whiteList2960.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/note_res", whiteList2960);

		Map<String, String> whiteList2961 = new ArrayMap<String, String>();
		whiteList2961.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/bcr/templates", whiteList2961);

		Map<String, String> whiteList2962 = new ArrayMap<String, String>();
		whiteList2962.put("com.intsig.*", context.getResources().getString(2131231665));
		pathRules.put("/Intsig/CamScanner/.log", whiteList2962);

		Map<String, String> whiteList2963 = new ArrayMap<String, String>();
		whiteList2963.put("com.catdaddy.*", context.getResources().getString(2131231667));
		pathRules.put("/download/cdinfo", whiteList2963);

		Map<String, String> whiteList2964 = new ArrayMap<String, String>();
		whiteList2964.put("com.starvision.*", context.getResources().getString(2131231932));
		pathRules.put("/Android/data/com.starvision.bannersdk", whiteList2964);

		Map<String, String> whiteList2965 = new ArrayMap<String, String>();
		whiteList2965.put("com.dotools.*", context.getResources().getString(2131231819));
		pathRules.put("/iDOWeather", whiteList2965);

		Map<String, String> whiteList2966 = new ArrayMap<String, String>();
		whiteList2966.put("com.dotools.*", context.getResources().getString(2131231819));
		whiteList2966.put("com.dotool.flashlockscreen.theme.mateosjiu", context.getResources().getString(2131231819));
		pathRules.put("/iDoLockscreen", whiteList2966);

		Map<String, String> whiteList2967 = new ArrayMap<String, String>();
		whiteList2967.put("com.antiy.*", context.getResources().getString(2131231658));
		pathRules.put("/avl", whiteList2967);

		Map<String, String> whiteList2968 = new ArrayMap<String, String>();
		whiteList2968.put("com.northpark.*", context.getResources().getString(2131231851));
		pathRules.put("/com.northpark.drinkwater", whiteList2968);

		Map<String, String> whiteList2969 = new ArrayMap<String, String>();
		whiteList2969.put("kr.co.smartstudy.*", context.getResources().getString(2131231924));
		pathRules.put("/smartstudy", whiteList2969);

		Map<String, String> whiteList2970 = new ArrayMap<String, String>();
		whiteList2970.put("com.joym.*", context.getResources().getString(2131231659));
		pathRules.put("/.joym", whiteList2970);

		Map<String, String> whiteList2971 = new ArrayMap<String, String>();
		whiteList2971.put("com.handmark.*", context.getResources().getString(2131231646));
		pathRules.put("/Handmark", whiteList2971);

		Map<String, String> whiteList2972 = new ArrayMap<String, String>();
		whiteList2972.put("jp.co.recruit.mtl.*", context.getResources().getString(2131231908));
		pathRules.put("/recruitmtl", whiteList2972);

		Map<String, String> whiteList2973 = new ArrayMap<String, String>();
		whiteList2973.put("com.mynet.*", context.getResources().getString(2131231848));
		pathRules.put("/.Mynet", whiteList2973);

		Map<String, String> whiteList2974 = new ArrayMap<String, String>();
		whiteList2974.put("com.lchr.*", context.getResources().getString(2131231722));
		pathRules.put("/.lchr", whiteList2974);

		Map<String, String> whiteList2975 = new ArrayMap<String, String>();
		whiteList2975.put("com.autonavi.*", context.getResources().getString(2131231799));
		pathRules.put("/autonavi", whiteList2975);

		Map<String, String> whiteList2976 = new ArrayMap<String, String>();
		whiteList2976.put("com.felink.*", context.getResources().getString(2131231717));
		pathRules.put("/felink", whiteList2976);

		Map<String, String> whiteList2977 = new ArrayMap<String, String>();
		whiteList2977.put("com.catstudio.*", context.getResources().getString(2131231668));
		pathRules.put("/Android/data/com.catstudio.passport", whiteList2977);

		Map<String, String> whiteList2978 = new ArrayMap<String, String>();
		whiteList2978.put("com.roidapp.*", context.getResources().getString(2131231861));
		pathRules.put("/roidapp", whiteList2978);

		Map<String, String> whiteList2979 = new ArrayMap<String, String>();
		whiteList2979.put("com.oupeng.*", context.getResources().getString(2131231858));
		// The key is used verbatim, commas included, as a single folder name below each root.
		pathRules.put("/.com.oupeng.browser,com.oupeng.mini.android,com.oupeng.browser.beta,com.oupeng.mini.android.beta",
				whiteList2979);

		Map<String, String> whiteList2980 = new ArrayMap<String, String>();
		whiteList2980.put("com.estrongs.*", context.getResources().getString(2131231711));
		pathRules.put("/.estrongs", whiteList2980);

		Map<String, String> whiteList2981 = new ArrayMap<String, String>();
		whiteList2981.put("com.baoruan.*", context.getResources().getString(2131231926));
		pathRules.put("/baoruan_download/3GNavigate", whiteList2981);

		Map<String, String> whiteList2982 = new ArrayMap<String, String>();
		whiteList2982.put("com.baoruan.*", context.getResources().getString(2131231926));
		pathRules.put("/baoruan_download/zhuomian", whiteList2982);

		Map<String, String> whiteList2983 = new ArrayMap<String, String>();
		whiteList2983.put("com.julanling.*", context.getResources().getString(2131231907));
		// Keys such as those starting with /data/user/0 or /sdcard are still appended to each
		// storage root like every other key.
		pathRules.put("/data/user/0/com.julanling.dgq", whiteList2983);

		Map<String, String> whiteList2984 = new ArrayMap<String, String>();
		whiteList2984.put("com.julanling.*", context.getResources().getString(2131231907));
		pathRules.put("/data/user/0/com.julanling.app", whiteList2984);

		Map<String, String> whiteList2985 = new ArrayMap<String, String>();
		whiteList2985.put("com.julanling.*", context.getResources().getString(2131231907));
		pathRules.put("/Android/data/com.julanling.dgq/image", whiteList2985);

		Map<String, String> whiteList2986 = new ArrayMap<String, String>();
		whiteList2986.put("com.julanling.*", context.getResources().getString(2131231907));
		pathRules.put("/Android/data/com.julanling.app/image", whiteList2986);

		Map<String, String> whiteList2987 = new ArrayMap<String, String>();
		whiteList2987.put("com.lk.*", context.getResources().getString(2131231811));
		whiteList2987.put("com.linekong.*", context.getResources().getString(2131231811));
		pathRules.put("/lk", whiteList2987);

		Map<String, String> whiteList2988 = new ArrayMap<String, String>();
		whiteList2988.put("com.mapbar.*", context.getResources().getString(2131231840));
		pathRules.put("/mapbarcom", whiteList2988);

		Map<String, String> whiteList2989 = new ArrayMap<String, String>();
		whiteList2989.put("com.mapbar.*", context.getResources().getString(2131231840));
		pathRules.put("/mapbarnavi", whiteList2989);

		Map<String, String> whiteList2990 = new ArrayMap<String, String>();
		whiteList2990.put("com.mapbar.*", context.getResources().getString(2131231840));
		pathRules.put("/mapbarmapdata", whiteList2990);

		Map<String, String> whiteList2991 = new ArrayMap<String, String>();
		whiteList2991.put("com.trendmicro.*", context.getResources().getString(2131231947));
		pathRules.put("/.tmms_files", whiteList2991);

		Map<String, String> whiteList2992 = new ArrayMap<String, String>();
		whiteList2992.put("com.cleanmaster.*", context.getResources().getString(2131231671));
		pathRules.put("/Android/data/com.cmcm.applock/files", whiteList2992);

		Map<String, String> whiteList2993 = new ArrayMap<String, String>();
		whiteList2993.put("com.neutroncode.*", context.getResources().getString(2131231850));
		pathRules.put("/Android/data/com.neutroncode.mp", whiteList2993);

		Map<String, String> whiteList2994 = new ArrayMap<String, String>();
		whiteList2994.put("com.ss.*", context.getResources().getString(2131231931));
		whiteList2994.put("com.apalon.weatherradar.free", context.getResources().getString(2131231931));
		pathRules.put("/Android/data/com.snssdk.api", whiteList2994);

		Map<String, String> whiteList2995 = new ArrayMap<String, String>();
		whiteList2995.put("com.gamestar.*", context.getResources().getString(2131231639));
		pathRules.put("/PerfectPiano", whiteList2995);

		Map<String, String> whiteList2996 = new ArrayMap<String, String>();
		whiteList2996.put("com.youai.*", context.getResources().getString(2131231651));
		whiteList2996.put("com.game.sanguojindutiao.platform.mi", context.getResources().getString(2131231651));
		whiteList2996
				.put("com.nuclear.qmwow.platform.huawei ", context.getResources().getString(2131231651));

		pathRules.put("/youai", whiteList2996);

		Map<String, String> whiteList2997 = new ArrayMap<String, String>();
		whiteList2997.put("com.cootek.*", context.getResources().getString(2131231635));
		whiteList2997.put("com.emoji.keyboard.touchpal", context.getResources().getString(2131231635));

		pathRules.put("/ndownloads", whiteList2997);

		Map<String, String> whiteList2998 = new ArrayMap<String, String>();
		whiteList2998.put("com.sohu.*", context.getResources().getString(2131231927));
		pathRules.put("/.SHDevice", whiteList2998);

		Map<String, String> whiteList2999 = new ArrayMap<String, String>();
		whiteList2999.put("com.hsgame.*", context.getResources().getString(2131231635));
		pathRules.put("/hsgame", whiteList2999);

		Map<String, String> whiteList3000 = new ArrayMap<String, String>();
		whiteList3000.put("com.zhuoyi*", context.getResources().getString(2131231967));
		pathRules.put("/com.zhuoyi", whiteList3000);

		Map<String, String> whiteList3001 = new ArrayMap<String, String>();
		whiteList3001.put("com.zhuoyi*", context.getResources().getString(2131231967));
		pathRules.put("/com.zhuoyigame", whiteList3001);

		Map<String, String> whiteList3002 = new ArrayMap<String, String>();
		whiteList3002.put("com.crossfield.*", context.getResources().getString(2131231694));
		pathRules.put("/CrossField", whiteList3002);

		Map<String, String> whiteList3003 = new ArrayMap<String, String>();
		whiteList3003.put("com.grandsons.*", context.getResources().getString(2131231962));
		pathRules.put("/dictboxdata", whiteList3003);

		Map<String, String> whiteList3004 = new ArrayMap<String, String>();
		whiteList3004.put("com.budgestudios.*", context.getResources().getString(2131231662));
		pathRules.put("/.BudgeGameFiles", whiteList3004);

		Map<String, String> whiteList3005 = new ArrayMap<String, String>();
		whiteList3005.put("com.popcap.*", context.getResources().getString(2131231866));
		whiteList3005.put("com.tencent.tmgp.pvz2hdtxyyb", context.getResources().getString(2131231862));

		pathRules.put("/.pzir", whiteList3005);

		Map<String, String> whiteList3006 = new ArrayMap<String, String>();
		whiteList3006.put("com.joym.*", context.getResources().getString(2131231824));
		pathRules.put("/Android/data/com.joym.bearfarm.backup", whiteList3006);

		Map<String, String> whiteList3007 = new ArrayMap<String, String>();
		whiteList3007.put("com.iflytek.*", context.getResources().getString(2131231961));
		pathRules.put("/iFlyIME", whiteList3007);

		Map<String, String> whiteList3008 = new ArrayMap<String, String>();
		whiteList3008.put("com.iflytek.*", context.getResources().getString(2131231961));
		pathRules.put("/.iFlyIME", whiteList3008);

		Map<String, String> whiteList3009 = new ArrayMap<String, String>();
		whiteList3009.put("com.jb.*", context.getResources().getString(2131231804));
		whiteList3009.put("com.jiubang.gosms.*", context.getResources().getString(2131231804));
		whiteList3009.put("com.gosms.*", context.getResources().getString(2131231804));
		whiteList3009.put("com.themesfordroid.*", context.getResources().getString(2131231804));
		whiteList3009.put("rasta.gosms.*", context.getResources().getString(2131231804));
		whiteList3009.put("gosms.*", context.getResources().getString(2131231804));
		whiteList3009.put("com.packofthemes.*", context.getResources().getString(2131231804));
		whiteList3009.put("go.sms.*", context.getResources().getString(2131231804));
		whiteList3009.put("com.ddai.gosms.*", context.getResources().getString(2131231804));

		pathRules.put("/GOSMS", whiteList3009);

		Map<String, String> whiteList3010 = new ArrayMap<String, String>();
		whiteList3010.put("com.happyelements.*", context.getResources().getString(2131231810));
		pathRules.put("/HappyElements", whiteList3010);

		Map<String, String> whiteList3011 = new ArrayMap<String, String>();
		whiteList3011.put("com.eastmoney.android.*", context.getResources().getString(2131231710));
		pathRules.put("/eastmoneyjj", whiteList3011);

		Map<String, String> whiteList3012 = new ArrayMap<String, String>();
		whiteList3012.put("com.domobile.*", context.getResources().getString(2131231824));
		pathRules.put("/domobile", whiteList3012);

		Map<String, String> whiteList3013 = new ArrayMap<String, String>();
		whiteList3013.put("com.popcap.pvz2*", context.getResources().getString(2131231862));
		whiteList3013.put("com.tencent.tmgp.pvz2hdtxyyb", context.getResources().getString(2131231862));
		pathRules.put("/Android/data/.zp2ir", whiteList3013);

		Map<String, String> whiteList3014 = new ArrayMap<String, String>();
		whiteList3014.put("com.linekong.*", context.getResources().getString(2131231834));
		pathRules.put("/linekong", whiteList3014);

		Map<String, String> whiteList3015 = new ArrayMap<String, String>();
		whiteList3015.put("cn.mobage.*", context.getResources().getString(2131231844));
		pathRules.put("/.mobage-cn", whiteList3015);

		Map<String, String> whiteList3016 = new ArrayMap<String, String>();
		whiteList3016.put("com.onemore.*", context.getResources().getString(2131231856));
		pathRules.put("/om", whiteList3016);

		Map<String, String> whiteList3017 = new ArrayMap<String, String>();
		whiteList3017.put("com.g2us.armedwarriors.*", context.getResources().getString(2131231918));
		whiteList3017.put("com.tencent.tmgp.zhqq", context.getResources().getString(2131231918));
		pathRules.put("/seeker", whiteList3017);

		Map<String, String> whiteList3018 = new ArrayMap<String, String>();
		whiteList3018.put("com.g6677.android.*", context.getResources().getString(2131231797));
		whiteList3018.put("com.tp.android.*", context.getResources().getString(2131231797));
		whiteList3018.put("com.degoo.android.*", context.getResources().getString(2131231797));
		pathRules.put("/.6677g", whiteList3018);

		Map<String, String> whiteList3019 = new ArrayMap<String, String>();
		whiteList3019.put("com.droidstudio.*", context.getResources().getString(2131231636));
		pathRules.put("/.droidstudio", whiteList3019);

		Map<String, String> whiteList3020 = new ArrayMap<String, String>();
		whiteList3020.put("com.droidhen.*", context.getResources().getString(2131231637));
		pathRules.put("/droidhen", whiteList3020);

		Map<String, String> whiteList3021 = new ArrayMap<String, String>();
		whiteList3021.put("com.vg.*", context.getResources().getString(2131231650));
		pathRules.put("/Android/data/com.leversystems.appitup", whiteList3021);

		Map<String, String> whiteList3022 = new ArrayMap<String, String>();
		whiteList3022.put("com.catstudio.*", context.getResources().getString(2131231634));
		pathRules.put("/sdcard/catsudio", whiteList3022);

		Map<String, String> whiteList3023 = new ArrayMap<String, String>();
		whiteList3023.put("factory.widgets.*", context.getResources().getString(2131231713));
		pathRules.put("/factory.widgets.skins", whiteList3023);

		Map<String, String> whiteList3024 = new ArrayMap<String, String>();
		whiteList3024.put("com.cyou.cma.clauncher.theme.*", context.getResources().getString(2131231670));
		pathRules.put("/clauncher.cyou.inc", whiteList3024);

		Map<String, String> whiteList3025 = new ArrayMap<String, String>();
		whiteList3025.put("com.pinger.*", context.getResources().getString(2131231689));
		pathRules.put("/data/pinger", whiteList3025);

		Map<String, String> whiteList3026 = new ArrayMap<String, String>();
		whiteList3026.put("com.kobobooks.android", context.getResources().getString(2131231827));
		whiteList3026.put("com.kobobooks.android.*", context.getResources().getString(2131231827));
		pathRules.put("/Android/data/com.kobobooks.android/files/images", whiteList3026);

		Map<String, String> whiteList3027 = new ArrayMap<String, String>();
		whiteList3027.put("com.kobobooks.android", context.getResources().getString(2131231827));
		whiteList3027.put("com.kobobooks.android.*", context.getResources().getString(2131231827));
		pathRules.put("/Android/data/com.kobobooks.android/files/log", whiteList3027);

		Map<String, String> whiteList3028 = new ArrayMap<String, String>();
		whiteList3028.put("com.cubicsparrow.*", context.getResources().getString(2131231695));
		pathRules.put("/cubicsparrow", whiteList3028);

		Map<String, String> whiteList3029 = new ArrayMap<String, String>();
		whiteList3029.put("com.perm.kate.*", context.getResources().getString(2131231641));
		pathRules.put("/.Kate", whiteList3029);

		Map<String, String> whiteList3030 = new ArrayMap<String, String>();
		whiteList3030.put("com.pokercity.*", context.getResources().getString(2131231643));
		pathRules.put("/pokercity", whiteList3030);

		Map<String, String> whiteList3031 = new ArrayMap<String, String>();
		whiteList3031.put("com.playflock.*", context.getResources().getString(2131231642));
		pathRules.put("/playflock", whiteList3031);

		Map<String, String> whiteList3032 = new ArrayMap<String, String>();
		whiteList3032.put("com.xvideostudio.*", context.getResources().getString(2131231648));
		pathRules.put("/1Videoshow", whiteList3032);

		Map<String, String> whiteList3033 = new ArrayMap<String, String>();
		whiteList3033.put("com.xvideostudio.*", context.getResources().getString(2131231648));
		pathRules.put("/.1Videoshow", whiteList3033);

		Map<String, String> whiteList3034 = new ArrayMap<String, String>();
		whiteList3034.put("com.uc108.*", context.getResources().getString(2131231647));
		pathRules.put("/UC108", whiteList3034);

		Map<String, String> whiteList3035 = new ArrayMap<String, String>();
		whiteList3035.put("com.jiubang.*", context.getResources().getString(2131231638));
		pathRules.put("/Android/data/com.jiubang.GoLocker", whiteList3035);

		Map<String, String> whiteList3036 = new ArrayMap<String, String>();
		whiteList3036.put("com.bigfans.*", context.getResources().getString(2131231633));
		pathRules.put("/BigFansStudio", whiteList3036);

		Map<String, String> whiteList3037 = new ArrayMap<String, String>();
		whiteList3037.put("com.handcent.*", context.getResources().getString(2131231640));
		pathRules.put("/handcent", whiteList3037);

		Map<String, String> whiteList3038 = new ArrayMap<String, String>();
		whiteList3038.put("com.xvideostudio.*", context.getResources().getString(2131231649));
		pathRules.put("/xvideo/imgcache", whiteList3038);

		Map<String, String> whiteList3039 = new ArrayMap<String, String>();
		whiteList3039.put("com.jb.*", context.getResources().getString(2131231803));
		pathRules.put("/gokeyboard", whiteList3039);

		Map<String, String> whiteList3040 = new ArrayMap<String, String>();
		whiteList3040.put("com.qihoo360.*", context.getResources().getString(2131231909));
		pathRules.put("/com.qihoo360.mobilesafe", whiteList3040);

		Map<String, String> whiteList3041 = new ArrayMap<String, String>();
		whiteList3041.put("com.qihoo360.*", context.getResources().getString(2131231909));
		pathRules.put("/.dir_com.qihoo.secstore", whiteList3041);

		Map<String, String> whiteList3042 = new ArrayMap<String, String>();
		whiteList3042.put("com.qihoo360.*", context.getResources().getString(2131231909));
		pathRules.put("/360freewifi", whiteList3042);

		Map<String, String> whiteList3043 = new ArrayMap<String, String>();
		whiteList3043.put("com.qihoo360.*", context.getResources().getString(2131231909));
		pathRules.put("/.360explorer", whiteList3043);

		Map<String, String> whiteList3044 = new ArrayMap<String, String>();
		whiteList3044.put("com.qihoo360.*", context.getResources().getString(2131231909));
		pathRules.put("/360contacts", whiteList3044);

		Map<String, String> whiteList3045 = new ArrayMap<String, String>();
		whiteList3045.put("com.sdg.*", context.getResources().getString(2131231916));
		pathRules.put("/SDGDdataSubmit.dat", whiteList3045);

		Map<String, String> whiteList3046 = new ArrayMap<String, String>();
		whiteList3046.put("com.sdg.*", context.getResources().getString(2131231916));
		pathRules.put("/com.sdg.sdgpushnotificationservice", whiteList3046);

		Map<String, String> whiteList3047 = new ArrayMap<String, String>();
		whiteList3047.put("com.nd.android.*", context.getResources().getString(2131231831));
		whiteList3047.put("com.felink.android.*", context.getResources().getString(2131231831));
		pathRules.put("/PandaHome2", whiteList3047);

		Map<String, String> whiteList3048 = new ArrayMap<String, String>();
		whiteList3048.put("mobi.infolife.ezweather.widget.*", context.getResources().getString(2131231712));
		pathRules.put("/amber widgets", whiteList3048);

		Map<String, String> whiteList3049 = new ArrayMap<String, String>();
		whiteList3049.put("com.tap4fun.*", context.getResources().getString(2131231938));
		pathRules.put("/tap4fun", whiteList3049);

		Map<String, String> whiteList3050 = new ArrayMap<String, String>();
		whiteList3050.put("com.mobage.*", context.getResources().getString(2131231844));
		pathRules.put("/.ngmoco", whiteList3050);

		Map<String, String> whiteList3051 = new ArrayMap<String, String>();
		whiteList3051.put("com.estrongs.android.pop.*", context.getResources().getString(2131231711));
		pathRules.put("/Android/data/com.estrongs.android.pop", whiteList3051);

		Map<String, String> whiteList3053 = new ArrayMap<String, String>();
		whiteList3053.put("com.g6677.android.*", context.getResources().getString(2131231922));
		whiteList3053.put("com.tp.android.*", context.getResources().getString(2131231922));
		pathRules.put("/6677Game", whiteList3053);

		Map<String, String> whiteList3054 = new ArrayMap<String, String>();
		whiteList3054.put("com.sinyee.*", context.getResources().getString(2131231921));
		pathRules.put("/com.sinyee.babybus", whiteList3054);

		Map<String, String> whiteList3055 = new ArrayMap<String, String>();
		whiteList3055.put("com.gameloft.*", context.getResources().getString(2131231798));
		pathRules.put("/gameloft/games", whiteList3055);

		Map<String, String> whiteList3056 = new ArrayMap<String, String>();
		whiteList3056.put("com.glu.*", context.getResources().getString(2131231802));
		pathRules.put("/Android/data/com.glu.android.gwallet", whiteList3056);

		Map<String, String> whiteList3057 = new ArrayMap<String, String>();
		whiteList3057.put("com.tuyoo.*", context.getResources().getString(2131231949));
		// This entry replaces the one put under the same key just above, carrying its pattern
		// along with a second one.
		whiteList3057.putAll(whiteList3056);
		pathRules.put("/Android/data/com.glu.android.gwallet", whiteList3057);

		Map<String, String> whiteList3058 = new ArrayMap<String, String>();
		whiteList3058.put("com.mobisystems.*", context.getResources().getString(2131231845));
		pathRules.put("/.Mobile Systems", whiteList3058);

		Map<String, String> whiteList3059 = new ArrayMap<String, String>();
		whiteList3059.put("com.yodawnla.*", context.getResources().getString(2131231965));
		pathRules.put("/Android/data/com.yodawnla", whiteList3059);

		Map<String, String> whiteList3060 = new ArrayMap<String, String>();
		whiteList3060.put("com.boyaa.*", context.getResources().getString(2131231661));
		pathRules.put("/.com.boyaa.capsasusun", whiteList3060);

		Map<String, String> whiteList3061 = new ArrayMap<String, String>();
		whiteList3061.put("com.mapbar.*", context.getResources().getString(2131231840));
		pathRules.put("/mapbar", whiteList3061);

		Map<String, String> whiteList3062 = new ArrayMap<String, String>();
		whiteList3062.put("com.qianxun.*", context.getResources().getString(2131231903));
		pathRules.put("/qianxun", whiteList3062);

		Map<String, String> whiteList3063 = new ArrayMap<String, String>();
		whiteList3063.put("com.stove.*.google", context.getResources().getString(2131231935));
		pathRules.put("/.StovePlatform", whiteList3063);

		Map<String, String> whiteList3064 = new ArrayMap<String, String>();
		whiteList3064.put("com.g5e.*", context.getResources().getString(2131231795));
		pathRules.put("/Android/data/user.com.g5e.supermarketmaniapg.android@pgp.g5e.com", whiteList3064);

		Map<String, String> whiteList3065 = new ArrayMap<String, String>();
		whiteList3065.put("com.g5e.*", context.getResources().getString(2131231795));
		pathRules.put("/Android/data/player.com.g5e.supermarketmaniapg.android@pgp.g5e.com", whiteList3065);

		Map<String, String> whiteList3066 = new ArrayMap<String, String>();
		whiteList3066.put("com.OJSAR.*", context.getResources().getString(2131231854));
		pathRules.put("/game/com.OJSAR", whiteList3066);

		Map<String, String> whiteList3067 = new ArrayMap<String, String>();
		whiteList3067.put("com.atlogis.*", context.getResources().getString(2131231656));
		pathRules.put("/atlogis", whiteList3067);

		Map<String, String> whiteList3068 = new ArrayMap<String, String>();
		whiteList3068.put("com.g5e.*", context.getResources().getString(2131231795));
		pathRules.put("/Android/data/lastplayer@pgp.g5e.com", whiteList3068);

		Map<String, String> whiteList3070 = new ArrayMap<String, String>();
		whiteList3070.put("vn.weplay.*", context.getResources().getString(2131231956));
		pathRules.put("/Weplay", whiteList3070);

		Map<String, String> whiteList3071 = new ArrayMap<String, String>();
		whiteList3071.put("com.hitcents.*", context.getResources().getString(2131231709));
		pathRules.put("/Android/data/com.hitcents.epic2", whiteList3071);

		Map<String, String> whiteList3072 = new ArrayMap<String, String>();
		whiteList3072.put("com.androidlord.*", context.getResources().getString(2131231816));
		whiteList3072.put("com.rcplatform.*", context.getResources().getString(2131231816));
		pathRules.put("/.rcplatform", whiteList3072);

		Map<String, String> whiteList3073 = new ArrayMap<String, String>();
		whiteList3073.put("com.sma.*", context.getResources().getString(2131231923));
		pathRules.put("/highsecure_love", whiteList3073);

		return pathRules;
	}

	/**
	 * Reports APK files from three sources: the paths given to the constructor, a set of known
	 * scan folders under every root, and extra folders from the application object. Each candidate
	 * must exist, end in .apk and have a parent folder that is not excluded; whitelist checks on
	 * the parent folder decide whether it starts selected. Per-file exceptions are swallowed so
	 * one bad file does not end the scan.
	 */
	private void scanApkFiles()
	{
		// The rule database lock is held for the whole scan, so any other code that locks it waits
		// until the APK scan ends.
		synchronized (RuleDatabaseLoader.getInstance().getmDbLock())
		{
			ApplicationEx application = (ApplicationEx) context.getApplicationContext();
			if (application != null)
				leftScanPaths = application.getLeftScanPathList();
			List<String> junkApkWhiteList = WhiteListManager.getInstance(context).getJunkApkWhiteList();
			for (String apkPath : apkPaths)
			{
				File apkFile = new File(apkPath);
				try
				{
					if (cancelled)
						return;
					// The parent folder, not the file, is tested against the exclusions, since
					// isExcludedPath compares whole paths exactly.
					if (apkFile != null && apkFile.exists() && apkPath.endsWith(".apk")
							&& !isExcludedPath(apkFile.getParentFile().getAbsolutePath()))
					{
						postScanPath(apkFile.getPath());
						// An APK is selected unless its parent folder is on the junk APK
						// whitelist.
						addApkItem(apkFile, !CacheCleaner.isWhiteListforApk(context,
								apkFile.getParentFile().getAbsolutePath(), junkApkWhiteList, false));
					}
				}
				catch (Exception e)
				{}
			}
			// Constant scan folders and the APK whitelist folders are merged into one set, so a
			// folder named in both is listed once per root; only direct children are examined.
			Set<String> scanFolders = new HashSet<String>(RuleDatabaseLoader.getInstance().getApkScanPathConstantList());
			scanFolders.addAll(ApkWhiteList.getWhiteListforApk());
			for (String scanFolder : scanFolders)
			{
				for (String rootPath : rootPaths)
				{
					File folder = new File(rootPath + scanFolder);
					File[] files = null;
					try
					{
						files = folder.listFiles();
					}
					catch (OutOfMemoryError e)
					{
						continue;
					}
					if (files == null || files.length <= 0)
						continue;
					for (int i = 0; i < files.length; i++)
					{
						try
						{
							if (cancelled)
								return;
							if (files[i] != null && files[i].exists() && files[i].getAbsolutePath().endsWith(".apk")
									&& !files[i].isDirectory() && !isExcludedPath(files[i].getParentFile().getAbsolutePath()))
							{
								postScanPath(files[i].getPath());
								// APKs in default-whitelisted folders are always offered
								// unselected; the others follow the junk APK whitelist.
								if (CacheCleaner.isDefaultWhilteListforApk(files[i].getParentFile().getAbsolutePath()))
									addApkItem(files[i], false);
								else
									addApkItem(files[i], !CacheCleaner.isWhiteListforApk(context,
											files[i].getParentFile().getAbsolutePath(), junkApkWhiteList, true));
							}
						}
						catch (Exception e)
						{}
					}
				}
			}
			// Extra folders are full paths and are listed as they are, without prepending a root.
			if (leftScanPaths != null && leftScanPaths.size() > 0)
			{
				for (String leftPath : leftScanPaths)
				{
					File folder = new File(leftPath);
					File[] files = null;
					try
					{
						files = folder.listFiles();
					}
					catch (OutOfMemoryError e)
					{
						continue;
					}
					if (files == null || files.length <= 0)
						continue;
					for (int i = 0; i < files.length; i++)
					{
						try
						{
							if (cancelled)
								return;
							if (files[i] != null && files[i].exists() && files[i].getAbsolutePath().endsWith(".apk")
									&& !files[i].isDirectory() && !isExcludedPath(files[i].getParentFile().getAbsolutePath()))
							{
								postScanPath(files[i].getPath());
								addApkItem(files[i], !CacheCleaner.isWhiteListforApk(context,
										files[i].getParentFile().getAbsolutePath(), junkApkWhiteList, false));
							}
						}
						catch (Exception e)
						{}
					}
				}
			}
		}
	}

	// folder names made of "com." and a 32 digit hex hash
	private boolean isHashPackageDir(String name)
	{
		// isCommonPattern decides how the expression is applied to the name.
		return CacheCleaner.isCommonPattern("com.[0-9a-f]{32}", name);
	}

	private boolean isLibiitechPackage(String pkg)
	{
		return CacheCleaner.isCommonPattern("com.libiitech(.*)", pkg);
	}

	/**
	 * Scans every package without stopping early and returns true if any of them fits the pattern
	 * in isLibiitechPackage.
	 */
	private boolean hasLibiitechPackage()
	{
		boolean found = false;
		for (String pkg : installedApps.keySet())
		{
			found = isLibiitechPackage(pkg) ? true : found;
		}
		return found;
	}

	private boolean isDegooPackage(String pkg)
	{
		return CacheCleaner.isCommonPattern("com.degoo.android(.*)", pkg);
	}

	private boolean isMobiRepositoryPackage(String pkg)
	{
		return CacheCleaner.isCommonPattern("com.tabtale(.*)", pkg);
	}

	/**
	 * Reports up to three hard-coded folders as unowned, depending on one exact package and a few
	 * patterns. The /tuo3 folder is reported when no package fits either of its two patterns. The
	 * other two folders are both reported when neither the exact package nor their pattern is
	 * installed; only the first of them when just the exact package is installed; and neither when
	 * a package fits their pattern.
	 */
	private void scanSygicAndAura()
	{
		boolean hasAura = installedApps.containsKey("com.aideronrobotics.android.aura");
		boolean hasTuomi = false;
		boolean hasSygic = false;
		for (String pkg : installedApps.keySet())
		{
			if (CacheCleaner.isCommonPattern("com.sygic.*", pkg))
				hasSygic = true;
			if (CacheCleaner.isCommonPattern("com.tuomi(.*)", pkg) || CacheCleaner.isCommonPattern("com.tencent.tmgp(.*)", pkg))
				hasTuomi = true;
		}
		// Each folder must be a non-empty, non-excluded directory under a root to be reported.
		if (!hasTuomi)
		{
			for (String rootPath : rootPaths)
			{
				File tuoFolder = new File(rootPath + "/tuo3");
				if (tuoFolder == null || !tuoFolder.exists() || !tuoFolder.isDirectory()
						|| isEmptyDir(tuoFolder.getAbsolutePath()) || isExcludedPath(tuoFolder.getAbsolutePath()))
					continue;
				postScanPath(tuoFolder.getAbsolutePath());
				long size = sizeOf(tuoFolder);
				addAppItem(tuoFolder, context.getResources().getString(2131231948),
						context.getResources().getString(2131231948), size);
			}
		}
		if (!hasAura && !hasSygic)
		{
			for (String rootPath : rootPaths)
			{
				File sygicFolder = new File(rootPath + "/Sygic");
				if (sygicFolder != null && sygicFolder.exists() && sygicFolder.isDirectory()
						&& !isEmptyDir(sygicFolder.getAbsolutePath()) && !isExcludedPath(sygicFolder.getAbsolutePath()))
				{
					postScanPath(sygicFolder.getAbsolutePath());
					long size = sizeOf(sygicFolder);
					addAppItem(sygicFolder, context.getResources().getString(2131231657),
							context.getResources().getString(2131231657), size);
				}
				File auraFolder = new File(rootPath + "/Aura");
				if (auraFolder != null && auraFolder.exists() && auraFolder.isDirectory()
						&& !isEmptyDir(auraFolder.getAbsolutePath()) && !isExcludedPath(auraFolder.getAbsolutePath()))
				{
					postScanPath(auraFolder.getAbsolutePath());
					long size = sizeOf(auraFolder);
					addAppItem(auraFolder, context.getResources().getString(2131231657),
							context.getResources().getString(2131231657), size);
				}
			}
		}
		else if (hasAura && !hasSygic)
		{
			// With only the exact package installed, its own folder is left alone and the first
			// folder is still reported.
			for (String rootPath : rootPaths)
			{
				File sygicFolder = new File(rootPath + "/Sygic");
				if (sygicFolder == null || !sygicFolder.exists() || !sygicFolder.isDirectory()
						|| isEmptyDir(sygicFolder.getAbsolutePath()) || isExcludedPath(sygicFolder.getAbsolutePath()))
					continue;
				postScanPath(sygicFolder.getAbsolutePath());
				long size = sizeOf(sygicFolder);
				addAppItem(sygicFolder, context.getResources().getString(2131231657),
						context.getResources().getString(2131231657), size);
			}
		}
	}

	/**
	 * When no installed package fits either game pattern, reports a hidden game folder under each
	 * root and every game subfolder of a second fixed folder whose derived package name is not
	 * installed. Any exception ends the scan without a report.
	 */
	private void scanQqGameFolders()
	{
		try
		{
			int qqGameCount = 0;
			for (String pkg : installedApps.keySet())
			{
				if (CacheCleaner.isCommonPattern("com.tencent.qqgame(.*)", pkg)
						|| CacheCleaner.isCommonPattern("com.qqgame(.*)", pkg))
					qqGameCount++;
			}
			// With even one fitting package nothing is reported here.
			if (qqGameCount == 0)
			{
				for (String rootPath : rootPaths)
				{
					File qqGameFolder = new File(rootPath + File.separator + ".QQGame");
					if (qqGameFolder.exists() && qqGameFolder.isDirectory() && !isEmptyDir(qqGameFolder.getAbsolutePath())
							&& !isExcludedPath(qqGameFolder.getAbsolutePath()))
					{
						postScanPath(qqGameFolder.getAbsolutePath());
						long size = sizeOf(qqGameFolder);
						addAppItem(qqGameFolder, context.getResources().getString(2131231906),
								context.getResources().getString(2131231906), size);
					}
					// The separator is joined to a path that already starts with a slash; File
					// treats the doubled separator as one.
					File tencentGameFolder = new File(rootPath + File.separator + "/tencent/QQGame");
					if (tencentGameFolder.exists() && tencentGameFolder.isDirectory())
					{
						for (File gameFolder : tencentGameFolder.listFiles())
						{
							if (gameFolder == null || !gameFolder.isDirectory())
								continue;
							// The package name is the fixed prefix joined with the subfolder name,
							// and it is compared exactly, without the "+" handling of
							// isInstalledPackage.
							String pkg = "com.qqgame." + gameFolder.getName();
							if (!installedApps.keySet().contains(pkg) && !isEmptyDir(gameFolder.getAbsolutePath())
									&& !isExcludedPath(gameFolder.getAbsolutePath()))
							{
								postScanPath(gameFolder.getAbsolutePath());
								long size = sizeOf(gameFolder);
								addAppItem(gameFolder, context.getResources().getString(2131231906),
										context.getResources().getString(2131231906), size);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Orders apps by cache size, largest first. Example: sizes 500 and 200 compare as -1, so 500
	 * comes first; equal sizes give 0 and keep their order, since Collections.sort is stable.
	 */
	private class CacheSizeComparator implements Comparator<AppInfo2>
	{
		@Override
		public int compare(AppInfo2 lhs, AppInfo2 rhs)
		{
			// Explicit comparisons are used rather than subtracting the sizes, which could
			// overflow when converted to int.
			if (lhs.size > rhs.size)
			{
				return -1;
			}
			else if (lhs.size < rhs.size)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
	}

	/**
	 * Starts an asynchronous cache-size query for one package through a hidden PackageManager
	 * method found by reflection; the answer reaches PackageSizeObserver, not the caller. Any
	 * exception, such as a missing method, sets sizeQueryDone so the waiting loop ends at once
	 * rather than after 15 s; the remaining packages are still queried.
	 */
	protected void getPacakgeCacheSize(String pkgName)
	{
		if (pkgName == null)
			return;
		try
		{
			// From API 24 the per-user variant is used, from API 17 the variant with a user id,
			// and before that the variant without one.
			if (Build.VERSION.SDK_INT >= 24)
			{
				Method getPackageSizeInfoAsUser = packageManager.getClass().getDeclaredMethod("getPackageSizeInfoAsUser",
						String.class, int.class, IPackageStatsObserver.class);
				// myUid() / 100000 gives the Android user id of this process: uid 1010123 belongs
				// to user 10.
				getPackageSizeInfoAsUser.invoke(packageManager, pkgName, android.os.Process.myUid() / 100000,
						new PackageSizeObserver(pkgName, cacheItems));
			}
			else
				if (Build.VERSION.SDK_INT >= 17)
				{
					Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo",
							String.class, int.class, IPackageStatsObserver.class);
					getPackageSizeInfo.invoke(packageManager, pkgName, android.os.Process.myUid() / 100000,
							new PackageSizeObserver(pkgName, cacheItems));
				}
				else
				{
					// Before API 17 there are no users to pass, so only the package name and
					// observer are given.
					Method getPackageSizeInfo = packageManager.getClass().getDeclaredMethod("getPackageSizeInfo",
							String.class, IPackageStatsObserver.class);
					getPackageSizeInfo.invoke(packageManager, pkgName, new PackageSizeObserver(pkgName, cacheItems));
				}
		}
		catch (Exception ex)
		{
			sizeQueryDone = true;
			ex.printStackTrace();
		}
	}

	/**
	 * Receives the size stats of one package, adds the app to the shared list when it has cache,
	 * and adds its cache to the total. Every callback raises sizeCallbackCount in its finally
	 * block, so sizeThread can finish waiting.
	 */
	class PackageSizeObserver extends IPackageStatsObserver.Stub
	{
		long						size				= 0;
		String					packageName;
		private List<AppInfo2>	resultList;

		public PackageSizeObserver(String pkgName, List<AppInfo2> resList)
		{
			packageName = pkgName;
			this.resultList = resList;
		}

		/**
		 * The lint suppression covers externalCacheSize, which is only read after the API 14 check
		 * below.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
		{
			try
			{
				if (Build.VERSION.SDK_INT >= 14)
				{
					// From API 14 the external cache counts too: cacheSize 2048 plus
					// externalCacheSize 1024 records 3072 for the app.
					if (pStats.cacheSize + pStats.externalCacheSize > 0)
					{
						AppInfo2 appInfo = new AppInfo2();
						appInfo.name = AppUtils2.getNameByPackage(context, packageName);
						appInfo.packageName = packageName;
						appInfo.size = pStats.cacheSize + pStats.externalCacheSize;
						synchronized (resultList)
						{
							// Once sizeQueryDone is set, the summary is being or has been posted,
							// so a late app is left out of the list, although the total below
							// still grows.
							if (!sizeQueryDone)
							{
								resultList.add(appInfo);
								postScanPath(appInfo.name);
							}
						}

					}
					// The total is raised under the same lock as the count so both reflect the
					// same set of callbacks.
					synchronized (resultList)
					{
						totalCacheSize += pStats.cacheSize + pStats.externalCacheSize;
					}
				}
				else
				{
					// Before API 14 only the internal cache size counts.
					if (pStats.cacheSize > 0)
					{
						AppInfo2 appInfo = new AppInfo2();
						appInfo.name = AppUtils2.getNameByPackage(context, packageName);
						appInfo.packageName = packageName;
						appInfo.size = pStats.cacheSize;
						synchronized (resultList)
						{
							if (!sizeQueryDone)
							{
								resultList.add(appInfo);
								// Here the progress event puts a string resource and a separator
								// in front of the app name.
								postScanPath(context.getString(2131231498) + File.separator + appInfo.name);
							}
						}
					}
					synchronized (resultList)
					{
						totalCacheSize += pStats.cacheSize;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				sizeQueryDone = true;
			}
			finally
			{
				// counted even on failure so the waiting thread can finish
				synchronized (resultList)
				{
					++sizeCallbackCount;
				}
			}

		}
	}

	/**
	 * True when the path, ignoring case, contains any entry of the installed-cache ignore list;
	 * null is never ignored.
	 */
	private boolean isInstalledCacheIgnored(String file)
	{
		if (file != null)
		{
			for (String str : CacheIgnoreList.getInstalledCacheIgnoreList())
			{
				if (file.toLowerCase().contains(str.toLowerCase()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns how many path components a file has below the storage root it lives on, counting the
	 * empty one before the leading slash. Example: root /storage/emulated/0 and folder
	 * /storage/emulated/0/a/b leave /a/b, which splits into "", "a" and "b", so 3; the root itself
	 * gives 1. Missing files and exceptions give 0.
	 */
	protected int getScanEmptyFolderLayer(File fold)
	{
		try
		{
			if (fold == null || !fold.exists())
				return 0;
			String fullPath = fold.getAbsolutePath();
			if (rootPaths != null)
			{
				for (String path : rootPaths)
				{
					// The first root found anywhere in the path is cut off by length, so
					// overlapping roots depend on their order in rootPaths.
					if (fullPath.indexOf(path) != -1)
					{
						fullPath = fullPath.substring(path.length());
						break;
					}
				}
			}
			// The separator "/" has no special meaning as a regular expression, and split drops
			// trailing empty parts.
			String[] files = fullPath.split(File.separator);
			if (files != null)
				return files.length;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Posts done code 4 for the APK and custom-folder thread, only from the newest, uncancelled
	 * scanner.
	 */
	private void notifyCustomDone()
	{
		if (instanceId != instanceCount || cancelled)
			return;
		EventBus.getDefault().post(new MessageCodeHolder(4));
	}

	/**
	 * Posts done code 2 for the rule thread, only from the newest, uncancelled scanner; being
	 * public, other code can also signal it.
	 */
	public void junkCacheFinish()
	{
		if (instanceId != instanceCount || cancelled)
			return;
		EventBus.getDefault().post(new MessageCodeHolder(2));
	}

	/**
	 * Posts done code 3 for the empty-folder thread, only from the newest, uncancelled scanner.
	 */
	private void notifyEmptyFolderDone()
	{
		if (instanceId != instanceCount || cancelled)
			return;
		EventBus.getDefault().post(new MessageCodeHolder(3));
	}

	/**
	 * True when the path has no entries; files, missing paths, unreadable folders and an
	 * out-of-memory listing all count as empty.
	 */
	private boolean isEmptyDir(String path)
	{
		boolean result = true;
		File f = new File(path);
		try
		{
			File[] fs = f.listFiles();
			// listFiles returns null for anything that is not a readable directory, so those cases
			// count as empty.
			result = (fs == null || fs.length == 0);
		}
		catch (OutOfMemoryError e)
		{}
		return result;
	}

	/**
	 * Path fragments whose log files are kept; built anew on every call.
	 */
	private List<String> getIgnoredPaths()
	{
		List<String> ignoredPathArrayList = new ArrayList<>();
		ignoredPathArrayList.add("games/com.mojang/minecraftWorlds/");
		return ignoredPathArrayList;
	}

	/**
	 * Checks each package folder under Android/data on every root for known cache locations.
	 * Folders of installed packages become cache items; those of packages not installed are
	 * gathered in pathList and posted once at the end as a single item. Hash-named folders of
	 * absent packages are posted on their own with all their files. Being synchronized, it never
	 * runs at the same time as scanCustomFolders, the other method that reassigns selectedPaths.
	 */
	protected synchronized void scanCommonRuleCache()
	{
		Set<String> pathList = new HashSet<String>();
		Set<String> undeletePkgList = new HashSet<String>();
		for (String rootPath : rootPaths)
		{
			// The folder name under Android/data is treated as the package name in every check
			// below.
			String dataPath = rootPath + File.separator + "Android/data";
			File dataFolder = new File(dataPath);
			if (dataFolder == null || !dataFolder.exists())
				continue;
			File[] files = null;
			try
			{
				files = dataFolder.listFiles();
			}
			catch (OutOfMemoryError e)
			{
				continue;
			}
			if (files == null || files.length == 0)
				continue;

			for (File file : files)
			{
				if (cancelled)
					return;
				if (file == null || !file.exists())
					continue;
				String pkg = file.getName();
				if (TextUtils.isEmpty(pkg))
					continue;

				// A folder claimed by either of these two patterns gets no further check.
				if (matchCommonPatternDir(pkg, dataPath, "^com.tencent(.*)-ext", context.getString(2131231941),
						context.getString(2131231942))
						|| matchCommonPatternDir(pkg, dataPath, "com.qqgame(.*)-ext", context.getString(2131231941),
								context.getString(2131231906)))
					continue;

				// Hash-named folders of packages not installed are collected file by file and
				// posted as their own item; the checks below still run for them.
				if (isHashPackageDir(pkg) && !isInstalledPackage(pkg))
				{
					File cacheFolder = new File(dataPath + File.separator + pkg);
					if (cacheFolder != null && cacheFolder.exists())
					{
						if (isExcludedPath(cacheFolder.getAbsolutePath()))
							continue;
						if (!isEmptyDir(cacheFolder.getAbsolutePath()))
						{
							// A fresh set per folder keeps each posted item's paths separate.
							selectedPaths = new HashSet<String>();
							postScanPath(pkg);
							collectAllFiles(cacheFolder);
							postCustomFolderResult(selectedPaths, cacheFolder, new NamedItem(cacheFolder
									.getAbsolutePath(), context.getString(2131231953)));
						}
					}
				}

				// isEmpty stays true only when none of the known /cache subfolders has content;
				// only then is the whole /cache folder considered below.
				boolean isEmpty = true;
				Map<String, String> suffixes = new ArrayMap<String, String>();
				suffixes.put("/cache/UnityShaderCache", context.getString(2131230881));
				suffixes.put("/cache/__chartboost/CBImagesDirectory", context.getString(2131231129));
				suffixes.put("/cache/__chartboost/CBVideoDirectory", context.getString(2131231594));
				suffixes.put("/cache/uil-images", context.getString(2131231129));
				suffixes.put("/cache/qmi-plugins", context.getString(2131230881));
				suffixes.put("/cache/.vungle", context.getString(2131230881));
				suffixes.put("/cache/.VungleCacheDir", context.getString(2131230881));

				for (Entry<String, String> suffix : suffixes.entrySet())
				{
					File cacheFolder = new File(dataPath + File.separator + pkg + suffix.getKey());
					if (cacheFolder == null || !cacheFolder.exists() || isExcludedPath(cacheFolder.getAbsolutePath()))
						continue;
					if (!isEmptyDir(cacheFolder.getAbsolutePath()))
						isEmpty = false;
					// Known subfolders of uninstalled packages go into the combined list; those of
					// installed packages become that package's cache items, empty or not.
					if (!isInstalledPackage(pkg))
						pathList.add(cacheFolder.getAbsolutePath());
					else
						addCacheItem(cacheFolder, "", pkg, suffix.getValue(), false, true, 0);
				}
				// The whole /cache folder is also skipped when isNotProtected finds a sizeable
				// folder covered by one of the package's own rules.
				if ((isEmpty && isNotProtected(pkg, "Android/data" + File.separator + pkg + "/cache", rootPath)))
				{
					File cacheFolder = new File(dataPath + File.separator + pkg + "/cache");
					if (cacheFolder != null && cacheFolder.exists())
					{
						// This continue, like the other exclusion checks outside the suffix loops,
						// leaves the package loop iteration and skips all remaining checks for
						// this package.
						if (isExcludedPath(cacheFolder.getAbsolutePath()))
							continue;
						// Above API 22 an installed package's /cache goes into undeletePkgList
						// unless CacheCleaner's undeletable list names it; on older releases only
						// uninstalled packages' /cache is taken.
						if (Build.VERSION.SDK_INT > 22)
						{
							if (!isInstalledPackage(pkg))
								pathList.add(cacheFolder.getAbsolutePath());
							else
							{
								if (!CacheCleaner.getUndeleteSystemCache().contains(pkg))
									undeletePkgList.add(cacheFolder.getAbsolutePath());
							}

						}
						else
						{
							if (!isInstalledPackage(pkg))
								pathList.add(cacheFolder.getAbsolutePath());
						}
					}
				}
				// Packages fitting the repository pattern have two extra folders checked, each
				// handled like the suffix entries.
				if (isMobiRepositoryPackage(pkg))
				{
					File cacheFolder = new File(dataPath + File.separator + pkg + "/files/repository");
					if (cacheFolder != null && cacheFolder.exists())
					{
						if (isExcludedPath(cacheFolder.getAbsolutePath()))
							continue;
						if (!isInstalledPackage(pkg))
							pathList.add(cacheFolder.getAbsolutePath());
						else
							addCacheItem(cacheFolder, "", pkg, context.getString(2131230881), false, true, 0);
					}

					cacheFolder = new File(dataPath + File.separator + pkg + "/files/bundle");
					if (cacheFolder != null && cacheFolder.exists())
					{
						if (isExcludedPath(cacheFolder.getAbsolutePath()))
							continue;
						if (!isInstalledPackage(pkg))
							pathList.add(cacheFolder.getAbsolutePath());
						else
							addCacheItem(cacheFolder, "", pkg, context.getString(2131230881), false, true, 0);

					}
				}

				// The files/al folder is checked for every package with an image label.
				File cacheFolder2 = new File(dataPath + File.separator + pkg + "/files/al");
				if (cacheFolder2 != null && cacheFolder2.exists())
				{
					if (pkg != null)
					{
						try
						{
							// This app's own files/al folder is never offered; the comparison
							// ignores case.
							if (pkg.equalsIgnoreCase(context.getPackageName()))
								continue;
						}
						catch (Exception e)
						{}
					}
					if (isExcludedPath(cacheFolder2.getAbsolutePath()))
						continue;
					if (!isInstalledPackage(pkg))
						pathList.add(cacheFolder2.getAbsolutePath());
					else
						addCacheItem(cacheFolder2, "", pkg, context.getString(2131231129), false, true, 0);
				}

				// containMobCache stays true unless a non-empty files/cache was just offered for a
				// package fitting the common cache pattern.
				boolean containMobCache = true;
				if (CacheCleaner.isMobiCommonCachePattern(pkg))
				{
					File cacheFolder3 = new File(dataPath + File.separator + pkg + "/files/cache");
					if (cacheFolder3 != null && cacheFolder3.exists())
					{
						if (isExcludedPath(cacheFolder3.getAbsolutePath()))
							continue;
						if (!isEmptyDir(cacheFolder3.getAbsolutePath()))
							containMobCache = false;

						if (!isInstalledPackage(pkg))
							pathList.add(cacheFolder3.getAbsolutePath());
						else
							addCacheItem(cacheFolder3, "", pkg, context.getString(2131230881), false, true, 0);

					}
				}

				// When files/cache was already offered whole, its subfolders here are not offered
				// a second time.
				cacheFolder2 = new File(dataPath + File.separator + pkg + "/files/cache/.fcaches");
				if (cacheFolder2 != null && cacheFolder2.exists() && containMobCache)
				{
					if (isExcludedPath(cacheFolder2.getAbsolutePath()))
						continue;
					if (!isInstalledPackage(pkg))
						pathList.add(cacheFolder2.getAbsolutePath());
					else
						addCacheItem(cacheFolder2, "", pkg, context.getString(2131230881), false, true, 0);
				}

				cacheFolder2 = new File(dataPath + File.separator + pkg + "/files/cache/__chartboost/images");
				if (cacheFolder2 != null && cacheFolder2.exists() && containMobCache)
				{
					if (isExcludedPath(cacheFolder2.getAbsolutePath()))
						continue;
					if (!isInstalledPackage(pkg))
						pathList.add(cacheFolder2.getAbsolutePath());
					else
						addCacheItem(cacheFolder2, "", pkg, context.getString(2131231129), false, true, 0);
				}
				// The map is reused for a second set of suffixes, each offered whenever it exists
				// and is not excluded, with no emptiness test.
				suffixes.clear();
				suffixes.put("/files/shader", context.getString(2131231092));
				suffixes.put("/files/yume_android_sdk", context.getString(2131230881));
				suffixes.put("/files/baidu/tempdata", context.getString(2131230881));
				suffixes.put("/files/tnetlogs", context.getString(2131230881));
				suffixes.put("/files/tbslog", context.getString(2131230881));
				suffixes.put("/files/yunva_audio", context.getString(2131230881));
				suffixes.put("/files/awcn_strategy", context.getString(2131230881));
				suffixes.put("/files/yunva_sql", context.getString(2131230881));
				suffixes.put("/files/temp", context.getString(2131230881));
				suffixes.put("/files/ads", context.getString(2131230881));
				suffixes.put("/files/imageCache", context.getString(2131231129));
				suffixes.put("/files/logs", context.getString(2131230881));
				suffixes.put("/files/.vungle", context.getString(2131230881));
				suffixes.put("/files/ad", context.getString(2131230881));
				suffixes.put("/files/log", context.getString(2131230881));
				suffixes.put("/files/crashLog", context.getString(2131230881));
				suffixes.put("/files/crashLogs", context.getString(2131230881));
				suffixes.put("/files/unitycache/temp", context.getString(2131230881));
				suffixes.put("/files/dcsdk", context.getString(2131230881));
				suffixes.put("/files/.fcaches", context.getString(2131230881));
				suffixes.put("/files/MiPushLog", context.getString(2131231842));
				suffixes.put("/files/debug", context.getString(2131230992));
				suffixes.put("/files/.temp", context.getString(2131230881));
				suffixes.put("/files/KsdkTemp", context.getString(2131230881));
				suffixes.put("/files/HouseAds", context.getString(2131230881));
				suffixes.put("/files/baidu/tempdata", context.getString(2131230881));
				suffixes.put("/files/LoopMeAds", context.getString(2131230765));
				suffixes.put("/temp", context.getString(2131230881));
				suffixes.put("/testdata", context.getString(2131231512));
				suffixes.put("/debug", context.getString(2131230992));
				suffixes.put("/BaiduMapSDKNew/Cache", context.getString(2131230881));
				suffixes.put("/lilith_sdk/log", context.getString(2131230881));

				suffixes.put("/files/Movies/.Mobvista.VC", context.getString(2131230765));
				suffixes.put("/files/.mobvista700", context.getString(2131230765));
				suffixes.put("/files/Trust", context.getString(2131230881));
				suffixes.put("/files/.mono", context.getString(2131230881));
				suffixes.put("/files/CA", context.getString(2131230881));
				suffixes.put("/files/xlog", context.getString(2131230881));

				suffixes.put("/logs", context.getString(2131230881));

				// Entries whose folder is missing or excluded are skipped one by one without
				// leaving the package.
				for (Entry<String, String> suffix : suffixes.entrySet())
				{
					File cacheFolder = new File(dataPath + File.separator + pkg + suffix.getKey());
					if (cacheFolder != null && cacheFolder.exists() && !isExcludedPath(cacheFolder.getAbsolutePath()))
					{
						if (!isInstalledPackage(pkg))
							pathList.add(cacheFolder.getAbsolutePath());
						else
							addCacheItem(cacheFolder, "", pkg, suffix.getValue(), false, true, 0);

					}
				}
			}
		}
		// All uninstalled packages' folders from every root are posted together once, after the
		// loops.
		if (pathList.size() > 0)
			postCommonRuleFiles(pathList);
	}

	/**
	 * Reports the caller's custom folders, the user's custom scan list, several hard-coded
	 * folders, and hash-named folders of absent packages under data/build and system/data on each
	 * root. Being synchronized, it never overlaps scanCommonRuleCache, which also reassigns
	 * selectedPaths. Exceptions in the later steps are swallowed per step.
	 */
	protected synchronized void scanCustomFolders()
	{
		for (String customFolder : customFolders.keySet())
		{
			if (cancelled)
				return;
			for (String rootPath : rootPaths)
			{
				String fullPath = rootPath + customFolder;
				if (isExcludedPath(fullPath))
					continue;
				File folder = new File(fullPath);
				if (folder == null || !folder.exists())
					continue;
				// A fresh set per folder and root keeps each posted item's paths separate.
				selectedPaths = new HashSet<String>();
				postScanPath(fullPath);
				// Entries that are not expanded take every file and folder; expanded ones only
				// database files and empty or unreadable folders.
				if (!customFolders.get(customFolder).expanded)
					collectAllFiles(folder);
				else
					collectDbFiles(folder);
				postCustomFolderResult(selectedPaths, folder, customFolders.get(customFolder));
			}
		}
		try
		{
			// The user's custom scan list is handled next, and an exception in it does not stop
			// the steps below.
			scanCustomList();
		}
		catch (Exception e)
		{}
		// The cloud folder is offered as unowned only when no installed package fits the pattern
		// in isLibiitechPackage.
		if ((!hasLibiitechPackage()))
		{
			for (String rootPath : rootPaths)
			{
				File iCloudZoneFolder = new File(rootPath + File.separator + "icloudzone");
				if (iCloudZoneFolder == null || !iCloudZoneFolder.exists() || isEmptyDir(iCloudZoneFolder.getAbsolutePath())
						|| isExcludedPath(iCloudZoneFolder.getAbsolutePath()))
					continue;
				postScanPath(iCloudZoneFolder.getAbsolutePath());
				long size = sizeOf(iCloudZoneFolder);
				addAppItem(iCloudZoneFolder, context.getResources().getString(2131231820),
						context.getResources().getString(2131231820), size);
			}
		}
		// The three hard-coded folder checks share one try, so an exception in one skips those
		// after it.
		try
		{
			scanDegooFolders();
			scanSygicAndAura();
			scanQqGameFolders();
		}
		catch (Exception e)
		{}
		try
		{
			for (String rootPath : rootPaths)
			{
				// Runs once per root, before that root's build and system data folders are
				// searched.
				scanHardcodedCacheDirs(rootPath);
				// data/build and system/data are searched for hash-named folders of packages not
				// installed, each posted with its collected files.
				String buildPath = rootPath + File.separator + "data/build";
				File diliver = new File(buildPath);
				if (diliver == null || !diliver.exists())
					continue;
				File[] files = null;
				try
				{
					files = diliver.listFiles();
				}
				catch (OutOfMemoryError e)
				{
					continue;
				}
				if (files == null || files.length == 0)
					continue;
				for (File file : files)
				{
					if (cancelled)
						return;
					if (file == null || !file.exists())
						continue;
					String pkg = file.getName();
					if (TextUtils.isEmpty(pkg))
						continue;
					// Names are tested against the hash pattern first, so ordinary folders never
					// reach the collection step.
					if (isHashPackageDir(pkg) && !isInstalledPackage(pkg))
					{
						File cacheFolder = new File(buildPath + File.separator + pkg);
						if (cacheFolder == null || !cacheFolder.exists() || isExcludedPath(cacheFolder.getAbsolutePath())
								|| isEmptyDir(cacheFolder.getAbsolutePath()))
							continue;
						selectedPaths = new HashSet<String>();
						postScanPath(pkg);
						collectAllFiles(cacheFolder);
						postCustomFolderResult(selectedPaths, cacheFolder, new NamedItem(cacheFolder.getAbsolutePath(),
								context.getString(2131231953)));
					}
				}
				// A missing data/build folder skips system/data for that root too, because of the
				// continue above.
				String systemDataFolderPath = rootPath + File.separator + "system/data";
				File systemDataFolder = new File(systemDataFolderPath);
				if (systemDataFolder == null || !systemDataFolder.exists())
					continue;
				files = null;
				try
				{
					files = systemDataFolder.listFiles();
				}
				catch (OutOfMemoryError e)
				{
					continue;
				}
				if (files == null || files.length == 0)
					continue;
				for (File file : files)
				{
					if (cancelled)
						return;
					if (file == null || !file.exists())
						continue;
					String pkg = file.getName();
					if (TextUtils.isEmpty(pkg))
						continue;
					if (isHashPackageDir(pkg) && !isInstalledPackage(pkg))
					{
						File cacheFolder = new File(systemDataFolderPath + File.separator + pkg);
						if (cacheFolder == null || !cacheFolder.exists() || isExcludedPath(cacheFolder.getAbsolutePath())
								|| isEmptyDir(cacheFolder.getAbsolutePath()))
							continue;
						selectedPaths = new HashSet<String>();
						postScanPath(pkg);
						collectAllFiles(cacheFolder);
						postCustomFolderResult(selectedPaths, cacheFolder, new NamedItem(cacheFolder.getAbsolutePath(),
								context.getString(2131231953)));
					}
				}
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Walks each storage root, plus the primary external storage directory, for empty folders, log
	 * files and temp files, then posts each non-empty group as one item. The walk is limited in
	 * time and depth by scanInfoFolderForEmpty.
	 */
	protected void scanForEmptyFolder()
	{
		scanStartTime = System.currentTimeMillis();
		emptyFolders.clear();
		logFiles.clear();
		tempFiles.clear();
		// A set, so the primary external directory is walked once even when it is also one of the
		// roots.
		Set<String> folders = new HashSet<String>();
		folders.add(Environment.getExternalStorageDirectory().getPath());
		if (rootPaths != null)
		{
			for (String rootPath : rootPaths)
			{
				folders.add(rootPath);
			}
		}
		for (String rootPath : folders)
		{
			if (cancelled)
				return;
			if (TextUtils.isEmpty(rootPath))
				continue;
			if (isExcludedPath(rootPath))
			{
				continue;
			}
			// Paths under Android/data are left out of this walk; their folders are handled by
			// scanCommonRuleCache.
			if (rootPath.toLowerCase().indexOf("android/data") != -1)
				continue;
			File root = new File(rootPath);
			// Roots whose path contains one hard-coded backup folder name are skipped.
			if (root == null || !root.exists() || !root.isDirectory() || root.getPath().contains("lionbackup"))
			{
				continue;
			}
			try
			{
				// An empty root is itself reported as an empty folder.
				if (root.listFiles() == null || root.listFiles().length == 0)
				{
					postScanPath(rootPath);
					emptyFolders.add(rootPath);
				}
				else
				{
					scanInfoFolderForEmpty(root);
				}
			}
			catch (OutOfMemoryError e)
			{
				continue;
			}
		}
		// Each group is posted only when it found something, so an empty walk posts nothing.
		if (emptyFolders.size() > 0)
		{
			postPathList(emptyFolders);
		}
		if (logFiles.size() > 0)
			postLogFiles(logFiles);
		if (tempFiles.size() > 0)
			postTempFiles(tempFiles);
	}

	/**
	 * Expands a wildcard rule of an uninstalled package and reports each existing match as residue
	 * under the stored package and label. The rule path is split into components; for each child
	 * of the folder in front of the first "<<<", a pattern from the components up to that wildcard
	 * is matched against the child's root-relative form. On a match, the child's name replaces
	 * every wildcard component to give a path under the root. Rules without "/<<<" are ignored.
	 */
	protected void scanForResidualByReg(RuleEntry rule, String pkg, String packageLabel)
	{
		if (cancelled)
			return;
		if (rule.path.indexOf("/<<<") != -1)
		{
			String parentFolder = rule.path.substring(0, rule.path.indexOf("/<<<"));
			String reFolder = rule.path;
			String[] files = reFolder.split("/");
			if (files == null)
				return;
			File matchFolder;
			for (String rootPath : rootPaths)
			{
				if (cancelled)
					return;
				// The parent folder is relative, so each root is put in front of it.
				matchFolder = new File(rootPath + parentFolder);
				if (matchFolder == null)
				{
					continue;
				}
				if (!matchFolder.exists())
					continue;
				File[] matchedInnerFiles = null;
				try
				{
					matchedInnerFiles = matchFolder.listFiles();
				}
				catch (OutOfMemoryError e)
				{
					continue;
				}
				if (matchedInnerFiles == null || matchedInnerFiles.length == 0)
					continue;
				for (File matchedInnerFile : matchedInnerFiles)
				{
					if (cancelled)
						return;
					if (matchedInnerFile == null || !matchedInnerFile.exists())
						continue;

					// The pattern is matched against the path as getAppRootDirFromFullPath returns
					// it, not the absolute path.
					String rootPathByFullPath = pathHelper.getAppRootDirFromFullPath(rootPaths,
							matchedInnerFile.getAbsolutePath());
					String fullPathReg = "";
					for (int i = 0; i < files.length; i++)
					{
						if (cancelled)
							return;
						if (!TextUtils.isEmpty(files[i]))
							fullPathReg = fullPathReg + "/" + files[i];
						if (files[i].startsWith("<<<"))
							break;
					}
					// The same pattern is built for every child; only the matched path differs.
					fullPathReg = fullPathReg.replace("<<<", "");
					Pattern pattern = Pattern.compile(fullPathReg);
					Matcher matcher = pattern.matcher(rootPathByFullPath);
					if (matcher.find())
					{
						String realPath = "";
						// Every component starting with "<<<" takes the same child name.
						String items[] = new String[files.length];
						for (int i = 0; i < files.length; i++)
						{
							if (cancelled)
								return;
							if (!TextUtils.isEmpty(files[i]) && files[i].startsWith("<<<"))
								items[i] = matchedInnerFile.getName();
							else
								items[i] = files[i];
						}
						for (String t : items)
						{
							if (!TextUtils.isEmpty(t))
								realPath = realPath + "/" + t;
						}

						// Matches whose rebuilt path does not exist are skipped.
						File cacheFolder = new File(rootPath + realPath);
						if (cacheFolder == null || !cacheFolder.exists())
							continue;
						long size = sizeOf(cacheFolder);
						addAppItem(cacheFolder, pkg, packageLabel, size);
					}
				}
			}
		}
	}

	/**
	 * Recursive step of the empty-folder walk. Directories deeper than six components below their
	 * root are not entered; an empty one is recorded unless it is on the ignore list, excluded or
	 * under Android/data. Files ending in .log, .temp or .tmp are recorded whatever their depth.
	 * Nothing happens once cancelled or after the time limit.
	 */
	protected void scanInfoFolderForEmpty(File folder)
	{
		if (!cancelled)
		{
			// the whole walk is limited to 30 seconds
			if ((System.currentTimeMillis() - scanStartTime) <= 30000 && folder != null && folder.exists())
			{
				if (folder.isDirectory())
				{
					// Folders whose path contains one hard-coded backup folder name are not
					// entered.
					if (folder.getPath().contains("lionbackup"))
					{
						return;
					}
					// Depth 0 means the folder could not be placed below a root and nothing is
					// walked; depth 6 is the deepest folder still entered.
					int folderlayer = getScanEmptyFolderLayer(folder);

					if (folderlayer != 0 && folderlayer <= 6)
					{
						File[] files = null;
						boolean noAuthority = false;
						try
						{
							files = folder.listFiles();
						}
						catch (OutOfMemoryError e)
						{
							noAuthority = true;
						}
						if (!noAuthority)
						{
							try
							{
								// A null listing, as for an unreadable folder, is handled like an
								// empty one and may be recorded as empty.
								if (files != null && files.length != 0)
								{
									for (File file : files)
									{
										if (cancelled)
											return;
										// The time limit is checked again for each child so that a
										// wide folder stops promptly.
										if ((System.currentTimeMillis() - scanStartTime) > 30000)
										{
											return;
										}
										try
										{
											if (file != null && file.exists())
											{
												// Entries named "." or ".." are not followed, so the
												// walk cannot loop back on itself through them.
												if (!file.getName().equals(".") && !file.getName().equals(".."))
													scanInfoFolderForEmpty(file);
											}
										}
										catch (Exception e)
										{
											// An exception from one child ends the walk of this
											// folder; the parent carries on with its next child.
											e.printStackTrace();
											return;
										}
									}
								}
								else
								{
									String path = folder.getAbsolutePath();
									// Path fragments on the ignore list keep an empty folder from
									// being reported; the match ignores case.
									List<String> ignoredLists = CacheIgnoreList.getIgnoreFolderList();
									for (String item : ignoredLists)
									{
										if (path.toLowerCase().contains(item.toLowerCase()))
											return;
									}

									// The Android/data test ignores case, matching the skip of
									// whole roots in scanForEmptyFolder.
									if (!isExcludedPath(folder.getAbsolutePath())
											&& !containsIgnoreCase("android/data", folder.getAbsolutePath()))
									{
										postScanPath(folder.getAbsolutePath());
										emptyFolders.add(folder.getAbsolutePath());
									}
									return;

								}
							}
							catch (OutOfMemoryError e)
							{
								return;
							}
						}
					}
				}
				else
				{
					// Only the file name's ending matters; the depth limit applies to folders, not
					// to files reached from them.
					if (folder.getAbsolutePath().endsWith(".log"))
					{
						if (!isIgnoredLog(folder.getAbsolutePath()))
						{
							logFiles.add(folder.getAbsolutePath());
						}
					}
					else
						if ((folder.getAbsolutePath().endsWith(".temp") || folder.getAbsolutePath().endsWith(".tmp")))
						{
							// One hard-coded temp file path is never reported.
							if ((!folder.getAbsolutePath().contains("Android/data/com.disney.maleficent_goo/files/Local.tmp")))
							{
								tempFiles.add(folder.getAbsolutePath());
							}
						}
				}
			}
		}
	}

	/**
	 * Resets the flags and starts the four threads, which then run in parallel; calling it a
	 * second time on the same scanner throws IllegalThreadStateException, since a Thread can only
	 * be started once.
	 */
	public void start()
	{
		cancelled = false;
		finished = false;
		sizeThread.start();
		ruleCacheThread.start();
		apkScanThread.start();
		emptyFolderThread.start();
	}

	/**
	 * Cancels the scan: running loops return at their next check and no further results are
	 * posted. The done codes, UnusedModelCt and IntHolder(2) are posted directly, without the
	 * instance check, so listeners see completion even while the threads are still winding down.
	 */
	public void stopAndRelease()
	{
		cancelled = true;
		sizeQueryDone = true;
		try
		{
			// The DB_PW_Assistant helper is told to stop through mkillme; an exception there is
			// printed and the remaining events are still posted.
			DB_PW_Assistant.getInstance().mkillme();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Done codes for all four threads: 5 for sizes, 3 for empty folders, 4 for APK and custom
		// folders, 2 for rules.
		EventBus.getDefault().post(new MessageCodeHolder(5));
		EventBus.getDefault().post(new MessageCodeHolder(3));
		EventBus.getDefault().post(new MessageCodeHolder(4));
		EventBus.getDefault().post(new MessageCodeHolder(2));
		EventBus.getDefault().post(new UnusedModelCt());
		EventBus.getDefault().post(new IntHolder(2));
	}
}
