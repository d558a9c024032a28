package com.dorvovik.util;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdCompressCtx;
import com.github.luben.zstd.ZstdDecompressCtx;
import com.github.luben.zstd.ZstdException;
import com.github.luben.zstd.util.Native;
import com.dorvovik.Console;

/**
 * Helper for ZstdCompressCtx & ZstdDecompressCtx.
 */
public class ZstdHelper {

  /**
   * System property name; reading it as true turns thread-local contexts off at class load.
   */
  public static final String REACTOR3_ZSTDHELPER_DISABLETHREADLOCAL = "reactor3.zstdhelper.disablethreadlocal";

  public static boolean IS_LOADED = false;

  /**
   * Constant for whether or not to use a ThreadLocal for temporary compression/decompression
   * context objects, defaults to true.  (set reactor3.zstdhelper.disablethreadlocal=true to
   * disable this feature.)
   */
  public static boolean THREADLOCAL_MODE = true;

  static {
    // Load failure leaves IS_LOADED false instead of failing class init; callers should check
    // isLoaded() first.
    try {
      Native.load();
      IS_LOADED = Native.isLoaded();
    }catch (Exception | LinkageError e) {
      IS_LOADED = false;
    }

    // Boolean.getBoolean can throw SecurityException; thread-local mode is then kept on.
    try {
      if (Boolean.getBoolean(REACTOR3_ZSTDHELPER_DISABLETHREADLOCAL)) {
        THREADLOCAL_MODE = false;
      }
    }catch(Exception e) {
      THREADLOCAL_MODE = true;
    }
  }

  /**
   * Each thread gets its own context, since one context must not be used by two threads at once.
   */
  private static ThreadLocal<ZstdDecompressCtx> decompressThreadLocal =  new ThreadLocal<ZstdDecompressCtx>() {
    @Override
    protected ZstdDecompressCtx initialValue() {
      return new ThreadLocalZstdDecompressCtx();
    }
  };

  private static ThreadLocal<ZstdCompressCtx> compressThreadLocal =  new ThreadLocal<ZstdCompressCtx>() {
    @Override
    protected ZstdCompressCtx initialValue() {
      return new ThreadLocalZstdCompressCtx();
    }
  };

  public static ZstdDecompressCtx getDecompressCtx() {
    return decompressThreadLocal.get();
  }

  public static ZstdCompressCtx getCompressCtx () {
    return compressThreadLocal.get();
  }




  public static int decompress(byte[] src, byte[] dst) {
    // Thread-local path reuses a context; otherwise the static call makes a fresh one each time.
    if(THREADLOCAL_MODE) {
      return getDecompressCtx().decompress(src, dst);
    }
    // Returns a long from the library, narrowed to int here.
    return (int)Zstd.decompress(src, dst);
  }

  public static byte[] decompress(byte[] src, int originalSize) {
    if(THREADLOCAL_MODE) {
      return getDecompressCtx().decompress(src, originalSize);
    }
    return Zstd.decompress(src, originalSize);
  }

  public static int compress(byte[] src, byte[] dst) {
    return compress(src, dst, 1);
  }

  /**
   * Level is set on every call because the shared per-thread context keeps the last level used.
   */
  public static int compress(byte[] src, byte[] dst, int level) {
    if(THREADLOCAL_MODE) {
      ZstdCompressCtx ctx = getCompressCtx();
      ctx.setLevel(level);
      return ctx.compress(src, dst);
    }
    return (int)Zstd.compress(src, dst, level);
  }

  public static byte[] compress(byte[] data) {
    return compress(data, 1);
  }

  public static byte[] compress(byte[] data, int level) {
    if(THREADLOCAL_MODE) {
      ZstdCompressCtx ctx = getCompressCtx();
      ctx.setLevel(level);
      return ctx.compress(data);
    }
    return Zstd.compress(data, level);
  }

  public static long compressBound(long originalSize) {
    return Zstd.compressBound(originalSize);
  }

  public static long decompressedSize(byte[] data) {
    return Zstd.decompressedSize(data);
  }



