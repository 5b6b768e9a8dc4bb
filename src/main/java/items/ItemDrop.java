package items;

public final class ItemDrop extends DropBase {
}
