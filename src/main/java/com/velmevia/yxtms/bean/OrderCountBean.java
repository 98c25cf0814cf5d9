/*
 * Observable summary of a rider's waybill counts, filled by Gson from snake_case JSON keys via
 * @SerializedName and bound to views through Android data binding. Values are kept as Strings, so
 * they display as received with no number formatting. Gson writes the fields directly, so a
 * freshly parsed instance raises no change events until a setter runs.
 */
package com.velmevia.yxtms.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.google.gson.annotations.SerializedName;

public class OrderCountBean extends BaseObservable {
    @SerializedName("waybill_finish")
    @Bindable
    private String waybillFinish;           // 已完成

    @SerializedName("waybill_receive")
    @Bindable
    private String waybillReceive;          // 已接单

    @SerializedName("waybill_reject")
    @Bindable
    private String waybillReject;           // 已拒单

    @SerializedName("waybill_weight")
    @Bindable
    private String waybillWeight;           // 完成的总包数

    @SerializedName("waybill_distance")
    @Bindable
    private String waybillDistance;         // 总共骑行的路程

    public String getWaybillFinish() {
        return waybillFinish;
    }

    public void setWaybillFinish(String waybillFinish) {
        this.waybillFinish = waybillFinish;
        // Each setter stores the value and then calls notifyPropertyChanged with a hard-coded
        // integer property id; the five setters use five distinct ids, and a view refreshes only
        // when its bound id is the one passed.
        notifyPropertyChanged(4);
    }

    public String getWaybillReceive() {
        return waybillReceive;
    }

    public void setWaybillReceive(String waybillReceive) {
        this.waybillReceive = waybillReceive;
        notifyPropertyChanged(5);
    }

    public String getWaybillReject() {
        return waybillReject;
    }

    public void setWaybillReject(String waybillReject) {
        this.waybillReject = waybillReject;
        notifyPropertyChanged(6);
    }

    public String getWaybillWeight() {
        return waybillWeight;
    }

    public void setWaybillWeight(String waybillWeight) {
        this.waybillWeight = waybillWeight;
        notifyPropertyChanged(7);
    }

    public String getWaybillDistance() {
        return waybillDistance;
    }

    public void setWaybillDistance(String waybillDistance) {
        this.waybillDistance = waybillDistance;
        notifyPropertyChanged(3);
    }
}
