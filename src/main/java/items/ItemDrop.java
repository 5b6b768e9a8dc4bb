package items;

/**
 * Type 12, an item (subtype 14 ends the level; any subtype but 12 and 14 hurts on touch), or 16,
 * a hazard that hurts on touch; GameCanvas.checkDropContact does both.
 */
public final class ItemDrop extends DropBase {
}
