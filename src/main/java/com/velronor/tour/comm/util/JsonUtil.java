/*
 * Builds a new Gson on each call, versioned to AppConfig.GSON_VERSION, so @Since and @Until fields
 * outside that version are skipped.
 */
package com.velronor.tour.comm.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velronor.tour.comm.AppConfig;

public class JsonUtil {

    public static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setVersion(AppConfig.GSON_VERSION);
        return gsonBuilder.create();
    }

}
