package top.dalsavia.sokin;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int sokin_ink = 2130837510;

    public static int sokin_paper = 2130837511;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 2131230720;

    public static int ic_launcher_round = 2131230721;
  }

  public static final class style {
    private style() {
    }

    public static int Theme_Sokin = 2131361802;
  }
}
