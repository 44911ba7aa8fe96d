package game;

public final class Cell {
    /**
     * Fixed once at class load from GameMenu.landscapeLayout. Later changes to that flag do not affect it.
     */
    public static final int maxDimension = GameMenu.landscapeLayout ? 390 : 310;
    public int index;
    public int row;
    public int column;
    public int count;
    public int kind;

    public Cell() {
    }

    public Cell(int index) {
        this.index = index;
    }
}
