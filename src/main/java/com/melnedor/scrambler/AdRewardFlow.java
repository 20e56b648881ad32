package com.melnedor.scrambler;

/**
 * Package-private class that only holds state; code outside this package cannot use it.
 */
class AdRewardFlow {

    /**
     * Valid values are 0 to 19, matching the 20 entries of languageCodes; any other value throws
     * when used as an index. It is static, so every instance shares one language choice. "EN" sits
     * at indexes 3, 18 and 19, so finding a code's index does not give back a single value.
     */
    static int langIndex = 0; // index into languageCodes

    // --- Language code table ---
    static String[] languageCodes = { "ZH_S", "CS", "DE", "EN", "ES", "FR", "EL", "IT", "JA", "KO", "PL", "PT", "RU", "TH", "IN", "VI", "AR", "ZH_T", "EN", "EN" };

    private int ahCounter;
    private int aiCounter;
    private int ajCounter;
    private int bcCounter;
    private boolean bdFlag;
    private int bfCounter;
    private int bgCounter;
    private boolean bhFlag;
    private int biCounter;
    private boolean bjFlag;
    private boolean bvFlag;
    private String caText;
    private String cbText;
    /**
     * Final with no initializer, so every constructor must assign it exactly once, and it never
     * changes after that.
     */
    private final int dCounter;

    private char[] charTableE3;
    private char[] charTableF3;
    private char[] charTableG;
    private char[] charTableH;
    private char[] charTableI3;
    private char[] charTableJ;
    private char[] charTableK3;
    private char[] charTableL;
    private char[] charTableM;
    private char[] charTableN;
    private char[] charTableO;
    private char[] charTableP;
    private char[] charTableQ;
    private char[] charTableR;
    private char[] charTableS;
    private char[] charTableT;
    private char[] charTableU;
    private boolean vFlag;
    private char[] charTableW;
    private char[] charTableX;

    /**
     * Holds shorts, unlike the char tables around it, so it cannot be passed where a char[] table
     * is expected.
     */
    private short[] pixelPattern;
    private char[] backgroundSprite;
    /**
     * This is the only table without private, so other classes in the package can read it or
     * replace the array. Renaming it or changing its type affects them.
     */
    char[] charTableA;

    private char[] charTableUpperA;
    private char[] charTableUpperB;
    private char[] charTableUpperC;
    private char[] charTableUpperD;
    private char[] charTableUpperE;
    private char[] charTableUpperF;
    private char[] charTableUpperG;
    private char[] charTableUpperH;
    private char[] charTableUpperI;
    private char[] charTableUpperJ;
    private char[] charTableUpperK;
    private char[] charTableUpperL;
    private char[] charTableUpperM;
    private char[] charTableUpperN;
    private char[] charTableUpperO;
    private char[] charTableUpperP;
    private char[] charTableUpperQ;
    private char[] charTableUpperR;
    private char[] charTableUpperS;
    private char[] charTableUpperT;
    private char[] charTableUpperU;
    private char[] charTableUpperV;
    private char[] charTableUpperW;
    private char[] charTableUpperX;
    private char[] charTableUpperY;
    private char[] charTableUpperZ;
    private char[] charTableAa;
    private char[] charTableAb;
    private char[] charTableAc;
    private char[] anonymousSprite;
    private char[] charTableAe;
    private char[] captionSprite;
    private char[] arrowTiles;
    private char[] charTableAk;
    private char[] charTableAl;
    private char[] charTableAm;
    private char[] baseFrameGlyphs;
    private char[] charTableAo;
    private char[] charTableAp;
    private char[] charTableAq;
    private char[] charTableAr;
    private char[] charTableAs;
    private char[] charTableAt;
    private char[] altIntroGlyphs;
    private char[] altLineGlyphs;
    private char[] altCounterGlyphs;
    private char[] altPromptGlyphs;
    private char[] charTableAy;
    private char[] charTableAz;
    private char[] charTableAUpperA;
    private char[] charTableAUpperB;
    private char[] charTableAUpperC;
    private char[] charTableAUpperD;
    private char[] charTableAUpperE;
    private char[] charTableAUpperF;
    private char[] charTableAUpperG;
    private char[] charTableAUpperH;
    private char[] charTableAUpperI;
    private char[] charTableAUpperJ;
    private char[] charTableAUpperK;
    private char[] charTableAUpperL;
    private char[] charTableAUpperM;
    private char[] charTableAUpperN;
    private int aoCounter;
    private char[] charTableAUpperP;
    private char[] charTableAUpperQ;
    private char[] charTableAUpperR;
    private char[] charTableAUpperS;
    private char[] charTableAUpperT;
    private char[] charTableAUpperU;
    private char[] charTableAUpperV;
    private char[] charTableAUpperW;
    private char[] charTableAUpperX;
    private char[] charTableAUpperY;
    private char[] charTableAUpperZ;

    private char[] charTableBa;
    private char[] charTableBb;
    private char[] charTableBc;
    private char[] charTableBd;
    private char[] charTableBe;
    private char[] charTableBf;
    private char[] bonusGlyphsA;
    private char[] bonusGlyphsB;
    private char[] charTableBi;
    private char[] charTableBj;
    private char[] charTableBk;
    private char[] charTableBl;
    private char[] charTableBm;
    private char[] charTableBn;
    private char[] charTableBo;
    private char[] charTableBp;
    private char[] charTableBq;
    private char[] charTableBr;
    private char[] charTableBs;
    private char[] charTableBt;
    private char[] charTableBu;
    private char[] charTableBv;
    private char[] charTableBw;
    private char[] charTableBx;
    private char[] charTableBy;
    private char[] charTableBz;
    private char[] charTableBUpperA;
    private char[] charTableBUpperB;
    private boolean beFlag;
    private char[] charTableBUpperK;
    private char[] charTableBUpperL;
    private char[] charTableBUpperM;
    private char[] charTableBUpperN;
    private char[] charTableBUpperO;
    private char[] charTableBUpperP;
    private char[] charTableBUpperQ;
    private char[] charTableBUpperR;
    private char[] charTableBUpperS;
    private char[] charTableBUpperT;
    private char[] charTableBUpperU;

    /**
     * Uses the C-style array syntax, but it is still an ordinary int[] field and defaults to null
     * until assigned.
     */
    private int drawOffsets[];
    private int enemyPathTable[];
    private int bySlotTable[];
    private int bzCounter;
}
