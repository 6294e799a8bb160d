/*
 * Lists the packages passed in by the launching intent for one permission, showing each app's
 * label and icon and its current choice (accept, reject or prompt) as read from the permissions
 * content provider. Tapping a row reads that package's choice again, opens a single-choice dialog
 * preselected with it, and writes the chosen index back through oAm.updatePermissionChoice. A
 * content observer redraws the list whenever the provider changes, so rows pick up new choices,
 * and a package-removed receiver closes the screen. checkDB and its callers share permissionValue:
 * checkDB sets it, the caller reads it, and the caller then resets it to -1 so the next lookup
 * starts undecided.
 */
package com.oppo.safe.permission;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.OppoActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.safe.PackageIconLoader;
import com.oppo.safe.R;

import java.util.ArrayList;

public class PermissionSinglePermissionDetailActivity extends ListActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "PermissionSinglePermissionDetailActivity";
    private static final boolean DEBUG = false;

    private OppoActivityManager oAm;
    /**
     * Replaced in onCreate by the intent's mAppList before initViews runs, so the adapter wraps
     * the intent's list and not this empty one.
     */
    private ArrayList<String> mPermissionSinglePermissionDetailAppList = new ArrayList<String>();
    private BaseAdapter mListAdapter;
    private PackageIconLoader mIconLoader;
    private ContentResolver mContentResolver = null;
    private PermissionContentObserver moPermissionChange;
    private PackageManager pm;
    /**
     * Scratch result of checkDB: -1 means no matching bit, 0 accept, 1 reject, 2 prompt.
     */
    private int permissionValue = -1;
    private String dialogTitle = null;
    private int dialogSelected = 1;
    /**
     * Overwritten by getView for every row it draws, so it holds the last drawn row's package and
     * not any particular row's.
     */
    private String packageName = null;
    /**
     * Set by onItemClick and read later by the dialog's click listener, after simpleDialog has
     * returned.
     */
    private String clickedPackageName = null;
    private String mPermission;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oAm = new OppoActivityManager();
        setContentView(R.layout.oppo_permission_list);
        mContentResolver = this.getContentResolver();
        pm = getPackageManager();
        // Must run before setTitle and initViews: it sets mPermission, which both of them use, and
        // the app list that the adapter wraps.
        getAllSinglePermissionDetailThirdPkg();
        setTitle(getPermissionTitleString(mPermission));
        
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The mask covers three flags while the value sets two, so the home icon is hidden and
            // the custom view and up arrow stay on.
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP,
                    ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        }
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnItemClickListener(this);
        initViews();
        
        IntentFilter appRemoveFilter = new IntentFilter();
        appRemoveFilter.addAction("oppo.intent.action.PACKAGE_REMOVED");
        this.registerReceiver(appRemoveReceiver, appRemoveFilter);
        moPermissionChange = new PermissionContentObserver(new Handler());
        // Passes true for descendants, so a change at any URI under the provider's URI also
        // redraws the list.
        mContentResolver.registerContentObserver(PermissionConstants.PERMISSIONS_PROVIDER_URI, true, moPermissionChange);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled by dispatching a back key press, down then up, so it behaves
                // exactly like the back button.
                this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }
    
    private void initViews() {
        mListAdapter = new AppsAdpter(mPermissionSinglePermissionDetailAppList);
        getListView().setAdapter(mListAdapter);
        // getView and the lifecycle methods below all use mIconLoader, so it must exist before the
        // list first draws and before onResume.
        mIconLoader = new PackageIconLoader(this, android.R.drawable.sym_def_app_icon);
    }    
    
    public class AppsAdpter extends BaseAdapter {
        /**
         * Holds the same list object as mPermissionSinglePermissionDetailAppList, so getItem and
         * getView's direct read of that field agree.
         */
        final ArrayList<String> mAdpterAppList;

        public AppsAdpter(ArrayList<String> apps) {
            mAdpterAppList = apps;
        }

        @Override
        public int getCount() {

            return mAdpterAppList.size();
        }

        @Override
        public Object getItem(int position) {

            return mAdpterAppList.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the row and caches its three child views in a ViewHolder only for a new
            // view; a recycled view reuses its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.oppo_permission_list_item, null);
                final ViewHolder holder = new ViewHolder();
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.icon = (ImageView)convertView.findViewById(R.id.icon);
                holder.permission = (ImageView)convertView.findViewById(R.id.permission);
                convertView.setTag(holder);
            }
            
            final ViewHolder holder = (ViewHolder)convertView.getTag();
            // Picks the package by position, and checkDB then leaves that package's choice in
            // permissionValue for the icon selection below.
            packageName = mPermissionSinglePermissionDetailAppList.get(position);
            checkDB(packageName);
            try {
                // When the package is gone, the exception is logged and a recycled row keeps the
                // label it showed before.
                holder.name.setText(pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mIconLoader.loadPhoto(holder.icon, packageName);
            
            // 0 shows accept and 1 shows reject; anything else, including 2 and the -1 left when
            // no row matched, shows the prompt icon.
            if (permissionValue == 0) {
                holder.permission.setImageResource(R.drawable.permission_accept);
            } else if (permissionValue == 1) {
                holder.permission.setImageResource(R.drawable.permission_reject);
            } else if (permissionValue == 2) {
                holder.permission.setImageResource(R.drawable.permission_prompt);
            } else {
                holder.permission.setImageResource(R.drawable.permission_prompt);
            }
            // Reset so the next row starts undecided; without it, a package with no matching
            // provider row would show the previous row's icon.
            permissionValue = -1;
            return convertView;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mIconLoader.resume();
    }
    
    @Override
    protected void onPause() {
        mIconLoader.pause();
        super.onPause();        
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        mIconLoader.pause();
    }
    
    @Override
    protected void onDestroy() {
        // Stops the icon loader and unregisters the receiver and observer that onCreate
        // registered, so neither outlives the activity.
        mIconLoader.stop();
        this.unregisterReceiver(appRemoveReceiver);
        mContentResolver.unregisterContentObserver(moPermissionChange);
        super.onDestroy();        
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the list's header count so realPosition indexes the app list, and clicks on a
        // header are ignored. Example: with one header, position 3 maps to list index 2.
        if (position >= 0) {
            int headerCount = this.getListView().getHeaderViewsCount();
            if (position >= headerCount) {
                int realPosition = position - headerCount;
                clickedPackageName = mPermissionSinglePermissionDetailAppList.get(realPosition);
                checkDB(clickedPackageName);
                // checkDB must run first because simpleDialog reads permissionValue to preselect
                // an item.
                simpleDialog();
            }
        }
    }
    
    /**
     * The item order accept, reject, prompt makes each index equal its stored value, so which is
     * passed to updatePermissionChoice unchanged.
     */
    private void simpleDialog() {
        String accept = this.getResources().getString(R.string.permission_choice_accept);
        String reject = this.getResources().getString(R.string.permission_choice_reject);
        String prompt = this.getResources().getString(R.string.permission_choice_prompt);
        final String[] items = { accept, reject, prompt };  
        
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionSinglePermissionDetailActivity.this);
        builder.setTitle(getPermissionTitleString(mPermission));
        // Falls back to prompt, index 2, when checkDB found no bit, which matches the prompt icon
        // getView shows for -1.
        int dbSelected = 2;
        if (permissionValue >= 0) {
            dbSelected = permissionValue;
        }
        // The listener runs after simpleDialog has returned, so it reads clickedPackageName and
        // mPermission from fields; on a RemoteException the error is logged and the dialog still
        // closes.
        builder.setSingleChoiceItems(items, dbSelected, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {  
                dialogSelected=which;  
                switch (dialogSelected) { 
                case 0: //accept
                    try {
                        oAm.updatePermissionChoice(clickedPackageName, mPermission, dialogSelected);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();  
                    break;  
                case 1: //reject
                    try {
                        oAm.updatePermissionChoice(clickedPackageName, mPermission, dialogSelected);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    break;  
                case 2: //prompt
                    try {
                        oAm.updatePermissionChoice(clickedPackageName, mPermission, dialogSelected);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                    break;  
                default:  
                    break;  
                }  
            }  
        });  
        builder.create().show();
        // Reset straight after show, before the user chooses; the listener never reads
        // permissionValue.
        permissionValue = -1;
    }
    
    private void getAllSinglePermissionDetailThirdPkg() {
        Bundle bundle = getIntent().getExtras();
        // Precondition: the launching intent carries extras holding mAppList and a non-null
        // mPermission, because getPermissionTitleString calls equals on mPermission.
        mPermissionSinglePermissionDetailAppList = bundle.getStringArrayList("mAppList");
        mPermission = bundle.getString("mPermission");
        dialogTitle = getPermissionTitleString(mPermission);
    }
    
    /**
     * Queries the provider rows whose package column equals packageName; each row holds accept,
     * reject and prompt bitmasks, and the permission's bit is tested in each of them. Later tests
     * win: a bit set in both accept and prompt leaves 2. With several rows, the last one holding
     * the bit decides, and permissionValue is left unchanged when no row holds it.
     */
    private void checkDB(String packageName) {
        Cursor cursor = null;
        int permissionAcceptCol = 0;
        int permissionRejectCol = 0;
        int permissionPromptCol = 0;
        int permissionAccept = 0;
        int permissionReject = 0;
        int permissionPrompt = 0;
        
        try {
            cursor = getContentResolver().query(PermissionConstants.PERMISSIONS_PROVIDER_URI, null, "package= ?", new String[] {packageName}, null);
            // A null cursor leaves permissionValue as it was, which callers show as prompt.
            if (cursor == null) {
                return;
            }
            
            while (cursor.moveToNext()) {
                permissionAcceptCol = cursor.getColumnIndex("accept");
                permissionRejectCol = cursor.getColumnIndex("reject");
                permissionPromptCol = cursor.getColumnIndex("prompt");
                
                permissionAccept = cursor.getInt(permissionAcceptCol);
                permissionReject = cursor.getInt(permissionRejectCol);
                permissionPrompt = cursor.getInt(permissionPromptCol);

                if ((getPermissionBitValue(mPermission) & permissionAccept) != 0) {
                    permissionValue = 0;
                }
                if ((getPermissionBitValue(mPermission) & permissionReject) != 0) {
                    permissionValue = 1;
                }
                if ((getPermissionBitValue(mPermission) & permissionPrompt) != 0) {
                    permissionValue = 2;
                }
            }
        } finally {
            // Runs in finally, so the cursor is closed even when a column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Maps a permission name to the mask bit tested against the provider's accept, reject and
     * prompt columns; it recognises the same thirteen names that PermissionReceiver collects.
     */
    private int getPermissionBitValue(String permission) {
        // unknown permissions fall back to the CALL_PHONE bit
        int permissionBit = 1;
        if(permission.equals("android.permission.CALL_PHONE")) {
            permissionBit = PermissionConstants.MASK_BIT_ONE;
        } else if(permission.equals("android.permission.READ_CALL_LOG")) {
            permissionBit = PermissionConstants.MASK_BIT_TWO;
        } else if(permission.equals("android.permission.READ_CONTACTS")) {
            permissionBit = PermissionConstants.MASK_BIT_THREE;
        } else if(permission.equals("android.permission.READ_SMS")) {
            permissionBit = PermissionConstants.MASK_BIT_FOUR;
        } else if(permission.equals("android.permission.SEND_SMS")) {
            permissionBit = PermissionConstants.MASK_BIT_FIVE;
        } else if(permission.equals("android.permission.SEND_MMS")) {
            permissionBit = PermissionConstants.MASK_BIT_6;
        } else if(permission.equals("android.permission.CHANGE_NETWORK_STATE")) {
            permissionBit = PermissionConstants.MASK_BIT_7;
        } else if(permission.equals("android.permission.CHANGE_WIFI_STATE")) {
            permissionBit = PermissionConstants.MASK_BIT_8;
        } else if(permission.equals("android.permission.BLUETOOTH_ADMIN")) {
            permissionBit = PermissionConstants.MASK_BIT_9;
        } else if(permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
            permissionBit = PermissionConstants.MASK_BIT_10;
        } else if(permission.equals("android.permission.CAMERA")) {
            permissionBit = PermissionConstants.MASK_BIT_11;
        } else if(permission.equals("android.permission.RECORD_AUDIO")) {
            permissionBit = PermissionConstants.MASK_BIT_12;
        } else if(permission.equals("android.permission.NFC")) {
            permissionBit = PermissionConstants.MASK_BIT_13;
        }
        
        return permissionBit;
    }
    
    /**
     * Returns a localized title for the thirteen known permissions and the raw permission string
     * for any other; a null argument throws.
     */
    private String getPermissionTitleString(String permission) {
        if(permission.equals("android.permission.CALL_PHONE")) {
            permission = this.getResources().getString(R.string.permission_title_call_phone);
        } else if(permission.equals("android.permission.READ_CALL_LOG")) {
            permission = this.getResources().getString(R.string.permission_title_read_call_log);
        } else if(permission.equals("android.permission.READ_CONTACTS")) {
            permission = this.getResources().getString(R.string.permission_title_read_contacts);
        } else if(permission.equals("android.permission.READ_SMS")) {
            permission = this.getResources().getString(R.string.permission_title_read_sms);
        } else if(permission.equals("android.permission.SEND_SMS")) {
            permission = this.getResources().getString(R.string.permission_title_send_sms);
        } else if(permission.equals("android.permission.SEND_MMS")) {
            permission = this.getResources().getString(R.string.permission_title_send_mms);
        } else if(permission.equals("android.permission.CHANGE_NETWORK_STATE")) {
            permission = this.getResources().getString(R.string.permission_title_change_gprs_state);
        } else if(permission.equals("android.permission.CHANGE_WIFI_STATE")) {
            permission = this.getResources().getString(R.string.permission_title_change_wifi_state);
        } else if(permission.equals("android.permission.BLUETOOTH_ADMIN")) {
            permission = this.getResources().getString(R.string.permission_title_bluetooth_admin);
        } else if(permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
            permission = this.getResources().getString(R.string.permission_title_access_fine_location);
        } else if(permission.equals("android.permission.CAMERA")) {
            permission = this.getResources().getString(R.string.permission_title_camera);
        } else if(permission.equals("android.permission.RECORD_AUDIO")) {
            permission = this.getResources().getString(R.string.permission_title_record_audio);
        } else if(permission.equals("android.permission.NFC")) {
            permission = this.getResources().getString(R.string.permission_title_nfc);
        }
        return permission;
    }
    
    /**
     * Only invalidates the adapter; getView then queries the provider again row by row, while the
     * package list itself is never reloaded.
     */
    public final class PermissionContentObserver extends ContentObserver {
        public PermissionContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mListAdapter.notifyDataSetChanged();
        }
        
    }    
    
    public static class ViewHolder {
        public TextView name;
        public ImageView icon;
        public ImageView permission;
    }
    
    /**
    * 有应用被删除时关闭本页面
    */
    private BroadcastReceiver appRemoveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Finishes on any package removal, whether or not the package is in this list.
            if (action.equals("oppo.intent.action.PACKAGE_REMOVED")) {
                finish();
            }
        }
    };
}
