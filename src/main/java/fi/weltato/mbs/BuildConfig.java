package fi.weltato.mbs;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
