/*
 * Part of the small ActiveAndroid replacement (see ActiveAndroid.java): reads every row of a
 * model's table, in the order they were saved.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.List;

public class Select {

    private Class<? extends Model> type;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return Model.readAll(type);
    }
}
