/*
 * Binds a list of CameraListData rows into list items that show a camera name, watch and praise
 * counts and a snapshot image, and fetches missing snapshots in the background. getView reads each
 * row's CameraInfo and shows the snapshot file through the universal image loader, or a default
 * image if there is none. For an online camera without a snapshot file, getView hands the camera
 * to getCameraSnapshotTask, which records the camera id in mExecuteItemMap and runs the fetch on a
 * single-thread executor. When the fetch ends, notifyDataSetChanged is posted back through
 * mHandler, so getView runs again and finds the file. Icon clicks are forwarded with their row
 * position to the registered OnClickListener.
 */
package com.dalvebex.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.traffic906.BaseApplication;
import com.example.traffic906.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvebex.data.CameraListData;
import com.dalvebex.util.FileUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraListAdapter extends BaseAdapter {
    private static final String TAG = "CameraListAdapter";
    private Context mContext = null;
    /**
     * Created on the constructing thread, so posted redraws run on that thread's looper; new
     * Handler() throws if the adapter is built on a thread without a Looper.
     */
    private Handler mHandler = null;
    /**
     * 监控点信息列表
     */
    private List<CameraListData> mCameraData = null;
    private ImageLoader mImageLoader;
    /**
     * Created lazily on the first snapshot fetch and set back to null by shutDownExecutorService,
     * so a later fetch creates a fresh executor.
     */
    private ExecutorService mExecutorService = null;
    /**
     * 正在执行获取快照的监控点编号列表，格式：<监控点编号, 监控点信息>
     */
    public Map<String, CameraInfo> mExecuteItemMap = null;
    private OnClickListener mListener;

    public CameraListAdapter(Context context) {
        mContext = context;
        mHandler = new Handler();
        mCameraData = new ArrayList<CameraListData>();
        mImageLoader = ImageLoader.getInstance();
        mExecuteItemMap = new HashMap<String, CameraInfo>();
    }

    /**
     * 设置数据列表
     */
    public void setCameraData(List<CameraListData> cameraList) {
        // The list is stored by reference and nothing is redrawn here, so callers must call
        // notifyDataSetChanged themselves. A null list makes getCount throw.
        this.mCameraData = cameraList;
    }

    /**
     * 清除缓存的监控点图片
     */
    public void clearImageCache() {
        // Only the loader's memory cache is cleared; snapshot files on disk stay where they are.
        mImageLoader.clearMemoryCache();
    }

    /**
     * 设置监听器
     */
    public void setOnClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mCameraData.size();
    }

    @Override
    public CameraListData getItem(int position) {
        CameraListData camera = null;
        // Out-of-range positions, including negative ones, return null instead of throwing.
        // getView uses the result directly, so it expects only positions below getCount.
        if (0 <= position && getCount() > position) {
            camera = mCameraData.get(position);
        }
        return camera;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;

        // Inflation and view lookups happen only for a new row; recycled rows reuse the ViewHolder
        // kept in the tag. The icon listener is attached only once, because it reads the position
        // from the tag at click time.
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(
                    R.layout.cameralist_small_item, null);

            holder.iconIv = (ImageView) v.findViewById(R.id.item_icon);
            holder.cameraNameTv = (TextView) v.findViewById(R.id.camera_name_tv);
            holder.itemIconArea=v.findViewById(R.id.item_icon_area);
            holder.txt_watchnum=(TextView) v.findViewById(R.id.txt_watchnum);
            holder.txt_zangnum =(TextView) v.findViewById(R.id.txt_zangnum);
            holder.iconIv.setOnClickListener(mOnClickListener);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        // The icon area is resized on every bind. Its width comes from getMywidth(), and its
        // height is getMyheigh()*315/1000 in integer math, so a height of 1920 gives 604800/1000 =
        // 604 pixels.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BaseApplication.getMywidth(),BaseApplication.getMyheigh()*315/1000);
        holder.itemIconArea.setLayoutParams(params);
        // Set on every bind so that a recycled icon reports its current row to mOnClickListener,
        // not the row it was first inflated for.
        holder.iconIv.setTag(position);

        CameraInfo camera = getItem(position).getCamerainfo();
        holder.txt_watchnum.setText(getItem(position).getTotal());
        if (camera != null) {

            if (camera.getStatus() == 0) {
                holder.cameraNameTv.setText(getItem(position).getCameraName()
                        + "(设备未在线)");
            } else {
                holder.cameraNameTv.setText(getItem(position).getCameraName()
                        + "");
            }

            // The SDK's snapshot path for this camera; the same path is checked below to decide
            // whether a fetch is needed.
            String picUrl = EzvizAPI.getInstance().getSnapshotPath(camera.getCameraId());
            String iconUrl = null;
            // A cached snapshot file is only shown if it exists. Otherwise the row shows the default
            // image, not what a recycled ImageView had before.
            if(new File(picUrl).exists()) {
                // The image loader expects a URI, so the absolute path gets the file scheme as a
                // prefix.
                iconUrl = "file:///" + picUrl;
            }
            if (iconUrl != null) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisc(true).build();
                ImageLoader.getInstance().displayImage(iconUrl, holder.iconIv, options);
            } else {
                // Cancelling first keeps a load that is still running for an earlier row from
                // landing on this recycled view after the default image is set.
                ImageLoader.getInstance().cancelDisplayTask(holder.iconIv);
                holder.iconIv.setImageResource(R.drawable.default_image);
            }
            Log.v("resTra","status = " + camera.getStatus());
            Log.v("resTra","snapshotPath = " + picUrl);
            // A fetch is started only for online cameras (status 1) with no snapshot on disk. When
            // the fetch finishes, the list is redrawn, so the snapshot shows.
            if (camera.getStatus() == 1 && !FileUtils.isFileExists(picUrl)) {
                getCameraSnapshotTask(camera);
            }
        }
        holder.iconIv.setVisibility(View.VISIBLE);
        // The counts are turned into text by concatenation. They are written for every row, also
        // when CameraInfo is null.
        holder.txt_watchnum.setText(""+getItem(position).getTotal());
        holder.txt_zangnum.setText(""+getItem(position).getPraise());
        return v;

    }

    /**
     * 获取快照任务
     */
    private void getCameraSnapshotTask(final CameraInfo camera) {
        // The check and the insert happen under one lock, so two getView calls for the same camera
        // cannot both start a fetch. The id stays in the map until the task ends.
        synchronized (mExecuteItemMap) {
            //判断该监控点是否已在获取快照
            if (mExecuteItemMap.containsKey(camera.getCameraId())) {
                return;
            }
            //不存在 加入 map
            mExecuteItemMap.put(camera.getCameraId(), camera);
        }
        //开启新的线程去获取快照
        Runnable task = new Runnable() {
            public void run() {
                try {
                    // The call blocks and writes the snapshot to disk. The returned path is only
                    // logged; the list is then redrawn on the main thread.
                    String path = EzvizAPI.getInstance().getCameraSnapshot(
                            camera.getCameraId());
                    Log.v("restra","getCameraSnapshotTask:" + path);
                    // notifyDataSetChanged has to run on the UI thread, so it is posted through
                    // mHandler. It is posted only when the fetch did not throw.
                    mHandler.post(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                // The id is removed both after a success and after a BaseException, so a later
                // getView can retry a failed camera.
                synchronized (mExecuteItemMap) {
                    //执行结束 移除map 队列
                    mExecuteItemMap.remove(camera.getCameraId());
                }
            }
        };
        // A single worker thread runs the snapshot fetches one at a time, in the order they were
        // submitted.
        if (null == mExecutorService) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        mExecutorService.submit(task);
    }

    /**
     * shutdown lets fetches that are already queued finish but accepts no new ones. Because the
     * field is cleared, the next missing snapshot starts a new executor.
     */
    public void shutDownExecutorService() {
        if (null != mExecutorService) {
            if (!mExecutorService.isShutdown()) {
                mExecutorService.shutdown();
            }
            mExecutorService = null;
        }
    }

    public static class ViewHolder {
        public ImageView iconIv;
        public TextView cameraNameTv;
        public View itemIconArea;
        public TextView txt_watchnum;
        public TextView txt_zangnum;
    }

    /**
     * 点击事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setOnClickListener has been called.
            if (mListener == null) {
                return;
            }
            //获取标志位 返回点击的 的 item
            int position = (Integer) v.getTag();
            //根据按钮 id 处理点击
            switch (v.getId()) {
                // Only the row icon gets this listener, so this is the only case that can be
                // reached.
                case R.id.item_icon:
                    mListener.onPlayClick(CameraListAdapter.this, v, position);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 点击事件监听
     */
    public interface OnClickListener {
        /**
         * Receives this adapter, the clicked icon view and the icon's row position.
         */
        public void onPlayClick(BaseAdapter adapter, View view, int position);
    }

}
