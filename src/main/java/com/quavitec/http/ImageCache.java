package com.quavitec.http;

import android.graphics.Bitmap;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.utils.NonNullIdentityMap;

/**
 * Maps a key, normally a file path, to a CacheEntry describing an image to send, and keeps only
 * entries whose own path is non-empty. put and the parallel-array constructor both go through
 * putEntry, so neither skips that check. A CacheEntry holds the path, an optional bitmap, a size
 * figure in KB and flags.
 */
public class ImageCache extends NonNullIdentityMap<String, ImageCache.CacheEntry>
{
	@Override
	public CacheEntry put(String path, CacheEntry entry)
	{
		return putEntry(path, entry);
	}

	public ImageCache(String[] paths, CacheEntry[] entries)
	{
		if (paths != null && entries != null)
		{
			// entries is indexed by the positions in paths, so it must be at least as long as
			// paths; extra entries are ignored.
			for (int i = 0; i < paths.length; i++)
			{
				putEntry(paths[i], entries[i]);
			}
		}
	}

	public CacheEntry putEntry(String path, CacheEntry entry)
	{
		if (entry != null && !EmptyUtils.hasEmptyValue(entry.path))
		{
			return super.put(path, entry);
		}
		// A rejected entry leaves the map unchanged and returns null, the same value as a first
		// insert, so callers cannot tell the two apart.
		return null;
	}

	public static class CacheEntry
	{
		private final String path;
		private final Bitmap bitmap;
		private final long sizeKb;
		private int flags, width, height;

		public CacheEntry(String filepath, int sizeKbs)
		{
			this(filepath, null, sizeKbs);
		}

		public CacheEntry(String filepath, int sizeKbs, int flags)
		{
			this(filepath, null, sizeKbs, flags);
		}

		public CacheEntry(String filepath, Bitmap bitmap, long sizeLimitKbs)
		{
			this.path = filepath;
			this.bitmap = bitmap;
			sizeKb = sizeLimitKbs;
		}

		public CacheEntry(String filepath, Bitmap bitmap, long sizeLimitKbs, int flags)
		{
			this.path = filepath;
			this.bitmap = bitmap;
			sizeKb = sizeLimitKbs;
			this.flags = flags;
		}

		String getPath()
		{
			return path;
		}

		Bitmap getBitmap()
		{
			return bitmap;
		}

		long getSizeKb()
		{
			return sizeKb;
		}

		int getFlags()
		{
			return flags;
		}

		int getWidth()
		{
			return width;
		}

		int getHeight()
		{
			return height;
		}

		@Override
		public String toString()
		{
			return "Filepath:" + path + "\tBitmap:" + bitmap + "\tSizeKbs:" + sizeKb;
		}
	}
}
