/*
 * Maps string indexes onto a fixed table of message id pairs and steps through that table as a
 * ring. getMessageID1 and getMessageID2 turn an index into the entry's first or second id. getNext
 * and getPrev move an index forward or back, wrapping at the ends, so a caller can cycle through
 * the entries and fetch their ids. Every method takes and returns decimal strings, and the table
 * is the only state.
 */
package CydeDor.deviceStatusTest;

import com.hp.webapp.tablerock.Pair;

public class DeviceStatusTest
{
    // Category and position message ids for each device status entry
    private Pair devStatArray[] =
    {
        new Pair(-19928, 0), new Pair(-19927, 0), new Pair(-17992, 0), new Pair(-17991, 0), new Pair(-17990, 0),
        new Pair(-17989, 0), new Pair(-17988, 0), new Pair(-17985, 0), new Pair(-18992, 0), new Pair(-19933, 0),
        new Pair(-19932, 0), new Pair(-19931, 0), new Pair(-19934, 0), new Pair(-17986, 0), new Pair(-18994, 0),
        new Pair(-17996, 0), new Pair(-17995, 0), new Pair(-17994, 0), new Pair(-17993, 0), new Pair(-11996, 0),
        new Pair(-11988, 0), new Pair(-17987, 0), new Pair(-11990, 0), new Pair(-11995, 0), new Pair(-11994, 0),
        new Pair(-11991, 0), new Pair(-11999, 0), new Pair(-12000, 0), new Pair(-11998, 0), new Pair(-19954, 0),
        new Pair(-18993, 0), new Pair(-18995, 0), new Pair(-11994, 0), new Pair(-14967, 0), new Pair(-14962, 0),
        new Pair(-14971, 0), new Pair(-14973, 0), new Pair(-14972, 0), new Pair(-14966, 0), new Pair(-14974, 0),
        new Pair(-14969, 0), new Pair(-14968, 0), new Pair(-12996, 0), new Pair(-12994, 0), new Pair(-12993, 0),
        new Pair(-12992, 0), new Pair(-12991, 0), new Pair(-12995, 0), new Pair(-12997, 0), new Pair(-12990, 0),
        new Pair(-12998, 0), new Pair(-13000, 0), new Pair(-12999, 0), new Pair(-13859, 0), new Pair(-13851, 0),
        new Pair(-13858, 0), new Pair(-13836, 0), new Pair(-13864, -13868), new Pair(-13864, -13867),
        new Pair(-13863, -13868), new Pair(-13863, -13867), new Pair(-13857, 0), new Pair(-13856, 0), new Pair(-13855, 0),
        new Pair(-13854, 0), new Pair(-13853, 0), new Pair(-13865, 0), new Pair(-13862, 0), new Pair(-13837, 0),
        new Pair(-13861, 0), new Pair(-13867, 0), new Pair(-13866, 0), new Pair(-13868, 0), new Pair(-13839, 0),
        new Pair(-13841, 0), new Pair(-13842, 0), new Pair(-13848, 0), new Pair(-13838, 0), new Pair(-13847, 0),
        new Pair(-13846, 0), new Pair(-13845, 0), new Pair(-13844, 0), new Pair(-13840, 0), new Pair(-13843, 0),
        new Pair(-13849, 0), new Pair(-13850, 0), new Pair(-13837, 0), new Pair(-17998, 0), new Pair(0, 0)
    };

    /**
     * Returns the first id of the entry at index s; a negative input is treated as an id already
     * and returned unchanged, so "0" gives "-19928" and "-5" gives "-5". A non-numeric string
     * throws NumberFormatException, and an index of 89 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getMessageID1(String s)
    {
        Object obj = null;
        int messageID = (new Integer(s)).intValue();
        int realMessageID;

        if(messageID >= 0)
        {
        // get the real message id by looking up messageID in the
        // devStatArray[] structure.
          realMessageID = devStatArray[messageID].cat;
          obj = new Integer(realMessageID);
        }
        else // messageID is < 0 already
        {
          realMessageID = messageID;
          obj = new Integer(realMessageID);
        }

        return ((Integer) obj).toString();
    } // getMessageID1()

    public String getMessageID2(String s)
    {
        Object obj = null;
        int messageID = (new Integer(s)).intValue();
        // Negative input falls back to entry 0, whose second id is 0, so the method ends up
        // returning null for it.
        if(messageID < 0)
            messageID = 0;
        // For example, index 57 holds Pair(-13864, -13868) and yields "-13868"; most entries hold
        // 0 here instead.
        int realMessageID = devStatArray[messageID].pos;
        obj = new Integer(realMessageID);

        // A zero second id means the entry has none, so null is returned rather than "0".
        if(((Integer) obj).intValue() != 0)
            return ((Integer) obj).toString();
        else
            return null;

    } // getMessageID2()

    public String getNext(String s)
    {  
        int messageID = (new Integer(s)).intValue();
        messageID++;
        // Past the last index (88, the Pair(0, 0) entry) the ring wraps to 0, so "88" gives "0".
        if(messageID >= devStatArray.length)
            messageID = 0;
        Integer integer = new Integer(messageID);
        return integer.toString();

    } // getNext()

    public String getPrev(String s)
    {  
        int messageID = (new Integer(s)).intValue();
        messageID--;
        // Below 0 it wraps to the last index, so "0" gives "88"; larger inputs are not bounded, so
        // "200" gives "199".
        if(messageID < 0)
            messageID = devStatArray.length - 1;
        Integer integer = new Integer(messageID);
        return integer.toString();

    } // getPrev()

}
