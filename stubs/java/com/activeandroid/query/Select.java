package com.activeandroid.query;

import com.activeandroid.Model;

/** SELECT of the rows of one Model table (stand-in for ActiveAndroid). */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
