/*
 * Plain mutable holder for the contact details and PIN of a notification registration. Nothing
 * here checks the values or compares pin with pinVerify.
 */
package com.norvario.core.models;

/**
 * The contacts and PIN of an inmate notification registration.
 */
public class InmateSearchNotification {

    private String email;
    private String phoneVoice;
    private String phoneSMS;
    /**
     * The arrays are stored and returned as passed, not copied, so changing an array after setPin,
     * or after getPin, changes this object's PIN too.
     */
    private int[] pin;
    private int[] pinVerify;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneVoice() {
        return phoneVoice;
    }

    public void setPhoneVoice(String phoneVoice) {
        this.phoneVoice = phoneVoice;
    }

    public String getPhoneSMS() {
        return phoneSMS;
    }

    public void setPhoneSMS(String phoneSMS) {
        this.phoneSMS = phoneSMS;
    }

    public int[] getPin() {
        return pin;
    }

    public void setPin(int[] pin) {
        this.pin = pin;
    }

    public int[] getPinVerify() {
        return pinVerify;
    }

    public void setPinVerify(int[] pinVerify) {
        this.pinVerify = pinVerify;
    }
}
