/*
 * Serializable label entry: tag text, an int color and an optional attached object; the
 * two-argument constructor leaves object null.
 */
package com.velmevia.yxtms.bean;

import java.io.Serializable;

public class TagBean implements Serializable {
    public String tag;
    public int color;
    public Object object;

    public TagBean(String tag, int color) {
        this.tag = tag;
        this.color = color;
    }

    public TagBean(String tag, int color, Object object) {
        this.tag = tag;
        this.color = color;
        this.object = object;
    }
}
