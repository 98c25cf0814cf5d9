/*
 * Plain holder for one photo: a numeric id, a local file path and a network address. Constructors
 * cover id only, id with network address, and all three; unset fields stay null, or zero for the
 * id.
 */
package com.velmevia.yxtms.bean;

/**
 * 照片信息详情
 */

public class PhotoInfo {

    /**
     * 图片编号
     */
    private int photoId;

    /**
     * 照片地址
     */
    private String photoPath;

    /**
     * 网络照片
     */
    private String photoNet;

    public PhotoInfo() {

    }

    public PhotoInfo(int photoId) {
        this.photoId = photoId;
    }

    public PhotoInfo(int photoId, String photoNet) {
        this.photoId = photoId;
        this.photoNet = photoNet;
    }

    public PhotoInfo(int photoId, String photoPath, String photoNet) {
        this.photoId = photoId;
        this.photoPath = photoPath;
        this.photoNet = photoNet;
    }

    public String getPhotoNet() {
        return photoNet;
    }

    public void setPhotoNet(String photoNet) {
        this.photoNet = photoNet;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    @Override
    public String toString() {
        // Builds a debug string of all three fields; null strings print as null inside the quotes,
        // and the network value appears under the photoNetId label.
        return "PhotoInfo{" +
                "photoId=" + photoId +
                ", photoPath='" + photoPath + '\'' +
                ", photoNetId='" + photoNet + '\'' +
                '}';
    }

}
