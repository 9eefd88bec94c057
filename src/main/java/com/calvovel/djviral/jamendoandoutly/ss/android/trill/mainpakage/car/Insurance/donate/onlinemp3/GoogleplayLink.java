/*
 * Opens the store page named by a string resource, choosing an Amazon, alternate-market or Play
 * Store link according to MarketUtils checks.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.widget.Toast;

public class GoogleplayLink {

    public void runIntent(Context context) {

        String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1588641790_11a2b91adc_sublink);

        if (MarketUtils.isAmazonMarket()) {
            String asin = MarketUtils.toAmazonPath(sublink);
            // An empty result from toAmazonPath opens nothing and shows a toast instead.
            if (asin.length() > 0) {
                MarketUtils.openMarketLink(context,
                    "amzn://apps/" + asin,
                    "http://www.amazon.com/gp/mas/dl/" + asin
                );
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (MarketUtils.isAlternateMarket()) {
            // A null or empty link returns silently, with no toast, unlike the Amazon branch.
            final String marketLink = MarketUtils.getAlternateMarketLink(context, sublink);
            if (marketLink != null && !marketLink.equals("")) {
                MarketUtils.openMarketLink(context,
                    marketLink,
                    marketLink
                );
            } else {
                return;
            }
        } else {
            MarketUtils.openMarketLink(context,
                "market://" + sublink,
                sublink.startsWith("details?") || sublink.startsWith("developer?")
                    ? "http://play.google.com/store/apps/" + sublink
                    : sublink.startsWith("dev?")
                        ? "https://play.google.com/store/apps/" + sublink
                        : "http://play.google.com/store/" + sublink
            );
        }
    }

}
