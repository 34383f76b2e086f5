/*
 * Appends URL-encoded query parameters to a base URL and skips null values; encodeStr does the
 * encoding and wraps encoding failures in AppException.
 */
package com.velronor.tour.comm.util;

import com.velronor.tour.comm.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http访问的工具类
 */
public class HttpUtil {

    public static String buildUrlAndParams(String url, Map<String, Object> params) throws AppException {
        StringBuilder urlB = new StringBuilder(url);
        if (urlB.indexOf("?") < 0)
            urlB.append('?');

        if (params != null) {
            for (String name : params.keySet()) {
                Object value = params.get(name);
                if (value != null) {
                    urlB.append('&');
                    urlB.append(encodeStr(name));
                    urlB.append('=');
                    urlB.append(encodeStr(String.valueOf(value)));
                }
            }
        }

        return urlB.toString().replace("?&", "?");
    }

    /**
     * url 地址编码
     * 
     * @param res
     * @throws AppException
     */
    private static String encodeStr(String res) throws AppException {
        try {
            // URLEncoder uses form encoding, which turns spaces into '+'. Those are rewritten as
            // %20, while a literal '+' is already %2B and is left alone.
            return res == null ? "" : URLEncoder.encode(res, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw AppException.run(e);
        }
    }

}
