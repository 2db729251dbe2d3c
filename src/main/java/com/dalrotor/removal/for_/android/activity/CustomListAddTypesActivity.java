/*
 * Lets the user choose which file types and which depth apply to one folder, then saves that
 * choice as a ScanConfig through CustomFolderStore. onCreate shows a loading layout and posts
 * message 1. readIntentExtras then fills path and pathDetail from the intent and posts message 2.
 * refreshViews shows either an empty-state layout or the form, which setupViews wires up. The Add
 * button opens an AddFolderDialog; its listener saves a new entry when pathDetail is null and
 * updates the existing one otherwise. Every save and the cancel and back actions leave through
 * onReturn, which picks the previous screen from the "fromList" extra.
 */
package com.dalrotor.removal.for_.android.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.fentedex.util.EventLogger2;
import com.fentedex.util.ToastUtils;
import com.fentedex.util.fontIcon.FontIconDrawable;
import com.dalrotor.removal.for_.android.R;
import com.dalrotor.removal.for_.android.manager.CustomFolderStore;
import com.dalrotor.removal.for_.android.model.bean.ScanConfig;
import com.dalrotor.removal.for_.android.view.ButtonFillet;
import com.dalrotor.removal.for_.android.view.dialog.AddFolderDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomListAddTypesActivity extends SystemDialogWatchActivity
{
    /**
     * Top level view query object.
     */
    private AQuery ViewQuery;

    /**
     * Folder the form is about. readIntentExtras resets it to "" first. An empty value makes
     * refreshViews show the empty-state layout, and it also stops the Add button from opening the
     * dialog and stops addFolderEntry from saving.
     */
    private String path;

    /**
     * JSON of an entry opened from the list, using the keys CustomListViewActivity writes. Null
     * means a new folder. This null check alone chooses between adding and updating when the
     * dialog confirms.
     */
    private JSONObject pathDetail;

    private ButtonFillet addButton;

    private ButtonFillet cancelButton;

    String logTag = "sampletools CustomListAddTypesActivity";

    /**
     * Runs the two setup steps as separate messages on the main thread, so they happen after
     * onCreate returns and always in the order 1 then 2. A message that arrives while the activity
     * is finishing is dropped.
     */
    private Handler handler = new Handler()
    {
	@Override
	public void handleMessage(final Message msg)
	{
	    if (isFinishing()) { return; }

	    switch (msg.what)
	    {
		case 1:
		    readIntentExtras();
		    break;
		case 2:
		    refreshViews();
		    break;
	    }

	}
    };

    /**
     * Called when the AddFolderDialog confirms. The path argument is not used; the field path set
     * by readIntentExtras is used instead.
     */
    private AddFolderDialog.FolderListener folderListener = new AddFolderDialog.FolderListener()
    {

	@Override
	public void onAddCustomFolder(String path)
	{
	    if (pathDetail == null)
	    {
		addFolderEntry();
	    }
	    else
	    {
		updateCustomEntry(pathDetail);
	    }
	}
    };

    /**
     * Invoked when the Activity is created. Initializes the basic Activity
     * properties including the user interface.
     * 
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.layout_custom_list_addtypes_activity);

	ViewQuery = new AQuery(this);
	ViewQuery.id(R.id.tool_bar_title).text(R.string.customjun);

	Drawable drawable = FontIconDrawable.inflate(this, R.xml.font_back_arrow);
	ViewQuery.id(R.id.back_icon_imageview).image(drawable);

	// AQuery calls onReturn by name, so it must stay public and take a single View.
	ViewQuery.id(R.id.tool_bar_return_home).clicked(this, "onReturn");

	Message msg = Message.obtain();
	showLoadingState();
	msg.what = 1;
	handler.sendMessage(msg);
    }

    /**
     * Reads the entry to show from the intent. "customPath" wins when both
     * extras are present. Malformed JSON is swallowed, leaving path "" and pathDetail null, so
     * refreshViews() shows the empty-state layout.
     */
    private void readIntentExtras()
    {
	try
	{
	    path = "";
	    // An entry from the add screen arrives as a bare "customPath" string. One from the list
	    // arrives as "customPathDetail" JSON, whose "path" key holds the absolute folder path.
	    if (getIntent().hasExtra("customPath"))
	    {
		path = getIntent().getStringExtra("customPath");
	    }
	    else if (getIntent().hasExtra("customPathDetail"))
	    {
		pathDetail = new JSONObject(getIntent().getStringExtra(
			"customPathDetail"));
		path = pathDetail.optString("path");
	    }
	} catch (Exception e)
	{

	}

	// Posted even after a parse failure, so the screen always leaves the loading state.
	Message msg = Message.obtain();
	msg.what = 2;
	handler.sendMessage(msg);
    }

    /**
     * Rebuilds the stored entry from the form and passes it, with the old JSON, to
     * CustomFolderStore.updateUserCustom. It keeps the same field split as addFolderEntry: "desc"
     * (the earlier folder name) goes to item.path and the absolute path goes to item.name. An
     * edited entry therefore shows in the list the same way as a freshly added one.
     */
    private void updateCustomEntry(JSONObject detail)
    {
	ScanConfig item = new ScanConfig();
	item.path = detail.optString("desc");
	item.name = path;
	item.recursive = true;

	CheckedTextView allButton = (CheckedTextView) findViewById(R.id.allfiletypes);

	// The all-types choice sets enableApk. The custom-types choice sets enableMedia and puts the
	// parsed extensions in excludedPaths. If neither is checked, both flags keep their ScanConfig
	// defaults.
	if (allButton.isChecked())
	{
	    item.enableApk = true;
	    item.enableMedia = false;
	}
	else
	{
	    CheckedTextView customButton = (CheckedTextView) findViewById(R.id.customtypes);
	    if (customButton.isChecked())
	    {
		ArrayList<String> fileTypes = getFileTypes();
		item.excludedPaths = fileTypes;
		item.enableMedia = true;
		item.enableApk = false;
	    }
	}

	CheckedTextView filesonlyButton = (CheckedTextView) findViewById(R.id.filesonly);
	CheckedTextView filesAndSubsButton = (CheckedTextView) findViewById(R.id.filesAndSubs);
	CheckedTextView filesAndSubsAllButton = (CheckedTextView) findViewById(R.id.filesAndSubsAll);

	// Exactly one of enableNotify, enableRoot and enableLog is set, for the checked depth option.
	// CustomListViewActivity reads them back in that order to label the row. With no option
	// checked, all three keep their defaults.
	if (filesonlyButton.isChecked())
	{
	    item.enableNotify = true;
	    item.enableRoot = false;
	    item.enableLog = false;
	}
	else if (filesAndSubsButton.isChecked())
	{
	    item.enableNotify = false;
	    item.enableRoot = true;
	    item.enableLog = false;
	}
	else if (filesAndSubsAllButton.isChecked())
	{
	    item.enableNotify = false;
	    item.enableRoot = false;
	    item.enableLog = true;
	}

	// Success and failure both return to the previous screen; only the toast differs.
	if (CustomFolderStore.updateUserCustom(this, detail, item))
	{
	    ToastUtils.showToast(this, getResources().getString(R.string.add_success));
	    onReturn(null);
	}
	else
	{
	    ToastUtils.showToast(this, getResources().getString(R.string.add_failed));
	    onReturn(null);
	}
    }

    /**
     * Builds the form for a non-empty path. It must run after readIntentExtras, because restoring
     * an existing entry reads pathDetail. Each call adds fresh listeners to the same views.
     */
    private void setupViews()
    {
	EventLogger2.logEvent("CustomJunkAddDetailsCreate");

	ViewQuery.id(R.id.path_textview).text(path);

	addButton = (ButtonFillet) findViewById(R.id.add);
	cancelButton = (ButtonFillet) findViewById(R.id.cancel);

	addButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		// Custom types need some non-blank text. The first check catches an empty field; the
		// second catches one that holds only whitespace, such as "  ".
		CheckedTextView customButton = (CheckedTextView) findViewById(R.id.customtypes);

		if (customButton.isChecked())
		{

		    EditText et_type = (EditText) findViewById(R.id.typetext);

		    if (TextUtils.isEmpty(et_type.getText()))
		    {
			ToastUtils.showToast(CustomListAddTypesActivity.this, getResources()
				.getString(R.string.please_add_type));
			return;
		    }
		    else
		    {
			if (!TextUtils.isEmpty(et_type.getText())
				&& TextUtils.isEmpty(et_type.getText().toString().trim()))
			{
			    ToastUtils.showToast(CustomListAddTypesActivity.this, getResources()
				    .getString(R.string.please_add_type));
			    return;
			}

		    }
		}

		if (!TextUtils.isEmpty(path))
		{
		    EventLogger2.logEvent("CustomJunkAddDetailsForDirClickAdd");

		    AddFolderDialog dialog = new AddFolderDialog(CustomListAddTypesActivity.this,
			    path);
		    dialog.setFolder(true);
		    dialog.setListener(folderListener);
		    // The dialog is shown only while the activity is still alive. An exception from show()
		    // is printed and the tap is otherwise ignored.
		    if (!CustomListAddTypesActivity.this.isFinishing())
		    {
			try
			{
			    dialog.show();
			} catch (Exception e)
			{
			    e.printStackTrace();
			}
		    }
		}
	    }
	});

	cancelButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		onReturn(null);
	    }
	});

	final CheckedTextView allButton = (CheckedTextView) findViewById(R.id.allfiletypes);
	final CheckedTextView customButton = (CheckedTextView) findViewById(R.id.customtypes);

	EditText typetext = (EditText) findViewById(R.id.typetext);
	// The type field starts disabled and is enabled only while the custom-types option is
	// selected.
	typetext.setEnabled(false);
	// The two type options act as a radio pair. Tapping the unchecked one checks it, unchecks the
	// other and swaps their check-mark drawables. Tapping the one already checked does nothing.
	allButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		if (!allButton.isChecked())
		{
		    allButton.setChecked(true);
		    allButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_selected);
		    customButton.setChecked(false);
		    customButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);

		    EditText typetext = (EditText) findViewById(R.id.typetext);
		    typetext.setEnabled(false);
		}
	    }
	});

	customButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		if (!customButton.isChecked())
		{
		    customButton.setChecked(true);
		    customButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_selected);
		    allButton.setChecked(false);
		    allButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);

		    EditText typetext = (EditText) findViewById(R.id.typetext);
		    typetext.setEnabled(true);
		}

	    }
	});

	// The three depth options form a radio group in the same way: each listener checks its own
	// option and clears the other two.
	final CheckedTextView filesonlyButton = (CheckedTextView) findViewById(R.id.filesonly);
	final CheckedTextView filesAndSubsButton = (CheckedTextView) findViewById(R.id.filesAndSubs);
	final CheckedTextView filesAndSubsAllButton = (CheckedTextView) findViewById(R.id.filesAndSubsAll);

	filesonlyButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		if (!filesonlyButton.isChecked())
		{
		    filesonlyButton.setChecked(true);
		    filesonlyButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_selected);
		    filesAndSubsButton.setChecked(false);
		    filesAndSubsButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);

		    filesAndSubsAllButton.setChecked(false);
		    filesAndSubsAllButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);
		}
	    }
	});

	filesAndSubsButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		if (!filesAndSubsButton.isChecked())
		{
		    filesAndSubsButton.setChecked(true);
		    filesAndSubsButton
			    .setCheckMarkDrawable(R.drawable.lion_radiobutton_s_selected);
		    filesonlyButton.setChecked(false);
		    filesonlyButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);

		    filesAndSubsAllButton.setChecked(false);
		    filesAndSubsAllButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);
		}
	    }
	});

	filesAndSubsAllButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		if (!filesAndSubsAllButton.isChecked())
		{
		    filesAndSubsAllButton.setChecked(true);
		    filesAndSubsAllButton
			    .setCheckMarkDrawable(R.drawable.lion_radiobutton_s_selected);
		    filesonlyButton.setChecked(false);
		    filesonlyButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);

		    filesAndSubsButton.setChecked(false);
		    filesAndSubsButton.setCheckMarkDrawable(R.drawable.lion_radiobutton_s_checked);
		}
	    }
	});

	// Restore the selections of an existing entry opened from the list.
	if (pathDetail != null)
	{
	    // performClick goes through the listeners above, so the drawables and the enabled state of
	    // the type field match the restored choice. A missing flag counts as false. For types this
	    // selects custom types; for depth it falls through to the third option.
	    if (pathDetail.optBoolean("isAllFiletypes"))
	    {
		allButton.performClick();
	    }
	    else
	    {
		customButton.performClick();
	    }

	    if (pathDetail.optBoolean("isFilesonly"))
	    {
		filesonlyButton.performClick();
	    }
	    else if (pathDetail.optBoolean("isFilesAndSubs"))
	    {
		filesAndSubsButton.performClick();
	    }
	    else
	    {
		filesAndSubsAllButton.performClick();
	    }

	    // Joins the stored extensions, each followed by ";". For example, ["jpg","png"] becomes
	    // "jpg;png;", which getFileTypes parses back to the same list.
	    if (pathDetail.opt("typeslist") != null)
	    {
		JSONArray arr = (JSONArray) pathDetail.opt("typeslist");
		String types = "";
		for (int i = 0; i < arr.length(); i++)
		{
		    if (!TextUtils.isEmpty(arr.optString(i)))
		    {
			types += arr.optString(i) + ";";
		    }
		}
		this.ViewQuery.id(R.id.typetext).text(types);
	    }
	}
    }

    /**
     * Layout during the two queued setup steps: only the scroll view is visible.
     */
    private void showLoadingState()
    {
	findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
	findViewById(R.id.buttonbar).setVisibility(View.GONE);
	findViewById(R.id.framein).setVisibility(View.GONE);
	findViewById(R.id.non_installed_layout).setVisibility(View.GONE);
    }

    /**
     * An empty path shows the not-installed hint layout. Otherwise the form and button bar appear
     * and setupViews wires them.
     */
    private void refreshViews()
    {
	if (TextUtils.isEmpty(this.path))
	{
	    findViewById(R.id.scrollview).setVisibility(View.GONE);
	    findViewById(R.id.framein).setVisibility(View.GONE);
	    findViewById(R.id.buttonbar).setVisibility(View.GONE);
	    findViewById(R.id.non_installed_layout).setVisibility(View.VISIBLE);

	    ViewQuery.id(R.id.tv_common_app_hint).text(R.string.not_install);
	}
	else
	{
	    findViewById(R.id.scrollview).setVisibility(View.GONE);
	    findViewById(R.id.framein).setVisibility(View.VISIBLE);
	    findViewById(R.id.buttonbar).setVisibility(View.VISIBLE);
	    findViewById(R.id.non_installed_layout).setVisibility(View.GONE);

	    setupViews();
	}
    }

    /**
     * Parses the type field into extensions. It returns an empty list when custom types are not
     * selected or when parsing throws. Each ";"-separated piece is trimmed; blank pieces and ".",
     * ".." and "*" are skipped, and the rest keep only the text after their last dot. For example,
     * "jpg; .png ;*;" gives [jpg, png]. Duplicates are kept.
     */
    private ArrayList<String> getFileTypes()
    {
	ArrayList<String> fileTypes = new ArrayList<String>();
	CheckedTextView customButton = (CheckedTextView) findViewById(R.id.customtypes);
	if (customButton.isChecked())
	{
	    try
	    {
		EditText typetext = (EditText) findViewById(R.id.typetext);
		String type = "";
		if (!TextUtils.isEmpty(typetext.getText()))
		{
		    type = typetext.getText().toString().trim();
		}

		if (!TextUtils.isEmpty(type))
		{
		    String[] tmp = type.split(";");
		    if (tmp != null)
		    {
			for (String s : tmp)
			{
			    if (s == null)
			    {
				continue;
			    }
			    if (!TextUtils.isEmpty(s.trim()))
			    {
				String tryType = s.trim();
				if (tryType.equals(";") || tryType.equals(".")
					|| tryType.equals("..") || tryType.equals("*"))
				{
				    continue;
				}
				fileTypes.add(lastDotSegment(tryType));
			    }
			}
		    }
		}

	    } catch (Exception e)
	    {
	    }
	}
	return fileTypes;
    }

    /**
     * Saves a new entry for path through CustomFolderStore.addUserCustomFolder. When path is empty
     * or the folder does not exist, nothing happens, not even a toast. For "/sdcard/Download" the
     * item gets path "Download" and name "/sdcard/Download".
     */
    private void addFolderEntry()
    {
	if (!TextUtils.isEmpty(path))
	{
	    File f = new File(path);
	    if (f != null && f.exists())
	    {
		ScanConfig item = new ScanConfig();
		item.path = f.getName();
		item.name = f.getAbsolutePath();
		item.recursive = true;

		CheckedTextView allButton = (CheckedTextView) findViewById(R.id.allfiletypes);

		// Same type and depth mapping as updateCustomEntry.
		if (allButton.isChecked())
		{
		    item.enableApk = true;
		    item.enableMedia = false;
		}
		else
		{
		    CheckedTextView customButton = (CheckedTextView) findViewById(R.id.customtypes);
		    if (customButton.isChecked())
		    {
			ArrayList<String> fileTypes = getFileTypes();
			item.excludedPaths = fileTypes;
			item.enableMedia = true;
			item.enableApk = false;
		    }
		}

		CheckedTextView filesonlyButton = (CheckedTextView) findViewById(R.id.filesonly);
		CheckedTextView filesAndSubsButton = (CheckedTextView) findViewById(R.id.filesAndSubs);
		CheckedTextView filesAndSubsAllButton = (CheckedTextView) findViewById(R.id.filesAndSubsAll);

		if (filesonlyButton.isChecked())
		{
		    item.enableNotify = true;
		    item.enableRoot = false;
		    item.enableLog = false;
		}
		else if (filesAndSubsButton.isChecked())
		{
		    item.enableNotify = false;
		    item.enableRoot = true;
		    item.enableLog = false;
		}
		else if (filesAndSubsAllButton.isChecked())
		{
		    item.enableNotify = false;
		    item.enableRoot = false;
		    item.enableLog = true;
		}

		if (CustomFolderStore.addUserCustomFolder(this, path, item))
		{
		    ToastUtils.showToast(this, getResources().getString(R.string.add_success));
		    onReturn(null);
		}
		else
		{
		    ToastUtils.showToast(this, getResources().getString(R.string.add_failed));
		    onReturn(null);
		}
	    }
	}
    }

    /**
     * Returns the text after the last dot, or the whole string when there is no dot. For example,
     * "tar.gz" gives "gz", "log" gives "log", and "file." gives an empty string.
     */
    private String lastDotSegment(String type)
    {
	if (type.lastIndexOf(".") != -1)
	    return type.substring(type.lastIndexOf(".") + 1);
	else
	    return type;
    }

    /**
     * Invoked when the Activity is started.
     * 
     */
    @Override
    protected void onStart()
    {
	super.onStart();
    }

    /**
     * Invoked when the activity resumes; logs the screen view.
     * 
     */
    @Override
    protected void onResume()
    {
	super.onResume();
	logScreenView();
    }

    /**
     * Logs the activity label as the event name. When the label is empty or equals the app name,
     * it logs the simple class name from info.name instead, so "a.b.CustomListAddTypesActivity"
     * gives "CustomListAddTypesActivity". Any lookup failure skips logging.
     */
    private void logScreenView()
    {
	try
	{
	    PackageManager pm = getPackageManager();
	    ActivityInfo info = pm.getActivityInfo(getComponentName(), 0);
	    String name = info.loadLabel(pm).toString();
	    String description = getResources().getString(R.string.app_name);
	    if (name == null || "".equals(name) || description.equals(name))
	    {
		name = info.name;
		EventLogger2.logEvent(name.substring(name.lastIndexOf(".") + 1));
	    }
	    else
	    {
		EventLogger2.logEvent(name);
	    }
	} catch (Exception e)
	{

	}
    }

    /**
     * Gives the activity a chance to respond to a pause request.
     * 
     */
    @Override
    protected void onPause()
    {
	super.onPause();
    }

    /**
     * Gives the activity a chance to respond to a stop request.
     * 
     */
    @Override
    protected void onStop()
    {
	super.onStop();
    }

    /**
     * Gives the activity a chance to respond to a destruction request.
     * 
     */
    @Override
    protected void onDestroy()
    {
	super.onDestroy();
    }

    /**
     * Public and taking a View because AQuery calls it by name. The "fromList" extra, set by the
     * list screen's row click, sends the user back to the list; otherwise the user goes to
     * CustomListAddActivity. In both cases this screen finishes.
     */
    public void onReturn(final View view)
    {

	if (getIntent().hasExtra("fromList"))
	{
	    startActivity(new Intent(CustomListAddTypesActivity.this,
		    CustomListViewActivity.class));
	    CustomListAddTypesActivity.this.finish();
	}
	else
	{
	    startActivity(new Intent(CustomListAddTypesActivity.this,
		    CustomListAddActivity.class));
	    CustomListAddTypesActivity.this.finish();
	}

    }

    /**
     * onReturn has already started the next screen and finished this one; super.onBackPressed then
     * runs the default handling as well.
     */
    @Override
    public void onBackPressed()
    {
	onReturn(null);
	super.onBackPressed();
    }
}
