package items;

/**
 * Type 13: a pot of gold; it breaks and gives what it holds as a chest does.
 */
public final class GoldDrop extends ChestDrop {
}
