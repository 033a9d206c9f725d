package com.activeandroid.query;

import com.activeandroid.Model;

/** DELETE of the rows of one Model table (stand-in for ActiveAndroid). */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
