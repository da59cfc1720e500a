package pl.droidsonroids.gif;

public final class R {
   private R() {
 }

  public static final class attr {
      public static final int freezesAnimation = 2130968843;
      public static final int gifSource = 2130968845;
      public static final int isOpaque = 2130968884;
      public static final int loopCount = 2130968975;

      private attr() {
    }
 }

  public static final class styleable {
      public static final int[] GifTextureView = { 2130968845, 2130968884 };
      public static final int GifTextureView_gifSource = 0;
      public static final int GifTextureView_isOpaque = 1;
      public static final int[] GifView = { 2130968843, 2130968975 };
      	public static final int GifView_freezesAnimation = 0;
      public static final int GifView_loopCount = 1;

      private styleable() {
    }
 }
}
