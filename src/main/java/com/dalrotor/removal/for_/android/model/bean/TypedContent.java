/*
 * A Serializable pair of string content and int type, both kept by default Java serialization;
 * content starts null and type 0.
 */
package com.dalrotor.removal.for_.android.model.bean;

import java.io.Serializable;

public class TypedContent implements Serializable {
    private String content;
    private int type;

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(int type) {
        this.type = type;
    }

}
