/*
 * Converts LTE EARFCN and NR-ARFCN channel numbers into band numbers by walking an if-else chain
 * of inclusive channel ranges and returning the band of the range that contains the value. Both
 * public methods are static and stateless and share the private isBetween range test. A channel
 * that falls in no range yields -1, so callers must treat -1 as unknown rather than as a band.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.network;

public class NetworkBand {
    /**
     * Returns the LTE band for an eArfcn, or -1 when the value lies in none of the listed ranges,
     * which includes any negative value. Each boundary is inclusive, so 599 maps to band 1 and 600
     * to band 2.
     */
    public static int getLTEBand(int eArfcn){
        // This -1 reaches the return only when every test below fails.
        int nBandType = -1;

        if (isBetween(eArfcn, 0, 599)) {
            nBandType = 1;
        } else if (isBetween(eArfcn, 600, 1199)) {
            nBandType = 2;
        } else if (isBetween(eArfcn, 1200, 1949)) {
            nBandType = 3;
        } else if (isBetween(eArfcn, 1950, 2399)) {
            nBandType = 4;
        } else if (isBetween(eArfcn, 2400, 2649)) {
            nBandType = 5;
        } else if (isBetween(eArfcn, 2650, 2749)) {
            nBandType = 6;
        } else if (isBetween(eArfcn, 2750, 3449)) {
            nBandType = 7;
        } else if (isBetween(eArfcn, 3450, 3799)) {
            nBandType = 8;
        } else if (isBetween(eArfcn, 3800, 4149)) {
            nBandType = 9;
        } else if (isBetween(eArfcn, 4150, 4749)) {
            nBandType = 10;
        } else if (isBetween(eArfcn, 4750, 4949)) {
            nBandType = 11;
        } else if (isBetween(eArfcn, 5010, 5179)) {
            nBandType = 12;
        } else if (isBetween(eArfcn, 5180, 5279)) {
            nBandType = 13;
        } else if (isBetween(eArfcn, 5280, 5379)) {
            nBandType = 14;
        } else if (isBetween(eArfcn, 5730, 5849)) {
            nBandType = 17;
        } else if (isBetween(eArfcn, 5850, 5999)) {
            nBandType = 18;
        } else if (isBetween(eArfcn, 6000, 6149)) {
            nBandType = 19;
        } else if (isBetween(eArfcn, 6150, 6449)) {
            nBandType = 20;
        } else if (isBetween(eArfcn, 6450, 6599)) {
            nBandType = 21;
        } else if (isBetween(eArfcn, 6600, 7399)) {
            nBandType = 22;
        } else if (isBetween(eArfcn, 7500, 7699)) {
            nBandType = 23;
        } else if (isBetween(eArfcn, 7700, 8039)) {
            nBandType = 24;
        } else if (isBetween(eArfcn, 8040, 8689)) {
            nBandType = 25;
        } else if (isBetween(eArfcn, 8690, 9039)) {
            nBandType = 26;
        } else if (isBetween(eArfcn, 9040, 9209)) {
            nBandType = 27;
        } else if (isBetween(eArfcn, 9210, 9659)) {
            nBandType = 28;
        } else if (isBetween(eArfcn, 9660, 9769)) {
            nBandType = 29;
        } else if (isBetween(eArfcn, 9770, 9869)) {
            nBandType = 30;
        } else if (isBetween(eArfcn, 9870, 9919)) {
            nBandType = 31;
        } else if (isBetween(eArfcn, 9920, 10359)) {
            nBandType = 32;
        } else if (isBetween(eArfcn, 36000, 36199)) {
            nBandType = 33;
        } else if (isBetween(eArfcn, 36200, 36349)) {
            nBandType = 34;
        } else if (isBetween(eArfcn, 36350, 36949)) {
            nBandType = 35;
        } else if (isBetween(eArfcn, 36950, 37549)) {
            nBandType = 36;
        } else if (isBetween(eArfcn, 37550, 37749)) {
            nBandType = 37;
        } else if (isBetween(eArfcn, 37750, 38249)) {
            nBandType = 38;
        } else if (isBetween(eArfcn, 38250, 38649)) {
            nBandType = 39;
        } else if (isBetween(eArfcn, 38650, 39649)) {
            nBandType = 40;
        } else if (isBetween(eArfcn, 39650, 41589)) {
            nBandType = 41;
        } else if (isBetween(eArfcn, 41590, 43589)) {
            nBandType = 42;
        } else if (isBetween(eArfcn, 43590, 45589)) {
            nBandType = 43;
        } else if (isBetween(eArfcn, 45590, 46589)) {
            nBandType = 44;
        } else if (isBetween(eArfcn, 46590, 46789)) {
            nBandType = 45;
        } else if (isBetween(eArfcn, 46790, 54539)) {
            nBandType = 46;
        } else if (isBetween(eArfcn, 54540, 55239)) {
            nBandType = 47;
        } else if (isBetween(eArfcn, 55240, 56739)) {
            nBandType = 48;
        } else if (isBetween(eArfcn, 56740, 58239)) {
            nBandType = 49;
        } else if (isBetween(eArfcn, 58240, 59089)) {
            nBandType = 50;
        } else if (isBetween(eArfcn, 59090, 59139)) {
            nBandType = 51;
        } else if (isBetween(eArfcn, 66336, 67335)) {
            nBandType = 52;
        } else if (isBetween(eArfcn, 67336, 67535)) {
            nBandType = 53;
        } else if (isBetween(eArfcn, 449970, 452919)) {
            nBandType = 65;
        } else if (isBetween(eArfcn, 455160, 458109)) {
            nBandType = 66;
        } else if (isBetween(eArfcn, 467620, 468559)) {
            nBandType = 68;
        } else if (isBetween(eArfcn, 470000, 470959)) {
            nBandType = 70;
        } else if (isBetween(eArfcn, 663450, 664449)) {
            nBandType = 71;
        } else if (isBetween(eArfcn, 664450, 664949)) {
            nBandType = 72;
        } else if (isBetween(eArfcn, 664950, 665449)) {
            nBandType = 73;
        } else if (isBetween(eArfcn, 665450, 668449)) {
            nBandType = 74;
        } else if (isBetween(eArfcn, 703000, 733999)) {
            nBandType = 85;
        } else if (isBetween(eArfcn, 255000, 256399)) {
            nBandType = 252;
        } else if (isBetween(eArfcn, 265000, 266399)) {
            nBandType = 255;
        }
        // At most one branch can assign, so the value returned is either -1 or the band of the
        // single matching range.
        return nBandType;
    }

    /**
     * Returns the NR band for an rArfcn, or -1 when nothing matches. The first twenty ranges run
     * back to back from 0 to 6046000, so any value in that span gets a band from 1 to 20. For
     * example, 400000 lies in 327917 to 655835 and returns 2, while any negative value or one
     * above 6046000 returns -1.
     */
    public static int getNRBand(int rArfcn){
        int nBandType = -1;
        /* 5G Bands */
        if (isBetween(rArfcn, 0, 327916)) {
            nBandType = 1;
        } else if (isBetween(rArfcn, 327917, 655835)) {
            nBandType = 2;
        } else if (isBetween(rArfcn, 655836, 983754)) {
            nBandType = 3;
        } else if (isBetween(rArfcn, 983755, 1317673)) {
            nBandType = 4;
        } else if (isBetween(rArfcn, 1317674, 1631692)) {
            nBandType = 5;
        } else if (isBetween(rArfcn, 1631693, 1945711)) {
            nBandType = 6;
        } else if (isBetween(rArfcn, 1945712, 2259729)) {
            nBandType = 7;
        } else if (isBetween(rArfcn, 2259730, 2573748)) {
            nBandType = 8;
        } else if (isBetween(rArfcn, 2573749, 2887767)) {
            nBandType = 9;
        } else if (isBetween(rArfcn, 2887768, 3201786)) {
            nBandType = 10;
        } else if (isBetween(rArfcn, 3201787, 3515805)) {
            nBandType = 11;
        } else if (isBetween(rArfcn, 3515806, 3829824)) {
            nBandType = 12;
        } else if (isBetween(rArfcn, 3829825, 4143843)) {
            nBandType = 13;
        } else if (isBetween(rArfcn, 4143844, 4457862)) {
            nBandType = 14;
        } else if (isBetween(rArfcn, 4457863, 4771880)) {
            nBandType = 15;
        } else if (isBetween(rArfcn, 4771881, 5085899)) {
            nBandType = 16;
        } else if (isBetween(rArfcn, 5085900, 5399918)) {
            nBandType = 17;
        } else if (isBetween(rArfcn, 5399919, 5713937)) {
            nBandType = 18;
        } else if (isBetween(rArfcn, 5713938, 6027956)) {
            nBandType = 19;
        } else if (isBetween(rArfcn, 6027957, 6046000)) {
            nBandType = 20;
        } else if (isBetween(rArfcn, 25700, 27599)) {
            nBandType = 101;
        } else if (isBetween(rArfcn, 27600, 29599)) {
            nBandType = 102;
        } else if (isBetween(rArfcn, 29600, 30399)) {
            nBandType = 103;
        } else if (isBetween(rArfcn, 30400, 36199)) {
            nBandType = 104;
        } else if (isBetween(rArfcn, 36200, 36349)) {
            nBandType = 105;
        } else if (isBetween(rArfcn, 36350, 36949)) {
            nBandType = 106;
        } else if (isBetween(rArfcn, 36950, 37549)) {
            nBandType = 107;
        } else if (isBetween(rArfcn, 37550, 37799)) {
            nBandType = 108;
        } else if (isBetween(rArfcn, 37800, 38399)) {
            nBandType = 109;
        } else if (isBetween(rArfcn, 38400, 38999)) {
            nBandType = 110;
        } else if (isBetween(rArfcn, 39000, 39499)) {
            nBandType = 111;
        } else if (isBetween(rArfcn, 39500, 39649)) {
            nBandType = 112;
        } else if (isBetween(rArfcn, 39650, 41549)) {
            nBandType = 113;
        } else if (isBetween(rArfcn, 41550, 43549)) {
            nBandType = 114;
        } else if (isBetween(rArfcn, 43550, 45549)) {
            nBandType = 115;
        } else if (isBetween(rArfcn, 45550, 46589)) {
            nBandType = 116;
        }
        return nBandType;
    }

    /**
     * The test is inclusive at both ends, so a range from lower to upper covers upper minus lower
     * plus one channels. If lower exceeds upper, nothing matches.
     */
    private static boolean isBetween(int x, int lower, int upper) {
        return lower <= x && x <= upper;
    }
}
