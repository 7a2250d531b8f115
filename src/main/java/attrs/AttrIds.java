package attrs;

// Attribute id arrays used when reading styled attributes
public abstract class AttrIds
{
    public static final int[] emptyAttrsA = {};
    public static final int[] oneAttr = { 0x010100b3 };
    public static final int[] oneAttrAlt = { 0x0101013f };
    public static final int[] sixAttrs = { 0x7f040040, 0x7f040047, 0x7f0400cb, 0x7f0401d8, 0x7f040393, 0x7f04041e };
    public static final int[] emptyAttrsE = {};
    public static final int[] fourAttrs = { 0x01010119, 0x7f040375, 0x7f04040f, 0x7f040410 };
    public static final int[] fourAttrsAlt = { 0x01010142, 0x7f04040b, 0x7f04040c, 0x7f04040d };
    public static final int[] sevenAttrs = { 0x01010034, 0x0101016d, 0x0101016e, 0x0101016f, 0x01010170, 0x01010392, 0x01010393 };
    public static final int[] emptyAttrsI = {};
    public static final int[]  emptyAttrsJ = {};
    public static final int[] oneAttrK = { 0x7f04002b };
    public static final int[]  fourAttrsL  = { 0x01010108, 0x7f040096, 0x7f040097, 0x7f040098 };
    public static final int[]  fourAttrsM    = { 0x01010107, 0x7f04007b, 0x7f040081, 0x7f040082 };
    public static final int[]  emptyAttrsN     = {};                    
    public static final int[]  twoAttrs        = { 0x010102ac, 0x010102ad };
    public static final int[]  sixAttrsP = { 0x0101000e, 0x010100d0, 0x01010194, 0x010101de, 0x010101df, 0x010101e0 };
    public static final int[]   emptyAttrsQ = {};   
    public static final int[]  emptyAttrsR = {};    
    public static final int[] threeAttrs  = { 0x01010176, 0x010102c9, 0x7f040303 };
    public static final int[] twoAttrsT  = { 0x7f040305, 0x7f04030b };
    public static final int[]  emptyAttrsU = {};  
    public static final int[] fiveAttrs        = { 0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f040324 };      
    public static final int[]  emptyAttrsW        = {};        
    public static final int[] emptyAttrsX  = {};

    public static final int[] fiveAttrsY   = { 0x01010000, 0x010100da, 0x7f040307, 0x7f04030a, 0x7f0403fd      };
    public static final int[] threeAttrsZ    = { 0x010100d4, 0x7f040049, 0x7f04004a };
    public static final int[] threeAttrsA = { 0x010100d0, 0x010100f2, 0x010100f3 };
}