  /**
   * Returns true if the underlying JNI libraries were properly loaded.  (If this is false,
   * you should avoid calling {@link #compress(byte[], byte[])} or {@link #decompress(byte[], int)})
   * @return true if the underlying JNI libraries were properly loaded
   */
  public static boolean isLoaded() {
    return IS_LOADED;
  }

  /**
   * Frees the native context when the thread-local value is collected, since no code closes it
   * explicitly.
   */
  public static class ThreadLocalZstdCompressCtx extends ZstdCompressCtx {

    @Override
    public void finalize() {
      close();
    }
  }

  public static class ThreadLocalZstdDecompressCtx extends ZstdDecompressCtx {

    @Override
    public void finalize() {
      close();
    }
  }

  /**
   * The same as <code>compress(data)</code>, but if this fails due to a {@link ZstdException}, will
   * just return the original <code>data</code> parameter.
   * @param data byte data to be compressed.
   * @return the compressed byte array, or <code>data</code> (as-is) if a {@link ZstdException} was
   * caught
   * @see #compress(byte[])
   */
  public static byte[] transparentCompress(byte[] data) {
    return transparentCompress(data, 1);
  }

  /**
   * The same as <code>compress(data, level)</code>, but if this fails due to a {@link ZstdException}, will
   * just return the original <code>data</code> parameter.
   * @param data byte data to be compressed.
   * @param level the compression level.
   * @return the compressed byte array, or <code>data</code> (as-is) if a {@link ZstdException} was
   * caught
   * @see #compress(byte[], int)
   */
  public static byte[] transparentCompress(byte[] data, int level) {
    try {
      return compress(data, level);
    } catch (ZstdException e) {
      // Logs the input size and level so failing payloads can be traced while the caller still
      // gets bytes back.
      Console.println("transparentCompress: ZstdException caught for compression of " + data.length + " at level " + level + ", leaving uncompressed");
      return data;
    }
  }

  /**
   * If the given data has a zstd compression magic number followed by a decompression size that is valid
   * (not 0 and not larger than Integer.MAX_VALUE), this will
   * return the results of {@link #decompress(byte[], int)}, otherwise, the <code>data</code> parameter
   * will be returned as-is. If a ZstdException is caught, the <code>data</code> parameter will be returned as-is
   * and the exception swallowed (with output through Console).
   *
   * @param data byte data to be decompressed.
   * @return the decompressed byte array, or <code>data</code> (as-is) if either an error occurred, <code>decompressedSize</code> is
   * 0 or is larger than Integer.MAX_VALUE, or <code>data</code> does not start with a decompression magic number
   * @see #decompress(byte[], int)
   */
  public static byte[] transparentDecompress(byte[] data) {
    // Data without the magic, such as short or plain input, is returned as-is with no native call.
    if(isZstdCompressed(data)) {
      if(!IS_LOADED) {
        Console.println("transparentDecompress: data of length " + data.length + " has zstd magic, but zstd-jni failed to load, returning raw compressed data");
        return data;
      }
      try {
        final long decompressedSize = decompressedSize(data);
        // Zero is rejected as unknown or empty size, and anything above Integer.MAX_VALUE cannot
        // fit in an array.
        if(decompressedSize != 0 && decompressedSize <= Integer.MAX_VALUE) {
          return decompress(data, (int)decompressedSize);
        }
        // Falls through to return the original bytes after logging.
        Console.println("transparentDecompress: data of length " + data.length + " has zstd magic but decompressedSize is " + decompressedSize);
      } catch (ZstdException e) {
        Console.println("transparentDecompress: ZstdException caught, returning raw data of length " + data.length, e);
        return data;
      }
    }
    return data;
  }

  /**
   * Returns true if the given <code>bytes</code> start with the zstd magic header,
   * otherwise false.
   *
   * @param bytes byte data to be tested
   * @return true if the given <code>bytes</code> start with the zstd magic header,
   * otherwise false.
   */
  public static boolean isZstdCompressed(byte[] bytes) {
    // Fewer than four bytes cannot hold the magic number.
    if(bytes.length < 4) {
      return false;
    }
    // Zstd magic header is "\x28\xB5\x2F\xFD"
    return bytes[0] == (byte)0x28 && bytes[1] == (byte)0xB5 && bytes[2] == (byte)0x2F && bytes[3] == (byte)0xFD;
  }

}
