/*
 * Gathers the columns for one raw contact and lists of data rows grouped by mimetype, then inserts
 * all of them in one batch on the privacycontacts authority. The raw contact insert goes first,
 * and every data insert takes its raw_contact_id from that insert's result through a back
 * reference. The putters create the containers when first used, so the entity can be filled in any
 * order before pushing.
 */
package com.oppo.safe.privacy.dataentity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.oppo.safeconstants.privacy.PrivacyContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivacyContactEntity {
	private ContentValues mValues;
	private HashMap<String,ArrayList<ContentValues>> mEntries;

	public Uri pushIntoContentReslove(ContentResolver resolver) {
		// Both the raw contact values and at least one data row must have been added; otherwise
		// nothing is inserted and null is returned.
		if(mValues == null || mEntries == null) return null;
		ArrayList<ContentProviderOperation> lstOpertion = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(PrivacyContactsContract.RawContacts.CONTENT_URI);
		builder.withValues(mValues);
		lstOpertion.add(builder.build());
		// Always 0, since the raw contact insert is the first operation in the batch.
		int rawContactIndex = lstOpertion.size() - 1;

		for(ArrayList<ContentValues> mimeEntries: mEntries.values()){
			for(ContentValues child:mimeEntries){
				builder = ContentProviderOperation.newInsert(PrivacyContactsContract.Data.CONTENT_URI);
				builder.withValues(child);
				// The provider fills raw_contact_id with the id from the result at
				// rawContactIndex, tying each data row to the new raw contact.
				builder.withValueBackReference("raw_contact_id", rawContactIndex);
				lstOpertion.add(builder.build());
			}
		}

		try {
			ContentProviderResult[] orResults = resolver.applyBatch("com.oppo.safe.privacycontacts", lstOpertion);
			// Builds the returned URI from the id parsed out of the raw contact insert's result; a
			// failed batch is logged and null is returned.
			if(orResults.length >= 1 && orResults[rawContactIndex].uri != null) {
				return ContentUris.withAppendedId(PrivacyContactsContract.RawContacts.CONTENT_URI , ContentUris.parseId(orResults[rawContactIndex].uri));
			}
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void putDisplayNameIntoEntity(String name){
		putRawContactIntoEntity("display_name", name);
	}

	public void putRawContactIntoEntity(String column,String value){

		if(mValues == null) {
			mValues = new ContentValues();
		}
		mValues.put(column, value);
	}

	public void putPhotoIntoEntity(byte[] photo){
		if(mValues == null) {
			mValues = new ContentValues();
		}
		mValues.put("photo", photo);
	}
	
	public void putNumberIntoEntity(String number) {
		ContentValues values = new ContentValues();
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", number);
		putDataIntoEntity("vnd.android.cursor.item/phone_v2", values);
	}

	public void putDataIntoEntity(String mimeType,ContentValues values){
		ensureDataValue(mimeType);
		// ensureDataValue creates the map and this mimetype's list if they are missing, so this
		// get never returns null.
		mEntries.get(mimeType).add(values);
	}

	private void ensureDataValue(String mimeType){
		if(mEntries == null) {
			mEntries = new HashMap<String, ArrayList<ContentValues>>();
		}

		ArrayList<ContentValues> lstValues = mEntries.get(mimeType);
		if(lstValues == null){
			mEntries.put(mimeType, new ArrayList<ContentValues>());
		}
	}
}
