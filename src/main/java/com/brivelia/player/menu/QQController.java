/*
 * Shows a QR code built from a URL fetched off the UI thread, with a loading animation until the
 * code is laid out. It hides itself through the manager after 10000 ms or on most navigation keys.
 * show arms the timer, starts the animation and fetches the URL, and the UI-thread step draws the
 * bitmap. hide cancels the timer, stops the animation, recycles the bitmap and clears the
 * manager's last id.
 */
package com.brivelia.player.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brivelia.autofitviews.ImageView;
import com.brivelia.dev.common.http.HttpExecutor;
import com.brivelia.dev.common.util.LogUtil;
import com.brivelia.dev.common.util.QrCodeUtil;
import com.brivelia.dev.common.util.ThreadUtil;
import com.brivelia.player.parse.SoManagerBridge;
import com.xw.app.main.R;

public class QQController extends BaseController
{
  private ImageView qrCodeImage;

  private AnimationDrawable runAnimation;
  private android.widget.ImageView runImage;
  private android.widget.ImageView loadingImage;
  private boolean loading = false;
  private Bitmap qrBitmap;

  public QQController(Context context)
  {
    super(context);
    this.context = context;
  }

  // hides the QR code automatically after a delay
  Handler hideHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // The timer hides only if the manager's current id is "QQController". This controller must
      // be put under that id, and the timer does nothing once another controller has taken over.
      if ((msg != null) && (msg.what == 1) && 
        (QQController.this
        .getControllerManager().isShowing("QQController"))) {
        LogUtil.i("hide  isShowing() = " + QQController.this
          .isShowing() + "  isshowing " + QQController.this
          .getControllerManager().isShowing("QQController"));
        QQController.this.getControllerManager().hide();
      }
    }
  };
  private Context context;

  @Override
  protected View createView()
  {
    View localView = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ly_qq, null);

    this.qrCodeImage = ((ImageView)localView.findViewById(R.id.qq_qrcode));
    this.runImage = ((android.widget.ImageView)localView.findViewById(R.id.img_run));
    // The run image's drawable must be an AnimationDrawable, or this cast throws while the view is
    // made.
    this.runAnimation = ((AnimationDrawable)this.runImage.getDrawable());
    this.loadingImage = ((android.widget.ImageView)localView.findViewById(R.id.img_loading));

    return localView;
  }

  @Override
  public boolean handleKeyEvent(KeyEvent event) {
    // Key-down on any D-pad direction, center, Enter or Back hides the manager's current
    // controller and consumes the key; key-ups and other keys go to the base class.
    if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) || 
      (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || 
      (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) || 
      (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)))
    {
      getControllerManager().hide();
      return true;
    }
    return super.handleKeyEvent(event);
  }

  @Override
  public void show()
  {
    this.loading = true;
    // Removing first keeps a single timer pending even if show runs twice.
    this.hideHandler.removeMessages(1);
    this.hideHandler.sendEmptyMessageDelayed(1, 10000L);
    startLoadingAnimation();
    ThreadUtil.execute(new Runnable()
    {
      @Override
      public void run() {
        final String url = SoManagerBridge.getQqGroupCodeUrl();
        // loading is checked on the worker thread and again on the UI thread. hide clears it, so a
        // URL that arrives after hiding is not drawn.
        if (QQController.this.loading)
          HttpExecutor.runOnUiThread(new Runnable()
          {
            @Override
            public void run() {
              if (!QQController.this.loading) return;
              QQController.this.qrBitmap = QrCodeUtil.createQrCode(390, 391, url, QQController.this.context);
              QQController.this.qrCodeImage.setImageBitmap(QQController.this.qrBitmap);
              QQController.this.qrCodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
              {
                @Override
                public void onGlobalLayout() {
                  // The listener removes itself on the first layout after the bitmap is set, so
                  // the animation is stopped once.
                  QQController.this.qrCodeImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                  QQController.this.stopLoadingAnimation();
                }
              });
            }
          });
      }
    });
  }

  private void startLoadingAnimation()
  {
    // Does nothing until createView has set the run image and its animation.
    if ((this.runImage != null) && (this.runAnimation != null)) {
      this.runImage.setVisibility(View.VISIBLE);
      this.loadingImage.setVisibility(View.VISIBLE);
      // Both images become visible at once, but the frame animation only starts 100 ms later,
      // posted on the run image.
      this.runImage.postDelayed(new Runnable() {
        @Override
        public void run() {
          QQController.this.runAnimation.start();
        }
      }
      , 100L);
    }
  }

  private void stopLoadingAnimation() {
    if (this.runAnimation != null) {
      this.runAnimation.stop();
      this.runImage.setVisibility(View.GONE);
      this.loadingImage.setVisibility(View.GONE);
    }
  }

  @Override
  public void hide()
  {
    this.loading = false;
    if (this.hideHandler != null) {
      this.hideHandler.removeMessages(1);
    }
    stopLoadingAnimation();
    // The bitmap is taken off the image, recycled and cleared so a new one is made on the next show.
    if ((this.qrBitmap != null) && (!this.qrBitmap.isRecycled())) {
      this.qrCodeImage.setImageBitmap(null);
      this.qrBitmap.recycle();
      this.qrBitmap = null;
    }
    // Clearing the last id makes the next show swap this controller's view back into the window.
    getControllerManager().resetLastId();
  }

  @Override
  public void release()
  {
  }
}
