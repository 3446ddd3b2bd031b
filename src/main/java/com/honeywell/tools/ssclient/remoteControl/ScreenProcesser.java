package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import com.honeywell.tools.ssclient.InfoFields;
import com.honeywell.tools.ssclient.Logger;
import com.honeywell.tools.ssclient.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import timber.log.Timber;

public class ScreenProcesser implements ConfigurationChangeCallback {

  private static final String TAG = "ScreenProcesser";
  private static ScreenProcesser mScreenProcesser;
  private final Context mContext;
  private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
  // set while the capture is stopping
  private boolean mStopping;
  private static MediaProjection mMediaProjection;
  private VirtualDisplay mVirtualDisplay;
  private static int mResultCode;

  private static Intent mResultData;

  private Display mDisplay;
  private int mDensity;
  private int mRotation;
  private int mWidth; // screen capture width
  private int mHeight; // screen capture height
  private Handler mHandler;
  private boolean mIsSocketClusterConnected;
  private static boolean mScaling; // scale down when using media projection capture
  private boolean mFullScreen = true;
  private static boolean mSuspendSendingData;
  private ImageReader mImageReader;
  private final MediaProjectionManager mgr;
  private int mImageCnt;
  private final String mModel;
  private final String mModelCT40;
  private int mLeftTrim = 0;
  private int mRightTrim = 0;
  private int mTopTrim = 0;
  private int mBottomTrim = 0;
  private boolean mRotationChange = false;
  private boolean mIsSinapsRV = false;
  private final Runnable mPeriodicUpdate = new Runnable() {
    @Override
    public void run() {
      mHandler.postDelayed(mPeriodicUpdate, 30 * 1000);
      setFullScreen();
    }
  };
  public static void setFullScreen()
  {
    mScreenProcesser.mFullScreen = true;
  }
  public static void setSuspendingData(boolean bSuspend)
  {
    mSuspendSendingData = bSuspend;
  }
  public static boolean getScaling()
  {
    return mScaling;
  }

  public static int getWidth()
  {
    return mScreenProcesser.mWidth;
  }

  public static int getHeight()
  {
    return mScreenProcesser.mHeight;
  }

  public ScreenProcesser(Context context) {
    mContext = context;
    mScreenProcesser = this;
    mgr = (MediaProjectionManager)mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    mRotation = 0;
    mImageCnt = 1;
    mStopping = false;
    mModel = InfoFields.getModel();
    mModelCT40 = Utils.getSystemProperty("ro.model");
    final Thread handlerThread = new Thread(){
      @Override
      public void run() {
        Looper.prepare();
        mHandler = new Handler(Looper.myLooper());
        Looper.loop();
      }
    };
    handlerThread.start();
  }

  public void setStopping(boolean bStopping)
  {
    mStopping = bStopping;
  }

  public void setDisplay(Display display) {
    mDisplay = display;
  }

  public void setProjection(int resultCode, Intent data) {
    mMediaProjection = mgr.getMediaProjection(resultCode, data);
    mResultCode = resultCode;
    mResultData = data;

    if (mMediaProjection != null) {
      mMediaProjection.registerCallback(mMediaProjectionCallback, mHandler);
    }
  }

  public void stopCapture() {

    Logger.i(TAG, "stopCapture");
    mStopping = true;
    mIsSinapsRV = false;
    if (mMediaProjection != null) {
      Logger.i(TAG, "stopCapture - stopping projection");
      if ( mVirtualDisplay != null) {
        mVirtualDisplay.release();
      }
      if ( mImageReader != null) {
        mImageReader.setOnImageAvailableListener(null, null);
      }
      mMediaProjection.stop();
      mMediaProjection = null;
    }
    if (mHandler != null) {
      mHandler.removeCallbacks(mPeriodicUpdate);
    }
  }

  public void startCapture(boolean isSinapsRV) {
    Logger.i(TAG, "startCapture");
    mIsSinapsRV = isSinapsRV;
    mDensity = mContext.getResources().getDisplayMetrics().densityDpi;
    mRotation = mDisplay.getRotation();

    createOrUpdateVirtualDisplay();
    mHandler.post(mPeriodicUpdate);
  }

