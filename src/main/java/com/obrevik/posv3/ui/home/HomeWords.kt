package com.obrevik.posv3.ui.home

import com.obrevik.posv3.Words

/**
 * Display words for the home panels.
 */
internal object HomeWords {
    /**
     * An unknown panel id is returned unchanged as its own title.
     */
    fun title(panel: String): String = when (panel) {
        "today" -> l("rpos_home_my_sales")
        "top_items" -> l("rpos_home_top_items")
        "sales_week" -> l("rpos_home_sales_week")
        "my_week" -> l("rpos_home_my_week")
        "news" -> l("radiance_news_heading")
        "notices" -> l("rpos_home_notices")
        "shop_today" -> l("rpos_home_shop_today")
        "low_stock" -> l("rpos_home_low_stock")
        "expiring" -> l("rpos_home_expiring")
        else -> panel
    }

    /**
     * Looks up [key] and fills in the numbered placeholders `%1`, `%2`, … from [args],
     * the highest number first.
     */
    fun l(key: String, vararg args: String): String {
        var out = Words.t(key)
        // Going from the highest number down means `%10` is filled before `%1` can match its first
        // two characters.
        for (i in args.indices.reversed()) {
            out = out.replace("%${i + 1}", args[i])
        }
        return out
    }
}
