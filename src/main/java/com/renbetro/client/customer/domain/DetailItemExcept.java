/*
 * Holds one except entry of a detail list. It sets the inherited type to Type.EXCEPT and carries a
 * confirm URL, a HOTEL or SINGLE detail type and an enabled flag that defaults to true unless the
 * three-argument constructor sets it. Its nested DetailType is a separate enum from the same-named
 * ones in the other item classes.
 */
package com.renbetro.client.customer.domain;

public class DetailItemExcept extends DetailItemBase {
    private boolean enabled = true;
    /**
     * Both constructors overwrite this default, with null if null is passed.
     */
    private DetailType detailType = DetailType.HOTEL;
    private String confirmURL;

    public DetailItemExcept(String confirmURL, DetailType detailType) {
        super();
        type = Type.EXCEPT;
        this.confirmURL = confirmURL;
        this.detailType = detailType;
    }

    public DetailItemExcept(String confirmURL, DetailType detailType, boolean enabled) {
        super();
        type = Type.EXCEPT;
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
