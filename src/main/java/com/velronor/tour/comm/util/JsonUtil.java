package com.velronor.tour.comm.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {

    public static Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setVersion(1.0);
        Gson gson = gsonBuilder.create();
        return gson;
    }

}
