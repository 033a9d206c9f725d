package io.adev.derectedviews;

public final class R {
  public static final class attr {
    public static final int page = 0x7f010007;
    public static final int start_offset = 0x7f010008;
  }
  public static final class styleable {
    public static final int[] HorizontalLockablePagerView = {
      0x7f010007, 0x7f010008
    };
    public static final int HorizontalLockablePagerView_page = 0;
    public static final int HorizontalLockablePagerView_start_offset = 1;
    public static final int[] VerticalLockablePagerView = {
      0x7f010007, 0x7f010008
    };
    public static final int VerticalLockablePagerView_page = 0;
    public static final int VerticalLockablePagerView_start_offset = 1;
  }
}
