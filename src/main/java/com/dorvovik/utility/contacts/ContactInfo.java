/*
 * Mutable holder pairing a display name with a phone number; both start null and the setters store
 * any value without checks.
 */
package com.dorvovik.utility.contacts;

public class ContactInfo
{
    private String mDisplayName;
    private String mPhoneNumber;

    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber()
    {
        return mPhoneNumber;
    }
}
