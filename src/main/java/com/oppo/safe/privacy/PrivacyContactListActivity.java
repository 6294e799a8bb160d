/*
 * Shows the privacy contacts, which live in a separate privacy contacts provider, as a list with
 * an "add" header row on top. Each reload goes through an AsyncQueryHandler on the RawContacts
 * URI, and its cursor replaces the adapter's cursor. onResume reloads the list, and so does every
 * insert, edit or delete; onStop and onDestroy close the current cursor. A number can be added by
 * typing it in a dialog, by taking a call-log entry, or by picking a system contact, whose data
 * rows are read asynchronously and written on a worker thread. Context-menu actions and the row
 * delete button work on the pressed row's raw contact id, passed to dialogs in a Bundle.
 */
package com.oppo.safe.privacy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oppo.safe.R;
import com.oppo.safe.privacy.dataentity.PrivacyContactEntity;
import com.oppo.safeconstants.privacy.PrivacyContactsContract;
import com.oppo.widget.OppoEditText;

  public class PrivacyContactListActivity extends Activity implements ContactsListAdapter.ContactsListProject,View.OnClickListener,ContactsListAdapter.onDeleteListener
  {
    private static final boolean DEBUG = true;
    private static final String TAG = "PrivacyContactListActivity";
    /**
     * Query tokens are only compared in onQueryComplete, while dialog ids, request codes and
     * tokens are checked in different methods, so equal numbers such as 88 do not clash.
     */
    private static final int TOKEN_QUERY_CONTACT_IFNO = 77;
    private static final int TOKEN_INSERT = 99;
    /**
     * Number-area lookup provider: getPhoneNumberArea appends "/phoneno/<number>" to it and reads
     * the cityname column of the first row.
     */
    private static final Uri PHONE_NUMBNER_AREA_CONTENT_URI = Uri.parse("content://inquirenoarea");
    private static final String PHONENO = "phoneno";
    private static final String CITYNAME = "cityname";
    /**
     * Also reused as the Message.what that the insert worker thread sends to mHandler.
     */
    private static final int TOKEN_QUERY_PRIVACY_CONTACT = 88;
    private static final int DIALOG_CONTACT_HAS_NO_PHONE = 88;
    private static final int DIALOG_GET_NEW_NUMBER = 66;
    private static final int DIALOG_INPUT_CONTACT = 55;
    private static final int DIALOG_CONFIRM_DELETE = 99;
    private static final int REQUEST_PICK_CONTACT = 88;
    private static final int CALL_LIST_REQUEST = 77;
    private static final int DIALOG_EDIT_CONTACT = 33;
    /**
     * Bundle keys that carry the pressed row's data from onContextItemSelected or
     * onDeleteBtnClicked into onCreateDialog(int, Bundle).
     */
    private static final String KEY_RAWCONTACTID = "key_raw_contact_id";
    private static final String KEY_CONTATCI_NAME = "key_contact_name";
    private static final String KEY_CONTACT_NUMBER = "key_contact_number";
    private ContactsListAdapter mAdapter;
    private ListView mListView;

    /**
     * Created on the main thread during field init, so its messages run there; the insert worker
     * thread has no Looper to build a QueryHandler, so it asks this handler to start the reload
     * instead.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (TOKEN_QUERY_PRIVACY_CONTACT == msg.what) {
          startQueryPrivateContact();
        }
      }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_privacy_contact_list);

      mListView = (ListView) findViewById(android.R.id.list);
      // 添加 添加按钮
      mListView.addHeaderView(createAddHeaderView());

      // Starts with no cursor; the list fills when onQueryComplete hands over the first result.
      mAdapter = new ContactsListAdapter(this, null);
      mAdapter.setOnDeleteBtnClicked(this);
      mListView.setAdapter(mAdapter);

      // 注册上下文菜单
      mListView.setOnCreateContextMenuListener(this);
    }

    @Override
    protected void onResume()
    {
      super.onResume();
      // Reloads on every resume because onStop closed the previous cursor.
      startQueryPrivateContact();
    }

    @Override
    protected void onStop()
    {
      super.onStop();
      closeCursor();
    }

    @Override
    protected void onDestroy()
    {
      super.onDestroy();
      closeCursor();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
      // The picker returns a contact URI; parseId takes its trailing number, e.g.
      // ".../contacts/42" gives 42, which is a contact id (not a raw contact id) used to read that
      // contact's data rows.
      if (REQUEST_PICK_CONTACT == requestCode) {
        if (resultCode == Activity.RESULT_CANCELED) {
          return;
        }
        Uri contactUri = (data == null) ? null : data.getData();

        if (contactUri != null) {
          long resultid = ContentUris.parseId(contactUri);
          startQueryReturnedContact(resultid);
        }
      }
      else
        if (CALL_LIST_REQUEST == requestCode) {
          if (resultCode == Activity.RESULT_CANCELED) {
            return;
          }
          // Cancelled results returned above, so only non-cancelled results arrive here.
          dealWhithCallslogReturn(data);
        }
    }

    /**
     * Reads the "name" and "number" extras the call-log screen returns; an empty number only shows
     * a toast, otherwise the entry is written on the calling (main) thread and the list is
     * reloaded.
     */
    private void dealWhithCallslogReturn(Intent data)
    {
      String name = data.getStringExtra("name");
      String number = data.getStringExtra("number");
      if (TextUtils.isEmpty(number)) {
        Toast.makeText(this,R.string.oppo_insert_number_null,Toast.LENGTH_SHORT).show();

      }
      else {

        PrivacyContactEntity valuesBuilder = new PrivacyContactEntity();
        valuesBuilder.putDisplayNameIntoEntity(name);
        valuesBuilder.putNumberIntoEntity(number);
        valuesBuilder.pushIntoContentReslove(getContentResolver());
        startQueryPrivateContact();
      }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
      Dialog dialog = null;
      if (DIALOG_CONTACT_HAS_NO_PHONE == id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.message_contact_has_no_number);
        dialog = builder.create();
      }
      else
        if (DIALOG_GET_NEW_NUMBER == id) {
          // The item order must match the INDEX_* constants in GetNewNumberDialogClickListner: 0
          // input, 1 SMS, 2 call log, 3 contacts.
          String[] items = new String[] { getString(R.string.privacy_contact_item_input_number),
                  getString(R.string.privacy_contact_item_from_sms),
                  getString(R.string.privacy_contact_item_from_calllog),
                  getString(R.string.privacy_contact_item_from_contacts) };

          AlertDialog.Builder select_dialog = new AlertDialog.Builder(this);

          ListAdapter adapter = new GetNewNumberDialogAdapter(this,
            R.layout.oppo_simple_dlg_list_item1,items);

          GetNewNumberDialogClickListner listener = new GetNewNumberDialogClickListner();

          select_dialog.setAdapter(adapter,listener);
          select_dialog.setTitle(R.string.privacy_contact_select_number_title);
          dialog = select_dialog.create();
        }
        else
          if (DIALOG_INPUT_CONTACT == id) {
            // 定制对话框风格，并填入view
            LayoutInflater factory = LayoutInflater.from(this);
            // The OK listener below reads the two fields from this same inflated view.
            final View addContactView = factory.inflate(R.layout.input_privacy_contacts,null);

            AlertDialog.Builder addContactView_dialog = new AlertDialog.Builder(this);
            addContactView_dialog.setTitle(R.string.privacy_contact_item_input_number)
                    .setView(addContactView).setNegativeButton(android.R.string.cancel,null)
                    .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
                    {
                      public void onClick(DialogInterface dialog,int which)
                      {
                        OppoEditText et_contact_number = (OppoEditText) addContactView
                                .findViewById(R.id.input_number_content);
                        OppoEditText et_contact_name = (OppoEditText) addContactView
                                .findViewById(R.id.input_name_content);
                        String number = et_contact_number.getText().toString();
                        String name = et_contact_name.getText().toString();
                        // An empty number saves nothing, but the dialog still closes; an empty
                        // name is accepted.
                        if (!TextUtils.isEmpty(number)) {
                          PrivacyContactEntity valuesBuilder = new PrivacyContactEntity();
                          valuesBuilder.putDisplayNameIntoEntity(name);
                          valuesBuilder.putNumberIntoEntity(number);
                          valuesBuilder.pushIntoContentReslove(getContentResolver());
                          startQueryPrivateContact();
                        }
                      }
                    });
            dialog = addContactView_dialog.create();
          }
          else {
            dialog = super.onCreateDialog(id);
          }
      return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id,Bundle args)
    {
      Dialog dialog = null;
      if (DIALOG_CONFIRM_DELETE == id) {
        // The id is fixed into the listener when the dialog is built, so the caller must
        // removeDialog first for a new id to take effect.
        long contactToDelete = args.getLong(KEY_RAWCONTACTID);
        AlertDialog.Builder delete_dialog = new AlertDialog.Builder(this);
        delete_dialog.setPositiveButton(android.R.string.ok,new ComfirmDeleteListener(
          contactToDelete)).setTitle(R.string.title_deleteConfirmation);
        dialog = delete_dialog.create();
      }
      else
        if (DIALOG_EDIT_CONTACT == id) {
          final long rawContactId = args.getLong(KEY_RAWCONTACTID);
          final String name = args.getString(KEY_CONTATCI_NAME);
          final String number = args.getString(KEY_CONTACT_NUMBER);

          LayoutInflater factory = LayoutInflater.from(this);
          final View editContactView = factory.inflate(R.layout.input_privacy_contacts,null);
          final OppoEditText et_contact_number = (OppoEditText) editContactView
                  .findViewById(R.id.input_number_content);
          final OppoEditText et_contact_name = (OppoEditText) editContactView
                  .findViewById(R.id.input_name_content);
          // The fields are prefilled with the row's current name and the number read from the data
          // table.
          et_contact_number.setText(number);
          et_contact_name.setText(name);

          AlertDialog.Builder edit_dialog = new AlertDialog.Builder(this);
          edit_dialog.setTitle(R.string.privacy_contact_item_edit_number)
                  .setView(editContactView).setNegativeButton(android.R.string.cancel,null)
                  .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener()
                  {

                    public void onClick(DialogInterface dialog,int which)
                    {
                      OppoEditText et_edit_number = (OppoEditText) editContactView
                              .findViewById(R.id.input_number_content);
                      OppoEditText et_edit_name = (OppoEditText) editContactView
                              .findViewById(R.id.input_name_content);
                      String new_number = et_edit_number.getText().toString();
                      String new_name = et_edit_name.getText().toString();

                      // The name goes to the raw contact row and the number to its phone data row,
                      // in two separate updates.
                      ContentValues name_values = new ContentValues(1);
                      name_values
                              .put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,new_name);

                      ContentValues phone_values = new ContentValues(2);
                      phone_values.put(ContactsContract.Data.DATA1,new_number);
                      phone_values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                      // With an empty new number neither update runs, so a changed name is not
                      // saved either.
                      if (!(TextUtils.isEmpty(new_number))) {

                        // e.g. rawContactId 5 gives RawContacts.CONTENT_URI + "/5", so only that
                        // raw contact's name changes.
                        Uri raw_contact_uri = ContentUris.withAppendedId(
                          PrivacyContactsContract.RawContacts.CONTENT_URI,rawContactId);// 根据rawContactId更新条目
                        getContentResolver().update(raw_contact_uri,name_values,null,null);

                        // The selection matches only the phone rows of this raw contact, so other
                        // data rows keep their values.
                        getContentResolver().update(
                          PrivacyContactsContract.Data.CONTENT_URI,phone_values,
                          ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                          new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
                        // 更新号码， 由raw_contact_id 来确认更新的记录

                        startQueryPrivateContact();
                      }

                    }
                  });
          dialog = edit_dialog.create();

        }
        else {
          dialog = super.onCreateDialog(id,args);
        }

      return dialog;
    }

    @Override
    public void onClick(View view)
    {
      // Only the header view registers this listener, so the add header is the only case handled.
      switch (view.getId()) {
      case R.id.header_view_add:
        showDialog(DIALOG_GET_NEW_NUMBER);
        break;

      default:
        break;
      }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
      super.onCreateContextMenu(menu,v,menuInfo);
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.private_contacts_context,menu);

      // Only an AdapterContextMenuInfo carries the pressed position; for any other info the menu
      // is shown without a title.
      AdapterView.AdapterContextMenuInfo info = null;
      try {
        info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      }
      catch (ClassCastException e){
        return;
      }

      // The title is read from the pressed row; the header count is subtracted as in
      // onContextItemSelected.
      Cursor c = (Cursor) mAdapter.getItem(info.position - mListView.getHeaderViewsCount());
      // Reads the DISPLAY_NAME column of the pressed row and uses it as the menu title.
      String recordName = c.getString(c
        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

      menu.setHeaderTitle(recordName);

    }

    /**
     * Returns DATA1 of the first phone row of the raw contact rawContactId, or null when there is
     * no such row; the cursor is closed on both paths.
     */
    private String getNumberFromDataTable(long rawContactId)
    {
      // Selects the phone rows of one raw contact; when there are several, the first in provider
      // order wins.
      Cursor c = getContentResolver().query(PrivacyContactsContract.Data.CONTENT_URI,
        new String[] { ContactsContract.Data.DATA1 },"raw_contact_id=? AND mimetype=?",
        new String[] { String.valueOf(rawContactId), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },null);
      if (!c.moveToFirst()) {
        c.close();
        return null;
      }
      String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
      c.close();
      return number;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
      boolean ret = true;
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      if (info != null) {
        // e.g. the first contact sits at list position 1 behind the header, so it maps to adapter
        // index 0.
        int position = info.position - mListView.getHeaderViewsCount();
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        if (cursor != null) {
          // Rows come from the RawContacts query, so this _ID is used as the raw contact id for
          // delete, edit and the number lookup.
          long recordId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
          String recordName = cursor.getString(cursor
            .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
          // The number is looked up for every menu item, including delete and edit, before the
          // switch picks the action.
          String recordNumber = getNumberFromDataTable(recordId);
          switch (item.getItemId())
          {
          case R.id.delete_id:
            // Managed dialogs are cached per id; removing it first makes onCreateDialog(int,
            // Bundle) run again with this row's id instead of reusing an older listener.
            removeDialog(DIALOG_CONFIRM_DELETE);
            Bundle args = new Bundle(1);
            args.putLong(KEY_RAWCONTACTID,recordId);
            showDialog(DIALOG_CONFIRM_DELETE,args);
            break;
          case R.id.dial_id:
            dial(recordNumber);
            break;
          case R.id.send_msg_id:
            sendMsgTo(recordNumber);
            break;
          case R.id.IP_dial_id:
            IPDial(recordNumber);
            break;
          case R.id.edit_before_dial_id:
            editPhoneNumberBeforDial(recordNumber);
            break;
          case R.id.number_location_id:
            findPhoneNumberArea(recordNumber);
            break;
          case R.id.edit_id:
            Bundle args2 = new Bundle();
            args2.putLong(KEY_RAWCONTACTID,recordId);
            args2.putString(KEY_CONTATCI_NAME,recordName);
            args2.putString(KEY_CONTACT_NUMBER,recordNumber);
            removeDialog(DIALOG_EDIT_CONTACT);
            showDialog(DIALOG_EDIT_CONTACT,args2);
            break;
          default:
            break;
          }
          // The result of super is returned only after the action has run; a null menu info or a
          // null cursor returns true without doing anything.
          ret = super.onContextItemSelected(item);
        }
        else {
          return ret;
        }
      }
      else {
        return ret;
      }
      return ret;
    }

    /**
     * CALL_PRIVILEGED starts the call at once without the dialer screen; if no activity handles
     * it, a toast is shown instead.
     */
    private void dial(String trimedNumber)
    {
      try {
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",Uri.fromParts("tel",trimedNumber,null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
      catch (ActivityNotFoundException e) {

        Toast.makeText(this,"Can't find this class",Toast.LENGTH_SHORT).show();
      }
    }

    private void editPhoneNumberBeforDial(String trimedNumber)
    {
      Uri uri = Uri.fromParts("tel",trimedNumber,null);
      // ACTION_DIAL only opens the dialer with the number filled in, so the user can change it
      // before calling.
      Intent intent = new Intent(Intent.ACTION_DIAL,uri);
      startActivity(intent);
    }

    private void IPDial(String recordNumber)
    {
      // Custom IP-call action; the number travels in the "number" extra.
      Intent intent = new Intent("com.oppo.aidial.ipcaller");
      intent.putExtra("number",recordNumber);
      startActivity(intent);
    }

    private void findPhoneNumberArea(String trimedNumber)
    {
      // The area text, or the unknown-city text, is shown in a long toast.
      String vNumberArea = getPhoneNumberArea(this,trimedNumber);
      Toast.makeText(this,vNumberArea,Toast.LENGTH_LONG).show();
    }

    private String getPhoneNumberArea(Activity activity,String vPhoneNumber)
    {
      String vNumberArea = "";

      Uri vInquireUri = Uri.parse(PHONE_NUMBNER_AREA_CONTENT_URI.toString() + "/"
              + PHONENO + "/" + vPhoneNumber);

      // The cursor is closed here once read, so it is not handed to the activity to manage.
      Cursor vCursor = activity.getContentResolver().query(vInquireUri,null,null,null, // selectionArgs
        null);
      if (vCursor == null) {
        vNumberArea = activity.getResources().getString(R.string.oppo_contacts_unkown_city);
      }
      else {
        if (vCursor.moveToNext()) {
          vNumberArea = vCursor.getString(vCursor.getColumnIndex(CITYNAME));
          vCursor.close();
        }
        else {
          vCursor.close();
          vNumberArea = activity.getString(R.string.oppo_contacts_unkown_city);
        }
      }
      return vNumberArea;
    }

    private void sendMsgTo(String trimedNumber)
    {
      // The smsto scheme opens a message composer addressed to the number.
      Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("smsto",trimedNumber,null));
      startActivity(intent);
    }

    @Override
    public void onDeleteBtnClicked(Long rawContactId)
    {
      // A null id from the adapter is ignored; otherwise it follows the same confirm-delete path
      // as the context menu.
      if(rawContactId != null)
      {
        removeDialog(DIALOG_CONFIRM_DELETE);
        Bundle args = new Bundle(1);
        args.putLong(KEY_RAWCONTACTID,rawContactId);
        showDialog(DIALOG_CONFIRM_DELETE,args);
      }      
    }
    
    

    private void deleteRawContact(long rawContactId)
    {
      // e.g. raw contact 7 gives RawContacts.CONTENT_URI + "/7".
      Uri deleteContactUri = ContentUris.withAppendedId(PrivacyContactsContract.RawContacts.CONTENT_URI,rawContactId);
      getContentResolver().delete(deleteContactUri,null,null);
    }

    /**
     * 查询私密联系人数据库
     */
    private void startQueryPrivateContact()
    {
      // A new handler is made per call; rows are sorted by sort_key and arrive in onQueryComplete
      // under TOKEN_QUERY_PRIVACY_CONTACT.
      QueryHandler queryHandler = new QueryHandler(getContentResolver());
      queryHandler
              .startQuery(TOKEN_QUERY_PRIVACY_CONTACT,null,PrivacyContactsContract.RawContacts.CONTENT_URI,
                PROJECT,null,null,"sort_key");
    }

    /**
     * 异步查询联系人信息，找出是否存在该联系人数据
     */
    private void startQueryReturnedContact(long contactId)
    {
      // contacts/<id>/data lists every data row of the picked contact, such as phone, photo and
      // others, which buildContactEntityFromCursor then filters.
      Uri lookupUri = Uri.withAppendedPath(ContentUris.withAppendedId(
        ContactsContract.Contacts.CONTENT_URI,contactId),ContactsContract.Contacts.Data.CONTENT_DIRECTORY);

      QueryHandler queryHandler = new QueryHandler(getContentResolver());
      queryHandler.startQuery(TOKEN_QUERY_CONTACT_IFNO,null,lookupUri,ContactDataQuery.PROJECTION,
        null,null,null);
    }

    /**
     * 异步插入新的联系人数据到私密联系人里
     */
    private void startInsertPrivacyContact(final PrivacyContactEntity contactEntity)
    {
      // The provider write runs off the main thread; the message then makes mHandler reload the
      // list on the main thread.
      new Thread(new Runnable()
      {
        public void run()
        {
          contactEntity.pushIntoContentReslove(getContentResolver());
          Message msg = mHandler.obtainMessage();
          msg.what = TOKEN_QUERY_PRIVACY_CONTACT;
          msg.sendToTarget();
        }
      },TAG).start();

    }

    private View createAddHeaderView()
    {
      View headerView = LayoutInflater.from(this).inflate(R.layout.header_view_add,null);
      // The header label is the title_add format filled with the privacy-contacts label; a click
      // on it opens DIALOG_GET_NEW_NUMBER.
      String title = getString(R.string.title_add,getString(R.string.label_privacy_contacts));
      ((TextView) headerView.findViewById(R.id.label)).setText(title);
      headerView.setOnClickListener(this);
      return headerView;
    }

    /**
     * Reads columns by position: 0 as display name, 1 as MIME type and 19 as photo blob, so
     * ContactDataQuery.PROJECTION must keep that order. Each phone row is added to the entity, the
     * first non-empty name is kept, and the last photo row's blob wins. Returns null when there is
     * no phone row, e.g. a contact with only a photo; the cursor is closed either way.
     */
    private PrivacyContactEntity buildContactEntityFromCursor(Cursor cursor)
    {
      PrivacyContactEntity contactEntity = null;
      String displayName = null;
      byte[] blob = null;

      // 随来的Cursor不再是ContactInfo表了，而是data表了……

      while (cursor.moveToNext()) {
        String mimeType = cursor.getString(1);
        if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
          int index_number = cursor.getColumnIndex(ContactsContract.Data.DATA1);
          int index_type = cursor.getColumnIndex(ContactsContract.Data.DATA2);

          String number = cursor.getString(index_number);
          long type = cursor.getLong(index_type);

          ContentValues dataContentValues = new ContentValues();
          dataContentValues.clear();
          dataContentValues.put(ContactsContract.Data.DATA1,number);
          dataContentValues.put(ContactsContract.Data.DATA2,type);
          dataContentValues.put(ContactsContract.Data.MIMETYPE,mimeType);

          if (contactEntity == null) {
            contactEntity = new PrivacyContactEntity();
          }
          contactEntity.putDataIntoEntity(mimeType,dataContentValues);
          String display_name = cursor.getString(0);
          if ((!TextUtils.isEmpty(display_name)) && (displayName == null)) {
            displayName = display_name;
            contactEntity.putRawContactIntoEntity(ContactsContract.Data.DISPLAY_NAME,displayName);
          }
        }
        else
          if (ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
            // A photo may come before any phone row, so the blob is held and attached only once an
            // entity exists.
            blob = cursor.getBlob(19);
          }

      }
      if (contactEntity != null) {
        contactEntity.putPhotoIntoEntity(blob);
      }
      cursor.close();
      return contactEntity;
    }

    private void changeCursor(Cursor cursor)
    {
      if (cursor == null) {
        mAdapter.changeCursor(null);
      }
      else {
        mAdapter.changeCursor(cursor);
      }
    }

    private void closeCursor()
    {
      // Closes only an open cursor; the adapter keeps the closed one until the next query result
      // replaces it.
      Cursor cursor = mAdapter.getCursor();
      if (cursor != null && (cursor.isClosed() == false)) {
        cursor.close();
      }
    }

    // ===========分割线==================================================================

    private class QueryHandler extends AsyncQueryHandler
    {

      public QueryHandler(ContentResolver cr)
      {
        super(cr);
      }

      @Override
      protected void onQueryComplete(int token,Object cookie,Cursor cursor)
      {
        // A null result is ignored, so the list keeps its previous cursor.
        if (cursor == null) {
          return;
        }
        // 查询私密联系人数据库返回数据
        if (TOKEN_QUERY_PRIVACY_CONTACT == token) {
          changeCursor(cursor);
        }
        else
          if (TOKEN_INSERT == token) {
          }
          else
            // 异步查询联系人信息，找出是否存在该联系人数据
            if (TOKEN_QUERY_CONTACT_IFNO == token) {

              // A null entity means the picked contact had no phone rows, so nothing is inserted
              // and the no-number dialog is shown.
              PrivacyContactEntity contactEntity = buildContactEntityFromCursor(cursor);
              if (contactEntity != null) {
                startInsertPrivacyContact(contactEntity);
              }
              else {
                showDialog(DIALOG_CONTACT_HAS_NO_PHONE);
              }

            }
      }
    }

    private class GetNewNumberDialogClickListner implements DialogInterface.OnClickListener
    {
      private static final int INDEX_INPUT_NUMBER = 0;
      private static final int INDEX_FROM_SMS = 1;
      private static final int INDEX_FROM_CALLLOG = 2;
      private static final int INDEX_FROM_CONTACTS = 3;

      public void onClick(DialogInterface dialog,int which)
      {
        // which is the index of the tapped item in the array built in onCreateDialog.
        if (INDEX_INPUT_NUMBER == which) {
          showDialog(DIALOG_INPUT_CONTACT);
        }
        else
          if (INDEX_FROM_SMS == which) {

          }
          else
            if (INDEX_FROM_CALLLOG == which) {
              // The call-log screen's result comes back to onActivityResult under
              // CALL_LIST_REQUEST and is handled by dealWhithCallslogReturn.
              Intent intent = new Intent("com.oppo.contacts.callslog.action.ALL_CALLS");
              intent.putExtra("black_sms_type","black_sms_type");
              startActivityForResult(intent,CALL_LIST_REQUEST);
            }
            else
              if (INDEX_FROM_CONTACTS == which) {
                // ACTION_PICK with the contacts content type returns the chosen contact's URI to
                // onActivityResult under REQUEST_PICK_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent,REQUEST_PICK_CONTACT);
              }

      }
    }

    private class GetNewNumberDialogAdapter extends ArrayAdapter<String>
    {

      public GetNewNumberDialogAdapter(Context context,int textViewResourceId,
              String[] strings)
      {
        super(context,textViewResourceId,strings);

      }
    }

    private class ComfirmDeleteListener implements DialogInterface.OnClickListener
    {
      /**
       * Fixed when the confirm dialog is built, which is why callers remove the cached dialog
       * before showing it again.
       */
      private final long mRawContactId;

      public ComfirmDeleteListener(long rawContactId)
      {
        mRawContactId = rawContactId;
      }

      public void onClick(DialogInterface dialog,int which)
      {
        // Deletes on the main thread, then reloads the list so the row disappears.
        deleteRawContact(mRawContactId);
        startQueryPrivateContact();
      }

    }
  }
