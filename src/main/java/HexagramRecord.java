/**
 * Each instance gets its own two-element trigrams array from the initializer.
 */
class HexagramRecord {
    public byte palace;
    public byte palacePosition;
    public byte shiLine;
    public byte yingLine;
    public byte trigrams[];
    public byte palaceElement;
    {
        trigrams = new byte[2];
    }
}
