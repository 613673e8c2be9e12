/*
 * Pairs a numeric category id with its list of items; the setter keeps the given list reference,
 * and it stays null until set.
 */
package com.telririx.doclib.bean;

import java.util.List;

/**
 * A template category with its items.
 */
public class CategoryBean {
    private int id;
    private List<CategoryItemBean> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<CategoryItemBean> getItems() {
        return items;
    }

    public void setItems(List<CategoryItemBean> items) {
        this.items = items;
    }
}
