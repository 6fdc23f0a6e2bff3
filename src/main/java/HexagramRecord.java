/**
 * Each instance gets its own two-element lineArray from the initializer.
 */
class HexagramRecord {
    public byte lineOne;
    public byte lineTwo;
    public byte lineThree;
    public byte lineFour;
    public byte lineArray[];
    public byte lineFive;
    {
        lineArray = new byte[2];
    }
}