  private void createOrUpdateVirtualDisplay() {

    Logger.i(TAG, "createOrUpdateVirtualDisplay");
    Point displaySize = new Point();
    mDisplay.getSize(displaySize);

    int width = displaySize.x;
    int height = displaySize.y;
    // this if decides whether to scale down or leave it as is.
    mScaling = (width > 500 && height > 1000 ) || (width > 1000 && height > 500 );
    if (mImageReader == null) {
      mWidth = width;
      mHeight = height;
      mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
      mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    } else if ( mWidth != width || mHeight != height ){
      mWidth = width;
      mHeight = height;
      mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
      mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
    }

    if (mMediaProjection == null) {
      setProjection(mResultCode, mResultData);
        if (mMediaProjection == null) {
          Logger.e(TAG, "createOrUpdateVirtualDisplay - mMediaProjection is null");
          return;
        }
    }

    if (mVirtualDisplay != null) {
      mVirtualDisplay.resize(width, height, mDensity);
      mVirtualDisplay.setSurface(mImageReader.getSurface());
    } else {
      mVirtualDisplay = mMediaProjection.createVirtualDisplay("Honeywell", // name
          mWidth, // width
          mHeight, // height
          mDensity, // density
          VIRTUAL_DISPLAY_FLAGS, // flags
          mImageReader.getSurface(), // surface
          mVirtualDisplayCallback, // callback
          mHandler);
      }
      mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), mHandler);
      mRotationChange = false;
      mFullScreen = true;
      Logger.i(TAG, "createVirtualDisplay exiting");
      Logger.i(TAG, "createOrUpdateVirtualDisplay exiting");
    }

  public void setRemoteConnection (boolean bEnable)
  {
    mIsSocketClusterConnected = bEnable;
  }

  public void callbackMessageConfigOrientationChanged(int orientation){
    Timber.d("callbackMessageOrientationChanged ");
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        handleOrientationChange();
      }
     });
  }

  private void handleOrientationChange() {
    if (mDisplay != null) {
      int orientation = mDisplay.getRotation();
      Logger.i(TAG, "onOrientationChanged - " + orientation + ", " + mRotation);
      if (orientation != mRotation) {
        mRotation = orientation;
        try {
          mRotationChange = true; // to prevent ImageAvailableListener from operating or screen recording
          Logger.i(TAG, "onOrientationChanged - stopping/starting, set fullScreen!!!!!!!!!!!!!");
          if ( mImageReader != null) {
            mImageReader.setOnImageAvailableListener(null, null);
          }
          createOrUpdateVirtualDisplay();
          try {
            Thread.sleep(250); // allow rotation to finish
          } catch (Exception ee) {
          }
          mFullScreen = true;
          mImageCnt = 1;
        } catch (Exception e) {
          Logger.e(TAG, "SSClient Exception" + e.toString());
        }
      }
    }
  }
  private final MediaProjection.Callback mMediaProjectionCallback = new MediaProjection.Callback() {
    @Override
    public void onStop() {
      Logger.i(TAG, "MediaProjection stopped");
      if (mVirtualDisplay != null) {
        mVirtualDisplay.release();
        mVirtualDisplay = null;
      }
      if (mImageReader != null) {
        mImageReader.close();
        mImageReader = null;
      }
    }
  };

  private class ImageAvailableListener implements ImageReader.OnImageAvailableListener{

    private Bitmap bitmap = null;
    private final int aMask = (0xFF << 24);
    private int[] mlastImagePixelBuffer= null;
    private int[] mcurrImagePixelBuffer = null;
    private int[] miArray = null;
    private boolean bTrim = true;

    @Override
    public void onImageAvailable(ImageReader reader) {
      Image image = null;
      try {
        if ( mIsSocketClusterConnected) {
          Thread.sleep(750);
        }
        image = reader.acquireLatestImage();
        if (image != null) {
          if ( mStopping || mRotationChange || mSuspendSendingData) {
            Logger.i(TAG, "onImageAvailableListener -  mStopping/mRotationChange/Suspended, ignoring");
            mFullScreen = true;
            mRotationChange = false;
            mlastImagePixelBuffer = null;
            mcurrImagePixelBuffer = null;
            image.close();
            Thread.sleep(250);// let rotation finish, just ignore the frames
            bTrim = true;
            bitmap = null;
            return;
          }
          final Image.Plane[] planes = image.getPlanes();
          final ByteBuffer buffer = planes[0].getBuffer();
          /*Pixel stride in bytes. This value is measured in bytes. A pixel stride of 2 bytes
            means that every other byte in the buffer is a valid pixel.*/
          int pixelStride = planes[0].getPixelStride();
      /*Row stride in bytes. This value is measured in bytes, and will be zero or positive.
      This can also be thought of as the number of bytes to skip to get from the first pixel
      of a row to the first pixel of the next row*/
          int rowStride = planes[0].getRowStride();
          // (mWidth + rowPadding / pixelStride)
          int rowPadding = rowStride - pixelStride * mWidth;
          final int w,h;
          if (bitmap == null) {
            bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight,
                Bitmap.Config.ARGB_8888);
          }
          bitmap.copyPixelsFromBuffer(buffer);
          w = bitmap.getWidth();
          h = bitmap.getHeight();

          Logger.i(TAG, "onImageAvailable - w , h - " + w + ", " + h);
          Bitmap cropped;
          // when scaling, the image is resized manually.
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          if (mScaling) {
            Logger.i(TAG, "onImageAvailable - scaling - w,h " + w + ", " + h);
            if ( mModel.equals("CT40x"))
            {
              Logger.i(TAG, "onImageAvailable - CT40, rotate it, current rotation = " + mRotation);
              Matrix matrix = new Matrix();
              matrix.postRotate(90.0f);
              Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,w,h,true);
              cropped = createTrimmedBitmap(Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true));
              Logger.i(TAG, "CT40 cropped bitmap wid/ht - " + cropped.getWidth() + ", " + cropped.getHeight());
            }
            else {
              int iWidth = w/2;
              int iHt = h/2;
              cropped = createTrimmedBitmap(Bitmap.createScaledBitmap(bitmap, iWidth, iHt, true));
            }
          } else {
            try {
              Logger.i(TAG, "onImageAvailable - no scaling, full screen");
              cropped = createTrimmedBitmap(Bitmap.createBitmap(bitmap, 0, 0, w, h));
            } catch (Exception e) {
              Logger.e(TAG, "onImageAvailable - exception in no scale bitmap creation - " + e.toString());
              mFullScreen = true;
              image.close();
              return;
            }
          }
          if (mcurrImagePixelBuffer == null) {
            mcurrImagePixelBuffer = new int[cropped.getWidth() * cropped.getHeight()];
          }
          Logger.i(TAG, "onImageAvailable - croppedd  w,h " + cropped.getWidth() + ", " + cropped.getHeight());
          cropped.getPixels(mcurrImagePixelBuffer, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
          if (mlastImagePixelBuffer != null) {
            Logger.i(TAG, "onImageAvailable - start memcmp on images");
            boolean bCompare = Arrays.equals(mcurrImagePixelBuffer, mlastImagePixelBuffer);
            Logger.i(TAG, "onImageAvailable - finished memcmp on images");
            if (bCompare) {
              Logger.i(TAG, "onImageAvailable - image match, exiting");
              image.close();
              return;
            }
          }
          if (mModel.equals("CX75")) {
            mFullScreen = true;
          }
          byte[] byteArray;
          if ( mIsSinapsRV) {
              miArray = null;
              mlastImagePixelBuffer = null;
              cropped.compress(Bitmap.CompressFormat.JPEG, 40, baos);
              byteArray = baos.toByteArray();
          }
          else if (!mFullScreen) {
            Bitmap xorBitmap = getXORedBitmap(cropped.getWidth(), cropped.getHeight());
            Logger.i(TAG, "start png compression, not fullScreen, wid, ht = " + xorBitmap.getWidth() + ", " + xorBitmap.getHeight());
            xorBitmap.compress(Bitmap.CompressFormat.PNG, 30, baos);
            byteArray = baos.toByteArray();
          } else {
            Logger.i(TAG, "start png compression, fullScreen, wid, ht = " + cropped.getWidth() + ", " + cropped.getHeight());
            miArray = null;
            mlastImagePixelBuffer = null;
            cropped.compress(Bitmap.CompressFormat.PNG, 30, baos);
            byteArray = baos.toByteArray();
          }
          ScreenshotService.gmyService.processImage(byteArray, cropped.getWidth(), cropped.getHeight(), mFullScreen, mImageCnt++);
          // safer to do a clone because internal buffer changes
          mFullScreen = false;
          mlastImagePixelBuffer = mcurrImagePixelBuffer.clone();
        }
      } catch (Exception e) {
        Logger.e(TAG, "SSClient Exception" + e.toString());
        mFullScreen = true;
      }
      finally {
        Logger.i(TAG, "onImageAvailable finally and exiting");
        if ( image != null) {
          image.close();
        }
      }
    }

    byte[] integersToBytes(int[] values) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      for(int i=0; i < values.length; ++i)
      {
        try {
          dos.writeInt(values[i]);
        } catch (Exception e) {
        }
      }
      return baos.toByteArray();
    }

    private Bitmap getXORedBitmap(int iWid, int iHt) {

      if ( miArray == null)
        miArray = new int[mcurrImagePixelBuffer.length];
      int index = 0;
      for(int currEntry : mlastImagePixelBuffer) {
        miArray[index] = (currEntry ^ mcurrImagePixelBuffer[index++]) | aMask;
      }
      Bitmap xBitmap = Bitmap.createBitmap(iWid, iHt, Bitmap.Config.ARGB_8888);
      xBitmap.setPixels(miArray, 0, iWid, 0, 0, iWid, iHt);
      return xBitmap;
    }

    private Bitmap createTrimmedBitmap(Bitmap srcBmp){
      Bitmap dstBmp = srcBmp;
      int leftx=0, rightx=0, topx=0, bottomx=0;
      int w = dstBmp.getWidth();
      int h = dstBmp.getHeight();
      if ( bTrim) {
        // initialize values
        int left = w;
        int right = w;
        int top = h;
        int bottom = top;
        for (int x = 0; x < w; x++) {
          for (int y = 0; y < h; y++) {
            if (dstBmp.getPixel(x, y) != 0) {
              leftx = x;
              if (leftx < left) {
                left = leftx;
              }
              rightx = w - x;
              if (rightx < right) {
                right = rightx;
              }
              topx = y;
              if (topx < top) {
                top = topx;
              }
              bottomx = h - y;
              if (bottomx < bottom) {
                bottom = bottomx;
              }
            }
          }
        }

        Logger.d(TAG, "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        h = h - bottom - top;
        if (w - left - right > 0 && h > 0 && left != right) {
          if (mModel.equalsIgnoreCase("CT40")) {
            if (mModelCT40.equalsIgnoreCase("CT40P") && (mRotation == Surface.ROTATION_0)) {
              right = 5 ;
            }
            else {
              right = right - left;
            }
              left = 0;
              dstBmp = Bitmap.createBitmap(srcBmp, left, top, w - left - right, h);
          } else {
              dstBmp = Bitmap.createBitmap(srcBmp, left, top, w - left - right, h);
          }
          // save these vals for the following frames
          mLeftTrim = left;
          mRightTrim = right;
          mTopTrim = top;
          mBottomTrim = bottom;
          bTrim = false;
        }
      }
      else
      {
        if ( ((mLeftTrim != mRightTrim) && ((h - mTopTrim - mBottomTrim) > 0) ))
        {
          Logger.i(TAG, "createTrimmedBitmap - trimming");
          dstBmp = Bitmap.createBitmap(srcBmp, mLeftTrim, mTopTrim, w - mLeftTrim - mRightTrim, h - mTopTrim - mBottomTrim);
        }
      }
      return dstBmp;
    }

  }

  public final VirtualDisplay.Callback mVirtualDisplayCallback = new VirtualDisplay.Callback() {
    @Override
    public void onPaused() {
      Logger.i(TAG, "Virtual display paused");
    }

    @Override
    public void onResumed() {
      Logger.i(TAG, "Virtual display resumed");
    }

    @Override
    public void onStopped() {
      Logger.i(TAG, "Virtual display stopped");
    }
  };
}
