package com.cheshouye.api.client;

import com.cheshouye.api.client.json.CarInfo;
import com.cheshouye.api.client.json.WeizhangRecord;
import com.cheshouye.api.client.json.WeizhangResponseJson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the 车首页 traffic-violation service (outside SDK, not served): answers a car's violations from
 * the data file /com/cheshouye/weizhang.json, keyed by the full plate (upper case, no spaces).
 */
public class WeizhangClient {
    private static Map<String, List<WeizhangRecord>> records;

    /** Blocking: call it off the main thread. */
    public static WeizhangResponseJson getWeizhang(CarInfo car) throws IOException {
        String plate = car.getChepai_no() == null ? "" : car.getChepai_no().replace(" ", "").toUpperCase(Locale.ROOT);
        return new WeizhangResponseJson(records().get(plate));
    }

    private static synchronized Map<String, List<WeizhangRecord>> records() throws IOException {
        if (records == null) {
            InputStream in = WeizhangClient.class.getResourceAsStream("/com/cheshouye/weizhang.json");
            if (in == null) {
                throw new IOException("no violation data");
            }
            try {
                records = new Gson().fromJson(new InputStreamReader(in, "UTF-8"),
                        new TypeToken<Map<String, List<WeizhangRecord>>>() { }.getType());
            } finally {
                in.close();
            }
        }
        return records;
    }
}
