package items;

public final class ChestDrop extends DropBase {
}
