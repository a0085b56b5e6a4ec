// Stand-in for play-services-drive's Filters factory.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Filters {
    public static <T> Filter eq(SearchableMetadataField<T> field, T value) {
        return metadata -> value != null && value.equals(metadata.get(field));
    }

    public static Filter and(Filter filter, Filter... others) {
        List<Filter> all = new ArrayList<>(Arrays.asList(others));
        all.add(0, filter);
        return and(all);
    }

    public static Filter and(Iterable<Filter> filters) {
        return metadata -> {
            for (Filter f : filters) {
                if (!f.matches(metadata)) {
                    return false;
                }
            }
            return true;
        };
    }
}
