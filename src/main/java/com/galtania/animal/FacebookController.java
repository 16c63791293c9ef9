/*
 * Initialises the Facebook SDK for an activity and creates its event logger, then logs the device
 * language once at construction. Later it logs a fixed five-star rating event on request. The
 * constructor must finish before logRatingEvent is called, because the constructor creates the
 * logger.
 */
package com.galtania.animal;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.Locale;

public class FacebookController {

    private AppEventsLogger logger;

    FacebookController(Activity activity) {
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(activity);
        logger = AppEventsLogger.newLogger(activity);

        logLanguageEvent();
    }


    private void logLanguageEvent() {
        // Only the language code of the default locale is sent, with no country part.
        String language = Locale.getDefault().getLanguage();
        Bundle params = new Bundle();
        params.putString("language", language);
        logger.logEvent("Language", params);
    }

    void logRatingEvent() {
        Bundle params = new Bundle();
        params.putString("rating", "5stars");
        logger.logEvent("Rating", params);
    }
}
