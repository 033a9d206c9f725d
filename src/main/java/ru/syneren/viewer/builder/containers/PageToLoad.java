package ru.syneren.viewer.builder.containers;

import ru.syneren.viewer.article.page.Page;

public class PageToLoad {
    public final Page page;
    public final int flags;

    public PageToLoad(Page page, int flags) {
        this.page = page;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return page.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the page's toString only, so flags are ignored; hashCode follows it, so
        // HashSet lookups find equal objects.
        return o instanceof PageToLoad && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
