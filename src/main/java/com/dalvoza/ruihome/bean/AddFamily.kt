/*
 * Holds one family-member record and makes it Parcelable. writeToParcel writes the ten fields in
 * declaration order, and the Parcel constructor reads them back in that same order.
 */
package com.dalvoza.ruihome.bean

import android.os.Parcel
import android.os.Parcelable

data class  AddFamily(
    var familyCode:String ?= null,
    var personCode:String ?=null,
    var familyName:String ?=null,
    var faceId:Long ?= null,
    var face:String ?= null,
    var familyPhoto: String?= null,
    var isDeleted: Int ?= null,
    var checkFlag: Int ?= null,
    var enclosureId: Long?= null,
    var spacialOrgId: Long ?= null
) : Parcelable {
    /**
     * Reads must match writeToParcel exactly, because a read out of order shifts every later
     * field. Numeric fields use readValue, so a null that was written comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(familyCode)
        parcel.writeString(personCode)
        parcel.writeString(familyName)
        // writeValue records the value's type along with it, which lets a null Long or Int survive
        // the round trip where writeLong or writeInt could not.
        parcel.writeValue(faceId)
        parcel.writeString(face)
        parcel.writeString(familyPhoto)
        parcel.writeValue(isDeleted)
        parcel.writeValue(checkFlag)
        parcel.writeValue(enclosureId)
        parcel.writeValue(spacialOrgId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static field named CREATOR, so this companion object's
     * name matters.
     */
    companion object CREATOR : Parcelable.Creator<AddFamily> {
        override fun createFromParcel(parcel: Parcel): AddFamily {
            return AddFamily(parcel)
        }

        override fun newArray(size: Int): Array<AddFamily?> {
            return arrayOfNulls(size)
        }
    }


}
