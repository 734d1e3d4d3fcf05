/**
 * A screen area of the grid: a column heading (type 1, datarow -1) or a data
 * cell (type 2), recorded by paint() and hit-tested by the mouse handlers.
 */

public class Areadata
{
    /**
     * Every field is set once in the constructor and has no setter, so an area never changes after
     * paint() records it.
     */
    private int datacol;
    private int datarow;
    private int topy;
    private int leftx;
    private int bottomy;
    private int rightx;
    private int type;

    /**
     * The arguments run top, left, bottom, right, so in each pair the y bound comes before the x
     * bound; swapping them silently misplaces the hit area.
     */
    public Areadata(int datacol, int datarow, int topy, int leftx, int bottomy, int rightx, int type)
    {
        this.datacol = datacol;
        this.datarow = datarow;
        this.topy = topy;
        this.leftx = leftx;
        this.bottomy = bottomy;
        this.rightx = rightx;
        this.type = type;
    }

    public int getDatacol()
    {
        return datacol;
    }

    public int getDatarow()
    {
        return datarow;
    }

    public int getTopy()
    {
        return topy;
    }

    public int getLeftx()
    {
        return leftx;
    }

    public int getBottomy()
    {
        return bottomy;
    }

    public int getRightx()
    {
        return rightx;
    }

    public int getType()
    {
        return type;
    }
}
