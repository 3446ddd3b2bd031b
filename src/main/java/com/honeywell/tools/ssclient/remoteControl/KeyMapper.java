package com.honeywell.tools.ssclient.remoteControl;

/**
 * Maps remote virtual key codes to Android key codes through a fixed table; lookups scan it
 * linearly, and a code with no entry maps to 0.
 */
public class KeyMapper
{
    // Each entry is { Android key code, remote virtual key code }
    static final int[][] hhb_vkey_list = {
        {0, 0}, {1, 1}, {2, 2}, {3, 3}, {4, 4}, {5, 5}, {6, 6}, {7, 7}, {67, 8},
        {61, 9}, {66, 10}, {11, 11}, {28, 12}, {66, 13}, {14, 14}, {15, 15}, {59, 16}, {113, 17}, {57, 18},
        {121, 19}, {115, 20}, {21, 21}, {22, 22}, {23, 23}, {24, 24}, {25, 25}, {26, 26}, {111, 27}, {28, 28},
        {29, 29}, {30, 30}, {31, 31}, {62, 32}, {92, 33}, {93, 34}, {123, 35}, {122, 36}, {21, 37}, {19, 38},
        {22, 39}, {20, 40}, {109, 41}, {120, 42}, {43, 43}, {120, 44}, {124, 45}, {56, 46}, {259, 47}, {7, 48},
        {8, 49}, {9, 50}, {10, 51}, {11, 52}, {12, 53}, {13, 54}, {14, 55}, {15, 56}, {16, 57}, {58, 58}, {59, 59},
        {60, 60}, {61, 61}, {62, 62}, {63, 63}, {64, 64}, {29, 65}, {30, 66}, {31, 67}, {32, 68}, {33, 69},
        {34, 70}, {35, 71}, {36, 72}, {37, 73}, {38, 74}, {39, 75}, {40, 76}, {41, 77}, {42, 78}, {43, 79},
        {44, 80}, {45, 81}, {46, 82}, {47, 83}, {48, 84}, {49, 85}, {50, 86}, {51, 87}, {52, 88}, {53, 89},
        {54, 90}, {91, 91}, {92, 92}, {93, 93}, {94, 94}, {95, 95}, {144, 96}, {145, 97}, {146, 98}, {147, 99},
        {148, 100}, {149, 101}, {150, 102}, {151, 103}, {152, 104}, {153, 105}, {155, 106}, {157, 107}, {108, 108},
        {156, 109}, {158, 110}, {154, 111}, {131, 112}, {132, 113}, {133, 114}, {134, 115}, {135, 116}, {136, 117},
        {137, 118}, {138, 119}, {139, 120}, {140, 121}, {141, 122}, {142, 123}, {124, 124}, {125, 125}, {126, 126},
        {112, 127}, {128, 128}, {129, 129}, {130, 130}, {131, 131}, {132, 132}, {133, 133}, {134, 134}, {135, 135},
        {93, 136}, {92, 137}, {124, 138}, {139, 139}, {140, 140}, {141, 141}, {142, 142}, {143, 143}, {143, 144},
        {116, 145}, {146, 146}, {147, 147}, {148, 148}, {149, 149}, {150, 150}, {151, 151}, {152, 152}, {153, 153},
        {154, 154}, {155, 155}, {156, 156}, {157, 157}, {158, 158}, {159, 159}, {59, 160}, {60, 161}, {113, 162},
        {114, 163}, {164, 164}, {165, 165}, {166, 166}, {167, 167}, {168, 168}, {169, 169}, {170, 170}, {171, 171},
        {172, 172}, {173, 173}, {174, 174}, {175, 175}, {176, 176}, {177, 177}, {178, 178}, {179, 179}, {180, 180},
        {181, 181}, {182, 182}, {183, 183}, {184, 184}, {185, 185}, {74, 186}, {70, 187}, {55, 188}, {69, 189},
        {56, 190}, {76, 191}, {68, 192}, {193, 193}, {194, 194}, {195, 195}, {196, 196}, {197, 197}, {198, 198},
        {199, 199}, {200, 200}, {201, 201}, {202, 202}, {203, 203}, {204, 204}, {205, 205}, {206, 206}, {207, 207},
        {208, 208}, {209, 209}, {210, 210}, {211, 211}, {212, 212}, {213, 213}, {214, 214}, {215, 215}, {216, 216},
        {217, 217}, {218, 218}, {71, 219}, {73, 220}, {72, 221}, {75, 222}, {0, 223}, {0, 224}, {0, 225}, {0, 226},
        {0, 227}, {0, 227}, {0, 229}, {0, 230}, {0, 231}, {0, 232}, {0, 233}, {0, 234}, {0, 235}, {0, 236},
        {0, 237}, {0, 238}, {0, 239}, {0, 240}, {0, 241}, {0, 242}, {0, 243}, {0, 244}, {0, 245}, {0, 246},
        {0, 247}, {0, 248}, {0, 249}, {0, 250}, {0, 251}, {0, 252}, {0, 253}, {0, 254}
    };

