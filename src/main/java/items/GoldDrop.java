package items;

public final class GoldDrop extends DropBase {
}
