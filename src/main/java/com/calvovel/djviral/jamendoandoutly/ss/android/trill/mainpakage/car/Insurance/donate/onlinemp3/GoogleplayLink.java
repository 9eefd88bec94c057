package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import android.content.Context;
import android.widget.Toast;

public class GoogleplayLink {

    public void runIntent(Context context) {

        String str = context.getApplicationContext().getResources().getString(R.string.Googleplay_1588641790_11a2b91adc_sublink);

        if (MarketUtils.isAmazonMarket()) {
            String asin = MarketUtils.toAmazonPath(str);
            // An empty result means no Amazon path could be derived, so the user gets a toast
            // instead.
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
            final String packageName = MarketUtils.getAlternateMarketLink(context, str);
            // A null or empty link does nothing here, with no toast, unlike the Amazon branch.
            if (packageName != null && !packageName.equals("")) {
                MarketUtils.openMarketLink(context,
                    packageName,
                    packageName
                );
            } else {
                return;
            }
        } else {
            MarketUtils.openMarketLink(context,
                "market://" + str,
                str.startsWith("details?") || str.startsWith("developer?")
                    ? "http://play.google.com/store/apps/" + str
                    : str.startsWith("dev?")
                        ? "https://play.google.com/store/apps/" + str
                        : "http://play.google.com/store/" + str
            );
        }
    }

}
