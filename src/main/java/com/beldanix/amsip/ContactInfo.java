/*
 * Holds one contact's display name, photo and phone number. Setters store the given values as they
 * are, and getters return them, or null for any field that was never set.
 */
package com.beldanix.amsip;

import android.graphics.drawable.Drawable;

public class ContactInfo {

    private String mDisplayName;
    private Drawable mContactImage;
    private String mPhoneNumber;
    
    public Drawable getContactImage() {
        return mContactImage;
    }
    public String getDisplayName() {
        return mDisplayName;
    }
    public String getPhoneNumber() {
        return mPhoneNumber;
    }
    public void setContactImage(Drawable mContactImage) {
        this.mContactImage = mContactImage;
    }
    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }
    public void setPhoneNumber(String mPhoneNumber) {
    	
        this.mPhoneNumber = mPhoneNumber;
    }
}
