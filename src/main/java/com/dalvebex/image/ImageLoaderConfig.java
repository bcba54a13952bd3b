/*
 * Configures the global ImageLoader once, with an unlimited disk cache in the given directory. If
 * that directory can't be created or written, the app's own cache directory is used instead. Tasks
 * run last-in first-out at below-normal thread priority, so the newest request loads first, and
 * memory keeps only one size of each image.
 */
package com.dalvebex.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载器(UniversalImageLoader)全局配置
 */
public class ImageLoaderConfig {

	/**
	 * 初始化ImageLoader,磁盘缓存放在cacheDir;该目录不可写时用应用自己的缓存目录
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		File cache = new File(cacheDir);
		if (!(cache.isDirectory() || cache.mkdirs()) || !cache.canWrite()) {
			cache = StorageUtils.getCacheDirectory(context);
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cache))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
