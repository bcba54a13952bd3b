/*
 * Loads the account's device entries once into a cache and serves the paged camera list, the
 * lookup by id and the snapshot call from that cache; each of these calls fails with
 * ERROR_NOT_INITIALISED until init has been called.
 */
package com.videogo.openapi;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.req.GetCameraInfoList;
import com.videogo.openapi.bean.resp.CameraInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EZVIZ open SDK (outside SDK, not served; the cameras are devices, not rebuilt). The account's
 * cameras come from the data file /com/videogo/cameras.json (serial, id, name, status, and the colour of the
 * placeholder snapshot); a camera's snapshot is a small solid-colour JPEG written to the app's cache the first
 * time it is asked for.
 */
public class EzvizAPI {
    public static final int ERROR_NOT_INITIALISED = 10001;
    public static final int ERROR_DATA = 10002;
    public static final int ERROR_CAMERA_NOT_FOUND = 20002;
    public static final int ERROR_DEVICE_OFFLINE = 20007;

    private static EzvizAPI instance;

    private Application application;
    private String appKey;
    private String apiUrl;
    private String webUrl;
    private List<JSONObject> devices;

    private EzvizAPI() {
    }

    public static void init(Application application, String appKey) {
        EzvizAPI api = getInstance();
        api.application = application;
        api.appKey = appKey;
    }

    public static synchronized EzvizAPI getInstance() {
        if (instance == null) {
            instance = new EzvizAPI();
        }
        return instance;
    }

    /**
     * This stub only keeps the two server addresses and never reads them, whereas the real SDK
     * sends its requests to the EZVIZ servers.
     */
    public void setServerUrl(String apiUrl, String webUrl) {
        this.apiUrl = apiUrl;
        this.webUrl = webUrl;
    }

    /** The account's cameras on the asked page (page numbers from 0). */
    public List<CameraInfo> getCameraInfoList(GetCameraInfoList request) throws BaseException {
        List<JSONObject> all = devices();
        List<CameraInfo> page = new ArrayList<CameraInfo>();
        int size = Math.max(request.getPageSize(), 0);
        for (int i = request.getPageStart() * size; i < all.size() && page.size() < size; i++) {
            page.add(camera(all.get(i)));
        }
        return page;
    }

    /** Where the camera's snapshot file is (it may not exist yet). */
    public String getSnapshotPath(String cameraId) {
        File dir = application == null ? new File(System.getProperty("java.io.tmpdir"))
                : new File(application.getCacheDir(), "ezviz");
        return new File(dir, cameraId + ".jpg").getPath();
    }

    /** Takes the camera's snapshot (written once) and answers its path; the camera must be online. */
    public String getCameraSnapshot(String cameraId) throws BaseException {
        JSONObject device = device(cameraId);
        if (device.optInt("status") != 1) {
            throw new BaseException("device offline: " + cameraId, ERROR_DEVICE_OFFLINE);
        }
        File file = new File(getSnapshotPath(cameraId));
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.parseColor(device.optString("color", "#808080")));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(jpeg.toByteArray());
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new BaseException("snapshot not written: " + e.getMessage(), ERROR_DATA);
            }
        }
        return file.getPath();
    }

    /** The account's device entry for a camera id. */
    JSONObject device(String cameraId) throws BaseException {
        for (JSONObject device : devices()) {
            if (device.optString("cameraId").equals(cameraId)) {
                return device;
            }
        }
        throw new BaseException("no camera " + cameraId, ERROR_CAMERA_NOT_FOUND);
    }

    private synchronized List<JSONObject> devices() throws BaseException {
        if (application == null) {
            throw new BaseException("EzvizAPI.init not called", ERROR_NOT_INITIALISED);
        }
        if (devices == null) {
            try {
                InputStream in = EzvizAPI.class.getResourceAsStream("/com/videogo/cameras.json");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getJSONObject(i));
                }
                devices = list;
            } catch (IOException | JSONException | NullPointerException e) {
                throw new BaseException("camera data not readable: " + e, ERROR_DATA);
            }
        }
        return devices;
    }

    private static CameraInfo camera(JSONObject device) {
        CameraInfo info = new CameraInfo();
        info.setCameraId(device.optString("cameraId"));
        info.setCameraName(device.optString("cameraName"));
        info.setDeviceSerial(device.optString("deviceSerial"));
        info.setStatus(device.optInt("status"));
        return info;
    }
}
