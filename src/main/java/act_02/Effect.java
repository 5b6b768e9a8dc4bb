package act_02;

/**
 * A skill or hit effect drawn over the level.
 */
public final class Effect extends Sprite {
}
