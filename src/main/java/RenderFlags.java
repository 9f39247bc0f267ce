/**
 * Holds ENABLED, set once at class initialization from GameScreen.USES_CUSTOM_TIME_UPDATES.
 */
public final class RenderFlags {
  public static final boolean ENABLED=
      GameScreen.USES_CUSTOM_TIME_UPDATES;
}
