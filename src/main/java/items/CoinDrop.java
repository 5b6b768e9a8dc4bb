package items;

public final class CoinDrop extends DropBase {
}
