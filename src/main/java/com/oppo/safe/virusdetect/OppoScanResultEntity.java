/*
 * Carries one scan result (display name, package, description, apk path, size, type and software
 * name) as a Parcelable, so engine results can be passed through Binder.
 * createFormQScanResultEntity copies an engine result into this form. The parcel is written and
 * read positionally, so writeToParcel and CREATOR must keep the same field order.
 */
package com.oppo.safe.virusdetect;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tmsecure.module.qscanner.QScanResultEntity;

public class OppoScanResultEntity implements Parcelable {

    public String name;

    public String pkgName; // Package name

    public String description;

    public String path; // The path of the apk

    public int size;

    public int type;

    public String softName;

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (name, pkgName, description, path, size, type, softName) must match
        // createFromParcel exactly; a mismatch would shift every later field.
        dest.writeString(name);
        dest.writeString(pkgName);
        dest.writeString(description);
        dest.writeString(path);
        dest.writeInt(size);
        dest.writeInt(type);
        dest.writeString(softName);
    }

    public static final Parcelable.Creator<OppoScanResultEntity> CREATOR
            = new Parcelable.Creator<OppoScanResultEntity>() {
        public OppoScanResultEntity createFromParcel(Parcel in) {
            OppoScanResultEntity result = new OppoScanResultEntity();
            result.name = in.readString();
            result.pkgName = in.readString();
            result.description = in.readString();
            result.path = in.readString();
            result.size = in.readInt();
            result.type = in.readInt();
            result.softName = in.readString();
            return result;
        }

        public OppoScanResultEntity[] newArray(int size) {
            return new OppoScanResultEntity[size];
        }
    };

    /**
     * Copies field by field, mapping discription to description and packageName to pkgName. The
     * engine's label field has no counterpart here.
     */
    public static OppoScanResultEntity createFormQScanResultEntity(QScanResultEntity qEntity){
        OppoScanResultEntity entity = new OppoScanResultEntity();
        entity.description = qEntity.discription;
        entity.name = qEntity.name;
        entity.path = qEntity.path;
        entity.pkgName = qEntity.packageName;
        entity.size = qEntity.size;
        entity.type = qEntity.type;
        entity.softName = qEntity.softName;
        return entity;
    }

}
