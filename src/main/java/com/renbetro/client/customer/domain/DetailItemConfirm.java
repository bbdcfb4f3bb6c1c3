/*
 * Holds one confirm entry of a detail list. It sets the inherited type to Type.CONFIRM and carries
 * a confirm URL, a HOTEL or SINGLE detail type and an enabled flag. The two-argument constructor
 * leaves enabled at true, while the three-argument one sets it explicitly. Its DetailType enum
 * belongs to this class and cannot be used in place of the same-named enums of the other item
 * classes.
 */
package com.renbetro.client.customer.domain;

public class DetailItemConfirm extends DetailItemBase {
    private boolean enabled = true;
    /**
     * This default never survives construction: both constructors overwrite it, with null if null
     * is passed.
     */
    private DetailType detailType = DetailType.HOTEL;
    private String confirmURL;

    public DetailItemConfirm(String confirmURL, DetailType detailType) {
        super();
        type = Type.CONFIRM;
        this.confirmURL = confirmURL;
        this.detailType = detailType;
    }

    public DetailItemConfirm(String confirmURL, DetailType detailType, boolean enabled) {
        super();
        type = Type.CONFIRM;
        this.confirmURL = confirmURL;
        this.detailType = detailType;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getConfirmURL() {
        return confirmURL;
    }

    public DetailType getDetailType() {
        return detailType;
    }

    public void setDetailType(DetailType detailType) {
        this.detailType = detailType;
    }

    public void setConfirmURL(String confirmURL) {
        this.confirmURL = confirmURL;
    }

    public enum DetailType {
        HOTEL,
        SINGLE
    }
}
