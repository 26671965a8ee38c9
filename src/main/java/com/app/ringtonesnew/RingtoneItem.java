/*
 * Holds one list entry: either a ringtone with title, size info and resource, or a native ad slot
 * with its index into the ad list. State marks which of these it is and whether a ringtone is
 * locked, and maps each state to a fixed integer.
 */
package com.app.ringtonesnew;

public class RingtoneItem {
    String title;
    String info;
    String resource;
    /**
     * Used only by ad slots; set by the two-argument constructor or
     * setNativeAdIndexInOriginalList.
     */
    int nativeAdIndexInOriginalList;
    String nativeAdButtonTitle;

    public void setState(State state) {
        this.state = state;
    }

    public enum State {

        /**
         * getValue returns these fixed codes: 0 for UNLOCKED, 1 for LOCKED and 2 for NATIVE_AD.
         */
        UNLOCKED(0),
        LOCKED(1),
        NATIVE_AD(2);

        private final int state;

        State(int state) {
            this.state=state;
        }

        public int getValue() {
            return state;
        }
    }

    State state;

    /**
     * Ad slot constructor; title, info and resource stay null.
     */
    public RingtoneItem(int nativeAdIndexInOriginalList,State state) {
        this.nativeAdIndexInOriginalList=nativeAdIndexInOriginalList;
        this.state=state;
    }
    public RingtoneItem(String title,String info,String resource,State state) {
        // Strips only one leading zero: "05 Alarm" becomes "5 Alarm" and "007" becomes "07".
        if (title.startsWith("0"))
            this.title = title.substring(1);
        else
            this.title = title;
        this.info = info;
        this.state = state;
        this.resource = resource;
    }

    public void setNativeAdButtonTitle(String nativeAdButtonTitle) {
        this.nativeAdButtonTitle = nativeAdButtonTitle;
    }
    public void setNativeAdIndexInOriginalList(int nativeAdIndexInOriginalList) {
        this.nativeAdIndexInOriginalList = nativeAdIndexInOriginalList;
    }

    public String getTitle() {
        return title;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Appends the unit to the stored text, so info "512" gives "512 KB".
     */
    public String getSize() {
        return info + " KB";
    }

}
