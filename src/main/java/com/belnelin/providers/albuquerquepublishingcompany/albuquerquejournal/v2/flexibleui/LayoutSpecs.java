package com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.v2.flexibleui;

import android.text.TextUtils;

import com.belnelin.providers.albuquerquepublishingcompany.albuquerquejournal.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The layout value: the rows of a pattern, repeated over a section's items. Rows are separated by
 * commas, each "N cell-type" (N cells side by side) or just "cell-type" (one cell), e.g.
 * "1 title-over-photo, 2 title-below-photo, 1 thumbnail-on-right".
 */
public class LayoutSpecs {

    private static final Pattern ROW = Pattern.compile("(?:(\\d+)\\s+)?([\\w-]+)");

    private List<LayoutRowSpecs> rows = new ArrayList<>();

    private LayoutSpecs() {
    }

    /**
     * Rows that do not read as "N cell-type" (N at least 1) are left out. An unknown cell type is
     * kept: its cells show as text only.
     */
    public static LayoutSpecs specWithStringSpecification(String specification) {
        LayoutSpecs specs = new LayoutSpecs();
        for (String row : specification.split(",")) {
            Matcher matcher = ROW.matcher(row.trim());
            if (matcher.matches()) {
                int columns = TextUtils.isEmpty(matcher.group(1)) ? 1 : Integer.parseInt(matcher.group(1));
                String cellType = matcher.group(2);
                if (columns > 0) {
                    specs.rows.add(new LayoutRowSpecs(columns, cellType));
                    continue;
                }
            }
            Logger.logWarning("LayoutSpecs: unsupported layout row: " + row);
        }
        return specs;
    }

    public List<LayoutRowSpecs> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return TextUtils.join(", ", rows);
    }
}