    /**
     * The byte is signed, so remote codes 128 to 254 arrive as negative values, never match an
     * entry and give 0. For example, 0x8D is -115 and returns 0; use the short or int overload for
     * those codes.
     */
    public static int getKeyCode(byte hhbKey){
        int keyCode = 0;
        // There is no break, so if a remote code appears in more than one entry the last one wins;
        // 227 is listed twice.
        for ( int i = 0; i < hhb_vkey_list.length; i++ )
            if ( hhb_vkey_list[i][1] == hhbKey )
                keyCode = hhb_vkey_list[i][0];

        return keyCode;
    }

    public static int getKeyCode(short hhbKey){
        int keyCode = 0;
        for ( int i = 0; i < hhb_vkey_list.length; i++ )
            if ( hhb_vkey_list[i][1] == hhbKey )
                keyCode = hhb_vkey_list[i][0];

        return keyCode;
    }
    /**
     * Example: remote code 13 gives 66 and 8 gives 67. Anything outside 0 to 254, and 228, gives
     * 0.
     */
    public static int getKeyCode(int hhbKey){
        int keyCode = 0;
        for ( int i = 0; i < hhb_vkey_list.length; i++ )
            if ( hhb_vkey_list[i][1] == hhbKey )
                keyCode = hhb_vkey_list[i][0];

        return keyCode;
    }

    /**
     * True only for 19, 20, 21, 22, 122 and 123; every other value, including negative ones, is
     * false.
     */
    public static boolean isActionKey(int key)
    {
        boolean ret_val = false;
        switch (key)
        {
            case 19:
            case 20:
            case 21:
            case 22:
            case 123:
            case 122:
                ret_val = true;
                break;
        }
        return ret_val;
    }

    /**
     * True only for the ASCII punctuation and symbol characters listed below; letters, digits,
     * space, control characters and non-ASCII characters all give false.
     */
    public static boolean isKeyEventKey(char keyChar)
    {
        if (keyChar == '~')
            return true;
        if (keyChar == '!')
            return true;
        if (keyChar == '@')
            return true;
        if (keyChar == '#')
            return true;
        if (keyChar == '$')
            return true;
        if (keyChar == '%')
            return true;
        if (keyChar == '^')
            return true;
        if (keyChar == '&')
            return true;
        if (keyChar == '*')
            return true;
        if (keyChar == '_')
            return true;
        if (keyChar == '+')
            return true;
        if (keyChar == '(')
            return true;
        if (keyChar == ')')
            return true;
        if (keyChar == '{')
            return true;
        if (keyChar == '}')
            return true;
        if (keyChar == '|')
            return true;
        if (keyChar == ':')
            return true;
        if (keyChar == '"')
            return true;
        if (keyChar == '<')
            return true;
        if (keyChar == '>')
            return true;
        if (keyChar == '-')
            return true;
        if (keyChar == '=')
            return true;
        if (keyChar == ';')
            return true;
        if (keyChar == '.')
            return true;
        if (keyChar == '/')
            return true;
        if (keyChar == '[')
            return true;
        if (keyChar == ']')
            return true;
        if (keyChar == '\\')
            return true;
        if (keyChar == ',')
            return true;
        if (keyChar == '\'')
            return true;
        if (keyChar == '`')
            return true;
        if (keyChar == '?')
            return true;
        return false;
    }

    /**
     * True only for the ASCII digits '0' to '9'; digits from other scripts give false.
     */
    public static boolean isNumberKeyEventKey(char keyChar)
    {
        if (keyChar == '1')
            return true;
        if (keyChar == '2')
            return true;
        if (keyChar == '3')
            return true;
        if (keyChar == '4')
            return true;
        if (keyChar == '5')
            return true;
        if (keyChar == '6')
            return true;
        if (keyChar == '7')
            return true;
        if (keyChar == '8')
            return true;
        if (keyChar == '9')
            return true;
        if (keyChar == '0')
            return true;
        return false;
    }

}
