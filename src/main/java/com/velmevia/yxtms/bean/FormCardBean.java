/*
 * Holds one selectable card entry, an id plus a display name, for a pickerview list;
 * getPickerViewText supplies the name shown as the picker row's text.
 */
package com.velmevia.yxtms.bean;

import com.contrarywind.interfaces.IPickerViewData;

public class FormCardBean implements IPickerViewData {
    public String cardItemId;
    public String cardItemName;
    public Object tag;

    public FormCardBean(String cardItemId, String cardItemName) {
        this.cardItemId = cardItemId;
        this.cardItemName = cardItemName;
    }

    public String getId() {
        return cardItemId;
    }

    public void setId(String cardItemId) {
        this.cardItemId = cardItemId;
    }

    /**
     * Returns the name field, not a separate number, so getCardNo, setCardNo and the picker text
     * all read and write cardItemName.
     */
    public String getCardNo() {
        return cardItemName;
    }

    public void setCardNo(String cardItemName) {
        this.cardItemName = cardItemName;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String getPickerViewText() {
        return cardItemName;
    }
}
